/*
 * Hosts SensorLightSettingFragment under a styled action bar and keeps
 * lumaniApp.alreadyRunSensorLightSetting at 1 while the screen exists.
 * onRetainCustomNonConfigurationInstance marks a configuration-change teardown in isConfigEvent.
 * onDestroy therefore clears the app flag only when the activity is really going away, then resets
 * the marker for the next instance.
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

public class SensorLightSettingActivity extends AppCompatActivity {

    /**
     * Static so it survives the destroy and recreate of a configuration change; 1 means the
     * pending onDestroy belongs to such a change.
     */
    public static int isConfigEvent = 0;

    static LumaniApp lumaniApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_light_setting);

        lumaniApp = (LumaniApp) getApplicationContext();

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);
        // The title is bold white HTML over a background parsed from pageHeaderColor;
        // Color.parseColor throws IllegalArgumentException for an unrecognised string.
        String html = "<font color='#FFFFFF'><b>" + getString(R.string.SensorLightSetting) + "</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(html));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        // On recreation the fragment manager restores the tagged fragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SensorLightSettingFragment(), "SensorLightSettingFragment")
                    .commit();
        }

        isConfigEvent = 0;
        // Both paths leave the flag at 1; the early return skips only the redundant assignment.
        if (lumaniApp.alreadyRunSensorLightSetting == 1) return;
        lumaniApp.alreadyRunSensorLightSetting = 1;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("MARKTEST", "MARKTEST: SensorLight onStart");
    }

    @Override
    synchronized public void onResume() {
        super.onResume();
        Log.d("MARKTEST", "MARKTEST: SensorLight onResume");
        SensorLightSettingFragment sensorLightSettingFragment = (SensorLightSettingFragment) getSupportFragmentManager().findFragmentByTag("SensorLightSettingFragment");
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("MARKTEST", "MARKTEST: SensorLight onNewIntent");
    }

    @Override
    synchronized public void onPause() {
        super.onPause();
        Log.d("MARKTEST", "MARKTEST: SensorLight onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("MARKTEST", "MARKTEST: SensorLight onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MARKTEST", "MARKTEST: SensorLight onDestroy");
        // Cleared only for a real destroy; after a rotation the new instance keeps the flag at 1.
        if (isConfigEvent == 0) {
            lumaniApp.alreadyRunSensorLightSetting = 0;
        }

        isConfigEvent = 0;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns no retained object. The framework calls this only when tearing down for a
        // configuration change, after onStop and before onDestroy, so setting the marker here
        // tells onDestroy which kind of teardown it is.
        isConfigEvent = 1;
        Log.d("MARKTEST", "MARKTEST: SensorLight onRetainCustomNonConfigurationInstance");
        return null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sensor_light_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The settings item is consumed with no action.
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
            // Inflated with attachToRoot false because the fragment manager adds the returned view
            // to the container.
            View rootView = inflater.inflate(R.layout.fragment_sensor_light_setting, container, false);
            return rootView;
        }
    }
}
