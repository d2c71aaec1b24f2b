/*
 * When run, shows an informational "no signal" alert over the given fragment's activity, with an
 * OK button that only dismisses it.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;

class NoSignalDialogRunnable implements Runnable {

    private final DoorLockFragment fragment;

    NoSignalDialogRunnable(DoorLockFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        // The fragment must still be attached, since both getActivity and getString depend on its
        // host.
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle( fragment.getString(R.string.Info))
                .setMessage(fragment.getString(R.string.DeviceNoSignal))
                .setNegativeButton(fragment.getString(R.string.OK), null)
                .show();
    }
}
