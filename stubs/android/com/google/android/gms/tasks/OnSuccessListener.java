// Stand-in for Google Play services' OnSuccessListener: Play services are not available here;
// Task calls it with the task's result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
