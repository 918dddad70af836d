/*
 * Builds the lesson settings screen from a preference resource and turns on the Chinese or
 * Japanese script choice depending on the language code stored in Realm. Each static preference's
 * change listener saves the new value to GlobalSettings, and most of them also log an analytics
 * event and post an EventBus event so lessons redraw. The dictionary-language rows are built at
 * run time from the Realm user: updateDictionaryLanguages lists one row per stored code plus an
 * "Add language" row. Clicking a row opens onDictionaryLanguageChange's single-choice dialog,
 * which edits the list in a Realm transaction, refreshes the rows and sends the list to the
 * profile service. onCreateView caches the root view so that onViewCreated can hide the app bar.
 */
package com.torritra.commons.ui.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.torritra.R
import com.torritra.commons.events.EventsUI
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.ProfileService
import com.torritra.commons.network.beans.requests.RequestUserModel
import com.torritra.commons.persistent.model.DictionaryLocaleModel
import com.torritra.commons.persistent.model.ProfileModel
import com.torritra.commons.persistent.model.realm.RealmString
import com.torritra.settings.ui.SettingsActivity
import com.torritra.util.GlobalSettings
import com.torritra.util.LQAnalytics
import com.torritra.util.RealmUtils
import com.torritra.util.ViewsUtils
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no settings of its own; every value lives in GlobalSettings or Realm, so a recreated
 * instance shows the current state.
 */
class LessonSettingsFragment() : PreferenceFragmentCompat() {
    /**
     * Set in onCreateView and read with !! in onViewCreated, which the fragment lifecycle always
     * calls afterwards.
     */
    private var fragmentView: View? = null

