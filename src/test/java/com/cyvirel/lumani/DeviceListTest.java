package com.cyvirel.lumani;

import static com.cyvirel.lumani.GatewayTest.dialogMessage;
import static com.cyvirel.lumani.GatewayTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** The device lists that LightControl's tiles open (lights L1), a row's screen (L2) and a gateway's device delete (L3). */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends Home {

    @Override
    protected String homeFile() {
        return "/devices.json";
    }

    private ListView devices(Intent started) {
        assertEquals(ListLightActivity.class.getName(), started.getComponent().getClassName());
        ListLightActivity screen = launch(ListLightActivity.class, started);
        return (ListView) screen.findViewById(R.id.lightlist_detail_record);
    }

    private String deviceIds(int tile) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (String title : rows(devices(openTile(tile)), R.id.itemscheck_title))
            ids.append(title.substring(title.indexOf('\n') + 1));
        return ids.toString().trim();
    }

    @Test
    public void eachListTileShowsItsDevices() throws Exception {
        assertEquals("0001 0002 0003 0004 0009 0008 0010 0011 0012 0013 0014 0016", deviceIds(1));
        assertEquals("0002", deviceIds(2));
        assertEquals("0009", deviceIds(5));
        assertEquals("0003", deviceIds(11));
        assertEquals("0008", deviceIds(14));
        app.connectionKind = Integer.valueOf(1);
        assertEquals("0002", deviceIds(2));
        assertEquals("0008 0016", deviceIds(14));
    }

    /** Taps row i and returns the screen it starts. */
    private static Intent tap(ListView list, int i) throws Exception {
        list.performItemClick(null, i, i);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                        || ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aTappedDeviceOpensTheScreenOfItsKind() throws Exception {
        ListView list = devices(openTile(1));
        rows(list, R.id.itemscheck_title);
        Class<?>[] screens = {LightOnOffActivity.class, LightOnOffActivity.class, ListAlarmActivity.class,
                ListThermoActivity.class, MeterActivity.class, DoorLockActivity.class, AirconAutomodeActivity.class,
                AirconAutomodeActivity.class, ListAlarmActivity.class, ArcLightActivity.class, ListThermoActivity.class};
        for (int i = 0; i < screens.length; i++) {
            Intent started = tap(list, i);
            assertEquals("row " + i, screens[i].getName(), started.getComponent().getClassName());
        }
        Intent hall = tap(list, 0);
        assertEquals("0001", hall.getStringExtra("deviceid"));
        assertEquals("AA:BB:CC:DD:EE:01", hall.getStringExtra("devicemac"));
        assertEquals("1", tap(list, 7).getStringExtra("inwhatkind"));
    }

    @Test
    public void straightFromTheGatewayADoorIsFoundByItsInputsAndAnUnknownDeviceShowsNoData() throws Exception {
        app.connectionKind = Integer.valueOf(1);
        ListView list = devices(openTile(1));
        rows(list, R.id.itemscheck_title);
        Intent door = tap(list, 11);
        assertEquals(DoorLockActivity.class.getName(), door.getComponent().getClassName());
        assertEquals("0016", door.getStringExtra("indeviceid"));

        server.gateways().get(0).getAsJsonObject().getAsJsonArray("devices").get(11).getAsJsonObject().remove("DI");
        tap(list, 11);
        assertEquals(app.getString(R.string.NoDataFound), dialogMessage());
    }

    private ListLightActivity gatewayDevices() throws Exception {
        ListView gateways = (ListView) launch(ListGwActivity.class, openTile(0))
                .findViewById(R.id.gwlist_detail_record);
        rows(gateways, R.id.itemscheck_title);
        gateways.performItemClick(null, 0, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return launch(ListLightActivity.class, started);
    }

    private static void tick(ListView list, int row) {
        ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.itemscheck_checkBox)).performClick();
    }

    private static void confirmDelete(ListLightActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.group_edit_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
    }

    @Test
    public void theCheckedDevicesOfAGatewayAreDeleted() throws Exception {
        ListLightActivity screen = gatewayDevices();
        final ListView list = (ListView) screen.findViewById(R.id.lightlist_detail_record);
        rows(list, R.id.itemscheck_title);
        shadowOf(screen).clickMenuItem(R.id.group_edit_minus);
        shadowOf(Looper.getMainLooper()).idle();
        tick(list, 0);
        tick(list, 1);
        confirmDelete(screen);
        assertEquals(app.getString(R.string.RemoveSuccess), dialogMessage());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 10;
            }
        });
        assertEquals("Front door\n0003 ", rows(list, R.id.itemscheck_title).get(0));
        assertEquals(10, server.gateways().get(0).getAsJsonObject().getAsJsonArray("devices").size());
    }

    @Test
    public void aDeleteWithNothingCheckedFails() throws Exception {
        ListLightActivity screen = gatewayDevices();
        ListView list = (ListView) screen.findViewById(R.id.lightlist_detail_record);
        rows(list, R.id.itemscheck_title);
        shadowOf(screen).clickMenuItem(R.id.group_edit_minus);
        confirmDelete(screen);
        assertEquals(app.getString(R.string.RemoveFail), dialogMessage());
        assertEquals(12, server.gateways().get(0).getAsJsonObject().getAsJsonArray("devices").size());
    }
}
