package com.cyvirel.lumani;

import android.app.AlertDialog;

/**
 * Shows an info dialog saying the device has no signal. It must run on the UI thread while the
 * fragment is attached, because it uses the fragment's activity and strings.
 */
class DoorCounterNoSignalRunnable implements Runnable
{
    final DoorCounterFragment fragment;

    DoorCounterNoSignalRunnable(DoorCounterFragment temp)
    {
        fragment = temp;
    }

    @Override
    public void run()
    {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(fragment.getString(R.string.Info))
                .setMessage(fragment.getString(R.string.DeviceNoSignal))
                .setNegativeButton(fragment.getString(R.string.OK), null)
                .show();
        return;
    }
}
