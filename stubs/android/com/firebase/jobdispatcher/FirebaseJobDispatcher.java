// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: the library and the Google Play
// scheduler are not available here. It builds jobs and hands them to the driver, which runs them
// at once.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    static final int SCHEDULE_RESULT_SUCCESS = 0;
    static final int SCHEDULE_RESULT_FAILED = 1;

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** 0 on success. */
    public int schedule(Job job) {
        return driver.schedule(job);
    }
}
