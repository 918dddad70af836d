/*
 * Persisted, network-bound job that reports a card's status to the server. The constructor
 * computes the status from the local Realm card and maps it to the status pair the server takes.
 * onRun then sends that pair as an update for cardId.
 */
package com.torritra.commons.network.jobs

import com.torritra.commons.network.beans.requests.RequestCardModel
import com.torritra.commons.network.protocols.NetworkController
import com.torritra.commons.persistent.model.CardModel
import com.torritra.util.RealmUtils

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint

import io.realm.Realm

/**
 * The cardId from the caller is used as is, unless a local card is found for the term; in that
 * case the card's own id replaces it.
 */
class CardUpdateStatusJob(term: String, private var cardId: Int): Job(
    Params(Priority.HIGH)
        .requireNetwork()
        .persist()
) {
    private var requestCardModel: RequestCardModel? = null
    private var language: String? = null

    init {
        Realm.getDefaultInstance().use { realm ->
            language = RealmUtils.fetchLanguage(realm)
            val cardModel = RealmUtils.fetchCard(realm, term.lowercase(), language)
            // With no matching card the status is -1, so the request carries status -1 and
            // extended status 0.
            val status = cardModel?.calculateCardStatus() ?: -1
            cardModel?.let {
                cardId = cardModel.id
            }
            requestCardModel = RequestCardModel().apply {
                // Status 4 is sent as status 3 with extended status 3
                if (status == CardModel.STATUS_KNOWN) {
                    this.status = CardModel.STATUS_4
                    this.extendedStatus = CardModel.EXTENDED_STATUS_4
                } else {
                    // Any other status goes out unchanged with extended status 0.
                    this.status = status
                    this.extendedStatus = 0
                }
            }
        }
    }

    override fun onAdded() {}

    override fun onRun() {
        NetworkController.cardRequestUpdate(language!!, cardId, requestCardModel!!)
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {}

    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {
        return RetryConstraint.createExponentialBackoff(runCount, 1000)
    }
}
