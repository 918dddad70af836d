/*
 * Gson deserializer that maps a JSON array of hint objects to a RealmList of HintModel,
 * deserializing each element through the context in array order; serializing returns null.
 */
package com.torritra.commons.network.helpers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.torritra.commons.persistent.model.HintModel
import io.realm.RealmList
import java.lang.reflect.Type

class HintRealmListConverter : JsonSerializer<RealmList<HintModel>>,JsonDeserializer<RealmList<HintModel>> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RealmList<HintModel> {
        val realmList = RealmList<HintModel>()
        // Throws IllegalStateException when the input is not an array; an empty array yields an
        // empty list.
        val jsonArray = json.asJsonArray
        for (hintJson in jsonArray) {
            val hintModel = context.deserialize<HintModel>(hintJson, HintModel::class.java)
            realmList.add(hintModel)
        }
        return realmList
    }

    override fun serialize(src: RealmList<HintModel>, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
        return null
    }
}
