/*
 * Lists the courses of one section and shelf. Each load first shows the list stored in Realm under
 * the key language-screenType-groupId, then asks the server for the same list. A good answer is
 * written under that key, and the screen is redrawn from the store, never from the response
 * itself. The search text and level filter go into the request and are applied again locally in
 * show, so a stored list narrows the same way. The activity passes search text and filter clicks
 * here through the two interfaces the class implements.
 */
package app.home.collections.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.CollectionService
import com.torritra.commons.persistent.model.CollectionModel
import com.torritra.commons.persistent.model.HomeCollectionListModel
import com.torritra.home.content.SearchQuery
import com.torritra.home.content.interfaces.FIlterSettingsClickListener
import com.torritra.home.content.interfaces.SearchByTextProtocol
import com.torritra.home.ui.CollectionsActivity
import com.torritra.home.ui.CourseActivity
import com.torritra.util.RealmUtils
import io.realm.Realm
import io.realm.RealmList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

/**
 * The courses of one library section or shelf (arguments key_which_screen and groupId), narrowed
 * by the search text and the level filter. The server's answer is kept per language, section and
 * shelf, so the last list shows when the server can't be reached. Picking a course opens
 * CourseActivity.
 */
class LessonsCollectionsFragment : Fragment(), SearchByTextProtocol, FIlterSettingsClickListener {

