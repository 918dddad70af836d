package com.torritra.commons.persistent.model.realm

import io.realm.RealmObject

/**
 * Holds one boolean, so a list of booleans can be stored as a RealmList of these.
 */
open class RealmBoolean(var value: Boolean = false) : RealmObject()
