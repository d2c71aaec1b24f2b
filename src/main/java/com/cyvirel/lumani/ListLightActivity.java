/*
 * Loads a list of devices and lets the user open a control screen for any one of them. The
 * activity copies its launch extras into static fields, and the nested fragment reads them. The
 * fragment's onActivityCreated connects the views and calls DoListLight. DoListLight queries
 * either the gateway (connectionKind not 0) or the server (0) on a worker thread and fills
 * lumaniApp.lightlist_array, which is guarded by mutexReceiveLightList and read by ViewAdapter.
 * Tapping a row sorts the device into a route code, sometimes after further network queries, and
 * starts the matching activity. An edit menu adds checkboxes and a delete request, which reloads
 * the list through gwListHandler.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts one PlaceholderFragment. The activity itself only sets up the action bar, stores the query
 * parameters, and decides in onDestroy whether the shared device list outlives it.
 */
public class ListLightActivity extends AppCompatActivity {
    /**
     * These fields are copied from the launching intent's extras in onCreate. They are static so
     * the static nested fragment and its worker threads can read them without holding the
     * activity. Each new instance overwrites the values of the previous one.
     */
    public static String inTitle;
    public static String inListCmd;
    public static String indevicemac;
    public static String innear_far;
    public static double inlatitude;
    public static double inlongitude;
    public static String inadjustmodel;
    /**
     * Chooses the query flag and command index in DoListLight's server branch. It also decides
     * whether the fragment's edit menu is visible (only for 80), and with the value 3 it hides
     * set-top door devices.
     */
    public static int incomewhere;
    /**
     * onRetainCustomNonConfigurationInstance sets this to 1 only when the activity is being
     * recreated. onDestroy reads it so the shared list survives the recreation. onCreate and
     * onDestroy both reset it to 0.
     */
    public static int isConfigEvent;
    /**
     * This is 1 throughout this class. While it is 1, tapping a row opens the device screen
     * directly and the control and remove buttons stay hidden. Any other value would make a tap
     * only highlight the row.
     */
    public static int clickViewEnterActivity=1;
    /**
     * Holds the application object, taken from the application context in onCreate. It is static
     * so the fragment's threads and adapter can reach the shared list, its lock and the network
     * helpers.
     */
    static LumaniApp lumaniApp;

    /**
     * Sets up the action bar and stores the query parameters, then adds the fragment on a fresh
     * start only. The launching intent must carry extras, because every bundle read below assumes
     * a non-null bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d("MARKTEST", "MARKTEST: ListLight onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_light);
        lumaniApp=(LumaniApp) getApplicationContext();
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);
        Bundle bundle = getIntent().getExtras();
        // The string extras must be non-null where they are later compared. This applies to
        // inListCmd, innear_far and inadjustmodel, since DoListLight calls compareTo on them.
        inTitle=bundle.getString("inTitle");
        inListCmd=bundle.getString("inListCmd");
        indevicemac=bundle.getString("indevicemac");
        innear_far=bundle.getString("innear_far");
        inlatitude=bundle.getDouble("inlatitude");
        inlongitude=bundle.getDouble("inlongitude");
        inadjustmodel=bundle.getString("inadjustmodel");
        incomewhere=bundle.getInt("incomewhere");
        // Wraps the title in font and bold tags so that Html.fromHtml shows it white and bold. Any
        // markup inside inTitle is interpreted the same way.
        String astring = "<font color='#FFFFFF'><b>" + inTitle + "</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(astring));
        // Color.parseColor needs a form such as "#RRGGBB"; text in any other form throws
        // IllegalArgumentException.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
        // After a configuration change, the fragment manager restores the tagged fragment itself,
        // so adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "listlightfragment")
                    .commit();
        }
        isConfigEvent=0;
        // Either way, alreadyRunLightList ends at 1. Only onDestroy puts it back to 0, and it does
        // so together with clearing the list.
        if( lumaniApp.alreadyRunLightList==1) {
            return;
        }
        lumaniApp.alreadyRunLightList=1;

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("MARKTEST", "MARKTEST: ListLight onStart");
    }

    /**
     * Looks up the fragment by the tag given in onCreate. Nothing else is done with it here.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();
        Log.d("MARKTEST", "MARKTEST: ListLight onResume");
        PlaceholderFragment fragment;
        fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("listlightfragment");
    }

    /**
     * Only logs. Extras on an intent delivered to an existing instance are not copied into the
     * static fields, so the list keeps the parameters read in onCreate.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.d("MARKTEST", "MARKTEST: ListLight onNewIntent");
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.d("MARKTEST", "MARKTEST: ListLight onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("MARKTEST", "MARKTEST: ListLight onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MARKTEST", "MARKTEST: ListLight onDestroy");
        // keep the list when the activity is only being recreated for a configuration change
        if(isConfigEvent==0){
            // On a real finish, the shared list and the run flag are cleared so the next launch
            // starts empty. During a recreation both are kept.
            lumaniApp.lightlist_array.clear();
            lumaniApp.alreadyRunLightList=0;
        }
        // Reset so that a later destroy of another instance is not mistaken for a configuration
        // change.
        isConfigEvent=0;
    }

    /**
     * The framework calls this before onDestroy when the activity is about to be recreated, so
     * setting the flag marks that coming onDestroy as part of a recreation. Returning null retains
     * no object.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        isConfigEvent=1;
        Log.d("MARKTEST", "MARKTEST: alreadyRunLightList onRetainCustomNonConfigurationInstance");
        return null;
    }


    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_light, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action, and every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */

    public static class PlaceholderFragment extends Fragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener{
        /**
         * View references are looked up through the activity in onActivityCreated, not from this
         * fragment's own view.
         */
        private Button button_start;
        private Button button_control;
        private Button button_remove;
        private TextView status_text;
        /**
         * Redrawn after every change to lumaniApp.lightlist_array, because it reads that list
         * directly.
         */
        private ViewAdapter viewAdapter;
        private ListView lightlist_detail_record;
        /**
         * The row last tapped. The adapter uses it for highlighting, and onItemClick's worker
         * thread and onClick's control branch use it to index the shared list. It goes back to 0
         * before each reload.
         */
        private int currentSelectIndex=0;
        /**
         * The only message code that gwListHandler acts on.
         */
        private static final int LISTLIGHT_LIST_DEVICES = 1;
        /**
         * 1 while delete edit mode is on, in which the adapter shows a checkbox on each row; 0
         * otherwise.
         */
        public int showCheckBox=0;
        /**
         * 0 in edit mode and 1 otherwise. ifShowMenu sets it, and onCreateOptionsMenu reads it to
         * choose which items are visible.
         */
        public int hidMenu=1;
        /**
         * Created on the thread that builds the fragment, which is the main thread, so runnables
         * posted to it redraw the list there.
         */
        private Handler mRedrawHandler=new Handler();
        /**
         * The fragment manager re-creates fragments through a public no-argument constructor after
         * a configuration change, so this one must stay.
         */
        public PlaceholderFragment(){
        }
        /**
         * Payload attached to messages for gwListHandler. Only primitive is read, and only by
         * gwListPutMessage, which copies it into the message code.
         */
        private class GwListIncomingMsg
        {
            int primitive;
        }


