/*
 * Success handler for the bookmark Realm transaction: after the commit, the caller's callback
 * receives a new RepositoryResult built with no arguments.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import io.realm.Realm

class UpdateBookmarkLessonSuccess(
    private val lessonId: Int,
    private val wordIndex: Int,
    private val timestamp: String,
    private val repositoryResultCallback: RepositoryResultCallback,
) : Realm.Transaction.OnSuccess {
    override fun onSuccess() {
        repositoryResultCallback.onSuccess(RepositoryResult())
    }
}
