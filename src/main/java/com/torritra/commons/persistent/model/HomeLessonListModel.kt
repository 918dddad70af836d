/*
 * Holds the same kind of paged record for HomeLessonModel results, with KEY naming languageAndType
 * and no toString override.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class HomeLessonListModel : RealmObject() {
    var languageAndType: String? = null
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: RealmList<HomeLessonModel>? = null

    companion object {
        val KEY = "languageAndType"
    }
}
