/*
 * Realm wrapper that stores one nullable list of DictionariesAvailableModel entries.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class DictionariesAvailableListModel: RealmObject() {
    open var dictionariesAvailableList: RealmList<DictionariesAvailableModel>? = null
}
