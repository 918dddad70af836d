/*
 * Wraps the app's default SharedPreferences in one object of typed getters and setters. Every read
 * goes through the preferences property, which looks the file up again each time. Every write
 * opens an editor and commits with apply(), so the next read sees the new value at once while the
 * disk write runs in the background. Flags, numbers and plain strings use native preference types.
 * Audio progress, tooltip steps, search queries and the sign-in model are stored as JSON strings
 * through the shared Gson instance and parsed back with a TypeToken on each read.
 */
package com.torritra.util

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torritra.TorriTraApplication
import com.torritra.commons.persistent.model.SignInModel
import com.torritra.home.content.SearchQuery
import com.torritra.home.content.VocabularySearchQuery
import com.torritra.tooltips.ToolTipStep
import java.util.Locale

object GlobalSettings {
    /**
     * These key strings are the stored identifiers, so renaming one orphans the saved value, which
     * then reads back as its default. Non-private keys are visible outside this object. Several
     * keys further down are written inline as literals instead.
     */
    private const val FIRST_RUN = "firstRun"
    private const val USER_ID = "userId"
    private const val GUID = "guid"
    private const val SESSION_COMPLETE_GOT_IT = "sessionCompleteGotIt"
    const val MOVE_BLUE_WORDS_TO_KNOWN = "known_words_preference"
    const val LESSON_TEXT_SIZE = "text_size_preference"
    const val LESSON_TEXT_FONT = "text_font_preference"
    const val INTERFACE_LANGUAGE = "interface_language"
    const val KEY_DARK_THEME = "dark_theme"
    const val DOWNLOAD_MOBILE = "download_mobile"
    const val PAGING_REVIEW = "review_paging"
    private const val TTS_DIALOG_SEEN = "ttsDialogSeen"
    const val AUTO_TTS = "auto_tts_preference"
    private const val AUDIO_PROGRESS = "audio_progress"
    private const val TOOLTIPS_STEPS = "tooltips_steps"
    private const val TOOLTIPS_CURRENT_STEP = "tooltips_current_step"
    private const val VOCABULARY_SEARCH_QUERY = "vocabularySearchQuery"
    private const val SEARCH_SETTINGS = "searchSettings"
    private const val MY_LESSONS_CHOICE = "my_lessons_choice"
    const val INTERFACE_RESET_TUTORIAL = "reset_tutorial"
    private const val SHOW_BETA_LANGUAGE_WARNING = "show_beta_language_warning"
    private const val LAST_DICT_USED = "lastDictUsed"
    private const val ACTIVITIES_CARDS_PER_SESSION = "preference_activities_cards_per_session"
    const val ACTIVITIES_SETTINGS = "activitiesSettings"
    const val DAILY_GOAL_SETTINGS = "daily_goal_settings"
    const val FEED_TOPICS_SETTINGS = "feed_topics_settings"
    const val LESSON_SETTINGS = "lessonSettings"
    /**
     * One Gson instance serves every JSON-backed setting. Each getter passes a TypeToken so
     * generic types such as HashMap<Int, Int> keep their element types after parsing.
     */
    private val gson = Gson()

    /**
     * TorriTraApplication.instance must be set before the first access. Every accessor reads and
     * writes the app's default preferences file, the one its preference screens write to.
     */
    private val preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(TorriTraApplication.instance.applicationContext)

    /**
     * Removes every key in the default file, including values written by preference screens.
     * Afterwards each getter returns its default, so isFirstRun is true again and getUserId
     * returns 0.
     */
    fun clearPreferences() {
        preferences.edit().clear().apply()
    }

    /**
     * Reads true until setFirstRun stores false, and only clearPreferences makes it true again.
     */
    val isFirstRun get() = preferences.getBoolean(FIRST_RUN, true)
    fun setFirstRun() = preferences.edit().putBoolean(FIRST_RUN, false).apply()

    /**
     * Returns 0 when no id has been stored.
     */
    fun getUserId() = preferences.getInt(USER_ID, 0)
    fun setUserId(v: Int) = preferences.edit().putInt(USER_ID, v).apply()

    /**
     * Returns an empty string when unset, and the elvis operator turns a null platform result into
     * that same empty string.
     */
    fun getGuid() = preferences.getString(GUID, "") ?: ""
    fun setGuid(v: String) = preferences.edit().putString(GUID, v).apply()

    val isMobileDownloadActive get() = preferences.getBoolean(DOWNLOAD_MOBILE, false)
    /**
     * Review paging is on by default, while mobile downloads are off until enabled.
     */
    val isReviewPaging get() = preferences.getBoolean(PAGING_REVIEW, true)
    fun setReviewPaging(value: Boolean) = preferences.edit().putBoolean(PAGING_REVIEW, value).apply()
    val isSrsOnly get() = preferences.getBoolean("review_only_srs_due", false)
    val shouldAddAutoTags get() = preferences.getBoolean("auto_grammar_tag", true)

