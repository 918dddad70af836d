package com.torritra.commons.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/**
 * App-bar behaviour whose scrolling can be switched off: Home lets the stats header collapse and
 * expand with the content only on the tabs that show it (see HomeActivity.onFragmentChanged).
 * With scrolling off, neither nested scrolls nor drags move the bar.
 */
class CustomAppBarLayoutBehavior : AppBarLayout.Behavior {

    /**
     * Starts enabled, so the bar scrolls normally until setScrollBehavior(false).
     */
    private var scrollEnabled = true

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        // The drag callback covers dragging the bar itself, which the nested-scroll check does
        // not.
        setDragCallback(object : DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean = scrollEnabled
        })
    }

    fun setScrollBehavior(enabled: Boolean) {
        scrollEnabled = enabled
    }

    /**
     * Refusing the nested scroll keeps the bar where it is while the content scrolls.
     */
    override fun onStartNestedScroll(
        parent: CoordinatorLayout, child: AppBarLayout, directTargetChild: View,
        target: View, nestedScrollAxes: Int, type: Int
    ): Boolean = scrollEnabled &&
            super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)

    /**
     * Not intercepting touches keeps drags on the bar from starting.
     */
    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean =
        scrollEnabled && super.onInterceptTouchEvent(parent, child, ev)
}
