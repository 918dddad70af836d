package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback

import io.realm.Realm

/**
 * Runs after the notes transaction commits and reports an empty RepositoryResult.
 */
private class CardEditNotesSuccess(
    private val normalizedTerm: String,
    private val notes: String,
    private val callback: RepositoryResultCallback
) : Realm.Transaction.OnSuccess {
    override fun onSuccess() {
        callback.onSuccess(RepositoryResult())
    }
}
