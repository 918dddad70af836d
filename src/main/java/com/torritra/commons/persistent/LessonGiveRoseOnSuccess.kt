/*
 * Success handler for a rose-giving Realm write. It passes a new RepositoryResult to the callback,
 * since the write returns no data.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import io.realm.Realm

class LessonGiveRoseOnSuccess(
    private val lessonId: Int,
    private val repositoryResultCallback: RepositoryResultCallback
) : Realm.Transaction.OnSuccess {

    override fun onSuccess() {
        repositoryResultCallback.onSuccess(RepositoryResult())
    }
}
