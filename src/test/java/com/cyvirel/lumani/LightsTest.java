package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvirel.stub.HomeServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** One light's screen: its state, on and off, its dimming levels, and the arc light. */
@RunWith(RobolectricTestRunner.class)
public class LightsTest extends Home {

    @Override
    protected String homeFile() {
        return "/light_screens.json";
    }

    /** A field of a device as the stand-in keeps it. */
    protected String stored(String deviceid, String field) {
        synchronized (server) {
            return HomeServer.str(HomeServer.device(server.gateways().get(0).getAsJsonObject(), deviceid), field);
        }
    }

    /** MainActivity, its LightList tile, then a tap on the device's row: the screen it opens. */
    protected <T extends Activity> T openFromLightList(String deviceid, Class<T> screen) throws Exception {
        return openFromTile(2, deviceid, screen);
    }

    /** The same from the DeviceList tile, which lists every device. */
    protected <T extends Activity> T openFromDeviceList(String deviceid, Class<T> screen) throws Exception {
        return openFromTile(1, deviceid, screen);
    }

    private <T extends Activity> T openFromTile(int tile, String deviceid, Class<T> screen) throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) main.findViewById(R.id.gridview3)).performItemClick(null, tile, tile);
        ListLightActivity lights = launch(ListLightActivity.class, waitStarted());
        final ListView rows = (ListView) lights.findViewById(R.id.lightlist_detail_record);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() > 0;
            }
        });
        int row = -1;
        for (int i = 0; i < app.lightlist_array.size(); i++)
            if (app.lightlist_array.get(i).device.deviceid.equals(deviceid))
                row = i;
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Intent it = waitStarted();
        assertEquals(screen.getName(), it.getComponent().getClassName());
        return launch(screen, it);
    }

    protected static LightOnOffActivity.PlaceholderFragment fragment(LightOnOffActivity light) {
        return (LightOnOffActivity.PlaceholderFragment) light.getSupportFragmentManager().findFragmentByTag("LightOnOffFragment");
    }

    protected static String dialogMessage() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void lightScreenShowsTheStateAndTurnsTheLightOff() throws Exception {
        final LightOnOffActivity light = openFromDeviceList("0001", LightOnOffActivity.class);
        final Button onoff = (Button) light.findViewById(R.id.lightonoff_button_onoff);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment(light).device != null;
            }
        });
        assertEquals("Hall ", light.getSupportActionBar().getSubtitle().toString());
        assertEquals(R.drawable.long_button_r, background(onoff));
        assertEquals(View.GONE, light.findViewById(R.id.lightonoff_seekbar_linearlayout).getVisibility());

        onoff.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return background(onoff) == R.drawable.long_button_g;
            }
        });
        assertEquals(R.drawable.long_button_g, background(onoff));
        assertEquals("0", stored("0001", "state"));
    }

    @Test
    public void inDirectModeTheLightScreenReadsAndSetsTheDimmingLevels() throws Exception {
        app.connectionKind = Integer.valueOf(1);
        final LightOnOffActivity light = openFromLightList("0002", LightOnOffActivity.class);
        final SeekBar bar = (SeekBar) light.findViewById(R.id.lightonoff_seekbar1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bar.getProgress() == 50;
            }
        });
        assertEquals(View.VISIBLE, light.findViewById(R.id.lightonoff_seekbar_linearlayout).getVisibility());
        assertEquals(50, bar.getProgress());

        bar.setProgress(80);
        fragment(light).onStopTrackingTouch(bar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored("0002", "level1").equals("80");
            }
        });
        assertEquals("80", stored("0002", "level1"));
        assertEquals("0", stored("0002", "level2"));
    }

    @Test
    public void lightScreenShowsNoSignalTimeOutGatewayErrorAndNoNetwork() throws Exception {
        // The porch light has no signal: said when the screen opens, and its time-out when it is switched.
        LightOnOffActivity light = openFromDeviceList("0007", LightOnOffActivity.class);
        assertEquals(app.getString(R.string.DeviceNoSignal), dialogMessage());
        ShadowAlertDialog.reset();
        light.findViewById(R.id.lightonoff_button_onoff).performClick();
        assertEquals(app.getString(R.string.TimeOut), dialogMessage());
        assertEquals("0", stored("0007", "state"));

        // No server: NoNetworkConnection.
        ShadowAlertDialog.reset();
        app.serverAddress.replace(0, app.serverAddress.length(), "127.0.0.1:1");
        light.findViewById(R.id.lightonoff_button_onoff).performClick();
        assertEquals(app.getString(R.string.NoNetworkConnection), dialogMessage());

        // Straight to the gateway with a wrong password: the gateway's own message.
        ShadowAlertDialog.reset();
        app.connectionKind = Integer.valueOf(1);
        app.myUserPassGateway.replace(0, app.myUserPassGateway.length(), "0000");
        light.findViewById(R.id.lightonoff_button_onoff).performClick();
        assertEquals("account or password is wrong", dialogMessage());
    }

    private static ArcLightFragment arc(ArcLightActivity screen) {
        return (ArcLightFragment) screen.getSupportFragmentManager().findFragmentByTag("ArcLightFragment");
    }

    private static int cellBackground(GridView grid, int i) {
        return background(grid.getAdapter().getView(i, null, grid).findViewById(R.id.celltext_linearLayout));
    }

    @Test
    public void arcLightShowsItsSegmentAndSpeed() throws Exception {
        ArcLightActivity screen = openFromDeviceList("0005", ArcLightActivity.class);
        final SeekBar speed = (SeekBar) screen.findViewById(R.id.arclight_seekbar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return speed.isEnabled();
            }
        });
        assertTrue(speed.isEnabled());
        assertEquals(19 - 5, speed.getProgress());
        GridView grid = (GridView) screen.findViewById(R.id.arclight_gridview);
        assertTrue(grid.isEnabled());
        assertEquals(R.drawable.arc_ch_b, cellBackground(grid, 12));
        assertEquals(R.drawable.arc_ch, cellBackground(grid, 11));
    }

    @Test
    public void arcLightSelectsASegment() throws Exception {
        ArcLightActivity screen = openFromDeviceList("0005", ArcLightActivity.class);
        final GridView grid = (GridView) screen.findViewById(R.id.arclight_gridview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.isEnabled();
            }
        });
        grid.performItemClick(grid.getAdapter().getView(30, null, grid), 30, 30);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored("0005", "segment").equals("30");
            }
        });
        assertEquals("30", stored("0005", "segment"));
        assertEquals(R.drawable.arc_ch_b, cellBackground(grid, 30));
    }

    @Test
    public void inDirectModeArcLightSetsTheSpeed() throws Exception {
        app.connectionKind = Integer.valueOf(1);
        ArcLightActivity screen = openFromDeviceList("0005", ArcLightActivity.class);
        final SeekBar speed = (SeekBar) screen.findViewById(R.id.arclight_seekbar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return speed.isEnabled();
            }
        });
        assertEquals(19 - 5, speed.getProgress());
        speed.setProgress(17);
        arc(screen).onStopTrackingTouch(speed);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored("0005", "speed").equals("2");
            }
        });
        assertEquals("2", stored("0005", "speed"));
    }

    /** The light screen's menu item "Sensor Light Setting": the settings it opens. */
    private SensorLightSettingActivity openSensorLightSetting(final LightOnOffActivity light) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment(light).device != null;
            }
        });
        shadowOf(light).clickMenuItem(R.id.lightonoff_action_sensorlight);
        Intent it = waitStarted();
        assertEquals(SensorLightSettingActivity.class.getName(), it.getComponent().getClassName());
        return launch(SensorLightSettingActivity.class, it);
    }

    /** Hands what child finished with back to the parent that started it with request. */
    private static void answer(Activity parent, Intent request, Activity child) {
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Screens with a timer, stopped after each test. */
    private final List<ActivityController<?>> timed = new ArrayList<ActivityController<?>>();

    @After
    public void stopTimedScreens() {
        for (ActivityController<?> screen : timed)
            screen.pause().stop();
    }

    /** The sensor-light settings' Set Lux button: the lux settings it opens, with its list of lux sensors. */
    private LuxSettingActivity openLuxSetting(SensorLightSettingActivity settings) throws Exception {
        settings.findViewById(R.id.sensorlightsetting_buttonlux).performClick();
        Intent it = waitStarted();
        assertEquals(LuxSettingActivity.class.getName(), it.getComponent().getClassName());
        ActivityController<LuxSettingActivity> lux = Robolectric.buildActivity(LuxSettingActivity.class, it).setup();
        timed.add(lux);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.luxsetting_devices_array.size() > 0;
            }
        });
        return lux.get();
    }

    private LuxSettingActivity openLuxSetting(String deviceid) throws Exception {
        return openLuxSetting(openSensorLightSetting(openFromDeviceList(deviceid, LightOnOffActivity.class)));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String dialogTitle() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** The lines of the lux settings' log. */
    private String luxLog() {
        StringBuilder log = new StringBuilder();
        synchronized (app.mutexLuxSettingState) {
            for (LogmessageArray line : app.luxsettingstatemessage_array)
                log.append(line.message).append('\n');
        }
        return log.toString();
    }

    /** The name typed in the AskEdit that the screen started, then OK. */
    private static void typeTemplateName(Activity screen, String name) throws Exception {
        Intent it = waitStarted();
        assertEquals(AskEdit.class.getName(), it.getComponent().getClassName());
        AskEdit ask = launch(AskEdit.class, it);
        ((EditText) ask.findViewById(R.id.askedit_textedit)).setText(name);
        ask.findViewById(R.id.askedit_buttonok1).performClick();
        answer(screen, it, ask);
    }

    private JsonObject storedTemplate(String list, String name) {
        synchronized (server) {
            for (JsonElement scene : server.home().getAsJsonArray(list))
                if (HomeServer.str(scene.getAsJsonObject(), "scenename").equals(name))
                    return scene.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void sensorLightSettingsAreStartedFromTheLightScreen() throws Exception {
        final LightOnOffActivity light = openFromLightList("0002", LightOnOffActivity.class);
        SensorLightSettingActivity settings = openSensorLightSetting(light);
        EditText timeout = (EditText) settings.findViewById(R.id.sensorlightsetting_edittexttimeout);
        assertEquals("10", timeout.getText().toString());
        timeout.setText("30");
        settings.findViewById(R.id.sensorlightsetting_buttonok1).performClick();
        answer(light, settings.getIntent(), settings);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "30".equals(fragment(light).device.sensortimeout);
            }
        });
        assertEquals("1", stored("0002", "sensorlightactivate"));
        assertEquals("30", stored("0002", "sensortimeout"));

        // Opened again, the settings show the light's sensor light started (a red Start) and its time-out.
        settings = openSensorLightSetting(light);
        assertEquals("30", ((EditText) settings.findViewById(R.id.sensorlightsetting_edittexttimeout)).getText().toString());
        assertEquals(R.drawable.long_button_r, background(settings.findViewById(R.id.sensorlightsetting_buttonok1)));
    }

    @Test
    public void aColourTemperatureLightWithoutItsLevelsOpensItsSensorLightSettings() throws Exception {
        JsonObject device = HomeServer.device(server.gateways().get(0).getAsJsonObject(), "0002");
        device.addProperty("colortemp", 1);
        device.addProperty("sensoronlevel1", "N/A");
        SensorLightSettingActivity settings = openSensorLightSetting(openFromLightList("0002", LightOnOffActivity.class));
        assertEquals("10", ((EditText) settings.findViewById(R.id.sensorlightsetting_edittexttimeout)).getText().toString());
    }

    @Test
    public void sensorLightStartThatFailsShowsTheReasonOrNoNetwork() throws Exception {
        LightOnOffActivity light = openFromDeviceList("0007", LightOnOffActivity.class);
        dialogMessage();
        ShadowAlertDialog.reset();
        SensorLightSettingActivity settings = openSensorLightSetting(light);
        settings.findViewById(R.id.sensorlightsetting_buttonok1).performClick();
        answer(light, settings.getIntent(), settings);
        assertEquals(app.getString(R.string.TimeOut), dialogMessage());
        assertEquals("", stored("0007", "sensorlightactivate"));

        ShadowAlertDialog.reset();
        settings = openSensorLightSetting(light);
        settings.findViewById(R.id.sensorlightsetting_buttonok2).performClick();
        app.serverAddress.replace(0, app.serverAddress.length(), "127.0.0.1:1");
        answer(light, settings.getIntent(), settings);
        assertEquals(app.getString(R.string.NoNetworkConnection), dialogMessage());
    }

    @Test
    public void sensorLightSettingsAreExportedAsASceneTemplate() throws Exception {
        SensorLightSettingActivity settings = openSensorLightSetting(openFromLightList("0002", LightOnOffActivity.class));
        shadowOf(settings).clickMenuItem(R.id.group_edit_crop);
        typeTemplateName(settings, "Corridor");
        assertEquals(app.getString(R.string.SaveSceneTemplateSuccess), dialogMessage());
        JsonObject template = storedTemplate("scenetemplates", "Corridor");
        assertEquals("2", HomeServer.str(template, "action"));
        assertEquals("10", HomeServer.str(template.getAsJsonArray("devices").get(0).getAsJsonObject(), "sensortimeout"));
    }

    @Test
    public void luxSettingsOpenFromTheSensorLightSettingsWithTheBoundSensorsLux() throws Exception {
        LuxSettingActivity lux = openLuxSetting(openSensorLightSetting(openFromLightList("0002", LightOnOffActivity.class)));
        final TextView current = (TextView) lux.findViewById(R.id.textview_currentlux);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return current.getText().toString().equals("420 Lux");
            }
        });
        assertEquals("420 Lux", current.getText().toString());
        assertEquals("Window lux ", ((TextView) lux.findViewById(R.id.luxsetting_textview_bind1)).getText().toString());
        assertEquals("500 Lux", ((TextView) lux.findViewById(R.id.textview_autolux)).getText().toString());
        assertTrue(((CheckBox) lux.findViewById(R.id.luxsetting_activate_checkbox)).isChecked());
        assertEquals(1, app.luxsetting_devices_array.size());
    }

    @Test
    public void luxSettingsBindALuxSensor() throws Exception {
        final LuxSettingActivity lux = openLuxSetting("0001");
        assertEquals("None", text(lux, R.id.luxsetting_textview_bind1));
        assertEquals("--- Lux", text(lux, R.id.textview_currentlux));
        lux.findViewById(R.id.luxsetting_button_bind1).performClick();
        Intent it = waitStarted();
        assertEquals(SingleSelectActivity.class.getName(), it.getComponent().getClassName());
        SingleSelectActivity select = launch(SingleSelectActivity.class, it);
        ListView rows = (ListView) select.findViewById(R.id.multiselect_detail_record);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        answer(lux, it, select);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(lux, R.id.textview_currentlux).equals("420 Lux");
            }
        });
        assertEquals("Window lux ", text(lux, R.id.luxsetting_textview_bind1));
        assertEquals("420 Lux", text(lux, R.id.textview_currentlux));
        assertEquals("0006", lux.current_bindlux);
    }

    @Test
    public void luxSettingsSwitchAutomaticLuxControlOffOnSave() throws Exception {
        LuxSettingActivity lux = openLuxSetting("0002");
        ((CheckBox) lux.findViewById(R.id.luxsetting_activate_checkbox)).performClick();
        lux.findViewById(R.id.luxsetting_save_button).performClick();
        assertEquals("Save Successful", dialogTitle());
        assertEquals("0", stored("0002", "enablelux"));
    }

    @Test
    public void luxSettingsCalibrateTheLightAgainstTheBoundSensor() throws Exception {
        final LuxSettingActivity lux = openLuxSetting("0002");
        // Each wait for the lux to change reads at its first tick (out of 10) rather than its tenth.
        int window = LuxSettingActivity.totalCalibrationTimerCount;
        LuxSettingActivity.totalCalibrationTimerCount = 11;
        try {
            lux.findViewById(R.id.luxsetting_button_calibration).performClick();
            for (int i = 0; i < 3 && !luxLog().contains("Calibration End"); i++)
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return luxLog().contains("Calibration End");
                    }
                });
        } finally {
            LuxSettingActivity.totalCalibrationTimerCount = window;
        }
        String log = luxLog();
        assertTrue(log, log.contains("Calibration Successful"));
        assertTrue(log, log.contains("onlux: 720\nambientlux: 120\ngradient: 6.0\n"));
        assertEquals("100", stored("0002", "level1"));
        assertEquals("0", stored("0002", "state"));
        assertEquals("500 Lux", text(lux, R.id.textview_autolux));
        assertTrue(lux.findViewById(R.id.luxsetting_lux_seekbar).isEnabled());
    }

    @Test
    public void luxSettingsSetTheTargetLuxAndSaveTheLevelsItGives() throws Exception {
        LuxSettingActivity lux = openLuxSetting("0002");
        SeekBar target = (SeekBar) lux.findViewById(R.id.luxsetting_lux_seekbar);
        assertEquals(500, target.getProgress());
        target.setProgress(400);
        lux.onStopTrackingTouch(target);
        assertEquals("400 Lux", text(lux, R.id.textview_autolux));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(luxLog(), luxLog().contains("onlevel 50 standbylevel 16"));

        lux.findViewById(R.id.luxsetting_save_button).performClick();
        assertEquals("Save Successful", dialogTitle());
        assertEquals("400", stored("0002", "setlux"));
        assertEquals("50", stored("0002", "sensoronlevel1"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lux.isFinishing());
        assertEquals(1, shadowOf(lux).getResultIntent().getIntExtra("result", -1));
        assertEquals("400", shadowOf(lux).getResultIntent().getStringExtra("outsetlux"));
    }

    @Test
    public void luxSaveNeedsACalibrationAndTellsOfNoNetwork() throws Exception {
        LuxSettingActivity lux = openLuxSetting("0001");
        lux.findViewById(R.id.luxsetting_save_button).performClick();
        assertEquals("setlux Not Setting", dialogMessage());

        ShadowAlertDialog.reset();
        lux = openLuxSetting("0002");
        app.serverAddress.replace(0, app.serverAddress.length(), "127.0.0.1:1");
        lux.findViewById(R.id.luxsetting_save_button).performClick();
        assertEquals(app.getString(R.string.NoNetworkConnection), dialogMessage());
    }

    @Test
    public void luxSettingsAreExportedAsASceneTemplate() throws Exception {
        LuxSettingActivity lux = openLuxSetting("0002");
        shadowOf(lux).clickMenuItem(R.id.group_edit_crop);
        typeTemplateName(lux, "Daylight desk");
        assertEquals(app.getString(R.string.SaveSceneTemplateSuccess), dialogMessage());
        JsonObject template = storedTemplate("scenetemplates", "Daylight desk");
        assertEquals("3", HomeServer.str(template, "action"));
        assertEquals("0006", HomeServer.str(template.getAsJsonArray("devices").get(0).getAsJsonObject(), "bindlux"));
    }

    @Test
    public void inDirectModeLuxSettingsShowTheBoundSensorsLuxAndCalibrateOnlyThroughTheCloud() throws Exception {
        app.connectionKind = Integer.valueOf(1);
        final LuxSettingActivity lux = openLuxSetting("0002");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(lux, R.id.textview_currentlux).equals("420 Lux");
            }
        });
        assertEquals("420 Lux", text(lux, R.id.textview_currentlux));
        lux.findViewById(R.id.luxsetting_button_calibration).performClick();
        assertEquals(app.getString(R.string.OnlySupportInThroughCloud), dialogMessage());
    }

    /** The light sensor bench of 0002, from its light screen's menu, once it has turned the light on. */
    private LightSensorActivity openBench() throws Exception {
        final LightOnOffActivity light = openFromLightList("0002", LightOnOffActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment(light).device != null;
            }
        });
        light.findViewById(R.id.lightonoff_button_onoff).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored("0002", "state").equals("0");
            }
        });
        shadowOf(light).clickMenuItem(R.id.lightonoff_action_lightsensor);
        Intent it = waitStarted();
        assertEquals(LightSensorActivity.class.getName(), it.getComponent().getClassName());
        ActivityController<LightSensorActivity> controller = Robolectric.buildActivity(LightSensorActivity.class, it).setup();
        timed.add(controller);
        final LightSensorActivity bench = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored("0002", "state").equals("1");
            }
        });
        assertEquals("1", stored("0002", "state"));
        return bench;
    }

    private static void lux(LightSensorActivity bench, float lux) {
        bench.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT))
                .setValues(new float[]{lux}).build());
    }

    @Test
    public void lightSensorBenchTurnsTheLightOnShowsThePhonesLuxAndSweepsTheLevels() throws Exception {
        final LightSensorActivity bench = openBench();
        lux(bench, 300);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(bench, R.id.textview_lighthigh).equals("300 lux");
            }
        });
        assertEquals("300 lux", text(bench, R.id.textview_lighthigh));

        bench.findViewById(R.id.button_calibrate).performClick();
        final ListView log = (ListView) bench.findViewById(R.id.listview_lightsensor_log);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return log.getAdapter().getCount() > 0;
            }
        });
        assertEquals("0% 300 lux", ((TextView) log.getAdapter().getView(0, null, log).findViewById(R.id.single_message)).getText().toString());
        assertEquals("0", stored("0002", "level1"));
    }

    @Test
    public void lightSensorBenchsConstantLightEndsNextToItsTarget() throws Exception {
        LightSensorActivity bench = openBench();
        synchronized (server) {
            HomeServer.device(server.gateways().get(0).getAsJsonObject(), "0002").addProperty("level1", "30");
        }
        // The test ticks the screen's one-second timer itself; the room gives 40 lux plus 4 a level point.
        bench.timerOff();
        ((EditText) bench.findViewById(R.id.edit_constantlight)).setText("210");
        bench.findViewById(R.id.button_doconstantlight).performClick();
        for (int i = 0; i < 400 && app.constLightState != 255; i++) {
            lux(bench, 40 + 4 * Integer.parseInt(stored("0002", "level1")));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            bench.monitorAction();
        }
        assertEquals("43", stored("0002", "level1"));
    }

    @Test
    public void sensorLightDialogReturnsTheChosenSettings() {
        Intent it = new Intent(app, SensorLightActivity.class).putExtra("indeviceid", "0002").putExtra("indevicemac", "AA:BB:CC:DD:EE:01")
                .putExtra("ingroupname", "").putExtra("indisplayname", "Desk");
        SensorLightActivity dialog = launch(SensorLightActivity.class, it);
        dialog.findViewById(R.id.sensorlight_buttondimupspeed).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("5", text(dialog, R.id.sensorlight_buttondimupspeed));
        dialog.findViewById(R.id.sensorlight_dimm_radiobutton).performClick();
        ((EditText) dialog.findViewById(R.id.sensorlight_edittexttimeout)).setText("45");
        dialog.findViewById(R.id.sensorlight_buttonok1).performClick();

        Intent result = shadowOf(dialog).getResultIntent();
        assertTrue(dialog.isFinishing());
        assertEquals(1, result.getIntExtra("result", -1));
        assertEquals("5", result.getStringExtra("dimupspeed"));
        assertEquals("45", result.getStringExtra("timeout"));
        assertEquals(0, result.getIntExtra("setOnOff", -1));
    }

    /** A long press on the device's cell of the group screen, reached from MainActivity's groups tile. */
    private Intent longPressInGroup(String groupname, String deviceid) throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) main.findViewById(R.id.gridview3)).performItemClick(null, 16, 16);
        ListGroupActivity groups = launch(ListGroupActivity.class, waitStarted());
        final GridView cells = (GridView) groups.findViewById(R.id.grouplist_detail_record);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.grouplist_array.size() > 0;
            }
        });
        int cell = -1;
        for (int i = 0; i < app.grouplist_array.size(); i++)
            if (groupname.equals(app.grouplist_array.get(i).groupname))
                cell = i;
        cells.getOnItemLongClickListener().onItemLongClick(cells, cells.getAdapter().getView(cell, null, cells), cell, cell);
        ListGroupDevicesActivity members = launch(ListGroupDevicesActivity.class, waitStarted());
        final GridView devices = (GridView) members.findViewById(R.id.grouplist_detail_record);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.grouplistdevices_array.size() > 0;
            }
        });
        cell = -1;
        for (int i = 0; i < app.grouplistdevices_array.size(); i++)
            if (deviceid.equals(app.grouplistdevices_array.get(i).device.deviceid))
                cell = i;
        devices.getOnItemLongClickListener().onItemLongClick(devices, devices.getAdapter().getView(cell, null, devices), cell, cell);
        return waitStarted();
    }

    @Test
    public void fromTheGroupScreenTheArcLightOpensAndLeavesTheGroupScreenRunning() throws Exception {
        Intent it = longPressInGroup("Living", "0005");
        assertEquals(ArcLightActivity.class.getName(), it.getComponent().getClassName());
        ActivityController<ArcLightActivity> controller = Robolectric.buildActivity(ArcLightActivity.class, it).setup();
        final SeekBar speed = (SeekBar) controller.get().findViewById(R.id.arclight_seekbar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return speed.isEnabled();
            }
        });
        assertEquals("Stage Living ", controller.get().getSupportActionBar().getSubtitle().toString());
        assertEquals(19 - 5, speed.getProgress());
        controller.pause().stop().destroy();
        assertEquals(1, app.alreadyRunGroupDevicesListFragment);
    }
}
