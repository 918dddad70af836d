/*
 * Adds a tag to the current user's card for a term inside a Realm transaction, and skips the tag
 * when an equal value already exists. A missing user, card or tag list throws, which aborts the
 * transaction and makes Realm call its OnError handler.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.model.realm.RealmString
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.RealmUtils

import io.realm.Realm
import io.realm.RealmList

private class CardAddTagsTransaction(
    private val normalizedTerm: String,
    private val newTag: String,
    private val callback: RepositoryResultCallback
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        RealmUtils.fetchUser(realm)!!.let { user ->
            RealmUtils.fetchCard(realm, normalizedTerm, user.language).also { card ->
                if (card != null) {
                    // Builds a fresh list from the card's tags and assigns it back afterwards.
                    // With tags a and b, adding b leaves a and b, while adding c gives a, b, c.
                    RealmList<RealmString>().also {
                        it.addAll(card.tags!!)
                        var exists = false
                        for (realmString in it) {
                            if (realmString.value == newTag) {
                                exists = true
                                break
                            }
                        }
                        if (!exists) {
                            realm.createObject(RealmString::class.java).let { realmString ->
                                realmString.value = newTag
                                it.add(realmString)
                            }
                        }
                        card.tags = it
                    }
                } else throw IllegalStateException("No card for $normalizedTerm")
            }
        }
    }
}
