/*
 * Realm record for a set of vocabulary cards in one language, with a count, next and previous
 * strings, and the card list.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class VocabularyCardsModel : RealmObject() {

    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: RealmList<CardModel>? = null
    var language: String? = null

    companion object {
        /**
         * Holds the name of the language property, so it must match that field's name.
         */
        val KEY = "language"
    }
}
