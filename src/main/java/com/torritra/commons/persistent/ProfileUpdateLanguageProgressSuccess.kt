/*
 * Success handler for the language-progress Realm transaction: once the write has committed, the
 * caller's callback receives a new RepositoryResult built with no arguments, since the update
 * yields no data.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import io.realm.Realm

class ProfileUpdateLanguageProgressSuccess(
    private val language: String,
    private val interval: String,
    private val stat: String,
    private val value: Double,
    private val repositoryResultCallback: RepositoryResultCallback,
) : Realm.Transaction.OnSuccess {
    override fun onSuccess() {
        repositoryResultCallback.onSuccess(RepositoryResult())
    }
}
