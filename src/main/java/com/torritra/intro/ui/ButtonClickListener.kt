/*
 * Routes the two intro buttons by index. Index 0 starts the signup path: it opens the language
 * screen, or in a single-language build it fills in the language itself and goes straight to the
 * level screen. Index 1 opens sign-in. Both branches cast owner to IntroActivity and launch with a
 * scene transition from it.
 */
package com.torritra.intro.ui

import android.content.Intent
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import com.torritra.TorriTraApplication
import com.torritra.intro.content.helpers.OnboardingController
import com.torritra.util.LQAnalytics
import com.torritra.util.TorriTraUtils

class ButtonClickListener(private val index: Int, private val owner: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (index) {
            0 -> {
                // owner must be an IntroActivity here and at index 1, or the cast throws
                // ClassCastException; any index other than 0 or 1 does nothing.
                owner as IntroActivity
                with (owner) {
                    if (TorriTraUtils.isMultiLanguage()) {
                        OnboardingController.instance.isRegister = true
                        Intent(this, IntroLanguageActivity::class.java).apply {
                            startActivity(this, ActivityOptionsCompat.makeSceneTransitionAnimation(this@with).toBundle())
                        }
                    } else {
                        // Logs the same event that the language screen logs when it is created, so
                        // analytics records this step even though the picker is skipped.
                        LQAnalytics.logEvent("onboarding_language", null)
                        OnboardingController.instance.apply {
                            language = TorriTraUtils.getMetaKey(TorriTraApplication.instance, "language_code")
                            isRegister = true
                        }
                        Intent(this, IntroLevelActivity::class.java).apply {
                            startActivity(this, ActivityOptionsCompat.makeSceneTransitionAnimation(this@with).toBundle())
                        }
                    }
                }
            }
            1 -> {
                owner as IntroActivity
                with (owner) {
                    Intent(this, SignInActivity::class.java).apply {
                        startActivity(this, ActivityOptionsCompat.makeSceneTransitionAnimation(this@with).toBundle())
                    }
                }
            }
        }
    }
}
