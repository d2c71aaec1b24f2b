/*
 * Shows ambient light readings and drives a remote dimmer for one device through the application
 * object's server-redirect calls. A java.util.Timer calls monitorAction on its own thread once a
 * second, and monitorAction posts typed messages to logHandler. The handler updates views through
 * mHandlerMonitor or starts worker threads for the blocking server calls. Calibration steps the
 * dimming level by levelStep every five ticks and stores lux per level into lumaniApp.lux_array
 * and slope_array. The constant-light feature is a state machine kept in
 * lumaniApp.constLightState, re-entered through DO_CONSTLIGHT_STATE messages and a three-tick wait
 * after each dimming command; log lines go to lumaniApp.lightsensormessage_array and ViewAdapter
 * shows them.
 */
package com.cyvirel.lumani;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvirel.goodcommlibrary.LightMeter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to the hardware light sensor, gets camera lux back from LightMeter through
 * PictureCallback, and handles the calibrate, camera and constant-light buttons; timer, sensor,
 * worker-thread and camera results all reach the UI by way of logHandler.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class LightSensorActivity extends AppCompatActivity implements View.OnClickListener,
        SensorEventListener, LightMeter.LightMeterCallBack {
    /**
     * Static and assigned only in onCreate, so the handler cases, timer ticks and adapter calls
     * that read it depend on onCreate having run first.
     */
    static LumaniApp lumaniApp;
    private SensorManager mgr;
    private Sensor light;

    private TextView lighthigh_text,lightlow_text,lightmiddle_text,lightvalue_text;
    /**
     * Last raw value from onSensorChanged; getCurrentLight reads it only while readLuxMethod is 0.
     */
    public float current_lux = 0;

    /**
     * Message codes placed in LogIncomingMsg.primitive by the send_* helpers and switched on as
     * Message.what in logHandler.
     */
    private final static int LOG_RECEIVE_SMS=1,SET_CALIBRATE_DIMMING=2, ONE_SECOND_TIMER=3, READ_CALIBRATE_DIMMING=4, CAMERA_TAKE_PICTURE=5, SHOW_CAMERA_LUX=6;
    private final static int DO_CONSTLIGHT_STATE = 7;

    /**
     * Sent once from onCreate to switch the device on.
     */
    private final static int LIGHT_ON=8;

    /**
     * Taken from the intent extra "deviceid"; every server command in this class targets it, and
     * the list_dimming reply is searched for the entry with this id.
     */
    public String indeviceid;

    private TextView cameravalue_text;

    private Button button_cameratake;
    private Button button_calibrate;
    private Button button_doconstantlight;

    private ListView listview_lightsensor_log;
    private ViewAdapter viewAdapter;

    Timer timerMonitor;
    private MonitorTimerTask timerTask;

    /**
     * 1 averages reads from a file path, 0 uses current_lux; it is static and onSensorChanged only
     * ever sets it to 0, so once a sensor reading is accepted the switch holds for later instances
     * too.
     */
    public static int readLuxMethod=1;
    LightMeter cSensor;
    /**
     * 0/1 switches: force4levelTogether sends one level to all four channels, dimmingUsingAsync is
     * passed to RedirectDimmingCommandToServer and decides whether calibration sends from the main
     * thread, cameraGetLuxCalibrate adds a camera shot to each calibration cycle, and
     * showCameraButton shows the camera views; either camera flag makes onStart create a
     * LightMeter.
     */
    public static int force4levelTogether =1,dimmingUsingAsync=0, cameraGetLuxCalibrate=0,showCameraButton=0;

    /**
     * currentLevel starts one step below zero so the first SET_CALIBRATE_DIMMING lands on 0; with
     * levelStep 10 the cycle visits 0, 10, ..., 100, eleven levels that index lux_array as
     * currentLevel/10. The two doingContantLightWait fields hold the tick delay between
     * constant-light steps.
     */
    public int doingCalibrate=0,calibrateTimerCount=0,levelStep=10,currentLevel=(0-levelStep),doingContantLightWait=0,doingContantLightWaitTimerCount=0;

    /**
     * 1 makes state 0 go to the slope estimate (state 1), otherwise straight to stepping (state
     * 40).
     */
    public int decideWithSlope =0;

    int monitorTimerCount=0;

    /**
     * Created while the activity is built on the main thread, so it is bound to the main looper
     * and the runnables posted to it can touch views.
     */
    private Handler mHandlerMonitor= new Handler();

    /**
     * Also bound to the main looper; the timer thread, worker threads and LightMeter callback all
     * reach the UI through it. Cases that need blocking server calls start their own threads
     * instead of running them here.
     */
    protected Handler logHandler= new Handler() {
        /*
         * handleMessage() defines the operations to perform when
         * the Handler receives a new Message to process.
         */
        @Override
        public void handleMessage(Message inputMessage) {
            Integer msgint;
            msgint=0;
            switch (inputMessage.what) {
                case LOG_RECEIVE_SMS:
                    // Appends the carried text as a flag 0 (yellow) log line.
                    final LogIncomingMsg incomingmessage = (LogIncomingMsg) inputMessage.obj;

                    Runnable logReceiveSms = new Runnable() {
                        @Override
                        public void run() {
                            addMessageToArray(0, incomingmessage.message);
                            viewAdapter.notifyDataSetChanged();

                        }
                    };
                    // Posting defers the list update until after this message has been handled.
                    mHandlerMonitor.post(logReceiveSms);
                    break;
                case ONE_SECOND_TIMER:
                    final LogIncomingMsg incomingmessage2 = (LogIncomingMsg) inputMessage.obj;

                    Runnable oneSecondTimer = new Runnable() {
                        @Override
                        public void run() {
                            // Runs every tick on the main thread; with readLuxMethod 1 this reads
                            // the file three times before updating the lux label.
                            int nowLux=getCurrentLight();
                            lighthigh_text.setText(nowLux+" lux");

                        }
                    };
                    mHandlerMonitor.post(oneSecondTimer);
                    break;
                case SET_CALIBRATE_DIMMING:
                    // Advances the calibration level; once past 100 it wraps to 0, e.g. 100 + 10 =
                    // 110 becomes 0. With force4levelTogether 0 channels 2 to 4 are sent "0" while
                    // channel 1 gets the level.
                    if (dimmingUsingAsync ==1) {

                        currentLevel = currentLevel + levelStep;
                        if (currentLevel > 100)
                            currentLevel = 0;

                        String level2, level3, level4;
                        if (force4levelTogether == 1) {
                            level2 = String.valueOf(currentLevel);
                            level3 = level2;
                            level4 = level3;
                        } else {
                            level2 = "0";
                            level3 = "0";
                            level4 = "0";
                        }
                        lumaniApp.RedirectDimmingCommandToServer(indeviceid,
                                String.valueOf(currentLevel), level2, level3, level4, lumaniApp.myUserAccountGateway.toString(),
                                lumaniApp.myUserPassGateway.toString(), dimmingUsingAsync);

                    } else {

                        // Same step and command as above, but on a new thread so the server
                        // request does not block the main looper; currentLevel is then updated
                        // from that thread.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                currentLevel = currentLevel + levelStep;
                                if (currentLevel > 100)
                                    currentLevel = 0;

                                String level2, level3, level4;
                                if (force4levelTogether == 1) {
                                    level2 = String.valueOf(currentLevel);
                                    level3 = level2;
                                    level4 = level3;
                                } else {
                                    level2 = "0";
                                    level3 = "0";
                                    level4 = "0";
                                }
                                lumaniApp.RedirectDimmingCommandToServer(indeviceid,
                                        String.valueOf(currentLevel), level2, level3, level4, lumaniApp.myUserAccountGateway.toString(),
                                        lumaniApp.myUserPassGateway.toString(), dimmingUsingAsync);

                            }
                        });

                        t.start();

                    }


                    break;
                case DO_CONSTLIGHT_STATE:
                    // Runs the state machine directly on the main thread; its long states start
                    // their own threads.
                    ConstantLightStatemachine();
                    break;
                case READ_CALIBRATE_DIMMING:
                    final LogIncomingMsg incomingmessage4 = (LogIncomingMsg) inputMessage.obj;

                    Runnable addCalibrateValue = new Runnable() {
                        @Override
                        public void run() {
                            // Runs at phase 4 of a calibration cycle, after the level set at phase
                            // 0 has had time to take effect; the reading is logged and stored at
                            // index currentLevel/10.
                            int nowLux=getCurrentLight();

                            addMessageToArray(0, currentLevel+"% "+nowLux+" lux");

                            lumaniApp.lux_array[currentLevel/10]=nowLux;
                            // After the 100% reading, five slopes are derived over 20% spans as
                            // (lux[2i+2] - lux[2i]) / 20; e.g. lux[0]=50 and lux[2]=250 give
                            // slope_array[0]=10 lux per percent. Clearing doingCalibrate then
                            // stops the five-tick cycle.
                            if (currentLevel==100){
                                for (int count=0;count<5;count++) {
                                    lumaniApp.slope_array[count]=(double)(lumaniApp.lux_array[count*2+2]-lumaniApp.lux_array[count*2])/(double)20.0;
                                    addMessageToArray(0, "slope_array "+count+" : "+lumaniApp.slope_array[count]);
                                }
                                doingCalibrate = 0;
                            }


                            viewAdapter.notifyDataSetChanged();

                        }
                    };
                    mHandlerMonitor.post(addCalibrateValue);
                    break;

                case CAMERA_TAKE_PICTURE:
                    final LogIncomingMsg incomingmessage5 = (LogIncomingMsg) inputMessage.obj;

                    // The picture is taken on a new thread; its result comes back through
                    // PictureCallback and SHOW_CAMERA_LUX.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            cSensor.TakePicture();
                        }
                    });

                    t.start();
                    break;

                case SHOW_CAMERA_LUX:
                    // The camera lux is truncated to an int and logged beside the current
                    // calibration level.
                    final double lux=((LogIncomingMsg) inputMessage.obj).lux;

                    Runnable addCameraValue = new Runnable() {
                        @Override
                        public void run() {
                            int intlux=(int)lux;
                            addMessageToArray(0, currentLevel+"% camera lux: "+intlux);

                            viewAdapter.notifyDataSetChanged();

                        }
                    };
                    mHandlerMonitor.post(addCameraValue);
                    break;
                case LIGHT_ON:
                    // Sends "on" for the device on a worker thread so the request stays off the
                    // main looper.
                    Thread t1 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            lumaniApp.RedirectOnOffCommandToServer(indeviceid,
                                    "on", lumaniApp.myUserAccountGateway.toString(),
                                    lumaniApp.myUserPassGateway.toString());

                        }
                    });

                    t1.start();


            }
            // Every code, handled or not, is also passed to the base Handler.
            super.handleMessage(inputMessage);
        }
    };

    /**
     * Payload carried in Message.obj: primitive becomes Message.what, and the cases read message
     * or lux as needed.
     */
    private class LogIncomingMsg{
        int primitive;
        String message;
        double lux;
    }

    @Override
    public void PictureCallback(double lux, String filename) {
        Log.d("LightSensorActivity","MARKTEST: lux is "+lux);
        this.send_show_camera_lux(lux);

    }

    /**
     * Cancels the Timer but leaves timerMonitor and timerTask set, unlike timerOff.
     */
    public void quitMonitorTimer(){
        if (timerMonitor!=null){
            timerMonitor.cancel();
        }
    }

    public void timerOn()
    {
        // Clearing any previous timer first keeps repeated onStart calls from leaving two timers
        // running; the first tick comes after 2000 ms, then one every 1000 ms.
        timerOff();
        timerMonitor=new Timer();
        timerTask=new MonitorTimerTask();

        timerMonitor.schedule(timerTask, 2000, 1000);

    }

    public void timerOff()
    {
        if (timerMonitor!=null){
            int iTry=0;
            // The loop ends as soon as cancel returns true or once iTry passes 100; afterwards the
            // Timer is cancelled and both fields are nulled so the next timerOn or timerOff starts
            // from a clean state.
            while(timerTask.cancel()==false){
                if (iTry>100){
                    break;
                }
                iTry++;
            }
            timerMonitor.cancel();
            timerMonitor=null;
            timerTask=null;
        }
    }

    /**
     * Runs on the Timer's own thread, so monitorAction only queues messages and counters instead
     * of touching views.
     */
    class MonitorTimerTask  extends TimerTask {
        public void run() {
            monitorAction();
        }
    }

    /**
     * Each tick sends the lux-label update, then either counts down the constant-light wait or
     * advances the calibration schedule; the wait takes precedence when both are set.
     */
    public void monitorAction() {
        this.send_one_second_timer();


        // The wait count is set to 3 after a dimming command; ticks see 3, 2, 1, then at 0 the
        // flag is cleared and the state machine re-entered, so the light has three ticks to
        // settle. The count then drops to -1, which is harmless because only the flag is checked.
        if (doingContantLightWait==1) {
            if (doingContantLightWaitTimerCount == 0) {
                doingContantLightWait=0;
                this.send_do_constlight_statemachine();
            }
            doingContantLightWaitTimerCount=doingContantLightWaitTimerCount - 1;
        }else if (doingCalibrate==1)
        {
            // Five-tick calibration cycle: phase 0 sets the next level, phase 3 optionally takes a
            // camera shot, phase 4 reads the lux. E.g. ticks 0 and 4 set and read level 0, ticks 5
            // and 9 set and read 10. calibrateTimerCount is reset only in onStart, so a later
            // calibration press starts at whatever phase the counter holds.
            if (calibrateTimerCount%(3+2)==0)
                this.send_set_calibrate_dimming();

            // currentLevel >= 0 skips the camera shot and the reading while the level is still at
            // its starting value -levelStep.
            if (calibrateTimerCount%(3+2)==3 && currentLevel>=0 && cameraGetLuxCalibrate==1)
                this.send_camera_take_picture();

            if (calibrateTimerCount%(3+2)==5-1 && currentLevel>=0)
                this.send_read_calibrate_dimming();

            calibrateTimerCount=calibrateTimerCount+1;
        }



        monitorTimerCount=monitorTimerCount+1;

    }



    /**
     * Appends to the application-wide list that ViewAdapter reads; callers call
     * notifyDataSetChanged afterwards. Flag 0 is shown yellow, flag 1 red with "!!!".
     */
    public void addMessageToArray(int flag,String message){
        LogmessageArray messagedata=new LogmessageArray();
        messagedata.message=message;
        messagedata.flag=flag;
        lumaniApp.lightsensormessage_array.add(messagedata);
    }

    /**
     * Can be called from the timer, worker or main thread, because the Handler queues the message
     * to the main looper.
     */
    public void logPutMessage(LogIncomingMsg sms){

        // Create a Message object, load its obj member variable with sms, and send the message to
        // the Handler.

        Message completeMessage = new Message();
        completeMessage.what = sms.primitive;
        completeMessage.obj = sms;
        logHandler.sendMessage(completeMessage);

    }

    /**
     * One step of the stepping search, run on a worker thread: it fetches the current channel
     * levels with list_dimming, compares the target typed in edit_constantlight with the measured
     * lux, chooses a relative step for the current state, sends the new level and arms the
     * three-tick wait so monitorAction re-enters the state machine.
     */
    public void doConstantLightDimming() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                String responsestring="";
                String level1="";
                String level2="";
                String level3="";
                String level4="";

                responsestring=lumaniApp.RedirectSingleCommandToServer("list_dimming","",indeviceid,lumaniApp.myUserAccountGateway.toString(),lumaniApp.myUserPassGateway.toString(),0);
                // A reply counts only when it is valid JSON, its cmd is "list_dimming" and it has
                // a device list; the first device whose id matches supplies the levels. If none
                // matches, level1 stays "" and the else branch below ends the machine at 255.
                if (lumaniApp.isJSONValid(responsestring) == true  ) {

                    Gson gson2 = new Gson();
                    LumaniApp.Lumani_Gw_Response listdimmingIn = gson2.fromJson(responsestring, LumaniApp.Lumani_Gw_Response.class);
                    if (listdimmingIn != null && listdimmingIn.gwResponse != null && listdimmingIn.gwResponse.cmd != null && listdimmingIn.gwResponse.devices != null && listdimmingIn.gwResponse.cmd.compareTo("list_dimming") ==0)
                        for (int count=0;count<listdimmingIn.gwResponse.devices.size();count++){
                            if (listdimmingIn.gwResponse.devices.get(count).deviceid.compareTo(indeviceid) ==0){
                                level1 = listdimmingIn.gwResponse.devices.get(count).level1;
                                level2 = listdimmingIn.gwResponse.devices.get(count).level2;
                                level3 = listdimmingIn.gwResponse.devices.get(count).level3;
                                level4 = listdimmingIn.gwResponse.devices.get(count).level4;
                                break;
                            }

                        }

                }

                if (level1.compareTo("")!=0){

                    int expectedLux;
                    try {
                        // An empty or non-numeric target ends the machine through state 255
                        // instead of sending a command.
                        expectedLux=Integer.valueOf(((EditText) findViewById(R.id.edit_constantlight)).getText().toString());
                    } catch (NumberFormatException e) {
                        lumaniApp.constLightState = 255;
                        send_do_constlight_statemachine();
                        return;
                    }
                    int nowLux=getCurrentLight();

                    int setLevel1Int = 255,nowLevel1;
                    String setLevel1;
                    int tempState=255;

                    nowLevel1=Integer.valueOf(level1);
                    // States: 40/41/42 coarse-to-fine steps, 240 end; direction 1 = up, 0 = down
                    if (lumaniApp.constLightState ==40) {
                        // State 40 takes a first 10% step toward the target and records the
                        // direction (1 up, 0 down), then moves to 41.
                        setLevel1Int = 10;
                        if (expectedLux == nowLux) {
                            setLevel1Int = 0;
                        } else if (expectedLux > nowLux) {
                            setLevel1Int = 10;
                            lumaniApp.constLightDirection = 1;
                        } else {
                            setLevel1Int = -10;
                            lumaniApp.constLightDirection = 0;
                        }
                        tempState=41;
                    }else if (lumaniApp.constLightState ==41) {
                        // State 41 keeps stepping 10% in the same direction until the lux passes
                        // the target, then reverses with a 5% step and moves to 42. E.g. target
                        // 300 going up: at 250 lux it steps +10, at 320 lux with direction 1 it
                        // steps -5.
                        if (expectedLux == nowLux) {
                            setLevel1Int = 0;
                            tempState = 240;
                        } else if (expectedLux > nowLux && lumaniApp.constLightDirection ==0){
                            setLevel1Int = 5;
                            lumaniApp.constLightDirection = 1;
                            tempState =42;
                        }else if (expectedLux < nowLux && lumaniApp.constLightDirection ==1){
                            setLevel1Int = -5;
                            lumaniApp.constLightDirection = 0;
                            tempState =42;
                        }else if (lumaniApp.constLightDirection ==1) {
                            setLevel1Int = 10;
                            tempState=41;
                        } else if (lumaniApp.constLightDirection ==0) {
                            setLevel1Int = -10;
                            tempState=41;
                        } else {
                            setLevel1Int = 10;
                        }
                    }else if (lumaniApp.constLightState ==42) {
                        // State 42 makes a final 2% correction in either direction and then ends
                        // at 240.
                        if (expectedLux == nowLux) {
                            setLevel1Int = 0;
                            tempState=240;
                        } else if (expectedLux < nowLux){
                            setLevel1Int = -2;
                            tempState=240;
                        } else if (expectedLux > nowLux) {
                            setLevel1Int = 2;
                            lumaniApp.constLightDirection = 0;
                            tempState=240;
                        } else {
                            setLevel1Int = 10;
                        }

                    }else{
                        // Any other state sets the fallback next state 255.
                        setLevel1Int = 10;
                        tempState = 255;
                    }

                    // Turns the relative step into an absolute level clamped to 0..100, using 255
                    // for no action. E.g. level 95 + 10 = 105 becomes 100, but level 100 + 10
                    // gives 255; level 3 - 5 = -2 becomes 0, but level 0 - 5 gives 255.
                    if (expectedLux == nowLux || setLevel1Int==0){
                        setLevel1Int = 255;

                    }else {
                        setLevel1Int=nowLevel1+setLevel1Int;
                        if (setLevel1Int>=100){
                            if (nowLevel1==100){
                                setLevel1Int=255;
                            }else {
                                setLevel1Int = 100;
                            }
                        }
                        if (setLevel1Int<=0){
                            if (nowLevel1!=0){
                                setLevel1Int = 0;
                            }else {
                                setLevel1Int = 255;
                            }
                        }

                    }
                    setLevel1=String.valueOf(setLevel1Int);

                    // Effectively final copies let the UI runnable read values computed on this
                    // worker thread.
                    final int finalSetLevel1Int = setLevel1Int;
                    final int finalTempState = tempState;
                    final int finalNowLux = nowLux, finalNowLevel1 = nowLevel1;
                    final int finalExpectedLux = expectedLux;
                    final String finalSetLevel1 = setLevel1;
                    // Runs later on the main thread: a 255 result ends the machine, otherwise the
                    // chosen next state is committed. The command below may therefore be sent
                    // before constLightState changes.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            addMessageToArray(0, "Do Constant " + lumaniApp.constLightState + " - nowLux: " + finalNowLux + " expectedLux: " + finalExpectedLux);
                            addMessageToArray(0, "nowLevel1: " + finalNowLevel1);
                            if (finalSetLevel1Int == 255) {
                                addMessageToArray(0, "No Action.");
                                lumaniApp.constLightState = 255;
                                send_do_constlight_statemachine();
                            } else {
                                addMessageToArray(0, " setlevel1: " + finalSetLevel1);
                                addMessageToArray(0, "Set Dimming...");
                                lumaniApp.constLightState = finalTempState;
                            }

                            viewAdapter.notifyDataSetChanged();
                        }
                    });

                    // Channel 1 always gets the new level; with force4levelTogether 0 channels 2
                    // to 4 are resent with their current values.
                    if (setLevel1Int!=255) {
                        String recomend1,recomend2,recomend3,recomend4;
                        if (force4levelTogether ==1){
                            recomend1 = recomend2 = recomend3 = recomend4 = setLevel1;
                        }else {
                            recomend1 = setLevel1;
                            recomend2 = level2;
                            recomend3 = level3;
                            recomend4 = level4;
                        }
                        lumaniApp.RedirectDimmingCommandToServer(indeviceid,setLevel1,recomend2,recomend3,recomend4,lumaniApp.myUserAccountGateway.toString(),lumaniApp.myUserPassGateway.toString(),dimmingUsingAsync);

                        // Arms the wait; three ticks later monitorAction sends
                        // DO_CONSTLIGHT_STATE, which runs the state committed above.
                        doingContantLightWaitTimerCount = 3;
                        doingContantLightWait = 1;


                    }
                }else {
                    lumaniApp.constLightState = 255;
                    send_do_constlight_statemachine();

                }

            }
        });
        t.start();
    }

    /**
     * Jumps straight to a predicted level using estimate_level and the calibrated slopes, on a
     * worker thread, with the same list_dimming lookup as the stepping search; after sending, the
     * machine moves to state 40 so stepping refines the result.
     */
    public void doConstantLightDimmingSlope() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                String responsestring="";
                String level1="";
                String level2="";
                String level3="";
                String level4="";

                responsestring=lumaniApp.RedirectSingleCommandToServer("list_dimming","",indeviceid,lumaniApp.myUserAccountGateway.toString(),lumaniApp.myUserPassGateway.toString(),0);
                if (lumaniApp.isJSONValid(responsestring) == true  ) {

                    Gson gson2 = new Gson();
                    LumaniApp.Lumani_Gw_Response listdimmingIn = gson2.fromJson(responsestring, LumaniApp.Lumani_Gw_Response.class);
                    if (listdimmingIn != null && listdimmingIn.gwResponse != null && listdimmingIn.gwResponse.cmd != null && listdimmingIn.gwResponse.devices != null && listdimmingIn.gwResponse.cmd.compareTo("list_dimming") ==0)
                        for (int count=0;count<listdimmingIn.gwResponse.devices.size();count++){
                            if (listdimmingIn.gwResponse.devices.get(count).deviceid.compareTo(indeviceid) ==0){
                                level1 = listdimmingIn.gwResponse.devices.get(count).level1;
                                level2 = listdimmingIn.gwResponse.devices.get(count).level2;
                                level3 = listdimmingIn.gwResponse.devices.get(count).level3;
                                level4 = listdimmingIn.gwResponse.devices.get(count).level4;
                                break;
                            }

                        }

                }

                if (level1.compareTo("")!=0){

                    int expectedLux=Integer.valueOf(((EditText) findViewById(R.id.edit_constantlight)).getText().toString());
                    int nowLux=getCurrentLight();

                    int setLevel1Int = 255,nowLevel1;
                    String setLevel1;

                    nowLevel1=Integer.valueOf(level1);
                    // estimate_level returns 255 when no change is needed or possible, otherwise
                    // an absolute level.
                    setLevel1Int=estimate_level(nowLevel1,nowLux,expectedLux);


                    setLevel1=String.valueOf(setLevel1Int);

                    final int finalSetLevel1Int = setLevel1Int;
                    final int finalNowLux = nowLux, finalNowLevel1 = nowLevel1;
                    final int finalExpectedLux = expectedLux;
                    final String finalSetLevel1 = setLevel1;
                    runOnUiThread(new Runnable() {
                        public void run() {

                            addMessageToArray(0, "Do Constant " + lumaniApp.constLightState + " - nowLux: " + finalNowLux + " expectedLux: " + finalExpectedLux);
                            addMessageToArray(0, "nowLevel1: " + finalNowLevel1);
                            if (finalSetLevel1Int == 255) {
                                addMessageToArray(0, "No Action.");
                                lumaniApp.constLightState = 255;
                                send_do_constlight_statemachine();
                            } else {
                                addMessageToArray(0, " setlevel1: " + finalSetLevel1);
                                addMessageToArray(0, "Set Dimming...");
                                // After the jump the machine continues with the stepping search at
                                // state 40.
                                lumaniApp.constLightState = 40;
                            }

                            viewAdapter.notifyDataSetChanged();
                        }
                    });

                    if (setLevel1Int!=255) {
                        String recomend1,recomend2,recomend3,recomend4;
                        if (force4levelTogether ==1){
                            recomend1 = recomend2 = recomend3 = recomend4 = setLevel1;
                        }else {
                            recomend1 = setLevel1;
                            recomend2 = level2;
                            recomend3 = level3;
                            recomend4 = level4;
                        }
                        lumaniApp.RedirectDimmingCommandToServer(indeviceid,setLevel1,recomend2,recomend3,recomend4,lumaniApp.myUserAccountGateway.toString(),lumaniApp.myUserPassGateway.toString(),dimmingUsingAsync);

                        doingContantLightWaitTimerCount = 3;
                        doingContantLightWait = 1;


                    }
                }else {
                    lumaniApp.constLightState = 255;
                    send_do_constlight_statemachine();

                }

            }
        });
        t.start();
    }

    /**
     * Dispatcher run on the main thread for each DO_CONSTLIGHT_STATE message; it does nothing
     * unless lumaniApp.connectionKind is 0. States 1 and 40 to 42 start worker threads, while 0,
     * 240 and 255 post log runnables.
     */
    public void ConstantLightStatemachine() {
        if (lumaniApp.connectionKind!=0)
            return;

        // States: 0 begin, 1 slope estimate, 40-42 stepping, 240 end, 255 none
        switch (lumaniApp.constLightState) {
            case 40:
                doConstantLightDimming();
                break;
            case 41:
                doConstantLightDimming();
                break;
            case 42:
                doConstantLightDimming();
                break;
            case 0:
            {
                // State 0 picks the slope or stepping path and re-sends the message, so the chosen
                // state runs on a later pass through the handler queue.
                Runnable doConstantLightInit = new Runnable() {
                    @Override
                    public void run() {
                        addMessageToArray(0, "Do Constant Begin..");
                        viewAdapter.notifyDataSetChanged();

                        if (decideWithSlope ==1)
                            lumaniApp.constLightState = 1;
                        else
                            lumaniApp.constLightState = 40;
                        send_do_constlight_statemachine();

                    }
                };
                mHandlerMonitor.post(doConstantLightInit);
                break;

            }
            case 1:
                doConstantLightDimmingSlope();
                break;
            case 255:
            {
                // State 255 only logs the end and sends nothing further, so the machine stays idle
                // until the constant-light button resets it to 0.
                Runnable doConstantLightEnd = new Runnable() {
                    @Override
                    public void run() {
                        addMessageToArray(0, "Do Constant End");
                        viewAdapter.notifyDataSetChanged();
                    }
                };
                mHandlerMonitor.post(doConstantLightEnd);
                break;
            }
            case 240:
            {
                final int expectedLux;
                try {
                    // State 240 logs the final reading against the target and moves to 255; a
                    // non-numeric target skips the log.
                    expectedLux=Integer.valueOf(((EditText) findViewById(R.id.edit_constantlight)).getText().toString());
                } catch (NumberFormatException e) {
                    lumaniApp.constLightState = 255;
                    send_do_constlight_statemachine();
                    break;
                }
                final int nowLux=getCurrentLight();
                Runnable doConstantLightEnd = new Runnable() {
                    @Override
                    public void run() {
                        addMessageToArray(0, "Do Constant " + lumaniApp.constLightState + " - nowLux: " + nowLux + " expectedLux: " + expectedLux);
                        viewAdapter.notifyDataSetChanged();
                        lumaniApp.constLightState = 255;
                        send_do_constlight_statemachine();
                    }
                };
                mHandlerMonitor.post(doConstantLightEnd);
                break;

            }
        }
    }


    /**
     * Projects lux along the calibrated 20% segments, starting at the current level and moving
     * toward 100 or 0, until the projected lux passes the target, then interpolates inside that
     * segment. Returns 255 when lux already matches or the level is already at the limit in the
     * needed direction, and 100 or 0 when no segment reaches the target.
     */
    public int estimate_level(int level,int nowLux,int expectedLux){
        int[] luxArray = {0,0,0,0,0,0};
        int temploop=0,beginningLevel=0,beginningLux=0,endingLevel=0;
        int getLevel=255;

        if (expectedLux==nowLux){
            getLevel=255;
        }else if (expectedLux > nowLux){
            if (level!= 100) {
                getLevel=100;
                // Upward example: level 30, 200 lux, target 350, slopes 5, 4 and 3 for segments 1
                // to 3. Segment 30-40 gives 250, 40-60 gives 330, 60-80 gives 390 > 350, so the
                // level is 80 - 40/3 = 66 after truncation.
                temploop = level / 20;
                for (int count = temploop; count < 5; count++) {
                    if (count == temploop) {
                        beginningLevel = level;
                        beginningLux = nowLux;
                        endingLevel = (count + 1) * 20;
                    } else {
                        beginningLevel = count * 20;
                        beginningLux = luxArray[count];
                        endingLevel = (count + 1) * 20;
                    }

                    // Each segment starts from the projected lux the previous one stored at
                    // luxArray[count], so the projections build on each other; the int cast
                    // truncates each value.
                    luxArray[count+1] = (int) ((endingLevel - beginningLevel) * lumaniApp.slope_array[count] + beginningLux);
                    Log.d("MARKTEST","MARKTEST:  luxArray "+(count+1)+": "+luxArray[count+1]);
                    if (luxArray[count+1]>expectedLux){
                        getLevel=(int)((endingLevel)-(luxArray[count+1]-expectedLux)/lumaniApp.slope_array[count]);
                        break;
                    }

                }
            }
        }else if (expectedLux < nowLux){
            if (level!= 0) {
                getLevel=0;
                temploop = level / 20;
                // Level 100 gives index 5, which is clamped to 4 because slope_array is read only
                // at indexes 0 to 4.
                if (temploop==5)
                    temploop=4;
                // Downward example: level 50, 300 lux, target 120, slopes 3, 5 and 4 for segments
                // 0 to 2. Segment 50-40 gives 260, 40-20 gives 160, 20-0 gives 100 < 120, so the
                // level is 0 + 20/3 = 6.
                for (int count = temploop; count > -1; count--) {
                    if (count == temploop) {
                        beginningLevel = level;
                        beginningLux = nowLux;
                        endingLevel = count * 20;
                    } else {
                        beginningLevel = (count + 1) * 20;
                        beginningLux = luxArray[count+1];
                        endingLevel = count * 20;
                    }

                    luxArray[count] = (int) (beginningLux-(beginningLevel - endingLevel) * lumaniApp.slope_array[count]);

                    if (luxArray[count]<expectedLux){
                        getLevel=(int)((endingLevel)+(expectedLux-luxArray[count])/lumaniApp.slope_array[count]);
                        break;
                    }

                }
            }
        }

        return getLevel;
    }

    /**
     * Each send_* helper builds a LogIncomingMsg with one code and queues it; the "test" text is
     * shown only by LOG_RECEIVE_SMS.
     */
    public void send_one_second_timer(){
        LogIncomingMsg tempMsg=new LogIncomingMsg();
        tempMsg.primitive=ONE_SECOND_TIMER;
        tempMsg.message="test";

        logPutMessage(tempMsg);
    }

    /**
     * Appends a "test" line to the log through the LOG_RECEIVE_SMS case.
     */
    public void send_timer_test(){
        LogIncomingMsg tempMsg=new LogIncomingMsg();
        tempMsg.primitive=LOG_RECEIVE_SMS;
        tempMsg.message="test";

        logPutMessage(tempMsg);
    }

    public void send_set_calibrate_dimming(){
        LogIncomingMsg tempMsg=new LogIncomingMsg();
        tempMsg.primitive=this.SET_CALIBRATE_DIMMING;
        tempMsg.message="test";

        logPutMessage(tempMsg);
    }

    public void send_read_calibrate_dimming(){
        LogIncomingMsg tempMsg=new LogIncomingMsg();
        tempMsg.primitive=this.READ_CALIBRATE_DIMMING;
        tempMsg.message="test";

        logPutMessage(tempMsg);
    }

    public void send_camera_take_picture(){
        LogIncomingMsg tempMsg=new LogIncomingMsg();
        tempMsg.primitive=this.CAMERA_TAKE_PICTURE;
        tempMsg.message="test";

        logPutMessage(tempMsg);
    }

    /**
     * The only sender that fills lux, which SHOW_CAMERA_LUX reads.
     */
    public void send_show_camera_lux(double lux){
        LogIncomingMsg tempMsg=new LogIncomingMsg();
        tempMsg.primitive=this.SHOW_CAMERA_LUX;
        tempMsg.message="test";
        tempMsg.lux=lux;

        logPutMessage(tempMsg);
    }

    //ConstantLightStatemachine
    public void send_do_constlight_statemachine(){
        LogIncomingMsg tempMsg=new LogIncomingMsg();
        tempMsg.primitive=this.DO_CONSTLIGHT_STATE;
        tempMsg.message="test";

        logPutMessage(tempMsg);
    }

    public void send_light_on(){
        LogIncomingMsg tempMsg=new LogIncomingMsg();
        tempMsg.primitive=this.LIGHT_ON;
        tempMsg.message="test";

        logPutMessage(tempMsg);
    }

    @Override
    public void onClick(View v) {

        // Calibrate only raises the flag and lets the timer drive the cycle. The camera button
        // calls TakePicture on the main thread, and cSensor exists only when onStart created it.
        // Constant light clears any pending wait and restarts the machine at state 0.
        switch (v.getId()) {
            case R.id.button_calibrate:

                doingCalibrate=1;

                break;
            case R.id.button_cameratake:

                cSensor.TakePicture();

                break;
            case R.id.button_doconstantlight:

                doingContantLightWait=0;
                doingContantLightWaitTimerCount=0;
                lumaniApp.constLightState = 0;
                send_do_constlight_statemachine();

                break;

            default:

                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before any message or tick that reads lumaniApp.
        lumaniApp = (LumaniApp) getApplicationContext();

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);
        setContentView(R.layout.activity_light_sensor);

        mgr = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        light = mgr.getDefaultSensor(Sensor.TYPE_LIGHT);

        Bundle extras = getIntent().getExtras();
        // Requires the starting intent to carry extras; getExtras returns null otherwise.
        this.indeviceid =extras.getString("deviceid");

        // Only lighthigh_text stays visible and shows lux each tick; lightlow_text is hidden but
        // still receives accuracy labels.
        lighthigh_text = (TextView)findViewById(R.id.textview_lighthigh);
        lighthigh_text.setTextColor(Color.RED);
        lightlow_text = (TextView)findViewById(R.id.textview_lightlow);
        lightlow_text.setText("0.0");
        lightlow_text.setTextColor(Color.RED);
        lightlow_text.setVisibility(View.GONE);
        lightmiddle_text = (TextView)findViewById(R.id.textview_lightmiddle);
        lightmiddle_text.setText("0.0");
        lightmiddle_text.setTextColor(Color.RED);
        lightmiddle_text.setVisibility(View.GONE);
        lightvalue_text = (TextView)findViewById(R.id.textview_lightvalue);
        lightvalue_text.setText("0.0");
        lightvalue_text.setTextColor(Color.RED);
        lightvalue_text.setVisibility(View.GONE);

        cameravalue_text = (TextView)findViewById(R.id.textview_cameravalue);
        cameravalue_text.setText("0.0");
        cameravalue_text.setTextColor(Color.RED);

        // The camera views stay hidden unless showCameraButton is 1.
        if (showCameraButton==0)
            cameravalue_text.setVisibility(View.GONE);

        button_cameratake = (Button) this.findViewById(R.id.button_cameratake);
        button_cameratake.setOnClickListener(this);

        if (showCameraButton==0)
            button_cameratake.setVisibility(View.GONE);

        button_cameratake.setEnabled(true);

        button_calibrate = (Button) this.findViewById(R.id.button_calibrate);
        button_calibrate.setOnClickListener(this);
        button_doconstantlight = (Button) this.findViewById(R.id.button_doconstantlight);
        button_doconstantlight.setOnClickListener(this);

        listview_lightsensor_log = (ListView) findViewById(R.id.listview_lightsensor_log);

        viewAdapter=new ViewAdapter(this);

        listview_lightsensor_log.setAdapter(viewAdapter);

        // Queues LIGHT_ON so the device is switched on as soon as the screen is created.
        this.send_light_on();

    }

    @Override
    protected void onResume() {
        // The sensor listener runs only between onResume and onPause, while the timer runs from
        // onStart to onStop, so current_lux can go stale while ticks continue.
        mgr.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    @Override
    protected void onPause() {
        mgr.unregisterListener(this, light);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    public void onStart() {
        super.onStart();
        Log.d("LightSensorActivity","MARKTEST: LightSensorActivity onStart");


        // The LightMeter is created and started on every onStart under the same flag test that
        // onStop uses to stop it.
        if (this.cameraGetLuxCalibrate==1 ||this.showCameraButton==1) {
            String USERFILESDIRCTORY = LumaniApp.USERFILESDIRECTORY;
            cSensor = new LightMeter(this, this,USERFILESDIRCTORY,0,1,1);
            cSensor.Start();
        }

        // Resets calibration and wait state on each start, so a calibration or pending
        // constant-light step does not survive leaving the screen.
        doingCalibrate=0;
        calibrateTimerCount=0;
        levelStep=10;
        currentLevel=(0-levelStep);
        doingContantLightWait=0;
        doingContantLightWaitTimerCount=0;

        timerOn();
    }

    public void onNewIntent(Intent intent) {
        Log.d("LightSensorActivity","MARKTEST: LightSensorActivity onNewIntent");
    }


    public void onStop() {
        super.onStop();

        Log.d("LightSensorActivity","MARKTEST: LightSensorActivity onStop");
        // Stops the ticks so no messages are queued while the activity is stopped.
        timerOff();

        if (this.cameraGetLuxCalibrate==1 ||this.showCameraButton==1) {
            cSensor.Stop();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        // Returning null means no object is carried over a configuration change.
        Log.d("LightSensorActivity","MARKTEST: LightSensorActivity onRetainCustomNonConfigurationInstance");
        return null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Writes a label for the sensor accuracy into lightlow_text: low, medium, or high for any
        // other value.
        if (accuracy==SensorManager.SENSOR_STATUS_ACCURACY_LOW)
            this.lightlow_text.setText("low");
        else if (accuracy==SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM)
            this.lightlow_text.setText("middle");
        else
            this.lightlow_text.setText("high");

    }

    /**
     * With readLuxMethod 0 it truncates current_lux; otherwise it sums three integer reads of the
     * file and divides by 3, and returns 0 when the file is missing.
     */
    public int getCurrentLight()
    {
        int nowLux=0;

        if (this.readLuxMethod==0){
            nowLux=(int)current_lux;
        }else {


            try {
                // Average of three reads from the sysfs light sensor node
                for (int count=0;count<=2;count++) {
                    File file = new File("/sys/devices/virtual/lightsensor/switch_cmd/lightsensor_file_state");
                    Scanner scanner = new Scanner(file);
                    try {
                        int lux = scanner.nextInt();
                        nowLux=nowLux+lux;
                    } finally {
                        scanner.close();
                    }

                }
                // Integer division truncates, e.g. 100 + 101 + 101 = 302 gives 100.
                nowLux=nowLux/3;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                nowLux=0;
            }
        }
        return nowLux;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Every reading is stored, but only a value other than 0 or 5000 switches getCurrentLight
        // to the sensor source.
        current_lux=event.values[0];
        // 5000 and 0 are treated as invalid readings from the hardware sensor
        if (current_lux==5000 || current_lux==0){

        }else {
            this.readLuxMethod=0;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.light_sensor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Reads the application-wide log list directly without copying it, so views change only after
     * a caller calls notifyDataSetChanged.
     */
    private class ViewAdapter extends BaseAdapter {

        private Context context;


        public ViewAdapter(Context context){
            this.context = context;
        }

        public int getCount() {
            // A null list reports zero rows.
            if (lumaniApp.lightsensormessage_array==null)
                return 0;
            return lumaniApp.lightsensormessage_array.size();
        }

        public Object getItem(int position) {
            //what if doesn't exist item
            if (lumaniApp.lightsensormessage_array==null)
                return null;
            else if (position >= lumaniApp.lightsensormessage_array.size()){
                // A position past the end yields an empty string instead of throwing.
                return "";
            }
            return lumaniApp.lightsensormessage_array.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public void addText(String s) {

        }

        public void addImage(int id) {

        }

        public void remove(int position) {

        }

        public void removeAll() {

        }

        /**
         * Inflates a new row layout on each call rather than reusing convertView; a position past
         * the end shows an empty row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout lay = (LinearLayout) inflater.inflate(R.layout.singlemessage, null);
            TextView text_view = (TextView) lay.findViewById(R.id.single_message);

            //Is out of range?
            if (position >= lumaniApp.lightsensormessage_array.size()){
                com.cyvirel.goodcommlibrary.Log.d("MARKTEST","MARKTEST: "+"?????Detail getView, position error  ");
                text_view.setText("");
                return lay;
            }

            if (lumaniApp.lightsensormessage_array==null){
                text_view.setText("");
            }else {
                String date = lumaniApp.lightsensormessage_array.get(position).message;
                    text_view.setText(date);
                    // Flag 0 shows the text in yellow, flag 1 in red with "!!!" appended; any
                    // other flag keeps the text with the layout's color.
                    if (lumaniApp.lightsensormessage_array.get(position).flag==0) {
                        text_view.setText(date);
                        text_view.setTextColor(Color.YELLOW);
                    }else if (lumaniApp.lightsensormessage_array.get(position).flag==1) {
                        text_view.setText(date+"!!!");
                        text_view.setTextColor(Color.RED);
                    }
                }

            return lay;
        }
   }

}
