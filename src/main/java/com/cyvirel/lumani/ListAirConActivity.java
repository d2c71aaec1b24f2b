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

// AppCompatActivity for the ListAirCon activity which displays the list of air conditioner devices

public class ListAirConActivity extends AppCompatActivity {

    /**
     * Static, so it outlives any single instance; it is reassigned on every onCreate.
     */
    static LumaniApp lumaniApp;
    /**
     * Becomes 1 only just before a configuration-change destroy, and is cleared in onCreate and
     * onDestroy so it never carries into a later finish.
     */
    public static int isConfigEvent = 0;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
	super.onCreate (savedInstanceState);
	setContentView (R.layout.activity_list_air_con);

	// Get pointer to the global app class
	lumaniApp = (LumaniApp) getApplicationContext ();

	// Change the action bar to show the logo and render the page title
	getSupportActionBar ().setDisplayUseLogoEnabled (true);
	getSupportActionBar ().setDisplayShowHomeEnabled (true);
	getSupportActionBar ().setDisplayShowTitleEnabled (true);
	getSupportActionBar ().setLogo (R.drawable.lumaware_1);
	String PageTitle = "<font color='#FFFFFF'><b>" + getString (R.string.ConditionerList) + "</b></font>";
	getSupportActionBar ().setTitle (Html.fromHtml (PageTitle));
	// pageHeaderColor must be a string Color.parseColor accepts, such as "#RRGGBB", or this
	// throws.
	getSupportActionBar ().setBackgroundDrawable (new ColorDrawable (Color.parseColor (lumaniApp.pageHeaderColor)));

	// Add the fragment only on first creation, because on recreation the fragment manager restores
	// it and adding it again would stack a duplicate.
	if (savedInstanceState == null)
            getSupportFragmentManager ().beginTransaction ().add (R.id.container, new ListAirConFragment (), "ListAirConFragment").commit ()
	;

	isConfigEvent = 0;
	// Only the first creation sets the flag; recreation after a configuration change finds it
	// already 1.
	if (lumaniApp.alreadyRunListAirCon == 1) return;
	lumaniApp.alreadyRunListAirCon = 1;
	}


    @Override
    public void onStart () {
	super.onStart ();
	Log.d ("MARKTEST", "MARKTEST: ListAirCon onStart");
	}


    @Override
    public synchronized void onResume () {
	super.onResume ();

	Log.d ("MARKTEST", "MARKTEST: ListAirCon onResume");

	ListAirConFragment fragment = (ListAirConFragment) getSupportFragmentManager ().findFragmentByTag ("ListAirConFragment");
	}


    @Override
    public void onNewIntent (Intent intent) {
	Log.d ("MARKTEST", "MARKTEST: ListAirCon onNewIntent");
	}


    @Override
    public synchronized void onPause () {
	super.onPause ();
	Log.d ("MARKTEST", "MARKTEST: ListAirCon onPause");
	}


    @Override
    public void onStop () {
	super.onStop ();
	Log.d ("MARKTEST", "MARKTEST: ListAirCon onStop");
	}


    @Override
    public void onDestroy () {
	super.onDestroy ();
	Log.d ("MARKTEST", "MARKTEST: ListAirCon onDestroy");

	// Clear the flag that indicates the ListAirCon activity is running, unless this is a configuration change
	if (isConfigEvent == 0)
	    lumaniApp.alreadyRunListAirCon = 0;
	isConfigEvent = 0;
	}

    @Override
    public Object onRetainCustomNonConfigurationInstance () {
        // Mark that the coming destroy is part of a configuration change
        isConfigEvent = 1;
        Log.d ("MARKTEST", "MARKTEST: ListAirCon onRetainCustomNonConfigurationInstance");
        // Nothing is retained; this override only serves to set the flag.
        return null;
        }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.list_air_con, menu);
	return true;
	}

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Handle action bar item clicks here. The action bar will
	// automatically handle clicks on the Home/Up button, so long
	// as you specify a parent activity in AndroidManifest.xml.
	int id = item.getItemId();
	//noinspection SimplifiableIfStatement
	if (id == R.id.action_settings)
	    return true;
	return super.onOptionsItemSelected (item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
	/**
	 * A public no-argument constructor lets the framework recreate the fragment.
	 */
	public PlaceholderFragment () {
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
	    // attachToRoot is false because the fragment manager attaches the returned view itself.
	    View rootView = inflater.inflate (R.layout.fragment_list_air_con, container, false);
	    return rootView;
	}
    }
}
