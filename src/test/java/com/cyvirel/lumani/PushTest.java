package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.JobIntentService;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvirel.goodcommlibrary.GcmIntentService;
import com.cyvirel.goodcommlibrary.GcmJobIntentService;
import com.google.gson.JsonObject;
import com.cyvirel.stub.HomeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Push messages, delivered as the push service does, and the screens they lead to. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends Home {
    private static final String OFFICE = "AA:BB:CC:DD:EE:02";

    /** The phone's notification sound, which the services play for the alerts. */
    @Before
    public void notificationSound() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Override
    protected String homeFile() {
        return "/two_gateways.json";
    }

    private static Intent message(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "lumani");
        for (int i = 0; i + 1 < data.length; i += 2)
            intent.putExtra(data[i], data[i + 1]);
        return intent;
    }

    /** FCM hands the message to MyFirebaseMessagingService; waits until it has shown or scheduled something. */
    private void push(String... data) throws Exception {
        final int before = notifications().size();
        Robolectric.buildService(MyFirebaseMessagingService.class, message(data)).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null || shadowOf(app).peekNextStartedService() != null
                        || notifications().size() > before;
            }
        });
    }

    /** JobDispatcher starts the job that the service scheduled. */
    private Intent runJob() {
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(FcmJobService.class.getName(), job.getComponent().getClassName());
        Robolectric.buildService(FcmJobService.class, job).create().startCommand(0, 1);
        return job;
    }

    private Intent nextScreen() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(app).getNextStartedActivity();
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }

    private Notification notification(String text) {
        for (Notification n : notifications())
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
                return n;
        return null;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String state(String deviceid) {
        JsonObject gw = server.gatewayOf("", deviceid);
        return HomeServer.str(HomeServer.device(gw, deviceid), "state");
    }

    @Test
    public void messagesOfTheChatKindsPostNotificationsThatMainActivityClearsWhenTapped() throws Exception {
        push("messageKind", "IM", "useraccount", "mary", "message", "hello");
        push("messageKind", "PUSH", "useraccount", "mary", "message", "door bell");
        push("messageKind", "CALL", "useraccount", "john", "message", "calling");
        push("messageKind", "DISC", "useraccount", "john", "message", "hung up");
        push("useraccount", "ann", "message", "no kind");
        Notification im = notification("mary: hello");
        Notification bell = notification("mary: door bell");
        assertTrue(notification("john: calling") != null && notification("john: hung up") != null
                && notification("ann: no kind") != null);
        Intent tap = shadowOf(bell.contentIntent).getSavedIntent();
        int id = tap.getIntExtra("notifyID", -1);
        assertTrue(id >= 2000 && id <= 2100);
        assertNull(shadowOf(app).getNextStartedService());

        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertNull(notification("mary: door bell"));
        Robolectric.buildActivity(MainActivity.class, shadowOf(im.contentIntent).getSavedIntent()).setup();
        assertNull(notification("mary: hello"));
        assertEquals(3, notifications().size());
    }

    @Test
    public void distancePushShowsViewMainAndItsJobSwitchesTheGatewaysDevices() throws Exception {
        app.autodistanceonoff = true;
        push("messageKind", "DISTANCE", "username", "Office", "useraccount", "office", "message", "gone",
                "extrastring1", OFFICE, "extrastring2", "FAR");
        ViewMain alert = launch(ViewMain.class, nextScreen());
        assertEquals("Office", text(alert, R.id.okcancel_text2));
        assertEquals(app.getString(R.string.FarGwMessage), text(alert, R.id.okcancel_text3));

        runJob();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state("0101").equals("0") && state("0102").equals("0");
            }
        });
        assertEquals("0", state("0101"));
        assertEquals("0", state("0102"));
        assertEquals("1", state("0001"));
    }

    @Test
    public void distancePushWithoutUserControlOnlyTellsWhatWasDone() throws Exception {
        app.autodistanceonoff = true;
        app.autoDistanceUserNoControl = 1;
        server.gatewayOf(OFFICE, "").getAsJsonArray("devices").get(0).getAsJsonObject().addProperty("state", "0");
        push("messageKind", "DISTANCE", "extrastring1", OFFICE, "extrastring2", "NEAR");
        Intent info = nextScreen();
        assertEquals(ShowInfo.class.getName(), info.getComponent().getClassName());
        ShowInfo shown = launch(ShowInfo.class, info);
        assertEquals(app.getString(R.string.AlreadyDoAllOn), text(shown, R.id.info_text3));
        assertTrue(text(shown, R.id.info_text1).startsWith(app.getString(R.string.Notify) + ".\n"));

        runJob();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state("0101").equals("1");
            }
        });
        assertEquals("1", state("0101"));

        // With neither distance option on, a distance push shows nothing and switches nothing.
        app.autodistanceonoff = false;
        app.autoDistanceUserNoControl = 0;
        shadowOf(app).clearNextStartedActivities();
        push("messageKind", "DISTANCE", "extrastring1", OFFICE, "extrastring2", "FAR");
        runJob();
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("1", state("0101"));
    }

    @Test
    public void viewMainsOkOpensTheDeviceListOfTheGatewayTheAlarmNames() throws Exception {
        push("messageKind", "SENSORALARMON", "username", "Office", "useraccount", "office", "message", "Motion",
                "extrastring1", OFFICE, "extrastring2", "0102");
        ViewMain alert = launch(ViewMain.class, nextScreen());
        assertEquals("Motion", text(alert, R.id.okcancel_text3));
        alert.findViewById(R.id.buttonok).performClick();
        assertTrue(alert.isFinishing());

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(50, main.getIntExtra("primitive", 0));
        assertEquals("Office", main.getStringExtra("username"));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(ListLightActivity.class.getName(), list.getComponent().getClassName());
        ListLightActivity devices = launch(ListLightActivity.class, list);
        final ListView rows = (ListView) devices.findViewById(R.id.lightlist_detail_record);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() > 0;
            }
        });
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.itemscheck_title))
                    .getText().toString().split("\n")[0]);
        assertEquals(java.util.Arrays.asList("Lobby", "Stairs"), names);
    }

    @Test
    public void doorLockPushShowsItsKeywordsAndPostsTheMessage() throws Exception {
        push("messageKind", "DOORLOCK", "username", "Front door", "messageid", "1", "message", "Help!\nDoor Is Not Closed!",
                "extrastring1", OFFICE, "extrastring2", "0102", "extrastring3", "open");
        ViewMain alert = launch(ViewMain.class, nextScreen());
        assertEquals(app.getString(R.string.HelpPush) + "\n\n" + app.getString(R.string.DoorIsNotClosedPush),
                text(alert, R.id.okcancel_text3).trim());
        Notification posted = notification("Help!\nDoor Is Not Closed!");
        int id = shadowOf(posted.contentIntent).getSavedIntent().getIntExtra("notifyID", -1);
        assertTrue(id >= 8000 && id <= 9000);
    }

    @Test
    public void wakeupAndJobOnlyKindsShowNothingAndTheJobCanTakeEveryMessage() throws Exception {
        push("messageKind", "PUSHWAKEUP");
        assertEquals("FcmGcWakeupJob", runJob().getStringExtra("com.firebase.jobdispatcher.tag"));
        push("messageKind", "AUTOLUX", "extrastring1", "Living", "extrastring2", "300");
        runJob();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        // firebaseEasyJobDoFirst other than 1: the service only schedules, and the job posts.
        app.firebaseEasyJobDoFirst = 0;
        push("messageKind", "PUSH", "useraccount", "mary", "message", "later");
        assertTrue(notifications().isEmpty());
        runJob();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !notifications().isEmpty();
            }
        });
        assertTrue(notification("mary: later") != null);
    }

    @Test
    public void aNewTokenIsKeptAndSentToTheServer() throws Exception {
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-42")).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return HomeServer.str(server.home(), "devicetoken").equals("tok-42");
            }
        });
        assertEquals("tok-42", HomeServer.str(server.home(), "devicetoken"));
        assertEquals("tok-42", app.getSharedPreferences("lumanisetting", Context.MODE_PRIVATE).getString("devicetoken", null));
    }

    @Test
    public void gcmMessagesBecomeNotificationsOrMonitorBroadcastsThatOpenViewMain() throws Exception {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.cyvirel.lumani")
                .putExtra("messageKind", "DISTANCE").putExtra("username", "Office").putExtra("message", "back")
                .putExtra("extrastring1", OFFICE).putExtra("extrastring2", "NEAR");
        app.sendBroadcast(gcm);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(GcmJobIntentService.class.getName(), scheduler.getPendingJob(50).getService().getClassName());
        // The job scheduler hands the work to the service's worker.
        final GcmJobIntentService service = Robolectric.buildService(GcmJobIntentService.class).create().get();
        final Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        final Intent received = gcm;
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    work.invoke(service, received);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        worker.start();
        worker.join(10000);
        ViewMain alert = launch(ViewMain.class, nextScreen());
        assertEquals("Office", text(alert, R.id.okcancel_text2));
        assertEquals(app.getString(R.string.NearGwMessage), text(alert, R.id.okcancel_text3));
        alert.findViewById(R.id.buttonok).performClick();
        assertEquals(OFFICE, shadowOf(app).getNextStartedActivity().getStringExtra("devicemac"));

        // GcmIntentService: a PUSH message is a notification, an AUTOLUX one shows nothing.
        Robolectric.buildService(GcmIntentService.class, new Intent().putExtra("messageKind", "PUSH")
                .putExtra("useraccount", "mary").putExtra("message", "by gcm")).create().startCommand(0, 1);
        Robolectric.buildService(GcmIntentService.class, new Intent().putExtra("messageKind", "AUTOLUX")
                .putExtra("extrastring1", "Living").putExtra("extrastring2", "300")).create().startCommand(0, 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !notifications().isEmpty();
            }
        });
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(notification("mary: by gcm") != null);
        assertEquals(1, notifications().size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(scheduler.getAllPendingJobs().isEmpty());
    }
}
