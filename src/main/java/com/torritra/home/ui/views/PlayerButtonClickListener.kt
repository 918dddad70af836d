package com.torritra.home.ui.views

import android.view.View
import com.torritra.util.LQAnalytics
import com.torritra.util.LQAnalytics.LQAEvents

/**
 * A button of the playlist player: its index (0 play/pause, 1 rewind, 2 speed, 3 next, 4 random,
 * 5 loop, as PlaylistPlayerView numbers them) picks the call made on the view's controls listener.
 */
class PlayerButtonClickListener(private val button: Int, private val playerView: PlaylistPlayerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        // With no controls listener the click does nothing, not even the log.
        val listener = playerView.controlsListener ?: return
        // An index outside 0 to 5 does nothing.
        when (button) {
            0 -> { LQAnalytics.logEvent(LQAEvents.AUDIO_PLAY, null); listener.playPauseClicked() }
            1 -> { LQAnalytics.logEvent(LQAEvents.AUDIO_REWIND, null); listener.rewindClicked() }
            2 -> { LQAnalytics.logEvent(LQAEvents.AUDIO_SPEED, null); listener.playbackSpeedClicked() }
            3 -> { LQAnalytics.logEvent(LQAEvents.AUDIO_NEXT_TRACK, null); listener.nextTrackClicked() }
            4 -> { LQAnalytics.logEvent(LQAEvents.AUDIO_SHUFFLE, null); listener.randomTrackClicked() }
            5 -> { LQAnalytics.logEvent(LQAEvents.AUDIO_REPEAT, null); listener.loopClicked() }
        }
    }
}
