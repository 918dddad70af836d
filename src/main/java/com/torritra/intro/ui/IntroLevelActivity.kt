/*
 * Onboarding step that lists levels from LevelAdapter. Tapping an item writes its level into
 * OnboardingController and opens IntroDailyGoalActivity with a scene transition. The screen is
 * reached either from the language screen or, in single-language builds, directly from the intro
 * button, and the up arrow goes back.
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
import app.shared.intro.common.adapters.LevelAdapter
import com.torritra.R
import com.torritra.commons.interfaces.BaseItemClickListener
import com.torritra.intro.content.helpers.OnboardingController
import com.torritra.util.LQAnalytics
import io.github.inflationx.viewpump.ViewPumpContextWrapper

class IntroLevelActivity : AppCompatActivity() {
    companion object {
        private const val defaultIndex = 0
    }

    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: LevelAdapter? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_level)

        LQAnalytics.logEvent("onboarding_level", null)

        // Setup toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        delegate.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        // The list is vertical and not reversed, and the adapter is given this activity as its
        // context.
        recyclerView = findViewById(R.id.rv_content)
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView!!.layoutManager = layoutManager
        adapter = LevelAdapter(context = this)
        recyclerView!!.adapter = adapter
        // A tapped item must carry a level; a null level throws NullPointerException at !! and
        // nothing is stored.
        adapter!!.itemClickListener = object : BaseItemClickListener<LevelAdapter.Item> {
            override fun onItemClick(data: LevelAdapter.Item) {
                openDailyGoalActivity(level = data.level!!)
            }
        }
    }

    /**
     * Up acts like back; the return value still comes from super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens the daily goal screen after storing the level.
     */
    private fun openDailyGoalActivity(level: Int) {
        Intent(this, IntroDailyGoalActivity::class.java).apply {
            // Replaces the controller's default level of 1; IntroFinishActivity passes this field
            // as level when it registers.
            OnboardingController.instance.level = level
            // Inside apply, this is the Intent, and the transition options are built from the
            // activity.
            startActivity(
                this,
                ActivityOptionsCompat.makeSceneTransitionAnimation(this@IntroLevelActivity).toBundle()
            )
        }
    }
}
