/*
 * Construction registers the listener as a lifecycle observer, so its event subscription follows
 * the activity's start and stop. Player state events go straight to controls.onState. A click
 * rebuilds sources from Realm, and controls reads them through the lambda it was given.
 */
package com.torritra.home.ui

import android.view.View
import android.widget.Toast
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.torritra.R
import com.torritra.commons.controllers.PlayerContentController
import com.torritra.commons.events.EventsPlayer
import com.torritra.commons.persistent.model.CollectionModel
import com.torritra.services.PlayerEventsControls
import com.torritra.util.TorriTraUtils
import io.realm.Realm
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * Plays the course: its lessons that have audio go to the player service as its audio sources
 * (extra audio_sources, a JSON list of PlayerContentItem) and play; while the player is on them,
 * a tap pauses or resumes it.
 */
class PlayClickListener(private val activity: CourseActivity) : View.OnClickListener, DefaultLifecycleObserver {
    /**
     * Replaced on each click. The lambda given to PlayerEventsControls reads this property each
     * time it is called, so it always sees the latest list.
     */
    private var sources = emptyList<PlayerContentController.PlayerContentItem>()
    private val controls = PlayerEventsControls(activity) { sources }

    init {
        // addObserver brings the observer up to the activity's current state, so onStart runs at
        // once if the activity has already started.
        activity.lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) = TorriTraUtils.registerForEvents(this)

    override fun onStop(owner: LifecycleOwner) = TorriTraUtils.unregisterForEvents(this)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayerState(state: EventsPlayer.UpdateViewsState) = controls.onState(state)

    override fun onClick(v: View?) {
        // The Realm closes when use ends, so each lesson is copied into a plain PlayerContentItem
        // inside the block.
        sources = Realm.getDefaultInstance().use { realm ->
            val collection = realm.where(CollectionModel::class.java)
                .equalTo(CollectionModel.KEY, activity.collectionId).findFirst()
            // A lesson qualifies if either audio field is non-empty. A missing collection gives an
            // empty list, and then the toast.
            collection?.lessons.orEmpty().filter { !it.audio.isNullOrEmpty() || !it.externalAudio.isNullOrEmpty() }.map { lesson ->
                PlayerContentController.PlayerContentItem().apply {
                    lessonId = lesson.contentId
                    lessonTitle = lesson.title
                    duration = lesson.duration
                    // audio wins when it is not null; an empty but non-null audio is still chosen
                    // over externalAudio, since ?: falls back only on null.
                    audio = lesson.audio ?: lesson.externalAudio
                }
            }
        }
        if (sources.isEmpty()) {
            Toast.makeText(activity, R.string.library_no_audio, Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // Any RuntimeException from the player call is logged, and the click ends there.
            controls.playPauseClicked()
        } catch (e: RuntimeException) {
            Timber.w(e, "The player service could not start")
        }
    }
}
