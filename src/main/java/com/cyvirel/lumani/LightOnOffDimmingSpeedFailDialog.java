/*
 * Holds a light on/off fragment; each run builds and shows an alert on its activity, titled Info,
 * with the SetDimmingSpeedFail string and an OK button.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;

    // Shows the "set dimming speed failed" info dialog
    class LightOnOffDimmingSpeedFailDialog implements Runnable {
        final LightOnOffActivity.PlaceholderFragment fragment;

        LightOnOffDimmingSpeedFailDialog (LightOnOffActivity.PlaceholderFragment fragment) {
            this.fragment = fragment;
            }

        @Override
        public void run () {
            // A null click listener means OK does nothing beyond closing the dialog.
            new AlertDialog.Builder (fragment.getActivity()).setTitle (fragment.getString (R.string.Info)).setMessage (fragment.getString (R.string.SetDimmingSpeedFail)).setNegativeButton (fragment.getString (R.string.OK),null).show (); }
        }
