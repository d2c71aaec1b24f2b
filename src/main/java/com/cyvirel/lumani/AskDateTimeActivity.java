/*
 * Shows a date picker and a time picker, keeps the chosen moment in static fields, and returns it
 * to the caller as a "yyyy/MM/dd HH:mm:ss" string. The caller passes a starting string and a mode
 * in the launch extras. onCreate parses that string, or falls back to the previous static values
 * or the current time, and seeds both pickers from the result. Every picker change goes through
 * onDateChanged, which rebuilds the string from the pickers. The OK or Cancel button then hands
 * the string back through finishWithResult.
 */
package com.cyvirel.lumani;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AskDateTimeActivity extends AppCompatActivity implements
        DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener, View.OnClickListener {

    private DatePicker askdatetime_datepicker;
    private TimePicker askdatetime_timepicker;

    /**
     * Starting time read from the launch extras; null or empty means no starting time was given,
     * and onCreate skips parsing.
     */
    public static String intimestring;
    public static int inselectTime;   //0: 設定日期與時間  1:只有設定時間
    public static int intervalMin=60;

    Button askdatetime_button_cancel;
    Button askdatetime_ok_button;




    static LumaniApp lumaniApp;

    /**
     * Last formatted result. These static values survive between launches, so a launch without a
     * starting string opens at the time picked the previous time.
     */
    public static String setTimeString;
    /**
     * setmonth is zero-based, as in Calendar and DatePicker. A setyear of 0 means nothing has been
     * set yet, and onCreate uses that to call setDefault.
     */
    public static int setyear, setmonth, setday;
    public static int sethour, setminute;


    /**
     * Sets RESULT_OK for both buttons, so the caller must check the "result" extra (1 for OK, 0
     * for Cancel) to tell them apart. The time goes under the key "timstring", which the caller
     * reads with the same spelling.
     */
    private void finishWithResult(String message,int  r) {
        Bundle conData = new Bundle();
        conData.putString("message", message);
        conData.putInt("result", r);
        conData.putString("timstring",setTimeString);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Fills the static fields with the current local time and formats it; the seconds are always
     * 0.
     */
    public void setDefault() {
        Calendar calendar = Calendar.getInstance();

        setyear = calendar.get(Calendar.YEAR);
        setmonth = calendar.get(Calendar.MONTH);
        setday = calendar.get(Calendar.DAY_OF_MONTH);
        sethour = calendar.get(Calendar.HOUR_OF_DAY);
        setminute = calendar.get(Calendar.MINUTE);

        Calendar pickedTime = Calendar.getInstance();
        pickedTime.set(setyear, setmonth,setday,sethour,setminute,0);

        setTimeString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(pickedTime.getTime());
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // onDateChanged ignores its arguments and reads both pickers directly, so a time change
        // rebuilds the same string as a date change.
        onDateChanged(null,0,0,0);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // Reads the pickers rather than the parameters, because onTimeChanged and onCreate call
        // this with placeholder arguments.
        setyear = askdatetime_datepicker.getYear();
        setmonth = askdatetime_datepicker.getMonth();
        setday = askdatetime_datepicker.getDayOfMonth();
        sethour = askdatetime_timepicker.getCurrentHour();
        setminute = askdatetime_timepicker.getCurrentMinute();

        Calendar pickedTime = Calendar.getInstance();
        // The month stays zero-based here and the formatter adds one, so a picker month of 0 gives
        // "01". Seconds are forced to 0.
        pickedTime.set(setyear, setmonth,setday,sethour,setminute,0);

        setTimeString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(pickedTime.getTime());
    }

    @Override
    public void onClick(View v)  {

        switch (v.getId()) {
            case R.id.askdatetime_button_cancel:
                finishWithResult("Cancel",0);
                break;
            case R.id.askdatetime_ok_button:
                finishWithResult("OK",1);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_date_time);

        lumaniApp =(LumaniApp)getApplicationContext();

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);

        Bundle bundle = this.getIntent().getExtras();

        // Expects the launching intent to carry extras. inselectTime is 0 (date and time) when the
        // extra is absent.
        intimestring  = bundle.getString("intimestring");
        inselectTime= bundle.getInt("inselectTime");


        String myTitle = "<font color='#FFFFFF'><b>"+ getString(R.string.Datetime) +"</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(myTitle));

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));


        RelativeLayout llv1stview = (RelativeLayout) findViewById(R.id.askdatetime_relativeLayout);
        llv1stview.setBackgroundResource(R.drawable.cyancrystal);




        askdatetime_ok_button = (Button) findViewById(R.id.askdatetime_ok_button);
        askdatetime_ok_button.setOnClickListener(this);
        askdatetime_ok_button.setBackgroundResource(R.drawable.long_button_g);
        askdatetime_ok_button.setTypeface(null, Typeface.BOLD);
        askdatetime_ok_button.setText(getString(R.string.OK));

        askdatetime_button_cancel = (Button) findViewById(R.id.askdatetime_button_cancel);
        askdatetime_button_cancel.setOnClickListener(this);
        askdatetime_button_cancel.setBackgroundResource(R.drawable.long_button_g);
        askdatetime_button_cancel.setTypeface(null, Typeface.BOLD);

        askdatetime_button_cancel.setText(getString(R.string.Cancel));




        askdatetime_datepicker = (DatePicker)findViewById(R.id.askdatetime_datepicker);
        askdatetime_timepicker = (TimePicker)findViewById(R.id.askdatetime_timepicker);



        // Only a non-empty string is parsed, and it must match the same pattern the result uses.
        if( ( intimestring != null ) && (intimestring.compareTo("") != 0 ) ) {

            Calendar pickedTime1 = Calendar.getInstance();
            SimpleDateFormat fmt1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            try {
                pickedTime1.setTime(fmt1.parse(intimestring));



                setyear = pickedTime1.get(Calendar.YEAR);
                setmonth = pickedTime1.get(Calendar.MONTH);
                setday = pickedTime1.get(Calendar.DAY_OF_MONTH);

                sethour = pickedTime1.get(Calendar.HOUR_OF_DAY);
                setminute = pickedTime1.get(Calendar.MINUTE);

            } catch (ParseException e) {

                // On a parse failure the static fields keep whatever they held before.
                e.printStackTrace();
            }

        }

        // A year of zero means neither the extras nor an earlier launch set a time.
        if( setyear == 0 ) {
            setDefault();
        }


        // Passing this as the listener routes date changes to onDateChanged.
        askdatetime_datepicker.init(setyear, setmonth, setday, this);

        askdatetime_timepicker.setCurrentHour(sethour);

        askdatetime_timepicker.setCurrentMinute(setminute);
        askdatetime_timepicker.setOnTimeChangedListener(this);
        // Builds setTimeString from the seeded pickers, so pressing OK without touching them still
        // returns the time shown.
        onDateChanged(null,0,0,0);

        // Mode 1 only hides the date picker; the returned string still carries the date that
        // picker holds.
        if( inselectTime == 1 ) {
            askdatetime_datepicker.setVisibility(View.GONE);
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ask_date_time, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
