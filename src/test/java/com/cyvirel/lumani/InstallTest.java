package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The install screen (J11-J17) from the Setup tab's Install tile, and NameDeviceActivity's row button (J18). */
@RunWith(RobolectricTestRunner.class)
public class InstallTest extends Home {

    private InstallActivity install;

    @Override
    protected String homeFile() {
        return "/install.json";
    }

    /** The phone is on the given Wi-Fi; the app's cloud account is alice/pw. */
    private void phoneOn(String ssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        app.myUserAccount.replace(0, app.myUserAccount.length(), "alice");
        app.myUserPass.replace(0, app.myUserPass.length(), "pw");
    }

    /** MainActivity, the Setup tab, the Install tile. */
    private InstallActivity openInstall() {
        MainActivity main = launch(MainActivity.class, null);
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) main.findViewById(R.id.gridview_setupcontrol);
        grid.performItemClick(null, 1, 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), started.getComponent().getClassName());
        install = launch(InstallActivity.class, started);
        return install;
    }

    /** The log lines the screen shows. */
    private List<String> log() {
        ListView list = (ListView) install.findViewById(R.id.install_detail_record);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            lines.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.single_message)).getText().toString());
        return lines;
    }

    private boolean logged(int id) {
        return log().contains(app.getString(id));
    }

    /** Starts the install again, once the last one's log is cleared. */
    private void installAgain() throws Exception {
        install.findViewById(R.id.install_button_interactive).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !logged(R.string.InstallationEnd);
            }
        });
    }

    private void waitLogged(final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logged(id);
            }
        });
        assertTrue(log().toString(), logged(id));
    }

    /** Waits for the screen that install asks for, checks it, and builds it. */
    private <T extends Activity> T asked(Class<T> screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(log().toString(), screen.getName(), started.getComponent().getClassName());
        return launch(screen, started);
    }

    /** Clicks the dialog's button and hands its answer back to install. */
    private void answer(Activity dialog, int button) {
        dialog.findViewById(button).performClick();
        shadowOf(install).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    private JsonObject device(String id) {
        return server.device(server.gateways().get(0).getAsJsonObject(), id);
    }

    @Test
    public void interactiveInstallRegistersReportsClassifiesAndTestsAllOffAndOn() throws Exception {
        phoneOn(LumaniApp.DEFAULT_ROUTER_SSID);
        openInstall().findViewById(R.id.install_button_interactive).performClick();
        IfOkCancel more = asked(IfOkCancel.class);
        for (int id : new int[]{R.string.RegisterSuccess, R.string.SendDataToCloudOK, R.string.FoundSensor,
                R.string.ReportSensortoCloudOK, R.string.FoundDoorLock, R.string.ReportDoorLocktoCloudOK,
                R.string.TestAllOffOK, R.string.TestAllOnOK, R.string.AllInstallOK})
            assertTrue(app.getString(id) + " in " + log(), logged(id));
        // The cloud keeps the account and the kinds found, and the gateway's lights are all on.
        assertEquals("alice", server.home().getAsJsonArray("accounts").get(0).getAsJsonObject().get("account").getAsString());
        assertEquals(LumaniApp.THERMO_ADJUSTMODEL, device("0005").get("adjustmodel").getAsString());
        assertEquals(LumaniApp.LUX_ADJUSTMODEL, device("0006").get("adjustmodel").getAsString());
        assertEquals(LumaniApp.SENSOR_ADJUSTMODEL, device("0007").get("adjustmodel").getAsString());
        assertEquals(LumaniApp.DOORLOCK_ADJUSTMODEL, device("0008").get("adjustmodel").getAsString());
        assertEquals("1", device("0002").get("state").getAsString());

        answer(more, R.id.buttoncancel);
        waitLogged(R.string.InstallationEnd);
    }

    @Test
    public void theUserFixesTheGatewayAddressAndLoginAndTheCloudAddressAndAccountOnTheWay() throws Exception {
        phoneOn("HomeWifi");
        String gateway = app.gatewayAddress.toString(), cloud = app.serverAddress.toString();
        app.gatewayAddress.replace(0, app.gatewayAddress.length(), "127.0.0.1:1");
        app.myUserPassGateway.replace(0, app.myUserPassGateway.length(), "bad");
        app.serverAddress.replace(0, app.serverAddress.length(), "127.0.0.1:1");
        JsonObject taken = new JsonObject();
        taken.addProperty("account", "alice");
        taken.addProperty("pass", "right");
        server.home().add("accounts", new com.google.gson.JsonArray());
        server.home().getAsJsonArray("accounts").add(taken);

        openInstall().findViewById(R.id.install_button_interactive).performClick();
        answer(asked(If3buttons.class), R.id.buttonok1);       // not on the gateway's Wi-Fi: next step
        answer(asked(If3buttons.class), R.id.buttonok1);       // gateway unreachable: next step
        AskEdit address = asked(AskEdit.class);
        assertEquals("127.0.0.1:1", ((EditText) address.findViewById(R.id.askedit_textedit)).getText().toString());
        type(address, R.id.askedit_textedit, gateway);
        answer(address, R.id.askedit_buttonok2);               // set the gateway address
        AskEdit login = asked(AskEdit.class);
        type(login, R.id.askedit_textedit2, "1234");
        answer(login, R.id.askedit_buttonok2);                 // set the gateway login
        AskEdit server = asked(AskEdit.class);
        type(server, R.id.askedit_textedit, cloud);
        answer(server, R.id.askedit_buttonok2);                // set the cloud address
        AskEdit account = asked(AskEdit.class);
        assertTrue(log().toString(), log().contains("alice " + app.getString(R.string.SomeoneRegistered)));
        type(account, R.id.askedit_textedit2, "right");
        answer(account, R.id.askedit_buttonok2);               // set the cloud password
        asked(IfOkCancel.class);
        assertTrue(log().toString(), logged(R.string.LoginSuccess) && logged(R.string.AllInstallOK));
        // The fixed settings are kept.
        android.content.SharedPreferences kept = app.getSharedPreferences("lumanisetting", Context.MODE_PRIVATE);
        assertEquals(gateway, kept.getString("gatewayip", ""));
        assertEquals("1234", kept.getString("userpassGateway", ""));
        assertEquals(cloud, kept.getString("serverip", ""));
        assertEquals("right", kept.getString("userpass", ""));
    }

    @Test
    public void advancedInstallNamesTheGatewayAndDevicesAndTheRowButtonSwitchesADevice() throws Exception {
        phoneOn(LumaniApp.DEFAULT_ROUTER_SSID);
        openInstall().findViewById(R.id.install_button_interactive).performClick();
        answer(asked(IfOkCancel.class), R.id.buttonok);        // more installation: yes
        NameDeviceActivity names = asked(NameDeviceActivity.class);
        assertEquals("Home", ((EditText) names.findViewById(R.id.namedevice_textedit)).getText().toString());
        ListView rows = (ListView) names.findViewById(R.id.namedevice_detail_record);
        assertEquals(6, rows.getAdapter().getCount());
        android.view.View hall = rows.getAdapter().getView(0, null, rows);
        assertEquals("0001 ", ((TextView) hall.findViewById(R.id.itemsedit_title)).getText().toString());
        ((EditText) hall.findViewById(R.id.itemsedit__textedit)).setText("Hall lamp");
        ((EditText) hall.findViewById(R.id.itemsedit__textedit11)).setText("60");
        ((CheckBox) hall.findViewById(R.id.itemsedit_checkBox2)).setChecked(true);
        type(names, R.id.namedevice_textedit, "Cottage");

        // The lamp was switched off at the wall since the all-on test; the row button turns it on.
        device("0001").addProperty("state", "0");
        hall.findViewById(R.id.itemsedit_button1).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return device("0001").get("state").getAsString().equals("1");
            }
        });
        assertEquals("1", device("0001").get("state").getAsString());

        answer(names, R.id.namedevice_buttonok1);
        waitLogged(R.string.ReportNametoCloudOK);
        JsonObject gw = server.gateways().get(0).getAsJsonObject();
        assertEquals("Cottage", gw.get("displayname").getAsString());
        assertEquals("Hall lamp", device("0001").get("displayname").getAsString());
        assertEquals(60.0, device("0001").get("powerconsumption1").getAsDouble(), 0.0);
        assertEquals(1, device("0001").get("autodistance").getAsInt());
        assertEquals("1", device("0001").get("state").getAsString());
        waitLogged(R.string.InstallationEnd);
    }

    @Test
    public void smartLinkInstallsANewWifiModuleAndNamesIt() throws Exception {
        phoneOn("HomeWifi");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeWifi", "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2412)));
        final DatagramSocket module = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        module.setSoTimeout(10000);
        System.setProperty("smartlink.port", String.valueOf(module.getLocalPort()));
        final String[] heard = new String[1];
        Thread playing = new Thread(new Runnable() {
            public void run() {
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[256], 256);
                    module.receive(packet);
                    heard[0] = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                    byte[] reply = "ACCF23000099,127.0.0.1".getBytes(StandardCharsets.UTF_8);
                    module.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                } catch (Exception e) {
                    heard[0] = e.toString();
                }
            }
        });
        playing.start();
        try {
            openInstall().findViewById(R.id.install_button_select).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowAlertDialog.getLatestAlertDialog() == null)
                app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog networks = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("HomeWifi", networks.getListView().getAdapter().getItem(0).toString());
            shadowOf(networks).clickOnItem(0);
            shadowOf(Looper.getMainLooper()).idle();
            AskEdit password = asked(AskEdit.class);
            assertEquals("HomeWifi", ((EditText) password.findViewById(R.id.askedit_textedit)).getText().toString());
            type(password, R.id.askedit_textedit2, "wifipass");
            answer(password, R.id.askedit_buttonok1);

            NameDeviceActivity names = asked(NameDeviceActivity.class);
            playing.join(1000);
            assertEquals("HomeWifi\nwifipass", heard[0]);
            assertTrue(log().toString(), logged(R.string.SmartLinkCompleted) && logged(R.string.SendDataToCloudOK));
            ListView rows = (ListView) names.findViewById(R.id.namedevice_detail_record);
            assertEquals("ACCF23000099 ", ((TextView) rows.getAdapter().getView(0, null, rows)
                    .findViewById(R.id.itemsedit_title)).getText().toString());
            type(names, R.id.namedevice_textedit, "Heater");
            ((EditText) rows.getAdapter().getView(0, null, rows).findViewById(R.id.itemsedit__textedit)).setText("Living room heater");
            answer(names, R.id.namedevice_buttonok1);
            waitLogged(R.string.ReportNametoCloudOK);
        } finally {
            module.close();
        }
        JsonObject heater = server.gateways().get(1).getAsJsonObject();
        assertEquals("ACCF23000099", heater.get("devicemac").getAsString());
        assertEquals("1", heater.get("whatkind").getAsString());
        assertEquals("Heater", heater.get("displayname").getAsString());
        JsonObject device = server.device(heater, "ACCF23000099");
        assertEquals("Living room heater", device.get("displayname").getAsString());
        assertEquals(LumaniApp.THERMOSTAT_ADJUSTMODEL, device.get("adjustmodel").getAsString());
    }

    @Test
    public void aWpaNetworkIsJoinedWithThePasswordAsItsPreSharedKey() {
        phoneOn("HomeWifi");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Garage", "00:11:22:33:44:66", "[WPA2-PSK-CCMP]", -40, 2412)));
        openInstall().connectWifiBySSIDpass("Garage", "secret");
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"secret\"", joined.preSharedKey);
        assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
    }

    @Test
    public void aCloudAnswerWithoutItsHeaderAsksForTheServerAddress() throws Exception {
        phoneOn(LumaniApp.DEFAULT_ROUTER_SSID);
        server.cloudAction("register", (home, cmd, params, reply) -> new JsonObject());
        openInstall().findViewById(R.id.install_button_interactive).performClick();
        answer(asked(AskEdit.class), R.id.askedit_buttoncancel);
        waitLogged(R.string.InstallationEnd);

        server.cloudAction("echo", (home, cmd, params, reply) -> new JsonObject());
        installAgain();
        answer(asked(AskEdit.class), R.id.askedit_buttoncancel);
        waitLogged(R.string.InstallationEnd);
        assertTrue(log().toString(), logged(R.string.ConnectToServerFail));
    }

    @Test
    public void aGatewayWithoutDevicesOrInternetOrACloudEndsTheInstall() throws Exception {
        phoneOn(LumaniApp.DEFAULT_ROUTER_SSID);
        JsonObject gw = server.gateways().get(0).getAsJsonObject();
        com.google.gson.JsonArray devices = gw.getAsJsonArray("devices");
        gw.add("devices", new com.google.gson.JsonArray());
        openInstall().findViewById(R.id.install_button_interactive).performClick();
        waitLogged(R.string.InstallationEnd);
        assertTrue(log().toString(), logged(R.string.NoDeviceJoined));

        gw.add("devices", devices);
        gw.addProperty("internet", "false");
        installAgain();
        waitLogged(R.string.InstallationEnd);
        assertTrue(log().toString(), logged(R.string.GwNoInternet) && !logged(R.string.NoDeviceJoined));

        // No cloud: the user gives up at the cloud address question.
        gw.addProperty("internet", "true");
        app.serverAddress.replace(0, app.serverAddress.length(), "127.0.0.1:1");
        installAgain();
        answer(asked(AskEdit.class), R.id.askedit_buttoncancel);
        waitLogged(R.string.InstallationEnd);
        assertTrue(log().toString(), logged(R.string.GwInternetOK) && logged(R.string.ConnectToServerFail));
    }
}
