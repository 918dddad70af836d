/*
 * Realm record that wraps a nullable list of transliteration entries.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class TransliterationListModel : RealmObject() {
    var transliterationList: RealmList<TransliterationModel>? = null
}
