/*
 * Shows the gateways the user can reach and lets them browse or remove them. An activity hosts one
 * fragment. The fragment fills the app-wide gwlist_array on a background thread, then redraws its
 * ListView on the UI thread. The data comes from one of two sources, chosen by connectionKind:
 * when it is non-zero, the app asks a single gateway directly with "info"; when it is zero, it
 * sends a "list" query to the server. Broadcasts, button taps and background delete threads all
 * reach the list through gwListHandler, which redraws it or reloads it. The activity empties the
 * shared list when it is destroyed, except during a configuration change, which it detects through
 * isConfigEvent.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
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
 * Activity shell: it sets up the action bar, reads the launch mode, adds the list fragment once,
 * and clears the app's shared gateway list when the screen truly goes away.
 */
public class ListGwActivity extends AppCompatActivity {

    /**
     * Static so that the nested static fragment can reach the application object. It is assigned
     * in onCreate, which runs before the fragment's onActivityCreated uses it.
     */
    static LumaniApp lumaniApp;
    /**
     * Launch mode from the "incomewhere" extra, shared with the fragment. A value of 1 hides
     * gateways whose whatkind is "1" and sends row taps to the user or master screens instead of
     * the device list.
     */
    public static int incomewhere;
    /**
     * Holds 1 only between onRetainCustomNonConfigurationInstance and onDestroy. That window is
     * how onDestroy tells a configuration change apart from a real exit.
     */
    public static int isConfigEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("MARKTEST", "MARKTEST: ListGw onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_gw);


        lumaniApp = (LumaniApp)  getApplicationContext();

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);

