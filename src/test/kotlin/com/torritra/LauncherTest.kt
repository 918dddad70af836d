/*
 * Starts the launcher activity under Robolectric and checks the signed-out screen: its texts, the
 * carousel's page count, and a caption that follows the page. After setup the main looper is
 * idled, and AppStart.visibleTexts collects the visible texts in screen order. The test then turns
 * the carousel's inner ViewPager to its third page directly, and the caption must change with it.
 */
package com.torritra

import android.os.Looper
import android.widget.TextView
import com.torritra.intro.ui.IntroActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Test
    fun signedOutLauncherShowsCarouselAndBothButtons() {
        assertTrue(RuntimeEnvironment.getApplication() is TorriTraApplication)
        // `use` closes the controller when the block ends, whether the assertions pass or fail.
        Robolectric.buildActivity(IntroActivity::class.java).setup().use { controller ->
            shadowOf(Looper.getMainLooper()).idle()
            val activity = controller.get()
            val texts = AppStart.visibleTexts(activity)
            // The whole list is the failure message, so a miss shows every text that was found.
            assertTrue(texts.toString(), "Read & Listen to Content you Love" in texts)
            assertTrue(texts.toString(), "Start learning" in texts)
            assertTrue(texts.toString(), "Already have an account" in texts)
            val carousel = activity.requireViewById<com.synnapps.carouselview.CarouselView>(R.id.carouselView)
            assertEquals(3, carousel.pageCount)
            val caption = activity.requireViewById<TextView>(R.id.tv_desc)
            assertEquals("Read & Listen to Content you Love", caption.text.toString())
            // Turning the carousel's page keeps the caption in step with it.
            (carousel.getChildAt(0) as androidx.viewpager.widget.ViewPager).currentItem = 2
            assertEquals("Watch your language grow", caption.text.toString())
        }
    }
}
