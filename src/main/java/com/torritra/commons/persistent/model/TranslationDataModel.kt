/*
 * Realm record that links an indexed text and an optional audio value to its list of translations.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class TranslationDataModel : RealmObject() {

    var index: Int = -1
    var text: String = ""
    var audio: Double? = null
    var translation: RealmList<TranslationModel> = RealmList()
}
