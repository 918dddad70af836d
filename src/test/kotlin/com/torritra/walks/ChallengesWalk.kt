package com.torritra.walks

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.Screens
import com.torritra.home.ui.ChallengesActivity
import org.robolectric.Robolectric

/**
 * The challenges list (opened by its intent: nothing on Home starts it), then the 90-day challenge's details, where
 * the user joins it: the screen then shows their rank and stats.
 */
fun challengesWalk(home: Activity, show: (Activity) -> Unit) {
    val list = Robolectric.buildActivity(ChallengesActivity::class.java).setup().get()
    // More than one item, since the second row is tapped.
    Screens.settleUntil { (list.findViewById<RecyclerView>(R.id.rv_challenges).adapter?.itemCount ?: 0) > 1 }
    show(list)
    Screens.tapItem(list, R.id.rv_challenges, 1)
    val details = Screens.follow(list)
    Screens.settleUntil { (details.findViewById<RecyclerView>(R.id.rv_leaderboard).adapter?.itemCount ?: 0) > 0 }
    show(details)
    details.findViewById<View>(R.id.tv_join).performClick()
    Screens.settleUntil { details.findViewById<View>(R.id.tv_rank).visibility == View.VISIBLE }
    // A further fixed wait after joining, before the last print.
    Screens.settle(500)
    show(details)
}
