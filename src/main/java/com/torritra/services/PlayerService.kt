/*
 * A started Android service that plays a list of audio lessons. onStartCommand decodes a JSON
 * playlist from the intent extras into a PlayerContentController, builds the PlayerController and
 * MediaSessionCompat when they are missing, and loads the current track. Play requests from
 * EventBus events and media-session callbacks go through playWithFocus, which asks for audio focus
 * before starting. pausePlayback gives focus back, and the focus listener pauses, ducks or resumes
 * as focus changes. The player reports to onPlayerStateChanged, which mirrors each state into the
 * session and the notification; when a track ends it records a listen and moves to the next track.
 * scheduleProgressUpdate reposts itself about once a second, saving the position per lesson in
 * GlobalSettings and posting UpdateViewsState events. releaseResources nulls the player, and most
 * handlers then do nothing until onStartCommand creates a new one.
 */
package com.torritra.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver
import com.torritra.R
import com.torritra.TorriTraApplication
import com.torritra.commons.controllers.PlayerContentController
import com.torritra.commons.controllers.PlayerController
import com.torritra.commons.events.EventsPlayer
import com.torritra.commons.interfaces.PlayerMediaCallback
import com.torritra.commons.network.jobs.LessonUpdateStatsJob
import com.torritra.commons.persistent.DataRepositoryManager
import com.torritra.commons.persistent.model.LessonContentModel
import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.home.ui.HomeActivity
import com.torritra.services.PlayerActionRunnable.Companion.RUNNABLE_TYPE_PAUSE
import com.torritra.services.PlayerActionRunnable.Companion.RUNNABLE_TYPE_PROGRESS
import com.torritra.util.GlobalSettings
import com.torritra.util.TorriTraUtils
import com.torritra.util.RealmUtils
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import io.realm.Realm
import timber.log.Timber
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Implements PlayerMediaCallback so the PlayerController created in onStartCommand can report its
 * state changes to onPlayerStateChanged.
 */
class PlayerService : Service(), PlayerMediaCallback {

    private var audioManager: AudioManager? = null
    private var notificationManager: NotificationManager? = null
    private var progressHandler: Handler? = null
    /**
     * Internal so PlayerActionRunnable can reach it. It is null before the first start with extras
     * and again after releaseResources.
     */
    internal var player: PlayerController? = null
    private var contentController: PlayerContentController? = null
    /**
     * Lesson id last taken from the current track. It is the key into the GlobalSettings progress
     * map, and onStartCommand uses it to check whether a new list still holds the playing track.
     */
    private var lessonId = 0

    /**
     * Volume saved on a duckable focus loss; it is restored on the next gain only if the last
     * change was that duck.
     */
    private var volumeBeforeDuck = 0f

    /**
     * One fixed instance of each runnable, so removeCallbacks can cancel earlier posts of it. The
     * pause runnable goes on mainHandler and the progress runnable on progressHandler.
     */
    private val pauseRunnable = PlayerActionRunnable(playerService = this, type = RUNNABLE_TYPE_PAUSE)
    private val progressRunnable = PlayerActionRunnable(playerService = this, type = RUNNABLE_TYPE_PROGRESS)

    /**
     * Toggled by UI events. With random on, the next track comes from randomTrack and the loop
     * flag is ignored; otherwise the flag is passed to nextTrack.
     */
    private var loopActive = false
    private var randomActive = false


    ///// Receiver for audio becoming noisy (e.g. headphones unplugged)
    private var noisyFilter: IntentFilter? = null
    /**
     * Registered in playWithFocus once focus is granted. It is unregistered in pausePlayback and
     * releaseResources, where unregistering a receiver that is not registered throws
     * IllegalArgumentException and is caught.
     */
    private var noisyReceiver: NoisyAudioReceiver? = null

    ///// Last audio focus change ////
    private var focusState = 0

