/*
 * Shows energy use per device and in total, as rows kept in a list on the application object that
 * the screen's list view draws. Each time the activity starts, DoListPowerManage empties that
 * shared list, sends a list command on a worker thread, turns the JSON reply (in one of three
 * shapes) into colored text rows, and swaps them into the shared list on the UI thread. Other code
 * can also append or clear rows through SendpowermanageMessage and SendClearpowermanageMessage,
 * which queue messages to installHandler on the main looper. Every change to the shared list is
 * made under lumaniApp.mutexReceivePowerManage and is followed by notifyDataSetChanged. The
 * adapter, the handler and the worker thread all read the static lumaniApp, which onCreate sets,
 * so they expect onCreate to have run first.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for both buttons, but onClick acts only on the interactive
 * one.
 */
public class PowerManageActivity extends AppCompatActivity implements View.OnClickListener  {

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the looper of the thread that creates the activity, the main thread. The handler cases post
     * their adapter refreshes here.
     */
    private Handler mRedrawHandler = new Handler();
    /**
     * Static, so all instances share it and each onCreate sets it again from the application
     * context. The adapter, installHandler and the worker thread in DoListPowerManage all read it
     * without a null check.
     */
    static LumaniApp lumaniApp;
    private ListView powermanage_detail_record;
    private Button powermanage_button_interactive;
    private Button powermanage_button_select;
    /**
     * Created in onCreate. Handler callbacks and worker callbacks call notifyDataSetChanged on it,
     * so they expect onCreate to have run.
     */
    private ViewAdapter viewAdapter;

    /**
     * Values for Message.what in installHandler: RECEIVE appends one row and CLEAR empties the
     * list. Any other value reaches the default case and changes nothing.
     */
    private static final int POWERMANAGE_RECEIVE_MSG = 1;
    private static final int POWERMANAGE_CLEAR_MSG = 3;

    /**
     * Payload carried in Message.obj. Its message and flag become one list row, and getView uses
     * flag to pick the text color. primitive is read only by installPutMessage, which uses it as
     * the message code.
     */
    private class powermanageIncomingMsg {
        int primitive;
        String message;
        int flag;
    }

    /**
     * Set to 1 by onRetainCustomNonConfigurationInstance when the activity is torn down for a
     * configuration change, then read and reset to 0 in onDestroy. Because it is static, a value
     * set by one instance is seen by the next.
     */
    public static int isConfigEvent = 0;

    /**
     * Keeps no list of its own: each method reads lumaniApp.powermanagemessage_array directly, so
     * the list view picks up a change only after notifyDataSetChanged is called.
     */
    private class ViewAdapter extends BaseAdapter {
        private Context context;

        /**
         * Keeps the context that getView uses to get the LayoutInflater.
         */
        public ViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null shared list counts as empty, so the list view shows no rows.
            if (lumaniApp.powermanagemessage_array == null) return 0;
            return lumaniApp.powermanagemessage_array.size();
        }

        @Override
        public Object getItem(int position) {
            if (lumaniApp.powermanagemessage_array == null) return null;
            // A position past the end returns an empty String rather than a row object, so callers
            // cannot assume that every item is a LogmessageArray.
            if (position >= lumaniApp.powermanagemessage_array.size() ) {
                return "";
            }
            return lumaniApp.powermanagemessage_array.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id names a slot in the list and not a
            // particular row once rows are cleared or replaced.
            return position;
        }

        public void remove(int index) {
        }

        public void addText(String s) {
        }

        public void addImage(int id) {
        }

