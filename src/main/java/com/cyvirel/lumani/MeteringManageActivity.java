/*
 * Lists metering devices from the server, one header and one energy line each, plus a grand total,
 * and lets the user drill into per-device or all-device history in a second list. The device list,
 * the history list and the meter record group setting each have a worker method that calls
 * lumaniApp, parses the Gson response, builds rows into a local list and then posts the swap into
 * the shared lumaniApp array with a notify. The "inThread" wrappers start those worker methods on
 * a new thread, bracketed by posts that show and hide the progress view. The two picker screens
 * return through onActivityResult: request code 1 triggers the group setting, and request code 2
 * lists or removes history for a time range. The group setting always runs before a full reload of
 * the device list.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This screen lists metering devices with energy used since their last record, plus a second list
 * of metering history. Both adapters read the row arrays held in LumaniApp directly. Background
 * threads build the rows, and the arrays are changed and notified only on the UI thread. Row
 * datatype sets the role of a row: 0 is a device or record header, 1 is a total, 2 is a detail
 * line, 3 is the device id and 4 is the record count.
 */
public class MeteringManageActivity extends AppCompatActivity implements View.OnClickListener, ListView.OnItemClickListener {

    /**
     * Static and assigned in onCreate, so every instance and both adapters share the latest
     * application object; the adapters and worker methods dereference it, so nothing here may run
     * before onCreate sets it.
     */
    static LumaniApp lumaniApp;
    /**
     * Device list view, backed by lumaniApp.meteringmanagemessage_array through viewAdapter.
     */
    private ListView meteringmanage_detail_record;
    /**
     * History list view, backed by lumaniApp.meteringhistorymessage_array through viewAdapter1; it
     * is hidden by default and shown only when a history load publishes rows.
     */
    private ListView meteringmanage_history_record;
    private ViewAdapter viewAdapter;
    private ViewAdapter1 viewAdapter1;

    /**
     * onCreate hides this button and the select button, along with their row, and onClick has no
     * body.
     */
    private Button meteringmanage_button_interactive;
    private Button meteringmanage_button_select;

    /**
     * Day of the current month used as the record day when meterrecordmethod is "0"; it starts at
     * 1 and is replaced by the picker's selectday, and the picker is launched with a day maximum
     * of 28.
     */
    public int  recordDayOfMonth=1;
    /**
     * Picked record time in "yyyy/MM/dd HH:mm:ss" form; only its hour and minute are used by
     * getMiscResponseList. It stays null until the picker returns, and it is passed back to the
     * picker as the initial time.
     */
    public String recordTimeString=null;
    /**
     * Selects which fields of the record time come from the picker and which from the current
     * clock (see getMiscResponseList); it is also sent unchanged in each setting entry.
     */
    public String meterrecordmethod = "0";
    /**
     * Set to 1 by onRetainCustomNonConfigurationInstance just before a configuration-change
     * destroy, so onDestroy keeps lumaniApp.alreadyRunMeteringManageActivity; onCreate and
     * onDestroy reset it to 0.
     */
    static public int isConfigEvent = 0;
    /**
     * Record limit passed as set_maxTopCount to every history request started from this screen.
     */
    public int	maxTopCount = 30;

