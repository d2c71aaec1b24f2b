package com.cyvirel.lumani;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cyvirel.goodcommlibrary.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * The application: settings, the lists that the screens share, and every call to the cloud server
 * (an HTTP POST of a Lumani_Gw_Request as JSON to the server setting) or straight to the gateway
 * (an HTTP POST of the command as JSON to the gateway setting). connectionKind 0 goes through the
 * cloud, any other value straight to the gateway.
 */
public class LumaniApp extends Application {
    private static final String logtag = "LumaniApp";
    private static final String SETTING = "lumanisetting";
    private static final String SSIDSETTING = "lumanissid";

    // Placeholders: the real hosts are set in the settings screen.
    public static final String DEFAULT_SERVER_ADDRESS = "cloud.lumani.invalid";
    public static final String AZURE_SERVER_ADDRESS = "cloud2.lumani.invalid";
    public static final String SERVER1_ADDRESS = "cloud1.lumani.invalid";
    public static final String DEFAULT_ROUTER_ADDRESS = "gateway.lumani.invalid";
    public static final String DEFAULT_ROUTER_SSID = "LumaniGateway";
    public static final String USERFILESDIRECTORY = "Lumani";
    public static final String DEFAULT_DIMM_SPEED = "20";

    // Device kinds (adjustmodel) that the gateway reports.
    public static final String THERMOSTAT_ADJUSTMODEL = "thermostat";
    public static final String THERMO_ADJUSTMODEL = "thermo";
    public static final String LUX_ADJUSTMODEL = "lux";
    public static final String SENSOR_ADJUSTMODEL = "sensor";
    public static final String DOORLOCK_ADJUSTMODEL = "doorlock";
    public static final String SETTOPDOOR_ADJUSTMODEL = "settopdoor";
    public static final String IRC_ADJUSTMODEL = "irc";
    public static final String ARC_LIGHT_ADJUSTMODEL = "arclight";

    public static int cobrand = 0;
    public static AppThread aThread;

    // Settings, kept in "lumanisetting".
    public Integer connectionKind = Integer.valueOf(0);
    public StringBuffer serverAddress = new StringBuffer(DEFAULT_SERVER_ADDRESS);
    public int serverPort = 0;
    public String serverIP, serverHost;
    public StringBuffer myUserAccount = new StringBuffer(), myUserPass = new StringBuffer();
    public StringBuffer gatewayAddress = new StringBuffer(DEFAULT_ROUTER_ADDRESS);
    public StringBuffer myUserAccountGateway = new StringBuffer(), myUserPassGateway = new StringBuffer();
    public StringBuffer myDeviceToken = new StringBuffer();
    public StringBuffer uniqueID = new StringBuffer();
    public boolean autodistanceonoff, autodistanceNotify, cameraaloowtake;
    public int distanceNotify = 100;
    public int gcimpush_report_position, gcimpush_report_position_network, gcimpush_report_position_gps,
            gcimpush_position_api, gcimpush_position_distance_test;
    public int gcimpush_report_to_server_time = 600, gcimpush_report_position_time = 600;
    public int defaultFirstTab, kindAppSslCommand;

    // State of the app.
    public int isSupervisor, iamSupervisor, doorSupervisor;
    public int settop_adjustmodel, gw105hads7rc14API, reportToServerDynamic = 1, networkReachable = 1;
    public int registerListGwReceiver, autoDistanceUserNoControl, firebaseEasyJobDoFirst = 1;
    public int gcJobState, idIndexFcmGcJob;
    public int silentOnOffMode, useSensorLux, forceEnableLifhtSendor;
    public int constLightState = 255, constLightDirection;
    public float current_lux;
    public float THERMO_LOW = 18, THERMO_HIGH = 28, HUMID_LOW = 40, HUMID_HIGH = 70;
    public double nowLatitude, nowLongitude;
    public int[] lux_array = new int[11];
    public double[] slope_array = new double[5];
    public String pageHeaderColor = "#00838F";
    public final Semaphore semMjpegsToServer = new Semaphore(0);

    public int alreadyRunGwList, alreadyRunMastersGateway, alreadyRunMastersGatewayFragment, alreadyRunInstallActivity,
            alreadyRunLightList, alreadyRunGroupDevicesList, alreadyRunGroupDevicesListFragment, alreadyRunGroupList,
            alreadyRunGroupListFragment, alreadyRunScenarioList, alreadyRunScenarioListFragment, alreadyRunScenarioRule,
            alreadyRunScenarioRuleFragment, alreadyRunListSceneActivity, alreadyRunListAirCon, alreadyRunListAirConFragment,
            alreadyRunAirconAutomodeFragment, alreadyRunListThermostat, alreadyRunListThermostatFragment,
            alreadyRunThermoList, alreadyRunThermoListFragment, alreadyRunIRrecord, alreadyRunIRrecordFragment,
            alreadyRunAlarmList, alreadyRunAlarmListFragment, alreadyRunSensorLightSetting,
            alreadyRunSensorLightSettingFragment, alreadyRunLuxSettingActivity, alreadyRunMeter, alreadyRunMeterFragment,
            alreadyRunMeteringManageActivity, alreadyRunPowerManageActivity, alreadyRunDoorAccess,
            alreadyRunDoorAccessFragment, alreadyStartDoorAccessFragment, alreadyRunDoorAllow, alreadyRunDoorAllowFragment,
            alreadyRunDoorCounter, alreadyRunDoorLock, alreadyRunDoorLockFragment, alreadyRunDoorHistoryList,
            alreadyRunDoorUsersList, alreadyRunUserDoors, alreadyRunUserDoorsFragment, alreadyRunUserManagement,
            alreadyRunUserManagementFragment, alreadyRunRemoteCamera, alreadyRunRemoteCameraFragment,
            alreadyRunMySample1, alreadyRunMySample1Fragment, alreadyRunMySample2, alreadyRunMySample2Fragment;

    public final Object mutexReceiveGwList = new Object(), mutexMastersGatewayList = new Object(),
            mutexMastersGatewayMastersList = new Object(), mutexNameDeviceList = new Object(),
            mutexReceiveInstall = new Object(), mutexReceiveLightList = new Object(),
            mutexReceiveGroupDevicesList = new Object(), mutexMultiselectlist = new Object(),
            mutexReceiveGroupList = new Object(), mutexReceiveScenarioList = new Object(),
            mutexReceiveSceneList = new Object(), mutexReceiveScenarioSceneList = new Object(),
            mutexReceiveScenarioGroupSelectList = new Object(), mutexSceneListDevicesList = new Object(),
            mutexSceneListFactory = new Object(), mutexAirCon = new Object(), mutexAirConListList = new Object(),
            mutexAirConAutomodeList = new Object(), mutexThermostat = new Object(), mutexThermostatList = new Object(),
            mutexReceiveThermoList = new Object(), mutexIrCodeList = new Object(), mutexIrCodeAirConList = new Object(),
            mutexReceiveAlarmList = new Object(), mutexLuxSettingState = new Object(),
            mutexLuxSettingDevicesList = new Object(), mutexReceiveMeteringManage = new Object(),
            mutexReceiveMeteringHistory = new Object(), mutexReceivePowerManage = new Object(),
            mutexDoorManagementList = new Object(), mutexDoorAllowList = new Object(),
            mutexDoorAllowDoorsList = new Object(), mutexReceiveDoorHistoryList = new Object(),
            mutexReceiveDoorUsersList = new Object(), mutexUserDoorsList = new Object(),
            mutexUserDoorsAllowList = new Object(), mutexUserDoorsDoorsList = new Object(),
            mutexUserManagementListMain = new Object(), mutexUserManagementListToBeApproved = new Object(),
            mutexUserManagementListMaster = new Object(), mutexUserManagementListUser = new Object(),
            mutexUserManagementListGuest = new Object(), mutexGalleryViewList = new Object(),
            mutexMjpegsToServer = new Object();

