/*
 * Presents the sensor-light parameters of one device as a form. List dialogs pick the dim speeds
 * and levels, three text fields hold numbers, and two radio buttons choose the mode. Every value
 * lives in public static fields: the UI callbacks write them and ShowView copies them back into
 * the views, so they persist between launches while the process lives. onCreate builds and sizes
 * the views, resets both dim speeds to the app default and then calls ShowView; onNewIntent
 * reloads the device extras and calls ShowView again. OK or Cancel copies the current fields into
 * the result Intent and finishes.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvirel.goodcommlibrary.Log;

public class SensorLightActivity extends Activity implements View.OnClickListener {
    /**
     * Device identity from the launching Intent; static, so a launch without extras keeps the
     * values of the previous launch.
     */
    public static String indeviceid;
    public static String indevicemac;
    public static String ingroupname;
    public static String indisplayname;

    /**
     * Current settings as strings; static, so they outlive the activity instance and are shared by
     * every instance in the process. ShowView only copies non-null, non-empty values into the
     * views.
     */
    public static String dimupspeed = "20";
    public static String dimdownspeed = "20";
    public static String onlevel = "100";
    public static String standbylevel = "0";
    public static String timeout = "10";
    public static String standbyoff = "0";
    public static String sensoroffrate = "0";
    /**
     * 1 selects the on/off radio button and any other value the dimming one; the radio listeners
     * write 1 or 0 here.
     */
    public static int setOnOff = 1;
    public static String alarmnodelay = "0";
    public static String alarmctrl = "1";
    public static String sensorofftimeup = "10";


    Button sensorlight_buttondimupspeed;
    Button sensorlight_buttondimdownspeed;
    Button sensorlight_buttononlevel;
    Button sensorlight_buttonstandbylevel;
    EditText sensorlight_edittexttimeout;
    EditText sensorlight_edittextstandbyoff;
    EditText sensorlight_edittextsensoroffrate;
    TextView sensorlight_text1;
    TextView sensorlight_text2;
    RadioButton sensorlight_dimm_radiobutton;
    RadioButton sensorlight_onoff_radiobutton;
    /**
     * Application object, cast in onCreate; it supplies DEFAULT_DIMM_SPEED.
     */
    LumaniApp lumaniApp;

    /**
     * Copies the four identity extras into the static fields. When the Intent has no extras bundle
     * nothing changes, and a missing key yields null because Bundle.getString returns null for it.
     */
    void GetExtrasFromIntent(Intent data) {
        Bundle bundle = data.getExtras();

        if (bundle != null) {
            indeviceid = bundle.getString("indeviceid");
            indevicemac = bundle.getString("indevicemac");
            ingroupname = bundle.getString("ingroupname");
            indisplayname = bundle.getString("indisplayname");
        }
    }


    public void DoSensorLightSetting() {
    }

    /**
     * Cancel still reports RESULT_OK with all current values; the caller tells it apart by
     * "result" 0 and "message" "Cancel".
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            finishWithResult("Cancel", 0);
        }
    };

    private View.OnClickListener ok1Listener = new View.OnClickListener() {
        public void onClick(View v) {
            finishWithResult("OK", 1);
        }

    };
    /**
     * Result code 2; its button is hidden in onCreate, so this runs only if that button is shown
     * again.
     */
    private View.OnClickListener ok2Listener = new View.OnClickListener() {
        public void onClick(View v) {
            finishWithResult("OK", 2);
        }

    };

    /**
     * Pushes the static fields into the views, skipping null or empty strings so the view keeps
     * the text onCreate gave it. Example: standbyoff is "0" on a first run, so the "600" written
     * in onCreate is replaced by "0".
     */
    public void ShowView() {
        if ((dimupspeed != null) && (dimupspeed.compareTo("") != 0))
            sensorlight_buttondimupspeed.setText(dimupspeed);
        if ((dimdownspeed != null) && (dimdownspeed.compareTo("") != 0))
            sensorlight_buttondimdownspeed.setText(dimdownspeed);

        if ((onlevel != null) && (onlevel.compareTo("") != 0))
            sensorlight_buttononlevel.setText(onlevel);
        if ((standbylevel != null) && (standbylevel.compareTo("") != 0))
            sensorlight_buttonstandbylevel.setText(standbylevel);

        // Setting the edit texts here fires their TextWatchers, which write the same text back
        // into the static fields.
        if ((timeout != null) && (timeout.compareTo("") != 0))
            sensorlight_edittexttimeout.setText(timeout);

        if ((standbyoff != null) && (standbyoff.compareTo("") != 0))
            sensorlight_edittextstandbyoff.setText(standbyoff);
        if ((sensoroffrate != null) && (sensoroffrate.compareTo("") != 0))
            sensorlight_edittextsensoroffrate.setText(sensoroffrate);
        // setChecked fires the radio listener, which stores the same setOnOff value again.
        if (setOnOff == 1) {
            sensorlight_onoff_radiobutton.setChecked(true);
        } else {
            sensorlight_dimm_radiobutton.setChecked(true);
        }
    }

    /**
     * Packs the message, the clicked-button code and eight settings into a Bundle and returns it
     * as the activity result. Every setting is sent as a string except setOnOff, which is an int.
     */
    private void finishWithResult(String msg, int keyClicked) {
        Bundle bundle = new Bundle();

        bundle.putString("message", msg);
        bundle.putInt("result", keyClicked);

        bundle.putString("dimupspeed", dimupspeed);
        bundle.putString("dimdownspeed", dimdownspeed);
        bundle.putString("onlevel", onlevel);
        bundle.putString("standbylevel", standbylevel);
        bundle.putString("timeout", timeout);
        bundle.putString("standbyoff", standbyoff);
        bundle.putString("sensoroffrate", sensoroffrate);
        bundle.putInt("setOnOff", setOnOff);

        Intent mIntent = new Intent();

        mIntent.putExtras(bundle);

        // RESULT_OK is used for every button; the "result" extra carries which one was pressed.
        setResult(RESULT_OK, mIntent);
        this.finish();
    }

    /**
     * The window flags set in onCreate deliver touches outside the window as ACTION_OUTSIDE.
     * Returning true consumes those, and every other event is reported as unhandled.
     */
    public boolean onTouchEvent(MotionEvent event) { //Consume touches outside of the activity window
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder alert1;
        int i;

        switch (v.getId()) {
            case R.id.sensorlight_buttondimupspeed:
                Log.d("MARKTEST", "MARKTEST: onClick sensorlight_buttondimupspeed");
                alert1 = new AlertDialog.Builder(this);
                // Twenty items labelled "Speed 1" to "Speed 20". Item positions are zero-based, so
                // position 0 stores "1" and position 19 stores "20".
                String str_speed[] = new String[20];

                for (i = 0; i < 20; i++) {
                    str_speed[i] = "Speed " + String.valueOf(i + 1);
                }
                alert1.setTitle(getString(R.string.Select));
                alert1.setItems(str_speed, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        dimupspeed = String.valueOf(position + 1);
                        sensorlight_buttondimupspeed.setText(dimupspeed);
                    }
                });

                alert1.show();
                break;

            case R.id.sensorlight_buttondimdownspeed:
                alert1 = new AlertDialog.Builder(this);
                // Same 1 to 20 mapping as the dim-up picker, stored in dimdownspeed.
                String str_speed1[] = new String[20];

                for (i = 0; i < 20; i++) {
                    str_speed1[i] = "Speed " + String.valueOf(i + 1);
                }
                alert1.setTitle(getString(R.string.Select));
                alert1.setItems(str_speed1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        dimdownspeed = String.valueOf(position + 1);
                        sensorlight_buttondimdownspeed.setText(dimdownspeed);
                    }
                });

                alert1.show();
                break;

            case R.id.sensorlight_buttononlevel:
                alert1 = new AlertDialog.Builder(this);
                // Eleven items for 0 to 100 in steps of ten, so the array needs 11 slots and the
                // loop runs from 0 to 10 inclusive; position 3 stores "30".
                String str_level[] = new String[11];

                for (i = 0; i <= 10; i++) {
                    str_level[i] = "Level " + String.valueOf(i * 10);
                }
                alert1.setTitle(getString(R.string.Select));
                alert1.setItems(str_level, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        onlevel = String.valueOf(position * 10);
                        sensorlight_buttononlevel.setText(onlevel);
                    }
                });

                alert1.show();
                break;

            case R.id.sensorlight_buttonstandbylevel:
                alert1 = new AlertDialog.Builder(this);
                // Same 0 to 100 mapping as the on-level picker, stored in standbylevel.
                String str_level1[] = new String[11];

                for (i = 0; i <= 10; i++) {
                    str_level1[i] = "Level " + String.valueOf(i * 10);
                }
                alert1.setTitle(getString(R.string.Select));
                alert1.setItems(str_level1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        standbylevel = String.valueOf(position * 10);
                        sensorlight_buttonstandbylevel.setText(standbylevel);
                    }
                });

                alert1.show();
                break;
        }
    }

    /**
     * Builds the form and sizes its controls from the screen, then sets defaults and calls
     * ShowView. The listeners are attached before ShowView, so its updates flow back into the
     * static fields.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which follows; requesting them
        // later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setContentView(R.layout.activity_sensor_light);
        lumaniApp = (LumaniApp) getApplicationContext();
        // Not-touch-modal lets touches outside the window reach the windows behind it, and
        // watch-outside-touch reports them here as ACTION_OUTSIDE for onTouchEvent.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);//for touchOutside activity
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        Intent intent = getIntent();

        if (intent != null) {
            GetExtrasFromIntent(intent);
        }

        ImageView imageView_sensorlightimage = (ImageView) findViewById(R.id.sensorlightimage);
        imageView_sensorlightimage.setImageDrawable(getResources().getDrawable(R.drawable.lumaware));

        sensorlight_text1 = (TextView) findViewById(R.id.sensorlight_text1);
        sensorlight_text1.setText(getString(R.string.SensorLightSetting));

        sensorlight_text2 = (TextView) findViewById(R.id.sensorlight_text2);
        sensorlight_text2.setText("");
        sensorlight_text2.setVisibility(View.GONE);

        TextView sensorlight_textviewdimupspeed = (TextView) findViewById(R.id.sensorlight_textviewdimupspeed);
        sensorlight_textviewdimupspeed.setText("Dim-Up Speed");
        sensorlight_textviewdimupspeed.setTypeface(null, Typeface.BOLD);
        sensorlight_buttondimupspeed = (Button) findViewById(R.id.sensorlight_buttondimupspeed);
        sensorlight_buttondimupspeed.setBackgroundResource(R.drawable.long_button_r);
        // Initial text only; ShowView replaces it with dimupspeed, which is set to the same
        // default just before that call.
        sensorlight_buttondimupspeed.setText(lumaniApp.DEFAULT_DIMM_SPEED);
        sensorlight_buttondimupspeed.setTypeface(null, Typeface.BOLD);
        sensorlight_buttondimupspeed.setOnClickListener(this);
        sensorlight_buttondimupspeed.setEnabled(true);

        TextView sensorlight_textviewdimdownspeed = (TextView) findViewById(R.id.sensorlight_textviewdimdownspeed);
        sensorlight_textviewdimdownspeed.setText("Dim-Down Speed");
        sensorlight_textviewdimdownspeed.setTypeface(null, Typeface.BOLD);
        sensorlight_buttondimdownspeed = (Button) findViewById(R.id.sensorlight_buttondimdownspeed);
        sensorlight_buttondimdownspeed.setBackgroundResource(R.drawable.long_button_r);
        sensorlight_buttondimdownspeed.setText(lumaniApp.DEFAULT_DIMM_SPEED);
        sensorlight_buttondimdownspeed.setTypeface(null, Typeface.BOLD);
        sensorlight_buttondimdownspeed.setOnClickListener(this);
        sensorlight_buttondimdownspeed.setEnabled(true);

        TextView sensorlight_textviewonlevel = (TextView) findViewById(R.id.sensorlight_textviewonlevel);
        sensorlight_textviewonlevel.setText("On Level");
        sensorlight_textviewonlevel.setTypeface(null, Typeface.BOLD);
        sensorlight_buttononlevel = (Button) findViewById(R.id.sensorlight_buttononlevel);
        sensorlight_buttononlevel.setBackgroundResource(R.drawable.long_button_r);
        sensorlight_buttononlevel.setText("100");
        sensorlight_buttononlevel.setTypeface(null, Typeface.BOLD);
        sensorlight_buttononlevel.setOnClickListener(this);
        sensorlight_buttononlevel.setEnabled(true);

        TextView sensorlight_textviewstandbylevel = (TextView) findViewById(R.id.sensorlight_textviewstandbylevel);
        sensorlight_textviewstandbylevel.setText("Stand-By Level");
        sensorlight_textviewstandbylevel.setTypeface(null, Typeface.BOLD);
        sensorlight_buttonstandbylevel = (Button) findViewById(R.id.sensorlight_buttonstandbylevel);
        sensorlight_buttonstandbylevel.setBackgroundResource(R.drawable.long_button_r);
        sensorlight_buttonstandbylevel.setText("0");
        sensorlight_buttonstandbylevel.setTypeface(null, Typeface.BOLD);
        sensorlight_buttonstandbylevel.setOnClickListener(this);
        sensorlight_buttonstandbylevel.setEnabled(true);

        TextView sensorlight_textviewtimeout = (TextView) findViewById(R.id.sensorlight_textviewtimeout);
        sensorlight_textviewtimeout.setText("Time Out (sec)");
        sensorlight_textviewtimeout.setTypeface(null, Typeface.BOLD);
        sensorlight_edittexttimeout = (EditText) findViewById(R.id.sensorlight_edittexttimeout);
        // Written before the watcher is attached, so this text does not reach the timeout field;
        // ShowView then replaces it with the static value.
        sensorlight_edittexttimeout.setText("10");
        sensorlight_edittexttimeout.setTypeface(null, Typeface.BOLD);
        sensorlight_edittexttimeout.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the whole field text on every edit, so timeout may become empty or
                // non-numeric; no check is made here.
                timeout = sensorlight_edittexttimeout.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        TextView sensorlight_textviewstandbyoff = (TextView) findViewById(R.id.sensorlight_textviewstandbyoff);
        sensorlight_textviewstandbyoff.setText("Silent Mode Time-up (min)");
        sensorlight_textviewstandbyoff.setTypeface(null, Typeface.BOLD);
        sensorlight_edittextstandbyoff = (EditText) findViewById(R.id.sensorlight_edittextstandbyoff);
        // Also written before its watcher exists, and replaced by ShowView whenever standbyoff is
        // non-empty.
        sensorlight_edittextstandbyoff.setText("600");
        sensorlight_edittextstandbyoff.setTypeface(null, Typeface.BOLD);
        sensorlight_edittextstandbyoff.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                standbyoff = sensorlight_edittextstandbyoff.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        TextView sensorlight_textviewsensoroffrate = (TextView) findViewById(R.id.sensorlight_textviewsensoroffrate);
        sensorlight_textviewsensoroffrate.setText("Busy Mode Count (10 min)");
        sensorlight_textviewsensoroffrate.setTypeface(null, Typeface.BOLD);
        sensorlight_edittextsensoroffrate = (EditText) findViewById(R.id.sensorlight_edittextsensoroffrate);
        sensorlight_edittextsensoroffrate.setText("10");
        sensorlight_edittextsensoroffrate.setTypeface(null, Typeface.BOLD);
        sensorlight_edittextsensoroffrate.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the field text after each edit, unvalidated, like the other two fields.
                sensoroffrate = sensorlight_edittextsensoroffrate.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });


        Button buttoncancel = (Button) findViewById(R.id.sensorlight_buttoncancel);
        buttoncancel.setOnClickListener(cancelListener);
        buttoncancel.setText(getString(R.string.Cancel));
        Button buttonok1 = (Button) findViewById(R.id.sensorlight_buttonok1);
        buttonok1.setOnClickListener(ok1Listener);
        buttonok1.setText(getString(R.string.OK));
        Button buttonok2 = (Button) findViewById(R.id.sensorlight_buttonok2);
        buttonok2.setOnClickListener(ok2Listener);
        // The second OK button is blanked and hidden, leaving only Cancel and OK visible.
        buttonok2.setText("");

        buttonok2.setVisibility(View.GONE);

        // Width shared by the buttons, labels, fields and radio buttons: two fifths of the shorter
        // screen side in pixels. Example: 1080 x 1920 gives 1080 * 2 / 5 = 432; multiplying first
        // keeps the integer division from truncating before the scaling.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int displayMin = screenHeight > screenWidth ? screenWidth : screenHeight;
        displayMin = displayMin * 2 / 5;
        // New LinearLayout.LayoutParams replace whatever size, margins or weight the layout file
        // gave these views.
        buttonok1.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttoncancel.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));

        sensorlight_textviewdimupspeed.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));
        sensorlight_buttondimupspeed.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));

        sensorlight_textviewdimdownspeed.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));
        sensorlight_buttondimdownspeed.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));

        sensorlight_textviewtimeout.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));
        sensorlight_edittexttimeout.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));

        sensorlight_textviewonlevel.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));
        sensorlight_buttononlevel.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));

        sensorlight_textviewstandbylevel.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));
        sensorlight_buttonstandbylevel.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));

        sensorlight_textviewstandbyoff.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));
        sensorlight_edittextstandbyoff.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));

        sensorlight_textviewsensoroffrate.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));
        sensorlight_edittextsensoroffrate.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));

        sensorlight_dimm_radiobutton = (RadioButton) findViewById(R.id.sensorlight_dimm_radiobutton);
        sensorlight_dimm_radiobutton.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Only a check writes setOnOff; unchecking is ignored, so the value follows whichever
        // radio button was checked last.
        sensorlight_dimm_radiobutton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setOnOff = 0;
                }

            }
        });

        sensorlight_onoff_radiobutton = (RadioButton) findViewById(R.id.sensorlight_onoff_radiobutton);
        sensorlight_onoff_radiobutton.setLayoutParams(new LinearLayout.LayoutParams(displayMin, LinearLayout.LayoutParams.WRAP_CONTENT));
        sensorlight_onoff_radiobutton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Stores 1 when checked, matching the test ShowView uses to pick this button.
                    setOnOff = 1;
                }
            }
        });


        // The dim speeds are reset to the app default on every creation, unlike the other static
        // settings, which keep their last values.
        dimupspeed = lumaniApp.DEFAULT_DIMM_SPEED;
        dimdownspeed = lumaniApp.DEFAULT_DIMM_SPEED;

        ShowView();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("MARKTEST", "MARKTEST: SensorLight onNewIntent");
        GetExtrasFromIntent(intent);
        ShowView();
    }

    /**
     * Lifecycle hooks only log and defer to the superclass.
     */
    protected void onStart() {
        Log.d("MARKTEST", "MARKTEST: onStart() SensorLight called");
        super.onStart();
    }

    protected void onResume() {
        Log.d("MARKTEST", "MARKTEST: onResume() SensorLight called");
        super.onResume();
    }

    protected void onPause() {
        Log.d("MARKTEST", "MARKTEST: onPause() SensorLight called");
        super.onPause();
    }

    protected void onStop() {
        Log.d("MARKTEST", "MARKTEST: onStop() SensorLight called");
        super.onStop();
    }

    protected void onDestroy() {
        Log.d("MARKTEST", "MARKTEST: onDestroy() SensorLight  called");
        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
