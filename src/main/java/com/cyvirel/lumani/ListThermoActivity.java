/*
 * Hosts the sense (thermo) list screen. onCreate styles the action bar with the color from
 * LumaniApp.pageHeaderColor, adds ListThermoFragment on first creation and sets
 * alreadyRunThermoList. On a real exit, onDestroy also empties lumaniApp.thermolist_array. A
 * configuration change is detected by onRetainCustomNonConfigurationInstance raising isConfigEvent
 * before onDestroy, so a rotation keeps both the flag and the list.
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

public class ListThermoActivity extends AppCompatActivity {

    /**
     * Static and shared by every instance; each onCreate reassigns it, and the cast throws
     * ClassCastException if the application is not a LumaniApp.
     */
    static LumaniApp lumaniApp;
    /**
     * 1 only from the retain call until the following onDestroy; onCreate and onDestroy both reset
     * it to 0.
     */
    public static int isConfigEvent = 0;   //是否該 activity為configuration event

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Comes before the fragment transaction, which needs R.id.container from this layout.
        setContentView(R.layout.activity_list_thermo);

        //取得 Application變數參考
        lumaniApp  = (LumaniApp)getApplicationContext();

        //設定Logo
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);

        //設定主標題
        String titleString = "<font color='#FFFFFF'><b>"+getString(R.string.SenseList)+"</b></font>";
        // The following setBackgroundDrawable uses Color.parseColor, which throws
        // IllegalArgumentException if pageHeaderColor is not a color string such as #RRGGBB.
        getSupportActionBar().setTitle(Html.fromHtml(titleString));

        //設定 Actionbar顏色
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        // On recreation the saved fragment is restored automatically, and adding another would
        // duplicate it; onResume looks it up by this tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ListThermoFragment(),"listthermofragment")
                    .commit();
        }
        //設定其他變數
        isConfigEvent = 0; //不是activity切換事件
        //設定目前所在頁面狀態
        if (lumaniApp.alreadyRunThermoList==1) { //判斷是否已經執行過一次了，有執行過了就不執行下面的設定立值了
            // Taken after a configuration-change recreation, because onDestroy left
            // alreadyRunThermoList at 1; on a fresh entry it goes from 0 to 1.
            return;
        } else
            lumaniApp.alreadyRunThermoList = 1;   //標記此頁面已執行過
    }
    //activity變為可見時的事件
    @Override
    public void onStart() {
        super.onStart();
        Log.d("MARKTEST", "MARKTEST: ListThermo onStart");
    }

    // 執行到前台時事件
    @Override
    public synchronized void onResume() {
        super.onResume();
        Log.d("MARKTEST", "MARKTEST: ListThermo onResume");

        //-----取得 ListThermoFragment刷新必要參考----
        ListThermoFragment mListThermoFragment = (ListThermoFragment) getSupportFragmentManager().findFragmentByTag("listthermofragment");
    }

    //activity接受跳至此activity事件。當此有相同的 activity instance存在時，不會產生新的instance。
    @Override
    public void onNewIntent(Intent intent) {
        Log.d("MARKTEST", "MARKTEST: ListThermo onNewIntent");
    }

    //activity執行到背後時事件
    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.d("MARKTEST", "MARKTEST: ListThermo onPause");
    }
    //activity執行到背後時事件
    @Override
    public void onStop() {
        super.onStop();
        Log.d("MARKTEST", "MARKTEST: ListThermo onStop");
    }

    // 從活動堆疊中，被移除，並且其矩陣被銷毀
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MARKTEST", "MARKTEST: ListThermo onDestroy");

        // Trace: on rotation isConfigEvent is 1, so the list and flag survive for the recreated
        // instance; on back press it is 0, so the list is emptied and the next entry starts from
        // scratch.
        if (isConfigEvent == 0) {   //不是 Configuration Event
            lumaniApp.thermolist_array.clear(); //清除thermo list array
            lumaniApp.alreadyRunThermoList = 0;   //清除
        }

        isConfigEvent = 0;   //清除設定，此 activity非配置事件
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The framework calls this during a configuration-change teardown, before onDestroy.
        isConfigEvent = 1;  //設定，此 activity循序操作將會是 Configuration Event；此活動將短暫被停止，不久之後就會重新啟動
        Log.d("MARKTEST", "MARKTEST: ListThermo onRetainCustomNonConfigurationInstance");
        // Null keeps no object across the change; only the flag side effect matters.
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_thermo, menu);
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
            // Consumes settings with no action; Home/Up and any other item are passed to super.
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
            // attachToRoot is false since the fragment manager attaches the view to container.
            View rootView = inflater.inflate(R.layout.fragment_list_thermo, container, false);
            return rootView;
        }
    }
}
