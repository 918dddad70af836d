package app.shared.ui.base

import android.view.View
import com.torritra.intro.ui.SignInActivity

/**
 * The sign-in button logs in with the username and password typed in the form.
 */
class SignInButtonListener(private val activity: SignInActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Same path as the keyboard's done key in EditorActionListener.
        activity.performLogin(SignInActivity.PLAIN_LOGIN)
    }
}
