package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

/**
 * Holds cards with no key or language of its own, unlike the badge list.
 */
open class CardsListModel : RealmObject() {
    var cardsList: RealmList<CardModel>? = null
}
