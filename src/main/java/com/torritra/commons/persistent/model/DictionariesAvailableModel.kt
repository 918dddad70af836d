/*
 * Pairs a locale string with a Realm list of dictionary models.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class DictionariesAvailableModel : RealmObject() {

    open var locale: String? = null
    open var dictionaryModels: RealmList<DictionaryModel>? = null
}
