package com.cyvirel.lumani;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts UserDoorsFragment under the tag "UserDoorsFragment". While this screen is alive,
 * lumaniApp.alreadyRunUserDoors stays 1, including across configuration changes.
 */
public class UserDoorsActivity extends AppCompatActivity {
	
	/**
	 * Set to 1 just before a configuration-change teardown so onDestroy can tell a rotation from a
	 * real exit. It is static so the value reaches onDestroy; onCreate and onDestroy reset it to
	 * 0.
	 */
	public static int isConfigEvent = 0;
    static LumaniApp lumaniApp;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_doors); 

	  	getSupportActionBar().setDisplayUseLogoEnabled(true);
	  	getSupportActionBar().setDisplayShowHomeEnabled(true);
	  	getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setLogo(R.drawable.lumaware_1);
		
    	lumaniApp = ((LumaniApp)(getApplicationContext()));
		String tmp = "<font color='#FFFFFF'><b>"+getString(R.string.AccessPermission)+"</b></font>";
		getSupportActionBar().setTitle(Html.fromHtml(tmp)); 
		// Color.parseColor throws IllegalArgumentException unless pageHeaderColor is a valid color
		// string such as "#RRGGBB".
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));

		// Add the fragment only on a fresh start. After recreation the fragment manager restores
		// it, and adding it again would put a second copy in R.id.container.
		if (savedInstanceState == null) { 
			
	        FragmentManager fm = getSupportFragmentManager();
	        UserDoorsFragment captureFragment = new UserDoorsFragment();
	        fm.beginTransaction().add(R.id.container, captureFragment, "UserDoorsFragment").commit();
		}
		isConfigEvent=0;
		if (lumaniApp.alreadyRunUserDoors == 1) {
			return;
		}
		// Cleared again in onDestroy, but only when that destroy is not a configuration change.
		lumaniApp.alreadyRunUserDoors = 1;
	}
	 
	@Override
	public void onStart() {
		super.onStart();
		Log.d("MARKTEST", "MARKTEST: UserDoors onStart");
	}
	 
	@Override
	public synchronized void onResume() {
		super.onResume();
		Log.d("MARKTEST", "MARKTEST: UserDoors onResume");
		FragmentManager fm = getSupportFragmentManager();
	    UserDoorsFragment captureFragment = (UserDoorsFragment) fm.findFragmentByTag("UserDoorsFragment");
 	}
	@Override
	public void onNewIntent(Intent intent) {
		Log.d("MARKTEST", "MARKTEST: UserDoors onNewIntent");
	}
	@Override
	public synchronized void onPause() {
		super.onPause();
		Log.d("MARKTEST", "MARKTEST: UserDoors onPause");
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.d("MARKTEST", "MARKTEST: UserDoors onStop");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("MARKTEST", "MARKTEST: UserDoors onDestroy");
		// A configuration change leaves the flag at 1, so the recreated instance sees the screen
		// as already running.
		if (isConfigEvent == 0) {
			lumaniApp.alreadyRunUserDoors = 0;
		}
		isConfigEvent = 0;
	}
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The framework calls this only for a configuration-change destroy. Nothing is retained;
		// the flag is the only effect.
		isConfigEvent = 1;
		Log.d("MARKTEST", "MARKTEST: UserDoors onRetainCustomNonConfigurationInstance");
		return null;
	}
 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_doors, menu);
		return true;
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed here and does nothing.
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
			View rootView = inflater.inflate(R.layout.fragment_user_doors,
					container, false);
			return rootView;
		}
	}
}
