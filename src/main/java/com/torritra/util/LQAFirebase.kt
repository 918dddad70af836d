/*
 * Sends Firebase Analytics events after tagging them with the platform and the app code read from
 * the application's metadata.
 */
package com.torritra.util

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.torritra.TorriTraApplication

object LQAFirebase {
    fun logEvent(analytics: FirebaseAnalytics?, event: String, params: Bundle) {
        analytics?.apply {
            // Writes into the caller's own Bundle, overwriting any "platform" or "app" keys it
            // had; with null analytics the Bundle is left untouched.
            params.apply {
                putString("platform", "android")
                putString(
                    "app",
                    TorriTraUtils.getMetaKey(TorriTraApplication.instance, "app_code")
                )
            }
            logEvent(event, params)
        }
    }
}
