/*
 * Turns a committed add-hint transaction into the caller's success signal. The callback receives a
 * new RepositoryResult built with no arguments, so callers learn only that the hint was stored.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback

import io.realm.Realm

/**
 * Runs after the add-hint transaction commits and reports an empty RepositoryResult.
 */
private class CardAddHintSuccess(
    private val normalizedTerm: String,
    private val hintModel: HintModel,
    private val callback: RepositoryResultCallback
) : Realm.Transaction.OnSuccess {
    override fun onSuccess() {
        callback.onSuccess(RepositoryResult())
    }
}
