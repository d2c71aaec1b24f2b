/*
 * Backs the screen that edits one lighting schedule rule. onCreateView reads the rule's starting
 * values from the hosting activity's intent. onActivityCreated wires the widgets, applies
 * defaults, overlays the passed values and calls showView to push them into the widgets. Listeners
 * and picker results then update the instance fields, and the save button sends those fields to a
 * server through the shared LumaniApp object. Group, device and scene lists are fetched on worker
 * threads into lists held by LumaniApp, then a message to groupListHandler opens
 * SingleSelectActivity, whose answer returns through onActivityResult. Nearly every step branches
 * on lumaniApp.connectionKind: zero offers groups, scenes, lux and the extra actions, and nonzero
 * uses a device list and hides several controls.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ScenarioRuleFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, TimePicker.OnTimeChangedListener, SeekBar.OnSeekBarChangeListener{
    /**
     * Set in onCreateView from the application context and read by almost every method, so no
     * other method may run before onCreateView. Being static, it is shared by every instance of
     * this fragment.
     */
    static LumaniApp lumaniApp;

    /**
     * Background timer that refreshes the live lux label. It is created by timerOn and set back to
     * null by timerOff.
     */
    Timer timerMonitor;
    /**
     * Task scheduled on timerMonitor. It is non-null exactly when timerMonitor is, because timerOn
     * and timerOff always set and clear the two together.
     */
    private MonitorTimerTask timerTask;

    /**
     * Cancels the timer but leaves both references set, so timerOff's null check still sees a
     * timer afterwards. onStart and onStop use timerOn and timerOff instead.
     */
    public void quitMonitorTimer()
    {
        if(timerMonitor!=null)
        {
            timerMonitor.cancel();
        }
    }
    /**
     * timerOff runs first, so calling this twice, for example on a second onStart, replaces the
     * running timer instead of adding a second one. The first refresh comes after 2000 ms and then
     * repeats every 1000 ms.
     */
    public void timerOn()
    {
        timerOff();
        timerMonitor = new Timer();
        timerTask = new MonitorTimerTask();
        timerMonitor.schedule(timerTask, 2000, 1000);
    }
    /**
     * Does nothing when no timer exists. Otherwise it retries TimerTask.cancel until it returns
     * true, or until the counter has passed 100 attempts, and then cancels the Timer itself and
     * drops both references so timerOn can build fresh ones.
     */
    public void timerOff()
    {
        if(timerMonitor!=null) {
            int timeout = 0;
            while (timerTask.cancel()==false)
            {
                if(timeout>100)
                    break;
                timeout++;
            }
            timerMonitor.cancel();
            timerMonitor = null;
            timerTask = null;
        }
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment. monitorAction posts to it so that the label update leaves the Timer thread.
     */
    private Handler      mHandler1 = new Handler();

    /**
     * Runs on the Timer's own thread, not the UI thread, so it only calls monitorAction, which
     * hands the UI work to a Handler.
     */
    class MonitorTimerTask extends java.util.TimerTask {
        @Override
        public void run() {
            monitorAction();
        }
    }
    int monitorTimerCount = 0;
    private Handler mHandlerMonitor = new Handler();
    /**
     * Called once a second from the Timer thread. Views may only be changed on their UI thread, so
     * the label update is wrapped in a Runnable and posted. The value shown is whatever
     * lumaniApp.current_lux holds when the Runnable runs, followed by " LUX".
     */
    public void monitorAction()
    {
        Runnable updateResults = new Runnable() {
            public void run() {
                scenariorule_autolux_textview.setText(String.valueOf(lumaniApp.current_lux)+" LUX");
            }
        };
        mHandler1.post(updateResults);
    }

    /**
     * The in* fields hold the rule passed in the activity intent and are filled in onCreateView.
     * They are static, so they keep the last values read until the next onCreateView overwrites
     * them. onActivityCreated copies them into the instance fields only when inscenarioname is
     * non-empty.
     */
    public static String inscenarioname;
    public static String ingroupname;
    public static String inscenename;
    public static String insceneid;
    public static String ineachdaytime;
    /**
     * Weekday bit mask for the incoming rule, with the same bit layout as weekdaymask. A missing
     * extra reads as 0, meaning no day is selected.
     */
    public static byte   inweekdaymask;
    public static byte  inactivate;
    public static String inaction;
    public static String indimmlevel;
    public static String incolorlevel;
    public static String inlux;
    /**
     * Incoming choice of level mode, copied straight into selectLux: 0 for dimming, 1 for lux and
     * 2 for colour temperature, matching the radio listeners.
     */
    public static byte  indimorlux;

    /**
     * Rule time in the form "yyyy/MM/dd HH:mm:ss". Only the hour and minute are meaningful,
     * because onTimeChanged and onActivityCreated always write the date 1970/01/01.
     */
    public String setTimeString;
    /**
     * Written by do_report_scenario from setTimeString and the device's GMT offset, and sent as
     * gmteachdaytime.
     */
    public String setGmtTimeString;

    /**
     * Kept in step with the name box by the TextWatcher added in onActivityCreated. The save check
     * rejects it when it is null or empty.
     */
    public String scenarionameStr;
    /**
     * 1 when the activate box is checked, 0 otherwise. showView treats any value other than 1 as
     * unchecked.
     */
    public byte activate;
    /**
     * Level mode chosen by the radio buttons: 0 dim, 1 lux, 2 colour temperature. It decides which
     * seek bar onProgressChanged records, and whether the lux value is required on save.
     */
    public byte selectLux;
    /**
     * Lux target as text, without the " LUX" suffix. It is set from the lux picker result, and
     * becomes "0.0" when the picker was confirmed with nothing chosen or typed.
     */
    public String settingLuxStr;
    /**
     * Name of the chosen group, or of the device in device mode, as returned by the picker with
     * request code 1.
     */
    public String groupSelectStr;
    public String scenenameSelectStr;
    /**
     * Scene id paired with scenenameSelectStr. It comes from the keepstring of the picked scene
     * item.
     */
    public String sceneidSelectStr;
    /**
     * Seek bar positions kept as decimal strings. onProgressChanged writes exactly one of the two
     * on each user drag, chosen by selectLux.
     */
    public String dimmlevelStr;
    public String colorlevelStr;
    /**
     * Bit i marks weekday image chimage[i]. For example, 0x05 selects images 0 and 2.
     */
    public byte  weekdaymask;
    /**
     * Hour and minute last read from the time picker by onTimeChanged. do_report_scenario sends
     * setTimeString instead of these.
     */
    public int   sethour;
    public int   setminute;
    /**
     * The action text exactly as listed in the action menu: "On", "Off", "Dim", "Auto On", "Auto
     * Off" or "Scene". showView and the save checks compare against these literals.
     */
    public String actionStr;

    /**
     * Seven weekday images. Index i always pairs with bit 1<<i of weekdaymask, both when drawing
     * and when toggling.
     */
    ImageView[] chimage;
    /**
     * The widget references are static, so a newly created instance overwrites them in
     * onActivityCreated, and every instance's callbacks then act on the most recently created
     * view.
     */
    static EditText scenariorule_nameedit_textedit;
    static Button   scenariorule_button_groupselect;
    static Button   scenariorule_button_sceneselect;
    static Button   scenariorule_button_oi;
    static Button   scenariorule_button_action;
    static Button   scenariorule_autolux_button;
    static TextView scenariorule_autolux_textview;
    static CheckBox scenariorule_activate_checkbox;
    static Button   scenariorule_save_button;

    static RadioButton scenariorule_dimm_radiobutton;
    static RadioButton scenariorule_lux_radiobutton;
    static RadioButton scenariorule_colortemp_radiobutton;
    static SeekBar scenariorule_dimming_seekbar;
    static SeekBar scenariorule_colortemp_seekbar;
    static TimePicker scenariorule_timepicker;

    /**
     * Message codes for groupListHandler. ADD opens the group or device picker with request code
     * 1, and SCENE opens the scene picker with request code 3.
     */
    private static final int SCENARIOLIST_START_SINGLESELECT_ADD = 2;
    private static final int SCENARIOLIST_START_SINGLESELECT_SCENE = 3;

    /**
     * Copies the instance fields into the widgets. It is only called at the end of
     * onActivityCreated when an existing rule is being edited. Each text value is applied only
     * when it is non-null and non-empty, so an unset value leaves the label set up in
     * onActivityCreated.
     */
    public void showView(){

        //show the scenario config in screen
        if(scenarionameStr!=null && scenarionameStr.compareTo("")!=0){
            scenariorule_nameedit_textedit.setText(scenarionameStr);
        }
        if(activate==(byte)1){
            scenariorule_activate_checkbox.setChecked(true);
        }
        else{
            scenariorule_activate_checkbox.setChecked(false);
        }

        // In device mode the chosen device goes into a separate text view, and the button keeps
        // its "DeviceSelect" label. In both modes the button switches to the long_button_r
        // background, which this screen uses for every field that holds a value; unset fields keep
        // long_button_g.
        if(groupSelectStr!=null && groupSelectStr.compareTo("")!=0) {
            if(lumaniApp.connectionKind.intValue() != 0) {
                TextView ht = (TextView) getView().findViewById(R.id.scenariorule_deviceselect_textview);
                ht.setText(groupSelectStr);
            }
            else
                scenariorule_button_groupselect.setText(groupSelectStr);
            scenariorule_button_groupselect.setBackgroundResource(R.drawable.long_button_r);
        }
        if(scenenameSelectStr!=null && scenenameSelectStr.compareTo("")!=0) {
            if(lumaniApp.connectionKind.intValue() == 0)
                scenariorule_button_sceneselect.setText(scenenameSelectStr);
            scenariorule_button_sceneselect.setBackgroundResource(R.drawable.long_button_r);
        }

        // Only "Dim" enables the lux button, the radio buttons and both seek bars, and the colour
        // radio only when connectionKind is 0. Every other action disables them all. This mirrors
        // the handling in the action menu in onClick.
        if ((actionStr != null) && (actionStr.compareTo("") != 0)) {
            scenariorule_button_action.setText(actionStr);
            scenariorule_button_action.setBackgroundResource(R.drawable.long_button_r);
            if (actionStr.compareTo("Dim") == 0) {
                scenariorule_autolux_button.setEnabled(true);
                scenariorule_dimm_radiobutton.setEnabled(true);
                scenariorule_lux_radiobutton.setEnabled(true);
                if(lumaniApp.connectionKind.intValue() == 0)
                {
                    scenariorule_colortemp_radiobutton.setEnabled(true);
                }
                scenariorule_dimming_seekbar.setEnabled(true);
                scenariorule_colortemp_seekbar.setEnabled(true);
            }
            else {
                scenariorule_autolux_button.setEnabled(false);
                scenariorule_dimm_radiobutton.setEnabled(false);
                scenariorule_lux_radiobutton.setEnabled(false);
                scenariorule_colortemp_radiobutton.setEnabled(false);
                scenariorule_dimming_seekbar.setEnabled(false);
                scenariorule_colortemp_seekbar.setEnabled(false);
            }
            // A "Scene" rule targets a scene rather than a group, so only the scene button is
            // shown; every other action shows the group button.
            if (actionStr.compareTo("Scene") == 0) {
                scenariorule_button_groupselect.setVisibility(View.GONE);
                scenariorule_button_sceneselect.setVisibility(View.VISIBLE);
            } else {
                scenariorule_button_groupselect.setVisibility(View.VISIBLE);
                scenariorule_button_sceneselect.setVisibility(View.GONE);
            }
        }

        if(settingLuxStr!=null && settingLuxStr.compareTo("")!=0){
            scenariorule_autolux_button.setText(settingLuxStr+" LUX");
            scenariorule_autolux_button.setBackgroundResource(R.drawable.long_button_r);
        }
        if(dimmlevelStr!=null && dimmlevelStr.compareTo("")!=0){
            // Integer.valueOf throws NumberFormatException for a non-numeric level string, and
            // nothing here catches it.
            scenariorule_dimming_seekbar.setProgress(Integer.valueOf(dimmlevelStr));
        }
        if(colorlevelStr!=null && colorlevelStr.compareTo("")!=0){
            scenariorule_colortemp_seekbar.setProgress(Integer.valueOf(colorlevelStr));
        }

        // Checking a radio button whose state actually changes runs its listener from
        // onActivityCreated, which shows the matching control row and stores the same selectLux
        // value. In device mode there is no colour option, so a stored 2 checks the dim radio
        // instead.
        if(selectLux==(byte)1) {
            scenariorule_lux_radiobutton.setChecked(true);
        }
        else if(selectLux==(byte)2) {
            if(lumaniApp.connectionKind.intValue() == 0)
                scenariorule_colortemp_radiobutton.setChecked(true);
            else
                scenariorule_dimm_radiobutton.setChecked(true);
        }
        else
        {
            scenariorule_dimm_radiobutton.setChecked(true);
        }

        // Example: with weekdaymask 0x05, bits 0 and 2 are set, so images 0 and 2 get their
        // defaultWeekdays_r drawables and the other five get defaultWeekdays_g.
        for (int i = 0; i < 7; i++) {
            byte b;
            b = (byte)(1<<i);
            // Both sides are promoted to int, so the (byte) cast on 0x00 does not change the
            // comparison.
            if ((b & weekdaymask) == (byte)0x00) {
                chimage[i].setImageDrawable(getResources().getDrawable(lumaniApp.defaultWeekdays_g[i]));
            }
            else {
                chimage[i].setImageDrawable(getResources().getDrawable(lumaniApp.defaultWeekdays_r[i]));
            }
        }

        // Parses setTimeString with the same pattern it was written with, and uses only the hour
        // and minute. If parsing fails, the stack trace is printed and the picker keeps the time
        // it already shows.
        if(setTimeString!=null && setTimeString.compareTo("")!=0){
            int hour;
            int minute;
            Calendar date = Calendar.getInstance();
            // This SimpleDateFormat uses the default locale and time zone, like the formatter in
            // onTimeChanged, so a string written by one reads back to the same hour and minute.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            try {
                date.setTime(simpleDateFormat.parse(setTimeString));
                hour = date.get(Calendar.HOUR_OF_DAY);
                minute = date.get(Calendar.MINUTE);
                scenariorule_timepicker.setCurrentHour(hour);
                scenariorule_timepicker.setCurrentMinute(minute);



            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Colours a NumberPicker by reading its private field "mSelectorWheelPaint" through
     * reflection. At the first EditText child it sets both the wheel paint and that child's text
     * colour, redraws the picker and returns true. It returns false when no EditText child exists,
     * or when the field cannot be found on the object's runtime class or cannot be read; those
     * three exceptions are swallowed.
     */
    static public boolean setNumberPickerTextColor(NumberPicker numberPicker,int color)
    {
        final int count = numberPicker.getChildCount();
        for(int i = 0;i<count;i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    // setAccessible is needed because the field is private. Without it, get throws
                    // IllegalAccessException and the method falls through to false.
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                }
                catch(NoSuchFieldException e){
                }
                catch(IllegalAccessException e){
                }
                catch(IllegalArgumentException e){
                }

            }
        }
        return false;
    }

    /**
     * Payload carried in groupListHandler messages. handleMessage only reads primitive, and both
     * Send methods set it to 0, because the message's what field selects the case.
     */
    private class GroupListIncomingMsg {
        int primitive;
        String groupname;
        int flag;
    }
    /**
     * Worker threads send messages here so that SingleSelectActivity is started from this
     * Handler's looper rather than from the network thread. For ADD,
     * lumaniApp.singleselectlist_array has already been filled by a list method, and only the
     * title differs between device mode and group mode. Any other what value is ignored.
     */
    protected Handler groupListHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case SCENARIOLIST_START_SINGLESELECT_ADD:
                {
                    Integer tmpTotalItems = 0;
                    GroupListIncomingMsg calleeInfo = (GroupListIncomingMsg) msg.obj;
                    int trytime = calleeInfo.primitive;
                    if(lumaniApp.connectionKind.intValue() != 0)
                        StartSingleSlectActivity(0, null, null, getString(R.string.DeviceSelect), 1, getString(R.string.OK), null, getString(R.string.Cancel), null, null, null, null, null, null, 0);
                    else
                        StartSingleSlectActivity(0, null, null, getString(R.string.GroupSelect), 1, getString(R.string.OK), null, getString(R.string.Cancel), null, null, null, null, null, null, 0);
                }
                break;
                case SCENARIOLIST_START_SINGLESELECT_SCENE:
                {
                    Integer tmpTotalItems = 0;
                    GroupListIncomingMsg calleeInfo = (GroupListIncomingMsg) msg.obj;
                    int trytime = calleeInfo.primitive;
                    // The scene picker reads lumaniApp.singleselectlist_array, so the scenes
                    // fetched by DoListScene are copied into it. Each item keeps the scene name as
                    // its label and the scene id in keepstring, which returns as retItemKeepString
                    // under request code 3.
                    lumaniApp.singleselectlist_array.clear();
                    for (int ini = 0; ini < lumaniApp.scenario_scenelist_array.size(); ini++) {
                        GwListArray item = new GwListArray();
                        item.name = lumaniApp.scenario_scenelist_array.get(ini).scenename;
                        item.keepstring = lumaniApp.scenario_scenelist_array.get(ini).sceneid;
                        lumaniApp.singleselectlist_array.add(item);
                    }
                    StartSingleSlectActivity(0, null, null, getString(R.string.Scene), 3, getString(R.string.OK), null, getString(R.string.Cancel), null, null, null, null, null, null, 0);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Uses msg.primitive as the message code, so a caller must set primitive to one of the
     * SCENARIOLIST_START_ constants. With the value 0, which both Send methods use, neither case
     * matches and nothing opens.
     */
    public void groupListPutMessage(GroupListIncomingMsg msg) {
        Message newMsg = new Message();
        newMsg.what = msg.primitive;
        newMsg.obj = msg;
        groupListHandler.sendMessage(newMsg);
    }
    /**
     * Can be called from any thread. The what field is set directly, and primitive stays 0 because
     * handleMessage does not branch on it.
     */
    public void SendSingleselectAddMessage()
    {
        GroupListIncomingMsg msg = new GroupListIncomingMsg();
        msg.primitive = 0;
        Message newmsg = new Message();
        newmsg.what = SCENARIOLIST_START_SINGLESELECT_ADD;
        newmsg.obj = msg;
        groupListHandler.sendMessage(newmsg);
    }

    public void SendSingleselectSceneMessage()
    {
        GroupListIncomingMsg msg = new GroupListIncomingMsg();
        msg.primitive = 0;
        Message newmsg = new Message();
        newmsg.what = SCENARIOLIST_START_SINGLESELECT_SCENE;
        newmsg.obj = msg;
        groupListHandler.sendMessage(newmsg);
    }

    /**
     * Request codes match those passed to StartSingleSlectActivity: 1 for the group or device
     * picker, 2 for the lux picker and 3 for the scene picker. A result extra of 1 means a choice
     * was confirmed. Each case enables the three list buttons again even when the picker was
     * cancelled, which ends the lock that onClick set when the lookup started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        switch (requestCode) {

            case 1: {
                if(resultCode == Activity.RESULT_OK) {
                    Bundle bunde = intent.getExtras();
                    String message =(String)bunde.getString("message");
                    String retItemName =(String)bunde.getString("retItemName");
                    int result = bunde.getInt("result");

                    // On a confirmed pick, the returned name becomes the target that is saved. Any
                    // other result keeps the previous group or device.
                    if(result==1) {
                        groupSelectStr = retItemName;
                        if(lumaniApp.connectionKind.intValue() != 0) {
                            TextView ht = (TextView) getView().findViewById(R.id.scenariorule_deviceselect_textview);
                            ht.setText(retItemName);
                        }
                        else
                            scenariorule_button_groupselect.setText(retItemName);
                        scenariorule_button_groupselect.setBackgroundResource(R.drawable.long_button_r);
                    }
                }
                scenariorule_button_sceneselect.setEnabled(true);
                scenariorule_button_groupselect.setEnabled(true);
                scenariorule_autolux_button.setEnabled(true);
            }
            break;
            case 2: {
                if(resultCode == Activity.RESULT_OK){
                    Bundle bunde = intent.getExtras();
                    String message =(String)bunde.getString("message");
                    String retItemName =(String)bunde.getString("retItemName");
                    String retEdit =(String)bunde.getString("retEdit");
                    int result = bunde.getInt("result");

                    // A picked list entry wins over a typed value. Example: retItemName null and
                    // retEdit "275" gives the label "275 LUX" and settingLuxStr "275". A confirmed
                    // pick with neither value leaves the label unchanged and sets settingLuxStr to
                    // "0.0".
                    if(result==1) {
                        String settingstr = "";
                        if(retItemName!=null && retItemName.compareTo("")!=0) {
                            scenariorule_autolux_button.setText(retItemName + " LUX");
                            settingstr = retItemName;
                        }
                        else if(retEdit!=null && retEdit.compareTo("")!=0) {
                            scenariorule_autolux_button.setText(retEdit + " LUX");
                            settingstr = retEdit;
                        }
                        if(settingstr!=null && settingstr.compareTo("")!=0) {
                            settingLuxStr = settingstr;
                            scenariorule_autolux_button.setBackgroundResource(R.drawable.long_button_r);
                        }
                        else
                            settingLuxStr = "0.0";
                    }
                }
                scenariorule_button_sceneselect.setEnabled(true);
                scenariorule_button_groupselect.setEnabled(true);
                scenariorule_autolux_button.setEnabled(true);
            }
            break;
            case 3: {
                // The previous scene is replaced only when a scene was chosen. A cancelled or non-1
                // result keeps the old one.
                if(resultCode == Activity.RESULT_OK){
                    Bundle bunde = intent.getExtras();
                    String message =(String)bunde.getString("message");
                    String retItemName =(String)bunde.getString("retItemName");
                    String retItemKeepString =(String)bunde.getString("retItemKeepString");
                    int result = bunde.getInt("result");

                    if(result==1) {
                        scenenameSelectStr = retItemName;
                        sceneidSelectStr = retItemKeepString;
                        // In device mode the scene button text is left alone, though its
                        // background still shows a value is set.
                        if(lumaniApp.connectionKind.intValue() == 0)
                            scenariorule_button_sceneselect.setText(retItemName);
                        scenariorule_button_sceneselect.setBackgroundResource(R.drawable.long_button_r);
                    }
                }
                scenariorule_button_sceneselect.setEnabled(true);
                scenariorule_button_groupselect.setEnabled(true);
                scenariorule_autolux_button.setEnabled(true);
            }
            break;
        }

    }

    /**
     * Packs the picker settings into extras for SingleSelectActivity and starts it for a result.
     * callback is the request code that comes back in onActivityResult. The list rows are not in
     * the intent; callers fill lumaniApp.singleselectlist_array first.
     */
    public void StartSingleSlectActivity(int showimage, String sret1, String sret2, String sret3, int callback, String ok1str, String ok2str, String cancelstr, String editstr, String button_editstr, String edittext, String sret4, String button_editstr2, String edittext2, int   showCheckBox)

    {
        Intent intent = new Intent(getActivity(), SingleSelectActivity.class);
        intent.putExtra("showimage", showimage);
        intent.putExtra("text1", sret1);
        intent.putExtra("text2", sret2);
        intent.putExtra("text3", sret3);
        intent.putExtra("result", 0);
        intent.putExtra("ch_id", 0);
        intent.putExtra("ok1str", ok1str);
        intent.putExtra("ok2str", ok2str);
        intent.putExtra("cancelstr", cancelstr);
        // The parameter names cross here: edittext goes into the "editstr" extra and editstr into
        // "labeleditstr". The lux picker uses this to pass the current value as edittext and the
        // label as editstr.
        intent.putExtra("editstr", edittext);
        intent.putExtra("labeleditstr", editstr);
        intent.putExtra("editstr2", edittext2);
        intent.putExtra("buttoneditstr", button_editstr);
        intent.putExtra("buttoneditstr2", button_editstr2);
        intent.putExtra("showCheckBox", showCheckBox);

        // CLEAR_TOP together with SINGLE_TOP means that if a SingleSelectActivity is already in
        // the task, the activities above it are cleared and that instance is reused instead of a
        // new one being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, callback);
    }
    /**
     * Runs DoListScene on a new thread because it blocks on the network. The shared progress bar
     * is shown before and hidden after through runOnUiThread, and every getActivity check skips UI
     * work once the fragment has been detached. When s_showSelect is 1, the scene picker is
     * requested whether or not any scenes were loaded.
     */
    public void DoListSceneShowSelectioninThread(int s_showErr, int s_showSelect)
    {
        new Thread(new Runnable() {
            public void run() {
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if(getActivity()!=null) {
                                ProgressBar bar = (ProgressBar) getActivity().findViewById(R.id.loadingProgress);
                                if (bar != null)
                                    bar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                DoListScene(s_showErr);
                if(s_showSelect==1)
                {
                    SendSingleselectSceneMessage();
                }
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if(getActivity()!=null) {
                                ProgressBar bar = (ProgressBar) getActivity().findViewById(R.id.loadingProgress);
                                if (bar != null)
                                    bar.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Blocking call that must run off the UI thread. It empties lumaniApp.scenario_scenelist_array
     * under its mutex before the request, so a failed request leaves that list empty rather than
     * stale. When connectionKind is nonzero the response is not parsed, so the list stays empty.
     */
    public void DoListScene(int s_showErr)
    {


        synchronized (lumaniApp.mutexReceiveScenarioSceneList) {
            lumaniApp.scenario_scenelist_array.clear();
        }
        String group = "";
        String devices = "";
        String action = "";
        String status = "";

        //now we will send query scene request to Cloud server
        String response_strval = lumaniApp.SendQuerySceneActionToServer("list", group, "", status, action, devices, 0);
        if(lumaniApp.connectionKind.intValue() != 0) {
        }
        else {
            if (lumaniApp.isJSONValid(response_strval)) {
                boolean validSceneListReceived = false;
                Gson gson = new Gson();
                LumaniApp.Lumani_Gw_Response response = gson.fromJson(response_strval, LumaniApp.Lumani_Gw_Response.class);
                // Accepts only a parsed reply whose lumaniResponse.action is "queryscene". Each
                // null check guards a nested field that Gson leaves null when it is missing from
                // the JSON.
                if(response!=null && response.lumaniResponse!=null && response.lumaniResponse.action!=null && (response.lumaniResponse.action.compareTo("queryscene")==0)){
                    Log.d("APPTEST", "APPTEST:  server response list - action: " + response.lumaniResponse.action + " cmd: " + response.lumaniResponse.cmd + " status: " + response.lumaniResponse.status);

                    // Only the first scenario entry is read, and only its scene list, and that
                    // list must be non-empty. Anything else counts as no data found.
                    if(response.scenarioResponseList!=null && response.scenarioResponseList.size()!=0 && response.scenarioResponseList.get(0)!=null && response.scenarioResponseList.get(0).sceneResponseList!=null &&
                            response.scenarioResponseList.get(0).sceneResponseList.size()!=0){
                        synchronized (lumaniApp.mutexReceiveScenarioSceneList) {
                            lumaniApp.scenario_scenelist_array.clear();
                        }
                        int  hidx = 0;
                        for (hidx = 0; hidx < response.scenarioResponseList.get(0).sceneResponseList.size(); hidx++) {
                            GroupListArray item = new GroupListArray();
                            item.name = response.scenarioResponseList.get(0).sceneResponseList.get(hidx).scenename;
                            item.description = "TEST";
                            item.scenename = response.scenarioResponseList.get(0).sceneResponseList.get(hidx).scenename;
                            item.sceneid = response.scenarioResponseList.get(0).sceneResponseList.get(hidx).sceneid;
                            item.action = response.scenarioResponseList.get(0).sceneResponseList.get(hidx).action;
                            item.all = response.scenarioResponseList.get(0).sceneResponseList.get(hidx).all;
                            item.devices = response.scenarioResponseList.get(0).sceneResponseList.get(hidx).devices;
                            // Each add takes the mutex separately, so another thread holding the
                            // same mutex can see a partly filled list between adds.
                            synchronized (lumaniApp.mutexReceiveScenarioSceneList) {
                                lumaniApp.scenario_scenelist_array.add(item);
                            }
                        }
                        validSceneListReceived = true;
                    }
                    else{
                    }
                }
                // s_showErr 1 allows the NoDataFound dialog. onClick passes 0, so a scene lookup
                // started from the button fails without any dialog.
                if(validSceneListReceived==false){
                    if(s_showErr == 1)
                    {
                        if(getActivity()!=null)
                        {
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
            else
            {
                Log.d("APPTEST", "APPTEST:  server result: " + response_strval);
                if(s_showErr == 1)
                {
                    if(getActivity()!=null)
                    {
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
    }

    /**
     * Blocking call, run from DoListGroupShowSelectioninThread in device mode. It returns at once
     * if the fragment is detached, and again after the network call, because the reply can take
     * long enough for the user to leave the screen. A usable list ends with
     * SendSingleselectAddMessage, which opens the picker on the Handler's thread.
     */
    public void DoListDevicesShowSelection(int s_showErr)
    {
        if(getActivity()==null)
            return;

        String tablename = "";
        //now we will send query request to server
        String response_strval = lumaniApp.SendListGroupActionToServer("list_onoff", "", tablename, "", 0);
        if(getActivity()==null)
            return;

        String tmpresponse_msgspace = "";
        boolean ListDeviceOK = false;
        // Device-mode reply: a Gw_Response for cmd "list_onoff". Only an "error" status produces a
        // dialog, and s_showErr is not consulted in this branch. Every device in the reply becomes
        // one picker row labelled with its deviceid.
        if(lumaniApp.connectionKind.intValue() != 0) {
            if(lumaniApp.isJSONValid(response_strval)) {
                Gson gson = new Gson();
                LumaniApp.Gw_Response response = gson.fromJson(response_strval, LumaniApp.Gw_Response.class);
                if (response != null && response.cmd.compareTo("list_onoff") == 0) {
                    if (response.status.compareTo("error") == 0) {
                        String errmsg = response.error.msg;
                        // The dialog is posted to mRedrawHandler because this method runs on a
                        // worker thread and dialogs must be built on the UI thread.
                        Runnable updateResults = new Runnable() {
                            public void run() {
                                if(getActivity()!=null)
                                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error)).setMessage(errmsg).setNegativeButton(getString(R.string.OK), null).show();
                            }
                        };
                        mRedrawHandler.post(updateResults);
                    } else {
                        if (response.devices != null) {
                            synchronized (lumaniApp.mutexReceiveScenarioGroupSelectList) {
                                lumaniApp.singleselectlist_array.clear();
                            }
                            int hidx = 0;
                            for (hidx = 0; hidx < response.devices.size(); hidx++) {
                                GwListArray item = new GwListArray();
                                item.name = response.devices.get(hidx).deviceid;
                                item.device = response.devices.get(hidx);
                                item.imageId = R.drawable.home_icon;
                                synchronized (lumaniApp.mutexReceiveScenarioGroupSelectList) {
                                    lumaniApp.singleselectlist_array.add(item);
                                }
                                // Set inside the loop, so an empty devices list leaves
                                // ListDeviceOK false and no picker opens.
                                ListDeviceOK = true;
                            }
                        }
                    }
                }

                if (ListDeviceOK == true) {
                    SendSingleselectAddMessage();
                }
            }
        }
        else {
            if(lumaniApp.isJSONValid(response_strval)) {
                int signalerror = 0;
                // Starts as NoDataFound. It is replaced as results are read, so any dialog shown
                // later uses the message of the last device or the server's "Fail" message.
                tmpresponse_msgspace = getString(R.string.NoDataFound);
                Gson gson = new Gson();
                LumaniApp.Lumani_Gw_Response response = gson.fromJson(response_strval, LumaniApp.Lumani_Gw_Response.class);
                // Mode-zero reply: a "listgroup" action with status "Done" lists gateways, each
                // with its own devices. A "Fail" status turns lumaniResponse.result into the
                // message instead.
                if (response != null && response.lumaniResponse != null && response.lumaniResponse.action != null && (response.lumaniResponse.action.compareTo("listgroup") == 0)) {
                    if (response.lumaniResponse.status.compareTo("Done") == 0) {
                        if (response.gwResponseList != null && response.gwResponseList.size() != 0) {
                            synchronized (lumaniApp.mutexReceiveScenarioGroupSelectList) {
                                lumaniApp.singleselectlist_array.clear();
                            }
                            int hidx = 0;
                            for (hidx = 0; hidx < response.gwResponseList.size(); hidx++) {
                                int hidx_in = 0;
                                for (hidx_in = 0; hidx_in < response.gwResponseList.get(hidx).devices.size(); hidx_in++) {
                                    //now read results of every devices
                                    int vresultcode = response.gwResponseList.get(hidx).devices.get(hidx_in).resultcode;
                                    // A device code of 247 defers to its gateway's code when the
                                    // gateway's code is nonzero. Example: device 247 and gateway 5
                                    // makes vresultcode 5, so the message for 5 is looked up, and
                                    // code 5 does not mark the list as usable.
                                    if ((vresultcode == 247) && (response.gwResponseList.get(hidx).resultcode != 0)) {
                                        vresultcode = response.gwResponseList.get(hidx).resultcode;
                                        tmpresponse_msgspace = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(vresultcode);
                                        // ReadStringByResultCodeOfSendCommandToServer returns ""
                                        // for codes it has no text for, so the server's own status
                                        // text is used in that case.
                                        if (tmpresponse_msgspace.compareTo("") == 0)
                                            tmpresponse_msgspace = response.gwResponseList.get(hidx).resultstatus;
                                    } else {
                                        tmpresponse_msgspace = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(vresultcode);
                                        if (tmpresponse_msgspace.compareTo("") == 0)
                                            tmpresponse_msgspace = response.gwResponseList.get(hidx).devices.get(hidx_in).resultstatus;
                                    }
                                    if (vresultcode == 0) {
                                        ListDeviceOK = true;
                                    }

                                    // A device with signalstrength "0" is left out of the picker
                                    // and raises signalerror. Any other value adds it and marks
                                    // the list usable.
                                    if (response.gwResponseList.get(hidx).devices.get(hidx_in).signalstrength.compareTo("0") != 0) {
                                        GwListArray item = new GwListArray();
                                        item.name = response.gwResponseList.get(hidx).devices.get(hidx_in).deviceid;
                                        item.device = response.gwResponseList.get(hidx).devices.get(hidx_in);
                                        item.imageId = R.drawable.home_icon;
                                        synchronized (lumaniApp.mutexReceiveScenarioGroupSelectList) {
                                            lumaniApp.singleselectlist_array.add(item);
                                        }
                                        ListDeviceOK = true;
                                    } else
                                        signalerror = 1;

                                    Runnable updateResults = new Runnable() {
                                        public void run() {
                                        }
                                    };
                                    mRedrawHandler.post(updateResults);
                                }
                            }

                        }
                    }
                    else{
                        if (response.lumaniResponse.status.compareTo("Fail") == 0) {
                            int vresultcode = response.lumaniResponse.result;
                            tmpresponse_msgspace = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(vresultcode);
                            if (tmpresponse_msgspace.compareTo("") == 0)
                                tmpresponse_msgspace = response.lumaniResponse.message;
                        }
                    }
                }

                // ListDeviceOK can become true from a zero result code alone, without any device
                // being added, so the picker may open with an empty list.
                if (ListDeviceOK == true) {
                    SendSingleselectAddMessage();

                }

                // The signal dialog and the no-data dialog are separate checks, so both can appear
                // after one lookup.
                if ((signalerror == 1) && (s_showErr == 1)) {
                    if(getActivity()!=null)
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(getString(R.string.DeviceNoSignal))
                                        .setNegativeButton(getString(R.string.OK), null).show();
                            }
                        });
                    }
                }
                if ((ListDeviceOK == false) && (s_showErr == 1)) {
                    final String msg = tmpresponse_msgspace;
                    if(getActivity()!=null)
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(msg)
                                        .setNegativeButton(getString(R.string.OK), null).show();
                            }
                        });
                    }
                }
            }
            else
            {
                Log.d("APPTEST", "APPTEST:  server result: " + response_strval);
                // Unlike the other failures in this method, the NoNetworkConnection dialog ignores
                // s_showErr.
                if(getActivity()!=null)
                {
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
     * Entry point for the group button. It runs the device or group lookup on a new thread with
     * the progress bar shown, then enables the three list buttons again on the UI thread.
     */
    public void DoListGroupShowSelectioninThread()
    {
        new Thread(new Runnable() {
            public void run() {
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if(getActivity()!=null) {
                                ProgressBar bar = (ProgressBar) getActivity().findViewById(R.id.loadingProgress);
                                if (bar != null)
                                    bar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                // Device mode passes s_showErr 1, so device lookup failures always report. Group
                // lookup has no such switch.
                if(lumaniApp.connectionKind.intValue() != 0)
                    DoListDevicesShowSelection(1);
                else
                    DoListGroupShowSelection();

                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if(getActivity()!=null) {
                                ProgressBar bar = (ProgressBar) getActivity().findViewById(R.id.loadingProgress);
                                if (bar != null)
                                    bar.setVisibility(View.INVISIBLE);
                                // the lookup is over, also when it found nothing and opened no picker
                                scenariorule_button_sceneselect.setEnabled(true);
                                scenariorule_button_groupselect.setEnabled(true);
                                scenariorule_autolux_button.setEnabled(true);
                            }
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Blocking lookup of the group list, run from DoListGroupShowSelectioninThread when
     * connectionKind is 0. It returns early once detached after the network call. Otherwise it
     * fills lumaniApp.singleselectlist_array and requests the picker, or shows a NoDataFound or
     * NoNetworkConnection dialog.
     */
    public void DoListGroupShowSelection()
    {
        // Shows the progress bar itself as well. The calling thread shows and hides it around this
        // call, so the bar ends hidden either way.
        if(getActivity()!=null)
        {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if(getActivity()!=null) {
                        ProgressBar bar = (ProgressBar) getActivity().findViewById(R.id.loadingProgress);
                        if (bar != null)
                            bar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        String group = "";
        String devices = "";
        String action = "";

        //now we will send query request to server
        String response_strval = lumaniApp.SendQueryGroupActionToServer("list", group, devices, action);
        if(getActivity()==null)
            return;

        if(lumaniApp.isJSONValid(response_strval)) {
            boolean validGroupListReceived = false;
            Gson gson = new Gson();
            LumaniApp.Lumani_Gw_Response response = gson.fromJson(response_strval, LumaniApp.Lumani_Gw_Response.class);
            // Reads lumaniApp.Lumani_Gw_Response fields without the null checks DoListScene uses.
            // A JSON reply without lumaniResponse or its action throws here, on the worker thread.
            if ((response.lumaniResponse.action.compareTo("querygroup")==0)) {
                Log.d("APPTEST", "APPTEST:  server response list - action: " + response.lumaniResponse.action + " cmd: " + response.lumaniResponse.cmd + " status: " + response.lumaniResponse.status);

                if (response.groupResponseList != null && response.groupResponseList.size()!=0) {
                    synchronized (lumaniApp.mutexReceiveScenarioGroupSelectList) {
                        lumaniApp.singleselectlist_array.clear();
                    }
                    int hidx = 0;
                    for (hidx = 0; hidx < response.groupResponseList.size(); hidx++) {
                        GwListArray item = new GwListArray();
                        item.name = response.groupResponseList.get(hidx).groupname;
                        item.imageId = R.drawable.home_icon;
                        //below image use group name has keyword will change to what we default set
                        int iidx = 0;
                        // Each group gets the icon of the first entry in lumaniApp.defaultGroups
                        // that is a prefix of its name, and home_icon if none is. Example: the
                        // name "KitchenLeft" against a default "Kitchen" compares its first 7
                        // characters and takes defaultGroupsImage at that index.
                        for (iidx = 0; iidx < lumaniApp.defaultGroups.length; iidx++) {
                            String toCheckGroup = lumaniApp.defaultGroups[iidx];
                            int basicWord = toCheckGroup.length();
                            //found one match from our default and set its image for the listview item
                            String toBeCheckWord = item.name;
                            // The length test runs first so that substring is never asked for more
                            // characters than a short name has, which would throw
                            // StringIndexOutOfBoundsException.
                            if ((toBeCheckWord.length() >= basicWord) && (toBeCheckWord.substring(0, basicWord).compareTo(toCheckGroup) == 0)) {
                                item.imageId = lumaniApp.defaultGroupsImage[iidx];
                                break;
                            }
                        }
                        synchronized (lumaniApp.mutexReceiveScenarioGroupSelectList) {
                            lumaniApp.singleselectlist_array.add(item);
                        }
                        // Set per row, so an empty groupResponseList leaves validGroupListReceived
                        // false and leads to the NoDataFound dialog.
                        validGroupListReceived = true;
                    }
                }
            }
            if(validGroupListReceived==false)
            {
                if(getActivity()!=null)
                {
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
            else
                SendSingleselectAddMessage();
        }
        else
        {
            Log.d("APPTEST", "APPTEST:  server result: " + response_strval);
            if(getActivity()!=null)
            {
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
        if(getActivity()!=null)
        {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if(getActivity()!=null) {
                        ProgressBar bar = (ProgressBar) getActivity().findViewById(R.id.loadingProgress);
                        if (bar != null)
                            bar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

    }


    /**
     * Save runs here on a new thread because do_report_scenario blocks on the network. The
     * progress bar is shown before and hidden after, on the UI thread, with detachment checks.
     */
    public void do_report_scenario_inThread(){
        new Thread(new Runnable() {
            public void run() {
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if(getActivity()!=null) {
                                ProgressBar bar = (ProgressBar) getActivity().findViewById(R.id.loadingProgress);
                                if (bar != null)
                                    bar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                do_report_scenario();
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if(getActivity()!=null) {
                                ProgressBar bar = (ProgressBar) getActivity().findViewById(R.id.loadingProgress);
                                if (bar != null)
                                    bar.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds one Scenario_Response from the instance fields and reports it, then shows one outcome
     * dialog. Field values are sent as they are: a null colorlevelStr or an empty scene entry goes
     * out unchanged.
     */
    public void do_report_scenario()
    {
        if(getActivity()==null)
            return;

        //store the scenario config information to server
        List<LumaniApp.Scenario_Response> scenarioResponseList = new ArrayList<LumaniApp.Scenario_Response>();
        LumaniApp. Scenario_Response scenario_response = lumaniApp.new Scenario_Response();
        scenario_response.activate = activate;
        scenario_response.scenarioname = scenarionameStr;
        scenario_response.groupname = groupSelectStr;

        scenario_response.eachdaytime = setTimeString;
        scenario_response.weekdaymask = weekdaymask;
        scenario_response.action = actionStr;
        scenario_response.dimmlevel = dimmlevelStr;
        scenario_response.colorlevel = colorlevelStr;
        scenario_response.lux = settingLuxStr;
        scenario_response.dimorlux = selectLux;

        List<LumaniApp.Scene_Response> sceneResponseList = new ArrayList<LumaniApp.Scene_Response>();
        // One scene entry is always attached, even for non-Scene actions; its name and id are then
        // whatever scenenameSelectStr and sceneidSelectStr hold, "" by default.
        LumaniApp. Scene_Response scene_response = lumaniApp.new Scene_Response();
        scene_response.scenename = scenenameSelectStr;
        scene_response.sceneid = sceneidSelectStr;
        sceneResponseList.add(scene_response);  //only one set
        scenario_response.sceneResponseList = sceneResponseList;

        // The offset in minutes is sent as text and also used to derive the GMT time. Example: an
        // offset of 480 is passed as -480 to addMinutesToDate_string with setTimeString.
        int vgmtminoffset = lumaniApp.getGMToffsetMin();
        scenario_response.gmtminoffsetMin = String.valueOf(vgmtminoffset);

        //also report the time converted to GMT
        setGmtTimeString = lumaniApp.addMinutesToDate_string(vgmtminoffset * -1, setTimeString);
        scenario_response.gmteachdaytime = setGmtTimeString;

        scenarioResponseList.add(scenario_response);
        String response_strval = lumaniApp.SendReportScenarioActionToServer(scenarioResponseList, 1);
        if(getActivity()==null)
            return;

        // In device mode the default message is SaveScheduleFail, so an invalid or unrecognised
        // reply still shows the fail dialog. Only cmd "add_local_schedule" changes it, to the
        // server's error text or to SaveScheduleSuccess.
        if(lumaniApp.connectionKind.intValue() != 0) {
            String savemsg = getString(R.string.SaveScheduleFail);
            if (lumaniApp.isJSONValid(response_strval)) {
                Gson gson = new Gson();
                LumaniApp.Gw_Response response = gson.fromJson(response_strval, LumaniApp.Gw_Response.class);
                if (response != null && (response.cmd.compareTo("add_local_schedule") == 0)) {
                    if (response.status.compareTo("error") == 0) {
                        savemsg = response.error.msg;
                    }
                    else
                    {
                        savemsg = getString(R.string.SaveScheduleSuccess);
                    }
                }
            }

            final String saveError = savemsg;
            //put the results to screen
            Runnable updateResults = new Runnable() {
                public void run() {
                    if(getActivity()!=null)
                        new AlertDialog.Builder(getActivity())  .setTitle(getString(R.string.Info))
                            .setMessage(saveError)
                            .setNegativeButton(getString(R.string.OK), null).show();
                }
            };
            mRedrawHandler.post(updateResults);
        }
        else {
            if (lumaniApp.isJSONValid(response_strval)) {
                Gson gson = new Gson();
                final LumaniApp.Lumani_Gw_Response response = gson.fromJson(response_strval, LumaniApp.Lumani_Gw_Response.class);
                // Mode-zero success needs action "reportscenario", status "Done" and flag 1
                // together. Any other status or flag shows SaveScheduleFail. A reply with a
                // different action shows no dialog at all.
                if (response.lumaniResponse.action.compareTo("reportscenario") == 0) {
                    String savemsg = getString(R.string.SaveScheduleFail);
                    if (response.lumaniResponse.status.compareTo("Done") == 0) {
                        if (response.lumaniResponse.flag == 1) {
                            savemsg = getString(R.string.SaveScheduleSuccess);
                        }
                    }

                    final String saveError = savemsg;
                    //put the results to screen
                    Runnable updateResults = new Runnable() {
                        public void run() {
                            if(getActivity()!=null)
                                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(saveError).setNegativeButton(getString(R.string.OK), null).show();
                        }
                    };
                    mRedrawHandler.post(updateResults);
                }

            }
            else
            {
                if(getActivity()!=null)
                {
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
     * The list buttons are disabled before a background lookup starts, so repeated taps cannot
     * launch more lookups. The end of the group lookup or onActivityResult enables them again.
     */
    @Override
    public void onClick(View view) {

        // Each list button disables all three list buttons before starting its lookup. The scene
        // and lux buttons refuse to run when connectionKind is nonzero and show the cloud-only
        // warning instead.
        switch (view.getId()) {
            case R.id.scenariorule_button_groupselect:{
                if(lumaniApp.connectionKind.intValue() != 0)
                {
                }
                else{
                }
                scenariorule_button_sceneselect.setEnabled(false);
                scenariorule_button_groupselect.setEnabled(false);
                scenariorule_autolux_button.setEnabled(false);

                DoListGroupShowSelectioninThread();
            }
            break;
            case R.id.scenariorule_button_sceneselect:{
                if(lumaniApp.connectionKind.intValue() != 0)
                {
                    new AlertDialog.Builder(getActivity())  .setTitle(getString(R.string.Warning)).setMessage(getString(R.string.OnlySupportInThroughCloud)).setNegativeButton(getString(R.string.OK), null).show();
                    return;
                }

                scenariorule_button_sceneselect.setEnabled(false);
                scenariorule_button_groupselect.setEnabled(false);
                scenariorule_autolux_button.setEnabled(false);
                // s_showErr 0 suppresses the lookup dialogs, and s_showSelect 1 opens the picker
                // even when the scene list came back empty.
                DoListSceneShowSelectioninThread(0, 1);
            }
            break;
            case R.id.scenariorule_button_oi: {
            }
            break;
            case R.id.scenariorule_button_action:{
                String[] selStr;

                // extra entries beyond On/Off/Dim are only offered through the cloud
                int sspno = 0;
                // sspno counts the menu entries after On, Off and Dim. For example, connectionKind
                // 0 with silentOnOffMode 1 gives four entries ending in "Scene"; any other mode
                // gives six, with "Auto On", "Auto Off" and "Scene" at indexes 3 to 5; a nonzero
                // connectionKind gives just the three.
                if(lumaniApp.connectionKind.intValue() == 0) {
                    if(lumaniApp.silentOnOffMode==1)
                    {
                        sspno = 1;
                    }
                    else{
                        sspno = 3;
                    }
                }

                selStr = new String[3+sspno];
                if(lumaniApp.connectionKind.intValue() == 0) {
                    if(lumaniApp.silentOnOffMode==1)
                    {
                        selStr[3] = "Scene";
                    }
                    else{
                        selStr[5] = "Scene";
                        selStr[4] = "Auto Off";
                        selStr[3] = "Auto On";
                    }
                }
                selStr[2] = "Dim";
                selStr[1] = "Off";
                selStr[0] = "On";

                // which is the index into selStr, so the branches below must follow the array
                // layout above. Index 3 means "Scene" when silentOnOffMode is 1, and "Auto On"
                // when it is 0.
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Select)).setItems(selStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only "Dim" enables the level controls, matching showView. Each branch
                        // also chooses between the group button and the scene button, so the
                        // target button always fits the chosen action.
                        if (which==2) {
                            scenariorule_button_action.setText(selStr[2]);
                            actionStr = selStr[2];
                            scenariorule_autolux_button.setEnabled(true);
                            scenariorule_dimm_radiobutton.setEnabled(true);
                            scenariorule_lux_radiobutton.setEnabled(true);
                            if(lumaniApp.connectionKind.intValue() == 0)
                            {
                                scenariorule_colortemp_radiobutton.setEnabled(true);
                            }
                            scenariorule_dimming_seekbar.setEnabled(true);
                            scenariorule_colortemp_seekbar.setEnabled(true);
                            scenariorule_button_groupselect.setVisibility(View.VISIBLE);
                            scenariorule_button_sceneselect.setVisibility(View.GONE);
                        }
                        else if (which==1) {
                            scenariorule_button_action.setText(selStr[1]);
                            actionStr = selStr[1];
                            scenariorule_autolux_button.setEnabled(false);
                            scenariorule_dimm_radiobutton.setEnabled(false);
                            scenariorule_lux_radiobutton.setEnabled(false);
                            scenariorule_colortemp_radiobutton.setEnabled(false);
                            scenariorule_dimming_seekbar.setEnabled(false);
                            scenariorule_colortemp_seekbar.setEnabled(false);
                            scenariorule_button_groupselect.setVisibility(View.VISIBLE);
                            scenariorule_button_sceneselect.setVisibility(View.GONE);
                        }
                        else if (which==0) {
                            scenariorule_button_action.setText(selStr[0]);
                            actionStr = selStr[0];
                            scenariorule_autolux_button.setEnabled(false);
                            scenariorule_dimm_radiobutton.setEnabled(false);
                            scenariorule_lux_radiobutton.setEnabled(false);
                            scenariorule_colortemp_radiobutton.setEnabled(false);
                            scenariorule_dimming_seekbar.setEnabled(false);
                            scenariorule_colortemp_seekbar.setEnabled(false);
                            scenariorule_button_groupselect.setVisibility(View.VISIBLE);
                            scenariorule_button_sceneselect.setVisibility(View.GONE);
                        }
                        else if((which==5)||((which==3)&&(lumaniApp.silentOnOffMode==1))) {
                            scenariorule_button_action.setText(selStr[which]);
                            actionStr = selStr[which];
                            scenariorule_autolux_button.setEnabled(false);
                            scenariorule_dimm_radiobutton.setEnabled(false);
                            scenariorule_lux_radiobutton.setEnabled(false);
                            scenariorule_colortemp_radiobutton.setEnabled(false);
                            scenariorule_dimming_seekbar.setEnabled(false);
                            scenariorule_colortemp_seekbar.setEnabled(false);
                            scenariorule_button_groupselect.setVisibility(View.GONE);
                            scenariorule_button_sceneselect.setVisibility(View.VISIBLE);
                        }
                        else if((which==4)&&(lumaniApp.silentOnOffMode==0)) {
                            scenariorule_button_action.setText(selStr[4]);
                            actionStr = selStr[4];
                            scenariorule_autolux_button.setEnabled(false);
                            scenariorule_dimm_radiobutton.setEnabled(false);
                            scenariorule_lux_radiobutton.setEnabled(false);
                            scenariorule_colortemp_radiobutton.setEnabled(false);
                            scenariorule_dimming_seekbar.setEnabled(false);
                            scenariorule_colortemp_seekbar.setEnabled(false);
                            scenariorule_button_groupselect.setVisibility(View.VISIBLE);
                            scenariorule_button_sceneselect.setVisibility(View.GONE);
                        }
                        else if((which==3)&&(lumaniApp.silentOnOffMode==0)) {
                            scenariorule_button_action.setText(selStr[3]);
                            actionStr = selStr[3];
                            scenariorule_autolux_button.setEnabled(false);
                            scenariorule_dimm_radiobutton.setEnabled(false);
                            scenariorule_lux_radiobutton.setEnabled(false);
                            scenariorule_colortemp_radiobutton.setEnabled(false);
                            scenariorule_dimming_seekbar.setEnabled(false);
                            scenariorule_colortemp_seekbar.setEnabled(false);
                            scenariorule_button_groupselect.setVisibility(View.VISIBLE);
                            scenariorule_button_sceneselect.setVisibility(View.GONE);
                        }
                        // Runs for every pick, so the action button takes the filled-value
                        // background once any entry is chosen.
                        scenariorule_button_action.setBackgroundResource(R.drawable.long_button_r);
                    }
                }).show();
            }
            break;
            case R.id.scenariorule_autolux_button:{
                if(lumaniApp.connectionKind.intValue() != 0)
                {
                    new AlertDialog.Builder(getActivity())  .setTitle(getString(R.string.Warning)).setMessage(getString(R.string.OnlySupportInThroughCloud)).setNegativeButton(getString(R.string.OK), null).show();
                    return;
                }

                scenariorule_button_sceneselect.setEnabled(false);
                scenariorule_button_groupselect.setEnabled(false);
                scenariorule_autolux_button.setEnabled(false);

                // The lux picker offers 11 fixed rows, (ini+1)*50 for ini from 0 to 10, which is
                // 50, 100 and so on up to 550. The current settingLuxStr is passed as the value of
                // the typed field. The answer returns under request code 2.
                lumaniApp.singleselectlist_array.clear();
                int ini = 0;
                for (ini = 0; ini < 11; ini++) {
                    GwListArray item = new GwListArray();
                    item.name = String.valueOf(((ini+1)*50));
                    item.imageId = R.drawable.lamp_80_tran;
                    lumaniApp.singleselectlist_array.add(item);
                }
                    StartSingleSlectActivity(0, null, null, getString(R.string.Select) +" "+ getString(R.string.SetLux), 2,getString(R.string.OK), null,getString(R.string.Cancel), getString(R.string.Lux), null, settingLuxStr, null, null, null,0);
            }
            break;
            case R.id.scenariorule_save_button: {
                // The checks run in order and only the first failing one shows a warning, so one
                // tap reports at most one problem. doIt becomes true only when every check passes.
                boolean doIt = false;
                if ((scenarionameStr == null) || ((scenarionameStr != null) && (scenarionameStr.compareTo("") == 0)))
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage(getString(R.string.PleaseInput) + getString(R.string.ScheduleName)).setNegativeButton(getString(R.string.OK), null).show();
                else if ((actionStr == null) || ((actionStr != null) && (actionStr.compareTo("") == 0)))
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage(getString(R.string.PleaseInput) + getString(R.string.Action)).setNegativeButton(getString(R.string.OK), null).show();
                else if ((scenenameSelectStr == null) || ((actionStr!=null && actionStr.compareTo("Scene")==0) && (scenenameSelectStr != null) && (scenenameSelectStr.compareTo("") == 0)))
                {
                    if(lumaniApp.connectionKind.intValue() == 0)
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage(getString(R.string.PleaseInput) + getString(R.string.Scene)).setNegativeButton(getString(R.string.OK), null).show();
                }
                else
                if ((groupSelectStr == null) || ((actionStr==null || actionStr.compareTo("Scene")!=0) && (groupSelectStr != null) && (groupSelectStr.compareTo("") == 0)))
                {
                    if(lumaniApp.connectionKind.intValue() != 0)
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage(getString(R.string.PleaseInput) + getString(R.string.Device)).setNegativeButton(getString(R.string.OK), null).show();
                    else
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage(getString(R.string.PleaseInput) + getString(R.string.Groups)).setNegativeButton(getString(R.string.OK), null).show();
                }
                else
                if (((settingLuxStr == null) || ((actionStr!=null && actionStr.compareTo("Dim")==0) && selectLux==(byte)1 && (settingLuxStr != null) && (settingLuxStr.compareTo("") == 0))))
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage(getString(R.string.PleaseInput) + getString(R.string.Lux)).setNegativeButton(getString(R.string.OK), null).show();
                else if ((scenarionameStr != null) && (scenarionameStr.compareTo(getString(R.string.CreateSchedule)) == 0))
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage(getString(R.string.CreateSchedule)+" "+getString(R.string.KeywordReserved)).setNegativeButton(getString(R.string.OK), null).show();
                else if ((weekdaymask == 0) && (lumaniApp.connectionKind.intValue() != 0))
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage(getString(R.string.PleaseInput) + getString(R.string.Weekday)).setNegativeButton(getString(R.string.OK), null).show();
                else
                    doIt = true;

                if(doIt==true)
                    do_report_scenario_inThread();
            }
            break;
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Reads the picker's getters instead of the callback arguments. Example: 7:05 gives
        // setTimeString "1970/01/01 07:05:00".
        sethour = scenariorule_timepicker.getCurrentHour();
        setminute = scenariorule_timepicker.getCurrentMinute();

        Calendar calendar = Calendar.getInstance();
        calendar.set(1970, 0, 1,  sethour, setminute, 0); //fixed date, only hour and minute are kept
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        setTimeString = simpleDateFormat.format(calendar.getTime());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code, such as setProgress in showView, are ignored; only user drags are
        // recorded. The stored bar is chosen by selectLux and the mode, not by the seekBar
        // argument: colour only for selectLux 2 when connectionKind is 0, and dimming otherwise.
        // Example: selectLux 0 with the dim bar dragged to 40 sets dimmlevelStr to "40".
        if(fromUser)
        {
            if((selectLux==(byte)2) && (lumaniApp.connectionKind.intValue() == 0))
                colorlevelStr = String.valueOf(scenariorule_colortemp_seekbar.getProgress());
            else
                dimmlevelStr = String.valueOf(scenariorule_dimming_seekbar.getProgress());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekBar.getId();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("Fragment ScenarioRule", "onCreateView");

        // Sets the static lumaniApp that every other method relies on, so this must stay the first
        // step.
        lumaniApp = (LumaniApp) getActivity().getApplicationContext();

        Intent intent = getActivity().getIntent();
        // getByte yields 0 for a missing byte extra and getString yields null for a missing
        // string. onActivityCreated treats null as "keep the default".
        Bundle bundleget = intent.getExtras();
        inactivate = bundleget.getByte("inactivate");
        inscenarioname =  bundleget.getString("inscenarioname");
        ingroupname = bundleget.getString("ingroupname");
        inscenename = bundleget.getString("inscenename");
        insceneid = bundleget.getString("insceneid");
        ineachdaytime = bundleget.getString("ineachdaytime");
        inweekdaymask = bundleget.getByte("inweekdaymask");
        inaction = bundleget.getString("inaction");
        indimmlevel = bundleget.getString("indimmlevel");
        incolorlevel = bundleget.getString("incolorlevel");
        inlux = bundleget.getString("inlux");
        indimorlux = bundleget.getByte("indimorlux");


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_scenario_rule,
                container, false);
    }
    /**
     * Like mHandler1, it is bound to the constructing thread's looper. Worker threads post their
     * outcome dialogs through it.
     */
    private Handler mRedrawHandler = new Handler();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("Fragment ScenarioRule", "onActivityCreated");

        super.onActivityCreated(savedInstanceState);
        getActivity().findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);

        // Stays 1 while this fragment exists; onDestroy sets it back to 0.
        lumaniApp.alreadyRunScenarioRuleFragment = 1;

        setHasOptionsMenu(true);

        //show the overflow menu even on devices with a hardware menu key
        try {
            // Reflection on ViewConfiguration's private field sHasPermanentMenuKey. Any failure,
            // such as the field being absent, is ignored and the menu keeps its usual behaviour.
            ViewConfiguration config = ViewConfiguration.get(getActivity());
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }catch (Exception e) {
        }

        RelativeLayout lifelinerelativeLayout = (RelativeLayout) getActivity().findViewById(R.id.scenariorune_relativeLayout);
        lifelinerelativeLayout.setBackgroundResource(R.drawable.cyancrystal);

        TextView ht = (TextView) getView().findViewById(R.id.scenariorule_namelabel_textview);
        ht.setText(getString(R.string.ScheduleName));
        // Text sizes are adjusted only for the exact locales zh_TW and en_US. Other locales keep
        // the sizes from the layout.
        String locallangset=Locale.getDefault().toString();
        if(locallangset.compareTo("zh_TW")==0) {
            ht.setTextSize(20);
        }
        else if (locallangset.compareTo("en_US")==0) {
            ht.setTextSize(13);
        }

        //to set the scenario rule setup scenname
        scenariorule_nameedit_textedit = (EditText) getView().findViewById(R.id.scenariorule_nameedit_textedit);
        scenariorule_nameedit_textedit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps scenarionameStr equal to the box's text after every edit, including edits
                // made by setText in code.
                scenarionameStr = scenariorule_nameedit_textedit.getText().toString();
            }

        });
        // The defaults block further down resets scenarionameStr to "", so the edit branch at the
        // end sets it again. The box keeps the name shown here.
        if(inscenarioname!=null && inscenarioname.compareTo("")!=0) {
            scenarionameStr = inscenarioname;
            scenariorule_nameedit_textedit.setText(scenarionameStr);
        }


        scenariorule_button_groupselect = (Button)getView().findViewById(R.id.scenariorule_button_groupselect);
        scenariorule_button_groupselect.setOnClickListener(this);
        scenariorule_button_groupselect.setBackgroundResource(R.drawable.long_button_g);
        scenariorule_button_groupselect.setTypeface(null, Typeface.BOLD);
        if(lumaniApp.connectionKind.intValue() != 0)
        {
            scenariorule_button_groupselect.setText(getString(R.string.DeviceSelect));
        }
        else{
            scenariorule_button_groupselect.setText(getString(R.string.GroupSelect));
        }
        if(locallangset.compareTo("zh_TW")==0) {
            scenariorule_button_groupselect.setTextSize(15);
        }
        else if (locallangset.compareTo("en_US")==0) {
            scenariorule_button_groupselect.setTextSize(12);
        }

        scenariorule_button_sceneselect = (Button) getView().findViewById(R.id.scenariorule_button_sceneselect);
        scenariorule_button_sceneselect.setOnClickListener(this);
        scenariorule_button_sceneselect.setBackgroundResource(R.drawable.long_button_g);
        scenariorule_button_sceneselect.setTypeface(null, Typeface.BOLD);
        if(lumaniApp.connectionKind.intValue() == 0) {
            scenariorule_button_sceneselect.setText(getString(R.string.SceneSelect));
        }
        if(locallangset.compareTo("zh_TW")==0) {
            scenariorule_button_sceneselect.setTextSize(15);
        }
        else if (locallangset.compareTo("en_US")==0) {
            scenariorule_button_sceneselect.setTextSize(12);
        }

        scenariorule_button_oi = (Button)getView().findViewById(R.id.scenariorule_button_oi);
        scenariorule_button_oi.setOnClickListener(this);
        scenariorule_button_oi.setBackgroundResource(R.drawable.long_button_g);
        scenariorule_button_oi.setTypeface(null, Typeface.BOLD);
        scenariorule_button_oi.setText("O/I");
        scenariorule_button_oi.setVisibility(View.INVISIBLE);


        scenariorule_button_action = (Button)getView().findViewById(R.id.scenariorule_button_action);
        scenariorule_button_action.setOnClickListener(this);
        scenariorule_button_action.setBackgroundResource(R.drawable.long_button_g);
        scenariorule_button_action.setTypeface(null, Typeface.BOLD);
        scenariorule_button_action.setText(getString(R.string.SelectAction));
        if(locallangset.compareTo("zh_TW")==0) {
            scenariorule_button_action.setTextSize(15);
        }
        else if (locallangset.compareTo("en_US")==0) {
            scenariorule_button_action.setTextSize(12);
        }

        scenariorule_autolux_button = (Button) getView().findViewById(R.id.scenariorule_autolux_button);
        scenariorule_autolux_button.setOnClickListener(this);
        scenariorule_autolux_button.setBackgroundResource(R.drawable.long_button_g);
        scenariorule_autolux_button.setTypeface(null, Typeface.BOLD);
        scenariorule_autolux_button.setText(getString(R.string.SetLux));


        scenariorule_save_button = (Button)getView().findViewById(R.id.scenariorule_save_button);
        scenariorule_save_button.setOnClickListener(this);
        scenariorule_save_button.setBackgroundResource(R.drawable.long_button_g);
        scenariorule_save_button.setTypeface(null, Typeface.BOLD);
        scenariorule_save_button.setText(getString(R.string.Save));
        // In device mode an existing rule, one opened with a non-empty name, cannot be saved again
        // from this screen, so the save button is hidden.
        if(lumaniApp.connectionKind.intValue() != 0) {
            if(!((inscenarioname==null)||((inscenarioname!=null)&&(inscenarioname.compareTo("")==0))))
                scenariorule_save_button.setVisibility(View.INVISIBLE);
        }

        scenariorule_activate_checkbox = (CheckBox) getView().findViewById(R.id.scenariorule_activate_checkbox);
        scenariorule_activate_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
                if (buttonView.isChecked()){
                    activate = (byte)1;
                }
                else {
                    activate = (byte)0;
                }
            }
        });

        final LinearLayout scenariorule_seekbar_linearlayout = (LinearLayout) getView().findViewById(R.id.scenariorule_seekbar_linearlayout);
        final LinearLayout scenariorule_autolux_button_linearlayout = (LinearLayout) getView().findViewById(R.id.scenariorule_autolux_button_linearlayout);
        final LinearLayout scenariorule_seekbar_linearlayout_1 = (LinearLayout) getView().findViewById(R.id.scenariorule_seekbar_linearlayout_1);
        scenariorule_dimm_radiobutton = (RadioButton) getView().findViewById(R.id.scenariorule_dimm_radiobutton);
        scenariorule_dimm_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listeners act only on the check event and never on uncheck; they rely on the
                // radio group to uncheck the others. Each shows its own control row, hides the
                // other two and records its mode in selectLux.
                if (isChecked) {
                    scenariorule_seekbar_linearlayout.setVisibility(View.VISIBLE);
                    scenariorule_autolux_button_linearlayout.setVisibility(View.GONE);
                    scenariorule_seekbar_linearlayout_1.setVisibility(View.GONE);
                    selectLux = (byte)0x00;
                }
            }
        });
        scenariorule_lux_radiobutton = (RadioButton) getView().findViewById(R.id.scenariorule_lux_radiobutton);
        scenariorule_lux_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    scenariorule_seekbar_linearlayout.setVisibility(View.GONE);
                    scenariorule_autolux_button_linearlayout.setVisibility(View.VISIBLE);
                    scenariorule_seekbar_linearlayout_1.setVisibility(View.GONE);
                    selectLux = (byte)0x01;
                }
            }
        });
        scenariorule_colortemp_radiobutton = (RadioButton) getView().findViewById(R.id.scenariorule_colortemp_radiobutton);
        scenariorule_colortemp_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    scenariorule_seekbar_linearlayout.setVisibility(View.GONE);
                    scenariorule_autolux_button_linearlayout.setVisibility(View.GONE);
                    scenariorule_seekbar_linearlayout_1.setVisibility(View.VISIBLE);
                    selectLux = (byte) 0x02;
                }
            }
        });
        scenariorule_dimming_seekbar = (SeekBar) getView().findViewById(R.id.scenariorule_dimming_seekbar);
        scenariorule_dimming_seekbar.setOnSeekBarChangeListener(this);
        scenariorule_colortemp_seekbar = (SeekBar) getView().findViewById(R.id.scenariorule_colortemp_seekbar);
        scenariorule_colortemp_seekbar.setOnSeekBarChangeListener(this);

        scenariorule_autolux_textview = (TextView) getView().findViewById(R.id.scenariorule_autolux_textview);
        scenariorule_autolux_textview.setText("");

        // Checking the dim radio runs its listener, which shows the dimming row and sets selectLux
        // to 0, so the screen starts in dimming mode.
        scenariorule_dimm_radiobutton.setChecked(true);

        // Device mode hides the whole radio group and the activate box, so selectLux and activate
        // change there only through the values passed in.
        if(lumaniApp.connectionKind.intValue() != 0)
        {
            RadioGroup tmp_layout = (RadioGroup)getView().findViewById(R.id.scenariorule_dimm_radiogroup);
            tmp_layout.setVisibility(View.GONE);
            scenariorule_activate_checkbox.setVisibility(View.INVISIBLE);
        }
        else{
            TextView deviceselectText = (TextView) getView().findViewById(R.id.scenariorule_deviceselect_textview);
            deviceselectText.setVisibility(View.GONE);
        }

        scenariorule_timepicker = (TimePicker) getView().findViewById(R.id.scenariorule_timepicker);
        scenariorule_timepicker.setOnTimeChangedListener(this);

        chimage = new ImageView[7];
        chimage[0] = (ImageView)getView().findViewById(R.id.scenariorule_image0);
        chimage[1] = (ImageView)getView().findViewById(R.id.scenariorule_image1);
        chimage[2] = (ImageView)getView().findViewById(R.id.scenariorule_image2);
        chimage[3] = (ImageView)getView().findViewById(R.id.scenariorule_image3);
        chimage[4] = (ImageView)getView().findViewById(R.id.scenariorule_image4);
        chimage[5] = (ImageView)getView().findViewById(R.id.scenariorule_image5);
        chimage[6] = (ImageView)getView().findViewById(R.id.scenariorule_image6);

        for (int i = 0; i < 7; i++) {
            chimage[i].setImageDrawable(getResources().getDrawable(lumaniApp.defaultWeekdays_g[i]));
            // Each touch listener finds its image by comparing references with chimage, then
            // toggles that weekday. It returns true for every event, so the image consumes the
            // whole gesture and toggles only on ACTION_DOWN.
            chimage[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //toggle the weekday bit of the touched image
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        int index = 0;
                        int i = 0;
                        for (i = 0; i < 7; i++) {
                            if (v == chimage[i]) {
                                index = i;
                                break;
                            }
                        }
                        byte b;
                        // Example: weekdaymask 0x03 and a touch on image 1 gives b = 0x02. The bit
                        // is set, so ~b = 0xFD is ANDed with the mask, leaving 0x01 and switching
                        // the image back to its _g drawable.
                        b = (byte)(1<<index);
                        if ((b & weekdaymask) == (byte)0x00) {
                            chimage[index].setImageDrawable(getResources().getDrawable(lumaniApp.defaultWeekdays_r[index]));
                            weekdaymask=(byte) (b | weekdaymask);
                        }
                        else {
                            chimage[index].setImageDrawable(getResources().getDrawable(lumaniApp.defaultWeekdays_g[index]));
                            b = (byte)~b;
                            weekdaymask=(byte) (b & weekdaymask);
                        }
                    }
                    return true;
                }
            });
        }

        // The level controls start disabled and are enabled only for a "Dim" action, either from
        // the action menu or from showView when editing.
        scenariorule_autolux_button.setEnabled(false);
        scenariorule_dimm_radiobutton.setEnabled(false);
        scenariorule_lux_radiobutton.setEnabled(false);
        scenariorule_colortemp_radiobutton.setEnabled(false);
        scenariorule_dimming_seekbar.setEnabled(false);
        scenariorule_colortemp_seekbar.setEnabled(false);
        // When useSensorLux is 1 the lux option is hidden but stays in the layout, so the row
        // spacing does not change.
        if(lumaniApp.useSensorLux==1)
        {
            scenariorule_lux_radiobutton.setVisibility(View.INVISIBLE);
        }

        scenariorule_button_groupselect.setVisibility(View.VISIBLE);
        scenariorule_button_sceneselect.setVisibility(View.GONE);

        //defaults for a new schedule
        scenarionameStr = "";
        groupSelectStr = "";
        scenenameSelectStr = "";
        sceneidSelectStr = "";
        actionStr = "";
        dimmlevelStr = "0";
        settingLuxStr = "";
        weekdaymask = (byte)0x00;
        activate = (byte)0;

        selectLux = (byte)0;
        sethour = 0;
        setminute = 0;
        // The default time is the current hour and minute on the fixed date 1970/01/01, the same
        // format onTimeChanged writes.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        Calendar currer = Calendar.getInstance();
        currer.set(1970, 0, 1,  hour, minute, 0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        setTimeString = simpleDateFormat.format(currer.getTime());

        // Editing an existing rule: the values passed in replace the defaults (a plain tap passes
        // only the name, so a missing value keeps its default) and are then pushed into the widgets.
        if ((inscenarioname != null) && (inscenarioname.compareTo("") != 0)) {
                activate = inactivate;
                scenarionameStr = inscenarioname;
                if (ingroupname != null) groupSelectStr = ingroupname;
                if (inscenename != null) scenenameSelectStr = inscenename;
                if (insceneid != null) sceneidSelectStr = insceneid;

                // Keeps the current-time default when no time was passed. A passed string is
                // parsed back in showView, and a bad one leaves the picker on its own time.
                if (ineachdaytime != null) setTimeString = ineachdaytime;

                weekdaymask = inweekdaymask;
                if (inaction != null) actionStr = inaction;
                if (indimmlevel != null) dimmlevelStr = indimmlevel;
                // Unlike the neighbouring fields, colorlevelStr and the byte fields are copied
                // even when absent, so they become null or 0.
                colorlevelStr = incolorlevel;
                if (inlux != null) settingLuxStr = inlux;
                selectLux = indimorlux;

                showView();
         }

    }

    /**
     * Same reflection technique as the static NumberPicker overload, applied to a TimePicker. The
     * field is looked up on the runtime class of the object passed in. It returns false when there
     * is no EditText child or the lookup or read throws.
     */
    private boolean setNumberPickerTextColor(TimePicker numberPicker,int color)
    {
        final int count = numberPicker.getChildCount();
        for(int i = 0;i<count;i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                }
                catch(NoSuchFieldException e){
                }
                catch(IllegalAccessException e){
                }
                catch(IllegalArgumentException e){
                }

            }
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("Fragment ScenarioRule", "onAttach");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment ScenarioRule", "onStart");


        // When the light sensor is not already in use (useSensorLux 0), the sensor is forced on
        // while this screen is visible so the lux label has readings. onStop clears the flag and
        // broadcasts again.
        if(lumaniApp.useSensorLux==0)
        {
            lumaniApp.forceEnableLifhtSendor = 1;
            lumaniApp.SendServiceBroadcastCheckEnableLightSensor();
        }

        // Paired with timerOff in onStop, so the lux refresh runs only while the fragment is
        // started.
        timerOn();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Fragment ScenarioRule", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Fragment ScenarioRule", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment ScenarioRule", "onStop");

        // Stops the lux refresh before the screen goes out of view, so monitorAction does not keep
        // posting updates after onStop.
        timerOff();

        if(lumaniApp.useSensorLux==0)
        {
            lumaniApp.forceEnableLifhtSendor = 0;
            lumaniApp.SendServiceBroadcastCheckEnableLightSensor();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Fragment ScenarioRule", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the running flag that onActivityCreated set to 1.
        lumaniApp.alreadyRunScenarioRuleFragment = 0;
        Log.d("Fragment ScenarioRule", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment ScenarioRule", "onDetach");
    }

}
