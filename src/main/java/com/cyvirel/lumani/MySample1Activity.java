/*
 * Hosts MySample1Fragment under an action bar titled with the Setting string in bold white, on
 * lumaniApp.pageHeaderColor. lumaniApp.alreadyRunMySample1 records whether an instance is alive:
 * onCreate sets it to 1, and onDestroy clears it. The static isConfigEvent lets onDestroy tell a
 * real exit from a configuration change. onRetainCustomNonConfigurationInstance sets it before the
 * old instance is destroyed, and onDestroy then keeps the flag at 1.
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

public class MySample1Activity extends AppCompatActivity {
    static LumaniApp lumaniApp;
    /**
     * Static so the value set during a configuration change is still there when that same
     * instance's onDestroy runs.
     */
    public static int isConfigEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sample1);
        lumaniApp = (LumaniApp)getApplicationContext();
        String titleHtml = "<font color='#FFFFFF'><b>"
                + getString(R.string.Setting) +  "</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(titleHtml));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        // After a recreation the FragmentManager restores the tagged fragment itself, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MySample1Fragment(), "MySample1Fragment")
                    .commit();
        }
        // Cleared on every creation so a change seen by the previous instance does not affect this
        // one's destroy.
        isConfigEvent = 0;
        if (lumaniApp.alreadyRunMySample1 == 1) {
            return;
        }
        lumaniApp.alreadyRunMySample1 = 1;

    }
    @Override
    public void onStart() {
        super.onStart();
        Log.d("DEVTEST", "DEVTEST: MySample1 onStart");
    }
    @Override
    public synchronized void onResume() {
        super.onResume();
        Log.d("DEVTEST", "DEVTEST: MySample1 onResume");
        MySample1Fragment mySample1Fragment = (MySample1Fragment)getSupportFragmentManager().findFragmentByTag("MySample1Fragment");
    }
    @Override
    public void onNewIntent(Intent intent) {
        Log.d("DEVTEST", "DEVTEST: MySample1 onNewIntent");

    }


    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.d("DEVTEST", "DEVTEST: MySample1 onPause");
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.d("DEVTEST", "DEVTEST: MySample1 onStop");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DEVTEST", "DEVTEST: MySample1 onDestroy");
        // Only a real exit resets the running flag. A rotation keeps it at 1 because the new
        // instance is created right away.
        if (isConfigEvent == 0) {
            lumaniApp.alreadyRunMySample1 = 0;
        }
        isConfigEvent = 0;
    }
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        isConfigEvent = 1;
        Log.d("DEVTEST", "DEVTEST: MySample1 onRetainCustomNonConfigurationInstance");
        return null;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_sample1, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is marked handled but does nothing. Other items fall through to the
        // default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Fragments need a public no-argument constructor so the framework can re-create them
         * after a configuration change.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // attachToRoot is false because the FragmentManager adds the returned view to the
            // container itself.
            View rootView = inflater.inflate(R.layout.fragment_my_sample1, container, false);
            return rootView;
        }
    }
}
