/*
 * Declares word status changes: one term at a time, reporting the prior status in
 * WordUpdateStatusResult, or a whole list of a page's text tokens at once, reporting the moved
 * terms, ids, count and summed importance in WordsMoveToKnownResult.
 */
package com.torritra.commons.persistent.repositories

import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.persistent.repositories.beans.WordUpdateStatusResult
import com.torritra.commons.persistent.repositories.beans.WordsMoveToKnownResult
import com.torritra.lesson.content.helpers.LessonTextPageModel
import java.util.ArrayList

/**
 * Local changes to the status of the signed-in user's words.
 */
interface WordRepository {
    fun wordUpdateStatus(term: String, status: String, repositoryResultCallback: RepositoryResultCallback<WordUpdateStatusResult>)

    fun wordMoveAllToKnown(
        textTokens: ArrayList<LessonTextPageModel.TextToken>,
        repositoryResultCallback: RepositoryResultCallback<WordsMoveToKnownResult>
    )
}
