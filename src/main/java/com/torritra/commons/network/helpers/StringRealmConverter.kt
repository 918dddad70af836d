/*
 * Gson adapter that reads a JSON array of strings into a RealmList of RealmString wrappers, or
 * returns an empty list when the value is an object.
 */
package com.torritra.commons.network.helpers

import com.torritra.commons.persistent.model.realm.RealmString

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import io.realm.RealmList

class StringRealmConverter: TypeAdapter<RealmList<RealmString>>() {
    override fun write(out: JsonWriter, value: RealmList<RealmString>) {}

    override fun read(jsonReader: JsonReader): RealmList<RealmString> {
        val array = RealmList<RealmString>()
        try {
            // beginArray throws IllegalStateException when the next token is not an array, which
            // hands control to the catch with the list still empty.
            jsonReader.beginArray()
            while (jsonReader.hasNext()) {
                // Each element gets its own wrapper: ["a","b"] yields two RealmStrings holding a
                // and b, in array order.
                array.add(RealmString().apply { value = jsonReader.nextString() })
            }
            jsonReader.endArray()
        } catch (e: IllegalStateException) {
            // Not an array: consume the value as an object and return an empty list
            jsonReader.beginObject()
            jsonReader.endObject()
        }
        return array
    }
}
