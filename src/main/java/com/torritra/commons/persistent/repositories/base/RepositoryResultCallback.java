package com.torritra.commons.persistent.repositories.base;

/**
 * Receives the outcome of a repository call: onSuccess with its result, or onError.
 *
 * Declared in Java so that Kotlin callers may type the result as nullable or not
 * (onSuccess(result: RepositoryResult) and onSuccess(result: RealmList<MilestoneModel>?) both
 * override it, and onSuccess(null) may be called), and so that a caller that only cares about
 * success can pass a lambda: onError then does nothing.
 *
 * @param <T> the result type
 */
public interface RepositoryResultCallback<T> {
    /**
     * result may be null, so a Kotlin implementation can declare it nullable.
     */
    void onSuccess(T result);

    /**
     * Does nothing by default, which keeps lambdas possible; override it to see failures.
     */
    default void onError() {
    }
}
