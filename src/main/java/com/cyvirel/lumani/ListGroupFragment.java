/*
 * Shows device groups in a grid, and lets the user switch a whole group on or off, build a new
 * group from a multi-select list of devices, and delete ticked groups. Each server call runs on
 * its own background thread, which parses the JSON reply with Gson. Results come back either
 * through runOnUiThread or through groupListHandler, whose Send* helpers queue typed messages. The
 * group list lives in the shared application object as grouplist_array, locked with
 * mutexReceiveGroupList while it is cleared or filled. The adapter reads that list directly, so
 * every change to it has to be followed by notifyDataSetChanged on the UI thread. onStart clears
 * the list and asks for a reload, and a successful create or delete triggers the same
 * clear-and-reload through the handler.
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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that keeps its screen state in the shared application object. It reacts to grid taps
 * and long presses, to the three buttons and to the options menu, and it receives the result of
 * the multi-select screen through onActivityResult with request code 1.
 */
@SuppressLint("NewApi")
public class ListGroupFragment extends Fragment implements View.OnClickListener,
AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener
{
	/**
	 * Grid of groups whose rows come from ViewAdapter, which reads lumaniApp.grouplist_array by
	 * position.
	 */
	private GridView grouplist_detail_record;
	private ViewAdapter viewAdapter;
	private Button grouplist_button_list;
	private Button grouplist_button_add;
	/**
	 * The three buttons are hidden in onActivityCreated but keep their click listeners. Group
	 * creation disables them while the multi-select screen is open, and onActivityResult enables
	 * them again.
	 */
	private Button grouplist_button_remove;
	/**
	 * Position of the last tapped grid cell, stored by onItemClick. Several handlers have
	 * parameters with the same name that hide this field.
	 */
	private int currentSelectIndex = 0;
	/**
	 * Application object, assigned in onCreateView. Almost every method reads from it, so none of
	 * them may run before onCreateView has set it.
	 */
	static LumaniApp lumaniApp;
	/**
	 * Display switches read by getView, where 0 hides a view. With these values a row shows only
	 * its first text line, with no second line, no leading image and no "more" image.
	 */
	public static int showText1 = 1;
	public static int showText2 = 0;
	public static int showimage = 0;
	public static int showimage2 = 0;
	/**
	 * 1 while selection mode is on: getView then shows a checkbox per row, and the checkbox writes
	 * the group's check flag.
	 */
	public int showCheckBox = 0;
	/**
	 * Set by ifShowMenu to the opposite of its argument. 1 is the normal menu, which shows only
	 * the minus item; 0 is selection mode, which shows every item except minus and crop.
	 */
	public int hidMenu = 1;
	/**
	 * When 1, DoListGroup appends a placeholder entry for each defaultGroups name the server did
	 * not return, and tapping a group with no devices opens group creation.
	 */
	public static int haveDefaultGroup = 1;
	/**
	 * Number of entries in grouplist_array before the placeholders are appended.
	 * do_group_all_onoff compares its count of updated devices against this value.
	 */
	public int keepRealGroupCount = 0;

	/**
	 * A Handler made with no Looper argument posts to the Looper of the thread that built the
	 * fragment. It is used for redraws and button changes requested from callbacks and worker
	 * threads.
	 */
	private Handler mRedrawHandler = new Handler();
	
	/**
	 * Message codes for groupListHandler; each Send* helper below queues exactly one of them.
	 */
	private static final int GROUPLIST_RECEIVE_MSG = 1;
	private static final int GROUPLIST_START_MULTISELECT_ADD = 2;
	private static final int GROUPLIST_DO_REPORT_GROUP = 3;
	private static final int GROUPLIST_DO_LIST_GROUP = 4;
	private static final int GROUPLIST_CLEAR_LIST_GROUP = 5;
	private static final int GROUPLIST_DOCLEAR_LIST_GROUP = 6;
	
	/**
	 * Payload carried in Message.obj: primitive is a code (0 from every Send* helper), groupname
	 * is the group to act on, and flag is passed on to the report call.
	 */
	private class GroupListIncomingMsg 
	{
		int primitive;
		String groupname;
		int flag;
	}
	
	/**
	 * Runs queued group work on its Looper thread, so worker threads can start list reloads and
	 * the multi-select screen without calling them directly.
	 */
	protected Handler groupListHandler = new Handler() 
	{
		@Override
		public void handleMessage(android.os.Message msg) 
		{
		  Integer resultInteger = 0;
		  String resultString = "";
		  switch (msg.what) 
		  {
		  // Only reads the code back; nothing else is done for this message.
		  case GROUPLIST_RECEIVE_MSG:  
			  GroupListIncomingMsg groupListReceiveMsg = (GroupListIncomingMsg)msg.obj;
              resultInteger = groupListReceiveMsg.primitive;
		   	  break;
		  // Opens the multi-select screen for a new group. The default group names and images
		  // become the selectable entries, and the group name is passed as the prefilled edit
		  // text. Request code 1 sends the answer to case 1 of onActivityResult.
		  case GROUPLIST_START_MULTISELECT_ADD:
			  GroupListIncomingMsg groupListMultiselectAdd = (GroupListIncomingMsg)msg.obj;
              resultInteger = groupListMultiselectAdd.primitive;
              resultString = groupListMultiselectAdd.groupname;
              
           	  // The buttons are disabled through mRedrawHandler, so this runs after the current
           	  // message is done; they stay disabled until onActivityResult for request code 1
           	  // enables them.
           	  Runnable finishProcessing = new Runnable()
              {
                public void run() 
                {
                	grouplist_button_add.setEnabled(false);
        			grouplist_button_list.setEnabled(false);
        			grouplist_button_remove.setEnabled(false);
                }    
              };
              mRedrawHandler.post(finishProcessing);    
        	            	  	
        	lumaniApp.multiselect_edit_select_string = lumaniApp.defaultGroups;
        	lumaniApp.multiselect_edit_select_imageid = lumaniApp.defaultGroupsImage;
        	StartMultiSlectActivity(0, null, null, getString(R.string.CreateGroup), 
					   1, getString(R.string.OK), null, getString(R.string.Cancel), null, getString(R.string.Name), resultString, null, null, null);
			  break;
		  // do_report_group starts its own worker thread, so this case returns at once.
		  case GROUPLIST_DO_REPORT_GROUP:
			  GroupListIncomingMsg groupListDoReportGroup = (GroupListIncomingMsg)msg.obj;
              resultInteger = groupListDoReportGroup.primitive;
              resultString = groupListDoReportGroup.groupname;
              int flagdata = groupListDoReportGroup.flag;
			  do_report_group(resultString, flagdata);
			  break;
		  case GROUPLIST_DO_LIST_GROUP:
			  DoListGroup();
			  break;
		  case GROUPLIST_CLEAR_LIST_GROUP:
			  ClearListGroup();
			  break; 
		  // DoListGroup clears the list only when the server returns at least one group. Clearing
		  // first is what removes the last deleted group when the server then reports none.
		  case GROUPLIST_DOCLEAR_LIST_GROUP:
			  ClearListGroup();
			  DoListGroup();
			  break;		  	  	  	  	  
		  default:
		      break;
		  }
		  super.handleMessage(msg);
		}
	};
	
	/**
	 * Uses the payload's primitive as the message code, so primitive has to hold one of the
	 * GROUPLIST_* values. The Send* helpers below set primitive to 0 and put the code in what
	 * instead.
	 */
	public void groupListPutMessage(GroupListIncomingMsg msg) 
	{
	  Message rr_queue = new Message();
 	  rr_queue.what = msg.primitive;
 	  rr_queue.obj = msg;
 	  groupListHandler.sendMessage(rr_queue);
	}	
	
	/**
	 * Called from the device-list worker thread. Going through the handler lets
	 * StartMultiSlectActivity and getString run on the handler's thread rather than on the worker.
	 */
	public void SendMultiselectAddMessage(String groupname)
	{
	   GroupListIncomingMsg incomingMessage = new GroupListIncomingMsg();
	   incomingMessage.primitive = 0;
	   incomingMessage.groupname = groupname;
       Message gs_queue = new Message();
       gs_queue.what = GROUPLIST_START_MULTISELECT_ADD;
 	   gs_queue.obj = incomingMessage;
 	   groupListHandler.sendMessage(gs_queue);
	}
	
	/**
	 * The flag is passed through unchanged to do_report_group; group creation in onActivityResult
	 * passes 1.
	 */
	public void SendDoReportGroupMessage(String groupname, int flag)
	{
	   GroupListIncomingMsg incomingMessage = new GroupListIncomingMsg();
	   incomingMessage.primitive = 0;
	   incomingMessage.groupname = groupname;
	   incomingMessage.flag = flag;
       Message gs_queue = new Message();
       gs_queue.what = GROUPLIST_DO_REPORT_GROUP;
 	   gs_queue.obj = incomingMessage;
 	   groupListHandler.sendMessage(gs_queue);
	}

	/**
	 * Queues a reload of the group list without clearing it first.
	 */
	public void SendDoListGroupMessage()
	{
	   GroupListIncomingMsg incomingMessage = new GroupListIncomingMsg();
	   incomingMessage.primitive = 0;
       Message gs_queue = new Message();
       gs_queue.what = GROUPLIST_DO_LIST_GROUP;
 	   gs_queue.obj = incomingMessage;
 	   groupListHandler.sendMessage(gs_queue);
	}
	
	/**
	 * Queues an emptying of the group list followed by a grid redraw.
	 */
	public void SendClearListGroupMessage()
	{
	   GroupListIncomingMsg incomingMessage = new GroupListIncomingMsg();
	   incomingMessage.primitive = 0;
       Message gs_queue = new Message();
       gs_queue.what = GROUPLIST_CLEAR_LIST_GROUP;
 	   gs_queue.obj = incomingMessage;
 	   groupListHandler.sendMessage(gs_queue);
	}
	
	/**
	 * Queues a clear followed by a reload. Successful create and delete requests both finish with
	 * this.
	 */
	public void SendDoClearListGroupMessage()
	{
	   GroupListIncomingMsg incomingMessage = new GroupListIncomingMsg();
	   incomingMessage.primitive = 0;
       Message gs_queue = new Message();
       gs_queue.what = GROUPLIST_DOCLEAR_LIST_GROUP;
 	   gs_queue.obj = incomingMessage;
 	   groupListHandler.sendMessage(gs_queue);
	}

    /**
     * Fetches every device the server knows and fills lumaniApp.multiselectlist_array with one
     * GwListArray per device. When at least one device arrives, it asks the handler to open the
     * multi-select screen with thegroupname as the proposed name. Otherwise it shows a no-data
     * dialog, or a no-network dialog when the reply is not valid JSON.
     */
    public void DoListAllDevicesShowCreateGroup(final String thegroupname)
    {
    	new Thread(new Runnable()
        {
            public void run() 
            {
            	boolean getData = false;
            	// Blocking server call on this worker thread. The fragment may be detached by the
            	// time it returns, and getString and dialogs need an attached activity, hence the
            	// check just after it.
            	String response = lumaniApp.SendQueryActionToServer("list","",0,0,"","","",0,0,"");
            	if(getActivity() == null)
            	{
            		return;
            	}
            	if(lumaniApp.isJSONValid(response))
                {
    		  	    Gson gson = new Gson();
    		  	    LumaniApp.Lumani_Gw_Response devicelistResponse = gson.fromJson(response, LumaniApp.Lumani_Gw_Response.class);
    			    if( devicelistResponse != null ) 
    			    {
        			    if( devicelistResponse.lumaniResponse != null &&
        			    	devicelistResponse.lumaniResponse.action != null &&
        			    	devicelistResponse.lumaniResponse.action.compareTo("query") == 0  )  
        			    {
        			    	// An empty gateway list leaves the old multi-select list in place, and
        			    	// getData stays false, so the no-data dialog follows.
        			    	if( devicelistResponse.gwResponseList == null || devicelistResponse.gwResponseList.size() == 0 )
        			    	{
        			    	}
        			    	else
        			    	{
            			    	// The old device list is dropped only once at least one gateway
            			    	// has arrived. Gateways that carry zero devices still empty it and
            			    	// then lead to the no-data dialog.
            			    	synchronized(lumaniApp.mutexMultiselectlist)
            			    	{
            			    		lumaniApp.multiselectlist_array.clear();
            			    	}          			    	
                                for(int i = 0; i< devicelistResponse.gwResponseList.size() ; i++) 
                                {
            				        for(int j = 0; j< devicelistResponse.gwResponseList.get(i).devices.size(); j++)
            				        {
            				        	// The label skips any field that is null, "N/A" or "".
            				        	// Example: displayname "Lamp", deviceid "A1", alias null,
            				        	// model "M2" and adjustmodel "N/A" give name "Lamp\nA1 "
            				        	// and description "M2 ".
            				        	GwListArray gwlist = new GwListArray(); 
            				        			                	
                				    	gwlist.name = "";
                					if( devicelistResponse.gwResponseList.get(i).devices.get(j).displayname != null && 
                							devicelistResponse.gwResponseList.get(i).devices.get(j).displayname.compareTo("N/A") != 0 && 
                							devicelistResponse.gwResponseList.get(i).devices.get(j).displayname.compareTo("") != 0)  
                					{
                						gwlist.name += devicelistResponse.gwResponseList.get(i).devices.get(j).displayname + "\n";
                					}                        
                					if( devicelistResponse.gwResponseList.get(i).devices.get(j).deviceid != null && 
                						devicelistResponse.gwResponseList.get(i).devices.get(j).deviceid.compareTo("N/A") != 0 &&
                						devicelistResponse.gwResponseList.get(i).devices.get(j).deviceid.compareTo("") != 0)
                					{
                						gwlist.name += devicelistResponse.gwResponseList.get(i).devices.get(j).deviceid + " ";
                					}
		                			gwlist.description = "";
    				        		if( devicelistResponse.gwResponseList.get(i).devices.get(j).alias != null &&
    				        				devicelistResponse.gwResponseList.get(i).devices.get(j).alias.compareTo("N/A") != 0 &&
    				        				devicelistResponse.gwResponseList.get(i).devices.get(j).alias.compareTo("") != 0)
    				        		{
        				        		gwlist.description += devicelistResponse.gwResponseList.get(i).devices.get(j).alias + " ";
    				        		}
    			        			if( devicelistResponse.gwResponseList.get(i).devices.get(j).model != null &&
    			        					devicelistResponse.gwResponseList.get(i).devices.get(j).model.compareTo("N/A") != 0 &&
    			        					devicelistResponse.gwResponseList.get(i).devices.get(j).model.compareTo("") != 0)
    			        			{
        			        			gwlist.description += devicelistResponse.gwResponseList.get(i).devices.get(j).model + " ";
    			        			}
    			        			if( devicelistResponse.gwResponseList.get(i).devices.get(j).adjustmodel != null &&
    			        				devicelistResponse.gwResponseList.get(i).devices.get(j).adjustmodel.compareTo("N/A") != 0 &&
    			        				devicelistResponse.gwResponseList.get(i).devices.get(j).adjustmodel.compareTo("") != 0)
    			        			{
        			        			gwlist.description += devicelistResponse.gwResponseList.get(i).devices.get(j).adjustmodel + " ";
    			        			}					        				
            				        // The wrapper only carries the gateway's devicemac.
            				        // do_report_group later reads gw.devicemac and device for each
            				        // ticked entry.
            				        gwlist.gw = lumaniApp.new Gw_Response();
            				        gwlist.gw.devicemac = devicelistResponse.gwResponseList.get(i).devicemac;
            				        gwlist.device = devicelistResponse.gwResponseList.get(i).devices.get(j);
            				        // Each entry is added under the same lock that guards the
            				        // clear. getData becomes true with the first added device.
            				        synchronized(lumaniApp.mutexMultiselectlist)
            				        {
            				        	lumaniApp.multiselectlist_array.add(gwlist);
                        			    getData = true;
            				        }
            				        
        	                    }
                                }
     				    	} 				    	    		          		    		 
        			    } 		    	
    			    }
    			    // This also covers replies whose action is not "query" and gateways without
    			    // devices, since getData stays false in both cases.
    			    if(getData == false)   //no data
    			    {
    			    	if(getActivity() != null)
    			    	{
		   	        		getActivity().runOnUiThread(new Runnable() 
		   	        		{
				   	            @Override
				   	            public void run() 
				   	            {
				   	            	String info = getString(R.string.Info);
				   	            	String nodata = getString(R.string.NoDataFound);
				   	            	String ok = getString(R.string.OK);
				   	            	
					                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(info).setMessage(nodata).setNegativeButton(ok, null).show();
					   	        }
		   	        		}); 			    		 	    			
    			    	}
    			    }
    			    else  //have data
    			    {
    			    	// Hands over to groupListHandler, which disables the buttons and starts
    			    	// MultiSelectActivity.
    			    	SendMultiselectAddMessage(thegroupname);
    			    }
                } 
                else
                {
        			// Any reply isJSONValid rejects, including an empty one, is treated as a
        			// network failure.
        			Log.d("DEVTEST", "DEVTEST:  server result: " + response);
        			if(getActivity() != null)
        			{
        				getActivity().runOnUiThread(new Runnable() 
        				{
    			   	        @Override
    			   	        public void run() 
    			   	        {
	    		   	            String info = getString(R.string.Info);
	    		   	            String nonetwork = getString(R.string.NoNetworkConnection);
	    		   	            String ok = getString(R.string.OK);
    			   	            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(info).setMessage(nonetwork).setNegativeButton(ok, null).show();
    			   	        }
        				});  			    							
        			}
                }
                
           }
        }).start();
    }
	
	/**
	 * Empties the shared group list under its lock and then redraws the grid on the UI thread. If
	 * the fragment is detached, the list is still cleared but no redraw is made.
	 */
	public void ClearListGroup()
	{
    	synchronized(lumaniApp.mutexReceiveGroupList)
    	{
    		lumaniApp.grouplist_array.clear();
    	}					

		if(getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() 
			{
		   	    @Override
		   	    public void run() 
		   	    {						   	            		
	            	viewAdapter.notifyDataSetChanged();
			    }
			});  			
		}	    	    		
	}
	
	/**
	 * Sums up a group's devices as a code: 255 no devices, 240 every device has a nonzero
	 * resultcode, 241 every device has a state other than "0" or "1", 242 those two kinds together
	 * make up every device, 0 none on, 1 every device on, 2 mixed. Example: three devices, one
	 * with an error and two with state "1" and signalstrength "3", give error 1, off-off 0 and on
	 * 2, which falls through to 2.
	 */
	public int checkOncondictionOfGroup(int groupIndex)
	{
		int retValue = 0;
		int deviceOnOffCount = 0;
		int deviceOffOffCount = 0;
		int deviceError = 0;
		if(lumaniApp.grouplist_array == null ||
			lumaniApp.grouplist_array.size() == 0 ||
			lumaniApp.grouplist_array.get(groupIndex) == null ||
			lumaniApp.grouplist_array.get(groupIndex).devices_group == null ||
			lumaniApp.grouplist_array.get(groupIndex).devices_group.size() == 0)
		{
			// Placeholder groups from DoListGroup have null devices_group and land here.
			// onItemClick and getView treat 255 as "no devices".
			retValue = 255;
		}
		else
		{
			int maxCount = lumaniApp.grouplist_array.get(groupIndex).devices_group.size();
			for(int j=0; j<maxCount; j++)
			{
				// A nonzero resultcode counts the device as failed, whatever its state.
				if(lumaniApp.grouplist_array.get(groupIndex).devices_group.get(j).devices.resultcode != 0)
				{
					deviceError++;
				}
				else
				{
					// Only states "0" and "1" count as switchable; any other state goes to
					// deviceOffOffCount, which drives codes 241 and 242.
					if(lumaniApp.grouplist_array.get(groupIndex).devices_group.get(j).devices.state.compareTo("0") == 0 ||
					   lumaniApp.grouplist_array.get(groupIndex).devices_group.get(j).devices.state.compareTo("1") == 0)
					{
						String temp = lumaniApp.grouplist_array.get(groupIndex).devices_group.get(j).devices.state;
						if(temp != null && temp.compareTo("1") == 0)
						{
							// A device counts as on only with state "1" and a signalstrength other
							// than "0". Devices in state "0" are counted nowhere, so a group of
							// only "0" devices returns 0.
							if(lumaniApp.grouplist_array.get(groupIndex).devices_group.get(j).devices.signalstrength.compareTo("0") != 0)
							{
								deviceOnOffCount++;
							}
						}
					}
					else
					{
						deviceOffOffCount++;
					}						
				}
			}
			// The order of these tests matters. Example: four devices, two failed and two in state
			// "2", miss 240 and 241 but hit 242. Four devices with only one failed and three in
			// state "1" with signal reach the final else and give 2.
			if(deviceError == maxCount)
			{
				retValue = 240;
			}
			else if(deviceOffOffCount == maxCount)
			{
				retValue = 241;
			}					
			else if((deviceError + deviceOffOffCount) == maxCount)
			{
				retValue = 242;
			}	
			else if(deviceOnOffCount == 0)
			{
				retValue = 0;
			}
			else if(deviceOnOffCount == maxCount)
			{
				retValue = 1;
			}
			else
			{
				retValue = 2;
			}
		}
		return retValue;
	}
	
	/**
	 * Finds a group with this name that has at least one device, so only real groups count;
	 * placeholder entries with no devices are skipped. onActivityResult uses the result to decide
	 * whether to ask before overwriting.
	 */
	public boolean checkGroupNameExistExsiveDefault(String groupname)
	{
	    boolean retValue = false;

		if(lumaniApp.grouplist_array == null ||
			lumaniApp.grouplist_array.size() == 0)
		{
			retValue = false;
		}
		else
		{
			for(int i=0; i<lumaniApp.grouplist_array.size(); i++)
			{
				if(groupname.compareTo(lumaniApp.grouplist_array.get(i).groupname) == 0)
				{
					if(checkOncondictionOfGroup(i) != 255)
					{
						retValue = true;
						break;
					}
				}
			}
		}
		
		return retValue;
	}	
	
	/**
	 * Plain name match over the shared list, stopping at the first hit. DoListGroup uses it so a
	 * default name already returned by the server is not appended a second time.
	 */
	public boolean checkGroupNameExist(String groupname)
	{
	    boolean retValue = false;

		if(lumaniApp.grouplist_array == null ||
			lumaniApp.grouplist_array.size() == 0)
		{
			retValue = false;
		}
		else
		{
			for(int i=0; i<lumaniApp.grouplist_array.size(); i++)
			{
				if(groupname.compareTo(lumaniApp.grouplist_array.get(i).groupname) == 0)
				{
					retValue = true;
					break;
				}
			}
		}
		
		return retValue;
	}		
	
	/**
	 * Reloads the groups from the server and rebuilds grouplist_array, then appends placeholders
	 * for missing default names when haveDefaultGroup is 1. It refuses to run, with a warning,
	 * when lumaniApp.connectionKind is not 0. This check shows a dialog directly, so callers must
	 * be on the UI thread.
	 */
	public void DoListGroup()
	{
		if(lumaniApp.connectionKind != 0)
		{
	  	  	String warning = getString(R.string.Warning);
	  	  	String message = getString(R.string.GroupOnlySupportInThroughCloud);
	  	  	String ok = getString(R.string.OK);
		  	AlertDialog alertDialog =new AlertDialog.Builder(getActivity()).setTitle(warning).setMessage(message).setNegativeButton(ok, null).show();
			return;
		}
		
		new Thread(new Runnable()
        {
            public void run() 
            {
            	// The blocking request runs on the worker; parsing follows there, and the list is
            	// rebuilt later on the UI thread.
            	String response = lumaniApp.SendQueryGroupActionToServer("list","","","");
            	if(getActivity() == null)
            	{
            		return;
            	}
            	if(lumaniApp.isJSONValid(response))
                {
    		  	    Gson gson = new Gson();
    		  	    // Declared final so the UI-thread runnable below can read the parsed reply.
    		  	    final LumaniApp.Lumani_Gw_Response getResponse = gson.fromJson(response, LumaniApp.Lumani_Gw_Response.class);
    			    if(getResponse != null && getResponse.lumaniResponse != null && getResponse.lumaniResponse.action != null &&
    			       getResponse.lumaniResponse.action.compareTo("querygroup") == 0)
    			    {
    	                Log.d("DEVTEST", "DEVTEST:  server response list - action: " + getResponse.lumaniResponse.action + " cmd: " + getResponse.lumaniResponse.cmd +" status: " + getResponse.lumaniResponse.status);
    	                final Activity listActivity = getActivity();
    	                if(listActivity == null)
    	                {
    	                    return;
    	                }
    	                // The rebuild runs on the UI thread, the same thread on which the adapter
    	                // reads the list, so a layout pass never sees a half-built list.
    	                listActivity.runOnUiThread(new Runnable() 
    	                {
    	                    @Override
    	                    public void run() 
    	                    {
    	                	
    	       			// An empty reply shows no-data but does not clear the list. The
    	       			// placeholder step further down still runs, so after a prior
    	       			// ClearListGroup only the default groups appear.
    	       			if( getResponse.groupResponseList == null || getResponse.groupResponseList.size() == 0)
    	       			{
    	       			    if(getActivity() != null)
    	       			    {
        			   	        getActivity().runOnUiThread(new Runnable() 
        			   	        {
        					   	    @Override
        					   	    public void run() 
        					   	    {
    	        					   	String info = getString(R.string.Info);
    	    					   	    String nodata = getString(R.string.NoDataFound);
    	    					   	    String ok = getString(R.string.OK);
    	        				   	    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(info).setMessage(nodata).setNegativeButton(ok, null).show();
        							}
        			   	        }); 
    	       			    }   
    	       			}
    	       			else
    	       			{
    	       			    // Cleared under the lock before refilling, because do_group_all_onoff
    	       			    // and the other worker threads read the same list.
    	       			    synchronized(lumaniApp.mutexReceiveGroupList)
    	       			    {
                                lumaniApp.grouplist_array.clear();
    	       			    }	
                        	for(int i = 0; i< getResponse.groupResponseList.size(); i++) 
                        	{
                        		GroupListArray grouplist = new GroupListArray(); 
                			    grouplist.name = getResponse.groupResponseList.get(i).groupname;
                			    // Every server group gets the literal description "TEST"; getView
                			    // shows it only when showText2 is 1.
                			    grouplist.description = "TEST";
                                grouplist.groupname = getResponse.groupResponseList.get(i).groupname;
                			    grouplist.devices_group = getResponse.groupResponseList.get(i).devices_group;
                			    synchronized(lumaniApp.mutexReceiveGroupList)
                			    {
                			        lumaniApp.grouplist_array.add(grouplist);
                			    }
                            }
    	       			        
    	       			    // With placeholders turned off, the redraw happens here; with them on,
    	       			    // it is done once after they are appended.
    	       			    if(haveDefaultGroup == 0)
    	       			    {
	    	       			    if(getActivity() != null)
	    	       			    {
		    	       			    getActivity().runOnUiThread(new Runnable() 
		    	       			    {
		        						@Override
		        						public void run() 
		        						{
		        						    viewAdapter.notifyDataSetChanged();
		        								
		        						}
		    	       			    });
	    	       			    }
    	       			    }
    	       			}
    	       			    
        			    // Taken before placeholders are added, so it counts entries already in the
        			    // list: the server groups, or whatever was left after an empty reply (0
        			    // after ClearListGroup).
        			    keepRealGroupCount = lumaniApp.grouplist_array.size();
        			    	
        			    // Example: with defaultGroups holding names X and Y and the server
        			    // returning only X, a single placeholder Y is appended after the server
        			    // groups.
        			    if(haveDefaultGroup == 1)
               			{
        			    	for(int i = 0; i < lumaniApp.defaultGroups.length; i++)
                   			{
            				    if(checkGroupNameExist(lumaniApp.defaultGroups[i]) == false)
            				    {
                                    GroupListArray grouplistdefault = new GroupListArray(); 
                                    grouplistdefault.name = lumaniApp.defaultGroups[i];
                                    grouplistdefault.description = "TEST";
                                    grouplistdefault.groupname = lumaniApp.defaultGroups[i];
                                    // A null device list makes checkOncondictionOfGroup return
                                    // 255, so tapping this entry leads to group creation instead
                                    // of on/off.
                                    grouplistdefault.devices_group = null;
                                        
                                    synchronized(lumaniApp.mutexReceiveGroupList)
                                    {
                                        lumaniApp.grouplist_array.add(grouplistdefault);
                                    }                                               
            				    }
                   			}
    	   			    	if(getActivity() != null)
    	   			    	{
        	   			    	getActivity().runOnUiThread(new Runnable() 
        	   			    	{
        							@Override
        							public void run() 
        							{
        					            viewAdapter.notifyDataSetChanged();
        							}
        						});   
    	   			    	}    			    		 
                		}
    	                    }
    	                });
    	            }     
                }
                else
                {
        			// Same handling as for the device list: an invalid reply is logged and shown
        			// as a no-network dialog.
        			Log.d("DEVTEST", "DEVTEST:  server result: " + response);
        			if(getActivity() != null)
        			{
        				getActivity().runOnUiThread(new Runnable() 
        				{
    			   	        @Override
    			   	        public void run() 
    			   	        {
	    		   	            String info = getString(R.string.Info);
	    		   	            String nonetwork = getString(R.string.NoNetworkConnection);
	    		   	            String ok = getString(R.string.OK);
    			   	            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(info).setMessage(nonetwork).setNegativeButton(ok, null).show();
    			   	        }
        				});  			    							
        			}
                }
            }
        }).start();
	}	
	
	/**
	 * Sends one group, built from the ticked devices of the multi-select list, to the server under
	 * the given name and flag. On status "Done" it clears and reloads the list through the
	 * handler; on any other status it shows a save-failed dialog. Replies that are invalid or
	 * carry a different action are ignored.
	 */
	public void do_report_group(final String groupname, final int flag)
	{
		new Thread(new Runnable()
        {
            public void run() 
            {
            	List<LumaniApp.Group_Response> groupslist = new ArrayList<LumaniApp.Group_Response>();   
                // Needs a non-empty name and a non-empty device list; otherwise the thread ends
                // without a request.
                if(groupname.compareTo("") != 0 && lumaniApp.multiselectlist_array != null && lumaniApp.multiselectlist_array.size() != 0)
                {
                	
                	LumaniApp.Group_Response groupdata = lumaniApp.new Group_Response();
                	groupdata.groupname = groupname;
                	List<LumaniApp.Devices_Group_Response> Devices_Group_ResponseList = new ArrayList<LumaniApp.Devices_Group_Response>();
                	boolean addgorup = false;
                    int i;
                	for(i=0; i<lumaniApp.multiselectlist_array.size(); i++)
        		    {
                		// Only entries with check 1 from the multi-select screen become members,
                		// each keeping its device and gateway MAC.
                		if(lumaniApp.multiselectlist_array.get(i).check == 1)
                		{
                			LumaniApp.Devices_Group_Response devicesgroup = lumaniApp.new Devices_Group_Response();
                			devicesgroup.devices = lumaniApp.multiselectlist_array.get(i).device;
                			devicesgroup.devicemac = lumaniApp.multiselectlist_array.get(i).gw.devicemac;
                			Devices_Group_ResponseList.add(devicesgroup);     
                			addgorup = true;
                		}                		               		
                    }
                	groupdata.devices_group = Devices_Group_ResponseList;
                	groupslist.add(groupdata);
                	
                	// No request is sent when nothing was ticked, so an empty group is never
                	// reported.
                	if(addgorup == true)
                	{
        			  	String response = lumaniApp.SendReportGroupActionToServer(groupslist, flag);
                    	if(getActivity() == null)
                    	{
                    		return;
                    	}
        			  	if(lumaniApp.isJSONValid(response))
                        {
        		  	        Gson gson = new Gson();
        		  	        LumaniApp.Lumani_Gw_Response reportGroupResponse = gson.fromJson(response, LumaniApp.Lumani_Gw_Response.class);
        			        if(reportGroupResponse != null && reportGroupResponse.lumaniResponse != null && reportGroupResponse.lumaniResponse.action != null &&
        			           reportGroupResponse.lumaniResponse.action.compareTo("reportgroup") == 0 )  
        			        {
        			        	// Success goes through the handler, because DoListGroup shows
        			        	// dialogs and must not run on this worker.
        			        	if(reportGroupResponse.lumaniResponse.status != null && reportGroupResponse.lumaniResponse.status.compareTo("Done") == 0)
        			        	{
        			        		SendDoClearListGroupMessage();
        			        	}
        			        	else
        			        	{
	    			        		// The failure dialog appears only when the reply echoes the
	    			        		// flag that was sent, and only if the fragment is still
	    			        		// attached when the posted runnable runs.
	    			        		final int retflag = reportGroupResponse.lumaniResponse.flag;
    	    			        	Runnable finishProcessing = new Runnable()
    	    			            {
    	    			                 public void run() 
    	    			                 {
    	    			                	if(getActivity() != null && retflag == flag)  
    	    				   	        	{
    	    				   	        		String error = getString(R.string.error);
    	        						        String msg = getString(R.string.SaveGroupFail);
    	        						        String ok = getString(R.string.OK);
    	    				   	        		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(error).setMessage(msg).setNegativeButton(ok, null).show();
    	    				   	        	}    
    	    			                 }    
    	    			            };
    	    			            mRedrawHandler.post(finishProcessing);  			        			
        			        	}
        			        }
                        } 		        			
                	}
                }
            }
        }).start();
	}	
		
	/**
	 * Switches every device of the group at groupposition on or off with one server call. On
	 * status "Done" it copies the returned states into the shared list and redraws the grid.
	 */
	public void do_group_all_onoff(final int groupposition)
	{
		new Thread(new Runnable()
        {
            public void run() 
            {
            	// The name is read from the shared list on the worker, so the position must still
            	// be valid when the thread starts.
            	String groupname = lumaniApp.grouplist_array.get(groupposition).groupname;
            	String onoff;
            	int resultChangeNumber = 0;
            	// 255 marks a failed request; the list is only redrawn otherwise
            	int resultValue = 0;
            	// Only code 0 (nothing on) asks for "on"; a mixed group (2) or a fully-on group
            	// (1) is switched off. onItemClick never calls this for 240 to 242.
            	int checkOnCondition = checkOncondictionOfGroup(groupposition);
                if(checkOnCondition == 0)
                {
                	onoff = "on";
                }
                else
                {
                	onoff = "off";
                }
                
            	String response = lumaniApp.SendOnOffGroupActionToServer(onoff,groupname,"","",0);
            	if(getActivity() == null)
            	{
            		return;
            	}
            	if(lumaniApp.isJSONValid(response))
                {
    		  	    Gson gson = new Gson();
    		  	    LumaniApp.Lumani_Gw_Response onoffgroupResponse = gson.fromJson(response, LumaniApp.Lumani_Gw_Response.class);
    		  	    if(onoffgroupResponse != null && onoffgroupResponse.lumaniResponse != null && onoffgroupResponse.lumaniResponse.action != null &&
    		  	       onoffgroupResponse.lumaniResponse.action.compareTo("onoffgroup") == 0 )
    		  	    {
    		  	    	if(onoffgroupResponse.lumaniResponse.status != null && onoffgroupResponse.lumaniResponse.status.compareTo("Done") == 0)
    		  	    	{
    		  	    		if(lumaniApp.grouplist_array == null || lumaniApp.grouplist_array.size() == 0)
    		  	    		{
    		  	    				
    		  	    		}
    		  	    		else
    		  	    		{
                		  	    // Every group entry holding a device whose deviceid appears
                		  	    // anywhere in the reply gets that device's returned state. A
                		  	    // device listed under several groups therefore shows the same
                		  	    // state in all of them. The search for each local device stops at
                		  	    // its first match.
                		  	    for(int i=0; i<lumaniApp.grouplist_array.size(); i++)
                		  	    {
                		  	    	if(lumaniApp.grouplist_array.get(i).devices_group == null ||
                		  	    	   lumaniApp.grouplist_array.get(i).devices_group.size() == 0)
                		  	    	{
        		  	    					
                		  	    	}
                		  	    	else   				  	    			
                		  	    	{
                		  	    	    for(int j=0; j<lumaniApp.grouplist_array.get(i).devices_group.size(); j++)
                		  	    	    {
                		  	    	    	boolean foundIt = false;
                		  	    	    	if(onoffgroupResponse.groupResponseList == null || onoffgroupResponse.groupResponseList.size() == 0)
                		  	    	    	{
                		  	    	    		
                		  	    	    	}
                		  	    	    	else
                		  	    	    	{
                		  	    	    		for(int k=0; k<onoffgroupResponse.groupResponseList.size(); k++)
                		  	    	    		{    		  	    		    			
                		  	    	    			if(onoffgroupResponse.groupResponseList.get(k).devices_group == null ||
                		  	    	    				onoffgroupResponse.groupResponseList.get(k).devices_group.size() == 0)
                		  	    	    			{
                		  	    	    				
                		  	    	    			}
                		  	    	    			else
                		  	    	    			{
                	  	    	    		                for(int l=0; l<onoffgroupResponse.groupResponseList.get(k).devices_group.size(); l++)
                	  	    	    		                {
                	  	    	    		                	if(lumaniApp.grouplist_array.get(i).devices_group.get(j).devices != null &&
                	  	    	    		                		lumaniApp.grouplist_array.get(i).devices_group.get(j).devices.deviceid != null &&
                	  	    	    		                		onoffgroupResponse.groupResponseList.get(k).devices_group.get(l).devices != null &&
                	  	    	    		                		onoffgroupResponse.groupResponseList.get(k).devices_group.get(l).devices.deviceid != null )
                	  	    	    		                		if(lumaniApp.grouplist_array.get(i).devices_group.get(j).devices.deviceid.compareTo(onoffgroupResponse.groupResponseList.get(k).devices_group.get(l).devices.deviceid) == 0)
                	  	    	    		                		{
                	  	    	    		                			// Counts matched devices across all groups, not only
                	  	    	    		                			// the toggled one.
                	  	    	    		                			resultChangeNumber++;
                	  	    	    		                			lumaniApp.grouplist_array.get(i).devices_group.get(j).devices.state = onoffgroupResponse.groupResponseList.get(k).devices_group.get(l).devices.state;
                	  	    	    		                			foundIt = true;
                	  	    	    		                			break;
                	  	    	    		                		}
                	  	    	    		                }
                		  	    	    			}
                		  	    	    			if(foundIt == true)
                		  	    	    			{
                		  	    	    				break;
                		  	    	    			}
                		  	    	    		}    		  	    		    			   		  	    		    		
                		  	    	    	}
                		  	    	    }
                		  	    	}
                		  	    }
    		  	    		}
    		  	    		// Since only 255 holds back the redraw, both 0 and 1 lead to
    		  	    		// notifyDataSetChanged.
    		  	    		if(resultChangeNumber != keepRealGroupCount)
    		  	    		{
    		  	    			resultValue = 1;
    		  	    		}
    		  	    	}
    		  	    	else
    		  	    	{
    		  	    		resultValue = 255;
    		  	    	}
    		  	    }
    		  	    else
    		  	    {
    		  	    	resultValue = 255;
    		  	    }
                }   
                else
                {
                	resultValue = 255;
                }
            	
            	// The grid is redrawn from the states just copied in; failures leave the old
            	// display as it was.
            	if(resultValue != 255 && getActivity() != null)
            	{
    		   	    getActivity().runOnUiThread(new Runnable() 
    		   	    {
    		   	        @Override
    		   	        public void run() 
    		   	        {						   	            		
    		   	            viewAdapter.notifyDataSetChanged();
    				    }
    				}); 	            	 	 		
            	}
            }
        }).start();
	}
	
	/**
	 * Deletes the named group, or, when the name is null or empty, every group whose check is 1,
	 * by sending the same report call with flag 2 (group creation sends 1). On status "Done" the
	 * list is cleared and reloaded through the handler.
	 */
	public void do_group_delete(final String deletegroup)
	{
        new Thread(new Runnable()
        {
            public void run() 
            {
            	List<LumaniApp.Group_Response> groupslist = new ArrayList<LumaniApp.Group_Response>();
            	int deleteit = 0;
            	// A non-empty name sends just that group; the check flags are then ignored.
            	if(deletegroup != null && deletegroup.compareTo("") != 0)
            	{
                   	LumaniApp.Group_Response groupdata = lumaniApp.new Group_Response();
                   	groupdata.groupname = deletegroup;
                   	groupslist.add(groupdata);
            	}	
            	else
            	{
                    for(int i=0; i<lumaniApp.grouplist_array.size(); i++)
        		    {
                    	if(lumaniApp.grouplist_array.get(i).check == 1)
                    	{
                    		String groupname = lumaniApp.grouplist_array.get(i).groupname;
                    		LumaniApp.Group_Response groupdata = lumaniApp.new Group_Response();
                    		groupdata.groupname = groupname;
                    		groupslist.add(groupdata);
                    	}                    	
                    }
            	}
                // Nothing ticked means no request and no reload.
                if(groupslist.size() != 0)
                {
                	String response = lumaniApp.SendReportGroupActionToServer(groupslist, 2);
                	if(getActivity() == null)
                	{
                		return;
                	}
        			if(lumaniApp.isJSONValid(response))
                    {
        		  	    Gson gson = new Gson();
        		  	    LumaniApp.Lumani_Gw_Response reportGroupResponse = gson.fromJson(response, LumaniApp.Lumani_Gw_Response.class);
        			    if(reportGroupResponse != null && reportGroupResponse.lumaniResponse != null && reportGroupResponse.lumaniResponse.action != null &&
        			       reportGroupResponse.lumaniResponse.action.compareTo("reportgroup") == 0 )  
        			    {
        			    	if(reportGroupResponse.lumaniResponse.status != null && reportGroupResponse.lumaniResponse.status.compareTo("Done") == 0)
        			    	{
        			    	}
        			    	else
        			    	{
        			    		deleteit = 255;
        			    	}
        			    }
        			    else
        			    {
        			    	deleteit = 255;
        			    }
                    }
        			else
        			{
        				deleteit = 255;
        			}
                }
                else
                {
                	deleteit = 255;
                }
                
                // Only a "Done" reply reloads; every failure path leaves the grid unchanged
                // without a message.
                if(deleteit == 0)
                {
    		        SendDoClearListGroupMessage();
                }
            }
        }).start();
	}
		
	/**
	 * Receives the multi-select screen's answer for request code 1. It may save the group, after
	 * asking first when a real group with that name exists, and it enables the buttons again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
		   case 1:
			   if (resultCode == Activity.RESULT_OK) 
			   {
	                // Assumes the result Intent carries extras whenever resultCode is RESULT_OK.
	                Bundle extras = data.getExtras();
	                String message = extras.getString("message");
	                int result = extras.getInt("result");
	                String retEdit = extras.getString("retEdit");
	                
	                if (result == 1) 
	                {	
	                	// A name equal to the "Create group" placeholder text is never saved, so
	                	// the placeholder entry cannot be reported as a real group.
	                	if(retEdit.compareTo(getString(R.string.CreateGroup)) != 0)
	                	{
	                		// Only a real group with devices triggers the overwrite prompt. A
	                		// placeholder or an unknown name is saved at once.
	                		if(checkGroupNameExistExsiveDefault(retEdit) == true)
	                		{
	                			String message1 = getString(R.string.Overwrite);
	                			String existme = retEdit + " " + getString(R.string.Exist) + ". " + message1 + "?";
	                			
		              		  	AlertDialog alertIfOverwrite  = new AlertDialog.Builder(getActivity()).create();
		              		  	alertIfOverwrite.setTitle(getString(R.string.Notice));
		              		  	alertIfOverwrite.setMessage(existme);
		              		  	alertIfOverwrite.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() 
		              		  	{
		                              public void onClick(DialogInterface dialog, int which) 
		                              {
		                            	  // retEdit is read inside the listener, so it must stay
		                            	  // effectively final.
		                            	  SendDoReportGroupMessage(retEdit, 1);
		                            	  dialog.cancel();
	                              	  }
	                              });
		              		  	alertIfOverwrite.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() 
		              		  	{
	                              public void onClick(DialogInterface dialog, int which) 
	                              {
	                            	  dialog.cancel();
	                              }
	                          });
		              		  	alertIfOverwrite.show();									                            		
                		}
	                	else
	                	{
	                	    SendDoReportGroupMessage(retEdit, 1);
	                	}		                	
	                }            		
                }			            
			   }
			// The buttons are enabled for any outcome of request 1, including cancel, undoing the
			// disable done when the screen was opened.
			grouplist_button_add.setEnabled(true);
			grouplist_button_list.setEnabled(true);
			grouplist_button_remove.setEnabled(true);
               break;
		   default:
			   break;
	  }
	}
	
	/**
	 * Packs the texts into the Intent for MultiSelectActivity and starts it for a result with the
	 * given request code. The launch is skipped unless the fragment has been through
	 * onActivityCreated and not yet through onDestroy.
	 */
	public void StartMultiSlectActivity(int showimage, String text1, String text2, String text3, int requestCode, String ok1str, String ok2str, String cancelstr, 
			String editstr, String buttoneditstr, String editstr1, String text7, String buttoneditstr2, String editstr2)
	{
        Intent intent = new Intent(getActivity().getApplicationContext(), MultiSelectActivity.class);
        intent.putExtra("showimage", showimage);
        intent.putExtra("text1", text1);
        intent.putExtra("text2", text2);
        intent.putExtra("text3", text3);
        int resultInt = 0;
        int ch_id = 0;
        // result and ch_id are always sent as 0; the answer comes back through onActivityResult.
        intent.putExtra("result", resultInt);
        intent.putExtra("ch_id", ch_id);	        
        intent.putExtra("ok1str", ok1str);
        intent.putExtra("ok2str", ok2str);
        intent.putExtra("cancelstr", cancelstr);	        
        // The parameter names and extra keys differ: editstr1 goes out as "editstr" and editstr as
        // "labeleditstr".
        intent.putExtra("editstr", editstr1);
        intent.putExtra("labeleditstr", editstr);
        intent.putExtra("editstr2", editstr2);
        intent.putExtra("buttoneditstr", buttoneditstr);
        intent.putExtra("buttoneditstr2", buttoneditstr2);
        // SINGLE_TOP with CLEAR_TOP reuses an open MultiSelectActivity rather than stacking a
        // second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);		      
        // alreadyRunGroupListFragment is set to 1 in onActivityCreated and back to 0 in onDestroy,
        // so a reply that arrives after the fragment is destroyed opens nothing.
        if(lumaniApp.alreadyRunGroupListFragment == 1)
        {
            startActivityForResult(intent, requestCode);
        }
	}			
			
	/**
	 * A group with devices is switched on or off unless its code rules that out. A group without
	 * devices starts group creation when placeholders are enabled.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View currentView, int currentSelectIndex, long id) 
	{
		this.currentSelectIndex = currentSelectIndex;
		
		if( lumaniApp.grouplist_array != null && lumaniApp.grouplist_array.size() != 0 &&
			lumaniApp.grouplist_array.get(currentSelectIndex) != null &&
			lumaniApp.grouplist_array.get(currentSelectIndex).devices_group != null &&
			lumaniApp.grouplist_array.get(currentSelectIndex).devices_group.size() != 0    )	
	    {
			int checkOnCondition = checkOncondictionOfGroup(currentSelectIndex);
			// 240 means every device failed; 241 and 242 both mean no device can be switched, so
			// they share one message.
			if(checkOnCondition == 240)
			{
	  	  		String warning = getString(R.string.Warning);
	  	  		String message = getString(R.string.DevicesHaveProblems);
	  	  		String ok = getString(R.string.OK);
				AlertDialog alertDialog =new AlertDialog.Builder(getActivity()).setTitle(warning).setMessage(message).setNegativeButton(ok, null).show();				
			}
			else if(checkOnCondition == 241)
			{
	  	  		String warning = getString(R.string.Warning);
	  	  		String message = getString(R.string.NoOnOffCapability);
	  	  		String ok = getString(R.string.OK);
				AlertDialog alertDialog =new AlertDialog.Builder(getActivity()).setTitle(warning).setMessage(message).setNegativeButton(ok, null).show();				
			}  
			else if(checkOnCondition == 242)
			{
	  	  		String warning = getString(R.string.Warning);
	  	  		String message = getString(R.string.NoOnOffCapability);
	  	  		String ok = getString(R.string.OK);
				AlertDialog alertDialog =new AlertDialog.Builder(getActivity()).setTitle(warning).setMessage(message).setNegativeButton(ok, null).show();				
			}     			 
			else
			{
	  		  	do_group_all_onoff(currentSelectIndex);	  		
			}
	    }
		else
		{
		   // Reached for placeholder entries and any group with no devices.
		   if(haveDefaultGroup == 1)
           {
			   if( lumaniApp.grouplist_array != null && lumaniApp.grouplist_array.size() != 0 &&
					lumaniApp.grouplist_array.get(currentSelectIndex) != null)	 
			   {				   
	        	  String checkName = lumaniApp.grouplist_array.get(currentSelectIndex).groupname;
	        	  // The "Create group" placeholder opens creation with an empty name; any other
	        	  // empty group offers its own name for reuse.
	        	  if(checkName.compareTo(getString(R.string.CreateGroup)) == 0)
	        	  {
                      DoListAllDevicesShowCreateGroup("");
	        	  }
	        	  else
	        	  {
                      DoListAllDevicesShowCreateGroup(checkName);
	        	  }
			   }
           }		   
		}
	}	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		
	}
	/**
	 * Handles the three (hidden) buttons. Like DoListGroup, it works only when connectionKind is
	 * 0, though it warns with a different message.
	 */
	@Override
	public void onClick(View view) 
	{
		if(lumaniApp.connectionKind != 0)
		{
	  	  	String warning = getString(R.string.Warning);
	  	  	String message = getString(R.string.OnlySupportInThroughCloud);
	  	  	String ok = getString(R.string.OK);
		  	AlertDialog alertDialog =new AlertDialog.Builder(getActivity()).setTitle(warning).setMessage(message).setNegativeButton(ok, null).show();
			return;
		}
		
        if(view.getId() == R.id.grouplist_button_list)
        {	
        	 // Clear first, so that an empty server reply does not leave stale groups (DoListGroup
        	 // keeps the list in that case).
        	 ClearListGroup();
        	 DoListGroup();   
    	}
        else if(view.getId() == R.id.grouplist_button_add)
		{
        	DoListAllDevicesShowCreateGroup("");
		}
        else if(view.getId() == R.id.grouplist_button_remove)
		{
        	// Remove enters selection mode: the menu switches to its selection items and the
        	// redraw shows checkboxes.
        	ifShowMenu(1);
        	showCheckBox = 1;
		    Runnable finishProcessing = new Runnable()
            {
                public void run() 
                {
					viewAdapter.notifyDataSetChanged();
                }    
            };
            mRedrawHandler.post(finishProcessing);
		}		
	}					
	/**
	 * Sets the shared lumaniApp before anything else, because onActivityCreated, onStart and the
	 * adapter all read it.
	 */
	@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
		{
			Log.d("Fragment ListGroup", "onCreateView");
			lumaniApp = (LumaniApp)getActivity().getApplicationContext();
			
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.header_1);	
			
			return inflater.inflate(R.layout.fragment_list_group, container, false);
		}
		
		/**
		 * Wires the grid, the long press and the buttons, hides the button row and starts in the
		 * normal menu mode. It also sets alreadyRunGroupListFragment, which
		 * StartMultiSlectActivity checks.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) 
		{		
			Log.d("Fragment ListGroup", "onActivityCreated");		
			super.onActivityCreated(savedInstanceState);
			lumaniApp.alreadyRunGroupListFragment = 1;
			View loadingProgress = (View)getActivity().findViewById(R.id.loadingProgress);
    		loadingProgress.setVisibility(View.INVISIBLE);
    		
			setHasOptionsMenu(true);			
			
	        // Sets the platform's private sHasPermanentMenuKey flag to false through reflection,
	        // so ViewConfiguration reports no hardware menu key. Any failure is swallowed and the
	        // menu then keeps the device's default behaviour.
	        try 
	        {
	            ViewConfiguration config = ViewConfiguration.get(getActivity());
	            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	            if(menuKeyField != null) 
	            {
	                 menuKeyField.setAccessible(true);
	                 menuKeyField.setBoolean(config, false);
	            }
	       } 
	       catch (Exception e) 
	       {

	       }

			
			RelativeLayout relativeLayoutT = (RelativeLayout)getActivity().findViewById(R.id.grouplist_relativelayout);
			relativeLayoutT.setBackgroundResource(R.drawable.cyancrystal);	
			
			grouplist_detail_record = (GridView)getActivity().findViewById(R.id.grouplist_detail_record);
			// The adapter uses the activity as its context to get a LayoutInflater in getView.
			viewAdapter = new ViewAdapter(getActivity());
			grouplist_detail_record.setAdapter(viewAdapter);				
			grouplist_detail_record.setOnItemSelectedListener(this);
			grouplist_detail_record.setOnItemClickListener(this);
			// A long press opens ListGroupDevicesActivity for the pressed group, the same as the
			// "more" image in each row.
			grouplist_detail_record.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		    {
		    	@Override
		    	public boolean onItemLongClick(AdapterView<?> parent, View currentView, final int currentSelectIndex, long id)
				{
		    		// The bounds check guards against a press on a position that a reload has just
		    		// removed.
		    		if( lumaniApp.grouplist_array.size() != 0 && lumaniApp.grouplist_array.size() > currentSelectIndex )
		    		{

						Intent outData = new Intent(getActivity(), ListGroupDevicesActivity.class);
				        String inTitle = getString(R.string.DeviceList);				        					
						outData.putExtra("inTitle", inTitle);	
						outData.putExtra("ingroupname", lumaniApp.grouplist_array.get(currentSelectIndex).groupname);   // must be group
						outData.putExtra("inListCmd", "list");		
						outData.putExtra("indevicemac", "");
						outData.putExtra("innear_far", "");						
						outData.putExtra("inlatitude", 0);
						outData.putExtra("inlongitude", 0);											
				        // NEW_TASK together with SINGLE_TOP and CLEAR_TOP reuses an open
				        // device-list screen instead of stacking another.
				        outData.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        
				        startActivity(outData);					    		    	
					}
					else
					{
					}		    		
		    		return true; 
				}
  	        });		        
			
			grouplist_button_list = (Button)getActivity().findViewById(R.id.grouplist_button_list);				
			grouplist_button_list.setOnClickListener(this);
			grouplist_button_add = (Button)getActivity().findViewById(R.id.grouplist_button_add);			
			grouplist_button_add.setOnClickListener(this);	
			grouplist_button_remove = (Button)getActivity().findViewById(R.id.grouplist_button_remove);			
			grouplist_button_remove.setOnClickListener(this);	
			
			// Hiding the row leaves the options menu and grid taps as the visible controls; the
			// listeners above stay attached.
			LinearLayout linearl = (LinearLayout)getActivity().findViewById(R.id.grouplist_button_row_0);
			linearl.setVisibility(View.GONE);
			grouplist_button_list.setVisibility(View.GONE);
			grouplist_button_add.setVisibility(View.GONE);
			grouplist_button_remove.setVisibility(View.GONE);
			
			ifShowMenu(0);
			showCheckBox = 0;
		}
	
		/**
		 * An argument of 1 enters selection mode (hidMenu 0); any other value returns to the
		 * normal menu. It then asks the activity to rebuild the menu.
		 */
		public void ifShowMenu(int value)
		{
			if(value == 1)
			{
				hidMenu = 0;
			}
			else
			{
			    hidMenu = 1;
			}
		    // invalidateOptionsMenu makes the activity call onCreateOptionsMenu again, which reads
		    // hidMenu.
		    getActivity().invalidateOptionsMenu();
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
		{
			// Cleared before inflating because this runs again after every invalidate, and items
			// would otherwise pile up.
			menu.clear();
	        inflater.inflate(R.menu.fragment_list_group, menu);  
	        super.onCreateOptionsMenu(menu, inflater);
	        
	        // Selection mode shows every item except minus and crop; the normal mode shows only
	        // minus.
	        if(hidMenu == 0)
	        {
				for(int i=0; i<menu.size(); i++)
				{
					if(menu.getItem(i).getItemId() == R.id.group_edit_minus || menu.getItem(i).getItemId() == R.id.group_edit_crop)
					{
					    menu.getItem(i).setVisible(false);
					}
					else
					{
					    menu.getItem(i).setVisible(true);
					}	
				}	        	
	        }
	        else
	        {
				for(int i=0; i<menu.size(); i++)
				{
					if(menu.getItem(i).getItemId() == R.id.group_edit_minus)
					{
					    menu.getItem(i).setVisible(true);
					}
					else
					{
					    menu.getItem(i).setVisible(false);
					}	
				}
	        }
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
			switch (item.getItemId()) 
			{
				// Leaves selection mode without deleting. The check flags are left as they are;
				// the minus item resets them when the next selection starts.
				case R.id.group_edit_cancel:
				{
					ifShowMenu(0);
					showCheckBox = 0;
		            Runnable finishProcessing = new Runnable()
		            {
		                public void run() 
		                {
							viewAdapter.notifyDataSetChanged();
		                }    
		            };
		            mRedrawHandler.post(finishProcessing);
					return true;
				}	
				// Asks first; on OK it leaves selection mode and deletes every group with check 1.
				case R.id.group_edit_delete:
					{
					  	AlertDialog alertIfAlreadyMultisIsaset = new AlertDialog.Builder(getActivity()).create();
					  	alertIfAlreadyMultisIsaset.setTitle(getString(R.string.Notice));
					  	alertIfAlreadyMultisIsaset.setMessage(getString(R.string.IfDeleteSelect));
					  	alertIfAlreadyMultisIsaset.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() 
					  	{
	                          public void onClick(DialogInterface dialog, int which) 
	                          {
	                        	  ifShowMenu(0);
	                        	  showCheckBox = 0;
	                        	  Runnable finishProcessing = new Runnable()
	                        	  {
	                        		  public void run() 
	                        		  {
	                        			  viewAdapter.notifyDataSetChanged();
	                        		  }    
	                        	  };
	                        	  // The redraw is posted before the delete thread starts, so the
	                        	  // checkboxes disappear at once while the request is still
	                        	  // running.
	                        	  mRedrawHandler.post(finishProcessing);
	                          	  
	                        	  // The empty name makes do_group_delete read the check flags,
	                        	  // which leaving selection mode above did not reset.
	                        	  do_group_delete("");
	                        	  
	                        	  dialog.cancel();
	                          }
	                      });
					  	alertIfAlreadyMultisIsaset.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() 
					  	{
	                          public void onClick(DialogInterface dialog, int which) 
	                          {
	                        	  dialog.cancel();
	                          }
	                      });
					  	alertIfAlreadyMultisIsaset.show();
						return true;
					}			
				// Leaves selection mode and shares the layout between three areas with weights
				// 0.7, 0.05 and 0.25, which add up to 1.
				case R.id.group_edit_crop:
				{
					ifShowMenu(0);
					showCheckBox = 0;
					
	    		    Runnable finishProcessing = new Runnable()
	                {
	                    public void run() 
	                    {
								LinearLayout linear0 = (LinearLayout)getActivity().findViewById(R.id.listgroup_linearLayout0);
								LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) linear0.getLayoutParams();
								params0.weight = 0.7f;	   
								linear0.setLayoutParams(params0);	
								LinearLayout linear1 = (LinearLayout)getActivity().findViewById(R.id.listgroup_linearLayout1);
								LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) linear1.getLayoutParams();
								params1.weight = 0.05f;	   
								linear1.setLayoutParams(params1);
								LinearLayout linear2 = (LinearLayout)getActivity().findViewById(R.id.listgroup_linearLayout2);
								LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) linear2.getLayoutParams();
								params2.weight = 0.25f;	   
								linear2.setLayoutParams(params2); 							
	                    }    
	                };
	                mRedrawHandler.post(finishProcessing);        				
					 
					return true;
				}	
				case R.id.group_edit_minus:
				{
					// A new selection starts with no group ticked, whatever a cancelled one ticked.
					for(int i=0; i<lumaniApp.grouplist_array.size(); i++) lumaniApp.grouplist_array.get(i).check = 0;
					ifShowMenu(1);
					showCheckBox = 1;
		            Runnable finishProcessing = new Runnable()
		            {
		                public void run() 
		                {
							viewAdapter.notifyDataSetChanged();
		                }    
		            };
		            mRedrawHandler.post(finishProcessing);
					
	        	    return true;
				}
				default:	
					return super.onOptionsItemSelected(item);
				}	
	}		
			
		@Override
		public void onAttach(Activity activity) 
		{
		   Log.d("Fragment ListGroup", "onAttach");
		   super.onAttach(activity);
		}			
		/**
		 * Every start, including a return from another screen, clears the grid and fetches the
		 * groups again.
		 */
		@Override
		public void onStart() 
		{
		   Log.d("Fragment ListGroup", "onStart");
		   super.onStart();
		   ClearListGroup();
           DoListGroup();  
		}
		@Override
		public void onResume() 
		{
			Log.d("Fragment ListGroup", "onResume");
			super.onResume();
		}
			
		@Override
		public void onPause() 
		{
			Log.d("Fragment ListGroup", "onPause");
			super.onPause();
		}
			
		@Override
		public void onStop() 
		{	
			Log.d("Fragment ListGroup", "onStop");
			super.onStop();
		}
	    @Override
		public void onDestroyView() 
		{
		   Log.d("Fragment ListGroup", "onDestroyView");	
		   super.onDestroyView();					
		}	
	    /**
	     * Resets the flag checked by StartMultiSlectActivity, so a late device-list reply cannot
	     * open the multi-select screen.
	     */
	    @Override
		public void onDestroy() 
		{
		   	lumaniApp.alreadyRunGroupListFragment = 0;
			Log.d("Fragment ListGroup", "onDestroy");
			super.onDestroy();
		}	
		@Override
		public void onDetach() 
		{
		   Log.d("Fragment ListGroup", "onDetach");
		   super.onDetach();	
		}
	    
	    /**
	     * Grid adapter over lumaniApp.grouplist_array. Each row shows the group's name and picks a
	     * background that reflects the group's on/off code.
	     */
	    private class ViewAdapter extends BaseAdapter
	    {
	    	private Context context;

			public ViewAdapter(Context context)
			{
				this.context = context;
			}
			@Override
			public int getCount() 
			{
				// A null list shows as an empty grid.
				if(lumaniApp.grouplist_array == null)
				{
					return 0;
				}
				else
				{
				    return lumaniApp.grouplist_array.size();
				}
			}

			@Override
			public Object getItem(int position) 
			{
				// A position past the end returns an empty string instead of throwing.
				if(lumaniApp.grouplist_array == null)
				{
					return null;
				}
				else if(position >= lumaniApp.grouplist_array.size())
				{
					return "";
				}
				return lumaniApp.grouplist_array.get(position);
			}

			@Override
			public long getItemId(int position) 
			{
				return position;
			}

			/**
			 * Inflates a new row on every call and does not reuse convertView, so the listeners
			 * below are attached to a new view each time.
			 */
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) 
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	            LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.listdetailitem, null);
	            TextView text1 = (TextView)layout.findViewById(R.id.listdetailitem_text1);
	            TextView text2 = (TextView)layout.findViewById(R.id.listdetailitem_text2);
	            if(showText1 == 0)
	            {
	            	text1.setVisibility(View.GONE);
	            }
	            if(showText2 == 0)
	            {
	            	text2.setVisibility(View.GONE);
	            }            
	            CheckBox checkBox = (CheckBox)layout.findViewById(R.id.listdetailitem_checkBox);
	            if(showCheckBox == 0)
	            {
	            	checkBox.setVisibility(View.GONE);
	            }
	            else
	            {
	            	// Records the tick in the group's check field. do_group_delete("") later reads
	            	// these flags.
	            	checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	                {
	                   @Override
	                    public void onCheckedChanged(CompoundButton checkboxView, boolean isChecked) 
	                    {
	                        if(checkboxView.isChecked())
	                        {
	                        	lumaniApp.grouplist_array.get(position).check = 1;
	                        }   
	                        else
	                        {
	                        	lumaniApp.grouplist_array.get(position).check = 0;
	                        }
	                    }
	                });
	            }
	         	                 
	            ImageView image = (ImageView)layout.findViewById(R.id.listdetailitemimage);	
	            if(showimage == 0)
	            {
	            	image.setVisibility(View.GONE);
	            }      
	            
	            ImageView image_more = (ImageView)layout.findViewById(R.id.listdetailitemimage_2);	
	            if(showimage2 == 0)
	            {
	            	image_more.setVisibility(View.GONE);
	            }
	            else
	            {
	              	// The "more" image opens the device list of this row's group, with the same
	              	// extras as the long press.
	              	image_more.setImageDrawable(getResources().getDrawable(R.drawable.more));
	              	image_more.setOnClickListener(new View.OnClickListener()
	        	    {
    					@Override
    					public void onClick(View v) 
    					{
    			    		if( lumaniApp.grouplist_array.size() != 0 && lumaniApp.grouplist_array.size() > position )
    			    		{

    							Intent outData = new Intent(getActivity(), ListGroupDevicesActivity.class);
    					        String inTitle = getString(R.string.DeviceList);				        					
    							outData.putExtra("inTitle", inTitle);
    							outData.putExtra("ingroupname", lumaniApp.grouplist_array.get(position).groupname);
    							outData.putExtra("inListCmd", "list");		
    							outData.putExtra("indevicemac", "");
    							outData.putExtra("innear_far", "");								
    							outData.putExtra("inlatitude", 0);
    							outData.putExtra("inlongitude", 0);												
    					        outData.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					        
    					        startActivity(outData);	
    						}
    						else
    						{
    						}
    					}
    	      	    });
	            }
	         
    			LinearLayout layout1 = (LinearLayout)layout.findViewById(R.id.listdetailitem_linearLayout_1);
    			
    			// Default groups match by prefix. Example: default name "AB" matches groups "AB"
    			// and "AB2", since the first two characters compare equal, but not "A". The first
    			// matching default wins and picks the image set at its index.
    			boolean findDefGroup = false;
    		    for(int i=0; i<lumaniApp.defaultGroups.length; i++)
    		    {
    	        	String checkName = lumaniApp.defaultGroups[i];
    	        	int checkLength = checkName.length();
    	        	if(lumaniApp.grouplist_array.get(position).groupname.length() >= checkLength)
    	        	{
    	        		String getname = lumaniApp.grouplist_array.get(position).groupname.substring(0, checkLength);
    	        		if(getname.compareTo(checkName) == 0)
    	        		{
    	        			Resources resources = getResources();
    	        			Drawable[] layers = new Drawable[2];
    	        			layers[0] = resources.getDrawable(R.drawable.back4);	                        				
    	        			// Code to image: 1 uses the _r set, 2 uses _y, 0, 241 and 242 use _g,
    	        			// 240 lays the _g image over back4, and 255 (no devices) uses the
    	        			// plain image.
    	        			int checkCondition = checkOncondictionOfGroup(position);
    	        			if(checkCondition == 1)
    	        			{
    	        			    layout.setBackgroundResource(lumaniApp.defaultGroupsImage_r[i]);
    	        			}
    	        			else if(checkCondition == 2)
    	        			{
    	        				layout.setBackgroundResource(lumaniApp.defaultGroupsImage_y[i]); 
    	        			}
    	        			else if(checkCondition == 0)
    	        			{
    	        				layout.setBackgroundResource(lumaniApp.defaultGroupsImage_g[i]);
    	        			}
    	        			else if(checkCondition == 240)
    	        			{
    	        				layers[1] = resources.getDrawable(lumaniApp.defaultGroupsImage_g[i]);	                        					
    	        				// layers[0] is drawn first, so the group image sits on top of
    	        				// back4.
    	        				layout.setBackgroundDrawable(new LayerDrawable(layers));
    	        			}
    	        			else if(checkCondition == 241)
    	        			{
    	        				layout.setBackgroundResource(lumaniApp.defaultGroupsImage_g[i]);
    	        			}
    	        			else if(checkCondition == 242)
    	        			{
    	        				layout.setBackgroundResource(lumaniApp.defaultGroupsImage_g[i]);
    	        			}
    	        			else
    	        			{
    	        				layout.setBackgroundResource(lumaniApp.defaultGroupsImage[i]);
    	        			}
    	        			findDefGroup = true;
    	        			break;
    	        		}	        			
    	        	}
    		    }
    		    // Groups that match no default name use the home_icon images with the same
    		    // code-to-image mapping.
    		    if(findDefGroup == false)
    		    {
	    			Resources resources = getResources();
					Drawable[] layers = new Drawable[2];
					layers[0] = resources.getDrawable(R.drawable.back4);	                        				
					int checkCondition = checkOncondictionOfGroup(position);
					if(checkCondition == 1)
					{
					    layout.setBackgroundResource(R.drawable.home_icon_r);
					}
					else if(checkCondition == 2)
					{
						layout.setBackgroundResource(R.drawable.home_icon_y);
					}
					else if(checkCondition == 0)
					{
						layout.setBackgroundResource(R.drawable.home_icon_g);
					}
					else if(checkCondition == 240)
					{
						layers[1] = resources.getDrawable(R.drawable.home_icon_g);
						layout.setBackgroundDrawable(new LayerDrawable(layers));
					}
					else if(checkCondition == 241)
					{
						layout.setBackgroundResource(R.drawable.home_icon_g);
					}
					else if(checkCondition == 242)
					{
						layout.setBackgroundResource(R.drawable.home_icon_g);
					}
					else
					{
						layout.setBackgroundResource(R.drawable.home_icon);
					}
    		    }

				// If the list shrank during a reload, the row is returned with blank text.
				if(position >= lumaniApp.grouplist_array.size())
				{
					Log.d("DEVTEST", "DEVTEST: ?????ListGroup getView, position error  ");
	                text1.setText("");
	                text2.setText("");
					return layout;
				}
				if(lumaniApp.grouplist_array == null)
				{
					text1.setText("");
					text2.setText("");
				}
				else
				{
					text1.setText(lumaniApp.grouplist_array.get(position).name);
					text1.setTextColor(Color.WHITE);
					text2.setText(lumaniApp.grouplist_array.get(position).description);
					text2.setTextColor(Color.WHITE);
				}
				
				return layout;
			}
			
			public void addImage(int id) {}
			
			public void addText(String text) {}
			
			public void remove(int position) {}
			
			public void removeAll() {}			

	    }	

}
