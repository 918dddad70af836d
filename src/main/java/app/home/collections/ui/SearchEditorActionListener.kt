package app.home.collections.ui

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.torritra.home.ui.CollectionsActivity

/** The search field's IME action: searches the listed collections for the typed text. */
class SearchEditorActionListener(private val activity: CollectionsActivity) : TextView.OnEditorActionListener {
    /**
     * An IME action arrives with a null event, and a hardware enter key arrives as a down/up pair.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // A key-down of the hardware enter key is followed by its key-up; search once.
        if (event != null && event.action != KeyEvent.ACTION_UP) return true
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(v.windowToken, 0)
        // Surrounding spaces are trimmed before the text reaches the search protocol.
        activity.searchProtocol?.onSearch(v.text.toString().trim())
        // Every action is consumed, including the skipped key-down.
        return true
    }
}
