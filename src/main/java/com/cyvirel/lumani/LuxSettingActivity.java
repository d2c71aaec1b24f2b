/*
 * Binds an illuminance-reporting device to a light, calibrates how much lux the light adds per
 * dimming percent, and turns chosen lux targets into on and standby dimming levels that are saved,
 * exported as a scene template or returned to the caller. Calibration is a chain of numbered
 * states run on the main thread through luxSettingStateHandler; states that need the server start
 * a worker thread, and that worker queues the next state. A one-second Timer drives the timed
 * waits, reading lux every ten seconds while calibrationTimerCount counts down. Progress lines go
 * to a shared log list shown by ViewAdapter.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener for the buttons and its own change listener for both lux
 * seek bars; the item-click hook is present but does nothing.
 */
public class LuxSettingActivity extends AppCompatActivity
                                    implements View.OnClickListener,
                                               AdapterView.OnItemClickListener,
                                               SeekBar.OnSeekBarChangeListener
                        {
	
	/**
	 * Latest illuminance string of the bound device, written by getLuxValuesByDeviceid; it becomes
	 * "" when that device is missing from the freshly loaded list, and calibration then reads it
	 * as 0 lux.
	 */
	public String sensorlux = "";
	/**
	 * Last state string reported for indeviceid by an on/off reply; a reply whose signalstrength
	 * is "0" leaves the previous value in place.
	 */
	public String state = "";
	/**
	 * Label of the bound device that ShowView puts on the binding text view; only
	 * getShowNameByDeviceid writes it, and only for a non-empty deviceid.
	 */
	public String displayname_bindlux = "";
	/**
	 * "1" while the activate box is checked and "0" otherwise; onCreate or a successful save reply
	 * may replace it with a non-empty incoming value, and saving refuses to run while it is null
	 * or "".
	 */
	public String current_enablelux = "0";
	/**
	 * deviceid of the bound device. Null or "" means nothing is bound, which makes state 0 stop
	 * calibration; choosing the clear entry in the picker stores "".
	 */
	public String current_bindlux = null;
	/**
	 * Last state number handed to luxsetting_state_machine; it is written at the start of every
	 * run, including for numbers the switch does not handle.
	 */
	public int currentLuxsettingState = 0;
	/**
	 * Calibration phase handed to DoReadAllDevices: 1 initial read, 2 waiting for lux to fall, 3
	 * waiting for it to rise, 4 waiting for it to fall again; 0 means a plain list refresh with no
	 * state change.
	 */
	public int currentCalibrationProgress = 0;
	/**
	 * Lux values are decimal strings, the form they take in server records and result extras; null
	 * or "" means unset. setlux and standbylux are the user targets, offlux and onlux the readings
	 * with the light off and on, ambientlux the base the percent formula subtracts.
	 */
	public String setlux = null;
	public String offlux = null;
	public String ambientlux = null;
	public String onlux = null;
	public String standbylux = null;
	/**
	 * Reading taken in phase 1; phase 2 keeps waiting until a reading drops below it.
	 */
	public String initSensorLux = null;
	/**
	 * Length of each timed wait in seconds; log lines also show elapsed time as this total minus
	 * the remaining count, so with 110 left they print 10 seconds.
	 */
	public static int totalCalibrationTimerCount = 120;
	/**
	 * Counts down once per tick in monitorAction; 0 means no wait is running, and setting it to 0
	 * from DoReadAllDevices ends a wait early.
	 */
	public int calibrationTimerCount = 0;      // unit: second
	public static int defaultMaxLux = 900;     // lux seek bars use this maximum unless onlux is higher

	
	/**
	 * Derived in state 30 as (onlux - offlux) / 100, lux per dimming percent; 0 means not
	 * calibrated, which disables both seek bars and blocks saving.
	 */
	public double gradient = 0.0;              // if (lux > ambientlux) ==> bright_percent = (lux - ambientlux)/gradient
	
	
	/**
	 * Views found in onCreate; both seek bars report to this activity, and the buttons reach
	 * onClick, which tells them apart by view id.
	 */
	static SeekBar luxsetting_standby_lux_seekbar;
	static SeekBar luxsetting_lux_seekbar;
	static CheckBox luxsetting_activate_checkbox;
	static Button luxsetting_button_bind1;
	static Button luxsetting_save_button;
	static Button luxsetting_button_calibration;
	static Button luxsetting_button_cancel;
	TextView textview_autolux;
	TextView textview_standbylux;
	TextView textview_currentlux;
	TextView luxsetting_textview_bind1;
	/**
	 * Shows the calibration log through viewAdapter, one row per entry of
	 * lumaniApp.luxsettingstatemessage_array.
	 */
	private ListView                     luxsetting_detail_record;
	
	private ViewAdapter                   viewAdapter;
	
	/**
	 * Running suffix for scene ids in do_report_scene_template; being static, it keeps counting
	 * across instances of this activity within the process.
	 */
	static int idIndex = 0;


	
	
    /**
     * Application object, set in onCreate; it holds the shared device, choice and log lists with
     * their lock objects, connectionKind, and the methods that talk to the server.
     */
    static LumaniApp lumaniApp;

	
	private static final int MSG_READ_DEVICES = 1;
	
    /**
     * Values from the starting intent, read once in onCreate; the working fields below start as
     * copies, so these keep what the caller passed in.
     */
    public static String    indeviceid;
    public static String    indevicemac;
    public static String    ingroupname;
    public static String    indisplayname;
    public static String    inonlevel1;
    public static String    inonlevel2;
    public static String    inonlevel3;
    public static String    inonlevel4;
    public static String    instandbylevel1;
    public static String    instandbylevel2;
    public static String    instandbylevel3;
    public static String    instandbylevel4;
    public static String    inoncolor1;
    public static String    inonbright1;
    public static String    inoncolor2;
    public static String    inonbright2;
    public static String    instandbycolor1;
    public static String    instandbybright1;
    public static String    instandbycolor2;
    public static String    instandbybright2;
	/**
	 * 1 selects color-temperature handling: state 11 splits full dimming by the on colors, and
	 * adjustOnStandbyBySetLux sets brightness plus color-split levels in the connectionKind 0
	 * case; other values treat all four channels alike.
	 */
	public static int       incolortemp;
	
    public static String    inbindlux;
    public static String    inenablelux;
    public static String    insetlux;
    public static String    instandbylux;
    public static String    inonlux;
    public static String    inofflux;
    public static String    inambientlux;
    public static double    ingradient;

    
    /**
     * Working on and standby settings, static so all code in the class shares one copy;
     * adjustOnStandbyBySetLux and a save reply change them, and finishWithResult and the scene
     * export send them out.
     */
    public static String    onlevel1;
    public static String    onlevel2;
    public static String    onlevel3;
    public static String    onlevel4;
    public static String    standbylevel1;
    public static String    standbylevel2;
    public static String    standbylevel3;
    public static String    standbylevel4;
    public static String    oncolor1;
    public static String    onbright1;
    public static String    oncolor2;
    public static String    onbright2;
    public static String    standbycolor1;
    public static String    standbybright1;
    public static String    standbycolor2;
    public static String    standbybright2;
	
    
	/**
	 * A Handler built with no arguments binds to the thread that constructs the activity, the main
	 * thread, so runnables posted to these from worker or timer threads run on the main thread.
	 */
	private Handler                         mHandler1 = new Handler();
	
    /**
     * Timer whose thread calls monitorAction once per second from onStart until onStop.
     */
    Timer                                     timerMonitor;	
    private MonitorTimerTask                  timerTask;
    /**
     * Counts every timer tick, whether or not a wait is running; nothing in this class reads it
     * back.
     */
    int monitorTimerCount = 0;
	
	private Handler                           mHandlerMonitor = new Handler();
	private Handler                           mRedrawHandler1 = new Handler();
	private Handler                           mRedrawHandler = new Handler();

    /**
     * Set to 1 when the activity is torn down for a configuration change so onDestroy keeps the
     * shared log; onDestroy sets it back to 0 either way.
     */
    public static int                         isConfigEvent = 0;
		
    /**
     * Message codes for luxSettingStateHandler: append a log line, run a state, clear the log.
     */
    private static final int LUXSETTING_STATERECEIVE_MSG = 1;
	private static final int LUXSETTING_STATESTATE_MSG = 2;
	private static final int LUXSETTING_STATECLEAR_MSG = 3;
    
	/**
	 * Built on the main thread, so log appends, state runs and log clears queued from worker or
	 * timer threads all run there in arrival order, and no two states ever run at the same time.
	 */
	protected Handler luxSettingStateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LUXSETTING_STATERECEIVE_MSG:
			{
				LuxSettingStateMsg m = (LuxSettingStateMsg) msg.obj;
				// The append holds mutexLuxSettingState, the same lock onDestroy takes to clear
				// the list; the adapter refresh is posted so it runs after the item is in place.
				synchronized(lumaniApp.mutexLuxSettingState) {
					LogmessageArray lm = new LogmessageArray();
					lm.message = m.message;
					lm.flag = m.flag;
					lumaniApp.luxsettingstatemessage_array.add(lm);
					Runnable t = new Runnable() {
						public void run() {
							viewAdapter.notifyDataSetChanged();
						}
					};
					mRedrawHandler1.post(t);
				}
				break;
			}
			case LUXSETTING_STATESTATE_MSG:
			{
				LuxSettingStateMsg m = (LuxSettingStateMsg) msg.obj;
				// message carries nothing used by the states; flag carries the state number.
				luxsetting_state_machine(m.flag, m.message);
				break;
			}
			// Clearing under the lock and then posting a refresh keeps the list view from drawing
			// rows that no longer exist.
			case LUXSETTING_STATECLEAR_MSG:
				synchronized(lumaniApp.mutexLuxSettingState) {
					lumaniApp.luxsettingstatemessage_array.clear();
					Runnable t = new Runnable() {
						public void run() {
							viewAdapter.notifyDataSetChanged();
						}
					};
					mRedrawHandler1.post(t);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Runs on the main thread, turning a read-devices request into the picker's choice list and
	 * then opening the picker.
	 */
	protected Handler LuxSettingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_READ_DEVICES) {
				LuxSettingIncomingMsg m = (LuxSettingIncomingMsg) msg.obj;
				int flag = m.flag;
				// Rebuilds the shared choice list: first a clear entry marked datatype -1, then
				// matching devices marked datatype 1, which onActivityResult uses to tell the two
				// apart.
				lumaniApp.singleselectlist_array.clear();
				GwListArray clearItem = new GwListArray();
				clearItem.datatype = -1;
				clearItem.name = "Clear This Binding";
				lumaniApp.singleselectlist_array.add(clearItem);
				int sz = lumaniApp.luxsetting_devices_array.size();
				for (int i = 0; i < sz; i++) {
					GwListArray agrp = lumaniApp.luxsetting_devices_array.get(i);
					// Flag 1 or 2 keeps kind 0, flag 3 keeps kind 2, flag 4 keeps kind 5, flag 5
					// keeps kind 8, and any other flag keeps every kind; the bind button passes 5,
					// so only kind-8 entries are offered.
					int kind = agrp.devicekind;
					// keep only the device kinds that fit the requested selection
					if (((flag != 1 && flag != 2) || kind == 0) && (flag != 3 || kind == 2)
							&& (flag != 4 || kind == 5) && (flag != 5 || kind == 8)) {
						agrp.datatype = 1;  // device
						lumaniApp.singleselectlist_array.add(agrp);
					}
				}
				// flag doubles as the request code, so the bind picker's answer arrives in
				// onActivityResult with requestCode 5.
				StartSingleSlectActivity(0, null, null, getString(R.string.Device), flag, getString(R.string.OK), null, getString(R.string.Cancel), null, null, null, null, null, null, 0);
			}
			super.handleMessage(msg);
		}
	};
    
	/**
	 * Stops the Timer thread but leaves timerMonitor and timerTask set, so a later timerOff still
	 * runs its cleanup.
	 */
	public void quitMonitorTimer(	) {
		if (timerMonitor != null) {
			timerMonitor.cancel();
		}
	}

	/**
	 * Calling timerOff first means at most one Timer is running at a time, even if timerOn is
	 * called twice.
	 */
	public void timerOn() { 
		timerOff();
		
		timerMonitor = new Timer();
		timerTask = new MonitorTimerTask();
		timerMonitor.schedule(timerTask, 2000, 1000);  // first run after 2 seconds, then every second
	}
	
	public void timerOff() {
		if (timerMonitor != null) {
			// TimerTask.cancel returns false when the task is already cancelled; the counter caps
			// the retries at 101 so that case cannot loop without end.
			int count = 0;
			while ((timerTask.cancel() == false) && (count <= 100)) count++;
			timerMonitor.cancel();
			timerMonitor = null;
			timerTask = null;
		}
	}
	

	/**
	 * Synchronized on the activity, the same lock DoReadAllDevices holds when it zeroes the count.
	 * After a wait sets the count to 120, a read starts whenever the value about to be stored is a
	 * multiple of ten: 110, 100, down to 0, twelve reads about ten seconds apart. The last read
	 * finds the count at 0, and since waiting needs a count above 1, its reading is always
	 * accepted.
	 */
	public synchronized void monitorAction() {
		
		if (calibrationTimerCount - 1 >= 0) {
			int i = calibrationTimerCount - 1;
			if ((i % 10) == 0) {
				// Passing currentCalibrationProgress makes DoReadAllDevices judge the reading for
				// the phase set by the state that started the wait: 2 for state 10, 3 for state
				// 20, 4 for state 40.
				do_read_lux_in_thread(0, 0, "list_sense", "", "", 1, currentCalibrationProgress);
			}
			calibrationTimerCount--;
		
			
			
			Runnable t2 = new Runnable() {
				public void run() {
					
				}
			};
			mHandler1.post(t2);
			
		}	
		
		monitorTimerCount++;
	}
	
    /**
     * Carries either a log line or a state request through Message.obj: for log lines flag is the
     * color code, for state requests flag is the state number.
     */
    private class LuxSettingStateMsg {
        int     primitive;
        String  message;
        int     flag;
    }

    /**
     * Uses m.primitive as the message code, unlike the Send helpers below, which fix the code
     * themselves and leave primitive at 0.
     */
    public void installPutMessage(LuxSettingStateMsg m){
        Message local = new Message();
        local.what = m.primitive;
        local.obj = m;
        luxSettingStateHandler.sendMessage(local);
    }
    
    /**
     * Callable from any thread; the line is appended later on the main thread. f picks the color
     * in ViewAdapter: 0 green, 1 red, 2 yellow.
     */
    public void SendLuxsettingMessage(String s, int f){
        LuxSettingStateMsg m = new LuxSettingStateMsg();
        m.primitive = 0;
        m.message = s;
        m.flag = f;
        Message local = new Message();
        local.what = LUXSETTING_STATERECEIVE_MSG;
        local.obj = m;
        luxSettingStateHandler.sendMessage(local);
    }
    
    
    /**
     * Queues the state rather than calling it, so the current state finishes first and states
     * requested by several threads run one after another in arrival order.
     */
    public void SendDoLuxsettingStateMachine(int s, String msg) {
        LuxSettingStateMsg m = new LuxSettingStateMsg();
        m.primitive = 0;
        m.message = msg;
        m.flag = s;
        Message local = new Message();
        local.what = LUXSETTING_STATESTATE_MSG;
        local.obj = m;
        luxSettingStateHandler.sendMessage(local);		
    }
    
    /**
     * Clears the shared log on the main thread; messages queued before it are appended first and
     * then cleared with the rest.
     */
    public void SendClearLuxsettingMessage() {
        LuxSettingStateMsg m = new LuxSettingStateMsg();
        m.primitive = 0;
        m.message = "";
        m.flag = 0;
        Message local = new Message();
        local.what = LUXSETTING_STATECLEAR_MSG;
        local.obj = m;
        luxSettingStateHandler.sendMessage(local);
    }

    
    /**
     * Mirrors adjustOnStandbyBySetLux: in the color-temperature case on connectionKind 0 it logs
     * the brightness percents that method sets, otherwise the first on and standby levels.
     */
    public void LogOnStandbyStatus() {
    	if (incolortemp == 1) {
    		if (lumaniApp.connectionKind.intValue() == 0) {
    			SendLuxsettingMessage("onbright "+onbright1+" standbybright "+standbybright1, 0);
    		} else {
    			SendLuxsettingMessage("onlevel "+onlevel1+" standbylevel "+standbylevel1, 0);
    		}
    	} else {
    		SendLuxsettingMessage("onlevel "+onlevel1+" standbylevel "+standbylevel1, 0);
    	}
    }
    
    public void LogCalibrationStatus() {
    	SendLuxsettingMessage("onlux: "+onlux, 0);
    	SendLuxsettingMessage("ambientlux: "+ambientlux, 0);
    	SendLuxsettingMessage("gradient: "+gradient, 0);
    }
    
    public void LogSettingStatus() {
    	SendLuxsettingMessage("standbylux: "+standbylux, 0);
    	SendLuxsettingMessage("setlux: "+setlux, 0);
    }
    
    
    /**
     * Normal order: 0 checks the bindings, 1 reads the starting lux, 2 turns the light off, 10
     * waits for lux to fall, 11 sets full dimming, 12 turns the light on, 20 waits for lux to
     * rise, 30 derives the gradient, 32 turns the light off again, 40 waits, 200 applies the
     * results and 255 logs the end. Any failure jumps to 255, and numbers with no case only record
     * s.
     */
    public void luxsetting_state_machine(int s, String m) {
        currentLuxsettingState = s;
        switch (currentLuxsettingState) {
        
        case 0:  // begin
            // State 255 is queued before the warning here, yet the log still shows the warning
            // first, because state 255 queues its own two lines only when it runs.
            if ((current_bindlux == null) || (current_bindlux != null && (current_bindlux.compareTo("") == 0) )) {
                SendDoLuxsettingStateMachine(255, "");
                SendLuxsettingMessage("No Binding Lux!", 1);
                return;
            }
            if ((indeviceid == null) || (indeviceid != null && (indeviceid.compareTo("") == 0) )) {
                SendLuxsettingMessage("No Light!", 1);
                SendDoLuxsettingStateMachine(255, "");
                return;
            }
            SendDoLuxsettingStateMachine(1, "");
            break;
        	
        case 1:  // read sensor_lux
        	// The phase is set before the read starts so that DoReadAllDevices takes the phase-1
        	// branch for the reply.
        	currentCalibrationProgress = 1;
            SendLuxsettingMessage("Read Lux...", 0);
            do_read_lux_in_thread(0, 0, "list_sense", "", "", 1, currentCalibrationProgress);
           	break;
        	
        case 2:  // turn off light
        	// Phase 2 stays in effect through state 10, so the timer reads during that wait are
        	// judged against the starting reading.
        	currentCalibrationProgress = 2;
            SendLuxsettingMessage("Turn off Light...", 0);
            do_turn_onoff_light_in_thread("off", currentCalibrationProgress);
            break;
            
        // Only starts the 120-second wait; monitorAction's reads move on to state 11 once lux
        // drops below the starting reading or the wait runs out.
        case 10:
            SendLuxsettingMessage("Analyzing OFF...", 0);
        	calibrationTimerCount = totalCalibrationTimerCount;
        	break;
        	
        case 11:
            SendLuxsettingMessage("Set Dimming 100%...", 0);
            String l1 = null, l2 = null, l3 = null, l4 = null;
        	// For color temperature on connectionKind 0, full dimming is split between the paired
        	// channels by the on colors; every other case drives all four channels to 100.
        	if (incolortemp == 1) {
        		if (lumaniApp.connectionKind.intValue() == 0) {
        			int oc1 = Integer.valueOf(inoncolor1);
        			int oc2 = Integer.valueOf(inoncolor2);
        			// Multiplying and dividing by 100 leaves the value as it was, and adding 0.5
        			// before the int cast rounds halves up; with inoncolor1 at 30, l1 is "30" and
        			// l2 is "70". Integer.valueOf throws if either color extra is null or not a
        			// whole number.
        			float porc1 = oc1*100f/100f + 0.5f;
        			l1 = String.valueOf(  (int) porc1  );
        			float porc2 = (100f - oc1)*100f/100f + 0.5f;
        			l2 = String.valueOf(   (int) porc2  );
        			porc1 = (float) ( (float) oc2*100f/100f + 0.5f );
        			l3 = String.valueOf(   (int) porc1  );
        			porc2 = (float) ( (100f - (float) oc2)*100f/100f + 0.5f );
        			l4 = String.valueOf(  (int) porc2  );
        		} else {
        			l1 = "100";
            		l2 = "100";
            		l3 = "100";
            		l4 = "100";
        		}
        	} else {
        		l1 = "100";
        		l2 = "100";
        		l3 = "100";
        		l4 = "100";
        	}
        	

        	String bl1 = l1;
        	String bl2 = l2;
        	String bl3 = l3;
        	String bl4 = l4;
        	// showErr 0 suppresses dialogs; the outcome shows only as a log line and the next
        	// state, 12 on success or 255 on failure.
        	do_dimming_setting_in_thread(bl1, bl2, bl3, bl4, 0, incolortemp);

 
        	break;
         	
        case 12:  // turn on light
        	// Phase 3 applies to the wait that state 20 starts once the light is on.
        	currentCalibrationProgress = 3;
            SendLuxsettingMessage("Turn on Light...", 0);
            do_turn_onoff_light_in_thread("on", currentCalibrationProgress);
            break;
            
        case 20:
            // Only starts the wait; reads move on to state 30 once lux rises above offlux or the
            // wait runs out.
            SendLuxsettingMessage("Analyzing ON...", 0);
        	calibrationTimerCount = totalCalibrationTimerCount;
        	break;
        	
        case 30:
            SendLuxsettingMessage("Analyzing Done", 0);
            // Missing readings count as 0. With offlux 50 and onlux 650 the gradient is 6.0 lux
            // per percent; onlux at or below offlux gives 0 or less and ends calibration with the
            // old gradient kept.
            int offLux = 0;
            if (offlux != null && (offlux.compareTo("") != 0)) offLux = Integer.valueOf(offlux);
            int onLux = 0;
            if (onlux != null && (onlux.compareTo("") != 0)) onLux = Integer.valueOf(onlux);
            double newGradient = (onLux-offLux)/100.00;
            if (newGradient <= 0) {
                SendLuxsettingMessage("Calibration Failed!", 1);
        		SendDoLuxsettingStateMachine(255, "");
            		return;
            } else {
            	gradient = newGradient;
            	SendLuxsettingMessage("Calibration Successful", 0);
            }
        	// Reached only on success; the light goes off again so ambientlux can be measured
        	// after the on-reading.
        	SendDoLuxsettingStateMachine(32, "");
        	
        	break;
        	
        case 32:
        	// Phase 4 makes the light switch reply move to state 40 rather than 10, and makes the
        	// following wait compare against onlux.
        	currentCalibrationProgress = 4;
            SendLuxsettingMessage("Turn off Light Again...", 0);
            do_turn_onoff_light_in_thread("off", currentCalibrationProgress);
            break;
        	
        case 40:
            // Only starts the wait; reads move on to state 200 once lux drops below onlux or the
            // wait runs out.
            SendLuxsettingMessage("Waiting OFF...", 0);
        	calibrationTimerCount = totalCalibrationTimerCount;
        	break;
        
        case 200:
        	LogCalibrationStatus();
        	
        	// Targets already set survive a calibration; only unset ones take the new readings, so
        	// a first calibration with onlux 650 and offlux 50 gives setlux "650" and standbylux
        	// "50".
        	if (setlux == null || ((setlux != null) && (setlux.compareTo("") == 0))) {
        		setlux = onlux;
        	}
        	if (standbylux == null || ((standbylux != null) && (standbylux.compareTo("") == 0))) {
        		standbylux = offlux;
        	}
        
        	// ShowView runs first because it clamps setlux and standbylux to the seek-bar maximum,
        	// and the levels below are derived from the clamped values.
        	ShowView();
        	adjustOnStandbyBySetLux();
        	LogOnStandbyStatus();
        	
        	SendDoLuxsettingStateMachine(255, "");
        	
        	break;
        	
        // Only logs; no field is reset, so values from the finished or failed run stay until the
        // next calibration or save.
        case 255:
            SendLuxsettingMessage("Calibration End", 0);
            SendLuxsettingMessage("Please Set Lux now", 0);
            break;
        }
        
        
    }



    /**
     * Carries the picker filter flag for LuxSettingHandler.
     */
    private class LuxSettingIncomingMsg {
        int     primitive;
        int     flag;
    }

    /**
     * Uses m.primitive as the message code, so the caller must set it to MSG_READ_DEVICES for the
     * handler to act.
     */
    public void LuxSettingPutMessage(LuxSettingIncomingMsg m){
        Message local = new Message();
        local.what = m.primitive;
        local.obj = m;
        LuxSettingHandler.sendMessage(local);
    }
    
    /**
     * f becomes both the device-kind filter and the picker's request code.
     */
    public void SendReadDevicesMessage(int f){
        LuxSettingIncomingMsg m = new LuxSettingIncomingMsg();
        m.primitive = 0;
        m.flag = f;
        Message local = new Message();
        local.what = MSG_READ_DEVICES;
        local.obj = m;
        LuxSettingHandler.sendMessage(local);
    }

    /**
     * Only title3, the three button labels, what and showcheckbox receive values from this class's
     * single caller; the rest go as null. req becomes the request code, and the flags make an
     * instance already in the task receive the intent, with activities above it removed, rather
     * than a new copy starting.
     */
    public void StartSingleSlectActivity(int what, String title1, String title2, String title3, int req, String o1, String o2, String o3, String o4, String o5, String o6, String o7, String o8, String o9, int showcheckbox) {
        Intent intent = new Intent(LuxSettingActivity.this, SingleSelectActivity.class);
        intent.putExtra("showimage", what);
        intent.putExtra("text1", title1);
        intent.putExtra("text2", title2);
        intent.putExtra("text3", title3);
        intent.putExtra("result", 0);
        intent.putExtra("ch_id", 0);
        intent.putExtra("ok1str", o1);
        intent.putExtra("ok2str", o2);
        intent.putExtra("cancelstr", o3);
        intent.putExtra("editstr", o6);
        intent.putExtra("labeleditstr", o4);
        intent.putExtra("editstr2", o9);
        intent.putExtra("buttoneditstr", o5);
        intent.putExtra("buttoneditstr2", o8);
        intent.putExtra("showCheckBox", showcheckbox);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, req);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Only requestCode 5 (binding picker) and 103 or 104 (template name entry) are handled;
    	// other results are ignored.
    	String newDisplayName = "";
    	
    	if (requestCode == 5) { // onClick(View view) : bindlux
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String message = bundle.getString("message");
				
				String fixRetItemName = null;
				
				String retItemName = bundle.getString("retItemName");
				String retEdit = bundle.getString("retEdit");
				int result = bundle.getInt("result");
				// result 1 means the first OK button; anything else, including cancel, leaves the
				// binding alone.
				if (result == 1) { // ok1 
					if (retItemName != null && retItemName.compareTo("") != 0) {
						int s = lumaniApp.singleselectlist_array.size();
						// Finds the chosen row by name, and the first row with that name wins. A
						// device row yields its deviceid, the clear row yields "", and no match
						// leaves null, which changes nothing.
						for (int i = 0; i < s; i++) {
							if (lumaniApp.singleselectlist_array.get(i).name.compareTo(retItemName) == 0) {
								if (lumaniApp.singleselectlist_array.get(i).datatype == 1) {  // 1: device
									fixRetItemName = lumaniApp.singleselectlist_array.get(i).deviceid;
									break;
								} else {
									fixRetItemName = "";
									break;
								}
							}
						}
					}
				
					if ((fixRetItemName != null) && (requestCode == 5)) {
						
						// Storing "" here unbinds, and state 0 then refuses to calibrate.
						current_bindlux = fixRetItemName;
						

						newDisplayName = getShowNameByDeviceid(current_bindlux);
						// getShowNameByDeviceid returns "" for "" or for an id not in the list,
						// which the view then shows as "None".
						if (newDisplayName.compareTo("") == 0) newDisplayName = "None";
						luxsetting_textview_bind1.setText(newDisplayName);

						
				    	
				    	// The device list is reloaded only after a real device was chosen, so
				    	// sensorlux and the view follow the new binding.
				    	if (newDisplayName != null && newDisplayName.compareTo("") != 0 && newDisplayName.compareTo("None") != 0) {
				    		DoAllDevicesinThread(1, 1, "list_sense", "", "", 1);
				    	}
				    	
					}
				}
			}
        
    	} else if (requestCode == 103 || requestCode == 104) {   // report_scene_template
    		
			// 103 comes from the User choice and 104 from Factory; an empty name exports nothing.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String message = bundle.getString("message");
						
				int result = bundle.getInt("result");
				if (result == 1) { // ok1 
							
					String retEdit = bundle.getString("retEdit");
							
					if (retEdit.compareTo("") != 0) {
						
						if (requestCode == 103) { // user
							do_report_scene_template(retEdit, 0);
						} else if (requestCode == 104) { // factory
							do_report_scene_template(retEdit, 1);
						}
					}
				}
			}
 
    	} 
	}
    
    
    
    /**
     * Runs the blocking server call off the main thread; the result comes back only through log
     * lines and the next state request.
     */
    public void do_turn_onoff_light_in_thread(final String on_off, int calibrationProgress) {
    	final int s_calibrationProgress = calibrationProgress;
        new Thread(new Runnable() {
        	@Override
        	public void run() {
        		do_turn_onoff_light(on_off, s_calibrationProgress);
        	}
        }).start();
    }
    
    
    /**
     * Sends the command for indeviceid on indevicemac and decides success from the reply format
     * that connectionKind selects; success or failure is turned into the next calibration state at
     * the end.
     */
    public void do_turn_onoff_light(String on_off, int calibrationProgress) {
        boolean retval = false;
    	String jsonrt = lumaniApp.SendOnOffGroupActionToServer(on_off, "", indevicemac, indeviceid, 0);
        
        // Non-zero connectionKind replies use the Gw_Response format.
        if (lumaniApp.connectionKind.intValue() != 0) { 
        	if (lumaniApp.isJSONValid(jsonrt) == true) {
                Gson gson = new Gson();
                LumaniApp.Gw_Response gjr = gson.fromJson(jsonrt, LumaniApp.Gw_Response.class);
                // Only a reply whose cmd is "do_onoff" counts; any other reply, or invalid JSON,
                // leaves retval false.
                if (gjr != null && (gjr.cmd.compareTo("do_onoff") == 0)) {
                	if (gjr.status.compareTo("error") == 0) {
                		final String errmsg = gjr.error.msg;
                		retval = false;
                		Runnable t = new Runnable() {
        	    	    	public void run() {
        		            	  // error onto this thread
        		            	  new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.error)).setMessage(errmsg).setNegativeButton(getString(R.string.OK), null).show();
        	    	       	}
        	    	    };
        	    	    mRedrawHandler.post(t);
                		
                		
                	} else { // ok
                		// Any entry for indeviceid makes the call a success, whatever state it
                		// reports.
                		int s = 0;
        				if (gjr.devices != null) s = gjr.devices.size();
        				for (int k = 0; k < s ; k++) { 
        					if (gjr.devices.get(k).deviceid != null && (gjr.devices.get(k).deviceid.compareTo(indeviceid) == 0)) {
        						// A signalstrength of "0" keeps the previous state string.
        						if (gjr.devices.get(k).signalstrength.compareTo("0") != 0) { 
        							state = gjr.devices.get(k).state;
        						}
        						final String s1 = state;
            					Runnable t2 = new Runnable() {
        					    		public void run() {
        					    			
        						        
                                        }
        					    };
        					    mRedrawHandler.post(t2);
        					    
        					    retval = true;
        					}
        				}
        				
                	}
                }
        	}
        } else {
        	// connectionKind 0 replies use the Lumani_Gw_Response format, which wraps one or more
        	// gateway results.
        	if (lumaniApp.isJSONValid(jsonrt) == true) {
	        	String errmsg = getString(R.string.NoDataFound);
	            Gson gson = new Gson();
        		LumaniApp.Lumani_Gw_Response gjr = gson.fromJson(jsonrt, LumaniApp.Lumani_Gw_Response.class);
        		
	        	// The reply must be for action "onoffgroup"; otherwise the call fails.
	        	if (gjr != null && gjr.lumaniResponse != null && gjr.lumaniResponse.action != null && gjr.lumaniResponse.action.compareTo("onoffgroup") == 0) {
    	    		if (gjr.lumaniResponse.status.compareTo("Done") == 0) {
                   		// A reply carries either a list of gateway results or a single one; the
                   		// list is checked first and the single one is used only when the list is
                   		// null or empty.
                   		if (gjr.gwResponseList != null && gjr.gwResponseList.size() != 0) {
                    		for (int g = 0; g < gjr.gwResponseList.size(); g++) {
                    			for (int m = 0; m < gjr.gwResponseList.get(g).devices.size(); m++) {
                   					if (gjr.gwResponseList.get(g).devices.get(m).deviceid != null && (gjr.gwResponseList.get(g).devices.get(m).deviceid.compareTo(indeviceid) == 0)) {
                   						int resc = gjr.gwResponseList.get(g).devices.get(m).resultcode;
                   						// A device code of 247 defers to its gateway's code when
                   						// that is non-zero: device 247 with gateway 5 ends as 5,
                   						// device 247 with gateway 0 stays 247, and either way the
                   						// call fails.
                   						if (resc == 247) {
                   							if (gjr.gwResponseList.get(g).resultcode != 0) {
                   								resc = gjr.gwResponseList.get(g).resultcode;
                   								errmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
                           						if (errmsg.compareTo("") == 0)  {
                           							errmsg = gjr.gwResponseList.get(g).resultstatus;
                           						}
                   							} else {
                   								errmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
                           						if (errmsg.compareTo("") == 0)  {
                           							errmsg = gjr.gwResponseList.get(g).devices.get(m).resultstatus;
                           						}
                   							}
                   						} else {
	                   						errmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
	                   						if (errmsg.compareTo("") == 0)  {
	                   							errmsg = gjr.gwResponseList.get(g).devices.get(m).resultstatus;
	                   						}
                   						}
                   						// Success needs the final code to be 0 for at least one
                   						// entry of indeviceid.
                   						if (resc == 0) retval = true;
                   						
                   						if (gjr.gwResponseList.get(g).devices.get(m).signalstrength.compareTo("0") != 0) { 
		        							state = gjr.gwResponseList.get(g).devices.get(m).state;
		        						}
		        						final String s1 = state;
		            					Runnable t2 = new Runnable() {
		        					    		public void run() {
		        					    			
		        						        
		                                        }
		        					    };
		        					    mRedrawHandler.post(t2);
                   					}
                    			}
                    		}
                    	} else if (gjr.gwResponse != null && gjr.gwResponse.devices != null && gjr.gwResponse.devices.size() != 0) {
                    		for (int m = 0; m < gjr.gwResponse.devices.size(); m++) {
               					if (gjr.gwResponse.devices.get(m).deviceid != null && (gjr.gwResponse.devices.get(m).deviceid.compareTo(indeviceid) == 0)) {
               						int resc = gjr.gwResponse.devices.get(m).resultcode;
               						if (resc == 247) {
               							if (gjr.gwResponse.resultcode != 0) {
               								resc = gjr.gwResponse.resultcode;
               								errmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
                       						if (errmsg.compareTo("") == 0)  {
                       							errmsg = gjr.gwResponse.resultstatus;
                       						}
               							} else {
               								errmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
                       						if (errmsg.compareTo("") == 0)  {
                       							errmsg = gjr.gwResponse.devices.get(m).resultstatus;
                       						}
               							}
               						} else {
               							errmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
                   						if (errmsg.compareTo("") == 0)  {
                   							errmsg = gjr.gwResponse.devices.get(m).resultstatus;
                   						}
               						}
               						if (resc == 0) retval = true;
               						
               						if (gjr.gwResponse.devices.get(m).signalstrength.compareTo("0") != 0) { 
	        							state = gjr.gwResponse.devices.get(m).state;
	        						}
	        						final String s1 = state;
	            					Runnable t2 = new Runnable() {
	        					    		public void run() {
	        					    			
	        						        
	                                        }
	        					    };
	        					    mRedrawHandler.post(t2);
               					}
                			}
                    	}
    	    		} else {  // if (gjr.lumaniResponse.status.compareTo("Done") == 0)
    	    			// For status "Fail", the top-level result code picks the message text,
    	    			// falling back to the reply's own message.
    	    			if (gjr.lumaniResponse.status.compareTo("Fail") == 0) {
    	    				int resc = gjr.lumaniResponse.result;
    						errmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
    						if (errmsg.compareTo("") == 0)  {
    							errmsg = gjr.lumaniResponse.message;
    						}
    	    			}
    	    		}
    	    		
    	    		if (retval == false) {
    		    	    Runnable t2 = new Runnable() {
    		    	        public void run() {

    		    	        }
    		    	    };
    		    	    runOnUiThread(t2);
    	    		}
	        	} else {    // if (gjr != null  ...
		    		retval = false;
		    	    Runnable t2 = new Runnable() {
		    	        public void run() {

		    	        }
		    	    };
		    	    runOnUiThread(t2);
		    	}
	        	
        	} else {   // if (lumaniApp.isJSONValid(jsonrt) == true)
    			Log.d("MARKTEST", "MARKTEST:  server result: "+jsonrt);
        		retval = false;
	    	    Runnable t = new Runnable() {
	    	    	public void run() {

	    	       	}
	    	    };
	    	    runOnUiThread(t);
    		}
        }
        
    	
    	// Phase 4 moves on to state 40; otherwise "on" moves on to 20 and "off" to 10. Failure
    	// logs in red and ends the run at 255.
    	if (retval == true) {
    		if (calibrationProgress == 4) {
    			SendLuxsettingMessage("Turn off Light Successful", 0);
    			SendDoLuxsettingStateMachine(40, "");
    		} else {
    			if (on_off.compareTo("on") == 0) {
        			SendLuxsettingMessage("Turn on Light Successful", 0);
        			SendDoLuxsettingStateMachine(20, "");
    			} else {
        			SendLuxsettingMessage("Turn off Light Successful", 0);
        			SendDoLuxsettingStateMachine(10, "");
    			}
    		}
    	} else {
    		if (calibrationProgress == 4) {
    			SendLuxsettingMessage("Turn off Light Fail!", 1);
    		} else {
    			if (on_off.compareTo("on") == 0) {
        			SendLuxsettingMessage("Turn on Light Fail!", 1);
    			} else {
        			SendLuxsettingMessage("Turn off Light Fail!", 1);
    			}
    		}
    		SendDoLuxsettingStateMachine(255, "");
    	}
    }

    
    /**
     * Copies the arguments into finals so the worker thread can use them, then runs the blocking
     * dimming call off the main thread.
     */
    public void do_dimming_setting_in_thread(String l1, String l2, String l3, String l4, int showErr, int newcolortemp) {
    	final String s_l1 = l1;
    	final String s_l2 = l2;
    	final String s_l3 = l3;
    	final String s_l4 = l4;
    	final int s_showErr = showErr;
    	final int s_colortemp = newcolortemp;
    	
        new Thread(new Runnable() {
        	@Override
        	public void run() {
        		do_dimming_setting(s_l1, s_l2, s_l3, s_l4, s_showErr, s_colortemp);
        	}
        }).start();
    }
    
    
	
	/**
	 * Sends the four channel levels to indeviceid and judges the reply by the format
	 * connectionKind selects; success queues state 12 and failure queues 255.
	 */
	public void do_dimming_setting(String l1, String l2, String l3, String l4, int showErr, int newcolortemp) {

        boolean retval = false;
        boolean dataInvalid = false;
        String errmsg = getString(R.string.NoDataFound);
		String jsonrt = lumaniApp.SendDimmingGroupActionToServer("do_dimming", "", indevicemac, indeviceid, l1, l2, l3, l4, newcolortemp);
    	// With non-zero connectionKind, a "do_dimming" reply whose status is not "error" counts as
    	// success without looking at device entries.
    	if (lumaniApp.connectionKind.intValue() != 0) { 
        	if (lumaniApp.isJSONValid(jsonrt) == true) {
                Gson gson = new Gson();
                LumaniApp.Gw_Response gjr = gson.fromJson(jsonrt, LumaniApp.Gw_Response.class);
                if (gjr != null && gjr.cmd != null && (gjr.cmd.compareTo("do_dimming") == 0)) {
                	if (gjr.status.compareTo("error") == 0) {
                		final String errmsg2 = gjr.error.msg;
                		retval = false;
                		// Dialogs appear only for showErr 1; state 11 passes 0.
                		if (showErr == 1) {
                    		Runnable t = new Runnable() {
            	    	    	public void run() {
        		            	  // error onto this thread
        		            	  new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.error)).setMessage(errmsg2).setNegativeButton(getString(R.string.OK), null).show();
            	    	       	}
            	    	    };
            	    	    mRedrawHandler.post(t);
                		}
                	} else { // ok
                		
                		retval = true;
                		
                	}
                }
        	}
        } else {
        	if (lumaniApp.isJSONValid(jsonrt) == true) {
	        	errmsg = getString(R.string.NoDataFound);
	            Gson gson = new Gson();
        		LumaniApp.Lumani_Gw_Response gjr = gson.fromJson(jsonrt, LumaniApp.Lumani_Gw_Response.class);
        		
	        	// The reply must be for action "dimminggroup"; anything else leaves retval false.
	        	if (gjr != null && gjr.lumaniResponse != null && gjr.lumaniResponse.action != null && gjr.lumaniResponse.action.compareTo("dimminggroup") == 0) {
    	    		if (gjr.lumaniResponse.status.compareTo("Done") == 0) {
   						if (gjr.gwResponseList != null && gjr.gwResponseList.size() != 0) {
    	    	    		for (int g = 0; g < gjr.gwResponseList.size(); g++) {
                    			for (int m = 0; m < gjr.gwResponseList.get(g).devices.size(); m++) {
                    				if (gjr.gwResponseList.get(g).devices.get(m).deviceid != null && (gjr.gwResponseList.get(g).devices.get(m).deviceid.compareTo(indeviceid) == 0)) {
     			    		    		dataInvalid = false;
     	    	    		    		String get_l1 = gjr.gwResponseList.get(g).devices.get(m).level1;
     	    	    		    		String get_l2 = gjr.gwResponseList.get(g).devices.get(m).level2;
     	    	    		    		String get_l3 = gjr.gwResponseList.get(g).devices.get(m).level3;
     	    	    		    		String get_l4 = gjr.gwResponseList.get(g).devices.get(m).level4;

     	    	    		    		// all requested levels must be present
     	    	    		    		if (l1 == null || l2 == null || l3 == null || l4 == null ||
     	    	    		    			((l1 != null) && (l1.compareTo("") == 0)) || 
     	    	    		    			((l2 != null) && (l2.compareTo("") == 0)) ||
     	    	    		    			((l3 != null) && (l3.compareTo("") == 0)) ||
     	    	    		    			((l4 != null) && (l4.compareTo("") == 0))) {
     	    	    		    				dataInvalid = true;
     	    	    		    		}
	           						
	    	    		    			// "N/A" in any requested level also marks the request
	    	    		    			// invalid, so no result code is read for that entry; state
	    	    		    			// 11 always passes whole-number strings.
	    	    		    			if (l1 != null && (l1.compareTo("N/A") == 0)) dataInvalid = true;
	    	    		    			if (l2 != null && (l2.compareTo("N/A") == 0)) dataInvalid = true;
	    	    		    			if (l3 != null && (l3.compareTo("N/A") == 0)) dataInvalid = true;
	    	    		    			if (l4 != null && (l4.compareTo("N/A") == 0)) dataInvalid = true;
	    	    		    			
	    	    		    			if (dataInvalid == false) {
	    	    		    				// A device code of 247 defers to a non-zero gateway
	    	    		    				// code; otherwise the device code stands, and only a
	    	    		    				// final code of 0 makes the call succeed.
	    	    		    				int resc = gjr.gwResponseList.get(g).devices.get(m).resultcode; 
	    	        		    			if (resc == 247 && gjr.gwResponseList.get(g).resultcode != 0) {
    	        	    		    			resc = gjr.gwResponseList.get(g).resultcode;
    	        	    						errmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
    	        	    						if (errmsg.compareTo("") == 0)  {
    	        	    							errmsg = gjr.gwResponseList.get(g).resultstatus;
    	        	    						}
	    	        		    			} else {
	    	        		    				errmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
	    	        	    					if (errmsg.compareTo("") == 0)  {
	    	        	    						errmsg = gjr.gwResponseList.get(g).devices.get(m).resultstatus;
	    	        	    					}
	    	        		    			}
	    	        	    		    	
	    	        		    			if (resc == 0) {
	    	        		    				retval = true;
	    	        		    			}
	    	    		    			}
                    				}
                    			}
    	    	    		}
   						} else if (gjr.gwResponse != null && gjr.gwResponse.devices != null && gjr.gwResponse.devices.size() != 0) {
                    		for (int m = 0; m < gjr.gwResponse.devices.size(); m++) {
               					if (gjr.gwResponse.devices.get(m).deviceid != null && (gjr.gwResponse.devices.get(m).deviceid.compareTo(indeviceid) == 0)) {
 			    		    		dataInvalid = false;
 	    	    		    		String get_l1 = gjr.gwResponse.devices.get(m).level1;
 	    	    		    		String get_l2 = gjr.gwResponse.devices.get(m).level2;
 	    	    		    		String get_l3 = gjr.gwResponse.devices.get(m).level3;
 	    	    		    		String get_l4 = gjr.gwResponse.devices.get(m).level4;

 	    	    		    		// all requested levels must be present
 	    	    		    		if (l1 == null || l2 == null || l3 == null || l4 == null ||
 	    	    		    			((l1 != null) && (l1.compareTo("") == 0)) || 
 	    	    		    			((l2 != null) && (l2.compareTo("") == 0)) ||
 	    	    		    			((l3 != null) && (l3.compareTo("") == 0)) ||
 	    	    		    			((l4 != null) && (l4.compareTo("") == 0))) {
 	    	    		    				dataInvalid = true;
 	    	    		    		}
           						
    	    		    			if (l1 != null && (l1.compareTo("N/A") == 0)) dataInvalid = true;
    	    		    			if (l2 != null && (l2.compareTo("N/A") == 0)) dataInvalid = true;
    	    		    			if (l3 != null && (l3.compareTo("N/A") == 0)) dataInvalid = true;
    	    		    			if (l4 != null && (l4.compareTo("N/A") == 0)) dataInvalid = true;
    	    		    			
    	    		    			if (dataInvalid == false) {
    	    		    				int resc = gjr.gwResponse.devices.get(m).resultcode;
    	        		    			if (resc == 247 && gjr.gwResponse.resultcode != 0) {
	        	    		    			resc = gjr.gwResponse.resultcode;
	        	    						errmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
	        	    						if (errmsg.compareTo("") == 0)  {
	        	    							errmsg = gjr.gwResponse.resultstatus;
	        	    						}
    	        		    			} else {
    	        		    				errmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
    	        	    					if (errmsg.compareTo("") == 0)  {
    	        	    						errmsg = gjr.gwResponse.devices.get(m).resultstatus;
    	        	    					}
    	        		    			}
    	        	    		    	
    	        		    			if (resc == 0) {
    	        		    				retval = true;
    	        		    			}
    	    		    			}
               					}
                			}
                    	}
    	    		} else {  // if (gjr.lumaniResponse.status.compareTo("Done") == 0)
    	    			if (gjr.lumaniResponse.status.compareTo("Fail") == 0) {
    	    				int resc = gjr.lumaniResponse.result;
    						errmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
    						if (errmsg.compareTo("") == 0)  {
    							errmsg = gjr.lumaniResponse.message;
    						}
    	    			}
    	    		}
	    		}

	    		// When the levels were invalid and showErr is 1, both the read-failure dialog and
	    		// the error-message dialog are queued.
	    		if (retval == false) {
	    			if (dataInvalid && showErr == 1) {
    		    	    Runnable t = new Runnable() {
    		    	        @Override
    		    	        public void run() {
    		    	        	new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.Info)).setMessage(getString(R.string.ReadDimmingFail)).setNegativeButton(getString(R.string.OK), null).show();
    		    	        }
    		    	    };
    		    	    runOnUiThread(t);
	    			}
	    			if (showErr == 1) {
	    				final String msg = errmsg;
	    	    	    Runnable t2 = new Runnable() {
	    	    	        public void run() {
	    	            	  // error onto this thread
	    	            	  new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.Info)).setMessage(msg).setNegativeButton(getString(R.string.OK), null).show();
	    	    	        }
	    	    	    };
	    	    	    runOnUiThread(t2);
	    			}
	    		}
	        	
        	} else {   // if (lumaniApp.isJSONValid(jsonrt) == true)
    			// Invalid JSON is treated as a network failure.
    			Log.d("MARKTEST", "MARKTEST:  server result: "+jsonrt);
	    		retval = false;
	    		if (showErr == 1) {
		    	    Runnable t = new Runnable() {
		    	    	public void run() {
		            	  // error onto this thread
		            	  new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoNetworkConnection)).setNegativeButton(getString(R.string.OK), null).show();
		    	       	}
		    	    };
		    	    runOnUiThread(t);
	    		}
        	}
        }
        
        
        // Only a dimming success lets calibration go on to turning the light on.
        if (retval) {
    		SendLuxsettingMessage("Dimming 100% OK", 0);
    		SendDoLuxsettingStateMachine(12, "");
    	} else {
    		SendLuxsettingMessage("Dimming Fail!", 1);
    		SendDoLuxsettingStateMachine(255, "");
    	}
    }
	
    
     
	/**
	 * Runs DoReadAllDevices off the main thread with "" as both filters' default; the phase goes
	 * along so the reply can advance the calibration.
	 */
	public void do_read_lux_in_thread(int showErr, int which_prog_list, String listcmd, String s_devicemacs, String s_deviceid, int s_more, int s_calibrationProgress) {
		final int  s_showErr = showErr;
		final String  s_listcmd = listcmd;
		
    	new Thread(new Runnable() {
    		public void run() {
    			DoReadAllDevices(s_showErr, s_listcmd, s_devicemacs, s_deviceid, s_more, s_calibrationProgress);
    		}
    	}).start();
	}
	
	
	/**
	 * Refreshes the device list, then updates sensorlux and the bound device's label from it, then
	 * redraws on the main thread; firsttime 1 also shows the progress bar during the work. The
	 * phase passed is 0, so no calibration state changes.
	 */
	public void DoAllDevicesinThread(int showErr, int firsttime, String listcmd, String s_devicemacs, String s_deviceid, int s_more) {
		final int  s_showErr = showErr;
		final int s_firsttime = firsttime;
		final String  s_listcmd = listcmd;
		
    	new Thread(new Runnable() {
    		public void run() {
    			
    			if (s_firsttime == 1) {
    				runOnUiThread(new Runnable() {
    					public void run(){
    					    ProgressBar pb = (ProgressBar)findViewById(R.id.LuxSettingloadingProgress);
    					    if (pb != null) pb.setVisibility(View.VISIBLE);
    					}
    				});
    			}
    			DoReadAllDevices(s_showErr, s_listcmd, s_devicemacs, s_deviceid, s_more, 0);  // calibrationProgress = 0 (normal state)
    			// These two must follow DoReadAllDevices, because they look the bound device up in
    			// the list it has just rebuilt.
    			getLuxValuesByDeviceid(current_bindlux);
    			getShowNameByDeviceid(current_bindlux);
    			runOnUiThread(new Runnable() {
    				public void run(){
    					ShowView();
    				}
    			});
    			
    			if (s_firsttime == 1) {
    				runOnUiThread(new Runnable() {
    					public void run(){
    					    ProgressBar pb = (ProgressBar)findViewById(R.id.LuxSettingloadingProgress);
    					    if (pb != null) pb.setVisibility(View.INVISIBLE);
    					}
    				});
    			}
    		}
    	}).start();
	}
	
	
	/**
	 * Loads devices into lumaniApp.luxsetting_devices_array in the reply format that
	 * connectionKind selects; requireIlluminance 1 keeps only devices reporting an illuminance.
	 * updateView ends true when at least one entry was added. A non-zero calibrationProgress then
	 * judges the bound device's reading for that phase and queues the next state.
	 */
	public void DoReadAllDevices(int showErr, String s_cmd, String s_devicemacs, String s_deviceid, int requireIlluminance, int calibrationProgress) {
		boolean updateView = false;
		String cmd = s_cmd;
		Gson gson = new Gson();
		
		String jsonrt = lumaniApp.SendListGroupActionToServer(cmd, "", s_devicemacs, s_deviceid, 0);
		// Non-zero connectionKind replies use the Gw_Response format, and cmd must echo the
		// command sent.
		if (lumaniApp.connectionKind.intValue() != 0) { 
        	
        	if (lumaniApp.isJSONValid(jsonrt) == true) {
        		LumaniApp.Gw_Response gjr = gson.fromJson(jsonrt, LumaniApp.Gw_Response.class);
		    	if (gjr != null && (gjr.cmd.compareTo(cmd) == 0)) {
		    		if (gjr.status.compareTo("error") == 0) {
		    			if (showErr == 1) {
			    			final String errmsg2 = gjr.error.msg;
			    			Runnable t = new Runnable() {
				    	    	public void run() {
				            	  // error onto this thread
				            	  new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.error)).setMessage(errmsg2).setNegativeButton(getString(R.string.OK), null).show();
				    	       	}
				    	    };
				    	    mRedrawHandler.post(t);
		    			}
			    		updateView = false;
		    		} else { // if (gjr.status.compareTo("error") == 0)
		    			
		    			// The list is cleared only when the reply carries devices; a reply without
		    			// them leaves the previous contents.
		    			if (gjr.devices != null) {
			        		synchronized(lumaniApp.mutexLuxSettingDevicesList) {
			        			lumaniApp.luxsetting_devices_array.clear();
			        		}
		        			int s = gjr.devices.size();
		        			for (int m = 0; m < s ; m++) { 
		        	    		// An empty or null s_deviceid keeps every device; otherwise only
		        	    		// the one whose id matches.
		        	    		if ((s_deviceid == null) || (s_deviceid.compareTo("") == 0) ||
		        	    			((s_deviceid != null) && (gjr.devices.get(m).deviceid != null) && (s_deviceid.compareTo(gjr.devices.get(m).deviceid) == 0))) {
		        					// preparing deviceid...
		        					GwListArray agrp = new GwListArray();
		        					// In this format the name is the deviceid and the description
		        					// joins alias and model, each part followed by a space and
		        					// each skipped when "N/A" or "".
		        					agrp.name = "";
		        					if (gjr.devices.get(m).deviceid != null && (gjr.devices.get(m).deviceid.compareTo("N/A") != 0) && (gjr.devices.get(m).deviceid.compareTo("") != 0) ) {
		        						agrp.name += gjr.devices.get(m).deviceid + " ";
		        					}
		        					agrp.description = "";
		        					if (gjr.devices.get(m).alias != null && (gjr.devices.get(m).alias.compareTo("N/A") != 0) && (gjr.devices.get(m).alias.compareTo("") != 0) ) {
		        						agrp.description += gjr.devices.get(m).alias + " ";
		        					}
		        					if (gjr.devices.get(m).model != null && (gjr.devices.get(m).model.compareTo("N/A") != 0) && (gjr.devices.get(m).model.compareTo("") != 0) ) {
		        						agrp.description += gjr.devices.get(m).model + " ";
		        					}
		        					agrp.gw = gjr;  
		        					agrp.device = gjr.devices.get(m);
		        					agrp.deviceid = gjr.devices.get(m).deviceid;
		        					// checkDeviceKind sets the kind that LuxSettingHandler filters
		        					// on when building the picker.
		        					agrp.devicekind = lumaniApp.checkDeviceKind(agrp, cmd);
		        					// Devices without a usable illuminance are left out here, so
		        					// the picker and the lux lookups only see devices that
		        					// reported one.
		        					if (requireIlluminance == 1) {
		        		    			if (agrp.device.illuminance != null && (agrp.device.illuminance.compareTo("") != 0) && (agrp.device.illuminance.compareTo("N/A") != 0)) { 
		        		    				synchronized(lumaniApp.mutexLuxSettingDevicesList) {
		        		    					lumaniApp.luxsetting_devices_array.add(agrp);
		        		    				}
		        		    				updateView = true;
		        		    			}
		        					} else {
		        						synchronized(lumaniApp.mutexLuxSettingDevicesList) {
		        							lumaniApp.luxsetting_devices_array.add(agrp);
		        						}
		        						updateView = true;
		        					}
		        				}
		        	      	}  
		        		} else {    // if (gjr.devices != null) {
		        			updateView = false;
			    		}
		    		}
		    		
			    	if (updateView) {
		        		Runnable t2 = new Runnable() {
		        	        public void run() {
		        	        }
		        	    };
		        	    runOnUiThread(t2);
			    	}
			}
        	
        } else {  // if (lumaniApp.isJSONValid(jsonrt) == true) 
	    		updateView = false;
        }
			
    	} else {  // if (lumaniApp.connectionKind.intValue() != 0) 
    		
    		// connectionKind 0 replies use Lumani_Gw_Response with action "listgroup"; errmsg2
    		// starts as NoDataFound and is replaced by the last code message found.
    		String errmsg2 = getString(R.string.NoDataFound);
    		if (lumaniApp.isJSONValid(jsonrt) == true) {
            	
            	LumaniApp.Lumani_Gw_Response gjr = gson.fromJson(jsonrt, LumaniApp.Lumani_Gw_Response.class);
            	
            	if ((gjr != null) && (gjr.lumaniResponse != null) && (gjr.lumaniResponse.action != null) && (gjr.lumaniResponse.action.compareTo("listgroup") == 0)) {
		    		if ((gjr.lumaniResponse.status.compareTo("Done") == 0)) {
		    		    
		    			// Gateway results come either as a list or as a single result; the list is
		    			// checked first.
		    			if (gjr.gwResponseList != null && gjr.gwResponseList.size() != 0) {
			        		synchronized(lumaniApp.mutexLuxSettingDevicesList) {
				        		lumaniApp.luxsetting_devices_array.clear();
			        		}
				        		
			        		for (int g = 0; g < gjr.gwResponseList.size(); g++) {
    			    			for (int m = 0; m < gjr.gwResponseList.get(g).devices.size(); m++) 
			    	    			if (gjr.gwResponseList.get(g).devices.get(m).deviceid != null) {
		        					
			    	    				GwListArray agrp = new GwListArray();
    					
		        			            // The message is worked out for every device, so the one
		        			            // shown on failure comes from the last device seen; 247
		        			            // again defers to a non-zero gateway code.
		        			            int resc = gjr.gwResponseList.get(g).devices.get(m).resultcode;
									if (resc == 247) {
										if (gjr.gwResponseList.get(g).resultcode != 0) {
											resc = gjr.gwResponseList.get(g).resultcode;
											errmsg2 = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
											if (errmsg2.compareTo("") == 0)  {
												errmsg2 = gjr.gwResponseList.get(g).resultstatus;
											}
										} else {
											errmsg2 = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
											if (errmsg2.compareTo("") == 0)  {
												errmsg2 = gjr.gwResponseList.get(g).devices.get(m).resultstatus;
											}
										}
									} else {
										errmsg2 = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
										if (errmsg2.compareTo("") == 0)  {
											errmsg2 = gjr.gwResponseList.get(g).devices.get(m).resultstatus;
										}
									}
														
			    	    				// The name falls back from displayname to alias to
			    	    				// deviceid, treating "N/A" and "" as absent; with
			    	    				// displayname "N/A" and alias "Hall", the name is "Hall ".
			    	    				agrp.name = "";
			    	    				if (gjr.gwResponseList.get(g).devices.get(m).displayname != null && (gjr.gwResponseList.get(g).devices.get(m).displayname.compareTo("N/A") != 0)
			    							&&(gjr.gwResponseList.get(g).devices.get(m).displayname.compareTo("") != 0)) {
    		    				    		agrp.name += gjr.gwResponseList.get(g).devices.get(m).displayname + " ";
			    	    				}
			    	    				if ((agrp.name.compareTo("") == 0) && (gjr.gwResponseList.get(g).devices.get(m).alias != null && (gjr.gwResponseList.get(g).devices.get(m).alias.compareTo("N/A") != 0)
			    							&&(gjr.gwResponseList.get(g).devices.get(m).alias.compareTo("") != 0))) {
    		    				    		agrp.name += gjr.gwResponseList.get(g).devices.get(m).alias + " ";
			    	    				}
			    	    				if ((agrp.name.compareTo("") == 0) && (gjr.gwResponseList.get(g).devices.get(m).deviceid != null && (gjr.gwResponseList.get(g).devices.get(m).deviceid.compareTo("N/A") != 0)
			    							&&(gjr.gwResponseList.get(g).devices.get(m).deviceid.compareTo("") != 0))) {
    		    				    		agrp.name += gjr.gwResponseList.get(g).devices.get(m).deviceid + " ";
			    	    				}
			    	    				agrp.description = "";
			    	    				// The description is the gateway's displayname, or its
			    	    				// devicemac when that is absent.
			    	    				if (gjr.gwResponseList.get(g).displayname != null && (gjr.gwResponseList.get(g).displayname.compareTo("N/A") != 0)
			    							&&(gjr.gwResponseList.get(g).displayname.compareTo("") != 0)) {
    		    				    		agrp.description += gjr.gwResponseList.get(g).displayname + " ";
			    	    				}
			    	    				if ((agrp.description.compareTo("") == 0) && (gjr.gwResponseList.get(g).devicemac != null && (gjr.gwResponseList.get(g).devicemac.compareTo("N/A") != 0)
			    							&&(gjr.gwResponseList.get(g).devicemac.compareTo("") != 0))) {
			    							agrp.description += gjr.gwResponseList.get(g).devicemac + " ";
			    	    				}
			    	    				agrp.gw = gjr.gwResponseList.get(g);
			    	    				
			    	    				agrp.gw.devicemac = gjr.gwResponseList.get(g).devicemac;
										agrp.gw.resultcode = gjr.gwResponseList.get(g).resultcode;
						    			agrp.gw.resultstatus = gjr.gwResponseList.get(g).resultstatus;
			    	    				
			    	    				agrp.deviceid = gjr.gwResponseList.get(g).devices.get(m).deviceid;
			        					agrp.device = gjr.gwResponseList.get(g).devices.get(m);
			    	    				agrp.resultcode = gjr.gwResponseList.get(g).devices.get(m).resultcode;
			    						agrp.resultstatus = gjr.gwResponseList.get(g).devices.get(m).resultstatus;
			    						agrp.devicekind = lumaniApp.checkDeviceKind(agrp, cmd);
			    						
			    						if (requireIlluminance == 1) {
				    		    			if (agrp.device.illuminance != null && (agrp.device.illuminance.compareTo("") != 0) && (agrp.device.illuminance.compareTo("N/A") != 0)) { 
				    		    				synchronized(lumaniApp.mutexLuxSettingDevicesList) {
				    		    					lumaniApp.luxsetting_devices_array.add(agrp);
				    		    				}
				    		    				updateView = true;
				    		    			}
				    					} else {
				    						synchronized(lumaniApp.mutexLuxSettingDevicesList) {
				    							lumaniApp.luxsetting_devices_array.add(agrp);
				    						}
				    						updateView = true;
				    					}
			    	    			}
			            	}
		        		} else if (gjr.gwResponse != null && gjr.gwResponse.devices != null && gjr.gwResponse.devices.size() != 0) {
		        			synchronized(lumaniApp.mutexLuxSettingDevicesList) {
		    		    		lumaniApp.luxsetting_devices_array.clear();
		        			}
		    		    		
	    	    			for (int m = 0; m < gjr.gwResponse.devices.size(); m++) {
	    	    				int resc = gjr.gwResponse.devices.get(m).resultcode;
	    	    				// Here any non-zero device code picks the message text, but the
	    	    				// device is still added.
	    	    				if (resc != 0) {
	    	    					
		    					    resc = gjr.gwResponse.devices.get(m).resultcode;
									errmsg2 = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
									if (errmsg2.compareTo("") == 0)  {
										errmsg2 = gjr.gwResponse.devices.get(m).resultstatus;
									}
	    	    				}
	    				    	
	    				    	GwListArray agrp = new GwListArray();
								agrp.name = "";
			    				if (gjr.gwResponse.devices.get(m).displayname != null && (gjr.gwResponse.devices.get(m).displayname.compareTo("N/A") != 0)
			    						&&(gjr.gwResponse.devices.get(m).displayname.compareTo("") != 0)) {
    							    	agrp.name += gjr.gwResponse.devices.get(m).displayname + " ";	    					        	
			    				}    
			    				if ((agrp.name.compareTo("") == 0) && (gjr.gwResponse.devices.get(m).alias != null && (gjr.gwResponse.devices.get(m).alias.compareTo("N/A") != 0)
			    						&&(gjr.gwResponse.devices.get(m).alias.compareTo("") != 0))) {
    							    	agrp.name += gjr.gwResponse.devices.get(m).alias + " ";	    					        	
			    				}    
			    				if ((agrp.name.compareTo("") == 0) && (gjr.gwResponse.devices.get(m).deviceid != null && (gjr.gwResponse.devices.get(m).deviceid.compareTo("N/A") != 0)
			    						&&(gjr.gwResponse.devices.get(m).deviceid.compareTo("") != 0))) {
    							    	agrp.name += gjr.gwResponse.devices.get(m).deviceid + " ";	    					        	
			    				}    
			    				agrp.description = "";
			    				if (gjr.gwResponse.displayname != null && (gjr.gwResponse.displayname.compareTo("N/A") != 0)
			    						&&(gjr.gwResponse.displayname.compareTo("") != 0)) {
    							    	agrp.description += gjr.gwResponse.displayname + " ";	    					        	
			    				}
			    				if ((agrp.description.compareTo("") == 0) && (gjr.gwResponse.devicemac != null && (gjr.gwResponse.devicemac.compareTo("N/A") != 0)
			    						&&(gjr.gwResponse.devicemac.compareTo("") != 0))) {
	    							agrp.description += gjr.gwResponse.devicemac + " ";	    					        	
			    				}
			    				agrp.gw = gjr.gwResponse;
			    				
	    	    				agrp.gw.devicemac = gjr.gwResponse.devicemac;
								agrp.gw.resultcode = gjr.gwResponse.resultcode;
				    			agrp.gw.resultstatus = gjr.gwResponse.resultstatus;
	    	    				
	    	    				agrp.deviceid = gjr.gwResponse.devices.get(m).deviceid;
    							agrp.device = gjr.gwResponse.devices.get(m);
								agrp.resultcode = gjr.gwResponse.devices.get(m).resultcode;
	    						agrp.resultstatus = gjr.gwResponse.devices.get(m).resultstatus;
	    						agrp.devicekind = lumaniApp.checkDeviceKind(agrp, cmd);
				    
	    						if (requireIlluminance == 1) {
		    		    			if (agrp.device.illuminance != null && (agrp.device.illuminance.compareTo("") != 0) && (agrp.device.illuminance.compareTo("N/A") != 0)) { 
		    		    				synchronized(lumaniApp.mutexLuxSettingDevicesList) {
		    		    					lumaniApp.luxsetting_devices_array.add(agrp);
		    		    				}
		    		    				updateView = true;
		    		    			}
		    					} else {
		    						synchronized(lumaniApp.mutexLuxSettingDevicesList) {
		    							lumaniApp.luxsetting_devices_array.add(agrp);
		    						}
		    						updateView = true;
		    					}
	    	    			}
		        		} else {
		        			updateView = false;
		        		}
				
		    		} else {  // if (gjr.lumaniResponse.status.compareTo("Done") == 0) 
		    			if (gjr.lumaniResponse.status.compareTo("Fail") == 0) {
	    					int resc = gjr.lumaniResponse.result;
							errmsg2 = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
							if (errmsg2.compareTo("") == 0)  {
								errmsg2 = gjr.lumaniResponse.message;
							}
		    			}
		    			updateView = false;
		    		}
	        	}
            	
	    		// Show error
	    		if (updateView == false && (showErr ==1)) {
	    			// Only shown when nothing was added and showErr is 1; a null or empty message
	    			// falls back to NoDataFound.
	    			if (errmsg2 == null || (errmsg2 != null) && (errmsg2.compareTo("") == 0)) errmsg2 = getString(R.string.NoDataFound);
	        		final String errmsg3 = errmsg2;
            		Runnable t2 = new Runnable() {
    			        public void run() {
            				new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.Info)).setMessage(errmsg3).setNegativeButton(getString(R.string.OK), null).show();
            			}
    			    };
    			    runOnUiThread(t2);
    		    } else {
        		    Runnable t2 = new Runnable() {
        		        public void run() {
        		        }
        		    };
        		    runOnUiThread(t2);
                }
        	} else {   // if (lumaniApp.isJSONValid(jsonrt) == true)
        			// Invalid JSON shows the network dialog when showErr is 1.
        			if (showErr == 1) {
        				Log.d("MARKTEST", "MARKTEST:  server result: "+jsonrt);
		        		Runnable t = new Runnable() {
		    	    	public void run() {
		            	  // error onto this thread
		            	       	  new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoNetworkConnection)).setNegativeButton(getString(R.string.OK), null).show();
		    	       	}
	        		};
	        	    runOnUiThread(t);
        			}
		    		updateView = false;
            }
        	
        } // if (lumaniApp.connectionKind.intValue() != 0) 
		
		
    	
	    // Phase 0 is a plain refresh and stops here.
	    if (calibrationProgress != 0) {
	    	// The bound device's reading is taken from the list just built; a bound device absent
	    	// from it leaves sensorlux "", which the phases below read as 0.
	    	getLuxValuesByDeviceid(current_bindlux);
	    	String newDisplayName = getShowNameByDeviceid(current_bindlux);
	    	runOnUiThread(new Runnable() {
	    		public void run(){
	    			ShowViewCurrentLux();
	    		}
	    	});
	    	
        	// updateView means the list got at least one entry, not that the bound device was
        	// among them.
        	if (updateView) {
        		if (calibrationProgress == 1) { // get initial lux
		        	
	        		// The starting reading becomes the baseline phase 2 waits to drop below.
	        		initSensorLux = sensorlux;
		
		        	SendLuxsettingMessage(sensorlux+" Lux While Initial", 0);
		        	SendDoLuxsettingStateMachine(2, "");
 	        	} else if (calibrationProgress == 2) { // get lux while off
		        	
	        		// With a starting reading of 400, a reading of 400 and count 50 keeps waiting
	        		// and logs 70 seconds; a reading of 380 is stored as both offlux and
	        		// ambientlux.
	        		int initLux = 0;
	        		if (initSensorLux != null && (initSensorLux.compareTo("") != 0)) initLux = Integer.valueOf(initSensorLux);
	        		int currentLux = 0;
	        		if (sensorlux != null && (sensorlux.compareTo("") != 0)) currentLux = Integer.valueOf(sensorlux);
	        					
	        		// Waiting needs a count above 1, so the final read of a wait, made when the
	        		// count reaches 0, is accepted whatever it shows.
	        		if (initLux <= currentLux && calibrationTimerCount > 1) { // keep waiting...	
			        	SendLuxsettingMessage("Lux No Change  While "+(totalCalibrationTimerCount - calibrationTimerCount)+" Seconds", 0);
		        	} else {
		        		offlux = sensorlux;
		        		ambientlux = sensorlux;
		        		
		        		SendLuxsettingMessage("OFF "+sensorlux+" Lux While "+(totalCalibrationTimerCount - calibrationTimerCount)+" Seconds", 0);
		        		// Zeroing the count under the same lock monitorAction holds stops further
		        		// timed reads for this wait.
		        		synchronized (this) { calibrationTimerCount = 0; }
			        	SendDoLuxsettingStateMachine(11, "");
		        	}
        		}  else if (calibrationProgress == 3) { // wait and get lux while on
		        	
	        		// Phase 3 waits for a reading above offlux; with offlux 50, a reading of 650
	        		// becomes onlux and leads to state 30.
	        		int offLux = 0;
	        		if (offlux != null && (offlux.compareTo("") != 0)) offLux = Integer.valueOf(offlux);
	        		int currentLux = 0;
	        		if (sensorlux != null && (sensorlux.compareTo("") != 0)) currentLux = Integer.valueOf(sensorlux);
	        		
	        		if (offLux >= currentLux  && calibrationTimerCount > 1) { // keep waiting...	
			        	SendLuxsettingMessage("Lux No Change  While "+(totalCalibrationTimerCount - calibrationTimerCount)+" Seconds", 0);
		        	} else {
		        		onlux = sensorlux;
		        		
		        		SendLuxsettingMessage("ON "+sensorlux+" Lux While "+(totalCalibrationTimerCount - calibrationTimerCount)+" Seconds", 0);
		        		synchronized (this) { calibrationTimerCount = 0; }
			        	SendDoLuxsettingStateMachine(30, "");
		        	}
        		} else if (calibrationProgress == 4) { // wait and get lux while on -> off
		        	
	        		// Phase 4 waits for a reading below onlux and stores it only as ambientlux;
	        		// offlux keeps the phase-2 reading.
	        		int onLux = 0;
	        		if (onlux != null && (onlux.compareTo("") != 0)) onLux = Integer.valueOf(onlux);
	        		int currentLux = 0;
	        		if (sensorlux != null && (sensorlux.compareTo("") != 0)) currentLux = Integer.valueOf(sensorlux);
	        		
	        		if (onLux <= currentLux && calibrationTimerCount > 1) { // keep waiting...	
			        	SendLuxsettingMessage("Lux No Change  While "+(totalCalibrationTimerCount - calibrationTimerCount)+" Seconds", 0);
		        	} else {
		        		ambientlux = sensorlux;
		        		
		        		SendLuxsettingMessage("OFF "+sensorlux+" Lux While "+(totalCalibrationTimerCount - calibrationTimerCount)+" Seconds", 0);
		        		synchronized (this) { calibrationTimerCount = 0; }
			        	SendDoLuxsettingStateMachine(200, "");
		        	}
        		}
        		
        	} else {
	        	// A read that adds no entries ends calibration at any phase, after stopping the
	        	// timed wait.
	        	if (calibrationProgress == 1) {
		        	SendLuxsettingMessage("Read Lux Fail While Initial", 1);
	        	} else if (calibrationProgress == 2) {
		        	SendLuxsettingMessage("Read Lux Fail While "+(totalCalibrationTimerCount - calibrationTimerCount)+" Seconds", 1);
	        	}  else if (calibrationProgress == 3) {
		        	SendLuxsettingMessage("Read Lux Fail While "+(totalCalibrationTimerCount - calibrationTimerCount)+" Seconds", 1);
	        	} else if (calibrationProgress == 4) {
		        	SendLuxsettingMessage("Read Lux Fail While "+(totalCalibrationTimerCount - calibrationTimerCount)+" Seconds", 1);
	        	}
        		synchronized (this) { calibrationTimerCount = 0; }
	        	SendDoLuxsettingStateMachine(255, "");
        	}
	    }
        
    }
    
    
	/**
	 * Shows the progress bar, saves off the main thread, redraws with whatever values the reply
	 * brought back, then hides the bar.
	 */
	public void DoLuxSettingToServerinThread(int showErr) {
		final int  s_showErr = showErr;
    	new Thread(new Runnable() {
    		public void run() {
    			
    			runOnUiThread(new Runnable() {
					public void run(){
					    ProgressBar pb = (ProgressBar)findViewById(R.id.LuxSettingloadingProgress);
					    if (pb != null) pb.setVisibility(View.VISIBLE);
					}
				});
    			
    			DoLuxSettingToServer(s_showErr);
    			runOnUiThread(new Runnable() {
    				public void run(){
    					ShowView();
    				}
    			});
    			
    			runOnUiThread(new Runnable() {
					public void run(){
					    ProgressBar pb = (ProgressBar)findViewById(R.id.LuxSettingloadingProgress);
					    if (pb != null) pb.setVisibility(View.INVISIBLE);
					}
				});
    		}
    	}).start();
	}
	
	
	/**
	 * Sends the full lux and level settings for indeviceid and, when the server accepts them,
	 * copies back the values it returns. Nothing is sent with non-zero connectionKind; the method
	 * then returns without a dialog.
	 */
	public void DoLuxSettingToServer(int showErr) {
		boolean modified = false;
		
    	if (lumaniApp.connectionKind.intValue() != 0) { 
    		return;
    	} 
    		
        // errmsg moves from NoNetworkConnection to GatewayReportError once the reply is valid
        // JSON, and then to the text of a result code if one is found.
        String errmsg = getString(R.string.NoNetworkConnection);
        
        // prepare data
        LumaniApp.Gw_Response agw = lumaniApp.new Gw_Response();
        // The request is a gateway record holding a single device record with the current
        // settings.
        agw.devicemac = indevicemac;
        agw.devices = new ArrayList<LumaniApp.devices_Response>();
        LumaniApp.devices_Response adev = lumaniApp.new devices_Response();
        adev.deviceid = indeviceid;
        
        adev.enablelux = current_enablelux;
        adev.bindlux = current_bindlux;
        adev.setlux = setlux;
        adev.standbylux = standbylux;
        adev.onlux = onlux;
        adev.offlux = offlux;
        adev.ambientlux = ambientlux;
        adev.gradient = gradient;
        
        // The working levels go out under the sensoron and sensorstandby field names.
        adev.sensoronlevel1 = onlevel1;
        adev.sensoronlevel2 = onlevel2;
        adev.sensoronlevel3 = onlevel3;
        adev.sensoronlevel4 = onlevel4;
        adev.sensorstandbylevel1= standbylevel1;
        adev.sensorstandbylevel2 = standbylevel2;
        adev.sensorstandbylevel3 = standbylevel3;
        adev.sensorstandbylevel4 = standbylevel4;
        adev.oncolor1 = oncolor1;
        adev.onbright1 = onbright1;
        adev.oncolor2 = oncolor2;
        adev.onbright2 = onbright2;
        adev.standbycolor1= standbycolor1;
        adev.standbybright1 = standbybright1;
        adev.standbycolor2 = standbycolor2;
        adev.standbybright2 = standbybright2;
       
        agw.devices.add(adev);

        String jsonrt = lumaniApp.SendReportSenorLightToServer(agw, 131);
    	if (lumaniApp.isJSONValid(jsonrt) == true) {
    		errmsg = getString(R.string.GatewayReportError);
            Gson gson = new Gson();
    		LumaniApp.Lumani_Gw_Response gjr = gson.fromJson(jsonrt, LumaniApp.Lumani_Gw_Response.class);
	    	
    		if (gjr.lumaniResponse.action.compareTo("reportsensorlight") == 0) {
    	    		if (gjr.lumaniResponse.status.compareTo("Done") == 0) {

    	    			if (gjr.gwResponseList != null  ) {  
    	    				for (int g = 0; g < gjr.gwResponseList.size(); g++) {
    	    					for (int m = 0; m < gjr.gwResponseList.get(g).devices.size(); m++) {
    	    						if (gjr.gwResponseList.get(g).devices.get(m).deviceid != null && (gjr.gwResponseList.get(g).devices.get(m).deviceid.compareTo(indeviceid) == 0)) {
    	    	    		    		int resc = gjr.gwResponseList.get(g).devices.get(m).resultcode;
    	    	    		    		// A device code of 247 defers to a non-zero gateway code;
    	    	    		    		// only a final code of 0 marks the save done.
    	    	    		    		if (resc == 247) {
    	    	    		    			if (gjr.gwResponseList.get(g).resultcode != 0) {
    	    	    		    				resc = gjr.gwResponseList.get(g).resultcode;
    	    	    		    				
    	    	    		    				errmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
            	        	    				if (errmsg.compareTo("") == 0)  {
            	        	    					errmsg = gjr.gwResponseList.get(g).resultstatus;
            	        	    				}
    	    	    		    			} else {
    	    	    		    				errmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
            	        	    				if (errmsg.compareTo("") == 0)  {
            	        	    					errmsg = gjr.gwResponseList.get(g).devices.get(m).resultstatus;
            	        	    				}    	    		    				
    	    	    		    			}
    	    	    		    		} else {
    	    	    		    			errmsg = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
    	        	    				if (errmsg.compareTo("") == 0)  {
    	        	    					errmsg = gjr.gwResponseList.get(g).devices.get(m).resultstatus;
    	        	    				} 
    	    	    		    		}
    	    	    		    		// On success every non-empty field in the reply replaces
    	    	    		    		// the working value; null or "" fields keep what is there.
    	    	    		    		if (resc == 0) {
    	    	    		    			modified = true;
    	    	    		    			
    	    				    			String sensoronlevel1 = gjr.gwResponseList.get(g).devices.get(m).sensoronlevel1;  	
    				    					    if (sensoronlevel1 != null && (sensoronlevel1.compareTo("") != 0)) { onlevel1 = sensoronlevel1; }
    				    					    String sensoronlevel2 = gjr.gwResponseList.get(g).devices.get(m).sensoronlevel2;  	
    				    					    if (sensoronlevel2 != null && (sensoronlevel2.compareTo("") != 0)) { onlevel2 = sensoronlevel2; }
    				    					    String sensoronlevel3 = gjr.gwResponseList.get(g).devices.get(m).sensoronlevel3;  	
    				    					    if (sensoronlevel3 != null && (sensoronlevel3.compareTo("") != 0)) { onlevel3 = sensoronlevel3; }
    				    					    String sensoronlevel4 = gjr.gwResponseList.get(g).devices.get(m).sensoronlevel4;  	
    				    					    if (sensoronlevel4 != null && (sensoronlevel4.compareTo("") != 0)) { onlevel4 = sensoronlevel4; }
    				    					    
    				    					    String sensorstandbylevel1 = gjr.gwResponseList.get(g).devices.get(m).sensorstandbylevel1;  	
    				    					    if (sensorstandbylevel1 != null && (sensorstandbylevel1.compareTo("") != 0)) { standbylevel1 = sensorstandbylevel1; }
    				    					    String sensorstandbylevel2 = gjr.gwResponseList.get(g).devices.get(m).sensorstandbylevel2;  	
    				    					    if (sensorstandbylevel2 != null && (sensorstandbylevel2.compareTo("") != 0)) { standbylevel2 = sensorstandbylevel2; }
    				    					    String sensorstandbylevel3 = gjr.gwResponseList.get(g).devices.get(m).sensorstandbylevel3;  	
    				    					    if (sensorstandbylevel3 != null && (sensorstandbylevel3.compareTo("") != 0)) { standbylevel3 = sensorstandbylevel3; }
    				    					    String sensorstandbylevel4 = gjr.gwResponseList.get(g).devices.get(m).sensorstandbylevel4;  	
    				    					    if (sensorstandbylevel4 != null && (sensorstandbylevel4.compareTo("") != 0)) { standbylevel4 = sensorstandbylevel4; }
    				    					    
    				    					    // The locals share names with the fields, so the
    				    					    // class name or this is needed for the store;
    				    					    // without it the local would be assigned to itself
    				    					    // and the field would keep its old value.
    				    					    String oncolor1 = gjr.gwResponseList.get(g).devices.get(m).oncolor1;  	
    				    					    if (oncolor1 != null && (oncolor1.compareTo("") != 0)) { LuxSettingActivity.oncolor1 = oncolor1; }
    				    					    String onbright1 = gjr.gwResponseList.get(g).devices.get(m).onbright1;  	
    				    					    if (onbright1 != null && (onbright1.compareTo("") != 0)) { LuxSettingActivity.onbright1 = onbright1; }
    				    					    String oncolor2 = gjr.gwResponseList.get(g).devices.get(m).oncolor2;  	
    				    					    if (oncolor2 != null && (oncolor2.compareTo("") != 0)) { LuxSettingActivity.oncolor2 = oncolor2; }
    				    					    String onbright2 = gjr.gwResponseList.get(g).devices.get(m).onbright2;  	
    				    					    if (onbright2 != null && (onbright2.compareTo("") != 0)) { LuxSettingActivity.onbright2 = onbright2; }
    				    					    
    				    					    String standbycolor1 = gjr.gwResponseList.get(g).devices.get(m).standbycolor1;  	
    				    					    if (standbycolor1 != null && (standbycolor1.compareTo("") != 0)) { LuxSettingActivity.standbycolor1 = standbycolor1; }
    				    					    String standbybright1 = gjr.gwResponseList.get(g).devices.get(m).standbybright1;  	
    				    					    if (standbybright1 != null && (standbybright1.compareTo("") != 0)) { LuxSettingActivity.standbybright1 = standbybright1; }
    				    					    String standbycolor2 = gjr.gwResponseList.get(g).devices.get(m).standbycolor2;  	
    				    					    if (standbycolor2 != null && (standbycolor2.compareTo("") != 0)) { LuxSettingActivity.standbycolor2 = standbycolor2; }
    				    					    String standbybright2 = gjr.gwResponseList.get(g).devices.get(m).standbybright2;  	
    				    					    if (standbybright2 != null && (standbybright2.compareTo("") != 0)) { LuxSettingActivity.standbybright2 = standbybright2; }
    				    					
    				    					    String enablelux = gjr.gwResponseList.get(g).devices.get(m).enablelux;  	
    				    					    if (enablelux != null && (enablelux.compareTo("") != 0)) { current_enablelux = enablelux; }
    				    					    String bindlux = gjr.gwResponseList.get(g).devices.get(m).bindlux;  	
    				    					    if (bindlux != null && (bindlux.compareTo("") != 0)) { current_bindlux = bindlux; }
    				    					    String setlux = gjr.gwResponseList.get(g).devices.get(m).setlux;  	
    				    					    if (setlux != null && (setlux.compareTo("") != 0)) { this.setlux = setlux; }
    				    					    String standbylux = gjr.gwResponseList.get(g).devices.get(m).standbylux;  	
    				    					    if (standbylux != null && (standbylux.compareTo("") != 0)) { this.standbylux = standbylux; }
    				    					    String onlux = gjr.gwResponseList.get(g).devices.get(m).onlux;  	
    				    					    if (onlux != null && (onlux.compareTo("") != 0)) { this.onlux = onlux; }
    				    					    String offlux = gjr.gwResponseList.get(g).devices.get(m).offlux;  	
    				    					    if (offlux != null && (offlux.compareTo("") != 0)) { this.offlux = offlux; }
    				    					    String ambientlux = gjr.gwResponseList.get(g).devices.get(m).ambientlux;  	
    				    					    if (ambientlux != null && (ambientlux.compareTo("") != 0)) { this.ambientlux = ambientlux; }
    				    					    // A reply gradient is taken unless it is NaN.
    				    					    if (!Double.isNaN(gjr.gwResponseList.get(g).devices.get(m).gradient)) { this.gradient = gjr.gwResponseList.get(g).devices.get(m).gradient; }
				    					    	
    				    					    
    	    	    		                    Runnable t = new Runnable() {
    	    	    								public void run() {
    	    	    								
    	    	    								}
    	    	    		                    };
    	    	    		                    mRedrawHandler.post(t);
  	    	    		                 								
    	    	    		    			}			    	    		    		
    				    	    		}   
    	    				        }
    	      					  }
    	    	    	}
	    		} // if (gjr.lumaniResponse.status.compareTo("Done") == 0)
    		} // if (gjr.lumaniResponse.action.compareTo("reportsensorlight") == 0)
    	} // if (lumaniApp.isJSONValid(jsonrt) == true)
        
        // The only caller passes 1, so a failed save shows the error dialog and a successful one
        // shows the confirmation.
        if (modified == false && showErr == 1) {
			final String s = errmsg;
	    	Runnable t = new Runnable() {
	    		public void run() {
	            	  // error onto this thread
	            	new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.Info)).setMessage(s).setNegativeButton(getString(R.string.OK), null).show();
	    	    }
	      	};
	      	runOnUiThread(t);
        } else {
    		// The screen closes with result 1 only when the user presses OK on the confirmation,
    		// not when the save itself finishes.
    		Runnable t = new Runnable() {
    			public void run() {
    				new AlertDialog.Builder(LuxSettingActivity.this)
    				.setIcon(null)
    				.setTitle("Save Successful")
    				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						finishWithResult("OK", 1);
    					}
			        })	
			        .show();
		    	}
		  	};	    	
			runOnUiThread(t);
        }
	}
	

	/**
	 * Looks up k in the device list and stores its illuminance in sensorlux. A deviceid not in the
	 * list sets sensorlux to "", and a null or empty k leaves the field unchanged.
	 */
	public String getLuxValuesByDeviceid(String k) {
		String s = "";
		if (k != null && (k.compareTo("") != 0)) {
    		// The lock guards against worker threads clearing and refilling the list during the
    		// search; entries are matched by deviceid and the first match wins.
    		synchronized(lumaniApp.mutexLuxSettingDevicesList) {
    		int sz = lumaniApp.luxsetting_devices_array.size();
    		for (int i = 0; i < sz; i++) {
    			if (lumaniApp.luxsetting_devices_array.get(i).deviceid.compareTo(k) == 0) {
    				s = lumaniApp.luxsetting_devices_array.get(i).device.illuminance;
    				break;
    			}
    		}
    		}
    		sensorlux = s;
		}
		return s;
	}
	
	/**
	 * Builds the bound device's label with the same displayname, alias, deviceid fallback as the
	 * list names, with a trailing space. An id not in the list returns "" and stores "" in
	 * displayname_bindlux; a null or empty id returns "" and leaves the field alone.
	 */
	public String getShowNameByDeviceid(String k) {
		String name = "";
		if (k != null && (k.compareTo("") != 0)) {
			int sz = lumaniApp.luxsetting_devices_array.size();
			for (int i = 0; i < sz; i++) {
				if (lumaniApp.luxsetting_devices_array.get(i).deviceid.compareTo(k) == 0) {
			        if (lumaniApp.luxsetting_devices_array.get(i).device.displayname != null && (lumaniApp.luxsetting_devices_array.get(i).device.displayname.compareTo("N/A") != 0)
			         		&&(lumaniApp.luxsetting_devices_array.get(i).device.displayname.compareTo("") != 0)) {
			        	name += lumaniApp.luxsetting_devices_array.get(i).device.displayname + " ";	    					        	    					        	
			        }
			        if ((name.compareTo("") == 0) && (lumaniApp.luxsetting_devices_array.get(i).device.alias != null && (lumaniApp.luxsetting_devices_array.get(i).device.alias.compareTo("N/A") != 0)
			         		&&(lumaniApp.luxsetting_devices_array.get(i).device.alias.compareTo("") != 0))) {
			        	name += lumaniApp.luxsetting_devices_array.get(i).device.alias + " ";	    					        	    					        	
			        }
			        if ((name.compareTo("") == 0) && (lumaniApp.luxsetting_devices_array.get(i).deviceid != null && (lumaniApp.luxsetting_devices_array.get(i).deviceid.compareTo("N/A") != 0)
			         		&&(lumaniApp.luxsetting_devices_array.get(i).deviceid.compareTo("") != 0))) {
			        	name += lumaniApp.luxsetting_devices_array.get(i).deviceid + " ";	    					        	    					        	
			        }
			        break;
				}
			}
			displayname_bindlux = name;
		}
		return name;
	}
	
	/**
	 * Must run on the main thread, as it touches views; it redraws the binding label, activate
	 * box, both seek bars and the three lux texts from the fields.
	 */
	public void ShowView() {
		
		if ((displayname_bindlux != null) && (displayname_bindlux.compareTo("") != 0)) {
			luxsetting_textview_bind1.setText(displayname_bindlux);
		} else {
			luxsetting_textview_bind1.setText("None");
		}
		
    	// A null or empty value leaves the box as it is; setting it fires the box listener, which
    	// writes back the same "1" or "0".
    	if ((current_enablelux != null) && (current_enablelux.compareTo("") != 0)) {
	    	if (current_enablelux.compareTo("1") == 0) {
	    		luxsetting_activate_checkbox.setChecked(true);
	    	} else {
	    		luxsetting_activate_checkbox.setChecked(false);
	    	}
    	}
    	
    	ShowSetLuxSeekBar();
    	ShowStandbyLuxSeekBar();
    	ShowViewCurrentLux();
		ShowViewSetLux();
		ShowViewStandbyLux();
		
	}
    
	/**
	 * Enabled only when onlux is set and the gradient is non-zero. The maximum is 900 unless onlux
	 * is higher: onlux 1200 gives 1200. With onlux 650 and setlux 1000 the maximum is 900, and
	 * setlux is written back as "900".
	 */
	public void ShowSetLuxSeekBar() {
    	int newoff = 0;
    	int newon = 0;
    	int newsetlux = 0;
    	int maxLux = 0;
    	if ((onlux != null) && (onlux.compareTo("") != 0) && (gradient != 0)) {
    		if ((offlux != null) && (offlux.compareTo("") != 0)) {
	    		newoff = Integer.valueOf(offlux);
	    	}
	    	if ((onlux != null) && (onlux.compareTo("") != 0)) {
	    		newon = Integer.valueOf(onlux);
	    	}
    		if ((setlux != null) && (setlux.compareTo("") != 0)) {
	    		newsetlux = Integer.valueOf(setlux);
	    	}
    		maxLux = defaultMaxLux;
    		if (newon > defaultMaxLux) maxLux = newon;
    		luxsetting_lux_seekbar.setEnabled(true);
    		luxsetting_lux_seekbar.setMax(maxLux);
    		if (maxLux < newsetlux) {
    			newsetlux = maxLux;
    			setlux = String.valueOf(newsetlux);
    		}
    		luxsetting_lux_seekbar.setProgress(newsetlux);
    	} else {
    		luxsetting_lux_seekbar.setEnabled(false);
    	}
	}
	
	/**
	 * Enabled only when standbylux is set and the gradient is non-zero; the maximum still comes
	 * from onlux, and a larger standbylux is clamped and written back the same way.
	 */
	public void ShowStandbyLuxSeekBar() {
    	int newoff = 0;
    	int newon = 0;
    	int newsetlux = 0;
    	int maxLux = 0;
    	if ((standbylux != null) && (standbylux.compareTo("") != 0) && (gradient != 0)) {
    		if ((offlux != null) && (offlux.compareTo("") != 0)) {
	    		newoff = Integer.valueOf(offlux);
	    	}
	    	if ((onlux != null) && (onlux.compareTo("") != 0)) {
	    		newon = Integer.valueOf(onlux);
	    	}
    		if ((standbylux != null) && (standbylux.compareTo("") != 0)) {
	    		newsetlux = Integer.valueOf(standbylux);
	    	}
    		maxLux = defaultMaxLux;
    		if (newon > defaultMaxLux) maxLux = newon;
    		luxsetting_standby_lux_seekbar.setEnabled(true);
    		luxsetting_standby_lux_seekbar.setMax(maxLux);
    		if (maxLux < newsetlux) {
    			newsetlux = maxLux;
    			standbylux = String.valueOf(newsetlux);
    		}
    		luxsetting_standby_lux_seekbar.setProgress(newsetlux);
    	} else {
    		luxsetting_standby_lux_seekbar.setEnabled(false);
    	}
	}
	
	/**
	 * "---" stands in when there is no reading, for example after a list without the bound device.
	 */
	public void ShowViewCurrentLux() {
		String l = sensorlux;
		if (sensorlux == null || ((sensorlux != null) && (sensorlux.compareTo("") == 0))) l = "---";
		textview_currentlux.setText(l + " Lux");	
	}
	
	public void ShowViewSetLux() {
		String s = this.setlux;
		if (setlux == null || ((setlux != null) && (setlux.compareTo("") == 0))) s = "---";
		textview_autolux.setText(s + " Lux");	
	}
	
	public void ShowViewStandbyLux() {
		String s = this.standbylux;
		if (standbylux == null || ((standbylux != null) && (standbylux.compareTo("") == 0))) s = "---";
		textview_standbylux.setText(s + " Lux");	
	}
	
	@Override
	public void onItemClick(AdapterView<?> av, View v, final int position, long rowid) {
	}
	
	/**
	 * Dispatches by view id; clicks on views with no matching case do nothing.
	 */
	@Override
	public void onClick(View view) {
		
		switch(view.getId()) {
			
		case R.id.luxsetting_button_bind1:
			// Flag 5 limits the picker to kind-8 devices and brings the answer back as requestCode
			// 5.
			SendReadDevicesMessage(5);
			break;
			
			
		case R.id.luxsetting_button_calibration:
			// Calibration runs only with connectionKind 0; other connections get a warning.
			if (lumaniApp.connectionKind.intValue() != 0) {
			
	    		new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.Warning)).setMessage(getString(R.string.OnlySupportInThroughCloud)).setNegativeButton(getString(R.string.OK), null).show();
	    		return;
	    	}
			
	    	// Only the phase and the two readings are reset; setlux and standbylux survive, so
	    	// state 200 keeps targets the user already chose.
	    	currentCalibrationProgress = 0;
	    	offlux = null;		
	    	onlux = null;		
	    	
	    	// The clear is queued before the begin line so that it does not wipe that line.
	    	SendClearLuxsettingMessage();
	    	
	    	SendLuxsettingMessage("Calibration Begin...", 0);		
	    	SendDoLuxsettingStateMachine(0, "");
			break;
		
		case R.id.luxsetting_save_button:
            // Each setting must be present before saving; the first missing one shows its warning
            // and stops the save.
            if ((current_enablelux == null) || ((current_enablelux != null) && (current_enablelux.compareTo("") == 0) )) {
                new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.Warning)).setMessage("Enable Not Setting").setNegativeButton(getString(R.string.OK), null).show();
            	 return;
            } 
            if ((setlux == null) || ((setlux != null) && (setlux.compareTo("") == 0) )) {
                new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.Warning)).setMessage("setlux Not Setting").setNegativeButton(getString(R.string.OK), null).show();
            	 return;
            }
            if ((standbylux == null) || ((standbylux != null) && (standbylux.compareTo("") == 0) )) {
                new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.Warning)).setMessage("standbylux Not Setting").setNegativeButton(getString(R.string.OK), null).show();
            	 return;
            }
            if ((onlux == null) || ((onlux != null) && (onlux.compareTo("") == 0) )) {
                new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.Warning)).setMessage("onlux Not Setting").setNegativeButton(getString(R.string.OK), null).show();
            	 return;
            }
            if ((offlux == null) || ((offlux != null) && (offlux.compareTo("") == 0) )) {
                new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.Warning)).setMessage("offlux Not Setting").setNegativeButton(getString(R.string.OK), null).show();
            	 return;
            }
            if ((ambientlux == null) || ((ambientlux != null) && (ambientlux.compareTo("") == 0) )) {
                new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.Warning)).setMessage("ambientlux Not Setting").setNegativeButton(getString(R.string.OK), null).show();
            	 return;
            }
            // A zero gradient means no successful calibration yet.
            if (gradient == 0) {
                new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.Warning)).setMessage("Please Do Calibration").setNegativeButton(getString(R.string.OK), null).show();
            	 return;
            }
            DoLuxSettingToServerinThread(1);
			break;
			
		// Cancel still returns the current values, with result 0.
		case R.id.luxsetting_button_cancel:
			finishWithResult("Cancel", 0);
			break;
		}

	}
	/**
	 * Releasing either bar re-reads both, so a disabled standby bar at 0 sets standbylux to "0";
	 * the levels are then derived again from the new targets.
	 */
	@Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setlux = String.valueOf(luxsetting_lux_seekbar.getProgress());
        ShowViewSetLux();
        standbylux = String.valueOf(luxsetting_standby_lux_seekbar.getProgress());
        ShowViewStandbyLux();
        adjustOnStandbyBySetLux();
        LogOnStandbyStatus();
    }
    
	 @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
	    
    }
     

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        
    }
    
    /**
     * Turns the lux targets into dimming percents by (target - ambientlux) / gradient, clamped to
     * 0..100, and writes them into the working level fields. Each branch first checks that its
     * inputs are non-empty and that the gradient is non-zero; otherwise nothing changes.
     */
    public void adjustOnStandbyBySetLux() {
        int newsetlux = 0;
        int newstandbylux = 0;
        int ambientluxInt = 0;
        int newon = 0;
        int newstandby = 0;
        int on_percent = 0;
        int standby_percent = 0;
    	
    	if (LuxSettingActivity.incolortemp == 1) {
    		if (lumaniApp.connectionKind.intValue() == 0) {
    			// Needs whole-number strings in setlux, standbylux, ambientlux, onbright1 and
    			// standbybright1; Integer.valueOf throws on anything else.
    			if ((setlux != null) && (setlux.compareTo("") != 0) && (standbylux != null) && (standbylux.compareTo("") != 0) && (ambientlux != null) && (ambientlux.compareTo("") != 0) 
    				&& (onbright1 != null) && (onbright1.compareTo("") != 0) && (standbybright1 != null) && (standbybright1.compareTo("") != 0) && (gradient != 0)) {
    				
    					{
    						newsetlux = Integer.valueOf(setlux);
    	    				newstandbylux = Integer.valueOf(standbylux);
    	    				ambientluxInt = Integer.valueOf(ambientlux);
    	    				newon = Integer.valueOf(LuxSettingActivity.onbright1);
    	    				newstandby = Integer.valueOf(LuxSettingActivity.standbybright1);
    					}
    				
    					// With setlux 500, ambientlux 50 and gradient 6.0, (500 - 50) / 6.0 is
    					// 75.0 and on_percent is 75; standbylux 200 gives 25; a target below
    					// ambientlux gives 0.
    					on_percent = (int) ((newsetlux - ambientluxInt)/gradient);
    					if (on_percent < 0) on_percent = 0;
    					if (on_percent > 100) on_percent = 100;
    					standby_percent = (int) ((newstandbylux - ambientluxInt)/gradient);
    					if (standby_percent < 0) standby_percent = 0;
    					if (standby_percent > 100) standby_percent = 100;
    					
            			// The percents become the brightness of both channels.
            			LuxSettingActivity.onbright1 = String.valueOf(on_percent);
            			LuxSettingActivity.standbybright1 = String.valueOf(standby_percent);
            			LuxSettingActivity.onbright2 = LuxSettingActivity.onbright1;
            			LuxSettingActivity.standbybright2 = LuxSettingActivity.standbybright1;

        				// Each percent is split by its color: oncolor1 30 and on_percent 75 give
        				// 30*75/100 + 0.5 = 23.0, so onlevel1 is "23", and 70*75/100 + 0.5 = 53.0,
        				// so onlevel2 is "53"; levels 3 and 4 copy 1 and 2.
        				int oc1 = Integer.valueOf(LuxSettingActivity.oncolor1);
        				int oc2 = Integer.valueOf(LuxSettingActivity.standbycolor1);
        				double porc = (double) oc1*on_percent/100 + 0.5f;
        				onlevel1 = String.valueOf( (int) porc );
        			    porc = (100.0 - oc1)*on_percent/100 + 0.5f; 
        			    onlevel2 = String.valueOf( (int) porc );
        			    onlevel3 = onlevel1;
        			    onlevel4 = onlevel2;
        				porc = (double) oc2*standby_percent/100 + 0.5f;
        				standbylevel1 = String.valueOf( (int) porc );
        			    porc = ((double)100.0 - oc2)*standby_percent/100 + 0.5f; 
        			    standbylevel2 = String.valueOf( (int) porc );
        			    standbylevel3 = standbylevel1;
        			    standbylevel4 = standbylevel2;
    				}
    			
    		} else {
    		    
    			// Without the color-temperature split, all four on levels get on_percent and all
    			// four standby levels get standby_percent.
    			if ((setlux != null) && (setlux.compareTo("") != 0) && (standbylux != null) && (standbylux.compareTo("") != 0) && (ambientlux != null) && (ambientlux.compareTo("") != 0) 
    				&& (onlevel1 != null) && (onlevel1.compareTo("") != 0) && (standbylevel1 != null) && (standbylevel1.compareTo("") != 0) && (gradient != 0)) {
    				
    				
    	    		newsetlux = Integer.valueOf(setlux);
    	    		newstandbylux = Integer.valueOf(standbylux);
    	    		ambientluxInt = Integer.valueOf(ambientlux);
    	    		newon = Integer.valueOf(LuxSettingActivity.onlevel1);
    	    		newstandby = Integer.valueOf(LuxSettingActivity.standbylevel1);
    	    		
    	    		on_percent = (int) ((newsetlux - ambientluxInt)/gradient);
					if (on_percent < 0) on_percent = 0;
					if (on_percent > 100) on_percent = 100;
					standby_percent = (int) ((newstandbylux - ambientluxInt)/gradient);
					if (standby_percent < 0) standby_percent = 0;
					if (standby_percent > 100) standby_percent = 100;
					
					if (on_percent > 100) on_percent = 100;
	    			onlevel1 = String.valueOf(on_percent);
	    			onlevel2 = onlevel1;
	    			onlevel3 = onlevel1;
	    			onlevel4 = onlevel1;
	        		
	    			standbylevel1 = String.valueOf(standby_percent);
	    			standbylevel2 = standbylevel1;
	    			standbylevel3 = standbylevel1;
	    			standbylevel4 = standbylevel1;
    			}
    			
    		}
    	} else {
    		
			if ((setlux != null) && (setlux.compareTo("") != 0) && (standbylux != null) && (standbylux.compareTo("") != 0) && (ambientlux != null) && (ambientlux.compareTo("") != 0) 
				&& (onlevel1 != null) && (onlevel1.compareTo("") != 0) && (standbylevel1 != null) && (standbylevel1.compareTo("") != 0) && (gradient != 0)) {
				
				
	    		newsetlux = Integer.valueOf(setlux);
	    		newstandbylux = Integer.valueOf(standbylux);
	    		ambientluxInt = Integer.valueOf(ambientlux);
	    		newon = Integer.valueOf(LuxSettingActivity.onlevel1);
	    		newstandby = Integer.valueOf(LuxSettingActivity.standbylevel1);
	    		
	    		on_percent = (int) ((newsetlux - ambientluxInt)/gradient);
				if (on_percent < 0) on_percent = 0;
				if (on_percent > 100) on_percent = 100;
				standby_percent = (int) ((newstandbylux - ambientluxInt)/gradient);
				if (standby_percent < 0) standby_percent = 0;
				if (standby_percent > 100) standby_percent = 100;
				
				if (on_percent > 100) on_percent = 100;
    			onlevel1 = String.valueOf(on_percent);
    			onlevel2 = onlevel1;
    			onlevel3 = onlevel1;
    			onlevel4 = onlevel1;
        		
    			standbylevel1 = String.valueOf(standby_percent);
    			standbylevel2 = standbylevel1;
    			standbylevel3 = standbylevel1;
    			standbylevel4 = standbylevel1;
			}
			
		}
    }
    
	
	/**
	 * Reads the caller's values, sets up the action bar and views, copies the incoming values into
	 * the working fields and draws them. The intent must carry extras, since getExtras is used
	 * without a null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lux_setting);
		
		lumaniApp = (LumaniApp) getApplicationContext();

        Bundle extras = getIntent().getExtras();
        
        indeviceid = extras.getString("indeviceid");
        indevicemac = extras.getString("indevicemac");
        ingroupname = extras.getString("ingroupname");
		indisplayname = extras.getString("indisplayname");
		incolortemp = extras.getInt("incolortemp", 0);
        inonlevel1 = extras.getString("inonlevel1");
        inonlevel2 = extras.getString("inonlevel2");
        inonlevel3 = extras.getString("inonlevel3");
        inonlevel4 = extras.getString("inonlevel4");
        instandbylevel1 = extras.getString("instandbylevel1");
        instandbylevel2 = extras.getString("instandbylevel2");
        instandbylevel3 = extras.getString("instandbylevel3");
        instandbylevel4 = extras.getString("instandbylevel4");
        inoncolor1 = extras.getString("inoncolor1");
        inonbright1 = extras.getString("inonbright1");
        inoncolor2 = extras.getString("inoncolor2");
        inonbright2 = extras.getString("inonbright2");
        instandbycolor1 = extras.getString("instandbycolor1");
        instandbybright1 = extras.getString("instandbybright1");
        instandbycolor2 = extras.getString("instandbycolor2");
        instandbybright2 = extras.getString("instandbybright2");
        
        inbindlux = extras.getString("inbindlux");
        inenablelux = extras.getString("inenablelux");
        insetlux = extras.getString("insetlux");
        instandbylux = extras.getString("instandbylux");
        inonlux = extras.getString("inonlux");
        inofflux = extras.getString("inofflux");
        inambientlux = extras.getString("inambientlux");
        // A missing gradient extra gives 0.0, so the screen starts uncalibrated.
        ingradient = extras.getDouble("ingradient", 0.0);
        
            
        ActionBar ab = getSupportActionBar();
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(R.drawable.lumaware_1);
        String title = "<font color='#FFFFFF'><b>"+getString(R.string.SetLux)+"</b></font>";
        ab.setTitle(Html.fromHtml(title));
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
        String subtitle = "";
        // The subtitle is the display name, or the deviceid when that is absent, followed by the
        // group name when one is given.
        if (indisplayname != null && (indisplayname.compareTo("") != 0))  {
    		subtitle += indisplayname + " ";
    	} else if (indeviceid != null && (indeviceid.compareTo("") != 0)) {
        	subtitle += indeviceid + " ";
        }
        if (ingroupname != null && (ingroupname.compareTo("") != 0)) {
        	subtitle += ingroupname + " ";
	     }
        subtitle = "<font color='#93F5FF'>"+subtitle+"</font>";
        ab.setSubtitle(Html.fromHtml(subtitle));

	    
 
        RelativeLayout l = (RelativeLayout) findViewById(R.id.luxsetting_relativeLayout);
		l.setBackgroundResource(R.drawable.cyancrystal);
		
	    ProgressBar pb = (ProgressBar)findViewById(R.id.LuxSettingloadingProgress);
	    if (pb != null) pb.setVisibility(View.INVISIBLE);
	    
	    
		luxsetting_detail_record = (ListView)findViewById(R.id.luxsetting_detail_record);
	    // The adapter reads the shared log list, so lines kept from before a configuration change
	    // show straight away.
	    viewAdapter = new ViewAdapter(this);
	    luxsetting_detail_record.setAdapter(viewAdapter);

		
		luxsetting_button_bind1 = (Button) findViewById(R.id.luxsetting_button_bind1);
		luxsetting_button_bind1.setOnClickListener(this);
		luxsetting_button_bind1.setBackgroundResource(R.drawable.long_button_g);
		luxsetting_button_bind1.setTypeface(null, Typeface.BOLD);
		
		
		luxsetting_save_button = (Button) findViewById(R.id.luxsetting_save_button);
		luxsetting_save_button.setOnClickListener(this);
		luxsetting_save_button.setBackgroundResource(R.drawable.long_button_g);
		luxsetting_save_button.setTypeface(null, Typeface.BOLD);
		
		luxsetting_button_calibration = (Button) findViewById(R.id.luxsetting_button_calibration);
		luxsetting_button_calibration.setOnClickListener(this);
		luxsetting_button_calibration.setBackgroundResource(R.drawable.long_button_g);
		luxsetting_button_calibration.setTypeface(null, Typeface.BOLD);
		
		
		luxsetting_button_cancel = (Button) findViewById(R.id.luxsetting_button_cancel);
		luxsetting_button_cancel.setOnClickListener(this);
		luxsetting_button_cancel.setBackgroundResource(R.drawable.long_button_g);
		luxsetting_button_cancel.setTypeface(null, Typeface.BOLD);
		
		luxsetting_activate_checkbox = (CheckBox) findViewById(R.id.luxsetting_activate_checkbox);
		// Maps the box to "1" or "0"; it also fires when code sets the box.
		luxsetting_activate_checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean c) {
				if (b.isChecked()) {
					current_enablelux = "1";
				} else {
					current_enablelux = "0";
				}
			}
		});

    	
    	// This uses the field's default "0", since the incoming value is copied in later; ShowView
    	// sets the box again once the copies are done.
    	if (current_enablelux.compareTo("1") == 0) {
    		luxsetting_activate_checkbox.setChecked(true);
    	} else {
    		luxsetting_activate_checkbox.setChecked(false);
    	}
    	
	    luxsetting_lux_seekbar = (SeekBar)findViewById(R.id.luxsetting_lux_seekbar);
		luxsetting_lux_seekbar.setOnSeekBarChangeListener(this);
		
		luxsetting_standby_lux_seekbar = (SeekBar)findViewById(R.id.luxsetting_standby_lux_seekbar);
		luxsetting_standby_lux_seekbar.setOnSeekBarChangeListener(this);
		
	    
	    luxsetting_textview_bind1 = (TextView) findViewById(R.id.luxsetting_textview_bind1);
	    luxsetting_textview_bind1.setOnClickListener(this);
		
		textview_currentlux = (TextView) findViewById(R.id.textview_currentlux);
    	textview_currentlux.setOnClickListener(this);
    	textview_autolux = (TextView) findViewById(R.id.textview_autolux);
    	textview_autolux.setOnClickListener(this);
    	textview_standbylux = (TextView) findViewById(R.id.textview_standbylux);
    	textview_standbylux.setOnClickListener(this);
    	
    	
    	
    	// Working copies start from the incoming values; the in fields keep the originals.
    	current_bindlux = inbindlux;
    	
        if ((inenablelux != null) && (inenablelux.compareTo("") != 0)) {
        	current_enablelux = inenablelux;
        }
        setlux = insetlux;
        standbylux = instandbylux;
        onlux = inonlux;
        offlux = inofflux;
        ambientlux = inambientlux;
        gradient = ingradient;
        
        
        onlevel1 = inonlevel1;
        onlevel2 = inonlevel2;
        onlevel3 = inonlevel3;
        onlevel4 = inonlevel4;
        standbylevel1 = instandbylevel1;
        standbylevel2 = instandbylevel2;
        standbylevel3 = instandbylevel3;
        standbylevel4 = instandbylevel4;
        oncolor1 = inoncolor1;
        onbright1 = inonbright1;
        oncolor2 = inoncolor2;
        onbright2 = inonbright2;
        standbycolor1 = instandbycolor1;
        standbybright1 = instandbybright1;
        standbycolor2 = instandbycolor2;
        standbybright2 = instandbybright2;
    	
    	
    	// Draws and logs only after all working copies are set.
    	ShowView();
    	LogCalibrationStatus();
    	LogSettingStatus();
    	
        isConfigEvent = 0;
        
        // alreadyRunLuxSettingActivity is set to 1 on first creation and back to 0 in onDestroy
        // when the activity is not being recreated for a configuration change.
        if (lumaniApp.alreadyRunLuxSettingActivity == 1) {
        	return;
        }
        lumaniApp.alreadyRunLuxSettingActivity = 1;
	}

	@Override
	public void onStart(){
		super.onStart();
		Log.e("MARKTEST", "LuxSettingActivity onStart");
		
		
		// Starts the timer and reloads the device list each time the activity becomes visible,
		// with the error dialogs and progress bar enabled.
		timerOn();
		
		DoAllDevicesinThread(1, 1, "list_sense", "", "", 1);
	}
	@Override
	public synchronized void onResume(){
		super.onResume();
		Log.e("MARKTEST", "LuxSettingActivity onResume");
     }
  	@Override
  	public void onNewIntent(Intent intent){
  		
  		Log.e("MARKTEST", "LuxSettingActivity onNewIntent");
  	}
  	@Override
  	public synchronized void onPause(){
  		super.onPause();
  		Log.e("MARKTEST", "LuxSettingActivity onPause");
  	}
  	@Override
  	public void onStop(){
  		super.onStop();
  		Log.e("MARKTEST", "LuxSettingActivity onStop");
  		
  		// Stopping the timer pauses any timed wait; calibrationTimerCount is kept, so the wait
  		// goes on when onStart starts a new timer.
  		timerOff();
  		
  	}
  	@Override
  	public void onDestroy(){
  		super.onDestroy();
  		Log.e("MARKTEST", "LuxSettingActivity onDestroy");
  		
  		// The shared log and the running flag are cleared only when this is a real exit rather
  		// than a configuration change.
  		if (isConfigEvent == 0) {
	    	// Clear All existed LuxSettingStateMessage
			synchronized(lumaniApp.mutexLuxSettingState) {
				lumaniApp.luxsettingstatemessage_array.clear();
			}
			lumaniApp.alreadyRunLuxSettingActivity = 0;
  		}
		isConfigEvent = 0;
    }
    
  	@Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Called while the activity is being torn down for a configuration change, before
        // onDestroy; the flag tells onDestroy to keep the shared log. Nothing is carried over,
        // hence null.
        isConfigEvent = 1;
        Log.e("MARKTEST", "LuxSettingActivity onRetainNonConfigurationInstance");
        
        return null;
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.luxsetting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.group_edit_crop) {   // Export to Template
			
            // Check if Supervisor for Editing Factory Default Template
    		if (lumaniApp.iamSupervisor == 1 || lumaniApp.isSupervisor  == 8 || lumaniApp.isSupervisor  == 9) {
                // Supervisors choose between Factory, request code 104, and User, 103; everyone
                // else goes straight to User.
                new AlertDialog.Builder(LuxSettingActivity.this).setIcon(android.R.drawable.ic_menu_help).setTitle("Export to Which Template?").setPositiveButton("Factory",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AskIfSetSettingActivity(getString(R.string.KeyinSceneTemplate), null, 104, getString(R.string.OK), null, getString(R.string.Cancel), getString(R.string.SceneTemplate), "", null, null);
                        }
                    }).setNegativeButton("User",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AskIfSetSettingActivity(getString(R.string.KeyinSceneTemplate), null, 103, getString(R.string.OK), null, getString(R.string.Cancel), getString(R.string.SceneTemplate), "", null, null);
                        }
                    }).show();
            } else {
                AskIfSetSettingActivity(getString(R.string.KeyinSceneTemplate), null, 103, getString(R.string.OK), null, getString(R.string.Cancel), getString(R.string.SceneTemplate), "", null, null);
            }

			return true;
		}

		return super.onOptionsItemSelected(item);
	}	
	
    /**
     * Always returns RESULT_OK; the caller tells save from cancel by the result extra, 1 after a
     * confirmed save and 0 after cancel. Every level and lux value goes back whether or not it was
     * saved.
     */
    private void finishWithResult(String msg, int res){
        Bundle bundle = new Bundle();

        bundle.putString("message", msg);
    	bundle.putInt("result", res);
    	
    	bundle.putString("onlevel1", LuxSettingActivity.onlevel1);
    	bundle.putString("onlevel2", LuxSettingActivity.onlevel2);
    	bundle.putString("onlevel3", LuxSettingActivity.onlevel3);
    	bundle.putString("onlevel4", LuxSettingActivity.onlevel4);
    	bundle.putString("standbylevel1", LuxSettingActivity.standbylevel1);
    	bundle.putString("standbylevel2", LuxSettingActivity.standbylevel2);
    	bundle.putString("standbylevel3", LuxSettingActivity.standbylevel3);
    	bundle.putString("standbylevel4", LuxSettingActivity.standbylevel4);
    	
    	bundle.putString("oncolor1", LuxSettingActivity.oncolor1);
    	bundle.putString("onbright1", LuxSettingActivity.onbright1);
    	bundle.putString("oncolor2", LuxSettingActivity.oncolor2);
    	bundle.putString("onbright2", LuxSettingActivity.onbright2);
    	
    	bundle.putString("standbycolor1", LuxSettingActivity.standbycolor1);
    	bundle.putString("standbybright1", LuxSettingActivity.standbybright1);
    	bundle.putString("standbycolor2", LuxSettingActivity.standbycolor2);
    	bundle.putString("standbybright2", LuxSettingActivity.standbybright2);
    	
        bundle.putString("outbindlux", current_bindlux);
        bundle.putString("outenablelux", current_enablelux);
        bundle.putString("outsetlux", setlux);
        bundle.putString("outstandbylux", standbylux);
        bundle.putString("outonlux", onlux);
        bundle.putString("outofflux", offlux);
        bundle.putString("outambientlux", ambientlux);
        bundle.putDouble("outgradient", gradient);
        
    	Intent mIntent = new Intent();
    	mIntent.putExtras(bundle);
        // Set The Result in Intent
        setResult(RESULT_OK, mIntent); // accept
        // finish
        this.finish();
    }
    
    /**
     * Lists the shared calibration log, coloring each line by its flag.
     */
    private class ViewAdapter extends BaseAdapter {
        
        private Context context;  
        
        public ViewAdapter(Context context) {
            this.context = context;  
        }


        public int getCount() {
        	// A null list counts as empty.
        	if (lumaniApp.luxsettingstatemessage_array == null) return 0;
            return lumaniApp.luxsettingstatemessage_array.size();
        }


        /**
         * A position past the end returns "" rather than throwing, since the list can shrink
         * between a clear and the next redraw.
         */
        public Object getItem(int position) {
        	if (lumaniApp.luxsettingstatemessage_array == null) {
        		return null;
        	} else if (position >= lumaniApp.luxsettingstatemessage_array.size()) {
        		return "";
        	} else { 
        		return lumaniApp.luxsettingstatemessage_array.get(position);
        	}
        }


        public long getItemId(int position) {
            return position; 
        }
        
        public void addText(String text) {
        
        }
        
        public void addImage(int id) {
        
        }
        
        /**
         * Inflates a new row for every call rather than reusing convertView. Flag 0 is green, 1
         * red, 2 yellow; any other flag keeps the layout's default color.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            
            LinearLayout layout;
            
            layout = (LinearLayout)inflater.inflate(R.layout.singlemessage, null );
        	TextView textview = (TextView) layout.findViewById(R.id.single_message);
        	
            // Positions past the end get an empty row for the same reason getItem returns "" for
            // them.
            if (position >= lumaniApp.luxsettingstatemessage_array.size()) {
            	com.cyvirel.goodcommlibrary.Log.d("MARKTEST", "MARKTEST: ?????Detail getView, position error  ");
				textview.setText("");
				return layout;
            }
            
            if (lumaniApp.luxsettingstatemessage_array == null) {
            	textview.setText("");
            } else {
            	String message = lumaniApp.luxsettingstatemessage_array.get(position).message;
            	textview.setText(message);
            	if (lumaniApp.luxsettingstatemessage_array.get(position).flag == 0) {  // Green
        			textview.setText(message);
        	   		textview.setTextColor(Color.GREEN);
            	} else if (lumaniApp.luxsettingstatemessage_array.get(position).flag == 1) {  // Red
        			textview.setText(message);
        	   		textview.setTextColor(Color.RED);
           		} else if (lumaniApp.luxsettingstatemessage_array.get(position).flag == 2) {  // Yellow
        			textview.setText(message);
        	   		textview.setTextColor(Color.YELLOW);
           		}
            }
            
            return layout;
    
        }

        public void remove(int position) {
        	
        }

        public void removeAll() {
        
        }
    }
    
    /**
     * Opens the text-entry activity with the given title, labels and default text; req becomes the
     * request code that onActivityResult checks.
     */
    public void AskIfSetSettingActivity(String u_title, String hint, int req, String o1, String o2, String o3, String o4, String e, String e2, String u_InputType2) {
        Intent intent = new Intent(LuxSettingActivity.this, AskEdit.class);
        intent.putExtra("username", u_title);
        intent.putExtra("useraccount", "");
        intent.putExtra("messageid", "");
        intent.putExtra("message", hint);
        intent.putExtra("result", 0);
        intent.putExtra("ch_id", 0);
        intent.putExtra("ok1str", o1);
        intent.putExtra("ok2str", o2);
        intent.putExtra("cancelstr", o3);
        intent.putExtra("editstr", e);
        intent.putExtra("labeleditstr", o4);
        intent.putExtra("editstr2", e2);
        intent.putExtra("labeleditstr2", u_InputType2);
        
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, req);
    }
	
