/*
 * Shows a server-supplied list of air-conditioner devices, each under its gateway, and lets the
 * user toggle a device's power or heating/cooling or open related screens. onCreateView copies the
 * intent extras into static fields, onActivityCreated sets up the action bar and ListView and
 * empties the two shared arrays on the application object, and onStart launches a background read.
 * Worker threads call a blocking server method through lumaniApp, parse the JSON reply with Gson
 * into aircon_list_array, and then ShowAllListView turns that into display rows in aircon_array,
 * which ViewAdapter draws. The flag alreadyRunListAirConFragment (1 from onActivityCreated, 0 from
 * onDestroy) lets threads still running skip UI work. mutexAirConListList and mutexAirCon guard
 * the two arrays.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment holding the device list; it acts as its own click and list-item listener, and all of
 * its server traffic runs on plain threads that post UI changes back with runOnUiThread.
 */
public class ListAirConFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener

{
	/**
	 * Application object cast from the activity's application context in onCreateView; it holds
	 * the shared arrays, their mutexes, the liveness flag and the server calls. Because it is
	 * static, every instance of this fragment and every worker thread reads the same reference.
	 */
	static LumaniApp lumaniApp;
	/**
	 * List view found in onActivityCreated; its adapter reads lumaniApp.aircon_array.
	 */
	private ListView ListAirCon_detail_record;
	/**
	 * Last menu passed to onCreateOptionsMenu; enableMenu dereferences it, so enableMenu must only
	 * run after the menu has been created.
	 */
	private Menu myMenu;
	/**
	 * Menu mode read by onCreateOptionsMenu: 0 shows the test1, test2 and settings items, 1 shows
	 * settings only; ifShowMenu sets it.
	 */
	public int hidMenu = 1;
	private Handler mRedrawHandler = new Handler();
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		Log.d("Fragment ListAirCon", "onAttach");
	}

	/**
	 * Needs the hosting activity's intent to carry an extras bundle, because bundle.getString is
	 * called on it directly; a missing key simply yields null, which the subtitle code in
	 * onActivityCreated skips.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d("Fragment ListAirCon", "onCreateView");
		
        // Assigned here, before onActivityCreated and the worker threads that depend on it.
        lumaniApp = (LumaniApp) getActivity().getApplicationContext();
        
        final Bundle bundle = getActivity().getIntent().getExtras();
		indevicemac = bundle.getString("indevicemac");
		indeviceid = bundle.getString("indeviceid");
		ingroupname = bundle.getString("ingroupname");
		indisplayname = bundle.getString("indisplayname");
        
        // Locks the hosting activity to portrait while this fragment is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_list_air_con, container, false);
	}
	
	/**
	 * By this point the fragment's layout is part of the activity, so views are looked up with
	 * getActivity().findViewById.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Log.d("Fragment ListAirCon", "onActivityCreated");
		
		super.onActivityCreated(savedInstanceState);
		
		// The spinner starts hidden; the worker threads show it while a request is in flight and
		// hide it afterwards.
		getActivity().findViewById(R.id.ListAirConloadingProgress).setVisibility(View.INVISIBLE);
		// Marks the fragment as live; every worker thread checks this before touching the UI and
		// onDestroy resets it to 0.
		lumaniApp.alreadyRunListAirConFragment = 1;
        
		// Without this call the framework would not invoke onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		
        // Reflection sets ViewConfiguration's private sHasPermanentMenuKey field to false so the
        // framework treats the device as having no hardware menu key and shows the overflow
        // button; any exception is swallowed, leaving the platform default.
        try
        {
            ViewConfiguration config = ViewConfiguration.get(getActivity());
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null)
            {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }catch(Exception ex){}
             
        // Title is rendered through Html.fromHtml so the font tag can make it bold and white.
        String s1 = "<font color='" + "#FFFFFF" + "'><b>" + getString(R.string.ConditionerList) + "</b></font>";
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml(s1));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable( new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)) );
        
        // Subtitle text: the display name, or the device id when there is no display name, then
        // the MAC, then the group name, each followed by a space; null or empty values are
        // skipped. Example: indisplayname "Office", indevicemac "AA", ingroupname "" gives "Office
        // AA ".
        String s2 = "";
        if(indisplayname!=null && indisplayname.compareTo("")!=0)
        	s2 = s2 + indisplayname + " ";
        else if(indeviceid!=null && indeviceid.compareTo("")!=0)
        	s2 = s2 + indeviceid + " ";
    	
        if(indevicemac!=null && indevicemac.compareTo("")!=0)
			s2 = s2 + indevicemac + " ";
        
		if(ingroupname!=null && ingroupname.compareTo("")!=0)
			s2 = s2 + ingroupname + " ";


		
        // The subtitle is set only when at least one part was present; otherwise it stays as it
        // was.
        if(s2.compareTo("")!=0)
        {
        	String s3 = "<font color='" +  "#93F5FF" + "'>" + s2 + "</font>";
			// Appends a yellow span containing a single space after the cyan subtitle text.
			String s4 = s3 + "<font color='" + "#FFFF00" + "'>" + " " + "</font>";
	        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(s4));
        }

        RelativeLayout relativeLayout = (RelativeLayout)getActivity().findViewById(R.id.listaircon_relativeLayout);
        relativeLayout.setBackgroundResource(R.drawable.cyancrystal);
		
        
        // Wires the adapter and item listener; the divider is removed because spacer rows from
        // ShowAllListView separate the device rows.
        ListAirCon_detail_record = (ListView) getActivity().findViewById(R.id.ListAirCon_detail_record);
        viewAdapter = new ViewAdapter(getActivity());
        ListAirCon_detail_record.setAdapter(viewAdapter);
        ListAirCon_detail_record.setOnItemClickListener(this);
        ListAirCon_detail_record.setDivider(null);
        
        // Passing 0 sets hidMenu to 1, so only the settings item is visible at start.
        ifShowMenu(0);
        
        // Both shared arrays are emptied under their own mutexes so rows from an earlier visit are
        // not drawn before the read started in onStart completes.
        synchronized (lumaniApp.mutexAirCon)
        {
        	lumaniApp.aircon_array.clear();
        }
        
        synchronized (lumaniApp.mutexAirConListList)
        {
        	lumaniApp.aircon_list_array.clear();
        }
	}
	
	/**
	 * Maps 1 to hidMenu 0 (all three items visible) and any other value to hidMenu 1, then
	 * invalidates the menu so onCreateOptionsMenu runs again with the new mode.
	 */
	public void ifShowMenu(int ifshow)
	{
		if (ifshow == 1)
			hidMenu = 0;
		else
			hidMenu = 1;
					
		getActivity().invalidateOptionsMenu();
	}
		
	/**
	 * Enables or disables the three items on the stored menu; myMenu must already be set by
	 * onCreateOptionsMenu.
	 */
	public void enableMenu(boolean enable)
	{
		myMenu.findItem(R.id.action_settings).setEnabled(enable);
		myMenu.findItem(R.id.action_test1).setEnabled(enable);
		myMenu.findItem(R.id.action_test2).setEnabled(enable);
	}

	/**
	 * Clearing first keeps repeated calls after invalidateOptionsMenu from stacking duplicate
	 * items; visibility is then set item by item from hidMenu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.clear();
		inflater.inflate(R.menu.list_air_con, menu);
		super.onCreateOptionsMenu(menu, inflater);
		myMenu = menu;
		
		if (hidMenu == 0)
		{
			for (int i=0; i< menu.size(); i++)
			{
				// In mode 0 the three ids listed here are shown and every other inflated item is
				// hidden.
				if (menu.getItem(i).getItemId() == R.id.action_test1 || menu.getItem(i).getItemId() == R.id.action_test2 || menu.getItem(i).getItemId() == R.id.action_settings) 
					menu.getItem(i).setVisible(true);
				else
					menu.getItem(i).setVisible(false);
			}
		}
		else 
		{
			for (int i=0; i< menu.size(); i++)
			{
				// In mode 1 only the settings item stays visible.
				if (menu.getItem(i).getItemId() == R.id.action_settings) 
					menu.getItem(i).setVisible(true);
				else
					menu.getItem(i).setVisible(false);
			}
		}
	}
	 
	/**
	 * Returns true for the three known ids, which marks the selection as consumed; any other id
	 * goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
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
		
	/**
	 * Every start, including a return from another screen, triggers a fresh list read with the
	 * spinner shown and errors reported.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		Log.d("Fragment ListAirCon", "onStart");
				
		DoReadIRinThread(1, 1);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.d("Fragment ListAirCon", "onResume");
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Log.d("Fragment ListAirCon", "onPause");
				
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		Log.d("Fragment ListAirCon", "onStop");
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Log.d("Fragment ListAirCon", "onDestroyView");
		
	}
	
	/**
	 * Clearing the flag lets worker threads that are still waiting on the server return before
	 * posting UI work.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		lumaniApp.alreadyRunListAirConFragment = 0;
		
				
		Log.d("Fragment ListAirCon", "onDestroy");
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		Log.d("Fragment ListAirCon", "onDetach");
	}

	/**
	 * Intent extras copied in onCreateView; they are static, so they are shared by all instances
	 * and are read for the action-bar subtitle.
	 */
	public static String indevicemac;
	public static String indeviceid;
	public static String ingroupname;
	public static String indisplayname;
	

	/**
	 * Runs DoReportIR on a new thread. s_firsttime 1 shows the spinner before the request and
	 * hides it afterwards, and s_showErr is passed through to control error dialogs. The row
	 * listeners pass null for whichever of s_iriscool and s_irenable they are not changing.
	 */
	public void DoReportIRinThread(final int s_showErr, final int s_firsttime, final String s_devicemac, final String s_deviceid, final String s_iriscool, final String s_irenable)
	{
		new Thread(new Runnable() {
		    @Override
		    public void run()
		    {       	 
				if(s_firsttime==1)
	    		{
	    			// Returns before any network work if the fragment has already been destroyed.
	    			if(lumaniApp.alreadyRunListAirConFragment==0)
	            	{
	            		return;
	            	}
	    			
	    			// getActivity is checked again inside the posted runnable, because the
	    			// fragment can be detached between posting and running.
	    			if(getActivity()!=null)
	    			{
		        		getActivity().runOnUiThread(new Runnable() {
		        			public void run() {
		        				if(getActivity() != null)
		        				{
		        				ProgressBar spinner = (ProgressBar) getActivity().findViewById(R.id.ListAirConloadingProgress);
		        				
		        				if (spinner != null)
		        					spinner.setVisibility(View.VISIBLE);
		        				}
		        			}
		        		});
	    			}
	    		}
	    		
    		// Blocking server round trip on this worker thread; it updates the matching row
    		// through replaceAirConListArrayByDeviceid when it succeeds.
    		DoReportIR(s_showErr, s_devicemac, s_deviceid, s_iriscool, s_irenable);
    		
    			
    		// After the slow request the fragment may be gone, so the spinner is left alone in
    		// that case.
    		if(lumaniApp.alreadyRunListAirConFragment==0)
        	{
        		return;
        	}
	    			
    		if(s_firsttime==1)
    		{
    			if(getActivity()!=null)
    			{
        			getActivity().runOnUiThread(new Runnable() {
	        			 public void run() {
	        				if(getActivity() == null) return;
		        				
		        				ProgressBar spinner = (ProgressBar) getActivity().findViewById(R.id.ListAirConloadingProgress);
		        				
		        				if (spinner != null)
		        					spinner.setVisibility(View.INVISIBLE);
	        				
						}
	        		});
	    		 }
    			 
    		 }

    		
			}
		}).start();
	}
	
	
    /**
     * Sends one device's iriscool and irenable values for one gateway and, when the reply confirms
     * it, replaces that device's row with fresh data from the reply. Runs on a worker thread; UI
     * work is posted back. Replies are handled only when connectionKind is 0; for any other value
     * nothing further happens.
     */
    public void DoReportIR(final int s_showErr, String s_devicemac, String s_deviceid, String s_iriscool, String s_irenable)
	{
		// Request body: one gateway (s_devicemac) holding one device entry with the id and the two
		// values.
		LumaniApp.Gw_Response jsonsenddata = lumaniApp.new Gw_Response();
		jsonsenddata.devicemac = s_devicemac;

		jsonsenddata.devices = new ArrayList<LumaniApp.devices_Response>();
    	
		LumaniApp.devices_Response device = lumaniApp.new devices_Response();
		device.deviceid = s_deviceid;
		device.iriscool = s_iriscool;
		device.irenable = s_irenable;
		jsonsenddata.devices.add(device);
    	
    	String result;
    	
		// The adjust model constant and an empty app id are passed with every request from this
		// fragment.
		String adjustmodel = LumaniApp.IRC_ADJUSTMODEL;
		String tempappID = "";
    	
    	result = lumaniApp.SendReportIRActionToServer(jsonsenddata, adjustmodel, tempappID, "", "", 0);

    	// Returns if the fragment is detached, because getString and the dialogs below need an
    	// activity.
    	if(getActivity()==null)
    	{
			return;
		}
		
		if(lumaniApp.connectionKind.intValue() == 0)
		{
			final String message;
			
			
			// A reply that is not valid JSON is handled as a network failure in the else branch
			// further down.
			if(lumaniApp.isJSONValid(result)==true)
			{
		    	// result is data in JSON format
		    	
		    	final Gson gson = new Gson();

		    	
		    	LumaniApp.Lumani_Gw_Response responseResult = gson.fromJson(result, LumaniApp.Lumani_Gw_Response.class);

		    	
		    	int getok = 0;
		    	
		    	// Default dialog text, used when the reply parses but nothing in it changes
		    	// rcMessage.
		    	message = getString(R.string.NoDataFound);

		    	String rcMessage = message;
		    	
		    	if(responseResult!=null)
		    	{
		        	if(responseResult.lumaniResponse != null)
		        	{
		        		// The reply is processed only if its action is "reportir"; any other
		        		// action leaves getok at 0 and the default message.
		        		if(responseResult.lumaniResponse.action!=null  && responseResult.lumaniResponse.action.compareTo("reportir") == 0)
		        		{
		        			// this command belongs to us
		        			if(responseResult.lumaniResponse.status.compareTo("Done")==0)
		        			{
		        				// On "Done" with a non-empty gateway list, every gateway is
		        				// searched for a device whose id equals s_deviceid.
		        				if(responseResult.gwResponseList!=null && responseResult.gwResponseList.size()!=0)
		        				{
		        					
		        					for(int i=0;i<responseResult.gwResponseList.size();i++)
		        					{
		        						
		        						for(int j=0;j<responseResult.gwResponseList.get(i).devices.size();j++)
		            					{
		        							// Devices with a null id are skipped; at most one
		        							// matching device per gateway is used, because of the
		        							// break below.
		        							if(responseResult.gwResponseList.get(i).devices.get(j).deviceid!=null && responseResult.gwResponseList.get(i).devices.get(j).deviceid.compareTo(s_deviceid)==0)
		        							{
		        								// this deviceid match
		        								
		        								int resultcode;
		        								
		        								// When the device code is 247 and the gateway code
		        								// is non-zero, the gateway code and its text are
		        								// used instead. Example: device 247, gateway 5 gives
		        								// resultcode 5; device 247, gateway 0 keeps 247. The
		        								// lookup text wins, and the status string is used
		        								// only when the lookup returns an empty string.
		        								resultcode = responseResult.gwResponseList.get(i).devices.get(j).resultcode;
		        								
		        								if(resultcode == 247 && responseResult.gwResponseList.get(i).resultcode!=0)
		            							{
		        									
		        									resultcode = responseResult.gwResponseList.get(i).resultcode;
		            								rcMessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
		            								if(rcMessage.compareTo("")==0)
		            									rcMessage = responseResult.gwResponseList.get(i).resultstatus;
		            							}
		            							else
		            							{
		            								rcMessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
		            								if(rcMessage.compareTo("")==0)
		            									rcMessage = responseResult.gwResponseList.get(i).devices.get(j).resultstatus;
		            							}
		        								// Only a final resultcode of 0 updates the row, so a
		        								// 247 replaced by a non-zero gateway code updates
		        								// nothing and keeps the error text.
		        								if(resultcode == 0)
		        								{
		        									// modify the air con list array item
		        									GwListArray aNewGwlaItem = new GwListArray();
		    	        							
		        									// Row name is the first of the device's displayname,
		        									// alias and deviceid that is non-null, not "N/A" and
		        									// not empty, followed by a space. Example:
		        									// displayname "N/A" and alias "Den" give "Den ".
		        									aNewGwlaItem.name = "";
		    	        							if(responseResult.gwResponseList.get(i).devices.get(j).displayname != null && responseResult.gwResponseList.get(i).devices.get(j).displayname.compareTo("N/A") != 0 && responseResult.gwResponseList.get(i).devices.get(j).displayname.compareTo("") != 0)
		    	        								aNewGwlaItem.name = aNewGwlaItem.name + responseResult.gwResponseList.get(i).devices.get(j).displayname + " ";
		    	        							if(aNewGwlaItem.name.compareTo("") == 0 && responseResult.gwResponseList.get(i).devices.get(j).alias != null && responseResult.gwResponseList.get(i).devices.get(j).alias.compareTo("N/A") != 0 && responseResult.gwResponseList.get(i).devices.get(j).alias.compareTo("") != 0)
		    	        								aNewGwlaItem.name = aNewGwlaItem.name + responseResult.gwResponseList.get(i).devices.get(j).alias + " ";
		    	        							if(aNewGwlaItem.name.compareTo("") == 0 && responseResult.gwResponseList.get(i).devices.get(j).deviceid != null && responseResult.gwResponseList.get(i).devices.get(j).deviceid.compareTo("N/A") != 0 && responseResult.gwResponseList.get(i).devices.get(j).deviceid.compareTo("") != 0)
		    	        								aNewGwlaItem.name = aNewGwlaItem.name + responseResult.gwResponseList.get(i).devices.get(j).deviceid + " ";
		    	        							
		    	        							// description1 follows the same rule for the
		    	        							// gateway: its displayname, otherwise its devicemac.
		    	        							aNewGwlaItem.description1 = "";
		    	        							if(responseResult.gwResponseList.get(i).displayname != null && responseResult.gwResponseList.get(i).displayname.compareTo("N/A") != 0 && responseResult.gwResponseList.get(i).displayname.compareTo("") != 0)
		    	        								aNewGwlaItem.description1 = aNewGwlaItem.description1 + responseResult.gwResponseList.get(i).displayname + " ";
		    	        							if(aNewGwlaItem.description1.compareTo("") == 0 && responseResult.gwResponseList.get(i).devicemac != null && responseResult.gwResponseList.get(i).devicemac.compareTo("N/A") != 0 && responseResult.gwResponseList.get(i).devicemac.compareTo("") != 0)
		    	        								aNewGwlaItem.description1 = aNewGwlaItem.description1 + responseResult.gwResponseList.get(i).devicemac + " ";
		    	        							// gw refers to the parsed gateway object itself. The
		    	        							// entries built for every device of this gateway
		    	        							// share that one object.
		    	        							aNewGwlaItem.gw = responseResult.gwResponseList.get(i);
		    	        							aNewGwlaItem.gw.devicemac = responseResult.gwResponseList.get(i).devicemac;
		    	        							aNewGwlaItem.gw.resultcode = responseResult.gwResponseList.get(i).resultcode;
		    	        							aNewGwlaItem.gw.resultstatus = responseResult.gwResponseList.get(i).resultstatus;
		    	        							
		    	        							// resultcode and resultstatus stored on the row are
		    	        							// the device's own values, not the gateway values
		    	        							// that may have replaced them above.
		    	        							aNewGwlaItem.deviceid = responseResult.gwResponseList.get(i).devices.get(j).deviceid;
		    	        							aNewGwlaItem.device = responseResult.gwResponseList.get(i).devices.get(j);
		    	        							
		    	        							aNewGwlaItem.resultcode = responseResult.gwResponseList.get(i).devices.get(j).resultcode;
		    	        							aNewGwlaItem.resultstatus = responseResult.gwResponseList.get(i).devices.get(j).resultstatus;
		    	        							
		    	        							// Swaps the row in the shared list and redraws; a
		    	        							// device id not already in the list is not added.
		    	        							replaceAirConListArrayByDeviceid(aNewGwlaItem);
		        									
		        									// Marks success so no error dialog is shown.
		        									getok=1;
		        								}
		        								
		        								// Stops scanning this gateway's devices after the
		        								// match; the outer loop still visits the remaining
		        								// gateways.
		        								break;
		        							}
		            					}
		        					}
		        				}
		        			}
		        			else if(responseResult.lumaniResponse.status.compareTo("Fail")==0)
		        			{
		        				// On "Fail", the top-level result code picks the message, with
		        				// lumaniResponse.message as the fallback when the lookup returns
		        				// an empty string.
		        				int resultcode;
		        				resultcode = responseResult.lumaniResponse.result;
		        				rcMessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
								if(rcMessage.compareTo("")==0)
		        				    rcMessage = responseResult.lumaniResponse.message;
		        			}
		        		}
		        	}
		    	}
				
				// The dialog appears only if no row was updated and the caller asked for errors;
				// msg copies rcMessage into a final local so the runnable can capture it.
				if(getok == 0 && s_showErr==1)
				{
					if(getActivity()!=null)
					{
						
						final String msg = rcMessage;
    	    	        getActivity().runOnUiThread(new Runnable() {
    	        			public void run() {
    	                		
		    	        		new AlertDialog.Builder(getActivity())
		    			            .setTitle(getString(R.string.Info))
		    			            .setMessage(msg)
		    			            .setNegativeButton(getString(R.string.OK), null)
		    			            .show();
		    					
		    					
    	        				}
    	        	    	});
					}
				}
				else
				{
					if(getActivity()!=null)
					{
	    	        	getActivity().runOnUiThread(new Runnable() {
	        			public void run() {
	        				
	        				}
	        	    	});
					}
				}
			}
			else
			{
				
				// Reply was not JSON: the raw reply is logged and, when requested, a no-connection
				// dialog is shown.
				if(s_showErr==1)
				{
					Log.d("MARKTEST", "MARKTEST:  server result: " + result);
					
					if(getActivity()!=null)
    				{
	
			            getActivity().runOnUiThread(new Runnable() {
			    			public void run() {
		    					new AlertDialog.Builder(getActivity())
		    			            .setTitle(getString(R.string.Info))
		    			            .setMessage(getString(R.string.NoNetworkConnection))
		    			            .setNegativeButton(getString(R.string.OK), null)
		    			            .show();
		    				}
		    			});
		    			
		    			
    				}
				}
			}
			
		}
		
	}
	
	
	/**
	 * 1 makes the on/off button only report the new irenable value; 0 also sends an IR control
	 * code chosen from the device state.
	 */
	public int setOnOffByServer = 1;

	
	/**
	 * Shows the spinner (there is no first-time switch here), sends one IR control command, then
	 * re-reads the whole list and redraws it before hiding the spinner. The command is sent before
	 * the read so the list reflects the state after it.
	 */
	public void DoIrcControlinThread(final int s_showErr, final String s_irid, final String s_act, final String s_devicemac, final String s_deviceid)
	{
		new Thread(new Runnable() {
		    @Override
		    public void run()
		    {       	 
    			// Returns before any network work if the fragment has already been destroyed.
    			if(lumaniApp.alreadyRunListAirConFragment==0)
            	{
            		return;
            	}
            	
    			if(getActivity()!=null)
    			{
	        		getActivity().runOnUiThread(new Runnable() {
	        			public void run() {
	        				if(getActivity() != null)
	        				{
		        				ProgressBar spinner = (ProgressBar) getActivity().findViewById(R.id.ListAirConloadingProgress);
		        				
		        				if (spinner != null)
		        					spinner.setVisibility(View.VISIBLE);
	        				}
	        			}
	        		});
    			}
            	
	            

        		// Both calls block this thread; DoReadIR rebuilds aircon_list_array from the
        		// server, replacing the single row DoIrcControl may have swapped in.
        		DoIrcControl(s_showErr, s_irid, s_act, s_devicemac, s_deviceid);
        		
        		DoReadIR(s_showErr);
        		
        		// Pushes the freshly read list into aircon_array on the UI thread.
        		ShowAllListView();

        		// Skips the spinner update when the fragment was destroyed during the requests.
        		if(lumaniApp.alreadyRunListAirConFragment==0)
            	{
            		return;
            	}
        		
        		if(getActivity() != null)
        		{
	        		getActivity().runOnUiThread(new Runnable() {
	        			public void run() {
	        				if(getActivity() == null) return;
	        				ProgressBar spinner = (ProgressBar) getActivity().findViewById(R.id.ListAirConloadingProgress);
	        				
	        				if (spinner != null)
	        					spinner.setVisibility(View.INVISIBLE);
	        				
		        			}
		        		});
        		}

    		
			}
		}).start();
	}
	
	
    /**
     * Sends one IR command (s_irid with action s_act) for one device of one gateway and, on
     * success, replaces that device's row from the reply. Reply handling follows the same
     * matching, result-code and dialog rules as DoReportIR, but expects the action "ircontrol".
     */
    public void DoIrcControl(final int s_showErr, String s_irid, String s_act, String s_devicemac, String s_deviceid)
	{
		// The gateway list wraps a single gateway that holds a single device entry.
		List<LumaniApp.Gw_Response> gwlist = new ArrayList<LumaniApp.Gw_Response>();
		List<LumaniApp.devices_Response> devices = new ArrayList<LumaniApp.devices_Response>();
		LumaniApp.devices_Response device = lumaniApp.new devices_Response();
		device.deviceid = s_deviceid;
		device.irId = s_irid;
		device.act = s_act;
		devices.add(device);
		
		LumaniApp.Gw_Response jsonsenddata = lumaniApp.new Gw_Response();
		jsonsenddata.devicemac = s_devicemac;
		jsonsenddata.devices = devices;
		
  	
    	gwlist.add(jsonsenddata);

    	String result;
    	
    	String tempusername = "";
		String adjustmodel = LumaniApp.IRC_ADJUSTMODEL;
		String tempappID = "";
    	
    	// Blocking call; the command name, MAC, device id, IR id and action are passed both as
    	// arguments and inside gwlist.
    	result = lumaniApp.SendIrControlActionToServer("irc_control", tempappID, s_devicemac, s_deviceid, 0, adjustmodel, 0, 0, tempusername, s_irid, s_act, gwlist);

    	// Returns if the fragment is detached, because getString and the dialogs below need an
    	// activity.
    	if(getActivity()==null)
    	{
			return;
		}
		
		if(lumaniApp.connectionKind.intValue() == 0)
		{
			final String message;
			
			
			if(lumaniApp.isJSONValid(result)==true)
			{
		    	// result is data in JSON format
		    	
		    	final Gson gson = new Gson();

		    	
		    	LumaniApp.Lumani_Gw_Response responseResult = gson.fromJson(result, LumaniApp.Lumani_Gw_Response.class);

		    	
		    	int getok = 0;
		    	
		    	message = getString(R.string.NoDataFound);

		    	String rcMessage = message;
		    	
		    	if(responseResult!=null)
		    	{
		        	if(responseResult.lumaniResponse != null)
		        	{
		        		// Replies with any other action are ignored and end in the default message
		        		// when errors are shown.
		        		if(responseResult.lumaniResponse.action!=null  && responseResult.lumaniResponse.action.compareTo("ircontrol") == 0)
		        		{
		        			// this command belongs to us
		        			if(responseResult.lumaniResponse.status.compareTo("Done")==0)
		        			{
		        				if(responseResult.gwResponseList!=null && responseResult.gwResponseList.size()!=0)
		        				{

		        					for(int i=0;i<responseResult.gwResponseList.size();i++)
		        					{

		        						for(int j=0;j<responseResult.gwResponseList.get(i).devices.size();j++)
		            					{
		        							if(responseResult.gwResponseList.get(i).devices.get(j).deviceid!=null
		        									&& responseResult.gwResponseList.get(i).devices.get(j).deviceid.compareTo(s_deviceid)==0)
		        							{
		        								// this deviceid match
		        								
		        								int resultcode;
		        								
		        								resultcode = responseResult.gwResponseList.get(i).devices.get(j).resultcode;
		        								
		        								// Same 247 substitution as in DoReportIR: a non-zero
		        								// gateway code replaces a device code of 247.
		        								if(resultcode == 247 && responseResult.gwResponseList.get(i).resultcode!=0)
		            							{
		        									
		        									resultcode = responseResult.gwResponseList.get(i).resultcode;
		            								rcMessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
		            								if(rcMessage.compareTo("")==0)
		            									rcMessage = responseResult.gwResponseList.get(i).resultstatus;
		            							}
		            							else
		            							{
		            								rcMessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
		            								if(rcMessage.compareTo("")==0)
		            									rcMessage = responseResult.gwResponseList.get(i).devices.get(j).resultstatus;
		            							}
		        								// Only a final code of 0 rebuilds the row from the
		        								// reply.
		        								if(resultcode == 0)
		        								{
		        									// modify the air con list array item
		        									GwListArray aNewGwlaItem = new GwListArray();
		    	        							
		        									// Name and description1 use the same fallback chains
		        									// as in DoReportIR.
		        									aNewGwlaItem.name = "";
		    	        							if(responseResult.gwResponseList.get(i).devices.get(j).displayname != null
		    	        									&& responseResult.gwResponseList.get(i).devices.get(j).displayname.compareTo("N/A") != 0
		    	        									&& responseResult.gwResponseList.get(i).devices.get(j).displayname.compareTo("") != 0)
		    	        								aNewGwlaItem.name = aNewGwlaItem.name + responseResult.gwResponseList.get(i).devices.get(j).displayname + " ";
		    	        							if(aNewGwlaItem.name.compareTo("") == 0
		    	        									&& responseResult.gwResponseList.get(i).devices.get(j).alias != null
		    	        									&& responseResult.gwResponseList.get(i).devices.get(j).alias.compareTo("N/A") != 0
		    	        									&& responseResult.gwResponseList.get(i).devices.get(j).alias.compareTo("") != 0)
		    	        								aNewGwlaItem.name = aNewGwlaItem.name + responseResult.gwResponseList.get(i).devices.get(j).alias + " ";
		    	        							if(aNewGwlaItem.name.compareTo("") == 0
		    	        									&& responseResult.gwResponseList.get(i).devices.get(j).deviceid != null
		    	        									&& responseResult.gwResponseList.get(i).devices.get(j).deviceid.compareTo("N/A") != 0
		    	        									&& responseResult.gwResponseList.get(i).devices.get(j).deviceid.compareTo("") != 0)
		    	        								aNewGwlaItem.name = aNewGwlaItem.name + responseResult.gwResponseList.get(i).devices.get(j).deviceid + " ";
		    	        							
		    	        							aNewGwlaItem.description1 = "";
		    	        							if(responseResult.gwResponseList.get(i).displayname != null
		    	        									&& responseResult.gwResponseList.get(i).displayname.compareTo("N/A") != 0
		    	        									&& responseResult.gwResponseList.get(i).displayname.compareTo("") != 0)
		    	        								aNewGwlaItem.description1 = aNewGwlaItem.description1 + responseResult.gwResponseList.get(i).displayname + " ";
		    	        							if(aNewGwlaItem.description1.compareTo("") == 0
		    	        									&& responseResult.gwResponseList.get(i).devicemac != null
		    	        									&& responseResult.gwResponseList.get(i).devicemac.compareTo("N/A") != 0
		    	        									&& responseResult.gwResponseList.get(i).devicemac.compareTo("") != 0)
		    	        								aNewGwlaItem.description1 = aNewGwlaItem.description1 + responseResult.gwResponseList.get(i).devicemac + " ";
		    	        							aNewGwlaItem.gw = responseResult.gwResponseList.get(i);
		    	        							aNewGwlaItem.gw.devicemac = responseResult.gwResponseList.get(i).devicemac;
		    	        							aNewGwlaItem.gw.resultcode = responseResult.gwResponseList.get(i).resultcode;
		    	        							aNewGwlaItem.gw.resultstatus = responseResult.gwResponseList.get(i).resultstatus;
		    	        							
		    	        							aNewGwlaItem.deviceid = responseResult.gwResponseList.get(i).devices.get(j).deviceid;
		    	        							aNewGwlaItem.device = responseResult.gwResponseList.get(i).devices.get(j);
		    	        							
		    	        							aNewGwlaItem.resultcode = responseResult.gwResponseList.get(i).devices.get(j).resultcode;
		    	        							aNewGwlaItem.resultstatus = responseResult.gwResponseList.get(i).devices.get(j).resultstatus;
		    	        							
		    	        							// Replaces the existing row with the same device id
		    	        							// and redraws; DoIrcControlinThread then reloads the
		    	        							// whole list anyway.
		    	        							replaceAirConListArrayByDeviceid(aNewGwlaItem);
		        									
		        									getok=1;
		        								}
		        								
		        								break;
		        							}
		            					}
		        					}
		        				}
		        			}
		        			else if(responseResult.lumaniResponse.status.compareTo("Fail")==0)
		        			{
		        				// A "Fail" status uses the top-level result code and message.
		        				int resultcode;
		        				resultcode = responseResult.lumaniResponse.result;
		        				rcMessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
								if(rcMessage.compareTo("")==0)
		        				    rcMessage = responseResult.lumaniResponse.message;
		        			}
		        		}
		        	}
		    	}
				
				// Error dialog only when no row was updated and errors were requested.
				if(getok == 0 && s_showErr==1)
				{
					if(getActivity()!=null)
					{
						
						final String msg = rcMessage;
	        			getActivity().runOnUiThread(new Runnable() {
	    	    			public void run() {

	    	            		
								new AlertDialog.Builder(getActivity())
	    	    			            .setTitle(getString(R.string.Info))
	    	    			            .setMessage(msg)
	    	    			            .setNegativeButton(getString(R.string.OK), null)
	    	    			            .show();
	    							
	    							
	    						}
	    					});
					}
				}
				else
				{
					if(getActivity()!=null)
					{
	    		        getActivity().runOnUiThread(new Runnable() {
	        			public void run() {
	        				
	        				}
	        	    	});
					}
				}
			}
			else
			{
				
				// Non-JSON reply: log it and, if requested, report no network connection.
				if(s_showErr==1)
				{
					Log.d("MARKTEST", "MARKTEST:  server result: " + result);
					if(getActivity()!=null)
    				{
	
			            getActivity().runOnUiThread(new Runnable() {
			    			public void run() {
			    				new AlertDialog.Builder(getActivity())
			    			            .setTitle(getString(R.string.Info))
			    			            .setMessage(getString(R.string.NoNetworkConnection))
			    			            .setNegativeButton(getString(R.string.OK), null)
			    			            .show();
		    				}
			    		});
			            
			    		
			    		
    				}
				}
			}
			
		}
		
	}
    
    /**
     * Linear scan for the first row whose device id equals the new item's; that slot is replaced
     * and the scan stops. With no match the list is unchanged. Rows added by DoReadIR always carry
     * a non-null device and deviceid, which the compareTo relies on. ShowAllListView runs in every
     * case.
     */
    public void replaceAirConListArrayByDeviceid(GwListArray aNewGwlaItem)
	{
    	if(lumaniApp.aircon_list_array.size()!=0)
    	{
    		for(int i=0;i<lumaniApp.aircon_list_array.size();i++)
        	{
    			GwListArray aGwlaItem = new GwListArray();
    			if(lumaniApp.aircon_list_array.get(i).device.deviceid.compareTo(aNewGwlaItem.device.deviceid)==0)
    			{
    				// Only the write itself is done under the list mutex.
    				synchronized (lumaniApp.mutexAirConListList)
    				{
    					lumaniApp.aircon_list_array.set(i, aNewGwlaItem);
    				}
    				
    				break;
    			}
        	}
    	}
    	
    	ShowAllListView();
	}
    
    /**
     * Builds display rows from aircon_list_array: a spacer (datatype 1) first, then each device
     * row (datatype 0) followed by another spacer. Example: two devices give five rows: spacer,
     * D1, spacer, D2, spacer. The snapshot is taken under mutexAirConListList; the swap into
     * aircon_array happens later on the UI thread.
     */
    public void ShowAllListView()
    {
    	final List<GwListArray> rows = new ArrayList<GwListArray>();
		GwListArray item = new GwListArray();
		item.datatype = 1;
		
		rows.add(item);

		synchronized (lumaniApp.mutexAirConListList)
		{
		if (lumaniApp.aircon_list_array.size() != 0)
		{
			for (int i = 0; i < lumaniApp.aircon_list_array.size(); i++)
			{
				GwListArray aGwlaItem = lumaniApp.aircon_list_array.get(i);
				// datatype is written on the stored row object itself, so rows in
				// aircon_list_array and aircon_array are the same objects.
				aGwlaItem.datatype = 0;
				rows.add(aGwlaItem);

				GwListArray aGwlaItemNull = new GwListArray();
				aGwlaItemNull.datatype = 1;
				rows.add(aGwlaItemNull);
			}
		}
		}

		// If the fragment is detached the new rows are dropped and aircon_array keeps its old
		// contents.
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					// aircon_array is replaced and the ListView notified together on the UI
					// thread, so the adapter never sees a count change without notice.
					synchronized (lumaniApp.mutexAirCon)
					{
						lumaniApp.aircon_array.clear();
						lumaniApp.aircon_array.addAll(rows);
					}
					viewAdapter.notifyDataSetChanged();
				}
			});
		}
    }
	

	
	
	/**
	 * Background list read: it optionally shows the spinner, reads the full list, rebuilds the
	 * display rows and hides the spinner again. onStart calls it with (1, 1).
	 */
	public void DoReadIRinThread(final int s_showErr, final int s_firsttime)
	{
		new Thread(new Runnable() {
		    @Override
		    public void run()
		    {       	 
				if(s_firsttime==1)
	    		{
	    			// Returns before the request if the fragment has already been destroyed.
	    			if(lumaniApp.alreadyRunListAirConFragment==0)
	            	{
	            		return;
	            	}
	            	
	    			if(getActivity()!=null)
	    			{
		        		getActivity().runOnUiThread(new Runnable() {
		        			public void run() {
		        				if(getActivity() != null)
		        				{
		        				ProgressBar spinner = (ProgressBar) getActivity().findViewById(R.id.ListAirConloadingProgress);
		        				
		        				if (spinner != null)
		        					spinner.setVisibility(View.VISIBLE);
		        				}
		        			}
		        		});
	    			}
	    		}

        		// DoReadIR refills aircon_list_array; ShowAllListView then turns it into rows for
        		// the adapter.
        		DoReadIR(s_showErr);
        		
        		ShowAllListView();

        		// Skips hiding the spinner when the fragment was destroyed during the read.
        		if(lumaniApp.alreadyRunListAirConFragment==0)
            	{
            		return;
            	}
        		
        		if(s_firsttime==1)
	    		{
        			if(getActivity() != null)
        			{
		        		getActivity().runOnUiThread(new Runnable() {
		        			 public void run() {
		        				if(getActivity() == null) return;
			        				ProgressBar spinner = (ProgressBar) getActivity().findViewById(R.id.ListAirConloadingProgress);
			        				
			        				if (spinner != null)
			        					spinner.setVisibility(View.INVISIBLE);
		        				}
		        		});
        			}
	    		}
    		
			}
		}).start();
	}

   	/**
   	 * 0 hides every row's check box; any other value shows it and records its state in the row's
   	 * check field.
   	 */
   	public int showCheckBox = 0;

   	
   	/**
   	 * Requests the full device list ("listir") and, on a "Done" reply with gateways, rebuilds
   	 * aircon_list_array with one row per device that has a non-null id. Rows are added whatever
   	 * their result code; getView shows failed ones on a red background. The rows are drawn only
   	 * when the caller runs ShowAllListView afterwards.
   	 */
   	public void DoReadIR(final int s_showErr)
	{
		String result;
    	String adjustmodel = LumaniApp.IRC_ADJUSTMODEL;
    	String tempappID = "";
    	String tempusername = "";
    	
    	// Blocking call with empty MAC and device id, so the request is not limited to one device.
    	result = lumaniApp.SendListIRActionToServer("listir", tempappID, "", "", 0, adjustmodel, 0, 0, tempusername);

    	// Returns if the fragment is detached, because getString and the dialogs below need an
    	// activity.
    	if(getActivity()==null)
    	{
			return;
		}
    	
    	if(lumaniApp.connectionKind.intValue() == 0)
		{
			final String message;
			if(lumaniApp.isJSONValid(result)==true)
			{
		    	// result is data in JSON format
		    	
		    	final Gson gson = new Gson();

		    	
		    	LumaniApp.Lumani_Gw_Response responseResult = gson.fromJson(result, LumaniApp.Lumani_Gw_Response.class);

		    	
		    	int getok = 0;
		    	
		    	message = getString(R.string.NoDataFound);

		    	String rcMessage = message;
		    	
		    	if(responseResult!=null)
		    	{
		        	if(responseResult.lumaniResponse != null)
		        	{
		        		// The reply is processed only if its action is "listir".
		        		if(responseResult.lumaniResponse.action!=null  && responseResult.lumaniResponse.action.compareTo("listir") == 0)
		        		{
		        			// this command belongs to us
		        			if(responseResult.lumaniResponse.status.compareTo("Done")==0)
		        			{
		        				if(responseResult.gwResponseList!=null && responseResult.gwResponseList.size()!=0)
		        				{
		        					
		        					// The old list is cleared only when the reply has at least one
		        					// gateway; for an empty, failed or unmatched reply the
		        					// previous rows stay.
		        					synchronized (lumaniApp.mutexAirConListList)
		        					{
		        						lumaniApp.aircon_list_array.clear();
		        					}
		        					
		        					for(int i=0;i<responseResult.gwResponseList.size();i++)
		        					{
		        						
		        						for(int j=0;j<responseResult.gwResponseList.get(i).devices.size();j++)
		            					{
		        							// Every device with an id is added, not only one that
		        							// matches a requested id.
		        							if(responseResult.gwResponseList.get(i).devices.get(j).deviceid!=null)
		        							{
		        								int resultcode;
		        								
		        								resultcode = responseResult.gwResponseList.get(i).devices.get(j).resultcode;
		        								
		        								// rcMessage is overwritten for each device, so the
		        								// dialog text, if any, comes from the last device
		        								// scanned.
		        								if(resultcode == 247 && responseResult.gwResponseList.get(i).resultcode!=0)
		            							{
		        									
		        									resultcode = responseResult.gwResponseList.get(i).resultcode;
		            								rcMessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
		            								if(rcMessage.compareTo("")==0)
		            									rcMessage = responseResult.gwResponseList.get(i).resultstatus;
		            							}
		            							else
		            							{
		            								rcMessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
		            								if(rcMessage.compareTo("")==0)
		            									rcMessage = responseResult.gwResponseList.get(i).devices.get(j).resultstatus;
		            							}
		        								{
		        									// add the air con list array item
		        									GwListArray aNewGwlaItem = new GwListArray();
		    	        							
		        									aNewGwlaItem.name = "";
		    	        							if(responseResult.gwResponseList.get(i).devices.get(j).displayname != null && responseResult.gwResponseList.get(i).devices.get(j).displayname.compareTo("N/A") != 0&& responseResult.gwResponseList.get(i).devices.get(j).displayname.compareTo("") != 0)
		    	        								aNewGwlaItem.name = aNewGwlaItem.name + responseResult.gwResponseList.get(i).devices.get(j).displayname + " ";
		    	        							if(aNewGwlaItem.name.compareTo("") == 0 && responseResult.gwResponseList.get(i).devices.get(j).alias != null&& responseResult.gwResponseList.get(i).devices.get(j).alias.compareTo("N/A") != 0&& responseResult.gwResponseList.get(i).devices.get(j).alias.compareTo("") != 0)
		    	        								aNewGwlaItem.name = aNewGwlaItem.name + responseResult.gwResponseList.get(i).devices.get(j).alias + " ";
		    	        							if(aNewGwlaItem.name.compareTo("") == 0 && responseResult.gwResponseList.get(i).devices.get(j).deviceid != null&& responseResult.gwResponseList.get(i).devices.get(j).deviceid.compareTo("N/A") != 0&& responseResult.gwResponseList.get(i).devices.get(j).deviceid.compareTo("") != 0)
		    	        								aNewGwlaItem.name = aNewGwlaItem.name + responseResult.gwResponseList.get(i).devices.get(j).deviceid + " ";
		    	        							
		    	        							aNewGwlaItem.description1 = "";
		    	        							if(responseResult.gwResponseList.get(i).displayname != null&& responseResult.gwResponseList.get(i).displayname.compareTo("N/A") != 0&& responseResult.gwResponseList.get(i).displayname.compareTo("") != 0)
		    	        								aNewGwlaItem.description1 = aNewGwlaItem.description1 + responseResult.gwResponseList.get(i).displayname + " ";
		    	        							if(aNewGwlaItem.description1.compareTo("") == 0 && responseResult.gwResponseList.get(i).devicemac != null&& responseResult.gwResponseList.get(i).devicemac.compareTo("N/A") != 0&& responseResult.gwResponseList.get(i).devicemac.compareTo("") != 0)
		    	        								aNewGwlaItem.description1 = aNewGwlaItem.description1 + responseResult.gwResponseList.get(i).devicemac + " ";
		    	        							aNewGwlaItem.gw = responseResult.gwResponseList.get(i);
		    	        							aNewGwlaItem.gw.devicemac = responseResult.gwResponseList.get(i).devicemac;
		    	        							aNewGwlaItem.gw.resultcode = responseResult.gwResponseList.get(i).resultcode;
		    	        							aNewGwlaItem.gw.resultstatus = responseResult.gwResponseList.get(i).resultstatus;
		    	        							
		    	        							aNewGwlaItem.deviceid = responseResult.gwResponseList.get(i).devices.get(j).deviceid;
		    	        							aNewGwlaItem.device = responseResult.gwResponseList.get(i).devices.get(j);
		    	        							
		    	        							aNewGwlaItem.resultcode = responseResult.gwResponseList.get(i).devices.get(j).resultcode;
		    	        							aNewGwlaItem.resultstatus = responseResult.gwResponseList.get(i).devices.get(j).resultstatus;
		    	        							
		    	        						synchronized (lumaniApp.mutexAirConListList)
				        					    {
		    	        							lumaniApp.aircon_list_array.add(aNewGwlaItem);
				        					    }
		    	        							
		        									
		        									// Any added row marks success and suppresses the
		        									// error dialog.
		        									getok=1;
		        								}
		        								
		        								
		        							}
		            					}
		        					}
		        				}
		        			}
		        			else if(responseResult.lumaniResponse.status.compareTo("Fail")==0)
		        			{
		        				int resultcode;
		        				resultcode = responseResult.lumaniResponse.result;
		        				rcMessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
								if(rcMessage.compareTo("")==0)
		        				    rcMessage = responseResult.lumaniResponse.message;
		        			}
		        		}
		        	}
		    	}
				
				// Dialog only when no row was added and errors were requested; otherwise the
				// adapter is notified, although aircon_array changes only when ShowAllListView
				// runs.
				if(getok == 0 && s_showErr==1)
				{
					if(getActivity()!=null)
					{
						
						final String msg = rcMessage;
			            getActivity().runOnUiThread(new Runnable() {
			    			public void run() {
		    					new AlertDialog.Builder(getActivity())
		    			            .setTitle(getString(R.string.Info))
		    			            .setMessage(msg)
		    			            .setNegativeButton(getString(R.string.OK), null)
		    			            .show();
		    				}
		    			});
		    			
		    			
		    		}
				}
				else
				{
					if(getActivity()!=null)
					{
	    		        getActivity().runOnUiThread(new Runnable() {
	        			public void run() {
	        					viewAdapter.notifyDataSetChanged();
	        				}
	        	    	});
					}
				}
			}
			else
			{
				
				// Non-JSON reply: log it and, if requested, report no network connection.
				if(s_showErr==1)
				{
					Log.d("MARKTEST", "MARKTEST:  server result: " + result);
					if(getActivity()!=null)
    				{
	
			            getActivity().runOnUiThread(new Runnable() {
			    			public void run() {
			    				new AlertDialog.Builder(getActivity())
			    			            .setTitle(getString(R.string.Info))
			    			            .setMessage(getString(R.string.NoNetworkConnection))
			    			            .setNegativeButton(getString(R.string.OK), null)
			    			            .show();
		    				}
			    		});
				
    				}
				}
			}
			
		}
		
	}
   	

    

	/**
	 * 1 makes the cooler button only report the flipped iriscool value; any other value picks
	 * between a report and an IR control code based on irsingle.
	 */
	public int setCoolerByServer = 1;

	
	
	// create a own adapter for listview
	private ViewAdapter viewAdapter;
	
	/**
	 * Adapter that reads lumaniApp.aircon_array directly on the UI thread. It inflates a fresh row
	 * layout on every getView call, so no view state carries over between positions.
	 */
	private class ViewAdapter extends BaseAdapter
	{
		private Context context;
	
		public ViewAdapter(Context c) {
	    	this.context = c;
		}
	
	    /**
	     * A null array counts as an empty list.
	     */
	    public int getCount() {
	    	if(lumaniApp.aircon_array==null) return 0;
	    	else return lumaniApp.aircon_array.size();
	    }
	
	    /**
	     * Past the end it returns an empty string instead of a row, so callers must check the type
	     * before casting.
	     */
	    public Object getItem(int position) {
	    	if(lumaniApp.aircon_array==null) return null;
	    	if(position >= lumaniApp.aircon_array.size()) return "";
	    	return lumaniApp.aircon_array.get(position);
	    }
	
	    /**
	     * The position doubles as the item id.
	     */
	    public long getItemId(int position) {
	    	return position;
	    }
	
	    public void addImage(int imageid) {
	    }
	
	    public void addText(String text) {
	    }
	
	    public void remove(int index) {
	    }
	
	    public void removeAll() {
	    }
	
	    /**
	     * Row layout depends on datatype: 0 is a device row (linearLayout1 visible), 1 is a spacer
	     * (linearLayout3 visible) and 2 is a header with a big label (linearLayout2 visible).
	     * ShowAllListView only creates types 0 and 1. Every click listener rechecks the array
	     * bounds, because aircon_array can be replaced after the row is bound.
	     */
	    public View getView(final int pos, View v, ViewGroup parent)
	    {
	    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// Inflated without a parent, so the new row is not attached to the list here.
	    	LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.aircondetailitem,null);
	    	
	        TextView title = (TextView) layout.findViewById(R.id.aircondetailitem_title);
	        TextView description1 = (TextView) layout.findViewById(R.id.aircondetailitem_description1);
	        TextView description2 = (TextView) layout.findViewById(R.id.aircondetailitem_description2);
	        	        
	        title.setTextSize(17);
	        description1.setTextSize(17);
	        description2.setTextSize(17);
	        
	        ImageView protalDetailItemImage = (ImageView) layout.findViewById(R.id.aircondetailitemimage);
	        protalDetailItemImage.setVisibility(View.GONE);
	        
	        CheckBox cb = (CheckBox) layout.findViewById(R.id.aircondetailitem_checkBox);
		    
	    	// The listener is attached before setChecked runs at the end of this method, so
	    	// restoring the stored state fires it once and writes the same value back.
	    	if(showCheckBox == 0)
	    		cb.setVisibility(View.GONE);
	    	else
	        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                if (buttonView.isChecked()) {
	                	lumaniApp.aircon_array.get(pos).check = 1;
	                }
	                else
	                	lumaniApp.aircon_array.get(pos).check = 0;
	            }
	        });
	        
	        
	    	// A stale position (the array shrank before the redraw) yields a blank row instead of
	    	// an index error.
	    	if(pos >= lumaniApp.aircon_array.size())
	    	{
        		Log.d("MARKTEST", "MARKTEST: ?????aircon_array getView, position error  ");
        		title.setText("");
            	description1.setText("");
            	description2.setText("");
            	
	    		return layout;
	    	}
	        
	        if(lumaniApp.aircon_array==null)
	        {
        		title.setText("");
            	description1.setText("");
            	description2.setText("");
	        }
	        else
	        {
	            if(lumaniApp.aircon_array.get(pos).datatype == 0)
				{
	            	// Red background when resultcode is non-zero, unless resultstatus is exactly
	            	// "No irlist item"; a null status still counts as failed. Example: code 3 with
	            	// status null is red, code 3 with "No irlist item" is not.
	            	if(lumaniApp.aircon_array.get(pos).resultcode!= 0  && (lumaniApp.aircon_array.get(pos).resultstatus==null || lumaniApp.aircon_array.get(pos).resultstatus.compareTo("No irlist item") != 0))
	            	{
	            		// show red background
	            		Drawable[] layers = new Drawable[1];
	                    Drawable wallpaperDrawable = getResources().getDrawable(R.drawable.back4);
	                    layers[0] = wallpaperDrawable;
	                    LayerDrawable layerDrawable = new LayerDrawable(layers);
	            		
		            	LinearLayout linearlayout = (LinearLayout) layout.findViewById(R.id.aircondetailitem_linearLayout1);
		            	
		            	linearlayout.setBackgroundDrawable(layerDrawable);
	            		
	            	}

	        		title.setText(lumaniApp.aircon_array.get(pos).name);
	            	description1.setText(lumaniApp.aircon_array.get(pos).description1);
	            	description2.setText(lumaniApp.aircon_array.get(pos).description2);
	            	
	            	title.setTextColor(Color.parseColor("#626262"));
	            	description1.setTextColor(Color.parseColor("#626262"));
	            	description2.setTextColor(Color.parseColor("#626262"));

		            // On/off button. A tap reports irenable "0" when the current value is "1", and
		            // "1" for any other value, including null, empty or "N/A"; iriscool is passed
		            // as null.
		            ImageView onoff = (ImageView) layout.findViewById(R.id.aircondetailitem_image_1_2_1);
		            onoff.setImageDrawable(getResources().getDrawable(R.drawable.onoff_g));
		            onoff.setOnClickListener(new View.OnClickListener() {
		    	        public void onClick(View v) {
		    	        	if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos)
			    	         {
		    		    		if(lumaniApp.aircon_array.get(pos).device.irenable!=null && lumaniApp.aircon_array.get(pos).device.irenable.compareTo("") != 0 && lumaniApp.aircon_array.get(pos).device.irenable.compareTo("N/A") != 0)
		                		{
		    		        		if(lumaniApp.aircon_array.get(pos).device.irenable.compareTo("1")==0) 
		    		        			DoReportIRinThread(1, 1, lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid, null, "0");
		    		        		else
		    						   DoReportIRinThread(1, 1, lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid, null, "1");
		    		        		}
			        			else
			        				DoReportIRinThread(1, 1, lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid, null, "1");
		    		        		

		    		        	// When setOnOffByServer is 0 a control thread is started as well,
		    		        	// running alongside the report thread. ifSingle is 0 when irsingle
		    		        	// is "1", otherwise 1.
		    		        	if(setOnOffByServer == 0)
		        				{
		        					int ifSingle;
		        					int ifOtherwiseNoCool;
		        					
		        					if(lumaniApp.aircon_array.get(pos).device.irsingle!=null && lumaniApp.aircon_array.get(pos).device.irsingle.compareTo("1")==0)
		        						ifSingle = 0;
		        					else
		        						ifSingle = 1;
		        					
		        					// If irison is known: with ifSingle 1, irison "1" sends "32",
		        					// otherwise iriscool "1" sends "61" and anything else sends
		        					// "31"; with ifSingle 0, irison "1" sends "2" and anything
		        					// else sends "1".
		        					if(lumaniApp.aircon_array.get(pos).device.irison!=null && lumaniApp.aircon_array.get(pos).device.irison.compareTo("") != 0 && lumaniApp.aircon_array.get(pos).device.irison.compareTo("N/A") != 0)
									{
		        						if(ifSingle == 1)
		        						{
		        							if(lumaniApp.aircon_array.get(pos).device.iriscool!=null && lumaniApp.aircon_array.get(pos).device.iriscool.compareTo("1")==0)
		        		        				ifOtherwiseNoCool = 0;
		        		        			else
		        		        				ifOtherwiseNoCool = 1;
		        							
		        							if(lumaniApp.aircon_array.get(pos).device.irison.compareTo("1")==0)
		        		        				DoIrcControlinThread(1, "32", "sent", lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid);
		        		        			else
		        		        			{
		        		        				if(ifOtherwiseNoCool == 1)
		        		        				  DoIrcControlinThread(1, "31", "sent", lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid);
		        		        				else
		        		        				  DoIrcControlinThread(1, "61", "sent", lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid);
		        		        			}
		        							
		        						}
		        						else
		        						{
		        							if(lumaniApp.aircon_array.get(pos).device.irison.compareTo("1")==0)
		        		        				DoIrcControlinThread(1, "2", "sent", lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid);
		        		        			else
		        		        				DoIrcControlinThread(1, "1", "sent", lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid);
		        						}
									}
		        					else
		        					{
		        						// If irison is unknown: with ifSingle 1 the choice is "61"
		        						// for iriscool "1" and "31" otherwise; with ifSingle 0 it
		        						// is always "1".
		        						if(ifSingle == 1)
		        						{
		        							if(lumaniApp.aircon_array.get(pos).device.iriscool!=null && lumaniApp.aircon_array.get(pos).device.iriscool.compareTo("1")==0)
		        		        				ifOtherwiseNoCool = 0;
		        		        			else
		        		        				ifOtherwiseNoCool = 1;
		        							
		        							if(ifOtherwiseNoCool == 1)
		        		        				DoIrcControlinThread(1, "31", "sent", lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid);
		        		        			else
		        		        				DoIrcControlinThread(1, "61", "sent", lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid);
		        						}
		        						else
		        						{
		        							DoIrcControlinThread(1, "1", "sent", lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid);
		        						}
		        					}
		        				}
		    					
			    	         }
		    	   
		    	        }
		    	    });
		            // The button image turns red only when irenable is exactly "1"; otherwise it
		            // stays green.
		            if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos && lumaniApp.aircon_array.get(pos) != null && lumaniApp.aircon_array.get(pos).device != null)
                	{
		            	if(lumaniApp.aircon_array.get(pos).device.irenable!=null && lumaniApp.aircon_array.get(pos).device.irenable.compareTo("") != 0 && lumaniApp.aircon_array.get(pos).device.irenable.compareTo("N/A") != 0)
                		{
			                if(lumaniApp.aircon_array.get(pos).device.irenable.compareTo("1")==0) 
			    		    {
			                	onoff.setImageDrawable(getResources().getDrawable(R.drawable.onoff_r));
			    		    }
                		}
            		
                	}
		            
		            
		            // Tapping the mode label opens AirconAutomodeActivity for this row's device
		            // and gateway, with inwhatkind "0".
		            TextView mode = (TextView)layout.findViewById(R.id.aircondetailitem_label_1_2_2);
		            mode.setOnClickListener(new View.OnClickListener() {
		    	        public void onClick(View v) {
		    	        	if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos)
			    	         {
		    	        		Intent intent_preference = new Intent(getActivity(), AirconAutomodeActivity.class);
			        		     Bundle mBundle = new Bundle();
			        		     mBundle.putString("indeviceid", lumaniApp.aircon_array.get(pos).device.deviceid);
			        		     mBundle.putString("indevicemac", lumaniApp.aircon_array.get(pos).gw.devicemac);
			        		     mBundle.putString("ingroupname", "");
			        		     mBundle.putString("inadjustmodel", "");
			        		     // indisplayname receives name, the device label, and
			        		     // inmacdisplayname receives description1, the gateway label.
			        		     mBundle.putString("indisplayname", lumaniApp.aircon_array.get(pos).name);
			        		     mBundle.putString("inmacdisplayname", lumaniApp.aircon_array.get(pos).description1);
			        		     mBundle.putString("inwhatkind", "0");
			                     
			        		     intent_preference.putExtras(mBundle);
			        		     // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the
			        		     // target activity and removes the activities above it; NEW_TASK
			        		     // lets it start in its own task when required.
			        		     intent_preference.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        		     startActivity(intent_preference);
			    	         }
		    	   
		    	        }
		    	    });
		            // Any irlightstate other than 1, 2 or 3 leaves the label as "Mode".
		            mode.setText("Mode");
		            if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos && lumaniApp.aircon_array.get(pos) != null && lumaniApp.aircon_array.get(pos).device != null)
                	{
		            	if(lumaniApp.aircon_array.get(pos).device.irlightstate == 2) // 1 sensor, 2 noisy, 3 silent
			    		{
		            		mode.setText("Busy");
			    		}
			    		else if(lumaniApp.aircon_array.get(pos).device.irlightstate ==  3)
			    		{
			    			mode.setText("Silent");
			    		}
			    		else if(lumaniApp.aircon_array.get(pos).device.irlightstate ==  1)
			    		{
			    			mode.setText("Sensor");
			    		}
                	}
		            mode.setTextSize(17);
		            
		            // Cooler button. With setCoolerByServer 1, a tap reports iriscool "0" when it
		            // is "1", and "1" otherwise (including missing); irenable is passed as null.
		            ImageView cooler = (ImageView) layout.findViewById(R.id.aircondetailitem_image_1_2_3);
		            cooler.setImageDrawable(getResources().getDrawable(R.drawable.cooler));
		            cooler.setOnClickListener(new View.OnClickListener() {
		    	        public void onClick(View v) {
		    	        	if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos && lumaniApp.aircon_array.get(pos) != null && lumaniApp.aircon_array.get(pos).device != null)
			    	         {
		    	        		if(setCoolerByServer == 1)
		    	        		{
			    	        		if(lumaniApp.aircon_array.get(pos).device.iriscool!=null && lumaniApp.aircon_array.get(pos).device.iriscool.compareTo("") != 0 && lumaniApp.aircon_array.get(pos).device.iriscool.compareTo("N/A") != 0)
			                		{
			    		        		if(lumaniApp.aircon_array.get(pos).device.iriscool.compareTo("1")==0) 
						        			DoReportIRinThread(1, 1, lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid, "0", null);
						        		else
											DoReportIRinThread(1, 1, lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid, "1", null);
			                		}
				        			else
				        				DoReportIRinThread(1, 1, lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid, "1", null);
			    		        		
		    	        		}
		    	        		else
		    	        		{
				    	        	// Otherwise, with a known iriscool: ifSingle 1 reports the
				    	        	// flipped value, ifSingle 0 sends control code "23" when
				    	        	// iriscool is "1" and "24" otherwise. With iriscool unknown:
				    	        	// ifSingle 1 reports "1" and ifSingle 0 sends "24".
				    	        	int ifSingle;
			        				
				    	        	if(lumaniApp.aircon_array.get(pos).device.irsingle!=null && lumaniApp.aircon_array.get(pos).device.irsingle.compareTo("1")==0)
				        				ifSingle = 0;
				        			else
				        				ifSingle = 1;
				    	        	
				    	        	if(lumaniApp.aircon_array.get(pos).device.iriscool!=null && lumaniApp.aircon_array.get(pos).device.iriscool.compareTo("") != 0 && lumaniApp.aircon_array.get(pos).device.iriscool.compareTo("N/A") != 0)
			                		{
			    		        		if(ifSingle == 1)
			    		        		{
			    		        			if(lumaniApp.aircon_array.get(pos).device.iriscool.compareTo("1")==0) 
							        			DoReportIRinThread(1, 1, lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid, "0", null);
							        		else
												DoReportIRinThread(1, 1, lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid, "1", null);
			    		        		}
			    		        		else
			    		        		{
			    		        			if(lumaniApp.aircon_array.get(pos).device.iriscool.compareTo("1")==0) 
			    		        				DoIrcControlinThread(1, "23", "sent", lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid);
							        		else
							        			DoIrcControlinThread(1, "24", "sent", lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid);
			    		        		}
			                		}
				        			else
				        			{
				        				if(ifSingle == 1) 
				        				   DoReportIRinThread(1, 1, lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid, "1", null);
			    		        		else
			    		        			DoIrcControlinThread(1, "24", "sent", lumaniApp.aircon_array.get(pos).gw.devicemac, lumaniApp.aircon_array.get(pos).device.deviceid);
				        			}
		    	        		}
			    	         }
		    	   
		    	        }
		    	    });
		            
		            // Shows the heater image when iriscool is "1"; any other known value keeps the
		            // cooler image.
		            if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos && lumaniApp.aircon_array.get(pos) != null && lumaniApp.aircon_array.get(pos).device != null)
                	{
		            	if(lumaniApp.aircon_array.get(pos).device.iriscool!=null && lumaniApp.aircon_array.get(pos).device.iriscool.compareTo("") != 0 && lumaniApp.aircon_array.get(pos).device.iriscool.compareTo("N/A") != 0)
                		{
		            		if(lumaniApp.aircon_array.get(pos).device.iriscool.compareTo("1")==0) 
		            			cooler.setImageDrawable(getResources().getDrawable(R.drawable.heater));
			    		    else
			    		    	cooler.setImageDrawable(getResources().getDrawable(R.drawable.cooler));
                		}
			    		    
            		
                	}

		            
		            // IR button; a tap opens IRrecordActivity with the same device and gateway
		            // extras but without inwhatkind.
		            ImageView ir = (ImageView) layout.findViewById(R.id.aircondetailitem_image_1_2_4);
		            ir.setImageDrawable(getResources().getDrawable(R.drawable.ir_g));
		            ir.setOnClickListener(new View.OnClickListener() {
		    	        public void onClick(View v) {
		    	        	if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos)
			    	         {
		    	        		Intent intent_preference = new Intent(getActivity(), IRrecordActivity.class);
			        		     Bundle mBundle = new Bundle();
			        		     mBundle.putString("indeviceid", lumaniApp.aircon_array.get(pos).device.deviceid);
			        		     mBundle.putString("indevicemac", lumaniApp.aircon_array.get(pos).gw.devicemac);
			        		     mBundle.putString("ingroupname", "");
			        		     mBundle.putString("inadjustmodel", "");
			        		     mBundle.putString("indisplayname", lumaniApp.aircon_array.get(pos).name);
			        		     mBundle.putString("inmacdisplayname", lumaniApp.aircon_array.get(pos).description1);
			                     
			        		     intent_preference.putExtras(mBundle);
			        		     intent_preference.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        		     startActivity(intent_preference);
			    	         }
		    	   
		    	        }
		    	    });
		            
		            // The IR image is red when irsetdone is "1" and green for any other known
		            // value.
		            if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos && lumaniApp.aircon_array.get(pos) != null && lumaniApp.aircon_array.get(pos).device != null)
                	{
		            	if(lumaniApp.aircon_array.get(pos).device.irsetdone!=null && lumaniApp.aircon_array.get(pos).device.irsetdone.compareTo("") != 0 && lumaniApp.aircon_array.get(pos).device.irsetdone.compareTo("N/A") != 0)
                		{
		            		if(lumaniApp.aircon_array.get(pos).device.irsetdone.compareTo("1")==0) 
		            			ir.setImageDrawable(getResources().getDrawable(R.drawable.ir_r));
			    		    else
			    		    	ir.setImageDrawable(getResources().getDrawable(R.drawable.ir_g));
                		}
                	}
		            
		            // Temperature label; it opens the same automode screen and shows irbindtemp
		            // with "°C" when present. Example: "26" becomes "26°C".
		            TextView temp = (TextView)layout.findViewById(R.id.aircondetailitem_label_1_3_1);
		            temp.setOnClickListener(new View.OnClickListener() {
		    	        public void onClick(View v) {
		    	        	if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos)
			    	         {
		    	        		Intent intent_preference = new Intent(getActivity(), AirconAutomodeActivity.class);
			        		     Bundle mBundle = new Bundle();
			        		     mBundle.putString("indeviceid", lumaniApp.aircon_array.get(pos).device.deviceid);
			        		     mBundle.putString("indevicemac", lumaniApp.aircon_array.get(pos).gw.devicemac);
			        		     mBundle.putString("ingroupname", "");
			        		     mBundle.putString("inadjustmodel", "");
			        		     mBundle.putString("indisplayname", lumaniApp.aircon_array.get(pos).name);
			        		     mBundle.putString("inmacdisplayname", lumaniApp.aircon_array.get(pos).description1);
			        		     mBundle.putString("inwhatkind", "0");
			                     
			        		     intent_preference.putExtras(mBundle);
			        		     intent_preference.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        		     startActivity(intent_preference);
			    	         }
		    	   
		    	        }
		    	    });
		            
		            temp.setText("Temp");
		            if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos && lumaniApp.aircon_array.get(pos) != null && lumaniApp.aircon_array.get(pos).device != null)
                	{
		            	if(lumaniApp.aircon_array.get(pos).device.irbindtemp!=null && lumaniApp.aircon_array.get(pos).device.irbindtemp.compareTo("") != 0 && lumaniApp.aircon_array.get(pos).device.irbindtemp.compareTo("N/A") != 0)
                		{
			                temp.setText(lumaniApp.aircon_array.get(pos).device.irbindtemp + "°C");
                		}
                	}
		            temp.setTextSize(17);
		            
		            // Humidity label; irbindhumid is shown with "%" appended, for example "55%".
		            TextView humid = (TextView)layout.findViewById(R.id.aircondetailitem_label_1_3_1_1);
		            humid.setOnClickListener(new View.OnClickListener() {
		    	        public void onClick(View v) {
		    	        	if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos)
			    	         {
		    	        		Intent intent_preference = new Intent(getActivity(), AirconAutomodeActivity.class);
			        		     Bundle mBundle = new Bundle();
			        		     mBundle.putString("indeviceid", lumaniApp.aircon_array.get(pos).device.deviceid);
			        		     mBundle.putString("indevicemac", lumaniApp.aircon_array.get(pos).gw.devicemac);
			        		     mBundle.putString("ingroupname", "");
			        		     mBundle.putString("inadjustmodel", "");
			        		     mBundle.putString("indisplayname", lumaniApp.aircon_array.get(pos).name);
			        		     mBundle.putString("inmacdisplayname", lumaniApp.aircon_array.get(pos).description1);
			        		     mBundle.putString("inwhatkind", "0");
			                     
			        		     intent_preference.putExtras(mBundle);
			        		     intent_preference.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        		     startActivity(intent_preference);
			    	         }
		    	   
		    	        }
		    	    });
		            
		            humid.setText("Humid");
		            if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos && lumaniApp.aircon_array.get(pos) != null && lumaniApp.aircon_array.get(pos).device != null)
                	{
		            	if(lumaniApp.aircon_array.get(pos).device.irbindhumid!=null && lumaniApp.aircon_array.get(pos).device.irbindhumid.compareTo("") != 0 && lumaniApp.aircon_array.get(pos).device.irbindhumid.compareTo("N/A") != 0)
                		{
			                humid.setText(lumaniApp.aircon_array.get(pos).device.irbindhumid + "%");
                		}
                	}
		            humid.setTextSize(17);
		            
		            // Set-point label: "Set Temp" by default, or "Set 24°C" when irsettemp is
		            // "24".
		            TextView settemp = (TextView)layout.findViewById(R.id.aircondetailitem_label_1_3_2);
		            settemp.setOnClickListener(new View.OnClickListener() {
		    	        public void onClick(View v) {
		    	        	if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos)
			    	         {
		    	        		Intent intent_preference = new Intent(getActivity(), AirconAutomodeActivity.class);
			        		     Bundle mBundle = new Bundle();
			        		     mBundle.putString("indeviceid", lumaniApp.aircon_array.get(pos).device.deviceid);
			        		     mBundle.putString("indevicemac", lumaniApp.aircon_array.get(pos).gw.devicemac);
			        		     mBundle.putString("ingroupname", "");
			        		     mBundle.putString("inadjustmodel", "");
			        		     mBundle.putString("indisplayname", lumaniApp.aircon_array.get(pos).name);
			        		     mBundle.putString("inmacdisplayname", lumaniApp.aircon_array.get(pos).description1);
			        		     mBundle.putString("inwhatkind", "0");
			                     
			        		     intent_preference.putExtras(mBundle);
			        		     intent_preference.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        		     startActivity(intent_preference);
			    	         }
		    	   
		    	        }
		    	    });
		            
			            settemp.setText("Set Temp");
            if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos && lumaniApp.aircon_array.get(pos) != null && lumaniApp.aircon_array.get(pos).device != null)
            	{
            	if(lumaniApp.aircon_array.get(pos).device.irsettemp!=null && lumaniApp.aircon_array.get(pos).device.irsettemp.compareTo("") != 0 && lumaniApp.aircon_array.get(pos).device.irsettemp.compareTo("N/A") != 0)
            		{
		            	settemp.setText("Set " + lumaniApp.aircon_array.get(pos).device.irsettemp + "°C");
            		}		        		    
            	}
            // Runs after the set-point text, so irison "0" always overrides it with "OFF".
            if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos && lumaniApp.aircon_array.get(pos) != null && lumaniApp.aircon_array.get(pos).device != null)
        	{
	        	if(lumaniApp.aircon_array.get(pos).device.irison!=null && lumaniApp.aircon_array.get(pos).device.irison.compareTo("0") == 0) 
	        		settemp.setText("OFF");
        	}
		            
		            settemp.setTextSize(17);
		            
		            // Wind/dehumidify icon; it is hidden and settemp shown unless one of the
		            // checks below switches them.
		            ImageView windorair = (ImageView) layout.findViewById(R.id.aircondetailitem_image_1_3_2);
		            windorair.setImageDrawable(getResources().getDrawable(R.drawable.ir_g));
		            windorair.setOnClickListener(new View.OnClickListener() {
		    	        public void onClick(View v) {
		    	        	if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos)
			    	         {
		    	        		Intent intent_preference = new Intent(getActivity(), AirconAutomodeActivity.class);
			        		     Bundle mBundle = new Bundle();
			        		     mBundle.putString("indeviceid", lumaniApp.aircon_array.get(pos).device.deviceid);
			        		     mBundle.putString("indevicemac", lumaniApp.aircon_array.get(pos).gw.devicemac);
			        		     mBundle.putString("ingroupname", "");
			        		     mBundle.putString("inadjustmodel", "");
			        		     mBundle.putString("indisplayname", lumaniApp.aircon_array.get(pos).name);
			        		     mBundle.putString("inmacdisplayname", lumaniApp.aircon_array.get(pos).description1);
			        		     mBundle.putString("inwhatkind", "0");
			                     
			        		     intent_preference.putExtras(mBundle);
			        		     intent_preference.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        		     startActivity(intent_preference);
			    	         }
		    	        }
		    	    });
		            
		            windorair.setVisibility(View.GONE);
		            settemp.setVisibility(View.VISIBLE);
            	// iriswind "1" shows the fan icon in place of the set-point text.
            	if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos && lumaniApp.aircon_array.get(pos) != null && lumaniApp.aircon_array.get(pos).device != null)
            		{
		            	if(lumaniApp.aircon_array.get(pos).device.iriswind!=null && lumaniApp.aircon_array.get(pos).device.iriswind.compareTo("") != 0 && lumaniApp.aircon_array.get(pos).device.iriswind.compareTo("N/A") != 0 && lumaniApp.aircon_array.get(pos).device.iriswind.compareTo("1") ==0) 
			                {
			                	windorair.setImageDrawable(getResources().getDrawable(R.drawable.fan));
			                	windorair.setVisibility(View.VISIBLE);
			                    settemp.setVisibility(View.GONE);
			                }
            		}
            // irisdehumid "1" shows the dehumidify icon; since this check runs after the wind
            // check, it wins when both flags are "1".
            if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos && lumaniApp.aircon_array.get(pos) != null && lumaniApp.aircon_array.get(pos).device != null)
    		{
		            	if(lumaniApp.aircon_array.get(pos).device.irisdehumid!=null && lumaniApp.aircon_array.get(pos).device.irisdehumid.compareTo("") != 0 && lumaniApp.aircon_array.get(pos).device.irisdehumid.compareTo("N/A") != 0 && lumaniApp.aircon_array.get(pos).device.irisdehumid.compareTo("1") ==0) 
			                {
			                	windorair.setImageDrawable(getResources().getDrawable(R.drawable.dehumid));
			                	windorair.setVisibility(View.VISIBLE);
			                    settemp.setVisibility(View.GONE);
			                }
    		}
		                
            
		            // Power label; irbindpower is shown with "W" appended, for example "120W".
		            TextView power = (TextView)layout.findViewById(R.id.aircondetailitem_label_1_3_3);
		            power.setOnClickListener(new View.OnClickListener() {
		    	        public void onClick(View v) {
		    	        	if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos)
			    	         {
		    	        		Intent intent_preference = new Intent(getActivity(), AirconAutomodeActivity.class);
			        		     Bundle mBundle = new Bundle();
			        		     mBundle.putString("indeviceid", lumaniApp.aircon_array.get(pos).device.deviceid);
			        		     mBundle.putString("indevicemac", lumaniApp.aircon_array.get(pos).gw.devicemac);
			        		     mBundle.putString("ingroupname", "");
			        		     mBundle.putString("inadjustmodel", "");
			        		     mBundle.putString("indisplayname", lumaniApp.aircon_array.get(pos).name);
			        		     mBundle.putString("inmacdisplayname", lumaniApp.aircon_array.get(pos).description1);
			        		     mBundle.putString("inwhatkind", "0");
			                     
			        		     intent_preference.putExtras(mBundle);
			        		     intent_preference.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        		     startActivity(intent_preference);
			    	         }
		    	   
		    	        }
		    	    });
		            
		            power.setText("Power");
		            if(lumaniApp.aircon_array.size()!=0 && lumaniApp.aircon_array.size()>pos && lumaniApp.aircon_array.get(pos) != null && lumaniApp.aircon_array.get(pos).device != null)
                	{
		            	if(lumaniApp.aircon_array.get(pos).device.irbindpower!=null && lumaniApp.aircon_array.get(pos).device.irbindpower.compareTo("") != 0 && lumaniApp.aircon_array.get(pos).device.irbindpower.compareTo("N/A") != 0)
                		{
			                power.setText(lumaniApp.aircon_array.get(pos).device.irbindpower + "W");
                		}
                	}
		            power.setTextSize(17);
		            
		            // Device rows hide the header and spacer sections, so only linearLayout1 is
		            // visible.
		            LinearLayout linearLayout2 = (LinearLayout)layout.findViewById(R.id.aircondetailitem_linearLayout2);
		            linearLayout2.setVisibility(View.GONE);
		            LinearLayout linearLayout3 = (LinearLayout)layout.findViewById(R.id.aircondetailitem_linearLayout3);
		            linearLayout3.setVisibility(View.GONE);
		            
	        	}
	    		else if(lumaniApp.aircon_array.get(pos).datatype == 1)
				{
					// Spacer rows hide the device and header sections, leaving only linearLayout3.
					LinearLayout linearLayout1 = (LinearLayout)layout.findViewById(R.id.aircondetailitem_linearLayout1);
		            linearLayout1.setVisibility(View.GONE);
		            LinearLayout linearLayout2 = (LinearLayout)layout.findViewById(R.id.aircondetailitem_linearLayout2);
		            linearLayout2.setVisibility(View.GONE);
				}
				else if(lumaniApp.aircon_array.get(pos).datatype == 2)
				{
					// Header rows hide the device and spacer sections and show the row's name in a
					// large bold black label.
					LinearLayout linearLayout1 = (LinearLayout)layout.findViewById(R.id.aircondetailitem_linearLayout1);
		            linearLayout1.setVisibility(View.GONE);
		            LinearLayout linearLayout3 = (LinearLayout)layout.findViewById(R.id.aircondetailitem_linearLayout3);
		            linearLayout3.setVisibility(View.GONE);
		            
		            //Big label font
		            ImageView crown = (ImageView) layout.findViewById(R.id.aircondetailitemimage1);
		            crown.setVisibility(View.GONE);
		            
		            TextView big_label = (TextView) layout.findViewById(R.id.aircondetailitem_label);
		            big_label.setTextSize(20);
		            big_label.setText(lumaniApp.aircon_array.get(pos).name);
		            big_label.setTextColor(Color.parseColor("#000000"));
		            big_label.setTypeface(null, Typeface.BOLD);

				}
	    		
	    		// Restores the check box from the row's stored check value, even when the box is
	    		// hidden.
	    		if(lumaniApp.aircon_array.get(pos).check == 1)
            		cb.setChecked(true);
    			else
    				cb.setChecked(false);
	        }

	        return layout;
	    }
		
	    
	}
	
	
	@Override
	public void onClick(View v)
	{
		v.getId();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v2, int pos, long id)
	{
	}
	
	
}
