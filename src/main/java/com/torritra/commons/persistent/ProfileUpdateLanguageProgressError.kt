/*
 * Failure handler for the Realm transaction that adds to one language progress statistic; if the
 * write throws, the error is reported and the caller's callback learns of the failure.
 */
package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.TorriTraUtils
import io.realm.Realm

class ProfileUpdateLanguageProgressError(
    private val language: String,
    private val interval: String,
    private val stat: String,
    private val value: Double,
    private val repositoryResultCallback: RepositoryResultCallback,
) : Realm.Transaction.OnError {

    override fun onError(error: Throwable) {
        // Outside debug builds the exception is also recorded to Crashlytics; the printed stack
        // trace happens in every build.
        if (!TorriTraUtils.isDebug()) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        error.printStackTrace()
        // Only the failure signal reaches the callback, not the Throwable.
        repositoryResultCallback.onError()
    }
}
