/*
 * Stand-in for Realm, not the real library: an in-memory store so the app can run on the JVM
 * under Robolectric, where Realm's native library cannot load.
 */
package io.realm;

/** Handle of an async transaction; cancelling drops callbacks that have not run yet. */
public interface RealmAsyncTask {
    void cancel();
    boolean isCancelled();
}
