package com.cyvirel.lumani;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen of one on/off or dimmable device, opened from the device lists, the group screen and the
 * air-con bindings. The fragment reads the extras (displayname, groupname, devicemac, deviceid,
 * currentSelectIndex) from this activity's intent.
 */
public class LightOnOffActivity extends AppCompatActivity {

    static LumaniApp lumaniApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_on_off);
        lumaniApp = (LumaniApp) getApplicationContext();
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment(), "LightOnOffFragment").commit();
    }

    /**
     * Reads the device's state and signal when it opens, turns it on and off, reads and sets its
     * dimming levels, and leads to the sensor-light settings and the light-sensor bench. Its error
     * dialogs are the LightOnOff*Dialog files.
     */
    public static class PlaceholderFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

        public static String indeviceid;
        public static String indevicemac;
        public static String ingroupname;
        public static String indisplayname;
        /**
         * Index into the caller's own list (lightlist_array or grouplistdevices_array, 0 from the
         * air-con screen), so it is never used to index a list here.
         */
        public static int incurrentSelectIndex;

        /** The device as the last "list" reply gave it; null until then. */
        LumaniApp.devices_Response device;

        public int currentOnOffState = 0; // 0:off 1:on

        Button lightonoff_button_onoff;
        LinearLayout lightonoff_seekbar_linearlayout;
        SeekBar[] lightonoff_seekbar = new SeekBar[4];

        public PlaceholderFragment() {
        }

        /** Shows a dialog runnable on the UI thread while the fragment is attached. */
        void PostDialog(Runnable r) {
            if (getActivity() != null)
                getActivity().runOnUiThread(r);
        }

        /**
         * Finds indeviceid in a reply already checked to be JSON. Cloud (kind 0): the reply's
         * action must be cloudAction; rc[0] is the device's result code (247 defers to a non-zero
         * gateway code) and msg[0] its text, or the server's text on "Fail"; 255 when the device is
         * not in the reply. Gateway: cmd must be gwCmd; rc[0] is 0 unless status is "error"
         * (msg[0] = error.msg), and the device may be missing from the reply.
         */
        LumaniApp.devices_Response FindDevice(String reply, String cloudAction, String gwCmd, int[] rc, String[] msg) {
            LumaniApp.devices_Response found = null;
            rc[0] = 255;
            Gson gson = new Gson();
            if (lumaniApp.connectionKind.intValue() != 0) {
                LumaniApp.Gw_Response gjr = gson.fromJson(reply, LumaniApp.Gw_Response.class);
                if (gjr != null && gjr.cmd != null && gjr.cmd.compareTo(gwCmd) == 0) {
                    if (gjr.status.compareTo("error") == 0) {
                        msg[0] = gjr.error.msg;
                    } else {
                        rc[0] = 0;
                        if (gjr.devices != null)
                            for (LumaniApp.devices_Response d : gjr.devices)
                                if (d.deviceid != null && d.deviceid.compareTo(indeviceid) == 0) found = d;
                    }
                }
                return found;
            }
            LumaniApp.Lumani_Gw_Response gjr = gson.fromJson(reply, LumaniApp.Lumani_Gw_Response.class);
            if (gjr == null || gjr.lumaniResponse == null || gjr.lumaniResponse.action == null
                    || gjr.lumaniResponse.action.compareTo(cloudAction) != 0)
                return null;
            if (gjr.lumaniResponse.status.compareTo("Done") == 0) {
                // The list of gateways is preferred; the single gwResponse is read when it is empty.
                List<LumaniApp.Gw_Response> gws = gjr.gwResponseList;
                if ((gws == null || gws.size() == 0) && gjr.gwResponse != null && gjr.gwResponse.devices != null)
                    gws = Collections.singletonList(gjr.gwResponse);
                if (gws != null) {
                    for (LumaniApp.Gw_Response gw : gws) {
                        if (gw == null || gw.devices == null) continue;
                        for (LumaniApp.devices_Response d : gw.devices) {
                            if (d.deviceid != null && d.deviceid.compareTo(indeviceid) == 0) {
                                int resc = d.resultcode;
                                String status = d.resultstatus;
                                if (resc == 247 && gw.resultcode != 0) {
                                    resc = gw.resultcode;
                                    status = gw.resultstatus;
                                }
                                msg[0] = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resc);
                                if (msg[0].compareTo("") == 0) msg[0] = status;
                                rc[0] = resc;
                                found = d;
                            }
                        }
                    }
                }
            } else if (gjr.lumaniResponse.status.compareTo("Fail") == 0) {
                msg[0] = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(gjr.lumaniResponse.result);
                if (msg[0].compareTo("") == 0) msg[0] = gjr.lumaniResponse.message;
            }
            return found;
        }

        /**
         * Reads the device's state and signal ("list"), as ArcLightFragment.DoList does. Returns 1
         * when the device answered; dialogs only when enablePostMsg is 1.
         */
        public int DoList(int enablePostMsg) {
            String result = lumaniApp.SendListGroupActionToServer("list", "", indevicemac, indeviceid, 0);
            if (getActivity() == null) return 0;
            if (lumaniApp.isJSONValid(result) == false) {
                Log.d("MARKTEST", "MARKTEST:  server result: " + result);
                if (enablePostMsg == 1) PostDialog(new LightOnOffNoNetworkDialog(this));
                return 0;
            }
            int[] rc = {255};
            String[] msg = {getString(R.string.NoDataFound)};
            LumaniApp.devices_Response d = FindDevice(result, "listgroup", "list", rc, msg);

            // The cloud's "0" means no signal; the gateway's own reading is not judged, as in
            // ArcLightFragment (LightOnOffSilentNoSignal stands in that place).
            if (d != null && d.signalstrength != null && d.signalstrength.compareTo("0") == 0 && enablePostMsg == 1) {
                if (lumaniApp.connectionKind.intValue() == 0)
                    PostDialog(new LightOnOffNoSignalDialog(this));
                else
                    PostDialog(new LightOnOffSilentNoSignal(this));
            }
            if (d == null || rc[0] != 0) {
                if (enablePostMsg == 1) PostDialog(new LightOnOffMessageDialog(this, msg[0]));
                return 0;
            }
            device = d;
            if (d.state != null) currentOnOffState = (d.state.compareTo("1") == 0) ? 1 : 0;
            return 1;
        }

        /** Reads the four dimming levels ("list_dimming") of a dimmable device. */
        public void DoReadDimming(int enablePostMsg) {
            if (device == null || device.dimming == null || device.dimming.compareTo("true") != 0) return;
            String result = lumaniApp.SendListGroupActionToServer("list_dimming", "", indevicemac, indeviceid, 0);
            if (getActivity() == null) return;
            if (lumaniApp.isJSONValid(result) == false) {
                if (enablePostMsg == 1) PostDialog(new LightOnOffNoNetworkDialog(this));
                return;
            }
            int[] rc = {255};
            String[] msg = {getString(R.string.ReadDimmingFail)};
            LumaniApp.devices_Response d = FindDevice(result, "listgroup", "list_dimming", rc, msg);
            if (d == null || rc[0] != 0) {
                if (enablePostMsg == 1) PostDialog(new LightOnOffMessageDialog(this, msg[0]));
                return;
            }
            device.level1 = d.level1;
            device.level2 = d.level2;
            device.level3 = d.level3;
            device.level4 = d.level4;
        }

        public void DoListInThread(final int enablePostMsg) {
            new Thread(new Runnable() {
                public void run() {
                    if (DoList(enablePostMsg) == 1)
                        DoReadDimming(enablePostMsg);
                    ShowView();
                }
            }).start();
        }

        /**
         * Turns the device on or off, as LuxSettingActivity.do_turn_onoff_light does. The gateway
         * may answer without the device; the state sent is then taken as the new state.
         */
        public void DoOnOff(String on_off) {
            String jsonrt = lumaniApp.SendOnOffGroupActionToServer(on_off, "", indevicemac, indeviceid, 0);
            if (getActivity() == null) return;
            if (lumaniApp.isJSONValid(jsonrt) == false) {
                Log.d("MARKTEST", "MARKTEST:  server result: " + jsonrt);
                PostDialog(new LightOnOffNoNetworkDialog(this));
                return;
            }
            int[] rc = {255};
            String[] msg = {getString(R.string.OnOffFail)};
            LumaniApp.devices_Response d = FindDevice(jsonrt, "onoffgroup", "do_onoff", rc, msg);
            if (rc[0] != 0) {
                PostDialog(new LightOnOffMessageDialog(this, msg[0]));
                return;
            }
            currentOnOffState = (on_off.compareTo("on") == 0) ? 1 : 0;
            // A device reported with no signal keeps the state sent.
            if (d != null && d.state != null && (d.signalstrength == null || d.signalstrength.compareTo("0") != 0))
                currentOnOffState = (d.state.compareTo("1") == 0) ? 1 : 0;
            if (device != null) device.state = String.valueOf(currentOnOffState);
            ShowView();
        }

        public void DoOnOffInThread(final String on_off) {
            new Thread(new Runnable() {
                public void run() {
                    DoOnOff(on_off);
                }
            }).start();
        }

        /**
         * Sends the four levels, as LuxSettingActivity.do_dimming_setting does; on failure the bars
         * go back to the last levels read.
         */
        public void DoDimming(String l1, String l2, String l3, String l4) {
            int colortemp = (device != null) ? device.colortemp : 0;
            String jsonrt = lumaniApp.SendDimmingGroupActionToServer("do_dimming", "", indevicemac, indeviceid, l1, l2, l3, l4, colortemp);
            if (getActivity() == null) return;
            if (lumaniApp.isJSONValid(jsonrt) == false) {
                Log.d("MARKTEST", "MARKTEST:  server result: " + jsonrt);
                PostDialog(new LightOnOffNoNetworkDialog(this));
                ShowView();
                return;
            }
            int[] rc = {255};
            String[] msg = {getString(R.string.NoDataFound)};
            FindDevice(jsonrt, "dimminggroup", "do_dimming", rc, msg);
            if (rc[0] != 0) {
                PostDialog(new LightOnOffMessageDialog(this, msg[0]));
            } else if (device != null) {
                device.level1 = l1;
                device.level2 = l2;
                device.level3 = l3;
                device.level4 = l4;
            }
            ShowView();
        }

        public void DoDimmingInThread(final String l1, final String l2, final String l3, final String l4) {
            new Thread(new Runnable() {
                public void run() {
                    DoDimming(l1, l2, l3, l4);
                }
            }).start();
        }

        static String orDefault(String s, String def) {
            return (s == null || s.compareTo("") == 0) ? def : s;
        }

        /**
         * Opens SensorLightSettingActivity (request 1) with the sensor-light values of the device
         * as the last "list" reply gave them; missing values get that screen's own defaults.
         */
        public void StartSensorLightSetting() {
            LumaniApp.devices_Response d = (device != null) ? device : lumaniApp.new devices_Response();
            int setOnOff = (d.dimming != null && d.dimming.compareTo("true") == 0) ? 0 : 1;
            // The reverse of SensorLightSettingFragment's rule action: "1" on/off, "2" dimming, "5" alarm
            if (d.sensorruleaction != null) {
                if (d.sensorruleaction.compareTo("1") == 0) setOnOff = 1;
                else if (d.sensorruleaction.compareTo("2") == 0) setOnOff = 0;
                else if (d.sensorruleaction.compareTo("5") == 0) setOnOff = 2;
            }
            Intent it = new Intent(getActivity(), SensorLightSettingActivity.class);
            it.putExtra("indeviceid", indeviceid);
            it.putExtra("indevicemac", indevicemac);
            it.putExtra("ingroupname", ingroupname);
            it.putExtra("indisplayname", indisplayname);
            it.putExtra("indimupspeed", orDefault(d.sensordimmupspeed1, LumaniApp.DEFAULT_DIMM_SPEED));
            it.putExtra("indimdownspeed", orDefault(d.sensordimmdownspeed1, LumaniApp.DEFAULT_DIMM_SPEED));
            it.putExtra("inonlevel", orDefault(d.sensoronlevel1, "100"));
            it.putExtra("inonlevel1", orDefault(d.sensoronlevel1, "100"));
            it.putExtra("inonlevel2", orDefault(d.sensoronlevel2, "100"));
            it.putExtra("inonlevel3", orDefault(d.sensoronlevel3, "100"));
            it.putExtra("inonlevel4", orDefault(d.sensoronlevel4, "100"));
            it.putExtra("instandbylevel", orDefault(d.sensorstandbylevel1, "0"));
            it.putExtra("instandbylevel1", orDefault(d.sensorstandbylevel1, "0"));
            it.putExtra("instandbylevel2", orDefault(d.sensorstandbylevel2, "0"));
            it.putExtra("instandbylevel3", orDefault(d.sensorstandbylevel3, "0"));
            it.putExtra("instandbylevel4", orDefault(d.sensorstandbylevel4, "0"));
            it.putExtra("intimeout", orDefault(d.sensortimeout, "10"));
            it.putExtra("instandbyoff", orDefault(d.sensorsilenttimeup, "600"));
            it.putExtra("insensoroffrate", orDefault(d.sensorbusycount, "10"));
            it.putExtra("insensorofftimeup", orDefault(d.sensorbusytimeup, "10"));
            it.putExtra("insetOnOff", setOnOff);
            it.putExtra("incolortemp", (int) d.colortemp);
            it.putExtra("inalarmctrl", orDefault(d.alarmreportctrl, "0"));
            it.putExtra("inalarmnodelay", orDefault(d.alarmreportnodelay, "0"));
            it.putExtra("inoncolor1", d.oncolor1);
            it.putExtra("inonbright1", d.onbright1);
            it.putExtra("inoncolor2", d.oncolor2);
            it.putExtra("inonbright2", d.onbright2);
            it.putExtra("instandbycolor1", d.standbycolor1);
            it.putExtra("instandbybright1", d.standbybright1);
            it.putExtra("instandbycolor2", d.standbycolor2);
            it.putExtra("instandbybright2", d.standbybright2);
            it.putExtra("inbindlux", d.bindlux);
            it.putExtra("inenablelux", orDefault(d.enablelux, "0"));
            it.putExtra("insetlux", d.setlux);
            it.putExtra("instandbylux", d.standbylux);
            it.putExtra("inonlux", d.onlux);
            it.putExtra("inofflux", d.offlux);
            it.putExtra("inambientlux", d.ambientlux);
            it.putExtra("ingradient", d.gradient);
            it.putExtra("insensorlightactivate", (int) d.sensorlightactivate);
            it.putExtra("inalarmnoticeactivate", d.alarmnoticeactivate);
            it.putExtra("inbusysilentenable", (int) d.busysilentenable);
            it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(it, 1);
        }

        /**
         * Sends the sensor-light settings returned by SensorLightSettingActivity (result 1 Start,
         * 2 Stop), mapped as SensorLightSettingFragment.do_report_scene_template maps them, and
         * reads the device again when they are taken.
         */
        public void DoSensorLight(Bundle b) {
            boolean start = b.getInt("result") == 1;
            int setOnOff = b.getInt("setOnOff");
            int colortemp = b.getInt("incolortemp");

            LumaniApp.Gw_Response agw = lumaniApp.new Gw_Response();
            agw.devicemac = indevicemac;
            agw.devices = new ArrayList<LumaniApp.devices_Response>();
            LumaniApp.devices_Response adev = lumaniApp.new devices_Response();
            adev.deviceid = indeviceid;
            adev.sensordimmupspeed1 = adev.sensordimmupspeed2 = adev.sensordimmupspeed3 = adev.sensordimmupspeed4 = b.getString("dimupspeed");
            adev.sensordimmdownspeed1 = adev.sensordimmdownspeed2 = adev.sensordimmdownspeed3 = adev.sensordimmdownspeed4 = b.getString("dimdownspeed");
            adev.sensoronlevel1 = b.getString("onlevel1");
            adev.sensoronlevel2 = b.getString("onlevel2");
            adev.sensoronlevel3 = b.getString("onlevel3");
            adev.sensoronlevel4 = b.getString("onlevel4");
            adev.sensorstandbylevel1 = b.getString("standbylevel1");
            adev.sensorstandbylevel2 = b.getString("standbylevel2");
            adev.sensorstandbylevel3 = b.getString("standbylevel3");
            adev.sensorstandbylevel4 = b.getString("standbylevel4");
            adev.sensorprotecttime = "1";
            adev.sensortimeout = b.getString("timeout");
            adev.sensoronoff = "1";
            adev.sensorruleaction = (setOnOff == 1) ? "1" : (setOnOff == 2) ? "5" : "2";
            adev.sensorrulecheck = "0";
            adev.sensorlightactivate = (byte) (start ? 1 : 0);
            // Alarm mode started turns the alarm notice on, with sensorctrl "0".
            if (setOnOff == 2 && start) {
                adev.sensorctrl = "0";
                adev.alarmnoticeactivate = 1;
            }
            adev.sensorsilenttimeup = b.getString("standbyoff");
            adev.sensorbusycount = b.getString("sensoroffrate");
            adev.sensorbusytimeup = b.getString("sensorofftimeup");
            adev.busysilentenable = (device != null) ? device.busysilentenable : 0;
            adev.alarmreportctrl = (start && setOnOff != 1) ? "1" : "0";
            adev.alarmreportnodelay = (start && setOnOff == 2) ? "1" : "0";
            adev.colortemp = (byte) colortemp;
            if (colortemp == 1) {
                adev.oncolor1 = b.getString("oncolor1");
                adev.onbright1 = b.getString("onbright1");
                adev.oncolor2 = b.getString("oncolor2");
                adev.onbright2 = b.getString("onbright2");
                adev.standbycolor1 = b.getString("standbycolor1");
                adev.standbybright1 = b.getString("standbybright1");
                adev.standbycolor2 = b.getString("standbycolor2");
                adev.standbybright2 = b.getString("standbybright2");
            }
            agw.devices.add(adev);

            String jsonrt = lumaniApp.SendReportSenorLightToServer(agw, 131);
            if (getActivity() == null) return;
            if (lumaniApp.isJSONValid(jsonrt) == false) {
                Log.d("MARKTEST", "MARKTEST:  server result: " + jsonrt);
                PostDialog(new LightOnOffNoNetworkDialog(this));
                return;
            }
            int[] rc = {255};
            String[] msg = {""};
            FindDevice(jsonrt, "reportsensorlight", "set_sensorlight", rc, msg);
            if (rc[0] != 0) {
                if (msg[0] == null || msg[0].compareTo("") == 0)
                    PostDialog(new LightOnOffDimmingSpeedFailDialog(this));
                else
                    PostDialog(new LightOnOffMessageDialog(this, msg[0]));
                return;
            }
            DoList(0);
            ShowView();
        }

        public void DoSensorLightInThread(final Bundle b) {
            new Thread(new Runnable() {
                public void run() {
                    DoSensorLight(b);
                }
            }).start();
        }

        /** Shows the on/off state and, for a dimmable device, its levels; safe from any thread. */
        public void ShowView() {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Red means on and green means off, as on the meter screen.
                    lightonoff_button_onoff.setBackgroundResource(currentOnOffState == 1 ? R.drawable.long_button_r : R.drawable.long_button_g);
                    if (device != null && device.dimming != null && device.dimming.compareTo("true") == 0) {
                        lightonoff_seekbar_linearlayout.setVisibility(View.VISIBLE);
                        String[] levels = {device.level1, device.level2, device.level3, device.level4};
                        for (int i = 0; i < 4; i++)
                            if (levels[i] != null && levels[i].matches("\\d+"))
                                lightonoff_seekbar[i].setProgress(Integer.valueOf(levels[i]));
                    } else {
                        lightonoff_seekbar_linearlayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.lightonoff_button_onoff)
                DoOnOffInThread(currentOnOffState == 0 ? "on" : "off");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        }

        /** Each bar is one channel; the four levels are sent together when a bar is let go. */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            DoDimmingInThread(String.valueOf(lightonoff_seekbar[0].getProgress()), String.valueOf(lightonoff_seekbar[1].getProgress()),
                    String.valueOf(lightonoff_seekbar[2].getProgress()), String.valueOf(lightonoff_seekbar[3].getProgress()));
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // SensorLightSettingActivity always answers RESULT_OK; "result" 0 is Cancel.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                Bundle bundle = intent.getExtras();
                int result = bundle.getInt("result");
                if (result == 1 || result == 2)
                    DoSensorLightInThread(bundle);
            }
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.light_on_off, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == R.id.lightonoff_action_sensorlight) {
                StartSensorLightSetting();
                return true;
            }
            if (item.getItemId() == R.id.lightonoff_action_lightsensor) {
                Intent it = new Intent(getActivity(), LightSensorActivity.class);
                it.putExtra("deviceid", indeviceid);
                it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The launching intent must carry extras; missing keys read as null (0 for the index).
            lumaniApp = (LumaniApp) getActivity().getApplicationContext();
            Bundle extras = getActivity().getIntent().getExtras();
            indeviceid = extras.getString("deviceid");
            indevicemac = extras.getString("devicemac");
            ingroupname = extras.getString("groupname");
            indisplayname = extras.getString("displayname");
            incurrentSelectIndex = extras.getInt("currentSelectIndex");
            return inflater.inflate(R.layout.fragment_light_on_off, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setHasOptionsMenu(true);
            String sheadtitle = "<font color='#FFFFFF'><b>" + getString(R.string.Light) + "</b></font>";
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml(sheadtitle));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
            // The display name is preferred over the device id, and the group name is appended.
            String displayname = "";
            if (indisplayname != null && indisplayname.compareTo("") != 0)
                displayname = indisplayname + " ";
            else if (indeviceid != null && indeviceid.compareTo("") != 0)
                displayname = indeviceid + " ";
            if (ingroupname != null && ingroupname.compareTo("") != 0)
                displayname = displayname + ingroupname + " ";
            sheadtitle = "<font color='#93F5FF'>" + displayname + "</font>";
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(sheadtitle));

            getView().findViewById(R.id.lightonoff_linearLayout).setBackgroundResource(R.drawable.cyancrystal);
            lightonoff_button_onoff = (Button) getView().findViewById(R.id.lightonoff_button_onoff);
            lightonoff_button_onoff.setBackgroundResource(R.drawable.long_button_g);
            lightonoff_button_onoff.setOnClickListener(this);
            lightonoff_seekbar_linearlayout = (LinearLayout) getView().findViewById(R.id.lightonoff_seekbar_linearlayout);
            int[] ids = {R.id.lightonoff_seekbar1, R.id.lightonoff_seekbar2, R.id.lightonoff_seekbar3, R.id.lightonoff_seekbar4};
            for (int i = 0; i < 4; i++) {
                lightonoff_seekbar[i] = (SeekBar) getView().findViewById(ids[i]);
                lightonoff_seekbar[i].setOnSeekBarChangeListener(this);
            }

            // Passes 1 so list failures are reported in dialogs.
            DoListInThread(1);
        }
    }
}
