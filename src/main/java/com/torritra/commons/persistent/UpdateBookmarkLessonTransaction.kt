/*
 * Realm write transaction that stores a reading position in a lesson's bookmark: the word index,
 * the given timestamp string and the client name "Android".
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.RealmUtils
import io.realm.Realm

class UpdateBookmarkLessonTransaction(
    private val lessonId: Int,
    private val wordIndex: Int,
    private val timestamp: String,
    private val repositoryResultCallback: RepositoryResultCallback,
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val lesson = RealmUtils.fetchLesson(realm, lessonId)
        // If the lesson or its bookmark is null, !! throws, the write fails and Realm runs the
        // error handler.
        lesson?.bookmark!!.wordIndex = wordIndex
        lesson.bookmark!!.timestamp = timestamp
        lesson.bookmark!!.client = "Android"
    }
}
