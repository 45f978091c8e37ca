// Stand-in for Play core's OnCompleteListener (not served here).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
