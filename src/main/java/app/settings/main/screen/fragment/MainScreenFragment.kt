/*
 * Builds the main settings screen from an XML preference resource and attaches click handlers for
 * the tutorial reset and for opening two sub-settings fragments. The change listener is added in
 * onResume and removed in onPause, so preference changes are handled only while the screen is in
 * the foreground. Of those changes, only the dark-theme and interface-language keys act, by
 * recreating the hosting activity. Each resume also posts a fragment-resumed event that carries
 * this screen's title for the host.
 */
package app.settings.main.screen.fragment

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.torritra.R
import com.torritra.commons.events.EventsUI
import com.torritra.commons.ui.activities.BaseSettingsActivity
import com.torritra.commons.ui.fragments.LessonSettingsFragment
import com.torritra.commons.ui.fragments.review.ActivitiesSettingsFragment
import com.torritra.tooltips.ToolTipStep
import com.torritra.util.GlobalSettings
import com.torritra.util.ViewsUtils
import org.greenrobot.eventbus.EventBus

/**
 * The settings main screen: interface language, dark theme, downloads on mobile data, the
 * tutorial reset and the ways to the review and lesson settings. Each value is stored under GlobalSettings'
 * key; a new theme or language rebuilds the screen at once (Home relaunches when it comes back).
 */
class MainScreenFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_settings_main, rootKey)
        // A value is filled in only when the list has none stored, so the list shows the current
        // interface language; a choice the user already saved is left untouched.
        findPreference<ListPreference>(GlobalSettings.INTERFACE_LANGUAGE)?.let { if (it.value == null) it.value = GlobalSettings.getInterfaceLanguage() }
        findPreference<Preference>(GlobalSettings.INTERFACE_RESET_TUTORIAL)?.setOnPreferenceClickListener {
            // Clearing the seen steps and setting the current step back to VisitYourFeed makes the
            // tooltips run again from that step.
            GlobalSettings.tooltipsSteps = emptySet()
            GlobalSettings.currentStep = ToolTipStep.VisitYourFeed
            Toast.makeText(requireContext(), R.string.settings_tutorial_reset_done, Toast.LENGTH_SHORT).show()
            // Returning true marks the click as handled, so the preference does no default action
            // of its own.
            true
        }
        findPreference<Preference>(GlobalSettings.ACTIVITIES_SETTINGS)?.setOnPreferenceClickListener {
            // The canonical class name serves as the tag for both the lookup and the transaction,
            // so the two use the same key.
            val tag = ActivitiesSettingsFragment::class.java.canonicalName!!
            // A fragment already registered under the tag is reused; a new one is created only
            // when none is found.
            val fragment = parentFragmentManager.findFragmentByTag(tag) ?: ActivitiesSettingsFragment()
            (requireActivity() as BaseSettingsActivity).doFragmentTransaction(fragment, tag, R.id.fragment_container, true, 0)
            true
        }
        findPreference<Preference>(GlobalSettings.LESSON_SETTINGS)?.setOnPreferenceClickListener {
            val tag = LessonSettingsFragment::class.java.canonicalName!!
            val fragment = parentFragmentManager.findFragmentByTag(tag) ?: LessonSettingsFragment()
            (requireActivity() as BaseSettingsActivity).doFragmentTransaction(fragment, tag, R.id.fragment_container, true, 0)
            true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host's toolbar is the only bar shown.
        view.findViewById<View>(R.id.appbar).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // This is paired with the unregister call in onPause; if either were removed, the listener
        // would stay registered after the screen leaves the foreground.
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
        EventBus.getDefault().post(EventsUI.OnFragmentResumed().apply {
            title = ViewsUtils.getStringWithCheck(requireContext(), R.string.settings_text_settings)
        })
    }

    override fun onPause() {
        super.onPause()
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // A null key, or any other key, matches neither constant, so nothing happens.
        if (key == GlobalSettings.KEY_DARK_THEME || key == GlobalSettings.INTERFACE_LANGUAGE) requireActivity().recreate()
    }
}
