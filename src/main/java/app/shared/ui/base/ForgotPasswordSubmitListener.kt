/*
 * When the dialog button is pressed, reads the email from the dialog's view and, if the activity
 * has no profile service yet, creates one on it. It then sends the reset request asynchronously
 * and reports the outcome in a long toast.
 */
package app.shared.ui.base

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.torritra.R
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.ProfileService
import com.torritra.intro.ui.SignInActivity
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Submit of the forgot-password dialog: asks the server to send a reset link to the email typed in
 * dialogView; an empty email sends nothing.
 */
class ForgotPasswordSubmitListener(
    private val activity: SignInActivity,
    private val dialogView: View
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Trimming makes a whitespace-only entry count as empty. A dialog view without et_email
        // throws here.
        val email = dialogView.findViewById<EditText>(R.id.et_email)!!.text.toString().trim()
        if (email.isEmpty()) return
        // The service is stored on the activity, so later requests made through the activity reuse
        // it.
        if (activity.profileService == null) {
            activity.profileService = RestClient.getInstance().retrofit.create(ProfileService::class.java)
        }
        activity.profileService!!.resetPassword(email).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Any unsuccessful HTTP status shows the same failure message as a network
                // failure.
                show(if (response.isSuccessful) R.string.welcome_reset_password_sent else R.string.welcome_reset_password_failed)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                show(R.string.welcome_reset_password_failed)
            }
        })
    }

    private fun show(message: Int) = Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
}
