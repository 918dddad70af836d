/*
 * Shows the activities settings from pref_activities and opens its two nested screens as separate
 * fragments inside the host settings activity. When the preference library asks to start a nested
 * screen, onPreferenceStartScreen reuses a fragment already held by the fragment manager under its
 * class-name tag, or else creates one. It then hands that fragment to
 * BaseSettingsActivity.doFragmentTransaction for R.id.fragment_container. Each screen hides the
 * appbar view in its own preference layout. On resume, the cards-per-session preference shows its
 * stored value as its summary, and an event carrying the screen title is posted on the default
 * EventBus.
 */
package com.torritra.commons.ui.fragments.review

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.torritra.R
import com.torritra.commons.events.EventsUI
import com.torritra.commons.ui.activities.BaseSettingsActivity
import com.torritra.util.GlobalSettings
import com.torritra.util.ViewsUtils
import org.greenrobot.eventbus.EventBus

class ActivitiesSettingsFragment :
    PreferenceFragmentCompat(), PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    /**
     * Loads only the flashcards subscreen of pref_activities by passing its key as the root key,
     * and hides the appbar found in the inflated preference view.
     */
    class FlashCardSettingsFragment : PreferenceFragmentCompat() {
        /**
         * Kept from onCreateView so that onViewCreated can look up the appbar. The fragment
         * framework passes this same view to onViewCreated.
         */
        private var fragmentView: View? = null

        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.pref_activities, "preference_activities_flashcards_settings")
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            fragmentView = super.onCreateView(inflater, container, savedInstanceState)
            return fragmentView!!
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            val appbar = fragmentView!!.findViewById<View>(R.id.appbar)
            appbar.visibility = View.GONE
        }
    }

    /**
     * Works like FlashCardSettingsFragment, but its root is the reverse flashcards subscreen key.
     */
    class FlashCardReverseSettingsFragment : PreferenceFragmentCompat() {
        private var fragmentView: View? = null
        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.pref_activities, "preference_activities_reverse_flashcards_settings")
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            fragmentView = super.onCreateView(inflater, container, savedInstanceState)
            return fragmentView!!
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            val appbar = fragmentView!!.findViewById<View>(R.id.appbar)
            appbar.visibility = View.GONE
        }
    }

    /**
     * The cached nested screens are reloaded from the fragment manager on each start request. A
     * fragment already added under the same tag is therefore reused instead of being created a
     * second time.
     */
    private var flashCardSettingsFragment: FlashCardSettingsFragment? = null
    private var flashCardReverseSettingsFragment: FlashCardReverseSettingsFragment? = null

    /**
     * Set in onAttach and cleared in onDetach. The cast in onAttach throws ClassCastException if
     * the host is not a BaseSettingsActivity.
     */
    private var activity: BaseSettingsActivity? = null

    private var fragmentView: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.activity = context as BaseSettingsActivity
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Inflates the whole XML, including the nested screens that onPreferenceStartScreen opens
        // as separate fragments.
        addPreferencesFromResource(R.xml.pref_activities)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentView = super.onCreateView(inflater, container, savedInstanceState)
        return fragmentView!!
    }

    override fun onDetach() {
        super.onDetach()
        activity = null
    }

    /**
     * The preference library calls this when a nested PreferenceScreen is tapped, because
     * getCallbackFragment returns this fragment. It returns true for every key, so a key matching
     * neither branch is reported as handled but opens nothing.
     */
    override fun onPreferenceStartScreen(frag: PreferenceFragmentCompat, preferenceScreen: PreferenceScreen): Boolean {
        if (preferenceScreen.key == "preference_activities_flashcards_settings") {
            // The lookup tag is the class's canonical name, the same tag passed to
            // doFragmentTransaction below, so a fragment added earlier is found again.
            flashCardSettingsFragment =
                requireActivity().supportFragmentManager.findFragmentByTag(FlashCardSettingsFragment::class.java.canonicalName) as FlashCardSettingsFragment?

            if (flashCardSettingsFragment == null) {
                flashCardSettingsFragment = FlashCardSettingsFragment()
            }
            // While detached, activity is null, so nothing is shown even though true is still
            // returned.
            activity?.doFragmentTransaction(
                flashCardSettingsFragment!!,
                FlashCardSettingsFragment::class.java.canonicalName!!,
                R.id.fragment_container,
                true,
                1
            )
        } else if (preferenceScreen.key == "preference_activities_reverse_flashcards_settings") {
            flashCardReverseSettingsFragment =
                requireActivity().supportFragmentManager.findFragmentByTag(FlashCardReverseSettingsFragment::class.java.canonicalName) as FlashCardReverseSettingsFragment?

            if (flashCardReverseSettingsFragment == null) {
                flashCardReverseSettingsFragment = FlashCardReverseSettingsFragment()
            }
            activity?.doFragmentTransaction(
                flashCardReverseSettingsFragment!!,
                FlashCardReverseSettingsFragment::class.java.canonicalName!!,
                R.id.fragment_container,
                true,
                1
            )
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // The summary is reset from GlobalSettings on every resume. The listener keeps it in step
        // with later edits, and returning true lets the new value be saved.
        val preference =
            preferenceManager.findPreference<EditTextPreference>("preference_activities_cards_per_session")
        preference?.summary = GlobalSettings.getActivitiesCardsPerSession()
        preference?.setOnPreferenceChangeListener { preference: Preference, newValue: Any? ->
            preference.summary = newValue as String
            true
        }
        // Posts the localized screen title on the default EventBus each time this fragment
        // resumes.
        val onFragmentResumed = EventsUI.OnFragmentResumed()
        onFragmentResumed.title = ViewsUtils.getStringWithCheck(this, R.string.activities_settings)
        EventBus.getDefault().post(onFragmentResumed)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The preference layout must contain R.id.appbar. Otherwise findViewById returns null and
        // this line throws.
        val appbar = fragmentView!!.findViewById<View>(R.id.appbar)
        appbar.visibility = View.GONE
    }

    /**
     * Makes this fragment, rather than the host activity, the target for onPreferenceStartScreen.
     */
    override fun getCallbackFragment(): Fragment = this
}
