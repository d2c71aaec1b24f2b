/*
 * Holds a light on/off fragment and a message; each run shows an alert on the fragment's activity,
 * titled Info, with that message and an OK button.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;

    // Shows an info dialog with the given message
    class LightOnOffMessageDialog implements Runnable {
        final LightOnOffActivity.PlaceholderFragment fragment;
        final String msg;

        LightOnOffMessageDialog (LightOnOffActivity.PlaceholderFragment fragment, String msg) {
            this.fragment = fragment;
            this.msg = msg;
            }

        @Override
        public void run () {
            // The message is shown as given, while the title and OK text are fetched from the
            // fragment.
            new AlertDialog.Builder (fragment.getActivity ()).setTitle (fragment.getString (R.string.Info)).setMessage (msg).setNegativeButton (fragment.getString (R.string.OK),null).show (); }
            }
