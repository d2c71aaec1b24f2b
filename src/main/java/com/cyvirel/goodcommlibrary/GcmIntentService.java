/*
 * Receives cloud-messaging intents on a background worker and turns each regular message into
 * either a status-bar notification or an in-app broadcast. onHandleIntent filters by message type,
 * hands regular messages to onMessage, and releases the receiver's wake lock once dispatch
 * returns. onMessage reads the payload extras, waits on two helper tasks for foreground and
 * running-activity state, and then picks a notifier or a broadcaster by the exact messageKind
 * string. The four notifier methods share two static counters that wrap, so notifications of one
 * family rotate through a fixed range of IDs. Every broadcast targets this app's own package and
 * carries an integer "primitive" code that tells receivers which payload layout follows.
 */
package com.cyvirel.goodcommlibrary;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Built on IntentService, so each queued intent is handled one at a time on a single worker
 * thread, and the service stops itself when the queue is empty.
 */
public class GcmIntentService extends IntentService {

	private NotificationManager mNotificationManager;
    Context context;
    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "GCM Demo";
    
	private final static int QUERY_PUSH=2;
	private final static int QUERY_PUSH_STOP=4;
	private final static int RESET_ALARM_TIMER=3;

	/**
	 * Written as the "primitive" extra by SendBroadcastViewMain, the broadcast that carries only
	 * the common fields.
	 */
	private final static int VIEW_MAIN=1;
	private final static int VIEW_MAIN_CALL=5;
	
	private final static int MODIFY_executableName=9;

	private final static int MODIFY_gpsInfoMyName=10;
	private final static int MODIFY_gpsInfoMyUserAccount=11;
	private final static int MODIFY_gpsInfoMyPass=12;
	private final static int MODIFY_gpsInfoQueryServerAddress=13;
	private final static int MODIFY_gpsInfoRealQueryServerAddress=14;
	private final static int MODIFY_myPhoneNumber=15;
	private final static int MODIFY_serviceMyPass=16;
	
	private final static int MODIFY_uniqueID=7;
	private final static int MODIFY_nowDeviceToken=8;

	/**
	 * Written as the "primitive" extra by SendBroadcastViewMainDistance; receivers see only this
	 * number, so it has to differ from every other code sent with the same action.
	 */
	private final static int VIEW_MAIN_DISTANCE=40;
	
	private final static int SLOW_ALARM_TIMER=31;
	private final static int DISC_ALL=30;

