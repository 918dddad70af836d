/*
 * Reports a failed hint-text edit. Outside debug builds Crashlytics records the throwable, the
 * stack trace is printed, and the callback's onError is called without the error, the term or the
 * new hint text.
 */
package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.TorriTraUtils

import io.realm.Realm

private class CardEditHintError(
    private val term: String,
    private val callback: RepositoryResultCallback,
    private val hintModel: HintModel,
    private val newHint: String
) : Realm.Transaction.OnError {
    override fun onError(error: Throwable) {
        if (!TorriTraUtils.isDebug()) FirebaseCrashlytics.getInstance().recordException(error)
        error.printStackTrace()
        callback.onError()
    }
}
