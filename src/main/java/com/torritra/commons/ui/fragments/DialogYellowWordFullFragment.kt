/*
 * Shows one vocabulary card in full: the term, an alternate script for Japanese or Chinese, hints,
 * notes, tags, learning status, importance, and example and question lists loaded from the
 * network. onCreateView inflates the layout at full display height. onActivityCreated wires
 * listeners and starts both lists with empty adapters, and onResume fills every view through
 * setNewData. Most helpers open their own Realm with use and fetch the card again from the shared
 * term field, lowercased with the default locale. Note, hint and tag edits are saved through
 * DataRepositoryManager, then an OnContentUpdated event is posted and an update job is queued.
 * Closing the dialog is also reported through an EventBus event.
 */
package com.torritra.commons.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.torritra.TorriTraApplication
import com.torritra.R
import com.torritra.commons.controllers.TextToSpeechManager
import com.torritra.commons.events.EventsCardDialogs
import com.torritra.commons.interfaces.BaseItemClickListener
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.CardService
import com.torritra.commons.network.jobs.CardUpdateHintsJob
import com.torritra.commons.network.jobs.CardUpdateNotesJob
import com.torritra.commons.network.jobs.CardUpdateTagsJob
import com.torritra.commons.persistent.DataRepositoryManager
import com.torritra.commons.persistent.model.CardModel
import com.torritra.commons.persistent.model.DictionaryLocalesList
import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.model.TagsListModel
import com.torritra.commons.persistent.model.WordModel
import com.torritra.commons.persistent.model.realm.RealmString
import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.ui.adapters.DialogsDismissGestureDetector
import com.torritra.commons.ui.adapters.ExamplesAdapter
import com.torritra.commons.ui.adapters.QuestionsAdapter
import com.torritra.commons.ui.adapters.TagsAdapter
import com.torritra.commons.ui.views.StatusTorriTraView
import com.torritra.commons.ui.views.TermImportanceView
import com.torritra.lesson.content.helpers.ExampleModel
import com.torritra.lesson.content.helpers.QuestionModel
import com.torritra.lesson.ui.views.HintEditTextView
import com.torritra.util.GlobalSettings
import com.torritra.util.RealmUtils
import com.torritra.util.SwipeDismissTouchListener
import com.torritra.util.ViewsUtils
import io.realm.Realm
import io.realm.RealmList
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

/**
 * Implements the dismiss-animation listener so the swipe gesture detector built in
 * onActivityCreated can report when its dismiss animation finishes.
 */
class DialogYellowWordFullFragment : Fragment(), DialogsDismissGestureDetector.OnAnimationDismissListener {
    /**
     * Set in onCreateView and non-null-asserted by every lookup in onActivityCreated, so
     * onCreateView must run first.
     */
    private var fragmentView: View? = null
    /**
     * Created on first use by showTagsToAdd, showQuestions or showExamples, then reused for later
     * requests.
     */
    private var cardService: CardService? = null
    private var edNotes: AppCompatEditText? = null
    private var viewHints: LinearLayout? = null
    private var viewCoins: TermImportanceView? = null
    private var tvTerm: TextView? = null
    private var tvTermAlt: TextView? = null
    private var gestureDetector: GestureDetector? = null
    /**
     * When non-null, this dialog is dismissed by the tag picker's click handler once a tag has
     * been added.
     */
    var alert: AlertDialog? = null

    internal var questionsAdapter: QuestionsAdapter? = null
    /**
     * Kept so that showQuestions can cancel the request still in flight before it starts a new
     * one.
     */
    private var callQuestions: Call<List<QuestionModel?>?>? = null
    internal var listQuestions: ExpandableListView? = null

    internal var examplesAdapter: ExamplesAdapter? = null
    private var callExamples: Call<List<ExampleModel?>?>? = null
    internal var listExamples: ExpandableListView? = null

    internal var statusTorriTraView: StatusTorriTraView? = null
    /**
     * Shown while the tag list loads and hidden on both response and failure; each use is
     * null-checked.
     */
    internal var progressBar: View? = null

    internal var viewTags: GridLayout? = null
    internal var tagsAdapter: TagsAdapter? = null
    /**
     * A tag list received from the server is stored and shown only when this view is non-null.
     */
    internal var viewTagsToAdd: RecyclerView? = null