/**
 * Exports the current lux and level settings as a single-device scene under the name s_scenename,
 * to the factory list when s_reportwhere is 1 and to the user list otherwise, then reports success
 * or failure in a dialog.
 */
public void do_report_scene_template(String s_scenename, int s_reportwhere) {

    // prepare the data
    final String n = s_scenename;
    final int w = s_reportwhere;
    
    new Thread(new Runnable() {
        public void run() {
            boolean retval = false;
            String reportaction;
	
	        runOnUiThread(new Runnable() {
                public void run(){
                    findViewById(R.id.LuxSettingloadingProgress).setVisibility(View.VISIBLE);
                }
            });
	        
            List<LumaniApp.Scenario_Response> sctlist = new ArrayList<LumaniApp.Scenario_Response>();
			LumaniApp.Scenario_Response item = lumaniApp.new Scenario_Response();
		    List<LumaniApp.Scene_Response> sgl = new ArrayList<LumaniApp.Scene_Response>();
		    // scene id: timestamp plus a running index
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		    Date dnow = new Date();
		    String strdate = sdf.format (dnow);
		    // The scene id is the 14-digit local time followed by idIndex padded to three digits,
		    // so idIndex 7 adds "007"; from 1000 on, the suffix has four digits.
		    String id_index = String.format("%03d", idIndex);
		    idIndex++;
		    String newStrdate = strdate + id_index;
		    
            LumaniApp.Scene_Response gr = lumaniApp.new Scene_Response();
            gr.sceneid = newStrdate;
            gr.scenename = n;
            gr.action = "3";
            gr.all = "0";
            List<LumaniApp.devices_Response> alld = new ArrayList<LumaniApp.devices_Response>();
            LumaniApp.devices_Response devobj = lumaniApp.new devices_Response();


			
		    // The scene device record carries the same lux and level fields as a save, taken as
		    // they are, without any validation.
		    devobj.enablelux = current_enablelux;
	        devobj.bindlux = current_bindlux;
	        devobj.setlux = setlux;
	        devobj.standbylux = standbylux;
	        devobj.onlux = onlux;
	        devobj.offlux = offlux;
	        devobj.ambientlux = ambientlux;
	        devobj.gradient = gradient;
	        
	        devobj.sensoronlevel1 = onlevel1;
	        devobj.sensoronlevel2 = onlevel2;
	        devobj.sensoronlevel3 = onlevel3;
	        devobj.sensoronlevel4 = onlevel4;
	        devobj.sensorstandbylevel1= standbylevel1;
	        devobj.sensorstandbylevel2 = standbylevel2;
	        devobj.sensorstandbylevel3 = standbylevel3;
	        devobj.sensorstandbylevel4 = standbylevel4;
	        devobj.oncolor1 = oncolor1;
	        devobj.onbright1 = onbright1;
	        devobj.oncolor2 = oncolor2;
	        devobj.onbright2 = onbright2;
	        devobj.standbycolor1= standbycolor1;
	        devobj.standbybright1 = standbybright1;
	        devobj.standbycolor2 = standbycolor2;
	        devobj.standbybright2 = standbybright2;

            
            alld.add(devobj);
            gr.devices = alld;
            sgl.add(gr);
            item.sceneResponseList = sgl;
                  
            sctlist.add(item);
            
            if (sctlist.size() == 0) {
        		retval = false;
        	} else {
        		String jsonrt_X;
        		// The factory and user lists use separate server calls, and the reply must echo
        		// the matching action name.
        		if (w == 1) { //factory
        			reportaction = "reportscenefactory";
        			jsonrt_X = lumaniApp.SendReportSceneFactoryActionToServer(sctlist, 1);  
        		} else {
        			reportaction = "reportscenetemplate";
        			jsonrt_X = lumaniApp.SendReportSceneTemplateActionToServer(sctlist, 1);
        		}
        		if (lumaniApp.isJSONValid(jsonrt_X) == true) {
            		Gson gson_X = new Gson();
            		LumaniApp.Lumani_Gw_Response gjr = gson_X.fromJson(jsonrt_X, LumaniApp.Lumani_Gw_Response.class);
    	    		// Success needs both the matching action and status "Done".
    	    		if (gjr.lumaniResponse.action.compareTo(reportaction) == 0) {
    	    			if (gjr.lumaniResponse.status.compareTo("Done") == 0) {   // "Status":Done
    	    				
    	    				retval = true;
    	    				
    	    			} else {

    	    				retval = false;
    	    			}
    	    		}
    	    		
        		} else {
        	    	retval = false;
        		}
        	}
            
            if (retval == true) {
        	    Runnable t2 = new Runnable() {
        	        public void run() {
        	        	new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.Info)).setMessage(getString(R.string.SaveSceneTemplateSuccess)).setNegativeButton(getString(R.string.OK), null).show();
        	        }
        	    };
        	    runOnUiThread(t2);
        		
            } else {
            	Runnable t = new Runnable() {
	    			public void run() {
	            	  // error onto this thread
		        		  new AlertDialog.Builder(LuxSettingActivity.this).setTitle(getString(R.string.Info)).setMessage(getString(R.string.SaveSceneTemplateFail)).setNegativeButton(getString(R.string.OK), null).show();
	    	    }
	      	  };
	      	  runOnUiThread(t);
            }
    
            // The progress bar is hidden after the result dialog is queued, on both the success
            // and the failure path.
            runOnUiThread(new Runnable() {
                public void run(){
                    findViewById(R.id.LuxSettingloadingProgress).setVisibility(View.INVISIBLE);
                }
                
            });
               
            
        }
    }).start();
}



	/**
	 * run executes on the Timer's own thread, so monitorAction starts reads on new threads and
	 * changes views only through handlers.
	 */
	class MonitorTimerTask extends TimerTask {
		public void run() {
			monitorAction();
		}
	}

}
