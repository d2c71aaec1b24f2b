/*
 * Shows live metering readings for one device and lets the user switch it on or off through server
 * calls on the application object. onCreateView reads the target device from the hosting
 * activity's intent extras into static fields. onActivityCreated then sets up the action bar and
 * buttons and starts a first refresh. Each refresh or switch runs on a new background thread that
 * shows a progress view, calls a blocking server method, parses the JSON reply with Gson into the
 * static state and reading fields, redraws through ShowAllView and hides the progress view. Reply
 * parsing follows lumaniApp.connectionKind: nonzero uses the Gw_Response shape, and zero uses the
 * Lumani_Gw_Response shape with per-device result codes.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles clicks on its own buttons. The readings live in static fields, so values from an earlier
 * instance stay visible until a new reply replaces them.
 */
public class MeterFragment extends Fragment  implements View.OnClickListener {
    /**
     * Application object, assigned in onCreateView. Every server call, JSON check and result-code
     * text lookup goes through it, so none of the request methods may run before onCreateView.
     */
    static LumaniApp lumaniApp;
    /**
     * Target device, read from intent extras in onCreateView. indeviceid is what reply entries are
     * matched against, and indevicemac is sent with each request. indisplayname, indevicemac and
     * ingroupname together build the subtitle.
     */
    public static String indevicemac, ingroupname, indisplayname, indeviceid;
    /**
     * Set only by ShowAllView from state. onClick sends "off" when it is 1 and "on" for any other
     * value.
     */
    public static int currentOnOffState=0; // 0:off 1:on

    /**
     * Last state seen for the device. ShowAllView acts only on "1" or "0", so the initial empty
     * string leaves the button as onActivityCreated set it up.
     */
    public static String  state="";
    /**
     * These four readings are copied as strings straight from a listing reply and written
     * unchanged into the text views. They keep their old values when the device reports
     * signalstrength "0", and DoOnOffSetting never touches them.
     */
    public static String mainenergy="";
    public static String activepower="";
    public static String voltage="";
    public static String current="";

    /**
     * Bound to the looper of the thread that constructs the fragment. The error dialogs of the
     * nonzero connectionKind branches are posted here instead of through runOnUiThread.
     */
    private Handler mRedrawHandler = new Handler();

    /**
     * Static references, reassigned in onActivityCreated. Only meter_button_on reacts in onClick;
     * the other two are kept hidden.
     */
    static  Button   meter_button_on, meter_button_off, meter_button_identify;
    /**
     * Looked up again in ShowAllView on every redraw, so they point at the current view hierarchy.
     */
    static  TextView meter_datetime_value_texview, meter_totalkwh_value_texview,  meter_consumepower_value_texview,meter_voltage_value_texview,meter_ampere_value_texview;


    @Override
    public void onClick(View v) {
        // Only the on button acts, and it asks for the opposite of currentOnOffState. For example,
        // if state "1" was last shown, a tap sends "off". The click returns at once because the
        // request runs on its own thread.
        if (v.getId() == R.id.meter_button_on) {
            if (currentOnOffState==0) DoOnOffSettinginThread("on"); else DoOnOffSettinginThread("off");
        }
    }






