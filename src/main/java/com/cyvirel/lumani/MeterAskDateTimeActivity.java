/*
 * Lets the user pick a meter record day, a time of day and a recording method, then hands the
 * choice back to the calling screen as a result Intent. onCreate reads the caller's extras, fills
 * the static set* fields from the incoming time string (or from today at midnight), and sets up
 * the pickers, the day button and the method radio buttons. Both picker listeners end in
 * onDateChanged, which rebuilds setTimeString from the pickers. The day dialog sets selectday and
 * the radio buttons set meterrecordmethod. OK and Cancel pack these values into a Bundle and
 * finish. All of this state is static, so values picked in one launch are still there when the
 * activity is opened again in the same process.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Implements the date, time and click listener interfaces itself, so the pickers and all three
 * buttons register this instance, and onClick dispatches on the view id.
 */
public class MeterAskDateTimeActivity extends AppCompatActivity implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener, View.OnClickListener {
    Button meterdatetime_day_button;
    RadioButton meterdatetime_month_radiobutton,meterdatetime_day_radiobutton,meterdatetime_hour_radiobutton,meterdatetime_minute_radiobutton;
    Button meterdatetime_ok_button, meterdatetime_button_cancel;
    /**
     * Assigned in onCreate from the application context; only its pageHeaderColor is read here.
     */
    static LumaniApp lumaniApp;
    /**
     * setTimeString is the result, in "yyyy/MM/dd HH:mm:ss" form; intimestring is the caller's
     * starting value in the same form.
     */
    public static String setTimeString,intimestring;
    public static int inselectTime = 1; // 1=seletc time  0=not select
    public static int inselectOnlyDay = 1; // 1 =select day case 0=not only day case
    /**
     * Number of entries in the day dialog; onCreate overwrites it from the extras.
     */
    public static int inDayMax = 28; // Day
    /**
     * 0 means no day has been picked; otherwise it holds 1..inDayMax from the day dialog.
     */
    public static int selectday = 0;
    public static int intervalMin = 60;
    /**
     * Recording method code, set by the month, day, hour and minute radio buttons to "0", "1", "2"
     * and "3" respectively.
     */
    public static String meterrecordmethod = "0";

    private DatePicker meterdatetime_datepicker;
    private TimePicker meterdatetime_timepicker;
    /**
     * setmonth is a 0-based Calendar month; setyear == 0 is treated in onCreate as "not yet
     * filled".
     */
    public static int  setyear = 0,setmonth=0,setday = 0,sethour=0,setminute=0;

