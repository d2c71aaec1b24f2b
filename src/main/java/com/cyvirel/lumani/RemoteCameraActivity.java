/*
 * Hosts RemoteCameraFragment under an action bar styled from the application object, and records
 * on the shared LumaniApp whether this screen is running. During a configuration change,
 * onRetainCustomNonConfigurationInstance sets isConfigEvent before onDestroy runs. This lets
 * onDestroy keep alreadyRunRemoteCamera set across a rotation. The other lifecycle callbacks only
 * log.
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

public class RemoteCameraActivity extends AppCompatActivity {
    /**
     * Static, so the value survives the activity being recreated. It is set to 1 in
     * onRetainCustomNonConfigurationInstance and reset to 0 in onCreate and after each onDestroy.
     */
    public static int isConfigEvent = 0;
    /**
     * Static application reference assigned in onCreate and read again in onDestroy.
     */
    static LumaniApp lumaniApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_camera);

        // The cast succeeds only if the manifest's application class is LumaniApp; otherwise it
        // throws ClassCastException.
        lumaniApp = (LumaniApp) getApplicationContext();

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);
        String s = "<font color='#FFFFFF'><b>" + getString(R.string.RemoteCamera) + "</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(s));
        // Color.parseColor throws IllegalArgumentException if pageHeaderColor is not a valid color
        // string such as "#RRGGBB".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the tagged fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new RemoteCameraFragment(), "remotecamerafragment")
                    .commit();
        }

        // Clears the mark left by a configuration change, so the next teardown counts as a real
        // exit unless the mark is set again.
        isConfigEvent = 0;

        if (lumaniApp.alreadyRunRemoteCamera == 1) return;
        lumaniApp.alreadyRunRemoteCamera = 1;

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("MARKTEST", "MARKTEST: RemoteCamera onStart");
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        Log.d("MARKTEST","MARKTEST: RemoteCamera onResume");

        // Uses the same tag the fragment was added under in onCreate.
        RemoteCameraFragment remoteCameraFragment = (RemoteCameraFragment) getSupportFragmentManager().findFragmentByTag("remotecamerafragment");
    }

    @Override
    public void onNewIntent(Intent Intent) {
        Log.d("MARKTEST", "MARKTEST: RemoteCamera onNewIntent");
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.d("MARKTEST", "MARKTEST: RemoteCamera onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("MARKTEST", "MARKTEST: RemoteCamera onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MARKTEST", "MARKTEST: RemoteCamera onDestroy");
        // Only a real exit (not a configuration change) clears the running flag
        if (isConfigEvent == 0) lumaniApp.alreadyRunRemoteCamera = 0;
        // Resets the flag so the next instance starts from 0.
        isConfigEvent = 0;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The framework calls this before onDestroy only when the activity is torn down for a
        // configuration change. Returning null retains no object.
        isConfigEvent = 1;
        Log.d("MARKTEST", "MARKTEST: RemoteCamera onRetainCustomNonConfigurationInstance");
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.remote_camera, menu);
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

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager attaches the view to the
            // container itself.
            View rootView = inflater.inflate(R.layout.fragment_remote_camera, container, false);
            return rootView;
        }
    }
}
