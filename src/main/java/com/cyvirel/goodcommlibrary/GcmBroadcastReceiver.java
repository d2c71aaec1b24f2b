package com.cyvirel.goodcommlibrary;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands each to GcmJobIntentService, which releases the wake lock with
 * completeWakefulIntent when it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GcmJobIntentService.enqueueWork(context, intent);
        setResultCode(android.app.Activity.RESULT_OK);
    }
}
