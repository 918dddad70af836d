/*
 * Persisted, network-bound job that pushes a card's hints to the server. The constructor reads the
 * language and the card for the lowercased term from the default Realm. It keeps the card id plus
 * a request that holds only hints, and onRun sends that request as an update.
 */
package com.torritra.commons.network.jobs

import com.torritra.commons.network.beans.requests.RequestCardModel
import com.torritra.commons.network.beans.requests.RequestHintModel
import com.torritra.commons.network.protocols.NetworkController
import com.torritra.util.RealmUtils

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint

import io.realm.Realm

class CardUpdateHintsJob(term: String): Job(
    Params(Priority.HIGH)
        .requireNetwork()
        .persist()) {
    /**
     * Stays 0 unless a local card is found.
     */
    private var cardId: Int = 0
    /**
     * Only hints is set on this request; it stays null when no card matches the term.
     */
    private var requestCardModel: RequestCardModel? = null
    private var language: String? = null

    init {
        Realm.getDefaultInstance().use { realm ->
            language = RealmUtils.fetchLanguage(realm)
            val cardModel = RealmUtils.fetchCard(realm, term.lowercase(), language)
            if (cardModel != null) {
                cardId = cardModel.id
                // Each hint is copied into a detached request model before the Realm closes; a
                // null hints list throws here.
                val hints = cardModel.hints!!.map { hint ->
                    RequestHintModel().apply {
                        this.term = hint.term
                        this.locale = hint.locale
                        this.text = hint.text
                    }
                }
                requestCardModel = RequestCardModel().apply {
                    this.hints = hints.toMutableList()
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
