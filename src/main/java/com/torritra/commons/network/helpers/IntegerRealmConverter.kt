/*
 * Gson adapter that reads a JSON array of integers into a RealmList of RealmInteger wrappers, one
 * per element in order; writing emits nothing.
 */
package com.torritra.commons.network.helpers

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.torritra.commons.persistent.model.realm.RealmInteger
import io.realm.RealmList

class IntegerRealmConverter : TypeAdapter<RealmList<RealmInteger>>() {
    override fun write(out: JsonWriter, value: RealmList<RealmInteger>) {}

    override fun read(jsonReader: JsonReader): RealmList<RealmInteger> {
        val result = RealmList<RealmInteger>()
        // Unlike the boolean adapter, this one has no JSON null branch: beginArray throws on a
        // null token.
        jsonReader.beginArray()
        while (jsonReader.hasNext()) {
            val item = RealmInteger()
            // nextInt throws NumberFormatException on a fractional number such as 1.5.
            item.value = jsonReader.nextInt()
            result.add(item)
        }
        jsonReader.endArray()
        return result
    }

}
