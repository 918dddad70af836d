package app.home.ui.common

import android.content.DialogInterface
import app.home.ui.common.playlist.CoursePlaylistFragment
import com.torritra.R
import com.torritra.home.ui.CoursePlaylistActivity
import com.torritra.util.ViewsUtils

/**
 * The playlist filter's choice (0 all, 1 completed, 2 opened): shows it on the screen and has the
 * playlist fragment list only those lessons.
 */
class CollectionTypeClickListener(private val activity: CoursePlaylistActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The dialog index is used directly as the fragment's type. Any other index falls back to
        // all.
        val label = when (which) {
            CoursePlaylistFragment.TYPE_COMPLETED -> R.string.search_completed
            CoursePlaylistFragment.TYPE_OPENED -> R.string.search_opened
            else -> R.string.torritra_view_all
        }
        // The fragment is found by its class's canonical name as tag. When it isn't there, only
        // the label changes.
        activity.tvCollectionType?.text = ViewsUtils.getStringWithCheck(activity, label)
        (activity.supportFragmentManager.findFragmentByTag(CoursePlaylistFragment::class.java.canonicalName) as? CoursePlaylistFragment)
            ?.setCollectionType(which)
        // Dismissed only after the label and the list are updated.
        dialog?.dismiss()
    }
}
