/*
 * Stores a paragraph as a nullable Realm list of sentence objects.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class ParagraphModel: RealmObject() {
    var sentences: RealmList<SentenceModel>? = null
}
