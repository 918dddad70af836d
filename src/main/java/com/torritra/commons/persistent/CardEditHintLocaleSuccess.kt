/*
 * When the locale edit commits, passes the stored finalHintIndex to the callback rather than a
 * RepositoryResult, so the caller gets back the index given at construction.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback

import io.realm.Realm

private class CardEditHintLocaleSuccess(
    private val finalHintIndex: Int,
    private val term: String,
    private val callback: RepositoryResultCallback,
    private val hintModel: HintModel,
    private val newLocale: String
) : Realm.Transaction.OnSuccess {
    override fun onSuccess() {
        callback.onSuccess(finalHintIndex)
    }
}