    /**
     * The resource must be added first, because every lookup below uses !! and throws if its key
     * is missing from pref_lesson.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_lesson)

        // The Realm instance is closed by use, and only the returned language code leaves the
        // block.
        val language = Realm.getDefaultInstance().use { realm -> RealmUtils.fetchLanguage(realm) }

        // Only "zh" and "ja" show the script category, and each hides the other language's list.
        if (language == "zh") {
            preferenceScreen.findPreference<Preference>("asian_script_preference_category")!!.isVisible = true
            preferenceScreen.findPreference<Preference>("asian_japanese_type_preference")!!.isVisible = false
            val preference = preferenceScreen.findPreference<Preference>("asian_chinese_type_preference")!!
            // Stores the chosen string and copies it into the summary; returning true lets the
            // preference keep the new value.
            preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                GlobalSettings.setAsianChineseScript(newValue as String)
                preference.summary = newValue
                true
            }
            // Sets the summary from the stored setting, so it shows before any change is made.
            preferenceScreen.findPreference<Preference>("asian_chinese_type_preference")!!.summary =
                GlobalSettings.getAsianChineseScript()
        } else if (language == "ja") {
            preferenceScreen.findPreference<Preference>("asian_script_preference_category")!!.isVisible = true
            preferenceScreen.findPreference<Preference>("asian_chinese_type_preference")!!.isVisible = false
            val preference = preferenceScreen.findPreference<Preference>("asian_japanese_type_preference")!!
            preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                GlobalSettings.setAsianJapaneseScript(newValue as String)
                preference.summary = newValue
                true
            }
            preferenceScreen.findPreference<Preference>("asian_japanese_type_preference")!!.summary =
                GlobalSettings.getAsianJapaneseScript()
        } else {
            // Any other code, including null, hides the category and both lists.
            preferenceScreen.findPreference<Preference>("asian_script_preference_category")!!.isVisible = false
            preferenceScreen.findPreference<Preference>("asian_chinese_type_preference")!!.isVisible = false
            preferenceScreen.findPreference<Preference>("asian_japanese_type_preference")!!.isVisible = false
        }

        val textSizePreference = preferenceManager.findPreference<ListPreference>("text_size_preference")!!
        // A ListPreference hands its value over as a String, so it is stored in that form, logged
        // and followed by a lesson refresh event.
        textSizePreference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
            GlobalSettings.setLessonFontSize(newValue as String)

            LQAnalytics.logEvent(
                "change_setting",
                LQAnalytics.buildParams("font_size", "$newValue")
            )
            val event = EventsUI.UpdateLessonAfterSettings()
            EventBus.getDefault().post(event)
            true
        }
        val textFontPreference = preferenceManager.findPreference<SwitchPreferenceCompat>("text_font_preference")!!
        // The switch delivers a Boolean, which is logged as "yes" or "no".
        textFontPreference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
            val newBoolean = newValue as Boolean
            GlobalSettings.setLessonFont(newBoolean)

            LQAnalytics.logEvent(
                "change_setting",
                LQAnalytics.buildParams("use_bariol_font", if (newBoolean) "yes" else "no")
            )

            val event = EventsUI.UpdateLessonAfterSettings()
            EventBus.getDefault().post(event)
            true
        }

        val knownWordsPreference = preferenceManager.findPreference<SwitchPreferenceCompat>("known_words_preference")!!
        knownWordsPreference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
            val newBoolean = newValue as Boolean
            GlobalSettings.setMoveBlueWordsToKnown(newBoolean)

            LQAnalytics.logEvent(
                "change_setting",
                LQAnalytics.buildParams("paging_moves_to_known", if (newBoolean) "yes" else "no")
            )

            // Only turning the option on posts the move-to-known event for the current page;
            // turning it off only stores the flag.
            if (newBoolean) {
                EventBus.getDefault().post(EventsUI.UpdateCurrentPageMoveToKnown())
            }
            true
        }
        val autoTtsPreference = preferenceManager.findPreference<SwitchPreferenceCompat>("auto_tts_preference")!!
        // Posts no event, so the new value only takes effect where GlobalSettings is read later.
        autoTtsPreference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
            val newBoolean = newValue as Boolean
            GlobalSettings.setAutoTts(newBoolean)
            LQAnalytics.logEvent(
                "change_setting",
                LQAnalytics.buildParams("autoplay_tts", if (newBoolean) "yes" else "no")
            )
            true
        }

        val reviewPagingPreference = preferenceManager.findPreference<SwitchPreferenceCompat>("review_paging")!!
        // Stores the value and refreshes the lesson but logs no analytics event.
        reviewPagingPreference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
            GlobalSettings.setReviewPaging(newValue as Boolean)
            val event = EventsUI.UpdateLessonAfterSettings()
            EventBus.getDefault().post(event)
            true
        }

        val darkThemePreference = preferenceManager.findPreference<SwitchPreferenceCompat>("dark_theme")!!
        // Does not write the value itself; returning true lets the preference save it. Every
        // fragment is removed, with a commit that tolerates saved state, and the activity is
        // recreated so the screen is rebuilt under the new theme.
        darkThemePreference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
            this.activity?.supportFragmentManager?.fragments?.forEach {
                activity?.supportFragmentManager?.beginTransaction()?.remove(it)?.commitAllowingStateLoss()
            }
            this.activity?.recreate()
            true
        }

        // Runs after the static preferences are set up, to fill the dynamic category.
        updateDictionaryLanguages()
    }

    /**
     * Called again from the dialog after each change. The guard returns early when the fragment is
     * detached or the activity is finishing, because requireActivity would throw if the fragment
     * were detached.
     */
    fun updateDictionaryLanguages() {
        if (activity == null || requireActivity().isFinishing) {
            return
        }

        // Resolves the preference theme so that rows created in code are styled like the ones
        // inflated from XML.
        val typedValue = TypedValue()
        requireActivity().theme.resolveAttribute(R.attr.preferenceTheme, typedValue, true)
        val contextThemeWrapper = ContextThemeWrapper(activity, typedValue.resourceId)

        val preferenceCategory = preferenceManager.findPreference<PreferenceCategory>("dictionary_language_preference")!!
        // Clears the category first, so repeated calls replace the rows instead of adding
        // duplicates.
        preferenceCategory.removeAll()

        Realm.getDefaultInstance().use { realm ->
            val user = RealmUtils.fetchUser(realm)
            if (user != null) {
                // Each stored code becomes a row that keeps its list position; clicking it opens
                // the dialog in replace mode for that index.
                user.dictionaryLanguages!!.forEachIndexed { index, realmString ->
                    val preference = Preference(contextThemeWrapper)
                    val newValue = realmString.value!!
                    val title = DictionaryLocaleModel.localizedTitle(newValue)
                    preference.title = title
                    preference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        onDictionaryLanguageChange(index, false)
                        false
                    }
                    preferenceCategory.addPreference(preference)
                }
            }
        }

