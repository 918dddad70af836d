package com.torritra.commons.persistent.model

import io.realm.RealmObject

/**
 * Words read and whole minutes spent in one reading of a lesson.
 */
open class LessonWordsStats(
    var wordsRead: Double = 0.0,
    var minutesSpent: Int = 0
) : RealmObject()
