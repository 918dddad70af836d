/*
 * Signals a committed add-tags transaction by passing the callback a new RepositoryResult built
 * with no arguments, whether or not the tag was already present.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback

import io.realm.Realm

private class CardAddTagsSuccess(
    private val normalizedTerm: String,
    private val newTag: String,
    private val callback: RepositoryResultCallback
) : Realm.Transaction.OnSuccess {
    override fun onSuccess() {
        callback.onSuccess(RepositoryResult())
    }
}
