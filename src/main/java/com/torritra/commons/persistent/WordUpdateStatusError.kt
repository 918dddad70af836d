/*
 * Failure handler for the Realm transaction that sets a word's status; a thrown error is recorded
 * to Crashlytics outside debug builds, printed, then reported to the caller's callback.
 */
package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.TorriTraUtils
import io.realm.Realm

class WordUpdateStatusError(
    private val term: String,
    private val status: String,
    private val repositoryResultCallback: RepositoryResultCallback,
) : Realm.Transaction.OnError {
    override fun onError(error: Throwable) {
        if (!TorriTraUtils.isDebug()) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        error.printStackTrace()
        // The callback is only told that the update failed.
        repositoryResultCallback.onError()
    }
}
