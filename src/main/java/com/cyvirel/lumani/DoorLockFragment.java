/*
 * Shows and controls one door-lock device, chosen by the hosting activity's intent extras. It
 * talks either to a gateway directly (connectionKind not 0) or to a server (connectionKind 0),
 * always through the application object. State and settings reads run on worker threads, decode
 * the reply into static and instance fields, and then, unless dispalyInTimer is 1, post to
 * mRedrawHandler; that hands a DoorLockIncomingMsg to doorLockHandler, whose display methods
 * recolor the buttons and the lock image. A Timer started in onStart and stopped in onStop calls
 * monitorAction every second, and monitorAction starts the next state read once countDownDisplay
 * runs out, so the screen is kept current by polling. Clicks check permission and send commands
 * through DoDoorLockSetting, and the reply refreshes the same fields. The options menu exports the
 * cached settings as a scene template once the user has typed a name in AskEdit.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the short-click listener of every button it binds, and onClick dispatches on
 * the view id. LSS, DSS and EW have no case there, so they respond only through the long-click
 * listeners set in onActivityCreated. Most network work is split into an ...inThread wrapper,
 * which shows and hides the progress bar, and a plain method that blocks on the network call.
 */
public class DoorLockFragment extends Fragment implements View.OnClickListener {

    /**
     * View references are looked up in onActivityCreated through the activity, so they stay null
     * until that callback has run. The display methods that touch them only run after reads that
     * onStart starts.
     */
    Button button_doorlock_users;

    Button button_doorlock_arm;

    Button button_doorlock_log;

    Button button_doorlock_schedule;

    /**
     * Decimal text of the Logic bit field from the last gateway settings read in DoReadSettings.
     * DoDoorLockSetting uses it as the base when it toggles arming on the gateway path, and it
     * sends nothing while this is still null. Because the field is static, a value read for one
     * device stays until the next settings read overwrites it.
     */
    public static String currentLogic=null;



    /**
     * LSS, DSS and EW act as status lamps: DoDoorLockDODIDisplay recolors them from the sensor
     * values. On the settop model their long clicks choose which input drives the single-input
     * display.
     */
    Button button_doorlock_lss;

    Button button_doorlock_dss;

    Button button_doorlock_ew;

    Button button_doorlock_enable;

    Button button_doorlock_res1;

    Button button_doorlock_res2;

    Button button_doorlock_res3;

    Button button_doorlock_res4;

    Button button_doorlock_res5;

    Button button_doorlock_res6;

    /**
     * Alarm-clear button. It starts hidden and is shown only by DoDoorLockDODIDisplay on the
     * settop model, when the push-input value and the input kind combine as tested there.
     */
    Button button_armclear;

    /**
     * Monitor ticks left before the next state read. DoReadDoorLockinThread loads it from
     * timerDisplayWait when a read finishes, and monitorAction counts it down, starting a new read
     * when it reaches 0. While it is 0 nothing is pending and the timer starts no read.
     */
    public int countDownDisplay=0;

    /**
     * Static counter appended as a three-digit suffix to scene ids, so that exports made within
     * the same second get different ids. It keeps counting across fragment instances in the
     * process.
     */
    static int idIndex=0;

    /**
     * Message codes carried in Message.what. doorLockHandler uses them to pick the display
     * routine, DoDoorLockDODIDisplay for 1 and DoDoorLockSettingDisplay for 2.
     */
    private static final int DOORLOCK_DISPLAY = 1;

    private  static final int DOORLOCK_SETTING_DISPLAY = 2;



    /**
     * Set only by a successful server state read and compared against "1" by checkAllow and the
     * lock-image listeners. While it is null, those checks fall through to haveMaster, and a null
     * haveMaster lets the user through.
     */
    String isMaster = null;

    /**
     * When this is null or anything other than "1", the user is let through even without master
     * rights.
     */
    String haveMaster = null;

    /**
     * Snapshot of the device settings from the last server read or server setting reply.
     * do_report_scene_template copies these fields unchanged into the exported scene, and the
     * options menu offers the export only once current_dooropentype is non-null.
     */
    public String current_doorAllowEndTimeStr=null;

    public String current_doorAllowStartTimeStr=null;

    public String current_doordisallow=null;

    public String current_weekdaymask=null;

    public String current_dooropentype=null;

    public String current_doortimer=null;

    public String current_locktimer=null;

    public String current_forcedentrytimer=null;

    public String current_alarmtimeout=null;

    public String current_pirforarming=null;

    public String current_pushbutton=null;

    public String current_cardreader=null;

    public String current_firealarm=null;

    public String current_warntimer=null;

    public String current_doorarm=null;

    public String current_doorcrasharm=null;

    public String current_doorIconId=null;

    /**
     * Byte-typed copies of the activation and enable-DO values exactly as received, kept for the
     * export next to the string settings.
     */
    public byte current_doorlockactivate=0;

    public byte current_doorlockenableDO=0;

    /**
     * Raw sensor strings from the reply, which can be null or empty. Unlike the static
     * currentdoorlock... fields they are not replaced with "0", so the export sends them as
     * received.
     */
    public String current_doorlockLSSDI=null;

    public String current_doorlockDSSDI=null;

    public String current_doorlockDWDI=null;

    /**
     * Last known lock state in static form. monitorAction reads it when dispalyInTimer is 1, and
     * the click handlers read it to decide which way to toggle. The read paths replace null or
     * empty values with "0" before storing, so these hold "0" or the text that was sent.
     */
    public static String currentDIvalue="1";
    public static String currentdoorlockLSSDI="0";
    public static String currentdoorlockDSSDI="0";
    public static String currentkeepPushDIvalue="1";
    public static String currentdoorlockEWDI="1";
    public static String currentdoorarm="0";
    /**
     * Integer state filled from the byte values of a server reply. A gateway read always stores
     * fixed values instead: activation 1, arm 0, kind 0 and enable DO 1.
     */
    public static int set_doorlockactivate=0;
    public static int set_doorlockenableDO=0;
    public static int set_doorlockarm=0;
    /**
     * Input kind. 0 shows LSS, DSS and EW separately, and 1, 2 and 3 route the single DIvalue to
     * LSS, DSS or EW respectively, matching the branches in DoDoorLockDODIDisplay.
     */
    public static int set_doorlockkindDI=1;

    /**
     * Lock output state, "0" or "1" (or whatever text the server sent), copied from each state
     * read.
     */
    public static String currentDoorLockDOState="1";

    /**
     * Gateway position from a successful server state read; both fields keep the Java default 0
     * until then. A 0 in either coordinate makes the lock-image listeners refuse with the gateway
     * no-GPS warning.
     */
    double gwlatitude;

    double gwlongitude;

    /**
     * Device identity taken from the activity's intent extras in onCreateView. These fields are
     * static, so every instance shares the values of the fragment whose onCreateView ran last.
     */
    public static String indisplayname;

    public static String ingroupname;

    public static String indeviceid;

    public static String indevicemac;

    /**
     * Application object, cast from getApplicationContext in onCreateView. Every network call and
     * every shared setting goes through it.
     */
    static LumaniApp lumaniApp=null;




    /**
     * Monitor ticks between the end of one state read and the start of the next. onActivityCreated
     * raises it to 3 on the settop model, and because it is static it keeps that value for later
     * instances in the same process.
     */
    public static int timerDisplayWait=2;
    /**
     * When 1, monitorAction re-sends the static state every tick, and the read and command paths
     * skip posting their own repaint.
     */
    public static int dispalyInTimer=0;

    /**
     * Auto-lock delay, sent as extraflag1 with the open command. The settop long-click menu sets
     * it to 3, 6, 9 or 0, and other models force it to 0 before each open.
     */
    public static int countDownSeconds=9;

    /**
     * Timer whose background thread runs MonitorTimerTask. It is null while polling is stopped,
     * which timerOff checks.
     */
    Timer timerMonitor;


    private MonitorTimerTask timerTask;


    /**
     * The no-argument Handler constructor binds each handler to the looper of the thread that
     * constructs the fragment. Worker threads post runnables to mRedrawHandler so that dialogs and
     * display messages are created on that thread.
     */
    private Handler mRedrawHandler = new Handler();

    private Handler mHandler1 = new Handler();



    int monitorTimerCount=0;
    private Handler mHandlerMonitor = new Handler();


