/* Stand-in for play-services Tasks' success listener (not served on Maven Central). */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
