package com.torritra.commons.persistent.model

import java.util.Locale
import io.realm.RealmObject

/**
 * Dictionary locale with its code and a title.
 * [localizedTitle] returns the locale's name in the device's default locale.
 */
open class DictionaryLocaleModel : RealmObject() {
    open var code: String? = null
    // Used when the locale has no display name
    open var title: String = ""

    fun localizedTitle(): String {
        // Locale's display name is never null, so the title fallback below is not reached; a null
        // code throws here.
        var s: String? = Locale(code!!).getDisplayName(Locale.getDefault())
        return if (s != null) {
            // "zh-cn" and "zh-tw" are matched exactly and case-sensitively; other spellings get
            // the plain Locale display name.
            if (code == "zh-cn") {
                s = Locale("zh").getDisplayName(Locale.getDefault()) + " - Simplified"
            } else if (code == "zh-tw") {
                s = Locale("zh").getDisplayName(Locale.getDefault()) + " - Traditional"
            }
            s
        } else {
            title
        }
    }

    companion object {
        /**
         * Same naming as the instance method, for a bare code with no stored model or title
         * fallback.
         */
        fun localizedTitle(code: String): String {
            var s = Locale(code).getDisplayName(Locale.getDefault())
            if (code == "zh-cn") {
                s = Locale("zh").getDisplayName(Locale.getDefault()) + " - Simplified"
            } else if (code == "zh-tw") {
                s = Locale("zh").getDisplayName(Locale.getDefault()) + " - Traditional"
            }
            return s
        }
    }
}
