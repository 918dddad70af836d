/*
 * Gson deserializer that turns a JSON array into a RealmList of TokenModel and leaves each
 * element's field mapping to whatever adapter Gson has for TokenModel.
 */
package com.torritra.commons.network.helpers

import com.torritra.commons.persistent.model.TokenModel

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

import io.realm.RealmList

class TokenRealmConverter: JsonDeserializer<RealmList<TokenModel>>, JsonSerializer<RealmList<TokenModel>> {
    override fun deserialize(json: JsonElement, typeOfT: Type,
                             context: JsonDeserializationContext): RealmList<TokenModel> {
        // asJsonArray throws IllegalStateException for any non-array input; an empty array gives
        // an empty list.
        val jsonArray: JsonArray = json.asJsonArray
        return RealmList<TokenModel>().apply {
            jsonArray.forEach {
                // Elements are added in array order, one TokenModel per element.
                add(context.deserialize<TokenModel>(it, TokenModel::class.java))
            }
        }
    }

    override fun serialize(src: RealmList<TokenModel>, typeOfSrc: Type,
                           context: JsonSerializationContext): JsonElement? {
        return null
    }

}
