/*
 * Realm write transaction that adds the given read and listen deltas to a lesson's stored counts
 * and to each HomeLessonModel row whose KEY equals the lesson id. It then logs one analytics event
 * per nonzero delta showing its direction. LessonUpdateStatsSuccess or LessonUpdateStatsError
 * receive the outcome.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.model.HomeLessonModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.LQAnalytics
import com.torritra.util.RealmUtils
import io.realm.Realm
import io.realm.RealmResults

class LessonUpdateStatsTransaction(
    private val lessonId: Int,
    private val readTimes: Int,
    private val listenTimes: Int,
    private val repositoryResultCallback: RepositoryResultCallback,
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        // A missing lesson is skipped, so the HomeLessonModel rows are still updated. Deltas may
        // be negative, e.g. readTimes -1 turns a stored count of 3 into 2.
        val lesson = RealmUtils.fetchLesson(realm, lessonId)
        if (lesson != null) {
            lesson.readTimes = lesson.readTimes.plus(readTimes)
            lesson.listenTimes = lesson.listenTimes.plus(listenTimes)
        }

        val rows: RealmResults<HomeLessonModel> =
            realm.where(HomeLessonModel::class.java)
                .equalTo(HomeLessonModel.KEY, lessonId).findAll()
        for (row in rows) {
            row.readTimes += readTimes
            row.listenTimes += listenTimes
        }

        // A zero delta logs nothing, a positive one logs "plus" and a negative one "minus". For
        // example, listenTimes 2 with readTimes 0 yields a single update_listen_count event.
        if (listenTimes > 0) {
            LQAnalytics.logEvent(
                "update_listen_count",
                LQAnalytics.buildParams("type", "plus"),
            )
        } else if (listenTimes < 0) {
            LQAnalytics.logEvent(
                "update_listen_count",
                LQAnalytics.buildParams("type", "minus"),
            )
        }
        if (readTimes > 0) {
            LQAnalytics.logEvent("update_read_count", LQAnalytics.buildParams("type", "plus"))
        } else if (readTimes < 0) {
            LQAnalytics.logEvent("update_read_count", LQAnalytics.buildParams("type", "minus"))
        }
    }
}
