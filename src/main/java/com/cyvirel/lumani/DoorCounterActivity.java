/*
 * Hosts the settings screen for the door counter. onCreate styles the action bar from LumaniApp
 * and, on a fresh start only, adds DoorCounterFragment under the tag "DoorCounterFragment".
 * lumaniApp.alreadyRunDoorCounter records, process-wide, that the screen is open. The static
 * isConfigEvent lets onDestroy keep that flag through a rotation:
 * onRetainCustomNonConfigurationInstance sets it to 1 before destruction, and onCreate and
 * onDestroy reset it to 0. The other lifecycle callbacks only write log lines.
 */
package com.cyvirel.lumani;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class DoorCounterActivity extends AppCompatActivity
{
    /**
     * Static, so it is still set after the instance is gone; each onCreate reassigns it from the
     * application context, and onDestroy reads it.
     */
    static LumaniApp lumaniApp;
    /**
     * Set to 1 solely by onRetainCustomNonConfigurationInstance and consumed by onDestroy. As a
     * static, it is seen by both the old and the recreated instance.
     */
    public static int isConfigEvent = 0;             //static will not get clear by android

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_counter);

        lumaniApp = ((LumaniApp) getApplicationContext());

        // the following is design for customized app bar
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        getSupportActionBar().setLogo(R.drawable.lumaware_1);

        String titleString = "<font color='#FFFFFF'><b>" + getString(R.string.Setting) + "</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(titleString));

        // Color.parseColor throws IllegalArgumentException for an unparseable pageHeaderColor,
        // ending onCreate at this point.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));


        // On recreation the fragment manager brings the previous fragment back from the saved
        // state, so adding a new one here would duplicate it.
        if(savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DoorCounterFragment(), "DoorCounterFragment")
                    .commit();
        }

        DoorCounterActivity.isConfigEvent = 0;

        // The flag is already 1 when the activity is recreated and is left unchanged; only a fresh
        // launch sets it.
        if(lumaniApp.alreadyRunDoorCounter == 1)     //Android may create this activity second time because of orientation change
            return;

        lumaniApp.alreadyRunDoorCounter = 1;
        return;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Log.d("MARKTEST", "MARKTEST: DoorCounter onStart");
    }

    @Override
    public synchronized void onResume()
    {
        super.onResume();

        Log.d("MARKTEST", "MARKTEST: DoorCounter onResume");

        DoorCounterFragment fragment = ((DoorCounterFragment) (((DoorCounterActivity) this).getSupportFragmentManager().findFragmentByTag("DoorCounterFragment")));
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        Log.d("MARKTEST", "MARKTEST: DoorCounter onNewIntent");
    }


    @Override
    public synchronized void onPause()
    {
        super.onPause();

        Log.d("MARKTEST", "MARKTEST: DoorCounter onPause");
    }

    @Override
    public void onStop()
    {
        super.onStop();

        Log.d("MARKTEST", "MARKTEST: DoorCounter onStop");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Log.d("MARKTEST", "MARKTEST: DoorCounter onDestroy");

        // A real exit finds isConfigEvent at 0 and clears the open flag. A rotation has set it to
        // 1 beforehand, so the flag survives for the next instance.
        if(DoorCounterActivity.isConfigEvent == 0)   //if it is not config event
            lumaniApp.alreadyRunDoorCounter = 0;     //set to 0

        DoorCounterActivity.isConfigEvent = 0;
    }

    /**
     * Called by the support activity only when it is destroyed for a configuration change. The
     * null return retains nothing; the call only marks the event.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        DoorCounterActivity.isConfigEvent = 1;

        Log.d("MARKTEST", "MARKTEST: DoorCounter onRetainCustomNonConfigurationInstance");

        return null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.door_counter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            // Returning true swallows the settings item with no effect; everything else goes to
            // the default handler.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment
    {

        public PlaceholderFragment()
        {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_door_counter, container, false);
            return rootView;
        }
    }

}
