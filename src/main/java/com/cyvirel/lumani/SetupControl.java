/*
 * Builds the setup screen as a fragment holding a grid of icon-and-label tiles, and turns taps on
 * those tiles into activity launches. onCreateView inflates the view and caches the application
 * object. onActivityCreated then fills the grid, so it relies on that earlier step and on
 * getView() returning the inflated layout. Four tiles are always present, and three more are
 * appended when the application's isSupervisor value is 9. onItemClick maps a tile's position back
 * to its target using the count of base tiles saved while the grid was built.
 */
package com.cyvirel.lumani;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetupControl extends Fragment implements AdapterView.OnItemSelectedListener, 
							AdapterView.OnItemClickListener, MenuItem.OnMenuItemClickListener {
	
	/**
	 * Static, so the icon array, label array and base count are shared by every instance of this
	 * fragment and rebuilt on each onActivityCreated. resIds[i] and applicationNames[i] describe
	 * the same tile, so the two arrays must always grow together.
	 */
	private static int[] resIds; 
	private static String[] applicationNames;
	/**
	 * Number of base tiles before any supervisor tiles are appended; supervisor tiles sit at
	 * positions orgItemsLength, orgItemsLength + 1 and orgItemsLength + 2.
	 */
	private static int orgItemsLength;
	LumaniApp lumaniApp;
	
	/**
	 * Returns a new array one longer than org with added in the last slot; org itself is not
	 * changed, so the caller must reassign. Example: a four-element array plus one value gives a
	 * five-element array whose index 4 holds that value.
	 */
	int[] addElementIntArray(int[] org, int added){
		int[] result = Arrays.copyOf(org, org.length + 1);
		result[org.length] = added;
	    return result;
	}
	/**
	 * String overload of the same append under the same name, used for the tile labels.
	 */
	String[] addElementIntArray(String[] org, String added){
		String[] result = Arrays.copyOf(org, org.length + 1);
		result[org.length] = added;
	    return result;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	      

		// With no parent container there is nothing to attach a view to, so no view is created and
		// lumaniApp stays unset.
		if (container == null) {
			return null;
		}

		View view;
		
		// Cached here because onActivityCreated reads isSupervisor from it after this method has
		// run.
		lumaniApp = ((LumaniApp) getActivity().getApplicationContext());
		// Lumani - Set the logo of the action bar
		((AppCompatActivity)getActivity()).getSupportActionBar().setLogo(R.drawable.header_1);
		
		// Inflate the layout.
		view = inflater.inflate(R.layout.tab_frag_setupcontrol, container, false);

		return view;
	}
	 	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	 	super.onActivityCreated(savedInstanceState);
	 	
	 	LinearLayout thisLayout=(LinearLayout)getActivity().findViewById(R.id.setupcontrol_linearLayout);
		thisLayout.setBackgroundResource(R.drawable.cyancrystal);
		
	 	resIds = new int[] { R.drawable.s_setup, R.drawable.s_install, R.drawable.s_about, R.drawable.a_phone}; 
	    applicationNames = new String[] {getString(R.string.ParameterSetting),getString(R.string.Install),getString(R.string.About),
	    		getString(R.string.PhoneSettings)};
	    // Captured before the supervisor additions, so it stays 4 even when the grid grows to 7
	    // tiles.
	    orgItemsLength = resIds.length;
	    // Only the exact value 9 adds the three extra tiles. Each icon append is paired with a
	    // label append so both arrays keep the same length for the loop below.
	    if(lumaniApp.isSupervisor == 9)
	    {
			// Add new Supervisor tools to the Grid
			 resIds = addElementIntArray(resIds, R.drawable.s_setup); 
			 applicationNames = addElementIntArray(applicationNames, "Upload");
			 resIds = addElementIntArray(resIds, R.drawable.s_setup); 
			 applicationNames = addElementIntArray(applicationNames, getString(R.string.RemoteCamera));
			 resIds = addElementIntArray(resIds, R.drawable.s_setup); 
			 applicationNames = addElementIntArray(applicationNames, "Mjpeg");
	    }
	    
        //取得GridView物件，準備將資料1對1顯示
        GridView gridview = (GridView)getView().findViewById(R.id.gridview_setupcontrol);
        //new一個ArrayList物件
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        //以迴圈將照片和名稱放到ArrayList裡面
        for (int i = 0; i < resIds.length; i++) {
        	// Each map holds one tile. Its keys must match the from-keys given to SimpleAdapter,
        	// which binds the integer to the ImageView as a drawable resource and the string to
        	// the TextView.
        	Map<String, Object> item = new HashMap<String, Object>();
        	item.put("imageview", resIds[i]);
        	item.put("tvApplicationName", applicationNames[i]);
            data.add(item);
        }
        //new一個SimpleAdapter物件通過ArrayList
        SimpleAdapter adapter = new SimpleAdapter(
        		getActivity(), 
        		data, 
        		R.layout.cell, 
        		new String[]{"imageview","tvApplicationName"}, 
        		new int[]{R.id.imageview,R.id.tvApplicationName}
        	);
        //最後執行setAdaptre，將資料顯示在GridView裡面
        gridview.setAdapter( adapter );
        // Selection events are received but ignored; only clicks launch anything.
        gridview.setOnItemSelectedListener(this);
        gridview.setOnItemClickListener(this);
	 }
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	    
		return;
	}

    @Override
	public void onNothingSelected(AdapterView<?> parent) {
		return;
	}
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Returns false, so the menu click is not reported as handled.
		return false;
	}
	// ##################################################################
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // Positions 0 to 3 are the base tiles in resIds order, and the later branches are reached
        // only when the supervisor tiles exist. For example, with supervisor tiles, position 5
        // fails the first four tests and matches orgItemsLength + 1, opening the remote camera
        // screen.
        if(position==0){
			intent = new Intent(getActivity(), ConfigActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and removes
			// activities above it instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
							Intent.FLAG_ACTIVITY_NEW_TASK|
							Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);             	
	    }
	    else if(position==1) {
			intent = new Intent(getActivity(), InstallActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
							Intent.FLAG_ACTIVITY_NEW_TASK|
							Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);  
	    }
	    else if(position==2) {		    	
			intent = new Intent(getActivity(), AboutActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
							Intent.FLAG_ACTIVITY_NEW_TASK|
							Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);  
		}
	    // Lumani - Start the SETTINGS of Android client phone
	    else if(position==3) {		    	
			// The system settings screen is started with no flags.
			intent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intent);  
		} 
		else if(position == orgItemsLength + 0) {		// Start UploadActivity
			intent = new Intent(getActivity(), UploadActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
							Intent.FLAG_ACTIVITY_NEW_TASK|
							Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} 
		else if(position == orgItemsLength + 1) {		// Start RemoteCameraActivity
			intent = new Intent(getActivity(), RemoteCameraActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
							Intent.FLAG_ACTIVITY_NEW_TASK|
							Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The remote camera screen is given empty account and password extras.
			intent.putExtra("inremoteaccount","");
			intent.putExtra("inremotepass","");	
			
			startActivity(intent);  
		} 	
		else if(position == orgItemsLength + 2) {		// Start Mjpeg Streaming Test Activity
			intent = new Intent(getActivity(), MjpegTestActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
							Intent.FLAG_ACTIVITY_NEW_TASK|
							Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);  
		} 

	}
}
