package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Schedules: the list (cloud and gateway), the schedule editor and its pickers. */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest extends Home {
    private final TimeZone zone = TimeZone.getDefault();

    @Override
    protected String homeFile() {
        return "/schedules.json";
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        seenDialogs = 0;
    }

    // ------------------------------------------------------------------ helpers

    /** MainActivity, tile ScheduleList, and the list once it shows a row named name. */
    private ListScenarioActivity openSchedules(String name) throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        GridView tiles = (GridView) main.findViewById(R.id.gridview3);
        tiles.performItemClick(null, 8, 8);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ListScenarioActivity.class.getName(), started.getComponent().getClassName());
        ListScenarioActivity list = launch(ListScenarioActivity.class, started);
        waitForRow(list, name);
        return list;
    }

    private static GridView grid(Activity list) {
        return (GridView) list.findViewById(R.id.scenariolist_detail_record);
    }

    private static View cell(Activity list, int i) {
        GridView grid = grid(list);
        return grid.getAdapter().getView(i, null, grid);
    }

    private static TextView name(Activity list, int i) {
        return (TextView) cell(list, i).findViewById(R.id.listdetailitem_text1);
    }

    private static List<String> names(Activity list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid(list).getAdapter().getCount(); i++)
            names.add(name(list, i).getText().toString());
        return names;
    }

    private static void waitForRow(final Activity list, final String name) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(list).contains(name);
            }
        });
        assertTrue(names(list).toString(), names(list).contains(name));
    }

    private static int background(View cell) {
        return shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    /** The screen that the last click started, built. */
    private static ScenarioRuleActivity startedEditor() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScenarioRuleActivity.class.getName(), started.getComponent().getClassName());
        return launch(ScenarioRuleActivity.class, started);
    }

    private static int seenDialogs;

    /** Dialogs shown from now on count for waitForDialog. */
    private static void newDialogs() {
        seenDialogs = ShadowDialog.getShownDialogs().size();
    }

    private static List<String> dialogMessages() {
        List<String> messages = new ArrayList<String>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = seenDialogs; i < shown.size(); i++)
            if (shown.get(i) instanceof AlertDialog && shadowOf((AlertDialog) shown.get(i)).getMessage() != null)
                messages.add(shadowOf((AlertDialog) shown.get(i)).getMessage().toString());
        return messages;
    }

    /** Waits for a dialog with this message, shown since newDialogs, and checks that it came. */
    private static void waitForDialog(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialogMessages().contains(message);
            }
        });
        assertTrue(dialogMessages() + " lacks " + message, dialogMessages().contains(message));
    }

    /** Lets a request with no visible answer finish (one second at most). */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks item which of the Select dialog that the action button opens. */
    private static void pickAction(Activity editor, int which) {
        click(editor, R.id.scenariorule_button_action);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Waits for the picker that the editor starts, picks row item in it and hands its result back. */
    private static void pickInPicker(Activity editor, final String item) throws Exception {
        final ShadowActivity shadow = shadowOf(editor);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                while (shadow.peekNextStartedActivityForResult() != null && !shadow.peekNextStartedActivityForResult()
                        .intent.getComponent().getClassName().equals(SingleSelectActivity.class.getName()))
                    shadow.getNextStartedActivityForResult();
                return shadow.peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(SingleSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        SingleSelectActivity picker = launch(SingleSelectActivity.class, request.intent);
        ListView rows = (ListView) picker.findViewById(R.id.multiselect_detail_record);
        int position = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.itemscheck_title)).getText().toString().equals(item))
                position = i;
        assertTrue(item + " is not offered", position >= 0);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        shadow.receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject scenario(String name) {
        synchronized (server) {
            for (JsonElement e : server.home().getAsJsonArray("scenarios"))
                if (e.getAsJsonObject().get("scenarioname").getAsString().equals(name))
                    return e.getAsJsonObject().deepCopy();
        }
        return null;
    }

    private JsonObject schedule(String name) {
        synchronized (server) {
            for (JsonElement e : server.gateways().get(0).getAsJsonObject().getAsJsonArray("schedules"))
                if (e.getAsJsonObject().get("schedule_name").getAsString().equals(name))
                    return e.getAsJsonObject().deepCopy();
        }
        return null;
    }

    private String deviceState(String deviceid) {
        synchronized (server) {
            return HomeServer.device(server.gateways().get(0).getAsJsonObject(), deviceid).get("state").getAsString();
        }
    }

    // ------------------------------------------------------------------ C1 list

    @Test
    public void scheduleListShowsTheCloudsSchedulesAndTheCreateEntry() throws Exception {
        ListScenarioActivity list = openSchedules("Morning");
        assertEquals("[Morning, Evening, Holiday, " + app.getString(R.string.CreateSchedule) + "]", names(list).toString());
        assertEquals(Color.parseColor("#93F5FF"), name(list, 0).getCurrentTextColor());
        assertEquals(Color.WHITE, name(list, 1).getCurrentTextColor());
    }

    @Test
    public void scheduleListShowsTheGatewaysSchedulesWithTheirDevicesState() throws Exception {
        app.connectionKind = Integer.valueOf(1);
        ListScenarioActivity list = openSchedules(app.getString(R.string.CreateSchedule));
        assertEquals("[1 Night , 2 Wake , " + app.getString(R.string.CreateSchedule) + "]", names(list).toString());
        assertEquals(R.drawable.gateway_r, background(cell(list, 0)));
        assertEquals(R.drawable.gateway_g, background(cell(list, 1)));
    }

    // ------------------------------------------------------------------ C2, C3 taps on a row

    @Test
    public void tappingAWeeklyScheduleDisablesItThroughTheCloud() throws Exception {
        final ListScenarioActivity list = openSchedules("Morning");
        grid(list).performItemClick(null, 0, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name(list, 0).getCurrentTextColor() == Color.WHITE;
            }
        });
        assertEquals(Color.WHITE, name(list, 0).getCurrentTextColor());
        assertEquals(0, scenario("Morning").get("activate").getAsInt());
        assertEquals(62, scenario("Morning").get("weekdaymask").getAsInt());
    }

    @Test
    public void tappingAGatewayScheduleSwitchesItsDeviceOff() throws Exception {
        app.connectionKind = Integer.valueOf(1);
        final ListScenarioActivity list = openSchedules(app.getString(R.string.CreateSchedule));
        grid(list).performItemClick(null, 0, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return background(cell(list, 0)) == R.drawable.gateway_g;
            }
        });
        assertEquals(R.drawable.gateway_g, background(cell(list, 0)));
        assertEquals("0", deviceState("0001"));
    }

    // ------------------------------------------------------------------ C4 create / open by name

    @Test
    public void tappingCreateScheduleOpensAnEmptyEditor() throws Exception {
        ListScenarioActivity list = openSchedules("Morning");
        grid(list).performItemClick(null, 3, 3);
        ScenarioRuleActivity editor = startedEditor();
        assertEquals("", ((EditText) editor.findViewById(R.id.scenariorule_nameedit_textedit)).getText().toString());
        assertEquals(app.getString(R.string.SelectAction), ((Button) editor.findViewById(R.id.scenariorule_button_action)).getText().toString());
        assertEquals(app.getString(R.string.GroupSelect), ((Button) editor.findViewById(R.id.scenariorule_button_groupselect)).getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.scenariorule_save_button).getVisibility());
    }

    @Test
    public void aScheduleOpenedByNameCanBeFilledInAndSaved() throws Exception {
        ListScenarioActivity list = openSchedules("Holiday");
        grid(list).performItemClick(null, 2, 2);
        ScenarioRuleActivity editor = startedEditor();
        assertEquals("Holiday", ((EditText) editor.findViewById(R.id.scenariorule_nameedit_textedit)).getText().toString());
        pickAction(editor, 0);
        click(editor, R.id.scenariorule_button_groupselect);
        pickInPicker(editor, "Office");
        click(editor, R.id.scenariorule_save_button);
        waitForDialog(app.getString(R.string.SaveScheduleSuccess));
        assertEquals("On", scenario("Holiday").get("action").getAsString());
        assertEquals("Office", scenario("Holiday").get("groupname").getAsString());
    }

    // ------------------------------------------------------------------ C5 long press

    @Test
    public void longPressOpensACloudScheduleForEditing() throws Exception {
        ListScenarioActivity list = openSchedules("Evening");
        grid(list).getOnItemLongClickListener().onItemLongClick(grid(list), null, 1, 1);
        ScenarioRuleActivity editor = startedEditor();
        assertEquals("Evening", ((EditText) editor.findViewById(R.id.scenariorule_nameedit_textedit)).getText().toString());
        assertEquals("Dim", ((Button) editor.findViewById(R.id.scenariorule_button_action)).getText().toString());
        assertEquals("Office", ((Button) editor.findViewById(R.id.scenariorule_button_groupselect)).getText().toString());
        assertEquals("300 LUX", ((Button) editor.findViewById(R.id.scenariorule_autolux_button)).getText().toString());
        TimePicker time = (TimePicker) editor.findViewById(R.id.scenariorule_timepicker);
        assertEquals(19, time.getCurrentHour().intValue());
        assertEquals(15, time.getCurrentMinute().intValue());
        touch(editor.findViewById(R.id.scenariorule_image1));
        click(editor, R.id.scenariorule_save_button);
        waitForDialog(app.getString(R.string.SaveScheduleSuccess));
        assertEquals(67, scenario("Evening").get("weekdaymask").getAsInt());
        assertEquals("300", scenario("Evening").get("lux").getAsString());
        assertEquals(1, scenario("Evening").get("dimorlux").getAsInt());
    }

    @Test
    public void longPressShowsAGatewayScheduleInLocalTimeWithoutSave() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        app.connectionKind = Integer.valueOf(1);
        ListScenarioActivity list = openSchedules(app.getString(R.string.CreateSchedule));
        grid(list).getOnItemLongClickListener().onItemLongClick(grid(list), null, 1, 1);
        ScenarioRuleActivity editor = startedEditor();
        assertEquals("Wake", ((EditText) editor.findViewById(R.id.scenariorule_nameedit_textedit)).getText().toString());
        assertEquals("Dim", ((Button) editor.findViewById(R.id.scenariorule_button_action)).getText().toString());
        assertEquals("0002", ((TextView) editor.findViewById(R.id.scenariorule_deviceselect_textview)).getText().toString());
        TimePicker time = (TimePicker) editor.findViewById(R.id.scenariorule_timepicker);
        assertEquals(6, time.getCurrentHour().intValue());
        assertEquals(30, time.getCurrentMinute().intValue());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.scenariorule_save_button).getVisibility());
    }

    // ------------------------------------------------------------------ C6 delete

    private void deleteTicked(final ListScenarioActivity list, int row, String gone) throws Exception {
        shadowOf(list).clickMenuItem(R.id.group_edit_minus);
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox tick = (CheckBox) cell(list, row).findViewById(R.id.listdetailitem_checkBox);
        assertEquals(View.VISIBLE, tick.getVisibility());
        tick.setChecked(true);
        shadowOf(list).clickMenuItem(R.id.group_edit_delete);
        assertEquals(app.getString(R.string.IfDeleteSelect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final String name = gone;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !names(list).contains(name) && names(list).contains(app.getString(R.string.CreateSchedule));
            }
        });
        assertFalse(names(list).toString(), names(list).contains(name));
    }

    @Test
    public void tickedCloudSchedulesAreDeleted() throws Exception {
        ListScenarioActivity list = openSchedules("Evening");
        deleteTicked(list, 1, "Evening");
        assertEquals("[Morning, Holiday, " + app.getString(R.string.CreateSchedule) + "]", names(list).toString());
        assertEquals(null, scenario("Evening"));
    }

    @Test
    public void tickedGatewaySchedulesAreDeleted() throws Exception {
        app.connectionKind = Integer.valueOf(1);
        ListScenarioActivity list = openSchedules(app.getString(R.string.CreateSchedule));
        deleteTicked(list, 0, "1 Night ");
        assertEquals("[2 Wake , " + app.getString(R.string.CreateSchedule) + "]", names(list).toString());
        assertEquals(null, schedule("Night"));
    }

    // ------------------------------------------------------------------ R1, R2 the editor

    @Test
    public void aNewCloudScheduleIsFilledInWithTheEditorAndSaved() throws Exception {
        ListScenarioActivity list = openSchedules("Morning");
        grid(list).performItemClick(null, 3, 3);
        ScenarioRuleActivity editor = startedEditor();
        ((EditText) editor.findViewById(R.id.scenariorule_nameedit_textedit)).setText("Reading");
        pickAction(editor, 2);
        click(editor, R.id.scenariorule_lux_radiobutton);
        click(editor, R.id.scenariorule_autolux_button);
        pickInPicker(editor, "350");
        assertEquals("350 LUX", ((Button) editor.findViewById(R.id.scenariorule_autolux_button)).getText().toString());
        click(editor, R.id.scenariorule_button_groupselect);
        pickInPicker(editor, "Living");
        assertEquals("Living", ((Button) editor.findViewById(R.id.scenariorule_button_groupselect)).getText().toString());
        TimePicker time = (TimePicker) editor.findViewById(R.id.scenariorule_timepicker);
        time.setCurrentHour(21);
        time.setCurrentMinute(45);
        touch(editor.findViewById(R.id.scenariorule_image1));
        touch(editor.findViewById(R.id.scenariorule_image3));
        ((CheckBox) editor.findViewById(R.id.scenariorule_activate_checkbox)).setChecked(true);
        click(editor, R.id.scenariorule_save_button);
        waitForDialog(app.getString(R.string.SaveScheduleSuccess));

        JsonObject saved = scenario("Reading");
        assertNotNull(saved);
        assertEquals("Dim", saved.get("action").getAsString());
        assertEquals("Living", saved.get("groupname").getAsString());
        assertEquals("350", saved.get("lux").getAsString());
        assertEquals(1, saved.get("dimorlux").getAsInt());
        assertEquals("1970/01/01 21:45:00", saved.get("eachdaytime").getAsString());
        assertEquals(10, saved.get("weekdaymask").getAsInt());
        assertEquals(1, saved.get("activate").getAsInt());
    }

    @Test
    public void aNewGatewayScheduleIsKeptInGmtByTheGateway() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        app.connectionKind = Integer.valueOf(1);
        ListScenarioActivity list = openSchedules(app.getString(R.string.CreateSchedule));
        grid(list).performItemClick(null, 2, 2);
        ScenarioRuleActivity editor = startedEditor();
        ((EditText) editor.findViewById(R.id.scenariorule_nameedit_textedit)).setText("Porch");
        pickAction(editor, 0);
        click(editor, R.id.scenariorule_button_groupselect);
        pickInPicker(editor, "0002");
        assertEquals("0002", ((TextView) editor.findViewById(R.id.scenariorule_deviceselect_textview)).getText().toString());
        TimePicker time = (TimePicker) editor.findViewById(R.id.scenariorule_timepicker);
        time.setCurrentHour(7);
        time.setCurrentMinute(5);
        touch(editor.findViewById(R.id.scenariorule_image0));
        touch(editor.findViewById(R.id.scenariorule_image6));
        click(editor, R.id.scenariorule_save_button);
        waitForDialog(app.getString(R.string.SaveScheduleSuccess));

        JsonObject saved = schedule("Porch");
        assertNotNull(saved);
        assertEquals("3", saved.get("schedule_id").getAsString());
        assertEquals("0002", saved.get("dev_id").getAsString());
        assertEquals("on", saved.get("ctrl").getAsString());
        assertEquals("w_65", saved.get("freq").getAsString());
        assertEquals("23:05", saved.get("hoursmin").getAsString());
    }

    // ------------------------------------------------------------------ R3 live lux

    @Test
    public void theEditorShowsTheLightSensorsLux() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        ListScenarioActivity list = openSchedules("Morning");
        grid(list).performItemClick(null, 3, 3);
        ScenarioRuleActivity editor = startedEditor();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_LIGHT), new float[]{321f}).build());
        final TextView lux = (TextView) editor.findViewById(R.id.scenariorule_autolux_textview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lux.getText().toString().equals("321.0 LUX");
            }
        });
        assertEquals("321.0 LUX", lux.getText().toString());
    }

    // ------------------------------------------------------------------ rules and error paths

    private ScenarioRuleActivity newSchedule(String placeholder, int row) throws Exception {
        ListScenarioActivity list = openSchedules(placeholder);
        grid(list).performItemClick(null, row, row);
        return startedEditor();
    }

    private void save(Activity editor, String expected) throws Exception {
        newDialogs();
        click(editor, R.id.scenariorule_save_button);
        waitForDialog(expected);
    }

    @Test
    public void saveStopsAtTheFirstMissingField() throws Exception {
        String please = app.getString(R.string.PleaseInput);
        ScenarioRuleActivity editor = newSchedule("Morning", 3);
        save(editor, please + app.getString(R.string.ScheduleName));
        ((EditText) editor.findViewById(R.id.scenariorule_nameedit_textedit)).setText(app.getString(R.string.CreateSchedule));
        save(editor, please + app.getString(R.string.Action));
        pickAction(editor, 5);
        save(editor, please + app.getString(R.string.Scene));
        pickAction(editor, 2);
        save(editor, please + app.getString(R.string.Groups));
        click(editor, R.id.scenariorule_button_groupselect);
        pickInPicker(editor, "Living");
        click(editor, R.id.scenariorule_lux_radiobutton);
        save(editor, please + app.getString(R.string.Lux));
        click(editor, R.id.scenariorule_dimm_radiobutton);
        save(editor, app.getString(R.string.CreateSchedule) + " " + app.getString(R.string.KeywordReserved));
        assertEquals(null, scenario(app.getString(R.string.CreateSchedule)));

        app.connectionKind = Integer.valueOf(1);
        editor = newSchedule(app.getString(R.string.CreateSchedule), 2);
        ((EditText) editor.findViewById(R.id.scenariorule_nameedit_textedit)).setText("Porch");
        pickAction(editor, 1);
        save(editor, please + app.getString(R.string.Device));
        click(editor, R.id.scenariorule_button_groupselect);
        pickInPicker(editor, "0001");
        save(editor, please + app.getString(R.string.Weekday));
        assertEquals(null, schedule("Porch"));
    }

    @Test
    public void refusedSavesAndTogglesAreShownOrLeaveTheRowAsItWas() throws Exception {
        ScenarioRuleActivity editor = newSchedule("Morning", 3);
        ((EditText) editor.findViewById(R.id.scenariorule_nameedit_textedit)).setText("Reading");
        pickAction(editor, 0);
        click(editor, R.id.scenariorule_button_groupselect);
        pickInPicker(editor, "Living");
        synchronized (server) {
            server.home().getAsJsonArray("groups").remove(0);
        }
        save(editor, app.getString(R.string.SaveScheduleFail));
        assertEquals(null, scenario("Reading"));

        final ListScenarioActivity list = openSchedules("Morning");
        grid(list).performItemClick(null, 0, 0);
        settle();
        assertEquals(Color.parseColor("#93F5FF"), name(list, 0).getCurrentTextColor());
        assertEquals(1, scenario("Morning").get("activate").getAsInt());

        app.connectionKind = Integer.valueOf(1);
        editor = newSchedule(app.getString(R.string.CreateSchedule), 2);
        ((EditText) editor.findViewById(R.id.scenariorule_nameedit_textedit)).setText("Porch");
        pickAction(editor, 0);
        click(editor, R.id.scenariorule_button_groupselect);
        pickInPicker(editor, "0002");
        touch(editor.findViewById(R.id.scenariorule_image2));
        synchronized (server) {
            server.gateways().get(0).getAsJsonObject().getAsJsonArray("devices").remove(1);
        }
        save(editor, "device 0002 not found");
        assertEquals(null, schedule("Porch"));
    }

    @Test
    public void aLookupThatFindsNothingReportsItAndLeavesTheSelectButtonsUsable() throws Exception {
        synchronized (server) {
            server.home().add("groups", new com.google.gson.JsonArray());
        }
        ScenarioRuleActivity editor = newSchedule("Morning", 3);
        newDialogs();
        click(editor, R.id.scenariorule_button_groupselect);
        waitForDialog(app.getString(R.string.NoDataFound));
        assertTrue(editor.findViewById(R.id.scenariorule_button_groupselect).isEnabled());

        app.connectionKind = Integer.valueOf(1);
        app.myUserPassGateway.replace(0, app.myUserPassGateway.length(), "wrong");
        ListScenarioActivity list = openSchedules(app.getString(R.string.CreateSchedule));
        assertEquals("[" + app.getString(R.string.CreateSchedule) + "]", names(list).toString());
        editor = startedEditorOf(list, 0);
        newDialogs();
        click(editor, R.id.scenariorule_button_groupselect);
        waitForDialog("account or password is wrong");
        assertTrue(editor.findViewById(R.id.scenariorule_button_groupselect).isEnabled());
    }

    private static ScenarioRuleActivity startedEditorOf(ListScenarioActivity list, int row) {
        grid(list).performItemClick(null, row, row);
        return startedEditor();
    }

    @Test
    public void theListReportsAGatewayErrorAndALostConnection() throws Exception {
        app.connectionKind = Integer.valueOf(1);
        app.myUserPassGateway.replace(0, app.myUserPassGateway.length(), "wrong");
        newDialogs();
        openSchedules(app.getString(R.string.CreateSchedule));
        waitForDialog("account or password is wrong");

        app.connectionKind = Integer.valueOf(0);
        server.stop();
        newDialogs();
        MainActivity main = launch(MainActivity.class, null);
        ((GridView) main.findViewById(R.id.gridview3)).performItemClick(null, 8, 8);
        Robolectric.buildActivity(ListScenarioActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        waitForDialog(app.getString(R.string.NoNetworkConnection));
        server.start(0, 0);
    }
}
