/*
 * Shows a term's community hints, fetched from a word service, and lets the user adopt one as
 * their own hint for that term. The lifecycle sets the order of work: onActivityCreated reads the
 * term argument, wires the back and speech buttons and shows the spinner. onStart then loads the
 * user's language from Realm, and onResume starts callHints only once that language is known.
 * onPause cancels the request that is still running. When a response succeeds, an adapter is put
 * on the list; tapping a hint saves it through DataRepositoryManager, then logs an analytics
 * event, posts an event and queues a background job.
 */
package com.torritra.commons.ui.fragments

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torritra.TorriTraApplication
import com.torritra.R
import com.torritra.commons.controllers.TextToSpeechManager
import com.torritra.commons.events.EventsCardDialogs
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.WordService
import com.torritra.commons.network.jobs.CardUpdateHintsJob
import com.torritra.commons.persistent.DataRepositoryManager
import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.ui.adapters.CommunityHintsAdapter
import com.torritra.util.LQAnalytics
import com.torritra.util.RealmUtils
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommunityHintsFragment : Fragment() {
    /**
     * Assigned in onAttach by a cast, so a host that is not an AppCompatActivity throws
     * ClassCastException there.
     */
    private var parentActivity: AppCompatActivity? = null
    private var fragmentView: View? = null
    private var term: String? = null
    /**
     * Created on the first callHints and reused by every later resume.
     */
    private var wordService: WordService? = null
    private var language: String? = null

    private var viewHints: RecyclerView? = null
    /**
     * Holds the most recent request so that onPause can cancel it.
     */
    private var hintsCall: Call<List<HintModel>>? = null

    private fun callHints() {
        if (wordService == null) {
            wordService = RestClient.getInstance().retrofit.create(
                WordService::class.java
            )
        }
        // Both values are asserted non-null: onResume checks language first, and term comes from
        // the arguments read in onActivityCreated.
        val call: Call<List<HintModel>> = wordService!!.getHintsForWord(
            language!!,
            term!!,
            true
        )
        hintsCall = call
        call.enqueue(object : Callback<List<HintModel>> {
            override fun onResponse(
                call: Call<List<HintModel>>,
                response: Response<List<HintModel>>
            ) {
                // Hides the spinner on every response, including unsuccessful ones, which leave
                // the list unchanged.
                fragmentView!!.findViewById<View>(R.id.progress_circular).visibility = View.GONE
                if (response.isSuccessful) {
                    // A null body leaves hintsAdapter null, so no listener is attached and the
                    // posted runnable sets a null adapter.
                    val hintsAdapter =
                        response.body()?.let { CommunityHintsAdapter(it) }
                    hintsAdapter?.setOnHintClickedListener(object :
                        CommunityHintsAdapter.OnHintClickedListener {
                        override fun onHintClicked(hintModel: HintModel) {
                            // The term is lowercased before it is passed as the card's key, so
                            // "Cat" and "cat" reach the same card.
                            DataRepositoryManager.getInstance()
                                .cardAddHint(
                                    term!!.lowercase(),
                                    hintModel,
                                    object : RepositoryResultCallback<RepositoryResult> {
                                        override fun onSuccess(result: RepositoryResult) {
                                            LQAnalytics.logEvent("use_existing_hint", null)
                                            val onAddedHint = EventsCardDialogs.OnAddedHint()
                                            onAddedHint.term = term
                                            EventBus.getDefault().post(onAddedHint)
                                            // The job is queued only after the repository reports
                                            // success, so it runs against the hint that was just
                                            // saved.
                                            TorriTraApplication.instance!!.jobManager.addJobInBackground(CardUpdateHintsJob(term!!))
                                        }

                                        // On a failed save nothing is logged, posted or queued.
                                        override fun onError() {}
                                    })
                        }
                    })
                    // The adapter is set through post, so the assignment runs later from the
                    // RecyclerView's message queue rather than inside this callback.
                    Runnable { viewHints!!.adapter = hintsAdapter }.let {
                        viewHints?.post(
                            it
                        )
                    }
                }
            }

            override fun onFailure(call: Call<List<HintModel>>, t: Throwable) {
                // A cancel from onPause ends here with isCanceled true; the spinner is then left
                // as it is, because the next onResume sends a new request.
                if (!call.isCanceled) {
                    fragmentView!!.findViewById<View>(R.id.progress_circular).visibility = View.GONE
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        term = requireArguments().getString(KEY_TERM)
        val ivTts = fragmentView!!.findViewById<View>(R.id.iv_tts)
        val tvTerm = fragmentView!!.findViewById<TextView>(R.id.term)
        val viewBack = fragmentView!!.findViewById<View>(R.id.view_back)
        viewHints = fragmentView!!.findViewById(R.id.hints_view)
        val layoutManager = LinearLayoutManager(parentActivity, RecyclerView.VERTICAL, false)
        // Lets the list measure itself from its items when it sits inside a wrap-content parent.
        layoutManager.isAutoMeasureEnabled = true
        viewHints!!.isNestedScrollingEnabled = true
        viewHints!!.layoutManager = layoutManager
        viewBack.setOnClickListener { parentActivity!!.supportFragmentManager.popBackStack() }
        tvTerm.text = term
        ivTts.setOnClickListener { TextToSpeechManager.speak(activity, term!!) }
        fragmentView!!.findViewById<View>(R.id.progress_circular).visibility = View.VISIBLE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentActivity = context as AppCompatActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fragment_lesson_community_hints, container, false)
        val metrics = DisplayMetrics()
        // The root view's height is set to the full display height in pixels. For example, a
        // display 1920 px tall gives layoutParams of MATCH_PARENT × 1920.
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        val height = metrics.heightPixels
        fragmentView!!.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            height
        )
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        // With no user stored in Realm, language stays null, no request is sent and the spinner
        // stays visible.
        if (language != null) {
            callHints()
        }
    }

    override fun onPause() {
        super.onPause()
        // A request still in flight is cancelled; the next resume asks again.
        hintsCall?.cancel()
    }

    override fun onStart() {
        super.onStart()
        // use closes the Realm instance after the read; when fetchUser returns null, language
        // keeps its earlier value.
        Realm.getDefaultInstance().use { realm ->
            RealmUtils.fetchUser(realm)?.let { language = it.language }
        }
    }

    companion object {
        const val KEY_TERM = "term"

        /**
         * The term is stored under KEY_TERM, and onActivityCreated reads it back from the
         * arguments.
         */
        fun newInstance(term: String): CommunityHintsFragment {
            val fragment = CommunityHintsFragment()
            val args = Bundle()
            args.putString(KEY_TERM, term)
            fragment.arguments = args
            return fragment
        }
    }
}
