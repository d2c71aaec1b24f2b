package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvirel.stub.HomeServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The sensor list (tile 15), one meter (from the metering list, tile 5), metering management (tile 6) and the virtual meter (tile 9). */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest extends Home {

    @Override
    protected String homeFile() {
        return "/metering.json";
    }

    /** Clicks a tile of the General tab and returns the screen it starts. */
    private static Intent tile(int position) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            continue; // started before
        MainActivity main = launch(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) main.findViewById(R.id.gridview3)).performItemClick(null, position, position);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private void waitMessage(final String text) throws Exception {
        waitFor(() -> message().equals(text));
        assertEquals(text, message());
    }

    private static List<String> rows(ListView list, int text) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(text)).getText().toString());
        return rows;
    }

    private static String time(Calendar time) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(time.getTime());
    }

    /** The start of the current year, month or day. */
    private static Calendar start(int field) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.MILLISECOND, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.HOUR_OF_DAY, 0);
        if (field != Calendar.DAY_OF_MONTH)
            start.set(Calendar.DAY_OF_MONTH, 1);
        if (field == Calendar.YEAR)
            start.set(Calendar.MONTH, Calendar.JANUARY);
        return start;
    }

    private JsonObject device(String deviceid) {
        return HomeServer.device(server.gateways().get(0).getAsJsonObject(), deviceid);
    }

    /** The device's meter reads kwh at time. */
    private void reading(String deviceid, Calendar time, String kwh) {
        JsonObject reading = new JsonObject();
        reading.addProperty("time", time(time));
        reading.addProperty("mainenergy", kwh);
        device(deviceid).getAsJsonArray("readings").add(reading);
    }

    // ------------------------------------------------------------------ sensors

    private ListView openSensors(final int rows) throws Exception {
        Intent started = tile(15);
        assertEquals(ListAlarmActivity.class.getName(), started.getComponent().getClassName());
        ListAlarmActivity activity = launch(ListAlarmActivity.class, started);
        final ListView list = (ListView) activity.findViewById(R.id.alarmlist_detail_record);
        waitFor(() -> list.getAdapter().getCount() == rows);
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void sensorListShowsEachSensorWithItsZoneStatus() throws Exception {
        ListView list = openSensors(2);
        assertEquals(Arrays.asList("Front door 0003 ", "Window 0005 "), rows(list, R.id.alarmdetailitem_text1));
        assertEquals(Arrays.asList(app.getString(R.string.Alarm) + "1 " + app.getString(R.string.Tempered) + " ",
                app.getString(R.string.LowBattery) + " "), rows(list, R.id.alarmdetailitem_text3));
    }

    @Test
    public void throughTheGatewayTheSensorListAsksEachZoneAndShowsTheGatewaysError() throws Exception {
        app.connectionKind = 1;
        device("0005").addProperty("zonestatus", "0010");
        ListView list = openSensors(2);
        assertEquals(Arrays.asList("0003 ", "0005 "), rows(list, R.id.alarmdetailitem_text1));
        assertEquals(app.getString(R.string.Alarm) + "2 ", rows(list, R.id.alarmdetailitem_text3).get(1));

        app.myUserPassGateway.replace(0, app.myUserPassGateway.length(), "wrong");
        openSensors(0);
        waitMessage("account or password is wrong");

        app.connectionKind = 0;
        server.stop();
        openSensors(0);
        waitMessage(app.getString(R.string.NoNetworkConnection));
    }

    // ------------------------------------------------------------------ one meter

    /** Opens the metering list (tile 5), taps the meter in row and shows the meter screen. */
    private MeterActivity openMeter(int row) throws Exception {
        Intent started = tile(5);
        assertEquals(ListLightActivity.class.getName(), started.getComponent().getClassName());
        ListLightActivity lights = launch(ListLightActivity.class, started);
        shadowOf(Looper.getMainLooper()).idle(); // the list is emptied, then loaded
        final ListView list = (ListView) lights.findViewById(R.id.lightlist_detail_record);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, row, row);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent meter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeterActivity.class.getName(), meter.getComponent().getClassName());
        return launch(MeterActivity.class, meter);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void waitReading(final Activity meter, final String kwh) throws Exception {
        waitFor(() -> text(meter, R.id.meter_totalkwh_value_texview).equals(kwh)
                && meter.findViewById(R.id.meterloadingProgress).getVisibility() != View.VISIBLE);
        assertEquals(kwh, text(meter, R.id.meter_totalkwh_value_texview));
    }

    private static int background(Activity meter) {
        return shadowOf(meter.findViewById(R.id.meter_button_on).getBackground()).getCreatedFromResId();
    }

    @Test
    public void aMeterShowsItsLatestReading() throws Exception {
        MeterActivity meter = openMeter(0);
        waitReading(meter, "150.25");
        assertEquals("1200.5", text(meter, R.id.meter_consumepower_value_texview));
        assertEquals("220.1", text(meter, R.id.meter_voltage_value_texview));
        assertEquals("5.45", text(meter, R.id.meter_ampere_value_texview));
        assertEquals(R.drawable.long_button_r, background(meter));
    }

    @Test
    public void theMetersButtonSwitchesItsRelayOffAndOn() throws Exception {
        final MeterActivity meter = openMeter(0);
        waitReading(meter, "150.25");
        meter.findViewById(R.id.meter_button_on).performClick();
        waitFor(() -> background(meter) == R.drawable.long_button_g);
        assertEquals("0", device("0010").get("state").getAsString());
        assertEquals(R.drawable.long_button_g, background(meter));
        meter.findViewById(R.id.meter_button_on).performClick();
        waitFor(() -> background(meter) == R.drawable.long_button_r);
        assertEquals("1", device("0010").get("state").getAsString());
    }

    @Test
    public void aMeterWithoutSignalAGoneMeterAndNoNetworkAreReported() throws Exception {
        openMeter(2);
        waitMessage(app.getString(R.string.DeviceNoSignal));

        final MeterActivity meter = openMeter(1);
        waitReading(meter, "12.5");
        server.gateways().get(0).getAsJsonObject().getAsJsonArray("devices").remove(device("0011"));
        meter.findViewById(R.id.meter_button_on).performClick();
        waitMessage(app.getString(R.string.DeviceIdNotFound));

        server.stop();
        meter.findViewById(R.id.meter_button_on).performClick();
        waitMessage(app.getString(R.string.NoNetworkConnection));
    }

    @Test
    public void aMeterLeftBeforeItsRepliesAreShownDoesNotCrash() throws Exception {
        MeterActivity meter = openMeter(1);
        waitReading(meter, "12.5");
        final MeterFragment fragment = (MeterFragment) meter.getSupportFragmentManager().findFragmentByTag("MeterFragment");
        server.gateways().get(0).getAsJsonObject().getAsJsonArray("devices").remove(device("0011"));
        Thread replies = new Thread(() -> {
            fragment.DoListMetering(1);
            fragment.DoOnOffSetting("off");
            fragment.ShowAllView();
        });
        replies.start();
        replies.join();
        // The failure dialogs and the redraw are queued; the user leaves before they run.
        meter.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        ShadowAlertDialog.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void throughTheGatewayAMeterShowsItsReadingToo() throws Exception {
        app.connectionKind = 1;
        MeterActivity meter = openMeter(1);
        waitReading(meter, "12.5");
        assertEquals("220.0", text(meter, R.id.meter_voltage_value_texview));
    }

    // ------------------------------------------------------------------ metering management

    private MeteringManageActivity manage;
    private IntentForResult asked;

    private ListView openManage(final int rows) throws Exception {
        Intent started = tile(6);
        assertEquals(MeteringManageActivity.class.getName(), started.getComponent().getClassName());
        manage = launch(MeteringManageActivity.class, started);
        final ListView list = (ListView) manage.findViewById(R.id.meteringmanage_detail_record);
        waitFor(() -> list.getAdapter().getCount() == rows);
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    private List<String> history() {
        return rows((ListView) manage.findViewById(R.id.meteringmanage_history_record), R.id.single_message);
    }

    private void waitHistory(final int rows) throws Exception {
        final ListView history = (ListView) manage.findViewById(R.id.meteringmanage_history_record);
        waitFor(() -> history.getAdapter().getCount() == rows && history.getVisibility() == View.VISIBLE);
        assertEquals(history().toString(), rows, history.getAdapter().getCount());
    }

    private static String kwh(int label, String value) {
        return RuntimeEnvironment.getApplication().getString(label) + ":\n  " + value + " "
                + RuntimeEnvironment.getApplication().getString(R.string.kWh);
    }

    /** Builds the picker that metering management started, checking its request code. */
    private <T extends Activity> T picker(Activity from, Class<T> kind, int requestCode) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(kind.getName(), asked.intent.getComponent().getClassName());
        assertEquals(requestCode, asked.requestCode);
        return launch(kind, asked.intent);
    }

    private static void answer(Activity from, IntentForResult asked, Activity picked) {
        assertTrue(picked.isFinishing());
        shadowOf(from).receiveResult(asked.intent, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
    }

    @Test
    public void meteringManagementShowsEachMetersEnergySinceItsRecordDayAndATotal() throws Exception {
        reading("0010", Calendar.getInstance(), "153.5");
        ListView list = openManage(7);
        assertEquals(Arrays.asList("Kitchen meter 0010 PM ", "  " + kwh(R.string.PeriodToDatePower, "3.250000") + "\n",
                "Garage meter 0011 PM ", "  " + app.getString(R.string.NoMeterRecordDaySetting) + "\n",
                "Shed meter 0012 PM ", "  " + app.getString(R.string.NoMeterRecordDaySetting) + "\n",
                kwh(R.string.TotalPeriodToDatePower, "3.250000")), rows(list, R.id.single_message));
    }

    /** Sets a daily record at 00:00 from the menu, after trying a monthly one without its day. */
    private void recordDaily() throws Exception {
        shadowOf(manage).clickMenuItem(R.id.action_meter_record_day);
        MeterAskDateTimeActivity ask = picker(manage, MeterAskDateTimeActivity.class, 1);
        ((RadioButton) ask.findViewById(R.id.meterdatetime_month_radiobutton)).setChecked(true);
        ask.findViewById(R.id.meterdatetime_ok_button).performClick();
        assertEquals(app.getString(R.string.NoMeterRecordDaySetting), message());
        assertFalse(ask.isFinishing());
        ((RadioButton) ask.findViewById(R.id.meterdatetime_day_radiobutton)).setChecked(true);
        TimePicker clock = (TimePicker) ask.findViewById(R.id.meterdatetime_timepicker);
        clock.setCurrentHour(0);
        clock.setCurrentMinute(0);
        ask.findViewById(R.id.meterdatetime_ok_button).performClick();
        answer(manage, asked, ask);
    }

    @Test
    public void aRecordDayAndTimeSetForTheListedMetersGivesTheirEnergySinceThen() throws Exception {
        reading("0010", Calendar.getInstance(), "153.5");
        reading("0011", Calendar.getInstance(), "13.75");
        final ListView list = openManage(7);
        recordDaily();

        waitFor(() -> rows(list, R.id.single_message).contains("  " + kwh(R.string.PeriodToDatePower, "1.250000") + "\n"));
        assertEquals(Arrays.asList("Kitchen meter 0010 PM ", "  " + kwh(R.string.PeriodToDatePower, "3.250000") + "\n",
                "Garage meter 0011 PM ", "  " + kwh(R.string.PeriodToDatePower, "1.250000") + "\n",
                "Shed meter 0012 PM ", "  " + kwh(R.string.PeriodToDatePower, "0.000000") + "\n",
                kwh(R.string.TotalPeriodToDatePower, "4.500000")), rows(list, R.id.single_message));
        assertEquals("1", device("0011").get("meterrecordmethod").getAsString());
        assertEquals(time(start(Calendar.DAY_OF_MONTH)), device("0011").get("meterrecordtime").getAsString());
    }

    @Test
    public void theHistoryOfOneMeterAndOfAllMeters() throws Exception {
        ListView list = openManage(7);
        list.performItemClick(null, 1, 1);
        waitHistory(7);
        assertEquals(Arrays.asList("2020/02/01 00:00:00 ", "  " + kwh(R.string.PeriodPower, "30.500000") + "\n",
                "2020/03/01 00:00:00 ", "  " + kwh(R.string.PeriodPower, "19.750000") + "\n",
                "0010", app.getString(R.string.RecordsNumber) + ": 2", kwh(R.string.TotalDevicePower, "50.250000")), history());

        list.performItemClick(null, 6, 6);
        waitHistory(8);
        assertEquals(Arrays.asList("2020/02/01 00:00:00 ", "  " + kwh(R.string.PeriodTotalPower, "30.500000") + "\n",
                "2020/02/15 12:00:00 ", "  " + kwh(R.string.PeriodTotalPower, "2.500000") + "\n",
                "2020/03/01 00:00:00 ", "  " + kwh(R.string.PeriodTotalPower, "19.750000") + "\n",
                app.getString(R.string.RecordsNumber) + ": 3", kwh(R.string.TotalDevicesPower, "52.750000")), history());
    }

    /** Taps the history header row, picks the range and the action (0 list, 1 remove) and answers. */
    private void askRange(int row, String from, String to, int action) throws Exception {
        ((ListView) manage.findViewById(R.id.meteringmanage_history_record)).performItemClick(null, row, row);
        AskStartEndTimeActivity range = picker(manage, AskStartEndTimeActivity.class, 2);
        IntentForResult rangeAsked = asked;
        pickTime(range, R.id.askstartendtime_timebegin_button, 1, from);
        pickTime(range, R.id.askstartendtime_timeend_button, 2, to);
        ((RadioButton) range.findViewById(action == 0 ? R.id.askstartendtime_action1_radiobutton
                : R.id.askstartendtime_action2_radiobutton)).setChecked(true);
        range.findViewById(R.id.askstartendtime_ok_button).performClick();
        answer(manage, rangeAsked, range);
    }

    private void pickTime(AskStartEndTimeActivity range, int button, int requestCode, String time) throws Exception {
        range.findViewById(button).performClick();
        AskDateTimeActivity ask = picker(range, AskDateTimeActivity.class, requestCode);
        String[] parts = time.split("[/ :]");
        ((DatePicker) ask.findViewById(R.id.askdatetime_datepicker)).updateDate(Integer.parseInt(parts[0]),
                Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        ((TimePicker) ask.findViewById(R.id.askdatetime_timepicker)).setCurrentHour(Integer.parseInt(parts[3]));
        ((TimePicker) ask.findViewById(R.id.askdatetime_timepicker)).setCurrentMinute(Integer.parseInt(parts[4]));
        ask.findViewById(R.id.askdatetime_ok_button).performClick();
        answer(range, asked, ask);
    }

    @Test
    public void historyRecordsInATimeRangeAreListedOrRemoved() throws Exception {
        ListView list = openManage(7);
        list.performItemClick(null, 1, 1);
        waitHistory(7);
        askRange(0, "2020/01/20 00:00:00", "2020/02/20 00:00:00", 0);
        waitHistory(5);
        assertEquals(Arrays.asList("2020/02/01 00:00:00 ", "  " + kwh(R.string.PeriodPower, "30.500000") + "\n",
                "0010", app.getString(R.string.RecordsNumber) + ": 1", kwh(R.string.TotalDevicePower, "30.500000")), history());

        askRange(0, "2020/01/20 00:00:00", "2020/02/20 00:00:00", 1);
        waitMessage(app.getString(R.string.RemoveSuccess));
        assertEquals(0, history().size());
        list.performItemClick(null, 1, 1);
        waitHistory(5);
        assertEquals(Arrays.asList("2020/03/01 00:00:00 ", "  " + kwh(R.string.PeriodPower, "19.750000") + "\n"),
                history().subList(0, 2));

        // Nothing is left in that range to remove.
        askRange(0, "2020/01/20 00:00:00", "2020/02/20 00:00:00", 1);
        waitMessage(app.getString(R.string.NoDataFound));
        list.performItemClick(null, 1, 1);
        waitHistory(5);
        assertEquals("2020/03/01 00:00:00 ", history().get(0));
    }

    // ------------------------------------------------------------------ virtual meter

    private ListView openVirtualMeter(final int rows) throws Exception {
        Intent started = tile(9);
        assertEquals(PowerManageActivity.class.getName(), started.getComponent().getClassName());
        final ListView list = (ListView) launch(PowerManageActivity.class, started).findViewById(R.id.powermanage_detail_record);
        waitFor(() -> list.getAdapter().getCount() == rows);
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    private static String power(int label, String value) {
        return RuntimeEnvironment.getApplication().getString(label) + ": " + value + " "
                + RuntimeEnvironment.getApplication().getString(R.string.kWh);
    }

    @Test
    public void theVirtualMeterShowsEachDevicesEnergyThisYearMonthAndDayWithTotals() throws Exception {
        // Hall's counter: 100 at the start of the year, +30 by the month's start, +20 by the day's, +5 since.
        Calendar year = start(Calendar.YEAR), month = start(Calendar.MONTH), day = start(Calendar.DAY_OF_MONTH);
        int counter = 100;
        reading("0001", year, String.valueOf(counter));
        if (month.after(year))
            reading("0001", month, String.valueOf(counter += 30));
        if (day.after(month))
            reading("0001", day, String.valueOf(counter += 20));
        reading("0001", Calendar.getInstance(), String.valueOf(counter += 5));
        reading("0002", Calendar.getInstance(), "2.5");
        int monthKwh = 5 + (day.after(month) ? 20 : 0), yearKwh = monthKwh + (month.after(year) ? 30 : 0);

        ListView list = openVirtualMeter(17);
        List<String> rows = rows(list, R.id.single_message);
        String none = "  " + app.getString(R.string.NoWattConSumptionSetting) + "\n";
        assertEquals(Arrays.asList("Hall 0001 SW ", "  " + power(R.string.YearPower, yearKwh + ".000000"),
                "  " + power(R.string.MonthPower, monthKwh + ".000000"), "  " + power(R.string.DayPower, "5.000000") + "\n",
                "Desk 0002 SW ", "  " + power(R.string.YearPower, "2.500000"),
                "  " + power(R.string.MonthPower, "2.500000"), "  " + power(R.string.DayPower, "2.500000") + "\n",
                "Kitchen meter 0010 PM ", none, "Garage meter 0011 PM ", none, "Shed meter 0012 PM ", none,
                power(R.string.TotalYearPower, (yearKwh + 2) + ".500000"),
                power(R.string.TotalMonthPower, (monthKwh + 2) + ".500000"),
                power(R.string.TotalDayPower, "7.500000")), rows);
    }

    @Test
    public void aRefusedRecordDayNoNetworkAndTheGatewayAreReportedByTheMeteringScreens() throws Exception {
        openManage(7);
        server.gateways().get(0).getAsJsonObject().getAsJsonArray("devices").remove(device("0011"));
        recordDaily();
        waitMessage(app.getString(R.string.DeviceIdNotFound));
        assertEquals("2020/01/01 00:00:00", device("0010").get("meterrecordtime").getAsString());

        server.stop();
        openManage(0);
        waitMessage(app.getString(R.string.NoNetworkConnection));
        ShadowAlertDialog.reset();
        openVirtualMeter(0);
        waitMessage(app.getString(R.string.NoNetworkConnection));

        app.connectionKind = 1;
        for (int position : new int[]{6, 9}) {
            assertNull(tile(position));
            assertEquals(app.getString(R.string.OnlySupportInThroughCloud), message());
        }
    }
}