    fun setShouldShowRate(shouldShow: Boolean) = preferences.edit().putBoolean("shouldShowRate", shouldShow).apply()
    fun shouldShowRate() = preferences.getBoolean("shouldShowRate", true)

    fun setShowPaging(shouldShow: Boolean) = preferences.edit().putBoolean("shouldShowPaging", shouldShow).apply()
    fun shouldShowPaging() = preferences.getBoolean("shouldShowPaging", true)

    fun setLessonFontSize(value: String) = preferences.edit().putString(LESSON_TEXT_SIZE, value).apply()
    /**
     * The size is stored as a string and parsed on every read, so an unset value gives 24. The
     * stored value must be a decimal integer string such as "18", or parseInt throws
     * NumberFormatException.
     */
    val lessonFontSize: Int get() = Integer.parseInt(preferences.getString(LESSON_TEXT_SIZE, "24") ?: "24")

    fun setLessonFont(value: Boolean) = preferences.edit().putBoolean(LESSON_TEXT_FONT, value).apply()
    val lessonFont: Boolean get() = preferences.getBoolean(LESSON_TEXT_FONT, true)

    fun setSessionCompleteGotIt(value: Boolean) =
        preferences.edit().putBoolean(SESSION_COMPLETE_GOT_IT, value).apply()

    /**
     * Defaults to true until a value has been stored.
     */
    val isSessionCompleteGotIt: Boolean get() = preferences.getBoolean(SESSION_COMPLETE_GOT_IT, true)

    fun setMoveBlueWordsToKnown(value: Boolean) {
        preferences.edit().putBoolean(MOVE_BLUE_WORDS_TO_KNOWN, value).apply()
    }

    val moveBlueWordsToKnown get() = preferences.getBoolean(MOVE_BLUE_WORDS_TO_KNOWN, true)

    val autoTorriTraCreation get() = preferences.getBoolean("auto_torritra_creation", true)

    val showDarkThemeDialog get() = preferences.getBoolean("show_dark_theme_dialog", true)
    fun setShowDarkThemeDialog(value: Boolean) =
        preferences.edit().putBoolean("show_dark_theme_dialog", value).apply()

    val betaLanguageWarning get() = preferences.getBoolean(SHOW_BETA_LANGUAGE_WARNING, true)
    fun setBetaLanguageWarning(value: Boolean) =
        preferences.edit().putBoolean(SHOW_BETA_LANGUAGE_WARNING, value).apply()

    /**
     * Defaults to 0 when nothing has been stored, and the meaning of each integer is left to
     * callers.
     */
    var myLessonsChoice: Int
        get() {
            return preferences.getInt(MY_LESSONS_CHOICE, 0)
        }
        set(value) {
            preferences.edit().putInt(MY_LESSONS_CHOICE, value).apply()
        }

    /** Cards **/
    val darkTheme get() = preferences.getBoolean(KEY_DARK_THEME, false)

    /**
     * Every activity type is on by default. Card faces have their own defaults: the flashcard
     * front hides the status bar and translation, while the reverse front shows only the
     * translation and every back shows all four parts.
     */
    val isFlashCardActive get() = preferences.getBoolean("preference_activities_flashcards", true)
    val isClozeActive get() = preferences.getBoolean("preference_activities_cloze", true)
    val isDictationActive get() = preferences.getBoolean("preference_activities_dictation", true)
    val isMultiChoiceActive get() = preferences.getBoolean("preference_activities_multiple_choice", true)
    val isFlashCardReverseActive get() = preferences.getBoolean("preference_activities_reverse_flashcards", true)
    val isFlashCardBackStatusActive
        get() = preferences.getBoolean("preference_activities_flashcards_settings_back_status_bar", true)
    val isFlashCardBackPhraseActive
        get() = preferences.getBoolean("preference_activities_flashcards_settings_back_phrase", true)
    val isFlashCardBackTermActive
        get() = preferences.getBoolean("preference_activities_flashcards_settings_back_term", true)
    val isFlashCardBackTranslationActive
        get() = preferences.getBoolean("preference_activities_flashcards_settings_back_translation", true)
    val isFlashCardFrontStatusActive
        get() = preferences.getBoolean("preference_activities_flashcards_settings_front_status_bar", false)
    val isFlashCardFrontPhraseActive
        get() = preferences.getBoolean("preference_activities_flashcards_settings_front_phrase", true)
    val isFlashCardFrontTermActive
        get() = preferences.getBoolean("preference_activities_flashcards_settings_front_term", true)
    val isFlashCardFrontTranslationActive
        get() = preferences.getBoolean("preference_activities_flashcards_settings_front_translation", false)
    val isFlashCardReverseBackStatusActive
        get() = preferences.getBoolean("preference_activities_reverse_flashcards_settings_back_status_bar", true)
    val isFlashCardReverseBackPhraseActive
        get() = preferences.getBoolean("preference_activities_reverse_flashcards_settings_back_phrase", true)
    val isFlashCardReverseBackTermActive
        get() = preferences.getBoolean("preference_activities_reverse_flashcards_settings_back_term", true)
    val isFlashCardReverseBackTranslationActive
        get() = preferences.getBoolean("preference_activities_reverse_flashcards_settings_back_translation", true)
    val isFlashCardReverseFrontStatusActive
        get() = preferences.getBoolean("preference_activities_reverse_flashcards_settings_front_status_bar", false)
    val isFlashCardReverseFrontPhraseActive
        get() = preferences.getBoolean("preference_activities_reverse_flashcards_settings_front_phrase", false)
    val isFlashCardReverseFrontTermActive
        get() = preferences.getBoolean("preference_activities_reverse_flashcards_settings_front_term", false)
    val isFlashCardReverseFrontTranslationActive
        get() = preferences.getBoolean("preference_activities_reverse_flashcards_settings_front_translation", true)

