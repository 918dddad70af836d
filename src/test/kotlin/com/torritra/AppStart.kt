package com.torritra

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torritra.intro.ui.IntroActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * The README's start: boots the app under Robolectric, opens the launcher activity and prints
 * the texts its screen shows, top to bottom.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        Robolectric.buildActivity(IntroActivity::class.java).setup().use { controller ->
            shadowOf(Looper.getMainLooper()).idle()
            val activity = controller.get()
            println("== ${activity.javaClass.simpleName}")
            visibleTexts(activity).forEach { println(it) }
        }
    }

    companion object {
        /** The non-empty texts of the visible TextViews (buttons too), ordered by their place on screen. */
        fun visibleTexts(activity: Activity): List<String> {
            val found = mutableListOf<Pair<Rect, String>>()
            fun walk(v: View) {
                if (v.visibility != View.VISIBLE) return
                if (v is TextView && v.text.isNotBlank()) {
                    val at = IntArray(2).also { v.getLocationOnScreen(it) }
                    found += Rect(at[0], at[1], 0, 0) to v.text.toString()
                }
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(activity.window.decorView)
            return found.sortedWith(compareBy({ it.first.top }, { it.first.left })).map { it.second }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
