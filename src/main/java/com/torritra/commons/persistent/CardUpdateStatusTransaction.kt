/*
 * Changes a card's status inside a Realm write and copies the status and extended status into the
 * result object for the caller. The card is fetched by normalized term and language. If no card
 * matches, nothing is changed or logged. Ignored cards are deleted and their word is marked as
 * ignored.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.model.CardModel
import com.torritra.commons.persistent.model.WordModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.persistent.repositories.beans.CardUpdateStatusResult
import com.torritra.util.LQAnalytics
import com.torritra.util.RealmUtils
import io.realm.Realm

class CardUpdateStatusTransaction(
    private val language: String, private val result: CardUpdateStatusResult,
    private val normalizedTerm: String,
    private val repositoryResultCallback: RepositoryResultCallback,
    private val status: Int
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val card = RealmUtils.fetchCard(realm, normalizedTerm, language)
        if (card != null) {
            when (status) {
                // For a known card, the card stores status 4 and extended status 4, while the
                // result reports the requested status.
                CardModel.STATUS_KNOWN -> {
                    card.status = CardModel.STATUS_4
                    card.extendedStatus = CardModel.EXTENDED_STATUS_4
                    result.status = status
                    result.extendedStatus = card.extendedStatus!!
                }
                else -> {
                    // Any other status is stored as given, and the extended status is reset to 0.
                    card.status = status
                    card.extendedStatus = 0
                    result.status = status
                    result.extendedStatus = card.extendedStatus!!
                }
            }

            // The result fields are read before deleteFromRealm, because a deleted Realm object
            // can no longer be accessed.
            if (status == CardModel.STATUS_IGNORED) {
                result.status = card.calculateCardStatus()
                result.extendedStatus = card.extendedStatus!!
                card.deleteFromRealm()
                val word = RealmUtils.fetchWord(realm, normalizedTerm, language)
                word?.let {
                    it.cardId = 0
                    it.status = WordModel.STATUS_WORD_IGNORED
                }
            }

            LQAnalytics.logEvent(
                "change_card_status",
                LQAnalytics.buildParams("const value", "$status")
            )
        }
    }
}
