/*
 * Shows which doors of one device a user may open and lets an owner change that access. The screen
 * has a list with an authorized-doors section and a full door-list section, begin/end time buttons
 * shown only for guests, and a menu that switches between viewing and a check-box edit mode.
 * Launch values come from intent extras and are copied into static fields. Worker threads call the
 * server through LumaniApp and fill the shared lists userdoors_allow_array and
 * usrdoors_doorslist_array under their mutexes; ShowAllListView then rebuilds userdoors_array on
 * the UI thread, and ViewAdapter reads that list directly. A save reports the checked rows of one
 * section and replaces the authorized list with the server's reply, or restores the old list when
 * the request fails.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registered as click listener for the two time buttons only; list taps reach onItemClick, which
 * does nothing, so rows react only through their check boxes.
 */
public class UserDoorsFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener  {
    /**
     * Set in onCreateView. Because it is static, every instance and the inner adapter reach the
     * same shared lists and mutexes through it.
     */
    static LumaniApp lumaniApp;
    public static int incomewhere;
    /**
     * Device identity sent with every list, query and report request. It is static, so the value
     * from the latest onCreateView holds for all instances.
     */
    public static String indevicemac;
    public static String ingroupname;
    public static String indisplayname;
    /**
     * Account whose door access is shown and edited; it is the door user of the list request and
     * the useraccount of every reported entry.
     */
    public static String inuseraccount;
    /**
     * Role byte of the edited user: 0x00 to 0x03 pick the Tobeapproved, Master, User and Guest
     * labels in onActivityCreated. Only 0x03 keeps the time buttons visible and demands both times
     * on a door-list save, and the byte is sent as doorownerrole of each reported entry.
     */
    public byte  indoorownerrole;
    /**
     * Together with inmyOwnerRole this gates the lock and unlock menu items: editing is allowed
     * when inhaveMaster is 0x00 or inmyOwnerRole is 0x01, otherwise a Permission Denied dialog
     * appears.
     */
    public byte  inhaveMaster;
    public byte  inmyOwnerRole;

    /**
     * Begin and end buttons open the date-time picker; editButtonEnable always switches both
     * together.
     */
    Button  UserDoors_allowtimebegin_button;
    Button  UserDoors_allowtimeend_button;

    String subTitle="";
    /**
     * Menu mode read by onCreateOptionsMenu: 1 shows only lock and unlock, 0 shows every other
     * item and hides those two. It is set only through ifShowMenu, whose argument has the inverse
     * meaning.
     */
    public int hidMenu=1;
    /**
     * Edit mode shared by the menu handler, the adapter and the report callback: 0 means no check
     * boxes, 1 (after lock) means boxes on authorized rows of datatype 0x00, and 2 (after unlock)
     * means boxes on door-list rows of datatype 0x08.
     */
    int showCheckBox=0;

    private ListView UserDoors_detail_record;
    private ViewAdapter viewAdapter;

    /**
     * Guest access window as returned by the date-time picker, expected as yyyy/MM/dd HH:mm:ss;
     * null means not chosen. The fields are static, so values outlive an instance until
     * onActivityCreated resets them.
     */
    public static String allowStartTimeStr=null;
    public static String allowEndTimeStr=null;

    /**
     * Created along with the fragment and bound to the looper of the thread that creates it; menu
     * actions post adapter refreshes through it so they run after the menu callback returns.
     */
    private Handler mRedrawHandler = new Handler();

    public UserDoorsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("Fragment UserDoors", "onCreateView");

        // The cast only works when the app's Application class is LumaniApp; otherwise it throws
        // ClassCastException.
        lumaniApp = (LumaniApp) getActivity().getApplicationContext();

        // Launch values come from the hosting activity's intent extras, not from fragment
        // arguments. getByte and getInt return 0 for a missing key, so an absent role reads as
        // 0x00.
        final Bundle intentBundle = getActivity().getIntent().getExtras();
        indevicemac      = intentBundle.getString("indevicemac");
        ingroupname      = intentBundle.getString("ingroupname");
        indisplayname    = intentBundle.getString("indisplayname");
        inuseraccount    = intentBundle.getString("inuseraccount");
        indoorownerrole  = intentBundle.getByte("indoorownerrole");
        inmyOwnerRole    = intentBundle.getByte("inmyOwnerRole");
        inhaveMaster     = intentBundle.getByte("inhaveMaster");

