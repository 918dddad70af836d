/*
 * Wraps one ExoPlayer instance, built in the constructor, behind
 * MediaController.MediaPlayerControl, so a standard media controller can play, pause and seek it.
 * updateSource loads audio by turning a lesson id into an mp3 path under the app's files
 * directory. setupAudioInPlayer then checks that the file opens, prepares it and seeks to that
 * lesson's saved position from GlobalSettings. Player state changes go on to whatever
 * PlayerMediaCallback was given to setPlayerMediaCallback. After releasePlayer the player
 * reference is null and every call becomes a no-op or returns a default, because initializePlayer
 * runs only from the constructor.
 */
package com.torritra.commons.controllers

import android.content.Context
import android.net.Uri
import android.widget.MediaController

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.util.EventLogger
import com.torritra.TorriTraApplication
import com.torritra.commons.interfaces.PlayerMediaCallback
import com.torritra.lesson.content.FileDataSourceFactory
import com.torritra.util.GlobalSettings

import kotlin.math.max
import timber.log.Timber

class PlayerController(private val context: Context) : Player.Listener, MediaController.MediaPlayerControl {
    private var exoPlayer: SimpleExoPlayer? = null
    private var audioSource: ProgressiveMediaSource? = null
    private var extractorsFactory: DefaultExtractorsFactory? = null
    /**
     * Speeds and their labels share playbackSpeedIndex, so both lists must keep the same length
     * and order.
     */
    private val playbackSpeedValues = ArrayList<Float>()
    private val playbackSpeedValuesStrings = ArrayList<String>()
    private var playbackSpeedIndex = 0
    private var playerMediaCallback: PlayerMediaCallback? = null

    init {

        // Set values to be played around with as playback speed
        playbackSpeedValues.apply {
            add(1F)
            add(0.9F)
            add(0.75F)
            add(0.66F)
            add(0.5F)
            add(2F)
            add(1.5F)
        }
        // Matching labels for each playback speed
        playbackSpeedValuesStrings.apply {
            add("1")
            add(".9")
            add(".75")
            add(".66")
            add(".5")
            add("2")
            add("1.5")
        }
        // Index 0 is normal speed, 1F.
        playbackSpeedIndex = 0

        initializePlayer()
    }

    override fun canPause(): Boolean {
        return true
    }

    override fun canSeekBackward(): Boolean {
        return true
    }

    override fun canSeekForward(): Boolean {
        return true
    }

    override fun getAudioSessionId(): Int {
        throw UnsupportedOperationException()
    }

    override fun getBufferPercentage(): Int {
        return exoPlayer?.bufferedPercentage ?: 0
    }

    fun getBufferPosition(): Long {
        return exoPlayer?.bufferedPosition ?: 0L
    }

    override fun getCurrentPosition(): Int {
        // C.TIME_UNSET is reported while duration is unknown; position reads as 0 until it is known.
        return if (exoPlayer?.duration != C.TIME_UNSET) {
            exoPlayer?.currentPosition?.toInt() ?: 0
        } else {
            0
        }
    }

    /**
     * Get duration of current audio track in milliseconds
     */
    override fun getDuration(): Int {
        // Returns 0 both when the player is gone and while the duration is still unknown.
        return if (exoPlayer?.duration != C.TIME_UNSET) {
            exoPlayer?.duration?.toInt() ?: 0
        } else {
            0
        }
    }

    /**
     * Returns the display label for the current speed, such as ".75" at index 2.
     */
    fun getPlaybackSpeed(): String {
        return playbackSpeedValuesStrings[playbackSpeedIndex]
    }

    fun getPlaybackSpeedValue(): Float {
        return playbackSpeedValues[playbackSpeedIndex]
    }

    fun getPlaybackState(): Int {
        return exoPlayer?.playbackState ?: 0
    }

    fun getVolume(): Float {
        return exoPlayer?.volume ?: 0F
    }

    fun isInitialized(): Boolean {
        return exoPlayer != null
    }

    override fun isPlaying(): Boolean {
        // This reports the play request rather than actual output, so it is already true while the
        // player buffers after start().
        return exoPlayer?.playWhenReady ?: false
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
    }

    override fun onPlayerError(error: PlaybackException) {
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // The position is read from the player at the moment of the change, and it is 0 once the
        // player is released.
        playerMediaCallback?.onPlayerStateChanged(
            playWhenReady,
            playbackState,
            exoPlayer?.currentPosition ?: 0L
        )
    }

