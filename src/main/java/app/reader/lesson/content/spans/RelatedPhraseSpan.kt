package app.reader.lesson.content.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.LineBackgroundSpan
import android.widget.TextView
import com.torritra.lesson.content.helpers.SpanTokenHelper

/**
 * Highlights a related phrase found around a tapped word, on the related-phrase layer; bordered
 * once the reader has opened it.
 */
class RelatedPhraseSpan(private val textView: TextView, private val language: String, private val helper: SpanTokenHelper) :
    LineBackgroundSpan {

    override fun drawBackground(
        canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, lineNumber: Int
    ) {
        // No token means no box on this line.
        val token = helper.token ?: return
        // The border shows while helper.isActive, which marks the related phrase as opened.
        YellowBlueSpan.drawTokenBox(textView, canvas, paint, token.startIndex, token.endIndex, top, baseline, start, end,
                helper.color, if (helper.isActive) helper.borderColor else null)
    }
}
