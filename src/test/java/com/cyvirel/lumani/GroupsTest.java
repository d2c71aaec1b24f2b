package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Groups (the GroupList tile's ListGroupActivity) and a group's devices (ListGroupDevicesActivity). */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends Home {

    @Override
    protected String homeFile() {
        return "/groups.json";
    }

    /** MainActivity's GroupList tile, then the list it opens once it shows these groups. */
    private ListGroupActivity openGroups(String... shown) throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) main.findViewById(R.id.gridview3)).performItemClick(null, 16, 16);
        Intent intent = waitStarted();
        assertEquals(ListGroupActivity.class.getName(), intent.getComponent().getClassName());
        ListGroupActivity groups = launch(ListGroupActivity.class, intent);
        waitForGroups(groups, shown);
        return groups;
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.grouplist_detail_record);
    }

    private void waitForGroups(Activity groups, final String... names) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> now = new ArrayList<String>();
                synchronized (app.mutexReceiveGroupList) {
                    for (GroupListArray group : app.grouplist_array)
                        now.add(group.groupname);
                }
                return now.equals(Arrays.asList(names));
            }
        });
        assertEquals(Arrays.asList(names), texts(grid(groups)));
    }

    /** A long press on the group, then the device list it opens once it shows these devices. */
    private ListGroupDevicesActivity openDevices(ListGroupActivity groups, int group, String... shown) throws Exception {
        GridView grid = grid(groups);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, group, group);
        Intent intent = waitStarted();
        assertEquals(ListGroupDevicesActivity.class.getName(), intent.getComponent().getClassName());
        ListGroupDevicesActivity devices = launch(ListGroupDevicesActivity.class, intent);
        waitForDevices(devices, shown);
        return devices;
    }

    private void waitForDevices(Activity devices, final String... names) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> now = new ArrayList<String>();
                synchronized (app.mutexReceiveGroupDevicesList) {
                    for (GroupListArray device : app.grouplistdevices_array)
                        now.add(device.name);
                }
                return now.equals(Arrays.asList(names));
            }
        });
        assertEquals(Arrays.asList(names), texts(grid(devices)));
    }

    private static List<String> texts(GridView grid) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            texts.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.listdetailitem_text1)).getText().toString());
        return texts;
    }

    /** The drawable that a cell shows its state with (0 for a layered one). */
    private static int picture(GridView grid, int i) {
        if (grid.getAdapter().getView(i, null, grid).getBackground() instanceof LayerDrawable)
            return 0;
        return shadowOf(grid.getAdapter().getView(i, null, grid).getBackground()).getCreatedFromResId();
    }

    private static void waitForPicture(final GridView grid, final int i, final int picture) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return picture(grid, i) == picture;
            }
        });
        assertEquals(picture, picture(grid, i));
    }

    private static void tick(GridView grid, int i) {
        ((CheckBox) grid.getAdapter().getView(i, null, grid).findViewById(R.id.listdetailitem_checkBox)).setChecked(true);
    }

    private static String waitForDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private JsonObject device(String deviceid) {
        synchronized (server) {
            return server.device(server.gateways().get(0).getAsJsonObject(), deviceid).deepCopy();
        }
    }

    private List<String> storedGroup(String groupname) {
        synchronized (server) {
            for (JsonElement group : server.home().getAsJsonArray("groups"))
                if (group.getAsJsonObject().get("groupname").getAsString().equals(groupname)) {
                    List<String> ids = new ArrayList<String>();
                    for (JsonElement member : group.getAsJsonObject().getAsJsonArray("devices_group"))
                        ids.add(member.getAsJsonObject().getAsJsonObject("devices").get("deviceid").getAsString());
                    return ids;
                }
        }
        return null;
    }

    // ------------------------------------------------------------------ groups

    @Test
    public void groupListShowsEachGroupByItsStateAndTheCreatePlaceholder() throws Exception {
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", app.getString(R.string.CreateGroup));
        GridView grid = grid(groups);
        assertEquals(R.drawable.home_icon_y, picture(grid, 0));  // some devices on
        assertEquals(R.drawable.home_icon_g, picture(grid, 1));  // no on/off
        assertEquals(0, picture(grid, 2));                       // its device is gone: back4 layered
        assertEquals(R.drawable.a_group, picture(grid, 3));
    }

    @Test
    public void createGroupFromTheTickedDevicesShowsTheNewGroup() throws Exception {
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", app.getString(R.string.CreateGroup));
        grid(groups).performItemClick(null, 3, 3);
        Intent pick = waitStarted();
        assertEquals(MultiSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(app.getString(R.string.CreateGroup), pick.getStringExtra("text3"));

        MultiSelectActivity select = launch(MultiSelectActivity.class, pick);
        ListView list = (ListView) select.findViewById(R.id.multiselect_detail_record);
        assertEquals(6, list.getAdapter().getCount());
        for (int i : new int[]{0, 1})
            ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.itemscheck_checkBox)).setChecked(true);
        ((EditText) select.findViewById(R.id.multiselect_textedit)).setText("Kitchen");
        select.findViewById(R.id.multiselect_buttonok1).performClick();
        shadowOf(groups).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        waitForGroups(groups, "Living", "Sensors", "Garage", "Kitchen", app.getString(R.string.CreateGroup));
        assertEquals(R.drawable.home_icon_y, picture(grid(groups), 3));
        assertEquals(Arrays.asList("0001", "0002"), storedGroup("Kitchen"));
    }

    @Test
    public void tappingAGroupSwitchesAllItsDevicesOffThenOn() throws Exception {
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", app.getString(R.string.CreateGroup));
        GridView grid = grid(groups);
        grid.performItemClick(null, 0, 0);
        waitForPicture(grid, 0, R.drawable.home_icon_g);
        assertEquals("0", device("0001").get("state").getAsString());

        grid.performItemClick(null, 0, 0);
        waitForPicture(grid, 0, R.drawable.home_icon_r);
        for (String id : new String[]{"0001", "0002", "0006"})
            assertEquals("1", device(id).get("state").getAsString());
    }

    @Test
    public void deletingTheTickedGroupsRemovesThem() throws Exception {
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", app.getString(R.string.CreateGroup));
        shadowOf(groups).clickMenuItem(R.id.group_edit_minus);
        shadowOf(Looper.getMainLooper()).idle();
        tick(grid(groups), 2);
        shadowOf(groups).clickMenuItem(R.id.group_edit_delete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.IfDeleteSelect), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitForGroups(groups, "Living", "Sensors", app.getString(R.string.CreateGroup));
        assertNull(storedGroup("Garage"));
    }

    @Test
    public void longPressOnAGroupOpensItsDeviceList() throws Exception {
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", app.getString(R.string.CreateGroup));
        ListGroupDevicesActivity devices = openDevices(groups, 1, "Front door ", "Bedroom ", "Patio ");
        assertEquals("Sensors", started.getStringExtra("ingroupname"));
        assertTrue(devices.getSupportActionBar().getSubtitle().toString().contains("Sensors"));
    }

    @Test
    public void aGroupTickedInACancelledSelectionIsNotDeleted() throws Exception {
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", app.getString(R.string.CreateGroup));
        shadowOf(groups).clickMenuItem(R.id.group_edit_minus);
        tick(grid(groups), 2);
        shadowOf(groups).clickMenuItem(R.id.group_edit_cancel);
        shadowOf(groups).clickMenuItem(R.id.group_edit_minus);
        shadowOf(Looper.getMainLooper()).idle();
        tick(grid(groups), 1);
        shadowOf(groups).clickMenuItem(R.id.group_edit_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitForGroups(groups, "Living", "Garage", app.getString(R.string.CreateGroup));
    }

    @Test
    public void inDirectModeTheGroupTileWarnsAndOpensNothing() {
        app.connectionKind = Integer.valueOf(1);
        MainActivity main = launch(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) main.findViewById(R.id.gridview3)).performItemClick(null, 16, 16);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.OnlySupportInThroughCloud), shadowOf(warning).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void groupsThatCannotBeSwitchedWarn() throws Exception {
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", app.getString(R.string.CreateGroup));
        grid(groups).performItemClick(null, 1, 1);
        assertEquals(app.getString(R.string.NoOnOffCapability), waitForDialog());
        grid(groups).performItemClick(null, 2, 2);
        assertEquals(app.getString(R.string.DevicesHaveProblems), waitForDialog());
    }

    @Test
    public void creatingAGroupUnderATakenNameAsksBeforeOverwriting() throws Exception {
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", app.getString(R.string.CreateGroup));
        grid(groups).performItemClick(null, 3, 3);
        Intent pick = waitStarted();
        MultiSelectActivity select = launch(MultiSelectActivity.class, pick);
        ListView list = (ListView) select.findViewById(R.id.multiselect_detail_record);
        ((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.itemscheck_checkBox)).setChecked(true);
        ((EditText) select.findViewById(R.id.multiselect_textedit)).setText("Living");
        select.findViewById(R.id.multiselect_buttonok1).performClick();
        shadowOf(groups).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Living " + app.getString(R.string.Exist) + ". " + app.getString(R.string.Overwrite) + "?",
                shadowOf(ask).getMessage().toString());
        assertEquals(Arrays.asList("0001", "0002", "0006"), storedGroup("Living"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Arrays.asList("0003").equals(storedGroup("Living"));
            }
        });
        waitForGroups(groups, "Sensors", "Garage", "Living", app.getString(R.string.CreateGroup));
        assertEquals(R.drawable.home_icon_g, picture(grid(groups), 2));
    }

    @Test
    public void aGroupWithNoDevicesOffersToFillItAndItsListSaysNoData() throws Exception {
        JsonObject attic = new JsonObject();
        attic.addProperty("groupname", "Attic");
        attic.add("devices_group", new JsonArray());
        synchronized (server) {
            server.home().getAsJsonArray("groups").add(attic);
        }
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", "Attic", app.getString(R.string.CreateGroup));
        assertEquals(R.drawable.home_icon, picture(grid(groups), 3));
        grid(groups).performItemClick(null, 3, 3);
        Intent pick = waitStarted();
        assertEquals(MultiSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("Attic", pick.getStringExtra("editstr"));

        openDevices(groups, 4);
        assertEquals(app.getString(R.string.NoDataFound), waitForDialog());
    }

    @Test
    public void withNoGroupsTheListSaysSoAndStillOffersCreateAndWithNoServerItSaysNoNetwork() throws Exception {
        synchronized (server) {
            server.home().add("groups", new JsonArray());
        }
        openGroups(app.getString(R.string.CreateGroup));
        assertEquals(app.getString(R.string.NoDataFound), waitForDialog());

        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        closed.close();
        app.serverAddress.replace(0, app.serverAddress.length(), "127.0.0.1:" + port);
        ShadowAlertDialog.reset();
        openGroups();
        assertEquals(app.getString(R.string.NoNetworkConnection), waitForDialog());
    }

    // ------------------------------------------------------------------ a group's devices

    @Test
    public void aGroupsDevicesShowTheirState() throws Exception {
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", app.getString(R.string.CreateGroup));
        GridView grid = grid(openDevices(groups, 0, "Hall ", "Desk ", "Oven "));
        assertEquals(R.drawable.device_r, picture(grid, 0));
        assertEquals(R.drawable.device_g, picture(grid, 1));
        assertEquals(R.drawable.device_g, picture(grid, 2));
    }

    @Test
    public void tappingAGroupDeviceSwitchesIt() throws Exception {
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", app.getString(R.string.CreateGroup));
        GridView grid = grid(openDevices(groups, 0, "Hall ", "Desk ", "Oven "));
        grid.performItemClick(null, 1, 1);
        waitForPicture(grid, 1, R.drawable.device_r);
        assertEquals("1", device("0002").get("state").getAsString());
        assertEquals("1", device("0001").get("state").getAsString());
    }

    @Test
    public void longPressOnAGroupDeviceOpensItsOwnScreenByKind() throws Exception {
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", app.getString(R.string.CreateGroup));
        GridView living = grid(openDevices(groups, 0, "Hall ", "Desk ", "Oven "));
        Object[][] kinds = {{0, LightOnOffActivity.class, "deviceid", "0001"}, {2, MeterActivity.class, "indeviceid", "0006"}};
        for (Object[] kind : kinds) {
            living.getOnItemLongClickListener().onItemLongClick(living, null, (Integer) kind[0], 0);
            Intent own = waitStarted();
            assertEquals(((Class<?>) kind[1]).getName(), own.getComponent().getClassName());
            assertEquals(kind[3], own.getStringExtra((String) kind[2]));
        }

        GridView sensors = grid(openDevices(groups, 1, "Front door ", "Bedroom ", "Patio "));
        // Patio senses with no model: its list_sense reading (a zone, no temperature) makes it an alarm.
        Object[][] senses = {{0, ListAlarmActivity.class, "0003"}, {1, ListThermoActivity.class, "0004"},
                {2, ListAlarmActivity.class, "0005"}};
        for (Object[] kind : senses) {
            sensors.getOnItemLongClickListener().onItemLongClick(sensors, null, (Integer) kind[0], 0);
            Intent own = waitStarted();
            assertEquals(((Class<?>) kind[1]).getName(), own.getComponent().getClassName());
            assertEquals(kind[2], own.getStringExtra("deviceid"));
            assertEquals("Sensors", own.getStringExtra("groupname"));
        }
    }

    @Test
    public void removingTheTickedDevicesFromTheGroup() throws Exception {
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", app.getString(R.string.CreateGroup));
        ListGroupDevicesActivity devices = openDevices(groups, 0, "Hall ", "Desk ", "Oven ");
        shadowOf(devices).clickMenuItem(R.id.group_edit_minus);
        shadowOf(Looper.getMainLooper()).idle();
        tick(grid(devices), 2);
        shadowOf(devices).clickMenuItem(R.id.group_edit_delete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.IfDeleteSelect), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitForDevices(devices, "Hall ", "Desk ");
        assertEquals(Arrays.asList("0001", "0002"), storedGroup("Living"));
    }

    @Test
    public void aDeviceTickedInACancelledSelectionIsNotRemoved() throws Exception {
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", app.getString(R.string.CreateGroup));
        ListGroupDevicesActivity devices = openDevices(groups, 0, "Hall ", "Desk ", "Oven ");
        shadowOf(devices).clickMenuItem(R.id.group_edit_minus);
        tick(grid(devices), 1);
        shadowOf(devices).clickMenuItem(R.id.group_edit_cancel);
        shadowOf(devices).clickMenuItem(R.id.group_edit_minus);
        shadowOf(Looper.getMainLooper()).idle();
        tick(grid(devices), 2);
        shadowOf(devices).clickMenuItem(R.id.group_edit_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitForDevices(devices, "Hall ", "Desk ");
        assertEquals(Arrays.asList("0001", "0002"), storedGroup("Living"));
    }

    @Test
    public void savingTheGroupsLevelsAsAScene() throws Exception {
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", app.getString(R.string.CreateGroup));
        ListGroupDevicesActivity devices = openDevices(groups, 0, "Hall ", "Desk ", "Oven ");
        shadowOf(devices).clickMenuItem(R.id.group_edit_crop);
        Intent ask = waitStarted();
        assertEquals(AskEdit.class.getName(), ask.getComponent().getClassName());
        AskEdit edit = launch(AskEdit.class, ask);
        ((EditText) edit.findViewById(R.id.askedit_textedit)).setText("Evening");
        edit.findViewById(R.id.askedit_buttonok1).performClick();
        shadowOf(devices).receiveResult(ask, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        assertEquals(app.getString(R.string.SaveSceneSuccess), waitForDialog());
        JsonObject scene;
        synchronized (server) {
            scene = server.home().getAsJsonArray("scenes").get(0).getAsJsonObject();
        }
        assertEquals("Evening", scene.get("scenename").getAsString());
        assertEquals(1, scene.getAsJsonArray("devices").size());
        JsonObject desk = scene.getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals("0002", desk.get("deviceid").getAsString());
        assertEquals("50", desk.get("level1").getAsString());
    }

    @Test
    public void groupDevicesThatCannotBeSwitchedWarn() throws Exception {
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", app.getString(R.string.CreateGroup));
        GridView sensors = grid(openDevices(groups, 1, "Front door ", "Bedroom ", "Patio "));
        sensors.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.NoOnOffCapability), waitForDialog());

        GridView garage = grid(openDevices(groups, 2, "Garage light "));
        assertEquals(0, picture(garage, 0));
        garage.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.DeviceIdNotFound), waitForDialog());
    }

    @Test
    public void aDeviceThatLeftTheHomeSinceTheListFailsToSwitch() throws Exception {
        ListGroupActivity groups = openGroups("Living", "Sensors", "Garage", app.getString(R.string.CreateGroup));
        GridView grid = grid(openDevices(groups, 0, "Hall ", "Desk ", "Oven "));
        synchronized (server) {
            server.gateways().get(0).getAsJsonObject().getAsJsonArray("devices").remove(0);
        }
        ShadowAlertDialog.reset();
        grid.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.DeviceIdNotFound), waitForDialog());
        assertEquals(R.drawable.device_r, picture(grid, 0));
    }
}
