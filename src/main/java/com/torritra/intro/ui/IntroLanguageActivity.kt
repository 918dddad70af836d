/*
 * Onboarding step that lists languages from LanguageAdapter. Tapping a normal item stores its
 * language code in OnboardingController and opens IntroLevelActivity. Tapping a beta item first
 * shows a warning dialog whose OK button is handled by LanguageDialogClickListener with that item.
 * The up arrow goes back.
 */
package com.torritra.intro.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shared.intro.common.LanguageDialogClickListener
import app.shared.intro.common.adapters.LanguageAdapter
import com.torritra.R
import com.torritra.commons.interfaces.BaseItemClickListener
import com.torritra.intro.content.helpers.OnboardingController
import com.torritra.util.LQAnalytics
import io.github.inflationx.viewpump.ViewPumpContextWrapper

class IntroLanguageActivity : AppCompatActivity() {

    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: LanguageAdapter? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_language)

        LQAnalytics.logEvent("onboarding_language", null)

        // Setup toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        delegate.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        recyclerView = findViewById(R.id.rv_content)
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView!!.layoutManager = layoutManager
        adapter = LanguageAdapter()
        recyclerView!!.adapter = adapter
        adapter!!.itemClickListener = object : BaseItemClickListener<LanguageAdapter.Item> {
            override fun onItemClick(data: LanguageAdapter.Item) {
                // Beta items go through a confirmation dialog; all others go straight to the level
                // screen.
                when (data.isBeta) {
                    true -> {
                        val dialog = AlertDialog.Builder(this@IntroLanguageActivity)
                        dialog.setTitle("")
                        // The title is empty, so the dialog shows only this warning; Cancel has no
                        // listener and just closes the dialog, leaving the list as it was.
                        dialog.setMessage("This language is still in beta. It may have minimal content or appear buggy.")
                        // Choosing OK hands the item to LanguageDialogClickListener; on this path
                        // the activity itself does not store the language or open the level
                        // screen.
                        dialog.setPositiveButton("OK", LanguageDialogClickListener(owner = this, data))
                        dialog.setNegativeButton("Cancel", null)
                        dialog.show()
                    }
                    false -> {
                        // languageCode must be non-null, or !! throws NullPointerException before
                        // anything is stored.
                        openLevelActivity(language = data.languageCode!!)
                    }
                }
            }
        }
    }

    /**
     * Up behaves like back and returns to the screen that launched this one; super still supplies
     * the return value.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun openLevelActivity(language: String) {
        Intent(this, IntroLevelActivity::class.java).apply {
            // Overwrites any language set earlier, including one picked before the user came back;
            // the single-language path in ButtonClickListener fills this same field instead.
            OnboardingController.instance.language = language
            startActivity(this, ActivityOptionsCompat.makeSceneTransitionAnimation(this@IntroLanguageActivity).toBundle())
        }
    }
}
