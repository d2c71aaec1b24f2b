/*
 * Takes Google Cloud Messaging intents as queued background work, checks the GCM message type and,
 * for ordinary messages, reads the string extras and routes on the messageKind extra. CALL, DISC,
 * PUSH and any other or missing kind raise status-bar notifications whose tap intent reopens the
 * app's main activity with the message details. DISTANCE, AUTOLUX, REMOTECAMERA, SENSORALARMON and
 * DOORLOCK are instead rebroadcast inside this package under the GCM_VIEW1 action, tagged with a
 * "primitive" code. Notification ids come from two static counters that cycle through separate
 * ranges. Each work item ends by releasing the wake lock through GcmBroadcastReceiver.
 */
package com.cyvirel.goodcommlibrary;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Work is handed in through the static enqueueWork and processed one intent at a time on the
 * JobIntentService background thread, so the blocking calls in onMessage do not run on the main
 * thread.
 */
public class GcmJobIntentService extends JobIntentService {
    private NotificationManager mNotificationManager;
    /**
     * Integer codes meant for the "primitive" extra of GCM_VIEW1 broadcasts; the ones this class
     * sends (1, 40, 47, 49, 50, 51) are all distinct, so a receiver can switch on the code to
     * learn which set of extras follows.
     */
    private static final int QUERY_PUSH = 2;
    private static final int RESET_ALARM_TIMER = 3;
	private static final int QUERY_PUSH_STOP = 4;
	private static final int VIEW_MAIN_CALL = 5;
	private static final int VIEW_MAIN = 1;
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
	private static final int VIEW_MAIN_DISTANCE = 40;
	private static final int VIEW_MAIN_AUTOLUX = 47;
	private static final int SLOW_ALARM_TIMER = 31; 
	private static final int VIEW_MAIN_REMOTECAMERA = 49;
	private static final int VIEW_MAIN_SENSORALARMON = 50;
	private static final int VIEW_MAIN_DOORLOCK = 51;
	private static final int DISC_ALL = 30;
    Context context;
	public static final String TAG = "GCM Demo";
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Static, so the counters are shared by every instance in the process and keep advancing
	 * across work items. notifyID cycles 0 to 100 and notifyIDPush cycles 2000 to 2100; the ranges
	 * do not overlap, so a push notification never replaces a chat, call or disconnect one posted
	 * under the same id.
	 */
	static int notifyID=0, notifyIDPush = 2000;
	/**
	 * Action string for every in-app broadcast below; a receiver must register for this exact
	 * action to get them.
	 */
	private static final String GCM_VIEW1 = "com.cyvirel.lumani.GCIMMONITOR";
	/**
	 * Job id passed to enqueueWork; JobIntentService expects the same id on every enqueue for this
	 * service class.
	 */
	static final int SERVICE_JOB_ID = 50;
	//===============================================

	public static void enqueueWork(Context context, Intent intent) {
		// Queues the intent; the framework later calls onHandleWork with it on a background
		// thread.
		enqueueWork(context, GcmJobIntentService.class, SERVICE_JOB_ID, intent);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		// All handling lives in onHandleIntent, so the service follows the same path whichever
		// entry point delivers the intent.
		onHandleIntent(intent);
	}

	/**
	 * Classifies the message with GoogleCloudMessaging and passes only regular messages to
	 * onMessage; send-error and deleted-message types go to sendNotification, and other types are
	 * ignored.
	 */
	protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        
        String msg = intent.getStringExtra("message");
        
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        
        // An empty bundle skips all handling and goes straight to releasing the wake lock, so
        // nothing is shown for a message without extras.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle        
        	// This local context shadows the field of the same name, and it is what onMessage and
        	// the notify methods receive.
        	Context context = getApplicationContext();
            /*
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendNotification("Deleted messages on server: "
                        + extras.toString());
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
	                 // From here all routing is done by onMessage using the messageKind extra.
	                 onMessage(context, intent);	            		                 
	        }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
        
        return ;
	}
	
	/**
	 * Rebroadcasts a DISTANCE message. From onMessage, devicemac is extrastring1, near_far is
	 * extrastring2, messageid is the empty string and result is 0.
	 */
	public void SendBroadcastViewMainDistance(String messageKind, String username, String useraccount, String messageid, String message, String devicemac, String near_far, int result) {

        Intent i = new Intent(GCM_VIEW1);
        i.putExtra("primitive", VIEW_MAIN_DISTANCE);
        i.putExtra("messageKind", messageKind);
        i.putExtra("username", username);
        i.putExtra("useraccount", useraccount);
        i.putExtra("messageid", messageid);
        i.putExtra("message", message);
        i.putExtra("result", result);
        i.putExtra("devicemac", devicemac);
        i.putExtra("near_far", near_far);
        // Limiting the broadcast to this app's own package means only receivers inside the app get
        // these extras.
        i.setPackage(getPackageName());

        sendBroadcast(i);
    }
	
