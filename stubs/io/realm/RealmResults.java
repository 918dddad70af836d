/*
 * Stand-in for Realm, not the real library: an in-memory store so the app can run on the JVM
 * under Robolectric, where Realm's native library cannot load.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

/**
 * The matches of a query, in query order. Unlike the real library the list is a snapshot taken
 * when findAll ran (it does not grow with later writes); deleting through it removes the deleted
 * elements from it.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E>, RandomAccess {

    private final RealmStore store;
    private final List<E> items;

    RealmResults(RealmStore store, List<E> items) {
        this.store = store;
        this.items = new ArrayList<>(items);
    }

    @Override public E get(int location) { return items.get(location); }

    @Override public int size() { return items.size(); }

    @Override public RealmQuery<E> where() { return new RealmQuery<>(store, this); }

    public RealmResults<E> sort(String fieldName) { return where().sort(fieldName).findAll(); }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) { return where().sort(fieldName, sortOrder).findAll(); }

    @Override
    public E first() {
        if (items.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return items.get(0);
    }

    @Override
    public E last() {
        if (items.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return items.get(items.size() - 1);
    }

    @Override public boolean isManaged() { return store != null; }

    @Override public boolean isValid() { return store == null || store.isAlive(); }

    @Override public boolean isLoaded() { return true; }

    @Override public boolean load() { return true; }

    @Override
    public boolean deleteAllFromRealm() {
        if (items.isEmpty()) return false;
        RealmStore.deleteManaged(items);
        items.clear();
        modCount++;
        return true;
    }

    @Override
    public void deleteFromRealm(int location) {
        RealmStore.deleteManaged(Collections.singletonList(items.get(location)));
        items.remove(location);
        modCount++;
    }
}
