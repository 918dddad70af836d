/*
 * Stand-in for Realm, not the real library: an in-memory store so the app can run on the JVM
 * under Robolectric, where Realm's native library cannot load.
 *
 * RealmStore is the engine behind every Realm handle opened on one configuration: it holds the
 * managed objects per class, the single write lock, the rollback snapshot and the copy, adopt and
 * delete logic. Model fields are read and written by reflection.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {

    // ---- registry: one store per resolved path (files dir + realm name) ----

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    static RealmStore open(RealmConfiguration config) {
        String path = config.getPath(); // outside the registry lock: it may take Realm's lock
        return open(config, path);
    }

    private static synchronized RealmStore open(RealmConfiguration config, String path) {
        RealmStore store = STORES.get(path);
        if (store == null) {
            store = new RealmStore(config.getSchemaVersion());
            STORES.put(path, store);
        } else if (config.getSchemaVersion() < store.schemaVersion) {
            throw new IllegalArgumentException("Provided schema version " + config.getSchemaVersion()
                    + " is less than last set version " + store.schemaVersion + ".");
        } else if (config.getSchemaVersion() > store.schemaVersion) {
            if (config.shouldDeleteRealmIfMigrationNeeded()) {
                store.kill();
                store = new RealmStore(config.getSchemaVersion());
                STORES.put(path, store);
            } else {
                if (config.getMigration() != null) {
                    config.getMigration().migrate(new DynamicRealm(config, store.schemaVersion),
                            store.schemaVersion, config.getSchemaVersion());
                }
                store.schemaVersion = config.getSchemaVersion();
            }
        }
        return store;
    }

    static synchronized boolean delete(String path) {
        RealmStore store = STORES.remove(path);
        if (store != null) store.kill();
        return store != null;
    }

    /** Drops every store whose path is not under dir (they belong to an earlier app instance). */
    static synchronized void forgetAllBut(String dir) {
        for (Iterator<Map.Entry<String, RealmStore>> it = STORES.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, RealmStore> e = it.next();
            if (!e.getKey().startsWith(dir + "/")) {
                e.getValue().kill();
                it.remove();
            }
        }
    }

    // ---- state ----

    private long schemaVersion;
    private volatile boolean alive = true;
    private final Map<Class<?>, List<RealmModel>> tables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private volatile Thread txOwner;
    private long txId;
    private Snapshot snapshot;
    private final ThreadLocal<ArrayDeque<Runnable>> afterTransaction = ThreadLocal.withInitial(ArrayDeque::new);

    private RealmStore(long schemaVersion) { this.schemaVersion = schemaVersion; }

    private void kill() { alive = false; }

    boolean isAlive() { return alive; }

    // ---- transactions ----

    boolean inTransactionOnThisThread() {
        return txOwner == Thread.currentThread();
    }

    long begin() {
        if (inTransactionOnThisThread()) throw new IllegalStateException("The Realm is already in a write transaction.");
        writeLock.lock();
        txOwner = Thread.currentThread();
        snapshot = new Snapshot();
        return ++txId;
    }

    long currentTxId() {
        return inTransactionOnThisThread() ? txId : -1;
    }

    void commit() {
        requireTransaction("commit");
        reconcile();
        endTransaction();
    }

    void cancel() {
        requireTransaction("cancel");
        snapshot.restore();
        endTransaction();
    }

    private void endTransaction() {
        snapshot = null;
        txOwner = null;
        writeLock.unlock();
        ArrayDeque<Runnable> deferred = afterTransaction.get();
        while (!inTransactionOnThisThread() && !deferred.isEmpty()) deferred.poll().run();
    }

    /** Runs work now, or, when this thread is inside a write transaction, right after it ends. */
    void runOutsideTransaction(Runnable work) {
        if (inTransactionOnThisThread()) afterTransaction.get().add(work);
        else work.run();
    }

    private void requireTransaction(String what) {
        if (!inTransactionOnThisThread()) throw new IllegalStateException("Cannot " + what + ": not in a write transaction.");
    }

    void checkWritable() {
        if (!alive) throw new IllegalStateException("This Realm has been deleted.");
        if (!inTransactionOnThisThread()) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    /** Field values, list contents and tables as they were at beginTransaction. */
    private final class Snapshot {
        final Map<Class<?>, List<RealmModel>> tables = new LinkedHashMap<>();
        final Map<Object, Object[]> values = new IdentityHashMap<>();
        final Map<RealmList<?>, Object[]> lists = new IdentityHashMap<>();
        final Map<RealmList<?>, RealmStore> listStores = new IdentityHashMap<>();

        Snapshot() {
            synchronized (RealmStore.this) {
                for (Map.Entry<Class<?>, List<RealmModel>> e : RealmStore.this.tables.entrySet()) {
                    tables.put(e.getKey(), new ArrayList<>(e.getValue()));
                    for (RealmModel o : e.getValue()) {
                        Field[] fields = info(o.getClass()).fields;
                        Object[] v = new Object[fields.length];
                        for (int i = 0; i < fields.length; i++) {
                            v[i] = get(fields[i], o);
                            if (v[i] instanceof RealmList) {
                                lists.put((RealmList<?>) v[i], ((RealmList<?>) v[i]).rawArray());
                                listStores.put((RealmList<?>) v[i], ((RealmList<?>) v[i]).store);
                            }
                        }
                        values.put(o, v);
                    }
                }
            }
        }

        void restore() {
            synchronized (RealmStore.this) {
                for (RealmModel o : allObjects()) if (!values.containsKey(o)) markDeleted(o);
                RealmStore.this.tables.clear();
                RealmStore.this.tables.putAll(tables);
                for (Map.Entry<Object, Object[]> e : values.entrySet()) {
                    Field[] fields = info(e.getKey().getClass()).fields;
                    for (int i = 0; i < fields.length; i++) set(fields[i], e.getKey(), e.getValue()[i]);
                    markManaged((RealmModel) e.getKey());
                }
                for (Map.Entry<RealmList<?>, Object[]> e : lists.entrySet()) {
                    e.getKey().restoreRaw(e.getValue());
                    e.getKey().store = listStores.get(e.getKey());
                }
            }
        }
    }

    // ---- ownership bookkeeping ----

    /** The live store managing o, or null when o is unmanaged or deleted. Ownership is recorded
     *  on RealmObject, so models must extend RealmObject (all of the app's do). */
    static RealmStore storeOf(Object o) {
        if (!(o instanceof RealmObject)) return null;
        RealmObject r = (RealmObject) o;
        return r.realm$deleted || r.realm$store == null || !r.realm$store.alive ? null : r.realm$store;
    }

    private void markManaged(RealmModel o) {
        if (o instanceof RealmObject) { ((RealmObject) o).realm$store = this; ((RealmObject) o).realm$deleted = false; }
    }

    private static void markDeleted(RealmModel o) {
        if (o instanceof RealmObject) ((RealmObject) o).realm$deleted = true;
    }

    private synchronized void insert(RealmModel o) {
        tables.computeIfAbsent(o.getClass(), k -> new ArrayList<>()).add(o);
        markManaged(o);
    }

    private synchronized List<RealmModel> allObjects() {
        List<RealmModel> all = new ArrayList<>();
        for (List<RealmModel> t : tables.values()) all.addAll(t);
        return all;
    }

    // ---- reading ----

    /** Current objects of a class (a copy); inside this thread's transaction, unmanaged objects
     *  linked since the last check are adopted first, so queries see them. */
    @SuppressWarnings("unchecked")
    <E> List<E> objects(Class<E> clazz) {
        if (inTransactionOnThisThread()) reconcile();
        synchronized (this) {
            List<RealmModel> table = tables.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
        }
    }

    synchronized boolean isEmpty() {
        for (List<RealmModel> t : tables.values()) if (!t.isEmpty()) return false;
        return true;
    }

    // ---- copying into the store ----

    @SuppressWarnings("unchecked")
    <E extends RealmModel> E copyIn(E source, boolean update) {
        checkWritable();
        return (E) copyIn(source, update, new IdentityHashMap<>());
    }

    private RealmModel copyIn(RealmModel src, boolean update, Map<Object, RealmModel> seen) {
        if (storeOf(src) == this) return src;
        RealmModel done = seen.get(src);
        if (done != null) return done;
        ModelInfo mi = info(src.getClass());
        RealmModel dst = findByKey(mi, src);
        if (dst != null && !update) throw duplicate(src.getClass(), get(mi.key, src));
        boolean fresh = dst == null;
        if (fresh) dst = mi.newInstance();
        seen.put(src, dst);
        if (fresh) insert(dst);
        copyFields(mi, src, dst, update, seen);
        return dst;
    }

    /** Writes every persisted field of src into the managed dst, managing linked objects too. */
    private void copyFields(ModelInfo mi, RealmModel src, RealmModel dst, boolean update, Map<Object, RealmModel> seen) {
        for (Field f : mi.fields) {
            Object v = get(f, src);
            if (v instanceof RealmModel) {
                v = RealmObject.isValid((RealmModel) v) ? copyIn((RealmModel) v, update, seen) : null;
            } else if (v instanceof RealmList) {
                List<Object> items = new ArrayList<>();
                for (Object e : (RealmList<?>) v) {
                    if (e instanceof RealmModel) {
                        if (RealmObject.isValid((RealmModel) e)) items.add(copyIn((RealmModel) e, update, seen));
                    } else {
                        items.add(e);
                    }
                }
                Object current = get(f, dst);
                RealmList<?> target = current instanceof RealmList && ((RealmList<?>) current).store == this
                        ? (RealmList<?>) current : new RealmList<>();
                target.restoreRaw(items.toArray());
                target.store = this;
                v = target;
            }
            set(f, dst, v);
        }
    }

    /** Makes an unmanaged object linked from managed data managed itself (in place), or, when an
     *  object with its key is already stored, updates that one and returns it. */
    RealmModel adopt(RealmModel o) {
        checkWritable();
        return adopt(o, new IdentityHashMap<>());
    }

    private RealmModel adopt(RealmModel o, Map<Object, RealmModel> seen) {
        RealmStore owner = storeOf(o);
        if (owner == this) return o;
        if (o instanceof RealmObject && ((RealmObject) o).realm$deleted) return null;
        RealmModel done = seen.get(o);
        if (done != null) return done;
        if (owner != null) return copyIn(o, true, seen);
        ModelInfo mi = info(o.getClass());
        RealmModel existing = findByKey(mi, o);
        if (existing != null) {
            seen.put(o, existing);
            copyFields(mi, o, existing, true, seen);
            return existing;
        }
        seen.put(o, o);
        // When an unmanaged object is assigned to a managed link, Realm stores a managed copy of
        // it and leaves the original unmanaged. Here the assigned instance itself becomes managed,
        // and only at commit or at the next query inside the transaction.
        insert(o);
        adoptLinks(o, seen);
        return o;
    }

    private void adoptLinks(RealmModel o, Map<Object, RealmModel> seen) {
        for (Field f : info(o.getClass()).links) {
            Object v = get(f, o);
            if (v instanceof RealmModel) {
                RealmModel m = adopt((RealmModel) v, seen);
                if (m != v) set(f, o, m);
            } else if (v instanceof RealmList) {
                RealmList<?> list = (RealmList<?>) v;
                list.store = this;
                Object[] raw = list.rawArray();
                boolean changed = false;
                List<Object> kept = new ArrayList<>(raw.length);
                for (Object e : raw) {
                    Object m = e instanceof RealmModel ? adopt((RealmModel) e, seen) : e;
                    changed |= m != e;
                    if (m != null) kept.add(m);
                }
                if (changed) list.restoreRaw(kept.toArray());
            }
        }
    }

    /** Adopts everything reachable from managed objects that is not managed yet (runs at commit
     *  and before queries inside a transaction), because plain field writes cannot be seen. */
    private void reconcile() {
        Map<Object, RealmModel> seen = new IdentityHashMap<>();
        List<RealmModel> linking = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Class<?>, List<RealmModel>> e : tables.entrySet()) {
                if (!info(e.getKey()).links.isEmpty()) linking.addAll(e.getValue());
            }
        }
        for (RealmModel o : linking) adoptLinks(o, seen);
    }

    private RealmModel findByKey(ModelInfo mi, RealmModel probe) {
        if (mi.key == null) return null;
        Object key = get(mi.key, probe);
        if (key == null && !mi.explicitKey) return null;
        Object k = normalize(key);
        synchronized (this) {
            List<RealmModel> table = tables.get(probe.getClass());
            if (table != null) {
                for (RealmModel m : table) {
                    if (m != probe && Objects.equals(normalize(get(mi.key, m)), k)) return m;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    <E extends RealmModel> E create(Class<E> clazz, boolean withKey, Object keyValue) {
        checkWritable();
        ModelInfo mi = info(clazz);
        E o = (E) mi.newInstance();
        // Realm throws when createObject is called without a key on a class that has a primary
        // key. This stub checks the key only when one is passed, so that call stores a new object
        // with its key field left at its default value.
        if (withKey) {
            if (mi.key == null) throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key.");
            set(mi.key, o, convert(keyValue, mi.key.getType()));
            if (findByKey(mi, o) != null) throw duplicate(clazz, keyValue);
        }
        insert(o);
        return o;
    }

    private static RuntimeException duplicate(Class<?> c, Object key) {
        return new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key + " in " + c.getSimpleName());
    }

    // ---- deleting ----

    /** Deletes the managed ones among victims, each from its own store. */
    static void deleteManaged(Collection<?> victims) {
        Map<RealmStore, List<RealmModel>> byStore = new IdentityHashMap<>();
        for (Object v : victims) {
            RealmStore s = storeOf(v);
            if (s != null) byStore.computeIfAbsent(s, k -> new ArrayList<>()).add((RealmModel) v);
        }
        for (Map.Entry<RealmStore, List<RealmModel>> e : byStore.entrySet()) e.getKey().delete(e.getValue());
    }

    void delete(Collection<? extends RealmModel> victims) {
        checkWritable();
        Set<Object> dead = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmModel o : victims) if (storeOf(o) == this) dead.add(o);
        if (dead.isEmpty()) return;
        synchronized (this) { for (List<RealmModel> t : tables.values()) t.removeIf(dead::contains); }
        for (Object o : dead) markDeleted((RealmModel) o);
        unlink(dead);
    }

    void deleteAll() {
        checkWritable();
        for (RealmModel o : allObjects()) markDeleted(o);
        synchronized (this) { tables.clear(); }
    }

    /** Clears links to deleted objects: fields become null, lists drop them. */
    private void unlink(Set<Object> dead) {
        for (RealmModel o : allObjects()) {
            for (Field f : info(o.getClass()).links) {
                Object v = get(f, o);
                if (v != null && dead.contains(v)) {
                    set(f, o, null);
                } else if (v instanceof RealmList) {
                    Object[] raw = ((RealmList<?>) v).rawArray();
                    List<Object> kept = new ArrayList<>(raw.length);
                    for (Object e : raw) if (!dead.contains(e)) kept.add(e);
                    if (kept.size() != raw.length) ((RealmList<?>) v).restoreRaw(kept.toArray());
                }
            }
        }
    }

    // ---- copying out of the store ----

    @SuppressWarnings("unchecked")
    static <E> E detachedCopy(E o, Map<Object, Object> seen) {
        if (o == null) return null;
        Object done = seen.get(o);
        if (done != null) return (E) done;
        ModelInfo mi = info(o.getClass());
        Object copy = mi.newInstance();
        seen.put(o, copy);
        for (Field f : mi.fields) {
            Object v = get(f, o);
            if (v instanceof RealmModel) {
                v = detachedCopy(v, seen);
            } else if (v instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object e : (RealmList<?>) v) list.add(e instanceof RealmModel ? detachedCopy(e, seen) : e);
                v = list;
            }
            set(f, copy, v);
        }
        return (E) copy;
    }

    // ---- reflection ----

    private static final Map<Class<?>, ModelInfo> INFOS = new ConcurrentHashMap<>();

    static ModelInfo info(Class<?> c) {
        return INFOS.computeIfAbsent(c, ModelInfo::new);
    }

    /** Persisted fields of a model class and its key field. */
    static final class ModelInfo {
        final Class<?> type;
        final Field[] fields;
        final List<Field> links = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        final Field key;
        final boolean explicitKey;

        ModelInfo(Class<?> c) {
            type = c;
            List<Field> all = new ArrayList<>();
            Field pk = null;
            for (Class<?> k = c; k != null && k != Object.class && k != RealmObject.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    all.add(f);
                    byName.putIfAbsent(f.getName(), f);
                    if (f.isAnnotationPresent(PrimaryKey.class) && pk == null) pk = f;
                    if (!isPlain(f.getType())) links.add(f);
                }
            }
            fields = all.toArray(new Field[0]);
            explicitKey = pk != null;
            // Realm takes a primary key only from the PrimaryKey annotation. This stub also uses
            // the field named by a static String constant KEY as the key, and findByKey then
            // treats a null value in that field as no key.
            if (pk == null) pk = keyNamedByKeyConstant(c);
            key = pk;
        }

        /** Kotlin models name their key property in a companion constant KEY, which compiles to a
         *  static field KEY on the model class. */
        private Field keyNamedByKeyConstant(Class<?> c) {
            try {
                Field k = c.getDeclaredField("KEY");
                if (!Modifier.isStatic(k.getModifiers()) || k.getType() != String.class) return null;
                k.setAccessible(true);
                Object name = k.get(null);
                return name == null ? null : byName.get((String) name);
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }

        Field field(String name) {
            Field f = byName.get(name);
            if (f == null) throw new IllegalArgumentException("Field '" + name + "' does not exist in " + type.getSimpleName());
            return f;
        }

        /** Through the no-arg constructor; classes without one are allocated as Gson does. */
        RealmModel newInstance() {
            try {
                try {
                    Constructor<?> ctor = type.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    return (RealmModel) ctor.newInstance();
                } catch (NoSuchMethodException e) {
                    Field u = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
                    u.setAccessible(true);
                    Object unsafe = u.get(null);
                    return (RealmModel) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot instantiate " + type.getName(), e);
            }
        }
    }

    private static boolean isPlain(Class<?> t) {
        return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class
                || t == Character.class || Date.class.isAssignableFrom(t) || t == byte[].class || t.isEnum();
    }

    static Object get(Field f, Object o) {
        try { return f.get(o); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    static void set(Field f, Object o, Object v) {
        try { f.set(o, v); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    /** Integral numbers compare as Long, other numbers as Double. */
    static Object normalize(Object v) {
        if (v instanceof Byte || v instanceof Short || v instanceof Integer || v instanceof Long) return ((Number) v).longValue();
        if (v instanceof Float || v instanceof Double) return ((Number) v).doubleValue();
        return v;
    }

    /** A numeric key value in the key field's own type (Kotlin passes Int for a Long key, etc.). */
    private static Object convert(Object v, Class<?> type) {
        if (!(v instanceof Number)) return v;
        Number n = (Number) v;
        return type == int.class || type == Integer.class ? (Object) n.intValue()
                : type == long.class || type == Long.class ? (Object) n.longValue() : v;
    }
}
