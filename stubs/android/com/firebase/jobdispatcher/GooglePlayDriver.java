// Stand-in for Firebase JobDispatcher's GooglePlayDriver: the Google Play scheduler is not
// available here, so a job runs at once: its JobService is started through the context with an
// intent carrying the job's tag and extras.
package com.firebase.jobdispatcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver {

    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.tag";
    static final String EXTRA_EXTRAS = "com.firebase.jobdispatcher.extras";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Starts the job's service; 0 when it was started, 1 when it could not be. */
    int schedule(Job job) {
        if (!job.shouldReplaceCurrent() && JobService.isRunning(job.getTag())) {
            return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
        }
        Intent intent = new Intent(ACTION_EXECUTE);
        intent.setComponent(new ComponentName(context, job.getService()));
        intent.putExtra(EXTRA_TAG, job.getTag());
        if (job.getExtras() != null) {
            intent.putExtra(EXTRA_EXTRAS, job.getExtras());
        }
        try {
            if (context.startService(intent) == null) {
                return FirebaseJobDispatcher.SCHEDULE_RESULT_FAILED;
            }
        } catch (IllegalStateException | SecurityException e) {
            // Android 8+ refuses to start a service while the app is in the background.
            android.util.Log.e("GooglePlayDriver", "cannot start " + job.getService().getName() + ": " + e);
            return FirebaseJobDispatcher.SCHEDULE_RESULT_FAILED;
        }
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}
