/*
 * Failure handler for the Realm transaction that marks a page's new words as known. When the write
 * throws, the error goes to Crashlytics outside debug builds, is printed, and the callback hears
 * of the failure.
 */
package com.torritra.commons.persistent

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.lesson.content.helpers.LessonTextPageModel
import com.torritra.util.TorriTraUtils
import io.realm.Realm
import java.util.ArrayList

class WordMoveAllToKnownError(
    private val textTokens: ArrayList<LessonTextPageModel.TextToken>,
    private val repositoryResultCallback: RepositoryResultCallback,
) : Realm.Transaction.OnError {
    override fun onError(error: Throwable) {
        if (!TorriTraUtils.isDebug()) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        error.printStackTrace()
        // The callback gets only the failure signal, without the exception.
        repositoryResultCallback.onError()
    }
}
