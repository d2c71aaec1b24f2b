/*
 * Shows a portrait-locked screen whose action bar has a bold localized title and a subtitle
 * listing the device name or id, MAC and group taken from the hosting activity's intent extras.
 * onCreateView copies those extras into static fields, and onActivityCreated, which runs after it,
 * reads them to build the subtitle. onActivityCreated also applies the header color from the
 * application object and marks this fragment as running there until onDestroy clears the mark. The
 * options menu switches between a state that shows only the edit item and an edit mode that shows
 * the other items, driven by ifShowMenu and the menu callbacks.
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

public class MySample1Fragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Menu state read by onCreateOptionsMenu: 1 shows only the edit item, 0 hides edit and shows
	 * the rest. It starts at 1.
	 */
	public int hidMenu = 1;
	/**
	 * Records whether edit mode is on: the edit item sets it to 1, and save or cancel set it back
	 * to 0.
	 */
	int showCheckBox = 0;
	/**
	 * These four fields are static, so every instance shares them and each view creation
	 * overwrites them.
	 */
	public static String indevicemac;
	public static String indeviceid;
	public static String ingroupname;
	public static String indisplayname;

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
		
		Log.d("Fragment MySample1", "onCreateView");
		
        // The application object must be a LumaniApp, or this cast throws ClassCastException.
        lumaniApp = (LumaniApp) getActivity().getApplicationContext();
        
        // getExtras returns null when the launching intent has no extras, so the activity must be
        // started with them.
        Bundle b = getActivity().getIntent().getExtras();
        indevicemac = b.getString("indevicemac");
        indeviceid = b.getString("indeviceid");
        ingroupname = b.getString("ingroupname");
        indisplayname = b.getString("indisplayname");
        
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		return inflater.inflate(R.layout.fragment_my_sample1, container,
				false);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
    	Log.d("Fragment MySample1", "onActivityCreated");
    	
        super.onActivityCreated(savedInstanceState);

        // This flag on the shared application object marks the fragment as live, and onDestroy
        // resets it to 0.
        lumaniApp.alreadyRunMySample1Fragment = 1;

    	// Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are
    	// never invoked.
    	setHasOptionsMenu(true);
        
        //Clear the permanent menu key flag so the menu is shown in the action bar overflow.
        try {
            ViewConfiguration config = ViewConfiguration.get(getActivity());
            // getDeclaredField throws NoSuchFieldException when the field is absent, and the catch
            // then leaves the menu key setting unchanged.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception e) {
            // Ignore when hide fail
        }

        @SuppressWarnings("deprecation")
    	final android.support.v7.app.ActionBar CustomActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		String st = "<font color='#FFFFFF'><b>"+
	            getString(R.string.Setting)+ "</b></font>";
		// Html.fromHtml turns the font tags into styled spans, so the title shows bold in the
		// given color.
		CustomActionBar.setTitle(Html.fromHtml(st));
		((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));	

		String substr = "";

		// The display name wins over the device id, so only one of the two is shown. Example:
		// display name "Lamp", device id "7", MAC "AB" and an empty group give "Lamp AB ".
		if( (indisplayname!=null) && ( 0 != indisplayname.compareTo("") ) ){
			substr += indisplayname + " ";
		}
		else if( (indeviceid!=null) && ( 0 != indeviceid.compareTo("") ) ){
			substr += indeviceid + " ";
		}

		// Each present, non-empty part is followed by a space, so the joined text ends with a
		// trailing space.
		if( (indevicemac!=null) && (0 !=indevicemac.compareTo("") ) ){
			substr += indevicemac + " ";
		}

		if( (ingroupname!=null) && ( 0 != ingroupname.compareTo("") ) ){			
			substr += ingroupname + " ";
		}

		// Wraps all the joined parts in one color span, then appends a single space in a second
		// color.
		substr = "<font color='" + "#93F5FF" + "'>"+ substr + "</font>";

		substr += "<font color='" + "#FFFF00" +  "'>"+ " " + "</font>";

		CustomActionBar.setSubtitle(Html.fromHtml(substr));
		
	    // The view is looked up through the activity, so the fragment's layout must already be
	    // attached, which is true once onActivityCreated runs.
	    RelativeLayout mLinearLayout = (RelativeLayout) getActivity().findViewById(R.id.mysample1_relativeLayout);
	    mLinearLayout.setBackgroundResource(R.drawable.cyancrystal);

        // Passing 0 sets hidMenu to 1, so the screen opens showing only the edit item.
        ifShowMenu(0);
    }
	
    /**
     * Inverts its argument into hidMenu: 1 gives hidMenu 0 (edit mode) and any other value gives
     * 1. It then invalidates the menu so that onCreateOptionsMenu rebuilds it with the new state.
     */
    public void ifShowMenu(int newhidMenu)
    {
    	if( newhidMenu == 1 )
    		hidMenu = 0;
    	else
    		hidMenu = 1;

    	getActivity().invalidateOptionsMenu();
    }
    
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
    	 menu.clear();
         // The menu is cleared first so that each invalidation rebuilds it from the resource
         // instead of adding duplicate items.
         inflater.inflate(R.menu.editsavemenu, menu);
         super.onCreateOptionsMenu(menu, inflater);
          
    	 
          // With hidMenu 0, edit is hidden and save, cancel and any other items are shown.
          // Otherwise only edit is shown.
          if( hidMenu == 0)
         {
             for(int i = 0; i < menu.size(); i++)
             {
                 MenuItem mi = menu.getItem(i);
                 if( mi.getItemId() ==  R.id.editsavemenu_edit )
                 {
                	 mi.setVisible(false);
                 }
                 else
                 {
                	 mi.setVisible(true);
                 }
             }
          }
          else
          {
              for(int i = 0; i < menu.size(); i++)
              {
                  MenuItem mi = menu.getItem(i);
                  if( mi.getItemId() ==  R.id.editsavemenu_edit )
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
        int id = item.getItemId();

        switch (id)
        {
        	// Edit enters edit mode. Save and cancel both leave it and have the same effect here.
        	case R.id.editsavemenu_edit:
        	{
           		ifShowMenu(1);
           		
           		showCheckBox = 1;
           		
        		return true;
        	}
        	case R.id.editsavemenu_save:
        	{
           		ifShowMenu(0);
           		
           		showCheckBox = 0;
           		
	        	return true;
        	}
        	case R.id.editmenu_cancel:
        	{
           		ifShowMenu(0);
           		
           		showCheckBox = 0;
          		
        		return true;
        	}
        	default:
        		// Items not handled here go to the default handling, which returns false.
        		return super.onOptionsItemSelected(item);
        }
    }
    
 // Fragment Life Cycle...
    @Override
    public void onAttach(Activity  activity) {
        super.onAttach( activity);
        Log.d("Fragment MySample1", "onAttach");
    }

 
    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment MySample1", "onStart");
    }
 
    @Override
    public void onResume() {
        super.onResume();
        Log.d("Fragment MySample1", "onResume");
    }
 
    @Override
    public void onPause() {
        super.onPause();
        Log.d("Fragment MySample1", "onPause");
    }
 
    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment MySample1", "onStop");
    }
 
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Fragment MySample1", "onDestroyView");
    }
 
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the running flag that onActivityCreated set.
        lumaniApp.alreadyRunMySample1Fragment = 0;
        Log.d("Fragment MySample1", "onDestroy");
    }
 
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment MySample1", "onDetach");
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
}
