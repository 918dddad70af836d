/*
 * Error handler for a card-status Realm transaction. It reports and prints the throwable, then
 * calls onError on the repository callback, which gets no details about the failure.
 */
package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.TorriTraUtils
import io.realm.Realm

class CardUpdateStatusOnError(
    private val normalizedTerm: String,
    private val repositoryResultCallback: RepositoryResultCallback,
    private val status: Int
) : Realm.Transaction.OnError {

    override fun onError(error: Throwable) {
        if (!TorriTraUtils.isDebug()) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        error.printStackTrace()
        // The callback runs last, after logging, so the failure is recorded whatever the caller
        // does in response.
        repositoryResultCallback.onError()
    }
}
