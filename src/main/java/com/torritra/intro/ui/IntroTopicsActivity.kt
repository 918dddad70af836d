/*
 * Shows a two-column grid of topics to pick during onboarding. Once at least five are chosen, it
 * stores them on the shared OnboardingController and opens the next screen. onCreate logs an
 * analytics event, sets up the toolbar with an up arrow, builds the grid and attaches the continue
 * handler. The controller's isRegister flag then picks the registration screen or the finish
 * screen.
 */
package com.torritra.intro.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.intro.content.helpers.OnboardingController
import com.torritra.util.LQAnalytics
import app.intro.onboarding.ui.topics.TopicsAdapter
import com.torritra.util.LocaleManager
import io.github.inflationx.viewpump.ViewPumpContextWrapper

class IntroTopicsActivity: AppCompatActivity() {

    /**
     * These are set only in onCreate, so the continue handler depends on onCreate having run
     * first.
     */
    var recyclerView: RecyclerView? = null
    var adapter: TopicsAdapter? = null
    var layoutManager: GridLayoutManager? = null

    /**
     * Wrapping here, before any resources load, makes every string and layout on this screen use
     * the interface language LocaleManager supplies.
     */
    override fun attachBaseContext(newBase: Context) = super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleManager.setLocale(newBase)))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_topics)

        LQAnalytics.logEvent("onboarding_topics", null)

        val toolbar: Toolbar = findViewById(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        delegate.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recyclerView = findViewById(R.id.rv_content)

        // Two columns with vertical scrolling, in normal order.
        layoutManager = GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false)
        recyclerView!!.layoutManager = layoutManager

        adapter = TopicsAdapter(this)
        recyclerView!!.adapter = adapter

        val continueTxt: View = findViewById(R.id.tv_continue)!!

        continueTxt.setOnClickListener {
            // At least 5 topics must be selected before continuing
            if(adapter?.selectedTopics!!.size < 5) {
                // With, say, four topics chosen, this dialog appears, nothing is stored and the
                // user stays on this screen.
                val builder = AlertDialog.Builder(this)
                builder.setTitle("")
                builder.setMessage("Please choose at least 5 topics. You can update these later at any time.")
                builder.setPositiveButton("OK", null)

                val alertDialog: AlertDialog = builder.create()
                alertDialog.show()
            } else {
                OnboardingController.instance.run {
                    // The selection is written to the controller before either screen starts, so
                    // the next screen can read it there.
                    topics = adapter?.selectedTopics!!
                    if(isRegister) {
                        val intent = Intent(this@IntroTopicsActivity, RegisterActivity::class.java)
                        // The options bundle gives the launch a scene-transition animation from
                        // this activity.
                        this@IntroTopicsActivity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this@IntroTopicsActivity).toBundle())
                    } else {
                        val intent = Intent(this@IntroTopicsActivity, IntroFinishActivity::class.java)
                        this@IntroTopicsActivity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this@IntroTopicsActivity).toBundle())
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button, and the result still comes from
            // the superclass.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
