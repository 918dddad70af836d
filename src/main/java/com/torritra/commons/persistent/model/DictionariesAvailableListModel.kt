package com.torritra.commons.persistent.model

import z.b.RealmList
import z.b.RealmObject

open class DictionariesAvailableListModel: RealmObject() {
    /**
     * Null until a list is stored, distinct from an empty list.
     */
    open var dictionariesAvailableList: RealmList<DictionariesAvailableModel>? = null
}
