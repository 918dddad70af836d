/*
 * Checks app helpers and custom views under Robolectric, each in isolation and with no screen
 * open. System services are set up through Robolectric shadows. Drawing is checked by passing
 * anonymous Canvas subclasses that record the coordinates of bitmaps and paths as the views draw.
 * The test then asserts on those recorded positions rather than on pixels.
 */
package com.torritra.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.text.style.ClickableSpan
import android.view.View
import com.torritra.commons.ui.views.LessonProgressBar
import com.torritra.commons.ui.views.RevealView
import com.torritra.tooltips.ToolTipOverlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The helpers and views that onboarding, sign-in, the player, the reader's tooltips, progress bars and Home's apple rest on. */
@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    /**
     * A getter for the Robolectric application context used by every test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun onboardingsGeneratedUsernamesOfOneLengthGetDifferentPasswords() {
        val first = "and_" + "a".repeat(26)
        // The same username gives the same password, and another username of equal length (30
        // characters) gives a different one.
        assertEquals(TorriTraUtils.randomPasswordForUsername(first), TorriTraUtils.randomPasswordForUsername(first))
        assertNotEquals(TorriTraUtils.randomPasswordForUsername(first), TorriTraUtils.randomPasswordForUsername("and_" + "b".repeat(26)))
    }

    @Test
    fun aCountryNotInTheListIsTheDefaultCountry() {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("zz")
        // "zz" is not in the country list, so the default country is returned.
        assertEquals("Canada", TorriTraUtils.getCountry(app))
    }

    @Test
    fun offlineIsNoMobileConnection() {
        // With no active network, the connection is not counted as mobile.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(TorriTraUtils.isMobileConnection(app))
    }

    @Test
    fun thePrivacyPolicyEndingTheLegalTextIsALink() {
        val text = ViewsUtils.spannableTermsAndPrivacy(app, "By using it you agree to our Terms of Service and Privacy Policy")
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }
        // Sorting and then reversing puts "Terms of Service" before "Privacy Policy" whatever
        // order the spans come back in.
        assertEquals(listOf("Terms of Service", "Privacy Policy"), links.sorted().reversed())
    }

    @Test
    fun aViewNotLaidOutHasNoScreenShot() {
        assertNull(ViewsUtils.takeScreenShot(View(app)))
    }

    @Test
    fun aProgressBarAtItsMaximumDrawsItsThumbInsideItsWidth() {
        // Built at its maximum, four of four sections with the control shown, so the thumb is
        // drawn at the far end.
        val bar = LessonProgressBar(app, Robolectric.buildAttributeSet().build(), android.R.attr.progressBarStyleHorizontal).apply { setWithControl(true); setMaxSections(4); max = 4; progress = 4 }
        val lefts = mutableListOf<Float>()
        // The canvas reports a width of 300 and records the left edge of every bitmap drawn. The
        // last recorded left must fall inside that width.
        bar.draw(object : Canvas(Bitmap.createBitmap(300, 30, Bitmap.Config.ARGB_8888)) {
            override fun getWidth() = 300
            override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) { lefts += left }
        })
        assertTrue(lefts.last() < 300)
    }

    @Test
    fun theDailyGoalAppleFillsFromTheBottomOfItsMaskWhereverTheMaskIsDrawn() {
        // Laid out at 400 × 1000, so the view has a size to draw into.
        val apple = RevealView(app).apply { layout(0, 0, 400, 1000) }
        val bottoms = mutableListOf<Float>()
        var edge = 0f
        apple.draw(object : Canvas(Bitmap.createBitmap(400, 1000, Bitmap.Config.ARGB_8888)) {
            // Records each bitmap's bottom edge (top plus height). The path's top edge must lie 20
            // below the last bitmap's bottom.
            override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) { bottoms += top + bitmap.height }
            override fun drawPath(path: Path, paint: Paint) { edge = RectF().also { path.computeBounds(it, true) }.top }
        })
        assertEquals(bottoms.last() + 20, edge)
    }

    @Test
    fun theTooltipHoleStaysOnItsViewOverRedraws() {
        // The hole rectangle is given in absolute coordinates, and the bitmap is the view's image.
        val overlay = ToolTipOverlay(app, Rect(10, 200, 110, 260), Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888))
        val holes = mutableListOf<RectF>()
        val canvas = object : Canvas() {
            override fun drawPath(path: Path, paint: Paint) {
                holes += RectF().also { path.computeBounds(it, true) }
            }
        }
        // Drawing twice on the same canvas must give the same hole bounds, so nothing shifts from
        // one draw to the next.
        repeat(2) { overlay.draw(canvas) }
        assertEquals(holes[0], holes[1])
    }
}
