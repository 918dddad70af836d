/*
 * Takes the profile answer started by the preview's import. The profile's language and the
 * activity's lessonUrl drive a second request that imports the page into collectionTitle. The
 * returned lesson is stored in Realm, importedLessonId is set on the activity, and a dialog offers
 * to open the lesson. Every failure ends in failed, which closes the progress dialog and shows a
 * toast: a bad response, a missing language or URL, or a network error at either step.
 */
package app.home.ui.common

import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.torritra.R
import com.torritra.lesson.ui.LessonActivity
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.LessonService
import com.torritra.commons.persistent.model.HomeLessonModel
import com.torritra.commons.persistent.model.ProfileModel
import com.torritra.home.ui.LessonPreviewActivity
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The preview's import: with the user's profile (for the language being studied) the page is
 * imported as a new lesson of the user, stored, and can then be opened.
 */
class UserProfileCallback(private val activity: LessonPreviewActivity) : Callback<ProfileModel> {

    override fun onResponse(call: Call<ProfileModel>, response: Response<ProfileModel>) {
        val profile = response.body()
        val language = profile?.language
        val url = activity.lessonUrl
        // The import needs both the profile's language and the page URL; missing either counts as
        // a failure, like an HTTP error.
        if (!response.isSuccessful || language == null || url == null) {
            failed()
            return
        }
        RestClient.getInstance().retrofit.create(LessonService::class.java)
            .importLesson(language, url, activity.collectionTitle)
            .enqueue(object : Callback<HomeLessonModel> {
                override fun onResponse(call: Call<HomeLessonModel>, response: Response<HomeLessonModel>) {
                    val lesson = response.body()
                    if (!response.isSuccessful || lesson == null) {
                        failed()
                        return
                    }
                    // The lesson is stored before imported runs, so it is kept even if the
                    // activity is already finishing.
                    Realm.getDefaultInstance().use { realm ->
                        realm.beginTransaction()
                        realm.copyToRealmOrUpdate(lesson)
                        realm.commitTransaction()
                    }
                    imported(lesson)
                }

                override fun onFailure(call: Call<HomeLessonModel>, t: Throwable) = failed()
            })
    }

    override fun onFailure(call: Call<ProfileModel>, t: Throwable) = failed()

    private fun dismissProgress() {
        // The progress dialog is dismissed only while the activity is not finishing.
        if (!activity.isFinishing) activity.importProgressDialog?.dismiss()
    }

    private fun failed() {
        dismissProgress()
        // The answers can arrive after the preview has finished or been destroyed; no toast or
        // dialog is shown then.
        if (activity.isFinishing || activity.isDestroyed) return
        Toast.makeText(activity, R.string.library_import_failed, Toast.LENGTH_LONG).show()
    }

    private fun imported(lesson: HomeLessonModel) {
        dismissProgress()
        if (activity.isFinishing || activity.isDestroyed) return
        // Set before the dialog, so the activity knows the import succeeded even if the user
        // cancels.
        activity.importedLessonId = lesson.contentId
        AlertDialog.Builder(activity)
            .setTitle(R.string.library_import_done)
            .setMessage(lesson.title)
            .setPositiveButton(R.string.library_open_lesson) { _, _ ->
                val intent = Intent(activity, LessonActivity::class.java)
                    .putExtra("lessonId", lesson.contentId)
                    .putExtra("courseId", lesson.collectionId)
                    .putExtra("courseTitle", lesson.collectionTitle)
                    .putExtra("sourceId", "Import")
                activity.startActivity(intent)
                // The preview is finished after the lesson opens.
                activity.finish()
            }
            .setNegativeButton(R.string.ui_cancel, DialogDismissListener)
            .show()
    }
}
