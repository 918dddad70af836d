/*
 * Error handler for a Realm transaction on a card. It reports the throwable and then tells the
 * repository callback that the operation failed.
 */
package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.TorriTraUtils
import io.realm.Realm

class CardRemoveTagOnError(
    private val normalizedTerm: String,
    private val tagToRemove: String,
    private val repositoryResultCallback: RepositoryResultCallback
) : Realm.Transaction.OnError {

    override fun onError(error: Throwable) {
        // Crashlytics receives the exception only outside debug builds, while the stack trace is
        // printed in every build.
        if (!TorriTraUtils.isDebug()) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        error.printStackTrace()
        repositoryResultCallback.onError()
    }
}
