package com.cyvirel.lumani;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts ArcLightFragment, which reads the device's extras (displayname, groupname, devicemac,
 * deviceid) from this activity's intent.
 */
public class ArcLightActivity extends AppCompatActivity {
    static LumaniApp lumaniApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arc_light);
        lumaniApp = (LumaniApp) getApplicationContext();
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ArcLightFragment(), "ArcLightFragment").commit();
    }
}
