/*
 * Queues a persisted, network-requiring job that sends a map of named progress values for one
 * language to the profile endpoint.
 */
package com.torritra.commons.network.jobs

import com.torritra.commons.network.protocols.NetworkController
import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint

import java.util.HashMap

class LanguageProgressUpdateJob(private val language: String, private val body: HashMap<String, Double>) :
    Job(createParams()) {
    override fun onAdded() = Unit

    override fun onRun() {
        // The map is passed unchanged; its keys and values are not checked here.
        NetworkController.profileUpdateLanguageProgress(language, body)
    }

    /**
     * Does nothing, so a job that is cancelled or runs out of retries is dropped without telling
     * the caller.
     */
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
