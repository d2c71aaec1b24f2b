/*
 * Shows an information alert with one OK button, built from the given activity's string resources.
 * As a Runnable, it can be posted to the activity's UI thread.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;

/**
 * 此為顯示裝置無訊號的Runnable物件。
 */
class DeviceNoSignalRunnable implements Runnable {
    final LuxSettingActivity activity;
    DeviceNoSignalRunnable(LuxSettingActivity activity) {
        this.activity = activity;
    }

    /**
     * 執行顯示裝置無訊號警告
     */
    @Override
    public void run() {
        AlertDialog.Builder dlg;
        dlg = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.Info))
                .setMessage(activity.getString(R.string.DeviceNoSignal))
                .setNegativeButton(activity.getString(R.string.OK), null );
        dlg.show();
    }
}
