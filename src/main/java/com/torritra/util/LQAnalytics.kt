/*
 * Sends each analytics event to three services at once: Firebase Analytics, CleverTap and the
 * Kochava tracker. initialize must run first, because it sets the Firebase and CleverTap handles
 * and configures the Kochava tracker; until then both handles stay null. logEvent takes a Bundle
 * of string keys and adds client and platform entries. It then hands the bundle on in turn: to
 * CleverTap as a map, to Firebase, and to Kochava, which sends only a few mapped event names.
 * setUserId stores the id that each later Kochava event carries, and the nested objects hold the
 * event names, parameter keys, values and user property names passed in.
 */
package com.torritra.util

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.clevertap.android.sdk.CleverTapAPI
import com.kochava.base.Tracker
import com.torritra.TorriTraApplication
import org.json.JSONException
import org.json.JSONObject

object LQAnalytics {
    /**
     * Empty until setUserId runs; logEventKochava attaches whatever this holds to every event it
     * sends, so events logged before setUserId carry the empty id.
     */
    private var kochavaUserId = ""

    /**
     * Set once by initialize and kept from then on; while it is null, setUserProperty does nothing
     * and setUserId skips Firebase.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Replaced on every initialize call with CleverTap's default instance, which may be null; the
     * value is handed on to LQACleverTap as it is.
     */
    private var cleverTapAPI: CleverTapAPI? = null

    /**
     * Adds platform and app entries to the caller's bundle, then maps the event name to a Kochava
     * event. Names other than the six listed map to null and nothing is sent, so a SHOW_SCREEN
     * event is tagged but never reaches Kochava.
     */
    private fun logEventKochava(eventName: String, bundle: Bundle) {
        bundle.putString(LQAKeys.PLATFORM, LQAValues.ANDROID)
        // The app code comes from the application's metadata through the shared application
        // instance, not from the passed bundle.
        bundle.putString(LQAKeys.APP, TorriTraUtils.getMetaKey(TorriTraApplication.instance, "app_code"))
        val kEvent: Tracker.Event? = when (eventName) {
            LQAEvents.OPEN_LESSON -> Tracker.Event(10)
            LQAEvents.SHOW_UPGRADE_PACKAGES -> Tracker.Event(2)
            LQAEvents.UPGRADE_CONFIRMATION -> {
                // The bundle for an upgrade confirmation must carry product id, amount paid and
                // currency as String values, since each is cast straight from the bundle.
                val purchaseEvent = Tracker.Event(6)
                purchaseEvent.setContentId(bundle.get(LQAKeys.UPGRADE_PRODUCT_ID) as String)
                try {
                    // An amount such as "9,99" throws NumberFormatException, which is caught, so
                    // the event still goes out with no price; "9.99" becomes 9.99.
                    purchaseEvent.setPrice((bundle.get(LQAKeys.UPGRADE_AMOUNT_PAID) as String).toDouble())
                } catch (ex: NumberFormatException) {
                    ex.printStackTrace()
                }

                purchaseEvent.setCurrency(bundle.get(LQAKeys.UPGRADE_CURRENCY) as String)
                purchaseEvent
            }
            LQAEvents.CHECKOUT_STARTED -> Tracker.Event(4)
            LQAEvents.NEW_USER -> Tracker.Event(8)
            LQAEvents.COMPLETE_LESSON -> Tracker.Event(5)
            else -> null
        }

        // The safe calls end the chain when no Kochava event was chosen. Every bundle entry,
        // including the platform and app just added, is copied into the custom JSON; a value that
        // JSONObject rejects drops only its own key.
        kEvent?.setUserId(kochavaUserId)?.addCustom(JSONObject().also { json ->
            for (key in bundle.keySet()) {
                try {
                    json.put(key, bundle.get(key))
                } catch (e: JSONException) {
                }
            }
        })?.let {
            Tracker.sendEvent(it)
        }
    }

