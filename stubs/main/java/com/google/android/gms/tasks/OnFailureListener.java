/* Stand-in for play-services Tasks' failure listener (not served on Maven Central). */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
