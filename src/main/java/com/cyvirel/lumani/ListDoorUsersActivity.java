/*
 * Shows, for one device, the list of accounts that have door access, inside an action-bar screen
 * whose title and device come from the starting intent. The activity copies the intent extras into
 * static fields and adds a single fragment. The fragment clears the shared list held by the
 * application object, asks the server for the users on a background thread, and swaps the parsed
 * rows into that list on the UI thread before redrawing its adapter. A menu toggles a checkbox
 * selection mode whose ticks are written back onto the shared rows. The shared list is emptied
 * when the activity is finally destroyed, but kept across configuration changes.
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
import android.widget.BaseAdapter;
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

public class ListDoorUsersActivity extends AppCompatActivity {
    /**
     * Application object, set in onCreate and read from the static nested fragment and its
     * adapter, which have no activity reference of their own.
     */
    static LumaniApp lumaniApp = null;
    /**
     * Kept static so the static nested fragment can read them; indeviceid is the device passed in
     * the server request and indevicemac is only stored.
     */
    public static String indeviceid, indevicemac;
    public static String inTitle;

    /**
     * Set to 1 by onRetainCustomNonConfigurationInstance when the activity is being recreated, so
     * onDestroy can tell a rotation from a real exit; any other destroy sees 0.
     */
    public static int isConfigEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_door_users);

        // Must run before anything below reads lumaniApp, including the header colour and the
        // cobrand check.
        ListDoorUsersActivity.lumaniApp = (LumaniApp)this.getApplicationContext();
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // show app icon
        getSupportActionBar().setLogo(R.drawable.lumaware_1);

        // The starting intent must carry extras, because getString is called on the bundle with no
        // null check.
        Bundle bundle = getIntent().getExtras();
        inTitle = bundle.getString("inTitle");
        indevicemac = bundle.getString("indevicemac");
        indeviceid = bundle.getString("indeviceid");

        // The title is bold white HTML, so a title containing markup characters is parsed as HTML
        // rather than shown as typed.
        String title = "<font color='#FFFFFF'><b>" + inTitle + "</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(title));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        // Overrides the logo set a few lines up: a cobrand value of 1 picks the alternate
        // drawable, and any other value keeps the default.
        if (LumaniApp.cobrand == 1)
            getSupportActionBar().setLogo(R.drawable.aegis_1);
        else
            getSupportActionBar().setLogo(R.drawable.lumaware_1);

        // On recreation the fragment manager restores the tagged fragment itself, so adding it
        // again would put two lists in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment(),"listdoorusersfragment").commit();

        }
        // Reset here so a flag left over from a previous recreation cannot keep the next real exit
        // from clearing the list.
        isConfigEvent = 0;
        // The flag only records that this screen is open; when it is already 1 the assignment
        // below is skipped and nothing else in onCreate is skipped.
        if (lumaniApp.alreadyRunDoorUsersList == 1)
            return;

        lumaniApp.alreadyRunDoorUsersList = 1;
    }
    public void onStart() {
        super.onStart();
        Log.d("MARKTEST","MARKTEST: ListDoorUsers onStart");
    }
    public synchronized void onResume() {
        super.onResume();
        Log.d("MARKTEST","MARKTEST: ListDoorUsers onResume");
        PlaceholderFragment listDoorUsersFragment = (PlaceholderFragment)getSupportFragmentManager().findFragmentByTag("listdoorusersfragment");

    }
    public void onNewIntent (Intent intent) {
        Log.d("MARKTEST","MARKTEST: ListDoorUsers onNewIntent");

    }
    public synchronized void onPause() {

        super.onPause();
        Log.d("MARKTEST","MARKTEST: ListDoorUsers onPause");
    }
    public void onStop() {
        super.onStop();
        Log.d("MARKTEST","MARKTEST: ListDoorUsers onStop");
    }
    public void onDestroy() {
        super.onDestroy();
        Log.d("MARKTEST","MARKTEST: ListDoorUsers onDestroy");

        // Only a real exit drops the loaded rows and the open flag; on a configuration change both
        // survive so the recreated screen still has its list.
        if (isConfigEvent == 0) {
            ListDoorUsersActivity.lumaniApp.doorusers_array.clear();
            lumaniApp.alreadyRunDoorUsersList = 0;
        }
        isConfigEvent = 0;

    }
    public Object onRetainCustomNonConfigurationInstance() {

        // This callback runs before onDestroy during a configuration change, which is what lets
        // onDestroy see the flag; returning null retains no object.
        isConfigEvent = 1;
        Log.d("MARKTEST","MARKTEST: ListDoorUsers onRetainCustomNonConfigurationInstance");
        return null;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Created in onActivityCreated; lifecycle callbacks that run before that must not use it.
         */
        private ViewAdapter viewAdapter;
        /**
         * 1 means only the minus item is shown (browsing), 0 means every item except minus is
         * shown (selection mode); set through ifShowMenu.
         */
        public int hidMenu = 1;
        /**
         * 1 makes getView show a checkbox on each row; it is always changed together with
         * ifShowMenu so the menu and rows stay in step.
         */
        public int showCheckBox = 0;
        /**
         * Bound to the thread that builds the fragment, so runnables posted to it from menu
         * callbacks redraw the list on that thread.
         */
        private Handler mRedrawHandler = new Handler();
        private ListView dooruserslist_detail_record;

        private class GwListIncomingMsg {
            int    primitive;
        }
        private class ViewAdapter extends BaseAdapter {
            private Context context;

            public ViewAdapter(Context context) {
                this.context = context;
            }

            /**
             * The add and remove methods have empty bodies; the adapter's content is whatever
             * lumaniApp.doorusers_array holds when a redraw happens.
             */
            public void addText(String text) {
            }

            public void addImage(int resourceId) {
            }

            public void remove(int position) {

            }

            public void removeAll() {

            }

            /**
             * The count comes straight from the shared list, so callers must call
             * notifyDataSetChanged after every change to that list.
             */
            public int getCount() {
                if (lumaniApp.doorusers_array == null)
                    return 0;
                return lumaniApp.doorusers_array.size();
            }

            /**
             * Returns null when there is no list and an empty string for a position at or past the
             * end, so callers cannot assume a DoorHistoryArray comes back.
             */
            public Object getItem(int position) {
                int  count;
                if (lumaniApp.doorusers_array == null)
                    return null;

                count = lumaniApp.doorusers_array.size();

                if (position >= count)
                    return "";
                else
                    return lumaniApp.doorusers_array.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            /**
             * Inflates a fresh row layout on every call and ignores convertedView, so each redraw
             * builds new views and row state comes only from the shared list.
             */
            public View getView(final int pos, View convertedView, ViewGroup parent) {
                LinearLayout itemsLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.itemscheck3, null);

                TextView item_title = (TextView) itemsLayout.findViewById(R.id.itemscheck3_title);
                TextView item_description1 = (TextView) itemsLayout.findViewById(R.id.itemscheck3_description1);
                TextView item_description2 = (TextView) itemsLayout.findViewById(R.id.itemscheck3_description2);
                item_title.setTextSize(17);
                item_description1.setTextSize(17);
                item_description2.setTextSize(17);

                ImageView item_img = (ImageView) itemsLayout.findViewById(R.id.itemscheck3image);
                item_img.setVisibility(View.GONE);
                CheckBox item_checkBox = (CheckBox) itemsLayout.findViewById(R.id.itemscheck3_checkBox);
                // Outside selection mode the checkbox is removed from the layout; inside it, the
                // box starts from the row's check field, and only when pos is still inside the
                // list.
                if (showCheckBox == 0)
                    item_checkBox.setVisibility(View.GONE);
                else {
                    item_checkBox.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor("#80FFFFFF")));
                    if (pos < lumaniApp.doorusers_array.size())
                        item_checkBox.setChecked(lumaniApp.doorusers_array.get(pos).check == 1);
                    // The listener writes 1 or 0 into the check field of the row at the captured
                    // pos, so ticks live in the shared list and survive the next redraw.
                    item_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (buttonView.isChecked()) {
                                lumaniApp.doorusers_array.get(pos).check = 1;
                            } else {
                                lumaniApp.doorusers_array.get(pos).check = 0;
                            }
                        }
                    });
                }
                // prevent the out of bound error
                int count = lumaniApp.doorusers_array.size();

                if (pos >= count) {
                    Log.d("MARKTEST", "MARKTEST: ?????ListDoorUsers getView, position error  ");
                    item_title.setText("");
                    item_description1.setText("");
                    item_description2.setText("");
                    return itemsLayout;
                }

                if (lumaniApp.doorusers_array == null) {
                    item_title.setText("");
                    item_description1.setText("");
                    item_description2.setText("");

                } else {
                    // Rows show the name built in DoListDoorUsers, which starts with a space, and
                    // two description lines that are set to empty when the rows are built.
                    item_title.setText(lumaniApp.doorusers_array.get(pos).name);
                    item_description1.setText(lumaniApp.doorusers_array.get(pos).description1);
                    item_description2.setText(lumaniApp.doorusers_array.get(pos).description2);

                        item_title.setTextColor(Color.parseColor("#626262"));
                        item_description1.setTextColor(Color.parseColor("#626262"));
                        item_description2.setTextColor(Color.parseColor("#626262"));

                }
                return itemsLayout;
            }
        }
        /**
         * Created with the fragment on the main thread, so DoListDoorUsers runs there when a
         * message with what equal to DOORHISTORYLIST_LIST arrives; any other what value is passed
         * to the base handler only.
         */
        protected Handler doorusersListHandler = new Handler() {
            public void handleMessage(Message msg) {
                Integer Index = 0;

                    switch (msg.what) {
                        case DOORHISTORYLIST_LIST:
                            DoListDoorUsers();
                            break;

                 }
                super.handleMessage(msg);
            }
        };
        private static final int DOORHISTORYLIST_LIST = 2;

        /**
         * The message code is taken from obj.primitive, so only a primitive of 2 starts a reload.
         */
        public void doorusersListPutMessage(GwListIncomingMsg obj){
            Message msg = null;

            msg = new Message();
            msg.what = obj.primitive;
            msg.obj = obj;
            doorusersListHandler.sendMessage(msg);

        }
        /**
         * Queues a reload through the handler by setting what to the list code directly; the
         * attached object's primitive of 0 is not read by the handler.
         */
        public void SendListDoorUsersMessage ()
        {
            GwListIncomingMsg obj = new GwListIncomingMsg();

            obj.primitive = 0;

            Message msg = null;

            msg = new Message();
            msg.what = DOORHISTORYLIST_LIST;
            msg.obj = obj;
            doorusersListHandler.sendMessage(msg);

        }

        /**
         * Runs in three steps: empty the shared list, redraw the now blank list on the UI thread,
         * then fetch and parse on a worker thread that posts its results back through
         * runOnUiThread.
         */
        public void DoListDoorUsers()
        {

            // Clearing under the shared mutex keeps it from interleaving with a swap made by an
            // earlier load's UI runnable, which takes the same lock.
            synchronized (lumaniApp.mutexReceiveDoorUsersList) {
                lumaniApp.doorusers_array.clear();
            }
            // getActivity is null once the fragment is detached, and the redraw and dialogs below
            // all need the activity, so each is skipped in that case.
            if ((getActivity()) != null)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                });


            // The server call is made off the main thread, and every view or list change it causes
            // is sent back with runOnUiThread.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    String result = "";

                    // Only connectionKind 0 sends a request; for any other value the thread ends
                    // at once and the list stays empty.
                    if (lumaniApp.connectionKind == 0) {
                        // ListDoorUsers by server
                        result = lumaniApp.SendListDoorUsersActionToServer("", "", indeviceid, null, null,0,0);

                        // The request can take a long time; if the user has left meanwhile, the
                        // result is dropped before any parsing.
                        if ((getActivity()) == null) {
                            return;
                        }
                        // Text that is not valid JSON is logged and reported to the user as no
                        // network connection.
                        if (lumaniApp.isJSONValid(result) == true) {
                            LumaniApp.Lumani_Gw_Response listResponse = new Gson().fromJson(result, LumaniApp.Lumani_Gw_Response.class);

                            // A reply for any other action is ignored with no dialog; the list
                            // stays as it was cleared.
                            if (listResponse.lumaniResponse.action.compareTo("listdoorusers") == 0) {
                                Log.d("MARKTEST","MARKTEST:  server response list - action: "+listResponse.lumaniResponse.action+" cmd: "+listResponse.lumaniResponse.cmd+" status: "+listResponse.lumaniResponse.status);
                                // Rows are built only when the status is exactly "Done" and the
                                // reply list has at least one entry; a null status, another status
                                // or an empty list all lead to the no-data dialog.
                                if ((listResponse.lumaniResponse.status != null) && (listResponse.lumaniResponse.status.compareTo("Done") == 0) && (listResponse.miscResponseList != null) && (listResponse.miscResponseList.size() != 0)) {
                                    int i;
                                    // Rows are built here and swapped into the shared list on the
                                    // UI thread, so entries left by an overlapping load are not
                                    // kept and a reader never sees a partly filled list.
                                    final ArrayList<DoorHistoryArray> rows = new ArrayList<DoorHistoryArray>();
                                    for (i = 0; i < listResponse.miscResponseList.size(); i++) {
                                        DoorHistoryArray one_row = new DoorHistoryArray();
                                        one_row.description2 = "";

                                        one_row.description1 = "";
                                        one_row.name = "";

                                        // A user account is kept only when it is non-null, not
                                        // "N/A" and not empty; otherwise the row keeps an empty
                                        // name. For example, an account "abc" becomes the name "
                                        // abc", with a leading space from the concatenation.
                                        if ((listResponse.miscResponseList.get(i).useraccount != null) && (listResponse.miscResponseList.get(i).useraccount.compareTo("N/A") != 0) && (listResponse.miscResponseList.get(i).useraccount.compareTo("") != 0))
                                            one_row.name = one_row.name+ " "+listResponse.miscResponseList.get(i).useraccount;

                                        // Every reply entry becomes a row, even one whose account
                                        // was rejected, so the list length always equals the reply
                                        // length.
                                        rows.add(one_row);
                                    }
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                synchronized (lumaniApp.mutexReceiveDoorUsersList) {
                                                    lumaniApp.doorusers_array.clear();
                                                    lumaniApp.doorusers_array.addAll(rows);
                                                }
                                                viewAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                } else {
                                    if ((getActivity()) != null)
                                        getActivity().runOnUiThread(new Runnable() {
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
                        }
                        else
                        {
                            Log.d("MARKTEST","MARKTEST:  server result: "+result);

                            if ((getActivity()) != null)
                                getActivity().runOnUiThread(new Runnable() {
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
            t.start();
        }




        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            return inflater.inflate(R.layout.fragment_list_door_users, container, false);
        }

        /**
         * Builds the list here rather than in onCreateView because the views are looked up through
         * the activity, which has its layout only once the activity is created.
         */
        public void onActivityCreated(Bundle savedInstanceState) {
            Log.d("Fragment ListDoorUsers", "onActivityCreated");
            super.onActivityCreated(savedInstanceState);
            setHasOptionsMenu(true);

            // Sets the framework's private permanent-menu-key flag to false so the menu is shown
            // as an action-bar overflow; if the field cannot be reached, the exception is
            // swallowed and the default menu behaviour stays.
            try {
                ViewConfiguration config = ViewConfiguration.get(getActivity());
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception ex) {
                // Ignore
            }

            RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.listdoorusers_relativeLayout);
            relativeLayout.setBackgroundResource(R.drawable.cyancrystal);

            dooruserslist_detail_record = (ListView) getActivity().findViewById(R.id.dooruserslist_detail_record);

            // The adapter must be set before DoListDoorUsers runs, because its UI runnables call
            // viewAdapter.notifyDataSetChanged.
            viewAdapter = new ViewAdapter(getActivity());
            dooruserslist_detail_record.setAdapter(viewAdapter);
            // The button row and the status text are hidden from the start and nothing else here
            // shows them again.
            LinearLayout row0 = (LinearLayout) getActivity().findViewById(R.id.dooruserslist_button_row_0);
            row0.setVisibility(row0.GONE);
            TextView statusText = (TextView) getActivity().findViewById(R.id.dooruserslist_status_text);
            statusText.setVisibility(row0.GONE);

            // Starts in browsing mode (only the minus item, no checkboxes) and then loads at once,
            // so each new fragment view triggers a fresh server fetch.
            ifShowMenu(0);
            showCheckBox = 0;
            DoListDoorUsers();

        }
        /**
         * A payload of 1 enters selection mode and any other value leaves it;
         * invalidateOptionsMenu makes the framework call onCreateOptionsMenu again with the new
         * hidMenu.
         */
        public void ifShowMenu (int payload)
        {
            if (payload == 1)
                hidMenu = 0;
            else
                hidMenu = 1;
            getActivity().invalidateOptionsMenu();
        }

        @Override
        public void  onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // The menu is cleared and inflated again on every call, so the visibility loop below
            // always starts from the XML state.
            menu.clear();
            inflater.inflate(R.menu.fragment_group, menu);

            super.onCreateOptionsMenu(menu, inflater);

            int i;
            // Shows the complement of the minus item: in selection mode minus is hidden and every
            // other item is visible, and in browsing mode only minus is visible.
            if (hidMenu == 0)
            {
                for (i = 0; i < menu.size(); i++) {

                    if (menu.getItem(i).getItemId() == R.id.group_edit_minus) {
                        menu.getItem(i).setVisible(false);

                    } else {

                        menu.getItem(i).setVisible(true);
                    }

                }

            }
            else
            {
                for (i = 0; i < menu.size(); i++) {

                    if (menu.getItem(i).getItemId() == R.id.group_edit_minus) {
                        menu.getItem(i).setVisible(true);

                    } else {

                        menu.getItem(i).setVisible(false);
                    }

                }

            }


        }


        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            switch (id) {
                // Asks for confirmation; OK only leaves selection mode and redraws, and the rows
                // with their check flags stay in the shared list.
                case R.id.group_edit_delete:  {
                    AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                    alert.setTitle(getString(R.string.Notice));
                    alert.setMessage(getString(R.string.IfDeleteSelect));
                    alert.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ifShowMenu(0);
                            showCheckBox = 0;
                            Runnable r = new Runnable() {
                                public void run() {
                                    viewAdapter.notifyDataSetChanged();
                                }
                            };
                            // The redraw is posted rather than run directly, so it happens after
                            // the dialog callback has finished.
                            mRedrawHandler.post(r);

                            dialog.cancel();
                          }
                    });
                    alert.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                    return true;
                }
                // Enters selection mode: the menu switches to its edit items and the posted redraw
                // rebuilds every row with a checkbox.
                case R.id.group_edit_minus: {
                    ifShowMenu(1);
                    showCheckBox = 1;
                    Runnable r = new Runnable() {
                        public void run() {
                            viewAdapter.notifyDataSetChanged();
                        }
                    };
                    mRedrawHandler.post(r);

                    return true;
                }
                // Leaves selection mode without asking; tick values already written to rows are
                // not reset.
                case R.id.group_edit_cancel:  {
                    ifShowMenu(0);
                    showCheckBox = 0;
                    Runnable r = new Runnable() {
                        public void run() {
                            viewAdapter.notifyDataSetChanged();
                        }
                    };
                    mRedrawHandler.post(r);

                    return true;
                }
                default:
                return super.onOptionsItemSelected(item);
            }
        }
        @Override
        public void onAttach(Activity activity){
            super.onAttach(activity);
            Log.d("Fragment ListDoorUsers", "onAttach");
        }

        @Override
        public  void onStart(){
            super.onStart();
            Log.d("Fragment ListDoorUsers", "onStart");
        }

        @Override
        public void onResume(){
            super.onResume();
            Log.d("Fragment ListDoorUsers", "onResume");

        }

        @Override
        public void onPause(){
            super.onPause();
            Log.d("Fragment ListDoorUsers", "onPause");

        }
        @Override
        public void onStop(){
            super.onStop();
            Log.d("Fragment ListDoorUsers", "onStop");

        }
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            Log.d("Fragment ListDoorUsers", "onDestroyView");

        }

        @Override
        public void onDestroy(){
            super.onDestroy();
            Log.d("Fragment ListDoorUsers", "onDestroy");

        }

        @Override
        public void onDetach(){
            super.onDetach();
            Log.d("Fragment ListDoorUsers", "onDetach");

        }


    }



}
