/*
 * Realm wrapper holding one nullable list of DictionaryLocaleModel entries.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class DictionaryLocaleListModel: RealmObject() {

    open var localesList: RealmList<DictionaryLocaleModel>? = null
}