	/**
	 * Rebroadcasts an AUTOLUX message. From onMessage, groupname is extrastring1 and luxstr is
	 * extrastring2, with an empty messageid and result 0.
	 */
	public void SendBroadcastViewMainAutoLux(String messageKind, String username, String useraccount, String messageid, String message,
			String groupname, String luxstr, int result) {

        Intent i = new Intent(GCM_VIEW1);
        i.putExtra("primitive", VIEW_MAIN_AUTOLUX);
        i.putExtra("messageKind", messageKind);
        i.putExtra("username", username);
        i.putExtra("useraccount", useraccount);
        i.putExtra("messageid", messageid);
        i.putExtra("message", message);
        i.putExtra("result", result);
        i.putExtra("groupname", groupname);
        i.putExtra("luxstr", luxstr);
        i.setPackage(getPackageName());

        sendBroadcast(i);
    } 
	
	/**
	 * Rebroadcasts a REMOTECAMERA message. From onMessage, action is extrastring1, userpass is
	 * extrastring2 and filename is extrastring3, and unlike DISTANCE the real messageid is passed
	 * through.
	 */
	public void SendBroadcastViewMainRemoteCamera(String messageKind, String username, String useraccount, String messageid, String message,
			String action, String userpass, String filename, int result) {

        Intent i = new Intent(GCM_VIEW1);
        i.putExtra("primitive", VIEW_MAIN_REMOTECAMERA);
        i.putExtra("messageKind", messageKind);
        i.putExtra("username", username);
        i.putExtra("useraccount", useraccount);
        i.putExtra("messageid", messageid);
        i.putExtra("message", message);
        i.putExtra("result", result);
        i.putExtra("action", action);
        i.putExtra("userpass", userpass);
        i.putExtra("filename", filename);
        i.setPackage(getPackageName());

        sendBroadcast(i);
    }
	
	/**
	 * Rebroadcasts a SENSORALARMON message. From onMessage, devicemac is extrastring1 and deviceid
	 * is extrastring2, with an empty messageid.
	 */
	public void SendBroadcastViewMainSensorAlarmOnOff(String messageKind, String username, String useraccount, String messageid, String message,
			String devicemac, String deviceid, int result) {

        Intent i = new Intent(GCM_VIEW1);
        i.putExtra("primitive", VIEW_MAIN_SENSORALARMON);
        i.putExtra("messageKind", messageKind);
        i.putExtra("username", username);
        i.putExtra("useraccount", useraccount);
        i.putExtra("messageid", messageid);
        i.putExtra("message", message);
        i.putExtra("result", result);
        i.putExtra("devicemac", devicemac);
        i.putExtra("deviceid", deviceid);
        i.setPackage(getPackageName());

        sendBroadcast(i);
    }
	
	/**
	 * Rebroadcasts a DOORLOCK message. From onMessage, devicemac is extrastring1, deviceid is
	 * extrastring2 and action is extrastring3, and the messageid is passed through.
	 */
	public void SendBroadcastViewMainDoorLock(String messageKind, String username, String useraccount, String messageid, String message,
			String devicemac, String deviceid, String action, int result) {

        Intent i = new Intent(GCM_VIEW1);
        i.putExtra("primitive", VIEW_MAIN_DOORLOCK);
        i.putExtra("messageKind", messageKind);
        i.putExtra("username", username);
        i.putExtra("useraccount", useraccount);
        i.putExtra("messageid", messageid);
        i.putExtra("message", message);
        i.putExtra("result", result);
        i.putExtra("devicemac", devicemac);
        i.putExtra("deviceid", deviceid);
        i.putExtra("action", action);
        i.setPackage(getPackageName());

        sendBroadcast(i);
    }
	
