package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.widget.ImageView;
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
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Air conditioners (tile 4), thermostats (tile 10), their auto mode and IR codes; sensors (tile 3). */
@RunWith(RobolectricTestRunner.class)
public class ClimateTest extends Home {
    private IntentForResult picker;

    @Override
    protected String homeFile() {
        return "/climate.json";
    }

    // ------------------------------------------------------------------ helpers

    /** Opens a General tile of MainActivity and builds the screen it starts. */
    private <T extends Activity> T tile(int position, Class<T> kind) {
        MainActivity main = launch(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) main.findViewById(R.id.gridview3)).performItemClick(null, position, position);
        return started(kind);
    }

    /** Builds the screen that was started last, checking its class. */
    private <T extends Activity> T started(Class<T> kind) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        return launch(kind, intent);
    }

    private ListView airCons() throws Exception {
        ListAirConActivity screen = tile(4, ListAirConActivity.class);
        return rows((ListView) screen.findViewById(R.id.ListAirCon_detail_record), 5);
    }

    private ListView thermostats() throws Exception {
        ListThermostatActivity screen = tile(10, ListThermostatActivity.class);
        return rows((ListView) screen.findViewById(R.id.ListThermostat_detail_record), 5);
    }

    private static ListView rows(final ListView list, final int count) throws Exception {
        waitFor(() -> list.getAdapter().getCount() == count);
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int image(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static int image(Activity screen, int id) {
        return image(screen.getWindow().getDecorView(), id);
    }

    private static int background(Activity screen, int id) {
        return background(screen.getWindow().getDecorView(), id);
    }

    private static int background(View parent, int id) {
        return shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void waitMessage(final String text) throws Exception {
        waitFor(() -> message().equals(text));
        assertEquals(text, message());
    }

    private JsonObject device(String deviceid) {
        return HomeServer.device(server.gateways().get(0).getAsJsonObject(), deviceid);
    }

    private String stored(final String deviceid, final String field, final String value) throws Exception {
        waitFor(() -> HomeServer.str(device(deviceid), field).equals(value));
        return HomeServer.str(device(deviceid), field);
    }

    private List<String> irIds(String deviceid) {
        List<String> ids = new ArrayList<String>();
        for (int i = 1; device(deviceid).has("irId" + i); i++)
            ids.add(HomeServer.str(device(deviceid), "irId" + i));
        return ids;
    }

    private static String subtitle(Activity screen) {
        return String.valueOf(((android.support.v7.app.AppCompatActivity) screen).getSupportActionBar().getSubtitle())
                .trim().replaceAll("\\s+", " ");
    }

    /** The auto-mode page of the air con or thermostat in row i, opened from its Mode label. */
    private AirconAutomodeActivity autoMode(ListView list, int i) throws Exception {
        row(list, i).findViewById(R.id.aircondetailitem_label_1_2_2).performClick();
        final AirconAutomodeActivity page = started(AirconAutomodeActivity.class);
        waitFor(() -> !text(page, R.id.airconautomode_textview_bind1).isEmpty()
                && page.findViewById(R.id.AirconAutomodeloadingProgress).getVisibility() != View.VISIBLE);
        return page;
    }

    /** The IR page of the air con in row i, opened from its IR icon, once it has read the codes. */
    private IRrecordActivity irPage(int i) throws Exception {
        row(airCons(), i).findViewById(R.id.aircondetailitem_image_1_2_4).performClick();
        return loaded(started(IRrecordActivity.class));
    }

    /** Waits until the IR page has read the device's codes and shown them. */
    private static IRrecordActivity loaded(IRrecordActivity page) throws Exception {
        final IRrecordFragment codes = (IRrecordFragment) page.getSupportFragmentManager().findFragmentByTag("IRrecordFragment");
        waitFor(() -> codes.everReadIR == 1);
        return page;
    }

    private <T extends Activity> T picker(Activity from, Class<T> kind, int requestCode) throws Exception {
        do {
            waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
            picker = shadowOf(from).getNextStartedActivityForResult();
        } while (picker.requestCode == -1); // a plain start
        assertEquals(kind.getName(), picker.intent.getComponent().getClassName());
        assertEquals(requestCode, picker.requestCode & 0xffff);
        return launch(kind, picker.intent);
    }

    private static List<String> choices(SingleSelectActivity select) {
        ListView list = (ListView) select.findViewById(R.id.multiselect_detail_record);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(text(row(list, i), R.id.itemscheck_title));
        return names;
    }

    /** Taps the row named name in the picker; its result goes back to from. */
    private void choose(Activity from, SingleSelectActivity select, String name) {
        ListView list = (ListView) select.findViewById(R.id.multiselect_detail_record);
        int i = choices(select).indexOf(name);
        list.performItemClick(null, i, i);
        answer(from, select);
    }

    private void answer(Activity from, Activity picked) {
        assertTrue(picked.isFinishing());
        shadowOf(from).receiveResult(picker.intent, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
    }

    private static void menu(Activity screen, int item) {
        screen.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(item));
    }

    // ------------------------------------------------------------------ air conditioners

    @Test
    public void airConListShowsEachAirConWithItsSettings() throws Exception {
        ListView list = airCons();
        View living = row(list, 1);
        assertEquals("Living aircon ", text(living, R.id.aircondetailitem_title));
        assertEquals("Home ", text(living, R.id.aircondetailitem_description1));
        assertEquals(R.drawable.onoff_r, image(living, R.id.aircondetailitem_image_1_2_1));
        assertEquals("Busy", text(living, R.id.aircondetailitem_label_1_2_2));
        assertEquals(R.drawable.cooler, image(living, R.id.aircondetailitem_image_1_2_3));
        assertEquals(R.drawable.ir_g, image(living, R.id.aircondetailitem_image_1_2_4));
        assertEquals("26°C", text(living, R.id.aircondetailitem_label_1_3_1));
        assertEquals("55%", text(living, R.id.aircondetailitem_label_1_3_1_1));
        assertEquals("Set 24°C", text(living, R.id.aircondetailitem_label_1_3_2));
        assertEquals("800W", text(living, R.id.aircondetailitem_label_1_3_3));

        View study = row(list, 3);
        assertEquals("Study aircon ", text(study, R.id.aircondetailitem_title));
        assertEquals(R.drawable.onoff_g, image(study, R.id.aircondetailitem_image_1_2_1));
        assertEquals("Silent", text(study, R.id.aircondetailitem_label_1_2_2));
        assertEquals(R.drawable.heater, image(study, R.id.aircondetailitem_image_1_2_3));
        assertEquals(R.drawable.ir_r, image(study, R.id.aircondetailitem_image_1_2_4));
        assertEquals(View.GONE, study.findViewById(R.id.aircondetailitem_label_1_3_2).getVisibility());
        assertEquals(R.drawable.fan, image(study, R.id.aircondetailitem_image_1_3_2));
        assertEquals("Temp", text(study, R.id.aircondetailitem_label_1_3_1));
    }

    @Test
    public void airConPowerIconSwitchesItsEnableFlag() throws Exception {
        ListView list = airCons();
        row(list, 1).findViewById(R.id.aircondetailitem_image_1_2_1).performClick();
        assertEquals("0", stored("0007", "irenable", "0"));
        waitFor(() -> image(row(list, 1), R.id.aircondetailitem_image_1_2_1) == R.drawable.onoff_g);
        assertEquals(R.drawable.onoff_g, image(row(list, 1), R.id.aircondetailitem_image_1_2_1));
        assertEquals("0", HomeServer.str(device("0007"), "iriscool"));
        // The report carries only the flag: the mode stays.
        assertEquals("Busy", text(row(list, 1), R.id.aircondetailitem_label_1_2_2));
        assertEquals("2", HomeServer.str(device("0007"), "irlightstate"));
    }

    @Test
    public void airConCoolerIconSwitchesBetweenHeatingAndCooling() throws Exception {
        ListView list = airCons();
        row(list, 3).findViewById(R.id.aircondetailitem_image_1_2_3).performClick();
        assertEquals("0", stored("0012", "iriscool", "0"));
        waitFor(() -> image(row(list, 3), R.id.aircondetailitem_image_1_2_3) == R.drawable.cooler);
        assertEquals(R.drawable.cooler, image(row(list, 3), R.id.aircondetailitem_image_1_2_3));
        assertEquals("0", HomeServer.str(device("0012"), "irenable"));
        assertEquals("Silent", text(row(list, 3), R.id.aircondetailitem_label_1_2_2));
        assertEquals("1", HomeServer.str(device("0012"), "irgps"));
    }

    @Test
    public void airConModeLabelOpensItsAutoModePage() throws Exception {
        AirconAutomodeActivity page = autoMode(airCons(), 1);
        Intent intent = page.getIntent();
        assertEquals("0007", intent.getStringExtra("indeviceid"));
        assertEquals("0", intent.getStringExtra("inwhatkind"));
        assertEquals("Living aircon Home", subtitle(page));
        assertEquals("24°C", text(page, R.id.airconautomode_textview_temp));
        assertFalse(((CheckBox) page.findViewById(R.id.airconautomode_checkBox_auto)).isChecked());
        assertEquals("Hall ", text(page, R.id.airconautomode_textview_bind1));
        assertEquals("None", text(page, R.id.airconautomode_textview_bind2));
        assertEquals("Bedroom ", text(page, R.id.airconautomode_textview_thermo));
        assertEquals("None", text(page, R.id.airconautomode_textview_meter));
        assertEquals(R.drawable.onoff_r, image(page, R.id.airconautomode_image_2));
    }

    @Test
    public void airConIrIconOpensItsIrLearning() throws Exception {
        IRrecordActivity page = irPage(3);
        assertEquals("0012", page.getIntent().getStringExtra("indeviceid"));
        assertEquals("AA:BB:CC:DD:EE:01", page.getIntent().getStringExtra("indevicemac"));
        assertEquals("Study aircon Home", subtitle(page));
    }

    // ------------------------------------------------------------------ thermostats

    @Test
    public void thermostatListShowsEachThermostatInItsUnit() throws Exception {
        ListView list = thermostats();
        View office = row(list, 1);
        assertEquals("Office thermostat ", text(office, R.id.aircondetailitem_title));
        assertEquals("Lake", text(office, R.id.aircondetailitem_label_1_2_4));
        assertEquals("Sensor", text(office, R.id.aircondetailitem_label_1_2_2));
        assertEquals("72°F", text(office, R.id.aircondetailitem_label_1_3_1));
        assertEquals("45%", text(office, R.id.aircondetailitem_label_1_3_1_1));
        assertEquals("Set 70°F", text(office, R.id.aircondetailitem_label_1_3_2));
        assertEquals(R.drawable.onoff_g, image(office, R.id.aircondetailitem_image_1_2_1));
        assertEquals(R.drawable.heater, image(office, R.id.aircondetailitem_image_1_2_3));
        assertEquals(View.GONE, office.findViewById(R.id.aircondetailitem_image_1_2_4).getVisibility());

        View lobby = row(list, 3);
        assertEquals("Lobby thermostat ", text(lobby, R.id.aircondetailitem_title));
        assertEquals("Breath", text(lobby, R.id.aircondetailitem_label_1_2_4));
        assertEquals("21°C", text(lobby, R.id.aircondetailitem_label_1_3_1));
        assertEquals("Humid", text(lobby, R.id.aircondetailitem_label_1_3_1_1));
        assertEquals("Set 20°C", text(lobby, R.id.aircondetailitem_label_1_3_2));
    }

    @Test
    public void thermostatIconsSwitchItsEnableFlagAndItsMode() throws Exception {
        ListView list = thermostats();
        row(list, 1).findViewById(R.id.aircondetailitem_image_1_2_1).performClick();
        assertEquals("1", stored("0008", "irenable", "1"));
        waitFor(() -> image(row(list, 1), R.id.aircondetailitem_image_1_2_1) == R.drawable.onoff_r);
        row(list, 1).findViewById(R.id.aircondetailitem_image_1_2_3).performClick();
        assertEquals("0", stored("0008", "iriscool", "0"));
        waitFor(() -> image(row(list, 1), R.id.aircondetailitem_image_1_2_3) == R.drawable.cooler);
        assertEquals(R.drawable.onoff_r, image(row(list, 1), R.id.aircondetailitem_image_1_2_1));
        assertEquals(R.drawable.cooler, image(row(list, 1), R.id.aircondetailitem_image_1_2_3));
        assertEquals("Sensor", text(row(list, 1), R.id.aircondetailitem_label_1_2_2));
        assertEquals("72°F", text(row(list, 1), R.id.aircondetailitem_label_1_3_1));
        assertEquals("45%", text(row(list, 1), R.id.aircondetailitem_label_1_3_1_1));
    }

    @Test
    public void thermostatModeLabelOpensItsAutoModePage() throws Exception {
        AirconAutomodeActivity page = autoMode(thermostats(), 1);
        assertEquals("1", page.getIntent().getStringExtra("inwhatkind"));
        assertEquals("Office thermostat Home", subtitle(page));
        waitFor(() -> text(page, R.id.airconautomode_textview000_11).equals("Lake"));
        assertEquals("Lake", text(page, R.id.airconautomode_textview000_11));
        assertEquals("70°F", text(page, R.id.airconautomode_textview_temp));
        assertEquals(View.GONE, page.findViewById(R.id.airconautomode_image_1).getVisibility());
        assertEquals(R.drawable.heater, image(page, R.id.airconautomode_image_3));
    }

    // ------------------------------------------------------------------ auto mode

    @Test
    public void autoModeSaveStoresTheChosenSettings() throws Exception {
        AirconAutomodeActivity page = autoMode(airCons(), 1);
        page.findViewById(R.id.airconautomode_textview_temp).performClick();
        AlertDialog temps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(15, temps.getListView().getAdapter().getCount());
        shadowOf(temps).clickOnItem(4);
        assertEquals("22°C", text(page, R.id.airconautomode_textview_temp));
        ((CheckBox) page.findViewById(R.id.airconautomode_checkBox_gps)).setChecked(true);
        page.findViewById(R.id.airconautomode_button_save).performClick();
        assertEquals("22", stored("0007", "irtemp", "22"));
        assertEquals("1", HomeServer.str(device("0007"), "irgps"));
        assertEquals("1", HomeServer.str(device("0007"), "irenable"));
        assertEquals("0001", HomeServer.str(device("0007"), "irbind1"));
    }

    @Test
    public void autoModeSaveAsksForWhatTheModeNeeds() throws Exception {
        device("0007").remove("irtemp");
        AirconAutomodeActivity page = autoMode(airCons(), 1);
        page.findViewById(R.id.airconautomode_button_save).performClick();
        assertEquals(app.getString(R.string.NeedForIrNonAuto), message());

        ((CheckBox) page.findViewById(R.id.airconautomode_checkBox_auto)).setChecked(true);
        page.findViewById(R.id.airconautomode_textview_busytemp).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        page.findViewById(R.id.airconautomode_textview_sensortemp).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        page.findViewById(R.id.airconautomode_button_save).performClick();
        assertEquals(app.getString(R.string.NeedForIrAuto), message());

        page.findViewById(R.id.airconautomode_textview_silenttemp).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        page.findViewById(R.id.airconautomode_button_save).performClick();
        assertEquals("1", stored("0007", "irauto", "1"));
        assertEquals(Arrays.asList("18", "19", "20"), Arrays.asList(HomeServer.str(device("0007"), "irbusytemp"),
                HomeServer.str(device("0007"), "irsensortemp"), HomeServer.str(device("0007"), "irsilenttemp")));
        assertEquals("", HomeServer.str(device("0007"), "irtemp"));
    }

    @Test
    public void autoModeBindButtonsBindOtherDevices() throws Exception {
        AirconAutomodeActivity page = autoMode(airCons(), 1);
        page.findViewById(R.id.airconautomode_button_bind2).performClick();
        SingleSelectActivity select = picker(page, SingleSelectActivity.class, 2);
        assertEquals(Arrays.asList("Clear This Binding", "Hall ", "Porch "), choices(select));
        choose(page, select, "Porch ");
        assertEquals("Porch ", text(page, R.id.airconautomode_textview_bind2));

        page.findViewById(R.id.airconautomode_button_thermo).performClick();
        select = picker(page, SingleSelectActivity.class, 3);
        assertEquals(Arrays.asList("Clear This Binding", "Bedroom ", "Attic "), choices(select));
        choose(page, select, "Clear This Binding");
        assertEquals("None", text(page, R.id.airconautomode_textview_thermo));

        page.findViewById(R.id.airconautomode_button_meter).performClick();
        select = picker(page, SingleSelectActivity.class, 4);
        assertEquals(Arrays.asList("Clear This Binding", "Mains "), choices(select));
        choose(page, select, "Mains ");
        assertEquals("", HomeServer.str(device("0007"), "irbind2"));

        page.findViewById(R.id.airconautomode_button_save).performClick();
        assertEquals("0002", stored("0007", "irbind2", "0002"));
        assertEquals("", HomeServer.str(device("0007"), "irthermo"));
        assertEquals("0006", HomeServer.str(device("0007"), "irmeter"));
        assertEquals("Mains ", text(page, R.id.airconautomode_textview_meter));
    }

    @Test
    public void autoModeIconsSwitchPowerAndHeatCool() throws Exception {
        AirconAutomodeActivity page = autoMode(airCons(), 3);
        page.findViewById(R.id.airconautomode_image_2).performClick();
        assertEquals("1", stored("0012", "irenable", "1"));
        waitFor(() -> image(page, R.id.airconautomode_image_2) == R.drawable.onoff_r);
        assertEquals(R.drawable.onoff_r, image(page, R.id.airconautomode_image_2));
        page.findViewById(R.id.airconautomode_image_3).performClick();
        assertEquals("0", stored("0012", "iriscool", "0"));
        waitFor(() -> image(page, R.id.airconautomode_image_3) == R.drawable.cooler);
        assertEquals(R.drawable.cooler, image(page, R.id.airconautomode_image_3));
        assertEquals("1", HomeServer.str(device("0012"), "irenable"));
    }

    @Test
    public void autoModeIrIconOpensIrLearning() throws Exception {
        AirconAutomodeActivity page = autoMode(airCons(), 3);
        assertEquals(R.drawable.ir_r, image(page, R.id.airconautomode_image_1));
        page.findViewById(R.id.airconautomode_image_1).performClick();
        IRrecordActivity ir = loaded(started(IRrecordActivity.class));
        assertEquals("0012", ir.getIntent().getStringExtra("indeviceid"));
        assertEquals("Study aircon Home", subtitle(ir));
    }

    @Test
    public void autoModeBindingLabelsOpenTheBoundDevices() throws Exception {
        AirconAutomodeActivity page = autoMode(airCons(), 1);
        page.findViewById(R.id.airconautomode_textview_bind1).performClick();
        Intent light = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LightOnOffActivity.class.getName(), light.getComponent().getClassName());
        assertEquals("0001", light.getStringExtra("deviceid"));
        assertEquals("AA:BB:CC:DD:EE:01", light.getStringExtra("devicemac"));

        page.findViewById(R.id.airconautomode_textview_bind2).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        page.findViewById(R.id.airconautomode_textview_thermo).performClick();
        ListThermoActivity sensor = started(ListThermoActivity.class);
        ListView list = rows((ListView) sensor.findViewById(R.id.thermolist_detail_record), 1);
        assertEquals("Bedroom\n", text(row(list, 0), R.id.thermodetailitem_text1));
    }

    @Test
    public void autoModeMenuExportsItsSettingsAsATemplate() throws Exception {
        AirconAutomodeActivity page = autoMode(airCons(), 1);
        menu(page, R.id.group_edit_crop);
        AskEdit ask = picker(page, AskEdit.class, 103);
        ((EditText) ask.findViewById(R.id.askedit_textedit)).setText("Living comfort");
        ask.findViewById(R.id.askedit_buttonok1).performClick();
        answer(page, ask);
        waitMessage(app.getString(R.string.SaveSceneTemplateSuccess));
        JsonObject scene = server.home().getAsJsonArray("scenetemplates").get(0).getAsJsonObject();
        assertEquals("Living comfort", HomeServer.str(scene, "scenename"));
        assertEquals("4", HomeServer.str(scene, "action"));
        JsonObject settings = scene.getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals("24", HomeServer.str(settings, "irtemp"));
        assertEquals("0004", HomeServer.str(settings, "irthermo"));

        app.iamSupervisor = 1;
        menu(page, R.id.group_edit_crop);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ask = picker(page, AskEdit.class, 104);
        ((EditText) ask.findViewById(R.id.askedit_textedit)).setText("Factory comfort");
        ask.findViewById(R.id.askedit_buttonok1).performClick();
        answer(page, ask);
        waitFor(() -> server.home().has("scenefactory"));
        assertEquals("Factory comfort", HomeServer.str(server.home().getAsJsonArray("scenefactory").get(0).getAsJsonObject(), "scenename"));
    }

    // ------------------------------------------------------------------ IR codes

    private static View cell(Activity page, int i) {
        GridView grid = (GridView) page.findViewById(R.id.irrecord_gridview);
        return grid.getAdapter().getView(i, null, grid);
    }

    @Test
    public void irKeysLearnACodeAndSendIt() throws Exception {
        app.iamSupervisor = 1;
        IRrecordActivity page = irPage(1);
        assertEquals(R.drawable.blank_g, background(page, R.id.irrecord_linearLayout0_1));
        page.findViewById(R.id.irrecord_textview0_1).performClick();
        waitFor(() -> irIds("0007").contains("31") && background(page, R.id.irrecord_linearLayout0_1) == R.drawable.blank_r);
        assertEquals(Arrays.asList("31"), irIds("0007"));
        assertEquals(R.drawable.blank_r, background(page, R.id.irrecord_linearLayout0_1));
        assertEquals("1", HomeServer.str(device("0007"), "irsetdone"));

        page.findViewById(R.id.irrecord_textview3_5).performClick();
        assertEquals(app.getString(R.string.Play), text(page, R.id.irrecord_textview3_5));
        page.findViewById(R.id.irrecord_textview0_1).performClick();
        cell(page, 0).findViewById(R.id.celltext_textview1).performClick();
        waitMessage("IR code 33 not learned");
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals(Arrays.asList("31"), irIds("0007"));
    }

    @Test
    public void irPageShowsTheRecordedCodesOfEachMode() throws Exception {
        IRrecordActivity page = irPage(3);
        waitFor(() -> background(page, R.id.irrecord_linearLayout0_1) == R.drawable.blank_r);
        assertTrue(((CheckBox) page.findViewById(R.id.irrecord_checkBox_combine)).isChecked());
        assertEquals(R.drawable.blank_r, background(page, R.id.irrecord_linearLayout0_1));
        assertEquals(R.drawable.blank_g, background(page, R.id.irrecord_linearLayout0_2));
        assertEquals(R.drawable.blank_r, background(cell(page, 0), R.id.celltext_linearLayout));
        assertEquals(R.drawable.blank_g, background(cell(page, 1), R.id.celltext_linearLayout));

        page.findViewById(R.id.irrecord_heater_radiobutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.blank_g, background(page, R.id.irrecord_linearLayout0_1));
        assertEquals(R.drawable.blank_g, background(cell(page, 0), R.id.celltext_linearLayout));
    }

    @Test
    public void irCombineBoxSwitchesBetweenCombinedAndSingleMode() throws Exception {
        app.iamSupervisor = 1;
        IRrecordActivity page = irPage(3);
        assertEquals(View.GONE, page.findViewById(R.id.irrecord_linearLayout2).getVisibility());
        ((CheckBox) page.findViewById(R.id.irrecord_checkBox_combine)).setChecked(false);
        assertEquals("1", stored("0012", "irsingle", "1"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.irrecord_linearLayout2).getVisibility());
        page.findViewById(R.id.irrecord_textview3_1).performClick();
        waitFor(() -> irIds("0012").contains("23"));
        assertEquals(Arrays.asList("31", "33", "23"), irIds("0012"));
    }

    @Test
    public void irCopyToSendsTheCodesToAnotherAirCon() throws Exception {
        app.iamSupervisor = 1;
        IRrecordActivity page = irPage(3);
        page.findViewById(R.id.irrecord_copyto_button).performClick();
        SingleSelectActivity select = picker(page, SingleSelectActivity.class, 4);
        assertEquals(Arrays.asList("Living aircon "), choices(select));
        choose(page, select, "Living aircon ");
        waitFor(() -> irIds("0007").size() == 2);
        assertEquals(Arrays.asList("31", "33"), irIds("0007"));
        assertEquals("1", HomeServer.str(device("0007"), "irsetdone"));
    }

    @Test
    public void irClearRemovesAllCodesOnceConfirmed() throws Exception {
        app.iamSupervisor = 1;
        IRrecordActivity page = irPage(3);
        page.findViewById(R.id.irrecord_clear_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.IfDeleteAll), message());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> irIds("0012").isEmpty() && background(page, R.id.irrecord_linearLayout0_1) == R.drawable.blank_g);
        assertEquals(R.drawable.blank_g, background(page, R.id.irrecord_linearLayout0_1));
        assertEquals(R.drawable.blank_g, background(cell(page, 0), R.id.celltext_linearLayout));
        assertEquals("0", HomeServer.str(device("0012"), "irsetdone"));
    }

    @Test
    public void irTemplatesMenuExportsImportsAndDeletes() throws Exception {
        app.iamSupervisor = 1;
        IRrecordActivity page = irPage(3);
        menu(page, R.id.action_export_template);
        SingleSelectActivity select = picker(page, SingleSelectActivity.class, 1);
        assertEquals(Arrays.asList("Brand A", "Factory B"), choices(select));
        ((EditText) select.findViewById(R.id.multiselect_textedit)).setText("Mine");
        select.findViewById(R.id.multiselect_buttonok1).performClick();
        answer(page, select);
        waitFor(() -> server.home().getAsJsonArray("irtemplates").size() == 3);
        JsonObject mine = server.home().getAsJsonArray("irtemplates").get(2).getAsJsonObject();
        assertEquals("Mine", HomeServer.str(mine, "templatename"));
        assertEquals("33", HomeServer.str(mine, "irId2"));

        menu(page, R.id.action_import_template);
        select = picker(page, SingleSelectActivity.class, 2);
        assertEquals(Arrays.asList("Brand A", "Factory B", "Mine"), choices(select));
        choose(page, select, "Brand A");
        waitFor(() -> !((CheckBox) page.findViewById(R.id.irrecord_checkBox_combine)).isChecked()
                && background(page, R.id.irrecord_linearLayout0_1) == R.drawable.blank_r);
        assertEquals(Arrays.asList("1", "2", "23"), irIds("0012"));
        assertEquals(R.drawable.blank_r, background(page, R.id.irrecord_linearLayout0_1));
        assertEquals(R.drawable.cooler_btn_r, background(page, R.id.irrecord_linearLayout3_1));

        menu(page, R.id.action_delete_template);
        select = picker(page, SingleSelectActivity.class, 3);
        choose(page, select, "Factory B");
        waitFor(() -> server.home().getAsJsonArray("irtemplates").size() == 2);
        List<String> names = new ArrayList<String>();
        for (JsonElement t : server.home().getAsJsonArray("irtemplates"))
            names.add(HomeServer.str(t.getAsJsonObject(), "templatename"));
        assertEquals(Arrays.asList("Brand A", "Mine"), names);
    }

    @Test
    public void irOkButtonClosesThePage() throws Exception {
        IRrecordActivity page = irPage(3);
        page.findViewById(R.id.irrecord_ok_button).performClick();
        assertTrue(page.isFinishing());
    }

    // ------------------------------------------------------------------ sensors

    @Test
    public void sensorListShowsEachReadingWithTheDaysHighAndLow() throws Exception {
        ListThermoActivity screen = tile(3, ListThermoActivity.class);
        ListView list = rows((ListView) screen.findViewById(R.id.thermolist_detail_record), 2);
        View bedroom = row(list, 0);
        assertEquals("Bedroom\n", text(bedroom, R.id.thermodetailitem_text1));
        assertEquals("25°C", text(bedroom, R.id.thermodetailitem_text32));
        assertEquals("27°C", text(bedroom, R.id.thermodetailitem_text34));
        assertEquals("19°C", text(bedroom, R.id.thermodetailitem_text36));
        assertEquals("60%", text(bedroom, R.id.thermodetailitem_text42));
        assertEquals("72%", text(bedroom, R.id.thermodetailitem_text44));
        assertEquals("45%", text(bedroom, R.id.thermodetailitem_text46));
        assertEquals("Attic\n", text(row(list, 1), R.id.thermodetailitem_text1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aSensorWithoutADaysHighShowsItsReadingAsTheHigh() throws Exception {
        device("0004").addProperty("dayThermoHigh", "N/A");
        ListThermoActivity screen = tile(3, ListThermoActivity.class);
        ListView list = rows((ListView) screen.findViewById(R.id.thermolist_detail_record), 2);
        assertEquals("25°C", text(row(list, 0), R.id.thermodetailitem_text34));
    }

    // ------------------------------------------------------------------ faults

    @Test
    public void airConListReportsAMissingDeviceAndNoNetwork() throws Exception {
        ListView list = airCons();
        server.gateways().get(0).getAsJsonObject().getAsJsonArray("devices").remove(device("0007"));
        row(list, 1).findViewById(R.id.aircondetailitem_image_1_2_1).performClick();
        waitMessage(app.getString(R.string.DeviceIdNotFound));
        assertEquals(R.drawable.onoff_r, image(row(list, 1), R.id.aircondetailitem_image_1_2_1));

        server.stop();
        tile(4, ListAirConActivity.class);
        waitMessage(app.getString(R.string.NoNetworkConnection));
        server.start(0, 0);
    }

    @Test
    public void irPageWithoutSupervisorRightsOnlyImports() throws Exception {
        IRrecordActivity page = irPage(3);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.irrecord_checkBox_combine).getVisibility());
        page.findViewById(R.id.irrecord_textview0_1).performClick();
        assertEquals("Permission Denied", message());
        cell(page, 1).findViewById(R.id.celltext_textview1).performClick();
        assertEquals("Permission Denied", message());
        assertEquals(Arrays.asList("31", "33"), irIds("0012"));

        menu(page, R.id.action_import_template);
        SingleSelectActivity select = picker(page, SingleSelectActivity.class, 2);
        assertEquals(Arrays.asList("Brand A"), choices(select));
    }

    @Test
    public void sensorListReportsNoSignalAndGatewayErrorsAndHasNoDailyFiguresInDirectMode() throws Exception {
        device("0012").addProperty("irthermo", "0005");
        AirconAutomodeActivity page = autoMode(airCons(), 3);
        page.findViewById(R.id.airconautomode_textview_thermo).performClick();
        ListThermoActivity attic = started(ListThermoActivity.class);
        ListView atticRows = rows((ListView) attic.findViewById(R.id.thermolist_detail_record), 1);
        waitMessage(app.getString(R.string.DeviceNoSignal));
        ShadowAlertDialog.reset();
        row(atticRows, 0); // bound again: no second dialog
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        app.connectionKind = Integer.valueOf(1);
        ListThermoActivity screen = tile(3, ListThermoActivity.class);
        ListView list = rows((ListView) screen.findViewById(R.id.thermolist_detail_record), 2);
        assertEquals("25°C", text(row(list, 0), R.id.thermodetailitem_text32));
        assertEquals(app.getString(R.string.NotSupported), text(row(list, 0), R.id.thermodetailitem_text34));
        assertEquals(app.getString(R.string.NotSupported), text(row(list, 0), R.id.thermodetailitem_text46));

        app.myUserPassGateway.replace(0, app.myUserPassGateway.length(), "wrong");
        tile(3, ListThermoActivity.class);
        waitMessage("account or password is wrong");
    }
}
