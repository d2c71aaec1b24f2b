/*
 * Shows a dialog-style window with up to three text lines, an optional image, up to three action
 * buttons, two labelled edit fields with side buttons, and a list of checkable rows backed by
 * lumaniApp.multiselectlist_array. The caller sets it up through intent extras, and any string
 * extra left null hides its widget. Ticking a row writes its check value straight into the shared
 * list entry, so the selections are kept in that list, not in the result intent. The result intent
 * carries a message, a button code and both edit texts. The first edit button fills
 * singleselectlist_array from the app's edit-select arrays and opens SingleSelectActivity with
 * request code 1. When that activity returns result 1, onActivityResult puts the chosen name into
 * the first edit field.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvirel.goodcommlibrary.Log;

public class MultiSelectActivity extends Activity
        implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener{
    private static String logtag = "MultiSelect";
    /**
     * 0 hides the image; any other value shows the fixed drawable.
     */
    public int showimage;
    public String text1;
    public String text2;
    public String text3;
    /**
     * Read from the extras, but finishWithResult ignores it: that method's own parameter of the
     * same name sets the returned code.
     */
    public int result;
    public int ch_id;
    public String ok1str;
    public String ok2str;
    public String cancelStr;
    public String editstr;
    public String labeleditstr;
    public String editstr2;
    public String labeleditstr2;
    public String buttoneditstr2;
    public String buttoneditstr;
    /**
     * Both fields are filled from the edit fields only when finishWithResult runs.
     */
    public String retEdit;
    public String retEdit2;
    /**
     * Application object that owns the shared lists this activity reads and writes.
     */
    LumaniApp lumaniApp;

    TextView multiselect_text1;
    TextView multiselect_text2;
    TextView multiselect_text3;
    TextView multiselect_labeledit;
    TextView multiselect_labeledit2;
    Button multiselect_buttonedit;
    Button multiselect_buttonedit2;
    EditText multiselect_textedit;
    EditText multiselect_textedit2;

    private ListView  multiselect_detail_record;
    private ViewAdapter viewAdapter;

    private AdapterView.OnItemClickListener detailrecordListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            finishWithResult("Cancel", 0);
        }
    };

    /**
     * Every exit path ends here: cancel returns result 0 with message "Cancel", and the two OK
     * buttons return 1 and 2 with message "OK". The result extras always carry the texts of both
     * edit fields.
     */
    private void finishWithResult(String message, int result) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putInt("result", result);
        // A GONE EditText can still be read, so a hidden field returns its initial editstr, or ""
        // when that extra was null.
        retEdit = multiselect_textedit.getText().toString();
        bundle.putString("retEdit", retEdit);
        retEdit2 = multiselect_textedit2.getText().toString();
        bundle.putString("retEdit2", retEdit2);
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        // The result code is RESULT_OK even on cancel, so callers must tell cancel apart by the
        // "result" extra being 0.
        setResult(RESULT_OK, mIntent);
        finish();
    }

    private View.OnClickListener cancelListener = new View.OnClickListener () {
        public void onClick(View v) {
            finishWithResult("Cancel", 0);
        }
    };
    private View.OnClickListener ok1Listener = new View.OnClickListener () {
        public void onClick(View v) {
            finishWithResult("OK", 1);
        }
    };
    private View.OnClickListener ok2Listener = new View.OnClickListener () {
        public void onClick(View v) {
            finishWithResult("OK", 2);
        }
    };

    /**
     * A missing int key reads as 0 and a missing string key as null. onCreate later hides each
     * widget whose string is null. The cancel label is read under the lower-case key "cancelstr".
     */
    void GetExtrasFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if(extras != null) {
            showimage = extras.getInt("showimage");
            text1 = extras.getString("text1");
            text2 = extras.getString("text2");
            text3 = extras.getString("text3");
            result = extras.getInt("result");
            ch_id = extras.getInt("ch_id");
            ok1str = extras.getString("ok1str");
            ok2str = extras.getString("ok2str");
            cancelStr = extras.getString("cancelstr");
            editstr = extras.getString("editstr");
            labeleditstr = extras.getString("labeleditstr");
            buttoneditstr = extras.getString("buttoneditstr");
            editstr2 = extras.getString("editstr2");
            buttoneditstr2 = extras.getString("buttoneditstr2");
            labeleditstr2 = extras.getString("labeleditstr2");
        }
    }

    /**
     * onCreate blanks these views and calls this method last. onNewIntent calls it again, so a
     * re-delivered intent changes only these three lines; buttons, edit fields and visibility keep
     * the state onCreate gave them.
     */
    public void ShowView() {
        multiselect_text1.setText(text1);
        multiselect_text2.setText(text2);
        multiselect_text3.setText(text3);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the value buttoneditListener passes as the result argument.
        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                Bundle bundle = data.getExtras();
                bundle.getString("message");
                String strName = bundle.getString("retItemName");
                int result = bundle.getInt("result");
                // Only a result of 1 copies the chosen name. Any other code, such as a cancel,
                // leaves the edit field as it was.
                if (result == 1) {
                    multiselect_textedit.setText(strName);
                }
            }
        }

    }

    /**
     * The result argument becomes the request code for startActivityForResult. The extras always
     * send result 0 and ch_id 0, whatever the caller passed.
     */
    public void StartButtonEditSlectActivity(int showimage, String text1, String text2, String text3, int result,
                                              String ok1str, String ok2str, String cancelstr, String labeleditstr,
                                              String buttoneditstr, String editstr, String labeleditstr2,
                                              String buttoneditstr2, String editstr2, int showCheckBox) {
        Intent subv = new Intent(this.getApplicationContext(), SingleSelectActivity.class);
        subv.putExtra("showimage", showimage);
        subv.putExtra("text1", text1);
        subv.putExtra("text2",text2);
        subv.putExtra("text3", text3);
        subv.putExtra("result", 0);
        subv.putExtra("ch_id", 0);
        subv.putExtra("ok1str", ok1str);
        subv.putExtra("ok2str", ok2str);
        subv.putExtra("cancelstr", cancelstr);
        subv.putExtra("editstr", editstr);
        subv.putExtra("labeleditstr", labeleditstr);
        subv.putExtra("editstr2", editstr2);
        subv.putExtra("buttoneditstr", buttoneditstr);
        subv.putExtra("buttoneditstr2", buttoneditstr2);
        subv.putExtra("showCheckBox", showCheckBox);

        // If SingleSelectActivity is already on top, SINGLE_TOP delivers this intent to it through
        // onNewIntent. Otherwise CLEAR_TOP removes any activities stacked above an existing
        // instance.
        subv.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivityForResult(subv, result);
    }
    public void onNewIntent(Intent intent) {
        Log.d("DEVTEST", "DEVTEST: MultiSelect onNewIntent");
        GetExtrasFromIntent(intent);
        ShowView();

    }

    /**
     * SingleSelectActivity reads its rows from singleselectlist_array, so that list is rebuilt
     * from scratch before the activity starts.
     */
    private View.OnClickListener buttoneditListener = new View.OnClickListener () {
        public void onClick(View v) {
            int i;

            // push the multi select to single select
            lumaniApp.singleselectlist_array.clear();
            // The name and image arrays are read in parallel, so the image array must be at least
            // as long as the name array, or the loop throws ArrayIndexOutOfBoundsException.
            for (i = 0; i < lumaniApp.multiselect_edit_select_string.length; i++) {
                GwListArray gwListArray = new GwListArray();
                gwListArray.name = lumaniApp.multiselect_edit_select_string[i] ;
                gwListArray.imageId = lumaniApp.multiselect_edit_select_imageid[i];
                lumaniApp.singleselectlist_array.add(gwListArray);
            }
            // Only a title line and a cancel label are given. Request code 1 routes the answer to
            // onActivityResult.
            StartButtonEditSlectActivity(0, null, null,
                    getString(R.string.Select) + " " + getString(R.string.Name),
                    1, null, null, getString(R.string.Cancel), null, null,
                    null, null, null, null, 0);
        }

    };

    private View.OnClickListener buttonedit2Listener = new View.OnClickListener () {
        public void onClick(View v) {

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

        setContentView(R.layout.activity_multi_select);

        lumaniApp = (LumaniApp)this.getApplicationContext();

        // NOT_TOUCH_MODAL passes touches outside this window to the windows behind it.
        // WATCH_OUTSIDE_TOUCH also sends this activity an ACTION_OUTSIDE event for them, which
        // onTouchEvent handles.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        Intent intent = getIntent();
        if(intent != null) {
            GetExtrasFromIntent(intent);
        }

        Button button;
        button = (Button)findViewById(R.id.multiselect_buttoncancel);
        button.setOnClickListener(cancelListener);
        // The label is set even when null, and the button is then hidden. The same pattern repeats
        // for each optional widget below.
        button.setText(cancelStr);
        if (cancelStr == null) {
            button.setVisibility(View.GONE);
        }
        button = (Button)findViewById(R.id.multiselect_buttonok1);
        button.setOnClickListener(ok1Listener);
        button.setText(ok1str);
        if (ok1str == null) {
            button.setVisibility(View.GONE);
        }
        button = (Button)findViewById(R.id.multiselect_buttonok2);
        button.setOnClickListener(ok2Listener);
        button.setText(ok2str);
        if (ok2str == null) {
            button.setVisibility(View.GONE);
        }
        ImageView imageview = (ImageView)findViewById(R.id.multiselectimage);
        if (showimage == 0) {
            imageview.setVisibility(View.GONE);
        } else {
            imageview.setImageDrawable(getResources().getDrawable(R.drawable.lumaware));
        }
        multiselect_text1 = (TextView)findViewById(R.id.multiselect_text1);
        // Blanked here, then filled by ShowView at the end of onCreate. A null text still hides
        // its view.
        multiselect_text1.setText("");
        if (text1 == null) {
            multiselect_text1.setVisibility(View.GONE);
        }

        multiselect_text2 = (TextView)findViewById(R.id.multiselect_text2);
        multiselect_text2.setText("");
        if (text2 == null) {
            multiselect_text2.setVisibility(View.GONE);
        }
        multiselect_text3 = (TextView)findViewById(R.id.multiselect_text3);
        multiselect_text3.setText("");
        if (text3 == null) {
            multiselect_text3.setVisibility(View.GONE);
        }
        multiselect_labeledit = (TextView)findViewById(R.id.multiselect_labeledit);
        multiselect_labeledit.setText(labeleditstr);
        if (labeleditstr == null) {
            multiselect_labeledit.setVisibility(View.GONE);
        }
        multiselect_buttonedit = (Button)findViewById(R.id.multiselect_buttonedit);
        multiselect_buttonedit.setText(buttoneditstr);
        multiselect_buttonedit.setOnClickListener(buttoneditListener);
        if (buttoneditstr == null) {
            multiselect_buttonedit.setVisibility(View.GONE);
        }
        multiselect_textedit = (EditText)findViewById(R.id.multiselect_textedit);
        multiselect_textedit.setText(editstr);
        if (editstr == null) {
            multiselect_textedit.setVisibility(View.GONE);
        }

        multiselect_labeledit2 = (TextView)findViewById(R.id.multiselect_labeledit2);
        multiselect_labeledit2.setText(labeleditstr2);
        if (labeleditstr2 == null) {
            multiselect_labeledit2.setVisibility(View.GONE);
        }
        multiselect_buttonedit2 = (Button)findViewById(R.id.multiselect_buttonedit2);
        multiselect_buttonedit2.setOnClickListener(buttonedit2Listener);
        multiselect_buttonedit2.setText(buttoneditstr2);
        if (buttoneditstr2 == null) {
            multiselect_buttonedit2.setVisibility(View.GONE);
        }
        multiselect_textedit2 = (EditText)findViewById(R.id.multiselect_textedit2);
        multiselect_textedit2.setText(editstr2);
        if (editstr2 == null) {
            multiselect_textedit2.setVisibility(View.GONE);
        }

        // The adapter reads lumaniApp.multiselectlist_array, which must be filled before this
        // activity starts for rows to appear.
        multiselect_detail_record = (ListView) findViewById(R.id.multiselect_detail_record);
        viewAdapter = new ViewAdapter(this);
        multiselect_detail_record.setAdapter(viewAdapter);
        multiselect_detail_record.setOnItemSelectedListener(this);
        multiselect_detail_record.setOnItemClickListener(this);
        ShowView();
    }

    /**
     * ACTION_OUTSIDE only reaches here because of the WATCH_OUTSIDE_TOUCH flag set in onCreate.
     * Other touches return false.
     */
    public boolean onTouchEvent(MotionEvent touchevent)
    {
        // only touches outside the dialog window are consumed
        return touchevent.getAction() == MotionEvent.ACTION_OUTSIDE;
    }


    @Override
    protected void onStart() {
        Log.d(logtag , "onStart() MultiSelect called");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(logtag, "onResume() MultiSelect called");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(logtag, "onPause() MultiSelect called");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(logtag, "onStop() MultiSelect called");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(logtag, "onDestroy() MultiSelect  called");
        super.onDestroy();
    }
    public void onItemSelected(AdapterView<?> parent,
                               View view, int pos, long id) {
        return;

    }
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


    }

    /**
     * Adapter showing each multi-select entry as a title, a description and a check box.
     */
    private class ViewAdapter extends BaseAdapter {

        private Context context;

        public ViewAdapter(Context context) {
            this.context = context;
        }

        /**
         * A null shared list counts as zero rows, so the ListView shows nothing.
         */
        public int getCount() {
            if (lumaniApp.multiselectlist_array == null) {
                return 0;
            }
            return lumaniApp.multiselectlist_array.size();
        }

        /**
         * Returns null when the list is null and "" when the position is past the end. Otherwise
         * it returns the shared list entry itself.
         */
        public Object getItem(int position) {
            if (lumaniApp.multiselectlist_array == null) {
                return null;
            }
            if (position >= lumaniApp.multiselectlist_array.size()) {
                return "";
            }
            return lumaniApp.multiselectlist_array.get(position);
        }

        /**
         * A row's id is just its position, since entries carry no id of their own.
         */
        public long getItemId(int position) {
            return position;
        }

        public void addText(String name) {
        }

        public void addImage(int id) {
        }

        public void remove(int index) {
        }

        public void removeAll() {
        }

        /**
         * Inflates a new row on every call without reusing convertView, so no old listener or
         * state carries over from a recycled view.
         */
        public View getView(final int pos, View convertView, ViewGroup parent) {
            // inflate the layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.itemscheck, null);
            TextView txtName = (TextView) layout.findViewById(R.id.itemscheck_title);
            TextView txtSerial = (TextView) layout.findViewById(R.id.itemscheck_description);
            CheckBox checkBox = (CheckBox) layout.findViewById(R.id.itemscheck_checkBox);
            ImageView imageview = (ImageView)layout.findViewById(R.id.itemscheckimage);
            imageview.setVisibility(View.GONE);
            // The listener is attached before setChecked runs below, so restoring the state fires
            // it once and writes the same value back. The captured pos ties each box to its list
            // index.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (compoundButton.isChecked()) {
                        lumaniApp.multiselectlist_array.get(pos).check = 1;
                    } else {
                        lumaniApp.multiselectlist_array.get(pos).check = 0;
                    }
                }
            });
            // A position past the end of the list gives a blank row, not an exception.
            if (pos >= lumaniApp.multiselectlist_array.size()) {
                Log.d("DEVTEST", "DEVTEST: ?????Detail getView, position error  ");
                txtName.setText("");
                txtSerial.setText("");
                return layout;
            }
            if (lumaniApp.multiselectlist_array == null) {
                txtName.setText("");
                txtSerial.setText("");
                return layout;
            } else {
                String GName = lumaniApp.multiselectlist_array.get(pos).name;
                // When the flag equals 128, the text is parsed as HTML into spans. Any other value
                // shows the raw string.
                if (lumaniApp.multiselectlist_array.get(pos).nameHtml == 128) {
                    txtName.setText(Html.fromHtml(GName), TextView.BufferType.SPANNABLE);
                } else {
                    txtName.setText(GName);
                }
                String GSerial = lumaniApp.multiselectlist_array.get(pos).description;
                if (lumaniApp.multiselectlist_array.get(pos).descriptionHtml == 128) {
                    txtSerial.setText(Html.fromHtml(GSerial), TextView.BufferType.SPANNABLE);
                } else {
                    txtSerial.setText(GSerial);
                }
                // A check of 1 means ticked, and any other value means unticked, matching the 1
                // and 0 the listener writes.
                if (lumaniApp.multiselectlist_array.get(pos).check == 1) {
                    checkBox.setChecked(true);
                } else {
                   checkBox.setChecked(false);
                }
            }
            return layout;
        }
    }
}
