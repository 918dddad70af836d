/*
 * AppBarLayout reports every offset change. The title is set only when the collapsed state flips,
 * tracked by shown, so a run of offsets in one state assigns it once.
 */
package com.torritra.home.ui

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

/** Shows the course's title in the toolbar once the header is collapsed, and hides it otherwise. */
class AppBarOffsetListener(
    private val activity: CourseActivity,
    private val collapsingToolbar: CollapsingToolbarLayout
) : AppBarLayout.OnOffsetChangedListener {

    private var shown = false

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Collapsed means the offset equals minus the whole range, e.g. range 300 and offset -300.
        // A range of 0 never counts as collapsed.
        val collapsed = appBarLayout.totalScrollRange > 0 && appBarLayout.totalScrollRange + verticalOffset == 0
        if (collapsed && !shown) {
            collapsingToolbar.title = activity.courseTitle ?: ""
            shown = true
        } else if (!collapsed && shown) {
            collapsingToolbar.title = " "
            shown = false
        }
    }
}
