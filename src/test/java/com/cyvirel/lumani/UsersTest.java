package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvirel.stub.HomeServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The members of a gateway (the UserManagement tile, then a gateway of ListGwActivity), a member's
 * doors (UserDoorsActivity, with AskDateTimeActivity for a guest's times) and a door's users
 * (ListDoorUsersActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest extends Home {

    @Override
    protected String homeFile() {
        return "/users.json";
    }

    /** Signed in as account: the UserManagement tile, then the gateway list it opens. */
    private ListGwActivity openGateways(String account) throws Exception {
        app.myUserAccount.replace(0, app.myUserAccount.length(), account);
        MainActivity main = launch(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) main.findViewById(R.id.gridview3)).performItemClick(null, 12, 12);
        Intent intent = waitStarted();
        assertEquals(ListGwActivity.class.getName(), intent.getComponent().getClassName());
        ListGwActivity gateways = launch(ListGwActivity.class, intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (app.mutexReceiveGwList) {
                    return app.gwlist_array.size() == 2;
                }
            }
        });
        return gateways;
    }

    /** A tap on a gateway of the list, and the members screen it opens. */
    private UserManagementActivity openMembers(ListGwActivity gateways, int gateway) throws Exception {
        ((ListView) gateways.findViewById(R.id.gwlist_detail_record)).performItemClick(null, gateway, gateway);
        Intent intent = waitStarted();
        assertEquals(UserManagementActivity.class.getName(), intent.getComponent().getClassName());
        return launch(UserManagementActivity.class, intent);
    }

    /** As amy, Home's master: the members of Home once they show. */
    private UserManagementActivity openHomeMembers() throws Exception {
        UserManagementActivity members = openMembers(openGateways("amy"), 0);
        waitForRows(members, R.id.UserManagementMain_detail_record, tobe(), "dan", master(), "amy", user(), "bob", guest(), "cat");
        return members;
    }

    private String tobe() {
        return app.getString(R.string.Tobeapproved);
    }

    private String master() {
        return app.getString(R.string.Master);
    }

    private String user() {
        return app.getString(R.string.User);
    }

    private String guest() {
        return app.getString(R.string.Guest);
    }

    private String authorized() {
        return app.getString(R.string.AuthorizedDoors) + ":";
    }

    private String doorList() {
        return app.getString(R.string.DoorList);
    }

    private static ListView list(android.app.Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** What each row of an itemscheck3divide list shows: a title's label or a row's name; spacers show nothing. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.itemscheck3divide_linearLayout1).getVisibility() == View.VISIBLE)
                rows.add(((TextView) row.findViewById(R.id.itemscheck3divide_title)).getText().toString().trim());
            else if (row.findViewById(R.id.itemscheck3divide_linearLayout2).getVisibility() == View.VISIBLE)
                rows.add(((TextView) row.findViewById(R.id.itemscheck3divide_label)).getText().toString());
        }
        return rows;
    }

    /** The rows, or null while a screen's worker thread is rebuilding them. */
    private static List<String> rowsNow(ListView list) {
        try {
            return rows(list);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    private static void waitForRows(android.app.Activity activity, int id, final String... shown) throws Exception {
        final ListView list = list(activity, id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Arrays.asList(shown).equals(rowsNow(list));
            }
        });
        assertEquals(Arrays.asList(shown), rows(list));
    }

    /** The list position of the row that shows name. */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.itemscheck3divide_linearLayout1).getVisibility() == View.VISIBLE
                    && ((TextView) row.findViewById(R.id.itemscheck3divide_title)).getText().toString().trim().equals(name))
                return i;
        }
        throw new AssertionError("no row " + name);
    }

    private static CheckBox box(ListView list, String name) {
        return (CheckBox) list.getAdapter().getView(row(list, name), null, list).findViewById(R.id.itemscheck3divide_checkBox);
    }

    private static void tick(ListView list, String... names) {
        for (String name : names) {
            CheckBox box = box(list, name);
            assertEquals(View.VISIBLE, box.getVisibility());
            box.setChecked(true);
        }
    }

    private String waitForDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ShadowAlertDialog.reset();
        return shadowOf(dialog).getMessage().toString();
    }

    private JsonObject stored(String account) {
        for (JsonElement gw : server.home().getAsJsonArray("gateways"))
            for (JsonElement u : gw.getAsJsonObject().getAsJsonArray("users"))
                if (u.getAsJsonObject().get("useraccount").getAsString().equals(account))
                    return u.getAsJsonObject();
        return null;
    }

    private int role(String account) {
        return stored(account).get("role").getAsInt();
    }

    private List<String> doors(String account) {
        List<String> doors = new ArrayList<String>();
        for (JsonElement d : stored(account).getAsJsonArray("doors")) {
            String door = d.getAsJsonObject().get("deviceid").getAsString();
            if (d.getAsJsonObject().has("doorAllowStartTimeStr"))
                door += " " + d.getAsJsonObject().get("doorAllowStartTimeStr").getAsString()
                        + " " + d.getAsJsonObject().get("doorAllowEndTimeStr").getAsString();
            doors.add(door);
        }
        return doors;
    }

    /** A tap on a member of Home, and the doors screen it opens once it shows its lists. */
    private UserDoorsActivity openDoors(UserManagementActivity members, String account) throws Exception {
        ListView list = list(members, R.id.UserManagementMain_detail_record);
        int i = row(list, account);
        list.performItemClick(null, i, i);
        Intent intent = waitStarted();
        assertEquals(UserDoorsActivity.class.getName(), intent.getComponent().getClassName());
        UserDoorsActivity doors = launch(UserDoorsActivity.class, intent);
        final ListView rows = list(doors, R.id.UserDoors_detail_record);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> now = rowsNow(rows);
                return now != null && now.contains("Garage door 0102");
            }
        });
        return doors;
    }

    /** Begin or End: the picker it opens. */
    private AskDateTimeActivity openPicker(UserDoorsActivity doors, int button) throws Exception {
        doors.findViewById(button).performClick();
        Intent ask = waitStarted();
        assertEquals(AskDateTimeActivity.class.getName(), ask.getComponent().getClassName());
        return launch(AskDateTimeActivity.class, ask);
    }

    /** OK or Cancel on the picker, and its answer back to the doors screen. */
    private void answer(UserDoorsActivity doors, AskDateTimeActivity picker, int okOrCancel) {
        picker.findViewById(okOrCancel).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(doors).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Begin or End, the picker it opens set to that date and time, and OK (or Cancel). */
    private void pickTime(UserDoorsActivity doors, int button, int year, int month, int day, int hour, int minute,
                          int okOrCancel) throws Exception {
        AskDateTimeActivity picker = openPicker(doors, button);
        ((DatePicker) picker.findViewById(R.id.askdatetime_datepicker)).updateDate(year, month - 1, day);
        ((TimePicker) picker.findViewById(R.id.askdatetime_timepicker)).setCurrentHour(hour);
        ((TimePicker) picker.findViewById(R.id.askdatetime_timepicker)).setCurrentMinute(minute);
        answer(doors, picker, okOrCancel);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theMembersOfAGatewayShowByRole() throws Exception {
        UserManagementActivity members = openHomeMembers();
        assertEquals("Home " + master(), members.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void theTickedMembersGetTheRoleOfTheButton() throws Exception {
        UserManagementActivity members = openHomeMembers();
        shadowOf(members).clickMenuItem(R.id.usermanagemenu_person);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = list(members, R.id.UserManagementMain_detail_record);
        tick(list, "bob", "dan");
        members.findViewById(R.id.button_UserManagement_guest).performClick();

        waitForRows(members, R.id.UserManagementMain_detail_record, tobe(), master(), "amy", user(), guest(), "bob", "cat", "dan");
        assertEquals(3, role("bob"));
        assertEquals(3, role("dan"));
        assertEquals(View.GONE, box(list, "amy").getVisibility());
    }

    @Test
    public void deletingTheTickedMembersRemovesThem() throws Exception {
        UserManagementActivity members = openHomeMembers();
        shadowOf(members).clickMenuItem(R.id.usermanagemenu_person);
        shadowOf(Looper.getMainLooper()).idle();
        tick(list(members, R.id.UserManagementMain_detail_record), "cat");
        shadowOf(members).clickMenuItem(R.id.usermanagemenu_delete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.AskRemoveGwUsers), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitForRows(members, R.id.UserManagementMain_detail_record, tobe(), "dan", master(), "amy", user(), "bob", guest());
        assertNull(stored("cat"));
    }

    @Test
    public void tappingAUserOpensTheirDoors() throws Exception {
        UserManagementActivity members = openHomeMembers();
        UserDoorsActivity doors = openDoors(members, "bob");
        assertEquals("bob", started.getStringExtra("inuseraccount"));
        assertEquals("Home " + user() + " bob", doors.getSupportActionBar().getSubtitle().toString());

        // A master's or a newcomer's row opens nothing.
        ListView list = list(members, R.id.UserManagementMain_detail_record);
        for (String account : new String[]{"amy", "dan"})
            list.performItemClick(null, row(list, account), 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aGuestsDoorsShowTheAuthorizedDoorsWithTheirTimesAndTheDoorList() throws Exception {
        UserDoorsActivity doors = openDoors(openHomeMembers(), "cat");
        waitForRows(doors, R.id.UserDoors_detail_record, authorized(),
                "Garage door 0102 \n2030/01/01 08:00\n2030/01/02 18:00", doorList(), "Front door 0101", "Garage door 0102");
    }

    @Test
    public void revokingTheTickedDoorsTakesThemAway() throws Exception {
        UserDoorsActivity doors = openDoors(openHomeMembers(), "bob");
        waitForRows(doors, R.id.UserDoors_detail_record, authorized(), "Front door 0101", doorList(), "Front door 0101", "Garage door 0102");
        shadowOf(doors).clickMenuItem(R.id.lockunlockmenu_lock);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = list(doors, R.id.UserDoors_detail_record);
        tick(list, "Front door 0101");
        assertEquals(View.GONE, ((CheckBox) list.getAdapter().getView(4, null, list).findViewById(R.id.itemscheck3divide_checkBox)).getVisibility());
        shadowOf(doors).clickMenuItem(R.id.lockunlockmenu_save);

        waitForRows(doors, R.id.UserDoors_detail_record, authorized(), doorList(), "Front door 0101", "Garage door 0102");
        assertEquals(Arrays.<String>asList(), doors("bob"));
    }

    @Test
    public void aRefusedSaveKeepsTheAuthorizedDoors() throws Exception {
        final boolean[] asked = new boolean[1];
        server.cloudAction("reportuserdoors", (home, cmd, params, reply) -> {
            asked[0] = true;
            return HomeServer.fail(reply, 8, "refused");
        });
        final UserDoorsActivity doors = openDoors(openHomeMembers(), "bob");
        waitForRows(doors, R.id.UserDoors_detail_record, authorized(), "Front door 0101", doorList(), "Front door 0101", "Garage door 0102");
        shadowOf(doors).clickMenuItem(R.id.lockunlockmenu_lock);
        shadowOf(Looper.getMainLooper()).idle();
        tick(list(doors, R.id.UserDoors_detail_record), "Front door 0101");
        shadowOf(doors).clickMenuItem(R.id.lockunlockmenu_save);
        waitFor(() -> asked[0] && doors.findViewById(R.id.UserDoorsloadingProgress).getVisibility() != View.VISIBLE);
        assertEquals(Arrays.asList(authorized(), "Front door 0101", doorList(), "Front door 0101", "Garage door 0102"),
                rows(list(doors, R.id.UserDoors_detail_record)));
    }

    @Test
    public void grantingDoorsToAGuestKeepsTheBeginAndEndPicked() throws Exception {
        UserDoorsActivity doors = openDoors(openHomeMembers(), "cat");
        shadowOf(doors).clickMenuItem(R.id.lockunlockmenu_unlock);
        shadowOf(Looper.getMainLooper()).idle();
        tick(list(doors, R.id.UserDoors_detail_record), "Front door 0101");
        pickTime(doors, R.id.UserDoors_allowtimebegin_button, 2030, 3, 5, 9, 15, R.id.askdatetime_ok_button);
        assertEquals("2030/03/05 09:15", text(doors, R.id.UserDoors_allowtimebegin_text));
        pickTime(doors, R.id.UserDoors_allowtimeend_button, 2030, 3, 6, 17, 45, R.id.askdatetime_ok_button);
        assertEquals("2030/03/06 17:45", text(doors, R.id.UserDoors_allowtimeend_text));
        shadowOf(doors).clickMenuItem(R.id.lockunlockmenu_save);

        waitForRows(doors, R.id.UserDoors_detail_record, authorized(),
                "Garage door 0102 \n2030/01/01 08:00\n2030/01/02 18:00", "Front door 0101 \n2030/03/05 09:15\n2030/03/06 17:45",
                doorList(), "Front door 0101", "Garage door 0102");
        assertEquals(Arrays.asList("0102 2030/01/01 08:00:00 2030/01/02 18:00:00", "0101 2030/03/05 09:15:00 2030/03/06 17:45:00"),
                doors("cat"));
    }

    @Test
    public void aDoorsUsersListStartedByIntentShowsTheMembersOfItsGateway() throws Exception {
        Intent intent = new Intent(app, ListDoorUsersActivity.class);
        intent.putExtra("inTitle", "Users");
        intent.putExtra("indevicemac", "");
        intent.putExtra("indeviceid", "0201");
        ListDoorUsersActivity users = launch(ListDoorUsersActivity.class, intent);
        final ListView list = list(users, R.id.dooruserslist_detail_record);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(" eve", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.itemscheck3_title)).getText().toString());
        assertEquals("Users", users.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void onlyAMasterOrAnyoneWhereThereIsNoneSeesTheMembers() throws Exception {
        ListGwActivity gateways = openGateways("bob");
        UserManagementActivity home = openMembers(gateways, 0);
        assertEquals("Permission Denied", waitForDialog());
        assertEquals(Arrays.<String>asList(), rows(list(home, R.id.UserManagementMain_detail_record)));
        assertEquals("Home " + user(), home.getSupportActionBar().getSubtitle().toString());
        shadowOf(home).clickMenuItem(R.id.usermanagemenu_person);
        assertEquals("Permission Denied", waitForDialog());

        UserManagementActivity office = openMembers(gateways, 1);
        waitForRows(office, R.id.UserManagementMain_detail_record, tobe(), master(), user(), "eve", guest());
        assertEquals("Office " + app.getString(R.string.NoMaster), office.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void aRoleChangeRefusedOrNotDeliveredShowsWhyAndLeavesTheSelection() throws Exception {
        UserManagementActivity members = openHomeMembers();
        ListView list = list(members, R.id.UserManagementMain_detail_record);
        shadowOf(members).clickMenuItem(R.id.usermanagemenu_person);
        shadowOf(Looper.getMainLooper()).idle();
        tick(list, "bob", "dan");
        // Meanwhile bob has left Home: the server refuses the change.
        server.home().getAsJsonArray("gateways").get(0).getAsJsonObject().getAsJsonArray("users").remove(1);
        members.findViewById(R.id.button_UserManagement_master).performClick();
        assertEquals(app.getString(R.string.NoDataFound), waitForDialog());
        assertEquals(0, role("dan"));
        assertEquals(View.GONE, box(list, "dan").getVisibility());
        assertFalse(members.findViewById(R.id.button_UserManagement_master).isEnabled());

        shadowOf(members).clickMenuItem(R.id.usermanagemenu_person);
        shadowOf(Looper.getMainLooper()).idle();
        tick(list, "dan");
        server.stop();
        members.findViewById(R.id.button_UserManagement_user).performClick();
        assertEquals(app.getString(R.string.NoNetworkConnection), waitForDialog());
        assertEquals(0, role("dan"));
        server.start(0, 0);
    }

    @Test
    public void aGuestsGrantNeedsBothTimesAUsersNone() throws Exception {
        UserManagementActivity members = openHomeMembers();
        UserDoorsActivity doors = openDoors(members, "cat");
        shadowOf(doors).clickMenuItem(R.id.lockunlockmenu_unlock);
        shadowOf(Looper.getMainLooper()).idle();
        tick(list(doors, R.id.UserDoors_detail_record), "Front door 0101");
        shadowOf(doors).clickMenuItem(R.id.lockunlockmenu_save);
        assertEquals("Guest need Begin/End Time", waitForDialog());
        pickTime(doors, R.id.UserDoors_allowtimeend_button, 2030, 3, 6, 17, 45, R.id.askdatetime_ok_button);
        pickTime(doors, R.id.UserDoors_allowtimebegin_button, 2030, 3, 5, 9, 15, R.id.askdatetime_button_cancel);
        assertEquals("yyyy/MM/dd HH:mm", text(doors, R.id.UserDoors_allowtimebegin_text));
        shadowOf(doors).clickMenuItem(R.id.lockunlockmenu_save);
        assertEquals("Guest need Begin/End Time", waitForDialog());
        // The End picker opens on the end time kept, not on the last date turned to.
        AskDateTimeActivity picker = openPicker(doors, R.id.UserDoors_allowtimeend_button);
        DatePicker date = (DatePicker) picker.findViewById(R.id.askdatetime_datepicker);
        TimePicker time = (TimePicker) picker.findViewById(R.id.askdatetime_timepicker);
        assertEquals(Arrays.asList(2030, 2, 6, 17, 45),
                Arrays.asList(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute()));
        answer(doors, picker, R.id.askdatetime_button_cancel);
        assertEquals("2030/03/06 17:45", text(doors, R.id.UserDoors_allowtimeend_text));
        assertEquals(Arrays.asList("0102 2030/01/01 08:00:00 2030/01/02 18:00:00"), doors("cat"));

        UserDoorsActivity bobs = openDoors(members, "bob");
        assertEquals(View.GONE, bobs.findViewById(R.id.UserDoors_button_linearlayout).getVisibility());
        shadowOf(bobs).clickMenuItem(R.id.lockunlockmenu_unlock);
        shadowOf(Looper.getMainLooper()).idle();
        tick(list(bobs, R.id.UserDoors_detail_record), "Garage door 0102");
        shadowOf(bobs).clickMenuItem(R.id.lockunlockmenu_save);
        waitForRows(bobs, R.id.UserDoors_detail_record, authorized(), "Front door 0101", "Garage door 0102",
                doorList(), "Front door 0101", "Garage door 0102");
        assertEquals(Arrays.asList("0101", "0102"), doors("bob"));
    }
}
