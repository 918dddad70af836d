package com.torritra.commons.controllers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.speech.tts.TextToSpeech
import com.torritra.util.GlobalSettings
import com.torritra.util.RealmUtils
import io.realm.Realm
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * One text-to-speech engine (Android's) for the whole app, speaking in the signed-in user's
 * language. Home starts it; the reader and the review screens speak words and sentences through
 * it. A text asked for before the engine is ready is spoken once it is.
 */
object TextToSpeechManager {

    /**
     * Request code of the voice-data check started when the engine lacks the language's data;
     * HomeActivity.onActivityResult offers the installer for it.
     */
    const val CHECK_TTS_DATA_REQUEST = 0

    private const val UTTERANCE_ID = "torritra_tts"

    /**
     * ready is true only after a successful onInit, and false again once a failed start clears the
     * engine.
     */
    private var textToSpeech: TextToSpeech? = null
    private var ready = false
    private var language: String? = null
    private var pendingText: String? = null
    /**
     * Weak, so a finished activity is not kept alive; it is only used to start the voice-data
     * check.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * Starts the engine, or points a running one at the user's current language. A language whose
     * voice data is missing starts the platform's voice-data check (for request 0) from the
     * given activity, when some app on the device answers it.
     */
    fun initializeTextToSpeech(context: Context?) {
        if (context == null) return
        // Only an activity can start the voice-data check; other contexts keep the last activity
        // given.
        if (context is Activity) activityRef = WeakReference(context)
        // A short-lived Realm instance, closed by use once the user's language is read.
        val userLanguage = Realm.getDefaultInstance().use { realm -> RealmUtils.fetchUser(realm)?.language }
        val engine = textToSpeech
        if (engine == null) {
            language = userLanguage
            ready = false
            // The application context, so the engine holds no activity.
            textToSpeech = TextToSpeech(context.applicationContext) { status -> onInit(status) }
        } else if (userLanguage != language) {
            language = userLanguage
            // Before the engine is ready, onInit applies the stored language instead.
            if (ready) applyLanguage(engine)
        }
    }

    /** Says the text now, dropping whatever was being said. */
    fun speak(context: Context?, text: String?) {
        if (text.isNullOrBlank()) return
        val engine = textToSpeech
        if (engine == null || !ready) {
            // Only the last text asked for is kept; an earlier one still waiting is dropped.
            pendingText = text
            // A failed start left textToSpeech null, so this also retries after a failure.
            if (engine == null) initializeTextToSpeech(context)
            return
        }
        engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID)
    }

    /** Says the text only when the automatic speech setting is on. */
    fun autoSpeak(context: Context?, text: String?) {
        if (GlobalSettings.autoTts) speak(context, text)
    }

    /** Stops what is being said (and a text waiting for the engine); the engine stays up. */
    fun stopSpeech() {
        pendingText = null
        if (ready) textToSpeech?.stop()
    }

    private fun onInit(status: Int) {
        // Nothing to do when no engine is kept.
        val engine = textToSpeech ?: return
        if (status != TextToSpeech.SUCCESS) {
            // No usable engine: let a later call try again from scratch.
            Timber.w("Text-to-speech engine failed to start (%d)", status)
            engine.shutdown()
            textToSpeech = null
            ready = false
            pendingText = null
            return
        }
        ready = true
        // The language is set before the waiting text is spoken, so it is said in the user's
        // language.
        applyLanguage(engine)
        pendingText?.let {
            pendingText = null
            engine.speak(it, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID)
        }
    }

    private fun applyLanguage(engine: TextToSpeech) {
        // With no user language, the device's locale is used.
        val locale = language?.let { Locale.forLanguageTag(it) } ?: Locale.getDefault()
        val result = engine.setLanguage(locale)
        if (result == TextToSpeech.LANG_MISSING_DATA) {
            val activity = activityRef?.get() ?: return
            val check = Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA)
            // Checked first, because starting an intent no app answers throws
            // ActivityNotFoundException.
            if (!activity.isFinishing && check.resolveActivity(activity.packageManager) != null) {
                activity.startActivityForResult(check, CHECK_TTS_DATA_REQUEST)
            }
        } else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Timber.w("Text-to-speech has no voice for %s", locale)
        }
    }
}
