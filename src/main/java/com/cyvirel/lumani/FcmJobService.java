/*
 * Turns jobs from the Firebase JobDispatcher into user-visible reactions to a pushed message. Each
 * reaction is one or more of a status-bar notification, an activity launch, a broadcast, a sound,
 * or background requests sent through the application object. onStartJob hands the job to a worker
 * thread, and doWork passes the job's extras to onMessage. onMessage reads messageKind and the
 * string extras, waits for a foreground check and a running-activity check, then dispatches by
 * kind. Each notification method has three API-level paths: 26 and up with a channel, 16 to 25
 * with Notification.Builder, and older with the plain constructor. Notification IDs come from
 * wrapping counters, so new notifications sit beside earlier ones until a counter wraps round and
 * reuses an ID.
 */
package com.cyvirel.lumani;

import android.annotation.SuppressLint;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.gson.Gson;
import com.cyvirel.goodcommlibrary.ForegroundCheckTask;
import com.cyvirel.goodcommlibrary.GcActivityCheck;
import com.cyvirel.goodcommlibrary.LibGlobal;
import com.cyvirel.goodcommlibrary.Log;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class FcmJobService extends JobService {

    /**
     * Log tag for the job messages in doWork, testWork and onStartJob; onCreate and onDestroy log
     * under the class name instead.
     */
    private static final String TAG = "MyJobService";
    public static final  int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;

    /**
     * Set to true by onStartJob on the callback thread, and set back to false on the worker thread
     * by doWork, or by testWork, just before jobFinished.
     */
    boolean isWorking = false;
    /**
     * Set by onStopJob and read only by the loop in testWork. No code here sets it back to false,
     * so once set it stays set for the life of this service instance.
     */
    boolean jobCancelled = false;

    private static final int QUERY_PUSH = 2;//responseQueryPush
    private static final int RESET_ALARM_TIMER = 3;
    private static final int QUERY_PUSH_STOP = 4;//responseQueryPushStop


    private static final int MODIFY_uniqueID = 7;
    private static final int MODIFY_nowDeviceToken= 8;

    private static final int MODIFY_executableName= 9;
    private static final int MODIFY_gpsInfoMyName = 10;
    private static final int MODIFY_gpsInfoMyUserAccount  = 11;
    private static final int MODIFY_gpsInfoMyPass  = 12;
    private static final int MODIFY_gpsInfoQueryServerAddress = 13;
    private static final int MODIFY_gpsInfoRealQueryServerAddress = 14;
    private static final int MODIFY_myPhoneNumber = 15;
    private static final int MODIFY_serviceMyPass = 16;

    /**
     * The VIEW_MAIN_* values are written as the "primitive" extra of broadcasts and activity
     * intents, so a receiver can tell which layout of extras follows.
     */
    private static final int VIEW_MAIN_DISTANCE = 40;
    private static final int VIEW_MAIN_AUTOLUX = 47;
    private static final int VIEW_MAIN_REMOTECAMERA = 49;
    private static final int VIEW_MAIN_SENSORALARMON = 50;
    private static final int VIEW_MAIN_DOORLOCK = 51;

    private static final int DISC_ALL = 30;
    private static final int SLOW_ALARM_TIMER = 31;

    private static final int VIEW_MAIN = 1;

    private static final int VIEW_MAIN_CALL = 5;

    /**
     * Shared by notifyStart, notifyStartCall and notifyStartDisc on every API path. Because it is
     * static it outlives a single service instance and keeps counting across jobs. Each post uses
     * the current value and then increments it, wrapping after 100, so IDs run 0 to 100.
     */
    static int notifyID = 0;

    /**
     * Counter for push notifications only, cycling through 2000 to 2100. That range does not meet
     * the 0 to 100 range, so a push never replaces an IM, call or disconnect notification.
     */
    static int notifyIDPush = 2000;

    /**
     * Unlike the other two counters this is an instance field, so it restarts at 8000 whenever a
     * new service instance is created. It cycles through 8000 to 9000.
     */
    public int notifyIDJustMessage = 8000;



    /*
     * Handles a job passed as the message object:
     * processes its extras and finishes the job.
     * */
    private Handler mJobHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage( Message msg) {
            // Because the handler is created during construction without an explicit Looper, this
            // callback runs on the Looper of the thread that built the service. onMessage and its
            // blocking get() calls would therefore run on that thread too.
            Toast.makeText( getApplicationContext(), "JobService task running", Toast.LENGTH_SHORT)
                    .show();
            // msg.obj must be the job's JobParameters. The same object is cast again below to
            // report the job finished once onMessage returns.
            Bundle msgBundle = ((JobParameters)msg.obj).getExtras();
            Context context = getApplicationContext();
            onMessage(context, msgBundle);
            // Passing false tells the dispatcher the job is done and must not be rescheduled.
            jobFinished( (JobParameters) msg.obj, false);
            // Returning true marks the message as handled by this callback.
            return true;
        }
    });


    /**
     * Workout on the new thread
     */
    private void startWorkOnNewThread(final JobParameters jobParameters) {
        // A fresh thread per job keeps onMessage's two blocking get() calls off the thread that
        // delivered onStartJob, so that callback can return at once.
        new Thread(new Runnable() {
            public void run() {
                doWork(jobParameters);
            }
        }).start();
    }

    /**
     * Work task
     */
    private void doWork(JobParameters jobParameters) {
        // The extras bundle may be null; onMessage then does nothing, and the job is still
        // finished below.
        Bundle msgBundle = jobParameters.getExtras();
        Context context = getApplicationContext();
        onMessage(context, msgBundle);
        Log.d(TAG, "Job finished!");
        // isWorking is cleared before jobFinished, so the flag is already false by the time the
        // dispatcher learns that the job has ended.
        isWorking = false;
        // needsReschedule is false, so a job that reaches this line is never run again by the
        // dispatcher.
        jobFinished(jobParameters, false);
    }

    private void testWork(JobParameters jobParameters) {
        // 36000 passes of a 10 ms sleep add up to about 360 seconds, or six minutes of waiting.
        // jobCancelled is checked about every 10 ms, so onStopJob can end the loop early, and an
        // early return skips jobFinished.
        for (int i = 0; i < 36000; i++) {
            if (jobCancelled) {
                return;
            }
            try {
                // Any exception from sleep, including an interrupt, is caught and ignored, so the
                // loop simply goes on to the next pass.
                Thread.sleep(10);
            } catch (Exception e) {

            }
        }
        Log.d(TAG, "Job finished!");
        isWorking = false;
        jobFinished(jobParameters, false);
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Log.d(TAG, "Performing long running task in scheduled job");
        // Returning true below tells the dispatcher that work goes on in the background and that
        // jobFinished will be called later from doWork.
        isWorking = true;
        startWorkOnNewThread(jobParameters);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Only testWork polls this flag, so the thread that is already running doWork is not
        // stopped by it.
        jobCancelled = true;
        boolean needsReschedule = false;
        jobFinished(jobParameters, needsReschedule);
        // In JobDispatcher the return value of onStopJob asks whether to retry the job; false
        // means the job is dropped.
        return false;
    }

    @Override
    public void onCreate() {
        // Lifecycle logs only; creation and teardown otherwise fall through to JobService.
        Log.d("FcmJobService", "DEVTEST: onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d("FcmJobService", "DEVTEST: onDestroy");
        super.onDestroy();
    }

    /**
     * Broadcasts a distance result on the shared monitor action. Primitive VIEW_MAIN_DISTANCE
     * tells receivers that "devicemac" and "near_far" are present alongside the common message
     * fields.
     */
    public void SendBroadcastViewMainDistance(String messageKind, String username, String useraccount, String messageid, String message,String deviceMac, String nearFar, int result) {
        Intent i = new Intent("com.cyvirel.lumani.GCIMMONITOR");
        i.putExtra("primitive", VIEW_MAIN_DISTANCE);
        i.putExtra("messageKind", messageKind);
        i.putExtra("username", username);
        i.putExtra("useraccount", useraccount);
        i.putExtra("messageid", messageid);
        i.putExtra("message", message);
        i.putExtra("result", result);
        i.putExtra("devicemac", deviceMac);
        i.putExtra("near_far", nearFar);
        sendBroadcast(i);
    }

    /**
     * Same common fields as the distance broadcast, with VIEW_MAIN_AUTOLUX as primitive and
     * "groupname" and "luxstr" as extras.
     */
    public void SendBroadcastViewMainAutoLux(String messageKind, String username, String useraccount, String messageid, String message,String groupName, String luxStr, int result) {
        Intent i = new Intent("com.cyvirel.lumani.GCIMMONITOR");
        i.putExtra("primitive", VIEW_MAIN_AUTOLUX);
        i.putExtra("messageKind", messageKind);
        i.putExtra("username", username);
        i.putExtra("useraccount", useraccount);
        i.putExtra("messageid", messageid);
        i.putExtra("message", message);
        i.putExtra("result", result);
        i.putExtra("groupname", groupName);
        i.putExtra("luxstr", luxStr);
        sendBroadcast(i);
    }

    /**
     * onMessage calls this for REMOTECAMERA, passing extrastring1 as action, extrastring2 as
     * userPass and extrastring3 as fileName, with result 0.
     */
    public void SendBroadcastViewMainRemoteCamera(String messageKind, String username, String useraccount, String messageid, String message,String action, String userPass, String fileName, int result) {
        Intent i = new Intent("com.cyvirel.lumani.GCIMMONITOR");
        i.putExtra("primitive", VIEW_MAIN_REMOTECAMERA);
        i.putExtra("messageKind", messageKind);
        i.putExtra("username", username);
        i.putExtra("useraccount", useraccount);
        i.putExtra("messageid", messageid);
        i.putExtra("message", message);
        i.putExtra("result", result);
        i.putExtra("action", action);
        i.putExtra("userpass", userPass);
        i.putExtra("filename", fileName);
        // setPackage limits delivery of this broadcast to receivers in this app's own package.
        i.setPackage(getPackageName());
        sendBroadcast(i);
    }

    /**
     * Sensor alarm broadcast with primitive VIEW_MAIN_SENSORALARMON and the extras "devicemac" and
     * "deviceid".
     */
    public void SendBroadcastViewMainSensorAlarmOnOff(String messageKind, String username, String useraccount, String messageid, String message, String deviceMac, String deviceId, int result) {
        Intent i = new Intent("com.cyvirel.lumani.GCIMMONITOR");
        i.putExtra("primitive", VIEW_MAIN_SENSORALARMON);
        i.putExtra("messageKind", messageKind);
        i.putExtra("username", username);
        i.putExtra("useraccount", useraccount);
        i.putExtra("messageid", messageid);
        i.putExtra("message", message);
        i.putExtra("result", result);
        i.putExtra("devicemac", deviceMac);
        i.putExtra("deviceid", deviceId);
        sendBroadcast(i);
    }

    /**
     * Door lock broadcast with primitive VIEW_MAIN_DOORLOCK and the extras "devicemac", "deviceid"
     * and "action".
     */
    public void SendBroadcastViewMainDoorLock(String messageKind, String username, String useraccount, String messageid, String message,String deviceMac, String deviceId, String action, int result) {
        Intent i = new Intent("com.cyvirel.lumani.GCIMMONITOR");
        i.putExtra("primitive", VIEW_MAIN_DOORLOCK);
        i.putExtra("messageKind", messageKind);
        i.putExtra("username", username);
        i.putExtra("useraccount", useraccount);
        i.putExtra("messageid", messageid);
        i.putExtra("message", message);
        i.putExtra("result", result);
        i.putExtra("devicemac", deviceMac);
        i.putExtra("deviceid", deviceId);
        i.putExtra("action", action);

        sendBroadcast(i);
    }



    /**
     * Generic broadcast with primitive VIEW_MAIN and only the common fields: kind, user, account,
     * message ID, message and result.
     */
    public void SendBroadcastViewMain(String messageKind, String username, String useraccount, String messageid, String message, int result) {
        Intent i = new Intent("com.cyvirel.lumani.GCIMMONITOR");
        i.putExtra("messageKind", messageKind);
        i.putExtra("primitive", VIEW_MAIN);
        i.putExtra("username", username);
        i.putExtra("useraccount", useraccount);
        i.putExtra("messageid", messageid);
        i.putExtra("message", message);
        i.putExtra("result", result);
        sendBroadcast(i);
    }

    /**
     * Posts an IM notification on API 26 and up through channel "channel_id_1". Tapping it starts
     * the activity whose class name comes from LibGlobal, carrying the chat class name and "IM" as
     * messageKind. The method is synchronized on this service instance, so two calls on the same
     * instance cannot interleave while reading and advancing notifyID.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private synchronized void notifyStart_1(Context context, String message, boolean foreGroundProcess, Integer runningActivity, String targetName, String targetAccount) {
        int icon = LibGlobal.getDrawableIcon();
        long when = System.currentTimeMillis();
        // The account is used as the title prefix of the body text. For example, account "acct1"
        // and message "hi" give content "acct1: hi", which is also used as ticker text, while the
        // visible title is a fixed app name.
        String title = targetAccount;
        String content = title +": "+message;
        String ticker = content;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Log.e("sendNotification", " in Messaging Service");
        Intent startPendingMessageIntent = new Intent();
        String packageName = context.getPackageName();
        // The class name is the package name with LibGlobal's string appended directly, with no
        // separator added, so that string must supply whatever joins the two.
        startPendingMessageIntent.setComponent(new ComponentName(packageName,packageName+ LibGlobal.getMainActivityStr()));
        // A service has no task of its own, so NEW_TASK is needed. CLEAR_TOP with SINGLE_TOP
        // reuses an existing instance of the target at the top of its task, which then gets the
        // intent through onNewIntent.
        startPendingMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startPendingMessageIntent.putExtra("class",LibGlobal.getChatclassNameStr());
        startPendingMessageIntent.putExtra("messageKind","IM");
        // The key is spelled "forground", and the receiving activity must read it under exactly
        // that spelling.
        startPendingMessageIntent.putExtra("forground",foreGroundProcess);
        startPendingMessageIntent.putExtra("runningActivity", runningActivity);
        startPendingMessageIntent.putExtra("username",targetName);
        startPendingMessageIntent.putExtra("useraccount",targetAccount);
        // This is the value of notifyID before the increment at the end of the method, so it
        // matches the ID this notification is posted under.
        startPendingMessageIntent.putExtra("notifyID", notifyID);
        startPendingMessageIntent.putExtra("message", message);
        // A unique action makes this Intent differ from earlier ones, so PendingIntent.getActivity
        // with request code 0 returns a new PendingIntent rather than rewriting the extras of a
        // notification already shown. Two posts in the same millisecond would share an action.
        startPendingMessageIntent.setAction(""+System.currentTimeMillis());

        // FLAG_UPDATE_CURRENT copies the new extras into a matching PendingIntent if one exists,
        // and the unique action above keeps such a match to the same millisecond.
        PendingIntent pendingStartMessage = PendingIntent.getActivity(context, 0,
                startPendingMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A channel is required on API 26 and up. Calling createNotificationChannel again with the
        // same ID does not add a second channel, so calling it on every post is harmless.
        NotificationChannel channel = new NotificationChannel("channel_id_1","channel_name_1", NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Only small icon, title and body are shown. setOngoing keeps it from being swiped away,
        // while setAutoCancel removes it when tapped. The builder uses this service as its
        // context, although the intent above uses the caller's context.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "channel_id_1")
                .setSmallIcon(icon)
                .setWhen(when)
                .setTicker(ticker)
                .setContentTitle("lumani")
                .setContentText(content)
                .setOngoing(true)
                .setNumber(100)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingStartMessage);
        Notification notice = mBuilder.build();

        // Posting under an ID that is still showing replaces that notification, which happens once
        // the counter has wrapped past 100.
        notificationManager.notify(notifyID, notice);

        // Wrap rule: at 100 the post uses ID 100, the counter becomes 101, and it is reset to 0.
        // That gives 101 distinct IDs before reuse.
        notifyID++;
        if (notifyID > 100) {
            notifyID = 0;
        }
    }

    @SuppressLint("NewApi")
    public void notifyStart(Context context, String message, boolean foreGroundProcess, Integer runningActivity, String targetName, String targetAccount) {

        if (Build.VERSION.SDK_INT >= 26) {
            notifyStart_1( context, message,  foreGroundProcess,  runningActivity,  targetName,  targetAccount);
        } else if (Build.VERSION.SDK_INT >= 16) {
            // The branches below 26 get NotificationManager from the caller's context rather than
            // from this service.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            int icon = LibGlobal.getDrawableIcon();
            long when = System.currentTimeMillis();
            String title = targetAccount;
            String content = title +": "+message;
            String ticker = content;

            Intent startPendingMessageIntent = new Intent();
            String packageName = context.getPackageName();
            startPendingMessageIntent.setComponent(new ComponentName(packageName,packageName+ LibGlobal.getMainActivityStr()));
            startPendingMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startPendingMessageIntent.putExtra("class",LibGlobal.getChatclassNameStr());
            startPendingMessageIntent.putExtra("messageKind","IM");
            startPendingMessageIntent.putExtra("forground",foreGroundProcess);
            startPendingMessageIntent.putExtra("runningActivity", runningActivity);
            startPendingMessageIntent.putExtra("username",targetName);
            startPendingMessageIntent.putExtra("useraccount",targetAccount);
            startPendingMessageIntent.putExtra("notifyID", notifyID);
            startPendingMessageIntent.putExtra("message", message);
            startPendingMessageIntent.setAction(""+System.currentTimeMillis());

            PendingIntent pendingStartMessage = PendingIntent.getActivity(context, 0,
                startPendingMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // BigTextStyle, available from API 16, lets the full "account: message" text expand
            // beyond one line, with a fixed summary line under it.
            Notification notice = new Notification.Builder(this)
                    .setSmallIcon(icon)
                    .setWhen(when)
                    .setTicker(ticker)
                    .setContentTitle("lumani")
                    .setContentText(content)
                    .setOngoing(true)
                    .setNumber(100)
                    .setStyle(new Notification.BigTextStyle().bigText(content)
                        .setBigContentTitle("lumani")
                        .setSummaryText("From Lumani"))
                    .setAutoCancel(false)
                    .setContentIntent(pendingStartMessage)
                    .build();

            // The LED blinks 400 ms on and 400 ms off; FLAG_SHOW_LIGHTS turns the LED on and
            // DEFAULT_SOUND adds the default notification sound.
            notice.ledARGB = 0xFF00FF00;
            notice.ledOnMS = 400;
            notice.ledOffMS = 400;
            notice.flags |= Notification.FLAG_SHOW_LIGHTS;
            notice.defaults |= Notification.DEFAULT_SOUND;
            notice.defaults |= Notification.DEFAULT_LIGHTS;

            notificationManager.notify(notifyID, notice);

            notifyID++;
            if (notifyID > 100) {
                notifyID = 0;
            }

        } else {
            // Path for API levels below 16, where Notification.Builder is unavailable.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            int icon = LibGlobal.getDrawableIcon();
            long when = System.currentTimeMillis();
            // With the old constructor the message alone is the ticker text, with no account
            // prefix.
            Notification notice = new Notification(icon, message, when);

            notice.ledARGB = 0xFF00FF00;
            notice.ledOnMS = 400;
            notice.ledOffMS = 400;
            notice.flags |= Notification.FLAG_SHOW_LIGHTS;
            notice.defaults |= Notification.DEFAULT_SOUND;

            String title = targetAccount;
            String content = title +": "+message;
            String ticker = content;

            // The launch intent and its PendingIntent are built with the same extras as on the
            // other paths.
            Intent startPendingMessageIntent = new Intent();
            String packageName = context.getPackageName();
            startPendingMessageIntent.setComponent(new ComponentName(packageName,packageName+ LibGlobal.getMainActivityStr()));
            startPendingMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startPendingMessageIntent.putExtra("class",LibGlobal.getChatclassNameStr());
            startPendingMessageIntent.putExtra("messageKind","IM");
            startPendingMessageIntent.putExtra("forground",foreGroundProcess);
            startPendingMessageIntent.putExtra("runningActivity",runningActivity);
            startPendingMessageIntent.putExtra("username",targetName);
            startPendingMessageIntent.putExtra("useraccount",targetAccount);
            startPendingMessageIntent.putExtra("notifyID", notifyID);
            startPendingMessageIntent.putExtra("message", message);
            startPendingMessageIntent.setAction(""+System.currentTimeMillis());

            PendingIntent pendingStartMessage = PendingIntent.getActivity(context, 0,
                startPendingMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The counter rules are the same as on the other paths: post under the current
            // notifyID, then advance and wrap after 100.
            notificationManager.notify(notifyID, notice);

            notifyID++;
            if (notifyID > 100) {
                notifyID = 0;
            }
        }


    }


    /**
     * Posts a plain notification that opens MainActivity. FLAG_ONE_SHOT lets its PendingIntent
     * fire only once. The fixed ID 0 lies inside the range notifyID cycles through, so this and an
     * IM, call or disconnect notification with ID 0 replace each other.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void sendNotificationChannel(String messageBody) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Log.e("sendNotification", " in Messaging Service");
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationChannel channel = new NotificationChannel("channel_id_1","channel_name_1", NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel_id_1")
                .setSmallIcon(LibGlobal.getDrawableIcon())
                .setContentTitle("lumani")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);

        notificationManager.notify(0, notificationBuilder.build());
    }


    /**
     * API 26 and up path for a bare message with no sender. It opens MainActivity directly and
     * uses a drawable resource as icon instead of LibGlobal's icon.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showNotificationMessage_1( String message) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        long when = System.currentTimeMillis();
        String content = message;
        String ticker = content;

        // Unlike the IM path this targets MainActivity explicitly, so no component string is
        // assembled.
        Intent startPendingMessageIntent = new Intent(this,MainActivity.class);
        startPendingMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startPendingMessageIntent.putExtra("class","MainActivity.class");
        startPendingMessageIntent.putExtra("messageKind","IM");
        // Here "forground" and "runningActivity" are stored as int 0, whereas the IM, call and
        // disconnect notifications store a boolean and an Integer under the same keys.
        startPendingMessageIntent.putExtra("forground",0);
        startPendingMessageIntent.putExtra("runningActivity", 0);
        startPendingMessageIntent.putExtra("username","");
        startPendingMessageIntent.putExtra("useraccount","");
        // Carries the ID from the instance counter notifyIDJustMessage, which is the same ID used
        // in the notify call below.
        startPendingMessageIntent.putExtra("notifyID", notifyIDJustMessage);
        startPendingMessageIntent.putExtra("message", message);
        startPendingMessageIntent.setAction(""+System.currentTimeMillis());

        PendingIntent pendingStartMessage = PendingIntent.getActivity(this, 0,
                startPendingMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "channel_id_1")
                .setSmallIcon(R.drawable.lumaware)
                .setWhen(when)
                .setTicker(ticker)
                .setContentTitle("lumani")
                .setContentText(content)
                .setOngoing(true)
                .setNumber(100)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingStartMessage);
        Notification notice = mBuilder.build();

        // The channel is created after the builder has been built but before notify, and that
        // order is enough, because the channel only has to exist when the notification is posted.
        NotificationChannel channel = new NotificationChannel("channel_id_1","channel_name_1", NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);

        notificationManager.notify(notifyIDJustMessage, notice);

        // IDs cycle from 8000 to 9000 inclusive, 1001 values, and then the counter starts again at
        // 8000.
        notifyIDJustMessage++;
        if(notifyIDJustMessage > 9000)notifyIDJustMessage = 8000;
    }

    /**
     * Called from onMessage for DOORLOCK to show a bare message, choosing the build path by API
     * level as notifyStart does.
     */
    @SuppressLint("NewApi")
    public void showNotificationMessage( String message) {

        if (Build.VERSION.SDK_INT >= 26) {
            showNotificationMessage_1( message);
        } else if (Build.VERSION.SDK_INT >= 16) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            long when = System.currentTimeMillis();
            String content = message;
            String ticker = content;

            Intent startPendingMessageIntent = new Intent(this,MainActivity.class);
            startPendingMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startPendingMessageIntent.putExtra("class","MainActivity.class");
            startPendingMessageIntent.putExtra("messageKind","IM");
            startPendingMessageIntent.putExtra("forground",0);
            startPendingMessageIntent.putExtra("runningActivity", 0);
            startPendingMessageIntent.putExtra("username","");
            startPendingMessageIntent.putExtra("useraccount","");
            startPendingMessageIntent.putExtra("notifyID", notifyIDJustMessage);
            startPendingMessageIntent.putExtra("message", message);
            startPendingMessageIntent.setAction(""+System.currentTimeMillis());

            PendingIntent pendingStartMessage = PendingIntent.getActivity(this, 0,
                    startPendingMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notice = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.lumaware)
                    .setWhen(when)
                    .setTicker(ticker)
                    .setContentTitle("lumani")
                    .setContentText(content)
                    .setOngoing(true)
                    .setNumber(100)
                    .setStyle(new Notification.BigTextStyle().bigText(content)
                            .setBigContentTitle("lumani")
                            .setSummaryText("From Lumani"))
                    .setAutoCancel(false)
                    .setContentIntent(pendingStartMessage)
                    .build();

            notice.ledARGB = 0xFF00FF00;
            notice.ledOnMS = 400;
            notice.ledOffMS = 400;
            notice.flags |= Notification.FLAG_SHOW_LIGHTS;
            notice.defaults |= Notification.DEFAULT_SOUND;
            notice.defaults |= Notification.DEFAULT_LIGHTS;

            notificationManager.notify(notifyIDJustMessage, notice);

            notifyIDJustMessage++;
            if(notifyIDJustMessage > 9000)notifyIDJustMessage = 8000;

        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            long when = System.currentTimeMillis();

            // Below API 16 the message is shown only as ticker text, with the drawable resource as
            // icon.
            Notification notice = new Notification(R.drawable.lumaware, message, when);

            notice.ledARGB = 0xFF00FF00;
            notice.ledOnMS = 400;
            notice.ledOffMS = 400;
            notice.flags |= Notification.FLAG_SHOW_LIGHTS;
            notice.defaults |= Notification.DEFAULT_SOUND;

            Intent startPendingMessageIntent = new Intent(this,MainActivity.class);
            startPendingMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startPendingMessageIntent.putExtra("class","MainActivity.class");
            startPendingMessageIntent.putExtra("messageKind","IM");
            startPendingMessageIntent.putExtra("forground",0);
            startPendingMessageIntent.putExtra("runningActivity", 0);
            startPendingMessageIntent.putExtra("username","");
            startPendingMessageIntent.putExtra("useraccount","");
            startPendingMessageIntent.putExtra("notifyID", notifyIDJustMessage);
            startPendingMessageIntent.putExtra("message", message);
            startPendingMessageIntent.setAction(""+System.currentTimeMillis());

            PendingIntent pendingStartMessage = PendingIntent.getActivity(this, 0,
                    startPendingMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationManager.notify(notifyIDJustMessage, notice);

            notifyIDJustMessage++;
            if(notifyIDJustMessage > 9000)notifyIDJustMessage = 8000;
        }


    }


    /**
     * Push variant of the IM notification for API 26 and up. It is identical except that it draws
     * IDs from notifyIDPush, so push notifications never replace IM ones.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void notifyStartPush_1( Context context, String message, boolean foreGroundProcess, Integer runningActivity, String targetName, String targetAccount) {

        int icon = LibGlobal.getDrawableIcon();
        long when = System.currentTimeMillis();
        String title = targetAccount;
        String content = title +": "+message;
        String ticker = content;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Log.e("sendNotification", " in Messaging Service");
        Intent startPendingMessageIntent = new Intent();
        String packageName = context.getPackageName();
        startPendingMessageIntent.setComponent(new ComponentName(packageName,packageName+ LibGlobal.getMainActivityStr()));
        startPendingMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startPendingMessageIntent.putExtra("class",LibGlobal.getChatclassNameStr());
        startPendingMessageIntent.putExtra("messageKind","IM");
        startPendingMessageIntent.putExtra("forground",foreGroundProcess);
        startPendingMessageIntent.putExtra("runningActivity", runningActivity);
        startPendingMessageIntent.putExtra("username",targetName);
        startPendingMessageIntent.putExtra("useraccount",targetAccount);
        // The ID placed in the intent equals the one this notification is posted under, before
        // notifyIDPush advances.
        startPendingMessageIntent.putExtra("notifyID", notifyIDPush);
        startPendingMessageIntent.putExtra("message", message);
        startPendingMessageIntent.setAction(""+System.currentTimeMillis());

        PendingIntent pendingStartMessage = PendingIntent.getActivity(context, 0,
                startPendingMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Since android Oreo notification channel is needed.
        NotificationChannel channel = new NotificationChannel("channel_id_1","channel_name_1", NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "channel_id_1")
                .setSmallIcon(icon)
                .setWhen(when)
                .setTicker(ticker)
                .setContentTitle("lumani")
                .setContentText(content)
                .setOngoing(true)
                .setNumber(100)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingStartMessage);
        Notification notice = mBuilder.build();

        // A push posted after the counter has wrapped replaces the push notification that was
        // posted 101 posts earlier under the same ID, if that one is still showing.
        notificationManager.notify(notifyIDPush, notice);

        // IDs cycle from 2000 to 2100 inclusive, 101 values.
        notifyIDPush++;
        if(notifyIDPush > 2100)notifyIDPush = 2000;
    }

    /**
     * Called from onMessage for messageKind "PUSH" and dispatches by API level like notifyStart.
     */
    @SuppressLint("NewApi")
    public void notifyStartPush(Context context, String message, boolean foreGroundProcess, Integer runningActivity, String targetName, String targetAccount) {

        if (Build.VERSION.SDK_INT >= 26) {
            notifyStartPush_1( context,message,  foreGroundProcess, runningActivity,  targetName,  targetAccount);
        } else if (Build.VERSION.SDK_INT >= 16) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            int icon = LibGlobal.getDrawableIcon();
            long when = System.currentTimeMillis();
            String title = targetAccount;
            String content = title +": "+message;
            String ticker = content;

            Intent startPendingMessageIntent = new Intent();
            String packageName = context.getPackageName();
            startPendingMessageIntent.setComponent(new ComponentName(packageName,packageName+ LibGlobal.getMainActivityStr()));
            startPendingMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startPendingMessageIntent.putExtra("class",LibGlobal.getChatclassNameStr());
            startPendingMessageIntent.putExtra("messageKind","IM");
            startPendingMessageIntent.putExtra("forground",foreGroundProcess);
            startPendingMessageIntent.putExtra("runningActivity", runningActivity);
            startPendingMessageIntent.putExtra("username",targetName);
            startPendingMessageIntent.putExtra("useraccount",targetAccount);
            startPendingMessageIntent.putExtra("notifyID", notifyIDPush);
            startPendingMessageIntent.putExtra("message", message);
            startPendingMessageIntent.setAction(""+System.currentTimeMillis());

            PendingIntent pendingStartMessage = PendingIntent.getActivity(context, 0,
                    startPendingMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notice = new Notification.Builder(this)
                    .setSmallIcon(icon)
                    .setWhen(when)
                    .setTicker(ticker)
                    .setContentTitle("lumani")
                    .setContentText(content)
                    .setOngoing(true)
                    .setNumber(100)
                    .setStyle(new Notification.BigTextStyle().bigText(content)
                            .setBigContentTitle("lumani")
                            .setSummaryText("From Lumani"))
                    .setAutoCancel(false)
                    .setContentIntent(pendingStartMessage)
                    .build();

            notice.ledARGB = 0xFF00FF00;
            notice.ledOnMS = 400;
            notice.ledOffMS = 400;
            notice.flags |= Notification.FLAG_SHOW_LIGHTS;
            notice.defaults |= Notification.DEFAULT_SOUND;
            notice.defaults |= Notification.DEFAULT_LIGHTS;

            notificationManager.notify(notifyIDPush, notice);

            notifyIDPush++;
            if(notifyIDPush > 2100)notifyIDPush = 2000;

        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            int icon = LibGlobal.getDrawableIcon();
            long when = System.currentTimeMillis();
            Notification notice = new Notification(icon, message, when);

            notice.ledARGB = 0xFF00FF00;
            notice.ledOnMS = 400;
            notice.ledOffMS = 400;
            notice.flags |= Notification.FLAG_SHOW_LIGHTS;
            notice.defaults |= Notification.DEFAULT_SOUND;

            String title = targetAccount;
            String content = title +": "+message;
            String ticker = content;

            Intent startPendingMessageIntent = new Intent();
            String packageName = context.getPackageName();
            startPendingMessageIntent.setComponent(new ComponentName(packageName,packageName+ LibGlobal.getMainActivityStr()));
            startPendingMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startPendingMessageIntent.putExtra("class",LibGlobal.getChatclassNameStr());
            startPendingMessageIntent.putExtra("messageKind","IM");
            startPendingMessageIntent.putExtra("forground",foreGroundProcess);
            startPendingMessageIntent.putExtra("runningActivity", runningActivity);
            startPendingMessageIntent.putExtra("username",targetName);
            startPendingMessageIntent.putExtra("useraccount",targetAccount);
            startPendingMessageIntent.putExtra("notifyID", notifyIDPush);
            startPendingMessageIntent.putExtra("message", message);
            startPendingMessageIntent.setAction(""+System.currentTimeMillis());

            PendingIntent pendingStartMessage = PendingIntent.getActivity(context, 0,
                    startPendingMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationManager.notify(notifyIDPush, notice);

            notifyIDPush++;
            if(notifyIDPush > 2100)notifyIDPush = 2000;
        }

    }


    /**
     * Call notification for API 26 and up. It targets the ring class name from LibGlobal with
     * messageKind "CALL" and shares notifyID with IM and disconnect notifications. On this path
     * the sound is the channel default notification sound, not the ring resources used below 26.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void notifyStartCall_1( Context context, String message, boolean foreGroundProcess, Integer runningActivity, String targetName, String targetAccount) {
        int icon = LibGlobal.getDrawableIcon();
        long when = System.currentTimeMillis();
        String title = targetAccount;
        String content = title +": "+message;
        String ticker = content;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Log.e("sendNotification", " in Messaging Service");
        Intent startPendingMessageIntent = new Intent();
        String packageName = context.getPackageName();
        startPendingMessageIntent.setComponent(new ComponentName(packageName,packageName + LibGlobal.getMainActivityStr()));
        startPendingMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The "class" extra names the ring activity rather than the chat activity, so the launched
        // activity receives a different class name to act on.
        startPendingMessageIntent.putExtra("class",LibGlobal.getRingclassNameStr());
        startPendingMessageIntent.putExtra("messageKind","CALL");
        startPendingMessageIntent.putExtra("forground",foreGroundProcess);
        startPendingMessageIntent.putExtra("runningActivity", runningActivity);
        startPendingMessageIntent.putExtra("username",targetName);
        startPendingMessageIntent.putExtra("useraccount",targetAccount);
        startPendingMessageIntent.putExtra("notifyID", notifyID);
        startPendingMessageIntent.putExtra("message", message);
        startPendingMessageIntent.setAction(""+System.currentTimeMillis());

        PendingIntent pendingStartMessage = PendingIntent.getActivity(context, 0,
                startPendingMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationChannel channel = new NotificationChannel("channel_id_1","channel_name_1", NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "channel_id_1")
                .setSmallIcon(icon)
                .setWhen(when)
                .setTicker(ticker)
                .setContentTitle("lumani")
                .setContentText(content)
                .setOngoing(true)
                .setNumber(100)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingStartMessage);
        Notification notice = mBuilder.build();
        notificationManager.notify(notifyID, notice);

        notifyID++;
        if (notifyID > 100) {
            notifyID = 0;
        }
    }

    /**
     * Called for messageKind "CALL". The paths below 26 also choose a ring sound based on
     * runningActivity.
     */
    @SuppressLint("NewApi")
    public void notifyStartCall(Context context, String message, boolean foreGroundProcess, Integer runningActivity, String targetName, String targetAccount) {
        if (Build.VERSION.SDK_INT >= 26) {
            notifyStartCall_1( context, message,  foreGroundProcess, runningActivity,  targetName,  targetAccount);
        } else if (Build.VERSION.SDK_INT >= 16) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            int icon = LibGlobal.getDrawableIcon();
            long when = System.currentTimeMillis();
            String title = targetAccount;
            String content = title +": "+message;
            String ticker = content;

            Intent startPendingMessageIntent = new Intent();
            String packageName = context.getPackageName();
            startPendingMessageIntent.setComponent(new ComponentName(packageName,packageName + LibGlobal.getMainActivityStr()));
            startPendingMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startPendingMessageIntent.putExtra("class",LibGlobal.getRingclassNameStr());
            startPendingMessageIntent.putExtra("messageKind","CALL");
            startPendingMessageIntent.putExtra("forground",foreGroundProcess);
            startPendingMessageIntent.putExtra("runningActivity", runningActivity);
            startPendingMessageIntent.putExtra("username",targetName);
            startPendingMessageIntent.putExtra("useraccount",targetAccount);
            startPendingMessageIntent.putExtra("notifyID", notifyID);
            startPendingMessageIntent.putExtra("message", message);
            startPendingMessageIntent.setAction(""+System.currentTimeMillis());

            PendingIntent pendingStartMessage = PendingIntent.getActivity(context, 0,
                    startPendingMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notice = new Notification.Builder(this)
                    .setSmallIcon(icon)
                    .setWhen(when)
                    .setTicker(ticker)
                    .setContentTitle("lumani")
                    .setContentText(content)
                    .setOngoing(true)
                    .setNumber(100)
                    .setStyle(new Notification.BigTextStyle().bigText(content)
                            .setBigContentTitle("lumani")
                            .setSummaryText("From Lumani"))
                    .setAutoCancel(false)
                    .setContentIntent(pendingStartMessage)
                    .build();

            notice.ledARGB = 0xFF00FF00;
            notice.ledOnMS = 400;
            notice.ledOffMS = 400;
            notice.flags |= Notification.FLAG_SHOW_LIGHTS;
            notice.defaults |= Notification.DEFAULT_SOUND;
            notice.defaults |= Notification.DEFAULT_LIGHTS;

            // runningActivity must be non-null here, because the comparison unboxes it. A value of
            // 0 selects LibGlobal's getRawRing10 resource and any other value selects
            // getShortring.
            if (runningActivity == 0) {
                notice.defaults |= Notification.DEFAULT_LIGHTS;
                notice.sound = Uri.parse("android.resource://" + getPackageName() + "/" + LibGlobal.getRawRing10());
            } else {
                notice.defaults |= Notification.DEFAULT_LIGHTS;
                notice.sound = Uri.parse("android.resource://" + getPackageName() + "/" + LibGlobal.getShortring());
            }

            notificationManager.notify(notifyID, notice);
            notifyID++;
            if (notifyID > 100) {
                notifyID = 0;
            }
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            int icon = LibGlobal.getDrawableIcon();
            long when = System.currentTimeMillis();
            // On this oldest path the message alone is the ticker text and only the LED setup and
            // the chosen ring are applied.
            Notification notice = new Notification(icon, message, when);

            notice.ledARGB = 0xFF00FF00;
            notice.ledOnMS = 400;
            notice.ledOffMS = 400;
            notice.flags |= Notification.FLAG_SHOW_LIGHTS;

            if (runningActivity == 0) {
                notice.defaults |= Notification.DEFAULT_LIGHTS;
                notice.sound = Uri.parse("android.resource://" + getPackageName() + "/" + LibGlobal.getRawRing10());
            } else {
                notice.defaults |= Notification.DEFAULT_LIGHTS;
                notice.sound = Uri.parse("android.resource://" + getPackageName() + "/" + LibGlobal.getShortring());
            }
            String title = targetAccount;
            String content = title +": "+message;
            String ticker = content;

            Intent startPendingMessageIntent = new Intent();
            String packageName = context.getPackageName();
            startPendingMessageIntent.setComponent(new ComponentName(packageName,packageName + LibGlobal.getMainActivityStr()));
            startPendingMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startPendingMessageIntent.putExtra("class",LibGlobal.getRingclassNameStr());
            startPendingMessageIntent.putExtra("messageKind","CALL");
            startPendingMessageIntent.putExtra("forground",foreGroundProcess);
            startPendingMessageIntent.putExtra("runningActivity", runningActivity);
            startPendingMessageIntent.putExtra("username",targetName);
            startPendingMessageIntent.putExtra("useraccount",targetAccount);
            startPendingMessageIntent.putExtra("notifyID", notifyID);
            startPendingMessageIntent.putExtra("message", message);
            startPendingMessageIntent.setAction(""+System.currentTimeMillis());

            PendingIntent pendingStartMessage = PendingIntent.getActivity(context, 0,
                    startPendingMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationManager.notify(notifyID, notice);

            notifyID++;
            if (notifyID > 100) {
                notifyID = 0;
            }
        }

    }

    /**
     * Disconnect notification for API 26 and up. It targets the "nothing" class name from
     * LibGlobal with messageKind "DISC" and shares notifyID with IM and call notifications.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void notifyStartDisc_1( Context context, String message, boolean foreGroundProcess, Integer runningActivity, String targetName, String targetAccount) {
        int icon = LibGlobal.getDrawableIcon();
        long when = System.currentTimeMillis();
        String title = targetAccount;
        String content = title +": "+message;
        String ticker = content;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Log.e("sendNotification", " in Messaging Service");
        Intent startPendingMessageIntent = new Intent();
        String packageName = context.getPackageName();
        startPendingMessageIntent.setComponent(new ComponentName(packageName,packageName + LibGlobal.getMainActivityStr()));//MainActivity
        startPendingMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The "class" extra comes from getNothingclassNameStr rather than the chat or ring class
        // used for IM and call notifications.
        startPendingMessageIntent.putExtra("class",LibGlobal.getNothingclassNameStr());
        startPendingMessageIntent.putExtra("messageKind","DISC");
        startPendingMessageIntent.putExtra("forground",foreGroundProcess);
        startPendingMessageIntent.putExtra("runningActivity", runningActivity);
        startPendingMessageIntent.putExtra("username",targetName);
        startPendingMessageIntent.putExtra("useraccount",targetAccount);
        startPendingMessageIntent.putExtra("notifyID", notifyID);
        startPendingMessageIntent.putExtra("message", message);
        startPendingMessageIntent.setAction(""+System.currentTimeMillis());

        PendingIntent pendingStartMessage = PendingIntent.getActivity(context, 0,
                startPendingMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationChannel channel = new NotificationChannel("channel_id_1","channel_name_1", NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "channel_id_1")
                .setSmallIcon(icon)
                .setWhen(when)
                .setTicker(ticker)
                .setContentTitle("lumani")
                .setContentText(content)
                .setOngoing(true)
                .setNumber(100)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingStartMessage);
        Notification notice = mBuilder.build();

        notificationManager.notify(notifyID, notice);

        notifyID++;
        if (notifyID > 100) {
            notifyID = 0;
        }
    }

    /**
     * Called for messageKind "DISC" and dispatches by API level like notifyStart.
     */
    @SuppressLint("NewApi")
    public void notifyStartDisc(Context context, String message, boolean foreGroundProcess, Integer runningActivity, String targetName, String targetAccount) {
        if (Build.VERSION.SDK_INT >= 26) {
            notifyStartDisc_1( context,  message,  foreGroundProcess, runningActivity,  targetName,  targetAccount);
        } else if (Build.VERSION.SDK_INT >= 16) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            int icon = LibGlobal.getDrawableIcon();
            long when = System.currentTimeMillis();
            String title = targetAccount;
            String content = title +": "+message;
            String ticker = content;

            Intent startPendingMessageIntent = new Intent();
            String packageName = context.getPackageName();
            startPendingMessageIntent.setComponent(new ComponentName(packageName,packageName + LibGlobal.getMainActivityStr()));//MainActivity
            startPendingMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startPendingMessageIntent.putExtra("class",LibGlobal.getNothingclassNameStr());
            startPendingMessageIntent.putExtra("messageKind","DISC");
            startPendingMessageIntent.putExtra("forground",foreGroundProcess);
            startPendingMessageIntent.putExtra("runningActivity", runningActivity);
            startPendingMessageIntent.putExtra("username",targetName);
            startPendingMessageIntent.putExtra("useraccount",targetAccount);
            startPendingMessageIntent.putExtra("notifyID", notifyID);
            startPendingMessageIntent.putExtra("message", message);
            startPendingMessageIntent.setAction(""+System.currentTimeMillis());

            PendingIntent pendingStartMessage = PendingIntent.getActivity(context, 0,
                    startPendingMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notice = new Notification.Builder(this)
                    .setSmallIcon(icon)
                    .setWhen(when)
                    .setTicker(ticker)
                    .setContentTitle("lumani")
                    .setContentText(content)
                    .setOngoing(true)
                    .setNumber(100)
                    .setStyle(new Notification.BigTextStyle().bigText(content)
                            .setBigContentTitle("lumani")
                            .setSummaryText("From Lumani"))
                    .setAutoCancel(false)
                    .setContentIntent(pendingStartMessage)
                    .build();

            notice.ledARGB = 0xFF00FF00;
            notice.ledOnMS = 400;
            notice.ledOffMS = 400;
            notice.flags |= Notification.FLAG_SHOW_LIGHTS;
            notice.defaults |= Notification.DEFAULT_SOUND;
            notice.defaults |= Notification.DEFAULT_LIGHTS;

            notificationManager.notify(notifyID, notice);
            notifyID++;
            if (notifyID > 100) {
                notifyID = 0;
            }
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            int icon = LibGlobal.getDrawableIcon();
            long when = System.currentTimeMillis();
            Notification notice = new Notification(icon, message, when);

            notice.ledARGB = 0xFF00FF00;
            notice.ledOnMS = 400;
            notice.ledOffMS = 400;
            notice.flags |= Notification.FLAG_SHOW_LIGHTS;
            notice.defaults |= Notification.DEFAULT_SOUND;

            String title = targetAccount;
            String content = title +": "+message;
            String ticker = content;

            Intent startPendingMessageIntent = new Intent();
            String packageName = context.getPackageName();
            startPendingMessageIntent.setComponent(new ComponentName(packageName,packageName + LibGlobal.getMainActivityStr()));//MainActivity
            startPendingMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startPendingMessageIntent.putExtra("class",LibGlobal.getNothingclassNameStr());
            startPendingMessageIntent.putExtra("messageKind","DISC");
            startPendingMessageIntent.putExtra("forground",foreGroundProcess);
            startPendingMessageIntent.putExtra("runningActivity", runningActivity);
            startPendingMessageIntent.putExtra("username",targetName);
            startPendingMessageIntent.putExtra("useraccount",targetAccount);
            startPendingMessageIntent.putExtra("notifyID", notifyID);
            startPendingMessageIntent.putExtra("message", message);
            startPendingMessageIntent.setAction(""+System.currentTimeMillis());

            PendingIntent pendingStartMessage = PendingIntent.getActivity(context, 0,
                    startPendingMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationManager.notify(notifyID, notice);

            notifyID++;
            if (notifyID > 100) {
                notifyID = 0;
            }
        }


    }



    /**
     * Turns one pushed message, held in a Bundle of string extras, into a reaction chosen by
     * messageKind. It first waits for two checks, foreground state and running activity, which are
     * passed on to the notification methods. It runs on whichever thread calls it; from doWork
     * that is the job's worker thread.
     */
    protected void onMessage(Context context, Bundle intent) {
        // A null bundle does nothing at all: no notification, sound or launch.
        if (intent != null) {
            // Bundle.get returns Object and each value is cast to String, so every extra read here
            // must be a String or absent. An absent key gives null, while a value of another type
            // throws ClassCastException.
            String messageKind = (String) intent.get("messageKind");
            String message = (String) intent.get("message");
            String username = (String) intent.get("username");
            String useraccount = (String) intent.get("useraccount");
            String messageid = (String) intent.get("messageid");
            String dialMethodStr = (String) intent.get("dialMethodStr");
            String extrastring1 = (String) intent.get("extrastring1");
            String extrastring2 = (String) intent.get("extrastring2");
            String extrastring3 = (String) intent.get("extrastring3");
            String extrastring4 = (String) intent.get("extrastring4");
            Log.e("C2DM", "DEVTEST: onMessage: "+message);
            boolean foreGroundProcess = false;
            try {
                // Calling get() on what execute returns blocks this thread until the check
                // completes. If it is interrupted or fails, foreGroundProcess stays false.
                foreGroundProcess = new ForegroundCheckTask().execute(context).get();
                Log.e("C2DM", "DEVTEST: foregroud: "+foreGroundProcess);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            Integer runningActivity = 0;
            try {
                // Same blocking pattern; on interruption or failure runningActivity stays 0.
                runningActivity = new GcActivityCheck().execute(context).get();
                Log.e("C2DM", "DEVTEST: runningActivity: "+runningActivity);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // messageKind is matched exactly and case-sensitively. A null or unrecognised kind
            // falls through to the final else and is posted as an IM notification. AUTOLUX and
            // PUSHWAKEUP are matched only so that they post nothing.
            if ((messageKind!=null)&&(messageKind.compareTo("CALL")==0)) {
                notifyStartCall(context, message, foreGroundProcess, runningActivity, username, useraccount);
            } else if ((messageKind!=null)&&(messageKind.compareTo("DISC")==0)) {
                notifyStartDisc(context, message, foreGroundProcess, runningActivity, username, useraccount);
            } else if ((messageKind!=null)&&(messageKind.compareTo("PUSH")==0)){
                notifyStartPush(context, message, foreGroundProcess, runningActivity, username, useraccount);
            } else if ((messageKind!=null)&&(messageKind.compareTo("DISTANCE")==0)){
                // Casts the application context to the app's Application subclass to read the
                // distance settings it holds.
                LumaniApp theApp = (LumaniApp) getApplicationContext();
                if (theApp.autodistanceonoff) {
                    // extrastring1 is passed as the device MAC and extrastring2 as the near or far
                    // value. The server requests start on their own thread, so the checks below
                    // run without waiting for replies.
                    ProcessDistancePushFromServer(VIEW_MAIN_DISTANCE,messageKind,username,useraccount, messageid, message, extrastring1, extrastring2, 0);
                    // extrastring2 is dereferenced here, so a DISTANCE message handled while the
                    // distance setting is on must carry it. A value other than "NEAR" or "FAR"
                    // opens nothing, but the sound below still plays.
                    if (extrastring2.compareTo("NEAR")==0) {
                        // When autoDistanceUserNoControl is 0 the distance view opens; otherwise a
                        // ShowInfo screen reports that everything was already switched on.
                        if (theApp.autoDistanceUserNoControl==0) {
                            StartViewMainDistanceActivity(VIEW_MAIN_DISTANCE, messageKind, username, useraccount, messageid, message, extrastring1, extrastring2, 0);
                        } else {
                            // The title string is passed in the messageid position and the body
                            // string in the message position, matching the order
                            // StartShowInfoActivity writes its extras.
                            StartShowInfoActivity("","",getString(R.string.Notify),getString(R.string.AlreadyDoAllOn),0);
                        }
                    } else if (extrastring2.compareTo("FAR")==0) {
                        if (theApp.autoDistanceUserNoControl==0) {
                            StartViewMainDistanceActivity(VIEW_MAIN_DISTANCE, messageKind, username, useraccount, messageid, message, extrastring1, extrastring2, 0);
                        } else {
                            StartShowInfoActivity("","",getString(R.string.Notify),getString(R.string.AlreadyDoAllOff),0);
                        }
                    }
                    // The sound plays once for every DISTANCE message handled while the distance
                    // setting is on, whatever the near or far value is.
                    playSystemNotification();
                } else {
                    // With the distance setting off no server request is sent; the view and sound
                    // follow only when autodistanceNotify is set.
                    if (theApp.autodistanceNotify) {
                        StartViewMainDistanceActivity(VIEW_MAIN_DISTANCE, messageKind, username, useraccount, messageid, message, extrastring1, extrastring2, 0);
                        playSystemNotification();
                    }

                }
            } else if ((messageKind!=null)&&(messageKind.compareTo("AUTOLUX")==0)){
                // no action for this kind
            } else if ((messageKind!=null)&&(messageKind.compareTo("REMOTECAMERA")==0)){
                // The remote camera result only goes out as a broadcast; no notification is posted
                // and no activity is started.
                SendBroadcastViewMainRemoteCamera(messageKind, username, useraccount, messageid, message, extrastring1, extrastring2, extrastring3, 0);
            } else if ((messageKind!=null)&&(messageKind.compareTo("PUSHWAKEUP")==0)){
                // only wakes the app: no action for this kind
            } else if ((messageKind!=null)&&(messageKind.compareTo("SENSORALARMON")==0)){
                // extrastring1 becomes the device MAC and extrastring2 the device ID argument. The
                // sound plays even when the view is not started because the Chat activity is on
                // top.
                StartViewMainSensorAlarmOnOffActivity(VIEW_MAIN_SENSORALARMON, messageKind, username, useraccount, messageid, message, extrastring1, extrastring2, 0);
                playSystemNotification();
            } else if ((messageKind!=null)&&(messageKind.compareTo("DOORLOCK")==0)){
                // extrastring1, 2 and 3 become device MAC, device ID and action. After the launch
                // attempt the default sound plays and a bare message notification is posted.
                StartViewMainDoorLockActivity(VIEW_MAIN_DOORLOCK, messageKind, username, useraccount, messageid, message, extrastring1, extrastring2, extrastring3, 0);
                playSystemNotification();
                showNotificationMessage(message);
            }
            else {
                // IM path, also taken when messageKind is null or any unmatched value.
                notifyStart(context, message, foreGroundProcess, runningActivity, username, useraccount);
            }

        }
    }


    /**
     * Plays the device's default notification sound once through a Ringtone. The call returns at
     * once and does not wait for playback to end.
     */
    public void playSystemNotification(){
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        r.play();
    }



    /**
     * Returns 0 if no running task has both its top and base activity in this package. For the
     * first task that does, it returns 1 if the top activity's class name equals className and 2
     * otherwise. Only that first matching task is examined.
     */
    private Integer checkTaskInfo(Context context,String className){
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks is deprecated from API 21. From that level on it reports only the
        // caller's own tasks, at most 100 of them here.
        List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(100);

        // A null task list is treated as "app not running", which gives 0.
        if(tasks == null)
        {
            return 0;
        }
        String packName = context.getPackageName();

        for(ActivityManager.RunningTaskInfo task : tasks) {
            // A task counts only when its top and base activities are both from this package, so a
            // task that another app started on top is skipped.
            if(task.topActivity.getPackageName().equals(packName) && task.baseActivity.getPackageName().equals(packName))
            {
                Log.d("GcLumaniService", "DEVTEST: topActivity is "+ task.topActivity.getClassName());
                Log.d("GcLumaniService", "DEVTEST: baseActivity is "+ task.baseActivity.getClassName());
                // For example, with the Chat class on top of this app's first task this returns 1,
                // and the Start* callers then launch nothing.
                return task.topActivity.getClassName().equals(className) ? 1 : 2;

            }
        }
        return 0;
    }

    /**
     * Sends three requests to the server, one after another on a new thread, driven by nearFar: a
     * group on/off command, then an IR report, then a thermostat report. The three are sent in
     * this fixed order whatever each response contains. Of the parameters, only deviceMac and
     * nearFar are used in the body.
     */
    public void ProcessDistancePushFromServer(final int primitive, final String messageKind, final String username, final String useraccount, final String messageid, final String message, final String deviceMac, final String nearFar,  final int result) {
        new Thread(new Runnable() {
            public void run() {
                // send query to server and get response
                LumaniApp theApp = (LumaniApp) getApplicationContext();
                // "NEAR" gives "on"; any other value, including "FAR", gives "off". A null nearFar
                // throws NullPointerException on this thread.
                String brightnessWorkMode = "off";
                if (nearFar.compareTo("NEAR")==0) {
                    brightnessWorkMode = "on";
                }
                // Light index 1 and an empty gpec string are sent with every group command from
                // this method.
                int lightIndex = 1;
                String gpec = "";
                String response = theApp.SendOnOffGroupActionToServer(brightnessWorkMode, "", deviceMac, gpec, lightIndex);
                // Gson parsing is attempted only when the application object reports the response
                // as valid JSON, so any other text skips parsing.
                boolean responseIsJson = theApp.isJSONValid(response);
                if (responseIsJson) {
                    Gson gson = new Gson();
                    LumaniApp.Lumani_Gw_Response lumani_gw_response = gson.fromJson(response, LumaniApp.Lumani_Gw_Response.class);
                    if (lumani_gw_response.lumaniResponse.action.compareTo("onoffgroup")==0) {
                        lumani_gw_response.lumaniResponse.status.compareTo("Done");
                    }
                }

                // Command for the two report requests: "FAR" gives "0", "NEAR" gives "1", and
                // anything else keeps "off".
                String localBLEPushKeyBoundCmd= "off";
                if (nearFar.compareTo("FAR")==0) {
                    localBLEPushKeyBoundCmd = "0";
                } else if (nearFar.compareTo("NEAR")==0) {
                    localBLEPushKeyBoundCmd = "1";
                }

                // The same device MAC and command are sent as an IR report with model constant
                // IRC_ADJUSTMODEL and a null first argument.
                response = theApp.SendReportIRActionToServer(null, LumaniApp.IRC_ADJUSTMODEL, deviceMac, "", localBLEPushKeyBoundCmd, 1);
                responseIsJson = theApp.isJSONValid(response);
                if (responseIsJson) {
                    Gson gson = new Gson();
                    LumaniApp.Lumani_Gw_Response lumani_gw_response = gson.fromJson(response, LumaniApp.Lumani_Gw_Response.class);
                    if (lumani_gw_response.lumaniResponse.action.compareTo("reportir")==0) {
                        lumani_gw_response.lumaniResponse.status.compareTo("Done");
                    }
                }

                // The same pair is then sent as a thermostat report with model constant
                // THERMOSTAT_ADJUSTMODEL.
                response = theApp.SendReportThermostatActionToServer(null, LumaniApp.THERMOSTAT_ADJUSTMODEL, deviceMac, "", localBLEPushKeyBoundCmd, 1);
                responseIsJson = theApp.isJSONValid(response);
                if (responseIsJson) {
                    Gson gson = new Gson();
                    LumaniApp.Lumani_Gw_Response lumani_gw_response = gson.fromJson(response, LumaniApp.Lumani_Gw_Response.class);
                    if (lumani_gw_response.lumaniResponse.action.compareTo("reportthermostat")==0) {
                        lumani_gw_response.lumaniResponse.status.compareTo("Done");
                    }
                }
            }
        }).start();

    }

    /**
     * Opens the ShowInfo activity with the given fields as extras.
     */
    public void StartShowInfoActivity(String username,String useraccount, String messageid, String message, int result) {
        Intent a = new Intent(getApplicationContext(), ShowInfo.class);
        a.putExtra("username",username);
        a.putExtra("useraccount",useraccount);
        a.putExtra("messageid",messageid);
        a.putExtra("message",message);
        a.putExtra("result",result);
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK; the other
        // two flags reuse an instance of ShowInfo that is already on top.
        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(a);
    }
    /**
     * Opens the distance view inside ViewMain unless the Chat activity is on top of the app's
     * task.
     */
    public void StartViewMainDistanceActivity(int primitive, String messageKind, String username,String useraccount, String messageid, String message, String deviceMac, String nearFar, int result) {
        // checkTaskInfo gives 1 only when the Chat class is the top activity. The values 0 (app
        // task not found) and 2 (another activity on top) both go on to launch.
        Integer status = checkTaskInfo(this,"com.cyvirel.lumani.Chat");
        if (status!=1) {
            Intent a = new Intent(getApplicationContext(), ViewMain.class);
            a.putExtra("primitive", primitive);
            a.putExtra("messageKind", messageKind);
            a.putExtra("username", username);
            a.putExtra("useraccount", useraccount);
            a.putExtra("messageid", messageid);
            a.putExtra("message", message);
            a.putExtra("result", result);
            a.putExtra("devicemac", deviceMac);
            a.putExtra("near_far", nearFar);
            // The "class" extra is a plain string naming a list activity, and it is passed to
            // ViewMain as data only.
            a.putExtra("class", "ListLightActivity.class");
            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(a);
        }
    }

    /**
     * Same launch rule as the distance view, for the sensor alarm with primitive
     * VIEW_MAIN_SENSORALARMON.
     */
    public void StartViewMainSensorAlarmOnOffActivity(int primitive, String messageKind, String username,String useraccount, String messageid, String message, String deviceMac, String deviceId, int result) {
        Integer status = checkTaskInfo(this,"com.cyvirel.lumani.Chat");
        if (status!=1) {
            Intent a = new Intent(getApplicationContext(), ViewMain.class);
            a.putExtra("primitive", primitive);
            a.putExtra("messageKind", messageKind);
            a.putExtra("username", username);
            a.putExtra("useraccount", useraccount);
            a.putExtra("messageid", messageid);
            a.putExtra("message", message);
            a.putExtra("result", result);
            a.putExtra("devicemac", deviceMac);
            a.putExtra("deviceid", "");
            a.putExtra("class", "ListLightActivity.class");
            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(a);
        }
    }

    /**
     * Same launch rule for the door lock view; the action argument travels as the "action" extra.
     */
    public void StartViewMainDoorLockActivity(int primitive, String messageKind, String username,String useraccount, String messageid, String message, String deviceMac, String deviceId, String action, int result) {
        Integer status = checkTaskInfo(this,"com.cyvirel.lumani.Chat");
        if (status!=1) {
            Intent a = new Intent(getApplicationContext(), ViewMain.class);
            a.putExtra("primitive", primitive);
            a.putExtra("messageKind", messageKind);
            a.putExtra("username", username);
            a.putExtra("useraccount", useraccount);
            a.putExtra("messageid", messageid);
            a.putExtra("message", message);
            a.putExtra("result", result);
            a.putExtra("devicemac", deviceMac);
            a.putExtra("deviceid", "");
            a.putExtra("action", action);

            a.putExtra("class", "ListLightActivity.class");
            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(a);
        }
    }
}
