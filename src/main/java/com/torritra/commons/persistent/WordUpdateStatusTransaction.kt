/*
 * Realm write transaction that sets a word's status, found by normalized term and language, then
 * logs an analytics event if the new status makes the word known or ignored.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.LQAnalytics
import com.torritra.util.RealmUtils
import io.realm.Realm

class WordUpdateStatusTransaction(
    private val normalizedTerm: String,
    private val language: String,
    private val term: String,
    private val status: String,
    private val repositoryResultCallback: RepositoryResultCallback,
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val word = RealmUtils.fetchWord(realm, normalizedTerm, language)
        // A missing word makes !! throw, failing the transaction so the error handler runs.
        word!!.status = status
        // Any other resulting status logs no event.
        if (word.isKnown) {
            LQAnalytics.logEvent("mark_word_known", null)
        } else if (word.isIgnored) {
            LQAnalytics.logEvent("mark_word_ignore", null)
        }
    }
}
