/*
 * Stores a bookmark in Realm: a word index with languageTimestamp, timestamp and client strings.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmObject

open class BookmarkModel : RealmObject() {

    var languageTimestamp: String? = null
    var timestamp: String? = null
    var client: String? = null
    var wordIndex: Int = 0
}
