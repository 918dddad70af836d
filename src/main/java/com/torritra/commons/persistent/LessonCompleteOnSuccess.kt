/*
 * Success handler for a lesson-completion Realm write. It gives the repository callback a new
 * RepositoryResult because the write produces no data of its own.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import io.realm.Realm

class LessonCompleteOnSuccess(
    private val lessonId: Int,
    private val repositoryResultCallback: RepositoryResultCallback
) : Realm.Transaction.OnSuccess {

    override fun onSuccess() {
        repositoryResultCallback.onSuccess(RepositoryResult())
    }
}
