/*
 * Runs a vocabulary review session. It picks cards from the local Realm store according to the
 * mode set in the arguments, shuffles them and hands them to ActivitiesController, then loads up
 * to 200 cards from the server before it shows the first activity. Each activity, result screen
 * and session-complete screen is a child fragment swapped into fragment_container by
 * doFragmentTransaction. Child fragments report back over EventBus (answer typed, card flipped,
 * skip, status changed, bottom-bar mode). Those events switch the bottom buttons through
 * setVisibilityForButtons and advance through showNextActivity. The calls must come in this order:
 * onCreate reads arguments, onCreateView inflates, onActivityCreated binds views, reads the
 * language, registers for events and starts the session, and onDestroy unregisters.
 */
package com.torritra.commons.ui.fragments.review

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.torritra.TorriTraApplication
import com.torritra.R
import com.torritra.commons.controllers.ActivitiesController
import com.torritra.commons.events.EventsCardDialogs.OnStatusChanged
import com.torritra.commons.events.EventsUI.AnimateCoins
import com.torritra.commons.events.EventsUI.UpdatePagingReview
import com.torritra.commons.events.EventsVocabulary.OnActivitiesProgressUpdated
import com.torritra.commons.events.EventsVocabulary.OnActivityAnswerUpdated
import com.torritra.commons.events.EventsVocabulary.OnActivityFlashCardClicked
import com.torritra.commons.events.EventsVocabulary.OnActivityUpdateBottomView
import com.torritra.commons.events.EventsVocabulary.OnDictationEnterPressed
import com.torritra.commons.events.EventsVocabulary.OnFlipAgain
import com.torritra.commons.events.EventsVocabulary.Skip
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.CardService
import com.torritra.commons.network.jobs.CardUpdateStatusJob
import com.torritra.commons.persistent.DataRepositoryManager
import com.torritra.commons.persistent.model.CardModel
import com.torritra.commons.persistent.model.VocabularyCardsModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.persistent.repositories.beans.CardUpdateStatusResult
import com.torritra.commons.ui.views.CoinsEarnedView
import com.torritra.home.content.VocabularySearchQuery
import com.torritra.home.content.activities.base.VocabularyActivity
import com.torritra.util.GlobalSettings
import com.torritra.util.LQAnalytics
import com.torritra.util.TorriTraUtils
import com.torritra.util.RealmUtils
import com.torritra.util.ViewsUtils
import io.realm.Realm
import io.realm.RealmList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import java.util.ArrayList
import java.util.Collections

class ActivitiesControllerFragment : Fragment() {
    /**
     * Learning language read from Realm in onActivityCreated; card keys are matched by the suffix
     * "_" plus this value.
     */
    private var language: String? = null
    private lateinit var fragmentView: View
    /**
     * Created anew by each prepareNewSession; stays null when no cards were found, and every
     * handler then does nothing through the safe calls.
     */
    private var activitiesController: ActivitiesController? = null
    /**
     * Paging review picks another layout, takes its cards from termsFromLastPage and ends by
     * posting UpdatePagingReview instead of showing the session-complete screen.
     */
    private var isPagingReview = false
    private var isFromVocabulary = false
    private var isDailyLingQs = false
    private var lessonId = 0
    private var vocabularyPage = 0

    /**
     * All lateinit views are bound in onActivityCreated; touching one before that throws.
     */
    private lateinit var tvDone: TextView
    private lateinit var viewFlashCardGuessWrong: View
    private lateinit var viewFlashCardGuessRight: View
    private lateinit var viewLessonReview: View
    private lateinit var viewSessionComplete: View
    private lateinit var tvSubmit: TextView
    private lateinit var viewSubmit: View
    private lateinit var viewSkip: View
    private lateinit var viewFlipCard: View
    private lateinit var tvFlipAgain: View
    private lateinit var viewProgress: View

