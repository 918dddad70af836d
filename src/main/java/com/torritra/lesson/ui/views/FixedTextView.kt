package com.torritra.lesson.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that never scrolls and keeps its enabled state in a field, so the state can be applied
 * again after it is attached.
 */
class FixedTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    @JvmField
    var enabled = false

    // Scrolling is suppressed so the text stays in place
    override fun scrollTo(x: Int, y: Int) {
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        try {
            // Resetting the text clears an active selection when a new touch starts
            if (selectionStart != selectionEnd && ev.actionMasked == MotionEvent.ACTION_DOWN) {
                // The text is kept before clearing, so the same content and spans come back after
                // the reset.
                val spannedText = text
                setText(null)
                setText(spannedText)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            // Toggling the enabled state re-applies it after attaching
            if (enabled) {
                // Going through super leaves the field unchanged, so the true value survives the
                // false step.
                super.setEnabled(false)
                super.setEnabled(enabled)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        // Stored before calling super, so onAttachedToWindow can apply it again later.
        this.enabled = enabled
        super.setEnabled(enabled)
    }
}
