// Stand-in for Google Play services' Task: Play services are not available here. This Task is
// made already completed with its result; a success listener added with an activity is called on
// the main thread, and not at all if the activity is finishing by then.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    listener.onSuccess(result);
                }
            }
        });
        return this;
    }
}
