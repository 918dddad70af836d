/*
 * Runs one cloze exercise. The ClozeActivity arrives as JSON in the arguments, its card is looked
 * up in Realm, and the server is asked for a cloze test for that card in the user's language. A
 * found test is shown as a sentence with the target word blanked out, plus answer buttons with the
 * correct term inserted at a random position among the incorrect ones. Choices are posted on the
 * default EventBus as answer updates. A failure, an unsuccessful response or a test that was not
 * found hides the options and posts Skip instead.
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
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.CardService
import com.torritra.commons.network.beans.requests.RequestClozeTestModel
import com.torritra.home.content.activities.ClozeActivity
import com.torritra.home.content.activities.base.VocabularyActivity
import com.torritra.util.RealmUtils
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Random

class ClozeActivityFragment : Fragment() {

    /**
     * A copy of the activity deserialized from the arguments. The options list filled in
     * readyViews is stored on this copy, not on the object passed to newInstance.
     */
    private var activity: ClozeActivity? = null
    private var fragmentView: View? = null
    /**
     * Slots 0 to 3 hold the four option texts and their containers in screen order, and index i of
     * options always maps to slot i.
     */
    private val arrayOptions = arrayOfNulls<TextView?>(4)
    private val arrayViewOptions = arrayOfNulls<View?>(4)

    private var cardService: CardService? = null

    private var viewOption1: View? = null
    private var viewOption2: View? = null
    private var viewOption3: View? = null
    private var viewOption4: View? = null

    private var tvSentence: TextView? = null
    private var tvOption1: TextView? = null
    private var tvOption2: TextView? = null
    private var tvOption3: TextView? = null
    private var tvOption4: TextView? = null

    private var clozeTest: RequestClozeTestModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_activity_cloze, container, false)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Gson builds a ClozeActivity from the JSON that newInstance wrote from a
        // VocabularyActivity. Only the fields present in that JSON are filled.
        activity = Gson().fromJson(requireArguments().getString("activity"), ClozeActivity::class.java)

        //Views
        tvSentence = fragmentView!!.findViewById(R.id.tv_sentence)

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

        val updateBottomView = EventsVocabulary.OnActivityUpdateBottomView()
        // The bottom bar is set to submit and skip before the request is sent.
        updateBottomView.showWhat = ActivitiesController.SHOW_SUBMIT_SKIP
        EventBus.getDefault().post(updateBottomView)
        fetchClozeTest()
    }

    private fun showErrorMessage() {
        // Hides all four option containers but leaves the sentence view untouched.
        for (viewsOption in arrayViewOptions) {
            viewsOption?.visibility = View.GONE
        }
        EventBus.getDefault().post(EventsVocabulary.Skip())
    }

    private fun fetchClozeTest() {
        // Created once, on the first fetch, and reused by later calls.
        if (cardService == null) {
            cardService = RestClient.getInstance().retrofit.create(CardService::class.java)
        }

        // Content stays hidden and the spinner shown until a response or a failure arrives.
        fragmentView!!.findViewById<View>(R.id.view_layout).visibility = View.GONE
        fragmentView!!.findViewById<View>(R.id.progress_circular).visibility = View.VISIBLE

        // use closes the Realm when the block ends. The callbacks capture only language and the
        // card id, which are read before enqueue. The block throws if the user, card term,
        // language or card is missing.
        Realm.getDefaultInstance().use { realm ->
            val user = RealmUtils.fetchUser(realm)!!
            val language = user.language
            val card = RealmUtils.fetchCard(realm, activity?.cardTerm!!, language)
            // On Android, Retrofit delivers these callbacks on the main thread, so they change
            // views directly.
            cardService!!.getClozeTest(language!!, card!!.id).enqueue(object : Callback<RequestClozeTestModel> {
                override fun onFailure(call: Call<RequestClozeTestModel>, t: Throwable) {
                    fragmentView!!.findViewById<View>(R.id.progress_circular).visibility = View.GONE
                    fragmentView!!.findViewById<View>(R.id.view_layout).visibility = View.VISIBLE
                    showErrorMessage()
                }

                override fun onResponse(call: Call<RequestClozeTestModel>, response: Response<RequestClozeTestModel>) {
                    fragmentView!!.findViewById<View>(R.id.progress_circular).visibility = View.GONE
                    fragmentView!!.findViewById<View>(R.id.view_layout).visibility = View.VISIBLE
                    // Unsuccessful responses, like a sentence not found, hide the options and skip.
                    if (response.isSuccessful) {
                        clozeTest = response.body()
                        // A null body makes isFound evaluate to null, which is not true, so that
                        // case also goes to showErrorMessage.
                        if (clozeTest?.isFound == true) readyViews()
                        else showErrorMessage()
                    } else showErrorMessage()
                }
            })
        }
    }

    /**
     * Builds the sentence and option buttons from clozeTest and activity, both read with !!, so it
     * must run only after a successful fetch.
     */
    fun readyViews() {
        activity?.options = ArrayList()
        val stringBuilder = StringBuilder()
        for (fragment in clozeTest!!.fragments!!) {
            // Line breaks are stripped from each fragment's text. Occurrence fragments become ____
            // and the rest are joined, so "I ", "eat" (occurrence) and " apples" give "I ____
            // apples".
            fragment.text = fragment.text!!.replace("\n", "")
            if (fragment.isOccurrence) stringBuilder.append("____")
            else stringBuilder.append(fragment.text)
        }
        tvSentence!!.text = stringBuilder.toString()

        //Add cards as options
        val randomGenerator = Random()
        val incorrects = clozeTest!!.incorrectAnswers
        // nextInt(size + 1) yields 0 to size. With 3 incorrect answers, a draw of 0 puts the
        // correct term first and a draw of 3 puts it last. The insert changes clozeTest's own
        // incorrect list.
        val correctRandomNumber = randomGenerator.nextInt(incorrects!!.size + 1)
        incorrects.add(correctRandomNumber, activity?.cardTerm!!)

        for (terms in incorrects) activity?.options!!.add(terms)

        for (i in activity?.options!!.indices) {
            val answer = activity?.options!![i]
            // An empty term makes its container INVISIBLE, so it keeps its space in the layout.
            if (answer != "") {
                arrayOptions[i]?.text = answer
                // Each tap speaks the term, flips this option's selection and clears all the
                // others, so at most one option is selected. The answer is posted even when the
                // tap deselects it.
                arrayOptions[i]?.setOnClickListener {
                    TextToSpeechManager.speak(getActivity(), answer)
                    for (j in activity?.options!!.indices) {
                        if (j == i) arrayOptions[j]?.isSelected = !arrayOptions[j]?.isSelected!!
                        else arrayOptions[j]?.isSelected = false
                    }
                    val eventsVocabularyAnswer = EventsVocabulary.OnActivityAnswerUpdated()
                    eventsVocabularyAnswer.answer = activity?.options!![i]
                    EventBus.getDefault().post(eventsVocabularyAnswer)
                }
            } else arrayViewOptions[i]?.visibility = View.INVISIBLE
        }
    }

    companion object {
        /**
         * Stores the activity as JSON under the "activity" key, which onActivityCreated reads
         * back.
         */
        fun newInstance(vocabularyActivity: VocabularyActivity): ClozeActivityFragment {
            val fragment = ClozeActivityFragment()
            val args = Bundle()
            args.putString("activity", Gson().toJson(vocabularyActivity))
            fragment.arguments = args
            return fragment
        }
    }
}
