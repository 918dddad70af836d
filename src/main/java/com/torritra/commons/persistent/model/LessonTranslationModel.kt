/*
 * Realm record pairing a sentences string with its translation text.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmObject

open class LessonTranslationModel : RealmObject() {
    var sentences: String? = null
    var translation: String? = null
}
