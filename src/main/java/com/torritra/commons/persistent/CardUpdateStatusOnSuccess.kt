/*
 * Success handler for a card-status Realm transaction. It hands the stored CardUpdateStatusResult
 * to the repository callback.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.persistent.repositories.beans.CardUpdateStatusResult
import io.realm.Realm

class CardUpdateStatusOnSuccess(
    private val result: CardUpdateStatusResult,
    private val normalizedTerm: String,
    private val repositoryResultCallback: RepositoryResultCallback,
    private val status: Int
) : Realm.Transaction.OnSuccess {

    override fun onSuccess() {
        // The caller receives whatever values were written into this result object before the
        // commit.
        repositoryResultCallback.onSuccess(result)
    }
}
