/*
 * Shows the result or back side for one card after a review activity. The card is looked up in
 * Realm by the term and the user's language, then the term, first hint, phrase and status panel
 * are filled in. For graded activities it posts a bottom-view event, styles the correct, incorrect
 * or almost result and may raise the card's status by one. For the two flashcard types it posts a
 * flashcard-back event, turns taps into flip events and shows or hides each section per
 * GlobalSettings. Views must be inflated in onCreateView and bound in onActivityCreated before
 * onStart renders them; status-change events re-render the page or pop it off the back stack.
 */
package com.torritra.commons.ui.fragments.review

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.torritra.R
import com.torritra.commons.controllers.ActivitiesController
import com.torritra.commons.controllers.TextToSpeechManager
import com.torritra.commons.events.EventsCardDialogs
import com.torritra.commons.events.EventsVocabulary
import com.torritra.commons.persistent.model.CardModel
import com.torritra.commons.ui.fragments.base.BaseCardControllerFragment
import com.torritra.commons.ui.fragments.StatusChangeListener
import com.torritra.commons.ui.views.StatusTorriTraView
import com.torritra.util.GlobalSettings
import com.torritra.util.RealmUtils
import com.torritra.util.ViewsUtils
import io.realm.Realm
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ResultActivityFragment : BaseCardControllerFragment() {

    /**
     * Activity kind from ActivitiesController: ACTIVITY_FLASHCARD and ACTIVITY_FLASHCARD_REVERSE
     * take the card-back branch of readyViews, and every other value takes the graded-result
     * branch.
     */
    private var type: Int = 0
    private var answer: String? = null
    /**
     * Compared against the correct, incorrect and almost codes; any other value leaves the result
     * styling as inflated, but viewResult is still made visible.
     */
    private var result: Int = 0
    /**
     * When true, the first render raises the card's status by one; onCardStatusChanged clears it
     * so later re-renders do not raise it again.
     */
    private var shouldUpdateStatus: Boolean = false
    private var isPagingReview: Boolean = false
    private lateinit var fragmentView: View
    private lateinit var viewResult: View
    private lateinit var ivTts: View
    private lateinit var tvTerm: TextView
    private lateinit var term: String
    private lateinit var tvTranslation: TextView
    private lateinit var tvSentence: TextView
    private lateinit var viewStatus: StatusTorriTraView
    private lateinit var viewOpenTorriTraDialog: View
    private lateinit var tvResult: TextView
    private lateinit var ivResult: ImageView
    private lateinit var viewResultBg: View
    private lateinit var viewShowAnswer: View
    private lateinit var tvShowAnswer: TextView
    /**
     * Limits reverse-flashcard auto speech to once per fragment instance, because readyViews runs
     * again on every onStart and every status change.
     */
    private var alreadyPlayed = false

    private fun fetchCardAndReady() {
        readyViews()
    }

    private fun readyViews() {
        // The Realm instance is closed when the use block ends, so all card reads for the views
        // happen inside it.
        Realm.getDefaultInstance().use { realm ->
            val language = RealmUtils.fetchUser(realm)!!.language
            val card = RealmUtils.fetchCard(realm, term, language)
            // If no card matches the term and language, nothing is updated and the views keep
            // whatever they already showed.
            if (card != null) {
                viewOpenTorriTraDialog.setOnClickListener {
                    val event = EventsCardDialogs.OnShowFullYellowDialog()
                    event.position = 1
                    event.term = card.term
                    showYellowFullDialog(event)
                }

                // Stays empty for languages other than zh and ja and for script settings not
                // matched below, so the second line of the term is blank.
                var sentence: String? = ""
                when (language) {
                    "zh" -> {
                        when (GlobalSettings.getAsianChineseScript()) {
                            "Traditional" -> {
                                // Only the first entry of altScript or transliteration is used,
                                // and only when the list is non-empty.
                                if (card.altScript != null && card.altScript!!.size > 0) {
                                    sentence = card.altScript!![0].value
                                }
                            }
                            "Pinyin" -> {
                                if (card.transliteration != null && card.transliteration!!.size > 0) {
                                    sentence = card.transliteration!![0].value
                                }
                            }
                        }
                    }
                    "ja" -> {
                        when (GlobalSettings.getAsianJapaneseScript()) {
                            "Hiragana" -> {
                                if (card.altScript != null && card.altScript!!.size > 0) {
                                    sentence = card.altScript!![0].value
                                }
                            }
                            "Romaji" -> {
                                if (card.transliteration != null && card.transliteration!!.size > 0) {
                                    sentence = card.transliteration!![0].value
                                }
                            }
                        }
                    }
                }

                // The second line is shown at half size. For example, term "猫" (length 1) and
                // sentence "māo" (length 3) give text "猫\nmāo"; the span runs from 1 to 5,
                // covering the newline and the sentence. With an empty sentence it covers just the
                // newline.
                val ssTerm = SpannableString(card.term + "\n" + sentence)
                ssTerm.setSpan(RelativeSizeSpan(0.5f), card.term!!.length, card.term!!.length + 1 + sentence!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvTerm?.text = ssTerm

                // Shows only the first hint, or a blank when there are none.
                tvTranslation.text = if (card.hints != null && card.hints!!.size > 0) card.hints!![0].text else ""
                tvSentence.text = card.fragment

                // The panel shows the stored status, and any change the user makes there goes
                // through updateStatusForCard.
                viewStatus.updateStatus(card.status, card.extendedStatus)
                ivTts.setOnClickListener { TextToSpeechManager.speak(activity, card.term!!) }
                viewStatus.setOnChangeStatusListener(object : StatusTorriTraView.OnChangeStatusListener {
                    override fun onChangeStatus(newStatus: Int) {
                        updateStatusForCard(newStatus)
                    }
                })
                // Graded activities show the result banner and ask the bottom bar for the
                // next-button state.
                if (type != ActivitiesController.ACTIVITY_FLASHCARD && type != ActivitiesController.ACTIVITY_FLASHCARD_REVERSE) {
                    val eventBusShow = EventsVocabulary.OnActivityUpdateBottomView()
                    eventBusShow.showWhat = ActivitiesController.SHOW_RESULT_NEXT
                    EventBus.getDefault().post(eventBusShow)
                    // Correct picks its colour by dark theme. Incorrect and almost each use one
                    // colour, almost hides the icon, and both also show what the user typed.
                    when (result) {
                        ActivitiesController.ACTIVITY_RESULT_CORRECT -> {
                            tvResult.text = ViewsUtils.getStringWithCheck(this, R.string.activities_correct)
                            ivResult.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_activities_correct))
                            viewResultBg.setBackgroundResource(R.drawable.dr_activities_correct_bg)
                            if (GlobalSettings.darkTheme) {
                                ivResult.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.green_darker), PorterDuff.Mode.MULTIPLY)
                                tvResult.setTextColor(ContextCompat.getColor(requireActivity(), R.color.green_darker))
                            } else {
                                ivResult.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.green_dark), PorterDuff.Mode.MULTIPLY)
                                tvResult.setTextColor(ContextCompat.getColor(requireActivity(), R.color.green_dark))
                            }
                        }
                        ActivitiesController.ACTIVITY_RESULT_INCORRECT -> {
                            tvResult.text = ViewsUtils.getStringWithCheck(this, R.string.activities_incorrect)
                            ivResult.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_activities_incorrect))
                            ivResult.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.red_dark), PorterDuff.Mode.MULTIPLY)
                            viewResultBg.setBackgroundResource(R.drawable.dr_activities_incorrect_bg)
                            tvResult.setTextColor(ContextCompat.getColor(requireActivity(), R.color.red_dark))
                            showAnswer()
                        }
                        ActivitiesController.ACTIVITY_RESULT_ALMOST -> {
                            tvResult.text = ViewsUtils.getStringWithCheck(this, R.string.activities_almost)
                            ivResult.visibility = View.INVISIBLE
                            viewResultBg.setBackgroundResource(R.drawable.dr_activities_almost_bg)
                            tvResult.setTextColor(ContextCompat.getColor(requireActivity(), R.color.yellow_border))
                            showAnswer()
                        }
                    }
                    viewResult.visibility = View.VISIBLE
                    // For example, status 2 is sent as 3. The resulting OnStatusChanged event
                    // re-renders with shouldUpdateStatus cleared, so the increase happens once per
                    // fragment.
                    if (shouldUpdateStatus) {
                        updateStatusForCard(card.status + 1)
                    }
                } else {
                    val eventHide = EventsVocabulary.OnActivityUpdateBottomView()
                    eventHide.showWhat = ActivitiesController.SHOW_FLASHCARD_BACK
                    EventBus.getDefault().post(eventHide)
                    // A tap anywhere on the root view asks for the card to be flipped back.
                    fragmentView.setOnClickListener {
                        val eventBus = EventsVocabulary.OnFlipAgain()
                        EventBus.getDefault().post(eventBus)
                    }
                    if (type == ActivitiesController.ACTIVITY_FLASHCARD) {
                        // icon , term
                        if (!GlobalSettings.isFlashCardBackTermActive) {
                            ivTts.visibility = View.INVISIBLE
                            tvTerm!!.visibility = View.INVISIBLE
                        } else {
                            ivTts.visibility = View.VISIBLE
                            tvTerm!!.visibility = View.VISIBLE
                        }

                        // translation
                        if (!GlobalSettings.isFlashCardBackTranslationActive) {
                            tvTranslation.visibility = View.INVISIBLE
                        } else {
                            tvTranslation.visibility = View.VISIBLE
                        }

                        // phrase
                        if (!GlobalSettings.isFlashCardBackPhraseActive) {
                            tvSentence.visibility = View.INVISIBLE
                        } else {
                            tvSentence.visibility = View.VISIBLE
                        }

                        // status panel
                        if (!GlobalSettings.isFlashCardBackStatusActive) {
                            viewStatus.visibility = View.INVISIBLE
                        } else {
                            viewStatus.visibility = View.VISIBLE
                        }
                    } else if (type == ActivitiesController.ACTIVITY_FLASHCARD_REVERSE) {
                        // Reverse flashcards speak the term automatically on the first render
                        // only.
                        if (!alreadyPlayed) {
                            card.term?.let { TextToSpeechManager.autoSpeak(activity, it) }
                            alreadyPlayed = true
                        }
                        // icon , term
                        if (!GlobalSettings.isFlashCardReverseBackTermActive) {
                            ivTts.visibility = View.INVISIBLE
                            tvTerm!!.visibility = View.INVISIBLE
                        } else {
                            ivTts.visibility = View.VISIBLE
                            tvTerm!!.visibility = View.VISIBLE
                        }

                        // translation
                        if (!GlobalSettings.isFlashCardReverseBackTranslationActive) {
                            tvTranslation.visibility = View.INVISIBLE
                        } else {
                            tvTranslation.visibility = View.VISIBLE
                        }

                        // phrase
                        if (!GlobalSettings.isFlashCardReverseBackPhraseActive) {
                            tvSentence.visibility = View.INVISIBLE
                        } else {
                            tvSentence.visibility = View.VISIBLE
                        }

                        // status panel
                        if (!GlobalSettings.isFlashCardReverseBackStatusActive) {
                            viewStatus.visibility = View.INVISIBLE
                        } else {
                            viewStatus.visibility = View.VISIBLE
                        }
                    }
                    // Flashcards never show the graded result banner.
                    viewResult.visibility = View.GONE
                }
            }
        }
    }

    private fun showAnswer() {
        viewShowAnswer.visibility = View.VISIBLE
        // The localised label is followed by the answer on the same line during paging review, or
        // after a blank line otherwise.
        tvShowAnswer.text = "${String.format(Locale.getDefault(), "%s: ", ViewsUtils.getStringWithCheck(this, R.string.activities_you_answered))}" + if (isPagingReview) "$answer" else "\n\n$answer"
    }

    /**
     * The shared StatusChangeListener updates the stored status and the panel.
     */
    private fun updateStatusForCard(newStatus: Int) {
        // This fragment also subscribes to OnStatusChanged, so posting it triggers
        // onCardStatusChanged and a reload of the card here.
        StatusChangeListener.change(term, newStatus, viewStatus)
    }

    /**
     * Dialogs are allowed only while the fragment is attached to an activity that is not
     * finishing.
     */
    override fun canShowDialogIfValidPageAndActivity(): Boolean {
        return activity != null && !requireActivity().isFinishing
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The argument keys must match those written in newInstance; term is required and the !!
        // throws if it is missing.
        term = requireArguments().getString("term")!!
        type = requireArguments().getInt("type")
        answer = requireArguments().getString("answer")
        result = requireArguments().getInt("result")
        shouldUpdateStatus = requireArguments().getBoolean("shouldIncreaseStatus")
        isPagingReview = requireArguments().getBoolean("isPagingReview")

        // fragmentView must already be set by onCreateView, or this lateinit access throws.
        viewResult = fragmentView.findViewById(R.id.view_result)
        ivTts = fragmentView.findViewById(R.id.iv_tts)
        tvTerm = fragmentView.findViewById(R.id.tv_term)
        tvTranslation = fragmentView.findViewById(R.id.tv_translation)
        tvSentence = fragmentView.findViewById(R.id.tv_sentence)
        viewStatus = fragmentView.findViewById(R.id.view_status)
        viewOpenTorriTraDialog = fragmentView.findViewById(R.id.iv_edit_card)

        tvResult = fragmentView.findViewById(R.id.tv_result)
        ivResult = fragmentView.findViewById(R.id.iv_result)
        viewResultBg = fragmentView.findViewById(R.id.view_result_bg)
        // The same answer panel serves both the incorrect and the almost results.
        viewShowAnswer = fragmentView.findViewById(R.id.view_incorrect_answer)
        tvShowAnswer = fragmentView.findViewById(R.id.tv_incorrect_answer)
    }

    /**
     * Delivered on the main thread because it touches views. An ignored card closes this page; any
     * other status re-renders it without a further increase.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardStatusChanged(onStatusChanged: EventsCardDialogs.OnStatusChanged) {
        if (onStatusChanged.status == CardModel.STATUS_IGNORED) {
            onDismissDialogEvent()
        } else {
            shouldUpdateStatus = false
            fetchCardAndReady()
        }
    }

    /**
     * Phrase creation needs no handling on this page.
     */
    override fun onPhraseCreated(term: String) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_activity_result, container, false)
        return fragmentView
    }

    /**
     * Removes the top back-stack entry; parentActivity must be non-null here.
     */
    override fun onDismissDialogEvent() {
        parentActivity!!.supportFragmentManager.popBackStack()
    }

    /**
     * Rendering on every start refreshes the status after the user returns from another screen.
     */
    override fun onStart() {
        super.onStart()
        fetchCardAndReady()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Packs the arguments under the keys that onActivityCreated reads; shouldIncreaseStatus is
         * stored in the shouldUpdateStatus field.
         */
        fun newInstance(type: Int, term: String, answer: String, result: Int, shouldIncreaseStatus: Boolean, isPagingReview: Boolean): ResultActivityFragment {
            val fragment = ResultActivityFragment()
            val args = Bundle()
            args.putString("term", term)
            args.putInt("type", type)
            args.putString("answer", answer)
            args.putInt("result", result)
            args.putBoolean("shouldIncreaseStatus", shouldIncreaseStatus)
            args.putBoolean("isPagingReview", isPagingReview)
            fragment.arguments = args
            return fragment
        }
    }
}
