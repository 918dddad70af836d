package com.torritra.commons.ui.adapters

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.torritra.util.ViewsUtils
import kotlin.math.abs

/**
 * Gesture listener of the word dialogs: a fling up or down on the dialog slides it off screen in
 * that direction and then tells the listener, which reports the dismissal.
 */
class DialogsDismissGestureDetector(private val view: View) : GestureDetector.SimpleOnGestureListener() {

    interface OnAnimationDismissListener {
        fun onAnimationFinishedDismiss()
    }

    private var onAnimationDismissListener: OnAnimationDismissListener? = null

    fun setOnAnimationDismissListener(listener: OnAnimationDismissListener) {
        onAnimationDismissListener = listener
    }

    // Touches are taken from their start so that a fling can follow.
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // Without a start event dy is 0, so the fling is ignored.
        val dy = e2.rawY - (e1?.rawY ?: e2.rawY)
        // The fling must travel at least 60 dp vertically and be faster vertically than
        // horizontally.
        if (abs(dy) < ViewsUtils.dpToPx(MIN_DISTANCE_DP) || abs(velocityY) < abs(velocityX)) return false
        // Before layout the height is 0; the screen height is used so the dialog still leaves the
        // screen.
        val height = if (view.height > 0) view.height else view.resources.displayMetrics.heightPixels
        view.animate().translationY(if (dy > 0) height.toFloat() else -height.toFloat()).setDuration(200)
            .withEndAction { onAnimationDismissListener?.onAnimationFinishedDismiss() }.start()
        return true
    }

    companion object {
        private const val MIN_DISTANCE_DP = 60
    }
}
