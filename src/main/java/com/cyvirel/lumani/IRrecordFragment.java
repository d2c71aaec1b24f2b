/*
 * Shows which IR-code slots are stored for one device named by the activity's intent, and lets
 * supervisors record or send slots, switch between combined and single button layouts, and copy
 * codes via templates or to another device. Each server call runs on a new Thread through
 * LumaniApp, is parsed with Gson, and updates currentIridSet, current_irsingle or LumaniApp's
 * shared lists before redraws are posted with runOnUiThread. Picker flows pass through
 * irCodeHandler, which starts SingleSelectActivity; its answer returns in onActivityResult and
 * triggers the follow-up request. onCreateView must set lumaniApp and the in* fields before
 * onActivityCreated wires the views, and onStart reads the slots.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as click listener for the fixed buttons and labels and as item listener for both grids.
 * Grid cell taps are handled instead by listeners that the two adapters attach to each cell's text
 * view when they bind it.
 */
public class IRrecordFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Static, so it is shared by every instance and read directly by both adapters. "1" selects
     * the single layout with slot offset 0; any other value selects the combined layout, whose
     * offset then follows selectcooler. DoReadIR and DoReportIR overwrite it from server replies,
     * and the combine checkbox sets it locally.
     */
    public static String current_irsingle="0";  // 0: combine,  1: single
    private int currentSelectIndex=255;
    private int currentSelectIndex2=255;
    /**
     * Adapters for the two grids; ShowViewInUI calls notifyDataSetChanged on both so cells are
     * rebound with fresh colours and offsets.
     */
    private ViewAdapter viewAdapter;
    private ViewAdapter2 viewAdapter2;
    private GridView irrecord_gridview,irrecord_gridview2;
    /**
     * Labels of the first grid, "18" to "32", filled in onActivityCreated; its length is that
     * grid's cell count and the adapter returns 0 cells while it is null.
     */
    String[] applicationNames;
    /**
     * Labels of the second grid: "Auto" followed by "1" to "4".
     */
    String[] applicationNames2;

    /**
     * Button areas whose background DoIRdisplay sets to the red or green drawable; 3_1 and 3_2 are
     * only visible in single mode because setCombineButtonEnable(true) makes them GONE.
     */
    LinearLayout irrecord_linearLayout3_1;
    LinearLayout irrecord_linearLayout3_2;
    LinearLayout irrecord_linearLayout3_3;
    LinearLayout irrecord_linearLayout3_4;
    LinearLayout irrecord_linearLayout3_5;
    LinearLayout irrecord_linearLayout0_1;
    LinearLayout irrecord_linearLayout0_2;

    /**
     * Clickable labels inside those areas; onClick turns each one into a slot number using the
     * current mode offset.
     */
    TextView irrecord_textview3_1;
    TextView irrecord_textview3_2;
    TextView irrecord_textview3_3;
    TextView irrecord_textview3_4;
    TextView irrecord_textview3_5;
    TextView irrecord_textview0_1;
    TextView irrecord_textview0_2;


    Button  irrecord_copyto_button;
    Button  irrecord_clear_button;
    Button  irrecord_ok_button;


    /**
     * Slot table of totalIrid+1 entries indexed directly by slot number: "1" marks a slot with a
     * stored code, null an empty one. DoReadIR replaces it, DoIrcControl adds to it, and
     * DoIRdisplay and both adapters read it on the UI thread.
     */
    public String[] currentIridSet;
    /**
     * 1 while the cooler radio button is checked, 0 when heater is checked; it only affects the
     * offset while current_irsingle is not "1".
     */
    public int selectcooler=1;

    RadioButton           irrecord_cooler_radiobutton;
    RadioButton           irrecord_heater_radiobutton;
    /**
     * Checked stands for combined mode (current_irsingle "0"), unchecked for single mode ("1").
     */
    CheckBox           irrecord_checkBox_combine;

    /**
     * Static target of every request, copied from the hosting activity's intent extras in
     * onCreateView; creating a new instance overwrites them for all instances.
     */
    public static String indevicemac;
    public static String indeviceid;
    public static String ingroupname;
    public static String indisplayname;
    public static String inmacdisplayname;

    /**
     * Highest slot number handled; slot arrays hold totalIrid+1 entries so a slot number can be
     * its own index, and parsed slot numbers above 100 are ignored.
     */
    int totalIrid=100;
    /**
     * 0 makes slot taps send act "len", 1 makes them send "sent"; toggled by textview3_5.
     */
    int isPlay=0;
    /**
     * Becomes 1 after the first DoReadIR pass, whether or not it succeeded; until then radio and
     * checkbox changes only update local state and neither redraw nor report to the server.
     */
    int everReadIR=0;
    /**
     * Set by ifShowMenu: 0 when the menu is to be shown, 1 otherwise.
     */
    public int hidMenu=1;
    int showCheckBox=0;

    /**
     * Application object assigned in onCreateView; static so the adapters and worker threads can
     * reach it. It holds the server calls, the shared picker lists with their mutexes, the running
     * flag and the permission fields.
     */
    static  LumaniApp lumaniApp;

    private Handler mRedrawHandler = new Handler();

    /**
     * Posts an incoming message to irCodeHandler with its primitive as the what code, so
     * primitives 1 to 5 reach the matching handler case and any other value the default case.
     */
    public void irCodePutMessage(IrCodeIncomingMsg msg) {
        Message m = new Message();
        m.what = msg.primitive;
        m.obj = msg;
        irCodeHandler.sendMessage(m);
    }

    /**
     * Asks irCodeHandler to open the template picker: 1 copies to a template, 2 copies from one, 3
     * deletes one. Any other type leaves what at 0, which the handler's default case ignores.
     * Worker threads call it only after DoIrcCode has refilled ircode_array.
     */
    public void SendSingleselectTemplateMessage(int type){
        IrCodeIncomingMsg ircode_msg = new IrCodeIncomingMsg();
        ircode_msg.primitive = 0;
        Message m = new Message();
        if(type==1) m.what = 1;
        else if(type==2) m.what = 2;
        else if(type==3) m.what = 3;
        m.obj = ircode_msg;
        irCodeHandler.sendMessage(m);
    }

    /**
     * Queues a slot reread (what 4) through the handler; used after copy-from-template and clear
     * so the display matches the server.
     */
    public void SendReadIrMessage(){
        IrCodeIncomingMsg ircode_msg = new IrCodeIncomingMsg();
        ircode_msg.primitive = 0;
        Message m = new Message();
        m.what = 4;
        m.obj = ircode_msg;
        irCodeHandler.sendMessage(m);
    }

    /**
     * Queues the device picker (what 5) once DoReadAllIR has rebuilt ircode_aircon_list_array.
     */
    public void SendSingleselectDuplicateMessage(){
        IrCodeIncomingMsg ircode_msg = new IrCodeIncomingMsg();
        ircode_msg.primitive = 0;
        Message m = new Message();
        m.what = 5;
        m.obj = ircode_msg;
        irCodeHandler.sendMessage(m);
    }

    /**
     * what codes handled by irCodeHandler. Codes 1, 2, 3 and 5 each open SingleSelectActivity,
     * with request codes 1, 2, 3 and 4 respectively, so onActivityResult can tell the flows apart.
     */
    private static final int MSG_IRCOE_COPY_TO_TEMPLATE = 1;
    private static final int MSG_IRCOE_COPY_FROM_TEMPLATE = 2;
    private static final int MSG_DELETE_TEMPLATE = 3;
    private static final int MSG_READ_IR = 4;
    private static final int MSG_DUPLICATE_IR = 5;
    /**
     * Created with new Handler(), so it is bound to the Looper of the thread that constructs the
     * fragment; worker threads post here so pickers and rereads are started on that thread rather
     * than on their own.
     */
    protected Handler irCodeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Integer tInt = 0;
            int i;
            switch (msg.what) {
                case MSG_IRCOE_COPY_TO_TEMPLATE:
                    // The message object carries nothing the case uses; only the what code
                    // matters.
                    IrCodeIncomingMsg iMsg = (IrCodeIncomingMsg) msg.obj;
                    //iMsg should be ignored
                    lumaniApp.singleselectlist_array.clear();
                    // The picker list holds the same GwListArray objects as ircode_array.
                    for(i=0; i < lumaniApp.ircode_array.size(); i++) {
                        // Copied before the picker starts, so the picker and later
                        // onActivityResult work from the template list DoIrcCode just fetched.
                        GwListArray dngwlistScanGw = lumaniApp.ircode_array.get(i);
                        lumaniApp.singleselectlist_array.add(dngwlistScanGw);
                    }

                    // Request code 1: only this picker passes a name label and an empty edit
                    // field, so the user can type a new template name as well as pick an existing
                    // one.
                    StartSingleSlectActivity(0, null, null, getString(R.string.Template), 1, getString(R.string.OK), null, getString(R.string.Cancel), getString(R.string.Name), null, "", null, null, null,  0 );
                    break;
                case MSG_IRCOE_COPY_FROM_TEMPLATE:
                    iMsg = (IrCodeIncomingMsg) msg.obj;
                    //iMsg should be ignored
                    lumaniApp.singleselectlist_array.clear();
                    for(i=0; i < lumaniApp.ircode_array.size(); i++) {
                        GwListArray dngwlistScanGw = lumaniApp.ircode_array.get(i);
                        lumaniApp.singleselectlist_array.add(dngwlistScanGw);
                    }

                    // Request code 2 offers selection only; the chosen template is then copied
                    // onto this device.
                    StartSingleSlectActivity(0, null, null, getString(R.string.Template), 2, getString(R.string.OK), null, getString(R.string.Cancel), null, null, null, null, null, null, 0);
                    break;
                case MSG_DELETE_TEMPLATE:
                    iMsg = (IrCodeIncomingMsg) msg.obj;
                    //iMsg should be ignored
                    lumaniApp.singleselectlist_array.clear();
                    for(i=0; i < lumaniApp.ircode_array.size(); i++) {
                        GwListArray dngwlistScanGw = lumaniApp.ircode_array.get(i);
                        lumaniApp.singleselectlist_array.add(dngwlistScanGw);
                    }

                    // Request code 3 offers selection only; the chosen template is then deleted.
                    StartSingleSlectActivity(0, null, null, getString(R.string.Template), 3, getString(R.string.OK), null, getString(R.string.Cancel), null, null, null, null, null, null, 0);
                    break;
                case MSG_READ_IR:
                    // Reads without error dialogs (showErr 0) but with the progress bar.
                    DoReadIRinThread(0, 1);
                    break;
                case MSG_DUPLICATE_IR:
                    iMsg = (IrCodeIncomingMsg) msg.obj;
                    //iMsg should be ignored
                    lumaniApp.singleselectlist_array.clear();
                    // Lists the devices gathered by the last DoReadAllIR; the current device is
                    // skipped by id so it cannot be chosen as its own target.
                    for(i=0; i < lumaniApp.ircode_aircon_list_array.size(); i++) {
                        GwListArray dngwlistScanGw = lumaniApp.ircode_aircon_list_array.get(i);
                        if(dngwlistScanGw.deviceid.compareTo(indeviceid)==0) continue;
                        lumaniApp.singleselectlist_array.add(dngwlistScanGw);
                    }

                    // Request code 4; onActivityResult maps the chosen display name back to a
                    // device id.
                    StartSingleSlectActivity(0, null, null, getString(R.string.Device), 4, getString(R.string.OK), null, getString(R.string.Cancel), null, null, null, null, null, null, 0 );
                    break;
                default:

                    break;
            }
            super.handleMessage(msg);

        } ;

    };

    /**
     * Launches SingleSelectActivity with the given captions and options as extras; "result" and
     * "ch_id" start at 0 and the picker hands back its own values. requestCode decides which
     * branch of onActivityResult handles the answer, and CLEAR_TOP with SINGLE_TOP makes a picker
     * already on top receive the new intent instead of a second one being stacked.
     */
    public void StartSingleSlectActivity(int showImage, String text1, String text2, String text3, int requestCode, String ok1str, String ok2str, String cancelstr, String labeleditstr, String buttoneditstr, String editstr, String str1, String buttoneditstr2, String editstr2, int s_showCheckBox) {
        Intent i = new Intent(getActivity(), SingleSelectActivity.class);
        i.putExtra("showimage", showImage);
        i.putExtra("text1", text1);
        i.putExtra("text2", text2);
        i.putExtra("text3", text3);

        i.putExtra("result", (int) 0);
        i.putExtra("ch_id", 0);

        i.putExtra("ok1str", ok1str);
        i.putExtra("ok2str", ok2str);
        i.putExtra("cancelstr", cancelstr);
        i.putExtra("editstr", editstr);
        i.putExtra("labeleditstr", labeleditstr);
        i.putExtra("editstr2", editstr2);
        i.putExtra("buttoneditstr", buttoneditstr);
        i.putExtra("buttoneditstr2", buttoneditstr2);
        i.putExtra("showCheckBox", (int) s_showCheckBox);

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // rather than only to the activity.
        startActivityForResult(i, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result can arrive after the fragment has left its activity; getString and the worker
        // threads need the activity, so such results are dropped.
        if(getActivity()==null)  return;

        int tRsltSelect=0;
        Bundle extras=null;
        switch (requestCode) {
            case 1:		// MSG_IRCOE_COPY_TO_TEMPLATE
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK answer is expected to carry extras holding "result",
                    // "retItemName" and "retEdit".
                    extras = data.getExtras();
                    String str_msg = extras.getString("message");
                    String str_sel = extras.getString("retItemName");
                    String str_edit = extras.getString("retEdit");

                    tRsltSelect = extras.getInt("result");
                    String select_string=null;

                    // A "result" of 1 means the user confirmed; any other value sends nothing.
                    if(tRsltSelect==1) {  // Select ok
                        String input_name=null;
                        // Empty strings count as absent.
                        if(str_edit!=null && str_edit.compareTo("")!=0) input_name=str_edit;

                        // A chosen item wins over typed text. For example retItemName "" and
                        // retEdit "Room" give select_string "Room", while both empty leave it null
                        // and no request is made.
                        if(str_sel!=null && str_sel.compareTo("")!=0) select_string = str_sel;
                        else select_string = input_name;

                        if(select_string!=null) {
                            // flag 3 with extraflag 1 stores this device's codes under the given
                            // template name; DoIrcCode treats flag 3 as finished on a Done status,
                            // and no reread follows.
                            DoIrcCodeinThread(1, 0, 0, 0, 3, 1, select_string, null, "0", "0", null);
                        }
                    }
                }
                break;
            case 2:		// MSG_IRCOE_COPY_FROM_TEMPLATE
                if (resultCode == Activity.RESULT_OK) {
                    extras = data.getExtras();
                    String str_msg = extras.getString("message");
                    String str_sel = extras.getString("retItemName");
                    String str_edit = extras.getString("retEdit");

                    tRsltSelect = extras.getInt("result");
                    String select_string=null;

                    // Same selection rule as the copy-to branch, though this picker had no edit
                    // field to fill.
                    if(tRsltSelect==1) {  // Select ok
                        String input_name=null;
                        if(str_edit!=null && str_edit.compareTo("")!=0) input_name=str_edit;

                        if(str_sel!=null && str_sel.compareTo("")!=0) select_string = str_sel;
                        else select_string = input_name;

                        if(select_string!=null) {
                            // flag 4 applies the named template to this device; s_doReadIr 1 then
                            // queues a reread so the grids show the copied slots.
                            DoIrcCodeinThread(1, 0, 0, 1, 4, 0, select_string, null, "0", "0", null);
                        }
                    }
                }
                break;
            case 3:		// MSG_DELETE_TEMPLATE
                if (resultCode == Activity.RESULT_OK) {
                    extras = data.getExtras();
                    String str_msg = extras.getString("message");
                    String str_sel = extras.getString("retItemName");
                    String str_edit = extras.getString("retEdit");

                    tRsltSelect = extras.getInt("result");
                    String select_string=null;

                    if(tRsltSelect==1) {  // Select ok
                        String input_name=null;
                        if(str_edit!=null && str_edit.compareTo("")!=0) input_name=str_edit;

                        if(str_sel!=null && str_sel.compareTo("")!=0) select_string = str_sel;
                        else select_string = input_name;

                        if(select_string!=null) {
                            // flag 5 deletes the named template; no reread is requested.
                            DoIrcCodeinThread(1, 0, 0, 0, 5, 0, select_string, null, "0", "0", null);
                        }
                    }
                }
                break;
            case 4:		// MSG_DUPLICATE_IR
                if (resultCode == Activity.RESULT_OK) {
                    extras = data.getExtras();
                    String str_msg = extras.getString("message");
                    String str_sel = extras.getString("retItemName");
                    String str_edit = extras.getString("retEdit");

                    tRsltSelect = extras.getInt("result");
                    String select_string_deviceid=null;


                    if(tRsltSelect==1) {  // Select ok
                        // The picker returns the display name built in DoReadAllIR, so the device
                        // id is found by scanning the list it showed; the first entry with that
                        // exact name wins and an unmatched name sends nothing.
                        if(str_sel!=null && str_sel.compareTo("")!=0) {
                            int k;
                            for(k=0; k<lumaniApp.singleselectlist_array.size(); k++) {
                                if(lumaniApp.singleselectlist_array.get(k).name.compareTo(str_sel)==0) {
                                    select_string_deviceid = lumaniApp.singleselectlist_array.get(k).deviceid;
                                    break;
                                }
                            }
                        }

                        if(select_string_deviceid!=null) {
                            // flag 7 sends this device as the source and the chosen id as
                            // s_deviceid; the template arguments stay null.
                            DoIrcCodeinThread(1, 0, 0, 0, 7, 0, null, null, null, null,select_string_deviceid);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * true gives the combined layout: linearLayout2, 3_1 and 3_2 become GONE and free their space,
     * 3_4_1 and 3_4_2 become INVISIBLE but keep theirs, and 0_1_2 is shown. false reverses each of
     * these, with 3_4_1 and 3_4_2 GONE and 0_1_2 INVISIBLE. It needs getView(), so it can only run
     * while the fragment's view exists.
     */
    public void setCombineButtonEnable(boolean enable) {
        if(enable==true) {
            LinearLayout layout = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout2);
            layout.setVisibility(View.GONE);
            layout = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout3_1);
            layout.setVisibility(View.GONE);
            layout = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout3_2);
            layout.setVisibility(View.GONE);
            layout = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout3_4_1);
            layout.setVisibility(View.INVISIBLE);
            layout = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout3_4_2);
            layout.setVisibility(View.INVISIBLE);
            layout = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout0_1_2);
            layout.setVisibility(View.VISIBLE);

        }
        else {
            LinearLayout layout = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout2);
            layout.setVisibility(View.VISIBLE);
            layout = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout3_1);
            layout.setVisibility(View.VISIBLE);
            layout = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout3_2);
            layout.setVisibility(View.VISIBLE);
            layout = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout3_4_1);
            layout.setVisibility(View.GONE);
            layout = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout3_4_2);
            layout.setVisibility(View.GONE);
            layout = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout0_1_2);
            layout.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Colours the fixed buttons from the slot table: red when the slot holds "1", green otherwise.
     * Each mode looks only at the slots onClick would send in that mode. It ends by syncing the
     * combine checkbox and layout with current_irsingle.
     */
    public void DoIRdisplay(String[] current_irids) {
        int i;
        int enable_start=0;

        // Mode index: 2 for single, 0 for combined cooler, 1 for combined heater; onClick and both
        // adapters use the same rule.
        if(current_irsingle!=null && current_irsingle.compareTo("1")==0) enable_start=2;
        else {
            if(selectcooler==1) enable_start=0; // cooler
            else if(selectcooler==0) enable_start=1; // heater
        }


        for(i=0; i<current_irids.length; i++) {

            // Slots checked per mode: cooler 31, 32, 55, 56; heater 61, 32, 55, 56; single 1, 2,
            // 23, 24, 25, 26. Heater shares 32, 55 and 56 with cooler because onClick lowers the
            // heater offset by 30 for those buttons, e.g. heater fan sends 25+60-30=55.
            if((enable_start==0 && ((i==31) || (i==32) || (i==55) || (i==56)) )
                    || (enable_start==1 && ((i==61) || (i==32) || (i==55) || (i==56)) )
                    || (enable_start==2 && ((i==1) || (i==2)  || (i==23) || (i==24) || (i==25) || (i==26)) ) ) {

                // The first button's slot (1, 31 or 61 by mode) colours linearLayout0_1.
                switch (i) {
                    case 1:
                    case 31:
                    case 61:
                        if(current_irids[i]!=null && current_irids[i].compareTo("1")==0) irrecord_linearLayout0_1.setBackgroundResource(R.drawable.blank_r);
                        else irrecord_linearLayout0_1.setBackgroundResource(R.drawable.blank_g);
                        break;

                    // The second button's slot is 2 in single mode and 32 in both combined modes.
                    case 2:
                    case 32:
                        if(current_irids[i]!=null && current_irids[i].compareTo("1")==0) irrecord_linearLayout0_2.setBackgroundResource(R.drawable.blank_r);
                        else irrecord_linearLayout0_2.setBackgroundResource(R.drawable.blank_g);
                        break;

                    // Slots 23 and 24 are only checked in single mode, the only mode in which
                    // areas 3_1 and 3_2 are visible.
                    case 23:
                        if(current_irids[i]!=null && current_irids[i].compareTo("1")==0) irrecord_linearLayout3_1.setBackgroundResource(R.drawable.cooler_btn_r);
                        else irrecord_linearLayout3_1.setBackgroundResource(R.drawable.cooler_btn_g);
                        break;
                    case 24:
                        if(current_irids[i]!=null && current_irids[i].compareTo("1")==0) irrecord_linearLayout3_2.setBackgroundResource(R.drawable.heater_btn_r);
                        else irrecord_linearLayout3_2.setBackgroundResource(R.drawable.heater_btn_g);
                        break;
                    // Slot 25 in single mode, 55 in either combined mode.
                    case 25:
                    case 55:
                        if(current_irids[i]!=null && current_irids[i].compareTo("1")==0) irrecord_linearLayout3_3.setBackgroundResource(R.drawable.fan_btn_r);
                        else irrecord_linearLayout3_3.setBackgroundResource(R.drawable.fan_btn_g);
                        break;
                    // Slot 26 in single mode, 56 in either combined mode.
                    case 26:
                    case 56:
                        if(current_irids[i]!=null && current_irids[i].compareTo("1")==0) irrecord_linearLayout3_4.setBackgroundResource(R.drawable.dehumid_btn_r);
                        else irrecord_linearLayout3_4.setBackgroundResource(R.drawable.dehumid_btn_g);
                        break;

                    default:
                        break;
                }
            }
        }
        //checkbox
        if(current_irsingle!=null && current_irsingle.compareTo("")!=0) {
            // setChecked runs the checkbox listener only when the state actually changes; if
            // everReadIR is already 1 that listener then also reports the mode to the server.
            if(current_irsingle.compareTo("1")==0) {
                irrecord_checkBox_combine.setChecked(false);
                setCombineButtonEnable(false);
            }
            else {
                irrecord_checkBox_combine.setChecked(true);
                setCombineButtonEnable(true);
            }
        }
        else {
            // A null or empty mode is displayed as combined, while current_irsingle itself is left
            // unchanged.
            irrecord_checkBox_combine.setChecked(true);
            setCombineButtonEnable(true);
        }
    }

    /**
     * Runs DoReadAllIR on a new thread. s_firsttime 1 wraps the work in the progress bar and skips
     * it once the fragment is destroyed; s_select_action 1 then opens the device picker through
     * the handler.
     */
    public void DoReadAllIRinThread(final int s_showErr,  final int s_firsttime, final int s_select_action) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                if(s_firsttime==1) {
                    // Only first-time runs check the running flag before the request is made.
                    if(lumaniApp.alreadyRunIRrecordFragment==0) return;
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity is checked again inside the UI runnable because it
                                // may have gone between posting and running.
                                if(getActivity()!=null) {
                                    ProgressBar loadingProgress = (ProgressBar)getActivity().findViewById(R.id.IRrecordloadingProgress);
                                    if(loadingProgress!=null) loadingProgress.setVisibility(View.VISIBLE);
                                }
                            }});
                    }
                }

                // Blocks this worker thread until the server call and parsing finish.
                DoReadAllIR(s_showErr);

                if(s_select_action==1) { // duplicate
                    // Posted even when the read failed or the activity was gone, in which case the
                    // picker lists whatever ircode_aircon_list_array already held.
                    SendSingleselectDuplicateMessage();
                }

                // After onDestroy the progress bar is not touched again.
                if(lumaniApp.alreadyRunIRrecordFragment==0) return;

                if(s_firsttime==1) {
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressBar loadingProgress = (ProgressBar)getActivity().findViewById(R.id.IRrecordloadingProgress);
                                if(loadingProgress!=null) loadingProgress.setVisibility(View.INVISIBLE);
                            }});
                    }
                }
            }

        });
        thread.start();
    }
    /**
     * Lists IR data for every device by sending empty MAC and id, then rebuilds
     * ircode_aircon_list_array with one GwListArray per device entry that has an id. The list is
     * cleared only when the reply contains at least one gateway, so a failed or empty reply keeps
     * the previous list. With showErr 1 a failure shows a dialog with the server's message, or
     * NoNetworkConnection when the reply is not valid JSON.
     */
    public void DoReadAllIR(int showErr) {
        String action = "listir";
        String irkind = lumaniApp.IRC_ADJUSTMODEL;


        String SendServerResult = null;
        // Synchronous network call on the calling worker thread; the remaining arguments are
        // neutral values.
        SendServerResult = lumaniApp.SendListIRActionToServer(action, "", "", "", 0, irkind, 0, 0, "");

        // Everything below uses getString or getActivity, so the reply is discarded when no
        // activity is attached.
        if(getActivity()==null) return;

        int finish=0;
        // Replies are only handled when connectionKind is 0; otherwise the call ends without any
        // dialog.
        if(lumaniApp.connectionKind == 0) {
            if(lumaniApp.isJSONValid(SendServerResult)) {
                // Shown when no usable data arrives; replaced by the last device's status text or
                // by the Fail message.
                String errmsg = getString(R.string.NoDataFound);

                Gson gson = new Gson();
                LumaniApp.Lumani_Gw_Response lumaniResponseList = gson.fromJson(SendServerResult, LumaniApp.Lumani_Gw_Response.class);
                // A reply without lumaniResponse, or for a different action, is treated like one
                // with no data.
                if(lumaniResponseList!=null && lumaniResponseList.lumaniResponse!=null && lumaniResponseList.lumaniResponse.action!=null
                        && lumaniResponseList.lumaniResponse.action.compareTo(action)==0) {
                    if(lumaniResponseList.lumaniResponse.status.compareTo("Done")==0) {

                        if(lumaniResponseList.gwResponseList!=null && lumaniResponseList.gwResponseList.size()!=0) {
                            // Cleared under the same mutex that guards each add below.
                            synchronized (lumaniApp.mutexIrCodeAirConList) {
                                lumaniApp.ircode_aircon_list_array.clear();
                                finish= 0;
                            }
                            String tResultStatus=null;
                            for(int by_i=0; by_i<lumaniResponseList.gwResponseList.size(); by_i++)
                            {
                                for(int by_j=0; by_j<lumaniResponseList.gwResponseList.get(by_i).devices.size(); by_j++)
                                {

                                    // Device entries without an id are skipped and never reach the
                                    // picker.
                                    if(lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).deviceid!=null) {
                                        int scan_resultcode = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).resultcode;
                                        // A device code of 247 defers to the gateway's own code
                                        // when that is non-zero; e.g. device code 247 with gateway
                                        // code 5 reports the text looked up for 5, while device
                                        // code 247 with gateway code 0 reports the text for 247.
                                        if(scan_resultcode==247 && lumaniResponseList.gwResponseList.get(by_i).resultcode!=0) {
                                            int scan_mac_resultcode = lumaniResponseList.gwResponseList.get(by_i).resultcode;
                                            // An empty lookup result falls back to the status text
                                            // the server sent.
                                            tResultStatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(scan_mac_resultcode);
                                            if(tResultStatus.compareTo("")==0) {
                                                tResultStatus =lumaniResponseList.gwResponseList.get(by_i).resultstatus;
                                            }
                                        }
                                        else {
                                            tResultStatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(scan_resultcode);
                                            if(tResultStatus.compareTo("")==0) {
                                                tResultStatus =lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).resultstatus;
                                            }
                                        }
                                        // errmsg ends as the last device's status, but it is only
                                        // shown when no device was added.
                                        errmsg = tResultStatus;


                                        // name becomes the first usable value of device display
                                        // name, alias and device id, where null, "N/A" and "" are
                                        // unusable, followed by one space; e.g. display name "N/A"
                                        // and alias "Lab" give "Lab ". The device picker shows
                                        // these names and onActivityResult matches them exactly.
                                        GwListArray dngwlistScanGw = new GwListArray();
                                        dngwlistScanGw.name = "";
                                        if(lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).displayname!=null
                                                && lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).displayname.compareTo("N/A")!=0
                                                && lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).displayname.compareTo("")!=0) {
                                            dngwlistScanGw.name = dngwlistScanGw.name + lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).displayname + " ";
                                        }
                                        if(dngwlistScanGw.name.compareTo("")==0 &&
                                                lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).alias!=null
                                                && lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).alias.compareTo("N/A")!=0
                                                && lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).alias.compareTo("")!=0) {
                                            dngwlistScanGw.name = dngwlistScanGw.name + lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).alias + " ";
                                        }
                                        if(dngwlistScanGw.name.compareTo("")==0 &&
                                                lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).deviceid!=null
                                                && lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).deviceid.compareTo("N/A")!=0
                                                && lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).deviceid.compareTo("")!=0) {
                                            dngwlistScanGw.name = dngwlistScanGw.name + lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).deviceid + " ";
                                        }

                                        // description is the gateway's display name, else its MAC,
                                        // with the same rules and trailing space.
                                        dngwlistScanGw.description = "";
                                        if(lumaniResponseList.gwResponseList.get(by_i).displayname!=null
                                                && lumaniResponseList.gwResponseList.get(by_i).displayname.compareTo("N/A")!=0
                                                && lumaniResponseList.gwResponseList.get(by_i).displayname.compareTo("")!=0) {
                                            dngwlistScanGw.description = dngwlistScanGw.description + lumaniResponseList.gwResponseList.get(by_i).displayname + " ";
                                        }
                                        if(dngwlistScanGw.description.compareTo("")==0 &&
                                                lumaniResponseList.gwResponseList.get(by_i).devicemac!=null
                                                && lumaniResponseList.gwResponseList.get(by_i).devicemac.compareTo("N/A")!=0
                                                && lumaniResponseList.gwResponseList.get(by_i).devicemac.compareTo("")!=0) {
                                            dngwlistScanGw.description = dngwlistScanGw.description + lumaniResponseList.gwResponseList.get(by_i).devicemac + " ";
                                        }

                                        // gw and device refer to the reply's own objects.
                                        dngwlistScanGw.gw = lumaniResponseList.gwResponseList.get(by_i);
                                        dngwlistScanGw.gw.devicemac = lumaniResponseList.gwResponseList.get(by_i).devicemac;
                                        dngwlistScanGw.gw.resultcode = lumaniResponseList.gwResponseList.get(by_i).resultcode;
                                        dngwlistScanGw.gw.resultstatus = lumaniResponseList.gwResponseList.get(by_i).resultstatus;

                                        // deviceid is what onActivityResult sends as the copy
                                        // target.
                                        dngwlistScanGw.deviceid = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).deviceid;
                                        dngwlistScanGw.device = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j);
                                        dngwlistScanGw.resultcode = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).resultcode;
                                        dngwlistScanGw.resultstatus = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).resultstatus;

                                        // Each add is locked separately, so another thread can see
                                        // a partly rebuilt list.
                                        synchronized(lumaniApp.mutexIrCodeAirConList) {
                                            lumaniApp.ircode_aircon_list_array.add(dngwlistScanGw);
                                            // One added device is enough for the read to count as
                                            // successful and suppress the error dialog.
                                            finish = 1;
                                        }
                                    }
                                }
                            }

                        }

                    }
                    else if(lumaniResponseList.lumaniResponse.status.compareTo("Fail")==0) {
                        // Fail replies carry a top-level result code, looked up and falling back
                        // to the server message the same way.
                        int scan_resultcode = lumaniResponseList.lumaniResponse.result;
                        String tResultStatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(scan_resultcode);
                        if(tResultStatus.compareTo("")==0) {
                            tResultStatus =lumaniResponseList.lumaniResponse.message;
                        }
                        errmsg = tResultStatus;
                    }
                }

                // With showErr 0 a failure is silent.
                if (finish == 0) {
                    if(showErr == 1){
                        final String msg = errmsg;
                        if(getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(msg)
                                        .setNegativeButton(getString(R.string.OK),null).show();
                            }
                        });
                    }

                }
                else {
                    if(getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
            else {
                // Invalid JSON, including a null reply, is logged and reported as no network
                // connection.
                if(showErr == 1){
                    Log.d("DEVTEST", "DEVTEST:  server result: " + SendServerResult);
                    if(getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.NoNetworkConnection))
                                    .setNegativeButton(getString(R.string.OK),null).show();
                        }
                    });
                }
            }
        }

    }

    /**
     * Runs DoReadIR on a new thread, with the progress bar when s_firsttime is 1. everReadIR is
     * set after the read whatever its outcome, which lets radio and checkbox changes redraw and
     * report from then on.
     */
    public void DoReadIRinThread(final int s_showErr,  final int s_firsttime) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(s_firsttime==1) {
                    if(lumaniApp.alreadyRunIRrecordFragment==0) return;
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(getActivity()!=null) {
                                    ProgressBar loadingProgress = (ProgressBar)getActivity().findViewById(R.id.IRrecordloadingProgress);
                                    if(loadingProgress!=null) loadingProgress.setVisibility(View.VISIBLE);
                                }
                            }});
                    }
                }

                DoReadIR(s_showErr);
                // Written on the worker thread while the UI thread reads it in the listeners.
                everReadIR=1;

                if(lumaniApp.alreadyRunIRrecordFragment==0) return;

                if(s_firsttime==1) {
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressBar loadingProgress = (ProgressBar)getActivity().findViewById(R.id.IRrecordloadingProgress);
                                if(loadingProgress!=null) loadingProgress.setVisibility(View.INVISIBLE);
                            }});
                    }

                }

            }

        });
        thread.start();
    }
    /**
     * Reads the slot list for this device only; the matching entry with result code 0 replaces
     * currentIridSet. Each non-empty irIdN value is a slot number, not a flag, so "31" in any
     * irIdN field marks slot 31. On success, or when the status text is "No irlist item", the
     * table is redrawn on the UI thread; other failures leave the old table on screen.
     */
    public void DoReadIR(int showErr) {
        String action = "listir";
        String irkind = lumaniApp.IRC_ADJUSTMODEL;


        String SendServerResult = null;
        // Scoped to indevicemac and indeviceid, unlike DoReadAllIR.
        SendServerResult = lumaniApp.SendListIRActionToServer(action, "", indevicemac, indeviceid, 0, irkind, 0, 0, "");

        // Without an activity the reply is dropped, so currentIridSet is left unchanged.
        if(getActivity()==null) return;

        int finish=0;
        if(lumaniApp.connectionKind == 0) {
            if(lumaniApp.isJSONValid(SendServerResult)) {
                // Default text when no matching device entry arrives.
                String errmsg = getString(R.string.NoDataFound);

                Gson gson = new Gson();
                LumaniApp.Lumani_Gw_Response lumaniResponseList = gson.fromJson(SendServerResult, LumaniApp.Lumani_Gw_Response.class);
                if(lumaniResponseList!=null && lumaniResponseList.lumaniResponse!=null && lumaniResponseList.lumaniResponse.action!=null
                        && lumaniResponseList.lumaniResponse.action.compareTo(action)==0) {
                    // status is not null-checked here, unlike in DoIrcCode.
                    if(lumaniResponseList.lumaniResponse.status.compareTo("Done")==0) {

                        if(lumaniResponseList.gwResponseList!=null && lumaniResponseList.gwResponseList.size()!=0) {
                            finish= 0;

                            String tResultStatus=null;
                            for(int by_i=0; by_i<lumaniResponseList.gwResponseList.size(); by_i++)
                            {

                                for(int by_j=0; by_j<lumaniResponseList.gwResponseList.get(by_i).devices.size(); by_j++)
                                {

                                    // Entries for other devices in the reply are skipped.
                                    if(lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).deviceid!=null &&
                                            lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).deviceid.compareTo(indeviceid)==0) {
                                        int scan_resultcode = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).resultcode;
                                        // Same 247 rule as DoReadAllIR: the gateway's non-zero
                                        // code replaces the device's for the status text.
                                        if(scan_resultcode==247 && lumaniResponseList.gwResponseList.get(by_i).resultcode!=0) {
                                            int scan_mac_resultcode = lumaniResponseList.gwResponseList.get(by_i).resultcode;
                                            tResultStatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(scan_mac_resultcode);
                                            if(tResultStatus.compareTo("")==0) {
                                                tResultStatus =lumaniResponseList.gwResponseList.get(by_i).resultstatus;
                                            }
                                        }
                                        else {
                                            tResultStatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(scan_resultcode);
                                            if(tResultStatus.compareTo("")==0) {
                                                tResultStatus =lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).resultstatus;
                                            }
                                        }
                                        errmsg = tResultStatus;

                                        // Only result code 0 replaces the table; any other code
                                        // keeps the previous slots and only sets the status text
                                        // shown on failure.
                                        if(scan_resultcode==0) {

                                            // Both arrays are wiped first so slots missing from
                                            // the reply show as empty; index 0 of aircon_irid_list
                                            // is never filled, as the reply fields start at irId1.
                                            String[] aircon_irid_list = new String[totalIrid+1];
                                            int iii;
                                            for(iii=0; iii<totalIrid+1; iii++) {
                                                aircon_irid_list[iii]=null;
                                                currentIridSet[iii]=null;
                                            }
                                            // The device reply exposes irId1 to irId100 as
                                            // separate fields, copied into positions 1 to 100 so
                                            // one loop can scan them.
                                            aircon_irid_list[1] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId1;
                                            aircon_irid_list[2] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId2;
                                            aircon_irid_list[3] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId3;
                                            aircon_irid_list[4] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId4;
                                            aircon_irid_list[5] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId5;
                                            aircon_irid_list[6] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId6;
                                            aircon_irid_list[7] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId7;
                                            aircon_irid_list[8] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId8;
                                            aircon_irid_list[9] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId9;
                                            aircon_irid_list[10] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId10;
                                            aircon_irid_list[11] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId11;
                                            aircon_irid_list[12] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId12;
                                            aircon_irid_list[13] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId13;
                                            aircon_irid_list[14] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId14;
                                            aircon_irid_list[15] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId15;
                                            aircon_irid_list[16] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId16;
                                            aircon_irid_list[17] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId17;
                                            aircon_irid_list[18] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId18;
                                            aircon_irid_list[19] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId19;
                                            aircon_irid_list[20] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId20;
                                            aircon_irid_list[21] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId21;
                                            aircon_irid_list[22] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId22;
                                            aircon_irid_list[23] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId23;
                                            aircon_irid_list[24] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId24;
                                            aircon_irid_list[25] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId25;
                                            aircon_irid_list[26] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId26;
                                            aircon_irid_list[27] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId27;
                                            aircon_irid_list[28] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId28;
                                            aircon_irid_list[29] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId29;
                                            aircon_irid_list[30] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId30;
                                            aircon_irid_list[31] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId31;
                                            aircon_irid_list[32] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId32;
                                            aircon_irid_list[33] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId33;
                                            aircon_irid_list[34] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId34;
                                            aircon_irid_list[35] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId35;
                                            aircon_irid_list[36] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId36;
                                            aircon_irid_list[37] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId37;
                                            aircon_irid_list[38] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId38;
                                            aircon_irid_list[39] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId39;
                                            aircon_irid_list[40] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId40;
                                            aircon_irid_list[41] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId41;
                                            aircon_irid_list[42] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId42;
                                            aircon_irid_list[43] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId43;
                                            aircon_irid_list[44] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId44;
                                            aircon_irid_list[45] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId45;
                                            aircon_irid_list[46] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId46;
                                            aircon_irid_list[47] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId47;
                                            aircon_irid_list[48] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId48;
                                            aircon_irid_list[49] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId49;
                                            aircon_irid_list[50] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId50;
                                            aircon_irid_list[51] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId51;
                                            aircon_irid_list[52] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId52;
                                            aircon_irid_list[53] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId53;
                                            aircon_irid_list[54] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId54;
                                            aircon_irid_list[55] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId55;
                                            aircon_irid_list[56] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId56;
                                            aircon_irid_list[57] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId57;
                                            aircon_irid_list[58] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId58;
                                            aircon_irid_list[59] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId59;
                                            aircon_irid_list[60] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId60;
                                            aircon_irid_list[61] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId61;
                                            aircon_irid_list[62] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId62;
                                            aircon_irid_list[63] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId63;
                                            aircon_irid_list[64] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId64;
                                            aircon_irid_list[65] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId65;
                                            aircon_irid_list[66] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId66;
                                            aircon_irid_list[67] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId67;
                                            aircon_irid_list[68] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId68;
                                            aircon_irid_list[69] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId69;
                                            aircon_irid_list[70] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId70;
                                            aircon_irid_list[71] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId71;
                                            aircon_irid_list[72] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId72;
                                            aircon_irid_list[73] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId73;
                                            aircon_irid_list[74] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId74;
                                            aircon_irid_list[75] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId75;
                                            aircon_irid_list[76] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId76;
                                            aircon_irid_list[77] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId77;
                                            aircon_irid_list[78] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId78;
                                            aircon_irid_list[79] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId79;
                                            aircon_irid_list[80] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId80;
                                            aircon_irid_list[81] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId81;
                                            aircon_irid_list[82] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId82;
                                            aircon_irid_list[83] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId83;
                                            aircon_irid_list[84] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId84;
                                            aircon_irid_list[85] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId85;
                                            aircon_irid_list[86] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId86;
                                            aircon_irid_list[87] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId87;
                                            aircon_irid_list[88] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId88;
                                            aircon_irid_list[89] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId89;
                                            aircon_irid_list[90] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId90;
                                            aircon_irid_list[91] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId91;
                                            aircon_irid_list[92] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId92;
                                            aircon_irid_list[93] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId93;
                                            aircon_irid_list[94] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId94;
                                            aircon_irid_list[95] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId95;
                                            aircon_irid_list[96] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId96;
                                            aircon_irid_list[97] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId97;
                                            aircon_irid_list[98] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId98;
                                            aircon_irid_list[99] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId99;
                                            aircon_irid_list[100] = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId100;

                                            // Example: irId1 "31" and irId2 "55" set
                                            // currentIridSet[31] and currentIridSet[55] to "1"; a
                                            // value such as "120" is above totalIrid and ignored.
                                            for(iii=0; iii<totalIrid+1; iii++) {
                                                if(aircon_irid_list[iii]!=null && aircon_irid_list[iii].compareTo("")!=0) {
                                                    Integer itemp_irid = Integer.parseInt(aircon_irid_list[iii], 10);
                                                    if(itemp_irid.intValue()<=totalIrid) currentIridSet[itemp_irid.intValue()]="1";
                                                }
                                            }
                                            // The reply's irsingle replaces current_irsingle only
                                            // when it is non-empty; the checkbox follows on the
                                            // next DoIRdisplay.
                                            if(lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irsingle!=null
                                                    && lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irsingle.compareTo("")!=0){
                                                current_irsingle=lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irsingle;
                                            }

                                            // Marks success so the error dialog is skipped and the
                                            // redraw branch runs.
                                            finish = 1;

                                        }

                                    }
                                }
                            }

                        }

                    }
                    else if(lumaniResponseList.lumaniResponse.status.compareTo("Fail")==0) {
                        int scan_resultcode = lumaniResponseList.lumaniResponse.result;
                        String tResultStatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(scan_resultcode);
                        if(tResultStatus.compareTo("")==0) {
                            tResultStatus =lumaniResponseList.lumaniResponse.message;
                        }
                        errmsg = tResultStatus;
                    }
                }

                // Failure path: show the error if requested, then decide whether the table should
                // be cleared.
                if (finish == 0) {
                    if(showErr == 1){
                        final String msg = errmsg;
                        if(getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(msg)
                                        .setNegativeButton(getString(R.string.OK),null).show();
                            }
                        });
                    }

                    // For this exact status text the table is cleared and redrawn even though the
                    // read did not succeed, so slots from an earlier read do not stay red.
                    if(errmsg.compareTo("No irlist item")==0) {
                        int i;
                        for(i=0; i<totalIrid+1; i++) {
                            currentIridSet[i]=null;
                        }

                        if(getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowViewInUI();
                            }
                        });
                    }

                }
                else {
                    // Redraw on the UI thread because the views may only be touched there.
                    if(getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowViewInUI();
                        }
                    });
                }
            }
            else {
                // Invalid JSON, including a null reply, is logged and reported as no network
                // connection.
                if(showErr == 1){
                    Log.d("DEVTEST", "DEVTEST:  server result: " + SendServerResult);
                    if(getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.NoNetworkConnection))
                                    .setNegativeButton(getString(R.string.OK),null).show();
                        }
                    });
                }
            }
        }

    }

    /**
     * Worker wrapper for DoIrcCode with the progress bar. When s_showSelect is 1 it posts the
     * template picker for s_select_action, and when s_doReadIr is 1 it queues a reread. The order
     * matters: the handler copies ircode_array into the picker list, and DoIrcCode has finished
     * filling it before either message is posted.
     */
    public void DoIrcCodeinThread(final int s_showErr,  final int s_showSelect, final int s_select_action, final int s_doReadIr, final int s_flag, final int s_extraflag, final String s_templatename, final String s_templateindex, final String s_iraccessrole, final String s_irkind, final String s_deviceid2) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Unlike the read wrappers, this running check applies on every call, not only
                // first-time ones.
                if(lumaniApp.alreadyRunIRrecordFragment==0) return;

                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity()!=null) {
                                ProgressBar loadingProgress = (ProgressBar)getActivity().findViewById(R.id.IRrecordloadingProgress);
                                if(loadingProgress!=null) loadingProgress.setVisibility(View.VISIBLE);
                            }
                        }});
                }

                // Blocks until the server replies; ircode_array holds the new template list, or is
                // empty, once it returns.
                DoIrcCode(s_showErr, s_flag, s_extraflag, s_templatename, s_templateindex, s_iraccessrole, s_irkind, s_deviceid2);

                // Posted even when DoIrcCode failed, in which case the picker opens with an empty
                // list.
                if(s_showSelect==1) { // show to select

                    SendSingleselectTemplateMessage(s_select_action);

                }

                // Posted through the handler so the reread starts its own worker thread with the
                // progress bar.
                if(s_doReadIr==1) SendReadIrMessage();


                if(lumaniApp.alreadyRunIRrecordFragment==0) return;

                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBar loadingProgress = (ProgressBar)getActivity().findViewById(R.id.IRrecordloadingProgress);
                            if(loadingProgress!=null) loadingProgress.setVisibility(View.INVISIBLE);
                        }});
                }


            }

        });
        thread.start();
    }
    /**
     * Sends an "ircode" request for this device. s_flag 2 lists templates into ircode_array; flags
     * 3, 4 and 5 come from the template pickers, 6 from the clear button and 7 from the device
     * picker, and each of those counts as done on a Done status without reading any list. Errors
     * are shown only when showErr is 1.
     */
    public void DoIrcCode(int showErr, int s_flag, int s_extraflag, String s_templatename, String s_templateindex, String s_iraccessrole, String s_irkind, String s_deviceid) {

        String action = "ircode";
        synchronized(lumaniApp.mutexIrCodeList) {
            // Emptied before the request, so after any call other than a successful flag 2
            // listing, ircode_array stays empty.
            lumaniApp.ircode_array.clear();
        }

        String SendServerResult = null;
        // Synchronous network call carrying every template and target argument; null arguments are
        // passed through as they are.
        SendServerResult = lumaniApp.SendIrCodeActionToServer(action, indevicemac, indeviceid, s_flag, s_extraflag, s_templatename, s_templateindex, s_iraccessrole, s_irkind, s_deviceid);


        // Without an activity the reply is dropped after the request has already been sent.
        if (getActivity() == null) return;

        int finish = 0;
        if (lumaniApp.connectionKind == 0) {
            if (lumaniApp.isJSONValid(SendServerResult)) {
                String errmsg = getString(R.string.NoDataFound);

                Gson gson = new Gson();
                LumaniApp.Lumani_Gw_Response lumaniResponseList = gson.fromJson(SendServerResult, LumaniApp.Lumani_Gw_Response.class);
                if (lumaniResponseList != null && lumaniResponseList.lumaniResponse != null && lumaniResponseList.lumaniResponse.action != null
                        && lumaniResponseList.lumaniResponse.action.compareTo(action) == 0) {
                    if (lumaniResponseList.lumaniResponse.status != null && (lumaniResponseList.lumaniResponse.status.compareTo("Done") == 0)) {
                        // These operations need no list from the reply; a Done status is enough.
                        if (s_flag == 3 || s_flag == 4 || s_flag == 5 || s_flag == 6 || s_flag == 7) {
                            finish = 1;
                        } else {
                            // An empty or missing template list leaves finish at 0, so a listing
                            // with no templates shows NoDataFound when errors are enabled.
                            if (lumaniResponseList.miscResponseList != null && lumaniResponseList.miscResponseList.size() != 0) {

                                synchronized (lumaniApp.mutexIrCodeList) {
                                    lumaniApp.ircode_array.clear();
                                }

                                int k = 0;
                                for (k = 0; k < lumaniResponseList.miscResponseList.size(); k++) {
                                    GwListArray dngwlistScanGw = new GwListArray();
                                    dngwlistScanGw.name = "";

                                    // name falls back to "" when templatename is null or empty,
                                    // while templatename itself is copied as it came.
                                    if (lumaniResponseList.miscResponseList.get(k).templatename != null
                                            && lumaniResponseList.miscResponseList.get(k).templatename.compareTo("") != 0) {
                                        dngwlistScanGw.name = lumaniResponseList.miscResponseList.get(k).templatename;
                                    }

                                    // The template fields are kept so a later request can refer to
                                    // the chosen entry.
                                    dngwlistScanGw.templatename = lumaniResponseList.miscResponseList.get(k).templatename;
                                    dngwlistScanGw.templateindex = lumaniResponseList.miscResponseList.get(k).templateindex;
                                    dngwlistScanGw.iraccessrole = lumaniResponseList.miscResponseList.get(k).iraccessrole;
                                    dngwlistScanGw.irkind = lumaniResponseList.miscResponseList.get(k).irkind;


                                    // Each add is locked separately, matching the clear above.
                                    synchronized (lumaniApp.mutexIrCodeList) {
                                        lumaniApp.ircode_array.add(dngwlistScanGw);
                                    }
                                }
                                finish = 1;

                            }
                        }

                    } else if (lumaniResponseList.lumaniResponse.status.compareTo("Fail") == 0) {
                        // Fail replies carry a top-level result code, looked up like the device
                        // codes.
                        int scan_resultcode = lumaniResponseList.lumaniResponse.result;
                        String tResultStatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(scan_resultcode);
                        if (tResultStatus.compareTo("") == 0) {
                            tResultStatus = lumaniResponseList.lumaniResponse.message;
                        }
                        errmsg = tResultStatus;
                    }
                }

                if (finish == 0) {
                    if (showErr == 1) {
                        final String msg = errmsg;
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.Info))
                                            .setMessage(msg)
                                            .setNegativeButton(getString(R.string.OK), null).show();
                                }
                            });
                    }

                } else {
                    if (s_flag == 3) ;
                    else {
                        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            } else {
                // Invalid JSON, including a null reply, is logged and reported as no network
                // connection.
                if (showErr == 1) {
                    Log.d("DEVTEST", "DEVTEST:  server result: " + SendServerResult);
                    if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                        @Override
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
     * Redraws the fixed buttons and both grids from currentIridSet. notifyDataSetChanged makes the
     * adapters rebind their cells, which also recomputes the slot offset captured by each cell's
     * click listener. Must run on the UI thread.
     */
    public void ShowViewInUI() {
        DoIRdisplay(currentIridSet);
        viewAdapter.notifyDataSetChanged();
        viewAdapter2.notifyDataSetChanged();
    }

    /**
     * Posts ShowViewInUI to the UI thread so worker threads and listeners can call it; it does
     * nothing without an activity.
     */
    public void ShowView() {
        if(getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowViewInUI();
            }
        });
    }

    /**
     * Runs DoReportIR on a new thread and then calls ShowView whatever the outcome, so the layout
     * follows current_irsingle even if the server refused the change.
     */
    public void DoReportIRinThread(final int s_showErr, final int s_firsttime) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                if(s_firsttime==1) {
                    if(lumaniApp.alreadyRunIRrecordFragment==0) return;
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(getActivity()!=null) {
                                    ProgressBar loadingProgress = (ProgressBar)getActivity().findViewById(R.id.IRrecordloadingProgress);
                                    if(loadingProgress!=null) loadingProgress.setVisibility(View.VISIBLE);
                                }
                            }});
                    }
                }

                DoReportIR(s_showErr);


                // Called before the running check, but ShowView itself returns when no activity is
                // attached.
                ShowView();

                if(lumaniApp.alreadyRunIRrecordFragment==0) return;

                if(s_firsttime==1) {
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressBar loadingProgress = (ProgressBar)getActivity().findViewById(R.id.IRrecordloadingProgress);
                                if(loadingProgress!=null) loadingProgress.setVisibility(View.INVISIBLE);
                            }});
                    }
                }


            }

        });
        thread.start();
    }
    /**
     * Reports this device's current_irsingle to the server under the "reportir" action. When the
     * entry for this device comes back with result code 0, a non-empty irsingle in it replaces
     * current_irsingle. Errors are shown only when showErr is 1.
     */
    public void DoReportIR(int showErr) {
        // Gw_Response and devices_Response are inner classes of LumaniApp, hence the lumaniApp.new
        // syntax.
        LumaniApp.Gw_Response dngwReport = lumaniApp.new Gw_Response();
        dngwReport.devicemac = indevicemac;
        dngwReport.devices = new ArrayList<LumaniApp.devices_Response>();
        LumaniApp.devices_Response dnscankdevice = lumaniApp.new devices_Response();
        dnscankdevice.deviceid = indeviceid;
        dnscankdevice.irsingle = current_irsingle;
        dngwReport.devices.add(dnscankdevice);

        String irkind = lumaniApp.IRC_ADJUSTMODEL;

        String SendServerResult = null;
        // Synchronous network call; the remaining arguments are neutral values.
        SendServerResult = lumaniApp.SendReportIRActionToServer(dngwReport, irkind, "", "", "", 0);


        // Without an activity the reply is dropped, though the report has already been sent.
        if(getActivity()==null) return;

        int finish=0;
        if(lumaniApp.connectionKind == 0) {
            if(lumaniApp.isJSONValid(SendServerResult)) {
                String errmsg = getString(R.string.NoDataFound);
                Gson gson = new Gson();
                LumaniApp.Lumani_Gw_Response lumaniResponseList = gson.fromJson(SendServerResult, LumaniApp.Lumani_Gw_Response.class);
                // Only a reply for "reportir" is accepted; anything else counts as no data.
                if(lumaniResponseList!=null && lumaniResponseList.lumaniResponse!=null && lumaniResponseList.lumaniResponse.action!=null
                        && lumaniResponseList.lumaniResponse.action.compareTo("reportir")==0) {
                    if(lumaniResponseList.lumaniResponse.status.compareTo("Done")==0) {

                        String tResultStatus=null;
                        if(lumaniResponseList.gwResponseList!=null && lumaniResponseList.gwResponseList.size()!=0) {
                            finish= 0;

                            for(int by_i=0; by_i<lumaniResponseList.gwResponseList.size(); by_i++)
                            {
                                for(int by_j=0; by_j<lumaniResponseList.gwResponseList.get(by_i).devices.size(); by_j++)
                                {
                                    if(lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).deviceid!=null &&
                                            lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).deviceid.compareTo(indeviceid)==0) {
                                        int scan_resultcode = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).resultcode;
                                        // Same 247 rule: the gateway's non-zero code supplies the
                                        // status text.
                                        if(scan_resultcode==247 && lumaniResponseList.gwResponseList.get(by_i).resultcode!=0) {
                                            int scan_mac_resultcode = lumaniResponseList.gwResponseList.get(by_i).resultcode;
                                            tResultStatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(scan_mac_resultcode);
                                            if(tResultStatus.compareTo("")==0) {
                                                tResultStatus =lumaniResponseList.gwResponseList.get(by_i).resultstatus;
                                            }
                                        }
                                        else {
                                            tResultStatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(scan_resultcode);
                                            if(tResultStatus.compareTo("")==0) {
                                                tResultStatus =lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).resultstatus;
                                            }
                                        }
                                        errmsg = tResultStatus;
                                        // Only result code 0 counts as success and may update the
                                        // mode.
                                        if(scan_resultcode==0) {

                                            if(lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irsingle!=null
                                                    && lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irsingle.compareTo("")!=0){
                                                current_irsingle=lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irsingle;
                                            }
                                            finish=1;
                                        }
                                        // Stops at the first entry for this device in this
                                        // gateway; later gateways are still scanned.
                                        break;
                                    }
                                }
                            }
                        }

                    }
                    else if(lumaniResponseList.lumaniResponse.status.compareTo("Fail")==0) {
                        int scan_resultcode = lumaniResponseList.lumaniResponse.result;
                        String tResultStatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(scan_resultcode);
                        if(tResultStatus.compareTo("")==0) {
                            tResultStatus =lumaniResponseList.lumaniResponse.message;
                        }
                        errmsg = tResultStatus;
                    }
                }

                if (finish == 0) {
                    if(showErr == 1){
                        final String msg = errmsg;
                        if(getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(msg)
                                        .setNegativeButton(getString(R.string.OK),null).show();
                            }
                        });
                    }

                }
                else {
                    if(getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
            else {
                if(showErr == 1){
                    Log.d("DEVTEST", "DEVTEST:  server result: " + SendServerResult);
                    if(getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.NoNetworkConnection))
                                    .setNegativeButton(getString(R.string.OK),null).show();
                        }
                    });
                }
            }
        }

    }

    /**
     * Worker wrapper for DoIrcControl with the progress bar; it does nothing once the fragment is
     * destroyed.
     */
    public void DoIrcControlinThread(final int s_showErr,  final String s_irid, final String s_act) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(lumaniApp.alreadyRunIRrecordFragment==0) return;

                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity()!=null) {
                                ProgressBar loadingProgress = (ProgressBar)getActivity().findViewById(R.id.IRrecordloadingProgress);
                                if(loadingProgress!=null) loadingProgress.setVisibility(View.VISIBLE);
                            }
                        }});
                }

                // Blocks this thread until the slot command's reply has been handled.
                DoIrcControl(s_showErr, s_irid, s_act);


                if(lumaniApp.alreadyRunIRrecordFragment==0) return;

                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBar loadingProgress = (ProgressBar)getActivity().findViewById(R.id.IRrecordloadingProgress);
                            if(loadingProgress!=null) loadingProgress.setVisibility(View.INVISIBLE);
                        }});
                }


            }

        });
        thread.start();
    }
    /**
     * Sends one slot command, act "len" or "sent" for slot s_irid on this device, both as plain
     * parameters and inside a list of one gateway with one device. A successful reply for this
     * device marks the returned irId as stored and redraws; e.g. after a command for slot 33, cell
     * "18" of the first grid turns red in cooler mode.
     */
    public void DoIrcControl(int showErr, String s_irid, String s_act) {

        List<LumaniApp.Gw_Response> dngwReportList=null;
        dngwReportList = new ArrayList<LumaniApp.Gw_Response>();

        List<LumaniApp.devices_Response> dndevices=null;
        dndevices = new ArrayList<LumaniApp.devices_Response>();
        LumaniApp.devices_Response dnscankdevice = lumaniApp.new devices_Response();

        dnscankdevice.deviceid = indeviceid;
        dnscankdevice.irId= s_irid;
        dnscankdevice.act= s_act;
        dndevices.add(dnscankdevice);

        LumaniApp.Gw_Response dngwReport = lumaniApp.new Gw_Response();

        dngwReport.devicemac = indevicemac;
        dngwReport.devices = dndevices;
        dngwReportList.add(dngwReport);


        String action = "irc_control";

        String SendServerResult = null;
        String irkind = lumaniApp.IRC_ADJUSTMODEL;
        // Synchronous network call on the worker thread.
        SendServerResult = lumaniApp.SendIrControlActionToServer(action, "", indevicemac, indeviceid, 0, irkind, 0, 0, "", s_irid, s_act, dngwReportList);


        // Without an activity the reply is dropped, so the slot stays unmarked on screen even if
        // the device handled it.
        if(getActivity()==null) return;

        int finish=0;
        if(lumaniApp.connectionKind == 0) {
            if(lumaniApp.isJSONValid(SendServerResult)) {
                String errmsg = getString(R.string.NoDataFound);
                Gson gson = new Gson();
                LumaniApp.Lumani_Gw_Response lumaniResponseList = gson.fromJson(SendServerResult, LumaniApp.Lumani_Gw_Response.class);
                if(lumaniResponseList!=null && lumaniResponseList.lumaniResponse!=null && lumaniResponseList.lumaniResponse.action!=null
                        && lumaniResponseList.lumaniResponse.action.compareTo("ircontrol")==0) {
                    if(lumaniResponseList.lumaniResponse.status.compareTo("Done")==0) {

                        String tResultStatus=null;
                        if(lumaniResponseList.gwResponseList!=null && lumaniResponseList.gwResponseList.size()!=0) {
                            finish= 0;

                            for(int by_i=0; by_i<lumaniResponseList.gwResponseList.size(); by_i++)
                            {
                                for(int by_j=0; by_j<lumaniResponseList.gwResponseList.get(by_i).devices.size(); by_j++)
                                {
                                    // Only the entry for this device is used; the break below ends
                                    // the scan of that gateway after it.
                                    if(lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).deviceid!=null &&
                                            lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).deviceid.compareTo(indeviceid)==0) {
                                        int scan_resultcode = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).resultcode;
                                        // Same 247 rule as the other replies.
                                        if(scan_resultcode==247 && lumaniResponseList.gwResponseList.get(by_i).resultcode!=0) {
                                            int scan_mac_resultcode = lumaniResponseList.gwResponseList.get(by_i).resultcode;
                                            tResultStatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(scan_mac_resultcode);
                                            if(tResultStatus.compareTo("")==0) {
                                                tResultStatus =lumaniResponseList.gwResponseList.get(by_i).resultstatus;
                                            }
                                        }
                                        else {
                                            tResultStatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(scan_resultcode);
                                            if(tResultStatus.compareTo("")==0) {
                                                tResultStatus =lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).resultstatus;
                                            }
                                        }
                                        errmsg = tResultStatus;

                                        // Only result code 0 updates the table; other codes set
                                        // the status text shown on failure.
                                        if(scan_resultcode==0) {
                                            String irid_act = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).act;
                                            String irid_control = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irId;
                                            String irid_irName = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).irName;
                                            String ir_ctlRes = lumaniResponseList.gwResponseList.get(by_i).devices.get(by_j).ctlRes;

                                            // Only the returned irId is marked; nothing here
                                            // clears a slot, so this path never turns a slot
                                            // green.
                                            if(irid_control!=null){
                                                // Parsed as decimal; values above totalIrid are
                                                // ignored.
                                                Integer itemp_irid = Integer.parseInt(irid_control, 10);
                                                if(itemp_irid.intValue()<=totalIrid) currentIridSet[itemp_irid.intValue()]="1";
                                            }
                                            finish=1;
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                    }
                    else if(lumaniResponseList.lumaniResponse.status.compareTo("Fail")==0) {
                        int scan_resultcode = lumaniResponseList.lumaniResponse.result;
                        String tResultStatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(scan_resultcode);
                        if(tResultStatus.compareTo("")==0) {
                            tResultStatus =lumaniResponseList.lumaniResponse.message;
                        }
                        errmsg = tResultStatus;
                    }
                }

                if (finish == 0) {
                    if(showErr == 1){
                        final String msg = errmsg;
                        if(getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(msg)
                                        .setNegativeButton(getString(R.string.OK),null).show();
                            }
                        });
                    }

                }
                else {
                    // Success redraws so the new red slot appears.
                    if(getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowViewInUI();
                        }
                    });
                }
            }
            else {
                // Invalid JSON, including a null reply, is logged and reported as no network
                // connection.
                if(showErr == 1){
                    Log.d("DEVTEST", "DEVTEST:  server result: " + SendServerResult);
                    if(getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.Info))
                                    .setMessage(getString(R.string.NoNetworkConnection))
                                    .setNegativeButton(getString(R.string.OK),null).show();
                        }
                    });
                }
            }
        }

    }


    /**
     * Handles the fixed buttons and labels. Without supervisor rights only the OK button works and
     * closes the activity; every other tap shows "Permission Denied". Supervisors get a slot
     * computed from the button and the current mode, sent through DoIrcControlinThread with error
     * dialogs on.
     */
    @Override
    public void onClick(View v) {
        // Supervisor test used throughout: iamSupervisor 1, or isSupervisor 8 or 9.
        if(lumaniApp.iamSupervisor!=1 && lumaniApp.isSupervisor!=8 && lumaniApp.isSupervisor!=9 ) {
            if(v.getId() == R.id.irrecord_ok_button) {
                getActivity().finish();
            }
            else {
                new AlertDialog.Builder(getActivity())
                        .setTitle((CharSequence)getString(R.string.Warning))
                        .setMessage("Permission Denied")
                        .setNegativeButton((CharSequence)getString(R.string.OK),(DialogInterface.OnClickListener)null).show();
            }

            return;
        }


        int enable_start=0;

        // Same mode rule as DoIRdisplay and the adapters.
        if(current_irsingle!=null && current_irsingle.compareTo("1")==0) enable_start=2;
        else {
            if(selectcooler==1) enable_start=0; // cooler
            else if(selectcooler==0) enable_start=1; // heater
        }

        // Slot offset per mode: cooler 30, heater 60, single 0.
        int add_i=0;
        if(enable_start==0) add_i=30;
        else if(enable_start==1) add_i=60;
        else if(enable_start==2) add_i=0;


        // "len" while isPlay is 0, "sent" while it is 1.
        String console="len";
        if(isPlay==1) console="sent";

        switch (v.getId()) {
            case R.id.irrecord_textview0_1:
                // Sends slot 31 in cooler mode, 61 in heater mode and 1 in single mode.
                DoIrcControlinThread(1, String.valueOf(1+add_i), console);
                break;
            case R.id.irrecord_textview0_2:
                // For this button, the fan and dehumid the heater offset drops to 30, so heater
                // and cooler share those slots; e.g. this button sends 32 in both combined modes
                // and 2 in single mode.
                int new_add_i=add_i;
                if(new_add_i>=60) new_add_i=new_add_i-30;
                DoIrcControlinThread(1, String.valueOf(2+new_add_i), console);
                break;

            case R.id.irrecord_textview3_1:
                // Sends 23 in single mode; in combined mode this label's area is GONE and cannot
                // be tapped.
                DoIrcControlinThread(1, String.valueOf(23+add_i), console);
                break;

            case R.id.irrecord_textview3_2:
                // Sends 24 in single mode; like 3_1, its area is GONE in combined mode.
                DoIrcControlinThread(1, String.valueOf(24+add_i), console);
                break;

            case R.id.irrecord_textview3_3:
                // Fan: 55 in both combined modes, 25 in single mode.
                new_add_i=add_i;
                if(new_add_i>=60) new_add_i=new_add_i-30;
                DoIrcControlinThread(1, String.valueOf(25+new_add_i), console);
                break;

            case R.id.irrecord_textview3_4:
                // Dehumid area: 56 in both combined modes, 26 in single mode.
                new_add_i=add_i;
                if(new_add_i>=60) new_add_i=new_add_i-30;
                DoIrcControlinThread(1, String.valueOf(26+new_add_i), console);
                break;

            case R.id.irrecord_textview3_5:
                // Toggles what slot taps do: the label shows Play in green while isPlay is 1 (act
                // "sent") and Record in red while it is 0 (act "len").
                if(isPlay==0) {

                    isPlay = 1;
                    irrecord_textview3_5.setTextColor(0xff00ff00);  // Green
                    irrecord_textview3_5.setText(getString(R.string.Play));
                }
                else {
                    isPlay = 0;
                    irrecord_textview3_5.setTextColor(0xffff0000);  // Red
                    irrecord_textview3_5.setText(getString(R.string.Record));
                }
                break;

            case R.id.irrecord_copyto_button:
                // Fetches all devices with the progress bar and errors on, then opens the device
                // picker for copying this device's codes elsewhere.
                DoReadAllIRinThread(1, 1,1);
                break;

            case R.id.irrecord_clear_button:
                // A confirmation dialog guards the clear, since it is sent as soon as OK is
                // pressed.
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.setTitle((CharSequence)getString(R.string.Notice));
                dialog.setMessage((CharSequence)getString(R.string.IfDeleteAll));
                // setButton and setButton2 are the older AlertDialog calls for the positive and
                // negative buttons.
                dialog.setButton((CharSequence)getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // flag 6 for this device with errors shown; s_doReadIr 1 queues a
                                // reread so the grids show the cleared state.
                                DoIrcCodeinThread(1, 0, 0, 1, 6, 0, null, null, "0", "0",null);
                                dialog.cancel();
                            }
                        });

                dialog.setButton2((CharSequence)getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                dialog.show();
                break;

            case R.id.irrecord_ok_button:
                // Closes the hosting activity; any worker thread still running checks for a null
                // activity before touching views.
                getActivity().finish();
                break;


            default:
                break;
        }
    }

    /**
     * Reads the target device from the hosting activity's intent into the static in* fields and
     * inflates the layout. The intent must carry extras, and lumaniApp is assigned here first
     * because onActivityCreated and every later step use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("Fragment IRrecord", "onCreateView");

        // The application context of this app is the LumaniApp instance.
        lumaniApp = (LumaniApp) getActivity().getApplicationContext();

        Bundle extras = getActivity().getIntent().getExtras();
        indevicemac = extras.getString("indevicemac");
        indeviceid = extras.getString("indeviceid");
        ingroupname = extras.getString("ingroupname");
        indisplayname = extras.getString("indisplayname");
        inmacdisplayname = extras.getString("inmacdisplayname");

        // Fixes the activity in portrait while this fragment is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Views are looked up later in onActivityCreated, once getView() and the activity's views
        // exist.
        View rootView = inflater.inflate(R.layout.fragment_irrecord, container, false);

        return rootView;
    }

    /**
     * Wires every view once the activity exists: hides the progress bar, marks the fragment as
     * running for worker threads, sets the action bar, creates the slot table and both grids, and
     * attaches listeners. Permission fields decide whether Record/Play and the combine checkbox
     * are visible. The first server read waits for onStart.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("Fragment IRrecord", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // The progress bar is looked up in the activity, not the fragment's view, as in every
        // worker wrapper.
        ProgressBar loadingProgress = (ProgressBar)getActivity().findViewById(R.id.IRrecordloadingProgress);
        loadingProgress.setVisibility(View.INVISIBLE);

        // Worker threads stop when this is 0; onDestroy resets it.
        lumaniApp.alreadyRunIRrecordFragment=1;

        // Makes onCreateOptionsMenu run for this fragment.
        setHasOptionsMenu(true);     // for OptionMenu

        // Force the overflow menu even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(getActivity());
            // Clearing this ViewConfiguration field on the shared instance makes the action bar
            // show its overflow button; any reflection failure is ignored and the default stays.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }catch(Exception e) {

        }

        // Bold white title built as HTML and converted with Html.fromHtml.
        String mystr = "<font color='#FFFFFF'><b>" + getString(R.string.IRrecord) + "</b></font>";

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml(mystr));

        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        // Subtitle text: device display name or id, then gateway display name or MAC, then group
        // name, each followed by a space; e.g. "Hall " + "Gate " + "Floor2 ".
        String str_name="";
        if(indisplayname!=null && indisplayname.compareTo("")!=0) str_name = indisplayname + " ";
        else if(indeviceid!=null && indeviceid.compareTo("")!=0) str_name =  indeviceid + " ";

        if(inmacdisplayname!=null && inmacdisplayname.compareTo("")!=0) str_name += inmacdisplayname + " ";
        else if(indevicemac!=null && indevicemac.compareTo("")!=0) str_name += indevicemac + " ";

        String temp_str7="";
        if(ingroupname!=null && ingroupname.compareTo("")!=0) temp_str7 = str_name + ingroupname + " ";
        else temp_str7 = str_name;
        // The subtitle part is coloured with a font tag and joined with mystr8, which adds one
        // more space.
        String mystr7 = "<font color='#93F5FF'>" + temp_str7 + "</font>";

        String mystr8 = "<font color='" + "#FFFF00" + "'>" +  " " + "</font>"; // Yellow

        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(mystr7 + mystr8));

        {
            RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.irrecord_relativeLayout);
            relativeLayout.setBackgroundResource(R.drawable.cyancrystal);
        }

        {
            // Must exist before the first adapter getView or DoReadIR; every slot starts empty, so
            // cells start green.
            currentIridSet = new String[totalIrid+1];
            int i;
            for(i=0; i<totalIrid+1; i++) {
                currentIridSet[i]=null;
            }

        }

        // Grid callbacks are registered, but cell taps are handled by the per-cell listeners in
        // ViewAdapter.
        irrecord_gridview = (GridView)getActivity().findViewById(R.id.irrecord_gridview);
        viewAdapter = new ViewAdapter(getActivity());

        irrecord_gridview.setAdapter(viewAdapter);
        irrecord_gridview.setOnItemSelectedListener(this);
        irrecord_gridview.setOnItemClickListener(this);

        // Labels "18" to "32"; cell i maps to slot i+3 plus the mode offset.
        applicationNames = new String[15];
        {
            int i;
            for(i=0; i<15; i++) {
                String mstr = String.valueOf(i+18);
                applicationNames[i] = mstr;
            }
        }


        // The list of maps is built but the adapters read applicationNames and applicationNames2
        // directly.
        List<Map<String,Object>> listems;
        listems = new ArrayList<Map<String,Object>>();
        {
            int i;
            for(i=0; i < applicationNames.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("imageview", 0);
                map.put("celltext_textview1", applicationNames[i]);
                listems.add(map);
            }
        }

        // for Cell layout
        ViewGroup.LayoutParams param = irrecord_gridview.getLayoutParams();
        // The height param is set to the width param; with a fixed pixel width the grid becomes
        // square.
        param.height = param.width;
        irrecord_gridview.setLayoutParams(param);
        irrecord_gridview.requestLayout();

        // Second grid, wired the same way as the first.
        irrecord_gridview2 = (GridView)getActivity().findViewById(R.id.irrecord_gridview2);
        viewAdapter2 = new ViewAdapter2(getActivity());

        irrecord_gridview2.setAdapter(viewAdapter2);
        irrecord_gridview2.setOnItemSelectedListener(this);
        irrecord_gridview2.setOnItemClickListener(this);

        // Five labels; cell i maps to slot i+18 plus the mode offset.
        applicationNames2 = new String[5];
        applicationNames2[0] = "Auto";

        applicationNames2[1] = "1";
        applicationNames2[2] = "2";
        applicationNames2[3] = "3";
        applicationNames2[4] = "4";

        List<Map<String,Object>> listems2;
        listems2 = new ArrayList<Map<String,Object>>();
        {
            int i;
            for(i=0; i < applicationNames2.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("imageview2", 0);
                map.put("celltext_textview2", applicationNames2[i]);
                listems2.add(map);
            }
        }

        // for Cell layout
        ViewGroup.LayoutParams param2 = irrecord_gridview2.getLayoutParams();
        // Same square sizing as the first grid.
        param2.height = param2.width;
        irrecord_gridview2.setLayoutParams(param2);
        irrecord_gridview2.requestLayout();

        // The three long buttons share one style and this fragment as click listener.
        irrecord_copyto_button = (Button)getView().findViewById(R.id.irrecord_copyto_button);
        irrecord_copyto_button.setOnClickListener(this);
        irrecord_copyto_button.setBackgroundResource(R.drawable.long_button_g);
        irrecord_copyto_button.setTypeface(null, Typeface.BOLD);
        irrecord_copyto_button.setText(getString(R.string.CopyTo));

        irrecord_clear_button = (Button)getView().findViewById(R.id.irrecord_clear_button);
        irrecord_clear_button.setOnClickListener(this);
        irrecord_clear_button.setBackgroundResource(R.drawable.long_button_g);
        irrecord_clear_button.setTypeface(null, Typeface.BOLD);
        irrecord_clear_button.setText(getString(R.string.Clear));

        irrecord_ok_button = (Button)getView().findViewById(R.id.irrecord_ok_button);
        irrecord_ok_button.setOnClickListener(this);
        irrecord_ok_button.setBackgroundResource(R.drawable.long_button_g);
        irrecord_ok_button.setTypeface(null, Typeface.BOLD);
        irrecord_ok_button.setText(getString(R.string.OK));

        // Every button area starts with its green background until DoIRdisplay colours it from the
        // slot table.
        irrecord_linearLayout0_1 = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout0_1);
        irrecord_linearLayout0_1.setBackgroundResource(R.drawable.blank_g);
        irrecord_linearLayout0_2 = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout0_2);
        irrecord_linearLayout0_2.setBackgroundResource(R.drawable.blank_g);

        irrecord_linearLayout3_1 = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout3_1);
        irrecord_linearLayout3_1.setBackgroundResource(R.drawable.cooler_btn_g);
        irrecord_linearLayout3_2 = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout3_2);
        irrecord_linearLayout3_2.setBackgroundResource(R.drawable.heater_btn_g);
        irrecord_linearLayout3_3 = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout3_3);
        irrecord_linearLayout3_3.setBackgroundResource(R.drawable.fan_btn_g);
        irrecord_linearLayout3_4 = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout3_4);  // dehumid
        irrecord_linearLayout3_4.setBackgroundResource(R.drawable.dehumid_btn_g);
        irrecord_linearLayout3_5 = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout3_5);
        irrecord_linearLayout3_5.setBackgroundResource(R.drawable.blank_g);


        // Without supervisor rights the Record/Play control is invisible but keeps its space in
        // the layout.
        if(lumaniApp.iamSupervisor!=1 && lumaniApp.isSupervisor!=8 && lumaniApp.isSupervisor!=9 ) {
            irrecord_linearLayout3_5.setVisibility(View.INVISIBLE);
        } else irrecord_linearLayout3_5.setVisibility(View.VISIBLE);

        // This area is hidden in every case here.
        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.irrecord_linearLayout4_1_3);
        layout.setVisibility(View.GONE);


        // Each label reports taps to onClick, which checks permission before sending.
        irrecord_textview0_1 = (TextView) getView().findViewById(R.id.irrecord_textview0_1);
        irrecord_textview0_1.setOnClickListener(this);
        irrecord_textview0_2 = (TextView) getView().findViewById(R.id.irrecord_textview0_2);
        irrecord_textview0_2.setOnClickListener(this);

        irrecord_textview3_1 = (TextView) getView().findViewById(R.id.irrecord_textview3_1);
        irrecord_textview3_1.setOnClickListener(this);
        irrecord_textview3_2 = (TextView) getView().findViewById(R.id.irrecord_textview3_2);
        irrecord_textview3_2.setOnClickListener(this);
        irrecord_textview3_3 = (TextView) getView().findViewById(R.id.irrecord_textview3_3);
        irrecord_textview3_3.setOnClickListener(this);
        irrecord_textview3_4 = (TextView) getView().findViewById(R.id.irrecord_textview3_4);
        irrecord_textview3_4.setOnClickListener(this);
        // Starts red with the Record text, matching isPlay 0 set below.
        irrecord_textview3_5 = (TextView) getView().findViewById(R.id.irrecord_textview3_5);

        irrecord_textview3_5.setTextSize(18.0f);
        irrecord_textview3_5.setTextColor(0xffff0000);
        irrecord_textview3_5.setText(getString(R.string.Record));
        irrecord_textview3_5.setOnClickListener(this);
        irrecord_textview3_5.setTypeface(null, Typeface.BOLD);

        isPlay=0;

        // Cooler is the starting mode; setChecked below runs its listener, which only redraws once
        // everReadIR is 1.
        selectcooler=1;

        irrecord_cooler_radiobutton = (RadioButton)getView().findViewById(R.id.irrecord_cooler_radiobutton);
        // Only the newly checked button acts, as the unchecked one's call has istrue false.
        irrecord_cooler_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean istrue) {
                if(istrue) {
                    selectcooler=1;
                    // Redraws with the new offset, since the grids and buttons read selectcooler
                    // when bound.
                    if(everReadIR==1)  ShowView();
                }
            }
        });

        irrecord_heater_radiobutton = (RadioButton)getView().findViewById(R.id.irrecord_heater_radiobutton);
        irrecord_heater_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean istrue) {
                if(istrue) {
                    // Heater mode: offset 60, with the shared slots described in onClick.
                    selectcooler=0;
                    if(everReadIR==1)  ShowView();
                }
            }
        });

        // Sets the radio state to match selectcooler 1 above.
        irrecord_cooler_radiobutton.setChecked(true);


        irrecord_checkBox_combine = (CheckBox)getView().findViewById(R.id.irrecord_checkBox_combine);
        // Changing the checkbox switches mode and layout at once and, after the first read,
        // reports the new mode to the server, whose reply then settles current_irsingle before the
        // redraw.
        irrecord_checkBox_combine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isPressed) {
                if(buttonView.isChecked()) {
                    current_irsingle="0";
                    setCombineButtonEnable(true);
                    if(everReadIR==1) DoReportIRinThread(1, 1);
                }
                else  {
                    current_irsingle="1";
                    setCombineButtonEnable(false);
                    if(everReadIR==1) DoReportIRinThread(1, 1);
                }
            }
        });

        // Applies the mode left in the static field by any earlier instance; everReadIR is still 0
        // here, so this does not report to the server.
        if(current_irsingle!=null && current_irsingle.compareTo("")!=0) {
            if(current_irsingle.compareTo("1")==0) {
                irrecord_checkBox_combine.setChecked(false);
                setCombineButtonEnable(false);
            }
            else {
                irrecord_checkBox_combine.setChecked(true);
                setCombineButtonEnable(true);
            }
        }

        // Without supervisor rights the checkbox is invisible, so the mode can only change through
        // server replies.
        if(lumaniApp.iamSupervisor!=1 && lumaniApp.isSupervisor!=8 && lumaniApp.isSupervisor!=9 ) {
            irrecord_checkBox_combine.setVisibility(View.INVISIBLE);
        } else irrecord_checkBox_combine.setVisibility(View.VISIBLE);



        // Starts with hidMenu 1 and rebuilds the options menu.
        ifShowMenu(0);
    }


    /**
     * Sets hidMenu (0 to show, 1 otherwise) and asks the activity to rebuild its options menu,
     * which runs onCreateOptionsMenu again.
     */
    public void ifShowMenu(int iftrue) {
        if(iftrue==1) {
            hidMenu=0;
        }
        else hidMenu=1;

        getActivity().invalidateOptionsMenu();
    }

    private Menu myMenu;

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {

        // Cleared before inflating so each rebuild does not add the items twice.
        menu.clear();

        inflater.inflate(R.menu.irrecord, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Kept so the visibility loops below work on the inflated menu.
        myMenu = menu;

        // Without supervisor rights only the import entry is shown
        if(lumaniApp.iamSupervisor!=1 && lumaniApp.isSupervisor!=8 && lumaniApp.isSupervisor!=9 ) {
            for (int i = 0; i < myMenu.size(); i++) {
                if(myMenu.getItem(i).getItemId()==R.id.action_import_template) {
                    myMenu.getItem(i).setVisible(true);
                }
                else myMenu.getItem(i).setVisible(false);
            }

        }
        else {
            // Supervisors see every item.
            for (int i = 0; i < myMenu.size(); i++) {
                myMenu.getItem(i).setVisible(true);
            }
        }
    }

    /**
     * The three template actions each start a silent flag 2 listing (showErr 0) and then open the
     * picker through the handler: import with action 2, export with action 1, delete with action
     * 3.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        switch (id) {
            case R.id.action_import_template:
                // iraccessrole is "0" for any supervisor, here including doorSupervisor 1, and "1"
                // otherwise; the || chain binds tighter than the ternary.
                DoIrcCodeinThread(0, 1, 2, 0, 2, 0, null, null, lumaniApp.doorSupervisor==1 || lumaniApp.iamSupervisor==1 || lumaniApp.isSupervisor==8 || lumaniApp.isSupervisor==9?"0":"1", "0", null );

                return true;
            case R.id.action_export_template:
                DoIrcCodeinThread(0, 1, 1, 0, 2, 0, null, null, "0", "0", null );
                return true;

            case R.id.action_delete_template:
                DoIrcCodeinThread(0, 1, 3, 0, 2, 0, null, null, "0", "0", null );
                return true;

        }
        // Unhandled items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("Fragment IRrecord", "onAttach");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment IRrecord", "onStart");

        // Each start rereads this device's slots with error dialogs and the progress bar.
        DoReadIRinThread(1, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Fragment IRrecord", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Fragment IRrecord", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment IRrecord", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Fragment IRrecord", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells worker threads still running to stop touching the views.
        lumaniApp.alreadyRunIRrecordFragment=0;
        Log.d("Fragment IRrecord", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment IRrecord", "onDetach");
    }



    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {


    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * Adapter for the first grid: cell i shows applicationNames[i] and stands for slot i+3 plus
     * the mode offset (30 cooler, 60 heater, 0 single), so cell "18" is slot 33, 63 or 3. A red
     * cell marks a stored slot. Tapping it records or sends that slot, for supervisors only.
     */
    private class ViewAdapter extends BaseAdapter {
        private Context context;

        public ViewAdapter(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            // No labels means no cells.
            if(applicationNames == null) return 0;
            return applicationNames.length;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give "" instead of throwing.
            if(applicationNames == null) return null;
            if(position >= applicationNames.length) {
                return "";
            } else return applicationNames[position];

        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layoutItem = (LinearLayout)vi.inflate(R.layout.celltext, null);

            TextView textView1 = (TextView)layoutItem.findViewById(R.id.celltext_textview1);
            // Position 0 maps to slot 3, so slots 1 and 2 stay with the fixed buttons.
            int pos_irid = position+3;


            // Out-of-range positions get an empty label, are logged and get no click listener.
            if(position >= applicationNames.length) {
                Log.d("DEVTEST", "DEVTEST: ?????" + "applicationNames getView, position error  ");
                textView1.setText("");
            }
            else if(applicationNames == null) {
                textView1.setText("");
            }
            else {
                LinearLayout linearLayout = (LinearLayout) layoutItem.findViewById(R.id.celltext_linearLayout);

                int add_i=0;
                {
                    int enable_start=0;

                    // Same mode rule as onClick and DoIRdisplay.
                    if(current_irsingle!=null && current_irsingle.compareTo("1")==0) enable_start=2;
                    else {
                        if (selectcooler == 1) enable_start = 0; // cooler
                        else if (selectcooler == 0) enable_start = 1; // heater
                    }

                    int scan_i;
                    if(enable_start==0) scan_i=30;
                    else if(enable_start==1) scan_i=60;
                    else scan_i=0;
                    {
                        add_i=scan_i;
                    }

                    // Example: position 14 ("32") in heater mode reads currentIridSet[17+60], slot
                    // 77, the highest this grid uses.
                    if(currentIridSet[pos_irid+add_i]!=null && currentIridSet[pos_irid+add_i].compareTo("1")==0) linearLayout.setBackgroundResource(R.drawable.blank_r); // Red
                    else linearLayout.setBackgroundResource(R.drawable.blank_g); // Green
                }


                textView1.setText(applicationNames[position]);
                textView1.setTextColor(0xffffffff);
                // The offset is captured when the cell is bound, so after a mode change taps use
                // the new slot only once ShowViewInUI has rebound the cells.
                final int set_addOffset = add_i;
                final int temp_i = pos_irid;
                textView1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Same supervisor test as onClick; others get a warning and nothing is
                        // sent.
                        if(lumaniApp.iamSupervisor!=1 && lumaniApp.isSupervisor!=8 && lumaniApp.isSupervisor!=9 ) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle((CharSequence)getString(R.string.Warning))
                                    .setMessage("Permission Denied")
                                    .setNegativeButton((CharSequence)getString(R.string.OK), (DialogInterface.OnClickListener)null).show();

                            return;
                        }

                        // Example: cell "20" in cooler mode sends 5+30=35.
                        int sent_irid = temp_i+ set_addOffset;
                        String str3 = String.valueOf(sent_irid);
                        // Same act choice as the fixed buttons: "len" while isPlay is 0, "sent"
                        // otherwise.
                        if(isPlay==0) DoIrcControlinThread(1, str3,"len" );
                        else  DoIrcControlinThread(1, str3,"sent" );
                    }
                });

            }

            return layoutItem;

        }

        public void addImage(int iconpath) {
            return;


        }
        public void addText(String printername) {
            return;

        }
        public void remove(int position) {
            return;

        }

        public void removeAll() {
            return;

        }



    }

    /**
     * Adapter for the second grid: cell i ("Auto", then "1" to "4") stands for slot i+18 plus the
     * same mode offset, so "Auto" is slot 48 in cooler, 78 in heater and 18 in single mode; the
     * highest, 82, fits the 101-entry table. Colouring and tap handling follow ViewAdapter.
     */
    private class ViewAdapter2 extends BaseAdapter {
        private Context context;

        public ViewAdapter2(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            // No labels means no cells.
            if(applicationNames2 == null) return 0;
            return applicationNames2.length;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give "" instead of throwing.
            if(applicationNames2 == null) return null;
            if(position >= applicationNames2.length) {
                return "";
            } else return applicationNames2[position];

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layoutItem = (LinearLayout)vi.inflate(R.layout.celltext, null);

            TextView textView1 = (TextView)layoutItem.findViewById(R.id.celltext_textview1);
            // Position 0 ("Auto") maps to slot 18, directly after the first grid's 3 to 17.
            int pos_irid = position+18;

            // Out-of-range positions get an empty label and no click listener.
            if(position >= applicationNames2.length) {
                Log.d("DEVTEST", "DEVTEST: ?????" + "applicationNames2 getView, position error  ");
                textView1.setText("");
            }
            else if(applicationNames2 == null) {
                textView1.setText("");
            }
            else {
                LinearLayout linearLayout = (LinearLayout) layoutItem.findViewById(R.id.celltext_linearLayout);

                int add_i=0;
                {
                    int enable_start=0;

                    // Same mode rule as onClick and DoIRdisplay.
                    if(current_irsingle!=null && current_irsingle.compareTo("1")==0) enable_start=2;
                    else {
                        if (selectcooler == 1) enable_start = 0; // cooler
                        else if (selectcooler == 0) enable_start = 1; // heater
                    }

                    int scan_i;
                    if(enable_start==0) scan_i=30;
                    else if(enable_start==1) scan_i=60;
                    else scan_i=0;
                    {
                        add_i=scan_i;
                    }
                    // Example: "4" (position 4) in cooler mode reads currentIridSet[22+30], slot
                    // 52.
                    if(currentIridSet[pos_irid+add_i]!=null && currentIridSet[pos_irid+add_i].compareTo("1")==0) linearLayout.setBackgroundResource(R.drawable.blank_r); // Red
                    else  linearLayout.setBackgroundResource(R.drawable.blank_g); // Green
                }

                textView1.setText(applicationNames2[position]);
                textView1.setTextColor(0xffffffff);
                // The offset is captured at bind time, as in ViewAdapter.
                final int set_addOffset = add_i;
                final int temp_i = pos_irid;
                textView1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Same supervisor test; others get a warning and nothing is sent.
                        if(lumaniApp.iamSupervisor!=1 && lumaniApp.isSupervisor!=8 && lumaniApp.isSupervisor!=9 ) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle((CharSequence)getString(R.string.Warning))
                                    .setMessage("Permission Denied")
                                    .setNegativeButton((CharSequence)getString(R.string.OK), (DialogInterface.OnClickListener)null).show();

                            return;
                        }

                        // Example: "Auto" in single mode sends 18.
                        int sent_irid = temp_i+ set_addOffset;
                        String str4 = String.valueOf(sent_irid);
                        if(isPlay==0) DoIrcControlinThread(1, str4,"len" );
                        else  DoIrcControlinThread(1, str4,"sent" );
                    }
                });

            }
            return layoutItem;

        }

        public void addImage(int iconpath) {
            return;


        }
        public void addText(String printername) {
            return;

        }
        public void remove(int position) {
            return;

        }

        public void removeAll() {
            return;

        }



    }

    /**
     * Carries only a code for irCodeHandler; the Send* methods set it to 0, and the handler
     * switches on the Message's what, not on this object.
     */
    private class IrCodeIncomingMsg {
        int primitive;
    }

}
