/*
 * Queues a persisted, network-requiring job that saves or removes one lesson under a context id,
 * with save choosing which.
 */
package com.torritra.commons.network.jobs

import com.torritra.commons.network.protocols.NetworkController
import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint

class LessonSaveRemoveJob(private val lessonId: Int, private val contextId: Int, private val save: Boolean) :
    Job(createParams()) {
    override fun onAdded() = Unit

    override fun onRun() {
        // The arguments are in a different order from the constructor: contextId comes first, then
        // lessonId, then the save flag.
        NetworkController.lessonSaveRemove(contextId, lessonId, save)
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
