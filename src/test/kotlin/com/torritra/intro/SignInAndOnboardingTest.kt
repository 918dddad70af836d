/*
 * Walks the intro flows through the real screens against BackendStandIn, which is reset before
 * each test. It covers onboarding a new account, signing in as the seeded "reader", and the ways
 * input is refused. Each step taps views and moves to the next activity with Screens.follow.
 * Results are checked on the resulting screen, in toasts and field errors, and in the back end's
 * accounts and request log.
 */
package com.torritra.intro

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.torritra.R
import com.torritra.Screens
import com.torritra.backend.BackendStandIn
import com.torritra.home.ui.HomeActivity
import com.torritra.intro.ui.IntroActivity
import com.torritra.intro.ui.RegisterActivity
import com.torritra.intro.ui.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** A new user's onboarding and a returning user's sign-in, against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignInAndOnboardingTest {
    @Before
    fun seed() = BackendStandIn.reset()

    /**
     * setText fills the field without a keyboard but still fires the field's text watchers.
     */
    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /**
     * Reaches the sign-in screen the way a user does, through the intro's link, and fails at once
     * if another screen opens.
     */
    private fun signInScreen(): Activity {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        intro.findViewById<View>(R.id.tv_already_account).performClick()
        return Screens.follow(intro).also { assertTrue(it is SignInActivity) }
    }

    @Test
    fun onboardingMakesANewAccountOnTheServerAndOpensHome() {
        // Declared var because each step replaces it with the activity that step started.
        var screen: Activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.tv_start_learning).performClick()
        screen = Screens.follow(screen)                            // language
        Screens.tapItem(screen, R.id.rv_content, 2)                // German, which has no courses yet
        screen = Screens.follow(screen)                            // level
        Screens.tapItem(screen, R.id.rv_content, 1)
        screen = Screens.follow(screen)                            // daily goal
        Screens.tapItem(screen, R.id.rv_content, 0)
        screen = Screens.follow(screen)                            // topics: at least five
        // Taps topic rows 0 to 4, which is five topics.
        for (i in 0 until 5) Screens.tapItem(screen, R.id.rv_content, i)
        screen.findViewById<View>(R.id.tv_continue).performClick()
        screen = Screens.follow(screen)
        // The message names the screen actually shown if it is not registration.
        assertTrue("$screen", screen is RegisterActivity)
        type(screen, R.id.email, "nuevo@example.com")
        type(screen, R.id.username, "nuevo")
        type(screen, R.id.password, "clave789")
        screen.findViewById<View>(R.id.email_register_button).performClick()
        screen = Screens.follow(screen)
        assertTrue("$screen", screen is HomeActivity)
        // The account is looked up by the username typed above. Its email and its language must
        // have reached the server.
        val account = BackendStandIn.read { it.account("nuevo")!! }
        assertEquals("nuevo@example.com", account.email)
        // "de" because German, row 2, was picked at the first step.
        assertEquals("de", account.language)
    }

    @Test
    fun signInOpensHome() {
        val signIn = signInScreen()
        type(signIn, R.id.username, "reader")
        type(signIn, R.id.password, "secret123")
        signIn.findViewById<View>(R.id.email_sign_in_button).performClick()
        assertTrue(Screens.follow(signIn) is HomeActivity)
    }

    @Test
    fun refusedInputStaysOnItsScreenWithTheError() {
        // A wrong password shows the error and stays.
        val signIn = signInScreen()
        type(signIn, R.id.username, "reader")
        type(signIn, R.id.password, "wrong")
        signIn.findViewById<View>(R.id.email_sign_in_button).performClick()
        // The refusal is shown as a toast, so the test waits for one to appear.
        Screens.settleUntil { ShadowToast.getLatestToast() != null }
        // The toast carries the server's refusal text word for word.
        assertEquals("Unable to log in with provided credentials.", ShadowToast.getTextOfLatestToast())
        // No activity was started, so the user stays on the sign-in screen.
        assertNull(org.robolectric.Shadows.shadowOf(signIn).peekNextStartedActivity())

        // Empty fields are refused before any call.
        val calls = BackendStandIn.log.size
        // The username stays "reader", and only the password is emptied.
        type(signIn, R.id.password, "")
        signIn.findViewById<View>(R.id.email_sign_in_button).performClick()
        // Gives any request time to reach the log before the log size is compared.
        Screens.settle(300)
        assertNotNull(signIn.findViewById<EditText>(R.id.password).error)
        assertEquals(calls, BackendStandIn.log.size)

        // Registering with a taken email shows the server's message on the email field.
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(register, R.id.email, "reader@example.com")
        type(register, R.id.username, "otra")
        type(register, R.id.password, "clave789")
        register.findViewById<View>(R.id.email_register_button).performClick()
        Screens.settleUntil { register.findViewById<EditText>(R.id.email).error != null }
        assertNotNull(register.findViewById<EditText>(R.id.email).error)
        // The error is on the email field only, because the username "otra" is free.
        assertNull(register.findViewById<EditText>(R.id.username).error)
    }
}
