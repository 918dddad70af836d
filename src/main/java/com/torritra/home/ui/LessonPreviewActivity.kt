/*
 * Shows a lesson page in a JavaScript-enabled WebView and offers to import it. The URL and
 * collection title come from intent extras. PreviewWebViewClient shows the circular progress view
 * while a page loads and hides it when loading finishes. The import menu item opens a
 * non-cancelable progress dialog and asynchronously requests the user profile, passing this
 * activity to UserProfileCallback. The dialog, URL, title, services and importedLessonId are
 * public, so that callback can reach them through the activity.
 */
package com.torritra.home.ui

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.home.ui.common.UserProfileCallback
import com.torritra.R
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.CollectionService
import com.torritra.commons.network.api.ProfileService
import com.torritra.commons.persistent.model.ProfileModel
import com.torritra.util.GlobalSettings
import com.torritra.util.LocaleManager
import com.torritra.util.ViewsUtils
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import retrofit2.Call

class LessonPreviewActivity : AppCompatActivity() {
    var progressCircular: View? = null
    var importProgressDialog: ProgressDialog? = null
    var lessonUrl: String? = null
    var collectionTitle: String? = null
    /** The lesson made by the last import, 0 before one. */
    var importedLessonId: Int = 0
    var profileService: ProfileService? = null
    var collectionService: CollectionService? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleManager.setLocale(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that everything created from here on uses it.
        if (GlobalSettings.darkTheme) setTheme(R.style.TorriTraTheme_Dark)
        else setTheme(R.style.TorriTraTheme_Light)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_lesson_preview)

        setSupportActionBar(findViewById(R.id.toolbar))

        // These `!!` calls rely on setSupportActionBar having just installed the toolbar.
        delegate.supportActionBar!!.setHomeButtonEnabled(true)
        delegate.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        delegate.supportActionBar!!.setHomeAsUpIndicator(
            ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp)
        )

        progressCircular = findViewById(R.id.progress_circular)

        supportActionBar!!.setTitle(ViewsUtils.getStringRes(this, R.string.feed_lesson_preview))

        val webView: WebView = findViewById(R.id.web_view)
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = PreviewWebViewClient()
        webView.settings.javaScriptEnabled = true

        // Without extras nothing is loaded, and lessonUrl and collectionTitle stay null.
        if (intent.extras != null) {
            lessonUrl = intent.extras!!.getString("url")
            collectionTitle = intent.extras!!.getString("collectionTitle")
            lessonUrl?.let { webView.loadUrl(it) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_import, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId

        if (id == android.R.id.home) {
            onBackPressed()
            // Returning true here skips super, so the home press counts as handled.
            finish()
            return true
        }

        if (id == R.id.item_import) {
            // Each press builds a new dialog and replaces the stored reference. This activity
            // never dismisses the dialog itself.
            importProgressDialog = ProgressDialog(this)
            importProgressDialog!!.setTitle(
                ViewsUtils.getStringRes(
                    this,
                    R.string.feed_importing_lesson
                )
            )
            importProgressDialog?.setMessage("Importing article as a new lesson...")
            importProgressDialog?.isIndeterminate = true
            importProgressDialog?.setCancelable(false)
            importProgressDialog?.show()

            // The service is created on the first import and reused on later presses.
            if (profileService == null)
                profileService = RestClient.getInstance().retrofit.create(ProfileService::class.java)

            val userProfile: Call<ProfileModel>? = profileService?.userProfile
            // enqueue runs the request off the main thread and reports to the callback later, so
            // this method returns while the dialog is still showing.
            userProfile?.enqueue(UserProfileCallback(this))
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * An inner class, so it can reach the activity's progressCircular.
     */
    inner class PreviewWebViewClient : WebViewClient() {

        @SuppressLint("NewApi")
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // This `!!` assumes onCreate has already found the view. That holds because the client
            // is set after progressCircular is assigned.
            progressCircular!!.visibility = View.VISIBLE
        }

        @SuppressLint("NewApi")
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressCircular!!.visibility = View.GONE
        }

    }

    companion object {
        const val DEFAULT_PROGRESS = 0
    }
}
