/*
 * Entry screen that either bypasses onboarding when a sign-in token is stored or shows a
 * three-page carousel with two buttons. onCreate makes sure a device GUID exists, then picks the
 * theme and the path before super.onCreate. If a signed-in request fails, onResponseError replaces
 * the stored sign-in, builds the onboarding layout and opens SignInActivity. setupLayout wires up
 * the carousel, whose page position indexes both images and descriptions, and gives both buttons a
 * ButtonClickListener.
 */
package com.torritra.intro.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.viewpager.widget.ViewPager
import app.shared.intro.common.BaseActivity2
import com.torritra.R
import com.torritra.commons.persistent.model.SignInModel
import com.torritra.util.GlobalSettings
import com.torritra.util.LQAnalytics
import com.torritra.util.ViewsUtils
import com.synnapps.carouselview.CarouselView
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import retrofit2.Response
import java.util.UUID

class IntroActivity : BaseActivity2(), MotionLayout.TransitionListener {

    companion object {
        private const val defaultIndex = 0
    }

    private var carouselView: CarouselView? = null
    private var alreadyAccountView: View? = null
    private var startLearningView: View? = null

    private var descriptionView: TextView? = null
    private lateinit var images: IntArray
    private lateinit var descriptions: ArrayList<String>

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A GUID is generated only when none is stored, so once set it stays the same across
        // launches.
        if (GlobalSettings.getGuid().isEmpty()) {
            GlobalSettings.setGuid(UUID.randomUUID().toString())
        }
        // A missing sign-in and a null or empty token both count as signed out; the theme is set
        // ahead of super.onCreate so that it applies to the window.
        if (GlobalSettings.signIn?.token.isNullOrEmpty()) {
            setTheme(R.style.TorriTraTheme_Light)
            setupLayout()
        } else {
            setTheme(R.style.AppTheme_SplashScreen)
            proceedSignedIn()
        }
        super.onCreate(savedInstanceState)
    }

    override fun onResponseError(response: Response<*>) {
        super.onResponseError(response)
        // Stores a freshly constructed SignInModel in place of the old one before falling back to
        // the onboarding layout with sign-in opened on top.
        GlobalSettings.storeSignIn(SignInModel())
        setupLayout()
        startActivity(Intent(this, SignInActivity::class.java))
    }

    private fun setupLayout() {
        setContentView(R.layout.activity_intro)

        val motionLayout: MotionLayout = findViewById(R.id.motionLayout)!!
        LQAnalytics.setUserProperty("existing_user", "no")
        LQAnalytics.logEvent("onboarding_get_started", null)

        // images and descriptions are paired by position: the page count comes from images.size,
        // so descriptions needs at least as many entries or onPageSelected throws
        // IndexOutOfBoundsException.
        images = intArrayOf(
            R.drawable.ic_onboarding_read_listen,
            R.drawable.ic_onboarding_tap_words,
            R.drawable.ic_onboarding_vocabulary
        )

        descriptions = arrayListOf(
            "Read & Listen to Content you Love",
            "Look up & learn new vocabulary",
            "Watch your language grow"
        )

        carouselView = findViewById(R.id.carouselView)
        // Builds each page on demand, with it as the page index, so page 2 shows the vocabulary
        // image; the image is a 180dp square centred in a full-size vertical LinearLayout.
        carouselView!!.setViewListener {
            LinearLayout(this@IntroActivity).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                orientation = LinearLayout.VERTICAL
                addView(ImageView(this@IntroActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(ViewsUtils.dpToPx(180).toInt(), ViewsUtils.dpToPx(180).toInt())
                    // Re-reads the params just set in order to add centring and margins;
                    // setMargins takes raw pixels, so the 10 is not scaled by screen density.
                    layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                        gravity = Gravity.CENTER
                        setMargins(10, 10, 10, 10)
                    }
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setImageResource(images[it])
                })
            }
        }
        carouselView!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // descriptionView is assigned further down in setupLayout, before any swipe can
                // reach this !!.
                descriptionView!!.text = descriptions[position]
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        carouselView!!.pageCount = images.size

        startLearningView = findViewById(R.id.tv_start_learning)
        alreadyAccountView = findViewById(R.id.tv_already_account)

        descriptionView = findViewById(R.id.tv_desc)
        // Shows the first page's caption straight away instead of waiting for a page change.
        descriptionView!!.text = descriptions[defaultIndex]

        // Index 0 starts the signup flow and index 1 opens sign-in; both depend on owner being
        // this IntroActivity.
        startLearningView!!.setOnClickListener(ButtonClickListener(
            index = 0,
            owner = this
        ))
        alreadyAccountView!!.setOnClickListener(ButtonClickListener(
            index = 1,
            owner = this
        ))
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        TODO("Not yet implemented")
    }

    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
        TODO("Not yet implemented")
    }

    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
        TODO("Not yet implemented")
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
        TODO("Not yet implemented")
    }
}