    /**
     * Copies the static state and readings into the views. It can be called from a background
     * thread, because all view work is posted to the UI thread.
     */
    public void ShowAllView() {
        // With no activity the fragment is detached, so there is no UI thread to post to and the
        // redraw is dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted task because the view can be destroyed between posting
                // and running.
                if (getView() == null) return;
                if (state!=null) {
                    // "1" shows long_button_r and "0" shows long_button_g, and each also updates
                    // currentOnOffState. Any other value leaves both the button and the flag
                    // unchanged.
                    if (state.compareTo("1")==0) { meter_button_on.setBackgroundResource(R.drawable.long_button_r);  currentOnOffState=1;}
                    else if (state.compareTo("0")==0) {meter_button_on.setBackgroundResource(R.drawable.long_button_g); currentOnOffState=0;}
                }
                // The time shown is the phone's current local time at redraw, not a time sent by
                // the server. It is formatted as four-digit year, month and day, then 24-hour time
                // with seconds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());
                meter_datetime_value_texview = (TextView) getView().findViewById(R.id.meter_datetime_value_texview);
                meter_datetime_value_texview.setText(currentDateandTime);


                // Each reading is written only if non-null, so a reply missing a field keeps the
                // view's previous text. An empty string still clears it.
                if (mainenergy!=null) {
                    meter_totalkwh_value_texview = (TextView) getView().findViewById(R.id.meter_totalkwh_value_texview);
                    meter_totalkwh_value_texview.setText(mainenergy);
                }
                if (activepower!=null) {
                    meter_consumepower_value_texview = (TextView) getView().findViewById(R.id.meter_consumepower_value_texview);
                    meter_consumepower_value_texview.setText(activepower);
                }
                if (voltage!=null) {
                    meter_voltage_value_texview = (TextView) getView().findViewById(R.id.meter_voltage_value_texview);
                    meter_voltage_value_texview.setText(voltage);
                }
                if (current!=null) {
                    meter_ampere_value_texview = (TextView) getView().findViewById(R.id.meter_ampere_value_texview);
                    meter_ampere_value_texview.setText(current);
                }

            }
        });



    }




    /**
     * Blocking request for the device's readings, so it must run off the UI thread, as
     * DoListMeteringinThread does. showErr 1 allows the no-signal and failure dialogs of the zero
     * connectionKind branch. The nonzero branch's error dialog and the invalid-JSON dialog appear
     * whatever showErr is. Results land in the static fields, not in a return value.
     */
    public   void DoListMetering(int s_showErr) {
        final int showErr= s_showErr;
        // A detached fragment skips the request; the getString calls further on need an attached
        // fragment.
        if (getActivity() ==null) return;
        // resultstring is the raw reply, and both branches check it with isJSONValid before
        // parsing.
        String resultstring = lumaniApp.SendListGroupActionToServer("list_metering", "", indevicemac, indeviceid, 0);

        // Checked again because the fragment may detach while the request blocks.
        if (getActivity() ==null) return;
        // Nonzero connectionKind expects a reply with cmd, status, error and a flat devices list.
        if (lumaniApp.connectionKind != 0) {
            // Invalid JSON in this branch is dropped with no dialog and no change to the fields.
            if (lumaniApp.isJSONValid(resultstring)) {
                Gson gson = new Gson();
                LumaniApp.Gw_Response gwResponseList = gson.fromJson(resultstring, LumaniApp.Gw_Response.class);

                // Replies for another cmd are ignored. cmd and status are dereferenced directly,
                // so they must be present in any parsed reply.
                if ((gwResponseList != null) && (gwResponseList.cmd.compareTo("list_metering") == 0)) {
                    // An "error" status shows error.msg in a dialog, so error must be present in
                    // that case. The reading fields stay unchanged.
                    if (gwResponseList.status.compareTo("error") == 0) {
                        final String errmsg = gwResponseList.error.msg;
                        Runnable finish = new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() ==null) return;
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(getString(R.string.error)).setMessage(errmsg).setNegativeButton(getString(R.string.OK), null).show();
                            }
                        };
                        // The dialog runnable rechecks getActivity because the fragment may be
                        // gone by the time the handler runs it.
                        mRedrawHandler.post(finish);
                    } else {
                        if (gwResponseList.devices != null) {
                            for (int i = 0; i < gwResponseList.devices.size(); i++) {
                                // Only entries whose deviceid equals indeviceid are used; entries
                                // without an id are skipped.
                                if ((gwResponseList.devices.get(i).deviceid != null) && (gwResponseList.devices.get(i).deviceid.compareTo(indeviceid) == 0)) {
                                    // A signalstrength of "0" keeps the previous values, so the
                                    // screen repeats the last readings. signalstrength must be
                                    // present on every matching entry.
                                    if (gwResponseList.devices.get(i).signalstrength.compareTo("0") != 0) {
                                        state = gwResponseList.devices.get(i).state;
                                        mainenergy= gwResponseList.devices.get(i).mainenergy;
                                        activepower= gwResponseList.devices.get(i).activepower;
                                        voltage= gwResponseList.devices.get(i).voltage;
                                        current= gwResponseList.devices.get(i).current;
                                    }
                                    final String finalstate=state;
                                    Runnable finish = new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    };
                                    mRedrawHandler.post(finish);
                                }
                            }
                        }

                    }
                }
            }

        } else {
            // Zero connectionKind expects a wrapper. lumaniResponse holds action, status, result
            // and message, and alongside it is a list of gateway entries, each with its own
            // devices.
            if (lumaniApp.isJSONValid(resultstring)) {
                // success, errormessage and nosignal accumulate across every matching device in
                // every gateway entry before any dialog is chosen.
                boolean success = false;
                // Default text when no device matches or the action is unexpected. Each matching
                // device overwrites it, so with several matches the last one's message wins.
                String errormessage = getString(R.string.NoDataFound);
                boolean nosignal = false;
                Gson gson = new Gson();
                LumaniApp.Lumani_Gw_Response lumaniResponseList = gson.fromJson(resultstring, LumaniApp.Lumani_Gw_Response.class);
                // action must be "listgroup". Anything else leaves success false, so with showErr
                // 1 the NoDataFound dialog appears.
                if ((lumaniResponseList != null) && (lumaniResponseList.lumaniResponse != null) && (lumaniResponseList.lumaniResponse.action != null) && (lumaniResponseList.lumaniResponse.action.compareTo("listgroup") == 0)) {
                    // status is compared directly, so it must be present once the action has
                    // matched.
                    if (lumaniResponseList.lumaniResponse.status.compareTo("Done") == 0) {

                        // A missing or empty gateway list leaves success false and keeps the
                        // NoDataFound message.
                        if ((lumaniResponseList.gwResponseList!=null) && (lumaniResponseList.gwResponseList.size()!=0)) {
                            for (int m = 0; m < lumaniResponseList.gwResponseList.size(); m++) {
                                // The null check in the loop condition lets gateway entries
                                // without devices be skipped.
                                for (int n = 0; lumaniResponseList.gwResponseList.get(m).devices != null && n <  lumaniResponseList.gwResponseList.get(m).devices.size(); n++) {

                                    if ((lumaniResponseList.gwResponseList.get(m).devices.get(n).deviceid != null) && (lumaniResponseList.gwResponseList.get(m).devices.get(n).deviceid.compareTo(indeviceid) == 0)) {
                                        // With a device resultcode of 247, a nonzero gateway
                                        // resultcode takes priority. For example, gateway code 3
                                        // gives the lookup text for 3, or the gateway resultstatus
                                        // if that lookup is empty. With gateway code 0, or any
                                        // other device code, the device's own code and
                                        // resultstatus are used.
                                        if (lumaniResponseList.gwResponseList.get(m).devices.get(n).resultcode == 247) {
                                            if (lumaniResponseList.gwResponseList.get(m).resultcode != 0) {
                                                errormessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(lumaniResponseList.gwResponseList.get(m).resultcode);
                                                if (errormessage.compareTo("") == 0)
                                                    errormessage = lumaniResponseList.gwResponseList.get(m).resultstatus;
                                            } else {
                                                errormessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(lumaniResponseList.gwResponseList.get(m).devices.get(n).resultcode);
                                                if (errormessage.compareTo("") == 0)
                                                    errormessage = lumaniResponseList.gwResponseList.get(m).devices.get(n).resultstatus;
                                            }
                                        } else {
                                            errormessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(lumaniResponseList.gwResponseList.get(m).devices.get(n).resultcode);
                                            if (errormessage.compareTo("") == 0)
                                                errormessage = lumaniResponseList.gwResponseList.get(m).devices.get(n).resultstatus;
                                        }
                                        // Any matching device with resultcode 0 sets success, and
                                        // it never turns back to false. One good match therefore
                                        // suppresses the failure dialog even if a later match
                                        // failed.
                                        if (lumaniResponseList.gwResponseList.get(m).devices.get(n).resultcode == 0)
                                            success = true;

                                        // With signalstrength "0" the readings are kept and
                                        // nosignal is raised for the no-signal dialog.
                                        if (lumaniResponseList.gwResponseList.get(m).devices.get(n).signalstrength.compareTo("0") != 0) {
                                            state = lumaniResponseList.gwResponseList.get(m).devices.get(n).state;
                                            mainenergy= lumaniResponseList.gwResponseList.get(m).devices.get(n).mainenergy;
                                            activepower= lumaniResponseList.gwResponseList.get(m).devices.get(n).activepower;
                                            voltage= lumaniResponseList.gwResponseList.get(m).devices.get(n).voltage;
                                            current= lumaniResponseList.gwResponseList.get(m).devices.get(n).current;
                                        } else nosignal = true;
                                        final String finalstate=state;
                                        Runnable finish = new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        };
                                        mRedrawHandler.post(finish);

                                    }
                                }
                            }
                        }

                    } else if (lumaniResponseList.lumaniResponse.status.compareTo("Fail") == 0) {
                        // A "Fail" status takes its message from the top-level result code,
                        // falling back to lumaniResponse.message when the lookup gives an empty
                        // string. success stays false.
                        errormessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(lumaniResponseList.lumaniResponse.result);
                        if (errormessage.compareTo("") == 0)
                            errormessage = lumaniResponseList.lumaniResponse.message;
                    }
                }
                // With showErr 1 the no-signal and failure dialogs are independent, so a no-signal
                // device whose resultcode is nonzero brings up both. Each dialog rechecks
                // getActivity when it runs.
                if (nosignal && showErr==1) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() ==null) return;
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(getString(R.string.Info)).setMessage(getString(R.string.DeviceNoSignal)).setNegativeButton(getString(R.string.OK), null).show();
                            }
                        });
                    }
                }
                // Passing 0 as showErr suppresses this dialog; onActivityCreated passes 1.
                if (!success && showErr==1) {
                    if (getActivity() != null) {
                        final String finalerrormessage = errormessage;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() ==null) return;
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(getString(R.string.Info)).setMessage(finalerrormessage).setNegativeButton(getString(R.string.OK), null).show();
                            }
                        });
                    }
                }
            } else {
                // Invalid JSON in the zero branch is logged with the raw reply and reported as
                // NoNetworkConnection, whatever showErr is.
                Log.d("MARKTEST", "MARKTEST:  server result: " + resultstring);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() ==null) return;
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoNetworkConnection)).setNegativeButton(getString(R.string.OK), null).show();
                        }
                    });
                }
            }
        }
    }




    /**
     * Runs DoListMetering and then ShowAllView on a new thread, wrapped in showing and hiding
     * meterloadingProgress. Each call starts a separate thread.
     */
    public void DoListMeteringinThread(int s_showErr) {
        final int showErr= s_showErr;

        Thread currentThread = new Thread(
                new Runnable() {
                    public void run() {
                        // The progress view is toggled through runOnUiThread because this code
                        // runs on the worker thread. Each UI step rechecks getActivity, since the
                        // fragment can detach mid-request.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null)
                                        getActivity().findViewById(R.id.meterloadingProgress).setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        DoListMetering(showErr);
                        // Called after the request so the redraw shows the fields it just filled.
                        // It also runs when the request failed, in which case it shows the older
                        // values.
                        ShowAllView();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null)
                                        getActivity().findViewById(R.id.meterloadingProgress).setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }
                });
        currentThread.start();
    }




    /**
     * Blocking on/off request; command is "on" or "off" from onClick and goes to
     * SendOnOffGroupActionToServer. Only state is refreshed from the reply, so readings wait for
     * the next listing. Unlike DoListMetering, every failure dialog here is shown unconditionally.
     */
    public   void DoOnOffSetting(String s_command) {
        final String command=s_command;
        String resultstring = lumaniApp.SendOnOffGroupActionToServer(command, "", indevicemac, indeviceid, 0);
        // Checked after the blocking call because the fragment may have detached meanwhile.
        if (getActivity() ==null) return;
        if (lumaniApp.connectionKind != 0) {
            if (lumaniApp.isJSONValid(resultstring)) {
                Gson gson = new Gson();
                LumaniApp.Gw_Response gwResponseList = gson.fromJson(resultstring, LumaniApp.Gw_Response.class);

                // Replies are accepted only with cmd "do_onoff"; cmd and status must be present.
                if ((gwResponseList != null) && (gwResponseList.cmd.compareTo("do_onoff") == 0)) {
                    if (gwResponseList.status.compareTo("error") == 0) {

                        // An "error" status requires error to be present, and error.msg is posted
                        // as a dialog through mRedrawHandler.
                        final String errmsg = gwResponseList.error.msg;
                        Runnable finish = new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() ==null) return;
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(getString(R.string.error)).setMessage(errmsg).setNegativeButton(getString(R.string.OK), null).show();
                            }
                        };
                        mRedrawHandler.post(finish);
                    } else {
                        if (gwResponseList.devices != null) {
                            for (int i = 0; i < gwResponseList.devices.size(); i++) {
                                if ((gwResponseList.devices.get(i).deviceid != null) && (gwResponseList.devices.get(i).deviceid.compareTo(indeviceid) == 0)) {
                                    // A "0" signalstrength keeps the last state, so the button
                                    // keeps its color.
                                    if (gwResponseList.devices.get(i).signalstrength.compareTo("0") != 0) {
                                        state = gwResponseList.devices.get(i).state;
                                    }
                                    final String finalstate=state;
                                    Runnable finish = new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    };
                                    mRedrawHandler.post(finish);

                                }
                            }
                        }

                    }
                }
            }

        } else {
            if (lumaniApp.isJSONValid(resultstring)) {
                boolean success = false;
                String errormessage = getString(R.string.NoDataFound);
                Gson gson = new Gson();
                LumaniApp.Lumani_Gw_Response lumaniResponseList = gson.fromJson(resultstring, LumaniApp.Lumani_Gw_Response.class);
                // action must be "onoffgroup" here. Otherwise success stays false and the
                // NoDataFound dialog appears.
                if ((lumaniResponseList != null) && (lumaniResponseList.lumaniResponse != null) && (lumaniResponseList.lumaniResponse.action != null) && (lumaniResponseList.lumaniResponse.action.compareTo("onoffgroup") == 0)) {
                    if (lumaniResponseList.lumaniResponse.status.compareTo("Done") == 0) {
                        if ((lumaniResponseList.gwResponseList!=null) && (lumaniResponseList.gwResponseList.size()!=0)) {
                            for (int m = 0; m < lumaniResponseList.gwResponseList.size(); m++) {
                                for (int n = 0; lumaniResponseList.gwResponseList.get(m).devices != null && n <  lumaniResponseList.gwResponseList.get(m).devices.size(); n++) {

                                    if ((lumaniResponseList.gwResponseList.get(m).devices.get(n).deviceid != null) && (lumaniResponseList.gwResponseList.get(m).devices.get(n).deviceid.compareTo(indeviceid) == 0)) {
                                        // Same message choice as in DoListMetering. Device code
                                        // 247 defers to a nonzero gateway code; otherwise the
                                        // device's own code is used. resultstatus fills in
                                        // whenever the lookup is empty.
                                        if (lumaniResponseList.gwResponseList.get(m).devices.get(n).resultcode == 247) {
                                            if (lumaniResponseList.gwResponseList.get(m).resultcode != 0) {
                                                errormessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(lumaniResponseList.gwResponseList.get(m).resultcode);
                                                if (errormessage.compareTo("") == 0)
                                                    errormessage = lumaniResponseList.gwResponseList.get(m).resultstatus;
                                            } else {
                                                errormessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(lumaniResponseList.gwResponseList.get(m).devices.get(n).resultcode);
                                                if (errormessage.compareTo("") == 0)
                                                    errormessage = lumaniResponseList.gwResponseList.get(m).devices.get(n).resultstatus;
                                            }
                                        } else {
                                            errormessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(lumaniResponseList.gwResponseList.get(m).devices.get(n).resultcode);
                                            if (errormessage.compareTo("") == 0)
                                                errormessage = lumaniResponseList.gwResponseList.get(m).devices.get(n).resultstatus;
                                        }
                                        // Any matching device with resultcode 0 marks the command
                                        // as done.
                                        if (lumaniResponseList.gwResponseList.get(m).devices.get(n).resultcode == 0)
                                            success = true;

                                        if (lumaniResponseList.gwResponseList.get(m).devices.get(n).signalstrength.compareTo("0") != 0) {
                                            state = lumaniResponseList.gwResponseList.get(m).devices.get(n).state;
                                        }
                                        final String finalstate=state;
                                        Runnable finish = new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        };
                                        mRedrawHandler.post(finish);
                                    }
                                }
                            }
                        } else if (lumaniResponseList.gwResponse!=null){
                            // Reached when the gateway list is missing or empty. A single
                            // gwResponse object is read instead, with the same matching and
                            // message rules applied to its devices.
                            if ((lumaniResponseList.gwResponse.devices!=null) && (lumaniResponseList.gwResponse.devices.size()!=0)) {
                                for (int n = 0; n < lumaniResponseList.gwResponse.devices.size(); n++) {
                                    if ((lumaniResponseList.gwResponse.devices.get(n).deviceid != null) && (lumaniResponseList.gwResponse.devices.get(n).deviceid.compareTo(indeviceid) == 0)) {
                                        if (lumaniResponseList.gwResponse.devices.get(n).resultcode == 247) {
                                            // Here the gateway-level code is
                                            // gwResponse.resultcode, and its resultstatus is the
                                            // fallback text.
                                            if (lumaniResponseList.gwResponse.resultcode != 0) {
                                                errormessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(lumaniResponseList.gwResponse.resultcode);
                                                if (errormessage.compareTo("") == 0)
                                                    errormessage = lumaniResponseList.gwResponse.resultstatus;
                                            } else {
                                                errormessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(lumaniResponseList.gwResponse.devices.get(n).resultcode);
                                                if (errormessage.compareTo("") == 0)
                                                    errormessage = lumaniResponseList.gwResponse.devices.get(n).resultstatus;
                                            }
                                        } else {
                                            errormessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(lumaniResponseList.gwResponse.devices.get(n).resultcode);
                                            if (errormessage.compareTo("") == 0)
                                                errormessage = lumaniResponseList.gwResponse.devices.get(n).resultstatus;
                                        }
                                        // success is set by resultcode 0, as in the list case.
                                        if (lumaniResponseList.gwResponse.devices.get(n).resultcode == 0)
                                            success = true;

                                        if (lumaniResponseList.gwResponse.devices.get(n).signalstrength.compareTo("0") != 0) {
                                            state = lumaniResponseList.gwResponse.devices.get(n).state;
                                        }
                                        final String finalstate=state;
                                        Runnable finish = new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        };
                                        mRedrawHandler.post(finish);
                                    }
                                }
                            }
                        }
                    } else if (lumaniResponseList.lumaniResponse.status.compareTo("Fail") == 0) {
                        // "Fail" uses the top-level result code and falls back to message.
                        errormessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(lumaniResponseList.lumaniResponse.result);
                        if (errormessage.compareTo("") == 0)
                            errormessage = lumaniResponseList.lumaniResponse.message;
                    }
                }
                // Shown whenever no matching device reported resultcode 0, with the last chosen
                // message or NoDataFound.
                if (!success) {
                    if (getActivity() != null) {
                        final String finalerrormessage = errormessage;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() ==null) return;
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(getString(R.string.Info)).setMessage(finalerrormessage).setNegativeButton(getString(R.string.OK), null).show();

                            }
                        });
                    }
                }
            } else {
                // Invalid JSON is logged with the raw reply and shown as NoNetworkConnection.
                Log.d("MARKTEST", "MARKTEST:  server result: " + resultstring);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() ==null) return;
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoNetworkConnection)).setNegativeButton(getString(R.string.OK), null).show();

                        }
                    });
                }
            }
        }
    }



    /**
     * Same wrapper as DoListMeteringinThread: it shows the progress view, runs DoOnOffSetting and
     * ShowAllView on a new thread, then hides the progress view.
     */
    public void DoOnOffSettinginThread(String command) {
        final String s_command=command;
        Thread currentThread = new Thread(
                new Runnable() {
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null)
                                        getActivity().findViewById(R.id.meterloadingProgress).setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        DoOnOffSetting(s_command);
                        // Redraws after the reply so a changed state swaps the button background
                        // and currentOnOffState. The next tap then sends the opposite command.
                        ShowAllView();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null)
                                        getActivity().findViewById(R.id.meterloadingProgress).setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }
                });
        currentThread.start();
    }



    /**
     * Must run before the request methods, because it sets lumaniApp and the device fields that
     * they read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("Fragment Meter", "onCreateView");

        lumaniApp = (LumaniApp) getActivity().getApplicationContext();
        // Precondition: the activity's intent carries an extras Bundle. A key missing from it
        // leaves its field null.
        Bundle b = getActivity().getIntent().getExtras();
        indevicemac = b.getString("indevicemac");
        ingroupname = b.getString("ingroupname");
        indisplayname = b.getString("indisplayname");
        indeviceid = b.getString("indeviceid");
        // Locks the hosting activity to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_meter, container, false);
    }

    /**
     * Runs after onCreateView, so getView() already returns the inflated layout here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("Fragment Meter", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The progress view is looked up through the activity and starts hidden until a request
        // shows it.
        getActivity().findViewById(R.id.meterloadingProgress).setVisibility(View.INVISIBLE);
        // Marked 1 while this fragment exists; onDestroy resets it to 0.
        lumaniApp.alreadyRunMeterFragment=1;
        java.lang.String tempid = "";
        setHasOptionsMenu(true);
        // Sets the private sHasPermanentMenuKey field of the ViewConfiguration instance to false
        // by reflection, so hasPermanentMenuKey reports false. Any failure, such as the field not
        // existing, is ignored and the configuration stays as it was.
        try {
            ViewConfiguration config = ViewConfiguration.get(getActivity());
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception ex) {
            // Ignore
        }


        // The title is passed as HTML so its bold, fixed-color styling survives setTitle. The bar
        // color comes from lumaniApp.pageHeaderColor and must be a string that Color.parseColor
        // accepts.
        String temp = "<font color='#FFFFFF'><b>"+getString(R.string.Metering)+"</b></font>";
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml(temp));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        // The subtitle uses indisplayname if non-empty, otherwise indevicemac if non-empty, then
        // appends ingroupname; each part ends in a space. For example, indisplayname "",
        // indevicemac "AB12" and ingroupname "Hall" give "AB12 Hall ".
        tempid="";
        if (indisplayname!=null) {
            if (indisplayname.compareTo("")!=0) tempid=indisplayname+" "; else if (indevicemac!=null) if (indevicemac.compareTo("")!=0) tempid=indevicemac+" ";
        } else if (indevicemac!=null) if (indevicemac.compareTo("")!=0) tempid=indevicemac+" ";
        if (ingroupname!=null) {if (ingroupname.compareTo("")!=0) tempid+=ingroupname+" ";}



        // The device text and a trailing one-space span are joined into one HTML subtitle, each
        // with its own font color.
        String subDeviceTitle = "<font color='#93F5FF'>" + tempid + "</font>";
        temp="";
        temp = "<font color='#FFFF00'>" + " " + "</font>";
        subDeviceTitle+=temp;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(subDeviceTitle));


        ((RelativeLayout) getActivity().findViewById(R.id.meter_relativeLayout)).setBackgroundResource(R.drawable.cyancrystal);


        // The on button is the single toggle. It is labelled "O/I" and starts with the
        // long_button_g background until ShowAllView applies the real state.
        meter_button_on=(Button)  getView().findViewById(R.id.meter_button_on);
        meter_button_on.setOnClickListener(this);
        meter_button_on.setEnabled(true);
        meter_button_on.setBackgroundResource(R.drawable.long_button_g);
        meter_button_on.setText("O/I");
        meter_button_on.setTypeface(null, Typeface.BOLD);

        // The off and identify buttons are kept hidden and blank. They still get this listener,
        // but onClick ignores their ids.
        meter_button_off=(Button)  getView().findViewById(R.id.meter_button_off);
        meter_button_off.setOnClickListener(this);
        meter_button_off.setEnabled(true);
        meter_button_off.setVisibility(View.INVISIBLE);
        meter_button_off.setText("");

        meter_button_identify=(Button)  getView().findViewById(R.id.meter_button_identify);
        meter_button_identify.setOnClickListener(this);
        meter_button_identify.setEnabled(true);
        meter_button_identify.setVisibility(View.INVISIBLE);
        meter_button_identify.setText("");

        // First refresh, with showErr 1 so that problems are reported to the user.
        DoListMeteringinThread(1);
    }

    /**
     * onAttach through onDetach call super and log the event; only onDestroy also changes state.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        Log.d("Fragment meter", "onAttach");
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment meter", "onStart");
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("Fragment meter", "onResume");

    }
    @Override
    public void onPause() {
        super.onPause();
        Log.d("Fragment meter", "onPause");
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment meter", "onStop");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Fragment meter", "onDestroyView");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy, mirroring the 1 set in onActivityCreated.
        lumaniApp.alreadyRunMeterFragment=0;
        Log.d("Fragment meter", "onDestroy");
    }
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment meter", "onDetach");
    }
}
