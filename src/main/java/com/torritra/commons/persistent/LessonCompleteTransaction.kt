/*
 * Marks a lesson as completed in two stores. One is the lesson model fetched through RealmUtils,
 * and the other is the HomeLessonModel row whose key equals the lesson id.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.model.HomeLessonModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.RealmUtils
import io.realm.Realm

class LessonCompleteTransaction(
    private val lessonId: Int,
    private val repositoryResultCallback: RepositoryResultCallback
) : Realm.Transaction {

    override fun execute(realm: Realm) {
        val lessonModel = RealmUtils.fetchLesson(realm, lessonId)
        lessonModel?.isCompleted = true
        val query = realm.where(HomeLessonModel::class.java)
        query.equalTo(HomeLessonModel.KEY, lessonId)
        // Only the first matching home row is updated. If nothing matches, nothing is changed.
        query.findFirst()?.let {
            it.isCompleted = true
        }
    }
}
