/*
 * Queues a persisted, network-requiring job that sends one lesson's listen count, read count and
 * automatic flag for a language.
 */
package com.torritra.commons.network.jobs

import com.torritra.commons.network.beans.requests.RequestLessonUpdateStatsModel
import com.torritra.commons.network.protocols.NetworkController
import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint

class LessonUpdateStatsJob(
    private val lessonId: Int,
    private val language: String,
    private val listenTimes: Int,
    private val readTimes: Int,
    private val automatic: Boolean) : Job(createParams()) {
    override fun onAdded() = Unit

    override fun onRun() {
        // The request model is rebuilt from the stored primitive fields on each run, so every
        // retry sends the values captured when the job was created.
        val updateStat = RequestLessonUpdateStatsModel()
        updateStat.readTimes = readTimes
        updateStat.listenTimes = listenTimes
        updateStat.automatic = automatic
        // lessonId and language are passed apart from the model, which carries only the two counts
        // and the flag.
        NetworkController.lessonUpdateStats(lessonId, language, updateStat)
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
