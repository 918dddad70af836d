/*
 * Overwrites the notes of the current user's card for a term, looked up by the user's language. A
 * null user or a missing card throws, so Realm cancels the transaction and calls OnError.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.RealmUtils

import io.realm.Realm

private class CardEditNotesTransaction(
    private val normalizedTerm: String,
    private val notes: String,
    private val callback: RepositoryResultCallback
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        RealmUtils.fetchUser(realm)!!.let { user ->
            RealmUtils.fetchCard(realm, normalizedTerm, user.language).also {
                if (it != null) {
                    it.notes = notes
                } else throw IllegalStateException("No card for $normalizedTerm")
            }
        }
    }
}
