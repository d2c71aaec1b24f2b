/*
 * Shows the members of one door device grouped by role (to be approved, master, user, guest) and
 * lets a permitted caller select members and change their role or remove them. onStart starts
 * DoListUserManagementinThread, which fetches the member list from the server off the UI thread,
 * sorts entries into the four role lists held by the shared LumaniApp object, and flattens them
 * into doormain_array with title and spacer rows for ViewAdapterMain to draw. The role buttons and
 * the delete menu item call DoReportUserManagementinThread, which sends the checked member rows
 * with a target role and rebuilds the same lists from the reply. showCheckBox, hidMenu,
 * myOwnerRole and haveMaster are shared by the adapter, the options menu and the worker threads,
 * and each list change is swapped in on the UI thread under its mutex. onCreateView must run
 * before the other callbacks because it sets lumaniApp and the static intent extras that
 * everything else reads.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own click listener for the four role buttons and its own item listener for
 * the main list, so onClick and onItemClick receive those events directly.
 */
public class UserManagementFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * List view and adapter pairs for master, guest, user and combined display; onActivityCreated
     * binds only the combined pair, UserManagementMain_detail_record with viewAdapterMain.
     */
    private ListView UserManagementUser_detail_record=null;
    private ViewAdapterUser viewAdapterUser = null;
    private ListView UserManagementGuest_detail_record=null;
    private ViewAdapterGuest viewAdapterGuest = null;
    private ListView UserManagementMaster_detail_record=null;
    private ViewAdapterMaster viewAdapterMaster = null;
    /**
     * Bound in onActivityCreated to viewAdapterMain; it shows the flattened doormain_array rows,
     * with title and spacer rows placed between role groups.
     */
    private ListView UserManagementMain_detail_record=null;
    private ViewAdapterMain viewAdapterMain = null;

    /**
     * Set in onCreateView from the application context; the adapters, the worker threads and the
     * menu handlers all reach the role lists, mutexes and server calls through it. Because it is
     * static, every instance of this fragment shares the same reference.
     */
    static LumaniApp lumaniApp;

    Button button_UserManagement_master;
    Button button_UserManagement_user;
    Button button_UserManagement_guest;
    Button button_UserManagement_clear;
    /**
     * Device label built in onActivityCreated, then shown again with a role label appended each
     * time a list or report reply arrives.
     */
    String subTitle = "";
    /**
     * 0 hides every check box; the person and door menu items set 1 and 2. Both
     * ViewAdapterMain.getView and onCreateOptionsMenu read it, so after changing it the code
     * notifies the adapter and refreshes the menu.
     */
    int showCheckBox = 0;   //1 person view, 2 door view
    /**
     * Written only by ifShowMenu: flag 1 gives 0 (selection mode, with edit, delete and cancel
     * items) and any other flag gives 1 (entry mode, with the person item).
     */
    public int hidMenu = 1;   //yes

    /**
     * Recomputed on each list or report reply by matching the member entries against
     * lumaniApp.myUserAccount; if the caller's account is absent it stays 0.
     */
    public byte myOwnerRole = 0;  //0:to be approved, 1:master, 2:user, 3:guest
    /**
     * Reset to 0 before each reply is parsed and set to 1 as soon as any entry has role 1; with 0,
     * anyone may list and select members.
     */
    public byte haveMaster = 0;  //0:noMaster, 1:have Master

    /**
     * Read from the launching activity's intent extras in onCreateView and forwarded to the server
     * calls and to UserDoorsActivity. Being static, they keep the last instance's values.
     */
    public static String indevicemac, ingroupname, indisplayname, indeviceid;
    /**
     * inFilterAllow is passed to the list request unchanged. inNoEdit 1 hides the button bar and
     * every menu item and makes row taps do nothing.
     */
    public static int inFilterAllow, inNoEdit;

    public UserManagementFragment() {
        // Required empty public constructor
    }

    /**
     * Sets the list's height to the sum of all row heights plus the dividers, so every row can be
     * shown at once. Example: three rows measured at 48 px with a 2 px divider give 144 + 2*2 =
     * 148 px. A list with no adapter is left unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // AT_MOST with the list's current width lets rows wrap to that width. Before the list has
        // been laid out its width is 0, so rows are measured against zero width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing null as the convert view makes the adapter build a fresh row for each
            // measurement, so measuring never reuses a view that is on screen.
            view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1 of them.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Opens the per-member door screen for a tapped user or guest. position indexes doormain_array
     * directly because ViewAdapterMain maps rows one to one onto that list. Title rows (datatype
     * 2), spacer rows (datatype 1) and masters or pending members do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        //datatype 0 is a member row
        if (inNoEdit==0&&lumaniApp.doormain_array!=null&&lumaniApp.doormain_array.get(position).datatype==0) {
            // Only roles 2 and 3 open UserDoorsActivity; a tapped master or to-be-approved member
            // is ignored.
            if (lumaniApp.doormain_array.get(position).doorownerrole == 2||lumaniApp.doormain_array.get(position).doorownerrole == 3) {
                //User or Guest click
                Intent intent = new Intent(getActivity(), UserDoorsActivity.class);
                // The extras carry the device identity, the tapped member's account and role, and
                // the caller's own role and master flag; the group name is sent as an empty
                // string.
                intent.putExtra("indisplayname", indisplayname);
                intent.putExtra("ingroupname", "");
                intent.putExtra("indevicemac", indevicemac);
                intent.putExtra("inuseraccount", lumaniApp.doormain_array.get(position).useraccount);
                intent.putExtra("indoorownerrole", lumaniApp.doormain_array.get(position).doorownerrole);
                intent.putExtra("inmyOwnerRole", myOwnerRole);
                intent.putExtra("inhaveMaster", haveMaster);
                intent.putExtra("incomewhere", 0);   //0 for Main page

                // CLEAR_TOP with SINGLE_TOP makes Android reuse a UserDoorsActivity already on the
                // stack and drop the activities above it, instead of stacking a second instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * Each button sends the checked members with a target role: master 1, user 2, guest 3, and
     * clear 0, which returns them to to-be-approved. Report flag 0 is passed here; the delete menu
     * passes 1. The buttons are disabled first so a second tap cannot start another report while
     * one is running, and they are enabled again only by the person menu item.
     */
    @Override
    public void onClick(View v) {
        editButtonEnable(false);
        switch (v.getId()) {
            case R.id.button_UserManagement_master:
                DoReportUserManagementinThread(1, null, null, 0, 0);
                break;
            case R.id.button_UserManagement_user:
                DoReportUserManagementinThread(2, null, null, 0, 0);
                break;
            case R.id.button_UserManagement_guest:
                DoReportUserManagementinThread(3, null, null, 0, 0);
                break;

            case R.id.button_UserManagement_clear:
                DoReportUserManagementinThread(0, null, null, 0, 0);
                break;
        }
    }

    /**
     * Adapter over lumaniApp.doormaster_array that draws each master as a three-line itemscheck3
     * row with the image hidden; the guest and user adapters below repeat it over their own lists.
     */
    private class ViewAdapterMaster extends BaseAdapter {

        private Context context = null;
        public ViewAdapterMaster(Context context) {
            this.context = context;
        }

        public void addText(String message) {
        }

        public void addImage(int resid) {
        }

        /**
         * A null list counts as empty, so the list view draws nothing rather than failing.
         */
        public int getCount() {
            if (lumaniApp.doormaster_array == null) {
                return 0;
            } else {
                return lumaniApp.doormaster_array.size();
            }
        }

        /**
         * Returns null for a null list and an empty string past the end, so callers must not
         * assume a DoorHistoryArray comes back.
         */
        public Object getItem(int pos) {
            if (lumaniApp.doormaster_array == null) {
                return null;
            } else if (pos >= lumaniApp.doormaster_array.size()) {
                return "";
            } else {
                return lumaniApp.doormaster_array.get(pos);
            }
        }

        /**
         * Row ids are positions, so an id is valid only until the list is rebuilt.
         */
        public long getItemId(int pos) {
            return pos;
        }

        public void remove(int pos)  {}
        public void removeAll()  {}

        /**
         * Inflates a new row on every call and ignores the recycled view, so the check listener
         * below is attached once to a fresh box and never to a box still bound to another
         * position.
         */
        public View getView(final int pos, View view, final ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.itemscheck3, null);
            TextView txt_title = (TextView) layout.findViewById(R.id.itemscheck3_title);
            TextView txt_description1 = (TextView) layout.findViewById(R.id.itemscheck3_description1);
            TextView txt_description2 = (TextView) layout.findViewById(R.id.itemscheck3_description2);

            // Title and both descriptions share the same size, so a row shows three equal lines.
            txt_title.setTextSize(17);
            txt_description1.setTextSize(17);
            txt_description2.setTextSize(17);

            ImageView image = (ImageView) layout.findViewById(R.id.itemscheck3image);
            image.setVisibility(View.GONE);

            CheckBox  checkBox1After = (CheckBox)layout.findViewById(R.id.itemscheck3_checkBox);
            // With showCheckBox 0 the box is removed from the layout, so no listener is attached.
            if (showCheckBox==0) {
                checkBox1After.setVisibility(View.GONE);
            }
            else {
                // The translucent background keeps the box visible over the page's background
                // image.
                ColorDrawable cd = new ColorDrawable(Color.parseColor("#80FFFFFF"));   //first 2hex is for level of transparency
                checkBox1After.setBackgroundDrawable(cd);

                // The listener captures pos and writes 1 or 0 into the master entry's check field;
                // DoReportUserManagement later reads such check values.
                checkBox1After.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            lumaniApp.doormaster_array.get(pos).check = 1;
                        } else {
                            lumaniApp.doormaster_array.get(pos).check = 0;
                        }

                    }

                });

            }

            // A position past the end of the list gets blank text and a log line instead of an
            // index error.
            if (pos >= lumaniApp.doormaster_array.size()) {
                Log.d("MARKTEST", "MARKTEST: ?????doormaster_array getView, position error  ");

                txt_title.setText("");
                txt_description1.setText("");
                txt_description2.setText("");

            }
            else if (lumaniApp.doormaster_array==null) {
                txt_title.setText("");
                txt_description1.setText("");
                txt_description2.setText("");
            } else {
                // Shows the entry's name and two description lines; the list code sets both
                // descriptions to empty strings, so normally only the name line carries text.
                txt_title.setText(lumaniApp.doormaster_array.get(pos).name);
                txt_description1.setText(lumaniApp.doormaster_array.get(pos).description1);
                txt_description2.setText(lumaniApp.doormaster_array.get(pos).description2);

                txt_title.setTextColor(Color.parseColor("#626262"));
                txt_description1.setTextColor(Color.parseColor("#626262"));
                txt_description2.setTextColor(Color.parseColor("#626262"));
            }
            return layout;
        }
    }

    /**
     * Same row drawing as the master adapter, but over lumaniApp.doorguest_array, so check marks
     * land in the guest entries.
     */
    private class ViewAdapterGuest extends BaseAdapter {

        private Context context = null;
        public ViewAdapterGuest(Context context) {
            this.context = context;
        }

        public void addText(String message) {
        }

        public void addImage(int resid) {
        }

        /**
         * A null guest list reports zero rows.
         */
        public int getCount() {
            if (lumaniApp.doorguest_array == null) {
                return 0;
            } else {
                return lumaniApp.doorguest_array.size();
            }
        }

        /**
         * Returns null for a null list and an empty string past the end.
         */
        public Object getItem(int pos) {
            if (lumaniApp.doorguest_array == null) {
                return null;
            } else if (pos >= lumaniApp.doorguest_array.size()) {
                return "";
            } else {
                return lumaniApp.doorguest_array.get(pos);
            }
        }

        public long getItemId(int pos) {
            return pos;
        }

        public void remove(int pos)  {}
        public void removeAll()  {}

        /**
         * Builds a fresh itemscheck3 row for each guest position and ignores the recycled view.
         */
        public View getView(final int pos, View view, final ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.itemscheck3, null);
            TextView txt_title = (TextView) layout.findViewById(R.id.itemscheck3_title);
            TextView txt_description1 = (TextView) layout.findViewById(R.id.itemscheck3_description1);
            TextView txt_description2 = (TextView) layout.findViewById(R.id.itemscheck3_description2);

            txt_title.setTextSize(17);
            txt_description1.setTextSize(17);
            txt_description2.setTextSize(17);

            ImageView image = (ImageView) layout.findViewById(R.id.itemscheck3image);
            image.setVisibility(View.GONE);

            CheckBox  checkBox1After = (CheckBox)layout.findViewById(R.id.itemscheck3_checkBox);
            // Boxes appear only while showCheckBox is nonzero.
            if (showCheckBox==0) {
                checkBox1After.setVisibility(View.GONE);
            }
            else {
                ColorDrawable cd = new ColorDrawable(Color.parseColor("#80FFFFFF"));   //first 2hex is for level of transparency
                checkBox1After.setBackgroundDrawable(cd);

                // Writes the box state into the guest entry at the captured position.
                checkBox1After.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            lumaniApp.doorguest_array.get(pos).check = 1;
                        } else {
                            lumaniApp.doorguest_array.get(pos).check = 0;
                        }

                    }

                });

            }

            // Out-of-range positions draw an empty row and log the mismatch.
            if (pos >= lumaniApp.doorguest_array.size()) {
                Log.d("MARKTEST", "MARKTEST: ?????doorguest_array getView, position error  ");

                txt_title.setText("");
                txt_description1.setText("");
                txt_description2.setText("");

            }
            else if (lumaniApp.doorguest_array==null) {
                txt_title.setText("");
                txt_description1.setText("");
                txt_description2.setText("");
            } else {
                // Copies the guest's name and description lines into the row.
                txt_title.setText(lumaniApp.doorguest_array.get(pos).name);
                txt_description1.setText(lumaniApp.doorguest_array.get(pos).description1);
                txt_description2.setText(lumaniApp.doorguest_array.get(pos).description2);

                txt_title.setTextColor(Color.parseColor("#626262"));
                txt_description1.setTextColor(Color.parseColor("#626262"));
                txt_description2.setTextColor(Color.parseColor("#626262"));
            }
            return layout;
        }
    }

    /**
     * Same row drawing again, this time over lumaniApp.dooruser_array.
     */
    private class ViewAdapterUser extends BaseAdapter {

        private Context context = null;
        public ViewAdapterUser(Context context) {
            this.context = context;
        }

        public void addText(String message) {
        }

        public void addImage(int resid) {
        }

        /**
         * A null user list reports zero rows.
         */
        public int getCount() {
            if (lumaniApp.dooruser_array == null) {
                return 0;
            } else {
                return lumaniApp.dooruser_array.size();
            }
        }

        /**
         * Returns null for a null list and an empty string past the end.
         */
        public Object getItem(int pos) {
            if (lumaniApp.dooruser_array == null) {
                return null;
            } else if (pos >= lumaniApp.dooruser_array.size()) {
                return "";
            } else {
                return lumaniApp.dooruser_array.get(pos);
            }
        }

        public long getItemId(int pos) {
            return pos;
        }

        public void remove(int pos)  {}
        public void removeAll()  {}

        /**
         * Builds a fresh itemscheck3 row for each user position and ignores the recycled view.
         */
        public View getView(final int pos, View view, final ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.itemscheck3, null);
            TextView txt_title = (TextView) layout.findViewById(R.id.itemscheck3_title);
            TextView txt_description1 = (TextView) layout.findViewById(R.id.itemscheck3_description1);
            TextView txt_description2 = (TextView) layout.findViewById(R.id.itemscheck3_description2);

            txt_title.setTextSize(17);
            txt_description1.setTextSize(17);
            txt_description2.setTextSize(17);

            ImageView image = (ImageView) layout.findViewById(R.id.itemscheck3image);
            image.setVisibility(View.GONE);

            CheckBox  checkBox1After = (CheckBox)layout.findViewById(R.id.itemscheck3_checkBox);
            // Boxes appear only while showCheckBox is nonzero.
            if (showCheckBox==0) {
                checkBox1After.setVisibility(View.GONE);
            }
            else {
                ColorDrawable cd = new ColorDrawable(Color.parseColor("#80FFFFFF"));   //first 2hex is for level of transparency
                checkBox1After.setBackgroundDrawable(cd);

                // Writes the box state into the user entry at the captured position.
                checkBox1After.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            lumaniApp.dooruser_array.get(pos).check = 1;
                        } else {
                            lumaniApp.dooruser_array.get(pos).check = 0;
                        }

                    }

                });

            }

            // Out-of-range positions draw an empty row and log the mismatch.
            if (pos >= lumaniApp.dooruser_array.size()) {
                Log.d("MARKTEST", "MARKTEST: ?????dooruser_array getView, position error  ");

                txt_title.setText("");
                txt_description1.setText("");
                txt_description2.setText("");

            }
            else if (lumaniApp.dooruser_array==null) {
                txt_title.setText("");
                txt_description1.setText("");
                txt_description2.setText("");
            } else {
                // Copies the user's name and description lines into the row.
                txt_title.setText(lumaniApp.dooruser_array.get(pos).name);
                txt_description1.setText(lumaniApp.dooruser_array.get(pos).description1);
                txt_description2.setText(lumaniApp.dooruser_array.get(pos).description2);

                txt_title.setTextColor(Color.parseColor("#626262"));
                txt_description1.setTextColor(Color.parseColor("#626262"));
                txt_description2.setTextColor(Color.parseColor("#626262"));
            }
            return layout;
        }
    }

    /**
     * Draws the flattened doormain_array that the list and report code build, where datatype picks
     * one of three row kinds: member (0), spacer (1) or group title (2). Each kind hides some of
     * the three linear sections of the itemscheck3divide layout, so the three kinds share a single
     * layout.
     */
    private class ViewAdapterMain extends BaseAdapter {

        private Context context = null;
        public ViewAdapterMain(Context context) {
            this.context = context;
        }

        public void addText(String message) {
        }

        public void addImage(int resid) {
        }

        /**
         * A null main list reports zero rows.
         */
        public int getCount() {
            if (lumaniApp.doormain_array == null) {
                return 0;
            } else {
                return lumaniApp.doormain_array.size();
            }
        }

        /**
         * Returns null for a null list and an empty string past the end.
         */
        public Object getItem(int pos) {
            if (lumaniApp.doormain_array == null) {
                return null;
            } else if (pos >= lumaniApp.doormain_array.size()) {
                return "";
            } else {
                return lumaniApp.doormain_array.get(pos);
            }
        }

        public long getItemId(int pos) {
            return pos;
        }

        public void remove(int pos)  {}
        public void removeAll()  {}

        /**
         * Each call inflates a new row, so the sections hidden for one row kind never carry over
         * to a row of another kind.
         */
        public View getView(final int pos, View view, final ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.itemscheck3divide, null);
            TextView txt_title = (TextView) layout.findViewById(R.id.itemscheck3divide_title);
            TextView txt_description1 = (TextView) layout.findViewById(R.id.itemscheck3divide_description1);
            TextView txt_description2 = (TextView) layout.findViewById(R.id.itemscheck3divide_description2);

            txt_title.setTextSize(17);
            txt_description1.setTextSize(17);
            txt_description2.setTextSize(17);

            ImageView image = (ImageView) layout.findViewById(R.id.itemscheck3divideimage);
            image.setVisibility(View.GONE);

            CheckBox  checkBox1After = (CheckBox)layout.findViewById(R.id.itemscheck3divide_checkBox);
            //in door view only users (2) and guests (3) get a check box
            if ((showCheckBox==0)||(showCheckBox==2&&(lumaniApp.doormain_array.get(pos).doorownerrole==2||lumaniApp.doormain_array.get(pos).doorownerrole==3)==false ) ) {
                checkBox1After.setVisibility(View.GONE);
            }
            else {
                // The stored check value is applied before the listener is attached, so restoring
                // the box does not fire a callback. Boxes therefore keep their state when rows are
                // rebuilt after notifyDataSetChanged.
                checkBox1After.setChecked(lumaniApp.doormain_array.get(pos).check == 1);
                checkBox1After.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // The rows in doormain_array are the same objects as in the role lists, so
                        // this write is what the edit menu and DoReportUserManagement see as the
                        // selection.
                        if (isChecked) {
                            lumaniApp.doormain_array.get(pos).check = 1;
                        } else {
                            lumaniApp.doormain_array.get(pos).check = 0;
                        }

                    }

                });

            }

            if (pos >= lumaniApp.doormain_array.size()) {
                Log.d("MARKTEST", "MARKTEST: ?????doormain_array getView, position error  ");

                txt_title.setText("");
                txt_description1.setText("");
                txt_description2.setText("");

            }
            else if (lumaniApp.doormain_array==null) {
                txt_title.setText("");
                txt_description1.setText("");
                txt_description2.setText("");
            } else {

                // A member row keeps only the first section and shows the name and descriptions in
                // the gray text color.
                if (lumaniApp.doormain_array.get(pos).datatype==0) {   //member row
                    txt_title.setText(lumaniApp.doormain_array.get(pos).name);
                    txt_description1.setText(lumaniApp.doormain_array.get(pos).description1);
                    txt_description2.setText(lumaniApp.doormain_array.get(pos).description2);

                    txt_title.setTextColor(Color.parseColor("#626262"));
                    txt_description1.setTextColor(Color.parseColor("#626262"));
                    txt_description2.setTextColor(Color.parseColor("#626262"));

                    LinearLayout linearLayout2 = (LinearLayout) layout.findViewById(R.id.itemscheck3divide_linearLayout2);
                    linearLayout2.setVisibility(View.GONE);

                    LinearLayout linearLayout3 = (LinearLayout) layout.findViewById(R.id.itemscheck3divide_linearLayout3);
                    linearLayout3.setVisibility(View.GONE);

                }
                else if (lumaniApp.doormain_array.get(pos).datatype==1) {   //spacer

                    LinearLayout linearLayout1 = (LinearLayout) layout.findViewById(R.id.itemscheck3divide_linearLayout1);
                    linearLayout1.setVisibility(View.GONE);

                    LinearLayout linearLayout2 = (LinearLayout) layout.findViewById(R.id.itemscheck3divide_linearLayout2);
                    linearLayout2.setVisibility(View.GONE);
                }
                else if (lumaniApp.doormain_array.get(pos).datatype==2) {   //group title

                    LinearLayout linearLayout1 = (LinearLayout) layout.findViewById(R.id.itemscheck3divide_linearLayout1);
                    linearLayout1.setVisibility(View.GONE);

                    LinearLayout linearLayout3 = (LinearLayout) layout.findViewById(R.id.itemscheck3divide_linearLayout3);
                    linearLayout3.setVisibility(View.GONE);

                    ImageView imageView = (ImageView) layout.findViewById(R.id.itemscheck3divideimage1);
                    imageView.setVisibility(View.GONE);

                    TextView label = (TextView) layout.findViewById(R.id.itemscheck3divide_label);
                    label.setTextSize(20);
                    label.setText(lumaniApp.doormain_array.get(pos).name);
                    label.setTextColor(Color.parseColor("#000000"));
                    label.setTypeface(null, Typeface.BOLD);
                }
            }
            return layout;
        }
    }

    /**
     * Runs on a worker thread: it empties the main list, asks the server for the device's members
     * and, on a "Done" reply with entries, rebuilds the role lists and computes myOwnerRole and
     * haveMaster. It then shows the grouped rows when the caller may see them and sets the
     * subtitle. Every failure path ends in an info dialog, except a reply whose action is not
     * "listdoorusers", which changes nothing.
     */
    public void DoListUserManagement(int s_extraflag) {
        if (getActivity()==null)
            return;

        if (getActivity()!=null) {

            // The clear is posted to the UI thread because the adapter reads doormain_array there
            // and notifyDataSetChanged must run on that thread. The mutex keeps the clear apart
            // from other writers.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    synchronized(lumaniApp.mutexUserManagementListMain) {
                        lumaniApp.doormain_array.clear();
                    }
                    viewAdapterMain.notifyDataSetChanged();
                }
            });
        }

        // Only connectionKind 0 talks to the server; for any other value the method ends after
        // clearing the list.
        if (lumaniApp.connectionKind.intValue()==0) {
            // Blocking network call with the device mac, device id and filter flag; it is made off
            // the UI thread by DoListUserManagementinThread.
            String result=lumaniApp.SendListDoorUsersActionToServer("", indevicemac, indeviceid, null, null, 0, inFilterAllow);
            // The fragment may have been detached during the call; returning here avoids getString
            // and dialogs on a fragment with no activity.
            if (getActivity()==null)
                return;

            // A result that is not valid JSON is reported as no network connection and logged.
            if (lumaniApp.isJSONValid(result)) {
                Gson gson = new Gson();

                LumaniApp.Lumani_Gw_Response lumani_gw_response = gson.fromJson(result, LumaniApp.Lumani_Gw_Response.class);
                if (lumani_gw_response.lumaniResponse.action.compareTo("listdoorusers")==0) {
                    Log.d("MARKTEST", "MARKTEST:  server response list - action: " + lumani_gw_response.lumaniResponse.action + " cmd: " + lumani_gw_response.lumaniResponse.cmd + " status: " + lumani_gw_response.lumaniResponse.status);

                    // Only a "Done" status with a non-empty member list rebuilds the data; an
                    // empty list or any other status shows the no-data dialog and leaves the old
                    // role lists in place.
                    if ( lumani_gw_response.lumaniResponse.status != null && (lumani_gw_response.lumaniResponse.status.compareTo("Done") == 0) && lumani_gw_response.miscResponseList != null && lumani_gw_response.miscResponseList.size() != 0) {
                        // Each role list is cleared under its own mutex before being refilled, so
                        // readers holding that mutex never see a half-filled list.
                        synchronized(lumaniApp.mutexUserManagementListToBeApproved) {
                            lumaniApp.doortobeapproved_array.clear();
                        }
                        synchronized(lumaniApp.mutexUserManagementListMaster) {
                            lumaniApp.doormaster_array.clear();
                        }
                        synchronized(lumaniApp.mutexUserManagementListUser) {
                            lumaniApp.dooruser_array.clear();
                        }
                        synchronized(lumaniApp.mutexUserManagementListGuest) {
                            lumaniApp.doorguest_array.clear();
                        }
                        if (getActivity()!=null) {

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    synchronized(lumaniApp.mutexUserManagementListMain) {
                                        lumaniApp.doormain_array.clear();
                                    }
                                    viewAdapterMain.notifyDataSetChanged();
                                }
                            });
                        }
                        // Reset before the loop so that values from an earlier reply cannot
                        // survive. If no entry matches the caller, myOwnerRole stays 0 and is
                        // shown as to be approved.
                        myOwnerRole = 0;
                        haveMaster = 0;
                        for (int i = 0; i < lumani_gw_response.miscResponseList.size(); i++) {
                            DoorHistoryArray aDoor = new DoorHistoryArray();

                            aDoor.description2 = "";
                            aDoor.description1 = "";
                            aDoor.name = "";

                            // The display name is the account with a leading space; an account
                            // that is null, "N/A" or empty leaves the name empty. Example: account
                            // "abc" gives name " abc".
                            if (lumani_gw_response.miscResponseList.get(i).useraccount != null && lumani_gw_response.miscResponseList.get(i).useraccount.compareTo("N/A") != 0 && lumani_gw_response.miscResponseList.get(i).useraccount.compareTo("") != 0)
                                aDoor.name += " " + lumani_gw_response.miscResponseList.get(i).useraccount;

                            aDoor.useraccount = lumani_gw_response.miscResponseList.get(i).useraccount;
                            aDoor.doorownerrole = lumani_gw_response.miscResponseList.get(i).doorownerrole;
                            aDoor.doorAllowStartTimeStr = lumani_gw_response.miscResponseList.get(i).doorAllowStartTimeStr;
                            aDoor.doorAllowEndTimeStr = lumani_gw_response.miscResponseList.get(i).doorAllowEndTimeStr;
                            aDoor.datatype = 0;

                            // A matching entry sets the caller's role; if the account appears
                            // twice, the later entry wins.
                            if (aDoor.useraccount != null && aDoor.useraccount.compareTo(lumaniApp.myUserAccount.toString())==0)
                                myOwnerRole = aDoor.doorownerrole;

                            // Entries with a role outside 0 to 3 go into none of the lists and are
                            // not shown.
                            if (aDoor.doorownerrole==0) {   //to be approved
                                synchronized(lumaniApp.mutexUserManagementListToBeApproved) {
                                    lumaniApp.doortobeapproved_array.add(aDoor);
                                }
                            }
                            else if (aDoor.doorownerrole==1) {   //master
                                synchronized(lumaniApp.mutexUserManagementListMaster) {
                                    lumaniApp.doormaster_array.add(aDoor);
                                }
                                haveMaster=1;
                            }
                            else if (aDoor.doorownerrole==2) {   //user
                                synchronized(lumaniApp.mutexUserManagementListUser) {
                                    lumaniApp.dooruser_array.add(aDoor);
                                }
                            }
                            else if (aDoor.doorownerrole==3) {   //guest
                                synchronized(lumaniApp.mutexUserManagementListGuest) {
                                    lumaniApp.doorguest_array.add(aDoor);
                                }
                            }
                        }

                        if (getActivity()==null)
                            return;

                        // Example: haveMaster 1 with myOwnerRole 2 takes the else branch, which
                        // shows Permission Denied and leaves the main list empty.
                        if(haveMaster==0||myOwnerRole==1) {  ///only a master can list data, or anyone while there is no master
                            // Rows are collected in a local list off the UI thread and swapped in
                            // all at once, so the adapter never sees a half-built list.
                            final List<DoorHistoryArray> rows = new ArrayList<DoorHistoryArray>();
                            // The layout is a title, its members, then a spacer for each role in
                            // the order to be approved, master, user, guest. Example: 1 pending, 2
                            // masters, 0 users and 1 guest give 4 titles + 4 members + 4 spacers =
                            // 12 rows.
                            DoorHistoryArray aDoor = new DoorHistoryArray();
                            aDoor.datatype = 2;
                            aDoor.name = getString(R.string.Tobeapproved);
                            rows.add(aDoor);

                            if (lumaniApp.doortobeapproved_array.size() != 0) {
                                for (int i = 0; i < lumaniApp.doortobeapproved_array.size(); i++) {
                                    // The same DoorHistoryArray objects are added, not copies, so
                                    // role lists and main list share their check fields.
                                    DoorHistoryArray cDoor = lumaniApp.doortobeapproved_array.get(i);
                                    rows.add(cDoor);
                                }
                            }

                            DoorHistoryArray bDoor = new DoorHistoryArray();   ///create spacer for next door group
                            bDoor.datatype = 1;
                            rows.add(bDoor);

                            DoorHistoryArray xDoor = new DoorHistoryArray();
                            xDoor.datatype = 2;
                            xDoor.name = getString(R.string.Master);
                            rows.add(xDoor);

                            if (lumaniApp.doormaster_array.size() != 0) {
                                for (int i = 0; i < lumaniApp.doormaster_array.size(); i++) {
                                    DoorHistoryArray cDoor = lumaniApp.doormaster_array.get(i);
                                    rows.add(cDoor);
                                }
                            }

                            DoorHistoryArray yDoor = new DoorHistoryArray();   ///create spacer for next door group
                            yDoor.datatype = 1;
                            rows.add(yDoor);

                            DoorHistoryArray qDoor = new DoorHistoryArray();
                            qDoor.datatype = 2;
                            qDoor.name = getString(R.string.User);
                            rows.add(qDoor);

                            if (lumaniApp.dooruser_array.size() != 0) {
                                for (int i = 0; i < lumaniApp.dooruser_array.size(); i++) {
                                    DoorHistoryArray cDoor = lumaniApp.dooruser_array.get(i);
                                    rows.add(cDoor);
                                }
                            }

                            DoorHistoryArray zDoor = new DoorHistoryArray();   ///create spacer for next door group
                            zDoor.datatype = 1;
                            rows.add(zDoor);

                            DoorHistoryArray rDoor = new DoorHistoryArray();
                            rDoor.datatype = 2;
                            rDoor.name = getString(R.string.Guest);
                            rows.add(rDoor);

                            if (lumaniApp.doorguest_array.size() != 0) {
                                for (int i = 0; i < lumaniApp.doorguest_array.size(); i++) {
                                    DoorHistoryArray cDoor = lumaniApp.doorguest_array.get(i);
                                    rows.add(cDoor);
                                }
                            }

                            DoorHistoryArray sDoor = new DoorHistoryArray();   ///create spacer for next door group
                            sDoor.datatype = 1;
                            rows.add(sDoor);

                            if (getActivity()!=null) {

                                // The swap and the notify run together on the UI thread, so the
                                // list view never counts rows against a list that is changing.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        synchronized(lumaniApp.mutexUserManagementListMain) {
                                            lumaniApp.doormain_array.clear();
                                            lumaniApp.doormain_array.addAll(rows);
                                        }
                                        viewAdapterMain.notifyDataSetChanged();

                                        // The subtitle is the device label in one font color
                                        // followed by the role label in another, rendered through
                                        // Html.fromHtml.
                                        String s = "<font color='#93F5FF'>" + subTitle + "</font>";
                                        String s2 = "";
                                        // haveMaster 0 takes precedence, so with no master the
                                        // label reads NoMaster whatever myOwnerRole holds.
                                        if (haveMaster == 0)
                                            s2 = getString(R.string.NoMaster);
                                        else if (myOwnerRole == 0)
                                            s2 = getString(R.string.Tobeapproved);
                                        else if (myOwnerRole == 1)
                                            s2 = getString(R.string.Master);
                                        else if (myOwnerRole == 2)
                                            s2 = getString(R.string.User);
                                        else if (myOwnerRole == 3)
                                            s2 = getString(R.string.Guest);

                                        String s3 = "<font color='#FFFF00'>" + s2 + "</font>";
                                        s += s3;

                                        if (getActivity()!=null)
                                            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(s));
                                    }
                                });
                            }


                        }
                        else {
                            // A caller without permission still gets the subtitle updated with
                            // their role, then a Permission Denied warning.
                            if (getActivity()!=null) {

                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        String s = "<font color='#93F5FF'>" + subTitle + "</font>";
                                        String s2 = "";
                                        if (haveMaster == 0)
                                            s2 = getString(R.string.NoMaster);
                                        else if (myOwnerRole == 0)
                                            s2 = getString(R.string.Tobeapproved);
                                        else if (myOwnerRole == 1)
                                            s2 = getString(R.string.Master);
                                        else if (myOwnerRole == 2)
                                            s2 = getString(R.string.User);
                                        else if (myOwnerRole == 3)
                                            s2 = getString(R.string.Guest);

                                        String s3 = "<font color='#FFFF00'>" + s2 + "</font>";
                                        s += s3;

                                        if (getActivity()!=null)
                                            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(s));

                                        if (getActivity()!=null) {
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle(getString(R.string.Warning))
                                                    .setMessage("Permission Denied")
                                                    .setNegativeButton(getString(R.string.OK), null)
                                                    .show();
                                        }
                                    }
                                });
                            }


                        }

                    }
                    else {
                        // A reply that is not "Done" or has no entries shows the no-data dialog;
                        // the main list stays as cleared at the start.
                        if (getActivity()!=null) {

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (getActivity()!=null) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.Info))
                                                .setMessage(getString(R.string.NoDataFound))
                                                .setNegativeButton(getString(R.string.OK), null)
                                                .show();
                                    }

                                }
                            });
                        }

                    }


                }
            }
            else {
                // The raw result is logged to help diagnose replies that did not parse as JSON.
                Log.d("MARKTEST", "MARKTEST:  server result: " + result);

                if (getActivity()!=null) {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (getActivity()!=null) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(getString(R.string.NoNetworkConnection))
                                        .setNegativeButton(getString(R.string.OK), null)
                                        .show();
                            }

                        }
                    });
                }

            }

        }

    }

    /**
     * Runs DoListUserManagement on a new thread between showing and hiding the loading overlay.
     * Each call starts its own thread. The overlay changes are posted to the UI thread, so showing
     * it may take effect after the list call has begun.
     */
    public void DoListUserManagementinThread(final int s_extraflag) {
        Thread timer = new Thread(new Runnable() { //network call runs off the ui thread
            public void run() {
                if(getActivity()!=null)
                    getActivity().runOnUiThread(new Runnable() {   // open the waiting panel
                        public void run() {
                            if (getActivity()!=null) {
                                // Looks the overlay up through the activity on each use instead of
                                // keeping it, and skips it once the fragment is detached.
                                View backgroundtransparent = getActivity().findViewById(R.id.UserManagementloadingProgress);
                                backgroundtransparent.setVisibility(View.VISIBLE);
                            }

                        }
                    });

                DoListUserManagement(s_extraflag);  ///////////real action start, block here

                if(getActivity()!=null)
                    getActivity().runOnUiThread(new Runnable() {  //finish, close the waiting panel
                        public void run() {
                            if (getActivity()!=null) {
                                View backgroundtransparent = getActivity().findViewById(R.id.UserManagementloadingProgress);
                                backgroundtransparent.setVisibility(View.INVISIBLE);
                            }

                        }
                    });

            }
        });
        // The thread is started and not kept, so the caller returns at once and cannot wait for
        // the result.
        timer.start();

    }

    /**
     * Sends every checked member row with target role s_toRole and the given time window, with
     * s_flag forwarded (1 from delete, 0 from the role buttons). The server replies with the full
     * member list, which is parsed like a list reply. The request is sent even when nothing is
     * checked, carrying an empty list; only an empty main list returns without a request.
     */
    public void DoReportUserManagement(int s_toRole, String s_doorAllowStartTimeStr, String s_doorAllowEndTimeStr, int s_extraflag, int s_flag) {

        if (getActivity()==null)
            return;

        if (lumaniApp.connectionKind.intValue()==0) {
            // The size is read once, so the loop assumes doormain_array is not rebuilt on the UI
            // thread while this runs.
            int count=lumaniApp.doormain_array.size();
            if (count==0) {
                return;
            }

            List<LumaniApp.Misc_Response> misc_responseList = new ArrayList<LumaniApp.Misc_Response>();
            for (int i=0;i<count;i++) {
                // Only member rows (datatype 0) with check 1 are sent; null entries and title or
                // spacer rows are skipped.
                if(lumaniApp.doormain_array.get(i)!=null&&lumaniApp.doormain_array.get(i).check==1&&lumaniApp.doormain_array.get(i).datatype==0) {
                    LumaniApp.Misc_Response m_response = lumaniApp.new Misc_Response();

                    m_response.useraccount= lumaniApp.doormain_array.get(i).useraccount;
                    // Roles are sent as a single byte; callers pass 0 to 3.
                    m_response.doorownerrole = (byte)s_toRole;

                    m_response.doorAllowStartTimeStr = s_doorAllowStartTimeStr;
                    m_response.doorAllowEndTimeStr = s_doorAllowEndTimeStr;

                    // Each entry carries the device's offset from GMT in minutes as a string,
                    // presumably so the time window can be read against local time.
                    m_response.gmtminoffsetMin = String.valueOf(lumaniApp.getGMToffsetMin());
                    misc_responseList.add(m_response);
                }
            }

            // Unlike the list request, the device id is sent as an empty string here.
            String s_result=lumaniApp.SendReportDoorUsersActionToServer("", indevicemac, "", null, null, s_flag, misc_responseList, 0);

            if (getActivity()==null)
                return;

            if (lumaniApp.isJSONValid(s_result)) {
                Gson gson = new Gson();

                LumaniApp.Lumani_Gw_Response lumani_gw_response = gson.fromJson(s_result, LumaniApp.Lumani_Gw_Response.class);
                if (lumani_gw_response.lumaniResponse.action.compareTo("reportdoorusers")==0) {
                    Log.d("MARKTEST", "MARKTEST:  server response list - action: " + lumani_gw_response.lumaniResponse.action + " cmd: " + lumani_gw_response.lumaniResponse.cmd + " status: " + lumani_gw_response.lumaniResponse.status);

                    if ( lumani_gw_response.lumaniResponse.status != null && (lumani_gw_response.lumaniResponse.status.compareTo("Done") == 0) && lumani_gw_response.miscResponseList != null && lumani_gw_response.miscResponseList.size() != 0) {
                        synchronized(lumaniApp.mutexUserManagementListToBeApproved) {
                            lumaniApp.doortobeapproved_array.clear();
                        }
                        synchronized(lumaniApp.mutexUserManagementListMaster) {
                            lumaniApp.doormaster_array.clear();
                        }
                        synchronized(lumaniApp.mutexUserManagementListUser) {
                            lumaniApp.dooruser_array.clear();
                        }
                        synchronized(lumaniApp.mutexUserManagementListGuest) {
                            lumaniApp.doorguest_array.clear();
                        }

                        // On success the UI leaves selection mode (entry menu, no check boxes) and
                        // the main list is emptied before being refilled below.
                        if (getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    ifShowMenu(0);
                                    showCheckBox = 0;

                                    synchronized(lumaniApp.mutexUserManagementListMain) {
                                        lumaniApp.doormain_array.clear();
                                    }
                                    viewAdapterMain.notifyDataSetChanged();
                                }
                            });
                        }

                        // Reset before the loop so that only this reply decides the caller's role
                        // and the master flag.
                        myOwnerRole = 0;
                        haveMaster = 0;

                        for (int i = 0; i < lumani_gw_response.miscResponseList.size(); i++) {
                            DoorHistoryArray aDoor = new DoorHistoryArray();

                            aDoor.description2 = "";
                            aDoor.description1 = "";
                            aDoor.name = "";

                            // Same name rule as the list reply: a leading space plus the account,
                            // or empty for null, "N/A" or empty.
                            if (lumani_gw_response.miscResponseList.get(i).useraccount != null && lumani_gw_response.miscResponseList.get(i).useraccount.compareTo("N/A") != 0 && lumani_gw_response.miscResponseList.get(i).useraccount.compareTo("") != 0)
                                aDoor.name += " " + lumani_gw_response.miscResponseList.get(i).useraccount;

                            aDoor.useraccount = lumani_gw_response.miscResponseList.get(i).useraccount;
                            aDoor.doorownerrole = lumani_gw_response.miscResponseList.get(i).doorownerrole;
                            aDoor.doorAllowStartTimeStr = lumani_gw_response.miscResponseList.get(i).doorAllowStartTimeStr;
                            aDoor.doorAllowEndTimeStr = lumani_gw_response.miscResponseList.get(i).doorAllowEndTimeStr;
                            aDoor.datatype = 0;

                            // Recomputes the caller's role, since the report may have changed it.
                            if (aDoor.useraccount != null && aDoor.useraccount.compareTo(lumaniApp.myUserAccount.toString())==0)
                                myOwnerRole = aDoor.doorownerrole;

                            // Entries with a role outside 0 to 3 are dropped from every list.
                            if (aDoor.doorownerrole==0) {   //to be approved
                                synchronized (lumaniApp.mutexUserManagementListToBeApproved) {
                                    lumaniApp.doortobeapproved_array.add(aDoor);
                                }
                            }
                            else if (aDoor.doorownerrole==1) {   //master
                                synchronized (lumaniApp.mutexUserManagementListMaster) {
                                    lumaniApp.doormaster_array.add(aDoor);
                                }
                                haveMaster=1;
                            }
                            else if (aDoor.doorownerrole==2) {   //user
                                synchronized (lumaniApp.mutexUserManagementListUser) {
                                    lumaniApp.dooruser_array.add(aDoor);
                                }
                            }
                            else if (aDoor.doorownerrole==3) {   //guest
                                synchronized (lumaniApp.mutexUserManagementListGuest) {
                                    lumaniApp.doorguest_array.add(aDoor);
                                }
                            }
                        }

                        // Unlike the list path, the rows are rebuilt here with no permission
                        // check.
                        final List<DoorHistoryArray> rows = new ArrayList<DoorHistoryArray>();
                        DoorHistoryArray aDoor = new DoorHistoryArray();
                        aDoor.datatype=2;
                        aDoor.name=getString(R.string.Tobeapproved);
                        rows.add(aDoor);

                        // The same objects are reused here, as in the list path, so role lists and
                        // main list keep sharing check fields.
                        if(lumaniApp.doortobeapproved_array.size() !=0)
                            for (int i = 0; i < lumaniApp.doortobeapproved_array.size(); i++) {
                                DoorHistoryArray cDoor = lumaniApp.doortobeapproved_array.get(i);
                                rows.add(cDoor);
                            }

                        DoorHistoryArray bDoor = new DoorHistoryArray();   ///create spacer for next door group
                        bDoor.datatype=1;
                        rows.add(bDoor);

                        DoorHistoryArray xDoor = new DoorHistoryArray();
                        xDoor.datatype=2;
                        xDoor.name=getString(R.string.Master);
                        rows.add(xDoor);

                        if(lumaniApp.doormaster_array.size() !=0)
                            for (int i = 0; i < lumaniApp.doormaster_array.size(); i++) {
                                DoorHistoryArray cDoor = lumaniApp.doormaster_array.get(i);
                                rows.add(cDoor);
                            }

                        DoorHistoryArray yDoor= new DoorHistoryArray();   ///create spacer for next door group
                        yDoor.datatype=1;
                        rows.add(yDoor);

                        DoorHistoryArray qDoor = new DoorHistoryArray();
                        qDoor.datatype=2;
                        qDoor.name=getString(R.string.User);
                        rows.add(qDoor);

                        if(lumaniApp.dooruser_array.size() !=0)
                            for (int i = 0; i < lumaniApp.dooruser_array.size(); i++) {
                                DoorHistoryArray cDoor = lumaniApp.dooruser_array.get(i);
                                rows.add(cDoor);
                            }

                        DoorHistoryArray zDoor = new DoorHistoryArray();   ///create spacer for next door group
                        zDoor.datatype=1;
                        rows.add(zDoor);

                        DoorHistoryArray rDoor = new DoorHistoryArray();
                        rDoor.datatype=2;
                        rDoor.name=getString(R.string.Guest);
                        rows.add(rDoor);

                        if(lumaniApp.doorguest_array.size() !=0)
                            for (int i = 0; i < lumaniApp.doorguest_array.size(); i++) {
                                DoorHistoryArray cDoor = lumaniApp.doorguest_array.get(i);
                                rows.add(cDoor);
                            }

                        DoorHistoryArray sDoor = new DoorHistoryArray();   ///create spacer for next door group
                        sDoor.datatype=1;
                        rows.add(sDoor);

                        if (getActivity()!=null) {

                            // Swapping under the mutex and notifying on the UI thread keeps the
                            // adapter's count and the list in step.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    synchronized(lumaniApp.mutexUserManagementListMain) {
                                        lumaniApp.doormain_array.clear();
                                        lumaniApp.doormain_array.addAll(rows);
                                    }
                                    viewAdapterMain.notifyDataSetChanged();
                                    // Same subtitle rule as the list path: the device label, then
                                    // NoMaster or the caller's role label.
                                    String s = "<font color='#93F5FF'>"+subTitle+"</font>";
                                    String s2="";
                                    if (haveMaster==0)
                                        s2= getString(R.string.NoMaster);
                                    else if (myOwnerRole==0)
                                        s2= getString(R.string.Tobeapproved);
                                    else if (myOwnerRole==1)
                                        s2= getString(R.string.Master);
                                    else if (myOwnerRole==2)
                                        s2= getString(R.string.User);
                                    else if (myOwnerRole==3)
                                        s2= getString(R.string.Guest);

                                    String s3 = "<font color='#FFFF00'>"+s2+"</font>";
                                    s+=s3;

                                    if (getActivity()!=null) {
                                        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(s));
                                    }

                                }
                            });
                        }


                        // A nonzero result with a non-empty message is turned into a local string
                        // through ReadStringByResultCodeOfSendCommandToServer, falling back to the
                        // server's message when that string is empty. Example: a result code with
                        // no local text shows the server message as it is.
                        if (lumani_gw_response.lumaniResponse.result != 0 && lumani_gw_response.lumaniResponse.message != null && lumani_gw_response.lumaniResponse.message.compareTo("") != 0) {
                            int responseCode = lumani_gw_response.lumaniResponse.result;
                            String responsestr = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(responseCode);
                            if (responsestr.compareTo("") == 0) {
                                responsestr = lumani_gw_response.lumaniResponse.message;
                            }

                            if (responsestr.compareTo("") != 0) {
                                if (getActivity()!=null) {

                                    final String titlestr = responsestr;

                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (getActivity()!=null) {
                                                new AlertDialog.Builder(getActivity())
                                                        .setTitle(getString(R.string.Info))
                                                        .setMessage(titlestr)
                                                        .setNegativeButton(getString(R.string.OK), null)
                                                        .show();
                                            }

                                        }
                                    });
                                }

                            }
                        }
                    }
                    else {
                        // A failed or empty report shows no data and leaves selection mode, but
                        // keeps the rows and their check marks in doormain_array.
                        if (getActivity()!=null) {

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (getActivity()!=null) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.Info))
                                                .setMessage(getString(R.string.NoDataFound))
                                                .setNegativeButton(getString(R.string.OK), null)
                                                .show();
                                    }

                                }
                            });

                        }

                        // Posted separately from the dialog, so the menu and check boxes reset
                        // whether or not the dialog was shown.
                        if (getActivity()!=null) {

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    ifShowMenu(0);
                                    showCheckBox = 0;

                                    viewAdapterMain.notifyDataSetChanged();
                                }
                            });
                        }

                    }


                }
            }
            else {
                // An invalid JSON reply logs the raw text, shows the network dialog and leaves
                // selection mode.
                Log.d("MARKTEST", "MARKTEST:  server result: " + s_result);

                if (getActivity()!=null) {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (getActivity()!=null) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.Info))
                                        .setMessage(getString(R.string.NoNetworkConnection))
                                        .setNegativeButton(getString(R.string.OK), null)
                                        .show();
                            }

                        }
                    });
                }

                // Resets the menu and hides the check boxes even after a network failure, so the
                // UI does not stay in selection mode.
                if (getActivity()!=null) {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            ifShowMenu(0);
                            showCheckBox = 0;

                            viewAdapterMain.notifyDataSetChanged();
                        }
                    });
                }

            }

        }

    }

    /**
     * Runs DoReportUserManagement on a new thread between showing and hiding the loading overlay.
     * All five arguments are final so the Runnable can capture them.
     */
    public void DoReportUserManagementinThread(final int s_toRole, final String s_doorAllowStartTimeStr, final String s_doorAllowEndTimeStr, final int s_extraflag, final int s_flag) {
        Thread timer = new Thread(new Runnable() { //network call runs off the ui thread
            public void run() {
                if(getActivity()!=null)
                    getActivity().runOnUiThread(new Runnable() {   // open the waiting panel
                        public void run() {
                            if (getActivity()!=null) {
                                View backgroundtransparent = getActivity().findViewById(R.id.UserManagementloadingProgress);
                                backgroundtransparent.setVisibility(View.VISIBLE);
                            }

                        }
                    });

                // The overlay stays visible for as long as this blocking call takes.
                DoReportUserManagement(s_toRole, s_doorAllowStartTimeStr, s_doorAllowEndTimeStr, s_extraflag, s_flag);  ///////////////////////////start real action, block here

                if(getActivity()!=null)
                    getActivity().runOnUiThread(new Runnable() {  //finish, close the waiting panel
                        public void run() {
                            if (getActivity()!=null) {
                                View backgroundtransparent = getActivity().findViewById(R.id.UserManagementloadingProgress);
                                backgroundtransparent.setVisibility(View.INVISIBLE);
                            }

                        }
                    });

            }   //end run
        });
        // The thread starts at once and nothing keeps a reference to it.
        timer.start();

    }

    /**
     * Precondition: the activity must have been started with extras, since getExtras is
     * dereferenced directly. Absent int keys read as 0 through Bundle.getInt, so inNoEdit defaults
     * to editable.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("Fragment UserManagement", "onCreateView");

        //get global var from context
        lumaniApp=(LumaniApp)getActivity().getApplicationContext();

        // The extras come from the host activity's intent, not from fragment arguments.
        Bundle bundle = getActivity().getIntent().getExtras();

        indevicemac=bundle.getString("indevicemac");
        ingroupname=bundle.getString("ingroupname");
        indisplayname=bundle.getString("indisplayname");
        indeviceid=bundle.getString("indeviceid");

        inFilterAllow=bundle.getInt("inFilterAllow");
        inNoEdit=bundle.getInt("inNoEdit");

        // Locks the whole host activity to portrait, not just this fragment.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Logo
        if(LumaniApp.cobrand==1)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.aegis_1);
        else
            ((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.lumaware_1);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_management, container, false);
    }

    /**
     * Wires up the views found in the activity's layout, sets the title bar and the device
     * subtitle, and leaves the buttons disabled with the entry menu showing. The data itself is
     * loaded later, in onStart.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("Fragment UserManagement", "onActivityCreated");

        super.onActivityCreated(savedInstanceState);

        // find the loadingProgress layout and hide it
        View backgroundtransparent = getActivity().findViewById(R.id.UserManagementloadingProgress);
        // Start with the loading overlay hidden; the worker wrappers show and hide it.
        backgroundtransparent.setVisibility(View.INVISIBLE);   //disable first

        // Marks this screen as running in the shared application object; onDestroy resets it to 0.
        lumaniApp.alreadyRunUserManagementFragment=1;

        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);

        // force the overflow menu even on devices with a hardware menu key
        try {
            // The reflection is wrapped in a catch-all, so if the field is absent or access fails,
            // the platform's default behavior stays in place.
            ViewConfiguration config = ViewConfiguration.get(getActivity());
            Field menuKeyFiled = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyFiled != null) {
                menuKeyFiled.setAccessible(true);
                menuKeyFiled.setBoolean(config, false);
            }
        }
        catch (Exception ex) {
        }

        String s = "<font color='#FFFFFF'><b>"+getString(R.string.UserManagement)+"</b></font>";
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml(s));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        subTitle="";

        // Label precedence is display name, then device id, then mac. Example: an empty display
        // name and device id "GW1" give "GW1 ". The trailing space separates it from the role
        // label appended later.
        if(indisplayname!=null&&indisplayname.compareTo("")!=0)
            subTitle+=indisplayname+" ";
        else if(indeviceid!=null&&indeviceid.compareTo("")!=0)
            subTitle+=indeviceid+" ";
        else if(indevicemac!=null&&indevicemac.compareTo("")!=0)
            subTitle+=indevicemac+" ";

        s = "<font color='#93F5FF'>"+subTitle+"</font>";   //Subtitle
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(s));

        RelativeLayout contentView = (RelativeLayout) getActivity().findViewById(R.id.usermanagement_relativeLayout);
        contentView.setBackgroundResource(R.drawable.cyancrystal);

        // The default locale is read here, but nothing below uses localelang.
        Locale locale = null;
        locale = Locale.getDefault();

        String localelang=locale.toString();

        // The combined list is the only list view wired in this method; taps on it go to
        // onItemClick.
        UserManagementMain_detail_record = (ListView) getActivity().findViewById(R.id.UserManagementMain_detail_record);
        viewAdapterMain = new ViewAdapterMain(getActivity());
        UserManagementMain_detail_record.setAdapter(viewAdapterMain);
        UserManagementMain_detail_record.setOnItemClickListener(this);
        // With the divider removed, spacer rows (datatype 1) alone separate the role groups.
        UserManagementMain_detail_record.setDivider(null);

        // Each of the four role buttons gets the same style and this fragment as its click
        // listener; onClick tells them apart by view id.
        button_UserManagement_master= (Button)getActivity().findViewById(R.id.button_UserManagement_master);
        button_UserManagement_master.setBackgroundResource(R.drawable.short_button_g);
        button_UserManagement_master.setText(getString(R.string.Master));
        button_UserManagement_master.setTypeface(null, Typeface.BOLD);
        button_UserManagement_master.setOnClickListener(this);
        button_UserManagement_master.setEnabled(true);
        button_UserManagement_master.setTextSize(15.0f);
        // Returning true consumes the long press, so it does nothing and no click follows it.
        button_UserManagement_master.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The user button sends role 2 through onClick.
        button_UserManagement_user= (Button)getActivity().findViewById(R.id.button_UserManagement_user);
        button_UserManagement_user.setBackgroundResource(R.drawable.short_button_g);
        button_UserManagement_user.setText(getString(R.string.User));
        button_UserManagement_user.setTypeface(null, Typeface.BOLD);
        button_UserManagement_user.setOnClickListener(this);
        button_UserManagement_user.setEnabled(true);
        button_UserManagement_user.setTextSize(15.0f);
        button_UserManagement_user.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The guest button sends role 3 through onClick.
        button_UserManagement_guest= (Button)getActivity().findViewById(R.id.button_UserManagement_guest);
        button_UserManagement_guest.setBackgroundResource(R.drawable.short_button_g);
        button_UserManagement_guest.setText(getString(R.string.Guest));
        button_UserManagement_guest.setTypeface(null, Typeface.BOLD);
        button_UserManagement_guest.setOnClickListener(this);
        button_UserManagement_guest.setEnabled(true);
        button_UserManagement_guest.setTextSize(15.0f);
        button_UserManagement_guest.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The clear button sends role 0, putting the checked members back to to-be-approved.
        button_UserManagement_clear= (Button)getActivity().findViewById(R.id.button_UserManagement_clear);
        button_UserManagement_clear.setBackgroundResource(R.drawable.short_button_g);
        button_UserManagement_clear.setText(getString(R.string.Clear));
        button_UserManagement_clear.setTypeface(null, Typeface.BOLD);
        button_UserManagement_clear.setOnClickListener(this);
        button_UserManagement_clear.setEnabled(true);
        button_UserManagement_clear.setTextSize(15.0f);
        button_UserManagement_clear.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // In read-only mode the whole button bar is removed from the layout.
        if (inNoEdit==1) {
            LinearLayout linearLayout0= (LinearLayout)getActivity().findViewById(R.id.UserManagement_button_linearlayout);
            linearLayout0.setVisibility(View.GONE);
        }

        // The buttons stay disabled until the person menu item enables them, and the menu starts
        // in entry mode.
        editButtonEnable(false);
        ifShowMenu(0);  //show menu

    }



    /**
     * Sets hidMenu and then invalidates the options menu, which makes Android call
     * onCreateOptionsMenu again so the new mode is drawn. Flag 1 means selection mode; any other
     * value means entry mode.
     */
    public void ifShowMenu(int s_flag) {
        if (s_flag==1)
            hidMenu=0;
        else
            hidMenu=1;

        if (getActivity()!=null)
            getActivity().invalidateOptionsMenu();

    }

    /**
     * Rebuilds the menu in one of three modes: all items hidden when inNoEdit is 1, selection mode
     * when hidMenu is 0, and entry mode otherwise.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that repeated invalidation does not stack a second copy of
        // the items.
        menu.clear();
        inflater.inflate(R.menu.usermanagemenu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Read-only mode hides every item, so none of the handlers below can be reached.
        if (inNoEdit==1) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }
        else if(hidMenu==0) {
            for (int i = 0; i < menu.size(); i++) {
                // In selection mode the person and door items are hidden, edit appears only in
                // door view (showCheckBox 2) and delete only in person view (1), and cancel and
                // other items are shown. Example: showCheckBox 1 shows delete and hides edit.
                if ((menu.getItem(i).getItemId()== R.id.usermanagemenu_person)||(menu.getItem(i).getItemId()== R.id.usermanagemenu_door)
                        ||(menu.getItem(i).getItemId()== R.id.usermanagemenu_edit&&showCheckBox!=2)
                        ||(menu.getItem(i).getItemId()== R.id.usermanagemenu_delete&&showCheckBox!=1)
                        )
                    menu.getItem(i).setVisible(false);
                else
                    menu.getItem(i).setVisible(true);

                if (menu.getItem(i).getItemId()== R.id.usermanagemenu_door)    //the door item is always hidden
                    menu.getItem(i).setVisible(false);
            }
        }
        else {
            for (int i = 0; i < menu.size(); i++) {
                // In entry mode only the person item stays visible, since the door item is hidden
                // right after.
                if ((menu.getItem(i).getItemId()== R.id.usermanagemenu_person)||(menu.getItem(i).getItemId()== R.id.usermanagemenu_door))
                    menu.getItem(i).setVisible(true);
                else
                    menu.getItem(i).setVisible(false);

                if (menu.getItem(i).getItemId()== R.id.usermanagemenu_door)    //the door item is always hidden
                    menu.getItem(i).setVisible(false);
            }
        }

    }

    /**
     * Resets check on every row, including title and spacer rows, so a new selection starts empty.
     */
    void cleanDoorMainArrayCheck(){
        if (lumaniApp.doormain_array!=null)
            for (int i = 0; i < lumaniApp.doormain_array.size(); i++)
                lumaniApp.doormain_array.get(i).check=0;
    }

    /**
     * Marks every member row (datatype 0) as checked and leaves title and spacer rows alone.
     */
    void setDoorMainArrayDataCheck(){
        if (lumaniApp.doormain_array!=null)
            for (int i = 0; i < lumaniApp.doormain_array.size(); i++)
                if(lumaniApp.doormain_array.get(i).datatype==0)
                    lumaniApp.doormain_array.get(i).check=1;
    }

    /**
     * Enables or disables all four role buttons together and sets their text color to match their
     * state.
     */
    void editButtonEnable(boolean flag) {
        button_UserManagement_master.setEnabled(flag);
        button_UserManagement_user.setEnabled(flag);
        button_UserManagement_guest.setEnabled(flag);
        button_UserManagement_clear.setEnabled(flag);

        if(flag==true) {
            button_UserManagement_master.setTextColor(Color.parseColor("#FFFFFF"));
            button_UserManagement_user.setTextColor(Color.parseColor("#FFFFFF"));
            button_UserManagement_guest.setTextColor(Color.parseColor("#FFFFFF"));
            button_UserManagement_clear.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else {
            button_UserManagement_master.setTextColor(Color.parseColor("#CCCCCC"));
            button_UserManagement_user.setTextColor(Color.parseColor("#CCCCCC"));
            button_UserManagement_guest.setTextColor(Color.parseColor("#CCCCCC"));
            button_UserManagement_clear.setTextColor(Color.parseColor("#CCCCCC"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.usermanagemenu_person: {
                // Same permission rule as the list path: refused when a master exists and the
                // caller is not one.
                if(haveMaster!=0&&myOwnerRole!=1) {   ///only Master can list data
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Warning))
                            .setMessage("Permission Denied")
                            .setNegativeButton(getString(R.string.OK), null)
                            .show();
                }
                else {
                    // Old check marks are cleared before selection starts, so a report sends only
                    // what the user picks now.
                    cleanDoorMainArrayCheck();               //clear all check marks

                    // Only person view enables the role buttons; door view leaves them disabled
                    // and relies on the edit item.
                    editButtonEnable(true);
                    ifShowMenu(1);
                    showCheckBox = 1;

                    // Trigger the notify on the main thread
                    Runnable action = new Runnable() {
                        @Override
                        public void run() {
                            viewAdapterMain.notifyDataSetChanged();
                        }
                    };
                    // mRedrawHandler is bound to the looper of the thread that created the
                    // fragment, so the notify runs on a later pass of that loop, after this
                    // handler returns.
                    mRedrawHandler.post(action);
                }
            }break;

            case R.id.usermanagemenu_door: {
                if(haveMaster!=0&&myOwnerRole!=1) {  ///only Master can list data
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Warning))
                            .setMessage("Permission Denied")
                            .setNegativeButton(getString(R.string.OK), null)
                            .show();
                }
                else {
                    // Door view clears checks but keeps the role buttons disabled.
                    cleanDoorMainArrayCheck();

                    ifShowMenu(1);
                    showCheckBox = 2;

                    // Trigger the notify on the main thread
                    Runnable action = new Runnable() {
                        @Override
                        public void run() {
                            viewAdapterMain.notifyDataSetChanged();
                        }
                    };
                    mRedrawHandler.post(action);
                }
            }break;

            case R.id.usermanagemenu_edit: {
                //at least one user or guest has to be selected
                int flag=0;
                if (lumaniApp.doormain_array!=null)
                    for (int i = 0; i < lumaniApp.doormain_array.size(); i++)
                        if (lumaniApp.doormain_array.get(i).check==1&&(lumaniApp.doormain_array.get(i).doorownerrole==2||lumaniApp.doormain_array.get(i).doorownerrole==3))
                            flag=1;

                if (flag==1) {
                    Intent intent = new Intent(getActivity(), UserDoorsActivity.class);
                    intent.putExtra("indisplayname",indisplayname);
                    intent.putExtra("ingroupname", "");
                    intent.putExtra("indevicemac", indevicemac);
                    intent.putExtra("inuseraccount", "");
                    intent.putExtra("indoorownerrole", 0);   ///no single door owner role in this case
                    intent.putExtra("inmyOwnerRole", myOwnerRole);
                    intent.putExtra("inhaveMaster", haveMaster);
                    // incomewhere 1 marks the multi-select path, against 0 for a single row tap in
                    // onItemClick, and no single account is passed.
                    intent.putExtra("incomewhere", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Warning))
                            .setMessage("No user/guest selected")
                            .setNegativeButton(getString(R.string.OK), null)
                            .show();
                }

            }break;

            // Asks for confirmation, then leaves selection mode and sends the checked members with
            // role 0 and report flag 1.
            case R.id.usermanagemenu_delete: {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(getString(R.string.Notice));
                alertDialog.setMessage(getString(R.string.AskRemoveGwUsers));
                alertDialog.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ifShowMenu(0);  //show menu
                        showCheckBox = 0;

                        // Trigger the notify on the main thread
                        Runnable action = new Runnable() {
                            @Override
                            public void run() {
                                viewAdapterMain.notifyDataSetChanged();
                            }
                        };
                        mRedrawHandler.post(action);

                        // Hiding the check boxes does not clear the check fields, so the selection
                        // made before confirming is still sent.
                        DoReportUserManagementinThread(0, null, null, 0, 1);

                        dialog.cancel();
                        // Disables the role buttons again, since selection mode has ended.
                        editButtonEnable(false);
                    }
                });

                // The cancel button just closes the dialog and stays in selection mode.
                alertDialog.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.show();

            }break;

            // Leaves selection mode without sending anything; the check fields stay set until the
            // next person or door selection clears them.
            case R.id.usermanagemenu_cancel: {
                ifShowMenu(0);  //show menu
                showCheckBox = 0;

                // Trigger the notify on the main thread
                Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        viewAdapterMain.notifyDataSetChanged();
                    }
                };
                mRedrawHandler.post(action);

                editButtonEnable(false);

            }break;

            default:
                // Items not handled here are passed on, and their result is returned unchanged.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * fragment.
     */
    private Handler mRedrawHandler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("Fragment UserManagement", "onAttach");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment UserManagement", "onStart");

        // Runs on every start, so coming back from UserDoorsActivity reloads the member list from
        // the server.
        DoListUserManagementinThread(0);    //fills the user lists

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Fragment UserManagement", "onResume");

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Fragment UserManagement", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment UserManagement", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Fragment UserManagement", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the running flag that onActivityCreated set.
        lumaniApp.alreadyRunUserManagementFragment=0;
        Log.d("Fragment UserManagement", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment UserManagement", "onDetach");
    }
}
