/*
 * Shows one term as a full-height panel with its hints, the user's dictionaries, an importance
 * view and, for Japanese or Chinese, a line in another script, and lets the user mark the word
 * Known or Ignored, pick a hint to make a card, or open a dictionary. The newInstance arguments
 * carry the term and a vocabulary flag. onActivityCreated loads the word from Realm and binds the
 * views that onCreateView inflated, and onResume hands that word to setNewData, which can also be
 * called from outside to show another word. Results leave only as EventBus events and as jobs on
 * the application's job manager. userSetKnownIgnore is shared by the button handlers, the hint
 * rows and onDetach, which may create an automatic card.
 */
package com.torritra.commons.ui.fragments

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.torritra.TorriTraApplication
import com.torritra.R
import com.torritra.commons.events.EventsCardDialogs.OnDialogDismissed
import com.torritra.commons.events.EventsCardDialogs.OnShowFullYellowDialog
import com.torritra.commons.events.EventsCardDialogs.OnWordChanged
import com.torritra.commons.events.EventsCardDialogs.ShowDictionaries
import com.torritra.commons.events.EventsCardDialogs.ShowDictionaryView
import com.torritra.commons.events.EventsLesson.OnCardCreated
import com.torritra.commons.events.EventsLesson.OnCardCreatedAuto
import com.torritra.commons.events.EventsLesson.OnPhraseCreated
import com.torritra.commons.events.EventsLesson.OnSpeakAction
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.WordService
import com.torritra.commons.network.jobs.CardCreateJob
import com.torritra.commons.network.jobs.WordUpdateIgnoreStatusJob
import com.torritra.commons.network.jobs.WordUpdateKnownStatusJob
import com.torritra.commons.persistent.DataRepositoryManager
import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.model.WordModel
import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.persistent.repositories.beans.WordUpdateStatusResult
import com.torritra.commons.ui.adapters.DialogsDismissGestureDetector
import com.torritra.commons.ui.adapters.DialogsDismissGestureDetector.OnAnimationDismissListener
import com.torritra.commons.ui.views.TermImportanceView
import com.torritra.lesson.content.interfaces.LessonController
import com.torritra.lesson.ui.LessonActivity
import com.torritra.util.GlobalSettings
import com.torritra.util.LQAnalytics
import com.torritra.util.RealmUtils
import com.torritra.util.ViewsUtils
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale
import io.realm.Realm
import io.realm.RealmList

/**
 * Fragment for the blue word panel; as OnAnimationDismissListener it is told by
 * DialogsDismissGestureDetector when a swipe-away animation ends, and then posts the same dismiss
 * event as the top tap target.
 */
