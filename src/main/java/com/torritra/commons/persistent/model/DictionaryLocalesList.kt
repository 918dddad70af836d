/*
 * Realm object with a string pk and a nullable list of DictionaryLocaleModel entries, where KEY
 * holds the name of the pk field.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class DictionaryLocalesList : RealmObject() {
    open var pk: String? = null

    open var locales: RealmList<DictionaryLocaleModel>? = null

    companion object {
        val KEY = "pk"
    }
}
