/*
 * Error handler for a rose-giving Realm write. It reports the throwable to Crashlytics outside
 * debug builds, prints it, and calls the callback's onError.
 */
package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.TorriTraUtils
import io.realm.Realm

class LessonGiveRoseOnError(
    private val lessonId: Int,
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