    /**
     * Runs DoListMeteringManage on a new thread. Posts from one thread run on the UI thread in
     * order, so the spinner is shown before the worker's clear and is hidden after its publish or
     * dialog posts.
     */
    public  void  DoListMeteringManageinThread()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    public void run() {
                        findViewById(R.id.MeterManageloadingProgress).setVisibility(View.VISIBLE);
                    }
                });

                // Runs on the worker thread; any UI work inside it is posted separately.
                DoListMeteringManage();

                runOnUiThread(new Runnable() {
                    public void run() {
                        findViewById(R.id.MeterManageloadingProgress).setVisibility(View.INVISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds the device rows. It first posts a clear so the list goes blank, then calls the
     * server on the calling thread, which here is always a worker thread. It replaces the shared
     * array only when at least one device was parsed; in every other case the list stays empty and
     * a dialog explains why.
     */
    public void DoListMeteringManage() {

        // Filled only on this thread and handed to the UI thread in one post, so the adapter never
        // sees a half-built list; it is final so the runnable can capture it.
        final ArrayList<GwListArray> rows = new ArrayList<GwListArray>();
        // The clear and the notify run in the same UI-thread post, so the adapter's count and the
        // array stay in step.
        runOnUiThread(new Runnable() {
            public void run() {
                synchronized (lumaniApp.mutexReceiveMeteringManage) {
                    lumaniApp.meteringmanagemessage_array.clear();
                }
                viewAdapter.notifyDataSetChanged();
            }
        });
        // The response must carry the action "listgroup" (checked below), not the request name
        // passed here.
        String resp = lumaniApp.SendListGroupActionToServer("list_metering","","","",129);

        // connectionKind is read after the call returns; any non-zero value only shows a notice,
        // and the list stays cleared.
        if(lumaniApp.connectionKind != 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    (new android.app.AlertDialog.Builder(MeteringManageActivity.this))
                            .setTitle(getString(R.string.Info))
                            .setMessage(getString(R.string.OnlySupportInThroughCloud))
                            .setNegativeButton(getString(R.string.OK), null)
                            .show();
                }
            });
        }
        else {
            // isJSONValid picks the outcome: invalid gives the no-network dialog, valid without
            // devices gives NoDataFound, and valid with at least one device gives a publish.
            boolean isjson = lumaniApp.isJSONValid(resp);
            // Becomes 1 as soon as any device is visited, whether or not its energy could be
            // computed.
            int  havedata = 0;
            if(isjson) {
                Gson gson = new Gson();
                LumaniApp.Lumani_Gw_Response lr = gson.fromJson(resp, LumaniApp.Lumani_Gw_Response.class);
                if (lr != null && lr.lumaniResponse != null) {
                    // Any other action, or a null one, falls through with havedata 0 and ends in
                    // NoDataFound.
                    if (lr.lumaniResponse.action != null && (lr.lumaniResponse.action.compareTo("listgroup") == 0)) {

                        if (lr.gwResponseList != null && lr.gwResponseList.size() != 0) {

                            // Grand total of energydiff over every gateway and device whose two
                            // readings both parsed; devices with missing or bad readings add
                            // nothing.
                            float sumoftotalpower = 0;

                            for (int i = 0; i < lr.gwResponseList.size(); i++) {
                                // Each gateway's devices list is dereferenced without a null
                                // check.
                                for (int k = 0; k < lr.gwResponseList.get(i).devices.size(); k++) {
                                    String displaystring = "";
                                    if (lr.gwResponseList.get(i).devices.get(k).resultcode != 0) {
                                        int resultcode = lr.gwResponseList.get(i).devices.get(k).resultcode;
                                        String resstr = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);

                                        if (resstr.compareTo("") == 0)
                                            resstr = lr.gwResponseList.get(i).devices.get(k).resultstatus;
                                    }


                                    // Header text joins displayname, deviceid, alias, model and
                                    // adjustmodel in that order, skipping null, empty and "N/A"
                                    // values, each followed by a space. For example, displayname
                                    // "Lamp", deviceid "A1" and the rest "N/A" give "Lamp A1 ".
                                    if (lr.gwResponseList.get(i).devices.get(k).displayname != null && lr.gwResponseList.get(i).devices.get(k).displayname.compareTo("N/A") != 0 && lr.gwResponseList.get(i).devices.get(k).displayname.compareTo("") != 0) {
                                        displaystring += lr.gwResponseList.get(i).devices.get(k).displayname + " ";
                                    }

                                    if (lr.gwResponseList.get(i).devices.get(k).deviceid != null && lr.gwResponseList.get(i).devices.get(k).deviceid.compareTo("N/A") != 0 && lr.gwResponseList.get(i).devices.get(k).deviceid.compareTo("") != 0) {
                                        displaystring += lr.gwResponseList.get(i).devices.get(k).deviceid + " ";
                                    }

                                    if (lr.gwResponseList.get(i).devices.get(k).alias != null && lr.gwResponseList.get(i).devices.get(k).alias.compareTo("N/A") != 0 && lr.gwResponseList.get(i).devices.get(k).alias.compareTo("") != 0) {
                                        displaystring += lr.gwResponseList.get(i).devices.get(k).alias + " ";
                                    }

                                    if (lr.gwResponseList.get(i).devices.get(k).model != null && lr.gwResponseList.get(i).devices.get(k).model.compareTo("N/A") != 0 && lr.gwResponseList.get(i).devices.get(k).model.compareTo("") != 0) {
                                        displaystring += lr.gwResponseList.get(i).devices.get(k).model + " ";
                                    }

                                    if (lr.gwResponseList.get(i).devices.get(k).adjustmodel != null && lr.gwResponseList.get(i).devices.get(k).adjustmodel.compareTo("N/A") != 0 && lr.gwResponseList.get(i).devices.get(k).adjustmodel.compareTo("") != 0) {
                                        displaystring += lr.gwResponseList.get(i).devices.get(k).adjustmodel + " ";
                                    }


                                    // A header row is added only if at least one field
                                    // contributed. It keeps device and gw because
                                    // getMiscResponseList reads device.deviceid and gw.devicemac
                                    // from datatype 0 rows, and DoMeterGroupSetting matches on
                                    // device.deviceid.
                                    if (displaystring.compareTo("") != 0) {
                                        GwListArray glist = new GwListArray();
                                        glist.name = displaystring;

                                        glist.datatype = 0;
                                        glist.device = lr.gwResponseList.get(i).devices.get(k);
                                        glist.gw = lr.gwResponseList.get(i);
                                        rows.add(glist);
                                    }


                                    // Three cases. With no record value the line is
                                    // NoMeterRecordDaySetting; with a missing, empty or "N/A"
                                    // current reading it is CannotReadMetering; otherwise it is
                                    // the energy since the record.
                                    String detailstring = "";
                                    if (lr.gwResponseList.get(i).devices.get(k).recordmainenergy == null || (lr.gwResponseList.get(i).devices.get(k).recordmainenergy != null && lr.gwResponseList.get(i).devices.get(k).recordmainenergy.compareTo("") == 0)) {
                                        detailstring += "  " + getString(R.string.NoMeterRecordDaySetting)+"\n";
                                    } else {
                                        if (lr.gwResponseList.get(i).devices.get(k).mainenergy == null || (lr.gwResponseList.get(i).devices.get(k).mainenergy != null && (lr.gwResponseList.get(i).devices.get(k).mainenergy.compareTo("") == 0 || lr.gwResponseList.get(i).devices.get(k).mainenergy.compareTo("N/A") == 0))) {
                                            detailstring += "  " + getString(R.string.CannotReadMetering)+"\n";
                                        }
                                        else {
                                            // NaN marks a failed parse. If either string is not a
                                            // number, the line becomes just "\n" and nothing is
                                            // added to the total.
                                            Float recordvalue = Float.NaN;
                                            Float currentvalue = Float.NaN;
                                            try {
                                                recordvalue = Float.parseFloat(lr.gwResponseList.get(i).devices.get(k).recordmainenergy);
                                                currentvalue = Float.parseFloat(lr.gwResponseList.get(i).devices.get(k).mainenergy);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }

                                            if (!Float.isNaN(recordvalue) && !Float.isNaN(currentvalue)) {
                                                // Energy since the record is the current reading
                                                // minus the recorded one. For example, record
                                                // "100.5" and current "102.75" give 2.25, shown as
                                                // "2.250000". A current reading below the record
                                                // gives a negative value.
                                                Float energydiff = currentvalue - recordvalue;

                                                sumoftotalpower += energydiff;
                                                detailstring += "  ";
                                                String powerstr = "";

                                                // Six fixed decimals with grouping, so 1234.5
                                                // becomes "1,234.500000"; the separators follow the
                                                // default locale.
                                                powerstr = new DecimalFormat("#,##0.000000").format(energydiff);
                                                detailstring += getString(R.string.PeriodToDatePower) + ":\n  " + powerstr + " " + getString(R.string.kWh);
                                            }

                                            detailstring += "\n";

                                        }
                                    }

                                    // Every branch above appends text, so each device gets a
                                    // detail row. It carries device so that tapping it
                                    // (onItemClick case 2) can request that device's history.
                                    if (detailstring.compareTo("") != 0) {
                                        GwListArray glist2 = new GwListArray();
                                        glist2.name = detailstring;
                                        glist2.datatype = 2;
                                        glist2.device = lr.gwResponseList.get(i).devices.get(k);
                                        glist2.gw = lr.gwResponseList.get(i);
                                        rows.add(glist2);
                                    }

                                    // Set per device even when no energy was computed, so the
                                    // total row appears whenever any device exists and can read
                                    // 0.000000.
                                    havedata = 1;
                                }
                            }

                            // The total row has no device or gw; tapping it requests history for
                            // all devices with an empty device id.
                            if (havedata == 1) {
                                String powerstr = "";
                                powerstr = new DecimalFormat("#,##0.000000").format(sumoftotalpower);
                                String totalpowerstr = getString(R.string.TotalPeriodToDatePower) + ":\n  " + powerstr + " " + getString(R.string.kWh);
                                GwListArray glist = new GwListArray();
                                glist.name = totalpowerstr;
                                glist.datatype = 1;
                                rows.add(glist);
                            }
                        }
                    }
                }
            }

            // Valid JSON with no device covers a wrong action, an empty gateway list and gateways
            // that have zero devices.
            if(isjson && havedata == 0)
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        (new android.app.AlertDialog.Builder(MeteringManageActivity.this))
                                .setTitle(getString(R.string.Info))
                                .setMessage(getString(R.string.NoDataFound))
                                .setNegativeButton(getString(R.string.OK), null)
                                .show();
                    }
                });
            }

            // A response that is not JSON is logged and reported as no network connection.
            if(!isjson){
                Log.d("MARKTEST", "MARKTEST:  server result: " + resp);
                runOnUiThread(new Runnable() {
                    public void run() {
                        (new android.app.AlertDialog.Builder(MeteringManageActivity.this))
                                .setTitle(getString(R.string.Info))
                                .setMessage(getString(R.string.NoNetworkConnection))
                                .setNegativeButton(getString(R.string.OK), null)
                                .show();
                    }
                });
            }


            // Swap and notify happen in one UI-thread post, under the same mutex that
            // getMiscResponseList and DoMeterGroupSetting hold while they scan the array.
            if(havedata == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        synchronized (lumaniApp.mutexReceiveMeteringManage) {
                            lumaniApp.meteringmanagemessage_array.clear();
                            lumaniApp.meteringmanagemessage_array.addAll(rows);
                        }
                        viewAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

    }


    /**
     * Runs DoListMeteringHistory on a new thread with the same show and hide spinner posts; the
     * parameters are final so the runnable can capture them.
     */
    public  void  DoListMeteringHistoryinThread(final String set_deviceid,
                                                final String set_meterrecordmethod,
                                                final String set_frompacketTimeStr,
                                                final String set_topacketTimeStr,
                                                final int  set_maxTopCount,
                                                final int set_setflag)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    public void run() {
                        findViewById(R.id.MeterManageloadingProgress).setVisibility(View.VISIBLE);
                    }
                });

                DoListMeteringHistory( set_deviceid,  set_meterrecordmethod,  set_frompacketTimeStr, set_topacketTimeStr,  set_maxTopCount, set_setflag);

                runOnUiThread(new Runnable() {
                    public void run() {
                        findViewById(R.id.MeterManageloadingProgress).setVisibility(View.INVISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Loads or removes meter history. An empty or null set_deviceid means all devices, and
     * set_setflag 1 asks for removal instead of a listing. The response action must be
     * "listmeterhistory". The history list is cleared first and refilled only when havedata ends
     * at 1.
     */
    public void DoListMeteringHistory( String set_deviceid,
                                       String set_meterrecordmethod,
                                       String set_frompacketTimeStr,
                                       String set_topacketTimeStr,
                                       int  set_maxTopCount,
                                       int set_setflag ) {

        final ArrayList<GwListArray> rows = new ArrayList<GwListArray>();
        runOnUiThread(new Runnable() {
            public void run() {
                synchronized (lumaniApp.mutexReceiveMeteringHistory) {
                    lumaniApp.meteringhistorymessage_array.clear();
                }
                viewAdapter1.notifyDataSetChanged();
            }
        });
        // Offset in minutes from lumaniApp.getGMToffsetMin, sent as a decimal string with the
        // request.
        String gmtmin = String.valueOf(lumaniApp.getGMToffsetMin());
        String resp = lumaniApp.SendListMeterHistoryActionToServer("list_metering","",set_deviceid,set_maxTopCount,set_meterrecordmethod,set_frompacketTimeStr,set_topacketTimeStr,null,gmtmin,set_setflag);

        // As in the device list, a non-zero connectionKind only shows a notice and leaves the
        // history list cleared.
        if(lumaniApp.connectionKind != 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    (new android.app.AlertDialog.Builder(MeteringManageActivity.this))
                            .setTitle(getString(R.string.Info))
                            .setMessage(getString(R.string.OnlySupportInThroughCloud))
                            .setNegativeButton(getString(R.string.OK), null)
                            .show();
                }
            });
        }
        else {
            boolean isjson = lumaniApp.isJSONValid(resp);
            int havedata = 0;

            if (isjson) {
                Gson gson = new Gson();
                LumaniApp.Lumani_Gw_Response lr = gson.fromJson(resp, LumaniApp.Lumani_Gw_Response.class);
                if (lr != null && lr.lumaniResponse != null) {
                    if (lr.lumaniResponse.action != null && (lr.lumaniResponse.action.compareTo("listmeterhistory") == 0)) {

                        // For a removal, only status "Done" counts, and no rows are built. A
                        // success therefore shows RemoveSuccess and publishes an empty rows list,
                        // which makes the history list visible but blank. status is dereferenced
                        // without a null check.
                        if (set_setflag == 1) {
                            if (lr.lumaniResponse.status.compareTo("Done") == 0) {
                                havedata = 1;
                            } else {
                                havedata = 0;
                            }
                        } else if (lr.miscResponseList != null && lr.miscResponseList.size() != 0) {

                            // Sum of every diffmainenergy that parses as a number.
                            float sumoftotalpower = 0;

                            for (int i = 0; i < lr.miscResponseList.size(); i++) {

                                {
                                    String displaystring = "";

                                    // Header text is the record time plus a space. The row keeps
                                    // deviceid so that tapping it opens the time-range picker for
                                    // that device.
                                    if (lr.miscResponseList.get(i) != null
                                            && lr.miscResponseList.get(i).meterthisrecordtime != null
                                            && lr.miscResponseList.get(i).meterthisrecordtime.compareTo("") != 0) {
                                        displaystring += lr.miscResponseList.get(i).meterthisrecordtime + " ";
                                    }


                                    if (displaystring.compareTo("") != 0) {
                                        GwListArray glist = new GwListArray();
                                        glist.name = displaystring;

                                        glist.datatype = 0;
                                        glist.deviceid = lr.miscResponseList.get(i).deviceid;
                                        rows.add(glist);
                                    }

                                    String detailstring = "";
                                    // diffmainenergy is taken as the period amount itself, unlike
                                    // the device list, which subtracts two readings.
                                    if (lr.miscResponseList.get(i).diffmainenergy == null || (lr.miscResponseList.get(i).diffmainenergy != null && lr.miscResponseList.get(i).diffmainenergy.compareTo("") == 0)) {
                                        detailstring += "  " + getString(R.string.CannotReadMetering) + "\n";
                                    } else {
                                        Float diffvalue = Float.NaN;
                                        try {
                                            diffvalue = Float.parseFloat(lr.miscResponseList.get(i).diffmainenergy);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }

                                        // havedata becomes 1 only when some record's amount
                                        // parses. If none do, the built rows are dropped and
                                        // NoDataFound is shown.
                                        if (!Float.isNaN(diffvalue)) {
                                            havedata = 1;
                                            sumoftotalpower += diffvalue;
                                            detailstring += "  ";
                                            String powerstr = "";

                                            powerstr = new DecimalFormat("#,##0.000000").format(diffvalue);
                                            // Wording depends on the request: PeriodPower for a
                                            // single device, PeriodTotalPower for all devices.
                                            if (set_deviceid != null && set_deviceid.compareTo("") != 0) {
                                                detailstring += getString(R.string.PeriodPower) + ":\n  " + powerstr + " " + getString(R.string.kWh);
                                            } else {
                                                detailstring += getString(R.string.PeriodTotalPower) + ":\n  " + powerstr + " " + getString(R.string.kWh);
                                            }
                                        }

                                        // Every record gets a detail row with no deviceid; tapping
                                        // such a row goes to onItemClick's hide path.
                                        detailstring += "\n";

                                    }

                                    if (detailstring.compareTo("") != 0) {
                                        GwListArray glist2 = new GwListArray();
                                        glist2.name = detailstring;
                                        glist2.datatype = 2;
                                        rows.add(glist2);
                                    }
                                }
                            }

                            // Summary rows follow the records in this order: requested device id
                            // (type 3, only for a single device), record count (type 4), total
                            // (type 1). For example, three records with amounts 1.5, 2.0 and an
                            // unparsable one give the count 3 and the total 3.500000.
                            if (havedata == 1) {
                                String powerstr = "";

                                if (set_deviceid != null && set_deviceid.compareTo("") != 0) {
                                    powerstr = set_deviceid;
                                    GwListArray glist02 = new GwListArray();
                                    glist02.name = powerstr;
                                    glist02.datatype = 3;
                                    rows.add(glist02);
                                }

                                // The count is the number of response entries, including ones
                                // whose amount did not parse.
                                if (lr.miscResponseList.size() != 0) {
                                    powerstr = getString(R.string.RecordsNumber) + ": " + lr.miscResponseList.size();
                                    GwListArray glist04 = new GwListArray();
                                    glist04.name = powerstr;
                                    glist04.datatype = 4;
                                    rows.add(glist04);
                                }


                                powerstr = new DecimalFormat("#,##0.000000").format(sumoftotalpower);
                                String totalpowerstr;
                                if(set_deviceid!= null && set_deviceid.compareTo("") != 0){
                                    totalpowerstr = getString(R.string.TotalDevicePower)+":\n  " + powerstr + " " + getString(R.string.kWh);
                                }
                                else {
                                    totalpowerstr = getString(R.string.TotalDevicesPower)+":\n  " + powerstr + " " + getString(R.string.kWh);
                                }

                                GwListArray glist = new GwListArray();
                                glist.name = totalpowerstr;
                                glist.datatype = 1;
                                rows.add(glist);
                            }


                        }
                    }
                }
            }

            // Also reached when a removal's status is not "Done".
            if (isjson && havedata == 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        (new android.app.AlertDialog.Builder(MeteringManageActivity.this))
                                .setTitle(getString(R.string.Info))
                                .setMessage(getString(R.string.NoDataFound))
                                .setNegativeButton(getString(R.string.OK), null)
                                .show();
                    }
                });
            }
            else if (havedata != 0) {
                // A listing with data shows no dialog; only a completed removal reports success.
                if(set_setflag == 1) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            (new android.app.AlertDialog.Builder(MeteringManageActivity.this))
                                    .setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.RemoveSuccess))
                                    .setNegativeButton(getString(R.string.OK), null)
                                    .show();
                        }
                    });
                }
            }


            // A response that is not JSON is logged and reported as no network connection.
            if (!isjson) {
                Log.d("MARKTEST", "MARKTEST:  server result: " + resp);
                runOnUiThread(new Runnable() {
                    public void run() {
                        (new android.app.AlertDialog.Builder(MeteringManageActivity.this))
                                .setTitle(getString(R.string.Info))
                                .setMessage(getString(R.string.NoNetworkConnection))
                                .setNegativeButton(getString(R.string.OK), null)
                                .show();
                    }
                });
            }


            // Publishing also makes the history list visible. It is hidden again when a non-header
            // history row is tapped and after each group setting run.
            if (havedata == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        synchronized (lumaniApp.mutexReceiveMeteringHistory) {
                            lumaniApp.meteringhistorymessage_array.clear();
                            lumaniApp.meteringhistorymessage_array.addAll(rows);
                        }

                        meteringmanage_history_record.setVisibility(View.VISIBLE);
                        viewAdapter1.notifyDataSetChanged();
                    }
                });
            }
        }

    }

    // Builds one meter record setting per listed device; returns 1 if any device was added.
    public int getMiscResponseList( List<LumaniApp.Misc_Response> miscList)
    {
        // Becomes 1 once any header row yields an entry; DoMeterGroupSetting sends nothing when
        // this stays 0.
        int wehaveDevice = 0;
        // The lock is held for the whole scan so that a UI-thread publish or clear cannot resize
        // the array while this worker thread iterates it.
        synchronized (lumaniApp.mutexReceiveMeteringManage) {
        for(int i=0;i<lumaniApp.meteringmanagemessage_array.size();i++) {

            // Only header rows count, since they are the ones carrying device and gw; a device
            // that appears in two header rows gives two entries.
            boolean havedeviceid = lumaniApp.meteringmanagemessage_array.get(i).datatype == 0;

            if (havedeviceid) {
                int grouphour = 0;
                int groupminuite = 0;

                // Hour and minute come from the picked time. If it is null or fails to parse, both
                // stay 0, which is midnight. For example, a clock part of 07:30:00 gives grouphour
                // 7 and groupminuite 30.
                if (recordTimeString != null) {

                    Calendar calendar;
                    SimpleDateFormat sdf;

                    calendar = Calendar.getInstance();
                    sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                    try {
                        calendar.setTime(sdf.parse(recordTimeString));

                        grouphour = calendar.get(Calendar.HOUR_OF_DAY);
                        groupminuite = calendar.get(Calendar.MINUTE);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Starts from the current date and time; the year and month are always the current
                // ones.
                Calendar calendar;
                SimpleDateFormat sdf;

                calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minuite = calendar.get(Calendar.MINUTE);

                // Method "0" gives this month's recordDayOfMonth at the picked hour and minute.
                // Method "1" gives today at the picked hour and minute. Method "2" gives today at
                // the current hour and the picked minute. Method "3" gives today at the current
                // hour and minute. Each sets seconds to 0. Any other value leaves the calendar at
                // the current time. For example, method "0" with day 15 and 07:30 gives the 15th
                // at 07:30:00.
                if(meterrecordmethod.compareTo("0") == 0) {
                    calendar.set(year, month, recordDayOfMonth, grouphour, groupminuite, 0);
                }
                else if(meterrecordmethod.compareTo("1") == 0) {
                    calendar.set(year, month, day, grouphour, groupminuite, 0);
                }
                else if(meterrecordmethod.compareTo("2") == 0) {
                    calendar.set(year, month, day, hour, groupminuite, 0);
                }
                else if(meterrecordmethod.compareTo("3") == 0) {
                    calendar.set(year, month, day, hour, minuite, 0);
                }

                // Uses the same pattern that was used to parse recordTimeString, so the sent time
                // has the same shape as the picked one.
                sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");



                String thisrecordtimeStr = sdf.format(calendar.getTime());
                // The negated offset goes to addMinutesToDate_string. Each entry carries both the
                // local record time and this shifted time, together with the offset itself.
                int gwmin = lumaniApp.getGMToffsetMin();
                String gwminstr = String.valueOf(gwmin);
                String gwreaderrecordtimeStr = lumaniApp.addMinutesToDate_string((gwmin*-1) , thisrecordtimeStr);

                // device and gw are dereferenced without checks; DoListMeteringManage always sets
                // both on the header rows it builds.
                String deviceid = lumaniApp.meteringmanagemessage_array.get(i).device.deviceid;
                String devicemac = lumaniApp.meteringmanagemessage_array.get(i).gw.devicemac;
                // Misc_Response is an inner class of LumaniApp, so it needs an enclosing instance.
                LumaniApp.Misc_Response smiscResponse = lumaniApp.new Misc_Response();
                smiscResponse.deviceid = deviceid;
                smiscResponse.devicemac = devicemac;
                smiscResponse.meterrecordmethod = meterrecordmethod;
                smiscResponse.meterrecordtime = thisrecordtimeStr;
                smiscResponse.gmtminoffsetMin = gwminstr;
                smiscResponse.gmtmeterrecordtime = gwreaderrecordtimeStr;
                miscList.add(smiscResponse);

                wehaveDevice = 1;
            }
        }
        }

        return  wehaveDevice;
    }



    /**
     * Sends one record setting per device header and, on success, replaces the matching rows'
     * device objects with the server's copies. When nothing was updated, it shows the best
     * available reason. It runs only from DoMeterGroupSettinginThread's worker thread.
     */
    public void DoMeterGroupSetting(){

        // A non-zero connectionKind skips the request silently, with no dialog.
        if(lumaniApp.connectionKind != 0) {

        }
        else {

            ArrayList<LumaniApp.Misc_Response> miscList = new ArrayList<LumaniApp.Misc_Response>();
            // With no header rows, no request is sent and no message is shown.
            if (getMiscResponseList(miscList) == 1) {

                String resp = lumaniApp.SendMeterGroupActionToServer("list_metering", "", "", "", 0, miscList);

                // connectionKind is checked again after the call; a non-zero value ends silently.
                if (lumaniApp.connectionKind != 0) {

                } else {
                    boolean isjson = lumaniApp.isJSONValid(resp);
                    int update = 0;
                    // Starts as NoDataFound and is overwritten by each matched device's result
                    // text, so with several devices the last matched one decides the message.
                    String reason = getString(R.string.NoDataFound);
                    if (isjson) {
                        Gson gson = new Gson();
                        LumaniApp.Lumani_Gw_Response lr = gson.fromJson(resp, LumaniApp.Lumani_Gw_Response.class);
                        if (lr != null && lr.lumaniResponse != null) {
                            if (lr.lumaniResponse.action != null && (lr.lumaniResponse.action.compareTo("metergroup") == 0)) {

                                // Only "Done" and "Fail" are handled; any other status leaves
                                // reason as NoDataFound.
                                if (lr.lumaniResponse.status.compareTo("Done") == 0) {

                                    if (lr.gwResponseList != null && lr.gwResponseList.size() != 0) {

                                        update = 0;

                                        for (int i = 0; i < lr.gwResponseList.size(); i++) {
                                            for (int k = 0; k < lr.gwResponseList.get(i).devices.size(); k++) {

                                                // The lock is taken per response device while
                                                // scanning rows, because this loop writes into the
                                                // shared array from the worker thread.
                                                synchronized (lumaniApp.mutexReceiveMeteringManage) {
                                                for (int q = 0; q < lumaniApp.meteringmanagemessage_array.size(); q++) {
                                                    // A response device matches only header rows with
                                                    // the same deviceid; the row's deviceid is
                                                    // dereferenced without a null check.
                                                    if (lumaniApp.meteringmanagemessage_array.get(q).datatype == 0 && lumaniApp.meteringmanagemessage_array.get(q).device != null && lumaniApp.meteringmanagemessage_array.get(q).device.deviceid.compareTo(lr.gwResponseList.get(i).devices.get(k).deviceid) == 0) {

                                                        int resultcode = lr.gwResponseList.get(i).devices.get(k).resultcode;


                                                        // Device code 247 defers to the gateway's own result code when it has one
                                                        if (resultcode == 247 && lr.gwResponseList.get(i).resultcode != 0) {
                                                            resultcode = lr.gwResponseList.get(i).resultcode;
                                                            String resstr = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);

                                                            if (resstr.compareTo("") == 0) {
                                                                resstr = lr.gwResponseList.get(i).resultstatus;
                                                            }

                                                            reason = resstr;
                                                        }
                                                        else {
                                                            String resstr = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);

                                                            if (resstr.compareTo("") == 0) {
                                                                resstr = lr.gwResponseList.get(i).devices.get(k).resultstatus;
                                                            }
                                                            reason = resstr;
                                                        }


                                                        // Success means the final resultcode is 0. A device
                                                        // reporting 247 under a gateway with a non-zero code
                                                        // takes that gateway code, so it never counts as
                                                        // updated.
                                                        if (resultcode == 0) {
                                                            // Replaces the row's device object while the header
                                                            // text stays as it was; the reload that follows in
                                                            // DoMeterGroupSettinginThread rebuilds all rows
                                                            // anyway.
                                                            lumaniApp.meteringmanagemessage_array.get(q).device = lr.gwResponseList.get(i).devices.get(k);

                                                            // Posted while the lock is held, but it runs later
                                                            // on the UI thread, once the post is processed.
                                                            runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    viewAdapter.notifyDataSetChanged();
                                                                }
                                                            });

                                                            // A single success suppresses the reason dialog,
                                                            // even if other devices failed.
                                                            update = 1;
                                                        }
                                                    }
                                                }
                                                }
                                            }
                                        }
                                    }
                                } else if (lr.lumaniResponse.status.compareTo("Fail") == 0) {
                                    if (lr.lumaniResponse.result != 0) {
                                        int resultcode = lr.lumaniResponse.result;
                                        String resstr = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);

                                        if (resstr.compareTo("") == 0) {
                                            resstr = lr.lumaniResponse.message;
                                        }

                                        reason = resstr;

                                    }
                                }
                            }
                        }
                    }

                    if (!isjson) {
                        Log.d("MARKTEST", "MARKTEST:  server result: " + resp);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                (new android.app.AlertDialog.Builder(MeteringManageActivity.this))
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(getString(R.string.NoNetworkConnection))
                                        .setNegativeButton(getString(R.string.OK), null)
                                        .show();
                            }
                        });
                    } else {
                        // Shown only when no device was updated. The text is NoDataFound, a device
                        // or gateway result text, or the Fail message.
                        if (update == 0) {
                            final String msg_done = reason;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    (new android.app.AlertDialog.Builder(MeteringManageActivity.this))
                                            .setTitle(getString(R.string.Info))
                                            .setMessage(msg_done)
                                            .setNegativeButton(getString(R.string.OK), null)
                                            .show();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters: the setting runs first, then a full device-list reload replaces the rows with
     * fresh server data, and the history list is hidden. The reload runs even when the setting was
     * skipped or failed.
     */
    public  void  DoMeterGroupSettinginThread()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    public void run() {
                        findViewById(R.id.MeterManageloadingProgress).setVisibility(View.VISIBLE);
                    }
                });
                DoMeterGroupSetting();
                DoListMeteringManage();
                runOnUiThread(new Runnable() {
                    public void run() {
                        meteringmanage_history_record.setVisibility(View.GONE);
                    }
                });

                runOnUiThread(new Runnable() {
                    public void run() {
                        findViewById(R.id.MeterManageloadingProgress).setVisibility(View.INVISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Request codes match the setAction passed to startActivityForResult: 1 comes from the
     * record-day menu picker, 2 from tapping a history header. The extras are read without null
     * checks when the result is RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Bundle extras;

        switch (requestCode)
        {
            case 1:
                if ( resultCode == RESULT_OK )
                {
                    extras = intent.getExtras();
                    String message = extras.getString("message");
                    int result = extras.getInt("result");
                    int selectday = extras.getInt("selectday");
                    String timstring = extras.getString("timstring");
                    String meterRecordMethod = extras.getString("meterrecordmethod");
                    // Only result 1 acts. This runs on the UI thread, so the warning dialog is
                    // shown directly, not posted.
                    if (result == 1) {
                        if (timstring != null) {
                            // The fields are stored before the thread starts, because the worker
                            // reads them in getMiscResponseList.
                            recordDayOfMonth = selectday;
                            recordTimeString = timstring;
                            meterrecordmethod = meterRecordMethod;
                            DoMeterGroupSettinginThread();
                        } else {
                            (new AlertDialog.Builder(MeteringManageActivity.this))
                                    .setTitle(getString(R.string.Warning))
                                    .setMessage(getString(R.string.NoMeterRecordDaySetting))
                                    .setNegativeButton(getString(R.string.OK), null)
                                    .show();
                        }

                    }
                }
                break;
            case 2:
                if ( resultCode == RESULT_OK )
                {
                    extras = intent.getExtras();
                    String message = extras.getString("message");
                    int result = extras.getInt("result");
                    int setAction = extras.getInt("setAction");
                    String setStartTimeStr = extras.getString("setStartTimeStr");
                    String setEndtTimeStr = extras.getString("setEndTimeStr");
                    String keepstring1 = extras.getString("keepstring1");

                    if (result == 1) {
                        if (setStartTimeStr != null && setEndtTimeStr != null) {

                            // keepstring1 is the device id from the tapped history header, passed
                            // through the picker and back. setAction 0 lists the range and 1
                            // removes it; any other value does nothing.
                            if (setAction == 0) {
                                DoListMeteringHistoryinThread(keepstring1, "", setStartTimeStr, setEndtTimeStr, maxTopCount, 0);
                            } else if (setAction == 1) {

                                DoListMeteringHistoryinThread(keepstring1, "", setStartTimeStr, setEndtTimeStr, maxTopCount, 1);
                            }

                        } else {
                            (new AlertDialog.Builder(MeteringManageActivity.this))
                                    .setTitle(getString(R.string.Warning))
                                    .setMessage(getString(R.string.NoStartEndTimeSetting))
                                    .setNegativeButton(getString(R.string.OK), null)
                                    .show();
                        }

                    }
                }
                break;
        }
    }
    /**
     * setAction doubles as the request code that onActivityResult switches on; the extras use the
     * "in" key prefix that MeterAskDateTimeActivity reads.
     */
    public void StartMeterDateTimeSettingActivity(int setAction, String timestring, int selectTime, int selectOnlyDay, int dayMax ){

        Intent intent = new Intent(this, MeterAskDateTimeActivity.class);
        intent.putExtra("inselectTime",selectTime);
        intent.putExtra("intimestring",timestring);
        intent.putExtra("inselectOnlyDay",selectOnlyDay);
        intent.putExtra("inDayMax",dayMax);
        // With CLEAR_TOP and SINGLE_TOP, an instance of the picker already in the task is brought
        // forward, and activities above it are finished instead of a new picker being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult ( intent, setAction);


    }
    /**
     * keepstring1 is handed to the picker so that its result can say which device the chosen range
     * applies to.
     */
    public void StartAskStartEndTimeActivity(int setAction, String inactionstring1, String inactionstring2, String inactionstring3, String inactionstring4, String keepstring1 ){

        Intent intent = new Intent(this, AskStartEndTimeActivity.class);
        intent.putExtra("inactionstring1",inactionstring1);
        intent.putExtra("inactionstring2",inactionstring2);
        intent.putExtra("inactionstring3",inactionstring3);
        intent.putExtra("inactionstring4",inactionstring4);
        intent.putExtra("keepstring1", keepstring1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult ( intent, setAction);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


        // Both lists share this listener, so the parent's id decides which array the position
        // indexes.
        switch (parent.getId()) {
            case R.id.meteringmanage_detail_record:
                if(lumaniApp.meteringmanagemessage_array!= null) {
                    if (lumaniApp.meteringmanagemessage_array.size() > position) {
                        switch (lumaniApp.meteringmanagemessage_array.get(position).datatype) {
                            // Device headers do nothing when tapped.
                            case 0:
                                break;
                            // The total row requests history for all devices.
                            case 1:
                                DoListMeteringHistoryinThread("", "", "", "", maxTopCount, 0);
                                break;

                            // A detail row carries its device, whose deviceid scopes the history
                            // request.
                            case 2:
                                DoListMeteringHistoryinThread(lumaniApp.meteringmanagemessage_array.get(position).device.deviceid, "", "", "", maxTopCount, 0);
                                break;
                            default:

                                break;
                        }
                    }
                }
                break;
            case R.id.meteringmanage_history_record:
                // Records whether the picker was opened; if not, the history list is hidden.
                boolean haddo = false;

                if(lumaniApp.meteringhistorymessage_array!= null)
                {
                    if (lumaniApp.meteringhistorymessage_array.size() > position)
                    {
                        int kindofthisrecord = lumaniApp.meteringhistorymessage_array.get(position).datatype;
                        String thisdeviceid = lumaniApp.meteringhistorymessage_array.get(position).deviceid;



                        // Only history headers (datatype 0) open the range picker, with the List
                        // and Remove labels as the first two action strings and the row's deviceid
                        // kept for the result.
                        if(kindofthisrecord == 0 ) {
                            haddo = true;
                            StartAskStartEndTimeActivity(2, getString(R.string.List), getString(R.string.Remove), null, null, thisdeviceid);
                        }
                    }
                }

                // Tapping any other history row, or a position past the end, hides the history
                // list.
                if(haddo == false) {
                    meteringmanage_history_record.setVisibility(View.GONE);
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metering_manage);

        // lumaniApp must be set before the adapters are created and the first load starts, since
        // both read it; the cast requires the application object to be a LumaniApp.
        lumaniApp = (LumaniApp) getApplicationContext();

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);

        String htmlstring3 = "<font color='#FFFFFF'><b>"+getString(R.string.PowerManage)+"</b></font>";

        getSupportActionBar().setTitle(Html.fromHtml(htmlstring3));

        // Color.parseColor throws IllegalArgumentException if pageHeaderColor is not a color
        // string it accepts.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        RelativeLayout pagelayout = (RelativeLayout) findViewById(R.id.meteringmanage_relativeLayout);

        pagelayout.setBackgroundResource(R.drawable.cyancrystal);

        ( findViewById(R.id.MeterManageloadingProgress)).setVisibility(View.INVISIBLE);

        meteringmanage_detail_record = (ListView) findViewById(R.id.meteringmanage_detail_record);

        viewAdapter = new ViewAdapter(this);
        meteringmanage_detail_record.setAdapter(viewAdapter);
        meteringmanage_detail_record.setOnItemClickListener(this);

        meteringmanage_history_record = (ListView) findViewById(R.id.meteringmanage_history_record);

        viewAdapter1 = new ViewAdapter1(this);
        meteringmanage_history_record.setAdapter(viewAdapter1);
        meteringmanage_history_record.setOnItemClickListener(this);

        // The history list stays hidden until a history load publishes rows.
        meteringmanage_history_record.setVisibility(View.GONE);

        meteringmanage_button_interactive = (Button) pagelayout.findViewById(R.id.meteringmanage_button_interactive);
        meteringmanage_button_interactive.setOnClickListener(this);
        meteringmanage_button_interactive.setVisibility(View.GONE);

        meteringmanage_button_select = (Button) pagelayout.findViewById(R.id.meteringmanage_button_select);
        meteringmanage_button_select.setOnClickListener(this);
        meteringmanage_button_select.setVisibility(View.GONE);

        LinearLayout linearLayout = (LinearLayout) pagelayout.findViewById(R.id.meteringmanage_button_row_0);
        linearLayout.setVisibility(View.GONE);

        // Started after both adapters are attached, because the worker's posts call
        // viewAdapter.notifyDataSetChanged.
        DoListMeteringManageinThread();

        isConfigEvent = 0;

        // The flag is set to 1 on every create; onDestroy clears it unless the destroy is part of
        // a configuration change.
        if (lumaniApp.alreadyRunMeteringManageActivity == 1) {

        }
        else {
            lumaniApp.alreadyRunMeteringManageActivity = 1;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("MARKTEST", "MeteringManageActivity onStart");
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        Log.e("MARKTEST", "MeteringManageActivity onResume");
    }

    /**
     * Only logs; the new intent is not stored with setIntent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.e("MARKTEST", "MeteringManageActivity onNewIntent");
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.e("MARKTEST", "MeteringManageActivity onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("MARKTEST", "MeteringManageActivity onStop");
    }

    /**
     * The flag is cleared only when this destroy did not follow
     * onRetainCustomNonConfigurationInstance, which is how a configuration change is detected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e("MARKTEST", "MeteringManageActivity onDestroy");

        if( isConfigEvent == 0){
            lumaniApp.alreadyRunMeteringManageActivity = 0;
        }

        isConfigEvent = 0;
    }

    /**
     * Called during a configuration change before onDestroy; it returns null, so nothing is
     * retained, and it is used only to mark the event.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        isConfigEvent = 1;
        Log.e("MARKTEST", "MeteringManageActivity onRetainNonConfigurationInstance");
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.metering_manage, menu);
        return true;
    }

    /**
     * The record-day item opens the date/time picker with request code 1, the current
     * recordTimeString (which may be null), selectTime 1, selectOnlyDay 1 and a day maximum of 28.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int actionid = item.getItemId();

        if(actionid == R.id.action_meter_record_day)
        {
            StartMeterDateTimeSettingActivity(1,recordTimeString,1,1,28);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads lumaniApp.meteringhistorymessage_array live, without a copy, so every change to that
     * array must be followed by notifyDataSetChanged on the UI thread.
     */
    private class ViewAdapter1 extends BaseAdapter {
        private Context context;

        public ViewAdapter1(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null array shows as an empty list.
            if(lumaniApp.meteringhistorymessage_array == null)
                return 0;
            else
                return lumaniApp.meteringhistorymessage_array.size();
        }

        /**
         * These four methods have empty bodies; rows change only through the shared array.
         */
        public void addImage(int i) {}

        public void addText(String text) {}

        public void remove(int index) {}

        public void removeAll() {}

        /**
         * A position past the end returns an empty String instead of a row; the click handler
         * reads the array directly rather than using this method.
         */
        @Override
        public Object getItem(int position) {
            if(lumaniApp.meteringhistorymessage_array == null)
                return null;
            else if(position >= lumaniApp.meteringhistorymessage_array.size())
                return "";
            else
                return lumaniApp.meteringhistorymessage_array.get(position);
        }

        /**
         * The row id is simply its position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row layout on every call; convertView is not reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.singlemessage, null);

            TextView textView = (TextView) layout.findViewById(R.id.single_message);

            // An index past the end yields a blank row.
            if(position >= lumaniApp.meteringhistorymessage_array.size())
            {
                com.cyvirel.goodcommlibrary.Log.d("MARKTEST", "MARKTEST: ?????Detail getView, position error  ");
                textView.setText("");
                return layout;
            }

            if(lumaniApp.meteringhistorymessage_array == null)
            {
                textView.setText("");
            }
            else {

                String message1 = lumaniApp.meteringhistorymessage_array.get(position).name;
                String message = lumaniApp.meteringhistorymessage_array.get(position).name;

                // Headers get one color, detail lines white, and the summary rows (types 1, 3 and
                // 4) share the red of the total. Any other type keeps the layout's default text
                // color.
                if(lumaniApp.meteringhistorymessage_array.get(position).datatype == 0 )
                {
                    textView.setText(message1);
                    textView.setTextColor(Color.parseColor("#93F5FF")); // Blue
                }
                else if(lumaniApp.meteringhistorymessage_array.get(position).datatype == 1 )
                {
                    textView.setText(message1);
                    textView.setTextColor(Color.parseColor("#FF501B")); // Red
                }
                else if(lumaniApp.meteringhistorymessage_array.get(position).datatype == 2 )
                {
                    textView.setText(message1);
                    textView.setTextColor(Color.parseColor("#FFFFFF")); // White
                }
                else if(lumaniApp.meteringhistorymessage_array.get(position).datatype == 3 )
                {
                    textView.setText(message1);
                    textView.setTextColor(Color.parseColor("#FF501B")); // Red
                }
                else if(lumaniApp.meteringhistorymessage_array.get(position).datatype == 4 )
                {
                    textView.setText(message1);
                    textView.setTextColor(Color.parseColor("#FF501B")); // Red
                }
                else {
                    textView.setText(message);
                }
            }

            return layout;
        }
    }

    /**
     * Adapter for lumaniApp.meteringmanagemessage_array. It mirrors ViewAdapter1 but colors only
     * datatypes 0 to 2, which are the only types DoListMeteringManage produces.
     */
    private class ViewAdapter extends BaseAdapter {
        private Context context;

        public ViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null array shows as an empty list.
            if(lumaniApp.meteringmanagemessage_array == null)
                return 0;
            else
                return lumaniApp.meteringmanagemessage_array.size();
        }

        public void addImage(int i) {}

        public void addText(String text) {}

        public void remove(int index) {}

        public void removeAll() {}

        @Override
        public Object getItem(int position) {
            // A position past the end returns an empty String instead of a row.
            if(lumaniApp.meteringmanagemessage_array == null)
                return null;
            else if(position >= lumaniApp.meteringmanagemessage_array.size())
                return "";
            else
                return lumaniApp.meteringmanagemessage_array.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row layout on every call; convertView is not reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.singlemessage, null);

            TextView textView = (TextView) layout.findViewById(R.id.single_message);

            // An index past the end yields a blank row.
            if(position >= lumaniApp.meteringmanagemessage_array.size())
            {
                com.cyvirel.goodcommlibrary.Log.d("MARKTEST", "MARKTEST: ?????Detail getView, position error  ");
                textView.setText("");
                return layout;
            }

            if(lumaniApp.meteringmanagemessage_array == null)
            {
                textView.setText("");
            }
            else {

                String message1 = lumaniApp.meteringmanagemessage_array.get(position).name;
                String message = lumaniApp.meteringmanagemessage_array.get(position).name;

                // The same color mapping as the history list, applied to the header, total and
                // detail rows.
                if(lumaniApp.meteringmanagemessage_array.get(position).datatype == 0 )
                {
                    textView.setText(message1);
                    textView.setTextColor(Color.parseColor("#93F5FF")); // Blue
                }
                else if(lumaniApp.meteringmanagemessage_array.get(position).datatype == 1  )
                {
                    textView.setText(message1);
                    textView.setTextColor(Color.parseColor("#FF501B")); // Red
                }
                else if(lumaniApp.meteringmanagemessage_array.get(position).datatype == 2  )
                {
                    textView.setText(message1);
                    textView.setTextColor(Color.parseColor("#FFFFFF")); // White
                }
                else {
                    textView.setText(message);
                }
            }

            return layout;
        }
    }
}
