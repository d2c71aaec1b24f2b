/*
 * Shows a device's door event history as a list. The activity reads a title and device identifiers
 * from its launching intent into static fields, styles the action bar and adds one tagged
 * PlaceholderFragment. The fragment fetches the history on a worker thread, turns the JSON reply
 * into DoorHistoryArray rows and swaps them into the application-wide lumaniApp.doorhistory_array
 * on the UI thread. Its ViewAdapter draws straight from that shared list. The activity empties the
 * shared list when it is finally destroyed, but keeps it when the destroy is only a configuration
 * change, using the static isConfigEvent flag.
 */
package com.cyvirel.lumani;

import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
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
 * Hosts the single list fragment. The static fields below carry the intent extras to the static
 * nested fragment and to its worker threads.
 */
public class ListDoorHistoryActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before the fragment is added, so every fragment method and adapter call
     * can rely on it being set by then.
     */
    static LumaniApp lumaniApp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MARKTEST","MARKTEST: ListDoorHistory onCreate" );

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_door_history);

        // The cast throws ClassCastException unless the application object is a LumaniApp.
        lumaniApp=(LumaniApp) getApplicationContext();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setLogo(R.drawable.lumaware_1);

        // getExtras returns null when the intent has no extras, so callers must always supply the
        // three keys. A missing key gives a null string here, and the fetch sends whatever
        // indeviceid holds.
        Bundle extras = getIntent().getExtras();
        inTitle=extras.getString("inTitle");
        indevicemac=extras.getString("indevicemac");
        indeviceid=extras.getString("indeviceid");

        // The title is wrapped in HTML to draw it white and bold. inTitle is not escaped, so any
        // markup it contains is interpreted, and a null title shows as the text "null".
        String tt="<font color='#FFFFFF'><b>" + inTitle + "</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(tt));
        // pageHeaderColor must be a string Color.parseColor accepts, for example "#RRGGBB".
        // Anything else throws IllegalArgumentException during onCreate.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        // Replaces the logo set a few lines above whenever cobrand is 1.
        if (LumaniApp.cobrand == 1)
          getSupportActionBar().setLogo(R.drawable.aegis_1);
        else
          getSupportActionBar().setLogo(R.drawable.lumaware_1);

        // On recreation the fragment manager restores the tagged fragment by itself. Adding
        // another one here would put two list fragments in the container, each starting its own
        // fetch.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "listdoorhistoryfragment")
                    .commit();
        }

        // A new instance starts out assuming its destroy will be final. Only
        // onRetainCustomNonConfigurationInstance sets the flag to 1.
        isConfigEvent=0;
        if (lumaniApp.alreadyRunDoorHistoryList==1) return;
        // The flag stays 1 while a history screen is alive. onDestroy puts it back to 0, but only
        // on a final destroy.
        lumaniApp.alreadyRunDoorHistoryList=1;

    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.d("MARKTEST","MARKTEST: ListDoorHistory onStart" );

    }

    @Override
    public synchronized void onResume()
    {
        super.onResume();
        Log.d("MARKTEST","MARKTEST: ListDoorHistory onResume" );
        FragmentManager manager = getSupportFragmentManager();
        ListDoorHistoryActivity.PlaceholderFragment oldfrag = (ListDoorHistoryActivity.PlaceholderFragment) manager.findFragmentByTag("listdoorhistoryfragment");
    }

    @Override
    public void onNewIntent(Intent intent) {

        Log.d("MARKTEST","MARKTEST: ListDoorHistory onNewIntent" );

    }

    @Override
    public synchronized void onPause()
    {
        super.onPause();
        Log.d("MARKTEST","MARKTEST: ListDoorHistory onPause" );

    }
    @Override
    public void onStop()
    {
        super.onStop();
        Log.d("MARKTEST","MARKTEST: ListDoorHistory onStop" );

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MARKTEST","MARKTEST: ListDoorHistory onDestroy" );
        // The framework calls onRetainCustomNonConfigurationInstance between onStop and onDestroy
        // only when the activity is being recreated, for example on rotation. In that case the
        // flag is 1 and the shared list survives for the new instance. Otherwise the list and the
        // run flag are reset, so the next screen starts empty.
        if(isConfigEvent==0)
        {

            lumaniApp.doorhistory_array.clear();
            lumaniApp.alreadyRunDoorHistoryList=0;


        }
        // Reset so that a later destroy counts as final unless the retain callback runs again
        // first.
        isConfigEvent=0;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // the coming destroy is a configuration change, so keep the loaded list
        isConfigEvent=1;
        Log.d("MARKTEST","MARKTEST: ListDoorHistory onRetainCustomNonConfigurationInstance" );
        // Returning null retains no object; the method is used only to set the flag.
        return null;
    }

    /**
     * Static nested fragment, so it reaches activity data only through the static fields.
     * Lifecycle order: onCreateView inflates the layout, then onActivityCreated binds the views,
     * creates the adapter and starts the first fetch.
     */
    public static class PlaceholderFragment extends Fragment implements View.OnClickListener{

        /**
         * Message code that doorhistoryListHandler turns into a refetch with extra flag 0.
         */
        private static final int DOORHISTORYLIST_LIST = 2;
        /** Incremented on the UI thread by each DoListDoorHistory; only the latest fetch is applied. */
        private static int fetchGeneration;

        Button doorhistorylist_button_res1;
        Button doorhistorylist_button_res2;
        Button doorhistorylist_button_clear;

        private ViewAdapter viewAdapter;
        public int hidMenu = 1;
        public int showCheckBox = 0;
        /**
         * Created with the fragment on the main thread, so the runnables posted to it refresh the
         * adapter on that thread after the current menu callback returns.
         */
        private Handler mRedrawHandler = new Handler();

        private ListView doorhistorylist_detail_record;

        /**
         * Bound to the looper of the thread that builds the fragment. It reacts only to what == 2
         * by running a normal fetch; messages with any other code are passed to the base class and
         * ignored.
         */
        protected Handler doorhistoryListHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Integer j = 0;
                if (msg.what == DOORHISTORYLIST_LIST)
                   {
                     DoListDoorHistory(0);
                   }
                super.handleMessage(msg);
            }
        };

        /**
         * The message code is taken from lmsg.primitive, so only a primitive of 2 leads to a
         * fetch.
         */
        public void doorhistoryListPutMessage(GwListIncomingMsg lmsg)
        {
            Message msg = new Message();
            msg.what = lmsg.primitive;
            msg.obj = lmsg;

            doorhistoryListHandler.sendMessage(msg);
        }

        /**
         * Lets code on any thread request a refetch. The fetch itself then runs on the handler's
         * thread, where fetchGeneration is meant to be incremented. The primitive of 0 stored in
         * obj is never read by the handler.
         */
        public void SendListDoorHistoryMessage()
        {
            GwListIncomingMsg lmsg_prim = new GwListIncomingMsg();
            lmsg_prim.primitive=0;
            Message msg = new Message();

            msg.what = DOORHISTORYLIST_LIST;
            msg.obj = lmsg_prim;

            doorhistoryListHandler.sendMessage(msg);
        }


        @Override
        public void onClick(View v) {

            switch (v.getId())
            {

                // Runs the same fetch with extra flag 1 passed to the server. The reply replaces
                // the list exactly as a normal load does.
                case (R.id.doorhistorylist_button_clear):
                {
                    DoListDoorHistory(1);
                    break;
                }
              default: break;

            }
        }


        /**
         * Must be called on the UI thread. It bumps the generation and empties the shared list at
         * once, then starts a worker thread that sends the request, parses the reply and either
         * swaps new rows into the list or shows an Info dialog. The flag is passed unchanged to
         * the server call; onActivityCreated and the handler pass 0, the clear button passes 1.
         */
        public void DoListDoorHistory(int s_extraflag)

          {
            // Example: two taps give gen 1 and gen 2. If fetch 1 answers after fetch 2 has
            // started, fetchGeneration is already 2, so fetch 1's rows are dropped and only fetch
            // 2's rows appear.
            final int gen = ++fetchGeneration;

            synchronized (lumaniApp.mutexReceiveDoorHistoryList)
             {
               // Emptied under the same mutex used for the swap, so the old rows vanish from the
               // screen while the new request is pending.
               lumaniApp.doorhistory_array.clear();
             }
            // getActivity is null once the fragment is detached. The refresh is then skipped,
            // since runOnUiThread would need an activity.
            if (getActivity()!=null)
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    viewAdapter.notifyDataSetChanged();}
            });

            Thread thread = new Thread(new Runnable() {
                      @Override
                      public void run() {
                          // Only connection kind 0 sends a request. For any other value the thread
                          // ends at once and the list stays empty.
                          if (lumaniApp.connectionKind.intValue() == 0) {

                              String initalCmd = "";
                              // Blocking network call, which is why it runs off the UI thread. The
                              // device is identified by the activity's static indeviceid.
                              String result = lumaniApp.SendListDoorHistoryActionToServer(initalCmd, "", ListDoorHistoryActivity.indeviceid, null, null, null, 0, 0, s_extraflag, null);

                              // If the fragment was detached while the request was pending, the
                              // reply is discarded and no dialog is shown.
                              if (getActivity() == null) return;

                              // Anything that is not valid JSON ends in the no-network dialog,
                              // whatever the reason for the failure.
                              if (lumaniApp.isJSONValid(result) == true) {
                                  Gson gson = new Gson();
                                  LumaniApp.Lumani_Gw_Response retValue = gson.fromJson(result, LumaniApp.Lumani_Gw_Response.class);
                                  // Replies for any other action are ignored silently, leaving the
                                  // list empty.
                                  if (retValue.lumaniResponse.action.compareTo("listdoorhistory") == 0) {
                                      Log.d("MARKTEST", "MARKTEST:  server response list - action: " + retValue.lumaniResponse.action + " cmd: " + retValue.lumaniResponse.cmd + " status: " + retValue.lumaniResponse.status);

                                      // Rows are built only for status "Done" with at least one
                                      // entry. Every other outcome, including "Done" with an empty
                                      // list, shows the no-data dialog.
                                      if (retValue.lumaniResponse.status != null
                                              && retValue.lumaniResponse.status.compareTo("Done") == 0
                                              && retValue.miscResponseList != null
                                              && retValue.miscResponseList.size() != 0) {
                                                      // Rows are built here and swapped into the shared
                                                      // list on the UI thread, replacing its contents,
                                                      // unless a newer fetch has started since.
                                                      final List<DoorHistoryArray> rows = new ArrayList<DoorHistoryArray>();
                                                      for (int i = 0; i < retValue.miscResponseList.size(); i++) {
                                                          DoorHistoryArray tmp = new DoorHistoryArray();

                                                          // useraccount feeds description2, packetTimeStr
                                                          // feeds description1 and eventmessage feeds the
                                                          // title. Each field starts empty and gets a leading
                                                          // space plus the value only when the value is
                                                          // neither null, "N/A" nor empty. For example,
                                                          // "admin" becomes " admin", while "N/A" leaves the
                                                          // field as "".
                                                          tmp.description2 = "";
                                                          if (retValue.miscResponseList.get(i).useraccount != null)
                                                              if ((retValue.miscResponseList.get(i).useraccount.compareTo("N/A") != 0) && (retValue.miscResponseList.get(i).useraccount.compareTo("") != 0))
                                                              {
                                                                  tmp.description2 = tmp.description2 + " " + retValue.miscResponseList.get(i).useraccount;
                                                              }
                                                          tmp.description1 = "";
                                                          if (retValue.miscResponseList.get(i).packetTimeStr != null)
                                                              if ((retValue.miscResponseList.get(i).packetTimeStr.compareTo("N/A") != 0) && (retValue.miscResponseList.get(i).packetTimeStr.compareTo("") != 0))
                                                              {
                                                                  tmp.description1 = tmp.description1 + " " + retValue.miscResponseList.get(i).packetTimeStr;

                                                              }
                                                          tmp.name = "";
                                                          if (retValue.miscResponseList.get(i).eventmessage != null)
                                                              if ((retValue.miscResponseList.get(i).eventmessage.compareTo("N/A") != 0) && (retValue.miscResponseList.get(i).eventmessage.compareTo("") != 0))
                                                              {
                                                                  tmp.name = tmp.name + " " + retValue.miscResponseList.get(i).eventmessage;

                                                              }

                                                          // Copied as is; getView uses it to choose the title
                                                          // colour.
                                                          tmp.eventaction = retValue.miscResponseList.get(i).eventaction;
                                                          rows.add(tmp);
                                                      }
                                                      if (getActivity() != null)
                                                          getActivity().runOnUiThread(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  // Runs on the UI thread, which is also the only
                                                                  // thread that increments fetchGeneration, so the
                                                                  // comparison can't race with a newer call.
                                                                  if (gen != fetchGeneration) return;
                                                                  // Clearing and refilling while holding the mutex
                                                                  // means any other code locking it sees either the
                                                                  // old rows or the new rows, never a half-filled
                                                                  // list.
                                                                  synchronized (lumaniApp.mutexReceiveDoorHistoryList) {
                                                                      lumaniApp.doorhistory_array.clear();
                                                                      lumaniApp.doorhistory_array.addAll(rows);
                                                                  }
                                                                  // Notified after the swap so the ListView recounts
                                                                  // against the new size.
                                                                  viewAdapter.notifyDataSetChanged();
                                                              }
                                                          });
                                      } else {
                                              // Needs a live activity both to post the dialog and
                                              // to build it, hence the null check.
                                              if (getActivity() != null)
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

                                  }
                              } else {
                                  // The raw reply is logged to help tell a server error text apart
                                  // from an empty reply.
                                  Log.d("MARKTEST", "MARKTEST:  server result: " + result);

                                  if (getActivity() != null)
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
            });
            // The thread is not joined and no reference to it is kept, so it can't be cancelled. A
            // stale or orphaned result is instead filtered out by the generation and getActivity
            // checks.
            thread.start();

          }



        public PlaceholderFragment() {
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            View rootView = inflater.inflate(R.layout.fragment_list_door_history, container, false);
            return rootView;
        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            Log.d("Fragment ListDoorHistory", "onActivityCreated");
            super.onActivityCreated(savedInstanceState);
            // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would
            // never be called.
            setHasOptionsMenu(true);

            // hack for menu button to be able to display.

            try {
                ViewConfiguration config = ViewConfiguration.get(getActivity());
                // Setting the private sHasPermanentMenuKey flag to false makes the framework show
                // overflow items in the action bar even on devices with a hardware menu key. Any
                // reflection failure leaves the default behaviour in place.
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception e) {
                // presumably, not relevant
            }

            // set background
            RelativeLayout rlyout = (RelativeLayout) getActivity().findViewById(R.id.listdoorhistory_relativeLayout);

            rlyout.setBackgroundResource(R.drawable.cyancrystal);

            // Views are looked up through the activity, which works because the fragment's view is
            // already attached by the time onActivityCreated runs.
            doorhistorylist_detail_record = (ListView) getActivity().findViewById(R.id.doorhistorylist_detail_record);
            viewAdapter = new ViewAdapter(getActivity());


            // The adapter has no copy of the data. It reads lumaniApp.doorhistory_array on every
            // call, so each change to that list must be followed by notifyDataSetChanged on the UI
            // thread.
            doorhistorylist_detail_record.setAdapter(viewAdapter);

            LinearLayout button_row_0 = (LinearLayout) getActivity().findViewById(R.id.doorhistorylist_button_row_0);
            TextView text1 = (TextView) getActivity().findViewById(R.id.doorhistorylist_status_text);
            text1.setVisibility(View.GONE);

            doorhistorylist_button_clear = (Button) getActivity().findViewById(R.id.doorhistorylist_button_clear);
            doorhistorylist_button_clear.setBackgroundResource(R.drawable.long_button_g);
            doorhistorylist_button_clear.setText(getString(R.string.Clear));
            doorhistorylist_button_clear.setTypeface(null, Typeface.BOLD);
            doorhistorylist_button_clear.setOnClickListener(this);
            doorhistorylist_button_clear.setEnabled(true);
            doorhistorylist_button_clear.setTextSize(15);

            doorhistorylist_button_res1 = (Button) getActivity().findViewById(R.id.doorhistorylist_button_res1);
            // INVISIBLE rather than GONE keeps the space of these buttons, so the clear button
            // keeps its place in the row.
            doorhistorylist_button_res1.setVisibility(View.INVISIBLE);
            doorhistorylist_button_res2 = (Button) getActivity().findViewById(R.id.doorhistorylist_button_res2);
            doorhistorylist_button_res2.setVisibility(View.INVISIBLE);


            // Starts in normal mode, with only the minus item visible and checkboxes hidden. The
            // adapter exists by now, so the first fetch can refresh it.
            ifShowMenu(0);
            showCheckBox = 0;
            DoListDoorHistory(0);

        }


        /**
         * Type 1 selects edit mode (hidMenu 0); any other value selects normal mode.
         * invalidateOptionsMenu makes the framework call onCreateOptionsMenu again, which applies
         * the new mode. getActivity must be non-null here.
         */
        public void ifShowMenu(int type)
        {
            if(type == 1)
                hidMenu = 0;
            else
                hidMenu = 1;
            getActivity().invalidateOptionsMenu();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // The menu is cleared and inflated again on each call, so visibility is always worked
            // out from scratch from hidMenu.
            menu.clear();
            inflater.inflate(R.menu.fragment_group, menu);
            super.onCreateOptionsMenu(menu, inflater);

            int i;
            // Edit mode (hidMenu 0) shows every item except group_edit_minus; normal mode shows
            // only group_edit_minus. So the minus item and the rest of the menu are never visible
            // together.
            if(hidMenu == 0)
            {
                for(i = 0 ; i < menu.size();i++)
                {
                    if(menu.getItem(i).getItemId()==R.id.group_edit_minus)
                    {
                        menu.getItem(i).setVisible(false);
                    }
                    else
                    {
                        menu.getItem(i).setVisible(true);
                    }
                }

            }
            else
            {
                for(i = 0 ; i < menu.size();i++)
                {
                    if(menu.getItem(i).getItemId()==R.id.group_edit_minus)
                    {
                        menu.getItem(i).setVisible(true);
                    }
                    else
                    {
                        menu.getItem(i).setVisible(false);
                    }
                }
            }

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            switch (item.getItemId()) {
                // Leaves edit mode. The posted refresh makes getView run again with showCheckBox
                // 0, which hides the checkboxes.
                case R.id.group_edit_cancel:
                {
                    ListDoorHistoryActivity.PlaceholderFragment.this.ifShowMenu(0);
                    showCheckBox = 0;
                    Runnable drawDelegate = new Runnable() {
                        @Override
                        public void run() {
                            ListDoorHistoryActivity.PlaceholderFragment.this.viewAdapter.notifyDataSetChanged();
                        }
                    };
                    mRedrawHandler.post(drawDelegate);
                    return true;
                }
                // Asks for confirmation first. OK leaves edit mode the same way cancel does;
                // Cancel only closes the dialog.
                case R.id.group_edit_delete:
                {

                    AlertDialog msg = new AlertDialog.Builder(getActivity()).create();
                    msg.setTitle(getString(R.string.Notice));
                    msg.setMessage(getString(R.string.IfDeleteSelect));
                    msg.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ListDoorHistoryActivity.PlaceholderFragment.this.ifShowMenu(0);
                            showCheckBox = 0;
                            Runnable drawDelegate = new Runnable() {
                                @Override
                                public void run() {
                                    ListDoorHistoryActivity.PlaceholderFragment.this.viewAdapter.notifyDataSetChanged();
                                }
                            };
                            mRedrawHandler.post(drawDelegate);
                            dialog.cancel();
                        }
                    });
                    msg.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    msg.show();

                    return true;
                }
                // Enters edit mode. The refresh redraws every row with a checkbox that writes into
                // the row's check field.
                case R.id.group_edit_minus:
                {
                    ListDoorHistoryActivity.PlaceholderFragment.this.ifShowMenu(1);
                    showCheckBox = 1;
                    Runnable drawDelegate = new Runnable() {
                        @Override
                        public void run() {
                            ListDoorHistoryActivity.PlaceholderFragment.this.viewAdapter.notifyDataSetChanged();
                        }
                    };
                    mRedrawHandler.post(drawDelegate);
                    return true;
                }
                default:
                    // Unknown items are passed on so the activity or other fragments can still
                    // handle them.
                    return super.onOptionsItemSelected(item);
            }

        }





        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            Log.d("Fragment ListDoorHistory", "onAttach");
        }


        @Override
        public void onStart()
        {
            super.onStart();
            Log.d("Fragment ListDoorHistory", "onStart");
        }

        @Override
        public void onResume()
        {
            super.onResume();
            Log.d("Fragment ListDoorHistory", "onResume");
        }

        @Override
        public void onPause()
        {
            super.onPause();
            Log.d("Fragment ListDoorHistory", "onPause");
        }
        @Override
        public void onStop()
        {
            super.onStop();
            Log.d("Fragment ListDoorHistory", "onStop");
        }

        @Override
        public void onDestroyView()

        {
            super.onDestroyView();
            Log.d("Fragment ListDoorHistory", "onDestroyView");
        }

        @Override
        public void onDestroy() {

            super.onDestroy();
            Log.d("Fragment ListDoorHistory", "onDestroy");

        }

        @Override
        public void onDetach() {
            super.onDetach();
            Log.d("Fragment ListDoorHistory", "onDetach");
        }

        private class ViewAdapter extends BaseAdapter {

            private Context context;


            @Override
            public int getCount() {
                // A null list counts as zero rows rather than throwing.
                if (lumaniApp.doorhistory_array == null) return 0;
                else return lumaniApp.doorhistory_array.size();

            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * An out-of-range position returns an empty string instead of throwing. This can
             * happen when a swap lands between the ListView's count and its item request.
             */
            @Override public Object getItem(int pos) {
                if (lumaniApp.doorhistory_array == null) return null;
                else
                if(pos >= lumaniApp.doorhistory_array.size())
                    return "";
                else
                    return lumaniApp.doorhistory_array.get(pos);

            }

            public void addImage(int rsc)
            {

            }

            public void addText(String text)
            {

            }

            public void remove(int index){


            }
            public void removeAll()
            {

            }

            public ViewAdapter(Context context)
            {
                this.context = context;
            }


            /**
             * A new row layout is inflated on every call and inView is never reused, so no state
             * from an earlier row carries over.
             */
            public View getView(final int pos, View inView, ViewGroup parent) {

                View v;

                LinearLayout layout =
                        (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                R.layout.itemscheck3, null);
                TextView text_title = (TextView) layout.findViewById(R.id.itemscheck3_title);
                TextView description1 = (TextView) layout.findViewById(R.id.itemscheck3_description1);
                TextView description2 = (TextView) layout.findViewById(R.id.itemscheck3_description2);

                text_title.setTextSize(17);
                description1.setTextSize(17);
                description2.setTextSize(17);

                ImageView iv = (ImageView) layout.findViewById(R.id.itemscheck3image);
                iv.setVisibility(View.GONE);

                CheckBox checkBox = (CheckBox) layout.findViewById(R.id.itemscheck3_checkBox);
                // In normal mode the checkbox is removed from the layout. In edit mode it gets a
                // half-transparent white background, and each toggle stores 1 or 0 in the check
                // field of the row at pos.
                if(showCheckBox == 0)
                {
                    checkBox.setVisibility(View.GONE);
                }
                else
                {
                    checkBox.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80FFFFFF")));
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if(buttonView.isChecked())
                            {
                                lumaniApp.doorhistory_array.get(pos).check = 1;
                            }
                            else
                            {
                                lumaniApp.doorhistory_array.get(pos).check = 0;
                            }

                        }
                    });
                }
                if(pos >= lumaniApp.doorhistory_array.size())
                {
                    //test the logic, sometimes view and data maybe not the same,position may be error
                    //this may happen when refesh listview's current item and other operater happen at same time.
                    Log.d("MARKTEST","MARKTEST: ?????ListDoorHistory getView, position error  " );
                    text_title.setText("");
                    description1.setText("");
                    description2.setText("");
                    return layout;
                }

                if (lumaniApp.doorhistory_array == null)
                {
                    text_title.setText("");
                    description1.setText("");
                    description2.setText("");
                }
                else {

                    // The title is the event message built during the fetch, with a leading space
                    // when present.
                    String textToDisplay = lumaniApp.doorhistory_array.get(pos).name;

                    byte eventaction;
                    eventaction = lumaniApp.doorhistory_array.get(pos).eventaction;
                    // alarm-type events are shown in red
                    if (
                                (eventaction == 5)
                            || (eventaction == 6)
                            || (eventaction == 8)
                            || (eventaction == 13)
                            || (eventaction == 14)
                            || (eventaction == 15)
                            || (eventaction == 16)
                      )
                        text_title.setText(Html.fromHtml("<font color='#FF0000'>" + textToDisplay +"</font>"), TextView.BufferType.SPANNABLE);
                    else
                        text_title.setText(textToDisplay);


                    description1.setText(lumaniApp.doorhistory_array.get(pos).description1);
                    description2.setText(lumaniApp.doorhistory_array.get(pos).description2);
                    // This sets only the default text colour. For rows rendered from the red HTML,
                    // the span's colour still wins over this grey.
                    text_title.setTextColor(Color.parseColor("#626262"));
                    description1.setTextColor(Color.parseColor("#626262"));
                    description2.setTextColor(Color.parseColor("#626262"));

                }

                v = layout;

                return v;

            }


        }

        /**
         * Carries only a message code. doorhistoryListPutMessage copies primitive into
         * Message.what.
         */
        private class GwListIncomingMsg
        {
            int primitive;
        }
    }

    /**
     * Static so that its value passes from the instance being destroyed to the callbacks around
     * it. It is set by the retain callback, read and reset in onDestroy, and reset in onCreate.
     */
    public static int isConfigEvent;

    /**
     * Filled from intent extras in onCreate. They are static so the static fragment and its worker
     * threads can read them; the most recently created screen overwrites them.
     */
    public static String indevicemac;
    public static String indeviceid;
    public static String inTitle;

}
