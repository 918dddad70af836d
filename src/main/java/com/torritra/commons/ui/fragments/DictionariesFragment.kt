/*
 * Shows the user's active dictionaries as a reorderable list and the dictionaries offered for one
 * locale as a two-column grid, for a term passed in the arguments. Each onResume sets up the views
 * and then fills both lists from the UserDictionariesListModel stored in Realm for the user's
 * language. When nothing is stored, the lists are fetched from the API with Retrofit, saved to
 * Realm and drawn again. The locale dialog writes the chosen locale to the LanguageModel's
 * dictionariesLocaleActive, which showAvailableDictionaries reads to pick the grid's entries.
 * Clicks on active dictionaries post events, and edits to them are queued as background jobs.
 */
package com.torritra.commons.ui.fragments

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torritra.TorriTraApplication
import com.torritra.R
import com.torritra.commons.events.EventsCardDialogs
import com.torritra.commons.interfaces.BaseItemClickListener
import com.torritra.commons.interfaces.OnStartDragListener
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.DictionaryService
import com.torritra.commons.persistent.model.DictionaryModel
import com.torritra.commons.persistent.model.LanguageModel
import com.torritra.commons.persistent.model.UserDictionariesListModel
import com.torritra.commons.network.jobs.DictionaryAddJob
import com.torritra.commons.network.jobs.DictionaryDeleteJob
import com.torritra.commons.network.jobs.DictionaryOrderJob
import com.torritra.commons.ui.adapters.ActiveDictionariesAdapter
import com.torritra.commons.ui.adapters.AvailableDictionariesAdapter
import com.torritra.commons.ui.adapters.DragItemTouchHelperCallback
import com.torritra.commons.ui.adapters.GridSpacingItemDecoration
import com.torritra.util.RealmUtils
import com.torritra.util.ViewsUtils
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DictionariesFragment : Fragment() {

    /**
     * Root view inflated in onCreateView; every other view field is looked up from it in
     * initializeViews, so onCreateView must run first.
     */
    private var fragmentView: View? = null
    private var tvActiveLanguage: TextView? = null
    private var progressView: View? = null
    /**
     * Created on the first API fetch and reused by later fetches.
     */
    private var dictionaryService: DictionaryService? = null
    private var activeDictionariesAdapter: ActiveDictionariesAdapter? = null
    /**
     * Word read from the arguments in onActivityCreated; it is passed to transformUrl and set on
     * each ShowDictionaryView event, and stays null until then.
     */
    private var term: String? = null
    private var viewActiveDictionaries: RecyclerView? = null
    private var viewAvailableDictionaries: RecyclerView? = null
    /**
     * Replaced on every showActiveDictionaries call that finds stored data, so it always belongs
     * to the current active-dictionaries adapter.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Lists the localized titles of the locales stored for the user's language, and on a pick
     * stores the matching locale as active and redraws the grid.
     */
    private fun chooseLanguage() {
        // Show dictionary locale options
        val dictionariesForLocaleDialog = AlertDialog.Builder(
            requireActivity()
        )
        dictionariesForLocaleDialog.setTitle(
            ViewsUtils.getStringWithCheck(this, R.string.card_dictionary_locales)
        )
        dictionariesForLocaleDialog.setNegativeButton(
            ViewsUtils.getStringWithCheck(this, R.string.ui_cancel)
        ) { dialog, _ ->
            dialog.dismiss()
        }
        // Add dictionary locales
        val arrayAdapterLocale: ArrayAdapter<String?> = ArrayAdapter(
            requireActivity(), android.R.layout.simple_selectable_list_item
        )
        // realmForUi is closed when this block ends, but the dialog's click listener runs later,
        // so the listener opens its own Realm instance.
        Realm.getDefaultInstance().use { realmForUi ->
            val language = RealmUtils.fetchLanguage(realmForUi)
            val dictionariesForLocale =
                RealmUtils.fetchDictionariesForLanguage(realmForUi, language)
            // No dialog is shown while no dictionaries are stored for the language yet, for example
            // before the first api response is saved.
            dictionariesForLocale?.let {
                val locales = it.langs!!.localesList!!
                val availableLocalesTitles: MutableList<String> = ArrayList()
                for (locale in locales) {
                    availableLocalesTitles.add(locale.localizedTitle())
                }
                // Sort the items alphabetically
                availableLocalesTitles.sortWith(
                    Comparator { lhs, rhs -> lhs.compareTo(rhs) }
                )
                availableLocalesTitles.let { arrayAdapterLocale.addAll(it) }
                dictionariesForLocaleDialog.setAdapter(arrayAdapterLocale) { _, which ->
                    val strName = arrayAdapterLocale.getItem(which) as String
                    tvActiveLanguage!!.text = strName
                    Realm.getDefaultInstance().use { realm ->
                        val user = RealmUtils.fetchUser(realm)
                        val currentLanguage = realm
                            .where(LanguageModel::class.java)
                            .equalTo(LanguageModel.KEY, user!!.language)
                            .findFirst()
                        val dictionaryLocales =
                            RealmUtils.fetchDictionariesForLanguage(realm, user.language)
                        // The locale is looked up again in the new Realm because objects read
                        // through the closed realmForUi cannot be used here. Matching is by
                        // localized title, so if two locales share a title the first in list order
                        // wins; with no match the write is skipped but the grid is still redrawn.
                        val locale = dictionaryLocales!!.langs!!
                            .localesList!!
                            .firstOrNull { model -> model.localizedTitle() == strName } ?: return@use
                        // Realm only lets managed objects change inside a write transaction, so
                        // the assignment sits between begin and commit.
                        realm.beginTransaction()
                        currentLanguage!!.dictionariesLocaleActive = locale
                        realm.commitTransaction()
                    }
                    showAvailableDictionaries()
                }
                dictionariesForLocaleDialog.show()
            }
        }
    }

    /**
     * Picks the locale shown next to the language chooser and stores it as active in Realm. If no
     * locale is stored as active and none has a code equal to user.dictionaryLocale, return@use
     * leaves both Realm and the text unchanged.
     */
    private fun initializeActiveLanguage() {
        Realm.getDefaultInstance().use {
            val user = RealmUtils.fetchUser(it)
            val currentLanguage = it
                .where(LanguageModel::class.java)
                .equalTo(LanguageModel.KEY, user!!.language)
                .findFirst()
            val dictionaryLocales = RealmUtils.fetchDictionariesForLanguage(it, user.language)
            dictionaryLocales?.let { dictionaries ->
                val locale = currentLanguage?.dictionariesLocaleActive ?: dictionaries.langs!!.localesList!!
                    .firstOrNull { model -> model.code == user.dictionaryLocale } ?: return@use
                // A locale picked in the dialog stays active; until one is picked, the locale
                // matching the user's default dictionaryLocale is stored as active.
                it.beginTransaction()
                currentLanguage!!.dictionariesLocaleActive = locale
                it.commitTransaction()
                tvActiveLanguage!!.text = locale.title
            }
        }
    }

    /**
     * Runs on every onResume, so it looks up the views and sets fresh layout managers each time.
     * The progress view is shown last and is hidden again by the show methods or by the API
     * callback.
     */
    private fun initializeViews() {
        progressView = fragmentView!!.findViewById(R.id.progress_circular)
        val bottomSheet = fragmentView!!.findViewById<View>(R.id.view_back)
        // Active dictionaries recycler view
        viewActiveDictionaries = fragmentView!!
            .findViewById<RecyclerView>(R.id.view_active_dictionaries)
        val activeDictionariesLayoutManager = LinearLayoutManager(
            activity,
            RecyclerView.VERTICAL,
            false
        )
        // With auto-measure on and nested scrolling off, the list sizes itself to its items and
        // leaves scrolling to its parent; the grid below is set up the same way.
        activeDictionariesLayoutManager.setAutoMeasureEnabled(true)
        viewActiveDictionaries!!.isNestedScrollingEnabled = false
        viewActiveDictionaries!!.layoutManager = activeDictionariesLayoutManager
        // Available dictionaries recycler view
        viewAvailableDictionaries = fragmentView!!
            .findViewById<RecyclerView>(R.id.view_available_dictionaries)
        val availableDictionariesLayoutManager = GridLayoutManager(
            activity,
            2,
            RecyclerView.VERTICAL,
            false
        )
        availableDictionariesLayoutManager.isAutoMeasureEnabled = true
        viewAvailableDictionaries!!.isNestedScrollingEnabled = false
        val spacingInPixels = ViewsUtils.dpToPx(10).toInt()
        // Added once: the views are set up again on every resume.
        if (viewAvailableDictionaries!!.itemDecorationCount == 0) viewAvailableDictionaries!!.addItemDecoration(
            GridSpacingItemDecoration(2, spacingInPixels, false)
        )
        viewAvailableDictionaries!!.layoutManager = availableDictionariesLayoutManager
        // Choose dictionary locale
        fragmentView!!
            .findViewById<View>(R.id.view_choose_language).setOnClickListener { chooseLanguage() }
        // Active language text view
        tvActiveLanguage = fragmentView!!.findViewById<TextView>(R.id.tv_active_language)
        initializeActiveLanguage()
        // Handle back button click
        bottomSheet.setOnClickListener { EventBus.getDefault().post(EventsCardDialogs.OnModifiedDictionaries()) }
        // Show progress until updated
        progressView!!.visibility = View.VISIBLE
    }

    /**
     * Builds a new adapter over the stored userDicts and wires click, edit and drag handling. If
     * nothing is stored for the language, it starts an API fetch instead.
     */
    private fun showActiveDictionaries() {
        Realm.getDefaultInstance().use {
            val user = RealmUtils.fetchUser(it)
            val currentLanguage = it
                .where(LanguageModel::class.java)
                .equalTo(LanguageModel.KEY, user!!.language).findFirst()
            val languageDictionaryModel =
                RealmUtils.fetchDictionariesForLanguage(it, user.language)
            if (languageDictionaryModel != null) {
                progressView!!.visibility = View.GONE
                activeDictionariesAdapter = ActiveDictionariesAdapter(
                    languageDictionaryModel.userDicts!!
                )
                viewActiveDictionaries!!.adapter = activeDictionariesAdapter
                // Show the dictionary on user click
                activeDictionariesAdapter!!.setOnClickDictionaryListener(
                    object :
                        BaseItemClickListener<DictionaryModel> {
                        // Sends the clicked dictionary's name, titles, target language and the URL
                        // built from the term as one ShowDictionaryView event on the default
                        // EventBus.
                        override fun onItemClick(dictionaryModel: DictionaryModel) {
                            val urlToSend = dictionaryModel.transformUrl(
                                term
                            )
                            val showDictionaryView = EventsCardDialogs.ShowDictionaryView()
                            showDictionaryView.term = term
                            showDictionaryView.urlToSend = urlToSend
                            showDictionaryView.dictionary = dictionaryModel.name
                            showDictionaryView.dictionaryTitle = (
                                dictionaryModel.dictionaryTitleWithoutPopup
                            )
                            showDictionaryView.languageTo = dictionaryModel.languageTo
                            EventBus.getDefault().post(showDictionaryView)
                        }
                    })
                // Save dictionary changes on user edit
                activeDictionariesAdapter!!.setOnDictionaryEditingListener(
                    object : ActiveDictionariesAdapter.OnDictionaryEditingListener {

                        // ids holds the dictionary ids in their new order. The change is only
                        // queued as a background job here; this fragment writes nothing to Realm
                        // for it, and the same holds for onAdd and onDelete.
                        override fun onOrder(ids: ArrayList<Int>) {
                            val language = Realm.getDefaultInstance().use { realm ->
                                RealmUtils.fetchLanguage(realm)
                            }
                            // The language is read in a short-lived Realm instance and handed to
                            // the job, so the job does not depend on an open Realm from this
                            // callback.
                            val dictionaryOrderJob = DictionaryOrderJob(ids, language!!)
                            TorriTraApplication.instance.jobManager.addJobInBackground(
                                dictionaryOrderJob
                            )
                        }

                        override fun onAdd(id: Int) {
                            val language = Realm.getDefaultInstance().use { realm ->
                                RealmUtils.fetchLanguage(realm)
                            }
                            val dictionaryAddJob = DictionaryAddJob(id, language!!)
                            TorriTraApplication.instance.jobManager.addJobInBackground(
                                dictionaryAddJob
                            )
                        }

                        override fun onDelete(id: Int) {
                            val language = Realm.getDefaultInstance().use { realm ->
                                RealmUtils.fetchLanguage(realm)
                            }
                            val dictionaryDeleteJob = DictionaryDeleteJob(id, language!!)
                            TorriTraApplication.instance.jobManager.addJobInBackground(
                                dictionaryDeleteJob
                            )
                        }
                    })
                // Allows reordering of active dictionaries
                activeDictionariesAdapter!!.setOnStartDragListener(object : OnStartDragListener {
                    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
                        // A drag can only start through a helper attached to the list, which the
                        // lines below ensure before any item can be touched.
                        itemTouchHelper!!.startDrag(viewHolder)
                    }
                })
                val callback: ItemTouchHelper.Callback =
                    DragItemTouchHelperCallback(activeDictionariesAdapter!!)
                // A new ItemTouchHelper is attached on each call, once the previous one is
                // detached, and the drag listener above reads itemTouchHelper only when a drag
                // starts, so it always uses the newest helper.
                itemTouchHelper?.attachToRecyclerView(null)
                itemTouchHelper = ItemTouchHelper(callback)
                itemTouchHelper!!.attachToRecyclerView(viewActiveDictionaries)
            } else {
                // Update available dictionaries from api
                updateDictionariesForLanguage()
            }
        }
    }

    /**
     * Fills the grid with the dictionaries of the active locale: the stored
     * dictionariesLocaleActive code, or user.dictionaryLocale when none is stored.
     */
    private fun showAvailableDictionaries() {
        Realm.getDefaultInstance().use { realm ->
            val user = RealmUtils.fetchUser(realm)
            val currentLanguage = realm.where(LanguageModel::class.java).equalTo(LanguageModel.KEY, user!!.language).findFirst()
            // For example, with no active locale stored and user.dictionaryLocale set to "de", the
            // grid shows the available entry whose locale is "de".
            val activeLocale: String? = if (currentLanguage!!.dictionariesLocaleActive != null) {
                currentLanguage.dictionariesLocaleActive!!.code
            } else {
                user.dictionaryLocale
            }
            val languageDictionaryModel =
                RealmUtils.fetchDictionariesForLanguage(realm, user.language)
            if (languageDictionaryModel != null) {
                progressView!!.visibility = View.GONE
                // If no available entry has the active locale, no adapter is set and the grid
                // keeps whatever it showed before, while the progress view is still hidden.
                languageDictionaryModel.availableDicts!!.dictionariesAvailableList!!
                    .firstOrNull { model -> model.locale == activeLocale }?.let {
                        val availableDictionariesAdapter = AvailableDictionariesAdapter(
                            it.dictionaryModels!!
                        )
                        // Add dictionary as active dictionary for this language
                        availableDictionariesAdapter.setOnDictionaryClickedListener(
                            object : AvailableDictionariesAdapter.OnDictionaryClickListener {
                                override fun onDictionaryClicked(model: DictionaryModel?) {
                                    // Taps are ignored until showActiveDictionaries has created
                                    // the active adapter, which happens only once stored data
                                    // exists.
                                    if (activeDictionariesAdapter != null) {
                                        activeDictionariesAdapter!!.addDictionary(model!!)
                                    }
                                }
                            })
                        viewAvailableDictionaries!!.adapter = availableDictionariesAdapter
                    }
            } else {
                // Update available dictionaries from api
                updateDictionariesForLanguage()
            }
        }
    }

    /**
     * Fetches the user's dictionary lists for the current language, saves them to Realm and
     * redraws both lists. When nothing is stored, showActiveDictionaries and
     * showAvailableDictionaries each call this during one onResume, so two requests can be
     * enqueued.
     */
    private fun updateDictionariesForLanguage() {
        progressView!!.visibility = View.VISIBLE
        if (dictionaryService == null) {
            dictionaryService = RestClient.getInstance().retrofit.create(DictionaryService::class.java)
        }
        val language = Realm.getDefaultInstance().use {
            RealmUtils.fetchLanguage(it)
        }
        val dictionaryRestCall = dictionaryService!!.getUserDictionariesForLanguage(language)
        // The callback has no check that the view still exists, so progressView!! throws if a
        // response arrives after the view is gone. The lists are drawn again after the save.
        dictionaryRestCall.enqueue(object : Callback<UserDictionariesListModel?> {
            override fun onResponse(
                call: Call<UserDictionariesListModel?>,
                response: Response<UserDictionariesListModel?>
            ) {
                progressView!!.visibility = View.GONE
                // Unsuccessful responses and empty bodies only hide the progress view; nothing is
                // stored.
                if (response.isSuccessful) {
                    val languageDictionaryModel = response.body()
                    if (languageDictionaryModel != null) {
                        Realm.getDefaultInstance().use { realm ->
                            languageDictionaryModel.language =
                                RealmUtils.fetchLanguage(realm)
                            realm.beginTransaction()
                            // copyToRealmOrUpdate inserts the model or overwrites the stored
                            // object with the same primary key, so repeated fetches replace data
                            // instead of adding copies.
                            realm.copyToRealmOrUpdate(languageDictionaryModel)
                            realm.commitTransaction()
                        }
                        // Both lists now find the stored model, so they draw it instead of
                        // starting another fetch.
                        showActiveDictionaries()
                        showAvailableDictionaries()
                    }
                }
            }

            // On failure the progress view is hidden and nothing is stored, so the lists stay
            // empty until the next onResume.
            override fun onFailure(
                call: Call<UserDictionariesListModel?>,
                t: Throwable
            ) {
                progressView!!.visibility = View.GONE
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireArguments throws when the fragment was not created through newInstance. This runs
        // before onResume, so term is set before any list click can use it.
        val bundle = requireArguments()
        term = bundle.getString(TERM)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(
            R.layout.fragment_lesson_dictionaries, container,
            false
        )
        // Match the fragment height to the screen height
        val displayMetrics = DisplayMetrics()
        // The root view's height is fixed to the whole display height in pixels, for example 1920
        // on a 1080 by 1920 screen, whatever its container's size.
        val display = requireActivity().windowManager.defaultDisplay
        display.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        fragmentView!!.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            height
        )
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        // initializeViews must come first because both show methods use progressView and the
        // recycler views through !!.
        initializeViews()
        showActiveDictionaries()
        showAvailableDictionaries()
    }

    companion object {
        val TERM = "term"
        /**
         * Stores the term under TERM, where onActivityCreated reads it back.
         */
        fun newInstance(term: String): DictionariesFragment {
            val fragment = DictionariesFragment()
            val args = Bundle()
            args.putString(TERM, term)
            fragment.arguments = args
            return fragment
        }
    }
}