    /**
     * getBoolean returns a real value here, true when unset, so the nullable return type never
     * actually carries null.
     */
    fun shouldShuffleCards(): Boolean? = preferences.getBoolean("preference_activities_shuffle_cards", true)

    /**
     * The count stays a string as stored, "10" when unset.
     */
    fun getActivitiesCardsPerSession(): String =
        preferences.getString(ACTIVITIES_CARDS_PER_SESSION, "10") ?: "10"

    /** PLAYLISTS **/
    val shouldAddToPlaylist get() = preferences.getBoolean("should_add_to_playlist", true)

    /**
     * Automatic speech defaults to on, while the dialog-seen flag starts false.
     */
    val autoTts get() = preferences.getBoolean(AUTO_TTS, true)
    fun setAutoTts(value: Boolean) = preferences.edit().putBoolean(AUTO_TTS, value).apply()
    val ttsDialogSeen get() = preferences.getBoolean(TTS_DIALOG_SEEN, false)
    fun setTtsDialogSeen(value: Boolean) = preferences.edit().putBoolean(TTS_DIALOG_SEEN, value).apply()

    /**
     * An absent key yields an empty string, which Gson parses to null, so callers must handle a
     * null map. Int ids are written as JSON object member names and turned back into Int by the
     * TypeToken.
     */
    fun getAudioProgress(): HashMap<Int, Int>? =
        gson.fromJson(preferences.getString(AUDIO_PROGRESS, ""), object : TypeToken<HashMap<Int, Int>>() {}.type)

    /**
     * Passing null writes the JSON text null, which reads back as null just like an absent key.
     * The whole map is rewritten on each call, so an update means reading the map, changing it and
     * writing it back.
     */
    fun setAudioProgress(value: HashMap<Int, Int>?) =
        preferences.edit().putString(AUDIO_PROGRESS, gson.toJson(value)).apply()

    var currentStep: ToolTipStep
        get() {
            // When unset, the default is VisitYourFeed serialized to JSON and then parsed straight
            // back, so the first read yields that step.
            return gson.fromJson(
                preferences.getString(TOOLTIPS_CURRENT_STEP, gson.toJson(ToolTipStep.VisitYourFeed)),
                object : TypeToken<ToolTipStep>() {}.type
            )
        }
        set(value) {
            preferences.edit().putString(TOOLTIPS_CURRENT_STEP, gson.toJson(value)).apply()
        }

    var tooltipsSteps: Set<ToolTipStep>
        get() {
            // An unset value parses the JSON of an empty set, giving an empty set rather than
            // null. The setter replaces the whole stored set, so adding a step means reading it,
            // building a copy with the step added and assigning that copy.
            return gson.fromJson(
                preferences.getString(TOOLTIPS_STEPS, gson.toJson(mutableSetOf<ToolTipStep>())),
                object : TypeToken<Set<ToolTipStep>>() {}.type
            )
        }
        set(value) {
            preferences.edit().putString(TOOLTIPS_STEPS, gson.toJson(value)).apply()
        }

    var vocabularySearchQuery: VocabularySearchQuery?
        get() {
            // Returns null when nothing was stored. Assigning null stores the text null, which
            // also reads back as null.
            return gson.fromJson(
                preferences.getString(VOCABULARY_SEARCH_QUERY, ""),
                object : TypeToken<VocabularySearchQuery>() {}.type
            )
        }
        set(value) {
            preferences.edit().putString(VOCABULARY_SEARCH_QUERY, gson.toJson(value)).apply()
        }

