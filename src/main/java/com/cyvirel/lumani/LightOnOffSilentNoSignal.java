/*
 * Runnable whose run method has an empty body, so running it shows nothing and changes no state.
 */
package com.cyvirel.lumani;

    // Does nothing when run
    class LightOnOffSilentNoSignal implements Runnable {
        final LightOnOffActivity.PlaceholderFragment fragment;

        LightOnOffSilentNoSignal (LightOnOffActivity.PlaceholderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
        }
    }
