/*
 * Records a rose for a lesson. It sets isRoseGiven and adds one to rosesCount on the lesson model
 * and on each HomeLessonModel row with the lesson id, then logs an analytics event.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.model.HomeLessonModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.LQAnalytics
import com.torritra.util.RealmUtils
import io.realm.Realm

class LessonGiveRoseTransaction(
    private val lessonId: Int,
    private val repositoryResultCallback: RepositoryResultCallback
) : Realm.Transaction {

    override fun execute(realm: Realm) {
        val lessonModel = RealmUtils.fetchLesson(realm, lessonId)
        lessonModel?.let {
            it.isRoseGiven = true
            it.rosesCount = lessonModel.rosesCount + 1
        }
        val query = realm.where(HomeLessonModel::class.java)
        query.equalTo(HomeLessonModel.KEY, lessonId)
        val lessons = query.findAll()
        // Unlike the other lesson writes, every matching home row is updated, so a count of 3
        // becomes 4 on each row.
        for (lesson in lessons) {
            lesson.isRoseGiven = true
            lesson.rosesCount = lesson.rosesCount + 1
        }
        LQAnalytics.logEvent("like_lesson", null)
    }
}
