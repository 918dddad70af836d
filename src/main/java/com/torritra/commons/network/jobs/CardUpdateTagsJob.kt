/*
 * Queues a job that sends a card's current tags to the server. The constructor reads the card from
 * Realm on the caller's thread and keeps only plain values, so onRun never touches the database
 * and every retry sends the same snapshot.
 */
package com.torritra.commons.network.jobs

import com.torritra.commons.network.beans.requests.RequestCardModel
import com.torritra.commons.network.protocols.NetworkController
import com.torritra.util.RealmUtils
import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import io.realm.Realm

class CardUpdateTagsJob(term: String) : Job(createParams()) {
    private var cardId: Int = 0
    private var language: String? = null
    private var requestCardModel: RequestCardModel? = null
    init {
         // use closes the Realm when the block ends, so the tags are copied into a plain list
         // instead of keeping Realm objects.
         Realm.getDefaultInstance().use {
             val term = term.lowercase()
             language = RealmUtils.fetchLanguage(it)
             // If no card matches, the block exits early and cardId and requestCardModel keep
             // their defaults of 0 and null.
             val card = RealmUtils.fetchCard(it, term, language) ?: return@use
             cardId = card.id
             val tags = ArrayList<String>()
             card.tags!!.forEach {
                 tags.add(it.value!!);
             }
             requestCardModel = RequestCardModel()
             requestCardModel!!.tags = tags
        }
    }
    override fun onAdded() = Unit

    override fun onRun() {
        NetworkController.cardRequestUpdate(language!!, cardId, requestCardModel!!)
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) = Unit

    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {
        return RetryConstraint.createExponentialBackoff(runCount, 1000)
    }
}

// High-priority parameters for this job
private fun createParams(): Params {
    val params = Params(Priority.HIGH)
    params.requireNetwork()
    params.persist()
    return params
}
