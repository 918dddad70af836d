/*
 * Shows a centered base bitmap and a green-tinted mask bitmap that fills upward with a percentage.
 * onDraw draws the base, then builds a path from a computed fill line down to the view bottom. It
 * clips to that path and draws the mask inside it, so only the lower part of the mask shows. The
 * fill line moves from below the mask up to just under its first opaque row, which init finds once
 * through checkForFirstPixelNotTransparent.
 */
package com.torritra.commons.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.torritra.R

class RevealView : AppCompatImageView {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Loads both bitmaps and the first opaque mask row once. The tint paint uses SRC_IN, so the
     * mask keeps its alpha but takes the green color.
     */
    private fun init() {
        setPercentage(0)
        mPaint = Paint()
        mPaint!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
        mPath = Path()
        regularBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_apple_to_fill)
        secondBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_apple_mask)
        secondBitmapRealHeight = checkForFirstPixelNotTransparent(secondBitmap!!)
        paint = Paint()
        paint!!.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.green),
                PorterDuff.Mode.SRC_IN
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (regularBitmap == null || secondBitmap == null)
            return

        val width: Int = width
        val height = height
        // Centering offsets; the mask reuses the base bitmap's offsets, so the two line up only
        // when they share a size.
        val paddingLeft = (width - regularBitmap!!.width) / 2
        val paddingTop = (height - regularBitmap!!.height) / 2
        canvas.drawBitmap(
                regularBitmap!!, paddingLeft.toFloat(), paddingTop.toFloat(),
                null
        )
        mPath!!.reset()
        // Fill edge in view y, the mask's offset included, e.g. mask 100px high at the view's top,
        // first opaque row 10, 50%: 0 + 100 - 90*0.5 + 20 = 75.
        mPath!!
                .moveTo(
                        0f,
                        paddingTop + secondBitmap!!.height -
                                (secondBitmap!!.height - secondBitmapRealHeight) * mAnimationPercentage +
                                20
                )
        mPath!!
                .lineTo(
                        width.toFloat(),
                        paddingTop + secondBitmap!!.height -
                                (secondBitmap!!.height - secondBitmapRealHeight) * mAnimationPercentage +
                                20
                )
        // Closes the region below the fill line down to the view's bottom edge. It draws that
        // region with a DST_OVER paint, so it goes beneath the pixels already on the canvas, then
        // clips further drawing to it.
        mPath!!.lineTo(width.toFloat(), height.toFloat())
        mPath!!.lineTo(0f, height.toFloat())
        mPath!!.close()
        canvas.drawPath(mPath!!, mPaint!!)
        canvas.clipPath(mPath!!)
        // The mask is drawn at the same position as the background bitmap
        canvas.drawBitmap(
                secondBitmap!!, paddingLeft.toFloat(), paddingTop.toFloat(),
                paint
        )
    }

    /**
     * Caps input at 100 and scales it to a fraction, e.g. 150 gives 1.0 and 40 gives 0.4; values
     * below 0 are not clamped.
     */
    fun setPercentage(percentage: Int) {
        var percentage = percentage
        if (percentage > 100) percentage = 100
        mAnimationPercentage = percentage / 100.0f
        invalidate()
    }

    /**
     * Returns left, top, width and height of the drawable as scaled by imageMatrix, assuming it is
     * centered. For example, a 50x50 drawable at scale 2 in a 200x200 view gives 50, 50, 100, 100.
     * Only the scale entries are read, and a drawable must be set.
     */
    fun getBitmapPosition(): IntArray {

        val imgViewCoords = IntArray(4)
        val values = FloatArray(9)
        imageMatrix.getValues(values)

        //Calculate the actual width and height of the image
        val imageDrawable: Drawable = getDrawable()
        val origW = imageDrawable.intrinsicWidth
        val origH = imageDrawable.intrinsicHeight
        val actW = Math.round(origW * values[Matrix.MSCALE_X])
        val actH = Math.round(origH * values[Matrix.MSCALE_Y])

        //Get image position
        val width: Int = width
        val height: Int = height
        imgViewCoords[2] = actW
        imgViewCoords[3] = actH
        imgViewCoords[1] = (height - actH) / 2
        imgViewCoords[0] = (width - actW) / 2

        return intArrayOf(imgViewCoords[0], imgViewCoords[1], imgViewCoords[2], imgViewCoords[3])
    }


    private var mAnimationPercentage = 0f
    private var mPaint: Paint? = null
    private var mPath: Path? = null
    private var regularBitmap: Bitmap? = null
    private var secondBitmap: Bitmap? = null
    private var secondBitmapRealHeight = 0
    private var paint: Paint? = null

    companion object {
        /**
         * Scans rows top to bottom and returns the first row holding any pixel whose color int is
         * nonzero. An image with no such pixel returns 0, the same as one opaque on its first row.
         */
        fun checkForFirstPixelNotTransparent(image: Bitmap): Int {
            for (i in 0 until image.height) for (j in 0 until image.width) {
                val value: Int = image.getPixel(j, i)
                if (value != 0) {
                    return i
                }
            }
            return 0
        }
    }
}
