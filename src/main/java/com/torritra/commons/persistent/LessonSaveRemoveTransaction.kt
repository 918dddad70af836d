/*
 * Toggles a lesson's isOpened flag on the lesson model and on the first matching HomeLessonModel
 * row. It then logs whether the lesson was removed or saved.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.model.HomeLessonModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.LQAnalytics
import com.torritra.util.RealmUtils
import io.realm.Realm

class LessonSaveRemoveTransaction(
    private val lessonId: Int,
    private val repositoryResultCallback: RepositoryResultCallback
) : Realm.Transaction {

    override fun execute(realm: Realm) {
        val lessonModel = RealmUtils.fetchLesson(realm, lessonId)
        // A missing lesson model counts as not opened.
        val isOpened = lessonModel?.isOpened != null && lessonModel.isOpened
        lessonModel?.isOpened = !isOpened
        val query = realm.where(HomeLessonModel::class.java)
        query.equalTo(HomeLessonModel.KEY, lessonId)
        val lesson = query.findFirst()
        // The home row's previous flag decides which event is logged, and the model's flag is used
        // only when there is no home row. For example, true before the toggle logs delete_lesson
        // and leaves the flag false.
        var isSavedLesson = isOpened
        lesson?.let {
            isSavedLesson = it.isOpened
            it.isOpened = !it.isOpened
        }
        if (isSavedLesson) {
            LQAnalytics.logEvent("delete_lesson", null)
        } else {
            LQAnalytics.logEvent("save_lesson", null)
        }
    }
}
