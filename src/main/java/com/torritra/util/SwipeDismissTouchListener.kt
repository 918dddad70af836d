/*
 * Tracking starts only on a down for which canDismiss allows it. The velocity tracker's presence
 * marks a gesture in progress, and a move past the touch slop turns it into a swipe that shifts
 * and fades the view. Up or cancel then decides between sliding out and calling onDismiss, or
 * sliding back. It returns true only for a swipe, so taps still reach the view.
 */
package com.torritra.util

import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Swipe a row sideways to dismiss it: past half its width, or flung fast enough, it slides out and
 * callbacks.onDismiss runs; else it slides back. Other touches go on to the view (the hint is an
 * editable field).
 */
class SwipeDismissTouchListener(
    private val view: View,
    private val token: Any,
    private val callbacks: DismissCallbacks
) : View.OnTouchListener {

    interface DismissCallbacks {
        fun canDismiss(token: Any): Boolean
        fun onDismiss(view: View, token: Any)
    }

    private val slop = ViewConfiguration.get(view.context).scaledTouchSlop
    /**
     * The system's minimum fling speed times 16, so only a fast fling dismisses a short swipe.
     */
    private val minFlingVelocity = ViewConfiguration.get(view.context).scaledMinimumFlingVelocity * 16
    private var downX = 0f
    private var swiping = false
    private var velocityTracker: VelocityTracker? = null

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // A width of at least 1 keeps the fade and threshold arithmetic defined before the view is
        // laid out.
        val width = if (view.width > 0) view.width else 1
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                swiping = false
                // With canDismiss false no tracker is made, and the following moves and up fall
                // through unhandled.
                if (callbacks.canDismiss(token)) velocityTracker = VelocityTracker.obtain().also { it.addMovement(event) }
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                val tracker = velocityTracker ?: return false
                tracker.addMovement(event)
                val deltaX = event.rawX - downX
                if (abs(deltaX) > slop) swiping = true
                if (swiping) {
                    view.translationX = deltaX
                    // Alpha reaches 0 at half the width: with width 400, a deltaX of 100 gives
                    // alpha 0.5.
                    view.alpha = maxOf(0f, 1f - 2f * abs(deltaX) / width)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val tracker = velocityTracker ?: return false
                tracker.addMovement(event)
                tracker.computeCurrentVelocity(1000)
                val deltaX = event.rawX - downX
                // A cancel never dismisses. An up dismisses a swipe that went more than half the
                // width (for example 201 of 400 pixels) or ended moving at least minFlingVelocity
                // pixels per second.
                val dismiss = event.actionMasked == MotionEvent.ACTION_UP && swiping &&
                        (abs(deltaX) > width / 2 || abs(tracker.xVelocity) >= minFlingVelocity)
                tracker.recycle()
                velocityTracker = null
                if (dismiss) {
                    // onDismiss runs only after the 200 ms slide-out ends.
                    view.animate().translationX(if (deltaX > 0) width.toFloat() else -width.toFloat()).alpha(0f)
                        .setDuration(200).withEndAction { callbacks.onDismiss(view, token) }.start()
                } else if (swiping) {
                    view.animate().translationX(0f).alpha(1f).setDuration(200).start()
                }
                val wasSwiping = swiping
                swiping = false
                return wasSwiping
            }
        }
        return false
    }
}
