/*
 * Drives a step-by-step installation of a gateway and its devices as a numbered state machine
 * whose current state lives in the static keepinstallState. Each state runs on the main thread
 * through installHandler and does one of two things: it opens a prompt activity, whose answer
 * onActivityResult maps by request code to the next state, or it starts a worker thread that talks
 * to the gateway and server through the application object and then queues the next state.
 * Progress lines travel the same queue into a message list held by the application object under a
 * lock, and ViewAdapter shows them coloured by severity. One button starts the interactive gateway
 * check at state 0. The other starts a smart-link path at state 500 that scans Wi-Fi, joins the
 * chosen network and hands its credentials to the smart-link linker, whose callbacks continue the
 * run. Device entries read from the server are kept in a shared list that later steps tag by
 * device kind and report back; state 255 ends a run.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.cyvirel.goodcommlibrary.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the two start buttons and as the listener the smart-link linker
 * reports to; both entry points feed the same state machine.
 */
public class InstallActivity extends AppCompatActivity implements View.OnClickListener,
        OnSmartLinkListener {
    private ListView install_detail_record;
    private ViewAdapter viewAdapter;
    private Button install_button_interactive;
    private Button install_button_select;
    /**
     * Install path chosen by the last button press: 0 for the interactive gateway check, 1 for the
     * smart-link path. After registration succeeds it picks state 503 for 1 or 20 for 0, and in
     * state 300 it decides whether the name editor gets the "do_onoff" action. Being static, it
     * survives the activity being recreated.
     */
    public static int installKind = 0; // 0: interatcive, 1: select
    /**
     * Guards StartSmartLink against a second start while one is running. It becomes true only
     * after the linker starts and the waiting dialog shows, and false again in onCompleted,
     * onTimeOut and the dialog's dismiss listener.
     */
    private boolean mIsConncting = false;
    protected ISmartLinker mSnifferSmartLinker;
    protected ProgressDialog mWaitingDialog;
    /**
     * Set in onCreate from the application context; every handler branch, prompt answer and worker
     * thread reads shared settings and lists through it, so none of them may run before onCreate.
     */
    static LumaniApp lumaniApp;
    /**
     * Set to 1 only by onRetainCustomNonConfigurationInstance, which runs when the activity is
     * rebuilt for a configuration change; onDestroy then keeps the message log and the running
     * flag, and resets this to 0.
     */
    public static int isConfigEvent = 0;
    WifiManager wifi;
    /**
     * 0 from just before a scan starts until the first broadcast with at least one network, then
     * 1; later scan broadcasts see 1 and no longer log instructions or open another picker.
     */
    int wifiScanDone;
    /**
     * Last scan list read in the receiver; the picker's labels are taken from it in the same
     * order.
     */
    List<ScanResult> results;
    /**
     * SSID picked in the scan picker, later replaced by the SSID returned from the password editor
     * (request 11); with scanWifipass it is what state 502 joins and hands to the linker.
     */
    public String scanWifissid = "";
    public String scanWifipass = "";
    /**
     * MAC reported by onLinked for the module just configured; state 503 treats null or empty as
     * "device not found", and state 504 queries the server by it.
     */
    public String smartlink_mac = "";
    /**
     * SSID the phone was on when the scan started; state 502 switches the phone only when the
     * chosen SSID differs from it.
     */
    public String orgWifissid = "";
    /**
     * MAC that do_report_devices_extras sends as devicemac. It is filled from onLinked on the
     * smart-link path and from the gateway's "info" reply (colons removed, upper-cased) on the
     * interactive path.
     */
    String gotdevicemac;

    /**
     * Current state of the machine. Every transition writes it before queuing the state, and
     * request code 2 (return from the system Wi-Fi settings) queues it again, so the run resumes
     * at whatever state sent the user there.
     */
    public static int keepinstallState;
    /**
     * The three message codes installHandler accepts: append a line to the log, run a state, clear
     * the log.
     */
    private static final int INSTALL_RECEIVE_MSG = 1;
    private static final int INSTALL_STATE_MSG = 2;
    private static final int INSTALL_CLEAR_MSG = 3;

    /**
     * Payload carried in Message.obj. For log messages flag is the line colour (0 green, 1 red, 2
     * yellow, see getView); for state messages flag is the state number and message is extra text,
     * which only state 13 reads.
     */
    private class InstallIncomingMsg {
        int primitive;
        int flag;
        String message;
    }

    @Override
    public void onLinked(SmartLinkedModule module) {
        Log.d("MARKTEST", "MARKTEST: onLinked");
        final SmartLinkedModule m = module;
        mViewHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.hiflying_smartlinker_new_module_found,
                                m.getMac(), m.getModuleIP()), Toast.LENGTH_SHORT).show();
                String got_smartlink_mac = m.getMac();
                smartlink_mac = got_smartlink_mac;
                gotdevicemac = got_smartlink_mac;
            }
        });
        SendInstallMessage(getString(R.string.SmartLinkLinked),0);
    }

    @Override
    public void onCompleted() {
        Log.d("MARKTEST", "MARKTEST: onCompleted");
        mViewHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.hiflying_smartlinker_completed),
                        Toast.LENGTH_SHORT).show();
                mWaitingDialog.dismiss();
                mIsConncting = false;
            }
        });
        SendInstallMessage(getString(R.string.SmartLinkCompleted),0);
        keepinstallState = 10;
        SendDoInstallStateMachine(keepinstallState,"");
    }

    @Override
    public void onTimeOut() {
        Log.d("MARKTEST", "MARKTEST: onTimeOut");
        mViewHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.hiflying_smartlinker_timeout), Toast.LENGTH_SHORT)
                        .show();
                mWaitingDialog.dismiss();
                mIsConncting = false;
            }
        });
        SendInstallMessage(getString(R.string.SmartLinkTimeOut),1);
        keepinstallState = 255;
        SendDoInstallStateMachine(keepinstallState,"");
    }

    /**
     * Created while the activity object is constructed, so it posts to the main thread; the linker
     * callbacks use it for toasts and dialog work that must run on the UI thread.
     */
    protected Handler mViewHandler = new Handler();

    /**
     * Posts adapter refreshes; like the other handlers it belongs to the main thread.
     */
    private Handler mRedrawHandler = new Handler();


    /**
     * Single queue through which worker threads and callbacks reach the UI. Since every state is
     * run from here, install_state_machine always runs on the main thread, and each state either
     * opens a prompt or starts its own thread, which later queues the next state back here.
     */
    protected Handler installHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Integer Int;
            Int = 0;
            InstallIncomingMsg event;
            int event_result;

            switch (msg.what) {
                case INSTALL_RECEIVE_MSG:
                    event = (InstallIncomingMsg)msg.obj;
                    event_result = event.primitive;

                    // The lock is the same one onDestroy takes to clear the list, so an append and
                    // a clear cannot interleave; the adapter reads the list without it, on this
                    // same main thread.
                    synchronized(lumaniApp.mutexReceiveInstall) {
                        LogmessageArray tmp_logmessage = new LogmessageArray();
                        tmp_logmessage.message = event.message;
                        tmp_logmessage.flag = event.flag;
                        lumaniApp.installmessage_array.add(tmp_logmessage);
                        // The refresh is posted rather than called here, so it runs after this
                        // message is finished and outside the lock.
                        Runnable redraw_graph = new Runnable(){
                            public void run() {
                                viewAdapter.notifyDataSetChanged();
                            }
                        };
                        mRedrawHandler.post( redraw_graph );
                    }
                    break;

                case INSTALL_STATE_MSG:
                    event = (InstallIncomingMsg)msg.obj;
                    int resultStateFlag = event.flag;
                    String resultMsg = event.message;
                    // For example a state message with flag 10 runs case 10, which starts the
                    // echo-test thread and returns at once.
                    install_state_machine(resultStateFlag,resultMsg);
                    break;

                // Sent by onClick before the first line of a new run; being queued ahead of that
                // line, it never wipes the new run's own messages.
                case INSTALL_CLEAR_MSG:
                    synchronized(lumaniApp.mutexReceiveInstall) {
                        lumaniApp.installmessage_array.clear();
                        Runnable redraw_graph = new Runnable(){
                            public void run() {
                                viewAdapter.notifyDataSetChanged();
                            }
                        };
                        mRedrawHandler.post( redraw_graph );
                    }
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Reads the SSID of the current connection through WifiManager. The platform reports a
     * readable name wrapped in double quotes, so "\"Home\"" becomes Home; a value of two
     * characters or fewer is kept as is. Returns an empty string when the manager or the
     * connection info is null.
     */
    private String getSSid() {
        WifiManager wm = (WifiManager) (getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE));
        String ssid = null;
        if (wm != null) {
            WifiInfo winfo = wm.getConnectionInfo();
            if (winfo != null) {
                ssid = winfo.getSSID();
                if (ssid.length() > 2 && ssid.startsWith("\"")
                        && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                return ssid;
            }
        }
        return "";
    }

    /**
     * Starts the linker with the trimmed password and SSID (password first, as the call takes
     * them) and shows the waiting dialog; nothing happens while a run is active. If start throws,
     * the stack trace is printed, the flag stays false and no further state is queued.
     */
    public void StartSmartLink(String org_ssid, String org_password ) {
        if (mIsConncting == false) {
            try {
                mSnifferSmartLinker.setOnSmartLinkListener(InstallActivity.this);
                mSnifferSmartLinker.start(getApplicationContext(), org_password.trim(), org_ssid.trim());
                mIsConncting = true;
                mWaitingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * State 500. Logs the phone's current SSID, switches Wi-Fi on if it is off, registers a
     * receiver for scan results and starts a scan; the receiver then drives the next step by
     * opening the network picker.
     */
    public void scanWifi() {
            orgWifissid = getSSid();
            SendInstallMessage(getString(R.string.OrgWIFIis) + " " + orgWifissid,0);

            // Kept in the field because the receiver reads its scan results later.
            wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi.isWifiEnabled() == false) {
                SendInstallMessage(getString(R.string.EnableWIFI),0);
                Toast.makeText(getApplicationContext(), "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();
                wifi.setWifiEnabled(true);
            }

            // receive the scan results and let the user pick the wifi
            BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Runs on the main thread for every scan broadcast; an empty list logs a
                    // yellow line and ends the run with 255, whatever wifiScanDone holds.
                    results = wifi.getScanResults();
                    int size = results.size();
                    if (size == 0) {
                        String s = getString(R.string.WIFINotFound);
                        SendInstallMessage(s,2);
                        keepinstallState = 255;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else {
                        // Only the first non-empty result is acted on; later broadcasts are
                        // ignored until scanWifi resets the flag.
                        if (wifiScanDone == 0) {
                            wifiScanDone = 1;
                            String s = getString(R.string.ScanWIFIOK);
                            SendInstallMessage(s,0);
                            String s3 = getString(R.string.SetWIFIpass);
                            SendInstallMessage(s3,0);
                            String s2 = getString(R.string.DeviceStartThenOK);
                            SendInstallMessage(s2,0);

                            // Labels follow the order of results; duplicate SSIDs appear as
                            // separate rows, and the chosen row's text, not its index, becomes
                            // scanWifissid.
                            final String[] selStr = new String[size];
                            for (int i = 0; i < size; i++) {
                                selStr[i] = results.get(i).SSID;
                            }

                            new AlertDialog.Builder(InstallActivity.this)
                                    .setTitle(getString(R.string.Select))
                                    .setItems(selStr,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int item) {
                                                    scanWifissid = selStr[item];
                                                    // State 501 reads any stored password for this SSID
                                                    // and opens the SSID/password editor.
                                                    keepinstallState = 501;
                                                    SendDoInstallStateMachine(keepinstallState,"");
                                                }
                                            }
                                    )
                                    .show();
                        }
                    }
                }
            };

            // The receiver is registered before the scan starts so the first result is not missed;
            // it is delivered on the main thread only after this method returns, by which time
            // wifiScanDone is already 0.
            registerReceiver(wifiScanReceiver, new IntentFilter(
                    WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

            wifiScanDone = 0;
            wifi.startScan();

            SendInstallMessage(getString(R.string.ScanWIFI),0);
    }

    /**
     * Adds a configuration with the password as the pre-shared key of a WPA/WPA2 network (as the
     * scan lists it) or else as WEP key 0, then switches to the first configured network whose SSID
     * matches. Returns true only when disconnect, enableNetwork and reconnect all succeed; returns
     * false when no configured network matches.
     */
    public boolean connectWifiBySSIDpass(String SSID, String password)
    {
        boolean isOk=false;
        WifiConfiguration conf = new WifiConfiguration();
        // WifiConfiguration expects a named SSID in double quotes, so Home becomes "\"Home\""; the
        // same quoted form is matched against configured networks below.
        conf.SSID = "\"" + SSID + "\"";

        // Default is a WEP network with the password as key 0, key management NONE and the WEP40
        // group cipher; a network the scan does not mark as PSK keeps these settings.
        conf.wepKeys[0] = "\"" + password + "\"";
        conf.wepTxKeyIndex = 0;
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        for (ScanResult result : wifiManager.getScanResults()) {
            // When the scan list has this SSID with "PSK" in its capabilities, the WEP settings
            // are cleared and the quoted password becomes the pre-shared key with WPA_PSK; several
            // scan entries for the same SSID each apply the same change.
            if (SSID.equals(result.SSID) && result.capabilities.contains("PSK")) {
                conf.wepKeys[0] = null;
                conf.allowedKeyManagement.clear();
                conf.allowedGroupCiphers.clear();
                conf.preSharedKey = "\"" + password + "\"";
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            }
        }
        // The id addNetwork returns is not kept; the loop below finds the network by SSID instead.
        wifiManager.addNetwork(conf);

        // Only the first configured entry whose SSID equals the quoted name is used.
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        for( WifiConfiguration i : list )
        {
            if(i.SSID != null && i.SSID.equals("\"" + SSID + "\""))
            {
                boolean isDisconnected=wifiManager.disconnect();
                Log.v("rht", "isDisconnected : "+isDisconnected );
                // Each step runs only if the one before it succeeded: disconnect, then
                // enableNetwork with true to disable the other networks, then reconnect.
                if(isDisconnected )
                {
                    boolean isEnabled = wifiManager.enableNetwork(i.networkId, true);
                    Log.v("rht", "isEnabled : "+isEnabled );
                    if(isEnabled )
                    {
                        boolean isReconnected=wifiManager.reconnect();
                        Log.v("rht", "isReconnected : "+isReconnected );
                        if(isReconnected){
                            isOk=true;
                        }
                    }
                }
                // The loop stops at the first match whether or not the switch succeeded, so a
                // later entry with the same SSID is never tried.
                break;
            }
        }

        return(isOk);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String s = "";
        int i;
        int result;
        String retEdit;
        switch (requestCode) {

            // From state 0 when no network is reachable. Result 1 opens the system Wi-Fi settings;
            // on return, request 2 re-runs keepinstallState, still 0, so the network check
            // repeats. Any other result ends the run.
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    s = b.getString("message");
                    result = b.getInt("result");
                    if (result == 1) {
                        // go to WifiSetting Activity
                        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                        startActivityForResult(intent, 2);
                    } else {
                        keepinstallState = 255;
                        SendDoInstallStateMachine(keepinstallState,"");
                    }
                }
                break;

            // From a failed gateway connection or internet check. 1 moves to state 2 to confirm
            // the gateway address; 2 opens Wi-Fi settings, after which whichever of state 1 or 4
            // failed (still held in keepinstallState) is retried; anything else ends the run.
            case 3:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    s = b.getString("message");
                    result = b.getInt("result");
                    if (result == 1) {
                        // next step
                        keepinstallState = 2;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else if (result == 2) {
                        // go to WifiSetting Activity
                        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                        startActivityForResult(intent, 2);
                    } else {
                        keepinstallState = 255;
                        SendDoInstallStateMachine(keepinstallState,"");
                    }
                }
                break;

            // resultCode is not checked; returning from the settings screen only re-queues the
            // stored state.
            case 2:
                // jump from wifi menu => come this place
                SendDoInstallStateMachine(keepinstallState,"");
                break;

            // Gateway address prompt from state 2: 0 ends, 1 retries the connection at state 1, 2
            // stores the edited address first and then retries.
            case 4:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    s = b.getString("message");
                    result = b.getInt("result");
                    if (result == 0) {
                        keepinstallState = 255;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else if (result == 1) {
                         // retry
                        keepinstallState = 1;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else if (result == 2) {
                        retEdit = b.getString("retEdit");
                        // replace(0, length, text) overwrites the whole stored address with the
                        // edited one; writeSetting then persists the settings.
                        lumaniApp.gatewayAddress.replace(0, lumaniApp.gatewayAddress.length(), retEdit);
                        lumaniApp.writeSetting();
                        // retry
                        keepinstallState = 1;
                        SendDoInstallStateMachine(keepinstallState,"");
                    }
                }
                break;

            // Gateway account prompt from state 3; same 0/1/2 pattern as request 4, with the
            // account in retEdit and the password in retEdit2 both written before state 1 is
            // retried.
            case 5:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    s = b.getString("message");
                    result = b.getInt("result");
                    if (result == 0) {
                        keepinstallState = 255;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else if (result == 1) {
                        // retry
                        keepinstallState = 1;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else if (result == 2) {
                        String retEdit1 = b.getString("retEdit");
                        String retEdit2 = b.getString("retEdit2");
                        lumaniApp.myUserAccountGateway.replace(0, lumaniApp.myUserAccountGateway.length(), retEdit1);
                        lumaniApp.myUserPassGateway.replace(0, lumaniApp.myUserPassGateway.length(), retEdit2);
                        lumaniApp.writeSetting();
                        // retry
                        keepinstallState = 1;
                        SendDoInstallStateMachine(keepinstallState,"");
                    }
                }
                break;

            // Server address prompt from state 11; retries go back to the echo test at state 10
            // instead of state 1.
            case 6:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    s = b.getString("message");
                    result = b.getInt("result");
                    if (result == 0) {
                        keepinstallState = 255;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else if (result == 1) {
                        // retry
                        keepinstallState = 10;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else if (result == 2) {
                        retEdit = b.getString("retEdit");
                        lumaniApp.serverAddress.replace(0, lumaniApp.serverAddress.length(), retEdit);
                        lumaniApp.writeSetting();
                        // retry
                        keepinstallState = 10;
                        SendDoInstallStateMachine(keepinstallState,"");
                    }
                }
                break;

            // Server account prompt from state 13; retries go back to registration at state 12.
            case 7:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    s = b.getString("message");
                    result = b.getInt("result");
                    if (result == 0) {
                        keepinstallState = 255;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else if (result == 1) {
                        // retry
                        keepinstallState = 12;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else if (result == 2) {
                        String retEdit1 = b.getString("retEdit");
                        String retEdit2 = b.getString("retEdit2");
                        lumaniApp.myUserAccount.replace(0, lumaniApp.myUserAccount.length(), retEdit1);
                        lumaniApp.myUserPass.replace(0, lumaniApp.myUserPass.length(), retEdit2);
                        lumaniApp.writeSetting();
                        // retry
                        keepinstallState = 12;
                        SendDoInstallStateMachine(keepinstallState,"");
                    }
                }
                break;
            // Answer to state 200: 1 starts advanced installation at state 300; any other result
            // ends the run.
            case 8:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    s = b.getString("message");
                    result = b.getInt("result");
                    if (result == 1) {
                        keepinstallState = 300;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else {
                        keepinstallState = 255;
                        SendDoInstallStateMachine(keepinstallState,"");
                    }
                }
                break;

            // Answer from the naming screen opened in state 300. With result 1 the edited gateway
            // name goes into every entry's gateway record, and each entry's display name,
            // auto-distance flag and four power values are copied into its device record, which is
            // what state 301 reports. Any other result ends the run.
            case 9:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    s = b.getString("message");
                    result = b.getInt("result");
                    if (result == 1) {
                        retEdit = b.getString("retEdit");

                        // rename all in gateway array
                        for (i = 0; i < lumaniApp.namedevicelist_array.size(); i++) {
                            lumaniApp.namedevicelist_array.get(i).gw.displayname = retEdit;

                            lumaniApp.namedevicelist_array.get(i).device.displayname = lumaniApp.namedevicelist_array.get(i).displayname;
                            lumaniApp.namedevicelist_array.get(i).device.autodistance = lumaniApp.namedevicelist_array.get(i).check2;
                            lumaniApp.namedevicelist_array.get(i).device.powerconsumption1 = lumaniApp.namedevicelist_array.get(i).powerconsumption1;
                            lumaniApp.namedevicelist_array.get(i).device.powerconsumption2 = lumaniApp.namedevicelist_array.get(i).powerconsumption2;
                            lumaniApp.namedevicelist_array.get(i).device.powerconsumption3 = lumaniApp.namedevicelist_array.get(i).powerconsumption3;
                            lumaniApp.namedevicelist_array.get(i).device.powerconsumption4 = lumaniApp.namedevicelist_array.get(i).powerconsumption4;
                            // Only when the set-top adjust mode is 1: a display name starting with
                            // "settop", such as "settop hall", gives the device the set-top model,
                            // while a name such as "hall" on a device that already had that model
                            // clears it to "". Names shorter than six characters never match.
                            if (lumaniApp.settop_adjustmodel == 1) {
                                int len = "settop".length();
                                String got_displayname = lumaniApp.namedevicelist_array.get(i).displayname;
                                String got_adjustmodel = lumaniApp.namedevicelist_array.get(i).device.adjustmodel;
                                if ((got_displayname.length() >= len) &&
                                        ((got_displayname.substring(0, len)).compareTo("settop") == 0)) {
                                    lumaniApp.namedevicelist_array.get(i).device.adjustmodel = LumaniApp.SETTOPDOOR_ADJUSTMODEL;
                                } else {
                                    if (got_adjustmodel.compareTo(LumaniApp.SETTOPDOOR_ADJUSTMODEL) == 0) {
                                        lumaniApp.namedevicelist_array.get(i).device.adjustmodel = "";
                                    }
                                }
                            }
                        }

                        // next step
                        keepinstallState = 301;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else {
                        keepinstallState = 255;
                        SendDoInstallStateMachine(keepinstallState,"");
                    }
                }
                break;

            // Answer to the Wi-Fi choice in state 0. 1 goes on to state 1; 2 opens Wi-Fi settings,
            // and the return re-runs state 0 so the current SSID is checked again; anything else
            // ends the run.
            case 10:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    s = b.getString("message");
                    result = b.getInt("result");
                    if (result == 1) {
                        // next step
                        keepinstallState = 1;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else if (result == 2) {
                        // go to WifiSetting Activity
                        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                        startActivityForResult(intent, 2);
                    } else {
                        keepinstallState = 255;
                        SendDoInstallStateMachine(keepinstallState,"");
                    }
                }
                break;

            // Answer from the SSID/password editor of state 501. 1 takes both edited values,
            // stores the password under that SSID and goes to state 502; 0 ends; other results
            // queue nothing.
            case 11:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    s = b.getString("message");
                    result = b.getInt("result");
                    if (result == 0) {
                        keepinstallState = 255;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else if (result == 1) {
                        scanWifissid = b.getString("retEdit");
                        scanWifipass = b.getString("retEdit2");
                        lumaniApp.writePassToSSIDSetting(scanWifissid, scanWifipass);
                        String s2 = getString(R.string.StartSmartLink);
                        SendInstallMessage(s2,0);
                        keepinstallState = 502;
                        SendDoInstallStateMachine(keepinstallState,"");
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens the two-button prompt; nonce is the request code that onActivityResult later switches
     * on. It has no alreadyRunInstallActivity check of its own: state 0 checks before calling it,
     * state 200 does not.
     */
    public void AskIfOkCancelButtons(String username, String question, int nonce, String yesstr, String nostr) {
        Intent intent = new Intent(InstallActivity.this, IfOkCancel.class);
        intent.putExtra("username", username);
        intent.putExtra("useraccount", "");
        intent.putExtra("messageid", "");
        intent.putExtra("message", question);
        intent.putExtra("result", 0);
        intent.putExtra("ch_id", 0);
        intent.putExtra("yes", yesstr);
        intent.putExtra("no", nostr);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, nonce);
    }

    /**
     * Three-button prompt, launched only while alreadyRunInstallActivity is 1. onDestroy clears
     * that flag outside a configuration change, so a worker thread finishing after the screen is
     * gone opens nothing.
     */
    public void AskIf3buttons(String username, String question, int nonce, String ok1str, String ok2str, String cancelstr) {
        Intent intent = new Intent(InstallActivity.this, If3buttons.class);
        intent.putExtra("username", username);
        intent.putExtra("useraccount", "");
        intent.putExtra("messageid", "");
        intent.putExtra("message", question);
        intent.putExtra("result", 0);
        intent.putExtra("ch_id", 0);
        intent.putExtra("ok1str", ok1str);
        intent.putExtra("ok2str", ok2str);
        intent.putExtra("cancelstr", cancelstr);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (lumaniApp.alreadyRunInstallActivity == 1) {
            startActivityForResult(intent, nonce);
        }
    }

    /**
     * Edit prompt with up to two labelled fields and three buttons; callers pass null for a second
     * field or button they do not use, as states 2 and 11 do. Same alreadyRunInstallActivity check
     * as AskIf3buttons.
     */
    public void AskIfSetSettingActivity(String username, String question, int nonce, String ok1str, String ok2str, String cancelstr,
                                   String labeleditstr, String editstr, String labeleditstr2, String editstr2) {
        Intent intent = new Intent(getApplicationContext(), AskEdit.class);
        intent.putExtra("username", username);
        intent.putExtra("useraccount", "");
        intent.putExtra("messageid", "");
        intent.putExtra("message", question);
        intent.putExtra("result", 0);
        intent.putExtra("ch_id", 0);
        intent.putExtra("ok1str", ok1str);
        intent.putExtra("ok2str", ok2str);
        intent.putExtra("cancelstr", cancelstr);
        intent.putExtra("editstr", editstr);
        intent.putExtra("labeleditstr", labeleditstr);
        intent.putExtra("editstr2", editstr2);
        intent.putExtra("labeleditstr2", labeleditstr2);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (lumaniApp.alreadyRunInstallActivity == 1) {
            startActivityForResult(intent, nonce);
        }
    }

    /**
     * The handler branch comes from event.primitive, so the caller must put one of the three
     * message codes there; the send helpers below set primitive to 0 and choose the branch through
     * msg.what instead.
     */
    public void installPutMessage(InstallIncomingMsg event) {

        Message tmp_msg = new Message();
        tmp_msg.what = event.primitive;
        tmp_msg.obj = event;
        installHandler.sendMessage(tmp_msg);

    }

    /**
     * Appends one log line from any thread: sendMessage only queues it, and the append happens on
     * the main thread. flag picks the colour: 0 green, 1 red, 2 yellow.
     */
    public void SendInstallMessage(String message, int flag) {
        InstallIncomingMsg event_message = new InstallIncomingMsg();
        event_message.primitive = 0;
        event_message.message = message;
        event_message.flag = flag;
        Message tmp_msg = new Message();
        tmp_msg.what = INSTALL_RECEIVE_MSG;
        tmp_msg.obj = event_message;
        installHandler.sendMessage(tmp_msg);
    }

    /**
     * Queues a state change from any thread; for example SendDoInstallStateMachine(13, "x") later
     * runs case 13 on the main thread with "x" at the front of its prompt. Lines queued before it
     * are handled first.
     */
    public void SendDoInstallStateMachine(int flag, String message) {
        InstallIncomingMsg event_stateMachine = new InstallIncomingMsg();
        event_stateMachine.primitive = 0;
        event_stateMachine.message = message;
        event_stateMachine.flag = flag;
        Message tmp_msg_stateMachine = new Message();
        tmp_msg_stateMachine.what = INSTALL_STATE_MSG;
        tmp_msg_stateMachine.obj = event_stateMachine;
        installHandler.sendMessage(tmp_msg_stateMachine);
    }

    /**
     * Queues a clear of the log; the clear branch reads neither message nor flag.
     */
    public void SendClearInstallMessage() {
        InstallIncomingMsg event_stateMachine = new InstallIncomingMsg();
        event_stateMachine.primitive = 0;
        event_stateMachine.message = "";
        event_stateMachine.flag = 0;
        Message tmp_msg_stateMachine = new Message();
        tmp_msg_stateMachine.what = INSTALL_CLEAR_MSG;
        tmp_msg_stateMachine.obj = event_stateMachine;
        installHandler.sendMessage(tmp_msg_stateMachine);
    }

    /**
     * Runs one state on the main thread. Interactive chain on success: 0, 1, 4, 10, 12, 20, 30,
     * 41, 51, 61, 23, 22, 21, 200; states 41, 51 and 61 pass through the report states 42, 52 and
     * 62 when that device kind is found. Smart-link chain: 500, 501, 502, then 10 from
     * onCompleted, 12, 503, 504, 300. States 2, 3, 11 and 13 are prompts that lead back to a
     * retry, and 255 ends.
     */
    public void install_state_machine(int stateMianFlag, String message) {
        switch(stateMianFlag)
        {
            case 0:
                // check network
                if (lumaniApp.networkReachable == 0) {
                    // With no reachable network a red line is logged and, when the screen is
                    // active, a prompt opens whose answer 1 (request 1) leads to the Wi-Fi
                    // settings. The strings named negstr and posstr hold Yes and No and go to the
                    // yes and no buttons in that order.
                    String s = getString(R.string.NoNetworkConnection);
                    SendInstallMessage(s,1);
                    if (lumaniApp.alreadyRunInstallActivity == 1) {
                        String negstr = getString(R.string.Yes);
                        String posstr = getString(R.string.No);
                        s = getString(R.string.SuggestGwLocal);
                        AskIfOkCancelButtons(getString(R.string.NoNetworkConnection), s, 1, negstr, posstr);
                    }
                } else {
                    String s = getString(R.string.NetworkOK);
                    SendInstallMessage(s,0);

                    // The default router SSID counts as a match bare or wrapped in quotes; a match
                    // goes straight to the gateway connection, anything else asks the user through
                    // request 10.
                    String routerSsid = LumaniApp.getCurrentSsid(InstallActivity.this);
                    String s2;
                    s2 = getString(R.string.CurrentWifiIs) + " " + routerSsid + ". ";
                    SendInstallMessage(s2,0);

                    String qu = getString(R.string.SelectNextOrSetWifi);
                    if ((routerSsid.compareTo(LumaniApp.DEFAULT_ROUTER_SSID)==0) ||
                            (routerSsid.compareTo("\""+ LumaniApp.DEFAULT_ROUTER_SSID+"\"")==0)) {
                        keepinstallState = 1;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else {
                        AskIf3buttons(getString(R.string.SelectWifi), s2 + "\n" + qu, 10, getString(R.string.NextStep),
                                getString(R.string.SetWIFI), getString(R.string.Cancel));
                    }
                }
                break;

            case 1: // state 1: connect to gateway
                do_connect_to_gateway();
                break;

            case 2: // enter the SetSetting activity to set gateway address
                // Shows the stored gateway address in yellow and opens the editor prefilled with
                // it; the answer comes back as request 4.
                String s2;
                s2 = getString(R.string.CurrentGwIpIs) + " " +
                        lumaniApp.gatewayAddress.toString() + ". " +
                        getString(R.string.IsRight) + "?";
                SendInstallMessage(s2,2);

                String qu = s2 + "\n" + getString(R.string.SelectRetryOrSetGwIp);
                String editstr = lumaniApp.gatewayAddress.toString();
                AskIfSetSettingActivity(getString(R.string.SetGwIP), qu, 4, getString(R.string.Retry),
                        getString(R.string.SetGwIP), getString(R.string.Cancel), getString(R.string.GwIP),
                        editstr, null, null);
                break;

            case 3: // enter the SetSetting activity to set gateway account password
                // After a failed gateway login this opens the two-field editor prefilled with the
                // stored gateway account and password; the answer comes back as request 5.
                String editstr1 = getString(R.string.AccountPassWrong) + ", " + getString(R.string.PleaseSetAgain);
                String s4;
                s4 = getString(R.string.Gateway) + " " + editstr1;
                AskIfSetSettingActivity(getString(R.string.SetGwAccountPass), s4, 5,
                        getString(R.string.Retry), getString(R.string.SetGwAccountPass), getString(R.string.Cancel), getString(R.string.Account),
                        lumaniApp.myUserAccountGateway.toString(), getString(R.string.Password), lumaniApp.myUserPassGateway.toString());
                break;

            case 4: // state 4 check gateway can connect internet
                do_check_gateway_internet();
                break;

            case 10: // echo test to server
                do_echo_test_to_server();
                break;

            case 11: // enter the SetSetting activity to set server address
                // After a failed echo test this shows the stored server address and the default
                // one in yellow and opens the editor on the stored address; the answer comes back
                // as request 6.
                String cloud_qu = getString(R.string.CloudFailReason) + "\n" + getString(R.string.CurrentCloudAddressIs) + " " +
                        lumaniApp.serverAddress.toString() + ". " +
                        getString(R.string.IsRight) + "?";
                String default_str = getString(R.string.Default) + " " + getString(R.string.Yes) + " " + LumaniApp.DEFAULT_SERVER_ADDRESS;
                cloud_qu =  cloud_qu + "\n" + default_str;
                SendInstallMessage(cloud_qu,2);
                cloud_qu = cloud_qu + "\n" + getString(R.string.SelectRetryOrSetCloudAddress);
                String editstr2 = lumaniApp.serverAddress.toString();
                AskIfSetSettingActivity(getString(R.string.SetCloudConnection), cloud_qu, 6, getString(R.string.Retry),
                        getString(R.string.SetCloudAddress), getString(R.string.Cancel), getString(R.string.CloudAddress),
                        editstr2, null, null);
                break;

            case 12: // register to server
                do_register_to_server();
                break;

            case 13: // enter the SetSetting activity to set server account password
                // message carries the reason text from registration, such as the "someone
                // registered" line, and goes before the request to set account and password again;
                // the answer comes back as request 7.
                String server_qu = message + ". " + getString(R.string.Server) + " " +
                        getString(R.string.AccountPassWrong) + ", " + getString(R.string.PleaseSetAgain);
                AskIfSetSettingActivity(getString(R.string.SetCloudAccountPass), server_qu, 7,
                        getString(R.string.Retry), getString(R.string.SetCloudAccountPass), getString(R.string.Cancel), getString(R.string.Account),
                        lumaniApp.myUserAccount.toString(), getString(R.string.Password), lumaniApp.myUserPass.toString());
                break;

            case 20: // report gateway list to server
                do_report_list_action_to_server();
                break;

            case 21: // check device onoff
                do_all_onoff_test("do_allon");
                break;

            case 22: // check device onoff
                do_all_onoff_test("do_alloff");
                break;

            case 23: // check device onoff
                do_check_onoff();
                break;

            case 30: // list device
                do_list_devices();
                break;
            case 31: // check device rs-485 arc-light
                do_check_rs485_arclight();
                break;

            case 32: // report device arc-light
                do_report_devices_extras(32);
                break;

            case 41: // check device temp-humit and illum
                do_check_thermo();
                break;

            case 42: // report device temp-humi and illum
                do_report_devices_extras(42);
                break;

            case 51: // check device doorlock
                do_check_doorlock();
                break;

            case 52: // report device doorlock
                do_report_devices_extras(52);
                break;

            case 61: // check device IR
                do_check_add_ir();
                break;

            case 62: // report device IR
                do_report_devices_extras(62);
                break;

            case 200: // all the check is OK, ask the user if need advanced installation
                // Logged in green before the prompt opens; request 8 carries the answer.
                String s = getString(R.string.AllInstallOK);
                SendInstallMessage(s,0);
                AskIfOkCancelButtons(getString(R.string.AllInstallOK), getString(R.string.AskMoreInstallation), 8, getString(R.string.Yes),
                        getString(R.string.No));
                break;

            case 255: // query fail or user reject retry
                // Final state: it only logs the end line and queues nothing, so the run stops here
                // until a button is pressed.
                s = getString(R.string.InstallationEnd);
                SendInstallMessage(s,0);
                break;

            // advanced installation state
            case 300: // advanced install 0: rename gateway
                // A gateway the cloud has no name for (a new module) gets an empty, shown name field.
                String gw_displayname = lumaniApp.namedevicelist_array.get(0).gw.displayname == null ? "" : lumaniApp.namedevicelist_array.get(0).gw.displayname;
                // The select path passes null where the interactive path passes "do_onoff" as the
                // name editor's item action.
                String buttonedit1;
                if (installKind == 1) {
                    buttonedit1 = null;
                } else {
                    buttonedit1 = "do_onoff";
                }
                // get(0) needs a non-empty entry list; both routes fill it before this point,
                // since states 504 and 30 only move on after adding at least one entry. The edited
                // gateway name returns as request 9.
                StartNameEditActivity(1, getString(R.string.AdvanceInstallation), null, null, 9,
                        getString(R.string.OK), null, getString(R.string.Cancel), getString(R.string.NameGateway),
                        null, gw_displayname,  null, null, null, 0, buttonedit1, 1, getString(R.string.AutoDistanceOnOff));
                break;

            case 301: // advanced install 2: report rename gateway & device to server
                do_report_devices_extras(301);
                break;

            case 500: // smart config: scan wifi
                scanWifi();
                break;

            case 501: // ask about wifi password
                // A stored password for the chosen SSID prefills the editor, and none gives an
                // empty field; the answer comes back as request 11.
                String got_password = lumaniApp.readPassFromSSIDSetting(scanWifissid);
                String password_str;
                if (got_password == null) {
                    password_str = "";
                } else {
                    password_str = got_password;
                }
                String s10 = getString(R.string.DeviceStartThenOK);
                AskIfSetSettingActivity(getString(R.string.SetWIFIpass), s10, 11, getString(R.string.OK),
                        null, getString(R.string.Cancel), "SSID",
                        scanWifissid, getString(R.string.Password), password_str);
                break;

            case 502: // if not current wifi, change wifi to target-wifi and start smartEngine
                // orgWifissid was read when the scan began; only a different chosen network makes
                // the phone join it first, and a failed join ends the run without starting the
                // linker.
                if (orgWifissid.compareTo(scanWifissid) != 0) {
                    s = getString(R.string.PhoneToWifi) + " " + scanWifissid + "...";
                    SendInstallMessage(s,0);

                    if(connectWifiBySSIDpass(scanWifissid, scanWifipass)) {
                        s = getString(R.string.PhoneToWifiOK);
                        SendInstallMessage(s,0);
                        StartSmartLink(scanWifissid, scanWifipass);
                    } else {
                        s = getString(R.string.PhoneToWifiFail);  // display phone change wifi fail
                        SendInstallMessage(s,1);
                        keepinstallState = 255;
                        SendDoInstallStateMachine(keepinstallState,"");
                    }
                } else {
                    StartSmartLink(scanWifissid, scanWifipass);
                }
                break;

            case 503: // report new device to server
                // Registers the newly linked module with the server; a success moves on to listing
                // it at 504.
                do_report_smartlink_device_to_server();
                break;
            case 504: // list smartlink new device
                do_list_smartlink_devices();
                break;


            default:
                break;
        }
    }

    public void do_list_smartlink_devices( ) {
        // On a worker thread, asks the server for the list belonging to the linked module's MAC
        // with the thermostat model, rebuilds the shared entry list from the reply and goes to
        // 300; a reply with no devices ends the run.
        final Thread do_list_smartlink_devices = new Thread(new Runnable() {
            @Override
            public void run() {
                String result_list_task;
                result_list_task = lumaniApp.SendQueryActionToServer("list", smartlink_mac,
                        0.0, 0.0, "", LumaniApp.THERMOSTAT_ADJUSTMODEL, "", 0, 0, "");

                // Becomes true only once at least one entry has been added; an invalid, empty or
                // non-"query" reply leaves it false.
                boolean value_list_task = false;
                if (lumaniApp.isJSONValid(result_list_task)) {
                    Gson gson = new Gson();
                    LumaniApp.Lumani_Gw_Response convert;
                    convert = gson.fromJson(result_list_task, LumaniApp.Lumani_Gw_Response.class);
                    if (convert != null) {
                        if ((convert.lumaniResponse != null) &&
                                (convert.lumaniResponse.action != null) && (convert.lumaniResponse.action.compareTo("query") == 0)) {
                            if ((convert.gwResponseList != null) && (convert.gwResponseList.size() != 0)) {
                                GwListArray tmp;
                                // The list is cleared under the lock and each entry is added under
                                // it separately, so a reader between those steps sees a partly
                                // rebuilt list.
                                synchronized (lumaniApp.mutexNameDeviceList) {
                                    lumaniApp.namedevicelist_array.clear();
                                }
                                for (int k=0;k<convert.gwResponseList.size();k++) {
                                    for (int i = 0; i < convert.gwResponseList.get(k).devices.size(); i++) {
                                        tmp = new GwListArray();

                                        // name holds the device id plus a space, or stays empty
                                        // when the id is null, "N/A" or empty.
                                        tmp.name = "";
                                        if ((convert.gwResponseList.get(k).devices.get(i).deviceid != null) &&
                                                (convert.gwResponseList.get(k).devices.get(i).deviceid.compareTo("N/A") != 0) &&
                                                (convert.gwResponseList.get(k).devices.get(i).deviceid.compareTo("") != 0)) {
                                            tmp.name = tmp.name + convert.gwResponseList.get(k).devices.get(i).deviceid + " ";
                                        }
                                        // description joins alias, model and adjust model, each
                                        // skipped when null, "N/A" or empty and each followed by a
                                        // space; for example alias "Hall", model "N/A" and adjust
                                        // model "T" give "Hall T ".
                                        tmp.description = "";
                                        if ((convert.gwResponseList.get(k).devices.get(i).alias != null) &&
                                                (convert.gwResponseList.get(k).devices.get(i).alias.compareTo("N/A") != 0) &&
                                                (convert.gwResponseList.get(k).devices.get(i).alias.compareTo("") != 0)) {
                                            tmp.description = tmp.description + convert.gwResponseList.get(k).devices.get(i).alias + " ";
                                        }
                                        if ((convert.gwResponseList.get(k).devices.get(i).model != null) &&
                                                (convert.gwResponseList.get(k).devices.get(i).model.compareTo("N/A") != 0) &&
                                                (convert.gwResponseList.get(k).devices.get(i).model.compareTo("") != 0)) {
                                            tmp.description = tmp.description + convert.gwResponseList.get(k).devices.get(i).model + " ";
                                        }
                                        if ((convert.gwResponseList.get(k).devices.get(i).adjustmodel != null) &&
                                                (convert.gwResponseList.get(k).devices.get(i).adjustmodel.compareTo("N/A") != 0) &&
                                                (convert.gwResponseList.get(k).devices.get(i).adjustmodel.compareTo("") != 0)) {
                                            tmp.description = tmp.description + convert.gwResponseList.get(k).devices.get(i).adjustmodel + " ";

                                        }
                                        tmp.displayname = convert.gwResponseList.get(k).devices.get(i).displayname;

                                        tmp.powerconsumption1 = convert.gwResponseList.get(k).devices.get(i).powerconsumption1;
                                        tmp.powerconsumption2 = convert.gwResponseList.get(k).devices.get(i).powerconsumption2;
                                        tmp.powerconsumption3 = convert.gwResponseList.get(k).devices.get(i).powerconsumption3;
                                        tmp.powerconsumption4 = convert.gwResponseList.get(k).devices.get(i).powerconsumption4;

                                        tmp.button_on = 0;

                                        String got_state;
                                        got_state = convert.gwResponseList.get(k).devices.get(i).state;
                                        // The auto-distance box is enabled and takes the device's
                                        // autodistance only when state holds a real value; a null,
                                        // "N/A" or empty state gives an unchecked, disabled box.
                                        if ((got_state != null) && ((got_state == null) || ((got_state.compareTo("N/A") != 0) && (got_state.compareTo("") != 0)))) {
                                            tmp.check2 = convert.gwResponseList.get(k).devices.get(i).autodistance;
                                            tmp.check2Enable = 1;
                                        } else {
                                            tmp.check2 = 0;
                                            tmp.check2Enable = 0;
                                        }

                                        // Each entry gets its own gateway record holding the MAC
                                        // and display name of the gateway the device came under.
                                        tmp.gw = lumaniApp.new Gw_Response();
                                        tmp.gw.devicemac = convert.gwResponseList.get(k).devicemac;
                                        tmp.gw.displayname = convert.gwResponseList.get(k).displayname;

                                        // The entry keeps the parsed device object itself, so
                                        // later edits to entry.device (adjust model, names) are
                                        // what the reports send.
                                        tmp.device = convert.gwResponseList.get(k).devices.get(i);

                                        synchronized (lumaniApp.mutexNameDeviceList) {
                                            lumaniApp.namedevicelist_array.add(tmp);
                                        }
                                        value_list_task = true;
                                    }
                                }
                            }
                        }
                    }
                }

                // On this path a filled list goes straight to naming at 300, without the
                // all-checks prompt of state 200.
                if (value_list_task == true) {

                    String s = getString(R.string.ReceiveDataFromCloudOK);
                    SendInstallMessage(s,0);
                    keepinstallState = 300;
                    SendDoInstallStateMachine(keepinstallState,"");
                } else {
                    String s = getString(R.string.ReceiveDataFromCloudFail);
                    SendInstallMessage(s,1);
                    s = getString(R.string.MaybeNetworkTraffic) + ", " + getString(R.string.TryLater) + ".";
                    SendInstallMessage(s,2);
                    keepinstallState = 255;
                    SendDoInstallStateMachine(keepinstallState,"");
                }

            }
        });
        do_list_smartlink_devices.start();
    }

    public void do_report_smartlink_device_to_server() {
        final Thread do_report_smartlink_device = new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a MAC from onLinked there is nothing to report, so a red line is logged
                // and the run ends.
                if ((smartlink_mac == null) || (smartlink_mac.compareTo("") == 0)) {
                    String s = getString(R.string.DeviceIdNotFound);
                    SendInstallMessage(s,1);
                    keepinstallState = 255;
                    SendDoInstallStateMachine(keepinstallState,"");
                } else {
                    // The report lists the module as a gateway of kind "1" with the thermostat
                    // model and a single device whose id is the same MAC, stamped with the phone's
                    // GMT offset in minutes.
                    LumaniApp.Gw_Response got_report = lumaniApp.new Gw_Response();
                    got_report.devicemac = smartlink_mac;
                    got_report.adjustmodel = LumaniApp.THERMOSTAT_ADJUSTMODEL;
                    got_report.whatkind = "1";
                    got_report.devices = new ArrayList<LumaniApp.devices_Response>();
                    LumaniApp.devices_Response device = lumaniApp.new devices_Response();
                    device.deviceid = smartlink_mac;
                    device.model = "";
                    device.adjustmodel = LumaniApp.THERMOSTAT_ADJUSTMODEL;
                    device.whatkind = "1";
                    device.gmtminoffsetMin = String.valueOf(lumaniApp.getGMToffsetMin());
                    got_report.devices.add(device);

                    String s = getString(R.string.SendDataToCloud);
                    SendInstallMessage(s,0);
                    boolean OK_flag = true;
                    int error_flag = 0;
                    String result;
                    // Error numbers shown in the failure line: 4 when the reply is not valid JSON,
                    // 5 when it parses but its action is not "report". Success goes to 504.
                    result = lumaniApp.SendReportActionToServer(got_report);
                    if (lumaniApp.isJSONValid(result)) {
                        Gson gson = new Gson();
                        LumaniApp.Lumani_Gw_Response convert;
                        convert = gson.fromJson(result, LumaniApp.Lumani_Gw_Response.class);
                        if (convert.lumaniResponse != null && convert.lumaniResponse.action != null && convert.lumaniResponse.action.compareTo("report") == 0) {
                            OK_flag = true;
                            android.util.Log.d("MARKTEST", "MARKTEST:  server response list - " +
                                    "action: " + convert.lumaniResponse.action + " cmd: " + convert.lumaniResponse.cmd + " status: " + convert.lumaniResponse.status);
                        } else {
                            OK_flag = false;
                            error_flag = 5;
                        }
                    } else {
                        OK_flag = false;
                        android.util.Log.d("MARKTEST", "MARKTEST:  server result: " + result);
                        error_flag = 4;
                    }

                    if (OK_flag) {
                        s = getString(R.string.SendDataToCloudOK);
                        SendInstallMessage(s,0);
                        keepinstallState = 504;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else {
                        s = getString(R.string.SendDataToCloudFail) + ": " + error_flag;
                        SendInstallMessage(s,1);
                        s = getString(R.string.MaybeNetworkTraffic) + ", " + getString(R.string.TryLater) + ".";
                        SendInstallMessage(s,2);
                        keepinstallState = 255;
                        SendDoInstallStateMachine(keepinstallState,"");
                    }
                }
            }
        });
        do_report_smartlink_device.start();
    }

    /**
     * Runs an all-on or all-off command, chosen by aod ("do_allon" or "do_alloff"), through the
     * server on a worker thread. A passed all-off leads to the all-on test (21) and a passed
     * all-on to state 200; any failure logs a red line and several yellow hints, then ends the
     * run.
     */
    public void do_all_onoff_test(final String aod) {
        Thread do_check_allonoff = new Thread(new Runnable() {
            @Override
            public void run() {
                String s;
                if (aod.compareTo("do_allon") == 0) {
                    s = getString(R.string.TestAllOn);
                    SendInstallMessage(s,0);
                } else {
                    s = getString(R.string.TestAllOff);
                    SendInstallMessage(s,0);
                }

                int error_flag = 0;
                String errorMSG = "";

                // do { } while (false) is a block that break can leave early; each failed check
                // sets error_flag to 255 and breaks.
                do {
                    // The gateway's MAC is taken from its "info" reply with colons removed and
                    // letters upper-cased, so "aa:bb:cc:00:11:22" becomes "AABBCC001122"; it
                    // identifies the gateway to the server and is reused by later reports.
                    LumaniApp.Gw_Response cmd_info = lumaniApp.SendSingleCommandToGateway("info", lumaniApp.gatewayAddress.toString(),
                            lumaniApp.myUserAccountGateway.toString(), lumaniApp.myUserPassGateway.toString() );
                    if ((cmd_info == null) || (cmd_info.cmd == null) || (cmd_info.cmd.compareTo("info") != 0)) {
                        error_flag = 255;
                        break;
                    }

                    // use gateway mac
                    gotdevicemac = cmd_info.devicemac.replace(":", "").toUpperCase();

                    String result_cmd_device;
                    result_cmd_device = lumaniApp.RedirectSingleCommandToServerOnly(aod, gotdevicemac,
                            "", lumaniApp.myUserAccountGateway.toString(), lumaniApp.myUserPassGateway.toString(), 0);

                    boolean OK_flag = true;
                    if (lumaniApp.isJSONValid(result_cmd_device) == false) {
                        error_flag = 255;
                        break;
                    }

                    // First pass over the reply: a server status other than "Done" is turned into
                    // readable text by its result code, falling back to the raw status; that text
                    // is shown only if the command then fails.
                    if (OK_flag) {
                        Gson gson = new Gson();
                        LumaniApp.Lumani_Gw_Response cmd_convert = gson.fromJson(result_cmd_device, LumaniApp.Lumani_Gw_Response.class);
                        if ((cmd_convert != null) && (cmd_convert.lumaniResponse != null) &&
                                (cmd_convert.lumaniResponse.status != null) && (cmd_convert.lumaniResponse.status.compareTo("Done") != 0)) {
                            int result = cmd_convert.lumaniResponse.result;
                            errorMSG = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(result);
                            if (errorMSG.compareTo("") == 0) {
                                errorMSG = cmd_convert.lumaniResponse.status;
                            }
                        }
                    }

                    // Second pass decides success: the gateway part of the reply must echo the
                    // same command and report "success".
                    if (OK_flag) {
                        Gson gson = new Gson();
                        LumaniApp.Lumani_Gw_Response cmd_convert = gson.fromJson(result_cmd_device, LumaniApp.Lumani_Gw_Response.class);
                        if ((cmd_convert != null) && (cmd_convert.gwResponse != null) &&
                                (cmd_convert.gwResponse.cmd != null) && (cmd_convert.gwResponse.cmd.compareTo(aod) == 0) &&
                                (cmd_convert.gwResponse.status != null) && (cmd_convert.gwResponse.status.compareTo("success") == 0)) {
                            OK_flag = true;
                        } else {
                            error_flag = 255;
                            break;
                        }
                    }
                } while(false);

                if (error_flag == 0) {

                    if (aod.compareTo("do_allon") == 0) {
                        // A zero latitude or longitude adds a yellow no-position hint after a
                        // passed all-on or a failed all-off.
                        if ((lumaniApp.nowLatitude == 0) || (lumaniApp.nowLongitude == 0)) {
                            s = getString(R.string.NoGwPosition);
                            SendInstallMessage(s,2);
                        }
                        s = getString(R.string.TestAllOnOK);
                        SendInstallMessage(s,0);
                        keepinstallState = 200;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else {
                        s = getString(R.string.TestAllOffOK);
                        SendInstallMessage(s,0);
                        keepinstallState = 21;
                        SendDoInstallStateMachine(keepinstallState,"");
                    }
                } else {
                    if (aod.compareTo("do_allon") == 0) {
                        s = getString(R.string.TestAllOnFail);
                        SendInstallMessage(s,1);

                    } else {
                        if ((lumaniApp.nowLatitude == 0) || (lumaniApp.nowLongitude == 0)) {
                            s = getString(R.string.NoGwPosition);
                            SendInstallMessage(s,2);
                        }
                        s = getString(R.string.TestAllOffFail);
                        SendInstallMessage(s,1);
                    }
                    if (errorMSG.compareTo("") != 0) {
                        SendInstallMessage(errorMSG,1);
                    }
                    s = getString(R.string.MaybeNoHttpPost);
                    SendInstallMessage(s,2);
                    s = getString(R.string.MaybeNetworkTraffic);
                    SendInstallMessage(s,2);
                    s = getString(R.string.MaybeWaitGwOneMin);
                    SendInstallMessage(s,2);
                    s = getString(R.string.TryLater);
                    SendInstallMessage(s,2);
                    keepinstallState = 255;
                    SendDoInstallStateMachine(keepinstallState,"");
                }
            }
        });
        do_check_allonoff.start();
    }

    /**
     * On a worker thread, has the application report every gateway's data to the server with mode
     * 2. A return of 0 counts as success and leads to the device list at 30; any other value is
     * shown as the error number before the run ends.
     */
    public void do_report_list_action_to_server() {
        Thread do_report_list_action = new Thread(new Runnable() {
            @Override
            public void run() {
                String s = getString(R.string.SendDataToCloud);
                SendInstallMessage(s,0);
                int got_flag;

                got_flag = lumaniApp.GetInformationFromAllGatewayAndReportToServer(2);
                boolean temp_result = true;
                int error_flag = 0;
                if (got_flag == 0) {
                    error_flag = 0;
                } else {
                    temp_result = false;
                    error_flag = got_flag;
                }
                if (temp_result) {
                    s = getString(R.string.SendDataToCloudOK);
                    SendInstallMessage(s,0);
                    keepinstallState = 30;
                    SendDoInstallStateMachine(keepinstallState,"");
                } else {
                    s = getString(R.string.SendDataToCloudFail) + ": "+ error_flag;
                    SendInstallMessage(s,1);
                    s = getString(R.string.MaybeNetworkTraffic) + ", " + getString(R.string.TryLater) + ".";
                    SendInstallMessage(s,2);
                    keepinstallState = 255;
                    SendDoInstallStateMachine(keepinstallState,"");
                }
            }
        });
        do_report_list_action.start();
    }

    /**
     * On a worker thread, asks the application to contact the gateways with mode 1 and branches on
     * its code: 100 goes to the internet check at 4, 9 (wrong gateway login) to the credentials
     * prompt at 3, 11 (no device joined) and 10 (bad gateway report) end the run. Any other code
     * shows the current SSID in yellow and opens request 3.
     */
    public void do_connect_to_gateway( ) {
        Thread do_smartconfig = new Thread(new Runnable() {
            @Override
            public void run() {
                String s = getString(R.string.ConnectToGateway);
                SendInstallMessage(s,0);
                int got_flag;
                got_flag = lumaniApp.GetInformationFromAllGatewayAndReportToServer(1);

                if (got_flag == 100) { // connect gateway OK
                    s = getString(R.string.ConnectToGatewayOK);
                    SendInstallMessage(s,0);
                    keepinstallState = 4;
                    SendDoInstallStateMachine(keepinstallState,"");
                } else if (got_flag == 9) {
                    // enter the SetSetting activity to set gateway account password
                    s = getString(R.string.AccountPassWrong);
                    SendInstallMessage(s,1);

                    keepinstallState = 3;
                    SendDoInstallStateMachine(keepinstallState,"");
                } else if (got_flag == 11) { // list complete, but no Device joined
                    s = getString(R.string.NoDeviceJoined);
                    SendInstallMessage(s,1);
                    keepinstallState = 255;
                    SendDoInstallStateMachine(keepinstallState,"");
                } else if (got_flag == 10) { // read gateway report error
                    s = getString(R.string.GatewayReportError);
                    SendInstallMessage(s,1);
                    keepinstallState = 255;
                    SendDoInstallStateMachine(keepinstallState,"");
                } else {
                    // can not connect gateway
                    s = getString(R.string.ConnectToGatewayFail);
                    SendInstallMessage(s,1);

                    // keepinstallState is still 1 here, so if the user picks Wi-Fi settings, the
                    // return retries this connection.
                    String routerSsid = LumaniApp.getCurrentSsid(InstallActivity.this);
                    String s2;
                    s2 = getString(R.string.CurrentWifiIs) + " " + routerSsid + ". " +
                            getString(R.string.IsRight) + "?\n" +
                            getString(R.string.SelectGwLocal);
                    SendInstallMessage(s2,2);
                    String qu = getString(R.string.SelectNextOrSetWifi);
                    AskIf3buttons(getString(R.string.ConnectToGatewayFail), s2 + "\n" + qu, 3,
                            getString(R.string.NextStep), getString(R.string.SetWIFI), getString(R.string.Cancel));
                }
            }
        });
        do_smartconfig.start();
    }

    /**
     * Same call with mode 0 to learn whether the gateway reaches the internet: 90 passes to the
     * server echo test at 10, 80 ends with a red line. Any other code gets the same
     * unreachable-gateway prompt as do_connect_to_gateway, with keepinstallState still 4.
     */
    public void do_check_gateway_internet( ) {
        Thread do_check_gateway_internet = new Thread(new Runnable() {
            @Override
            public void run() {
                String s = getString(R.string.CheckGatewayInternet);
                SendInstallMessage(s,0);
                int got_flag;
                got_flag = lumaniApp.GetInformationFromAllGatewayAndReportToServer(0);

                boolean OK_flag = false;

                // Codes other than 90 and 80 leave OK_flag false and fall to the last branch
                // below.
                if (got_flag == 90) {
                    OK_flag = true;
                } else if (got_flag == 80) {
                    OK_flag = false;
                }

                if (OK_flag) { // ping OK
                    s = getString(R.string.GwInternetOK);
                    SendInstallMessage(s,0);
                    keepinstallState = 10;
                    SendDoInstallStateMachine(keepinstallState,"");
                } else if (got_flag == 80) {
                    s = getString(R.string.GwNoInternet);
                    SendInstallMessage(s,1);
                    keepinstallState = 255;
                    SendDoInstallStateMachine(keepinstallState,"");
                } else {
                    // can not connect gateway
                    s = getString(R.string.ConnectToGatewayFail);
                    SendInstallMessage(s,1);
                    String routerSsid = LumaniApp.getCurrentSsid(InstallActivity.this);
                    String s2;
                    s2 = getString(R.string.CurrentWifiIs) + " " + routerSsid + ". " +
                            getString(R.string.IsRight) + "?\n" +
                            getString(R.string.SelectGwLocal);
                    SendInstallMessage(s2,2);
                    String qu = getString(R.string.SelectNextOrSetWifi);
                    AskIf3buttons(getString(R.string.ConnectToGatewayFail), s2 + "\n" + qu, 3,
                            getString(R.string.NextStep), getString(R.string.SetWIFI), getString(R.string.Cancel));
                }
            }
        });
        do_check_gateway_internet.start();
    }

    /**
     * Sends an echo request to the server on a worker thread. Only a valid reply with action
     * "echo" and status "Done" passes, leading to registration at 12; anything else leads to the
     * server address prompt at 11.
     */
    public void do_echo_test_to_server() {
        Thread do_echo_test = new Thread(new Runnable() {
            @Override
            public void run() {
                String s = getString(R.string.ConnectToServer);
                SendInstallMessage(s,0);
                String result;
                boolean OK_flag = false;
                result = lumaniApp.SendEchoActionToServer(0);

                if(lumaniApp.isJSONValid(result)) {
                    Gson gson = new Gson();
                    LumaniApp.Lumani_Gw_Response convert;
                    convert = gson.fromJson(result, LumaniApp.Lumani_Gw_Response.class);

                    if ((convert.lumaniResponse == null) || (convert.lumaniResponse.action == null) || (convert.lumaniResponse.status == null) ||
                            (convert.lumaniResponse.action.compareTo("echo") != 0) ||
                            (convert.lumaniResponse.status.compareTo("Done") != 0)) {
                        OK_flag = false;
                    } else {
                        OK_flag = true;
                    }
                }

                if (OK_flag) {
                    s = getString(R.string.ConnectToServerOK);
                    SendInstallMessage(s,0);
                    keepinstallState = 12;
                    SendDoInstallStateMachine(keepinstallState,"");
                } else {
                    s = getString(R.string.ConnectToServerFail);
                    SendInstallMessage(s,1);
                    keepinstallState = 11;
                    SendDoInstallStateMachine(keepinstallState,"");
                }
            }
        });
        do_echo_test.start();
    }

    /**
     * Registers or logs in the stored account on a worker thread and branches on the server's
     * result code. 0 (registered) and 80 (logged in) continue, to 503 on the smart-link path or 20
     * on the interactive one. 254 (unexpected action) and 255 (invalid JSON) send the user to the
     * server address prompt at 11; every other code goes to the credentials prompt at 13 with the
     * text held in s.
     */
    public void do_register_to_server() {
        Thread do_check_register = new Thread(new Runnable() {
            @Override
            public void run() {
                String s = "";
                String s1 = getString(R.string.Registering);
                SendInstallMessage(s1,0);

                int result;
                String result_register;
                Gson gson = new Gson();
                int error_flag = 0;
                result_register = lumaniApp.SendRegisterActionToServer(0);
                if (lumaniApp.isJSONValid(result_register)) {
                    LumaniApp.Lumani_Gw_Response convert;
                    convert = gson.fromJson(result_register, LumaniApp.Lumani_Gw_Response.class);
                    if(convert.lumaniResponse != null && convert.lumaniResponse.action != null && convert.lumaniResponse.action.compareTo("register") == 0) {
                        result = convert.lumaniResponse.result;
                        error_flag = result;
                        if (result == 0) {
                            // register OK
                            s = getString(R.string.RegisterSuccess);
                            SendInstallMessage(s,0);


                        } else if (result == 1) {
                            s = "guest " + getString(R.string.KeywordReserved);
                            SendInstallMessage(s,1);

                        } else if (result == 2) {
                            s =  lumaniApp.myUserAccount.toString() + " " + getString(R.string.SomeoneRegistered);
                            SendInstallMessage(s,1);

                        } else if (result == 3) {
                            // register account fail
                            s = getString(R.string.RegisterFail);
                            SendInstallMessage(s,1);

                        } else if (result == 4) {
                            s = getString(R.string.LoginFail);
                            SendInstallMessage(s,1);

                        } else if (result == 5) {
                            s = getString(R.string.AccountNotEmpty);
                            SendInstallMessage(s,1);

                        } else if (result == 160) {
                            // For 160 the server's own status text is shown, or "Unknown error"
                            // when it has none. For a code with no branch here, such as 6, s stays
                            // empty, nothing is logged and state 13 gets an empty reason.
                            if (convert.lumaniResponse.status != null) {
                                s = convert.lumaniResponse.status;
                            } else {
                                s = "Unknown error";
                            }
                            SendInstallMessage(s,1);


                        } else if (result == 80) {
                            // login OK
                            s = getString(R.string.LoginSuccess);
                            SendInstallMessage(s,0);

                        }
                    } else {
                        error_flag = 254;
                    }
                } else {
                    error_flag = 255;
                }

                // Example: result 2 logs the account name plus the SomeoneRegistered text in red
                // and hands that same text to state 13.
                if ((error_flag != 0) && (error_flag != 80)) {
                    if ((error_flag == 255) || (error_flag == 254)) {
                        keepinstallState = 11;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else { // register fail
                        keepinstallState = 13;
                        SendDoInstallStateMachine(keepinstallState,s);
                    }
                } else {
                    if (installKind == 1) {
                        // create new device, rename & set if auto distance on/off
                        keepinstallState = 503;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else {
                        // continue interactive installation
                        keepinstallState = 20;
                        SendDoInstallStateMachine(keepinstallState,"");
                    }
                }
            }
        });
        do_check_register.start();
    }

    /**
     * Sends the device records of the current entry list to the server on a worker thread.
     * nowState names the calling step and sets the log lines and the next state: 32 to 41, 42 to
     * 51, 52 to 61, 62 to 23, 301 to 255; any failure ends the run. For other values the report is
     * still sent, but no line is logged and no state follows.
     */
    public void do_report_devices_extras(final int nowState) {
        Thread do_report_extras = new Thread(new Runnable() {
            @Override
            public void run() {
                String s;
                if (nowState == 32) {
                    s = getString(R.string.ReportARCtoCloud);
                    SendInstallMessage(s,0);
                } else if(nowState == 42) {
                    s = getString(R.string.ReportSensortoCloud);
                    SendInstallMessage(s,0);
                } else if(nowState == 52) {
                    s = getString(R.string.ReportDoorLocktoCloud);
                    SendInstallMessage(s,0);
                } else if(nowState == 62) {
                    s = getString(R.string.ReportIRtoCloud);
                    SendInstallMessage(s,0);
                } else if(nowState == 301) {
                    s = getString(R.string.ReportNametoCloud);
                    SendInstallMessage(s,0);
                }

                String result;
                int i;
                int error_flag = 0;

                do {
                    // An empty or missing entry list counts as a failure before anything is sent.
                    if ((lumaniApp.namedevicelist_array == null) || (lumaniApp.namedevicelist_array.size() == 0)) {
                        error_flag = 255;
                        break;
                    }


                    // The report carries gotdevicemac and the gateway name stored in the first
                    // entry (set by request 9 on the naming path); its device list holds the
                    // entries' own device objects.
                    LumaniApp.Gw_Response got_report = lumaniApp.new Gw_Response();
                    got_report.devicemac = gotdevicemac;
                    got_report.displayname = lumaniApp.namedevicelist_array.get(0).gw.displayname;
                    got_report.devices = new ArrayList<LumaniApp.devices_Response>();

                    for (i = 0; i < lumaniApp.namedevicelist_array.size(); i++) {
                        LumaniApp.devices_Response device = lumaniApp.namedevicelist_array.get(i).device;

                        got_report.devices.add(device);
                    }

                    int submit = 0;
                    // Only the IR report is sent with submit 2; every other caller uses 0.
                    if (nowState == 62) {
                        submit = 2;
                    } else {
                        submit = 0;
                    }

                    result = lumaniApp.SendReportExtrasActionToServer(got_report, submit);

                    if (lumaniApp.isJSONValid(result)) {
                        LumaniApp.Lumani_Gw_Response got_device_json;
                        got_device_json = new Gson().fromJson(result, LumaniApp.Lumani_Gw_Response.class);
                        // Success needs action "reportextras" and status "Done"; any other reply,
                        // or one that is not valid JSON, fails.
                        if ((got_device_json.lumaniResponse != null) && (got_device_json.lumaniResponse.action != null) && (got_device_json.lumaniResponse.status != null)
                                && (got_device_json.lumaniResponse.action.compareTo("reportextras") == 0) && (got_device_json.lumaniResponse.status.compareTo("Done") == 0)) {
                            error_flag = 0;
                        } else {
                            error_flag = 255;
                            break;
                        }
                    } else {
                        error_flag = 255;
                        break;
                    }
                } while (false);

                if (error_flag == 0) {
                    if (nowState == 32) {
                        s = getString(R.string.ReportARCtoCloudOK);
                        SendInstallMessage(s,0);
                    } else if(nowState == 42) {
                        s = getString(R.string.ReportSensortoCloudOK);
                        SendInstallMessage(s,0);
                    } else if(nowState == 52) {
                        s = getString(R.string.ReportDoorLocktoCloudOK);
                        SendInstallMessage(s,0);
                    } else if(nowState == 62) {
                        s = getString(R.string.ReportIRtoCloudOK);
                        SendInstallMessage(s,0);
                    } else if(nowState == 301) {
                        s = getString(R.string.ReportNametoCloudOK);
                        SendInstallMessage(s,0);
                    }

                    if (nowState == 32) {
                        keepinstallState = 41;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else if (nowState == 42) {
                        keepinstallState = 51;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else if (nowState == 52) {
                        keepinstallState = 61;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else if (nowState == 62) {
                        keepinstallState = 23;
                        SendDoInstallStateMachine(keepinstallState,"");
                    } else if (nowState == 301) {
                        keepinstallState = 255;
                        SendDoInstallStateMachine(keepinstallState,"");
                    }

                } else {
                    if (nowState == 32) {
                        s = getString(R.string.ReportARCtoCloudFail);
                        SendInstallMessage(s,1);
                    } else if(nowState == 42) {
                        s = getString(R.string.ReportSensortoCloudFail);
                        SendInstallMessage(s,1);
                    } else if(nowState == 52) {
                        s = getString(R.string.ReportDoorLocktoCloudFail);
                        SendInstallMessage(s,1);
                    } else if(nowState == 62) {
                        s = getString(R.string.ReportIRtoCloudFail);
                        SendInstallMessage(s,1);
                    } else if(nowState == 301) {
                        s = getString(R.string.ReportNametoCloudFail);
                        SendInstallMessage(s,1);
                    }
                    s = getString(R.string.MaybeNetworkTraffic) + ", " + getString(R.string.TryLater) + ".";
                    SendInstallMessage(s,2);
                    keepinstallState = 255;
                    SendDoInstallStateMachine(keepinstallState,"");
                }
            }
        });
        do_report_extras.start();
    }

    /**
     * Interactive device list: reads the gateway MAC with "info", asks the server for that
     * gateway's list and rebuilds the shared entry list the same way as do_list_smartlink_devices.
     * Success goes to the sensor check at 41; no usable "info" reply or no device in the list ends
     * the run.
     */
    public void do_list_devices() {
        Thread do_check_list_devices = new Thread(new Runnable() {
            @Override
            public void run() {
                String s = getString(R.string.ReceiveDataFromCloud);
                SendInstallMessage(s,0);
                String result_list;
                int i;
                boolean result_device = false;
                LumaniApp.Gw_Response cmd_info = lumaniApp.SendSingleCommandToGateway("info", lumaniApp.gatewayAddress.toString(),
                        lumaniApp.myUserAccountGateway.toString(), lumaniApp.myUserPassGateway.toString() );
                do {
                    if ((cmd_info == null) || (cmd_info.cmd == null) || ((cmd_info.cmd.compareTo("info")) != 0)) {
                        break;
                    }

                    // use gateway mac
                    gotdevicemac = cmd_info.devicemac.replace(":", "").toUpperCase();

                    // Passes an empty adjust model where the smart-link query passes the
                    // thermostat one.
                    result_list = lumaniApp.SendQueryActionToServer("list", gotdevicemac,
                            0.0, 0.0, "", "", "", 0, 0, "");


                    if (lumaniApp.isJSONValid(result_list)) {
                        Gson gson = new Gson();
                        LumaniApp.Lumani_Gw_Response convert;
                        convert = gson.fromJson(result_list, LumaniApp.Lumani_Gw_Response.class);
                        if (convert != null) {
                            if ((convert.lumaniResponse != null) && (convert.lumaniResponse.action != null) &&
                                    (convert.lumaniResponse.action.compareTo("query") == 0)) {
                                if ((convert.gwResponseList != null) && (convert.gwResponseList.size() != 0)) {
                                    GwListArray tmp;
                                    synchronized (lumaniApp.mutexNameDeviceList) {
                                        lumaniApp.namedevicelist_array.clear();
                                    }
                                    for (int k = 0; k < convert.gwResponseList.size(); k++) {
                                        for (i = 0; i < convert.gwResponseList.get(k).devices.size(); i++) {
                                            tmp = new GwListArray();

                                            tmp.name = "";
                                            if ((convert.gwResponseList.get(k).devices.get(i).deviceid != null) &&
                                                    (convert.gwResponseList.get(k).devices.get(i).deviceid.compareTo("N/A") != 0) &&
                                                    (convert.gwResponseList.get(k).devices.get(i).deviceid.compareTo("") != 0)) {
                                                tmp.name = tmp.name + convert.gwResponseList.get(k).devices.get(i).deviceid + " ";
                                            }
                                            tmp.description = "";
                                            if ((convert.gwResponseList.get(k).devices.get(i).alias != null) &&
                                                    (convert.gwResponseList.get(k).devices.get(i).alias.compareTo("N/A") != 0) &&
                                                    (convert.gwResponseList.get(k).devices.get(i).alias.compareTo("") != 0)) {
                                                tmp.description = tmp.description + convert.gwResponseList.get(k).devices.get(i).alias + " ";
                                            }
                                            if ((convert.gwResponseList.get(k).devices.get(i).model != null) &&
                                                    (convert.gwResponseList.get(k).devices.get(i).model.compareTo("N/A") != 0) &&
                                                    (convert.gwResponseList.get(k).devices.get(i).model.compareTo("") != 0)) {
                                                tmp.description = tmp.description + convert.gwResponseList.get(k).devices.get(i).model + " ";
                                            }
                                            if ((convert.gwResponseList.get(k).devices.get(i).adjustmodel != null) &&
                                                    (convert.gwResponseList.get(k).devices.get(i).adjustmodel.compareTo("N/A") != 0) &&
                                                    (convert.gwResponseList.get(k).devices.get(i).adjustmodel.compareTo("") != 0)) {
                                                tmp.description = tmp.description + convert.gwResponseList.get(k).devices.get(i).adjustmodel + " ";

                                            }
                                            tmp.displayname = convert.gwResponseList.get(k).devices.get(i).displayname;

                                            tmp.powerconsumption1 = convert.gwResponseList.get(k).devices.get(i).powerconsumption1;
                                            tmp.powerconsumption2 = convert.gwResponseList.get(k).devices.get(i).powerconsumption2;
                                            tmp.powerconsumption3 = convert.gwResponseList.get(k).devices.get(i).powerconsumption3;
                                            tmp.powerconsumption4 = convert.gwResponseList.get(k).devices.get(i).powerconsumption4;

                                            tmp.button_on = 0;

                                            String got_state;
                                            got_state = convert.gwResponseList.get(k).devices.get(i).state;
                                            if (  (got_state != null) && ((got_state == null) || ((got_state.compareTo("N/A") != 0) && (got_state.compareTo("") != 0))) ) {
                                                tmp.check2 = convert.gwResponseList.get(k).devices.get(i).autodistance;
                                                tmp.check2Enable = 1;
                                            } else {
                                                tmp.check2 = 0;
                                                tmp.check2Enable = 0;
                                            }

                                            tmp.gw = lumaniApp.new Gw_Response();
                                            tmp.gw.devicemac = convert.gwResponseList.get(k).devicemac;
                                            tmp.gw.displayname = convert.gwResponseList.get(k).displayname;

                                            tmp.device = convert.gwResponseList.get(k).devices.get(i);

                                            synchronized (lumaniApp.mutexNameDeviceList) {
                                                lumaniApp.namedevicelist_array.add(tmp);
                                            }
                                            result_device = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } while(false);

                if (result_device) {
                    s = getString(R.string.ReceiveDataFromCloudOK);
                    SendInstallMessage(s,0);
                    keepinstallState = 41;
                    SendDoInstallStateMachine(keepinstallState,"");

                } else {
                    s = getString(R.string.ReceiveDataFromCloudFail);
                    SendInstallMessage(s,1);
                    s = getString(R.string.MaybeNetworkTraffic) + ", " + getString(R.string.TryLater) + ".";
                    SendInstallMessage(s,2);
                    keepinstallState = 255;
                    SendDoInstallStateMachine(keepinstallState,"");
                }
            }
        });
        do_check_list_devices.start();
    }

    /**
     * Asks the gateway for its on/off devices on a worker thread. If any returned device id equals
     * the device id of any entry, the all-off and all-on tests follow (22, then 21); otherwise the
     * run goes straight to state 200.
     */
    public void do_check_onoff() {
        Thread do_check_onoff = new Thread(new Runnable() {
            @Override
            public void run() {
                String s = getString(R.string.CheckOnOffExist);
                SendInstallMessage(s,0);
                LumaniApp.Gw_Response cmd_onoff_device = lumaniApp.SendSingleCommandToGateway("list_onoff", lumaniApp.gatewayAddress.toString(),
                        lumaniApp.myUserAccountGateway.toString(), lumaniApp.myUserPassGateway.toString());

                boolean onoffExist_flag = false;
                if ((cmd_onoff_device != null) && (cmd_onoff_device.cmd != null) && ((cmd_onoff_device.cmd.compareTo("list_onoff")) == 0) &&
                        (lumaniApp.namedevicelist_array != null) && (lumaniApp.namedevicelist_array.size() != 0)) {
                    int i, j;
                    for (i = 0; i < lumaniApp.namedevicelist_array.size(); i++) {
                        if (cmd_onoff_device.devices != null) {
                            for (j = 0; j < cmd_onoff_device.devices.size(); j++) {
                                // break only ends the scan for this entry; the outer loop still
                                // checks every entry, and the flag stays true once set.
                                if (cmd_onoff_device.devices.get(j).deviceid.compareTo(lumaniApp.namedevicelist_array.get(i).device.deviceid) == 0) {
                                    onoffExist_flag = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (onoffExist_flag) {
                    s = getString(R.string.FoundOnOff);
                    SendInstallMessage(s,0);
                    keepinstallState = 22;
                    SendDoInstallStateMachine(keepinstallState,"");

                } else {
                    s = getString(R.string.OnOffNotFound);
                    SendInstallMessage(s,0);
                    keepinstallState = 200;
                    SendDoInstallStateMachine(keepinstallState,"");
                }
            }
        });
        do_check_onoff.start();
    }

    /**
     * Asks the gateway for its sensor devices on a worker thread and tags each entry whose device
     * id matches one of them. Found sensors lead to the report at 42; none leads to the door-lock
     * check at 51.
     */
    public void do_check_thermo() {
        Thread do_check_thermo = new Thread(new Runnable() {
            @Override
            public void run() {
                String s = getString(R.string.CheckSensorExist);
                SendInstallMessage(s,0);
                LumaniApp.Gw_Response cmd_thermo_device = lumaniApp.SendSingleCommandToGateway("list_sense", lumaniApp.gatewayAddress.toString(),
                        lumaniApp.myUserAccountGateway.toString(), lumaniApp.myUserPassGateway.toString());
                boolean thermoExist_flag = false;
                if ((cmd_thermo_device != null) && (cmd_thermo_device.cmd != null) && ((cmd_thermo_device.cmd.compareTo("list_sense")) == 0) &&
                        (lumaniApp.namedevicelist_array != null) && (lumaniApp.namedevicelist_array.size() != 0)) {
                    int i, j;
                    for (i = 0; i < lumaniApp.namedevicelist_array.size(); i++) {
                        if (cmd_thermo_device.devices != null) {
                            for (j = 0; j < cmd_thermo_device.devices.size(); j++) {
                                if (cmd_thermo_device.devices.get(j).deviceid.compareTo(lumaniApp.namedevicelist_array.get(i).device.deviceid) == 0) {
                                    String temp, humi, illum;
                                    temp = cmd_thermo_device.devices.get(j).temperature;
                                    humi = cmd_thermo_device.devices.get(j).humidity;
                                    illum = cmd_thermo_device.devices.get(j).illuminance;
                                    // Temperature and humidity both present (not null, empty or
                                    // "N/A") and parsing to non-NaN numbers give the thermo model,
                                    // e.g. "24.5" and "60"; otherwise an illuminance value gives
                                    // the lux model; otherwise the plain sensor model.
                                    if ((temp != null) && (temp.compareTo("") != 0) && (temp.compareTo("N/A") != 0) &&
                                            (Float.isNaN(Float.parseFloat(temp)) == false) &&
                                            (humi != null) && (humi.compareTo("") != 0) && (humi.compareTo("N/A") != 0) &&
                                            (Float.isNaN(Float.parseFloat(humi)) == false)) {
                                        lumaniApp.namedevicelist_array.get(i).device.adjustmodel = LumaniApp.THERMO_ADJUSTMODEL;
                                    } else if ((illum != null) && (illum.compareTo("") != 0) && (illum.compareTo("N/A") != 0)) {
                                        lumaniApp.namedevicelist_array.get(i).device.adjustmodel = LumaniApp.LUX_ADJUSTMODEL;
                                    } else {
                                        lumaniApp.namedevicelist_array.get(i).device.adjustmodel = LumaniApp.SENSOR_ADJUSTMODEL;
                                    }

                                    // The description is rebuilt after the model changes, so it
                                    // ends with the new adjust model.
                                    lumaniApp.namedevicelist_array.get(i).description = "";
                                    if ((lumaniApp.namedevicelist_array.get(i).device.alias != null) &&
                                            (lumaniApp.namedevicelist_array.get(i).device.alias.compareTo("N/A") != 0) &&
                                            (lumaniApp.namedevicelist_array.get(i).device.alias.compareTo("") != 0)) {
                                        lumaniApp.namedevicelist_array.get(i).description = lumaniApp.namedevicelist_array.get(i).description + lumaniApp.namedevicelist_array.get(i).device.alias + " ";
                                    }
                                    if ((lumaniApp.namedevicelist_array.get(i).device.model != null) &&
                                            (lumaniApp.namedevicelist_array.get(i).device.model.compareTo("N/A") != 0) &&
                                            (lumaniApp.namedevicelist_array.get(i).device.model.compareTo("") != 0)) {
                                        lumaniApp.namedevicelist_array.get(i).description = lumaniApp.namedevicelist_array.get(i).description + lumaniApp.namedevicelist_array.get(i).device.model + " ";
                                    }
                                    if ((lumaniApp.namedevicelist_array.get(i).device.adjustmodel != null) &&
                                            (lumaniApp.namedevicelist_array.get(i).device.adjustmodel.compareTo("N/A") != 0) &&
                                            (lumaniApp.namedevicelist_array.get(i).device.adjustmodel.compareTo("") != 0)) {
                                        lumaniApp.namedevicelist_array.get(i).description = lumaniApp.namedevicelist_array.get(i).description + lumaniApp.namedevicelist_array.get(i).device.adjustmodel + " ";
                                    }

                                    thermoExist_flag = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (thermoExist_flag) {
                    s = getString(R.string.FoundSensor);
                    SendInstallMessage(s,0);
                    keepinstallState = 42;
                    SendDoInstallStateMachine(keepinstallState,"");
                } else {
                    s = getString(R.string.SensorNotFound);
                    SendInstallMessage(s,0);
                    keepinstallState = 51;
                    SendDoInstallStateMachine(keepinstallState,"");
                }
            }
        });
        do_check_thermo.start();
    }

    /**
     * Asks the gateway for its IR controllers on a worker thread. A controller whose MAC equals an
     * entry's device id tags that entry with the IR model; one with no match is added as a new
     * entry, named from its profile. Any match or addition leads to the IR report at 62, otherwise
     * the run goes to the on/off check at 23.
     */
    public void do_check_add_ir() {
        Thread do_check_add_ir = new Thread(new Runnable() {
            @Override
            public void run() {
                String s = getString(R.string.CheckIRExist);
                SendInstallMessage(s,0);
                LumaniApp.Gw_Response gw_irc_list_device = lumaniApp.SendSingleCommandToGateway("irc_list_device", lumaniApp.gatewayAddress.toString(),
                        lumaniApp.myUserAccountGateway.toString(), lumaniApp.myUserPassGateway.toString());
                boolean irExist_flag = false;
                // Four early exits, each leaving irExist_flag false: missing or wrong command
                // echo, status not "success", no controllers, no entries.
                do {
                    if ((gw_irc_list_device == null) || (gw_irc_list_device.cmd == null) || ((gw_irc_list_device.cmd.compareTo("irc_list_device")) != 0)) {
                        break;
                    }
                    if ((gw_irc_list_device.status == null) || ((gw_irc_list_device.status.compareTo("success")) != 0)) {
                        break;
                    }

                    if ((gw_irc_list_device.devices == null) || (gw_irc_list_device.devices.size() == 0)) {
                        break;
                    }

                    if ((lumaniApp.namedevicelist_array == null) || (lumaniApp.namedevicelist_array.size() == 0)) {
                        break;
                    }

                    int i, j;
                    for (i = 0; i < gw_irc_list_device.devices.size(); i++) {
                        // if found in lumaniApp.namedevicelist_array, set adjustmodel
                        boolean found = false;
                        for (j = 0; j < lumaniApp.namedevicelist_array.size(); j++) {

                            // A controller whose MAC is null, "N/A" or empty never matches, so it
                            // is always added as a new entry below.
                            if ((gw_irc_list_device.devices.get(i).mac != null) && (gw_irc_list_device.devices.get(i).mac.compareTo("N/A") != 0) && (gw_irc_list_device.devices.get(i).mac.compareTo("") != 0)) {
                                if (gw_irc_list_device.devices.get(i).mac.compareTo(lumaniApp.namedevicelist_array.get(j).device.deviceid) == 0) {
                                    found = true;
                                    lumaniApp.namedevicelist_array.get(j).device.adjustmodel = LumaniApp.IRC_ADJUSTMODEL;
                                    // The phone's current GMT offset in minutes is stored as text
                                    // on the device, e.g. 480 becomes "480".
                                    int offsetmin = lumaniApp.getGMToffsetMin();
                                    String offsetmin_str = String.valueOf(offsetmin);
                                    lumaniApp.namedevicelist_array.get(j).device.gmtminoffsetMin = offsetmin_str;
                                    lumaniApp.namedevicelist_array.get(j).description = "";
                                    if ((lumaniApp.namedevicelist_array.get(j).device.alias != null) &&
                                            (lumaniApp.namedevicelist_array.get(j).device.alias.compareTo("N/A") != 0) &&
                                            (lumaniApp.namedevicelist_array.get(j).device.alias.compareTo("") != 0)) {
                                        lumaniApp.namedevicelist_array.get(j).description = lumaniApp.namedevicelist_array.get(j).description + lumaniApp.namedevicelist_array.get(j).device.alias + " ";
                                    }
                                    if ((lumaniApp.namedevicelist_array.get(j).device.model != null) &&
                                            (lumaniApp.namedevicelist_array.get(j).device.model.compareTo("N/A") != 0) &&
                                            (lumaniApp.namedevicelist_array.get(j).device.model.compareTo("") != 0)) {
                                        lumaniApp.namedevicelist_array.get(j).description = lumaniApp.namedevicelist_array.get(j).description + lumaniApp.namedevicelist_array.get(j).device.model + " ";
                                    }
                                    if ((lumaniApp.namedevicelist_array.get(j).device.adjustmodel != null) &&
                                            (lumaniApp.namedevicelist_array.get(j).device.adjustmodel.compareTo("N/A") != 0) &&
                                            (lumaniApp.namedevicelist_array.get(j).device.adjustmodel.compareTo("") != 0)) {
                                        lumaniApp.namedevicelist_array.get(j).description = lumaniApp.namedevicelist_array.get(j).description +
                                                lumaniApp.namedevicelist_array.get(j).device.adjustmodel + " ";
                                    }

                                    irExist_flag = true;
                                    break;
                                }

                            }
                        }

                        // if ir not found in lumaniApp.namedevicelist_array, insert new one
                        if (found == false) {
                            // insert new one
                            GwListArray tmp = new GwListArray();
                            tmp.name = "";
                            if ((gw_irc_list_device.devices.get(i).mac != null) && (gw_irc_list_device.devices.get(i).mac.compareTo("N/A") != 0) && (gw_irc_list_device.devices.get(i).mac.compareTo("") != 0)) {
                                tmp.name = tmp.name + gw_irc_list_device.devices.get(i).mac + " ";
                            }
                            tmp.deviceid = gw_irc_list_device.devices.get(i).mac;
                            tmp.displayname = "";
                            tmp.check2 = 0;
                            tmp.check2Enable = 0;

                            // Every added controller's gateway record is this same reply object,
                            // and its devicemac is overwritten with gotdevicemac each time.
                            tmp.gw = gw_irc_list_device;
                            tmp.gw.devicemac = gotdevicemac;


                            // The new entry's device is the controller's own record from the
                            // reply, with its MAC copied into deviceid so later checks and reports
                            // can match it.
                            tmp.device = gw_irc_list_device.devices.get(i);
                            tmp.device.deviceid = gw_irc_list_device.devices.get(i).mac;
                            tmp.device.adjustmodel = LumaniApp.IRC_ADJUSTMODEL;
                            int offsetmin = lumaniApp.getGMToffsetMin();
                            String offsetmin_str = String.valueOf(offsetmin);
                            tmp.device.gmtminoffsetMin = offsetmin_str;

                            tmp.description = "";
                            // A second gateway call fetches the controller's profile; on success
                            // its name becomes the alias and its model the model, each added to
                            // the description when not null, "N/A" or empty.
                            LumaniApp.Gw_Response gw_irc_get_profile = lumaniApp.SendIrcGetProfileCommandToGateway(gw_irc_list_device.devices.get(i).mac, lumaniApp.myUserAccountGateway.toString(), lumaniApp.myUserPassGateway.toString());
                            if ((gw_irc_get_profile != null) && (gw_irc_get_profile.cmd != null) && ((gw_irc_get_profile.cmd.compareTo("irc_get_profile")) == 0)) {
                                if ((gw_irc_get_profile.status != null) && (gw_irc_get_profile.status.compareTo("success") == 0)) {
                                    if ((gw_irc_get_profile.name != null) &&
                                            (gw_irc_get_profile.name.compareTo("N/A") != 0) &&
                                            (gw_irc_get_profile.name.compareTo("") != 0)) {

                                        tmp.description = tmp.description + gw_irc_get_profile.name + " ";
                                        tmp.device.alias = gw_irc_get_profile.name;
                                    }
                                    if ((gw_irc_get_profile.model != null) &&
                                            (gw_irc_get_profile.model.compareTo("N/A") != 0) &&
                                            (gw_irc_get_profile.model.compareTo("") != 0)) {

                                        tmp.description = tmp.description + gw_irc_get_profile.model + " ";
                                        tmp.device.model = gw_irc_get_profile.model;
                                    }
                                }
                            }

                            // The IR model was set just above, so the description ends with it.
                            if ((tmp.device.adjustmodel != null) && (tmp.device.adjustmodel.compareTo("") != 0)) {
                                tmp.description = tmp.description + tmp.device.adjustmodel + " ";
                            }

                            synchronized (lumaniApp.mutexNameDeviceList) {
                                lumaniApp.namedevicelist_array.add(tmp);
                            }
                            irExist_flag = true;
                        }

                    }
                } while(false);


                if (irExist_flag) {
                    s = getString(R.string.FoundIR);
                    SendInstallMessage(s,0);
                    keepinstallState = 62;
                    SendDoInstallStateMachine(keepinstallState,"");
                } else {
                    s = getString(R.string.IRNotFound);
                    SendInstallMessage(s,0);
                    keepinstallState = 23;
                    SendDoInstallStateMachine(keepinstallState,"");
                }
            }
        });
        do_check_add_ir.start();
    }

    /**
     * Asks the gateway for its door locks on a worker thread; each entry whose device id matches a
     * returned one gets the door-lock model and a rebuilt description. Found locks lead to the
     * report at 52, none to the IR check at 61.
     */
    public void do_check_doorlock() {
        Thread do_check_doorlock = new Thread(new Runnable() {
            @Override
            public void run() {
                String s = getString(R.string.CheckDoorLockExist);
                SendInstallMessage(s,0);
                LumaniApp.Gw_Response cmd_doorlock_device = lumaniApp.SendSingleCommandToGateway("list_door", lumaniApp.gatewayAddress.toString(),
                        lumaniApp.myUserAccountGateway.toString(), lumaniApp.myUserPassGateway.toString());

                boolean doorlockExist_flag = false;
                if ((cmd_doorlock_device != null) && (cmd_doorlock_device.cmd != null) && ((cmd_doorlock_device.cmd.compareTo("list_door")) == 0) &&
                        (lumaniApp.namedevicelist_array != null) && (lumaniApp.namedevicelist_array.size() != 0)) {
                    int i, j;
                    for (i = 0; i < lumaniApp.namedevicelist_array.size(); i++) {
                        if (cmd_doorlock_device.devices != null) {
                            for (j = 0; j < cmd_doorlock_device.devices.size(); j++) {
                                if (cmd_doorlock_device.devices.get(j).deviceid.compareTo(lumaniApp.namedevicelist_array.get(i).device.deviceid) == 0) {
                                    lumaniApp.namedevicelist_array.get(i).device.adjustmodel = LumaniApp.DOORLOCK_ADJUSTMODEL;

                                    lumaniApp.namedevicelist_array.get(i).description = "";
                                    if ((lumaniApp.namedevicelist_array.get(i).device.alias != null) &&
                                            (lumaniApp.namedevicelist_array.get(i).device.alias.compareTo("N/A") != 0) &&
                                            (lumaniApp.namedevicelist_array.get(i).device.alias.compareTo("") != 0)) {
                                        lumaniApp.namedevicelist_array.get(i).description = lumaniApp.namedevicelist_array.get(i).description + lumaniApp.namedevicelist_array.get(i).device.alias + " ";
                                    }
                                    if ((lumaniApp.namedevicelist_array.get(i).device.model != null) &&
                                            (lumaniApp.namedevicelist_array.get(i).device.model.compareTo("N/A") != 0) &&
                                            (lumaniApp.namedevicelist_array.get(i).device.model.compareTo("") != 0)) {
                                        lumaniApp.namedevicelist_array.get(i).description = lumaniApp.namedevicelist_array.get(i).description + lumaniApp.namedevicelist_array.get(i).device.model + " ";
                                    }
                                    if ((lumaniApp.namedevicelist_array.get(i).device.adjustmodel != null) &&
                                            (lumaniApp.namedevicelist_array.get(i).device.adjustmodel.compareTo("N/A") != 0) &&
                                            (lumaniApp.namedevicelist_array.get(i).device.adjustmodel.compareTo("") != 0)) {
                                        lumaniApp.namedevicelist_array.get(i).description = lumaniApp.namedevicelist_array.get(i).description +
                                                lumaniApp.namedevicelist_array.get(i).device.adjustmodel + " ";
                                    }

                                    doorlockExist_flag = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (doorlockExist_flag) {
                    s = getString(R.string.FoundDoorLock);
                    SendInstallMessage(s,0);
                    keepinstallState = 52;
                    SendDoInstallStateMachine(keepinstallState,"");
                } else {
                    s = getString(R.string.DoorLockNotFound);
                    SendInstallMessage(s,0);
                    keepinstallState = 61;
                    SendDoInstallStateMachine(keepinstallState,"");
                }
            }
        });
        do_check_doorlock.start();
    }


    /**
     * Probes entries one by one through the gateway for arc-light devices on a worker thread.
     * Found devices get the arc-light model and a rebuilt description and lead to the report at
     * 32; none leads to the sensor check at 41.
     */
    public void do_check_rs485_arclight() {
        Thread do_arclight = new Thread(new Runnable() {
            @Override
            public void run() {
                String s = getString(R.string.CheckARCExist);
                SendInstallMessage(s,0);
                boolean arcExist_flag = false;

                if ((lumaniApp.namedevicelist_array != null) && (lumaniApp.namedevicelist_array.size() != 0)) {
                    for (int i = 0; i < lumaniApp.namedevicelist_array.size(); i++) {
                        // Only entries whose sense is not "true", whose dimming, metering and
                        // metering3phase are not "true", and whose state is neither "1" nor "0"
                        // are probed.
                        if (((lumaniApp.namedevicelist_array.get(i).device.sense == null) ||
                                ((lumaniApp.namedevicelist_array.get(i).device.sense != null) &&
                                        (lumaniApp.namedevicelist_array.get(i).device.sense.compareTo("true") != 0))) &&
                                (lumaniApp.namedevicelist_array.get(i).device.dimming.compareTo("true") != 0) &&
                                (lumaniApp.namedevicelist_array.get(i).device.metering.compareTo("true") != 0) &&
                                (lumaniApp.namedevicelist_array.get(i).device.metering3phase.compareTo("true") != 0) &&
                                (lumaniApp.namedevicelist_array.get(i).device.state.compareTo("1") != 0) &&
                                (lumaniApp.namedevicelist_array.get(i).device.state.compareTo("0") != 0)
                                ) {

                            String deviceid = lumaniApp.namedevicelist_array.get(i).device.deviceid;
                            // A command string is built from the device id and the fixed code 0x27
                            // and sent to the gateway address; the device counts as found when the
                            // reply contains either of the two marker strings tested below.
                            String bscp = lumaniApp.setBillionBscpAndArc3010SegmentStr(deviceid, 0x27);
                            String result_bscp_send = lumaniApp.SendBscpCommandToGateway(bscp, lumaniApp.gatewayAddress.toString());

                            if (result_bscp_send.contains("05303059") || result_bscp_send.contains("0530304E")) {
                                android.util.Log.d("MARKTEST", "MARKTEST:  found arc: " + deviceid);
                                arcExist_flag = true;
                                lumaniApp.namedevicelist_array.get(i).device.adjustmodel = LumaniApp.ARC_LIGHT_ADJUSTMODEL;
                                lumaniApp.namedevicelist_array.get(i).description = "";
                                if ((lumaniApp.namedevicelist_array.get(i).device.alias != null) &&
                                        (lumaniApp.namedevicelist_array.get(i).device.alias.compareTo("N/A") != 0) &&
                                        (lumaniApp.namedevicelist_array.get(i).device.alias.compareTo("") != 0)) {
                                    lumaniApp.namedevicelist_array.get(i).description = lumaniApp.namedevicelist_array.get(i).description + lumaniApp.namedevicelist_array.get(i).device.alias + " ";
                                }
                                if ((lumaniApp.namedevicelist_array.get(i).device.model != null) &&
                                        (lumaniApp.namedevicelist_array.get(i).device.model.compareTo("N/A") != 0) &&
                                        (lumaniApp.namedevicelist_array.get(i).device.model.compareTo("") != 0)) {
                                    lumaniApp.namedevicelist_array.get(i).description = lumaniApp.namedevicelist_array.get(i).description + lumaniApp.namedevicelist_array.get(i).device.model + " ";
                                }
                                if ((lumaniApp.namedevicelist_array.get(i).device.adjustmodel != null) &&
                                        (lumaniApp.namedevicelist_array.get(i).device.adjustmodel.compareTo("N/A") != 0) &&
                                        (lumaniApp.namedevicelist_array.get(i).device.adjustmodel.compareTo("") != 0)) {
                                    lumaniApp.namedevicelist_array.get(i).description = lumaniApp.namedevicelist_array.get(i).description + lumaniApp.namedevicelist_array.get(i).device.adjustmodel + " ";
                                }
                            }
                        }
                    }
                }

                if (arcExist_flag) {
                    s = getString(R.string.FoundARCLight);
                    SendInstallMessage(s,0);
                    keepinstallState = 32;
                    SendDoInstallStateMachine(keepinstallState,"");
                } else {
                    s = getString(R.string.ARCLightNotFound);
                    SendInstallMessage(s,0);
                    keepinstallState = 41;
                    SendDoInstallStateMachine(keepinstallState,"");
                }
            }
        });
        do_arclight.start();
    }

    /**
     * Opens the naming screen with request code nonce. Arguments map onto extras in pairs:
     * editLabel/editText and editLabel2/editText2 are the two fields, buttonEdit and buttonEdit2
     * the buttons beside them, showButton1 and showButton2 the two check boxes. itemButtonAction
     * goes under "itembuttonaction" and itemButtonAction2 under "checkboxstr2"; state 300 shows
     * only the second check box, labelled with the auto-distance text.
     */
    public void StartNameEditActivity(int showimage, String text1, String text2, String text3, int nonce,
                                      String ok1Button,  String ok2Button, String cancelButton, String editLabel, String buttonEdit, String editText,
                                      String editLabel2, String buttonEdit2, String editText2, int showButton1, String itemButtonAction, int showButton2, String itemButtonAction2) {
        Intent intent = new Intent(InstallActivity.this, NameDeviceActivity.class);
        intent.putExtra("showimage", showimage);
        intent.putExtra("text1",text1);
        intent.putExtra("text2", text2);
        intent.putExtra("text3",text3);
        intent.putExtra("result", 0);
        intent.putExtra("ch_id", 0);
        intent.putExtra("ok1str", ok1Button);
        intent.putExtra("ok2str", ok2Button);
        intent.putExtra("cancelstr", cancelButton);
        intent.putExtra("editstr", editText);
        intent.putExtra("labeleditstr", editLabel);
        intent.putExtra("buttoneditstr",buttonEdit);
        intent.putExtra("editstr2", editText2);
        intent.putExtra("labeleditstr2", editLabel2);
        intent.putExtra("buttoneditstr2",buttonEdit2);

        intent.putExtra("showCheckBox", showButton1);
        intent.putExtra("showCheckBox2", showButton2);

        intent.putExtra("itembuttonaction", itemButtonAction);
        intent.putExtra("checkboxstr2", itemButtonAction2);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, nonce);
    }

    /**
     * The interactive button runs only when connectionKind is 0; otherwise a warning appears and
     * nothing starts. Both buttons queue a log clear, a start line and the first state (0 or 500)
     * in that order, so the new run starts on an empty log.
     */
    @Override
    public void onClick(View v) {
        if( v.getId() == R.id.install_button_interactive) {
            installKind = 0;
            if (lumaniApp.connectionKind != 0) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.Warning))
                        .setMessage(getString(R.string.OnlySupportInThroughCloud))
                        .setNegativeButton(getString(R.string.OK), null)
                        .show();
                return;
            }

            // create a message and put in install_receive_Q
            SendClearInstallMessage();
            String s = getString(R.string.InstallationBegin);
            SendInstallMessage(s,0);
            keepinstallState = 0;
            SendDoInstallStateMachine(keepinstallState, "");
        } else if( v.getId() == R.id.install_button_select) {
            installKind = 1;

            // create a message and put in install_receive_Q
            SendClearInstallMessage();
            String s = getString(R.string.InstallationBegin);
            SendInstallMessage(s,0);
            keepinstallState = 500;
            SendDoInstallStateMachine(keepinstallState, "");
        }
    }

    /**
     * Presents the shared install message list as rows; it reads the list on the main thread,
     * where all appends and clears happen.
     */
    private class ViewAdapter extends BaseAdapter {

        private Context context;

        public ViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (lumaniApp.installmessage_array == null) {
                return 0;
            } else {
                return lumaniApp.installmessage_array.size();
            }
        }

        /**
         * Positions past the end return an empty string instead of an entry.
         */
        @Override
        public Object getItem(int position) {
            if (lumaniApp.installmessage_array == null) {
                return null;
            } else if (position >= lumaniApp.installmessage_array.size()){
                return "";
            } else {
                return lumaniApp.installmessage_array.get(position);
            }

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call and sets its text colour from the line's flag: 0 green
         * (0xff00ff00), 1 red, 2 yellow, all fully opaque ARGB; any other flag keeps the layout's
         * colour.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout ll;
            TextView status;
            String buffer;
            ll = (LinearLayout) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.singlemessage, null);
            status = (TextView) ll.findViewById(R.id.single_message);

            // A position beyond the list yields an empty row.
            if (position >= lumaniApp.installmessage_array.size()) {
                Log.d("MARKTEST", "MARKTEST: ?????Detail getView, position error  ");
                buffer = "";
                status.setText(buffer);
                return ll;
            }

            if (lumaniApp.installmessage_array == null) {
                buffer = "";
                status.setText(buffer);
            } else {
                buffer = lumaniApp.installmessage_array.get(position).message;
                status.setText(buffer);

                if (lumaniApp.installmessage_array.get(position).flag == 0) {
                    status.setText(buffer);
                    status.setTextColor(0xff00ff00);

                } else if (lumaniApp.installmessage_array.get(position).flag == 1) {
                    status.setText(buffer);
                    status.setTextColor(0xffff0000);

                } else if (lumaniApp.installmessage_array.get(position).flag == 2) {
                    status.setText(buffer);
                    status.setTextColor(0xffffff00);

                }
            }

            return ll;
        }


        public void addImage(int imgResId) {
        }

        public void addText(String text) {
        }

        public void remove(int position) {
        }

        public void removeAll() {
        }
    }

    /**
     * Sets up the screen, the smart-link linker and its waiting dialog, then marks the install
     * screen as running in the application object; the prompt helpers check that mark before
     * opening anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        android.util.Log.e("MARKTEST", "InstallActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);

        lumaniApp = (LumaniApp)getApplicationContext();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setLogo(R.drawable.lumaware_1);
        // The title is given as HTML so it shows white and bold; the bar colour comes from the
        // colour string stored in the application, which Color.parseColor must accept, such as
        // "#0099CC".
        String titleTxt = "<font color='#FFFFFF'><b>" + getString(R.string.Install) + "</b></font>";
        actionBar.setTitle(Html.fromHtml(titleTxt));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.install_relativeLayout);
        layout_back.setBackgroundResource(R.drawable.cyancrystal);

        install_detail_record = (ListView) findViewById(R.id.install_detail_record);
        viewAdapter = new ViewAdapter(this);
        install_detail_record.setAdapter(viewAdapter);

        install_button_interactive = (Button) findViewById(R.id.install_button_interactive);
        install_button_interactive.setOnClickListener(this);

        install_button_select = (Button) findViewById(R.id.install_button_select);
        install_button_select.setOnClickListener(this);

        // The linker is a shared instance; its listener is set only when a run starts.
        mSnifferSmartLinker = MulticastSmartLinker.getInstance();
        mWaitingDialog = new ProgressDialog(this);
        mWaitingDialog
                .setMessage(getString(R.string.hiflying_smartlinker_waiting));
        // The cancel button does nothing itself; pressing it closes the dialog, and the dismiss
        // listener below stops the linker.
        mWaitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        mWaitingDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener(){
                    @Override
                    public void onDismiss(DialogInterface unused) {
                        // Every way the dialog closes (cancel, completion, timeout) detaches this
                        // activity from the linker, stops it and allows a new start.
                        mSnifferSmartLinker.setOnSmartLinkListener(null);
                        mSnifferSmartLinker.stop();
                        mIsConncting = false;
                    }
                });

        // Cleared here so a flag left over from a rebuild does not affect the next destroy.
        this.isConfigEvent = 0;
        // Stays 1 across a configuration rebuild, since onDestroy leaves it set then.
        if (lumaniApp.alreadyRunInstallActivity == 1) {
            return;
        }
        lumaniApp.alreadyRunInstallActivity = 1;
    }

    @Override
    public void onStart() {
        super.onStart();
        android.util.Log.e("MARKTEST", "InstallActivity onStart");
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        android.util.Log.e("MARKTEST", "InstallActivity onResume");
    }

    /**
     * Only logs; the new intent is neither stored nor read.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        android.util.Log.e("MARKTEST", "InstallActivity onNewIntent");
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        android.util.Log.e("MARKTEST", "InstallActivity onPause");

    }

    @Override
    public void onStop() {
        super.onStop();
        android.util.Log.e("MARKTEST", "InstallActivity onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        android.util.Log.e("MARKTEST", "InstallActivity onDestroy");

        // A real destroy detaches the linker listener, clears the shared log and clears the
        // running flag, so prompts that worker threads still request are dropped. After a
        // configuration change all three are kept for the rebuilt screen.
        if (this.isConfigEvent == 0) {
            if (mSnifferSmartLinker != null) {
                mSnifferSmartLinker.setOnSmartLinkListener(null);
            }

            synchronized(lumaniApp.mutexReceiveInstall) {
                lumaniApp.installmessage_array.clear();
            }
            lumaniApp.alreadyRunInstallActivity = 0;
        }
        this.isConfigEvent = 0;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Called by the framework when the activity is rebuilt for a configuration change, before
        // onDestroy; the null return keeps nothing, so setting the flag is its only effect.
        this.isConfigEvent = 1;
        android.util.Log.e("MARKTEST", "InstallActivity onRetainNonConfigurationInstance");
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.install, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
