package com.cyvirel.lumani;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.cyvirel.goodcommlibrary.Log;

/**
 * The launcher: two tabs in the action bar, General (LightControl) and Setup (SetupControl), each
 * shown in R.id.container. The notifications, push services and ViewMain open it with their
 * extras, in onCreate and onNewIntent.
 */
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener {
    static LumaniApp lumaniApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        lumaniApp = (LumaniApp) getApplicationContext();

        ActionBar bar = getSupportActionBar();
        bar.setDisplayUseLogoEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        bar.addTab(bar.newTab().setText(R.string.General).setTag("general").setTabListener(this), false);
        bar.addTab(bar.newTab().setText(R.string.Setting).setTag("setup").setTabListener(this), false);
        // defaultFirstTab: 0 General, 1 Door, 2 Light. The tree has no Door or Light tab, so those
        // show General too.
        bar.selectTab(bar.getTabAt(0));
        new PermissionsUtil().requestMultiplePermissions_1(this);
        handleIntent(getIntent());
    }

    /** The permissions that the start asked for: the phone's position is followed once they are granted. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        lumaniApp.followPosition();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    void handleIntent(Intent intent) {
        Log.d("MainActivity", "intent " + intent.getAction() + " " + intent.getExtras());
        // A tapped notification (its action is the time it was posted) stays until cancelled by its id.
        if (intent.getAction() != null && intent.hasExtra("notifyID"))
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("notifyID", 0));
        // ViewMain's OK on a device alert: the devices of the gateway that the message names.
        if ("ListLightActivity.class".equals(intent.getStringExtra("class"))) {
            Intent it = new Intent(this, ListLightActivity.class);
            it.putExtra("inTitle", getString(R.string.DeviceList));
            it.putExtra("inListCmd", "list");
            it.putExtra("indevicemac", intent.getStringExtra("devicemac"));
            it.putExtra("innear_far", "");
            it.putExtra("inlatitude", 0);
            it.putExtra("inlongitude", 0);
            it.putExtra("inadjustmodel", "");
            it.putExtra("incomewhere", 1);
            it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Fragment fragment = "setup".equals(tab.getTag()) ? new SetupControl() : new LightControl();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, (String) tab.getTag()).commit();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
