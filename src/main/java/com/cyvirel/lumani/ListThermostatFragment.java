/*
 * Shows the thermostats the server reports as a list; each row can toggle power or cooling, or
 * open AirconAutomodeActivity for that device. onStart starts DoReadThermostatinThread, which on a
 * worker thread calls DoReadThermostat to refill lumaniApp.thermostat_list_array from the
 * "listthermostat" reply, then ShowAllListView copies those entries, with spacer rows, into
 * lumaniApp.thermostat_array, which ViewAdapter draws. Row buttons call
 * DoReportThermostatinThread, which sends one device change and, on success, swaps that device's
 * entry in through replaceAirConListArrayByDeviceid and redraws. The two shared lists are written
 * under their own mutexes on the application object. The alreadyRunListThermostatFragment flag,
 * set in onActivityCreated and cleared in onDestroy, tells worker threads whether to keep touching
 * the screen.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ListThermostatFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Application object, assigned in onCreateView. The adapter, the click handlers and the worker
     * threads reach both shared lists through it, so none of them may run before onCreateView.
     */
    static LumaniApp lumaniApp;
    private ListView ListThermostat_detail_record;
    /**
     * Created in onActivityCreated; ShowAllListView and DoReadThermostat call notifyDataSetChanged
     * on it from posted runnables, so it must be set before the first read starts in onStart.
     */
    private ViewAdapter viewAdapter;
    public int setOnOffByServer =1;
    public int setCoolerByServer =1;
    /**
     * 1 shows only action_settings in the options menu; 0 also shows action_test1 and
     * action_test2. It is written through ifShowMenu and read in onCreateOptionsMenu.
     */
    public int hidMenu=1;
    /**
     * 0 hides the checkbox in every row; any other value shows it and lets it write the row's
     * check flag.
     */
    int showCheckBox = 0;
    private Handler mRedrawHandler = new Handler();

    /**
     * Filled from the launching intent's extras in onCreateView and used to build the action bar
     * subtitle. Being static, they hold the values from the most recent onCreateView.
     */
    public static String indevicemac;
    public static String indeviceid;
    public static String ingroupname;
    public static String indisplayname;

    /**
     * Puts a freshly reported entry in place of the stored entry with the same deviceid, then
     * rebuilds the displayed list. If no stored entry matches, nothing is added, yet the list is
     * still rebuilt and redrawn.
     */
    public void replaceAirConListArrayByDeviceid(GwListArray s_listArray){

        if (lumaniApp.thermostat_list_array.size() != 0) {
            for (int i = 0; i < lumaniApp.thermostat_list_array.size(); i++) {
                GwListArray aListArrayTmp = new GwListArray();

                // Every stored entry and the argument need a non-null device and deviceid here, or
                // the comparison throws. Only the first match is replaced, because the loop breaks
                // right after the set.
                if (lumaniApp.thermostat_list_array.get(i).device.deviceid.compareTo(s_listArray.device.deviceid) == 0) {
                    synchronized (lumaniApp.mutexThermostatList) {
                        lumaniApp.thermostat_list_array.set(i, s_listArray);
                        break;
                    }
                }
            }
        }
        // Runs whether or not a match was found, so the screen always reflects
        // thermostat_list_array after a report.
        ShowAllListView();
    }

    // Rebuilds the displayed list: every thermostat row is surrounded by spacer rows (datatype 1).
    public void ShowAllListView()
    {
        // The rows are collected in a local list first, so that the UI thread swaps the whole
        // result into the shared list in one step instead of drawing a half-built one.
        final ArrayList<GwListArray> rows = new ArrayList<GwListArray>();
        GwListArray aListArray = new GwListArray();
        // The list opens with a spacer. With two thermostats the rows become spacer, T1, spacer,
        // T2, spacer (five rows); with none only the single spacer row remains.
        aListArray.datatype = 1;

        rows.add(aListArray);
        // The read is done under mutexThermostatList, so a DoReadThermostat that is clearing or
        // adding entries on another thread cannot interleave with the copy.
        synchronized (lumaniApp.mutexThermostatList) {
        if (lumaniApp.thermostat_list_array.size() != 0) {
            for (int i = 0; i < lumaniApp.thermostat_list_array.size(); i++) {
                GwListArray aListArrayTmp = lumaniApp.thermostat_list_array.get(i);
                // The stored entry itself is marked as a device row, not a copy. thermostat_array
                // and thermostat_list_array therefore share these objects, and a check flag set
                // from a row lands on the stored entry too.
                aListArrayTmp.datatype = 0;
                rows.add(aListArrayTmp);

                aListArray = new GwListArray();
                aListArray.datatype = 1;
                rows.add(aListArray);
            }
        }
        }
        // clear plus addAll keeps the same list instance that ViewAdapter reads, so the adapter
        // needs no new reference, only a change notification.
        final Runnable apply = new Runnable() {
            @Override
            public void run() {
                synchronized (lumaniApp.mutexThermostat) {
                    lumaniApp.thermostat_array.clear();
                    lumaniApp.thermostat_array.addAll(rows);
                }
            }
        };
        // This runs on worker threads as well, so the shared list is replaced and the adapter is
        // notified on the UI thread. If the fragment is detached the data still changes but no
        // redraw is requested.
        Activity act = this.getActivity();
        if(act!=null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    apply.run();
                    viewAdapter.notifyDataSetChanged();
                }
            });
        }
        else {
            apply.run();
        }
    }

    /**
     * Sends one device change on a new thread so that the blocking server call stays off the UI
     * thread. With s_firsttime 1 the progress bar is shown before the call and hidden after it.
     * Exactly one of s_iriscool and s_irenable is passed non-null by the row buttons.
     */
    public void DoReportThermostatinThread(final int s_showErr, final int s_firsttime, final String s_devicemac, final String s_deviceid,
                                                   final String s_iriscool,final String s_irenable) {

        (new Thread(new Runnable() {
            @Override
            public void run() {

                // If the fragment has already been destroyed, the thread ends at once and nothing
                // is sent.
                if (s_firsttime == 1) {
                    if (lumaniApp.alreadyRunListThermostatFragment == 0) {
                        return;
                    }


                    if(ListThermostatFragment.this.getActivity()!=null) {
                        ListThermostatFragment.this.getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {

                                        // The activity is looked up again inside the posted
                                        // runnable, because the fragment may be detached between
                                        // posting and running.
                                        if (ListThermostatFragment.this.getActivity() != null) {
                                            ProgressBar bb = (ProgressBar)
                                                    ListThermostatFragment.this.getActivity().findViewById(R.id.ListThermostatloadingProgress);
                                            if (bb != null) bb.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                        );
                    }
                }

                // Blocks this worker thread until the server answers and the reply has been
                // applied.
                DoReportThermostat(s_showErr,s_devicemac,s_deviceid,s_iriscool,s_irenable);

                // If the fragment was destroyed during the call, the thread stops here and leaves
                // the progress bar alone.
                if (lumaniApp.alreadyRunListThermostatFragment == 0) {
                    return;
                }

                // The spinner is only hidden by a call that showed it, so a call with s_firsttime
                // 0 never hides a spinner that another call is showing.
                if (s_firsttime == 1&&ListThermostatFragment.this.getActivity()!=null) {
                    ListThermostatFragment.this.getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {

                                    if (ListThermostatFragment.this.getActivity() == null) return;
                                    ProgressBar bb = (ProgressBar)
                                            ListThermostatFragment.this.getActivity().findViewById(R.id.ListThermostatloadingProgress);
                                    if (bb != null) bb.setVisibility(View.INVISIBLE);
                                }
                            }
                    );
                }


            }
        })).start();
        return;
    }

    /**
     * Builds a one-device request, sends it, and on a "Done" reply with result 0 for that device
     * swaps the device's new state into thermostat_list_array. Otherwise, when s_showErr is 1, it
     * shows the mapped error text in a dialog. Call it off the UI thread, since it waits for the
     * server.
     */
    public void DoReportThermostat(final int s_showErr, String s_devicemac,
                                    String s_deviceid,String s_iriscool,String s_irenable) {

        String actionStr;

        // The request holds exactly one gateway with exactly one device; both are inner-class
        // instances created through lumaniApp.
        LumaniApp.Gw_Response gw=lumaniApp.new Gw_Response();
        gw.devicemac =s_devicemac;
        gw.devices = new ArrayList<LumaniApp.devices_Response>();
        LumaniApp.devices_Response device= lumaniApp.new devices_Response();
        device.deviceid=s_deviceid;
        device.iriscool = s_iriscool;
        device.irenable = s_irenable;
        gw.devices.add(device);

        // The same action string as the list read, passed on to the sender together with the
        // gateway.
        actionStr = lumaniApp.THERMOSTAT_ADJUSTMODEL;

        // Waits for the server's reply string; what arrives decides every branch below.
        String serverResult = lumaniApp.SendReportThermostatActionToServer(gw,actionStr,"","","",0);

        // getString and the dialogs below need an attached fragment, so a reply that comes back
        // after detaching is dropped without any message.
        if (this.getActivity() == null)
            return;

        // The reply is only parsed when connectionKind is 0; for any other value the method ends
        // without changing the list or showing anything.
        if (lumaniApp.connectionKind == 0) {
            if (lumaniApp.isJSONValid(serverResult)) {
                // The default message: it stays NoDataFound unless a device, or the "Fail" branch,
                // supplies another text.
                String resultstatus=this.getString( R.string.NoDataFound);
                Gson gson_response = new Gson();
                LumaniApp.Lumani_Gw_Response lumani_gw_response = gson_response.fromJson(serverResult, LumaniApp.Lumani_Gw_Response.class);
                boolean allOK=false;

                // A reply whose action is not "reportthermostat" is ignored, and allOK stays
                // false, so the default message is shown.
                if (lumani_gw_response != null && lumani_gw_response.lumaniResponse != null && lumani_gw_response.lumaniResponse.action != null && lumani_gw_response.lumaniResponse.action.compareTo("reportthermostat") == 0) {

                    if (lumani_gw_response.lumaniResponse.status.compareTo("Done") == 0) { //// OK
                        // "Done" with no gateways counts as a failure: allOK stays false and the
                        // NoDataFound dialog appears when s_showErr is 1.
                        if (lumani_gw_response.gwResponseList == null || lumani_gw_response.gwResponseList.size() == 0)
                        {  }
                        else {

                            for (int i = 0; i < lumani_gw_response.gwResponseList.size(); i++) {

                                // Only the device whose id equals s_deviceid is handled; devices
                                // without an id, or with other ids, are skipped.
                                for (int j = 0; j < lumani_gw_response.gwResponseList.get(i).devices.size(); j++) {
                                    if (lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid == null)
                                        continue;
                                    if (lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid.compareTo(s_deviceid) != 0)
                                        continue;

                                    int res=lumani_gw_response.gwResponseList.get(i).devices.get(j).resultcode;

                                    // If the device reports 247 and its gateway has a non-zero
                                    // code, the gateway's code and text win. For example, device
                                    // 247 with gateway 5 uses code 5 and its mapped text.
                                    if(res==247&&lumani_gw_response.gwResponseList.get(i).resultcode!=0)
                                    {   res=lumani_gw_response.gwResponseList.get(i).resultcode;
                                        // An empty mapped string means the code has no local text,
                                        // so the server's own status text is used instead.
                                        resultstatus=lumaniApp.ReadStringByResultCodeOfSendCommandToServer(res);
                                        if(resultstatus.compareTo("")==0)
                                            resultstatus=lumani_gw_response.gwResponseList.get(i).resultstatus;

                                    }
                                    else {
                                        resultstatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(res);

                                        if (resultstatus.compareTo("") == 0)
                                            resultstatus = lumani_gw_response.gwResponseList.get(i).devices.get(j).resultstatus;
                                    }

                                    // Only result 0 changes the list; any other code just leaves
                                    // resultstatus set for the error dialog.
                                    if(res==0)
                                    {
                                        GwListArray aListArray = new GwListArray();

                                        aListArray.name = "";

                                        // The name is the first usable of displayname, alias and
                                        // deviceid, where null, "" and "N/A" count as unusable.
                                        // For example, displayname "N/A" and alias "Den" give "Den
                                        // ", with a trailing space.
                                        if ( lumani_gw_response.gwResponseList.get(i).devices.get(j).displayname != null &&
                                                lumani_gw_response.gwResponseList.get(i).devices.get(j).displayname.compareTo("N/A") != 0 &&
                                                lumani_gw_response.gwResponseList.get(i).devices.get(j).displayname.compareTo("") != 0)
                                        {
                                            aListArray.name = aListArray.name +  lumani_gw_response.gwResponseList.get(i).devices.get(j).displayname+" ";
                                        }
                                        if (aListArray.name.compareTo("") == 0 && lumani_gw_response.gwResponseList.get(i).devices.get(j).alias != null
                                                && lumani_gw_response.gwResponseList.get(i).devices.get(j).alias.compareTo("N/A") != 0
                                                && lumani_gw_response.gwResponseList.get(i).devices.get(j).alias.compareTo("") != 0) {
                                            aListArray.name = aListArray.name + lumani_gw_response.gwResponseList.get(i).devices.get(j).alias+" ";
                                        }
                                        if (aListArray.name.compareTo("") == 0 && lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid != null
                                                && lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid.compareTo("N/A") != 0
                                                && lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid.compareTo("") != 0) {
                                            aListArray.name = aListArray.name + lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid+" ";
                                        }
                                        // description1 is the gateway's displayname or, failing
                                        // that, its devicemac, again with a trailing space.
                                        aListArray.description1 = "";
                                        if ( lumani_gw_response.gwResponseList.get(i).displayname != null &&
                                                lumani_gw_response.gwResponseList.get(i).displayname.compareTo("N/A") != 0 &&
                                                lumani_gw_response.gwResponseList.get(i).displayname.compareTo("") != 0)
                                        {
                                            aListArray.description1 = aListArray.description1 + lumani_gw_response.gwResponseList.get(i).displayname+" ";
                                        }
                                        if (aListArray.description1.compareTo("") == 0 && lumani_gw_response.gwResponseList.get(i).devicemac != null &&
                                                lumani_gw_response.gwResponseList.get(i).devicemac.compareTo("N/A") != 0
                                                && lumani_gw_response.gwResponseList.get(i).devicemac.compareTo("") != 0) {
                                            aListArray.description1 = aListArray.description1 + lumani_gw_response.gwResponseList.get(i).devicemac+" ";
                                        }

                                        // The entry keeps the whole gateway because the row
                                        // buttons read gw.devicemac when they send the next
                                        // command.
                                        aListArray.gw = lumani_gw_response.gwResponseList.get(i);
                                        aListArray.gw.devicemac = lumani_gw_response.gwResponseList.get(i).devicemac;
                                        aListArray.gw.resultcode = lumani_gw_response.gwResponseList.get(i).resultcode;
                                        aListArray.gw.resultstatus = lumani_gw_response.gwResponseList.get(i).resultstatus;
                                        aListArray.deviceid = lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid;


                                        aListArray.device = lumani_gw_response.gwResponseList.get(i).devices.get(j);

                                        aListArray.resultcode = lumani_gw_response.gwResponseList.get(i).devices.get(j).resultcode;
                                        aListArray.resultstatus = lumani_gw_response.gwResponseList.get(i).devices.get(j).resultstatus;

                                        // Puts the entry in place and redraws right away, from
                                        // this worker thread.
                                        replaceAirConListArrayByDeviceid(aListArray);

                                        allOK=true;

                                    }
                                    // Stops scanning this gateway once the matching device has
                                    // been handled, whatever its result; later gateways are still
                                    // searched.
                                    break;
                                }  //// for (int j = 0; j < lumani_gw_response.gwResponseList.get(i).devices.size(); j++)


                            } ////  for (int i = 0; i < lumani_gw_response._
                        }   ///// lumani_gw_response.gwResponseList.size() != 0)

                    } ////  if( lumani_gw_response.lumaniResponse.status.compareTo("Done") == 0 )


                    else if (lumani_gw_response.lumaniResponse.status.compareTo("Fail") == 0) {

                        // On "Fail" the top-level result code is mapped to text, falling back to
                        // the server's message when there is no mapping.
                        int result=lumani_gw_response.lumaniResponse.result;
                        resultstatus= lumaniApp.ReadStringByResultCodeOfSendCommandToServer(result);
                        if(resultstatus.compareTo("")==0)
                            resultstatus=lumani_gw_response.lumaniResponse.message;

                    } ///// Fail

                } ////   if (lumani_gw_response != null && lumani_gw_response_

                // The dialog shows the last status computed above. With several matches across
                // gateways, the latest one wins. It is copied to a final local so that the UI
                // runnable can use it.
                if (allOK == false && s_showErr == 1) {
                    if(ListThermostatFragment.this.getActivity()!=null) {
                        final String msg=resultstatus;
                        ListThermostatFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(ListThermostatFragment.this.getActivity())
                                        .setTitle(ListThermostatFragment.this.getString(R.string.Info))
                                        .setMessage(msg)
                                        .setNegativeButton(ListThermostatFragment.this.getString(R.string.OK), null)
                                        .show();
                            }
                        });
                    }
                    return;
                } else {
                    if(ListThermostatFragment.this.getActivity()!=null) {
                        ListThermostatFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            } //// end  if (isJSONValid(serverResult))
            else {
                // A reply that is not valid JSON is logged and reported as NoNetworkConnection,
                // but only when s_showErr is 1.
                if (s_showErr == 1) {
                    Log.d("MARKTEST", "MARKTEST:  server result: " + serverResult);
                    if(ListThermostatFragment.this.getActivity()!=null) {
                        ListThermostatFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(ListThermostatFragment.this.getActivity())
                                        .setTitle(ListThermostatFragment.this.getString(R.string.Info))
                                        .setMessage(ListThermostatFragment.this.getString(R.string.NoNetworkConnection))
                                        .setNegativeButton(ListThermostatFragment.this.getString(R.string.OK), null)
                                        .show();
                            }
                        });
                    }
                }
                return;
            }
        }


        return;
    }

    /**
     * Reloads the whole thermostat list on a new thread and then rebuilds the displayed rows; with
     * s_firsttime 1 the progress bar is shown around the work. onStart calls it with (1, 1).
     */
    public void DoReadThermostatinThread(final int s_showErr, final int s_firsttime) {

        (new Thread(new Runnable() {
            @Override
            public void run() {

                if (s_firsttime == 1) {
                    if (lumaniApp.alreadyRunListThermostatFragment == 0) {
                        // The fragment is already destroyed, so nothing is fetched.
                        return;
                    }
                    if(ListThermostatFragment.this.getActivity()!=null) {
                        ListThermostatFragment.this.getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {

                                        if (ListThermostatFragment.this.getActivity() != null) {
                                            ProgressBar bb = (ProgressBar)
                                                    ListThermostatFragment.this.getActivity().findViewById(R.id.ListThermostatloadingProgress);
                                            if (bb != null) bb.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                        );
                    }
                }

                // Fills thermostat_list_array; any failure is reported inside and does not stop
                // the next line.
                DoReadThermostat(s_showErr);

                // Runs even when the read failed, so the screen shows whatever
                // thermostat_list_array now holds: the earlier entries, or nothing after the clear
                // in onActivityCreated.
                ShowAllListView();

                if (lumaniApp.alreadyRunListThermostatFragment == 0) {
                    return;
                }

                if (s_firsttime == 1&&ListThermostatFragment.this.getActivity()!=null) {
                    ListThermostatFragment.this.getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {

                                    if (ListThermostatFragment.this.getActivity() == null) return;
                                    ProgressBar bb = (ProgressBar)
                                            ListThermostatFragment.this.getActivity().findViewById(R.id.ListThermostatloadingProgress);
                                    if (bb != null) bb.setVisibility(View.INVISIBLE);
                                }
                            }
                    );
                }
            }
        })).start();
        return;
    }

    /**
     * Fetches every thermostat from the server and, on a "Done" reply with at least one gateway,
     * replaces thermostat_list_array with one entry per device that has an id. Failures raise a
     * dialog when s_showErr is 1. Call it off the UI thread; it does not touch thermostat_array
     * itself.
     */
    public void DoReadThermostat(final int s_showErr) {

        String actionStr;
        actionStr = lumaniApp.THERMOSTAT_ADJUSTMODEL;

        // Requests the "listthermostat" action with the adjust-model action string; the empty
        // strings and zeros are passed through to the sender unchanged.
        String serverResult = lumaniApp.SendListThermostatActionToServer("listthermostat", "", "", "", 0, actionStr, 0,0,"");

        // Same as in DoReportThermostat: a reply that arrives after detaching is discarded
        // silently.
        if (this.getActivity() == null)
            return;

        if (lumaniApp.connectionKind == 0) {
            if (lumaniApp.isJSONValid(serverResult)) {
                String resultstatus=this.getString( R.string.NoDataFound);
                Gson gson_response = new Gson();

                LumaniApp.Lumani_Gw_Response lumani_gw_response = gson_response.fromJson(serverResult, LumaniApp.Lumani_Gw_Response.class);
                boolean allOK=false;
                if (lumani_gw_response != null && lumani_gw_response.lumaniResponse != null && lumani_gw_response.lumaniResponse.action != null && lumani_gw_response.lumaniResponse.action.compareTo("listthermostat") == 0) {

                    if (lumani_gw_response.lumaniResponse.status.compareTo("Done") == 0) { //// OK
                        // An empty or missing gateway list leaves the previous entries in place,
                        // and allOK stays false.
                        if (lumani_gw_response.gwResponseList == null || lumani_gw_response.gwResponseList.size() == 0) {;   }
                        else {

                            // The old entries are dropped only after a non-empty gateway list has
                            // arrived, so an error reply never empties the screen.
                            synchronized ( lumaniApp.mutexThermostatList ) {
                                lumaniApp.thermostat_list_array.clear();
                            }
                            for (int i = 0; i < lumani_gw_response.gwResponseList.size(); i++) {
                                for (int j = 0; j < lumani_gw_response.gwResponseList.get(i).devices.size(); j++) {
                                    // Every device with an id is added whatever its result code;
                                    // rows with a non-zero code are later drawn on the back4
                                    // background in getView.
                                    if (lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid != null ){
                                        // The result code and its text chosen here only feed the
                                        // error dialog; they do not decide whether the device is
                                        // listed.
                                        int res=lumani_gw_response.gwResponseList.get(i).devices.get(j).resultcode;

                                        if(res==247&&lumani_gw_response.gwResponseList.get(i).resultcode!=0)
                                        {   res=lumani_gw_response.gwResponseList.get(i).resultcode;
                                            resultstatus=lumaniApp.ReadStringByResultCodeOfSendCommandToServer(res);
                                            if(resultstatus.compareTo("")==0)
                                                resultstatus=lumani_gw_response.gwResponseList.get(i).resultstatus;

                                        }
                                        else {
                                            resultstatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(res);

                                            if (resultstatus.compareTo("") == 0)
                                                resultstatus = lumani_gw_response.gwResponseList.get(i).devices.get(j).resultstatus;
                                        }
                                        // Name and description1 follow the same fallbacks as in
                                        // DoReportThermostat, so an entry built by a report
                                        // matches the one built by a read.
                                        GwListArray aListArray = new GwListArray();

                                        aListArray.name = "";

                                        if ( lumani_gw_response.gwResponseList.get(i).devices.get(j).displayname != null &&
                                                lumani_gw_response.gwResponseList.get(i).devices.get(j).displayname.compareTo("N/A") != 0 &&
                                                lumani_gw_response.gwResponseList.get(i).devices.get(j).displayname.compareTo("") != 0)
                                        {
                                            aListArray.name = aListArray.name +  lumani_gw_response.gwResponseList.get(i).devices.get(j).displayname+" ";
                                        }
                                        if (aListArray.name.compareTo("") == 0 && lumani_gw_response.gwResponseList.get(i).devices.get(j).alias != null
                                                && lumani_gw_response.gwResponseList.get(i).devices.get(j).alias.compareTo("N/A") != 0
                                                && lumani_gw_response.gwResponseList.get(i).devices.get(j).alias.compareTo("") != 0) {
                                            aListArray.name = aListArray.name + lumani_gw_response.gwResponseList.get(i).devices.get(j).alias+" ";
                                        }
                                        if (aListArray.name.compareTo("") == 0 && lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid != null
                                                && lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid.compareTo("N/A") != 0
                                                && lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid.compareTo("") != 0) {
                                            aListArray.name = aListArray.name + lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid+" ";
                                        }
                                        aListArray.description1 = "";
                                        if ( lumani_gw_response.gwResponseList.get(i).displayname != null &&
                                                lumani_gw_response.gwResponseList.get(i).displayname.compareTo("N/A") != 0 &&
                                                lumani_gw_response.gwResponseList.get(i).displayname.compareTo("") != 0)
                                        {
                                            aListArray.description1 = aListArray.description1 + lumani_gw_response.gwResponseList.get(i).displayname+" ";
                                        }
                                        if (aListArray.description1.compareTo("") == 0 && lumani_gw_response.gwResponseList.get(i).devicemac != null &&
                                                lumani_gw_response.gwResponseList.get(i).devicemac.compareTo("N/A") != 0
                                                && lumani_gw_response.gwResponseList.get(i).devicemac.compareTo("") != 0) {
                                            aListArray.description1 = aListArray.description1 + lumani_gw_response.gwResponseList.get(i).devicemac+" ";
                                        }

                                        aListArray.gw = lumani_gw_response.gwResponseList.get(i);
                                        aListArray.gw.devicemac = lumani_gw_response.gwResponseList.get(i).devicemac;
                                        aListArray.gw.resultcode = lumani_gw_response.gwResponseList.get(i).resultcode;
                                        aListArray.gw.resultstatus = lumani_gw_response.gwResponseList.get(i).resultstatus;
                                        aListArray.deviceid = lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid;


                                        aListArray.device = lumani_gw_response.gwResponseList.get(i).devices.get(j);

                                        aListArray.resultcode = lumani_gw_response.gwResponseList.get(i).devices.get(j).resultcode;
                                        aListArray.resultstatus = lumani_gw_response.gwResponseList.get(i).devices.get(j).resultstatus;
                                        // allOK turns true with the first device added, so one
                                        // listed device is enough to suppress the error dialog.
                                        synchronized ( lumaniApp.mutexThermostatList ) {
                                            lumaniApp.thermostat_list_array.add(aListArray);
                                            allOK=true;
                                        }
                                    }
                                } ////  for (int j = 0; j < lumani_gw_response.gwResponseList.get(i).devices.size(); j++)


                            } ////  for (int i = 0; i < lumani_gw_response._
                        }   ///// lumani_gw_response.gwResponseList.size() != 0)

                    } ////  if( lumani_gw_response.lumaniResponse.status.compareTo("Done") == 0 )

                    else if (lumani_gw_response.lumaniResponse.status.compareTo("Fail") == 0) {

                        int result=lumani_gw_response.lumaniResponse.result;
                        resultstatus= lumaniApp.ReadStringByResultCodeOfSendCommandToServer(result);
                        if(resultstatus.compareTo("")==0)
                            resultstatus=lumani_gw_response.lumaniResponse.message;

                    } ///// Fail

                } ////   if (lumani_gw_response != null && lumani_gw_

                // Shown when no device was added: the message is NoDataFound, the "Fail" text, or
                // the last per-device status computed above.
                if (allOK == false && s_showErr == 1) {
                    if(ListThermostatFragment.this.getActivity()!=null) {
                        final String msg=resultstatus;
                        ListThermostatFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(ListThermostatFragment.this.getActivity())
                                        .setTitle(ListThermostatFragment.this.getString(R.string.Info))
                                        .setMessage(msg)
                                        .setNegativeButton(ListThermostatFragment.this.getString(R.string.OK), null)
                                        .show();
                            }
                        });
                    }
                    return;
                } else {
                    // Only requests a redraw; thermostat_array still holds the old rows until
                    // ShowAllListView runs in DoReadThermostatinThread right after this returns.
                    if(ListThermostatFragment.this.getActivity()!=null) {
                        ListThermostatFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            } //// end  if (isJSONValid(serverResult))
            else {
                // An invalid reply counts as lost connectivity and is logged with the raw reply
                // before the dialog is posted.
                if (s_showErr == 1) {
                    Log.d("MARKTEST", "MARKTEST:  server result: " + serverResult);
                    if(ListThermostatFragment.this.getActivity()!=null) {
                        ListThermostatFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(ListThermostatFragment.this.getActivity())
                                        .setTitle(ListThermostatFragment.this.getString(R.string.Info))
                                        .setMessage(ListThermostatFragment.this.getString(R.string.NoNetworkConnection))
                                        .setNegativeButton(ListThermostatFragment.this.getString(R.string.OK), null)
                                        .show();
                            }
                        });
                    }
                }
                return;
            }
        }

       return;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {}
    }

    /**
     * Stores the application object and the launching intent's extras, locks the screen to
     * portrait and inflates the layout. The activity's intent must carry extras, because getExtras
     * returns null when there are none and the reads below would then throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Fragment ListThermostat", "onCreateView");
        // Set before any worker thread or adapter method can run, since all of them go through
        // this static field.
        lumaniApp = (LumaniApp) getActivity().getApplicationContext();

        Bundle extras = getActivity().getIntent().getExtras();

        indevicemac = extras.getString("indevicemac");
        indeviceid = extras.getString("indeviceid");
        ingroupname = extras.getString("ingroupname");
        indisplayname = extras.getString("indisplayname");

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list_thermostat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("Fragment ListThermostat", "onActivityCreated");

        super.onActivityCreated(savedInstanceState);
        // Hidden at first; the read started in onStart makes it visible while it waits.
        ProgressBar bb = (ProgressBar) getActivity().findViewById(R.id.ListThermostatloadingProgress);
        bb.setVisibility(View.INVISIBLE);
        // Worker threads check this flag and skip their UI steps once onDestroy sets it back to 0.
        lumaniApp.alreadyRunListThermostatFragment = 1;

        setHasOptionsMenu(true);
        // Force the overflow menu even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(getActivity());
            // Reads a hidden field of ViewConfiguration through reflection. If the field is
            // missing or not accessible, the exception is swallowed and the device's default menu
            // behaviour stays.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }

        catch (Exception e) {
        }

        // The title is built as HTML so that Html.fromHtml can colour it white and make it bold;
        // the bar background comes from lumaniApp.pageHeaderColor.
        String title="<font color='#FFFFFF'><b>"+this.getString(R.string.ThermostatList)+"</b></font>";
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml(title));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        // The subtitle uses the display name or, if that is empty, the device id, then the MAC and
        // the group name, each followed by a space. For example, "Hall", MAC "AB12" and an empty
        // group give "Hall AB12 ".
        String subtitle="";
        if( indisplayname!=null&&indisplayname.compareTo("")!=0){
            subtitle=indisplayname+" ";
        }
        else {
            if ( indeviceid!=null&&indeviceid.compareTo("")!=0)
                subtitle=indeviceid+" ";
        }
        if ( indevicemac!=null&&indevicemac.compareTo("")!=0)
            subtitle=subtitle+ indevicemac+" ";
        if( ingroupname!=null&&ingroupname.compareTo("")!=0)
            subtitle=subtitle+ ingroupname+" ";
        if(subtitle.compareTo("")!=0) {
            // The subtitle text is wrapped in its own colour, and a yellow single-space span is
            // appended after it.
            String title1 = "<font color='#93F5FF'>" + subtitle + "</font>";

            String color = "#FFFF00";
            String str2 = "<font color='" + color + "'>" + " " + "</font>";
            title1=title1+str2;

            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(title1));
        }

        RelativeLayout rLayout = (RelativeLayout) getActivity().findViewById(R.id.listthermostat_relativeLayout);

        rLayout.setBackgroundResource(R.drawable.cyancrystal);

        // The list is wired here rather than in onCreateView because it is looked up through the
        // activity, which only has the inflated view by now.
        ListThermostat_detail_record = (ListView) getActivity().findViewById(R.id.ListThermostat_detail_record);
        viewAdapter = new ViewAdapter(ListThermostatFragment.this.getActivity());

        ListThermostat_detail_record.setAdapter(viewAdapter);
        ListThermostat_detail_record.setOnItemClickListener(this);
        // With no divider, the datatype 1 spacer rows are all that separate thermostats.
        ListThermostat_detail_record.setDivider(null);

        // Starts with only the settings item visible.
        ifShowMenu(0);

        // Both shared lists are emptied, so rows left from an earlier screen are not drawn;
        // onStart, which follows, starts the read that refills them.
        synchronized ( lumaniApp.mutexThermostat ) {
            lumaniApp.thermostat_array.clear();
        }
        synchronized ( lumaniApp.mutexThermostatList ) {
            lumaniApp.thermostat_list_array.clear();
        }

    }

    /**
     * 1 shows settings, test1 and test2; any other value shows only settings.
     * invalidateOptionsMenu makes onCreateOptionsMenu run again, which applies the change.
     */
    public void ifShowMenu(int enable)
    {
        if(enable==1)
            hidMenu=0;
        else
            hidMenu=1;

        getActivity().invalidateOptionsMenu();
    }
    private Menu myMenu;
    /**
     * myMenu is only set once onCreateOptionsMenu has run, so calling this earlier throws on the
     * null menu.
     */
    public void enableMenu(boolean enable)
    {
        myMenu.findItem(R.id.action_settings).setEnabled(enable);
        myMenu.findItem(R.id.action_test1).setEnabled(enable);
        myMenu.findItem(R.id.action_test2).setEnabled(enable);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items the host activity added, so the menu holds only this
        // fragment's list_air_con items.
        menu.clear();
        inflater.inflate(R.menu.list_air_con, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Kept so that enableMenu can reach the items later without waiting for a rebuild.
        myMenu=menu;
        // hidMenu 0: the three known items are shown and any others hidden. Otherwise only
        // action_settings is shown.
        if(hidMenu==0)
        {
            for(int i=0;i<menu.size();i++){
                if(menu.getItem(i).getItemId() != R.id.action_test1&&menu.getItem(i).getItemId() != R.id.action_test2&&menu.getItem(i).getItemId() != R.id.action_settings)
                    menu.getItem(i).setVisible(false);
                else
                    menu.getItem(i).setVisible(true);
            }
        }
        else{
            for(int i=0;i<menu.size();i++){

                if(menu.getItem(i).getItemId() == R.id.action_settings) menu.getItem(i).setVisible(true);
                else menu.getItem(i).setVisible(false);

            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // These three items are consumed (returning true) without any action, so super never
            // sees them; every other id goes to super.
            case R.id.action_settings:
                return true;
            case R.id.action_test1:
                return true;
            case R.id.action_test2:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("Fragment ListThermostat", "onAttach");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment ListThermostat", "onStart");
        // onStart runs every time the fragment becomes visible, so each return to this screen
        // reloads the full list with the progress bar shown and error dialogs enabled.
        DoReadThermostatinThread(1, 1);
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d("Fragment ListThermostat", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Fragment ListThermostat", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment ListThermostat", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Fragment ListThermostat", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells any worker thread still running to stop touching the UI once its server call
        // returns.
        lumaniApp.alreadyRunListThermostatFragment = 0;

        Log.d("Fragment ListThermostat", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment ListThermostat", "onDetach");
    }
    /**
     * Draws lumaniApp.thermostat_array: datatype 1 rows as empty spacers, datatype 2 rows as bold
     * headers, and datatype 0 rows as a thermostat with its controls. Every call reads the shared
     * list directly, so it must run on the UI thread, where ShowAllListView also swaps the
     * contents.
     */
    private class ViewAdapter extends BaseAdapter {
        private Context context;
        public ViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A missing list counts as empty.
            if(lumaniApp.thermostat_array ==null)
                return 0;

            return lumaniApp.thermostat_array.size();
        }

        @Override
        public Object getItem(int index) {
            if(lumaniApp.thermostat_array ==null)
                return null;

            // Out-of-range positions return an empty String rather than a GwListArray, so callers
            // must not cast the result blindly.
            if(index>= lumaniApp.thermostat_array.size() )
                return "";
            return lumaniApp.thermostat_array.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int pos, View inView, ViewGroup parent) {
            LinearLayout layout;
            TextView title, description1,description2;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            layout = (LinearLayout) inflater.inflate( R.layout.aircondetailitem, null);

            title = (TextView)layout.findViewById( R.id.aircondetailitem_title );
            description1 = (TextView)layout.findViewById( R.id.aircondetailitem_description1 );
            description2 = (TextView)layout.findViewById( R.id.aircondetailitem_description2 );
            title.setTextSize (17);
            description1.setTextSize (17);
            description2.setTextSize (17);
            ImageView airconImage = (ImageView) layout.findViewById(R.id.aircondetailitemimage);
            airconImage.setVisibility(View.GONE);

            CheckBox checkBoxItem = (CheckBox) layout.findViewById(R.id.aircondetailitem_checkBox);
            // Hidden while showCheckBox is 0; otherwise the listener stores the box state as check
            // 1 or 0 on the row's entry.
            if (showCheckBox == 0)
                checkBoxItem.setVisibility(View.GONE);
            else
            {
                checkBoxItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isChecked()) {
                            // For device rows this entry is the same object as in
                            // thermostat_list_array, so the flag stays on the stored entry too.
                            lumaniApp.thermostat_array.get(pos).check=1;
                        }
                        else
                            lumaniApp.thermostat_array.get(pos).check=0;
                    }
                });
            }

            // A position past the end gets a blank row, returned before the check state at the end
            // is read.
            if (pos >= lumaniApp.thermostat_array.size()) {
                Log.d("MARKTEST", "MARKTEST: ?????thermostat_array getView, position error  ");
                title.setText("");
                description1.setText("");
                description2.setText("");

                return layout;
            }

            if ( lumaniApp.thermostat_array  == null) {
                title.setText("");
                description1.setText("");
                description2.setText("");
            }
            else {

                // datatype 0 is a thermostat; 1 is a spacer with both content sections hidden; 2
                // is a header showing only the name. ShowAllListView only produces 0 and 1.
                if ( lumaniApp.thermostat_array .get(pos).datatype != 0) {

                    if (lumaniApp.thermostat_array.get(pos).datatype == 1) {
                        LinearLayout linearl = (LinearLayout) layout.findViewById(R.id.aircondetailitem_linearLayout1);
                        linearl.setVisibility(View.GONE);

                        LinearLayout linearl2 = (LinearLayout) layout.findViewById(R.id.aircondetailitem_linearLayout2);
                        linearl2.setVisibility(View.GONE);
                    }
                    else if (lumaniApp.thermostat_array.get(pos).datatype == 2) {
                        // Header row: sections 1 and 3 and the extra image are hidden, leaving the
                        // label with the name in 20sp bold black.
                        LinearLayout linear1 = (LinearLayout) layout.findViewById(R.id.aircondetailitem_linearLayout1);
                        linear1.setVisibility(View.GONE);
                        LinearLayout linear3 = (LinearLayout) layout.findViewById(R.id.aircondetailitem_linearLayout3);
                        linear3.setVisibility(View.GONE);

                        ImageView   imgv= (ImageView) layout.findViewById(R.id.aircondetailitemimage1);
                        imgv.setVisibility(View.GONE);

                        TextView aText = (TextView) layout.findViewById(R.id.aircondetailitem_label);
                        aText.setTextSize(20);
                        aText.setText(lumaniApp.thermostat_array.get(pos).name);
                        aText.setTextColor(Color.parseColor("#000000"));
                        aText.setTypeface(null, Typeface.BOLD);
                    }
                }
                else {
                    // A thermostat with a non-zero result code gets the back4 background, unless
                    // its status is exactly "No irlist item". A null status still gets the
                    // background.
                    if (lumaniApp.thermostat_array.get(pos).resultcode != 0 && (lumaniApp.thermostat_array.get(pos).resultstatus == null || lumaniApp.thermostat_array.get(pos).resultstatus.compareTo("No irlist item") != 0)) {
                        Drawable gradientDrawable = getResources().getDrawable(R.drawable.back4);

                        Drawable[] layers = new Drawable[1];
                        layers[0] = gradientDrawable;

                        LayerDrawable layerDrawable = new LayerDrawable(layers);

                        LinearLayout linear1 = (LinearLayout) layout.findViewById(R.id.aircondetailitem_linearLayout1);
                        linear1.setBackgroundDrawable(layerDrawable);
                    }

                    title.setText(lumaniApp.thermostat_array.get(pos).name);
                    description1.setText(lumaniApp.thermostat_array.get(pos).description1);
                    description2.setText(lumaniApp.thermostat_array.get(pos).description2);

                    title.setTextColor(Color.parseColor("#626262"));
                    description1.setTextColor(Color.parseColor("#626262"));
                    description2.setTextColor(Color.parseColor("#626262"));

                    // Power toggle: the grey icon is the default, and the red one marks irenable
                    // "1".
                    ImageView onOffButton= (ImageView) layout.findViewById(R.id.aircondetailitem_image_1_2_1);
                    onOffButton.setImageDrawable(getResources().getDrawable(R.drawable.onoff_g));
                    onOffButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The size is checked again at click time, because thermostat_array
                            // may have been rebuilt shorter since this row was drawn.
                            if (lumaniApp.thermostat_array.size() != 0 && lumaniApp.thermostat_array.size() > pos) {
                                 // irenable "1" sends "0", and every other value, including null,
                                 // "" and "N/A", sends "1". The list changes only after the server
                                 // accepts it.
                                 if (lumaniApp.thermostat_array.get(pos).device.irenable == null || lumaniApp.thermostat_array.get(pos).device.irenable.compareTo("") == 0 || lumaniApp.thermostat_array.get(pos).device.irenable.compareTo("N/A") == 0)
                                    DoReportThermostatinThread(1, 1, lumaniApp.thermostat_array.get(pos).gw.devicemac, lumaniApp.thermostat_array.get(pos).device.deviceid, null, "1");
                                else {
                                    if (lumaniApp.thermostat_array.get(pos).device.irenable.compareTo("1") == 0) {
                                        DoReportThermostatinThread(1, 1, lumaniApp.thermostat_array.get(pos).gw.devicemac, lumaniApp.thermostat_array.get(pos).device.deviceid, null, "0");
                                    }
                                    else {
                                        DoReportThermostatinThread(1, 1, lumaniApp.thermostat_array.get(pos).gw.devicemac, lumaniApp.thermostat_array.get(pos).device.deviceid, null, "1");
                                    }
                                }
                            }
                        }
                    });

                    if (lumaniApp.thermostat_array.size() != 0 && lumaniApp.thermostat_array.size() > pos)
                        if (lumaniApp.thermostat_array.get(pos) != null)
                            if (lumaniApp.thermostat_array.get(pos).device != null)
                                if (lumaniApp.thermostat_array.get(pos).device.irenable != null && lumaniApp.thermostat_array.get(pos).device.irenable.compareTo("")!=0 &&lumaniApp.thermostat_array.get(pos).device.irenable.compareTo("N/A")!=0)
                                    if (lumaniApp.thermostat_array.get(pos).device.irenable.compareTo("1")==0)
                                        onOffButton.setImageDrawable(getResources().getDrawable(R.drawable.onoff_r));



                    // The label shows the light state, and a click opens AirconAutomodeActivity
                    // for this device.
                    final TextView modeTextView=(TextView) layout.findViewById(R.id.aircondetailitem_label_1_2_2);
                    modeTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (lumaniApp.thermostat_array.size() != 0 && lumaniApp.thermostat_array.size() > pos) {

                                // The same extras are sent by the temperature, humidity,
                                // set-temperature and power labels: device id, gateway MAC, row
                                // name as display name, description1 as MAC display name, and
                                // inwhatkind "1".
                                Intent intent = new Intent(ListThermostatFragment.this.getActivity(), AirconAutomodeActivity.class);
                                intent.putExtra("indeviceid", lumaniApp.thermostat_array.get(pos).device.deviceid);
                                intent.putExtra("indevicemac", lumaniApp.thermostat_array.get(pos).gw.devicemac);
                                intent.putExtra("ingroupname", "");
                                intent.putExtra("inadjustmodel", "");
                                intent.putExtra("indisplayname", lumaniApp.thermostat_array.get(pos).name);

                                intent.putExtra("inmacdisplayname", lumaniApp.thermostat_array.get(pos).description1);
                                intent.putExtra("inwhatkind", "1");
                                // CLEAR_TOP with SINGLE_TOP reuses an AirconAutomodeActivity
                                // already on top of the stack instead of stacking a second one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        }
                    });

                    modeTextView.setText("Mode");
                    if (lumaniApp.thermostat_array.size() != 0 && lumaniApp.thermostat_array.size() > pos)
                        if (lumaniApp.thermostat_array.get(pos) != null)
                            if (lumaniApp.thermostat_array.get(pos).device != null) {
                                // irlightstate 2 shows "Busy", 3 "Silent" and 1 "Sensor"; any
                                // other value keeps "Mode".
                                if (lumaniApp.thermostat_array.get(pos).device.irlightstate == 2) {
                                    modeTextView.setText("Busy");
                                }
                                else if (lumaniApp.thermostat_array.get(pos).device.irlightstate == 3) {
                                    modeTextView.setText("Silent");
                                }
                                else if (lumaniApp.thermostat_array.get(pos).device.irlightstate == 1) {
                                    modeTextView.setText("Sensor");
                                }
                            }
                    modeTextView.setTextSize(17);
                    // Cooling toggle with the same rule as power: iriscool "1" sends "0", and
                    // anything else sends "1", with irenable passed as null.
                    ImageView coolerButton= (ImageView) layout.findViewById(R.id.aircondetailitem_image_1_2_3);
                    coolerButton.setImageDrawable(getResources().getDrawable(R.drawable.cooler));

                    coolerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (lumaniApp.thermostat_array.size() != 0 && lumaniApp.thermostat_array.size() > pos &&
                                    lumaniApp.thermostat_array.get(pos) != null && lumaniApp.thermostat_array.get(pos).device != null) {
                                if (lumaniApp.thermostat_array.get(pos).device.iriscool == null || lumaniApp.thermostat_array.get(pos).device.iriscool.compareTo("") == 0 || lumaniApp.thermostat_array.get(pos).device.iriscool.compareTo("N/A") == 0)
                                    DoReportThermostatinThread(1, 1, lumaniApp.thermostat_array.get(pos).gw.devicemac, lumaniApp.thermostat_array.get(pos).device.deviceid, "1", null);
                                else {
                                    if (lumaniApp.thermostat_array.get(pos).device.iriscool.compareTo("1") == 0) {
                                        DoReportThermostatinThread(1, 1, lumaniApp.thermostat_array.get(pos).gw.devicemac, lumaniApp.thermostat_array.get(pos).device.deviceid, "0", null);
                                    }
                                    else {
                                        DoReportThermostatinThread(1, 1, lumaniApp.thermostat_array.get(pos).gw.devicemac, lumaniApp.thermostat_array.get(pos).device.deviceid, "1", null);
                                    }
                                }
                            }
                        }
                    });
                    if (lumaniApp.thermostat_array.size() != 0 && lumaniApp.thermostat_array.size() > pos)
                        if (lumaniApp.thermostat_array.get(pos) != null)
                            if (lumaniApp.thermostat_array.get(pos).device != null)
                                if (lumaniApp.thermostat_array.get(pos).device.iriscool != null && lumaniApp.thermostat_array.get(pos).device.iriscool.compareTo("")!=0  && lumaniApp.thermostat_array.get(pos).device.iriscool.compareTo("N/A")!=0) {
                                    // iriscool "1" shows the heater icon; any other usable value
                                    // shows the cooler icon. Null, "" and "N/A" keep the cooler
                                    // default set above.
                                    if (lumaniApp.thermostat_array.get(pos).device.iriscool.compareTo("1") == 0) {
                                        coolerButton.setImageDrawable(getResources().getDrawable(R.drawable.heater));
                                    }
                                    else {
                                        coolerButton.setImageDrawable(getResources().getDrawable(R.drawable.cooler));
                                    }
                                }

                    // The IR icon is never shown in this row.
                    ImageView irButton= (ImageView) layout.findViewById(R.id.aircondetailitem_image_1_2_4);
                    irButton.setImageDrawable(getResources().getDrawable(R.drawable.ir_g));
                    irButton.setVisibility(View.GONE);
                    // dev_type 3 labels this slot "Lake"; every other device type, or a missing
                    // device, gets "Breath".
                    if (lumaniApp.thermostat_array.size() != 0 && lumaniApp.thermostat_array.size() > pos
                            && lumaniApp.thermostat_array.get(pos) != null
                            && lumaniApp.thermostat_array.get(pos).device != null
                            && lumaniApp.thermostat_array.get(pos).device.dev_type == 3) {
                        TextView modeTextView1=(TextView) layout.findViewById(R.id.aircondetailitem_label_1_2_4);
                        modeTextView1.setText("Lake");
                        modeTextView1.setTextSize(17);
                    }
                    else {
                        TextView modeTextView1=(TextView) layout.findViewById(R.id.aircondetailitem_label_1_2_4);
                        modeTextView1.setText("Breath");
                        modeTextView1.setTextSize(17);
                    }

                    // The temperature prefers irbindtemp, in °F when dev_type is 3 and °C
                    // otherwise, and falls back to dis_temp. With neither usable, it keeps "Temp".
                    final TextView tempTextView=(TextView) layout.findViewById(R.id.aircondetailitem_label_1_3_1);
                    tempTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (lumaniApp.thermostat_array.size() != 0 && lumaniApp.thermostat_array.size() > pos) {
                                Intent intent = new Intent(ListThermostatFragment.this.getActivity(), AirconAutomodeActivity.class);
                                intent.putExtra("indeviceid", lumaniApp.thermostat_array.get(pos).device.deviceid);
                                intent.putExtra("indevicemac", lumaniApp.thermostat_array.get(pos).gw.devicemac);
                                intent.putExtra("ingroupname", "");
                                intent.putExtra("inadjustmodel", "");
                                intent.putExtra("indisplayname", lumaniApp.thermostat_array.get(pos).name);
                                intent.putExtra("inmacdisplayname", lumaniApp.thermostat_array.get(pos).description1);
                                intent.putExtra("inwhatkind", "1");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        }
                    });

                    tempTextView.setText("Temp");

                    if ( lumaniApp.thermostat_array.size() != 0 &&lumaniApp.thermostat_array.size() > pos)

                        if ( lumaniApp.thermostat_array.get(pos) != null)

                            if (lumaniApp.thermostat_array.get(pos).device != null)

                                if (lumaniApp.thermostat_array.get(pos).device.irbindtemp != null && lumaniApp.thermostat_array.get(pos).device.irbindtemp.compareTo("")!=0 &&lumaniApp.thermostat_array.get(pos).device.irbindtemp.compareTo("N/A")!=0) {

                                    String title1All="";
                                    String sc = (lumaniApp.thermostat_array.size() != 0 &&lumaniApp.thermostat_array.size() > pos
                                            && lumaniApp.thermostat_array.get(pos) != null &&lumaniApp.thermostat_array.get(pos).device != null && lumaniApp.thermostat_array.get(pos).device.dev_type==3)?"°F":"°C";

                                    title1All = lumaniApp.thermostat_array.get(pos).device.irbindtemp+sc;
                                    tempTextView.setText(title1All);
                                }
                                else
                                if ( lumaniApp.thermostat_array.size() != 0 &&lumaniApp.thermostat_array.size() > pos
                                        &&  lumaniApp.thermostat_array.get(pos) != null &&lumaniApp.thermostat_array.get(pos).device != null   &&
                                        lumaniApp.thermostat_array.get(pos).device.dis_temp != null &&
                                        lumaniApp.thermostat_array.get(pos).device.dis_temp.compareTo("")!=0 &&  lumaniApp.thermostat_array.get(pos).device.dis_temp.compareTo("N/A")!=0) {
                                        // The first character of dis_temp carries the unit
                                        char ch=lumaniApp.thermostat_array.get(pos).device.dis_temp.charAt(0);
                                        // The rest of the string is the value. For example, "F72"
                                        // shows "72°F" and "c21" shows "21°C"; an unknown unit
                                        // letter also gives °C.
                                        String sc=(ch=='c'||ch=='C')?"°C":((ch=='f'||ch=='F')?"°F":"°C");
                                        tempTextView.setText((String) lumaniApp.thermostat_array.get(pos).device.dis_temp.substring(1)+sc);
                                }

                    tempTextView.setTextSize(17);

                    // Humidity uses irbindhumid plus "%" when usable; otherwise dis_humi, so 45
                    // shows "45%". A dis_humi of -1 leaves the "Humid" placeholder.
                    final TextView humidTextView=(TextView) layout.findViewById(R.id.aircondetailitem_label_1_3_1_1);
                    humidTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (lumaniApp.thermostat_array.size() != 0 && lumaniApp.thermostat_array.size() > pos) {

                                Intent intent = new Intent(ListThermostatFragment.this.getActivity(), AirconAutomodeActivity.class);
                                intent.putExtra("indeviceid", lumaniApp.thermostat_array.get(pos).device.deviceid);
                                intent.putExtra("indevicemac", lumaniApp.thermostat_array.get(pos).gw.devicemac);
                                intent.putExtra("ingroupname", "");
                                intent.putExtra("inadjustmodel", "");
                                intent.putExtra("indisplayname", lumaniApp.thermostat_array.get(pos).name);

                                intent.putExtra("inmacdisplayname", lumaniApp.thermostat_array.get(pos).description1);
                                intent.putExtra("inwhatkind", "1");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        }
                    });
                    humidTextView.setText("Humid");

                    if ( lumaniApp.thermostat_array.size() != 0 &&lumaniApp.thermostat_array.size() > pos
                            &&  lumaniApp.thermostat_array.get(pos) != null &&lumaniApp.thermostat_array.get(pos).device != null)
                       if(lumaniApp.thermostat_array.get(pos).device.irbindhumid != null && lumaniApp.thermostat_array.get(pos).device.irbindhumid.compareTo("") != 0
                            && lumaniApp.thermostat_array.get(pos).device.irbindhumid.compareTo("N/A") != 0) {
                            humidTextView.setText((String) lumaniApp.thermostat_array.get(pos).device.irbindhumid + "%");
                                } else if (lumaniApp.thermostat_array.size() != 0 && lumaniApp.thermostat_array.size() > pos
                           && lumaniApp.thermostat_array.get(pos) != null && lumaniApp.thermostat_array.get(pos).device != null) {
                          if (lumaniApp.thermostat_array.get(pos).device.dis_humi != -1)
                               humidTextView.setText(String.valueOf(lumaniApp.thermostat_array.get(pos).device.dis_humi) + "%");
                    }
                    humidTextView.setTextSize(17);

                    // This slot shows either the set-temperature text or, when a fan or dehumidify
                    // mode is on, an icon in its place; both open the detail activity.
                    ImageView setTempImageView = (ImageView) layout.findViewById(R.id.aircondetailitem_image_1_3_2);
                    final TextView setTempTextView=(TextView) layout.findViewById(R.id.aircondetailitem_label_1_3_2);
                    setTempImageView.setImageDrawable(getResources().getDrawable(R.drawable.ir_g));
                    setTempImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (lumaniApp.thermostat_array.size() != 0 && lumaniApp.thermostat_array.size() > pos) {
                                Intent intent = new Intent(ListThermostatFragment.this.getActivity(), AirconAutomodeActivity.class);
                                intent.putExtra("indeviceid", lumaniApp.thermostat_array.get(pos).device.deviceid);
                                intent.putExtra("indevicemac", lumaniApp.thermostat_array.get(pos).gw.devicemac);
                                intent.putExtra("ingroupname", "");
                                intent.putExtra("inadjustmodel", "");
                                intent.putExtra("indisplayname", lumaniApp.thermostat_array.get(pos).name);

                                intent.putExtra("inmacdisplayname", lumaniApp.thermostat_array.get(pos).description1);
                                intent.putExtra("inwhatkind", "1");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        }
                    });
                    // The text is visible and the icon hidden by default; the two checks below
                    // swap them.
                    setTempImageView.setVisibility(View.GONE);
                    setTempTextView.setVisibility(View.VISIBLE);
                    if ( lumaniApp.thermostat_array.size() != 0 &&lumaniApp.thermostat_array.size() > pos
                            &&  lumaniApp.thermostat_array.get(pos) != null &&lumaniApp.thermostat_array.get(pos).device != null   &&
                            lumaniApp.thermostat_array.get(pos).device.iriswind != null && lumaniApp.thermostat_array.get(pos).device.iriswind.compareTo("")!=0  && lumaniApp.thermostat_array.get(pos).device.iriswind.compareTo("N/A")!=0)
                        if(lumaniApp.thermostat_array.get(pos).device.iriswind.compareTo("1") == 0){
                            setTempImageView.setImageDrawable(getResources().getDrawable(R.drawable.fan));
                            setTempImageView.setVisibility(View.VISIBLE);
                            setTempTextView.setVisibility(View.GONE);
                        }
                    // Checked after the fan, so when iriswind and irisdehumid are both "1", the
                    // dehumidify icon is the one shown.
                    if ( lumaniApp.thermostat_array.size() != 0 &&lumaniApp.thermostat_array.size() > pos
                            &&  lumaniApp.thermostat_array.get(pos) != null &&lumaniApp.thermostat_array.get(pos).device != null   &&
                            lumaniApp.thermostat_array.get(pos).device.irisdehumid != null && lumaniApp.thermostat_array.get(pos).device.irisdehumid.compareTo("")!=0  && lumaniApp.thermostat_array.get(pos).device.irisdehumid.compareTo("N/A")!=0)
                            if(lumaniApp.thermostat_array.get(pos).device.irisdehumid.compareTo("1") == 0){
                            setTempImageView.setImageDrawable(getResources().getDrawable(R.drawable.dehumid));
                            setTempImageView.setVisibility(View.VISIBLE);
                            setTempTextView.setVisibility(View.GONE);
                        }

                    setTempTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (lumaniApp.thermostat_array.size() != 0 && lumaniApp.thermostat_array.size() > pos) {
                                Intent intent = new Intent(ListThermostatFragment.this.getActivity(), AirconAutomodeActivity.class);
                                intent.putExtra("indeviceid", lumaniApp.thermostat_array.get(pos).device.deviceid);
                                intent.putExtra("indevicemac", lumaniApp.thermostat_array.get(pos).gw.devicemac);
                                intent.putExtra("ingroupname", "");
                                intent.putExtra("inadjustmodel", "");
                                intent.putExtra("indisplayname", lumaniApp.thermostat_array.get(pos).name);

                                intent.putExtra("inmacdisplayname", lumaniApp.thermostat_array.get(pos).description1);
                                intent.putExtra("inwhatkind", "1");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        }
                    });
                    // A usable irsettemp shows as "Set 24°C", or °F when dev_type is 3.
                    setTempTextView.setText("Set Temp");
                    if ( lumaniApp.thermostat_array.size() != 0 &&lumaniApp.thermostat_array.size() > pos
                            &&  lumaniApp.thermostat_array.get(pos) != null &&lumaniApp.thermostat_array.get(pos).device != null   &&
                            lumaniApp.thermostat_array.get(pos).device.irsettemp != null && lumaniApp.thermostat_array.get(pos).device.irsettemp.compareTo("") != 0
                            && lumaniApp.thermostat_array.get(pos).device.irsettemp.compareTo("N/A") != 0) {
                        String title1All="";
                        String sc = (lumaniApp.thermostat_array.size() != 0 &&lumaniApp.thermostat_array.size() > pos
                                && lumaniApp.thermostat_array.get(pos) != null &&lumaniApp.thermostat_array.get(pos).device != null && lumaniApp.thermostat_array.get(pos).device.dev_type==3)?"°F":"°C";
                        title1All = "Set "+lumaniApp.thermostat_array.get(pos).device.irsettemp+sc;
                        setTempTextView.setText(title1All);
                    }
                    // Applied after the set-temperature text, so irison "0" always overrides it
                    // with "OFF".
                    if ( lumaniApp.thermostat_array.size() != 0 &&lumaniApp.thermostat_array.size() > pos
                            &&  lumaniApp.thermostat_array.get(pos) != null &&lumaniApp.thermostat_array.get(pos).device != null   &&
                            lumaniApp.thermostat_array.get(pos).device.irison != null && lumaniApp.thermostat_array.get(pos).device.irison.compareTo("")!=0  && lumaniApp.thermostat_array.get(pos).device.irison.compareTo("N/A")!=0)
                        if(lumaniApp.thermostat_array.get(pos).device.irison.compareTo("0") == 0){
                            setTempTextView.setText("OFF");
                        }

                    setTempTextView.setTextSize(17);

                    // Power shows irbindpower with a "W" suffix, for example "350W", or "Power"
                    // when the value is unusable.
                    TextView pmTextView=(TextView) layout.findViewById(R.id.aircondetailitem_label_1_3_3);
                    pmTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (lumaniApp.thermostat_array.size() != 0 && lumaniApp.thermostat_array.size() > pos) {

                                Intent intent = new Intent(ListThermostatFragment.this.getActivity(), AirconAutomodeActivity.class);
                                intent.putExtra("indeviceid", lumaniApp.thermostat_array.get(pos).device.deviceid);
                                intent.putExtra("indevicemac", lumaniApp.thermostat_array.get(pos).gw.devicemac);
                                intent.putExtra("ingroupname", "");
                                intent.putExtra("inadjustmodel", "");
                                intent.putExtra("indisplayname", lumaniApp.thermostat_array.get(pos).name);

                                intent.putExtra("inmacdisplayname", lumaniApp.thermostat_array.get(pos).description1);
                                intent.putExtra("inwhatkind", "1");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        }
                    });
                    pmTextView.setText("Power");
                    if ( lumaniApp.thermostat_array.size() != 0 &&lumaniApp.thermostat_array.size() > pos
                            &&  lumaniApp.thermostat_array.get(pos) != null &&lumaniApp.thermostat_array.get(pos).device != null   &&
                            lumaniApp.thermostat_array.get(pos).device.irbindpower != null && lumaniApp.thermostat_array.get(pos).device.irbindpower.compareTo("")!=0  && lumaniApp.thermostat_array.get(pos).device.irbindpower.compareTo("N/A")!=0)
                                pmTextView.setText(lumaniApp.thermostat_array.get(pos).device.irbindpower+"W");
                    pmTextView.setTextSize(17);

                    // Device rows only use the first section, so the other two are hidden.
                    LinearLayout line3Linear = (LinearLayout) layout.findViewById(R.id.aircondetailitem_linearLayout2);
                    line3Linear.setVisibility(View.GONE);

                    LinearLayout line4Linear = (LinearLayout) layout.findViewById(R.id.aircondetailitem_linearLayout3);
                    line4Linear.setVisibility(View.GONE);
                }



            }

            // Done after the listener is attached, so when the box is visible setChecked fires it
            // and writes the same value back to check.
            if ( lumaniApp.thermostat_array.get(pos).check == 1) {
                        checkBoxItem.setChecked(true);
            }
            else {
                checkBoxItem.setChecked(false);
            }

            return layout;
        }
        public void remove(int index)
        {

        }
        public void addText(String item){

        }

        public void addImage(int item) {

        }

        public void removeAll() {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

}
