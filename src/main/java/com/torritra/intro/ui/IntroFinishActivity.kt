/*
 * Final onboarding screen, which registers a generated account from the collected answers.
 * onCreate shows the spinner, works out nationality and state, and creates profileService if it is
 * absent. It then builds random credentials and enqueues the register call with a
 * RegistrationCallback that receives this activity, the controller and the credentials. A response
 * error hides the spinner and closes the screen, and onDestroy cancels a call that was sent.
 */
package com.torritra.intro.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import app.shared.intro.common.BaseActivity2
import app.shared.intro.common.RegistrationCallback
import com.torritra.R
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.ProfileService
import com.torritra.commons.network.beans.responses.ResponseRegistrationError
import com.torritra.intro.content.helpers.OnboardingController
import com.torritra.util.LQAnalytics
import com.torritra.util.TorriTraUtils
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import retrofit2.Call
import retrofit2.Response

class IntroFinishActivity : BaseActivity2() {

    private var registerCall: Call<ResponseRegistrationError>? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_finish)
        LQAnalytics.logEvent("onboarding_finished", null)

        setProgressVisible(true)
        val nationality = TorriTraUtils.getCountry(this)
        // Only the country name "Canada" maps to a state, "BC"; any other country, for example
        // "France", sends null.
        val state: String? = when (nationality) {
            "Canada" -> {
                "BC"
            }
            else -> {
                null
            }
        }

        if (profileService == null) {
            profileService = RestClient.getInstance().retrofit.create(ProfileService::class.java)
        }

        val username = TorriTraUtils.randomUsername()
        val password = TorriTraUtils.randomPasswordForUsername(username)
        val email = "$username@signup.example"
        // The controller label lets the callback receive the OnboardingController itself, rather
        // than the Call that apply makes the receiver further down.
        OnboardingController.instance.apply controller@{
            registerCall = profileService!!.register(
                username = username,
                email = email,
                password = password,
                firstName = username,
                nationality = nationality,
                state = state,
                level = level,
                course = TorriTraUtils.getNativeLanguageName(this@IntroFinishActivity),
                langCode = language,
                courseName = null
            )?.apply {
                // register may return null; in that case nothing is enqueued, registerCall stays
                // null and the spinner stays visible.
                enqueue(
                    RegistrationCallback(
                        owner = this@IntroFinishActivity,
                        onboardingController = this@controller,
                        userName = username,
                        password = password
                    )
                )
            }
        }
    }

    override fun onResponseError(response: Response<*>) {
        super.onResponseError(response)
        setProgressVisible(false)
        finish()
    }

    private fun setProgressVisible(visible: Boolean) {
        findViewById<View>(R.id.progress_circular)!!.apply {
            visibility = when (visible) {
                true -> {
                    View.VISIBLE
                }
                else -> {
                    View.GONE
                }
            }
        }
    }

    /**
     * Cancels the request when the screen is destroyed; a screen left for a while and returned to
     * still gets its registration.
     */
    override fun onDestroy() {
        super.onDestroy()
        // isExecuted becomes true once enqueue has run, so only a call that was actually sent gets
        // cancelled.
        if (registerCall?.isExecuted == true) {
            registerCall?.cancel()
        }
    }
}