    var searchQuery: HashMap<Int, SearchQuery>?
        get() {
            // Holds one query per Int key in a single JSON object, and is null when unset.
            return gson.fromJson(
                preferences.getString(SEARCH_SETTINGS, ""),
                object : TypeToken<HashMap<Int, SearchQuery>>() {}.type
            )
        }
        set(value) {
            preferences.edit().putString(SEARCH_SETTINGS, gson.toJson(value)).apply()
        }

    /**
     * Starts true, so a reset is requested until a caller stores false.
     */
    val shouldResetSearch get() = preferences.getBoolean("shouldResetSearch", true)

    fun setShouldResetSearch(value: Boolean) = preferences.edit().putBoolean("shouldResetSearch", value).apply()

    val hitLimit get() = preferences.getBoolean("hitLimit", false)
    fun setHitLimit(value: Boolean) = preferences.edit().putBoolean("hitLimit", value).apply()

    val signIn: SignInModel?
        get() {
            // Stays null until storeSignIn runs, and nothing here removes it except
            // clearPreferences.
            return gson.fromJson(
                preferences.getString("sign_in_key", ""),
                object : TypeToken<SignInModel>() {}.type
            )
        }

    fun storeSignIn(signInModel: SignInModel) =
        preferences.edit().putString("sign_in_key", gson.toJson(signInModel)).apply()

    /**
     * Counts from 0 when unset. To increment it, a caller reads the value, adds one and passes the
     * result to setTimesRateShown.
     */
    val timesRateShown get() = preferences.getInt("times_rate_shown", 0)
    fun setTimesRateShown(value: Int) = preferences.edit().putInt("times_rate_shown", value).apply()

    /**
     * Script choices default to "Romaji" for Japanese and "Pinyin" for Chinese.
     */
    fun getAsianJapaneseScript() = preferences.getString("asian_japanese_type_preference", "Romaji") ?: "Romaji"
    fun setAsianJapaneseScript(value: String) =
        preferences.edit().putString("asian_japanese_type_preference", value).apply()

    fun getAsianChineseScript() = preferences.getString("asian_chinese_type_preference", "Pinyin") ?: "Pinyin"
    fun setAsianChineseScript(value: String) =
        preferences.edit().putString("asian_chinese_type_preference", value).apply()

    var registerData: String
        get() = preferences.getString("registerData", "") ?: ""
        set(value) {
            preferences.edit().putString("registerData", value).apply()
        }

    /**
     * Uses the same key string as FEED_TOPICS_SETTINGS. SharedPreferences forbids changing the set
     * that getStringSet returns, so callers should copy it before changing it and pass a new set
     * to the setter.
     */
    var topics: Set<String>
        get() = preferences.getStringSet("feed_topics_settings", mutableSetOf()) ?: mutableSetOf()
        set(value) {
            preferences.edit().putStringSet("feed_topics_settings", value).apply()
        }

    /**
     * Uses the same key string as DAILY_GOAL_SETTINGS, and returns an empty string when unset.
     */
    var dailyGoal: String
        get() = preferences.getString("daily_goal_settings", "") ?: ""
        set(value) {
            preferences.edit().putString("daily_goal_settings", value).apply()
        }

    fun storePushToken(token: String) = preferences.edit().putString("push_token", token).apply()
    fun getPushToken() = preferences.getString("push_token", "") ?: ""

    fun setPurchaseSource(source: String) = preferences.edit().putString("source", source).apply()
    /**
     * Defaults to "button" when no source has been recorded.
     */
    fun getPurchaseSource() = preferences.getString("source", "button") ?: "button"
    /**
     * A one-way flag: once set it stays true until clearPreferences.
     */
    fun setCheckedForDictionary() =
        preferences.edit().putBoolean("checked_for_dictionary_2", true).apply()

    fun checkedForDictionary() = preferences.getBoolean("checked_for_dictionary_2", false)

    /**
     * Reads an empty string when unset, so a missing key does not produce null. Assigning null
     * makes putString remove the key, after which reads return an empty string again.
     */
    var lastDictUsed: String?
        get() = preferences.getString(LAST_DICT_USED, "")
        set(value) {
            preferences.edit().putString(LAST_DICT_USED, value).apply()
        }

    fun getInterfaceLanguage(): String {
        // Falls back to the device locale's language code, for example "fr" on a French device,
        // until a language is stored. The elvis operator covers a null result from getString.
        return preferences.getString(INTERFACE_LANGUAGE, Locale.getDefault().language) ?: Locale.getDefault().language
    }

    fun setInterfaceLanguage(v: String) {
        preferences.edit().putString(INTERFACE_LANGUAGE, v).apply()
    }
}
