/*
 * Reports a failed add-hint transaction. Outside debug builds Crashlytics records the throwable,
 * the stack trace is always printed, and the callback then gets a bare onError that carries no
 * error detail.
 */
package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.TorriTraUtils

import io.realm.Realm

private class CardAddHintError(
    private val normalizedTerm: String,
    private val hintModel: HintModel,
    private val callback: RepositoryResultCallback
) : Realm.Transaction.OnError {
    override fun onError(error: Throwable) {
        if (!TorriTraUtils.isDebug()) FirebaseCrashlytics.getInstance().recordException(error)
        error.printStackTrace()
        callback.onError()
    }
}
