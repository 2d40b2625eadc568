/*
 * Stand-in for the tasks API of play services (not in the served 8.4.0 packages): a finished
 * asynchronous operation that says whether it succeeded.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();
}
