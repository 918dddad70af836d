/*
 * Stand-in for Realm, not the real library: an in-memory store so the app can run on the JVM
 * under Robolectric, where Realm's native library cannot load.
 */
package io.realm.exceptions;

/** Thrown when an object is inserted with a primary key value that is already stored. */
public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