	/**
	 * Each of these four is written as the "primitive" extra by its matching broadcast method: 47
	 * for auto-lux, 49 for remote camera, 50 for sensor alarm and 51 for door lock.
	 */
	private final static int VIEW_MAIN_AUTOLUX=47;
	private final static int VIEW_MAIN_REMOTECAMERA=49;
	private final static int VIEW_MAIN_SENSORALARMON=50;
	private final static int VIEW_MAIN_DOORLOCK=51;

	
    /**
     * The name passed to the superclass becomes the name of the IntentService worker thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Static, so the value is shared by every instance in the process; notifyStart,
     * notifyStartCall and notifyStartDisc post under it and keep it in the range 0 to 100.
     */
    static int notifyID = 0;
    /**
     * Separate static counter used only by notifyStartPush, kept in the range 2000 to 2100 so that
     * push notifications never reuse an ID from the range 0 to 100.
     */
    static int notifyIDPush = 2000;

    
    /**
     * Runs on the worker thread, so the blocking waits further down in onMessage do not stall the
     * main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        intent.getStringExtra("message");
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            // filter messages based on message type
            Context mContext = getApplicationContext();

            // Send-error and deleted types go to sendNotification with the bundle's toString as
            // text; any other type, including a null type from a non-messaging intent, falls
            // through every equals check and only reaches the wake-lock release.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " +
                        extras.toString());
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	// Passes the whole intent on, so onMessage reads its own extras again rather than
            	// using the bundle fetched above.
            	onMessage(mContext, intent);

            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg) {
    }
    
    
    /**
     * The broadcast methods are all sent with the "com.cyvirel.lumani.GCIMMONITOR" action. Each one
     * sets its own "primitive" code and adds its kind-specific extras on top of the common fields.
     */
    public void SendBroadcastViewMainDistance(String messageKind,
    		String username,
    		String useraccount,
    		String messageid,
    		String message,
    		
    		String devicemac,
    		String near_far,
    		
    		int result
    		) {

        // Carries a proximity update. onMessage fills devicemac and near_far from extrastring1 and
        // extrastring2, passes an empty messageid, and always sends a result of 0.
        Intent intent = new Intent("com.cyvirel.lumani.GCIMMONITOR");
        // Restricts delivery to receivers inside this app's package, so other apps that listen for
        // the same action do not get the account and message fields.
        intent.setPackage(getPackageName());
        intent.putExtra("primitive", VIEW_MAIN_DISTANCE);

        intent.putExtra("messageKind", messageKind);
        intent.putExtra("username", username);
        intent.putExtra("useraccount", useraccount);
        intent.putExtra("messageid", messageid);
        intent.putExtra("message", message);

        
        intent.putExtra("result", result);

        intent.putExtra("devicemac", devicemac);
        intent.putExtra("near_far", near_far);
        sendBroadcast(intent);
	}
	
    
    public void SendBroadcastViewMainAutoLux(String messageKind,
    		String username,
    		String useraccount,
    		String messageid,
    		String message,
    		
    		String groupname,
    		String luxstr,
    		
    		int result
    		) {

        // Carries an auto-lux update. onMessage fills groupname and luxstr from extrastring1 and
        // extrastring2, and passes an empty messageid and a result of 0.
        Intent intent = new Intent("com.cyvirel.lumani.GCIMMONITOR");
        intent.setPackage(getPackageName());
        intent.putExtra("primitive", VIEW_MAIN_AUTOLUX);

        intent.putExtra("messageKind", messageKind);
        intent.putExtra("username", username);
        intent.putExtra("useraccount", useraccount);
        intent.putExtra("messageid", messageid);
        intent.putExtra("message", message);

        
        intent.putExtra("result", result);
        
        intent.putExtra("groupname", groupname);
        intent.putExtra("luxstr", luxstr);

        sendBroadcast(intent);
	}

