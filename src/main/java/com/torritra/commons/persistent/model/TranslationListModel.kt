/*
 * Realm record that groups translation data entries under one lesson id; the list starts empty.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class TranslationListModel : RealmObject() {

    var lessonId: Int = 0
    var translations: RealmList<TranslationDataModel> = RealmList()
}
