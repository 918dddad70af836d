/*
 * Realm record that pairs a word id, kept as a string, with an altScript string.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmObject

open class TransliterationModel : RealmObject() {

    var wordId: String? = null
    var altScript: String? = null
}
