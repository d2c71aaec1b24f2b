/*
 * Hosts MySample2Fragment under a bold localized title with the shared header color, and keeps a
 * running flag on the application object. The flag is set on creation and cleared on destroy,
 * except when the destroy comes from a configuration change. In that case
 * onRetainCustomNonConfigurationInstance sets isConfigEvent just before the destroy, so onDestroy
 * leaves the flag set and then resets isConfigEvent.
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

public class MySample2Activity extends AppCompatActivity{
	
    static LumaniApp lumaniApp;	

    /**
     * Static, so the value set before a configuration-change destroy is visible in onDestroy. 1
     * means the current destroy belongs to a configuration change.
     */
    public static int isConfigEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_sample2);

        lumaniApp = (LumaniApp) getApplicationContext();
        
        String st = "<font color='#FFFFFF'><b>"+
                getString(R.string.Setting)+ "</b></font>";
    	getSupportActionBar().setTitle(Html.fromHtml(st));
    	getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
		
        // After recreation the fragment manager restores the existing fragment, so adding it only
        // on a fresh start keeps the container from holding two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MySample2Fragment(), "MySample2Fragment")
                    .commit();
        }
        
        // Cleared on every creation so that a later destroy counts as a real finish unless a
        // configuration change marks it again.
        isConfigEvent = 0;	

        // Whether or not the method returns early here, alreadyRunMySample2 ends up as 1.
        if (lumaniApp.alreadyRunMySample2 == 1)
   		return;

        lumaniApp.alreadyRunMySample2 = 1;
	}
	
	@Override
	public void onStart() {
		super.onStart();
        Log.d("MARKTEST", "MARKTEST: MySample2 onStart");
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
        Log.d("MARKTEST", "MARKTEST: MySample2 onResume");
        
        // The tag must match the one used when the fragment was added in onCreate.
        // findFragmentByTag returns null if no fragment has that tag.
        MySample2Fragment f = (MySample2Fragment) getSupportFragmentManager().findFragmentByTag("MySample2Fragment");

    }
	
	@Override
	public void onNewIntent(Intent intent) {
		 Log.d("MARKTEST", "MARKTEST: MySample2 onNewIntent");
	}
	
	@Override
	public synchronized void onPause() {
		super.onPause();
        Log.d("MARKTEST", "MARKTEST: MySample2 onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
        Log.d("MARKTEST", "MARKTEST: MySample2 onStop");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        Log.d("MARKTEST", "MARKTEST: MySample2 onDestroy");
        
        // Keeps the running flag across a rotation, so only a real finish clears it.
        if( isConfigEvent == 0 )
        	lumaniApp.alreadyRunMySample2 = 0;
        
        isConfigEvent = 0;
	}
	
	//detect orientation change
	@Override
	public Object onRetainCustomNonConfigurationInstance() {

		isConfigEvent = 1;

		Log.d("MARKTEST", "MARKTEST: MySample2 onRetainCustomNonConfigurationInstance");

		// Returning null retains no object. The override only records that a configuration change
		// is under way.
		return null;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_sample2, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * The framework needs a public no-argument constructor to recreate a fragment.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // Inflates the same layout that MySample2Fragment uses, without attaching it to the
            // container.
            View rootView = inflater.inflate(R.layout.fragment_my_sample2, container, false);
            return rootView;
        }
    }
}