    /**
     * Always reports RESULT_OK, so the caller tells OK from Cancel by the "result" int (1 or 0) or
     * by "message"; the key "timstring" must match what the caller reads.
     */
    private void finishWithResult(String str,int result) {
        Bundle conData = new Bundle();
        conData.putString("message", str);
        conData.putInt("selectday", selectday);
        conData.putInt("result",result);
        conData.putString("timstring", setTimeString);
        conData.putString("meterrecordmethod", meterrecordmethod);
        Intent intent = new Intent();
        intent.putExtras(conData);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Fills the set* fields with today's date at 00:00; for example, called at 14:35 it still
     * yields a string ending " 00:00:00".
     */
    public void setDefault()
    {
        Calendar calendar = Calendar.getInstance();
        setyear = calendar.get(Calendar.YEAR);
        setmonth =calendar.get(Calendar.MONTH);
        setday = calendar.get(Calendar.DAY_OF_MONTH);
        sethour = 0;
        setminute = 0;
        Calendar c = Calendar.getInstance();
        // Seconds are forced to 0; the milliseconds left over from getInstance are dropped by the
        // format pattern.
        c.set(setyear,setmonth,setday,sethour,setminute,0);
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        setTimeString = df.format(c.getTime());
    }


    /**
     * The picker arguments are unused because onDateChanged re-reads both pickers.
     */
    @Override
    public void onTimeChanged(TimePicker arg0, int arg1, int arg2) {
        // Recompute the time string from both pickers
        onDateChanged(null, 0, 0, 0);
    }
    @Override
    public void onDateChanged(DatePicker arg0, int arg1, int arg2, int arg3) {
        // Values are read from the pickers, not from the arguments, so callers may pass null and
        // zeros; both picker fields must already be assigned. Month index 2, day 5, hour 9, minute
        // 7 formats as ".../03/05 09:07:00", because MM prints 1-based.
        setyear = meterdatetime_datepicker.getYear();
        setmonth = meterdatetime_datepicker.getMonth();
        setday = meterdatetime_datepicker.getDayOfMonth();
        sethour =  meterdatetime_timepicker.getCurrentHour();
        setminute = meterdatetime_timepicker.getCurrentMinute();
        Calendar c = Calendar.getInstance();
        c.set(setyear,setmonth,setday,sethour,setminute,0);
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        setTimeString = df.format(c.getTime());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meterdatetime_ok_button:
                // OK is refused only for the month method ("0") with no day picked; the other
                // methods finish without a day.
                if(meterrecordmethod.compareTo("0")==0 && selectday == 0)
                {
                    new AlertDialog.Builder(MeterAskDateTimeActivity.this)
                            .setTitle(getString(R.string.Warning))
                            .setMessage(getString(R.string.NoMeterRecordDaySetting))
                            .setNegativeButton(getString(R.string.OK),null)
                            .show();
                }
                else {
                    finishWithResult("OK", 1);
                }
                break;
            case R.id.meterdatetime_button_cancel:
                finishWithResult("Cancel",0);
                break;
            case R.id.meterdatetime_day_button:
                // Builds labels "1".."inDayMax"; with inDayMax 28 the list shows "1" to "28".
                int daycount = inDayMax;
                final String items[] = new String[daycount];
                for(int i =0;i<daycount;i++)
                {
                    items[i] = String.valueOf(i+1);
                }
                new AlertDialog.Builder(MeterAskDateTimeActivity.this)
                        .setTitle(getString(R.string.MeterRecordDay))
                        .setItems(
                                items
                                , new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is the 0-based list index, so tapping "28" gives
                                        // which 27 and selectday 28.
                                        selectday = which + 1;
                                        meterdatetime_day_button.setText(getString(R.string.MeterRecordDay)+": " + selectday);
                                    }
                                }
                        )
                        .show();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_ask_date_time);

        lumaniApp = (LumaniApp) getApplicationContext();

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);
        Bundle b = (getIntent().getExtras());
        // Bundle.getInt returns 0 for a missing key, so an absent inselectTime or inselectOnlyDay
        // means "not set" and an absent inDayMax gives an empty day list.
        intimestring = b.getString("intimestring");
        inselectTime = b.getInt("inselectTime");
        inselectOnlyDay = b.getInt("inselectOnlyDay");
        inDayMax = b.getInt("inDayMax");

        String htmlStr = "<font color='#FFFFFF'><b>"+getString(R.string.MeterRecordDay)+"</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(htmlStr));
        // pageHeaderColor must be a string Color.parseColor accepts, such as "#RRGGBB".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.meterdatetime_relativeLayout);
        relativeLayout.setBackgroundResource(R.drawable.cyancrystal);

        meterdatetime_ok_button = (Button) findViewById(R.id.meterdatetime_ok_button);
        meterdatetime_ok_button.setOnClickListener(this);
        meterdatetime_ok_button.setBackgroundResource(R.drawable.long_button_g);
        meterdatetime_ok_button.setTypeface(null, Typeface.BOLD);
        meterdatetime_ok_button.setText(getString(R.string.OK));

        meterdatetime_button_cancel = (Button) findViewById(R.id.meterdatetime_button_cancel);
        meterdatetime_button_cancel.setOnClickListener(this);
        meterdatetime_button_cancel.setBackgroundResource(R.drawable.long_button_g);
        meterdatetime_button_cancel.setTypeface(null, Typeface.BOLD);
        meterdatetime_button_cancel.setText(getString(R.string.Cancel));
        meterdatetime_button_cancel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                meterdatetime_minute_radiobutton.setVisibility(view.VISIBLE);
                return true;
            }
        });

        meterdatetime_datepicker = (DatePicker) findViewById(R.id.meterdatetime_datepicker);
        meterdatetime_timepicker = (TimePicker) findViewById(R.id.meterdatetime_timepicker);

        // On a ParseException the trace is printed and the set* fields keep whatever values they
        // already held.
        if(intimestring !=null && intimestring.compareTo("")!=0) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            try {
                calendar.setTime(sdf.parse(intimestring));
                setyear = calendar.get(Calendar.YEAR);
                setmonth = calendar.get(Calendar.MONTH);
                setday = calendar.get(Calendar.DAY_OF_MONTH);
                sethour = calendar.get(Calendar.HOUR_OF_DAY);
                setminute = calendar.get(Calendar.MINUTE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Because the fields are static, a previous launch leaves setyear non-zero, so those old
        // values are reused when no time string is passed.
        if(setyear==0)
        {
            setDefault();
        }

        // init also registers this activity as the date listener; setmonth is passed as the
        // 0-based month.
        meterdatetime_datepicker.init(setyear, setmonth, setday, this);

        // The hour and minute are set before the listener is attached, so these two calls do not
        // trigger onTimeChanged.
        meterdatetime_timepicker.setCurrentHour(sethour);
        meterdatetime_timepicker.setCurrentMinute(setminute);
        meterdatetime_timepicker.setOnTimeChangedListener(this);

        // Computes setTimeString right away, so pressing OK without touching the pickers returns
        // what they show.
        onDateChanged(null, 0, 0, 0);

        // Both flags hide the date picker; only inselectOnlyDay also shows the method and day
        // rows.
        if(inselectTime==1)
        {
            meterdatetime_datepicker.setVisibility(View.GONE);
        }

        if(inselectOnlyDay==1)
        {
            meterdatetime_datepicker.setVisibility(View.GONE);
            ((LinearLayout)this.findViewById(R.id.meterdatetime_method_radiobutton_linearlayout)).setVisibility(View.VISIBLE);
            ((LinearLayout)this.findViewById(R.id.meterdatetime_button_day_linearlayout)).setVisibility(View.VISIBLE);
        }
        else
        {
            ((LinearLayout)this.findViewById(R.id.meterdatetime_method_radiobutton_linearlayout)).setVisibility(View.GONE);
            ((LinearLayout)this.findViewById(R.id.meterdatetime_button_day_linearlayout)).setVisibility(View.GONE);
        }

        meterdatetime_day_button = (Button) findViewById(R.id.meterdatetime_day_button);
        meterdatetime_day_button.setBackgroundResource(R.drawable.short_button_g);
        meterdatetime_day_button.setText(getString(R.string.MeterRecordDay));
        // Restores the label from a day picked in an earlier launch, since selectday is static.
        if(selectday!=0)
        {
            meterdatetime_day_button.setText(getString(R.string.MeterRecordDay)+": "+selectday);
        }
        else
        {
            meterdatetime_day_button.setText(getString(R.string.MeterRecordDay));
        }
        meterdatetime_day_button.setTypeface(null, Typeface.BOLD);
        meterdatetime_day_button.setOnClickListener(this);
        meterdatetime_day_button.setEnabled(true);
        meterdatetime_day_button.setTextColor(Color.parseColor("#FFFFFF"));
        meterdatetime_day_button.setTextSize(15);
        // Consumes long presses on the day button without doing anything.
        meterdatetime_day_button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });


        meterdatetime_month_radiobutton = (RadioButton) findViewById(R.id.meterdatetime_month_radiobutton);
        meterdatetime_month_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking a sibling also fires this listener, so only the newly checked button
                // acts.
                if(b==false)
                    return;
                // The month method needs both the day row and the time picker.
                meterrecordmethod = "0";
                ((LinearLayout)MeterAskDateTimeActivity.this.findViewById(R.id.meterdatetime_button_day_linearlayout)).setVisibility(View.VISIBLE);
                meterdatetime_timepicker.setVisibility(View.VISIBLE);
            }
        });

        meterdatetime_day_radiobutton = (RadioButton) findViewById(R.id.meterdatetime_day_radiobutton);
        meterdatetime_day_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b==false)
                    return;
                // The day and hour methods hide the day row but keep the time picker.
                meterrecordmethod = "1";
                ((LinearLayout)MeterAskDateTimeActivity.this.findViewById(R.id.meterdatetime_button_day_linearlayout)).setVisibility(View.GONE);
                meterdatetime_timepicker.setVisibility(View.VISIBLE);
            }
        });

        meterdatetime_hour_radiobutton = (RadioButton) findViewById(R.id.meterdatetime_hour_radiobutton);
        meterdatetime_hour_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b==false)
                    return;
                meterrecordmethod = "2";
                ((LinearLayout)MeterAskDateTimeActivity.this.findViewById(R.id.meterdatetime_button_day_linearlayout)).setVisibility(View.GONE);
                meterdatetime_timepicker.setVisibility(View.VISIBLE);
            }
        });

        meterdatetime_minute_radiobutton = (RadioButton) findViewById(R.id.meterdatetime_minute_radiobutton);
        meterdatetime_minute_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b==false)
                    return;
                // The minute method hides both the day row and the time picker.
                meterrecordmethod = "3";
                ((LinearLayout)MeterAskDateTimeActivity.this.findViewById(R.id.meterdatetime_button_day_linearlayout)).setVisibility(View.GONE);
                meterdatetime_timepicker.setVisibility(View.GONE);
            }
        });

        // The minute option stays hidden unless it is already the stored method.
        if(meterrecordmethod.compareTo("3") !=0)
            meterdatetime_minute_radiobutton.setVisibility(View.GONE);

        // The listeners are attached first, so setChecked runs the matching one and applies its
        // visibility rules; any unrecognised code falls back to month.
        if(meterrecordmethod.compareTo("3") ==0 )
            meterdatetime_minute_radiobutton.setChecked(true);
        else if(meterrecordmethod.compareTo("2") ==0 )
            meterdatetime_hour_radiobutton.setChecked(true);
        else if(meterrecordmethod.compareTo("1") ==0 )
            meterdatetime_day_radiobutton.setChecked(true);
        else
            meterdatetime_month_radiobutton.setChecked(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.meter_ask_date_time, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here and has no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
