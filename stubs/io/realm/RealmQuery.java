/*
 * Stand-in for Realm, not the real library: an in-memory store so the app can run on the JVM
 * under Robolectric, where Realm's native library cannot load.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * A query over the objects of one class in a Realm, or over the elements of a RealmList or
 * RealmResults. Conditions are joined with AND. Field names are the model's field names, read by
 * reflection; "a.b" follows the link a (any element, for a list) to its field b.
 */
public class RealmQuery<E> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final Collection<E> source;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private String sortField;
    private Sort sortOrder = Sort.ASCENDING;

    RealmQuery(Realm realm, Class<E> clazz) {
        realm.checkIfValid();
        this.store = realm.store();
        this.clazz = clazz;
        this.source = null;
    }

    RealmQuery(RealmStore store, Collection<E> source) {
        this.store = store;
        this.clazz = null;
        this.source = source;
    }

    // ---- conditions (joined with AND) ----

    public RealmQuery<E> equalTo(String field, String value) { return where(field, v -> Objects.equals(v, value)); }
    public RealmQuery<E> equalTo(String field, Integer value) { return where(field, v -> same(v, value)); }
    public RealmQuery<E> equalTo(String field, Long value) { return where(field, v -> same(v, value)); }
    public RealmQuery<E> equalTo(String field, Boolean value) { return where(field, v -> Objects.equals(v, value)); }
    public RealmQuery<E> notEqualTo(String field, String value) { return where(field, v -> !Objects.equals(v, value)); }
    public RealmQuery<E> notEqualTo(String field, Integer value) { return where(field, v -> !same(v, value)); }
    /**
     * An empty array matches nothing here; Realm throws for an empty values array.
     */
    public RealmQuery<E> in(String field, String[] values) { return where(field, v -> Arrays.asList(values).contains(v)); }
    public RealmQuery<E> in(String field, Integer[] values) { return where(field, v -> Arrays.stream(values).anyMatch(x -> same(v, x))); }
    public RealmQuery<E> beginsWith(String field, String value) { return where(field, v -> v instanceof String && ((String) v).startsWith(value)); }
    public RealmQuery<E> endsWith(String field, String value) { return where(field, v -> v instanceof String && ((String) v).endsWith(value)); }

    /** Inclusive at both ends. */
    public RealmQuery<E> between(String field, int from, int to) { return between(field, (long) from, to); }

    public RealmQuery<E> between(String field, long from, long to) {
        return where(field, v -> v instanceof Number && compare(v, from) >= 0 && compare(v, to) <= 0);
    }

    /** Conditions are always joined with AND, so this only allows the chained style. */
    public RealmQuery<E> and() { return this; }

    public RealmQuery<E> sort(String field) { return sort(field, Sort.ASCENDING); }

    public RealmQuery<E> sort(String field, Sort sortOrder) {
        if (clazz != null) RealmStore.info(clazz).field(field.split("\\.")[0]);
        this.sortField = field;
        this.sortOrder = sortOrder;
        return this;
    }

    // ---- results ----

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, run());
    }

    /** The first match (the managed instance itself), or null when nothing matches. */
    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return run().size();
    }

    private List<E> run() {
        List<E> candidates = source != null ? new ArrayList<>(source) : store.objects(clazz);
        List<E> out = new ArrayList<>();
        for (E o : candidates) {
            boolean ok = o != null && !(o instanceof RealmObject && ((RealmObject) o).realm$deleted);
            for (int i = 0; ok && i < conditions.size(); i++) ok = conditions.get(i).test(o);
            if (ok) out.add(o);
        }
        if (sortField != null) {
            Comparator<E> byField = (a, b) -> compare(first(a, sortField), first(b, sortField));
            out.sort(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        }
        return out;
    }

    // ---- field paths ----

    private RealmQuery<E> where(String path, Predicate<Object> test) {
        // Names are checked only for class queries. On a list or results, an unknown field throws
        // only once an element is tested, so an empty one passes; Realm rejects it always.
        if (clazz != null) RealmStore.info(clazz).field(path.split("\\.")[0]);
        String[] parts = path.split("\\.");
        conditions.add(o -> {
            List<Object> values = new ArrayList<>();
            collect(o, parts, 0, values);
            for (Object v : values) if (test.test(v)) return true;
            return false;
        });
        return this;
    }

    private static void collect(Object o, String[] parts, int i, List<Object> out) {
        if (i == parts.length) {
            out.add(o);
        } else if (o instanceof List) {
            for (Object e : (List<?>) o) collect(e, parts, i, out);
        } else if (o != null) {
            collect(RealmStore.get(RealmStore.info(o.getClass()).field(parts[i]), o), parts, i + 1, out);
        }
    }

    private static Object first(Object o, String path) {
        List<Object> values = new ArrayList<>();
        collect(o, path.split("\\."), 0, values);
        return values.isEmpty() ? null : values.get(0);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        return Objects.equals(a, b);
    }

    /** Nulls first; numbers by value whatever their boxed type; otherwise natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        Object x = RealmStore.normalize(a), y = RealmStore.normalize(b);
        if (x instanceof Long && y instanceof Long) return Long.compare((Long) x, (Long) y);
        if (x instanceof Number && y instanceof Number) {
            return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        }
        return ((Comparable) x).compareTo(y);
    }
}
