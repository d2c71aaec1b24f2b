package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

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
    }

    // ------------------------------------------------------------------ helpers

    /** MainActivity, tile ScheduleList, and the list once it shows a row named name. */
    private ListScenarioActivity openSchedules(String name) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView tiles = (GridView) main.findViewById(R.id.gridview3);
        tiles.performItemClick(null, 8, 8);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ListScenarioActivity.class.getName(), started.getComponent().getClassName());
        ListScenarioActivity list = Robolectric.buildActivity(ListScenarioActivity.class, started).setup().get();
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
        return Robolectric.buildActivity(ScenarioRuleActivity.class, started).setup().get();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Waits for a dialog with this message and checks that it came. */
    private static void waitForDialog(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return message.equals(dialogMessage());
            }
        });
        assertEquals(message, dialogMessage());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks item which of the Select dialog that the action button opens. */
    private static void pickAction(Activity editor, int which) {
        ShadowAlertDialog.reset();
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
                return shadow.peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(SingleSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        SingleSelectActivity picker = Robolectric.buildActivity(SingleSelectActivity.class, request.intent).setup().get();
        ListView rows = (ListView) picker.findViewById(R.id.multiselect_detail_record);
        int position = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.itemscheck_title)).getText().toString().equals(item))
                position = i;
        assertTrue(item + " is not offered", position >= 0);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        shadow.receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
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
}
