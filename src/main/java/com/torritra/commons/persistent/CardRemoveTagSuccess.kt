/*
 * Reports a committed tag removal with a new argument-less RepositoryResult, which is also sent
 * when the tag was never on the card.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback

import io.realm.Realm

private class CardRemoveTagSuccess(
    private val normalizedTerm: String,
    private val tagToRemove: String,
    private val callback: RepositoryResultCallback
) : Realm.Transaction.OnSuccess {
    override fun onSuccess() {
        callback.onSuccess(RepositoryResult())
    }
}
