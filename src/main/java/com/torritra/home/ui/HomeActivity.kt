/*
 * Home screen that hosts the tab fragments, a languages drawer on the END side, and a toolbar
 * showing the active language's flag, known-word count, streak, coins and daily goal. Most values
 * are read first from the local Realm store and then refreshed over Retrofit; each response is
 * written back to Realm before the views change. Language changes travel over EventBus. A pick
 * arrives as OnLanguageSelected and is held in selectedLanguage until switchLanguage stores it on
 * the user and reloads stats, flags and the server profile. onResume registers the activity for
 * events and onPause unregisters it; billing lives from onStart to onStop, and an app bar offset
 * listener decides which compact toolbar views show.
 */
package com.torritra.home.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.torritra.TorriTraApplication
import com.torritra.R
import com.torritra.commons.controllers.BillingManager
import com.torritra.commons.controllers.MilestonesController
import com.torritra.commons.controllers.TextToSpeechManager
import com.torritra.commons.events.EventsLanguage
import com.torritra.commons.events.EventsUI
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.DictionaryService
import com.torritra.commons.network.api.ProfileService
import com.torritra.commons.network.beans.requests.RequestPurchase
import com.torritra.commons.network.beans.requests.RequestUserModel
import com.torritra.commons.persistent.model.LanguagesContextsListModel
import com.torritra.commons.persistent.model.ProfileModel
import com.torritra.commons.persistent.model.StudyStatsModel
import com.torritra.commons.ui.activities.BaseActivity
import com.torritra.commons.ui.activities.PremiumUpgradeActivity
import com.torritra.commons.ui.views.CustomAppBarLayoutBehavior
import com.torritra.commons.ui.views.RevealView
import com.torritra.home.content.SearchQuery
import com.torritra.home.content.VocabularySearchQuery
import com.torritra.home.ui.fragments.AddLanguageFragment
import com.torritra.home.ui.fragments.CollectionsFragment
import com.torritra.home.ui.fragments.LanguagesFragment
import com.torritra.home.ui.fragments.StateFragment
import com.torritra.settings.ui.SettingsActivity
import com.torritra.intro.content.helpers.OnboardingController
import com.torritra.util.GlobalSettings
import com.torritra.util.LQAnalytics
import com.torritra.util.TorriTraUtils
import com.torritra.util.LocaleManager
import com.torritra.util.RealmUtils
import com.torritra.util.ViewsUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Hours
import org.joda.time.Minutes
import timber.log.Timber
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.realm.Realm
import com.android.billingclient.api.BillingResult
import hotchemi.android.rate.AppRate

/**
 * As the billing listener it receives setup and purchase callbacks from the BillingManager created
 * in onStart.
 */
class HomeActivity : BaseActivity(), BillingManager.BillingUpdatesListener {

    companion object {
        const val REFRESH_REQUEST = 0
    }

    /**
     * The languages drawer sits on the END side; onBackPressed closes it before doing anything
     * else.
     */
    private lateinit var viewDrawer: DrawerLayout
    private var addLanguageFragment: AddLanguageFragment? = null
    private var languagesFragment: LanguagesFragment? = null
    private var dictionaryService: DictionaryService? = null
    private var profileService: ProfileService? = null
    private var toolbarView: Toolbar? = null
    private lateinit var tvLanguagePoints: TextView
    private lateinit var ivFlag: ImageView
    private lateinit var ivAppleStreak: ImageView
    private lateinit var tvCoinsAmount: TextView
    private lateinit var tvAppleStreak: TextView
    private lateinit var viewAppleCoin: View

    private lateinit var tvAppleStreakExpanded: TextView
    private lateinit var ivAppleStreakExpanded: ImageView
    private lateinit var tvCoinsAmountExpanded: TextView
    private lateinit var tvStreakRemaining: TextView
    private lateinit var tvDailyLingQsGoal: TextView
    private var upgradeView: View? = null

    private lateinit var ivFlagExpanded: ImageView
    private lateinit var tvLanguagePointsExpanded: TextView

    private var bottomNavigation: BottomNavigationView? = null
    private lateinit var ivAppleToFill: RevealView

    private var appBarLayout: AppBarLayout? = null
    private var offsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null
    /**
     * Set true when the bar leaves the collapsed state and false when it collapses;
     * onFragmentChanged expands the bar itself only while this is false.
     */
    private var appBarScrolled = false

    /**
     * The language waiting to be applied. It is set from OnLanguageSelected or, in single-language
     * builds, from the build's language code. switchLanguage applies it only when it differs from
     * the stored user's language.
     */
    private var selectedLanguage: String? = null
    private var streakLanguage: String? = null

    /**
     * Snapshot taken in onCreate; onStart compares it with the current setting to decide whether
     * to relaunch, as it does with darkTheme.
     */
    private var interfaceLanguage: String? = null

    private var billingManager: BillingManager? = null
    /**
     * Subscription product ids, set at the end of onCreate and queried once billing setup
     * finishes.
     */
    private lateinit var premiumMonth: String
    private lateinit var premiumSixMonths: String
    private lateinit var premiumOneYear: String
    /**
     * Filled by the asynchronous SKU query and stays null until that query answers.
     */
    private var skuDetails: List<SkuDetails>? = null

