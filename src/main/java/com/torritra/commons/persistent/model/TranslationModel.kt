/*
 * Realm record for one translation's text and its language.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class TranslationModel : RealmObject() {

    var text: String = ""
    var language: String = ""
    /**
     * Gson reads the is_google_translate JSON key into this backing field.
     */
    @field:SerializedName("is_google_translate") var isGoogleTranslate: Boolean = false

}