    ///// Audio Focus
    private var focusRequest: AudioFocusRequest? = null
    /**
     * Created together with focusRequest in playWithFocus. On Oreo and newer the listener is
     * attached only through that request, so the lock exists whenever the Oreo branches of the
     * listener run.
     */
    private var focusLock: Any? = null
    /**
     * A Handler bound to the thread that constructs the service, which is the main thread for a
     * Service. It carries the delayed pause and receives focus callbacks.
     */
    private val mainHandler = Handler()
    private var playbackStateBuilder: PlaybackStateCompat.Builder? = null
    /**
     * Last state handled by onPlayerStateChanged. It lets repeated ENDED reports be acted on once.
     */
    private var playerState: Int = STATE_IDLE
    /**
     * True after requestAudioFocus answered DELAYED, so the later GAIN starts playback.
     */
    private var focusRequestDelayed: Boolean = false
    /**
     * True after a transient loss, so the GAIN that ends it resumes playback.
     */
    private var lostFocusTransiently: Boolean = false

    ///// Notification Setup
    private var notificationChannel: NotificationChannel? = null
    private var notificationBuilder: NotificationCompat.Builder? = null

    /**
     * mediaSession is static so the nested MediaReceiver, which has no service instance, can
     * forward button intents to it.
     */
    companion object {
        // The media session for managing the playbackstate and mediasession callbacks
        var mediaSession: MediaSessionCompat? = null

        private const val CHANNEL_ID = "Lexora"
        /**
         * Used both by startForeground and by updateNotification, so each update replaces the
         * foreground notification.
         */
        private const val NOTIFICATION_ID = 12355
        /**
         * Intent extras key that holds the playlist as a JSON array.
         */
        private const val AUDIO_SOURCES = "audio_sources"

        // Player states reported through onPlayerStateChanged
        private const val STATE_IDLE = 1
        private const val STATE_BUFFERING = 2
        private const val STATE_READY = 3
        private const val STATE_ENDED = 4
    }

    /**
     * Called before explicit play, skip and seek actions. It drops the 30-second re-pause queued
     * after a permanent focus loss on older Android, so that pause cannot land after the user
     * resumes.
     */
    private fun cancelPendingPause() {
        mainHandler.removeCallbacks(pauseRunnable)
    }

    ///// Audio Focus Change Listener
    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Permanent loss. On Oreo both resume flags are cleared so a later GAIN does not
            // restart playback. pausePlayback then also abandons focus.
            focusState = AudioManager.AUDIOFOCUS_LOSS
            // Lost focus for an unbounded amount of time. Pause playback
            if (TorriTraUtils.isOreo()) {
                if (focusRequestDelayed || lostFocusTransiently) {
                    synchronized(focusLock!!) {
                        focusRequestDelayed = false
                        lostFocusTransiently = false
                    }
                }
                pausePlayback()
            } else {
                pausePlayback()
                // Pause the player again after 30 seconds unless playback is resumed before
                mainHandler.postDelayed(pauseRunnable, TimeUnit.SECONDS.toMillis(30))
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Lost focus for a short time, but we have to stop
            // playback. We don't release the media player because playback
            // is likely to resume
            focusState = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
            // On Oreo the flag makes the next GAIN resume, and clearing focusRequestDelayed stops
            // an older delayed grant from being treated as the reason to resume.
            if (TorriTraUtils.isOreo()) {
                synchronized(focusLock!!) {
                    // remember the transient loss so playback resumes when focus is gained again,
                    // and drop any pending delayed focus request
                    lostFocusTransiently = true
                    focusRequestDelayed = false
                }
            }
            // Focus is kept, so the gain that ends the transient loss reaches this listener.
            pausePlayback(abandonFocus = false)
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Duck: the current volume is kept in volumeBeforeDuck and the player drops to 0.1
            // while it keeps playing.
            focusState = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
            // Lower the volume, keep playing
            player?.let {
                volumeBeforeDuck = it.getVolume()
                player?.setVolume(0.1f)
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // The volume is restored only when the loss just ending was a duck; after a pause the
            // volume was never lowered.
            player?.let {
                // Return the volume to normal and resume if paused
                if (focusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    it.setVolume(volumeBeforeDuck)
                }
            }
            focusState = AudioManager.AUDIOFOCUS_GAIN
            // On Oreo, playback restarts only when the gain ends a delayed request or a transient
            // loss, so a gain after a duck just restores volume. Before Oreo every gain calls
            // playWithFocus, which asks for focus again and starts the player.
            if (TorriTraUtils.isOreo()) {
                if (focusRequestDelayed || lostFocusTransiently) {
                    synchronized(focusLock!!) {
                        focusRequestDelayed = false
                        lostFocusTransiently = false
                    }
                    playWithFocus()
                }
            } else {
                playWithFocus()
            }
        }
    }

