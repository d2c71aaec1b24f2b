/*
 * Lets the user pick one of up to four actions plus a start time and an end time, then returns
 * them to the caller. The action captions and a pass-through keepstring1 come from the launch
 * extras, and a null caption hides its radio button. The Begin and End buttons launch
 * AskDateTimeActivity with request codes 1 and 2. onActivityResult stores the returned string in
 * setStartTimeStr or setEndTimeStr and displays it. OK or Cancel packs both times, keepstring1 and
 * the selected action index into the result.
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
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AskStartEndTimeActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * These fields are static. setStartTimeStr and setEndTimeStr are reset in onCreate on a fresh
     * launch, so only times picked in this launch are returned.
     */
    public static String inactionstring1 ;
    public static String inactionstring2 ;
    public static String inactionstring3 ;
    public static String inactionstring4 ;
    /**
     * Read from the extras and returned unchanged under the same key.
     */
    public static String keepstring1 ;

    /**
     * Index of the chosen action, 0 to 3, set by the radio button listeners. It starts at 0 and
     * onCreate checks the first button, so 0 is returned if the user picks nothing, even when that
     * button is hidden.
     */
    public int setAction = 0;





    static Button askstartendtime_button_cancel;
    static Button askstartendtime_ok_button;

    static RadioButton  askstartendtime_action1_radiobutton;
    static RadioButton  askstartendtime_action2_radiobutton;
    static RadioButton  askstartendtime_action3_radiobutton;
    static RadioButton  askstartendtime_action4_radiobutton;

    static Button askstartendtime_timebegin_button;
    static Button askstartendtime_timeend_button;




    static LumaniApp lumaniApp;

    /**
     * Stays null until AskDateTimeActivity returns a time with OK; a null value is returned as it
     * is.
     */
    public static String setStartTimeStr;
    public static String setEndTimeStr;


    /**
     * Always sets RESULT_OK; the caller reads "result" (1 for OK, 0 for Cancel) to tell them
     * apart. The times, keepstring1 and setAction are included whichever button was pressed.
     */
    private void finishWithResult(String message,int  r) {
        Bundle conData = new Bundle();
        conData.putString("message", message);
        conData.putInt("result", r);
        conData.putString("setStartTimeStr", setStartTimeStr);
        conData.putString("setEndTimeStr", setEndTimeStr);
        conData.putString("keepstring1", keepstring1);
        conData.putInt("setAction", setAction);



        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Shows the picked start time, or the pattern text as a placeholder when none has been picked.
     */
    public void showStartString() {

        if( setStartTimeStr != null ) {
            String str = setStartTimeStr;
            ((TextView) findViewById(R.id.askstartendtime_timebegin_text)).setText(str);
        }else
        {
            ((TextView) findViewById(R.id.askstartendtime_timebegin_text)).setText("yyyy/MM/dd HH:mm:ss");
        }
    }

    /**
     * Same as showStartString, but for the end time.
     */
    public void showEndString() {
        if( setEndTimeStr != null ) {
            String str = setEndTimeStr;
            ((TextView) findViewById(R.id.askstartendtime_timeend_text)).setText(str);
        }else
        {
            ((TextView) findViewById(R.id.askstartendtime_timeend_text)).setText("yyyy/MM/dd HH:mm:ss");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        String message = "";
        String timestring="";
        int r = 0;
        Bundle bundle;

        // Request code 1 is the start time and 2 is the end time, matching the codes onClick
        // passes to StartDateTimeSettingActivity.
        switch (requestCode) {

            case 1:
                // Leaving the picker with Back gives a result other than RESULT_OK, which is
                // ignored here. The picker's own buttons always return RESULT_OK.
                if(resultCode == RESULT_OK){

                    bundle = data.getExtras();

                    message = bundle.getString("message");
                    r = bundle.getInt("result");
                    // The key spelling matches the one AskDateTimeActivity writes.
                    timestring= bundle.getString("timstring");
                    // Only OK (1) replaces the stored time; Cancel (0) keeps the previous one and
                    // leaves the display untouched.
                    if(r == 1 )
                    {
                        setStartTimeStr = timestring;
                        showStartString();


                    }


                }
                break;

            case 2:

                if(resultCode == RESULT_OK){

                    bundle = data.getExtras();

                    message = bundle.getString("message");
                    r = bundle.getInt("result");
                    timestring= bundle.getString("timstring");
                    if(r == 1  )
                    {

                        setEndTimeStr = timestring;
                        showEndString();
                    }
                }
                break;

        }
    }

    /**
     * Passes the current time string so the picker opens on it. A null string makes the picker
     * fall back to its own static values or the current time. selectTime 0 shows both the date and
     * time pickers, and 1 hides the date picker.
     */
    public void StartDateTimeSettingActivity(int returncode,String timstring,int selectTime) {

        Intent configIntent = new Intent( this, AskDateTimeActivity.class);
        configIntent.putExtra("inselectTime", selectTime);
        configIntent.putExtra("intimestring",timstring);
        // If a picker instance is already in the task, the activities above it are cleared and
        // that instance receives the intent instead of a new one being created.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(configIntent, returncode);
    }







    @Override
    public void onClick(View v)  {

        switch (v.getId()) {
            case R.id.askstartendtime_button_cancel:
                finishWithResult("Cancel",0);
                break;
            case R.id.askstartendtime_ok_button:
                finishWithResult("OK",1);
                break;
            case R.id.askstartendtime_timebegin_button:
                // Both time buttons ask for date and time (selectTime 0) and pass the time
                // currently stored for that end.
                StartDateTimeSettingActivity(1,setStartTimeStr,0);
                break;
            case R.id.askstartendtime_timeend_button:
                StartDateTimeSettingActivity(2,setEndTimeStr,0);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_start_end_time);

        lumaniApp =(LumaniApp)getApplicationContext();

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);

        // Expects the launching intent to carry extras. Any missing caption reads as null and
        // hides its button.
        Bundle bundle = this.getIntent().getExtras();
         inactionstring1 = bundle.getString("inactionstring1");
         inactionstring2 = bundle.getString("inactionstring2");
         inactionstring3 = bundle.getString("inactionstring3");
         inactionstring4 = bundle.getString("inactionstring4");
         keepstring1 = bundle.getString("keepstring1");
        if (savedInstanceState == null) {
            setStartTimeStr = null;
            setEndTimeStr = null;
        }


        String myTitle = "<font color='#FFFFFF'><b>"+ getString(R.string.Datetime) +"</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(myTitle));

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));


        RelativeLayout llv1stview = (RelativeLayout) findViewById(R.id.askstartendtime_relativeLayout);
        llv1stview.setBackgroundResource(R.drawable.cyancrystal);

        askstartendtime_action1_radiobutton =(RadioButton) findViewById(R.id.askstartendtime_action1_radiobutton);
        // Each listener records its index only when its button becomes checked, so a button being
        // unchecked never overwrites the value.
        askstartendtime_action1_radiobutton.setOnCheckedChangeListener
                (new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == true) {
                            setAction=0;
                        }
                    }
                });
        if( inactionstring1 == null )
        {
            askstartendtime_action1_radiobutton.setVisibility(View.GONE);
        }
        else
        {
            askstartendtime_action1_radiobutton.setText(inactionstring1);
        }

        askstartendtime_action2_radiobutton =(RadioButton) findViewById(R.id.askstartendtime_action2_radiobutton);
        askstartendtime_action2_radiobutton.setOnCheckedChangeListener
                (new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == true) {
                            setAction=1;
                        }
                    }
                });
        if( inactionstring2 == null )
        {
            askstartendtime_action2_radiobutton.setVisibility(View.GONE);
        }
        else
        {
            askstartendtime_action2_radiobutton.setText(inactionstring2);
        }

        askstartendtime_action3_radiobutton =(RadioButton) findViewById(R.id.askstartendtime_action3_radiobutton);
        askstartendtime_action3_radiobutton.setOnCheckedChangeListener
                (new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == true) {
                            setAction=2;
                        }
                    }
                });
        if( inactionstring3 == null )
        {
            askstartendtime_action3_radiobutton.setVisibility(View.GONE);
        }
        else
        {
            askstartendtime_action3_radiobutton.setText(inactionstring3);
        }

        askstartendtime_action4_radiobutton =(RadioButton) findViewById(R.id.askstartendtime_action4_radiobutton);
        askstartendtime_action4_radiobutton.setOnCheckedChangeListener
                (new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == true) {
                            setAction=3;
                        }
                    }
                });
        if( inactionstring4 == null )
        {
            askstartendtime_action4_radiobutton.setVisibility(View.GONE);
        }
        else
        {
            askstartendtime_action4_radiobutton.setText(inactionstring4);
        }

        // Checking the first button fires its listener, which sets setAction to 0.
        askstartendtime_action1_radiobutton.setChecked(true);

        askstartendtime_timebegin_button = (Button) findViewById(R.id.askstartendtime_timebegin_button);
        askstartendtime_timebegin_button.setBackgroundResource(R.drawable.short_button_g);
        askstartendtime_timebegin_button.setText(getString(R.string.Begin));
        askstartendtime_timebegin_button.setTypeface(null, Typeface.BOLD);
        askstartendtime_timebegin_button.setOnClickListener(this);
        askstartendtime_timebegin_button.setEnabled(true);
        askstartendtime_timebegin_button.setTextSize(15);
        // Returning true consumes the long press, so a long press on this button does not also
        // open the picker.
        askstartendtime_timebegin_button.setOnLongClickListener(

                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                }
        );

        askstartendtime_timeend_button = (Button) findViewById(R.id.askstartendtime_timeend_button);
        askstartendtime_timeend_button.setBackgroundResource(R.drawable.short_button_g);
        askstartendtime_timeend_button.setText(getString(R.string.End));
        askstartendtime_timeend_button.setTypeface(null, Typeface.BOLD);
        askstartendtime_timeend_button.setOnClickListener(this);
        askstartendtime_timeend_button.setEnabled(true);
        askstartendtime_timeend_button.setTextSize(15);
        askstartendtime_timeend_button.setOnLongClickListener(

                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                }
        );





        // OK and Cancel share onClick, which finishes with result code 1 or 0.
        askstartendtime_ok_button = (Button) findViewById(R.id.askstartendtime_ok_button);
        askstartendtime_ok_button.setOnClickListener(this);
        askstartendtime_ok_button.setBackgroundResource(R.drawable.long_button_g);
        askstartendtime_ok_button.setTypeface(null, Typeface.BOLD);
        askstartendtime_ok_button.setText(getString(R.string.OK));

        askstartendtime_button_cancel = (Button) findViewById(R.id.askstartendtime_button_cancel);
        askstartendtime_button_cancel.setOnClickListener(this);
        askstartendtime_button_cancel.setBackgroundResource(R.drawable.long_button_g);
        askstartendtime_button_cancel.setTypeface(null, Typeface.BOLD);

        askstartendtime_button_cancel.setText(getString(R.string.Cancel));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ask_start_end_time, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
