package com.torritra.commons.persistent.model.realm

import io.realm.RealmObject

/**
 * Holds one integer, so a list of integers can be stored as a RealmList of these.
 */
open class RealmInteger(var value: Int = 0) : RealmObject()
