/*
 * Handles incoming Firebase data messages and token refreshes for the app, using the LumaniApp
 * object as shared state: the device token buffer, the job counter and the flags that choose how
 * each message is handled. onMessageReceived copies the message data into a Bundle, starts the
 * app's periodic job if it is not running, and then either handles the message at once through
 * onMessage, queues it for FcmJobService through FirebaseJobDispatcher, or does both. onMessage
 * looks at messageKind and picks one path: a notification builder, a ViewMain or ShowInfo launch,
 * or a system sound. Each notifyStart* and showNotificationMessage method splits on SDK level into
 * a channel-based builder, a Notification.Builder path or the old Notification constructor. All of
 * them draw notification ids from counters that wrap around.
 */
package com.cyvirel.lumani;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyvirel.goodcommlibrary.ForegroundCheckTask;
import com.cyvirel.goodcommlibrary.GcActivityCheck;
import com.cyvirel.goodcommlibrary.LibGlobal;
import com.cyvirel.goodcommlibrary.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * Receives FCM data messages and token updates. Depending on a flag on the application object, it
 * acts on a message at once (notification, screen or sound), hands it to FcmJobService as a
 * scheduled job, or does both.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    /**
     * Codes placed in the "primitive" extra of the GCIMMONITOR broadcasts and of ViewMain
     * launches; receivers choose their handling by this number, so each value must match what
     * those receivers expect.
     */
    private static final int VIEW_MAIN = 1;
    private static final int DISC_ALL  = 30;

    private static final int QUERY_PUSH = 2;
    private static final int RESET_ALARM_TIMER = 3;
    private static final int QUERY_PUSH_STOP = 4;
    private static final int VIEW_MAIN_CALL = 5;
    private static final int SLOW_ALARM_TIMER = 31;

    private static final int MODIFY_uniqueID = 7;
    private static final int MODIFY_nowDeviceToken = 8;
    private static final int MODIFY_executableName = 9;
    private static final int MODIFY_gpsInfoMyName = 10;
    private static final int MODIFY_gpsInfoMyUserAccount = 11;
    private static final int MODIFY_gpsInfoMyPass = 12;
    private static final int MODIFY_gpsInfoQueryServerAddress = 13;
    private static final int MODIFY_gpsInfoRealQueryServerAddress = 14;
    private static final int MODIFY_myPhoneNumber = 15;
    private static final int MODIFY_serviceMyPass = 16;

    /**
     * Sent as "primitive" both by the distance broadcast and by onMessage when it starts ViewMain
     * for a DISTANCE message.
     */
    private static final int VIEW_MAIN_DISTANCE = 40;

    private static final int VIEW_MAIN_AUTOLUX = 47;
    private static final int VIEW_MAIN_REMOTECAMERA = 49;

    // Sensor Alarm
    private static final int VIEW_MAIN_SENSORALARMON = 50;

    // Door Lock
    private static final int VIEW_MAIN_DOORLOCK = 51;

    /**
     * The notification methods below each declare a local CHANNEL_NAME that shadows this field, so
     * channels are registered under channel_name_1 and not under this value.
     */
    private static final String CHANNEL_NAME = "FCM";
    private static final String CHANNEL_DESC = "Firebase Cloud Messaging";

    /**
     * Id counter shared by notifyStart, notifyStartCall and notifyStartDisc. It is static, so
     * every instance of this service in the process uses it. It runs from 0 to 100 and then wraps:
     * a notification posted with 100 moves it to 101, which resets it to 0. So the 102nd
     * notification reuses id 0 and replaces the first one if that is still shown.
     */
    static int notifyID = 0;
    /**
     * Static id counter used only by the PUSH notifications, in its own band of 2000 to 2100
     * inclusive, so push entries never replace IM, call or disconnect entries.
     */
    static int notifyIDPush = 2000;
    /**
     * Id counter for showNotificationMessage, running from 8000 to 9000 inclusive. Unlike the
     * other two it is an instance field, so each new instance of the service starts again at 8000.
     */
    public int notifyIDJustMessage = 8000;

    private NotificationManager mNotificationManager;
    public static final int NOTIFICATION_ID = 1;
    public static final String FCM_PARAM = "picture";

    public MyFirebaseMessagingService() {
    }

    /**
     * Called by Firebase when the registration token changes. The new token is copied into the
     * app's shared token buffer first. Only then are the settings written and the server update
     * started, so both of those steps follow the new value.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        LumaniApp myApp = (LumaniApp)this.getApplicationContext();
        // Replaces the whole buffer content in place instead of assigning a new object, so any
        // code holding a reference to myDeviceToken sees the new token.
        myApp.myDeviceToken.replace(0, myApp.myDeviceToken.length(), s);
        myApp.writeSetting();
        myApp.SendDeviceTokenActionToServerinThread();
        Log.e("NEW_TOKEN",s);
    }

    /**
     * Entry point for each FCM message. Firebase calls this off the main thread, which is why
     * onMessage below can block on its AsyncTask checks.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message.getNotification() != null) {
            String title = message.getNotification().getTitle();
            String text  = message.getNotification().getBody();
        }

        // Continue only if message contains data
        Map<String, String> data = message.getData();
        // Messages without a data map are dropped here; only data payloads drive any of the
        // handling below.
        if (data == null)
            return;
        String from = message.getFrom();

        JSONObject json = new JSONObject(data);
        String s1 = data.toString();

        final String messageKind = message.getData().get("messageKind");

        // Copies every data entry into a Bundle as strings. The size check below then tells
        // whether the message carried any data keys at all.
        Bundle msgStrings = new Bundle();
        Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> pair = iter.next();
            String key = pair.getKey();
            String value = pair.getValue();
            msgStrings.putString(key, value);
        }

        Context context = getApplicationContext();
        // The application context is cast to LumaniApp, so this service runs only inside an app
        // whose Application class is LumaniApp. The job-state flag and the job counter used below
        // live on that shared object.
        LumaniApp myApp = (LumaniApp) context;
        // Start the job service if it is not running yet
        if (myApp.gcJobState != 1)
            myApp.doGcJobServiceEachInterval();

        // When firebaseEasyJobDoFirst is 1, the message is handled at once through onMessage. Only
        // some kinds are also queued for FcmJobService. With any other flag value, nothing is
        // handled here and every message goes to the job service as a numbered job.
        if (myApp.firebaseEasyJobDoFirst == 1) {
            onMessage(context, message);

            // An empty data map still reaches onMessage above, where a missing messageKind falls
            // through to notifyStart, but nothing is queued for it.
            if (msgStrings.size() != 0) {
                String msgKind = (String)msgStrings.get("messageKind");

                // DISTANCE, AUTOLUX and REMOTECAMERA messages are also queued as numbered jobs.
                // For AUTOLUX and REMOTECAMERA the job is the only handling, because onMessage
                // skips those kinds.
                if (msgKind != null && (msgKind.compareTo("DISTANCE") == 0 || msgKind.compareTo("AUTOLUX") == 0 ||
                msgKind.compareTo("REMOTECAMERA") == 0)) {
                    scheduleJob(data, 0);
                } else
                if (msgKind != null && msgKind.compareTo("PUSHWAKEUP") == 0) {
                    // PUSHWAKEUP gets the fixed-tag wakeup job. onMessage posts nothing for this
                    // kind, so the job is its only effect. Every other kind, such as CALL, IM or
                    // PUSH, is handled only in onMessage.
                    scheduleJob(data, 1);  // For just wakeup
                }
            }
        } else {
            // With immediate handling turned off, every message, whatever its kind, is queued as a
            // numbered job. FcmJobService then has to do all the work the immediate branch would
            // have done.
            scheduleJob(data, 0);
        }
    }

    /**
     * Queues the message data for FcmJobService. A value of 0 for doOnlyMainActivityStart gives a
     * job with a unique numbered tag. Any other value gives the single fixed-tag wakeup job. The
     * data arrives at the job as string extras in a Bundle.
     */
    private void scheduleJob(Map<String, String> data, int doOnlyMainActivityStart) {
        FirebaseJobDispatcher dispatcher;

        // The dispatcher is backed by Google Play services, so scheduling depends on Play services
        // being on the device.
        dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));

        // A null map gives a job with an empty extras Bundle instead of failing.
        Bundle msgStrings = new Bundle();
        if (data != null) {
            Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator();
            
            while (iter.hasNext()) {
                Map.Entry<String, String> pair = iter.next();
                String key = pair.getKey();
                String value = pair.getValue();
                msgStrings.putString(key, value);
            }
        }

        if (doOnlyMainActivityStart == 0) {
            // add index to now jobtag
            LumaniApp myApp = (LumaniApp) getApplicationContext();
            // The tag number is padded to at least three digits: counter 7 gives "007" and counter
            // 1234 gives "1234". The counter is read and then incremented on the shared app
            // object, so consecutive messages get tags FcmGcJob007, FcmGcJob008 and so on.
            String indexStr = String.format("%03d", myApp.idIndexFcmGcJob);
            myApp.idIndexFcmGcJob++;
            // Each numbered job gets its own tag, so several pending messages stay separate jobs
            // and do not stand in for each other in the dispatcher.
            String jobTag = "FcmGcJob" + indexStr;
            Job myJob = dispatcher.newJobBuilder()
                    .setService(FcmJobService.class)
                    .setTag(jobTag)
                    .setExtras(msgStrings)
                    .build();
            dispatcher.schedule(myJob);
        } else {
            // All wakeup jobs share the tag FcmGcWakeupJob and are built with
            // setReplaceCurrent(false). A wakeup that arrives while one is still pending leaves
            // the pending job in place rather than replacing it.
            Job myJob = dispatcher.newJobBuilder()
                    .setService(FcmJobService.class)
                    .setTag("FcmGcWakeupJob")
                    .setReplaceCurrent(false)
                    .setExtras(msgStrings)
                    .build();
            dispatcher.schedule(myJob);
        }
    }

    /**
     * Announces a distance event to this app's receivers by broadcasting the GCIMMONITOR action
     * with VIEW_MAIN_DISTANCE as primitive, along with the device address and the near or far
     * value.
     */
    public void SendBroadcastViewMainDistance(String messageKind, String username, String useraccount, String messageid,
                                              String message, String devicemac, String near_far, int result) {
        // Every broadcast in this class uses the same action string. Receivers tell the events
        // apart by the "primitive" extra, so the action and the extra keys must match the
        // registered receivers exactly.
        Intent intent = new Intent("com.cyvirel.lumani.GCIMMONITOR");
        intent.putExtra("primitive", VIEW_MAIN_DISTANCE);
        intent.putExtra("messageKind", messageKind);
        intent.putExtra("username", username);
        intent.putExtra("useraccount", useraccount);
        intent.putExtra("messageid", messageid);
        intent.putExtra("message", message);
        intent.putExtra("result", result);
        intent.putExtra("devicemac", devicemac);
        intent.putExtra("near_far", near_far);
        // setPackage limits delivery to receivers inside this application package, so other apps
        // cannot pick up these broadcasts.
        intent.setPackage(getPackageName());

        sendBroadcast(intent);
    }

    /**
     * Same broadcast pattern, marked VIEW_MAIN_AUTOLUX, carrying a group name and a lux string in
     * addition to the common message fields.
     */
    public void SendBroadcastViewMainAutoLux(String messageKind, String username, String useraccount, String messageid,
            String message, String groupname, String luxstr, int result) {

        Intent intent = new Intent("com.cyvirel.lumani.GCIMMONITOR");
        intent.putExtra("primitive", VIEW_MAIN_AUTOLUX);
        intent.putExtra("messageKind", messageKind);
        intent.putExtra("username", username);
        intent.putExtra("useraccount", useraccount);
        intent.putExtra("messageid", messageid);
        intent.putExtra("message", message);
        intent.putExtra("result", result);
        intent.putExtra("groupname", groupname);
        intent.putExtra("luxstr", luxstr);
        intent.setPackage(getPackageName());

        sendBroadcast(intent);
    }

    /**
     * Broadcast marked VIEW_MAIN_REMOTECAMERA. Besides the common fields it carries an action, a
     * filename and the userpass value as a plain extra.
     */
    public void SendBroadcastViewMainRemoteCamera(String messageKind, String username, String useraccount, String messageid,
                                              String message, String action, String userpass, String filename, int result) {

        Intent intent = new Intent("com.cyvirel.lumani.GCIMMONITOR");
        intent.putExtra("primitive", VIEW_MAIN_REMOTECAMERA);
        intent.putExtra("messageKind", messageKind);
        intent.putExtra("username", username);
        intent.putExtra("useraccount", useraccount);
        intent.putExtra("messageid", messageid);
        intent.putExtra("message", message);
        intent.putExtra("result", result);
        intent.putExtra("action", action);
        intent.putExtra("userpass", userpass);
        intent.putExtra("filename", filename);
        intent.setPackage(getPackageName());

        sendBroadcast(intent);
    }

    /**
     * Broadcast marked VIEW_MAIN_SENSORALARMON, with the device address and device id under the
     * keys devicemac and deviceid.
     */
    public void SendBroadcastViewMainSensorAlarmOnOff(String messageKind, String username, String useraccount, String messageid,
          String message, String devicemac, String deviceId, int result) {
             Intent intent = new Intent("com.cyvirel.lumani.GCIMMONITOR");
             intent.putExtra("primitive", VIEW_MAIN_SENSORALARMON);
             intent.putExtra("messageKind", messageKind);
             intent.putExtra("username", username);
             intent.putExtra("useraccount", useraccount);
             intent.putExtra("messageid", messageid);
             intent.putExtra("message", message);
             intent.putExtra("result", result);
             intent.putExtra("devicemac", devicemac);
             intent.putExtra("deviceid", deviceId);
             intent.setPackage(getPackageName());

             sendBroadcast(intent);
    }

    /**
     * Broadcast marked VIEW_MAIN_DOORLOCK, carrying the device address, device id and the lock
     * action string.
     */
    public void SendBroadcastViewMainDoorLock(String messageKind, String username, String useraccount, String messageid,
       String message, String devicemac, String deviceId, String action, int result) {
            Intent intent = new Intent("com.cyvirel.lumani.GCIMMONITOR");
            intent.putExtra("primitive", VIEW_MAIN_DOORLOCK);
            intent.putExtra("messageKind", messageKind);
            intent.putExtra("username", username);
            intent.putExtra("useraccount", useraccount);
            intent.putExtra("messageid", messageid);
            intent.putExtra("message", message);
            intent.putExtra("result", result);
            intent.putExtra("devicemac", devicemac);
            intent.putExtra("deviceid", deviceId);
            intent.putExtra("action", action);
            intent.setPackage(getPackageName());

            sendBroadcast(intent);
    }


    /**
     * Generic broadcast marked VIEW_MAIN, with only the common message fields and a result code.
     */
    public void SendBroadcastViewMain(String messageKind, String username, String useraccount, String messageid,
                                      String message, int result) {
        Intent intent = new Intent("com.cyvirel.lumani.GCIMMONITOR");
        intent.putExtra("messageKind", messageKind);
        intent.putExtra("primitive", VIEW_MAIN);
        intent.putExtra("username", username);
        intent.putExtra("useraccount", useraccount);
        intent.putExtra("messageid", messageid);
        intent.putExtra("message", message);
        intent.putExtra("result", result);
        intent.setPackage(getPackageName());

        sendBroadcast(intent);
    }

    /**
     * Android O and later path for IM notifications. It builds with NotificationCompat on
     * channel_id_1 and the default notification sound, and takes its id from the shared notifyID
     * counter.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void notifyStart_1(Context context, String message, boolean foreground,
                               Integer runningActivity, String username, String useraccount) {
        String ns = context.NOTIFICATION_SERVICE;
        Intent notificationIntent;

        // The icon comes from the shared library, not from this app's resources. The IM, push,
        // call and disconnect notifications all use it.
        @DrawableRes int icon = LibGlobal.getDrawableIcon();
        CharSequence tickerText = message;
        long when = System.currentTimeMillis();
        CharSequence contentTitle = "lumani";
        // The displayed text is the account, a colon and the message; for example account bob and
        // message hi give "bob: hi".
        tickerText = useraccount + ": " + message;

        NotificationManager notificationManager = (NotificationManager) getSystemService(ns);
        Log.e("sendNotification", " in Messaging Service");

        //*** predefined flags ***
        notificationIntent = new Intent();
        String packageName = context.getPackageName();
        // The library string is appended directly to the package name to form the class name. It
        // must therefore include whatever separator joins it to the package.
        String className = packageName +  LibGlobal.getMainActivityStr();
        notificationIntent.setComponent(new ComponentName(packageName, className));
        // NEW_TASK is needed because the activity is started from a service. CLEAR_TOP and
        // SINGLE_TOP reuse a running instance of the target and deliver the extras through
        // onNewIntent rather than stacking a second copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("class", LibGlobal.getChatclassNameStr());
        notificationIntent.putExtra("messageKind", "IM");
        // The extra key is spelled "forground"; whatever reads it has to use the same spelling.
        notificationIntent.putExtra("forground", foreground);
        notificationIntent.putExtra("runningActivity", runningActivity);
        notificationIntent.putExtra("username", username);
        notificationIntent.putExtra("useraccount", useraccount);
        notificationIntent.putExtra("notifyID", notifyID);
        notificationIntent.putExtra("message", message);
        // Extras are not part of how PendingIntents are matched, but the action is. A unique
        // action per notification keeps this request-code-0 PendingIntent from updating an earlier
        // one under FLAG_UPDATE_CURRENT. Otherwise tapping an older notification would open it
        // with the newest message. Two calls in the same millisecond would still share one.
        notificationIntent.setAction(""+System.currentTimeMillis());

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String CHANNEL_ID = "channel_id_1";
        String CHANNEL_NAME = "channel_name_1";

        //Create a Notification Channel
        NotificationChannel mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        // Creating channel_id_1 on every call is harmless. The system keeps an existing channel's
        // importance and sound settings, so later calls cannot change them.
        notificationManager.createNotificationChannel(mNotificationChannel);
        // Create Notification, attach the channel id
        NotificationCompat.Builder notificationCompat = null;
            // This sound is set on the builder. On Android O and later the channel's own sound
            // setting is what plays.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The notification is ongoing, so it cannot be swiped away, but auto-cancel removes it
            // when the user taps it.
            notificationCompat = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(icon)
                    .setWhen(when)
                    .setTicker(tickerText)
                    .setContentTitle(contentTitle)
                    .setContentText(tickerText)
                    .setOngoing(true)
                    .setNumber(100)
                    .setAutoCancel(true)
                    .setSound(uri)
                    .setContentIntent(contentIntent);

        // Posting with an id still in use replaces that notification, which is why notifyID
        // advances after each post.
        notificationManager.notify(
                notifyID, notificationCompat.build());
        notifyID++;
        if (notifyID > 100)
            notifyID = 0;
    }

    /**
     * Posts an IM notification that opens the chat through the main activity. The SDK check
     * selects one of three builders. Lint's API warnings are suppressed because each branch is
     * guarded by that runtime check.
     */
    @SuppressLint("NewApi")
    public void notifyStart(Context context, String message, boolean foreground,
                            Integer runningActivity, String username, String useraccount) {
        Notification notification;
        Intent notificationIntent;

        // Android O and later need a channel, so that case goes to the channel-based method. Every
        // branch posts with notifyID and advances it in the same way.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notifyStart_1(context, message, foreground, runningActivity, username, useraccount);
        } else
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Between Jelly Bean and O, Notification.Builder is used with BigTextStyle, so the
            // full "account: message" text can be expanded in the shade.
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);

            @DrawableRes int icon = LibGlobal.getDrawableIcon();
            CharSequence tickerText = message;
            long when = System.currentTimeMillis();
            CharSequence contentTitle = "lumani";
            tickerText= useraccount + ": " + message;

            notificationIntent = new Intent();
            String packageName = context.getPackageName();
            String className = packageName +  LibGlobal.getMainActivityStr();
            notificationIntent.setComponent(new ComponentName(packageName, className));
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("class", LibGlobal.getChatclassNameStr());
            notificationIntent.putExtra("messageKind", "IM");
            notificationIntent.putExtra("forground", foreground);
            notificationIntent.putExtra("runningActivity", runningActivity);
            notificationIntent.putExtra("username", username);
            notificationIntent.putExtra("useraccount", useraccount);
            notificationIntent.putExtra("notifyID", notifyID);
            notificationIntent.putExtra("message", message);
            notificationIntent.setAction(""+System.currentTimeMillis());

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Unlike the O path, auto-cancel is off here, so the entry stays after a tap until it
            // is cleared another way.
            Notification.Builder notificationBuilder =
                    new Notification.Builder(this)
                            .setSmallIcon(icon)
                            .setWhen(when)
                            .setTicker(tickerText)
                            .setContentTitle(contentTitle)
                            .setContentText(tickerText)
                            .setOngoing(true)
                            .setNumber(100)
                            .setStyle(new Notification.BigTextStyle()
                                    .bigText(tickerText)
                                    .setBigContentTitle("lumani")
                                    .setSummaryText("From Lumani"))
                            .setAutoCancel(false)
                            .setContentIntent(contentIntent);
            notification = notificationBuilder.build();
            // The LED fields are set on the built Notification object. FLAG_SHOW_LIGHTS makes the
            // LED blink 400 ms on and 400 ms off, and the defaults below add the system sound and
            // lights.
            notification.ledARGB = 0xff00ff00;
            notification.ledOnMS = 400;
            notification.ledOffMS = 400;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notificationManager.notify(
                    notifyID, notification);
            notifyID++;
            if (notifyID > 100)
                notifyID = 0;
        } else {
            // Pre-Jelly Bean path using the old Notification constructor and public fields.
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);

            @DrawableRes int icon = LibGlobal.getDrawableIcon();
            CharSequence tickerText = message;
            long when = System.currentTimeMillis();

            // The ticker given to the constructor is the bare message. The "account: message" text
            // is built only after this line.
            notification = new Notification(icon, tickerText, when);
            notification.ledARGB = 0xff00ff00;
            notification.ledOnMS = 400;
            notification.ledOffMS = 400;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.defaults |= Notification.DEFAULT_SOUND;

            CharSequence contentTitle = "lumani";
            tickerText = useraccount + ": " + message;

            notificationIntent = new Intent();
            String packageName = context.getPackageName();
            String className = packageName +  LibGlobal.getMainActivityStr();
            notificationIntent.setComponent(new ComponentName(packageName, className));
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("class", LibGlobal.getChatclassNameStr());
            notificationIntent.putExtra("messageKind", "IM");
            notificationIntent.putExtra("forground", foreground);
            notificationIntent.putExtra("runningActivity", runningActivity);
            notificationIntent.putExtra("username", username);
            notificationIntent.putExtra("useraccount", useraccount);
            notificationIntent.putExtra("notifyID", notifyID);
            notificationIntent.putExtra("message", message);
            notificationIntent.setAction(""+System.currentTimeMillis());

            // Here the PendingIntent is attached through the public contentIntent field.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
            notificationManager.notify(
                    notifyID, notification);
            notifyID++;
            if (notifyID > 100)
                notifyID = 0;
        }
    }

    /**
     * Posts a one-line notification for messageBody on channel_id_1 that opens MainActivity.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void sendNotificationChannel(String messageBody) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        Log.e("sendNotification", " in Messaging Service");
        Intent intent = new Intent(this, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        String CHANNEL_ID = "channel_id_1";
        String CHANNEL_NAME = "channel_name_1";
        //Create a Notification Channel
        NotificationChannel mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(mNotificationChannel);
        // Create Notification, attach the channel id
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(LibGlobal.getDrawableIcon())
                .setContentTitle("lumani")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(uri)
                .setContentIntent(pendingIntent)
                .build();
        // The fixed id 0 is also the first value of the notifyID ring. Posting here replaces
        // whatever IM, call or disconnect notification currently holds id 0.
        notificationManager.notify(0, notification);
    }

    /**
     * Android O and later path for plain text notifications. It uses this app's own lumaware icon,
     * opens MainActivity and draws ids from notifyIDJustMessage.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showNotificationMessage_1(String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Unlike the notifyStart* family, this uses the app's own drawable and not the library
        // icon.
        @DrawableRes int icon = R.drawable.lumaware;
        CharSequence tickerText = message;
        long when = System.currentTimeMillis();
        CharSequence contentTitle = "lumani";

        Intent intent = new Intent(this, MainActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("class", "MainActivity.class");
        intent.putExtra("messageKind", "IM");
        intent.putExtra("forground", 0);
        intent.putExtra("runningActivity", 0);
        intent.putExtra("username", "");
        intent.putExtra("useraccount", "");
        // The user fields are sent as empty strings and forground as the integer 0, so these
        // launches carry placeholder values for the sender.
        intent.putExtra("notifyID", notifyIDJustMessage);
        intent.putExtra("message", message);

        //** Use this for combine intent (New attributes added to Intent)
        String systemTimeString = "" + System.currentTimeMillis();
        intent.setAction(systemTimeString);

        // FLAG_UPDATE_CURRENT together with the unique action above gives each notification its
        // own PendingIntent with its own message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String CHANNEL_ID = "channel_id_1";
        String CHANNEL_NAME = "channel_name_1";

        // Create Notification, attach the channel id
        Notification notificationNext;
            NotificationCompat.Builder notificationCompatNext = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(icon)
                    .setWhen(when)
                    .setTicker(tickerText)
                    .setContentTitle(contentTitle)
                    .setContentText(tickerText)
                    .setOngoing(true)
                    .setNumber(100)
                    .setAutoCancel(true)
                    .setSound(defaultUri)
                    .setContentIntent(contentIntent);
            notificationNext = notificationCompatNext.build();

        //Create a Notification Channel
        NotificationChannel mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        // The channel is created after the notification is built but before notify. What matters
        // on Android O and later is that the channel exists when the notification is posted.
        notificationManager.createNotificationChannel(mNotificationChannel);

        notificationManager.notify(
                notifyIDJustMessage, notificationNext);
        // Advancing after each post keeps up to 1001 plain notifications side by side: 8000
        // through 9000, then back to 8000.
        notifyIDJustMessage++;
        if (notifyIDJustMessage > 9000)
            notifyIDJustMessage = 8000;
    }

    /**
     * Posts a plain notification showing the message without any sender prefix. Door lock events
     * use it, and it splits on SDK level just as notifyStart does.
     */
    @SuppressLint("NewApi")
    public void showNotificationMessage(String message) {
        Notification notification;
        Intent intent;
        CharSequence contentTitle;

        // On Android O and later the channel method does all the work, and nothing below this
        // branch runs.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            showNotificationMessage_1(message);
        } else
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // Jelly Bean to pre-O path, using a BigTextStyle notification that stays after a
                // tap because auto-cancel is off.
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                @DrawableRes int icon = R.drawable.lumaware;
        CharSequence tickerText = message;
        long when = System.currentTimeMillis();
        contentTitle = "lumani";

        intent = new Intent(this, MainActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("class", "MainActivity.class");
        intent.putExtra("messageKind", "IM");
        intent.putExtra("forground", 0);
        intent.putExtra("runningActivity", 0);
        intent.putExtra("username", "");
        intent.putExtra("useraccount", "");
        intent.putExtra("notifyID", notifyIDJustMessage);
        intent.putExtra("message", message);

        //** Use this for combine intent (New attributes added to Intent)
        String systemTimeString = "" + System.currentTimeMillis();
        intent.setAction(systemTimeString);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder notificationBuilder =
                new Notification.Builder(this)
                        .setSmallIcon(icon)
                        .setWhen(when)
                        .setTicker(tickerText)
                        .setContentTitle(contentTitle)
                        .setContentText(tickerText)
                        .setOngoing(true)
                        .setNumber(100)
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(tickerText)
                                .setBigContentTitle("lumani")
                                .setSummaryText("From Lumani"))
                        .setAutoCancel(false)
                        .setContentIntent(contentIntent);
        // The LED and the default sound and lights are set after build(), on the Notification
        // object's public fields.
        notification = notificationBuilder.build();
        notification.ledARGB = 0xff00ff00;
        notification.ledOnMS = 400;
        notification.ledOffMS = 400;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notificationManager.notify(
                notifyIDJustMessage, notification);
        notifyIDJustMessage++;
        if (notifyIDJustMessage > 9000)
            notifyIDJustMessage = 8000;
    } else {
                // Pre-Jelly Bean path. It builds the notification with the old constructor,
                // showing the bare message as the ticker.
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                @DrawableRes int icon = R.drawable.lumaware;
                CharSequence tickerText = message;
                long when = System.currentTimeMillis();
                notification = new Notification(icon, tickerText, when);
                notification.ledARGB = 0xff00ff00;
                notification.ledOnMS = 400;
                notification.ledOffMS = 400;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.defaults |= Notification.DEFAULT_SOUND;

                contentTitle = "lumani";

                intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                intent.putExtra("class", "MainActivity.class");
                intent.putExtra("messageKind", "IM");
                intent.putExtra("forground", 0);
                intent.putExtra("runningActivity", 0);
                intent.putExtra("username", "");
                intent.putExtra("useraccount", "");
                intent.putExtra("notifyID", notifyIDJustMessage);
                intent.putExtra("message", message);

                //** Use this for combine intent (New attributes added to Intent)
                String systemTimeString = "" + System.currentTimeMillis();

                intent.setAction(systemTimeString);

                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Posts with notifyIDJustMessage and then advances it through the same 8000 to
                // 9000 ring as the other branches.
                notificationManager.notify(
                        notifyIDJustMessage, notification);
                notifyIDJustMessage++;
                if (notifyIDJustMessage > 9000)
                    notifyIDJustMessage = 8000;
        }
    }

    /**
     * Android O and later path for PUSH notifications. It matches notifyStart_1 but draws ids from
     * the push band.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void notifyStartPush_1(Context context, String message, boolean foreground,
                               Integer runningActivity, String username, String useraccount) {
        String ns = context.NOTIFICATION_SERVICE;
        Intent notificationIntent;

        @DrawableRes int icon = LibGlobal.getDrawableIcon();
        CharSequence tickerText = message;
        long when = System.currentTimeMillis();
        CharSequence contentTitle = "lumani";
        tickerText = useraccount + ": " + message;

        NotificationManager notificationManager = (NotificationManager) getSystemService(ns);
        Log.e("sendNotification", " in Messaging Service");

        //*** predefined flags ***
        notificationIntent = new Intent();
        String packageName = context.getPackageName();
        String className = packageName +  LibGlobal.getMainActivityStr();
        notificationIntent.setComponent(new ComponentName(packageName, className));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("class", LibGlobal.getChatclassNameStr());
        notificationIntent.putExtra("messageKind", "IM");
        notificationIntent.putExtra("forground", foreground);
        notificationIntent.putExtra("runningActivity", runningActivity);
        notificationIntent.putExtra("username", username);
        notificationIntent.putExtra("useraccount", useraccount);
        // The id placed in the extras is the value this notification is posted with, since
        // notifyIDPush is only advanced after the post.
        notificationIntent.putExtra("notifyID", notifyIDPush);
        notificationIntent.putExtra("message", message);
        notificationIntent.setAction(""+System.currentTimeMillis());

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String CHANNEL_ID = "channel_id_1";
        String CHANNEL_NAME = "channel_name_1";

        //Create a Notification Channel
        NotificationChannel mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(mNotificationChannel);
        // Create Notification, attach the channel id
        NotificationCompat.Builder notificationCompat = null;
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationCompat = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(icon)
                    .setWhen(when)
                    .setTicker(tickerText)
                    .setContentTitle(contentTitle)
                    .setContentText(tickerText)
                    .setOngoing(true)
                    .setNumber(100)
                    .setAutoCancel(true)
                    .setSound(uri)
                    .setContentIntent(contentIntent);

        notificationManager.notify(
                notifyIDPush, notificationCompat.build());
        // 2100 is the last id in the band: a post with 2100 moves the counter to 2101, which
        // resets it to 2000.
        notifyIDPush++;
        if (notifyIDPush > 2100)
            notifyIDPush = 2000;
    }

    /**
     * Posts a PUSH notification that opens the chat through the main activity, using the 2000 to
     * 2100 id band so it never replaces IM, call or disconnect notifications.
     */
    @SuppressLint("NewApi")
    public void notifyStartPush(Context context, String message, boolean foreground,
                            Integer runningActivity, String username, String useraccount) {
        Notification notification;
        Intent notificationIntent;

        // Android O and later go to the channel variant. The lower branches rebuild the same
        // content with Notification.Builder or the old constructor.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notifyStartPush_1(context, message, foreground, runningActivity, username, useraccount);
        } else
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // Jelly Bean to pre-O branch with BigTextStyle and system sound, lights and LED
                // blinking.
                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);

                @DrawableRes int icon = LibGlobal.getDrawableIcon();
                CharSequence tickerText = message;
                long when = System.currentTimeMillis();
                CharSequence contentTitle = "lumani";
                tickerText = useraccount + ": " + message;

                notificationIntent = new Intent();
                String packageName = context.getPackageName();
                String className = packageName +  LibGlobal.getMainActivityStr();
                notificationIntent.setComponent(new ComponentName(packageName, className));
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra("class", LibGlobal.getChatclassNameStr());
                notificationIntent.putExtra("messageKind", "IM");
                notificationIntent.putExtra("forground", foreground);
                notificationIntent.putExtra("runningActivity", runningActivity);
                notificationIntent.putExtra("username", username);
                notificationIntent.putExtra("useraccount", useraccount);
                notificationIntent.putExtra("notifyID", notifyIDPush);
                notificationIntent.putExtra("message", message);
                notificationIntent.setAction(""+System.currentTimeMillis());

                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder notificationBuilder =
                        new Notification.Builder(this)
                                .setSmallIcon(icon)
                                .setWhen(when)
                                .setTicker(tickerText)
                                .setContentTitle(contentTitle)
                                .setContentText(tickerText)
                                .setOngoing(true)
                                .setNumber(100)
                                .setStyle(new Notification.BigTextStyle()
                                        .bigText(tickerText)
                                        .setBigContentTitle("lumani")
                                        .setSummaryText("From Lumani"))
                                .setAutoCancel(false)
                                .setContentIntent(contentIntent);
                notification = notificationBuilder.build();
                notification.ledARGB = 0xff00ff00;
                notification.ledOnMS = 400;
                notification.ledOffMS = 400;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notificationManager.notify(
                        notifyIDPush, notification);
                notifyIDPush++;
                if (notifyIDPush > 2100)
                    notifyIDPush = 2000;
            } else {
            // Pre-Jelly Bean branch, using the old constructor and public fields.
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);

            @DrawableRes int icon = LibGlobal.getDrawableIcon();
            CharSequence tickerText = message;
            long when = System.currentTimeMillis();

            notification = new Notification(icon, tickerText, when);
            notification.ledARGB = 0xff00ff00;
            notification.ledOnMS = 400;
            notification.ledOffMS = 400;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.defaults |= Notification.DEFAULT_SOUND;

            CharSequence contentTitle = "lumani";
            tickerText = useraccount + ": " + message;

            notificationIntent = new Intent();
            String packageName = context.getPackageName();
            String className = packageName +  LibGlobal.getMainActivityStr();
            notificationIntent.setComponent(new ComponentName(packageName, className));
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("class", LibGlobal.getChatclassNameStr());
            notificationIntent.putExtra("messageKind", "IM");
            notificationIntent.putExtra("forground", foreground);
            notificationIntent.putExtra("runningActivity", runningActivity);
            notificationIntent.putExtra("username", username);
            notificationIntent.putExtra("useraccount", useraccount);
            notificationIntent.putExtra("notifyID", notifyIDPush);
            notificationIntent.putExtra("message", message);
            notificationIntent.setAction(""+System.currentTimeMillis());

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationManager.notify(
                    notifyIDPush, notification);
            notifyIDPush++;
            if (notifyIDPush > 2100)
                notifyIDPush = 2000;
        }
    }

    /**
     * Android O and later path for CALL notifications. The "class" extra comes from the library's
     * ring class string, and messageKind is CALL.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void notifyStartCall_1(Context context, String message, boolean foreground,
                               Integer runningActivity, String username, String useraccount) {
        String ns = context.NOTIFICATION_SERVICE;
        Intent notificationIntent;

        @DrawableRes int icon = LibGlobal.getDrawableIcon();
        CharSequence tickerText = message;
        long when = System.currentTimeMillis();
        CharSequence contentTitle = "lumani";
        tickerText = useraccount + ": " + message;

        NotificationManager notificationManager = (NotificationManager) getSystemService(ns);
        Log.e("sendNotification", " in Messaging Service");

        //*** predefined flags ***
        notificationIntent = new Intent();
        String packageName = context.getPackageName();
        String className = packageName +  LibGlobal.getMainActivityStr();
        notificationIntent.setComponent(new ComponentName(packageName, className));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Opening this notification routes to the ring class through the main activity, rather
        // than to the chat class used for IM.
        notificationIntent.putExtra("class", LibGlobal.getRingclassNameStr());
        notificationIntent.putExtra("messageKind", "CALL");
        notificationIntent.putExtra("forground", foreground);
        notificationIntent.putExtra("runningActivity", runningActivity);
        notificationIntent.putExtra("username", username);
        notificationIntent.putExtra("useraccount", useraccount);
        notificationIntent.putExtra("notifyID", notifyID);
        notificationIntent.putExtra("message", message);

        notificationIntent.setAction(""+System.currentTimeMillis());

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String CHANNEL_ID = "channel_id_1";
        String CHANNEL_NAME = "channel_name_1";

        //Create a Notification Channel
        NotificationChannel mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(mNotificationChannel);
        // Create Notification, attach the channel id
        NotificationCompat.Builder notificationCompat = null;
            // On this path the call gets the default notification sound. The ring choice based on
            // runningActivity exists only in the pre-O branches.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationCompat = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(icon)
                    .setWhen(when)
                    .setTicker(tickerText)
                    .setContentTitle(contentTitle)
                    .setContentText(tickerText)
                    .setOngoing(true)
                    .setNumber(100)
                    .setAutoCancel(true)
                    .setSound(uri)
                    .setContentIntent(contentIntent);

        notificationManager.notify(
                notifyID, notificationCompat.build());
        notifyID++;
        if (notifyID > 100)
            notifyID = 0;
    }

    /**
     * Posts a CALL notification. Before Android O it plays a packaged ring resource whose length
     * depends on whether an app activity is running.
     */
    @SuppressLint("NewApi")
    public void notifyStartCall(Context context, String message, boolean foreground,
                            Integer runningActivity, String username, String useraccount) {
        Notification notification;
        Intent notificationIntent;

        // Call ids come from the shared notifyID ring, so calls, IM and disconnect notifications
        // can replace each other once the ring wraps.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notifyStartCall_1(context, message, foreground, runningActivity, username, useraccount);
       } else
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // Jelly Bean to pre-O branch with BigTextStyle, lights and a custom ring sound.
                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);

                @DrawableRes int icon = LibGlobal.getDrawableIcon();
                CharSequence tickerText = message;
                long when = System.currentTimeMillis();
                CharSequence contentTitle = "lumani";
                tickerText = useraccount + ": " + message;

                notificationIntent = new Intent();
                String packageName = context.getPackageName();
                String className = packageName + LibGlobal.getMainActivityStr();
                notificationIntent.setComponent(new ComponentName(packageName, className));
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra("class", LibGlobal.getRingclassNameStr());
                notificationIntent.putExtra("messageKind", "CALL");
                notificationIntent.putExtra("forground", foreground);
                notificationIntent.putExtra("runningActivity", runningActivity);
                notificationIntent.putExtra("username", username);
                notificationIntent.putExtra("useraccount", useraccount);
                notificationIntent.putExtra("notifyID", notifyID);
                notificationIntent.putExtra("message", message);

                notificationIntent.setAction(""+System.currentTimeMillis());

                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder notificationBuilder =
                        new Notification.Builder(this)
                                .setSmallIcon(icon)
                                .setWhen(when)
                                .setTicker(tickerText)
                                .setContentTitle(contentTitle)
                                .setContentText(tickerText)
                                .setOngoing(true)
                                .setNumber(100)
                                .setStyle(new Notification.BigTextStyle()
                                        .bigText(tickerText)
                                        .setBigContentTitle("lumani")
                                        .setSummaryText("From Lumani"))
                                .setAutoCancel(false)
                                .setContentIntent(contentIntent);
                notification = notificationBuilder.build();
                notification.ledARGB = 0xff00ff00;
                notification.ledOnMS = 400;
                notification.ledOffMS = 400;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                // DEFAULT_SOUND is cleared because it makes the system play the default sound in
                // place of the sound field. Clearing it lets the ring set below be heard.
                notification.defaults &= ~Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                // Long ring when no app activity is running, short ring otherwise
                if (runningActivity == 0) {
                    notification.defaults |= Notification.DEFAULT_LIGHTS;
                    // Builds an android.resource URI from the package name and the library's ring
                    // value. When runningActivity is 0, the long ring is chosen.
                    String defaultringPath4 = "android.resource://" + this.getPackageName() + "/" + LibGlobal.getRawRing10();
                    notification.sound = Uri.parse(defaultringPath4);
                } else {
                    notification.defaults |= Notification.DEFAULT_LIGHTS;
                    // Any nonzero runningActivity, such as 1 or 2, picks the short ring instead.
                    String defaultringPath4 = "android.resource://" + this.getPackageName() + "/" + LibGlobal.getShortring();
                    notification.sound = Uri.parse(defaultringPath4);
                }
                notificationManager.notify(
                        notifyID, notification);
                notifyID++;
                if (notifyID > 100)
                    notifyID = 0;
            } else {
                // Pre-Jelly Bean branch. DEFAULT_SOUND is never added here, so the custom ring in
                // the sound field is the one that plays.
                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);

                @DrawableRes int icon = LibGlobal.getDrawableIcon();
                CharSequence tickerText = message;
                long when = System.currentTimeMillis();

                notification = new Notification(icon, tickerText, when);
                notification.ledARGB = 0xff00ff00;
                notification.ledOnMS = 400;
                notification.ledOffMS = 400;
                // LEDs blink 400 ms on and 400 ms off. The ring chosen below follows the same rule
                // as the Jelly Bean branch.
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                // Long ring when no app activity is running, short ring otherwise
                if (runningActivity == 0) {
                    notification.defaults |= Notification.DEFAULT_LIGHTS;
                    String defaultringPath4 = "android.resource://" + this.getPackageName() + "/" + LibGlobal.getRawRing10();
                    notification.sound = Uri.parse(defaultringPath4);
                } else {
                    notification.defaults |= Notification.DEFAULT_LIGHTS;
                    String defaultringPath4 = "android.resource://" + this.getPackageName() + "/" + LibGlobal.getShortring();
                    notification.sound = Uri.parse(defaultringPath4);
                }

                CharSequence contentTitle = "lumani";
                tickerText = useraccount + ": " + message;

                notificationIntent = new Intent();
                String packageName = context.getPackageName();
                String className = packageName +  LibGlobal.getMainActivityStr();
                notificationIntent.setComponent(new ComponentName(packageName, className));
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra("class", LibGlobal.getRingclassNameStr());
                notificationIntent.putExtra("messageKind", "CALL");
                notificationIntent.putExtra("forground", foreground);
                notificationIntent.putExtra("runningActivity", runningActivity);
                notificationIntent.putExtra("username", username);
                notificationIntent.putExtra("useraccount", useraccount);
                notificationIntent.putExtra("notifyID", notifyID);
                notificationIntent.putExtra("message", message);
                notificationIntent.setAction("" + System.currentTimeMillis());

                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationManager.notify(
                        notifyID, notification);
                notifyID++;
                if (notifyID > 100)
                    notifyID = 0;
            }
    }

    /**
     * Android O and later path for disconnect notifications. It routes to the library's nothing
     * class with messageKind DISC and uses the shared notifyID ring.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void notifyStartDisc_1(Context context, String message, boolean foreground,
                                  Integer runningActivity, String username, String useraccount) {
        String ns = context.NOTIFICATION_SERVICE;
        Intent notificationIntent;

        @DrawableRes int icon = LibGlobal.getDrawableIcon();
        CharSequence tickerText = message;
        long when = System.currentTimeMillis();
        CharSequence contentTitle = "lumani";
        tickerText = useraccount + ": " + message;

        NotificationManager notificationManager = (NotificationManager) getSystemService(ns);
        Log.e("sendNotification", " in Messaging Service");

        //*** predefined flags ***
        notificationIntent = new Intent();
        String packageName = context.getPackageName();
        String className = packageName +  LibGlobal.getMainActivityStr();
        notificationIntent.setComponent(new ComponentName(packageName, className));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The "class" and "messageKind" extras are the only things that tell the main activity a
        // tap came from a disconnect rather than an IM or call.
        notificationIntent.putExtra("class", LibGlobal.getNothingclassNameStr());
        notificationIntent.putExtra("messageKind", "DISC");
        notificationIntent.putExtra("forground", foreground);
        notificationIntent.putExtra("runningActivity", runningActivity);
        notificationIntent.putExtra("username", username);
        notificationIntent.putExtra("useraccount", useraccount);
        notificationIntent.putExtra("notifyID", notifyID);
        notificationIntent.putExtra("message", message);
        notificationIntent.setAction(""+System.currentTimeMillis());

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String CHANNEL_ID = "channel_id_1";
        String CHANNEL_NAME = "channel_name_1";

        //Create a Notification Channel
        NotificationChannel mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(mNotificationChannel);
        // Create Notification, attach the channel id
        NotificationCompat.Builder notificationCompat = null;
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationCompat = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(icon)
                    .setWhen(when)
                    .setTicker(tickerText)
                    .setContentTitle(contentTitle)
                    .setContentText(tickerText)
                    .setOngoing(true)
                    .setNumber(100)
                    .setAutoCancel(true)
                    .setSound(uri)
                    .setContentIntent(contentIntent);

        notificationManager.notify(
                notifyID, notificationCompat.build());
        notifyID++;
        if (notifyID > 100)
            notifyID = 0;
    }

    /**
     * Posts a DISC notification through one of three builders chosen by SDK level, all drawing
     * from the shared notifyID ring.
     */
    @SuppressLint("NewApi")
    public void notifyStartDisc(Context context, String message, boolean foreground,
                                Integer runningActivity, String username, String useraccount) {
        Notification notification;
        Intent notificationIntent;

        // Only the content differs from notifyStart here: the target class extra and DISC as
        // messageKind.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notifyStartDisc_1(context, message, foreground, runningActivity, username, useraccount);
        } else
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);

                @DrawableRes int icon = LibGlobal.getDrawableIcon();
                CharSequence tickerText = message;
                long when = System.currentTimeMillis();
                CharSequence contentTitle = "lumani";
                tickerText = useraccount + ": " + message;

                notificationIntent = new Intent();
                String packageName = context.getPackageName();
                String className = packageName + LibGlobal.getMainActivityStr();
                notificationIntent.setComponent(new ComponentName(packageName, className));
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra("class", LibGlobal.getNothingclassNameStr());
                notificationIntent.putExtra("messageKind", "DISC");
                notificationIntent.putExtra("forground", foreground);
                notificationIntent.putExtra("runningActivity", runningActivity);
                notificationIntent.putExtra("username", username);
                notificationIntent.putExtra("useraccount", useraccount);
                notificationIntent.putExtra("notifyID", notifyID);
                notificationIntent.putExtra("message", message);
                notificationIntent.setAction(""+System.currentTimeMillis());

                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder notificationBuilder =
                        new Notification.Builder(this)
                                .setSmallIcon(icon)
                                .setWhen(when)
                                .setTicker(tickerText)
                                .setContentTitle(contentTitle)
                                .setContentText(tickerText)
                                .setOngoing(true)
                                .setNumber(100)
                                .setStyle(new Notification.BigTextStyle()
                                        .bigText(tickerText)
                                        .setBigContentTitle("lumani")
                                        .setSummaryText("From Lumani"))
                                .setAutoCancel(false)
                                .setContentIntent(contentIntent);
                notification = notificationBuilder.build();
                notification.ledARGB = 0xff00ff00;
                notification.ledOnMS = 400;
                notification.ledOffMS = 400;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                // Sound here is the system default, unlike the call notifications, which carry
                // their own ring.
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_LIGHTS;

                notificationManager.notify(
                        notifyID, notification);
                notifyID++;
                if (notifyID > 100)
                    notifyID = 0;
            } else {
                // Pre-Jelly Bean branch, using the old constructor, default sound and LED
                // blinking.
                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);

                @DrawableRes int icon = LibGlobal.getDrawableIcon();
                CharSequence tickerText = message;
                long when = System.currentTimeMillis();

                notification = new Notification(icon, tickerText, when);
                notification.ledARGB = 0xff00ff00;
                notification.ledOnMS = 400;
                notification.ledOffMS = 400;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.defaults |= Notification.DEFAULT_SOUND;

                CharSequence contentTitle = "lumani";
                tickerText = useraccount + ": " + message;

                notificationIntent = new Intent();
                String packageName = context.getPackageName();
                String className = packageName +  LibGlobal.getMainActivityStr();
                notificationIntent.setComponent(new ComponentName(packageName, className));
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra("class", LibGlobal.getNothingclassNameStr());
                notificationIntent.putExtra("messageKind", "DISC");
                notificationIntent.putExtra("forground", foreground);
                notificationIntent.putExtra("runningActivity", runningActivity);
                notificationIntent.putExtra("username", username);
                notificationIntent.putExtra("useraccount", useraccount);
                notificationIntent.putExtra("notifyID", notifyID);
                notificationIntent.putExtra("message", message);
                notificationIntent.setAction(""+System.currentTimeMillis());

                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationManager.notify(
                        notifyID, notification);
                notifyID++;
                if (notifyID > 100)
                    notifyID = 0;
            }
    }

    /**
     * Runs the task check on an AsyncTask worker thread, comparing against the chat class. It
     * returns the same 0, 1 or 2 codes as checkTaskInfo.
     */
    class ActivityCheck extends AsyncTask<Context, Void, Integer> {
        @Override
        protected Integer doInBackground(Context... args) {
            // The application context is used, so the check does not hold a reference to the
            // caller's context.
            return checkTaskInfo(args[0].getApplicationContext(), "com.cyvirel.lumani.Chat");
        }
        /**
         * Returns 1 when the first task whose top and base activities both belong to this package
         * has the given class on top. It returns 2 when such a task has another activity on top,
         * and 0 when there is no such task.
         */
        private Integer checkTaskInfo(Context context, String classname) {
            Integer ret;

            ret = 0;
            ActivityManager activityManager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
            // getRunningTasks asks for up to 100 tasks. From API 21 on, the system returns only
            // the caller's own tasks, which are the ones this loop looks for.
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(100);
            if (taskInfo == null) {
                ret = 0;
                return(ret);
            }
            String mainActivityName = context.getPackageName();
            for (ActivityManager.RunningTaskInfo info : taskInfo) {
                // Tasks whose top or base activity belongs to another package are skipped, so only
                // tasks fully inside this app count.
                if (!info.topActivity.getPackageName().equals(mainActivityName))
                    continue;
                if (!info.baseActivity.getPackageName().equals(mainActivityName))
                    continue;
                Log.d("GcLumaniService", "MARKTEST: topActivity is " + info.topActivity.getClassName());
                Log.d("GcLumaniService", "MARKTEST: baseActivity is " + info.baseActivity.getClassName());
                // 2 means the app has a task in front but the named class is not on top. It is
                // overwritten with 1 just below if the class matches.
                ret = 2;
                if (info.topActivity.getClassName().equals(classname)) {
                    ret = 1;
                }
                // Only the first matching task is checked. For example, if that task shows Chat on
                // top the result is 1, and no later task is examined.
                break;

            }
            return(ret);
        }
    }

    /**
     * Same check as the inner class, run on the caller's thread. The StartViewMain* methods use it
     * to skip launching ViewMain while the chat screen is on top.
     */
    private Integer checkTaskInfo(Context context, String classname) {
        Integer ret;

        ret = 0;
        ActivityManager activityManager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
        // A null list from the system is treated the same as having no app task: the result is 0.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(100);
        if (taskInfo == null) {
            ret = 0;
            return(ret);
        }
        String mainActivityName = context.getPackageName();
        // The loop takes the first task whose top and base activities both come from this package,
        // then decides between 1 and 2 from its top class.
        for (ActivityManager.RunningTaskInfo info : taskInfo) {
            if (!info.topActivity.getPackageName().equals(mainActivityName))
                continue;
            if (!info.baseActivity.getPackageName().equals(mainActivityName))
                continue;
            Log.d("GcLumaniService", "MARKTEST: topActivity is " + info.topActivity.getClassName());
            Log.d("GcLumaniService", "MARKTEST: baseActivity is " + info.baseActivity.getClassName());
            // Callers only check for 1. A result of 2, meaning another app screen is on top, is
            // handled the same as 0.
            ret = 2;
            if (info.topActivity.getClassName().equals(classname)) {
                ret = 1;
            }
            break;

        }
        return(ret);
    }

    /**
     * Opens ShowInfo with the given fields. In onMessage the messageid and message slots carry a
     * localized title and body, not message data.
     */
    public void StartShowInfoActivity(String username, String useraccount, String messageid, String message, int result) {

        Intent intent = new Intent(getApplicationContext(), ShowInfo.class);
        intent.putExtra("username", username);
        intent.putExtra("useraccount", useraccount);
        intent.putExtra("messageid", messageid);
        intent.putExtra("message", message);
        intent.putExtra("result", result);

        // NEW_TASK is required to start an activity from a service. CLEAR_TOP and SINGLE_TOP bring
        // back an existing ShowInfo instance instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
    }

    /**
     * Opens ViewMain for a distance event unless the chat screen is on top. For example, a status
     * of 2, meaning another app screen is showing, still launches it.
     */
    public void StartViewMainDistanceActivity(int primitive, String messageKind, String username,
                                              String useraccount, String messageid, String message,
                                              String devicemac, String near_far, int result) {
        // The check runs on the calling thread, so the launch decision is made from the tasks as
        // they stand at the moment of the call.
        Integer mainActivityStartedStatus = checkTaskInfo(this, "com.cyvirel.lumani.Chat");
        // Start only when the chat screen is not already on top
        if (mainActivityStartedStatus != 1) {
            Intent intent = new Intent(getApplicationContext(), ViewMain.class);
            intent.putExtra("primitive", primitive);
            intent.putExtra("messageKind", messageKind);
            intent.putExtra("username", username);
            intent.putExtra("useraccount", useraccount);
            intent.putExtra("messageid", messageid);
            intent.putExtra("message", message);
            intent.putExtra("result", result);
            intent.putExtra("devicemac", devicemac);
            intent.putExtra("near_far", near_far);
            // The "class" extra names a class as a plain string. Whatever reads it on the ViewMain
            // side has to recognise exactly this text.
            intent.putExtra("class", "ListLightActivity.class");

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        }
    }

    /**
     * Opens ViewMain for a sensor alarm event under the same chat-on-top rule. The deviceid
     * argument is not passed on.
     */
    public void StartViewMainSensorAlarmOnOffActivity(int primitive, String messageKind, String username,
                                             String useraccount, String messageid, String message,
                                             String devicemac, String deviceid, int result) {
        Integer mainActivityStartedStatus = checkTaskInfo(this, "com.cyvirel.lumani.Chat");
        // Start only when the chat screen is not already on top
        if (mainActivityStartedStatus != 1) {
            Intent intent = new Intent(getApplicationContext(), ViewMain.class);
            intent.putExtra("primitive", primitive);
            intent.putExtra("messageKind", messageKind);
            intent.putExtra("username", username);
            intent.putExtra("useraccount", useraccount);
            intent.putExtra("messageid", messageid);
            intent.putExtra("message", message);
            intent.putExtra("result", result);
            intent.putExtra("devicemac", devicemac);
            intent.putExtra("deviceid", "");            // Do no use, but should write
            intent.putExtra("class", "ListLightActivity.class");

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        }
    }

    /**
     * Opens ViewMain for a door lock event under the same rule. It passes the lock action string,
     * while the deviceid slot is sent as an empty string.
     */
    public void StartViewMainDoorLockActivity(int primitive, String messageKind, String username,
        String useraccount, String messageid, String message,
        String devicemac, String deviceid, String action, int result) {
        Integer mainActivityStartedStatus = checkTaskInfo(this, "com.cyvirel.lumani.Chat");
        // Start only when the chat screen is not already on top
        if (mainActivityStartedStatus != 1) {
            Intent intent = new Intent(getApplicationContext(), ViewMain.class);
            intent.putExtra("primitive", primitive);
            intent.putExtra("messageKind", messageKind);
            intent.putExtra("username", username);
            intent.putExtra("useraccount", useraccount);
            intent.putExtra("messageid", messageid);
            intent.putExtra("message", message);
            intent.putExtra("result", result);
            intent.putExtra("devicemac", devicemac);
            intent.putExtra("deviceid", "");            // Do no use, but should write
            intent.putExtra("action", action);
            intent.putExtra("class", "ListLightActivity.class");

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        }
    }

    /**
     * Generic ViewMain launch with empty device fields, targeting the main activity class through
     * the "class" extra. It is skipped when the chat screen is on top.
     */
    public void StartViewMainActivity(int primitive, String messageKind, String username, String useraccount, String messageid, String message, int result) {
        Integer mainActivityStartedStatus = checkTaskInfo(this, "com.cyvirel.lumani.Chat");
        // Start only when the chat screen is not already on top
        if (mainActivityStartedStatus != 1) {
            Intent intent = new Intent(getApplicationContext(), ViewMain.class);
            intent.putExtra("primitive", primitive);
            intent.putExtra("messageKind", messageKind);
            intent.putExtra("username", username);
            intent.putExtra("useraccount", useraccount);
            intent.putExtra("messageid", messageid);
            intent.putExtra("message", message);
            intent.putExtra("result", result);
            intent.putExtra("devicemac", "");
            intent.putExtra("near_far", "");
            // devicemac and near_far are filled with empty strings so ViewMain finds the same set
            // of keys as it does for distance launches.
            intent.putExtra("class", "MainActivity.class");

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        }
    }

    /**
     * Starts MainActivity with routing extras that point it at the chat for the given user.
     * forground is sent as false and runningActivity as 0.
     */
    public void StartMainActivityIM(String username, String useraccount) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("class", "Chat.class");
        intent.putExtra("messageKind", "IM");
        intent.putExtra("username", username);
        intent.putExtra("useraccount", useraccount);

        intent.putExtra("forground", false);
        intent.putExtra("runningActivity", 0);

        startActivity(intent);
    }

    /**
     * Starts MainActivity routed to the ring answer screen with messageKind CALL for the given
     * user.
     */
    public void StartMainActivityCall(String username, String useraccount) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("class", "RingAnswer.class");
        intent.putExtra("messageKind", "CALL");
        intent.putExtra("username", username);
        intent.putExtra("useraccount", useraccount);

        intent.putExtra("forground", false);
        intent.putExtra("runningActivity", 0);

        startActivity(intent);
    }

    /**
     * Starts MainActivity without any routing class or messageKind, passing only the foreground
     * and running-activity placeholders.
     */
    public void StartMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("forground", false);
        intent.putExtra("runningActivity", 0);

        startActivity(intent);
    }

    public void StartRingAnswerActivity() {
    }

    public void StartViewMainCallActivity(String messageKind, String username, String useraccount, String messageid, int result) {
    }

    /**
     * Plays the default notification sound once through a Ringtone. Nothing is posted, so this
     * leaves no entry in the notification shade.
     */
    public void playSystemNotification()
    {
        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), defaultRingtoneUri);
        ringtone.play();
    }
    /**
     * Handles a message at once. It reads the known data keys, checks whether the app is in the
     * foreground and which activity is running, then picks one action by messageKind. A null
     * messageKind is treated like an ordinary IM.
     */
    protected void onMessage(Context context, RemoteMessage recentMessage) {
        String message = null;
        String messageKind = null;
        String username = null;
        String useraccount = null;
        String messageid = null;

        Map<String, String> data = recentMessage.getData();
        String from = recentMessage.getFrom();

        // The data is copied into a Bundle, and the fields are then read back from it. A key that
        // is absent comes back as null.
        Bundle msgStrings = new Bundle();
        Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> pair = iter.next();
            String key = pair.getKey();
            String value = pair.getValue();
            msgStrings.putString(key, value);
        }

        messageKind = (String)msgStrings.get("messageKind");
        message = (String)msgStrings.get("message");
        username = (String)msgStrings.get("username");
        useraccount = (String)msgStrings.get("useraccount");
        messageid = (String)msgStrings.get("messageid");
        String action2str = (String) msgStrings.get("dialMethodStr");
        String extrastring1 = (String) msgStrings.get("extrastring1");
        String extrastring2 = (String) msgStrings.get("extrastring2");
        String extrastring3 = (String) msgStrings.get("extrastring3");
        String extrastring4 = (String) msgStrings.get("extrastring4");

        Log.e("C2DM", "MARKTEST: onMessage: " + message);

        // Defaults of false and 0 stand if either check below is interrupted or fails, so the
        // handling carries on as if the app were in the background.
        boolean foreground = false;
        ForegroundCheckTask checkTask = new ForegroundCheckTask();
        try {
            // get() blocks this thread until the background check finishes. That is acceptable
            // here because Firebase delivers messages off the main thread.
            foreground = checkTask.execute(context).get();
            Log.e("C2DM", "MARKTEST: foregroud: " + foreground);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // The running-activity code chooses between the long and short ring for calls before
        // Android O and is passed on in the notification extras.
        Integer runningActivity = 0;
        GcActivityCheck activityCheck = new GcActivityCheck();
        try {
            runningActivity = activityCheck.execute(context).get();
            Log.e("C2DM", "MARKTEST: runningActivity: " + runningActivity);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // The kinds are tested in order: CALL, DISC, PUSH, DISTANCE, then the remaining kinds.
        // Each comparison first guards against a null messageKind.
        if (messageKind != null && messageKind.compareTo("CALL") == 0) {
            notifyStartCall(context, message, foreground, runningActivity, username, useraccount);
        } else
            if (messageKind != null && messageKind.compareTo("DISC") == 0) {
                notifyStartDisc(context, message, foreground, runningActivity, username, useraccount);
            } else {
                    if (messageKind != null && messageKind.compareTo("PUSH") == 0) {
                        notifyStartPush(context, message, foreground, runningActivity, username, useraccount);
                    } else if (messageKind != null && messageKind.compareTo("DISTANCE") == 0){
                        // The distance flags live on the shared app object and decide between
                        // automatic control, a plain notice, or nothing.
                        LumaniApp myApp = (LumaniApp) getApplicationContext();
                        // With automatic distance control on, extrastring2 is compared directly. A
                        // message reaching this branch has to carry it, and NEAR or FAR picks the
                        // follow-up.
                        if (myApp.autodistanceonoff) {
                            // For NEAR, ViewMain is started with extrastring1 as the device
                            // address and extrastring2 as near_far. When autoDistanceUserNoControl
                            // is nonzero, a ShowInfo notice is shown instead.
                            if (extrastring2.compareTo("NEAR") == 0) {
                                if (myApp.autoDistanceUserNoControl == 0) {
                                    StartViewMainDistanceActivity(VIEW_MAIN_DISTANCE, messageKind, username, useraccount, messageid, message,
                                            extrastring1, extrastring2, 0);
                                } else {
                                    // The notice uses localized strings: the Notify title goes in
                                    // the messageid slot and the text in the message slot.
                                    StartShowInfoActivity("", "", this.getString(R.string.Notify), this.getString(R.string.AlreadyDoAllOn), 0);
                                }
                            } else if (extrastring2.compareTo("FAR") == 0) {
                                if (myApp.autoDistanceUserNoControl == 0) {
                                    StartViewMainDistanceActivity(VIEW_MAIN_DISTANCE, messageKind, username, useraccount, messageid, message,
                                            extrastring1, extrastring2, 0);
                                } else {
                                    StartShowInfoActivity("", "", this.getString(R.string.Notify), this.getString(R.string.AlreadyDoAllOff), 0);
                                }
                            }
                            // The sound plays after any value of extrastring2, including one that
                            // is neither NEAR nor FAR and so started nothing.
                            playSystemNotification();
                        } else {
                            // With automatic control off, ViewMain and the sound are triggered
                            // only when autodistanceNotify is set. Otherwise the message has no
                            // immediate effect.
                            if (myApp.autodistanceNotify) {
                                StartViewMainDistanceActivity(VIEW_MAIN_DISTANCE, messageKind, username, useraccount, messageid, message,
                                         extrastring1, extrastring2, 0);
                                playSystemNotification();
                            }
                        }
                    // AUTOLUX and REMOTECAMERA messages are handled only by the scheduled job
                    } else if (messageKind == null || (messageKind.compareTo("AUTOLUX") != 0
                            && messageKind.compareTo("REMOTECAMERA") != 0)) {
                        // Sensor Alarm
                        if (messageKind != null && messageKind.compareTo("SENSORALARMON") == 0) {
                            // For a sensor alarm, extrastring1 is passed as the device address and
                            // extrastring2 as the device id, then the system sound plays.
                            StartViewMainSensorAlarmOnOffActivity(VIEW_MAIN_SENSORALARMON, messageKind, username, useraccount, messageid, message,
                                    extrastring1, extrastring2, 0);
                            playSystemNotification();
                        } else if (messageKind != null && messageKind.compareTo("DOORLOCK") == 0) {
                            // For a door lock, extrastring1, extrastring2 and extrastring3 become
                            // the device address, device id and action. The sound plays, and a
                            // plain notification with the message is posted as well.
                            StartViewMainDoorLockActivity(VIEW_MAIN_DOORLOCK, messageKind, username, useraccount, messageid, message,
                                    extrastring1, extrastring2, extrastring3, 0);
                            playSystemNotification();
                            showNotificationMessage(message);
                        } else if (messageKind == null || messageKind.compareTo("PUSHWAKEUP") != 0) {
                            // Reached for IM messages, any unrecognised kind and a missing
                            // messageKind. For example, data with no messageKind still posts an IM
                            // notification, with a null message. Only PUSHWAKEUP is excluded here.
                            notifyStart(context, message, foreground, runningActivity, username, useraccount);
                        }
                    }
        }
    }

    /**
     * Asks Firebase for the current instance token and logs it. Because the listener is tied to
     * the activity, it is removed when that activity stops.
     */
    public void getTokenInActivityExample(Activity activity) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener( activity, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // The token is only logged here; this callback does not store it or send
                        // it to the server.
                        String newToken = instanceIdResult.getToken();
                        Log.e("newToken",newToken);
                    }
                });
    }
}
