package com.cyvirel.lumani;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the settings (ConfigPreferenceFragment, a framework fragment). The fragment changes
 * LumaniApp's fields; they are saved, and the position followed as they choose, when the screen is left.
 */
public class ConfigActivity extends AppCompatActivity {
    static LumaniApp lumaniApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lumaniApp = (LumaniApp) getApplicationContext();
        getSupportActionBar().setTitle(R.string.ParameterSetting);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new ConfigPreferenceFragment()).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lumaniApp.writeSetting();
        lumaniApp.followPosition();
    }
}
