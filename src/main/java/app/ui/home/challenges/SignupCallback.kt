/*
 * Handles the join-challenge response. A successful body is parsed as a ChallengeModel and saved
 * in the local database over any existing record. The sign-up is then logged to analytics and the
 * activity is refreshed. Refusals and network failures both go to failed, which shows the server's
 * detail message when it can be parsed and a generic message otherwise. The UI steps in both paths
 * are skipped once the activity is finishing or destroyed.
 */
package app.ui.home.challenges

import android.os.Bundle
import android.widget.Toast
import com.torritra.R
import com.torritra.commons.network.RestClient
import com.torritra.commons.persistent.model.ChallengeModel
import com.torritra.home.ui.ChallengeDetailsActivity
import com.torritra.util.LQAnalytics
import io.realm.Realm
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Joining a challenge: the server answers with the challenge as joined, which is stored in place
 * of the local one; the sign-up is logged, the join button hidden and the details shown again from
 * it. A refusal shows the server's reason.
 */
class SignupCallback(private val message: String?, private val activity: ChallengeDetailsActivity) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (!response.isSuccessful) {
            // The error body is read as text once here and parsed only in failed.
            failed(response.errorBody()?.string())
            return
        }
        // A missing body becomes a null string, which Gson parses to null. Nothing is then stored,
        // but the logging and UI refresh below still run.
        val challenge = RestClient.getInstance().gson.fromJson(response.body()?.string(), ChallengeModel::class.java)
        if (challenge != null) {
            Realm.getDefaultInstance().use { realm ->
                realm.beginTransaction()
                realm.copyToRealmOrUpdate(challenge)
                realm.commitTransaction()
            }
        }
        val bundle = Bundle()
        // message serves both as the analytics value and as the argument of the joined toast.
        bundle.putString(LQAnalytics.LQAKeys.CHALLENGE, message)
        LQAnalytics.logEvent(LQAnalytics.LQAEvents.CHALLENGE_SIGNUP, bundle)
        // Storing and logging have already happened by this point; only the UI steps are skipped
        // for a finishing or destroyed activity.
        if (activity.isFinishing || activity.isDestroyed) return
        Toast.makeText(activity, activity.getString(R.string.challenges_joined, message), Toast.LENGTH_LONG).show()
        // joinHidden is set before updateChallengeUi, so the redraw already sees the join button
        // as hidden.
        activity.joinHidden = true
        activity.updateChallengeUi()
        activity.loadRankings()
    }

    /**
     * A network failure has no body, so it always shows the generic failure message.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) = failed(null)

    private fun failed(detail: String?) {
        if (activity.isFinishing || activity.isDestroyed) return
        // The reason is taken from a string "detail" field in a JSON object; a body of
        // {"detail":"x"} shows x. Non-JSON text, a missing field or a non-string value gives null
        // and so the generic message.
        val reason = detail?.let { runCatching { RestClient.getInstance().gson.fromJson(it, Map::class.java)["detail"] as? String }.getOrNull() }
        Toast.makeText(activity, reason ?: activity.getString(R.string.challenges_join_failed), Toast.LENGTH_LONG).show()
    }
}
