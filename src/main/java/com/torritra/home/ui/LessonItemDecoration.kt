/*
 * RecyclerView asks getItemOffsets for each item's margins, and calls onDraw before it draws the
 * children. Both read orientation, and onDraw uses the layout manager's decorated bounds so that
 * the lines fall inside the added gaps.
 */
package com.torritra.home.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.util.ViewsUtils

/** Spaces the course's lessons and draws a thin divider between them. */
class LessonItemDecoration(
    context: Context,
    private val layoutManager: LinearLayoutManager,
    private val activity: CourseActivity,
    private val orientation: Int
) : RecyclerView.ItemDecoration() {

    /**
     * 8 dp in pixels, half on each side, so neighbours end up 8 dp apart. At density 2, space is
     * 16, giving 8 px above and 8 px below each item.
     */
    private val space = (8 * context.resources.displayMetrics.density).toInt()
    private val paint = Paint().apply {
        color = ViewsUtils.getColorFromAttr(activity, R.attr.backgroundCardColor)
        strokeWidth = context.resources.displayMetrics.density
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == LinearLayoutManager.VERTICAL) outRect.set(0, space / 2, 0, space / 2)
        else outRect.set(space / 2, 0, space / 2, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Horizontal lists get spacing only, no lines.
        if (orientation != LinearLayoutManager.VERTICAL) return
        // childCount - 1 leaves out the last visible child, so no line follows it. With one child
        // or none, nothing is drawn.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            // The decorated bottom includes the half gap below the item, so the line lies in the
            // middle of the gap between two items.
            val y = layoutManager.getDecoratedBottom(child).toFloat()
            c.drawLine(parent.paddingLeft.toFloat(), y, (parent.width - parent.paddingRight).toFloat(), y, paint)
        }
    }
}