    /**
     * Pauses, unregisters the noisy receiver, gives up audio focus (unless [abandonFocus] is false)
     * and stops progress ticks; calling it when already paused is tolerated.
     */
    private fun pausePlayback(abandonFocus: Boolean = true) {
        player?.pause()
        // Posted right after pausing, so the UI and the session see the paused state before the
        // teardown below.
        postViewsState()
        try {
            unregisterReceiver(noisyReceiver)
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        }

        if (audioManager != null && abandonFocus) {
            val audioFocusRequest = focusRequest
            // Uses the stored AudioFocusRequest when one was built on Oreo or newer; otherwise it
            // abandons through the listener, matching how focus was requested.
            if (TorriTraUtils.isOreo() && audioFocusRequest != null) {
                audioManager?.abandonAudioFocusRequest(audioFocusRequest)
            } else {
                audioManager?.abandonAudioFocus(focusChangeListener)
            }
        }
        progressHandler?.removeCallbacks(progressRunnable)
    }

    /**
     * Posts the view state, then reposts progressRunnable unless the player is idle or ended.
     * While playing and ready it also stores the position under the current lesson id. It is
     * called from playWithFocus, onStartCommand, the BUFFERING and playing READY states, and by
     * the runnable itself.
     */
    internal fun scheduleProgressUpdate() {
        postViewsState()
        val audioProgress = (if (player == null) 0 else player?.currentPosition!!).toLong()
        val currentTrack = contentController?.currentTrack()
        // Removing first keeps at most one pending tick, even when several callers schedule close
        // together.
        progressHandler?.removeCallbacks(progressRunnable)
        val playbackState = if (player == null) STATE_IDLE else player?.getPlaybackState()
        // A null player yields STATE_IDLE here, so inside this branch player is non-null and the
        // !! below holds.
        if (playbackState != STATE_IDLE && playbackState != STATE_ENDED) {
            var delayMs: Long
            if (player?.isPlaying!! && playbackState == STATE_READY) {
                // Save the audio progress in GlobalSettings
                GlobalSettings.getAudioProgress()?.let { audioProgressMap ->
                    currentTrack?.let { lessonId = it.lessonId }
                    audioProgressMap[lessonId] = player?.currentPosition!!
                    GlobalSettings.setAudioProgress(audioProgressMap)
                }
                // Aligns the next tick to the next whole second of playback. At 12,350 ms the
                // delay is 1000 − 350 = 650 ms. At 12,900 ms it would be 100 ms, which is under
                // 200, so it becomes 1,100 ms and ticks never come closer than 200 ms.
                delayMs = 1000 - audioProgress % 1000
                if (delayMs < 200) {
                    delayMs += 1000
                }
            } else {
                // Paused or buffering: a fixed one-second poll without saving progress.
                delayMs = 1000
            }
            // Created lazily on the calling thread; ticks then run on that thread.
            if (progressHandler == null) {
                progressHandler = Handler()
            }
            progressHandler?.postDelayed(progressRunnable, delayMs)
        }
    }

    /**
     * Loads the controller's current track without starting it and posts the view state. It does
     * nothing until both player and controller exist.
     */
    private fun loadCurrentTrack() {
        if (player != null && contentController != null) {
            contentController?.currentTrack()?.let { currentTrack ->
                loadTrack(currentTrack, false)
            }
            postViewsState()
        }
    }

