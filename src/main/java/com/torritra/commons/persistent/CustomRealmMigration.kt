package com.torritra.commons.persistent

import z.b.h

class CustomRealmMigration {

    /**
     * The body is empty, so any schema change between oldVersion and newVersion is left untouched.
     */
    fun migrate(realm: h, oldVersion: Long, newVersion: Long) {/* Realm migration to do here */
    }
}
