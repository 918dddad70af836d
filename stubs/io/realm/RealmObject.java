/*
 * Stand-in for Realm, not the real library: an in-memory store so the app can run on the JVM
 * under Robolectric, where Realm's native library cannot load.
 */
package io.realm;

import java.util.Collections;

/**
 * Base class of the app's models. A managed object is the very instance the store holds, so
 * writing its fields inside a write transaction changes the stored data.
 */
public abstract class RealmObject implements RealmModel {

    // The stand-in's bookkeeping; transient so Gson and the store's field copying skip it.
    transient RealmStore realm$store;
    transient boolean realm$deleted;

    /** Deletes this object from its Realm and from every RealmList that holds it. */
    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    /** True for unmanaged objects and for managed ones still stored; false once deleted. */
    public final boolean isValid() {
        return isValid(this);
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        // Only RealmObject subclasses are managed here, so bare RealmModel objects always throw;
        // Realm deletes managed ones too.
        RealmStore store = RealmStore.storeOf(object);
        if (store == null) {
            throw new IllegalStateException(isValid(object)
                    ? "Object not managed by Realm, so it cannot be removed."
                    : "Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        store.delete(Collections.singletonList(object));
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        if (object instanceof RealmObject) {
            RealmObject r = (RealmObject) object;
            return r.realm$store == null || (!r.realm$deleted && r.realm$store.isAlive());
        }
        return object != null;
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        if (object instanceof RealmObject) return ((RealmObject) object).realm$store != null;
        return RealmStore.storeOf(object) != null;
    }
}
