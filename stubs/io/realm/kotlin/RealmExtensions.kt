/*
 * Stand-in for Realm, not the real library: an in-memory store so the app can run on the JVM
 * under Robolectric, where Realm's native library cannot load.
 */
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel

/** Creates, stores and returns a managed T. */
inline fun <reified T : RealmModel> Realm.createObject(): T = this.createObject(T::class.java)

/** Creates, stores and returns a managed T whose primary key is primaryKeyValue. */
inline fun <reified T : RealmModel> Realm.createObject(primaryKeyValue: Any?): T =
    this.createObject(T::class.java, primaryKeyValue)
