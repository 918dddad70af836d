/*
 * Runs one dictation exercise: it rebuilds a DictationActivity from the JSON in its arguments,
 * speaks the card term, and sends the answer field's text out over the EventBus. The lifecycle
 * sets the order: onCreateView stores the root view, onActivityCreated reads the arguments and
 * finds the child views in it, and onStart posts the bottom-bar mode and wires the listeners in
 * readyViews. The alreadyPlayed field makes the term play by itself only once per fragment
 * instance, even though onStart runs again each time the fragment comes back.
 */
package com.torritra.commons.ui.fragments.review

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.torritra.R
import com.torritra.commons.controllers.ActivitiesController
import com.torritra.commons.controllers.TextToSpeechManager
import com.torritra.commons.events.EventsVocabulary
import com.torritra.home.content.activities.DictationActivity
import com.torritra.home.content.activities.base.VocabularyActivity
import com.torritra.util.ViewsUtils
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus

class DictationActivityFragment : Fragment() {
    /**
     * Set to true after the first autoSpeak, so a later onStart on the same instance does not
     * replay the term.
     */
    private var alreadyPlayed = false

    private var fragmentView: View? = null

    private var etAnswer: EditText? = null

    private var ivTts: View? = null

    private var isPagingReview: Boolean = false

    private var dictationActivity: DictationActivity? = null

    /**
     * On every edit the whole current text is posted, not just the change, so an emptied field
     * posts an empty answer.
     */
    private val mTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            val onActivityAnswerUpdated = EventsVocabulary.OnActivityAnswerUpdated()
            onActivityAnswerUpdated.answer = s.toString()
            EventBus.getDefault().post(onActivityAnswerUpdated)
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The key must match the one written in newInstance; requireArguments throws if the
        // fragment was built without arguments.
        val json = requireArguments().getString("activity")
        dictationActivity = Gson().fromJson(json, DictationActivity::class.java)
        isPagingReview = requireArguments().getBoolean("isPagingReview")
        // fragmentView is assigned in onCreateView, which runs before onActivityCreated, so these
        // lookups need that order.
        etAnswer = fragmentView!!.findViewById(R.id.et_answer)
        ivTts = fragmentView!!.findViewById(R.id.iv_tts)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        fragmentView =
                inflater.inflate(R.layout.fragment_activity_dictation, container, false)

        return fragmentView
    }

    override fun onStart() {
        super.onStart()

        // SHOW_SUBMIT_SKIP is posted every time the fragment starts.
        val updateBottomView = EventsVocabulary.OnActivityUpdateBottomView()
        updateBottomView.showWhat = ActivitiesController.SHOW_SUBMIT_SKIP
        EventBus.getDefault().post(updateBottomView)

        readyViews()
    }

    private fun readyViews() {
        // Lets the user replay the term by hand at any time; setOnClickListener replaces the
        // listener set on an earlier start.
        ivTts!!.setOnClickListener {
            dictationActivity?.let { vocabularyActivity ->
                vocabularyActivity.cardTerm?.let { card ->
                    TextToSpeechManager.speak(activity, card)
                }
            }
        }
        // The automatic playback uses autoSpeak, and the flag turns it off after the first start.
        if (!alreadyPlayed) {
            dictationActivity?.let { vocabularyActivity ->
                vocabularyActivity.cardTerm?.let { card ->
                    TextToSpeechManager.autoSpeak(activity, card)
                }
            }
            alreadyPlayed = true
        }
        // readyViews runs on every onStart, so the watcher is removed before it is added again.
        etAnswer!!.removeTextChangedListener(mTextWatcher)
        etAnswer!!.addTextChangedListener(mTextWatcher)
        // Only IME_ACTION_SEND is consumed: it hides the keyboard and posts the enter event. Other
        // actions return false, so their default handling still runs.
        etAnswer!!.setOnEditorActionListener { view, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEND) {
                ViewsUtils.hideKeyboardFrom(context, view)
                EventBus.getDefault().post(EventsVocabulary.OnDictationEnterPressed())
                return@setOnEditorActionListener true
            } else false
        }
    }

    companion object {
        /**
         * The activity is passed as JSON under "activity", with the paging flag under
         * "isPagingReview", so that onActivityCreated can rebuild it from the arguments.
         */
        fun newInstance(vocabularyActivity: VocabularyActivity,
                        isPagingReview: Boolean): DictationActivityFragment {
            val fragment =
                    DictationActivityFragment()
            val bundle = Bundle()
            val json = Gson().toJson(vocabularyActivity)
            bundle.putString("activity", json)
            bundle.putBoolean("isPagingReview", isPagingReview)
            fragment.arguments = bundle
            return fragment
        }
    }
}
