/*
 * Edits the automatic-mode settings of one air conditioner record, which is an IR device or, when
 * inwhatkind is "1", a thermostat. The edited values live in static current_* fields that the
 * pickers, the checkboxes and the server replies all write. On start, a worker thread reads the
 * device record and the full device list from the server, then ShowView posts ShowViewInUI to copy
 * the fields into the widgets on the UI thread. The bind, thermostat and meter buttons post a
 * message to airconAutomodeHandler, which fills a shared selection list and opens a chooser;
 * onActivityResult uses the request code to decide where the picked id goes. Save and the two
 * toggle images send the fields back through DoReportIR, whose reply refreshes them, and the
 * options menu exports them as a scene template through do_report_scene_template.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvirel.lumani.LumaniApp.Gw_Response;
import com.cyvirel.lumani.LumaniApp.Lumani_Gw_Response;
import com.cyvirel.lumani.LumaniApp.Scenario_Response;
import com.cyvirel.lumani.LumaniApp.Scene_Response;
import com.cyvirel.lumani.LumaniApp.devices_Response;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for every button and value cell registered with
 * setOnClickListener(this) in onActivityCreated. The three images use their own anonymous
 * listeners instead, and onItemClick is an empty stub.
 */
public class AirconAutomodeFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
	
    /**
     * The only what value airconAutomodeHandler acts on. A message with any other what falls
     * straight through to super.handleMessage and has no effect here.
     */
    private static final int MSG_READ_DEVICES = 1;	
	
    /**
     * Payload carried in Message.obj. flag chooses which device kinds the chooser lists and is
     * reused as the chooser's request code. primitive serves as the what value only when the
     * message is sent through airconAutomodePutMessage.
     */
    private class AirconAutomodeIncomingMsg {
    	int primitive;
    	int flag;
    }
    
    /**
     * Value cells for the manual, busy, sensor and silent temperature and fan settings, and each
     * one opens a picker in onClick. setAutoButtonEnable enables either the manual pair or the
     * other six, depending on auto mode.
     */
    TextView airconautomode_textview_temp;
    TextView airconautomode_textview_fan;
    TextView airconautomode_textview_busytemp;
    TextView airconautomode_textview_busyfan;
    TextView airconautomode_textview_sensortemp;
    TextView airconautomode_textview_sensorfan;
    TextView airconautomode_textview_silenttemp;
    TextView airconautomode_textview_silentfan;
    
    /**
     * Show the display names of the bound devices, looked up by id, or "None" when no device is
     * bound. Tapping a label opens that device's own screen when the slot holds an id.
     */
    TextView airconautomode_textview_bind1;
    TextView airconautomode_textview_bind2;
    TextView airconautomode_textview_thermo;
    TextView airconautomode_textview_meter;
    
    /**
     * These are static, so every instance of the fragment shares them. Each onActivityCreated
     * overwrites them with the widgets of the current view.
     */
    static Button  airconautomode_button_bind1;
    static Button  airconautomode_button_bind2;
    static Button  airconautomode_button_thermo;
    static Button  airconautomode_button_meter;
    static Button  airconautomode_button_cancel;
    static Button  airconautomode_button_save;
    
    /**
     * Also static. Their listeners write current_automode, current_irgps, current_silentoff and
     * current_sleepmode, and onActivityCreated and ShowViewInUI set their state from those fields.
     */
    static CheckBox  airconautomode_checkBox_auto;
    static CheckBox  airconautomode_checkBox_gps;
    static CheckBox  airconautomode_checkBox_off;
    static CheckBox  airconautomode_checkBox_sleep;
    
    int showCheckBox=0;
    
    /**
     * Set just before the device chooser is launched, so that coming back from it does not start
     * the full reload in onStart. onStart and onActivityResult each clear it.
     */
    private boolean skipStartRead=false;
	
	/**
	 * Device type copied from the last read or report reply. Type 3 makes the temperature pickers
	 * use a 64-based list; for thermostats it also switches the shown unit to °F and the label
	 * text in ShowViewInUI.
	 */
	public  static int current_dev_type;
	
	/**
	 * Holds 1 when the GPS checkbox is checked and 0 otherwise, and is sent as a byte by both
	 * report paths. It is copied from every confirmed reply.
	 */
	public  static byte current_irgps;
	
	/**
	 * Setpoints are stored as the bare number, e.g. "21", and ShowViewInUI adds the degree sign.
	 * onActivityCreated resets these four to "", and the read paths only overwrite them with
	 * non-empty reply values.
	 */
	public  static String current_temp;
	public  static String current_busytemp;
	public  static String current_sensortemp;
	public  static String current_silenttemp;
	
	/**
	 * Fan speeds are stored as "0" to "4", where "0" is displayed as "Auto". Like the
	 * temperatures, they are reset to "" in onActivityCreated and only overwritten by non-empty
	 * reply values.
	 */
	public  static String current_fan;
	public  static String current_busyfan;
	public  static String current_sensorfan;
	public  static String current_silentfan;
		
	/**
	 * Silent-off flag, "1" or "0". The read paths copy it from the reply without checking, so it
	 * can become null; ShowViewInUI checks for null and onActivityCreated compares with
	 * "1".equals, so both accept that.
	 */
	public  static String current_silentoff="0";
	
	/**
	 * Auto mode, "1" or "0". The read paths store "0" when the reply omits the field or sends it
	 * empty, so it never becomes null. That matters because onActivityCreated calls compareTo on
	 * it.
	 */
	public  static String current_automode="0";
	
	/**
	 * Bound device ids. null or "" means no binding and is shown as "None". Picking the chooser's
	 * clear entry stores "", and the read paths copy the reply values without checking.
	 */
	public  static String current_bind1_deviceid;
	public  static String current_bind2_deviceid;	
	public  static String current_thermo_deviceid;
	public  static String current_meter_deviceid;	

	/**
	 * When "1", the IR setup image shows ir_r instead of ir_g. It is only set from replies.
	 */
	public  static String current_irsetdone;
	
	/**
	 * Sleep mode, "1" or "0". It is written by the sleep checkbox and copied from replies without
	 * checking.
	 */
	public  static String current_sleepmode="0";
	
	
	
	/**
	 * Power and cool/heat state, stored as "1" or "0" text. The two toggle images flip them by
	 * sending the opposite value in a report, and a confirmed reply then replaces them.
	 */
	public  static String current_irenable;
	
	public  static String current_iriscool;
	
	/**
	 * Copied from the reply and sent back unchanged by both report paths; nothing on this screen
	 * edits it.
	 */
	public  static String current_irsingle;
	
	
	/**
	 * Counter appended to exported scene ids. It is static, so it keeps counting across fragment
	 * instances for the life of the process.
	 */
	static int idIndex=0;
	

	
	
	private Handler mRedrawHandler = new Handler();
	
	/**
	 * Identity of the device being edited, copied from the hosting activity's intent extras in
	 * onCreateView. The values are sent as the request target and used to find the matching device
	 * in replies.
	 */
	public static String indevicemac;
	public static String indeviceid;
	public static String inwhatkind; //0: irlist 1: thermostat
	public static String ingroupname;
	public static String indisplayname;
	public static String inmacdisplayname;
	
	/**
	 * Application object, cast in onCreateView. It holds the shared device and selection lists,
	 * the lock object and the server-call helpers this fragment uses.
	 */
	static LumaniApp lumaniApp;
	
	
    /**
     * Posts the payload with its primitive as the what value. Only a primitive of 1
     * (MSG_READ_DEVICES) reaches the device-list branch of the handler.
     */
    public  void airconAutomodePutMessage(AirconAutomodeIncomingMsg airconAutomodeIncomingMsg  ) {
		Message msg = new Message();
        msg.what = airconAutomodeIncomingMsg.primitive;
        msg.obj=airconAutomodeIncomingMsg;

        airconAutomodeHandler.sendMessage(msg);

    }
    
	/**
	 * Queues a chooser request. onClick passes flag 1 or 2 for the two bindings, 3 for the
	 * thermostat slot and 4 for the meter slot. Handler.sendMessage may be called from any thread,
	 * which is why DoReadAllDevicesinThread can call this from its worker thread while
	 * handleMessage still runs on the handler's looper.
	 */
	public void  SendReadDevicesMessage(int flag) {
        AirconAutomodeIncomingMsg airconAutomodeIncomingMsg = new AirconAutomodeIncomingMsg();

        airconAutomodeIncomingMsg.primitive = 0;
        airconAutomodeIncomingMsg.flag = flag;

        Message msg = new Message();
        msg.what = MSG_READ_DEVICES;
        msg.obj=airconAutomodeIncomingMsg;

        airconAutomodeHandler.sendMessage(msg);
	}
	
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment, and handleMessage runs there. It touches the shared lists and
	 * launches an activity.
	 */
	protected Handler airconAutomodeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{


			int iSize;
			int i;
			
			
  		    // Only MSG_READ_DEVICES gets any handling. Every message, handled or not, is passed on
  		    // to super.handleMessage at the end.
  		    if ( (msg.what == MSG_READ_DEVICES ) 
  		       ) {
  		    	
  		    	
				AirconAutomodeIncomingMsg airconAutomodeIncomingMsg = (AirconAutomodeIncomingMsg) msg.obj;
				int flag=airconAutomodeIncomingMsg.flag;
			
  		    	
				// Rebuilt from scratch for each request. onActivityResult later matches the
				// returned item name against this list, so the list must still hold the same
				// entries when the result arrives.
				lumaniApp.singleselectlist_array.clear();
				
			    // The clear option always comes first. Its datatype of -1 means onActivityResult
			    // turns a pick of it into an empty id, which removes the binding.
			    GwListArray newLightControl = new GwListArray();
			    
			    newLightControl.datatype=-1;
			    newLightControl.name = "Clear This Binding";
			    lumaniApp.singleselectlist_array.add(newLightControl);
				// Held while reading the shared device list, which DoReadAllDevices clears and
				// refills from a worker thread under the same lock.
				synchronized(lumaniApp.mutexAirConAutomodeList) {
				iSize=lumaniApp.aircon_automode_devices_array.size();
				for (i=0 ; i<iSize ; i++) {
						
					
					// This is the object held in aircon_automode_devices_array, not a copy.
					// Setting datatype below also changes the shared entry.
					GwListArray tLightControl = lumaniApp.aircon_automode_devices_array.get(i);
					
					    // Filters by kind. Flags 1 and 2 keep devicekind 0, flag 3 keeps kind 2,
					    // flag 4 keeps kind 5, and any other flag keeps every entry. For example,
					    // flag 3 over kinds 0, 2, 2, 5 lists the clear option followed by the two
					    // kind-2 entries.
					    if (((flag==1)||(flag==2))&&(lumaniApp.aircon_automode_devices_array.get(i).devicekind!=0))
					    	  ;
					    else if ((flag==3)&&(lumaniApp.aircon_automode_devices_array.get(i).devicekind!=2))
					    	  ;
					    else if ((flag==4)&&(lumaniApp.aircon_automode_devices_array.get(i).devicekind!=5))
					    	  ;
					    else {
							// datatype 1 marks a real device, and only for such an entry does
							// onActivityResult return the deviceid.
							tLightControl.datatype=1;
							lumaniApp.singleselectlist_array.add(tLightControl);
					    }
					}
				}
 		    	

 		    	
 				// Only the title and the OK and Cancel labels get text. The second OK label and
 				// all edit labels and texts go to the chooser as null.
 				String titleStr;
 				String ok1Str=getString(R.string.OK);
 				String ok2Str=null;
 				String cancelStr=getString(R.string.Cancel);
 				
 				String labelEditStr=null;
 				String buttonEditStr=null;
 				String labelEditStr2=null; 
 				String buttonEditStr2=null; 
 				String editStr=null;
 				String editStr2=null;
 				titleStr=getString(R.string.Device);
 				
 				
 			    // Set before the launch, so that onStart, which runs when this screen comes back
 			    // to the front, skips its full reload.
 			    skipStartRead=true;
 			    // flag doubles as the request code, so onActivityResult sees 1 to 4 and knows
 			    // which slot the picked device fills. showimage and showCheckBox are both passed
 			    // as 0.
 			    StartSingleSlectActivity(0,  null,null,titleStr,flag, ok1Str,ok2Str,cancelStr,labelEditStr,buttonEditStr,editStr,labelEditStr2,buttonEditStr2,editStr2,0 );	

  		    	
  		   }
  		   
		
		      super.handleMessage(msg);
 		}

		    
	};
		    
	    
	    
	 

		/**
		 * Switches between manual and auto editing. true disables the manual temperature and fan
		 * and enables the busy, sensor and silent cells plus the sleep checkbox; false does the
		 * reverse. It is called from the auto checkbox listener, from ShowViewInUI and from
		 * onActivityCreated, so the text views must already be looked up.
		 */
		public void setAutoButtonEnable(boolean enable) {
			
			airconautomode_textview_temp.setEnabled(!enable);
			airconautomode_textview_fan.setEnabled(!enable);
			airconautomode_textview_busytemp.setEnabled(enable);
			airconautomode_textview_busyfan.setEnabled(enable);
			airconautomode_textview_sensortemp.setEnabled(enable);
			airconautomode_textview_sensorfan.setEnabled(enable);
			airconautomode_textview_silenttemp.setEnabled(enable);
			airconautomode_textview_silentfan.setEnabled(enable);
			
			airconautomode_checkBox_sleep.setEnabled(enable);
			
		}
		    
	    
        /**
         * Opens SingleSelectActivity for a result under request code callback_id. No item list
         * goes into the intent; onActivityResult resolves the returned item name against
         * singleselectlist_array.
         */
        public void StartSingleSlectActivity(final int showimage,final String title1, final String message, final String title3,final int callback_id,final String ok1Str,final String ok2Str,final String cancelStr,final String labelEditStr,final String buttonEditStr,final String editStr,final String labelEditStr2,final String buttonEditStr2,final String editStr2,final int showCheckBox) {

    	            Intent intent = new Intent(getActivity(),SingleSelectActivity.class);
    	            intent.putExtra("showimage", showimage);
    	            intent.putExtra("text1", title1);
    	            intent.putExtra("text2", message);
    	            intent.putExtra("text3", title3);
    	            intent.putExtra("result", 0);
    	            intent.putExtra("ch_id", 0);
    	            intent.putExtra("ok1str", ok1Str);
    	            intent.putExtra("ok2str", ok2Str);
    	            intent.putExtra("cancelstr", cancelStr);
    	            
    	            intent.putExtra("editstr", editStr);
    	            intent.putExtra("labeleditstr", labelEditStr);
    	            intent.putExtra("editstr2", editStr2);
    	            intent.putExtra("buttoneditstr", buttonEditStr);
    	            intent.putExtra("buttoneditstr2", buttonEditStr2);
    	            
    	            intent.putExtra("showCheckBox", showCheckBox);
    	            
    	            
    	            // CLEAR_TOP together with SINGLE_TOP means that if the chooser is already in
    	            // the task, the activities above it are closed and the existing instance
    	            // receives the new intent instead of a second copy being stacked.
    	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_SINGLE_TOP );
    	            startActivityForResult(intent,callback_id);
 		   }

        /**
         * Opens AskEdit for a result. The options menu uses it with request code 103 for the user
         * template and 104 for the factory template, and onActivityResult reads the typed name
         * from the "retEdit" extra.
         */
        public void AskIfSetSettingActivity(final String title1, final String message,final int callback_id,final String ok1Str,final String ok2Str,final String cancelStr,final String labelEditStr,final String editStr,final String labelEditStr2,final String editStr2) {

    	            Intent intent = new Intent(getActivity(),AskEdit.class);
    	            intent.putExtra("username", title1);
    	            intent.putExtra("useraccount", "");
    	            intent.putExtra("messageid", "");
    	            intent.putExtra("message",  message);
    	            intent.putExtra("result", 0);
    	            intent.putExtra("ch_id", 0);
    	            intent.putExtra("ok1str", ok1Str);
    	            intent.putExtra("ok2str", ok2Str);
    	            intent.putExtra("cancelstr", cancelStr);
    	            intent.putExtra("editstr", editStr);
    	            intent.putExtra("labeleditstr", labelEditStr);
    	            intent.putExtra("editstr2", editStr2);
    	            intent.putExtra("labeleditstr2", labelEditStr2);
    	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_SINGLE_TOP );
    	            startActivityForResult(intent,callback_id);
 		   }
        
        /**
         * Exports the current settings on a worker thread as a scenario holding one scene with one
         * device record, filled from the static current_* fields. reportflag 0 sends it as a
         * template and any other value as a factory template. A success dialog appears only if the
         * reply names the same action with status "Done"; otherwise the failure dialog appears.
         * The spinner is shown before the send and hidden after the dialog is posted.
         */
        public void do_report_scene_template(final String scene_name,final int reportflag) {
        	 
 		       new Thread(new Runnable() {   
 		            public void run() {   

 		                // Spinner changes are posted to the UI thread. The null check inside the
 		                // runnable covers the activity going away before the post runs.
 		                if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {   
 		                    public void run()   // start actions in UI thread   
 		                    {
 		                    	
 		                    	if (getActivity()==null) return;
 		                        ProgressBar spinner= (ProgressBar) getActivity().findViewById(R.id.AirconAutomodeloadingProgress);
 		                	    if (spinner!=null) spinner.setVisibility(View.VISIBLE);
     	
 		                    		                        
 		                    }  
 		                    
 		                  }); 
 	      	    
 		    			    Lumani_Gw_Response replyMsg;   

 		    			    List<Scenario_Response> sendSceneResponseList = new ArrayList<Scenario_Response>();
 		    				Scenario_Response sendScenarioResponse = lumaniApp.new Scenario_Response();
 		    				List<Scene_Response> sendSceneList = new ArrayList<Scene_Response>();
 		    				Scene_Response sendScene;
 		    				List<devices_Response> sendDeviceList = new ArrayList<devices_Response>();
 		    				devices_Response sendDevice;
 		    				
 		    				
 		    		    	  String newID;
 		    		    	  
 		    			      SimpleDateFormat tDays = new SimpleDateFormat("yyyyMMddHHmmss"); 
 		    			      Date d1 = new Date();  
 		    			      String formatDate1 = tDays.format(d1);
 		    			      // Ids are a 14-digit yyyyMMddHHmmss timestamp followed by a
 		    			      // zero-padded counter. Counter 7 gives the suffix "007" and a
 		    			      // 17-character id. %03d only sets a minimum width, so counter 1000
 		    			      // gives four digits and an 18-character id.
 		    			      newID =  formatDate1 + String.format("%03d",idIndex++);
 		    			      
 		    			      
 	  	  				      sendScene = lumaniApp.new Scene_Response();
 	  	  				      sendScene.sceneid = newID;
 	  	  			          sendScene.scenename=scene_name;
 	  	  			          sendScene.action="4";
 	  	  			          sendScene.all="0";
 	  	  			          
 	  	  			          sendDevice = lumaniApp.new devices_Response();
 	  	  			            
 	  	  			            // The device record carries the same settings DoReportIR sends,
 	  	  			            // plus dev_type, but no deviceid. irenable and iriscool come from
 	  	  			            // the last confirmed reply rather than from parameters.
 	  	  			            sendDevice.irbind1=current_bind1_deviceid;
 	  	  			            sendDevice.irbind2=current_bind2_deviceid;
 	  	  			            
 	  	  			            sendDevice.irthermo=current_thermo_deviceid;
 	  	  			            sendDevice.irmeter=current_meter_deviceid;
 	  	  			            
 	  	  				        sendDevice.irauto=current_automode;
 	  	  			           
 	  	  			         
 	  	  				        sendDevice.irtemp=current_temp;
 	  	  				        sendDevice.irfan=current_fan;
 	  	  				        
 	  	  				        sendDevice.irbusytemp=current_busytemp;
 	  	  				        sendDevice.irsensortemp=current_sensortemp;
 	  	  				        sendDevice.irsilenttemp=current_silenttemp;
 	  	  				        
 	  	  				        
 	  	  				        sendDevice.irbusyfan=current_busyfan;
 	  	  				        sendDevice.irsensorfan=current_sensorfan;
 	  	  				        sendDevice.irsilentfan=current_silentfan;
 	  	  				        
 	  	  				        sendDevice.irsilentoff=current_silentoff;
 	  	  				        
 	  	  				        
 	  	  			           sendDevice.irsingle=current_irsingle;
 	  	  			            sendDevice.iriscool=current_iriscool;
 	  	  			            sendDevice.irenable=current_irenable;
 	  	  			            
 	  	  			            sendDevice.sleepmode=current_sleepmode;
 	  	  			            
 	  	  			            sendDevice.irgps=current_irgps;
 	  	  			            sendDevice.dev_type=current_dev_type;
 	  	  						sendDeviceList.add(sendDevice);
 	  	  			          
 	  	  			          sendScene.devices = sendDeviceList;               
 				      
 					          sendSceneList.add(sendScene);   
 					          
 					          sendScenarioResponse.sceneResponseList = sendSceneList;
 					          
 					          sendSceneResponseList.add(sendScenarioResponse);
 		    		      
 						      
 		    		        // result stays 0 unless the reply parses and matches. Invalid JSON, a
 		    		        // different action or any status other than "Done" therefore all end
 		    		        // in the failure dialog.
 		    		        int result=0;
 		    		        if (sendSceneResponseList.size()==0) ;
 		    		        else {
 		    		        	
 		    		        	
 		    		        	String temp;
 		    		        	String action;
 		    		        	
 		    		        	// reportflag 0 uses the template call and expects action
 		    		        	// "reportscenetemplate"; any other value uses the factory call and
 		    		        	// expects "reportscenefactory".
 		    		        	if (reportflag==0) {
 		    		        		action="reportscenetemplate";
 		    		        		temp=lumaniApp.SendReportSceneTemplateActionToServer(sendSceneResponseList,1);
 		    		        		
 		    		        	}
 		    		        	else {
 		    		        		action="reportscenefactory";
 		    		        		temp=lumaniApp.SendReportSceneFactoryActionToServer(sendSceneResponseList,1);
 		    		        		
 		    		        	}
 		    		        	
 		    		        	// If the fragment has lost its activity by the time the server
 		    		        	// answers, the thread returns here. In that case neither dialog is
 		    		        	// shown and the spinner is not hidden.
 		    		        	if (getActivity()==null) return;
 		    		        	
 						    
 		    		       		
 		    		       // The text is checked with isJSONValid before Gson parses it into the
 		    		       // reply classes.
 		    		       if (lumaniApp.isJSONValid(temp)) {
 							Gson gson = new Gson();
 							    replyMsg = gson.fromJson(temp, Lumani_Gw_Response.class);
 							    if ((replyMsg.lumaniResponse.action.compareTo(action) == 0)&&(replyMsg.lumaniResponse.status.compareTo("Done") == 0))

 							    {
 							    	result=1;
 							    }
 		    		       }
 		    		       
 		    		        	

 		    		        }
 	    		             
 		    		        
 		    		       // Dialogs have to be built on the UI thread, so each outcome is posted
 		    		       // through runOnUiThread from this worker thread.
 		    		       if (result==1) {
 							    if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {   
 				                    public void run()   // start actions in UI thread   
 				                    {
 				                    	
 							       new AlertDialog.Builder(getActivity())
 								   .setTitle(getString(R.string.Info))
 								   .setMessage(getString(R.string.SaveSceneTemplateSuccess))
 								   .setNegativeButton(getString(R.string.OK), null)
 								   .show();
 				                    }  
 				                    
 				                  });   
 						    
 		    		       }
 		    		       else {	
 						       if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {   
 			                    public void run()   // start actions in UI thread   
 			                    {
 			                    	
 			                    	
 			                      
 						       new AlertDialog.Builder(getActivity())
 								   .setTitle(getString(R.string.Info))
 								   .setMessage(getString(R.string.SaveSceneTemplateFail))
 								   .setNegativeButton(getString(R.string.OK), null)
 								   .show();
 			                    }  
 			                    
 			                  });   

 					    }
 		    		        
 		    		        
 	      	    
 	      	    
 		                // Hides the spinner after either outcome. It is skipped once the activity
 		                // is gone.
 		                if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {   
 		                    public void run()   // start actions in UI thread   
 		                    {
 		                   
 		                    	
 		                    	if (getActivity()==null) return;
 		                    	ProgressBar spinner= (ProgressBar)  getActivity().findViewById(R.id.AirconAutomodeloadingProgress);
 		                	    if (spinner!=null) spinner.setVisibility(View.INVISIBLE);
 		                   }
 		                  });   
 		        }   
 		    }).start();   

        }
        

		 /**
		  * Handles the chooser results (request codes 1 to 4, plus 11 and 12, which fill the same
		  * binding slots as 1 and 2) and the template-name prompt (103 and 104). skipStartRead is
		  * cleared first, so the next onStart does its normal read.
		  */
		 public void  onActivityResult(int requestCode, int resultCode, Intent data) {
		        skipStartRead=false;
		        // Nothing is done once the fragment has lost its activity, because getString and
		        // the widgets below depend on it.
		        if (getActivity()==null) return;
		        
		        switch(requestCode) {

		            case 1:
		            case 2:
		            case 3:
		            case 4:
		            case 11:
		            case 12:
		                 // Only RESULT_OK together with an extra result of 1 changes anything, so
		                 // a cancelled chooser leaves the slot as it was.
		                 if (resultCode == Activity.RESULT_OK) { 
		                     Bundle extras = data.getExtras();	                
		                     String message = extras.getString("message");
		                     String retItemName = extras.getString("retItemName");
		                     String retEdit = extras.getString("retEdit");
		                     int result = extras.getInt("result");         //传回处理结果
		                     if (result==1) {		
		                    	 
		                    	 String retDeviceid=null;
		                    	 // Maps the returned item name back to an id by scanning the list
		                    	 // the handler built; the first entry with that name wins. A
		                    	 // device entry (datatype 1) yields its deviceid, and any other
		                    	 // entry, such as the clear option, yields "". A null or empty
		                    	 // name, or no match, leaves retDeviceid null, so nothing is
		                    	 // stored. For example, picking "Clear This Binding" for request 2
		                    	 // stores "" in current_bind2_deviceid and shows "None".
		                    	 if (retItemName!=null) {
		                    		 if (retItemName.compareTo("")!=0) {
						                 for (int i =0; i <lumaniApp.singleselectlist_array.size(); i++) {
                                             if (lumaniApp.singleselectlist_array.get(i).name.compareTo(retItemName)==0) {
                                            	 if (lumaniApp.singleselectlist_array.get(i).datatype==1) {
                                                 retDeviceid=lumaniApp.singleselectlist_array.get(i).deviceid;
                                                 break;
                                            	 }
                                            	 else {
                                            		 retDeviceid="";
                                            		 break;
                                            	 }
						                 }
						                 }
					                 }
		                    	 }
		                    	 
		                    	 // Stores the id in the slot chosen by the request code and
		                    	 // refreshes that slot's label. getShowNameByDeviceid returns ""
		                    	 // when it finds no name, and that is shown as "None".
		                    	 if (retDeviceid!=null) {
		                    		 
		                    	       
		                    		 
		                    		 String deviceChangeDisplayName;
		                    		   if ((requestCode==11)||(requestCode==1)) {
		                    		        current_bind1_deviceid=retDeviceid;
		          	  			            
		          	  			            deviceChangeDisplayName=getShowNameByDeviceid(current_bind1_deviceid);
		          	  			            if (deviceChangeDisplayName.compareTo("")==0) deviceChangeDisplayName="None";
		          	  			            
		          		  			        airconautomode_textview_bind1.setText(deviceChangeDisplayName);
		                    		   }
		                    		   else if ((requestCode==12)||(requestCode==2)) {
		                    		        current_bind2_deviceid=retDeviceid;
		          	  			            
		          	  			            deviceChangeDisplayName=getShowNameByDeviceid(current_bind2_deviceid);
		          	  			            if (deviceChangeDisplayName.compareTo("")==0) deviceChangeDisplayName="None";
		          		  			        airconautomode_textview_bind2.setText(deviceChangeDisplayName);
		                    		   }
		                    		   else if (requestCode == 3) {
		                    			    current_thermo_deviceid=retDeviceid;
		                    			    deviceChangeDisplayName=getShowNameByDeviceid(current_thermo_deviceid);
		          	  			            if (deviceChangeDisplayName.compareTo("")==0) deviceChangeDisplayName="None";
			          		  			       airconautomode_textview_thermo.setText(deviceChangeDisplayName);
		                    		   }
		                    		   else if (requestCode == 4) {
		                    			    current_meter_deviceid=retDeviceid;
		                    			    deviceChangeDisplayName=getShowNameByDeviceid(current_meter_deviceid);
		          	  			            if (deviceChangeDisplayName.compareTo("")==0) deviceChangeDisplayName="None";
			                                airconautomode_textview_meter.setText(deviceChangeDisplayName);                      	   
			                            		
		                    		   }
		                    	 
               
		                    	 }
		                    	 
		                     }	                  
		                 }
		                 break;
		                 
		            // User template prompt. A non-empty typed name starts the export with
		            // reportflag 0; an empty name does nothing.
		            case 103:
		                 if (resultCode == Activity.RESULT_OK) { 
		                     Bundle extras = data.getExtras();	                
		                     String message = extras.getString("message");
		                     int result = extras.getInt("result");         //传回处理结果
		                     if (result==1) {	
		             	    
		                    	String edittext = extras.getString("retEdit"); 
		                    	if (edittext.compareTo("")!=0) {
	                           
		             	           do_report_scene_template(edittext,0);
	                            }
                               
		                     }
                        }
		                 break;
		            // Factory template prompt. Same as 103 but exports with reportflag 1.
		            case 104:
		                 if (resultCode == Activity.RESULT_OK) { 
		                     Bundle extras = data.getExtras();	                
		                     String message = extras.getString("message");
		                     int result = extras.getInt("result");         //传回处理结果
		                     if (result==1) {	
		             	    
		                    	String edittext = extras.getString("retEdit"); 
		                    	if (edittext.compareTo("")!=0) {
	                           
		             	           do_report_scene_template(edittext,1);
	                            }
                               
		                     }
                        }
		                 break;
		           default: break;
		        }
		    }
		    
		/**
		 * Scans the shared device list for the first entry with this id that has a gateway and
		 * returns that gateway's devicemac. It returns "" when no entry matches. The result
		 * addresses the bound device's own screen in onClick.
		 */
		public String getDevicemacByDeviceid(String input_deviceid) {
			String return_devicemac = "";
	  		int size=lumaniApp.aircon_automode_devices_array.size();
			int i;
			for (i=0;i<size;i++) {
				if ((lumaniApp.aircon_automode_devices_array.get(i).deviceid.compareTo(input_deviceid)==0)
						&&(lumaniApp.aircon_automode_devices_array.get(i).gw!=null)) {
					return_devicemac=lumaniApp.aircon_automode_devices_array.get(i).gw.devicemac;
					break;
				}
			}
			return return_devicemac;
		}
		
		/**
		 * Builds a label from the first list entry with this id, trying the entry's displayname,
		 * then its alias, then the id itself. A value counts only if it is non-null, not "N/A" and
		 * not empty, and the chosen value is followed by a space. For example, displayname "N/A"
		 * with alias "Hall" returns "Hall ". The result is "" when nothing matches or none of the
		 * three values qualifies.
		 */
		public String getShowNameByDeviceid(String input_deviceid) {

							String showName="";
	
							
							int size = lumaniApp.aircon_automode_devices_array.size();
							int i;
				  	
	
							
							for (i = 0; i < size; i++) {
								if (lumaniApp.aircon_automode_devices_array.get(i).deviceid.compareTo(input_deviceid)==0) {
									if ((lumaniApp.aircon_automode_devices_array.get(i).device.displayname!=null)
								     &&(lumaniApp.aircon_automode_devices_array.get(i).device.displayname.compareTo("N/A")!=0)
								     &&(lumaniApp.aircon_automode_devices_array.get(i).device.displayname.compareTo("")!=0)) showName=showName+lumaniApp.aircon_automode_devices_array.get(i).device.displayname+" ";
	                    							
									
									if ((showName.compareTo("")==0)
										&&(lumaniApp.aircon_automode_devices_array.get(i).device.alias!=null)
								     &&(lumaniApp.aircon_automode_devices_array.get(i).device.alias.compareTo("N/A")!=0)
								     &&(lumaniApp.aircon_automode_devices_array.get(i).device.alias.compareTo("")!=0)) showName=showName+lumaniApp.aircon_automode_devices_array.get(i).device.alias+" ";
									if ((showName.compareTo("")==0)
											&&(lumaniApp.aircon_automode_devices_array.get(i).deviceid!=null)
										     &&(lumaniApp.aircon_automode_devices_array.get(i).deviceid.compareTo("N/A")!=0)
										     &&(lumaniApp.aircon_automode_devices_array.get(i).deviceid.compareTo("")!=0)) showName=showName+lumaniApp.aircon_automode_devices_array.get(i).deviceid+" ";
                                    
									break;
								}
							}
			
					return showName;
				
				
				
		}
		    
		
		/**
		 * Worker-thread sequence started by onStart. It reads the edited device's record, then the
		 * device list used to name its bindings, then posts a redraw. The spinner is shown and
		 * hidden only when showprogress is 1. The fragment-running flag is checked before each
		 * spinner change, so a thread that outlives the fragment leaves those views alone.
		 */
		public void DoReadIRAndAllDevicesinThread(final int showerr, final int showprogress, final String listCmd, final String filterdeviceid, final String adjustmodel, final int maxcount, final String parameter){
			new Thread(new Runnable() {
			    public void run()
			    {
			    	if (showprogress==1) {
					    // This check runs only when the spinner is requested; with showprogress 0
					    // the reads go ahead without it.
					    if (lumaniApp.alreadyRunAirconAutomodeFragment==0) return;
			    		if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {   
		          		  @Override
		          		  public void run() {
						        if (getActivity()!=null) {
								ProgressBar spinner= (ProgressBar) getActivity().findViewById(R.id.AirconAutomodeloadingProgress);
		        		    	if (spinner!=null) spinner.setVisibility(View.VISIBLE);
					        }
								
		          		  }
		            		 });
			    	}
					// Both calls block on the network, which is why they run on this thread. Each
					// shows its own error dialog when showerr is 1, so a failing server can
					// produce two dialogs.
					DoReadIR(showerr);
					DoReadAllDevices(showerr,listCmd,filterdeviceid,adjustmodel,maxcount,parameter);
					
					// ShowView posts the redraw to the UI thread and does nothing if the activity
					// is already gone.
					ShowView();
	                
					if (lumaniApp.alreadyRunAirconAutomodeFragment==0) return;
			    	if (showprogress==1) {
			    		if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {   
		          		  @Override
		          		  public void run() {
						        if (getActivity()!=null) {
								ProgressBar spinner= (ProgressBar) getActivity().findViewById(R.id.AirconAutomodeloadingProgress);
		        		    	if (spinner!=null) spinner.setVisibility(View.INVISIBLE);
					        }
								
		          		  }
		            		 });
			    	}
					
			    }
			}).start();			
		}

		/**
		 * Same as DoReadIRAndAllDevicesinThread but reads only the device list. When MsgSignal is
		 * 1, it then posts a chooser request with callback_Id as the flag.
		 */
		public void DoReadAllDevicesinThread(final int showerr, final int showprogress,final int MsgSignal, final int callback_Id, final String listCmd, final String filterdeviceid, final String adjustmodel, final int maxcount, final String parameter){
			new Thread(new Runnable() {
			    public void run()
			    {

			    	if (showprogress==1) {
					    if (lumaniApp.alreadyRunAirconAutomodeFragment==0) return;
			    		if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {   
		          		  @Override
		          		  public void run() {
						        if (getActivity()!=null) {
								ProgressBar spinner= (ProgressBar) getActivity().findViewById(R.id.AirconAutomodeloadingProgress);
		        		    	if (spinner!=null) spinner.setVisibility(View.VISIBLE);
					        }
								
		          		  }
		            		 });
			    	}
					DoReadAllDevices(showerr,listCmd,filterdeviceid,adjustmodel,maxcount,parameter);
					
					ShowView();
	                
					// Sent after the list has been rebuilt, so the handler filters the fresh
					// entries.
					if (MsgSignal==1) {
						SendReadDevicesMessage(callback_Id);
					}
					
					if (lumaniApp.alreadyRunAirconAutomodeFragment==0) return;
			    	if (showprogress==1) {
			    		if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {   
		          		  @Override
		          		  public void run() {
						        if (getActivity()!=null) {
								ProgressBar spinner= (ProgressBar) getActivity().findViewById(R.id.AirconAutomodeloadingProgress);
		        		    	if (spinner!=null) spinner.setVisibility(View.INVISIBLE);
					        }
								
		          		  }
		            		 });
			    	}
					
			    }
			}).start();			
		}
		
		
		/**
		 * Blocking query for all devices, run on a worker thread, and only connectionKind 0 is
		 * handled. On a "query" reply with status "Done" and a non-empty gateway list, the shared
		 * device list is cleared and refilled with one entry per device that has an id. Each entry
		 * is named from the device and described from its gateway. On "Fail", the reply's result
		 * code is turned into a message, and when nothing was added and showerr is 1, a dialog
		 * shows the message or the NoDataFound text.
		 */
		public void DoReadAllDevices(final int showerr, final String listCmd, final String filterdeviceid, final String adjustmodel, final int maxcount, final String parameter) {

			
      	  String returnStr;
      	  
      	  
	      // Only listCmd, adjustmodel, maxcount and parameter come from the caller; the other
	      // arguments are fixed empty or zero values.
	      returnStr=lumaniApp.SendQueryActionToServer( listCmd,  "", 0.0, 0.0, "", adjustmodel, "", 0, maxcount, parameter) ;
        	    

  	    // The fragment may have been destroyed or detached while the request was in flight, and
  	    // getString below needs the activity.
  	    if (lumaniApp.alreadyRunAirconAutomodeFragment==0) return;
		    if (getActivity()==null) return;
	
		    int found=0; 
		    String message=getString(R.string.NoDataFound); 
		     
		     
	        if (lumaniApp.connectionKind==0) {
	        	
	        	
		            if (lumaniApp.isJSONValid(returnStr)) {
						Gson gson = new Gson();
						Lumani_Gw_Response response;
						
				        response = gson.fromJson(returnStr, Lumani_Gw_Response.class);
				       
				        // A reply that is null, lacks lumaniResponse or its action, or answers a
				        // different action is ignored. found then stays 0, so NoDataFound is shown
				        // when showerr is 1.
				        if ((response==null)|| (response.lumaniResponse==null)||(response.lumaniResponse.action==null)||(response.lumaniResponse.action.compareTo("query")!=0)) ;
				        else if (response.lumaniResponse.status.compareTo("Done")==0) {
				        	// An empty "Done" reply leaves the previous list untouched; the list
				        	// is cleared only when there are gateways to read.
				        	if ((response.gwResponseList == null) || (response.gwResponseList.size()==0)); 
				        	else {
				        		
				        		// The clear and each later add take the lock separately, each in
				        		// its own synchronized block.
				        		synchronized(lumaniApp.mutexAirConAutomodeList) {
				        		lumaniApp.aircon_automode_devices_array.clear();

				        		}
				        		
				        		for (int i=0;i<response.gwResponseList.size();i++) {
				        			         

				        			for ( int j=0;j<response.gwResponseList.get(i).devices.size();j++) {
				        				// Devices without an id are skipped entirely and never
				        				// enter the list.
				        				if (response.gwResponseList.get(i).devices.get(j).deviceid==null);
					               		else {
					               			int code;
					               			code=response.gwResponseList.get(i).devices.get(j).resultcode;
				                       		// Picks the message for this device. A device result
				                       		// code of 247 defers to the gateway's code when that
				                       		// code is non-zero; otherwise the device's own code is
				                       		// used. For example, device 247 with gateway 12
				                       		// resolves 12, and device 247 with gateway 0 resolves
				                       		// 247. The helper's text is used unless it is empty,
				                       		// in which case the matching resultstatus from the
				                       		// reply is taken.
				                       		if ((code==247)&&(response.gwResponseList.get(i).resultcode!=0)) {
				                       			code=response.gwResponseList.get(i).resultcode;
				                  			    message= lumaniApp.ReadStringByResultCodeOfSendCommandToServer(code);
				           					    if (message.compareTo("")==0)  message=response.gwResponseList.get(i).resultstatus;  
                         	                }
				                       	    else {
				                       			message= lumaniApp.ReadStringByResultCodeOfSendCommandToServer(code);
				           					    if (message.compareTo("")==0)  message=response.gwResponseList.get(i).devices.get(j).resultstatus;     
				                       	    }
				                       	    
					                       	
					           				// The entry name falls back from displayname to alias
					           				// to deviceid, taking the first value that is
					           				// non-null, not "N/A" and not empty, and adding a
					           				// trailing space. getShowNameByDeviceid applies the
					           				// same rule later to the stored device object.
					           				GwListArray tLightControl = new GwListArray();
					           				tLightControl.name="";
					           			    if ((response.gwResponseList.get(i).devices.get(j).displayname!=null)
          	            			    &&(response.gwResponseList.get(i).devices.get(j).displayname.compareTo("N/A")!=0)
          	            			    &&(response.gwResponseList.get(i).devices.get(j).displayname.compareTo("")!=0)) tLightControl.name=tLightControl.name+response.gwResponseList.get(i).devices.get(j).displayname+" ";                       	                           			                      	                    				                      	                    					                       	                    

          	            			    if ((tLightControl.name.compareTo("")==0)
          	            			    &&(response.gwResponseList.get(i).devices.get(j).alias!=null)
         	                          &&(response.gwResponseList.get(i).devices.get(j).alias.compareTo("N/A")!=0)
         	                          &&(response.gwResponseList.get(i).devices.get(j).alias.compareTo("")!=0)) tLightControl.name=tLightControl.name+response.gwResponseList.get(i).devices.get(j).alias+" ";
          	            			 
          	            			    if ((tLightControl.name.compareTo("")==0)
          	            			    	&&(response.gwResponseList.get(i).devices.get(j).deviceid!=null)
            	                          &&(response.gwResponseList.get(i).devices.get(j).deviceid.compareTo("N/A")!=0)
            	                          &&(response.gwResponseList.get(i).devices.get(j).deviceid.compareTo("")!=0)) tLightControl.name=tLightControl.name+response.gwResponseList.get(i).devices.get(j).deviceid+" ";
           				
          	            			    tLightControl.description="";
          	            			
      	            
                  			    // The description is the gateway's displayname, or its devicemac
                  			    // when the displayname is missing, "N/A" or empty, again followed
                  			    // by a space.
                  			    if ((response.gwResponseList.get(i).displayname!=null)&&(response.gwResponseList.get(i).displayname.compareTo("N/A")!=0)&&(response.gwResponseList.get(i).displayname.compareTo("")!=0)) tLightControl.description=tLightControl.description+response.gwResponseList.get(i).displayname+" ";
         					    if ((tLightControl.description.compareTo("")==0)&&(response.gwResponseList.get(i).devicemac!=null)&&(response.gwResponseList.get(i).devicemac.compareTo("N/A")!=0)&&(response.gwResponseList.get(i).devicemac.compareTo("")!=0)) tLightControl.description=tLightControl.description+response.gwResponseList.get(i).devicemac+" ";
                    					
                    					

          	            			    
          	            			    
          	            			    // The entry shares the reply's gateway object, and the
          	            			    // assignments that follow write to that same object.
          	            			    
	           				    									
     	                    	  			            tLightControl.gw = response.gwResponseList.get(i);
     	                    	  			         
				           					    	tLightControl.gw.devicemac=response.gwResponseList.get(i).devicemac;
				           					        tLightControl.gw.resultcode=response.gwResponseList.get(i).resultcode;
                       					            tLightControl.gw.resultstatus=response.gwResponseList.get(i).resultstatus;

                       					            tLightControl.deviceid=response.gwResponseList.get(i).devices.get(j).deviceid;
                       					            tLightControl.device=response.gwResponseList.get(i).devices.get(j);
                      					

                      					            tLightControl.resultcode=response.gwResponseList.get(i).devices.get(j).resultcode;
					           				    tLightControl.resultstatus=response.gwResponseList.get(i).devices.get(j).resultstatus;
                       					            
          	            			    // The entry is passed, along with listCmd, only after its
          	            			    // gw, device and result fields are set. The resulting
          	            			    // devicekind is what the handler's filter compares with 0,
          	            			    // 2 and 5.
          	            			    tLightControl.devicekind=lumaniApp.checkDeviceKind(tLightControl,listCmd);
          	            			    
          	            			    synchronized(lumaniApp.mutexAirConAutomodeList) {                            
					           				   lumaniApp.aircon_automode_devices_array.add(tLightControl);
					           				   found=1;
         	                            }
				           					}
				              		    }	
				        		    
				        		}
				        		
				        	}
				        	
				        }
				        else if (response.lumaniResponse.status.compareTo("Fail")==0) {
				        	// On "Fail", the top-level result code picks the message, falling back
				        	// to the reply's own message text when the helper returns "".
				        	int code;
										code=response.lumaniResponse.result;
				            message= lumaniApp.ReadStringByResultCodeOfSendCommandToServer(code);
		    			   if (message.compareTo("")==0)  message=response.lumaniResponse.message;  
		                }

				        // message is reassigned above, so the anonymous runnable cannot capture it
				        // directly; init copies it into a field before the runnable is posted.
				        if ((found==0)&&(showerr==1)) {
				        	if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
				        		int errcode;
				        		String msg;
				        		@Override
				        		public void run() {

				        			new AlertDialog.Builder(getActivity())
				        			.setTitle(getString(R.string.Info))
				        			.setMessage(msg)
				        			.setNegativeButton(getString(R.string.OK), null)
				        			.show();               

				        		}
				        		public Runnable init(String m,int ec) {
				        			this.msg=m;
				        			this.errcode=ec;
				        			return this;
				        		}
				        	}.init(  message, -1) );
				        }
				        else {
				        	if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
				        		String msg;
				        		@Override
				        		public void run() {

				        		}
				        		public Runnable init(String m) {
				        			this.msg=m;
				        			return this;
				        		}
				        	}.init(  message) );
				        }
		            }
		            else if (showerr==1) {
		            	// A reply that is not valid JSON is logged under the DEVTEST tag and
		            	// reported with the NoNetworkConnection text. That happens only when
		            	// showerr is 1.
		            	Log.d("DEVTEST", "DEVTEST:  server result: " + returnStr);
		            	if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
		            		@Override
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
		
		/**
		 * Worker-thread wrapper around DoReportIR: it shows the spinner if asked, sends the
		 * blocking report, then redraws from whatever the reply wrote into the current_* fields.
		 * Save passes null for both flags, and each toggle image passes "0" or "1" for one flag
		 * and null for the other.
		 */
		public void DoReportIRinThread(final int showerr, final int showprogress, final String iriscool, final String irenable) {

			new Thread(new Runnable() {
			    public void run()
			    {
			    	if (showprogress==1) {
					    if (lumaniApp.alreadyRunAirconAutomodeFragment==0) return;
			    		if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {   
		          		  @Override
		          		  public void run() {
						        if (getActivity()!=null) {
								ProgressBar spinner= (ProgressBar) getActivity().findViewById(R.id.AirconAutomodeloadingProgress);
		        		    	if (spinner!=null)  spinner.setVisibility(View.VISIBLE);
					        }
								
		          		  }
		            		 });
			    	}
			    	

		    			
		    			DoReportIR(showerr,iriscool,irenable);
		    					
		        	    
						ShowView();
		                
						if (lumaniApp.alreadyRunAirconAutomodeFragment==0) return;
						if (showprogress==1) {
				    		if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {   
			          		  @Override
			          		  public void run() {
							        if (getActivity()!=null) {
									ProgressBar spinner= (ProgressBar) getActivity().findViewById(R.id.AirconAutomodeloadingProgress);
			        		    	if (spinner!=null)  spinner.setVisibility(View.INVISIBLE);
						        }
									
			          		  }
			            		 });
				    	}
		
				    	
			    }
			}).start();
			 	
		}

		/**
		 * Sends the edited settings for indeviceid on indevicemac as a one-device report and, when
		 * the reply confirms it, reloads the current_* fields from that reply. The record is built
		 * from the static fields at call time, except irenable and iriscool, which come from the
		 * parameters.
		 */
		public void DoReportIR(int showerr, String iriscool, String irenable) {

           Gw_Response sendGw = lumaniApp.new Gw_Response(); 
           
           sendGw.devicemac=indevicemac;
           sendGw.devices=new ArrayList<devices_Response>();
           
           devices_Response sendDevices = lumaniApp.new devices_Response(); 
           
           sendDevices.deviceid=indeviceid;
           sendDevices.irtemp=current_temp;
           sendDevices.irbusytemp=current_busytemp;
           sendDevices.irsensortemp=current_sensortemp;
           sendDevices.irsilenttemp=current_silenttemp;
           sendDevices.irfan=current_fan;
           sendDevices.irbusyfan=current_busyfan;
           sendDevices.irsensorfan=current_sensorfan;
           sendDevices.irsilentfan=current_silentfan;
           sendDevices.irauto=current_automode;
           sendDevices.irsilentoff=current_silentoff;
           sendDevices.irbind1=current_bind1_deviceid;
           sendDevices.irbind2=current_bind2_deviceid;
           sendDevices.irthermo=current_thermo_deviceid;
           sendDevices.irmeter=current_meter_deviceid;
           sendDevices.irsingle=current_irsingle;
		   sendDevices.irenable=irenable;
		   sendDevices.iriscool=iriscool;
		   sendDevices.irgps=current_irgps;
		   sendDevices.sleepmode=current_sleepmode;
		   
		   sendGw.devices.add(sendDevices);                      
		   
		   String temp;
		   String action;
		   

			// Thermostats (inwhatkind "1") go through the thermostat report with action
			// "reportthermostat"; every other record goes through the IR report with "reportir".
			// inwhatkind must already be set by onCreateView.
			if (inwhatkind.compareTo("1")==0) {
				action="reportthermostat";
				temp = lumaniApp.SendReportThermostatActionToServer(sendGw, LumaniApp.THERMOSTAT_ADJUSTMODEL, "", "", "",  0);
				
			} 
			else {
				action="reportir";
			    temp=lumaniApp.SendReportIRActionToServer(sendGw,LumaniApp.IRC_ADJUSTMODEL,"", "", "",  0);

			}
		   
			

				// Returns without any dialog if the fragment has lost its activity during the
				// request.
				if (getActivity()==null) return;
				
				
			    int found=0;

			     String message=getString(R.string.NoDataFound); 
			     
			     
		        if (lumaniApp.connectionKind==0) {
		        	
		            if (lumaniApp.isJSONValid(temp)) {
							Gson gson = new Gson();
							Lumani_Gw_Response response;
							
					        response = gson.fromJson(temp, Lumani_Gw_Response.class);
					       
					        // The reply must echo the action chosen above; otherwise it is ignored
					        // and found stays 0.
					        if ((response==null)|| (response.lumaniResponse==null)||(response.lumaniResponse.action==null)||(response.lumaniResponse.action.compareTo(action)!=0)) ;
					        else if (response.lumaniResponse.status.compareTo("Done")==0) {
					        	if ((response.gwResponseList == null) || (response.gwResponseList.size()==0)); 
					        	else {
					        		for (int i=0;i<response.gwResponseList.size();i++) {
					        			         
					        			for ( int j=0;j<response.gwResponseList.get(i).devices.size();j++) {
					        				// Only the device whose id equals indeviceid is read.
					        				// The break ends the search within one gateway, but
					        				// later gateways are still scanned, so a later match
					        				// would overwrite the values again.
					        				if ((response.gwResponseList.get(i).devices.get(j).deviceid!=null)&&(response.gwResponseList.get(i).devices.get(j).deviceid.compareTo(indeviceid)==0)) {
					        					int code;
					               			    code=response.gwResponseList.get(i).devices.get(j).resultcode;
					               			    if ((code==247)&&(response.gwResponseList.get(i).resultcode!=0)) {
						               			    	code=response.gwResponseList.get(i).resultcode;
						                   			    message= lumaniApp.ReadStringByResultCodeOfSendCommandToServer(code);
						            				    if (message.compareTo("")==0)  message=response.gwResponseList.get(i).resultstatus;  
					               			    }
					               			    else {
						                   			    message= lumaniApp.ReadStringByResultCodeOfSendCommandToServer(code);
						 				    
							            				if (message.compareTo("")==0)  message=response.gwResponseList.get(i).devices.get(j).resultstatus; 
					               			    }
					               			    
					               			    
					               			  // Only code 0 copies values. Temperatures and fans
					               			  // keep their current value when the reply field is
					               			  // null or empty, and auto mode becomes "0" in that
					               			  // case; every other field is copied as is, so a
					               			  // missing field becomes null. For example, irtemp ""
					               			  // leaves current_temp at "24", but a missing irbind1
					               			  // sets current_bind1_deviceid to null.
					               			  if (code==0) {   

										          
										          	   
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irtemp!=null)&&(response.gwResponseList.get(i).devices.get(j).irtemp.compareTo("")!=0)) current_temp=response.gwResponseList.get(i).devices.get(j).irtemp;
								                       	    
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irbusytemp!=null)&&(response.gwResponseList.get(i).devices.get(j).irbusytemp.compareTo("")!=0)) current_busytemp=response.gwResponseList.get(i).devices.get(j).irbusytemp;
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irsensortemp!=null)&&(response.gwResponseList.get(i).devices.get(j).irsensortemp.compareTo("")!=0)) current_sensortemp=response.gwResponseList.get(i).devices.get(j).irsensortemp;
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irsilenttemp!=null)&&(response.gwResponseList.get(i).devices.get(j).irsilenttemp.compareTo("")!=0)) current_silenttemp=response.gwResponseList.get(i).devices.get(j).irsilenttemp;
								                       	    
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irfan!=null)&&(response.gwResponseList.get(i).devices.get(j).irfan.compareTo("")!=0)) current_fan=response.gwResponseList.get(i).devices.get(j).irfan;				                       	    
								                       	    
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irbusyfan!=null)&&(response.gwResponseList.get(i).devices.get(j).irbusyfan.compareTo("")!=0)) current_busyfan=response.gwResponseList.get(i).devices.get(j).irbusyfan;
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irsensorfan!=null)&&(response.gwResponseList.get(i).devices.get(j).irsensorfan.compareTo("")!=0)) current_sensorfan=response.gwResponseList.get(i).devices.get(j).irsensorfan;
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irsilentfan!=null)&&(response.gwResponseList.get(i).devices.get(j).irsilentfan.compareTo("")!=0)) current_silentfan=response.gwResponseList.get(i).devices.get(j).irsilentfan;
								                       	    
								                       	   
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irauto!=null)&&(response.gwResponseList.get(i).devices.get(j).irauto.compareTo("")!=0)) current_automode=response.gwResponseList.get(i).devices.get(j).irauto;
								                       	    else current_automode="0";
										          	    
							                       	    current_silentoff=response.gwResponseList.get(i).devices.get(j).irsilentoff;
										          	    

											        	    current_bind1_deviceid=response.gwResponseList.get(i).devices.get(j).irbind1;
											        	    current_bind2_deviceid=response.gwResponseList.get(i).devices.get(j).irbind2;
											        	    current_thermo_deviceid=response.gwResponseList.get(i).devices.get(j).irthermo;
											        	    current_meter_deviceid=response.gwResponseList.get(i).devices.get(j).irmeter;
						  		
										        	    current_irsetdone=response.gwResponseList.get(i).devices.get(j).irsetdone;  
										        	    
										        	    current_irsingle=response.gwResponseList.get(i).devices.get(j).irsingle;
														
										        	    current_irenable=response.gwResponseList.get(i).devices.get(j).irenable;
												          
											        	current_iriscool=response.gwResponseList.get(i).devices.get(j).iriscool;
												       
											        	current_irgps=response.gwResponseList.get(i).devices.get(j).irgps;
											        	current_sleepmode=response.gwResponseList.get(i).devices.get(j).sleepmode;
											        	
											        	current_dev_type=response.gwResponseList.get(i).devices.get(j).dev_type;
											        	
											        	found=1;
							  			    }
											    
					        				break;
					        				}
					        			}
					        			
					        		}
					        		
					        	}
					        	
					        }
					        else if (response.lumaniResponse.status.compareTo("Fail")==0) {
					        	// A "Fail" status is reported the same way as in DoReadAllDevices,
					        	// by the top-level result code or the reply's message text.
					        	int code;
								code=response.lumaniResponse.result;
					            message= lumaniApp.ReadStringByResultCodeOfSendCommandToServer(code);
					            if (message.compareTo("")==0)  message=response.lumaniResponse.message;  
			                }

					        // found stays 0 when the device is absent, its code is non-zero or the
					        // reply was rejected above. With showerr 1, the last chosen message,
					        // or NoDataFound, is then shown.
					        if ((found==0)&&(showerr==1)) {
					        	if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
					        		int errcode;
					        		String msg;
					        		@Override
					        		public void run() {

					        			new AlertDialog.Builder(getActivity())
					        			.setTitle(getString(R.string.Info))
					        			.setMessage(msg)
					        			.setNegativeButton(getString(R.string.OK), null)
					        			.show();               

					        		}
					        		public Runnable init(String m,int ec) {
					        			this.msg=m;
					        			this.errcode=ec;
					        			return this;
					        		}
					        	}.init(  message, -1) );
					        }
					        else {
					        	if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
					        		String msg;
					        		@Override
					        		public void run() {

					        		}
					        		public Runnable init(String m) {
					        			this.msg=m;
					        			return this;
					        		}
					        	}.init(  message) );
					        }
			            }
		            else if (showerr==1) {
		            	Log.d("DEVTEST", "DEVTEST:  server result: " + temp);
		            	if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
		            		@Override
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
		
		/**
		 * Worker-thread wrapper that rereads the record with DoReadIR and posts a redraw. It has
		 * the same spinner and fragment-running checks as the other wrappers.
		 */
		public void DoReadIRinThread(final int showerr, final int showprogress) {

			new Thread(new Runnable() {
			    public void run()
			    {
			    	if (showprogress==1) {
					    if (lumaniApp.alreadyRunAirconAutomodeFragment==0) return;
			    		if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {   
		          		  @Override
		          		  public void run() {
						        if (getActivity()!=null) {
								ProgressBar spinner= (ProgressBar) getActivity().findViewById(R.id.AirconAutomodeloadingProgress);
		        		    	if (spinner!=null)  spinner.setVisibility(View.VISIBLE);
					        }
								
		          		  }
		            		 });
			    	}
			    	

		    			
		    			DoReadIR(showerr);
		    					
		        	    
						ShowView();
		                
						if (lumaniApp.alreadyRunAirconAutomodeFragment==0) return;
						if (showprogress==1) {
				    		if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {   
			          		  @Override
			          		  public void run() {
							        if (getActivity()!=null) {
									ProgressBar spinner= (ProgressBar) getActivity().findViewById(R.id.AirconAutomodeloadingProgress);
			        		    	if (spinner!=null)  spinner.setVisibility(View.INVISIBLE);
						        }
									
			          		  }
			            		 });
				    	}
		
				    	
			    }
			}).start();
			 	
		}
		
		/**
		 * Reads the single edited device from the server, passing indevicemac and indeviceid, and
		 * fills the current_* fields used by ShowViewInUI, the report paths and the save checks.
		 * Reply handling matches DoReportIR except for one extra rule on the message text.
		 */
		public void DoReadIR(int showerr) {

        
            
		   String temp;
		   String action;
		    
			// Thermostats use the thermostat list and expect action "listthermostat"; any other
			// record uses the IR list and expects "listir".
			if (inwhatkind.compareTo("1")==0) {
				action="listthermostat";
				temp=lumaniApp.SendListThermostatActionToServer("listthermostat","",indevicemac, indeviceid, 0, LumaniApp.THERMOSTAT_ADJUSTMODEL, 0,0,"");
				
			} 
			else {
				action="listir";
				temp=lumaniApp.SendListIRActionToServer("listir","",indevicemac, indeviceid, 0, LumaniApp.IRC_ADJUSTMODEL, 0,0,"");

			}



				if (getActivity()==null) return;
				
			    int found=0;

			     String message=getString(R.string.NoDataFound); 
			     
			     
		        if (lumaniApp.connectionKind==0) {
		        	
		            if (lumaniApp.isJSONValid(temp)) {
							Gson gson = new Gson();
							Lumani_Gw_Response response;
							
					        response = gson.fromJson(temp, Lumani_Gw_Response.class);
					       
					        if ((response==null)|| (response.lumaniResponse==null)||(response.lumaniResponse.action==null)||(response.lumaniResponse.action.compareTo(action)!=0)) ;
					        else if (response.lumaniResponse.status.compareTo("Done")==0) {
					        	if ((response.gwResponseList == null) || (response.gwResponseList.size()==0)); 
					        	else {
					        		for (int i=0;i<response.gwResponseList.size();i++) {
					        			         
					        			for ( int j=0;j<response.gwResponseList.get(i).devices.size();j++) {
					        				if ((response.gwResponseList.get(i).devices.get(j).deviceid!=null)&&(response.gwResponseList.get(i).devices.get(j).deviceid.compareTo(indeviceid)==0)) {
					        					int code;
					               			    code=response.gwResponseList.get(i).devices.get(j).resultcode;
					               			    if ((code==247)&&(response.gwResponseList.get(i).resultcode!=0)) {
						               			    	code=response.gwResponseList.get(i).resultcode;
						                   			    message= lumaniApp.ReadStringByResultCodeOfSendCommandToServer(code);
						            				    if (message.compareTo("")==0)  message=response.gwResponseList.get(i).resultstatus;  
					               			    }
					               			    else {
						                   			    message= lumaniApp.ReadStringByResultCodeOfSendCommandToServer(code);
						 				    
							            				if (message.compareTo("")==0)  message=response.gwResponseList.get(i).devices.get(j).resultstatus; 
					               			    }
					               			    
					               			    // an empty IR list still counts as a valid reply
					               			    if (message.compareTo("No irlist item")==0) {
					           					    // The test is on the resolved text, so it matches
					           					    // only when the helper text or, failing that, the
					           					    // reply's resultstatus is exactly that string. The
					           					    // read then goes on as for code 0.
					           					    code=0;
					           					}
					                       	    
					               			  // Same copy rules as in DoReportIR: temperatures and
					               			  // fans are copied only when non-empty, auto mode
					               			  // defaults to "0", and everything else is copied as
					               			  // is.
					               			  if (code==0) {   

										          
										          	   
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irtemp!=null)&&(response.gwResponseList.get(i).devices.get(j).irtemp.compareTo("")!=0)) current_temp=response.gwResponseList.get(i).devices.get(j).irtemp;
								                       	    
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irbusytemp!=null)&&(response.gwResponseList.get(i).devices.get(j).irbusytemp.compareTo("")!=0)) current_busytemp=response.gwResponseList.get(i).devices.get(j).irbusytemp;
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irsensortemp!=null)&&(response.gwResponseList.get(i).devices.get(j).irsensortemp.compareTo("")!=0)) current_sensortemp=response.gwResponseList.get(i).devices.get(j).irsensortemp;
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irsilenttemp!=null)&&(response.gwResponseList.get(i).devices.get(j).irsilenttemp.compareTo("")!=0)) current_silenttemp=response.gwResponseList.get(i).devices.get(j).irsilenttemp;
								                       	    
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irfan!=null)&&(response.gwResponseList.get(i).devices.get(j).irfan.compareTo("")!=0)) current_fan=response.gwResponseList.get(i).devices.get(j).irfan;				                       	    
								                       	    
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irbusyfan!=null)&&(response.gwResponseList.get(i).devices.get(j).irbusyfan.compareTo("")!=0)) current_busyfan=response.gwResponseList.get(i).devices.get(j).irbusyfan;
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irsensorfan!=null)&&(response.gwResponseList.get(i).devices.get(j).irsensorfan.compareTo("")!=0)) current_sensorfan=response.gwResponseList.get(i).devices.get(j).irsensorfan;
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irsilentfan!=null)&&(response.gwResponseList.get(i).devices.get(j).irsilentfan.compareTo("")!=0)) current_silentfan=response.gwResponseList.get(i).devices.get(j).irsilentfan;
								                       	    
								                       	   
								                       	    if ((response.gwResponseList.get(i).devices.get(j).irauto!=null)&&(response.gwResponseList.get(i).devices.get(j).irauto.compareTo("")!=0)) current_automode=response.gwResponseList.get(i).devices.get(j).irauto;
								                       	    else current_automode="0";
										          	    
							                       	    current_silentoff=response.gwResponseList.get(i).devices.get(j).irsilentoff;
										          	    

											        	    current_bind1_deviceid=response.gwResponseList.get(i).devices.get(j).irbind1;
											        	    current_bind2_deviceid=response.gwResponseList.get(i).devices.get(j).irbind2;
											        	    current_thermo_deviceid=response.gwResponseList.get(i).devices.get(j).irthermo;
											        	    current_meter_deviceid=response.gwResponseList.get(i).devices.get(j).irmeter;
						  		
										        	    current_irsetdone=response.gwResponseList.get(i).devices.get(j).irsetdone;  
										        	    
										        	    current_irsingle=response.gwResponseList.get(i).devices.get(j).irsingle;
														
										        	    current_irenable=response.gwResponseList.get(i).devices.get(j).irenable;
												          
											        	current_iriscool=response.gwResponseList.get(i).devices.get(j).iriscool;
												       
											        	current_irgps=response.gwResponseList.get(i).devices.get(j).irgps;
											        	current_sleepmode=response.gwResponseList.get(i).devices.get(j).sleepmode;
											        	
											        	current_dev_type=response.gwResponseList.get(i).devices.get(j).dev_type;
											        	
											        	found=1;
							  			    }
											    
					        				break;
					        				}
					        			}
					        			
					        		}
					        		
					        	}
					        	
					        }
					        else if (response.lumaniResponse.status.compareTo("Fail")==0) {
					        	// A "Fail" status picks its message from the top-level result
					        	// code, with the reply's message text as fallback.
					        	int code;
								code=response.lumaniResponse.result;
					            message= lumaniApp.ReadStringByResultCodeOfSendCommandToServer(code);
					            if (message.compareTo("")==0)  message=response.lumaniResponse.message;  
			                }

					        // With showerr 1, a missing device, a non-zero code or a rejected
					        // reply leads to this dialog.
					        if ((found==0)&&(showerr==1)) {
					        	if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
					        		int errcode;
					        		String msg;
					        		@Override
					        		public void run() {

					        			new AlertDialog.Builder(getActivity())
					        			.setTitle(getString(R.string.Info))
					        			.setMessage(msg)
					        			.setNegativeButton(getString(R.string.OK), null)
					        			.show();               

					        		}
					        		public Runnable init(String m,int ec) {
					        			this.msg=m;
					        			this.errcode=ec;
					        			return this;
					        		}
					        	}.init(  message, -1) );
					        }
					        else {
					        	if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
					        		String msg;
					        		@Override
					        		public void run() {

					        		}
					        		public Runnable init(String m) {
					        			this.msg=m;
					        			return this;
					        		}
					        	}.init(  message) );
					        }
			            }
		            else if (showerr==1) {
		            	// Same invalid-reply path as the other read: the reply is logged, and a
		            	// dialog with the NoNetworkConnection text is shown.
		            	Log.d("DEVTEST", "DEVTEST:  server result: " + temp);
		            	if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
		            		@Override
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
		

    /**
     * Copies the static fields into the widgets and must run on the UI thread, which ShowView
     * arranges. A null or empty temperature, fan or checkbox field leaves its widget as it was.
     * Bindings always get a name or "None", and the GPS checkbox and the two toggle images are
     * always set.
     */
    public void ShowViewInUI() {


        String degreesign="\u00b0C";
        // Only a thermostat of dev_type 3 shows °F; for example, current_temp "72" then reads
        // "72°F". An IR record shows °C.
        if ((inwhatkind.compareTo("1")==0)&&(current_dev_type==3)) degreesign="\u00b0F";
        
        if ((current_temp!=null)&&(current_temp.compareTo("")!=0)) {
				       
     	    airconautomode_textview_temp.setText(current_temp+degreesign);
		    
        }
        
        if ((current_busytemp!=null)&&(current_busytemp.compareTo("")!=0)) {
				       
     	    airconautomode_textview_busytemp.setText(current_busytemp+degreesign);
		    
        }
        
        if ((current_sensortemp!=null)&&(current_sensortemp.compareTo("")!=0)) {
				       
     	    airconautomode_textview_sensortemp.setText(current_sensortemp+degreesign);
		    
        }
        
        if ((current_silenttemp!=null)&&(current_silenttemp.compareTo("")!=0)) {
				       
     	    airconautomode_textview_silenttemp.setText(current_silenttemp+degreesign);
		    
        }
        

        if ((current_fan!=null)&&(current_fan.compareTo("")!=0)) {
				       
        	   // A fan value of "0" is shown as "Auto", matching the first entry of the fan
        	   // picker; other values are shown as stored.
        	   if (current_fan.compareTo("0")==0) airconautomode_textview_fan.setText("Auto");
			   else  airconautomode_textview_fan.setText(current_fan);
        	
		    
        }
        
        if ((current_busyfan!=null)&&(current_busyfan.compareTo("")!=0)) {
				       
     	    if (current_busyfan.compareTo("0")==0) airconautomode_textview_busyfan.setText("Auto");
			else airconautomode_textview_busyfan.setText(current_busyfan);
		    
        }
        
        
        if ((current_sensorfan!=null)&&(current_sensorfan.compareTo("")!=0)) {
				       
     	    if (current_sensorfan.compareTo("0")==0) airconautomode_textview_sensorfan.setText("Auto");
			else airconautomode_textview_sensorfan.setText(current_sensorfan);
		    
        }
        
        if ((current_silentfan!=null)&&(current_silentfan.compareTo("")!=0)) {
				       
     	    if (current_silentfan.compareTo("0")==0) airconautomode_textview_silentfan.setText("Auto");
			else airconautomode_textview_silentfan.setText(current_silentfan);
		    
        }
        
        if ((current_automode!=null)&&(current_automode.compareTo("")!=0)) {
			       
        	  // setChecked fires the checkbox listener only when the state actually changes. The
        	  // explicit setAutoButtonEnable call keeps the enabled cells right when the state
        	  // does not change.
        	  if (current_automode.compareTo("1")==0) {
        		  airconautomode_checkBox_auto.setChecked(true);
        		  setAutoButtonEnable(true);
        	  }
	    	  else {
	    		      airconautomode_checkBox_auto.setChecked(false); 
	    		      setAutoButtonEnable(false);
	    	      }
            
        }
        
        // Checked only for "1"; any other non-empty value unchecks the box.
        if ((current_silentoff!=null)&&(current_silentoff.compareTo("")!=0)) {
		       
        	  if (current_silentoff.compareTo("1")==0) {
        		  airconautomode_checkBox_off.setChecked(true);
        		 
        	  }
	    	  else {
	    		      airconautomode_checkBox_off.setChecked(false); 
	    		
	    	      }
        }
        
        if ((current_sleepmode!=null)&&(current_sleepmode.compareTo("")!=0)) {
		       
      	  if (current_sleepmode.compareTo("1")==0) {
      		  airconautomode_checkBox_sleep.setChecked(true);
      		 
      	  }
	    	  else {
	    		  airconautomode_checkBox_sleep.setChecked(false); 
	    		
	    	      }
      }
        
        
        // A set binding shows the name found in the device list, which is "" when the id is not
        // listed. An unset binding shows "None".
        if ((current_bind1_deviceid!=null)&&(current_bind1_deviceid.compareTo("")!=0)) {
				       
     	    String showNameString = getShowNameByDeviceid(current_bind1_deviceid);
			airconautomode_textview_bind1.setText(showNameString);
		    
        }
		else {
				airconautomode_textview_bind1.setText("None");
		}
        

        if ((current_bind2_deviceid!=null)&&(current_bind2_deviceid.compareTo("")!=0)) {
				       
     	    String showNameString = getShowNameByDeviceid(current_bind2_deviceid);
			airconautomode_textview_bind2.setText(showNameString);
		    
        }
		else {
				airconautomode_textview_bind2.setText("None");
		}
        

        if ((current_thermo_deviceid!=null)&&(current_thermo_deviceid.compareTo("")!=0)) {
				       
     	    String showNameString = getShowNameByDeviceid(current_thermo_deviceid);
			airconautomode_textview_thermo.setText(showNameString);
		    
        }
		else {
				airconautomode_textview_thermo.setText("None");
		}
        
        if ((current_meter_deviceid!=null)&&(current_meter_deviceid.compareTo("")!=0)) {
				       
     	    String showNameString = getShowNameByDeviceid(current_meter_deviceid);
			airconautomode_textview_meter.setText(showNameString);
		    
        }
		else {
				airconautomode_textview_meter.setText("None");
		}
        
        if (inwhatkind.compareTo("1")==0) {
        	// Needs an attached activity. ShowView checks for one before posting and again when the
        	// posted runnable runs.
        	if (current_dev_type==3)  (  (TextView) getActivity().findViewById(R.id.airconautomode_textview000_11) ).setText("Lake");
      	    else  (  (TextView) getActivity().findViewById(R.id.airconautomode_textview000_11) ).setText("Breath");
        }
        else {
		    // IR records show the setup image, which is ir_r when current_irsetdone is "1" and
		    // ir_g otherwise.
		    ImageView image_w = (ImageView) getView().findViewById(R.id.airconautomode_image_1);
		    
		    if ((current_irsetdone!=null)&&(current_irsetdone.compareTo("1")==0))  image_w.setImageDrawable(getResources().getDrawable(R.drawable.ir_r));  
			else image_w.setImageDrawable(getResources().getDrawable(R.drawable.ir_g));
	    
			
        }
        
	    // The power image follows current_irenable and the mode image follows current_iriscool,
	    // both tested against "1". Tapping either image (see onActivityCreated) sends the opposite
	    // value.
	    ImageView image_w = (ImageView) getView().findViewById(R.id.airconautomode_image_2);
	    
	    if ((current_irenable!=null)&&(current_irenable.compareTo("1")==0)) {
	    	   image_w.setImageDrawable(getResources().getDrawable(R.drawable.onoff_r));  
				
		  }
		else {
		    	   image_w.setImageDrawable(getResources().getDrawable(R.drawable.onoff_g));  
				
		}
		
	    image_w = (ImageView) getView().findViewById(R.id.airconautomode_image_3);
	    if ((current_iriscool!=null)&&(current_iriscool.compareTo("1")==0)) {
	    	   image_w.setImageDrawable(getResources().getDrawable(R.drawable.heater));  
				
		  }
		else {
	  	    	   image_w.setImageDrawable(getResources().getDrawable(R.drawable.cooler));  
				
		}
	    
	    // The GPS checkbox listener writes the same value back to current_irgps.
	    if (current_irgps==1) airconautomode_checkBox_gps.setChecked(true);
	    else  airconautomode_checkBox_gps.setChecked(false);

    }
    /**
     * Lets the worker-thread readers request a redraw by posting ShowViewInUI to the UI thread.
     * The activity is checked before posting, and the activity and view are checked again when the
     * runnable runs, because the fragment may be torn down in between.
     */
    public void ShowView() {

        if (getActivity()==null) {
		     return;
	    }
        getActivity().runOnUiThread(new Runnable() {

            public void run() {
            	if ((getActivity()==null)||(getView()==null)) return;
            	ShowViewInUI();
            }
         });
		 
		
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	/**
	 * Handles taps on the buttons and value cells. Buttons finish the activity, queue a chooser
	 * request, or validate and send; value cells open a picker or the bound device's own screen.
	 */
	@Override
	public void onClick(View v) {
		int i,iSize,c;
		String[] sarray;
		switch (v.getId()) {
		case R.id.airconautomode_button_cancel:
			getActivity().finish();
			break;
		case R.id.airconautomode_button_thermo:
			
			  // Flags 3, 4, 1 and 2 pick the device filter in the handler and the request code
			  // under which the result is stored.
			  SendReadDevicesMessage(3);
			  
			break;
		case R.id.airconautomode_button_meter:

			  SendReadDevicesMessage(4);
		    
		    break;
		case R.id.airconautomode_button_bind1:

			  SendReadDevicesMessage(1);
		   
		    break;
		case R.id.airconautomode_button_bind2:

			  SendReadDevicesMessage(2);
		   
		    break;
		case R.id.airconautomode_button_save: {
	        		  

			            	// Manual mode needs a manual temperature. Auto mode needs busy, sensor
			            	// and silent temperatures and at least one non-empty binding. For
			            	// example, automode "1" with all temperatures set, bind1 "" and bind2
			            	// null fails with NeedForIrAuto; with bind2 set to "D2" the settings
			            	// are sent. Fans, thermostat and meter are not checked.
			            	if (((current_automode==null)||(current_automode.compareTo("1")!=0))&&((current_temp==null)||(current_temp.compareTo("")==0))) { 
			            		new AlertDialog.Builder(getActivity())
						             .setTitle(getString(R.string.Warning))
						             .setMessage(getString(R.string.NeedForIrNonAuto))
						             .setNegativeButton(getString(R.string.OK), null)
						             .show();
					            
			            	}
			            	else if ((current_automode!=null)&&(current_automode.compareTo("1")==0)&&((current_busytemp==null)  
			            			                                             ||(current_busytemp.compareTo("")==0)
			            			                                             ||(current_sensortemp==null)
			            			                                             ||(current_sensortemp.compareTo("")==0)
			            			                                             ||(current_silenttemp==null)
			            			                                             ||(current_silenttemp.compareTo("")==0)
			            			                                             ||((current_bind1_deviceid==null)
			            			                                            		 &&(current_bind2_deviceid==null)
			            			                                		        )

			            			                                             ||
			            			                                             (((current_bind1_deviceid==null)
			            			                                            		 ||(current_bind1_deviceid.compareTo("")==0)
			            			                                            		 )
			            			                                            	 
			            			                                             &&((current_bind2_deviceid==null)
			            			                                            		 ||(current_bind2_deviceid.compareTo("")==0)
				            			                                		 )
				            			                                		 
			            			                                       ))) { 
			            		new AlertDialog.Builder(getActivity())
					             .setTitle(getString(R.string.Warning))
					             .setMessage(getString(R.string.NeedForIrAuto))
					             .setNegativeButton(getString(R.string.OK), null)
					             .show();
			            	}
			            	else DoReportIRinThread(1,1,null,null);
	        		  
	        		  
		    break;
		}
		case R.id.airconautomode_textview_temp: {
              
              

			  // Temperature picker. It offers 15 Celsius entries from 18 to 32, or 27 entries from
			  // 64 to 90 when current_dev_type is 3. The chosen index maps back by the same
			  // offset, so index 3 stores "21" and index 10 on type 3 stores "74". Only the number
			  // is stored; the sign is just for display.
			  iSize = 15;
			  
              String degreesign="\u00b0C";
              if ((inwhatkind.compareTo("1")==0)&&(current_dev_type==3)) degreesign="\u00b0F";
              
              if (current_dev_type==3) iSize = 27;

				sarray = new String[iSize];
				c = 0;
				for (i = 0; i < sarray.length; i++) {
				  if (current_dev_type==3) {
				    sarray[c] = String.valueOf(i+64)+degreesign;
				  }
				  else {
				    sarray[c] = String.valueOf(i+18)+degreesign;
				  }
					c++;
				}



	            final String fdegreesign=degreesign;
				
				new AlertDialog.Builder(getActivity())
	    			.setTitle(getString(R.string.Select))
					.setItems(
							sarray,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									if (current_dev_type==3) {
										current_temp = String.valueOf(which+64);
			            				 
									}
									else {
									   current_temp = String.valueOf(which+18);
									}
                					// The shown text uses the sign worked out when the dialog
                					// opened.
                					airconautomode_textview_temp.setText(current_temp+fdegreesign);

								}
							}).show();
				
				break;
			}
			
		// Same picker as the manual temperature, writing current_busytemp instead.
		case R.id.airconautomode_textview_busytemp: {
              
              

			  iSize = 15;
			  
              String degreesign="\u00b0C";
              if ((inwhatkind.compareTo("1")==0)&&(current_dev_type==3)) degreesign="\u00b0F";
              
              if (current_dev_type==3) iSize = 27;

				sarray = new String[iSize];
				c = 0;
				for (i = 0; i < sarray.length; i++) {
				  if (current_dev_type==3) {
				    sarray[c] = String.valueOf(i+64)+degreesign;
				  }
				  else {
				    sarray[c] = String.valueOf(i+18)+degreesign;
				  }
					c++;
				}



	            final String fdegreesign=degreesign;
				
				new AlertDialog.Builder(getActivity())
	    			.setTitle(getString(R.string.Select))
					.setItems(
							sarray,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									if (current_dev_type==3) {
										current_busytemp = String.valueOf(which+64);
			            				 
									}
									else {
										current_busytemp = String.valueOf(which+18);
									}
                					airconautomode_textview_busytemp.setText(current_busytemp+fdegreesign);

								}
							}).show();
				
				break;
			}
			
		// Same picker, writing current_sensortemp.
		case R.id.airconautomode_textview_sensortemp: {
              
              

			  iSize = 15;
			  
              String degreesign="\u00b0C";
              if ((inwhatkind.compareTo("1")==0)&&(current_dev_type==3)) degreesign="\u00b0F";
              
              if (current_dev_type==3) iSize = 27;

				sarray = new String[iSize];
				c = 0;
				for (i = 0; i < sarray.length; i++) {
				  if (current_dev_type==3) {
				    sarray[c] = String.valueOf(i+64)+degreesign;
				  }
				  else {
				    sarray[c] = String.valueOf(i+18)+degreesign;
				  }
					c++;
				}



	            final String fdegreesign=degreesign;
				
				new AlertDialog.Builder(getActivity())
	    			.setTitle(getString(R.string.Select))
					.setItems(
							sarray,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									if (current_dev_type==3) {
										current_sensortemp = String.valueOf(which+64);
			            				 
									}
									else {
										   current_sensortemp = String.valueOf(which+18);
									}
                					airconautomode_textview_sensortemp.setText(current_sensortemp+fdegreesign);

								}
							}).show();
				
				break;
			}
			
			
		// Same picker, writing current_silenttemp.
		case R.id.airconautomode_textview_silenttemp: {
              
              

			  iSize = 15;
			  
              String degreesign="\u00b0C";
              if ((inwhatkind.compareTo("1")==0)&&(current_dev_type==3)) degreesign="\u00b0F";
              
              if (current_dev_type==3) iSize = 27;

				sarray = new String[iSize];
				c = 0;
				for (i = 0; i < sarray.length; i++) {
				  if (current_dev_type==3) {
				    sarray[c] = String.valueOf(i+64)+degreesign;
				  }
				  else {
				    sarray[c] = String.valueOf(i+18)+degreesign;
				  }
					c++;
				}



	            final String fdegreesign=degreesign;
				
				new AlertDialog.Builder(getActivity())
	    			.setTitle(getString(R.string.Select))
					.setItems(
							sarray,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									if (current_dev_type==3) {
										current_silenttemp = String.valueOf(which+64);
			            				 
									}
									else {
										   current_silenttemp = String.valueOf(which+18);
									}
                					airconautomode_textview_silenttemp.setText(current_silenttemp+fdegreesign);

								}
							}).show();
				
				break;
			}
			

			
		// Fan picker with five entries: "Auto", then 1 to 4. Index 0 stores "0" and shows "Auto";
		// any other index is stored as its number in text.
		case R.id.airconautomode_textview_fan: {

			iSize = 5;
			
			sarray = new String[iSize];
			c = 0;
			for (i = 0; i < sarray.length; i++) {
				if (i==0) sarray[c] = "Auto";
				else sarray[c] = String.valueOf(i);
				c++;
			}

			new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.Select))
				.setItems(
						sarray,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which==0) {
									current_fan = String.valueOf(which);
									airconautomode_textview_fan.setText("Auto");
								}
								else {
									current_fan = String.valueOf(which);
									airconautomode_textview_fan.setText(current_fan);
								}
							}
						}).show();

			break;
			
	        }
		// Same fan picker, writing current_busyfan.
		case R.id.airconautomode_textview_busyfan: {

			iSize = 5;
			
			sarray = new String[iSize];
			c = 0;
			for (i = 0; i < sarray.length; i++) {
				if (i==0) sarray[c] = "Auto";
				else sarray[c] = String.valueOf(i);
				c++;
			}

			new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.Select))
				.setItems(
						sarray,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which==0) {
									current_busyfan = String.valueOf(which);
									airconautomode_textview_busyfan.setText("Auto");
								}
								else {
									current_busyfan = String.valueOf(which);
									airconautomode_textview_busyfan.setText(current_busyfan);
								}
							}
						}).show();

			break;
			
	        }
		// Same fan picker, writing current_sensorfan.
		case R.id.airconautomode_textview_sensorfan: {

			iSize = 5;
			
			sarray = new String[iSize];
			c = 0;
			for (i = 0; i < sarray.length; i++) {
				if (i==0) sarray[c] = "Auto";
				else sarray[c] = String.valueOf(i);
				c++;
			}

			new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.Select))
				.setItems(
						sarray,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which==0) {
									current_sensorfan = String.valueOf(which);
									airconautomode_textview_sensorfan.setText("Auto");
								}
								else {
									current_sensorfan = String.valueOf(which);
									airconautomode_textview_sensorfan.setText(current_sensorfan);
								}
							}
						}).show();

			break;
			
	        }
		// Same fan picker, writing current_silentfan.
		case R.id.airconautomode_textview_silentfan: {

			iSize = 5;
			
			sarray = new String[iSize];
			c = 0;
			for (i = 0; i < sarray.length; i++) {
				if (i==0) sarray[c] = "Auto";
				else sarray[c] = String.valueOf(i);
				c++;
			}

			new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.Select))
				.setItems(
						sarray,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which==0) {
									current_silentfan = String.valueOf(which);
									airconautomode_textview_silentfan.setText("Auto");
								}
								else {
									current_silentfan = String.valueOf(which);
									airconautomode_textview_silentfan.setText(current_silentfan);
								}
							}
						}).show();

			break;
			
	        }
      // Opens LightOnOffActivity for the bound device when one is set, using the devicemac from
      // the device list, which is "" when the id is not listed. NEW_TASK together with CLEAR_TOP
      // and SINGLE_TOP brings back an existing instance of that screen rather than stacking a new
      // one.
      case R.id.airconautomode_textview_bind1:
				
				if ((current_bind1_deviceid!=null)&&(current_bind1_deviceid.compareTo("")!=0)) {

    		    	Intent gotoside = new Intent(getActivity(), LightOnOffActivity.class);
    		    	gotoside.putExtra("displayname", "");
	            	gotoside.putExtra("groupname", "");
		            
		            
	            	gotoside.putExtra("devicemac",getDevicemacByDeviceid(current_bind1_deviceid));
		    	    gotoside.putExtra("deviceid",current_bind1_deviceid);
		    	    gotoside.putExtra("currentSelectIndex", 0);
    		    	gotoside.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_SINGLE_TOP );
    		        startActivity(gotoside);	
				}	
				
				

		   
				break;
      // Same as the first binding, for current_bind2_deviceid.
      case R.id.airconautomode_textview_bind2:
				
				if ((current_bind2_deviceid!=null)&&(current_bind2_deviceid.compareTo("")!=0)) {

    		    	Intent gotoside = new Intent(getActivity(), LightOnOffActivity.class);
    		    	gotoside.putExtra("displayname", "");
	            	gotoside.putExtra("groupname", "");
		            
		            
	            	gotoside.putExtra("devicemac",getDevicemacByDeviceid(current_bind2_deviceid));
		    	    gotoside.putExtra("deviceid",current_bind2_deviceid);
		    	    gotoside.putExtra("currentSelectIndex", 0);
    		    	gotoside.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_SINGLE_TOP );
    		        startActivity(gotoside);	
				}	
				
				

		   
				break;
      // The thermostat slot opens ListThermoActivity with the same keys as the binding screens,
      // without currentSelectIndex.
      case R.id.airconautomode_textview_thermo:
				
				if ((current_thermo_deviceid!=null)&&(current_thermo_deviceid.compareTo("")!=0)) {

    		    	Intent gotoside = new Intent(getActivity(), ListThermoActivity.class);
    		    	gotoside.putExtra("displayname", "");
	            	gotoside.putExtra("groupname", "");
		            
		            
	            	gotoside.putExtra("devicemac",getDevicemacByDeviceid(current_thermo_deviceid));
		    	    gotoside.putExtra("deviceid",current_thermo_deviceid);
    		    	gotoside.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_SINGLE_TOP );
    		        startActivity(gotoside);	
				}	
				
				

		   
				break;
      // The meter slot opens MeterActivity, whose extras use the "in"-prefixed keys this fragment
      // reads from its own intent in onCreateView.
      case R.id.airconautomode_textview_meter:
				
				if ((current_meter_deviceid!=null)&&(current_meter_deviceid.compareTo("")!=0)) {

    		    	Intent gotoside = new Intent(getActivity(), MeterActivity.class);
    		    	gotoside.putExtra("indisplayname", "");
	            	gotoside.putExtra("ingroupname", "");
		            
		            
	            	gotoside.putExtra("indevicemac",getDevicemacByDeviceid(current_meter_deviceid));
		    	    gotoside.putExtra("indeviceid",current_meter_deviceid);
    		    	gotoside.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_SINGLE_TOP );
    		        startActivity(gotoside);	
				}	

				
				break;
   }
   
	}
	
	
	private Menu myMenu;

	public int hidMenu = 1;
	/**
	 * showhid 1 stores hidMenu 0 and any other value stores 1. The method then asks the activity
	 * to rebuild its options menu, which calls onCreateOptionsMenu again.
	 */
	public void ifShowMenu(int showhid) {
		if (showhid==1) hidMenu=0;
		else hidMenu = 1;
		
	    getActivity().invalidateOptionsMenu();
	}
	
	public void enableMenu(boolean enabled) {
			myMenu.findItem(R.id.action_settings).setEnabled(enabled);
			myMenu.findItem(R.id.action_test1).setEnabled(enabled);
			myMenu.findItem(R.id.action_test2).setEnabled(enabled);	    
	}
	

	  /**
	   * Clears every item already in the menu before inflating this screen's own menu.
	   */
	  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
	    menu.clear(); 
	   
	    inflater.inflate(R.menu.aircon_automode, menu); 
	    super.onCreateOptionsMenu(menu, inflater); 
	  } 

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 

	    // Handle item selection 
	    switch(item.getItemId())
	    {
	    
	      

		      // These three items are consumed without any action.
		      case R.id.action_test1:
	    	       return true; 
		      case R.id.action_test2:
	    	        return true; 
		      case R.id.action_settings:
	    	        return true; 
      		  // Export. Supervisors (iamSupervisor 1, or isSupervisor 8 or 9) choose between the
      		  // factory template (request 104) and the user template (request 103); everyone else
      		  // goes straight to the user template prompt. The typed name comes back in
      		  // onActivityResult.
      		  case R.id.group_edit_crop: {
      			  
      			if ((lumaniApp.iamSupervisor==1)||(lumaniApp.isSupervisor==8)||(lumaniApp.isSupervisor==9)) {		 
 	 	  	       new AlertDialog.Builder(getContext())
 	 	           .setIcon(android.R.drawable.ic_menu_help)
 	 	           .setTitle("Export to Which Template?")
 	 	           .setPositiveButton("Factory", new DialogInterface.OnClickListener() {
 	 	                   @Override
 	 	                   public void onClick(DialogInterface dialog, int whichButton) {
 	 	                	  AskIfSetSettingActivity(getString(R.string.KeyinSceneTemplate),null,104, getString(R.string.OK), null, getString(R.string.Cancel), getString(R.string.SceneTemplate),"", null,null);
 	 	                   }
 	 
 	 	               })
 	 	             .setNegativeButton("User", new DialogInterface.OnClickListener() {
 	 	                   @Override
 	 	                   public void onClick(DialogInterface dialog, int whichButton) {
 	 	                	  AskIfSetSettingActivity(getString(R.string.KeyinSceneTemplate),null,103, getString(R.string.OK), null, getString(R.string.Cancel), getString(R.string.SceneTemplate),"", null,null);
 	 	                   }
 	 
 	 	               })
 	 	               .show();
 	 	           }   
      			else {
      				AskIfSetSettingActivity(getString(R.string.KeyinSceneTemplate),null,103, getString(R.string.OK), null, getString(R.string.Cancel), getString(R.string.SceneTemplate),"", null,null);
                 	   
                    }
      			  return true;	
 		      }		    	   
					
	      default: return super.onOptionsItemSelected(item);
	    }
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		Log.d("Fragment AirconAutomode", "onAttach");
    }


	/**
	 * Takes the application object and the target device from the hosting activity's intent before
	 * inflating, and locks the activity to portrait. The in* fields are static, so they also feed
	 * the methods that run later on worker threads.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		Log.d("Fragment AirconAutomode", "onCreateView");
 	    lumaniApp = (LumaniApp) getActivity().getApplicationContext();

       // The hosting intent must carry extras, because getExtras returns null otherwise and the
       // reads below would fail.
       final Bundle extras = getActivity().getIntent().getExtras();
			indevicemac = extras.getString("indevicemac");
			indeviceid = extras.getString("indeviceid");
			ingroupname = extras.getString("ingroupname");
			indisplayname = extras.getString("indisplayname");
			inmacdisplayname = extras.getString("inmacdisplayname");
		    inwhatkind=extras.getString("inwhatkind"); 
 		    
            
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        
			
	   
        return inflater.inflate(R.layout.fragment_aircon_automode, container,
                false);
    }

    
    /**
     * Sets up the views once the activity exists. It marks the fragment as running, sets the
     * action bar, resets the temperature and fan fields, and looks up every widget and attaches
     * its listener. It then sets the checkboxes from the static fields and picks which views are
     * hidden for IR records and which for thermostats.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("Fragment AirconAutomode", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        
        
		
  	    // Starts hidden until a worker thread shows it; the layout must contain this progress bar.
  	    ProgressBar spinner= (ProgressBar) getActivity().findViewById(R.id.AirconAutomodeloadingProgress);
		spinner.setVisibility(View.INVISIBLE); 
		
		// Worker threads test this flag and stop touching the spinner once onDestroy sets it back
		// to 0.
		lumaniApp.alreadyRunAirconAutomodeFragment=1;
		
    setHasOptionsMenu(true);
            
    // Uses reflection to make ViewConfiguration report no hardware menu key, so the action bar
    // shows its overflow menu. Any reflection failure is ignored and leaves the default behaviour.
    try { 
        ViewConfiguration config = ViewConfiguration.get(getActivity()); 
        Field menuKeyField = ViewConfiguration.class 
                .getDeclaredField("sHasPermanentMenuKey"); 
        if (menuKeyField != null) { 
            menuKeyField.setAccessible(true); 
            menuKeyField.setBoolean(config, false); 
        } 
    } 
    catch (Exception ex) { 
        // Ignore 
    } 

		// Title and subtitle are written as HTML so they can carry font colours, and Html.fromHtml
		// turns them into styled text.
		String mytitle="<font color='#FFFFFF'><b>"+getString(R.string.AutoModeSetup)+"</b></font>";
	    
	    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml(mytitle));
	    
	    ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));   

		// The subtitle is the display name, or the device id when there is none, then the gateway
		// display name or its mac, then the group name, each followed by a space. For example, no
		// display name, id "A1", no gateway name, mac "M1" and no group give "A1 M1 ".
		String mysubtitle="";
		
		if ((indisplayname!=null)&&(indisplayname.compareTo("")!=0)) { 

			mysubtitle = mysubtitle+indisplayname+" ";
    	    
         }
    	else if ((indeviceid!=null)&&(indeviceid.compareTo("")!=0)) { 
		    mysubtitle = mysubtitle+indeviceid+" ";
		 
		}
		
		if ((inmacdisplayname!=null)&&(inmacdisplayname.compareTo("")!=0)) { 

		    mysubtitle = mysubtitle+inmacdisplayname+" ";
			 
		    
         }
    	else if ((indevicemac!=null)&&(indevicemac.compareTo("")!=0)) { 
		    mysubtitle = mysubtitle+indevicemac+" ";
		 
		}
    	  
		if ((ingroupname!=null)&&(ingroupname.compareTo("")!=0)) { 

		    mysubtitle = mysubtitle+ingroupname+" ";
					 
         }
		
		 mysubtitle = "<font color='#93F5FF'>"+mysubtitle+"</font>";

		 mysubtitle  = mysubtitle + "<font color='"+"#FFFF00"+"'>"+ " " + "</font>";
		
		 ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(mysubtitle));
		
		
		// The statics outlive the fragment, so the temperature and fan values from a previous
		// screen are cleared here, and the read started in onStart fills them again. Auto mode,
		// bindings and flags are not reset and keep their old values until that read replies.
		current_temp="";
		current_busytemp="";
		current_sensortemp="";
		current_silenttemp="";
		
		current_fan="";
		current_busyfan="";
		current_sensorfan="";
		current_silentfan="";
	

		final RelativeLayout  check_button = (RelativeLayout) getActivity().findViewById(R.id.airconautomode_relativeLayout);
		check_button.setBackgroundResource(R.drawable.cyancrystal);
				
				
       
		        // Each value cell is styled, sent to onClick and enabled. setAutoButtonEnable
		        // later disables the cells that do not apply to the current mode.
		        airconautomode_textview_temp = ( TextView) getActivity().findViewById(R.id.airconautomode_textview_temp);
		        airconautomode_textview_temp.setBackgroundResource(R.drawable.rectangle2);
		        airconautomode_textview_temp.setTypeface(null, Typeface.BOLD);
		        airconautomode_textview_temp.setOnClickListener(this);
		        airconautomode_textview_temp.setEnabled(true);
		        

		        airconautomode_textview_fan =  ( TextView) getActivity().findViewById(R.id.airconautomode_textview_fan);
		        airconautomode_textview_fan.setBackgroundResource(R.drawable.rectangle2);
		        airconautomode_textview_fan.setTypeface(null, Typeface.BOLD);
		        airconautomode_textview_fan.setOnClickListener(this);
		        airconautomode_textview_fan.setEnabled(true);
		        
		        
		        airconautomode_textview_busytemp = ( TextView) getActivity().findViewById(R.id.airconautomode_textview_busytemp);
		        airconautomode_textview_busytemp.setBackgroundResource(R.drawable.rectangle2);
		        airconautomode_textview_busytemp.setTypeface(null, Typeface.BOLD);
		        airconautomode_textview_busytemp.setOnClickListener(this);
		        airconautomode_textview_busytemp.setEnabled(true);
		        

		        airconautomode_textview_busyfan =  ( TextView) getActivity().findViewById(R.id.airconautomode_textview_busyfan);
		        airconautomode_textview_busyfan.setBackgroundResource(R.drawable.rectangle2);
		        airconautomode_textview_busyfan.setTypeface(null, Typeface.BOLD);
		        airconautomode_textview_busyfan.setOnClickListener(this);
		        airconautomode_textview_busyfan.setEnabled(true);
		        
		        
		        airconautomode_textview_sensortemp = ( TextView) getActivity().findViewById(R.id.airconautomode_textview_sensortemp);
		        airconautomode_textview_sensortemp.setBackgroundResource(R.drawable.rectangle2);
		        airconautomode_textview_sensortemp.setTypeface(null, Typeface.BOLD);
		        airconautomode_textview_sensortemp.setOnClickListener(this);
		        airconautomode_textview_sensortemp.setEnabled(true);
		        

		        airconautomode_textview_sensorfan =  ( TextView) getActivity().findViewById(R.id.airconautomode_textview_sensorfan);
		        airconautomode_textview_sensorfan.setBackgroundResource(R.drawable.rectangle2);
		        airconautomode_textview_sensorfan.setTypeface(null, Typeface.BOLD);
		        airconautomode_textview_sensorfan.setOnClickListener(this);
		        airconautomode_textview_sensorfan.setEnabled(true);
		        
		        
		        airconautomode_textview_silenttemp = ( TextView) getActivity().findViewById(R.id.airconautomode_textview_silenttemp);
		        airconautomode_textview_silenttemp.setBackgroundResource(R.drawable.rectangle2);
		        airconautomode_textview_silenttemp.setTypeface(null, Typeface.BOLD);
		        airconautomode_textview_silenttemp.setOnClickListener(this);
		        airconautomode_textview_silenttemp.setEnabled(true);
		        

		        airconautomode_textview_silentfan =  ( TextView) getActivity().findViewById(R.id.airconautomode_textview_silentfan);
		        airconautomode_textview_silentfan.setBackgroundResource(R.drawable.rectangle2);
		        airconautomode_textview_silentfan.setTypeface(null, Typeface.BOLD);
		        airconautomode_textview_silentfan.setOnClickListener(this);
		        airconautomode_textview_silentfan.setEnabled(true);
		        

		        airconautomode_textview_bind1 = (TextView) getActivity().findViewById(R.id.airconautomode_textview_bind1);
		        airconautomode_textview_bind1.setOnClickListener(this);
		        
		        airconautomode_textview_bind2 = (TextView) getActivity().findViewById(R.id.airconautomode_textview_bind2);
		        airconautomode_textview_bind2.setOnClickListener(this);
		        
		        airconautomode_textview_thermo = (TextView) getActivity().findViewById(R.id.airconautomode_textview_thermo);
		        airconautomode_textview_thermo.setOnClickListener(this);
		        
		        airconautomode_textview_meter = (TextView) getActivity().findViewById(R.id.airconautomode_textview_meter);
		        airconautomode_textview_meter.setOnClickListener(this);
		        
		        
		        // The bind, thermostat and meter buttons queue chooser requests, Cancel finishes
		        // the activity, and Save validates and sends; all of them go through onClick.
		        airconautomode_button_bind1 = (Button) this.getView().findViewById(R.id.airconautomode_button_bind1);		        
		        airconautomode_button_bind1.setOnClickListener(this);
		        airconautomode_button_bind1.setBackgroundResource(R.drawable.long_button_g);
		        airconautomode_button_bind1.setTypeface(null, Typeface.BOLD);
		        
		        airconautomode_button_bind2 = (Button) this.getView().findViewById(R.id.airconautomode_button_bind2);		        
		        airconautomode_button_bind2.setOnClickListener(this);
		        airconautomode_button_bind2.setBackgroundResource(R.drawable.long_button_g);
		        airconautomode_button_bind2.setTypeface(null, Typeface.BOLD);
		        

		        airconautomode_button_thermo = (Button) this.getView().findViewById(R.id.airconautomode_button_thermo);		        
		        airconautomode_button_thermo.setOnClickListener(this);
		        airconautomode_button_thermo.setBackgroundResource(R.drawable.long_button_g);
		        airconautomode_button_thermo.setTypeface(null, Typeface.BOLD);
		        

		        airconautomode_button_meter = (Button) this.getView().findViewById(R.id.airconautomode_button_meter);		        
		        airconautomode_button_meter.setOnClickListener(this);
		        airconautomode_button_meter.setBackgroundResource(R.drawable.long_button_g);
		        airconautomode_button_meter.setTypeface(null, Typeface.BOLD);
		        

		        airconautomode_button_cancel = (Button) this.getView().findViewById(R.id.airconautomode_button_cancel);		        
		        airconautomode_button_cancel.setOnClickListener(this);
		        airconautomode_button_cancel.setBackgroundResource(R.drawable.long_button_g);
		        airconautomode_button_cancel.setTypeface(null, Typeface.BOLD);
		        
		        
		        

		        airconautomode_button_save = (Button) this.getView().findViewById(R.id.airconautomode_button_save);		        
		        airconautomode_button_save.setOnClickListener(this);
		        airconautomode_button_save.setBackgroundResource(R.drawable.long_button_g);
		        airconautomode_button_save.setTypeface(null, Typeface.BOLD);
		        
		        
				// The listener is attached before the state is set, so setting a checked state
				// already runs it. The explicit setAutoButtonEnable call further down covers the
				// case where the state does not change.
				airconautomode_checkBox_auto = (CheckBox) this.getView().findViewById(R.id.airconautomode_checkBox_auto);
				airconautomode_checkBox_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
						if(buttonView.isChecked()){
						   current_automode = "1";
						   setAutoButtonEnable(true);
						  
					   }else{
		               current_automode = "0";
		               setAutoButtonEnable(false);
					  }
					}
				}
				);
				
				if (current_automode.compareTo("1")==0) airconautomode_checkBox_auto.setChecked(true);
				else    airconautomode_checkBox_auto.setChecked(false);
		        
				// The GPS checkbox writes current_irgps as 1 or 0 and is set from it straight
				// away.
				airconautomode_checkBox_gps = (CheckBox) this.getView().findViewById(R.id.airconautomode_checkBox_gps);
				airconautomode_checkBox_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
						if(buttonView.isChecked()){
						   current_irgps = 1;
						  
					   }else{
		               current_irgps = 0;
					  }
					}
				}
				);
				
				if (current_irgps==1) airconautomode_checkBox_gps.setChecked(true);
				else    airconautomode_checkBox_gps.setChecked(false);

				// The silent-off checkbox writes "1" or "0" to current_silentoff.
				airconautomode_checkBox_off = (CheckBox) this.getView().findViewById(R.id.airconautomode_checkBox_off);
				airconautomode_checkBox_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
						if(buttonView.isChecked()){
						   current_silentoff = "1";
						  
					   }else{
		               current_silentoff = "0";
					  }
					}
				}
				);
				
				// "1".equals accepts a null current_silentoff and treats it as unchecked.
				if ("1".equals(current_silentoff)) airconautomode_checkBox_off.setChecked(true);
				else    airconautomode_checkBox_off.setChecked(false);
				
				
				airconautomode_checkBox_sleep = (CheckBox) this.getView().findViewById(R.id.airconautomode_checkBox_sleep);
				airconautomode_checkBox_sleep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
						if(buttonView.isChecked()){
						   current_sleepmode = "1";
						  
					   }else{
		               current_sleepmode = "0";
					  }
					}
				}
				);
				
				if ("1".equals(current_sleepmode)) airconautomode_checkBox_sleep.setChecked(true);
				else    airconautomode_checkBox_sleep.setChecked(false);
				
				
		    // The setup image opens IRrecordActivity for this device. It is replaced by a text
		    // label for thermostats.
		    final ImageView  image_w = (ImageView) getView().findViewById(R.id.airconautomode_image_1);
			
		    
		    

		    
		    image_w.setImageDrawable(getResources().getDrawable(R.drawable.ir_g));  
		    image_w.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
			       
	    		    	Intent gotoside = new Intent(getActivity(), IRrecordActivity.class);
	    		    	gotoside.putExtra("indeviceid",indeviceid);
			            gotoside.putExtra("indevicemac", indevicemac);
		    		    gotoside.putExtra("ingroupname", "");
		    		    gotoside.putExtra("inadjustmodel", "");
		    		    gotoside.putExtra("indisplayname", indisplayname);
		    		    gotoside.putExtra("inmacdisplayname", inmacdisplayname);
	    		    	gotoside.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_SINGLE_TOP );
	    		        startActivity(gotoside);	
                        
	    		       
		        }
		    });
		    
	        // Thermostats hide the setup image and show the label that ShowViewInUI fills in; IR
	        // records do the opposite.
	        if (inwhatkind.compareTo("1")==0) {
	    	
	    	   image_w.setVisibility(View.GONE);
	         
	           (  (TextView) getActivity().findViewById(R.id.airconautomode_textview000_11) ).setText("");
	           (  (TextView) getActivity().findViewById(R.id.airconautomode_textview000_11) ).setVisibility(View.VISIBLE);
			    
	        }
	        else {
	    	   image_w.setVisibility(View.VISIBLE);
		         
	           (  (TextView) getActivity().findViewById(R.id.airconautomode_textview000_11) ).setText("");
	           (  (TextView) getActivity().findViewById(R.id.airconautomode_textview000_11) ).setVisibility(View.GONE);
		    
	        }
			
		    // The power image sends the opposite of current_irenable as irenable, or "1" when the
		    // field is null, empty or "N/A", with iriscool sent as null. The reply then updates
		    // current_irenable, and the redraw swaps the image.
		    final ImageView  image_w2 = (ImageView) getView().findViewById(R.id.airconautomode_image_2);
			
		    image_w2.setImageDrawable(getResources().getDrawable(R.drawable.onoff_g));  
		    image_w2.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
			       
		        	if ((current_irenable!=null)&&(current_irenable.compareTo("")!=0)&&(current_irenable.compareTo("N/A")!=0)) {
		     	    	if (current_irenable.compareTo("1")==0) {
		     		        DoReportIRinThread(1,1,null,"0");
		     	    	}
		     	    	else {
		     		        DoReportIRinThread(1,1,null,"1");
		     	    	}
		     	    }
		     	    else  {
		     	    	DoReportIRinThread(1,1,null,"1");
		     	    	
		     	    }
	    		       
		        }
		    });
	        
		    // The mode image works the same way for current_iriscool, with irenable sent as null.
		    final ImageView  image_w3 = (ImageView) getView().findViewById(R.id.airconautomode_image_3);
			
		    image_w3.setImageDrawable(getResources().getDrawable(R.drawable.cooler));  
		    image_w3.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
			       
		        	if ((current_iriscool!=null)&&(current_iriscool.compareTo("")!=0)&&(current_iriscool.compareTo("N/A")!=0)) {
		     	    	if (current_iriscool.compareTo("1")==0) {
		     		        DoReportIRinThread(1,1,"0",null);
		     	    	}
		     	    	else {
		     		        DoReportIRinThread(1,1,"1",null);
		     	    	}
		     	    }
		     	    else {
		     	    	DoReportIRinThread(1,1,"1",null);
		     	    	
		     	    }
	    		       
		        }
		    });
	    
	        (  (TextView) getActivity().findViewById(R.id.airconautomode_textview000) ).setVisibility(View.GONE);
	        
	        // Brings the enabled cells in line with auto mode even when setting the checkbox state
	        // did not fire its listener.
	        if (current_automode.compareTo("1")==0) {
				setAutoButtonEnable(true);
	        }
		    else {
		    	setAutoButtonEnable(false);
	        }
	        
	        
		    // The four fan cells and their four labels are hidden, so the fan pickers cannot be
		    // reached. Fan values still go out in reports as they were last read.
		    airconautomode_textview_fan.setVisibility(View.GONE);
		    airconautomode_textview_busyfan.setVisibility(View.GONE);
		    airconautomode_textview_sensorfan.setVisibility(View.GONE);
		    airconautomode_textview_silentfan.setVisibility(View.GONE);
		    
		    (  (TextView) getActivity().findViewById(R.id.airconautomode_textview003) ).setVisibility(View.GONE);
		    (  (TextView) getActivity().findViewById(R.id.airconautomode_textview006) ).setVisibility(View.GONE);
		    (  (TextView) getActivity().findViewById(R.id.airconautomode_textview010) ).setVisibility(View.GONE); 
		    (  (TextView) getActivity().findViewById(R.id.airconautomode_textview014) ).setVisibility(View.GONE); 
  
            
			// Passing 0 stores hidMenu 1 and rebuilds the options menu.
			ifShowMenu(0); 
					
		 	
			
	}
    
    @Override
    public void onStart() {
        super.onStart();
		Log.d("Fragment AirconAutomode", "onStart");
        

        // Reads the device record and the device list every time the fragment starts, except on
        // the return from the device chooser, showing errors and the spinner, with listCmd "list".
        if (skipStartRead) skipStartRead=false;
        else DoReadIRAndAllDevicesinThread(1,1,"list","","",0,"");
	 
       
    }

    @Override
    public void onResume() {
        super.onResume();
		Log.d("Fragment AirconAutomode", "onResume");
        

    }
    

    
    @Override
    public void onPause() {
        super.onPause();
		Log.d("Fragment AirconAutomode", "onPause");
        
      
    }


    
    @Override
    public void onStop() {
        super.onStop();
		Log.d("Fragment AirconAutomode", "onStop");
		
		

	}
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
		Log.d("Fragment AirconAutomode", "onDestroyView");
		  
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here so that worker threads still running skip their remaining spinner updates.
        // The flag lives on the application object, so it outlives this fragment.
        lumaniApp.alreadyRunAirconAutomodeFragment = 0;
		Log.d("Fragment AirconAutomode", "onDestroy");
    }


    @Override
    public void onDetach() {
        super.onDetach();
		Log.d("Fragment AirconAutomode", "onDetach");
    }

}
