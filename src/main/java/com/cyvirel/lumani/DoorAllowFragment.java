/*
 * Shows the door-lock devices that a server reports and lets the user edit and send an access
 * schedule for them: allow or disallow, a begin and end time, and either a weekday mask or a date
 * period. onActivityCreated wires the controls, empties the two lists held by the LumaniApp
 * object, and starts DoListDoorsinThread. That thread calls DoListDoors, which fills
 * doorallow_doorslist_array from the server, then ShowAllListView, which builds doorallow_array
 * with spacer rows between the devices for ViewAdapter to draw. The Edit menu item enables the
 * controls. Save validates them, builds one Misc_Response per selected device through
 * getAllowMiscResponseList and sends them from DoDoorLockSettinginThread, and a successful reply
 * is copied back into the matching rows. Server calls block on worker threads, widget changes are
 * posted back with runOnUiThread, and state is shared through static fields and the two LumaniApp
 * lists, each guarded by its own mutex object.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for the Begin and End buttons, which open the date/time picker. The
 * list rows are built by the inner ViewAdapter from the shared doorallow_array.
 */
public class DoorAllowFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set from the activity's application context in onCreateView and read everywhere after that,
     * including the worker threads and the adapter. It holds the shared row lists, their mutex
     * objects and the server helper methods.
     */
    static LumaniApp lumaniApp;
    private ListView DoorAllow_detail_record;
    private Handler mRedrawHandler = new Handler();
    /**
     * Created in onActivityCreated. Worker threads reach it only through runnables posted to the
     * UI thread.
     */
    private DoorAllowFragment.ViewAdapter viewAdapter;

    /**
     * Read from the activity intent in onCreateView. Modes 1 and 3 show a checkbox on each row in
     * edit mode, and modes 2 and 4 send to every device row. Modes 3 and 4 keep the time and
     * weekday controls disabled, and only modes 1 and 2 require times before saving.
     */
    public static int inallowflag = 0;   //1: selected  2: allow all select   3: selected disable   4: disable allow all select
    /**
     * The picker returns these values, and showStartString and showEndString parse them as
     * "yyyy/MM/dd HH:mm:ss". Both are reset to null in onActivityCreated because static values
     * outlive an earlier instance of the fragment. A null value blocks Save when mode 1 or 2 is
     * combined with allow.
     */
    public static String allowStartTimeStr = null;
    public static String allowEndTimeStr = null;
    /**
     * These are static so the listeners and the menu code can reach them. onDestroyView sets them
     * back to null.
     */
    static CheckBox DoorAllow_all_checkbox;
    static RadioButton DoorAllow_allow_radiobutton, DoorAllow_disallow_radiobutton, doorallow_weekmask_radiobutton, doorallow_period_radiobutton;
    String subTitle = "";
    /**
     * When 1, the options menu shows only the Edit item. When 0, Edit is hidden and every other
     * item in the menu is shown. ifShowMenu sets this value.
     */
    public int hidMenu = 1;
    /**
     * Bit i is toggled by touching chimage[i], so the first image is bit 0. getView draws bit 0 as
     * the first "S". The mask is reset to 0 in onActivityCreated, and in weekmask mode Save with
     * allow refuses a value of 0.
     */
    public byte weekdaymask;
    /**
     * Selects HH:mm against full-date formatting in showStartString, showEndString and the picker.
     * It also decides whether the mask byte or the literal "80" is sent.
     */
    public static int selectWeekmask = 1;  //0: period  1: weekmask
    /**
     * Set to 1 by the allow radio button and to 0 by disallow. A value of 0 makes editButtonEnable
     * disable the time controls and makes Save set bit 0x40 in the parameter.
     */
    public int selectallow = 1;
    /**
     * Mirrors the "all" checkbox. When 1, getAllowMiscResponseList takes every device row whatever
     * its own check flag.
     */
    public int selectAll = 0;
    Button DoorAllow_allowtimebegin_button, DoorAllow_allowtimeend_button;
    /**
     * Seven weekday images with index 0 to 6. Each index is also the bit position in weekdaymask.
     */
    ImageView chimage[];
    /**
     * When 0, getView hides the checkbox on every row. Edit mode in modes 1 and 3 sets it to 1,
     * and Save, Cancel and checking "all" set it back to 0.
     */
    int showCheckBox = 0;


    /**
     * Builds the display list from the doors list: one spacer row (datatype 1) first, then each
     * door followed by another spacer. For example, 2 doors give 5 rows: spacer, door0, spacer,
     * door1, spacer. With no doors the list holds the single leading spacer. DoListDoorsinThread
     * calls this after DoListDoors has filled the doors list.
     */
    public void ShowAllListView() {
        int i;
        final List<DoorHistoryArray> rows = new ArrayList<DoorHistoryArray>();


            // The leading separator row. getView draws a datatype 1 row with only its third
            // section visible.
            DoorHistoryArray doorhistoryRecord = new DoorHistoryArray();
            doorhistoryRecord.datatype = 1;

        rows.add(doorhistoryRecord);

        if (lumaniApp.doorallow_doorslist_array.size() != 0) {

            for (i = 0; i < lumaniApp.doorallow_doorslist_array.size(); i++) {

                // get(i) returns the record held in doorallow_doorslist_array, so setting
                // datatype here also changes the entry in the doors list, and both lists share
                // the object.
                DoorHistoryArray doorhistoryRecord1 = lumaniApp.doorallow_doorslist_array.get(i);
                doorhistoryRecord1.datatype = 0;
                rows.add(doorhistoryRecord1);

                DoorHistoryArray doorhistoryRecord2 = new DoorHistoryArray();
                doorhistoryRecord2.datatype = 1;
                rows.add(doorhistoryRecord2);
            }
        }

        // This runs on a background thread, so the rows are swapped in and the adapter refreshed
        // on the UI thread. Both are skipped when the fragment is detached.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The clear and the addAll both happen under mutexDoorAllowList. Other code
                    // that locks the same object therefore sees either the old rows or the new
                    // ones, never a half-filled list.
                    synchronized (lumaniApp.mutexDoorAllowList) {
                        lumaniApp.doorallow_array.clear();
                        lumaniApp.doorallow_array.addAll(rows);
                    }
                    viewAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Runs on a worker thread started by DoListDoorsinThread, because SendQueryActionToServer
     * blocks until the server answers. It first empties the doors list, then fills it with one
     * record per device in a "query" reply. When showerr is 1, an empty reply shows a "no data"
     * dialog and a non-JSON reply shows a "no network" dialog. Only connectionKind 0 is handled
     * past the initial clear.
     */
    public void DoListDoors(int showerr){
        String answer;

        synchronized (lumaniApp.mutexDoorAllowDoorsList) {
            lumaniApp.doorallow_doorslist_array.clear();
        }

        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    viewAdapter.notifyDataSetChanged();
                }
            });
        }

        // For any other connection kind the method ends here and the doors list stays empty.
        if(lumaniApp.connectionKind == 0){
            //############################################################################################### Server
            String modelstr = LumaniApp.DOORLOCK_ADJUSTMODEL;

            // The door-lock model string is the default. settop_adjustmodel 1 switches to the
            // set-top model, and the same string goes into both model arguments of the query.
            if (lumaniApp.settop_adjustmodel == 1) {
                modelstr = LumaniApp.SETTOPDOOR_ADJUSTMODEL;
            }

            answer = lumaniApp.SendQueryActionToServer("list", "", 0, 0, "",
                    modelstr, "", 0, 2, modelstr);

            // The query may take a while. If the fragment was detached meanwhile, the method stops
            // before calling getString or building any dialog.
            if(getActivity() == null)
                return;

            if (lumaniApp.isJSONValid(answer)==true) {
                Gson gson = new Gson();
                LumaniApp.Lumani_Gw_Response IFResponse = gson.fromJson(answer, LumaniApp.Lumani_Gw_Response.class);

                // Becomes true once at least one device record is added. It decides both whether
                // the adapter is refreshed and whether the "no data" dialog is shown.
                boolean needreset = false;

                if (IFResponse != null) {
                    if (IFResponse.lumaniResponse != null) {
                        if (IFResponse.lumaniResponse.action != null) {
                            // Only a reply whose action is "query" is read. Any other action
                            // leaves needreset false, which leads to the "no data" dialog when
                            // showerr is 1.
                            if (IFResponse.lumaniResponse.action.compareTo("query") == 0) {
                                if (IFResponse.gwResponseList != null) {
                                    if (IFResponse.gwResponseList.size() != 0) {
                                        Log.d("MARKTEST", "MARKTEST:  server response list - action: " + IFResponse.lumaniResponse.action + " cmd: " + IFResponse.lumaniResponse.cmd + " status: " + IFResponse.lumaniResponse.status);

                                        // The list is cleared again right before filling, so it
                                        // holds only the devices from this reply.
                                        synchronized (lumaniApp.mutexDoorAllowDoorsList) {
                                            lumaniApp.doorallow_doorslist_array.clear();
                                        }

                                        // Flattens the reply: every device of every gateway
                                        // becomes one record, and each record takes its gateway's
                                        // devicemac.
                                        for (int i = 0; i < IFResponse.gwResponseList.size(); i++) {
                                            for (int j = 0; j < IFResponse.gwResponseList.get(i).devices.size(); j++) {
                                                DoorHistoryArray doorhistoryRecord = new DoorHistoryArray();
                                                // The label joins the device displayname, the device
                                                // deviceid and the gateway displayname, each
                                                // followed by a space. Any part that is null, "N/A"
                                                // or empty is skipped. For example, "Front", "D1"
                                                // and "Home" give "Front D1 Home ". If every part is
                                                // skipped the label stays empty.
                                                doorhistoryRecord.name="";
                                                if (IFResponse.gwResponseList.get(i).devices.get(j).displayname != null) {
                                                    if (IFResponse.gwResponseList.get(i).devices.get(j).displayname.compareTo("N/A") != 0 && IFResponse.gwResponseList.get(i).devices.get(j).displayname.compareTo("") != 0)
                                                        doorhistoryRecord.name += IFResponse.gwResponseList.get(i).devices.get(j).displayname + " ";
                                                }

                                                if (IFResponse.gwResponseList.get(i).devices.get(j).deviceid != null) {
                                                    if (IFResponse.gwResponseList.get(i).devices.get(j).deviceid.compareTo("N/A") != 0 && IFResponse.gwResponseList.get(i).devices.get(j).deviceid.compareTo("") != 0)
                                                        doorhistoryRecord.name += IFResponse.gwResponseList.get(i).devices.get(j).deviceid + " ";
                                                }

                                                if (IFResponse.gwResponseList.get(i).displayname != null) {
                                                    if (IFResponse.gwResponseList.get(i).displayname.compareTo("N/A") != 0 && IFResponse.gwResponseList.get(i).displayname.compareTo("") != 0)
                                                    doorhistoryRecord.name += IFResponse.gwResponseList.get(i).displayname + " ";
                                                }

                                                // The raw fields are copied unchanged, including
                                                // null or "N/A" values. getView later reads the
                                                // times, weekdaymask and doordisallow to decide how
                                                // the row looks.
                                                doorhistoryRecord.deviceid=IFResponse.gwResponseList.get(i).devices.get(j).deviceid;
                                                doorhistoryRecord.displayname=IFResponse.gwResponseList.get(i).devices.get(j).displayname;
                                                doorhistoryRecord.doorAllowStartTimeStr=IFResponse.gwResponseList.get(i).devices.get(j).doorAllowStartTimeStr;
                                                doorhistoryRecord.doorAllowEndTimeStr=IFResponse.gwResponseList.get(i).devices.get(j).doorAllowEndTimeStr;
                                                doorhistoryRecord.weekdaymask=IFResponse.gwResponseList.get(i).devices.get(j).weekdaymask;
                                                doorhistoryRecord.doordisallow=IFResponse.gwResponseList.get(i).devices.get(j).doordisallow;
                                                doorhistoryRecord.devicemac = IFResponse.gwResponseList.get(i).devicemac;

                                                synchronized (lumaniApp.mutexDoorAllowDoorsList) {
                                                    lumaniApp.doorallow_doorslist_array.add(doorhistoryRecord);
                                                }

                                                needreset = true;
                                            }
                                        }

                                        // A refresh is posted only when at least one device was
                                        // added, and only while the fragment is still attached.
                                        if (needreset == true && getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    viewAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The reply parsed as JSON but yielded no device, so the user is told that no data
                // was found. This happens only on a load that asked for errors (showerr 1).
                if(showerr == 1 && needreset == false && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.NoDataFound))
                                    .setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
                }
            } else {
                // An answer that is not valid JSON is logged as is. It is reported to the user as
                // a missing network connection.
                Log.d("MARKTEST", "MARKTEST:  server result: " + answer);
                if(showerr == 1 && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.NoNetworkConnection))
                                    .setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
                }
            }
        //############################################################################################# Server
        }
    }

    /**
     * Loads the devices and shows the progress indicator while they load. DoListDoors must finish
     * before ShowAllListView, because ShowAllListView reads the doors list that DoListDoors fills.
     * Each posted runnable checks getActivity again, because the fragment can detach between
     * posting and running.
     */
    public void DoListDoorsinThread(final int showerr){
        new Thread(new Runnable() {
            public void run() {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (getActivity() != null)
                                getActivity().findViewById(R.id.DoorAllowloadingProgress).setVisibility(View.VISIBLE);
                        }
                    });
                }

                DoListDoors(showerr);
                ShowAllListView();

                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (getActivity() != null)
                                getActivity().findViewById(R.id.DoorAllowloadingProgress).setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends a schedule on a worker thread, with the progress indicator shown around the blocking
     * DoDoorLockSetting call. The activity is fetched again after the call, because the one
     * captured before it may no longer be attached.
     */
    public void DoDoorLockSettinginThread(final String setctrl, final int set_flag, final int set_setflag, final int set_extraflag, final int set_extraflag1, final String setdevicemac, final String setdeviceid, final List<LumaniApp.Misc_Response> setmiscResponseList, final String set_doorAllowStartTimeStr, final String set_doorAllowEndTimeStr, final String set_weekdaymaskStr){
        new Thread(new Runnable() {
            public void run() {
                 Activity activity = getActivity();
                 if(activity != null)
                 activity.runOnUiThread(new Runnable() {
                     public void run() {
                         if(getActivity() != null)
                            getActivity().findViewById(R.id.DoorAllowloadingProgress).setVisibility(View.VISIBLE);
                     }
                 });

                DoDoorLockSetting(setctrl, set_flag, set_setflag, set_extraflag, set_extraflag1, setdevicemac, setdeviceid, setmiscResponseList, set_doorAllowStartTimeStr, set_doorAllowEndTimeStr, set_weekdaymaskStr);

                activity = getActivity();
                if(activity != null)
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if(getActivity() != null)
                            getActivity().findViewById(R.id.DoorAllowloadingProgress).setVisibility(View.INVISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the group door-lock request and reads the reply. With status "Done", every device that
     * matches deviceid is checked, and a null or empty deviceid matches all of them. A device with
     * result code 0 has the returned schedule fields copied onto its row in doorallow_array. If no
     * device succeeds, a dialog shows the last status text that was worked out. A "Fail" reply
     * takes its text from the top-level result code or message.
     */
    public void DoDoorLockSetting(String ctrl, int flag, int setflag, int extraflag, int extraflag1, String devicemac, String deviceid, List<LumaniApp.Misc_Response> miscResponseList, String doorAllowStartTimeStr, String doorAllowEndTimeStr, String weekdaymaskStr){
        String answer;
        String resultstatus;
        //############################################################################################### Server

        answer = lumaniApp.SendDoorLockGroupActionToServer("", "", devicemac, deviceid, ctrl, flag, setflag, extraflag, extraflag1, miscResponseList, doorAllowStartTimeStr, doorAllowEndTimeStr, 1, "", weekdaymaskStr,
                null, null, null, null,
                null, null, null,
                null, null, lumaniApp.settop_adjustmodel, "0", null, null);

        // The request has already been sent whatever the connection kind. The reply is only read
        // for connectionKind 0 and while the fragment is attached.
        if(getActivity() == null)
            return;

        if(lumaniApp.connectionKind == 0) {
            boolean needreset = false;

            if (lumaniApp.isJSONValid(answer) == true) {
                // This is the text that is shown if nothing in the reply supplies a better one.
                resultstatus = getString(R.string.NoDataFound);
                Gson gson = new Gson();
                LumaniApp.Lumani_Gw_Response IFResponse = gson.fromJson(answer, LumaniApp.Lumani_Gw_Response.class);

                if (IFResponse != null) {
                    if (IFResponse.lumaniResponse != null) {
                        if (IFResponse.lumaniResponse.action != null) {
                            if (IFResponse.lumaniResponse.action.compareTo("doorlockgroup") == 0) {

                                // A "Done" status carries one result per device, nested under each
                                // gateway.
                                if (IFResponse.lumaniResponse.status.compareTo("Done") == 0) {

                                    if (IFResponse.gwResponseList != null) {
                                        if (IFResponse.gwResponseList.size() != 0) {

                                            for (int i = 0; i < IFResponse.gwResponseList.size(); i++) {
                                                for (int j = 0; j < IFResponse.gwResponseList.get(i).devices.size(); j++) {
                                                    // A null or empty deviceid accepts every device.
                                                    // Save passes "", so a save reads every result the
                                                    // server returns.
                                                    if (deviceid == null || (deviceid != null && deviceid.compareTo("") == 0) || (deviceid != null && IFResponse.gwResponseList.get(i).devices.get(j).deviceid != null && IFResponse.gwResponseList.get(i).devices.get(j).deviceid.compareTo(deviceid) == 0)) {
                                                        int resultcode = IFResponse.gwResponseList.get(i).devices.get(j).resultcode;
                                                        // When the device reports 247 and its gateway
                                                        // reports a nonzero code, the gateway's code and
                                                        // text replace the device's. In both branches the
                                                        // code is mapped to a string, and the server's own
                                                        // text is used when that mapping is empty.
                                                        if (resultcode == 247 && IFResponse.gwResponseList.get(i).resultcode != 0) {
                                                            resultcode = IFResponse.gwResponseList.get(i).resultcode;
                                                            resultstatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
                                                            if (resultstatus.compareTo("") == 0)
                                                                resultstatus = IFResponse.gwResponseList.get(i).resultstatus;
                                                        } else {
                                                            resultstatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
                                                            if (resultstatus.compareTo("") == 0)
                                                                resultstatus = IFResponse.gwResponseList.get(i).devices.get(j).resultstatus;
                                                        }

                                                        // A result code of 0 counts as success. The row with
                                                        // the same deviceid is updated, skipping spacer rows
                                                        // and stopping at the first match. ShowAllListView
                                                        // puts the same record objects into both lists, so
                                                        // the doors list sees the change too.
                                                        if (resultcode == 0) {

                                                            for (int k = 0; k < lumaniApp.doorallow_array.size(); k++) {
                                                                if (lumaniApp.doorallow_array.get(k).datatype == 0) {
                                                                    if (lumaniApp.doorallow_array.get(k).deviceid != null && IFResponse.gwResponseList.get(i).devices.get(j).deviceid != null && lumaniApp.doorallow_array.get(k).deviceid.compareTo(IFResponse.gwResponseList.get(i).devices.get(j).deviceid) == 0) {

                                                                        lumaniApp.doorallow_array.get(k).doorAllowStartTimeStr = IFResponse.gwResponseList.get(i).devices.get(j).doorAllowStartTimeStr;
                                                                        lumaniApp.doorallow_array.get(k).doorAllowEndTimeStr = IFResponse.gwResponseList.get(i).devices.get(j).doorAllowEndTimeStr;
                                                                        lumaniApp.doorallow_array.get(k).weekdaymask = IFResponse.gwResponseList.get(i).devices.get(j).weekdaymask;
                                                                        lumaniApp.doorallow_array.get(k).doordisallow = IFResponse.gwResponseList.get(i).devices.get(j).doordisallow;

                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            // A refresh is posted for each device that succeeds.
                                                            // needreset then suppresses the status dialog.
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    viewAdapter.notifyDataSetChanged();
                                                                }
                                                            });
                                                            needreset = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (IFResponse.lumaniResponse.status.compareTo("Fail") == 0) {
                                    // A result of 0 leaves the "no data" text in place. Otherwise
                                    // the code is mapped to a string, with the server message as
                                    // fallback.
                                    if (IFResponse.lumaniResponse.result != 0) {
                                        resultstatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(IFResponse.lumaniResponse.result);
                                        if (resultstatus.compareTo("") == 0)
                                            resultstatus = IFResponse.lumaniResponse.message;
                                    }
                                }
                            }
                        }
                    }
                }

                // Shown only when no device succeeded. With several failed devices, only the
                // status of the last one checked is displayed.
                if(needreset == false) {
                    final String showstring = resultstatus;
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.Info))
                                    .setMessage(showstring)
                                    .setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
                }
            } else {
                // A non-JSON answer is logged and reported as a missing network connection. No
                // rows are changed.
                final String nanswer = answer;
                Log.d("MARKTEST", "MARKTEST:  server result: " + nanswer);
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.Info))
                                .setMessage(getString(R.string.NoNetworkConnection))
                                .setNegativeButton(getString(R.string.OK), null).show();
                    }
                });
            }
        }
    }

    /**
     * Writes the begin time into its label. In weekmask mode a stored "yyyy/MM/dd HH:mm:ss" value
     * is cut down to HH:mm, so a time part of 08:30:00 shows as "08:30". Period mode keeps the
     * date and drops the seconds. A value that fails to parse is shown raw, and a null value shows
     * the expected pattern as a placeholder.
     */
    public void showStartString(){
        TextView textView;
        String text;

        if (allowStartTimeStr != null) {
            text = allowStartTimeStr;
            if (selectWeekmask == 1) {
                try {
                    SimpleDateFormat sf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date dt = sf2.parse(allowStartTimeStr);
                    sf2 = new SimpleDateFormat("HH:mm");
                    text = sf2.format(dt);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    SimpleDateFormat sf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date dt = sf2.parse(allowStartTimeStr);
                    sf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    text = sf2.format(dt);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            textView = (TextView) getActivity().findViewById(R.id.DoorAllow_allowtimebegin_text);
            textView.setText(text);

        } else {
            if (selectWeekmask == 1)
                text = "HH:mm";
            else
                text = "yyyy/MM/dd HH:mm";
            textView = (TextView) getActivity().findViewById(R.id.DoorAllow_allowtimebegin_text);
            textView.setText(text);
        }
    }

    /**
     * Same conversion as showStartString, applied to allowEndTimeStr and the end label.
     */
    public void showEndString(){
        TextView textView;
        String text;

        if (allowEndTimeStr != null) {
            text = allowEndTimeStr;
            if (selectWeekmask == 1) {
                try {
                    SimpleDateFormat sf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date dt = sf2.parse(allowEndTimeStr);
                    sf2 = new SimpleDateFormat("HH:mm");
                    text = sf2.format(dt);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    SimpleDateFormat sf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date dt = sf2.parse(allowEndTimeStr);
                    sf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    text = sf2.format(dt);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            textView = (TextView) getActivity().findViewById(R.id.DoorAllow_allowtimeend_text);
            textView.setText(text);

        } else {
            if (selectWeekmask == 1)
                text = "HH:mm";
            else
                text = "yyyy/MM/dd HH:mm";
            textView = (TextView) getActivity().findViewById(R.id.DoorAllow_allowtimeend_text);
            textView.setText(text);
        }
    }

    /**
     * Request codes 1 and 2 are the kinds that onClick passes to StartDateTimeSettingActivity, for
     * begin and end. A picker reply of RESULT_OK is expected to carry the extras "result" and
     * "timstring". Only result 1 stores the new time and redraws its label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extra;
        String message;
        int result;
        String timstring;

        switch (requestCode) {
            case 1: //time begin
                if (resultCode == Activity.RESULT_OK) {
                    extra = data.getExtras();
                    message = extra.getString("message");
                    result = extra.getInt("result");
                    timstring = extra.getString("timstring");

                    if (result == 1) {
                        allowStartTimeStr = timstring;
                        showStartString();
                    }
                }
                break;

            case 2: //time end
                if (resultCode == Activity.RESULT_OK) {
                    extra = data.getExtras();
                    message = extra.getString("message");
                    result = extra.getInt("result");
                    timstring = extra.getString("timstring");

                    if (result == 1) {
                        allowEndTimeStr = timstring;
                        showEndString();
                    }
                }
                break;
        }
    }

    /**
     * kind becomes the request code that onActivityResult switches on. The current stored string
     * and selectWeekmask are passed along so the picker can open with them. The two flags reuse an
     * existing picker activity that is already on the task stack instead of creating another one.
     */
    public void StartDateTimeSettingActivity(int kind, String source_string, int inselectTime){
        Intent dlgPicker = new Intent(getActivity(), AskDateTimeActivity.class);

        dlgPicker.putExtra("inselectTime",inselectTime);

        dlgPicker.putExtra("intimestring",source_string);
        dlgPicker.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(dlgPicker, kind);
    }

    /**
     * A request to disable always applies. A request to enable is turned into disable when the
     * mode is 3 or 4, or when disallow is selected. For example, mode 1 with disallow ends up
     * disabled. It touches the radio buttons, both time buttons and all seven weekday images, so
     * it can only run after onActivityCreated has found them.
     */
    void editButtonEnable(boolean enabled) {
        if(enabled == true) {
            if(inallowflag == 3 || inallowflag == 4)
                enabled = false;

            if(selectallow == 0)
                enabled = false;
        }

        doorallow_weekmask_radiobutton.setEnabled(enabled);
        doorallow_period_radiobutton.setEnabled(enabled);

        DoorAllow_allowtimebegin_button.setEnabled(enabled);
        DoorAllow_allowtimeend_button.setEnabled(enabled);

        if (enabled == true){
            // White text marks the buttons as active, and light grey marks them as disabled.
            DoorAllow_allowtimebegin_button.setTextColor(Color.parseColor("#FFFFFF"));
            DoorAllow_allowtimeend_button.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            DoorAllow_allowtimebegin_button.setTextColor(Color.parseColor("#CCCCCC"));
            DoorAllow_allowtimeend_button.setTextColor(Color.parseColor("#CCCCCC"));
        }

        for(int i = 0; i < 7; i++) {
            chimage[i].setEnabled(enabled);
        }
    }

    /**
     * Turns the allow/disallow radio buttons and the "all" checkbox on or off together. Edit mode
     * turns them on, and Save and Cancel turn them off.
     */
    void editAllowEnable(boolean enabled) {

        DoorAllow_allow_radiobutton.setEnabled(enabled);
        DoorAllow_disallow_radiobutton.setEnabled(enabled);

        DoorAllow_all_checkbox.setEnabled(enabled);
    }

    /**
     * Each time button opens the picker with its own request code, its stored value and the
     * current weekmask/period choice.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.DoorAllow_allowtimebegin_button:
                StartDateTimeSettingActivity(1, allowStartTimeStr, selectWeekmask);
                break;
            case R.id.DoorAllow_allowtimeend_button:
                StartDateTimeSettingActivity(2, allowEndTimeStr, selectWeekmask);
                break;

        }
    }

    /**
     * Expects the activity intent to carry extras. Bundle.getInt returns 0 when "inallowflag" is
     * absent, which gives no subtitle label and no row checkboxes. The screen is locked to
     * portrait, and the logo follows LumaniApp.cobrand.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("Fragment DoorAllow", "onCreateView");
        lumaniApp = (LumaniApp)getActivity().getApplicationContext();

        Bundle b;
        b = getActivity().getIntent().getExtras();

        inallowflag = b.getInt("inallowflag");

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if(LumaniApp.cobrand == 1)
            ((AppCompatActivity)getActivity()).getSupportActionBar().setLogo(R.drawable.aegis_1);
        else
            ((AppCompatActivity)getActivity()).getSupportActionBar().setLogo(R.drawable.lumaware_1);

		return inflater.inflate(R.layout.fragment_door_allow,
				container, false);
	}

	/**
	 * Sets up every control, then starts the first load. The order matters: each listener is
	 * attached before its setChecked(true) call so that the call runs it. chimage must exist
	 * before editButtonEnable runs, and the shared lists are cleared before the background load
	 * refills them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("Fragment DoorAllow", "onActivityCreated");

		super.onActivityCreated(savedInstanceState);

        getActivity().findViewById(R.id.DoorAllowloadingProgress).setVisibility(View.INVISIBLE);

        // Marks the fragment as running in the application object. onDestroy resets the flag to 0.
        lumaniApp.alreadyRunDoorAllowFragment =1;

        setHasOptionsMenu(true);

        // Force the overflow menu to show even on devices with a hardware menu key
        try {
            // If the hidden field is missing, getDeclaredField throws. The empty catch then leaves
            // the default menu behaviour in place.
            ViewConfiguration config = ViewConfiguration.get(getActivity());
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
        }

        // The action bar title is bold white HTML and goes through Html.fromHtml.
        String title = "<font color='#FFFFFF'><b>"+getString(R.string.Setting) +"</b></font>";
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(Html.fromHtml(title));

        ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        // subTitle is empty, so the first font tag of the subtitle wraps no text.
        subTitle = "";

        title = "<font color='#93F5FF'>" + subTitle + "</font>";
        // The name starts with a space and gets a label for mode 1 to 4. Any other mode leaves
        // just the space, shown in yellow.
        String name="\u0020";
        if(inallowflag == 1)
            name += getString(R.string.AccessSchedule);
        else if(inallowflag == 2)
            name += "Access Schedule All";
        else if(inallowflag == 3)
            name += "Disable Access Schedule";
        else if(inallowflag == 4)
            name += "Disable Access Schedule All";

        name = "<font color='#FFFF00'>" + name + "</font>";
        title+= name;

        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(title));

        RelativeLayout linearlayout01 = (RelativeLayout) getActivity().findViewById(R.id.doorallow_relativeLayout);

        linearlayout01.setBackgroundResource(R.drawable.cyancrystal);

        DoorAllow_allowtimebegin_button=(Button)getActivity().findViewById(R.id.DoorAllow_allowtimebegin_button);
        DoorAllow_allowtimebegin_button.setBackgroundResource(R.drawable.short_button_g);
        DoorAllow_allowtimebegin_button.setText(getString(R.string.Begin));
        DoorAllow_allowtimebegin_button.setTypeface(null, Typeface.BOLD);
        DoorAllow_allowtimebegin_button.setOnClickListener(this);
        DoorAllow_allowtimebegin_button.setEnabled(true);
        DoorAllow_allowtimebegin_button.setTextSize(15);
        // Returning true marks a long press as handled, so only ordinary clicks act on the button.
        // The End button below does the same.
        DoorAllow_allowtimebegin_button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        DoorAllow_allowtimeend_button=(Button)getActivity().findViewById(R.id.DoorAllow_allowtimeend_button);
        DoorAllow_allowtimeend_button.setBackgroundResource(R.drawable.short_button_g);
        DoorAllow_allowtimeend_button.setText(getString(R.string.End));
        DoorAllow_allowtimeend_button.setTypeface(null, Typeface.BOLD);
        DoorAllow_allowtimeend_button.setOnClickListener(this);
        DoorAllow_allowtimeend_button.setEnabled(true);
        DoorAllow_allowtimeend_button.setTextSize(15);
        DoorAllow_allowtimeend_button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Static values would otherwise keep the times chosen in an earlier instance.
        allowStartTimeStr = null;
        allowEndTimeStr = null;

        DoorAllow_detail_record=(ListView)getActivity().findViewById(R.id.DoorAllow_detail_record);
        viewAdapter=new ViewAdapter(getActivity());
        DoorAllow_detail_record.setAdapter(viewAdapter);
        DoorAllow_detail_record.setOnItemClickListener(this);
        DoorAllow_detail_record.setDivider(null);

        chimage = new ImageView[7];
        chimage[0] = (ImageView) getView().findViewById(R.id.doorallow_image0);
        chimage[1] = (ImageView) getView().findViewById(R.id.doorallow_image1);
        chimage[2] = (ImageView) getView().findViewById(R.id.doorallow_image2);
        chimage[3] = (ImageView) getView().findViewById(R.id.doorallow_image3);
        chimage[4] = (ImageView) getView().findViewById(R.id.doorallow_image4);
        chimage[5] = (ImageView) getView().findViewById(R.id.doorallow_image5);
        chimage[6] = (ImageView) getView().findViewById(R.id.doorallow_image6);

        // Every day starts with its green image, which matches weekdaymask being reset to 0 below.
        for(int i = 0; i < 7; i++) {
            chimage[i].setImageDrawable(getResources().getDrawable(lumaniApp.defaultWeekdays_g[i]));
            // Android calls a touch listener only while its view is enabled, so editButtonEnable
            // decides whether taps toggle days. Every action returns true, so each touch is
            // consumed and toggles only on ACTION_DOWN.
            chimage[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int i, position;

                    int action = event.getAction();
                    byte mask;

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:   //touch
                            position = 0;
                            for(i = 0; i < 7; i++) {
                                if (v == chimage[i]) {
                                    position = i;
                                    break;
                                }
                            }

                            // For example, the third image gives position 2 and mask 0x04. A clear
                            // bit is set and the image turns red. A set bit is cleared with ~mask
                            // (0xFB) and the image turns back to green.
                            mask = (byte) (1 << position);


                            if ((weekdaymask & mask) == 0) {
                                chimage[position].setImageDrawable(getResources().getDrawable(lumaniApp.defaultWeekdays_r[position]));
                                weekdaymask |= mask;
                            } else {
                                chimage[position].setImageDrawable(getResources().getDrawable(lumaniApp.defaultWeekdays_g[position]));
                                mask = (byte) ~mask;
                                weekdaymask &= mask;
                            }
                            return true;

                        case MotionEvent.ACTION_MOVE:   //touch
                            return true;

                        case MotionEvent.ACTION_UP:   //release touch
                            return true;
                    }
                    return true;
                }
            });
        }

        // Starts with no weekday selected. In weekmask mode, Save with allow refuses to send until
        // at least one day is toggled on.
        weekdaymask=0;

        doorallow_weekmask_radiobutton = (RadioButton) getView().findViewById(R.id.doorallow_weekmask_radiobutton);
        // Reacts only when this button becomes checked. The weekday row is shown and both time
        // labels are redrawn in HH:mm form.
        doorallow_weekmask_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectWeekmask = 1;
                    LinearLayout linearlayout = (LinearLayout) getActivity().findViewById(R.id.doorallow_weekday_linearlayout);
                    linearlayout.setVisibility(View.VISIBLE);
                    showStartString();
                    showEndString();
                }
            }
        });

        doorallow_period_radiobutton = (RadioButton) getView().findViewById(R.id.doorallow_period_radiobutton);
        // Period mode hides the weekday row and redraws both labels with the date included.
        doorallow_period_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectWeekmask = 0;
                    LinearLayout linearlayout = (LinearLayout) getActivity().findViewById(R.id.doorallow_weekday_linearlayout);
                    linearlayout.setVisibility(View.GONE);
                    showStartString();
                    showEndString();
                }
            }
        });

        // The listener is already attached, so this sets selectWeekmask to 1 and writes the HH:mm
        // placeholders.
        doorallow_weekmask_radiobutton.setChecked(true);

        selectallow = 1;

        DoorAllow_allow_radiobutton = (RadioButton) getView().findViewById(R.id.DoorAllow_allow_radiobutton);
        DoorAllow_allow_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectallow = 1;
                    editButtonEnable(true);
                }
            }
        });

        DoorAllow_disallow_radiobutton = (RadioButton) getView().findViewById(R.id.DoorAllow_disallow_radiobutton);
        DoorAllow_disallow_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectallow = 0;
                    editButtonEnable(false);
                }
            }
        });

        // This runs the allow listener, which calls editButtonEnable(true). The controls are
        // turned off again by editButtonEnable(false) further down, before the user can touch
        // them.
        DoorAllow_allow_radiobutton.setChecked(true);

        selectAll = 0;

        DoorAllow_all_checkbox = (CheckBox) getView().findViewById(R.id.DoorAllow_all_checkbox);
        // Checking "all" hides the per-row checkboxes, because every device will be sent.
        // Unchecking shows them again. The redraw is posted through the handler, so it runs after
        // the current event has been handled.
        DoorAllow_all_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    selectAll = 1;
                    showCheckBox = 0;
                } else {
                    selectAll = 0;
                    showCheckBox = 1;
                }
                Runnable r = new Runnable() {
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                };
                mRedrawHandler.post(r);
            }
        });

        // The screen starts in view mode, with only the Edit item shown.
        ifShowMenu(0);

        editButtonEnable(false);
        editAllowEnable(false);

        // Empties both shared lists under their own mutex, so rows from an earlier visit are not
        // drawn while the new load runs.
        synchronized (lumaniApp.mutexDoorAllowList) {
            lumaniApp.doorallow_array.clear();
        }

        synchronized (lumaniApp.mutexDoorAllowDoorsList) {
            lumaniApp.doorallow_doorslist_array.clear();
        }

        // showerr 1 makes the first load report an empty or failed answer in a dialog.
        DoListDoorsinThread(1);
    }

    /**
     * Kind 1 enters edit mode, and any other value leaves it. invalidateOptionsMenu makes the
     * activity rebuild its menu, which runs onCreateOptionsMenu again with the new hidMenu.
     */
    public void ifShowMenu(int kind){
        if(kind == 1)
            hidMenu=0;
        else
            hidMenu=1;

        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing before inflating stops the items from being added again on every rebuild.
        menu.clear();

        inflater.inflate(R.menu.editsavemenu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        if(hidMenu == 0) {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == R.id.editsavemenu_edit)
                    menu.getItem(i).setVisible(false);
                else
                    menu.getItem(i).setVisible(true);
            }
        } else {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == R.id.editsavemenu_edit)
                    menu.getItem(i).setVisible(true);
                else
                    menu.getItem(i).setVisible(false);
            }
        }
    }

    /**
     * Called when entering edit mode, so row selections from an earlier edit do not carry over
     * into the next save.
     */
    void cleanDoorAllowArrayCheck(){
        int size;

        if(lumaniApp.doorallow_array != null) {
            size = lumaniApp.doorallow_array.size();

            for (int i = 0; i < size; i++)
                lumaniApp.doorallow_array.get(i).check = 0;
        }
    }

        /**
         * Appends one Misc_Response to the caller's list for each selected device row, filled with
         * the chosen times, the mask string and the GMT offset in minutes. Spacer rows are
         * skipped. In weekmask mode the single mask byte goes through toHexString; period mode
         * sends "80", the value getView treats as a period schedule. Returns 1 if anything was
         * added, otherwise 0.
         */
        public int getAllowMiscResponseList(List<LumaniApp.Misc_Response> miscResponseList){
        int foundone = 0;
        String tempdeviceid, tempdevicemac;
        String weekmaskStr = "";

        LumaniApp.Misc_Response miscResponse;

        for(int i = 0; i < lumaniApp.doorallow_array.size(); i++) {
            // Modes 2 and 4, or the "all" checkbox, select every row. Modes 1 and 3 select only
            // rows whose checkbox set check to 1. In any other mode nothing is selected unless
            // "all" is checked.
            if(inallowflag == 2 || inallowflag == 4 || selectAll == 1 || ((inallowflag == 1 || inallowflag == 3) && lumaniApp.doorallow_array.get(i).check == 1)) {
                if (lumaniApp.doorallow_array.get(i).datatype == 0) { //deviceid
                    tempdeviceid = lumaniApp.doorallow_array.get(i).deviceid;
                    tempdevicemac = lumaniApp.doorallow_array.get(i).devicemac;

                    if (selectWeekmask == 1) {
                        byte mask[] = new byte[1];
                        mask[0] = weekdaymask;
                        weekmaskStr = LumaniApp.toHexString(mask, 0, mask.length);
                    } else {
                        weekmaskStr = "80";
                    }

                    miscResponse = lumaniApp.new Misc_Response();

                    miscResponse.deviceid = tempdeviceid;
                    miscResponse.devicemac = tempdevicemac;
                    miscResponse.doorAllowStartTimeStr = allowStartTimeStr;
                    miscResponse.doorAllowEndTimeStr = allowEndTimeStr;
                    miscResponse.weekdaymask = weekmaskStr;
                    miscResponse.gmtminoffsetMin = String.valueOf(lumaniApp.getGMToffsetMin());

                    miscResponseList.add(miscResponse);
                    foundone = 1;
                }
            }
        }

        return foundone;
    }

    /**
     * Switches between view mode and edit mode. Edit enables the controls, Save validates the
     * input, leaves edit mode and sends, and Cancel leaves edit mode without sending.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.editsavemenu_edit:
                // Selections start empty, and the controls are enabled only as far as
                // editButtonEnable allows for the current mode. Row checkboxes appear in modes 1
                // and 3 unless "all" is checked.
                cleanDoorAllowArrayCheck();

                ifShowMenu(1);
                editButtonEnable(true);
                editAllowEnable(true);
                if (inallowflag == 1 || inallowflag == 3)
                    showCheckBox = 1;
                if(selectAll ==1)
                    showCheckBox = 0;

                Runnable r = new Runnable() {
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                };
                mRedrawHandler.post(r);
                return true;

            case R.id.editsavemenu_save:
                // Checks run in this order. Modes 1 and 2 with allow need both times. In weekmask
                // mode they also need at least one weekday. Modes 3 and 4, and disallow, skip both
                // checks.
                if((inallowflag == 1 || inallowflag == 2) && selectallow == 1 && (allowStartTimeStr == null || allowEndTimeStr == null)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Warning))
                            .setMessage("Need Begin/End Time")
                            .setNegativeButton(getString(R.string.OK), null).show();
                } else if(selectWeekmask == 1 && (inallowflag == 1 || inallowflag == 2) && selectallow == 1 && weekdaymask == 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Warning))
                            .setMessage("Need weekday")
                            .setNegativeButton(getString(R.string.OK), null).show();
                } else {
                    // Edit mode is left and the row checkboxes are hidden before the request goes
                    // out. A failed reply therefore comes back as a dialog while the screen is in
                    // view mode.
                    ifShowMenu(0);
                    editButtonEnable(false);
                    editAllowEnable(false);

                    showCheckBox = 0;

                    r = new Runnable() {
                        public void run() {
                            viewAdapter.notifyDataSetChanged();
                        }
                    };
                    mRedrawHandler.post(r);

                    List<LumaniApp.Misc_Response> miscResponseList = new ArrayList<LumaniApp.Misc_Response>();

                    getAllowMiscResponseList(miscResponseList);

                    int parameter = 0;

                    // Bit 0x40 is set for every case except mode 1 or 2 with allow. For example,
                    // mode 1 with disallow gives 0x40, and mode 2 with allow gives 0.
                    if(!((inallowflag == 1 || inallowflag == 2) && selectallow == 1))
                        parameter |= 0x40;

                    String weekmaskStr = "";

                    // Computed the same way as the per-device mask in getAllowMiscResponseList, so
                    // the top-level value matches the list entries.
                    if (selectWeekmask == 1) {
                        byte mask[] = new byte[1];
                        mask[0] = weekdaymask;
                        weekmaskStr = LumaniApp.toHexString(mask, 0, mask.length);
                    } else {
                        weekmaskStr = "80";
                    }
                    // ctrl, devicemac and deviceid are all empty. The empty deviceid makes
                    // DoDoorLockSetting read every device result in the reply.
                    DoDoorLockSettinginThread("", 64, parameter, 0, 0, "", "", miscResponseList, allowStartTimeStr, allowEndTimeStr, weekmaskStr);
                }
                return true;

            // Only leaves edit mode. The times and weekday mask chosen so far stay in the fields
            // for the next edit.
            case R.id.editmenu_cancel:
                ifShowMenu(0);
                editButtonEnable(false);
                editAllowEnable(false);

                showCheckBox = 0;

                r = new Runnable() {
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                };
                mRedrawHandler.post(r);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        Log.d("Fragment DoorAllow", "onAttach");
    }

    //Start
    @Override
    public void onStart() {
        super.onStart();

        Log.d("Fragment DoorAllow", "onStart");
    }

    //Resume
    @Override
    public void onResume() {
        super.onResume();

        Log.d("Fragment DoorAllow", "onResume");
    }

    //Pause
    @Override
    public void onPause() {
        super.onPause();

        Log.d("Fragment DoorAllow", "onPause");
    }

    //Stop
    @Override
    public void onStop() {
        super.onStop();

        Log.d("Fragment DoorAllow", "onStop");
    }

    //Destroy view
    @Override
    public void onDestroyView() {
        // The static widget references would otherwise keep pointing at this destroyed view
        // hierarchy until a new instance replaces them.
        super.onDestroyView();

        DoorAllow_all_checkbox = null;
        DoorAllow_allow_radiobutton = null;
        DoorAllow_disallow_radiobutton = null;
        doorallow_weekmask_radiobutton = null;
        doorallow_period_radiobutton = null;

        Log.d("Fragment DoorAllow", "onDestroyView");
    }

    //Destroy
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the running flag that onActivityCreated set.
        lumaniApp.alreadyRunDoorAllowFragment =0;
		Log.d("Fragment DoorAllow", "onDestroy");
	}

    //Detach
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment DoorAllow", "onDetach");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    }

    /**
     * Draws rows straight from lumaniApp.doorallow_array, with no copy. A fresh row layout is
     * inflated on every getView call, and convertView is not reused.
     */
    private class ViewAdapter extends BaseAdapter {
        private Context mContext;

        public ViewAdapter(Context context){

            mContext=context;
        }

        public void addImage(int id){

        }

        public void addText(String str){

        }

        public void remove(int position){

        }

        public void removeAll(){

        }

        public int getCount() {

            // A null list counts as empty, so the ListView shows no rows.
            if(lumaniApp.doorallow_array == null)
                return 0;

            return lumaniApp.doorallow_array.size();
        }

        public Object getItem(int position) {

            if(lumaniApp.doorallow_array == null)
                return null;

            // A position past the end gives an empty string instead of a record. Anything calling
            // this has to check the type before casting.
            if(position >=lumaniApp.doorallow_array.size())
                return "";

            return lumaniApp.doorallow_array.get(position);
        }

        public long getItemId(int position) {

            return position;
        }

        /**
         * Each row layout has three sections. A datatype 0 row shows a device and its schedule,
         * datatype 1 is a spacer, and datatype 2 is a bold label. The checkbox listener uses the
         * final pos, so each row writes the check flag of its own record.
         */
        public View getView(final int pos, View convertView, ViewGroup parent) {

            TextView title, description1, description2;
            TextView title2, description1_2, description2_2;
            TextView title3, description1_3, description2_3;
            TextView label;

            LinearLayout itemlayoutView=null;
            LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemlayoutView = (LinearLayout) inflater.inflate(R.layout.itemscheck333divide, null);

            ImageView imageView;

            title=(TextView)itemlayoutView.findViewById(R.id.itemscheck333divide_title);
            description1=(TextView)itemlayoutView.findViewById(R.id.itemscheck333divide_description1);

            description2=(TextView)itemlayoutView.findViewById(R.id.itemscheck333divide_description2);

            title.setTextSize(15);
            description1.setTextSize(15);
            description2.setTextSize(15);

            title2=(TextView)itemlayoutView.findViewById(R.id.itemscheck333divide_title_2);
            description1_2=(TextView)itemlayoutView.findViewById(R.id.itemscheck333divide_description1_2);

            description2_2=(TextView)itemlayoutView.findViewById(R.id.itemscheck333divide_description2_2);

            title2.setTextSize(15);
            description1_2.setTextSize(15);
            description2_2.setTextSize(15);

            title3=(TextView)itemlayoutView.findViewById(R.id.itemscheck333divide_title_3);
            description1_3=(TextView)itemlayoutView.findViewById(R.id.itemscheck333divide_description1_3);

            description2_3=(TextView)itemlayoutView.findViewById(R.id.itemscheck333divide_description2_3);

            title3.setTextSize(15);
            description1_3.setTextSize(15);
            description2_3.setTextSize(15);

            imageView=(ImageView)itemlayoutView.findViewById(R.id.itemscheck333divideimage);
            imageView.setVisibility(View.GONE);

            CheckBox checkbox = (CheckBox) itemlayoutView.findViewById(R.id.itemscheck333divide_checkBox);

            // The listener is attached only when the checkbox is visible, so hidden checkboxes
            // never change check.
            if(showCheckBox == 0){
                checkbox.setVisibility(View.GONE);
            } else {
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isChecked())
                            lumaniApp.doorallow_array.get(pos).check = 1;
                        else
                            lumaniApp.doorallow_array.get(pos).check = 0;
                    }
                });
            }

            // A position past the end of the list gives a blank row instead of failing.
            if(pos >= lumaniApp.doorallow_array.size()){
                Log.d("MARKTEST", "MARKTEST: ?????doorallow_array getView, position error  ");
                title.setText("");
                description1.setText("");
                description2.setText("");

                title2.setText("");
                description1_2.setText("");
                description2_2.setText("");

                title3.setText("");
                description1_3.setText("");
                description2_3.setText("");

                return itemlayoutView;
            }

            if(lumaniApp.doorallow_array == null) {
                title.setText("");
                description1.setText("");
                description2.setText("");

                title2.setText("");
                description1_2.setText("");
                description2_2.setText("");

                title3.setText("");
                description1_3.setText("");
                description2_3.setText("");
            } else {
                if (lumaniApp.doorallow_array.get(pos).datatype == 0) {
                    title.setText(lumaniApp.doorallow_array.get(pos).name);
                    description1.setText(lumaniApp.doorallow_array.get(pos).description1);
                    description2.setText(lumaniApp.doorallow_array.get(pos).description2);

                    title.setTextColor(Color.parseColor("#626262"));
                    description1.setTextColor(Color.parseColor("#626262"));
                    description2.setTextColor(Color.parseColor("#626262"));

                    String starttime = lumaniApp.doorallow_array.get(pos).doorAllowStartTimeStr;
                    String endtime = lumaniApp.doorallow_array.get(pos).doorAllowEndTimeStr;
                    String doordisallow = lumaniApp.doorallow_array.get(pos).doordisallow;

                    // The row shows "no access" in blue when doordisallow is anything but "0", or
                    // when either time is missing or empty. The section that would hold the end
                    // time is hidden.
                    if(doordisallow == null || doordisallow.compareTo("0") != 0 || starttime == null || starttime.compareTo("") == 0 || endtime == null || endtime.compareTo("") == 0) {
                        title2.setText(getString(R.string.NoAccess));
                        title2.setTextColor(Color.BLUE);
                        description1_2.setTextColor(Color.BLUE);
                        description2_2.setTextColor(Color.BLUE);

                        LinearLayout linear = (LinearLayout) itemlayoutView.findViewById(R.id.itemscheck333divide_linearLayout1_3);
                        linear.setVisibility(View.GONE);
                    } else {
                        String weekdaymask = lumaniApp.doorallow_array.get(pos).weekdaymask;
                        // A null mask or "80" means a period schedule. Start and end are shown as
                        // "yyyy/MM/dd HH:mm", with any unparsable value shown raw.
                        if (weekdaymask == null || weekdaymask.compareTo("80") == 0) {
                            Date dt;
                            try {
                                SimpleDateFormat sf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                dt = sf2.parse(starttime);
                                sf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                starttime = sf2.format(dt);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            try {
                                SimpleDateFormat sf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                dt = sf2.parse(endtime);
                                sf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                endtime = sf2.format(dt);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            title2.setText(starttime);
                            title2.setTextColor(Color.parseColor("#626262"));
                            description1_2.setTextColor(Color.parseColor("#626262"));
                            description2_2.setTextColor(Color.parseColor("#626262"));

                            title3.setText(endtime);
                            title3.setTextColor(Color.parseColor("#626262"));
                            description1_3.setTextColor(Color.parseColor("#626262"));
                            description2_3.setTextColor(Color.parseColor("#626262"));
                        } else {
                            // A weekday schedule shows start and end as HH:mm on the first line
                            // and the days on the second. Only the first byte decoded from the hex
                            // mask is used.
                            Date dt;
                            try {
                                SimpleDateFormat sf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                dt = sf2.parse(starttime);
                                sf2 = new SimpleDateFormat("HH:mm");
                                starttime = sf2.format(dt);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            try {
                                SimpleDateFormat sf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                dt = sf2.parse(endtime);
                                sf2 = new SimpleDateFormat("HH:mm");
                                endtime = sf2.format(dt);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            title2.setText(starttime);
                            description1_2.setText(endtime);
                            byte mask[] = new byte[1];
                            byte mask2;
                            mask = LumaniApp.fromHexString(weekdaymask, 0, weekdaymask.length());

                            String outString = "";

                            // Red for selected weekdays, blue otherwise (bit 0 = Sunday)
                            for(int i = 0; i < 7; i++) {
                                // For example, mask 0x05 has bits 0 and 2 set, so the first "S"
                                // and the first "T" are red and the other five letters are blue.
                                mask2 = (byte) (1 << i);
                                if ((mask2 & mask[0]) == 0)
                                    outString += "<font color='blue'>";
                                else
                                    outString += "<font color='red'>";

                                switch (i) {
                                    case 0:
                                        outString += "S ";
                                        break;
                                    case 1:
                                        outString += "M ";
                                        break;
                                    case 2:
                                        outString += "T ";
                                        break;
                                    case 3:
                                        outString += "W ";
                                        break;
                                    case 4:
                                        outString += "T ";
                                        break;
                                    case 5:
                                        outString += "F ";
                                        break;
                                    case 6:
                                        outString += "S ";
                                        break;
                                }
                                outString += "</font>";
                            }

                            title3.setText(Html.fromHtml(outString), TextView.BufferType.SPANNABLE);
                        }
                    }
                    // Device rows keep their first section and hide the other two.
                    LinearLayout linear = (LinearLayout) itemlayoutView.findViewById(R.id.itemscheck333divide_linearLayout2);
                    linear.setVisibility(View.GONE);
                    linear = (LinearLayout) itemlayoutView.findViewById(R.id.itemscheck333divide_linearLayout3);
                    linear.setVisibility(View.GONE);

                } else if (lumaniApp.doorallow_array.get(pos).datatype == 1) {
                    // A spacer row hides its first two sections, leaving only the third as blank
                    // space between devices.
                    LinearLayout linear = (LinearLayout) itemlayoutView.findViewById(R.id.itemscheck333divide_linearLayout1);
                    linear.setVisibility(View.GONE);
                    linear = (LinearLayout) itemlayoutView.findViewById(R.id.itemscheck333divide_linearLayout2);
                    linear.setVisibility(View.GONE);
                } else if (lumaniApp.doorallow_array.get(pos).datatype == 2) {

                    // A datatype 2 row keeps only its middle section, showing the record's name as
                    // a large bold black label.
                    LinearLayout linear = (LinearLayout) itemlayoutView.findViewById(R.id.itemscheck333divide_linearLayout1);
                    linear.setVisibility(View.GONE);
                    linear = (LinearLayout) itemlayoutView.findViewById(R.id.itemscheck333divide_linearLayout3);
                    linear.setVisibility(View.GONE);

                    imageView=(ImageView)itemlayoutView.findViewById(R.id.itemscheck333divideimage1);
                    imageView.setVisibility(View.GONE);

                    label = (TextView) itemlayoutView.findViewById(R.id.itemscheck333divide_label);
                    label.setTextSize(20);
                    label.setText(lumaniApp.doorallow_array.get(pos).name);
                    label.setTextColor(Color.parseColor("#000000"));
                    label.setTypeface(null, Typeface.BOLD);
                }

                // Restores the stored selection on a freshly inflated row. When the listener is
                // attached, this call runs it and writes the same value back to check.
                if (lumaniApp.doorallow_array.get(pos).check == 1) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }
            }
            return itemlayoutView;
        }

    }
}