    /**
     * Kept so the "review more" button can remove the session-complete screen before starting
     * another session.
     */
    private var sessionCompleteFragment: SessionCompleteFragment? = null
    private lateinit var cardService: CardService
    private var termsFromLastPage: ArrayList<String>? = null
    /**
     * Nullable and used only through safe calls, so a layout without this id leaves the page
     * counter untouched.
     */
    private var tvPages: TextView? = null

    /**
     * Collects cards of the current language with status 0 to 2 (Realm between is inclusive) whose
     * SRS due date has passed. In vocabulary mode it searches every stored card, otherwise only
     * the cards of lessonId. A missing lesson gives an empty list.
     */
    private fun checkForSrsDueCards(): RealmList<CardModel> {
        val srsDueCards = RealmList<CardModel>()
        Realm.getDefaultInstance().use { realm ->
            val cardModelList: List<CardModel>?
            if (isFromVocabulary) {
                cardModelList = realm.where(CardModel::class.java)
                    .endsWith(CardModel.KEY, "_$language")
                    .between("status", 0, 2).findAll()
            } else {
                val lessonModel = RealmUtils.fetchLesson(realm, lessonId)
                cardModelList = lessonModel?.cards?.cardsList?.where()
                    ?.endsWith(CardModel.KEY, "_$language")
                    ?.between("status", 0, 2)?.findAll()
            }
            // Cards without a due date are skipped; parseDate adds the rest when their date is
            // earlier than now.
            cardModelList?.forEach { cardToReview ->
                cardToReview.srsDueDate?.also {
                    parseDate(cardToReview, srsDueCards)
                }
            }
        }
        return srsDueCards
    }

    /**
     * Reached when a session has no cards to start with.
     */
    private fun endReview() {
        if (!isPagingReview) {
            showSessionComplete()
        } else {
            // Paging review clears the container and lets the listener of UpdatePagingReview move
            // on, instead of showing coins.
            doFragmentTransaction(BlankFragment(), R.id.fragment_container, 2)
            EventBus.getDefault().post(UpdatePagingReview())
        }
    }