    /**
     * Builds a Bundle from alternating key and value strings, so ("Lesson ID", "42", "source",
     * "feed") gives two entries. An empty or odd-length list returns null, which logEvent treats
     * as an empty bundle; a repeated key keeps its last value.
     */
    fun buildParams(vararg params: String): Bundle? {
        return if (params.isNotEmpty() && params.size % 2 == 0) {
            Bundle().also { bundle ->
                for (i in params.indices step 2) {
                    bundle.putString(params[i], params[i + 1])
                }
            }
        } else {
            null
        }
    }

    /**
     * Sets up all three services. The Firebase handle is fetched only on the first call, while the
     * Kochava tracker and the CleverTap handle are set up again on every call.
     */
    fun initialize(context: Context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        }
        val configuration = Tracker.Configuration(context)
        // Needs a kochava_key entry in the app metadata; without it the !! throws
        // NullPointerException and the CleverTap setup below never runs.
        val kochavaKey = TorriTraUtils.getMetaKey(context, "kochava_key")!!
        Tracker.configure(configuration.setAppGuid(kochavaKey).setLogLevel(3))
        val defaultInstance = CleverTapAPI.getDefaultInstance(context)
        cleverTapAPI = defaultInstance
        // Personalization is enabled only when CleverTap returned an instance.
        defaultInstance?.enablePersonalization()
        CleverTapAPI.setDebugLevel(3)

