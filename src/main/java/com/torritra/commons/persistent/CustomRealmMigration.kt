package com.torritra.commons.persistent

import io.realm.DynamicRealm
import io.realm.RealmMigration

class CustomRealmMigration : RealmMigration {

    /**
     * The body is empty, so any schema change between oldVersion and newVersion is left untouched.
     */
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {/* Realm migration to do here */
    }
}
