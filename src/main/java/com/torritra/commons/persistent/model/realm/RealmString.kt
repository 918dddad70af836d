package com.torritra.commons.persistent.model.realm

import io.realm.RealmObject

/**
 * Holds one string, so a list of strings can be stored as a RealmList of these. Both
 * RealmString() and RealmString("noun") work; Realm needs the no-argument form.
 */
open class RealmString(var value: String? = null) : RealmObject()
