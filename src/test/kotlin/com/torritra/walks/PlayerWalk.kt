package com.torritra.walks

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torritra.R
import com.torritra.Screens
import com.torritra.backend.BackendStandIn
import com.torritra.commons.events.EventsUI
import com.torritra.home.ui.CoursePlaylistActivity
import com.torritra.lesson.ui.LessonActivity
import com.torritra.services.PlayerService
import com.torritra.util.GlobalSettings
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The player walk: Home's library, Courses, the first course; adds its first lesson to the
 * playlist; on mobile data (set by the walk) "Play course" fetches no audio until "Download on
 * mobile data" is switched on in Settings (Home's OnShowSettings signal); then "Play course"
 * plays the course's audio, track after track; the course's first
 * lesson with its audio bar, played, sped up and closed; then the playlist screen (opened by its
 * intent) plays from its player bar. After each step the player's notification is printed. The
 * player service runs as Android runs it, on what the app hands it.
 */
object PlayerWalk {
    /**
     * Kept between taps so that later starts reach the same service instance; set back to null
     * after each destroy, so the next start creates a fresh one.
     */
    private var service: ServiceController<PlayerService>? = null

    fun walk(home: Activity, show: (Activity) -> Unit) {
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.menu_navigation_library
        Screens.settle(300)
        Screens.tapItem(home, R.id.rv_sections, 2)
        val courses = Screens.follow(home)
        Screens.settleUntil { courses.findViewById<RecyclerView>(R.id.rv_collections)?.adapter?.itemCount ?: 0 > 0 }
        Screens.tapItem(courses, R.id.rv_collections, 0)
        val course = Screens.follow(courses)
        val lessons = course.findViewById<RecyclerView>(R.id.lessons_view)
        Screens.settleUntil { lessons.adapter?.itemCount ?: 0 > 0 }
        show(course)
        // The first lesson's playlist icon; if that row has no view holder yet, no click happens.
        lessons.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.iv_playlist)?.performClick()
        Screens.settle(500)

        // On mobile data (as Robolectric's device is; set all the same), with downloads there off
        shadowOf(home.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        // The service is started, but with downloads on mobile data off no lesson audio should be
        // fetched.
        tap(course, R.id.view_play_course, "play course, on mobile data")
        Screens.settle(1500)
        // Lists the .mp3 files in the app's files folder, to show what audio the play on mobile
        // data fetched.
        println("   lesson audio on disk: " + home.filesDir.list().orEmpty().filter { it.endsWith(".mp3") })
        // The service is destroyed so that the next play creates it anew, with the intent of that
        // start.
        service?.destroy()
        service = null
        EventBus.getDefault().post(EventsUI.OnShowSettings())
        // The click turns the download-on-mobile-data switch on, as long as it starts off.
        val settings = Screens.follow(home) as FragmentActivity
        (settings.supportFragmentManager.findFragmentById(R.id.fragment_container) as PreferenceFragmentCompat)
            .findPreference<Preference>(GlobalSettings.DOWNLOAD_MOBILE)!!.performClick()
        show(settings)

        tap(course, R.id.view_play_course, "play course")
        // A longer wait, so the course's tracks can play one after another.
        Screens.settle(3000)
        printNotification()

        Screens.tapItem(course, R.id.lessons_view, 0)
        val lesson = Screens.follow(course) as LessonActivity
        Screens.settleUntil { LessonWalk.pageText(lesson)?.text?.isNotEmpty() == true }
        Screens.settle(1200)
        show(lesson)
        // The pause button toggles, so this tap starts playback.
        tap(lesson, R.id.player_btn_pause, "the audio bar's play")
        tap(lesson, R.id.player_btn_speed, "the audio bar's speed")
        Screens.settle(1000)
        show(lesson)
        tap(lesson, R.id.player_btn_close, "the audio bar's close")
        // Finished so the playlist screen built next is the one in front.
        lesson.finish()

        // Built directly from the extras its intent carries, not reached by navigation.
        val playlist = Robolectric.buildActivity(CoursePlaylistActivity::class.java,
            Intent().putExtra("title", "Primeros pasos").putExtra("collectionPk", 101)).setup().get()
        Screens.settle(500)
        show(playlist)
        tap(playlist, R.id.player_btn_pause, "the playlist bar's play")
        Screens.settle(1500)
        show(playlist)
        // Destroyed here too, so no later walk reuses this service.
        service?.destroy()
        service = null
    }

    /** Taps the view; a start of the player service that it asks for runs as Android runs it. */
    private fun tap(activity: Activity, id: Int, what: String) {
        activity.findViewById<View>(id).performClick()
        val app = activity.application
        // Drains every start the tap queued (the sequence ends at the first null) and keeps only
        // the last start of PlayerService; other services' starts are dropped.
        generateSequence { shadowOf(app).nextStartedService }.lastOrNull { it.component?.className == PlayerService::class.java.name }?.let { intent ->
            val controller = service ?: Robolectric.buildService(PlayerService::class.java, intent).create().also { service = it }
            // Every start is delivered with flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1)
        }
        Screens.settle(300)
        println("-- $what")
        printNotification()
    }

    private fun printNotification() {
        // Nothing is printed while no service runs.
        val manager = service?.get()?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        // Only the most recent notification is read.
        val n = shadowOf(manager).allNotifications.lastOrNull() ?: return
        val player = service?.get()?.player
        println("   notification: " + n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE) + ", " + n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT) +
            ", buttons " + n.actions.orEmpty().joinToString { it.title } + "; the player " + (if (player?.isPlaying == true) "plays" else "is paused") +
            " at " + (player?.currentPosition ?: 0) + " ms")
        // Under Robolectric a track plays through at once: the listens that its end sent to the server show what played.
        println("   listens on the server: " + BackendStandIn.read { s ->
            val me = s.accounts.values.first { it.username == "reader" }.id
            // Listens are read for these three lesson ids only; listens to any other lesson are
            // not printed.
            listOf(1001, 1002, 1003).associateWith { s.lessonUse(me, it).listenTimes }
        })
    }
}
