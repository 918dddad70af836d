/*
 * Maps a down or up touch to a character offset in the text layout and looks for a ClickableSpan
 * at that offset. Down and up over a span consume the event, only up fires the click, and every
 * other action goes to the base class.
 */
package app.shared.widget.text.movement

import android.text.Spannable
import android.text.method.BaseMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Runs the ClickableSpan under a finger lifted on the text; unlike LinkMovementMethod it takes no
 * part in key navigation or selection.
 */
class ClickableSpanMovementMethod private constructor() : BaseMovementMethod() {

    companion object {
        /**
         * The constructor is private, so this lazily created instance is the only one.
         */
        val instance: ClickableSpanMovementMethod by lazy { ClickableSpanMovementMethod() }
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        // Moves, cancels and other actions are left to the base class.
        if (event.action != MotionEvent.ACTION_UP && event.action != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(widget, buffer, event)
        }
        // Before the text is laid out there is nothing to hit-test, so the touch is not consumed.
        val layout = widget.layout ?: return false
        // Touch coordinates become layout coordinates by removing the padding and adding the
        // scroll. For example, x 50 with left padding 10 and scrollX 0 gives 40.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
        val span = buffer.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull() ?: return false
        // A down event over a span also returns true, which claims the gesture so the matching up
        // arrives here; only the up event clicks.
        if (event.action == MotionEvent.ACTION_UP) span.onClick(widget)
        return true
    }
}
