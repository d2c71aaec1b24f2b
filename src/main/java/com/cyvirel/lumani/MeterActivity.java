/*
 * Hosts the metering screen. onCreate sets the action bar logo, a white bold title and the
 * pageHeaderColor background, adds MeterFragment on first creation and marks alreadyRunMeter in
 * LumaniApp. The static isConfigEvent flag, raised by onRetainCustomNonConfigurationInstance just
 * before a configuration-change onDestroy, lets onDestroy keep that mark across rotation and clear
 * it when the screen is really closed. Remaining callbacks mostly log.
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

public class MeterActivity extends AppCompatActivity {

    /**
     * Static and shared; each onCreate reassigns it, and the cast throws ClassCastException unless
     * the application class is LumaniApp.
     */
    static LumaniApp lumaniApp;

    /**
     * 1 only between the retain callback and the following onDestroy; otherwise 0.
     */
    public static int isConfigEvent = 0;   //是否該 activity為configuration event

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precedes the transaction, which needs R.id.container from this layout.
        setContentView(R.layout.activity_meter);

        //取得 Application變數參考
        lumaniApp  = (LumaniApp)getApplicationContext();

        //設定Logo
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);

        //設定主標題
        String titleString = "<font color='#FFFFFF'><b>"+ getString(R.string.Metering)+"</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(titleString));

        // Color.parseColor throws IllegalArgumentException when pageHeaderColor is not a valid
        // color string such as #RRGGBB.
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
        // Skipped on recreation because the saved MeterFragment is restored; adding again would
        // duplicate it. The tag matches the onResume lookup.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MeterFragment(),"MeterFragment")
                    .commit();
        }

        //設定其他變數
        isConfigEvent = 0; //不是configuration event

        //設定目前所在頁面狀態
        if (lumaniApp.alreadyRunMeter == 1) { //判斷是否已經執行過一次了，有執行過了就不執行下面的設定立值了
            // Taken after a configuration-change recreation, when onDestroy kept alreadyRunMeter
            // at 1; a fresh entry finds 0 and sets it.
            return;
        } else
            lumaniApp.alreadyRunMeter = 1;   //標記此頁面已執行過
    }
    //activity變為可見時的事件
    @Override
    public void onStart() {
        super.onStart();
        Log.d("MARKTEST", "MARKTEST: Meter onStart");
    }

    // 執行到前台時事件
    @Override
    public synchronized void onResume() {
        super.onResume();
        Log.d("MARKTEST", "MARKTEST: Meter onResume");
        //-----取得 MeterFragment刷新必要參考----
        MeterFragment meterF = (MeterFragment) getSupportFragmentManager().findFragmentByTag("MeterFragment");
    }

    //activity接受跳至此activity事件。當此有相同的 activity instance存在時，不會產生新的instance。
    @Override
    public void onNewIntent(Intent intent) {
        Log.d("MARKTEST", "MARKTEST: Meter onNewIntent");
    }

    //activity執行到背後時事件
    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.d("MARKTEST", "MARKTEST: Meter onPause");
    }
    //activity執行到背後時事件
    @Override
    public void onStop() {
        super.onStop();
        Log.d("MARKTEST", "MARKTEST: Meter onStop");
    }

    // 從活動堆疊中，被移除，並且其矩陣被銷毀
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MARKTEST", "MARKTEST: Meter onDestroy");

        // Trace: rotation raises isConfigEvent first, so alreadyRunMeter stays 1 for the new
        // instance; back press leaves it 0, so the mark clears.
        if (isConfigEvent == 0) {   //不是 Configuration Event
            lumaniApp.alreadyRunMeter = 0;   //清除
        }
        isConfigEvent = 0;   //清除設定，此 activity非配置事件
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Called by the framework only for configuration-change teardown, before onDestroy.
        isConfigEvent = 1;  //設定，此 activity循序操作將會是 Configuration Event；此活動將短暫被停止，不久之後就會重新啟動
        Log.d("MARKTEST", "MARKTEST: Meter onRetainCustomNonConfigurationInstance");
        // Null retains nothing; only the flag matters.
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.meter, menu);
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
            // Settings is consumed with no action; everything else goes to super.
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
            // False because the fragment manager attaches the returned view itself.
            View rootView = inflater.inflate(R.layout.fragment_meter, container, false);
            return rootView;
        }
    }
}
