/*
 * Writes the given completion percentage to the lesson model and to the first HomeLessonModel row
 * keyed by the lesson id. A record that is missing is skipped.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.model.HomeLessonModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.RealmUtils
import io.realm.Realm

class LessonPercentageCompletedTransaction(
    private val lessonId: Int,
    private val percentage: Double,
    private val repositoryResultCallback: RepositoryResultCallback
) : Realm.Transaction {

    override fun execute(realm: Realm) {
        val lessonModel = RealmUtils.fetchLesson(realm, lessonId)
        // The value is stored exactly as passed, with no range check, so 0.75 stays 0.75.
        lessonModel?.percentCompleted = percentage
        val query = realm.where(HomeLessonModel::class.java)
        query.equalTo(HomeLessonModel.KEY, lessonId)
        query.findFirst()?.let {
            it.percentCompleted = percentage
        }
    }
}
