package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvirel.stub.HomeServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Door management (General tab, tile 13), a door lock's own screen and its log. */
@RunWith(RobolectricTestRunner.class)
public class DoorsTest extends Home {
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
    private DoorAccessActivity doors;
    private int doorRows = 3;
    private ListView list;
    private IntentForResult picker;

    @Override
    protected String homeFile() {
        return "/doors.json";
    }

    @After
    public void stopScreens() {
        // The screens poll on timers of their own: stop them before the stand-in goes.
        for (int i = started.size() - 1; i >= 0; i--)
            started.get(i).pause().stop().destroy();
    }

    private <T extends Activity> T build(Class<T> kind, Intent intent) {
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(kind, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens door management from MainActivity and waits for its rows. */
    private void openDoors(final int rows) throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) main.findViewById(R.id.gridview3)).performItemClick(null, 13, 13);
        doors = build(DoorAccessActivity.class, nextStarted());
        list = (ListView) doors.findViewById(R.id.doormanage_detail_record);
        waitFor(() -> list.getAdapter().getCount() == rows);
        assertEquals(rows, list.getAdapter().getCount());
    }

    /** Leaves a screen that the test built. */
    private void close(Activity screen) {
        for (ActivityController<?> controller : started)
            if (controller.get() == screen) {
                controller.pause().stop().destroy();
                started.remove(controller);
                return;
            }
    }

    private View row(ListView in, int i) {
        return in.getAdapter().getView(i, null, in);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String status(int i) {
        return text(row(list, i), R.id.dooraccessdetailitem_text13);
    }

    private void waitStatus(final int i, final String shown) throws Exception {
        waitFor(() -> status(i).equals(shown));
        assertEquals(shown, status(i));
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private void waitMessage(final String text) throws Exception {
        waitFor(() -> message().equals(text));
        assertEquals(text, message());
    }

    private JsonObject device(String deviceid) {
        return HomeServer.device(server.gatewayOf("", deviceid), deviceid);
    }

    private String stored(String deviceid, String key) {
        synchronized (server) {
            return HomeServer.str(device(deviceid), key);
        }
    }

    private void store(String deviceid, String key, String value) {
        synchronized (server) {
            device(deviceid).addProperty(key, value);
        }
    }

    private void waitStored(final String deviceid, final String key, final String value) throws Exception {
        waitFor(() -> stored(deviceid, key).equals(value));
        assertEquals(value, stored(deviceid, key));
    }

    /** Builds the screen that activity started for a result, checking its request code's own part. */
    private <T extends Activity> T picker(Activity from, Class<T> kind, int requestCode) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        picker = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode & 0xffff);
        return build(kind, picker.intent);
    }

    private void answer(Activity from, Activity picked) {
        assertTrue(picked.isFinishing());
        shadowOf(from).receiveResult(picker.intent, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapOpen(int i) {
        list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        View open = row(list, i).findViewById(R.id.dooraccessdetailitem_button_open);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
    }

    private void gateway() {
        doorRows = 2;
        app.connectionKind = 1;
        app.myUserAccount.replace(0, app.myUserAccount.length(), "alice");
        app.myUserPass.replace(0, app.myUserPass.length(), "secret");
    }

    // ------------------------------------------------------------------ door management

    @Test
    public void theDoorListShowsEachDoorsStateAndFollowsIt() throws Exception {
        openDoors(3);
        assertEquals("Front lock ", text(row(list, 0), R.id.dooraccessdetailitem_text12));
        assertEquals("Home ", text(row(list, 0), R.id.dooraccessdetailitem_text11));
        assertEquals("Back door ", text(row(list, 2), R.id.dooraccessdetailitem_text12));
        assertEquals("Office ", text(row(list, 2), R.id.dooraccessdetailitem_text11));
        assertEquals(Arrays.asList("Door Locked", "Door Opened", "DSS"), Arrays.asList(status(0), status(1), status(2)));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.dooraccessdetailitem_image).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.dooraccessdetailitem_image).getVisibility());
        // The list reads the doors again by itself.
        store("0006", "doorlockDSSDI", "1");
        waitStatus(0, "DSS");
    }

    @Test
    public void straightToTheGatewayTheListNamesDoorsByAliasAndFollowsThem() throws Exception {
        gateway();
        openDoors(2);
        assertEquals("0006 ", text(row(list, 0), R.id.dooraccessdetailitem_text12));
        assertEquals("Garage ", text(row(list, 1), R.id.dooraccessdetailitem_text12));
        assertEquals(Arrays.asList("Door Locked", "Door Opened"), Arrays.asList(status(0), status(1)));
        store("0006", "doorlockDWDI", "0");
        waitStatus(0, "EW");
        // Opening goes to the gateway as open_door.
        tapOpen(0);
        waitStored("0006", "doorlockLSSDI", "1");
        waitStatus(0, "LSS");
        assertEquals("", message());
    }

    @Test
    public void theTwoStepButtonOpensADoor() throws Exception {
        app.myUserAccount.replace(0, app.myUserAccount.length(), "alice");
        openDoors(3);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.dooraccessdetailitem_button_open).getVisibility());
        tapOpen(0);
        waitStored("0006", "doorlockLSSDI", "1");
        waitStatus(0, "LSS");
        assertEquals("1", stored("0006", "DOvalue"));
    }

    @Test
    public void openingAnotherMastersDoorNeedsThePhoneNearTheGateway() throws Exception {
        JsonElement latitude;
        synchronized (server) {
            latitude = server.gateways().get(1).getAsJsonObject().remove("latitude");
        }
        openDoors(3);
        tapOpen(2);
        waitMessage(app.getString(R.string.GwNoGps));
        synchronized (server) {
            server.gateways().get(1).getAsJsonObject().add("latitude", latitude);
        }
        waitFor(() -> app.doormanagelist_array.size() == 3 && app.doormanagelist_array.get(2).gw.latitude != 0);
        tapOpen(2);
        waitMessage(app.getString(R.string.UserNoGps));
        // The phone's GPS, as the app follows it once the position setting and permission allow.
        app.getSharedPreferences("lumanisetting", Activity.MODE_PRIVATE).edit().putBoolean("positiongps", true).commit();
        app.readSetting();
        place(LocationManager.GPS_PROVIDER, 25.0780, 121.5654);
        tapOpen(2);
        waitMessage(app.getString(R.string.UserGpsNotInRange));
        assertEquals("0", stored("0009", "doorlockLSSDI"));
        place(LocationManager.GPS_PROVIDER, 25.0331, 121.5655);
        tapOpen(2);
        waitStored("0009", "doorlockLSSDI", "1");
    }

    @Test
    public void aDoorTheHomeNoLongerHasIsNotOpened() throws Exception {
        openDoors(3);
        synchronized (server) {
            server.gateways().get(0).getAsJsonObject().getAsJsonArray("devices").remove(device("0006"));
        }
        tapOpen(0);
        waitMessage(app.getString(R.string.DeviceIdNotFound));
    }

    @Test
    public void aLongPressOpensTheDoorsOwnScreen() throws Exception {
        openDoors(3);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        Intent intent = nextStarted();
        assertEquals(DoorLockActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Back door", intent.getStringExtra("indisplayname"));
        assertEquals("AA:BB:CC:DD:EE:02", intent.getStringExtra("indevicemac"));
        assertEquals("0009", intent.getStringExtra("indeviceid"));
    }

    @Test
    public void aPickedIconBecomesTheDoorsIcon() throws Exception {
        openDoors(3);
        View frame = row(list, 0).findViewById(R.id.dooraccessdetailitem_linearLayout_1);
        assertEquals(app.defaultDoorsImage_g[0], shadowOf(frame.getBackground()).getCreatedFromResId());
        row(list, 0).findViewById(R.id.dooraccessdetailitem_button_icon).performLongClick();
        DoorIconsActivity icons = picker(doors, DoorIconsActivity.class, 2);
        ((GridView) icons.findViewById(R.id.dooricons_detail_record)).performItemClick(null, 1, 1);
        answer(doors, icons);
        waitStored("0006", "doorIconId", "1");
        waitFor(() -> shadowOf(row(list, 0).findViewById(R.id.dooraccessdetailitem_linearLayout_1).getBackground())
                .getCreatedFromResId() == app.defaultDoorsImage_g[1]);
        frame = row(list, 0).findViewById(R.id.dooraccessdetailitem_linearLayout_1);
        assertEquals(app.defaultDoorsImage_g[1], shadowOf(frame.getBackground()).getCreatedFromResId());
    }

    /** The counter screen that door management started, with its rows read. */
    private DoorCounterActivity counter(Intent intent, final int rows) throws Exception {
        DoorCounterActivity counter = build(DoorCounterActivity.class, intent);
        final ListView doors = (ListView) counter.findViewById(R.id.doorcounter_detail_record);
        waitFor(() -> doors.getAdapter().getCount() == rows);
        assertEquals(rows, doors.getAdapter().getCount());
        return counter;
    }

    private String counterRow(DoorCounterActivity counter, int i, int id) {
        ListView rows = (ListView) counter.findViewById(R.id.doorcounter_detail_record);
        return text(row(rows, i), id);
    }

    private void tick(DoorCounterActivity counter, int i) {
        ListView rows = (ListView) counter.findViewById(R.id.doorcounter_detail_record);
        ((CheckBox) row(rows, i).findViewById(R.id.itemscheck3_checkBox)).setChecked(true);
    }

    @Test
    public void armArmsTheTickedDoors() throws Exception {
        openDoors(3);
        shadowOf(doors).clickMenuItem(R.id.action_arm);
        Intent intent = nextStarted();
        assertEquals(1, intent.getIntExtra("inarmflag", 0));
        final DoorCounterActivity counter = counter(intent, 2);
        assertEquals("Front lock 0006 Home ", counterRow(counter, 0, R.id.itemscheck3_title));
        assertTrue(counterRow(counter, 1, R.id.itemscheck3_description2).endsWith(" ARM"));
        tick(counter, 0);
        counter.findViewById(R.id.doorcounter_button_arm).performClick();
        waitStored("0006", "doorarm", "1");
        waitFor(() -> counterRow(counter, 0, R.id.itemscheck3_description2).endsWith(" ARM"));
        assertTrue(counterRow(counter, 0, R.id.itemscheck3_description2).endsWith(" ARM"));
        assertEquals("1", stored("0006", "arming"));
    }

    @Test
    public void armNeedsTheRightToManageADoor() throws Exception {
        synchronized (server) {
            server.gateways().get(0).getAsJsonObject().addProperty("isMaster", "0");
        }
        openDoors(3);
        shadowOf(doors).clickMenuItem(R.id.action_arm);
        assertEquals("Permission Denied", message());
        assertNull(nextStarted());
        close(doors);
        // Straight to the gateway: only one of its masters may arm.
        gateway();
        app.myUserPass.replace(0, app.myUserPass.length(), "wrong");
        openDoors(2);
        waitFor(() -> !app.mastersgateway_masterslist_array.isEmpty());
        shadowOf(doors).clickMenuItem(R.id.action_arm);
        assertEquals("Permission Denied", message());
        assertNull(nextStarted());
        app.myUserPass.replace(0, app.myUserPass.length(), "secret");
        shadowOf(doors).clickMenuItem(R.id.action_arm);
        DoorCounterActivity counter = counter(nextStarted(), 2);
        tick(counter, 1);
        counter.findViewById(R.id.doorcounter_button_disarm).performClick();
        waitStored("0010", "doorarm", "0");
    }

    @Test
    public void theCounterAsksThePasswordThenSetsTheTickedDoorsTimers() throws Exception {
        openDoors(3);
        shadowOf(doors).clickMenuItem(R.id.action_counter);
        AskEdit ask = picker(doors, AskEdit.class, 3);
        ((EditText) ask.findViewById(R.id.askedit_textedit)).setText("<COUNTER_PASSWORD>");
        ask.findViewById(R.id.askedit_buttonok1).performClick();
        answer(doors, ask);
        Intent intent = nextStarted();
        assertEquals(0, intent.getIntExtra("inarmflag", 1));
        final DoorCounterActivity counter = counter(intent, 2);
        assertEquals("Door 10s  Lock 5s  Forced entry 3s", counterRow(counter, 0, R.id.itemscheck3_description1));
        ((ListView) counter.findViewById(R.id.doorcounter_detail_record)).performItemClick(null, 0, 0);
        EditText doorTimer = (EditText) counter.findViewById(R.id.doorcounter_doortimer_edit);
        assertEquals("10", doorTimer.getText().toString());
        doorTimer.setText("20");
        tick(counter, 0);
        counter.findViewById(R.id.doorcounter_button_save).performClick();
        waitStored("0006", "doortimer", "20");
        waitFor(() -> counterRow(counter, 0, R.id.itemscheck3_description1).startsWith("Door 20s"));
        assertEquals("Door 20s  Lock 5s  Forced entry 3s", counterRow(counter, 0, R.id.itemscheck3_description1));
        assertEquals("1", stored("0006", "cardreader"));
    }

    @Test
    public void aWrongCounterPasswordOpensNothing() throws Exception {
        openDoors(3);
        shadowOf(doors).clickMenuItem(R.id.action_counter);
        AskEdit ask = picker(doors, AskEdit.class, 3);
        ((EditText) ask.findViewById(R.id.askedit_textedit)).setText("1234");
        ask.findViewById(R.id.askedit_buttonok1).performClick();
        answer(doors, ask);
        for (Intent intent; (intent = nextStarted()) != null; )
            assertEquals(AskEdit.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void userManagementOpensTheGatewayListForASupervisor() throws Exception {
        app.isSupervisor = 8;
        openDoors(3);
        shadowOf(doors).clickMenuItem(R.id.action_usermanagement);
        Intent intent = nextStarted();
        assertEquals(ListGwActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("incomewhere", 0));
        synchronized (server) {
            server.gateways().get(0).getAsJsonObject().addProperty("isMaster", "0");
        }
        close(doors);
        openDoors(3);
        shadowOf(doors).clickMenuItem(R.id.action_usermanagement);
        assertEquals("Permission Denied", message());
        assertNull(nextStarted());
    }

    // ------------------------------------------------------------------ access schedule

    private DoorAllowActivity allow;
    private ListView allowed;

    private void openSchedule() throws Exception {
        openDoors(3);
        shadowOf(doors).clickMenuItem(R.id.action_allow);
        Intent intent = nextStarted();
        assertEquals(1, intent.getIntExtra("inallowflag", 0));
        allow = build(DoorAllowActivity.class, intent);
        allowed = (ListView) allow.findViewById(R.id.DoorAllow_detail_record);
        waitFor(() -> allowed.getAdapter().getCount() == 7);
        assertEquals(7, allowed.getAdapter().getCount());
    }

    private String allowText(int i, int id) {
        return text(row(allowed, i), id);
    }

    private void pickTime(int button, int requestCode, int hour, int minute) throws Exception {
        allow.findViewById(button).performClick();
        AskDateTimeActivity time = picker(allow, AskDateTimeActivity.class, requestCode);
        TimePicker picker = (TimePicker) time.findViewById(R.id.askdatetime_timepicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        time.findViewById(R.id.askdatetime_ok_button).performClick();
        answer(allow, time);
    }

    private void touch(int image) {
        allow.findViewById(image).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void theAccessScheduleOfATickedDoorIsSaved() throws Exception {
        openSchedule();
        assertEquals("Front lock 0006 Home ", allowText(1, R.id.itemscheck333divide_title));
        assertEquals(app.getString(R.string.NoAccess), allowText(1, R.id.itemscheck333divide_title_2));
        assertEquals("08:00", allowText(3, R.id.itemscheck333divide_title_2));
        assertEquals("18:00", allowText(3, R.id.itemscheck333divide_description1_2));
        assertEquals("S M T W T F S ", allowText(3, R.id.itemscheck333divide_title_3));
        shadowOf(allow).clickMenuItem(R.id.editsavemenu_edit);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) row(allowed, 1).findViewById(R.id.itemscheck333divide_checkBox)).setChecked(true);
        touch(R.id.doorallow_image1);
        touch(R.id.doorallow_image3);
        pickTime(R.id.DoorAllow_allowtimebegin_button, 1, 9, 30);
        assertEquals("09:30", ((TextView) allow.findViewById(R.id.DoorAllow_allowtimebegin_text)).getText().toString());
        pickTime(R.id.DoorAllow_allowtimeend_button, 2, 17, 0);
        shadowOf(allow).clickMenuItem(R.id.editsavemenu_save);
        waitStored("0006", "doordisallow", "0");
        assertEquals("0A", stored("0006", "weekdaymask"));
        assertTrue(stored("0006", "doorAllowStartTimeStr").endsWith(" 09:30:00"));
        assertTrue(stored("0006", "doorAllowEndTimeStr").endsWith(" 17:00:00"));
        assertEquals("0", stored("0010", "doordisallow"));
        waitFor(() -> allowText(1, R.id.itemscheck333divide_title_2).equals("09:30"));
        assertEquals("09:30", allowText(1, R.id.itemscheck333divide_title_2));
        assertEquals("17:00", allowText(1, R.id.itemscheck333divide_description1_2));
    }

    @Test
    public void aScheduleNeedsItsTimesAndDaysAndDisallowTakesAccessAway() throws Exception {
        openSchedule();
        shadowOf(allow).clickMenuItem(R.id.editsavemenu_edit);
        shadowOf(allow).clickMenuItem(R.id.editsavemenu_save);
        assertEquals("Need Begin/End Time", message());
        pickTime(R.id.DoorAllow_allowtimebegin_button, 1, 9, 30);
        pickTime(R.id.DoorAllow_allowtimeend_button, 2, 17, 0);
        shadowOf(allow).clickMenuItem(R.id.editsavemenu_save);
        assertEquals("Need weekday", message());
        assertEquals("1", stored("0006", "doordisallow"));
        // Disallow with "all" ticked: every door loses its access.
        shadowOf(allow).clickMenuItem(R.id.editsavemenu_edit);
        ((CheckBox) allow.findViewById(R.id.DoorAllow_all_checkbox)).setChecked(true);
        allow.findViewById(R.id.DoorAllow_disallow_radiobutton).performClick();
        shadowOf(allow).clickMenuItem(R.id.editsavemenu_save);
        waitStored("0010", "doordisallow", "1");
        assertEquals("1", stored("0009", "doordisallow"));
        waitFor(() -> allowText(3, R.id.itemscheck333divide_title_2).equals(app.getString(R.string.NoAccess)));
        assertEquals(app.getString(R.string.NoAccess), allowText(3, R.id.itemscheck333divide_title_2));
    }

    @Test
    public void aPeriodScheduleKeepsItsDates() throws Exception {
        openSchedule();
        shadowOf(allow).clickMenuItem(R.id.editsavemenu_edit);
        allow.findViewById(R.id.doorallow_period_radiobutton).performClick();
        ((CheckBox) row(allowed, 5).findViewById(R.id.itemscheck333divide_checkBox)).setChecked(true);
        allow.findViewById(R.id.DoorAllow_allowtimebegin_button).performClick();
        AskDateTimeActivity time = picker(allow, AskDateTimeActivity.class, 1);
        assertEquals(View.VISIBLE, time.findViewById(R.id.askdatetime_datepicker).getVisibility());
        ((android.widget.DatePicker) time.findViewById(R.id.askdatetime_datepicker)).updateDate(2026, 1, 10);
        ((TimePicker) time.findViewById(R.id.askdatetime_timepicker)).setCurrentHour(8);
        ((TimePicker) time.findViewById(R.id.askdatetime_timepicker)).setCurrentMinute(0);
        time.findViewById(R.id.askdatetime_ok_button).performClick();
        answer(allow, time);
        assertEquals("2026/02/10 08:00", ((TextView) allow.findViewById(R.id.DoorAllow_allowtimebegin_text)).getText().toString());
        allow.findViewById(R.id.DoorAllow_allowtimeend_button).performClick();
        time = picker(allow, AskDateTimeActivity.class, 2);
        ((android.widget.DatePicker) time.findViewById(R.id.askdatetime_datepicker)).updateDate(2026, 1, 20);
        time.findViewById(R.id.askdatetime_ok_button).performClick();
        answer(allow, time);
        shadowOf(allow).clickMenuItem(R.id.editsavemenu_save);
        waitStored("0009", "weekdaymask", "80");
        assertEquals("2026/02/10 08:00:00", stored("0009", "doorAllowStartTimeStr"));
        assertEquals("2026/02/20 08:00:00", stored("0009", "doorAllowEndTimeStr"));
        waitFor(() -> allowText(5, R.id.itemscheck333divide_title_2).equals("2026/02/10 08:00"));
        assertEquals("2026/02/20 08:00", allowText(5, R.id.itemscheck333divide_title_3));
    }
    // ------------------------------------------------------------------ one door lock

    private DoorLockActivity lock;

    /** Opens the lock of door management's row by a long press and waits until it shows its inputs. */
    private void openLock(int row, final int lss) throws Exception {
        openDoors(doorRows);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        lock = build(DoorLockActivity.class, nextStarted());
        waitFor(() -> background(R.id.button_doorlock_lss) == lss);
        assertEquals(lss, background(R.id.button_doorlock_lss));
    }

    private int background(int id) {
        return shadowOf(lock.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private int lockImage() {
        return shadowOf(((ImageView) lock.findViewById(R.id.image_doorlock_lock)).getDrawable()).getCreatedFromResId();
    }

    private void waitLockImage(final int image) throws Exception {
        waitFor(() -> lockImage() == image);
        assertEquals(image, lockImage());
    }

    private String lockText(int id) {
        return ((Button) lock.findViewById(id)).getText().toString();
    }

    @Test
    public void aLockShowsItsStateAndFollowsIt() throws Exception {
        openLock(1, R.drawable.short_button_red);
        assertEquals("Access Garage lock ", lock.getSupportActionBar().getSubtitle().toString());
        assertEquals(R.drawable.short_button_red, background(R.id.button_doorlock_dss));
        assertEquals(R.drawable.unlock, lockImage());
        assertEquals("ATS", lockText(R.id.button_doorlock_ew));
        waitFor(() -> background(R.id.button_doorlock_arm) == R.drawable.short_button_r);
        assertEquals(R.drawable.short_button_r, background(R.id.button_doorlock_arm));
        // The screen reads the lock again by itself.
        store("0010", "doorlockLSSDI", "0");
        store("0010", "doorlockDSSDI", "0");
        waitLockImage(R.drawable.lock);
        assertEquals(R.drawable.short_button_green, background(R.id.button_doorlock_lss));
    }

    @Test
    public void straightToTheGatewayALockShowsItsInputsAndArming() throws Exception {
        gateway();
        openLock(0, R.drawable.short_button_green);
        assertEquals(R.drawable.lock, lockImage());
        assertEquals(R.drawable.short_button_g, background(R.id.button_doorlock_arm));
        store("0006", "doorlockDSSDI", "1");
        store("0006", "doorarm", "1");
        store("0006", "arming", "1");
        waitLockImage(R.drawable.warning);
        assertEquals(R.drawable.short_button_red, background(R.id.button_doorlock_dss));
        waitFor(() -> background(R.id.button_doorlock_arm) == R.drawable.short_button_r);
        assertEquals(R.drawable.short_button_r, background(R.id.button_doorlock_arm));
    }

    @Test
    public void tappingTheLockOpensIt() throws Exception {
        app.myUserAccount.replace(0, app.myUserAccount.length(), "alice");
        openLock(0, R.drawable.short_button_green);
        assertEquals(R.drawable.lock, lockImage());
        lock.findViewById(R.id.image_doorlock_lock).performClick();
        waitStored("0006", "doorlockLSSDI", "1");
        waitLockImage(R.drawable.warning);
        assertEquals(R.drawable.short_button_red, background(R.id.button_doorlock_lss));
    }

    @Test
    public void theArmButtonArmsADoor() throws Exception {
        app.myUserAccount.replace(0, app.myUserAccount.length(), "alice");
        openLock(0, R.drawable.short_button_green);
        lock.findViewById(R.id.button_doorlock_arm).performClick();
        waitStored("0006", "doorarm", "1");
        waitFor(() -> background(R.id.button_doorlock_arm) == R.drawable.short_button_r);
        assertEquals(R.drawable.short_button_r, background(R.id.button_doorlock_arm));
    }

    @Test
    public void aLongPressOnTheLockOpensItWhenThePhoneIsNearTheGateway() throws Exception {
        app.nowLatitude = 25.0331;
        app.nowLongitude = 121.5655;
        openLock(2, R.drawable.short_button_green);
        lock.findViewById(R.id.image_doorlock_lock).performLongClick();
        waitStored("0009", "doorlockLSSDI", "1");
        waitLockImage(R.drawable.unlock);
    }

    @Test
    public void withoutAPlaceTheLockStaysShut() throws Exception {
        openLock(2, R.drawable.short_button_green);
        // Not its gateway's master: a tap needs the phone's place too.
        lock.findViewById(R.id.image_doorlock_lock).performClick();
        assertEquals(app.getString(R.string.UserNoGps), message());
        close(lock);
        close(doors);
        // A long press wants the gateway's place even from its master.
        openLock(0, R.drawable.short_button_green);
        lock.findViewById(R.id.image_doorlock_lock).performLongClick();
        assertEquals(app.getString(R.string.GwNoGps), message());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", stored("0006", "doorlockLSSDI"));
    }

    @Test
    public void aLongPressOnEwTurnsItIntoAts() throws Exception {
        openLock(0, R.drawable.short_button_green);
        assertEquals("EW", lockText(R.id.button_doorlock_ew));
        lock.findViewById(R.id.button_doorlock_ew).performLongClick();
        waitStored("0006", "doorlockenableDO", "1");
        waitFor(() -> lockText(R.id.button_doorlock_ew).equals("ATS"));
        assertEquals("ATS", lockText(R.id.button_doorlock_ew));
    }

    @Test
    public void usersShowsWhoMayUseTheDoor() throws Exception {
        openLock(0, R.drawable.short_button_green);
        lock.findViewById(R.id.button_doorlock_users).performClick();
        Intent intent = nextStarted();
        assertEquals(UserManagementActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:01", intent.getStringExtra("indevicemac"));
        assertEquals("0006", intent.getStringExtra("indeviceid"));
        assertEquals(1, intent.getIntExtra("inFilterAllow", 0));
        assertEquals(1, intent.getIntExtra("inNoEdit", 0));
    }

    @Test
    public void theLogAndTheUsersNeedTheRightToTheDoor() throws Exception {
        openLock(2, R.drawable.short_button_green);
        lock.findViewById(R.id.button_doorlock_log).performClick();
        assertEquals("Permission Denied", message());
        lock.findViewById(R.id.button_doorlock_users).performClick();
        assertEquals("Permission Denied", message());
        assertNull(nextStarted());
        close(lock);
        close(doors);
        // Straight to the gateway there is no log, and the users are the gateway's masters.
        gateway();
        openLock(0, R.drawable.short_button_green);
        waitFor(() -> !app.mastersgateway_masterslist_array.isEmpty());
        lock.findViewById(R.id.button_doorlock_log).performClick();
        assertEquals(app.getString(R.string.OnlySupportInThroughCloud), message());
        assertNull(nextStarted());
        lock.findViewById(R.id.button_doorlock_users).performClick();
        Intent intent = nextStarted();
        assertEquals(MastersGatewayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("inNoEdit", 0));
    }

    @Test
    public void theDoorSettingsBecomeASceneTemplate() throws Exception {
        openLock(0, R.drawable.short_button_green);
        waitFor(() -> ((DoorLockFragment) lock.getSupportFragmentManager().getFragments().get(0)).current_dooropentype != null);
        shadowOf(lock).clickMenuItem(R.id.group_edit_crop);
        AskEdit ask = picker(lock, AskEdit.class, 103);
        ((EditText) ask.findViewById(R.id.askedit_textedit)).setText("Front lock setup");
        ask.findViewById(R.id.askedit_buttonok1).performClick();
        answer(lock, ask);
        waitMessage(app.getString(R.string.SaveSceneTemplateSuccess));
        JsonObject template = server.home().getAsJsonArray("scenetemplates").get(0).getAsJsonObject();
        assertEquals("Front lock setup", template.get("scenename").getAsString());
        assertEquals("5", template.get("action").getAsString());
        JsonObject settings = template.getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals("10", settings.get("doortimer").getAsString());
        assertEquals("1", settings.get("cardreader").getAsString());
    }

    @Test
    public void aSupervisorMayExportToTheFactoryTemplates() throws Exception {
        app.iamSupervisor = 1;
        openLock(0, R.drawable.short_button_green);
        waitFor(() -> ((DoorLockFragment) lock.getSupportFragmentManager().getFragments().get(0)).current_dooropentype != null);
        shadowOf(lock).clickMenuItem(R.id.group_edit_crop);
        AlertDialog which = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Export to Which Template?", shadowOf(which).getTitle().toString());
        which.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AskEdit ask = picker(lock, AskEdit.class, 104);
        ((EditText) ask.findViewById(R.id.askedit_textedit)).setText("Door default");
        ask.findViewById(R.id.askedit_buttonok1).performClick();
        answer(lock, ask);
        waitMessage(app.getString(R.string.SaveSceneTemplateSuccess));
        assertEquals("Door default", server.home().getAsJsonArray("scenefactory").get(0).getAsJsonObject()
                .get("scenename").getAsString());
        assertNull(server.home().get("scenetemplates"));
    }

    // ------------------------------------------------------------------ the door's log

    private ListDoorHistoryActivity log;
    private ListView events;

    private Intent openLog() throws Exception {
        openLock(0, R.drawable.short_button_green);
        lock.findViewById(R.id.button_doorlock_log).performClick();
        Intent intent = nextStarted();
        assertEquals("Log", intent.getStringExtra("inTitle"));
        assertEquals("0006", intent.getStringExtra("indeviceid"));
        showLog(intent);
        return intent;
    }

    private void showLog(Intent intent) {
        log = build(ListDoorHistoryActivity.class, intent);
        events = (ListView) log.findViewById(R.id.doorhistorylist_detail_record);
    }

    private String event(int i, int id) {
        return text(row(events, i), id);
    }

    @Test
    public void theLogShowsTheDoorsEvents() throws Exception {
        openLog();
        waitFor(() -> events.getAdapter().getCount() == 2);
        assertEquals(2, events.getAdapter().getCount());
        assertEquals(" Door opened", event(0, R.id.itemscheck3_title));
        assertEquals(" 2026/01/04 21:10:00", event(0, R.id.itemscheck3_description1));
        assertEquals(" bob", event(0, R.id.itemscheck3_description2));
        assertEquals("Forced entry", event(1, R.id.itemscheck3_title));
        CharSequence alarm = ((TextView) row(events, 1).findViewById(R.id.itemscheck3_title)).getText();
        assertEquals(1, ((Spanned) alarm).getSpans(0, alarm.length(), ForegroundColorSpan.class).length);
        CharSequence opened = ((TextView) row(events, 0).findViewById(R.id.itemscheck3_title)).getText();
        assertTrue(!(opened instanceof Spanned) || ((Spanned) opened).getSpans(0, opened.length(), ForegroundColorSpan.class).length == 0);
    }

    @Test
    public void clearingTheLogEmptiesIt() throws Exception {
        app.myUserAccount.replace(0, app.myUserAccount.length(), "alice");
        Intent intent = openLog();
        waitFor(() -> events.getAdapter().getCount() == 2);
        log.findViewById(R.id.doorhistorylist_button_clear).performClick();
        waitMessage(app.getString(R.string.NoDataFound));
        assertEquals(0, events.getAdapter().getCount());
        assertEquals(1, server.home().getAsJsonArray("doorhistory").size());
        // Opening the door is the log's next event.
        close(log);
        lock.findViewById(R.id.image_doorlock_lock).performClick();
        waitStored("0006", "doorlockLSSDI", "1");
        showLog(intent);
        waitFor(() -> events.getAdapter().getCount() == 1);
        assertEquals(" Door opened", event(0, R.id.itemscheck3_title));
        assertEquals(" alice", event(0, R.id.itemscheck3_description2));
    }

    // ------------------------------------------------------------------ set-top doors

    private void settop() {
        app.getSharedPreferences("lumanisetting", Activity.MODE_PRIVATE).edit().putString("settop_adjustmodel", "1").commit();
        app.readSetting();
        doorRows = 1;
    }

    @Test
    public void theDoorLockListTileListsTheSetTopDoors() throws Exception {
        settop();
        ListView doors = (ListView) launch(ListLightActivity.class, openTile(14)).findViewById(R.id.lightlist_detail_record);
        assertEquals("Gate\n0011 ", GatewayTest.rows(doors, R.id.itemscheck_title).get(0));
        assertEquals(1, doors.getAdapter().getCount());
    }

    @Test
    public void setTopDoorsAreReadAgainAfterAReturn() throws Exception {
        settop();
        openDoors(1);
        assertEquals("Gate ", text(row(list, 0), R.id.dooraccessdetailitem_text12));
        assertEquals("Door Locked", status(0));
        ActivityController<?> screen = started.get(started.size() - 1);
        screen.pause().stop();
        screen.restart().resume();
        store("0011", "doorlockDSSDI", "1");
        waitStatus(0, "DSS");
    }

    @Test
    public void theArmButtonArmsAndDisarmsASetTopDoor() throws Exception {
        settop();
        openLock(0, R.drawable.short_button_green);
        assertEquals(R.drawable.short_button_g, background(R.id.button_doorlock_arm));
        lock.findViewById(R.id.button_doorlock_arm).performClick();
        waitStored("0011", "doorlockarmactivate", "1");
        waitFor(() -> background(R.id.button_doorlock_arm) == R.drawable.short_button_r);
        assertEquals(R.drawable.short_button_r, background(R.id.button_doorlock_arm));
        lock.findViewById(R.id.button_doorlock_arm).performClick();
        waitStored("0011", "doorlockarmactivate", "0");
        waitFor(() -> background(R.id.button_doorlock_arm) == R.drawable.short_button_g);
        assertEquals(R.drawable.short_button_g, background(R.id.button_doorlock_arm));
    }

    @Test
    public void aSetTopDoorsAlarmIsCleared() throws Exception {
        settop();
        store("0011", "keepPushDIvalue", "0");
        openLock(0, R.drawable.short_button_green);
        waitFor(() -> lock.findViewById(R.id.button_armclear).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.doorlock_armclear_LinearLayout).getVisibility());
        lock.findViewById(R.id.button_armclear).performClick();
        waitStored("0011", "keepPushDIvalue", "1");
        waitFor(() -> lock.findViewById(R.id.button_armclear).getVisibility() == View.GONE);
        assertEquals(View.GONE, lock.findViewById(R.id.doorlock_armclear_LinearLayout).getVisibility());
    }

    @Test
    public void aLongPressOnDssMakesASetTopDoorsInputTheDoorSwitch() throws Exception {
        settop();
        store("0011", "DIvalue", "1");
        openLock(0, R.drawable.short_button_green);
        lock.findViewById(R.id.button_doorlock_dss).performLongClick();
        waitStored("0011", "doorlockkindDI", "2");
        waitFor(() -> background(R.id.button_doorlock_dss) == R.drawable.short_button_red);
        assertEquals(R.drawable.short_button_g, background(R.id.button_doorlock_lss));
        assertEquals(R.drawable.short_button_red, background(R.id.button_doorlock_dss));
    }

    @Test
    public void aSetTopDoorLocksAgainAfterTheChosenTime() throws Exception {
        settop();
        openLock(0, R.drawable.short_button_green);
        lock.findViewById(R.id.image_doorlock_lock).performLongClick();
        AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.AutoLockTime), shadowOf(times).getTitle().toString());
        shadowOf(times).clickOnItem(0);
        lock.findViewById(R.id.image_doorlock_lock).performClick();
        assertEquals("Auto Lock in 3secs", ShadowToast.getTextOfLatestToast());
        waitStored("0011", "doorlockLSSDI", "1");
    }
}
