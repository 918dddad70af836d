/*
 * Changes the locale of one hint on the card found by term and the given language, not the user's
 * language.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.RealmUtils

import io.realm.Realm

private class CardEditHintLocaleTransaction(
    private val normalizedTerm: String,
    private val language: String,
    private val hintModelText: String,
    private val term: String,
    private val callback: RepositoryResultCallback,
    private val hintModel: HintModel,
    private val newLocale: String
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        RealmUtils.fetchCard(realm, normalizedTerm, language).also {
            if (it != null) {
                var model: HintModel? = null
                // Scans hints in order and takes the first one whose text equals hintModelText
                // exactly. Later hints with the same text stay untouched.
                for (index in 0 until it.hints!!.size) {
                    if (it.hints!![index]!!.text == hintModelText) {
                        model = it.hints!![index]!!
                        break
                    }
                }
                // When no hint matches, the card stays as it was, yet the transaction still
                // commits and the success handler runs. Only a missing card throws.
                if (model != null) {
                    model.locale = newLocale
                }
            } else throw IllegalStateException("No card for $normalizedTerm")
        }
    }
}