        /**
         * Bound to the looper of the thread that creates it, so handleMessage runs on the main
         * thread even when a worker thread sends the message. That matters because it changes
         * status_text.
         */
        protected Handler gwListHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                Integer i=0;
                switch(msg.what){

                    // A reload clears the selection and the status line before listing again,
                    // exactly as the start button does, so no stale row stays highlighted.
                    case LISTLIGHT_LIST_DEVICES:
                        currentSelectIndex=0;
                        status_text.setText("");
                        DoListLight();
                        break;
                    default:
                        break;

                }
                super.handleMessage(msg);
            }

        };

        /**
         * The payload's primitive becomes the message code. Only 1 (LISTLIGHT_LIST_DEVICES)
         * triggers anything; any other code falls to the default branch and is dropped.
         */
        public void gwListPutMessage(GwListIncomingMsg incomingmsg) {
            Message msg=new Message();
            msg.what = incomingmsg.primitive;
            msg.obj = incomingmsg;
            gwListHandler.sendMessage(msg);
            return;
        }

        /**
         * Called from the delete worker thread. The payload's primitive 0 is never read because
         * the code is set directly, and going through the handler moves the reload onto the main
         * thread.
         */
        public void SendListDevicesMessage(){
            GwListIncomingMsg incomingmsg=new GwListIncomingMsg();
            incomingmsg.primitive = 0;
            Message msg=new Message();
            msg.what = LISTLIGHT_LIST_DEVICES;
            msg.obj = incomingmsg;
            gwListHandler.sendMessage(msg);
        }

        /**
         * Empties the shared list and redraws at once, then loads on a new thread. Results go into
         * lumaniApp.lightlist_array and a redraw is posted to the UI thread. A failed connection
         * or an empty result ends in an information dialog. Must be called on the main thread,
         * because the redraw and the status resets around it touch views.
         */
        public void DoListLight(){
            synchronized(lumaniApp.mutexReceiveLightList) {
                lumaniApp.lightlist_array.clear();
            }
            // getActivity() is null once the fragment is detached, and then the immediate redraw
            // is skipped.
            if(getActivity()!=null)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                });
            new Thread(new Runnable() {
                public void run() {
                    // A non-zero connectionKind means the gateway is asked directly with
                    // inListCmd. With 0, the server is queried with parameters derived from
                    // incomewhere.
                    if (lumaniApp.connectionKind != 0) {
                        // Blocking call. The reply counts only if it echoes inListCmd as its cmd
                        // and carries a device list; anything else is treated as no network
                        // connection.
                        LumaniApp.Gw_Response ret=lumaniApp.SendSingleCommandToGateway(inListCmd, lumaniApp.gatewayAddress.toString(),
                                lumaniApp.myUserAccountGateway.toString(), lumaniApp.myUserPassGateway.toString());
                        if(ret==null || ret.cmd==null || ret.cmd.compareTo(inListCmd)!=0 || ret.devices==null){
                            Log.d("MARKTEST", "MARKTEST:  send to gateway fail ");
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoNetworkConnection))
                                                .setNegativeButton(getString(R.string.OK), null).show();
                                    }
                                });
                            // No rows are built, so the list stays empty from the clear at the
                            // top.
                            return;
                        }
                        // Rows are gathered here, and the list is cleared right before filling on
                        // the UI thread, so rows added meanwhile by another load do not stay in it.
                        final List<GwListArray> newRecords=new ArrayList<GwListArray>();
                        GwListArray aRecord;
                        int anyoneInsert;
                        anyoneInsert=0;
                        // Builds each row's text. name is the display name plus a newline, then
                        // the device id plus a space. description is the alias, model and
                        // adjustmodel, each followed by a space. Any field that is null, "N/A" or
                        // empty is left out. Example: displayname "Hall", deviceid "0A1B", alias
                        // "N/A", model "M2" and no adjustmodel give name "Hall\n0A1B " and
                        // description "M2 ".
                        for(int d=0; d < ret.devices.size();d++){
                            aRecord = new GwListArray();
                            aRecord.name="";
                            if(ret.devices.get(d).displayname!=null && ret.devices.get(d).displayname.compareTo("N/A")!=0 && ret.devices.get(d).displayname.compareTo("")!=0)aRecord.name+=ret.devices.get(d).displayname+"\n";
                            if(ret.devices.get(d).deviceid!=null && ret.devices.get(d).deviceid.compareTo("N/A")!=0 && ret.devices.get(d).deviceid.compareTo("")!=0)aRecord.name+=ret.devices.get(d).deviceid+" ";
                            aRecord.description="";
                            if(ret.devices.get(d).alias!=null && ret.devices.get(d).alias.compareTo("N/A")!=0 && ret.devices.get(d).alias.compareTo("")!=0)aRecord.description+=ret.devices.get(d).alias+" ";
                            if(ret.devices.get(d).model!=null && ret.devices.get(d).model.compareTo("N/A")!=0 && ret.devices.get(d).model.compareTo("")!=0)aRecord.description+=ret.devices.get(d).model+" ";
                            if(ret.devices.get(d).adjustmodel!=null && ret.devices.get(d).adjustmodel.compareTo("N/A")!=0 && ret.devices.get(d).adjustmodel.compareTo("")!=0)aRecord.description+=ret.devices.get(d).adjustmodel+" ";
                            // The record holds the reply's own device object. In this branch aRecord.gw stays
                            // unset, which is why the intents in onItemClick test gw for null.
                            aRecord.device=ret.devices.get(d);
                            // Rows are kept by default. Only when this screen lists arc lights
                            // (inadjustmodel equals ARC_LIGHT_ADJUSTMODEL) must each device pass
                            // the probe below to be kept.
                            boolean ToastArcOff=true;
                            if(inadjustmodel.compareTo(LumaniApp.ARC_LIGHT_ADJUSTMODEL)==0){
                                ToastArcOff=false;
                                // Only devices that are not sensors and not dimmable are probed.
                                // For the "list" command, a device must also report a state other
                                // than "0" or "1". A device that fails this test is dropped
                                // without a probe. sense, dimming and, for "list", state must be
                                // non-null for these compareTo calls.
                                if(ret.devices.get(d).sense.compareTo("true")!=0 && (inListCmd.compareTo("list")!=0 || (ret.devices.get(d).state.compareTo("0")!=0 && ret.devices.get(d).state.compareTo("1")!=0)) && ret.devices.get(d).dimming.compareTo("true")!=0){
                                    // arc light is off, ask the gateway for its report
                                    final String reportstr=lumaniApp.setBillionBscpAndArc3010ReportStr(ret.devices.get(d).deviceid);
                                    // One blocking gateway request per probed device inside the
                                    // loop, so load time grows with the number of devices probed.
                                    String reportret=lumaniApp.SendBscpCommandToGateway( reportstr, lumaniApp.gatewayAddress.toString());
                                    // A reply containing either fixed substring keeps the device.
                                    // onItemClick uses the same pair of substrings to route a tap
                                    // to the arc light screen.
                                    if(reportret.contains("05303041") || reportret.contains("0530304E")){
                                        // hit
                                        ToastArcOff=true;
                                    }
                                }
                            }
                            // anyoneInsert records that at least one row was kept, and it decides
                            // whether the no-data dialog appears below.
                            if(ToastArcOff) {
                                newRecords.add(aRecord);
                                anyoneInsert=1;
                            }
                        }
                        // The list is swapped in one step under the lock on the UI thread and then
                        // redrawn, so the adapter never reads it half filled.
                        if(getActivity()!=null)
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    synchronized(lumaniApp.mutexReceiveLightList) {
                                        lumaniApp.lightlist_array.clear();
                                        lumaniApp.lightlist_array.addAll(newRecords);
                                    }
                                    viewAdapter.notifyDataSetChanged();
                                }
                            });
                        // After each accepted gateway reply, a message with flag 2 and command 2
                        // is queued to the application's thread. This happens only when that
                        // thread exists and reportToServerDynamic is 1.
                        if(LumaniApp.aThread!=null) {
                            if(lumaniApp.reportToServerDynamic==1) {
                                LumaniApp.AppThread.QueueMsg qmsg = LumaniApp.aThread.new QueueMsg();
                                qmsg.flag = 2;
                                qmsg.command = 2;
                                LumaniApp.aThread.SendCommandToAppThread(qmsg);
                            }
                        }
                        // Reached when the reply had no devices, or when every device failed the
                        // arc light test.
                        if(anyoneInsert==0){
                            if(getActivity()!=null)
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoDataFound))
                                                .setNegativeButton(getString(R.string.OK), null).show();
                                    }
                                });
                        }
                    }
                    else{
                        String fromserver, deviceid;
                        int flag=0, cmdindex=2;
                        LumaniApp.Lumani_Gw_Response ls;
                        // The device id defaults to indevicemac but is sent empty whenever
                        // innear_far is non-empty.
                        deviceid=indevicemac;
                        if(innear_far.compareTo("")!=0)deviceid="";
                        String inadjustment="";
                        // incomewhere selects the (flag, cmdindex) pair: 82→(0,1), 83→(0,2),
                        // 84→(0,3), 85→(0,4), 6→(1,0), and any other value →(0,0). The values 1
                        // and 80 give (1,0) plus an adjustment model chosen by settop_adjustmodel.
                        // The initial cmdindex of 2 is kept only for 83.
                        if(incomewhere==82) {
                            flag=0;
                            cmdindex=1;
                        }
                        else if(incomewhere==83){
                            flag=0;
                        }
                        else if(incomewhere==84){
                            flag=0;
                            cmdindex=3;
                        }
                        else if(incomewhere==85){
                            flag=0;
                            cmdindex=4;
                        }
                        else if(incomewhere==6){
                            flag=1;
                            cmdindex=0;
                        }
                        else if(incomewhere==1){
                            flag=1;
                            if(lumaniApp.settop_adjustmodel==1){
                                // set top
                                inadjustment= LumaniApp.SETTOPDOOR_ADJUSTMODEL;
                            }
                            else{
                                // door lock
                                inadjustment= LumaniApp.DOORLOCK_ADJUSTMODEL;
                            }
                            cmdindex=0;
                        }
                        else if(incomewhere==80){
                            flag=1;
                            if(lumaniApp.settop_adjustmodel==1){
                                // set top
                                inadjustment= LumaniApp.SETTOPDOOR_ADJUSTMODEL;
                            }
                            else{
                                // door lock
                                inadjustment= LumaniApp.DOORLOCK_ADJUSTMODEL;
                            }
                            cmdindex=0;
                        }
                        else {
                            flag=0;
                            cmdindex=0;
                        }
                        // Blocking server query carrying the command, location, near/far text,
                        // adjustment model and the values chosen above.
                        fromserver = lumaniApp.SendQueryActionToServer(ListLightActivity.inListCmd, deviceid, inlatitude, inlongitude, innear_far, inadjustmodel, "", cmdindex, flag, inadjustment);
                        // If the fragment was detached during the call, the load ends silently and
                        // the list stays cleared.
                        if (getActivity() == null)
                            return;
                        boolean anyoneInsert=false;
                        int ok=0;
                        // A reply that is not valid JSON is logged and reported as no network
                        // connection. The no-data dialog is not shown in that case.
                        if (!lumaniApp.isJSONValid(fromserver)) {
                            Log.d("MARKTEST", "MARKTEST:  server result: " + fromserver);
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoNetworkConnection))
                                                .setNegativeButton(getString(R.string.OK), null).show();
                                    }
                                });
                        } else {
                            Gson gson = new Gson();
                            ls = gson.fromJson(fromserver, LumaniApp.Lumani_Gw_Response.class);
                            // The reply is accepted only as a non-null "query" response with at
                            // least one gateway entry. Otherwise ok stays 0 and the no-data dialog
                            // appears below.
                            if( ls!=null && ls.lumaniResponse!=null && ls.lumaniResponse.action!=null && ls.lumaniResponse.action.compareTo("query")==0 && ls.gwResponseList!=null && ls.gwResponseList.size()!=0){
                                Log.d("MARKTEST", "MARKTEST:  server response list - action: "+ls.lumaniResponse.action+" cmd: "+ls.lumaniResponse.cmd+" status: "+ls.lumaniResponse.status );
                                // Here the list is cleared on the worker thread and filled one row
                                // at a time, each add under the lock, while the gateway branch
                                // swaps the whole list on the UI thread.
                                synchronized(lumaniApp.mutexReceiveLightList) {
                                    lumaniApp.lightlist_array.clear();
                                }
                                GwListArray aRecord;
                                // Flattens every gateway entry's device list into rows, with name
                                // and description built as in the gateway branch. Each row also
                                // gets a new Gw_Response holding only its gateway's devicemac,
                                // which onItemClick passes on to the next screen.
                                for (int m = 0; m < ls.gwResponseList.size(); m++) {
                                    for (int d = 0; d < ls.gwResponseList.get(m).devices.size(); d++) {
                                        aRecord = new GwListArray();
                                        aRecord.name="";
                                        if(ls.gwResponseList.get(m).devices.get(d).displayname!=null && ls.gwResponseList.get(m).devices.get(d).displayname.compareTo("N/A")!=0 && ls.gwResponseList.get(m).devices.get(d).displayname.compareTo("")!=0)aRecord.name+=ls.gwResponseList.get(m).devices.get(d).displayname+"\n";
                                        if(ls.gwResponseList.get(m).devices.get(d).deviceid!=null && ls.gwResponseList.get(m).devices.get(d).deviceid.compareTo("N/A")!=0 && ls.gwResponseList.get(m).devices.get(d).deviceid.compareTo("")!=0)aRecord.name+=ls.gwResponseList.get(m).devices.get(d).deviceid+" ";
                                        aRecord.description="";
                                        if(ls.gwResponseList.get(m).devices.get(d).alias!=null && ls.gwResponseList.get(m).devices.get(d).alias.compareTo("N/A")!=0 && ls.gwResponseList.get(m).devices.get(d).alias.compareTo("")!=0)aRecord.description+=ls.gwResponseList.get(m).devices.get(d).alias+" ";
                                        if(ls.gwResponseList.get(m).devices.get(d).model!=null && ls.gwResponseList.get(m).devices.get(d).model.compareTo("N/A")!=0 && ls.gwResponseList.get(m).devices.get(d).model.compareTo("")!=0)aRecord.description+=ls.gwResponseList.get(m).devices.get(d).model+" ";
                                        if(ls.gwResponseList.get(m).devices.get(d).adjustmodel!=null && ls.gwResponseList.get(m).devices.get(d).adjustmodel.compareTo("N/A")!=0 && ls.gwResponseList.get(m).devices.get(d).adjustmodel.compareTo("")!=0)aRecord.description+=ls.gwResponseList.get(m).devices.get(d).adjustmodel+" ";
                                        aRecord.gw=lumaniApp.new Gw_Response();
                                        aRecord.gw.devicemac=ls.gwResponseList.get(m).devicemac;
                                        aRecord.device=ls.gwResponseList.get(m).devices.get(d);
                                        // Reset to true for each device, so only the set-top door
                                        // check on the next line can leave a device out.
                                        anyoneInsert=true;
                                        // When entered with incomewhere 3, devices whose
                                        // adjustmodel equals SETTOPDOOR_ADJUSTMODEL are not
                                        // listed.
                                        if(ls.gwResponseList.get(m).devices.get(d).adjustmodel!=null && ls.gwResponseList.get(m).devices.get(d).adjustmodel.compareTo("N/A")!=0 && ls.gwResponseList.get(m).devices.get(d).adjustmodel.compareTo("")!=0 && ls.gwResponseList.get(m).devices.get(d).adjustmodel.compareTo(LumaniApp.SETTOPDOOR_ADJUSTMODEL)==0 && incomewhere==3)anyoneInsert=false;
                                        if(anyoneInsert){
                                            synchronized(lumaniApp.mutexReceiveLightList) {lumaniApp.lightlist_array.add(aRecord);}
                                            // ok becomes 1 once any row is added, and it chooses
                                            // between the redraw and the no-data dialog.
                                            ok=1;
                                        }
                                    }
                                }
                                // The redraw is posted only when rows were added. With none, the
                                // list was already redrawn empty at the start.
                                if(ok==1){
                                    if(getActivity()!=null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                viewAdapter.notifyDataSetChanged();
                                            }
                                        });
                                }
                            }
                            // Reached when the reply was not a usable query response, or when
                            // every device was filtered out.
                            if(ok==0){
                                if(getActivity()!=null)
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoDataFound))
                                                    .setNegativeButton(getString(R.string.OK), null).show();
                                        }
                                    });
                            }
                        }
                    }
                }
            }).start();
        }
        /**
         * Required by OnItemSelectedListener. Selection changes, for example from key navigation,
         * do nothing here.
         */
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

        /**
         * Stores the tapped row and writes its name into the status line. A worker thread then
         * sorts the device into a go_where code and starts the matching screen. A sensor, or a
         * device the adjustmodel and flag checks leave unsorted in gateway mode, needs further
         * network queries before a screen is chosen.
         */
        @Override
        public void onItemClick(AdapterView<?> l, View view, int position, long id) {
            currentSelectIndex=position;
            // Looked up again on each tap. The text set here is what makes the adapter highlight
            // currentSelectIndex.
            status_text=(TextView) getActivity().findViewById(R.id.lightlist_status_text);
            // Indexes the shared list on the UI thread. position comes from the adapter, whose
            // count is the list size.
            String s=getString(R.string.Device)+" "+lumaniApp.lightlist_array.get(currentSelectIndex).name;
            status_text.setText(s);
            status_text.setTextColor(Color.RED);
            if(clickViewEnterActivity==1) {
                if (status_text.getText().toString().compareTo("") == 0)
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoDeviceSelection))
                            .setNegativeButton(getString(R.string.OK), null).show();
                else {
                    // Nothing happens when the list is empty or the stored index is past its end.
                    if (lumaniApp.lightlist_array.size() == 0 || lumaniApp.lightlist_array.size() <= currentSelectIndex)
                        return;
                    new Thread(new Runnable() {
                        public void run() {
                            String fromserver;
                            String adjustmodel;
                            LumaniApp.Lumani_Gw_Response ls;
                            // Route codes, as dispatched below: 0 on/off light, 1 arc light, 2
                            // thermo list, 3 and 8 alarm list, 4 door lock, 5 meter, 6 aircon, 7
                            // thermostat. 255 or any other value shows the no-data dialog.
                            Integer go_where = 0;
                            // The adjustmodel checks are tested first and in this order, so a
                            // matching adjustmodel wins over the sense, metering, state and
                            // dimming flags.
                            if (lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel != null && lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel.compareTo(LumaniApp.ARC_LIGHT_ADJUSTMODEL) == 0)
                                go_where = 1;
                            else if (lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel != null && lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel.compareTo(LumaniApp.THERMO_ADJUSTMODEL) == 0)
                                go_where = 2;
                            else if (lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel != null && lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel.compareTo(LumaniApp.SENSOR_ADJUSTMODEL) == 0)
                                go_where = 3;
                            else if (lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel != null && (lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel.compareTo(LumaniApp.SETTOPDOOR_ADJUSTMODEL) == 0 || lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel.compareTo(LumaniApp.DOORLOCK_ADJUSTMODEL) == 0))
                                go_where = 4;
                            else if (lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel != null && lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel.compareTo(LumaniApp.IRC_ADJUSTMODEL) == 0)
                                go_where = 6;
                            else if (lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel != null && lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel.compareTo(LumaniApp.THERMOSTAT_ADJUSTMODEL) == 0)
                                go_where = 7;
                            else if (lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel != null && lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel.compareTo(LumaniApp.LUX_ADJUSTMODEL) == 0)
                                go_where = 8;
                            else if (lumaniApp.lightlist_array.get(currentSelectIndex).device.sense != null && lumaniApp.lightlist_array.get(currentSelectIndex).device.sense.compareTo("true") == 0) {
                                // Sense devices start with route 2. A follow-up list_sense query
                                // can change this to 3 when temperature or humidity is unusable,
                                // or to 8 when an illuminance value is present; 8 overrides 3.
                                go_where = 2;
                                // In gateway mode the query carries no gateway MAC and the reply
                                // is parsed as a flat Gw_Response. In server mode the row's
                                // gateway MAC is passed and the reply is parsed as a grouped
                                // response.
                                if (lumaniApp.connectionKind != 0) {
                                    fromserver = lumaniApp.SendListGroupActionToServer("list_sense", "", "", lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid, 130);
                                    if (getActivity() == null)
                                        return;
                                    // If the reply is not valid JSON, or no entry matches the
                                    // device id, go_where stays 2.
                                    if (lumaniApp.isJSONValid(fromserver)) {
                                        LumaniApp.Gw_Response gs = new Gson().fromJson(fromserver, LumaniApp.Gw_Response.class);
                                        if (gs != null && gs.cmd.compareTo("list_sense") == 0 && gs.devices != null) {
                                            for (int k = 0; k < gs.devices.size(); k++) {
                                                String deviceid = lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid;
                                                // Stops at the first entry whose id equals the
                                                // tapped row's id. Each entry's deviceid must be
                                                // non-null for this compareTo.
                                                if (gs.devices.get(k).deviceid.compareTo(deviceid) == 0) {
                                                    String temperature = gs.devices.get(k).temperature;
                                                    String humidity = gs.devices.get(k).humidity;
                                                    // Empty and "N/A" are screened before parsing. A
                                                    // "NaN" string parses and is caught by isNaN, while
                                                    // other non-numeric text makes Float.parseFloat
                                                    // throw NumberFormatException. Example: temperature
                                                    // "N/A" gives 3; temperature "21.5" with humidity
                                                    // "40" keeps 2.
                                                    if (temperature == null || temperature.compareTo("") == 0 || temperature.compareTo("N/A") == 0 || Float.isNaN(Float.parseFloat(temperature)) || humidity == null || humidity.compareTo("") == 0 || humidity.compareTo("N/A") == 0 || Float.isNaN(Float.parseFloat(humidity)))
                                                        go_where = 3;
                                                    // Checked after the temperature test, so a reported
                                                    // illuminance sets 8 even if 3 was just chosen.
                                                    String illuminance = gs.devices.get(k).illuminance;
                                                    if (illuminance != null && illuminance.compareTo("") != 0 && illuminance.compareTo("N/A") != 0)
                                                        go_where = 8;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Every row built by DoListLight's server branch, which is the
                                    // branch used when connectionKind is 0, has gw set.
                                    fromserver = lumaniApp.SendListGroupActionToServer("list_sense", "", lumaniApp.lightlist_array.get(currentSelectIndex).gw.devicemac, lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid, 130);
                                    if (getActivity() == null)
                                        return;
                                    if (lumaniApp.isJSONValid(fromserver)) {
                                        Gson gson = new Gson();
                                        ls = gson.fromJson(fromserver, LumaniApp.Lumani_Gw_Response.class);
                                        // This reply must carry action "listgroup", not "query" as
                                        // the list load expects.
                                        if (ls != null && ls.lumaniResponse != null && ls.lumaniResponse.action != null && ls.lumaniResponse.action.compareTo("listgroup") == 0 && ls.gwResponseList != null && ls.gwResponseList.size() != 0) {
                                            for (int m = 0; m < ls.gwResponseList.size(); m++) {
                                                for (int k = 0; k < ls.gwResponseList.get(m).devices.size(); k++) {
                                                    String deviceid = lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid;
                                                    if (ls.gwResponseList.get(m).devices.get(k).deviceid.compareTo(deviceid) == 0) {
                                                        String temperature = ls.gwResponseList.get(m).devices.get(k).temperature;
                                                        String humidity = ls.gwResponseList.get(m).devices.get(k).humidity;
                                                        String zonestatus = ls.gwResponseList.get(m).devices.get(k).zonestatus;
                                                        // Stricter than in gateway mode: the change to 3
                                                        // also needs a zonestatus that is non-empty and not
                                                        // "success". Example: temperature "N/A" with
                                                        // zonestatus "success" keeps 2; the same temperature
                                                        // with any other non-empty zonestatus gives 3.
                                                        if ((temperature == null || temperature.compareTo("") == 0 || temperature.compareTo("N/A") == 0 || Float.isNaN(Float.parseFloat(temperature)) || humidity == null || humidity.compareTo("") == 0 || humidity.compareTo("N/A") == 0 || Float.isNaN(Float.parseFloat(humidity))) && (zonestatus != null && zonestatus.compareTo("") != 0 && zonestatus.compareTo("success") != 0))
                                                            go_where = 3;
                                                        String illuminance = ls.gwResponseList.get(m).devices.get(k).illuminance;
                                                        if (illuminance != null && illuminance.compareTo("") != 0 && illuminance.compareTo("N/A") != 0)
                                                            go_where = 8;
                                                        // This break ends only the inner device loop, so
                                                        // later gateway entries are still scanned and can
                                                        // set go_where again.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (lumaniApp.lightlist_array.get(currentSelectIndex).device.metering != null && lumaniApp.lightlist_array.get(currentSelectIndex).device.metering.compareTo("true") == 0)
                                go_where = 5;
                            else if (inListCmd.compareTo("list") == 0 && lumaniApp.lightlist_array.get(currentSelectIndex).device.state != null && (lumaniApp.lightlist_array.get(currentSelectIndex).device.state.compareTo("0") == 0 || lumaniApp.lightlist_array.get(currentSelectIndex).device.state.compareTo("1") == 0)) {
                                // go to OnOff light
                                go_where = 0;
                            } else if (lumaniApp.lightlist_array.get(currentSelectIndex).device.dimming != null && lumaniApp.lightlist_array.get(currentSelectIndex).device.dimming.compareTo("true") == 0)
                                // go to OnOff light
                                go_where = 0;
                            else if (lumaniApp.connectionKind == 0) {
                                // In server mode, a device that nothing above matched goes to the
                                // on/off light screen without further queries.
                                go_where = 0;
                            } else {
                                // In gateway mode, the server is first asked for door devices, and
                                // the device routes to the door lock screen if its id is among
                                // them. Otherwise the gateway is probed with the same report
                                // request used by the arc light filter.
                                String telstr = "";
                                adjustmodel = LumaniApp.DOORLOCK_ADJUSTMODEL;
                                // The list_door query is not narrowed to this device, so
                                // membership is decided by scanning every returned id.
                                telstr = lumaniApp.SendListDoorLockActionToServer("list_door", "", "", "", 0, adjustmodel, 0, 1, "");
                                boolean isDoor=false;
                                boolean ok_in_Handler;
                                int cmm = 0;
                                if (lumaniApp.isJSONValid(telstr)) {
                                    LumaniApp.Gw_Response grs = new Gson().fromJson(telstr, LumaniApp.Gw_Response.class);
                                    // cmd and status must be present in the reply for these
                                    // compareTo calls.
                                    if(grs==null || grs.cmd.compareTo("list_door")!=0 || grs.status.compareTo("success")!=0 || grs.devices==null){
                                        isDoor=false;
                                    }
                                    else{
                                        isDoor=false;
                                        // Scans every entry without stopping; any match sets
                                        // isDoor.
                                        for (cmm = 0; cmm < grs.devices.size(); cmm++) {
                                            if (grs.devices.get(cmm).deviceid != null && grs.devices.get(cmm).deviceid.compareTo(lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid) == 0) {
                                                isDoor = true;
                                            }
                                        }
                                    }
                                }
                                if (isDoor) {
                                    go_where = 4;
                                    ok_in_Handler = true;
                                } else {
                                    go_where = 0;
                                    ok_in_Handler = false;
                                }
                                // Only a device that is not a door lock is probed.
                                if (!ok_in_Handler) {
                                    String reportstr = lumaniApp.setBillionBscpAndArc3010ReportStr(lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid);
                                    telstr = lumaniApp.SendBscpCommandToGateway(reportstr, lumaniApp.gatewayAddress.toString());
                                    Log.d("MARKTEST", "MARKTEST:  gateway bscp report result: " + telstr);
                                    // The same two-substring test as DoListLight's arc filter. A
                                    // miss sets 255, which ends in the no-data dialog.
                                    if (telstr.contains("05303041") || telstr.contains("0530304E")) {
                                        go_where = 1;
                                    } else
                                        go_where = 255;
                                }
                            }
                            // Checked again after the network calls. If the fragment has been
                            // detached, no screen is started.
                            if (getActivity() == null)
                                return;
                            // Each branch passes the display name, an empty group name, the
                            // gateway MAC and the device id. The MAC is an empty string when the
                            // row has no gw, as for rows loaded straight from the gateway.
                            if (go_where == 1) {
                                // go to arc light
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ArcLightActivity.class);
                                intent.putExtra("displayname", lumaniApp.lightlist_array.get(currentSelectIndex).device.displayname);
                                intent.putExtra("groupname", "");
                                if (lumaniApp.lightlist_array.get(currentSelectIndex).gw != null) {
                                    intent.putExtra("devicemac", lumaniApp.lightlist_array.get(currentSelectIndex).gw.devicemac);
                                } else {
                                    intent.putExtra("devicemac", "");
                                }
                                intent.putExtra("deviceid", lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid);
                                // SINGLE_TOP together with CLEAR_TOP brings an existing instance
                                // of the target forward and removes the activities above it,
                                // instead of stacking a new copy.
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (go_where == 2) {
                                // go to show thermo
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ListThermoActivity.class);
                                intent.putExtra("displayname", lumaniApp.lightlist_array.get(currentSelectIndex).device.displayname);
                                intent.putExtra("groupname", "");
                                if (lumaniApp.lightlist_array.get(currentSelectIndex).gw != null) {
                                    intent.putExtra("devicemac", lumaniApp.lightlist_array.get(currentSelectIndex).gw.devicemac);
                                } else {
                                    intent.putExtra("devicemac", "");
                                }
                                intent.putExtra("deviceid", lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (go_where == 3 || go_where == 8) {
                                // go to show sensor
                                Intent intent = new Intent();
                                // Codes 3 and 8 both open the alarm list screen.
                                intent.setClass(getActivity(), ListAlarmActivity.class);
                                intent.putExtra("displayname", lumaniApp.lightlist_array.get(currentSelectIndex).device.displayname);
                                intent.putExtra("groupname", "");
                                if (lumaniApp.lightlist_array.get(currentSelectIndex).gw != null) {
                                    intent.putExtra("devicemac", lumaniApp.lightlist_array.get(currentSelectIndex).gw.devicemac);
                                } else {
                                    intent.putExtra("devicemac", "");
                                }
                                intent.putExtra("deviceid", lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (go_where == 4) {
                                // go to door lock
                                Intent intent = new Intent();
                                // The door lock and meter screens read extras with an "in" prefix,
                                // unlike the arc, thermo and on/off screens.
                                intent.setClass(getActivity(), DoorLockActivity.class);
                                intent.putExtra("indisplayname", lumaniApp.lightlist_array.get(currentSelectIndex).device.displayname);
                                intent.putExtra("ingroupname", "");
                                if (lumaniApp.lightlist_array.get(currentSelectIndex).gw != null) {
                                    intent.putExtra("indevicemac", lumaniApp.lightlist_array.get(currentSelectIndex).gw.devicemac);
                                } else {
                                    intent.putExtra("indevicemac", "");
                                }
                                intent.putExtra("indeviceid", lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (go_where == 5) {
                                // go to show meter
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), MeterActivity.class);
                                intent.putExtra("indisplayname", lumaniApp.lightlist_array.get(currentSelectIndex).device.displayname);
                                intent.putExtra("ingroupname", "");
                                if (lumaniApp.lightlist_array.get(currentSelectIndex).gw != null) {
                                    intent.putExtra("indevicemac", lumaniApp.lightlist_array.get(currentSelectIndex).gw.devicemac);
                                } else {
                                    intent.putExtra("indevicemac", "");
                                }
                                intent.putExtra("indeviceid", lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (go_where == 6) {
                                // go to aircon
                                Intent intent = new Intent();
                                // Aircon and thermostat devices share one screen. inwhatkind "0"
                                // here and "1" in the next branch tell it which kind it shows.
                                intent.setClass(getActivity(), AirconAutomodeActivity.class);
                                intent.putExtra("indeviceid", lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid);
                                if (lumaniApp.lightlist_array.get(currentSelectIndex).gw != null) {
                                    intent.putExtra("indevicemac", lumaniApp.lightlist_array.get(currentSelectIndex).gw.devicemac);
                                } else {
                                    intent.putExtra("indevicemac", "");
                                }
                                intent.putExtra("ingroupname", "");
                                intent.putExtra("inadjustmodel", "");
                                intent.putExtra("indisplayname", lumaniApp.lightlist_array.get(currentSelectIndex).device.displayname);
                                intent.putExtra("inmacdisplayname", "");
                                intent.putExtra("inwhatkind", "0");
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (go_where == 7) {
                                // go to thermostat
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), AirconAutomodeActivity.class);
                                intent.putExtra("indeviceid", lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid);
                                if (lumaniApp.lightlist_array.get(currentSelectIndex).gw != null) {
                                    intent.putExtra("indevicemac", lumaniApp.lightlist_array.get(currentSelectIndex).gw.devicemac);
                                } else {
                                    intent.putExtra("indevicemac", "");
                                }
                                intent.putExtra("ingroupname", "");
                                intent.putExtra("inadjustmodel", "");
                                intent.putExtra("indisplayname", lumaniApp.lightlist_array.get(currentSelectIndex).device.displayname);
                                intent.putExtra("inmacdisplayname", "");
                                intent.putExtra("inwhatkind", "1");
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (go_where == 0) {
                                // go to OnOff light
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), LightOnOffActivity.class);
                                intent.putExtra("displayname", lumaniApp.lightlist_array.get(currentSelectIndex).device.displayname);
                                intent.putExtra("groupname", "");
                                if (lumaniApp.lightlist_array.get(currentSelectIndex).gw != null) {
                                    intent.putExtra("devicemac", lumaniApp.lightlist_array.get(currentSelectIndex).gw.devicemac);
                                } else {
                                    intent.putExtra("devicemac", "");
                                }
                                intent.putExtra("deviceid", lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid);
                                // Only the on/off screen also receives the row index, which points
                                // into the shared list.
                                intent.putExtra("currentSelectIndex", currentSelectIndex);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                // Any other code, such as 255 from a failed gateway probe, shows
                                // the no-data dialog on the UI thread.
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoDataFound))
                                                    .setNegativeButton(getString(R.string.OK), null).show();
                                        }
                                    });
                            }
                        }
                    }).start();
                }
            }
            else {
                // When taps do not open screens, a tap only redraws the list so the adapter can
                // highlight the chosen row. The redraw is posted through mRedrawHandler on the
                // main thread.
                Runnable mUpdateResults = new Runnable() {
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                };
                mRedrawHandler.post(mUpdateResults);
            }
        }
        /**
         * Handles the three buttons. start reloads the list, control opens a screen using a
         * simpler three-way check with no network calls, and remove does nothing.
         */
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.lightlist_button_start){
                currentSelectIndex=0;
                status_text.setText("");
                DoListLight();
            }
            else if(v.getId()==R.id.lightlist_button_control){

                // Requires a row chosen by an earlier tap, since only onItemClick fills
                // status_text.
                if (status_text.getText().toString().compareTo("") == 0)
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoDeviceSelection))
                            .setNegativeButton(getString(R.string.OK), null).show();
                else {
                    if(lumaniApp.lightlist_array.size()==0 || lumaniApp.lightlist_array.size()<=currentSelectIndex)return;
                    // Only the adjustmodel is checked for an arc light, then the sense flag, and
                    // everything else opens the on/off screen. The row's gw is read for its MAC.
                    if(lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel!=null && lumaniApp.lightlist_array.get(currentSelectIndex).device.adjustmodel.compareTo(LumaniApp.ARC_LIGHT_ADJUSTMODEL)==0) {

                        // go to arc light
                        Intent intent=new Intent();
                        intent.setClass(getActivity(), ArcLightActivity.class);
                        intent.putExtra("displayname",lumaniApp.lightlist_array.get(currentSelectIndex).device.displayname);
                        intent.putExtra("groupname","");
                        intent.putExtra("devicemac",lumaniApp.lightlist_array.get(currentSelectIndex).gw.devicemac);
                        intent.putExtra("deviceid",lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else if(lumaniApp.lightlist_array.get(currentSelectIndex).device.sense!=null && lumaniApp.lightlist_array.get(currentSelectIndex).device.sense.compareTo("true")==0){
                        // go to show thermo
                        Intent intent=new Intent();
                        intent.setClass(getActivity(), ListThermoActivity.class);
                        intent.putExtra("displayname",lumaniApp.lightlist_array.get(currentSelectIndex).device.displayname);
                        intent.putExtra("groupname","");
                        intent.putExtra("devicemac",lumaniApp.lightlist_array.get(currentSelectIndex).gw.devicemac);
                        intent.putExtra("deviceid",lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else {
                        // go to OnOff light
                        Intent intent=new Intent();
                        intent.setClass(getActivity(), LightOnOffActivity.class);
                        intent.putExtra("displayname",lumaniApp.lightlist_array.get(currentSelectIndex).device.displayname);
                        intent.putExtra("groupname","");
                        intent.putExtra("devicemac",lumaniApp.lightlist_array.get(currentSelectIndex).gw.devicemac);
                        intent.putExtra("deviceid",lumaniApp.lightlist_array.get(currentSelectIndex).device.deviceid);
                        intent.putExtra("currentSelectIndex", currentSelectIndex);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
            else if(v.getId()==R.id.lightlist_button_remove){
            }
        }

        /**
         * Inflates the layout only. The views are found later, in onActivityCreated, through the
         * activity.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Log.d("Fragment ListLight", "onCreateView");
            return inflater.inflate(R.layout.fragment_list_light, container, false);
        }
        /**
         * Runs after the activity's onCreate, so the static query fields are already set when
         * DoListLight reads them here.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            Log.d("Fragment ListLight", "onActivityCreated");
            super.onActivityCreated(savedInstanceState);
            setHasOptionsMenu(true);
            // Reflection on ViewConfiguration's private sHasPermanentMenuKey makes the system
            // treat the device as having no menu key, so the action bar shows an overflow button.
            // Any exception, for example when the field does not exist, is ignored.
            try {
                ViewConfiguration config = ViewConfiguration.get(getActivity());
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if(menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            }catch (Exception ex) {
                // Ignore
            }
            RelativeLayout rl=(RelativeLayout)getActivity().findViewById(R.id.listlight_relativeLayout);
            rl.setBackgroundResource(R.drawable.cyancrystal);
            lightlist_detail_record=(ListView) getActivity().findViewById(R.id.lightlist_detail_record);
            // The adapter receives the activity as its context for inflating rows.
            viewAdapter = new ViewAdapter(getActivity());
            lightlist_detail_record.setAdapter(viewAdapter);
            lightlist_detail_record.setOnItemSelectedListener(this);
            lightlist_detail_record.setOnItemClickListener(this);
            status_text=(TextView)getActivity().findViewById(R.id.lightlist_status_text);
            status_text.setText("");
            button_start=(Button)getActivity().findViewById(R.id.lightlist_button_start);
            button_start.setOnClickListener(this);
            button_control=(Button)getActivity().findViewById(R.id.lightlist_button_control);
            button_control.setOnClickListener(this);
            button_remove=(Button)getActivity().findViewById(R.id.lightlist_button_remove);
            button_remove.setOnClickListener(this);
            // With clickViewEnterActivity at 1, only the start button stays visible in its row.
            if(clickViewEnterActivity==1) {
                button_control.setVisibility(View.GONE);
                button_remove.setVisibility(View.GONE);
            }
            // Starts outside edit mode, with hidMenu at 1 and checkboxes hidden.
            ifShowMenu(0);
            showCheckBox=0;
            currentSelectIndex = 0;
            status_text.setText("");
            // Runs again for a fragment recreated after a configuration change. The list kept by
            // onDestroy is still cleared and reloaded, because DoListLight empties it first.
            DoListLight();
            LinearLayout rl0;
            // Hides the first button row and the status line, leaving only the list. status_text
            // still holds its text and still controls highlighting.
            rl0 = (LinearLayout)getActivity().findViewById(R.id.lightlist_button_row_0);
            rl0.setVisibility(View.GONE);
            status_text.setVisibility(View.GONE);
        }


        /**
         * Gathers the checked rows into one Gw_Response addressed to indevicemac and sends a
         * single delete request. A "Done" reply shows the success dialog and reloads the list
         * through the handler; anything else shows the failure dialog.
         */
        public void do_devices_delete( ) {
            new Thread(new Runnable() {
                public void run() {
                    LumaniApp.Lumani_Gw_Response rs;
                    int ok=0;
                    List<LumaniApp.Gw_Response> gwlist;
                    gwlist=new ArrayList<LumaniApp.Gw_Response>();
                    // With an empty list, nothing is sent and no dialog appears. A non-empty list
                    // always adds one entry to gwlist, even when no row is checked, so a request
                    // with an empty device list is still sent.
                    if(lumaniApp.lightlist_array!=null && lumaniApp.lightlist_array.size()!=0) {
                        List<LumaniApp.devices_Response> ldr = new ArrayList<LumaniApp.devices_Response>();
                        for (int i = 0; i < lumaniApp.lightlist_array.size(); i++) {
                            if (lumaniApp.lightlist_array.get(i).check==1) {
                                ldr.add(lumaniApp.lightlist_array.get(i).device);
                            }
                        }
                        LumaniApp.Gw_Response gs=lumaniApp.new Gw_Response();
                        gs.devicemac = indevicemac;
                        gs.devices = ldr;
                        gwlist.add(gs);
                    }
                    if(gwlist.size()!=0){
                        int group_flag=2;
                        String jsonStr= lumaniApp.SendDeleteActionToServer(0,group_flag,null,null,null,null,gwlist);
                        if (getActivity() == null)
                            return;
                        // Success needs valid JSON whose response has action "delete" and status
                        // "Done"; anything else sets ok to 255.
                        if (!lumaniApp.isJSONValid(jsonStr)) {
                            ok=255;
                        } else {
                            Gson gson = new Gson();
                            rs = gson.fromJson(jsonStr, LumaniApp.Lumani_Gw_Response.class);
                            if(rs==null || rs.lumaniResponse==null || rs.lumaniResponse.action==null || rs.lumaniResponse.status==null || rs.lumaniResponse.action.compareTo("delete")!=0 || rs.lumaniResponse.status.compareTo("Done")!=0)ok=255;
                        }
                        if(ok==0){
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.Info)).setMessage(getString(R.string.RemoveSuccess))
                                                .setNegativeButton(getString(R.string.OK), null).show();
                                    }
                                });
                            // The reload goes through gwListHandler because this code runs on a
                            // worker thread, while DoListLight and the status reset touch views.
                            SendListDevicesMessage();
                        }
                        else {
                            if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.Info)).setMessage(getString(R.string.RemoveFail))
                                            .setNegativeButton(getString(R.string.OK), null).show();
                                }
                            });
                        }
                    }
                }
            }).start();
        }

        /**
         * flag 1 enters edit mode (hidMenu 0), and any other value leaves it.
         * invalidateOptionsMenu makes the system rebuild the menu through onCreateOptionsMenu. It
         * needs an attached activity.
         */
        public void ifShowMenu(int flag)
        {
            if(flag==1)hidMenu=0;
            else hidMenu=1;
            getActivity().invalidateOptionsMenu();
        }


            /**
             * Menu items are shown only when the screen was entered with incomewhere 80; otherwise
             * all of them are hidden. Outside edit mode only the minus item shows. In edit mode
             * every item except minus shows.
             */
            @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // Cleared first so the items the activity inflated do not appear next to the
            // fragment's own items.
            menu.clear();
            inflater.inflate(R.menu.fragment_group, menu);
            super.onCreateOptionsMenu(menu, inflater);
            if(incomewhere!=80) {
                for (int j = 0; j < menu.size(); j++) {
                    menu.getItem(j).setVisible(false);
                }
            }else {
                if(hidMenu==0){
                    for(int j=0;j<menu.size();j++){
                        if(menu.getItem(j).getItemId()==R.id.group_edit_minus){
                            menu.getItem(j).setVisible(false);
                        }
                        else menu.getItem(j).setVisible(true);
                    }
                }
                else {
                    for(int j=0;j<menu.size();j++){
                        if(menu.getItem(j).getItemId()==R.id.group_edit_minus)menu.getItem(j).setVisible(true);
                        else menu.getItem(j).setVisible(false);
                    }
                }
            }
        }
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                // Enters edit mode: the menu switches to its edit items and every row shows a
                // checkbox.
                case R.id.group_edit_minus:
                    ifShowMenu(1);
                    showCheckBox=1;
                    Runnable mUpdateResults = new Runnable() {
                        public void run() {
                            viewAdapter.notifyDataSetChanged();
                        }
                    };
                    mRedrawHandler.post(mUpdateResults);
                    return true;
                // Deleting starts only after the user confirms. Confirming leaves edit mode first,
                // then starts the delete thread, which reads the check marks still stored on the
                // rows.
                case R.id.group_edit_delete:
                    AlertDialog ad=new AlertDialog.Builder(getActivity()).create();
                    ad.setTitle(getString(R.string.Notice));
                    ad.setMessage(getString(R.string.IfDeleteSelect));
                    ad.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ifShowMenu(0);
                            showCheckBox=0;
                            Runnable mUpdateResults = new Runnable() {
                                public void run() {
                                    viewAdapter.notifyDataSetChanged();
                                }
                            };
                            mRedrawHandler.post(mUpdateResults);
                            do_devices_delete();
                            dialog.cancel();
                        }
                    });
                    ad.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();
                        }
                    });
                    ad.show();
                    return true;
                // Leaves edit mode without deleting. Check marks stay on the row objects until a
                // reload replaces them.
                case R.id.group_edit_cancel:
                    ifShowMenu(0);
                    showCheckBox=0;
                    Runnable mUpdateResults2 = new Runnable() {
                        public void run() {
                            viewAdapter.notifyDataSetChanged();
                        }
                    };
                    mRedrawHandler.post(mUpdateResults2);
                    return true;
                default:
                    break;
            }
            return super.onOptionsItemSelected(item);

        }

        /**
         * Reads lumaniApp.lightlist_array directly on every call, so calling notifyDataSetChanged
         * after each change to that list is what keeps the ListView up to date.
         */
        private class ViewAdapter extends BaseAdapter {
                    private Context context;
                    public ViewAdapter(Context context) {
                        this.context = context;
                    }

                    @Override

                    public View getView(final int pos, View inView, ViewGroup parent) {
                        // A fresh row view is inflated on every call and inView is never reused,
                        // so each checkbox listener belongs only to the position it was built for.
                        LayoutInflater inflater = (LayoutInflater)
                                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        LinearLayout ll;
                        ll = (LinearLayout) inflater.inflate(R.layout.itemscheck, null);

                        TextView itemtitle = (TextView)ll.findViewById(R.id.itemscheck_title);
                        TextView itemdescription = (TextView)ll.findViewById(R.id.itemscheck_description);
                        itemtitle.setTextSize(15);
                        itemdescription.setTextSize(15);

                        ImageView itemimage=(ImageView)ll.findViewById(R.id.itemscheckimage);
                        itemimage.setVisibility(View.GONE);
                        CheckBox cb=(CheckBox) ll.findViewById(R.id.itemscheck_checkBox);
                        if(showCheckBox==0) {
                            cb.setVisibility(View.GONE);
                        }
                        else {
                            cb.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80FFFFFF")));
                            // The stored check state is restored before the listener is attached,
                            // so this setChecked does not write back into the row.
                            if(pos<lumaniApp.lightlist_array.size()) cb.setChecked(lumaniApp.lightlist_array.get(pos).check==1);
                            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                                    // Stores 1 or 0 on the row object itself; do_devices_delete
                                    // later collects the rows holding 1.
                                    if(buttonView.isChecked()){
                                        lumaniApp.lightlist_array.get(pos).check = 1;
                                    }
                                    else{
                                        lumaniApp.lightlist_array.get(pos).check = 0;
                                    }
                                }
                            });
                        }
                        // A position past the end of the list gets a blank row instead of an
                        // exception. This can happen when the list changed and the redraw has not
                        // run yet.
                        if(pos>=lumaniApp.lightlist_array.size()) {
                            Log.d("MARKTEST", "MARKTEST: ?????ListLight getView, position error  ");
                            itemtitle.setText("");
                            itemdescription.setText("");
                            return ll;
                        }
                        if(lumaniApp.lightlist_array==null) {
                            itemtitle.setText("");
                            itemdescription.setText("");
                        }
                        else {
                            itemtitle.setText(lumaniApp.lightlist_array.get(pos).name);
                            itemdescription.setText(lumaniApp.lightlist_array.get(pos).description);
                            itemtitle.setTextColor(Color.parseColor("#626262"));
                            itemdescription.setTextColor(Color.parseColor("#626262"));
                            // Rows whose device has alarmnoticeon equal to 1 are drawn in red
                            // instead of grey.
                            if(lumaniApp.lightlist_array.get(pos).device!=null && lumaniApp.lightlist_array.get(pos).device.alarmnoticeon==1){
                                itemtitle.setTextColor(Color.RED);
                                itemdescription.setTextColor(Color.RED);
                            }
                            // Highlighting needs status text, which only a tap sets. A reload
                            // clears that text, so no row is highlighted after a refresh. Example:
                            // after tapping the third row, currentSelectIndex is 2 and only that
                            // row gets the pink background.
                            if (status_text.getText().toString().compareTo("") != 0) {
                                LinearLayout ll_1 = (LinearLayout) ll.findViewById(R.id.itemscheck_linearLayout);
                                if (pos == currentSelectIndex) {
                                    ll_1.setBackgroundColor(Color.argb(255, 255, 204, 255));
                                } else ll_1.setBackgroundColor(0);
                            }

                        }
                        return ll;
                    }
                    @Override
                    public int getCount() {
                        // The list length is the row count, so the ListView asks getView only for
                        // positions that existed at its last update.
                        if(lumaniApp.lightlist_array==null) return 0;
                        else return lumaniApp.lightlist_array.size();
                    }
                    @Override
                    public Object getItem(int index) {
                        if(lumaniApp.lightlist_array==null) return null;
                        else {
                            // A position past the end returns an empty string rather than null.
                            if(index<lumaniApp.lightlist_array.size()){
                                return lumaniApp.lightlist_array.get(index);
                            }
                            else return "";
                        }
                    }
                    @Override
                    public long getItemId(int arg0) {
                        // The position doubles as the row id.
                        return arg0;
                    }


                    /**
                     * These four helpers have empty bodies and change nothing; the list content
                     * comes only from the shared list.
                     */
                    public void addImage(int arg0) {
                    }
                    public void remove(int arg0) {
                    }

                    public void addText(String arg0) {
                    }

                    public void removeAll() {
                    }

        }
        /**
         * This lifecycle method and the ones after it only call the superclass and log the step.
         */
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            Log.d("Fragment ListLight", "onAttach");
        }
        public void onStart() {
            super.onStart();
            Log.d("Fragment ListLight", "onStart");
        }

        public void onResume() {
            super.onResume();
            Log.d("Fragment ListLight", "onResume");
        }

        public void onPause() {
            super.onPause();
            Log.d("Fragment ListLight", "onPause");
        }

        public void onStop() {
            super.onStop();
            Log.d("Fragment ListLight", "onStop");
        }

        public void onDestroyView() {
            super.onDestroyView();
            Log.d("Fragment ListLight", "onDestroyView");
        }


        public void onDestroy() {
            super.onDestroy();
            Log.d("Fragment ListLight", "onDestroy");
        }

        public void onDetach() {
            super.onDetach();
            Log.d("Fragment ListLight", "onDetach");
        }
    }
}