	/**
	 * Sends the base set of extras with primitive VIEW_MAIN and no kind-specific fields.
	 */
	public void SendBroadcastViewMain(String messageKind, String username, String useraccount, String messageid, String message, int result) {

        Intent i = new Intent(GCM_VIEW1);
        i.putExtra("messageKind", messageKind);
        i.putExtra("primitive", VIEW_MAIN);
        i.putExtra("username", username);
        i.putExtra("useraccount", useraccount);
        i.putExtra("messageid", messageid);
        i.putExtra("message", message);
        i.putExtra("result", result);
        i.setPackage(getPackageName());
        
        sendBroadcast(i);
    }

	/**
	 * Posts a chat ("IM") notification under notifyID. On Jelly Bean and later it uses
	 * Notification.Builder with a big-text style; on older releases it uses the legacy
	 * Notification constructor and borrows a content view from NotificationCompat.
	 */
	@SuppressLint("NewApi")
	public void notifyStart(Context context, String msg, boolean forground, Integer runningActivity, String username, String useraccount) {

		   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	    NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
	    	    int icon = LibGlobal.getDrawableIcon();
	    	    long when = System.currentTimeMillis();
	    	    // The shown text is prefixed with the sender account, so useraccount "bob" and msg
	    	    // "hi" display as "bob: hi".
	    	    String notificationMsgStr = useraccount+": "+msg;

	            Intent it = new Intent();
	            String packageName = context.getPackageName();
	    	    // The target class name is the package name followed directly by the string from
	    	    // LibGlobal.getMainActivityStr(), so that string has to form a valid class name
	    	    // when appended.
	    	    it.setComponent(new ComponentName(packageName, packageName + LibGlobal.getMainActivityStr()));
	    	    // NEW_TASK is needed to start an activity from outside an activity; SINGLE_TOP
	    	    // with CLEAR_TOP reuses a running instance of the main activity, which then gets
	    	    // the extras through onNewIntent instead of being recreated.
	    	    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	    it.putExtra("class", LibGlobal.getChatclassNameStr());
	    	    it.putExtra("messageKind", "IM");
	    	    it.putExtra("forground", forground);
	    	    it.putExtra("runningActivity", runningActivity);        	    
	    	    it.putExtra("username", username);        	    
	    	    it.putExtra("useraccount", useraccount);        	    
	    	    // The counter has not been advanced yet, so this is the id the notification is
	    	    // posted under below, and the opened activity can use it to cancel the
	    	    // notification.
	    	    it.putExtra("notifyID", GcmJobIntentService.notifyID);
	    	    it.putExtra("message", msg);
	    	    // A timestamp action makes each intent differ under Intent.filterEquals. Without
	    	    // it, every notification would share one PendingIntent for request code 0, and
	    	    // FLAG_UPDATE_CURRENT would overwrite the extras of earlier notifications with the
	    	    // newest message.
	    	    it.setAction("" + System.currentTimeMillis());
	    	    PendingIntent pd = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

	    	    // Ongoing with auto-cancel off, the notification stays in the shade when tapped or
	    	    // swiped and has to be cancelled by id.
	    	    Notification notification = new Notification.Builder(this)
	                .setSmallIcon(icon)
	                .setWhen(when)
	                .setTicker(notificationMsgStr)
	                .setContentTitle("lumani")
	                .setContentText(notificationMsgStr)
	                .setOngoing(true)
	                .setNumber(100)
	                .setStyle(new Notification.BigTextStyle().bigText(notificationMsgStr).setBigContentTitle("lumani").setSummaryText("From Lumani"))
	                .setAutoCancel(false)
	                .setContentIntent(pd)
		    	    .build();
	    	    
	    	    // The LED fields take effect only together with FLAG_SHOW_LIGHTS: green, 400 ms on
	    	    // and 400 ms off.
	    	    notification.ledARGB = Color.GREEN;
	    	    notification.ledOnMS = 400;
	    	    notification.ledOffMS = 400;
	    	    notification.flags |= Notification.FLAG_SHOW_LIGHTS;

	    	    notification.defaults |= Notification.DEFAULT_SOUND;
	    	    notification.defaults |= Notification.DEFAULT_LIGHTS;
	    	    nm.notify(notifyID, notification);

	    	    // Advances after posting and wraps past 100: posting with id 100 leaves notifyID
	    	    // at 101, which resets it to 0, so at most 101 chat, call and disconnect
	    	    // notifications exist at once before older ones are replaced.
	    	    notifyID++;
	        	if(notifyID > 100)
	        		notifyID=0;	        	
	        }
	   else {
		        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
	    	    int icon = LibGlobal.getDrawableIcon();
	    	    long when = System.currentTimeMillis();
	    	    // The legacy constructor sets the icon, ticker text and time; the content intent
	    	    // and view are attached further down.
	    	    Notification notification = new Notification(icon, msg, when);
	    	    
	    	    notification.ledARGB = Color.GREEN;
	    	    notification.ledOnMS = 400;
	    	    notification.ledOffMS = 400;
	    	    notification.flags |= Notification.FLAG_SHOW_LIGHTS;

	    	    notification.defaults |= Notification.DEFAULT_SOUND;
	    	    String notificationMsgStr = useraccount+": "+msg;

	    	    Intent it = new Intent();
	    	    String packageName = context.getPackageName();
	    	    it.setComponent(new ComponentName(packageName, packageName + LibGlobal.getMainActivityStr()));
	    	    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	    it.putExtra("class", LibGlobal.getChatclassNameStr());
	    	    it.putExtra("messageKind", "IM");
	    	    it.putExtra("forground", forground);
	    	    it.putExtra("runningActivity", runningActivity);        	    
	    	    it.putExtra("username", username);        	    
	    	    it.putExtra("useraccount", useraccount);        	    
	    	    it.putExtra("notifyID", GcmJobIntentService.notifyID);
	    	    it.putExtra("message", msg);
	    	    it.setAction("" + System.currentTimeMillis());
	    	    PendingIntent pd = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

	    	    notification.contentIntent = pd;
	    	    // The content view is taken from a NotificationCompat build so the legacy
	    	    // notification shows the same title and "account: message" text as the newer
	    	    // branch.
	    	    notification.contentView = new NotificationCompat.Builder(context).setSmallIcon(icon).setContentTitle("lumani").setContentText(notificationMsgStr).build().contentView;
	        	nm.notify(notifyID, notification);
	    	    notifyID++;
	        	if(notifyID > 100)
	        		notifyID=0;	        	
	        }
	}
	
	/**
	 * Same layout as notifyStart, but ids come from notifyIDPush, so push notifications use their
	 * own 2000 to 2100 range and do not replace chat notifications.
	 */
	@SuppressLint("NewApi")
	public void notifyStartPush(Context context, String msg, boolean forground, Integer runningActivity, String username, String useraccount) {
	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    	    NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
    	    int icon = LibGlobal.getDrawableIcon();
    	    long when = System.currentTimeMillis();
    	    String notificationMsgStr = useraccount+": "+msg;

            Intent it = new Intent();
            String packageName = context.getPackageName();
    	    it.setComponent(new ComponentName(packageName, packageName + LibGlobal.getMainActivityStr()));
    	    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    it.putExtra("class", LibGlobal.getChatclassNameStr());
    	    it.putExtra("messageKind", "IM");
    	    it.putExtra("forground", forground);
    	    it.putExtra("runningActivity", runningActivity);        	    
    	    it.putExtra("username", username);        	    
    	    it.putExtra("useraccount", useraccount);        	    
    	    // Records the id from the push range that this notification is posted under.
    	    it.putExtra("notifyID", GcmJobIntentService.notifyIDPush);
    	    it.putExtra("message", msg);
    	    it.setAction("" + System.currentTimeMillis());
    	    PendingIntent pd = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

    	    Notification notification = new Notification.Builder(this)
                .setSmallIcon(icon)
                .setWhen(when)
                .setTicker(notificationMsgStr)
                .setContentTitle("lumani")
                .setContentText(notificationMsgStr)
                .setOngoing(true)
                .setNumber(100)
                .setStyle(new Notification.BigTextStyle().bigText(notificationMsgStr).setBigContentTitle("lumani").setSummaryText("From Lumani"))
                .setAutoCancel(false)
                .setContentIntent(pd)
	    	    .build();
    	    
    	    notification.ledARGB = Color.GREEN;
    	    notification.ledOnMS = 400;
    	    notification.ledOffMS = 400;
    	    notification.flags |= Notification.FLAG_SHOW_LIGHTS;

    	    notification.defaults |= Notification.DEFAULT_SOUND;
    	    notification.defaults |= Notification.DEFAULT_LIGHTS;
	// Posted under the push counter rather than notifyID.
	nm.notify(notifyIDPush, notification);
	      
    	    // Wraps like notifyID but within its own range: posting with 2100 leaves 2101, which
    	    // exceeds 2000+100 and resets the counter to 2000.
    	    notifyIDPush++;
        	if(notifyIDPush > (2000+100))
        		notifyIDPush=2000;	        	
        }
   else {
	        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
    	    int icon = LibGlobal.getDrawableIcon();
    	    long when = System.currentTimeMillis();
    	    Notification notification = new Notification(icon, msg, when);
    	    
    	    notification.ledARGB = Color.GREEN;
    	    notification.ledOnMS = 400;
    	    notification.ledOffMS = 400;
    	    notification.flags |= Notification.FLAG_SHOW_LIGHTS;

    	    notification.defaults |= Notification.DEFAULT_SOUND;
    	    String notificationMsgStr = useraccount+": "+msg;

    	    Intent it = new Intent();
    	    String packageName = context.getPackageName();
    	    it.setComponent(new ComponentName(packageName, packageName + LibGlobal.getMainActivityStr()));
    	    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    it.putExtra("class", LibGlobal.getChatclassNameStr());
    	    it.putExtra("messageKind", "IM");
    	    it.putExtra("forground", forground);
    	    it.putExtra("runningActivity", runningActivity);        	    
    	    it.putExtra("username", username);        	    
    	    it.putExtra("useraccount", useraccount);        	    
    	    it.putExtra("notifyID", GcmJobIntentService.notifyIDPush);
    	    it.putExtra("message", msg);
    	    it.setAction("" + System.currentTimeMillis());
    	    PendingIntent pd = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

        	nm.notify(notifyIDPush, notification);

    	    notifyIDPush++;
        	if(notifyIDPush > (2000+100))
        		notifyIDPush=2000;	        	
        }
	}
	
	/**
	 * Posts an incoming-call notification that opens the ring class with messageKind "CALL", and
	 * picks a custom ringtone from runningActivity instead of the default sound.
	 */
	@SuppressLint("NewApi")
	public void notifyStartCall(Context context, String msg, boolean forground, Integer runningActivity, String username, String useraccount) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		       NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		    	   int icon = LibGlobal.getDrawableIcon();
		    	   long when = System.currentTimeMillis();
		    	   String notificationMsgStr = useraccount+": "+msg;
	
		       Intent it = new Intent();
		       String packageName = context.getPackageName();
		       it.setComponent(new ComponentName(packageName, packageName + LibGlobal.getMainActivityStr()));
		       it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		       // The "class" extra is the ring class name here, whereas chat and push use the chat
		       // class and disconnect uses the nothing class.
		       it.putExtra("class", LibGlobal.getRingclassNameStr());
		       it.putExtra("messageKind", "CALL");
		       it.putExtra("forground", forground);
		       it.putExtra("runningActivity", runningActivity);        	    
		       it.putExtra("username", username);        	    
		       it.putExtra("useraccount", useraccount);        	    
		       it.putExtra("notifyID", GcmJobIntentService.notifyID);
		       it.putExtra("message", msg);
	
		       it.setAction("" + System.currentTimeMillis());
		       PendingIntent pd = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
	
		       Notification notification = new Notification.Builder(this)
		               .setSmallIcon(icon)
		               .setWhen(when)
		               .setTicker(notificationMsgStr)
		               .setContentTitle("lumani")
		               .setContentText(notificationMsgStr)
		               .setOngoing(true)
		               .setNumber(100)
		               .setStyle(new Notification.BigTextStyle().bigText(notificationMsgStr).setBigContentTitle("lumani").setSummaryText("From Lumani"))
		               .setAutoCancel(false)
		               .setContentIntent(pd)
		               .build();
		       
		       notification.ledARGB = Color.GREEN;
		       notification.ledOnMS = 400;
		       notification.ledOffMS = 400;
		       notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	
		       // DEFAULT_SOUND is cleared because, when set, the system plays its default sound
		       // and ignores the sound field assigned below.
		       notification.defaults &= ~Notification.DEFAULT_SOUND;
		       notification.defaults |= Notification.DEFAULT_LIGHTS;
		       // Long ring when no activity is running, short ring otherwise
		       if(runningActivity == 0) {
		       	notification.defaults |= Notification.DEFAULT_LIGHTS;
		       	// An android.resource URI built from the package name and the raw resource value
		       	// returned by LibGlobal points the notification at the app's bundled ring sound.
		       	notification.sound = Uri.parse("android.resource://"+getPackageName()+"/"+LibGlobal.getRawRing10());
		       }
		       else
		       {
		       	notification.defaults |= Notification.DEFAULT_LIGHTS;
		       	notification.sound = Uri.parse("android.resource://"+getPackageName()+"/"+LibGlobal.getShortring());
		       }
		       nm.notify(notifyID, notification);
	
		       notifyID++;
		       if(notifyID > 100)
		           notifyID=0;	        	
		   }
		else {
                NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		    	   int icon = LibGlobal.getDrawableIcon();
		    	   long when = System.currentTimeMillis();
		    	   // The legacy notification never sets DEFAULT_SOUND, so the custom sound field
		    	   // chosen below is the sound played.
		    	   Notification notification = new Notification(icon, msg, when);
		    	    
		    	    notification.ledARGB = Color.GREEN;
		    	    notification.ledOnMS = 400;
		    	    notification.ledOffMS = 400;
		    	    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                    // Same choice as the newer branch: 0 selects getRawRing10, any other value
                    // selects getShortring.
                    if(runningActivity == 0) {
		       	notification.defaults |= Notification.DEFAULT_LIGHTS;
		       	notification.sound = Uri.parse("android.resource://"+getPackageName()+"/"+LibGlobal.getRawRing10());
		       }
		       else
		       {
		       	notification.defaults |= Notification.DEFAULT_LIGHTS;
		       	notification.sound = Uri.parse("android.resource://"+getPackageName()+"/"+LibGlobal.getShortring());
		       }
		    		    
		    	    
		    	    String notificationMsgStr = useraccount+": "+msg;
	
		    	    Intent it = new Intent();
		    	    String packageName = context.getPackageName();
	
		    	    it.setComponent(new ComponentName(packageName, packageName + LibGlobal.getMainActivityStr()));
		    	    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);        	    
		    	    it.putExtra("class", LibGlobal.getRingclassNameStr());
		    	    it.putExtra("messageKind", "CALL");
		    	    it.putExtra("forground", forground);
		    	    it.putExtra("runningActivity", runningActivity);        	    
		    	    it.putExtra("username", username);        	    
		    	    it.putExtra("useraccount", useraccount);        	    
		    	    it.putExtra("notifyID", GcmJobIntentService.notifyID);
		    	    it.putExtra("message", msg);
	
		    	    it.setAction("" + System.currentTimeMillis());
		    	    PendingIntent pd = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT); 
		    	    notification.contentIntent = pd;
		    	    notification.contentView = new NotificationCompat.Builder(context).setSmallIcon(icon).setContentTitle("lumani").setContentText(notificationMsgStr).build().contentView;
		    	    nm.notify(notifyID, notification);
		        	
		    	    notifyID++;
		        	if(notifyID > 100)
		        		notifyID=0;	        	
		        }
	}
		
		/**
		 * Posts a disconnect notification with messageKind "DISC" that opens the nothing class,
		 * using the same default sound, lights and shared notifyID range as chat notifications.
		 */
		@SuppressLint("NewApi")
		public void notifyStartDisc(Context context, String msg, boolean forground, Integer runningActivity, String username, String useraccount) {
			
			   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    	    NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		    	    int icon = LibGlobal.getDrawableIcon();
		    	    long when = System.currentTimeMillis();
		    	    String notificationMsgStr = useraccount+": "+msg;

		            Intent it = new Intent();
		            String packageName = context.getPackageName();
		    	    it.setComponent(new ComponentName(packageName, packageName + LibGlobal.getMainActivityStr()));
		    	    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	    // Tells the main activity which class to hand off to on tap, here the nothing
		    	    // class rather than the chat or ring class.
		    	    it.putExtra("class", LibGlobal.getNothingclassNameStr());
		    	    it.putExtra("messageKind", "DISC");
		    	    it.putExtra("forground", forground);
		    	    it.putExtra("runningActivity", runningActivity);        	    
		    	    it.putExtra("username", username);        	    
		    	    it.putExtra("useraccount", useraccount);        	    
		    	    it.putExtra("notifyID", GcmJobIntentService.notifyID);
		    	    it.putExtra("message", msg);
		    	    it.setAction("" + System.currentTimeMillis());
		    	    PendingIntent pd = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

		    	    Notification notification = new Notification.Builder(this)
		                .setSmallIcon(icon)
		                .setWhen(when)
		                .setTicker(notificationMsgStr)
		                .setContentTitle("lumani")
		                .setContentText(notificationMsgStr)
		                .setOngoing(true)
			        .setNumber(100)
		                .setStyle(new Notification.BigTextStyle().bigText(notificationMsgStr).setBigContentTitle("lumani").setSummaryText("From Lumani"))
		                .setAutoCancel(false)
		                .setContentIntent(pd)
			    	    .build();
		    	    
		    	    notification.ledARGB = Color.GREEN;
		    	    notification.ledOnMS = 400;
		    	    notification.ledOffMS = 400;
		    	    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	
		    	    notification.defaults |= Notification.DEFAULT_SOUND;
		    	    notification.defaults |= Notification.DEFAULT_LIGHTS;
		    	    
		    	    // Shares notifyID with chat and call notifications, so all three kinds rotate
		    	    // through the same 0 to 100 ids.
		    	    nm.notify(notifyID, notification);
		        	
		    	    notifyID++;
		        	if(notifyID > 100)
		        		notifyID=0;	        	
		        }
		   else {
			        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		    	    int icon = LibGlobal.getDrawableIcon();
		    	    long when = System.currentTimeMillis();
		    	    Notification notification = new Notification(icon, msg, when);
		    	    
		    	    notification.ledARGB = Color.GREEN;
		    	    notification.ledOnMS = 400;
		    	    notification.ledOffMS = 400;
		    	    notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		    	    notification.defaults |= Notification.DEFAULT_SOUND;
		    	    String notificationMsgStr = useraccount+": "+msg;

		    	    Intent it = new Intent();
		    	    String packageName = context.getPackageName();
		    	   
		    	    it.setComponent(new ComponentName(packageName, packageName + LibGlobal.getMainActivityStr()));
		    	    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	    it.putExtra("class", LibGlobal.getNothingclassNameStr());
		    	    it.putExtra("messageKind", "DISC");
		    	    it.putExtra("forground", forground);
		    	    it.putExtra("runningActivity", runningActivity);        	    
		    	    it.putExtra("username", username);        	    
		    	    it.putExtra("useraccount", useraccount);        	    
		    	    it.putExtra("notifyID", GcmJobIntentService.notifyID);
		    	    it.putExtra("message", msg);
		    	    it.setAction("" + System.currentTimeMillis());
		    	    PendingIntent pd = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

		        	// Posted under notifyID like the newer branch, and the counter wraps the same
		        	// way afterwards.
		        	nm.notify(notifyID, notification);

		    	    notifyID++;
		        	if(notifyID > 100)
		        		notifyID=0;	        	
		        }
		}	
		
	/**
	 * Only logs that a registration id arrived; registrationId is not stored or used here.
	 */
	public void onRegistered(Context context, String registrationId)
			throws IOException {
		Log.e("C2DM", "DEVTEST: Registration ID arrived.");
		
	}

	/**
	 * Shows a long toast when unregistration is reported.
	 */
	public void onUnregistered(Context context) {
		Toast toast = Toast.makeText(this, "DEVTEST: C2DMReceiveronUnregistered", Toast.LENGTH_LONG);
		toast.show();	
	}

	/**
	 * Reads the message fields from the extras and dispatches on messageKind. A null bundle does
	 * nothing, and each field is cast to String, so a non-string value under any of these keys
	 * throws ClassCastException.
	 */
	protected void onMessage(Context context, Intent intent) {
		String useraccount, username, message, messageKind, messageid, dialMethodStr, extrastring1, extrastring2, 
		   extrastring3, extrastring4;
		 
		 Bundle extras = intent.getExtras(); 
		 if (extras != null) {
		 messageKind = (String) extras.get("messageKind");
         message = (String) extras.get("message");
         username = (String) extras.get("username");
         useraccount = (String) extras.get("useraccount");
         messageid = (String) extras.get("messageid");
         // dialMethodStr is read but none of the dispatch targets receive it; the four
         // extrastrings carry kind-specific data whose meaning is set by each rebroadcast method.
         dialMethodStr = (String) extras.get("dialMethodStr");
         extrastring1 = (String) extras.get("extrastring1");
         extrastring2 = (String) extras.get("extrastring2");
         extrastring3 = (String) extras.get("extrastring3");
         extrastring4 = (String) extras.get("extrastring4");
         Log.e("C2DM", "DEVTEST: onMessage: " + message);
     	
    	 // Stays false if the foreground check is interrupted or fails, so failures are treated as
    	 // not in the foreground.
    	 boolean forground = false;
     	try {
				// execute().get() blocks this worker thread until the task returns its result,
				// which is acceptable only because onHandleWork runs off the main thread.
				forground = new ForegroundCheckTask().execute(context).get();
    		    Log.e("C2DM", "DEVTEST: foregroud: "+forground);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			} catch (ExecutionException e2) {
				e2.printStackTrace();
			}
     	
     	 // Stays 0 if the activity check fails, which for a CALL selects the long ring.
     	 Integer runningActivity=0;
     	try {
     		runningActivity = new GcActivityCheck().execute(context).get();
     		    Log.e("C2DM", "DEVTEST: runningActivity: "+runningActivity);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (ExecutionException e1) {
				e1.printStackTrace();
			}
     	
     	
 		// compareTo returning 0 is an exact, case-sensitive match, so "call" or " CALL" falls
 		// through to the default chat notification, as does a null messageKind.
 		if(messageKind != null && (messageKind.compareTo("CALL") == 0)) {
     	   notifyStartCall(context, message, forground, runningActivity, username, useraccount);
        }
 		else if(messageKind != null &&  (messageKind.compareTo("DISC") == 0)) {
     	   notifyStartDisc(context, message, forground, runningActivity, username, useraccount);
        }
 		else if(messageKind != null &&  (messageKind.compareTo("PUSH") == 0)) {
      	   notifyStartPush(context, message, forground, runningActivity, username, useraccount);
         }
 		else if(messageKind != null &&  (messageKind.compareTo("DISTANCE") == 0)) {
      	   // DISTANCE, AUTOLUX and SENSORALARMON send an empty messageid and result 0, while
      	   // REMOTECAMERA and DOORLOCK pass the received messageid.
      	   SendBroadcastViewMainDistance(messageKind, username, useraccount, "", message, extrastring1, extrastring2, 0);
         }
 		else if(messageKind != null &&  (messageKind.compareTo("AUTOLUX") == 0)) {
      	   SendBroadcastViewMainAutoLux(messageKind, username, useraccount, "", message, extrastring1, extrastring2, 0);
         }
 		else if(messageKind != null &&  (messageKind.compareTo("REMOTECAMERA") == 0)) {
      	    SendBroadcastViewMainRemoteCamera(messageKind, username, useraccount, messageid, message, 
      	                extrastring1, extrastring2, extrastring3, 0);
         }
		else if(messageKind != null &&  (messageKind.compareTo("SENSORALARMON") == 0)) {
          	    SendBroadcastViewMainSensorAlarmOnOff(messageKind, username, useraccount, "", message, 
          	                extrastring1, extrastring2, 0);
         }
		else if(messageKind != null &&  (messageKind.compareTo("DOORLOCK") == 0)) {
       	    SendBroadcastViewMainDoorLock(messageKind, username, useraccount, messageid, message, 
       	                extrastring1, extrastring2, extrastring3, 0);
         }
 		else
 		{
 			 // Any kind not matched above, including a missing one, ends up as a chat
 			 // notification.
 			 notifyStart(context, message, forground, runningActivity, username, useraccount);
 		}
    }
  }

	/**
	 * Shows a long toast for a reported error; errorId is not shown or logged.
	 */
	public void onError(Context context, String errorId) {
		 Toast toast = Toast.makeText(this, "DEVTEST: C2DMReceiveronError", Toast.LENGTH_LONG);
		 toast.show();
	}

	private void sendNotification(String msg) {
	}
}
