package com.cyvirel.lumani;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The door counters (timers) and arming of the doors the user may manage (cloud: doors whose
 * gateway has me as master or has no master; gateway: all doors). The caller has checked the
 * permission already. Extras: incounterlag 1 edits the timers of the checked doors, 2 resets them
 * to 0; inarmflag 1 arms or disarms the checked doors instead.
 */
public class DoorCounterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    static LumaniApp lumaniApp;
    public static int incounterflag = 0;   //1: counter  2: reset counter
    public static int inarmflag = 0;       //1: arm / disarm
    private ListView doorcounter_detail_record;
    private ViewAdapter viewAdapter;
    Button doorcounter_button_arm, doorcounter_button_disarm, doorcounter_button_save;
    EditText doorcounter_doortimer_edit, doorcounter_locktimer_edit, doorcounter_forcedentrytimer_edit, doorcounter_alarmtimeout_edit;

    /**
     * The rows on screen. Only the UI thread changes it; the worker threads build a new list and
     * hand it over with runOnUiThread.
     */
    public ArrayList<DoorHistoryArray> doorcounter_array = new ArrayList<DoorHistoryArray>();

    public DoorCounterFragment() {
    }

    public void DoReadDoorCounterinThread(final int s_showErr) {
        new Thread(new Runnable() {
            public void run() {
                showProgress(View.VISIBLE);
                DoReadDoorCounter(s_showErr);
                showProgress(View.INVISIBLE);
            }
        }).start();
    }

    /**
     * Reads the door settings (timers and Logic) of every door. Blocks, so run it through
     * DoReadDoorCounterinThread. With s_showErr == 1 an empty result shows a dialog.
     */
    public void DoReadDoorCounter(int s_showErr) {
        String resultJson;
        if (lumaniApp.settop_adjustmodel == 1)
            resultJson = lumaniApp.SendQueryActionToServer("list", "", 0, 0, "", LumaniApp.SETTOPDOOR_ADJUSTMODEL, "", 0, 2, LumaniApp.SETTOPDOOR_ADJUSTMODEL);
        else
            resultJson = lumaniApp.SendListDoorLockActionToServer("show_door_setting", "", "", "", 0, LumaniApp.DOORLOCK_ADJUSTMODEL, 0, 2, LumaniApp.DOORLOCK_ADJUSTMODEL);

        if (getActivity() == null)
            return;

        final ArrayList<DoorHistoryArray> readList = new ArrayList<DoorHistoryArray>();
        String errorStr = getString(R.string.NoDataFound);
        Gson gson = new Gson();

        if (lumaniApp.isJSONValid(resultJson) == false) {
            Log.d("MARKTEST", "MARKTEST:  server result: " + resultJson);
            errorStr = getString(R.string.NoNetworkConnection);
        } else if (lumaniApp.connectionKind != 0) {
            LumaniApp.Gw_Response myGw_Response = gson.fromJson(resultJson, LumaniApp.Gw_Response.class);
            if ((myGw_Response != null) && (myGw_Response.cmd != null) && (myGw_Response.cmd.compareTo("show_door_setting") == 0)) {
                if (myGw_Response.status.compareTo("error") == 0) {
                    errorStr = myGw_Response.error.msg;
                } else if (myGw_Response.devices != null) {
                    for (int i = 0; i < myGw_Response.devices.size(); i++) {
                        LumaniApp.devices_Response deviceItem = myGw_Response.devices.get(i);
                        if (deviceItem.deviceid != null)
                            readList.add(gatewayRecord(deviceItem));
                    }
                }
            }
        } else {
            LumaniApp.Lumani_Gw_Response myLumani_Gw_Response = gson.fromJson(resultJson, LumaniApp.Lumani_Gw_Response.class);
            String action = "listdoorlock";
            if (lumaniApp.settop_adjustmodel == 1)
                action = "query";
            if (myLumani_Gw_Response != null && myLumani_Gw_Response.lumaniResponse != null && myLumani_Gw_Response.lumaniResponse.action != null && myLumani_Gw_Response.lumaniResponse.action.compareTo(action) == 0) {
                if ((myLumani_Gw_Response.lumaniResponse.status != null) && (myLumani_Gw_Response.lumaniResponse.status.compareTo("Fail") == 0)) {
                    if (myLumani_Gw_Response.lumaniResponse.result != 0) {
                        errorStr = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(myLumani_Gw_Response.lumaniResponse.result);
                        if (errorStr.compareTo("") == 0)
                            errorStr = myLumani_Gw_Response.lumaniResponse.message;
                    }
                } else if (myLumani_Gw_Response.gwResponseList != null) {
                    for (int gwListindex = 0; gwListindex < myLumani_Gw_Response.gwResponseList.size(); gwListindex++) {
                        LumaniApp.Gw_Response gwItem = myLumani_Gw_Response.gwResponseList.get(gwListindex);
                        // only the doors of gateways where I am master or that have no master
                        boolean checkIsMaster = (gwItem.isMaster != null) && (gwItem.isMaster.compareTo("1") == 0);
                        checkIsMaster = checkIsMaster || (gwItem.haveMaster == null) || (gwItem.haveMaster.compareTo("1") != 0);
                        if (checkIsMaster == false)
                            continue;
                        for (int devicesindex = 0; devicesindex < gwItem.devices.size(); devicesindex++) {
                            LumaniApp.devices_Response deviceItem = gwItem.devices.get(devicesindex);
                            if (deviceItem.deviceid != null)
                                readList.add(cloudRecord(gwItem, deviceItem));
                        }
                    }
                }
            }
        }

        if (getActivity() == null)
            return;
        final String msg = errorStr;
        final boolean showDialog = (readList.size() == 0) && (s_showErr == 1);
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                doorcounter_array.clear();
                doorcounter_array.addAll(readList);
                viewAdapter.notifyDataSetChanged();
                if (showDialog) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Info))
                            .setMessage(msg)
                            .setNegativeButton(getString(R.string.OK), null).show();
                }
            }
        });
    }

    // A row from the gateway's show_door_setting reply
    DoorHistoryArray gatewayRecord(LumaniApp.devices_Response deviceItem) {
        DoorHistoryArray record = new DoorHistoryArray();
        record.name = deviceItem.deviceid;
        if ((deviceItem.alias != null) && (deviceItem.alias.compareTo("N/A") != 0) && (deviceItem.alias.compareTo("") != 0))
            record.name = deviceItem.alias;
        record.deviceid = deviceItem.deviceid;
        record.devicemac = "";
        record.doortimer = deviceItem.DSStimeout;
        record.locktimer = deviceItem.LSStimout;
        record.forcedentrytimer = deviceItem.DI3protecttime;
        record.alarmtimeout = deviceItem.Siren;
        record.warntimer = deviceItem.Warning;
        record.Logic = deviceItem.Logic;
        int logicInt = Integer.parseInt(deviceItem.Logic, 10);
        record.doorarm = (logicInt & 0x10) != 0 ? "1" : "0";
        return record;
    }

    // A row from the cloud's listdoorlock (or settop query) reply; Logic is rebuilt from the flags
    DoorHistoryArray cloudRecord(LumaniApp.Gw_Response gwItem, LumaniApp.devices_Response deviceItem) {
        DoorHistoryArray record = new DoorHistoryArray();
        record.name = "";
        if ((deviceItem.displayname != null) && (deviceItem.displayname.compareTo("N/A") != 0) && (deviceItem.displayname.compareTo("") != 0))
            record.name += deviceItem.displayname + " ";
        if ((deviceItem.deviceid.compareTo("N/A") != 0) && (deviceItem.deviceid.compareTo("") != 0))
            record.name += deviceItem.deviceid + " ";
        if ((gwItem.displayname != null) && (gwItem.displayname.compareTo("N/A") != 0) && (gwItem.displayname.compareTo("") != 0))
            record.name += gwItem.displayname + " ";
        record.deviceid = deviceItem.deviceid;
        record.displayname = deviceItem.displayname;
        record.devicemac = gwItem.devicemac;
        record.doortimer = deviceItem.doortimer;
        record.locktimer = deviceItem.locktimer;
        record.forcedentrytimer = deviceItem.forcedentrytimer;
        record.alarmtimeout = deviceItem.alarmtimeout;
        record.warntimer = deviceItem.warntimer;
        record.doorarm = deviceItem.doorarm;
        record.doorlockkindDI = deviceItem.doorlockkindDI;
        int logicInt = 0;
        if ("1".equals(deviceItem.pushbutton))
            logicInt |= 0x01;
        if ("1".equals(deviceItem.pirforarming))
            logicInt |= 0x02;
        if ("1".equals(deviceItem.cardreader))
            logicInt |= 0x04;
        if ("1".equals(deviceItem.firealarm))
            logicInt |= 0x08;
        if ("1".equals(deviceItem.doorarm))
            logicInt |= 0x10;
        if ("1".equals(deviceItem.doorcrasharm))
            logicInt |= 0x20;
        if ("1".equals(deviceItem.dooropentype))
            logicInt |= 0x40;
        record.Logic = String.valueOf(logicInt);
        return record;
    }

    public String buildDoorSettingString(String p_deviceid, String p_DSStimout, String p_LSStimeout, String p_DI3protecttime, String p_Siren, String p_Logic, String p_antikickout, String p_tamperalarm, String p_ScheduleID, String p_ShowIconFlag, String p_fdscheduleAllowStartTimeStr, String p_gmtminoffsetMin, String p_weekdaymask, String p_fdscheduledisallow, String p_DTs) {
        String tmpoutputstring = p_deviceid + "," + p_DSStimout + "," + p_LSStimeout + "," + p_DI3protecttime + "," + p_Siren + "," + p_Logic + "," + p_antikickout + "," + p_tamperalarm + "," + p_ScheduleID + "," + p_ShowIconFlag + "," + p_fdscheduleAllowStartTimeStr + "," + p_gmtminoffsetMin + "," + p_weekdaymask + "," + p_fdscheduledisallow;
        // the changed-Logic-bits field only for the newer gateway API
        if (lumaniApp.gw105hads7rc14API == 1)
            tmpoutputstring = tmpoutputstring + "," + p_DTs;
        return tmpoutputstring;
    }

    public void DoArmSettinginThread(final int s_arm, final List<DoorHistoryArray> s_doors) {
        new Thread(new Runnable() {
            public void run() {
                showProgress(View.VISIBLE);
                DoArmSetting(s_arm, s_doors);
                showProgress(View.INVISIBLE);
            }
        }).start();
    }

    /**
     * Arms (s_arm 1) or disarms (0) the given doors: cloud doorlockgroup flag 9 (settop 43 / 41),
     * gateway door_setting with Logic bit 0x10. Re-reads the list when it worked.
     */
    public void DoArmSetting(int s_arm, List<DoorHistoryArray> s_doors) {
        String resultJson = "";
        if (lumaniApp.connectionKind != 0) {
            String settingStr = "";
            for (int i = 0; i < s_doors.size(); i++) {
                int logicInt = 0;
                if (lumaniApp.gw105hads7rc14API != 1)
                    logicInt = Integer.parseInt(s_doors.get(i).Logic, 10);
                String newLogic = String.format("%d", s_arm == 1 ? (logicInt | 0x10) : (logicInt & 0xef));
                if (settingStr.compareTo("") != 0)
                    settingStr = settingStr + "|";
                settingStr = settingStr + buildDoorSettingString(s_doors.get(i).deviceid, "255", "255", "255", "255", newLogic, "1", "1", "255", "0", "0", "1", "1", "1", "16");
            }
            resultJson = lumaniApp.SendDoorSettingActionToServer("door_setting", "", "", settingStr, 0);
        } else {
            List<LumaniApp.Misc_Response> miscResponseList = new ArrayList<LumaniApp.Misc_Response>();
            for (int i = 0; i < s_doors.size(); i++) {
                LumaniApp.Misc_Response mMisc_Response = lumaniApp.new Misc_Response();
                mMisc_Response.deviceid = s_doors.get(i).deviceid;
                mMisc_Response.devicemac = s_doors.get(i).devicemac;
                mMisc_Response.doorlockkindDI = s_doors.get(i).doorlockkindDI;
                mMisc_Response.gmtminoffsetMin = String.valueOf(lumaniApp.getGMToffsetMin());
                miscResponseList.add(mMisc_Response);
            }
            int flag = 9;
            int setflag = (s_arm == 1) ? 9 : 0;
            if (lumaniApp.settop_adjustmodel == 1) {
                flag = (s_arm == 1) ? 43 : 41;
                setflag = (s_arm == 1) ? 43 : 0;
            }
            resultJson = lumaniApp.SendDoorLockGroupActionToServer("", "", "", "", "", flag, setflag, 0, 0, miscResponseList, null, null, 1, "", null, null, null, null, null, null, null, null, null, null, lumaniApp.settop_adjustmodel, "0", null, null);
        }

        if (getActivity() == null)
            return;

        String errorStr;
        if (lumaniApp.connectionKind != 0)
            errorStr = readDoorSettingReply(resultJson);
        else
            errorStr = readDoorLockGroupReply(resultJson);

        if (errorStr == null)
            DoReadDoorCounter(0);
        else
            showInfo(errorStr);
    }

    public void DoCounterSettinginThread(final String s_doortimer, final String s_locktimer, final String s_forcedentrytimer, final String s_alarmtimeout, final List<DoorHistoryArray> s_doors) {
        new Thread(new Runnable() {
            public void run() {
                showProgress(View.VISIBLE);
                DoCounterSetting(s_doortimer, s_locktimer, s_forcedentrytimer, s_alarmtimeout, s_doors);
                showProgress(View.INVISIBLE);
            }
        }).start();
    }

    /**
     * Writes the timers (seconds, "255" leaves one unchanged) of the given doors with one
     * door_setting per gateway, Logic kept as it is. Re-reads the list when all worked.
     */
    public void DoCounterSetting(String s_doortimer, String s_locktimer, String s_forcedentrytimer, String s_alarmtimeout, List<DoorHistoryArray> s_doors) {
        Map<String, String> settingByMac = new LinkedHashMap<String, String>();
        for (int i = 0; i < s_doors.size(); i++) {
            String logic = s_doors.get(i).Logic;
            if (lumaniApp.gw105hads7rc14API == 1)
                logic = "0";
            String record = buildDoorSettingString(s_doors.get(i).deviceid, s_doortimer, s_locktimer, s_forcedentrytimer, s_alarmtimeout, logic, "1", "1", "255", "0", "0", "1", "1", "1", "0");
            String settingStr = settingByMac.get(s_doors.get(i).devicemac);
            if (settingStr == null)
                settingStr = record;
            else
                settingStr = settingStr + "|" + record;
            settingByMac.put(s_doors.get(i).devicemac, settingStr);
        }

        String errorStr = null;
        for (Map.Entry<String, String> entry : settingByMac.entrySet()) {
            String resultJson = lumaniApp.SendDoorSettingActionToServer("door_setting", "", entry.getKey(), entry.getValue(), 0);
            if (getActivity() == null)
                return;
            String oneError;
            if (lumaniApp.connectionKind != 0) {
                oneError = readDoorSettingReply(resultJson);
            } else {
                oneError = null;
                if (lumaniApp.isJSONValid(resultJson) == false) {
                    Log.d("MARKTEST", "MARKTEST:  server result: " + resultJson);
                    oneError = getString(R.string.NoNetworkConnection);
                } else {
                    LumaniApp.Lumani_Gw_Response myLumani_Gw_Response = new Gson().fromJson(resultJson, LumaniApp.Lumani_Gw_Response.class);
                    if (myLumani_Gw_Response == null || myLumani_Gw_Response.lumaniResponse == null || myLumani_Gw_Response.lumaniResponse.action == null || myLumani_Gw_Response.lumaniResponse.action.compareTo("doorsetting") != 0 || myLumani_Gw_Response.lumaniResponse.status == null) {
                        oneError = getString(R.string.NoDataFound);
                    } else if (myLumani_Gw_Response.lumaniResponse.status.compareTo("Done") != 0) {
                        oneError = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(myLumani_Gw_Response.lumaniResponse.result);
                        if (oneError.compareTo("") == 0)
                            oneError = myLumani_Gw_Response.lumaniResponse.message;
                    }
                }
            }
            if (oneError != null)
                errorStr = oneError;
        }

        if (errorStr == null)
            DoReadDoorCounter(0);
        else
            showInfo(errorStr);
    }

    /** The gateway's door_setting reply: null when it worked, else the message to show. */
    String readDoorSettingReply(String resultJson) {
        if (lumaniApp.isJSONValid(resultJson) == false) {
            Log.d("MARKTEST", "MARKTEST:  gateway result: " + resultJson);
            return getString(R.string.NoNetworkConnection);
        }
        LumaniApp.Gw_Response myGw_Response = new Gson().fromJson(resultJson, LumaniApp.Gw_Response.class);
        if ((myGw_Response != null) && (myGw_Response.cmd != null) && (myGw_Response.cmd.compareTo("door_setting") == 0)) {
            if (myGw_Response.status.compareTo("error") == 0)
                return myGw_Response.error.msg;
            if (myGw_Response.status.compareTo("success") == 0)
                return null;
        }
        return getString(R.string.NoDataFound);
    }

    /**
     * The cloud's doorlockgroup reply: null when some door took it (result code 0), else the
     * message of the last door looked at, or of the Fail. A door with no signal also gets the
     * no-signal dialog.
     */
    String readDoorLockGroupReply(String resultJson) {
        if (lumaniApp.isJSONValid(resultJson) == false) {
            Log.d("MARKTEST", "MARKTEST:  server result: " + resultJson);
            return getString(R.string.NoNetworkConnection);
        }
        String errorStr = getString(R.string.NoDataFound);
        boolean done = false;
        boolean noSignal = false;
        LumaniApp.Lumani_Gw_Response myLumani_Gw_Response = new Gson().fromJson(resultJson, LumaniApp.Lumani_Gw_Response.class);
        if (myLumani_Gw_Response != null && myLumani_Gw_Response.lumaniResponse != null && myLumani_Gw_Response.lumaniResponse.action != null && myLumani_Gw_Response.lumaniResponse.action.compareTo("doorlockgroup") == 0) {
            if (myLumani_Gw_Response.lumaniResponse.status.compareTo("Done") == 0) {
                if (myLumani_Gw_Response.gwResponseList != null) {
                    for (int gwListindex = 0; gwListindex < myLumani_Gw_Response.gwResponseList.size(); gwListindex++) {
                        LumaniApp.Gw_Response gwItem = myLumani_Gw_Response.gwResponseList.get(gwListindex);
                        for (int devicesindex = 0; devicesindex < gwItem.devices.size(); devicesindex++) {
                            LumaniApp.devices_Response deviceItem = gwItem.devices.get(devicesindex);
                            int resultcode = deviceItem.resultcode;
                            // 247: the device result comes from its gateway
                            if ((resultcode == 247) && (gwItem.resultcode != 0)) {
                                resultcode = gwItem.resultcode;
                                errorStr = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
                                if (errorStr.compareTo("") == 0)
                                    errorStr = gwItem.resultstatus;
                            } else {
                                errorStr = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
                                if (errorStr.compareTo("") == 0)
                                    errorStr = deviceItem.resultstatus;
                            }
                            if (resultcode == 0)
                                done = true;
                            if ((deviceItem.signalstrength != null) && (deviceItem.signalstrength.compareTo("0") == 0))
                                noSignal = true;
                        }
                    }
                }
            } else if (myLumani_Gw_Response.lumaniResponse.status.compareTo("Fail") == 0) {
                if (myLumani_Gw_Response.lumaniResponse.result != 0) {
                    errorStr = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(myLumani_Gw_Response.lumaniResponse.result);
                    if (errorStr.compareTo("") == 0)
                        errorStr = myLumani_Gw_Response.lumaniResponse.message;
                }
            }
        }
        if (noSignal && getActivity() != null)
            getActivity().runOnUiThread(new DoorCounterNoSignalRunnable(this));
        if (done)
            return null;
        return errorStr;
    }

    void showInfo(final String msg) {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.Info))
                        .setMessage(msg)
                        .setNegativeButton(getString(R.string.OK), null).show();
            }
        });
    }

    void showProgress(final int visibility) {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (getActivity() != null)
                    getActivity().findViewById(R.id.doorcounterloadingProgress).setVisibility(visibility);
            }
        });
    }

    // The checked rows; a warning when there is none
    List<DoorHistoryArray> getCheckedDoors() {
        List<DoorHistoryArray> doors = new ArrayList<DoorHistoryArray>();
        for (int i = 0; i < doorcounter_array.size(); i++) {
            if (doorcounter_array.get(i).check == 1)
                doors.add(doorcounter_array.get(i));
        }
        if (doors.size() == 0) {
            new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("No door selected").setNegativeButton(getString(R.string.OK), null).show();
        }
        return doors;
    }

    // An empty field leaves that timer unchanged
    String timerValue(EditText edit) {
        String value = edit.getText().toString().trim();
        if (value.compareTo("") == 0)
            return "255";
        return value;
    }

    @Override
    public void onClick(View v) {
        List<DoorHistoryArray> doors;
        switch (v.getId()) {
            case R.id.doorcounter_button_arm:
                doors = getCheckedDoors();
                if (doors.size() != 0)
                    DoArmSettinginThread(1, doors);
                break;
            case R.id.doorcounter_button_disarm:
                doors = getCheckedDoors();
                if (doors.size() != 0)
                    DoArmSettinginThread(0, doors);
                break;
            case R.id.doorcounter_button_save:
                doors = getCheckedDoors();
                if (doors.size() == 0)
                    break;
                if (incounterflag == 2)
                    DoCounterSettinginThread("0", "0", "0", "0", doors);
                else
                    DoCounterSettinginThread(timerValue(doorcounter_doortimer_edit), timerValue(doorcounter_locktimer_edit), timerValue(doorcounter_forcedentrytimer_edit), timerValue(doorcounter_alarmtimeout_edit), doors);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Counter mode: start the editor from the tapped door's timers
        if (inarmflag == 1 || incounterflag == 2)
            return;
        DoorHistoryArray record = doorcounter_array.get(position);
        doorcounter_doortimer_edit.setText(record.doortimer);
        doorcounter_locktimer_edit.setText(record.locktimer);
        doorcounter_forcedentrytimer_edit.setText(record.forcedentrytimer);
        doorcounter_alarmtimeout_edit.setText(record.alarmtimeout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Fragment DoorCounter", "onCreateView");
        lumaniApp = (LumaniApp) getActivity().getApplicationContext();

        Bundle b = getActivity().getIntent().getExtras();
        incounterflag = b.getInt("incounterlag");
        inarmflag = b.getInt("inarmflag");

        if (LumaniApp.cobrand == 1)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.aegis_1);
        else
            ((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.lumaware_1);

        return inflater.inflate(R.layout.fragment_door_counter, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("Fragment DoorCounter", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        getActivity().findViewById(R.id.doorcounterloadingProgress).setVisibility(View.INVISIBLE);

        String title = "<font color='#FFFFFF'><b>" + getString(R.string.Setting) + "</b></font>";
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml(title));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        String name = "Counter";
        if (inarmflag == 1)
            name = getString(R.string.ARM);
        else if (incounterflag == 2)
            name = "Reset Counter";
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml("<font color='#FFFF00'>" + name + "</font>"));

        RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.doorcounter_relativeLayout);
        relativeLayout.setBackgroundResource(R.drawable.cyancrystal);

        doorcounter_doortimer_edit = (EditText) getActivity().findViewById(R.id.doorcounter_doortimer_edit);
        doorcounter_locktimer_edit = (EditText) getActivity().findViewById(R.id.doorcounter_locktimer_edit);
        doorcounter_forcedentrytimer_edit = (EditText) getActivity().findViewById(R.id.doorcounter_forcedentrytimer_edit);
        doorcounter_alarmtimeout_edit = (EditText) getActivity().findViewById(R.id.doorcounter_alarmtimeout_edit);

        doorcounter_button_arm = (Button) getActivity().findViewById(R.id.doorcounter_button_arm);
        doorcounter_button_arm.setText(getString(R.string.ARM));
        doorcounter_button_arm.setBackgroundResource(R.drawable.short_button_r);
        doorcounter_button_arm.setOnClickListener(this);
        doorcounter_button_disarm = (Button) getActivity().findViewById(R.id.doorcounter_button_disarm);
        doorcounter_button_disarm.setText("Disarm");
        doorcounter_button_disarm.setBackgroundResource(R.drawable.short_button_g);
        doorcounter_button_disarm.setOnClickListener(this);
        doorcounter_button_save = (Button) getActivity().findViewById(R.id.doorcounter_button_save);
        doorcounter_button_save.setText(getString(R.string.Save));
        if (incounterflag == 2)
            doorcounter_button_save.setText("Reset");
        doorcounter_button_save.setBackgroundResource(R.drawable.short_button_g);
        doorcounter_button_save.setOnClickListener(this);

        // Arm mode: only the arm buttons; counter mode: the timers and Save; reset: only Reset
        LinearLayout timerLayout = (LinearLayout) getActivity().findViewById(R.id.doorcounter_timer_linearlayout);
        if (inarmflag == 1) {
            timerLayout.setVisibility(View.GONE);
            doorcounter_button_save.setVisibility(View.GONE);
        } else {
            doorcounter_button_arm.setVisibility(View.GONE);
            doorcounter_button_disarm.setVisibility(View.GONE);
            if (incounterflag == 2)
                timerLayout.setVisibility(View.GONE);
        }

        doorcounter_detail_record = (ListView) getActivity().findViewById(R.id.doorcounter_detail_record);
        viewAdapter = new ViewAdapter(getActivity());
        doorcounter_detail_record.setAdapter(viewAdapter);
        doorcounter_detail_record.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment DoorCounter", "onStart");
        DoReadDoorCounterinThread(1);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment DoorCounter", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Fragment DoorCounter", "onDestroy");
    }

    // "-" for a timer the door did not report
    static String showTimer(String value) {
        if ((value == null) || (value.compareTo("N/A") == 0) || (value.compareTo("") == 0))
            return "-";
        return value;
    }

    /** Shows doorcounter_array: name, the timers, and ARM in red when armed. */
    private class ViewAdapter extends BaseAdapter {
        private Context mContext;

        public ViewAdapter(Context context) {
            mContext = context;
        }

        public int getCount() {
            return doorcounter_array.size();
        }

        public Object getItem(int position) {
            return doorcounter_array.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int pos, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout itemlayoutView = (LinearLayout) inflater.inflate(R.layout.itemscheck3, null);

            TextView title = (TextView) itemlayoutView.findViewById(R.id.itemscheck3_title);
            TextView description1 = (TextView) itemlayoutView.findViewById(R.id.itemscheck3_description1);
            TextView description2 = (TextView) itemlayoutView.findViewById(R.id.itemscheck3_description2);
            ImageView imageView = (ImageView) itemlayoutView.findViewById(R.id.itemscheck3image);
            imageView.setVisibility(View.GONE);

            DoorHistoryArray record = doorcounter_array.get(pos);
            title.setText(record.name);
            title.setTextColor(Color.parseColor("#626262"));
            description1.setText("Door " + showTimer(record.doortimer) + "s  Lock " + showTimer(record.locktimer) + "s  Forced entry " + showTimer(record.forcedentrytimer) + "s");
            description1.setTextColor(Color.parseColor("#626262"));
            String armString = "";
            if ((record.doorarm != null) && (record.doorarm.compareTo("1") == 0))
                armString = "<font color='#FF0000'> ARM</font>";
            description2.setText(Html.fromHtml("<font color='#626262'>Siren " + showTimer(record.alarmtimeout) + "s  Warn " + showTimer(record.warntimer) + "s</font>" + armString));

            CheckBox checkbox = (CheckBox) itemlayoutView.findViewById(R.id.itemscheck3_checkBox);
            checkbox.setChecked(record.check == 1);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    doorcounter_array.get(pos).check = isChecked ? 1 : 0;
                }
            });
            return itemlayoutView;
        }
    }
}
