/*
 * Runs the sign-in screen: a username and password form plus Facebook and Google buttons, all
 * leading to performLogin, which picks a ProfileService call by login type and enqueues it with
 * the inherited callback. Facebook results arrive through callbackManager and the FacebookCallback
 * registered in onCreate. Google results arrive in onActivityResult after SignInClickListener
 * starts the sign-in intent. Both store their token in a field that performLogin then reads.
 * Creating the screen wipes GlobalSettings preferences and the default Realm database, and
 * onRequestFinished calls showProgress with false to bring the form back.
 */
package com.torritra.intro.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.shared.intro.common.BaseActivity2
import app.shared.ui.base.EditorActionListener
import app.shared.ui.base.SignInButtonListener
import app.shared.widget.text.movement.ClickableSpanMovementMethod
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.GoogleApiClient
import com.torritra.R
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.ProfileService
import com.torritra.util.GlobalSettings
import com.torritra.util.LQAnalytics
import com.torritra.util.TorriTraUtils
import com.torritra.util.ViewsUtils
import io.github.inflationx.calligraphy3.TypefaceUtils
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.realm.Realm
import retrofit2.Response

class SignInActivity : BaseActivity2() {

    /**
     * Looked up in onCreate; performLogin reads both and marks each empty one with a blank error,
     * so they must exist before any plain login runs.
     */
    var usernameInput: AutoCompleteTextView? = null
    var passwordInput: EditText? = null

    // UI references.
    var progressLayout: View? = null
    var loginForm: View? = null
    var facebookLoginButton: LoginButton? = null
    var callbackManager: CallbackManager? = null
    var termsPrivacyText: TextView? = null
    /**
     * Set by the Facebook onSuccess callback just before performLogin(FACEBOOK_LOGIN) sends it to
     * loginFacebook.
     */
    var facebookToken: String? = null
    /**
     * Built in onCreate with auto-management; SignInClickListener reads it to build the Google
     * sign-in intent, and onStop disconnects it.
     */
    var googleApiClient: GoogleApiClient? = null
    /**
     * ID token of the signed-in Google account, stored by onActivityResult and sent by
     * loginGoogle.
     */
    var googleIdToken: String? = null

    var forgotPasswordView: View? = null

