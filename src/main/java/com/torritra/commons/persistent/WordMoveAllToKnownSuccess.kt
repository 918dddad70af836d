package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.persistent.repositories.beans.WordsMoveToKnownResult
import com.torritra.lesson.content.helpers.LessonTextPageModel
import java.util.ArrayList
import z.b.w_2

/**
 * Passes through the result built before the transaction; the token list is not read here.
 */
class WordMoveAllToKnownSuccess(
    private val wordsMoveToKnownResult: WordsMoveToKnownResult,
    private val textTokens: ArrayList<LessonTextPageModel.TextToken>,
    private val repositoryResultCallback: RepositoryResultCallback,
) : w_2.a.b {
    override fun onSuccess() {
        repositoryResultCallback.onSuccess(wordsMoveToKnownResult)
    }
}
