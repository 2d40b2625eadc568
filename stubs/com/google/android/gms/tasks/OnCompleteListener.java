/*
 * Stand-in for the tasks API of play services (not in the served 8.4.0 packages).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
