package com.torritra.lesson.ui

import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager
import com.torritra.R
import com.torritra.commons.controllers.PlayerContentController
import com.torritra.commons.events.EventsPlayer
import com.torritra.lesson.ui.views.LessonPlayerView
import com.torritra.services.PlayerEventsControls
import com.torritra.util.RealmUtils
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The reader's audio bar: LessonPlayerView with its seek bar plays the open lesson's audio through
 * PlayerService, shows the player's state while the player is on this lesson and, in sentence
 * mode, keeps the sentence being heard on screen. Shown for a lesson that has audio.
 */
class LessonAudioBar(private val activity: LessonActivity) : DefaultLifecycleObserver {
    private val view: LessonPlayerView = activity.findViewById(R.id.lesson_player)
    private val seekBar: SeekBar = activity.findViewById(R.id.lesson_player_progress)
    private var item: PlayerContentController.PlayerContentItem? = null
    /**
     * The list is read on every control call, so it follows the current item; with no audio it is
     * empty and play does nothing.
     */
    private val controls = PlayerEventsControls(activity) { listOfNotNull(item) }

    init {
        view.setupViews(seekBar)
        view.setPlayerControlsListener(controls)
        activity.lifecycle.addObserver(this)
    }

    /** The lesson is stored: the bar shows when it has audio, and a player on another lesson stops. */
    fun lessonShown(lessonId: Int) {
        item = Realm.getDefaultInstance().use { RealmUtils.fetchLesson(it, lessonId) }?.let { lesson ->
            val audio = lesson.audio ?: lesson.externalAudio
            if (audio.isNullOrEmpty()) null else PlayerContentController.PlayerContentItem().also {
                it.lessonId = lessonId; it.lessonTitle = lesson.title; it.duration = lesson.duration; it.audio = audio
            }
        }
        val shown = if (item != null) View.VISIBLE else View.GONE
        view.visibility = shown
        seekBar.visibility = shown
        // Posted even when this lesson has no audio, so opening any lesson stops a player left on
        // another lesson.
        EventBus.getDefault().post(EventsPlayer.StopPlayerServiceIfNotSameLesson().also { it.lessonId = lessonId })
    }

    /**
     * Player states are received only between onStart and onStop; states sent while stopped are
     * missed until the next one arrives.
     */
    override fun onStart(owner: LifecycleOwner) = EventBus.getDefault().register(this)

    override fun onStop(owner: LifecycleOwner) = EventBus.getDefault().unregister(this)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayerState(state: EventsPlayer.UpdateViewsState) {
        // The controls see the state first, so a play waiting for this lesson to load can start.
        controls.onState(state)
        // Only a player on this lesson drives the bar; otherwise every control shows its idle
        // value.
        val mine = item != null && state.whoPlaying == item?.lessonId
        view.pauseButton?.setImageResource(if (mine && state.isPlaying) R.drawable.ic_pause_white_24dp else R.drawable.ic_play_arrow_white_24dp)
        view.speedButton?.text = "${if (mine) state.playbackSpeed else "1"}x"
        view.repeatButton?.isActivated = mine && state.isLoopActive
        // Max is set before progress, as SeekBar keeps progress within max.
        seekBar.max = if (mine) state.duration else 0
        seekBar.progress = if (mine) state.currentPosition else 0
        seekBar.secondaryProgress = if (mine) state.bufferedPosition else 0
        view.leftTimeView?.text = PlayerEventsControls.time(seekBar.progress)
        view.rightTimeView?.text = PlayerEventsControls.time(seekBar.max)
        view.isReady = mine
        if (mine && state.isPlaying) follow(state.currentPosition)
    }

    /** Sentence pages carry their start time: the page of the last sentence begun is shown. */
    private fun follow(position: Int) {
        val page = (0 until activity.pageCount()).lastOrNull { i ->
            activity.fetchTextPage(i).timestamp?.start?.let { it * 1000 <= position } == true
        } ?: return
        // The pager moves only when the page differs, so a page already shown is not set again on
        // every state update.
        if (page != activity.fetchCurrentPagePosition()) activity.findViewById<ViewPager>(R.id.view_pager).currentItem = page
    }
}
