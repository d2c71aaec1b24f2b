/*
 * Hosts the group-device list screen. onCreate styles the action bar, adds
 * ListGroupDevicesFragment on first creation and marks the page as running through
 * alreadyRunGroupDevicesList in the shared LumaniApp. The static isConfigEvent flag lets onDestroy
 * tell a configuration-change teardown from a real exit, because
 * onRetainCustomNonConfigurationInstance raises it before onDestroy. As a result, the running flag
 * is cleared only when the user really leaves.
 */
package com.cyvirel.lumani;

import android.content.Intent;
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

public class ListGroupDevicesActivity extends AppCompatActivity {

    /**
     * Static, so all instances share it; onCreate reassigns it, and the cast throws
     * ClassCastException if the application class is not LumaniApp.
     */
    static LumaniApp lumaniApp;
    /**
     * Holds 1 only between onRetainCustomNonConfigurationInstance and the following onDestroy;
     * onCreate and onDestroy both reset it to 0.
     */
    public static int isConfigEvent = 0;   //是否該 activity為configuration event


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d("MARKTEST", "MARKTEST: ListGroupDevices onCreate");

        // Must run before the fragment transaction so that R.id.container exists when the fragment
        // attaches.
        setContentView(R.layout.activity_list_group_devices);

        //取得 Application變數參考
        lumaniApp  = (LumaniApp)getApplicationContext();

        //設定Logo
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);

        //設定主標題
        String titleString = "<font color='#008000'>"+getString(R.string.DeviceList)+"</font>";
        getSupportActionBar().setTitle(Html.fromHtml(titleString));

        // After recreation the fragment manager restores the saved fragment itself, so adding it
        // again would stack a second copy; onResume finds it by this tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ListGroupDevicesFragment(),"listgroupdevicesfragment")
                    .commit();
        }

        //設定其他變數
        isConfigEvent = 0; //不是activity切換事件

        //設定目前所在頁面狀態
        if (lumaniApp.alreadyRunGroupDevicesList==1) { //判斷是否已經執行過一次了，有執行過了就不執行下面的設定立值了
            // Reached when the instance is recreated after a configuration change, because
            // onDestroy then left the flag at 1; on a fresh entry the flag is 0 and gets set to 1.
            return;
        } else
            lumaniApp.alreadyRunGroupDevicesList = 1;   //標記此頁面已執行過
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_group_devices, menu);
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
            // Consumes the settings item with no further action; Home/Up and other items fall
            // through to super.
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
            // attachToRoot is false because the fragment manager adds the returned view to
            // container.
            View rootView = inflater.inflate(R.layout.fragment_list_group_devices, container, false);
            return rootView;
        }
    }

    //activity變為可見時的事件
    @Override
    public void onStart() {
        super.onStart();
        Log.d("MARKTEST", "MARKTEST: ListGroupDevices onStart");
    }

    // 執行到前台時事件
    @Override
    public synchronized void onResume() {
        super.onResume();
        Log.d("MARKTEST", "MARKTEST: ListGroupDevices onResume");

        //-----取得 ListGroupDevicesFragment刷新必要參考----
        ListGroupDevicesFragment mListGroupDevicesFragment = (ListGroupDevicesFragment) getSupportFragmentManager().findFragmentByTag("listgroupdevicesfragment");
    }

    //activity接受跳至此activity事件。當此有相同的 activity instance存在時，不會產生新的instance。
    @Override
    public void onNewIntent(Intent intent) {
        Log.d("MARKTEST", "MARKTEST: ListGroupDevices onNewIntent");
    }

    //activity執行到背後時事件
    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.d("MARKTEST", "MARKTEST: ListGroupDevices onPause");
    }
    //activity執行到背後時事件
    @Override
    public void onStop() {
        super.onStop();
        Log.d("MARKTEST", "MARKTEST: ListGroupDevices onStop");
    }

    // 從活動堆疊中，被移除，並且其矩陣被銷毀
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MARKTEST", "MARKTEST: ListGroupDevices onDestroy");

        // Trace: on rotation isConfigEvent is already 1 here, so alreadyRunGroupDevicesList stays
        // 1 for the recreated instance; on back press it is 0, so the flag drops to 0 and the next
        // entry counts as fresh.
        if (isConfigEvent == 0) {   //不是 Configuration Event
            lumaniApp.alreadyRunGroupDevicesList = 0;   //清除
        }
        isConfigEvent = 0;   //清除設定，此 activity非配置事件
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The framework calls this while tearing the activity down for a configuration change,
        // before onDestroy, which makes it usable as a marker.
        isConfigEvent = 1;  //設定，此 activity循序操作將會是 Configuration Event；此活動將短暫被停止，不久之後就會重新啟動
        Log.d("MARKTEST", "MARKTEST: ListGroupDevices onRetainCustomNonConfigurationInstance");
        // Null: no object is carried across the change.
        return null;
    }

}
