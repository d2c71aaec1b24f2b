/*
 * Shows a portrait-locked screen whose action bar has a bold localized title and a subtitle built
 * from the device name or id, MAC and group passed in the hosting activity's intent extras.
 * onCreateView stores those extras in static fields, and onActivityCreated, which runs later,
 * builds the subtitle from them, applies the shared header color and sets this fragment's running
 * flag on the application object, which onDestroy clears. The options menu always shows the
 * settings item and shows the two test items only when hidMenu is 0. ifShowMenu switches that
 * state, and enableMenu toggles whether the three items can be used.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

public class MySample2Fragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Menu state read by onCreateOptionsMenu: 0 shows settings and both test items, 1 shows
	 * settings alone.
	 */
	public int hidMenu = 1;
	int showCheckBox = 0;
	/**
	 * These four fields are static, so every instance shares them and each view creation replaces
	 * them.
	 */
	public static String indevicemac;
	public static String indeviceid;
	public static String ingroupname;
	public static String indisplayname;
	
	/**
	 * Holds the menu from the most recent onCreateOptionsMenu so that enableMenu can reach its
	 * items. It is null until that callback has run.
	 */
	private Menu myMenu;

	static LumaniApp lumaniApp;

	@Override
    public void onClick(View v) {
        // Only views with no id match a case, and that case does nothing, so every click is
        // ignored.
        switch (v.getId()) {
            case View.NO_ID:

              break;
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.d("Fragment MySample2", "onCreateView");
		
        lumaniApp = (LumaniApp) getActivity().getApplicationContext();
        
        // getExtras returns null when the intent carries no extras, so the activity must be
        // launched with them.
        Bundle b = getActivity().getIntent().getExtras();
        indevicemac = b.getString("indevicemac");
        indeviceid = b.getString("indeviceid");
        ingroupname = b.getString("ingroupname");
        indisplayname = b.getString("indisplayname");
        
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		return inflater.inflate(R.layout.fragment_my_sample2, container,
				false);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("Fragment MySample2", "onActivityCreated");
		
		super.onActivityCreated(savedInstanceState);
		
		// Marks the fragment as live on the shared application object until onDestroy resets it.
		lumaniApp.alreadyRunMySample2Fragment = 1;
		
		// Required for this fragment's menu callbacks to be called at all.
		setHasOptionsMenu(true);
		
        //Clear the permanent menu key flag so the menu is shown in the action bar overflow.
        try {
            ViewConfiguration config = ViewConfiguration.get(getActivity());
            // If the field does not exist, getDeclaredField throws and the catch leaves the
            // configuration as it was.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception e) {
            // Ignore when hide fail
        }
        
    	final android.support.v7.app.ActionBar CustomActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		String st = "<font color='#FFFFFF'><b>"+
	            getString(R.string.Setting)+ "</b></font>";
		// Html.fromHtml converts the font tags into styled spans for the title.
		CustomActionBar.setTitle(Html.fromHtml(st));
		((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));	

		String substr = "";

		// The display name takes priority over the device id. Example: an empty display name,
		// device id "7", MAC "AB" and group "G" give "7 AB G ".
		if( (indisplayname!=null) && ( 0 != indisplayname.compareTo("") ) ){
			substr += indisplayname + " ";
		}
		else if( (indeviceid!=null) && ( 0 != indeviceid.compareTo("") ) ){
			substr += indeviceid + " ";
		}

		if( (indevicemac!=null) && (0 !=indevicemac.compareTo("") ) ){
			substr += indevicemac + " ";
		}

		if( (ingroupname!=null) && ( 0 != ingroupname.compareTo("") ) ){			
			substr += ingroupname + " ";
		}

		// Puts the joined parts in one color span and adds a single space in a second color.
		substr = "<font color='" + "#93F5FF" + "'>"+ substr + "</font>";

		substr += "<font color='" + "#FFFF00" +  "'>"+ " " + "</font>";

		CustomActionBar.setSubtitle(Html.fromHtml(substr));
		
	    // Found through the activity, which works because the fragment's layout is attached by the
	    // time onActivityCreated runs.
	    RelativeLayout mLinearLayout = (RelativeLayout) getActivity().findViewById(R.id.mysample2_relativeLayout);
	    mLinearLayout.setBackgroundResource(R.drawable.cyancrystal);

        // Passing 0 sets hidMenu to 1, so only the settings item shows at first.
        ifShowMenu(0);
	}
	
    /**
     * Maps 1 to hidMenu 0 and any other value to hidMenu 1, then invalidates the menu so
     * onCreateOptionsMenu redraws it with the new state.
     */
    public void ifShowMenu(int newhidMenu)
    {
    	if( newhidMenu == 1 )
    		hidMenu = 0;
    	else
    		hidMenu = 1;

    	getActivity().invalidateOptionsMenu();
    }
    
    /**
     * Requires myMenu to be set and the menu to contain all three ids, because findItem returns
     * null for an id it does not find.
     */
    public void enableMenu( boolean enable )
    {
	   	
	   	 myMenu.findItem(R.id.action_settings).setEnabled(enable);
	   	 myMenu.findItem(R.id.action_test1).setEnabled(enable);
		 myMenu.findItem(R.id.action_test2).setEnabled(enable);

    }
    
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
    	 menu.clear();
         // Clearing before inflating keeps repeated invalidations from stacking duplicate items.
         inflater.inflate(R.menu.my_sample2, menu);
         super.onCreateOptionsMenu(menu, inflater);
         
         // Stored after inflation so that enableMenu acts on the items currently shown.
         myMenu = menu;
          
    	 
          // With hidMenu 0, settings and both test items are shown and anything else is hidden.
          // Otherwise only settings is shown.
          if( hidMenu == 0)
         {
             for(int i = 0; i < menu.size(); i++)
             {
                 MenuItem mi = menu.getItem(i);
                 if( (mi.getItemId() ==  R.id.action_test1 ) || 
                	 (mi.getItemId() ==  R.id.action_test2 ) ||
                	 (mi.getItemId() ==  R.id.action_settings ) )
                 {
                	 mi.setVisible(true);
                 }
                 else
                 {
                	 mi.setVisible(false);
                 }
             }
          }
          else
          {
              for(int i = 0; i < menu.size(); i++)
              {
                  MenuItem mi = menu.getItem(i);
                  if( mi.getItemId() ==  R.id.action_settings )
                  {
                 	 mi.setVisible(true);
                  }
                  else
                  {
                 	 mi.setVisible(false);
                  }
              }
           }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the three items is consumed without action. Other items fall back to the default
        // handling.
        switch (item.getItemId()) {
            case R.id.action_settings:
                return true;
            case R.id.action_test1:
                return true;
            case R.id.action_test2:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
 // Fragment Life Cycle...
    @Override
    public void onAttach(Activity  activity) {
        super.onAttach( activity);
        Log.d("Fragment MySample2", "onAttach");
    }

 
    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment MySample2", "onStart");
    }
 
    @Override
    public void onResume() {
        super.onResume();
        Log.d("Fragment MySample2", "onResume");
    }
 
    @Override
    public void onPause() {
        super.onPause();
        Log.d("Fragment MySample2", "onPause");
    }
 
    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment MySample2", "onStop");
    }
 
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Fragment MySample2", "onDestroyView");
    }
 
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the running flag set in onActivityCreated.
        lumaniApp.alreadyRunMySample2Fragment = 0;
        Log.d("Fragment MySample2", "onDestroy");
    }
 
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment MySample2", "onDetach");
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
}
