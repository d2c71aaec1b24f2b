package com.cyvirel.lumani;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

/** Shows the app's name and version. */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        LumaniApp lumaniApp = (LumaniApp) getApplicationContext();
        getSupportActionBar().setTitle(R.string.About);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
        ((ImageView) findViewById(R.id.about_image)).setImageResource(LumaniApp.cobrand == 1 ? R.drawable.aegis_1 : R.drawable.lumaware);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) findViewById(R.id.about_text)).setText(getString(R.string.app_name) + "\n" + version);
    }
}