    /**
     * Section read from the arguments in onCreate, 0 when missing. It is part of the store key and
     * the request, and it seeds SearchQuery.
     */
    private var screenType = 0
    /**
     * A groupId of 0 is sent to the server as null, meaning no shelf, but it still forms the store
     * key, e.g. en-2-0.
     */
    private var groupId = 0
    /**
     * Holds trimmed text from onSearch, or null when blank, so neither the request nor show
     * filters by text.
     */
    private var searchText: String? = null
    private lateinit var searchQuery: SearchQuery
    /**
     * Created once per fragment, so it outlives onDestroyView and is attached to each new
     * RecyclerView in onCreateView.
     */
    private val adapter = CollectionsListAdapter()
    private var emptyView: TextView? = null
    private var progressView: View? = null
    /**
     * The request in flight. load cancels it before starting another, and onDestroyView cancels it
     * when the view goes.
     */
    private var call: Call<HomeCollectionListModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenType = arguments?.getInt(CollectionsActivity.KEY_WHICH_SCREEN) ?: 0
        groupId = arguments?.getInt("groupId") ?: 0
        // searchQuery is lateinit, so it must be set here before onFilterSettingsClicked or load
        // reads it.
        searchQuery = SearchQuery(screenType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_lessons_collections, container, false)
        val list = view.findViewById<RecyclerView>(R.id.rv_collections)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        emptyView = view.findViewById(R.id.tv_empty)
        progressView = view.findViewById(R.id.progress_circular)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, not only when the fragment is first created.
        load()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        call?.cancel()
    }

    override fun onSearch(text: String) {
        // Blank text clears the search. load redraws the stored list with the new text before the
        // server answers.
        searchText = text.ifBlank { null }
        load()
    }

    override fun onFilterSettingsClicked() {
        val context = context ?: return
        // With no level map yet, an empty one is used; a level missing from the map counts as
        // ticked, so all six start checked.
        val levels = searchQuery.level ?: hashMapOf()
        val names = Array(6) { SearchQuery.getLevelStr(context, it) }
        val checked = BooleanArray(6) { levels[it] ?: true }
        // The dialog edits checked in place. Only OK writes all six choices back as a full map,
        // 0..5 to true or false; cancel drops the edits.
        AlertDialog.Builder(context)
            .setTitle(R.string.library_filter_levels)
            .setMultiChoiceItems(names, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                searchQuery.level = HashMap((0 until 6).associateWith { checked[it] })
                load()
            }
            .setNegativeButton(R.string.ui_cancel, null)
            .show()
    }

    /**
     * A null language gives the key null-screenType-groupId, because Kotlin templates print null
     * as text.
     */
    private fun storeKey(language: String?) = "$language-$screenType-$groupId"

    /** Shows the stored list at once, then asks the server for a fresh one. */
    private fun load() {
        // The activity can forward a search or filter while the fragment is not attached; nothing
        // is loaded then.
        if (!isAdded) return
        // Only the user's language is needed; use closes the Realm instance again.
        val language = Realm.getDefaultInstance().use { RealmUtils.fetchUser(it)?.language }
        showStored(language)
        // Without a user language only the stored list is shown and no request is made.
        if (language == null) return
        progressView?.visibility = View.VISIBLE
        // Cancelling the earlier request keeps its callback from storing or showing an older
        // answer after this one.
        call?.cancel()
        // An empty level array is sent as null, like a 0 groupId, so the server applies no level
        // restriction.
        val levels = searchQuery.buildLevelArray()
        call = RestClient.getInstance().retrofit.create(CollectionService::class.java).searchCollections(
            language, screenType, groupId.takeIf { it != 0 }, searchText,
            levels.takeIf { it.isNotEmpty() }, searchQuery.sortBy, searchQuery.pageSize
        )
        call!!.enqueue(object : Callback<HomeCollectionListModel> {
            override fun onResponse(call: Call<HomeCollectionListModel>, response: Response<HomeCollectionListModel>) {
                val body = response.body()
                // An error or empty body leaves the store untouched; the code below still hides
                // the progress and redraws from the store.
                if (response.isSuccessful && body != null) {
                    Realm.getDefaultInstance().use { realm ->
                        realm.beginTransaction()
                        // Counts kept locally outlive a list refresh, as on the course screen.
                        body.results?.forEach { fresh ->
                            val stored = realm.where(CollectionModel::class.java).equalTo(CollectionModel.KEY, fresh.pk).findFirst()
                            // Counts kept locally outlive a refresh. A fresh course without
                            // lessons takes the stored course's lessons, because
                            // copyToRealmOrUpdate writes every field of the object it is given.
                            if (stored != null && fresh.lessons == null) fresh.lessons = stored.lessons
                        }
                        // Stamps the body with the same key showStored queries by, so each
                        // language, section and shelf keeps its own row.
                        body.languageAndType = storeKey(language)
                        realm.copyToRealmOrUpdate(body)
                        realm.commitTransaction()
                    }
                }
                // The answer can arrive after the fragment is detached; views are touched only
                // while it is attached.
                if (isAdded) {
                    progressView?.visibility = View.GONE
                    showStored(language)
                }
            }

            override fun onFailure(call: Call<HomeCollectionListModel>, t: Throwable) {
                // On failure, including cancellation, the stored list shown at the start of load
                // stays on screen.
                if (isAdded) progressView?.visibility = View.GONE
            }
        })
    }

    private fun showStored(language: String?) {
        // Reads the row stored under the current key. With no row, or no results, the list is
        // empty and the empty view shows.
        val collections = Realm.getDefaultInstance().use { realm ->
            realm.where(HomeCollectionListModel::class.java)
                .equalTo(HomeCollectionListModel.KEY, storeKey(language))
                .findFirst()?.results?.toList().orEmpty()
        }
        show(collections)
    }

    /** Applies the text and level filter here too, so a stored list narrows the same way. */
    private fun show(collections: List<CollectionModel>) {
        val context = context ?: return
        // Text is matched case-insensitively against title or description. A course with neither
        // field never matches a search.
        val text = searchText?.lowercase(Locale.getDefault())
        val levels = searchQuery.level
        // A level is allowed unless it is explicitly false, so the filter agrees with the dialog's
        // default.
        val allowedLevels = (0 until 6).filter { levels == null || levels[it] != false }
            .map { SearchQuery.getLevelStr(context, it).lowercase(Locale.getDefault()) }
        // Example: levels {0:true, 1:false, 2..5:true} leaves five allowed names. A course whose
        // level text is the name of level 1 is dropped. A course with a null level always stays.
        // With all six allowed, the level test is skipped.
        adapter.items = collections.filter { c ->
            (text == null || (c.title ?: "").lowercase(Locale.getDefault()).contains(text) ||
                    (c.description ?: "").lowercase(Locale.getDefault()).contains(text)) &&
                    (allowedLevels.size == 6 || c.level == null || c.level!!.lowercase(Locale.getDefault()) in allowedLevels)
        }
        // Follows the filtered list, so a stored list that the text filter narrows to nothing also
        // shows the empty view.
        emptyView?.visibility = if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openCourse(collection: CollectionModel) {
        val context = context ?: return
        // The course screen gets only the course key, under key_collection_pk.
        startActivity(Intent(context, CourseActivity::class.java).putExtra("key_collection_pk", collection.pk))
    }

    /**
     * Declared inner so binding can call the fragment's getString and openCourse.
     */
    inner class CollectionsListAdapter : RecyclerView.Adapter<CollectionsListAdapter.Holder>() {
        var items: List<CollectionModel> = emptyList()
            set(value) {
                field = value
                // Every assignment redraws all rows; no diffing is done.
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_collection, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val collection = items[position]
            holder.title.text = collection.title
            // A null level or owner is left out, so the line reads level · count · owner, or just
            // the count when both are null.
            holder.details.text = listOfNotNull(
                collection.level,
                getString(R.string.library_lessons_count, collection.lessonsCount),
                collection.owner
            ).joinToString(" · ")
            holder.description.text = collection.description
            // The description row is hidden when the text is null or empty, so no blank gap is
            // left.
            holder.description.visibility = if (collection.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Set on every bind, so a recycled row opens the course it now shows.
            holder.itemView.setOnClickListener { openCourse(collection) }
        }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.tv_collection_title)
            val details: TextView = view.findViewById(R.id.tv_collection_details)
            val description: TextView = view.findViewById(R.id.tv_collection_description)
        }
    }
}
