/*
 * Translates the app's internal analytics event names into CleverTap event names and forwards
 * them, and logs a user into CleverTap by identity. Callers pass a possibly null CleverTapAPI on
 * every call; a null client or an unlisted event name makes the call do nothing. No state is kept
 * besides the fixed name table.
 */
package com.torritra.util

import com.clevertap.android.sdk.CleverTapAPI

import java.util.Collections

object LQACleverTap {
    /**
     * Maps the name callers pass to the name sent to CleverTap; some entries map a name to itself
     * only so that it passes the filter in logEvent. Built with toMap, so a repeated key would
     * keep its last value.
     */
    private val events = arrayOf(
        // Login
        Pair("Login", "Login"),
        Pair("App Launched", "App Launched"),

        // Registration
        Pair("new_user", "Registration confirmation"),
        Pair("Registration started", "Registration started"),
        Pair("onboarding_language", "Reg: Select Language page visited"),
        Pair("onboarding_level", "Reg: Select Level page visited"),
        Pair("onboarding_goal", "Reg: Choose Daily Goal page visited"),
        Pair("onboarding_topics", "Reg: Choose Topics page visited"),
        Pair("onboarding_register", "Reg: Create Profile page visited"),
        Pair("Registration changed to login", "Registration changed to login"),

        // Settings page
        Pair("Daily Goal Updated", "Daily LingQs Goal Updated"),

        // Reader
        Pair("open_blue_popup", "Blue word clicked"),
        Pair("create_torritra", "TorriTra created"),
        Pair("open_lesson", "Lesson opened"),
        Pair("lesson_import", "Lesson imported"),
        Pair("complete_lesson", "Lesson completed"),
        Pair("show_upgrade_popup", "Upgrade message activated"),
        Pair("upgrade_confirmation", "Upgrade confirmation"),
        Pair("hit_torritra_limit", "Hit LingQs limit"),
        Pair("show_upgrade_packages", "Upgrade page visit"),

        Pair("sentence_mode_on", "Sentence mode on"),
        Pair("listening_mode_on", "Listening mode on"),

        // Audio
        Pair("audio_play", "Lesson audio played"),
        Pair("sentence_audio_play", "Sentence audio played"),

        // How to TorriTra and related lessons
        Pair("viewed_related_phrase", "Related phrase viewed"),
        Pair("create_related_phrase", "Related phrase LingQed"),
        Pair("create_phrase", "Phrase LingQed"),

        // Review
        Pair("started_review", "Review session started"),
        Pair("finished_review", "Review session completed"),

        // Challenges
        Pair("challenge_signup", "Challenge joined"),

        Pair("Library search conducted", "Library search conducted"),
        Pair("Next lesson button clicked", "Next lesson button clicked"),
        Pair("Daily Streak Goal Hit", "Daily Streak Goal Hit")
    ).toMap()

    fun logEvent(
        clevertap: CleverTapAPI?,
        event: String,
        parameters: Map<String, Any?>
    ) {
        // Only names in the table are sent: "open_lesson" is pushed as "Lesson opened", while an
        // unlisted name such as "foo" gives null and is dropped without error.
        val mappedEvent = events[event]
        mappedEvent?.let {
            // Parameters pass through unchanged; a null client skips the push.
            clevertap?.pushEvent(it, parameters)
        }
    }

    /**
     * A null client ignores the call; otherwise the ID becomes the profile identity for
     * CleverTap's login.
     */
    fun setUserId(clevertap: CleverTapAPI?, userId: String) {
        if (clevertap != null) {
            // The profile holds a single "Identity" entry, which CleverTap logs the user in with.
            val profile: Map<String, Any> = Collections.singletonMap("Identity", userId)
            clevertap.onUserLogin(profile)
        }
    }
}
