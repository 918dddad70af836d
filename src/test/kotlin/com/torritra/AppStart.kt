package com.torritra

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.torritra.intro.ui.IntroActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The README's start: boots the app under Robolectric (the back-end stand-in starts with it),
 * opens the launcher activity and prints the texts its screen shows, top to bottom. Given a
 * username and password, it signs in through the launcher's "Already have an account" and prints
 * each screen it passes on the way to Home. A third argument names a walk of [Walks] to take from
 * Home, printing each screen on the way.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        // Lets the launcher's network calls come back before its texts are read; one second of
        // wall time, run as in Screens.settle.
        Screens.settle(1000)
        show(activity)
        // With no user, or an empty one, the run ends at the launcher.
        val user = System.getProperty("torritra.start.user")?.takeIf { it.isNotEmpty() } ?: return
        activity.findViewById<View>(R.id.tv_already_account).performClick()
        // Robolectric records the started intent but opens nothing itself, so follow builds the
        // next activity.
        activity = Screens.follow(activity)
        Screens.settle(2000)
        show(activity)
        activity.findViewById<EditText>(R.id.username).setText(user)
        // A missing password is sent as an empty one.
        activity.findViewById<EditText>(R.id.password).setText(System.getProperty("torritra.start.password") ?: "")
        activity.findViewById<View>(R.id.email_sign_in_button).performClick()
        activity = Screens.follow(activity)
        Screens.settle(2000)
        show(activity)
        val walk = System.getProperty("torritra.start.walk")?.takeIf { it.isNotEmpty() } ?: return
        // getValue throws on a name that Walks.all lacks, so an unknown walk fails the run.
        Walks.all.getValue(walk)(activity, ::show)
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        visibleTexts(activity).forEach { println(it) }
    }

    companion object {
        /** The non-empty texts of the visible TextViews (buttons too), ordered by their place on screen. */
        fun visibleTexts(activity: Activity): List<String> {
            val found = mutableListOf<Pair<Rect, String>>()
            fun walk(v: View) {
                // A view that is not VISIBLE hides its whole subtree, so its children are skipped
                // too.
                if (v.visibility != View.VISIBLE) return
                if (v is TextView && v.text.isNotBlank()) {
                    // Only the top-left corner is kept. Rows sort by top and then by left.
                    val at = IntArray(2).also { v.getLocationOnScreen(it) }
                    found += Rect(at[0], at[1], 0, 0) to v.text.toString()
                }
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(activity.window.decorView)
            return found.sortedWith(compareBy({ it.first.top }, { it.first.left })).map { it.second }
        }

        /**
         * Arguments (or the properties torritra.start.user, torritra.start.password and
         * torritra.start.walk): nothing for the launcher alone, or a username and password to sign
         * in with, and then the name of a walk to take from Home.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            // JUnitCore passes no arguments to the test, so they travel as system properties.
            args.getOrNull(0)?.let { System.setProperty("torritra.start.user", it) }
            args.getOrNull(1)?.let { System.setProperty("torritra.start.password", it) }
            args.getOrNull(2)?.let { System.setProperty("torritra.start.walk", it) }
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            // Exits with 1 on any failure, once the failure traces are printed.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