class DialogBlueWordFullFragment : Fragment(), OnAnimationDismissListener {
    /**
     * The term being shown, replaced by setNewData; Realm lookups and card creation lowercase it,
     * while OnWordChanged, ShowDictionaries and the dictionary URL get it as stored.
     */
    private var term: String? = null
    /**
     * Read from the arguments; when true the word is built in memory with no hints instead of
     * being looked up, and the server hints are fetched at once.
     */
    private var fromVocabulary = false
    /**
     * Set in onCreateView and used for every findViewById in onActivityCreated, which runs later.
     */
    private var fragmentView: View? = null
    private var gestureDetector: GestureDetector? = null
    private var layoutDictionaries: LinearLayout? = null
    private var viewShowMoreDictionaries: View? = null
    private var viewShowMoreHints: View? = null
    private var viewShowMoreHintsProgress: View? = null
    private var layoutHints: LinearLayout? = null
    private var tvTerm: TextView? = null
    private var tvTermAlt: TextView? = null
    private var viewKnown: View? = null
    private var viewIgnore: View? = null
    /**
     * Set in onAttach and cleared in onDetach; addHints checks it so late network callbacks add
     * nothing after detach.
     */
    private var parentActivity: AppCompatActivity? = null
    /**
     * Non-null only when the host is a LessonActivity; the alternate-script line and the Known
     * achievement depend on it.
     */
    private var lessonController: LessonController? = null
    /**
     * Flips on each Show more click: true fetches server hints, false brings back the stored ones.
     */
    private var hintsShowing = false
    private var layoutCoins: TermImportanceView? = null
    /**
     * Set by Known and Ignore, cleared by onResume and by hint clicks, and read by onDetach.
     */
    private var userSetKnownIgnore = false
    /**
     * Created on the first Show more click and reused for later requests.
     */
    private var wordService: WordService? = null
    /**
     * Loaded in onActivityCreated, replaced by setNewData, and overwritten by the fresh lookup in
     * createAutoTorriTra.
     */
    private var wordModel: WordModel? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AppCompatActivity; the `as` cast throws otherwise.
        parentActivity = context as AppCompatActivity
        // Only a LessonActivity host is cast to LessonController, so that host must implement it
        // or the cast throws.
        if (activity is LessonActivity) {
            lessonController = context as LessonController?
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Leaving the dialog without pressing Known or Ignore counts as "no decision", so an
        // automatic TorriTra is attempted from the word's first hint; pressing either button sets
        // userSetKnownIgnore and skips this.
        if (!userSetKnownIgnore) createAutoTorriTra()
        // Cleared only after createAutoTorriTra has run, since that call reads nothing from the
        // activity.
        parentActivity = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both values come from the arguments that newInstance sets, so the fragment must be made
        // through newInstance.
        term = requireArguments().getString(TERM)
        fromVocabulary = requireArguments().getBoolean(FROM_VOCABULARY)
        // `use` closes the Realm instance after the block. With no stored user, wordModel stays
        // null, so Known and Ignore only dismiss and Show more is hidden.
        Realm.getDefaultInstance().use { realm ->
            val user = RealmUtils.fetchUser(realm)
            if (user != null) {
                val language: String? = user.language
                wordModel = if (fromVocabulary) {
                    val emptyWord = WordModel()
                    emptyWord.text = term
                    emptyWord.hints = RealmList()
                    emptyWord
                } else {
                    // Looked up with the term as given, while the other lookups in this class
                    // lowercase it first.
                    RealmUtils.fetchWord(realm, term!!, language)
                }
            }
        }
        // The term is read when tapped, so after setNewData the speech request is for the new
        // term.
        fragmentView!!.findViewById<View>(R.id.iv_tts).setOnClickListener {
            val onSpeakAction = OnSpeakAction()
            onSpeakAction.term = term
            EventBus.getDefault().post(onSpeakAction)
        }
        tvTerm = fragmentView!!.findViewById(R.id.term)
        tvTermAlt = fragmentView!!.findViewById(R.id.term_alt)
        layoutHints = fragmentView!!.findViewById(R.id.hints_view)
        layoutDictionaries = fragmentView!!.findViewById(R.id.dictionaries_view)
        viewShowMoreHints = fragmentView!!.findViewById(R.id.tv_show_more_hints)
        viewShowMoreHintsProgress = fragmentView!!.findViewById(R.id.progress_circular_hints)
        viewShowMoreDictionaries = fragmentView!!.findViewById(R.id.view_show_more_dictionaries)
        viewKnown = fragmentView!!.findViewById(R.id.known_word)
        viewIgnore = fragmentView!!.findViewById(R.id.ignore_word)
        // Swipes on blue_layout drive the dismiss animation; when it ends,
        // onAnimationFinishedDismiss posts OnDialogDismissed.
        val gestureListener = DialogsDismissGestureDetector(fragmentView!!)
        gestureListener.setOnAnimationDismissListener(this)
        gestureDetector = GestureDetector(parentActivity, gestureListener)
        // Returning the detector's result lets it consume the touches it handles.
        fragmentView!!.findViewById<View>(R.id.blue_layout).setOnTouchListener { _: View?, motionEvent: MotionEvent? ->
            gestureDetector!!.onTouchEvent(
                motionEvent
            )
        }
        // A tap on moreTop dismisses at once, with no animation.
        fragmentView!!.findViewById<View>(R.id.moreTop).setOnClickListener { notifyDismissed() }
        layoutCoins = fragmentView!!.findViewById(R.id.ll_coins)
    }

    override fun onAnimationFinishedDismiss() {
        notifyDismissed()
    }

