package com.torritra.player

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.torritra.R
import com.torritra.Screens
import com.torritra.backend.BackendStandIn
import com.torritra.home.ui.CourseActivity
import com.torritra.home.ui.CoursePlaylistActivity
import com.torritra.lesson.ui.LessonActivity
import com.torritra.services.PlayerService
import com.torritra.util.GlobalSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * The audio player on the seeded course "Primeros pasos" (1001 "En el café", 1003 "El fin de
 * semana" put in the playlist): the playlist screen's player bar drives the player service. Under
 * Robolectric a loaded track plays through at once, so each step is taken while its track's audio
 * is still being downloaded.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var service: ServiceController<PlayerService>? = null
    private val opened = mutableListOf<android.app.Activity>()

    /** Robolectric's device is on mobile data; these tests put it on Wi-Fi, where audio is always fetched. */
    private fun connect(type: Int) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))

    @Before
    fun signIn() {
        connect(ConnectivityManager.TYPE_WIFI)
        Screens.signIn()
        GlobalSettings.setAudioProgress(HashMap())   // as Home makes it on start
        // Deletes downloaded tracks so each test fetches them again; the file checks depend on
        // this.
        app.filesDir.listFiles()?.filter { it.name.endsWith(".mp3") }?.forEach { it.delete() }
    }

    @After
    fun stop() {
        // Reset here because a test can fail while offline.
        BackendStandIn.offline = false
        service?.destroy()
        opened.forEach { it.finish() }
    }

    /** The course's lessons 1001 and 1003 put in the playlist from the course, then the playlist screen. */
    private fun playlistScreen(): CoursePlaylistActivity {
        val course = Robolectric.buildActivity(CourseActivity::class.java, Intent().putExtra("key_collection_pk", 101)).setup().get()
        opened += course
        val lessons = course.findViewById<RecyclerView>(R.id.lessons_view)
        Screens.settleUntil { lessons.adapter?.itemCount ?: 0 == 3 }
        Screens.tapItem(course, R.id.lessons_view, 0)   // lays the list out (and asks to open the lesson)
        // Pops the lesson start queued by the tap above.
        shadowOf(course).nextStartedActivityForResult
        // Positions 0 and 2 are lessons 1001 and 1003.
        for (position in listOf(0, 2)) lessons.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.iv_playlist).performClick()
        Screens.settleUntil { BackendStandIn.read { it.userLanguage(1, "es").playlist.containsAll(listOf(1001, 1003)) } }
        val screen = Robolectric.buildActivity(CoursePlaylistActivity::class.java,
            Intent().putExtra("title", "Primeros pasos").putExtra("collectionPk", 101)).setup().get()
        opened += screen
        Screens.settle(200)
        return screen
    }

    /** Taps a button of the player bar; a service start it asks for runs as Android runs it. */
    private fun tap(screen: android.app.Activity, id: Int) {
        screen.findViewById<View>(id).performClick()
        // Drains every pending service start and keeps only the last one aimed at PlayerService.
        // If there is none, the tap started nothing.
        val intent = generateSequence { shadowOf(app).nextStartedService }.lastOrNull { it.component?.className == PlayerService::class.java.name } ?: return
        // The service is created once and reused, so later starts reach the running instance the
        // way Android delivers them.
        val controller = service ?: Robolectric.buildService(PlayerService::class.java, intent).create().also { service = it }
        controller.withIntent(intent).startCommand(0, 1)
    }

    private fun notification(): Notification? =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.lastOrNull()

    private fun nowPlaying() = notification()?.extras?.getCharSequence(NotificationCompat.EXTRA_TITLE)?.toString()

    private fun showsPause(screen: CoursePlaylistActivity) =
        shadowOf(screen.findViewById<ImageView>(R.id.player_btn_pause).drawable).createdFromResId == R.drawable.ic_pause_white_24dp

    /** Drags the bar's seek bar to [fraction] of its length, as a finger does. */
    private fun drag(screen: CoursePlaylistActivity, fraction: Float) {
        val bar = screen.findViewById<SeekBar>(R.id.player_progress)
        // The touch x lies inside the track, between the paddings. For example, width 1000 with 20
        // padding on each side and fraction 0.99 gives x = 20 + 960 × 0.99 = 970.4.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * fraction
        // A down and an up at the same point make a tap, which jumps the thumb to x.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.height / 2f, 0))
        Screens.settle(100)
    }

    private fun listens(lessonId: Int) = BackendStandIn.read { it.lessonUse(1, lessonId).listenTimes }

    @Test
    fun aTwoLessonPlaylistPlaysItsFirstTrackNextMovesToTheSecondAndTheListenIsCountedOnTheServer() {
        val screen = playlistScreen()
        tap(screen, R.id.player_btn_pause)
        assertEquals("En el café", nowPlaying())
        assertTrue(showsPause(screen))

        tap(screen, R.id.player_btn_next)
        Screens.settleUntil { nowPlaying() == "El fin de semana" }
        assertEquals("El fin de semana", nowPlaying())
        // The service's delayed play (1 s after the load) may replay the track, which ends at once here.
        Screens.settleUntil { listens(1003) > 0 && !service!!.get().player!!.isPlaying }
        assertTrue(File(app.filesDir, "1003.mp3").isFile)
        assertTrue(listens(1003) > 0)
        assertEquals(0, listens(1001))
        assertFalse(service!!.get().player!!.isPlaying)
    }

    @Test
    fun pausedTheTrackWaitsAndPlayedAgainItPlaysToItsEndAndIsCounted() {
        val screen = playlistScreen()
        tap(screen, R.id.player_btn_pause)
        tap(screen, R.id.player_btn_pause)
        // The second tap pauses before the download completes, so the track cannot end first.
        assertFalse(showsPause(screen))
        Screens.settleUntil { service!!.get().player!!.getPlaybackState() == Player.STATE_READY }
        Screens.settle(1500)   // longer than the service's delayed play: it stays paused
        assertFalse(showsPause(screen))
        assertEquals(Player.STATE_READY, service!!.get().player!!.getPlaybackState())
        // Position 0 and no listen show that nothing played while paused.
        assertEquals(0, service!!.get().player!!.currentPosition)
        assertEquals(0, listens(1001))

        tap(screen, R.id.player_btn_pause)
        Screens.settleUntil { service!!.get().player!!.currentPosition > 0 }
        assertTrue(showsPause(screen))
        drag(screen, 0.99f)   // on to the end of the track
        Screens.settleUntil { listens(1001) > 0 }
        assertTrue(listens(1001) > 0)
    }

    @Test
    fun aTransientFocusLossPausesTheTrackAndKeepsTheFocusForTheGainThatResumesIt() {
        val screen = playlistScreen()
        tap(screen, R.id.player_btn_pause)
        tap(screen, R.id.player_btn_pause)   // paused while it downloads, so it cannot end before the loss
        Screens.settleUntil { service!!.get().player!!.getPlaybackState() == Player.STATE_READY }
        tap(screen, R.id.player_btn_pause)
        Screens.settleUntil { service!!.get().player!!.currentPosition > 0 }
        val audio = shadowOf(app.getSystemService(AudioManager::class.java))
        val focus = audio.lastAudioFocusRequest.listener
        ReflectionHelpers.setField(audio, "lastAbandonedAudioFocusRequest", null)   // the pause above gave it up
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(service!!.get().player!!.isPlaying)
        // A transient loss must keep the focus: nothing is abandoned.
        assertNull(audio.lastAbandonedAudioFocusRequest)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        // The gain after a transient loss resumes playback.
        assertTrue(service!!.get().player!!.isPlaying)
        // Played to its end, its listen is counted here, not in the next test.
        drag(screen, 0.99f)
        Screens.settleUntil { listens(1001) > 0 && !service!!.get().player!!.isPlaying }
        assertTrue(listens(1001) > 0)
    }

    @Test
    fun theReadersAudioBarPlaysTheOpenLessonsAudio() {
        val intent = Intent().putExtra("lessonId", 1002).putExtra("courseId", 101).putExtra("courseTitle", "Primeros pasos").putExtra("sourceId", "Library")
        val lesson = Robolectric.buildActivity(LessonActivity::class.java, intent).setup().get()
        opened += lesson
        Screens.settleUntil { lesson.findViewById<View>(R.id.lesson_player).visibility == View.VISIBLE }
        tap(lesson, R.id.player_btn_pause)
        assertEquals("Mi familia", nowPlaying())
        Screens.settleUntil { listens(1002) > 0 }
        assertTrue(listens(1002) > 0)
        // The right-hand time shows the track's length, 38 seconds.
        assertEquals("00:38", lesson.findViewById<TextView>(R.id.right_side_time).text.toString())
        // Closed and played again, with its audio now on disk: it plays through again.
        tap(lesson, R.id.player_btn_close)
        tap(lesson, R.id.player_btn_pause)
        Screens.settleUntil { listens(1002) > 1 }
        // Exactly one more listen, so the replay is counted once.
        assertEquals(2, listens(1002))
    }

    @Test
    fun onMobileDataTheAudioIsFetchedOnlyWithTheDownloadOnMobileDataSettingOn() {
        connect(ConnectivityManager.TYPE_MOBILE)
        val screen = playlistScreen()
        tap(screen, R.id.player_btn_pause)
        Screens.settle(1000)   // time for a fetch that should not come
        // The log must hold no request for the track's audio.
        assertFalse(BackendStandIn.log.any { "lessons/1001/audio/" in it })

        // commit() writes synchronously, so the setting holds before the next tap.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(GlobalSettings.DOWNLOAD_MOBILE, true).commit()
        tap(screen, R.id.player_btn_next)
        Screens.settleUntil { File(app.filesDir, "1003.mp3").isFile }
        assertTrue(File(app.filesDir, "1003.mp3").isFile)
    }

    @Test
    fun aTrackWhoseAudioCannotBeFetchedHasNoFileAndPlaysNothing() {
        val screen = playlistScreen()
        BackendStandIn.offline = true
        tap(screen, R.id.player_btn_pause)
        Screens.settle(2000)
        assertFalse(File(app.filesDir, "1001.mp3").exists())
        assertEquals("En el café", nowPlaying())
        // Without a file the player stays idle even though the notification names the track.
        assertEquals(Player.STATE_IDLE, service!!.get().player!!.getPlaybackState())
        BackendStandIn.offline = false
        // Going back online must not count a listen for a track that never loaded.
        Screens.settle(500)
        assertEquals(0, listens(1001))
    }
}
