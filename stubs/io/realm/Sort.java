/*
 * Stand-in for Realm, not the real library: an in-memory store so the app can run on the JVM
 * under Robolectric, where Realm's native library cannot load.
 */
package io.realm;

/** Sort order for RealmQuery.sort. */
public enum Sort {
    ASCENDING,
    DESCENDING
}
