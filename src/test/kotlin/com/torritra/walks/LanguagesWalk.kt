/*
 * Opens Home's languages drawer without animation, then its add-language list, waiting until that
 * fragment's view exists. It picks the first language and waits until the server account's
 * language is "de". It then opens the library's third section and waits for the empty message.
 * `show` captures Home and Courses at each stage.
 */
package com.torritra.walks

import android.app.Activity
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torritra.R
import com.torritra.Screens
import com.torritra.backend.BackendStandIn
import com.torritra.home.ui.fragments.AddLanguageFragment

/**
 * Home's languages drawer, its "add a language" list and German picked there (a language with no
 * courses): the account learns German and the library's Courses section is empty.
 */
fun languagesWalk(home: Activity, show: (Activity) -> Unit) {
    val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
    // Opened without animation, so only a short settle is needed before capturing.
    drawer.openDrawer(GravityCompat.END, false)
    Screens.settle(300)
    show(home)
    home.findViewById<View>(R.id.tv_add_language).performClick()
    Screens.settleUntil { (home as FragmentActivity).supportFragmentManager.findFragmentByTag(AddLanguageFragment::class.java.name)?.view != null }
    show(home)
    Screens.tapItem(home, R.id.rv_languages, 0)
    // `computeScroll()` runs on each poll, and the wait ends once the server account's language is
    // "de".
    Screens.settleUntil { drawer.computeScroll(); BackendStandIn.read { s -> s.account("reader")!!.language == "de" } }
    println("-- the account on the server learns " + BackendStandIn.read { s -> s.account("reader")!!.languages })
    home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.menu_navigation_library
    Screens.settle(300)
    // Section index 2 leads to Courses, which for German shows its empty message.
    Screens.tapItem(home, R.id.rv_sections, 2)
    val courses = Screens.follow(home)
    Screens.settleUntil { courses.findViewById<View>(R.id.tv_empty)?.visibility == View.VISIBLE }
    show(courses)
}