    /**
     * Read from the arguments and replaced by each refresh; every Realm lookup uses it lowercased
     * with the default locale.
     */
    internal var term: String? = null

    /**
     * Fetches the card once, only for the status listener and the examples adapter, and wires
     * every view; the card data itself is filled in later by onResume.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // newInstance supplies this argument; without it the term!! below throws.
        term = requireArguments().getString(TERM)
        var card: CardModel? = null
        Realm.getDefaultInstance().use { realm ->
            val language = RealmUtils.fetchLanguage(realm)
            card = RealmUtils.fetchCard(realm, term!!.lowercase(Locale.getDefault()), language)

            fragmentView!!.findViewById<ImageView>(R.id.iv_tts).setOnClickListener {
                TextToSpeechManager.speak(activity, term!!)
            }

            tvTerm = fragmentView!!.findViewById(R.id.term)
            tvTermAlt = fragmentView!!.findViewById(R.id.term_alt)

            edNotes = fragmentView!!.findViewById(R.id.notes)
            // Leaving the notes field saves it, so notes are stored without a separate save
            // button.
            edNotes!!.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (!hasFocus) {
                        saveNotes()
                    }
                }
            }
            viewTags = fragmentView!!.findViewById(R.id.tags_layout)
            listExamples = fragmentView!!.findViewById(R.id.examples_layout)
            // Returning false lets the list run its own expand or collapse after this handler,
            // which is why the height is computed as if the clicked group were already toggled.
            listExamples!!.setOnGroupClickListener(object : ExpandableListView.OnGroupClickListener {
                override fun onGroupClick(
                    parent: ExpandableListView?,
                    v: View?,
                    groupPosition: Int,
                    id: Long
                ): Boolean {
                    setListViewHeight(parent!!, groupPosition)
                    return false
                }
            })

            listQuestions = fragmentView!!.findViewById(R.id.questions_layout)
            listQuestions!!.setOnGroupClickListener(object : ExpandableListView.OnGroupClickListener {
                override fun onGroupClick(
                    parent: ExpandableListView?,
                    v: View?,
                    groupPosition: Int,
                    id: Long
                ): Boolean {
                    setListViewHeight(parent!!, groupPosition)
                    return false
                }
            })

            statusTorriTraView = fragmentView!!.findViewById(R.id.view_status)

            // The listener receives the card fetched here, which is null when no card exists for
            // the term.
            statusTorriTraView!!.setOnChangeStatusListener(StatusChangeListener(this, card))

            viewHints = fragmentView!!.findViewById(R.id.hints_view)

            // This button opens nothing itself; it posts an event carrying the term for whoever
            // handles community hints.
            fragmentView!!.findViewById<View>(R.id.tv_community_hints)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val eventPressed = EventsCardDialogs.ShowCommunityHints()
                        eventPressed.term = term
                        EventBus.getDefault().post(eventPressed)
                    }
                })

            val rlContainer: NestedScrollView? = fragmentView!!.findViewById(R.id.scroll_view)
            if (rlContainer != null) {
                rlContainer.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ -> })
            }

            // Like the hints button, this button only posts an event with the term for a
            // dictionary screen.
            fragmentView!!.findViewById<View>(R.id.tv_check_dictionary)
                .setOnClickListener {
                    val eventDico = EventsCardDialogs.ShowDictionaries()
                    eventDico.term = term
                    EventBus.getDefault().post(eventDico)
                }
            // The detector animates fragmentView; when its animation ends,
            // onAnimationFinishedDismiss posts the dismissal event.
            val gestureListener = DialogsDismissGestureDetector(fragmentView!!)
            gestureListener.setOnAnimationDismissListener(
                this@DialogYellowWordFullFragment
            )
            gestureDetector = GestureDetector(activity, gestureListener)
            fragmentView!!.findViewById<View>(R.id.yellow_layout)
                .setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(view: View?, event: MotionEvent): Boolean {
                        // The touch counts as consumed only when the gesture detector reports that
                        // it handled it.
                        return gestureDetector!!.onTouchEvent(event)
                    }
                })

            // The top button reports dismissal at once, without the swipe animation.
            fragmentView!!.findViewById<ImageView>(R.id.moreTop)
                .setOnClickListener { notifyDismissed() }
            viewCoins = fragmentView!!.findViewById(R.id.ll_coins)

            // Each list starts with one header and no items, so it can be drawn before the network
            // data arrives.
            val headers: MutableList<QuestionsAdapter.QuestionHeaderItem?> = ArrayList()
            val header = QuestionsAdapter.QuestionHeaderItem()
            val questionItems: List<QuestionsAdapter.QuestionItem?> = ArrayList()
            header.questionItems = questionItems
            headers.add(header)

            questionsAdapter = QuestionsAdapter(requireActivity(), headers)
            listQuestions!!.setAdapter(questionsAdapter)

            val headersExamples: MutableList<ExamplesAdapter.ExampleHeaderItem?> = ArrayList()
            val headerExample = ExamplesAdapter.ExampleHeaderItem()
            val exampleItems: List<ExamplesAdapter.ExampleItem?> = ArrayList()
            headerExample.exampleItems = exampleItems
            headersExamples.add(headerExample)

            // The examples adapter gets the card's fragment text, or an empty string when no card
            // exists; a card whose fragment is null makes the !! throw.
            examplesAdapter = ExamplesAdapter(
                requireActivity(),
                headersExamples,
                if (card != null) card!!.fragment!! else ""
            )
            listExamples!!.setAdapter(examplesAdapter)
        }
    }

    /**
     * Called when the swipe-to-dismiss animation ends, so a finished swipe closes the dialog the
     * same way the top button does.
     */
    override fun onAnimationFinishedDismiss() {
        notifyDismissed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The whole layout is replaced by this explicit size: full width, and a height equal to
        // the display height in pixels. On a 1920-pixel-tall display, for example, the parameters
        // become MATCH_PARENT by 1920.
        fragmentView = inflater.inflate(R.layout.fragment_lesson_dialog_yellow_full, container, false)
        val displaymetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displaymetrics)
        val height = displaymetrics.heightPixels

