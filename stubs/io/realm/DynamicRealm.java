/*
 * Stand-in for Realm, not the real library: an in-memory store so the app can run on the JVM
 * under Robolectric, where Realm's native library cannot load.
 */
package io.realm;

import java.io.Closeable;

/**
 * The handle a RealmMigration receives. The in-memory store keeps no schema, so there is none to
 * edit; it reports the configuration and the version being migrated from.
 */
public class DynamicRealm implements Closeable {
    private final RealmConfiguration configuration;
    private final long version;
    private boolean closed;

    DynamicRealm(RealmConfiguration configuration, long version) {
        this.configuration = configuration;
        this.version = version;
    }

    public RealmConfiguration getConfiguration() { return configuration; }

    public long getVersion() { return version; }

    public boolean isClosed() { return closed; }

    @Override public void close() { closed = true; }
}
