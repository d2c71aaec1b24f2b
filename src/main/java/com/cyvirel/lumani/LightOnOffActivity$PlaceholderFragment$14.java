package com.cyvirel.lumani;

    // Does nothing when run
    class LightOnOffActivity$PlaceholderFragment$14 implements Runnable {
        final LightOnOffActivity.PlaceholderFragment fragment;

        LightOnOffActivity$PlaceholderFragment$14 (LightOnOffActivity.PlaceholderFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Left empty, so posting this changes nothing on screen or in state.
         */
        @Override
        public void run() {
        }
    }
