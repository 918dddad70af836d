/*
 * Persisted, network-bound job that asks the server to create a card for a term. The constructor
 * builds the request once from the local Realm card, so a later run sends the data as it stood
 * when the job was constructed.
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

class CardCreateJob(term: String): Job(
        Params(Priority.HIGH)
                .requireNetwork()
                .persist()
) {
    private var requestCardModel: RequestCardModel? = null
    private var language: String? = null

    init {
        // use closes this Realm instance when the block exits, so everything the job keeps is
        // copied into plain request objects before that happens.
        Realm.getDefaultInstance().use { realm ->
            language = RealmUtils.fetchLanguage(realm)
            // The lookup uses the lowercased term, while the fallback request below sends the term
            // exactly as it was passed in.
            val cardModel = RealmUtils.fetchCard(realm, term.lowercase(), language)
            if (cardModel != null) {
                // Hints are copied field by field into request models; a card whose hints list is
                // null throws here.
                val hints = cardModel.hints!!.map { hint ->
                    RequestHintModel().apply {
                        this.term = hint.term
                        this.locale = hint.locale
                        this.text = hint.text
                    }
                }
                requestCardModel = RequestCardModel().apply {
                    this.status = cardModel.status
                    this.term = cardModel.term
                    this.fragment = cardModel.fragment
                    this.hints = hints.toMutableList()
                }
            } else {
                // With no local card the server still gets a create request: status 0, an empty
                // fragment and no hints.
                requestCardModel = RequestCardModel().apply {
                    this.status = 0
                    this.term = term
                    this.fragment = ""
                    this.hints = mutableListOf()
                }
            }
        }
    }

    override fun onAdded() {}

    override fun onRun() {
        NetworkController.cardRequestCreate(language!!, requestCardModel!!)
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {}

    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {
        return RetryConstraint.createExponentialBackoff(runCount, 1000)
    }
}
