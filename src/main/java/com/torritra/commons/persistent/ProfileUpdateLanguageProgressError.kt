package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.TorriTraUtils
import z.b.w_2

class ProfileUpdateLanguageProgressError(
    private val language: String,
    private val interval: String,
    private val stat: String,
    private val value: Double,
    private val repositoryResultCallback: RepositoryResultCallback,
) : w_2.a.a_2 {

    /**
     * Crashlytics is skipped in debug builds; the stack trace is printed either way, and the
     * callback gets no detail.
     */
    override fun onError(error: Throwable) {
        if (!TorriTraUtils.isDebug()) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        error.printStackTrace()
        repositoryResultCallback.onError()
    }
}
