package app.shared.intro.common

import com.torritra.commons.network.beans.responses.ResponseRegistrationError
import com.torritra.intro.content.helpers.OnboardingController
import com.torritra.util.GlobalSettings
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Answer to a registration: on success the onboarding answers are kept in the settings and the new
 * account is logged in with the same credentials, through the owner's login callback.
 */
class RegistrationCallback(
    private val owner: BaseActivity2,
    private val onboardingController: OnboardingController,
    private val userName: String,
    private val password: String
) : Callback<ResponseRegistrationError> {

    override fun onResponse(call: Call<ResponseRegistrationError>, response: Response<ResponseRegistrationError>) {
        if (response.isSuccessful) {
            // Answers the onboarding never asked (0 or none) leave the stored settings as they are.
            if (onboardingController.dailyGoal > 0) GlobalSettings.dailyGoal = onboardingController.dailyGoal.toString()
            if (onboardingController.topics.isNotEmpty()) GlobalSettings.topics = onboardingController.topics
            // The login goes through the owner's callback, so its success and error handling are a
            // plain login's. onRequestFinished then comes from that callback, not from here.
            owner.profileService!!.login(userName, password).enqueue(owner.callback)
        } else {
            // No login follows a refusal, so the owner is told of the error and the end of the
            // request here.
            owner.onResponseError(response)
            owner.onRequestFinished(response)
        }
    }

    override fun onFailure(call: Call<ResponseRegistrationError>, t: Throwable) {
        Timber.w(t, "Registration request failed")
        // As with a failed login, null marks a request that never got an answer.
        owner.onRequestFinished(null)
    }
}
