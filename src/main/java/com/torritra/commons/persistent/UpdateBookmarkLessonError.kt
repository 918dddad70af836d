package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.TorriTraUtils
import z.b.w_2

class UpdateBookmarkLessonError(
    private val lessonId: Int,
    private val wordIndex: Int,
    private val timestamp: String,
    private val repositoryResultCallback: RepositoryResultCallback,
) : w_2.a.a_2 {
    /**
     * Crashlytics records only outside debug builds; the callback receives no information about
     * the failure.
     */
    override fun onError(error: Throwable) {
        if (!TorriTraUtils.isDebug()) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        error.printStackTrace()
        repositoryResultCallback.onError()
    }
}
