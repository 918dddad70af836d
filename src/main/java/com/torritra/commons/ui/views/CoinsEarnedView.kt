/*
 * init builds the view in code: a coin image followed by the amount text. updateCoins sets the
 * sign, the colour and a pop from half size. Attaching and detaching register and unregister the
 * view for events, so AnimateCoins reaches updateCoins only while the view is attached.
 */
package com.torritra.commons.ui.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torritra.R
import com.torritra.commons.events.EventsUI.AnimateCoins
import com.torritra.util.TorriTraUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A coin and an amount: "+N" in green when coins are earned, "-N" in red when they are lost. While
 * it is on screen it also shows, with a short pop, each change that AnimateCoins announces.
 */
class CoinsEarnedView : LinearLayout {
    /**
     * Declared before init, so it already exists when init adds it after the coin image.
     */
    private val tvCoins = TextView(context)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        addView(ImageView(context).apply { setImageResource(R.drawable.ic_coin_small) })
        addView(tvCoins)
    }

    /**
     * Only COINS_POSITIVE gives the green plus; COINS_NEGATIVE and any other value give the red
     * minus. The sign is added here, so coins is expected to be non-negative.
     */
    fun updateCoins(coins: Int, positiveNegative: Int) {
        val earned = positiveNegative == COINS_POSITIVE
        tvCoins.text = (if (earned) "+" else "-") + coins
        tvCoins.setTextColor(if (earned) Color.rgb(0x2E, 0x9E, 0x4F) else Color.rgb(0xD9, 0x3B, 0x3B))
        // Each call restarts from half size and scales to full over 300 ms, even if an earlier pop
        // is still running.
        scaleX = 0.5f
        scaleY = 0.5f
        animate().scaleX(1f).scaleY(1f).setDuration(300).start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        TorriTraUtils.registerForEvents(this)
    }

    override fun onDetachedFromWindow() {
        TorriTraUtils.unregisterForEvents(this)
        super.onDetachedFromWindow()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAnimateCoins(event: AnimateCoins) {
        // The sign comes from isPositiveNegative, not from importance. An importance of -3 with
        // COINS_POSITIVE shows +3.
        updateCoins(Math.abs(event.importance), event.isPositiveNegative)
    }

    companion object {
        const val COINS_POSITIVE = 1
        const val COINS_NEGATIVE = 2
    }
}
