/*
 * Gson deserializer that turns a JSON object of code-to-title pairs into a
 * DictionaryLocaleListModel, with one DictionaryLocaleModel per entry in entry order. The key
 * becomes the code, and the value, read through the context as a String, becomes the title.
 * Entries are removed from the source object as they are read; serializing returns null.
 */
package com.torritra.commons.network.helpers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.torritra.commons.persistent.model.DictionaryLocaleListModel
import com.torritra.commons.persistent.model.DictionaryLocaleModel
import io.realm.RealmList
import java.lang.reflect.Type

class DictionaryLocaleRealmConverter :
    JsonSerializer<DictionaryLocaleListModel>, JsonDeserializer<DictionaryLocaleListModel> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): DictionaryLocaleListModel {
        val localeListModel = DictionaryLocaleListModel()
        val jsonObject = json as JsonObject
        // Set before the loop, so an empty object yields an empty list rather than null.
        localeListModel.localesList = RealmList()
        val iterator = jsonObject.entrySet().iterator()
        while (iterator.hasNext()) {
            val (key, value) = iterator.next()
            // Example: {"en":"English"} gives a model with code en and title English.
            val language = context.deserialize<String>(value, String::class.java)
            val localeModel = DictionaryLocaleModel()
            localeModel.code = key
            localeModel.title = language
            localeListModel.localesList?.add(localeModel)
            // Consumed entries are dropped from the source object
            iterator.remove()
        }
        return localeListModel
    }

    override fun serialize(src: DictionaryLocaleListModel, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
        return null
    }
}
