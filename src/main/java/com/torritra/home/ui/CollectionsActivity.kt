/*
 * Hosts one lessons collection screen whose variant is chosen by an integer type in the launching
 * intent's extras. onCreate applies the saved theme, reads the type, group id and group name, and
 * sets the toolbar title by type. It also shows the search bar, with its editor and filter
 * listeners, only for some types. onResume then finds or builds the collections fragment, passing
 * it the type and group id, and places it in the container. It recreates the activity if the dark
 * theme setting changed since onCreate.
 */
package com.torritra.home.ui

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText

import androidx.appcompat.widget.Toolbar

import com.torritra.R
import com.torritra.commons.ui.activities.BaseActivity
import com.torritra.home.content.interfaces.FIlterSettingsClickListener
import com.torritra.home.content.interfaces.SearchByTextProtocol
import com.torritra.util.GlobalSettings
import com.torritra.util.LocaleManager

import app.home.collections.ui.FilterClickListener
import app.home.collections.ui.SearchEditorActionListener
import app.home.collections.ui.fragments.LessonsCollectionsFragment

import io.github.inflationx.viewpump.ViewPumpContextWrapper

class CollectionsActivity : BaseActivity() {

    /**
     * Screen type codes passed under KEY_WHICH_SCREEN; the values are not contiguous and are only
     * compared for equality here.
     */
    companion object {
        const val TYPE_HOME_FEED = 1
        const val TYPE_GUIDED = 3
        const val TYPE_COURSES = 5
        const val TYPE_PODCASTS = 6
        const val TYPE_LANGUAGE_RESOURCES = 7
        const val TYPE_CUSTOM_COLLECTION = 12
        const val TYPE_SITE_SOURCES = 4
        const val TYPE_YOUTUBE_SOURCES = 9

        const val KEY_WHICH_SCREEN = "key_which_screen"
        /**
         * Used both to read the intent extras and, for the group id, to build the fragment's
         * arguments.
         */
        private const val KEY_GROUP_ID = "groupId"
        private const val KEY_GROUP_NAME = "groupName"
    }

    private lateinit var collectionsFragment: LessonsCollectionsFragment
    private var screenType: Int = 0
    private lateinit var searchEditText: EditText
    /**
     * Assigned the fragment in onResume when a new one is built; internal so code in the same
     * module can read it.
     */
    internal var searchProtocol: SearchByTextProtocol? = null
    internal var filterListener: FIlterSettingsClickListener? = null
    /**
     * Theme in effect when onCreate ran; onResume compares it against the current setting.
     */
    private var isDarkTheme: Boolean = false
    private var groupId: Int = 0
    private var groupName: String? = null

    /**
     * Applies the locale from LocaleManager, then wraps with ViewPump, so resources and inflation
     * follow the chosen locale from the start.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleManager.setLocale(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme has to be set before setContentView so the inflated layout picks it up.
        isDarkTheme = GlobalSettings.darkTheme
        if (isDarkTheme) {
            setTheme(R.style.TorriTraTheme_Dark)
        } else {
            setTheme(R.style.TorriTraTheme_Light)
        }
        setContentView(R.layout.activity_collections)

        // Without extras all three keep their defaults. Type 0 matches no title branch and falls
        // into the branch that hides search, groupId stays 0 and groupName stays null.
        if (intent != null && intent.extras != null) {
            screenType = intent.extras!!.getInt(KEY_WHICH_SCREEN)
            groupId = intent.extras!!.getInt(KEY_GROUP_ID)
            groupName = intent.extras!!.getString(KEY_GROUP_NAME)
        }

        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = delegate.supportActionBar
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            when (screenType) {
                TYPE_HOME_FEED -> it.title = getString(R.string.feed_feed)
                TYPE_SITE_SOURCES -> it.title = getString(R.string.feed_news_for_importing)
                TYPE_COURSES -> it.title = getString(R.string.feed_books)
                TYPE_PODCASTS -> it.title = getString(R.string.feed_podcasts)
                TYPE_GUIDED -> it.title = getString(R.string.feed_getting_started_guided)
                TYPE_LANGUAGE_RESOURCES, TYPE_YOUTUBE_SOURCES -> it.title = getString(R.string.search_search)
                // Custom collections take the title from the intent's group name, which is null
                // when that extra is absent.
                TYPE_CUSTOM_COLLECTION -> it.title = groupName
            }
        }

        searchEditText = findViewById(R.id.et_search)

        // Hide search bar for types where it is not needed
        when (screenType) {
            // Only these four types show search and attach listeners. For example, type 9 shows
            // search under the search_search title, while type 1 hides it.
            TYPE_LANGUAGE_RESOURCES, TYPE_YOUTUBE_SOURCES, TYPE_PODCASTS, TYPE_COURSES -> {
                val searchView = findViewById<View>(R.id.view_search)
                searchView.visibility = View.VISIBLE
                searchEditText.setOnEditorActionListener(SearchEditorActionListener(this))

                val filterButton = findViewById<View>(R.id.iv_filter)
                filterButton.setOnClickListener(FilterClickListener(this))
            }
            else -> {
                val searchView = findViewById<View>(R.id.view_search)
                searchView.visibility = View.GONE
            }
        }
    }

    /**
     * Returns true without inflating any menu resource, so the only toolbar action is the home
     * arrow.
     */
    override fun onCreateOptionsMenu(menu: Menu) = true

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow acts like back, and the event is still passed to super afterwards.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Reuses a fragment already registered under the class-name tag, as after recreation.
        // Otherwise it builds one with arguments, and the also block runs only for that new
        // instance.
        collectionsFragment = supportFragmentManager.findFragmentByTag(LessonsCollectionsFragment::class.java.name) as LessonsCollectionsFragment?
                ?: LessonsCollectionsFragment().apply {
                    arguments = Bundle().apply {
                        putInt(KEY_WHICH_SCREEN, screenType)
                        putInt(KEY_GROUP_ID, groupId)
                    }
                }.also {
            collectionsFragment = it
            searchProtocol = it
            filterListener = it
        }

        // Runs on every resume under the same tag. commitAllowingStateLoss lets the commit proceed
        // even after state has been saved.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.container_fragment, collectionsFragment, LessonsCollectionsFragment::class.java.name)
            commitAllowingStateLoss()
        }

        // If the theme setting changed while the activity was not resumed, recreate rebuilds it so
        // onCreate applies the new theme.
        if (isDarkTheme != GlobalSettings.darkTheme) {
            recreate()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

}
