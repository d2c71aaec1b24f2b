/*
 * Holds a fragment and, when run() is called, builds and shows an alert titled with the info
 * string, carrying the no-signal message and a plain dismiss button.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;

class DeviceNoSignalDialogRunnable3 implements Runnable{
    final IRrecordFragment fragment;
    DeviceNoSignalDialogRunnable3(IRrecordFragment irrecordfragment){
        this.fragment=irrecordfragment;

    }
    public void run(){
        (new AlertDialog.Builder(fragment.getActivity())).setTitle(fragment.getString(R.string.Info)).setMessage(fragment.getString(R.string.DeviceNoSignal)).setNegativeButton(fragment.getString(R.string.OK), null).show();
    }
}
