/*
 * Success handler for a lesson-percentage Realm write. It gives the repository callback a new
 * RepositoryResult, because no data comes back from the write.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import io.realm.Realm

class LessonPercentageCompletedOnSuccess(
    private val lessonId: Int,
    private val percentage: Double,
    private val repositoryResultCallback: RepositoryResultCallback
) : Realm.Transaction.OnSuccess {

    override fun onSuccess() {
        repositoryResultCallback.onSuccess(RepositoryResult())
    }
}
