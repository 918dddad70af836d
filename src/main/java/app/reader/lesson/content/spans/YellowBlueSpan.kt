package app.reader.lesson.content.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.LineBackgroundSpan
import android.widget.TextView
import com.torritra.lesson.content.helpers.SpanTokenHelper
import com.torritra.util.ViewsUtils

/**
 * Draws one word's background, set over the whole page text: on each line the token's part gets a
 * rounded box in the helper's colour, with a border in the helper's border colour while the word
 * is the selected one (selectedStart..selectedEnd). Layers of the page share this drawing.
 */
class YellowBlueSpan(
    private val textView: TextView,
    private val language: String,
    val helper: SpanTokenHelper,
    private val selectedStartIndex: Int,
    private val selectedEndIndex: Int,
    private val status: Int
) : LineBackgroundSpan {

    override fun drawBackground(
        canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, lineNumber: Int
    ) {
        val token = helper.token ?: return
        // Selected only when both ends match exactly. An overlapping range gets no border.
        val selected = token.startIndex == selectedStartIndex && token.endIndex == selectedEndIndex
        drawTokenBox(textView, canvas, paint, token.startIndex, token.endIndex, top, baseline, start, end,
                helper.color, if (selected) helper.borderColor else null)
    }

    companion object {
        /**
         * A getter, so the dp value is converted on each use.
         */
        val verticalPadding: Float get() = ViewsUtils.dpToPx(3)

        /** Box behind start..end on the line start..end of the view's layout; nothing when apart. */
        fun drawTokenBox(
            textView: TextView, canvas: Canvas, paint: Paint, tokenStart: Int, tokenEnd: Int,
            top: Int, baseline: Int, lineStart: Int, lineEnd: Int, color: Int, borderColor: Int?
        ) {
            // There is no layout before the first layout pass, so nothing is drawn.
            val layout = textView.layout ?: return
            val from = maxOf(tokenStart, lineStart)
            val to = minOf(tokenEnd, lineEnd, textView.text.length)
            // A token that lies on other lines draws nothing on this one.
            if (from >= to) return
            // The paint is also used for the text, so its colour and style are restored after
            // drawing.
            val oldColor = paint.color
            val oldStyle = paint.style
            val descent = paint.descent()
            // The box spans the paint's ascent to descent around this line's baseline, padded on
            // each side.
            val box = RectF(layout.getPrimaryHorizontal(from) - verticalPadding,
                    baseline + paint.ascent() - verticalPadding,
                    layout.getPrimaryHorizontal(to) + verticalPadding, baseline + descent + verticalPadding)
            val radius = ViewsUtils.dpToPx(4)
            paint.style = Paint.Style.FILL
            paint.color = color
            canvas.drawRoundRect(box, radius, radius, paint)
            if (borderColor != null) {
                paint.style = Paint.Style.STROKE
                paint.color = borderColor
                canvas.drawRoundRect(box, radius, radius, paint)
            }
            paint.color = oldColor
            paint.style = oldStyle
        }
    }
}
