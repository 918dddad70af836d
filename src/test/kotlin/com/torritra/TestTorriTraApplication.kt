package com.torritra

import com.facebook.FacebookSdk
import com.torritra.backend.BackendStandIn
import com.torritra.util.GlobalSettings
import net.danlew.android.joda.JodaTimeInitializer

/**
 * The app as the tests and the start command run it (robolectric.properties names it): the
 * back-end stand-in starts first, so the app's HTTPS client is built trusting it.
 */
class TestTorriTraApplication : TorriTraApplication() {
    override fun onCreate() {
        BackendStandIn.startFor(this)
        // On a device the Facebook SDK's own provider, merged in from its manifest, starts it;
        // this build merges no library manifests.
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(this)
        // Likewise android.joda's App Startup initializer, which loads its time zones.
        JodaTimeInitializer().create(this)
        super.onCreate()
        // Each test starts the app afresh, as after an install.
        GlobalSettings.clearPreferences()
    }
}
