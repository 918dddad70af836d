/*
 * Gson deserializer that turns a JSON object keyed by word id into a TransliterationListModel.
 * Each key/value pair becomes one TransliterationModel, and each pair is removed from the input
 * object once it has been read.
 */
package com.torritra.commons.network.helpers

import com.torritra.commons.persistent.model.TransliterationListModel
import com.torritra.commons.persistent.model.TransliterationModel

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

import io.realm.RealmList

class TransliterationConverter: JsonDeserializer<TransliterationListModel>, JsonSerializer<TransliterationListModel> {
    override fun deserialize(json: JsonElement, typeOfT: Type,
                             context: JsonDeserializationContext): TransliterationListModel {
        return TransliterationListModel().apply {
            // The cast throws ClassCastException unless the input is a JSON object.
            val jsonObject: JsonObject = json as JsonObject
            transliterationList = RealmList()
            val iterator: MutableIterator<Map.Entry<String, JsonElement>> = jsonObject.entrySet().iterator()
            while (iterator.hasNext()) {
                val entry: Map.Entry<String, JsonElement> = iterator.next()
                // For {"12":"abc"} this yields wordId "12" and altScript "abc"; the value goes
                // through the context, so Gson's own String handling applies.
                val text = context.deserialize<String>(entry.value, String::class.java)
                val word = TransliterationModel().apply {
                    wordId = entry.key
                    altScript = text
                }
                transliterationList?.add(word)
                // Because each entry is removed as it is consumed, the caller's JsonObject is
                // empty once the loop ends.
                iterator.remove()
            }
        }
    }

    override fun serialize(src: TransliterationListModel, typeOfSrc: Type,
                           context: JsonSerializationContext): JsonElement? {
        return null
    }
}