    /**
     * Cancels the Timer, if one exists, but neither cancels the task nor clears timerMonitor and
     * timerTask. A later timerOff therefore still runs its full teardown.
     */
    public void quitMonitorTimer(){

        if (timerMonitor == null){

        }
        else{

            timerMonitor.cancel();
        }

    }
    /**
     * Restarts polling. The timerOff call first ensures at most one Timer belongs to this
     * fragment; then monitorAction is scheduled after 2000 ms and every 1000 ms after that, for
     * example at 2 s, 3 s and 4 s after the call.
     */
    public void timerOn() {

        timerOff();
        timerMonitor = new Timer();
        timerTask = new MonitorTimerTask();
        timerMonitor.schedule(timerTask, 2000, 1000);

    }
    /**
     * Stops polling and drops the Timer and task references so that timerOn can start afresh.
     * TimerTask.cancel returns true only when it prevents a future run, so the loop retries until
     * it gets true or the counter passes 100. The Timer itself is cancelled in either case.
     */
    public void timerOff() {

        if (timerMonitor == null){
        }
        else {
            int tcounter = 0;
            while (timerTask.cancel() == false) {
                if (tcounter++ > 100) break;
            }

            timerMonitor.cancel();
            timerMonitor = null;
            timerTask = null;
        }

    }
    /**
     * Runs on the Timer thread once per second. It counts down countDownDisplay and starts a fresh
     * state read at 0; when dispalyInTimer is 1 it also re-sends the static state to
     * doorLockHandler. sendMessage hands the message to the handler's looper, so no view is
     * touched from this thread.
     */
    public void monitorAction(){
        int target;

        // A count of 0 means a read is running or none has been started, so the decrement and the
        // new read happen only for positive counts. For example, with timerDisplayWait 2, the
        // second tick after a read finishes starts the next read.
        if(countDownDisplay!=0) {
            countDownDisplay--;
            // The timer's read passes 0 for both arguments, so background polling shows no error
            // dialogs and no progress bar.
            if(countDownDisplay==0)
                DoReadDoorLockinThread(0,0);
        }
        // With dispalyInTimer 1 the cached static state is repainted on every tick, not only after
        // reads.
        if(dispalyInTimer==1) {
            SendMessageDoorLockDisplay(currentDoorLockDOState, currentDIvalue,currentdoorlockLSSDI, currentdoorlockDSSDI,currentdoorlockEWDI,set_doorlockactivate,set_doorlockkindDI,set_doorlockenableDO,set_doorlockarm,currentkeepPushDIvalue);
        }

        target = monitorTimerCount % 5;
        Runnable req_redraw = new Runnable() {
            public void run() {
            }
        };
        mHandler1.post(req_redraw);
        monitorTimerCount++;


    }
    /**
     * Wraps an incoming message in an android.os.Message, with its primitive as what and the
     * object itself as obj, so that doorLockHandler can cast obj back. It can be called from any
     * thread.
     */
    public void doorLockPutMessage(DoorLockIncomingMsg tIn){

        Message msg = new Message();
        msg.what = tIn.primitive;
        msg.obj = tIn;
        doorLockHandler.sendMessage(msg);

    }
    /**
     * Exports the cached current_* settings as a scene on a worker thread. The scene gets a new
     * id, the given name and one device entry. s_reportwhere 1 sends it as a factory template and
     * any other value as a user template. It succeeds only on a JSON reply whose action matches
     * the one sent and whose status is "Done", and either outcome is reported in a dialog.
     */
    public void do_report_scene_template(final String s_scenename, final int s_reportwhere) {

        Thread thread_do_doorlock = new Thread(new Runnable()  {
            @Override
            public void run() {

                // UI work is posted with runOnUiThread, and getActivity is checked again inside
                // because the fragment may detach while the runnable waits.
                if( getActivity()!=null ) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ProgressBar pb = (ProgressBar) getActivity().findViewById(R.id.doorloadingProgress);
                                if (pb != null) pb.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                boolean resultSuccess=false;

                List<LumaniApp.Scenario_Response> scenario_responseList = new ArrayList<LumaniApp.Scenario_Response>();
                // The response types are inner classes of the application class, so they are
                // created through the application instance with the qualified new syntax.
                LumaniApp.Scenario_Response scenario_response=lumaniApp.new Scenario_Response();

                List<LumaniApp.Scene_Response> scene_responseList = new ArrayList<LumaniApp.Scene_Response>();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Date now = new Date();
                // The id is the local time as yyyyMMddHHmmss followed by idIndex padded to three
                // digits. For example, idIndex 7 gives the suffix "007" and a 17-character id;
                // from 1000 on the suffix widens to four digits and the id to 18 characters.
                String index = String.format("%03d", idIndex);
                idIndex++;
                String newsceneid;
                newsceneid = sdf.format(now)+index;


                LumaniApp.Scene_Response scene_response=lumaniApp.new Scene_Response();

                scene_response.sceneid=newsceneid;
                scene_response.scenename=s_scenename;
                scene_response.action="5";
                scene_response.all="0";


                List<LumaniApp.devices_Response> devices_responseList = new ArrayList<LumaniApp.devices_Response>();
                LumaniApp.devices_Response devices_response=lumaniApp.new devices_Response();

                // Each field is copied as stored, including nulls for values that no server read
                // has filled yet.
                devices_response.doorAllowStartTimeStr=current_doorAllowStartTimeStr;
                devices_response.doorAllowEndTimeStr=current_doorAllowEndTimeStr;
                devices_response.doordisallow=current_doordisallow;

                devices_response.dooropentype=current_dooropentype;
                devices_response.doortimer=current_doortimer;
                devices_response.locktimer=current_locktimer;
                devices_response.forcedentrytimer=current_forcedentrytimer;
                devices_response.alarmtimeout=current_alarmtimeout;
                devices_response.pirforarming=current_pirforarming;
                devices_response.pushbutton=current_pushbutton;
                devices_response.cardreader=current_cardreader;
                devices_response.firealarm=current_firealarm;
                devices_response.warntimer=current_warntimer;

                devices_response.weekdaymask=current_weekdaymask;

                // The GMT offset in minutes is taken from the application's getGMToffsetMin at
                // export time, not from the cached settings.
                devices_response.gmtminoffsetMin=String.valueOf(lumaniApp.getGMToffsetMin());


                devices_response.doorarm=current_doorarm;
                devices_response.doorcrasharm=current_doorcrasharm;
                devices_response.doorIconId=current_doorIconId;
                devices_response.doorlockactivate=current_doorlockactivate;
                devices_response.doorlockenableDO=current_doorlockenableDO;
                devices_response.doorlockLSSDI=current_doorlockLSSDI;
                devices_response.doorlockDSSDI=current_doorlockDSSDI;
                devices_response.doorlockDWDI=current_doorlockDWDI;


                devices_responseList.add(devices_response);



                scene_response.devices=devices_responseList;


                scene_responseList.add(scene_response);

                // The nesting is scenario, then a list of one scene, then a list of one device.
                // The scenario list passed on holds just this one scenario.
                scenario_response.sceneResponseList=scene_responseList;

                scenario_responseList.add((LumaniApp.Scenario_Response)scenario_response);

                if (scenario_responseList.size()==0){
                    resultSuccess=false;
                }
                else{
                    String reportstring;
                    String reportaction;
                    // Both senders take the same list and the value 1. They differ in the reply
                    // action the check below expects.
                    if(s_reportwhere==1) {
                        reportstring = lumaniApp.SendReportSceneFactoryActionToServer(scenario_responseList, 1);
                        reportaction="reportscenefactory";
                    }
                    else{
                        reportstring = lumaniApp.SendReportSceneTemplateActionToServer(scenario_responseList, 1);
                        reportaction="reportscenetemplate";
                    }

                    // Ends quietly if the fragment detached during the network call, without the
                    // result dialog or hiding the progress bar.
                    if( getActivity()==null ) return;


                    // A reply that is not valid JSON leaves resultSuccess false, which leads to
                    // the failure dialog.
                    if (lumaniApp.isJSONValid(reportstring)) {


                        Gson gson = new Gson();
                        LumaniApp.Lumani_Gw_Response lumani_gwresponse = gson.fromJson(reportstring, LumaniApp.Lumani_Gw_Response.class);

                        // compareTo is 0 only for an exact, case-sensitive match, so a status of
                        // "done" counts as failure.
                        if (lumani_gwresponse.lumaniResponse.action.compareTo(reportaction) ==0){
                            if (lumani_gwresponse.lumaniResponse.status.compareTo("Done")==0) {
                                resultSuccess = true;
                            }
                        }
                    }


                }

                // The success and failure dialogs differ only in their message text.
                if (resultSuccess==true){
                    if (getActivity()!= null) getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.SaveSceneTemplateSuccess))
                                    .setNegativeButton(getString(R.string.OK), null).show();

                        }
                    });
                }
                else{
                    if (getActivity()!= null) getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.SaveSceneTemplateFail))
                                    .setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
                }


                if( getActivity()!=null ) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ProgressBar pb = (ProgressBar) getActivity().findViewById(R.id.doorloadingProgress);
                                if (pb != null) pb.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        });
        thread_do_doorlock.start();

    }


    /**
     * Receives the template name typed in AskEdit. Request code 103 exports it as a user template
     * (s_reportwhere 0) and 104 as a factory template (1). The "result" extra must be 1 and
     * "retEdit" non-empty; result 0 does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String inSet = null;
        String retEdit = "";
        int result = 0;

        Bundle extras;

        // Returns when detached, since do_report_scene_template and its dialogs need an activity.
        if( getActivity()==null ) return;

        switch (requestCode) {

            case 103:
                if (resultCode == Activity.RESULT_OK) {
                    // getExtras is called on data without a null check, so a RESULT_OK reply must
                    // carry an Intent with these extras.
                    extras = data.getExtras();
                    inSet = extras.getString("message");
                    result = (int) extras.getInt("result");
                    if (result == 0) {
                    } else if (result == 1) {
                        retEdit = (String) extras.getString("retEdit");
                        // An empty name skips the export.
                        if( retEdit.compareTo("") !=0 ){
                            do_report_scene_template(retEdit,0);
                        }
                    }
                }
                break;

            case 104:
                if (resultCode == Activity.RESULT_OK) {
                    extras = data.getExtras();
                    inSet = extras.getString("message");
                    result = (int) extras.getInt("result");
                    if (result == 0) {
                    } else if (result == 1) {
                        retEdit = (String) extras.getString("retEdit");
                        if( retEdit.compareTo("") !=0 ){
                            do_report_scene_template(retEdit,1);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Handles short clicks on alarm clear, arm, enable, log and users. Arm, log and users require
     * checkAllow, and a refusal shows a plain "Permission Denied" dialog. Every command goes
     * through DoDoorLockSettinginThread, whose reply refreshes the state these toggles read the
     * next time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_armclear:{
                // The setflag follows currentkeepPushDIvalue: "0" sends flag 16 with setflag 16,
                // and anything else sends flag 16 with setflag 0. Bit 8 is clear in 16, so on a
                // gateway connection this goes through the group call rather than door_setting.
                if(currentkeepPushDIvalue.compareTo("0")==0)
                    DoDoorLockSettinginThread("",16,16,0,0);
                else
                    DoDoorLockSettinginThread("",16,0,0,0);
                break;
            }
            case R.id.button_doorlock_arm: {

                if( checkAllow() == true ){
                    // Model 0 toggles from currentdoorarm, the arm value of the last read: "0"
                    // arms with flag 9 and setflag 9, and anything else disarms with setflag 0.
                    // Flag 9 includes bit 8, so on a gateway connection DoDoorLockSetting builds a
                    // door_setting from currentLogic.
                    if(lumaniApp.settop_adjustmodel ==0) {
                        if (currentdoorarm.compareTo("0") == 0) {
                            DoDoorLockSettinginThread("", 9, 9, 0, 0);
                        } else {
                            DoDoorLockSettinginThread("", 9, 0, 0, 0);
                        }
                    }
                    else {
                        // Other models toggle from set_doorlockarm. The settop model (1) arms with
                        // flag 43, passing the current input kind as extraflag, and disarms with
                        // flag 41. Any other model value falls back to flag 9, as model 0 does.
                        if(set_doorlockarm==0) {
                            if (lumaniApp.settop_adjustmodel ==1) {
                                DoDoorLockSettinginThread("", 43,  43,set_doorlockkindDI, 0);
                            }
                            else {
                                DoDoorLockSettinginThread("", 9, 9, 0, 0);
                            }
                        }
                        else {
                            if (lumaniApp.settop_adjustmodel ==1) {
                                DoDoorLockSettinginThread("", 41, 0, 0, 0);
                            }
                            else{
                                DoDoorLockSettinginThread("", 9, 0, 0, 0);
                            }
                        }
                    }
                }
                else{
                    // onClick runs on the UI thread, so the dialog is shown directly.
                    new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.Warning))
                    .setMessage("Permission Denied")
                    .setNegativeButton(getString(R.string.OK), null).show();
                }



                break;
            }
            case R.id.button_doorlock_enable: {

                // Toggles activation from set_doorlockactivate: 0 sends setflag 1 and any other
                // value sends 0.
                if(set_doorlockactivate==0)
                    DoDoorLockSettinginThread("",1,1,0,0);
                else
                    DoDoorLockSettinginThread("",1,0,0,0);
                break;
            }

            case R.id.button_doorlock_log: {


                // The history log is offered only on a server connection (connectionKind 0). A
                // gateway connection gets a warning and returns before any permission check.
                if (lumaniApp.connectionKind ==0 ) {

                }
                else{
                    new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.Warning))
                    .setMessage(getString(R.string.OnlySupportInThroughCloud))
                    .setNegativeButton(getString(R.string.OK), null).show();
                    return;

                }
                if (checkAllow() == true ){
                    Intent listDoorHistoryActivity = new Intent(getActivity(), ListDoorHistoryActivity.class);
                    listDoorHistoryActivity.putExtra("inTitle", "Log");
                    listDoorHistoryActivity.putExtra("indevicemac", indevicemac);
                    listDoorHistoryActivity.putExtra("indeviceid", indeviceid);
                    // These flags make the start reuse an existing instance of the target activity
                    // and clear the activities above it, rather than stack a second copy.
                    listDoorHistoryActivity.setFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(listDoorHistoryActivity);
                }
                else{
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Warning))
                            .setMessage("Permission Denied")
                            .setNegativeButton(getString(R.string.OK), null).show();
                }


                break;
            }

            // A gateway connection opens the gateway masters screen with inNoEdit and inHidePass
            // set to 1. A server connection opens the user list titled with the localized User
            // label, with inFilterAllow and inNoEdit set to 1.
            case R.id.button_doorlock_users: {

                int connectionKind = lumaniApp.connectionKind;

                if (checkAllow() == true ){
                    if (connectionKind !=0 ) {
                        Intent mastersgweditman = new Intent(getActivity(), MastersGatewayActivity.class);
                        mastersgweditman.putExtra("inNoEdit", 1);
                        mastersgweditman.putExtra("inHidePass",1);
                        mastersgweditman.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mastersgweditman);
                    }
                    else {

                        Intent listusersActivity = new Intent(getActivity(), UserManagementActivity.class);

                        listusersActivity.putExtra("indisplayname", getString(R.string.User));
                        listusersActivity.putExtra("ingroupname", "");
                        listusersActivity.putExtra("indevicemac", indevicemac);
                        listusersActivity.putExtra("indeviceid", indeviceid);
                        listusersActivity.putExtra("inFilterAllow", 1);
                        listusersActivity.putExtra("inNoEdit", 1);
                        listusersActivity.setFlags(
                                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(listusersActivity);
                    }

                }
                else{
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Warning))
                            .setMessage("Permission Denied")
                            .setNegativeButton(getString(R.string.OK), null).show();
                }

                break;
            }
        }
    }
    /**
     * Packs a full lock-state snapshot into a DOORLOCK_DISPLAY message. It is called from
     * mRedrawHandler runnables after reads and from the Timer thread in monitorAction, so the view
     * updates themselves always happen in doorLockHandler.
     */
    void SendMessageDoorLockDisplay(String DOvalue, String DIvalue, String doorlockLSSDI, String doorlockDSSDI, String doorlockDWDI,int doorlockactivate,int doorlockkindDI,int doorlockenableDO,int doorlockarmactivate,String keepPushDIvalue){

        DoorLockIncomingMsg tIn;
        tIn = new DoorLockIncomingMsg();
        tIn.primitive=DOORLOCK_DISPLAY;
        tIn.DOvalue=DOvalue;
        tIn.DIvalue=DIvalue;
        tIn.doorlockLSSDI = doorlockLSSDI;
        tIn.doorlockDSSDI = doorlockDSSDI;
        tIn.doorlockDWDI = doorlockDWDI;

        tIn.doorlockactivate = doorlockactivate;
        tIn.doorlockkindDI = doorlockkindDI;
        tIn.doorlockenableDO = doorlockenableDO;
        tIn.doorlockarmactivate=doorlockarmactivate;
        tIn.keepPushDIvalue=keepPushDIvalue;

        doorLockPutMessage(tIn);

    }


    /**
     * Packs settings into a DOORLOCK_SETTING_DISPLAY message. State reads pass null for everything
     * except doorarm, the only value DoDoorLockSettingDisplay reads.
     */
    void SendMessageDoorLockSettingDisplay(String doortimer, String locktimer, String alarmtimeout, String forcedentrytimer, String pushbutton, String pirforarming, String cardreader, String firealarm, String dooropentype, String doorarm,String doorcrasharm, String warntimer){

        DoorLockIncomingMsg tIn;
        tIn = new DoorLockIncomingMsg();
        tIn.primitive=DOORLOCK_SETTING_DISPLAY;
        tIn.doortimer = doortimer;
        tIn.locktimer = locktimer;
        tIn.alarmtimeout = alarmtimeout;
        tIn.warntimer=warntimer;
        tIn.forcedentrytimer = forcedentrytimer;
        tIn.pushbutton = pushbutton;
        tIn.pirforarming = pirforarming;
        tIn.cardreader = cardreader;
        tIn.firealarm = firealarm;
        tIn.dooropentype=dooropentype;
        tIn.doorarm=doorarm;
        tIn.doorcrasharm=doorcrasharm;

        doorLockPutMessage(tIn);

    }


    /**
     * Carrier for both message kinds. primitive tells which group of fields was filled, and the
     * others keep their defaults of null or 0.
     */
    private class DoorLockIncomingMsg{
        int primitive;
        String DOvalue;
        String DIvalue;
        String doorlockLSSDI;
        String doorlockDSSDI;
        String doorlockDWDI;

        String doortimer  ;
        String locktimer  ;
        String warntimer  ;
        String alarmtimeout;
        String forcedentrytimer;
        String pushbutton  ;
        String pirforarming  ;
        String cardreader   ;
        String firealarm;
        String dooropentype;
        String doorarm;
        String doorcrasharm;

        int doorlockactivate;
        int doorlockenableDO;
        int  doorlockkindDI;
        int doorlockarmactivate;
        String keepPushDIvalue;

    }
    /**
     * Runs on the looper the fragment was constructed on and unpacks each message into arguments
     * for the matching display method. Other what codes get only the default handling.
     */
    protected Handler doorLockHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DOORLOCK_DISPLAY:

                    DoorLockIncomingMsg tIn;
                    tIn = (DoorLockIncomingMsg) msg.obj;
                    String DOvalue = tIn.DOvalue;
                    String DIvalue = tIn.DIvalue;
                    String doorlockLSSDI = tIn.doorlockLSSDI;
                    String doorlockDSSDI = tIn.doorlockDSSDI;
                    String doorlockDWDI = tIn.doorlockDWDI;

                    int doorlockactivate=tIn.doorlockactivate;
                    int doorlockkindDI=tIn.doorlockkindDI;
                    int doorlockenableDO=tIn.doorlockenableDO;
                    int doorlockarm=tIn.doorlockarmactivate;
                    String keepPushDIvalue=tIn.keepPushDIvalue;


                    DoDoorLockDODIDisplay(DOvalue, DIvalue,doorlockLSSDI,doorlockDSSDI,doorlockDWDI,
                          doorlockactivate,doorlockkindDI,doorlockenableDO,doorlockarm,keepPushDIvalue);

                    break;
                case DOORLOCK_SETTING_DISPLAY:

                    DoorLockIncomingMsg tIn2;
                    tIn2=(DoorLockIncomingMsg) msg.obj;

                    String doortimer = tIn2.doortimer;
                    String locktimer = tIn2.locktimer;
                    String alarmtimeout = tIn2.alarmtimeout;
                    String warntimer = tIn2.warntimer;
                    String forcedentrytimer = tIn2.forcedentrytimer;
                    String pushbutton= tIn2.pushbutton;
                    String pirforarming = tIn2.pirforarming;
                    String cardreader =  tIn2.cardreader;
                    String firealarm = tIn2.firealarm;
                    String dooropentype=tIn2.dooropentype;
                    String doorarm=tIn2.doorarm;
                    String doorcrasharm=tIn2.doorcrasharm;

                    DoDoorLockSettingDisplay(doortimer,locktimer,alarmtimeout,forcedentrytimer,pushbutton,pirforarming,cardreader,firealarm,dooropentype,doorarm,doorcrasharm,warntimer);

                    break;
            }

            super.handleMessage(msg);
        }


    };
    /**
     * Only the model-0 arm button depends on these settings. doorarm "0" paints it short_button_g
     * and "1" paints it short_button_r; other values leave it unchanged and null returns early. On
     * the settop model DoDoorLockDODIDisplay paints the arm button from doorlockarmactivate
     * instead.
     */
    public void DoDoorLockSettingDisplay(String doortimer, String locktimer, String alarmtimeout, String forcedentrytimer, String pushbutton,
                                              String pirforarming, String cardreader, String firealarm, String dooropentype, String doorarm, String doorcrasharm, String warntimer){

        if(lumaniApp.settop_adjustmodel==0) {
            if (doorarm == null) return;
            if (doorarm.compareTo("0") == 0) {
                button_doorlock_arm.setBackgroundResource(R.drawable.short_button_g);
            } else if (doorarm.compareTo("1") == 0) {
                button_doorlock_arm.setBackgroundResource(R.drawable.short_button_r);
            }
        }



    }
    /**
     * Repaints the status lamps, lock image, arm button and alarm-clear row from one state
     * snapshot. It runs on doorLockHandler's looper and returns early once the fragment has no
     * activity. The string arguments are compared with compareTo, so each must be non-null; the
     * read paths turn null into "0" before posting.
     */
    public void DoDoorLockDODIDisplay(String DOvalue, String DIvalue, String doorlockLSSDI, String doorlockDSSDI, String doorlockDWDI,int doorlockactivate,int doorlockkindDI,int doorlockenableDO,int doorlockarmactivate,String keepPushDIvalue){

        if(getActivity()==null ) return;


        // Activation 0 gets short_button_g and any other value gets short_button_r.
        if (doorlockactivate==0) {
            button_doorlock_enable.setBackgroundResource(R.drawable.short_button_g);
        }
        else{
            button_doorlock_enable.setBackgroundResource(R.drawable.short_button_r);
        }

        // With kind 0 each sensor has its own lamp. "1" paints short_button_red and "0" paints
        // short_button_green; any other text leaves the lamp as it was.
        if(doorlockkindDI==0) {
            if (doorlockLSSDI.compareTo("1") == 0) {
                button_doorlock_lss.setBackgroundResource(R.drawable.short_button_red);
            } else if (doorlockLSSDI.compareTo("0") == 0) {
                button_doorlock_lss.setBackgroundResource(R.drawable.short_button_green);
            }
            if (doorlockDSSDI.compareTo("1") == 0) {
                button_doorlock_dss.setBackgroundResource(R.drawable.short_button_red);
            } else if (doorlockDSSDI.compareTo("0") == 0) {
                button_doorlock_dss.setBackgroundResource(R.drawable.short_button_green);
            }
            // EW uses the opposite mapping to LSS and DSS: "0" starts the greenredanimation2
            // animation and "1" shows the plain background. The cast to AnimationDrawable holds
            // only while that resource is an animation-list.
            if (doorlockDWDI.compareTo("0") == 0) {
                button_doorlock_ew.setBackgroundResource(R.drawable.greenredanimation2);
                AnimationDrawable DImonitorTD = (AnimationDrawable) button_doorlock_ew.getBackground();
                DImonitorTD.start();
            } else if (doorlockDWDI.compareTo("1") == 0) {
                button_doorlock_ew.setBackgroundResource(R.drawable.short_button_g);
            }
        }
        else if(doorlockkindDI==1) {

            // Kinds 1 to 3 drive just one lamp from the combined DIvalue and reset the other two
            // to short_button_g. For example, kind 2 with DIvalue "1" paints DSS short_button_red
            // and resets LSS and EW.
            if (DIvalue.compareTo("1") == 0) {
                button_doorlock_lss.setBackgroundResource(R.drawable.short_button_red);
            } else if (DIvalue.compareTo("0") == 0) {
                button_doorlock_lss.setBackgroundResource(R.drawable.short_button_green);
            }

            button_doorlock_dss.setBackgroundResource(R.drawable.short_button_g);
            button_doorlock_ew.setBackgroundResource(R.drawable.short_button_g);

        }
        else if(doorlockkindDI==2) {

            if (DIvalue.compareTo("1") == 0) {
                button_doorlock_dss.setBackgroundResource(R.drawable.short_button_red);
            } else if (DIvalue.compareTo("0") == 0) {
                button_doorlock_dss.setBackgroundResource(R.drawable.short_button_green);
            }

            button_doorlock_lss.setBackgroundResource(R.drawable.short_button_g);
            button_doorlock_ew.setBackgroundResource(R.drawable.short_button_g);

        }
        else if(doorlockkindDI==3) {

            if (DIvalue.compareTo("0") == 0) {
                button_doorlock_ew.setBackgroundResource(R.drawable.greenredanimation2);
                AnimationDrawable DImonitorTD = (AnimationDrawable) button_doorlock_ew.getBackground();
                DImonitorTD.start();
            } else if (DIvalue.compareTo("1") == 0) {
                button_doorlock_ew.setBackgroundResource(R.drawable.short_button_g);
            }

            button_doorlock_lss.setBackgroundResource(R.drawable.short_button_g);
            button_doorlock_dss.setBackgroundResource(R.drawable.short_button_g);

        }
        // The lock image is looked up on every call rather than kept in a field.
        ImageView imageview = (ImageView) getActivity().findViewById(R.id.image_doorlock_lock);

        if(doorlockkindDI==0) {
            // For kind 0 the lock picture follows LSS and DSS. Both "0" shows lock, exactly one
            // "1" with the other "0" shows warning, and any other pair shows unlock; that includes
            // both "1" or text other than "0" and "1".
            if (doorlockkindDI == 0 && doorlockLSSDI.compareTo("0") == 0 && doorlockDSSDI.compareTo("0") == 0) {
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.lock));
            } else if (doorlockkindDI == 0 &&
                    ((doorlockLSSDI.compareTo("0") == 0 && doorlockDSSDI.compareTo("1") == 0) || (doorlockLSSDI.compareTo("1") == 0 && doorlockDSSDI.compareTo("0") == 0))
                    ) {
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.warning));
            } else {
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.unlock));
            }
        }
        else{
            // The single-input kinds always show the lock picture, whatever the input value.
            imageview.setImageDrawable(getResources().getDrawable(R.drawable.lock));
        }

        // On the settop model the arm button follows doorlockarmactivate: 0 gives short_button_g,
        // 1 gives short_button_r, and other values leave it unchanged.
        if(lumaniApp.settop_adjustmodel==1) {
            if(doorlockarmactivate==0){
                button_doorlock_arm.setBackgroundResource(R.drawable.short_button_g);
            }
            else if(doorlockarmactivate==1){
                button_doorlock_arm.setBackgroundResource(R.drawable.short_button_r);
            }
        }

        if(lumaniApp.settop_adjustmodel==1){
            // Shows the alarm-clear row when keepPushDIvalue is "0" with kind 0 or 3, or "1" with
            // kind 1 or 2; for example, "1" with kind 0 hides it. The kind comes from the static
            // set_doorlockkindDI, not the doorlockkindDI argument, and the read paths assign both
            // from the same reply value before posting.
            if((keepPushDIvalue.compareTo("0")==0&&(set_doorlockkindDI==0||set_doorlockkindDI==3))||
                    (keepPushDIvalue.compareTo("1")==0&&(set_doorlockkindDI==1||set_doorlockkindDI==2))){
                LinearLayout linearlayout_armclear=(LinearLayout) getView().findViewById(R.id.doorlock_armclear_LinearLayout);
                linearlayout_armclear.setVisibility(View.VISIBLE);
                SquareLinearLayout  sll_armclear = (SquareLinearLayout) getView().findViewById(R.id.square_armclear);
                sll_armclear.setVisibility(View.VISIBLE);
                button_armclear.setVisibility(View.VISIBLE);
                // When the row is visible the two spare buttons become INVISIBLE and keep their
                // space. In the hidden case below they are GONE and take none.
                button_doorlock_res1.setVisibility(View.INVISIBLE);
                button_doorlock_res2.setVisibility(View.INVISIBLE);
            }
            else {
                LinearLayout linearlayout_armclear=(LinearLayout) getView().findViewById(R.id.doorlock_armclear_LinearLayout);
                linearlayout_armclear.setVisibility(View.GONE);
                SquareLinearLayout  sll_armclear = (SquareLinearLayout) getView().findViewById(R.id.square_armclear);
                sll_armclear.setVisibility(View.GONE);
                button_armclear.setVisibility(View.GONE);
                button_doorlock_res1.setVisibility(View.GONE);
                button_doorlock_res2.setVisibility(View.GONE);
            }
        }


        // Model 0 labels the EW lamp "EW" when enable DO is 0 and "ATS" otherwise. The EW long
        // click toggles this value with flag 0x4.
        if(lumaniApp.settop_adjustmodel==0) {
            if (doorlockenableDO == 0) {
                button_doorlock_ew.setText("EW");
            } else {
                button_doorlock_ew.setText("ATS");
            }
        }

    }
    /**
     * Decides whether the user may arm, view the log or manage users. On a server connection it
     * uses the master flags from the last read: allowed when isMaster is "1", or when haveMaster
     * is null or not "1". On a gateway connection it is allowed only when the masters list loaded
     * by DoListMasters has an entry whose doorusername and doorpassword equal the app's account
     * and password. An empty or unloaded list refuses.
     */
    public boolean checkAllow() {


        boolean nextRun = false;
        int connectionKind = lumaniApp.connectionKind;

        if (connectionKind == 0) {
            nextRun = false;
            if (isMaster != null) {
                if (isMaster.compareTo("1") == 0) nextRun = true;
            }
            if (nextRun == false) {
                if (haveMaster != null) {
                    if (haveMaster.compareTo("1") != 0) nextRun = true;
                }
                else{
                    nextRun = true;
                }
            }
            if (nextRun != true) return false;
        } else {
            nextRun = false;

            // The list is filled by a DoListMasters worker thread, so the scan holds the same
            // mutex that thread uses when it clears and adds entries.
            synchronized (lumaniApp.mutexMastersGatewayMastersList) {
            if (lumaniApp.mastersgateway_masterslist_array.size() != 0) {
                for(int i=0;i<lumaniApp.mastersgateway_masterslist_array.size();i++){

                    String doorusername= lumaniApp.mastersgateway_masterslist_array.get(i).doorusername;

                    String doorpassword= lumaniApp.mastersgateway_masterslist_array.get(i).doorpassword;


                    // An entry missing either credential is skipped, not treated as a match.
                    if(doorusername == null || doorpassword==null){

                    }
                    else{
                        // toString() is called on the account and the password, so both must be
                        // non-null. The match is exact and case-sensitive.
                        if(doorusername.compareTo(lumaniApp.myUserAccount.toString()) ==0 &&
                                doorpassword.compareTo(lumaniApp.myUserPass.toString()) ==0){
                            nextRun = true;
                            return true;
                        }
                    }

                }
                return false;

            }
            else return false;
            }
        }

        // Reached only on the server branch, after a master condition has passed; the gateway
        // branch returns inside the synchronized block in every case.
        return true;

    }
    /**
     * Sets the lock picture from a single output value, "1" for unlock and "0" for lock, and
     * records it in currentDoorLockDOState. Other text changes nothing. It needs an attached
     * activity, since getActivity is used without a check.
     */
    public void DoDoorLockDODisplay(String DOvalue){

        if (DOvalue.compareTo("1")==0 ) {
            ImageView imageview = (ImageView) getActivity().findViewById(R.id.image_doorlock_lock);
            imageview.setImageDrawable(getResources().getDrawable(R.drawable.unlock));
            currentDoorLockDOState="1";
        }
        else if (DOvalue.compareTo("0")==0){
            ImageView imageview = (ImageView) getActivity().findViewById(R.id.image_doorlock_lock);
            imageview.setImageDrawable(getResources().getDrawable(R.drawable.lock));
            currentDoorLockDOState="0";
        }
    }
    /**
     * Runs DoListMasters on a new thread between showing and hiding the progress bar. s_showErr 1
     * lets DoListMasters show its error dialogs.
     */
    public void DoListMastersinThread(final int s_showErr){
        Thread thread_list_masters = new Thread(new Runnable()  {
            @Override
            public void run() {
                if( getActivity()!=null ) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().findViewById(R.id.doorloadingProgress).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                DoListMasters(s_showErr);



                if( getActivity()!=null ) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().findViewById(R.id.doorloadingProgress).setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        });
        thread_list_masters.start();
    }

    /**
     * Fetches up to ten master accounts from the gateway with a list_master command and replaces
     * the shared masters list with them; on a server connection it does nothing. A reply that is
     * missing, names another command or has no status counts as a network failure and leaves the
     * list untouched. Any other reply clears the list first, so a status other than success leaves
     * it empty and checkAllow then refuses on the gateway path.
     */
    public void DoListMasters(int s_showErr){

        int connectionKind = lumaniApp.connectionKind;
        if (connectionKind !=0 ) {


            boolean dataFound = false;

            // The call blocks this thread and passes the gateway address and gateway credentials
            // as strings.
            LumaniApp.Gw_Response gw_response = (LumaniApp.Gw_Response) lumaniApp.SendSingleCommandToGateway("list_master", lumaniApp.gatewayAddress.toString(), lumaniApp.myUserAccountGateway.toString(), lumaniApp.myUserPassGateway.toString());

            if (gw_response == null || gw_response.cmd == null || gw_response.cmd.compareTo("list_master") != 0 || gw_response.status == null) {
                Log.d("DEVTEST", "DEVTEST:  send to gateway fail ");
                if (s_showErr == 1){
                    if( getActivity()!=null ) {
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
            } else {
                synchronized (lumaniApp.mutexMastersGatewayMastersList) {
                    lumaniApp.mastersgateway_masterslist_array.clear();
                }

                if (gw_response.status.compareTo("success") == 0) {
                    String tmpUsername=null;
                    String tmpPassword=null;
                    // The reply carries the accounts in ten numbered field pairs, so the loop maps
                    // index i to that pair; for example, i 3 reads username3 and password3.
                    for (int i = 1; i <= 10; i++) {
                        switch (i) {
                            case 1:
                                tmpUsername=gw_response.username1;
                                tmpPassword=gw_response.password1;
                                break;
                            case 2:
                                tmpUsername=gw_response.username2;
                                tmpPassword=gw_response.password2;
                                break;
                            case 3:
                                tmpUsername=gw_response.username3;
                                tmpPassword=gw_response.password3;
                                break;
                            case 4:
                                tmpUsername=gw_response.username4;
                                tmpPassword=gw_response.password4;
                                break;
                            case 5:
                                tmpUsername=gw_response.username5;
                                tmpPassword=gw_response.password5;
                                break;
                            case 6:
                                tmpUsername=gw_response.username6;
                                tmpPassword=gw_response.password6;
                                break;
                            case 7:
                                tmpUsername=gw_response.username7;
                                tmpPassword=gw_response.password7;
                                break;
                            case 8:
                                tmpUsername=gw_response.username8;
                                tmpPassword=gw_response.password8;
                                break;
                            case 9:
                                tmpUsername=gw_response.username9;
                                tmpPassword=gw_response.password9;
                                break;
                            case 10:
                                tmpUsername=gw_response.username10;
                                tmpPassword=gw_response.password10;
                                break;
                        }
                        // A pair with either half null is skipped; an empty string still counts as
                        // present.
                        if (tmpUsername == null || tmpPassword == null ){
                            continue;
                        }
                        else{
                            // Each account is stored as a DoorHistoryArray, with the username also
                            // in name and the password also in description1. checkAllow reads only
                            // doorusername and doorpassword.
                            DoorHistoryArray newItem = new DoorHistoryArray();

                            newItem.name = tmpUsername;
                            newItem.description1 = tmpPassword;

                            newItem.doorusername = tmpUsername;

                            newItem.doorpassword = tmpPassword;

                            // Each add takes the lock separately, so checkAllow on another thread
                            // may see a partly filled list.
                            synchronized (lumaniApp.mutexMastersGatewayMastersList) {

                                lumaniApp.mastersgateway_masterslist_array.add(newItem);
                                dataFound = true;
                            }
                        }

                    }
                }

                // NoDataFound also covers a reply whose status was not success, since nothing was
                // added then.
                if (dataFound == false) {
                    if (s_showErr == 1){
                        if( getActivity()!=null ) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.Info))
                                            .setMessage(getString(R.string.NoDataFound))
                                            .setNegativeButton(getString(R.string.OK), null).show();

                                }
                            });
                        }
                    }
                }
            }


        }


    }
    /**
     * Wraps DoReadSettings in the same way DoListMastersinThread wraps DoListMasters.
     */
    public void DoReadSettingsinThread(final int s_showErr){
        Thread thread_list_masters = new Thread(new Runnable()  {
            @Override
            public void run() {
                if( getActivity()!=null ) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().findViewById(R.id.doorloadingProgress).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                DoReadSettings(s_showErr);



                if( getActivity()!=null ) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().findViewById(R.id.doorloadingProgress).setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        });
        thread_list_masters.start();
    }
    /**
     * Reads the door settings and repaints the arm button from them. A gateway reply has a Logic
     * number that is split into flags. A server reply has each setting as text and is also copied
     * into the current_* cache for scene export. Only the arm value reaches the screen, through
     * DoDoorLockSettingDisplay.
     */
    public void DoReadSettings(int s_showErr){

        final String response;

        // The settop model sends SendQueryActionToServer with SETTOPDOOR_ADJUSTMODEL; other models
        // send SendListDoorLockActionToServer with show_door_setting and DOORLOCK_ADJUSTMODEL.
        // Either call blocks this worker thread.
        if (lumaniApp.settop_adjustmodel == 1) {
            response = lumaniApp.SendQueryActionToServer("list", "", 0, 0, "", LumaniApp.SETTOPDOOR_ADJUSTMODEL, "", 0, 2, LumaniApp.SETTOPDOOR_ADJUSTMODEL);

        } else {
            response = lumaniApp.SendListDoorLockActionToServer("show_door_setting", "", "", "", 0, LumaniApp.DOORLOCK_ADJUSTMODEL, 0, 2, LumaniApp.DOORLOCK_ADJUSTMODEL);
        }


        // A fragment that detached during the call drops the reply without any dialog.
        if( getActivity()==null ) return;

        boolean dataFound=false;

        if( lumaniApp.connectionKind !=0 ) {

            if (lumaniApp.isJSONValid(response)) {

                Gson gson = new Gson();
                LumaniApp.Gw_Response gw_response = gson.fromJson(response, LumaniApp.Gw_Response.class);

                // Only a show_door_setting reply is used; a reply for any other command falls
                // through to the NoDataFound check below.
                if (gw_response != null && gw_response.cmd.compareTo("show_door_setting") == 0) {

                    // An error status shows the gateway's own message through mRedrawHandler and
                    // keeps the NoDataFound dialog below from appearing.
                    if (gw_response.status.compareTo("error") == 0) {
                        final String error = gw_response.error.msg;
                        Runnable req_redraw = new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.error))
                                        .setMessage(error)
                                        .setNegativeButton(getString(R.string.OK), null).show();
                            }
                        };
                        mRedrawHandler.post(req_redraw);
                    } else {
                        if (gw_response.devices != null) {

                            for(int i=0;i<gw_response.devices.size();i++){

                                if( gw_response.devices.get(i).deviceid ==null  ) {

                                }
                                else{

                                    // Only the entry for this fragment's device is used, and the
                                    // loop stops at the first match.
                                    if(gw_response.devices.get(i).deviceid.compareTo(indeviceid) ==0 ) {


                                        final String set_doortimer = gw_response.devices.get(i).DSStimeout;
                                        final String set_locktimer = gw_response.devices.get(i).LSStimout;
                                        final String set_alarmtimeout = gw_response.devices.get(i).Siren;

                                        final String set_warntimer=gw_response.devices.get(i).Warning;

                                        final String set_forcedentrytimer = gw_response.devices.get(i).DI3protecttime;

                                        final String logic=gw_response.devices.get(i).Logic;
                                        // Logic is decimal text holding flag bits. For example,
                                        // "21" (0x15) gives pushbutton "1", pirforarming "0",
                                        // cardreader "1", firealarm "0", doorarm "1" from 0x10,
                                        // doorcrasharm "0" from 0x20 and dooropentype "0" from
                                        // 0x40.
                                        Integer logicValue = Integer.parseInt(logic,10);

                                        final String set_pushbutton = (logicValue&1)!=0?"1":"0";
                                        final String set_pirforarming = (logicValue&2)!=0?"1":"0";
                                        final String set_cardreader = (logicValue&4)!=0?"1":"0";
                                        final String set_firealarm = (logicValue&8)!=0?"1":"0";

                                        final String set_dooropentype = (logicValue&0x40)!=0?"1":"0";

                                        final String set_doorarm = (logicValue&0x10)!=0?"1":"0";
                                        final String set_doorcrasharm = (logicValue&0x20)!=0?"1":"0";

                                        // currentdoorarm drives the model-0 arm toggle in onClick,
                                        // and currentLogic is the value DoDoorLockSetting edits
                                        // when arming on the gateway path.
                                        currentdoorarm=set_doorarm;

                                        currentLogic=logic;

                                        // The repaint is posted only when dispalyInTimer is not 1.
                                        // The runnable only queues a message, and doorLockHandler
                                        // does the painting.
                                        if (dispalyInTimer != 1) {
                                            Runnable req_redraw = new Runnable() {
                                                public void run() {
                                                    if (getActivity() == null) return;

                                                    SendMessageDoorLockSettingDisplay(set_doortimer, set_locktimer, set_alarmtimeout, set_forcedentrytimer, set_pushbutton, set_pirforarming,  set_cardreader, set_firealarm, set_dooropentype, set_doorarm,set_doorcrasharm,set_warntimer);
                                                }
                                            };
                                            mRedrawHandler.post(req_redraw);
                                        }

                                        dataFound = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // NoDataFound is shown for a valid reply without this device, unless the gateway
                // already reported an error, which has its own dialog. A reply that is not valid
                // JSON on a gateway connection shows nothing.
                if (dataFound == false && s_showErr == 1 && (gw_response == null || !"error".equals(gw_response.status))) {

                    if( getActivity()!=null ) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(getString(R.string.NoDataFound))
                                        .setNegativeButton(getString(R.string.OK), null).show();

                            }
                        });
                    }
                }
            }
        }
        else if (lumaniApp.isJSONValid(response)) {

            Gson gson = new Gson();
            LumaniApp.Lumani_Gw_Response lumani_gwresponse = gson.fromJson(response, LumaniApp.Lumani_Gw_Response.class);


            // A server reply is accepted when its action is query on the settop model, or
            // listdoorlock on other models, and it lists at least one gateway entry.
            if (lumani_gwresponse != null && lumani_gwresponse.lumaniResponse != null && lumani_gwresponse.lumaniResponse.action != null &&
                    ((lumaniApp.settop_adjustmodel==1 && lumani_gwresponse.lumaniResponse.action.compareTo("query") == 0)||
                            (lumaniApp.settop_adjustmodel!=1 && lumani_gwresponse.lumaniResponse.action.compareTo("listdoorlock") == 0))

                    && lumani_gwresponse.gwResponseList !=null && lumani_gwresponse.gwResponseList.size()!=0) {

                Log.d("DEVTEST", "DEVTEST:  server response list - action: " + lumani_gwresponse.lumaniResponse.action + " cmd: " + lumani_gwresponse.lumaniResponse.cmd + " status: " + lumani_gwresponse.lumaniResponse.status);

                dataFound = false;


                for (int i = 0; i < lumani_gwresponse.gwResponseList.size(); i++) {
                    // Each gateway entry's device list is walked. The break below leaves only this
                    // inner loop, so the outer loop goes on over later gateway entries.
                    for (int j = 0; j < lumani_gwresponse.gwResponseList.get(i).devices.size(); j++) {

                        if( lumani_gwresponse.gwResponseList.get(i).devices.get(j).deviceid !=null  ) {
                            if (lumani_gwresponse.gwResponseList.get(i).devices.get(j).deviceid.compareTo(indeviceid) == 0) {

                                final String set_dooropentype = lumani_gwresponse.gwResponseList.get(i).devices.get(j).dooropentype;
                                final String set_locktimer = lumani_gwresponse.gwResponseList.get(i).devices.get(j).locktimer;
                                final String set_doortimer = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doortimer;
                                final String set_forcedentrytimer = lumani_gwresponse.gwResponseList.get(i).devices.get(j).forcedentrytimer;
                                final String set_alarmtimeout = lumani_gwresponse.gwResponseList.get(i).devices.get(j).alarmtimeout;
                                final String set_warntimer = lumani_gwresponse.gwResponseList.get(i).devices.get(j).warntimer;
                                final String set_pirforarming = lumani_gwresponse.gwResponseList.get(i).devices.get(j).pirforarming;
                                final String set_pushbutton = lumani_gwresponse.gwResponseList.get(i).devices.get(j).pushbutton;
                                final String set_cardreader = lumani_gwresponse.gwResponseList.get(i).devices.get(j).cardreader;
                                final String set_firealarm = lumani_gwresponse.gwResponseList.get(i).devices.get(j).firealarm;

                                final String devicemac = lumani_gwresponse.gwResponseList.get(i).devicemac;

                                final String set_doorarm = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorarm;
                                final String set_doorcrasharm = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorcrasharm;

                                currentdoorarm=set_doorarm;

                                // The current_* cache keeps the raw strings for
                                // do_report_scene_template, while the final locals above feed the
                                // repaint.
                                current_dooropentype=lumani_gwresponse.gwResponseList.get(i).devices.get(j).dooropentype;
                                current_doortimer=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doortimer;
                                current_locktimer=lumani_gwresponse.gwResponseList.get(i).devices.get(j).locktimer;
                                current_forcedentrytimer=lumani_gwresponse.gwResponseList.get(i).devices.get(j).forcedentrytimer;
                                current_alarmtimeout=lumani_gwresponse.gwResponseList.get(i).devices.get(j).alarmtimeout;
                                current_pirforarming=lumani_gwresponse.gwResponseList.get(i).devices.get(j).pirforarming;
                                current_pushbutton=lumani_gwresponse.gwResponseList.get(i).devices.get(j).pushbutton;
                                current_cardreader=lumani_gwresponse.gwResponseList.get(i).devices.get(j).cardreader;
                                current_firealarm=lumani_gwresponse.gwResponseList.get(i).devices.get(j).firealarm;
                                current_warntimer=lumani_gwresponse.gwResponseList.get(i).devices.get(j).warntimer;
                                current_doorarm=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorarm;
                                current_doorcrasharm=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorcrasharm;

                                current_doorAllowEndTimeStr=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorAllowEndTimeStr;

                                current_doorAllowStartTimeStr=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorAllowStartTimeStr;

                                current_doordisallow=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doordisallow;

                                current_weekdaymask=lumani_gwresponse.gwResponseList.get(i).devices.get(j).weekdaymask;

                                current_doorIconId=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorIconId;
                                current_doorlockactivate=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockactivate;
                                current_doorlockenableDO=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockenableDO;

                                current_doorlockLSSDI = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockLSSDI;
                                current_doorlockDSSDI = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockDSSDI;
                                current_doorlockDWDI = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockDWDI;

                                // The repaint runnable captures the final locals rather than the
                                // fields, so a later read cannot change what it paints.
                                if (dispalyInTimer != 1) {
                                    Runnable req_redraw = new Runnable() {
                                        public void run() {
                                            if (getActivity() == null) return;

                                            SendMessageDoorLockSettingDisplay(set_doortimer, set_locktimer, set_alarmtimeout, set_forcedentrytimer, set_pushbutton, set_pirforarming,set_cardreader, set_firealarm, set_dooropentype, set_doorarm,set_doorcrasharm,set_warntimer);
                                        }
                                    };
                                    mRedrawHandler.post(req_redraw);
                                }

                                dataFound = true;

                                break;


                            }
                        }
                    }
                }
            }

            // With no matching device, NoDataFound is shown only when s_showErr is 1; a reply that
            // is not valid JSON gives NoNetworkConnection below instead.
            if (dataFound == false) {


                if (s_showErr == 1) {

                    if( getActivity()!=null ) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(getString(R.string.NoDataFound))
                                        .setNegativeButton(getString(R.string.OK), null).show();

                            }
                        });
                    }
                }
            }
        }

        else{

            Log.d("DEVTEST", "DEVTEST:  server result: " + response);

            if (s_showErr == 1) {
                if( getActivity()!=null ) {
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

    }
    /**
     * Runs DoReadDoorLock on a new thread. s_firsttime 1 shows and hides the progress bar around
     * it, while timer reads pass 0 and stay out of sight. When the read returns, whatever the
     * outcome, countDownDisplay is reloaded from timerDisplayWait, which schedules the next poll.
     */
    public void DoReadDoorLockinThread(final int s_showErr,final int s_firsttime){
        Thread thread_list_masters = new Thread(new Runnable()  {
            @Override
            public void run() {
                if(s_firsttime==1) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    getActivity().findViewById(R.id.doorloadingProgress).setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
                DoReadDoorLock(s_showErr);


                if(s_firsttime==1) {


                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    getActivity().findViewById(R.id.doorloadingProgress).setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                }


                // Set after the read rather than before it, so the countdown measures the gap
                // between reads and a slow reply never overlaps the next one.
                countDownDisplay=timerDisplayWait;
            }
        });
        thread_list_masters.start();
    }

    /**
     * Reads the live lock state of this device and repaints it. A gateway reply carries DO and DI
     * as decimal bit fields that are split into separate values, with fixed kind and flag
     * settings. A server reply carries each value as text plus the input kind, activation, arm and
     * push-input flags, and also refreshes the master flags, gateway position and current_* cache.
     * Results go to the static fields before the repaint is posted.
     */
    public void DoReadDoorLock(int s_showErr){

        final String response;

        // getActivity is checked before the blocking call, to skip the request entirely, and again
        // after it, because the fragment may have gone during the call.
        if( getActivity()==null ) return;

        // The settop model sends an empty command and other models send list_door, both with this
        // device's mac and id.
        if (lumaniApp.settop_adjustmodel == 1) {
            response = lumaniApp.SendListDoorLockActionToServer("", "", indevicemac, indeviceid, 0, LumaniApp.SETTOPDOOR_ADJUSTMODEL, 0, 1, "");

        } else {
            response = lumaniApp.SendListDoorLockActionToServer("list_door", "", indevicemac, indeviceid, 0, LumaniApp.DOORLOCK_ADJUSTMODEL, 0, 1, "");
        }

        if( getActivity()==null ) return;

        boolean dataFound=false;

        if( lumaniApp.connectionKind !=0 ) {
            if (lumaniApp.isJSONValid(response)) {

                Gson gson = new Gson();
                LumaniApp.Gw_Response gw_response = gson.fromJson(response, LumaniApp.Gw_Response.class);

                // Only a list_door reply is handled; any other reply, or one without this device,
                // ends without a dialog even when s_showErr is 1.
                if (gw_response != null && gw_response.cmd.compareTo("list_door") == 0) {

                    if (gw_response.status.compareTo("error") == 0) {
                        if( getActivity()!=null ) {
                            final String error = gw_response.error.msg;
                            Runnable req_redraw = new Runnable() {
                                public void run() {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.error))
                                            .setMessage(error)
                                            .setNegativeButton(getString(R.string.OK), null).show();
                                }
                            };
                            mRedrawHandler.post(req_redraw);
                        }
                    } else if (gw_response.devices != null) {

                        for (int i = 0; i < gw_response.devices.size(); i++) {
                            if (gw_response.devices.get(i).deviceid != null &&
                                    gw_response.devices.get(i).deviceid.compareTo(indeviceid) == 0) {

                                // Each value stays "0" when the reply lacks the field it comes
                                // from.
                                String tmpDOvalue = "0";
                                String tmpDIvalue = "0";
                                String tmpDoorLockLSSDI = "0";
                                String tmpDoorLockDSSDI = "0";
                                String tmpDoorLockDWDI = "0";

                                // DO bit 0 is the lock output
                                String doBits = gw_response.devices.get(i).DO;
                                if (doBits != null) {
                                    tmpDOvalue = (Integer.parseInt(doBits, 10) & 1) != 0 ? "1" : "0";
                                }

                                // DI bit 0: LSS, bit 1: DSS, bit 2: input shown as DI and EW
                                String diBits = gw_response.devices.get(i).DI;
                                if (diBits != null) {
                                    // For example, a DI of "5" (binary 101) gives LSS "1", DSS
                                    // "0", and both DIvalue and EW "1".
                                    Integer diValue = Integer.parseInt(diBits, 10);
                                    tmpDoorLockLSSDI = (diValue & 1) != 0 ? "1" : "0";
                                    tmpDoorLockDSSDI = (diValue & 2) != 0 ? "1" : "0";
                                    tmpDIvalue = (diValue & 4) != 0 ? "1" : "0";
                                    tmpDoorLockDWDI = tmpDIvalue;
                                }

                                // The gateway reply has no kind or flag fields, so fixed values
                                // are stored: activation 1, arm 0, kind 0 with three separate
                                // lamps, push input "0" and enable DO 1. The posted repaint uses
                                // the same constants.
                                currentDoorLockDOState = tmpDOvalue;
                                set_doorlockactivate = 1;
                                set_doorlockarm = 0;
                                set_doorlockkindDI = 0;
                                currentkeepPushDIvalue = "0";
                                currentDIvalue = tmpDIvalue;
                                currentdoorlockLSSDI = tmpDoorLockLSSDI;
                                currentdoorlockDSSDI = tmpDoorLockDSSDI;
                                currentdoorlockEWDI = tmpDoorLockDWDI;
                                set_doorlockenableDO = 1;

                                // The arm state comes from the arming field. It feeds the model-0
                                // arm toggle and the arm-button repaint.
                                final String set_doorarm = gw_response.devices.get(i).arming;
                                currentdoorarm = set_doorarm;

                                if (dispalyInTimer != 1) {
                                    final String DOvalue = tmpDOvalue;
                                    final String DIvalue = tmpDIvalue;
                                    final String lss = tmpDoorLockLSSDI;
                                    final String dss = tmpDoorLockDSSDI;
                                    final String ew = tmpDoorLockDWDI;
                                    Runnable req_redraw = new Runnable() {
                                        public void run() {
                                            if (getActivity() == null) return;
                                            SendMessageDoorLockDisplay(DOvalue, DIvalue, lss, dss, ew, 1, 0, 1, 0, "0");
                                            SendMessageDoorLockSettingDisplay(null, null, null, null, null, null, null, null, null, set_doorarm, null,null);
                                        }
                                    };
                                    mRedrawHandler.post(req_redraw);
                                }
                                // Returns at the first match and skips the error handling after
                                // the loop.
                                return;
                            }
                        }
                    }
                }
            }

            else if (s_showErr == 1) {

                Log.d("DEVTEST", "DEVTEST:  gateway result: " + response);

                if( getActivity()!=null ) {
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
        else if (lumaniApp.isJSONValid(response)) {

            // errmsg2 starts as NoDataFound. It is replaced by a translated result code when the
            // device is found or the server reports Fail, and it is shown only if no data was
            // applied.
            String errmsg2=getString(R.string.NoDataFound);
            Gson gson = new Gson();
            LumaniApp.Lumani_Gw_Response lumani_gwresponse = gson.fromJson(response, LumaniApp.Lumani_Gw_Response.class);


            if (lumani_gwresponse != null && lumani_gwresponse.lumaniResponse != null && lumani_gwresponse.lumaniResponse.action != null &&
                    lumani_gwresponse.lumaniResponse.action.compareTo("listdoorlock") == 0) {

                // A status other than Done or Fail leaves errmsg2 at NoDataFound.
                if(lumani_gwresponse.lumaniResponse.status.compareTo("Done") ==0) {
                    if (lumani_gwresponse.gwResponseList !=null && lumani_gwresponse.gwResponseList.size()!=0) {

                        dataFound = false;

                        for (int i = 0; i < lumani_gwresponse.gwResponseList.size(); i++) {
                            for (int j = 0; j < lumani_gwresponse.gwResponseList.get(i).devices.size(); j++) {
                                if (lumani_gwresponse.gwResponseList.get(i).devices.get(j).deviceid != null) {
                                    if (lumani_gwresponse.gwResponseList.get(i).devices.get(j).deviceid.compareTo(indeviceid) == 0) {

                                        final int resultcode = lumani_gwresponse.gwResponseList.get(i).devices.get(j).resultcode;
                                        // When the device result is 247 and the gateway entry's
                                        // result is non-zero, the gateway-level code is translated
                                        // instead. When the lookup returns an empty string, the
                                        // matching resultstatus text is used. For example, device
                                        // 247 with gateway 3 translates 3, while device 5
                                        // translates 5.
                                        if (lumani_gwresponse.gwResponseList.get(i).devices.get(j).resultcode == 247 && lumani_gwresponse.gwResponseList.get(i).resultcode != 0) {
                                            errmsg2 = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(lumani_gwresponse.gwResponseList.get(i).resultcode);
                                            if (errmsg2.compareTo("") == 0) {
                                                errmsg2 = lumani_gwresponse.gwResponseList.get(i).resultstatus;
                                            }

                                        } else {
                                            errmsg2 = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
                                            if (errmsg2.compareTo("") == 0) {
                                                errmsg2 = lumani_gwresponse.gwResponseList.get(i).devices.get(j).resultstatus;
                                            }
                                        }

                                        // Only result 0 applies the data. A non-zero result still
                                        // leaves the device loop through the break below, with
                                        // dataFound false, so the translated message is shown.
                                        if (resultcode == 0) {

                                            // The master flags are refreshed only here, by a
                                            // successful server read, and checkAllow and the
                                            // lock-image listeners read them.
                                            isMaster = lumani_gwresponse.gwResponseList.get(i).isMaster;
                                            haveMaster = lumani_gwresponse.gwResponseList.get(i).haveMaster;


                                            String DOvalue = lumani_gwresponse.gwResponseList.get(i).devices.get(j).DOvalue;


                                            String DIvalue = lumani_gwresponse.gwResponseList.get(i).devices.get(j).DIvalue;

                                            String lss = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockLSSDI;
                                            String dss = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockDSSDI;
                                            String ew = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockDWDI;

                                            final byte tmpActivate = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockactivate;
                                            final byte tmpKindDI = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockkindDI;
                                            final byte tmpEnableDO = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockenableDO;

                                            final byte tmpDoorLockArmActivate = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockarmactivate;

                                            // The gateway coordinates are kept for the distance
                                            // check in the lock-image listeners.
                                            gwlatitude = lumani_gwresponse.gwResponseList.get(i).latitude;

                                            gwlongitude = lumani_gwresponse.gwResponseList.get(i).longitude;

                                            String keepPushDIvalue = lumani_gwresponse.gwResponseList.get(i).devices.get(j).keepPushDIvalue;


                                            // Null or empty strings become "0", so the compareTo
                                            // calls in the display never see null; an empty
                                            // DIvalue, for example, is treated like "0".
                                            final String tmpDOvalue=DOvalue==null||DOvalue.compareTo("")==0?"0":DOvalue;
                                            final String tmpDIvalue=DIvalue==null||DIvalue.compareTo("")==0?"0":DIvalue;
                                            final String tmpDoorLockLSSDI=lss==null||lss.compareTo("")==0?"0":lss;
                                            final String tmpDoorLockDSSDI=dss==null||dss.compareTo("")==0?"0":dss;
                                            final String tmpDoorLockDWDI=ew==null||ew.compareTo("")==0?"0":ew;

                                            final String tmpKeepPushDIvalue=keepPushDIvalue==null||keepPushDIvalue.compareTo("")==0?"0":keepPushDIvalue;

                                            // The static fields feed the onClick toggles and
                                            // monitorAction, while the final locals feed the
                                            // posted repaint.
                                            currentDoorLockDOState = tmpDOvalue;
                                            set_doorlockactivate = tmpActivate;
                                            set_doorlockarm = tmpDoorLockArmActivate;
                                            set_doorlockkindDI = tmpKindDI;
                                            currentkeepPushDIvalue = tmpKeepPushDIvalue;
                                            currentDIvalue = tmpDIvalue;
                                            currentdoorlockLSSDI = tmpDoorLockLSSDI;
                                            currentdoorlockDSSDI = tmpDoorLockDSSDI;
                                            currentdoorlockEWDI = tmpDoorLockDWDI;
                                            set_doorlockenableDO = tmpEnableDO;

                                            final String set_doorarm = lumani_gwresponse.gwResponseList.get(i).devices.get(j).arming;
                                            currentdoorarm = set_doorarm;

                                            // The current_* copies keep the raw strings, which may
                                            // be null or empty.
                                            current_doorlockLSSDI = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockLSSDI;
                                            current_doorlockDSSDI = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockDSSDI;
                                            current_doorlockDWDI = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockDWDI;

                                            current_doorarm = set_doorarm;

                                            current_doorAllowEndTimeStr=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorAllowEndTimeStr;

                                            current_doorAllowStartTimeStr=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorAllowStartTimeStr;

                                            current_doordisallow=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doordisallow;

                                            current_weekdaymask=lumani_gwresponse.gwResponseList.get(i).devices.get(j).weekdaymask;

                                            current_dooropentype=lumani_gwresponse.gwResponseList.get(i).devices.get(j).dooropentype;
                                            current_doortimer=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doortimer;
                                            current_locktimer=lumani_gwresponse.gwResponseList.get(i).devices.get(j).locktimer;
                                            current_forcedentrytimer=lumani_gwresponse.gwResponseList.get(i).devices.get(j).forcedentrytimer;
                                            current_alarmtimeout=lumani_gwresponse.gwResponseList.get(i).devices.get(j).alarmtimeout;
                                            current_pirforarming=lumani_gwresponse.gwResponseList.get(i).devices.get(j).pirforarming;
                                            current_pushbutton=lumani_gwresponse.gwResponseList.get(i).devices.get(j).pushbutton;
                                            current_cardreader=lumani_gwresponse.gwResponseList.get(i).devices.get(j).cardreader;
                                            current_firealarm=lumani_gwresponse.gwResponseList.get(i).devices.get(j).firealarm;
                                            current_warntimer=lumani_gwresponse.gwResponseList.get(i).devices.get(j).warntimer;
                                            current_doorcrasharm=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorcrasharm;

                                            current_doorIconId=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorIconId;
                                            current_doorlockactivate=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockactivate;
                                            current_doorlockenableDO=lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockenableDO;

                                            // The same repaint pair as the gateway path, but with
                                            // the kind and flags from the reply.
                                            if (dispalyInTimer != 1) {
                                                Runnable req_redraw = new Runnable() {
                                                    public void run() {
                                                        if (getActivity() == null) return;
                                                        SendMessageDoorLockDisplay(tmpDOvalue, tmpDIvalue, tmpDoorLockLSSDI, tmpDoorLockDSSDI, tmpDoorLockDWDI, tmpActivate, tmpKindDI, tmpEnableDO, tmpDoorLockArmActivate, tmpKeepPushDIvalue);
                                                        SendMessageDoorLockSettingDisplay(null, null, null, null, null, null, null, null, null, set_doorarm, null,null);

                                                    }
                                                };
                                                mRedrawHandler.post(req_redraw);
                                            }

                                            dataFound = true;
                                        }
                                        // The break follows any matching device, whatever its
                                        // result code.
                                        break;
                                    }
                                }
                            }

                        }
                    }
                }else if (lumani_gwresponse.lumaniResponse.status.compareTo("Fail") ==0) {
                    // On Fail the top-level result code is translated, and the server message is
                    // used when the lookup returns an empty string.
                    final int result=lumani_gwresponse.lumaniResponse.result;
                    final String message=lumani_gwresponse.lumaniResponse.message;
                    errmsg2=lumaniApp.ReadStringByResultCodeOfSendCommandToServer(result);
                    if(errmsg2.compareTo("")==0){
                        errmsg2=message;
                    }
                }
            }

            // Any reply that was not applied shows errmsg2 when s_showErr is 1; timer reads pass 0
            // and stay silent.
            if (dataFound == false) {

                if (s_showErr == 1) {

                    if( getActivity()!=null ) {
                        final String errmsg = errmsg2;
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(errmsg)
                                        .setNegativeButton(getString(R.string.OK), null).show();

                            }
                        });
                    }
                }
            }
        }

        else if (s_showErr == 1) {

            // On a server connection a reply that is not valid JSON is logged, and a dialog
            // follows only when s_showErr is 1.
            Log.d("DEVTEST", "DEVTEST:  server result: " + response);

            if( getActivity()!=null ) {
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
     * Joins the door-setting arguments with commas in a fixed order, appending p_DTs as a
     * fifteenth field only when gw105hads7rc14API is 1. Arming with that flag set gives
     * "<deviceid>,255,255,255,255,16,1,1,255,0,0,1,1,1,16", and with the flag clear the last field
     * is left off. A null argument is joined as the text "null".
     */
    public String buildDoorSettingString(String p_deviceid, String p_DSStimout ,String p_LSStimeout , String p_DI3protecttime , String p_Siren  , String p_Logic , String p_antikickout , String p_tamperalarm , String p_ScheduleID , String p_ShowIconFlag , String p_fdscheduleAllowStartTimeStr , String p_gmtminoffsetMin , String p_weekdaymask , String p_fdscheduledisallow , String p_DTs){

        String tmpoutputstring=null;
        if(lumaniApp.gw105hads7rc14API==1)
            tmpoutputstring=p_deviceid+","+p_DSStimout+","+p_LSStimeout+","+p_DI3protecttime+","+p_Siren+","+p_Logic+","+p_antikickout+","+p_tamperalarm+","+p_ScheduleID+","+p_ShowIconFlag+","+p_fdscheduleAllowStartTimeStr+","+p_gmtminoffsetMin+","+p_weekdaymask+","+p_fdscheduledisallow +","+p_DTs;
        else
            tmpoutputstring=p_deviceid+","+p_DSStimout+","+p_LSStimeout+","+p_DI3protecttime+","+p_Siren+","+p_Logic+","+p_antikickout+","+p_tamperalarm+","+p_ScheduleID+","+p_ShowIconFlag+","+p_fdscheduleAllowStartTimeStr+","+p_gmtminoffsetMin+","+p_weekdaymask+","+p_fdscheduledisallow;


        return tmpoutputstring;
    }
    /**
     * Runs DoDoorLockSetting on a new thread between showing and hiding the progress bar. On a
     * gateway connection with a model other than settop, a command with flag bit 8 also starts a
     * settings re-read, so the arm button is repainted from the Logic the gateway now holds.
     */
    public void DoDoorLockSettinginThread(final String setctrl ,final int set_flag, final int set_setflag, final int set_extraflag, final int set_extraflag1){
        Thread thread_do_doorlock = new Thread(new Runnable()  {
            @Override
            public void run() {

                if( getActivity()!=null ) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().findViewById(R.id.doorloadingProgress).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                DoDoorLockSetting(setctrl ,set_flag,set_setflag,set_extraflag,set_extraflag1);


                // DoReadSettingsinThread starts its own thread and returns at once, so the
                // progress bar may be hidden below while that read is still running.
                if( lumaniApp.settop_adjustmodel!=1&&lumaniApp.connectionKind !=0 ) {
                    if ((set_flag & 8) != 0) {
                        DoReadSettingsinThread(0);
                    }
                }





                if( getActivity()!=null ) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().findViewById(R.id.doorloadingProgress).setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        });
        thread_do_doorlock.start();

    }

    /**
     * Sends one command and applies the reply. On a gateway connection, flag bit 8 becomes a
     * door_setting that rewrites the arm bit of Logic, and other flags go through the door-lock
     * group call; on a server connection every flag uses the group call. flag selects the action
     * and setflag carries its new value. extraflag and extraflag1 are passed on as given; the
     * callers in this class use them for the input kind and the auto-lock seconds.
     */
    public void DoDoorLockSetting(String setctrl ,int flag, int setflag, int extraflag, int extraflag1) {


        String response = "";



        if( lumaniApp.connectionKind !=0 ) {

            if ((flag & 8) != 0) {
                // Before any settings read currentLogic is null, so no request is sent and
                // response stays the empty string.
                if (currentLogic != null) {
                    int logic;
                    // With gw105hads7rc14API 1 the edit starts from 0 instead of the stored Logic,
                    // so only the arm bit is sent. For example, currentLogic "21" gives "21" when
                    // arming and "5" when disarming on the other branch, and "16" and "0" on this
                    // one.
                    if (lumaniApp.gw105hads7rc14API == 1) {
                        logic = 0;
                    } else {
                        logic = Integer.parseInt(currentLogic, 10);
                    }
                    // bit 0x10 of Logic is the door arm flag
                    String logicString = String.format("%d", (setflag & 8) != 0 ? logic | 0x10 : logic & 0xef);
                    // DTs is sent as "16" on every arm request.
                    String dtsString = String.format("%d", 0 | 0x10);
                    // The "255" fields and the other fixed values are literal text in every arm
                    // request; only the device id and Logic change.
                    String settingString = buildDoorSettingString(indeviceid, "255", "255", "255", "255", logicString, "1", "1", "255", "0", "0", "1", "1", "1", dtsString);
                    response = lumaniApp.SendDoorSettingActionToServer("door_setting", "", indevicemac, settingString, 0);
                }
            }
            else {
                // The group call takes many optional fields, all null or empty here, plus the
                // current model value and "0".
                response = lumaniApp.SendDoorLockGroupActionToServer("", "", indevicemac, indeviceid, setctrl, flag, setflag, extraflag, extraflag1, null, null, null, 1, "", null, null, null, null, null, null, null, null, null, null,lumaniApp.settop_adjustmodel,"0",null,null);
            }

        }
        else{
            response = lumaniApp.SendDoorLockGroupActionToServer("", "", indevicemac, indeviceid, setctrl, flag, setflag, extraflag, extraflag1, null, null, null, 1, "", null, null, null, null, null, null, null, null, null, null,lumaniApp.settop_adjustmodel,"0",null,null);
        }


        // A detached fragment ends here, so the command has been sent but no reply is examined and
        // no dialog appears.
        if( getActivity()==null ) return;

        boolean dataFound = false;
        if( lumaniApp.connectionKind !=0 ) {

            // Gateway replies are examined only for bit 8 (door_setting) and bit 0x8000
            // (open_door); for any other flag nothing is shown.
            if ((flag & 8) != 0) {
                if( lumaniApp.isJSONValid(response)) {
                    Gson gson;

                    gson = new Gson();
                    LumaniApp.Gw_Response gw_response;
                    gw_response = gson.fromJson(response, LumaniApp.Gw_Response.class);

                    // A success status only sets dataFound. The repaint comes from the settings
                    // re-read that DoDoorLockSettinginThread starts for models other than settop.
                    if (gw_response != null && gw_response.cmd.compareTo("door_setting") == 0) {

                        if (gw_response.status.compareTo("error") == 0) {
                            dataFound = false;

                            final String error = gw_response.error.msg;
                            Runnable req_redraw = new Runnable() {
                                public void run() {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.error))
                                            .setMessage(error)
                                            .setNegativeButton(getString(R.string.OK), null).show();
                                }
                            };
                            mRedrawHandler.post(req_redraw);

                        } else if (gw_response.status.compareTo("success") == 0) {

                            dataFound = true;

                        }
                    }

                    // Any reply that is not a success also shows NoDataFound, including the error
                    // case that already posted its own dialog.
                    if (dataFound == false) {

                        if( getActivity()==null ) return;

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(getString(R.string.NoDataFound))
                                        .setNegativeButton(getString(R.string.OK), null).show();
                            }
                        });
                    }
                }
            }
            else if ((flag & 0x8000) != 0) {
                // The open command's reply is checked in the same way. Success changes nothing on
                // screen; the next timer read shows the new state.
                if( lumaniApp.isJSONValid(response)) {
                    Gson gson;
                    gson = new Gson();
                    LumaniApp.Gw_Response gw_response;
                    gw_response = gson.fromJson(response, LumaniApp.Gw_Response.class);

                    if (gw_response != null && gw_response.cmd.compareTo("open_door") == 0) {

                        if (gw_response.status.compareTo("error") == 0) {
                            dataFound = false;

                            final String error = gw_response.error.msg;
                            if( getActivity()!=null ) {
                                Runnable req_redraw = new Runnable() {
                                    public void run() {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.error))
                                                .setMessage(error)
                                                .setNegativeButton(getString(R.string.OK), null).show();
                                    }
                                };
                                mRedrawHandler.post(req_redraw);
                            }

                        } else if (gw_response.status.compareTo("success") == 0) {

                            dataFound = true;

                        }
                    }

                    if (dataFound == false) {

                        if( getActivity()==null ) return;

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(getString(R.string.NoDataFound))
                                        .setNegativeButton(getString(R.string.OK), null).show();
                            }
                        });
                    }
                }
            }
        }
        else if ( lumaniApp.isJSONValid(response)) {

            String errmsg2=getString(R.string.NoDataFound);
            Gson gson = new Gson();
            LumaniApp.Lumani_Gw_Response lumani_gwresponse =
                    gson.fromJson(response, LumaniApp.Lumani_Gw_Response.class);
            if (lumani_gwresponse != null && lumani_gwresponse.lumaniResponse != null && lumani_gwresponse.lumaniResponse.action != null &&
                    lumani_gwresponse.lumaniResponse.action.compareTo("doorlockgroup") == 0) {

                // A server reply must have action doorlockgroup. Done applies the matching device,
                // and Fail translates the top-level result into errmsg2.
                if(lumani_gwresponse.lumaniResponse.status.compareTo("Done") ==0) {
                    if (lumani_gwresponse.gwResponseList !=null && lumani_gwresponse.gwResponseList.size()!=0) {

                        dataFound = false;

                        for (int i = 0; i < lumani_gwresponse.gwResponseList.size(); i++) {
                            for (int j = 0; j < lumani_gwresponse.gwResponseList.get(i).devices.size(); j++) {
                                if (lumani_gwresponse.gwResponseList.get(i).devices.get(j).deviceid != null) {
                                    if (lumani_gwresponse.gwResponseList.get(i).devices.get(j).deviceid.compareTo(indeviceid) == 0) {

                                        final int resultcode = lumani_gwresponse.gwResponseList.get(i).devices.get(j).resultcode;
                                        if (lumani_gwresponse.gwResponseList.get(i).devices.get(j).resultcode == 247 && lumani_gwresponse.gwResponseList.get(i).resultcode != 0) {
                                            errmsg2 = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(lumani_gwresponse.gwResponseList.get(i).resultcode);
                                            if (errmsg2.compareTo("") == 0) {
                                                errmsg2 = lumani_gwresponse.gwResponseList.get(i).resultstatus;
                                            }

                                        } else {
                                            errmsg2 = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
                                            if (errmsg2.compareTo("") == 0) {
                                                errmsg2 = lumani_gwresponse.gwResponseList.get(i).devices.get(j).resultstatus;
                                            }
                                        }

                                        if (resultcode == 0) {
                                            // On the server path, bit 8 means the reply carries
                                            // settings; they go to the current_* cache and only
                                            // doorarm is repainted. Other flags return live state,
                                            // which is handled as in a server state read.
                                            if ((flag & 8) != 0) {
                                                final String set_doortimer = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doortimer;
                                                final String set_locktimer = lumani_gwresponse.gwResponseList.get(i).devices.get(j).locktimer;

                                                final String set_warntimer = lumani_gwresponse.gwResponseList.get(i).devices.get(j).warntimer;
                                                final String set_alarmtimeout = lumani_gwresponse.gwResponseList.get(i).devices.get(j).alarmtimeout;
                                                final String set_forcedentrytimer = lumani_gwresponse.gwResponseList.get(i).devices.get(j).forcedentrytimer;

                                                final String set_pushbutton = lumani_gwresponse.gwResponseList.get(i).devices.get(j).pushbutton;
                                                final String set_pirforarming = lumani_gwresponse.gwResponseList.get(i).devices.get(j).pirforarming;
                                                final String set_cardreader = lumani_gwresponse.gwResponseList.get(i).devices.get(j).cardreader;
                                                final String set_firealarm = lumani_gwresponse.gwResponseList.get(i).devices.get(j).firealarm;

                                                final String set_dooropentype = lumani_gwresponse.gwResponseList.get(i).devices.get(j).dooropentype;

                                                final String devicemac = lumani_gwresponse.gwResponseList.get(i).devicemac;

                                                final String set_doorarm = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorarm;
                                                final String set_doorcrasharm = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorcrasharm;

                                                currentdoorarm = set_doorarm;

                                                current_doorlockLSSDI = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockLSSDI;
                                                current_doorlockDSSDI = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockDSSDI;
                                                current_doorlockDWDI = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockDWDI;

                                                current_doorarm = set_doorarm;

                                                current_doorAllowEndTimeStr = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorAllowEndTimeStr;

                                                current_doorAllowStartTimeStr = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorAllowStartTimeStr;

                                                current_doordisallow = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doordisallow;

                                                current_weekdaymask = lumani_gwresponse.gwResponseList.get(i).devices.get(j).weekdaymask;

                                                current_dooropentype = lumani_gwresponse.gwResponseList.get(i).devices.get(j).dooropentype;
                                                current_doortimer = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doortimer;
                                                current_locktimer = lumani_gwresponse.gwResponseList.get(i).devices.get(j).locktimer;
                                                current_forcedentrytimer = lumani_gwresponse.gwResponseList.get(i).devices.get(j).forcedentrytimer;
                                                current_alarmtimeout = lumani_gwresponse.gwResponseList.get(i).devices.get(j).alarmtimeout;
                                                current_pirforarming = lumani_gwresponse.gwResponseList.get(i).devices.get(j).pirforarming;
                                                current_pushbutton = lumani_gwresponse.gwResponseList.get(i).devices.get(j).pushbutton;
                                                current_cardreader = lumani_gwresponse.gwResponseList.get(i).devices.get(j).cardreader;
                                                current_firealarm = lumani_gwresponse.gwResponseList.get(i).devices.get(j).firealarm;
                                                current_warntimer = lumani_gwresponse.gwResponseList.get(i).devices.get(j).warntimer;
                                                current_doorarm = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorarm;
                                                current_doorcrasharm = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorcrasharm;

                                                current_doorIconId = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorIconId;
                                                current_doorlockactivate = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockactivate;
                                                current_doorlockenableDO = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockenableDO;

                                                if (dispalyInTimer != 1) {
                                                    Runnable req_redraw = new Runnable() {
                                                        public void run() {
                                                            if (getActivity() == null) return;
                                                            SendMessageDoorLockSettingDisplay(set_doortimer, set_locktimer, set_alarmtimeout, set_forcedentrytimer, set_pushbutton, set_pirforarming, set_cardreader, set_firealarm, set_dooropentype, set_doorarm, set_doorcrasharm, set_warntimer);
                                                        }
                                                    };
                                                    mRedrawHandler.post(req_redraw);
                                                }
                                                dataFound = true;
                                            }
                                            else {


                                                final String DOvalue = lumani_gwresponse.gwResponseList.get(i).devices.get(j).DOvalue;

                                                final String DIvalue = lumani_gwresponse.gwResponseList.get(i).devices.get(j).DIvalue;

                                                final String lss = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockLSSDI;
                                                final String dss = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockDSSDI;
                                                final String ew = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockDWDI;

                                                final byte activate = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockactivate;
                                                final byte kindDI = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockkindDI;
                                                final byte enableDO = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockenableDO;
                                                final byte doorlockarmactivate = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockarmactivate;
                                                final String keepPushDIvalue = lumani_gwresponse.gwResponseList.get(i).devices.get(j).keepPushDIvalue;
                                                final String set_doorarm = lumani_gwresponse.gwResponseList.get(i).devices.get(j).arming;

                                                // The same null-or-empty-to-"0" rule as in
                                                // DoReadDoorLock, so both paths store comparable
                                                // values.
                                                final String tmpDOvalue = DOvalue == null || DOvalue.compareTo("") == 0 ? "0" : DOvalue;
                                                final String tmpDIvalue = DIvalue == null || DIvalue.compareTo("") == 0 ? "0" : DIvalue;
                                                final String tmpDoorLockLSSDI = lss == null || lss.compareTo("") == 0 ? "0" : lss;
                                                final String tmpDoorLockDSSDI = dss == null || dss.compareTo("") == 0 ? "0" : dss;
                                                final String tmpDoorLockDWDI = ew == null || ew.compareTo("") == 0 ? "0" : ew;
                                                final String tmpKeepPushDIvalue = keepPushDIvalue == null || keepPushDIvalue.compareTo("") == 0 ? "0" : keepPushDIvalue;

                                                currentdoorarm = set_doorarm;

                                                currentDoorLockDOState = tmpDOvalue;
                                                set_doorlockactivate = activate;
                                                set_doorlockarm = doorlockarmactivate;
                                                set_doorlockkindDI = kindDI;
                                                currentkeepPushDIvalue = tmpKeepPushDIvalue;
                                                currentDIvalue = tmpDIvalue;
                                                currentdoorlockLSSDI = tmpDoorLockLSSDI;
                                                currentdoorlockDSSDI = tmpDoorLockDSSDI;
                                                currentdoorlockEWDI = tmpDoorLockDWDI;
                                                set_doorlockenableDO = enableDO;


                                                current_doorlockLSSDI = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockLSSDI;
                                                current_doorlockDSSDI = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockDSSDI;
                                                current_doorlockDWDI = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockDWDI;

                                                current_doorarm = set_doorarm;

                                                current_doorAllowEndTimeStr = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorAllowEndTimeStr;

                                                current_doorAllowStartTimeStr = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorAllowStartTimeStr;

                                                current_doordisallow = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doordisallow;

                                                current_weekdaymask = lumani_gwresponse.gwResponseList.get(i).devices.get(j).weekdaymask;

                                                current_dooropentype = lumani_gwresponse.gwResponseList.get(i).devices.get(j).dooropentype;
                                                current_doortimer = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doortimer;
                                                current_locktimer = lumani_gwresponse.gwResponseList.get(i).devices.get(j).locktimer;
                                                current_forcedentrytimer = lumani_gwresponse.gwResponseList.get(i).devices.get(j).forcedentrytimer;
                                                current_alarmtimeout = lumani_gwresponse.gwResponseList.get(i).devices.get(j).alarmtimeout;
                                                current_pirforarming = lumani_gwresponse.gwResponseList.get(i).devices.get(j).pirforarming;
                                                current_pushbutton = lumani_gwresponse.gwResponseList.get(i).devices.get(j).pushbutton;
                                                current_cardreader = lumani_gwresponse.gwResponseList.get(i).devices.get(j).cardreader;
                                                current_firealarm = lumani_gwresponse.gwResponseList.get(i).devices.get(j).firealarm;
                                                current_warntimer = lumani_gwresponse.gwResponseList.get(i).devices.get(j).warntimer;
                                                current_doorcrasharm = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorcrasharm;
                                                current_doorIconId = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorIconId;
                                                current_doorlockactivate = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockactivate;
                                                current_doorlockenableDO = lumani_gwresponse.gwResponseList.get(i).devices.get(j).doorlockenableDO;


                                                if (dispalyInTimer != 1) {
                                                    Runnable req_redraw = new Runnable() {
                                                        public void run() {
                                                            if (getActivity() == null) return;
                                                            SendMessageDoorLockDisplay(tmpDOvalue, tmpDIvalue, tmpDoorLockLSSDI, tmpDoorLockDSSDI, tmpDoorLockDWDI, activate, kindDI, enableDO, doorlockarmactivate, tmpKeepPushDIvalue);
                                                            SendMessageDoorLockSettingDisplay(null, null, null, null, null, null, null, null, null, set_doorarm, null, null);

                                                        }
                                                    };
                                                    mRedrawHandler.post(req_redraw);
                                                }
                                                dataFound = true;
                                            }
                                        }
                                        // Leaves the device loop after the first matching device,
                                        // whatever its result.
                                        break;
                                    }
                                }
                            }

                        }
                    }
                }else if (lumani_gwresponse.lumaniResponse.status.compareTo("Fail") ==0) {
                    final int result=lumani_gwresponse.lumaniResponse.result;
                    final String message=lumani_gwresponse.lumaniResponse.message;
                    errmsg2=lumaniApp.ReadStringByResultCodeOfSendCommandToServer(result);
                    if(errmsg2.compareTo("")==0){
                        errmsg2=message;
                    }
                }
            }

            // Unlike the reads, a failed command always shows a dialog, because this method has no
            // s_showErr flag.
            if (dataFound == false) {


                if( getActivity()!=null ) {
                    final String errmsg = errmsg2;
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.Info))
                                    .setMessage(errmsg)
                                    .setNegativeButton(getString(R.string.OK), null).show();

                        }
                    });
                }
            }

        }
        else {

            // Reached only on a server connection with a reply that is not valid JSON.
            Log.d("DEVTEST", "DEVTEST:  server result: " + response);

            if( getActivity()!=null ) {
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
     * Binds the application object and the device identity from the activity's intent, then
     * inflates the layout. The extras Bundle must exist, since its getters are called without a
     * check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("Fragment DoorLock", "onCreateView");

        lumaniApp = (LumaniApp) getActivity().getApplicationContext();

        Bundle extras = getActivity().getIntent().getExtras();
        indeviceid=extras.getString("indeviceid");
        indevicemac=extras.getString("indevicemac");
        ingroupname=extras.getString("ingroupname");
        indisplayname=extras.getString("indisplayname");

        // Locks the hosting activity to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The action-bar logo depends on the cobrand setting. The activity must be an
        // AppCompatActivity with a support action bar.
        if( lumaniApp.cobrand==1 ) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setLogo(R.drawable.aegis_1);
        }
        else{
            ((AppCompatActivity)getActivity()).getSupportActionBar().setLogo(R.drawable.lumaware_1);
        }

        return inflater.inflate(R.layout.fragment_door_lock, container, false);
    }

    /**
     * Binds and styles every view once the activity's layout exists, installs the lock-image and
     * long-click listeners, and sets the title bar. The progress bar shown here is hidden by the
     * first state read, which onStart starts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("Fragment DoorLock", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        getActivity().findViewById(R.id.doorloadingProgress).setVisibility(View.VISIBLE);

        // Marks the fragment as running in the application object; onDestroy resets the flag to 0.
        lumaniApp.alreadyRunDoorLockFragment=1;

        setHasOptionsMenu(true);

        // Sets ViewConfiguration's private sHasPermanentMenuKey to false by reflection, so the
        // action bar shows an overflow menu even on devices with a hardware menu key. Where that
        // field does not exist, the exception is ignored.
        try {
            ViewConfiguration config = ViewConfiguration.get(getActivity());
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

        // change title color
        String foo = "<font color='#FFFFFF'><b>" + getString(R.string.Device) + "</b></font>";
        String bar = null;


        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml(foo));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));


        // The subtitle is "Access ", then the display name (or the device id when the name is
        // empty), then the group name, each followed by a space. For example, name "Front" and
        // group "Hall" give "Access Front Hall ".
        foo="Access ";

        if (indisplayname != null && indisplayname.compareTo("") !=0){
            foo+=indisplayname+" ";

        }
        else{
            if (indeviceid != null && indeviceid.compareTo ("") !=0){
                foo+=indeviceid+" ";
            }
        }

        if (ingroupname != null && ingroupname.compareTo ("") !=0){
            bar=foo+ingroupname+" ";
        }
        else{
            bar=foo;
        }


        // The subtitle is wrapped in a font tag with a light color and rendered through
        // Html.fromHtml, like the title.
        foo = "<font color='#93F5FF'>" + bar + "</font>";
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(foo));

        RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.doorlock_relativeLayout);
        rl.setBackgroundResource(R.drawable.cyancrystal);
        String currentlang = Locale.getDefault().toString();


        // Each button gets a background, label, bold face, this fragment as click listener and a
        // text size. findViewById goes through the activity, so each id must be unique within the
        // activity's whole view tree.
        button_doorlock_users = (Button) getActivity().findViewById(R.id.button_doorlock_users);
        button_doorlock_users.setBackgroundResource(R.drawable.short_button_g);

        button_doorlock_users.setText(getString(R.string.User));

        button_doorlock_users.setTypeface(null,Typeface.BOLD);
        button_doorlock_users.setOnClickListener(this);
        button_doorlock_users.setEnabled(true);
        button_doorlock_users.setTextSize(15);



        button_doorlock_arm= (Button) getActivity().findViewById(R.id.button_doorlock_arm);
        button_doorlock_arm.setBackgroundResource(R.drawable.short_button_g);

        button_doorlock_arm.setText(getString(R.string.ARM));

        button_doorlock_arm.setTypeface(null, Typeface.BOLD);
        button_doorlock_arm.setOnClickListener(this);
        button_doorlock_arm.setEnabled(true);
        button_doorlock_arm.setTextSize(15);


        button_doorlock_log= (Button) getActivity().findViewById(R.id.button_doorlock_log);
        button_doorlock_log.setBackgroundResource(R.drawable.short_button_g);

        button_doorlock_log.setText(getString(R.string.LOG));

        button_doorlock_log.setTypeface(null, Typeface.BOLD);
        button_doorlock_log.setOnClickListener(this);
        button_doorlock_log.setEnabled(true);
        button_doorlock_log.setTextSize(15);

        button_doorlock_schedule= (Button) getActivity().findViewById(R.id.button_doorlock_schedule);
        button_doorlock_schedule.setBackgroundResource(R.drawable.short_button_g);

        button_doorlock_schedule.setText("SCHED");

        button_doorlock_schedule.setTypeface(null, Typeface.BOLD);
        button_doorlock_schedule.setOnClickListener(this);
        button_doorlock_schedule.setEnabled(true);
        button_doorlock_schedule.setTextSize(15);


        // The schedule button is kept only on the settop model.
        if(lumaniApp.settop_adjustmodel!=1 ) {
            button_doorlock_schedule.setVisibility(View.GONE);
        }



        ImageView imageView_lock = (ImageView) getActivity().findViewById(R.id.image_doorlock_lock);

        imageView_lock.setImageDrawable(getResources().getDrawable(R.drawable.lock));

        // A tap on the lock picture sends the open command, flag 0x8000 with setctrl "1". Masters,
        // and every user when the gateway has no master, go straight through. Other users must be
        // within the application's distanceNotify of the gateway; the distance is multiplied by
        // 1000 before the comparison, so a result of 0.05 becomes 50. A missing phone or gateway
        // position (0) gives its own warning.
        imageView_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean nextRun=false;
                double tmpdist;
                double nowlat=lumaniApp.nowLatitude;
                double nowlong=lumaniApp.nowLongitude;

                if (isMaster != null) {
                    if (isMaster.compareTo("1") == 0) nextRun = true;
                }
                if (nextRun == false) {
                    if (haveMaster != null) {
                        if (haveMaster.compareTo("1") != 0) nextRun = true;
                    } else {
                        nextRun = true;
                    }
                }

                // users without master rights must be near the gateway
                if (nextRun == false) {
                    if (gwlatitude != 0 && gwlongitude != 0) {


                        if (nowlat != 0 && nowlong != 0) {

                            tmpdist = lumaniApp.distance(gwlatitude, gwlongitude, nowlat, nowlong);
                            if (tmpdist * 1000 < lumaniApp.distanceNotify) {
                                nextRun = true;
                            } else {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Warning))
                                        .setMessage(getString(R.string.UserGpsNotInRange))
                                        .setNegativeButton(getString(R.string.OK), null).show();
                            }
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.Warning))
                                    .setMessage(getString(R.string.UserNoGps))
                                    .setNegativeButton(getString(R.string.OK), null).show();
                        }
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.Warning))
                                .setMessage(getString(R.string.GwNoGps))
                                .setNegativeButton(getString(R.string.OK), null).show();
                    }
                }
                if (nextRun == true) {
                    if(lumaniApp.settop_adjustmodel==1){

                    }
                    else {
                        countDownSeconds = 0;
                    }
                    // On the settop model countDownSeconds keeps the long-press choice (9 by
                    // default) and travels as extraflag1. Other models send 0, so no toast appears
                    // for them.
                    DoDoorLockSettinginThread("1", 0x8000, 0, 0, countDownSeconds);

                    if(countDownSeconds!=0)
                        Toast.makeText(getActivity(), "Auto Lock in "+countDownSeconds+"secs", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // On the settop model the long press picks the auto-lock delay for later taps. On other
        // models it opens the lock like a tap, but only after a distance check that applies to
        // everyone, and it first reports the open through doUserPushToServerinThread.
        imageView_lock.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {

                if(lumaniApp.settop_adjustmodel==1){

                    // Three timed entries and one off entry: index 0 is "3 seconds", 1 is "6
                    // seconds", 2 is "9 seconds" and 3 is "No Auto Lock".
                    final String[] cmdList = new String[3+1];
                    for (int i = 0; i < 3; i++) {
                        cmdList[i] = String.valueOf((i+1)*3)+" seconds";
                    }
                    cmdList[3]="No Auto Lock";

                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.AutoLockTime))
                            .setItems(cmdList, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Choosing index 1 stores (1+1)*3 = 6, while index 3 stores 0,
                                    // which also suppresses the toast on the next tap.
                                    if(which==3){
                                        countDownSeconds=0;
                                    }
                                    else {
                                        countDownSeconds = (which + 1) * 3;
                                    }
                                }
                            }).show();
                }
                else {


                    boolean nextRun = false;
                    double tmpdist;
                    double nowlat = lumaniApp.nowLatitude;
                    double nowlong = lumaniApp.nowLongitude;

                    if (isMaster != null) {
                        if (isMaster.compareTo("1") == 0) nextRun = true;
                    }
                    if (nextRun == false) {
                        if (haveMaster != null) {
                            if (haveMaster.compareTo("1") != 0) nextRun = true;
                        } else {
                            nextRun = true;
                        }
                    }


                    // nextRun is reset here, so the master result computed above does not count
                    // and only the distance check can allow the open.
                    nextRun = false;
                    if (gwlatitude != 0 && gwlongitude != 0) {


                        if (nowlat != 0 && nowlong != 0) {

                            tmpdist = lumaniApp.distance(gwlatitude, gwlongitude, nowlat, nowlong);
                            if (tmpdist * 1000 < lumaniApp.distanceNotify) {
                                nextRun = true;
                            } else {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Warning))
                                        .setMessage(getString(R.string.UserGpsNotInRange))
                                        .setNegativeButton(getString(R.string.OK), null).show();
                            }
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.Warning))
                                    .setMessage(getString(R.string.UserNoGps))
                                    .setNegativeButton(getString(R.string.OK), null).show();
                        }
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.Warning))
                                .setMessage(getString(R.string.GwNoGps))
                                .setNegativeButton(getString(R.string.OK), null).show();
                    }

                    if (nextRun == true) {
                        // Reports the open for this device and its display name before the command
                        // is sent.
                        lumaniApp.doUserPushToServerinThread(indeviceid, 1, 1, indisplayname, "");
                        if(lumaniApp.settop_adjustmodel==1){

                        }
                        else {
                            countDownSeconds = 0;
                        }
                        DoDoorLockSettinginThread("1", 0x8000, 0, 0, countDownSeconds);

                        if(countDownSeconds!=0)
                            Toast.makeText(getActivity(), "Auto Lock in "+countDownSeconds+"secs", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });



        button_doorlock_lss= (Button) getActivity().findViewById(R.id.button_doorlock_lss);
        button_doorlock_lss.setBackgroundResource(R.drawable.short_button_g);

        button_doorlock_lss.setText("LSS");

        button_doorlock_lss.setTypeface(null,Typeface.BOLD);
        button_doorlock_lss.setOnClickListener(this);
        button_doorlock_lss.setEnabled(true);
        button_doorlock_lss.setTextSize(20);

        button_doorlock_lss.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {

                // Settop only: selects LSS as the single input (kindDI 1), sending flag 0x22 with
                // setflag 0x22 while disarmed and 0x2 with setflag 0x2 while armed. Neither value
                // has bit 8, so a gateway connection uses the group call. On other models the long
                // press does nothing.
                if(lumaniApp.settop_adjustmodel==1) {
                    int kindDI=1;
                    if(set_doorlockarm==0)
                        DoDoorLockSettinginThread("", 0x22, 0x22, kindDI, 0);
                    else
                        DoDoorLockSettinginThread("", 0x2, 0x2, kindDI, 0);
                }

                return true;
            }
        });


        button_doorlock_dss= (Button) getActivity().findViewById(R.id.button_doorlock_dss);
        button_doorlock_dss.setBackgroundResource(R.drawable.short_button_g);

        button_doorlock_dss.setText("DSS");

        button_doorlock_dss.setTypeface(null,Typeface.BOLD);
        button_doorlock_dss.setOnClickListener(this);
        button_doorlock_dss.setEnabled(true);
        button_doorlock_dss.setTextSize(20);

        button_doorlock_dss.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {

                // The same scheme for DSS, with kindDI 2.
                if(lumaniApp.settop_adjustmodel==1) {
                    int kindDI=2;
                    if(set_doorlockarm==0)
                        DoDoorLockSettinginThread("", 0x22, 0x22, kindDI, 0);
                    else
                        DoDoorLockSettinginThread("", 0x2, 0x2, kindDI, 0);
                }

                return true;
            }
        });

        button_doorlock_ew= (Button) getActivity().findViewById(R.id.button_doorlock_ew);
        button_doorlock_ew.setBackgroundResource(R.drawable.short_button_g);

        button_doorlock_ew.setText("EW");

        button_doorlock_ew.setTypeface(null, Typeface.BOLD);
        button_doorlock_ew.setOnClickListener(this);
        button_doorlock_ew.setEnabled(true);
        button_doorlock_ew.setTextSize(20);


        button_doorlock_ew.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {

                int kindDI=3;

                // On the settop model the long press selects EW as input kind 3. On other models
                // it toggles enable DO with flag 0x4, sending setflag 0x4 when
                // set_doorlockenableDO is 0 and 0 otherwise, which switches the label between EW
                // and ATS on the next repaint.
                if(lumaniApp.settop_adjustmodel==1) {

                    if(set_doorlockarm==0)
                        DoDoorLockSettinginThread("",0x22,0x22,kindDI,0);
                    else
                        DoDoorLockSettinginThread("",0x2,0x2,kindDI,0);
                }
                else {
                    if (set_doorlockenableDO == 0)
                        DoDoorLockSettinginThread("", 0x4, 0x4, 0, 0);
                    else
                        DoDoorLockSettinginThread("", 0x4, 0x0, 0, 0);
                }


                return true;
            }
        });


        button_doorlock_enable= (Button) getActivity().findViewById(R.id.button_doorlock_enable);
        button_doorlock_enable.setBackgroundResource(R.drawable.short_button_g);

        button_doorlock_enable.setText("Enable");

        button_doorlock_enable.setTypeface(null, Typeface.BOLD);
        button_doorlock_enable.setOnClickListener(this);
        button_doorlock_enable.setEnabled(true);
        button_doorlock_enable.setTextSize(15);

        // Hidden while keeping its space; its background still follows the activation value in
        // DoDoorLockDODIDisplay.
        button_doorlock_enable.setVisibility(View.INVISIBLE);


        // The spare buttons and their row start invisible. DoDoorLockDODIDisplay later shows or
        // removes res1 and res2 together with the alarm-clear row.
        button_doorlock_res1= (Button) getActivity().findViewById(R.id.button_doorlock_res1);
        button_doorlock_res1.setVisibility(View.INVISIBLE);

        button_doorlock_res2= (Button) getActivity().findViewById(R.id.button_doorlock_res2);
        button_doorlock_res2.setVisibility(View.INVISIBLE);

        button_doorlock_res3= (Button) getActivity().findViewById(R.id.button_doorlock_res3);
        button_doorlock_res3.setVisibility(View.INVISIBLE);

        button_doorlock_res4= (Button) getActivity().findViewById(R.id.button_doorlock_res4);
        button_doorlock_res4.setVisibility(View.INVISIBLE);


        button_doorlock_res5= (Button) getActivity().findViewById(R.id.button_doorlock_res5);
        button_doorlock_res5.setVisibility(View.INVISIBLE);

        button_doorlock_res6= (Button) getActivity().findViewById(R.id.button_doorlock_res5);
        button_doorlock_res6.setVisibility(View.INVISIBLE);

        LinearLayout linearLayout_res1=(LinearLayout) getView().findViewById(R.id.button_doorlock_linearLayout_res1);
        linearLayout_res1.setVisibility(View.INVISIBLE);


        // getView() returns the layout inflated in onCreateView. The alarm-clear parts start
        // invisible, and only the settop repaint changes them.
        button_armclear= (Button)  getView().findViewById(R.id.button_armclear);
        button_armclear.setBackgroundResource(R.drawable.alarm);
        button_armclear.setTypeface(null, Typeface.BOLD);
        button_armclear.setOnClickListener(this);
        button_armclear.setVisibility(View.INVISIBLE);
        SquareLinearLayout sll_armclear=(SquareLinearLayout)  getView().findViewById(R.id.square_armclear);
        sll_armclear.setVisibility(View.INVISIBLE);

        LinearLayout linearlayout_armclear=(LinearLayout) getView().findViewById(R.id.doorlock_armclear_LinearLayout);
        linearlayout_armclear.setVisibility(View.INVISIBLE);

        // After each read the settop model waits three ticks before the next one, instead of two.
        if(lumaniApp.settop_adjustmodel==1){
            timerDisplayWait=3;
        }


    }

    /**
     * menu.clear removes items that were already added, such as the activity's, before the
     * door_lock menu is inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.door_lock, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {


            return true;

        }
        else if (id == R.id.group_edit_crop) {

            // The export is offered only after a server reply has filled current_dooropentype;
            // otherwise the tap is consumed silently.
            if(current_dooropentype!=null) {
                // Supervisors, meaning iamSupervisor 1 or isSupervisor 8 or 9, choose between a
                // factory template (request code 104) and a user template (103). Everyone else
                // goes straight to the user template.
                if( lumaniApp.iamSupervisor == 1 || lumaniApp.isSupervisor==8||lumaniApp.isSupervisor==9) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    builder.setIcon(android.R.drawable.ic_menu_help);
                    builder.setTitle("Export to Which Template?");

                    builder.setPositiveButton("Factory",  new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AskIfSetSettingActivity(getString(R.string.KeyinSceneTemplate), null,  104, getString(R.string.OK), null, getString(R.string.Cancel), getString(R.string.SceneTemplate), "", null, null);
                        }
                    });
                    builder.setNegativeButton("User", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AskIfSetSettingActivity(getString(R.string.KeyinSceneTemplate), null,  103, getString(R.string.OK), null, getString(R.string.Cancel), getString(R.string.SceneTemplate), "", null, null);
                        }
                    });

                    builder.show();

                }
                else{
                    AskIfSetSettingActivity(getString(R.string.KeyinSceneTemplate), null,  103, getString(R.string.OK), null, getString(R.string.Cancel), getString(R.string.SceneTemplate), "", null, null);
                }

            }
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
    /**
     * Starts AskEdit to ask for a template name. onActivityResult picks the template kind from the
     * request code ch_id; the "ch_id" extra is always sent as 0. The label goes into labeleditstr
     * and the preset text into editstr, so editstr here is the label and editcontent the text.
     */
    public void AskIfSetSettingActivity(String username, String message,  int ch_id, String ok1str, String ok2str, String cancelstr, String editstr, String editcontent, String editstr2, String editcontent2) {
        Intent askIfEditActivity = new Intent(getActivity(), AskEdit.class);

        askIfEditActivity.putExtra("username", username);
        askIfEditActivity.putExtra("useraccount", "");
        askIfEditActivity.putExtra("messageid","");
        askIfEditActivity.putExtra("message",message);
        askIfEditActivity.putExtra("result",0);
        askIfEditActivity.putExtra("ch_id", 0);
        askIfEditActivity.putExtra("ok1str",ok1str);
        askIfEditActivity.putExtra("ok2str",ok2str);
        askIfEditActivity.putExtra("cancelstr",cancelstr);
        askIfEditActivity.putExtra("editstr",editcontent);
        askIfEditActivity.putExtra("labeleditstr",editstr);
        askIfEditActivity.putExtra("editstr2",editcontent2);
        askIfEditActivity.putExtra("labeleditstr2",editstr2);
        askIfEditActivity.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        // Calling startActivityForResult on the fragment routes the result back to this fragment's
        // onActivityResult.
        startActivityForResult(askIfEditActivity, ch_id);
    }
    @Override


    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("Fragment DoorLock", "onAttach");
    }

    /**
     * Each start reads the state once, with error dialogs and the progress bar. On model 0 it also
     * loads the gateway masters for checkAllow and the settings for the arm button. Then the
     * one-second monitor timer starts, and it keeps polling through countDownDisplay.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment DoorLock", "onStart");

        // cleared before the read can set it, so the lock keeps being read
        countDownDisplay=0;
        DoReadDoorLockinThread(1, 1);

        if(lumaniApp.settop_adjustmodel==0) {
            if (lumaniApp.connectionKind != 0) {
                DoListMastersinThread(0);
            }
            DoReadSettingsinThread(0);
        }

        timerOn();



    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("Fragment DoorLock", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("Fragment DoorLock", "onPause");
    }

    /**
     * Stopping the timer ends polling. A read that is already running still finishes and reloads
     * countDownDisplay, which the next onStart resets.
     */
    @Override
    public void onStop() {
        super.onStop();


        Log.d("Fragment DoorLock", "onStop");

        timerOff();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Fragment DoorLock", "onDestroyView");
    }

    /**
     * Clears the running flag that onActivityCreated set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        lumaniApp.alreadyRunDoorLockFragment=0;
        Log.d("Fragment DoorLock", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment DoorLock", "onDetach");
    }



    /**
     * Timer task whose run() executes on the Timer's own thread every second and only calls
     * monitorAction.
     */
    class MonitorTimerTask extends TimerTask {
        @Override
        public void run() {
            monitorAction();
        }
    }
}
