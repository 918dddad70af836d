/*
 * Stand-in for Realm, not the real library: an in-memory store so the app can run on the JVM
 * under Robolectric, where Realm's native library cannot load.
 */
package io.realm;

import java.util.List;

/** What RealmList and RealmResults share, so RealmRecyclerViewAdapter accepts either. */
public interface OrderedRealmCollection<E> extends List<E> {
    RealmQuery<E> where();
    E first();
    E last();
    boolean isManaged();
    boolean isValid();
    boolean isLoaded();
    boolean load();
    boolean deleteAllFromRealm();
    void deleteFromRealm(int location);
}
