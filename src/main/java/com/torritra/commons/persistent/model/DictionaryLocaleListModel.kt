package com.torritra.commons.persistent.model

import z.b.RealmList
import z.b.RealmObject

open class DictionaryLocaleListModel: RealmObject() {

    /**
     * Null until locales are stored.
     */
    open var localesList: RealmList<DictionaryLocaleModel>? = null
}
