/*
 * Shows an alert saying the dimming value could not be read, using the given fragment's activity
 * and string resources. It is a Runnable, so it can be posted to the UI thread.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;

/**
 * 此為讀取調光值失敗的Runnable物件。
 */
class ReadDimmingFailRunnable implements Runnable {
    final ListGroupDevicesFragment fragment; //呼叫的Fragment物件
    ReadDimmingFailRunnable(ListGroupDevicesFragment fragment) {
        this.fragment = fragment;
    }
    /**
     * 跳出讀取調光值失敗對話盒
     */
    @Override
    public void run() {
        AlertDialog.Builder dialogBuilder;
        // getString throws IllegalStateException and getActivity returns null once the fragment is
        // detached, so this must run while the fragment is still attached.
        dialogBuilder = new AlertDialog.Builder(fragment.getActivity())
                .setTitle(fragment.getString(R.string.Info))
                .setMessage(fragment.getString(R.string.ReadDimmingFail))
                .setNegativeButton(fragment.getString(R.string.OK), null );
        dialogBuilder.show();
    }
}
