/*
 * Hosts tooltip views in a frame that lets its children draw outside its bounds, and shifts itself
 * so that its top meets the top of the screen.
 */
package com.torritra.tooltips

import android.content.Context
import android.widget.FrameLayout

import timber.log.Timber

class ToolTipContainer(context: Context): FrameLayout(context) {

    private var sizeChange: ((Int, Int) -> Unit)? = null

    init {
        clipChildren = false
        clipToPadding = false
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            val array = intArrayOf(-1, -1)
            getLocationOnScreen(array)
            Timber.d("globalVisibleRect: ${array[0]}, ${array[1]}")
            // Moves the view up by its own on-screen y position after each layout change. For
            // example, a container placed at y 72 is offset by -72.
            offsetTopAndBottom(-array[1])
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        sizeChange?.invoke(w, h)
    }

}