        // The launching intent must carry extras, because getExtras() is dereferenced directly. If
        // the key is absent, Bundle.getInt yields 0, which counts as a launch mode other than 1.
        incomewhere = this.getIntent().getExtras().getInt("incomewhere");
        // Html.fromHtml turns this markup into a white, bold title on the action bar.
        String titleString = "<font color='#FFFFFF'><b>" + getString(R.string.GatewayList) + "</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(titleString));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        // The fragment is added only on first creation. After recreation, the fragment manager
        // restores the fragment tagged "listgwfragment" itself, and adding it again would stack
        // two lists in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "listgwfragment")
                    .commit();
        }

        // A new instance starts with no configuration change pending.
        isConfigEvent = 0;
        // alreadyRunGwList marks in the app that a gateway list screen exists. It ends up 1
        // whichever branch runs, and onDestroy resets it together with the list.
        if (lumaniApp.alreadyRunGwList == 1) {
            return;
        }
        lumaniApp.alreadyRunGwList = 1;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("MARKTEST", "MARKTEST: ListGw onStart");
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        Log.d("MARKTEST", "MARKTEST: ListGw onResume");
        PlaceholderFragment placeholderFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("listgwfragment");
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("MARKTEST", "MARKTEST: ListGw onNewIntent");
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.d("MARKTEST", "MARKTEST: ListGw onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("MARKTEST", "MARKTEST: ListGw onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MARKTEST", "MARKTEST: ListGw onDestroy");
        // Example: on rotation the framework calls onRetainCustomNonConfigurationInstance
        // (isConfigEvent = 1) and then onDestroy, so the list survives for the recreated screen.
        // On back navigation isConfigEvent stays 0, so the list and the flag are cleared.
        if (isConfigEvent == 0) {
            lumaniApp.gwlist_array.clear();
            lumaniApp.alreadyRunGwList = 0;
        }

        // Reset so that a later destroy of this instance is not mistaken for a configuration
        // change.
        isConfigEvent = 0;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        isConfigEvent = 1;
        Log.d("MARKTEST", "MARKTEST: ListGw onRetainCustomNonConfigurationInstance");
        return null;
    }

    /**
     * Fragment that lists the gateways.
     */
    public static class PlaceholderFragment extends Fragment implements Button.OnClickListener,
            ListView.OnItemSelectedListener,
            ListView.OnItemClickListener {

        /**
         * Its text doubles as the selection state. An empty string means no row is chosen;
         * onItemClick writes "Gateway <name>" into it. The control button, DoDeleteGw and the row
         * highlight all test it for emptiness.
         */
        private TextView status_text;
        private Button button_start, button_control, button_remove;
        /**
         * Index into lumaniApp.gwlist_array of the last tapped row. Every reload resets it to 0,
         * and every user of it checks it against the list size before reading, except the remove
         * confirmation text.
         */
        private int currentSelectIndex = 0;
        /**
         * 1 shows a checkbox in each row so that several gateways can be marked; 0 hides them. The
         * options menu toggles it.
         */
        public int showCheckBox = 0;
        /**
         * Read by onCreateOptionsMenu. With 1 only the minus item is visible; with 0 every other
         * item is visible and minus is hidden.
         */
        public int hidMenu = 1;
        /**
         * 1 hides the button row and the status text, and makes a row tap open another screen. 0
         * keeps the buttons, and a tap only selects and highlights the row.
         */
        public int noButtons = 1;

        private ListView gwlist_detail_record;          // the gateway list of current Fragment
        private ViewAdapter viewAdapter;

        /**
         * A Handler built without a Looper binds to the thread that creates the fragment (the main
         * thread here), so the redraws posted to it run on the UI thread.
         */
        private Handler mRedrawHandler = new Handler();

        /**
         * Message codes handled by gwListHandler: 1 redraws the current list, and 2 resets the
         * selection and reloads from the network.
         */
        private static final int GWLIST_RECEIVE_MSG = 1;
        private static final int GWLIST_LIST_GW = 2;

        /**
         * Null whenever no receiver is registered. onActivityCreated registers one only if this is
         * null, and onDestroyView unregisters it and sets it back to null.
         */
        protected GwListReceiver gwListreceiver = null;
        /**
         * Receives the LUMANILISTGW broadcast and passes it on to gwListHandler as a
         * GWLIST_RECEIVE_MSG. That way the redraw happens in the handler and not in the receiver.
         */
        public class GwListReceiver  extends BroadcastReceiver {
            LumaniApp lApp;

            public GwListReceiver(LumaniApp lumaniApp2) {
                this.lApp =lumaniApp2;
            }

            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The broadcast must carry extras, because the bundle is dereferenced directly. A
                // missing "primitive" key reads as 0.
                Bundle bundle = intent.getExtras();
                int primitive = bundle.getInt("primitive");

                ListGwActivity.PlaceholderFragment.GwListIncomingMsg msg = new ListGwActivity.PlaceholderFragment.GwListIncomingMsg();
                msg.primitive = primitive;


                // The message code is always GWLIST_RECEIVE_MSG, whatever the primitive value; the
                // primitive only travels along inside the object.
                Message gwListUIMsg = new Message();
                gwListUIMsg.what = GWLIST_RECEIVE_MSG;
                gwListUIMsg.obj = msg;
                gwListHandler.sendMessage(gwListUIMsg);

            }
        }

        /**
         * Carrier for a single integer passed through handler messages.
         */
        private class GwListIncomingMsg {
            int primitive;
        }

        /**
         * Uses the primitive itself as the message code. Only 1 (redraw) and 2 (reload) make the
         * handler act; any other value falls to the default case and is dropped.
         */
        public void gwListPutMessage(ListGwActivity.PlaceholderFragment.GwListIncomingMsg msg) {
            Message gwListMsg = new Message();
            gwListMsg.what = msg.primitive;
            gwListMsg.obj = msg;
            gwListHandler.sendMessage(gwListMsg);
        }

        /**
         * Queues a full reload on the handler's thread. The delete threads call this on success
         * because DoListGw writes to status_text and must not run on a background thread.
         */
        public void SendListGwMessage() {

            ListGwActivity.PlaceholderFragment.GwListIncomingMsg msggw = new ListGwActivity.PlaceholderFragment.GwListIncomingMsg();
            msggw.primitive = 0;
            Message gwListMsg = new Message();
            gwListMsg.what = GWLIST_LIST_GW;
            gwListMsg.obj = msggw;
            gwListHandler.sendMessage(gwListMsg);
        }

        /**
         * Built during field initialisation, so it is bound to the main thread that constructs the
         * fragment. It serialises redraw and reload requests coming from the broadcast receiver
         * and from worker threads.
         */
        protected Handler gwListHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Integer dataFlag = 0;

                switch (msg.what) {
                    case GWLIST_RECEIVE_MSG:
                    {
                        ListGwActivity.PlaceholderFragment.GwListIncomingMsg msggw = (ListGwActivity.PlaceholderFragment.GwListIncomingMsg) (msg.obj);

                        int primitive = msggw.primitive;

                        // The lock guards only the posting of the runnable. notifyDataSetChanged
                        // itself runs later on mRedrawHandler without the lock held.
                        synchronized(lumaniApp.mutexReceiveGwList) {
                            Runnable updateListRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    viewAdapter.notifyDataSetChanged();
                                }
                            };
                            mRedrawHandler.post(updateListRunnable);
                        }
                    }
                    break;
                    case GWLIST_LIST_GW:
                    {
                        // Same steps as the start button: clear the selection, then reload from
                        // the network.
                        currentSelectIndex = 0;
                        status_text.setText("");
                        DoListGw();
                    }
                    break;
                    default:
                        break;
                }

                // The base Handler.handleMessage is an empty default, so this call adds no
                // behaviour.
                super.handleMessage(msg);
            }
        };

        public PlaceholderFragment() {

        }

        /**
         * Empties the shared list and redraws at once, so the old rows disappear while the request
         * is in flight. It then fetches fresh data on a new thread and swaps it in through
         * runOnUiThread.
         */
        public void DoListGw () {

            synchronized(lumaniApp.mutexReceiveGwList)
            { lumaniApp.gwlist_array.clear();}
            // getActivity() returns null once the fragment is detached; in that case there is no
            // UI to update.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                });
            }

            // The network round trip runs off the main thread. Every view change that follows is
            // routed back through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Non-zero connectionKind means a direct connection: one "info" command is
                    // sent to the stored gateway address with the stored gateway account and
                    // password.
                    if (lumaniApp.connectionKind.intValue() != 0)
                    {
                        LumaniApp.Gw_Response gatewayResponse = lumaniApp.SendSingleCommandToGateway("info",lumaniApp.gatewayAddress.toString(),lumaniApp.myUserAccountGateway.toString(),lumaniApp.myUserPassGateway.toString());
                        // A reply counts only if it echoes cmd "info". Any other reply, including
                        // null, is just logged, and the list stays empty after the clear above.
                        if (gatewayResponse != null && gatewayResponse.cmd != null && gatewayResponse.cmd.compareTo("info")==0) {
                            synchronized (lumaniApp.mutexReceiveGwList) {
                                lumaniApp.gwlist_array.clear();
                            }

                            GwListArray array = new GwListArray();
                            // The row title is the MAC without colons, in upper case. For example,
                            // "aa:bb:cc:01:02:03" becomes "AABBCC010203". This requires devicemac
                            // to be non-null.
                            array.name = gatewayResponse.devicemac.replace(":", "").toUpperCase();
                            array.description = "";
                            // The model name is appended with a leading space unless it is null,
                            // "N/A" or empty. For example, "X1" gives the description " X1".
                            if (gatewayResponse.devicemodelname != null && gatewayResponse.devicemodelname.compareTo("N/A")!=0 && gatewayResponse.devicemodelname.compareTo("")!=0) {
                                array.description += " " + gatewayResponse.devicemodelname;
                            }

                            array.gw = gatewayResponse;

                            synchronized (lumaniApp.mutexReceiveGwList) {
                                lumaniApp.gwlist_array.add(array);
                            }
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewAdapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            // report to server dynamic
                            if (LumaniApp.aThread != null && lumaniApp.reportToServerDynamic == 1) {
                                // Queued to the app thread only when that thread exists and
                                // reportToServerDynamic is 1; otherwise nothing is reported.
                                LumaniApp.AppThread.QueueMsg newMsg = LumaniApp.aThread.new QueueMsg();
                                newMsg.command = 2;
                                newMsg.flag = 2;
                                LumaniApp.aThread.SendCommandToAppThread(newMsg);
                            }
                        }
                        else {Log.d("MARKTEST", "MARKTEST:  send to gateway fail "); }

                    }
                    else {

                        String receiveResponse = null;
                        // Server mode: a "list" query with empty strings and zero coordinates. The
                        // call blocks this worker thread until it returns.
                        receiveResponse = lumaniApp.SendQueryActionToServer("list", "", 0.0, 0.0, "", "", "", 0, 0, "");

                        // Stops if the fragment was detached while the request was running,
                        // because the dialogs and list updates below need an activity.
                        if (getActivity() == null) {
                            return;
                        }

                        // Anything that isJSONValid rejects leads to the no-network dialog in the
                        // else branch. A valid reply is parsed with Gson into Lumani_Gw_Response.
                        if (lumaniApp.isJSONValid(receiveResponse))
                        {
                            Gson mgson = new Gson();
                            LumaniApp.Lumani_Gw_Response lumani_gw_response = mgson.fromJson(receiveResponse, LumaniApp.Lumani_Gw_Response.class);
                            String action = lumani_gw_response.lumaniResponse.action;
                            // Only replies whose action is "query" are handled. Any other action
                            // is ignored silently and leaves the list empty.
                            if (action.compareTo("query") == 0) {
                                Log.d("MARKTEST", "MARKTEST:  server response list - action: " + lumani_gw_response.lumaniResponse.action + " cmd: " + lumani_gw_response.lumaniResponse.cmd + " status: " + lumani_gw_response.lumaniResponse.status);
                                // A missing or empty gwResponseList shows the "no data" notice.
                                // The list, already cleared at the start of DoListGw, stays empty.
                                if (lumani_gw_response.gwResponseList == null || lumani_gw_response.gwResponseList.size() == 0) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new AlertDialog.Builder(getActivity())
                                                        .setTitle(getString(R.string.Info))
                                                        .setMessage(getString(R.string.NoDataFound))
                                                        .setNegativeButton(getString(R.string.OK), null)
                                                        .show();
                                            }
                                        });
                                    }
                                } else {
                                    // Rows are built in a local list first, so the adapter never
                                    // sees a half-filled shared list.
                                    final List<GwListArray> newRows = new ArrayList<GwListArray>();

                                    for (int i = 0; i < lumani_gw_response.gwResponseList.size(); i++) {

                                        GwListArray array = new GwListArray();
                                        array.name = "";
                                        array.displayname = "";

                                        // Title layout is display name, newline, then MAC and a
                                        // space. For example, display name "Hall" and MAC "AA:BB"
                                        // give "Hall\nAA:BB ". Each part is skipped when it is
                                        // null, "N/A" or "".
                                        if (lumani_gw_response.gwResponseList.get(i).displayname != null && lumani_gw_response.gwResponseList.get(i).displayname.compareTo("N/A") != 0 && lumani_gw_response.gwResponseList.get(i).displayname.compareTo("") != 0) {
                                            array.name += lumani_gw_response.gwResponseList.get(i).displayname +"\n";
                                            array.displayname = lumani_gw_response.gwResponseList.get(i).displayname;
                                        }
                                        if (lumani_gw_response.gwResponseList.get(i).devicemac != null && lumani_gw_response.gwResponseList.get(i).devicemac.compareTo("N/A") != 0 && lumani_gw_response.gwResponseList.get(i).devicemac.compareTo("") != 0) {
                                            array.name += lumani_gw_response.gwResponseList.get(i).devicemac + " ";
                                        }
                                        array.description = "";
                                        if (lumani_gw_response.gwResponseList.get(i).devicemodelname != null && lumani_gw_response.gwResponseList.get(i).devicemodelname.compareTo("N/A") != 0 && lumani_gw_response.gwResponseList.get(i).devicemodelname.compareTo("") != 0) {
                                            array.description += " " + lumani_gw_response.gwResponseList.get(i).devicemodelname;
                                        }
                                        array.gw = lumani_gw_response.gwResponseList.get(i);

                                        // when opened with incomewhere == 1, gateways of kind "1" are left out
                                        String what = lumani_gw_response.gwResponseList.get(i).whatkind;
                                        // A null whatkind keeps the row even in mode 1. In any
                                        // other mode every row is kept.
                                        boolean isPush = true;
                                        if (incomewhere == 1) {
                                            if (what != null) {
                                                if (what.compareTo("1") == 0) isPush = false;
                                                else isPush = true;
                                            }
                                        }
                                        if (isPush == true) {   // push to the array
                                            newRows.add(array);
                                        }
                                    }

                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Clearing and refilling under mutexReceiveGwList on
                                                // the UI thread keeps the swap atomic for readers
                                                // that take the same lock. The redraw follows
                                                // immediately, on the same thread.
                                                synchronized (lumaniApp.mutexReceiveGwList) {
                                                    lumaniApp.gwlist_array.clear();
                                                    lumaniApp.gwlist_array.addAll(newRows);
                                                }
                                                viewAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        else {
                            Log.d("MARKTEST", "MARKTEST:  server result: " + receiveResponse);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.Info))
                                                .setMessage(getString(R.string.NoNetworkConnection))
                                                .setNegativeButton(getString(R.string.OK), null)
                                                .show();
                                    }
                                });
                            }
                        }
                    }
                }
            }).start();

        }

        /**
         * Deletes the single selected gateway through the server and then reloads. It acts only
         * when a row is selected (status text non-empty) and currentSelectIndex is still inside
         * the list; otherwise the thread ends without any message.
         */
        public void DoDeleteGw () {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (status_text.getText().toString().compareTo("")!=0) {
                        if (lumaniApp.gwlist_array.size() != 0) {
                            if (lumaniApp.gwlist_array.size() > currentSelectIndex) {
                                // 255 stands for failure. The code moves to 0 only when a parsed
                                // reply has action "delete" and status "Done"; any other outcome
                                // shows the failure dialog.
                                int action = 255;
                                String receiveResponse = null;

                                // The server is addressed by the selected entry's gateway MAC. The
                                // remaining delete arguments are left null.
                                receiveResponse = lumaniApp.SendDeleteActionToServer(0, 1, lumaniApp.gwlist_array.get(currentSelectIndex).gw.devicemac, null, null, null, null);
                                if (getActivity() == null) {
                                    return;
                                }

                                if (lumaniApp.isJSONValid(receiveResponse)) {
                                    Gson mgson = new Gson();
                                    LumaniApp.Lumani_Gw_Response lumani_gw_response = mgson.fromJson(receiveResponse, LumaniApp.Lumani_Gw_Response.class);
                                    String action_from_server = lumani_gw_response.lumaniResponse.action;
                                    if (action_from_server.compareTo("delete") == 0) {
                                        if (lumani_gw_response.lumaniResponse.status.compareTo("Done") == 0) {
                                            action = 0;
                                        }
                                    }
                                }

                                if (action == 0) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new AlertDialog.Builder(getActivity())
                                                        .setTitle(getString(R.string.Info))
                                                        .setMessage(getString(R.string.RemoveSuccess))
                                                        .setNegativeButton(getString(R.string.OK), null)
                                                        .show();
                                            }
                                        });
                                    }
                                    // Requests the reload through the handler instead of calling
                                    // DoListGw directly, because this code runs on the worker
                                    // thread.
                                    SendListGwMessage();
                                } else {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new AlertDialog.Builder(getActivity())
                                                        .setTitle(getString(R.string.Info))
                                                        .setMessage(getString(R.string.RemoveFail))
                                                        .setNegativeButton(getString(R.string.OK), null)
                                                        .show();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }).start();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // status_text is looked up again from the activity, and its red text marks the row as
            // selected for the control and remove buttons.
            currentSelectIndex = position;
            status_text = (TextView) getActivity().findViewById(R.id.gwlist_status_text);
            String delvice = getString(R.string.Gateway)+" "+lumaniApp.gwlist_array.get(currentSelectIndex).name;
            status_text.setText(delvice);
            status_text.setTextColor(Color.RED);

            if (noButtons == 1) {

                // In mode 1, a direct connection opens the master gateway screen read-only with
                // the password hidden. Server mode opens user management for the tapped gateway,
                // identified by its display name and MAC.
                if (incomewhere == 1) {

                    if (lumaniApp.connectionKind.intValue() != 0) {
                        Intent intent = new Intent(getActivity(), MastersGatewayActivity.class);
                        intent.putExtra("inNoEdit", 1);
                         intent.putExtra("inHidePass", 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(getActivity(), UserManagementActivity.class);
                        intent.putExtra("indisplayname", lumaniApp.gwlist_array.get(position).displayname);
                        intent.putExtra("ingroupname", "");
                        intent.putExtra("indevicemac", lumaniApp.gwlist_array.get(position).gw.devicemac);
                        intent.putExtra("indeviceid", "");
                        intent.putExtra("inFilterAllow", 0);
                        intent.putExtra("inNoEdit", 0);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }

                } else {
                    // Every other mode opens the device list for the tapped gateway's MAC, passing
                    // incomewhere 80 to that screen.
                    Intent intent = new Intent(getActivity(), ListLightActivity.class);
                    intent.putExtra("inTitle", getString(R.string.DeviceList));
                    intent.putExtra("inListCmd", "list");
                    intent.putExtra("indevicemac", lumaniApp.gwlist_array.get(position).gw.devicemac);
                    intent.putExtra("innear_far", "");
                    intent.putExtra("inlatitude", 0);
                    intent.putExtra("inlongitude", 0);
                    intent.putExtra("inadjustmodel", "");
                    intent.putExtra("incomewhere", 80);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            } else {

                // In buttons mode a tap only moves the selection, so the list is redrawn to shift
                // the highlight to the new row.
                Runnable updateListRunnable = new Runnable() {
                    @Override
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                };
                mRedrawHandler.post(updateListRunnable);

            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }


        /**
         * Reads lumaniApp.gwlist_array directly, with no copy. Any change to the shared list must
         * be followed by notifyDataSetChanged on the UI thread.
         */
        private class ViewAdapter extends BaseAdapter {
            private Context context;

            public ViewAdapter(Context c) {

                context = c;
            }

            @Override
            public  int getCount() {

                if (lumaniApp.gwlist_array==null) {
                    return 0;
                }

                return lumaniApp.gwlist_array.size();
            }

            public Object getItem(int position) {
                if (lumaniApp.gwlist_array==null) return null;
                // For a position past the end it returns an empty string instead of a list entry.
                if (position >= lumaniApp.gwlist_array.size()) return "";

                return lumaniApp.gwlist_array.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            /**
             * Inflates a new row on every call and ignores convertView. Because of that, each row
             * gets its own checkbox and listener bound to this position.
             */
            public View getView(final int position, View convertView, ViewGroup parent) {
                LinearLayout linearLayout;

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                linearLayout = (LinearLayout) vi.inflate(R.layout.itemscheck, null);

                TextView title = (TextView) linearLayout.findViewById(R.id.itemscheck_title);
                TextView description = (TextView) linearLayout.findViewById(R.id.itemscheck_description);
                title.setTextSize(17);
                description.setTextSize(17);
                ImageView imageView = (ImageView) linearLayout.findViewById(R.id.itemscheckimage);
                imageView.setVisibility(View.GONE);

                CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.itemscheck_checkBox);
                if (showCheckBox==0) {
                    checkBox.setVisibility(View.GONE);
                } else {
                    checkBox.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80FFFFFF")));
                    // The checked state is set before the listener is attached, so restoring it
                    // does not write back into the entry.
                    checkBox.setChecked(lumaniApp.gwlist_array.size() > position && lumaniApp.gwlist_array.get(position).check == 1);
                    checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (buttonView.isChecked()) {   // marked for removal
                                // The check field written here is what do_gateways_delete later
                                // reads to choose which gateways to send.
                                lumaniApp.gwlist_array.get(position).check=1;
                            } else {
                                lumaniApp.gwlist_array.get(position).check=0;
                            }
                        }

                    });
                }

                // Guards against a position left over from before the list shrank: the row is
                // returned blank instead of reading out of range.
                if (position >= lumaniApp.gwlist_array.size()) {
                    Log.d("MARKTEST", "MARKTEST: ?????ListGw getView, position error  ");
                    title.setText("");
                    description.setText("");
                    return linearLayout;
                }

                if (lumaniApp.gwlist_array==null) {
                    title.setText("");
                    description.setText("");
                } else {
                    title.setText(lumaniApp.gwlist_array.get(position).name);
                    description.setText(lumaniApp.gwlist_array.get(position).description);
                    title.setTextColor(Color.parseColor("#626262"));
                    description.setTextColor(Color.parseColor("#626262"));

                    // The highlight appears only in buttons mode and while a row is selected. The
                    // selected row gets a light pink background (255, 204, 255) and the others
                    // become transparent.
                    if (noButtons == 0) {
                        if (status_text.getText().toString().compareTo("") != 0) {
                            LinearLayout linearLayout_1 = (LinearLayout) linearLayout.findViewById(R.id.itemscheck_linearLayout);
                            if (position == currentSelectIndex) {
                                linearLayout_1.setBackgroundColor(Color.argb(255, 255, 204, 255));
                            } else {
                                linearLayout_1.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    }
                }

                return linearLayout;
            }

            public void addImage(int img){
            }

            public void addText(String t){
            }

            public void remove(int index){
            }

            public void removeAll(){
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            Log.d("Fragment ListGw", "onCreateView");
            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_list_gw, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            Log.d("Fragment ListGw", "onActivityCreated");
            // Wiring order matters here: the adapter must exist before DoListGw at the end posts
            // redraws, and the status text must be found before the handler or the click listeners
            // touch it.
            super.onActivityCreated(savedInstanceState);

            setHasOptionsMenu(true);

            // Forces the private sHasPermanentMenuKey flag to false through reflection, so that
            // the overflow menu is shown in the action bar even on devices with a hardware menu
            // key. If the field is missing, the exception is ignored and nothing changes.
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

            RelativeLayout rLayout = (RelativeLayout) getActivity().findViewById(R.id.listgw_relativeLayout);
            rLayout.setBackgroundResource(R.drawable.cyancrystal);

            // Registers for the "com.cyvirel.lumani.LUMANILISTGW" action only once per view
            // lifetime, and records the registration in registerListGwReceiver.
            if (gwListreceiver==null) {
                gwListreceiver = new GwListReceiver(lumaniApp);
                LumaniApp.registerOwnReceiver(getActivity(), gwListreceiver, "com.cyvirel.lumani.LUMANILISTGW");
                lumaniApp.registerListGwReceiver = 1;
            }

            gwlist_detail_record = (ListView) getActivity().findViewById(R.id.gwlist_detail_record);
            viewAdapter = new ViewAdapter(getActivity());
            gwlist_detail_record.setAdapter(viewAdapter);
            gwlist_detail_record.setOnItemSelectedListener(this);
            gwlist_detail_record.setOnItemClickListener(this);

            status_text = (TextView) getActivity().findViewById(R.id.gwlist_status_text);
            status_text.setText("");

            button_start = (Button) getActivity().findViewById(R.id.gwlist_button_start);
            button_start.setOnClickListener(this);
            button_control = (Button) getActivity().findViewById(R.id.gwlist_button_control);
            button_control.setOnClickListener(this);
            button_remove = (Button) getActivity().findViewById(R.id.gwlist_button_remove);
            button_remove.setOnClickListener(this);

            button_start.setBackgroundResource(R.drawable.long_button_g);
            button_start.setTextColor(Color.WHITE);
            button_control.setBackgroundResource(R.drawable.long_button_g);
            button_control.setTextColor(Color.WHITE);
            button_remove.setBackgroundResource(R.drawable.long_button_g);
            button_remove.setTextColor(Color.WHITE);

            currentSelectIndex = 0;
            status_text.setText("");

            // With noButtons set to 1, the button row and the status text are hidden. The status
            // text still holds the selection internally.
            if (noButtons == 1) {
                LinearLayout linearLayout_2 = (LinearLayout) getActivity().findViewById(R.id.gwlist_button_row_0);
                linearLayout_2.setVisibility(View.GONE);
                status_text.setVisibility(View.GONE);
            }

            // Starts outside edit mode: only the minus item is shown and the checkboxes are
            // hidden.
            ifShowMenu(0);
            showCheckBox = 0;

            // The first load starts as soon as the views and the adapter are ready.
            DoListGw();                 // do list gw        - start

        }

        /**
         * Collects the MAC of every checked row into a list of Gw_Response objects and sends them
         * in one server delete request. When nothing is checked, no request is sent and no dialog
         * appears.
         */
        public void do_gateways_delete() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<LumaniApp.Gw_Response> gw_response_list = new ArrayList<LumaniApp.Gw_Response>();
                    for (int i = 0; i < lumaniApp.gwlist_array.size(); i++) {
                        if (lumaniApp.gwlist_array.get(i).check == 1) {
                            String macString = lumaniApp.gwlist_array.get(i).gw.devicemac;
                            LumaniApp.Gw_Response gw_response = lumaniApp.new Gw_Response();
                            gw_response.devicemac = macString;
                            gw_response_list.add(gw_response);
                        }
                    }
                    if (gw_response_list.size()!=0) {
                        int action = 255;
                        String receiveResponse = null;
                        receiveResponse = lumaniApp.SendDeleteActionToServer(0, 1, null, null, null, null, gw_response_list);
                        if (getActivity() == null) {
                            return;
                        }
                        if (lumaniApp.isJSONValid(receiveResponse)) {
                            Gson mgson = new Gson();
                            LumaniApp.Lumani_Gw_Response lumani_gw_response = mgson.fromJson(receiveResponse, LumaniApp.Lumani_Gw_Response.class);
                            String action_from_server = lumani_gw_response.lumaniResponse.action;
                            if (action_from_server.compareTo("delete") == 0) {
                                if (lumani_gw_response.lumaniResponse.status.compareTo("Done") == 0) {
                                    action = 0;
                                }
                            }
                        }
                        // Success is decided as in DoDeleteGw: only an action of "delete" with
                        // status "Done" counts. On success a reload is queued, which also brings
                        // new, unchecked rows.
                        if (action == 0) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.Info))
                                                .setMessage(getString(R.string.RemoveSuccess))
                                                .setNegativeButton(getString(R.string.OK), null)
                                                .show();
                                    }
                                });
                            }
                            SendListGwMessage();
                        } else {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.Info))
                                                .setMessage(getString(R.string.RemoveFail))
                                                .setNegativeButton(getString(R.string.OK), null)
                                                .show();
                                    }
                                });
                            }
                        }
                    }
                }
            }).start();
        }

        @Override
        public void onClick(View v) {
            // The start button reloads: it clears the selection first so that no stale index
            // points into the new list.
            if (v.getId() == R.id.gwlist_button_start) {
                currentSelectIndex = 0;
                status_text.setText("");
                DoListGw();
            }
            else if (v.getId() == R.id.gwlist_button_control) {
                // An empty status text means no row is selected, so a notice is shown instead of
                // opening the device list.
                if (status_text.getText().toString().compareTo("")==0) {
                    if (status_text.getText().toString().compareTo("")==0) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.Info))
                                .setMessage(getString(R.string.NoDeviceSelection))
                                .setNegativeButton(getString(R.string.OK), null)
                                .show();
                        return;
                    }
                } else {
                    // The index is checked against the current size because the list may have been
                    // reloaded since the row was tapped.
                    if (lumaniApp.gwlist_array.size() != 0 && lumaniApp.gwlist_array.size() > currentSelectIndex) {
                        Intent intent = new Intent(getActivity(), ListLightActivity.class);
                        intent.putExtra("inTitle", getString(R.string.DeviceList));
                        intent.putExtra("inListCmd", "list");
                        intent.putExtra("indevicemac", lumaniApp.gwlist_array.get(currentSelectIndex).gw.devicemac);
                        intent.putExtra("innear_far", "");
                        intent.putExtra("inlatitude", 0);
                        intent.putExtra("inlongitude", 0);
                        intent.putExtra("inadjustmodel", "");
                        intent.putExtra("incomewhere", 80);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
            }
            else if (v.getId() == R.id.gwlist_button_remove) {

                // Removal is offered only in server mode (connectionKind 0). The confirmation
                // names the selected gateway's MAC, and confirming starts DoDeleteGw, which checks
                // the selection again.
                if (lumaniApp.connectionKind.intValue() == 0) {
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setTitle(getString(R.string.Notice));
                    dialog.setMessage(getString(R.string.IfDelete) + " " + lumaniApp.gwlist_array.get(currentSelectIndex).gw.devicemac + "?");
                    dialog.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DoDeleteGw();
                            dialog.cancel();
                        }
                    });
                    dialog.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }

            }
        }

        /**
         * Maps 1 to edit mode (hidMenu 0) and any other value to normal mode (hidMenu 1).
         * invalidateOptionsMenu makes the framework call onCreateOptionsMenu again, which applies
         * the new visibility.
         */
        public void ifShowMenu(int show) {

            if (show == 1) {
                hidMenu = 0;
            }
            else {
                hidMenu = 1;
            }

            getActivity().invalidateOptionsMenu();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

            // Clearing first keeps the items from being added twice each time the menu is rebuilt.
            menu.clear();
            inflater.inflate(R.menu.fragment_group, menu);

            super.onCreateOptionsMenu(menu, inflater);

            // Edit mode shows every item except minus. Normal mode shows only minus, which is the
            // way into edit mode.
            if (hidMenu == 0)  {
                for (int i=0;i<menu.size();i++)
                { if (menu.getItem(i).getItemId()==R.id.group_edit_minus) menu.getItem(i).setVisible(false);
                    else  menu.getItem(i).setVisible(true);
                }
            } else {
                for (int i=0;i<menu.size();i++)
                { if (menu.getItem(i).getItemId()==R.id.group_edit_minus) menu.getItem(i).setVisible(true);

                    else  menu.getItem(i).setVisible(false);
                }
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            switch (id) {
                // Cancel leaves edit mode and hides the checkboxes. The redraw is posted so the
                // rows are rebuilt without them.
                case R.id.group_edit_cancel:
                    ifShowMenu(0);
                    showCheckBox = 0;

                    Runnable updateListRunnable_0 = new Runnable() {
                        @Override
                        public void run() {
                            viewAdapter.notifyDataSetChanged();
                        }
                    };
                    mRedrawHandler.post(updateListRunnable_0);

                    return true;
                // Minus enters edit mode and shows a checkbox in every row, each reflecting its
                // entry's check field.
                case R.id.group_edit_minus:
                    ifShowMenu(1);
                    showCheckBox = 1;

                    Runnable updateListRunnable_1 = new Runnable() {
                        @Override
                        public void run() {
                            viewAdapter.notifyDataSetChanged();
                        }
                    };
                    mRedrawHandler.post(updateListRunnable_1);

                    return true;
                // Delete asks for confirmation. Confirming leaves edit mode and then deletes every
                // checked gateway.
                case R.id.group_edit_delete:

                    final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setTitle(getString(R.string.Notice));
                    dialog.setMessage(getString(R.string.IfDeleteSelect));
                    dialog.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Leaving edit mode does not reset the check fields, so
                            // do_gateways_delete below still sees which rows were marked.
                            ifShowMenu(0);
                            showCheckBox = 0;

                            final Runnable updateListRunnable_1 = new Runnable() {
                                @Override
                                public void run() {
                                    viewAdapter.notifyDataSetChanged();
                                }
                            };
                            mRedrawHandler.post(updateListRunnable_1);

                            do_gateways_delete();

                            dialog.cancel();
                        }
                    });
                    dialog.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();

                    return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            Log.d("Fragment ListGw", "onAttach");
        }

        @Override
        public void onStart() {
            super.onStart();
            Log.d("Fragment ListGw", "onStart");
        }

        @Override
        public void onResume() {
            super.onResume();
            Log.d("Fragment ListGw","onResume");
        }

        @Override
        public void onPause() {
            super.onPause();
            Log.d("Fragment ListGw","onPause");
        }

        @Override
        public void onStop() {
            super.onStop();
            Log.d("Fragment ListGw","onStop");
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            Log.d("Fragment ListGw","onDestroyView");
            // Unregisters the receiver registered in onActivityCreated and sets the field to null,
            // so the next onActivityCreated registers a fresh one.
            if (gwListreceiver!=null)    {
                getActivity().unregisterReceiver(gwListreceiver);
                gwListreceiver = null;
            }
            // Tells the app that no gateway-list receiver is registered any more.
            lumaniApp.registerListGwReceiver = 0;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.d("Fragment ListGw", "onDestroy");
        }

        @Override
        public void onDetach( ) {
            super.onDetach();
            Log.d("Fragment ListGw", "onDetach");
        }

    }

}