        // The "Add language" row is always added last, even when no user exists; it passes index
        // -1, which add mode never reads.
        val preference = Preference(contextThemeWrapper)
        val title = "Add language"
        preference.title = title
        preference.summary =
            "Your hints will be displayed in the languages you choose. Adding extra languages may cause your lessons to load more slowly."
        preference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            onDictionaryLanguageChange(-1, true)
            false
        }
        preferenceCategory.addPreference(preference)
    }

    /**
     * When add is false, index must be a valid position in the user's dictionaryLanguages. No
     * dialog appears if the user, the locales or the language list is missing.
     */
    fun onDictionaryLanguageChange(index: Int, add: Boolean) {
        val dialog = AlertDialog.Builder(requireActivity())
        dialog.setTitle(ViewsUtils.getStringWithCheck(this, R.string.settings_dictionary_locale))
        dialog.setNegativeButton(
            ViewsUtils.getStringWithCheck(this@LessonSettingsFragment, R.string.ui_cancel),
            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })

        val arrayAdapter =
            ArrayAdapter<String>(
                requireActivity(),
                android.R.layout.simple_list_item_single_choice
            )
        Realm.getDefaultInstance().use { realm ->
            val user = RealmUtils.fetchUser(realm) ?: return@use
            val dictionaryLanguages = user.dictionaryLanguages
            val dictionaryLocales = RealmUtils.fetchLocales(realm)
            // With no stored dictionary languages the dialog is shown only for adding the first.
            if (dictionaryLocales != null && dictionaryLanguages != null && (add || dictionaryLanguages.size > 0)) {

                // A current language is set only in replace mode, and only so that its entry can
                // be preselected.
                var currentLanguage: RealmString? = null
                if (!add) currentLanguage = dictionaryLanguages[index]

                // This snapshot of codes is taken before the dialog opens; add mode checks for
                // duplicates against it.
                val currentCodes = ArrayList<String>()
                dictionaryLanguages.forEach {
                    currentCodes.add(it.value!!)
                }

                val locales = dictionaryLocales.locales!!

                val currentLocaleTitles = ArrayList<String>()
                var selected = ""
                // selected stays "" in add mode, so selectedIndex stays 0 and the first sorted
                // title is preselected.
                locales.forEach { details ->
                    val localizedTitle = details.localizedTitle()
                    currentLocaleTitles.add(localizedTitle)
                    if (currentLanguage != null && currentLanguage.value == details.code)
                        selected = details.localizedTitle()
                }

                // Sorting orders the titles by case-sensitive String.compareTo, so adapter
                // positions no longer match the order of locales. For that reason the click
                // handler maps a choice back to its locale by title.
                currentLocaleTitles.sortWith(Comparator { localizedTitle, other ->
                    localizedTitle.compareTo(other)
                })

                // Example: sorted titles ["Dutch","English","French"] with selected "French" give
                // selectedIndex 2. If several titles match, the last one wins.
                var selectedIndex = 0
                currentLocaleTitles.forEachIndexed { index, localizedTitle ->
                    if (localizedTitle.equals(selected)) selectedIndex = index
                }

                arrayAdapter.addAll(currentLocaleTitles)
                // which is a position in the sorted adapter, not in locales.
                dialog.setSingleChoiceItems(
                    arrayAdapter,
                    selectedIndex,
                    DialogInterface.OnClickListener { dialog, which ->
                        val selectedValue = arrayAdapter.getItem(which)
                        // Opens a fresh Realm instance, because the outer one is closed by its use
                        // block right after show().
                        Realm.getDefaultInstance().use { realm ->
                            val user = RealmUtils.fetchUser(realm) ?: return@use
                            val dictionaryLanguages = user.dictionaryLanguages
                            val locales = RealmUtils.fetchLocales(realm)!!.locales!!
                            val selectedDetails =
                                locales.firstOrNull { it.localizedTitle().equals(selectedValue) }

                            if (selectedDetails == null) return@use

                            realm.beginTransaction()
                            if (add) {
                                // Add new language - make sure it doesn't already exist
                                if (!currentCodes.contains(selectedDetails.code))
                                    dictionaryLanguages!!.add(RealmString(selectedDetails.code!!))
                            } else {
                                // Replace, ensure no dupes
                                val replacedLanguageCode = dictionaryLanguages!![index]!!.value
                                dictionaryLanguages[index]!!.value = selectedDetails.code
                                for (i in 0..(dictionaryLanguages.size - 1)) {
                                    if (i == index) continue
                                    if (dictionaryLanguages[i]!!.value == selectedDetails.code) {
                                        dictionaryLanguages[i]!!.value = replacedLanguageCode
                                        break
                                    }
                                }
                            }
                            // Writes the user back inside the open transaction, before the commit.
                            realm.copyToRealmOrUpdate(user)
                            realm.commitTransaction() //commit
                            val profileService =
                                RestClient.getInstance().retrofit.create(ProfileService::class.java)
                            // The request carries the full list after the commit, not just the
                            // changed entry.
                            val requestModel = RequestUserModel()
                            val languages = ArrayList<String>()
                            dictionaryLanguages!!.forEach {
                                languages.add(it.value!!)
                            }
                            requestModel.dictionaryLanguages = languages
                            val event = EventsUI.UpdateLessonAfterSettings()
                            // A full refresh is requested because the lesson's hints depend on the
                            // dictionary languages.
                            event.isFullRefresh = true
                            EventBus.getDefault().post(event)
                            // The rows are rebuilt from Realm before the network call, so the
                            // screen shows the local change whatever the server does.
                            updateDictionaryLanguages()
                            // Sent asynchronously with the user's id; local state is already
                            // committed and is not changed by the response.
                            profileService.updateProfileV2(user.id, requestModel)
                                .enqueue(object : Callback<ProfileModel> {
                                    override fun onResponse(
                                        call: Call<ProfileModel>,
                                        response: Response<ProfileModel>
                                    ) {
                                        response.body()
                                    }

                                    override fun onFailure(
                                        call: Call<ProfileModel>,
                                        t: Throwable
                                    ) {
                                    }
                                })

                            // Closes the dialog only after a matching locale was handled.
                            dialog.dismiss()
                        }
                    })
                // show() runs inside the use block; later clicks do not touch this closed Realm
                // instance.
                dialog.show()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // super builds the preference list view; the result is cached for onViewCreated.
        fragmentView = super.onCreateView(inflater, container, savedInstanceState)
        return fragmentView!!
    }

    override fun onResume() {
        super.onResume()
        // Posts the screen title on every resume so that listeners can show "Lesson Settings".
        val resumed = EventsUI.OnFragmentResumed()
        resumed.title = "Lesson Settings"
        EventBus.getDefault().post(resumed)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The close icon pops the host activity's back stack rather than finishing the activity.
        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }
        // Inside SettingsActivity the fragment's own app bar is hidden.
        if (activity is SettingsActivity) {
            fragmentView!!.findViewById<View>(R.id.appbar).visibility = View.GONE
        }
    }
}
