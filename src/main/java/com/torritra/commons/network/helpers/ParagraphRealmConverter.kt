/*
 * Gson deserializer for a nested JSON array in which each inner array is one paragraph and each of
 * its elements is a sentence object. It builds one ParagraphModel per inner array and fills its
 * sentences with SentenceModel values deserialized through the context, keeping both levels in
 * order. Serializing returns null.
 */
package com.torritra.commons.network.helpers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.torritra.commons.persistent.model.ParagraphModel
import com.torritra.commons.persistent.model.SentenceModel
import io.realm.RealmList
import java.lang.reflect.Type

class ParagraphRealmConverter :
        JsonSerializer<RealmList<ParagraphModel>>, JsonDeserializer<RealmList<ParagraphModel>> {
    override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
    ): RealmList<ParagraphModel> {
        val paragraphModels = RealmList<ParagraphModel>()
        val paragraphsArray = json.asJsonArray
        for (paragraphJson in paragraphsArray) {
            // Each paragraph must itself be an array; an object here throws IllegalStateException.
            val sentencesJson = paragraphJson.asJsonArray
            val paragraphModel = ParagraphModel()
            val sentenceModels = RealmList<SentenceModel>()
            for (sentenceJson in sentencesJson) {
                val sentenceModel = context.deserialize<SentenceModel>(sentenceJson, SentenceModel::class.java)
                sentenceModels.add(sentenceModel)
            }
            // Example: [[s1,s2],[s3]] yields two paragraphs with two and one sentences; an empty
            // inner array gives a paragraph with an empty sentence list.
            paragraphModel.sentences = sentenceModels
            paragraphModels.add(paragraphModel)
        }
        return paragraphModels
    }

    override fun serialize(
            src: RealmList<ParagraphModel>,
            typeOfSrc: Type,
            context: JsonSerializationContext
    ): JsonElement? {
        return null
    }
}
