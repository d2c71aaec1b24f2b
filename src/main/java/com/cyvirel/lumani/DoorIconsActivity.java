/*
 * Hosts the icon selection screen. onCreate styles the action bar from LumaniApp and adds
 * DoorIconsFragment only on a fresh start, under the tag "dooriconsfragment", the same tag
 * onResume looks it up by. The fragment itself picks the icon, sets the activity result and
 * finishes the activity. isConfigEvent is raised by onRetainCustomNonConfigurationInstance during
 * a configuration-change teardown and reset to 0 by onCreate and onDestroy. No open flag on
 * LumaniApp is kept for this screen.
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

public class DoorIconsActivity extends AppCompatActivity
{
    static LumaniApp lumaniApp;
    /**
     * Static, so a value set by the outgoing instance is still visible to the recreated one; it is
     * 1 only between onRetainCustomNonConfigurationInstance and the next onDestroy or onCreate.
     */
    public static int isConfigEvent = 0;             //static will not get clear by android
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_icons);

        lumaniApp = ((LumaniApp)getApplicationContext());

        // the following is design for customized app bar
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // DoorIconsFragment replaces this logo in its onCreateView when LumaniApp.cobrand is 1.
        getSupportActionBar().setLogo(R.drawable.lumaware_1);

        String titleString = "<font color='#FFFFFF'><b>" + getString(R.string.IconSelect) + "</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(titleString));

        // An unparseable pageHeaderColor makes Color.parseColor throw IllegalArgumentException,
        // which aborts onCreate.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));


        // After a rotation the saved state already holds the fragment, so it is added only on a
        // fresh start to avoid a duplicate in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DoorIconsFragment(), "dooriconsfragment")
                    .commit();
        }

        DoorIconsActivity.isConfigEvent = 0;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Log.d("MARKTEST", "MARKTEST: DoorIcons onStart");
    }

    @Override
    public synchronized void onResume()
    {
        super.onResume();

        Log.d("MARKTEST", "MARKTEST: DoorIcons onResume");

        DoorIconsFragment fragment = ((DoorIconsFragment) (((DoorIconsActivity) this).getSupportFragmentManager().findFragmentByTag("dooriconsfragment")));

    }

    @Override
    public void onNewIntent(Intent intent)
    {
        Log.d("MARKTEST", "MARKTEST: DoorIcons onNewIntent");
    }


    @Override
    public synchronized void onPause()
    {
        super.onPause();

        Log.d("MARKTEST", "MARKTEST: DoorIcons onPause");

    }

    @Override
    public void onStop()
    {
        super.onStop();

        Log.d("MARKTEST", "MARKTEST: DoorIcons onStop");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Log.d("MARKTEST", "MARKTEST: DoorIcons onDestroy");

        if(DoorIconsActivity.isConfigEvent == 0)   //if it is not config event
            DoorIconsActivity.isConfigEvent = 0;

        DoorIconsActivity.isConfigEvent = 0;

    }

    /**
     * The support activity calls this only for a configuration-change teardown. Returning null
     * retains nothing; the call just raises the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        DoorIconsActivity.isConfigEvent = 1;

        Log.d("MARKTEST", "MARKTEST: DoorIcons onRetainCustomNonConfigurationInstance");

        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.door_icons, menu);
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
            // The settings item is consumed without doing anything; other items go to the default
            // handling.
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
            View rootView = inflater.inflate(R.layout.fragment_door_icons, container, false);
            return rootView;
        }
    }
}