        public void removeAll() {
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is never used, so each
            // visible row gets its own fresh view.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout parameters of the row layout's root
            // element are not applied by the inflater.
            LinearLayout itemView = (LinearLayout)inflater.inflate(R.layout.singlemessage, null);
            TextView item = (TextView) itemView.findViewById(R.id.single_message);
            // Handles a position that the list no longer has, for example after rows were cleared
            // since the list view last read the count. It logs the case and shows the row blank.
            if (position >= lumaniApp.powermanagemessage_array.size() ) {
                com.cyvirel.goodcommlibrary.Log.d("DEVTEST", "DEVTEST: ?????Detail getView, position error  ");
                item.setText("");
                return itemView;
            }
            if (lumaniApp.powermanagemessage_array == null) {
                item.setText("");
            } else {
                // The flag picks the color. DoListPowerManage uses 0 for device name rows
                // (#E6F4F6), 2 for detail rows (#FFFFFF) and 1 for totals rows (#FF501B). A row
                // with any other flag keeps the text and the color set by the freshly inflated
                // layout.
                String s = lumaniApp.powermanagemessage_array.get(position).message;
                item.setText(s);
                if (lumaniApp.powermanagemessage_array.get(position).flag == 0) {
                    item.setText(s);
                    item.setTextColor(Color.parseColor("#E6F4F6"));
                }
                else if (lumaniApp.powermanagemessage_array.get(position).flag == 1) {
                    item.setText(s);
                    item.setTextColor(Color.parseColor("#FF501B"));
                }
                else if (lumaniApp.powermanagemessage_array.get(position).flag == 2) {
                    item.setText(s);
                    item.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
            return itemView;
        }
    }

    /**
     * Built during construction with the no-argument constructor, so it runs on the main looper.
     * Producers on any thread can queue messages to it, and each case changes the shared list
     * under the mutex before posting a redraw.
     */
    protected Handler installHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Integer numCount = 0;
            int value = msg.what;
            switch( value ) {

                case POWERMANAGE_RECEIVE_MSG:
                {
                    // A RECEIVE message must carry a powermanageIncomingMsg in obj, because the
                    // cast fails on anything else.
                    powermanageIncomingMsg powermanagemessageIn = (powermanageIncomingMsg)msg.obj;
                    int msgCmd = powermanagemessageIn.primitive;
                    // The lock keeps this append from interleaving with the clear and addAll that
                    // DoListPowerManage performs under the same mutex.
                    synchronized (lumaniApp.mutexReceivePowerManage) {
                        LogmessageArray temp_message = new LogmessageArray();
                        temp_message.message = powermanagemessageIn.message;
                        temp_message.flag = powermanagemessageIn.flag;
                        // The row is added at the end, so it shows as the last row once the redraw
                        // runs.
                        lumaniApp.powermanagemessage_array.add(temp_message);
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                viewAdapter.notifyDataSetChanged();
                            }
                        };
                        // Posting the refresh instead of calling notifyDataSetChanged here runs it
                        // as a later message on the same main looper, after this handleMessage
                        // returns.
                        mRedrawHandler.post(r);
                    }
                    break;
                }
                case POWERMANAGE_CLEAR_MSG:
                {
                    synchronized (lumaniApp.mutexReceivePowerManage) {
                        // Empties the shared list. The redraw posted below then leaves the list
                        // view with no rows.
                        lumaniApp.powermanagemessage_array.clear();
                        Runnable r = new Runnable( ) {
                            @Override
                            public void run( ) {
                                viewAdapter.notifyDataSetChanged();
                            }
                        };
                        mRedrawHandler.post(r);
                    }

                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The message code comes from the payload's primitive, unlike in the two Send methods below.
     * The caller must set it to POWERMANAGE_RECEIVE_MSG or POWERMANAGE_CLEAR_MSG for anything to
     * happen, because any other value reaches the default case.
     */
    public void installPutMessage(powermanageIncomingMsg powermanagemessage) {
        Message msg = new Message();
        msg.what = powermanagemessage.primitive;
        msg.obj = (Object)powermanagemessage;
        // sendMessage only queues the message, so the change happens after the current main-thread
        // work finishes, even when this is called on the main thread.
        installHandler.sendMessage(msg);
    }

    /**
     * Queues one row with text s and color flag. It can be called from any thread because the
     * append itself happens later on the main looper. msg.what is set directly to RECEIVE, so the
     * primitive value of 0 does not choose the case.
     */
    public void SendpowermanageMessage( String s, int flag) {
        powermanageIncomingMsg powermanagemessage = new powermanageIncomingMsg();
        powermanagemessage.primitive = 0;
        powermanagemessage.message = s;
        powermanagemessage.flag = flag;

        Message msg = new Message();
        msg.what = POWERMANAGE_RECEIVE_MSG;
        msg.obj = (Object)powermanagemessage;
        installHandler.sendMessage(msg);
    }

    /**
     * Queues a clear of the shared list. The CLEAR case does not read the payload's fields.
     */
    public void SendClearpowermanageMessage() {
        powermanageIncomingMsg powermanagemessage = new powermanageIncomingMsg();
        powermanagemessage.primitive = 0;
        powermanagemessage.message = "";
        powermanagemessage.flag = 0;
        Message msg = new Message();
        msg.what = POWERMANAGE_CLEAR_MSG;
        msg.obj = (Object)powermanagemessage;
        installHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        // Both buttons are hidden in onCreate, so this runs only if they are shown again. For the
        // interactive button, a non-zero connectionKind shows a warning and returns. With
        // connectionKind 0, and for the select button, nothing else happens.
        int buttonID = v.getId();
        switch (buttonID) {
            case R.id.powermanage_button_interactive:
            {
                if (lumaniApp.connectionKind != 0) {
                    AlertDialog alertDialog;
                    // The OK button has a null listener, so it only dismisses the dialog.
                    alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.Warning))
                            .setMessage(getString(R.string.OnlySupportInThroughCloud))
                            .setNegativeButton(getString(R.string.OK), null).show();
                    return;
                }
                break;
            }
            default:{
                break;
            }
        }
    }

    /**
     * Called from onStart. It clears the shared list at once on the calling thread, so the screen
     * stays empty while the request runs. It then fetches and formats rows on a new thread and
     * hands the finished list back to the UI thread in one swap. Rows appended meanwhile through
     * SendpowermanageMessage are dropped whenever that swap replaces the list.
     */
    public void DoListPowerManage() {
        synchronized (lumaniApp.mutexReceivePowerManage) {
            lumaniApp.powermanagemessage_array.clear();
        }
        // Called from onStart on the UI thread, so runOnUiThread runs this redraw at once rather
        // than queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewAdapter.notifyDataSetChanged();
            }
        });

        // A plain thread that is not tied to the activity's lifecycle and can keep running after
        // the activity is destroyed. That is why each dialog step checks isFinishing and
        // isDestroyed first.
        new Thread(new Runnable() {
            public void run() {
                String servercommand = "list_onoff";
                String dev_id = "";
                String name = "";
                String groupname = "";

                // A synchronous call that returns the server reply as a String, kept off the UI
                // thread by running here.
                String result = lumaniApp.SendListGroupActionToServer(servercommand, dev_id, name, groupname, 1 + 128);

                // The connection check comes after the call, so the request is still sent. When
                // connectionKind is not 0, the reply is dropped and only an information dialog is
                // shown.
                if (lumaniApp.connectionKind != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the dialog once the activity is finishing or destroyed, since
                            // the worker can finish after the screen has gone.
                            if (isFinishing() || isDestroyed()) return;
                            AlertDialog alertDialog;
                            alertDialog = new AlertDialog.Builder(PowerManageActivity.this)
                                    .setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.OnlySupportInThroughCloud))
                                    .setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
                    return;
                }
                // A reply that is not valid JSON falls through to the final else, which logs it
                // and reports no network connection.
                if (lumaniApp.isJSONValid(result) == true) {
                    // Gson maps the reply onto LumaniApp.Lumani_Gw_Response. Fields absent from
                    // the JSON keep their default values, and the null checks below rely on that.
                    Gson gson = new Gson();
                    boolean containdata = true;
                    LumaniApp.Lumani_Gw_Response response = gson.fromJson(result, LumaniApp.Lumani_Gw_Response.class);
                    // containdata stays true only for a non-null response whose
                    // lumaniResponse.action equals listgroup. A null action counts as no data.
                    if (response == null || response.lumaniResponse == null) {
                        containdata = false;
                    } else {
                        if (response.lumaniResponse.action != null && response.lumaniResponse.action.compareTo("listgroup") == 0) {
                            containdata = true;
                        } else {
                            containdata = false;
                        }
                    }
                    // rows stays null unless one of the three reply shapes below matches. The UI
                    // step later uses that null to decide whether to touch the list.
                    List<LogmessageArray> rows = null;
                    // Three reply shapes are tried in order, and only the first one that is
                    // present and non-empty is used: groupResponseList (groups that hold
                    // devices_group entries), gwResponseList (gateways that each have a devices
                    // list) and gwResponse (a single gateway). Each shape builds the same rows for
                    // every device and ends with three totals rows.
                    if (containdata == true && response.groupResponseList != null && response.groupResponseList.size() != 0) {
                        boolean bhaveDevice = false;
                        // Running sums, in float, over every device that has a consumption setting
                        // and a non-NaN value. Devices in the no-setting case add nothing.
                        float yearpower_total = 0.0f;
                        float monthpower_total = 0.0f;
                        float daypower_total = 0.0f;
                        // The rows are built here and replace the list on the UI thread.
                        rows = new ArrayList<LogmessageArray>();
                        for (int m = 0; m < response.groupResponseList.size(); m++) {
                            // Groups with a null or empty devices_group are skipped. A reply whose
                            // groups are all empty therefore finds no device and ends as no data.
                            if (response.groupResponseList.get(m).devices_group == null || response.groupResponseList.get(m).devices_group.size() == 0) {
                                continue;
                            }
                            for (int r = 0; r < response.groupResponseList.get(m).devices_group.size(); r++) {
                                String gw_result = "";
                                if (response.groupResponseList.get(m).devices_group.get(r).devices.resultcode != 0) {
                                    int resultcode = response.groupResponseList.get(m).devices_group.get(r).devices.resultcode;
                                    gw_result = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
                                    if (gw_result.compareTo("") == 0) {
                                        gw_result = response.groupResponseList.get(m).devices_group.get(r).devices.resultstatus;
                                    }
                                }
                                // The name row joins displayname, deviceid, alias, model and
                                // adjustmodel in that order. Each one is followed by a space and
                                // is skipped when null, N/A or empty. For example, Lamp, N/A,
                                // null, X and an empty string give Lamp X with a trailing space.
                                String device_name = "";
                                if (response.groupResponseList.get(m).devices_group.get(r).devices.displayname != null && response.groupResponseList.get(m).devices_group.get(r).devices.displayname.compareTo("N/A") != 0 && response.groupResponseList.get(m).devices_group.get(r).devices.displayname.compareTo("") != 0) {
                                    device_name += response.groupResponseList.get(m).devices_group.get(r).devices.displayname + " ";
                                }
                                if (response.groupResponseList.get(m).devices_group.get(r).devices.deviceid != null && response.groupResponseList.get(m).devices_group.get(r).devices.deviceid.compareTo("N/A") != 0 && response.groupResponseList.get(m).devices_group.get(r).devices.deviceid.compareTo("") != 0) {
                                    device_name += response.groupResponseList.get(m).devices_group.get(r).devices.deviceid + " ";
                                }
                                if (response.groupResponseList.get(m).devices_group.get(r).devices.alias != null && response.groupResponseList.get(m).devices_group.get(r).devices.alias.compareTo("N/A") != 0 && response.groupResponseList.get(m).devices_group.get(r).devices.alias.compareTo("") != 0) {
                                    device_name += response.groupResponseList.get(m).devices_group.get(r).devices.alias + " ";
                                }
                                if (response.groupResponseList.get(m).devices_group.get(r).devices.model != null && response.groupResponseList.get(m).devices_group.get(r).devices.model.compareTo("N/A") != 0 && response.groupResponseList.get(m).devices_group.get(r).devices.model.compareTo("") != 0) {
                                    device_name += response.groupResponseList.get(m).devices_group.get(r).devices.model + " ";
                                }
                                if (response.groupResponseList.get(m).devices_group.get(r).devices.adjustmodel != null && response.groupResponseList.get(m).devices_group.get(r).devices.adjustmodel.compareTo("N/A") != 0 && response.groupResponseList.get(m).devices_group.get(r).devices.adjustmodel.compareTo("") != 0) {
                                    device_name += response.groupResponseList.get(m).devices_group.get(r).devices.adjustmodel + " ";
                                }
                                // A device whose five fields are all skipped gets no name row, but
                                // its detail rows are still added.
                                if (device_name.compareTo("") != 0) {
                                    LogmessageArray temp_message = new LogmessageArray();
                                    temp_message.message = device_name;
                                    temp_message.flag = 0;
                                    rows.add(temp_message);
                                }
                                String detailmessage = "";
                                // When all four powerconsumption fields are exactly 0.0f, the
                                // device has no consumption setting. It gets a single detail row
                                // with the NoWattConSumptionSetting text, and its year, month and
                                // day values are neither shown nor added to the totals.
                                if (response.groupResponseList.get(m).devices_group.get(r).devices.powerconsumption1 == 0.0f && response.groupResponseList.get(m).devices_group.get(r).devices.powerconsumption2 == 0.0f && response.groupResponseList.get(m).devices_group.get(r).devices.powerconsumption3 == 0.0f && response.groupResponseList.get(m).devices_group.get(r).devices.powerconsumption4 == 0.0f) {
                                    detailmessage += "  " + getString(R.string.NoWattConSumptionSetting) + "\n";
                                } else {
                                    // power_level starts as two spaces, so the year row below is
                                    // added even when yearpower is NaN. In that case the row holds
                                    // only those spaces and the total is left unchanged.
                                    String power_level = "  ";
                                    // NaN values are kept out of both the row text and the running
                                    // total. Float.isNaN is used because NaN never compares equal
                                    // to anything, itself included.
                                    if (Float.isNaN(response.groupResponseList.get(m).devices_group.get(r).devices.yearpower) == false) {
                                        yearpower_total += response.groupResponseList.get(m).devices_group.get(r).devices.yearpower;
                                        float temp_power = response.groupResponseList.get(m).devices_group.get(r).devices.yearpower;
                                        // #,##0.000000 groups thousands and always prints six
                                        // decimals, using the default locale's symbols. In a
                                        // US-style locale, 1234.5 prints as 1,234.500000 and 0.5
                                        // prints as 0.500000.
                                        DecimalFormat df = new DecimalFormat("#,##0.000000");
                                        String StringPowerValue = "";
                                        StringPowerValue = df.format(temp_power);
                                        power_level = "  " + getString(R.string.YearPower) + ": " + StringPowerValue + " " + getString((R.string.kWh));
                                    }
                                    // compareTo returns 0 only for an empty string, so this test
                                    // passes whenever power_level has any characters, the two
                                    // leading spaces included.
                                    if (power_level.compareTo("") != 0) {
                                        LogmessageArray temp_message = new LogmessageArray();
                                        temp_message.message = power_level;
                                        temp_message.flag = 2;
                                        rows.add(temp_message);
                                    }
                                    // Reset so that the month row follows the same rule as the
                                    // year row: it is always added, and it holds only spaces when
                                    // monthpower is NaN.
                                    power_level = "  ";
                                    if (Float.isNaN(response.groupResponseList.get(m).devices_group.get(r).devices.monthpower) == false) {
                                        monthpower_total += response.groupResponseList.get(m).devices_group.get(r).devices.monthpower;
                                        float temp_power = response.groupResponseList.get(m).devices_group.get(r).devices.monthpower;
                                        DecimalFormat df = new DecimalFormat("#,##0.000000");
                                        String StringPowerValue = "";
                                        StringPowerValue = df.format(temp_power);
                                        power_level = "  " + getString(R.string.MonthPower) + ": " + StringPowerValue + " " + getString((R.string.kWh));
                                    }
                                    if (power_level.compareTo("") != 0) {
                                        LogmessageArray temp_message = new LogmessageArray();
                                        temp_message.message = power_level;
                                        temp_message.flag = 2;
                                        rows.add(temp_message);
                                    }
                                    power_level = "  ";
                                    if (Float.isNaN(response.groupResponseList.get(m).devices_group.get(r).devices.daypower) == false) {
                                        // The day value goes into the totals here, like the year
                                        // and month values, but it is shown through detailmessage
                                        // below rather than as a row of its own.
                                        daypower_total += response.groupResponseList.get(m).devices_group.get(r).devices.daypower;
                                        float temp_power = response.groupResponseList.get(m).devices_group.get(r).devices.daypower;
                                        DecimalFormat df = new DecimalFormat("#,##0.000000");
                                        String StringPowerValue = "";
                                        StringPowerValue = df.format(temp_power);
                                        power_level = "  " + getString(R.string.DayPower) + ": " + StringPowerValue + " " + getString((R.string.kWh));
                                    }
                                    // detailmessage is non-empty in both branches, either the
                                    // no-setting text or the day line, each with a trailing
                                    // newline. It therefore always becomes the device's last row,
                                    // with flag 2.
                                    detailmessage += power_level + "\n";
                                }
                                if (detailmessage.compareTo("") != 0) {
                                    LogmessageArray temp_message = new LogmessageArray();
                                    temp_message.message = detailmessage;
                                    temp_message.flag = 2;
                                    rows.add(temp_message);
                                }
                                // Set for every device visited, including one that got no name
                                // row, so any device in any group leads to the totals rows.
                                bhaveDevice = true;
                            }
                        }
                        // The totals rows use flag 1 and come after all device rows, in year,
                        // month, day order, summed across all groups. For two devices with
                        // yearpower 1.5 and 2.25, the first totals row reads the TotalYearPower
                        // text, then 3.750000 and the kWh text.
                        if (bhaveDevice == true) {
                            DecimalFormat df = new DecimalFormat("#,##0.000000");
                            String StringPowerValue = "";
                            StringPowerValue = df.format(yearpower_total);
                            String total_wattconsumption = getString(R.string.TotalYearPower) + ": " + StringPowerValue + " " + getString(R.string.kWh);
                            LogmessageArray temp_message = new LogmessageArray();
                            temp_message.message = total_wattconsumption;
                            temp_message.flag = 1;
                            rows.add(temp_message);

                            df = new DecimalFormat("#,##0.000000");
                            StringPowerValue = "";
                            StringPowerValue = df.format(monthpower_total);
                            total_wattconsumption = getString(R.string.TotalMonthPower) + ": " + StringPowerValue + " " + getString(R.string.kWh);
                            temp_message = new LogmessageArray();
                            temp_message.message = total_wattconsumption;
                            temp_message.flag = 1;
                            rows.add(temp_message);

                            df = new DecimalFormat("#,##0.000000");
                            StringPowerValue = "";
                            StringPowerValue = df.format(daypower_total);
                            total_wattconsumption = getString(R.string.TotalDayPower) + ": " + StringPowerValue + " " + getString(R.string.kWh);
                            temp_message = new LogmessageArray();
                            temp_message.message = total_wattconsumption;
                            temp_message.flag = 1;
                            rows.add(temp_message);
                        } else {
                            // No device was found in any group. The list is cleared on the UI
                            // thread, and the NoDataFound dialog is shown.
                            containdata = false;
                        }
                    }
                    else if (containdata == true && response.gwResponseList != null && response.gwResponseList.size() != 0) {
                        // Builds the same rows as the group branch, but walks each gateway's
                        // devices list directly, with no group level.
                        boolean bhaveDevice = false;
                        float yearpower_total = 0.0f;
                        float monthpower_total = 0.0f;
                        float daypower_total = 0.0f;
                        rows = new ArrayList<LogmessageArray>();
                        for (int m = 0; m < response.gwResponseList.size(); m++) {
                            // The loop condition also tests devices for null, so a gateway without
                            // a devices list adds no rows and is passed over.
                            for (int r = 0; response.gwResponseList.get(m).devices != null && r < response.gwResponseList.get(m).devices.size(); r++) {
                                String gw_result = "";
                                if (response.gwResponseList.get(m).devices.get(r).resultcode != 0) {
                                    int resultcode = response.gwResponseList.get(m).devices.get(r).resultcode;
                                    gw_result = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
                                    if (gw_result.compareTo("") == 0) {
                                        gw_result = response.gwResponseList.get(m).devices.get(r).resultstatus;
                                    }
                                }
                                String device_name = "";
                                if (response.gwResponseList.get(m).devices.get(r).displayname != null && response.gwResponseList.get(m).devices.get(r).displayname.compareTo("N/A") != 0 && response.gwResponseList.get(m).devices.get(r).displayname.compareTo("") != 0) {
                                    device_name += response.gwResponseList.get(m).devices.get(r).displayname + " ";
                                }
                                if (response.gwResponseList.get(m).devices.get(r).deviceid != null && response.gwResponseList.get(m).devices.get(r).deviceid.compareTo("N/A") != 0 && response.gwResponseList.get(m).devices.get(r).deviceid.compareTo("") != 0) {
                                    device_name += response.gwResponseList.get(m).devices.get(r).deviceid + " ";
                                }
                                if (response.gwResponseList.get(m).devices.get(r).alias != null && response.gwResponseList.get(m).devices.get(r).alias.compareTo("N/A") != 0 && response.gwResponseList.get(m).devices.get(r).alias.compareTo("") != 0) {
                                    device_name += response.gwResponseList.get(m).devices.get(r).alias + " ";
                                }
                                if (response.gwResponseList.get(m).devices.get(r).model != null && response.gwResponseList.get(m).devices.get(r).model.compareTo("N/A") != 0 && response.gwResponseList.get(m).devices.get(r).model.compareTo("") != 0) {
                                    device_name += response.gwResponseList.get(m).devices.get(r).model + " ";
                                }
                                if (response.gwResponseList.get(m).devices.get(r).adjustmodel != null && response.gwResponseList.get(m).devices.get(r).adjustmodel.compareTo("N/A") != 0 && response.gwResponseList.get(m).devices.get(r).adjustmodel.compareTo("") != 0) {
                                    device_name += response.gwResponseList.get(m).devices.get(r).adjustmodel + " ";
                                }
                                if (device_name.compareTo("") != 0) {
                                    LogmessageArray temp_message = new LogmessageArray();
                                    temp_message.message = device_name;
                                    temp_message.flag = 0;
                                    rows.add(temp_message);
                                }
                                String detailmessage = "";
                                if (response.gwResponseList.get(m).devices.get(r).powerconsumption1 == 0.0f && response.gwResponseList.get(m).devices.get(r).powerconsumption2 == 0.0f && response.gwResponseList.get(m).devices.get(r).powerconsumption3 == 0.0f && response.gwResponseList.get(m).devices.get(r).powerconsumption4 == 0.0f) {
                                    detailmessage += "  " + getString(R.string.NoWattConSumptionSetting) + "\n";
                                } else {
                                    String power_level = "  ";
                                    if (Float.isNaN(response.gwResponseList.get(m).devices.get(r).yearpower) == false) {
                                        yearpower_total += response.gwResponseList.get(m).devices.get(r).yearpower;
                                        float temp_power = response.gwResponseList.get(m).devices.get(r).yearpower;
                                        DecimalFormat df = new DecimalFormat("#,##0.000000");
                                        String StringPowerValue = "";
                                        StringPowerValue = df.format(temp_power);
                                        power_level = "  " + getString(R.string.YearPower) + ": " + StringPowerValue + " " + getString((R.string.kWh));
                                    }
                                    if (power_level.compareTo("") != 0) {
                                        LogmessageArray temp_message = new LogmessageArray();
                                        temp_message.message = power_level;
                                        temp_message.flag = 2;
                                        rows.add(temp_message);
                                    }
                                    power_level = "  ";
                                    if (Float.isNaN(response.gwResponseList.get(m).devices.get(r).monthpower) == false) {
                                        monthpower_total += response.gwResponseList.get(m).devices.get(r).monthpower;
                                        float temp_power = response.gwResponseList.get(m).devices.get(r).monthpower;
                                        DecimalFormat df = new DecimalFormat("#,##0.000000");
                                        String StringPowerValue = "";
                                        StringPowerValue = df.format(temp_power);
                                        power_level = "  " + getString(R.string.MonthPower) + ": " + StringPowerValue + " " + getString((R.string.kWh));
                                    }
                                    if (power_level.compareTo("") != 0) {
                                        LogmessageArray temp_message = new LogmessageArray();
                                        temp_message.message = power_level;
                                        temp_message.flag = 2;
                                        rows.add(temp_message);
                                    }
                                    power_level = "  ";
                                    if (Float.isNaN(response.gwResponseList.get(m).devices.get(r).daypower) == false) {
                                        daypower_total += response.gwResponseList.get(m).devices.get(r).daypower;
                                        float temp_power = response.gwResponseList.get(m).devices.get(r).daypower;
                                        DecimalFormat df = new DecimalFormat("#,##0.000000");
                                        String StringPowerValue = "";
                                        StringPowerValue = df.format(temp_power);
                                        power_level = "  " + getString(R.string.DayPower) + ": " + StringPowerValue + " " + getString((R.string.kWh));
                                    }
                                    detailmessage += power_level + "\n";
                                }
                                if (detailmessage.compareTo("") != 0) {
                                    LogmessageArray temp_message = new LogmessageArray();
                                    temp_message.message = detailmessage;
                                    temp_message.flag = 2;
                                    rows.add(temp_message);
                                }
                                bhaveDevice = true;
                            }
                        }
                        if (bhaveDevice == true) {
                            // The totals cover all gateways together, not each gateway separately.
                            DecimalFormat df = new DecimalFormat("#,##0.000000");
                            String StringPowerValue = "";
                            StringPowerValue = df.format(yearpower_total);
                            String total_wattconsumption = getString(R.string.TotalYearPower) + ": " + StringPowerValue + " " + getString(R.string.kWh);
                            LogmessageArray temp_message = new LogmessageArray();
                            temp_message.message = total_wattconsumption;
                            temp_message.flag = 1;
                            rows.add(temp_message);

                            df = new DecimalFormat("#,##0.000000");
                            StringPowerValue = "";
                            StringPowerValue = df.format(monthpower_total);
                            total_wattconsumption = getString(R.string.TotalMonthPower) + ": " + StringPowerValue + " " + getString(R.string.kWh);
                            temp_message = new LogmessageArray();
                            temp_message.message = total_wattconsumption;
                            temp_message.flag = 1;
                            rows.add(temp_message);

                            df = new DecimalFormat("#,##0.000000");
                            StringPowerValue = "";
                            StringPowerValue = df.format(daypower_total);
                            total_wattconsumption = getString(R.string.TotalDayPower) + ": " + StringPowerValue + " " + getString(R.string.kWh);
                            temp_message = new LogmessageArray();
                            temp_message.message = total_wattconsumption;
                            temp_message.flag = 1;
                            rows.add(temp_message);
                        } else {
                            // Reached when every gateway's devices list was null or empty. rows is
                            // then an empty list rather than null, so the UI step clears the
                            // screen before it shows NoDataFound.
                            containdata = false;
                        }
                    }
                    else if (containdata == true && response.gwResponse != null && response.gwResponse.devices != null && response.gwResponse.devices.size() != 0) {
                        boolean bhaveDevice = false;
                        float yearpower_total = 0.0f;
                        float monthpower_total = 0.0f;
                        float daypower_total = 0.0f;
                        rows = new ArrayList<LogmessageArray>();
                        for (int r = 0; r < response.gwResponse.devices.size(); r++) {
                            String gw_result = "";
                            if (response.gwResponse.devices.get(r).resultcode != 0) {
                                int resultcode = response.gwResponse.devices.get(r).resultcode;
                                gw_result = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
                                if (gw_result.compareTo("") == 0) {
                                    gw_result = response.gwResponse.devices.get(r).resultstatus;
                                }
                            }
                            String device_name = "";
                            if (response.gwResponse.devices.get(r).displayname != null &&response.gwResponse.devices.get(r).displayname.compareTo("N/A") != 0 && response.gwResponse.devices.get(r).displayname.compareTo("") != 0) {
                                device_name += response.gwResponse.devices.get(r).displayname + " ";
                            }
                            if (response.gwResponse.devices.get(r).deviceid != null && response.gwResponse.devices.get(r).deviceid.compareTo("N/A") != 0 && response.gwResponse.devices.get(r).deviceid.compareTo("") != 0) {
                                device_name += response.gwResponse.devices.get(r).deviceid + " ";
                            }
                            if (response.gwResponse.devices.get(r).alias != null && response.gwResponse.devices.get(r).alias.compareTo("N/A") != 0 && response.gwResponse.devices.get(r).alias.compareTo("") != 0) {
                                device_name += response.gwResponse.devices.get(r).alias + " ";
                            }
                            if (response.gwResponse.devices.get(r).model != null && response.gwResponse.devices.get(r).model.compareTo("N/A") != 0 && response.gwResponse.devices.get(r).model.compareTo("") != 0) {
                                device_name += response.gwResponse.devices.get(r).model + " ";
                            }
                            if (response.gwResponse.devices.get(r).adjustmodel != null && response.gwResponse.devices.get(r).adjustmodel.compareTo("N/A") != 0 && response.gwResponse.devices.get(r).adjustmodel.compareTo("") != 0) {
                                device_name += response.gwResponse.devices.get(r).adjustmodel + " ";
                            }
                            if (device_name.compareTo("") != 0) {
                                LogmessageArray temp_message = new LogmessageArray();
                                temp_message.message = device_name;
                                temp_message.flag = 0;
                                rows.add(temp_message);
                            }
                            String detailmessage = "";
                            if (response.gwResponse.devices.get(r).powerconsumption1 == 0.0f && response.gwResponse.devices.get(r).powerconsumption2 == 0.0f && response.gwResponse.devices.get(r).powerconsumption3 == 0.0f && response.gwResponse.devices.get(r).powerconsumption4 == 0.0f) {
                                detailmessage += "  " + getString(R.string.NoWattConSumptionSetting) + "\n";
                            } else {
                                String power_level = "  ";
                                if (Float.isNaN(response.gwResponse.devices.get(r).yearpower) == false) {
                                    yearpower_total += response.gwResponse.devices.get(r).yearpower;
                                    float temp_power = response.gwResponse.devices.get(r).yearpower;
                                    DecimalFormat df = new DecimalFormat("#,##0.000000");
                                    String StringPowerValue = "";
                                    StringPowerValue = df.format(temp_power);
                                    power_level = "  " + getString(R.string.YearPower) + ": " + StringPowerValue + " " + getString((R.string.kWh));
                                }
                                if (power_level.compareTo("") != 0) {
                                    LogmessageArray temp_message = new LogmessageArray();
                                    temp_message.message = power_level;
                                    temp_message.flag = 2;
                                    rows.add(temp_message);
                                }
                                power_level = "  ";
                                if (Float.isNaN(response.gwResponse.devices.get(r).monthpower) == false) {
                                    monthpower_total += response.gwResponse.devices.get(r).monthpower;
                                    float temp_power = response.gwResponse.devices.get(r).monthpower;
                                    DecimalFormat df = new DecimalFormat("#,##0.000000");
                                    String StringPowerValue = "";
                                    StringPowerValue = df.format(temp_power);
                                    power_level = "  " + getString(R.string.MonthPower) + ": " + StringPowerValue + " " + getString((R.string.kWh));
                                }
                                if (power_level.compareTo("") != 0) {
                                    LogmessageArray temp_message = new LogmessageArray();
                                    temp_message.message = power_level;
                                    temp_message.flag = 2;
                                    rows.add(temp_message);
                                }
                                power_level = "  ";
                                if (Float.isNaN(response.gwResponse.devices.get(r).daypower) == false) {
                                    daypower_total += response.gwResponse.devices.get(r).daypower;
                                    float temp_power = response.gwResponse.devices.get(r).daypower;
                                    DecimalFormat df = new DecimalFormat("#,##0.000000");
                                    String StringPowerValue = "";
                                    StringPowerValue = df.format(temp_power);
                                    power_level = "  " + getString(R.string.DayPower) + ": " + StringPowerValue + " " + getString((R.string.kWh));
                                }
                                detailmessage += power_level + "\n";
                            }
                            if (detailmessage.compareTo("") != 0) {
                                LogmessageArray temp_message = new LogmessageArray();
                                temp_message.message = detailmessage;
                                temp_message.flag = 2;
                                rows.add(temp_message);
                            }
                            bhaveDevice = true;
                        }
                        // The list is non-empty and every pass sets bhaveDevice, so this branch
                        // always ends with the three totals rows.
                        if (bhaveDevice == true) {
                            DecimalFormat df = new DecimalFormat("#,##0.000000");
                            String StringPowerValue = "";
                            StringPowerValue = df.format(yearpower_total);
                            String total_wattconsumption = getString(R.string.TotalYearPower) + ": " + StringPowerValue + " " + getString(R.string.kWh);

                            LogmessageArray temp_message = new LogmessageArray();
                            temp_message.message = total_wattconsumption;
                            temp_message.flag = 1;
                            rows.add(temp_message);

                            df = new DecimalFormat("#,##0.000000");
                            StringPowerValue = "";
                            StringPowerValue = df.format(monthpower_total);
                            total_wattconsumption = getString(R.string.TotalMonthPower) + ": " + StringPowerValue + " " + getString(R.string.kWh);
                            temp_message = new LogmessageArray();
                            temp_message.message = total_wattconsumption;
                            temp_message.flag = 1;
                            rows.add(temp_message);

                            df = new DecimalFormat("#,##0.000000");
                            StringPowerValue = "";
                            StringPowerValue = df.format(daypower_total);
                            total_wattconsumption = getString(R.string.TotalDayPower) + ": " + StringPowerValue + " " + getString(R.string.kWh);
                            temp_message = new LogmessageArray();
                            temp_message.message = total_wattconsumption;
                            temp_message.flag = 1;
                            rows.add(temp_message);
                        } else {
                            containdata = false;
                        }
                    } else
                        containdata = false;

                    // The list is changed and redrawn, and the dialogs are shown, on the UI thread
                    // because this code runs on the worker thread.
                    final List<LogmessageArray> newRows = rows;
                    // containdata is false in two cases. If a shape matched but found no device,
                    // rows is an empty list. If no shape matched, or the action was not listgroup,
                    // rows is null.
                    if (containdata == false) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clears only when a shape matched but gave no device. When rows
                                // is null the list is left as it is, which is empty after this
                                // method's own clear unless rows were queued meanwhile.
                                if (newRows != null) {
                                    synchronized (lumaniApp.mutexReceivePowerManage) {
                                        lumaniApp.powermanagemessage_array.clear();
                                    }
                                    viewAdapter.notifyDataSetChanged();
                                }
                                // The list update above runs before this check, so it happens even
                                // on a finishing activity. Only the dialog is skipped.
                                if (isFinishing() || isDestroyed()) return;
                                AlertDialog alertDialog;
                                alertDialog = new AlertDialog.Builder(PowerManageActivity.this)
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(getString(R.string.NoDataFound))
                                        .setNegativeButton(getString(R.string.OK), null).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (newRows != null) {
                                    // The clear and the addAll happen under one lock, so the
                                    // handler cases, which take the same mutex, never run between
                                    // them.
                                    synchronized (lumaniApp.mutexReceivePowerManage) {
                                        lumaniApp.powermanagemessage_array.clear();
                                        lumaniApp.powermanagemessage_array.addAll(newRows);
                                    }
                                }
                                viewAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                }
                else {
                    // Invalid JSON, or no reply text, is treated as a failed connection and
                    // reported with NoNetworkConnection.
                    Log.d("DEVTEST", "DEVTEST:  server result: " + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) return;
                            AlertDialog alertDialog;
                            alertDialog = new AlertDialog.Builder(PowerManageActivity.this)
                                    .setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.NoNetworkConnection))
                                    .setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
                }

            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_manage);
        // lumaniApp is set first because the adapter built below, and every later callback, reads
        // it.
        lumaniApp = (LumaniApp) getApplicationContext();
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);

        // The title is passed as HTML so it shows bold and white. Html.fromHtml turns the font and
        // b tags into text spans for the action bar.
        String source = "<font color='#FFFFFF'><b>" + getString(R.string.VirtualMeter) + "</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(source));
        // pageHeaderColor must be a string that Color.parseColor accepts, such as #RRGGBB, or
        // parseColor throws IllegalArgumentException.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.powermanage_relativeLayout);
        layout.setBackgroundResource(R.drawable.cyancrystal);


        powermanage_detail_record = (ListView)findViewById(R.id.powermanage_detail_record);
        //Create an empty adapter we will use to display the loaded data.
        viewAdapter = new ViewAdapter(this);
        powermanage_detail_record.setAdapter(viewAdapter);

        powermanage_button_interactive = (Button)layout.findViewById(R.id.powermanage_button_interactive);
        powermanage_button_interactive.setOnClickListener(this);
        // Both buttons and the row that holds them are hidden, so the screen shows only the list.
        powermanage_button_interactive.setVisibility(View.GONE);

        powermanage_button_select = (Button) layout.findViewById(R.id.powermanage_button_select);
        powermanage_button_select.setOnClickListener(this);
        powermanage_button_select.setVisibility(View.GONE);
        LinearLayout powermanage_button_row_0 = (LinearLayout)layout.findViewById(R.id.powermanage_button_row_0);
        powermanage_button_row_0.setVisibility(View.GONE);

        // Reset here so that a value left over from an earlier configuration change does not
        // decide this instance's onDestroy.
        isConfigEvent = 0;
        // alreadyRunPowerManageActivity marks a live PowerManageActivity. It is set to 1 here and
        // cleared in onDestroy unless the destroy came from a configuration change. onCreate ends
        // on either path, because nothing follows the assignment.
        if (lumaniApp.alreadyRunPowerManageActivity == 1)
            return;
        lumaniApp.alreadyRunPowerManageActivity = 1;
    }

    /**
     * Reloads from the server every time the activity becomes visible, including after a
     * configuration change or when the user returns from another screen.
     */
    @Override
    public void onStart(){
        super.onStart();
        android.util.Log.e("DEVTEST", "PowerManageActivity onStart");
        DoListPowerManage();
    }

    /**
     * Only logs. It is synchronized on the activity instance, as onPause is.
     */
    public synchronized void onResume() {
        super.onResume();
        android.util.Log.e("DEVTEST", "PowerManageActivity onResume");
    }
    /**
     * Only logs. It does not call setIntent, so getIntent keeps returning the intent that first
     * started the activity.
     */
    public void onNewIntent(Intent intent){
        android.util.Log.e("DEVTEST", "PowerManageActivity onNewIntent" );
    }

    public synchronized void onPause() {
        super.onPause();
        android.util.Log.e("DEVTEST", "PowerManageActivity onPause");
    }

    public void onStop() {
        super.onStop();
        android.util.Log.e("DEVTEST", "PowerManageActivity onStop");
    }

    /**
     * On a configuration change this runs after onRetainCustomNonConfigurationInstance has set
     * isConfigEvent, which is how it tells that case apart from a real finish.
     */
    public void onDestroy(){
        super.onDestroy();
        android.util.Log.e("DEVTEST", "PowerManageActivity onDestroy" );
        // a configuration change keeps the activity marked as running
        if (isConfigEvent == 0) {
            lumaniApp.alreadyRunPowerManageActivity = 0;
        }
        isConfigEvent = 0;     //reset
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The framework calls this only while the activity is being recreated for a configuration
        // change. Returning null keeps nothing across the change, and the call serves only to set
        // the flag that onDestroy reads.
        final Object data = null;
        isConfigEvent = 1;
        android.util.Log.e("DEVTEST", "PowerManageActivity onRetainNonConfigurationInstance");
        return data;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.power_manage, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action. Every other item goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
