/*
 * Runs one multiple-choice exercise: it shows a card term, with a smaller reading line below it,
 * and up to four answer options, and posts the chosen option's translation over the EventBus. The
 * MultiChoiceActivity is rebuilt from the JSON in the fragment arguments. onActivityCreated then
 * maps the option views into two index-aligned arrays. On each onStart, readyViews loads the user
 * profile and the card from Realm, picks the reading text from the language and the script
 * setting, fills the options, and wires text-to-speech. Option slot i always shows
 * translations[i], so the two arrays and the translations list must stay in the same order.
 */
package com.torritra.commons.ui.fragments.review

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torritra.R
import com.torritra.commons.controllers.ActivitiesController
import com.torritra.commons.controllers.TextToSpeechManager
import com.torritra.commons.events.EventsVocabulary
import com.torritra.home.content.activities.MultiChoiceActivity
import com.torritra.home.content.activities.base.VocabularyActivity
import com.torritra.util.GlobalSettings
import com.torritra.util.RealmUtils
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import io.realm.Realm

class MultiChoiceActivityFragment : Fragment() {
    private var alreadyPlayed = false
    private var fragmentView: View? = null

    private var ivTts: View? = null

    private var tvTerm: TextView? = null

    private var tvOption1: TextView? = null
    private var tvOption2: TextView? = null
    private var tvOption3: TextView? = null
    private var tvOption4: TextView? = null

    private var viewOption1: View? = null
    private var viewOption2: View? = null
    private var viewOption3: View? = null
    private var viewOption4: View? = null

    /**
     * Four slots, filled in onActivityCreated. Index i here and in arrayViewOptions matches
     * translations[i].
     */
    val arrayOptions = Array<TextView?>(4, { null })
    private val arrayViewOptions = Array<View?>(4, { null })
    private var multiChoiceActivity: MultiChoiceActivity? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val json = requireArguments().getString("activity")
        multiChoiceActivity = Gson().fromJson(json, MultiChoiceActivity::class.java)
        ivTts = fragmentView!!.findViewById(R.id.iv_tts)
        tvTerm = fragmentView!!.findViewById(R.id.tv_term)

        viewOption1 = fragmentView!!.findViewById(R.id.view_first_option)
        arrayViewOptions[0] = viewOption1
        viewOption2 = fragmentView!!.findViewById(R.id.view_second_option)
        arrayViewOptions[1] = viewOption2
        viewOption3 = fragmentView!!.findViewById(R.id.view_third_option)
        arrayViewOptions[2] = viewOption3
        viewOption4 = fragmentView!!.findViewById(R.id.view_fourth_option)
        arrayViewOptions[3] = viewOption4

