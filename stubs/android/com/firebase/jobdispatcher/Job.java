// Stand-in for Firebase JobDispatcher's Job: the library is not available here. A job names the
// JobService to run, a tag, the extras handed to it, and whether it replaces a running job with the
// same tag.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class Job {

    private final Class<? extends JobService> service;
    private final String tag;
    private final Bundle extras;
    private final boolean replaceCurrent;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        extras = builder.extras;
        replaceCurrent = builder.replaceCurrent;
    }

    Class<? extends JobService> getService() {
        return service;
    }

    String getTag() {
        return tag;
    }

    Bundle getExtras() {
        return extras;
    }

    boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private Bundle extras;
        private boolean replaceCurrent = false;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalStateException("a job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
