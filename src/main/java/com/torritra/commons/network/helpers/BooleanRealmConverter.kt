/*
 * Gson adapter that reads a JSON array of booleans into a RealmList of RealmBoolean wrappers, one
 * wrapper per element in array order. Writing emits no tokens, so the adapter does its work only
 * on the reading side.
 */
package com.torritra.commons.network.helpers

import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.torritra.commons.persistent.model.realm.RealmBoolean
import io.realm.RealmList

class BooleanRealmConverter : TypeAdapter<RealmList<RealmBoolean>>() {
    /**
     * Writes nothing, so serializing a list through this adapter produces no JSON for it.
     */
    override fun write(out: JsonWriter, value: RealmList<RealmBoolean>) {}

    /**
     * A JSON null reads as an empty list; any IllegalStateException, such as a non-boolean element,
     * is a JsonSyntaxException for the caller.
     */
    override fun read(jsonReader: JsonReader): RealmList<RealmBoolean> {
        val result = RealmList<RealmBoolean>()
        // The null token must be consumed with nextNull so the reader moves past it before
        // returning.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull()
            return result
        }
        try {
            jsonReader.beginArray()
            while (jsonReader.hasNext()) {
                // A fresh wrapper per element: [true,false] yields two wrappers holding true and
                // then false.
                val item = RealmBoolean()
                item.value = jsonReader.nextBoolean()
                result.add(item)
            }
            jsonReader.endArray()
        } catch (e: IllegalStateException) {
            throw JsonSyntaxException(e)
        }

        return result
    }
}
