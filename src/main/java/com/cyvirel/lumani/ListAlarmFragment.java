/*
 * Fetches a device list from a server on a background thread and lists the devices whose
 * temperature or humidity reading is missing, "N/A" or not a number, along with alarm flags
 * decoded from each one's zonestatus string. onCreateView copies the group name, device id,
 * display name and MAC from the activity's intent into static fields. onActivityCreated sets the
 * action bar titles and binds ViewAdapter to the ListView, and onStart then clears the shared list
 * and calls DoListAlarm. DoListAlarm sends a "list_sense" request and parses the reply with Gson,
 * in one of two formats chosen by lumaniApp.connectionKind. It then changes
 * lumaniApp.alarmlist_array on the UI thread under mutexReceiveAlarmList, and ViewAdapter reads
 * that same list to size and draw each row.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ListAlarmFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
    /**
     * Application object, assigned in onCreateView. Because it is static, every instance of this
     * fragment shares it, and ClearListAlarm, DoListAlarm and the adapter all dereference it, so
     * they depend on onCreateView having run first.
     */
    static LumaniApp lumaniApp;
    private ListView alarmlist_detail_record = null;
    /**
     * Request parameters copied from the activity's intent extras in onCreateView. DoListAlarm
     * reads them from its worker thread, and in the gateway branch a non-empty indeviceid narrows
     * the reply to that one device.
     */
    static public String ingroupname;
    static public String indeviceid;
    static public String indisplayname;
    static public String indevicemac;
    /**
     * Created in onActivityCreated. Every refresh Runnable posted by ClearListAlarm and
     * DoListAlarm calls notifyDataSetChanged on it, so it must be set before onStart runs.
     */
    private ViewAdapter viewAdapter;
    /**
     * Defaults to 0. When set to 1, the gateway branch queries zonestatus for every device
     * regardless of its readings. The cloud branch instead accepts any device with a missing
     * reading even when its zonestatus is empty or "success".
     */
    public int testAllSense=0;
    /**
     * The Handler binds to the looper of the thread that constructs the fragment. DoListAlarm's
     * worker posts its error dialog and its list changes through it, so that this work runs on
     * that thread and not on the worker.
     */
    private Handler mRedrawHandler = new Handler(); //for show dialog used

    /**
     * The framework recreates fragments through a public no-argument constructor. Any state this
     * fragment needs is read later from the activity's intent, not passed in here.
     */
    public ListAlarmFragment() {
        // Required empty public constructor
    }

    /**
     * Empties the shared list at once on the calling thread while holding the mutex, then has the
     * UI thread redraw. When the fragment is detached, the redraw is skipped, but the list is
     * still cleared.
     */
    public void ClearListAlarm() {
        synchronized (lumaniApp.mutexReceiveAlarmList) {
            lumaniApp.alarmlist_array.clear();
        }
        if (getActivity() != null) {
            // When called from onStart this is already the UI thread, so runOnUiThread runs the
            // redraw immediately instead of queueing it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Returns at once and does all network work on a new thread, because the server calls block
     * until a reply arrives. Results reach the list only through Runnables posted back to the UI
     * thread, and each one rechecks or relies on the fragment still being attached.
     */
    public void DoListAlarm() {
        new Thread(new Runnable() { //start sending list thread
            @Override
            public void run() {
                boolean isAppExecute = false; //set once at least one entry was added

                String REQUEST = "list_sense";
                // Blocks this worker until the server answers. The reply string is checked for
                // valid JSON before either branch parses it.
                String reply_json = lumaniApp.SendListGroupActionToServer(REQUEST, ingroupname, indevicemac,indeviceid,130);

                // The request may take long enough for the fragment to detach. Without this check,
                // the getString and getActivity calls below would run against a fragment with no
                // activity.
                if (getActivity() == null) {   //if app exit, no need to process below
                    return;
                }

                // A nonzero connectionKind parses the reply as a single Gw_Response and may query
                // each device again. Zero parses it as a Lumani_Gw_Response carrying one of three
                // nested layouts. In this branch an invalid JSON reply produces no dialog and
                // leaves the list as it was.
                if (lumaniApp.connectionKind != 0) { //MARKTEST_GW
                    if (lumaniApp.isJSONValid(reply_json)) {
                        LumaniApp.Gw_Response gwInform = null;
                        Gson gson = new Gson();

                        gwInform = gson.fromJson(reply_json, LumaniApp.Gw_Response.class);
                        // Replies carrying any other cmd are ignored, and the list stays as
                        // ClearListAlarm left it.
                        if (gwInform != null && gwInform.cmd.compareTo("list_sense") == 0) { //if reply is really list_sense command
                            // An "error" status shows the server's own message in a dialog, and no
                            // rows are added.
                            if (gwInform.status.compareTo("error") == 0) {
                                //need show dialog for error
                                final String errmsg = gwInform.error.msg;
                                // The dialog runs later on the handler's thread, so it checks
                                // getActivity again, since the fragment may have detached after
                                // the post.
                                Runnable myRun = new Runnable() {
                                    public void run() {
                                        if (getActivity() != null) {
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle(getString(R.string.error))
                                                    .setMessage(errmsg)
                                                    .setNegativeButton(getString(R.string.OK), null).show();
                                        }
                                    }
                                };
                                mRedrawHandler.post(myRun);
                                isAppExecute = false;
                            } else if (gwInform.devices != null) { //success
                                // The clear posted just below goes onto the same handler queue as
                                // every row added in this loop. Because the queue runs in order,
                                // the old rows are gone before the first new one appears.
                                int size = gwInform.devices.size();
                                // The old rows are removed on the UI thread before the rows
                                // this loop posts. If no device qualifies, the list ends up empty.
                                mRedrawHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Holding the mutex keeps this clear from interleaving
                                        // with the other code that changes alarmlist_array while
                                        // holding it.
                                        synchronized (lumaniApp.mutexReceiveAlarmList) {
                                            lumaniApp.alarmlist_array.clear();
                                        }
                                        viewAdapter.notifyDataSetChanged();
                                    }
                                });
                                isAppExecute = false;
                                for (int i = 0; i < size; i++) {
                                    // With a non-empty indeviceid, only the device whose deviceid
                                    // matches exactly is kept. For example, indeviceid "S01" with
                                    // devices "S01" and "S02" yields at most one row. A null or
                                    // empty indeviceid keeps every device.
                                    if (indeviceid != null && indeviceid.compareTo("") != 0) { //deviceid must match given deviceid
                                        if (!(indeviceid != null && gwInform.devices.get(i).deviceid != null && indeviceid.compareTo(gwInform.devices.get(i).deviceid) == 0)) { //only show same device
                                            continue;
                                        }
                                    }
                                    // Each part is appended only when it is non-null and neither
                                    // "N/A" nor empty, and each is followed by a space. For
                                    // example, deviceid "S01", alias "Hall" and model "N/A" give
                                    // name "S01 " and description "Hall ".
                                    GwListArray node = new GwListArray();
                                    node.name = "";
                                    if (gwInform.devices.get(i).deviceid != null && gwInform.devices.get(i).deviceid.compareTo("N/A") != 0 && gwInform.devices.get(i).deviceid.compareTo("") != 0) {
                                        node.name += gwInform.devices.get(i).deviceid + " ";
                                    }
                                    node.description = "";
                                    if (gwInform.devices.get(i).alias != null && gwInform.devices.get(i).alias.compareTo("N/A") != 0 && gwInform.devices.get(i).alias.compareTo("") != 0) {
                                        node.description += gwInform.devices.get(i).alias + " ";
                                    }
                                    if (gwInform.devices.get(i).model != null && gwInform.devices.get(i).model.compareTo("N/A") != 0 && gwInform.devices.get(i).model.compareTo("") != 0) {
                                        node.description += gwInform.devices.get(i).model + " ";
                                    }
                                    // Every node from this reply shares the same gwInform, and
                                    // node.device is the parsed list element itself.
                                    node.gw = gwInform;
                                    node.device = gwInform.devices.get(i);

                                    // A device is queried when testAllSense is 1, or when its
                                    // temperature or its humidity is null, empty, "N/A" or parses
                                    // to NaN. Thanks to short-circuit order, parseFloat only sees
                                    // strings that passed the null, empty and "N/A" tests. The
                                    // trailing false leaves the result unchanged. For example,
                                    // temperature "23.5" with humidity "N/A" qualifies.
                                    if(testAllSense==1 ||
                                   node.device.temperature == null || node.device.temperature.compareTo("") == 0 || node.device.temperature.compareTo("N/A") == 0 || Float.isNaN(Float.parseFloat(node.device.temperature)) ||
                                   node.device.humidity == null || node.device.humidity.compareTo("") == 0 || node.device.humidity.compareTo("N/A") == 0 || Float.isNaN(Float.parseFloat(node.device.humidity)) ||
                                   false
                                            ){
                                        {
                                            String reply_zone_json = "";
                                            // A second blocking request is made for each
                                            // qualifying device, passing its deviceid together
                                            // with the gateway account and password held by
                                            // lumaniApp.
                                            reply_zone_json = lumaniApp.RedirectZonestatusCommandToServer(gwInform.devices.get(i).deviceid, lumaniApp.myUserAccountGateway.toString(), lumaniApp.myUserPassGateway.toString());
                                            if (lumaniApp.isJSONValid(reply_zone_json)) {
                                                LumaniApp.Gw_Response deviceInform = null;

                                                deviceInform = gson.fromJson(reply_zone_json, LumaniApp.Gw_Response.class);
                                                // A reply that is not a zonestatus reply, or that
                                                // has no status, skips this device without adding a
                                                // row. An invalid JSON reply skips it the same way,
                                                // by falling through.
                                                if (deviceInform == null || deviceInform.cmd.compareTo("zonestatus") != 0 || deviceInform.status == null) { //not a valid zonestatus reply
                                                    continue;
                                                } else { //valid zonestatus reply
                                                    String ret_str = deviceInform.status;
                                                    // Here the status field carries the zonestatus flags
                                                    // themselves. Only a value other than empty, "error"
                                                    // or "success" becomes a row. For example, "0001" is
                                                    // kept, and getView shows it as alarm 1.
                                                    if (ret_str != null && ret_str.compareTo("") != 0 &&
                                                            ret_str.compareTo("error") != 0 &&
                                                            ret_str.compareTo("success") != 0
                                                            ) {
                                                        node.zonestatus = ret_str;
                                                        // The anonymous Runnable may only capture a final
                                                        // local, so the node is copied into one. A new node
                                                        // is built on each pass, so each posted Runnable
                                                        // adds a different row.
                                                        final GwListArray addNode = node;
                                                        // Each row is posted on its own and shows up as soon
                                                        // as the handler runs it, behind the clear posted
                                                        // before the loop.
                                                        mRedrawHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                synchronized (lumaniApp.mutexReceiveAlarmList) { //finish add information to alarmlist_array
                                                                    lumaniApp.alarmlist_array.add(addNode);
                                                                }
                                                                viewAdapter.notifyDataSetChanged();
                                                            }
                                                        });
                                                        isAppExecute = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Each row already triggered its own redraw when it was added. This
                        // runOnUiThread queues one more redraw after them once at least one row
                        // qualified.
                        if (isAppExecute) { //need redraw ===> use runOnUiThread to update list
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                }
                else {
                    // Rows of a cloud reply are swapped into alarmlist_array on the UI thread.
                    final List<GwListArray> rows = new ArrayList<GwListArray>();
                    // An invalid JSON reply here logs the raw reply and shows the no-network
                    // dialog. In that case the list is not replaced.
                    if (lumaniApp.isJSONValid(reply_json)) { //MARKTEST_CLOUD
                        LumaniApp.Lumani_Gw_Response lumaniInform = null;
                        Gson gson = new Gson();

                        lumaniInform = gson.fromJson(reply_json, LumaniApp.Lumani_Gw_Response.class);
                        // Only a "listgroup" action is accepted. Any other reply adds no rows and
                        // leads to the no-data dialog below.
                        if (lumaniInform != null && lumaniInform.lumaniResponse != null && lumaniInform.lumaniResponse.action != null && lumaniInform.lumaniResponse.action.compareTo("listgroup") == 0) {
                            String lk_aln_msg = "";

                            // Three reply layouts are tried in this order: groupResponseList, then
                            // gwResponseList, then the single gwResponse. Only the first non-empty
                            // one is read, even if a later one also holds devices.
                            if (lumaniInform.groupResponseList != null && lumaniInform.groupResponseList.size() != 0) {
                                for (int i = 0; i < lumaniInform.groupResponseList.size(); i++) {
                                    if (lumaniInform.groupResponseList.get(i).devices_group != null && lumaniInform.groupResponseList.get(i).devices_group.size() != 0) {
                                        for (int j = 0; j < lumaniInform.groupResponseList.get(i).devices_group.size(); j++) {
                                            if (lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.resultcode != 0) {
                                                lk_aln_msg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.resultcode);
                                                if (lk_aln_msg.compareTo("") == 0) {
                                                    lk_aln_msg = lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.resultstatus;
                                                }
                                            }
                                            // In the cloud branches, the name joins displayname
                                            // and deviceid, and the description joins alias, model
                                            // and adjustmodel. Each part is skipped when null,
                                            // "N/A" or empty. For example, displayname "Hall" with
                                            // deviceid "S01" gives "Hall S01 ".
                                            GwListArray node = new GwListArray();
                                            node.name = "";
                                            if (lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.displayname != null && lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.displayname.compareTo("N/A") != 0 && lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.displayname.compareTo("") != 0) {
                                                node.name += lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.displayname + " ";
                                            }
                                            if (lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.deviceid != null && lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.deviceid.compareTo("N/A") != 0 && lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.deviceid.compareTo("") != 0) {
                                                node.name += lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.deviceid + " ";
                                            }
                                            node.description = "";
                                            if (lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.alias != null && lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.alias.compareTo("N/A") != 0 && lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.alias.compareTo("") != 0) {
                                                node.description += lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.alias + " ";
                                            }
                                            
                                            if (lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.model != null && lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.model.compareTo("N/A") != 0 && lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.model.compareTo("") != 0) {
                                                node.description += lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.model + " ";
                                            }
                                            if (lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.adjustmodel != null && lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.adjustmodel.compareTo("N/A") != 0 && lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.adjustmodel.compareTo("") != 0) {
                                                node.description += lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.adjustmodel + " ";
                                            }

                                            // Every node gets its own Gw_Response, filled here
                                            // from the devices_group entry rather than from an
                                            // outer gateway. Creating it needs the lumaniApp
                                            // instance because Gw_Response is an inner class.
                                            node.gw = lumaniApp.new Gw_Response(); //copy data from groupResponseList.get(i).devices_group.get(j) to node.gw
                                            node.gw.devicemac = lumaniInform.groupResponseList.get(i).devices_group.get(j).devicemac;
                                            node.gw.resultcode = lumaniInform.groupResponseList.get(i).devices_group.get(j).resultcode;
                                            node.gw.resultstatus = lumaniInform.groupResponseList.get(i).devices_group.get(j).resultstatus;

                                            node.device = lumaniInform.groupResponseList.get(i).devices_group.get(j).devices;
                                            // The device's own result code is copied onto the
                                            // node. A nonzero value makes getView overlay back4 on
                                            // the row's panel.
                                            node.resultcode = lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.resultcode;
                                            node.resultstatus = lumaniInform.groupResponseList.get(i).devices_group.get(j).devices.resultstatus;

                                            // The reading test is the same as in the gateway
                                            // branch, but testAllSense does not bypass it here. A
                                            // device with valid temperature and humidity never
                                            // becomes a row in this branch.
                                            if(
                                                node.device.temperature == null || node.device.temperature.compareTo("") == 0 || node.device.temperature.compareTo("N/A") == 0 || Float.isNaN(Float.parseFloat(node.device.temperature)) ||
                                                node.device.humidity == null || node.device.humidity.compareTo("") == 0 || node.device.humidity.compareTo("N/A") == 0 || Float.isNaN(Float.parseFloat(node.device.humidity)) ||
                                                false
                                              ){
                                                // The device's own zonestatus field decides the row
                                                // here, with no extra request. Any value other than
                                                // null, empty or "success" qualifies, and
                                                // testAllSense set to 1 accepts the device
                                                // regardless.
                                                if ( testAllSense==1 ||
                                                     (node.device.zonestatus != null && node.device.zonestatus.compareTo("") != 0 && node.device.zonestatus.compareTo("success") != 0)
                                                   ) {
                                                    node.zonestatus=node.device.zonestatus;
                                                    // Rows are gathered in the local list and published
                                                    // together at the end, instead of being posted one
                                                    // at a time as in the gateway branch.
                                                    rows.add(node);
                                                    isAppExecute = true;
                                                }
                                            }

                                        }
                                    }
                                }
                            }else if (lumaniInform.gwResponseList != null && lumaniInform.gwResponseList.size() != 0) {
                                for (int i = 0; i < lumaniInform.gwResponseList.size(); i++) {
                                    // Gateway entries without a devices list are skipped. An empty
                                    // list just runs the inner loop zero times.
                                    if (lumaniInform.gwResponseList.get(i).devices == null) {
                                        continue;
                                    }
                                    for (int j = 0; j < lumaniInform.gwResponseList.get(i).devices.size(); j++) {
                                        if (lumaniInform.gwResponseList.get(i).devices.get(j).resultcode != 0) {
                                            lk_aln_msg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(lumaniInform.gwResponseList.get(i).devices.get(j).resultcode);
                                            if (lk_aln_msg.compareTo("") == 0) {
                                                lk_aln_msg = lumaniInform.gwResponseList.get(i).devices.get(j).resultstatus;
                                            }
                                        }
                                        GwListArray node = new GwListArray();
                                        node.name = "";
                                        if (lumaniInform.gwResponseList.get(i).devices.get(j).displayname != null && lumaniInform.gwResponseList.get(i).devices.get(j).displayname.compareTo("N/A") != 0 && lumaniInform.gwResponseList.get(i).devices.get(j).displayname.compareTo("") != 0) {
                                            node.name += lumaniInform.gwResponseList.get(i).devices.get(j).displayname + " ";
                                        }
                                        if (lumaniInform.gwResponseList.get(i).devices.get(j).deviceid != null && lumaniInform.gwResponseList.get(i).devices.get(j).deviceid.compareTo("N/A") != 0 && lumaniInform.gwResponseList.get(i).devices.get(j).deviceid.compareTo("") != 0) {
                                            node.name += lumaniInform.gwResponseList.get(i).devices.get(j).deviceid + " ";
                                        }
                                        node.description = "";
                                        if (lumaniInform.gwResponseList.get(i).devices.get(j).alias != null && lumaniInform.gwResponseList.get(i).devices.get(j).alias.compareTo("N/A") != 0 && lumaniInform.gwResponseList.get(i).devices.get(j).alias.compareTo("") != 0) {
                                            node.description += lumaniInform.gwResponseList.get(i).devices.get(j).alias + " ";
                                        }
                                        if (lumaniInform.gwResponseList.get(i).devices.get(j).model != null && lumaniInform.gwResponseList.get(i).devices.get(j).model.compareTo("N/A") != 0 && lumaniInform.gwResponseList.get(i).devices.get(j).model.compareTo("") != 0) {
                                            node.description += lumaniInform.gwResponseList.get(i).devices.get(j).model + " ";
                                        }
                                        if (lumaniInform.gwResponseList.get(i).devices.get(j).adjustmodel != null && lumaniInform.gwResponseList.get(i).devices.get(j).adjustmodel.compareTo("N/A") != 0 && lumaniInform.gwResponseList.get(i).devices.get(j).adjustmodel.compareTo("") != 0) {
                                            node.description += lumaniInform.gwResponseList.get(i).devices.get(j).adjustmodel + " ";
                                        }

                                        // The devicemac and result fields come from the gateway
                                        // entry, so all devices under one gateway carry the same
                                        // values. Each still gets a separate Gw_Response object.
                                        node.gw = lumaniApp.new Gw_Response(); //copy data from gwResponseList.get(i) to node.gw
                                        node.gw.devicemac = lumaniInform.gwResponseList.get(i).devicemac;
                                        node.gw.resultcode = lumaniInform.gwResponseList.get(i).resultcode;
                                        node.gw.resultstatus = lumaniInform.gwResponseList.get(i).resultstatus;

                                        node.device = lumaniInform.gwResponseList.get(i).devices.get(j);
                                        node.resultcode = lumaniInform.gwResponseList.get(i).devices.get(j).resultcode;
                                        node.resultstatus = lumaniInform.gwResponseList.get(i).devices.get(j).resultstatus;

                                        if(
                                             (node.device.temperature == null || node.device.temperature.compareTo("") == 0 || node.device.temperature.compareTo("N/A") == 0 || Float.isNaN(Float.parseFloat(node.device.temperature)) ||
                                              node.device.humidity == null || node.device.humidity.compareTo("") == 0 || node.device.humidity.compareTo("N/A") == 0 || Float.isNaN(Float.parseFloat(node.device.humidity)) ||
                                              false)
                                           ) {
                                            if(testAllSense==1 ||
                                            (node.device.zonestatus != null && node.device.zonestatus.compareTo("") != 0 && node.device.zonestatus.compareTo("success") != 0)
                                            ){
                                                node.zonestatus=node.device.zonestatus;
                                                rows.add(node);
                                                isAppExecute = true;
                                            }
                                        }

                                    }
                                }
                            }else if (lumaniInform.gwResponse != null && lumaniInform.gwResponse.devices != null && lumaniInform.gwResponse.devices.size() != 0) {
                                // This is the single-gateway layout, handled like one
                                // gwResponseList entry.
                                for (int j = 0; j < lumaniInform.gwResponse.devices.size(); j++) {
                                    if (lumaniInform.gwResponse.devices.get(j).resultcode != 0) {
                                        lk_aln_msg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(lumaniInform.gwResponse.devices.get(j).resultcode);
                                        if (lk_aln_msg.compareTo("") == 0) {
                                            lk_aln_msg = lumaniInform.gwResponse.devices.get(j).resultstatus;
                                        }
                                    }
                                    GwListArray node = new GwListArray();
                                    node.name = "";
                                    if (lumaniInform.gwResponse.devices.get(j).displayname != null && lumaniInform.gwResponse.devices.get(j).displayname.compareTo("N/A") != 0 && lumaniInform.gwResponse.devices.get(j).displayname.compareTo("") != 0) {
                                        node.name += lumaniInform.gwResponse.devices.get(j).displayname + " ";
                                    }
                                    if (lumaniInform.gwResponse.devices.get(j).deviceid != null && lumaniInform.gwResponse.devices.get(j).deviceid.compareTo("N/A") != 0 && lumaniInform.gwResponse.devices.get(j).deviceid.compareTo("") != 0) {
                                        node.name += lumaniInform.gwResponse.devices.get(j).deviceid + " ";
                                    }
                                    node.description = "";
                                    if (lumaniInform.gwResponse.devices.get(j).alias != null && lumaniInform.gwResponse.devices.get(j).alias.compareTo("N/A") != 0 && lumaniInform.gwResponse.devices.get(j).alias.compareTo("") != 0) {
                                        node.description += lumaniInform.gwResponse.devices.get(j).alias + " ";
                                    }
                                    if (lumaniInform.gwResponse.devices.get(j).model != null && lumaniInform.gwResponse.devices.get(j).model.compareTo("N/A") != 0 && lumaniInform.gwResponse.devices.get(j).model.compareTo("") != 0) {
                                        node.description += lumaniInform.gwResponse.devices.get(j).model + " ";
                                    }
                                    if (lumaniInform.gwResponse.devices.get(j).adjustmodel != null && lumaniInform.gwResponse.devices.get(j).adjustmodel.compareTo("N/A") != 0 && lumaniInform.gwResponse.devices.get(j).adjustmodel.compareTo("") != 0) {
                                        node.description += lumaniInform.gwResponse.devices.get(j).adjustmodel + " ";
                                    }

                                    node.gw = lumaniApp.new Gw_Response(); //copy data from gwResponse to node.gw
                                    node.gw.devicemac = lumaniInform.gwResponse.devicemac;
                                    node.gw.resultcode = lumaniInform.gwResponse.resultcode;
                                    node.gw.resultstatus = lumaniInform.gwResponse.resultstatus;

                                    node.device = lumaniInform.gwResponse.devices.get(j);
                                    node.resultcode = lumaniInform.gwResponse.devices.get(j).resultcode;
                                    node.resultstatus = lumaniInform.gwResponse.devices.get(j).resultstatus;

                                    if(
                                         (node.device.temperature == null || node.device.temperature.compareTo("") == 0 || node.device.temperature.compareTo("N/A") == 0 || Float.isNaN(Float.parseFloat(node.device.temperature)) ||
                                          node.device.humidity == null || node.device.humidity.compareTo("") == 0 || node.device.humidity.compareTo("N/A") == 0 || Float.isNaN(Float.parseFloat(node.device.humidity)) ||
                                          false)
                                       ) {
                                        if(testAllSense==1 ||
                                            (node.device.zonestatus != null && node.device.zonestatus.compareTo("") != 0 && node.device.zonestatus.compareTo("success") != 0)
                                        ){
                                            node.zonestatus=node.device.zonestatus;
                                            rows.add(node);
                                            isAppExecute = true;
                                        }
                                    }
                                }
                            }
                        }

                        // If nothing qualified, an informational dialog is shown and the list is
                        // left untouched. When reached through onStart, that means the list stays
                        // as ClearListAlarm emptied it.
                        if (isAppExecute == false) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {
                                            new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoDataFound)).setNegativeButton(getString(R.string.OK), null).show();
                                        }
                                    }
                                });
                            }
                        }
                    }else{
                        // Logs the raw reply under the MARKTEST tag before telling the user there
                        // is no connection.
                        Log.d("MARKTEST", "MARKTEST:  server result: " + reply_json);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoNetworkConnection)).setNegativeButton(getString(R.string.OK), null).show();
                                }
                            });
                        }
                    }
                    // The rows replace the list only when at least one was added.
                    if (isAppExecute == true) { //need redraw ===> use runOnUiThread to update list
                        // Clearing and refilling happen in one synchronized block on the UI
                        // thread. Other code that holds the mutex therefore sees either the old
                        // rows or the new ones, never a half-built list.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (lumaniApp.mutexReceiveAlarmList) {
                                        lumaniApp.alarmlist_array.clear();
                                        lumaniApp.alarmlist_array.addAll(rows);
                                    }
                                    viewAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * When connectionKind is nonzero, this shows a warning that the feature is only available
     * through the cloud. When it is zero, the click does nothing.
     */
    @Override
    public void onClick(View v) {
        if (lumaniApp.connectionKind != 0) { //only supported through cloud
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.Warning))
                    .setMessage(getString(R.string.OnlySupportInThroughCloud))
                    .setNegativeButton(getString(R.string.OK), null).show();
            return;
        }
    }

    /**
     * Backs the ListView directly with lumaniApp.alarmlist_array instead of holding its own copy.
     * Each redraw therefore reflects whatever the shared list holds at that moment.
     */
    private class ViewAdapter extends BaseAdapter {
        private Context context;

        public ViewAdapter(Context context) {
            this.context = context;
        }

        public void addText(String text){
        }

        public void addImage(int position) {
        }

        public void remove(int position){
        }

        public void removeAll(){
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView draws nothing instead of failing.
            if(lumaniApp.alarmlist_array == null) {
                return 0;
            }else {
                return lumaniApp.alarmlist_array.size();
            }
         }

        @Override
        public Object getItem(int position) {
            // A position past the end yields an empty string rather than throwing an exception. A
            // null list yields null.
            if(lumaniApp.alarmlist_array == null) {
                return null;
            } else if(position >= lumaniApp.alarmlist_array.size()) {
                return "";
            } else {
                return lumaniApp.alarmlist_array.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new alarmdetailitem layout with no parent, and the text views
            // and background container are then looked up inside it.
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.alarmdetailitem, null);

            TextView textView1 = (TextView) layout.findViewById(R.id.alarmdetailitem_text1);
            TextView textView2 = (TextView) layout.findViewById(R.id.alarmdetailitem_text2);
            TextView textView3 = (TextView) layout.findViewById(R.id.alarmdetailitem_text3);
            LinearLayout alarmdetailitem_linearLayout    = (LinearLayout) layout.findViewById(R.id.alarmdetailitem_linearLayout);

            // When the list shrank between getCount and this call, the freshly inflated row is
            // returned without any text.
            if(position >= lumaniApp.alarmlist_array.size()){
                Log.d("MARKTEST", "MARKTEST: ?????ListGroup getView, position error  ");
                return layout;
            }
            if(lumaniApp.alarmlist_array == null) {
                Log.d("MARKTEST", "MARKTEST: ?????ListGroup getView, null  ");
            }else{
                textView1.setText(lumaniApp.alarmlist_array.get(position).name);
                textView2.setText(lumaniApp.alarmlist_array.get(position).description);
                final Resources res = getResources(); //added for background shadow
                final Drawable[] layers = new Drawable[2]; //added for background shadow

                //zonestatus flags from the last character: alarm 1, alarm 2, tampered, low battery
                String lk_zonestatus=lumaniApp.alarmlist_array.get(position).zonestatus;
                // The zonestatus string is read as four flag characters, starting from index 3.
                // Index 3 means alarm 1, index 2 alarm 2, index 1 tampered and index 0 low
                // battery. For example, "0101" gives the alarm-1 and tampered labels and a count
                // of 2.
                char first_char;
                int ln_alarmNumber=0;
                String rmsg="";
                // Strings shorter than four characters decode to no flags and show as normal. Any
                // characters after the fourth are ignored.
                if(lk_zonestatus.length() >= 4 ) {
                    first_char = lk_zonestatus.charAt(3);
                    if (first_char == '1') {
                        rmsg+=getString(R.string.Alarm) + "1 ";
                        ln_alarmNumber++;
                    }
                    first_char = lk_zonestatus.charAt(2);
                    if (first_char == '1') {
                        rmsg+=getString(R.string.Alarm) + "2 ";
                        ln_alarmNumber++;
                    }
                    first_char = lk_zonestatus.charAt(1);
                    if (first_char == '1') {
                        rmsg+=getString(R.string.Tempered) + " ";
                        ln_alarmNumber++;
                    }
                    first_char = lk_zonestatus.charAt(0);
                    if (first_char == '1') {
                        rmsg+=getString(R.string.LowBattery)+" ";
                        ln_alarmNumber++;
                    }
                }
                // Any set flag selects the red thermo_panel_r background, and no flags select
                // thermo_panel. A nonzero resultcode stacks back4 on top, since LayerDrawable
                // draws later layers over earlier ones.
                if(ln_alarmNumber>0) { //alarm
                    textView3.setText(rmsg);
                    if (lumaniApp.alarmlist_array.get(position).resultcode != 0) {
                        layers[0] = res.getDrawable(R.drawable.thermo_panel_r);
                        layers[1] = res.getDrawable(R.drawable.back4);
                        LayerDrawable layerDrawable = new LayerDrawable(layers);
                        alarmdetailitem_linearLayout.setBackgroundDrawable(layerDrawable); //added for background shadow
                    }else {
                        alarmdetailitem_linearLayout.setBackgroundResource(R.drawable.thermo_panel_r);
                    }
                    
                } else { //normal

                    // With no flags set, the third line shows the normal text instead of a list of
                    // alarms.
                    textView3.setText(getString(R.string.Normal));
                    if (lumaniApp.alarmlist_array.get(position).resultcode != 0) {
                        layers[0] = res.getDrawable(R.drawable.thermo_panel);
                        layers[1] = res.getDrawable(R.drawable.back4);
                        LayerDrawable layerDrawable = new LayerDrawable(layers);
                        alarmdetailitem_linearLayout.setBackgroundDrawable(layerDrawable); //added for background shadow
                    }else {
                        alarmdetailitem_linearLayout.setBackgroundResource(R.drawable.thermo_panel);
                    }
                }
            }

            return layout;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("Fragment ListAlarm", "onCreateView");
        // The application object is stored in the static field on every view creation, before any
        // other method here uses it.
        lumaniApp =(LumaniApp) getActivity().getApplicationContext();

        // Parameters come from the hosting activity's intent rather than from fragment arguments,
        // under the keys displayname, groupname, devicemac and deviceid.
        Bundle b = getActivity().getIntent().getExtras();
        indisplayname = b.getString("displayname");
        ingroupname = b.getString("groupname");
        indevicemac = b.getString("devicemac");
        indeviceid = b.getString("deviceid");

        // Passing false lets the fragment manager attach the view itself.
        return inflater.inflate(R.layout.fragment_list_alarm, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) { //setup initial_task for user interface, like button, scrollview, ..... etc
        Log.d("Fragment ListAlarm", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'><b>"+getString(R.string.Sensor)+"</b></font>")); //initial_title
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        // The subtitle prefers the display name, falls back to the device id, and appends the
        // group name when it is present. For example, an empty display name, deviceid "S01" and
        // group "Home" give "S01 Home ".
        String name="";
        if (indisplayname != null && indisplayname.compareTo("") != 0) {
            name+=indisplayname + " " ;
        }else if (indeviceid != null && indeviceid.compareTo("") != 0) {
            name+=indeviceid + " " ;
        }
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml("<font color='#93F5FF'>" + (ingroupname != null && ingroupname.compareTo("") != 0 ? (name+ingroupname+" ") : name) + "</font>")); //second title

        // Set to 1 here and reset to 0 in onDestroy, so it reads 1 between those two callbacks.
        lumaniApp.alreadyRunAlarmListFragment=1;
        RelativeLayout alarmlist_relativelayout = (RelativeLayout) getActivity().findViewById(R.id.alarmlist_relativelayout);
        alarmlist_relativelayout.setBackgroundResource(R.drawable.cyancrystal);

        // The ListView is found through the activity's view hierarchy, which already holds this
        // fragment's inflated layout by this point.
        alarmlist_detail_record = (ListView) getActivity().findViewById(R.id.alarmlist_detail_record);
        // The adapter is created here, before onStart runs, because the refresh Runnables queued
        // by ClearListAlarm and DoListAlarm call it.
        viewAdapter = new ViewAdapter(getActivity());
        alarmlist_detail_record.setAdapter(viewAdapter);

        // The click and selection callbacks below do nothing. The long-click listener returns
        // true, which consumes the event so no further long-press handling runs.
        alarmlist_detail_record.setOnItemSelectedListener(this);
        alarmlist_detail_record.setOnItemClickListener(this);
        alarmlist_detail_record.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return true;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("Fragment ListAlarm", "onAttach");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment ListAlarm", "onStart");

        // The list is emptied and fetched again every time the fragment starts, so it never shows
        // rows left over from an earlier start.
        ClearListAlarm();

        //sending cmd, receiving reply
        DoListAlarm();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Fragment ListAlarm", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Fragment ListAlarm", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment ListAlarm", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Fragment ListAlarm", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Marks that the fragment is gone, undoing the flag set in onActivityCreated.
        lumaniApp.alreadyRunAlarmListFragment=0;

        Log.d("Fragment ListAlarm", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment ListAlarm", "onDetach");
    }

    /**
     * These empty handlers satisfy the listener interfaces registered in onActivityCreated, so
     * tapping or selecting a row has no effect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
