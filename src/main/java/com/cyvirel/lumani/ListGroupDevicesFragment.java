/*
 * Shows the devices of one group, fetched from the server, in a grid, and lets the user toggle
 * them, open their detail screens, remove them, save them as a scene or create a new group.
 * Network requests run on short-lived worker threads that read and write the row list held in the
 * shared application object. The threads then post to the UI thread to redraw the adapter or show
 * a dialog. Follow-up steps, such as clearing and relisting after a successful group report, are
 * queued as typed messages through groupListHandler. The lifecycle runs onCreateView, which copies
 * the launching intent's extras into static fields, before onStart, whose listing request reads
 * them.
 */
package com.cyvirel.lumani;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvirel.lumani.LumaniApp.Devices_Group_Response;
import com.cyvirel.lumani.LumaniApp.Group_Response;
import com.cyvirel.lumani.LumaniApp.Lumani_Gw_Response;
import com.cyvirel.lumani.LumaniApp.Scenario_Response;
import com.cyvirel.lumani.LumaniApp.Scene_Response;
import com.cyvirel.lumani.LumaniApp.devices_Response;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public  class ListGroupDevicesFragment extends Fragment  implements  
		View.OnClickListener,
		AdapterView.OnItemSelectedListener ,
		AdapterView.OnItemClickListener
{	
	
	/**
	 * Set from the application context in onCreateView. Every network call, shared list and mutex
	 * used here goes through it, and because it is static all instances of this fragment share it.
	 */
	static LumaniApp lumaniApp;
	
	/**
	 * 1 while the grid is in edit mode, when getView shows a checkbox on each row bound to that
	 * row's check flag. The minus menu item sets it; cancel, confirmed delete and crop set it back
	 * to 0.
	 */
	public  int showCheckBox = 0;
	
	/**
	 * Static visibility switches read by getView, where 0 hides the matching view. Only showText1
	 * starts at 1; the others take Java's default of 0, so the second text line and both images
	 * stay hidden unless other code sets them.
	 */
	public static int showText1 = 1;
	public static int showText2;
	public static int showimage;
	public static int showimage2;
	
	public  int hidMenu = 1;	 /** 0: show the edit items, 1: show only the minus and crop items **/

	/**
	 * Group whose devices are listed, copied from the host activity's intent in onCreateView.
	 * DoListGroupDevices sends it, do_group_devices_delete names the group with it, and the
	 * subtitle displays it.
	 */
	public static String ingroupname;
	
	/**
	 * Also copied from the intent in onCreateView; inListCmd is the command DoListGroupDevices
	 * sends with the group name.
	 */
	public static String inTitle;
	public static String inListCmd;
	public static String indevicemac;
	public static String innear_far;
	public static double inlatitude;
	public static double inlongitude;
	
	/**
	 * Values of Message.what handled by groupListHandler. Each Send... method below builds a
	 * message with one of them; DOCLEAR runs ClearListGroupDevices and then DoListGroupDevices as
	 * one step.
	 */
	private static final int GROUPLIST_RECEIVE_MSG				= 1;
	private static final int GROUPLIST_START_MULTISELECT_ADD		= 2;
	private static final int GROUPLIST_DO_REPORT_GROUP			= 3;
	private static final int GROUPLIST_DO_LIST_GROUP				= 4;
	private static final int GROUPLIST_CLEAR_LIST_GROUP			= 5;
	private static final int GROUPLIST_DOCLEAR_LIST_GROUP			= 6;
	
	/**
	 * The three action buttons. onActivityCreated hides them, yet the create-group flow still
	 * disables them while MultiSelectActivity is open, and onActivityResult request 1 enables them
	 * again.
	 */
	private Button grouplist_button_list;
	private Button grouplist_button_add;
	private Button grouplist_button_remove;

	/**
	 * Last grid position tapped; onItemClick sets it and uses it to index the shared row list.
	 */
	private int currentSelectIndex = 0;
	
    private GridView grouplist_detail_record;
 	private ViewAdapter viewAdapter;
 	/**
 	 * Counter appended to scene ids in do_report_scene so two scenes saved within the same second
 	 * get different ids. Being static, it keeps counting across fragment instances.
 	 */
 	static int idIndex = 0;
 	
 	/**
 	 * Posts small UI updates (button state, adapter redraws, error dialogs) to the looper of the
 	 * thread that created the fragment, since worker threads must not touch views directly.
 	 */
 	private  Handler mRedrawHandler = new Handler();
 	
	/**
	 * Runs queued work by msg.what. The Handler binds to the looper of the thread that constructs
	 * the fragment, so a Send... call made from a worker thread has its work carried out on that
	 * looper instead.
	 */
	protected Handler groupListHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {

    		Integer localpunchevent = 0;
			
        	switch (msg.what) {
    		// Reads the primitive from the payload and takes no further action.
    		case GROUPLIST_RECEIVE_MSG:
			{
				GroupListIncomingMsg status = (GroupListIncomingMsg) msg.obj;
				localpunchevent = status.primitive;
			}
			break; 
    		// Starts the create-group dialog: posts the disabling of the buttons, then opens
    		// MultiSelectActivity under request code 1 with the group name pre-filled.
    		// onActivityResult case 1 completes the flow.
    		case GROUPLIST_START_MULTISELECT_ADD: 
			{
				GroupListIncomingMsg obj = (GroupListIncomingMsg) msg.obj;
				localpunchevent = obj.primitive;
				String owner_findgroupname = obj.groupname; 
								            	 	
				Runnable callUi = new Runnable() {  
		        	  @Override  
		        	  public void run() 
		        	  {  
							grouplist_button_add.setEnabled(false);
							grouplist_button_list.setEnabled(false);
							grouplist_button_remove.setEnabled(false);
		        	  }
		        };
		        mRedrawHandler.post(callUi);		 
		                
		    	// Arguments in order: no image, CreateGroup as the third text, request code 1, OK
		    	// and Cancel button labels, Name as the label of the editable field and
		    	// owner_findgroupname as its initial text.
		    	StartMultiSlectActivity(0, null, null, getString(R.string.CreateGroup), 
		    			1, getString(R.string.OK), null, getString(R.string.Cancel), null, getString(R.string.Name), owner_findgroupname, null,
		    			null, null);				
			}
			break; 
    		// Sends the ticked entries of the multiselect list to the server as group groupname;
    		// flag passes through unchanged to do_report_group.
    		case GROUPLIST_DO_REPORT_GROUP:
			{
				GroupListIncomingMsg obj = (GroupListIncomingMsg) msg.obj;
				localpunchevent = obj.primitive;
				String groupname = obj.groupname;
				int flag = obj.flag;
				do_report_group(groupname, flag);
			}
			break;
    		case GROUPLIST_DO_LIST_GROUP:
			{
				DoListGroupDevices();				
			}
			break;
    		case GROUPLIST_CLEAR_LIST_GROUP:
    			ClearListGroupDevices();
    			break;
    		// Clearing first empties the grid at once while the new request runs on its worker
    		// thread.
    		case GROUPLIST_DOCLEAR_LIST_GROUP:
    			ClearListGroupDevices();
    			DoListGroupDevices();
    			
    			break;
        	}
        	super.handleMessage(msg);
    	}
    };
    
    /**
     * Payload of groupListHandler messages: a primitive, a group name and a report flag. The
     * Send... methods fill only the fields their case reads, set primitive to 0 and put the
     * GROUPLIST constant in msg.what instead.
     */
    private  class  GroupListIncomingMsg {
		int primitive;
		String groupname;
		int flag;
	};

	/**
	 * Uses the payload's own primitive as msg.what, so the caller must set it to one of the
	 * GROUPLIST constants for any case to run.
	 */
	public void groupListPutMessage(GroupListIncomingMsg in) {
		Message msg = new Message();
		msg.what = in.primitive;
		msg.obj = in;
		groupListHandler.sendMessage(msg);
	}
	
	/**
	 * Queues the opening of the MultiSelectActivity dialog; the worker thread in
	 * DoListAllDevicesShowCreateGroup calls it once the multiselect list is filled.
	 */
	public void SendMultiselectAddMessage(String groupname) {
		GroupListIncomingMsg obj = new GroupListIncomingMsg();
		obj.primitive = 0;
		obj.groupname = groupname;			
		Message msg = new Message();
		msg.what = GROUPLIST_START_MULTISELECT_ADD;
		msg.obj = obj;
		groupListHandler.sendMessage(msg);		
	}

	/**
	 * Queues do_report_group; onActivityResult uses it with flag 1 once the user confirms a group
	 * name.
	 */
	public void SendDoReportGroupDevicesMessage(String groupname, int flag) {
		GroupListIncomingMsg obj = new GroupListIncomingMsg();
		obj.primitive = 0;
		obj.groupname = groupname;	
		obj.flag = flag;
		Message msg = new Message();
		msg.what = GROUPLIST_DO_REPORT_GROUP;
		msg.obj = obj;
		groupListHandler.sendMessage(msg);
	}
	/**
	 * Queues a listing without clearing the grid first.
	 */
	public void SendDoListGroupDevicesMessage() {		
		GroupListIncomingMsg obj = new GroupListIncomingMsg();
		obj.primitive = 0;
		Message msg = new Message();
		msg.what = GROUPLIST_DO_LIST_GROUP;
		msg.obj = obj;
		groupListHandler.sendMessage(msg);
	}
	/**
	 * Queues only the clearing of the shared list and the redraw.
	 */
	public void SendClearListGroupDevicesMessage() {		
		GroupListIncomingMsg obj = new GroupListIncomingMsg();
		obj.primitive = 0;
		Message msg = new Message();
		msg.what = GROUPLIST_CLEAR_LIST_GROUP;
		msg.obj = obj;
		groupListHandler.sendMessage(msg);
	}
	/**
	 * Queues clear then relist; the report and delete paths use it after a Done reply so the grid
	 * matches the server's new state.
	 */
	public void SendDoClearListGroupDevicesMessage() {		
		GroupListIncomingMsg obj = new GroupListIncomingMsg();
		obj.primitive = 0;
		Message msg = new Message();
		msg.what = GROUPLIST_DOCLEAR_LIST_GROUP;
		msg.obj = obj;
		groupListHandler.sendMessage(msg);
	}
	
	
	
	/**
	 * Fetches every device from the server on a worker thread, fills the shared multiselect list,
	 * then queues the MultiSelectActivity dialog with thegroupname pre-filled. A valid reply with
	 * no devices shows NoDataFound; a reply that is not valid JSON shows NoNetworkConnection.
	 */
	public void DoListAllDevicesShowCreateGroup(final String thegroupname) {
		
  		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {			
				String retString = "N/A";
				
				String inAction = "list";
				// Blocks this worker thread until the server answers; the request carries action
				// list and empty or zero values in the other arguments.
				retString = lumaniApp.SendQueryActionToServer(inAction, "", 0.0, 0.0, "", "", "", 0, 0, "") ;	
				
				// The fragment may have been detached while the request ran; getActivity then
				// returns null and the dialogs below could not be built, so the thread stops here.
				if( getActivity() == null) 
					return;
					
				if (lumaniApp.isJSONValid(retString) ) {					
					
			    	Gson gson = new Gson(); 					
					Lumani_Gw_Response response = gson.fromJson(retString, Lumani_Gw_Response.class);	
					
		            boolean foundahit = false;					
					
					if ( response != null ) {
		    			if ( response.lumaniResponse != null ){
		    				if(response.lumaniResponse.action != null){
		    					// The reply is accepted only when its action is query; any other
		    					// action leaves foundahit false and ends in the NoDataFound
		    					// dialog.
		    					if (response.lumaniResponse.action.compareTo("query") == 0 
		    							) { 
		    						if (response.gwResponseList != null    && response.gwResponseList.size() != 0){
		    							
		    							// Emptied under the mutex before refilling, so devices
		    							// from an earlier run are not offered twice.
		    							synchronized(lumaniApp.mutexMultiselectlist) {
		    								lumaniApp.multiselectlist_array.clear();
		    							}
		    							
		    							for(int i=0;i < response.gwResponseList.size();i++) {
			    							for(int j=0; j < response.gwResponseList.get(i).devices.size();j++) {
			    								// One dialog entry per device. name is displayname
			    								// plus a newline, then deviceid plus a space;
			    								// description is alias, model and adjustmodel, each
			    								// followed by a space. Fields that are null, empty
			    								// or N/A are left out, so displayname Lamp, deviceid
			    								// 01 and only model X give name Lamp, newline, 01
			    								// and a space, and description X and a space.
			    								GwListArray obj = new GwListArray();			    						
							    				obj.name = "";
							    				if(response.gwResponseList.get(i).devices.get(j).displayname != null 
							    						&& response.gwResponseList.get(i).devices.get(j).displayname.compareTo("N/A")!=0
							    						&& response.gwResponseList.get(i).devices.get(j).displayname.compareTo("")!=0)
							    				obj.name += response.gwResponseList.get(i).devices.get(j).displayname + "\n";
							    				if(response.gwResponseList.get(i).devices.get(j).deviceid != null 
							    						&& response.gwResponseList.get(i).devices.get(j).deviceid.compareTo("N/A")!=0 
							    						&& response.gwResponseList.get(i).devices.get(j).deviceid.compareTo("")!=0)
							    				obj.name += response.gwResponseList.get(i).devices.get(j).deviceid +" ";
							    				obj.description = "";
							    				if(response.gwResponseList.get(i).devices.get(j).alias != null
							    						&& response.gwResponseList.get(i).devices.get(j).alias.compareTo("N/A")!=0
							    						&& response.gwResponseList.get(i).devices.get(j).alias.compareTo("")!=0)
							    				obj.description += response.gwResponseList.get(i).devices.get(j).alias +" ";
							    				if(response.gwResponseList.get(i).devices.get(j).model != null
							    						&& response.gwResponseList.get(i).devices.get(j).model.compareTo("N/A")!=0
							    						&& response.gwResponseList.get(i).devices.get(j).model.compareTo("")!=0)
							    				obj.description += response.gwResponseList.get(i).devices.get(j).model  +" " ;
							    				if(response.gwResponseList.get(i).devices.get(j).adjustmodel != null
							    						&& response.gwResponseList.get(i).devices.get(j).adjustmodel.compareTo("N/A")!=0
							    						&& response.gwResponseList.get(i).devices.get(j).adjustmodel.compareTo("")!=0)
							    				obj.description += response.gwResponseList.get(i).devices.get(j).adjustmodel + " ";
							    				// The entry keeps its gateway's devicemac and the
							    				// device object itself; do_report_group later copies
							    				// both into the request for each ticked entry.
							    				obj.gw = lumaniApp.new Gw_Response();
							    				obj.gw.devicemac = response.gwResponseList.get(i).devicemac;
							    				obj.device = response.gwResponseList.get(i).devices.get(j);
							    				
							    				synchronized(lumaniApp.mutexMultiselectlist) {
								    				lumaniApp.multiselectlist_array.add(obj);						    								    		
								    				foundahit = true ;	
							    				}
							    				
							    			}
			    						}							    						
											    						
		    						}
		    					}
		    				}
		    			}
		            }
					
					// foundahit stays false when no gateway reported a device, so the dialog is
					// never opened on an empty list.
					if( foundahit == false ) {
						if( getActivity() == null) 
							return;
						
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								new AlertDialog.Builder(getActivity())
									.setTitle(getString(R.string.Info))
									.setMessage(getString(R.string.NoDataFound))
									.setNegativeButton(getString(R.string.OK), null).show();							
							}
						});
					} else {
						// Hands off to groupListHandler rather than opening the activity from this
						// worker thread.
						SendMultiselectAddMessage(thegroupname);
					}
							
				} else {
					Log.d("DEVTEST", "DEVTEST:  server result: " + retString);					
							
					if( getActivity() == null) 
						return;
										
					getActivity().runOnUiThread(new Runnable() {
						public void run()  {
							new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.Info))
							.setMessage(getString(R.string.NoNetworkConnection))
							.setNegativeButton(getString(R.string.OK), null).show();							
						}
					});
				}				 
			}
		});
		thread.start();		
	}	
	
	/**
	 * Empties the shared row list under its mutex, then redraws on the UI thread. Callable from
	 * the UI thread or a worker; if the fragment is detached the list is still cleared but no
	 * redraw is posted.
	 */
	public void ClearListGroupDevices() {		
		synchronized(lumaniApp.mutexReceiveGroupDevicesList) {
			lumaniApp.grouplistdevices_array.clear();
		}
	
		if( getActivity() == null) 
			return;
						
		getActivity().runOnUiThread(new Runnable() {
			public void run()  {
				viewAdapter.notifyDataSetChanged();
				
			}
		});						
	}
	
	/**
	 * Reports whether any listed row belongs to inGroupname, by exact string comparison, stopping
	 * at the first match; false when the list is null or empty.
	 */
	public boolean checkGroupNameExist(String inGroupname) {
		boolean ret = false;
		
		if(lumaniApp.grouplistdevices_array == null 
				|| lumaniApp.grouplistdevices_array.size() == 0 ) {
			return ret;
		}
		
		for(int i=0;i < lumaniApp.grouplistdevices_array.size(); i++) {
			if (inGroupname.compareTo(lumaniApp.grouplistdevices_array.get(i).groupname) == 0 ) {
				return true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Copies the four level values into the first row whose device id equals inDeviceid and stops;
	 * later rows with the same id keep their old values, and an unknown id changes nothing.
	 */
	public void UpdateGroupDevicesLevel(String inDeviceid, String inLevel1, String inLevel2, String inLevel3, String inLevel4){
		
		if(lumaniApp.grouplistdevices_array == null 
				|| lumaniApp.grouplistdevices_array.size() == 0 ) {
			return ;
		}		
		for(int i=0;i < lumaniApp.grouplistdevices_array.size(); i++) {
			if( inDeviceid.compareTo(lumaniApp.grouplistdevices_array.get(i).device.deviceid) == 0 ){
				
				lumaniApp.grouplistdevices_array.get(i).device.level1 = inLevel1 ;
				lumaniApp.grouplistdevices_array.get(i).device.level2 = inLevel2 ;
				lumaniApp.grouplistdevices_array.get(i).device.level3 = inLevel3 ;
				lumaniApp.grouplistdevices_array.get(i).device.level4 = inLevel4 ;
				
				return ;
			}			
		}
	}
	/**
	 * Sends a list_dimming request on the calling thread and writes each returned device's level1
	 * to level4 into the matching listed row. It blocks until the server answers, so callers run
	 * it from a worker, as do_report_scene does. With showit 1 it also reports the outcome in a
	 * dialog.
	 */
	public void DoReadDimmingUpdateGroupDevices(int showit){
		String inAction = "list_dimming";
		String response = "";
		// This local shadows the static ingroupname field, so the request carries an empty group
		// name rather than the listed group's name.
		String ingroupname = "";
		String inrow_amount = "";
		String inrow_number = "";
		int pragma = 0 ;			
		
  		if(getActivity() == null ) return ;
  		
  		response = lumaniApp.SendListGroupActionToServer(inAction, ingroupname, inrow_amount, inrow_number, pragma);		
  		
  			if( getActivity() == null) 
				return;
  		
  		// Replies are processed only when connectionKind is 0; otherwise nothing further happens
  		// and no dialog is shown, whatever showit is.
  		if (lumaniApp.connectionKind.intValue() == 0 ){
  			
  			if (lumaniApp.isJSONValid(response) ) {
  				
  				// Dialog text for showit 1; it stays the NoDataFound text unless a Fail reply
  				// replaces it.
  				String retString = getString(R.string.NoDataFound);			
  				Gson gson = new Gson();
  				Lumani_Gw_Response res = gson.fromJson(response, Lumani_Gw_Response.class);
  				if (res != null ) {
		    			if ( res.lumaniResponse != null ){
		    				if(res.lumaniResponse.action != null){
		    					if (res.lumaniResponse.action.compareTo("listgroup") == 0 ) {
		    						if(res.lumaniResponse.status.compareTo("Done")==0 ) {
		    							// Levels may arrive as a list of gateways or as a single
		    							// gateway; the list is used whenever it is non-empty, and
		    							// the single gateway only otherwise.
		    							if(res.gwResponseList != null && res.gwResponseList.size() != 0 ) {
		    								for( int i=0;i < res.gwResponseList.size(); i ++ ) {
		    									for( int j=0;j < res.gwResponseList.get(i).devices.size(); j ++ ) {
		    										String inLevel1 = "", inLevel2 = "", inLevel3 = "", inLevel4= "";
		    										inLevel1 = res.gwResponseList.get(i).devices.get(j).level1 ;
		    										inLevel2 = res.gwResponseList.get(i).devices.get(j).level2 ;
		    										inLevel3 = res.gwResponseList.get(i).devices.get(j).level3 ;
		    										inLevel4 = res.gwResponseList.get(i).devices.get(j).level4 ;
		    										this.UpdateGroupDevicesLevel(res.gwResponseList.get(i).devices.get(j).deviceid, inLevel1, inLevel2, inLevel3, inLevel4);												    										
		    									}
		    								}
		    							} else if (res.gwResponse != null   && res.gwResponse.devices != null 
		    									&& res.gwResponse.devices.size() != 0 ) {
		    								for(int j=0; j < res.gwResponse.devices.size();j++) { 
				    							String inLevel1 = "", inLevel2 = "", inLevel3 = "", inLevel4= "";
				    							inLevel1 = res.gwResponse.devices.get(j).level1 ;
				    							inLevel2 = res.gwResponse.devices.get(j).level2 ;
				    							inLevel3 = res.gwResponse.devices.get(j).level3 ;
				    							inLevel4 = res.gwResponse.devices.get(j).level4 ;
				    							this.UpdateGroupDevicesLevel(res.gwResponse.devices.get(j).deviceid, inLevel1, inLevel2, inLevel3, inLevel4);						    								    		
			    							}						    							
		    							}	
		    						} else if (res.lumaniResponse.status.compareTo("Fail")==0 ) {		    									    							
		    							// A Fail reply's result code is turned into text; when
		    							// that lookup yields an empty string the server's own
		    							// message is used instead.
		    							int retval = res.lumaniResponse.result;		    							
		    							retString = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(retval);
		    							if( retString.compareTo("") == 0  ) {
		    								retString =  res.lumaniResponse.message ;									    								
		    							}									    							
		    						}
		    					}
		    				}
		    			}
		    		}
  				if( showit == 1  ) {
  					if( getActivity() == null) 
						return;
  					
  					final String msg = retString;
  					getActivity().runOnUiThread(new Runnable() {
  						public void run()  {
							new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.Info))
							.setMessage(msg)
							.setNegativeButton(getString(R.string.OK), null).show();							
  						}
  					});
  				}
  			} else {
  				// A reply that is not valid JSON is treated as a lost connection.
  				Log.d("DEVTEST", "DEVTEST:  server result: " + response);
  				if( showit == 1  ) {
	  				if( getActivity() == null) 
						return;
	  				getActivity().runOnUiThread(new Runnable() {
	  						public void run()  {
								new AlertDialog.Builder(getActivity())
								.setTitle(getString(R.string.Info))
								.setMessage(getString(R.string.NoNetworkConnection))
								.setNegativeButton(getString(R.string.OK), null).show();							
	  						}
	  				});
  				}
  				return;
  			}			 			
  		}
	}
	
	/**
	 * Asks the server on a worker thread for the devices of the current group and replaces the
	 * shared row list with the reply. The command and group name come from the static fields set
	 * in onCreateView. An empty groupResponseList keeps the current rows and shows NoDataFound;
	 * invalid JSON shows NoNetworkConnection.
	 */
	public void DoListGroupDevices() {
  		
  		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {	
  		
				String inListCmd =  ListGroupDevicesFragment.inListCmd;
		  		String inGroupname = ListGroupDevicesFragment.ingroupname ; 
		  		String inRownumber = "";
		  		String inRowamount = ""; 
		  		String response = "";
		  		response = lumaniApp.SendQueryGroupActionToServer(inListCmd, inGroupname, inRownumber, inRowamount);
		  		
		  		if( getActivity() == null) 
					return;
                
				if (lumaniApp.isJSONValid(response) ) {
					
	                Gson gson = new Gson();    
	            	
	            	Lumani_Gw_Response res = gson.fromJson(response, Lumani_Gw_Response.class);  	
	            	
	            	// Only a querygroup reply is handled; any other action leaves the list
	            	// unchanged and shows no dialog.
	            	if(res.lumaniResponse.action.compareTo("querygroup") == 0  ) {
	            		Log.d("DEVTEST", "DEVTEST:  server response list - action: " + res.lumaniResponse.action + " cmd: "+ res.lumaniResponse.cmd + " status: "+ res.lumaniResponse.status );                  	
	            		
	                	if(res.groupResponseList != null &&
	                			res.groupResponseList.size() != 0 ) {		                		
	                		
	                		// One row per device of every group; a group whose devices_group is
	                		// null or empty adds none, so groups of 2 and 0 devices give 2 rows.
	                		final List<GroupListArray> newRows = new ArrayList<GroupListArray>();
	                		
	                		for(int i=0;i < res.groupResponseList.size();i++) {
	                			if(res.groupResponseList.get(i).devices_group != null && 
	                					res.groupResponseList.get(i).devices_group.size() != 0 ) {
	                				for(int j=0; j < res.groupResponseList.get(i).devices_group.size();j++) {		                				
			    				
	                					GroupListArray aListRecord = new GroupListArray();
	                					aListRecord.name = "";
	                					// The row label is the displayname followed by a space or,
	                					// when that is null, empty or N/A, the bare deviceid; with
	                					// neither it stays empty.
	                					if(res.groupResponseList.get(i).devices_group.get(j).devices.displayname != null
	                							&& 	res.groupResponseList.get(i).devices_group.get(j).devices.displayname.compareTo("N/A")!= 0
	                							&& 	res.groupResponseList.get(i).devices_group.get(j).devices.displayname.compareTo("")!= 0 ) {
	                						aListRecord.name += res.groupResponseList.get(i).devices_group.get(j).devices.displayname +" ";
	                					} else if(res.groupResponseList.get(i).devices_group.get(j).devices.deviceid != null
	                							&&	res.groupResponseList.get(i).devices_group.get(j).devices.deviceid.compareTo("N/A")!= 0 
	                							&&	res.groupResponseList.get(i).devices_group.get(j).devices.deviceid.compareTo("")!= 0 ) {
	                						aListRecord.name += res.groupResponseList.get(i).devices_group.get(j).devices.deviceid;
	                					}
	                					
	                					aListRecord.groupname = res.groupResponseList.get(i).groupname;
	                					
	                					aListRecord.devicemac = res.groupResponseList.get(i).devices_group.get(j).devicemac;
	                					                				
	                					aListRecord.device = res.groupResponseList.get(i).devices_group.get(j).devices;
	                					
			    				
						                // The per-device command result is kept on the row so
						                // onItemClick can explain a failure when the device's own
						                // code is 247.
						                aListRecord.resultcode = res.groupResponseList.get(i).devices_group.get(j).resultcode;	
						                aListRecord.resultstatus = res.groupResponseList.get(i).devices_group.get(j).resultstatus;/** result code of sending cmd to devices **/
						                
						                // Rows are collected here and swapped into the shared list
						                // on the main thread, just before the notify below.
						                newRows.add(aListRecord);
	                				}		    				
			    				
	                			}
	                		}		                		
	                       		
	                		if( getActivity() == null) 
	                			return;	
	                	
	            			getActivity().runOnUiThread(new Runnable() {
	            				public void run()  {
	            					// Clearing and refilling happen together under the mutex on
	            					// the UI thread, and notifyDataSetChanged follows at once, so
	            					// getCount and getView see the new size together.
	            					synchronized(lumaniApp.mutexReceiveGroupDevicesList) {
	            						lumaniApp.grouplistdevices_array.clear();
	            						lumaniApp.grouplistdevices_array.addAll(newRows);
	            					}
	            					viewAdapter.notifyDataSetChanged();
	            				
	            				}
	            			});			            		
	                	} else {
	                		if( getActivity() == null) 
								return;				                	
	            			getActivity().runOnUiThread(new Runnable() {
	            				public void run()  {
	            					new AlertDialog.Builder(getActivity())
	            					.setTitle(getString(R.string.Info))
	            					.setMessage(getString(R.string.NoDataFound))
	            					.setNegativeButton(getString(R.string.OK), null).show();							
	            				}
	            			});		
	                	}            	
	            	}
					
				} else {
					
					Log.d("DEVTEST", "DEVTEST:  server result: " + response);
					
					if( getActivity() == null) 
						return;
					
					getActivity().runOnUiThread(new Runnable() {
						public void run()  {
							new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.Info))
							.setMessage(getString(R.string.NoNetworkConnection))
							.setNegativeButton(getString(R.string.OK), null).show();							
						}
					});
					return;
				}							
				
    		}
  		});
		thread.start();
	}
	
	/**
	 * On a worker thread, gathers every ticked multiselect entry into one group named thegroupname
	 * and sends it with toflag. Nothing is sent when the name is empty, the list is empty or no
	 * entry is ticked. A Done reply queues a clear and relist; any other status shows
	 * SaveGroupFail, but only when the reply's flag equals the flag sent.
	 */
	public void do_report_group(final String thegroupname, final int toflag) {
	
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "";
				
				
				if (thegroupname.compareTo("") == 0 ||  	
						lumaniApp.multiselectlist_array == null 
						|| lumaniApp.multiselectlist_array.size() == 0 ) {
					return ;				
				}			
								
				List<Group_Response> groupResponseList = new ArrayList<Group_Response>();
				// lumaniApp.new is required because these response types are inner classes of
				// LumaniApp and need an enclosing instance.
				Group_Response grouplist = lumaniApp.new Group_Response();  
				grouplist.groupname = thegroupname; 
				
				List<Devices_Group_Response> devices_group = new ArrayList<Devices_Group_Response>();
				
				boolean foundahit = false;
				
				for(int i=0; i < lumaniApp.multiselectlist_array.size();i++) {			        
					// Only entries whose check is 1 go into the request, each with its device
					// object and its gateway's devicemac.
					if ( lumaniApp.multiselectlist_array.get(i).check == 1) {					
						Devices_Group_Response devices_group2 = lumaniApp.new Devices_Group_Response();
						devices_group2.devices = lumaniApp.multiselectlist_array.get(i).device;
						devices_group2.devicemac = lumaniApp.multiselectlist_array.get(i).gw.devicemac;
						devices_group.add(devices_group2) ;
						
						foundahit = true;							
					}
				}
				
				
				grouplist.devices_group = devices_group ;
				
				groupResponseList.add(grouplist); 			
				
				if(foundahit == true){
			  		
					result = lumaniApp.SendReportGroupActionToServer(groupResponseList, toflag);
			        
					if( getActivity() == null) 
						return;
					
					if (lumaniApp.isJSONValid(result) ) {
						
		                Gson gson = new Gson();    
		            	
		            	Lumani_Gw_Response res = gson.fromJson(result, Lumani_Gw_Response.class);  	
		            	
		            	// A reply with any other action is dropped without a dialog.
		            	if(res.lumaniResponse.action.compareTo("reportgroup") == 0  ) {
		            		if(res.lumaniResponse.status.compareTo("Done")==0) {
		            			
		            			// refresh the group device list
		            			SendDoClearListGroupDevicesMessage();		            			
			            		            			
		            		} else {
		            			// Copied into finals so the posted Runnable can compare them.
		            			final int retflag = res.lumaniResponse.flag ;
			        	  				        	  
			        	  		final int txflag = toflag;	    	  	
			        	  		
			        	  		Runnable callUi = new Runnable() {  
					        	  @Override  
					        	  public void run() {
					        		  if( getActivity() == null) 
												return;
										  
										  if (retflag == txflag ){	    				  
											  new AlertDialog.Builder(getActivity())
															.setTitle(getString(R.string.error))
															.setMessage(getString(R.string.SaveGroupFail))
															.setNegativeButton(getString(R.string.OK), null).show();					
										  }
									  
					        	  }  
					        	};	    	  
    					        mRedrawHandler.post(callUi);
			            	}
		            	
		            	}
					}

				}
    		}
  		});
		thread.start();		
	}	
	
	/**
	 * Toggles the device in row groupposition on a worker thread: sends on when
	 * checkOncondictionOfGroup returns 0 and off for any other value, then stores the state the
	 * server returns in that row and redraws. retval starts at 255 and becomes 0 only when a
	 * successful entry names this device; otherwise a Warning dialog shows alertmessage.
	 */
	public void do_group_devices_onoff(final int groupposition) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String cmdecho;					
				String on_off;
				int retval = 255 ;				
									
				String groupname = "";
				String devicemac = "";
				String deviceid = "";
								
				groupname = lumaniApp.grouplistdevices_array.get(groupposition).groupname ;
				devicemac = lumaniApp.grouplistdevices_array.get(groupposition).devicemac ;
				// The request addresses the device by its gateway devicemac and its deviceid.
				deviceid = lumaniApp.grouplistdevices_array.get(groupposition).device.deviceid ;
				cmdecho = "";				
				if(checkOncondictionOfGroup(groupposition) == 0){
					on_off = "on";
					
				} else {
					on_off = "off";				
				}
				
				// Default warning text; a failing result code below replaces it with its looked-up
				// text or, when that is empty, the reply's resultstatus.
				String alertmessage = getString(R.string.OnOffFail);
				String response = lumaniApp.SendOnOffGroupActionToServer( on_off,  cmdecho,	 devicemac,	 deviceid,	 0 );
				
				if(getActivity() == null ) return ;
				
				if (lumaniApp.isJSONValid(response) ) {
					
	                Gson gson = new Gson();    
	            	
	            	Lumani_Gw_Response res = gson.fromJson(response, Lumani_Gw_Response.class);  	
	            	
	            	if(res.lumaniResponse.action.compareTo("onoffgroup") == 0  ) {
	            		if(res.lumaniResponse.status.compareTo("Done")==0) {
	            			
	            			// As in DoReadDimmingUpdateGroupDevices, the reply may carry a gateway
	            			// list or a single gateway; the list is used whenever it is non-empty.
	            			if(res.gwResponseList != null 
	            					&& res.gwResponseList.size() != 0 ) {
	            				
	            				retval = 255 ;
	            				
	                    		// Each gateway entry is checked in turn. A failing entry
	                    		// overwrites alertmessage, but a later successful entry naming
	                    		// this device still sets retval to 0, and then no dialog appears.
	                    		for(int i=0;i < res.gwResponseList.size();i++) {
	            					// on off complete, result code = 0
	            					if(res.gwResponseList.get(i).resultcode == 0 ) {
	            						for(int j=0; j < res.gwResponseList.get(i).devices.size();j++) {
	            							if (	lumaniApp.grouplistdevices_array.get(groupposition).device.deviceid.compareTo(res.gwResponseList.get(i).devices.get(j).deviceid) == 0 ){
	            								// change on/off state
	            								lumaniApp.grouplistdevices_array.get(groupposition).device.state = res.gwResponseList.get(i).devices.get(j).state;
	            								retval = 0;
	            								break;
	            							}
	            						}
	            						
	            					} else {
	            						int resultcode = res.gwResponseList.get(i).resultcode;	            					
	            						alertmessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);
	            						if( alertmessage.compareTo("") == 0  ) {
	            							alertmessage =  res.gwResponseList.get(i).resultstatus;
	            						}
	            					}
	                			}
	            			} 	else	if(res.gwResponse != null 
	            					&& res.gwResponse.devices != null 
	            					&& res.gwResponse.devices.size() != 0 ) {
	            				
	            				if( res.gwResponse.resultcode == 0 ) {
	            					for(int j=0; j < res.gwResponse.devices.size();j++) {
	            						if (	lumaniApp.grouplistdevices_array.get(groupposition).device.deviceid.compareTo(res.gwResponse.devices.get(j).deviceid) == 0 ){
	            							// change on/off state
	            							lumaniApp.grouplistdevices_array.get(groupposition).device.state = res.gwResponse.devices.get(j).state;
	            							retval = 0;
	            							break;
	            						}
	            					}	            					
	            				} else {
	            					int resultcode = res.gwResponse.resultcode;
	            					
	            					alertmessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(resultcode);	            					
	            					if( alertmessage.compareTo("") == 0  ) {
	            						alertmessage = res.gwResponse.resultstatus;
	            					}	            					
	            				}        				      				
	            			}
	                		
	                	} else {
	                		
	                		// A Fail status supplies the warning text from its result code or,
	                		// when that lookup is empty, its message.
	                		if( res.lumaniResponse.status.compareTo("Fail")==0 ) {		                		
		                		int result = res.lumaniResponse.result;		                		
		                		String message = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(result);
		                		if( message.compareTo("") == 0  ) {
		                			message = res.lumaniResponse.message;
		                		}		                		
		                		alertmessage = message;		                		
	                		}
	                	}
	            	
	            	}
				}
				
				// retval differs from 255 only when the row's state was updated, so a redraw
				// suffices; getView then recolours the row through checkOncondictionOfGroup.
				if (retval != 255)  { 					
					// the device state was updated, redraw the list
					if(getActivity() == null ) return ;
						
						getActivity().runOnUiThread(new Runnable() {
							public void run()  {								
								viewAdapter.notifyDataSetChanged();								
							}
						});
				} else {
	  				
	  				if( getActivity() == null) 
						return;
		  			
		  			final String msg = alertmessage;
		  			getActivity().runOnUiThread(new Runnable() {
		  						public void run()  {
									new AlertDialog.Builder(getActivity())
									.setTitle(getString(R.string.Warning))
									.setMessage(msg)
									.setNegativeButton(getString(R.string.OK), null).show();							
		  						}
		  				});		  			
		  				
				}							
    		}
  		});
		thread.start();		
	}
	
	
	/**
	 * On a worker thread, sends one group entry per ticked row, holding only that row's groupname,
	 * with flag 2. Two ticked rows of the same group send that name twice. A Done reportgroup
	 * reply queues a clear and relist; any other outcome ends without a dialog.
	 */
	public void do_group_delete() {
	
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {				
				String result = "";
				boolean foundahit = false;
				
				List<Group_Response> groupResponseList = new ArrayList<Group_Response>();						
								
				for(int i=0; i <  lumaniApp.grouplistdevices_array.size();i++) {			        
					if ( lumaniApp.grouplistdevices_array.get(i).check == 1) {
						
						String toGroup = lumaniApp.grouplistdevices_array.get(i).groupname;
				
						
						Group_Response grouplistdevices_array = lumaniApp.new Group_Response();
						grouplistdevices_array.groupname = toGroup; 						
						
						groupResponseList.add(grouplistdevices_array);
						
						foundahit = true;							
					}
				}
				
				if( groupResponseList.size() != 0 ) {
					
					int toflag = 2;
					
					result = lumaniApp.SendReportGroupActionToServer(groupResponseList, toflag);
			        
					if( getActivity() == null) 
						return;
					
					Lumani_Gw_Response generic = null ;
					
					if (lumaniApp.isJSONValid(result) ) {
						generic = new Gson().fromJson(result, Lumani_Gw_Response.class); 
						if(generic.lumaniResponse.action.compareTo("reportgroup")== 0
								&& generic.lumaniResponse.status.compareTo("Done")== 0){
							foundahit = true ;	
						} else {
							foundahit = false;
						}
					} else {
						foundahit = false;	
					}
						
					if(foundahit == false){
						return ;
					}
		  		
					SendDoClearListGroupDevicesMessage();
					
	    		}
				
    		}  
			
  		});
		thread.start();		
	}
	
	
	/**
	 * On a worker thread, sends the listed group, named by the static ingroupname, with the device
	 * objects of all ticked rows and flag 3. A group entry is built whenever the shared list is
	 * non-empty, so the request goes out even when no row is ticked, then with an empty device
	 * list. A Done reportgroup reply queues a clear and relist; otherwise nothing is shown.
	 */
	public void do_group_devices_delete() {
	
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {	
			
				String result = "";
				boolean foundahit = false;
				
				List<Group_Response> groupResponseList = new ArrayList<Group_Response>();						
								
				if (	lumaniApp.grouplistdevices_array != null 			
						&& lumaniApp.grouplistdevices_array.size() != 0) {
					
		    		Group_Response grouplistdevices_array = lumaniApp.new Group_Response();
						
					List<Devices_Group_Response> devices_group = new ArrayList<Devices_Group_Response>();
					
					devices_Response item = lumaniApp.new devices_Response();
			
					for(int i=0; i <  lumaniApp.grouplistdevices_array.size();i++) {			        
						if ( lumaniApp.grouplistdevices_array.get(i).check == 1) {
							Devices_Group_Response devices_group2 = lumaniApp.new Devices_Group_Response();
							devices_group2.devices = lumaniApp.grouplistdevices_array.get(i).device;									
							devices_group.add(devices_group2) ;
						}
					}
					
				grouplistdevices_array.groupname = ingroupname; 			
				grouplistdevices_array.devices_group = devices_group ;
				groupResponseList.add(grouplistdevices_array);			
										
				}
				
				if( groupResponseList.size() != 0 ) {
					
					int toflag = 3;
				
					result = lumaniApp.SendReportGroupActionToServer(groupResponseList, toflag);
			        
					if( getActivity() == null) 
						return;

					Lumani_Gw_Response generic = null ;
					
					if (lumaniApp.isJSONValid(result) ) {
						generic = new Gson().fromJson(result, Lumani_Gw_Response.class); 
						if(generic.lumaniResponse.action.compareTo("reportgroup")== 0
								&& generic.lumaniResponse.status.compareTo("Done")== 0){
							foundahit = true ;	
						}
					} else {
						foundahit = false;	
					}
						
					if(foundahit == false){						
						return ;
					}
		  		
					SendDoClearListGroupDevicesMessage();
					
				}
    		}
  		});
		thread.start();		
	}
	
	
	/**
	 * Saves the listed group's dimmable devices as a new scene named s_scenename. On a worker
	 * thread it shows the progress view, refreshes levels through DoReadDimmingUpdateGroupDevices,
	 * builds one scene, sends it with flag 1, shows SaveSceneSuccess or SaveSceneFail and hides
	 * the progress view again.
	 */
	public void do_report_scene(final String s_scenename) {
		
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {			
				String result = "";
				
				// The progress view belongs to the host activity's layout, so it is reached
				// through getActivity and changed on the UI thread.
				if(getActivity() != null) {						
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if( getActivity() == null) 
								return;
							getActivity().findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
						}
					});
				}
				
				List<Scenario_Response> scenario_ResponseList = new ArrayList<Scenario_Response>();						
								
				if (	lumaniApp.grouplistdevices_array != null 			
						&& lumaniApp.grouplistdevices_array.size() != 0 ) {			        
					// Refreshes level1 to level4 in the rows before they are copied, so the scene
					// stores the levels the devices report now; showit 0 keeps the refresh silent.
					DoReadDimmingUpdateGroupDevices(0);
				}
				
				if (	lumaniApp.grouplistdevices_array != null 			
						&& lumaniApp.grouplistdevices_array.size() != 0 ) {			        
					
					int i;
			        	
			        Scenario_Response scene_Response = lumaniApp.new Scenario_Response();	
			        List<Scene_Response> sceneResponseList = new ArrayList<Scene_Response>();	        	
			        Scene_Response sceneR = lumaniApp.new Scene_Response();	
			        	
			        // sceneid is the 14-digit yyyyMMddHHmmss timestamp followed by idIndex padded
			        // to three digits, so idIndex 7 appends 007. %03d only pads and never
			        // truncates, so from idIndex 1000 on the suffix has four digits.
			        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
			        	   		    		
			    	Date myDate = new Date();
			    	String mydate = String.format("%03d", idIndex);
					idIndex ++;
					mydate = dateFormatter.format(myDate) + mydate;
			        	
			        sceneR.sceneid = mydate;
			        sceneR.scenename = s_scenename;
			        sceneR.action = "1";
					sceneR.all = "0";
			        List<devices_Response> devices = new ArrayList<devices_Response>();			        	
			        	
			        	
			        // Only rows whose device reports dimming as the string true are added; null
			        // rows and null devices are skipped. The device objects go into the scene as
			        // they are, with the levels just refreshed.
			        for(i = 0; i < lumaniApp.grouplistdevices_array.size(); i++) {
			        	if(	 lumaniApp.grouplistdevices_array.get(i) != null &&
									lumaniApp.grouplistdevices_array.get(i).device != null &&
									lumaniApp.grouplistdevices_array.get(i).device.dimming != null &&
										lumaniApp.grouplistdevices_array.get(i).device.dimming.compareTo("true") == 0 ) {
			        			devices_Response item = lumaniApp.grouplistdevices_array.get(i).device;
								devices.add(item) ;
			        	}
			        }
			
					sceneR.devices = devices ;  
					sceneResponseList.add(sceneR);
						
					scene_Response.sceneResponseList = sceneResponseList ;
					scenario_ResponseList.add(scene_Response);
				}
				
				boolean foundahit = false;
				
				// The list is empty only when the shared row list was empty; nothing is sent then,
				// and the SaveSceneFail dialog follows.
				if( scenario_ResponseList.size() != 0 ) {
					
					int toflag = 1;
					
					
					result = lumaniApp.SendReportSceneActionToServer(scenario_ResponseList, toflag);
					
					if( getActivity() == null) 
						return;

					Lumani_Gw_Response generic = null ;
					
					if (lumaniApp.isJSONValid(result) ) {
						
						generic = new Gson().fromJson(result, Lumani_Gw_Response.class); 
						
						if(generic.lumaniResponse.action.compareTo("reportscene")== 0
								&& generic.lumaniResponse.status.compareTo("Done")== 0){
							foundahit = true ;	
						}
					}	
				}
					
				// foundahit is true only for a Done reportscene reply; invalid JSON or any other
				// action or status leads to SaveSceneFail.
				if( foundahit == true ) {	
						
					if( getActivity() == null) 
						return;
						getActivity().runOnUiThread(new Runnable() {
							public void run()  {
								new AlertDialog.Builder(getActivity())
								.setTitle(getString(R.string.Info))
								.setMessage(getString(R.string.SaveSceneSuccess))
								.setNegativeButton(getString(R.string.OK), null).show();							
							}
						});
						
			    } else {
			    		
					if( getActivity() == null) 
						return;
			    		
					getActivity().runOnUiThread(new Runnable() {
						public void run()  {
							new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.Info))
							.setMessage(getString(R.string.SaveSceneFail))
							.setNegativeButton(getString(R.string.OK), null).show();							
						}
					});					
			    }
				
				// Reached after either dialog, so the progress view is hidden unless an early
				// return for a detached fragment ended the thread before this point.
				if(getActivity() != null) {						
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if( getActivity() == null) 
								return;
							getActivity().findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);
						}
					});
				}			  		
    		}  
			
  		});
		thread.start();		
	}	
	

	/**
	 * Classifies row index for on/off taps and for getView's colours. Returns 255 when the list is
	 * null or empty or the row or its device is null, 240 when the device's resultcode is
	 * non-zero, 241 when state is null or neither 0 nor 1, else 1 or 0. For example resultcode 0,
	 * state 1 and signalstrength 5 give 1; the same with signalstrength 0 gives 0.
	 */
	public int checkOncondictionOfGroup(int index) {
		
		int ret = 0;
		
		if(lumaniApp.grouplistdevices_array == null 
				|| lumaniApp.grouplistdevices_array.size() == 0 ||
				lumaniApp.grouplistdevices_array.get(index) == null ||
				lumaniApp.grouplistdevices_array.get(index).device == null) {
			return 255;					
		}
		
		// device result code is not zero
		if(lumaniApp.grouplistdevices_array.get(index).device.resultcode != 0 ) {
			ret = 240;					
		} else if(	lumaniApp.grouplistdevices_array.get(index).device.state == null || lumaniApp.grouplistdevices_array.get(index).device.state.compareTo("0") != 0 &&
				lumaniApp.grouplistdevices_array.get(index).device.state.compareTo("1") != 0 )	{						
			// Reached when state is null or is neither 0 nor 1, since && binds tighter than || in
			// the condition above.
			ret = 241;					
		} else {
			String hitOnOroff = lumaniApp.grouplistdevices_array.get(index).device.state ;
		
			// state is 0 or 1 here; a signalstrength of 0 makes the device count as off even when
			// its state is 1.
			if(hitOnOroff == null || hitOnOroff.compareTo("1") != 0 ||
					lumaniApp.grouplistdevices_array.get(index).device.signalstrength.compareTo("0") == 0 ) {																
				ret = 0;
			} else {
				ret = 1;
			}
		}
		
		return ret;
	}
		    
    /**
     * Opens AskEdit for text input and waits for it under request code iisetting. Keys differ from
     * parameter names: tiitle goes to ok1str, leftbutton to ok2str, rightbutton to cancelstr,
     * toediton labels the field whose text is toeditontext, and toeditontextleft and
     * toeditontextright label and fill a second field. The answer arrives in onActivityResult.
     */
    public void AskIfSetSettingActivity(String inUsername, String msg, int iisetting, String tiitle, String leftbutton, String rightbutton, String toediton, String toeditontext, String toeditontextleft, String toeditontextright) {
		
    	Intent askIntent = new Intent(getActivity(), AskEdit.class);
		
		askIntent.putExtra("username", inUsername);
		askIntent.putExtra("useraccount", "");
		askIntent.putExtra("messageid","");
		askIntent.putExtra("message",msg);		

		askIntent.putExtra("result", 0);
		askIntent.putExtra("ch_id",0);
		askIntent.putExtra("ok1str", tiitle);
		askIntent.putExtra("ok2str", leftbutton);
		askIntent.putExtra("cancelstr", rightbutton);
		askIntent.putExtra("editstr", toeditontext);
		askIntent.putExtra("labeleditstr", toediton);
		askIntent.putExtra("editstr2", toeditontextright);
		askIntent.putExtra("labeleditstr2", toeditontextleft);
		// CLEAR_TOP with SINGLE_TOP reuses an AskEdit already on top of the stack instead of
		// stacking another.
		askIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
		startActivityForResult(askIntent,iisetting);
    }
    
    @Override
    public void onActivityResult( int requestCode,      // request code
             int resultCode,      // completion code
             Intent data          // return data
            )
    {
    	// Request 1 comes from the create-group dialog opened by groupListHandler, request 3 from
    	// the scene-name prompt of the crop menu item. In both, the result extra must be 1, and
    	// retEdit carries the text the user entered.
    	switch(requestCode) {
    	
    	case 1:   
    		if (resultCode  == Activity.RESULT_OK )
            {
				Bundle extras = data.getExtras();
								
				String ch_id = extras.getString("message");
				int retval = extras.getInt("result", 0);
				int toflag = 0;
				String groupname = "";
				
				// Only a result of 1 saves the group, with flag 1 and the entered name;
				// do_report_group then sends nothing for an empty name.
				if( retval == 1) {	
					groupname = extras.getString("retEdit");
					toflag = 1;
					
					SendDoReportGroupDevicesMessage(groupname, toflag);
					
				}	
            }
    		
    		// Re-enabled whatever the outcome, including a cancelled dialog, undoing the disabling
    		// done when the dialog opened.
    		grouplist_button_add.setEnabled(true);
			grouplist_button_list.setEnabled(true);
			grouplist_button_remove.setEnabled(true);
    	
    		break;
    	
    	case 3:
    		
    		if (resultCode  == Activity.RESULT_OK )
            {
				Bundle extras = data.getExtras();
								
				String ch_id = extras.getString("message");
				int retval = extras.getInt("result", 0);
				String tosendcmd = "";
				if( retval == 1) {
					tosendcmd = extras.getString("retEdit");
					// An empty scene name sends nothing.
					if( tosendcmd.compareTo("") != 0 ) {
						do_report_scene(tosendcmd);
					}
				}
				
            	break;
    		}   	
    	}
    }
    
    /**
     * Opens MultiSelectActivity with the given texts and button labels under request code
     * iisetting. Keys differ from parameter names: inStringmiddle goes to buttoneditstr, editstr3
     * to editstr2, inStringmiddle2 to buttoneditstr2 and inStringleft to labeleditstr.
     */
    public  void StartMultiSlectActivity( int iShowimage, String inText1, String inText2, String inText3, 
    		int iisetting, String ch_demo1, String ch_demo2, String ch_demo3, String inStringleft, String inStringmiddle, String editstr, String editstr2,
    		String inStringmiddle2, String editstr3) {
		
		Intent askIntent = new Intent(getActivity().getApplicationContext(), MultiSelectActivity.class);
		
		askIntent .putExtra("showimage", iShowimage);
		
		askIntent .putExtra("text1", inText1); 	
		askIntent .putExtra("text2", inText2); 
		askIntent .putExtra("text3", inText3);
		
		askIntent .putExtra("result", 0);	
		
		askIntent .putExtra("ch_id",0);
		
		askIntent .putExtra("ok1str", ch_demo1);	
		
		askIntent .putExtra("ok2str", ch_demo2); 	
		
		askIntent .putExtra("cancelstr", ch_demo3); 
		
		askIntent .putExtra("editstr", editstr);  
		
		askIntent .putExtra("buttoneditstr", inStringmiddle);  
		
		askIntent .putExtra("editstr2", editstr3); 
		
		askIntent .putExtra("buttoneditstr2", inStringmiddle2);
		
		askIntent .putExtra("labeleditstr", inStringleft);
		
		askIntent .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// Launches only while alreadyRunGroupDevicesListFragment is 1, the flag onActivityCreated
		// sets and onDestroy clears, so a message handled after the fragment is destroyed opens
		// nothing.
		if(lumaniApp.alreadyRunGroupDevicesListFragment==1)   startActivityForResult(askIntent ,iisetting);
	}
	
	/**
	 * Tapping a row toggles that device on or off unless checkOncondictionOfGroup rules it out:
	 * 240 shows the failing command's text and 241 shows NoOnOffCapability.
	 */
	@Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
  
		currentSelectIndex = position ;
		
		if(lumaniApp.grouplistdevices_array == null || 
				lumaniApp.grouplistdevices_array.size() == 0 ||
				lumaniApp.grouplistdevices_array.get(currentSelectIndex) == null){
			return ;
		}
		
		int ret = checkOncondictionOfGroup(currentSelectIndex) ;
		
		if( ret == 240) {
			
			String alertmessage = "";
													
			// For device result code 247 the row's own resultcode, when non-zero, gives the
			// message; otherwise the device's code does. Either lookup falls back to the matching
			// resultstatus when it returns an empty string.
			if(lumaniApp.grouplistdevices_array.get(currentSelectIndex).device.resultcode == 247 &&
				lumaniApp.grouplistdevices_array.get(currentSelectIndex).resultcode != 0 ) {
														
				int retval = lumaniApp.grouplistdevices_array.get(currentSelectIndex).resultcode;					
				alertmessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(retval);
				if( alertmessage.compareTo("") == 0  ) {
					alertmessage =  lumaniApp.grouplistdevices_array.get(currentSelectIndex).resultstatus;
				}
			} else  {						
				 int retval = lumaniApp.grouplistdevices_array.get(currentSelectIndex).device.resultcode;					
				alertmessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(retval);
				if( alertmessage.compareTo("") == 0  ) {
					alertmessage =  lumaniApp.grouplistdevices_array.get(currentSelectIndex).device.resultstatus ;
				}
			}
					
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.Warning))
					.setMessage(alertmessage)
					.setNegativeButton(getString(R.string.OK), null).show();
		
		} else if( ret == 241) {
						
			new AlertDialog.Builder(getActivity())
								.setTitle(getString(R.string.Warning))
								.setMessage(getString(R.string.NoOnOffCapability))
								.setNegativeButton(getString(R.string.OK), null).show();
			
		} else {
			
			String deviceid = lumaniApp.grouplistdevices_array.get(currentSelectIndex).device.deviceid;
			String state = lumaniApp.grouplistdevices_array.get(currentSelectIndex).device.state;

			// A row with a device id whose state is neither 1 nor 0 also gets NoOnOffCapability;
			// every other row goes to do_group_devices_onoff.
			if((deviceid != null && deviceid.compareTo("") != 0)
					&& state.compareTo("1") != 0 && state.compareTo("0") != 0 ) {								
				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.Warning))
						.setMessage(getString(R.string.NoOnOffCapability))
						.setNegativeButton(getString(R.string.OK), null).show();
			} else {
				do_group_devices_onoff( currentSelectIndex) ;
				
			}
		}
} 
	
	/**
	 * Required by OnItemSelectedListener; selecting a row triggers nothing, only clicks and long
	 * presses act.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * Button actions need connectionKind 0; otherwise a warning is shown and nothing runs. The
	 * list button clears and relists, the add button starts the create-group flow with no preset
	 * name, and any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
    	
    	if(lumaniApp.connectionKind.intValue() != 0){    		    		
			
    		new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.Warning))
							.setMessage(getString(R.string.OnlySupportInThroughCloud))
							.setNegativeButton(getString(R.string.OK), null).show();
			return;			
		}
    	
     	if (v.getId() == R.id.grouplist_button_list) {
     		ClearListGroupDevices();
     		DoListGroupDevices();
 		} else if (v.getId() == R.id.grouplist_button_add) {
 			DoListAllDevicesShowCreateGroup("");
 		}
 }
	
	 /**
	  * Captures the application object, locks the host activity to portrait, resets the menu and
	  * checkbox modes and copies the launching intent's extras into the static fields. The listing
	  * that onStart starts reads inListCmd and ingroupname set here.
	  */
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {	
		 
			Log.d("Fragment ListGroupDevices", "onCreateView");
	    	
	        lumaniApp = (LumaniApp) getActivity().getApplicationContext();
	        
	        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	
	    	hidMenu = 0;
	    	showCheckBox = 0;
		
			Bundle extras = getActivity().getIntent().getExtras();
			ingroupname =  extras.getString("ingroupname");	
			inTitle = extras.getString("inTitle");	
			inListCmd = extras.getString("inListCmd");	
			indevicemac =  extras.getString("indevicemac");				
			innear_far =  extras.getString("innear_far");
			
			// getDouble gives 0.0 when the extra is absent.
			inlatitude = extras.getDouble("inlatitude");	
			inlongitude = extras.getDouble("inlongitude");	
							
	        return inflater.inflate(R.layout.fragment_list_group_devices, container, false);  
	 }
	
	 
	 /**
	  * Wires the views once the host activity's layout exists: title and subtitle, the overflow
	  * menu, the grid with its adapter and listeners, and the hidden button row.
	  */
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		 
			Log.d("Fragment ListGroupDevices", "onActivityCreated");
		 
		 super.onActivityCreated(savedInstanceState);
		 
				 getActivity().findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);
	    	
				 String html;
				 
				 // Title in bold white through an HTML font tag; the subtitle shows the group name
				 // in light cyan, or nothing when the name is null or empty.
				 html = "<font color='" +"#FFFFFF"+"'>" + "<b>"  
                    + getString(R.string.GroupDeviceList) + "</b></font>";
				 ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml(html));
				 ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(
		                    new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
				 
				
				
				 html = "<font color='" +"#93F5FF"+"'>"  
	                    + (  ingroupname !=null && ingroupname .compareTo("") != 0 ? ingroupname + " " : "")
	                    + "</font>";				
				 ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(html));
								
				 getActivity().setTheme(R.style.MyOverflowMenuStyle);
				 
				 // Allows StartMultiSlectActivity to open its dialog; onDestroy resets it to 0.
				 lumaniApp.alreadyRunGroupDevicesListFragment = 1;
				 
				 setHasOptionsMenu(true);
				 
				 // force setting , display overflow icon
				 try {
				        // Clears ViewConfiguration's private sHasPermanentMenuKey flag through
				        // reflection so the action bar shows its overflow icon even on devices
				        // with a hardware menu key. If the field is missing or not accessible the
				        // exception is swallowed and the platform default stays.
				        ViewConfiguration config = ViewConfiguration.get(getActivity());
				        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
				        
				        if(menuKeyField != null) {
				            menuKeyField.setAccessible(true);
				            menuKeyField.setBoolean(config, false);
				        }
				 } catch (Exception e) {
				        // presumably, not relevant
				 }
				 
				 RelativeLayout mainLayout = (RelativeLayout)getActivity().findViewById(R.id.grouplist_relativelayout);
				 mainLayout.setBackgroundResource(R.drawable.cyancrystal);
				 
				 grouplist_detail_record = (GridView)getActivity().findViewById(R.id.grouplist_detail_record);
			     
				 // The adapter reads lumaniApp's shared row list directly, so each change to that
				 // list must be followed by notifyDataSetChanged on the UI thread.
				 viewAdapter = new ViewAdapter(getActivity());			 
				 grouplist_detail_record.setAdapter( viewAdapter);	
	    		
				 grouplist_detail_record.setOnItemSelectedListener( this );			 
				 grouplist_detail_record.setOnItemClickListener( this );
				 
				 /** long click**/
				 AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener(){
					
						// A long press opens the detail screen that fits the device: by
						// adjustmodel first (arc light, thermostat, door lock, sensor or lux),
						// then sense devices by a live reading, metering devices, and
						// LightOnOffActivity for the rest. It runs on a worker thread because the
						// sense case queries the server, and its intents carry
						// FLAG_ACTIVITY_NEW_TASK. Returning true consumes the press so the grid
						// does not also deliver a click, which would toggle the device.
						@Override
				 		public boolean onItemLongClick(AdapterView<?> parent, View v, final int pos,
				 				long id) {	
				 		
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {	
							// The list may have been relisted since the press, so pos is checked
							// against the current size before any row is read.
							if(lumaniApp.grouplistdevices_array.size() != 0 &&
							lumaniApp.grouplistdevices_array.size() > pos) {
								
							 if(lumaniApp.grouplistdevices_array.get( pos).device.adjustmodel != null &&
									lumaniApp.grouplistdevices_array.get( pos).device.adjustmodel
				 				.compareTo(LumaniApp.ARC_LIGHT_ADJUSTMODEL) == 0){	
								
								Intent setIntent = new Intent(getActivity(), ArcLightActivity.class);
								setIntent.putExtra("displayname", lumaniApp.grouplistdevices_array.get(pos).device.displayname);
								setIntent.putExtra("groupname", lumaniApp.grouplistdevices_array.get(pos).groupname);
								setIntent.putExtra("devicemac", lumaniApp.grouplistdevices_array.get(pos).devicemac); 
								setIntent.putExtra("deviceid", lumaniApp.grouplistdevices_array.get(pos).device.deviceid);
								setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(setIntent); 
								return ;
								
							 }
							 
							 if(lumaniApp.grouplistdevices_array.get( pos).device.adjustmodel != null 
									 && lumaniApp.grouplistdevices_array.get( pos).device.adjustmodel
				 				.compareTo(LumaniApp.THERMO_ADJUSTMODEL) == 0){
								
								Intent setIntent = new Intent(getActivity(), ListThermoActivity.class);
								setIntent.putExtra("displayname", lumaniApp.grouplistdevices_array.get(pos).device.displayname);
								setIntent.putExtra("groupname", lumaniApp.grouplistdevices_array.get(pos).groupname);
								setIntent.putExtra("devicemac", lumaniApp.grouplistdevices_array.get(pos).devicemac); 
								setIntent.putExtra("deviceid", lumaniApp.grouplistdevices_array.get(pos).device.deviceid);
								setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(setIntent); 
								return ;
								
							 }	
							 
							 if(lumaniApp.grouplistdevices_array.get( pos).device.adjustmodel != null 
									 && lumaniApp.grouplistdevices_array.get( pos).device.adjustmodel
				 				.compareTo(LumaniApp.DOORLOCK_ADJUSTMODEL) == 0){
								
								Intent setIntent = new Intent(getActivity(), DoorLockActivity.class);
								setIntent.putExtra("indisplayname", lumaniApp.grouplistdevices_array.get(pos).device.displayname);
								setIntent.putExtra("ingroupname", lumaniApp.grouplistdevices_array.get(pos).groupname);
								setIntent.putExtra("indevicemac", lumaniApp.grouplistdevices_array.get(pos).devicemac); 
								setIntent.putExtra("indeviceid", lumaniApp.grouplistdevices_array.get(pos).device.deviceid);
								setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(setIntent); 
								return ;
								
							 }	
							 
							 if(lumaniApp.grouplistdevices_array.get( pos).device.adjustmodel != null 
									 && (lumaniApp.grouplistdevices_array.get( pos).device.adjustmodel
				 				.compareTo(LumaniApp.SENSOR_ADJUSTMODEL) == 0 || lumaniApp.grouplistdevices_array.get( pos).device.adjustmodel
				 				.compareTo(LumaniApp.LUX_ADJUSTMODEL) == 0  )){
																		
								Intent setIntent = new Intent(getActivity(), ListAlarmActivity.class);
								setIntent.putExtra("displayname", lumaniApp.grouplistdevices_array.get(pos).device.displayname);
								setIntent.putExtra("groupname", lumaniApp.grouplistdevices_array.get(pos).groupname);
								setIntent.putExtra("devicemac", lumaniApp.grouplistdevices_array.get(pos).devicemac); 
								setIntent.putExtra("deviceid", lumaniApp.grouplistdevices_array.get(pos).device.deviceid);
								setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(setIntent); 
								return ;
								
							 }							 							 					 
							
							 
							 // Sense devices are classified by a list_sense request for this row's
							 // gateway and device; the first reply device with the same deviceid
							 // decides, and the inner loop then stops.
							 if( lumaniApp.grouplistdevices_array.get( pos).device.sense != null && lumaniApp.grouplistdevices_array.get( pos).device.sense.compareTo("true") == 0) {
									 
								 // thermo view unless the sensor reports a failed zone status without valid readings
								 boolean foundthermo = true, foundlux = false;
									
								 String response = "";
								 String ingroupname = "";
								 int pragma = 130 ;					
										
								 String inAction = "list_sense";
								 response = lumaniApp.SendListGroupActionToServer(inAction, ingroupname, 
								  		lumaniApp.grouplistdevices_array.get( pos).devicemac, lumaniApp.grouplistdevices_array.get( pos).device.deviceid, pragma) ;
								        
								 if( getActivity() == null) 
									 return;
								  		
								 if (lumaniApp.isJSONValid(response)  ) {
											
								  	Gson gson = new Gson(); 
									Lumani_Gw_Response res = gson.fromJson(response, Lumani_Gw_Response.class);					
											
									if( res != null ) {	
								    	if ( res.lumaniResponse != null ){
								    		if(res.lumaniResponse.action != null){
								    			if (res.lumaniResponse.action.compareTo("listgroup") == 0 ) {
					    						
					    							if(res.gwResponseList != null && res.gwResponseList.size() != 0 ) {
					    								for(int i=0;i < res.gwResponseList.size();i++) {			    							
					    								
					    									for(int j=0; j < res.gwResponseList.get(i).devices.size();j++) {
					    										if( res.gwResponseList.get(i).devices.get(j).deviceid.compareTo(lumaniApp.grouplistdevices_array.get( pos).device.deviceid) == 0 ) {
							    				
							    									String temperature1 = res.gwResponseList.get(i).devices.get(j).temperature;
							    									String humidity = res.gwResponseList.get(i).devices.get(j).humidity;
							    						
							    									String zonestatus1 = res.gwResponseList.get(i).devices.get(j).zonestatus;
							    						
							    									// Turns false only when temperature or humidity is
							    									// missing, N/A or NaN and zonestatus is non-empty
							    									// and not success. Temperature N/A with zonestatus
							    									// fail thus leads to ListAlarmActivity, while
							    									// temperature 21.5 and humidity 40 keep the thermo
							    									// view whatever the zonestatus.
							    									if(		(temperature1 == null 
							    												|| temperature1.compareTo("") == 0
							    												|| temperature1.compareTo("N/A") == 0
							    												|| Float.isNaN(Float.parseFloat(temperature1))
							    												|| humidity == null 
					    														|| humidity.compareTo("") == 0
					    														|| humidity.compareTo("N/A") == 0		
					    														|| Float.isNaN(Float.parseFloat(humidity)))
					    													&&	(zonestatus1 != null 						
					    														&& zonestatus1.compareTo("")!=0 
					    														&& zonestatus1.compareTo("success") !=0)) {					    								
							    										foundthermo = false;
							    									}					    						
							    						
							    									String illuminance = res.gwResponseList.get(i).devices.get(j).illuminance;
					    								
					    											if(		(illuminance != null 
					    													 && illuminance.compareTo("")!=0
					    													 && illuminance.compareTo("N/A")!=0)) {					    								
							    										foundlux = true;
					    											}	
					    								
					    											break;
					    										}
					    									}
			    										}
			    									}
							    				}
											}
										}
									}
								 }
							 
														 
								 // When the reply is not valid JSON or names no matching device,
								 // foundthermo stays true and ListThermoActivity opens.
								 if(foundthermo == true) {
									 
									Intent setIntent = new Intent(getActivity(), ListThermoActivity.class);
									setIntent.putExtra("displayname", lumaniApp.grouplistdevices_array.get(pos).device.displayname);
									setIntent.putExtra("groupname", lumaniApp.grouplistdevices_array.get(pos).groupname);
									setIntent.putExtra("devicemac", lumaniApp.grouplistdevices_array.get(pos).devicemac); 
									setIntent.putExtra("deviceid", lumaniApp.grouplistdevices_array.get(pos).device.deviceid);
									setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(setIntent); 
								 
								 } else if (foundlux == true ) {
										
									Intent setIntent = new Intent(getActivity(), ListAlarmActivity.class);
									setIntent.putExtra("displayname", lumaniApp.grouplistdevices_array.get(pos).device.displayname);
									setIntent.putExtra("groupname", lumaniApp.grouplistdevices_array.get(pos).groupname);
									setIntent.putExtra("devicemac", lumaniApp.grouplistdevices_array.get(pos).devicemac); 
									setIntent.putExtra("deviceid", lumaniApp.grouplistdevices_array.get(pos).device.deviceid);
									setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(setIntent); 	
									
								 } else  {
										
									Intent setIntent = new Intent(getActivity(), ListAlarmActivity.class);
									setIntent.putExtra("displayname", lumaniApp.grouplistdevices_array.get(pos).device.displayname);
									setIntent.putExtra("groupname", lumaniApp.grouplistdevices_array.get(pos).groupname);
									setIntent.putExtra("devicemac", lumaniApp.grouplistdevices_array.get(pos).devicemac); 
									setIntent.putExtra("deviceid", lumaniApp.grouplistdevices_array.get(pos).device.deviceid);
									setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(setIntent); 
								 }
								 
							 } else if( lumaniApp.grouplistdevices_array.get( pos).device.metering != null && lumaniApp.grouplistdevices_array.get( pos).device.metering.compareTo("true") == 0) {										
									// MeterActivity takes its extras with an in prefix, like
									// DoorLockActivity.
									Intent setIntent = new Intent(getActivity(), MeterActivity.class);
									setIntent.putExtra("indisplayname", lumaniApp.grouplistdevices_array.get( pos).device.displayname);
									setIntent.putExtra("ingroupname", lumaniApp.grouplistdevices_array.get( pos).groupname);
									setIntent.putExtra("indevicemac", lumaniApp.grouplistdevices_array.get( pos).devicemac); 
									setIntent.putExtra("indeviceid", lumaniApp.grouplistdevices_array.get( pos).device.deviceid);
									setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(setIntent); 
									
							 } else  {
									// The fallback screen also receives the row index as
									// currentSelectIndex.
									Intent setIntent = new Intent(getActivity(), LightOnOffActivity.class);
									setIntent.putExtra("displayname", lumaniApp.grouplistdevices_array.get(pos).device.displayname);
									setIntent.putExtra("groupname", lumaniApp.grouplistdevices_array.get(pos).groupname);
									setIntent.putExtra("devicemac", lumaniApp.grouplistdevices_array.get(pos).devicemac);
									setIntent.putExtra("deviceid", lumaniApp.grouplistdevices_array.get(pos).device.deviceid);
									setIntent.putExtra("currentSelectIndex", pos);
									setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(setIntent); 
								
							 }
							}
						}
					});
				thread.start();
				
				return true;
		 		
				          
	        }};    		 		
				  
	     	grouplist_detail_record.setOnItemLongClickListener( longClickListener );

	        grouplist_button_list = (Button)getActivity().findViewById(R.id.grouplist_button_list);		
			grouplist_button_list.setOnClickListener(this);	
	        
	        grouplist_button_add = (Button)getActivity().findViewById(R.id.grouplist_button_add);        
	        grouplist_button_add.setOnClickListener(this);
	        
	        grouplist_button_remove = (Button)getActivity().findViewById(R.id.grouplist_button_remove);
	        grouplist_button_remove.setOnClickListener(this);
	        
	        // The button row and the three buttons are hidden; actions come from the options menu,
	        // and ifShowMenu(0) starts it with only the minus and crop items visible.
	        LinearLayout setup_button_row_0 = (LinearLayout)getActivity().findViewById(R.id.grouplist_button_row_0);	        
	        setup_button_row_0.setVisibility(View.GONE);
	        
	        grouplist_button_list.setVisibility(View.GONE);
	        grouplist_button_add.setVisibility(View.GONE);
	        grouplist_button_remove.setVisibility(View.GONE);
	        
	        ifShowMenu(0);
	        
	        showCheckBox = 0; 
	 }
	 
	 
	 /**
	  * Maps show 1 to hidMenu 0 and any other value to hidMenu 1, then invalidates the options
	  * menu so onCreateOptionsMenu rebuilds it with the new visibility.
	  */
	 public void ifShowMenu(int show) {
		if(show == 1) {
			hidMenu = 0;
		} else {
			hidMenu = 1;
		}
		
		getActivity().invalidateOptionsMenu();        
	}
	 
	 @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
						
			// Removes any items already present before this fragment's menu is inflated, so each
			// rebuild starts from the same set.
			menu.clear();						
			
			inflater.inflate(R.menu.fragment_group_devices, menu);    
			
			super.onCreateOptionsMenu(menu, inflater);
			
		
	         
			// hidMenu 0 shows every item except minus and crop; hidMenu 1 shows only those two, so
			// the two modes show complementary sets.
			if(hidMenu == 0 ) {
				for(int i = 0;i < menu.size(); i ++ ){
		             if(menu.getItem(i).getItemId() != R.id.group_edit_minus  &&
		            		 menu.getItem(i).getItemId() != R.id.group_edit_crop	 )  menu.getItem(i).setVisible(true);		            
		             else  menu.getItem(i).setVisible(false);
		          }	
			} else {
				for(int i = 0;i < menu.size(); i ++ ){
		             if(menu.getItem(i).getItemId() == R.id.group_edit_minus  ||
		            		 menu.getItem(i).getItemId() == R.id.group_edit_crop)  menu.getItem(i).setVisible(true);
		             else  menu.getItem(i).setVisible(false);
		          }
			}
	    }
	    
	    
	    /**
	     * Minus enters edit mode, cancel leaves it, delete asks and then removes the ticked
	     * devices, and crop leaves edit mode and asks for a scene name. Redraws are posted through
	     * mRedrawHandler so getView picks up the new showCheckBox value.
	     */
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Take appropriate action for each action item click
	        switch (item.getItemId()) {
	            case R.id.group_edit_minus:
	            	// A new selection starts with no row ticked, whatever a cancelled one ticked.
	            	for(int i = 0; i < lumaniApp.grouplistdevices_array.size(); i++) lumaniApp.grouplistdevices_array.get(i).check = 0;
	        		ifShowMenu(1);	
	        		showCheckBox = 1;
	        		
	        		Runnable  callUi = new Runnable() {  
		        	  @Override  
		        	  public void run() 
		        	  {  
		        		  viewAdapter.notifyDataSetChanged();
		        	  }  
		        	};	      		
	        		                    	            	
	        	    mRedrawHandler.post(callUi);	   
	        		
	        		return true;        
	            // Cancel keeps the check flags; the next minus item clears them.
	            case R.id.group_edit_cancel:
	            	
	        		ifShowMenu(0);	  
	        		showCheckBox = 0;
	        		
	        		Runnable  callUi2 = new Runnable() {  
		        	  @Override  
		        	  public void run() 
		        	  {  
		        		  viewAdapter.notifyDataSetChanged();
		        	  }  
		        	};	      		
	        		                    	            	
	        	    mRedrawHandler.post(callUi2);	   
	        	    
	        	    return true;
	            case R.id.group_edit_delete:
	            	                       
	                // The OK handler leaves edit mode before do_group_devices_delete runs; the
	                // check flags it reads stay set, since only the minus item clears them.
	                AlertDialog dialog =  new AlertDialog.Builder(getActivity()).create();  
					dialog.setTitle(getString(R.string.Notice));					
					dialog.setMessage(getString(R.string.IfDeleteSelect));
					dialog.setButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {  
	                    public void onClick(DialogInterface dialog, int which) {
	                    	ifShowMenu(0);	  
	                		
	                		showCheckBox = 0;
	                		                    	            	
	                		Runnable  callUi3 = new Runnable() {  
	        		        	  @Override  
	        		        	  public void run() 
	        		        	  {  
	        		        		  viewAdapter.notifyDataSetChanged();
	        		        	  }  
	        		            };	      		
	                		                    	            	
	                		mRedrawHandler.post(callUi3);	                		
	                		
	                		do_group_devices_delete() ;
	                		   
	                        dialog.cancel();  
	                    }  
	                });	
	                dialog.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which){	                
	                		dialog.cancel();
	                	}
	                });
	                dialog.show();
					
	            	return true;
	            
	            // The scene takes every dimmable row, ticked or not, so leaving edit mode first
	            // does not change what is saved. Request code 3 routes the entered name to
	            // do_report_scene.
	            case R.id.group_edit_crop:
	            	ifShowMenu(0);	  
	        		showCheckBox = 0;
	            	
	        		// KeyinScene goes in as the username extra, Scene labels the field, which
	        		// starts empty, and OK and Cancel label the buttons.
	        		AskIfSetSettingActivity(getString(R.string.KeyinScene), null, 3, getString(R.string.OK), null, getString(R.string.Cancel), getString(R.string.Scene), "", null, null); 
	              		
	            	return true;
	            
	            default:
	                return super.onOptionsItemSelected(item);
	        }
	    }
	    
	    @Override
	    public void onAttach(Activity activity) {
			super.onAttach(activity);
			
			Log.d("Fragment ListGroupDevices", "onAttach");
		}
		

		/**
		 * Relists from the server each time the fragment starts, clearing first so rows left from
		 * an earlier listing do not show while the request runs.
		 */
		@Override
	    public void onStart() {
	        super.onStart();
	        
			Log.d("Fragment ListGroupDevices", "onStart");
			
			ClearListGroupDevices();
			DoListGroupDevices();
	    }
		
	    
	    @Override
		public void onResume() {
			super.onResume();
	        
			Log.d("Fragment ListGroupDevices", "onResume");
		}
		
		@Override
		public void onPause() {
			super.onPause();
	        
			Log.d("Fragment ListGroupDevices", "onPause");
		}
				
		@Override
	    public void onStop() {
	        super.onStop();
	        
			Log.d("Fragment ListGroupDevices", "onStop");
	    }
		
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			
			Log.d("Fragment ListGroupDevices", "onDestroyView");
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
	        
			// With the flag at 0, StartMultiSlectActivity no longer launches once the fragment is
			// destroyed.
			lumaniApp.alreadyRunGroupDevicesListFragment = 0;
			
			Log.d("Fragment ListGroupDevices", "onDestroy");
		}
		@Override
		public void onDetach() {
			super.onDetach();
	        
			Log.d("Fragment ListGroupDevices", "onDetach");
		}
			 
	/**
	 * Adapter over lumaniApp's shared row list. It keeps no copy, so its count and rows reflect
	 * the list at the moment the grid draws.
	 */
	private class ViewAdapter extends BaseAdapter {
		
		private Context context; 
 
		public ViewAdapter(Context context) {

			this.context = context;

		}


		@Override
		public int getCount() { 
			// A null list is shown as an empty grid.
			if(lumaniApp.grouplistdevices_array == null){
				return 0;
			}
			return lumaniApp.grouplistdevices_array.size();

	}

		@Override

		public Object getItem(int position) {

		if(lumaniApp.grouplistdevices_array == null){
			return null;
		}
			
		// Past the end it returns an empty String instead of a row object, so a caller must check
		// the type before casting.
		if(position >= lumaniApp.grouplistdevices_array.size() ){
			return "";
		}			

		return lumaniApp.grouplistdevices_array.get(position);
		}


		@Override

		public long getItemId(int position) {

		// Ids are positions, so they change whenever the list is replaced.
		return position;
		}
		
		public void addText(String aText ) {
		}

		public void addImage(int aColor ) {
		}
		
		
		public void removeAll() {
		}
		
		public void remove( int position) {
		}
		
		/**
		 * Inflates a new row view on every call without reusing convertView, then sets the
		 * checkbox, the optional more icon, a background chosen from device type and on/off state,
		 * and the two text lines.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

					LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					final LinearLayout listdetailitem;

					listdetailitem = (LinearLayout) inflater.inflate(R.layout.listdetailitem, null);

					TextView listdetailitemtext = (TextView) listdetailitem.findViewById(R.id.listdetailitem_text1);
					if(showText1 == 0){
						listdetailitemtext.setVisibility(View.GONE);
					}
					
					TextView listdetailitemnote = (TextView) listdetailitem.findViewById(R.id.listdetailitem_text2);
					if(showText2 == 0){
						listdetailitemnote.setVisibility(View.GONE);
					}

					CheckBox listdetailitemcheckBox = (CheckBox) listdetailitem.findViewById(R.id.listdetailitem_checkBox);
					
					// Checkboxes appear only in edit mode (showCheckBox 1), and each box is set
					// from the row's check flag when the row is drawn.
					if( showCheckBox == 0 ){
						listdetailitemcheckBox.setVisibility(View.GONE);
					} else {
						// setChecked runs before the listener is attached, so drawing the row does
						// not write back to the list; later taps store 1 or 0 in the row's check
						// flag, which do_group_devices_delete reads.
						listdetailitemcheckBox.setChecked(lumaniApp.grouplistdevices_array.get(position).check == 1);
						listdetailitemcheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							  @Override
							  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								   if(buttonView.isChecked() ) {
									   lumaniApp.grouplistdevices_array.get(position).check = 1;
								   } else {
									   lumaniApp.grouplistdevices_array.get(position).check = 0;
								   }								   
							  }
						 });
					}
					
					ImageView listdetailitemimage = (ImageView)listdetailitem.findViewById(R.id.listdetailitemimage);
					if(showimage == 0){
						listdetailitemimage.setVisibility(View.GONE);
					}

					ImageView listdetailitemimage_2 = (ImageView)listdetailitem.findViewById(R.id.listdetailitemimage_2);
					if(showimage2 == 0){
						listdetailitemimage_2.setVisibility(View.GONE);
					} else {		
						
						// The more icon opens ArcLightActivity, ListThermoActivity for sense
						// devices, or LightOnOffActivity with the row index. Unlike the long-press
						// path it runs on the UI thread and makes no server request.
						listdetailitemimage_2.setImageDrawable(getResources().getDrawable(R.drawable.more));
						listdetailitemimage_2.setOnClickListener(new View.OnClickListener() {
						
							@Override
							public void onClick(View v) {					
												if(lumaniApp.grouplistdevices_array.size() != 0 &&
														lumaniApp.grouplistdevices_array.size() > position) {
														
													 if(lumaniApp.grouplistdevices_array.get( position).device.adjustmodel != null &&
															lumaniApp.grouplistdevices_array.get( position).device.adjustmodel
								 				.compareTo(LumaniApp.ARC_LIGHT_ADJUSTMODEL) == 0){	
														
														Intent setIntent = new Intent(getActivity(), ArcLightActivity.class);
														setIntent.putExtra("displayname", lumaniApp.grouplistdevices_array.get(position).device.displayname);
														setIntent.putExtra("groupname", lumaniApp.grouplistdevices_array.get(position).groupname);
														setIntent.putExtra("devicemac", lumaniApp.grouplistdevices_array.get(position).devicemac); 
														setIntent.putExtra("deviceid", lumaniApp.grouplistdevices_array.get(position).device.deviceid);
														setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
														startActivity(setIntent); 
														return ;
														
													 } 
													 
													 if( lumaniApp.grouplistdevices_array.get( position).device.sense != null && lumaniApp.grouplistdevices_array.get( position).device.sense.compareTo("true") == 0){
														 
														Intent setIntent = new Intent(getActivity(), ListThermoActivity.class);
														setIntent.putExtra("displayname", lumaniApp.grouplistdevices_array.get(position).device.displayname);
														setIntent.putExtra("groupname", lumaniApp.grouplistdevices_array.get(position).groupname);
														setIntent.putExtra("devicemac", lumaniApp.grouplistdevices_array.get(position).devicemac); 
														setIntent.putExtra("deviceid", lumaniApp.grouplistdevices_array.get(position).device.deviceid);
														startActivity(setIntent); 
														
													 } else  {
														 
														Intent setIntent = new Intent(getActivity(), LightOnOffActivity.class);
														setIntent.putExtra("displayname", lumaniApp.grouplistdevices_array.get(position).device.displayname);
														setIntent.putExtra("groupname", lumaniApp.grouplistdevices_array.get(position).groupname);
														setIntent.putExtra("devicemac", lumaniApp.grouplistdevices_array.get(position).devicemac); 
														setIntent.putExtra("deviceid", lumaniApp.grouplistdevices_array.get(position).device.deviceid);
														setIntent.putExtra("currentSelectIndex", position);
														setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
														startActivity(setIntent); 
														
													}
												}
										}
						}); 		
					} 
					
					LinearLayout itemback_1 = (LinearLayout)listdetailitem.findViewById(R.id.listdetailitem_linearLayout_1);					
					
					// 1 when the device reports no signal
					int state = 0;	
					
					if(lumaniApp.grouplistdevices_array.get(position).device.signalstrength != null
							&& lumaniApp.grouplistdevices_array.get(position).device.signalstrength.compareTo("0")==0) {
						state = 1;
					}
					
					int resultcode = lumaniApp.grouplistdevices_array.get(position).device.resultcode;
				
					Resources res = getResources();		
					
					// layers[0] is the back4 base. When the device's resultcode is non-zero or it
					// has no signal, its icon is drawn over that base as layers[1]; otherwise the
					// icon alone is the background. For example resultcode 0 with signalstrength 3
					// uses the plain icon.
					Drawable[] layers = new Drawable[2];
					layers[0] = res.getDrawable(R.drawable.back4);					
					
					if(lumaniApp.grouplistdevices_array.get(position).device.adjustmodel != null
							&& lumaniApp.grouplistdevices_array.get(position).device.adjustmodel.compareTo(LumaniApp.ARC_LIGHT_ADJUSTMODEL) == 0 ) {
						
						// Arc lights map groupState 1 to arc_r, 2 to arc_y and 0 to arc_g; 240
						// layers arc_g over the base, 241 uses plain arc_g, and any other value,
						// such as 255, uses arc.
						int groupState = checkOncondictionOfGroup(position) ;
						if( groupState == 1) {
							if(resultcode == 0 && state != 1 ) {
								listdetailitem.setBackgroundResource(R.drawable.arc_r);
							} else {
								
								layers[1] = res.getDrawable(R.drawable.arc_r);
								LayerDrawable mLayerDrawable;
								mLayerDrawable = new LayerDrawable(layers);
								listdetailitem.setBackgroundDrawable(mLayerDrawable);
							}
						} else if (groupState == 2){
							if(resultcode == 0 && state != 1 ) {
								listdetailitem.setBackgroundResource(R.drawable.arc_y);
							}else {
								
								layers[1] = res.getDrawable(R.drawable.arc_y);
								LayerDrawable mLayerDrawable;
								mLayerDrawable = new LayerDrawable(layers);
								listdetailitem.setBackgroundDrawable(mLayerDrawable);
							}
						} else if(groupState == 0 ) {
							if(resultcode == 0 && state != 1 ) {
								listdetailitem.setBackgroundResource(R.drawable.arc_g); 
							} else {
								
								layers[1] = res.getDrawable(R.drawable.arc_g);
								LayerDrawable mLayerDrawable;
								mLayerDrawable = new LayerDrawable(layers);
								listdetailitem.setBackgroundDrawable(mLayerDrawable);
							}
						} else if(groupState == 240 ) {
							
							layers[1] = res.getDrawable(R.drawable.arc_g);
							LayerDrawable mLayerDrawable;
							mLayerDrawable = new LayerDrawable(layers);
							listdetailitem.setBackgroundDrawable(mLayerDrawable);							
							
						} else if(groupState == 241 ) {
							
							listdetailitem.setBackgroundResource(R.drawable.arc_g);	
							
						} else {
							if(resultcode == 0 && state != 1 ) {
								listdetailitem.setBackgroundResource(R.drawable.arc); 
								
							} else {
													
								layers[1] = res.getDrawable(R.drawable.arc);
								LayerDrawable mLayerDrawable;
								mLayerDrawable = new LayerDrawable(layers);
								listdetailitem.setBackgroundDrawable(mLayerDrawable);
							}
						}							
					} else  if( lumaniApp.grouplistdevices_array.get( position).device.sense != null &&
							lumaniApp.grouplistdevices_array.get( position).device.sense.compareTo("true") == 0) {					
						// Sense devices that are not arc lights show the thermometer icon, layered
						// when resultcode is non-zero or the signal is missing; their on/off state
						// is not consulted.
						if(resultcode == 0 && state != 1 ) {
							listdetailitem.setBackgroundResource(R.drawable.a_thermometer); 
						} else {
							
							layers[1] = res.getDrawable(R.drawable.a_thermometer);
							LayerDrawable mLayerDrawable;
							mLayerDrawable = new LayerDrawable(layers);
							listdetailitem.setBackgroundDrawable(mLayerDrawable);
						}
						
					} else {
						
						// Other devices follow the same groupState mapping as arc lights, with the
						// device icons.
						int groupState = checkOncondictionOfGroup(position) ;
						if( groupState == 1) {
							if(resultcode == 0 && state != 1 ) {
								listdetailitem.setBackgroundResource(R.drawable.device_r);
							} else {
								
								layers[1] = res.getDrawable(R.drawable.device_r);
								LayerDrawable mLayerDrawable;
								mLayerDrawable = new LayerDrawable(layers);
								listdetailitem.setBackgroundDrawable(mLayerDrawable);
							}
						} else if (groupState == 2){
							if(resultcode == 0 && state != 1 ) {
								listdetailitem.setBackgroundResource(R.drawable.device_y);
							}else {
								
								layers[1] = res.getDrawable(R.drawable.device_y);
								LayerDrawable mLayerDrawable;
								mLayerDrawable = new LayerDrawable(layers);
								listdetailitem.setBackgroundDrawable(mLayerDrawable);
							}
						} else if(groupState == 0 ) {
							if(resultcode == 0 && state != 1 ) {
								listdetailitem.setBackgroundResource(R.drawable.device_g);
							} else {
								
								layers[1] = res.getDrawable(R.drawable.device_g);
								LayerDrawable mLayerDrawable;
								mLayerDrawable = new LayerDrawable(layers);
								listdetailitem.setBackgroundDrawable(mLayerDrawable);
							}
						} else if(groupState == 240 ) {
							
							layers[1] = res.getDrawable(R.drawable.device_g);
							LayerDrawable mLayerDrawable;
							mLayerDrawable = new LayerDrawable(layers);
							listdetailitem.setBackgroundDrawable(mLayerDrawable);							
							
						} else if(groupState == 241 ) {
							
							listdetailitem.setBackgroundResource(R.drawable.device_g);	
							
						} else {
							if(resultcode == 0 && state != 1 ) {
								listdetailitem.setBackgroundResource(R.drawable.device);
								
							} else {
													
								layers[1] = res.getDrawable(R.drawable.device);
								LayerDrawable mLayerDrawable;
								mLayerDrawable = new LayerDrawable(layers);
								listdetailitem.setBackgroundDrawable(mLayerDrawable);
							}
						}
					}
					
					if( position >= lumaniApp.grouplistdevices_array.size() ) {
						Log.d("DEVTEST", "DEVTEST: ?????ListGroupDevices getView, position error  ");
						listdetailitemtext.setText("");
						listdetailitemnote.setText("");							
						return listdetailitem;
					} 
					
					if(lumaniApp.grouplistdevices_array == null 
							){ 
						listdetailitemtext.setText("");
						listdetailitemnote.setText("");
						
					} else {
						// Only name and description are displayed; DoListGroupDevices builds name
						// from the displayname or, failing that, the deviceid.
						listdetailitemtext.setText(lumaniApp.grouplistdevices_array.get(position).name);
	                    listdetailitemtext.setTextColor(Color.WHITE);
	                    listdetailitemnote.setText(lumaniApp.grouplistdevices_array.get(position).description);
	                    listdetailitemnote.setTextColor(Color.WHITE);
					}
	
					return listdetailitem;		
		}
	}
}