    override fun onPositionDiscontinuity(reason: Int) {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
    }

    override fun onTracksChanged(tracks: Tracks) {
    }

    override fun pause() {
        exoPlayer?.playWhenReady = false
    }

    /** Stops the loaded track: the player idles until the next source is set up. */
    fun stop() {
        exoPlayer?.stop()
    }

    /**
     * The player is stopped and released before the reference is dropped, and afterwards
     * isInitialized() returns false.
     */
    fun releasePlayer() {
        exoPlayer?.stop()
        exoPlayer?.release()
        exoPlayer = null
    }

    override fun seekTo(pos: Int) {
        exoPlayer?.seekTo(
            when {
                exoPlayer?.duration == C.TIME_UNSET -> 0L
                else -> max(0, pos).coerceAtMost(getDuration()).toLong()
            }
        )
    }

    fun setPlaybackSpeed() {
        // Cycles forward through the table and wraps from the last entry (1.5) back to 1, because
        // the -1 makes the pre-increment land on 0.
        if (playbackSpeedIndex == playbackSpeedValues.size - 1) {
            playbackSpeedIndex = -1
        }
        val speed = playbackSpeedValues[++playbackSpeedIndex]
        // Only the speed changes, and the player's current pitch is carried over.
        val playbackParameters = PlaybackParameters(
            speed,
            exoPlayer?.playbackParameters?.pitch ?: 0F
        )
        exoPlayer?.playbackParameters = playbackParameters
    }

    fun setPlayerMediaCallback(playerMediaCallback: PlayerMediaCallback) {
        this.playerMediaCallback = playerMediaCallback
    }

    fun setVolume(volume: Float) {
        exoPlayer?.volume = volume
    }

    override fun start() {
        exoPlayer?.playWhenReady = true
    }

    private fun initializePlayer() {
        if (exoPlayer == null) {
            // The null check stops a second player from being built over an existing one.
            exoPlayer = SimpleExoPlayer.Builder(context).setTrackSelector(DefaultTrackSelector(context, AdaptiveTrackSelection.Factory())).build()
            exoPlayer?.addListener(this)

            exoPlayer?.addAnalyticsListener(EventLogger())
            extractorsFactory = DefaultExtractorsFactory()
        }
    }

    private fun setupAudioInPlayer(uri: Uri, playWhenReady: Boolean, lessonId: Int) {
        if (exoPlayer != null) {
            val fileDataSource = FileDataSource()
            try {
                // Opening and closing the file first makes a missing or unreadable file throw
                // before the current source is stopped. The catch only prints the stack trace, so
                // the old source stays loaded.
                fileDataSource.open(DataSpec(uri, 0L, 0L, -1L, null, 0))
                fileDataSource.close()
                val dataSourceFactory = FileDataSourceFactory(fileDataSource)

                audioSource = ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory())
                    .setContinueLoadingCheckIntervalBytes(ProgressiveMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES)
                    .createMediaSource(MediaItem.fromUri(uri))

                // The previous media is stopped before the new source is prepared, and
                // playWhenReady decides whether playback starts by itself once ready.
                exoPlayer?.stop()
                exoPlayer?.prepare(audioSource!!)
                exoPlayer?.playWhenReady = playWhenReady
                Timber.d("will play now? " + exoPlayer?.playWhenReady)
                // The saved position for this lesson, or 0 when there is no map or no entry, is
                // applied after prepare so the new source starts there.
                val audioProgresses = GlobalSettings.getAudioProgress()
                val position =
                    if (audioProgresses != null) audioProgresses[lessonId] ?: 0 else 0
                exoPlayer?.seekTo(position.toLong())
            } catch (e: FileDataSource.FileDataSourceException) {
                e.printStackTrace()
            }
        }
    }

    fun updateSource(lessonId: Int, playWhenReady: Boolean) {
        // Builds <filesDir>/<lessonId>.mp3, so lesson 42 plays 42.mp3 from the app's files
        // directory.
        var savedFile = Uri.parse(
                TorriTraApplication.instance?.filesDir.toString() + "/" + "$lessonId.mp3"
        )
        setupAudioInPlayer(savedFile, playWhenReady, lessonId)
    }
}
