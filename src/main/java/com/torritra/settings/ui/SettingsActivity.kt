/*
 * Sets up the settings screen. It applies the dark or light theme from a global flag, installs the
 * toolbar as the action bar with an up button and a title, and then shows the main settings
 * fragment in the fragment container. If the fragment manager already holds a fragment under the
 * same tag, that fragment is reused.
 */
package com.torritra.settings.ui

import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import app.settings.main.screen.fragment.MainScreenFragment

import com.torritra.R
import com.torritra.commons.ui.activities.BaseSettingsActivity
import com.torritra.util.GlobalSettings

class SettingsActivity : BaseSettingsActivity() {
    private var mainScreenFragment: MainScreenFragment? = null
    var toolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme has to be set before setContentView, or the views inflated there will not pick
        // it up.
        if (GlobalSettings.darkTheme)
            setTheme(R.style.TorriTraTheme_Dark)
        else
            setTheme(R.style.TorriTraTheme_Light)
        setContentView(R.layout.activity_settings)
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.settings_text_settings)
        }

        mainScreenFragment = supportFragmentManager.findFragmentByTag("main_screen_fragment") as MainScreenFragment?
        if (mainScreenFragment == null) {
            mainScreenFragment = MainScreenFragment()
        }
        doFragmentTransaction(mainScreenFragment!!, "main_screen_fragment", R.id.fragment_container, addToBackStack = false, removeToRoot = -1)
    }
}
