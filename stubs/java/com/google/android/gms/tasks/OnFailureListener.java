// Stand-in for Google Play services' OnFailureListener (play-services-tasks, not on Maven Central).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
