package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class LanguagesContextsListModel : RealmObject() {
    /** One stored languages record: Home stores each answer under the fixed key "key". */
    @PrimaryKey
    var key: String? = null
    var count: Int = 0
    /**
     * Null when there is no adjacent page of results.
     */
    var next: String? = null
    var previous: String? = null
    var results: RealmList<LanguageContextModel>? = null
}
