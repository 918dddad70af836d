/*
 * Handles a failed add-tags transaction by recording the throwable with Crashlytics unless
 * TorriTraUtils reports a debug build. It then prints the stack trace and calls the callback's
 * argument-less onError.
 */
package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.TorriTraUtils

import io.realm.Realm

private class CardAddTagsError(
    private val normalizedTerm: String,
    private val newTag: String,
    private val callback: RepositoryResultCallback
) : Realm.Transaction.OnError {
    override fun onError(error: Throwable) {
        if (!TorriTraUtils.isDebug()) FirebaseCrashlytics.getInstance().recordException(error)
        error.printStackTrace()
        callback.onError()
    }
}
