/*
 * Builds the Library list in two parts: six fixed sections that always appear, then a header and
 * one row per stored shelf of the user's current language. loadSections reads only the local
 * store. fetchShelves asks the server and passes loadSections to StoredListCallback as its
 * follow-up, so stored shelves show first and the list can be rebuilt after the answer. Events are
 * heard only between onStart and onStop. Every row ends in openCollections.
 */
package com.torritra.home.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.commons.events.EventsLanguage
import com.torritra.commons.events.EventsUI
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.CollectionService
import com.torritra.commons.persistent.model.ShelvesModel
import com.torritra.home.ui.StoredListCallback
import com.torritra.util.RealmUtils
import com.torritra.home.ui.CollectionsActivity
import com.torritra.util.TorriTraUtils
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Home's Library tab: the library's sections (feed, getting started, courses, podcasts, news,
 * search) and the user's shelves stored for the current language. Each opens the collections
 * screen (CollectionsActivity, extra key_which_screen with its TYPE_* value; a shelf also passes
 * groupId and groupName). On start and when the language changes it asks the server for the
 * shelves and lists them again.
 */
class CollectionsFragment : Fragment() {

    private val adapter = HomeRowsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_library, container, false)
        val list = view.findViewById<RecyclerView>(R.id.rv_sections)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        return view
    }

    /**
     * The stored sections show at once; the shelves request that follows may rebuild them later.
     */
    override fun onStart() {
        super.onStart()
        TorriTraUtils.registerForEvents(this)
        loadSections()
        fetchShelves()
    }

    override fun onResume() {
        super.onResume()
        // The library keeps the stats header collapsed.
        val changed = EventsUI.OnHomeFragmentChanged()
        changed.isLibrary = true
        changed.isExpand = false
        changed.title = getString(R.string.home_library_title)
        EventBus.getDefault().post(changed)
    }

    override fun onStop() {
        super.onStop()
        TorriTraUtils.unregisterForEvents(this)
    }

    /**
     * Runs on the main thread because it replaces the adapter's rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLanguageUpdated(event: EventsLanguage.OnLanguageUpdated) {
        loadSections()
        fetchShelves()
    }

    private fun fetchShelves() {
        // With no stored user or no language, no request is made. The language is read before the
        // call and captured, so the stored answer is tagged with the language that was asked for,
        // even if the user switches while the request runs.
        val language = Realm.getDefaultInstance().use { RealmUtils.fetchUser(it)?.language } ?: return
        RestClient.getInstance().retrofit.create(CollectionService::class.java).getShelves(language)
            .enqueue(StoredListCallback<ShelvesModel>({ it.language = language }) { loadSections() })
    }

    private fun loadSections() {
        // The server's answer can arrive after the fragment is detached, when getString would
        // fail, so the rebuild is skipped then.
        if (!isAdded) return
        val rows = arrayListOf(
            section(R.string.home_library_feed, TYPE_HOME_FEED),
            section(R.string.home_library_guided, TYPE_GUIDED),
            section(R.string.home_library_courses, TYPE_COURSES),
            section(R.string.home_library_podcasts, TYPE_PODCASTS),
            section(R.string.home_library_news, TYPE_SITE_SOURCES),
            section(R.string.home_library_resources, TYPE_LANGUAGE_RESOURCES)
        )
        Realm.getDefaultInstance().use { realm ->
            val language = RealmUtils.fetchUser(realm)?.language
            // A null query result counts as no shelves, so the header is left out.
            val shelves = RealmUtils.fetchShelves(realm, language)?.results.orEmpty()
            if (shelves.isNotEmpty()) {
                // The header row has no onClick, so the adapter makes it unclickable.
                rows += HomeRowsAdapter.Row(title = getString(R.string.home_library_shelves), header = true)
                for (shelf in shelves) {
                    // Shelves without an id or a name are skipped; the header still shows even if
                    // every shelf is skipped.
                    val groupId = shelf.groupId ?: continue
                    val name = shelf.name ?: continue
                    rows += HomeRowsAdapter.Row(title = name, onClick = { openCollections(TYPE_CUSTOM_COLLECTION, groupId, name) })
                }
            }
        }
        adapter.rows = rows
    }

    /**
     * Sections pass group id 0 and no name, so openCollections adds no group extras for them.
     */
    private fun section(title: Int, type: Int) =
        HomeRowsAdapter.Row(title = getString(title), onClick = { openCollections(type, 0, null) })

    private fun openCollections(type: Int, groupId: Int, groupName: String?) {
        // A click that lands after the fragment is detached does nothing.
        val context = context ?: return
        val intent = Intent(context, CollectionsActivity::class.java)
        intent.putExtra(KEY_WHICH_SCREEN, type)
        // The group extras go only with a name, and only shelf rows pass one.
        if (groupName != null) {
            intent.putExtra(KEY_GROUP_ID, groupId)
            intent.putExtra(KEY_GROUP_NAME, groupName)
        }
        startActivity(intent)
    }

    companion object {
        // CollectionsActivity's extras and screen types
        private const val KEY_WHICH_SCREEN = "key_which_screen"
        private const val KEY_GROUP_ID = "groupId"
        private const val KEY_GROUP_NAME = "groupName"
        private const val TYPE_HOME_FEED = 1
        private const val TYPE_GUIDED = 3
        private const val TYPE_SITE_SOURCES = 4
        private const val TYPE_COURSES = 5
        private const val TYPE_PODCASTS = 6
        private const val TYPE_LANGUAGE_RESOURCES = 7
        private const val TYPE_CUSTOM_COLLECTION = 12
    }
}
