/*
 * Stores one page of CollectionModel results in Realm, with a total count and next and previous
 * links, identified by the languageAndType string; KEY holds that field's name.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class HomeCollectionListModel : RealmObject() {
    var languageAndType: String? = null
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: RealmList<CollectionModel>? = null

    override fun toString(): String {
        return "HomeCollectionListModel{" +
                "languageAndType='" + languageAndType + '\'' +
                ", count=" + count +
                ", next='" + next + '\'' +
                ", previous='" + previous + '\'' +
                ", results=" + results +
                '}'
    }

    companion object {
        /**
         * This holds the property name as plain text, so renaming languageAndType without updating
         * this value leaves the two out of step.
         */
        val KEY = "languageAndType"
    }
}
