/*
 * Realm record that bundles, for one language, the available dictionaries, the user's dictionaries
 * and the dictionary locale list.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class UserDictionariesListModel : RealmObject() {

    var language: String? = null

    var availableDicts: DictionariesAvailableListModel? = null
    var userDicts: RealmList<DictionaryModel>? = null
    var langs: DictionaryLocaleListModel? = null

    companion object {
        /**
         * Names the language property, so it must change together with that field.
         */
        val KEY = "language"
    }

}
