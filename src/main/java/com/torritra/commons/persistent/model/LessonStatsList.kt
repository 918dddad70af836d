package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The last reading stats recorded for one lesson; saving again for the same lesson replaces them.
 */
open class LessonStatsList : RealmObject() {
    @PrimaryKey
    var lessonId: Int = 0
    var stats: RealmList<LessonWordsStats>? = null

    companion object {
        /**
         * Realm query field name; it must match the lessonId property.
         */
        val KEY = "lessonId"
    }
}
