/*
 * Posts OnShowSettings on the default EventBus and takes the settings activity that Screens.follow
 * gives for Home. It then taps two preferences in turn; the local tap looks the fragment up again
 * each time, because each tap leaves another screen in fragment_container.
 */
package com.torritra.walks

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.torritra.R
import com.torritra.Screens
import com.torritra.commons.events.EventsUI
import com.torritra.util.GlobalSettings
import org.greenrobot.eventbus.EventBus

/** From Home (its OnShowSettings signal) to the settings main screen, the review settings and the flashcard sides. */
fun settingsWalk(home: Activity, show: (Activity) -> Unit) {
    EventBus.getDefault().post(EventsUI.OnShowSettings())
    val settings = Screens.follow(home) as FragmentActivity
    show(settings)
    fun tap(key: String) {
        val screen = settings.supportFragmentManager.findFragmentById(R.id.fragment_container) as PreferenceFragmentCompat
        screen.findPreference<Preference>(key)!!.performClick()
        Screens.settle(500)
        show(settings)
    }
    tap(GlobalSettings.ACTIVITIES_SETTINGS)
    tap("preference_activities_flashcards_settings")
}
