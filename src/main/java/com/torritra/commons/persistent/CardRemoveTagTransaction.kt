/*
 * Removes a tag from the current user's card by rebuilding the tag list without it. A null user or
 * a missing card throws and aborts the transaction.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.model.realm.RealmString
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.RealmUtils

import io.realm.Realm
import io.realm.RealmList

private class CardRemoveTagTransaction(
    private val normalizedTerm: String,
    private val tagToRemove: String,
    private val callback: RepositoryResultCallback
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        RealmUtils.fetchUser(realm)!!.let { user ->
            RealmUtils.fetchCard(realm, normalizedTerm, user.language).also { card ->
                if (card != null) {
                    RealmList<RealmString>().also {
                        // Keeps every tag whose value differs, so all copies of the tag go. For
                        // example, removing a from tags a, b, a leaves just b.
                        for (realmString in card.tags!!) if (tagToRemove != realmString.value) it.add(realmString)
                        card.tags = it
                    }
                } else throw IllegalStateException("No card for $normalizedTerm")
            }
        }
    }
}
