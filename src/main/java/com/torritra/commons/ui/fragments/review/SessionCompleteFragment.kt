/*
 * Shows the end-of-review screen: a coin count, an optional tip bubble, and a message that is
 * hidden when SRS cards are due. newInstance packs the coin total and the due-card flag into the
 * arguments. onCreateView inflates and keeps the root view, and onActivityCreated then reads the
 * arguments back and wires up the child views, so it relies on onCreateView having run first.
 * onStart posts an event on the default EventBus asking the bottom view to switch to the
 * session-complete state.
 */
package com.torritra.commons.ui.fragments.review

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.torritra.R
import com.torritra.commons.controllers.ActivitiesController
import com.torritra.commons.events.EventsVocabulary
import com.torritra.commons.ui.views.CoinsEarnedView
import com.torritra.util.GlobalSettings
import com.torritra.util.LQAnalytics
import org.greenrobot.eventbus.EventBus

class SessionCompleteFragment : Fragment() {
    /**
     * Root view kept so onActivityCreated can look up children; it stays null until onCreateView
     * has run.
     */
    private var fragmentView: View? = null
    private var viewTip: View? = null
    private var viewMore: View? = null
    private var viewGotIt: View? = null
    private var viewNoMoreLingQs: View? = null
    private var viewFirstTip: View? = null
    private var viewLargerTip: View? = null
    private var coinsEarned = 0
    private var coinsEarnedView: CoinsEarnedView? = null
    private var isThereSrsDueCards = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // These keys must match the ones written in newInstance, and requireArguments throws if
        // the fragment was created without arguments.
        coinsEarned = requireArguments().getInt("coins")
        isThereSrsDueCards = requireArguments().getBoolean("srs")

        viewTip = fragmentView!!.findViewById(R.id.view_tip)
        viewMore = fragmentView!!.findViewById(R.id.iv_tell_more)
        // The click swaps the short tip for the larger one; viewFirstTip and viewLargerTip are
        // assigned further down, but before any click can reach this listener.
        viewMore!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                viewMore!!.visibility = View.GONE
                viewFirstTip!!.visibility = View.GONE
                viewLargerTip!!.visibility = View.VISIBLE
                viewTip!!.setBackground(
                    ContextCompat.getDrawable(requireActivity(), R.drawable.dr_session_complete_bubble_bg)
                )
            }
        })
        viewGotIt = fragmentView!!.findViewById(R.id.tv_got_it)
        // The tip starts visible only while the global flag is true, and tapping "got it" clears
        // the flag so later sessions start with the tip hidden.
        if (!GlobalSettings.isSessionCompleteGotIt) {
            viewTip!!.visibility = View.INVISIBLE
        } else {
            viewGotIt!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    GlobalSettings.setSessionCompleteGotIt(false)
                    viewTip!!.visibility = View.INVISIBLE
                }
            })
        }
        viewNoMoreLingQs = fragmentView!!.findViewById(R.id.tv_no_more_lingqs)
        if (isThereSrsDueCards) viewNoMoreLingQs!!.visibility = View.INVISIBLE

        viewFirstTip = fragmentView!!.findViewById(R.id.view_first_tip)
        viewLargerTip = fragmentView!!.findViewById(R.id.view_larger_hint)

        coinsEarnedView = fragmentView!!.findViewById(R.id.view_coins)
        // The absolute value is displayed and the sign only picks the style constant, e.g. -5
        // shows 5 with COINS_POSITIVE and 5 shows 5 with COINS_NEGATIVE, while 0 takes the else
        // branch.
        coinsEarnedView!!.updateCoins(
            Math.abs(coinsEarned),
            when(coinsEarned > 0) {
                true -> CoinsEarnedView.COINS_NEGATIVE
                else -> CoinsEarnedView.COINS_POSITIVE
            }
        )

        LQAnalytics.logEvent("finished_review", null)
    }

    companion object {
        fun newInstance(coins: Int, isThereSrsDueCards: Boolean): SessionCompleteFragment {
            val args = Bundle().apply {
                putInt("coins", coins)
                putBoolean("srs", isThereSrsDueCards)
            }
            return SessionCompleteFragment().apply {
                arguments = args
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fragment_activity_session_complete, container, false)
        return fragmentView
    }


    override fun onStart() {
        super.onStart()
        // This is posted on every start, so returning to the fragment re-sends the bottom-view
        // update.
        EventBus.getDefault().post(
            EventsVocabulary.OnActivityUpdateBottomView().apply {
                showWhat = ActivitiesController.SHOW_SESSION_COMPLETE
            }
        )
    }

}
