/*
 * Stand-in for Realm, not the real library: an in-memory store so the app can run on the JVM
 * under Robolectric, where Realm's native library cannot load.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A handle on the in-memory store of a configuration. All handles on one configuration share
 * the same objects. One write transaction runs at a time per store; a transaction belongs to the
 * thread that began it, and cancelling it (or a throw inside executeTransaction*) restores every
 * stored object, list and table to its state at beginTransaction.
 */
public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private static String baseDirectory;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private boolean closed;
    private long ownTxId = -1;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    // ---- static entry points ----

    /** Binds stores to the context's files directory; stores of another directory (an earlier
     *  app instance, e.g. a previous Robolectric test) are dropped, as a fresh data dir would be. */
    public static synchronized void init(Context context) {
        useDirectory(filesDir(context));
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    /** The running application's files directory (followed even when Realm.init was not called),
     *  else the one given to init, else "default" (plain JVM). */
    static String baseDirectory() {
        // Looked up before taking Realm's lock: under Robolectric the lookup waits for an app being
        // created, whose onCreate may be waiting in Realm.init.
        String dir = null;
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Context) dir = filesDir((Context) app);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // not on Android or Robolectric
        }
        synchronized (Realm.class) {
            useDirectory(dir);
            if (baseDirectory == null) baseDirectory = "default";
            return baseDirectory;
        }
    }

    private static void useDirectory(String dir) {
        if (dir != null && !dir.equals(baseDirectory)) {
            RealmStore.forgetAllBut(dir);
            baseDirectory = dir;
        }
    }

    private static String filesDir(Context context) {
        try {
            return context.getFilesDir().getAbsolutePath();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(getDefaultConfiguration());
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        // Each call makes a new handle; real Realm returns a reference-counted instance cached per
        // thread.
        return new Realm(configuration, RealmStore.open(configuration));
    }

    /** Forgets all data of the configuration's store (the in-memory counterpart of deleting the file). */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmStore.delete(configuration.getPath());
    }

    // ---- handle ----

    RealmStore store() { return store; }

    public RealmConfiguration getConfiguration() { return configuration; }

    public String getPath() { return configuration.getPath(); }

    public long getVersion() { return configuration.getSchemaVersion(); }

    public boolean isClosed() { return closed; }

    /** Closing the handle that began a still open transaction cancels that transaction. */
    @Override
    public void close() {
        if (closed) return;
        if (ownTxId != -1 && store.currentTxId() == ownTxId) store.cancel();
        closed = true;
    }

    /**
     * No thread check here; real Realm throws IllegalStateException when a handle is used on a
     * thread other than the one that opened it.
     */
    void checkIfValid() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        if (!store.isAlive()) throw new IllegalStateException("This Realm has been deleted.");
    }

    public boolean isEmpty() {
        checkIfValid();
        return store.isEmpty();
    }

    // ---- transactions ----

    public boolean isInTransaction() { return !closed && store.inTransactionOnThisThread(); }

    public void beginTransaction() {
        checkIfValid();
        ownTxId = store.begin();
    }

    public void commitTransaction() {
        checkIfValid();
        store.commit();
    }

    public void cancelTransaction() {
        checkIfValid();
        store.cancel();
    }

    /** Runs the transaction and commits; a throw cancels it and is rethrown. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) cancelTransaction();
            throw sneaky(e);
        }
        if (isInTransaction()) commitTransaction();
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        return executeTransactionAsync(transaction, null, null);
    }

    // No (Transaction, OnError) overload: next to this one it would make Kotlin calls such as
    // executeTransactionAsync({ ... }, {}) ambiguous.
    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        return executeTransactionAsync(transaction, onSuccess, null);
    }

    /**
     * Runs the transaction on its own Realm handle, right away on the calling thread (or, if this
     * thread is inside a write transaction, as soon as that ends), so the data is committed
     * deterministically. The callbacks are posted to the caller's Looper (else the main Looper)
     * after the commit or the rollback, so they run when that Looper next processes messages;
     * with no Looper at all they run directly. A throw in the transaction rolls it back and is
     * handed to onError (without onError it is rethrown from the posted callback).
     */
    public RealmAsyncTask executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                                  final Transaction.OnError onError) {
        checkIfValid();
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = looper == null ? null : new Handler(looper);
        final AsyncTask task = new AsyncTask();
        // The transaction runs on the calling thread; real Realm runs it on a background thread.
        store.runOutsideTransaction(() -> {
            Throwable failure = null;
            Realm realm = new Realm(configuration, store);
            try {
                realm.executeTransaction(transaction);
            } catch (Throwable e) {
                failure = e;
            } finally {
                realm.close();
            }
            final Throwable error = failure;
            Runnable callback = () -> {
                if (task.isCancelled()) return;
                if (error == null) {
                    if (onSuccess != null) onSuccess.onSuccess();
                } else if (onError != null) {
                    onError.onError(error);
                } else if (handler != null) {
                    throw new RuntimeException("Async transaction failed", error);
                } else {
                    error.printStackTrace();
                }
            };
            if (handler != null) handler.post(callback);
            else callback.run();
        });
        return task;
    }

    private static final class AsyncTask implements RealmAsyncTask {
        private volatile boolean cancelled;
        @Override public void cancel() { cancelled = true; }
        @Override public boolean isCancelled() { return cancelled; }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable e) throws T {
        throw (T) e;
    }

    // ---- queries and writes ----

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) { return new RealmQuery<>(this, clazz); }

    /** Instantiates clazz (no-arg constructor), stores it and returns the managed object. */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkIfValid();
        return store.create(clazz, false, null);
    }

    /** Like createObject(Class), with its primary key set; the key must not be stored yet. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfValid();
        return store.create(clazz, true, primaryKeyValue);
    }

    /** Stores a deep copy of an unmanaged object (linked objects and lists included) and returns
     *  the managed copy; a key that is already stored throws RealmPrimaryKeyConstraintException. */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkIfValid();
        return store.copyIn(requireObject(object), false);
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E o : objects) out.add(copyToRealm(o));
        return out;
    }

    /** Like copyToRealm, but an object whose key is already stored updates that stored object in
     *  place (all fields), so existing references see the new values. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkIfValid();
        return store.copyIn(requireObject(object), true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E o : objects) out.add(copyToRealmOrUpdate(o));
        return out;
    }

    /** A deep unmanaged copy (linked objects and lists copied too). */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkIfValid();
        if (!RealmObject.isValid(requireObject(realmObject))) throw new IllegalArgumentException("Only valid objects can be copied from Realm.");
        return RealmStore.detachedCopy(realmObject, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkIfValid();
        Map<Object, Object> seen = new IdentityHashMap<>();
        List<E> out = new ArrayList<>();
        // Invalid objects are skipped silently here; real Realm throws IllegalArgumentException
        // for them.
        for (E o : realmObjects) if (RealmObject.isValid(requireObject(o))) out.add(RealmStore.detachedCopy(o, seen));
        return out;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkIfValid();
        store.delete(store.objects(clazz));
    }

    public void deleteAll() {
        checkIfValid();
        store.deleteAll();
    }

    private static <E> E requireObject(E object) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        return object;
    }
}
