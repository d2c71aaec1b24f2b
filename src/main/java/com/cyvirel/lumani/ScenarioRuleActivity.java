/*
 * Hosts ScenarioRuleFragment under the tag "scenariorulefragment", styles the action bar, and
 * keeps lumaniApp.alreadyRunScenarioRule set while the screen exists.
 * onRetainCustomNonConfigurationInstance marks a configuration-change restart in isConfigEvent,
 * and onDestroy then keeps the flag; any other destroy clears it.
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

public class ScenarioRuleActivity extends AppCompatActivity {
	 static LumaniApp lumaniApp;

	 /**
	  * Is 1 only between onRetainCustomNonConfigurationInstance and the onDestroy that follows it.
	  */
	 public static int isConfigEvent = 0;
	 public static int showimage = 1;
	 public static int showText2 = 0;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.activity_scenario_rule);

		  lumaniApp = (LumaniApp) this.getApplicationContext();

		  getSupportActionBar().setDisplayUseLogoEnabled(true);
		  getSupportActionBar().setDisplayShowHomeEnabled(true);
		  getSupportActionBar().setDisplayShowTitleEnabled(true);

		  getSupportActionBar().setLogo(R.drawable.lumaware_1);

		  // Wraps the localized title in white bold HTML for the action bar.
		  String stitle2 = "<font color='#FFFFFF'><b>" + getString(R.string.ScheduleRule) + "</b></font>";

		  getSupportActionBar().setTitle(Html.fromHtml(stitle2));
		  // Color.parseColor throws IllegalArgumentException if pageHeaderColor is not a colour it
		  // recognises.
		  getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));   // top header color

		  // After recreation the fragment manager restores the fragment itself, so it is added
		  // only on a fresh start.
		  if (savedInstanceState == null) {
			   getSupportFragmentManager().beginTransaction().add(R.id.container, new ScenarioRuleFragment(), "scenariorulefragment").commit();
		  }


		  isConfigEvent = 0;
		  // The early return ends onCreate the same way as the assignment, so the flag is 1 on
		  // both paths.
		  if (lumaniApp.alreadyRunScenarioRule == 1) return;
		  lumaniApp.alreadyRunScenarioRule = 1;

	 }

	 @Override
	 public void onStart() {
		  super.onStart();
		  Log.d("MARKTEST", "MARKTEST: ScenarioRule onStart");

	 }

	 public synchronized void onResume() {
		  super.onResume();
		  Log.d("MARKTEST", "MARKTEST: ScenarioRule onResume");
		  ScenarioRuleFragment fragment = (ScenarioRuleFragment) getSupportFragmentManager().findFragmentByTag("scenariorulefragment");
	 }

	 @Override
	 public void onNewIntent(Intent intent) {
		  Log.d("MARKTEST", "MARKTEST: ScenarioRule onNewIntent");
	 }

	 public synchronized void onPause() {
		  super.onPause();
		  Log.d("MARKTEST", "MARKTEST: ScenarioRule onPause");
	 }

	 public void onStop() {
		  super.onStop();
		  Log.d("MARKTEST", "MARKTEST: ScenarioRule onStop");
	 }

	 public void onDestroy() {
		  super.onDestroy();
		  Log.d("MARKTEST", "MARKTEST: ScenarioRule onDestroy");

		  // keep the running flag when destroyed only for a configuration change
		  if (isConfigEvent == 0) lumaniApp.alreadyRunScenarioRule = 0;
		  isConfigEvent = 0;

	 }

	 @Override
	 public Object onRetainCustomNonConfigurationInstance() {
		  // The framework calls this before destroying for a configuration change, so the
		  // following onDestroy sees 1; returning null keeps no object.
		  isConfigEvent = 1;
		  Log.d("MARKTEST", "MARKTEST: ScenarioRule onRetainCustomNonConfigurationInstance");
		  return null;
	 }

	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		  // Inflate the menu; this adds items to the action bar if it is present.
		  getMenuInflater().inflate(R.menu.scenario_rule, menu);
		  return true;
	 }

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		  int id = item.getItemId();

		  //noinspection SimplifiableIfStatement
		  if (id == R.id.action_settings) {
			   // The settings item is consumed with no action; other items go to the superclass.
			   return true;
		  }

		  return super.onOptionsItemSelected(item);
	 }

	 /**
	  * A placeholder fragment containing a simple view.
	  */
	 public static class PlaceholderFragment extends Fragment {

		 /**
		  * Inflates fragment_scenario_rule; onCreate adds ScenarioRuleFragment instead.
		  */
		 public PlaceholderFragment() {
		 }

		 @Override
		 public View onCreateView(LayoutInflater inflater, ViewGroup container,
					 Bundle savedInstanceState) {
			 View rootView = inflater.inflate(R.layout.fragment_scenario_rule, container, false);
			 return rootView;
		 }
	 }
}
