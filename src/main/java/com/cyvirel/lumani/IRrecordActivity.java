/*
 * Hosts IRrecordFragment in the container and styles the action bar. It uses the app-level
 * alreadyRunIRrecord flag to record whether this screen is live.
 * onRetainCustomNonConfigurationInstance sets isConfigEvent before onDestroy during a
 * configuration change, so onDestroy clears the flag only on a real teardown. The other lifecycle
 * callbacks only log.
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

public class IRrecordActivity extends AppCompatActivity {


    static LumaniApp lumaniApp;
    /**
     * Static and shared across instances; it is 1 only between the retain callback and the
     * onDestroy that follows.
     */
    public static int isConfigEvent;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irrecord);

        lumaniApp = (LumaniApp)this.getApplicationContext();


        //logo & title
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);

        String strTitle = "<font color='#FFFFFF'><b>" + getString(R.string.IRrecord) + "</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(strTitle));
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);




        // On recreation, the FragmentManager restores the fragment under its tag; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new IRrecordFragment(), "IRrecordFragment")
                    .commit();
        }

        // Reset on every create, so a stale value from a prior instance cannot affect the next
        // onDestroy.
        isConfigEvent = 0;




        // Both paths end with the flag at 1. The early return only skips the assignment when a
        // rotated instance already set it.
        if (lumaniApp.alreadyRunIRrecord == 1) {
            return;
        }

        lumaniApp.alreadyRunIRrecord = 1;



    }



    @Override
    public void onStart(){
        super.onStart();
        Log.d("MARKTEST","MARKTEST: IRrecord onStart");

    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        Log.d("MARKTEST", "MARKTEST: IRrecord onResume");

        IRrecordFragment main_page_fragment = (IRrecordFragment)getSupportFragmentManager().findFragmentByTag("IRrecordFragment");



    }



    @Override
    public void onNewIntent(Intent data) {
        Log.d("MARKTEST","MARKTEST: IRrecord onNewIntent");
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.d("MARKTEST","MARKTEST: IRrecord onPause");
    }

    @Override
    public void onStop(){
        super.onStop();
        Log.d("MARKTEST","MARKTEST: IRrecord onStop");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d("MARKTEST","MARKTEST: IRrecord onDestroy");

        // For example, on rotation the retain callback sets 1, so this check skips the reset, and
        // the recreated activity still sees alreadyRunIRrecord at 1. On a back press the value is
        // 0, and the flag is cleared.
        if (isConfigEvent == 0)
            lumaniApp.alreadyRunIRrecord = 0;

        isConfigEvent = 0;
    }

    /**
     * The framework calls this only when the activity is destroyed for a configuration change.
     * Returning null retains nothing; the call serves only as a signal.
     */
    public Object onRetainCustomNonConfigurationInstance() {
        isConfigEvent = 1;
        Log.d("MARKTEST","MARKTEST: IRrecord onRetainCustomNonConfigurationInstance");
        return null;
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.irrecord, menu);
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


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            View rootView = inflater.inflate(R.layout.fragment_irrecord, container, false);
            return rootView;
        }
    }



}
