/*
 * Shows a web page in a WebView under a toolbar, both set from the launching intent's extras:
 * "title" for the toolbar and "url" for the page. The up arrow goes back and closes the screen.
 */
package com.torritra.intro.ui

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.torritra.R
import io.github.inflationx.viewpump.ViewPumpContextWrapper

class WebActivity: AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setHomeButtonEnabled(true)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The intent must carry extras or !! throws; a missing title only sets a null toolbar
        // title.
        supportActionBar!!.title = intent.extras!!.getString("title")
        supportActionBar!!.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp))

        val webView = findViewById<WebView>(R.id.web_view)!!
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = WebChromeClient()
        // A missing url extra throws here, before anything loads.
        val url = intent.extras!!.getString("url")!!
        webView.loadUrl(url)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                // app icon in action bar clicked; go home
                onBackPressed()
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
