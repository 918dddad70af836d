/*
 * Queues a job that tells the server which of the given words are marked as ignored for a content
 * id. The constructor checks each id against the local WordModel table on the caller's thread and
 * stores the resulting request. onRun only sends that stored request, so every retry sends the
 * same list even if the local words change later.
 */
package com.torritra.commons.network.jobs

import com.torritra.commons.network.beans.requests.RequestWordsMoveToKnownModel
import com.torritra.commons.network.protocols.NetworkController
import com.torritra.commons.persistent.model.WordModel
import com.torritra.util.RealmUtils
import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import io.realm.Realm

class WordUpdateIgnoreStatusJob(contentId: Int, wordIds: List<String>) : Job(createParams()) {
    private var language: String? = null
    private var requestWordsMoveToKnownModel: RequestWordsMoveToKnownModel? = null
    init {
        // The Realm is closed when use ends, so only word id strings and the built request are
        // kept afterwards.
        Realm.getDefaultInstance().use {
            language = RealmUtils.fetchLanguage(it)
            val words = arrayListOf<String>()
            for (wordId in wordIds) {
                // Look up the stored word by its id
                // A new query is built for each id, one lookup per word.
                val realmQuery = it.where(WordModel::class.java)
                realmQuery.equalTo(WordModel.ID, wordId)
                // Ids with no stored word are skipped, and only words whose isIgnored is set are
                // kept. For example, ids a, b and c, where a is ignored, b is not and c is
                // missing, give the list [a].
                val dbWord = realmQuery.findFirst() ?: continue
                if (dbWord.isIgnored) {
                    words.add(wordId)
                }
            }
            // This is built even when no id qualifies, so an empty words list is still sent.
            requestWordsMoveToKnownModel = RequestWordsMoveToKnownModel()
            requestWordsMoveToKnownModel!!.contentId = contentId
            requestWordsMoveToKnownModel!!.words = words
        }
    }

    override fun onAdded() = Unit

    override fun onRun() {
        NetworkController.wordsUpdateToIgnore(language!!, requestWordsMoveToKnownModel!!)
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