    public ArrayList<GwListArray> gwlist_array = new ArrayList<GwListArray>(),
            namedevicelist_array = new ArrayList<GwListArray>(), singleselectlist_array = new ArrayList<GwListArray>(),
            multiselectlist_array = new ArrayList<GwListArray>(), lightlist_array = new ArrayList<GwListArray>(),
            scenelist_devices_array = new ArrayList<GwListArray>(), aircon_array = new ArrayList<GwListArray>(),
            aircon_list_array = new ArrayList<GwListArray>(), aircon_automode_devices_array = new ArrayList<GwListArray>(),
            thermostat_array = new ArrayList<GwListArray>(), thermostat_list_array = new ArrayList<GwListArray>(),
            thermolist_array = new ArrayList<GwListArray>(), ircode_array = new ArrayList<GwListArray>(),
            ircode_aircon_list_array = new ArrayList<GwListArray>(), alarmlist_array = new ArrayList<GwListArray>(),
            luxsetting_devices_array = new ArrayList<GwListArray>(), doormanagelist_array = new ArrayList<GwListArray>(),
            meteringmanagemessage_array = new ArrayList<GwListArray>(), meteringhistorymessage_array = new ArrayList<GwListArray>();
    public ArrayList<GroupListArray> grouplistdevices_array = new ArrayList<GroupListArray>(),
            grouplist_array = new ArrayList<GroupListArray>(), scenariolist_array = new ArrayList<GroupListArray>(),
            scenelist_array = new ArrayList<GroupListArray>(), scenelist_factory_array = new ArrayList<GroupListArray>(),
            scenario_scenelist_array = new ArrayList<GroupListArray>();
    public ArrayList<DoorHistoryArray> mastersgateway_array = new ArrayList<DoorHistoryArray>(),
            mastersgateway_masterslist_array = new ArrayList<DoorHistoryArray>(),
            doorallow_array = new ArrayList<DoorHistoryArray>(), doorallow_doorslist_array = new ArrayList<DoorHistoryArray>(),
            doorhistory_array = new ArrayList<DoorHistoryArray>(), doorusers_array = new ArrayList<DoorHistoryArray>(),
            userdoors_array = new ArrayList<DoorHistoryArray>(), userdoors_allow_array = new ArrayList<DoorHistoryArray>(),
            usrdoors_doorslist_array = new ArrayList<DoorHistoryArray>(), doormain_array = new ArrayList<DoorHistoryArray>(),
            doortobeapproved_array = new ArrayList<DoorHistoryArray>(), doormaster_array = new ArrayList<DoorHistoryArray>(),
            dooruser_array = new ArrayList<DoorHistoryArray>(), doorguest_array = new ArrayList<DoorHistoryArray>();
    public ArrayList<LogmessageArray> installmessage_array = new ArrayList<LogmessageArray>(),
            lightsensormessage_array = new ArrayList<LogmessageArray>(),
            luxsettingstatemessage_array = new ArrayList<LogmessageArray>(),
            powermanagemessage_array = new ArrayList<LogmessageArray>();
    public ArrayList<FilesArray> gallerylist_array = new ArrayList<FilesArray>();

    // Preset names and their pictures (plain, red, yellow, green), filled in onCreate.
    public String[] defaultGroups, defaultScenarios, defaultScenes, multiselect_edit_select_string;
    public String[] defaultScenesAction = {"1", "2", "3", "4", "5"};
    public int[] multiselect_edit_select_imageid;
    public int[] defaultGroupsImage = {R.drawable.a_group}, defaultGroupsImage_r = {R.drawable.home_icon_r},
            defaultGroupsImage_y = {R.drawable.home_icon_y}, defaultGroupsImage_g = {R.drawable.home_icon_g};
    public int[] defaultScenariosImage = {R.drawable.a_schedule}, defaultScenariosImage_r = {R.drawable.home_icon_r},
            defaultScenariosImage_y = {R.drawable.home_icon_y}, defaultScenariosImage_g = {R.drawable.home_icon_g};
    public int[] defaultScenesImage = {R.drawable.scene, R.drawable.scene, R.drawable.scene, R.drawable.scene, R.drawable.scene},
            defaultScenesImage_r = {R.drawable.onoff_r, R.drawable.onoff_r, R.drawable.onoff_r, R.drawable.onoff_r, R.drawable.onoff_r},
            defaultScenesImage_y = {R.drawable.home_icon_y, R.drawable.home_icon_y, R.drawable.home_icon_y, R.drawable.home_icon_y, R.drawable.home_icon_y},
            defaultScenesImage_g = {R.drawable.onoff_g, R.drawable.onoff_g, R.drawable.onoff_g, R.drawable.onoff_g, R.drawable.onoff_g};
    public int[] defaultDoorsImage_g = {R.drawable.home_icon_g, R.drawable.lock_bar_indicate_g},
            defaultDoorsImage_r = {R.drawable.home_icon_r, R.drawable.lock_bar_indicate_r},
            defaultDoorsImage_y = {R.drawable.home_icon_y, R.drawable.lock},
            defaultDoorsImage_s = {R.drawable.selected_image_border, R.drawable.selected_image_border},
            defaultDoorsImage_g_1 = {R.drawable.home_icon_g, R.drawable.lock_bar_indicate_g};
    public int[] defaultWeekdays_g = {R.drawable.short_button_green, R.drawable.short_button_green,
            R.drawable.short_button_green, R.drawable.short_button_green, R.drawable.short_button_green,
            R.drawable.short_button_green, R.drawable.short_button_green};
    public int[] defaultWeekdays_r = {R.drawable.short_button_red, R.drawable.short_button_red,
            R.drawable.short_button_red, R.drawable.short_button_red, R.drawable.short_button_red,
            R.drawable.short_button_red, R.drawable.short_button_red};