        incomewhere = intentBundle.getInt("incomewhere");

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // LumaniApp.cobrand 1 selects one action bar logo drawable, and any other value selects
        // the other.
        if(LumaniApp.cobrand==1) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.aegis_1);
        }else{
            ((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.lumaware_1);
        }
        // Inflated without attaching. The views are looked up later in onActivityCreated through
        // getActivity().findViewById, which finds them only once the container holds this view.
        View layout = inflater.inflate(R.layout.fragment_user_doors, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        Log.d("Fragment UserDoors", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // The loading spinner starts hidden; each worker thread shows it while it runs and hides
        // it when done.
        getActivity().findViewById(R.id.UserDoorsloadingProgress).setVisibility(View.INVISIBLE);

        // Marks this screen as running; onDestroy sets it back to 0.
        lumaniApp.alreadyRunUserDoorsFragment=1;

        // Without this call, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        // Clears the platform's private sHasPermanentMenuKey flag by reflection, so the action bar
        // shows an overflow menu even on devices with a hardware menu key. Any failure, such as
        // the field being absent, is swallowed and the default behavior stays.
        try {
            ViewConfiguration config = ViewConfiguration.get(getActivity());
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
        }

        // Title and subtitle are built as HTML font tags and rendered with Html.fromHtml so they
        // appear colored inside the action bar.
        final String titleString = "<font color='#FFFFFF'><b>" +  getString(R.string.AccessPermission) + "</b></font>";
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(Html.fromHtml(titleString));

        ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        // The display name wins over the MAC. Example: an empty display name with a MAC present
        // gives the MAC plus a space; if both are empty, the device part stays blank.
        subTitle="";
        if(indisplayname!=null && indisplayname.compareTo("")!=0){
            subTitle+=  indisplayname + " " ;
        }else if (indevicemac!=null && indevicemac.compareTo("")!=0) {
            subTitle+= indevicemac + " ";
        }
        final String deviceSubtitle = "<font color='#93F5FF'>" + subTitle + "</font>";

        // A role outside 0x00 to 0x03 leaves the label empty.
        String myOwnerRole="";
        if(indoorownerrole==(byte)0x00){
            myOwnerRole = getString(R.string.Tobeapproved);
        }else if(indoorownerrole==(byte)0x01) {
            myOwnerRole = getString(R.string.Master);
        }else if(indoorownerrole==(byte)0x02){
            myOwnerRole = getString(R.string.User);
        }else if(indoorownerrole==(byte)0x03){
            myOwnerRole = getString(R.string.Guest);
        }

        // The second subtitle part is the role label, then a space and the account when one is
        // given. It follows the device part directly, separated only by the trailing space of
        // subTitle.
        String userAccountStr=myOwnerRole;
        if(UserDoorsFragment.inuseraccount!=null && UserDoorsFragment.inuseraccount.compareTo("")!=0){
            userAccountStr+= " " + UserDoorsFragment.inuseraccount;
        }
        final String ownerRoleSubtitle = "<font color='#FFFF00'>"+ userAccountStr +"</font>";

        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(deviceSubtitle+ownerRoleSubtitle));

        RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.userdoors_relativeLayout);
        rl.setBackgroundResource(R.drawable.cyancrystal);

        UserDoors_allowtimebegin_button = (Button) getActivity().findViewById(R.id.UserDoors_allowtimebegin_button);
        UserDoors_allowtimebegin_button.setBackgroundResource(R.drawable.short_button_g);
        UserDoors_allowtimebegin_button.setText(getString(R.string.Begin));
        UserDoors_allowtimebegin_button.setTypeface(null, Typeface.BOLD);
        UserDoors_allowtimebegin_button.setOnClickListener(this);
        UserDoors_allowtimebegin_button.setEnabled(true);
        UserDoors_allowtimebegin_button.setTextSize(15);
        // Returning true consumes a long press, so a press held past the long-press timeout does
        // not also count as a click.
        UserDoors_allowtimebegin_button.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View v) {  return true; }});

        UserDoors_allowtimeend_button = (Button)getActivity().findViewById(R.id.UserDoors_allowtimeend_button);
        UserDoors_allowtimeend_button.setBackgroundResource(R.drawable.short_button_g);
        UserDoors_allowtimeend_button.setText(getString(R.string.End));
        UserDoors_allowtimeend_button.setTypeface(null, Typeface.BOLD);
        UserDoors_allowtimeend_button.setOnClickListener(this);
        UserDoors_allowtimeend_button.setEnabled(true);
        UserDoors_allowtimeend_button.setTextSize(15);
        UserDoors_allowtimeend_button.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View v) {  return true; }});

        // Only the guest role keeps the two time-button rows; every other role hides them. Both
        // branches start with no chosen times, so a guest must pick both before a door-list save.
        if(indoorownerrole==(byte)0x03){// guest
            allowStartTimeStr=null;
            allowEndTimeStr=null;
        }else{
            final LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.UserDoors_button_linearlayout); ll.setVisibility(View.GONE);
            final LinearLayout ll1 = (LinearLayout) getActivity().findViewById(R.id.UserDoors_button_linearlayout1); ll1.setVisibility(View.GONE);
            allowStartTimeStr=null;
            allowEndTimeStr=null;
        }
        // Rows come from the shared userdoors_array through ViewAdapter. The divider is removed,
        // so only the header rows separate the sections.
        UserDoors_detail_record = (ListView) getActivity().findViewById(R.id.UserDoors_detail_record);
        viewAdapter = new ViewAdapter(getActivity());
        UserDoors_detail_record.setAdapter(viewAdapter);
        UserDoors_detail_record.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        UserDoors_detail_record.setDivider(null);

        // Starts in view mode: only lock and unlock are visible, and the time buttons are disabled
        // and greyed.
        ifShowMenu(0);
        editButtonEnable(false);

        // Each shared list is cleared under its own mutex, so rows from an earlier visit do not
        // appear before the first load finishes.
        synchronized (lumaniApp.mutexUserDoorsAllowList) { lumaniApp.userdoors_allow_array.clear(); }
        synchronized (lumaniApp.mutexUserDoorsDoorsList) { lumaniApp.usrdoors_doorslist_array.clear(); }
        synchronized (lumaniApp.mutexUserDoorsList) { lumaniApp.userdoors_array.clear(); }

        // With both times null, these calls show the placeholder pattern.
        showStartString();
        showEndString();

        // The first load runs off the UI thread with an empty password and showErr 0, so a failed
        // request shows no dialog and just leaves the sections empty.
        DoListAndShowinThread(UserDoorsFragment.inuseraccount,"",0,0);
    }

    /**
     * Passing true enables both buttons with white text, and false disables them with grey text.
     * Only the unlock action passes true, so times can be picked only while door-list check boxes
     * are shown.
     */
    void editButtonEnable(boolean on){
        UserDoors_allowtimebegin_button.setEnabled(on);
        UserDoors_allowtimeend_button.setEnabled(on);
        if(on) {
            UserDoors_allowtimebegin_button.setTextColor(Color.parseColor("#FFFFFF"));
            UserDoors_allowtimeend_button.setTextColor(Color.parseColor("#FFFFFF"));
        }else{
            UserDoors_allowtimebegin_button.setTextColor(Color.parseColor("#CCCCCC"));
            UserDoors_allowtimeend_button.setTextColor(Color.parseColor("#CCCCCC"));
        }
    }

    /**
     * hide 1 enters edit mode (hidMenu 0), and any other value returns to view mode (hidMenu 1).
     * invalidateOptionsMenu makes the system call onCreateOptionsMenu again; the null check lets
     * callbacks call this after the fragment has detached.
     */
    public void ifShowMenu(int hide){
        if(hide==1){
            hidMenu=0;
        }else{
            hidMenu=1;
        }
        if(getActivity()!=null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Unchecks every displayed row before an edit mode starts, so a save reports only boxes ticked
     * in that session.
     */
    void cleanUserDoorsArrayCheck(){
        if(lumaniApp.userdoors_array!=null) {
            int i, itemcounter = lumaniApp.userdoors_array.size();
            for (i = 0; i < itemcounter; i++) {
                lumaniApp.userdoors_array.get(i).check=0;
            }
        }
    }

    /**
     * Rebuilds the whole menu on each invalidation. Clearing first keeps repeated calls from
     * stacking duplicate items; visibility is then set per item id according to hidMenu.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        menu.clear();
        inflater.inflate(R.menu.lockunlockmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Edit mode: every item except lock and unlock is visible.
        if(hidMenu==0){
            int i, itemcounter = menu.size();
            for (i = 0; i < itemcounter; i++) {
                if((menu.getItem(i).getItemId()==R.id.lockunlockmenu_lock)||(menu.getItem(i).getItemId()==R.id.lockunlockmenu_unlock)) {
                    menu.getItem(i).setVisible(false);
                }else{
                    menu.getItem(i).setVisible(true);
                }
            }
        }else {
            // View mode: only lock and unlock are visible.
            int i, itemcounter = menu.size();
            for (i = 0; i < itemcounter; i++) {
                if((menu.getItem(i).getItemId()==R.id.lockunlockmenu_lock)||(menu.getItem(i).getItemId()==R.id.lockunlockmenu_unlock)) {
                    menu.getItem(i).setVisible(true);
                }else{
                    menu.getItem(i).setVisible(false);
                }
            }
        }
    }

    /**
     * Each handled id returns true so the item is not passed on; unknown ids fall through to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        switch (id) {
            case R.id.lockunlockmenu_lock:
                // Lock mode puts check boxes on authorized rows (showCheckBox 1) and keeps the
                // time buttons off; a later save reports the ticked rows with flag 1.
                if((inhaveMaster==(byte)0x00)||(inmyOwnerRole==(byte)0x01))/* no master + master */{
                    cleanUserDoorsArrayCheck();
                    ifShowMenu(1);
                    editButtonEnable(false);
                    showCheckBox=1;
                    // The refresh is posted instead of run inline, so it happens after this
                    // callback returns; getView then rereads showCheckBox.
                    Runnable redrawTask = new Runnable() {
                        public void run() {
                            viewAdapter.notifyDataSetChanged();
                        }
                    };
                    mRedrawHandler.post(redrawTask);

                }else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Warning))
                            .setMessage("Permission Denied")
                            .setNegativeButton(getString(R.string.OK), null)
                            .show();
                }
                return true;
            // Save turns the current mode into the report flag: 1 after lock, and 0 after unlock
            // or when no edit mode is active.
            case R.id.lockunlockmenu_save:
                int flag=0;
                if(showCheckBox==1){
                    flag=1;
                }
                // Only a flag 0 save for a guest needs both times. A lock save sends whatever
                // times are set, null included.
                if((flag==0) && (indoorownerrole==(byte)0x03) && ((allowStartTimeStr==null) || (allowEndTimeStr==null))){
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Warning))
                            .setMessage("Guest need Begin/End Time")
                            .setNegativeButton(getString(R.string.OK), null)
                            .show();
                }else {
                    // The screen returns to view mode before the request starts; if the report
                    // fails, the screen stays in view mode and the old authorized list comes back.
                    ifShowMenu(0);
                    editButtonEnable(false);
                    showCheckBox = 0;
                    Runnable redrawTask = new Runnable() {
                        public void run() {
                            viewAdapter.notifyDataSetChanged();
                        }
                    };
                    mRedrawHandler.post(redrawTask);
                    // Reports on a worker thread with showErr 0, so failures show no dialog; the
                    // thread also rebuilds the displayed list afterwards.
                    DoReportUserDoorsinThread(flag, allowStartTimeStr, allowEndTimeStr,0,0);
                }
                return true;
            case R.id.lockunlockmenu_unlock:
                // Unlock mode puts check boxes on door-list rows (showCheckBox 2) and enables the
                // time buttons; a later save reports the ticked rows with flag 0.
                if((inhaveMaster==(byte)0x00)||(inmyOwnerRole==(byte)0x01))/* no master + master */{
                    cleanUserDoorsArrayCheck();
                    ifShowMenu(1);
                    editButtonEnable(true);
                    showCheckBox=2;
                    Runnable redrawTask = new Runnable() {
                        public void run() {
                            viewAdapter.notifyDataSetChanged();
                        }
                    };
                    mRedrawHandler.post(redrawTask);
                }else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Warning))
                            .setMessage("Permission Denied")
                            .setNegativeButton(getString(R.string.OK), null)
                            .show();
                }
                return true;

            // Cancel leaves edit mode without reporting. The check marks stay in the rows until
            // the next lock or unlock clears them.
            case R.id.editmenu_cancel:
                ifShowMenu(0);
                editButtonEnable(false);
                showCheckBox=0;
                Runnable redrawTask1 = new Runnable() {
                    public void run() {
                        viewAdapter.notifyDataSetChanged();
                    }
                };
                mRedrawHandler.post(redrawTask1);

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the begin time without seconds. A value that parses as yyyy/MM/dd HH:mm:ss is
     * reformatted as yyyy/MM/dd HH:mm, a value that fails to parse is shown as stored, and null
     * shows the pattern as a placeholder. It returns early when detached, because the text view is
     * found through the activity.
     */
    public void showStartString(){
        if(getActivity() == null) return;
        if(allowStartTimeStr!=null) {
            String displayDate=allowStartTimeStr;
            try {
                // Both formatters use the default time zone and locale, so the hour shown is the
                // hour stored.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date date = sdf.parse(allowStartTimeStr);
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                displayDate = format.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            ((TextView) getActivity().findViewById(R.id.UserDoors_allowtimebegin_text)).setText(displayDate);
        }else{
            ((TextView) getActivity().findViewById(R.id.UserDoors_allowtimebegin_text)).setText("yyyy/MM/dd HH:mm");
        }
    }

    /**
     * Same steps as showStartString, applied to the end time and its own text view.
     */
    public void showEndString(){
        if(getActivity() == null) return;
        if(allowEndTimeStr!=null) {
            String displayDate=allowEndTimeStr;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date date = sdf.parse(allowEndTimeStr);
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                displayDate = format.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            ((TextView) getActivity().findViewById(R.id.UserDoors_allowtimeend_text)).setText(displayDate);
        }else{
            ((TextView) getActivity().findViewById(R.id.UserDoors_allowtimeend_text)).setText("yyyy/MM/dd HH:mm");
        }
    }

    /**
     * Request codes match the flag passed by onClick: 1 for begin, 2 for end. A time is taken only
     * when the picker returns RESULT_OK with result 1 in its extras; the string is stored as
     * received and then redisplayed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1://start
                if(resultCode == Activity.RESULT_OK){
                    Bundle bundle = data.getExtras();
                    String message = bundle.getString("message");
                    int result = bundle.getInt("result");
                    String timstring = bundle.getString("timstring");
                    // Any other result value keeps the previously chosen time.
                    if(result==1){
                        allowStartTimeStr = timstring;
                        showStartString();
                    }
                }
                break;
            case 2://end
                if(resultCode == Activity.RESULT_OK){
                    Bundle bundle = data.getExtras();
                    String message = bundle.getString("message");
                    int result = bundle.getInt("result");
                    String timstring = bundle.getString("timstring");
                    if(result==1){
                        allowEndTimeStr = timstring;
                        showEndString();
                    }
                }
                break;
        }
    }

    /**
     * Opens AskDateTimeActivity with the current value as intimestring (null when none is set) and
     * uses flag as the request code, so onActivityResult knows which time came back. With
     * CLEAR_TOP and SINGLE_TOP, an instance already in the task has the activities above it closed
     * and receives the intent instead of a second copy starting.
     */
    public void StartDateTimeSettingActivity(int flag, String timString){
        Intent myIntent = new Intent(getActivity(), AskDateTimeActivity.class);
        myIntent.putExtra("inselectTime", 0);
        myIntent.putExtra("intimestring", timString);
        myIntent.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(myIntent, flag);
    }

    /**
     * Only the two time buttons use this listener; their ids select request code 1 or 2.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.UserDoors_allowtimebegin_button:
                StartDateTimeSettingActivity(1, allowStartTimeStr);
                break;
            case R.id.UserDoors_allowtimeend_button:
                StartDateTimeSettingActivity(2, allowEndTimeStr);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Runs on a worker thread. It clears the authorized list, asks the server for this account's
     * doors on indevicemac, and refills the list from the JSON reply. The rows are not rebuilt
     * here; callers run ShowAllListView afterwards.
     */
    public void DoListUserDoorsAllow(String doorUserAccount,String doorUserPass, int extraFlag, int showErr){
        // Clearing first means the section is empty whenever the request fails or returns nothing.
        synchronized (lumaniApp.mutexUserDoorsAllowList) { lumaniApp.userdoors_allow_array.clear(); }
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() { public void run() {
                viewAdapter.notifyDataSetChanged();
            }});
        }

        // Only connectionKind 0 sends a request; any other value returns with the list left empty.
        if(lumaniApp.connectionKind == 0) {// 0 :  Server Connection
            // Blocking network call, which is why this method runs off the UI thread.
            final String listResultStr = lumaniApp.SendListUserDoorsActionToServer("", UserDoorsFragment.indevicemac, "", doorUserAccount, doorUserPass, 0);
            // If the fragment detached during the call, the reply is dropped before any dialog or
            // getString use.
            if (getActivity()==null) return;
            // isJSONValid gates Gson parsing. An invalid reply logs the raw text and, when showErr
            // is 1, shows NoNetworkConnection.
            if (lumaniApp.isJSONValid(listResultStr)) {// JSON Valid
                final Gson gson = new Gson();
                final LumaniApp.Lumani_Gw_Response lumaniGwResponse = gson.fromJson(listResultStr, LumaniApp.Lumani_Gw_Response.class);
                // A reply whose action is not listuserdoors is ignored without a dialog, leaving
                // the section empty.
                if (lumaniGwResponse.lumaniResponse.action.compareTo("listuserdoors") == 0) {
                    Log.d("MARKTEST","MARKTEST:  server response list - action: "+ lumaniGwResponse.lumaniResponse.action + " cmd: "+ lumaniGwResponse.lumaniResponse.cmd + " status: "+lumaniGwResponse.lumaniResponse.status);

                    // Rows are filled only for status Done with a non-empty list; Done with no
                    // entries goes to the NoDataFound branch.
                    if ((lumaniGwResponse.lumaniResponse.status != null) && (lumaniGwResponse.lumaniResponse.status.compareTo("Done") == 0)
                            && (lumaniGwResponse.miscResponseList != null) && (lumaniGwResponse.miscResponseList.size() != 0)) {
                        synchronized (lumaniApp.mutexUserDoorsAllowList) { lumaniApp.userdoors_allow_array.clear(); }
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() { public void run() {
                                viewAdapter.notifyDataSetChanged();
                            }});
                        }
                        int i;
                        // Each entry becomes one row whose name is displayname, then deviceid,
                        // each followed by a space and skipped when null, empty or N/A. Example:
                        // displayname Front with deviceid N/A gives the name Front with a trailing
                        // space.
                        for (i = 0; i < lumaniGwResponse.miscResponseList.size(); i++) {
                            DoorHistoryArray dha = new DoorHistoryArray();
                            dha.name="";
                            if((lumaniGwResponse.miscResponseList.get(i).displayname!=null) && (lumaniGwResponse.miscResponseList.get(i).displayname.compareTo("N/A")!=0) && (lumaniGwResponse.miscResponseList.get(i).displayname.compareTo("")!=0)){
                                dha.name+=lumaniGwResponse.miscResponseList.get(i).displayname + " ";
                            }
                            if((lumaniGwResponse.miscResponseList.get(i).deviceid!=null) && (lumaniGwResponse.miscResponseList.get(i).deviceid.compareTo("N/A")!=0) && (lumaniGwResponse.miscResponseList.get(i).deviceid.compareTo("")!=0)){
                                dha.name+=lumaniGwResponse.miscResponseList.get(i).deviceid + " ";
                            }
                            // Guest entries get the access window on two extra lines. Each time is
                            // shown without seconds when it parses, and as received otherwise.
                            if(lumaniGwResponse.miscResponseList.get(i).doorownerrole==(byte)0x03){// guest
                                String displayDate=lumaniGwResponse.miscResponseList.get(i).doorAllowStartTimeStr;
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    Date date = sdf.parse(lumaniGwResponse.miscResponseList.get(i).doorAllowStartTimeStr);
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                    displayDate = format.format(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                dha.name+= "\n"+displayDate + "\n";
                                displayDate=lumaniGwResponse.miscResponseList.get(i).doorAllowEndTimeStr;
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    Date date = sdf.parse(lumaniGwResponse.miscResponseList.get(i).doorAllowEndTimeStr);
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                    displayDate = format.format(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                dha.name+= displayDate;

                            }
                            // Raw fields are kept beside the display name; DoReportUserDoors later
                            // reads deviceid and displayname from these rows.
                            dha.deviceid = lumaniGwResponse.miscResponseList.get(i).deviceid;
                            dha.displayname = lumaniGwResponse.miscResponseList.get(i).displayname;
                            dha.useraccount = lumaniGwResponse.miscResponseList.get(i).useraccount;
                            dha.doorownerrole = lumaniGwResponse.miscResponseList.get(i).doorownerrole;
                            dha.doorAllowStartTimeStr = lumaniGwResponse.miscResponseList.get(i).doorAllowStartTimeStr;
                            dha.doorAllowEndTimeStr = lumaniGwResponse.miscResponseList.get(i).doorAllowEndTimeStr;
                            // Type 0x00 marks an authorized row; ShowAllListView sets the same
                            // value again when it copies the row.
                            dha.datatype = (byte)0x00;
                            synchronized (lumaniApp.mutexUserDoorsAllowList) {
                                lumaniApp.userdoors_allow_array.add(dha);
                            }
                        }
                    }else {// server error or no document
                        // Dialogs are built inside runOnUiThread and recheck getActivity there,
                        // because the fragment can detach between posting and running.
                        if (showErr==1 && getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() { public void run() {
                                if(getActivity()!= null) new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoDataFound)).setNegativeButton(getString(R.string.OK), null).show();
                            }});
                        }

                    }
                }
            } else { // JSON invalid
                // not server response correct json file format
                Log.d("MARKTEST", "MARKTEST:  server result: "+ listResultStr);
                if (showErr==1 && getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() { public void run() {
                        if(getActivity()!= null) new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoNetworkConnection)).setNegativeButton(getString(R.string.OK), null).show();
                    }});
                }
            }
        }
    }

    /**
     * Runs on a worker thread. It builds report entries from the checked rows of one section,
     * sends them with flag, and replaces the authorized list with the server's reply. The old
     * authorized list is saved first so it can be restored when the request fails.
     */
    public void DoReportUserDoors(int flag, String doorAllowStartTimeStr, String doorAllowEndTimeStr, int extraFlag, int showErr){
        // The authorized doors as they were, put back when the server does not take the save.
        List<DoorHistoryArray> before = new ArrayList<>();
        // Copy and clear happen under one lock, so no other thread sees a half-copied list; the
        // section shows empty while the report runs.
        synchronized (lumaniApp.mutexUserDoorsAllowList) { before.addAll(lumaniApp.userdoors_allow_array); lumaniApp.userdoors_allow_array.clear(); }
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() { public void run() {
                viewAdapter.notifyDataSetChanged();
            }});
        }

        if(lumaniApp.connectionKind == 0) {// 0 :  Server Connection
            int itemcounter = lumaniApp.userdoors_array.size();
            // With no rows in userdoors_array, the method returns before sending anything, and the
            // authorized list stays cleared.
            if (itemcounter == 0) return;
            // flag 0 reports the checked doors of the door list, flag 1 the checked authorized doors
            List<LumaniApp.Misc_Response> reportList = new ArrayList<>();
            int k;
            for (k = 0; k < itemcounter; k++) {
                // Row filter example: flag 1 with three authorized rows, two of them checked,
                // reports those two; flag 0 reports only checked rows of datatype 0x08. Null rows
                // are skipped. Every entry carries the same account, times and role, plus the
                // row's own deviceid and displayname.
                if ((lumaniApp.userdoors_array.get(k) != null) && (lumaniApp.userdoors_array.get(k).check == 1)
                        && (((flag == 0) && (lumaniApp.userdoors_array.get(k).datatype == 8))
                        || ((flag == 1) && (lumaniApp.userdoors_array.get(k).datatype == 0)))) {
                    LumaniApp.Misc_Response miscResponse = lumaniApp.new Misc_Response();
                    miscResponse.useraccount = UserDoorsFragment.inuseraccount;
                    miscResponse.doorAllowStartTimeStr = doorAllowStartTimeStr;
                    miscResponse.doorAllowEndTimeStr = doorAllowEndTimeStr;
                    miscResponse.deviceid = lumaniApp.userdoors_array.get(k).deviceid;
                    miscResponse.displayname = lumaniApp.userdoors_array.get(k).displayname;
                    miscResponse.doorownerrole = indoorownerrole;
                    // The local offset from GMT in minutes, from LumaniApp.getGMToffsetMin, is
                    // sent as a string with each entry.
                    miscResponse.gmtminoffsetMin = String.valueOf(lumaniApp.getGMToffsetMin());
                    reportList.add(miscResponse);
                }
            }
            // The request goes out even when nothing is checked and reportList is empty; the reply
            // still decides the new authorized list.
            final String sendStr = lumaniApp.SendReportUserDoorsActionToServer("", UserDoorsFragment.indevicemac, UserDoorsFragment.inuseraccount, null, flag, reportList);
            if (getActivity()==null) return;
            if (lumaniApp.isJSONValid(sendStr)) {
                final Gson gson = new Gson();
                final LumaniApp.Lumani_Gw_Response lumaniGwResponse = gson.fromJson(sendStr, LumaniApp.Lumani_Gw_Response.class);
                // A reply with another action changes nothing further: the authorized list stays
                // cleared and no dialog appears.
                if (lumaniGwResponse.lumaniResponse.action.compareTo("reportuserdoors") == 0) {
                    Log.d("MARKTEST", "MARKTEST:  server response list - action: " + lumaniGwResponse.lumaniResponse.action + " cmd: " + lumaniGwResponse.lumaniResponse.cmd + " status: " + lumaniGwResponse.lumaniResponse.status);
                    // Success path: clear again, leave edit mode on the UI thread, then rebuild
                    // the rows from the reply exactly as DoListUserDoorsAllow does.
                    if ((lumaniGwResponse.lumaniResponse.status != null) && (lumaniGwResponse.lumaniResponse.status.compareTo("Done") == 0)
                            && (lumaniGwResponse.miscResponseList != null) && (lumaniGwResponse.miscResponseList.size() != 0)) {
                        synchronized (lumaniApp.mutexUserDoorsAllowList) { lumaniApp.userdoors_allow_array.clear(); }
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    ifShowMenu(0);
                                    editButtonEnable(false);
                                    showCheckBox = 0;
                                    viewAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        int i;
                        for (i = 0; i < lumaniGwResponse.miscResponseList.size(); i++) {
                            DoorHistoryArray dha = new DoorHistoryArray();
                            dha.name="";
                            if((lumaniGwResponse.miscResponseList.get(i).displayname!=null) && (lumaniGwResponse.miscResponseList.get(i).displayname.compareTo("N/A")!=0) && (lumaniGwResponse.miscResponseList.get(i).displayname.compareTo("")!=0)){
                                dha.name+=lumaniGwResponse.miscResponseList.get(i).displayname + " ";
                            }
                            if((lumaniGwResponse.miscResponseList.get(i).deviceid!=null) && (lumaniGwResponse.miscResponseList.get(i).deviceid.compareTo("N/A")!=0) && (lumaniGwResponse.miscResponseList.get(i).deviceid.compareTo("")!=0)){
                                dha.name+=lumaniGwResponse.miscResponseList.get(i).deviceid + " ";
                            }
                            if(lumaniGwResponse.miscResponseList.get(i).doorownerrole==(byte)0x03){// guest
                                String displayDate=lumaniGwResponse.miscResponseList.get(i).doorAllowStartTimeStr;
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    Date date = sdf.parse(lumaniGwResponse.miscResponseList.get(i).doorAllowStartTimeStr);
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                    displayDate = format.format(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                dha.name+= "\n"+displayDate + "\n";
                                displayDate=lumaniGwResponse.miscResponseList.get(i).doorAllowEndTimeStr;
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    Date date = sdf.parse(lumaniGwResponse.miscResponseList.get(i).doorAllowEndTimeStr);
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                    displayDate = format.format(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                dha.name+= displayDate;

                            }
                            dha.deviceid = lumaniGwResponse.miscResponseList.get(i).deviceid;
                            dha.displayname = lumaniGwResponse.miscResponseList.get(i).displayname;
                            dha.useraccount = lumaniGwResponse.miscResponseList.get(i).useraccount;
                            dha.doorownerrole = lumaniGwResponse.miscResponseList.get(i).doorownerrole;
                            dha.doorAllowStartTimeStr = lumaniGwResponse.miscResponseList.get(i).doorAllowStartTimeStr;
                            dha.doorAllowEndTimeStr = lumaniGwResponse.miscResponseList.get(i).doorAllowEndTimeStr;
                            dha.datatype = (byte)0x00;
                            synchronized (lumaniApp.mutexUserDoorsAllowList) {
                                lumaniApp.userdoors_allow_array.add(dha);
                            }
                        }
                    }else {
                        // The saved list comes back only when the status is missing or not Done;
                        // Done with an empty reply keeps the list empty.
                        if ((lumaniGwResponse.lumaniResponse.status == null) || (lumaniGwResponse.lumaniResponse.status.compareTo("Done") != 0)) {
                            synchronized (lumaniApp.mutexUserDoorsAllowList) { lumaniApp.userdoors_allow_array.addAll(before); }
                        }
                        if (showErr==1 && getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if(getActivity()!= null) new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoDataFound)).setNegativeButton(getString(R.string.OK), null).show();
                                }
                            });
                        }
                    }
                }
            } else {
                Log.d("MARKTEST", "MARKTEST:  server result: "+ sendStr);
                // A reply that is not valid JSON restores the saved list before the optional
                // NoNetworkConnection dialog.
                synchronized (lumaniApp.mutexUserDoorsAllowList) { lumaniApp.userdoors_allow_array.addAll(before); }
                if (showErr==1 && getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() { public void run() {
                        if(getActivity()!= null) new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoNetworkConnection)).setNegativeButton(getString(R.string.OK), null).show();
                    }});
                }
            }
        }
    }

    /**
     * On one new thread, in order: spinner on, report, rebuild the displayed list, spinner off.
     * ShowAllListView reposts itself to the UI thread, and the UI steps are skipped once the
     * fragment detaches.
     */
    public void DoReportUserDoorsinThread(final int s_flag, final String s_doorAllowStartTimeStr, final String s_doorAllowEndTimeStr, final int s_extraflag, final int s_showErr){
        new Thread(new Runnable() {
            public void run(){
               if (getActivity()!= null)  getActivity().runOnUiThread(new Runnable() { public void run() {
                    if (getActivity() != null)  getActivity().findViewById(R.id.UserDoorsloadingProgress).setVisibility(View.VISIBLE);
                }});
                DoReportUserDoors(s_flag,s_doorAllowStartTimeStr,s_doorAllowEndTimeStr, s_extraflag, s_showErr);
                ShowAllListView();

                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() { public void run() {
                    if (getActivity() != null) getActivity().findViewById(R.id.UserDoorsloadingProgress).setVisibility(View.INVISIBLE);
                }});
            }}).start();
    }

    /**
     * Same spinner pattern as the other thread wrappers, but it refreshes only the authorized
     * source list and does not call ShowAllListView.
     */
    public void DoListUserDoorsAllowinThread(final String set_dooruseraccount, final String set_dooruserpass, final int s_extraflag, final int s_showErr){
        new Thread(new Runnable() {
            public void run() {
                if (getActivity() != null)getActivity().runOnUiThread(new Runnable() { public void run() {
                    if (getActivity() != null)getActivity().findViewById(R.id.UserDoorsloadingProgress).setVisibility(View.VISIBLE);
                }});
                DoListUserDoorsAllow(set_dooruseraccount, set_dooruserpass, s_extraflag, s_showErr);
                if (getActivity() != null)getActivity().runOnUiThread(new Runnable() { public void run() {
                    if (getActivity() != null)getActivity().findViewById(R.id.UserDoorsloadingProgress).setVisibility(View.INVISIBLE);
                }});
            }
        }).start();
    }


    /**
     * Queries every door of indevicemac and flattens the reply into usrdoors_doorslist_array, one
     * row per device of each gateway entry. It blocks on the network, so it runs on a worker
     * thread.
     */
    public void DoListDoors(int showErr) {
        synchronized (lumaniApp.mutexUserDoorsDoorsList) { lumaniApp.usrdoors_doorslist_array.clear(); }
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() { public void run() {
                viewAdapter.notifyDataSetChanged();
            }});
        }

        if (lumaniApp.connectionKind == 0) {// 0 :  Server Connection

            // LumaniApp.settop_adjustmodel 1 selects SETTOPDOOR_ADJUSTMODEL for the query, and any
            // other value selects DOORLOCK_ADJUSTMODEL.
            String adjustModelStr =null;
            if (lumaniApp.settop_adjustmodel==1) {
                adjustModelStr = LumaniApp.SETTOPDOOR_ADJUSTMODEL;
            } else {
                adjustModelStr = LumaniApp.DOORLOCK_ADJUSTMODEL;
            }
            String sendStr = lumaniApp.SendQueryActionToServer("list", UserDoorsFragment.indevicemac, 0, 0, "", adjustModelStr, "", 0, 0, "");

            // The detach check comes before the reply is parsed, so nothing touches the activity
            // after it is gone.
            if (getActivity() == null) return;

            if (lumaniApp.isJSONValid(sendStr)) {// JSON Valid
                final Gson gson = new Gson();
                final LumaniApp.Lumani_Gw_Response lumaniGwResponse = gson.fromJson(sendStr, LumaniApp.Lumani_Gw_Response.class);
                boolean found = false;
                // Each level of the reply is null-checked and the action must be query; otherwise
                // found stays false.
                if ((lumaniGwResponse != null) && (lumaniGwResponse.lumaniResponse != null) && (lumaniGwResponse.lumaniResponse.action != null) && (lumaniGwResponse.lumaniResponse.action.compareTo("query") == 0)) {
                    if ((lumaniGwResponse.gwResponseList != null) && (lumaniGwResponse.gwResponseList.size() != 0)) {
                        Log.d("MARKTEST", "MARKTEST:  server response list - action: " + lumaniGwResponse.lumaniResponse.action + " cmd: " + lumaniGwResponse.lumaniResponse.cmd + " status: " + lumaniGwResponse.lumaniResponse.status);
                        int i, j;
                        synchronized (lumaniApp.mutexUserDoorsDoorsList) {
                            lumaniApp.usrdoors_doorslist_array.clear();
                        }
                        // Example: two gateway entries holding two and three devices give five
                        // rows, named as in DoListUserDoorsAllow but without guest time lines.
                        for (i = 0; i < lumaniGwResponse.gwResponseList.size(); i++) {
                            for (j = 0; j < lumaniGwResponse.gwResponseList.get(i).devices.size(); j++) {
                                DoorHistoryArray dha = new DoorHistoryArray();
                                dha.name="";
                                if((lumaniGwResponse.gwResponseList.get(i).devices.get(j).displayname!=null) && (lumaniGwResponse.gwResponseList.get(i).devices.get(j).displayname.compareTo("N/A")!=0) && (lumaniGwResponse.gwResponseList.get(i).devices.get(j).displayname.compareTo("")!=0)){
                                    dha.name+=lumaniGwResponse.gwResponseList.get(i).devices.get(j).displayname + " ";
                                }
                                if((lumaniGwResponse.gwResponseList.get(i).devices.get(j).deviceid!=null) && (lumaniGwResponse.gwResponseList.get(i).devices.get(j).deviceid.compareTo("N/A")!=0) && (lumaniGwResponse.gwResponseList.get(i).devices.get(j).deviceid.compareTo("")!=0)){
                                    dha.name+=lumaniGwResponse.gwResponseList.get(i).devices.get(j).deviceid + " ";
                                }

                                dha.deviceid = lumaniGwResponse.gwResponseList.get(i).devices.get(j).deviceid;
                                dha.displayname = lumaniGwResponse.gwResponseList.get(i).devices.get(j).displayname;
                                synchronized (lumaniApp.mutexUserDoorsDoorsList) {
                                    lumaniApp.usrdoors_doorslist_array.add(dha);
                                }
                                // found becomes true with the first device added. It decides
                                // whether the refresh is posted and, when showErr is 1, whether
                                // NoDataFound appears.
                                found = true;
                            }
                        }
                        if ((found == true) && (getActivity() != null))
                            getActivity().runOnUiThread(new Runnable() { public void run() {
                                viewAdapter.notifyDataSetChanged();
                            }});
                    }
                }
                if ((showErr == 1) && (found == false) && (getActivity() != null)) {
                    getActivity().runOnUiThread(new Runnable() { public void run() {
                        if (getActivity() != null) new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoDataFound)).setNegativeButton(getString(R.string.OK), null).show();
                    }});
                }
            } else { // JSON invalid
                // not server response correct json file format
                Log.d("MARKTEST", "MARKTEST:  server result: "+ sendStr);
                if (showErr==1 && getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() { public void run() {
                        if (getActivity() != null) new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(getString(R.string.NoNetworkConnection)).setNegativeButton(getString(R.string.OK), null).show();
                    }});
                }
            }
        }
    }

    /**
     * Thread wrapper for DoListDoors alone. It does not rebuild userdoors_array, so the displayed
     * rows change only after a later ShowAllListView.
     */
    public void DoListDoorsinThread(final int s_showErr){
        new Thread(new Runnable() {
            public void run() {
                if (getActivity()!= null)getActivity().runOnUiThread(new Runnable() { public void run() {
                    if (getActivity()!= null)  getActivity().findViewById(R.id.UserDoorsloadingProgress).setVisibility(View.VISIBLE);
                }});
                DoListDoors(s_showErr);
                if (getActivity()!= null) getActivity().runOnUiThread(new Runnable() { public void run() {
                    if (getActivity()!= null) getActivity().findViewById(R.id.UserDoorsloadingProgress).setVisibility(View.INVISIBLE);
                }});
            }}).start();
    }

    /**
     * Rebuilds userdoors_array in a fixed order: an AuthorizedDoors header, the authorized rows as
     * type 0x00, a type 0x01 row, a DoorList header, the door rows as type 0x08, and a final type
     * 0x01 row. Example: two authorized doors and three doors give nine rows; positions 1 and 2
     * become checkable after lock, and 5 to 7 after unlock.
     */
    public void ShowAllListView(){
        // The displayed list is only changed on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Worker threads call this method; reposting keeps every change to the list the
            // adapter reads on the UI thread. The recheck skips the rebuild once the fragment
            // detaches.
            if (getActivity() != null) getActivity().runOnUiThread(new Runnable() { public void run() {
                if (getActivity() != null) ShowAllListView();
            }});
            return;
        }
        synchronized (lumaniApp.mutexUserDoorsList) { lumaniApp.userdoors_array.clear(); };

        DoorHistoryArray dha0 = new DoorHistoryArray();
        dha0.datatype=(byte)0x02;
        dha0.name= getString(R.string.AuthorizedDoors) + ":";
        synchronized (lumaniApp.mutexUserDoorsList) { lumaniApp.userdoors_array.add(dha0); };

        if (lumaniApp.userdoors_allow_array.size() != 0) {
            int j;
            for (j = 0; j < lumaniApp.userdoors_allow_array.size(); j++) {
                DoorHistoryArray dha = lumaniApp.userdoors_allow_array.get(j);
                // The row objects are shared, not copied, so setting datatype here, or check later
                // in the adapter, changes the same entry in userdoors_allow_array.
                dha.datatype=(byte)0x00;
                synchronized (lumaniApp.mutexUserDoorsList) {
                    lumaniApp.userdoors_array.add(dha);
                }
            }
        }

        DoorHistoryArray dha1 = new DoorHistoryArray();
        dha1.datatype=(byte)0x01;
        synchronized (lumaniApp.mutexUserDoorsList) { lumaniApp.userdoors_array.add(dha1); };

        DoorHistoryArray dha2 = new DoorHistoryArray();
        dha2.datatype=(byte)0x02;
        dha2.name= getString(R.string.DoorList);
        synchronized (lumaniApp.mutexUserDoorsList) { lumaniApp.userdoors_array.add(dha2); };

        if (lumaniApp.usrdoors_doorslist_array.size() != 0) {
            int j;
            for (j = 0; j < lumaniApp.usrdoors_doorslist_array.size(); j++) {
                DoorHistoryArray dha = lumaniApp.usrdoors_doorslist_array.get(j);
                // Door-list entries are retyped 0x08, the type that unlock mode and a flag 0
                // report look for.
                dha.datatype=(byte)0x08;
                synchronized (lumaniApp.mutexUserDoorsList) {
                    lumaniApp.userdoors_array.add(dha);
                }
            }
        }

        DoorHistoryArray dha3 = new DoorHistoryArray();
        dha3.datatype=(byte)0x01;
        synchronized (lumaniApp.mutexUserDoorsList) { lumaniApp.userdoors_array.add(dha3); };

        // This already runs on the UI thread; the post only delays the refresh until this method
        // returns.
        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() { public void run() {
            viewAdapter.notifyDataSetChanged();
        }});

    }

    /**
     * Initial load on a single thread: authorized doors first, then all doors, then one rebuild.
     * Both source lists are therefore filled before ShowAllListView reads them.
     */
    public void DoListAndShowinThread(final String set_dooruser_account,final String set_dooruser_passwd, final int s_extraflag, final int s_showErr){
        new Thread(new Runnable() {
            public void run() {
                if (getActivity()!= null)getActivity().runOnUiThread(new Runnable() { public void run() {
                    if (getActivity() != null)getActivity().findViewById(R.id.UserDoorsloadingProgress).setVisibility(View.VISIBLE);
                }});
                DoListUserDoorsAllow(set_dooruser_account, set_dooruser_passwd, s_extraflag, s_showErr);
                DoListDoors(s_showErr);
                ShowAllListView();

                if (getActivity()!= null) getActivity().runOnUiThread(new Runnable() { public void run() {
                    if (getActivity()!= null) getActivity().findViewById(R.id.UserDoorsloadingProgress).setVisibility(View.INVISIBLE);
                }});
            }}).start();
    }


    /*** Items  Adapter *************************************************************************************************************************************/
    private class ViewAdapter  extends BaseAdapter {
        /**
         * Used only to get a LayoutInflater in getView. The adapter keeps no copy of the rows; it
         * reads lumaniApp.userdoors_array on every call.
         */
        private Context context;

        public ViewAdapter(Context context) {
            this.context = context;
        }

        /**
         * Count and rows are read live from the shared list, which is why every change to
         * userdoors_array happens on the UI thread and is followed by notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            int itemCount = 0;
            if (lumaniApp.userdoors_array == null) {
                itemCount = 0;
            } else {
                itemCount = lumaniApp.userdoors_array.size();
            }
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            if (lumaniApp.userdoors_array == null) {
                return null;
            } else if (position >= lumaniApp.userdoors_array.size()) {
                // A position past the end returns an empty string instead of a row.
                return "";
            } else {
                return lumaniApp.userdoors_array.get(position);
            }
        }

        @Override
        public long getItemId(int position) { return position; }

        /**
         * Inflates a new row on every call without reusing inView, so no state carries over
         * between rows. Whether the check box shows depends on showCheckBox and the row's
         * datatype; which layout sections show depends on datatype alone.
         */
        @Override
        public View getView(final int pos, View inView, ViewGroup parent) {
            LinearLayout itemLayout = null;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemLayout = (LinearLayout) inflater.inflate(R.layout.itemscheck3divide, null);

            TextView systemStatus_title = (TextView) itemLayout.findViewById(R.id.itemscheck3divide_title);
            TextView systemStatus_description1 = (TextView) itemLayout.findViewById(R.id.itemscheck3divide_description1);
            TextView systemStatus_description2 = (TextView) itemLayout.findViewById(R.id.itemscheck3divide_description2);
            systemStatus_title.setTextSize(17);
            systemStatus_description1.setTextSize(17);
            systemStatus_description2.setTextSize(17);
            ImageView systemStatus_image = (ImageView) itemLayout.findViewById(R.id.itemscheck3divideimage);
            systemStatus_image.setVisibility(View.GONE);

            CheckBox fg = (CheckBox) itemLayout.findViewById(R.id.itemscheck3divide_checkBox);


            // The check box shows only when the mode matches the row: mode 1 with type 0x00, or
            // mode 2 with type 0x08. Example: in mode 2, both a header row (0x02) and an
            // authorized row (0x00) hide it.
            boolean hide = false;
            if (showCheckBox == 0) {
                hide = true;
            } else if ((showCheckBox == 1) && (lumaniApp.userdoors_array.get(pos).datatype != 0)) {
                hide = true;
            } else if ((showCheckBox == 2) && (lumaniApp.userdoors_array.get(pos).datatype != 8)) {
                hide = true;
            }
            if (hide) {
                fg.setVisibility(View.GONE);
            } else {
                // The stored state is applied before the listener is attached, so restoring it
                // writes nothing back. Each later toggle stores 1 or 0 in check of the row at pos,
                // which is what the report filter reads.
                fg.setChecked(lumaniApp.userdoors_array.get(pos).check == 1);
                fg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isChecked()) {
                            lumaniApp.userdoors_array.get(pos).check = 1;
                        } else {
                            lumaniApp.userdoors_array.get(pos).check = 0;
                        }
                    }
                });
            }
            if (pos >= lumaniApp.userdoors_array.size()) {
                Log.d("MARKTEST", "MARKTEST: ?????userdoors_array getView, position error  ");
                systemStatus_title.setText("");
                systemStatus_description1.setText("");
                systemStatus_description2.setText("");
            } else if (lumaniApp.userdoors_array == null) {
                systemStatus_title.setText("");
                systemStatus_description1.setText("");
                systemStatus_description2.setText("");
            } else if (lumaniApp.userdoors_array.get(pos).datatype == (byte) 0x00) {
                systemStatus_title.setText(lumaniApp.userdoors_array.get(pos).name);
                systemStatus_description1.setText(lumaniApp.userdoors_array.get(pos).description1);
                systemStatus_description2.setText(lumaniApp.userdoors_array.get(pos).description2);
                systemStatus_title.setTextColor(Color.parseColor("#626262"));
                systemStatus_description1.setTextColor(Color.parseColor("#626262"));
                systemStatus_description2.setTextColor(Color.parseColor("#626262"));
                LinearLayout l = (LinearLayout) itemLayout.findViewById(R.id.itemscheck3divide_linearLayout2);
                l.setVisibility(View.GONE);
                LinearLayout l1 = (LinearLayout) itemLayout.findViewById(R.id.itemscheck3divide_linearLayout3);
                l1.setVisibility(View.GONE);
            } else if (lumaniApp.userdoors_array.get(pos).datatype == (byte) 0x08) {
                systemStatus_title.setText(lumaniApp.userdoors_array.get(pos).name);
                systemStatus_description1.setText(lumaniApp.userdoors_array.get(pos).description1);
                systemStatus_description2.setText(lumaniApp.userdoors_array.get(pos).description2);
                systemStatus_title.setTextColor(Color.parseColor("#626262"));
                systemStatus_description1.setTextColor(Color.parseColor("#626262"));
                systemStatus_description2.setTextColor(Color.parseColor("#626262"));
                LinearLayout l = (LinearLayout) itemLayout.findViewById(R.id.itemscheck3divide_linearLayout2);
                l.setVisibility(View.GONE);
                LinearLayout l1 = (LinearLayout) itemLayout.findViewById(R.id.itemscheck3divide_linearLayout3);
                l1.setVisibility(View.GONE);
            } else if (lumaniApp.userdoors_array.get(pos).datatype == (byte) 0x01) {
                LinearLayout linearLayout1 = (LinearLayout) itemLayout.findViewById(R.id.itemscheck3divide_linearLayout1);
                linearLayout1.setVisibility(View.GONE);
                LinearLayout linearLayout2 = (LinearLayout) itemLayout.findViewById(R.id.itemscheck3divide_linearLayout2);
                linearLayout2.setVisibility(View.GONE);
            } else if (lumaniApp.userdoors_array.get(pos).datatype == (byte) 0x02) {
                LinearLayout linearLayout1 = (LinearLayout) itemLayout.findViewById(R.id.itemscheck3divide_linearLayout1);
                linearLayout1.setVisibility(View.GONE);
                LinearLayout linearLayout3 = (LinearLayout) itemLayout.findViewById(R.id.itemscheck3divide_linearLayout3);
                linearLayout3.setVisibility(View.GONE);
                ImageView systemStatus_image1 = (ImageView) itemLayout.findViewById(R.id.itemscheck3divideimage1);
                systemStatus_image1.setVisibility(View.GONE);

                TextView systemStatus_label;
                systemStatus_label = (TextView) itemLayout.findViewById(R.id.itemscheck3divide_label);
                systemStatus_label.setTextSize(20);
                systemStatus_label.setText(lumaniApp.userdoors_array.get(pos).name);
                systemStatus_label.setTextColor(Color.parseColor("#000000"));
                systemStatus_label.setTypeface(null, Typeface.BOLD);
            }
            return itemLayout;
        }

        /**
         * These four methods have empty bodies; list changes go through userdoors_array and
         * notifyDataSetChanged instead.
         */
        public void remove(int position) {
        }

        public void addText(String title) {
        }

        public void removeAll() {
        }

        public void addImage(int position) {
        }
    }

    /**
     * The lifecycle callbacks from here on only log, except onDestroy.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("Fragment UserDoors", "onAttach");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment UserDoors", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Fragment UserDoors", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Fragment UserDoors", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment UserDoors", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Fragment UserDoors", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the running flag that onActivityCreated set to 1.
        lumaniApp.alreadyRunUserDoorsFragment=0;
        Log.d("Fragment UserDoors", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment UserDoors", "onDetach");
    }

}
