package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvirel.stub.HomeServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The scene list (General tab, tile 7): the home's scenes, templates and factory entries. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest extends Home {
    private ListSceneActivity scenes;
    private GridView grid;
    private IntentForResult picker;

    @Override
    protected String homeFile() {
        return "/scenes.json";
    }

    /** Opens the scene list from MainActivity and waits until it shows name. */
    private void openScenes(String name) throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) main.findViewById(R.id.gridview3)).performItemClick(null, 7, 7);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ListSceneActivity.class.getName(), started.getComponent().getClassName());
        scenes = launch(ListSceneActivity.class, started);
        grid = (GridView) scenes.findViewById(R.id.listscene_detail_record);
        while (shadowOf(scenes).getNextStartedActivityForResult() != null)
            continue; // the tile's own start
        waitShown(name, true);
    }

    private void waitShown(final String name, final boolean shown) throws Exception {
        waitFor(() -> names().contains(name) == shown && names().contains("Thermostat template"));
        assertEquals(name + " in " + names(), shown, names().contains(name));
    }

    private View cell(String name) {
        int i = names().indexOf(name);
        return grid.getAdapter().getView(i, null, grid);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.listdetailitem_text1)).getText().toString());
        return names;
    }

    private void tap(String name) {
        int i = names().indexOf(name);
        grid.performItemClick(null, i, i);
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private void waitMessage(final int text) throws Exception {
        waitFor(() -> message().equals(app.getString(text)));
        assertEquals(app.getString(text), message());
    }

    /** Builds the picker that the scene list started for a result, checking its request code. */
    private <T extends Activity> T picker(Class<T> kind, int requestCode) throws Exception {
        waitFor(() -> shadowOf(scenes).peekNextStartedActivityForResult() != null);
        picker = shadowOf(scenes).getNextStartedActivityForResult();
        assertEquals(kind.getName(), picker.intent.getComponent().getClassName());
        assertEquals(requestCode, picker.requestCode);
        return launch(kind, picker.intent);
    }

    private static List<String> rows(Activity picker) {
        ListView list = (ListView) picker.findViewById(R.id.multiselect_detail_record);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.itemscheck_title)).getText().toString());
        return rows;
    }

    /** Ticks the rows, types the name and presses OK; the result goes back to the scene list. */
    private void choose(Activity multiselect, String name, int... ticked) {
        ListView list = (ListView) multiselect.findViewById(R.id.multiselect_detail_record);
        for (int i : ticked)
            ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.itemscheck_checkBox)).setChecked(true);
        ((EditText) multiselect.findViewById(R.id.multiselect_textedit)).setText(name);
        multiselect.findViewById(R.id.multiselect_buttonok1).performClick();
        answer(multiselect);
    }

    private void answer(Activity picked) {
        assertTrue(picked.isFinishing());
        shadowOf(scenes).receiveResult(picker.intent, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
    }

    private JsonObject stored(String list, String scenename) {
        for (JsonElement e : server.home().getAsJsonArray(list))
            if (e.getAsJsonObject().get("scenename").getAsString().equals(scenename))
                return e.getAsJsonObject();
        return null;
    }

    private JsonObject device(String deviceid) {
        return HomeServer.device(server.gateways().get(0).getAsJsonObject(), deviceid);
    }

    private static List<String> deviceids(JsonObject scene) {
        List<String> ids = new ArrayList<String>();
        for (JsonElement d : scene.getAsJsonArray("devices"))
            ids.add(d.getAsJsonObject().get("deviceid").getAsString());
        return ids;
    }

    @Test
    public void sceneListShowsTheHomesScenesThenItsTemplates() throws Exception {
        openScenes("Thermostat template");
        assertEquals(Arrays.asList("Evening", "Night", "Lock up", "Sockets", "Garden",
                "Dim template", "Door template", "Thermostat template"), names());
    }

    @Test
    public void tappingASceneRunsItOnItsDevices() throws Exception {
        openScenes("Evening");
        tap("Evening");
        waitMessage(R.string.SceneActionExecuted);
        assertEquals("1", device("0002").get("state").getAsString());
        assertEquals("80", device("0002").get("level1").getAsString());
        assertEquals("60", device("0005").get("level1").getAsString());
        assertEquals("Desk", device("0002").get("displayname").getAsString());
    }

    @Test
    public void aSceneWithoutOnOffIsNotRunAndAFailedRunIsReported() throws Exception {
        openScenes("Sockets");
        tap("Sockets");
        assertEquals(app.getString(R.string.NoOnOffCapability), message());
        assertEquals("1", device("0001").get("state").getAsString());
        tap("Garden");
        waitMessage(R.string.SceneActionFail);
    }

    @Test
    public void aTemplateThatTheAirconScreenExportsMakesAScene() throws Exception {
        // The template as AirconAutomodeFragment.do_report_scene_template builds it.
        LumaniApp.Scene_Response scene = app.new Scene_Response();
        scene.sceneid = "20260102120000000";
        scene.scenename = "Aircon auto";
        scene.action = "4";
        scene.all = "0";
        LumaniApp.devices_Response settings = app.new devices_Response();
        settings.irauto = "1";
        settings.irtemp = "26";
        settings.irfan = "2";
        settings.irenable = "1";
        settings.dev_type = 0;
        scene.devices = Collections.singletonList(settings);
        LumaniApp.Scenario_Response scenario = app.new Scenario_Response();
        scenario.sceneResponseList = Collections.singletonList(scene);
        assertTrue(app.SendReportSceneTemplateActionToServer(Collections.singletonList(scenario), 1).contains("Done"));

        openScenes("Aircon auto");
        tap("Aircon auto");
        MultiSelectActivity devices = picker(MultiSelectActivity.class, 1);
        assertEquals(Collections.singletonList("Living aircon\n0007 "), rows(devices));
        choose(devices, "Cool living", 0);
        waitShown("Cool living", true);
        JsonObject made = stored("scenes", "Cool living");
        assertEquals("4", made.get("action").getAsString());
        assertEquals(Collections.singletonList("0007"), deviceids(made));
        assertEquals("26", made.getAsJsonArray("devices").get(0).getAsJsonObject().get("irtemp").getAsString());
    }

    @Test
    public void aTemplatesKindPicksTheDevicesOffered() throws Exception {
        openScenes("Dim template");
        String[][] offered = {{"Dim template", "Desk\n0002 ", "Porch\n0005 "}, {"Door template", "Front lock\n0006 "},
                {"Thermostat template", "Office thermostat\n0008 "}};
        for (String[] kind : offered) {
            tap(kind[0]);
            MultiSelectActivity devices = picker(MultiSelectActivity.class, 1);
            assertEquals(kind[0], Arrays.asList(kind).subList(1, kind.length), rows(devices));
            devices.findViewById(R.id.multiselect_buttoncancel).performClick();
            answer(devices);
        }
        // OK with no device ticked saves nothing.
        tap("Door template");
        choose(picker(MultiSelectActivity.class, 1), "Empty");
        waitMessage(R.string.SaveSceneFail);
        assertEquals(null, stored("scenes", "Empty"));
    }

    @Test
    public void aFactoryEntryOfTheChosenKindMakesAScene() throws Exception {
        openScenes("Evening");
        shadowOf(scenes).clickMenuItem(R.id.group_edit_factory);
        AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.SelectFactorySceneKind), shadowOf(kinds).getTitle().toString());
        shadowOf(kinds).clickOnItem(4);
        SingleSelectActivity entries = picker(SingleSelectActivity.class, 4);
        assertEquals(Collections.singletonList("Door factory"), rows(entries));
        ListView list = (ListView) entries.findViewById(R.id.multiselect_detail_record);
        list.performItemClick(null, 0, 0);
        answer(entries);
        MultiSelectActivity devices = picker(MultiSelectActivity.class, 1);
        assertEquals(Collections.singletonList("Front lock\n0006 "), rows(devices));
        choose(devices, "Lock all", 0);
        waitShown("Lock all", true);
        JsonObject made = stored("scenes", "Lock all");
        assertEquals("5", made.get("action").getAsString());
        assertEquals("1", made.getAsJsonArray("devices").get(0).getAsJsonObject().get("doorlockDSSDI").getAsString());
    }

    @Test
    public void aSupervisorDeletesFactoryEntries() throws Exception {
        app.iamSupervisor = 1;
        openScenes("Evening");
        shadowOf(scenes).clickMenuItem(R.id.group_edit_factory);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Create Action From Factory Or Delete Factory?", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MultiSelectActivity entries = picker(MultiSelectActivity.class, 5);
        assertEquals(Arrays.asList("Door factory", "Lights factory"), rows(entries));
        choose(entries, "", 0);
        waitMessage(R.string.RemoveSuccess);
        assertEquals(null, stored("scenefactory", "Door factory"));
        assertNotNull(stored("scenefactory", "Lights factory"));
    }

    @Test
    public void deletingRemovesTheTickedSceneAndTemplate() throws Exception {
        openScenes("Night");
        shadowOf(scenes).clickMenuItem(R.id.group_edit_minus);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) cell("Night").findViewById(R.id.listdetailitem_checkBox)).setChecked(true);
        ((CheckBox) cell("Dim template").findViewById(R.id.listdetailitem_checkBox)).setChecked(true);
        shadowOf(scenes).clickMenuItem(R.id.group_edit_delete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.IfDeleteSelect), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitShown("Night", false);
        assertFalse(names().contains("Dim template"));
        assertTrue(names().contains("Evening"));
        assertEquals(null, stored("scenetemplates", "Dim template"));
    }

    @Test
    public void mergingScenesOfAKindMakesOneSceneOfAllTheirDevices() throws Exception {
        openScenes("Evening");
        shadowOf(scenes).clickMenuItem(R.id.group_edit_merge);
        AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.SelectMergeSceneKind), shadowOf(kinds).getTitle().toString());
        shadowOf(kinds).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, cell("Lock up").findViewById(R.id.listdetailitem_checkBox).getVisibility());
        assertEquals(View.GONE, cell("Dim template").findViewById(R.id.listdetailitem_checkBox).getVisibility());
        ((CheckBox) cell("Evening").findViewById(R.id.listdetailitem_checkBox)).setChecked(true);
        ((CheckBox) cell("Night").findViewById(R.id.listdetailitem_checkBox)).setChecked(true);
        shadowOf(scenes).clickMenuItem(R.id.group_edit_save);
        AskEdit name = picker(AskEdit.class, 3);
        ((EditText) name.findViewById(R.id.askedit_textedit)).setText("All lights");
        name.findViewById(R.id.askedit_buttonok1).performClick();
        answer(name);
        waitShown("All lights", true);
        JsonObject made = stored("scenes", "All lights");
        assertEquals("1", made.get("action").getAsString());
        assertEquals(Arrays.asList("0002", "0005", "0001"), deviceids(made));
    }

    @Test
    public void anEmptyHomeAndANetworkFailureAreReported() throws Exception {
        server.home().remove("scenes");
        openScenes("Dim template");
        assertEquals(app.getString(R.string.NoDataFound), message());
        app.serverAddress.replace(0, app.serverAddress.length(), "127.0.0.1:1");
        tap("Dim template");
        waitMessage(R.string.NoNetworkConnection);
    }
}
