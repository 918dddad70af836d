/*
 * Realm object for one sentence: its index, its tokens, raw and normalized text, and a timestamp
 * that may be null.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class SentenceModel() : RealmObject() {
    var index: Int = 0
    var tokens: RealmList<TokenModel>? = null
    var text: String? = null
    var normalizedText: String? = null
    var timestamp: Float? = null
}