    /**
     * Requests page 1 with 200 cards for the language, filtered by the current search sort and
     * statuses. It stores the results, then builds and shows the activities. An unsuccessful
     * response, a null body or an empty result only hides the spinner, so no activity is shown.
     */
    private fun fetchCards() {
        cardService = RestClient.getInstance().retrofit.create(CardService::class.java)
        viewProgress.visibility = View.VISIBLE
        // Creates a default query and saves it in GlobalSettings when none exists yet, so later
        // reads share the same object.
        val currentSearch =
            GlobalSettings.vocabularySearchQuery ?: VocabularySearchQuery().also {
                GlobalSettings.vocabularySearchQuery = it
            }
        cardService.getCardsForLanguage(
            language!!,
            1,
            200,
            null,
            null,
            currentSearch.sortBy,
            currentSearch.buildStatusArrayForActivities(),
            null,
            null,
            null,
            null
        ).enqueue(object : Callback<VocabularyCardsModel> {
            override fun onResponse(call: Call<VocabularyCardsModel>, response: Response<VocabularyCardsModel>) {
                viewProgress.visibility = View.GONE
                if (response.isSuccessful) {
                    response.body()?.also { model ->
                        if (model.results!!.size > 0) {
                            Realm.getDefaultInstance().use { realm ->
                                val lang = RealmUtils.fetchLanguage(realm)
                                // Builds the stored key from the lowercased term and the language,
                                // e.g. term "Casa" with language "es" gives "casa_es".
                                model.results!!.forEach { result ->
                                    result.termAndLanguage = result.term?.lowercase() + "_" + lang
                                }
                                // Written inside one transaction so copyToRealmOrUpdate can insert
                                // new cards and overwrite stored ones with the same key.
                                realm.beginTransaction()
                                realm.copyToRealmOrUpdate(model.results!!)
                                realm.commitTransaction()
                            }
                            // Activities are built only after the cards are saved, then the first
                            // one is shown at once.
                            activitiesController?.buildActivities(model)
                            showNextActivity()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<VocabularyCardsModel>, t: Throwable) {
                viewProgress.visibility = View.GONE
                Toast.makeText(context, ViewsUtils.getStringWithCheck(context, R.string.ui_error), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Shows the answer side through the result screen with result 0 and no status dialog, so no
     * score is checked.
     */
    private fun flipCardActivity() {
        activitiesController?.currentActivity?.also { vocabActivity ->
            showResult(vocabActivity.type, vocabActivity.cardTerm, vocabActivity.answer, 0, false)
        }
    }

    /**
     * Scores the current activity and shows the result screen; the status dialog is offered only
     * for a correct answer when the controller reports that the status needs updating.
     */
    private fun onAnswerSubmitted() {
        activitiesController?.currentActivity?.also { vocabActivity ->
            val isCorrect = if (vocabActivity.type == ActivitiesController.ACTIVITY_DICTATION) {
                // Dictation uses the fuzzy check, which already returns a result code instead of a
                // boolean.
                activitiesController?.checkFuzzyAnswerForActivity()!!
            } else {
                val correct = activitiesController?.checkAnswerForActivity() ?: false
                if (correct) ActivitiesController.ACTIVITY_RESULT_CORRECT else ActivitiesController.ACTIVITY_RESULT_INCORRECT
            }
            val shouldUpdate = isCorrect == ActivitiesController.ACTIVITY_RESULT_CORRECT && (activitiesController?.needsToUpdateStatus() ?: false)
            showResult(vocabActivity.type, vocabActivity.cardTerm, vocabActivity.answer, isCorrect, shouldUpdate)
        }
    }

    // adds the card when its SRS due date lies in the past
    private fun parseDate(cardToReview: CardModel?, srsDueCards: RealmList<CardModel>) {
        // An unparsable date is logged and the card is left out; parsing an empty string for a
        // null date ends in the same catch.
        try {
            val dateTime = DateTime.parse(cardToReview?.srsDueDate ?: "")
            val currentTime = DateTimeUtils.getInstantMillis(DateTime())
            if (dateTime.millis < currentTime) {
                srsDueCards.add(cardToReview)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a new session. The first matching mode picks the cards: paging review, then
     * vocabulary page, then SRS-only, then the lesson's cards with status 0 to 2. A null or empty
     * list ends the review at once; otherwise a controller is built and fetchCards starts the
     * first activity.
     */
    private fun prepareNewSession() {
        LQAnalytics.logEvent("started_review", null)
        // Default session size, kept when the setting is not a number, e.g. " 15 " gives 15 and
        // "abc" leaves 10.
        var numberToUse = 10
        val cardList: List<CardModel>? = Realm.getDefaultInstance().use { realm ->
            val lang = RealmUtils.fetchLanguage(realm)
            when {
                isPagingReview -> {
                    // realm.copyFromRealm is applied to each source list before the Realm instance
                    // is closed by use, so the list can be used after the block ends.
                    realm.copyFromRealm(RealmList<CardModel>().also {
                        // Terms with no stored card are dropped, so the list can be shorter than
                        // termsFromLastPage.
                        termsFromLastPage?.forEach { term ->
                            RealmUtils.fetchCard(realm, term, lang)?.also { model -> it.add(model) }
                        }
                    })
                }
                isFromVocabulary -> {
                    // A vocabulary page not stored yet yields null, which ends the review.
                    RealmUtils.fetchVocabularyCards(realm, lang, vocabularyPage)?.let { model ->
                        realm.copyFromRealm(model.results!!)
                    }
                }
                // SRS-only mode ignores the lesson and reviews every due card of the language.
                GlobalSettings.isSrsOnly -> realm.copyFromRealm(checkForSrsDueCards())
                else -> {
                    val lessonModel = RealmUtils.fetchLesson(realm, lessonId)
                    lessonModel?.cards?.let {
                        val newCards = RealmList<CardModel>().also { newList ->
                            newList.addAll(it.cardsList?.where()
                                ?.endsWith(CardModel.KEY, "_$lang")
                                ?.between("status", 0, 2)?.findAll() ?: arrayListOf())
                        }
                        realm.copyFromRealm(newCards)
                    }
                }
            }
        }
        val activitiesString = GlobalSettings.getActivitiesCardsPerSession()
        try {
            // Trimming with it <= ' ' strips spaces and control characters before parsing.
            numberToUse = activitiesString.trim { it <= ' ' }.toInt()
        } catch (e: NumberFormatException) {
        }
        if (cardList != null) {
            if (!cardList.isEmpty()) {
                // Shuffles the detached copy in place, so the stored card order is untouched.
                Collections.shuffle(cardList)
                cardList.forEach { cardModel ->
                    Timber.d(cardModel.term)
                }
                activitiesController = ActivitiesController(
                    activity,
                    cardList,
                    numberToUse,
                    isDailyLingQs,
                    isPagingReview
                ).also {
                    // Cards are prepared before fetchCards, whose response builds the activities.
                    it.readySessionCards()
                }
                fetchCards()
            } else {
                endReview()
            }
        } else {
            endReview()
        }
    }

    /**
     * Sets the bottom bar for one mode named by the ActivitiesController constants. Each branch
     * replaces the listeners it sets, so a button does what the last mode chose; any other value
     * changes nothing.
     */
    private fun setVisibilityForButtons(showWhat: Int) {
        when (showWhat) {
            ActivitiesController.SHOW_SUBMIT_SKIP -> {
                viewSubmit.visibility = View.VISIBLE
                viewFlipCard.visibility = View.GONE
                viewSkip.visibility = View.VISIBLE
                tvSubmit.text = ViewsUtils.getStringWithCheck(this, R.string.activities_submit_answer)
                // Stays disabled until onAnswerUpdated gets a non-empty answer.
                tvSubmit.isEnabled = false
                // performClick runs a listener even on a disabled view, so the listener checks
                // isEnabled itself; onDictationEnterPressed relies on this.
                tvSubmit.setOnClickListener { view ->
                    if (view.isEnabled) onAnswerSubmitted()
                }
            }
            ActivitiesController.SHOW_FLASHCARD_BACK -> {
                viewSubmit.visibility = View.GONE
                viewFlipCard.visibility = View.VISIBLE
                viewSkip.visibility = View.GONE
                // "Flip again" shows the front side again through the same path as a front-side
                // click event.
                tvFlipAgain.setOnClickListener {
                    val backSide = OnActivityFlashCardClicked()
                    backSide.isShowBack = false
                    onFlashCardClicked(backSide)
                }
                // A wrong guess only advances, while a right guess first raises the card's status.
                viewFlashCardGuessWrong.setOnClickListener { showNextActivity() }
                viewFlashCardGuessRight.setOnClickListener {
                    updateFlashCardStatus()
                    showNextActivity()
                }
            }
            ActivitiesController.SHOW_SESSION_COMPLETE -> {
                viewSessionComplete.visibility = View.VISIBLE
                // Vocabulary and paging reviews get a Done button instead of the lesson-review
                // panel.
                if (isFromVocabulary || isPagingReview) {
                    tvDone.visibility = View.VISIBLE
                    viewLessonReview.visibility = View.GONE
                    viewFlipCard.visibility = View.GONE
                    viewSubmit.visibility = View.GONE
                    if (isPagingReview) {
                        tvDone.text = ViewsUtils.getStringWithCheck(this, R.string.ui_continue)
                        // Replaces the back-press listener set in onActivityCreated, so Done
                        // continues the paging review instead of leaving.
                        tvDone.setOnClickListener {
                            val updatePagingReview = UpdatePagingReview()
                            EventBus.getDefault().post(updatePagingReview)
                        }
                    }
                } else {
                    tvDone.visibility = View.GONE
                    viewLessonReview.visibility = View.VISIBLE
                    viewFlipCard.visibility = View.GONE
                    viewSubmit.visibility = View.GONE
                }
            }
            ActivitiesController.SHOW_RESULT_NEXT -> {
                viewSubmit.visibility = View.VISIBLE
                viewFlipCard.visibility = View.GONE
                viewSkip.visibility = View.GONE
                tvSubmit.isEnabled = true
                if (isPagingReview) {
                    // On the last paging activity, where progress equals activitiesNumber, the
                    // button ends the page instead of asking for another activity.
                    if (activitiesController != null &&
                        (activitiesController?.progress ?: 1) == activitiesController!!.activitiesNumber
                    ) {
                        tvSubmit.text = ViewsUtils.getStringWithCheck(this, R.string.ui_continue)
                        tvSubmit.setOnClickListener {
                            doFragmentTransaction(BlankFragment(), R.id.fragment_container, 2)
                            EventBus.getDefault().post(UpdatePagingReview())
                        }
                    } else {
                        tvSubmit.text = ViewsUtils.getStringWithCheck(this, R.string.activities_next_activity)
                        tvSubmit.setOnClickListener { showNextActivity() }
                    }
                } else {
                    tvSubmit.text = ViewsUtils.getStringWithCheck(this, R.string.activities_next_activity)
                    tvSubmit.setOnClickListener { showNextActivity() }
                }
            }
            // Used before the card is flipped: submit becomes an always-enabled flip button that
            // shows the answer side.
            ActivitiesController.SHOW_FLIP_CARD -> {
                viewSubmit.visibility = View.VISIBLE
                viewFlipCard.visibility = View.GONE
                viewSkip.visibility = View.VISIBLE
                tvSubmit.text = ViewsUtils.getStringWithCheck(this, R.string.activities_flip_card)
                tvSubmit.isEnabled = true
                tvSubmit.setOnClickListener { flipCardActivity() }
            }
        }
    }

    /**
     * All activity screens go through doFragmentTransaction with fade animation 2 into
     * fragment_container.
     */
    private fun showClozeFragment(nextActivity: VocabularyActivity) {
        doFragmentTransaction(ClozeActivityFragment.newInstance(nextActivity), R.id.fragment_container, 2)
    }

    private fun showDictationFragment(activity: VocabularyActivity) {
        doFragmentTransaction(
            DictationActivityFragment.newInstance(
                activity,
                isPagingReview
            ), R.id.fragment_container, 2
        )
    }

    private fun showFlashCardFragment(activity: VocabularyActivity?) {
        doFragmentTransaction(FlashcardActivityFragment.newInstance(activity), R.id.fragment_container, 2)
    }

    private fun showMultiChoiceFragment(activity: VocabularyActivity) {
        doFragmentTransaction(
            MultiChoiceActivityFragment.newInstance(
                activity,
                isPagingReview
            ), R.id.fragment_container, 2
        )
    }

    @SuppressLint("SetTextI18n")
    private fun showNextActivity() {
        activitiesController?.also { controller ->
            val updateBar = OnActivitiesProgressUpdated()
            updateBar.max = controller.activitiesNumber
            updateBar.progress = controller.progress + 1
            EventBus.getDefault().post(updateBar)
            // Resets the bottom bar to skip and submit; the child fragment then picks its own mode
            // through OnActivityUpdateBottomView.
            viewSkip.visibility = View.VISIBLE
            viewSubmit.visibility = View.VISIBLE
            viewFlipCard.visibility = View.GONE
            val nextActivity = controller.getNextActivity()
            LQAnalytics.logEvent("reviewed_card", null)
            if (nextActivity != null) {
                if (isPagingReview) {
                    tvPages?.visibility = View.VISIBLE
                    // Page counter, e.g. progress 2 of 10 shows "3/10".
                    tvPages?.text =
                        "" + (controller.progress + 1) + "/" + controller.activitiesNumber
                    // On the last activity Skip finishes the page instead of asking for another
                    // activity.
                    if (controller.progress + 1 == controller.activitiesNumber) {
                        viewSkip.setOnClickListener {
                            doFragmentTransaction(BlankFragment(), R.id.fragment_container, 2)
                            EventBus.getDefault().post(UpdatePagingReview())
                        }
                    }
                }
                // Flashcard and reverse flashcard share one screen; a type outside these four
                // shows nothing new.
                when (nextActivity.type) {
                    ActivitiesController.ACTIVITY_FLASHCARD, ActivitiesController.ACTIVITY_FLASHCARD_REVERSE -> showFlashCardFragment(nextActivity)
                    ActivitiesController.ACTIVITY_DICTATION -> showDictationFragment(nextActivity)
                    ActivitiesController.ACTIVITY_MULTI_CHOICE -> showMultiChoiceFragment(nextActivity)
                    ActivitiesController.ACTIVITY_CLOZE -> showClozeFragment(nextActivity)
                }
            } else {
                val updateBarAgain = OnActivitiesProgressUpdated()
                updateBarAgain.max = controller.activitiesNumber
                updateBarAgain.progress = controller.progress + 1
                EventBus.getDefault().post(updateBarAgain)
                setVisibilityForButtons(ActivitiesController.SHOW_SESSION_COMPLETE)
                // Paging review keeps its Continue button instead of showing the coins screen.
                if (!isPagingReview) showSessionComplete()
            }
        }
    }

    /**
     * Null term or answer are passed on as empty strings.
     */
    private fun showResult(
        activityType: Int,
        cardTerm: String?,
        answer: String?,
        isCorrect: Int,
        showStatusDialog: Boolean
    ) {
        doFragmentTransaction(
            ResultActivityFragment.newInstance(
                activityType,
                cardTerm ?: "",
                answer ?: "",
                isCorrect,
                showStatusDialog,
                isPagingReview
            ), R.id.fragment_container, 2
        )
    }

    /**
     * Checks due cards again, so the session-complete screen can tell whether more SRS cards are
     * waiting; coins default to 0 without a controller.
     */
    private fun showSessionComplete() {
        val hasDueCards = checkForSrsDueCards().size > 0
        sessionCompleteFragment = SessionCompleteFragment.newInstance(
            activitiesController?.coinsEarned ?: 0,
            hasDueCards
        )
        doFragmentTransaction(sessionCompleteFragment, R.id.fragment_container, 2)
    }

    /**
     * Raises the stored status of the current card by one, e.g. 1 to 2; a card not found locally
     * is treated as 0 and sent as 1. The activity is captured before the async call, and errors
     * from the store are ignored.
     */
    private fun updateFlashCardStatus() {
        val currentActivity = activitiesController?.currentActivity
        if (activitiesController != null && (activitiesController?.needsToUpdateStatus() ?: false)) {
            var cardStatus = 0
            Realm.getDefaultInstance().use { realm ->
                val cardModel = RealmUtils.fetchCard(realm, currentActivity?.cardTerm, language)
                if (cardModel != null) cardStatus = cardModel.status
            }
            cardStatus++
            DataRepositoryManager.getInstance()
                .cardUpdateStatus(currentActivity?.cardTerm!!, cardStatus, object : RepositoryResultCallback<CardUpdateStatusResult> {
                    override fun onSuccess(result: CardUpdateStatusResult) {
                        // The card answered, not the activity shown by the time the store answers.
                        currentActivity?.also { currentActivity ->
                            val updateStatus = OnStatusChanged().apply {
                                term = currentActivity.cardTerm
                                status = result.status
                                importance = result.importance
                                previousStatus = result.previousStatus
                            }
                            // This fragment receives the event too, and counts the coins there.
                            EventBus.getDefault().post(updateStatus)
                            // Queues a background job with the term and the returned card id;
                            // nothing is queued while the application or its job manager is null.
                            TorriTraApplication.instance?.let { app ->
                                app.jobManager?.let { jobManager ->
                                    jobManager.addJobInBackground(
                                        CardUpdateStatusJob(
                                            currentActivity.cardTerm!!,
                                            result.cardId
                                        )
                                    )
                                }
                            }
                        }
                    }

                    override fun onError() {}
                })
        }
    }

    /**
     * Empties the activity container.
     */
    fun clearUp() {
        doFragmentTransaction(BlankFragment(), R.id.fragment_container, 2)
    }

    /**
     * Swaps a child fragment into viewId. Animation type 0 slides vertically, 1 slides sideways, 2
     * fades, and any other value adds no animation. A null fragment commits an empty transaction.
     */
    fun doFragmentTransaction(fragment: Fragment?, viewId: Int, animationType: Int) {
        // Skipped while the host activity is gone or finishing, so late network callbacks change
        // nothing.
        if (activity == null || activity!!.isFinishing) return
        val trans = childFragmentManager.beginTransaction()
        when (animationType) {
            0 -> {
                val animation = R.anim.slide_in_bottom_y
                val animation2 = R.anim.slide_out_bottom_y
                trans.setCustomAnimations(animation, animation2, animation, animation2)
            }
            1 -> trans.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            2 -> trans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
        }
        fragment?.also { trans.replace(viewId, it, null) }
        // Runs at once, so a following call sees the new fragment, and does not throw after the
        // state has been saved.
        trans.commitNowAllowingStateLoss()
    }

    /**
     * Views must be bound and the language read before prepareNewSession, which uses both.
     * Registration comes first so that events from the first child fragments are received.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewProgress = fragmentView.findViewById(R.id.progress_circular)
        viewSkip = fragmentView.findViewById(R.id.view_skip)
        viewSkip.setOnClickListener { showNextActivity() }
        tvSubmit = fragmentView.findViewById(R.id.tv_submit)
        viewSubmit = fragmentView.findViewById(R.id.view_submit)
        viewFlipCard = fragmentView.findViewById(R.id.view_flip_card)
        tvFlipAgain = fragmentView.findViewById(R.id.tv_flip_again)
        tvPages = fragmentView.findViewById(R.id.tv_pages_activities)
        tvDone = fragmentView.findViewById(R.id.tv_done)
        tvDone.setOnClickListener { if (activity != null) activity!!.onBackPressed() }
        fragmentView.findViewById<View>(R.id.tv_back_to_lesson)
            .setOnClickListener { if (activity != null) activity!!.onBackPressed() }
        val srsReview = fragmentView.findViewById<View>(R.id.tv_review_more)
        // Removes the session-complete screen, hides the bottom bar and starts a fresh session
        // with the same arguments.
        srsReview.setOnClickListener {
            childFragmentManager.beginTransaction().remove(sessionCompleteFragment!!)
                .commitAllowingStateLoss()
            viewSubmit.visibility = View.INVISIBLE
            viewFlipCard.visibility = View.GONE
            viewSessionComplete.visibility = View.INVISIBLE
            prepareNewSession()
        }
        viewSessionComplete = fragmentView.findViewById(R.id.view_session_complete)
        viewLessonReview = fragmentView.findViewById(R.id.view_review_in_lesson)
        viewFlashCardGuessWrong = fragmentView.findViewById(R.id.iv_incorrect)
        viewFlashCardGuessRight = fragmentView.findViewById(R.id.iv_correct)
        // Must come before prepareNewSession, whose SRS query filters on this language.
        Realm.getDefaultInstance().use { realm -> language = RealmUtils.fetchLanguage(realm) }
        TorriTraUtils.registerForEvents(this)
        prepareNewSession()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAnswerUpdated(updatedAnswer: OnActivityAnswerUpdated) {
        // A null answer is ignored and leaves the submit state as it was.
        if (activitiesController == null) return
        updatedAnswer.answer?.also { answer ->
            activitiesController?.updateAnswerForActivity(answer)
            // Enables submit only for a non-empty answer, so clearing the text disables it again.
            tvSubmit.isEnabled = updatedAnswer.answer != null && answer.length > 0
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardStatusChanged(updatedStatus: OnStatusChanged) {
        // The coin change is importance times (previous minus new status). For example, previous
        // 1, new 2 and importance 3 give -3, which counts as positive. A rise in status is
        // negative here, and zero also counts as positive.
        val changedStatus = updatedStatus.previousStatus * updatedStatus.importance - updatedStatus.status * updatedStatus.importance
        val positiveNegative = when {
            changedStatus < 0 -> CoinsEarnedView.COINS_POSITIVE
            changedStatus > 0 -> CoinsEarnedView.COINS_NEGATIVE
            else -> CoinsEarnedView.COINS_POSITIVE
        }
        val animateCoins = AnimateCoins().apply {
            importance = changedStatus
            isPositiveNegative = positiveNegative
        }
        EventBus.getDefault().post(animateCoins)
        // The signed value goes to the controller, which keeps the coin total shown at session
        // end.
        activitiesController?.updateCoins(changedStatus)
        // An ignored card is dropped from the session and the next activity is shown.
        if (updatedStatus.status == CardModel.STATUS_IGNORED) {
            onStatusIgnore(updatedStatus.term)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave defaults: false flags, page 0, lesson 0 and no terms.
        isPagingReview = arguments?.getBoolean(IS_PAGING_REVIEW) ?: false
        vocabularyPage = arguments?.getInt(VOCABULARY_PAGE) ?: 0
        isDailyLingQs = arguments?.getBoolean(IS_DAILY_LINGQS) ?: false
        isFromVocabulary = arguments?.getBoolean(IS_FROM_VOCABULARY) ?: false
        lessonId = arguments?.getInt(LESSON_ID) ?: 0
        termsFromLastPage = arguments?.getStringArrayList(TERMS_FROM_LAST_PAGES)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Paging review has its own layout; the same view ids are looked up in both.
        fragmentView = when {
            isPagingReview -> inflater.inflate(R.layout.fragment_activities_paging_controller, container, false)
            else -> inflater.inflate(R.layout.fragment_activities_controller, container, false)
        }
        return fragmentView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onActivityCreated.
        TorriTraUtils.unregisterForEvents(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDictationEnterPressed(event: OnDictationEnterPressed) {
        // Runs whatever submit listener the current mode set, which checks isEnabled itself when
        // answering.
        tvSubmit.performClick()
    }

    /**
     * The back side shows the answer through the result screen, and the front side rebuilds the
     * flashcard screen for the same activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFlashCardClicked(event: OnActivityFlashCardClicked) {
        if (event.isShowBack) {
            flipCardActivity()
        } else {
            showFlashCardFragment(activitiesController?.currentActivity)
        }
    }

    // A tap on a flashcard's back flips it as the "Flip again" button does.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFlipAgain(event: OnFlipAgain) {
        // Runs the listener set in the SHOW_FLASHCARD_BACK mode; nothing happens if none was set.
        tvFlipAgain.performClick()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStatusIgnore(deletedTerm: String?) {
        activitiesController?.clearDeletedCard(deletedTerm!!)
        showNextActivity()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun skip(event: Skip) {
        showNextActivity()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateBottomView(event: OnActivityUpdateBottomView) {
        setVisibilityForButtons(event.showWhat)
    }

    /**
     * Argument keys read in onCreate.
     */
    companion object {
        const val IS_PAGING_REVIEW = "isPagingReview"
        private const val VOCABULARY_PAGE = "vocabularyPage"
        private const val IS_DAILY_LINGQS = "isDailyLingQs"
        const val LESSON_ID = "lessonId"
        private const val IS_FROM_VOCABULARY = "isFromVocabulary"
        const val TERMS_FROM_LAST_PAGES = "termsFromLastPage"
        /**
         * Sets the bundle as arguments so Fragment restores them when the fragment is recreated.
         */
        fun newInstance(args: Bundle): ActivitiesControllerFragment {
            return ActivitiesControllerFragment().apply {
                arguments = args
            }
        }
    }
}