    /**
     * Wrapping the base context lets ViewPump, with Calligraphy, step into view inflation, for
     * example to apply fonts.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * Sends one login request chosen by identifier; any other value only creates the service. With
     * no connection it shows an error dialog and returns before any request is built.
     */
    fun performLogin(identifier: Int) {
        if (!TorriTraUtils.hasConnection(this)) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.welcome_error_logging_in))
            builder.show()
            return
        }

        // Created lazily and kept; the Facebook and Google branches depend on this line, since
        // they use profileService!! without creating it.
        if (profileService == null) profileService = RestClient.getInstance().retrofit.create(ProfileService::class.java)

        var focusView: View?
        var cancel: Boolean

        when (identifier) {
            PLAIN_LOGIN -> {
                // Reset errors.
                usernameInput!!.error = null
                passwordInput!!.error = null

                val username = usernameInput!!.text.toString()
                val password = passwordInput!!.text.toString()

                cancel = false
                focusView = null

                // Password is checked before username, so when both are empty, for example "" and
                // "", both fields get errors and focusView ends on the username field, the first
                // one.
                if (TextUtils.isEmpty(password)) {
                    passwordInput!!.error = ""
                    focusView = passwordInput
                    cancel = true
                }

                if (TextUtils.isEmpty(username)) {
                    usernameInput!!.error = ""
                    focusView = usernameInput
                    cancel = true
                }

                if (cancel)
                // There was an error; don't attempt login and focus the first form field with an error.
                    focusView!!.requestFocus()
                else {
                    // Show a progress spinner, and kick off a background task to perform the
                    // user login attempt.
                    ViewsUtils.showProgress(this, true, progressLayout!!, loginForm!!)
                    // Hides the soft keyboard from whichever view holds focus; with no focused
                    // view there is nothing to hide.
                    val currentFocus = currentFocus
                    if (currentFocus != null) {
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                    }

                    if (profileService == null) profileService = RestClient.getInstance().retrofit.create(ProfileService::class.java)

                    // The user property is set before the request goes out, whatever its outcome.
                    LQAnalytics.setUserProperty("existing_user", "yes")

                    val call = profileService!!.login(username, password)
                    call.enqueue(callback)
                }
            }

            // The token comes from the Facebook onSuccess callback; this branch does no form
            // validation.
            FACEBOOK_LOGIN -> {
                val call = profileService!!.loginFacebook(facebookToken)
                call.enqueue(callback)
            }

            GOOGLE_LOGIN -> {
                val call = profileService!!.loginGoogle(googleIdToken)
                call.enqueue(callback)
            }
        }
    }

    /**
     * RC_SIGN_IN (9001) carries the Google sign-in result; every other code goes to the Facebook
     * CallbackManager, which dispatches to the FacebookCallback registered in onCreate. A null
     * intent, a failed result or a missing account leaves googleIdToken unchanged and sends
     * nothing.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            val result = data?.let { Auth.GoogleSignInApi.getSignInResultFromIntent(it) }
            if (result?.isSuccess == true) {
                val acct = result.signInAccount
                if (acct != null) {
                    googleIdToken = acct.idToken

                    performLogin(GOOGLE_LOGIN)
                }
            }
        } else
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Views are looked up before showProgress and the listeners use them, and local data is wiped
     * on every creation, including recreation after a configuration change.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Zero for both animations makes the screen appear without a transition.
        overridePendingTransition(0, 0)

        setContentView(R.layout.activity_signin)

        LQAnalytics.logEvent("onboarding_login", null)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        callbackManager = CallbackManager.Factory.create()
        facebookLoginButton = findViewById(R.id.authButton)
        // Asks Facebook only for the email permission.
        facebookLoginButton!!.setReadPermissions(listOf("email"))

        // Callback registration
        facebookLoginButton!!.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onError(exception: FacebookException) {
                Toast.makeText(this@SignInActivity, exception.message, Toast.LENGTH_SHORT).show()
            }

            // The token is read from the SDK's current access token, not from loginResult.
            override fun onSuccess(loginResult: LoginResult) {
                facebookToken = AccessToken.getCurrentAccessToken().token
                performLogin(FACEBOOK_LOGIN)
            }

            override fun onCancel() {

            }
        })

        val signInButton = findViewById<SignInButton>(R.id.sign_in_button)!!
        // Kind 0 makes the listener start the Google sign-in flow.
        signInButton.setOnClickListener(SignInClickListener(0, this))

        // Build the Google sign-in client with the options specified by the builder below.
        val optionsBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        optionsBuilder.requestEmail()
        optionsBuilder.requestId()
        optionsBuilder.requestProfile()
        optionsBuilder.requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")

        val googleSignInOptions = optionsBuilder.build()

        val clientBuilder = GoogleApiClient.Builder(this)
        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle under client id 0, and sends connection failures to
        // SignInConnectionFailureListener.
        clientBuilder.enableAutoManage(this, 0, SignInConnectionFailureListener)
        clientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
        googleApiClient = clientBuilder.build()

        termsPrivacyText = findViewById(R.id.tv_terms_privacy)
        loginForm = findViewById(R.id.login_form)
        progressLayout = findViewById(R.id.progress_layout)

        forgotPasswordView = findViewById(R.id.view_forgot_password)
        // Kind 1 makes the listener open the forgot-password dialog.
        forgotPasswordView!!.setOnClickListener(SignInClickListener(1, this))

        // Every time the screen is created, stored preferences are cleared and all Realm objects
        // are deleted, so a previous session leaves no local data.
        GlobalSettings.clearPreferences()
        // Reset the local database.
        Realm.getDefaultInstance().use { database ->
            database.beginTransaction()
            // use closes the Realm instance when the block ends, even if the transaction throws.
            database.deleteAll()
            database.commitTransaction()
        }

        usernameInput = findViewById(R.id.username)
        passwordInput = findViewById(R.id.password)

        val typeface = TypefaceUtils.load(assets, "bariol_regular.ttf")
        // The password variation masks the text; the typeface is set afterwards because setting a
        // password inputType switches the field to a monospace typeface.
        passwordInput!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        passwordInput!!.typeface = typeface
        // Keyboard editor actions on the password field go to EditorActionListener.
        passwordInput!!.setOnEditorActionListener(EditorActionListener(this))

        val emailSignInButton = findViewById<AppCompatButton>(R.id.email_sign_in_button)
        // The ?. skips the listener when the layout has no such button.
        emailSignInButton?.setOnClickListener(SignInButtonListener(this))

        // The form starts hidden, then showProgress is called with false to set the idle state.
        loginForm!!.visibility = View.INVISIBLE
        ViewsUtils.showProgress(this@SignInActivity, false, progressLayout!!, loginForm!!)

        // Clearing the transformation method keeps, for example, an all-caps style from rewriting
        // the spanned text; ClickableSpanMovementMethod makes the terms and privacy spans respond
        // to taps.
        termsPrivacyText!!.transformationMethod = null
        termsPrivacyText!!.movementMethod = ClickableSpanMovementMethod.instance
        val termsPrivacy = this.getString(R.string.welcome_by_using_torritra)
        val formatted = ViewsUtils.spannableTermsAndPrivacy(this, termsPrivacy)

        // The SPANNABLE buffer type keeps the clickable spans in the text.
        termsPrivacyText!!.setText(formatted, TextView.BufferType.SPANNABLE)
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Up navigation: as task root there is no screen behind, so IntroActivity starts in a fresh
     * task with NEW_TASK and CLEAR_TASK, which clears this one; otherwise it acts like back. In
     * both cases the superclass result is returned.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home
                // app icon in action bar clicked; go home
            -> {
                if (isTaskRoot) {
                    val intent = Intent(this, IntroActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                } else
                    onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // This part sets the fb icon again at a larger size.
        val drawable = ContextCompat.getDrawable(this, R.drawable.com_facebook_button_icon)
        if (drawable != null) {
            // Scales the icon by 1.45: a 24 px intrinsic width gives 34 px (34.8 truncated).
            // setCompoundDrawables uses these bounds as given instead of the intrinsic size.
            drawable.setBounds(0, 0, (drawable.intrinsicWidth * 1.45f).toInt(), (drawable.intrinsicHeight * 1.45f).toInt())
            facebookLoginButton!!.setCompoundDrawables(drawable, null, null, null)
            //override the padding as well
            facebookLoginButton!!.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.fb_margin_override_textpadding)
            // Left, top and bottom padding come from dimension resources; right padding is 0.
            facebookLoginButton!!.setPadding(
                resources.getDimensionPixelSize(R.dimen.fb_margin_override_lr),
                resources.getDimensionPixelSize(R.dimen.fb_margin_override_top),
                0, resources.getDimensionPixelSize(R.dimen.fb_margin_override_bottom)
            )
        }
    }

    public override fun onStart() {
        super.onStart()
    }

    public override fun onStop() {
        super.onStop()
        // Disconnects only a connected client.
        if (googleApiClient!!.isConnected) {
            googleApiClient!!.disconnect()
        }
    }

    /**
     * Hides the progress spinner and shows the form again once a request has finished.
     */
    override fun onRequestFinished(response: Response<*>?) {
        super.onRequestFinished(response)

        ViewsUtils.showProgress(this, false, progressLayout!!, loginForm!!)
    }

    /**
     * PLAIN_LOGIN and RC_SIGN_IN are public so code outside the activity can use them, as
     * SignInClickListener does with RC_SIGN_IN.
     */
    companion object {
        // IDs for identifying the different login types
        const val PLAIN_LOGIN = 1
        private const val FACEBOOK_LOGIN = 2
        private const val GOOGLE_LOGIN = 3

        // Request code of the Google sign-in screen
        const val RC_SIGN_IN = 9001

        private val defaultValue: Int = 0
    }
}
