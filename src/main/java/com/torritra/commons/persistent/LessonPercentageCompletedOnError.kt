/*
 * Error handler for the Realm write that stores a lesson's completion percentage. The throwable
 * goes to Crashlytics in non-debug builds and to the printed stack trace, and then the callback's
 * onError runs.
 */
package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.TorriTraUtils
import io.realm.Realm

class LessonPercentageCompletedOnError(
    private val lessonId: Int,
    private val percentage: Double,
    private val repositoryResultCallback: RepositoryResultCallback
) : Realm.Transaction.OnError {

    override fun onError(error: Throwable) {
        if (!TorriTraUtils.isDebug()) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        error.printStackTrace()
        repositoryResultCallback.onError()
    }
}
