package com.torritra.home.ui

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.torritra.R
import com.torritra.commons.controllers.PlayerContentController
import com.torritra.commons.persistent.model.CollectionModel
import io.realm.Realm
import timber.log.Timber

/**
 * Plays the course: its lessons that have audio go to the player service as its audio sources
 * (extra audio_sources, a JSON list of PlayerContentItem).
 */
class PlayClickListener(private val activity: CourseActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val sources = Realm.getDefaultInstance().use { realm ->
            val collection = realm.where(CollectionModel::class.java)
                .equalTo(CollectionModel.KEY, activity.collectionId).findFirst()
            collection?.lessons.orEmpty().filter { !it.audio.isNullOrEmpty() || !it.externalAudio.isNullOrEmpty() }.map { lesson ->
                PlayerContentController.PlayerContentItem().apply {
                    lessonId = lesson.contentId
                    lessonTitle = lesson.title
                    duration = lesson.duration
                    audio = lesson.audio ?: lesson.externalAudio
                }
            }
        }
        if (sources.isEmpty()) {
            Toast.makeText(activity, R.string.library_no_audio, Toast.LENGTH_SHORT).show()
            return
        }
        // Named by class name: the player service joins the build with the lesson player.
        val intent = Intent().setClassName(activity, PLAYER_SERVICE).putExtra(AUDIO_SOURCES, Gson().toJson(sources))
        try {
            activity.startService(intent)
        } catch (e: RuntimeException) {
            Timber.w(e, "The player service could not start")
        }
    }

    companion object {
        private const val PLAYER_SERVICE = "com.torritra.services.PlayerService"
        private const val AUDIO_SOURCES = "audio_sources"
    }
}
