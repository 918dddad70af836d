/*
 * Realm object grouping one language's membership groups; KEY holds the language property's name.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class ShelvesModel() : RealmObject() {
    var language: String? = null
    var results: RealmList<MembershipGroupModel>? = null

    companion object {
        val KEY = "language"
    }
}