        tvOption1 = fragmentView!!.findViewById(R.id.tv_option)
        arrayOptions[0] = tvOption1
        tvOption2 = fragmentView!!.findViewById(R.id.tv_option_2)
        arrayOptions[1] = tvOption2
        tvOption3 = fragmentView!!.findViewById(R.id.tv_option_3)
        arrayOptions[2] = tvOption3
        tvOption4 = fragmentView!!.findViewById(R.id.tv_option_4)
        arrayOptions[3] = tvOption4
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_activity_multi_choice, container, false)
        return fragmentView
    }

    override fun onStart() {
        super.onStart()

        val updateBottomView = EventsVocabulary.OnActivityUpdateBottomView()
        updateBottomView.showWhat = ActivitiesController.SHOW_SUBMIT_SKIP
        EventBus.getDefault().post(updateBottomView)

        readyViews()
    }

    fun readyViews() {
        // use closes the Realm instance when the block ends, even on an exception, so the card is
        // only read inside it.
        Realm.getDefaultInstance().use { realm ->
            val profile = RealmUtils.fetchUser(realm)
            // A stored user profile is required; if there is none, the !! throws.
            val sourceLang = profile!!.language
            // cardTerm must be non-null here, and the card is looked up for the profile's
            // language.
            val card = RealmUtils.fetchCard(realm, multiChoiceActivity?.cardTerm!!, sourceLang)

            // Nothing is shown when the card is not stored locally
            card?.let {
                // For "zh", the Pinyin setting uses the first transliteration and Traditional uses
                // the first altScript entry. "ja" maps Romaji and Hiragana the same way. Any other
                // language, any other setting, or an empty list gives "". For example, "ja" with
                // Hiragana and one altScript entry gives that entry's value.
                val transliteration = when {
                    sourceLang == "zh" -> when (GlobalSettings.getAsianChineseScript()) {
                        "Pinyin" -> card.transliteration.let {
                            if (it != null && it.size > 0) {
                                it[0]!!.value
                            } else
                                ""
                        }
                        "Traditional" -> card.altScript.let {
                            if (it != null && it.size > 0) {
                                it[0]!!.value
                            } else
                                ""
                        }
                        else -> ""
                    }
                    sourceLang == "ja" -> when (GlobalSettings.getAsianJapaneseScript()) {
                        "Romaji" -> card.transliteration.let {
                            if (it != null && it.size > 0) {
                                it[0]!!.value
                            } else
                                ""
                        }
                        "Hiragana" -> card.altScript.let {
                            if (it != null && it.size > 0) {
                                it[0]!!.value
                            } else
                                ""
                        }
                        else -> ""
                    }
                    else -> ""
                }

                // The reading line is shrunk to half size. With the term "你好" (length 2) and the
                // reading "nihao" (length 5), the span runs from 2 to 8 and covers the newline and
                // the reading. With an empty reading it covers only the newline.
                val combinedText = "${card.term}\n$transliteration"
                val spannable = SpannableString(combinedText)
                spannable.setSpan(RelativeSizeSpan(0.5f), card.term!!.length,
                                  card.term!!.length + 1 + transliteration!!.length,
                                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvTerm?.let {
                    it.text = spannable
                }

                // Replays the term on tap; setOnClickListener replaces any listener set on an
                // earlier start.
                ivTts!!.setOnClickListener {
                    multiChoiceActivity?.let { vocabularyActivity ->
                        vocabularyActivity.cardTerm?.let { term ->
                            TextToSpeechManager.speak(activity, term)
                        }
                    }
                }
                // The automatic playback happens only on the first start of this instance.
                if (!alreadyPlayed) {
                    multiChoiceActivity?.let { vocabularyActivity ->
                        vocabularyActivity.cardTerm?.let { term ->
                            TextToSpeechManager.autoSpeak(activity, term)
                        }
                    }
                    alreadyPlayed = true
                }

                // A non-empty translation fills its slot and becomes tappable. An empty one makes
                // its container INVISIBLE, which keeps its layout space, so the other options do
                // not shift.
                multiChoiceActivity?.translations!!.forEachIndexed { index, translation ->
                    if (translation != "") {
                        arrayOptions[index]?.text = translation
                        arrayOptions[index]?.setOnClickListener {
                            // This keeps the selection single: the tapped option flips its
                            // selected state and every other option is cleared. The event below is
                            // posted on each tap, whatever the new state is.
                            multiChoiceActivity?.translations!!.forEachIndexed { i, _ ->
                                if (i == index) {
                                    arrayOptions[i]?.isSelected = !(arrayOptions[i]?.isSelected ?: true)
                                } else
                                    arrayOptions[i]?.isSelected = false
                            }
                            val onActivityAnswerUpdated = EventsVocabulary.OnActivityAnswerUpdated()
                            // The answer sent is the translation text itself, not the index of the
                            // slot.
                            onActivityAnswerUpdated.answer = multiChoiceActivity?.translations!![index]
                            EventBus.getDefault().post(onActivityAnswerUpdated)
                        }
                    } else {
                        arrayViewOptions[index]?.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    companion object {
        /**
         * It uses the same argument keys as the dictation fragment, and onActivityCreated reads
         * back only "activity".
         */
        fun newInstance(vocabularyActivity: VocabularyActivity,
                        isPagingReview: Boolean): MultiChoiceActivityFragment {
            val fragment = MultiChoiceActivityFragment()
            val bundle = Bundle()
            val json = Gson().toJson(vocabularyActivity)
            bundle.putString("activity", json)
            bundle.putBoolean("isPagingReview", isPagingReview)
            fragment.arguments = bundle
            return fragment
        }
    }
}
