package app.home.ui.common.views

import android.view.View
import com.torritra.home.ui.views.LanguageStatView

/**
 * The add button of a LanguageStatView: tells the view's listener which stat row was tapped.
 */
class LanguageStatAddClickListener(private val statView: LanguageStatView) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Sends the row the view last stored in addClickPosition. Nothing happens without a
        // listener.
        statView.addClickListener?.onAddClicked(statView.addClickPosition)
    }
}
