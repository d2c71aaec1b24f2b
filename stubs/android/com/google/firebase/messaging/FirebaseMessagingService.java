// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the push service is not
// reachable here, so messages come in as service intents instead. onStartCommand takes an intent
// with action MESSAGING_EVENT (extra "from" is the sender, "gcm.notification.title" and
// "gcm.notification.body" the notification, every other String extra a data entry) or NEW_TOKEN
// (extra "token"), and calls onMessageReceived / onNewToken on a worker thread, one intent at a
// time, as FCM does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_TITLE = "gcm.notification.title";
    private static final String EXTRA_BODY = "gcm.notification.body";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handle(intent);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    private void handle(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        } else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(toMessage(intent.getExtras()));
        }
    }

    private static RemoteMessage toMessage(Bundle extras) {
        Map<String, String> data = new HashMap<String, String>();
        String from = null;
        String title = null;
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!(value instanceof String)) {
                    continue;
                }
                if (EXTRA_FROM.equals(key)) {
                    from = (String) value;
                } else if (EXTRA_TITLE.equals(key)) {
                    title = (String) value;
                } else if (EXTRA_BODY.equals(key)) {
                    body = (String) value;
                } else {
                    data.put(key, (String) value);
                }
            }
        }
        return new RemoteMessage(from, data, title, body);
    }
}
