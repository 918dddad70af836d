/*
 * Persisted, network-bound job that sends a card's notes to the server as an update. The
 * constructor takes the language, card id and notes from the default Realm, so onRun sends the
 * notes as they were when the job was created.
 */
package com.torritra.commons.network.jobs

import com.torritra.commons.network.beans.requests.RequestCardModel
import com.torritra.commons.network.protocols.NetworkController
import com.torritra.util.RealmUtils

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint

import io.realm.Realm

class CardUpdateNotesJob(term: String): Job(
    Params(Priority.HIGH)
        .requireNetwork()
        .persist()
) {
    private var language: String? = null
    private var cardId: Int = 0
    /**
     * Carries only notes; it stays null, and cardId stays 0, when no card matches the lowercased
     * term.
     */
    private var requestCardModel: RequestCardModel? = null

    init {
        Realm.getDefaultInstance().use { realm ->
            language = RealmUtils.fetchLanguage(realm)
            val cardModel = RealmUtils.fetchCard(realm, term.lowercase(), language)
            if (cardModel != null) {
                cardId = cardModel.id
                requestCardModel = RequestCardModel().apply {
                    this.notes = cardModel.notes
                }
            }
        }
    }

    override fun onAdded() {}

    override fun onRun() {
        NetworkController.cardRequestUpdate(language!!, cardId, requestCardModel!!)
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {}

    /**
     * Reruns are delayed by exponential backoff starting at 1000 ms.
     */
    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {
        return RetryConstraint.createExponentialBackoff(runCount, 1000)
    }
}
