/*
 * Stores one hint record in Realm (id, locale, text, term, popularity and a Google-translate
 * flag), and toString prints every field for logging; the class is open so Realm can subclass it.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

open class HintModel : RealmObject() {
    var id: Int = 0
    var locale: String? = null
    var text: String? = null
    var term: String? = null
    var popularity: Int = 0
    /**
     * Gson fills this property from the JSON key is_google_translate instead of from the property
     * name.
     */
    @SerializedName("is_google_translate")
    var isGoogleTranslate: Boolean = false

    override fun toString(): String {
        return "HintModel{" +
                "id=" + id +
                ", locale='" + locale + '\'' +
                ", text='" + text + '\'' +
                ", term='" + term + '\'' +
                ", popularity=" + popularity +
                ", isGoogleTranslate=" + isGoogleTranslate +
                '}'
    }
}
