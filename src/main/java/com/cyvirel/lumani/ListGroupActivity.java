/*
 * Hosts the group list screen, setting an HTML title from a string resource and the app's header
 * colour, and adding a ListGroupFragment under the tag "listgroupfragment" only on first creation.
 * The application flag alreadyRunGroupList is set to 1 while the screen is open and reset to 0 in
 * onDestroy only on a real exit. A configuration change is detected because
 * onRetainCustomNonConfigurationInstance sets isConfigEvent just before that destroy.
 */
package com.cyvirel.lumani;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

public class ListGroupActivity extends AppCompatActivity {
    static LumaniApp lumaniApp = null;
    public static int isConfigEvent;
    public static int showimage = 1;
    public static int showText2 = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MARKTEST","MARKTEST: ListGroup onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_group);

        lumaniApp = (LumaniApp)this.getApplicationContext();
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // show app icon
        getSupportActionBar().setLogo(R.drawable.lumaware_1);

        String title = "<font color='#FFFFFF'><b>" + getString(R.string.GroupList) + "</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(title));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ListGroupFragment(),"listgroupfragment").commit();
        }
        // Cleared on every create so the next destroy counts as a real exit unless a new
        // configuration change sets it again.
        isConfigEvent = 0;
        if (lumaniApp.alreadyRunGroupList == 1)
            return;
        lumaniApp.alreadyRunGroupList = 1;
    }
    public void onStart() {
        super.onStart();
        Log.d("MARKTEST","MARKTEST: ListGroup onStart");
    }
    public synchronized void onResume() {
        super.onResume();
        Log.d("MARKTEST","MARKTEST: ListGroup onResume");
        ListGroupFragment listGroupFragment = (ListGroupFragment)getSupportFragmentManager().findFragmentByTag("listgroupfragment");

    }
    public void onNewIntent (Intent intent) {
        Log.d("MARKTEST","MARKTEST: ListGroup onNewIntent");

    }
    public synchronized void onPause() {

        super.onPause();
        Log.d("MARKTEST","MARKTEST: ListGroup onPause");
    }
    public void onStop() {
        super.onStop();
        Log.d("MARKTEST","MARKTEST: ListGroup onStop");
    }
    public void onDestroy() {
        super.onDestroy();
        Log.d("MARKTEST","MARKTEST: ListGroup onDestroy");
        // Unlike the door users screen, no list is cleared here; only the open flag is reset on a
        // real exit.
        if (isConfigEvent == 0) {
            lumaniApp.alreadyRunGroupList = 0;
        }
        isConfigEvent = 0;
    }
    /**
     * Runs before onDestroy when the activity is recreated for a configuration change; it retains
     * nothing and only marks the event.
     */
    public Object onRetainCustomNonConfigurationInstance() {

        isConfigEvent = 1;
        Log.d("MARKTEST","MARKTEST: ListGroup onRetainCustomNonConfigurationInstance");
        return null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_group, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
