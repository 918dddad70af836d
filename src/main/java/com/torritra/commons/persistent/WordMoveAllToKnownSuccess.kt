/*
 * Success handler for the move-all-to-known transaction: after the commit, the caller's callback
 * receives the WordsMoveToKnownResult passed in at construction. The transaction itself never
 * touches that object.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.persistent.repositories.beans.WordsMoveToKnownResult
import com.torritra.lesson.content.helpers.LessonTextPageModel
import io.realm.Realm
import java.util.ArrayList

class WordMoveAllToKnownSuccess(
    private val wordsMoveToKnownResult: WordsMoveToKnownResult,
    private val textTokens: ArrayList<LessonTextPageModel.TextToken>,
    private val repositoryResultCallback: RepositoryResultCallback,
) : Realm.Transaction.OnSuccess {
    override fun onSuccess() {
        repositoryResultCallback.onSuccess(wordsMoveToKnownResult)
    }
}
