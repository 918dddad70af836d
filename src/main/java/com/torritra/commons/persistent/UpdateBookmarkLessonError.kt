/*
 * Failure handler for the Realm transaction that saves a lesson bookmark; a thrown error is sent
 * to Crashlytics outside debug builds, printed, and then reported to the caller's callback as a
 * failure.
 */
package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.TorriTraUtils
import io.realm.Realm

class UpdateBookmarkLessonError(
    private val lessonId: Int,
    private val wordIndex: Int,
    private val timestamp: String,
    private val repositoryResultCallback: RepositoryResultCallback,
) : Realm.Transaction.OnError {
    override fun onError(error: Throwable) {
        if (!TorriTraUtils.isDebug()) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        // The stack trace is printed in debug builds too, and the callback gets no error detail.
        error.printStackTrace()
        repositoryResultCallback.onError()
    }
}
