/*
 * Reports a failed hint-locale edit the same way as the other card error handlers. Crashlytics
 * records the throwable unless TorriTraUtils says debug, the trace is printed, and the callback
 * gets a plain onError.
 */
package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.TorriTraUtils

import io.realm.Realm

private class CardEditHintLocaleError(
    private val term: String,
    private val callback: RepositoryResultCallback,
    private val hintModel: HintModel,
    private val newLocale: String
) : Realm.Transaction.OnError {
    override fun onError(error: Throwable) {
        if (!TorriTraUtils.isDebug()) FirebaseCrashlytics.getInstance().recordException(error)
        error.printStackTrace()
        callback.onError()
    }
}
