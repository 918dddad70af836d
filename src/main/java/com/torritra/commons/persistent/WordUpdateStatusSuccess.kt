/*
 * Success handler for the word-status Realm transaction: after the commit, the caller's callback
 * receives the WordUpdateStatusResult supplied at construction.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.persistent.repositories.beans.WordUpdateStatusResult
import io.realm.Realm

class WordUpdateStatusSuccess(
    private val wordUpdateStatusResult: WordUpdateStatusResult,
    private val term: String,
    private val status: String,
    private val repositoryResultCallback: RepositoryResultCallback,
) : Realm.Transaction.OnSuccess {
    override fun onSuccess() {
        repositoryResultCallback.onSuccess(wordUpdateStatusResult)
    }
}
