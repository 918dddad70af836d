/*
 * Stateless helpers used across the app: country and language lookups through JSON asset maps,
 * build and version checks, ordinal formatting, anonymous credentials, connectivity checks,
 * EventBus guards and manifest meta-data reads. Several of them reach the app through
 * TorriTraApplication.instance, which must be set first. The credential helpers pair up:
 * randomUsername yields a 30-character "and_" name that isUsernameUnregistered recognises, and
 * randomPasswordForUsername derives a password from it.
 */
package com.torritra.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.torritra.TorriTraApplication

import org.greenrobot.eventbus.EventBus

import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.HashMap
import java.util.Locale
import java.util.Random

object TorriTraUtils {

    private const val CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

    fun isDebug(): Boolean {
        return (TorriTraApplication.instance!!.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    /**
     * The country code comes from the mobile network, or from the first configured locale when
     * that is empty. It is upper-cased to look up a name in country_list.txt. A missing asset, an
     * empty map or an unknown code gives "Canada".
     */
    fun getCountry(context: Context): String {
        val options =
            object : TypeToken<HashMap<String, String>>() {
            }.getType()

        val jsonFileString = loadJsonFromAsset(context, "country_list.txt")
        var countryMap = Gson().fromJson<HashMap<String, String>?>(jsonFileString, options)
        var countryCode : String

        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        countryCode = tm.networkCountryIso

        // Fall back to the configured locale when the network country is empty
        if (countryCode.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                countryCode = context.resources.configuration.locales[0].country
            }
            else {
                @Suppress("DEPRECATION")
                countryCode = context.resources.configuration.locale.country
            }
        }

        var country: String
        if (countryMap != null && countryMap.isNotEmpty()) {
            country = countryMap[countryCode.uppercase(Locale.US)] ?: "Canada"
            if (country == "Canada") {
                country = "Canada"
            }
        } else {
            country = "Canada"
        }

        return country
    }

    /**
     * The whole asset is read in one call sized by available() and decoded as UTF-8. An
     * IOException yields null, which Gson parses to a null map.
     */
    private fun loadJsonFromAsset(context: Context, fileName: String): String? {
        var json: String? = null
        try {
            val `is` = context.assets.open(fileName)

            val size = `is`.available()

            val buffer = ByteArray(size)

            `is`.read(buffer)

            `is`.close()

            json = String(buffer, StandardCharsets.UTF_8)
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }

        return json
    }

    /**
     * Returns the default locale's language code only when language_list.txt has an entry for it,
     * otherwise "en". getNativeLanguageName returns the mapped name instead, defaulting to
     * "English".
     */
    fun getNativeLanguageCode(context: Context): String {
        val options =
            object : TypeToken<HashMap<String, String>>() {}.type

        val jsonFileString = loadJsonFromAsset(context, "language_list.txt")
        val languageMap = Gson().fromJson<HashMap<String, String>?>(jsonFileString, options)

        val locale = Locale.getDefault()
        val acceptedLanguage = languageMap?.get(locale.language)

        return if (acceptedLanguage != null) locale.language else "en"
    }

    fun getNativeLanguageName(context: Context): String {
        val options =
            object : TypeToken<HashMap<String, String>>() {}.type

        val jsonFileString = loadJsonFromAsset(context, "language_list.txt")
        val languageMap = Gson().fromJson<HashMap<String, String>?>(jsonFileString, options)

        val locale = Locale.getDefault()

        return languageMap?.get(locale.language) ?: "English"
    }

    fun isNougat(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    }

    fun isOreo(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    fun getAppVersion(): Int {
        // Any failure, including a missing application instance, is swallowed and leaves 0.
        // getAppVersionName falls back the same way to an empty string.
        var versionCode = 0
        try {
            val context = TorriTraApplication.instance!!
            versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {

        }
        return versionCode
    }

    fun getAppVersionName(): String {
        var versionName = ""
        try {
            val context = TorriTraApplication.instance!!
            versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {

        }
        return versionName
    }

    fun ordinal(integer: Int?): String {
        if (integer != null) {
            val suffixes = arrayOf("th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th")
            // The 11–13 branch overrides the table, so 112 gives "112th", while 22 uses
            // suffixes[2] for "22nd" and 103 gives "103rd".
            return when (integer % 100) {
                11, 12, 13 -> integer.toString() + "th"
                else -> integer.toString() + suffixes[integer % 10]
            }
        } else
            return ""
    }

    fun randomUsername() : String {
        val sb = StringBuilder("and_")
        val random = Random()
        // The "and_" prefix counts toward the length, so 26 random characters follow and the
        // result is always 30 long.
        while (sb.length < 30) { // length of the random string.
            val index = random.nextInt(CHARS.length)
            sb.append(CHARS[index])
        }

        return sb.toString()
    }

    // Each character of the username, shifted by its position, gives one character of the password
    fun randomPasswordForUsername(username: String?) : String {
        val CHARS_LENGTH = 62
        val sb = StringBuilder("")
        var num: Int
        var i = 0
        var j = 0

        if (username != null) {
            while (i < username.length) {
                val char = username[i]
                // For a first character 'a' (code 97) at position 0, (97 + 0 + 10) % 62 = 45,
                // which picks 'T'. The output has as many characters as the username, and a null
                // username gives an empty string.
                num = (char.code + j + 10) % CHARS_LENGTH

                val ch = CHARS[num]
                sb.append(ch)


                i++
                j++
            }
        }
        return sb.toString()
    }

    /**
     * Both connectivity checks look only at the active network and return false when there is
     * none.
     */
    fun isMobileConnection(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.type == ConnectivityManager.TYPE_MOBILE
    }

    fun hasConnection(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }

    fun registerForEvents(any: Any) {
        // Checking registration first lets callers register or unregister repeatedly, since
        // EventBus throws when an already registered subscriber is registered again.
        if (!EventBus.getDefault().isRegistered(any))
            EventBus.getDefault().register(any)
    }

    fun unregisterForEvents(any: Any) {
        if (EventBus.getDefault().isRegistered(any))
            EventBus.getDefault().unregister(any)
    }

    fun isMultiLanguage(): Boolean {
        val value = getMetaKey(TorriTraApplication.instance, "app_code")
        return value == "TorriTra"
    }

    /**
     * Returns the key's string value or null when the key is absent. It keeps the initial empty
     * string when the package lookup fails or the context or metaData is null.
     */
    fun getMetaKey(context: Context?, key: String): String? {
        var value : String? = ""
        try {
            val ai = context!!.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            value = ai.metaData.getString(key)
        } catch (e: PackageManager.NameNotFoundException) {

        } catch (e: NullPointerException) {

        }

        return value
    }

    fun isUsernameUnregistered(username: String?): Boolean {
        // Matches names shaped like randomUsername output, also accepting the "ios_" prefix, by
        // checking the prefix and an exact length of 30.
        return username != null && (username.startsWith("ios_") || username.startsWith("and_")) && username.length == 30
    }
}
