/*
 * Stand-in for Realm, not the real library: an in-memory store so the app can run on the JVM
 * under Robolectric, where Realm's native library cannot load.
 */
package io.realm;

/** Marker for classes whose instances can be stored in a Realm. */
public interface RealmModel {
}
