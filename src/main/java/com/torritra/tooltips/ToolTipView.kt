/*
 * Inflates the tooltip layout into this frame and exposes its message text, image, got-it button
 * and view-more view as public properties.
 */
package com.torritra.tooltips

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.torritra.R

class ToolTipView(context: Context) : FrameLayout(context) {

    private var anchorPoint: Point? = null
    var tvMessage: TextView?
    var iv: ImageView?
    var btnGotIt: AppCompatButton?
    var viewMore: View?

    init {
        // The layout has to be inflated before the lookups. Each lookup returns null if the layout
        // lacks that id, and the properties are nullable to hold that case.
        LayoutInflater.from(context).inflate(R.layout.view_tooltip, this)
        tvMessage = findViewById(R.id.tv_message)
        iv = findViewById(R.id.iv)
        btnGotIt = findViewById(R.id.btn_got_it)
        viewMore = findViewById(R.id.view_more)
    }


}
