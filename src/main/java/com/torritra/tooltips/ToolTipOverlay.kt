/*
 * Draws a full-size overlay whose background is a blurred copy of a given bitmap, with a clear
 * rectangular hole over the view to highlight. The constructor blurs the bitmap. Only when that
 * works does it set the result as the background and give the paint a CLEAR transfer mode. Each
 * onDraw then rebuilds the hole path, shifted up by the status bar height, and draws it with that
 * paint.
 */
package com.torritra.tooltips

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RSIllegalArgumentException
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View

@SuppressLint("ViewConstructor")
class ToolTipOverlay(context: Context, viewToHighlight: Rect, bmp: Bitmap) : View(context) {

    private val paintRect = Paint()
    private var viewToHighlight: RectF =  RectF(viewToHighlight)
    private val path = Path()
    var bitmap: Bitmap? = null

    init {

        // With a hardware layer, the CLEAR paint erases only this view's own pixels, so the hole
        // lets whatever lies beneath the overlay show through.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        var blurred = blur(bmp)
        if (blurred != null) {
            @Suppress("DEPRECATION")
            val d = BitmapDrawable(resources, blurred)
            background = d
            paintRect.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
    }


    /**
     * Blurs the bitmap in place with radius 8 and returns that same bitmap. It returns null only
     * when RenderScript throws RSIllegalArgumentException; any other exception passes to the
     * caller.
     */
    private fun blur(bmp: Bitmap): Bitmap? {
        try {
            val rs = RenderScript.create(context)
            val input = Allocation.createFromBitmap(rs, bmp)
            val output = Allocation.createTyped(rs, input.type)
            val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            script.setRadius(8f)
            script.setInput(input)
            script.forEach(output)
            output.copyTo(bmp)
            script.destroy()
            input.destroy()
            output.destroy()
            rs.destroy()
            return bmp
        } catch (ex: RSIllegalArgumentException) {
            return null
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        path.reset()

        var result = 0
        // Looks up the system status bar height and leaves it at 0 when the resource is missing.
        // For example, a stored rect from top 300 to bottom 400 with a height of 63 gives a hole
        // from 237 to 337.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        // The hole is the stored rect moved up by the status bar height; the stored rect stays as
        // it is, so every draw puts the hole at the same place.
        val hole = RectF(viewToHighlight.left, viewToHighlight.top - result, viewToHighlight.right, viewToHighlight.bottom - result)


        path.run {
            addRect(hole, Path.Direction.CW)
            close()
        }

        canvas?.drawPath(path, paintRect)
        canvas?.clipPath(path)

        return
    }

}
