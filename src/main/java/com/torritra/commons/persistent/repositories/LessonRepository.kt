/*
 * Declares the lesson changes a caller can ask for, each keyed by the lesson's integer id. Every
 * method reports through RepositoryResultCallback<RepositoryResult>, so success carries no data
 * beyond itself, and a failure arrives through onError, which does nothing unless the caller
 * overrides it.
 */
package com.torritra.commons.persistent.repositories

import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback

/**
 * Local changes to stored lessons, looked up by their content id.
 */
interface LessonRepository {
    fun lessonGiveRose(id: Int, repositoryResultCallback: RepositoryResultCallback<RepositoryResult>)

    fun lessonAddFavorite(lessonId: Int, repositoryResultCallback: RepositoryResultCallback<RepositoryResult>)

    fun lessonRemoveFavorite(lessonId: Int, repositoryResultCallback: RepositoryResultCallback<RepositoryResult>)

    fun lessonPercentageCompleted(id: Int, percentageRead: Double, repositoryResultCallback: RepositoryResultCallback<RepositoryResult>)

    fun lessonComplete(id: Int, repositoryResultCallback: RepositoryResultCallback<RepositoryResult>)

    fun lessonSaveRemove(id: Int, repositoryResultCallback: RepositoryResultCallback<RepositoryResult>)

    /**
     * The interface fixes no range for index and no format for the timestamp string; both are
     * passed through as the caller gives them.
     */
    fun updateBookmarkLesson(
        id: Int,
        index: Int,
        timestamp: String,
        repositoryResultCallback: RepositoryResultCallback<RepositoryResult>
    )

    fun lessonUpdateStats(
        lessonId: Int,
        wordsRead: Int,
        secondsSpent: Int,
        repositoryResultCallback: RepositoryResultCallback<RepositoryResult>
    )
}
