// Stand-in for the Kochava attribution SDK (com.kochava.base), which no registry serves: it keeps
// the calls the app makes and records and sends nothing.
package com.kochava.base

import android.content.Context
import org.json.JSONObject

object Tracker {
    class Configuration(val context: Context) {
        var appGuid: String? = null
        fun setAppGuid(guid: String) = apply { appGuid = guid }
        /**
         * The level is ignored, unlike Kochava, which sets logging by it.
         */
        fun setLogLevel(level: Int) = this
    }

    class Event(val eventType: Int) {
        fun setContentId(id: String) = this
        fun setPrice(price: Double) = this
        fun setCurrency(currency: String) = this
        fun setUserId(userId: String) = this
        fun addCustom(custom: JSONObject) = this
    }

    @JvmStatic
    fun configure(configuration: Configuration) {}

    @JvmStatic
    fun sendEvent(event: Event) {}
}
