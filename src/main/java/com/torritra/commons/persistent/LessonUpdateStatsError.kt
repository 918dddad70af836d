/*
 * Failure handler for the Realm transaction that adds to a lesson's read and listen counts; Realm
 * calls onError if that transaction throws.
 */
package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.TorriTraUtils
import io.realm.Realm

class LessonUpdateStatsError(
    private val lessonId: Int,
    private val readTimes: Int,
    private val listenTimes: Int,
    private val repositoryResultCallback: RepositoryResultCallback,
) : Realm.Transaction.OnError {
    override fun onError(error: Throwable) {
        // Crashlytics gets the error only outside debug builds, while the stack trace is printed
        // either way.
        if (!TorriTraUtils.isDebug()) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        error.printStackTrace()
        // The callback is told only that the write failed, with no error detail.
        repositoryResultCallback.onError()
    }
}
