/*
 * Stand-in for Realm, not the real library: an in-memory store so the app can run on the JVM
 * under Robolectric, where Realm's native library cannot load.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the field the in-memory store keys objects of this class on. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
