/*
 * Gson deserializer that reads a JSON object mapping each locale key to an array of dictionary
 * objects. It builds one DictionariesAvailableModel per key, with that key as its locale and the
 * array elements, deserialized through the context as DictionaryModel, kept in order. Entries are
 * removed from the source object as they are read, and serializing returns null.
 */
package com.torritra.commons.network.helpers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.torritra.commons.persistent.model.DictionariesAvailableListModel
import com.torritra.commons.persistent.model.DictionariesAvailableModel
import com.torritra.commons.persistent.model.DictionaryModel
import io.realm.RealmList
import java.lang.reflect.Type

class DictionaryAvailableRealmConverter :
    JsonSerializer<DictionariesAvailableListModel>, JsonDeserializer<DictionariesAvailableListModel> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): DictionariesAvailableListModel {
        val dictionariesAvailableListModel = DictionariesAvailableListModel()
        val jsonObject = json as JsonObject
        dictionariesAvailableListModel.dictionariesAvailableList = RealmList()
        val iterator = jsonObject.entrySet().iterator()
        while (iterator.hasNext()) {
            // For {"en":[d1,d2]} this builds one model with locale en and two dictionaries.
            val (key, value) = iterator.next()
            val dictionariesAvailableModel = DictionariesAvailableModel()
            dictionariesAvailableModel.locale = key
            val dictionaryModels = RealmList<DictionaryModel>()
            // asJsonArray throws IllegalStateException when a locale's value is not an array.
            val list = value.asJsonArray
            for (dictionaryJson in list) {
                val dictionaryModel = context.deserialize<DictionaryModel>(dictionaryJson, DictionaryModel::class.java)
                dictionaryModels.add(dictionaryModel)
                // The assignment sits inside the loop, so a locale with an empty array leaves
                // dictionaryModels unset on its model.
                dictionariesAvailableModel.dictionaryModels = dictionaryModels
            }
            dictionariesAvailableListModel.dictionariesAvailableList?.add(dictionariesAvailableModel)
            // Consumed entries are dropped from the source object
            iterator.remove()
        }
        return dictionariesAvailableListModel
    }

    override fun serialize(
        src: DictionariesAvailableListModel,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        return null
    }
}