    /**
     * A null state cancels every notification posted through the manager and returns. Otherwise it
     * builds a media notification for the current track with previous, play/pause and next
     * buttons. When there is no current track, nothing is posted.
     */
    private fun updateNotification(state: PlaybackStateCompat?) {
        if (state == null) {
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager?.cancelAll()
            return
        }
        contentController?.currentTrack()?.let { currentTrack ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager?.createNotificationChannel(notificationChannel!!)
            }

            // Both variants send ACTION_PLAY_PAUSE; only the icon and label follow whether the
            // session state is playing.
            val playButtonState =
                if (state.state == PlaybackStateCompat.STATE_PLAYING)
                    NotificationCompat.Action(
                        R.drawable.ic_pause_white_24dp,
                        "Pause",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE)
                    )
                else NotificationCompat.Action(
                    R.drawable.ic_play_arrow_white_24dp,
                    "Play",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE)
                )

            val prevAction =
                NotificationCompat.Action(
                    R.drawable.ic_skip_previous_white_24dp,
                    "Previous",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                )
            val nextAction =
                NotificationCompat.Action(
                    R.drawable.ic_skip_next_white_24dp,
                    "Next",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                )

            val intent = Intent(this, HomeActivity::class.java)
            val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)
            // Remaining time, shown as minutes and leftover seconds. With a duration of 185,000 ms
            // at position 60,500 ms, 124,500 ms remain: 2 minutes and 124 − 120 = 4 seconds, shown
            // as "02:04 min". With no player it is 0.
            val remainingMillis = player?.let { it.duration - player?.currentPosition!! } ?: 0
            val format = String.format(
                Locale.getDefault(),
                "%02d:%02d min",
                TimeUnit.MILLISECONDS.toMinutes(remainingMillis.toLong()),
                TimeUnit.MILLISECONDS.toSeconds(remainingMillis.toLong()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingMillis.toLong()))
            )
            notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID).apply {
                setContentTitle(currentTrack.lessonTitle)
                setContentText(format)
                setContentIntent(pendingIntent)
                setSmallIcon(R.drawable.ic_notifications)
                addAction(prevAction)
                addAction(playButtonState)
                addAction(nextAction)
                setOnlyAlertOnce(true)
                setAutoCancel(false)
                // Ongoing only while playing, so a paused notification can be dismissed.
                setOngoing(state.state == PlaybackStateCompat.STATE_PLAYING)
            }
            // On Huawei devices running API 21 or 22 the MediaStyle is not applied, and the
            // notification shows as a plain one with actions.
            val isHuaweiLollipop = (
                    (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                            && Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("huawei")
                    )
            if (!isHuaweiLollipop) {
                notificationBuilder?.setStyle(
                    androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession?.sessionToken)
                        .setShowActionsInCompactView(0, 1, 2)
                )
            }

            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager?.notify(NOTIFICATION_ID, notificationBuilder?.build())
        }
    }

    /**
     * Picks the next track by the random and loop flags and loads it with play on. A null result
     * leaves the player as it is.
     */
    private fun playNextTrack() {
        if (player != null && contentController != null) {
            contentController?.let { contentController ->
                val nextTrack =
                    if (!randomActive) {
                        contentController.nextTrack(loopActive)
                    } else contentController.randomTrack()
                nextTrack?.let { loadTrack(model = it, play = true) }
            }
        }
    }

    /**
     * Starts playback only when focus is granted at once. A DELAYED answer just sets
     * focusRequestDelayed, and the listener's later GAIN calls this again. On grant it registers
     * the noisy receiver, starts the player and begins progress ticks.
     */
    private fun playWithFocus() {

        // Request audio focus for playback, this registers the focus change listener
        var hasFocus: Boolean
        if (audioManager != null) {
            if (TorriTraUtils.isOreo()) {
                // Built once and reused, so pausePlayback and releaseResources can abandon the
                // same request object.
                if (focusRequest == null) {
                    val focusRequestBuilder =
                        AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).apply {
                            val audioAttributes = AudioAttributes.Builder().run {
                                setUsage(AudioAttributes.USAGE_MEDIA)
                                setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                build()
                            }
                            setAudioAttributes(audioAttributes)
                            // Lets the system answer DELAYED instead of failing while another app
                            // holds focus.
                            setAcceptsDelayedFocusGain(true)
                            setOnAudioFocusChangeListener(focusChangeListener, mainHandler)
                        }
                    // Saving it in private variable so we can abandon focus later
                    focusRequest = focusRequestBuilder.build()
                    // Initializing a lock so it wouldn't interfere with delayed focus grant
                    focusLock = Any()
                    focusRequestDelayed = false
                }
                // requesting audio focus
                val res = audioManager?.requestAudioFocus(focusRequest!!)
                // Guarded by the same lock the focus listener uses to read and clear the flag.
                synchronized(focusLock!!) {
                    if (res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                        focusRequestDelayed = true
                    }
                }
                hasFocus = res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            } else {
                hasFocus = audioManager?.requestAudioFocus(
                    focusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            }
        } else hasFocus = false

        if (hasFocus) {
            registerReceiver(noisyReceiver, noisyFilter)
            player?.let { player ->
                contentController?.currentTrack()?.let { lessonId = it.lessonId }
                // A position at or past the end, or below zero, is reset to 0 before start. A
                // finished track therefore replays from the start, and a negative seek target from
                // the rewind handler is corrected here.
                if (player.currentPosition >= player.duration ||
                    player.currentPosition < 0
                ) {
                    player.seekTo(0)
                    player.pause()
                }
                player.start()
            }
            scheduleProgressUpdate()
        }
    }

    /**
     * Full teardown: receiver, focus, progress ticks and player. The player is released and nulled
     * before postViewsState, so the UI gets the empty idle state. Then notifications are cancelled
     * and the session is deactivated. The static session itself is released only in onDestroy.
     */
    private fun releaseResources() {
        // The receiver may not be registered
        try {
            unregisterReceiver(noisyReceiver)
        } catch (ignored: IllegalArgumentException) {
        }

        if (audioManager != null) {
            val audioFocusRequest = focusRequest
            if (TorriTraUtils.isOreo() && audioFocusRequest != null) {
                audioManager?.abandonAudioFocusRequest(audioFocusRequest)
            } else {
                audioManager?.abandonAudioFocus(focusChangeListener)
            }
        }

        progressHandler?.removeCallbacks(progressRunnable)

        player?.let {
            it.releasePlayer()
            player = null
        }

        postViewsState()

        notificationManager?.cancelAll()
        mediaSession?.isActive = false
    }

    /**
     * Pushes the builder's state, last set in onPlayerStateChanged, to the session and rebuilds
     * the notification. postViewsState calls this, so each progress tick also refreshes the
     * remaining time shown.
     */
    private fun updatePlaybackState() {
        mediaSession?.let { mediaSession ->
            playbackStateBuilder?.let { builder ->
                mediaSession.setPlaybackState(builder.build())
                updateNotification(playbackStateBuilder?.build())
            }
        }
    }

    private fun postViewsState() {
        val stateMsg = EventsPlayer.UpdateViewsState()
        // The full state is sent only with a player, a controller, a non-empty source list and a
        // current track. Otherwise an idle default state is sent and whoPlaying keeps its default.
        if (player != null && contentController != null && contentController!!.audioSources.isNotEmpty() &&
            contentController!!.currentTrack() != null
        ) {
            stateMsg.apply {
                whoPlaying = contentController?.currentTrack()?.lessonId!!
                isPlaying = player?.isPlaying!!
                isRandomActive = this@PlayerService.randomActive
                isLoopActive = this@PlayerService.loopActive
                playbackSpeed = player?.getPlaybackSpeed()
                duration = player?.duration!!
                currentPosition = player?.currentPosition!!
                // The buffer position is narrowed to Int for the event field.
                bufferedPosition = player?.getBufferPosition()!!.toInt()
            }
            updatePlaybackState()
            EventBus.getDefault().post(stateMsg)
        } else {
            stateMsg.apply {
                isPlaying = false
                isRandomActive = false
                isLoopActive = false
                playbackSpeed = "1"
                duration = 0
                currentPosition = 0
                bufferedPosition = 0
            }
            updatePlaybackState()
            EventBus.getDefault().post(stateMsg)
        }
    }

    /**
     * Downloaded lessons, and items with no remote audio, get their source set at once. Others are
     * downloaded first, and the callback sets the source only if the same lesson is still current.
     */
    private fun loadTrack(model: PlayerContentController.PlayerContentItem, play: Boolean) {
        if (LessonContentModel.isDownloaded(this, model.lessonId) || model.audio.isNullOrEmpty()) {
            player?.updateSource(model.lessonId, play)
        } else {
            // The track loaded before stops, so that it neither plays on nor ends (counted as this
            // one's listen) while this one is fetched.
            player?.stop()
            LessonAudioDownloader.download(this, model) {
                // Loaded once here unless another track was picked meanwhile; a play tapped while it
                // downloaded still plays.
                if (contentController?.currentTrack()?.lessonId == model.lessonId) {
                    player?.updateSource(model.lessonId, play || player?.isPlaying == true)
                }
            }
        }

        // playWithFocus runs one second later on a new Handler of the calling thread. This fixed
        // delay does not wait for a download to finish.
        if (play) {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    playWithFocus()
                }

            }, 1000L)
        }

    }

    /**
     * Maps player states onto session states. READY with playWhenReady becomes PLAYING with ticks;
     * READY alone becomes PAUSED; BUFFERING keeps ticks. The first ENDED becomes STOPPED, abandons
     * focus, resets the saved progress, records a listen and advances.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int, position: Long) {
        if (playbackState == STATE_READY && playWhenReady) {
            playerState = STATE_READY
            Timber.d("%s STATE_READY and playing", contentController?.currentTrack()?.lessonTitle)
            playbackStateBuilder?.setState(PlaybackStateCompat.STATE_PLAYING, position, player?.getPlaybackSpeedValue()!!)
            updatePlaybackState()
            scheduleProgressUpdate()
        } else if (playbackState == STATE_READY) {
            playerState = STATE_READY
            Timber.d("%s STATE_READY", contentController?.currentTrack()?.lessonTitle)
            playbackStateBuilder?.setState(PlaybackStateCompat.STATE_PAUSED, position, player?.getPlaybackSpeedValue()!!)
            updatePlaybackState()
        } else if (playbackState == STATE_BUFFERING) {
            playerState = STATE_BUFFERING
            Timber.d("%s STATE_BUFFERING", contentController?.currentTrack()?.lessonTitle)
            playbackStateBuilder?.setState(
                PlaybackStateCompat.STATE_BUFFERING, position,
                player?.getPlaybackSpeedValue()!!
            )
            updatePlaybackState()
            scheduleProgressUpdate()
        } else if (playbackState == STATE_ENDED) {
            // ENDED can be reported more than once; only the first report after another state is
            // handled, since playerState is set to ENDED below.
            if (playerState != STATE_ENDED) {
                Timber.d("%s STATE_ENDED", contentController?.currentTrack()?.lessonTitle)
                playbackStateBuilder?.setState(PlaybackStateCompat.STATE_STOPPED, position, player?.getPlaybackSpeedValue()!!)
                if (TorriTraUtils.isOreo() && focusRequest != null) {
                    audioManager?.abandonAudioFocusRequest(focusRequest!!)
                } else {
                    audioManager?.abandonAudioFocus(focusChangeListener)
                }
                updatePlaybackState()
                // use closes the Realm instance when the block ends.
                Realm.getDefaultInstance().use { realm ->
                    val user = RealmUtils.fetchUser(realm)
                    user?.let {
                        val language = it.language
                        contentController?.let { cc ->
                            if (cc.currentTrack() != null) {
                                // Captured now because playNextTrack below changes the current
                                // track before the asynchronous stats callback runs.
                                val currLessonId = cc.currentTrack()?.lessonId ?: 0
                                GlobalSettings.getAudioProgress()?.let { audioProgressMap ->
                                    cc.currentTrack()?.let { lessonId = it.lessonId }
                                    // The saved progress goes back to 0 and the player rewinds, so
                                    // reopening the lesson starts from the beginning.
                                    audioProgressMap[lessonId] = 0
                                    GlobalSettings.setAudioProgress(audioProgressMap)
                                    player?.seekTo(0)
                                    player?.pause()
                                }
                                // Stats are sent with the arguments 1 and 0. On success a
                                // background LessonUpdateStatsJob is queued, and errors are
                                // ignored.
                                DataRepositoryManager.getInstance().lessonUpdateStats(currLessonId, 1, 0, object : RepositoryResultCallback<RepositoryResult> {
                                    override fun onSuccess(result: RepositoryResult) {
                                        Timber.d("%s lesson %s stats updated", language, currLessonId)
                                        // One listen of the lesson, counted by the player itself.
                                        TorriTraApplication.instance.jobManager.addJobInBackground(LessonUpdateStatsJob(currLessonId, language!!, 1, 0, true))
                                    }

                                    override fun onError() {}
                                })
                            }
                        }
                    }
                }
                // Runs whether or not a user was found, so the playlist advances either way.
                playNextTrack()
            }
            playerState = STATE_ENDED
        }
    }


    /**
     * Besides the shared teardown it releases the static session and nulls it, so the next
     * onStartCommand builds a new one.
     */
    override fun onDestroy() {
        super.onDestroy()
        TorriTraUtils.unregisterForEvents(this@PlayerService)
        stopForeground(true)
        releaseResources()
        mediaSession?.release()
        mediaSession = null
    }

    /**
     * Same teardown as onDestroy, but the static media session is kept.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        TorriTraUtils.unregisterForEvents(this@PlayerService)
        stopForeground(true)
        releaseResources()
    }

    /**
     * Binding is not supported; the service is used only as a started service.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        TorriTraUtils.registerForEvents(this@PlayerService)
        // Setup runs when any of these pieces is missing, such as on the first start or after
        // onDestroy nulled the session.
        if (noisyFilter == null || noisyReceiver == null || mediaSession == null || playbackStateBuilder == null) {
            // Register the intent filter for becoming noisy
            noisyFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            noisyReceiver = NoisyAudioReceiver()
            // Setup mediaSession
            val pName = PlayerService::class.java.canonicalName!!
            mediaSession = MediaSessionCompat(this, pName).also {
                it.setMediaButtonReceiver(null)
            }
            // The actions advertised to media controllers; MediaSessionCallback handles play,
            // pause, skip and seek.
            val stateBuilder = PlaybackStateCompat.Builder().apply {
                // Default start state
                setActions(PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE or
                        PlaybackStateCompat.ACTION_SEEK_TO)
            }
            playbackStateBuilder = stateBuilder
            mediaSession?.let { mediaSession ->
                mediaSession.setPlaybackState(stateBuilder.build())
            }

            // MediaSessionCallback has methods that handle callbacks from a media controller
            mediaSession?.setCallback(MediaSessionCallback(), null)

            // Start MediaSession
            mediaSession?.isActive = true
        }

        // On O and newer the channel is created and the service enters the foreground with a
        // generic app-name notification. updateNotification later replaces it under the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = NotificationChannel(
                CHANNEL_ID, "Lexora Notifications",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager?.createNotificationChannel(notificationChannel!!)
            notificationBuilder =
                NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(R.drawable.ic_notifications)
                    .setAutoCancel(false)
                    .setOngoing(true)

            startForeground(NOTIFICATION_ID, notificationBuilder?.build())
        }
        // Without extras, including a sticky restart that delivers a null intent, the notification
        // is only cleared.
        if (intent != null && intent.extras != null) {
            // The JSON list is decoded with PlaylistTypeToken into content items.
            val arrayJson = intent.extras?.getString(AUDIO_SOURCES, "{}")
            val audioSources: ArrayList<PlayerContentController.PlayerContentItem> =
                Gson().fromJson(arrayJson, PlaylistTypeToken().type)
            // A stopped player starts the new list from its first track (the old index may lie past it).
            if (contentController == null || player == null) {
                contentController = PlayerContentController(audioSources)
            } else contentController?.audioSources = audioSources

            // First start with a playlist: create the player, register this service as its
            // callback, get the AudioManager and load the current track paused.
            if (player == null) {
                player = PlayerController(this).also { it.setPlayerMediaCallback(this) }
                audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                loadCurrentTrack()
            } else {
                // For an initialized player, if the lesson it last handled is not in the new list,
                // it pauses and loads the new current track. Otherwise playback continues and
                // progress ticks restart.
                if (player!!.isInitialized()) {
                    val controller = contentController
                    if (controller != null && !controller.isCurrentPlayingTrackInCollection(lessonId)) {
                        pausePlayback()
                        loadCurrentTrack()
                    } else {
                        scheduleProgressUpdate()
                    }
                } else {
                    loadCurrentTrack()
                }
            }
        } else {
            updateNotification(null)
        }
        // START_STICKY lets the system recreate the service after it is killed, and the null
        // intent then takes the no-extras branch.
        return START_STICKY
    }

    /**
     * Forwards media-button broadcasts to the shared static session, which exists only between
     * onStartCommand and onDestroy.
     */
    class MediaReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            MediaButtonReceiver.handleIntent(mediaSession, intent)
        }
    }

    /**
     * Play, skip and seek first cancel any pending 30-second pause. Skip-to-previous rewinds the
     * current track to 0 rather than moving to an earlier one.
     */
    inner class MediaSessionCallback : MediaSessionCompat.Callback() {
        override fun onPlay() {
            cancelPendingPause()
            playWithFocus()
        }

        override fun onPause() {
            pausePlayback()
        }

        override fun onSkipToNext() {
            cancelPendingPause()
            playNextTrack()
        }

        override fun onSkipToPrevious() {
            cancelPendingPause()
            player?.seekTo(0)
            postViewsState()
        }

        override fun onSeekTo(position: Long) {
            cancelPendingPause()
            player?.seekTo(position.toInt())
            postViewsState()
        }
    }

    /**
     * Releases player, focus and notifications but does not call stopSelf, so the service stays
     * started until destroyed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun stopService(stopPlayerService: EventsPlayer.StopPlayerService) {
        releaseResources()
    }

    /**
     * Releases only when a current track exists and it belongs to a different lesson from the one
     * in the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun stopServiceIfNotSameLesson(stopPlayerService: EventsPlayer.StopPlayerServiceIfNotSameLesson) {
        if (contentController != null && contentController!!.currentTrack() != null &&
            contentController?.currentTrack()?.lessonId != stopPlayerService.lessonId
        ) {
            releaseResources()
        }
    }

    /**
     * An id not found by specificTrack leaves playback unchanged; otherwise the track is loaded
     * and played.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrackSelected(onTrackSelected: EventsPlayer.OnTrackSelected) {
        if (player != null && contentController != null) {
            val track = contentController!!.specificTrack(onTrackSelected.lessonId)
            track?.let {
                loadTrack(model = it, play = true)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderTracks(onOrderTracks: EventsPlayer.OnOrderTracks) {
        if (player != null && contentController != null) {
            contentController!!.orderTracks(onOrderTracks.tracks!!)
        }
    }

    /**
     * Toggles on the player's current playing flag. Resuming cancels the pending pause first so it
     * cannot stop the resumed playback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayPauseClicked(onPlayPauseClicked: EventsPlayer.OnPlayPauseClicked) {
        if (player != null) {
            if (player?.isPlaying!!) {
                pausePlayback()
            } else {
                cancelPendingPause()
                playWithFocus()
            }
            postViewsState()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoopClicked(onLoopClicked: EventsPlayer.OnLoopClicked) {
        loopActive = !loopActive
        postViewsState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlaybackSpeedClicked(onPlaybackSpeedClicked: EventsPlayer.OnPlaybackSpeedClicked) {
        if (player != null) {
            player!!.setPlaybackSpeed()
            postViewsState()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRandomClicked(onRandomClicked: EventsPlayer.OnRandomClicked) {
        randomActive = !randomActive
        postViewsState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNextClicked(onNextClicked: EventsPlayer.OnNextClicked) {
        playNextTrack()
    }

    /**
     * Jumps back five seconds. Near the start the target is negative, and playWithFocus resets a
     * negative position to 0 before starting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRewindClicked(onRewindClicked: EventsPlayer.OnRewindClicked) {
        player?.let {
            it.seekTo(it.currentPosition - 5000)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSeek(onSeek: EventsPlayer.OnSeek) {
        if (player != null) {
            player!!.seekTo(onSeek.position)
            postViewsState()
        }
    }

    /**
     * Deleting the current track loads the controller's new current track paused, or tears
     * everything down when none is left. Deleting any other track only removes it from the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrackDeleted(onTrackDeleted: EventsPlayer.OnTrackDeleted) {
        if (player != null && contentController != null) {
            val model = contentController!!.getTrack(onTrackDeleted.lessonId)
            if (model != null) {
                val deletedItemId = model.lessonId
                val currentPlaying = contentController!!.currentTrack()
                if (deletedItemId == currentPlaying?.lessonId) {
                    contentController!!.deleteTrack(onTrackDeleted.lessonId)
                    val playThis = contentController!!.currentTrack()
                    if (playThis != null) {
                        loadTrack(model = playThis, play = false)
                    } else releaseResources()
                } else contentController!!.deleteTrack(onTrackDeleted.lessonId)
            }
        }
    }


    /**
     * Pauses the player directly rather than through pausePlayback. Focus and the receiver stay
     * registered, and progress ticks continue at the one-second paused rate.
     */
    inner class NoisyAudioReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
                // Pause the playback
                player?.pause()
            }
        }
    }
}
