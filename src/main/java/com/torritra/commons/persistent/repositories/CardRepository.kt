package com.torritra.commons.persistent.repositories

import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.persistent.repositories.beans.CardUpdateStatusResult

/**
 * Local changes to the signed-in user's cards. Terms are matched lowercased; each call reports to
 * its callback once the change is stored, or reports an error.
 */
interface CardRepository {
    /**
     * Creates the card for term from lesson lessonId, starting from hintModel.
     */
    fun cardCreate(
        lessonId: Int,
        term: String,
        hintModel: HintModel,
        repositoryResultCallback: RepositoryResultCallback<RepositoryResult>
    )

    /**
     * Reports the index of the edited hint.
     */
    fun cardEditHint(
        term: String,
        hintModel: HintModel,
        newHint: String,
        repositoryResultCallback: RepositoryResultCallback<Int>
    )

    /**
     * Reports the index of the edited hint.
     */
    fun cardEditHintLocale(
        term: String,
        hintModel: HintModel,
        newLocale: String,
        repositoryResultCallback: RepositoryResultCallback<Int>
    )

    fun cardAddHint(term: String, hintModel: HintModel, repositoryResultCallback: RepositoryResultCallback<RepositoryResult>)

    fun cardAddTags(term: String, newTag: String, repositoryResultCallback: RepositoryResultCallback<RepositoryResult>)

    fun cardEditNotes(term: String, notes: String, repositoryResultCallback: RepositoryResultCallback<RepositoryResult>)

    /**
     * Reports the card's id, importance, status before and after, and extended status in one
     * CardUpdateStatusResult.
     */
    fun cardUpdateStatus(term: String, status: Int, repositoryResultCallback: RepositoryResultCallback<CardUpdateStatusResult>)

    /**
     * The reverse of cardAddTags: drops tagToRemove from the card of term.
     */
    fun cardRemoveTag(term: String, tagToRemove: String, repositoryResultCallback: RepositoryResultCallback<RepositoryResult>)
}
