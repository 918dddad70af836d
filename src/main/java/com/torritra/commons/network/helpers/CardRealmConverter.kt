/*
 * Gson deserializer that turns a JSON object whose values are card objects into a CardsListModel,
 * keeping the values in entry order and discarding the keys. Each value goes through the context,
 * so whatever Gson setup applies to CardModel is used for it. Serializing returns null.
 */
package com.torritra.commons.network.helpers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.torritra.commons.persistent.model.CardModel
import com.torritra.commons.persistent.model.CardsListModel
import io.realm.RealmList
import java.lang.reflect.Type

class CardRealmConverter : JsonSerializer<CardsListModel>, JsonDeserializer<CardsListModel> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): CardsListModel {
        val cardsListModel = CardsListModel()
        // Unchecked cast: a non-object input, such as an array, throws ClassCastException.
        val jsonObject = json as JsonObject
        // Set before the loop, so an empty object yields an empty list rather than null.
        cardsListModel.cardsList = RealmList()
        val iterator = jsonObject.entrySet().iterator()
        while (iterator.hasNext()) {
            // Keys are ignored: {"a":{...},"b":{...}} gives two cards in that order.
            val (_, value) = iterator.next()
            val cardModel = context.deserialize<CardModel>(value, CardModel::class.java)
            cardsListModel.cardsList?.add(cardModel)
            // Consumed entries are dropped from the source object
            iterator.remove()
        }
        return cardsListModel
    }

    override fun serialize(
        src: CardsListModel,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        return null
    }
}
