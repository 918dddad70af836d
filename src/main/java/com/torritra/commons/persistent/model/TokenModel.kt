/*
 * Realm record for one text token, with its punctuation, known, unknown and ignored flags, a word
 * id and position indices.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class TokenModel : RealmObject() {

    var text: String? = null
    /**
     * The annotation sits on the backing field, so Gson maps the JSON key punct onto it.
     */
    @field:SerializedName("punct") var punct: String? = null
    var isUnknown: Boolean = false
    var isKnown: Boolean = false
    var isIgnored: Boolean = false
    var wordId: Int = 0
    var index: Int = 0
    var indexInSentence: Int = 0
}
