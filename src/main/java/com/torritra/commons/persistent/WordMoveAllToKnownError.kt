package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.lesson.content.helpers.LessonTextPageModel
import com.torritra.util.TorriTraUtils
import java.util.ArrayList
import z.b.w_2

class WordMoveAllToKnownError(
    private val textTokens: ArrayList<LessonTextPageModel.TextToken>,
    private val repositoryResultCallback: RepositoryResultCallback,
) : w_2.a.a_2 {
    /**
     * Outside debug builds the error goes to Crashlytics; the callback only learns that the move
     * failed.
     */
    override fun onError(error: Throwable) {
        if (!TorriTraUtils.isDebug()) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        error.printStackTrace()
        repositoryResultCallback.onError()
    }
}
