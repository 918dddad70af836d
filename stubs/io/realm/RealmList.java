/*
 * Stand-in for Realm, not the real library: an in-memory store so the app can run on the JVM
 * under Robolectric, where Realm's native library cannot load.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

/**
 * A list field of a model. Unmanaged lists are plain lists. A managed list (one held by a stored
 * object) may only change inside a write transaction, and an unmanaged object added to it becomes
 * managed (or, when its key is already stored, is replaced by the stored object, updated).
 * Gson builds it through the public no-arg constructor.
 */
public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E>, RandomAccess {

    private final ArrayList<E> items = new ArrayList<>();
    transient RealmStore store;

    public RealmList() { }

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects != null) Collections.addAll(items, objects);
    }

    /**
     * Reads do not check the Realm; a real managed list throws IllegalStateException once its
     * Realm is closed.
     */
    @Override public E get(int location) { return items.get(location); }

    @Override public int size() { return items.size(); }

    @Override
    public E set(int location, E object) {
        checkWritable();
        return items.set(location, manage(object));
    }

    @Override
    public void add(int location, E object) {
        checkWritable();
        items.add(location, manage(object));
        modCount++;
    }

    /** Removes the element from the list only; the object stays stored. */
    @Override
    public E remove(int location) {
        checkWritable();
        modCount++;
        return items.remove(location);
    }

    public void move(int oldPos, int newPos) { add(newPos, remove(oldPos)); }

    private void checkWritable() {
        if (store != null) store.checkWritable();
    }

    @SuppressWarnings("unchecked")
    private E manage(E object) {
        if (store == null || !(object instanceof RealmModel)) return object;
        if (!RealmObject.isValid((RealmModel) object)) throw new IllegalArgumentException("Cannot add a deleted object to a RealmList.");
        return (E) store.adopt((RealmModel) object);
    }

    @Override public RealmQuery<E> where() { return new RealmQuery<>(store, this); }

    @Override
    public E first() {
        if (items.isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return items.get(0);
    }

    @Override
    public E last() {
        if (items.isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return items.get(items.size() - 1);
    }

    @Override public boolean isManaged() { return store != null; }

    @Override public boolean isValid() { return store == null || store.isAlive(); }

    @Override public boolean isLoaded() { return true; }

    @Override public boolean load() { return true; }

    /** Deletes every stored element from its Realm (which also takes them out of this list). */
    @Override
    public boolean deleteAllFromRealm() {
        if (items.isEmpty()) return false;
        RealmStore.deleteManaged(new ArrayList<>(items));
        if (!items.isEmpty()) {
            checkWritable();
            items.clear();
            modCount++;
        }
        return true;
    }

    @Override
    public void deleteFromRealm(int location) {
        E e = items.get(location);
        RealmStore.deleteManaged(Collections.singletonList(e));
        if (location < items.size() && items.get(location) == e) remove(location);
    }

    Object[] rawArray() { return items.toArray(); }

    @SuppressWarnings("unchecked")
    void restoreRaw(Object[] contents) {
        items.clear();
        items.addAll((List<E>) Arrays.asList(contents));
        modCount++;
    }
}
