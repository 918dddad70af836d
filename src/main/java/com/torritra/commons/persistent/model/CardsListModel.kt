package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

/**
 * Holds cards with no key or language of its own, unlike the badge list.
 */
open class CardsListModel : RealmObject() {
    var cardsList: RealmList<CardModel>? = null

    /**
     * The terms of these cards, in list order; cards without a term are left out.
     */
    fun getTerms(): List<String> = cardsList?.mapNotNull { it.term } ?: emptyList()
}
