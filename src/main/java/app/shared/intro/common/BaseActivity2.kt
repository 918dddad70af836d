package app.shared.intro.common

import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.torritra.R
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.ProfileService
import com.torritra.commons.network.beans.responses.ResponseErrorLogin
import com.torritra.commons.persistent.model.ProfileModel
import com.torritra.commons.persistent.model.SignInModel
import com.torritra.home.ui.HomeActivity
import com.torritra.util.GlobalSettings
import com.torritra.util.RealmUtils
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Base of the screens that sign a user in (intro, sign-in, registration): holds the profile service
 * and the login callback, and fetches and stores the profile once a sign-in is stored.
 */
open class BaseActivity2 : AppCompatActivity() {

    /**
     * Null until first use. proceedSignedIn and ForgotPasswordSubmitListener create it then.
     */
    var profileService: ProfileService? = null

    /**
     * For login calls: a successful response's SignInModel is stored and the profile fetched; an
     * unsuccessful one goes to onResponseError. onRequestFinished runs in every case, with null
     * when the call itself failed.
     */
    val callback: Callback<SignInModel> = object : Callback<SignInModel> {
        override fun onResponse(call: Call<SignInModel>, response: Response<SignInModel>) {
            val signIn = response.body()
            // A successful status with an empty body is handled as a refusal.
            if (response.isSuccessful && signIn != null) {
                // The sign-in is stored before proceedSignedIn enqueues the profile request.
                GlobalSettings.storeSignIn(signIn)
                proceedSignedIn()
            } else {
                onResponseError(response)
            }
            // On success this runs once the profile request is only enqueued, so Home has not
            // opened yet.
            onRequestFinished(response)
        }

        override fun onFailure(call: Call<SignInModel>, t: Throwable) {
            Timber.w(t, "Login request failed")
            onRequestFinished(null)
        }
    }

    /**
     * Tells the user why the request was refused: the server's own message when its error body
     * gives one; subclasses add their own handling.
     */
    open fun onResponseError(response: Response<*>) {
        Timber.w("Request refused: %d", response.code())
        // A missing or unreadable error body gives null, and the generic message is shown.
        val error = runCatching {
            RestClient.getInstance().gson.fromJson(response.errorBody()?.charStream(), ResponseErrorLogin::class.java)
        }.getOrNull()
        // Order of preference: the first non-field error, then a non-empty detail, then the
        // generic string.
        val message = error?.nonFieldErrors?.firstOrNull() ?: error?.detail?.takeIf { it.isNotEmpty() }
        Toast.makeText(this, message ?: getString(R.string.welcome_error_logging_in), Toast.LENGTH_SHORT).show()
    }

    open fun onRequestFinished(response: Response<*>?) {
    }

    /**
     * Fetches the signed-in user's profile and stores it in the local database, keyed by its id,
     * then opens Home in place of this screen. Offline, a user already stored opens Home as is.
     */
    fun proceedSignedIn() {
        if (profileService == null) profileService = RestClient.getInstance().retrofit.create(ProfileService::class.java)
        profileService!!.userProfile.enqueue(object : Callback<ProfileModel> {
            override fun onResponse(call: Call<ProfileModel>, response: Response<ProfileModel>) {
                val profile = response.body()
                if (response.isSuccessful && profile != null) {
                    Realm.getDefaultInstance().use { realm ->
                        realm.beginTransaction()
                        // An existing profile with the same key is replaced rather than
                        // duplicated. The realm is closed by use.
                        realm.copyToRealmOrUpdate(profile)
                        realm.commitTransaction()
                    }
                    // The user id is set only once the profile is written.
                    GlobalSettings.setUserId(profile.id)
                    openHome()
                } else {
                    onResponseError(response)
                }
            }

            override fun onFailure(call: Call<ProfileModel>, t: Throwable) {
                Timber.w(t, "Profile request failed")
                // Offline with no stored user, nothing happens and this screen stays.
                val stored = Realm.getDefaultInstance().use { realm -> RealmUtils.fetchUser(realm) != null }
                if (stored) openHome()
            }
        })
    }

    private fun openHome() {
        // Keeps Home from being started again once this screen is already finishing.
        if (isFinishing) return
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}
