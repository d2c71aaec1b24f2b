/*
 * Receives the broadcasts it is registered for and returns without acting on them.
 */
package com.cyvirel.lumani;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyStartupIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
