/*
 * Realm record that pairs a page position with text page models held as a single string.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmObject

open class TempTextPagesModel : RealmObject() {

    var pagePosition: Int = 0
    var textPageModels: String? = null

    companion object {
        val KEY = "pagePosition"
    }
}
