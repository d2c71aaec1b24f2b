/*
 * Shows the scenario and schedule list held on the application object in a grid, refreshes it from
 * the server on worker threads, and lets the user toggle, edit, activate or delete entries. Each
 * server call runs on a new Thread and writes its results into lumaniApp.scenariolist_array;
 * clears and additions happen under mutexReceiveScenarioList. Results then reach the screen as
 * notifyDataSetChanged or dialogs through runOnUiThread or a Handler. Two response formats are
 * handled throughout, chosen by whether lumaniApp.connectionKind is nonzero or zero.
 * checkOncondictionOfScenario turns a row into a state code that getView uses for the background
 * and onItemClick uses to pick an action. onStart clears and reloads the list, and a successful
 * delete schedules the same clear-and-reload through scenarioListHandler.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ListScenarioFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Static so the adapter and the anonymous listeners reach the same application object; it is
     * assigned in onCreateView, so nothing here may run before that callback.
     */
    static LumaniApp lumaniApp;
    private Button scenariolist_button_list;
    private Button scenariolist_button_add;
    private Button scenariolist_button_remove;
    private GridView scenariolist_detail_record;
    private ViewAdapter viewAdapter;
    /**
     * Static visibility switches read by getView for every row: 1 shows the name text, and the 0
     * values hide the description and both images.
     */
    public static int showText1 = 1;
    public static int showText2 = 0;
    public static int showimage = 0;
    public static int showimage2 = 0;
    /**
     * Set to 1 while the delete selection mode is active; getView then shows each row's check box
     * and records its state in the row's check field.
     */
    public int showCheckBox = 0;
    /**
     * 1 shows only the group_edit_minus menu item, and 0 shows every other item instead; it is set
     * through ifShowMenu.
     */
    public int hidMenu = 1;
    /**
     * Number of rows in the list just before DoListScenario appends default placeholder rows.
     */
    public int keepRealScenarioCount = 0;
    /**
     * Passed to the list query. With connectionKind zero it also decides whether
     * checkOncondictionOfScenario inspects group device states or only default names.
     */
    private int showTrueOnOff = 0;
    /**
     * When 1, DoListScenario appends a placeholder row for each default scenario name missing from
     * the list, and onItemClick opens the rule editor for rows that have no other action.
     */
    public static int haveDefaultScenario = 1;

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper; worker
     * threads use it to run dialogs and redraws there.
     */
    private Handler mRedrawHandler = new Handler();

    /**
     * Message.what value that scenarioListHandler answers with a clear and reload.
     */
    private static final int GROUPLIST_DOCLEAR_LIST_SCENARIO = 6;

    /**
     * Payload carried in Message.obj; the senders here fill only primitive.
     */
    private class ScenarioListIncomingMsg {
        int primitive;
        String scenarioname;
        int flag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Fragment ListScenario", "onCreateView");
        // Cached in the static field before any other code needs the list; later callbacks
        // dereference it without checks.
        lumaniApp = (LumaniApp) getActivity().getApplicationContext();
        // Locks portrait orientation and sets the action bar logo; the cast requires the host
        // activity to be an AppCompatActivity with a support action bar.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.header_1);
        return inflater.inflate(R.layout.fragment_list_scenario, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("Fragment ListScenario", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Marks the fragment as running on the application object; onDestroy resets it to 0.
        lumaniApp.alreadyRunScenarioListFragment = 1;
        // Lets onCreateOptionsMenu contribute this fragment's items.
        setHasOptionsMenu(true);

        try {

            ViewConfiguration config = ViewConfiguration.get(getActivity());

            // Uses reflection on the private ViewConfiguration field. Setting it to false makes
            // the framework report no hardware menu key, so the action bar shows its overflow
            // menu. Any failure, such as the field being absent, is swallowed by the catch below.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if (menuKeyField != null) {

                menuKeyField.setAccessible(true);

                menuKeyField.setBoolean(config, false);

            }

        } catch (Exception ex) {

            // Ignore

        }


        // Views are looked up through the activity's whole hierarchy, so these ids must be unique
        // within the activity.
        RelativeLayout scenariolist_relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.scenariolist_relativelayout);
        scenariolist_relativeLayout.setBackgroundResource(R.drawable.cyancrystal);

        scenariolist_detail_record = (GridView) getActivity().findViewById(R.id.scenariolist_detail_record);
        // The adapter reads lumaniApp.scenariolist_array on each call, so changes to that list
        // appear only after notifyDataSetChanged.
        viewAdapter = new ViewAdapter(getActivity());
        scenariolist_detail_record.setAdapter(viewAdapter);
        scenariolist_detail_record.setOnItemSelectedListener(this);
        scenariolist_detail_record.setOnItemClickListener(this);
        // A long press opens ScenarioRuleActivity filled with the pressed row so it can be edited.
        // Returning true consumes the press, so onItemClick does not also fire for it. An empty
        // list, or a position past its end, does nothing.
        scenariolist_detail_record.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
                if (lumaniApp.scenariolist_array.size() != 0) {
                    if (lumaniApp.scenariolist_array.size() > position) {
                        Intent intent = new Intent(getActivity(), ScenarioRuleActivity.class);
                        // With connectionKind nonzero the row holds gateway schedule fields, which
                        // are mapped onto the extras the editor gets from the other format: the
                        // schedule name becomes the scenario name and dev_id becomes the group
                        // name.
                        if (lumaniApp.connectionKind != 0) {
                            intent.putExtra("inactivate", 0);
                            intent.putExtra("inscenarioname", lumaniApp.scenariolist_array.get(position).schedule_name);
                            intent.putExtra("ingroupname", lumaniApp.scenariolist_array.get(position).dev_id);
                            String hourmin = lumaniApp.scenariolist_array.get(position).hoursmin;

                            {
                                // Rebuilds the "HH:mm" schedule time as a full date on 1 January
                                // 1970 so that addMinutesToDate_string can shift it. Example:
                                // "07:30" parses to 07:30, the calendar becomes 1970-01-01
                                // 07:30:00, and the string becomes "1970/01/01 07:30:00". If
                                // parsing fails, the stack trace is printed and the raw text goes
                                // on unchanged.
                                Date date = null;
                                try {
                                    Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
                                    date = fmt.parse(hourmin);
                                    calendar.setTime(date);
                                    calendar.set(1970, 0, 1, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);
                                    hourmin = sdf.format(calendar.getTime());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }

                            // The time is then moved by the minute offset returned by
                            // getGMToffsetMin; the factor 1 keeps that offset's own sign.
                            int tzoffsetmin = lumaniApp.getGMToffsetMin();

                            hourmin = (String) lumaniApp.addMinutesToDate_string(1 * tzoffsetmin, hourmin);


                            intent.putExtra("ineachdaytime", hourmin);
                            // Maps the lowercase control values to capitalized action labels, and
                            // "dimming" becomes "Dim". Any other value is passed on as received.
                            String Scheduletype = lumaniApp.scenariolist_array.get(position).ctrl;
                            if (Scheduletype.compareTo("on") == 0)
                                Scheduletype = "On";
                            else if (Scheduletype.compareTo("off") == 0)
                                Scheduletype = "Off";
                            else if (Scheduletype.compareTo("dimming") == 0)
                                Scheduletype = "Dim";
                            intent.putExtra("inaction", Scheduletype);


                            {
                                // The frequency text carries the weekday mask after a "w_" marker.
                                // Example: "w_62" splits into "" and "62", which gives mask 62.
                                // Without the marker the array has one element and the mask stays
                                // 0. The text after the marker must parse as a decimal byte from
                                // -128 to 127, or Byte.valueOf throws NumberFormatException.
                                byte week_mask = 0;

                                String day_mask[];
                                day_mask = lumaniApp.scenariolist_array.get(position).freq.split("w_");
                                if (day_mask != null && day_mask.length >= 2 && day_mask[1] != null)
                                    week_mask = Byte.valueOf(day_mask[1]);


                                intent.putExtra("inweekdaymask", week_mask);
                            }
                            // The dim level comes from level1; the color level, lux and dim-or-lux
                            // choice are sent as fixed zero values for this format.
                            String backup_dimlevel = "0";
                            backup_dimlevel = lumaniApp.scenariolist_array.get(position).level1;
                            intent.putExtra("indimmlevel", backup_dimlevel);
                            intent.putExtra("incolorlevel", "0");
                            intent.putExtra("inlux", "0");
                            intent.putExtra("indimorlux", 0);
                        } else {
                            // With connectionKind zero the row's stored scenario fields are copied
                            // straight into the extras.
                            intent.putExtra("inactivate", lumaniApp.scenariolist_array.get(position).activate);
                            intent.putExtra("inscenarioname", lumaniApp.scenariolist_array.get(position).scenarioname);
                            intent.putExtra("ingroupname", lumaniApp.scenariolist_array.get(position).groupname);
                            intent.putExtra("inscenename", lumaniApp.scenariolist_array.get(position).scenename);
                            intent.putExtra("insceneid", lumaniApp.scenariolist_array.get(position).sceneid);
                            intent.putExtra("ineachdaytime", lumaniApp.scenariolist_array.get(position).eachdaytime);
                            intent.putExtra("inweekdaymask", lumaniApp.scenariolist_array.get(position).weekdaymask);
                            intent.putExtra("inaction", lumaniApp.scenariolist_array.get(position).action);
                            intent.putExtra("incolorlevel", lumaniApp.scenariolist_array.get(position).colorlevel);
                            intent.putExtra("indimmlevel", lumaniApp.scenariolist_array.get(position).dimmlevel);
                            intent.putExtra("inlux", lumaniApp.scenariolist_array.get(position).lux);
                            intent.putExtra("indimorlux", lumaniApp.scenariolist_array.get(position).dimorlux);
                        }
                        // If ScenarioRuleActivity is already in the task, these flags clear what
                        // sits above it and deliver the intent to that instance instead of
                        // stacking a second one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
                return true;
            }
        });

        scenariolist_button_list = (Button) getActivity().findViewById(R.id.scenariolist_button_list);
        scenariolist_button_list.setOnClickListener(this);
        scenariolist_button_add = (Button) getActivity().findViewById(R.id.scenariolist_button_add);
        scenariolist_button_add.setOnClickListener(this);
        scenariolist_button_remove = (Button) getActivity().findViewById(R.id.scenariolist_button_remove);
        scenariolist_button_remove.setOnClickListener(this);

        // Hides the button row and its three buttons, so all list editing goes through the options
        // menu; ifShowMenu(0) starts that menu showing only the group_edit_minus item.
        LinearLayout scenariolist_button_row_0_layout = (LinearLayout) getActivity().findViewById(R.id.scenariolist_button_row_0);
        scenariolist_button_row_0_layout.setVisibility(View.GONE);
        scenariolist_button_list.setVisibility(View.GONE);
        scenariolist_button_add.setVisibility(View.GONE);
        scenariolist_button_remove.setVisibility(View.GONE);
        ifShowMenu(0);
        showCheckBox = 0;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A short tap acts on the row according to the connection kind and
     * checkOncondictionOfScenario. The list is indexed by position without a bounds check, so
     * position must lie within the list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
        if (lumaniApp.connectionKind != 0) {
            if (lumaniApp.scenariolist_array != null && lumaniApp.scenariolist_array.size() != 0 && lumaniApp.scenariolist_array.get(position) != null) {
                // Codes 240 and 241 only show a warning. 240 comes from a nonzero resultcode
                // without a usable device state, and 241 from a device state that is neither "0"
                // nor "1".
                int returnCondiction = checkOncondictionOfScenario(position);
                if (returnCondiction == 240) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Warning))
                            .setMessage(getString(R.string.DevicesHaveProblems))
                            .setNegativeButton(getString(R.string.OK), null)
                            .show();
                } else if (returnCondiction == 241) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Warning))
                            .setMessage(getString(R.string.NoOnOffCapability))
                            .setNegativeButton(getString(R.string.OK), null)
                            .show();
                } else if (lumaniApp.scenariolist_array.get(position).device != null) {
                    // Rows that received a device from DoListAndUpdateArray are toggled on or off.
                    do_group_all_onoff(position);
                } else if (haveDefaultScenario == 1 && lumaniApp.scenariolist_array != null && lumaniApp.scenariolist_array.size() != 0 && lumaniApp.scenariolist_array.get(position) != null) {
                    // Rows without a device open the rule editor. The row named with the
                    // CreateSchedule string, or a null name, opens it with an empty name, and any
                    // other name opens that scenario.
                    String selectScenarioName = null;
                    selectScenarioName = lumaniApp.scenariolist_array.get(position).scenarioname;
                    if (selectScenarioName != null && selectScenarioName.compareTo(getString(R.string.CreateSchedule)) != 0) {
                        Intent intent = new Intent(getActivity(), ScenarioRuleActivity.class);
                        intent.putExtra("inscenarioname", selectScenarioName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ScenarioRuleActivity.class);
                        intent.putExtra("inscenarioname", "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        } else {
            // With connectionKind zero, a row with a nonzero weekday mask has its activate flag
            // flipped on the server by do_report_scenario, with messages suppressed (showmsg 0).
            if (lumaniApp.scenariolist_array != null && lumaniApp.scenariolist_array.size() != 0 && lumaniApp.scenariolist_array.get(position) != null && lumaniApp.scenariolist_array.get(position).weekdaymask != 0) {
                do_report_scenario(position, 0);
            } else if (lumaniApp.scenariolist_array != null && lumaniApp.scenariolist_array.size() != 0 && lumaniApp.scenariolist_array.get(position) != null && lumaniApp.scenariolist_array.get(position).devices_group != null && lumaniApp.scenariolist_array.get(position).devices_group.size() != 0) {
                int returnCondiction = checkOncondictionOfScenario(position);
                if (returnCondiction == 240) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Warning))
                            .setMessage(getString(R.string.DevicesHaveProblems))
                            .setNegativeButton(getString(R.string.OK), null)
                            .show();
                } else if (returnCondiction == 241) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Warning))
                            .setMessage(getString(R.string.NoOnOffCapability))
                            .setNegativeButton(getString(R.string.OK), null)
                            .show();
                } else {
                    do_group_all_onoff(position);
                }

            } else if (haveDefaultScenario == 1 && lumaniApp.scenariolist_array != null && lumaniApp.scenariolist_array.size() != 0 && lumaniApp.scenariolist_array.get(position) != null) {
                String selectScenarioName = null;
                selectScenarioName = lumaniApp.scenariolist_array.get(position).scenarioname;
                if (selectScenarioName != null && selectScenarioName.compareTo(getString(R.string.CreateSchedule)) != 0) {
                    Intent intent = new Intent(getActivity(), ScenarioRuleActivity.class);
                    intent.putExtra("inscenarioname", selectScenarioName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ScenarioRuleActivity.class);
                    intent.putExtra("inscenarioname", "");
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

            }
        }
        return;
    }

    /**
     * Adapter over the shared list; getCount and getItem read lumaniApp.scenariolist_array on
     * every call instead of holding a copy.
     */
    private class ViewAdapter extends BaseAdapter {

        private Context context;

        public ViewAdapter(Context context) {
            this.context = context;
        }

        public void addText(String string) {

        }

        public void addImage(int resImage) {

        }

        /**
         * A null list counts as empty, so the grid shows no rows.
         */
        public int getCount() {
            if (lumaniApp.scenariolist_array == null)
                return 0;
            else
                return lumaniApp.scenariolist_array.size();
        }

        /**
         * A position past the end returns an empty string instead of a row, and a null list
         * returns null.
         */
        public Object getItem(int position) {
            if (lumaniApp.scenariolist_array == null)
                return null;
            else if (position >= lumaniApp.scenariolist_array.size())
                return "";
            else
                return lumaniApp.scenariolist_array.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public void remove(int idx) {

        }

        public void removeAll() {

        }


        /**
         * Inflates a new row layout on every call without reusing convertView. It applies the
         * static visibility flags, fills the two texts, then picks a background from the row's
         * state code. Positions past the end of the list get empty texts and keep the layout's own
         * background.
         */
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //以行動裝置xml佈局檔，產生畫面元件View物件
            LinearLayout listDetailLayout = (LinearLayout) layoutInflater.inflate(R.layout.listdetailitem, null);

            //讀出佈局檔明細項目欄位元件的標籤物件
            TextView tv01 = (TextView) listDetailLayout.findViewById(R.id.listdetailitem_text1);
            TextView tv02 = (TextView) listDetailLayout.findViewById(R.id.listdetailitem_text2);
            if (showText1 == 0) {
                tv01.setVisibility(View.GONE);
            }

            if (showText2 == 0) {
                tv02.setVisibility(View.GONE);
            }

            // The check box listener writes 1 or 0 into the check field of the row at the captured
            // position; do_scenario_delete later deletes every row whose field is 1.
            CheckBox cb = (CheckBox) listDetailLayout.findViewById(R.id.listdetailitem_checkBox);

            if (showCheckBox == 0) {

                cb.setVisibility(View.GONE);
            } else {

                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isChecked()) {
                            lumaniApp.scenariolist_array.get(position).check = 1;
                        } else {
                            lumaniApp.scenariolist_array.get(position).check = 0;
                        }
                    }

                });
            }

            ImageView iv = (ImageView) listDetailLayout.findViewById(R.id.listdetailitemimage);
            if (showimage == 0)

            {
                iv.setVisibility(View.GONE);
            }


            ImageView iv2 = (ImageView) listDetailLayout.findViewById(R.id.listdetailitemimage_2);
            if (showimage2 == 0)

            {
                iv2.setVisibility(View.GONE);
            }


            {
                // Shows the name and description built when the list was loaded, both drawn white;
                // the name color may change further down for timed scenarios.
                if (position < lumaniApp.scenariolist_array.size()) {
                    if (lumaniApp.scenariolist_array != null) {
                        String tv01Str = lumaniApp.scenariolist_array.get(position).name;
                        tv01.setText(tv01Str);
                        tv01.setTextColor(Color.WHITE);
                        String tv02Str = lumaniApp.scenariolist_array.get(position).description;
                        tv02.setText(tv02Str);
                        tv02.setTextColor(Color.WHITE);
                        LinearLayout linearLayout0 = (LinearLayout) listDetailLayout.findViewById(R.id.listdetailitem_linearLayout_1);

                        // Rows whose scenario name starts with one of the default scenario names
                        // use that default's images. The match is by prefix: a default name of
                        // length n matches any scenario name whose first n characters equal it.
                        // The first matching default wins and the loop stops.
                        boolean match = false;
                        String checkedScenarioName = lumaniApp.scenariolist_array.get(position).scenarioname;
                        for (int i = 0; i < lumaniApp.defaultScenarios.length; i++) {
                            int len = lumaniApp.defaultScenarios[i].length();
                            if (checkedScenarioName != null && checkedScenarioName.length() >= len && checkedScenarioName.substring(0, len).compareTo(lumaniApp.defaultScenarios[i]) == 0) {
                                Resources resources = getResources();
                                // layers[0] is used only for code 240, where the state image is
                                // drawn over back4 as a two-layer LayerDrawable.
                                Drawable[] layers = new Drawable[2];
                                layers[0] = resources.getDrawable(R.drawable.back4);


                                // With connectionKind nonzero, a match on the last default name
                                // uses the plain gateway image without checking the state. Other
                                // matches use gateway_r for code 1, gateway_g for codes 0 and 241,
                                // and the layered image for 240. Any other code, including 255,
                                // uses the plain gateway image.
                                if (lumaniApp.connectionKind != 0) {
                                    if (i == lumaniApp.defaultScenarios.length - 1)
                                        listDetailLayout.setBackgroundResource(R.drawable.gateway);
                                    else {
                                        int returnResult = checkOncondictionOfScenario(position);
                                        if (returnResult == 1) {
                                            listDetailLayout.setBackgroundResource(R.drawable.gateway_r);
                                        } else if (returnResult == 0) {
                                            listDetailLayout.setBackgroundResource(R.drawable.gateway_g);
                                        } else if (returnResult == 240) {
                                            layers[1] = resources.getDrawable(R.drawable.gateway_g);
                                            listDetailLayout.setBackgroundDrawable(new LayerDrawable(layers));

                                        } else if (returnResult == 241) {
                                            listDetailLayout.setBackgroundResource(R.drawable.gateway_g);
                                        } else
                                            listDetailLayout.setBackgroundResource(R.drawable.gateway);
                                    }
                                } else {
                                    // With connectionKind zero the images come from the
                                    // per-default arrays at the same index i: _r for code 1, _y
                                    // for 2, _g for 0 and 241, layered _g for 240, and the base
                                    // image for anything else, including 255.
                                    int returnResult = checkOncondictionOfScenario(position);
                                    if (returnResult == 1) {
                                        listDetailLayout.setBackgroundResource(lumaniApp.defaultScenariosImage_r[i]);
                                    } else if (returnResult == 2) {
                                        listDetailLayout.setBackgroundResource(lumaniApp.defaultScenariosImage_y[i]);
                                    } else if (returnResult == 0) {
                                        listDetailLayout.setBackgroundResource(lumaniApp.defaultScenariosImage_g[i]);
                                    } else if (returnResult == 240) {
                                        layers[1] = resources.getDrawable(lumaniApp.defaultScenariosImage_g[i]);
                                        listDetailLayout.setBackgroundDrawable(new LayerDrawable(layers));
                                    } else if (returnResult == 241) {
                                        listDetailLayout.setBackgroundResource(lumaniApp.defaultScenariosImage_g[i]);
                                    } else {
                                        listDetailLayout.setBackgroundResource(lumaniApp.defaultScenariosImage[i]);
                                    }
                                }
                                match = true;
                                break;
                            }
                        }
                        // Rows matching no default use the gateway images when connectionKind is
                        // nonzero and the home_icon images otherwise, with the same code-to-image
                        // mapping as above.
                        if (match == false) {
                            Resources resources = getResources();
                            Drawable[] layers = new Drawable[2];
                            layers[0] = resources.getDrawable(R.drawable.back4);


                            if (lumaniApp.connectionKind != 0) {
                                int returnResult = checkOncondictionOfScenario(position);
                                if (returnResult == 1) {
                                    listDetailLayout.setBackgroundResource(R.drawable.gateway_r);

                                } else if (returnResult == 0) {
                                    listDetailLayout.setBackgroundResource(R.drawable.gateway_g);
                                } else if (returnResult == 240) {
                                    layers[1] = resources.getDrawable(R.drawable.gateway_g);
                                    listDetailLayout.setBackgroundDrawable(new LayerDrawable(layers));
                                } else if (returnResult == 241) {
                                    listDetailLayout.setBackgroundResource(R.drawable.gateway_g);
                                } else
                                    listDetailLayout.setBackgroundResource(R.drawable.gateway);
                            } else {
                                int returnResult = checkOncondictionOfScenario(position);
                                if (returnResult == 1) {
                                    listDetailLayout.setBackgroundResource(R.drawable.home_icon_r);

                                } else if (returnResult == 2) {
                                    listDetailLayout.setBackgroundResource(R.drawable.home_icon_y);

                                } else if (returnResult == 0) {
                                    listDetailLayout.setBackgroundResource(R.drawable.home_icon_g);
                                } else if (returnResult == 240) {
                                    layers[1] = resources.getDrawable(R.drawable.home_icon_g);
                                    listDetailLayout.setBackgroundDrawable(new LayerDrawable(layers));
                                } else if (returnResult == 241) {
                                    listDetailLayout.setBackgroundResource(R.drawable.home_icon_g);
                                } else
                                    listDetailLayout.setBackgroundResource(R.drawable.home_icon);
                            }
                        }
                        // Only rows with a nonzero weekday mask change the name color: activate 1
                        // gets the highlight color, and any other value gets white.
                        if (lumaniApp.scenariolist_array.get(position).weekdaymask != 0) {
                            if (lumaniApp.scenariolist_array.get(position).activate == 1)
                                tv01.setTextColor(Color.parseColor("#93F5FF"));
                            else {
                                tv01.setTextColor(Color.parseColor("#FFFFFF"));
                            }
                        }
                    }
                } else {
                    Log.d("DEVTEST", "DEVTEST: ?????ListScenario getView, position error  ");

                    String tv01Str = "";
                    tv01.setText(tv01Str);
                    String tv02Str = "";
                    tv02.setText(tv02Str);
                }
            }
            return listDetailLayout;
        }
    }

    /**
     * Empties the shared list under its mutex, then asks the grid to redraw on the UI thread; the
     * redraw is skipped when the fragment is detached and getActivity() returns null.
     */
    public void ClearListScenario() {
        synchronized (lumaniApp.mutexReceiveScenarioList) {
            lumaniApp.scenariolist_array.clear();
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Fetches device states and merges them into the existing rows, running synchronously on the
     * calling thread, which in this class is DoListScenario's worker thread. getActivity() is
     * checked before and after the server call, so a detached fragment stops before it touches
     * resources. showerr 1 enables the result dialogs of the connectionKind zero branch;
     * DoListScenario passes 0.
     */
    public void DoListAndUpdateArray(int showerr, String groupName, String deviceName) {
        if (getActivity() == null)
            return;

        // The query carries the given group and device names; DoListScenario passes empty strings
        // for both.
        String server_result = lumaniApp.SendListGroupActionToServer("list", "", groupName, deviceName, 0);
        if (getActivity() == null)
            return;
        // First marks every row with result code 247 and its status text. Rows that no reported
        // device matches keep that nonzero code, which checkOncondictionOfScenario turns into 240
        // while the row has no device or no device state.
        if (lumaniApp.connectionKind != 0) {
            for (int i = 0; i < lumaniApp.scenariolist_array.size(); i++) {
                lumaniApp.scenariolist_array.get(i).resultcode = 247;
                lumaniApp.scenariolist_array.get(i).resultstatus = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(247);
            }
            if (lumaniApp.isJSONValid(server_result)) {
                Gson gson = new Gson();
                LumaniApp.Gw_Response gwResponse = gson.fromJson(server_result, LumaniApp.Gw_Response.class);
                if (gwResponse != null) {
                    // An "error" status shows the gateway's message through mRedrawHandler; any
                    // other status merges the reported device list.
                    if (gwResponse.cmd.compareTo("list") == 0) {
                        if (gwResponse.status.compareTo("error") == 0) {
                            final String errmsg = gwResponse.error.msg;
                            Runnable myRunnable = new Runnable() {
                                public void run() {
                                    if (getActivity() != null) {


                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.error))
                                                .setMessage(errmsg)
                                                .setNegativeButton(getString(R.string.OK), null)
                                                .show();

                                    }
                                }
                            };
                            mRedrawHandler.post(myRunnable);
                        } else {
                            if (gwResponse.devices != null) {
                                for (int i = 0; i < gwResponse.devices.size(); i++) {
                                    // Devices reporting signal strength "0" are skipped. Each
                                    // other device is attached to every row whose dev_id equals
                                    // its deviceid, and those rows get result code 0 and an empty
                                    // status.
                                    if (gwResponse.devices.get(i).signalstrength.compareTo("0") != 0) {
                                        String stateValue = gwResponse.devices.get(i).state;
                                        if (lumaniApp.scenariolist_array != null && lumaniApp.scenariolist_array.size() != 0) {
                                            for (int k = 0; k < lumaniApp.scenariolist_array.size(); k++) {
                                                if (lumaniApp.scenariolist_array.get(k).dev_id != null && lumaniApp.scenariolist_array.get(k).dev_id.compareTo(gwResponse.devices.get(i).deviceid) == 0) {
                                                    lumaniApp.scenariolist_array.get(k).device = gwResponse.devices.get(i);
                                                    lumaniApp.scenariolist_array.get(k).resultcode = 0;
                                                    lumaniApp.scenariolist_array.get(k).resultstatus = "";

                                                }
                                            }
                                        }
                                    }
                                    Runnable myRunnable = new Runnable() {
                                        public void run() {

                                        }
                                    };
                                    mRedrawHandler.post(myRunnable);

                                }
                            }
                        }
                    }
                }
            }
        } else {
            // With connectionKind zero the list-group reply is walked group by group and device by
            // device. result and statusstring end up holding the last device processed. success
            // becomes true if any device returned 0, and noSignal becomes true if any device
            // reported signal strength "0".
            if (lumaniApp.isJSONValid(server_result)) {
                int result = -1;
                boolean success = false;
                boolean noSignal = false;
                // Stays NoDataFound when the reply has no usable group list; that is then the
                // message shown for a failed result.
                String statusstring = getString(R.string.NoDataFound);

                Gson gson = new Gson();
                LumaniApp.Lumani_Gw_Response lumani_gwResponse = gson.fromJson(server_result, LumaniApp.Lumani_Gw_Response.class);
                if (lumani_gwResponse != null) {
                    if (lumani_gwResponse.lumaniResponse != null) {
                        if (lumani_gwResponse.lumaniResponse.action != null) {
                            if (lumani_gwResponse.lumaniResponse.action.compareTo("listgroup") == 0) {
                                if (lumani_gwResponse.lumaniResponse.status.compareTo("Done") == 0) {
                                    if (lumani_gwResponse.gwResponseList != null) {
                                        if (lumani_gwResponse.gwResponseList.size() != 0) {
                                            for (int listcount = 0; listcount < lumani_gwResponse.gwResponseList.size(); listcount++) {
                                                for (int listcount2 = 0; listcount2 < lumani_gwResponse.gwResponseList.get(listcount).devices.size(); listcount2++) {
                                                    result = lumani_gwResponse.gwResponseList.get(listcount).devices.get(listcount2).resultcode;
                                                    // When a device reports 247 and its group carries a
                                                    // nonzero code, the group's code and status replace
                                                    // the device's. Example: a device with 247 in a
                                                    // group with code 5 gives result 5 and the text for
                                                    // code 5. An empty text from
                                                    // ReadStringByResultCodeOfSendCommandToServer falls
                                                    // back to the server's own status string.
                                                    if (result == 247 && lumani_gwResponse.gwResponseList.get(listcount).resultcode != 0) {
                                                        result = lumani_gwResponse.gwResponseList.get(listcount).resultcode;
                                                        statusstring = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(result);
                                                        if (statusstring.compareTo("") == 0)
                                                            statusstring = lumani_gwResponse.gwResponseList.get(listcount).resultstatus;
                                                    } else {
                                                        statusstring = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(result);
                                                        if (statusstring.compareTo("") == 0)
                                                            statusstring = lumani_gwResponse.gwResponseList.get(listcount).devices.get(listcount2).resultstatus;
                                                    }
                                                    if (result == 0)
                                                        success = true;
                                                    if (lumani_gwResponse.gwResponseList.get(listcount).devices.get(listcount2).signalstrength.compareTo("0") != 0) {
                                                        String stateValue = lumani_gwResponse.gwResponseList.get(listcount).devices.get(listcount2).state;
                                                        // A usable state, meaning not null, "N/A" or empty,
                                                        // is copied into the first device with the same id
                                                        // in each row's devices_group; rows without a group
                                                        // are skipped.
                                                        if (stateValue != null && stateValue.compareTo("N/A") != 0 && stateValue.compareTo("") != 0) {
                                                            if (lumaniApp.scenariolist_array != null && lumaniApp.scenariolist_array.size() != 0) {
                                                                for (int k = 0; k < lumaniApp.scenariolist_array.size(); k++) {
                                                                    if (lumaniApp.scenariolist_array.get(k).devices_group == null)
                                                                        continue;
                                                                    for (int k2 = 0; k2 < lumaniApp.scenariolist_array.get(k).devices_group.size(); k2++) {
                                                                        if (lumaniApp.scenariolist_array.get(k).devices_group.get(k2).devices.deviceid.compareTo(lumani_gwResponse.gwResponseList.get(listcount).devices.get(listcount2).deviceid) == 0) {
                                                                            lumaniApp.scenariolist_array.get(k).devices_group.get(k2).devices.state = stateValue;
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else
                                                        noSignal = true;
                                                    Runnable myRunnable = new Runnable() {
                                                        public void run() {

                                                        }
                                                    };
                                                    mRedrawHandler.post(myRunnable);
                                                }
                                            }
                                        }
                                    }

                                } else if (lumani_gwResponse.lumaniResponse.status.compareTo("Fail") == 0) {
                                    // A "Fail" status takes the overall result code and message
                                    // and leaves success false, so the failure dialog below can
                                    // show them.
                                    result = lumani_gwResponse.lumaniResponse.result;
                                    statusstring = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(result);
                                    if (statusstring.compareTo("") == 0)
                                        statusstring = lumani_gwResponse.lumaniResponse.message;
                                }
                            }
                        }
                    }
                }


                // Both dialogs appear only when showerr is 1 and the fragment is attached; a
                // no-signal warning and a failure message can both appear for the same call.
                if (noSignal == true) {
                    if (showerr == 1) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.Info))
                                            .setMessage(getString(R.string.DeviceNoSignal))
                                            .setNegativeButton(getString(R.string.OK), null)
                                            .show();

                                }
                            });

                        }
                    }
                }
                if (success == false) {
                    if (showerr == 1) {
                        if (getActivity() != null) {
                            final String status = statusstring;

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.Info))
                                            .setMessage(status)
                                            .setNegativeButton(getString(R.string.OK), null)
                                            .show();

                                }
                            });

                        }
                    }
                }
            } else {

                // A reply that is not valid JSON is reported as no network connection, even when
                // showerr is 0.
                Log.d("DEVTEST", "DEVTEST:  server result: " + server_result);
                if (getActivity() != null) {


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
    }

    /**
     * Loads the scenario list on a new thread: it queries the server, rebuilds
     * lumaniApp.scenariolist_array from the reply, may append default rows, and redraws the grid
     * on the UI thread. The method returns as soon as the thread starts; onStart and the delete
     * message handler clear the list before calling it.
     */
    public void DoListScenario() {


        Thread dothread = new Thread(new Runnable() {
            public void run() {

                // Sends showTrueOnOff to the query as 0 or 1.
                int showTrueOnOffData = 0;
                if (showTrueOnOff == 1)
                    showTrueOnOffData = 1;


                String server_result = lumaniApp.SendQueryScenarioActionToServer("list", "", "", "", "", showTrueOnOffData);
                if (getActivity() == null)
                    return;
                boolean success = false;

                if (lumaniApp.connectionKind != 0) {
                    if (lumaniApp.isJSONValid(server_result)) {

                        Gson gson = new Gson();
                        LumaniApp.Gw_Response gwResponse = gson.fromJson(server_result, LumaniApp.Gw_Response.class);
                        if (gwResponse != null) {
                            // Only a list_local_schedule reply is used. An "error" status shows
                            // the gateway's message and leaves success false, so the NoDataFound
                            // dialog follows it as well.
                            if (gwResponse.cmd.compareTo("list_local_schedule") == 0) {
                                if (gwResponse.status.compareTo("error") == 0) {
                                    final String errmsg = gwResponse.error.msg;
                                    Runnable myRunnable = new Runnable() {
                                        public void run() {
                                            if (getActivity() != null) {


                                                new AlertDialog.Builder(getActivity())
                                                        .setTitle(getString(R.string.error))
                                                        .setMessage(errmsg)
                                                        .setNegativeButton(getString(R.string.OK), null)
                                                        .show();

                                            }
                                        }
                                    };
                                    mRedrawHandler.post(myRunnable);
                                } else {
                                    if (gwResponse.schedules != null) {
                                        // The list is cleared only when the reply carries a
                                        // schedules array; each schedule then becomes a new row,
                                        // added under the mutex.
                                        synchronized (lumaniApp.mutexReceiveScenarioList) {
                                            lumaniApp.scenariolist_array.clear();
                                        }
                                        for (int i = 0; i < gwResponse.schedules.size(); i++) {
                                            // The visible name joins the schedule id and the
                                            // schedule name, and the description holds the device
                                            // id. Each part is followed by a space and is skipped
                                            // when null, "N/A" or empty. Example: id "3", name
                                            // "S1" and dev_id "A1" give name "3 S1 " and
                                            // description "A1 ". scenarioname holds the id, which
                                            // the name checks compare against.
                                            GroupListArray scenariolist_array = new GroupListArray();
                                            scenariolist_array.name = "";
                                            if (gwResponse.schedules.get(i).schedule_id != null && gwResponse.schedules.get(i).schedule_id.compareTo("N/A") != 0 && gwResponse.schedules.get(i).schedule_id.compareTo("") != 0)
                                                scenariolist_array.name += (gwResponse.schedules.get(i).schedule_id + " ");
                                            if (gwResponse.schedules.get(i).schedule_name != null && gwResponse.schedules.get(i).schedule_name.compareTo("N/A") != 0 && gwResponse.schedules.get(i).schedule_name.compareTo("") != 0)
                                                scenariolist_array.name += (gwResponse.schedules.get(i).schedule_name + " ");
                                            scenariolist_array.description = "";
                                            if (gwResponse.schedules.get(i).dev_id != null && gwResponse.schedules.get(i).dev_id.compareTo("N/A") != 0 && gwResponse.schedules.get(i).dev_id.compareTo("") != 0)
                                                scenariolist_array.description += (gwResponse.schedules.get(i).dev_id + " ");
                                            scenariolist_array.scenarioname = gwResponse.schedules.get(i).schedule_id;
                                            scenariolist_array.schedule_name = gwResponse.schedules.get(i).schedule_name;
                                            scenariolist_array.schedule_id = gwResponse.schedules.get(i).schedule_id;
                                            scenariolist_array.dev_id = gwResponse.schedules.get(i).dev_id;
                                            scenariolist_array.ctrl = gwResponse.schedules.get(i).ctrl;
                                            scenariolist_array.freq = gwResponse.schedules.get(i).freq;
                                            scenariolist_array.hoursmin = gwResponse.schedules.get(i).hoursmin;
                                            scenariolist_array.level1 = gwResponse.schedules.get(i).level1;
                                            scenariolist_array.level2 = gwResponse.schedules.get(i).level2;
                                            scenariolist_array.level3 = gwResponse.schedules.get(i).level3;
                                            scenariolist_array.level4 = gwResponse.schedules.get(i).level4;
                                            synchronized (lumaniApp.mutexReceiveScenarioList) {
                                                lumaniApp.scenariolist_array.add(scenariolist_array);
                                            }
                                            success = true;
                                        }
                                    }
                                }
                            }
                        }
                        // On success, DoListAndUpdateArray merges device states on this same
                        // thread with dialogs off. The grid is redrawn here only when defaults are
                        // off, because the default branch below redraws in any case.
                        if (success) {
                            DoListAndUpdateArray(0, "", "");
                            if (haveDefaultScenario == 0 && getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } else {

                            if (getActivity() != null) {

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

                        // keepRealScenarioCount is taken before any placeholder is added. Each
                        // default name not already in the list gets a placeholder row with no
                        // device group and description "TEST"; checkScenarioNameExist skips a
                        // placeholder when the server already returned a row with that exact name.
                        keepRealScenarioCount = lumaniApp.scenariolist_array.size();
                        if (haveDefaultScenario == 1) {
                            for (int scenariocount = 0; scenariocount < lumaniApp.defaultScenarios.length; scenariocount++) {
                                if (checkScenarioNameExist(lumaniApp.defaultScenarios[scenariocount]) == false) {
                                    GroupListArray scenariolist_array = new GroupListArray();
                                    scenariolist_array.name = lumaniApp.defaultScenarios[scenariocount];
                                    scenariolist_array.description = "TEST";
                                    scenariolist_array.scenarioname = lumaniApp.defaultScenarios[scenariocount];
                                    scenariolist_array.devices_group = null;
                                    synchronized (lumaniApp.mutexReceiveScenarioList) {
                                        lumaniApp.scenariolist_array.add(scenariolist_array);
                                    }

                                }
                            }
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    } else {

                        Log.d("DEVTEST", "DEVTEST:  server result: " + server_result);
                        if (getActivity() != null) {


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
                } else {
                    // With connectionKind zero the reply must be a queryscenario action. The list
                    // is cleared and rebuilt only when scenarioResponseList is non-empty; a
                    // missing or empty list leaves the existing rows in place and shows
                    // NoDataFound.
                    if (lumaniApp.isJSONValid(server_result)) {

                        Gson gson = new Gson();
                        LumaniApp.Lumani_Gw_Response lumani_gwResponse = gson.fromJson(server_result, LumaniApp.Lumani_Gw_Response.class);
                        if (lumani_gwResponse.lumaniResponse.action.compareTo("queryscenario") == 0) {
                            Log.d("DEVTEST", "DEVTEST:  server response list - action: " + lumani_gwResponse.lumaniResponse.action + " cmd: " + lumani_gwResponse.lumaniResponse.cmd + " status: " + lumani_gwResponse.lumaniResponse.status);

                            if (lumani_gwResponse.scenarioResponseList != null) {
                                if (lumani_gwResponse.scenarioResponseList.size() != 0) {
                                    success = true;
                                    synchronized (lumaniApp.mutexReceiveScenarioList) {
                                        lumaniApp.scenariolist_array.clear();
                                    }
                                    for (int listcount = 0; listcount < lumani_gwResponse.scenarioResponseList.size(); listcount++) {
                                        GroupListArray scenariolist_array = new GroupListArray();
                                        scenariolist_array.name = lumani_gwResponse.scenarioResponseList.get(listcount).scenarioname;
                                        scenariolist_array.description = "TEST";
                                        scenariolist_array.scenarioname = lumani_gwResponse.scenarioResponseList.get(listcount).scenarioname;
                                        scenariolist_array.groupname = lumani_gwResponse.scenarioResponseList.get(listcount).groupname;
                                        scenariolist_array.eachdaytime = lumani_gwResponse.scenarioResponseList.get(listcount).eachdaytime;
                                        scenariolist_array.weekdaymask = lumani_gwResponse.scenarioResponseList.get(listcount).weekdaymask;
                                        scenariolist_array.action = lumani_gwResponse.scenarioResponseList.get(listcount).action;
                                        scenariolist_array.dimmlevel = lumani_gwResponse.scenarioResponseList.get(listcount).dimmlevel;
                                        scenariolist_array.colorlevel = lumani_gwResponse.scenarioResponseList.get(listcount).colorlevel;
                                        scenariolist_array.lux = lumani_gwResponse.scenarioResponseList.get(listcount).lux;
                                        scenariolist_array.activate = lumani_gwResponse.scenarioResponseList.get(listcount).activate;
                                        scenariolist_array.dimorlux = lumani_gwResponse.scenarioResponseList.get(listcount).dimorlux;

                                        // With showTrueOnOff 1 the row receives the devices_group
                                        // of the first group response whose groupname equals the
                                        // scenario's group, and checkOncondictionOfScenario later
                                        // reads it for the row's state.
                                        if (showTrueOnOff == 1) {
                                            if (lumani_gwResponse.groupResponseList != null) {
                                                if (lumani_gwResponse.groupResponseList.size() != 0) {
                                                    for (int listcount2 = 0; listcount2 < lumani_gwResponse.groupResponseList.size(); listcount2++) {
                                                        if (lumani_gwResponse.groupResponseList.get(listcount2).groupname.compareTo(lumani_gwResponse.scenarioResponseList.get(listcount).groupname) == 0) {
                                                            scenariolist_array.devices_group = lumani_gwResponse.groupResponseList.get(listcount2).devices_group;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Only the first scene of the scenario is kept, as
                                        // scenename and sceneid; do_report_scenario sends it back.
                                        if (lumani_gwResponse.scenarioResponseList.get(listcount).sceneResponseList != null) {
                                            if (lumani_gwResponse.scenarioResponseList.get(listcount).sceneResponseList.size() != 0) {
                                                scenariolist_array.scenename = lumani_gwResponse.scenarioResponseList.get(listcount).sceneResponseList.get(0).scenename;
                                                scenariolist_array.sceneid = lumani_gwResponse.scenarioResponseList.get(listcount).sceneResponseList.get(0).sceneid;
                                            }
                                        }
                                        synchronized (lumaniApp.mutexReceiveScenarioList) {
                                            lumaniApp.scenariolist_array.add(scenariolist_array);
                                        }
                                    }
                                    if (haveDefaultScenario == 0 && getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                viewAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }


                                }
                            }
                            if (success == false) {

                                if (getActivity() != null) {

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

                            // Repeats the placeholder step of the other branch, taking the count
                            // first so it reflects only rows from the server.
                            keepRealScenarioCount = lumaniApp.scenariolist_array.size();
                            if (haveDefaultScenario == 1) {
                                for (int scenariocount = 0; scenariocount < lumaniApp.defaultScenarios.length; scenariocount++) {
                                    if (checkScenarioNameExist(lumaniApp.defaultScenarios[scenariocount]) == false) {
                                        GroupListArray scenariolist_array = new GroupListArray();
                                        scenariolist_array.name = lumaniApp.defaultScenarios[scenariocount];
                                        scenariolist_array.description = "TEST";
                                        scenariolist_array.scenarioname = lumaniApp.defaultScenarios[scenariocount];
                                        scenariolist_array.devices_group = null;
                                        synchronized (lumaniApp.mutexReceiveScenarioList) {
                                            lumaniApp.scenariolist_array.add(scenariolist_array);
                                        }

                                    }
                                }
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            viewAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }
                    } else {

                        Log.d("DEVTEST", "DEVTEST:  server result: " + server_result);
                        if (getActivity() != null) {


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
            }
        });
        dothread.start();
    }

    /**
     * Toggles the row's device or device group on a new thread and merges the reported state back
     * into the list. The row is read by position when the thread runs, so the position must still
     * be valid then. With connectionKind nonzero the row must already have a device, which
     * onItemClick checks before calling.
     */
    public void do_group_all_onoff(final int position) {
        Thread dothread = new Thread(new Runnable() {
            public void run() {
                boolean success = false;
                String dev_id;

                // The row's group name is sent as the target, and the device id is added only when
                // connectionKind is nonzero.
                dev_id = lumaniApp.scenariolist_array.get(position).groupname;

                String action = "on";
                // Code 0 sends "on", and every other code sends "off". Example: two devices with
                // states "1" and "0" and nonzero signal give code 2, so a tap turns the group off.
                if (checkOncondictionOfScenario(position) == 0)
                    action = "on";
                else
                    action = "off";

                String deviceID = "";
                if (lumaniApp.connectionKind != 0)
                    deviceID = lumaniApp.scenariolist_array.get(position).device.deviceid;
                String server_result = lumaniApp.SendOnOffGroupActionToServer(action, dev_id, "", deviceID, 0);
                if (getActivity() == null)
                    return;
                if (lumaniApp.connectionKind != 0) {
                    if (lumaniApp.isJSONValid(server_result)) {

                        Gson gson = new Gson();
                        LumaniApp.Gw_Response gwResponse = gson.fromJson(server_result, LumaniApp.Gw_Response.class);
                        if (gwResponse != null) {
                            // On a do_onoff reply, the first reported device that has a usable
                            // state and the sent device id replaces the device object on every row
                            // with that dev_id. The grid is then redrawn and the loop stops.
                            if (gwResponse.cmd.compareTo("do_onoff") == 0) {
                                if (gwResponse.status.compareTo("error") == 0) {
                                    final String errmsg = gwResponse.error.msg;
                                    Runnable myRunnable = new Runnable() {
                                        public void run() {
                                            if (getActivity() != null) {


                                                new AlertDialog.Builder(getActivity())
                                                        .setTitle(getString(R.string.error))
                                                        .setMessage(errmsg)
                                                        .setNegativeButton(getString(R.string.OK), null)
                                                        .show();
                                            }

                                        }
                                    };
                                    mRedrawHandler.post(myRunnable);
                                } else {
                                    if (gwResponse.devices != null) {
                                        for (int i = 0; i < gwResponse.devices.size(); i++) {
                                            if (gwResponse.devices.get(i).signalstrength.compareTo("0") != 0) {
                                                String stateValue = gwResponse.devices.get(i).state;
                                                if (stateValue == null || stateValue.compareTo("N/A") == 0 || stateValue.compareTo("") == 0)
                                                    continue;
                                                if (lumaniApp.scenariolist_array != null && lumaniApp.scenariolist_array.size() != 0) {
                                                    if (deviceID.compareTo(gwResponse.devices.get(i).deviceid) == 0) {
                                                        for (int k = 0; k < lumaniApp.scenariolist_array.size(); k++) {
                                                            if (lumaniApp.scenariolist_array.get(k).dev_id != null && lumaniApp.scenariolist_array.get(k).dev_id.compareTo(deviceID) == 0) {
                                                                lumaniApp.scenariolist_array.get(k).device = gwResponse.devices.get(i);
                                                            }
                                                        }
                                                        if (getActivity() != null) {

                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    viewAdapter.notifyDataSetChanged();
                                                                }
                                                            });

                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    if (lumaniApp.isJSONValid(server_result)) {
                        LumaniApp.Lumani_Gw_Response lumani_gwResponse = gson.fromJson(server_result, LumaniApp.Lumani_Gw_Response.class);

                        // Success needs an onoffgroup action with status Done. Each device in
                        // every row's group then takes the state of the first device with the same
                        // id in any returned group, and the updated flag leaves both inner loops
                        // at that first match. Entries or ids that are null are skipped.
                        if (lumani_gwResponse.lumaniResponse.action.compareTo("onoffgroup") == 0 && lumani_gwResponse.lumaniResponse.status.compareTo("Done") == 0) {
                            success = true;
                        }
                        if (success) {
                            if (lumaniApp.scenariolist_array != null && lumaniApp.scenariolist_array.size() != 0) {
                                for (int k = 0; k < lumaniApp.scenariolist_array.size(); k++) {
                                    if (lumaniApp.scenariolist_array.get(k).devices_group == null || lumaniApp.scenariolist_array.get(k).devices_group.size() == 0)
                                        continue;
                                    for (int k2 = 0; k2 < lumaniApp.scenariolist_array.get(k).devices_group.size(); k2++) {
                                        if (lumani_gwResponse.groupResponseList == null || lumani_gwResponse.groupResponseList.size() == 0)
                                            break;
                                        boolean updated = false;
                                        for (int i = 0; i < lumani_gwResponse.groupResponseList.size(); i++) {
                                            if (lumani_gwResponse.groupResponseList.get(i).devices_group == null || lumani_gwResponse.groupResponseList.get(i).devices_group.size() == 0)
                                                continue;
                                            for (int i2 = 0; i2 < lumani_gwResponse.groupResponseList.get(i).devices_group.size(); i2++) {
                                                if (lumaniApp.scenariolist_array.get(k).devices_group.get(k2).devices != null && lumaniApp.scenariolist_array.get(k).devices_group.get(k2).devices.deviceid != null && lumani_gwResponse.groupResponseList.get(i).devices_group.get(i2).devices != null && lumani_gwResponse.groupResponseList.get(i).devices_group.get(i2).devices.deviceid != null) {
                                                    if (lumaniApp.scenariolist_array.get(k).devices_group.get(k2).devices.deviceid.compareTo(lumani_gwResponse.groupResponseList.get(i).devices_group.get(i2).devices.deviceid) == 0) {
                                                        lumaniApp.scenariolist_array.get(k).devices_group.get(k2).devices.state = lumani_gwResponse.groupResponseList.get(i).devices_group.get(i2).devices.state;
                                                        updated = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (updated)
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    } else
                        success = false;
                    if (success && getActivity() != null) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                }


            }
        });
        dothread.start();
    }

    /**
     * Deletes scenarios on a new thread. An empty or null name deletes every row whose check field
     * is 1, and any other name deletes just that scenario. With connectionKind nonzero, each
     * request entry carries the schedule id in its lux field. Nothing is sent when no entry was
     * collected.
     */
    public void do_scenario_delete(final String selectScenarioName) {
        Thread dothread = new Thread(new Runnable() {
            public void run() {
                boolean success = false;
                List<LumaniApp.Scenario_Response> removeScenarioList = new ArrayList<LumaniApp.Scenario_Response>();
                if (selectScenarioName == null || selectScenarioName.compareTo("") == 0) {
                    for (int i = 0; i < lumaniApp.scenariolist_array.size(); i++) {

                        if (lumaniApp.scenariolist_array.get(i).check == 1) {
                            String sname = lumaniApp.scenariolist_array.get(i).scenarioname;
                            LumaniApp.Scenario_Response scenario = lumaniApp.new Scenario_Response();
                            scenario.scenarioname = sname;

                            if (lumaniApp.connectionKind != 0) {
                                scenario.lux = lumaniApp.scenariolist_array.get(i).schedule_id;
                            }

                            removeScenarioList.add(scenario);
                        }
                    }
                } else {
                    LumaniApp.Scenario_Response scenario = lumaniApp.new Scenario_Response();
                    scenario.scenarioname = selectScenarioName;
                    removeScenarioList.add(scenario);
                }

                if (removeScenarioList.size() != 0) {
                    // The list goes to the same sender that do_report_scenario uses, here with
                    // mode 2.
                    String server_result = lumaniApp.SendReportScenarioActionToServer(removeScenarioList, 2);
                    if (getActivity() == null)
                        return;
                    Gson gson = new Gson();
                    if (lumaniApp.connectionKind != 0) {
                        if (lumaniApp.isJSONValid(server_result)) {
                            LumaniApp.Gw_Response gwResponse = gson.fromJson(server_result, LumaniApp.Gw_Response.class);
                            if (gwResponse != null) {
                                if (gwResponse.cmd.compareTo("del_local_schedule") == 0) {
                                    if (gwResponse.status.compareTo("success") == 0) {
                                        success = true;
                                    }
                                }
                            }
                        }
                    } else {
                        if (lumaniApp.isJSONValid(server_result)) {
                            LumaniApp.Lumani_Gw_Response lumani_gwResponse = gson.fromJson(server_result, LumaniApp.Lumani_Gw_Response.class);

                            if (lumani_gwResponse.lumaniResponse.action.compareTo("reportscenario") == 0 && lumani_gwResponse.lumaniResponse.status.compareTo("Done") == 0) {
                                success = true;
                            }
                        }
                    }
                }
                // After a confirmed delete, the clear-and-reload is handed to scenarioListHandler
                // instead of running on this worker thread. A failed delete leaves the list as it
                // is and shows nothing.
                if (success)
                    SendDoClearListScenarioMessage();
                return;
            }
        });
        dothread.start();
    }

    /**
     * Flips the activation of a timed scenario on the server and, only once the server confirms,
     * in the local row. showmsg 1 shows the outcome in a dialog; onItemClick passes 0.
     */
    public void do_report_scenario(final int position, final int showmsg) {
        Thread dothread = new Thread(new Runnable() {
            public void run() {

                List<LumaniApp.Scenario_Response> reportScenarioList = new ArrayList<LumaniApp.Scenario_Response>();

                LumaniApp.Scenario_Response scenario = lumaniApp.new Scenario_Response();

                // activate 1 becomes 0, and any other value, including 0, becomes 1.
                int activate = 0;
                if (lumaniApp.scenariolist_array.get(position).activate == 1) {
                    activate = 0;

                } else {
                    activate = 1;
                }
                scenario.activate = (byte) activate;
                scenario.scenarioname = lumaniApp.scenariolist_array.get(position).scenarioname;
                scenario.groupname = lumaniApp.scenariolist_array.get(position).groupname;
                scenario.eachdaytime = lumaniApp.scenariolist_array.get(position).eachdaytime;
                scenario.weekdaymask = lumaniApp.scenariolist_array.get(position).weekdaymask;
                scenario.action = lumaniApp.scenariolist_array.get(position).action;
                scenario.dimmlevel = lumaniApp.scenariolist_array.get(position).dimmlevel;
                scenario.colorlevel = lumaniApp.scenariolist_array.get(position).colorlevel;
                scenario.lux = lumaniApp.scenariolist_array.get(position).lux;
                scenario.dimorlux = lumaniApp.scenariolist_array.get(position).dimorlux;

                // The request carries the row's one stored scene as a single-entry scene list; its
                // fields may be null when the row had no scenes.
                List<LumaniApp.Scene_Response> sceneResponseList = new ArrayList<LumaniApp.Scene_Response>();
                LumaniApp.Scene_Response scene = lumaniApp.new Scene_Response();

                scene.scenename = lumaniApp.scenariolist_array.get(position).scenename;
                scene.sceneid = lumaniApp.scenariolist_array.get(position).sceneid;
                sceneResponseList.add(scene);
                scenario.sceneResponseList = sceneResponseList;

                reportScenarioList.add(scenario);
                // resultCode stays 0xFF unless the reply is a reportscenario action with status
                // Done and flag 1. Only then is the new activate value written to the row and the
                // grid redrawn.
                int resultCode = 0xFF;
                String server_result = lumaniApp.SendReportScenarioActionToServer(reportScenarioList, 1);
                if (getActivity() == null)
                    return;
                Gson gson = new Gson();
                if (lumaniApp.isJSONValid(server_result)) {
                    LumaniApp.Lumani_Gw_Response lumani_gwResponse = gson.fromJson(server_result, LumaniApp.Lumani_Gw_Response.class);
                    if (lumani_gwResponse.lumaniResponse.action.compareTo("reportscenario") == 0) {
                        String statusstring = getString(R.string.SaveScheduleFail);
                        if (lumani_gwResponse.lumaniResponse.status.compareTo("Done") == 0) {
                            if (lumani_gwResponse.lumaniResponse.flag == 1) {
                                statusstring = getString(R.string.SaveScheduleSuccess);
                                resultCode = 0;
                            }
                        }
                        if (showmsg == 1) {
                            final String message = statusstring;
                            Runnable myRunnable = new Runnable() {
                                public void run() {
                                    if (getActivity() != null) {


                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.error))
                                                .setMessage(message)
                                                .setNegativeButton(getString(R.string.OK), null)
                                                .show();

                                    }
                                }
                            };
                            mRedrawHandler.post(myRunnable);

                        }
                    }
                } else {
                    if (showmsg == 1) {
                        if (getActivity() != null) {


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

                if (resultCode == 0) {
                    lumaniApp.scenariolist_array.get(position).activate = (byte) activate;
                    if (getActivity() != null) {


                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                }
            }
        });
        dothread.start();
    }

    /**
     * True only when a row has exactly this scenario name and its state code is not 255. With
     * connectionKind zero and showTrueOnOff 0, code 255 marks default names, so default rows do
     * not count. The argument must not be null, and String.compareTo throws NullPointerException
     * for a row with a null scenarioname.
     */
    public boolean checkScenarioNameExistExsiveDefault(String oldScenarioName) {
        if (lumaniApp.scenariolist_array == null || lumaniApp.scenariolist_array.size() == 0)
            return false;
        for (int i = 0; i < lumaniApp.scenariolist_array.size(); i++) {
            if (oldScenarioName.compareTo(lumaniApp.scenariolist_array.get(i).scenarioname) == 0) {
                int checkcode = checkOncondictionOfScenario(i);
                if (checkcode != 255)
                    return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive name search over the shared list; DoListScenario uses it to skip
     * placeholder rows whose names already exist.
     */
    public boolean checkScenarioNameExist(String oldScenarioName) {
        if (lumaniApp.scenariolist_array == null || lumaniApp.scenariolist_array.size() == 0)
            return false;
        for (int i = 0; i < lumaniApp.scenariolist_array.size(); i++) {
            if (oldScenarioName.compareTo(lumaniApp.scenariolist_array.get(i).scenarioname) == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Maps a row to the state code shared by getView and onItemClick. In the group count, 0 means
     * none on, 1 all counted devices on and 2 some on; the other codes are 240 for result errors,
     * 241 for states without on/off and 255 when there is nothing to judge. checkposition must lie
     * within the list, or get throws.
     */
    public int checkOncondictionOfScenario(int checkposition) {
        int returnValue = 255;

        // With connectionKind nonzero the row's single device decides: state "1" gives 1, "0"
        // gives 0, and any other state gives 241. Without a dev_id, a device or a state, a nonzero
        // resultcode gives 240 and a zero one keeps 255.
        if (lumaniApp.connectionKind != 0) {
            if (lumaniApp.scenariolist_array == null || lumaniApp.scenariolist_array.size() == 0 || lumaniApp.scenariolist_array.get(checkposition) == null) {
                returnValue = 255;


            } else if (lumaniApp.scenariolist_array.get(checkposition).dev_id == null) {

                if (lumaniApp.scenariolist_array.get(checkposition).resultcode != 0)
                    returnValue = 240;

            } else if (lumaniApp.scenariolist_array.get(checkposition).device == null) {

                if (lumaniApp.scenariolist_array.get(checkposition).resultcode != 0)
                    returnValue = 240;

            } else {
                if (lumaniApp.scenariolist_array.get(checkposition).device.state == null) {


                    if (lumaniApp.scenariolist_array.get(checkposition).resultcode != 0)
                        returnValue = 240;

                } else if (lumaniApp.scenariolist_array.get(checkposition).device.state.compareTo("1") != 0 && lumaniApp.scenariolist_array.get(checkposition).device.state.compareTo("0") != 0) {

                    returnValue = 241;

                } else if (lumaniApp.scenariolist_array.get(checkposition).device.state.compareTo("1") == 0)
                    returnValue = 1;
                else if (lumaniApp.scenariolist_array.get(checkposition).device.state.compareTo("0") == 0) {
                    returnValue = 0;

                }
            }
        } else {
            // While showTrueOnOff is 0 no device state is read. checkcode drops from 0xFF to 0xFE
            // only when haveDefaultScenario is 1 and the name equals a default name, so those rows
            // give 255 and all others give 0.
            if (showTrueOnOff == 0) {
                int i;
                int checkcode = 0xFF;

                String scenarioname = "";

                if (haveDefaultScenario == 1) {
                    scenarioname = lumaniApp.scenariolist_array.get(checkposition).scenarioname;
                    for (i = 0; i < lumaniApp.defaultScenarios.length; i++) {
                        if (lumaniApp.defaultScenarios[i].compareTo(scenarioname) == 0) {
                            checkcode -= 1;
                            break;
                        }
                    }

                }
                if (checkcode == 0xFE)
                    return 255;
                else
                    return 0;

            }
            if (lumaniApp.scenariolist_array == null || lumaniApp.scenariolist_array.size() == 0 || lumaniApp.scenariolist_array.get(checkposition) == null || lumaniApp.scenariolist_array.get(checkposition).devices_group == null || lumaniApp.scenariolist_array.get(checkposition).devices_group.size() == 0) {
                returnValue = 255;
            } else {
                // Each device counts once. A nonzero resultcode counts as an error, a state other
                // than "0" or "1" as lacking on/off, and state "1" with signal strength not "0" as
                // on. returnValue is rewritten on every pass, so the last pass, with the complete
                // on count, decides between 0, 1 and 2. Example: states "1", "1" and "0", all with
                // signal, give 2 of 3 on, so the code is 2.
                int groupcount = lumaniApp.scenariolist_array.get(checkposition).devices_group.size();
                int deviceerrorcount = 0;
                int deviceonnocount = 0;
                int devicecount = 0;
                int i;

                for (i = 0; i < groupcount; i++) {
                    if (lumaniApp.scenariolist_array.get(checkposition).devices_group.get(i).devices.resultcode != 0)
                        deviceerrorcount++;
                    else if (lumaniApp.scenariolist_array.get(checkposition).devices_group.get(i).devices.state.compareTo("0") != 0 && lumaniApp.scenariolist_array.get(checkposition).devices_group.get(i).devices.state.compareTo("1") != 0)
                        deviceonnocount++;
                    else {
                        String stateValue = lumaniApp.scenariolist_array.get(checkposition).devices_group.get(i).devices.state;
                        if (stateValue != null && stateValue.compareTo("1") == 0) {
                            if (lumaniApp.scenariolist_array.get(checkposition).devices_group.get(i).devices.signalstrength.compareTo("0") != 0)
                                devicecount++;
                        }

                    }


                    if (devicecount == 0) {
                        returnValue = 0;
                    } else if (devicecount == groupcount) {
                        returnValue = 1;
                    } else {
                        returnValue = 2;
                    }

                }
                // 240 replaces that result only when every device had an error, and 241 only when
                // every device lacked an on/off state.
                if (deviceerrorcount == groupcount) {
                    returnValue = 240;
                } else if (deviceonnocount == groupcount) {
                    returnValue = 241;

                }
            }
        }
        return returnValue;
    }

    /**
     * Sends an incoming message to scenarioListHandler with its primitive as the what value; the
     * handler acts only on GROUPLIST_DOCLEAR_LIST_SCENARIO.
     */
    public void scenarioListPutMessage(ScenarioListIncomingMsg msg) {
        Message message = new Message();
        message.what = msg.primitive;
        message.obj = msg;
        scenarioListHandler.sendMessage(message);

    }

    /**
     * Lets worker threads ask the handler's thread to clear and reload the list.
     */
    public void SendDoClearListScenarioMessage() {
        ScenarioListIncomingMsg message_data = new ScenarioListIncomingMsg();
        message_data.primitive = 0;
        Message message = new Message();
        message.what = GROUPLIST_DOCLEAR_LIST_SCENARIO;
        message.obj = message_data;
        scenarioListHandler.sendMessage(message);
    }

    /**
     * Built with the no-argument Handler constructor, which binds to the looper of the thread that
     * creates the fragment, so the clear and reload start there; DoListScenario then starts its
     * own thread for the server call.
     */
    protected Handler scenarioListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GROUPLIST_DOCLEAR_LIST_SCENARIO) {
                ClearListScenario();
                DoListScenario();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("Fragment ListScenario", "onAttach");
    }

    /**
     * Each time the fragment starts, the list is emptied and loaded again from the server, so
     * returning from ScenarioRuleActivity shows fresh data.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment ListScenario", "onStart");

        ClearListScenario();
        DoListScenario();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Fragment ListScenario", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Fragment ListScenario", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment ListScenario", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Fragment ListScenario", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the running flag that onActivityCreated set.
        lumaniApp.alreadyRunScenarioListFragment = 0;
        Log.d("Fragment ListScenario", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment ListScenario", "onDetach");
    }


    @Override
    public void onClick(View view) {
    }

    /**
     * hidflag 1 enters selection mode (hidMenu 0), and any other value leaves it (hidMenu 1).
     * invalidateOptionsMenu makes onCreateOptionsMenu rebuild the items. getActivity() must not be
     * null here.
     */
    public void ifShowMenu(int hidflag) {
        if (hidflag == 1) {
            hidMenu = 0;
        } else {
            hidMenu = 1;
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The menu is cleared and inflated again on each call. In selection mode (hidMenu 0) every
     * item except group_edit_minus is visible; otherwise only group_edit_minus is.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.fragment_group, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

        if (hidMenu == 0) {

            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == R.id.group_edit_minus)
                    menu.getItem(i).setVisible(false);
                else
                    menu.getItem(i).setVisible(true);
            }
        } else {
            for (int i = 0; i < menu.size(); i++) {

                if (menu.getItem(i).getItemId() == R.id.group_edit_minus)
                    menu.getItem(i).setVisible(true);
                else
                    menu.getItem(i).setVisible(false);
            }
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Cancel leaves selection mode and hides the check boxes; the redraw is posted, so it
            // runs after this callback returns.
            case R.id.group_edit_cancel:


                ifShowMenu(0);
                showCheckBox = 0;
                {
                    final Runnable myRunnable = new Runnable() {
                        public void run() {
                            viewAdapter.notifyDataSetChanged();
                        }
                    };
                    mRedrawHandler.post(myRunnable);
                }

                return true;
            // Delete asks for confirmation first. OK leaves selection mode and calls
            // do_scenario_delete with an empty name, which removes every row whose check field is
            // 1; Cancel only closes the dialog.
            case R.id.group_edit_delete:

                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(getString(R.string.Notice));
                alertDialog.setMessage(getString(R.string.IfDeleteSelect));
                alertDialog.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ifShowMenu(0);
                        showCheckBox = 0;
                        {
                            final Runnable myRunnable = new Runnable() {
                                public void run() {
                                    viewAdapter.notifyDataSetChanged();
                                }
                            };
                            mRedrawHandler.post(myRunnable);
                        }
                        do_scenario_delete("");

                        dialog.cancel();
                    }
                });
                alertDialog.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();


                return true;
            // The minus item enters selection mode. Every check field is reset to 0 before the
            // check boxes appear, so no earlier selection is carried into a delete.
            case R.id.group_edit_minus:
                ifShowMenu(1);
                for (int i = 0; i < lumaniApp.scenariolist_array.size(); i++)
                    lumaniApp.scenariolist_array.get(i).check = 0;
                showCheckBox = 1;
                {
                    final Runnable myRunnable = new Runnable() {
                        public void run() {
                            viewAdapter.notifyDataSetChanged();
                        }
                    };
                    mRedrawHandler.post(myRunnable);
                }
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


}
