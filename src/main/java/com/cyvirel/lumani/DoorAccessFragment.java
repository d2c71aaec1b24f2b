package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own listener for everything it wires up. It receives clicks, long clicks and
 * touches from the drag images and the test button, and item clicks and selections from the door
 * ListView. It also gets the end-of-drag callback from DragController, which is how releasing the
 * shield near a screen edge turns into an open-door command.
 */
public class DoorAccessFragment extends Fragment
        implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener, DragController.EndDragCallBack {

    /*--------------------------------------------------------------
                constants
	 ---------------------------------------------------------------*/
	public static final boolean Debugging = false;

    //flags
    private static final int DOORMANAGE_START_MULTISELECT_ADD = 0x02;

    /**
     * Number of one-second monitor ticks between the end of one door read and the start of the
     * next. onActivityCreated raises it to 3 in the set-top model. Because the field is static,
     * that change stays for every later instance in the process.
     */
    public static int timerDisplayWait=2;
    //menu
    private static final int CHANGE_TOUCH_MODE_MENU_ID = Menu.FIRST;

    /**
     * Together with icon_devicemac and icon_iconIdStr, this forms a pending icon change. onStart
     * sends it with flag 0x100 when icon_iconIdStr is non-null and then clears all three, so it is
     * sent once.
     */
    public String icon_deviceid;
    public String icon_devicemac;
    public String icon_iconIdStr;
    /**
     * The door ListView. onActivityCreated binds it to viewAdapter and registers this fragment for
     * item clicks and selections, plus an inline long-click listener that opens DoorLockActivity.
     */
    private ListView doormanage_detail_record;

    /*--------------------------------------------------------------
                local variables
     ---------------------------------------------------------------*/

    static Button button_test;
    /**
     * removeSlideOutView takes this view out of the drag layer only when it is non-null, and then
     * nulls it so a second call does nothing.
     */
    ImageView slideOutView = null;
    /**
     * List position of the last tapped row. getView uses it to decide which row shows its open
     * button. The open button and EndDragInfoCallBack use it to pick the door to open, so it must
     * be a valid index into doormanagelist_array whenever either of those runs.
     */
    public int currentTouchItemIndex=0;
    public static int dispalyInTimer;
    /**
     * Margin in pixels from each screen edge. Releasing the shield within this margin opens the
     * door. For example, on a 1080x1920 screen the release must have x below 50 or above 1030, or
     * y below 50 or above 1870.
     */
    public int boundaryPixelCheck=50;
    /**
     * 0 means arm and 1 means disarm. It is set before the device picker opens, and later decides
     * both the picker title in doorManageHandler and which flags onActivityResult case 1 sends.
     */
    public int nowSelectDisarm=0;
    /**
     * Ticks left before monitorAction starts the next background door read. 0 means no read is
     * pending. DoReadDoorManageinThread reloads it from timerDisplayWait after every read, and
     * onStart resets it.
     */
    public int countDownDisplay=0;
    /**
     * 1 selects the two-step row layout, where a tap reveals an open button and a second tap on
     * that button opens the door. Any other value uses the second layout, where a tap shows the
     * tile view for dragging the shield.
     */
    public int use2StepButtonUI=1;
    /**
     * 1 while the tapped row (currentTouchItemIndex) shows its open button. It is cleared by the
     * countdown in monitorAction or by pressing the button.
     */
    public int inTouching=0;
    /**
     * Ticks before inTouching drops back to 0. onItemClick sets it to 5, which gives roughly five
     * seconds to press the revealed button.
     */
    public int countDownTouching=0;
    /**
     * Timer and task are rebuilt by every timerOn call and dropped by timerOff. Neither may be
     * reused after cancel, because a cancelled java.util.Timer cannot schedule again.
     */
    Timer timerMonitor;
    private MonitorTimerTask timerTask;
    /**
     * Both handlers are created with the fragment, on the main thread, so any Runnable posted to
     * them runs on the UI thread. The background threads post their error dialogs to
     * mRedrawHandler for that reason.
     */
    private Handler mHandler1 = new Handler();
    private Handler mRedrawHandler = new Handler();
    /**
     * Running count of monitor ticks, incremented once per monitorAction call.
     */
    int monitorTimerCount=0;

    /**
     * Cancels the timer but, unlike timerOff, leaves timerMonitor and timerTask set.
     */
    public void quitMonitorTimer()
    {
        if(timerMonitor!=null) {
            timerMonitor.cancel();
        }
    }

    /**
     * Calls timerOff first, so calling this again from a later onStart never leaves two timers
     * ticking. The first tick comes after 2000 ms and the rest follow every 1000 ms on the Timer's
     * own thread.
     */
    public void timerOn()
    {
        timerOff();
        timerMonitor=new Timer();
        timerTask = new MonitorTimerTask();
        timerMonitor.schedule(timerTask, 2000, 1000);
    }
    /**
     * Stops and forgets the current timer, and does nothing when none is running. TimerTask.cancel
     * returns true the first time it stops a repeating task, so the loop normally ends at once.
     * The counter caps the loop at 102 calls if cancel keeps returning false. Nulling both fields
     * lets timerOn and timerOff be called again in any order.
     */
    public void timerOff()
    {
        if(timerMonitor!=null) {
            int count=0;
            while(!timerTask.cancel())
            {
                if(count>100)
                    break;
                count++;
            }
            timerMonitor.cancel();
            timerMonitor=null;
            timerTask=null;

        }

    }
    private Handler mHandlerMonitor = new Handler();

    /**
     * Runs on the Timer thread, not the UI thread. The counters monitorAction changes are plain
     * fields, also written from UI callbacks, with no locking.
     */
    class MonitorTimerTask extends TimerTask {
        public void run() {
            monitorAction();
        }
    }

    /**
     * One monitor tick. It counts down the touch highlight and the refresh delay, and starts the
     * next door read when the delay reaches zero. A countdown at 0 is left alone, so an idle
     * counter never goes negative.
     */
    public void monitorAction() {
        //---------------count down screen touch-----------------------
        if(countDownTouching!=0)
        {
            // Five ticks after a tap this reaches 0. That clears inTouching, so the next getView
            // draws no open button for the row.
            countDownTouching--;
            if(countDownTouching==0) {
                inTouching=0;
            }
        }
        //---------------count down, then read server information once-----------------------
        if(countDownDisplay!=0)
        {
            // Together with DoReadDoorManageinThread, this forms the refresh loop. A finished read
            // sets countDownDisplay to timerDisplayWait, this tick counts it down, and at 0 a new
            // read starts with no error dialogs and no spinner (0, 0). With timerDisplayWait 2, a
            // read ending just before a tick is followed by the next read two ticks later, plus
            // the network time.
            countDownDisplay--;
            if(countDownDisplay==0) {
                DoReadDoorManageinThread(0,0);
            }
        }
        int state = monitorTimerCount%5;

        Runnable r1 = new Runnable() {
            public void run() {
            }
        };
        mHandler1.post(r1);
        monitorTimerCount++;
    }
    /**
     * Called by DragController when a drag ends. Only ACTION_UP acts. Whatever the drop point, the
     * tile view is hidden, the list is re-enabled and a fresh centred shield replaces the dragged
     * one.
     */
    @Override
    public void EndDragInfoCallBack(MotionEvent event,int inx,int iny,int s_width,int s_height)
    {
        if(event.getAction()==MotionEvent.ACTION_UP) {
            // The drop counts only inside the boundaryPixelCheck margin on any of the four sides.
            // s_width and s_height are the sizes DragController passes in.
            if(inx>s_width-boundaryPixelCheck || iny>s_height-boundaryPixelCheck || inx<boundaryPixelCheck || iny<boundaryPixelCheck) {
                // The door is the row last tapped, since onItemClick set currentTouchItemIndex
                // before the tile view appeared. The index must still fit doormanagelist_array,
                // which a background read may have replaced since then.
                String devicemac = lumaniApp.doormanagelist_array.get(currentTouchItemIndex).gw.devicemac;
                String deviceid = lumaniApp.doormanagelist_array.get(currentTouchItemIndex).device.deviceid;
                // Goes out as extraflag1. It is 9 for the set-top model and 0 otherwise, and only
                // a nonzero value gets the toast below.
                int autolocksec=0;
                if(lumaniApp.settop_adjustmodel==1)
                    autolocksec=9;
                // 0x8000: open door
                DoDoorLockSettinginThread("1", 32768, 0, 0,autolocksec, devicemac, deviceid, null, null, null, null);

                if(autolocksec!=0)
                {
                    Toast.makeText(getActivity(), "Auto Lock in " + autolocksec + "secs", Toast.LENGTH_SHORT).show();
                }
            }
            ((FrameLayout)getActivity().findViewById(R.id.doormanage_tileview)).setVisibility(View.GONE);
            // Undoes what onItemClick or onClick did when it showed the tile view.
            setViewAndChildrenEnabled((RelativeLayout) getActivity().findViewById(R.id.doormanage_realview), true);
            // Removes every view from the drag layer and adds one new shield centred on the
            // screen. Without this, the dragged image would stay wherever it was dropped.
            mDragLayer.removeAllViews();
            addSlideOutView();
        }
    }
    /**
     * Recursively enables or disables a view and every descendant. The fragment uses it to lock
     * the door list while the tile view is showing and unlock it afterwards.
     */
    private static void setViewAndChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                setViewAndChildrenEnabled(viewGroup.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Opens AskEdit for a result under request code s_ch_id, which onActivityResult then switches
     * on. The "ch_id" extra itself is always 0. The "editstr" extra carries the initial value
     * s_valuestr and "labeleditstr" carries the label s_editstr, and the same pattern holds for
     * the second pair. s_username goes out as "username", and the account and message id go out
     * empty.
     */
    public void AskIfSetSettingActivity(String s_username,String s_message,int s_ch_id,String s_ok1str,String s_ok2str,String s_cancelstr,String s_editstr,String s_valuestr,String s_editstr2,String s_valuestr2)
    {
        Intent intent = new Intent((getActivity()), AskEdit.class);
        intent.putExtra("username", s_username);
        intent.putExtra("useraccount", "");
        intent.putExtra("messageid", "");
        intent.putExtra("message", s_message);
        intent.putExtra("result", 0);
        intent.putExtra("ch_id", 0);
        intent.putExtra("ok1str", s_ok1str);
        intent.putExtra("ok2str", s_ok2str);
        intent.putExtra("cancelstr", s_cancelstr);
        intent.putExtra("editstr", s_valuestr);
        intent.putExtra("labeleditstr", s_editstr);
        intent.putExtra("editstr2", s_valuestr2);
        intent.putExtra("labeleditstr2", s_editstr2);
        // CLEAR_TOP with SINGLE_TOP reuses an AskEdit already on top of the task rather than
        // stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent,s_ch_id);
    }

    //-------------handler---
    protected Handler doorManageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOORMANAGE_START_MULTISELECT_ADD:
                    DoorManageIncomingMsg incomingmsg2 = (DoorManageIncomingMsg) msg.obj;
                    final int primitive = incomingmsg2.primitive;
                    Runnable r = new Runnable() {
                        public void run() {

                        }
                    };
                    mRedrawHandler.post(r);

                    // Points the shared picker label and image fields at the app defaults before
                    // the picker starts.
                    lumaniApp.multiselect_edit_select_string=lumaniApp.defaultGroups;
                    lumaniApp.multiselect_edit_select_imageid=lumaniApp.defaultGroupsImage;
                    // The picker title follows nowSelectDisarm: "Arm" for 0 and "Disarm" for 1.
                    String title="Arm";
                    if(nowSelectDisarm==1)
                        title="Disarm";
                    // Request code 1 brings the picker's answer back to onActivityResult case 1.
                    // StartMultiSlectActivity starts nothing if the fragment has already been
                    // destroyed.
                    StartMultiSlectActivity(0, null, null, title, 1, getString(R.string.OK), null, getString(R.string.Cancel), null, null, null, null, null, null);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Message payload for doorManageHandler. Only primitive is read, and it is read only by
     * doorManagePutMessage.
     */
    private class DoorManageIncomingMsg
    {
        int primitive;
        int flag;
    }

    /**
     * Uses msg.primitive as the message code. A primitive other than
     * DOORMANAGE_START_MULTISELECT_ADD (0x02) reaches the handler's default case and is dropped.
     */
    public void doorManagePutMessage(final DoorManageIncomingMsg msg) {

        Message Amsg = new Message();
        Amsg.what = msg.primitive;
        Amsg.obj = msg;
        doorManageHandler.sendMessage(Amsg);

    }

    /**
     * Called from the device-listing threads after rows were added. Handler.sendMessage only
     * queues the message, so the picker activity is started from the main thread. The code is the
     * constant itself, not primitive, so primitive 0 here is never checked.
     */
    public void SendMultiselectAddMessage() {
        DoorManageIncomingMsg incomingmsg2 = new DoorManageIncomingMsg();
        incomingmsg2.primitive = 0;
        Message msg = new Message();
        msg.what = DOORMANAGE_START_MULTISELECT_ADD;
        msg.obj = incomingmsg2;
        doorManageHandler.sendMessage(msg);
    }

    /**
     * Handles the three screens started for a result. Request code 1 is the arm/disarm picker, 2
     * is the door icon picker, and 3 is the password prompt. Each case acts only on RESULT_OK,
     * reads its values from the intent extras, and then starts a background command or opens the
     * next screen.
     */
    public void onActivityResult(int ch_id, int resultCode, Intent intent) {
        Bundle b;
        String str;
        int result = 0;
        int i;
        // Every thread started below returns immediately while this flag is 0. Setting it here
        // lets the command run even if the result arrives while the fragment is between onStop and
        // onStart.
        lumaniApp.alreadyStartDoorAccessFragment=1;
        switch (ch_id) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    b = intent.getExtras();
                    str = b.getString("message");
                    result = b.getInt("result");
                    String retedit = b.getString("retEdit");
                    // result 1 is the picker's confirm. Any other value leaves everything
                    // unchanged.
                    if(result==1) {
                        // Gateway connection: flag 8 routes DoDoorLockSetting to its door_setting
                        // branch. That branch rebuilds the setting string from the checked entries
                        // of multiselectlist_array, so no device list is passed. setflag 8 arms
                        // and 0 disarms, and the set-top model sends nothing here.
                        if (lumaniApp.connectionKind != 0) {
                            if (nowSelectDisarm == 0) {
                                if(lumaniApp.settop_adjustmodel!=1)
                                    DoDoorLockSettinginThread("", 8, 8, 0, 0, "", "", null, null, null, null);
                            } else if (nowSelectDisarm == 1) {
                                if(lumaniApp.settop_adjustmodel!=1)
                                    DoDoorLockSettinginThread("", 8, 0, 0, 0, "", "", null, null, null, null);
                            }
                        } else {
                            // Server connection: collects every checked picker entry whose gateway
                            // passes the master test. The command is sent only if at least one
                            // entry qualifies.
                            boolean allowdo = false;
                            if (lumaniApp.multiselectlist_array != null && (lumaniApp.multiselectlist_array.size() != 0)) {
                                List<LumaniApp.Misc_Response> miscResponseList = new ArrayList<LumaniApp.Misc_Response>();
                                for (i = 0; i < lumaniApp.multiselectlist_array.size(); i++) {
                                    if (lumaniApp.multiselectlist_array.get(i).check == 1) {
                                        // An entry is refused only when isMaster is not "1" and
                                        // haveMaster is exactly "1". For example, isMaster "0"
                                        // with haveMaster "1" is skipped, while isMaster "0" with
                                        // haveMaster "0" or null is kept.
                                        boolean checkIsMaster = ((lumaniApp.multiselectlist_array.get(i).gw.isMaster != null) && (lumaniApp.multiselectlist_array.get(i).gw.isMaster.compareTo("1") == 0 ));
                                        checkIsMaster = checkIsMaster || (lumaniApp.multiselectlist_array.get(i).gw.haveMaster == null) || ((lumaniApp.multiselectlist_array.get(i).gw.haveMaster != null)&&(lumaniApp.multiselectlist_array.get(i).gw.haveMaster.compareTo("1") != 0));
                                        if(checkIsMaster==true) {
                                            String str_deviceid = lumaniApp.multiselectlist_array.get(i).device.deviceid;
                                            byte str_doorlockkindDI = lumaniApp.multiselectlist_array.get(i).device.doorlockkindDI;

                                            String str_devicemac = lumaniApp.multiselectlist_array.get(i).gw.devicemac;
                                            LumaniApp.Misc_Response mMisc_Response = lumaniApp.new Misc_Response();
                                            mMisc_Response.deviceid = str_deviceid;
                                            mMisc_Response.devicemac = str_devicemac;
                                            mMisc_Response.doorlockkindDI = str_doorlockkindDI;
                                            // Each entry carries the phone's current GMT offset in
                                            // minutes as a string, from lumaniApp.getGMToffsetMin.
                                            mMisc_Response.gmtminoffsetMin = String.valueOf(lumaniApp.getGMToffsetMin());
                                            miscResponseList.add(mMisc_Response);
                                            allowdo = true;
                                        }
                                    }
                                }
                                if (allowdo==true) {
                                    // Arm sends 43/43 for the set-top model and 9/9 otherwise.
                                    // Disarm sends 41 or 9 as flag with setflag 0. Every one of
                                    // these flags has bit 0x08 set, and the first argument flag is
                                    // the one DoDoorLockSetting tests.
                                    if (nowSelectDisarm == 0) {
                                        if(lumaniApp.settop_adjustmodel==1)
                                            DoDoorLockSettinginThread("", 43, 43, 0, 0, "", "", miscResponseList, null, null, null);
                                        else
                                            DoDoorLockSettinginThread("", 9, 9, 0, 0, "", "", miscResponseList, null, null, null);
                                    } else if (nowSelectDisarm == 1) {
                                        if(lumaniApp.settop_adjustmodel==1)
                                            DoDoorLockSettinginThread("", 41, 0, 0, 0, "", "", miscResponseList, null, null, null);
                                        else
                                            DoDoorLockSettinginThread("", 9, 0, 0, 0, "", "", miscResponseList, null, null, null);
                                    }
                                }
                            }
                            // Shown when the picker list was empty or no checked entry passed the
                            // master test, so nothing was sent.
                            if(allowdo!=true)
                            {
                                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Operation Fail").setNegativeButton(getString(R.string.OK), null).show();

                            }
                        }
                    }
                }
                break;
            // Result from DoorIconsActivity, which the long press on a row's icon button opens
            // under request code 2. The chosen result number is sent as the icon id string with
            // flag 0x100 for the device and gateway the picker echoes back.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    b = intent.getExtras();
                    str = b.getString("message");
                    String indeviceid = b.getString("indeviceid");
                    String indevicemac = b.getString("indevicemac");
                    result = b.getInt("result");
                    // sent at once: a result comes after onStart once the screen was stopped
                    DoDoorLockSettinginThread("", 256, 256, 0, 0, indevicemac, indeviceid, null, null, null, String.valueOf(result));
                }
                break;
            // Result of the password prompt that action_counter opens with request code 3.
            // Counting goes ahead only when the prompt returned result 1 and its retEdit text
            // matches the fixed string compared below.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    b = intent.getExtras();
                    str = b.getString("message");
                    result = b.getInt("result");

                    if (result == 1) {
                        String retedit = b.getString("retEdit");
                        if (retedit.compareTo("<COUNTER_PASSWORD>") == 0) {
                            // Gateway connection: the user must also appear in the masters list
                            // (CheckAllow). Then DoorCounterActivity opens with incounterlag 1 and
                            // inarmflag 0, the same as the supervisor route in
                            // onOptionsItemSelected.
                            if (lumaniApp.connectionKind != 0) {
                                if(CheckAllow()==true) {
                                    Intent intent1 = new Intent(getActivity(), DoorCounterActivity.class);
                                    intent1.putExtra("incounterlag", 1);
                                    intent1.putExtra("inarmflag", 0);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent1);
                                }
                                else
                                {
                                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                                }
                            } else {
                                // Server connection: permission means at least one door row passes
                                // the master test, which getAllowMiscResponseList reports as 1. An
                                // empty door list keeps result at 0, which leads to Permission
                                // Denied.
                                result=0;
                                if(lumaniApp.doormanagelist_array.size()!=0) {
                                    List<LumaniApp.Misc_Response> miscResponseList = new ArrayList<LumaniApp.Misc_Response>();
                                    result=getAllowMiscResponseList(miscResponseList);
                                    if(result==1) {
                                        Intent intent1 = new Intent(getActivity(), DoorCounterActivity.class);
                                        intent1.putExtra("incounterlag", 1);
                                        intent1.putExtra("inarmflag", 0);
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent1);
                                    }
                                }
                                if(result==0) {
                                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens MultiSelectActivity for a result under s_ch_id. The extras are mapped across:
     * "editstr" gets s_editstr2, "labeleditstr" gets s_editstr, "editstr2" gets s_valuestr3,
     * "buttoneditstr" gets s_valuestr, and "buttoneditstr2" gets s_editstr3. s_valuestr2 is not
     * sent at all.
     */
    public void StartMultiSlectActivity(int s_showimage,String s_text1,String s_text2,String s_text3,int s_ch_id,String s_ok1str,String s_ok2str,String s_cancelstr,String s_editstr,String s_valuestr,String s_editstr2,String s_valuestr2,String s_editstr3,String s_valuestr3)
    {
        Intent intent = new Intent(getActivity(), MultiSelectActivity.class);
        intent.putExtra("showimage", s_showimage);
        intent.putExtra("text1", s_text1);
        intent.putExtra("text2", s_text2);
        intent.putExtra("text3", s_text3);
        intent.putExtra("result", 0);
        intent.putExtra("ch_id", 0);
        intent.putExtra("ok1str", s_ok1str);
        intent.putExtra("ok2str", s_ok2str);
        intent.putExtra("cancelstr", s_cancelstr);
        intent.putExtra("editstr", s_editstr2);
        intent.putExtra("labeleditstr", s_editstr);
        intent.putExtra("editstr2", s_valuestr3);
        intent.putExtra("buttoneditstr", s_valuestr);
        intent.putExtra("buttoneditstr2", s_editstr3);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // alreadyRunDoorAccessFragment is 1 from onActivityCreated until onDestroy. A handler
        // message arriving after destroy therefore opens nothing.
        if(lumaniApp.alreadyRunDoorAccessFragment==1)
            startActivityForResult(intent,s_ch_id);
    }
    /**
     * Refreshes both the masters list and the device list on one background thread, with the
     * spinner shown for the whole run. onStart calls it on a gateway connection so CheckAllow and
     * findDeviceAlias have fresh data.
     */
    public void DoListMastersDevicesinThread(final int s_showErr)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (lumaniApp.alreadyStartDoorAccessFragment == 0)
                    return;
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBar loadingProgress = (ProgressBar) getActivity().findViewById(R.id.doorManageloadingProgress);
                            if (loadingProgress != null)
                                loadingProgress.setVisibility(ProgressBar.VISIBLE);
                        }
                    });
                }
                // Runs in order: masters first, then devices with errors suppressed (0). Only the
                // masters read honours s_showErr.
                DoListMasters(s_showErr);// read list_master
                DoListAllDevices(0);//list
                // Checked again because the two network calls may outlast onStop. Once stopped,
                // the spinner is left as it is.
                if(lumaniApp.alreadyStartDoorAccessFragment==0)
                    return;//program is quiting
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBar loadingProgress = (ProgressBar) getActivity().findViewById(R.id.doorManageloadingProgress);
                            if (loadingProgress != null)
                                loadingProgress.setVisibility(ProgressBar.INVISIBLE);
                        }
                    });
                }
            }
        }
        ).start();
    }
    /**
     * Same as DoListMastersDevicesinThread without the device listing. It keeps the spinner
     * visible while the masters list is read.
     */
    public void DoListMastersinThread(final int s_showErr)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (lumaniApp.alreadyStartDoorAccessFragment == 0)
                    return;
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBar loadingProgress = (ProgressBar) getActivity().findViewById(R.id.doorManageloadingProgress);
                            if (loadingProgress != null)
                                loadingProgress.setVisibility(ProgressBar.VISIBLE);
                        }
                    });
                }
                DoListMasters(s_showErr);// read list_master
                if(lumaniApp.alreadyStartDoorAccessFragment==0)
                    return;//program is quiting
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBar loadingProgress = (ProgressBar) getActivity().findViewById(R.id.doorManageloadingProgress);
                            if (loadingProgress != null)
                                loadingProgress.setVisibility(ProgressBar.INVISIBLE);
                        }
                    });
                }
            }
        }
        ).start();
    }
    /**
     * Reads the gateway's master accounts into mastersgateway_masterslist_array. It acts only on a
     * gateway connection and does nothing otherwise. The reply counts only if its cmd echoes
     * "list_master" and it has a status. A missing or mismatched reply shows NoNetworkConnection,
     * and a reply yielding no account shows NoDataFound. Both dialogs appear only when s_showErr
     * is 1.
     */
    public void DoListMasters(int s_showErr)
    {
        LumaniApp.Gw_Response myGw_Response;
        String cmd="list_master";
        int gwexist=0;
        if(lumaniApp.connectionKind != 0) {
            // The gateway address and the gateway account and password are sent, not the user's
            // own account. CheckAllow compares against the user's own account afterwards.
            String gw_mac=lumaniApp.gatewayAddress.toString();
            String sv_useraccount=lumaniApp.myUserAccountGateway.toString();
            String sv_userpassword=lumaniApp.myUserPassGateway.toString();
            myGw_Response = lumaniApp.SendSingleCommandToGateway(cmd, gw_mac, sv_useraccount, sv_userpassword);
            if ((myGw_Response != null) && (myGw_Response.cmd != null) && (myGw_Response.cmd.compareTo(cmd) == 0) && (myGw_Response.status != null)) {//for GW_Response
                // The list is emptied for any well-formed reply, including a failed one. After an
                // error reply CheckAllow returns false until the next successful read.
                synchronized (lumaniApp.mutexMastersGatewayMastersList) {
                    lumaniApp.mastersgateway_masterslist_array.clear();
                }
                if (myGw_Response.status.compareTo("success") == 0) {//collect up to 10 master accounts

                    DoorHistoryArray Array_item00;
                    String str_username = null;
                    String str_pwd = null;
                    int i;
                    // The reply has ten fixed username/password slots. Each slot with both values
                    // non-null becomes one entry. For example, slots 1 and 3 filled, with slot 3's
                    // password null, give one entry.
                    for (i = 1; i <= 10; i++) {
                        switch (i) {
                            case 1:
                                str_username = myGw_Response.username1;
                                str_pwd = myGw_Response.password1;
                                break;
                            case 2:
                                str_username = myGw_Response.username2;
                                str_pwd = myGw_Response.password2;
                                break;
                            case 3:
                                str_username = myGw_Response.username3;
                                str_pwd = myGw_Response.password3;
                                break;
                            case 4:
                                str_username = myGw_Response.username4;
                                str_pwd = myGw_Response.password4;
                                break;
                            case 5:
                                str_username = myGw_Response.username5;
                                str_pwd = myGw_Response.password5;
                                break;
                            case 6:
                                str_username = myGw_Response.username6;
                                str_pwd = myGw_Response.password6;
                                break;
                            case 7:
                                str_username = myGw_Response.username7;
                                str_pwd = myGw_Response.password7;
                                break;
                            case 8:
                                str_username = myGw_Response.username8;
                                str_pwd = myGw_Response.password8;
                                break;
                            case 9:
                                str_username = myGw_Response.username9;
                                str_pwd = myGw_Response.password9;
                                break;
                            case 10:
                                str_username = myGw_Response.username10;
                                str_pwd = myGw_Response.password10;
                                break;
                        }
                        if ((str_username != null) && (str_pwd != null)) {
                            Array_item00 = new DoorHistoryArray();
                            Array_item00.name = str_username;
                            // The password is stored twice: description1 holds it for display, and
                            // doorpassword is what CheckAllow compares.
                            Array_item00.description1 = str_pwd;
                            Array_item00.doorusername = str_username;
                            Array_item00.doorpassword = str_pwd;
                            synchronized (lumaniApp.mutexMastersGatewayMastersList) {
                                lumaniApp.mastersgateway_masterslist_array.add(Array_item00);
                            }
                            gwexist = 1;
                        }
                    }
                }
                // Also covers a status other than "success", since then no slot is read and
                // gwexist stays 0.
                if(gwexist==0)
                {
                    if(s_showErr==1) {
                        if(lumaniApp.alreadyStartDoorAccessFragment==0)
                            return;//program is quiting
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoDataFound)).setNegativeButton(getString(R.string.OK), null).show();
                                }
                            });
                        }
                    }
                }
            }
            else {
                Log.d("MARKTEST", "MARKTEST:  send to gateway fail ");
                if(s_showErr==1) {
                    if(lumaniApp.alreadyStartDoorAccessFragment==0)
                        return;//program is quiting
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoNetworkConnection)).setNegativeButton(getString(R.string.OK), null).show();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * True when any masters entry has doorusername and doorpassword equal to
     * lumaniApp.myUserAccount and myUserPass by exact, case-sensitive comparison. An empty list or
     * entries with null fields give false. The result depends on DoListMasters having run, and it
     * gates the gateway-connection menu actions.
     */
    public boolean CheckAllow()
    {
        if(lumaniApp.mastersgateway_masterslist_array.size()!=0) {
            for (int i=0;i<lumaniApp.mastersgateway_masterslist_array.size();i++) {
                String username=lumaniApp.mastersgateway_masterslist_array.get(i).doorusername;
                String password=lumaniApp.mastersgateway_masterslist_array.get(i).doorpassword;
                if((username!=null) && (password!=null))
                {
                    if((username.compareTo(lumaniApp.myUserAccount.toString())==0) && (password.compareTo(lumaniApp.myUserPass.toString())==0))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the usable alias of the last entry in multiselectlist_array whose deviceid matches,
     * or null if none. An alias counts as usable when it is not null, "N/A" or empty. Entries with
     * a null or empty deviceid are skipped. For example, two matches with aliases "Front" and
     * "N/A" give "Front", and two usable aliases give the later one.
     */
    public String findDeviceAlias(String deviceid){
        String devicealia=null;
        if((lumaniApp.multiselectlist_array!=null) && (lumaniApp.multiselectlist_array.size()!=0)) {
            for (int i = 0; i < lumaniApp.multiselectlist_array.size(); i++)
            {
                if((lumaniApp.multiselectlist_array.get(i).deviceid!=null)&&(lumaniApp.multiselectlist_array.get(i).deviceid.compareTo("")!=0)) {
                    if (lumaniApp.multiselectlist_array.get(i).deviceid.compareTo(deviceid) == 0) {
                        if ((lumaniApp.multiselectlist_array.get(i).device.alias != null) && (lumaniApp.multiselectlist_array.get(i).device.alias.compareTo("N/A") != 0)&&(lumaniApp.multiselectlist_array.get(i).device.alias.compareTo("")!=0)) {
                            devicealia = lumaniApp.multiselectlist_array.get(i).device.alias;
                        }
                    }
                }
            }
        }
        return devicealia;
    }

    /**
     * Background wrapper for DoListAllDevices. The options menu is disabled and the spinner shown
     * until the call returns. enableMenu needs myMenu, so onCreateOptionsMenu must have run before
     * the posted UI work executes.
     */
    public void DoListAllDevicesThread(final int s_showErr)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (lumaniApp.alreadyStartDoorAccessFragment == 0)
                    return;
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enableMenu(false);
                            ProgressBar loadingProgress = (ProgressBar) getActivity().findViewById(R.id.doorManageloadingProgress);

                            if (loadingProgress != null)
                                loadingProgress.setVisibility(ProgressBar.VISIBLE);
                        }
                    });
                }
                DoListAllDevices(s_showErr);// read device list
                if (lumaniApp.alreadyStartDoorAccessFragment == 0)
                    return;//program is quiting
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBar loadingProgress = (ProgressBar) getActivity().findViewById(R.id.doorManageloadingProgress);
                            if (loadingProgress != null)
                                loadingProgress.setVisibility(ProgressBar.INVISIBLE);
                            enableMenu(true);
                        }
                    });
                }
            }
        }
        ).start();
    }
    /**
     * Replaces multiselectlist_array with one entry per device that has a deviceid, taken from the
     * server's "list" reply. It acts only on a gateway connection with valid JSON; otherwise it
     * returns silently. Every entry shares the same gw object, the whole reply, so all entries
     * report the same gateway fields.
     */
    public void DoListAllDevices(int s_showErr)
    {
        LumaniApp.Gw_Response myGw_Response;
        String cmd="list";
        String comid="";
        String gmac="";
        String gdid="";
        String resultJson=lumaniApp.SendListGroupActionToServer(cmd,comid,gmac,gdid,0);
        // Checked after the network call, since the fragment may have stopped or detached while it
        // was waiting.
        if (lumaniApp.alreadyStartDoorAccessFragment == 0)
            return;//program is quiting
        if(getActivity()==null)
            return;
        int i;
        boolean gwexist=false;
        if((lumaniApp.connectionKind != 0) && lumaniApp.isJSONValid(resultJson)) {
            Gson gson = new Gson();
            myGw_Response = gson.fromJson(resultJson, LumaniApp.Gw_Response.class);
            if ((myGw_Response != null) && (myGw_Response.cmd.compareTo(cmd) == 0)) {
                // An error status posts the server's error text through mRedrawHandler when
                // s_showErr is 1. It keeps the old picker entries and also ends with gwexist
                // false.
                if (myGw_Response.status.compareTo("error") == 0) {
                    if (s_showErr == 1) {
                        final String errmsg = myGw_Response.error.msg;
                        Runnable r = new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error)).setMessage(errmsg).setNegativeButton(getString(R.string.OK), null).show();
                            }
                        };
                        mRedrawHandler.post(r);
                    }
                } else {
                    if (myGw_Response.devices != null) {
                        GwListArray Array_item00;
                        // Cleared only when the reply carries a devices array. A reply without one
                        // leaves the earlier entries in place.
                        synchronized (lumaniApp.mutexMultiselectlist) {
                            lumaniApp.multiselectlist_array.clear();
                        }
                        for (i = 0; i < myGw_Response.devices.size(); i++) {
                            if (myGw_Response.devices.get(i).deviceid != null) {
                                Array_item00 = new GwListArray();
                                Array_item00.gw = myGw_Response;
                                Array_item00.device = myGw_Response.devices.get(i);
                                Array_item00.deviceid = myGw_Response.devices.get(i).deviceid;

                                synchronized (lumaniApp.mutexMultiselectlist) {
                                    lumaniApp.multiselectlist_array.add(Array_item00);
                                }
                                gwexist = true;
                            }
                        }
                    }
                }
            }
            // Reached for an error reply, a mismatched cmd or no device with an id. NoDataFound
            // appears only if s_showErr is 1.
            if(gwexist==false)
            {
                if(lumaniApp.alreadyStartDoorAccessFragment==0)
                    return;//program is quiting
                if ((s_showErr == 1)  && (getActivity() != null)){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoDataFound)).setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Background wrapper for DoListAllDevicesShowSelectDevices with the menu disabled and spinner
     * shown. The disarm menu action starts it, and the picker then opens from doorManageHandler
     * once rows exist.
     */
    public void DoListAllDevicesShowSelectDevicesinThread()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (lumaniApp.alreadyStartDoorAccessFragment == 0)
                    return;
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            enableMenu(false);
                            ProgressBar loadingProgress = (ProgressBar) getActivity().findViewById(R.id.doorManageloadingProgress);

                            if (loadingProgress != null)
                                loadingProgress.setVisibility(ProgressBar.VISIBLE);
                        }
                    });
                }
                DoListAllDevicesShowSelectDevices();// read selectable devices
                if (lumaniApp.alreadyStartDoorAccessFragment == 0)
                    return;//program is quiting
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBar loadingProgress = (ProgressBar) getActivity().findViewById(R.id.doorManageloadingProgress);
                            if (loadingProgress != null)
                                loadingProgress.setVisibility(ProgressBar.INVISIBLE);
                            enableMenu(true);
                        }
                    });
                }
            }
        }
        ).start();
    }
    /**
     * Lists the devices the user may pick for arming or disarming and turns each into an HTML row
     * of multiselectlist_array. If at least one row is built, it queues the message that opens the
     * picker. The set-top model uses a "list" query, and otherwise the "show_door_setting"
     * door-lock action is used. On a gateway connection the reply's cmd must be
     * "show_door_setting" in either model.
     */
    public void DoListAllDevicesShowSelectDevices()
    {
        LumaniApp.Gw_Response myGw_Response;
        String resultJson;
        if(lumaniApp.settop_adjustmodel==1) {
            resultJson = lumaniApp.SendQueryActionToServer("list", "", 0.0, 0.0, "", LumaniApp.SETTOPDOOR_ADJUSTMODEL, "", 0, 1, LumaniApp.SETTOPDOOR_ADJUSTMODEL);
        }
        else {
            resultJson = lumaniApp.SendListDoorLockActionToServer("show_door_setting", "", "", "", 0, LumaniApp.DOORLOCK_ADJUSTMODEL, 0, 1, LumaniApp.DOORLOCK_ADJUSTMODEL);
        }
        if (lumaniApp.alreadyStartDoorAccessFragment == 0)
            return;//program is quiting
        if(getActivity()==null)
            return;
        Gson gson;
        int i;
        boolean gwexist=false;
        if(lumaniApp.connectionKind != 0) {
            if(lumaniApp.isJSONValid(resultJson)) {
                gson = new Gson();
                myGw_Response = gson.fromJson(resultJson, LumaniApp.Gw_Response.class);
                // The gateway reply must echo "show_door_setting". Otherwise gwexist stays false
                // and NoDataFound is shown.
                if ((myGw_Response != null) && (myGw_Response.cmd.compareTo("show_door_setting") == 0)) {
                    if (myGw_Response.status.compareTo("error") == 0) {
                        final String errmsg = myGw_Response.error.msg;
                        Runnable r = new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error)).setMessage(errmsg).setNegativeButton(getString(R.string.OK), null).show();
                            }
                        };
                        mRedrawHandler.post(r);
                    } else {
                        if (myGw_Response.devices != null) {
                            GwListArray Array_item00;

                            synchronized (lumaniApp.mutexMultiselectlist) {
                                // The list is emptied before the loop refills it. findDeviceAlias
                                // in this loop therefore only sees rows already added from this
                                // same reply.
                                lumaniApp.multiselectlist_array.clear();
                            }
                            for (i = 0; i < myGw_Response.devices.size(); i++) {
                                if (myGw_Response.devices.get(i).deviceid != null) {
                                    Array_item00 = new GwListArray();
                                    Array_item00.name = "";
                                    // Name choice: use the device's own alias with a trailing
                                    // space. Otherwise use an alias found in the picker list.
                                    // Otherwise use the raw deviceid with a trailing space. A
                                    // deviceid of "N/A" or empty leaves the name blank.
                                    if ((myGw_Response.devices.get(i).alias != null) && (myGw_Response.devices.get(i).alias.compareTo("N/A") != 0) && (myGw_Response.devices.get(i).alias.compareTo("")!=0)) {
                                        Array_item00.name = Array_item00.name + myGw_Response.devices.get(i).alias + " ";
                                    }
                                    else
                                    {
                                        if((myGw_Response.devices.get(i).deviceid!=null)&&(myGw_Response.devices.get(i).deviceid.compareTo("N/A")!=0)&&(myGw_Response.devices.get(i).deviceid.compareTo("")!=0)) {
                                            String deviceDisplayname = findDeviceAlias(myGw_Response.devices.get(i).deviceid);
                                            if (deviceDisplayname != null)
                                                Array_item00.name = Array_item00.name + deviceDisplayname;
                                            else
                                                Array_item00.name = Array_item00.name + myGw_Response.devices.get(i).deviceid + " ";
                                        }
                                    }
                                    Array_item00.description = "";
                                    if ((myGw_Response.devices.get(i).alias != null) && (myGw_Response.devices.get(i).alias.compareTo("N/A") != 0) && (myGw_Response.devices.get(i).alias.compareTo("") != 0)) {
                                        Array_item00.description = Array_item00.description + myGw_Response.devices.get(i).alias + " ";
                                    }
                                    if ((myGw_Response.devices.get(i).model != null) && (myGw_Response.devices.get(i).model.compareTo("N/A") != 0) && (myGw_Response.devices.get(i).model.compareTo("") != 0)) {
                                        Array_item00.description = Array_item00.description + myGw_Response.devices.get(i).model + " ";
                                    }

                                    Array_item00.gw = myGw_Response;
                                    Array_item00.device = myGw_Response.devices.get(i);
                                    Array_item00.deviceid = myGw_Response.devices.get(i).deviceid;

                                    // Name and description are wrapped in white font tags, and the
                                    // matching nameHtml and descriptionHtml fields are set to 128
                                    // for rows whose text holds markup.
                                    Array_item00.name = "<font color='#FFFFFF'>" + Array_item00.name + "</font>";
                                    Array_item00.nameHtml = 128;
                                    Array_item00.description = "<font color='#FFFFFF'>" + Array_item00.description + "</font>";
                                    String info_armed = "0";
                                    String Logic = myGw_Response.devices.get(i).Logic;
                                    // Logic is kept on the row because DoDoorLockSetting later
                                    // reads it to compute the new logic value for each checked
                                    // device.
                                    Array_item00.Logic=myGw_Response.devices.get(i).Logic;
                                    // Logic is a decimal string whose bit 0x10 marks the device as
                                    // armed. For example, "17" is 0x11, so the row gets a red "
                                    // ARM" suffix, while "1" gets none.
                                    int logicInt = Integer.parseInt(Logic, 10);
                                    Integer in_logicInt = logicInt;
                                    if ((in_logicInt.intValue() & 0x10) != 0) {
                                        info_armed = "1";
                                    }
                                    String s_color = "#FF0000";
                                    String armString = "";
                                    if (info_armed.compareTo("1") == 0) {
                                        armString = "<font color='" + s_color + "'> ARM</font>";
                                    }
                                    Array_item00.description = Array_item00.description + "" + armString;

                                    Array_item00.descriptionHtml = 128;

                                    synchronized (lumaniApp.mutexMultiselectlist) {
                                        lumaniApp.multiselectlist_array.add(Array_item00);
                                    }
                                    gwexist = true;
                                }
                            }
                        }
                    }
                }
                if (gwexist == false) {
                    if(lumaniApp.alreadyStartDoorAccessFragment==0)
                        return;//program is quiting
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoDataFound)).setNegativeButton(getString(R.string.OK), null).show();
                            }
                        });
                    }
                } else {
                    // At least one row exists, so the picker can open. The handler switches to the
                    // UI thread to start it.
                    SendMultiselectAddMessage();
                }
            }
        }
        else
        {
            // Server connection: the reply wraps a list of gateways, and its action must be
            // "query" in the set-top model or "listdoorlock" otherwise.
            if(lumaniApp.isJSONValid(resultJson)) {
                gson = new Gson();
                LumaniApp.Lumani_Gw_Response myLumani_Gw_Response = gson.fromJson(resultJson,LumaniApp.Lumani_Gw_Response.class);
                boolean action_ok=false;
                String action="query";
                if(lumaniApp.settop_adjustmodel==1) {
                    action = "query";
                    if(myLumani_Gw_Response!=null && myLumani_Gw_Response.lumaniResponse!=null &&myLumani_Gw_Response.lumaniResponse.action!=null &&myLumani_Gw_Response.lumaniResponse.action.compareTo(action)==0)
                    {
                        action_ok=true;
                    }
                }
                else {
                    action = "listdoorlock";
                    if(myLumani_Gw_Response!=null && myLumani_Gw_Response.lumaniResponse!=null &&myLumani_Gw_Response.lumaniResponse.action!=null&&myLumani_Gw_Response.lumaniResponse.action.compareTo(action)==0)
                    {
                        action_ok=true;
                    }
                }
                // A matching action with at least one gateway is needed. Otherwise the old picker
                // entries stay and NoDataFound is shown.
                if((action_ok)&&(myLumani_Gw_Response.gwResponseList != null)&&(myLumani_Gw_Response.gwResponseList.size()!=0))
                {
                    int devicesindex=0,gwListindex=0;
                    synchronized (lumaniApp.mutexMultiselectlist) {
                        lumaniApp.multiselectlist_array.clear();
                    }
                    // Every device of every gateway becomes a row. Unlike the gateway branch there
                    // is no null-deviceid filter, so every listed device is included.
                    for(gwListindex=0;gwListindex<myLumani_Gw_Response.gwResponseList.size();gwListindex++) {
                        for(devicesindex=0;devicesindex<myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.size();devicesindex++) {
                            GwListArray mGwListArray00;
                            mGwListArray00 = new GwListArray();
                            mGwListArray00.name = "";
                            // Name is the displayname followed by a line break, then the deviceid;
                            // each part is added only when it is not null, "N/A" or empty.
                            // Description joins alias, model and adjustmodel under the same rule.
                            if ((myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).displayname != null) && (myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).displayname.compareTo("N/A") != 0) &&(myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).displayname.compareTo("")!=0))
                                mGwListArray00.name = mGwListArray00.name + myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).displayname + "\n";
                            if ((myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).deviceid != null) && (myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).deviceid.compareTo("N/A") != 0) &&(myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).deviceid.compareTo("")!=0))
                                mGwListArray00.name = mGwListArray00.name + myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).deviceid + " ";
                            mGwListArray00.description = "";
                            if ((myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).alias != null) && (myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).alias.compareTo("N/A") != 0) &&(myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).alias.compareTo("")!=0))
                                mGwListArray00.description = mGwListArray00.description + myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).alias + " ";
                            if ((myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).model != null) && (myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).model.compareTo("N/A") != 0) &&(myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).model.compareTo("")!=0))
                                mGwListArray00.description = mGwListArray00.description + myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).model + " ";
                            if ((myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).adjustmodel != null) && (myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).adjustmodel.compareTo("N/A") != 0) &&(myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).adjustmodel.compareTo("")!=0))
                                mGwListArray00.description = mGwListArray00.description + myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).adjustmodel + " ";
                            mGwListArray00.name = "<font color='#FFFFFF'>" + mGwListArray00.name + "</font>";
                            mGwListArray00.nameHtml = 128;
                            mGwListArray00.description = "<font color='#FFFFFF'>" + mGwListArray00.description + "</font>";
                            String armString="";
                            // On this connection the armed marker comes from the doorarm field
                            // being "1", not from the Logic bits.
                            String doorarm=myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex).doorarm;
                            if ((doorarm!=null) && (doorarm.compareTo("1") == 0)) {
                                String s_color = "#FF0000";
                                armString = "<font color='" + s_color + "'> ARM</font>";
                            }
                            mGwListArray00.description = mGwListArray00.description + armString;
                            mGwListArray00.descriptionHtml = 128;
                            // gw points at the device's own gateway entry, so the master test in
                            // onActivityResult case 1 checks the right gateway.
                            mGwListArray00.gw = myLumani_Gw_Response.gwResponseList.get(gwListindex);
                            mGwListArray00.gw.devicemac = myLumani_Gw_Response.gwResponseList.get(gwListindex).devicemac;
                            mGwListArray00.gw.isMaster=myLumani_Gw_Response.gwResponseList.get(gwListindex).isMaster;
                            mGwListArray00.gw.haveMaster=myLumani_Gw_Response.gwResponseList.get(gwListindex).haveMaster;
                            mGwListArray00.device = myLumani_Gw_Response.gwResponseList.get(gwListindex).devices.get(devicesindex);

                            synchronized (lumaniApp.mutexMultiselectlist) {
                                lumaniApp.multiselectlist_array.add(mGwListArray00);
                            }
                            gwexist=true;
                        }
                    }
                }
                if(gwexist==false)
                {
                    if(lumaniApp.alreadyStartDoorAccessFragment==0)
                        return;//program is quiting
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoDataFound)).setNegativeButton(getString(R.string.OK), null).show();
                            }
                        });
                    }
                }
                else
                    SendMultiselectAddMessage();
            }
            else {
                // Invalid or missing JSON on a server connection always shows NoNetworkConnection,
                // since this method has no s_showErr switch.
                Log.d("MARKTEST", "MARKTEST:  server result: " + resultJson);
                if(lumaniApp.alreadyStartDoorAccessFragment==0)
                    return;//program is quiting
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoNetworkConnection)).setNegativeButton(getString(R.string.OK), null).show();

                        }
                    });
                }
            }
        }
    }
    /**
     * Reads the state of every door and rebuilds doormanagelist_array. Rows are collected in the
     * local rows list and swapped in on the UI thread under mutexDoorManagementList, followed by
     * notifyDataSetChanged. The adapter reading that list on the UI thread therefore never sees it
     * half built. The timer loop calls this silently with s_showErr 0, and onStart and
     * onActivityCreated call it with 1.
     */
    public void DoReadDoorManage(int s_showErr)
    {
        String cmd="list_door";
        String adjustmodelStr="";
        if(lumaniApp.settop_adjustmodel==1) {
            // The set-top model sends an empty command with its own adjust model. The gateway
            // branch below still expects the reply cmd "list_door".
            cmd = "";
            adjustmodelStr=LumaniApp.SETTOPDOOR_ADJUSTMODEL;
        }
        else
            adjustmodelStr=LumaniApp.DOORLOCK_ADJUSTMODEL;
        String resultJson=lumaniApp.SendListDoorLockActionToServer(cmd,"","","",0,adjustmodelStr,0,1,"");
        if(lumaniApp.alreadyStartDoorAccessFragment==0)
            return;//program is quiting
        if(getActivity()==null)
            return;
        Gson gson;
        int i;
        boolean gwexist=false;
        // The rows of a reply are swapped into doormanagelist_array on the UI thread.
        final List<GwListArray> rows = new ArrayList<GwListArray>();
        if(lumaniApp.connectionKind != 0) {
            if(lumaniApp.isJSONValid(resultJson)) {
                gson = new Gson();
                LumaniApp.Gw_Response myGw_Response = gson.fromJson(resultJson, LumaniApp.Gw_Response.class);
                // Only a reply echoing "list_door" is used. Anything else leaves the current rows
                // on screen without a dialog on this connection.
                if ((myGw_Response != null) && (myGw_Response.cmd.compareTo("list_door") == 0)) {
                    if (myGw_Response.status.compareTo("error") == 0) {
                        final String errmsg = myGw_Response.error.msg;
                        Runnable r = new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error)).setMessage(errmsg).setNegativeButton(getString(R.string.OK), null).show();
                            }
                        };
                        mRedrawHandler.post(r);
                    } else {
                        if (myGw_Response.devices != null) {

                            GwListArray mGwListArray00;
                            for (i = 0; i < myGw_Response.devices.size(); i++) {
                                if (myGw_Response.devices.get(i).deviceid != null) {

                                    mGwListArray00 = new GwListArray();
                                    // Both layouts name the row the same way: alias, then a picker
                                    // alias, then the raw deviceid. In the two-step layout the
                                    // description is only the alias, while the other layout
                                    // appends the model.
                                    if(use2StepButtonUI==1) {
                                        mGwListArray00.name = "";
                                        if ((myGw_Response.devices.get(i).alias != null) && (myGw_Response.devices.get(i).alias.compareTo("N/A") != 0) && (myGw_Response.devices.get(i).alias.compareTo("") != 0)) {
                                            mGwListArray00.name = mGwListArray00.name + myGw_Response.devices.get(i).alias + " ";
                                        }
                                        else
                                        {
                                            if((myGw_Response.devices.get(i).deviceid!=null)&&(myGw_Response.devices.get(i).deviceid.compareTo("N/A")!=0)&&(myGw_Response.devices.get(i).deviceid.compareTo("")!=0)) {
                                                String deviceDisplayname = findDeviceAlias(myGw_Response.devices.get(i).deviceid);
                                                if (deviceDisplayname != null)
                                                    mGwListArray00.name = mGwListArray00.name + deviceDisplayname;
                                                else
                                                    mGwListArray00.name = mGwListArray00.name + myGw_Response.devices.get(i).deviceid + " ";
                                            }
                                        }
                                        mGwListArray00.description = "";
                                        if ((myGw_Response.devices.get(i).alias != null) && (myGw_Response.devices.get(i).alias.compareTo("N/A") != 0) && (myGw_Response.devices.get(i).alias.compareTo("") != 0)) {
                                            mGwListArray00.description = mGwListArray00.description + myGw_Response.devices.get(i).alias + " ";
                                        }
                                    }
                                    else
                                    {
                                        mGwListArray00.name = "";
                                        if ((myGw_Response.devices.get(i).alias != null) && (myGw_Response.devices.get(i).alias.compareTo("N/A") != 0) && (myGw_Response.devices.get(i).alias.compareTo("") != 0)) {
                                            mGwListArray00.name = mGwListArray00.name + myGw_Response.devices.get(i).alias + " ";
                                        }
                                        else
                                        {
                                            if((myGw_Response.devices.get(i).deviceid!=null)&&(myGw_Response.devices.get(i).deviceid.compareTo("N/A")!=0)&&(myGw_Response.devices.get(i).deviceid.compareTo("")!=0)) {
                                                String deviceDisplayname = findDeviceAlias(myGw_Response.devices.get(i).deviceid);
                                                if (deviceDisplayname != null)
                                                    mGwListArray00.name = mGwListArray00.name + deviceDisplayname;
                                                else
                                                    mGwListArray00.name = mGwListArray00.name + myGw_Response.devices.get(i).deviceid + " ";
                                            }
                                        }

                                        mGwListArray00.description = "";
                                        if ((myGw_Response.devices.get(i).alias != null) && (myGw_Response.devices.get(i).alias.compareTo("N/A") != 0) && (myGw_Response.devices.get(i).alias.compareTo("") != 0)) {
                                            mGwListArray00.description = mGwListArray00.description + myGw_Response.devices.get(i).alias + " ";
                                        }
                                        if ((myGw_Response.devices.get(i).model != null) && (myGw_Response.devices.get(i).model.compareTo("N/A") != 0) && (myGw_Response.devices.get(i).model.compareTo("") != 0)) {
                                            mGwListArray00.description = mGwListArray00.description + myGw_Response.devices.get(i).model + " ";
                                        }
                                    }

                                    mGwListArray00.gw = myGw_Response;
                                    mGwListArray00.device = myGw_Response.devices.get(i);
                                    // Every gateway row is set to kind 0, which is the only kind
                                    // for which the two-step getView draws an icon and status.
                                    mGwListArray00.device.doorlockkindDI=0;//for default parsing
                                    // DI is a decimal bit field. Bits 0x01, 0x02 and 0x04 become
                                    // the LSS, DSS and DW flags, and bits 0x08 to 0x80 become DI4
                                    // to DI8. For example, "5" (0x05) gives LSS "1", DSS "0", DW
                                    // "1" and DI4 to DI8 all "0". When DI is absent these fields
                                    // keep whatever Gson parsed.
                                    String DIStr=myGw_Response.devices.get(i).DI;
                                    if(DIStr!=null) {
                                        int DIInt = Integer.parseInt(DIStr, 10);
                                        Integer in_DIInt = DIInt;
                                        if ((in_DIInt.intValue() & 0x01) != 0) {
                                            mGwListArray00.device.doorlockLSSDI = "1";
                                        } else {
                                            mGwListArray00.device.doorlockLSSDI = "0";
                                        }
                                        if ((in_DIInt.intValue() & 0x02) != 0) {
                                            mGwListArray00.device.doorlockDSSDI = "1";
                                        } else {
                                            mGwListArray00.device.doorlockDSSDI = "0";
                                        }
                                        if ((in_DIInt.intValue() & 0x04) != 0) {
                                            mGwListArray00.device.doorlockDWDI = "1";
                                        } else {
                                            mGwListArray00.device.doorlockDWDI = "0";
                                        }
                                        if ((in_DIInt.intValue() & 0x08) != 0) {
                                            mGwListArray00.device.DI4value = "1";
                                        } else {
                                            mGwListArray00.device.DI4value = "0";
                                        }
                                        if ((in_DIInt.intValue() & 0x10) != 0) {
                                            mGwListArray00.device.DI5value = "1";
                                        } else {
                                            mGwListArray00.device.DI5value = "0";
                                        }
                                        if ((in_DIInt.intValue() & 0x20) != 0) {
                                            mGwListArray00.device.DI6value = "1";
                                        } else {
                                            mGwListArray00.device.DI6value = "0";
                                        }
                                        if ((in_DIInt.intValue() & 0x40) != 0) {
                                            mGwListArray00.device.DI7value = "1";
                                        } else {
                                            mGwListArray00.device.DI7value = "0";
                                        }
                                        if ((in_DIInt.intValue() & 0x80) != 0) {
                                            mGwListArray00.device.DI8value = "1";
                                        } else {
                                            mGwListArray00.device.DI8value = "0";
                                        }
                                        // Copies four inputs onto named fields: DI4 is the push
                                        // button, DI5 the arming sensor, DI6 the card reader and
                                        // DI7 the fire alarm. DIvalue mirrors DW and is what the
                                        // second layout tests.
                                        mGwListArray00.device.pushbutton =mGwListArray00.device.DI4value;
                                        mGwListArray00.device.pirforarming =mGwListArray00.device.DI5value;
                                        mGwListArray00.device.cardreader =mGwListArray00.device.DI6value;
                                        mGwListArray00.device.firealarm =mGwListArray00.device.DI7value;
                                        mGwListArray00.device.DIvalue =mGwListArray00.device.doorlockDWDI;

                                    }
                                    // DO is decoded the same way into three outputs, bits 0x01,
                                    // 0x02 and 0x04. For example, "6" gives DOvalue "0", DO2value
                                    // "1" and DO3value "1".
                                    String DOStr=myGw_Response.devices.get(i).DO;
                                    if(DOStr!=null) {
                                        int DOInt = Integer.parseInt(DOStr, 10);
                                        Integer in_DOInt = DOInt;
                                        if ((in_DOInt.intValue() & 0x01) != 0) {
                                            mGwListArray00.device.DOvalue = "1";
                                        } else {
                                            mGwListArray00.device.DOvalue = "0";
                                        }
                                        if ((in_DOInt.intValue() & 0x02) != 0) {
                                            mGwListArray00.device.DO2value = "1";
                                        } else {
                                            mGwListArray00.device.DO2value = "0";
                                        }
                                        if ((in_DOInt.intValue() & 0x04) != 0) {
                                            mGwListArray00.device.DO3value = "1";
                                        } else {
                                            mGwListArray00.device.DO3value = "0";
                                        }
                                    }
                                    rows.add(mGwListArray00);
                                    gwexist = true;
                                }
                            }
                        }
                    }
                }
                // The list is replaced only when the reply held at least one device, so an empty
                // or error reply keeps the last known doors on screen.
                if(gwexist==true)
                {
                    if(lumaniApp.alreadyStartDoorAccessFragment==0)
                        return;//program is quiting
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The swap and notify run together on the UI thread. The lock
                                // guards against background writers, such as DoDoorLockSetting,
                                // that update rows of the same list.
                                synchronized (lumaniApp.mutexDoorManagementList) {
                                    lumaniApp.doormanagelist_array.clear();
                                    lumaniApp.doormanagelist_array.addAll(rows);
                                }
                                viewAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }
        else if(lumaniApp.isJSONValid(resultJson))
        {
            // Default message for the case where no device is found. It is replaced by the text
            // for a result code whenever one is read.
            String errorStr = getString(R.string.NoDataFound);
            gson = new Gson();
            LumaniApp.Lumani_Gw_Response myLumani_Gw_Response = gson.fromJson(resultJson, LumaniApp.Lumani_Gw_Response.class);
            // Only a "listdoorlock" reply is read. Status "Done" builds rows and "Fail" only sets
            // the error text. A Done status with no gateways leaves rows empty.
            if (myLumani_Gw_Response != null && myLumani_Gw_Response.lumaniResponse != null && myLumani_Gw_Response.lumaniResponse.action != null && myLumani_Gw_Response.lumaniResponse.action.compareTo("listdoorlock") == 0) {
                if (myLumani_Gw_Response.lumaniResponse.status.compareTo("Done") == 0) {
                    if ((myLumani_Gw_Response.gwResponseList != null) && (myLumani_Gw_Response.gwResponseList.size() != 0)) {
                        for (int gwListindex = 0; gwListindex < myLumani_Gw_Response.gwResponseList.size(); gwListindex++) {
                            LumaniApp.Gw_Response gwItem = myLumani_Gw_Response.gwResponseList.get(gwListindex);
                            for (int devicesindex = 0; devicesindex < gwItem.devices.size(); devicesindex++) {
                                LumaniApp.devices_Response deviceItem = gwItem.devices.get(devicesindex);
                                if (deviceItem.deviceid != null) {
                                    // errorStr is overwritten for every device visited, so after
                                    // the loop it holds the text for the last device. For example,
                                    // a device code 247 with gateway code 5 uses the text for 5,
                                    // falling back to the gateway's resultstatus when that text is
                                    // empty.
                                    int resultcode = deviceItem.resultcode;
                                    // 247: the device result comes from its gateway
                                    if ((resultcode == 247) && (gwItem.resultcode != 0)) {
                                        errorStr = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(gwItem.resultcode);
                                        if (errorStr.compareTo("") == 0)
                                            errorStr = gwItem.resultstatus;
                                    } else {
                                        errorStr = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
                                        if (errorStr.compareTo("") == 0)
                                            errorStr = deviceItem.resultstatus;
                                    }
                                    GwListArray mGwListArray00 = new GwListArray();
                                    // Two-step layout: the name is the displayname or, if that is
                                    // unusable, the deviceid. The description is the gateway
                                    // displayname or else its devicemac. For example, displayname
                                    // "N/A" with deviceid "D1" gives "D1 ".
                                    if (use2StepButtonUI == 1) {
                                        mGwListArray00.name = "";
                                        if ((deviceItem.displayname != null) && (deviceItem.displayname.compareTo("N/A") != 0) && (deviceItem.displayname.compareTo("") != 0))
                                            mGwListArray00.name = mGwListArray00.name + deviceItem.displayname + " ";
                                        if ((mGwListArray00.name.compareTo("") == 0) && (deviceItem.deviceid != null) && (deviceItem.deviceid.compareTo("N/A") != 0) && (deviceItem.deviceid.compareTo("") != 0))
                                            mGwListArray00.name = mGwListArray00.name + deviceItem.deviceid + " ";
                                        mGwListArray00.description = "";
                                        if ((gwItem.displayname != null) && (gwItem.displayname.compareTo("N/A") != 0) && (gwItem.displayname.compareTo("") != 0))
                                            mGwListArray00.description = mGwListArray00.description + gwItem.displayname + " ";
                                        if ((mGwListArray00.description.compareTo("") == 0) && (gwItem.devicemac != null) && (gwItem.devicemac.compareTo("N/A") != 0) && (gwItem.devicemac.compareTo("") != 0))
                                            mGwListArray00.description = mGwListArray00.description + gwItem.devicemac + " ";
                                    } else {
                                        // Other layout: the name holds both displayname and
                                        // deviceid, and the description joins alias, model and
                                        // adjustmodel, each skipped when null, "N/A" or empty.
                                        mGwListArray00.name = "";
                                        if ((deviceItem.displayname != null) && (deviceItem.displayname.compareTo("N/A") != 0) && (deviceItem.displayname.compareTo("") != 0))
                                            mGwListArray00.name = mGwListArray00.name + deviceItem.displayname + " ";
                                        if ((deviceItem.deviceid != null) && (deviceItem.deviceid.compareTo("N/A") != 0) && (deviceItem.deviceid.compareTo("") != 0))
                                            mGwListArray00.name = mGwListArray00.name + deviceItem.deviceid + " ";
                                        mGwListArray00.description = "";
                                        if ((deviceItem.alias != null) && (deviceItem.alias.compareTo("N/A") != 0) && (deviceItem.alias.compareTo("") != 0))
                                            mGwListArray00.description = mGwListArray00.description + deviceItem.alias + " ";
                                        if ((deviceItem.model != null) && (deviceItem.model.compareTo("N/A") != 0) && (deviceItem.model.compareTo("") != 0))
                                            mGwListArray00.description = mGwListArray00.description + deviceItem.model + " ";
                                        if ((deviceItem.adjustmodel != null) && (deviceItem.adjustmodel.compareTo("N/A") != 0) && (deviceItem.adjustmodel.compareTo("") != 0))
                                            mGwListArray00.description = mGwListArray00.description + deviceItem.adjustmodel + " ";
                                    }
                                    mGwListArray00.gw = gwItem;
                                    mGwListArray00.gw.devicemac = gwItem.devicemac;
                                    mGwListArray00.gw.isMaster = gwItem.isMaster;
                                    mGwListArray00.gw.haveMaster = gwItem.haveMaster;
                                    mGwListArray00.gw.resultcode = gwItem.resultcode;
                                    mGwListArray00.gw.resultstatus = gwItem.resultstatus;
                                    mGwListArray00.device = deviceItem;
                                    // A nonzero row resultcode makes getView lay the back4
                                    // drawable over the row's icon.
                                    mGwListArray00.resultcode = deviceItem.resultcode;
                                    mGwListArray00.resultstatus = deviceItem.resultstatus;
                                    rows.add(mGwListArray00);
                                    gwexist = true;
                                }
                            }
                        }
                    }
                } else if (myLumani_Gw_Response.lumaniResponse.status.compareTo("Fail") == 0) {
                    // A "Fail" reply takes the text for its result code, or the server's own
                    // message when that text is empty.
                    int failResult = myLumani_Gw_Response.lumaniResponse.result;
                    errorStr = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(failResult);
                    if (errorStr.compareTo("") == 0)
                        errorStr = myLumani_Gw_Response.lumaniResponse.message;
                }
            }
            // The dialog appears only when nothing was built and errors are wanted. Otherwise the
            // UI thread swaps in non-empty rows and always notifies the adapter, so a silent
            // failed refresh just redraws the old rows.
            if ((gwexist == false) && (s_showErr == 1)) {
                if (lumaniApp.alreadyStartDoorAccessFragment == 0)
                    return;//program is quiting
                if (getActivity() != null) {
                    final String msg = errorStr;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(msg).setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
                }
            } else {
                if (lumaniApp.alreadyStartDoorAccessFragment == 0)
                    return;//program is quiting
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!rows.isEmpty()) {
                                synchronized (lumaniApp.mutexDoorManagementList) {
                                    lumaniApp.doormanagelist_array.clear();
                                    lumaniApp.doormanagelist_array.addAll(rows);
                                }
                            }
                            viewAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
        else if (s_showErr == 1)
        {
            // Invalid JSON on a server connection shows NoNetworkConnection only when s_showErr is
            // 1, so timer-driven reads fail silently.
            Log.d("MARKTEST", "MARKTEST:  server result: " + resultJson);
            if (lumaniApp.alreadyStartDoorAccessFragment == 0)
                return;//program is quiting
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoNetworkConnection)).setNegativeButton(getString(R.string.OK), null).show();
                    }
                });
            }
        }
    }
    /**
     * Runs DoDoorLockSetting on a new thread and returns at once. The menu is disabled and the
     * spinner shown until the call ends. Every argument is captured as final, so later changes to
     * fields such as currentTouchItemIndex do not affect a command already started.
     */
    public void DoDoorLockSettinginThread(final String setctrl,final int flag,final int setflag,final int extraflag,final int extraflag1,final String setdevicemac,final String setdeviceid,final List<LumaniApp.Misc_Response> setmiscResponseList,final String set_doorAllowStartTimeStr,final String set_doorAllowEndTimeStr,final String set_iconIdStr)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (lumaniApp.alreadyStartDoorAccessFragment == 0)
                    return;
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            enableMenu(false);
                            ProgressBar loadingProgress = (ProgressBar) getActivity().findViewById(R.id.doorManageloadingProgress);

                            if (loadingProgress != null)
                                loadingProgress.setVisibility(ProgressBar.VISIBLE);
                        }
                    });
                }
                DoDoorLockSetting(setctrl,flag,setflag,extraflag,extraflag1,setdevicemac,setdeviceid,setmiscResponseList,set_doorAllowStartTimeStr,set_doorAllowEndTimeStr,set_iconIdStr);
                if (lumaniApp.alreadyStartDoorAccessFragment == 0)
                    return;//program is quiting
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBar loadingProgress = (ProgressBar) getActivity().findViewById(R.id.doorManageloadingProgress);
                            if (loadingProgress != null)
                                loadingProgress.setVisibility(ProgressBar.INVISIBLE);
                            enableMenu(true);
                        }
                    });
                }
            }
        }
        ).start();
    }

    /**
     * Sends one door command and reports its outcome. On a gateway connection, flag bit 0x08
     * builds a door_setting string from the checked picker entries, and any other flag goes
     * through the door-lock group action. On a server connection the group action is always used,
     * and it also carries the icon id. Reply handling then depends on the connection and on bits
     * 0x08 and 0x8000 of flag.
     */
    public void DoDoorLockSetting(String s_setctrl, int s_flag,int s_setflag,int s_extraflag,int s_extraflag1,String s_devicemac,String s_deviceid,List<LumaniApp.Misc_Response> s_miscResponseList,String set_doorAllowStartTimeStr,String set_doorAllowEndTimeStr,String set_iconIdStr)
    {
        LumaniApp.Gw_Response myGw_Response;
        String cmd="door_setting";
        String command="";
        String deviceid=s_deviceid;
        String devicemac=s_devicemac;
        String setctrl=s_setctrl;
        String doorcword="";
        String firealarmstr=null;
        String firealarmchWord=null;
        String resbuzzerstr=null;
        String resbuzzerchword=null;
        String realarmstr=null;
        String realarmchWord=null;
        String lockalarmstr=null;
        String lockalarmchWord=null;
        String gmtminoffsetMin=null;
        String armkindstr=null;
        int flag=s_flag;
        int setflag=s_setflag;
        int extraflag=s_extraflag;
        int extraflag1=s_extraflag1;
        // Most of these locals are left null or empty and passed unchanged into
        // SendDoorLockGroupActionToServer, with devicestype fixed at 1.
        int devicestype=1;
        List<LumaniApp.Misc_Response> miscResponseList=s_miscResponseList;
        String resultJson ="";
        if(lumaniApp.connectionKind != 0) {
            // For example, flag 9 (0x09) takes this branch, while 32768 (0x8000) and 256 (0x100)
            // fall through to the group action.
            if((flag&0x08)!=0) {
                // build the door setting string of every checked device
                boolean settingexist=false;
                String settingStr="";
                if ((lumaniApp.multiselectlist_array != null) && (lumaniApp.multiselectlist_array.size() != 0)) {
                    for (int i = 0; i < lumaniApp.multiselectlist_array.size(); i++) {
                        if (lumaniApp.multiselectlist_array.get(i).check == 1) {
                            String Logic = lumaniApp.multiselectlist_array.get(i).Logic;
                            String settingDeviceid = lumaniApp.multiselectlist_array.get(i).deviceid;
                            Integer DOChangeInt = 0;
                            Integer logicInt;
                            // With the gw105hads7rc14API mode set, the new logic is built from 0
                            // instead of the row's Logic string. In that mode Logic need not
                            // parse.
                            if (lumaniApp.gw105hads7rc14API == 1)
                                logicInt = 0;
                            else
                                logicInt = Integer.parseInt(Logic, 10);
                            // Always "16" (0 | 0x10). buildDoorSettingString appends it only in
                            // the gw105hads7rc14API mode.
                            String DOChange = String.format("%d", Integer.valueOf(DOChangeInt.intValue() | 0x10));
                            // Arming (setflag bit 0x08) sets bit 0x10 of the logic value, and
                            // disarming clears it with mask 0xef. For example, Logic "3" armed
                            // gives "19", and Logic "19" disarmed gives "3".
                            String newLogic = String.format("%d", (setflag & 0x08) != 0 ? Integer.valueOf(logicInt.intValue() | 0x10) : Integer.valueOf(logicInt.intValue() & 0xef));
                            // Device settings are joined with "|" and no separator goes before the
                            // first, e.g. "D1,...|D2,...".
                            if (settingStr.compareTo("") != 0)
                                settingStr = settingStr + "|";
                            settingStr = settingStr + buildDoorSettingString(settingDeviceid, "255", "255", "255", "255", newLogic, "1", "1", "255", "0", "0", "1", "1", "1", DOChange);
                            settingexist = true;
                        }
                    }
                }
                // Nothing is sent when no picker entry is checked, so resultJson stays "".
                if (settingexist)
                    resultJson = lumaniApp.SendDoorSettingActionToServer(cmd, command, devicemac, settingStr, 0);
            }
            else {
                // The gateway group action passes null in place of the icon id, so only the server
                // connection can set an icon.
                resultJson=lumaniApp.SendDoorLockGroupActionToServer("",command,devicemac,deviceid,setctrl,flag,setflag,extraflag,extraflag1,miscResponseList,set_doorAllowStartTimeStr,set_doorAllowEndTimeStr,devicestype,doorcword, firealarmstr,firealarmchWord,resbuzzerstr,resbuzzerchword,realarmstr,realarmchWord,lockalarmstr,lockalarmchWord,gmtminoffsetMin,armkindstr,lumaniApp.settop_adjustmodel,"0",null,null);
            }
        }
        else {
            resultJson=lumaniApp.SendDoorLockGroupActionToServer("",command,devicemac,deviceid,setctrl,flag,setflag,extraflag,extraflag1,miscResponseList,set_doorAllowStartTimeStr,set_doorAllowEndTimeStr,devicestype,doorcword, firealarmstr,firealarmchWord,resbuzzerstr,resbuzzerchword,realarmstr,realarmchWord,lockalarmstr,lockalarmchWord,gmtminoffsetMin,armkindstr,lumaniApp.settop_adjustmodel,"0",set_iconIdStr,null);
        }
        // Checked after the send so a reply that lands after onStop or after detaching is dropped
        // without touching the UI.
        if(lumaniApp.alreadyStartDoorAccessFragment==0)
            return;//program is quiting
        if(getActivity()==null)
            return;
        Gson gson;
        boolean gwexist=false;
        if(lumaniApp.connectionKind != 0) {
            if((flag&0x08)!=0) {
                if(lumaniApp.isJSONValid(resultJson)) {
                    gson = new Gson();
                    myGw_Response = gson.fromJson(resultJson, LumaniApp.Gw_Response.class);
                    // A door_setting reply must echo its command. Only status "success" counts as
                    // done.
                    if ((myGw_Response != null) && (myGw_Response.cmd.compareTo(cmd) == 0)) {
                        if (myGw_Response.status.compareTo("error") == 0) {
                            final String errmsg = myGw_Response.error.msg;
                            Runnable r = new Runnable() {
                                public void run() {
                                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error)).setMessage(errmsg).setNegativeButton(getString(R.string.OK), null).show();
                                }
                            };
                            mRedrawHandler.post(r);
                        } else if (myGw_Response.status.compareTo("success") == 0) {
                            gwexist = true;
                        }
                    }
                    // Any outcome other than success shows NoDataFound. An "error" status
                    // therefore shows both the server's message and NoDataFound.
                    if(gwexist==false)
                    {
                        if(lumaniApp.alreadyStartDoorAccessFragment==0)
                            return;//program is quiting
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoDataFound)).setNegativeButton(getString(R.string.OK), null).show();
                                }
                            });
                        }
                    }
                }
            }
            else if(((flag&0x8000)!=0) && lumaniApp.isJSONValid(resultJson)) {
                // Open-door replies must echo "open_door". Other gateway flags, such as 0x100, get
                // no reply handling at all.
                gson = new Gson();
                myGw_Response = gson.fromJson(resultJson, LumaniApp.Gw_Response.class);
                if ((myGw_Response != null) && (myGw_Response.cmd.compareTo("open_door") == 0)) {
                    if (myGw_Response.status.compareTo("error") == 0) {
                        final String errmsg = myGw_Response.error.msg;
                        Runnable r = new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error)).setMessage(errmsg).setNegativeButton(getString(R.string.OK), null).show();
                            }
                        };
                        mRedrawHandler.post(r);
                    } else if (myGw_Response.status.compareTo("success") == 0) {
                        gwexist = true;
                    }
                }
                if(gwexist==false)
                {
                    if(lumaniApp.alreadyStartDoorAccessFragment==0)
                        return;//program is quiting
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoDataFound)).setNegativeButton(getString(R.string.OK), null).show();
                            }
                        });
                    }
                }
            }
        }
        else if(lumaniApp.isJSONValid(resultJson))
        {
            String errorStr = getString(R.string.NoDataFound);
            gson = new Gson();
            LumaniApp.Lumani_Gw_Response myLumani_Gw_Response = gson.fromJson(resultJson, LumaniApp.Lumani_Gw_Response.class);
            // Server replies must have action "doorlockgroup". Status "Done" is read device by
            // device, and "Fail" only sets the error text.
            if (myLumani_Gw_Response != null && myLumani_Gw_Response.lumaniResponse != null && myLumani_Gw_Response.lumaniResponse.action != null && myLumani_Gw_Response.lumaniResponse.action.compareTo("doorlockgroup") == 0) {
                if (myLumani_Gw_Response.lumaniResponse.status.compareTo("Done") == 0) {
                    if ((myLumani_Gw_Response.gwResponseList != null) && (myLumani_Gw_Response.gwResponseList.size() != 0)) {
                        for (int gwListindex = 0; gwListindex < myLumani_Gw_Response.gwResponseList.size(); gwListindex++) {
                            LumaniApp.Gw_Response gwItem = myLumani_Gw_Response.gwResponseList.get(gwListindex);
                            for (int devicesindex = 0; devicesindex < gwItem.devices.size(); devicesindex++) {
                                LumaniApp.devices_Response deviceItem = gwItem.devices.get(devicesindex);
                                // no device given: every device counts
                                if ((deviceid == null) || (deviceid.compareTo("") == 0) || ((deviceItem.deviceid != null) && (deviceItem.deviceid.compareTo(deviceid) == 0))) {
                                    int resultcode = deviceItem.resultcode;
                                    // Here a 247 device code is replaced by the gateway's code, so
                                    // the success test below uses the gateway result. The error
                                    // text falls back to the gateway or device resultstatus when
                                    // the code has no text.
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
                                    // On success the first door row with the same deviceid gets
                                    // the reply's device object, so the icon and status redraw
                                    // without a full read. The notify is posted to the UI thread.
                                    if (resultcode == 0) {
                                        synchronized (lumaniApp.mutexDoorManagementList) {
                                            for (int k = 0; k < lumaniApp.doormanagelist_array.size(); k++) {
                                                if (lumaniApp.doormanagelist_array.get(k).device.deviceid.compareTo(deviceItem.deviceid) == 0) {
                                                    lumaniApp.doormanagelist_array.get(k).device = deviceItem;
                                                    break;
                                                }
                                            }
                                        }
                                        if (lumaniApp.alreadyStartDoorAccessFragment == 0)
                                            return;//program is quiting
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    viewAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                        // One successful matching device is enough to suppress the
                                        // error dialog for the whole reply.
                                        gwexist = true;
                                    }
                                }
                            }
                        }
                    }
                } else if (myLumani_Gw_Response.lumaniResponse.status.compareTo("Fail") == 0) {
                    int failResult = myLumani_Gw_Response.lumaniResponse.result;
                    // A Fail reply with result 0 keeps the default NoDataFound text.
                    if (failResult != 0) {
                        errorStr = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(failResult);
                        if (errorStr.compareTo("") == 0)
                            errorStr = myLumani_Gw_Response.lumaniResponse.message;
                    }
                }
            }
            // Shows the last error text collected, or NoDataFound, when no matching device
            // reported success.
            if (gwexist == false) {
                if (lumaniApp.alreadyStartDoorAccessFragment == 0)
                    return;//program is quiting
                if (getActivity() != null) {
                    final String msg = errorStr;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(msg).setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
                }
            }
        }
        else
        {
            // Unlike the door read, an invalid reply here always shows NoNetworkConnection,
            // because each command comes from a user action.
            Log.d("MARKTEST", "MARKTEST:  server result: " + resultJson);
            if (lumaniApp.alreadyStartDoorAccessFragment == 0)
                return;//program is quiting
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoNetworkConnection)).setNegativeButton(getString(R.string.OK), null).show();
                    }
                });
            }
        }
    }
    /**
     * Empties the door list right away on the calling thread under its lock, and posts the adapter
     * refresh to the UI thread. onStart calls it before the first read, so doors from an earlier
     * visit are not shown while that read runs.
     */
    public void ClearDoorManageArray()
    {
        synchronized (lumaniApp.mutexDoorManagementList) {
            lumaniApp.doormanagelist_array.clear();
        }
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewAdapter.notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * Reads the doors on a new thread. s_firsttime 1 shows the spinner around the read, while 0
     * keeps the timer-driven refreshes quiet. s_showErr passes straight to DoReadDoorManage.
     */
    public void DoReadDoorManageinThread(final int s_showErr,final int s_firsttime)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // A stopped fragment returns here, before any UI work.
                if((s_firsttime)==1) {
                    if (lumaniApp.alreadyStartDoorAccessFragment == 0)
                        return;
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(getActivity()!=null) {
                                    ProgressBar loadingProgress = (ProgressBar) getActivity().findViewById(R.id.doorManageloadingProgress);
                                    if (loadingProgress != null)
                                        loadingProgress.setVisibility(ProgressBar.VISIBLE);
                                }
                            }
                        });
                    }
                }
                DoReadDoorManage(s_showErr);// read door list
                 // Returning here also skips reloading the countdown, so no further read starts
                 // after onStop.
                 if (lumaniApp.alreadyStartDoorAccessFragment == 0)
                    return;//program is quiting
                if(s_firsttime==1) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressBar loadingProgress = (ProgressBar) getActivity().findViewById(R.id.doorManageloadingProgress);
                                if (loadingProgress != null)
                                    loadingProgress.setVisibility(ProgressBar.INVISIBLE);
                            }
                        });
                    }
                }
                // Reloaded even when the read failed, so refreshing continues. For example, with
                // timerDisplayWait 3 the next read starts on the third tick after this line.
                countDownDisplay=timerDisplayWait;
            }
        }
        ).start();
    }

    /**
     * Created in onActivityCreated. It reads doormanagelist_array directly, so any change to that
     * list must be followed by notifyDataSetChanged on the UI thread.
     */
    private ViewAdapter viewAdapter;
    private DragController 	mDragController;   // Object that sends out drag-drop events while a view is being moved.
    private DragLayer 		mDragLayer;        // The ViewGroup that supports drag-drop.

    /**
     * While true, a drag starts only from onLongClick and onTouch returns false at once. A plain
     * touch therefore never drags.
     */
    private boolean mLongClickStartsDrag = true; // If true, it takes a long click to start the drag operation.

    /**
     * Only the test button acts: it shows the tile view and locks the door list. Clicks on the
     * shield and other images registered with this listener do nothing here.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.doormanage_button_test) {
            ((FrameLayout) getActivity().findViewById(R.id.doormanage_tileview)).setVisibility(View.VISIBLE);
            setViewAndChildrenEnabled((RelativeLayout) getActivity().findViewById(R.id.doormanage_realview), false);
        }
    }

    @Override
    public boolean onLongClick(View v) {

        // We are starting a drag operation. But it's possible that the
        // user simply held the button down a little longer than it takes
        // to trigger a long click, and didn't intend to start the drag.
        if (mLongClickStartsDrag) {
            // See if the drag started. If isInTouchMode() is false, the drag didn't start.
            if (!v.isInTouchMode()) {
                // startDrag always returns true, so this is the only way a long click goes
                // unconsumed while drags are on.
                toast("isInTouchMode returned false. Try touching the view again.");
                return false;
            }
            return startDrag(v);
        }
        return false;
    }


    /**
     * Adds one Misc_Response to miscResponseList for each door row whose gateway passes the master
     * test, and returns 1 if any was added or 0 otherwise. For example, three rows where one has
     * isMaster "0" and haveMaster "1" add two entries and return 1. Most callers only use the
     * return value as a permission check; arm-all and disarm-all also send the list.
     */
    public int getAllowMiscResponseList(List<LumaniApp.Misc_Response> miscResponseList)
    {
        int getin=0;
        int i=0;
        for(i=0;i<lumaniApp.doormanagelist_array.size();i++) {
            boolean checkIsMaster = ((lumaniApp.doormanagelist_array.get(i).gw.isMaster != null) && (lumaniApp.doormanagelist_array.get(i).gw.isMaster.compareTo("1") == 0 ));

            checkIsMaster = checkIsMaster || (lumaniApp.doormanagelist_array.get(i).gw.haveMaster == null) || ((lumaniApp.doormanagelist_array.get(i).gw.haveMaster != null)&&(lumaniApp.doormanagelist_array.get(i).gw.haveMaster.compareTo("1") != 0));
            if(checkIsMaster==true) {
                String str_deviceid = lumaniApp.doormanagelist_array.get(i).device.deviceid;
                byte str_doorlockkindDI = lumaniApp.doormanagelist_array.get(i).device.doorlockkindDI;
                String str_devicemac = lumaniApp.doormanagelist_array.get(i).gw.devicemac;
                LumaniApp.Misc_Response mMisc_Response = lumaniApp.new Misc_Response();
                mMisc_Response.deviceid = str_deviceid;
                mMisc_Response.devicemac = str_devicemac;
                mMisc_Response.doorlockkindDI = str_doorlockkindDI;
                mMisc_Response.gmtminoffsetMin = String.valueOf(lumaniApp.getGMToffsetMin());
                miscResponseList.add(mMisc_Response);
                getin=1;
            }
        }
        return getin;
    }

    /**
     * Joins the fourteen door setting fields with commas. The gw105hads7rc14API mode appends
     * DOChange as a fifteenth. For example, arming D1 in that mode gives
     * "D1,255,255,255,255,16,1,1,255,0,0,1,1,1,16", and without the mode the string ends after the
     * fourteenth field.
     */
    public String buildDoorSettingString(String deviceid,String network,String wifihost,String iphost,String cmdport, String Logic, String nametag, String sim, String infoname, String infodescription, String ATInumber, String timing_arming, String timing_disarming, String ttpkey, String DOChange)
    {
        String Astr=null;
        if(lumaniApp.gw105hads7rc14API==1)
        {
            Astr=deviceid+","+network+","+wifihost+","+iphost+","+cmdport+","+Logic+","+nametag+","+sim+","+infoname+","+infodescription+","+ATInumber+","+timing_arming+","+timing_disarming+","+ttpkey+","+DOChange;
        }
        else {
            Astr=deviceid+","+network+","+wifihost+","+iphost+","+cmdport+","+Logic+","+nametag+","+sim+","+infoname+","+infodescription+","+ATInumber+","+timing_arming+","+timing_disarming+","+ttpkey;
        }
        return Astr;
    }

    /**
     * Every menu action is checked for permission first, and any refusal shows "Permission
     * Denied". On a gateway connection permission comes from CheckAllow against the masters list.
     * On a server connection at least one door row must pass the master test, and an empty door
     * list counts as a refusal.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Arming opens DoorCounterActivity with inarmflag 1 instead of sending a command from
            // here.
            case R.id.action_arm:
                int result=0;
                if(lumaniApp.connectionKind != 0) {
                    if(CheckAllow()==true) {

                        Intent intent1 = new Intent(getActivity(), DoorCounterActivity.class);
                        intent1.putExtra("incounterlag", 1);
                        intent1.putExtra("inarmflag", 1);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent1);
                    }
                    else
                    {
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                    }
                } else {
                    result=0;
                    if(lumaniApp.doormanagelist_array.size()!=0) {
                        List<LumaniApp.Misc_Response> miscResponseList = new ArrayList<LumaniApp.Misc_Response>();
                        result=getAllowMiscResponseList(miscResponseList);
                        if(result==1) {
                            Intent intent1 = new Intent(getActivity(), DoorCounterActivity.class);
                            intent1.putExtra("incounterlag", 1);
                            intent1.putExtra("inarmflag", 1);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent1);
                        }
                    }
                    if(result==0) {
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                    }
                }
                return true;

            // Arms every permitted door without asking which, using the same flag pairs as
            // onActivityResult case 1. On a gateway connection flag 9 has bit 0x08 set, so
            // DoDoorLockSetting uses the checked picker entries and ignores the list passed here.
            case R.id.action_armall:
                result=0;
                if(lumaniApp.doormanagelist_array.size()!=0) {
                    List<LumaniApp.Misc_Response> miscResponseList = new ArrayList<LumaniApp.Misc_Response>();
                    result=getAllowMiscResponseList(miscResponseList);
                    if(result==1) {
                        if(lumaniApp.settop_adjustmodel==1)
                            DoDoorLockSettinginThread("", 43, 43, 0, 0, "", "", miscResponseList, null, null, null);
                        else
                            DoDoorLockSettinginThread("", 9, 9, 0, 0, "", "", miscResponseList, null, null, null);
                    }
                }
                if(result==0) {
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                }
                return true;

            // Disarming picks devices first: nowSelectDisarm is set to 1, the device listing runs,
            // and the picker opens when rows arrive. onActivityResult case 1 then sends the
            // disarm.
            case R.id.action_disarm:
                result=0;
                if(lumaniApp.connectionKind != 0) {
                    if(CheckAllow()==true) {
                        nowSelectDisarm=1;
                        DoListAllDevicesShowSelectDevicesinThread();
                    }
                    else
                    {
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                    }
                } else {
                    if(lumaniApp.doormanagelist_array.size()!=0) {
                        List<LumaniApp.Misc_Response> miscResponseList = new ArrayList<LumaniApp.Misc_Response>();
                        result=getAllowMiscResponseList(miscResponseList);
                        if(result==1) {
                            nowSelectDisarm=1;
                            DoListAllDevicesShowSelectDevicesinThread();
                        }
                    }
                    if(result==0) {
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                    }
                }
                return true;
            // Disarms every permitted door directly: flag 41 for the set-top model or 9 otherwise,
            // with setflag 0.
            case R.id.action_disarmall:
                result=0;
                if(lumaniApp.doormanagelist_array.size()!=0) {
                    List<LumaniApp.Misc_Response> miscResponseList = new ArrayList<LumaniApp.Misc_Response>();
                    result=getAllowMiscResponseList(miscResponseList);
                    if(result==1) {
                        if(lumaniApp.settop_adjustmodel==1)
                            DoDoorLockSettinginThread("", 41, 0, 0, 0, "", "", miscResponseList, null, null, null);
                        else
                            DoDoorLockSettinginThread("", 9, 0, 0, 0, "", "", miscResponseList, null, null, null);
                    }
                }
                if(result==0) {
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                }
                return true;

            // The four allow actions open DoorAllowActivity with inallowflag 1 for allow, 2 for
            // allow all, 3 for disallow and 4 for disallow all. They use the server-style
            // door-list check whatever the connection kind.
            case R.id.action_allow:
                result=0;
                if(lumaniApp.doormanagelist_array.size()!=0) {
                    List<LumaniApp.Misc_Response> miscResponseList = new ArrayList<LumaniApp.Misc_Response>();
                    result=getAllowMiscResponseList(miscResponseList);
                    if(result==1) {
                        Intent intent1 = new Intent(getActivity(), DoorAllowActivity.class);
                        intent1.putExtra("inallowflag", 1);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent1);
                    }
                }
                if(result==0) {
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                }
                return true;
            case R.id.action_allowall:
                result=0;
                if(lumaniApp.doormanagelist_array.size()!=0) {
                    List<LumaniApp.Misc_Response> miscResponseList = new ArrayList<LumaniApp.Misc_Response>();
                    result=getAllowMiscResponseList(miscResponseList);
                    if(result==1) {
                        Intent intent1 = new Intent(getActivity(), DoorAllowActivity.class);
                        intent1.putExtra("inallowflag", 2);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent1);
                    }
                }
                if(result==0) {
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                }
                return true;
            case R.id.action_disallow:
                result=0;
                if(lumaniApp.doormanagelist_array.size()!=0) {
                    List<LumaniApp.Misc_Response> miscResponseList = new ArrayList<LumaniApp.Misc_Response>();
                    result=getAllowMiscResponseList(miscResponseList);
                    if(result==1){
                        Intent intent1 = new Intent(getActivity(), DoorAllowActivity.class);
                        intent1.putExtra("inallowflag", 3);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent1);
                    }
                }
                if(result==0) {
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                }
                return true;
            case R.id.action_disallowall:
                result=0;
                if(lumaniApp.doormanagelist_array.size()!=0) {
                    List<LumaniApp.Misc_Response> miscResponseList = new ArrayList<LumaniApp.Misc_Response>();
                    result=getAllowMiscResponseList(miscResponseList);
                    if(result==1){
                        Intent intent1 = new Intent(getActivity(), DoorAllowActivity.class);
                        intent1.putExtra("inallowflag", 4);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent1);
                    }
                }
                if(result==0) {
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                }
                return true;
            // Supervisors skip the password prompt: doorSupervisor or iamSupervisor at 1, or
            // isSupervisor at 8 or 9. Everyone else gets the password prompt, whose answer returns
            // to onActivityResult case 3.
            case R.id.action_counter:
                if((lumaniApp.doorSupervisor==1)||(lumaniApp.iamSupervisor==1)||(lumaniApp.isSupervisor==8)||(lumaniApp.isSupervisor==9))
                {
                    if(lumaniApp.connectionKind != 0) {
                        if(CheckAllow()==true) {
                            Intent intent1 = new Intent(getActivity(), DoorCounterActivity.class);
                            intent1.putExtra("incounterlag", 1);
                            intent1.putExtra("inarmflag", 0);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent1);
                        }
                        else
                        {
                            new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                        }
                    } else {
                        result=0;
                        if(lumaniApp.doormanagelist_array.size()!=0) {
                            List<LumaniApp.Misc_Response> miscResponseList = new ArrayList<LumaniApp.Misc_Response>();
                            result=getAllowMiscResponseList(miscResponseList);
                            if(result==1) {
                                Intent intent1 = new Intent(getActivity(), DoorCounterActivity.class);
                                intent1.putExtra("incounterlag", 1);
                                intent1.putExtra("inarmflag", 0);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent1);
                            }
                        }
                        if(result==0) {
                            new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                        }
                    }
                }
                else
                {
                    //ask admin password
                    AskIfSetSettingActivity(getString(R.string.Keyinpass), null, 3, getString(R.string.OK), null, getString(R.string.Cancel), getString(R.string.Password), "", null, null);
                }
                return true;
            // Opens ListGwActivity with incomewhere 1 after the same permission checks as arming.
            case R.id.action_usermanagement:
                result=0;
                if(lumaniApp.connectionKind != 0) {
                    if(CheckAllow()) {
                        Intent intent = new Intent(getActivity(), ListGwActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("incomewhere",1);
                        startActivity(intent);
                    }
                    else {
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                    }
                } else {
                    result = 0;
                    if (lumaniApp.doormanagelist_array.size() != 0) {
                        List<LumaniApp.Misc_Response> miscResponseList = new ArrayList<LumaniApp.Misc_Response>();
                        result=getAllowMiscResponseList(miscResponseList);
                        if(result==1){
                            Intent intent = new Intent(getActivity(), ListGwActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("incomewhere", 1);
                            startActivity(intent);
                        }
                    }
                    if(result==0) {
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                    }
                }
                return true;
            // Resetting the counter opens DoorCounterActivity with incounterlag 2, where the other
            // counter routes pass 1.
            case R.id.action_resetcounter:
                result=0;
                if(lumaniApp.doormanagelist_array.size()!=0) {
                    List<LumaniApp.Misc_Response> miscResponseList = new ArrayList<LumaniApp.Misc_Response>();
                    result=getAllowMiscResponseList(miscResponseList);
                    if(result==1){
                        Intent intent1 = new Intent(getActivity(), DoorCounterActivity.class);
                        intent1.putExtra("incounterlag", 2);
                        intent1.putExtra("inarmflag", 0);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent1);
                    }
                }
                if(result==0) {
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage("Permission Denied").setNegativeButton(getString(R.string.OK), null).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Caches the application object in the static lumaniApp field. Every other method reads that
     * field, so nothing may run before this. It also sets the action bar logo by the cobrand flag
     * and inflates the door screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("Fragment DoorAccess", "onCreateView");
        lumaniApp = (LumaniApp) getActivity().getApplicationContext();
        if(LumaniApp.cobrand==1)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.aegis_header_1);
        else
            ((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.header_1);
        View rootView = inflater.inflate(R.layout.activity_door_manage, container, false);

        return rootView;
    }
    /**
     * Static, so every instance shares it. It is assigned in onCreateView.
     */
    static LumaniApp lumaniApp;
    /**
     * Views are found through the activity rather than the returned root view, which relies on the
     * fragment's layout being part of the activity by now. The drag controller must exist before
     * setupViews, which connects it to the drag layer.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("Fragment DoorAccess", "onActivityCreated");

        super.onActivityCreated(savedInstanceState);
        // Allows StartMultiSlectActivity to open the picker until onDestroy clears the flag.
        lumaniApp.alreadyRunDoorAccessFragment=1;
        setHasOptionsMenu(true);

        // Forces the private sHasPermanentMenuKey flag of ViewConfiguration to false through
        // reflection, which makes the action bar show its overflow button even on devices with a
        // hardware menu key. Any failure, such as the field being absent, is ignored.
        try {
            ViewConfiguration config = ViewConfiguration.get(getActivity());
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

        mDragController = new DragController(getActivity());
        mDragController.setEndDragCallBack(this);
        FrameLayout mFrameLayout=(FrameLayout)getActivity().findViewById(R.id.doormanage_frameLayout);
        mFrameLayout.setBackgroundResource(R.drawable.cyancrystal);


        setupViews();
        // The spinner, tile view and test button all start hidden. The test button still gets its
        // click listener, so showing it later is enough to use it.
        getActivity().findViewById(R.id.doorManageloadingProgress).setVisibility(View.INVISIBLE);
        FrameLayout mTileView=(FrameLayout)getActivity().findViewById(R.id.doormanage_tileview);
        mTileView.setVisibility(View.GONE);
        button_test = (Button) getActivity().findViewById(R.id.doormanage_button_test);
        button_test.setOnClickListener(this);
        button_test.setVisibility(View.GONE);

        doormanage_detail_record = (ListView)getActivity().findViewById(R.id.doormanage_detail_record);
        viewAdapter = new ViewAdapter(getActivity());
        doormanage_detail_record.setAdapter(viewAdapter);
        doormanage_detail_record.setOnItemSelectedListener(this);
        doormanage_detail_record.setOnItemClickListener(this);
        // A long press opens DoorLockActivity for that row, passing its display name, deviceid and
        // gateway devicemac. The devicemac is empty when the row has no gateway. The press is
        // consumed, so no item click follows.
        doormanage_detail_record.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?>arg0,View arg1,final int position, long id)
            {
                Intent intent = new Intent((getActivity()), DoorLockActivity.class);
                intent.putExtra("indisplayname",lumaniApp.doormanagelist_array.get(position).device.displayname);
                intent.putExtra("ingroupname","");
                if(lumaniApp.doormanagelist_array.get(position).gw!=null)
                    intent.putExtra("indevicemac",lumaniApp.doormanagelist_array.get(position).gw.devicemac);
                else
                    intent.putExtra("indevicemac","");
                intent.putExtra("indeviceid",lumaniApp.doormanagelist_array.get(position).device.deviceid);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return true;
            }
        });

        // The set-top model waits three ticks between refreshes and reads at once with spinner and
        // errors, since its onStart only arms the countdown.
        if(lumaniApp.settop_adjustmodel==1) {
            timerDisplayWait=3;
            DoReadDoorManageinThread(1, 1);
        }
        // Starts with no pending icon change, so the first onStart sends nothing for it.
        icon_devicemac=null;
        icon_deviceid=null;
        icon_iconIdStr=null;

    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("Fragment DoorAccess", "onAttach");
    }

    /**
     * Lets background threads run again, starts the first door read or arms the countdown for it,
     * and then starts the monitor timer.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment DoorAccess", "onStart");
        lumaniApp.alreadyStartDoorAccessFragment=1;
        // cleared before a read can set it, so the list keeps reading the doors
        countDownDisplay=0;
        // Set-top model: the first read of each start comes from the timer after timerDisplayWait
        // ticks.
        if(lumaniApp.settop_adjustmodel==1) {
            countDownDisplay=timerDisplayWait;
        }
        else {
            if (lumaniApp.connectionKind != 0) {
                // Gateway connection: refreshes masters and devices so permission checks and alias
                // lookups use current data.
                DoListMastersDevicesinThread(0);
            }
            if (icon_iconIdStr != null) {
                // 0x100: set door icon
                DoDoorLockSettinginThread("", 256, 256, 0, 0, icon_devicemac, icon_deviceid, null, null, null, icon_iconIdStr);
                icon_devicemac=null;
                icon_deviceid=null;
                icon_iconIdStr=null;
            }
            // Runs before the read so the old rows disappear while the new ones load. The read
            // then reloads countDownDisplay, which starts the timer loop.
            ClearDoorManageArray();
            DoReadDoorManageinThread(1, 1);
        }
        //monitor---
        timerOn();

    }
    /**
     * Only logs. The background work stops in onStop instead.
     */
    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.d("MARKTEST","MARKTEST: DoorAccess onPause");
    }



    /**
     * Clearing the flag makes running threads return at their next check and skip UI work.
     * timerOff stops the ticks, so no new read starts.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d("MARKTEST","MARKTEST: DoorAccess onStop");
        lumaniApp.alreadyStartDoorAccessFragment=0;
        timerOff();

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Fragment DoorAccess", "onDestroyView");
    }
    /**
     * After this, StartMultiSlectActivity no longer opens the picker for a late handler message.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MARKTEST", "MARKTEST: DoorAccess onDestroy");
        lumaniApp.alreadyRunDoorAccessFragment = 0;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment DoorAccess", "onDetach");
    }
    /**
     * Set by onCreateOptionsMenu. enableMenu dereferences it, so that method must have run before
     * any background thread's posted UI work calls enableMenu.
     */
    private Menu myMenu;
    /**
     * Enables or disables all eleven door actions as one group. Background commands turn them off
     * while running and back on when done, so a second command cannot start from the menu
     * meanwhile.
     */
    public void enableMenu(boolean flag)
    {
        myMenu.findItem(R.id.action_arm).setEnabled(flag);
        myMenu.findItem(R.id.action_armall).setEnabled(flag);
        myMenu.findItem(R.id.action_disarm).setEnabled(flag);
        myMenu.findItem(R.id.action_disarmall).setEnabled(flag);
        myMenu.findItem(R.id.action_allow).setEnabled(flag);
        myMenu.findItem(R.id.action_allowall).setEnabled(flag);
        myMenu.findItem(R.id.action_disallow).setEnabled(flag);
        myMenu.findItem(R.id.action_disallowall).setEnabled(flag);
        myMenu.findItem(R.id.action_counter).setEnabled(flag);
        myMenu.findItem(R.id.action_resetcounter).setEnabled(flag);
        myMenu.findItem(R.id.action_usermanagement).setEnabled(flag);
    }
    /**
     * Clears the menu before inflating so repeated calls do not duplicate items, then picks which
     * items are visible. Gateway connection shows arm and counter; server connection adds allow.
     * Supervisor levels 8 and 9 also see user management in both cases. Hidden items stay in the
     * menu and are still toggled by enableMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        inflater.inflate(R.menu.doormanagemenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        myMenu=menu;
        if(lumaniApp.connectionKind != 0) {
            for (int i = 0; i < menu.size(); ++i) {
                if((lumaniApp.isSupervisor==8)||(lumaniApp.isSupervisor==9))
                {
                    if((menu.getItem(i).getItemId()==R.id.action_arm)||(menu.getItem(i).getItemId()==R.id.action_counter)||(menu.getItem(i).getItemId()==R.id.action_usermanagement))
                    {
                        menu.getItem(i).setVisible(true);
                    }
                    else
                    {
                        menu.getItem(i).setVisible(false);
                    }
                }
                else {
                    if ((menu.getItem(i).getItemId() == R.id.action_arm) || (menu.getItem(i).getItemId() == R.id.action_counter)) {
                        menu.getItem(i).setVisible(true);
                    } else {
                        menu.getItem(i).setVisible(false);
                    }
                }
            }
        }
        else
        {
            for (int i = 0; i < menu.size(); ++i) {
                if((lumaniApp.isSupervisor==8)||(lumaniApp.isSupervisor==9))
                {
                    if((menu.getItem(i).getItemId()==R.id.action_arm)||(menu.getItem(i).getItemId()==R.id.action_allow)||(menu.getItem(i).getItemId()==R.id.action_counter)||(menu.getItem(i).getItemId()==R.id.action_usermanagement))
                    {
                        menu.getItem(i).setVisible(true);
                    }
                    else
                    {
                        menu.getItem(i).setVisible(false);
                    }
                }
                else {
                    if ((menu.getItem(i).getItemId() == R.id.action_arm) || (menu.getItem(i).getItemId() == R.id.action_allow) || (menu.getItem(i).getItemId() == R.id.action_counter)) {
                        menu.getItem(i).setVisible(true);
                    } else {
                        menu.getItem(i).setVisible(false);
                    }
                }
            }
        }
    }
    /**
     * Remembers the tapped row. In the two-step layout it shows that row's open button for five
     * ticks by redrawing the list. Otherwise it opens the tile view and locks the list until the
     * shield drag ends.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        currentTouchItemIndex=position;
        if(use2StepButtonUI==1)
        {
            inTouching=1;
            countDownTouching=5;
            // A stopped fragment skips the redraw, so the button appears only after the next
            // start.
            if(lumaniApp.alreadyStartDoorAccessFragment==0)
                return;
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        else
        {
            FrameLayout mTileView = (FrameLayout) getActivity().findViewById(R.id.doormanage_tileview);
            mTileView.setVisibility(View.VISIBLE);

            setViewAndChildrenEnabled((RelativeLayout) getActivity().findViewById(R.id.doormanage_realview), false);
        }
    }
    /**
     * Shows a short toast with the selected position for 1000 ms through lumaniApp.myToast.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        lumaniApp.myToast("MARKTEST, onItemSelected " +position, 1000);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    /*
 Touch a view and move.
 */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        final int action = ev.getAction();
        boolean handledHere = false;


            if (mLongClickStartsDrag) {
                // Drag logic is handled in the long click handler.
                return false;
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    handledHere = startDrag(v);
                    if(handledHere)
                        v.performClick();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            return handledHere;

    }

    /**
     * Hands the view to DragController as both the dragged view and its drag info, in move mode,
     * with the drag layer as source. It always returns true.
     */
    public boolean startDrag(View v) {

        mDragController.startDrag(v, mDragLayer, v, DragController.DRAG_ACTION_MOVE);
        return true;
    }

    public void onClickWglxy(View b) {
    }

    /**
     * Adds a new 500x500 shield centred on the full display size and makes this fragment its
     * click, long-click and touch listener. For example, on a 1080x1920 display it is placed at x
     * 290 and y 710. A display narrower than 500 pixels gives a negative offset.
     */
    public void addSlideOutView() {
        // Centre a 500x500 shield image on the screen
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wmanager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        wmanager.getDefaultDisplay().getMetrics(dm);
        int curWidth = dm.widthPixels;
        int curHeight = dm.heightPixels;
        int newModWidth=500;
        int newModHeight=500;
        MyAbsoluteLayout.LayoutParams intersectLayoutParams = new MyAbsoluteLayout.LayoutParams(newModWidth, newModHeight, (curWidth-newModWidth)/2, (curHeight-newModHeight)/2);
        ImageView newImage = new ImageView(getActivity());


        newImage.setImageResource(R.drawable.shield);
        newImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        mDragLayer.addView(newImage, intersectLayoutParams);


        newImage.setOnClickListener(this);
        newImage.setOnLongClickListener(this);
        newImage.setOnTouchListener(this);
    }
    /**
     * Removes the tracked slide-out view from the drag layer if one is set.
     */
    public void removeSlideOutView() {
        if(slideOutView != null) {
            mDragLayer.removeView(slideOutView);
            slideOutView = null;
        }
    }
    /**
     * Connects the drag layer and controller both ways and registers the layer as the only drop
     * target. Image1, Image2 and Text1 get their listeners but are hidden. The visible drag object
     * is the shield that addSlideOutView adds.
     */
    private void setupViews() {
        DragController dragController = mDragController; 	   // Holds the MyAbsoluteLayout and generates drag-related events.
        mDragLayer = 		     (DragLayer) 	 getActivity().findViewById(R.id.doormanage_drag_layer);     // The ViewGroup that coordinates all the sub views
        mDragLayer.setDragController(mDragController);
        dragController.addDropTarget(mDragLayer);

        ImageView Image1 =  	  		 (ImageView) 	getActivity().findViewById(R.id.doormanage_Image1);
        ImageView Image2 =  	  		 (ImageView) 	getActivity().findViewById(R.id.doormanage_Image2);

        Image1.setOnClickListener(this);
        Image1.setOnLongClickListener(this);
        Image1.setOnTouchListener(this);
        Image2.setOnClickListener(this);
        Image2.setOnLongClickListener(this);
        Image2.setOnTouchListener(this);
        TextView Text1 =  	  		 (TextView) 	getActivity().findViewById(R.id.doormanage_Text1);

        Text1.setOnLongClickListener(this);
        Text1.setOnTouchListener(this);
        Text1.setVisibility(View.GONE);
        Image1.setVisibility(View.GONE);
        Image2.setVisibility(View.GONE);
        addSlideOutView();
    }

    /**
     * Draws each row straight from lumaniApp.doormanagelist_array, so the list must change only on
     * the UI thread before notifyDataSetChanged. convertView is ignored, so each call inflates a
     * new row.
     */
    private class ViewAdapter extends BaseAdapter {
        private Context context;
        public ViewAdapter(Context context) {
            super();
            this.context = context;
        }
        @Override
        public int getCount() {
            // A null list shows no rows instead of throwing.
            if(lumaniApp.doormanagelist_array==null)
                return 0;
            else
                return lumaniApp.doormanagelist_array.size();
        }
        @Override
        public Object getItem(int posit) {
            // A position past the end returns an empty string rather than null.
            if (lumaniApp.doormanagelist_array == null)
                return null;
            else if(posit>=lumaniApp.doormanagelist_array.size())
                return "";
            else
                return lumaniApp.doormanagelist_array.get(posit);
        }
        @Override
        public long getItemId(int posit) {
            // The item id is the position itself, so ids change whenever rows move.
            return posit;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            TextView text1;
            TextView text2;
            TextView text3;
            TextView text4;
            FrameLayout frameLayout_1;
            LinearLayout linearLayout_11;
            LinearLayout linearLayout_3;
            LinearLayout linearLayout_panel;
            ImageView image;
            Button doorOpenButton;
            Button doorReadDataButton;
            Button button;
            LayerDrawable myLayerDrawable;
            Drawable[] layer;
            Resources resources;
            if(use2StepButtonUI==1) {
                View view1;
                LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view1 = inflater1.inflate(R.layout.dooraccessdetailitem, null);
                text1 = (TextView) view1.findViewById(R.id.dooraccessdetailitem_text11);
                text2 = (TextView) view1.findViewById(R.id.dooraccessdetailitem_text12);
                text3 = (TextView) view1.findViewById(R.id.dooraccessdetailitem_text13);
                frameLayout_1 = (FrameLayout) view1.findViewById(R.id.dooraccessdetailitem_linearLayout_1);
                linearLayout_11 = (LinearLayout) view1.findViewById(R.id.dooraccessdetailitem_linearLayout_11);
                doorOpenButton = (Button) view1.findViewById(R.id.dooraccessdetailitem_button_open);

                // Only the row at currentTouchItemIndex gets a working open button, and only while
                // inTouching is 1. Every other row hides its button.
                doorOpenButton.setBackgroundResource(R.drawable.confirm_button);
                if((inTouching==1)&&(currentTouchItemIndex==pos)) {
                    doorOpenButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Fades the button out, then checks permission. Master access allows
                            // the open at once; otherwise the phone must be within range of the
                            // gateway's GPS position.
                            v.startAnimation(new AlphaAnimation(1, 0));
                            boolean allowdo=false;
                            boolean checkIsMaster = ((lumaniApp.doormanagelist_array.get(currentTouchItemIndex).gw.isMaster != null) && (lumaniApp.doormanagelist_array.get(currentTouchItemIndex).gw.isMaster.compareTo("1") == 0 ));

                            checkIsMaster = checkIsMaster || (lumaniApp.doormanagelist_array.get(currentTouchItemIndex).gw.haveMaster == null) || ((lumaniApp.doormanagelist_array.get(currentTouchItemIndex).gw.haveMaster != null)&&(lumaniApp.doormanagelist_array.get(currentTouchItemIndex).gw.haveMaster.compareTo("1") != 0));
                            if(checkIsMaster==true)
                               allowdo=true;
                            else {
                                // A latitude or longitude of exactly 0 counts as no position, for
                                // the gateway as well as for the phone.
                                double d_latitude = lumaniApp.doormanagelist_array.get(currentTouchItemIndex).gw.latitude;
                                double d_longtitude = lumaniApp.doormanagelist_array.get(currentTouchItemIndex).gw.longitude;
                                double nowlatitude = lumaniApp.nowLatitude;
                                double nowlongtitude = lumaniApp.nowLongitude;
                                if((d_latitude==0) || (d_longtitude==0))
                                {
                                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage(getString(R.string.GwNoGps)).setNegativeButton(getString(R.string.OK), null).show();
                                }
                                else if((nowlatitude==0) || (nowlongtitude==0))
                                {
                                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage(getString(R.string.UserNoGps)).setNegativeButton(getString(R.string.OK), null).show();
                                }
                                else {
                                    // distance() is scaled by 1000 before the comparison with
                                    // lumaniApp.distanceNotify. For example, a result of 0.05
                                    // becomes 50, which passes when distanceNotify is above 50.
                                    double distanceInMeters = lumaniApp.distance(d_latitude, d_longtitude, nowlatitude, nowlongtitude);
                                    distanceInMeters = distanceInMeters * 1000; //km unit
                                    if (distanceInMeters < lumaniApp.distanceNotify) {
                                        allowdo = true;
                                    } else {
                                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage(getString(R.string.UserGpsNotInRange)).setNegativeButton(getString(R.string.OK), null).show();
                                    }
                                }
                            }
                            if(allowdo==true) {
                                // Sends the same open command as the shield drag, for the row at
                                // currentTouchItemIndex.
                                String devicemac = lumaniApp.doormanagelist_array.get(currentTouchItemIndex).gw.devicemac;
                                String deviceid = lumaniApp.doormanagelist_array.get(currentTouchItemIndex).device.deviceid;
                                int autolocksec=0;
                                if(lumaniApp.settop_adjustmodel==1)
                                    autolocksec=9;
                                // 0x8000: open door
                                DoDoorLockSettinginThread("1", 32768, 0, 0,autolocksec, devicemac, deviceid, null, null, null, null);

                                if(autolocksec!=0)
                                {
                                    Toast.makeText(getActivity(), "Auto Lock in " + autolocksec + "secs", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Cleared even when the open was refused, so the next redraw of the
                            // row shows no button.
                            inTouching = 0;

                        }
                    });
                }
                else
                {
                    doorOpenButton.setVisibility(View.GONE);
                }
                // A short click does nothing. A long press on a server connection opens
                // DoorIconsActivity with request code 2, so onActivityResult case 2 sends the
                // chosen icon. The press is consumed even on a gateway connection, where nothing
                // happens.
                doorReadDataButton = (Button)view1.findViewById(R.id.dooraccessdetailitem_button_icon);
                doorReadDataButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)
                    {
                    }
                });
                doorReadDataButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(lumaniApp.connectionKind == 0)
                        {
                            v.startAnimation(new AlphaAnimation(1, 0));

                            String deviceid="";
                            String keymac = "";
                            Intent intent = new Intent((getActivity()), DoorIconsActivity.class);
                            // Falls back to empty strings when pos no longer fits the list.
                            if((lumaniApp.doormanagelist_array.size()!=0)&&(pos<lumaniApp.doormanagelist_array.size())) {
                                deviceid=lumaniApp.doormanagelist_array.get(pos).device.deviceid;
                                keymac=lumaniApp.doormanagelist_array.get(pos).gw.devicemac;
                            }
                            intent.putExtra("indeviceid", deviceid);
                            intent.putExtra("indevicemac", keymac);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivityForResult(intent, 2);
                        }
                        return true;
                    }
                });
                int position=pos;
                if (position >= lumaniApp.doormanagelist_array.size()) {
                    Log.d("MARKTEST", "MARKTEST: ?????DoorAccess getView, position error  ");
                    return view1;
                }
                if (lumaniApp.doormanagelist_array == null) {
                    Log.d("MARKTEST", "MARKTEST: ?????DoorAccess getView, null  ");
                }
                else {
                    // This layout puts the name in text2 and the description in text1, the reverse
                    // of the second layout.
                    text2.setText(lumaniApp.doormanagelist_array.get(position).name);
                    text1.setText(lumaniApp.doormanagelist_array.get(position).description);
                    // Only rows of kind 0 get an icon and a status line. Other kinds show just
                    // their texts.
                    if(lumaniApp.doormanagelist_array.get(position).device.doorlockkindDI==(byte)0)
                    {
                        int doorIcontype=0;
                        // On a server connection the row's doorIconId picks the index into the
                        // defaultDoorsImage arrays. The gateway connection always uses 0. For
                        // example, "2" selects the third image of each set.
                        if((lumaniApp.connectionKind == 0) &&(lumaniApp.doormanagelist_array.get(position).device.doorIconId!=null) && (lumaniApp.doormanagelist_array.get(position).device.doorIconId.compareTo("")!=0)){
                            doorIcontype=Integer.valueOf(lumaniApp.doormanagelist_array.get(position).device.doorIconId);
                        }
                        resources = getResources();
                        layer = new Drawable[2];

                        int Incon = lumaniApp.defaultDoorsImage_g[doorIcontype];
                        image = (ImageView)view1.findViewById(R.id.dooraccessdetailitem_image);
                        // The shield overlay is shown only when arming is "1".
                        if(lumaniApp.doormanagelist_array.get(position).device.arming.compareTo("1")==0)
                        {

                            Log.d("MARKTEST","arming 1");
                            image.setImageDrawable(getResources().getDrawable(R.drawable.shield));
                        }
                        else
                        {
                            Log.d("MARKTEST","arming 0");
                            image.setVisibility(View.GONE);
                        }
                        // The touched row uses the _s image and hides its texts and shield,
                        // leaving room for the open button.
                        if((inTouching==1)&&(currentTouchItemIndex==pos)) {
                            frameLayout_1.setBackgroundResource(lumaniApp.defaultDoorsImage_s[doorIcontype]);
                            linearLayout_11.setVisibility(View.INVISIBLE);
                            image.setVisibility(View.GONE);
                        }
                        else {
                            // Icon colour: red set when both LSS and DSS are "1". Yellow when
                            // exactly one of them is "1" or DW is "0". Green otherwise. For
                            // example, LSS "1" with DSS "0" gives yellow.
                            if ((lumaniApp.doormanagelist_array.get(position).device.doorlockLSSDI.compareTo("1") == 0) && (lumaniApp.doormanagelist_array.get(position).device.doorlockDSSDI.compareTo("1") == 0)) {
                                Incon = lumaniApp.defaultDoorsImage_r[doorIcontype];
                            } else if (((lumaniApp.doormanagelist_array.get(position).device.doorlockLSSDI.compareTo("1") == 0) && (lumaniApp.doormanagelist_array.get(position).device.doorlockDSSDI.compareTo("1") != 0)) || ((lumaniApp.doormanagelist_array.get(position).device.doorlockLSSDI.compareTo("1") != 0) && (lumaniApp.doormanagelist_array.get(position).device.doorlockDSSDI.compareTo("1") == 0)) || (lumaniApp.doormanagelist_array.get(position).device.doorlockDWDI.compareTo("0") == 0)) {
                                Incon = lumaniApp.defaultDoorsImage_y[doorIcontype];
                            } else {
                                Incon = lumaniApp.defaultDoorsImage_g[doorIcontype];
                            }


                            // A nonzero result code stacks back4 over the icon in a LayerDrawable,
                            // marking the row's last command as failed.
                            if (lumaniApp.doormanagelist_array.get(position).resultcode != 0) {
                                layer[0] = resources.getDrawable(Incon);
                                layer[1] = resources.getDrawable(R.drawable.back4);
                                myLayerDrawable = new LayerDrawable(layer);
                                frameLayout_1.setBackgroundDrawable(myLayerDrawable);
                            } else {
                                frameLayout_1.setBackgroundResource(Incon);
                            }
                        }
                        // Status text: "Door Opened" in red when LSS and DSS are both "1". When
                        // only one is "1", DSS takes precedence over LSS. DW "0" gives EW when
                        // doorlockenableDO is 0 and ATS otherwise. Anything else reads "Door
                        // Locked".
                        if ((lumaniApp.doormanagelist_array.get(position).device.doorlockLSSDI.compareTo("1") == 0) && (lumaniApp.doormanagelist_array.get(position).device.doorlockDSSDI.compareTo("1") == 0)) {
                            String textStr="";
                            String s_color = "#FF0000";
                            String armString = "<font color='" + s_color + "'>Door Opened</font>";
                            textStr=textStr+armString;
                            text3.setText(Html.fromHtml(textStr), TextView.BufferType.SPANNABLE);
                        } else if (((lumaniApp.doormanagelist_array.get(position).device.doorlockLSSDI.compareTo("1") == 0) || (lumaniApp.doormanagelist_array.get(position).device.doorlockDSSDI.compareTo("1") == 0)) || (lumaniApp.doormanagelist_array.get(position).device.doorlockDWDI.compareTo("0") == 0)) {
                            String textStr="";
                            if (lumaniApp.doormanagelist_array.get(position).device.doorlockDSSDI.compareTo("1") == 0) {
                                String s_color = "#000000";
                                String armString = "<font color='" + s_color + "'>DSS</font>";
                                textStr=textStr+armString;
                            } else if(lumaniApp.doormanagelist_array.get(position).device.doorlockLSSDI.compareTo("1") == 0) {
                                String s_color = "#000000";
                                String armString = "<font color='" + s_color + "'>LSS</font>";
                                textStr=textStr+armString;
                            }
                            else if (lumaniApp.doormanagelist_array.get(position).device.doorlockDWDI.compareTo("0") == 0) {
                                if(lumaniApp.doormanagelist_array.get(position).device.doorlockenableDO==0)
                                {
                                    String s_color = "#000000";
                                    String armString = "<font color='" + s_color + "'>EW</font>";
                                    textStr=textStr+armString;
                                }
                                else {
                                    String s_color = "#000000";
                                    String armString = "<font color='" + s_color + "'>ATS</font>";
                                    textStr=textStr+armString;
                                }
                            }
                            text3.setText(Html.fromHtml(textStr), TextView.BufferType.SPANNABLE);
                        } else {
                            String s_color = "#000000";
                            String armString = "<font color='" + s_color + "'>Door Locked</font>";
                            text3.setText(Html.fromHtml(armString), TextView.BufferType.SPANNABLE);
                        }
                    }
                }
                return view1;
            }
            // Second layout: its optional sections are hidden, and the badge text4 and the panel
            // background carry the state.
            View view2;
            LayoutInflater inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view2 =  inflater2.inflate(R.layout.doormanagedetailitem, null);
            text1 = (TextView)view2.findViewById(R.id.doormanagedetailitem_text1);
            text2 = (TextView)view2.findViewById(R.id.doormanagedetailitem_text2);
            text3 = (TextView)view2.findViewById(R.id.doormanagedetailitem_text3);
            linearLayout_11 = (LinearLayout)view2.findViewById(R.id.doormanagedetailitem_linearLayout_2);
            linearLayout_3 = (LinearLayout)view2.findViewById(R.id.doormanagedetailitem_linearLayout_3);
            linearLayout_11.setVisibility(View.GONE);
            linearLayout_3.setVisibility(View.GONE);
            linearLayout_panel=(LinearLayout) view2.findViewById(R.id.doormanagedetailitem_linearLayout);
            int position=pos;
            if (position >= lumaniApp.doormanagelist_array.size()) {
                Log.d("MARKTEST", "MARKTEST: ?????DoorAccess getView, position error  ");
                return view2;
            }
            if (lumaniApp.doormanagelist_array == null) {
                Log.d("MARKTEST", "MARKTEST: ?????DoorAccess getView, null  ");
            }
            else {
                // The badge starts blank on a green bar and is changed only when a state below
                // needs it.
                text4=(TextView)view2.findViewById(R.id.doormanagedetailitem_text11);
                text4.setTextSize(15);
                text4.setText("");
                text4.setTextColor(Color.WHITE);
                text4.setBackgroundResource(R.drawable.lock_bar_indicate_g);
                // Kind 0: DW "0" wins and shows EW or ATS on a red bar. Otherwise LSS or DSS at
                // "1" shows "DSS/LSS" in red.
                if(lumaniApp.doormanagelist_array.get(position).device.doorlockkindDI==(byte)0)
                {
                    if(lumaniApp.doormanagelist_array.get(position).device.doorlockDWDI.compareTo("0")==0)
                    {
                        if(lumaniApp.doormanagelist_array.get(position).device.doorlockenableDO==0)
                        {
                            text4.setText("EW");
                        }
                        else {
                            text4.setText("ATS");
                        }
                        text4.setTextColor(Color.WHITE);
                        text4.setBackgroundResource(R.drawable.lock_bar_indicate_r);
                    }
                    else if((lumaniApp.doormanagelist_array.get(position).device.doorlockLSSDI.compareTo("1")==0) || (lumaniApp.doormanagelist_array.get(position).device.doorlockDSSDI.compareTo("1")==0))
                    {
                        text4.setText("DSS/LSS");
                        text4.setTextColor(Color.WHITE);
                        text4.setBackgroundResource(R.drawable.lock_bar_indicate_r);
                    }
                }
                else if((lumaniApp.doormanagelist_array.get(position).device.doorlockkindDI==(byte)1) || (lumaniApp.doormanagelist_array.get(position).device.doorlockkindDI==(byte)2))
                {
                    if(lumaniApp.doormanagelist_array.get(position).device.DIvalue.compareTo("1")==0) {
                        text4.setText("DSS/LSS");
                        text4.setTextColor(Color.WHITE);
                        text4.setBackgroundResource(R.drawable.lock_bar_indicate_r);
                    }
                }
                else if(lumaniApp.doormanagelist_array.get(position).device.doorlockkindDI==(byte)3)
                {

                    if (lumaniApp.doormanagelist_array.get(position).device.DIvalue.compareTo("0") == 0) {
                        text4.setText("EW");
                        text4.setBackgroundResource(R.drawable.greenredanimation2);
                        AnimationDrawable animationDrawable = (AnimationDrawable)text4.getBackground();
                        animationDrawable.start();
                    }
                }
                // The row button is reset and then hidden, so this layout shows no button.
                button=(Button)view2.findViewById(R.id.button_doormanagedetailitem);
                button.setBackgroundResource(R.drawable.short_button_green);
                button.setText("");
                button.setTypeface(null, Typeface.BOLD);
                button.setEnabled(true);
                button.setTextSize(15);
                button.setVisibility(View.GONE);
                text1.setText(lumaniApp.doormanagelist_array.get(position).name);
                text2.setText(lumaniApp.doormanagelist_array.get(position).description);
                resources = getResources();
                layer = new Drawable[2];
                int Incon;
                // The panel uses thermo_panel, with back4 layered on top when the row's result
                // code is nonzero.
                Incon = R.drawable.thermo_panel;
                if (lumaniApp.doormanagelist_array.get(position).resultcode != 0) {
                    layer[0] = resources.getDrawable(Incon);
                    layer[1] = resources.getDrawable(R.drawable.back4);
                    myLayerDrawable = new LayerDrawable(layer);
                    linearLayout_panel.setBackgroundDrawable(myLayerDrawable);
                } else {
                    linearLayout_panel.setBackgroundResource(Incon);
                }
            }
            return view2;
        }
        public void addImage(final int icon) {
        }
        public void addText(final String text) {
        }
        public void remove(final int position)
        {
        }

        public void removeAll()
        {
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("Fragment DoorAccess", "onResume");
    }

    /**
     * Shows a short toast on the host activity. onLongClick uses it to report that a drag could
     * not start.
     */
    public void toast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
    public void trace(String message)
    {
    }

}
