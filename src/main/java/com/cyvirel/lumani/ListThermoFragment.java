/*
 * Shows the temperature and humidity of the sensors in one group, or of one device, as a list of
 * panels with fill bars and day high and low figures. onCreateView stores the application object
 * and the intent extras in static fields, onActivityCreated attaches a ViewAdapter to the list
 * view, and onStart empties the shared list and calls DoListThermo. DoListThermo asks the server
 * for the sensor list on a worker thread and parses whichever reply shape the connection kind
 * produces. It keeps only devices with usable readings and swaps those rows into
 * lumaniApp.thermolist_array on the UI thread. The adapter reads that shared list directly each
 * time a row is drawn, and it raises a device error dialog at most once per loaded row.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Also acts as the list view's item click and selection listener, attached in onActivityCreated,
 * and as a View click listener whose onClick only shows a warning when connectionKind is nonzero.
 */
public class ListThermoFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Static, so every instance of this fragment shares it. It is assigned in onCreateView and
     * dereferenced by nearly every other method, so none of them may run before the first
     * onCreateView.
     */
    static LumaniApp lumaniApp;

    /**
     * Created in onActivityCreated. The UI-thread runnables posted by ClearListThermo and
     * DoListThermo call notifyDataSetChanged on it, so they rely on onActivityCreated having run
     * first, which the fragment lifecycle ensures for calls made from onStart.
     */
    private ViewAdapter viewAdapter;
    /**
     * List view found in the activity layout; its adapter and item listeners are attached once in
     * onActivityCreated.
     */
    private ListView thermolist_detail_record;
    /** The loaded row whose error dialog has been shown. */
    private GwListArray errorShownFor;

    /**
     * Bound to the looper of the thread that constructs the fragment. DoListThermo uses it only to
     * post the cloud error dialog, while every other dialog and list change goes through
     * runOnUiThread.
     */
    private Handler mRedrawHandler = new Handler();

    /**
     * Read from the launching intent in onCreateView and used only for the action bar subtitle,
     * where it is preferred over indeviceid.
     */
    public static String indisplayname;
    /**
     * Sent as the group argument of the list request and appended to the subtitle when non-empty.
     */
    public static String ingroupname;
    /**
     * Passed unchanged to the list request; nothing else in this class reads it.
     */
    public static String indevicemac;
    /**
     * Selects single-device mode. When it is null or empty, every device in the reply is kept and
     * getView shows no error dialogs. Otherwise the cloud branch keeps only devices whose deviceid
     * equals it, and getView may show a row's error.
     */
    public static String indeviceid;


    /**
     * Empties the shared row list under its lock, then asks the adapter to redraw on the UI
     * thread. onStart calls it on the UI thread, where runOnUiThread runs the runnable at once, so
     * the list view is blank before DoListThermo's reply arrives. When the fragment has no
     * activity, the list is still cleared but no redraw is requested.
     */
    public void ClearListThermo() {

        // Same lock that replaceThermoList and TestAddThermo take, so a clear cannot interleave
        // with a batch swap or a test add.
        synchronized (lumaniApp.mutexReceiveThermoList) {
            lumaniApp.thermolist_array.clear();
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    viewAdapter.notifyDataSetChanged();
                }
            });
        }

        return;

    }


    /**
     * Replaces the shared list with the given rows under its lock. Runs on the UI thread.
     */
    private void replaceThermoList(ArrayList<GwListArray> rows) {
        // Clear and addAll run inside one lock, so anything else that locks mutexReceiveThermoList
        // sees either the old rows or the new ones, never a half-filled list. The rows list
        // belongs to one worker, which stops touching it once it has posted this call.
        synchronized (lumaniApp.mutexReceiveThermoList) {
            lumaniApp.thermolist_array.clear();
            lumaniApp.thermolist_array.addAll(rows);
        }
    }

    /**
     * Appends two placeholder rows named TEST0 and TEST1, with no device attached, and always
     * returns 1. It does not notify the adapter, so the rows appear on the next redraw. getView
     * skips the device block for them and draws bars for zero readings under the name.
     */
    public int TestAddThermo() {

        int i;
        for (i=0; i<2; i++) {

            GwListArray tempGw = new GwListArray();

            tempGw.name = "TEST" + i;

            synchronized (lumaniApp.mutexReceiveThermoList) {
                lumaniApp.thermolist_array.add(tempGw);
            }
        }

        return 1;
    }

    /**
     * Each call fetches the sensor list on its own new thread, rebuilds thermolist_array from the
     * reply and redraws. The rows are swapped in on the UI thread, so overlapping calls do not mix
     * their rows; the last to finish wins.
     */
    public void DoListThermo() {

        // The server call blocks, so fetching and parsing run on this new thread; only dialogs and
        // the list swap are handed back to the UI thread. No reference to the thread is kept,
        // which is why each later step checks getActivity() first.
        Thread background = new Thread(new Runnable() {
            public void run() {


                // Raw reply text. Both branches check it with isJSONValid before Gson parses it.
                String jsonResult;

                // set once at least one sensor has been added to the list
                boolean listUpdated = false;

                // rows from this reply; they replace the shared list on the UI thread
                final ArrayList<GwListArray> fetchedList = new ArrayList<GwListArray>();

                // set once the reply carries a list that replaces the current rows
                boolean listReplaced = false;

                // request the sensor list
                jsonResult = lumaniApp.SendListGroupActionToServer("list_sense", ingroupname, indevicemac, indeviceid, 0);


                // The request can take long enough for the fragment to be detached. Returning here
                // drops the reply without touching the list or showing anything.
                if (getActivity() == null) {
                    return;
                }

                // connectionKind picks the reply format. Nonzero means a single Gw_Response with a
                // flat devices array; zero means a Lumani_Gw_Response that wraps one of three
                // shapes. Only the zero branch tells the user about invalid JSON or an empty
                // result.
                if (lumaniApp.connectionKind != 0) {

                    if (lumaniApp.isJSONValid(jsonResult)) {
                        Gson gson = new Gson();

                        // Gson fills only the fields present in the reply and leaves the rest
                        // null, which is why every device string below is null-checked before use.
                        LumaniApp.Gw_Response gwResponse = gson.fromJson (jsonResult, LumaniApp.Gw_Response.class);

                        // Replies to other commands are ignored, and the rows already shown stay
                        // as they are.
                        if (gwResponse != null && gwResponse.cmd.compareTo("list_sense") == 0 ) {

                            // An error reply shows its message but does not set listReplaced, so
                            // the current rows stay in place.
                            if (gwResponse.status.compareTo("error") == 0) {

                                // Copied into a final local so the posted runnable can still read
                                // it after this thread moves on.
                                final String errmsg = gwResponse.error.msg;

                                // create a Runnable for it
                                Runnable show_alert = new Runnable() {

                                    // Rechecks the activity because the fragment may have detached
                                    // between posting and running.
                                    public void run() {
                                        if (getActivity() == null)
                                            return;
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.error))
                                                .setMessage(errmsg).setNegativeButton(getString(R.string.OK), null).show();
                                    }

                                };
                                // Posted through mRedrawHandler rather than runOnUiThread, so it
                                // runs on the thread whose looper created that handler.
                                mRedrawHandler.post(show_alert);

                            } else {

                                // Any devices array, even an empty one, marks the reply as a
                                // replacement. A reply in which no device passes therefore empties
                                // the list.
                                if (gwResponse.devices != null) {

                                    int i;

                                    listReplaced = true;

                                    for (i = 0; i < gwResponse.devices.size(); i++) {

                                        // With no requested device id, every entry passes. With
                                        // one, only an entry whose deviceid matches it exactly
                                        // passes, and entries with a null deviceid are skipped.
                                        // For example, indeviceid "A7" keeps device "A7" and drops
                                        // "a7", because compareTo is case-sensitive.
                                        if (indeviceid == null || indeviceid.compareTo("") == 0 || (indeviceid != null && gwResponse.devices.get(i).deviceid != null && indeviceid.compareTo(gwResponse.devices.get(i).deviceid) == 0)) {

                                            GwListArray newGroup = new GwListArray();

                                            newGroup.name = "";
                                            // Null, empty and "N/A" values are all left out of the
                                            // text. In this branch the name is only the deviceid
                                            // plus a trailing space, so deviceid "A7" gives "A7 ",
                                            // and a device without one gets an empty name.
                                            if (gwResponse.devices.get(i).deviceid != null && gwResponse.devices.get(i).deviceid.compareTo("N/A") != 0 && gwResponse.devices.get(i).deviceid.compareTo("") != 0) {
                                                newGroup.name += gwResponse.devices.get(i).deviceid + " ";
                                            }


                                            // Alias then model are appended, each followed by a
                                            // space, so alias "Hall" and model "TH1" give "Hall
                                            // TH1 ". getView shows only the name, not this
                                            // description.
                                            newGroup.description = "";

                                            if (gwResponse.devices.get(i).alias != null && gwResponse.devices.get(i).alias.compareTo("N/A") != 0 && gwResponse.devices.get(i).alias.compareTo("") != 0) {
                                                newGroup.description += gwResponse.devices.get(i).alias + " ";
                                            }

                                            if (gwResponse.devices.get(i).model != null && gwResponse.devices.get(i).model.compareTo("N/A") != 0 && gwResponse.devices.get(i).model.compareTo("") != 0) {
                                                newGroup.description += gwResponse.devices.get(i).model + " ";
                                            }

                                            // In this branch every row points at the whole
                                            // response, so gw.resultcode and gw.resultstatus are
                                            // the reply's own values. The row's own resultcode and
                                            // resultstatus are not assigned here.
                                            newGroup.gw = gwResponse;
                                            newGroup.device = gwResponse.devices.get(i);

                                            // only devices with valid temperature and humidity are listed
                                            if (newGroup.device.temperature != null && newGroup.device.temperature.compareTo("") != 0 && newGroup.device.temperature.compareTo("N/A") != 0 && !Float.isNaN(Float.parseFloat(newGroup.device.temperature)) &&
                                            newGroup.device.humidity != null && newGroup.device.humidity.compareTo("") != 0 && newGroup.device.humidity.compareTo("N/A") != 0 && !Float.isNaN(Float.parseFloat(newGroup.device.humidity)))
                                            {
                                                // A device with temperature "23.5" and humidity
                                                // "N/A" is skipped. The string "NaN" parses to NaN,
                                                // so it is skipped too.
                                                fetchedList.add(newGroup);
                                                listUpdated = true;
                                            }
                                        }

                                    }
                                }
                            }




                        }

                        //   show list group data
                        if (listReplaced && getActivity() != null) {
                            // The list change and notifyDataSetChanged must run on the UI thread.
                            // They are posted only when the reply carried a devices array.
                            getActivity().runOnUiThread(new Runnable() {

                                // Swap and notify run in one runnable, so the adapter is never
                                // told about a change before the list holds the new rows.
                                public void run() {
                                    replaceThermoList(fetchedList);
                                    viewAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }

                }
                else {

                    if (lumaniApp.isJSONValid(jsonResult)) {

                        Gson gson = new Gson();

                        LumaniApp.Lumani_Gw_Response lumani_gw_response = gson.fromJson (jsonResult, LumaniApp.Lumani_Gw_Response.class);


                        if (lumani_gw_response != null) {

                            // Only a listgroup action is accepted. Any other action adds no rows
                            // and so leads to the no-data dialog below.
                            if (lumani_gw_response.lumaniResponse != null && lumani_gw_response.lumaniResponse.action != null && lumani_gw_response.lumaniResponse.action.compareTo("listgroup") == 0) {

                                // The three reply shapes are tried in this order, and only the
                                // first non-empty one is read. They are a list of groups holding
                                // gateway entries, a list of gateway entries holding devices, and
                                // a single gateway entry. An empty list counts as absent and does
                                // not set listReplaced.
                                if (lumani_gw_response.groupResponseList != null && lumani_gw_response.groupResponseList.size() != 0) {

                                    int i,j;

                                    // Set before any device is checked. A group list whose devices
                                    // all lack readings therefore still replaces the shown rows,
                                    // leaving an empty list.
                                    listReplaced = true;

                                    for (i=0; i<lumani_gw_response.groupResponseList.size(); i++) {

                                        // Groups without device entries are skipped rather than
                                        // reported.
                                        if (lumani_gw_response.groupResponseList.get(i).devices_group == null || lumani_gw_response.groupResponseList.get(i).devices_group.size() == 0)
                                            continue;

                                        for (j = 0; j < lumani_gw_response.groupResponseList.get(i).devices_group.size(); j++) {

                                            // For a failing device, the message comes from the
                                            // result-code lookup, falling back to the server's
                                            // resultstatus text when the lookup returns an empty
                                            // string. The row is still built, and it is still
                                            // listed if its readings pass.
                                            if (lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.resultcode != 0) {

                                                int resultcode = lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.resultcode;

                                                String errormsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
                                                if ( errormsg.compareTo("") == 0 ) {
                                                    errormsg = lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.resultstatus;
                                                }

                                            }

                                                GwListArray newGroup = new GwListArray();

                                                newGroup.name = "";


                                                // Unlike the cloud branch, a displayname takes
                                                // priority and ends with a line break, so "Kitchen"
                                                // becomes "Kitchen" plus a newline. Only when there
                                                // is no displayname does the deviceid, with a
                                                // trailing space, become the name.
                                                if (lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.displayname != null && lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.displayname.compareTo("N/A") != 0 && lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.displayname.compareTo("") != 0) {
                                                    newGroup.name += lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.displayname + "\n";
                                                } else if (lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.deviceid != null && lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.deviceid.compareTo("N/A") != 0 && lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.deviceid.compareTo("") != 0) {
                                                    newGroup.name += lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.deviceid + " ";
                                                }


                                                newGroup.description = "";

                                                if (lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.alias != null && lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.alias.compareTo("N/A") != 0 && lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.alias.compareTo("") != 0) {
                                                    newGroup.description += lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.alias + " ";
                                                }

                                                if (lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.model != null && lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.model.compareTo("N/A") != 0 && lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.model.compareTo("") != 0) {
                                                    newGroup.description += lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.model + " ";
                                                }

                                                // Local rows add adjustmodel after alias and model,
                                                // so alias "Hall", model "TH1" and adjustmodel "B"
                                                // give "Hall TH1 B ".
                                                if (lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.adjustmodel != null && lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.adjustmodel.compareTo("N/A") != 0 && lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.adjustmodel.compareTo("") != 0) {
                                                    newGroup.description += lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.adjustmodel + " ";
                                                }

                                            // Each row gets a new Gw_Response holding only the
                                            // address, result code and status of the enclosing
                                            // devices_group entry. Gw_Response is an inner class
                                            // of LumaniApp, hence the lumaniApp.new form.
                                            newGroup.gw = lumaniApp.new Gw_Response();
                                            newGroup.gw.devicemac = lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devicemac;
                                            newGroup.gw.resultcode = lumani_gw_response.groupResponseList.get(i).devices_group.get(j).resultcode;
                                            newGroup.gw.resultstatus = lumani_gw_response.groupResponseList.get(i).devices_group.get(j).resultstatus;
                                            // Here devices is a single device object, not a list,
                                            // so each devices_group entry yields at most one row.
                                            // The device's own code and status are copied onto the
                                            // row, and getView uses a nonzero code to mark the
                                            // panel as failed.
                                            newGroup.device = lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices;
                                            newGroup.resultcode = lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.resultcode;
                                            newGroup.resultstatus = lumani_gw_response.groupResponseList.get(i).devices_group.get(j).devices.resultstatus;

                                            // only devices with valid temperature and humidity are listed
                                            if (newGroup.device.temperature != null && newGroup.device.temperature.compareTo("") != 0 && newGroup.device.temperature.compareTo("N/A") != 0 && !Float.isNaN(Float.parseFloat(newGroup.device.temperature)) &&
                                                    newGroup.device.humidity != null && newGroup.device.humidity.compareTo("") != 0 && newGroup.device.humidity.compareTo("N/A") != 0 && !Float.isNaN(Float.parseFloat(newGroup.device.humidity)))
                                            {
                                                fetchedList.add(newGroup);
                                                listUpdated = true;
                                            }

                                        }
                                    }

                                }
                                else if (lumani_gw_response.gwResponseList != null && lumani_gw_response.gwResponseList.size() != 0) {

                                    int i,j;
                                    // Same rule as the group branch: a non-empty gateway list
                                    // replaces the rows even if no device passes.
                                    listReplaced = true;
                                    for (i=0; i<lumani_gw_response.gwResponseList.size(); i++) {

                                        // Gateway entries without a devices array are skipped.
                                        if (lumani_gw_response.gwResponseList.get(i).devices == null)
                                            continue;

                                        for (j = 0; j < lumani_gw_response.gwResponseList.get(i).devices.size(); j++) {

                                            if (lumani_gw_response.gwResponseList.get(i).devices.get(j).resultcode != 0) {

                                                int resultcode = lumani_gw_response.gwResponseList.get(i).devices.get(j).resultcode;

                                                String errormsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
                                                if ( errormsg.compareTo("") == 0 ) {
                                                    errormsg = lumani_gw_response.gwResponseList.get(i).devices.get(j).resultstatus;
                                                }

                                            }

                                                GwListArray newGroup = new GwListArray();

                                                newGroup.name = "";


                                                if (lumani_gw_response.gwResponseList.get(i).devices.get(j).displayname != null && lumani_gw_response.gwResponseList.get(i).devices.get(j).displayname.compareTo("N/A") != 0 && lumani_gw_response.gwResponseList.get(i).devices.get(j).displayname.compareTo("") != 0) {
                                                    newGroup.name += lumani_gw_response.gwResponseList.get(i).devices.get(j).displayname + "\n";
                                                } else if (lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid != null && lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid.compareTo("N/A") != 0 && lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid.compareTo("") != 0) {
                                                    newGroup.name += lumani_gw_response.gwResponseList.get(i).devices.get(j).deviceid + " ";
                                                }


                                                newGroup.description = "";

                                                if (lumani_gw_response.gwResponseList.get(i).devices.get(j).alias != null && lumani_gw_response.gwResponseList.get(i).devices.get(j).alias.compareTo("N/A") != 0 && lumani_gw_response.gwResponseList.get(i).devices.get(j).alias.compareTo("") != 0) {
                                                    newGroup.description += lumani_gw_response.gwResponseList.get(i).devices.get(j).alias + " ";
                                                }

                                                if (lumani_gw_response.gwResponseList.get(i).devices.get(j).model != null && lumani_gw_response.gwResponseList.get(i).devices.get(j).model.compareTo("N/A") != 0 && lumani_gw_response.gwResponseList.get(i).devices.get(j).model.compareTo("") != 0) {
                                                    newGroup.description += lumani_gw_response.gwResponseList.get(i).devices.get(j).model + " ";
                                                }

                                                if (lumani_gw_response.gwResponseList.get(i).devices.get(j).adjustmodel != null && lumani_gw_response.gwResponseList.get(i).devices.get(j).adjustmodel.compareTo("N/A") != 0 && lumani_gw_response.gwResponseList.get(i).devices.get(j).adjustmodel.compareTo("") != 0) {
                                                    newGroup.description += lumani_gw_response.gwResponseList.get(i).devices.get(j).adjustmodel + " ";
                                                }

                                            // The row's gateway fields come from gateway entry i
                                            // and are shared by all of its devices, while the code
                                            // and status copied below belong to each device.
                                            newGroup.gw = lumaniApp.new Gw_Response();
                                            newGroup.gw.devicemac = lumani_gw_response.gwResponseList.get(i).devicemac;
                                            newGroup.gw.resultcode = lumani_gw_response.gwResponseList.get(i).resultcode;
                                            newGroup.gw.resultstatus = lumani_gw_response.gwResponseList.get(i).resultstatus;
                                            newGroup.device = lumani_gw_response.gwResponseList.get(i).devices.get(j);
                                            newGroup.resultcode = lumani_gw_response.gwResponseList.get(i).devices.get(j).resultcode;
                                            newGroup.resultstatus = lumani_gw_response.gwResponseList.get(i).devices.get(j).resultstatus;

                                            // only devices with valid temperature and humidity are listed
                                            if (newGroup.device.temperature != null && newGroup.device.temperature.compareTo("") != 0 && newGroup.device.temperature.compareTo("N/A") != 0 && !Float.isNaN(Float.parseFloat(newGroup.device.temperature)) &&
                                                    newGroup.device.humidity != null && newGroup.device.humidity.compareTo("") != 0 && newGroup.device.humidity.compareTo("N/A") != 0 && !Float.isNaN(Float.parseFloat(newGroup.device.humidity)))
                                            {
                                                fetchedList.add(newGroup);
                                                listUpdated = true;
                                            }

                                        }
                                    }

                                }
                                else if (lumani_gw_response.gwResponse != null && lumani_gw_response.gwResponse.devices != null && lumani_gw_response.gwResponse.devices.size() != 0) {

                                    int i;
                                    // A lone gateway entry is the last shape tried, and its
                                    // non-empty devices array replaces the rows.
                                    listReplaced = true;

                                    {
                                        for (i=0; i<lumani_gw_response.gwResponse.devices.size(); i++) {

                                            if (lumani_gw_response.gwResponse.devices.get(i).resultcode != 0) {

                                                int resultcode = lumani_gw_response.gwResponse.devices.get(i).resultcode;

                                                String errormsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
                                                if ( errormsg.compareTo("") == 0 ) {
                                                    errormsg = lumani_gw_response.gwResponse.devices.get(i).resultstatus;
                                                }

                                            }

                                                GwListArray newGroup = new GwListArray();

                                                newGroup.name = "";


                                                if (lumani_gw_response.gwResponse.devices.get(i).displayname != null && lumani_gw_response.gwResponse.devices.get(i).displayname.compareTo("N/A") != 0 && lumani_gw_response.gwResponse.devices.get(i).displayname.compareTo("") != 0) {
                                                    newGroup.name += lumani_gw_response.gwResponse.devices.get(i).displayname + "\n";
                                                } else if (lumani_gw_response.gwResponse.devices.get(i).deviceid != null && lumani_gw_response.gwResponse.devices.get(i).deviceid.compareTo("N/A") != 0 && lumani_gw_response.gwResponse.devices.get(i).deviceid.compareTo("") != 0) {
                                                    newGroup.name += lumani_gw_response.gwResponse.devices.get(i).deviceid + " ";
                                                }

                                                newGroup.description = "";

                                                if (lumani_gw_response.gwResponse.devices.get(i).alias != null && lumani_gw_response.gwResponse.devices.get(i).alias.compareTo("N/A") != 0 && lumani_gw_response.gwResponse.devices.get(i).alias.compareTo("") != 0) {
                                                    newGroup.description += lumani_gw_response.gwResponse.devices.get(i).alias + " ";
                                                }

                                                if (lumani_gw_response.gwResponse.devices.get(i).model != null && lumani_gw_response.gwResponse.devices.get(i).model.compareTo("N/A") != 0 && lumani_gw_response.gwResponse.devices.get(i).model.compareTo("") != 0) {
                                                    newGroup.description += lumani_gw_response.gwResponse.devices.get(i).model + " ";
                                                }

                                                if (lumani_gw_response.gwResponse.devices.get(i).adjustmodel != null && lumani_gw_response.gwResponse.devices.get(i).adjustmodel.compareTo("N/A") != 0 && lumani_gw_response.gwResponse.devices.get(i).adjustmodel.compareTo("") != 0) {
                                                    newGroup.description += lumani_gw_response.gwResponse.devices.get(i).adjustmodel + " ";
                                                }

                                            // Every row built from this shape shares the single
                                            // gateway's address, code and status.
                                            newGroup.gw = lumaniApp.new Gw_Response();
                                            newGroup.gw.devicemac = lumani_gw_response.gwResponse.devicemac;
                                            newGroup.gw.resultcode = lumani_gw_response.gwResponse.resultcode;
                                            newGroup.gw.resultstatus = lumani_gw_response.gwResponse.resultstatus;
                                            newGroup.device = lumani_gw_response.gwResponse.devices.get(i);
                                            newGroup.resultcode = lumani_gw_response.gwResponse.devices.get(i).resultcode;
                                            newGroup.resultstatus = lumani_gw_response.gwResponse.devices.get(i).resultstatus;

                                            // only devices with valid temperature and humidity are listed
                                            if (newGroup.device.temperature != null && newGroup.device.temperature.compareTo("") != 0 && newGroup.device.temperature.compareTo("N/A") != 0 && !Float.isNaN(Float.parseFloat(newGroup.device.temperature)) &&
                                                    newGroup.device.humidity != null && newGroup.device.humidity.compareTo("") != 0 && newGroup.device.humidity.compareTo("N/A") != 0 && !Float.isNaN(Float.parseFloat(newGroup.device.humidity)))
                                            {
                                                fetchedList.add(newGroup);
                                                listUpdated = true;
                                            }

                                        }
                                    }
                                }


                            }

                        }

                        // Raised whenever no device passed the filter: the action was wrong, every
                        // shape was empty, or every device lacked a valid reading. It can appear
                        // at the same time as the list being emptied below.
                        if (!listUpdated) {

                            // create a Runnable for it
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {

                                    public void run() {
                                        if (getActivity() == null)
                                            return;
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.Info))
                                                .setMessage(getString(R.string.NoDataFound)).setNegativeButton(getString(R.string.OK), null).show();
                                    }

                                });
                            }
                        }

                    } else {   // "lumaniApp.isJSONValid(jsonResult))" is false

                        // The raw reply is logged and the user is told there is no network
                        // connection. No list swap follows, because listReplaced is still false.
                        Log.d("DEVTEST", "DEVTEST:  server result: " + jsonResult);

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                public void run() {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.Info))
                                            .setMessage(getString(R.string.NoNetworkConnection)).setNegativeButton(getString(R.string.OK), null).show();
                                                        }

                                });
                        }

                    }

                    // Covers every outcome of the local branch. An empty fetchedList here clears
                    // the rows shown.
                    if (listReplaced && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            public void run() {
                                replaceThermoList(fetchedList);
                                viewAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                }

            }
        });
        // The method returns at once; results arrive later through the posted runnables.
        background.start();

        return;
    }

    /**
     * Adapter over the shared lumaniApp.thermolist_array. It keeps no copy, so getCount and
     * getView always reflect the list as it stands when the list view asks.
     */
    private class ViewAdapter extends BaseAdapter {

        private Context context;

        public ViewAdapter(Context context) {
            this.context = context;
        }

        /**
         * A null shared list counts as empty.
         */
        public int getCount() {
            if (lumaniApp.thermolist_array == null)
                return 0;
            return lumaniApp.thermolist_array.size();
        }

        public void removeAll() {
        }

        public void remove(int position) {

        }

        /**
         * Returns the row at position, null when the shared list is null, and an empty string
         * rather than a row when position is past the end.
         */
        public Object getItem(int position) {
            if (lumaniApp.thermolist_array == null)
                return null;
            else {
                if ( position < lumaniApp.thermolist_array.size() )
                    return lumaniApp.thermolist_array.get(position);
                else
                    return "";
            }
        }

        /**
         * Ids are the positions themselves, so a row's id changes when rows before it are added or
         * removed.
         */
        public long getItemId(int position) {
            return position;
        }

        public void addImage(int resourceID) {

        }

        public void addText(String str) {

        }

        /**
         * Builds one sensor panel. It picks an error message from the row's result codes, reads
         * the current and day extreme readings, sizes the two fill bars and fills the labels. Each
         * call inflates a fresh thermodetailitem layout, replacing the convertView passed in. The
         * list view calls this every time the row is bound, so the dialog it can raise is guarded
         * by errorShownFor.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            // Readings default to 0 and keep that value when the device field is missing, empty or
            // NaN, so a row without a device draws as all zeros.
            float temperature = 0;
            float humidity = 0;
            float temperaturehigh = 0;
            float temperaturelow = 0;
            float humidityhigh = 0;
            float humiditylow = 0;

            // Fractions of each scale filled by the current reading; they size the bar images.
            float THERMOASOFH = 0;
            float HUMIDASOFH = 0;

            // Stays empty unless the row failed or reports no signal. Only a non-empty message can
            // lead to the dialog.
            String errormsg = "";



            // create a new view of my layout and inflate it in the row
            convertView = ( LinearLayout ) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.thermodetailitem, null);

            TextView main_text = (TextView) convertView.findViewById(R.id.thermodetailitem_text1);

            // The panel starts with the plain background; a failed row later replaces it with a
            // layered one.
            LinearLayout ll_1 = (LinearLayout) convertView.findViewById(R.id.thermodetailitem_linearLayout);
            // set the panel background
            ll_1.setBackgroundResource(R.drawable.thermo_panel);


            // Fixed backdrops for the temperature and humidity sections.
            RelativeLayout relativelayout_31 = (RelativeLayout) convertView.findViewById(R.id.thermodetailitem_linearLayout_31);
            relativelayout_31.setBackgroundResource(R.drawable.bar_1);

            RelativeLayout relativelayout_41 = (RelativeLayout) convertView.findViewById(R.id.thermodetailitem_linearLayout_41);
            relativelayout_41.setBackgroundResource(R.drawable.bar_2);


            // Guards against the list having shrunk since the list view counted it. Such a row is
            // returned with its backgrounds but no data.
            if ( position >= lumaniApp.thermolist_array.size()) {
                Log.d("DEVTEST", "DEVTEST: ?????ListGroup getView, position error  ");
                return convertView;
            }


            if ( lumaniApp.thermolist_array == null) {
                Log.d("DEVTEST", "DEVTEST: ?????ListGroup getView, null  ");
            } else {

                // Rows without a device, such as the TestAddThermo placeholders, skip the error
                // and reading logic and keep the zero defaults.
                if (lumaniApp.thermolist_array.get(position).device != null) {

                    // A nonzero resultcode marks the device as failed and changes the panel
                    // background.
                    if (lumaniApp.thermolist_array.get(position).resultcode != 0) {

                        Resources res = ListThermoFragment.this.getResources();
                        Drawable myfirstbackground = res.getDrawable(R.drawable.thermo_panel);
                        Drawable mysecondbackground = res.getDrawable(R.drawable.back4);
                        Drawable[] backgrounds = {myfirstbackground,mysecondbackground};
                        // LayerDrawable draws its layers in array order, so back4 is painted over
                        // the normal panel.
                        LayerDrawable mylayerdrawable = new LayerDrawable(backgrounds);
                        ll_1.setBackgroundDrawable(mylayerdrawable);


                        int resultcode = lumaniApp.thermolist_array.get(position).resultcode;
                        // A device code of 247 defers to the gateway when the gateway's own code
                        // is nonzero: the message then comes from gw.resultcode, falling back to
                        // gw.resultstatus. With device code 247 and gateway code 0, the else
                        // branch reports 247 itself.
                        if (resultcode == 247 && lumaniApp.thermolist_array.get(position).gw.resultcode != 0) {

                            resultcode = lumaniApp.thermolist_array.get(position).gw.resultcode;

                            errormsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
                            if ( errormsg.compareTo("") == 0 ) {
                                errormsg = lumaniApp.thermolist_array.get(position).gw.resultstatus;
                            }

                        } else {

                            // Any other nonzero code is translated the same way, falling back to
                            // the row's resultstatus when the lookup gives an empty string.
                            errormsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
                            if ( errormsg.compareTo("") == 0 ) {
                                errormsg = lumaniApp.thermolist_array.get(position).resultstatus;
                            }

                        }
                    } else {

                        // A healthy device whose signalstrength is the string "0" gets the
                        // no-signal message. Calling equals on the literal also handles a null
                        // signalstrength.
                        if ("0".equals(lumaniApp.thermolist_array.get(position).device.signalstrength))
                            errormsg = getString(R.string.DeviceNoSignal);

                    }


                    // Unlike the DoListThermo filter, this check does not test for "N/A"; rows
                    // with a device have already passed that filter.
                    if (lumaniApp.thermolist_array.get(position).device.temperature != null && lumaniApp.thermolist_array.get(position).device.temperature.compareTo("") != 0 && !Float.isNaN(Float.parseFloat(lumaniApp.thermolist_array.get(position).device.temperature)))
                        temperature = Float.parseFloat(lumaniApp.thermolist_array.get(position).device.temperature);

                    if (lumaniApp.thermolist_array.get(position).device.humidity != null && lumaniApp.thermolist_array.get(position).device.humidity.compareTo("") != 0 && !Float.isNaN(Float.parseFloat(lumaniApp.thermolist_array.get(position).device.humidity)))
                        humidity = Float.parseFloat(lumaniApp.thermolist_array.get(position).device.humidity);

                    // The daily extremes fall back to the current reading only when absent, empty
                    // or "N/A". A value that is present but NaN leaves them at 0.
                    if (lumaniApp.thermolist_array.get(position).device.dayThermoHigh != null && lumaniApp.thermolist_array.get(position).device.dayThermoHigh.compareTo("") != 0 && lumaniApp.thermolist_array.get(position).device.dayThermoHigh.compareTo("N/A") != 0) {
                        // For example, dayThermoHigh "31.2" sets 31.2, while a missing, empty or
                        // "N/A" value copies the current temperature into the high.
                        if (!Float.isNaN(Float.parseFloat(lumaniApp.thermolist_array.get(position).device.dayThermoHigh)))
                            temperaturehigh = Float.parseFloat(lumaniApp.thermolist_array.get(position).device.dayThermoHigh);
                    } else {
                        temperaturehigh = temperature;
                    }

                    // The day low follows the same rule, falling back to the current temperature.
                    if (lumaniApp.thermolist_array.get(position).device.dayThermoLow != null && lumaniApp.thermolist_array.get(position).device.dayThermoLow.compareTo("") != 0 && lumaniApp.thermolist_array.get(position).device.dayThermoLow.compareTo("N/A") != 0) {
                        if (!Float.isNaN(Float.parseFloat(lumaniApp.thermolist_array.get(position).device.dayThermoLow)))
                            temperaturelow = Float.parseFloat(lumaniApp.thermolist_array.get(position).device.dayThermoLow);
                    } else {
                        temperaturelow = temperature;
                    }

                    // Humidity extremes use the same rule, falling back to the current humidity.
                    if (lumaniApp.thermolist_array.get(position).device.dayHumidHigh != null && lumaniApp.thermolist_array.get(position).device.dayHumidHigh.compareTo("") != 0 && lumaniApp.thermolist_array.get(position).device.dayHumidHigh.compareTo("N/A") != 0) {
                        if (!Float.isNaN(Float.parseFloat(lumaniApp.thermolist_array.get(position).device.dayHumidHigh)))
                            humidityhigh = Float.parseFloat(lumaniApp.thermolist_array.get(position).device.dayHumidHigh);
                    } else {
                        humidityhigh = humidity;
                    }

                    if (lumaniApp.thermolist_array.get(position).device.dayHumidLow != null && lumaniApp.thermolist_array.get(position).device.dayHumidLow.compareTo("") != 0 && lumaniApp.thermolist_array.get(position).device.dayHumidLow.compareTo("N/A") != 0) {
                        if (!Float.isNaN(Float.parseFloat(lumaniApp.thermolist_array.get(position).device.dayHumidLow)))
                            humiditylow = Float.parseFloat(lumaniApp.thermolist_array.get(position).device.dayHumidLow);
                    } else {
                        humiditylow = humidity;
                    }

                }


                // Maps the reading onto the configured scale. If THERMO_LOW were 0 and THERMO_HIGH
                // 50, a temperature of 20 would give 0.4. The result is not clamped, so readings
                // outside the scale give fractions below 0 or above 1.
                THERMOASOFH = (temperature - lumaniApp.THERMO_LOW) / (lumaniApp.THERMO_HIGH - lumaniApp.THERMO_LOW);
                // Same mapping for humidity between HUMID_LOW and HUMID_HIGH. If those were 0 and
                // 100, a humidity of 65 would give 0.65.
                HUMIDASOFH = (humidity - lumaniApp.HUMID_LOW) / (lumaniApp.HUMID_HIGH - lumaniApp.HUMID_LOW);

                ImageView img_31 = (ImageView) convertView.findViewById(R.id.thermodetailitemimage_31);
                img_31.setImageDrawable(getResources().getDrawable(R.drawable.thermo_1));

                ImageView img_3 = (ImageView) convertView.findViewById(R.id.thermodetailitemimage_3);
                img_3.setImageDrawable(getResources().getDrawable(R.drawable.thermo_2));
                Drawable picture3 = getResources().getDrawable(R.drawable.thermo_2);
                int picture3_height = picture3.getIntrinsicHeight();
                int picture3_width = picture3.getIntrinsicWidth();

                ViewGroup.LayoutParams params3 = img_3.getLayoutParams();
                // The bar's height is the drawable's intrinsic height times the fraction,
                // truncated to an int: a 200-pixel drawable at 0.4 becomes 80. requestLayout makes
                // the new height take effect.
                params3.height = (int) (picture3_height * THERMOASOFH);
                img_3.requestLayout();

                ImageView img_4 = (ImageView) convertView.findViewById(R.id.thermodetailitemimage_4);
                img_4.setImageDrawable(getResources().getDrawable(R.drawable.humid));
                Drawable picture4 = getResources().getDrawable(R.drawable.humid);
                int picture4_height = picture4.getIntrinsicHeight();
                int picture4_width = picture4.getIntrinsicWidth();

                ViewGroup.LayoutParams params4 = img_4.getLayoutParams();
                // The humidity bar is sized the same way from the humid drawable.
                params4.height = (int) (picture4_height * HUMIDASOFH);
                img_4.requestLayout();

                TextView text32 = (TextView) convertView.findViewById(R.id.thermodetailitem_text32);
                // The int cast truncates toward zero, so 23.7 shows as 23°C and -0.5 as 0°C.
                text32.setText(String.valueOf((int) temperature) + "°C");

                TextView text34 = (TextView) convertView.findViewById(R.id.thermodetailitem_text34);
                // With a nonzero connectionKind, all four day high and low labels show
                // NotSupported instead of the values computed above. The current readings are
                // shown for both kinds.
                if (lumaniApp.connectionKind != 0) {
                    text34.setText(getString(R.string.NotSupported));
                } else {
                    text34.setText(String.valueOf((int) temperaturehigh) + "°C");
                }

                TextView text36 = (TextView) convertView.findViewById(R.id.thermodetailitem_text36);
                if (lumaniApp.connectionKind != 0) {
                    text36.setText(getString(R.string.NotSupported));
                } else {
                    text36.setText(String.valueOf((int) temperaturelow) + "°C");
                }

                TextView text42 = (TextView) convertView.findViewById(R.id.thermodetailitem_text42);
                // Humidity is truncated the same way, so 64.9 shows as 64%.
                text42.setText(String.valueOf((int) humidity) + "%");

                TextView text44 = (TextView) convertView.findViewById(R.id.thermodetailitem_text44);
                if (lumaniApp.connectionKind != 0) {
                    text44.setText(getString(R.string.NotSupported));
                } else {
                    text44.setText(String.valueOf((int) humidityhigh) + "%");
                }

                TextView text46 = (TextView) convertView.findViewById(R.id.thermodetailitem_text46);
                if (lumaniApp.connectionKind != 0) {
                    text46.setText(getString(R.string.NotSupported));
                } else {
                    text46.setText(String.valueOf((int) humiditylow) + "%");
                }


                // The title is the name built in DoListThermo, which may end with a line break or
                // a space.
                main_text.setText(lumaniApp.thermolist_array.get(position).name);

                // show the device error only when a single device was requested
                if (errormsg.compareTo("") != 0 && indeviceid != null && indeviceid.compareTo("") != 0
                        && errorShownFor != lumaniApp.thermolist_array.get(position)) {

                    // getView runs every time the row is bound, so the dialog is raised only the
                    // first time each loaded row is bound.
                    errorShownFor = lumaniApp.thermolist_array.get(position);
                    // errorShownFor is set before the dialog is shown, so rebinding the row while
                    // the dialog is up does not stack a second one. The check compares object
                    // identity, so after a new fetch, which builds new row objects, the same
                    // device's error can be shown again.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Info))
                            .setMessage(errormsg).setNegativeButton(getString(R.string.OK), null).show();

                }


                // smaller labels on en_US
                Locale current = Locale.getDefault();
                // Locale.toString gives language_COUNTRY, so only exactly en_US matches; en_GB or
                // plain en keep the layout's sizes.
                String locale = current.toString();
                TextView textview_31 = (TextView) convertView.findViewById(R.id.thermodetailitem_text31);
                // setTextSize takes scaled pixels here: 11 for text31 and text41, 10 for the other
                // four labels.
                if (locale.compareTo("en_US") == 0) {
                    textview_31.setTextSize(11);
                }
                TextView textview_33 = (TextView) convertView.findViewById(R.id.thermodetailitem_text33);
                if (locale.compareTo("en_US") == 0) {
                    textview_33.setTextSize(10);
                }
                TextView textview_35 = (TextView) convertView.findViewById(R.id.thermodetailitem_text35);
                if (locale.compareTo("en_US") == 0) {
                    textview_35.setTextSize(10);
                }
                TextView textview_41 = (TextView) convertView.findViewById(R.id.thermodetailitem_text41);
                if (locale.compareTo("en_US") == 0) {
                    textview_41.setTextSize(11);
                }
                TextView textview_43 = (TextView) convertView.findViewById(R.id.thermodetailitem_text43);
                if (locale.compareTo("en_US") == 0) {
                    textview_43.setTextSize(10);
                }
                TextView textview_45 = (TextView) convertView.findViewById(R.id.thermodetailitem_text45);
                if (locale.compareTo("en_US") == 0) {
                    textview_45.setTextSize(10);
                }


            }

            return convertView;
        }
    }


    /**
     * Acts only when connectionKind is nonzero, where it shows the OnlySupportInThroughCloud
     * warning. With connectionKind 0 it returns without doing anything.
     */
    @Override
    public void onClick(View v) {

        if (lumaniApp.connectionKind != 0) {

            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.Warning))
                    .setMessage(getString(R.string.OnlySupportInThroughCloud))
                    .setNegativeButton(getString(R.string.OK), null)
                    .show();
            return;
        }



        return;

    }

    /**
     * Runs before onActivityCreated and onStart, so the statics it sets are ready when the adapter
     * and the fetch need them. The extras bundle is read without a null check, so the launching
     * intent must carry extras. Any of the four keys may be absent, in which case it reads as
     * null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        Log.d("Fragment ListThermo", "onCreateView");

        // Stored in the static field, replacing whatever a previous instance set.
        lumaniApp = (LumaniApp) getActivity().getApplicationContext();


        // intent
        Intent intent = getActivity().getIntent();
        Bundle b = intent.getExtras();
        indisplayname = b.getString("displayname");
        ingroupname = b.getString("groupname");
        indevicemac = b.getString("devicemac");
        indeviceid = b.getString("deviceid");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_list_thermo, container, false);
    }


    /**
     * Styles the action bar, records that this fragment is running, and connects the list view to
     * a new adapter. Views are found through the activity, so the fragment layout must already be
     * attached, which is true by this callback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("Fragment ListThermo", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // Html.fromHtml turns the font tag into a white bold title. pageHeaderColor must be a
        // string that Color.parseColor accepts, such as #RRGGBB, or parseColor throws.
        String strTitle = "<font color='#FFFFFF'><b>" + getString(R.string.Sense) + "</b></font>";
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(Html.fromHtml(strTitle));
        ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
        String strSubTitle = "";
        // Prefers the display name over the device id, then appends the group. Display name "Lab"
        // and group "North" give "Lab North ", shown in a light cyan font.
        if(indisplayname != null && indisplayname.compareTo("") != 0){
            strSubTitle += indisplayname + " ";
        } else if(indeviceid != null && indeviceid.compareTo("") != 0){
            strSubTitle += indeviceid + " ";
        }
        if( ingroupname != null && ingroupname.compareTo("") != 0){
            strSubTitle += ingroupname + " ";
        }
        strSubTitle = "<font color='#93F5FF'>"+strSubTitle+"</font>";
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(strSubTitle));

        // Set here and cleared in onDestroy, so it reads 1 from activity creation until this
        // fragment is destroyed.
        lumaniApp.alreadyRunThermoListFragment = 1;


        RelativeLayout newlinear = ( RelativeLayout ) getActivity().findViewById(R.id.thermolist_relativelayout);
        newlinear.setBackgroundResource(R.drawable.cyancrystal);

        thermolist_detail_record = (ListView) getActivity().findViewById(R.id.thermolist_detail_record);


        // create the adapter for my list
        viewAdapter = new ViewAdapter(getActivity());

        // set the adapter to background display of my list
        thermolist_detail_record.setAdapter(viewAdapter);

        // we must add that, to handle the selections of an item in my list
        thermolist_detail_record.setOnItemSelectedListener(this);
        thermolist_detail_record.setOnItemClickListener(this);
        // Returning true consumes the long press, so the list view does not go on to treat it as a
        // click; nothing else happens.
        thermolist_detail_record.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


                return true;
            }

        });

        return;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("Fragment ListThermo", "onAttach");
        return;
    }

    /**
     * Each time the fragment becomes visible, the list is emptied and fetched again, so returning
     * from another screen shows fresh readings after a brief empty list.
     */
    @Override
    public void onStart() {
        super.onStart();

        Log.d("Fragment ListThermo", "onStart");

        // Cleared first so stale rows are not shown while the request runs. If the fetch ends in
        // an error, the list stays empty.
        ClearListThermo();

        // Returns at once; the rows arrive when the worker thread posts them.
        DoListThermo();

        return;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Fragment ListThermo", "onResume");
        return;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Fragment ListThermo", "onPause");
        return;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment ListThermo", "onStop");
        return;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Fragment ListThermo", "onDestroyView");
        return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset in onDestroy rather than in onDestroyView, so the flag covers the whole life of
        // the fragment instance.
        lumaniApp.alreadyRunThermoListFragment = 0;
        Log.d("Fragment ListThermo", "onDestroy");
        return;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment ListThermo", "onDetach");
        return;
    }


    /**
     * Item clicks and selections are accepted but trigger nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

        return;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {

        return;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

        return;
    }


}
