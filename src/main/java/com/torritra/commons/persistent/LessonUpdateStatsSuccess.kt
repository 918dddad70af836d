/*
 * Success handler for the lesson-stats Realm transaction: after the write commits, Realm calls
 * onSuccess and the caller's callback receives a new RepositoryResult built with no arguments.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import io.realm.Realm

class LessonUpdateStatsSuccess(
    private val lessonId: Int,
    private val readTimes: Int,
    private val listenTimes: Int,
    private val repositoryResultCallback: RepositoryResultCallback,
) : Realm.Transaction.OnSuccess {
    override fun onSuccess() {
        repositoryResultCallback.onSuccess(RepositoryResult())
    }
}
