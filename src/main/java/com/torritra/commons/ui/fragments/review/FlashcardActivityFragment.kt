/*
 * newInstance stores the activity as JSON. onActivityCreated parses it back and makes the whole
 * view post a flip request. Each onStart asks the host's bottom bar for the flip button and calls
 * readyViews. readyViews loads the card from Realm, fills every part, then shows or hides each
 * part by the front's settings. fragmentView and flashcardActivity are set in onCreateView and
 * onActivityCreated, so readyViews depends on both having run first.
 */
package com.torritra.commons.ui.fragments.review

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.torritra.R
import com.torritra.commons.controllers.ActivitiesController
import com.torritra.commons.controllers.TextToSpeechManager
import com.torritra.commons.events.EventsVocabulary
import com.torritra.commons.ui.views.StatusTorriTraView
import com.torritra.commons.ui.views.VocabularyHintsView
import com.torritra.home.content.activities.base.VocabularyActivity
import com.torritra.util.GlobalSettings
import com.torritra.util.RealmUtils
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

/**
 * The front of a flashcard (type 0) or of a reverse flashcard (type 1): the parts of the card that
 * the review settings show on that front (term, translation, phrase, status). A tap on the card,
 * or the host's flip button, turns it to its back (ResultActivityFragment).
 */
class FlashcardActivityFragment : Fragment() {
    /**
     * Set after the first auto-speech, so the term is spoken once per fragment instance even
     * though readyViews runs on every onStart.
     */
    private var alreadyPlayed = false
    /**
     * Kept from onCreateView; later methods dereference it with !!, so they must not run before it
     * is set.
     */
    private var fragmentView: View? = null
    /**
     * Stays null until onActivityCreated parses the arguments. readyViews then treats null as the
     * normal front and looks up a null term.
     */
    private var flashcardActivity: VocabularyActivity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_activity_flashcard, container, false)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reads the JSON that newInstance stored under "activity"; requireArguments throws if the
        // fragment has no arguments.
        flashcardActivity = Gson().fromJson(requireArguments().getString("activity"), VocabularyActivity::class.java)
        // The event's isShowBack = true asks the host to turn to the back.
        fragmentView!!.setOnClickListener {
            EventBus.getDefault().post(EventsVocabulary.OnActivityFlashCardClicked().apply { isShowBack = true })
        }
    }

    override fun onStart() {
        super.onStart()
        // Posted on every start, so returning to this front brings the flip button back.
        EventBus.getDefault().post(EventsVocabulary.OnActivityUpdateBottomView().apply { showWhat = ActivitiesController.SHOW_FLIP_CARD })
        readyViews()
    }

    private fun readyViews() {
        val view = fragmentView!!
        // Any type other than the reverse one uses the normal front's settings.
        val reverse = flashcardActivity?.type == ActivitiesController.ACTIVITY_FLASHCARD_REVERSE
        val showTerm = if (reverse) GlobalSettings.isFlashCardReverseFrontTermActive else GlobalSettings.isFlashCardFrontTermActive
        val showTranslation =
            if (reverse) GlobalSettings.isFlashCardReverseFrontTranslationActive else GlobalSettings.isFlashCardFrontTranslationActive
        val showPhrase = if (reverse) GlobalSettings.isFlashCardReverseFrontPhraseActive else GlobalSettings.isFlashCardFrontPhraseActive
        val showStatus = if (reverse) GlobalSettings.isFlashCardReverseFrontStatusActive else GlobalSettings.isFlashCardFrontStatusActive
        // use closes the Realm after the block, also on the early return when no card matches. In
        // that case the visibility lines after the block are skipped and the views keep their
        // layout state.
        Realm.getDefaultInstance().use { realm ->
            val card = RealmUtils.fetchCard(realm, flashcardActivity?.cardTerm, RealmUtils.fetchLanguage(realm)) ?: return
            view.findViewById<TextView>(R.id.tv_term).text = card.term
            view.findViewById<VocabularyHintsView>(R.id.view_hints).drawHints(card.hints ?: emptyList())
            view.findViewById<TextView>(R.id.tv_sentence).text = card.fragment
            view.findViewById<StatusTorriTraView>(R.id.view_status).updateStatus(card.status, card.extendedStatus)
            // Tapping speaks the term whatever showTerm says, though the button itself is hidden
            // along with the term.
            view.findViewById<View>(R.id.iv_tts).setOnClickListener { TextToSpeechManager.speak(activity, card.term) }
            // Auto-speech only when the term is shown on this front, so a hidden term is not read
            // aloud.
            if (showTerm && !alreadyPlayed) {
                TextToSpeechManager.autoSpeak(activity, card.term)
                alreadyPlayed = true
            }
        }
        // INVISIBLE rather than GONE keeps each hidden part's space, so the layout does not shift
        // between settings.
        view.findViewById<View>(R.id.tv_term).visibility = if (showTerm) View.VISIBLE else View.INVISIBLE
        view.findViewById<View>(R.id.iv_tts).visibility = if (showTerm) View.VISIBLE else View.INVISIBLE
        view.findViewById<View>(R.id.view_hints).visibility = if (showTranslation) View.VISIBLE else View.INVISIBLE
        view.findViewById<View>(R.id.tv_sentence).visibility = if (showPhrase) View.VISIBLE else View.INVISIBLE
        view.findViewById<View>(R.id.view_status).visibility = if (showStatus) View.VISIBLE else View.INVISIBLE
    }

    companion object {
        /**
         * The activity travels as JSON in the arguments, as for the other activity fragments.
         */
        fun newInstance(vocabularyActivity: VocabularyActivity?): FlashcardActivityFragment {
            val fragment = FlashcardActivityFragment()
            val args = Bundle()
            // Gson writes a null activity as the JSON text null, which fromJson reads back as
            // null.
            args.putString("activity", Gson().toJson(vocabularyActivity))
            fragment.arguments = args
            return fragment
        }
    }
}
