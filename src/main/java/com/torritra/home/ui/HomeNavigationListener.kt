/*
 * Each known tab maps to a fragment class whose name serves as its tag. activity.replaceFragment
 * is called only when no added fragment has that tag. Returning true marks the tab as selected,
 * and unknown ids return false.
 */
package com.torritra.home.ui

import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torritra.R
import com.torritra.home.ui.fragments.CollectionsFragment
import com.torritra.home.ui.fragments.StateFragment

/**
 * Home's bottom tabs: Library shows the collections, My lessons the user's own lessons. Picking
 * the tab already shown keeps its page.
 */
@Suppress("DEPRECATION")
class HomeNavigationListener(private val activity: HomeActivity) : BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val fragments = activity.supportFragmentManager
        when (item.itemId) {
            R.id.menu_navigation_library -> {
                val tag = CollectionsFragment::class.java.name
                // isAdded != true covers both cases: no fragment with the tag (null) and one found
                // but not added.
                if (fragments.findFragmentByTag(tag)?.isAdded != true) activity.replaceFragment(CollectionsFragment(), tag)
            }
            R.id.menu_navigation_my_lessons -> {
                val tag = StateFragment::class.java.name
                if (fragments.findFragmentByTag(tag)?.isAdded != true) activity.replaceFragment(StateFragment(), tag)
            }
            else -> return false
        }
        return true
    }
}
