/*
 * Handles sign-up. register checks that none of the three fields is blank, shows the progress
 * layout, and sends the fields together with the onboarding controller's answers through
 * ProfileService. RegistrationCallback, built with the controller, the username and the password,
 * handles the answer. The view fields are set in onCreate and read with !! afterwards.
 * onResponseError puts the server's messages on the fields, and onRequestFinished hides the
 * progress again.
 */
package com.torritra.intro.ui

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import app.shared.intro.common.BaseActivity2
import app.shared.intro.common.RegistrationCallback
import com.torritra.R
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.ProfileService
import com.torritra.commons.network.beans.responses.ResponseRegistrationError
import com.torritra.intro.content.helpers.OnboardingController
import com.torritra.util.TorriTraUtils
import com.torritra.util.ViewsUtils
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import retrofit2.Response

/**
 * Sign-up with email, username and password, sending the onboarding answers along; a successful
 * registration logs the new account in (RegistrationCallback), a refused one shows the server's
 * messages on their fields.
 */
class RegisterActivity : BaseActivity2() {

    private var emailInput: EditText? = null
    private var usernameInput: EditText? = null
    private var passwordInput: EditText? = null
    private var progressLayout: View? = null
    private var registerForm: View? = null

    /**
     * Wrapping the base context lets ViewPump intercept view inflation for this screen.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // setSupportActionBar runs first, so the action bar exists when the up arrow is turned on.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        emailInput = findViewById(R.id.email)
        usernameInput = findViewById(R.id.username)
        passwordInput = findViewById(R.id.password)
        progressLayout = findViewById(R.id.progress_layout)
        registerForm = findViewById(R.id.register_form)

        findViewById<View>(R.id.email_register_button)!!.setOnClickListener { register() }
    }

    /**
     * Every field must be filled; otherwise the empty ones are marked, the first gets the focus and
     * nothing is sent.
     */
    private fun register() {
        val fields = listOf(emailInput!!, usernameInput!!, passwordInput!!)
        fields.forEach { it.error = null }
        // Text that is blank after trimming counts as empty, so a field of spaces is refused.
        val empty = fields.filter { TextUtils.isEmpty(it.text.toString().trim()) }
        if (empty.isNotEmpty()) {
            // An empty error string marks the field without giving a message.
            empty.forEach { it.error = "" }
            empty.first().requestFocus()
            return
        }
        val email = emailInput!!.text.toString().trim()
        val username = usernameInput!!.text.toString().trim()
        // The password is not trimmed, so leading and trailing spaces are kept.
        val password = passwordInput!!.text.toString()

        // The progress shows before sending and is hidden again in onRequestFinished.
        ViewsUtils.showProgress(this, true, progressLayout!!, registerForm!!)
        // The service is created on the first attempt and reused on later ones.
        if (profileService == null) profileService = RestClient.getInstance().retrofit.create(ProfileService::class.java)

        // state is "BC" only when the country is exactly "Canada", and null otherwise.
        val nationality = TorriTraUtils.getCountry(this)
        // The label lets the callback receive the controller itself, while level and language read
        // its fields.
        OnboardingController.instance.apply controller@{
            profileService!!.register(
                username = username,
                email = email,
                password = password,
                firstName = null,
                nationality = nationality,
                state = if (nationality == "Canada") "BC" else null,
                level = level,
                course = TorriTraUtils.getNativeLanguageName(this@RegisterActivity),
                // Started outside the onboarding (from the register reminder), no language was
                // picked: the build's own language is sent.
                langCode = language ?: TorriTraUtils.getMetaKey(this@RegisterActivity, "language_code"),
                courseName = null
            )?.enqueue(
                RegistrationCallback(
                    owner = this@RegisterActivity,
                    onboardingController = this@controller,
                    userName = username,
                    password = password
                )
            )
        }
    }

    /**
     * A refused registration shows the server's messages on the email and username fields; any
     * other refusal goes to the base handling.
     */
    override fun onResponseError(response: Response<*>) {
        // An unreadable or unparsable error body gives null, which leads to the base handling
        // below.
        val errors = response.errorBody()?.let {
            runCatching {
                RestClient.getInstance().gson.fromJson(it.charStream(), ResponseRegistrationError::class.java)
            }.getOrNull()
        }
        // A field with several messages shows them on separate lines.
        val emailError = errors?.emailError?.joinToString("\n")
        val usernameError = errors?.usernameError?.joinToString("\n")
        if (emailError == null && usernameError == null) {
            super.onResponseError(response)
            return
        }
        // Both fields are set, so a field the server did not flag has its earlier error cleared.
        emailInput!!.error = emailError
        usernameInput!!.error = usernameError
        (if (emailError != null) emailInput else usernameInput)!!.requestFocus()
    }

    /**
     * The response may be null. The progress is hidden either way, after the base handling.
     */
    override fun onRequestFinished(response: Response<*>?) {
        super.onRequestFinished(response)
        ViewsUtils.showProgress(this, false, progressLayout!!, registerForm!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up acts as back, then the base handling still runs.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
