/*
 * Caches lesson results per language: the language primary key allows one row per value, each
 * holding a count and next and previous strings.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class PlaylistLessonListModel: RealmObject() {
    @PrimaryKey
    var language: String? = null

    var count = 0

    var next: String? = null

    var previous: String? = null

    var results: RealmList<HomeLessonModel>? = null

    companion object {
        val KEY = "language"
    }
}