    private var stateFragment: StateFragment? = null

    private lateinit var languageListener: CollectionsFragment

    private var showFeed: Boolean = false

    private var darkTheme: Boolean = false

    override fun attachBaseContext(newBase: Context?) {
        // The locale is applied to the base context before ViewPump wraps it, so resources are
        // resolved through the context LocaleManager returns. The framework passes a non-null
        // context here.
        val context = LocaleManager.setLocale(newBase!!)
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is chosen before setContentView so the inflated layout takes the dark or light
        // attributes; the value is also kept for the relaunch check in onStart.
        darkTheme = GlobalSettings.darkTheme
        if (darkTheme) {
            setTheme(R.style.TorriTraTheme_Dark)
        } else {
            setTheme(R.style.TorriTraTheme_Light)
        }
        interfaceLanguage = GlobalSettings.getInterfaceLanguage()

        setContentView(R.layout.activity_home)
        // The showFeed extra opens on the library tab instead of the lessons tab; a missing extra
        // or key reads as false.
        if (intent != null && intent.extras != null) {
            showFeed = intent.extras!!.getBoolean("showFeed", false)
        }
        var searchQuery = GlobalSettings.searchQuery
        // A new map with one SearchQuery for each of the keys 1 to 7 and 9 replaces the stored one
        // when that is missing, empty or flagged for reset. The flag is then cleared, so the next
        // start keeps the map.
        if (searchQuery == null || searchQuery.isEmpty() || GlobalSettings.shouldResetSearch) {
            searchQuery = HashMap()
            searchQuery[1] = SearchQuery(1)
            searchQuery[6] = SearchQuery(6)
            searchQuery[2] = SearchQuery(2)
            searchQuery[5] = SearchQuery(5)
            searchQuery[3] = SearchQuery(3)
            searchQuery[4] = SearchQuery(4)
            searchQuery[7] = SearchQuery(7)
            searchQuery[9] = SearchQuery(9)
            GlobalSettings.searchQuery = searchQuery
            GlobalSettings.setShouldResetSearch(false)
        }
        // Other stored defaults are created once when absent, so later readers find non-null
        // values.
        if (GlobalSettings.vocabularySearchQuery == null) {
            GlobalSettings.vocabularySearchQuery = VocabularySearchQuery()
        }
        if (GlobalSettings.getAudioProgress() == null) {
            GlobalSettings.setAudioProgress(HashMap())
        }
        toolbarView = findViewById(R.id.toolbar)
        setSupportActionBar(toolbarView)
        // Every lateinit toolbar view below is bound inside this block, which runs once
        // setSupportActionBar has given the activity an action bar.
        if (supportActionBar != null) {
            supportActionBar!!.setHomeButtonEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            supportActionBar!!.title = ""

            // The compact views live in the toolbar and show while the bar is collapsed; the
            // Expanded views below sit in the expanded header and receive the same values.
            viewAppleCoin = toolbarView!!.findViewById(R.id.view_apple_coin)
            tvAppleStreak = toolbarView!!.findViewById(R.id.tv_apple_streak)
            ivAppleStreak = toolbarView!!.findViewById(R.id.iv_apple)
            tvCoinsAmount = toolbarView!!.findViewById(R.id.tv_coins_amount)

            tvAppleStreakExpanded = findViewById(R.id.tv_apple_streak_expanded)
            ivAppleStreakExpanded = findViewById(R.id.iv_apple_expanded)
            tvCoinsAmountExpanded = findViewById(R.id.tv_coins_amount_expanded)
            tvStreakRemaining = findViewById(R.id.tv_streak_remaining)
            tvDailyLingQsGoal = findViewById(R.id.tv_daily_lingqs_goal)
            ivAppleToFill = findViewById(R.id.iv_apple_to_fill)

            val languageParent = toolbarView!!.findViewById<View>(R.id.view_language_selector)
            // The selector opens the languages drawer (END); closing it applies a pick (HomeDrawerListener).
            languageParent.setOnClickListener { switchLanguage(); viewDrawer.openDrawer(GravityCompat.END) }
            ivFlag = findViewById(R.id.flag)
            tvLanguagePoints = findViewById(R.id.tv_language_points)

            ivFlagExpanded = findViewById(R.id.iv_flag_expanded)
            tvLanguagePointsExpanded = findViewById(R.id.tv_language_points_expanded)
        }
        viewDrawer = findViewById(R.id.drawer_layout)
        viewDrawer.addDrawerListener(HomeDrawerListener(this))

        upgradeView = findViewById(R.id.iv_upgrade)
        // The upgrade button always uses the "button" source, which opens the upgrade screen
        // rather than the dialog.
        upgradeView!!.setOnClickListener { showPremiumPrompt("button") }

        // A recreated activity keeps the LanguagesFragment that the fragment manager restored. On
        // a fresh activity the field is null, so a new one is added. Otherwise the top back-stack
        // entry is popped instead.
        val restoredLanguages = supportFragmentManager.findFragmentByTag(LanguagesFragment::class.java.name) as? LanguagesFragment
        if (restoredLanguages != null) {
            languagesFragment = restoredLanguages
        } else if (!ViewsUtils.isFragmentActive(languagesFragment)) {
            languagesFragment = LanguagesFragment()
            val transaction = supportFragmentManager
                    .beginTransaction()
                    .add(R.id.container_languages_fragment, languagesFragment!!,
                            LanguagesFragment::class.java.name)
            transaction.commitAllowingStateLoss()
        } else {
            supportFragmentManager.popBackStack()
        }

        bottomNavigation = findViewById(R.id.bottom_navigation_view)
        // Setting selectedItemId after the listener is attached sends the first tab through
        // HomeNavigationListener as well.
        bottomNavigation!!.setOnNavigationItemSelectedListener(HomeNavigationListener(this))
        if (showFeed) {
            bottomNavigation!!.selectedItemId = R.id.menu_navigation_library
        } else {
            bottomNavigation!!.selectedItemId = R.id.menu_navigation_my_lessons
        }
        // Single-language builds take the language from the build's language_code meta key and
        // apply it at once; when the user already has it, switchLanguage changes nothing.
        if (!TorriTraUtils.isMultiLanguage()) {
            selectedLanguage = TorriTraUtils.getMetaKey(TorriTraApplication.instance, "language_code")
            switchLanguage()
        }

        // Rate dialog setup: configure, record the install date and count this launch
        val appRate = AppRate.with(this)
                .setInstallDays(1)
                .setLaunchTimes(3)
                .setRemindInterval(1)
                .setShowLaterButton(true)
                .setDebug(false)
                .setTitle("Rate Lexora")
                .setShowTitle(false)
                .setCancelable(false)
                .setMessage("Do you love Lexora? You can support us by rating us in the Play Store.")
                .setShowNeverButton(true)
                .setOnClickButtonListener(RateDialogListener)
        // The install date is written only when the stored value is 0, so the first launch's
        // timestamp is kept. The launch counter is incremented on every creation of this
        // activity, not just on cold starts. For example, a stored 2 becomes 3.
        appRate.monitor()
        // Skipped once the rate setting is off; otherwise AppRate checks its own install-day and
        // launch-count thresholds.
        if (GlobalSettings.shouldShowRate()) {
            AppRate.showRateDialogIfMeetsConditions(this)
        }
        updateUserInfo()
        Realm.getDefaultInstance().use { realm ->
            val owner = RealmUtils.fetchUser(realm)
            // On the first run only, the default lesson font size is set and the flag cleared, and
            // a user at level 0 gets the premium dialog with the first-open source.
            if (GlobalSettings.isFirstRun) {
                GlobalSettings.setLessonFontSize("24")
                GlobalSettings.setFirstRun()
                if (owner != null) {
                    // Show premium prompt for new user
                    if (owner.level == 0) {
                        showPremiumPrompt("First Time App Open")
                    }
                }
            }

            val locales = RealmUtils.fetchLocales(realm)
            // Dictionary locales are fetched only when none are stored: the row is missing, has no
            // list, or has an empty one.
            if (locales == null || locales.locales == null || locales.locales!!.isEmpty()) {
                if (dictionaryService == null) {
                    dictionaryService = RestClient.getInstance().retrofit.create(DictionaryService::class.java)
                }
                dictionaryService!!.dictionaryLocales.enqueue(DictionaryLocalesCallback())
            }
        }
        if (!TorriTraUtils.isDebug()) {
            Realm.getDefaultInstance().use { realm ->
                RealmUtils.fetchUser(realm)?.let {
                    // Crash reports need a configured Firebase app; without one they are skipped.
                    runCatching { FirebaseCrashlytics.getInstance().setUserId(it.id.toString()) }
                            .onFailure { e -> Timber.w(e, "Crash reports unavailable") }
                }
            }
        }

        // Multi-language builds use the bare ids; other builds append the build's language code,
        // so a code "fr" gives lqa_001_fr, lqa_002_fr and lqa_003_fr.
        premiumMonth = if (TorriTraUtils.isMultiLanguage()) {
            "lqa_001"
        } else {
            "lqa_001_${TorriTraUtils.getMetaKey(this, "language_code")}"
        }
        premiumSixMonths = if (TorriTraUtils.isMultiLanguage()) {
            "lqa_002"
        } else {
            "lqa_002_${TorriTraUtils.getMetaKey(this, "language_code")}"
        }
        premiumOneYear = if (TorriTraUtils.isMultiLanguage()) {
            "lqa_003"
        } else {
            "lqa_003_${TorriTraUtils.getMetaKey(this, "language_code")}"
        }
    }

