/*
 * Gson deserializer that turns a JSON object keyed by word id into a WordsListModel, with one
 * WordModel per entry, removing entries from the input object as it goes.
 */
package com.torritra.commons.network.helpers

import com.torritra.commons.persistent.model.WordModel
import com.torritra.commons.persistent.model.WordsListModel

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

import io.realm.RealmList

class WordRealmConverter: JsonDeserializer<WordsListModel>, JsonSerializer<WordsListModel> {
    override fun deserialize(json: JsonElement, typeOfT: Type,
                             context: JsonDeserializationContext): WordsListModel {
        return WordsListModel().apply {
            // Non-object input fails this cast with ClassCastException.
            val jsonObject: JsonObject = json as JsonObject
            wordsList = RealmList()
            val iterator: MutableIterator<Map.Entry<String, JsonElement>> = jsonObject.entrySet().iterator()
            while (iterator.hasNext()) {
                val entry: Map.Entry<String, JsonElement> = iterator.next()
                // Gson's WordModel adapter maps the value, and then the key overwrites whatever id
                // that produced: {"w7":{...}} gives a word with id "w7".
                val word = context.deserialize<WordModel>(entry.value, WordModel::class.java)
                word.id = entry.key
                wordsList?.add(word)
                // After the loop the passed-in JsonObject has no entries left.
                iterator.remove()
            }
        }
    }

    override fun serialize(src: WordsListModel, typeOfSrc: Type,
                           context: JsonSerializationContext): JsonElement? {
        return null
    }
}
