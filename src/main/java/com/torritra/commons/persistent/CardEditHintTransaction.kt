/*
 * Replaces the text of one hint on the card found by term and the given language, and logs an
 * analytics event when the replacement happens.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.LQAnalytics
import com.torritra.util.RealmUtils

import io.realm.Realm

private class CardEditHintTransaction(
    private val normalizedTerm: String,
    private val language: String,
    private val hintModelText: String,
    private val term: String,
    private val callback: RepositoryResultCallback,
    private val hintModel: HintModel,
    private val newHint: String
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        RealmUtils.fetchCard(realm, normalizedTerm, language).also {
            if (it != null) {
                var model: HintModel? = null
                // The first hint whose text equals hintModelText wins, so if two hints share that
                // text, only the earlier one is renamed.
                for (index in 0 until it.hints!!.size) {
                    if (it.hints!![index]!!.text == hintModelText) {
                        model = it.hints!![index]!!
                        break
                    }
                }
                if (model != null) {
                    model.text = newHint
                    // Logged inside the transaction body, before Realm commits. With no matching
                    // hint, neither the edit nor the event happens, but the transaction still
                    // succeeds.
                    LQAnalytics.logEvent("create_new_hint", null)
                }
            } else throw IllegalStateException("No card for $normalizedTerm")
        }
    }
}