    /**
     * Stores the user's language list under the fixed key "key", so each response replaces the
     * single stored row, then refreshes the toolbar flag and word count. Unsuccessful responses
     * and failures leave the stored list as it is.
     */
    private val languagesListCallback = object : Callback<LanguagesContextsListModel> {
        override fun onResponse(call: Call<LanguagesContextsListModel>, response: Response<LanguagesContextsListModel>) {
            if (response.isSuccessful) {
                val languageContext = response.body()
                if (languageContext != null) {
                    Realm.getDefaultInstance().use { realm ->
                        realm.beginTransaction()
                        languageContext.key = "key"
                        realm.copyToRealmOrUpdate(languageContext)
                        realm.commitTransaction()
                    }
                    updateLanguageFlags()
                }
            }
        }

        override fun onFailure(call: Call<LanguagesContextsListModel>, t: Throwable) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Pops the back stack only while AddLanguageFragment is showing, so a dismiss event arriving
     * at another time pops nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dismissAddLanguageFragment(onLanguageAddDismissed: EventsUI.OnLanguageAddDismissed?) {
        if (ViewsUtils.isFragmentActive(addLanguageFragment)) {
            supportFragmentManager.popBackStack()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addedLanguage(onLanguageAdded: EventsLanguage.OnLanguageAdded) {
        if (ViewsUtils.isFragmentActive(addLanguageFragment)) {
            supportFragmentManager.popBackStack()
        }
        Handler().postDelayed(LanguageSelectedRunnable(onLanguageAdded), 300)
    }

    /**
     * Applies the pending selectedLanguage. OnLanguageSelectorOpened is posted on every call, but
     * the rest runs only when a user is stored and the pick differs from the user's language, for
     * example a pick of "de" while the user has "es". The language is written to Realm first
     * because loadStudyStats and updateLanguageFlags read the user's language back from there;
     * updateUserLanguage then sends it to the server.
     */
    internal fun switchLanguage() {
        EventBus.getDefault().post(EventsUI.OnLanguageSelectorOpened())
        Realm.getDefaultInstance().use { realm ->
            val owner = RealmUtils.fetchUser(realm)
            if (owner != null && selectedLanguage != null && selectedLanguage != owner.language) {
                val languageModel = RealmUtils.fetchCurrentLanguage(realm, selectedLanguage!!)

                if (languageModel != null) {
                    val supported = languageModel.supported!!
                    // The beta warning only informs: the switch goes ahead whatever is tapped, and
                    // its OK button turns the warning off for later switches. It needs an
                    // unsupported language, the warning setting on, and a multi-language build.
                    if (!supported && GlobalSettings.betaLanguageWarning && TorriTraUtils.isMultiLanguage()) {
                        val alertDialog = AlertDialog.Builder(this)
                        alertDialog.setTitle("Warning")
                        alertDialog.setMessage(getString(R.string.texts_beta_language))
                        alertDialog.setNeutralButton(getString(R.string.ui_ok), BetaWarningClickListener)
                        alertDialog.show()
                    }
                }

                realm.beginTransaction()
                owner.language = selectedLanguage
                realm.copyToRealmOrUpdate(owner)
                realm.commitTransaction()
                selectedLanguage = owner.language
                loadStudyStats()
                updateLanguageFlags()
                EventBus.getDefault().post(EventsLanguage.OnLanguageUpdated())
                TextToSpeechManager.stopSpeech()
                TextToSpeechManager.initializeTextToSpeech(this)
                updateUserLanguage()
            }
        }
    }

    /**
     * Swaps the tab content in container_fragment and needs a non-null fragment.
     * commitAllowingStateLoss lets the swap run even after the activity state has been saved.
     */
    fun replaceFragment(fragment: Fragment?, tag: String?) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.container_fragment, fragment!!, tag)
                .commitAllowingStateLoss()
    }

    override fun onPause() {
        // Once unregistered, none of the @Subscribe handlers run while the activity is paused or
        // stopped; onResume registers it again.
        super.onPause()
        TextToSpeechManager.stopSpeech()
        TorriTraUtils.unregisterForEvents(this)
    }

    /**
     * Writes one stats record into both the compact toolbar views and the expanded header views.
     */
    private fun updateStudyStats(studyStatsModel: StudyStatsModel) {
        // The activity apple name maps to a drawable by turning "-" into "_" and adding "ic_", so
        // "apple-red" becomes "ic_apple_red". getIdentifier returns 0 when no such drawable
        // exists, and then the previous images stay.
        val identifier = resources.getIdentifier("ic_" + studyStatsModel.activityApple!!.replace("-", "_"),
                "drawable", packageName)
        if (identifier != 0) {
            ivAppleStreak.setImageResource(identifier)
            ivAppleStreakExpanded.setImageResource(identifier)
        }
        tvAppleStreak.text = String.format(Locale.getDefault(),
                "%d", studyStatsModel.streakDays)

        tvAppleStreakExpanded.text = String.format(Locale.getDefault(),
                "%d Days", studyStatsModel.streakDays)

        // Below 1000 coins the exact count is shown; from 1000 up it is shown in thousands with
        // one decimal, so 1520 becomes 1.5K and 12000 becomes 12.0K. Both coin views follow the
        // same rule.
        if (studyStatsModel.coins < 1000) {
            tvCoinsAmount.text = String.format(Locale.getDefault(),
                    "%d", studyStatsModel.coins)
        } else {
            tvCoinsAmount.text = String.format(Locale.getDefault(),
                    "%.1fK", studyStatsModel.coins.toFloat() / 1000)

        }
        if (studyStatsModel.coins < 1000) {
            tvCoinsAmountExpanded.text = String.format(Locale.getDefault(),
                    "%d", studyStatsModel.coins)
        } else {
            tvCoinsAmountExpanded.text = String.format(Locale.getDefault(),
                    "%.1fK", studyStatsModel.coins.toFloat() / 1000)

        }
        // The daily count comes from the last entry of lingqs: the number of cards it records as
        // created.
        val torritra = studyStatsModel.lingqs!![studyStatsModel.lingqs!!.size - 1]!!
        val cards = torritra.lingqsCreated
        tvDailyLingQsGoal.text = String.format(Locale.getDefault(),
                "%d/%d", cards, studyStatsModel.dailyGoal)

        // Fill percentage of the apple. At or above the goal it is 100; 3 of 10 gives 30,
        // truncated; 0 or fewer cards gives 0. A goal of 0 lands in the first branch, so 0 of 0
        // shows a full apple.
        if (cards >= studyStatsModel.dailyGoal) {
            ivAppleToFill.setPercentage(100)
        } else if (cards > 0 && cards < studyStatsModel.dailyGoal) {
            val percentage = (cards / studyStatsModel.dailyGoal.toDouble() * 100).toInt()
            ivAppleToFill.setPercentage(percentage)
        } else {
            ivAppleToFill.setPercentage(0)
        }
        Realm.getDefaultInstance().use { realm ->
            val owner = RealmUtils.fetchUser(realm) ?: return
            // Times use the user's time zone, and in Joda a null id gives the device default.
            // Hours run to 23:59 today and minutes run to the next full hour, so at 14:20 the text
            // reads "9h40m remaining".
            val now = DateTime.now(DateTimeZone.forID(owner.timeZone))
            val endOfDay = now.withHourOfDay(23).withMinuteOfHour(59)
            val remaining = String.format(Locale.getDefault(),
                    "%dh%dm remaining",
                    Hours.hoursBetween(
                            DateTime.now(DateTimeZone.forID(owner.timeZone)), endOfDay).hours,
                    Minutes.minutesBetween(
                            DateTime.now(DateTimeZone.forID(owner.timeZone)),
                            DateTime.now(DateTimeZone.forID(owner.timeZone)).plusHours(1).withMinuteOfHour(0)).minutes)

            tvStreakRemaining.text = remaining
        }
    }

    /**
     * The compact toolbar items show only while the bar is collapsed. The upgrade button also
     * needs a free user, and the coin view needs appleCoinEnabled; the coin view turns INVISIBLE
     * rather than GONE, so it keeps its space in the toolbar.
     */
    private fun setToolbarVisibility(collapsed: Boolean) {
        upgradeView!!.visibility = if (collapsed && isFreeUser) View.VISIBLE else View.GONE
        viewAppleCoin.visibility = if (collapsed && appleCoinEnabled) View.VISIBLE else View.INVISIBLE
        ivFlag.visibility = if (collapsed) View.VISIBLE else View.INVISIBLE
        tvLanguagePoints.visibility = if (collapsed) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Sets the analytics identity, logs a pending registration, sets the upgrade button from the
     * stored level, then refreshes the profile from the server in two chained calls.
     */
    private fun updateUserInfo() {
        Realm.getDefaultInstance().use { realm ->
            val owner = RealmUtils.fetchUser(realm) ?: return
            LQAnalytics.setUserId(owner.id.toString())
            // registerData is cleared right after logging, so the new_user event goes out for only
            // one launch.
            if(GlobalSettings.registerData.isNotEmpty()) {
                logRegistration(GlobalSettings.registerData)
                GlobalSettings.registerData = ""
            }
            LQAnalytics.setUserProperty("app", "Lexora")
            LQAnalytics.setUserProperty("is_premium", if (owner.level > 0) "yes" else "no")
            // Level 0 counts as a free user and any higher level as premium; the upgrade button
            // and isFreeUser follow that.
            if (owner.level == 0) {
                upgradeView!!.visibility = View.VISIBLE
                isFreeUser = true
            } else {
                isFreeUser = false
                upgradeView!!.visibility = View.GONE
            }
            setToolbarVisibility(appBarCollapsed)
            if (profileService == null) {
                profileService = RestClient.getInstance().retrofit.create(ProfileService::class.java)
            }
            // The language in the profile response is replaced before it is stored, so this
            // refresh never changes the active language: multi-language builds keep the stored
            // user's language, and others keep the build's. Only after it is written does the
            // userProfile call start, and ProfileSyncCallback then copies level and counts onto
            // the stored user.
            profileService!!.getProfileInfoWithPk(owner.id).enqueue(object : Callback<ProfileModel> {
                override fun onResponse(call: Call<ProfileModel>, response: Response<ProfileModel>) {
                    if (response.isSuccessful) {
                        val profileModel = response.body() ?: return
                        Realm.getDefaultInstance().use { internalRealm ->
                            val storedUser = RealmUtils.fetchUser(internalRealm) ?: return
                            if (TorriTraUtils.isMultiLanguage()) {
                                profileModel.language = storedUser.language
                            } else {
                                profileModel.language = TorriTraUtils.getMetaKey(TorriTraApplication.instance, "language_code")
                            }
                            internalRealm.beginTransaction()
                            internalRealm.copyToRealmOrUpdate(profileModel)
                            internalRealm.commitTransaction()
                        }
                        profileService!!.userProfile.enqueue(ProfileSyncCallback())
                    }
                }
                override fun onFailure(call: Call<ProfileModel>, t: Throwable) {

                }
            })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFragmentChanged(onHomeFragmentChanged: EventsUI.OnHomeFragmentChanged) {
        // Tabs that expand show the parallax header and enable scrolling in the custom behavior,
        // and they expand the bar only if the user has not scrolled it out of the collapsed state.
        // Other tabs hide the header, collapse the bar without animation and turn scrolling off.
        if (onHomeFragmentChanged.isExpand) {
            if (!appBarScrolled) {
                appBarLayout!!.setExpanded(true, false)
            }
            findViewById<View>(R.id.view_parallax).visibility = View.VISIBLE
            val params = appBarLayout!!.layoutParams as CoordinatorLayout.LayoutParams
            val behavior = params.behavior as CustomAppBarLayoutBehavior
            behavior.setScrollBehavior(true)
        } else {
            findViewById<View>(R.id.view_parallax).visibility = View.INVISIBLE
            appBarLayout!!.setExpanded(false, false)
            val params = appBarLayout!!.layoutParams as CoordinatorLayout.LayoutParams
            val behavior = params.behavior as CustomAppBarLayoutBehavior
            behavior.setScrollBehavior(false)
        }


        // Each tab chooses whether the toolbar language selector is shown.
        if (onHomeFragmentChanged.isHideLanguageSelector) {
            val languageParent = toolbarView!!.findViewById<View>(R.id.view_language_selector)
            languageParent.visibility = View.GONE
        } else {
            val languageParent = toolbarView!!.findViewById<View>(R.id.view_language_selector)
            languageParent.visibility = View.VISIBLE
        }

        // The special screen hides the coin and the upgrade button and shows the account title. It
        // also switches off isFreeUser and appleCoinEnabled, so later setToolbarVisibility calls
        // keep both hidden. Leaving it restores both flags, with isFreeUser read again from the
        // stored level.
        if (onHomeFragmentChanged.special) {
            appleCoinEnabled = false
            viewAppleCoin.visibility = View.GONE
            upgradeView!!.visibility = View.GONE
            isFreeUser = false
            val titleAccount = toolbarView!!.findViewById<View>(R.id.tv_title_account)
            titleAccount.visibility = View.VISIBLE
        } else {
            Realm.getDefaultInstance().use { realm ->
                RealmUtils.fetchUser(realm)?.let { owner -> isFreeUser = owner.level == 0 }
            }
            appleCoinEnabled = true
            // The coin view comes back here only while the bar is collapsed; otherwise
            // setToolbarVisibility shows it on the next collapse.
            if (appBarCollapsed) {
                viewAppleCoin.visibility = View.VISIBLE
            }
            val titleAccount = toolbarView!!.findViewById<View>(R.id.tv_title_account)
            titleAccount.visibility = View.GONE
        }
        invalidateOptionsMenu()
    }


    override fun onStart() {
        super.onStart()
        // A new BillingManager is made on every start and cleared in onStop, and
        // onPurchasesUpdated ignores calls that arrive after it has been cleared.
        billingManager = BillingManager(this, this)
        // The activity relaunches once when the theme or interface language, or both, changed
        // while it was stopped.
        if (darkTheme != GlobalSettings.darkTheme) {
            finish()
            startActivity(Intent(this, HomeActivity::class.java))
        } else if (interfaceLanguage != GlobalSettings.getInterfaceLanguage()) {
            finish()
            startActivity(Intent(this, HomeActivity::class.java))
        }
    }

    override fun onStop() {
        super.onStop()
        if (billingManager != null) {
            billingManager!!.closeBilling()
            billingManager = null
        }
    }

    override fun onResume() {
        super.onResume()

        TorriTraUtils.registerForEvents(this)
        // Every resume reloads profile, stats and flags; each shows stored values first and then
        // refreshes them from the server.
        updateUserInfo()
        loadStudyStats()
        updateLanguageFlags()
        // The language's badges and milestones: passed milestones without a badge are posted, and
        // one the stats now reach is met and its badge shown. Milestones are fetched once the
        // badges are stored, since the passed ones are told apart by their badges.
        MilestonesController.fetchBadges {
            MilestonesController.fetchMilestones {
                MilestonesController.retrofitMilestones {}
                // The stats update is skipped if the activity is already finishing when the
                // milestones arrive.
                if (!isFinishing) MilestonesController.updateStats(this, 0, 0)
            }
        }
        if (profileService == null)
            profileService = RestClient.getInstance().retrofit.create(ProfileService::class.java)
        // The languages list is refreshed on every resume through the shared
        // languagesListCallback.
        profileService!!.userLanguages.enqueue(languagesListCallback)
        if (dictionaryService == null) {
            dictionaryService = RestClient.getInstance().retrofit.create(DictionaryService::class.java)
        }

        Realm.getDefaultInstance().use { realm ->
            val owner = RealmUtils.fetchUser(realm)
            if (owner != null) {
                val selectedLanguage = owner.language
                // User dictionaries are requested for the stored user's language, and the callback
                // is given that same language.
                dictionaryService!!.getUserDictionariesForLanguage(selectedLanguage!!).enqueue(UserDictionariesCallback(selectedLanguage))
            }
        }
        // The push token is refreshed asynchronously.
        // Push needs a configured Firebase app; without one the stored token is kept.
        runCatching {
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult ->
                GlobalSettings.storePushToken(instanceIdResult.token)
            }
        }.onFailure { e -> Timber.w(e, "Push token unavailable") }
        LQAnalytics.logEvent("show_home_screen", null)
        TextToSpeechManager.initializeTextToSpeech(this)
        appBarLayout = findViewById(R.id.appbar)
        // A listener is added on every resume, once the one of the previous resume is removed.
        offsetChangedListener?.let { appBarLayout?.removeOnOffsetChangedListener(it) }
        appBarLayout?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

            // Read from the layout on the first callback and reused after that.
            var scrollRange = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // The bar counts as collapsed when the offset equals minus the scroll range, for
                // example a range of 300 and an offset of -300. Any other offset counts as
                // expanded, but only the first one after a collapse changes the flags and views,
                // so scrolling within the expanded range does no work.
                if (scrollRange + verticalOffset == 0) {
                    this@HomeActivity.appBarCollapsed = true
                    this@HomeActivity.appBarScrolled = false
                    setToolbarVisibility(true)
                } else if (this@HomeActivity.appBarCollapsed) {
                    this@HomeActivity.appBarCollapsed = false
                    this@HomeActivity.appBarScrolled = true
                    setToolbarVisibility(false)
                }
            }

        }.also { offsetChangedListener = it })
        // Applies the current collapsed state at once instead of waiting for the first offset
        // callback.
        setToolbarVisibility(appBarCollapsed)
    }

