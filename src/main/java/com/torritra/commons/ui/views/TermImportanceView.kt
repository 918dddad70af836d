/*
 * Draws a row of small coin icons, one per unit of importance, and rebuilds the whole row each
 * time setImportance is called.
 */
package com.torritra.commons.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

import com.torritra.R
import com.torritra.util.ViewsUtils

class TermImportanceView : LinearLayout {

    private var importance: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun drawView() {
        // Clearing first keeps the icon count equal to importance rather than adding to the old
        // icons. A value of zero or below leaves the row empty because the range is empty.
        removeAllViews()
        for (i in 0 until importance) {
            val iv = ImageView(context)
            // Each icon is a 10 dp square, converted to pixels.
            iv.layoutParams = LayoutParams(ViewsUtils.dpToPx(10).toInt(), ViewsUtils.dpToPx(10).toInt())
            iv.setImageResource(R.drawable.ic_coin_small)
            iv.scaleType = ImageView.ScaleType.FIT_CENTER
            addView(iv)
        }
        requestLayout()
    }

    fun setImportance(importance: Int) {
        this.importance = importance
        drawView()
    }
}
