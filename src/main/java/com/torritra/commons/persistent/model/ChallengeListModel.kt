/*
 * Stores one page of challenges in Realm, with the total count and links to neighbouring pages.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class ChallengeListModel : RealmObject() {
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: RealmList<ChallengeModel>? = null
    var languageAndType: String? = null

    companion object {
        /**
         * Spells the name of the languageAndType property.
         */
        val KEY = "languageAndType"
    }
}
