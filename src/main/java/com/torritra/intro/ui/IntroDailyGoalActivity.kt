/*
 * Onboarding step that lists daily goals from DailyGoalAdapter. When an item is tapped, it stores
 * that goal in the shared OnboardingController and opens IntroTopicsActivity with a scene
 * transition. The toolbar's up arrow is routed to onBackPressed.
 */
package com.torritra.intro.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shared.intro.common.adapters.DailyGoalAdapter
import com.torritra.R
import com.torritra.commons.interfaces.BaseItemClickListener
import com.torritra.intro.content.helpers.OnboardingController
import com.torritra.util.LQAnalytics
import io.github.inflationx.viewpump.ViewPumpContextWrapper

class IntroDailyGoalActivity : AppCompatActivity() {
    companion object {
        private const val defaultIndex = 0
    }

    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: DailyGoalAdapter? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_daily_goal)

        LQAnalytics.logEvent("onboarding_goal", null)

        // Setup toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        delegate.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        recyclerView = findViewById(R.id.rv_content)
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView!!.layoutManager = layoutManager
        adapter = DailyGoalAdapter(context = this)
        recyclerView?.adapter = adapter
        // A tapped item must carry a goal: a null goal throws NullPointerException at !! before
        // anything is stored.
        adapter!!.itemClickListener = object : BaseItemClickListener<DailyGoalAdapter.Item> {
            override fun onItemClick(data: DailyGoalAdapter.Item) {
                openTopicsActivity(goal = data.goal!!)
            }
        }
    }

    /**
     * The home (up) item goes back like the system back key; the result still comes from super, so
     * other items pass through unchanged.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun openTopicsActivity(goal: Int) {
        // Inside apply, this is the Intent, so startActivity receives the Intent plus a transition
        // bundle built from this activity.
        Intent(this, IntroTopicsActivity::class.java).apply {
            // The goal is written before the next screen starts, replacing the default of 0 or an
            // earlier pick if the user came back and chose again.
            OnboardingController.instance.dailyGoal = goal
            startActivity(
                this,
                ActivityOptionsCompat.makeSceneTransitionAnimation(this@IntroDailyGoalActivity).toBundle()
            )
        }
    }
}
