package com.torritra.util

import android.content.Context

import e.d.a.a.a0_2
import e.d.a.a.f0_2
import e.d.a.a.p
import e.d.a.a.r0.b
import e.d.a.a.r0.e_2
import e.d.a.a.r0.f
import e.d.a.a.s

import java.util.Collections

import x.a

object LQACleverTap {
    /**
     * Maps the event names callers pass in to the names sent to CleverTap. Entries that map a name
     * to itself are still needed, because only names listed here get through.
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
        clevertap: p?,
        event: String,
        parameters: Map<String, Any>
    ) {
        // An event with no entry here is dropped without any message. Every event is dropped when
        // clevertap is null.
        val mappedEvent = events[event]
        mappedEvent?.let {
            clevertap?.n(it, parameters)
        }
    }

    fun setUserId(clevertap: p?, userId: String) {
        if (clevertap != null) {
            // The profile holds a single "Identity" entry, so the loop below runs at most once.
            val profile: Map<String, String> = Collections.singletonMap("Identity", userId)
            val loginController = clevertap.b_3.i
            // This only logs a warning; the login flow goes on either way.
            if (loginController.f.k) {
                f0_2.g("CLEVERTAP_USE_CUSTOM_ID has been specified in the AndroidManifest.xml Please call onUserlogin() and pass a custom CleverTap ID")
            }
            try {
                val currentGuid = loginController.k.j()
                // When currentGuid is null, nothing is pushed or queued.
                if (currentGuid != null) {
                    val context: Context = loginController.g
                    val config: s = loginController.f
                    val deviceInfo: a0_2 = loginController.k
                    val identityRepo = f(context, config, deviceInfo)
                    val validator: b = a.k0(context, config, deviceInfo, loginController.o)
                    var haveIdentifier = false
                    // Look up a cached GUID for the first valid identity that has one
                    for (key in profile.keys) {
                        val value: Any? = profile[key]
                        if (validator.a(key)) {
                            // A value whose toString throws, or that is null or empty, is skipped
                            // and does not count as an identifier.
                            val stringValue: String? = try {
                                value?.toString()
                            } catch (e: Throwable) {
                                continue
                            }
                            if (stringValue.isNullOrEmpty()) {
                                continue
                            }
                            try {
                                val cachedGuid = identityRepo.e(key, stringValue)
                                loginController.a_4 = cachedGuid
                                if (cachedGuid != null) {
                                    haveIdentifier = true
                                    break
                                }
                            } catch (e: Throwable) {
                            }
                            // Reached when the cached lookup returns null or throws, so a key that
                            // passes the validator still counts as an identifier.
                            haveIdentifier = true
                        }
                    }
                    // Without an identifier, or when identityRepo.f() holds, the profile goes onto
                    // the current user and no reset is queued.
                    if (!loginController.k.p() && (!haveIdentifier || identityRepo.f())) {
                        loginController.f.b().e(
                            loginController.f.a_4,
                            "onUserLogin: no identifier provided or device is anonymous, pushing on current user profile"
                        )
                        loginController.b.n(profile)
                        return
                    }
                    val cachedGuid = loginController.a_4
                    // The identity already maps to this device's GUID, so the profile is pushed
                    // directly and no reset is queued.
                    if (cachedGuid != null && cachedGuid == currentGuid) {
                        loginController.f.b().e(
                            loginController.f.a_4,
                            "onUserLogin: $profile maps to current device id $currentGuid pushing on current profile"
                        )
                        loginController.b.n(profile)
                        return
                    }
                    // The string form is the key for spotting repeat calls. For example, userId
                    // "42" gives "{Identity=42}".
                    val profileKey = profile.toString()
                    val lock = e_2.q
                    var alreadyProcessing = false
                    synchronized(lock) {
                        val processing = loginController.p
                        if (processing != null && processing == profileKey) {
                            alreadyProcessing = true
                        }
                    }
                    // A second call for the same profile returns early while that key is still
                    // recorded.
                    if (alreadyProcessing) {
                        loginController.f.b().e(loginController.f.a_4, "Already processing onUserLogin for $profileKey")
                        return
                    }
                    synchronized(lock) {
                        loginController.p = profileKey
                    }
                    val logger = loginController.f.b()
                    val accountId = loginController.f.a_4
                    val guid = loginController.a_4
                    logger.n(
                        accountId,
                        "onUserLogin: queuing reset profile for $profileKey with Cached GUID ${guid ?: "NULL"}"
                    )
                    loginController.c(profile, loginController.a_4, null)
                    return
                }
            } catch (e: Throwable) {
                loginController.f.b().o(loginController.f.a_4, "onUserLogin failed", e)
            }
        }
    }
}