        // Creates the offers notification channel through CleverTap; notification channels exist
        // only from API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CleverTapAPI.createNotificationChannel(context, "clevertapNotification", "TorriTra Offers", "TorriTra Offers", NotificationManager.IMPORTANCE_MAX, true)
        }
    }

    /**
     * Returns at once in debug builds. Otherwise a null bundle is replaced by a new one, but a
     * passed bundle is changed in place and keeps the added client, platform and app entries
     * afterwards.
     */
    fun logEvent(event: String, bundle: Bundle?) {
        if (TorriTraUtils.isDebug()) {
            return
        }
        val params = bundle ?: Bundle()
        params.putString(LQAKeys.CLIENT, "Android app")
        // CleverTap gets a map taken before the platform key is added, so it sees Client but not
        // platform; Firebase and Kochava see both. Moving this call below the next line would
        // change what CleverTap receives.
        LQACleverTap.logEvent(cleverTapAPI, event, params.keySet().map { it to params.get(it) }.toMap())
        params.putString(LQAKeys.PLATFORM, LQAValues.ANDROID)
        LQAFirebase.logEvent(firebaseAnalytics, event, params)
        logEventKochava(event, params)
    }

    /**
     * Firebase and CleverTap get the id at once; Kochava only stores it and applies it to events
     * sent after this call.
     */
    fun setUserId(userId: String) {
        firebaseAnalytics?.setUserId(userId)
        LQACleverTap.setUserId(cleverTapAPI, userId)
        kochavaUserId = userId
    }

    /**
     * Sets the property in Firebase alone; CleverTap and Kochava are not told, and before
     * initialize the call does nothing.
     */
    fun setUserProperty(property: String, value: String) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics!!.setUserProperty(property, value)
        }
    }

    /**
     * Event names passed to logEvent and sent to each service as written; most are snake_case, but
     * some contain spaces and capitals. Only OPEN_LESSON, SHOW_UPGRADE_PACKAGES,
     * UPGRADE_CONFIRMATION, CHECKOUT_STARTED, NEW_USER and COMPLETE_LESSON also reach Kochava.
     */
    object LQAEvents {
        const val FINISHED_REVIEW = "finished_review"
        const val CREATE_RELATED_PHRASE = "create_related_phrase"
        const val APP_LAUNCHED = "App Launched"
        const val STARTED_REVIEW = "started_review"
        const val REVIEW_LOTD = "review_lotd"
        const val REVIEW_VOCABULARY = "review_vocabulary"
        const val DAILY_GOAL_UPDATED = "Daily Goal Updated"
        const val CHALLENGE_SIGNUP = "challenge_signup"
        const val DAILY_GOAL_HIT = "Daily Streak Goal Hit"
        const val UNREGISTERED_TO_REGISTERED = "unregistered_to_registered"
        const val OPEN_BLUE_POPUP = "open_blue_popup"
        const val REGISTRATION_CHANGED_TO_LOGIN = "Registration changed to login"
        const val SHOW_HOME_SCREEN = "show_home_screen"
        const val ONBOARDING_GOAL = "onboarding_goal"
        const val CREATE_PHRASE = "create_phrase"
        const val ONBOARDING_LOGIN = "onboarding_login"
        const val REMOVE_FROM_PLAYLIST = "remove_from_playlist"
        const val USE_EXITING_HINT = "use_existing_hint"
        const val NEXT_LESSON_CLICKED = "Next lesson button clicked"
        const val ONBOARDING_GET_STARTED = "onboarding_get_started"
        const val AUDIO_REWIND = "audio_rewind"
        const val OPEN_YELLOW_POPUP = "open_yellow_popup"
        const val AUDIO_REPEAT = "audio_repeat"
        const val REVIEWED_CARD = "reviewed_card"
        const val AUDIO_SHUFFLE = "audio_shuffle"
        const val LIBRARY_SEARCH = "Library search conducted"
        const val AUDIO_NEXT_TRACK = "audio_next_track"
        const val REGISTRATION_STARTED = "Registration started"
        const val CREATE_NEW_HINT = "create_new_hint"
        const val FLAG_HINT = "flag_hint"
        const val ONBOARDING_LEVEL = "onboarding_level"
        const val AUDIO_PLAY = "audio_play"
        const val SESSION_STARTED = "session_started"
        const val CREATE_TORRITRA = "create_torritra"
        const val AUDIO_SPEED = "audio_speed"
        const val LOGIN = "Login"
        const val NEW_USER = "new_user"
        const val REVIEW_LESSON = "review_lesson"
        const val SENTENCE_MODE_ON = "sentence_mode_on"
        const val CHECK_DICTIONARY = "check_dictionary"
        const val MARK_WORD_IGNORED = "mark_word_ignore"
        const val SAVE_LESSON = "save_lesson"
        const val LIKE_LESSON = "like_lesson"
        const val DELETE_LESSON = "delete_lesson"
        const val ONBOARDING_FINISHED = "onboarding_finished"
        const val OPEN_COURSE = "open_course"
        const val NEXT_LESSON = "open_next_lesson"
        const val OPEN_LESSON = "open_lesson"
        const val COMPLETE_LESSON = "complete_lesson"
        const val PREVIOUS_LESSON = "open_previous_lesson"
        const val HIT_LIMIT = "hit_torritra_limit"
        const val HIT_IMPORT_LIMIT = "hit_import_limit"
        const val UNREGISTERED_UPGRADE = "unregistered_user_upgraded"
        const val UPGRADED_VIA_BUTTON = "upgraded_via_button"
        const val UPGRADED_VIA_LOGIN = "upgraded_via_login"
        const val UPGRADE_RESTORED = "upgrade_restored"
        const val CHANGE_CARD_STATUS = "change_card_status"
        const val LESSON_IMPORTED = "lesson_import"
        const val ONBOARDING_LANGUAGE = "onboarding_language"
        const val VIEWED_RELATED_PHRASE = "viewed_related_phrase"
        const val CHANGE_SETTING = "change_setting"
        const val SELECT_HINT = "select_hint"
        const val CHOOSE_SORT = "choose_sort"
        const val MARK_WORD_KNOWN = "mark_word_known"
        const val SENTENCE_AUDIO_PLAY = "sentence_audio_play"
        const val ADD_TO_PLAYLIST = "add_to_playlist"
        const val READ_COUNT = "update_read_count"
        const val CHECKOUT_STARTED = "checkout_started"
        const val UPGRADED_VIA_HIT_IMPORT_LIMIT = "upgraded_via_hit_import_limit"
        const val UPGRADED_VIA_HIT_LIMIT = "upgraded_via_hit_limit"
        const val LISTENING_MODE_ON = "listening_mode_on"
        const val OPENED_DEFAULT_LESSON = "opened_default_lesson"
        const val OPENED_IMPORTED_LESSON = "opened_imported_lesson"
        const val SELECTED_TAB = "set_selected_tab"
        const val SELECT_GOOGLE_HINT = "select_google_hint"
        const val SHOW_STATS_PAGE = "show_stats_page"
        const val LISTEN_COUNT = "update_listen_count"
        const val SHOW_APP_MENU = "show_app_menu"
        const val SHOW_UPGRADE_POPUP = "show_upgrade_popup"
        const val SHOW_SCREEN = "show_screen"
        const val SHOW_UPGRADE_PACKAGES = "show_upgrade_packages"
        const val PURCHASE_PLANS = "purchase_plans"
        const val PURCHASE_BENEFITS = "purchase_benefits"
        const val RESTORE_UPGRADE_PRESSED = "restore_upgrade_pressed"
        const val UPGRADE_BUTTON_CLICK = "upgrade_button_click"
        const val UPGRADE_CONFIRMATION = "upgrade_confirmation"
        const val ONBOARDING_TOPICS = "onboarding_topics"
        const val ONBOARDING_REGISTER = "onboarding_register"
    }

    /**
     * User property names; setUserProperty passes a name and its value to Firebase alone.
     */
    object LQAUserProperties {
        const val EXISTING_USER = "existing_user"
        const val IS_PREMIUM = "is_premium"
        const val SENTENCE_MODE = "sentence_mode"
        const val UPGRADE_FLOW = "upgrade_flow"
        const val ANDROID_SUBSCRIPTION_TYPE = "android_subscription_type"
        const val APP = "app"
    }

    /**
     * Parameter keys for event bundles. This object fills in PLATFORM, APP and CLIENT itself, so a
     * caller's values under those keys are overwritten. UPGRADE_PRODUCT_ID, UPGRADE_AMOUNT_PAID
     * and UPGRADE_CURRENCY are read back for Kochava upgrade confirmations.
     */
    object LQAKeys {
        const val LESSON_LANGUAGE = "Lesson language"
        const val LESSON_LEVEL = "Lesson level"
        const val LESSON_ID = "Lesson ID"
        const val LESSON_SOURCE = "Lesson opened source"
        const val DAILY_GOAL_PRIOR = "Prior DL Goal"
        const val DAILY_GOAL_NEW = "New DL Goal"
        const val REGISTRATION_METHOD = "Registration method"
        const val REGISTRATION_STARTED_LANGUAGE = "Registration started language"
        const val REGISTRATION_STARTED_METHOD = "Registration started method"
        const val REGISTRATION_STARTED_DATE = "Registration started date"
        const val REGISTRATION_STARTED_CLIENT = "Registration started client"
        const val REGISTRATION_STARTED_REFFERING = "Registration started referring domain"
        const val REGISTRATION_LANGUAGE = "Registration language"
        const val REGISTRATION_CLIENT = "Registration client"
        const val REGISTRATION_DATE = "Registration date"
        const val REGISTRATION_REFFERING = "Registration referring domain"
        const val PLATFORM = "platform"
        const val UPGRADE_TIER = "Upgrade tier"
        const val UPGRADE_LANGUAGE = "Upgrade language"
        const val UPGRADE_DATE = "Upgrade date"
        const val UPGRADE_CLIENT = "Upgrade client"
        const val UPGRADE_PRODUCT_ID = "Product Id"
        const val UPGRADE_AMOUNT_PAID = "Amount paid"
        const val UPGRADE_CURRENCY = "Currency"
        const val UPGRADE_PLATFORM = "Payment platform"
        const val APP = "app"
        const val TYPE = "type"
        const val UPGRADE_POPUP_ATTEMPT_PRIOR_ACTION = "Attempted prior action"
        const val LESSON_NAME = "Lesson name"
        const val CLIENT = "Client"
        const val PHRASE_LINGQED = "LingQed Phrase"
        const val CHALLENGE = "Challenge"
        const val SOURCE = "source"
        const val SEARCH = "search"
        const val VALUE = "const value"
    }

    /**
     * Parameter and property values; ANDROID is the platform value this object writes, and
     * LESSON_OPEN_LIBRARY is LessonDataTracking's default source.
     */
    object LQAValues {
        const val UNREGISTERED = "unregistered"
        const val REGISTERED = "registered"
        const val UPGRADE_TIER_MONTH = "1-Month"
        const val UPGRADE_TIER_6_MONTH = "6-Month"
        const val UPGRADE_TIER_12_MONTH = "12-Month"
        const val ANDROID = "android"
        const val ANDROID_EXPIRED_SUBSCRIBER = "android_expired_subscriber"
        const val ANDROID_NEVER_SUBSCRIBER = "android_never_subscribed"
        const val ANDROID_SUBSCRIBER = "android_subscriber"
        const val ANDROID_TRIAL_SUBSCRIBER = "android_trial_subscriber"
        const val APP_STORE = "app_store"
        const val AUTOPLAY_TTS = "autoplay_tts"
        const val AUTO_TORRITRA_CREATION = "auto_torritra_creation"
        const val DISCOUNT_COUPON = "discount_coupon"
        const val DOWNLOAD_PLAYLIST_3G = "download_playlist_3g"
        const val FINISH_LESSON = "finish_lesson"
        const val FONT_SIZE = "font_size"
        const val HIT_IMPORT_LIMIT = "hit_import_limit"
        const val HIT_LIMIT = "hit_limit"
        const val PAGING_MODE = "paging_mode"
        const val PAGING_MOVES_TO_KNOWN = "paging_moves_to_known"
        const val UPGRADE_PATH_SINGLE_PAGE = "upgrade_path_single_page"
        const val UPGRADE_PATH_TWO_PAGES = "upgrade_path_two_pages"
        const val USE_BARIOL_FONT = "use_bariol_font"
        const val REGISTRATION_EMAIL = "Email"
        const val REGISTRATION_GOOGLE = "Google SSO"
        const val REGISTRATION_FACEBOOK = "Facebook"
        const val LESSON_LEVEL_ADVANCED_1 = "Advanced 1"
        const val LESSON_LEVEL_ADVANCED_2 = "Advanced 2"
        const val LESSON_LEVEL_INTERMEDIATE_1 = "Intermediate 1"
        const val LESSON_LEVEL_INTERMEDIATE_2 = "Intermediate 2"
        const val LESSON_LEVEL_BEGINNER_1 = "Beginner 1"
        const val LESSON_LEVEL_BEGINNER_2 = "Beginner 2"
        const val LESSON_OPEN_LIBRARY = "Library"
        const val LESSON_OPEN_FEED = "Lesson Feed"
        const val LESSON_OPEN_IMPORT = "Import Lesson"
        const val LESSON_OPEN_GUIDED = "Guided Course"
        const val LESSON_OPEN_CONTINUE = "Continue Studying"
        const val UPGRADE_POPUP_BLUE = "Blue Word Clicked"
        const val UPGRADE_POPUP_LOGIN = "First Time App Open"
        const val UPGRADE_POPUP_IMPORT = "Import After Limit"
        const val UPGRADE_POPUP_SENTENCE = "Sentence Translation"
        const val PLUS = "plus"
        const val MINUS = "minus"
        const val BUTTON = "button"
        const val LOGIN = "login"
    }
}
