// Stand-in for Firebase JobDispatcher's JobService: the library is not available here. Each start
// intent from GooglePlayDriver becomes a JobParameters passed to onStartJob on the main thread;
// the service stops itself when its last job is finished (jobFinished, or onStartJob returning
// false). A job finished with needsReschedule true is started again after RESCHEDULE_DELAY_MS;
// jobs still running when the service is destroyed get onStopJob.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class JobService extends Service {

    private static final long RESCHEDULE_DELAY_MS = 30000;
    /** Tags of the jobs running in this process, once per running job. */
    private static final List<String> runningTags = new ArrayList<String>();

    private final Set<JobParameters> running = new HashSet<JobParameters>();
    private int lastStartId;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    static boolean isRunning(String tag) {
        synchronized (runningTags) {
            return runningTags.contains(tag);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobParameters params;
        synchronized (running) {
            lastStartId = startId;
            if (intent == null) {
                if (running.isEmpty()) {
                    stopSelf(startId);
                }
                return START_NOT_STICKY;
            }
            params = new JobParameters(intent.getStringExtra(GooglePlayDriver.EXTRA_TAG),
                    intent.getBundleExtra(GooglePlayDriver.EXTRA_EXTRAS));
            running.add(params);
            synchronized (runningTags) {
                runningTags.add(params.getTag());
            }
        }
        if (!onStartJob(params)) {
            jobFinished(params, false);
        }
        return START_NOT_STICKY;
    }

    /** Ends a job started by onStartJob; a second call for the same job does nothing. */
    public void jobFinished(JobParameters job, boolean needsReschedule) {
        synchronized (running) {
            if (!running.remove(job)) {
                return;
            }
            synchronized (runningTags) {
                runningTags.remove(job.getTag());
            }
            if (needsReschedule) {
                reschedule(job);
            }
            if (running.isEmpty()) {
                stopSelf(lastStartId);
            }
        }
    }

    /** Jobs still running when the service goes are stopped: onStopJob, rescheduled if it says so. */
    @Override
    public void onDestroy() {
        List<JobParameters> left;
        synchronized (running) {
            left = new ArrayList<JobParameters>(running);
        }
        for (JobParameters job : left) {
            boolean again = onStopJob(job);
            synchronized (running) {
                if (running.remove(job)) {
                    synchronized (runningTags) {
                        runningTags.remove(job.getTag());
                    }
                    if (again) {
                        reschedule(job);
                    }
                }
            }
        }
        super.onDestroy();
    }

    private void reschedule(JobParameters job) {
        final Intent intent = new Intent(GooglePlayDriver.ACTION_EXECUTE);
        intent.setClass(getApplicationContext(), getClass());
        intent.putExtra(GooglePlayDriver.EXTRA_TAG, job.getTag());
        Bundle extras = job.getExtras();
        if (extras != null) {
            intent.putExtra(GooglePlayDriver.EXTRA_EXTRAS, extras);
        }
        final android.content.Context app = getApplicationContext();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    app.startService(intent);
                } catch (IllegalStateException e) {
                    android.util.Log.e("JobService", "cannot restart job " + intent.getStringExtra(GooglePlayDriver.EXTRA_TAG) + ": " + e);
                }
            }
        }, RESCHEDULE_DELAY_MS);
    }
}