    /**
     * Runs after onAttach, so parentActivity is set when it is read here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_lesson_dialog_blue_full, container, false)
        val displayMetrics = DisplayMetrics()
        parentActivity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The view height is pinned to the display height in pixels; on a 1920-pixel-tall display
        // the view is 1920 pixels tall whatever the container's size.
        val height = displayMetrics.heightPixels
        fragmentView!!.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        // Reset on every resume so a Known/Ignore choice made during an earlier showing does not
        // suppress the automatic TorriTra when the dialog is detached after being shown again.
        userSetKnownIgnore = false
        // Rebinds every view from the fields that onActivityCreated filled, so each resume
        // rebuilds the hints, dictionaries and button handlers.
        setNewData(wordModel, term)
    }

    fun refreshDictionaries() {
        addDictionaries()
    }

    /**
     * Rebinds the panel for a word and term and replaces every click listener; the Known, Ignore
     * and Show more listeners capture wordModelParam, so they act on the word given to this call.
     */
    fun setNewData(wordModelParam: WordModel?, termParam: String?) {
        wordModel = wordModelParam
        term = termParam
        tvTerm!!.text = termParam
        // The selected language is read once here and decides the alternate-script line.
        val selectedLang: String? = Realm.getDefaultInstance().use { realm ->
            RealmUtils.fetchLanguage(
                realm
            )
        }
        // The alternate-script line is set only inside a lesson for a valid word; outside a lesson
        // tvTermAlt keeps whatever state it had.
        if (lessonController != null && wordModelParam != null && wordModelParam.isValid) {
            // For "ja" the Japanese setting chooses: "Romaji" shows the transliteration,
            // "Hiragana" the alternate script, and "Off" hides the line. "zh" works the same way
            // with "Pinyin", "Traditional" and "Off".
            when (selectedLang) {
                "ja" -> {
                    tvTermAlt!!.visibility = View.VISIBLE
                    if (GlobalSettings.getAsianJapaneseScript() == "Romaji") {
                        tvTermAlt!!.text = lessonController!!.fetchWordTransliteration(wordModelParam.id!!)
                    } else if (GlobalSettings.getAsianJapaneseScript() == "Hiragana") {
                        tvTermAlt!!.text = lessonController!!.fetchWordAltScript(wordModelParam.id!!)
                    } else if (GlobalSettings.getAsianJapaneseScript() == "Off") {
                        tvTermAlt!!.visibility = View.GONE
                    }
                }
                "zh" -> {
                    tvTermAlt!!.visibility = View.VISIBLE
                    if (GlobalSettings.getAsianChineseScript() == "Pinyin") {
                        tvTermAlt!!.text = lessonController!!.fetchWordTransliteration(wordModelParam.id!!)
                    } else if (GlobalSettings.getAsianChineseScript() == "Traditional") {
                        tvTermAlt!!.text = lessonController!!.fetchWordAltScript(wordModelParam.id!!)
                    } else if (GlobalSettings.getAsianChineseScript() == "Off") {
                        tvTermAlt!!.visibility = View.GONE
                    }
                }
                else -> {
                    tvTermAlt!!.visibility = View.GONE
                }
            }
        }
        // Puts Show more back in its idle state, in case an earlier request left the progress view
        // showing.
        viewShowMoreHints!!.visibility = View.VISIBLE
        viewShowMoreHintsProgress!!.visibility = View.GONE
        viewShowMoreDictionaries!!.visibility = View.VISIBLE
        // The dictionaries button reads term when tapped, so it follows later setNewData calls.
        viewShowMoreDictionaries!!.setOnClickListener {
            val showDictionaries = ShowDictionaries()
            showDictionaries.term = term
            EventBus.getDefault().post(showDictionaries)
        }
        // The rows of an earlier showing go first, so a resume shows each hint once.
        layoutHints!!.removeAllViews()
        // Stored hints are shown only for a valid word that has a hint list.
        if (wordModelParam != null && wordModelParam.isValid && wordModelParam.hints != null) {
            addHints(wordModelParam.hints)
        }
        viewKnown!!.setOnClickListener(
            View.OnClickListener {
                // The flag is set before the request, so a failed update still skips the automatic
                // card in onDetach.
                userSetKnownIgnore = true
                // Without a word the button only dismisses the panel.
                if (wordModelParam == null) {
                    notifyDismissed()
                    return@OnClickListener
                }
                // Marks the term known through the repository; the callback works only from Realm
                // and posts events.
                DataRepositoryManager.getInstance().wordUpdateStatus(
                    term!!,
                    WordModel.STATUS_WORD_KNOWN,
                    object :
                        RepositoryResultCallback<WordUpdateStatusResult> {
                        override fun onSuccess(result: WordUpdateStatusResult) {
                            // The achievement is shown only when a lesson controller exists.
                            lessonController?.showAchievement(1, 0)
                            Realm.getDefaultInstance().use { realm ->
                                val selectedLang = RealmUtils.fetchLanguage(realm)
                                // The word is looked up again after the update, by the lowercased
                                // term.
                                val wordModel = RealmUtils.fetchWord(
                                    realm, term!!.lowercase(),
                                    selectedLang
                                )
                                if (wordModel != null) {
                                    val onWordChangedEvent = OnWordChanged()
                                    onWordChangedEvent.term = term
                                    onWordChangedEvent.importance = wordModel.importance
                                    // Known posts status 5 and Ignore posts 0; previousStatus from
                                    // the result lets listeners compare old and new.
                                    onWordChangedEvent.status = 5
                                    onWordChangedEvent.previousStatus = result.previousStatus
                                    EventBus.getDefault().post(onWordChangedEvent)
                                    val list: MutableList<String> = ArrayList()
                                    // Uses the id of the freshly fetched word, as the Ignore handler
                                    // does; a word built for vocabulary has no id of its own.
                                    list.add(wordModel.id!!)
                                    TorriTraApplication.instance!!.jobManager!!
                                        .addJobInBackground(WordUpdateKnownStatusJob(DataRepositoryManager.getInstance().lessonId, list))
                                } else {
                                    // If the word cannot be found after the update, no change
                                    // event or job is sent and the panel is dismissed.
                                    notifyDismissed()
                                }
                            }
                        }

                        // A failed update also just dismisses.
                        override fun onError() {
                            notifyDismissed()
                        }
                    })
            })
        // Works like Known but with STATUS_WORD_IGNORED, no achievement, status 0 in the event and
        // WordUpdateIgnoreStatusJob.
        viewIgnore!!.setOnClickListener(
            View.OnClickListener {
                userSetKnownIgnore = true
                if (wordModelParam == null) {
                    notifyDismissed()
                    return@OnClickListener
                }
                DataRepositoryManager.getInstance().wordUpdateStatus(
                    term!!,
                    WordModel.STATUS_WORD_IGNORED,
                    object :
                        RepositoryResultCallback<WordUpdateStatusResult> {
                        override fun onSuccess(result: WordUpdateStatusResult) {
                            Realm.getDefaultInstance().use { realm ->
                                val selectedLang = RealmUtils.fetchLanguage(realm)
                                val wordModel = RealmUtils.fetchWord(realm, term!!.lowercase(), selectedLang)
                                if (wordModel != null) {
                                    val onWordChangedEvent = OnWordChanged()
                                    onWordChangedEvent.term = term
                                    onWordChangedEvent.importance = wordModel.importance
                                    onWordChangedEvent.status = 0
                                    onWordChangedEvent.previousStatus = result.previousStatus
                                    EventBus.getDefault().post(onWordChangedEvent)
                                    val list: MutableList<String> = ArrayList()
                                    list.add(wordModel.id!!)
                                    TorriTraApplication.instance!!.jobManager!!
                                        .addJobInBackground(WordUpdateIgnoreStatusJob(DataRepositoryManager.getInstance().lessonId, list))
                                } else {
                                    notifyDismissed()
                                }
                            }
                        }

                        override fun onError() {
                            notifyDismissed()
                        }
                    })
            })
        // Show more exists only when there is a word; without one it is hidden below.
        if (wordModelParam != null) {
            viewShowMoreHints!!.visibility = View.VISIBLE
            viewShowMoreHints!!.setOnClickListener {
                // The progress view replaces the button until the request ends or the stored hints
                // are shown again.
                ViewsUtils.showProgress(parentActivity, true, viewShowMoreHintsProgress!!, viewShowMoreHints!!)
                if (wordService == null) wordService = RestClient.getInstance().retrofit.create(WordService::class.java)
                // Toggled before the request, so a failed fetch leaves it true and the next click
                // brings back the stored hints.
                hintsShowing = !hintsShowing
                if (hintsShowing) {
                    (viewShowMoreHints as TextView).text = ViewsUtils.getStringWithCheck(this, R.string.ui_less)
                    val language = Realm.getDefaultInstance().use { realm -> RealmUtils.fetchLanguage(realm) }
                    // Server hints are requested for the selected language and the term as stored.
                    wordService!!.getHintsForWord(language, term!!, true).enqueue(object : Callback<List<HintModel>> {
                        // Progress is hidden whether or not the response succeeded; an
                        // unsuccessful response adds no rows.
                        override fun onResponse(call: Call<List<HintModel>>, response: Response<List<HintModel>>) {
                            ViewsUtils.showProgress(
                                parentActivity,
                                false,
                                viewShowMoreHintsProgress!!,
                                viewShowMoreHints!!
                            )
                            if (response.isSuccessful) {
                                val list = response.body()?.toMutableList()
                                Realm.getDefaultInstance().use { realm ->
                                    val language = RealmUtils.fetchLanguage(realm)
                                    val wordModel = RealmUtils.fetchWord(realm, term!!.lowercase(), language)
                                    // Drop fetched hints that the word already has
                                    if (wordModel != null && wordModel.hints != null) {
                                        // For each stored hint at most one fetched hint with the
                                        // same text is removed, searching from the end. Stored
                                        // ["cat"] with fetched ["cat", "feline", "cat"] leaves
                                        // ["cat", "feline"].
                                        for (hintWord in wordModel.hints!!) {
                                            if (list != null) {
                                                for (i in list.indices.reversed()) {
                                                    if (hintWord.text == list[i].text) {
                                                        list.removeAt(i)
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The layout is not cleared first, so the new server hints are
                                    // added below the stored hints already shown.
                                    addHints(list)
                                }
                            }
                        }

                        // A cancelled call leaves the progress view as it is; any other failure
                        // hides it.
                        override fun onFailure(call: Call<List<HintModel>>, t: Throwable) {
                            if (!call.isCanceled) ViewsUtils.showProgress(
                                parentActivity,
                                false,
                                viewShowMoreHintsProgress!!,
                                viewShowMoreHints!!
                            )
                        }
                    })
                } else {
                    (viewShowMoreHints as TextView).text = ViewsUtils.getStringWithCheck(this, R.string.challenges_show_more)
                    // Collapsing clears every row, server hints included, and shows only the
                    // stored hints again.
                    layoutHints!!.removeAllViews()
                    addHints(wordModelParam.hints)
                    ViewsUtils.showProgress(parentActivity, false, viewShowMoreHintsProgress!!, viewShowMoreHints!!)
                }
            }
            // INVISIBLE keeps the button's space, and the simulated click loads the server hints
            // without a tap.
            if (fromVocabulary) {
                viewShowMoreHints!!.visibility = View.INVISIBLE
                // The simulated click always shows the server's hints, on a later resume too.
                hintsShowing = false
                viewShowMoreHints!!.performClick()
            }
        } else {
            // GONE hides the button and takes it out of the layout.
            viewShowMoreHints!!.visibility = View.GONE
        }
        // The dictionary rows are rebuilt on every call so their URLs use the new term.
        addDictionaries()
        if (wordModelParam != null && wordModelParam.isValid) {
            // Importance is shown only for a valid word; otherwise layoutCoins keeps its earlier
            // value.
            layoutCoins!!.setImportance(wordModelParam.importance)
        }
    }

    private fun addHints(hints: List<HintModel>?) {
        // Nothing is added once the activity is gone or finishing, as after a late network
        // response.
        if (parentActivity == null || parentActivity!!.isFinishing) return
        // The list must not be null; each hint becomes one row appended to layoutHints.
        for (hintModel in hints!!) {
            // Inflated with no parent; the row is attached by addView at the end of the loop.
            val view = parentActivity!!.layoutInflater.inflate(R.layout.list_item_hint_blue_dialog, null)
            val hintLayout = view.findViewById<View>(R.id.hint_layout)
            val localeFlag = view.findViewById<ImageView>(R.id.locale_hint)
            val tvHint = view.findViewById<TextView>(R.id.hint)
            val popularity = view.findViewById<TextView>(R.id.tv_hint_popularity)
            ViewsUtils.setLocaleImage(localeFlag, hintModel.locale)
            tvHint.text = hintModel.text
            // Popularity is written as a plain decimal in the default locale, so 42 shows as "42".
            popularity.text = String.format(Locale.getDefault(), "%d", hintModel.popularity)
            hintLayout.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Choosing a hint creates a card directly, so this counts as no
                        // Known/Ignore decision; the automatic TorriTra on detach then only finds an
                        // existing card and creates nothing new.
                        userSetKnownIgnore = false
                        // Creates a card for the lowercased term in the current lesson, using the
                        // hint that was tapped.
                        DataRepositoryManager.getInstance().cardCreate(
                            DataRepositoryManager.getInstance().lessonId,
                            term!!.lowercase(),
                            hintModel, object
                            : RepositoryResultCallback<RepositoryResult> {
                                override fun onSuccess(result: RepositoryResult) {
                                    LQAnalytics.logEvent("use_existing_hint", null)
                                    Realm.getDefaultInstance().use { realm ->
                                        val selectedLang: String? = RealmUtils.fetchLanguage(realm)
                                        val model = RealmUtils.fetchWord(realm, term!!.lowercase(), selectedLang)
                                        // A term found as a stored word is reported with
                                        // OnCardCreated; any other term is reported with
                                        // OnPhraseCreated.
                                        if (model != null) {
                                            val onCardCreatedEvent = OnCardCreated()
                                            onCardCreatedEvent.term = term!!.lowercase()
                                            onCardCreatedEvent.importance = wordModel!!.importance
                                            EventBus.getDefault().post(onCardCreatedEvent)
                                        } else {
                                            val onPhraseCreatedEvent = OnPhraseCreated()
                                            onPhraseCreatedEvent.term = term!!.lowercase()
                                            EventBus.getDefault().post(onPhraseCreatedEvent)
                                        }
                                        // The CardCreateJob is queued in both cases, with the term
                                        // as stored.
                                        TorriTraApplication.instance!!.jobManager!!.addJobInBackground(CardCreateJob(term!!))
                                    }
                                }

                                // On failure an event asks for the full yellow dialog for this
                                // term, with position 2.
                                override fun onError() {
                                    val dialog = OnShowFullYellowDialog()
                                    dialog.term = term
                                    dialog.position = 2
                                    EventBus.getDefault().post(dialog)
                                }
                            })
                    }
                })
            layoutHints!!.addView(view)
        }
    }

    /**
     * Runs only when automatic creation is on in GlobalSettings and the stored user is allowed to
     * create cards.
     */
    private fun createAutoTorriTra() {
        if (GlobalSettings.autoTorriTraCreation) {
            Realm.getDefaultInstance().use { realm ->
                val user = RealmUtils.fetchUser(realm)
                if (user != null && user.canCreateLingQs()) {
                    val selectedLang: String? = RealmUtils.fetchLanguage(realm)
                    // Replaces the wordModel field with a fresh lookup by the lowercased term.
                    wordModel = RealmUtils.fetchWord(realm, term!!.lowercase(), selectedLang)
                    // The word needs at least one stored hint; the first one becomes the card's
                    // hint.
                    if (wordModel != null && wordModel!!.hints != null && wordModel!!.hints!!.size > 0) {
                        val findCard = RealmUtils.fetchCard(realm, term!!.lowercase(), selectedLang)
                        // An automatic TorriTra is only created when no card exists yet for the
                        // lowercased term in the selected language, so repeated detaches do not
                        // create duplicates.
                        if (findCard == null) {
                            DataRepositoryManager.getInstance().cardCreate(
                                DataRepositoryManager.getInstance().lessonId, term!!.lowercase(), wordModel!!.hints!!.first()!!,
                                object : RepositoryResultCallback<RepositoryResult> {
                                    // On success OnCardCreatedAuto is posted in place of
                                    // OnCardCreated, or OnPhraseCreated when the term is not a
                                    // stored word, and the CardCreateJob is queued.
                                    override fun onSuccess(result: RepositoryResult) {
                                        Realm.getDefaultInstance().use { realm ->
                                            val selectedLang: String? = RealmUtils.fetchLanguage(realm)
                                            val model = RealmUtils.fetchWord(realm, term!!.lowercase(), selectedLang)
                                            if (model != null) {
                                                val onCardCreatedEvent = OnCardCreatedAuto()
                                                onCardCreatedEvent.term = term!!.lowercase()
                                                onCardCreatedEvent.importance = model.importance
                                                EventBus.getDefault().post(onCardCreatedEvent)
                                            } else {
                                                val onPhraseCreatedEvent = OnPhraseCreated()
                                                onPhraseCreatedEvent.term = term!!.lowercase()
                                                EventBus.getDefault().post(onPhraseCreatedEvent)
                                            }
                                            TorriTraApplication.instance!!.jobManager!!.addJobInBackground(CardCreateJob(term!!))
                                        }
                                    }

                                    // Errors are ignored, so nothing is shown to the user.
                                    override fun onError() {}
                                })
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the rows first, so refreshDictionaries and repeated setNewData calls never show a
     * dictionary twice.
     */
    private fun addDictionaries() {
        layoutDictionaries!!.removeAllViews()
        Realm.getDefaultInstance().use { realm ->
            val selectedLang: String? = RealmUtils.fetchLanguage(realm)
            val userDictionaries = RealmUtils.fetchDictionariesForLanguage(realm, selectedLang)
            // With no dictionary record for the language, the layout stays empty.
            if (userDictionaries == null) return
            val list = userDictionaries.userDicts
            for (dictionaryModel in list!!) {
                val dictionary = dictionaryModel.name
                val title = dictionaryModel.dictionaryTitleWithoutPopup
                val dictLang = dictionaryModel.languageTo
                val view = parentActivity!!.layoutInflater.inflate(R.layout.list_item_dictionary_blue_dialog, null)
                val dictionaryTitle = view.findViewById<TextView>(R.id.text_search_dictionary)
                val locale = view.findViewById<ImageView>(R.id.locale_search_dictionary)
                dictionaryTitle.text = dictionaryModel.dictionaryTitleWithoutPopup
                ViewsUtils.setLocaleImage(locale, dictionaryModel.languageTo)
                // The URL is built once, when the row is made, from the current term, so a term
                // change needs this method to run again.
                val urlToSend = dictionaryModel.transformUrl(term)
                // The tap posts everything the dictionary view needs, captured when the row was
                // built.
                view.setOnClickListener {
                    LQAnalytics.logEvent("check_dictionary", null)
                    val showDictionaryView = ShowDictionaryView()
                    showDictionaryView.term = term
                    showDictionaryView.urlToSend = urlToSend
                    showDictionaryView.dictionary = dictionary
                    showDictionaryView.dictionaryTitle = title
                    showDictionaryView.languageTo = dictLang
                    EventBus.getDefault().post(showDictionaryView)
                }
                layoutDictionaries!!.addView(view)
            }
        }
    }

    /**
     * Only posts the event with BLUE_DIALOG as its type; removing the fragment is left to whoever
     * receives it.
     */
    private fun notifyDismissed() {
        val onDialogDismissed = OnDialogDismissed()
        onDialogDismissed.dialogType = OnDialogDismissed.BLUE_DIALOG
        EventBus.getDefault().post(onDialogDismissed)
    }

    companion object {
        /**
         * TERM and FROM_VOCABULARY are the argument keys that onActivityCreated reads back.
         */
        val TERM = "term"
        val FROM_VOCABULARY = "fromVocabulary"
        val WORD_MODEL = "wordModel"
        /**
         * Same as the two-argument form with fromVocabulary false, so the word is looked up in
         * Realm.
         */
        fun newInstance(term: String): DialogBlueWordFullFragment {
            val dialogBlueWordFullFragment = DialogBlueWordFullFragment()
            val bundle = Bundle()
            bundle.putString(TERM, term)
            bundle.putBoolean(FROM_VOCABULARY, false)
            dialogBlueWordFullFragment.arguments = bundle
            return dialogBlueWordFullFragment
        }

        /**
         * With fromVocabulary true the panel builds the word in memory and fetches server hints at
         * once.
         */
        fun newInstance(term: String, fromVocabulary: Boolean): DialogBlueWordFullFragment {
            val dialogBlueWordFullFragment = DialogBlueWordFullFragment()
            val bundle = Bundle()
            bundle.putString(TERM, term)
            bundle.putBoolean(FROM_VOCABULARY, fromVocabulary)
            dialogBlueWordFullFragment.arguments = bundle
            return dialogBlueWordFullFragment
        }
    }
}
