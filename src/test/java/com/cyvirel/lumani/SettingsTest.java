package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvirel.stub.HomeServer;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The Setting tab: the settings screen, About and the phone's settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Home {
    /** A second home (Office first, then Home) that the settings can point at. */
    private HomeServer other;
    private ConfigActivity config;
    private ConfigPreferenceFragment settings;

    @Before
    public void startOtherHome() throws Exception {
        other = HomeServer.fromJson(IOUtils.toString(Home.class.getResourceAsStream("/two_gateways.json"), StandardCharsets.UTF_8));
        other.start(0, 0);
    }

    @After
    public void stopOtherHome() {
        other.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GridView setupTiles() {
        MainActivity main = launch(MainActivity.class, null);
        ActionBar bar = main.getSupportActionBar();
        bar.selectTab(bar.getTabAt(1));
        idle();
        return (GridView) main.findViewById(R.id.gridview_setupcontrol);
    }

    private void openSettings() {
        setupTiles().performItemClick(null, 0, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), started.getComponent().getClassName());
        config = launch(ConfigActivity.class, started);
        idle();
        settings = (ConfigPreferenceFragment) config.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the row of key in the settings list. */
    private Preference tap(String key) {
        Preference preference = settings.findPreference(key);
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++)
            if (rows.getItem(i) == preference)
                list.performItemClick(null, i, i);
        idle();
        return preference;
    }

    private void enter(String key, String text) {
        EditTextPreference preference = (EditTextPreference) tap(key);
        preference.getEditText().setText(text);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void choose(String key, int item) {
        DialogPreference preference = (DialogPreference) tap(key);
        ((AlertDialog) preference.getDialog()).getListView().performItemClick(null, item, item);
        idle();
    }

    private SharedPreferences stored() {
        return app.getSharedPreferences("lumanisetting", Activity.MODE_PRIVATE);
    }

    /** The rows that the General tab's Device List shows. */
    private List<String> deviceList() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        idle();
        ((GridView) main.findViewById(R.id.gridview3)).performItemClick(null, 1, 1);
        ListLightActivity devices = launch(ListLightActivity.class,
                shadowOf(app).getNextStartedActivity());
        final ListView list = (ListView) devices.findViewById(R.id.lightlist_detail_record);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                return list.getAdapter().getCount() > 0 || shown != null && shown.isShowing();
            }
        });
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.itemscheck_title))
                    .getText().toString().split("\n")[0]);
        devices.finish();
        return rows;
    }

    @Test
    public void aNewServerAddressIsKeptAndTheDeviceListComesFromIt() throws Exception {
        assertFalse(deviceList().contains("Lobby"));
        openSettings();
        String address = "127.0.0.1:" + other.cloudPort();
        enter("serverip", address);
        enter("useraccount", "mary");
        enter("userpass", "secret");
        assertEquals(address, settings.findPreference("serverip").getSummary().toString());
        assertEquals("mary", settings.findPreference("useraccount").getSummary().toString());
        assertEquals(address, stored().getString("serverip", null));
        assertEquals("mary", stored().getString("useraccount", null));
        assertEquals("secret", stored().getString("userpass", null));
        assertEquals("secret", app.myUserPass.toString());

        assertEquals(java.util.Arrays.asList("Lobby", "Stairs", "Hall"), deviceList());
    }

    @Test
    public void directConnectionAsksAboutWifiAndListsFromTheGateway() throws Exception {
        openSettings();
        choose("connectionkind", 1);
        assertEquals(app.getString(R.string.DirectConnect), settings.findPreference("connectionkind").getTitle().toString());
        assertEquals("1", stored().getString("connectionkind", null));

        Intent question = shadowOf(config).getNextStartedActivity();
        assertEquals(IfOkCancel.class.getName(), question.getComponent().getClassName());
        IfOkCancel ask = launch(IfOkCancel.class, question);
        assertEquals(app.getString(R.string.SelectWifi), ((TextView) ask.findViewById(R.id.okcancel_text2)).getText().toString());
        assertTrue(((TextView) ask.findViewById(R.id.okcancel_text3)).getText().toString().startsWith(app.getString(R.string.CurrentWifiIs)));
        ask.findViewById(R.id.buttonok).performClick();
        shadowOf(config).receiveResult(question, shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(config).getNextStartedActivity().getAction());

        enter("gatewayip", "127.0.0.1:" + other.gatewayPort());
        enter("useraccountGateway", "office");
        enter("userpassGateway", "5678");
        assertEquals("127.0.0.1:" + other.gatewayPort(), stored().getString("gatewayip", null));
        assertEquals("office", stored().getString("useraccountGateway", null));
        assertEquals(java.util.Arrays.asList("Lobby", "Stairs"), deviceList());

        // A wrong gateway password lists nothing.
        enter("userpassGateway", "0000");
        assertTrue(deviceList().isEmpty());
        assertEquals(app.getString(R.string.NoNetworkConnection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void presetAddressesLockTheirRowsAndKeyingInFreesThem() {
        openSettings();
        choose("serveripkind", 1);
        assertFalse(settings.findPreference("serverip").isEnabled());
        assertEquals(LumaniApp.DEFAULT_SERVER_ADDRESS, app.serverAddress.toString());
        assertEquals(LumaniApp.DEFAULT_SERVER_ADDRESS, stored().getString("serverip", null));
        choose("serveripkind", 2);
        assertEquals(LumaniApp.AZURE_SERVER_ADDRESS, stored().getString("serverip", null));
        choose("serveripkind", 0);
        assertTrue(settings.findPreference("serverip").isEnabled());
        assertEquals("0", stored().getString("serveripkind", null));

        choose("gatewayipkind", 1);
        assertFalse(settings.findPreference("gatewayip").isEnabled());
        assertEquals(LumaniApp.DEFAULT_ROUTER_ADDRESS, app.gatewayAddress.toString());
        assertEquals(LumaniApp.DEFAULT_ROUTER_ADDRESS, stored().getString("gatewayip", null));
        choose("gatewayipkind", 0);
        assertTrue(settings.findPreference("gatewayip").isEnabled());
    }

    @Test
    public void distanceLocationAndAdvancedOptionsAreKept() {
        app.isSupervisor = 8;
        openSettings();
        tap("autodistanceNotify");
        tap("autodistanceonoff");
        enter("distanceNotify", "250");
        assertEquals(app.getString(R.string.ChangingNeedInstall),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("250 " + app.getString(R.string.Meter), settings.findPreference("distanceNotify").getSummary().toString());

        assertFalse(settings.findPreference("positiongps").isEnabled());
        tap("positionreport");
        assertTrue(settings.findPreference("positiongps").isEnabled());
        tap("positiongps");
        tap("positionapi");

        enter("positiontime", "30");
        assertTrue(settings.findPreference("positiontime").getSummary().toString().startsWith("60 "));
        enter("reportserverticker", "120");
        tap("cameraaloowtake");
        choose("defaultFirstTab", 2);
        assertEquals(app.getString(R.string.Light), settings.findPreference("defaultFirstTab").getSummary().toString());
        choose("kindAppSslCommand", 1);
        assertEquals(app.getString(R.string.OpenDoor), settings.findPreference("kindAppSslCommand").getSummary().toString());

        assertTrue(app.autodistanceNotify && app.autodistanceonoff && app.cameraaloowtake);
        assertEquals(250, app.distanceNotify);
        assertEquals(1, app.gcimpush_report_position);
        assertEquals(1, app.gcimpush_report_position_gps);
        assertEquals(0, app.gcimpush_report_position_network);
        assertEquals(1, app.gcimpush_position_api);
        assertEquals(60, app.gcimpush_report_position_time);
        assertEquals(120, app.gcimpush_report_to_server_time);
        assertEquals(2, app.defaultFirstTab);
        assertEquals(1, app.kindAppSslCommand);

        // What the file keeps is what the app reads on its next start.
        assertEquals("30", stored().getString("positiontime", null));
        app.autodistanceNotify = app.autodistanceonoff = app.cameraaloowtake = false;
        app.distanceNotify = app.gcimpush_report_position = app.gcimpush_report_position_gps = 0;
        app.gcimpush_report_position_time = app.gcimpush_report_to_server_time = app.defaultFirstTab = 0;
        app.readSetting();
        assertTrue(app.autodistanceNotify && app.autodistanceonoff && app.cameraaloowtake);
        assertEquals(250, app.distanceNotify);
        assertEquals(1, app.gcimpush_report_position);
        assertEquals(1, app.gcimpush_report_position_gps);
        assertEquals(60, app.gcimpush_report_position_time);
        assertEquals(120, app.gcimpush_report_to_server_time);
        assertEquals(2, app.defaultFirstTab);
    }

    @Test
    public void aboutShowsTheAppAndPhoneSettingsOpensTheSystemSettings() {
        GridView tiles = setupTiles();
        tiles.performItemClick(null, 2, 2);
        AboutActivity about = launch(AboutActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.app_name) + "\n1.0", ((TextView) about.findViewById(R.id.about_text)).getText().toString());

        tiles.performItemClick(null, 3, 3);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
