/*
 * Hosts the access permission screen. onCreate styles the action bar from LumaniApp and adds
 * DoorAllowFragment, under the tag "DoorAllowFragment", only when there is no saved state.
 * lumaniApp.alreadyRunDoorAllow marks the screen as open across the process. The static
 * isConfigEvent lets onDestroy tell a rotation from a real exit:
 * onRetainCustomNonConfigurationInstance sets it to 1 first, and onCreate and onDestroy both reset
 * it to 0. The other callbacks just log.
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

public class DoorAllowActivity extends AppCompatActivity
{
    /**
     * Static, so it survives recreation; each onCreate refreshes it from the application context
     * before the header colour is read, and onDestroy uses it again.
     */
    static LumaniApp lumaniApp;
    /**
     * Only onRetainCustomNonConfigurationInstance sets this to 1, and onDestroy consumes it.
     * Because it is static, the value carries over to the recreated instance.
     */
    public static int isConfigEvent = 0;             //static will not get clear by android
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_allow);

        // the following is design for customized app bar
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        getSupportActionBar().setLogo(R.drawable.lumaware_1);

        lumaniApp = ((LumaniApp) getApplicationContext());

        String titleString = "<font color='#FFFFFF'><b>" + getString(R.string.AccessPermission) + "</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(titleString));

        // If pageHeaderColor cannot be parsed, Color.parseColor throws IllegalArgumentException
        // and onCreate stops here.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));


        // A recreated activity gets its fragment back from the saved state, so this add runs only
        // on a fresh start; otherwise the container would hold two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DoorAllowFragment(), "DoorAllowFragment")
                    .commit();
        }

        DoorAllowActivity.isConfigEvent = 0;

        // A recreation finds the flag already at 1 and leaves it; only a fresh launch sets it.
        if(lumaniApp.alreadyRunDoorAllow == 1)     //Android may create this activity second time because of orientation change
            return;

        lumaniApp.alreadyRunDoorAllow = 1;
        return;

    }

    @Override
    public void onStart()
    {
        super.onStart();

        Log.d("MARKTEST", "MARKTEST: DoorAllow onStart");
    }

    @Override
    public synchronized void onResume()
    {
        super.onResume();

        Log.d("MARKTEST", "MARKTEST: DoorAllow onResume");

        DoorAllowFragment fragment = ((DoorAllowFragment) (((DoorAllowActivity) this).getSupportFragmentManager().findFragmentByTag("DoorAllowFragment")));

    }


    @Override
    public void onNewIntent(Intent intent)
    {
        Log.d("MARKTEST", "MARKTEST: DoorAllow onNewIntent");
    }


    @Override
    public synchronized void onPause()
    {
        super.onPause();

        Log.d("MARKTEST", "MARKTEST: DoorAllow onPause");
    }

    @Override
    public void onStop()
    {
        super.onStop();

        Log.d("MARKTEST", "MARKTEST: DoorAllow onStop");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Log.d("MARKTEST", "MARKTEST: DoorAllow onDestroy");

        // With isConfigEvent still 0 this is a real exit and the open flag is cleared. After a
        // rotation the flag stays 1 for the new instance.
        if(DoorAllowActivity.isConfigEvent == 0)   //if it is not config event
            lumaniApp.alreadyRunDoorAllow = 0;     //set to 0

        DoorAllowActivity.isConfigEvent = 0;

    }

    /**
     * Reached only during a configuration-change teardown. It returns null, so nothing is
     * retained; its sole effect is raising the flag that onDestroy checks.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        DoorAllowActivity.isConfigEvent = 1;

        Log.d("MARKTEST", "MARKTEST: DoorAllow onRetainCustomNonConfigurationInstance");

        return null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.door_allow, menu);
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
            // The settings item is consumed without any action; other items fall through to the
            // default handling.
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
            View rootView = inflater.inflate(R.layout.fragment_door_allow, container, false);
            return rootView;
        }
    }

}
