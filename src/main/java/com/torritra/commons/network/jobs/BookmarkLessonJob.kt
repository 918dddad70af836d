/*
 * Persisted, high-priority job that sends a lesson bookmark (lesson, language, word index,
 * timestamp) to the server once network is available.
 */
package com.torritra.commons.network.jobs

import com.torritra.commons.network.protocols.NetworkController

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint

class BookmarkLessonJob(
    private val lessonId: Int,
    private val language: String,
    private val wordIndex: Int,
    private val timestamp: String
): Job(
    Params(Priority.HIGH)
        .requireNetwork()
        .persist()
) {
    override fun onAdded() {}

    override fun onRun() {
        NetworkController.lessonBookmark(lessonId, language, wordIndex, timestamp)
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {}

    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {
        // Reruns after a throw are delayed by exponential backoff that starts at 1000 ms and
        // doubles with each further attempt.
        return RetryConstraint.createExponentialBackoff(runCount, 1000)
    }
}
