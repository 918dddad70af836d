package com.torritra.commons.persistent

import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.RealmUtils

import io.realm.Realm

/**
 * Adds one hint to the current user's card for this term. A missing card fails the transaction,
 * so only its OnError handler reports it.
 */
private class CardAddHintTransaction(
    private val normalizedTerm: String,
    private val hintModel: HintModel,
    private val callback: RepositoryResultCallback
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        // The !! throws when there is no user, so the transaction fails and its OnError handler
        // runs.
        RealmUtils.fetchUser(realm)!!.let { user ->
            RealmUtils.fetchCard(realm, normalizedTerm, user.language).also {
                if (it != null) it.hints!!.add(hintModel)
                else throw IllegalStateException("No card for $normalizedTerm")
            }
        }
    }
}
