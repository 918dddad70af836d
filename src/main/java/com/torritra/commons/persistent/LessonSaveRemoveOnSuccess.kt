/*
 * Success handler for a lesson save or remove write. It hands a new RepositoryResult to the
 * repository callback.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import io.realm.Realm

class LessonSaveRemoveOnSuccess(
    private val lessonId: Int,
    private val repositoryResultCallback: RepositoryResultCallback
) : Realm.Transaction.OnSuccess {

    override fun onSuccess() {
        repositoryResultCallback.onSuccess(RepositoryResult())
    }
}
