package com.torritra.services

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.torritra.commons.controllers.PlayerContentController
import com.torritra.commons.events.EventsPlayer
import com.torritra.commons.interfaces.PlayerControlsListener
import org.greenrobot.eventbus.EventBus
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The player views' controls (PlaylistPlayerView, LessonPlayerView) handed on to PlayerService as
 * its EventsPlayer events; close stops the player. Play, while the player is on none of the view's
 * [sources], hands them to the player and plays once it has loaded them (onState).
 */
open class PlayerEventsControls(
    private val context: Context,
    private val sources: () -> List<PlayerContentController.PlayerContentItem>
) : PlayerControlsListener {
    private var playOnLoad = false
    /**
     * Updated by every state; 0 until the first state arrives.
     */
    private var whoPlaying = 0

    override fun onSeek(position: Int) = post(EventsPlayer.OnSeek().also { it.position = position })
    override fun playPauseClicked() {
        val list = sources()
        // If no source is the one playing, all sources are handed over and playback waits for the
        // load; otherwise the player just toggles.
        if (list.none { it.lessonId == whoPlaying }) {
            if (list.isEmpty()) return
            // The flag is set before the hand-over, so a state sent during the load finds it.
            playOnLoad = true
            handToPlayer(context, list)
        } else post(EventsPlayer.OnPlayPauseClicked())
    }
    override fun rewindClicked() = post(EventsPlayer.OnRewindClicked())
    override fun loopClicked() = post(EventsPlayer.OnLoopClicked())
    override fun randomTrackClicked() = post(EventsPlayer.OnRandomClicked())
    override fun nextTrackClicked() = post(EventsPlayer.OnNextClicked())
    override fun playbackSpeedClicked() = post(EventsPlayer.OnPlaybackSpeedClicked())
    override fun onClose() = post(EventsPlayer.StopPlayerService())

    protected fun post(event: Any) = EventBus.getDefault().post(event)

    /** The player's state, as the view's host receives it. */
    fun onState(state: EventsPlayer.UpdateViewsState) {
        whoPlaying = state.whoPlaying
        // The flag clears on the first state that reports one of the sources. If that state is
        // already playing, nothing is posted, as another toggle would pause it.
        if (playOnLoad && sources().any { it.lessonId == state.whoPlaying }) {
            playOnLoad = false
            // Posted on, since the state may come from inside the player's load, which would undo a play begun there.
            if (!state.isPlaying) Handler(Looper.getMainLooper()).post { post(EventsPlayer.OnPlayPauseClicked()) }
        }
    }

    companion object {
        /** Hands [sources] to the player service (extra audio_sources, a JSON list, as PlayerService reads it). */
        fun handToPlayer(context: Context, sources: List<PlayerContentController.PlayerContentItem>) {
            // The service receives the list through startService, serialized by Gson.
            context.startService(Intent(context, PlayerService::class.java).putExtra("audio_sources", Gson().toJson(sources)))
        }

        /** Milliseconds as the player bars show them, "01:05". */
        fun time(millis: Int): String = String.format(Locale.getDefault(), "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(millis.toLong()), TimeUnit.MILLISECONDS.toSeconds(millis.toLong()) % 60)
    }
}
