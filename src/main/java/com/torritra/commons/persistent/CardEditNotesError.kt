/*
 * Handles a failed notes edit. The throwable is sent to Crashlytics unless this is a debug build,
 * its trace is printed, and the callback is told only that the edit failed.
 */
package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.TorriTraUtils

import io.realm.Realm

private class CardEditNotesError(
    private val normalizedTerm: String,
    private val notes: String,
    private val callback: RepositoryResultCallback
) : Realm.Transaction.OnError {
    override fun onError(error: Throwable) {
        if (!TorriTraUtils.isDebug()) FirebaseCrashlytics.getInstance().recordException(error)
        error.printStackTrace()
        callback.onError()
    }
}
