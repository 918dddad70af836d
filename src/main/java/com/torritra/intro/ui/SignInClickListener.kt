/*
 * Handles taps on two sign-in screen views, chosen by kind. Kind 0 starts the Google sign-in
 * intent from the activity's googleApiClient under RC_SIGN_IN, so the result comes back to
 * SignInActivity.onActivityResult. Kind 1 opens a forgot-password dialog whose submit button goes
 * to ForgotPasswordSubmitListener, which receives the inflated dialog view. Any other kind does
 * nothing.
 */
package com.torritra.intro.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.shared.ui.base.ForgotPasswordSubmitListener
import com.torritra.R
import com.google.android.gms.auth.api.Auth

internal class SignInClickListener(
    private val kind: Int,
    private val activity: SignInActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        when(kind) {
            0 -> {
                // googleApiClient!! needs onCreate to have built the client already.
                val signInIntent = Auth.GoogleSignInApi.getSignInIntent(activity.googleApiClient!!)
                activity.startActivityForResult(signInIntent, SignInActivity.RC_SIGN_IN)
            }

            1 -> {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(activity.getString(R.string.welcome_forgot_password))

                val dialogView = View.inflate(activity, R.layout.include_dialog_forgot_password, null)
                builder.setView(dialogView)

                builder.setPositiveButton(activity.getString(R.string.activities_submit_answer), ForgotPasswordSubmitListener(activity, dialogView))
                // A null listener makes cancel simply dismiss the dialog.
                builder.setNegativeButton(activity.getString(R.string.ui_cancel), null)
                builder.show()
            }
        }
    }
}
