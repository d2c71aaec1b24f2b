/*
 * Hosts the door-lock screen. It styles the action bar with a white bold "Access" title and the
 * app's header color, and adds a DoorLockFragment on first creation. The application-wide
 * alreadyRunDoorLock flag records whether the screen is running. onCreate sets that flag, and
 * onDestroy clears it unless onRetainCustomNonConfigurationInstance ran first, which marks the
 * teardown as a configuration change through isConfigEvent. The other lifecycle callbacks mostly
 * just log.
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

public class DoorLockActivity extends AppCompatActivity {

    /**
     * Set from the application context in onCreate. Being static, it is still reachable from
     * onDestroy and from later instances.
     */
    static LumaniApp lumaniApp;
    /**
     * Holds 1 between onRetainCustomNonConfigurationInstance and the next onDestroy, and 0
     * otherwise. Being static, it lasts across the activity being recreated.
     */
    public static int isConfigEvent = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock);
        lumaniApp = (LumaniApp) getApplicationContext();

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);
        // The title is built as HTML so it renders white and bold once passed through
        // Html.fromHtml.
        String text2 = "<font color='" + "#FFFFFF" + "'>" + "<b>" + "Access" + "</b>" + "</font>";
        getSupportActionBar().setTitle(Html.fromHtml(text2));
        // pageHeaderColor must be a string Color.parseColor accepts, such as "#RRGGBB", or an
        // IllegalArgumentException is thrown.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));  // change action bar background

        // On recreation the fragment manager restores the existing fragment under its tag, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DoorLockFragment(), "DoorLockFragment")
                    .commit();
        }

        // Reset on each create so a value left over from a configuration change does not carry
        // over.
        isConfigEvent = 0;
        // When the flag is still 1, as after a rotation, only the assignment below is skipped.
        if (lumaniApp.alreadyRunDoorLock == 1)
            return;
        lumaniApp.alreadyRunDoorLock = 1;
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.d("MARKTEST", "MARKTEST: DoorLock onStart");
    }

    @Override
    public synchronized void onResume(){
        super.onResume();
        Log.d("MARKTEST", "MARKTEST: DoorLock onResume");
        // The tag must match the one used when the fragment is added in onCreate.
        DoorLockFragment mTheFragment = (DoorLockFragment)getSupportFragmentManager().findFragmentByTag("DoorLockFragment");

    }
    @Override
    public void onNewIntent(Intent intent) {
        Log.d("MARKTEST", "MARKTEST: DoorLock onNewIntent");
    }

    @Override
    public synchronized void onPause(){
        super.onPause();
        Log.d("MARKTEST", "MARKTEST: DoorLock onPause");
    }

    @Override
    public void onStop(){
        super.onStop();
        Log.d("MARKTEST", "MARKTEST: DoorLock onStop");
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d("MARKTEST", "MARKTEST: DoorLock onDestroy");
        // A normal finish leaves isConfigEvent at 0, so the flag is cleared. On a configuration
        // change it is 1, so the flag stays set for the recreated activity.
        if (isConfigEvent == 0) {
            lumaniApp.alreadyRunDoorLock = 0;
        }
        isConfigEvent = 0;
    }
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Runs during teardown for a configuration change, before onDestroy. Returning null
        // retains no object.
        isConfigEvent = 1;
        Log.d("MARKTEST", "MARKTEST: DoorLock onRetainCustomNonConfigurationInstance");
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.door_lock, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_door_lock, container, false);
            return rootView;
        }
    }
}
