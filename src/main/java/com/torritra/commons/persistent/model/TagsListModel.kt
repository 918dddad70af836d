/*
 * Realm-persisted record that stores a list of tag strings for one language.
 */
package com.torritra.commons.persistent.model

import com.torritra.commons.persistent.model.realm.RealmString
import io.realm.RealmList
import io.realm.RealmObject

open class TagsListModel : RealmObject() {

    var language: String? = null
    var tags: RealmList<RealmString>? = null

    companion object {
        /**
         * Holds the name of the language property, so it must change together with that field.
         */
        val KEY = "language"
    }
}