    @Override
    public void onCreate() {
        super.onCreate();
        defaultGroups = new String[]{getString(R.string.CreateGroup)};
        defaultScenarios = new String[]{getString(R.string.CreateSchedule)};
        defaultScenes = new String[]{};
        multiselect_edit_select_string = defaultGroups;
        multiselect_edit_select_imageid = defaultGroupsImage;
        readSetting();
        registerOwnReceiver(this, monitorReceiver, "com.cyvirel.lumani.LUMANIMONITOR");
        aThread = new AppThread();
        aThread.start();
        // The push services' alerts (distance, remote camera, sensor alarm, door lock) are shown in ViewMain.
        BroadcastReceiver monitor = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                int primitive = intent.getIntExtra("primitive", 0);
                if (primitive == 40 || primitive == 49 || primitive == 50 || primitive == 51) {
                    Intent view = new Intent(context, ViewMain.class).putExtras(intent).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if (intent.hasExtra("devicemac"))
                        view.putExtra("class", "ListLightActivity.class");
                    startActivity(view);
                }
                if (primitive == 49)
                    remoteCameraArrived(intent.getStringExtra("filename"), intent.getStringExtra("message"));
            }
        };
        registerOwnReceiver(this, monitor, "com.cyvirel.lumani.GCIMMONITOR");
    }

    /** Registers receiver for action, a broadcast that only this app sends; from Android 13 on that has to be said. */
    static void registerOwnReceiver(Context context, BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT >= 33)
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, new IntentFilter(action));
    }

    /** NameDeviceActivity's row button (primitive 101): switches that row's device on (result 1) or off. */
    final BroadcastReceiver monitorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("primitive", 0) != 101)
                return;
            final GwListArray row = namedevicelist_array.get(intent.getIntExtra("ch_id", 0));
            final String onoff = intent.getIntExtra("result", 0) == 1 ? "on" : "off";
            new Thread(new Runnable() {
                public void run() {
                    RedirectOnOffCommandToServer(row.device.deviceid, onoff, myUserAccountGateway.toString(),
                            myUserPassGateway.toString());
                }
            }).start();
        }
    };
    /**
     * A REMOTECAMERA push: the picture (filename) is fetched from the cloud into USERFILESDIRECTORY
     * and RemoteCameraFragment is told to show it (primitive 2); without a file, the text comes back
     * (primitive 1).
     */
    void remoteCameraArrived(final String filename, final String message) {
        new Thread(new Runnable() {
            public void run() {
                Intent back = new Intent("com.cyvirel.lumani.RemoteCamera").setPackage(getPackageName());
                if (filename == null || filename.isEmpty()) {
                    sendBroadcast(back.putExtra("primitive", 1).putExtra("message", message));
                    return;
                }
                try {
                    FileUtils.copyURLToFile(new URL(serverUrl("/files/camera/" + filename)), new File(
                            Environment.getExternalStorageDirectory(), USERFILESDIRECTORY + "/" + filename), 10000, 20000);
                    sendBroadcast(back.putExtra("primitive", 2).putExtra("filename", filename));
                } catch (IOException e) {
                    Log.e(logtag, "remote camera picture " + filename + ": " + e);
                    sendBroadcast(back.putExtra("primitive", 1).putExtra("message", message));
                }
            }
        }).start();
    }

    // ---------------------------------------------------------------- settings

    /** Loads the settings, writing the defaults on the first run. */
    void readSetting() {
        SharedPreferences pf = getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        if (!pf.contains("serveripkind")) {
            pf.edit().putString("serveripkind", "0").putString("gatewayipkind", "0")
                    .putString("connectionkind", "0").putString("defaultFirstTab", "0")
                    .putString("kindAppSslCommand", "0").putString("distanceNotify", String.valueOf(distanceNotify))
                    .putString("reportserverticker", String.valueOf(gcimpush_report_to_server_time))
                    .putString("positiontime", String.valueOf(gcimpush_report_position_time))
                    .putString("uniqueID", UUID.randomUUID().toString()).commit();
            writeSetting();
        }
        connectionKind = Integer.valueOf(intOf(pf.getString("connectionkind", "0"), 0));
        set(serverAddress, pf.getString("serverip", serverAddress.toString()));
        set(myUserAccount, pf.getString("useraccount", ""));
        set(myUserPass, pf.getString("userpass", ""));
        set(gatewayAddress, pf.getString("gatewayip", gatewayAddress.toString()));
        set(myUserAccountGateway, pf.getString("useraccountGateway", ""));
        set(myUserPassGateway, pf.getString("userpassGateway", ""));
        set(uniqueID, pf.getString("uniqueID", ""));
        autodistanceonoff = pf.getBoolean("autodistanceonoff", false);
        autodistanceNotify = pf.getBoolean("autodistanceNotify", false);
        cameraaloowtake = pf.getBoolean("cameraaloowtake", false);
        gcimpush_report_position = pf.getBoolean("positionreport", false) ? 1 : 0;
        gcimpush_report_position_network = pf.getBoolean("positionnetwork", false) ? 1 : 0;
        gcimpush_report_position_gps = pf.getBoolean("positiongps", false) ? 1 : 0;
        gcimpush_position_api = pf.getBoolean("positionapi", false) ? 1 : 0;
        gcimpush_position_distance_test = pf.getBoolean("distancetest", false) ? 1 : 0;
        distanceNotify = intOf(pf.getString("distanceNotify", null), distanceNotify);
        gcimpush_report_to_server_time = Math.max(60, intOf(pf.getString("reportserverticker", null), 600));
        gcimpush_report_position_time = Math.max(60, intOf(pf.getString("positiontime", null), 600));
        defaultFirstTab = intOf(pf.getString("defaultFirstTab", "0"), 0);
        kindAppSslCommand = intOf(pf.getString("kindAppSslCommand", "0"), 0);
        isSupervisor = intOf(pf.getString("isSupervisor", "0"), 0);
        iamSupervisor = intOf(pf.getString("iamSupervisor", "0"), 0);
        doorSupervisor = intOf(pf.getString("doorSupervisor", "0"), 0);
        settop_adjustmodel = intOf(pf.getString("settop_adjustmodel", "0"), 0);
        autoDistanceUserNoControl = intOf(pf.getString("autoDistanceUserNoControl", "0"), 0);
        silentOnOffMode = intOf(pf.getString("silentOnOffMode", "0"), 0);
        useSensorLux = intOf(pf.getString("useSensorLux", "0"), 0);
        followPosition();
    }

    /** Saves the addresses, the accounts and the connection kind. */
    public void writeSetting() {
        getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit()
                .putString("connectionkind", String.valueOf(connectionKind.intValue()))
                .putString("serverip", serverAddress.toString())
                .putString("useraccount", myUserAccount.toString())
                .putString("userpass", myUserPass.toString())
                .putString("gatewayip", gatewayAddress.toString())
                .putString("useraccountGateway", myUserAccountGateway.toString())
                .putString("userpassGateway", myUserPassGateway.toString())
                .putString("devicetoken", myDeviceToken.toString())
                .commit();
    }

    public String readPassFromSSIDSetting(String ssid) {
        return getSharedPreferences(SSIDSETTING, Context.MODE_PRIVATE).getString(ssid, null);
    }

    public void writePassToSSIDSetting(String ssid, String pass) {
        getSharedPreferences(SSIDSETTING, Context.MODE_PRIVATE).edit().putString(ssid, pass).commit();
    }

    private static void set(StringBuffer buffer, String value) {
        buffer.replace(0, buffer.length(), value == null ? "" : value);
    }

    private static int intOf(String value, int otherwise) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    // ---------------------------------------------------------------- transport

    /** Posts body (JSON when params is null, else the form fields) and returns the reply, or null. */
    public String excutePostHttpURLConnection(String targetURL, List<NameValuePair> params, String body, int kind) {
        HttpURLConnection connection = null;
        try {
            String contentType = "application/json; charset=utf-8";
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (NameValuePair p : params) {
                    if (form.length() > 0)
                        form.append('&');
                    form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                }
                body = form.toString();
                contentType = "application/x-www-form-urlencoded";
            }
            connection = (HttpURLConnection) new URL(targetURL).openConnection();
            connection.setConnectTimeout(kind == 2 ? 10000 : 5000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write((body == null ? "" : body).getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? "" : IOUtils.toString(in, "UTF-8");
        } catch (Exception e) {
            Log.e(logtag, "post to " + targetURL + " failed: " + e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    String serverUrl(String path) {
        return "http://" + serverAddress + (serverPort != 0 ? ":" + serverPort : "") + path;
    }

    /** A devices_Response number that the app has not set: a request leaves it out. */
    static final int UNSET = Integer.MIN_VALUE;
    static final byte UNSET_BYTE = Byte.MIN_VALUE;

    private static final Gson plainGson = new Gson();

    /** Writes the requests: a device carries irlightstate, dis_humi, dev_type and irgps only when set. */
    static final Gson requestGson = new GsonBuilder().registerTypeAdapter(devices_Response.class,
            new JsonSerializer<devices_Response>() {
                public JsonElement serialize(devices_Response device, Type type, JsonSerializationContext context) {
                    JsonObject json = plainGson.toJsonTree(device).getAsJsonObject();
                    for (String field : new String[]{"irlightstate", "dis_humi", "dev_type", "irgps"})
                        if (json.get(field).getAsInt() == (field.equals("irgps") ? UNSET_BYTE : UNSET))
                            json.remove(field);
                    return json;
                }
            }).create();

    /** Sends an action to the cloud server; params are name and value pairs. */
    String SendActionToServer(String action, String cmd, Object... params) {
        Lumani_Gw_Request request = new Lumani_Gw_Request();
        request.lumaniRequest = new Lumani_Request();
        request.lumaniRequest.action = action;
        request.lumaniRequest.cmd = cmd;
        request.lumaniRequest.account = myUserAccount.toString();
        request.lumaniRequest.pass = myUserPass.toString();
        request.lumaniRequest.iPhoneUDID = uniqueID.toString();
        request.lumaniRequest.gwaccount = myUserAccountGateway.toString();
        request.lumaniRequest.gwpass = myUserPassGateway.toString();
        request.lumaniRequest.params = toMap(params);
        return excutePostHttpURLConnection(serverUrl("/api"), null, requestGson.toJson(request), 2);
    }

    /** Sends a command to the gateway at gwAddress and returns its reply. */
    String SendCommandToGateway(String cmd, String gwAddress, String account, String password, Object... params) {
        Map<String, Object> command = new LinkedHashMap<String, Object>();
        command.put("cmd", cmd);
        command.put("account", account);
        command.put("password", password);
        command.putAll(toMap(params));
        return excutePostHttpURLConnection("http://" + gwAddress + "/gw", null, requestGson.toJson(command), 2);
    }

    /** Through the cloud as action, or straight to the gateway setting as cmd. */
    String SendActionOrCommand(String action, String cmd, Object... params) {
        if (connectionKind.intValue() == 0)
            return SendActionToServer(action, cmd, params);
        return SendCommandToGateway(cmd, gatewayAddress.toString(), myUserAccountGateway.toString(),
                myUserPassGateway.toString(), params);
    }

    private static Map<String, Object> toMap(Object... params) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < params.length; i += 2)
            map.put((String) params[i], params[i + 1]);
        return map;
    }

    public boolean isJSONValid(String json) {
        if (json == null)
            return false;
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject();
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- gateway

    public Gw_Response SendSingleCommandToGateway(String cmd, String gwAddress, String account, String password) {
        String reply = SendCommandToGateway(cmd, gwAddress, account, password);
        return isJSONValid(reply) ? new Gson().fromJson(reply, Gw_Response.class) : null;
    }

    public Gw_Response SendIrcGetProfileCommandToGateway(String mac, String account, String password) {
        String reply = SendCommandToGateway("irc_get_profile", gatewayAddress.toString(), account, password, "mac", mac);
        return isJSONValid(reply) ? new Gson().fromJson(reply, Gw_Response.class) : null;
    }

    /** Sends a BSCP frame to the gateway; the reply frame, or "" when none. */
    public String SendBscpCommandToGateway(String frame, String gwAddress) {
        String reply = SendCommandToGateway("bscp", gwAddress, myUserAccountGateway.toString(),
                myUserPassGateway.toString(), "frame", frame);
        if (isJSONValid(reply)) {
            Gw_Response gw = new Gson().fromJson(reply, Gw_Response.class);
            if (gw.frame != null)
                return gw.frame;
        }
        return "";
    }

    public String SendWriteClearMasterActionToServer(String cmd, String devicemac, String deviceid, String parameter, int flag) {
        return SendActionOrCommand("writeclearmaster", cmd, "devicemac", devicemac, "deviceid", deviceid,
                "parameter", parameter, "flag", flag);
    }

    public String SendDoorSettingActionToServer(String cmd, String command, String devicemac, String setting, int flag) {
        return SendActionOrCommand("doorsetting", cmd, "command", command, "devicemac", devicemac,
                "setting", setting, "flag", flag);
    }

    // ---------------------------------------------------------------- cloud, relayed to the gateway

    public String RedirectSingleCommandToServer(String cmd, String parameter, String deviceid, String account, String password, int flag) {
        return Redirect("redirect", cmd, "", deviceid, account, password, "parameter", parameter, "flag", flag);
    }

    public String RedirectSingleCommandToServerOnly(String cmd, String devicemac, String deviceid, String account, String password, int flag) {
        return SendActionToServer("redirect", cmd, "devicemac", devicemac, "deviceid", deviceid,
                "gwaccount", account, "gwpass", password, "flag", flag);
    }

    public String RedirectOnOffCommandToServer(String deviceid, String onoff, String account, String password) {
        return Redirect("redirectonoff", "do_onoff", "", deviceid, account, password, "onoff", onoff);
    }

    public String RedirectDimmingCommandToServer(final String deviceid, final String level1, final String level2,
                                                 final String level3, final String level4, final String account,
                                                 final String password, int async) {
        if (async == 1) {
            new Thread(new Runnable() {
                public void run() {
                    RedirectDimmingCommandToServer(deviceid, level1, level2, level3, level4, account, password, 0);
                }
            }).start();
            return "";
        }
        return Redirect("redirectdimming", "do_dimming", "", deviceid, account, password, "level1", level1,
                "level2", level2, "level3", level3, "level4", level4);
    }

    public String RedirectZonestatusCommandToServer(String deviceid, String account, String password) {
        return Redirect("redirectzonestatus", "zonestatus", "", deviceid, account, password);
    }

    public String RedirectBscpCommandToServer(String frame, String devicemac, String deviceid, int flag) {
        return Redirect("redirectbscp", "bscp", devicemac, deviceid, myUserAccountGateway.toString(),
                myUserPassGateway.toString(), "frame", frame, "flag", flag);
    }

    /** A gateway command: relayed by the cloud, or sent straight to the gateway setting. */
    private String Redirect(String action, String cmd, String devicemac, String deviceid, String account,
                            String password, Object... params) {
        Object[] all = new Object[params.length + 4];
        all[0] = "devicemac";
        all[1] = devicemac;
        all[2] = "deviceid";
        all[3] = deviceid;
        System.arraycopy(params, 0, all, 4, params.length);
        if (connectionKind.intValue() == 0) {
            Object[] relayed = new Object[all.length + 4];
            System.arraycopy(all, 0, relayed, 0, all.length);
            relayed[all.length] = "gwaccount";
            relayed[all.length + 1] = account;
            relayed[all.length + 2] = "gwpass";
            relayed[all.length + 3] = password;
            return SendActionToServer(action, cmd, relayed);
        }
        return SendCommandToGateway(cmd, gatewayAddress.toString(), account, password, all);
    }

    // ---------------------------------------------------------------- cloud and gateway

    public String SendQueryActionToServer(String cmd, String devicemac, double latitude, double longitude, String nearfar,
                                          String adjustmodel, String deviceid, int cmdindex, int flag, String parameter) {
        return SendActionOrCommand("query", cmd, "devicemac", devicemac, "latitude", latitude, "longitude", longitude,
                "nearfar", nearfar, "adjustmodel", adjustmodel, "deviceid", deviceid, "cmdindex", cmdindex,
                "flag", flag, "parameter", parameter);
    }

    public String SendListGroupActionToServer(String cmd, String groupname, String devicemac, String deviceid, int flag) {
        return SendActionOrCommand("listgroup", cmd, "groupname", groupname, "devicemac", devicemac,
                "deviceid", deviceid, "flag", flag);
    }

    public String SendQueryGroupActionToServer(String cmd, String groupname, String devicemac, String deviceid) {
        return SendActionOrCommand("querygroup", cmd, "groupname", groupname, "devicemac", devicemac, "deviceid", deviceid);
    }

    public String SendReportGroupActionToServer(List<Group_Response> groups, int flag) {
        return SendActionOrCommand("reportgroup", "report_group", "groupResponseList", groups, "flag", flag);
    }

    public String SendOnOffGroupActionToServer(String onoff, String groupname, String devicemac, String deviceid, int flag) {
        return SendActionOrCommand("onoffgroup", "do_onoff", "onoff", onoff, "groupname", groupname,
                "devicemac", devicemac, "deviceid", deviceid, "flag", flag);
    }

    public String SendDimmingGroupActionToServer(String cmd, String groupname, String devicemac, String deviceid,
                                                 String level1, String level2, String level3, String level4, int colortemp) {
        return SendActionOrCommand("dimminggroup", cmd, "groupname", groupname, "devicemac", devicemac,
                "deviceid", deviceid, "level1", level1, "level2", level2, "level3", level3, "level4", level4,
                "colortemp", colortemp);
    }

    public String SendMeterGroupActionToServer(String cmd, String groupname, String devicemac, String deviceid, int flag,
                                               List<Misc_Response> list) {
        return SendActionOrCommand("metergroup", cmd, "groupname", groupname, "devicemac", devicemac,
                "deviceid", deviceid, "flag", flag, "miscResponseList", list);
    }

    public String SendListMeterHistoryActionToServer(String cmd, String groupname, String deviceid, int maxcount,
                                                     String method, String fromtime, String totime, String parameter,
                                                     String gmtoffsetmin, int flag) {
        return SendActionOrCommand("listmeterhistory", cmd, "groupname", groupname, "deviceid", deviceid,
                "maxcount", maxcount, "method", method, "fromtime", fromtime, "totime", totime,
                "parameter", parameter, "gmtoffsetmin", gmtoffsetmin, "flag", flag);
    }

    public String SendQueryScenarioActionToServer(String cmd, String scenarioname, String devicemac, String deviceid,
                                                  String parameter, int flag) {
        return SendActionOrCommand("queryscenario", connectionKind.intValue() == 0 ? cmd : "list_local_schedule", "scenarioname", scenarioname, "devicemac", devicemac,
                "deviceid", deviceid, "parameter", parameter, "flag", flag);
    }

    public String SendReportScenarioActionToServer(List<Scenario_Response> scenarios, int flag) {
        return SendActionOrCommand("reportscenario", flag == 2 ? "del_local_schedule" : "add_local_schedule",
                "scenarioResponseList", scenarios, "flag", flag);
    }

    public String SendQuerySceneActionToServer(String cmd, String scenename, String sceneid, String devicemac,
                                               String deviceid, String parameter, int flag) {
        return SendActionOrCommand("queryscene", cmd, "scenename", scenename, "sceneid", sceneid,
                "devicemac", devicemac, "deviceid", deviceid, "parameter", parameter, "flag", flag);
    }

    public String SendReportSceneActionToServer(List<Scenario_Response> scenes, int flag) {
        return SendActionOrCommand("reportscene", "report_scene", "scenarioResponseList", scenes, "flag", flag);
    }

    public String SendQuerySceneTemplateActionToServer(String cmd, String scenename, String sceneid, String devicemac,
                                                       String deviceid, String parameter, int flag) {
        return SendActionToServer("queryscenetemplate", cmd, "scenename", scenename, "sceneid", sceneid,
                "devicemac", devicemac, "deviceid", deviceid, "parameter", parameter, "flag", flag);
    }

    public String SendReportSceneTemplateActionToServer(List<Scenario_Response> scenes, int flag) {
        return SendActionToServer("reportscenetemplate", "", "scenarioResponseList", scenes, "flag", flag);
    }

    public String SendQuerySceneFactoryActionToServer(String cmd, String scenename, String sceneid, String devicemac,
                                                      String deviceid, String parameter, int flag) {
        return SendActionToServer("queryscenefactory", cmd, "scenename", scenename, "sceneid", sceneid,
                "devicemac", devicemac, "deviceid", deviceid, "parameter", parameter, "flag", flag);
    }

    public String SendReportSceneFactoryActionToServer(List<Scenario_Response> scenes, int flag) {
        return SendActionToServer("reportscenefactory", "", "scenarioResponseList", scenes, "flag", flag);
    }

    public String SendListIRActionToServer(String cmd, String appid, String devicemac, String deviceid, int index,
                                           String adjustmodel, int flag, int extraflag, String username) {
        return SendActionOrCommand("listir", cmd, "appid", appid, "devicemac", devicemac, "deviceid", deviceid,
                "index", index, "adjustmodel", adjustmodel, "flag", flag, "extraflag", extraflag, "username", username);
    }

    public String SendListThermostatActionToServer(String cmd, String appid, String devicemac, String deviceid, int index,
                                                   String adjustmodel, int flag, int extraflag, String username) {
        return SendActionOrCommand("listthermostat", cmd, "appid", appid, "devicemac", devicemac, "deviceid", deviceid,
                "index", index, "adjustmodel", adjustmodel, "flag", flag, "extraflag", extraflag, "username", username);
    }

    public String SendReportIRActionToServer(Gw_Response gw, String adjustmodel, String devicemac, String deviceid,
                                             String command, int flag) {
        return SendActionOrCommand("reportir", "report_ir", "gwResponse", gw, "adjustmodel", adjustmodel,
                "devicemac", devicemac, "deviceid", deviceid, "command", command, "flag", flag);
    }

    public String SendReportThermostatActionToServer(Gw_Response gw, String adjustmodel, String devicemac, String deviceid,
                                                     String command, int flag) {
        return SendActionOrCommand("reportthermostat", "report_thermostat", "gwResponse", gw, "adjustmodel", adjustmodel,
                "devicemac", devicemac, "deviceid", deviceid, "command", command, "flag", flag);
    }

    public String SendIrControlActionToServer(String cmd, String appid, String devicemac, String deviceid, int index,
                                              String adjustmodel, int flag, int extraflag, String username, String irId,
                                              String act, List<Gw_Response> gwlist) {
        return SendActionOrCommand("ircontrol", cmd, "appid", appid, "devicemac", devicemac, "deviceid", deviceid,
                "index", index, "adjustmodel", adjustmodel, "flag", flag, "extraflag", extraflag, "username", username,
                "irId", irId, "act", act, "gwResponseList", gwlist);
    }

    public String SendIrCodeActionToServer(String cmd, String devicemac, String deviceid, int flag, int extraflag,
                                           String templatename, String templateindex, String iraccessrole, String irkind,
                                           String deviceid2) {
        return SendActionToServer("ircode", cmd, "devicemac", devicemac, "deviceid", deviceid, "flag", flag,
                "extraflag", extraflag, "templatename", templatename, "templateindex", templateindex,
                "iraccessrole", iraccessrole, "irkind", irkind, "deviceid2", deviceid2);
    }

    public String SendListDoorLockActionToServer(String cmd, String command, String devicemac, String deviceid, int index,
                                                 String adjustmodel, int flag, int extraflag, String parameter) {
        return SendActionOrCommand("listdoorlock", cmd, "command", command, "devicemac", devicemac, "deviceid", deviceid,
                "index", index, "adjustmodel", adjustmodel, "flag", flag, "extraflag", extraflag, "parameter", parameter);
    }

    public String SendDoorLockGroupActionToServer(String cmd, String command, String devicemac, String deviceid,
                                                  String setctrl, int flag, int setflag, int extraflag, int extraflag1,
                                                  List<Misc_Response> list, String starttime, String endtime, int p13, String p14,
                                                  String weekdaymask, String p16, String p17, String p18, String p19, String p20,
                                                  String p21, String p22, String p23, String p24, int settop, String p26,
                                                  String doorIconId, String p28) {
        // Straight to the gateway, opening a door (flag 0x8000) is its open_door command.
        return SendActionOrCommand("doorlockgroup", connectionKind.intValue() != 0 && (flag & 0x8000) != 0 ? "open_door" : cmd,
                "command", command, "devicemac", devicemac, "deviceid", deviceid, "setctrl", setctrl, "flag", flag,
                "setflag", setflag, "extraflag", extraflag, "extraflag1", extraflag1, "miscResponseList", list,
                "doorAllowStartTimeStr", starttime, "doorAllowEndTimeStr", endtime, "p13", p13, "p14", p14,
                "weekdaymask", weekdaymask, "p16", p16, "p17", p17, "p18", p18, "p19", p19, "p20", p20, "p21", p21,
                "p22", p22, "p23", p23, "p24", p24, "settop", settop, "p26", p26, "doorIconId", doorIconId, "p28", p28);
    }

    public String SendListDoorHistoryActionToServer(String cmd, String command, String deviceid, String fromtime,
                                                    String totime, String parameter, int index, int maxcount,
                                                    int extraflag, String gmtoffsetmin) {
        return SendActionToServer("listdoorhistory", cmd, "command", command, "deviceid", deviceid,
                "fromtime", fromtime, "totime", totime, "parameter", parameter, "index", index, "maxcount", maxcount,
                "extraflag", extraflag, "gmtoffsetmin", gmtoffsetmin);
    }

    public String SendListDoorUsersActionToServer(String cmd, String devicemac, String deviceid, String useraccount,
                                                  String userpass, int flag, int filterallow) {
        return SendActionToServer("listdoorusers", cmd, "devicemac", devicemac, "deviceid", deviceid,
                "useraccount", useraccount, "userpass", userpass, "flag", flag, "filterallow", filterallow);
    }

    public String SendReportDoorUsersActionToServer(String cmd, String devicemac, String deviceid, String useraccount,
                                                    String userpass, int flag, List<Misc_Response> list, int extraflag) {
        return SendActionToServer("reportdoorusers", cmd, "devicemac", devicemac, "deviceid", deviceid,
                "useraccount", useraccount, "userpass", userpass, "flag", flag, "miscResponseList", list,
                "extraflag", extraflag);
    }

    public String SendListUserDoorsActionToServer(String cmd, String devicemac, String deviceid, String useraccount,
                                                  String userpass, int flag) {
        return SendActionToServer("listuserdoors", cmd, "devicemac", devicemac, "deviceid", deviceid,
                "useraccount", useraccount, "userpass", userpass, "flag", flag);
    }

    public String SendReportUserDoorsActionToServer(String cmd, String devicemac, String useraccount, String userpass,
                                                    int flag, List<Misc_Response> list) {
        return SendActionToServer("reportuserdoors", cmd, "devicemac", devicemac, "useraccount", useraccount,
                "userpass", userpass, "flag", flag, "miscResponseList", list);
    }

    public String SendReportSenorLightToServer(Gw_Response gw, int flag) {
        return SendActionOrCommand("reportsensorlight", "set_sensorlight", "gwResponse", gw, "flag", flag);
    }

    // ---------------------------------------------------------------- cloud only

    public String SendDeleteActionToServer(int index, int kind, String devicemac, String deviceid, String groupname,
                                           String parameter, List<Gw_Response> gateways) {
        return SendActionToServer("delete", "", "index", index, "kind", kind, "devicemac", devicemac,
                "deviceid", deviceid, "groupname", groupname, "parameter", parameter, "gwResponseList", gateways);
    }

    public String SendEchoActionToServer(int flag) {
        return SendActionToServer("echo", "", "flag", flag);
    }

    public String SendRegisterActionToServer(int flag) {
        return SendActionToServer("register", "", "flag", flag, "devicetoken", myDeviceToken.toString());
    }

    public String SendReportActionToServer(Gw_Response gw) {
        return SendActionToServer("report", "", "gwResponse", gw, "gmtoffsetmin", getGMToffsetMin());
    }

    public String SendReportExtrasActionToServer(Gw_Response gw, int submit) {
        return SendActionToServer("reportextras", "", "gwResponse", gw, "submit", submit);
    }

    public void SendDeviceTokenActionToServerinThread() {
        new Thread(new Runnable() {
            public void run() {
                SendActionToServer("devicetoken", "", "devicetoken", myDeviceToken.toString());
            }
        }).start();
    }

    public void doUserPushToServerinThread(final String deviceid, final int kind, final int flag, final String message,
                                           final String account) {
        new Thread(new Runnable() {
            public void run() {
                SendActionToServer("userpush", "", "deviceid", deviceid, "kind", kind, "flag", flag,
                        "message", message, "useraccount", account);
            }
        }).start();
    }

    /**
     * mode 1: reach the gateway and check its account (100 OK, 9 wrong account, 11 no device joined,
     * 10 report error, else unreachable); mode 0: does the gateway reach the internet (90 yes, 80
     * no); mode 2: report the gateway and its devices to the cloud (0 OK, else the error code).
     */
    public int GetInformationFromAllGatewayAndReportToServer(int mode) {
        String gw = gatewayAddress.toString(), account = myUserAccountGateway.toString(), pass = myUserPassGateway.toString();
        Gw_Response info = SendSingleCommandToGateway("info", gw, account, pass);
        if (info == null)
            return 1;
        if ("error".equals(info.status))
            return mode == 0 ? 1 : 9;
        if (mode == 0)
            return "true".equals(info.internet) ? 90 : 80;
        Gw_Response devices = SendSingleCommandToGateway("list_all", gw, account, pass);
        if (devices == null || devices.devices == null)
            return mode == 1 ? 10 : 3;
        if (mode == 1)
            return devices.devices.isEmpty() ? 11 : 100;
        devices.devicemac = info.devicemac == null ? null : info.devicemac.replace(":", "").toUpperCase();
        devices.devicemodelname = info.devicemodelname;
        String reply = SendReportActionToServer(devices);
        if (!isJSONValid(reply))
            return 4;
        Lumani_Gw_Response r = new Gson().fromJson(reply, Lumani_Gw_Response.class);
        if (r.lumaniResponse == null || !"report".equals(r.lumaniResponse.action))
            return 5;
        return r.lumaniResponse.result;
    }

    /** The text for a server result code, or "" when there is none. */
    public String ReadStringByResultCodeOfSendCommandToServer(int code) {
        switch (code) {
            case 1: return getString(R.string.KeywordReserved);
            case 2: return getString(R.string.SomeoneRegistered);
            case 3: return getString(R.string.RegisterFail);
            case 4: return getString(R.string.LoginFail);
            case 5: return getString(R.string.AccountNotEmpty);
            case 6: return getString(R.string.AccountPassWrong);
            case 7: return getString(R.string.NoAccess);
            case 8: return getString(R.string.DeviceIdNotFound);
            case 9: return getString(R.string.TimeOut);
            default: return "";
        }
    }

    // ---------------------------------------------------------------- helpers

    /** What a listed device is: 0 on/off, 1 dimming, 2 thermo, 3 sensor, 4 door lock, 5 meter, 6 IR, 7 arc, 8 lux, 9 thermostat. */
    public int checkDeviceKind(GwListArray row, String cmd) {
        devices_Response d = row.device;
        if (d == null)
            return -1;
        String model = d.adjustmodel == null ? "" : d.adjustmodel;
        if (model.equals(LUX_ADJUSTMODEL) || (d.illuminance != null && !d.illuminance.equals("") && !d.illuminance.equals("N/A")))
            return 8;
        if (model.equals(THERMOSTAT_ADJUSTMODEL))
            return 9;
        if (model.equals(IRC_ADJUSTMODEL))
            return 6;
        if (model.equals(ARC_LIGHT_ADJUSTMODEL))
            return 7;
        if (model.equals(DOORLOCK_ADJUSTMODEL) || model.equals(SETTOPDOOR_ADJUSTMODEL))
            return 4;
        if (model.equals(THERMO_ADJUSTMODEL))
            return 2;
        if ("true".equals(d.metering) || "true".equals(d.metering3phase))
            return 5;
        if (model.equals(SENSOR_ADJUSTMODEL) || "true".equals(d.sense))
            return 3;
        if ("true".equals(d.dimming))
            return 1;
        return 0;
    }

    public int getGMToffsetMin() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    public String addMinutesToDate_string(int minutes, String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(date));
            c.add(Calendar.MINUTE, minutes);
            return sdf.format(c.getTime());
        } catch (Exception e) {
            return date;
        }
    }

    /** Great-circle distance in km. */
    public double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static String getCurrentSsid(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    public void resolveDnsToIpinThread() {
        final String host = serverAddress.toString().split(":")[0];
        new Thread(new Runnable() {
            public void run() {
                try {
                    InetAddress address = InetAddress.getByName(host);
                    serverHost = address.getHostName();
                    serverIP = address.getHostAddress();
                } catch (Exception e) {
                    Log.e(logtag, "cannot resolve " + host);
                }
            }
        }).start();
    }

    public void myToast(final String msg, final int durationMs) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), msg, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void SendServiceBroadcastSwitchLocationApi() {
        sendBroadcast(new Intent("com.cyvirel.lumani.GCIMMONITOR").setPackage(getPackageName())
                .putExtra("primitive", "SWITCHLOCATIONAPI"));
        followPosition();
    }

    private LocationListener positionListener;

    /**
     * Follows the phone's position into nowLatitude and nowLongitude, by GPS (positiongps) and by the
     * network (positionnetwork), once the location permission is granted.
     */
    public void followPosition() {
        LocationManager locations = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (positionListener != null)
            locations.removeUpdates(positionListener);
        positionListener = null;
        if (!new PermissionsUtil().checkPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION))
            return;
        positionListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                nowLatitude = location.getLatitude();
                nowLongitude = location.getLongitude();
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        if (gcimpush_report_position_gps == 1)
            locations.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, positionListener, Looper.getMainLooper());
        if (gcimpush_report_position_network == 1)
            locations.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, positionListener, Looper.getMainLooper());
    }

    private SensorEventListener luxListener;

    /** Follows the light sensor into current_lux while forceEnableLifhtSendor or useSensorLux is 1. */
    public void SendServiceBroadcastCheckEnableLightSensor() {
        sendBroadcast(new Intent("com.cyvirel.lumani.GCIMMONITOR").setPackage(getPackageName())
                .putExtra("primitive", "CHECKENABLELIGHTSENSOR"));
        SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (luxListener != null)
            sensors.unregisterListener(luxListener);
        luxListener = null;
        Sensor light = sensors.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (light != null && (forceEnableLifhtSendor == 1 || useSensorLux == 1)) {
            luxListener = new SensorEventListener() {
                public void onSensorChanged(SensorEvent event) {
                    current_lux = event.values[0];
                }

                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            sensors.registerListener(luxListener, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /** Schedules the periodic job that reports to the server. */
    public void doGcJobServiceEachInterval() {
        gcJobState = 1;
    }

    // ---------------------------------------------------------------- hex and BSCP

    public static String toHexString(byte[] b, int off, int len) {
        StringBuilder s = new StringBuilder();
        for (int i = off; i < off + len; i++)
            s.append(String.format("%02X", b[i] & 0xff));
        return s.toString();
    }

    public static byte[] fromHexString(String s, int off, int len) {
        byte[] b = new byte[len / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(off + 2 * i, off + 2 * i + 2), 16);
        return b;
    }

    public String hexToASCII(String hex) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2)
            s.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        return s.toString();
    }

    /** A BSCP frame for the device: ENQ, address "00", the command and its value, ETX. */
    private String bscpFrame(String deviceid, String command) {
        return deviceid + "05" + toHexString(("00" + command).getBytes(), 0, command.length() + 2) + "03";
    }

    public String setBillionBscpAndArc3010ReportStr(String deviceid) {
        return bscpFrame(deviceid, "A");
    }

    public String setBillionBscpAndArc3010SegmentStr(String deviceid, int segment) {
        return bscpFrame(deviceid, "S" + String.format("%02X", segment & 0xff));
    }

    public String setBillionBscpAndArc3010SpeedStr(String deviceid, int speed) {
        return bscpFrame(deviceid, "V" + String.format("%02X", speed & 0xff));
    }

    // ---------------------------------------------------------------- the app's own thread

    /** Runs the queued background work: command 2 reports the gateways to the cloud. */
    public class AppThread extends Thread {
        private final LinkedBlockingQueue<QueueMsg> queue = new LinkedBlockingQueue<QueueMsg>();

        public class QueueMsg {
            public int command;
            public int flag;
        }

        public void SendCommandToAppThread(QueueMsg msg) {
            queue.add(msg);
        }

        @Override
        public void run() {
            while (true) {
                try {
                    QueueMsg msg = queue.take();
                    if (msg.command == 2)
                        GetInformationFromAllGatewayAndReportToServer(msg.flag);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    // ---------------------------------------------------------------- requests and replies (JSON)

    public static class Lumani_Gw_Request {
        public Lumani_Request lumaniRequest;
    }

    public static class Lumani_Request {
        public String account, pass, iPhoneUDID, cmd, action, gwaccount, gwpass, messageid;
        public Map<String, Object> params;
    }

    public class Lumani_Response {
        public String action, cmd, status, message;
        public int result, flag;
    }

    public class Error_Response {
        public String msg;
    }

    public class Lumani_Gw_Response {
        public Lumani_Response lumaniResponse;
        public List<Gw_Response> gwResponseList;
        public Gw_Response gwResponse;
        public List<Group_Response> groupResponseList;
        public List<Scenario_Response> scenarioResponseList;
        public List<Misc_Response> miscResponseList;
    }

    public class Gw_Response {
        public double longitude;
        public double latitude;
        public String haveMaster, isMaster;
        public String cmd, status, devicemac, devicemodelname, displayname, whatkind, adjustmodel, name, model,
                resultstatus, internet, frame;
        public String username1, username2, username3, username4, username5, username6, username7, username8,
                username9, username10;
        public String password1, password2, password3, password4, password5, password6, password7, password8,
                password9, password10;
        public int resultcode;
        public Error_Response error;
        public List<devices_Response> devices;
        public List<Schedule_Response> schedules;
    }

    public class devices_Response {
        public double gradient;
        public float yearpower;
        public float monthpower;
        public float daypower;
        public int irlightstate = UNSET;
        public int dis_humi = UNSET;
        public int dev_type = UNSET;
        public int alarmnoticeon;
        public int alarmnoticeactivate;
        public byte sensorlightactivate;
        public byte irgps = UNSET_BYTE;
        public byte doorlockkindDI;
        public byte doorlockenableDO;
        public byte doorlockarmactivate;
        public byte doorlockactivate;
        public byte colortemp;
        public byte busysilentenable;
        public String DI, DI3protecttime, DI4value, DI5value, DI6value, DI7value, DI8value, DIvalue, DO, DO2value, DO3value, DOvalue, DSStimeout, LSStimout, Logic, Siren, Warning, act, activepower, alarmreportctrl, alarmreportnodelay, alarmtimeout, ambientlux, arming, bindlux, cardreader, ctlRes, current, dayHumidHigh, dayHumidLow, dayThermoHigh, dayThermoLow, dis_temp, doorAllowEndTimeStr, doorAllowStartTimeStr, doorIconId, doorarm, doorcrasharm, doordisallow, doorlockDSSDI, doorlockDWDI, doorlockLSSDI, dooropentype, doortimer, enablelux, firealarm, forcedentrytimer, irId, irId1, irId10, irId100, irId11, irId12, irId13, irId14, irId15, irId16, irId17, irId18, irId19, irId2, irId20, irId21, irId22, irId23, irId24, irId25, irId26, irId27, irId28, irId29, irId3, irId30, irId31, irId32, irId33, irId34, irId35, irId36, irId37, irId38, irId39, irId4, irId40, irId41, irId42, irId43, irId44, irId45, irId46, irId47, irId48, irId49, irId5, irId50, irId51, irId52, irId53, irId54, irId55, irId56, irId57, irId58, irId59, irId6, irId60, irId61, irId62, irId63, irId64, irId65, irId66, irId67, irId68, irId69, irId7, irId70, irId71, irId72, irId73, irId74, irId75, irId76, irId77, irId78, irId79, irId8, irId80, irId81, irId82, irId83, irId84, irId85, irId86, irId87, irId88, irId89, irId9, irId90, irId91, irId92, irId93, irId94, irId95, irId96, irId97, irId98, irId99, irName, irauto, irbind1, irbind2, irbindhumid, irbindpower, irbindtemp, irbusyfan, irbusytemp, irenable, irfan, iriscool, irisdehumid, irison, iriswind, irmeter, irsensorfan, irsensortemp, irsetdone, irsettemp, irsilentfan, irsilentoff, irsilenttemp, irsingle, irtemp, irthermo, keepPushDIvalue, locktimer, mainenergy, offlux, onbright1, onbright2, oncolor1, oncolor2, onlux, pirforarming, pushbutton, recordmainenergy, sensorbusycount, sensorbusytimeup, sensorctrl, sensordimmdownspeed1, sensordimmdownspeed2, sensordimmdownspeed3, sensordimmdownspeed4, sensordimmupspeed1, sensordimmupspeed2, sensordimmupspeed3, sensordimmupspeed4, sensorlux, sensoronlevel1, sensoronlevel2, sensoronlevel3, sensoronlevel4, sensoronoff, sensorprotecttime, sensorruleaction, sensorrulecheck, sensorsilenttimeup, sensorstandbylevel1, sensorstandbylevel2, sensorstandbylevel3, sensorstandbylevel4, sensortimeout, setlux, sleepmode, standbybright1, standbybright2, standbycolor1, standbycolor2, standbylux, voltage, warntimer, weekdaymask;
        public String deviceid, alias, model, adjustmodel, displayname, state, whatkind, gmtminoffsetMin, temperature,
                humidity, illuminance, mac, sense, dimming, metering, metering3phase, resultstatus, signalstrength,
                zonestatus, level1, level2, level3, level4;
        public float powerconsumption1, powerconsumption2, powerconsumption3, powerconsumption4;
        public int autodistance, resultcode;
    }

    public class Schedule_Response {
        public String ctrl, dev_id, freq, hoursmin, level1, level2, level3, level4, schedule_id, schedule_name;
    }

    public class Group_Response {
        public String groupname;
        public List<Devices_Group_Response> devices_group;
    }

    public class Devices_Group_Response {
        public String devicemac, resultstatus;
        public int resultcode;
        public devices_Response devices;
    }

    public class Scenario_Response {
        public byte weekdaymask;
        public byte dimorlux;
        public byte activate;
        public String action, colorlevel, dimmlevel, eachdaytime, gmteachdaytime, gmtminoffsetMin, groupname, lux, scenarioname;
        public List<Scene_Response> sceneResponseList;
    }

    public class Scene_Response {
        public String sceneid, scenename, action, all;
        public List<devices_Response> devices;
    }

    public class Misc_Response {
        public byte eventaction;
        public byte doorownerrole;
        public byte doorlockkindDI;
        public String deviceid, devicemac, diffmainenergy, displayname, doorAllowEndTimeStr, doorAllowStartTimeStr, eventmessage, gmtmeterrecordtime, gmtminoffsetMin, meterrecordmethod, meterrecordtime, meterthisrecordtime, packetTimeStr, useraccount, weekdaymask;
        public String templatename, templateindex, iraccessrole, irkind;
    }
}
