package app.shared.ui.base

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.torritra.intro.ui.SignInActivity

/**
 * The keyboard's done (or enter) key on the password field logs in, as the sign-in button does.
 */
class EditorActionListener(private val activity: SignInActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // IME_NULL covers the enter key. Returning true consumes the action so the keyboard does
        // nothing more.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            activity.performLogin(SignInActivity.PLAIN_LOGIN)
            return true
        }
        return false
    }
}