    private var appleStreakVisible: Boolean = true
    /**
     * These flags are shared by the offset listener, setToolbarVisibility and onFragmentChanged:
     * appBarCollapsed tracks the bar, while appleCoinEnabled and isFreeUser gate the coin and
     * upgrade views.
     */
    private var appBarCollapsed = false
    private var appleCoinEnabled = false
    private var isFreeUser = false

    /**
     * Both flags follow the stored user's language. The known-word counts change only when that
     * language's model is stored; otherwise they keep their old text.
     */
    private fun updateLanguageFlags() {
        Realm.getDefaultInstance().use { realm ->
            val owner = RealmUtils.fetchUser(realm) ?: return
            ViewsUtils.setLocaleImageForToolbar(ivFlag, owner.language)
            ViewsUtils.setLocaleImageForToolbar(ivFlagExpanded, owner.language)

            val languageModel = RealmUtils.fetchCurrentLanguage(realm, owner.language!!)
            if (languageModel != null) {
                tvLanguagePoints.text = String.format(Locale.getDefault(),
                        "%d", languageModel.knownWords!!)
                tvLanguagePointsExpanded.text = String.format(Locale.getDefault(),
                        "%d", languageModel.knownWords!!)
            }
        }
    }

    /**
     * Stored stats for the user's language are shown at once, then replaced by the server's when
     * they arrive.
     */
    private fun loadStudyStats() {
        Realm.getDefaultInstance().use { realm ->
            val owner = RealmUtils.fetchUser(realm) ?: return
            // The language on screen is remembered here, so a response for an earlier language is
            // not shown.
            streakLanguage = owner.language
            val studyStatsModel = RealmUtils.fetchStudyStats(realm, owner.language)
            if (studyStatsModel != null) {
                updateStudyStats(studyStatsModel)
            }
            if (profileService == null) {
                profileService = RestClient.getInstance().retrofit.create(ProfileService::class.java)
            }
            val requestedLanguage = owner.language
            profileService!!.getStudyStats(owner.language!!).enqueue(object : Callback<StudyStatsModel> {
                override fun onResponse(call: Call<StudyStatsModel>, response: Response<StudyStatsModel>) {
                    if (response.isSuccessful) {
                        response.body()?.let {
                            // Stored under the language requested, and shown only while it is
                            // still the language on screen.
                            it.language = requestedLanguage
                            Realm.getDefaultInstance().use { internal ->
                                internal.beginTransaction()
                                internal.copyToRealmOrUpdate(it)
                                internal.commitTransaction()
                            }
                            if (requestedLanguage == streakLanguage) updateStudyStats(it)
                        }
                    }
                }

                override fun onFailure(call: Call<StudyStatsModel>, t: Throwable) {

                }
            })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loadAddLanguageFragment(languageAdd: EventsUI.OnLanguageAddClicked?) {
        if (ViewsUtils.isFragmentActive(addLanguageFragment)) {
            supportFragmentManager.popBackStack()
            return
        }
        if (languageAdd == null) return

        addLanguageFragment = AddLanguageFragment()
        val transaction = supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .replace(R.id.container_languages_fragment, addLanguageFragment!!,
                        AddLanguageFragment::class.java.name)
                .addToBackStack(AddLanguageFragment::class.java.name)
        transaction.commitAllowingStateLoss()
    }

    @SuppressLint("InflateParams")
    fun showPremiumPrompt(value: String?) {

        if (value == "button") {
            val intent = Intent(this, PremiumUpgradeActivity::class.java)
            intent.putExtra("source", value)
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle())
        } else {
            ViewsUtils.showPremiumDialog(this, value.orEmpty(), DialogInterface.OnDismissListener {
                bottomNavigation!!.selectedItemId = R.id.menu_navigation_library
                onFragmentChanged(EventsUI.OnHomeFragmentChanged().apply {
                    this.isHideLanguageSelector = false
                    this.isLibrary = true
                })
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // For request 0, when the voice data check does not pass, the speech data installer is
            // opened; devices without an installer are left as they are. Request 123 recreates the
            // activity.
            0 -> if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                try {
                    val installIntent = Intent()
                    installIntent.action = TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA
                    startActivity(installIntent)
                } catch (err: ActivityNotFoundException) {
                    // no installer for text to speech data on this device
                }

            }
            123 -> recreate()
        }
    }


    /**
     * No menu resource is inflated here; returning true still lets the menu be shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onBackPressed() {
        // Back closes the languages drawer if it is open; otherwise the task moves to the
        // background instead of finishing, so Home stays alive.
        if (viewDrawer.isDrawerOpen(GravityCompat.END)) {
            viewDrawer.closeDrawer(GravityCompat.END)
        } else {
            moveTaskToBack(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // action_edit returns false, leaving the item unconsumed for other handlers such as
        // fragments.
        return if (id == R.id.action_edit) {
            false
        } else super.onOptionsItemSelected(item)
    }

    // Settings open on the OnShowSettings signal; a theme or language changed there relaunches
    // Home in onStart.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowSettings(onShowSettings: EventsUI.OnShowSettings) {
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLanguageSelected(onLanguageSelected: EventsLanguage.OnLanguageSelected) {
        // The pick is only stored here; nothing is written until switchLanguage runs.
        this.selectedLanguage = onLanguageSelected.language
        viewDrawer.closeDrawer(GravityCompat.END)
    }

    /**
     * Sends selectedLanguage to the server profile. A successful update refreshes the languages
     * list, and OnLanguageSelectorOpened is posted after any outcome: success, error status or
     * failure.
     */
    private fun updateUserLanguage() {
        if (profileService == null) {
            profileService = RestClient.getInstance().retrofit.create(ProfileService::class.java)
        }
        val requestModel = RequestUserModel()
        requestModel.language = selectedLanguage
        profileService!!.updateProfile(requestModel).enqueue(object : Callback<ProfileModel> {
            override fun onResponse(call: Call<ProfileModel>, response: Response<ProfileModel>) {
                if (response.isSuccessful) {
                    profileService!!.userLanguages.enqueue(languagesListCallback)
                }
                EventBus.getDefault().post(EventsUI.OnLanguageSelectorOpened())
            }

            override fun onFailure(call: Call<ProfileModel>, t: Throwable) {
                EventBus.getDefault().post(EventsUI.OnLanguageSelectorOpened())
            }
        })
    }

    override fun onBillingClientSetupFinished() {
        // The three subscription ids are queried as "subs", and whatever details come back, null
        // included, replace skuDetails.
        val skuList = ArrayList<String>()
        skuList.add(premiumMonth)
        skuList.add(premiumSixMonths)
        skuList.add(premiumOneYear)
        if (billingManager != null) {
            billingManager!!.querySkuDetailsAsync(skuList, "subs") { _: BillingResult, skuDetails: MutableList<SkuDetails>? ->
                this@HomeActivity.skuDetails = skuDetails
            }
        }
    }


    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        // The field is null after onStop, so purchases reported then are ignored.
        if (billingManager == null) {
            return
        }
        val isUserPremium: Boolean
        Realm.getDefaultInstance().use { realm ->
            val owner = RealmUtils.fetchUser(realm)
            // Users already above level 0 skip the purchase upload.
            isUserPremium = owner != null && owner.level > 0
        }
        // if user is premium already no need for automatic subscription
        if (isUserPremium) return
        // Only the first purchase is handled, and only in the PURCHASED state. The receipt is
        // built and acknowledgment is attempted before the server call, and PurchaseCallback
        // receives both the request and the service.
        if (!purchases.isEmpty()) {
            val purchase = purchases[0]
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                val requestPurchase = RequestPurchase()
                requestPurchase.receipt = billingManager!!.createReceipt(purchase)
                billingManager!!.tryToAcknowledgePurchase(purchase)
                val profileService = RestClient.getInstance().retrofit.create(ProfileService::class.java)
                profileService.purchase(requestPurchase).enqueue(PurchaseCallback(this, requestPurchase, profileService))
            }
        }
    }

    override fun onSubscriptionActivated(purchase: RequestPurchase) {
    }

    /**
     * Outside debug builds, sends a new_user analytics event with the client, the current
     * date-time in Joda's ISO form, the onboarding language and the given registration method.
     */
    fun logRegistration(methodData: String) {
        if (!TorriTraUtils.isDebug()) {
            val bundle = Bundle().apply {
                val language = OnboardingController.instance.language
                putString("Registration client", "android")
                putString("Registration date", DateTime().toString())
                putString("Registration language", language)
                putString("Registration method", methodData)
            }
            LQAnalytics.logEvent("new_user", bundle)
        }
    }
}
