package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class LanguagesContextsListModel : RealmObject() {
    var key: String? = null
    var count: Int = 0
    /**
     * Null when there is no adjacent page of results.
     */
    var next: String? = null
    var previous: String? = null
    var results: RealmList<LanguageContextModel>? = null
}