    public void SendBroadcastViewMainRemoteCamera(String messageKind,
    		String username,
    		String useraccount,
    		String messageid,
    		String message,
    		
    		String action,
    		
    		String userpass,
    		String filename,

    		int result
    		) {

        // Carries a remote-camera event. onMessage fills action, userpass and filename from
        // extrastring1, extrastring2 and extrastring3, and forwards the messageid it received
        // rather than an empty one.
        Intent intent = new Intent("com.cyvirel.lumani.GCIMMONITOR");
        intent.setPackage(getPackageName());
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

    public void SendBroadcastViewMainSensorAlarmOnOff(String messageKind,
    		String username,
    		String useraccount,
    		String messageid,
    		String message,
    		
    		String devicemac,
    		String deviceid,
    		
    		int result
    		) {

        // Carries a sensor-alarm on/off event. onMessage fills devicemac and deviceid from
        // extrastring1 and extrastring2, and passes an empty messageid and a result of 0.
        Intent intent = new Intent("com.cyvirel.lumani.GCIMMONITOR");
        intent.setPackage(getPackageName());
        intent.putExtra("primitive", VIEW_MAIN_SENSORALARMON);

        intent.putExtra("messageKind", messageKind);
        intent.putExtra("username", username);
        intent.putExtra("useraccount", useraccount);
        intent.putExtra("messageid", messageid);
        intent.putExtra("message", message);

        
        intent.putExtra("result", result);

        intent.putExtra("devicemac", devicemac);
        intent.putExtra("deviceid", deviceid);
        sendBroadcast(intent);
	}


    public void SendBroadcastViewMainDoorLock(String messageKind,
    		String username,
    		String useraccount,
    		String messageid,
    		String message,
    		
    		String devicemac,
    		String deviceid,
    		String action,
    		
    		int result
    		) {

        // Carries a door-lock event. onMessage maps extrastring1, extrastring2 and extrastring3
        // onto devicemac, deviceid and action, and forwards the received messageid.
        Intent intent = new Intent("com.cyvirel.lumani.GCIMMONITOR");
        intent.setPackage(getPackageName());
        intent.putExtra("primitive", VIEW_MAIN_DOORLOCK);

        intent.putExtra("messageKind", messageKind);
        intent.putExtra("username", username);
        intent.putExtra("useraccount", useraccount);
        intent.putExtra("messageid", messageid);
        intent.putExtra("message", message);

        
        intent.putExtra("result", result);

        intent.putExtra("devicemac", devicemac);
        intent.putExtra("deviceid", deviceid);
        intent.putExtra("action", action);
        
        sendBroadcast(intent);
	}

    
    
    
	public void SendBroadcastViewMain(String messageKind,
    		String username,
    		String useraccount,
    		String messageid,
    		String message,
    		int result
    		) {

        // Sends only the five common fields under the VIEW_MAIN code and adds no kind-specific
        // extras, so a receiver that gets code 1 should expect nothing beyond them.
        Intent intent = new Intent("com.cyvirel.lumani.GCIMMONITOR");
        intent.setPackage(getPackageName());
        intent.putExtra("messageKind", messageKind);
        intent.putExtra("primitive", VIEW_MAIN);
        intent.putExtra("username", username);
        intent.putExtra("useraccount", useraccount);
        intent.putExtra("messageid", messageid);
        intent.putExtra("message", message);
        intent.putExtra("result", result);
        
        sendBroadcast(intent);
	}

	/**
	 * Posts the chat-style notification that onMessage uses for any messageKind it does not route
	 * elsewhere, including a null kind. The NewApi suppression is covered by the runtime SDK
	 * check, which keeps the Builder calls off older releases.
	 */
	@SuppressLint("NewApi")
	public void notifyStart(Context context, String messageBody, 
			boolean forgroundbody, 
			Integer Allrunningtaskinfobody, 
			String usernamebody, 
			String useraccountbody) {
        
		// From Jelly Bean onward the notification is built with Notification.Builder and a
		// big-text style; older releases fall back to the deprecated constructor plus
		// setLatestEventInfo, which has no expanded view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			
			int icon = LibGlobal.getDrawableIcon();
			long when = System.currentTimeMillis();

			// Prefixes the sender account: account "acct7" with body "hi" gives "acct7: hi". A
			// null account becomes "null: hi" through string concatenation.
			CharSequence tickerText = useraccountbody + ": " + messageBody;

            Intent notificationIntent = new Intent();
			String package_name = context.getPackageName();
			// The suffix returned by getMainActivityStr is appended with no separator, so it has
			// to carry everything after the package name in the activity's full class name.
			notificationIntent.setComponent(new ComponentName(package_name,
					package_name + LibGlobal.getMainActivityStr()));
			// SINGLE_TOP together with CLEAR_TOP reuses an existing instance of the activity and
			// delivers the intent to it instead of stacking a new copy; NEW_TASK lets the launch
			// start from outside an activity.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			notificationIntent.putExtra("class", LibGlobal.getChatclassNameStr());
			notificationIntent.putExtra("messageKind", "IM");
			notificationIntent.putExtra("forground", forgroundbody);
			notificationIntent.putExtra("runningActivity", Allrunningtaskinfobody);
			notificationIntent.putExtra("username", usernamebody);
			notificationIntent.putExtra("useraccount", useraccountbody);
			// Read before the counter advances below, so this value equals the ID the notification
			// is posted under and is what the opened activity needs in order to cancel it.
			notificationIntent.putExtra("notifyID", notifyID);
			notificationIntent.putExtra("message", messageBody);
			// unique action keeps each PendingIntent distinct
			notificationIntent.setAction("" + System.currentTimeMillis());
			// Request code 0 is shared by every call, so only the distinct action set just above
			// keeps FLAG_UPDATE_CURRENT from rewriting the extras of pending intents that belong
			// to earlier, still-visible notifications.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,	notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

			// Ongoing and not auto-cancelled, so tapping or swiping does not remove the
			// notification; it stays until code cancels it by ID or a later post reuses the same
			// ID.
			Notification notification = new Notification.Builder(this)
            .setSmallIcon(icon)
			.setWhen(when)
			.setTicker(tickerText)
			.setContentTitle("lumani")
            .setContentText(tickerText)
            .setOngoing(true)
            .setNumber(100)
            .setStyle(new Notification.BigTextStyle().bigText(tickerText).setBigContentTitle("lumani").setSummaryText("From Lumani"))
            .setAutoCancel(false)
            .setContentIntent(contentIntent)
            .build();
			
			// Asks for an opaque green LED that blinks 400 ms on and 400 ms off. FLAG_SHOW_LIGHTS
			// enables the LED, and the default sound and default lights are added afterwards.
			notification.ledARGB = 0xff00ff00;
			notification.ledOnMS = 400;
			notification.ledOffMS = 400;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_LIGHTS;

			notificationManager.notify(notifyID, notification);
			// Wraps after 100, so 101 IDs are used in turn: a post under 100 moves the counter to
			// 101, which is reset to 0, and the next post replaces whatever notification still
			// sits under ID 0.
			notifyID++;
			if (notifyID > 100) {
				notifyID = 0;
			}
		} else {

			// Pre-Jelly Bean path: the ticker here is the bare message body, while the expanded
			// text set below still gets the "account: body" prefix, and only the default sound is
			// requested, not the default lights.
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			int icon = LibGlobal.getDrawableIcon();
			long when = System.currentTimeMillis();
            
			Notification notification = new Notification(icon, messageBody, when);

			notification.ledARGB = 0xff00ff00;
			notification.ledOnMS = 400;
			notification.ledOffMS = 400;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.defaults |= Notification.DEFAULT_SOUND;
			
			CharSequence tickerText = useraccountbody + ": " + messageBody;

			Intent notificationIntent = new Intent();
			String package_name = context.getPackageName();
			notificationIntent.setComponent(new ComponentName(package_name,
					package_name + LibGlobal.getMainActivityStr()));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			notificationIntent.putExtra("class", LibGlobal.getChatclassNameStr());
			notificationIntent.putExtra("messageKind", "IM");
			notificationIntent.putExtra("forground", forgroundbody);
			notificationIntent.putExtra("runningActivity", Allrunningtaskinfobody);
			notificationIntent.putExtra("username", usernamebody);
			notificationIntent.putExtra("useraccount", useraccountbody);
			notificationIntent.putExtra("notifyID", notifyID);
			notificationIntent.putExtra("message", messageBody);
			// Same reasoning as in the newer branch: each intent gets a unique action so that
			// FLAG_UPDATE_CURRENT does not merge its extras into an older pending intent.
			notificationIntent.setAction("" + System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,	notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			// Attaches the title, the prefixed text and the tap intent; the deprecated constructor
			// above set only the icon, ticker and time.
			notification.setLatestEventInfo(context, "lumani", tickerText, contentIntent);

			notificationManager.notify(notifyID, notification);
			notifyID++;
			if (notifyID > 100) {
				notifyID = 0;
			}
		}
	}
	
	/**
	 * Same layout and tap target as notifyStart, with messageKind "IM" and the chat class name,
	 * but posts under the separate notifyIDPush counter, so push notifications rotate through
	 * their own slots and never displace chat, call or disc ones.
	 */
	@SuppressLint("NewApi")
	public void notifyStartPush(Context context, String messageBody, 
			boolean forgroundbody, 
			Integer Allrunningtaskinfobody, 
			String usernamebody, 
			String useraccountbody) {
        
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			
			int icon = LibGlobal.getDrawableIcon();
			long when = System.currentTimeMillis();

			CharSequence tickerText = useraccountbody + ": " + messageBody;

            Intent notificationIntent = new Intent();
			String package_name = context.getPackageName();
			notificationIntent.setComponent(new ComponentName(package_name,
					package_name + LibGlobal.getMainActivityStr()));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			notificationIntent.putExtra("class", LibGlobal.getChatclassNameStr());
			notificationIntent.putExtra("messageKind", "IM");
			notificationIntent.putExtra("forground", forgroundbody);
			notificationIntent.putExtra("runningActivity", Allrunningtaskinfobody);
			notificationIntent.putExtra("username", usernamebody);
			notificationIntent.putExtra("useraccount", useraccountbody);
			// Holds the push counter's current value, which is the same ID used in the notify call
			// below.
			notificationIntent.putExtra("notifyID", notifyIDPush);
			notificationIntent.putExtra("message", messageBody);
			// unique action keeps each PendingIntent distinct
			notificationIntent.setAction("" + System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,	notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new Notification.Builder(this)
            .setSmallIcon(icon)
			.setWhen(when)
			.setTicker(tickerText)
			.setContentTitle("lumani")
            .setContentText(tickerText)
            .setOngoing(true)
            .setNumber(100)
            .setStyle(new Notification.BigTextStyle().bigText(tickerText).setBigContentTitle("lumani").setSummaryText("From Lumani"))
            .setAutoCancel(false)
            .setContentIntent(contentIntent)
            .build();
			
			notification.ledARGB = 0xff00ff00;
			notification.ledOnMS = 400;
			notification.ledOffMS = 400;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_LIGHTS;

			notificationManager.notify(notifyIDPush, notification);
			// Wraps from 2100 back to 2000: a post under 2100 moves the counter to 2101, which is
			// reset to 2000, giving 101 rotating push slots.
			notifyIDPush++;
			if (notifyIDPush > 2100) {
				notifyIDPush = 2000;
			}
		} else {

			// Older-release path for push notifications; apart from the ID counter it matches the
			// older branch of notifyStart.
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			int icon = LibGlobal.getDrawableIcon();
			long when = System.currentTimeMillis();
            
			Notification notification = new Notification(icon, messageBody, when);

			notification.ledARGB = 0xff00ff00;
			notification.ledOnMS = 400;
			notification.ledOffMS = 400;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.defaults |= Notification.DEFAULT_SOUND;
			
			CharSequence tickerText = useraccountbody + ": " + messageBody;

			Intent notificationIntent = new Intent();
			String package_name = context.getPackageName();
			notificationIntent.setComponent(new ComponentName(package_name,
					package_name + LibGlobal.getMainActivityStr()));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			notificationIntent.putExtra("class", LibGlobal.getChatclassNameStr());
			notificationIntent.putExtra("messageKind", "IM");
			notificationIntent.putExtra("forground", forgroundbody);
			notificationIntent.putExtra("runningActivity", Allrunningtaskinfobody);
			notificationIntent.putExtra("username", usernamebody);
			notificationIntent.putExtra("useraccount", useraccountbody);
			notificationIntent.putExtra("notifyID", notifyIDPush);
			notificationIntent.putExtra("message", messageBody);
			notificationIntent.setAction("" + System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,	notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, "lumani", tickerText, contentIntent);

			notificationManager.notify(notifyIDPush, notification);
			notifyIDPush++;
			if (notifyIDPush > 2100) {
				notifyIDPush = 2000;
			}
		}
	}

	
	/**
	 * Posts the call notification. It uses the ring class name and messageKind "CALL", shares
	 * notifyID with chat and disc notifications, and plays a ring sound from the app's resources
	 * instead of the system default sound.
	 */
	@SuppressLint("NewApi")
	public void notifyStartCall(Context context, String messageBody, 
			boolean forgroundbody, 
			Integer Allrunningtaskinfobody, 
			String usernamebody, 
			String useraccountbody) {
        
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			
			int icon = LibGlobal.getDrawableIcon();
			long when = System.currentTimeMillis();

			CharSequence tickerText = useraccountbody + ": " + messageBody;

            Intent notificationIntent = new Intent();
			String package_name = context.getPackageName();
			notificationIntent.setComponent(new ComponentName(package_name,
					package_name + LibGlobal.getMainActivityStr()));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			notificationIntent.putExtra("class", LibGlobal.getRingclassNameStr());
			notificationIntent.putExtra("messageKind", "CALL");
			notificationIntent.putExtra("forground", forgroundbody);
			notificationIntent.putExtra("runningActivity", Allrunningtaskinfobody);
			notificationIntent.putExtra("username", usernamebody);
			notificationIntent.putExtra("useraccount", useraccountbody);
			notificationIntent.putExtra("notifyID", notifyID);
			notificationIntent.putExtra("message", messageBody);
			// unique action keeps each PendingIntent distinct
			notificationIntent.setAction("" + System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,	notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new Notification.Builder(this)
            .setSmallIcon(icon)
			.setWhen(when)
			.setTicker(tickerText)
			.setContentTitle("lumani")
            .setContentText(tickerText)
            .setOngoing(true)
            .setNumber(100)
            .setStyle(new Notification.BigTextStyle().bigText(tickerText).setBigContentTitle("lumani").setSummaryText("From Lumani"))
            .setAutoCancel(false)
            .setContentIntent(contentIntent)
            .build();
			
			notification.ledARGB = 0xff00ff00;
			notification.ledOnMS = 400;
			notification.ledOffMS = 400;
			// DEFAULT_SOUND is left out of the defaults here because, if it were set, the default
			// sound would be played in place of the sound field assigned below.
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.defaults |= Notification.DEFAULT_LIGHTS;

			// ringtone depends on the running activity state
			if(Allrunningtaskinfobody.intValue() == 0)
			{
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + LibGlobal.getRawRing10());
			} else
			{
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + LibGlobal.getShortring());
			}
			
			notificationManager.notify(notifyID, notification);
			notifyID++;
			if (notifyID > 100) {
				notifyID = 0;
			}
		} else {

			// Older-release path for calls: the same LED settings and sound choice as the newer
			// branch, with the ticker set to the bare message body.
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			int icon = LibGlobal.getDrawableIcon();
			long when = System.currentTimeMillis();
            
			Notification notification = new Notification(icon, messageBody, when);

			notification.ledARGB = 0xff00ff00;
			notification.ledOnMS = 400;
			notification.ledOffMS = 400;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			// ringtone depends on the running activity state
			if(Allrunningtaskinfobody.intValue() == 0)
			{
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + LibGlobal.getRawRing10());
			} else
			{
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + LibGlobal.getShortring());
			}

			
			// The prefixed "account: body" text is used only as the expanded content text in this
			// branch.
			CharSequence tickerText = useraccountbody + ": " + messageBody;

			Intent notificationIntent = new Intent();
			String package_name = context.getPackageName();
			notificationIntent.setComponent(new ComponentName(package_name,
					package_name + LibGlobal.getMainActivityStr()));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			notificationIntent.putExtra("class", LibGlobal.getRingclassNameStr());
			notificationIntent.putExtra("messageKind", "CALL");
			notificationIntent.putExtra("forground", forgroundbody);
			notificationIntent.putExtra("runningActivity", Allrunningtaskinfobody);
			notificationIntent.putExtra("username", usernamebody);
			notificationIntent.putExtra("useraccount", useraccountbody);
			notificationIntent.putExtra("notifyID", notifyID);
			notificationIntent.putExtra("message", messageBody);
			notificationIntent.setAction("" + System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,	notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, "lumani", tickerText, contentIntent);

			notificationManager.notify(notifyID, notification);
			notifyID++;
			if (notifyID > 100) {
				notifyID = 0;
			}
		}
	}
	
	/**
	 * Posts the disc notification under the shared notifyID range. It matches notifyStart except
	 * that it uses the class name from getNothingclassNameStr and messageKind "DISC".
	 */
	@SuppressLint("NewApi")
	public void notifyStartDisc(Context context, String messageBody, 
			boolean forgroundbody, 
			Integer Allrunningtaskinfobody, 
			String usernamebody, 
			String useraccountbody) {
        
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			
			int icon = LibGlobal.getDrawableIcon();
			long when = System.currentTimeMillis();

			CharSequence tickerText = useraccountbody + ": " + messageBody;

            Intent notificationIntent = new Intent();
			String package_name = context.getPackageName();
			notificationIntent.setComponent(new ComponentName(package_name,
					package_name + LibGlobal.getMainActivityStr()));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// These two extras tell the opened activity which kind of notification launched it,
			// because the component it starts is the main activity in every notifier method.
			notificationIntent.putExtra("class", LibGlobal.getNothingclassNameStr());
			notificationIntent.putExtra("messageKind", "DISC");
			notificationIntent.putExtra("forground", forgroundbody);
			notificationIntent.putExtra("runningActivity", Allrunningtaskinfobody);
			notificationIntent.putExtra("username", usernamebody);
			notificationIntent.putExtra("useraccount", useraccountbody);
			notificationIntent.putExtra("notifyID", notifyID);
			notificationIntent.putExtra("message", messageBody);
			// unique action keeps each PendingIntent distinct
			notificationIntent.setAction("" + System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,	notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new Notification.Builder(this)
            .setSmallIcon(icon)
			.setWhen(when)
			.setTicker(tickerText)
			.setContentTitle("lumani")
            .setContentText(tickerText)
            .setOngoing(true)
            .setNumber(100)
            .setStyle(new Notification.BigTextStyle().bigText(tickerText).setBigContentTitle("lumani").setSummaryText("From Lumani"))
            .setAutoCancel(false)
            .setContentIntent(contentIntent)
            .build();
			
			notification.ledARGB = 0xff00ff00;
			notification.ledOnMS = 400;
			notification.ledOffMS = 400;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_LIGHTS;

			notificationManager.notify(notifyID, notification);
			notifyID++;
			if (notifyID > 100) {
				notifyID = 0;
			}
		} else {

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			int icon = LibGlobal.getDrawableIcon();
			long when = System.currentTimeMillis();
            
			Notification notification = new Notification(icon, messageBody, when);

			notification.ledARGB = 0xff00ff00;
			notification.ledOnMS = 400;
			notification.ledOffMS = 400;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.defaults |= Notification.DEFAULT_SOUND;
			
			CharSequence tickerText = useraccountbody + ": " + messageBody;

			Intent notificationIntent = new Intent();
			String package_name = context.getPackageName();
			notificationIntent.setComponent(new ComponentName(package_name,
					package_name + LibGlobal.getMainActivityStr()));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			notificationIntent.putExtra("class", LibGlobal.getNothingclassNameStr());
			notificationIntent.putExtra("messageKind", "DISC");
			notificationIntent.putExtra("forground", forgroundbody);
			notificationIntent.putExtra("runningActivity", Allrunningtaskinfobody);
			notificationIntent.putExtra("username", usernamebody);
			notificationIntent.putExtra("useraccount", useraccountbody);
			notificationIntent.putExtra("notifyID", notifyID);
			notificationIntent.putExtra("message", messageBody);
			notificationIntent.setAction("" + System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,	notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, "lumani", tickerText, contentIntent);

			notificationManager.notify(notifyID, notification);
			notifyID++;
			if (notifyID > 100) {
				notifyID = 0;
			}
		}
	}
    
    /**
     * Only logs that a registration ID arrived; the ID itself is not stored or passed on here.
     */
    public void onRegistered(Context context, String registrationId)
            throws IOException {
        Log.e("C2DM", "MARKTEST: Registration ID arrived.");
    }

    /**
     * Only shows a long toast; it clears no stored state.
     */
    public void onUnregistered(Context context) {
        Toast.makeText(this, "MARKTEST: C2DMReceiveronUnregistered",

        Toast.LENGTH_LONG).show();

     }

    /**
     * Reads the payload extras, waits for the foreground and running-activity checks, and then
     * routes the message by its messageKind. A null bundle produces no output at all.
     */
    protected void onMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
        	// Each value is read by key and cast to String; a key that is missing from the bundle
        	// yields null, which the notifiers and broadcasters pass on unchanged.
        	String messageKind = (String) extras.get("messageKind");
        	String message = (String) extras.get("message");
        	String username = (String) extras.get("username");
        	String useraccount = (String) extras.get("useraccount");
        	String messageid = (String) extras.get("messageid");
        	String dialMethodStr = (String) extras.get("dialMethodStr");
        	String extrastring1 = (String) extras.get("extrastring1");
        	
        	String extrastring2 = (String) extras.get("extrastring2");
        	
        	String extrastring3 = (String) extras.get("extrastring3");
        	String extrastring4 = (String) extras.get("extrastring4");

            Log.e("C2DM", "MARKTEST: onMessage: " + message);
            // Defaults to false. The get call blocks the worker thread until the task finishes,
            // and if the wait is interrupted or the task fails, the default is kept and the stack
            // trace is printed.
            boolean foreground=false;
            try {
				foreground = new ForegroundCheckTask().execute(context).get();
				Log.e("C2DM", "MARKTEST: foregroud: " + foreground);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}        	
				
				
				// Defaults to 0 if the activity check is interrupted or fails, and in
				// notifyStartCall that value selects the getRawRing10 sound.
				Integer Allrunningtaskinfo=0;
				try {
					Allrunningtaskinfo = new GcActivityCheck().execute(context).get();
					Log.e("C2DM", "MARKTEST: runningActivity: " + Allrunningtaskinfo);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}

				// Matching is exact and case-sensitive through compareTo, so "call" in lowercase
				// is not matched here and falls through to notifyStart; the null check comes first
				// in each test so that compareTo is never called on null.
				if(messageKind != null && messageKind.compareTo("CALL")==0) {
					  
					notifyStartCall(context, 
			        			message, 
			        			foreground, 
			        			Allrunningtaskinfo, 
			        			username, 
			        			useraccount);
				} else
				if(messageKind != null && messageKind.compareTo("DISC")==0) {
					  
					notifyStartDisc(context, 
			        			message, 
			        			foreground, 
			        			Allrunningtaskinfo, 
			        			username, 
			        			useraccount);
				} else
				if(messageKind != null && messageKind.compareTo("PUSH")==0) {
					  
					notifyStartPush(context, 
			        			message, 
			        			foreground, 
			        			Allrunningtaskinfo, 
			        			username, 
			        			useraccount);
				} else
				if(messageKind != null && messageKind.compareTo("DISTANCE")==0) {
					// For DISTANCE, extrastring1 and extrastring2 become devicemac and near_far;
					// the messageid is replaced with an empty string and the result is 0.
					SendBroadcastViewMainDistance(messageKind, 
		        			username,
		        			useraccount,
		        			"",
		        			message,
		        			
		        			extrastring1,
		        			extrastring2,
		        			
		        			0);

				} else
				if(messageKind != null && messageKind.compareTo("AUTOLUX")==0) {
					SendBroadcastViewMainAutoLux(messageKind, 
		        			username,
		        			useraccount,
		        			"",
		        			message,
		        			
		        			extrastring1,
		        			extrastring2,
		        			
		        			0);

				} else
				if(messageKind != null && messageKind.compareTo("REMOTECAMERA")==0) {
					// REMOTECAMERA is one of two kinds that forward the received messageid; the
					// three extra strings fill action, userpass and filename in that order.
					SendBroadcastViewMainRemoteCamera(messageKind, 
		        			username,
		        			useraccount,
		        			messageid,
		        			message,
		        			
		        			extrastring1,

		        			extrastring2,
		        			extrastring3,

		        			0);

				} else
				if(messageKind != null && messageKind.compareTo("SENSORALARMON")==0) {
					SendBroadcastViewMainSensorAlarmOnOff(messageKind, 
		        			username,
		        			useraccount,
		        			"",
		        			message,
		        			
		        			extrastring1,
		        			extrastring2,

		        			0);

				} else
				if(messageKind != null && messageKind.compareTo("DOORLOCK")==0) {
					// DOORLOCK forwards the received messageid and maps the three extra strings
					// onto devicemac, deviceid and action.
					SendBroadcastViewMainDoorLock(messageKind, 
		        			username,
		        			useraccount,
		        			messageid,
		        			message,
		        			
		        			extrastring1,
		        			extrastring2,
		        			extrastring3,
		        			
		        			0);

				} 

				else {
					  
					// Fallback for a null kind and for any kind not listed above, such as "IM" or
					// an unknown string; all of them get the chat-style notification.
					notifyStart(context, 
		        			message, 
		        			foreground, 
		        			Allrunningtaskinfo, 
		        			username, 
		        			useraccount);
				}
   
        }
    }

    /**
     * Only shows a long toast; the errorId value is not used.
     */
    public void onError(Context context, String errorId) {
        Toast.makeText(this, "MARKTEST: C2DMReceiveronError",


                Toast.LENGTH_LONG).show();

     } 
}
