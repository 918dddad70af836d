/*
 * Hosts a course playlist screen: it applies the saved theme, shows the title passed in the
 * intent, and adds a CoursePlaylistFragment built from the intent's collectionPk. The fragment is
 * added under its canonical class name, and the player controls look it up by that same tag to get
 * their audio sources. Presses on the PlaylistPlayerView go to the PlayerEventsControls. While the
 * activity is started it is registered for events, and each player state event both updates the
 * controls and repaints the bar. The theme picked in onCreate is remembered so that onStart can
 * recreate the screen if the setting has changed since.
 */
package com.torritra.home.ui

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.home.ui.common.CollectionTypeClickListener
import app.home.ui.common.DialogDismissListener
import app.home.ui.common.playlist.CoursePlaylistFragment
import com.torritra.R
import com.torritra.commons.events.EventsPlayer
import com.torritra.home.ui.views.PlaylistPlayerView
import com.torritra.services.PlayerEventsControls
import com.torritra.util.GlobalSettings
import com.torritra.util.LocaleManager
import com.torritra.util.TorriTraUtils
import com.torritra.util.ViewsUtils
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CoursePlaylistActivity : AppCompatActivity() {

    /**
     * The theme applied in onCreate, which onStart compares with the current global setting.
     */
    var isDarkTheme = false
    var tvCollectionType: TextView? = null
    private var playerView: PlaylistPlayerView? = null
    /**
     * The lambda runs each time the controls ask for sources. If no fragment of this type is found
     * under the tag, for example before the transaction commits, the safe cast yields null and
     * orEmpty returns an empty result.
     */
    private val playerControls = PlayerEventsControls(this) {
        (supportFragmentManager.findFragmentByTag(CoursePlaylistFragment::class.java.canonicalName) as? CoursePlaylistFragment)?.audioSources().orEmpty()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleManager.setLocale(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is set before setContentView, so the inflated layout and toolbar use the
        // chosen style.
        isDarkTheme = GlobalSettings.darkTheme
        if (isDarkTheme) setTheme(R.style.TorriTraTheme_Dark)
        else setTheme(R.style.TorriTraTheme_Light)

        setContentView(R.layout.activity_play_course)

        setSupportActionBar(findViewById(R.id.toolbar))

        delegate.supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }

        val titleTv: TextView = findViewById(R.id.tv_title)
        titleTv.text = intent.extras?.getString("title")
        // A missing key gives 0, but missing extras make this null, and the `!!` below then
        // throws.
        val collectionPk = intent.extras?.getInt("collectionPk", 0)

        tvCollectionType = findViewById(R.id.tv_collection_type)
        playerView = findViewById<PlaylistPlayerView>(R.id.playlist_player).also { it.setPlayerControlsListener(playerControls) }

        val viewSelectCollectionType = findViewById<View>(R.id.view_select_collection_type)
        viewSelectCollectionType?.let {
            it.setOnClickListener { showChooseCollectionType() }
        }

        // A recreated activity keeps the playlist fragment that the fragment manager restores.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(
                R.id.container_fragment,
                CoursePlaylistFragment().apply {
                    arguments = Bundle().also {
                        it.putInt("collectionPk", collectionPk!!)
                    }
                },
                CoursePlaylistFragment::class.java.canonicalName
            )
            .commitAllowingStateLoss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // After a home press, super still runs and its result is returned, so the press is not
        // reported as consumed here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Offers three filter choices in a fixed order: view all, completed, opened. A row's position
     * in the dialog refers to this order.
     */
    private fun showChooseCollectionType() {
        val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1).apply {
            add(ViewsUtils.getStringWithCheck(this@CoursePlaylistActivity, R.string.torritra_view_all))
            add(ViewsUtils.getStringWithCheck(this@CoursePlaylistActivity, R.string.search_completed))
            add(ViewsUtils.getStringWithCheck(this@CoursePlaylistActivity, R.string.search_opened))
        }

        // Init the dialog
        val builderDialog = AlertDialog.Builder(this).apply {
            setNegativeButton(
                ViewsUtils.getStringWithCheck(this@CoursePlaylistActivity, R.string.ui_cancel),
                DialogDismissListener
            )
            // The activity is handed to the listener so that it can act on this screen, which
            // exposes tvCollectionType.
            setAdapter(arrayAdapter, CollectionTypeClickListener(this@CoursePlaylistActivity))
        }
        builderDialog.show()
    }

    public override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means events are delivered only while the
        // activity is visible.
        TorriTraUtils.registerForEvents(this)

        // If the theme was switched on another screen, recreating the activity runs onCreate again
        // with the new style.
        if (isDarkTheme != GlobalSettings.darkTheme) {
            this@CoursePlaylistActivity.recreate()
        }
    }

    override fun onStop() {
        super.onStop()
        TorriTraUtils.unregisterForEvents(this)
    }

    /** The player's state on the bar: play or pause, times, progress, speed, loop and random. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayerState(state: EventsPlayer.UpdateViewsState) {
        // The controls get the state before the early return, so they stay current even when there
        // is no player view.
        playerControls.onState(state)
        val view = playerView ?: return
        view.btnPause?.setImageResource(if (state.isPlaying) R.drawable.ic_pause_white_24dp else R.drawable.ic_play_arrow_white_24dp)
        // A null speed is shown as "1x".
        view.btnSpeed?.text = "${state.playbackSpeed ?: "1"}x"
        view.btnRandom?.isActivated = state.isRandomActive
        view.btnRepeat?.isActivated = state.isLoopActive
        // Max is set before progress because SeekBar clamps progress to the current max. With an
        // old max of 100, setting progress 50000 first would store 100.
        view.sbPlayerProgress?.max = state.duration
        view.sbPlayerProgress?.progress = state.currentPosition
        view.sbPlayerProgress?.secondaryProgress = state.bufferedPosition
        view.tvLeftTime?.text = PlayerEventsControls.time(state.currentPosition)
        view.tvRightTime?.text = PlayerEventsControls.time(state.duration)
    }
}
