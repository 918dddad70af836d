/*
 * Checks that a settings change reaches Home. The test signs in through the Retrofit
 * ProfileService against BackendStandIn and keeps the profile in Realm. It then opens Home and
 * posts OnShowSettings on EventBus, which opens SettingsActivity. After the dark-theme switch is
 * toggled, restarting Home must finish it and start a new HomeActivity. That new activity's theme
 * must resolve the primary text colour to the light text colour.
 */
package com.torritra.settings

import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.preference.SwitchPreferenceCompat
import app.settings.main.screen.fragment.MainScreenFragment
import com.torritra.R
import com.torritra.Screens
import com.torritra.backend.BackendStandIn
import com.torritra.commons.events.EventsUI
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.ProfileService
import com.torritra.home.ui.HomeActivity
import com.torritra.settings.ui.SettingsActivity
import com.torritra.util.GlobalSettings
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings opened from Home: a change is stored and Home relaunches with it. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun darkThemeIsStoredAndHomeRelaunchesDark() {
        // Resets the server first, so the seeded account signs in from its initial state.
        BackendStandIn.reset()
        val profiles = RestClient.getInstance().retrofit.create(ProfileService::class.java)
        GlobalSettings.storeSignIn(profiles.login("reader", "secret123").execute().body()!!)
        val profile = profiles.userProfile.execute().body()!!
        GlobalSettings.setUserId(profile.id)
        // `copyToRealmOrUpdate` replaces any stored profile with the same id rather than failing
        // on a duplicate.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.copyToRealmOrUpdate(profile) } }

        val homeController = Robolectric.buildActivity(HomeActivity::class.java).setup()
        EventBus.getDefault().post(EventsUI.OnShowSettings())
        val settings = Screens.follow(homeController.get()) as SettingsActivity
        // Home is paused and stopped as if covered by Settings, so `restart()` later runs its
        // restart path.
        homeController.pause().stop()
        assertEquals(settings.getString(R.string.settings_text_settings), settings.supportActionBar!!.title)
        val main = settings.supportFragmentManager.findFragmentByTag("main_screen_fragment") as MainScreenFragment
        // Clicking the switch preference toggles it and stores the value read by
        // GlobalSettings.darkTheme.
        main.findPreference<SwitchPreferenceCompat>(GlobalSettings.KEY_DARK_THEME)!!.performClick()
        assertTrue(GlobalSettings.darkTheme)

        homeController.restart()
        // On restart Home finishes itself and starts a new HomeActivity; that intent is then built
        // into the activity whose theme is checked.
        assertTrue(homeController.get().isFinishing)
        val next = shadowOf(homeController.get()).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        // Resolving with references followed yields the colour value itself in `data`, which is
        // comparable to `getColor`.
        val textColor = TypedValue().also { home.theme.resolveAttribute(R.attr.primaryTextColor, it, true) }
        assertEquals(ContextCompat.getColor(home, R.color.text_light), textColor.data)
    }
}
