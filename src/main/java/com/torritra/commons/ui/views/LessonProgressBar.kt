/*
 * Draws a progress bar split into equal sections with divider lines, and turns touches into
 * section indices for a listener. When control is enabled, it also draws a thumb bitmap centered
 * over the section given by progress. onDraw rebuilds the section list from the current canvas
 * width on every pass, and onTouchEvent hit-tests against that list, so touches map to sections
 * only after at least one draw. A press near the thumb starts a drag that reports
 * onProgressDragged while moving and onProgressClicked on release. A press elsewhere reports the
 * tapped section at once.
 */
package com.torritra.commons.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.view.MotionEventCompat
import com.torritra.R
import com.torritra.util.ViewsUtils

class LessonProgressBar : ProgressBar {

    private var paint: Paint? = null
    /**
     * Horizontal span of each section in canvas x, in index order; every onDraw call clears and
     * refills it.
     */
    private var sectionsPositions: ArrayList<Section>? = null

    private var thumb: Bitmap? = null
    /**
     * Thumb's left x from the last draw; onTouchEvent uses it to decide whether a press grabs the
     * thumb.
     */
    private var leftThumbPosition: Float = 0f

    private var dragging: Boolean = false
    private var lastTouchX: Float = 0f
    private var mActivePointerId = INVALID_POINTER_ID
    /**
     * Sets the grab zone around the thumb: a press counts from 40px left of leftThumbPosition to
     * 80px right of it.
     */
    private val thumbPadding = 40.0f
    /**
     * Widens each section's hit range by 10px on both sides, so neighbouring ranges overlap and
     * the lower index wins because every loop stops at the first match.
     */
    private val sectionPadding = 10.0f
    /**
     * Section count; zero or less makes onDraw skip sections, dividers and thumb. The one-argument
     * constructor leaves it at 0 and withControl false.
     */
    private var maxSections: Int = 0
    private var withControl: Boolean = false
    private var detector: GestureDetector? = null
    private var onProgressTouchListener: OnProgressTouchListener? = null

    class Section {
        var startX: Float = 0f
        var endX: Float = 0f
    }

    interface OnProgressTouchListener {
        fun onProgressClicked(position: Int)

        fun onProgressDragged(currentSection: Int)
    }

