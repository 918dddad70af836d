package com.torritra.home.ui

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.home.ui.common.CollectionTypeClickListener
import app.home.ui.common.DialogDismissListener
import app.home.ui.common.playlist.CoursePlaylistFragment
import com.torritra.R
import com.torritra.util.GlobalSettings
import com.torritra.util.LocaleManager
import com.torritra.util.ViewsUtils
import io.github.inflationx.viewpump.ViewPumpContextWrapper

class CoursePlaylistActivity : AppCompatActivity() {

    var isDarkTheme = false
    var tvCollectionType: TextView? = null

    /**
     * The locale is applied first and ViewPump wraps the result, so inflated views see the chosen
     * locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleManager.setLocale(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Remembered so onStart can detect a theme change made while this activity was in the
        // background.
        isDarkTheme = GlobalSettings.darkTheme
        // Here the theme is set after super.onCreate but before setContentView, so the layout
        // inflates with it.
        if (isDarkTheme) setTheme(R.style.TorriTraTheme_Dark)
        else setTheme(R.style.TorriTraTheme_Light)

        setContentView(R.layout.activity_play_course)

        setSupportActionBar(findViewById(R.id.toolbar))

        delegate.supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }

        val titleTv: TextView = findViewById(R.id.tv_title)
        titleTv.text = intent.extras?.getString("title")
        // Defaults to 0 when the extra is absent, but is null when the intent carries no extras at
        // all.
        val initialCollectionType = intent.extras?.getInt("collectionPk", 0)

        tvCollectionType = findViewById(R.id.tv_collection_type)

        val viewSelectCollectionType = findViewById<View>(R.id.view_select_collection_type)
        viewSelectCollectionType?.let {
            it.setOnClickListener { showChooseCollectionType() }
        }

        supportFragmentManager.beginTransaction()
            .add(
                R.id.container_fragment,
                CoursePlaylistFragment().apply {
                    arguments = Bundle().also {
                        // Throws if the intent had no extras, because the safe call above then
                        // yields null.
                        it.putInt("collectionPk", initialCollectionType!!)
                    }
                },
                CoursePlaylistFragment::class.java.canonicalName
            )
            .commitAllowingStateLoss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showChooseCollectionType() {
        val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1).apply {
            add(ViewsUtils.getStringWithCheck(this@CoursePlaylistActivity, R.string.torritra_view_all))
            add(ViewsUtils.getStringWithCheck(this@CoursePlaylistActivity, R.string.search_completed))
            add(ViewsUtils.getStringWithCheck(this@CoursePlaylistActivity, R.string.search_opened))
        }

        // Init the dialog
        val builderDialog = AlertDialog.Builder(this).apply {
            setNegativeButton(
                ViewsUtils.getStringWithCheck(this@CoursePlaylistActivity, R.string.ui_cancel),
                DialogDismissListener
            )
            // The three entries are added in a fixed order, so the click listener receives 0 for
            // all, 1 for completed and 2 for opened.
            setAdapter(arrayAdapter, CollectionTypeClickListener(this@CoursePlaylistActivity))
        }
        builderDialog.show()
    }

    public override fun onStart() {
        super.onStart()

        // Recreating reapplies the theme when the global setting changed since onCreate.
        if (isDarkTheme != GlobalSettings.darkTheme) {
            this@CoursePlaylistActivity.recreate()
        }
    }

}
