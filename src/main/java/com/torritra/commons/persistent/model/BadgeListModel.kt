/*
 * Stores one page of badges for a language in Realm, with count, previous and next strings beside
 * the results list.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class BadgeListModel : RealmObject() {

    var language: String? = null
    var count: Int = 0
    var previous: String? = null
    var next: String? = null
    var results: RealmList<BadgeModel>? = null

    companion object {
        /**
         * Names the language field, which identifies the page.
         */
        val KEY = "language"
    }
}
