package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The gateway list (J1-J5) and the masters stored on the gateway (J8), started from MainActivity's tiles. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest extends Home {

    @Override
    protected String homeFile() {
        return "/gateways.json";
    }

    /** The row titles of list once it holds rows (or after the bounded wait). */
    static List<String> rows(final ListView list, int titleId) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(titleId)).getText().toString());
        return titles;
    }

    /** The message of the latest dialog once it is one of messages (bounded wait). */
    static String dialogMessage() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private ListView gatewayList(Intent started) {
        assertEquals(ListGwActivity.class.getName(), started.getComponent().getClassName());
        ListGwActivity screen = launch(ListGwActivity.class, started);
        return (ListView) screen.findViewById(R.id.gwlist_detail_record);
    }

    @Test
    public void gatewayListThroughTheCloudShowsEachGatewayWithItsModel() throws Exception {
        ListView list = gatewayList(openTile(0));
        List<String> titles = rows(list, R.id.itemscheck_title);
        assertEquals("[Home\nAA:BB:CC:DD:EE:01 , Garage\nAA:BB:CC:DD:EE:02 , Heater\nACCF23000001 ]", titles.toString());
        TextView model = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.itemscheck_description);
        assertEquals(" GW-2", model.getText().toString());
    }

    @Test
    public void gatewayListStraightFromTheGatewayShowsTheConfiguredGateway() throws Exception {
        app.connectionKind = Integer.valueOf(1);
        ListView list = gatewayList(openTile(0));
        assertEquals("[AABBCCDDEE01]", rows(list, R.id.itemscheck_title).toString());
        TextView model = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.itemscheck_description);
        assertEquals(" GW-1", model.getText().toString());
    }

    @Test
    public void aGatewayThatRefusesTheLoginLeavesTheListEmptyAndTheAppRunning() throws Exception {
        app.connectionKind = Integer.valueOf(1);
        app.myUserPassGateway.replace(0, app.myUserPassGateway.length(), "wrong");
        final List<Throwable> died = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            ListView list = gatewayList(openTile(0));
            for (int i = 0; i < 40 && died.isEmpty(); i++)
                Thread.sleep(50);
            assertEquals("[]", died.toString());
            assertEquals(0, list.getAdapter().getCount());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
    }

    @Test
    public void tappingAGatewayListsItsOwnDevices() throws Exception {
        ListView list = gatewayList(openTile(0));
        rows(list, R.id.itemscheck_title);
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ListLightActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(80, started.getIntExtra("incomewhere", 0));

        ListLightActivity devices = launch(ListLightActivity.class, started);
        ListView deviceList = (ListView) devices.findViewById(R.id.lightlist_detail_record);
        assertEquals("[Door light\n0101 , Bench\n0102 ]", rows(deviceList, R.id.itemscheck_title).toString());
    }

    @Test
    public void userManagementLeavesOutTheModulesAndOpensTheTappedGateway() throws Exception {
        ListView list = gatewayList(openTile(12));
        assertEquals(2, rows(list, R.id.itemscheck_title).size());
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserManagementActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Garage", started.getStringExtra("indisplayname"));
        assertEquals("AA:BB:CC:DD:EE:02", started.getStringExtra("indevicemac"));
    }

    @Test
    public void userManagementStraightFromTheGatewayShowsItsMastersWithHiddenPasswords() throws Exception {
        app.connectionKind = Integer.valueOf(1);
        ListView list = gatewayList(openTile(12));
        rows(list, R.id.itemscheck_title);
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MastersGatewayActivity.class.getName(), started.getComponent().getClassName());

        MastersGatewayActivity masters = launch(MastersGatewayActivity.class, started);
        final ListView rows = (ListView) masters.findViewById(R.id.mastersgateway_detail_record);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 5;
            }
        });
        // spacer, "Masters:", the two masters, spacer
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("bob", text(rows, 3, R.id.itemscheck333divide_title));
        assertEquals("******", text(rows, 3, R.id.itemscheck333divide_description1));
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private void tick(ListView list, int row) {
        ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.itemscheck_checkBox)).performClick();
    }

    @Test
    public void deletingTheCheckedGatewaysRemovesThemFromTheCloudAndTheList() throws Exception {
        Intent started = openTile(0);
        ListGwActivity screen = launch(ListGwActivity.class, started);
        final ListView list = (ListView) screen.findViewById(R.id.gwlist_detail_record);
        rows(list, R.id.itemscheck_title);
        shadowOf(screen).clickMenuItem(R.id.group_edit_minus);
        shadowOf(Looper.getMainLooper()).idle();
        tick(list, 1);
        shadowOf(screen).clickMenuItem(R.id.group_edit_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.IfDeleteSelect), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertEquals(app.getString(R.string.RemoveSuccess), dialogMessage());
        assertEquals("[Home\nAA:BB:CC:DD:EE:01 , Heater\nACCF23000001 ]", rows(list, R.id.itemscheck_title).toString());
        assertEquals(2, server.gateways().size());
    }

    @Test
    public void aTickStaysShownAfterCancelSoTheDeleteRemovesWhatTheUserSees() throws Exception {
        ListGwActivity screen = launch(ListGwActivity.class, openTile(0));
        ListView list = (ListView) screen.findViewById(R.id.gwlist_detail_record);
        rows(list, R.id.itemscheck_title);
        shadowOf(screen).clickMenuItem(R.id.group_edit_minus);
        tick(list, 0);
        shadowOf(screen).clickMenuItem(R.id.group_edit_cancel);
        shadowOf(screen).clickMenuItem(R.id.group_edit_minus);
        shadowOf(Looper.getMainLooper()).idle();
        // Gateway "Home" is still marked for the delete, so its box must show it.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.itemscheck_checkBox)).isChecked());
        assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.itemscheck_checkBox)).isChecked());
    }

    @Test
    public void failuresShowTheirDialogs() throws Exception {
        // The cloud refuses a delete of a gateway it no longer has.
        ListGwActivity screen = launch(ListGwActivity.class, openTile(0));
        ListView list = (ListView) screen.findViewById(R.id.gwlist_detail_record);
        rows(list, R.id.itemscheck_title);
        server.gateways().remove(1);
        shadowOf(screen).clickMenuItem(R.id.group_edit_minus);
        tick(list, 1);
        shadowOf(screen).clickMenuItem(R.id.group_edit_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
        assertEquals(app.getString(R.string.RemoveFail), dialogMessage());

        // A cloud with no gateway, then no cloud at all.
        while (server.gateways().size() > 0)
            server.gateways().remove(0);
        ShadowAlertDialog.reset();
        gatewayList(openTile(0));
        assertEquals(app.getString(R.string.NoDataFound), dialogMessage());
        server.stop();
        ShadowAlertDialog.reset();
        gatewayList(openTile(0));
        assertEquals(app.getString(R.string.NoNetworkConnection), dialogMessage());
    }

    @Test
    public void aGatewayWithNoMasterShowsNoDataAndOffersTheAppsAccount() throws Exception {
        app.connectionKind = Integer.valueOf(1);
        app.myUserAccount.replace(0, app.myUserAccount.length(), "alice");
        server.gateways().get(0).getAsJsonObject().remove("masters");
        ListView list = gatewayList(openTile(12));
        rows(list, R.id.itemscheck_title);
        list.performItemClick(null, 0, 0);
        MastersGatewayActivity masters = Robolectric.buildActivity(MastersGatewayActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.NoDataFound), dialogMessage());
        assertEquals("alice", ((TextView) masters.findViewById(R.id.mastersgateway_edittext_name)).getText().toString());
    }
}
