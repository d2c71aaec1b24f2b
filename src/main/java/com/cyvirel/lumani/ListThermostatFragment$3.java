/*
 * Runnable that shows an Info dialog with the DeviceNoSignal text and an OK button that only
 * closes it. It reaches the activity and strings through the stored fragment, so run it on the UI
 * thread while the fragment is attached.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;

class ListThermostatFragment$3 implements Runnable {
    final ListThermostatFragment fragment;

    ListThermostatFragment$3(ListThermostatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(fragment.getActivity()).setTitle(fragment.getString(R.string.Info)).setMessage(
                fragment.getString(R.string.DeviceNoSignal)).setNegativeButton(fragment.getString(R.string.OK), null).show();
    }
}
