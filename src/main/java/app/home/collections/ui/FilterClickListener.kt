package app.home.collections.ui

import android.view.View
import com.torritra.home.ui.CollectionsActivity

/** The collections screen's filter button: hands the click to the listed fragment. */
class FilterClickListener(private val activity: CollectionsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Does nothing while no fragment is registered as filterListener.
        activity.filterListener?.onFilterSettingsClicked()
    }
}
