/*
 * Holds one page of recent lessons for a language as a Realm object, with a total count and next
 * and previous page strings.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class RecentLessonsModel() : RealmObject() {
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: RealmList<RecentLessonModel>? = null
    var language: String? = null

    companion object {
        val KEY = "language"
    }
}
