package com.torritra.home.ui

import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.torritra.commons.events.EventsUI
import org.greenrobot.eventbus.EventBus

/**
 * Listens to Home's languages drawer (END side). Opening it refreshes the languages list; closing
 * it drops a half-done "add language" page and applies the language picked in it, if any
 * (HomeActivity.switchLanguage does nothing when the pick is the current language).
 */
class HomeDrawerListener(private val activity: HomeActivity) : DrawerLayout.SimpleDrawerListener() {

    override fun onDrawerOpened(drawerView: View) {
        if (!isLanguagesDrawer(drawerView)) return
        EventBus.getDefault().post(EventsUI.OnLanguageSelectorOpened())
    }

    override fun onDrawerClosed(drawerView: View) {
        if (!isLanguagesDrawer(drawerView)) return
        // Posted on every close of the languages drawer, whether or not a language was picked.
        EventBus.getDefault().post(EventsUI.OnLanguageAddDismissed())
        activity.switchLanguage()
    }

    private fun isLanguagesDrawer(drawerView: View): Boolean {
        // A drawer without DrawerLayout params is treated as the languages drawer.
        val params = drawerView.layoutParams as? DrawerLayout.LayoutParams ?: return true
        // Both gravities resolve to absolute left or right for the view's layout direction, so END
        // also matches in right-to-left layouts.
        val gravity = Gravity.getAbsoluteGravity(params.gravity, drawerView.layoutDirection)
        val end = Gravity.getAbsoluteGravity(Gravity.END, drawerView.layoutDirection)
        return gravity and Gravity.HORIZONTAL_GRAVITY_MASK == end and Gravity.HORIZONTAL_GRAVITY_MASK
    }
}