        fragmentView!!.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        return fragmentView
    }

    /**
     * Marks the event with YELLOW_DIALOG so the receiver can tell which card dialog closed.
     */
    private fun notifyDismissed() {
        val eventPressed = EventsCardDialogs.OnDialogDismissed()
        eventPressed.dialogType = EventsCardDialogs.OnDialogDismissed.YELLOW_DIALOG
        EventBus.getDefault().post(eventPressed)
    }

    override fun onResume() {
        super.onResume()
        // Loading data on every resume shows changes made while the fragment was in the
        // background.
        setNewData(term)
    }

    override fun onStop() {
        super.onStop()
        val inputManager = fragmentView!!.context.getSystemService(
            Activity.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // Hides any soft keyboard that the notes or hint fields left open on this window.
        inputManager.hideSoftInputFromWindow(fragmentView!!.windowToken, 0)
    }

    /**
     * Does the same as refreshHints: it stores the term and reloads every view for it.
     */
    fun refreshContent(term: String) {
        this.term = term
        setNewData(term)
    }

    fun refreshHints(term: String) {
        this.term = term
        setNewData(term)
    }

    /**
     * When no card is stored for the term, only the term text changes and all other views keep the
     * previous term's contents.
     */
    fun setNewData(term: String?) {
        this.term = term
        tvTerm!!.text = term
        Realm.getDefaultInstance().use { realm ->
            val language = RealmUtils.fetchLanguage(realm)
            val card: CardModel? = RealmUtils.fetchCard(realm, term!!.lowercase(Locale.getDefault()), language)
            if (card != null) {
                if (language != null) {
                    // Japanese and Chinese show a second line chosen by a user setting. "Off"
                    // hides it, one setting uses the first altScript entry and the other uses the
                    // first transliteration entry, and an empty list shows "". For example,
                    // language "ja" with setting "Romaji" shows transliteration[0]. Any other
                    // setting value leaves the line visible with its old text.
                    when (language) {
                        "ja" -> {
                            tvTermAlt!!.setVisibility(View.VISIBLE)
                            when (GlobalSettings.getAsianJapaneseScript()) {
                                "Off" -> tvTermAlt!!.setVisibility(View.GONE)
                                "Hiragana" -> tvTermAlt!!.setText(
                                    if (card.altScript != null && card.altScript!!.size > 0) card.altScript!![0]!!.value else ""
                                )

                                "Romaji" -> tvTermAlt!!.setText(
                                    if (card.transliteration != null && card.transliteration!!.size > 0) card.transliteration!![0]!!.value else ""
                                )
                            }
                        }

                        "zh" -> {
                            tvTermAlt!!.setVisibility(View.VISIBLE)
                            when (GlobalSettings.getAsianChineseScript()) {
                                "Off" -> tvTermAlt!!.setVisibility(View.GONE)
                                "Traditional" -> tvTermAlt!!.setText(
                                    if (card.altScript != null && card.altScript!!.size > 0) card.altScript!![0]!!.value else ""
                                )

                                "Pinyin" -> tvTermAlt!!.setText(
                                    if (card.transliteration != null && card.transliteration!!.size > 0) card.transliteration!![0]!!.value else ""
                                )
                            }
                        }

                        else -> tvTermAlt!!.setVisibility(View.GONE)
                    }
                } else {
                    tvTermAlt!!.setVisibility(View.GONE)
                }

                // Hints are drawn before the notes and tags; addHints returns without drawing when
                // its view or the activity is not ready.
                addHints(card.hints)
                // A card without notes empties the field, so no text from a previous term stays.
                edNotes!!.setText(card.notes ?: "")

                viewTags!!.removeAllViews()

                addTags(card.tags)

                statusTorriTraView!!.updateStatus(card.status, card.extendedStatus)

                // Both requests refetch the card and replace any request still in flight, so
                // quickly switching terms leaves only the latest results.
                showExamples()
                showQuestions()
                viewCoins!!.setImportance(card.importance)
            }
        }
    }

    /**
     * Shows the stored tag list for the language at once, if one exists. It then fetches the list
     * from the server, stores that copy and rebuilds the picker from it. A failure only hides the
     * progress bar, leaving the stored list in place.
     */
    internal fun showTagsToAdd() {
        if (progressBar != null) progressBar!!.visibility = View.VISIBLE

        if (cardService == null) cardService = RestClient.getInstance().retrofit.create(CardService::class.java)

        Realm.getDefaultInstance().use { realm ->
            val language = RealmUtils.fetchLanguage(realm)
            val card: CardModel? = RealmUtils.fetchCard(realm, term!!.lowercase(Locale.getDefault()), language)

            var tags: TagsListModel? = RealmUtils.fetchTagsForLanguage(realm, language)
            if (tags != null) setupTagsToAddAdapter(tags)

            cardService!!.getTagsForLanguage(language).enqueue(object : Callback<ArrayList<String>> {
                override fun onResponse(
                    call: Call<ArrayList<String>>,
                    response: Response<ArrayList<String>>
                ) {
                    if (progressBar != null) progressBar!!.visibility = View.GONE
                    if (response.isSuccessful) {
                        val tagsList = response.body()
                        if (viewTagsToAdd != null && tagsList != null) {
                            // The response arrives after the outer use block has closed its Realm,
                            // so a new instance is opened here.
                            val newTags = Realm.getDefaultInstance().use { realm1 ->
                                val language = RealmUtils.fetchLanguage(realm1)
                                val tags = TagsListModel()

                                tags.language = language
                                tags.tags = RealmList<RealmString>()
                                for (string in tagsList) {
                                    tags.tags!!.add(RealmString(string))
                                }

                                // copyToRealm must run inside a write transaction; the stored copy
                                // it returns is discarded.
                                realm1.beginTransaction()
                                realm1.copyToRealm<TagsListModel>(tags)
                                realm1.commitTransaction()

                                // The unmanaged object built here, not the stored copy, is handed
                                // to the adapter, so it stays readable after this Realm closes.
                                tags
                            }
                            setupTagsToAddAdapter(newTags)
                        }
                    }
                }

                override fun onFailure(call: Call<ArrayList<String>>, t: Throwable) {
                    if (progressBar != null) progressBar!!.visibility = View.GONE
                }
            })
        }
    }

    // Fits the list height to its content, treating the clicked group as already toggled
    private fun setListViewHeight(listView: ExpandableListView, group: Int) {
        val listAdapter: ExpandableListAdapter = listView.expandableListAdapter
        var totalHeight = 0
        val desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.EXACTLY)
        for (i in 0 until listAdapter.groupCount) {
            // Passing null as the convertView makes the adapter create a fresh view; a group with
            // no view adds no height.
            val groupItem = listAdapter.getGroupView(i, false, null, listView) ?: continue
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
            totalHeight += groupItem.measuredHeight
            // A group's children count when the group will be open after the click: it is open now
            // and was not clicked, or it is closed now and was clicked. For example, two 50-pixel
            // headers and a click on closed group 0 with three 40-pixel children give 50 + 120 +
            // 50 = 220.
            if (((listView.isGroupExpanded(i)) && i != group)
                || (!listView.isGroupExpanded(i) && i == group)
            ) {
                for (j in 0 until listAdapter.getChildrenCount(i)) {
                    val listItem = listAdapter.getChildView(i, j, false, null, listView)
                    listItem?.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
                    totalHeight += listItem?.measuredHeight ?: 0
                }
            }
        }
        val params = listView.layoutParams
        // One divider sits between each pair of groups, so the example above with a 2-pixel
        // divider gives 220 + 2 × 1 = 222.
        var height = totalHeight + listView.dividerHeight * (listAdapter.groupCount - 1)
        // With no groups the sum can be zero or negative; any result below 10 pixels becomes a
        // fixed 200.
        if (height < 10) height = 200
        params.height = height
        listView.layoutParams = params
        listView.requestLayout()
    }

    /**
     * Copies the tag strings into a new adapter whose click adds the tag to the card and closes
     * alert. A null model, tag list or tag value throws.
     */
    private fun setupTagsToAddAdapter(t: TagsListModel?) {
        val tags: MutableList<String?> = ArrayList()
        for (tag in t?.tags!!) {
            tags.add(tag!!.value!!)
        }
        tagsAdapter = TagsAdapter(tags, ArrayList(), 0)
        viewTagsToAdd!!.setAdapter(tagsAdapter)
        tagsAdapter!!.setBaseItemClickListener(object : BaseItemClickListener<String> {
            override fun onItemClick(data: String) {
                addTagToCard(data)
                if (alert != null) alert!!.dismiss()
            }
        })
    }

    /**
     * The first call only creates the service; later calls cancel the previous question request.
     * Questions are requested by the lowercased term, and only for a card with a nonzero id. A
     * missing card makes card!! throw, which setNewData avoids by calling this only when a card
     * exists.
     */
    private fun showQuestions() {
        if (cardService == null) cardService = RestClient.getInstance().retrofit.create(CardService::class.java)
        else if (callQuestions != null) callQuestions!!.cancel()

        Realm.getDefaultInstance().use { realm ->
            val language = RealmUtils.fetchLanguage(realm)
            val card: CardModel? = RealmUtils.fetchCard(realm, term!!.lowercase(Locale.getDefault()), language)
            if (card!!.id != 0) {
                callQuestions = cardService!!.getCardQuestions(term!!.lowercase(Locale.getDefault()))
                callQuestions!!.enqueue(QuestionsCallback(this, language))
            }
        }
    }

    /**
     * Works the same as showQuestions, but examples are requested by language and card id instead
     * of by term.
     */
    private fun showExamples() {
        if (cardService == null) cardService = RestClient.getInstance().retrofit.create(CardService::class.java)
        else if (callExamples != null) callExamples!!.cancel()

        Realm.getDefaultInstance().use { realm ->
            val language = RealmUtils.fetchLanguage(realm)
            val card: CardModel? = RealmUtils.fetchCard(realm, term!!.lowercase(Locale.getDefault()), language)
            if (card!!.id != 0) {
                callExamples = cardService!!.getCardExamples(language, card.id)
                callExamples!!.enqueue(ExamplesCallback(this, language))
            }
        }
    }

    // Removes one hint that repeats another's text and locale; returns whether one was removed
    fun checkRepeatedHint(): Boolean {
        // Compares every pair of hints with different ids, and the first match stops both loops.
        // The second hint of the pair is removed: with A(id 1, "cat", "en") and B(id 2, "cat",
        // "en"), i = 0 finds j = 1 and B goes. Only one duplicate is removed per call.
        var found = false

        Realm.getDefaultInstance().use { realm ->
            val language = RealmUtils.fetchLanguage(realm)
            val card: CardModel? = RealmUtils.fetchCard(realm, term!!.lowercase(Locale.getDefault()), language)
            var hintFound: HintModel? = null
            val hints = card!!.hints!!
            var i = 0
            val l = hints.size
            while (i < l && hintFound == null) {
                val hint = hints[i]
                var j = 0
                val hintsLength = hints.size
                while (j < hintsLength && hintFound == null) {
                    val testHint = hints[j]
                    if (hint!!.id != testHint!!.id && hint.text == testHint.text && hint.locale == testHint.locale) {
                        hintFound = testHint
                    }
                    j++
                }
                i++
            }

            if (hintFound != null) {
                // remove hint
                realm.beginTransaction()
                hints.remove(hintFound)
                realm.commitTransaction()
                found = true
            }
        }

        return found
    }

    /**
     * Saving is left to the repository. On success the tag row is redrawn from the stored card,
     * the change is announced, and CardUpdateTagsJob is queued. Errors are ignored.
     */
    private fun addTagToCard(tag: String) {
        DataRepositoryManager.getInstance().cardAddTags(
            term!!, tag,
            object : RepositoryResultCallback<RepositoryResult> {
                override fun onSuccess(repositoryResult: RepositoryResult) {
                    Realm.getDefaultInstance().use { realm ->
                        val language = RealmUtils.fetchLanguage(realm)
                        val card: CardModel? =
                            RealmUtils.fetchCard(realm, term!!.lowercase(Locale.getDefault()), language)
                        addTags(card!!.tags)

                        // Report updated tags to server
                        val eventPressed = EventsCardDialogs.OnContentUpdated()
                        eventPressed.term = term
                        EventBus.getDefault().post(eventPressed)

                        TorriTraApplication.instance!!.jobManager!!
                            .addJobInBackground(CardUpdateTagsJob(term!!))
                    }
                }

                override fun onError() {
                }
            })
    }

    /**
     * Rebuilds the whole tag row in a fixed order. First come the card's own tags, then the
     * automatic word tags if the setting is on, and last the add button. A null tag list throws.
     */
    private fun addTags(tags: RealmList<RealmString>?) {
        viewTags!!.removeAllViews()
        for (tag in tags!!) {
            val inflater = requireActivity().layoutInflater
            val layoutView: View = inflater.inflate(R.layout.include_tag_item, null)
            val tvTag: TextView = layoutView.findViewById<TextView>(R.id.tv_tag)
            val llRemove: View = layoutView.findViewById(R.id.ll_remove_tag)
            // INVISIBLE keeps the remove control's space, so revealing it does not shift the
            // layout; the tap handler receives the control to show it.
            llRemove.visibility = View.INVISIBLE

            tvTag.text = tag!!.value
            tvTag.setOnClickListener(
                DialogYellowWordFullFragmentTagClick(
                    this@DialogYellowWordFullFragment, llRemove,
                    layoutView, tvTag
                )
            )
            viewTags!!.addView(layoutView)
        }

        // Automatic tags come from the word entry, not the card, and get no click handler, so they
        // cannot be removed here.
        if (GlobalSettings.shouldAddAutoTags) {
            // Now add tags added automatically
            Realm.getDefaultInstance().use { realm ->
                val language = RealmUtils.fetchLanguage(realm)
                val word: WordModel? = RealmUtils.fetchWord(realm, term!!.lowercase(Locale.getDefault()), language)
                if (word != null) {
                    // A word whose tag list is null makes the !! throw.
                    for (tag in word.tags!!) {
                        val inflater = requireActivity().layoutInflater
                        val layoutView: View =
                            inflater.inflate(R.layout.include_tag_auto_item, null)
                        val tvTag: TextView = layoutView.findViewById<TextView>(R.id.tv_tag)

                        tvTag.text = tag!!.value
                        viewTags!!.addView(layoutView)
                    }
                }
            }
        }

        val inflater = requireActivity().layoutInflater
        val layoutView: View = inflater.inflate(R.layout.include_tag_add_item, null)
        val tvTag: TextView = layoutView.findViewById<TextView>(R.id.tv_tag_add)

        // Appends "+" to whatever text the layout already gives the add button.
        tvTag.text = tvTag.text.toString() + "+"
        tvTag.setOnClickListener(
            DialogYellowWordFullFragmentAddTagClick(
                this@DialogYellowWordFullFragment
            )
        )
        viewTags!!.addView(layoutView)
    }

    internal fun addHints(hints: RealmList<HintModel>?) {
        // The activity == null check comes before requireActivity, which would throw on a detached
        // fragment; a finishing activity also skips inflation.
        if (viewHints == null || hints == null || activity == null || requireActivity().isFinishing) return

        viewHints!!.removeAllViews()
        for (i in 0 until hints.size) {
            val hint: HintModel? = hints[i]
            val inflater = requireActivity().layoutInflater
            val layoutView: View = inflater.inflate(R.layout.list_item_yellow_full_hint, null)
            val locale = layoutView.findViewById<View>(R.id.view_locale)
            val iv = layoutView.findViewById<ImageView>(R.id.locale)
            val tvHint = layoutView.findViewById<HintEditTextView>(R.id.hint)

            ViewsUtils.setLocaleImage(iv, hint!!.locale)
            tvHint.setText(hint.text)
            // Each row has three edit paths. The Done action goes to the editor listener, losing
            // focus saves the edit, and tapping the flag opens the locale picker.
            tvHint.setOnEditorActionListener(HintEditorActionListener(tvHint))
            tvHint.setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (!hasFocus) onHintEdited(hint, tvHint.getText()!!.toString())
                }
            })
            locale.setOnClickListener(View.OnClickListener { v -> onHintLocaleToChange(hint, iv) })
            // Captured per row when the list is built; onHintDismissed uses it only as a range
            // guard.
            val hintPosition = i
            val touchListener: View.OnTouchListener = SwipeDismissTouchListener(
                layoutView, "",
                object : SwipeDismissTouchListener.DismissCallbacks {
                    override fun onDismiss(view: View, token: Any) {
                        viewHints!!.removeView(layoutView)
                        onHintDismissed(hint.text, hintPosition)
                    }

                    override fun canDismiss(token: Any): Boolean {
                        // Every hint row can be swiped away.
                        return true
                    }
                }
            )
            tvHint.setOnTouchListener(touchListener)
            viewHints!!.addView(layoutView)
        }
    }

    /**
     * Lists the localized titles of the stored locales, sorted with HintLocaleComparator, in a
     * picker dialog. HintLocaleClick handles the choice, using the locales list and this adapter
     * to find the chosen entry for the hint. When no locales are stored, no dialog is shown.
     */
    fun onHintLocaleToChange(hint: HintModel?, iv: ImageView) {
        val builder =
            AlertDialog.Builder(requireActivity())
        builder.setTitle(ViewsUtils.getStringWithCheck(this, R.string.card_select_hint_locale))
        builder.setNegativeButton(ViewsUtils.getStringWithCheck(this, R.string.ui_cancel)) { dialog, _ ->
            dialog.dismiss()
        }
        val arr = ArrayAdapter<String>(
            requireActivity(), android.R.layout.simple_selectable_list_item
        )

        Realm.getDefaultInstance().use { realm ->
            val language = RealmUtils.fetchLanguage(realm)
            val card: CardModel? = RealmUtils.fetchCard(realm, term!!.lowercase(Locale.getDefault()), language)
            val locales: DictionaryLocalesList? = RealmUtils.fetchLocales(realm)
            if (locales != null) {
                val localesLocalized: MutableList<String> = ArrayList()

                for (locale in locales.locales!!) {
                    localesLocalized.add(locale!!.localizedTitle())
                }
                Collections.sort(localesLocalized, HintLocaleComparator())
                arr.addAll(localesLocalized)

                val localeClick = HintLocaleClick(this, language, locales, arr, builder, hint)
                builder.setAdapter(arr, localeClick)
                builder.show()
            }
        }
    }

    fun onHintDismissed(text: String?, position: Int) {
        Realm.getDefaultInstance().use { realm ->
            val language = RealmUtils.fetchLanguage(realm)
            val card: CardModel? = RealmUtils.fetchCard(realm, term!!.lowercase(Locale.getDefault()), language)
            realm.beginTransaction()

            // The position only guards the removal; the hint removed is the first whose text
            // equals the dismissed text.
            if (position >= 0 && position < card!!.hints!!.size) {
                // For example, with hints ["a", "b", "a"] and text "a" dismissed at position 2,
                // index 0 is removed.
                for (i in 0 until card.hints!!.size) {
                    val hint = card.hints!![i]
                    if (hint!!.text == text) {
                        card.hints?.removeAt(i)
                        break
                    }
                }
            }

            realm.commitTransaction()
            // Redrawing from the stored list afterwards rebuilds each row's captured position.
            addHints(card!!.hints)
        }
        updateHintsNetwork()
    }

    /**
     * Every hint change ends here. The event lets listeners refresh, and CardUpdateHintsJob is
     * queued on the application's job manager.
     */
    internal fun updateHintsNetwork() {
        // Report new Hints to server
        val eventPressed = EventsCardDialogs.OnContentUpdated()
        eventPressed.term = term
        EventBus.getDefault().post(eventPressed)

        TorriTraApplication.instance!!.jobManager!!
            .addJobInBackground(CardUpdateHintsJob(term!!))
    }

    fun onHintEdited(hint: HintModel?, text: String) {
        // isValid is false for a Realm object that has been deleted or whose Realm is closed, so a
        // hint already removed is not saved.
        if (hint == null || !hint.isValid()) return

        DataRepositoryManager.getInstance().cardEditHint(
            term!!, hint, text,
            object : RepositoryResultCallback<Int> {
                // The Int result is not read; any success leads to the duplicate check, the upload
                // and the redraw.
                override fun onSuccess(resultError: Int) {
                    // A duplicate the edit made is removed first; the upload and redraw follow
                    // either way.
                    checkRepeatedHint()
                    // Report new Hints to server
                    updateHintsNetwork()

                    Realm.getDefaultInstance().use { realm ->
                        val language = RealmUtils.fetchLanguage(realm)
                        val card: CardModel? =
                            RealmUtils.fetchCard(realm, term!!.lowercase(Locale.getDefault()), language)
                        addHints(card!!.hints)
                    }
                }

                override fun onError() {
                }
            })
    }

    /**
     * The keyboard is hidden and focus cleared before the text is read; the notes are then saved
     * through the repository.
     */
    private fun saveNotes() {
        // Hide the keyboard and drop focus before saving
        val inputManager =
            edNotes!!.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(edNotes!!.getWindowToken(), 0)
        edNotes!!.clearFocus()

        val notes: String = edNotes!!.getText()!!.toString()
        // On success the change is announced and CardUpdateNotesJob is queued; errors are ignored
        // and nothing is shown to the user.
        DataRepositoryManager.getInstance().cardEditNotes(
            term!!, notes,
            object : RepositoryResultCallback<RepositoryResult> {
                override fun onSuccess(repositoryResult: RepositoryResult) {
                    // Report new Notes to server
                    val eventPressed = EventsCardDialogs.OnContentUpdated()
                    eventPressed.term = term
                    EventBus.getDefault().post(eventPressed)

                    TorriTraApplication.instance!!.jobManager!!
                        .addJobInBackground(CardUpdateNotesJob(term!!))
                }

                override fun onError() {
                }
            })
    }

    companion object {
        /**
         * Public so that other code can read the term argument; onActivityCreated reads it through
         * requireArguments.
         */
        const val TERM: String = "term"
        private const val SCREEN_POSITION = "screenPosition"

        /**
         * Builds the fragment with its arguments. The term must be set here, because
         * onActivityCreated reads it from the arguments and throws without it.
         */
        fun newInstance(term: String, screenPosition: Int): DialogYellowWordFullFragment {
            val yellowDefinitionsFragment: DialogYellowWordFullFragment =
                DialogYellowWordFullFragment()

            val args = Bundle()
            args.putString(TERM, term)
            args.putInt(SCREEN_POSITION, screenPosition)
            yellowDefinitionsFragment.setArguments(args)

            return yellowDefinitionsFragment
        }
    }
}