    class ThumbGestures : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    /**
     * Both attribute constructors default to one section with control enabled when the attributes
     * are absent.
     */
    @SuppressLint("CustomViewStyleable")
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.LessonProgressBarAttrs)
        maxSections = array.getInteger(R.styleable.LessonProgressBarAttrs_lpb_max_sections, 1)

        withControl = array.getBoolean(R.styleable.LessonProgressBarAttrs_lpb_with_control, true)
        array.recycle()
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.LessonProgressBarAttrs)
        maxSections = array.getInteger(R.styleable.LessonProgressBarAttrs_lpb_max_sections, 1)

        withControl = array.getBoolean(R.styleable.LessonProgressBarAttrs_lpb_with_control, true)
        array.recycle()
        init(context)
    }

    /**
     * Sets up the divider paint, the thumb bitmap and the gesture detector; every constructor
     * calls it, so the non-null assertions elsewhere hold after construction.
     */
    private fun init(context: Context) {
        paint = Paint()
        paint!!.color = ViewsUtils.getColorFromAttr(context, R.attr.primaryTextColor)
        paint!!.isAntiAlias = true

        val drawable = ContextCompat.getDrawable(context, R.drawable.dr_lesson_progress_thumb)
        thumb = ViewsUtils.drawableToBitmap(drawable!!)

        detector = GestureDetector(context, ThumbGestures())
        sectionsPositions = ArrayList()
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        sectionsPositions?.clear()

        val padding = ViewsUtils.dpToPx(5)
        val progressBarWidth = canvas.width.toFloat()
        val areaWidth = canvas.width - padding.toFloat()

        if (maxSections > 0) {
            // Width per section after horizontal padding, e.g. a 300px canvas with no padding and
            // 3 sections gives 100px.
            val sectionOffset = (progressBarWidth - (paddingLeft + paddingRight)) / maxSections
            val section = Section()
            section.startX = 0f
            section.endX = sectionOffset
            sectionsPositions!!.add(section)

            for (i in 1 until maxSections) {
                val delta = i.toFloat() * sectionOffset

                // Dividers are drawn only for up to 10 sections, but sections are still recorded
                // for hit-testing.
                if (maxSections <= 10) {
                    val x = i.toFloat() * sectionOffset
                    canvas.drawLine(x, (height - 3).toFloat(), x, 3f, paint!!)
                }

                val newSection = Section()
                newSection.startX = delta
                newSection.endX = delta + sectionOffset
                sectionsPositions!!.add(newSection)
            }

            if (withControl) {
                canvas.drawLine(areaWidth, (height - 3).toFloat(), areaWidth, 3f, paint!!)
                val thumbWidth = ViewsUtils.dpToPx(14)
                // Centers the thumb over section progress: with offset 100 and progress 1 this is
                // 200 - (50 + thumb.width/2), i.e. 150 minus half the bitmap width.
                leftThumbPosition = (progress + 1) * sectionOffset - (sectionOffset / 2 + thumb!!.width / 2)

                // Keeps the thumb within 0 to canvas width minus 14dp.
                if (leftThumbPosition < 0)
                    leftThumbPosition = 0f
                if (leftThumbPosition + thumbWidth > progressBarWidth)
                    leftThumbPosition = progressBarWidth - thumbWidth
                // At max progress the thumb ends at the right edge.
                if (progress == max)
                    leftThumbPosition = progressBarWidth - thumbWidth
                canvas.drawBitmap(thumb!!, leftThumbPosition, 0f, null)
            }
        }
    }

    /**
     * Feeds every event to the gesture detector first. Events are consumed in all cases except a
     * press on a section away from the thumb, which returns false after reporting the click.
     * Listener calls use non-null assertions, so a listener must be set before control touches
     * arrive.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector!!.onTouchEvent(event)

        if (!withControl)
            return true

        when (MotionEventCompat.getActionMasked(event)) {

            MotionEvent.ACTION_DOWN -> {
                lastTouchX = MotionEventCompat.getX(event, MotionEventCompat.getActionIndex(event))
                mActivePointerId = event.getPointerId(0)

                if (lastTouchX >= leftThumbPosition - thumbPadding && lastTouchX <= leftThumbPosition + thumbPadding * 2) {
                    dragging = true
                } else for ((index, s) in sectionsPositions!!.withIndex()) {
                    if (lastTouchX >= s.startX - sectionPadding && lastTouchX <= s.endX + sectionPadding) {
                        dragging = false
                        onProgressTouchListener!!.onProgressClicked(index)
                        return false
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    // Reads x from the pointer recorded at ACTION_DOWN, then reports the section
                    // under the release point.
                    lastTouchX = event.getX(event.findPointerIndex(mActivePointerId))
                    mActivePointerId = event.getPointerId(0)

                    for ((index, s) in sectionsPositions!!.withIndex()) {
                        if (lastTouchX >= s.startX - sectionPadding && lastTouchX <= s.endX + sectionPadding) {
                            onProgressTouchListener!!.onProgressClicked(index)
                            break
                        }
                    }

                    // Maps releases beyond the view's edges to the last or first section, e.g. x
                    // of -30 reports 0 and x at or past measuredWidth reports size - 1.
                    if (lastTouchX >= measuredWidth)
                        onProgressTouchListener!!.onProgressClicked(sectionsPositions!!.size - 1)
                    else if (lastTouchX <= 0)
                        onProgressTouchListener!!.onProgressClicked(0)
                }
                dragging = false
            }

            // While dragging, reports the first section under the pointer on each move; a move
            // outside every range reports nothing.
            MotionEvent.ACTION_MOVE -> if (dragging) {
                lastTouchX = event.getX(event.findPointerIndex(mActivePointerId))

                for ((index, s) in sectionsPositions!!.withIndex()) {
                    if (lastTouchX >= s.startX - sectionPadding && lastTouchX <= s.endX + sectionPadding) {
                        onProgressTouchListener!!.onProgressDragged(index)
                        return true
                    }
                }
                return true
            }

            // Reports the section under the last recorded x, whether or not a drag was in
            // progress, with the same edge mapping as a release.
            MotionEvent.ACTION_CANCEL -> {
                for ((index, s) in sectionsPositions!!.withIndex()) {
                    if (lastTouchX >= s.startX - sectionPadding && lastTouchX <= s.endX + sectionPadding) {
                        onProgressTouchListener!!.onProgressClicked(index)
                        break
                    }
                }

                if (lastTouchX >= measuredWidth) {
                    onProgressTouchListener!!.onProgressClicked(sectionsPositions!!.size - 1)
                    return true
                } else if (lastTouchX <= 0) {
                    onProgressTouchListener!!.onProgressClicked(0)
                }
                return true
            }
        }
        return true
    }


    /**
     * Does not invalidate, so the new count appears at the next draw.
     */
    fun setMaxSections(max: Int) {
        this.maxSections = max
    }

    fun setOnProgressTouchListener(listener: OnProgressTouchListener) {
        this.onProgressTouchListener = listener
    }

    /**
     * Redraws right away so the thumb and end line appear or disappear.
     */
    fun setWithControl(boolean: Boolean) {
        withControl = boolean
        invalidate()
    }

    companion object {
        private const val INVALID_POINTER_ID = -1
    }
}
