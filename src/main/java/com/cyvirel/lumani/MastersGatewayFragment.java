/*
 * Lists the master accounts stored on a gateway and lets the user add or remove them. Each server
 * call runs on a worker thread that shows a progress view, calls DoListMasters and then
 * ShowAllListView, and hides the progress view again. The add and clear paths first send a write
 * or clear request and then reload the list. State lives on the shared LumaniApp object:
 * mastersgateway_masterslist_array holds the parsed masters, and mastersgateway_array holds the
 * rows the list adapter draws. Each list is guarded by its own mutex. The options menu toggles
 * between a lock/unlock pair and save/cancel, and the mode chosen decides whether Save writes new
 * credentials or clears the checked masters.
 */
package com.cyvirel.lumani;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MastersGatewayFragment  extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Static application reference assigned in onCreateView; every method here reads the shared
	 * lists, mutexes and connection settings through it, so nothing may run before onCreateView.
	 */
	static LumaniApp lumaniApp;
    String subTitle = "";        
    Button button_mastersgateway_add,button_mastersgateway_reserve,button_mastersgateway_addself;
    EditText mastersgateway_edittext_name,mastersgateway_edittext_pass;
    private ListView mastersgateway_detail_record;
    private ViewAdapter viewAdapter;    
    /**
     * Written only by ifShowMenu and read in onCreateOptionsMenu, so changing it without
     * invalidating the menu has no visible effect.
     */
    public int hidMenu=1;   //1 hid inflate save cancel,  
    /**
     * Static, so the value loaded from the intent extras in onCreateView is shared by every
     * instance of this fragment.
     */
    public static int inNoEdit=0;   //0:can edit, 1:not edit
    public static int inHidePass=0;   //1:hid, 0:not hid	       
    /**
     * 0 hides the row checkboxes in getView and 1 shows them; the lock menu item sets it to 1, and
     * Save reads it to choose clearing (1) over writing (0).
     */
    int showCheckBox=0;   
    
    
    /**
     * Created when the fragment object is constructed, so it posts to that thread's looper; the
     * error dialogs and list redraws are posted through it.
     */
    private Handler mRedrawHandler = new Handler();  
    
	/**
	 * Public no-argument constructor, which the framework needs to recreate the fragment.
	 */
	public MastersGatewayFragment(){}
	
	/**
	 * Joins the doorusername of every checked master row with '|' for the clear request; for
	 * example rows "a" (checked), "b" (unchecked) and "c" (checked) give "a|c", and no checked
	 * rows gives an empty string.
	 */
	public String getMasterClearParamsString(){
		String ptmpstring, paramslist="";		
		if(lumaniApp.mastersgateway_array.isEmpty()==false){
			int j;
            for(j=0; j<lumaniApp.mastersgateway_array.size(); j++){
                  // datatype 0 limits this to real master rows, skipping the spacer (1) and header
                  // (2) rows that ShowAllListView inserts.
                  if((lumaniApp.mastersgateway_array.get(j).check) == 1 && (lumaniApp.mastersgateway_array.get(j).datatype==0)){
                      ptmpstring= lumaniApp.mastersgateway_array.get(j).doorusername;
                      if(ptmpstring!=null){
                          // A separator is added only once something is already in the list, so
                          // the result never starts or ends with '|'.
                          if(paramslist.compareTo("")!=0){paramslist=paramslist+"|";}
                          paramslist=paramslist+ptmpstring;
                      }
                  }
            }             
          }		
        return paramslist;
	}
	
	/**
	 * Builds the write request as '|'-separated "user,password" pairs: first the pair typed in the
	 * two edit fields, then every master already listed, so the gateway receives the full set. For
	 * example, fields "new"/"pw" and one master "m1"/"p1" give "new,pw|m1,p1".
	 */
	public String getMasterAddParamsString(){
		String tmpstring1,tmpstring2,ptmpstring1,ptmpstring2,paramslist="";
		int i;
		tmpstring1 = mastersgateway_edittext_name.getText().toString();		
		tmpstring2 = mastersgateway_edittext_pass.getText().toString();
		if(tmpstring1!=null){			
			if(tmpstring1.compareTo("")!=0){
				if(tmpstring2!=null){
					if(tmpstring2.compareTo("")!=0){
						// The typed pair is used only when both fields are non-empty; otherwise
						// the list starts with the existing masters alone.
						paramslist=tmpstring1+","+tmpstring2;
					}
				}
			}
		}		
		
		// Uses doorpassword, the unmasked password stored by DoListMasters, rather than
		// description1, which may hold asterisks.
		if(lumaniApp.mastersgateway_masterslist_array.isEmpty()==false){		
            for(i=0; i<lumaniApp.mastersgateway_masterslist_array.size(); i++){
                  ptmpstring1= lumaniApp.mastersgateway_masterslist_array.get(i).doorusername;
                  ptmpstring2= lumaniApp.mastersgateway_masterslist_array.get(i).doorpassword;
                  if(ptmpstring1!=null){
                      if(ptmpstring1.compareTo("")!=0){
                      if(ptmpstring2!=null){
                          if(ptmpstring2.compareTo("")!=0){                              	
                              if(paramslist.compareTo("")!=0){paramslist=paramslist+"|";}
                              paramslist=paramslist+ptmpstring1+","+ptmpstring2;
                          }
                      }
                      }
                  }
            }             
          }		
        return paramslist;
	}
	
    /**
     * Rebuilds the adapter's row list off the UI thread and then swaps it in on the UI thread. The
     * order is a spacer row (datatype 1), a "Masters:" header (datatype 2), one row per master
     * (datatype 0) and a closing spacer, so an empty master list still yields three rows.
     */
    public void ShowAllListView(){    	
    	int i; 
    	DoorHistoryArray onedoor; 
    	final ArrayList<DoorHistoryArray> newlist = new ArrayList<DoorHistoryArray>();
    			
    	onedoor=new DoorHistoryArray();
    	onedoor.datatype=1;
    	newlist.add(onedoor);
    	
    	onedoor=new DoorHistoryArray();
    	onedoor.datatype=2;    	
        onedoor.name = "Masters:";
        newlist.add(onedoor);
        
        // Holding the masters-list mutex keeps DoListMasters from clearing or adding while this
        // copy is taken.
        synchronized (lumaniApp.mutexMastersGatewayMastersList){
        if(lumaniApp.mastersgateway_masterslist_array.isEmpty()==false){        	
        for(i=0; i<lumaniApp.mastersgateway_masterslist_array.size();i++){
            onedoor = lumaniApp.mastersgateway_masterslist_array.get(i); 
            // The same master objects are reused, not copied, so setting datatype here also
            // changes the entries in mastersgateway_masterslist_array.
            onedoor.datatype=0;
            newlist.add(onedoor);
        }  
        }
        }
    	
		onedoor=new DoorHistoryArray();
		onedoor.datatype=1;
		newlist.add(onedoor);
		
		// Skipped when the fragment is detached; the new rows are then dropped and the adapter
		// keeps its old data.
		if(getActivity()!=null){
			getActivity().runOnUiThread(new Runnable(){     		  				
      	  	@Override
	        public void run() {									
	            	synchronized (lumaniApp.mutexMastersGatewayList){
	            		// The shared list is replaced on the UI thread under its mutex, just
	            		// before notifyDataSetChanged, so the adapter never sees a size that
	            		// differs from what it was told.
	            		lumaniApp.mastersgateway_array.clear();
	            		lumaniApp.mastersgateway_array.addAll(newlist);
	            	}
	            	viewAdapter.notifyDataSetChanged();
	            	// When the gateway reports no masters, the edit fields are pre-filled with the
	            	// app user's own account and password so they can be saved as the first
	            	// master.
	            	if(lumaniApp.mastersgateway_masterslist_array.size()==0){
                       mastersgateway_edittext_name.setText(lumaniApp.myUserAccount.toString());
                       mastersgateway_edittext_pass.setText(lumaniApp.myUserPass.toString());
            	    }			
				}									
			});	
		}				
	}  
	
    /**
     * Starts a worker thread for the blocking gateway call. The order is: show progress,
     * DoListMasters, ShowAllListView, hide progress. The progress toggles are posted to the UI
     * thread, so they may take effect slightly after the work begins.
     */
    public void DoListAndShowinThread(final int s_showErr){
    	Thread mhisthread=new Thread(new Runnable(){         	
        	 @Override
          	public void run() {	        		          		          		
	        	 if(getActivity()!=null){
	        	 // getActivity is checked again inside the posted Runnable because the fragment
	        	 // may detach between posting and running.
	        	 getActivity().runOnUiThread(new Runnable(){   		
	        		 public void run(){
	        			 //show progress  
	        			 if(getActivity()!=null){
	        	          getActivity().findViewById(R.id.mastersgatewayloadingProgress).setVisibility(View.VISIBLE);
	        			 }
	        	  	}        
	        	 }); 
	        	 }
	        	  
               	// ShowAllListView must follow DoListMasters because it copies the master list that
               	// DoListMasters has just refilled.
               	DoListMasters(s_showErr);	
           	 	ShowAllListView(); 
           	 	
           	 	if(getActivity()!=null){
              	 getActivity().runOnUiThread(new Runnable(){   		
              		 public void run(){
              			 //hide progress      
              			 if(getActivity()!=null){
              			    getActivity().findViewById(R.id.mastersgatewayloadingProgress).setVisibility(View.INVISIBLE);	 
              			 }
     	        	 }        
            	  }); 
	        	 }
        	}}); 
        	mhisthread.start();    	
    }       
    
    /**
     * Same thread pattern as DoListAndShowinThread, but first sends the clear request for the
     * checked masters so that the reload shows the result.
     */
    public void DoClearListMasterAndShowinThread(final int s_showErr){
    	Thread mhisthread=new Thread(new Runnable(){         	
        	 @Override
          	public void run() {	        		          		          		
	        	 if(getActivity()!=null){
	        	 getActivity().runOnUiThread(new Runnable(){   		
	        		 public void run(){
	        			 //show progress  
	        			 if(getActivity()!=null){
	        	          getActivity().findViewById(R.id.mastersgatewayloadingProgress).setVisibility(View.VISIBLE);
	        			 }
	        	  	}        
	        	 }); 
	        	 }
	        	  
               	// Clear, then list, then redraw; reversing the first two would display the masters
               	// as they were before the clear.
               	DoClearMasters(s_showErr); 
               	DoListMasters(s_showErr);	
           	 	ShowAllListView(); 
           	 	
           	 	if(getActivity()!=null){
              	 getActivity().runOnUiThread(new Runnable(){   		
              		 public void run(){
              			 //hide progress   
              			 if(getActivity()!=null){
              			 getActivity().findViewById(R.id.mastersgatewayloadingProgress).setVisibility(View.INVISIBLE);		
              			 }
     	        	 }        
            	  }); 
	        	 }
        	}}); 
        	mhisthread.start();    	
    }  
    
    /**
     * Same thread pattern, but first sends the write request built from the edit fields and
     * existing masters, then reloads.
     */
    public void DoWriteListMasterAndShowinThread(final int s_showErr){
    	Thread mhisthread=new Thread(new Runnable(){         	
        	 @Override
          	public void run() {	        		          		          		
	        	 if(getActivity()!=null){
	        	 getActivity().runOnUiThread(new Runnable(){   		
	        		 public void run(){
	        			 //show progress  
	        			 if(getActivity()!=null){
	        	          getActivity().findViewById(R.id.mastersgatewayloadingProgress).setVisibility(View.VISIBLE);
	        			 }
	        	  	}        
	        	 }); 
	        	 }
	        	  
               	// The write must finish before DoListMasters so that the reloaded list reflects
               	// it.
               	DoWriteMasters(s_showErr); 
               	DoListMasters(s_showErr);	
           	 	ShowAllListView(); 
           	 	
           	 	if(getActivity()!=null){
              	 getActivity().runOnUiThread(new Runnable(){   		
              		 public void run(){
              			 //hide progress  
              			 if(getActivity()!=null){
              			    getActivity().findViewById(R.id.mastersgatewayloadingProgress).setVisibility(View.INVISIBLE);		
              			 }
     	        	 }        
            	  }); 
	        	 } 
        	}}); 
        	mhisthread.start();    	
    }  
    
    
    /**
     * Sends the clear request and reports the outcome with dialogs; runs on a worker thread. If
     * the reply's cmd is "clear_master": status "error" with a message shows that message, status
     * "success" shows nothing, any other non-null status shows NoDataFound, and a null status logs
     * and shows NoNetworkConnection. A reply that is not valid JSON or has another cmd shows
     * nothing.
     */
    public void DoClearMasters(int s_showErr){ 		  	
    	LumaniApp.Gw_Response one_result;   
        String test_result=null;   
        String paramslist="";
    	// A connectionKind of 0 skips the request entirely, with no dialog.
    	if(lumaniApp.connectionKind.intValue()!=0){	            		
        	paramslist=getMasterClearParamsString();                		
            test_result=lumaniApp.SendWriteClearMasterActionToServer("clear_master",null,null,paramslist,0);  
            
            // Stops after the blocking send if the fragment was detached meanwhile, since the
            // dialogs need an Activity.
            if(getActivity()==null){return;}
            
            // The reply is parsed by Gson only after isJSONValid accepts it, so malformed text
            // produces no dialog.
            if(lumaniApp.isJSONValid(test_result)==true){//test_result is JSON		    	              	
            	Gson gson2 = new Gson();                			
            	one_result = gson2.fromJson(test_result,LumaniApp.Gw_Response.class); 
            	if(one_result!=null){
            	   if((one_result.cmd!=null)&&(one_result.cmd.compareTo("clear_master")==0)){
            		   // Reached only when cmd already equals "clear_master"; the else-if and else
            		   // below therefore split on whether status is non-null.
            		   if((one_result.status!=null)&&(one_result.status.compareTo("error")==0)){
            			   if(one_result.error!=null){
            			   if(one_result.error.msg!=null){ 
            		  		   final String errmsg = one_result.error.msg;
            		  		   //update UI on Handler
            		  		   Runnable returnRes=new Runnable() {
            		  			   	public void run() {
            		  			   		if(getActivity()!=null){
            		  			          new AlertDialog.Builder(getActivity())  			                    
            		  			                .setTitle(getString(R.string.error))
            		  			                .setMessage(errmsg).setNegativeButton(getString(R.string.OK), null).show();
            		  			   		}
            		  		        }};			     
            		  		       // Posted through mRedrawHandler rather than runOnUiThread; the
            		  		       // Runnable checks getActivity again before building the dialog.
            		  		       mRedrawHandler.post(returnRes);
            			   }
            			   }
            		   }else if((one_result!=null)&&(one_result.cmd!=null)&&
            		      (one_result.cmd.compareTo("clear_master")==0)&&(one_result.status!=null)){
            		       // Any non-null status other than "success" (and not "error", handled
            		       // above) counts as failure and shows NoDataFound.
            		       int not_ok=1;
            		       if(one_result.status.compareTo("success")==0){not_ok=0;
            		       }            		   
            		       if(not_ok==1){ 
            			       if(getActivity()!=null){            			   
            		    	    getActivity().runOnUiThread(new Runnable(){                					                					    	  	
                				  public void run (){ 		 		                				  	  
                					  new AlertDialog.Builder(getActivity())  		 	                				  
  			                          .setTitle(getString(R.string.Info))
  			                          .setMessage(getString(R.string.NoDataFound))
  			                          .setNegativeButton(getString(R.string.OK), null).show();}                     			
  			                      });   
            		           }
            		       }
            		   }else{
            		       // Only a matching cmd with a null status lands here, and it is reported
            		       // as NoNetworkConnection.
            		       Log.d("MARKTEST","MARKTEST:  send to gateway fail ");
            		       if(getActivity()!=null){
            		           getActivity().runOnUiThread(new Runnable(){     				  
      		        	           public void run (){		                            
      			                      new AlertDialog.Builder(getActivity())
      			      		                  .setTitle(getString(R.string.Info))
      			                              .setMessage(getString(R.string.NoNetworkConnection))
      			                              .setNegativeButton(getString(R.string.OK), null).show();}                     			
      			                    });  		 
            	     	   }
            		   }
            	   }
            	} 
            }
        } 		        
    }     
    
    /**
     * Mirrors DoClearMasters for the "write_master" command, sending the pairs from
     * getMasterAddParamsString; the cmd and status checks and the dialogs follow the same cases.
     */
    public void DoWriteMasters(int s_showErr){ 		  	
    	LumaniApp.Gw_Response one_result;   
        String test_result=null;   
        String paramslist="";
    	if(lumaniApp.connectionKind.intValue()!=0){	            		
        	// The edit fields are read here on the worker thread, since this runs inside
        	// DoWriteListMasterAndShowinThread.
        	paramslist=getMasterAddParamsString();                		
            test_result=lumaniApp.SendWriteClearMasterActionToServer("write_master",null,null,paramslist,0);  
            
            if(getActivity()==null){return;}
            
            if(lumaniApp.isJSONValid(test_result)==true){//test_result is JSON		    	              	
            	Gson gson2 = new Gson();                			
            	one_result = gson2.fromJson(test_result,LumaniApp.Gw_Response.class); 
            	if(one_result!=null){
            	   if((one_result.cmd!=null)&&(one_result.cmd.compareTo("write_master")==0)){
            		   if((one_result.status!=null)&&(one_result.status.compareTo("error")==0)){
            			   if(one_result.error!=null){
            			   if(one_result.error.msg!=null){ 
            		  		   final String errmsg = one_result.error.msg;
            		  		   //update UI on Handler
            		  		   Runnable returnRes=new Runnable() {
            		  			   	public void run() {
            		  			   		if(getActivity()!=null){
            		  			          new AlertDialog.Builder(getActivity())  			                    
            		  			                .setTitle(getString(R.string.error))
            		  			                .setMessage(errmsg).setNegativeButton(getString(R.string.OK), null).show();
            		  			   		}
            		  		        }};			     
            		  		       mRedrawHandler.post(returnRes);
            			   }
            			   }
            		   }else if((one_result!=null)&&(one_result.cmd!=null)&&
            		      (one_result.cmd.compareTo("write_master")==0)&&(one_result.status!=null)){
            		       int not_ok=1;
            		       if(one_result.status.compareTo("success")==0){not_ok=0;
            		       }            		   
            		       if(not_ok==1){   
            			       if(getActivity()!=null){
            		    	    getActivity().runOnUiThread(new Runnable(){                					                					    	  	
                				  public void run (){ 		 		                				  	  
                					  new AlertDialog.Builder(getActivity())  		 	                				  
  			                          .setTitle(getString(R.string.Info))
  			                          .setMessage(getString(R.string.NoDataFound))
  			                          .setNegativeButton(getString(R.string.OK), null).show();}                     			
  			                      });   
            		           }    
            		       }
            		   }else{
            		       Log.d("MARKTEST","MARKTEST:  send to gateway fail ");
            		       if(getActivity()!=null){
            		           getActivity().runOnUiThread(new Runnable(){     				  
      		        	           public void run (){		                            
      			                      new AlertDialog.Builder(getActivity())
      			      		                  .setTitle(getString(R.string.Info))
      			                              .setMessage(getString(R.string.NoNetworkConnection))
      			                              .setNegativeButton(getString(R.string.OK), null).show();}                     			
      			                    });  		 
            	     	   }
            		   }
            	   }
            	} 
            }
        } 		        
    }   
    
    
    /**
     * Asks the gateway for its masters through SendSingleCommandToGateway, using the stored
     * gateway address and credentials, and refills mastersgateway_masterslist_array from the
     * reply. Runs on a worker thread; ShowAllListView turns the result into adapter rows.
     */
    public void DoListMasters(int s_showErr){ 		
    	LumaniApp.Gw_Response one_result;   
        boolean inResult=false;        
        String username = null,password = null; 
        int i;
        
    	if(lumaniApp.connectionKind.intValue()!=0){	            		                		
            // Blocks until the gateway answers, so this must not run on the UI thread.
            one_result = lumaniApp.SendSingleCommandToGateway("list_master",lumaniApp.gatewayAddress.toString(), lumaniApp.myUserAccountGateway.toString(), lumaniApp.myUserPassGateway.toString());    
            if((one_result!=null)&&(one_result.cmd!=null)&&
        		  (one_result.cmd.compareTo("list_master")==0)&&(one_result.status!=null)){            	            	
             	   // The list is cleared for any reply whose cmd is "list_master", even a failed
             	   // one, so a non-success status leaves it empty and later shows NoDataFound.
             	   synchronized (lumaniApp.mutexMastersGatewayMastersList){
                 	 	lumaniApp.mastersgateway_masterslist_array.clear();
                    }  
             	   if(one_result.status.compareTo("success")==0){
             		   // The reply carries up to ten fixed fields, username1..10 and
             		   // password1..10; the switch maps loop index i to the matching pair.
             		   for(i=1;i<=10;i++){
             				   username = null;password = null;
                               switch(i){
                                  case 1: username = one_result.username1;password = one_result.password1;break;
                                  case 2: username = one_result.username2;password = one_result.password2;break;
                                  case 3: username = one_result.username3;password = one_result.password3;break;
                                  case 4: username = one_result.username4;password = one_result.password4;break;
                                  case 5: username = one_result.username5;password = one_result.password5;break;
                                  case 6: username = one_result.username6;password = one_result.password6;break;
                                  case 7: username = one_result.username7;password = one_result.password7;break;
                                  case 8: username = one_result.username8;password = one_result.password8;break;
                                  case 9: username = one_result.username9;password = one_result.password9;break;
                                  case 10: username = one_result.username10;password = one_result.password10;break;
                                }                               
                      		    // A slot is kept only when both its username and password are
                      		    // present; a missing half skips that slot without ending the loop.
                      		    if((username!=null)&&(password!=null)){ 
                      		    	DoorHistoryArray onedoor=new DoorHistoryArray();
                      		        onedoor.name = username;
                      		        // With inHidePass set to 1, description1 shows one '*' per
                      		        // character, so "abc123" displays as "******", while
                      		        // doorpassword still keeps the real value for later writes.
                      		        if(inHidePass==1){
                      		            int maxlen=password.length();
                      		            String newPass="";
                      		            int p;
                 		                for(p=0; p<maxlen; p++){		
                 		                	newPass=newPass+'*';
                 		                }                      		
                      		            onedoor.description1 = newPass;
                      		        }else{
                      		        	onedoor.description1 = password;
                      		        }
                                    onedoor.doorusername=username;
                                    onedoor.doorpassword=password;
                      		    	synchronized (lumaniApp.mutexMastersGatewayMastersList){
                      	   		      lumaniApp.mastersgateway_masterslist_array.add(onedoor);
                      	   		      inResult=true;
                                    }	 
                      		    }
              	       }              		   
             	   }
          	   
          	   // Redraws the adapter from the UI thread after the list changed; the row list
          	   // itself is rebuilt later by ShowAllListView.
          	   if(getActivity()!=null){
          	    getActivity().runOnUiThread(new Runnable(){                					                					    	  	
    				public void run (){ 						
    	            	viewAdapter.notifyDataSetChanged();
    				}});
          	   }
          	   
          	   // inResult stays false when the status was not success or no slot had both fields,
          	   // and either case shows NoDataFound.
          	   if(inResult==false){         		   
          		 if(getActivity()!=null){
             	 getActivity().runOnUiThread(new Runnable(){                					                					    	  	
   				     public void run (){		 		                				  	  
 					  new AlertDialog.Builder(getActivity())  		 	                				  
			               .setTitle(getString(R.string.Info))
			               .setMessage(getString(R.string.NoDataFound))
			               .setNegativeButton(getString(R.string.OK), null).show();}                     			
			           });  	
          	      }
          	   }
          }else{
         	  // A null reply, a different or missing cmd, or a null status lands here; the master
         	  // list is then left unchanged.
         	  Log.d("MARKTEST","MARKTEST:  send to gateway fail ");    
         	 if(getActivity()!=null){
         	  getActivity().runOnUiThread(new Runnable(){     				  
		          public void run (){		                            
	                  new AlertDialog.Builder(getActivity())
           		                  .setTitle(getString(R.string.Info))
	                              .setMessage(getString(R.string.NoNetworkConnection))
	                              .setNegativeButton(getString(R.string.OK), null).show();}                     			
	                });
         	 }
              
          }   
     }
    }
		
	/**
	 * Draws mastersgateway_array; each element's datatype picks the row form: 0 master row, 1
	 * spacer, 2 header.
	 */
	private class ViewAdapter extends BaseAdapter {
		private Context context;			
		
		public ViewAdapter(Context context){
			this.context = context;  					
		}		
		
		/**
		 * Reads the shared list directly, so the count changes as soon as ShowAllListView swaps
		 * the contents on the UI thread.
		 */
		public int getCount(){
			if(lumaniApp.mastersgateway_array==null){return 0;
			}else{
				return lumaniApp.mastersgateway_array.size();
			}
		}

		
		public Object getItem(int position){
			if(lumaniApp.mastersgateway_array==null){						
				return null;
			}else{
				// A position past the end returns an empty string rather than throwing.
				if(position>=lumaniApp.mastersgateway_array.size()){return "";
				}else{
				    return lumaniApp.mastersgateway_array.get(position);}
			}				
		}

		
		public long getItemId(int position){
			return position;
		}

		
		public void addText(String message){
		
		}
		
		public void addImage(int resourceID){
		
		}
		
		public void remove(int position){
		
		}

		
		public void removeAll(){
		
		}

		
		/**
		 * Inflates a new row on every call, ignoring convertView, so the checkbox listener and the
		 * visibility changes never carry over from an earlier row. The layout has three text
		 * sections; the datatype branches below hide the sections a row does not use.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {			
			LinearLayout itemLayout = null;
			CheckBox checkBox;

				// Uses the Context passed at construction, which is the Activity from
				// onActivityCreated.
				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemLayout = (LinearLayout) vi.inflate(R.layout.itemscheck333divide, null);	
				
				TextView dateHeadText = (TextView)itemLayout.findViewById(R.id.itemscheck333divide_title);
				TextView title = (TextView)itemLayout.findViewById(R.id.itemscheck333divide_description1);				
				TextView description = (TextView)itemLayout.findViewById(R.id.itemscheck333divide_description2);
				// The first text trio is set to 17 and the second and third trios to 15; the
				// header label is resized to 20 in the datatype 2 branch.
				dateHeadText.setTextSize(17);
				title.setTextSize(17);
				description.setTextSize(17);
							
				TextView dateHeadText2 = (TextView)itemLayout.findViewById(R.id.itemscheck333divide_title_2);
				TextView title2 = (TextView)itemLayout.findViewById(R.id.itemscheck333divide_description1_2);				
				TextView description2 = (TextView)itemLayout.findViewById(R.id.itemscheck333divide_description2_2);
				dateHeadText2.setTextSize(15);
				title2.setTextSize(15);
				description2.setTextSize(15);	
				
				TextView dateHeadText3 = (TextView)itemLayout.findViewById(R.id.itemscheck333divide_title_3);
				TextView title3 = (TextView)itemLayout.findViewById(R.id.itemscheck333divide_description1_3);				
				TextView description3 = (TextView)itemLayout.findViewById(R.id.itemscheck333divide_description2_3);
				dateHeadText3.setTextSize(15);
				title3.setTextSize(15);
				description3.setTextSize(15);
				
				ImageView imageView0 = (ImageView)itemLayout.findViewById(R.id.itemscheck333divideimage);
				imageView0.setVisibility(View.GONE);
				
				checkBox = (CheckBox) itemLayout.findViewById(R.id.itemscheck333divide_checkBox);
				
				//gone checkBox	 by:   showCheckBox
				if(showCheckBox==0){
				   checkBox.setVisibility(View.GONE);
				}else{
				   // The stored check flag is restored only for positions that still exist, which
				   // keeps the checkbox matching the shared list after a redraw.
				   if(position<lumaniApp.mastersgateway_array.size()){
				      checkBox.setChecked(lumaniApp.mastersgateway_array.get(position).check==1);
				   }
				   // Ticking a box writes 1 or 0 to the row's check field;
				   // getMasterClearParamsString reads that field when Save clears masters.
				   checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (buttonView.isChecked()) {
							lumaniApp.mastersgateway_array.get(position).check=1;
						} else {
							lumaniApp.mastersgateway_array.get(position).check=0;
						}
					}
			    });
				}
				
				if(position>=lumaniApp.mastersgateway_array.size()){ //prevent out of bound error
					Log.d("MARKTEST","MARKTEST: ?????mastersgateway_array getView, position error  ");
					dateHeadText.setText("");
					title.setText("");
					description.setText("");	 
						
					dateHeadText2.setText("");
					title2.setText("");
					description2.setText("");
					
					dateHeadText3.setText("");
					title3.setText("");
					description3.setText(""); 	
					
					return itemLayout;
			    }
		
				if(lumaniApp.mastersgateway_array == null){
					dateHeadText.setText("");
					title.setText("");
					description.setText("");
					
					dateHeadText2.setText("");
					title2.setText("");
					description2.setText("");	
					
					dateHeadText3.setText("");
					title3.setText("");
					description3.setText(""); 						
					return itemLayout;
				}	
				
				// Master row: shows the name, the password or its mask, and description2 in grey,
				// and hides every other section.
				if(lumaniApp.mastersgateway_array.get(position).datatype==0){	
					dateHeadText.setText(lumaniApp.mastersgateway_array.get(position).name);
					title.setText(lumaniApp.mastersgateway_array.get(position).description1);
					description.setText(lumaniApp.mastersgateway_array.get(position).description2);
					
					dateHeadText.setTextColor(Color.parseColor("#626262"));
					title.setTextColor(Color.parseColor("#626262"));
					description.setTextColor(Color.parseColor("#626262"));
					
					LinearLayout tmplayout1=(LinearLayout) itemLayout.findViewById(R.id.itemscheck333divide_linearLayout1_2);
					tmplayout1.setVisibility(View.GONE);
					tmplayout1=(LinearLayout) itemLayout.findViewById(R.id.itemscheck333divide_linearLayout1_3);
					tmplayout1.setVisibility(View.GONE);
					LinearLayout tmplayout2=(LinearLayout) itemLayout.findViewById(R.id.itemscheck333divide_linearLayout2);
					tmplayout2.setVisibility(View.GONE);
					LinearLayout tmplayout3=(LinearLayout) itemLayout.findViewById(R.id.itemscheck333divide_linearLayout3);		
					tmplayout3.setVisibility(View.GONE);			
			    }else if(lumaniApp.mastersgateway_array.get(position).datatype==1){
				
					// Spacer row: hides the first two sections, leaving only what the third
					// section's layout shows, which gives vertical space.
					LinearLayout tmplayout1=(LinearLayout) itemLayout.findViewById(R.id.itemscheck333divide_linearLayout1);
					tmplayout1.setVisibility(View.GONE);
					LinearLayout tmplayout2=(LinearLayout) itemLayout.findViewById(R.id.itemscheck333divide_linearLayout2);
					tmplayout2.setVisibility(View.GONE);
			    }else if(lumaniApp.mastersgateway_array.get(position).datatype==2){
				
					// Header row: hides sections one and three and the section image, and shows
					// the header name in a bold, black, size-20 label.
					LinearLayout tmplayout1=(LinearLayout) itemLayout.findViewById(R.id.itemscheck333divide_linearLayout1);
					tmplayout1.setVisibility(View.GONE);
					LinearLayout tmplayout2=(LinearLayout) itemLayout.findViewById(R.id.itemscheck333divide_linearLayout3);
					tmplayout2.setVisibility(View.GONE);
					ImageView tmpimageView = (ImageView)itemLayout.findViewById(R.id.itemscheck333divideimage1);
					tmpimageView.setVisibility(View.GONE);
					TextView tmptitle = (TextView)itemLayout.findViewById(R.id.itemscheck333divide_label);				
					tmptitle.setTextSize(20);
					tmptitle.setText(lumaniApp.mastersgateway_array.get(position).name);
					
					tmptitle.setTextColor(Color.parseColor("#000000"));
			        tmptitle.setTypeface(null,Typeface.BOLD); 

			    }

	     return itemLayout;
		}
    }
	
	/**
	 * The switch has no cases, so the registered button clicks produce no action here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 	
		
		}
	}
	
	
	/**
	 * Loads the app reference and the inNoEdit and inHidePass flags from the Activity's intent
	 * extras, locks the screen orientation, picks the action bar logo, and inflates the layout.
	 * Views are looked up later in onActivityCreated, once they belong to the Activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("Fragment MastersGateway","onCreateView");
		// Must happen here, before onActivityCreated, because every other method dereferences
		// lumaniApp.
		lumaniApp=(LumaniApp)getActivity().getApplicationContext();
		Bundle transGetBundle = getActivity().getIntent().getExtras();
		inNoEdit=transGetBundle.getInt("inNoEdit"); 
		inHidePass=transGetBundle.getInt("inHidePass");
		
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 直向鎖定
	    				
		// cobrand equal to 1 selects one logo resource; any other value selects the default.
		if(lumaniApp.cobrand==1){
		   ((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.aegis_1);
		}else{
		   ((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.lumaware_1); 
		}
		
		return inflater.inflate(R.layout.fragment_masters_gateway, container, false);
	}
	

	/**
	 * Wires the views and starts the first load. Both shared lists are cleared and the list thread
	 * is then started with s_showErr 1, so the screen starts empty until the gateway answers.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("Fragment MastersGateway","onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		getActivity().findViewById(R.id.mastersgatewayloadingProgress).setVisibility(View.INVISIBLE);
		// Flag on the shared app marking this screen as running; onDestroy sets it back to 0.
		lumaniApp.alreadyRunMastersGatewayFragment=1;
		setHasOptionsMenu(true);
		
		// Sets ViewConfiguration's private sHasPermanentMenuKey flag to false through reflection,
		// so the action bar behaves as if the device had no hardware menu key; any failure is
		// ignored and the menu keeps the platform default.
		try {
		    ViewConfiguration config = ViewConfiguration.get(getActivity());
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if(menuKeyField != null) {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		} catch (Exception ex) {
		    // Ignore
		}

		String headstring="<font color='#FFFFFF'><b>"+getString(R.string.MasterSetting)+"</b></font>"; 
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml(headstring));
		((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(
			new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor)));
		
		// subTitle is always empty here, so the subtitle HTML carries only a single space in its
		// second font span.
		subTitle="";	   	    
	    String newtitle = "<font color='#93F5FF'>"+ subTitle+"</font>";
	    String newtitle2 = newtitle +"<font color='"+ "#FFFF00" +"'>" +" " + "</font>";
	    ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml(newtitle2));
	     
		RelativeLayout mastersgateway_relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.mastersgateway_relativeLayout); 
		mastersgateway_relativeLayout.setBackgroundResource(R.drawable.cyancrystal);

		mastersgateway_edittext_name = (EditText) getActivity().findViewById(R.id.mastersgateway_edittext_name);
		mastersgateway_edittext_name.setText("");
		mastersgateway_edittext_name.setTypeface(null,Typeface.BOLD); 
        mastersgateway_edittext_name.setBackgroundResource(R.drawable.rectangle1);        
		// Both text watchers have empty bodies; the fields are read only when
		// getMasterAddParamsString runs.
		mastersgateway_edittext_name.addTextChangedListener(new TextWatcher() {
        	
 	       public void afterTextChanged(Editable s) {									 	    			
 				              
 	       }
 	       @Override
 			public void beforeTextChanged(CharSequence s, int start, int count,
 					int after) {
 	        }
 	        @Override
 	        public void onTextChanged(CharSequence s, int start, int before, int count) {
 	        }
        }); 
        
		
		mastersgateway_edittext_pass = (EditText) getActivity().findViewById(R.id.mastersgateway_edittext_pass);
		mastersgateway_edittext_pass.setText("");
		mastersgateway_edittext_pass.setTypeface(null,Typeface.BOLD); 
		mastersgateway_edittext_pass.setBackgroundResource(R.drawable.rectangle1);
		mastersgateway_edittext_pass.addTextChangedListener(new TextWatcher() {
        	
 	       public void afterTextChanged(Editable s) {									 	    			
 				              
 	       }
 	       @Override
 			public void beforeTextChanged(CharSequence s, int start, int count,
 					int after) {
 	        }
 	        @Override
 	        public void onTextChanged(CharSequence s, int start, int before, int count) {
 	        }
        });	

		mastersgateway_detail_record = (ListView) getActivity().findViewById(R.id.mastersgateway_detail_record);
        viewAdapter = new ViewAdapter(getActivity());
        mastersgateway_detail_record.setAdapter(viewAdapter);
        mastersgateway_detail_record.setOnItemClickListener(this);
        mastersgateway_detail_record.setDivider(null); 

		button_mastersgateway_add = (Button) getActivity().findViewById(R.id.button_mastersgateway_add);
		button_mastersgateway_add.setBackgroundResource(R.drawable.short_button_g);
		button_mastersgateway_add.setText("ADD");
		button_mastersgateway_add.setTypeface(null,Typeface.BOLD);
		button_mastersgateway_add.setOnClickListener(this);
		button_mastersgateway_add.setEnabled(true);
		button_mastersgateway_add.setTextSize(20);
		// Returning true consumes the long press, so no click or context menu follows it.
		button_mastersgateway_add.setOnLongClickListener(new View.OnLongClickListener() {
 			@Override
 	        public boolean onLongClick(View v) {
 	            return true ;
 	        }          
 		});
		
		button_mastersgateway_reserve = (Button) getActivity().findViewById(R.id.button_mastersgateway_reserve);
		button_mastersgateway_reserve.setBackgroundResource(R.drawable.short_button_g);
		button_mastersgateway_reserve.setText("");
		button_mastersgateway_reserve.setTypeface(null,Typeface.BOLD);
		button_mastersgateway_reserve.setOnClickListener(this); 
		button_mastersgateway_reserve.setEnabled(true);
		button_mastersgateway_reserve.setTextSize(20);
		button_mastersgateway_reserve.setOnLongClickListener(new View.OnLongClickListener() {
 			@Override
 	        public boolean onLongClick(View v) {
 	            return true ;
 	        }          
 		});
		// The reserve and Self buttons are hidden but keep their space (INVISIBLE), so the ADD
		// button's position does not shift.
		button_mastersgateway_reserve.setVisibility(View.INVISIBLE);
		
		button_mastersgateway_addself = (Button) getActivity().findViewById(R.id.button_mastersgateway_addself);
		button_mastersgateway_addself.setBackgroundResource(R.drawable.short_button_g);
		button_mastersgateway_addself.setText("Self");
		button_mastersgateway_addself.setTypeface(null,Typeface.BOLD);
		button_mastersgateway_addself.setOnClickListener(this); 
		button_mastersgateway_addself.setEnabled(true);
		button_mastersgateway_addself.setTextSize(20);
		button_mastersgateway_addself.setOnLongClickListener(new View.OnLongClickListener() {
 			@Override
 	        public boolean onLongClick(View v) {
 	            return true ;
 	        }          
 		});
		button_mastersgateway_addself.setVisibility(View.INVISIBLE);
		
		// The edit button row starts invisible, and for non-editable sessions it is removed from
		// the layout below together with the name and password rows.
		LinearLayout tmplayout = (LinearLayout)getActivity().findViewById(R.id.mastersgateway_editbutton_linearLayout);
		tmplayout.setVisibility(View.INVISIBLE);
		
		//hid if can't edit
		if(inNoEdit==1){			
			// GONE removes the input rows entirely, so the list takes the freed space.
			LinearLayout tmplayout2 = (LinearLayout)getActivity().findViewById(R.id.mastersgateway_name_linearlayout);
			tmplayout2.setVisibility(View.GONE);        				
			tmplayout2 = (LinearLayout)getActivity().findViewById(R.id.mastersgateway_pass_linearlayout);
			tmplayout2.setVisibility(View.GONE);     
			
			tmplayout.setVisibility(View.GONE);
		}		
		
		// Starts in the lock/unlock state (hidMenu=1), in which Save and Cancel are hidden.
		ifShowMenu(0);
		editButtonEnable(false);
        
        // Cleared under their mutexes before the first load so that rows from an earlier visit are
        // not shown.
        synchronized (lumaniApp.mutexMastersGatewayList){
	       lumaniApp.mastersgateway_array.clear();
        }            
        synchronized (lumaniApp.mutexMastersGatewayMastersList){
		   lumaniApp.mastersgateway_masterslist_array.clear();
        }
        // Initial load of the gateway's master list.
        DoListAndShowinThread(1);
	}		


    /**
     * Maps the request to hidMenu in reverse: 1 sets hidMenu to 0 (Save/Cancel shown), and
     * anything else sets it to 1 (Lock/Unlock shown). invalidateOptionsMenu then makes the
     * framework call onCreateOptionsMenu again.
     */
    public void ifShowMenu(int askhidMenu){ // 1:show save/cancel, 0:show lock/unlock
 	   if(askhidMenu==1){hidMenu=0;
 	   }else{hidMenu=1;}
 	   getActivity().invalidateOptionsMenu();    		      				
    }
    
    @Override
    public void  onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// Clears first so that each invalidate rebuilds the menu from scratch instead of adding
    	// duplicate items.
    	menu.clear();	
    	inflater.inflate(R.menu.lockunlockmenu, menu);
    	super.onCreateOptionsMenu(menu, inflater);
    	int i;
    	
    	// A non-editable session hides every item, whatever the value of hidMenu.
    	if(inNoEdit==1){
    		for (i = 0; i < menu.size(); i++) {
 		        menu.getItem(i).setVisible(false); 
    		}
    	}else{
           // hidMenu 0 shows all items except Lock and Unlock; hidMenu 1 shows only Lock and
           // Unlock.
           if(hidMenu==0){ // 1:hid,0:show  	        
	          for (i = 0; i < menu.size(); i++) {
	            if((menu.getItem(i).getItemId()==R.id.lockunlockmenu_lock)||
	            	(menu.getItem(i).getItemId()==R.id.lockunlockmenu_unlock)){	
	        	    menu.getItem(i).setVisible(false); 
	            }else{
	        	    menu.getItem(i).setVisible(true);	
	            }
		      }
            }else{
	          for (i = 0; i < menu.size(); i++) {
		        if((menu.getItem(i).getItemId()==R.id.lockunlockmenu_lock)||
		            (menu.getItem(i).getItemId()==R.id.lockunlockmenu_unlock)){
		            menu.getItem(i).setVisible(true); 
		        }else{
		        	menu.getItem(i).setVisible(false); 
		        }
	          }
            }    	
    	}
    }
    
    /**
     * Lock and Unlock both enter edit mode (Save/Cancel visible); Lock also shows the row
     * checkboxes. Save then either clears the checked masters or writes the entered ones, and
     * Cancel returns to Lock/Unlock without contacting the gateway.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	final int saveMode;
    	 
    	switch (item.getItemId()) {        
        // Lock mode shows the checkboxes, so a later Save clears the ticked masters.
        case R.id.lockunlockmenu_lock:
     	       ifShowMenu(1); 
            editButtonEnable(false);            
            showCheckBox=1;
            
            Runnable redrawLock=new Runnable() {
  		  		   	public void run() {
  		  			   		//update listdata
  		  			    viewAdapter.notifyDataSetChanged();
  		  			   		
  		  		        }};			     
  		       mRedrawHandler.post(redrawLock);
            return true;
        // Unlock mode leaves the checkboxes hidden, so a later Save writes the name and password
        // fields plus the existing masters.
        case R.id.lockunlockmenu_unlock: 
        	ifShowMenu(1); 
            editButtonEnable(true); 
            
            Runnable redrawUnlock=new Runnable() {
		  		   	public void run() {
		  			   		//update listdata
		  			    	viewAdapter.notifyDataSetChanged();
		  			   		
		  		        }};			     
		       mRedrawHandler.post(redrawUnlock);     	     
            return true;
        case R.id.lockunlockmenu_save: 
        	// The mode is captured before showCheckBox is reset to 0 below; reading it afterwards
        	// would always select writing.
        	if(showCheckBox==1){
        	   saveMode=1;
        	}else{
        	   saveMode=0;	
        	}
     	       
            ifShowMenu(0); 
            editButtonEnable(false);            
            showCheckBox=0;
            Runnable redrawSave=new Runnable() {
		  		   	public void run() {
		  			   		//update listdata
		  			    	viewAdapter.notifyDataSetChanged();
		  			   		
		  		        }};			     
		       mRedrawHandler.post(redrawSave); 
		       //DO save
		       if(saveMode==0){
		          // With no checkboxes shown, Save writes the entered pair and then reloads.
		          DoWriteListMasterAndShowinThread(0);
		       }else if(saveMode==1){
			          // With checkboxes shown, Save clears the ticked masters and then reloads.
			          DoClearListMasterAndShowinThread(0);
			   }
            return true;
        // Leaves edit mode and hides the checkboxes; the check flags already written to the rows
        // are not reset here.
        case R.id.editmenu_cancel:
     	       ifShowMenu(0); 
            editButtonEnable(false);            
            showCheckBox=0;
            Runnable redrawCancel=new Runnable() {
		  		   	public void run() {
		  			   		//update listdata
		  			    	viewAdapter.notifyDataSetChanged();
		  			   		
		  		        }};			     
		       mRedrawHandler.post(redrawCancel);            
            return true; 
       } 

        return super.onOptionsItemSelected(item);
    }
    
   void editButtonEnable(boolean enable){    	
    }
   
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
   }
		
	
	/**
	 * Logs the attach; no state is set up here.
	 */
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    Log.d("Fragment mastersgateway","onAttach");
	}	
	
	@Override
	public void onStart() {
	    super.onStart();	
	    Log.d("Fragment mastersgateway","onStart");
	}
	
	@Override
    public void onResume() {
        super.onResume();
        Log.d("Fragment mastersgateway","onResume");
    }    
	
	@Override
    public void onPause() {
        super.onPause();
        Log.d("Fragment mastersgateway","onPause");
    }	
		
	@Override
    public void onStop() {
        super.onStop();	    	  
    	Log.d("Fragment mastersgateway","onStop");
    } 
	
	@Override
	public void onDestroyView() {	
	  super.onDestroyView();
	  Log.d("Fragment mastersgateway","onDestroyView");
	}
		
    @Override
    public void onDestroy() {
        super.onDestroy();    
        // Clears the running flag that onActivityCreated set on the shared app.
        lumaniApp.alreadyRunMastersGatewayFragment=0;
        Log.d("Fragment mastersgateway","onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment mastersgateway","onDetach");	
    }
		
}
