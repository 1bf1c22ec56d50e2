/* Stand-in for play-services Tasks' completion listener (not served on Maven Central). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
