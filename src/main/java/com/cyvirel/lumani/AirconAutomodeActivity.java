package com.cyvirel.lumani;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts AirconAutomodeFragment, the auto mode of one air conditioner or thermostat, which reads its
 * extras from this activity's intent.
 */
public class AirconAutomodeActivity extends AppCompatActivity {
    static LumaniApp lumaniApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aircon_automode);
        lumaniApp = (LumaniApp) getApplicationContext();
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, new AirconAutomodeFragment(), "AirconAutomodeFragment").commit();
    }
}
