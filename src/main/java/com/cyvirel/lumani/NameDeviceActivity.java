/*
 * Shows a dialog-style screen whose content comes entirely from Intent extras: three text lines,
 * an optional image, up to two labelled edit fields with buttons, up to three action buttons, and
 * a list built from the application's shared namedevicelist_array. Extras are read into fields
 * first, and onCreate then binds views and hides each one whose string extra is null. Each list
 * row edits its entry in place as the user types, so those changes reach other code through
 * LumaniApp rather than through the result. Each button and row tap ends in finishWithResult,
 * which returns a message, a result code, both top edit texts and the tapped row name. A row's
 * toggle button also sends a broadcast carrying its new state.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvirel.goodcommlibrary.Log;

/**
 * The activity is its own list listener, so a row selection or click on namedevice_detail_record
 * closes the screen through finishWithResult.
 */
public class NameDeviceActivity extends Activity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener{
	private static String logtag = "NameDevice";
    /**
     * Sent as the "primitive" extra of the row-button broadcast, so receivers of that action can
     * tell this event apart from others on the same action.
     */
    private static final int NAMEDEVICE_BUTTON_ACTION = 101;
    private ListView namedevice_detail_record;
    LumaniApp lumaniApp;
    public  int selectedIndex;
    /**
     * The fields from here to checkboxstr2 are filled by GetExtrasFromIntent; a missing int key
     * reads as 0 and a missing string as null, which onCreate and getView treat as "hide this
     * view".
     */
    public int showimage;
    public String text1;
    public String text2;
    public String text3;
    public String ok1str;
    public String ok2str;
    public String cancelStr;
    public String editstr;
    public String labeleditstr;
    public String buttoneditstr;
    public String editstr2;
    public String buttoneditstr2;
    public String labeleditstr2;
    public int result;
    public int ch_id;
    public int showCheckBox;
    public int showCheckBox2;
    /**
     * When null, every row hides its action button; otherwise this string is broadcast as
     * "message" each time a row button is toggled.
     */
    public  	String itembuttonaction ;
    public  	String checkboxstr2 ;
    private ViewAdapter viewAdapter;
    TextView namedevice_text1;
    TextView namedevice_text2;
    TextView namedevice_text3;
    TextView namedevice_labeledit;
    Button namedevice_buttonedit;
    EditText namedevice_textedit;
    TextView namedevice_labeledit2;
    Button namedevice_buttonedit2;
    EditText namedevice_textedit2;
    /**
     * Set only inside finishWithResult, just before the result Intent is built; retItemName stays
     * null unless a row was clicked.
     */
    public String retEdit;
    public String retEdit2;
    public String retItemName;
    /**
     * Cancel reports result 0, the first OK button 1 and the second OK button 2, so the caller
     * tells the three apart by "result" or "message".
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
        	finishWithResult("Cancel",0);
        }
    };
    private View.OnClickListener  ok1Listener = new View.OnClickListener() {
        public void onClick(View v) {
        	finishWithResult("OK",1);
            
        }
    };
    private View.OnClickListener  ok2Listener = new View.OnClickListener() {
        public void onClick(View v) {
        	finishWithResult("OK",2);
            
        }
    };
    private View.OnClickListener  buttoneditListener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	
        }
    };
    private View.OnClickListener  buttonedit2Listener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	
        }
    };
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// A selection event, such as moving focus onto a row with keys, closes the screen as a
		// cancel with result 0 and no item name.
		finishWithResult("Cancel",0);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped entry's name is stored before finishing so it lands in the result bundle; the
		// code is 1, the same as the first OK button.
		retItemName= lumaniApp.namedevicelist_array.get(position).name;
    	finishWithResult("OK",1);
 	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
/**
 * get return result also get return editor text 
 */
	private void finishWithResult(String message, int result)
	{
		// setResult always uses RESULT_OK, even for Cancel, so callers must read "result" or
		// "message" from the extras to learn which path was taken.
		Bundle conData = new Bundle();
	    conData.putString("message", message);
	    conData.putInt("result", result);
	    //get the data result
	    retEdit= namedevice_textedit.getText().toString();
	    conData.putString("retEdit", retEdit);
	    retEdit2= namedevice_textedit2.getText().toString();
	    conData.putString("retEdit2", retEdit2);
	    conData.putString("retItemName", retItemName);
	    Intent intent = new Intent();
	    intent.putExtras(conData);
	    setResult(RESULT_OK, intent);
	    finish();	  
	}
	/**
	 * Get the extras  passed  to intent
	 */
	void GetExtrasFromIntent(Intent intent)
	{
		
	    // With no extras bundle every field keeps its current value: defaults on first launch, or
	    // the previous Intent's values on onNewIntent. Example: an Intent without "ok2str" leaves
	    // ok2str null, and onCreate then hides the second OK button.
	    Bundle extras = intent.getExtras();
	    if (extras != null) {
	    	showimage  = extras.getInt("showimage");
		    text1= extras.getString("text1");
		    text2= extras.getString("text2");
		    text3= extras.getString("text3");
		    result = extras.getInt("result");
		    ch_id = extras.getInt("ch_id");
		    ok1str = extras.getString("ok1str");
		    ok2str = extras.getString("ok2str");
		    cancelStr = extras.getString("cancelstr");
		    editstr = extras.getString("editstr");
		    labeleditstr = extras.getString("labeleditstr");		   
		    buttoneditstr = extras.getString("buttoneditstr");
		    editstr2 = extras.getString("editstr2");
		    buttoneditstr2 = extras.getString("buttoneditstr2");
		    labeleditstr2 = extras.getString("labeleditstr2");
		    // Any non-zero value shows the row check box; 0 or an absent key hides it in every
		    // row.
		    showCheckBox = extras.getInt("showCheckBox");
		    showCheckBox2 = extras.getInt("showCheckBox2");
		    
		    itembuttonaction  = extras.getString("itembuttonaction");
		    checkboxstr2  = extras.getString("checkboxstr2");
		    

	    } 
	    
	}
	/*
	 * show the three text lines
	 * */
	public void ShowView()
	{

	    // onCreate clears these three views before this runs; onNewIntent calls it again,
	    // refreshing only these texts while buttons, edit fields and the list keep what onCreate
	    // set.
	    namedevice_text1.setText(text1);
	    namedevice_text2.setText(text2);
	    namedevice_text3.setText(text3);		

	}
	  /**
	   * Visible rows are taken from the ListView's current children; rows scrolled off screen are
	   * built fresh by the adapter with no reused view, giving a detached copy. Example: first
	   * visible 5 with 4 children covers 5 to 8; pos 7 returns child index 2, pos 9 inflates a new
	   * row.
	   */
	  public View getViewByPosition(int pos, ListView listView) {
		    final int firstListItemPosition = listView.getFirstVisiblePosition();
		    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		    if (pos < firstListItemPosition || pos > lastListItemPosition ) {
		        return listView.getAdapter().getView(pos, null, listView);
		    } else {
		        final int childIndex = pos - firstListItemPosition;
		        return listView.getChildAt(childIndex);
		    }
		}
	  public void readBackItemseditTextedit()
	  {
		    int i=0;
		    i=lumaniApp.namedevicelist_array.size();
		    int j=0;
		    while (j<i)
		    {
		    	EditText  appName = (EditText) getViewByPosition(0,namedevice_detail_record).findViewById(R.id.itemsedit__textedit);
		    	j++;
		    }
	  }
	  	/**
	  	 * Sends a broadcast with action LUMANIMONITOR; enable travels as "result" and description
	  	 * as "messageid". The row button passes the row position as ch_id.
	  	 */
	  	public void notifyButton2Action(int ch_id,String itembuttonaction,String description,int enable )
		{
			Intent intent = new Intent("com.cyvirel.lumani.LUMANIMONITOR");
			intent.putExtra("primitive", NAMEDEVICE_BUTTON_ACTION);
			intent.putExtra("ch_id", ch_id);
			intent.putExtra("message", itembuttonaction);
			intent.putExtra("messageid", description);
			intent.putExtra("result", enable);
			sendBroadcast(intent);
		}	  

	  /*
	   * Start SingleSelectActivity 
	   */
	  public void StartButtonEditSlectActivity(int showimage,String text1,String text2,String text3,int position,String ok1str,String ok2str,String cancelstr,
			  String labeleditstr, String buttoneditstr,String editstr, String labeleditstr2,String buttoneditstr2,  String editstr2)
		{
			// result and ch_id are always sent as 0 here, and position becomes the request code of
			// startActivityForResult.
			int result=0;
			int ch_id=0;
			  Intent intent = new Intent(getApplicationContext(),SingleSelectActivity.class);
			  intent.putExtra("showimage",showimage);
			  intent.putExtra("text1",text1);
			  intent.putExtra("text2",text2);
			  intent.putExtra("text3",text3);
			  intent.putExtra("result",result);
			  intent.putExtra("ch_id",ch_id); 
			  intent.putExtra("ok1str",ok1str);
			  intent.putExtra("ok2str",ok2str);
			  intent.putExtra("cancelstr", cancelstr);
			    intent.putExtra("editstr",editstr);
			    intent.putExtra("labeleditstr",labeleditstr);
			    intent.putExtra("editstr2",editstr2);
				intent.putExtra("buttoneditstr",buttoneditstr);
				intent.putExtra("buttoneditstr2",buttoneditstr2);
				intent.putExtra("labeleditstr2",labeleditstr2);
				// With CLEAR_TOP and SINGLE_TOP, an existing SingleSelectActivity instance in the
				// task is reused: activities above it are removed, and if it ends up on top it
				// receives the Intent in onNewIntent instead of being recreated.
				intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, position); 
				
		}	  
	@Override
		public void onNewIntent(Intent intent) {
			  // Runs when a new Intent is delivered to the existing instance; getIntent() still
			  // returns the first Intent because setIntent is not called.
			  Log.d("MARKTEST","MARKTEST: NameDevice onNewIntent");
			  GetExtrasFromIntent(intent);
			  ShowView();
		}

	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	// Window features must be requested before setContentView, or Android throws; keep
	    	// these two calls above it.
	    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	this.requestWindowFeature (Window.FEATURE_ACTION_MODE_OVERLAY); 
	        setContentView(R.layout.activity_name_device);
	        // The application object is cast to LumaniApp; the adapter and row handlers all read
	        // and write its namedevicelist_array.
	        lumaniApp = (LumaniApp) this.getApplicationContext();

		    // NOT_TOUCH_MODAL lets touches outside this window reach windows behind it, and
		    // WATCH_OUTSIDE_TOUCH makes those touches arrive here as ACTION_OUTSIDE in
		    // onTouchEvent.
		    this.getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL);	
		    this.getWindow().setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);	

			// Extras must be read before the views below are bound, since each visibility decision
			// tests a field filled here.
			Intent intent = getIntent();
			if (intent !=null)
			{
				GetExtrasFromIntent(intent);
			}
			 
		    Button namedevice_buttoncancel = (Button)findViewById(R.id.namedevice_buttoncancel);
		    namedevice_buttoncancel.setOnClickListener(cancelListener);
		    // Text is set before the null check, so a null label leaves the button empty and then
		    // GONE.
		    namedevice_buttoncancel.setText( this.cancelStr) ;
		    if (this.cancelStr==null)
		    	namedevice_buttoncancel.setVisibility(View.GONE) ;
		    Button namedevice_buttonok1 = (Button)findViewById(R.id.namedevice_buttonok1);
		    namedevice_buttonok1.setOnClickListener(ok1Listener);
		    namedevice_buttonok1.setText( this.ok1str) ;
		    if (this.ok1str==null)
		    	namedevice_buttonok1.setVisibility(View.GONE) ;
	 	    Button namedevice_buttonok2 = (Button)findViewById(R.id.namedevice_buttonok2);
		    namedevice_buttonok2.setOnClickListener(ok2Listener);
		    namedevice_buttonok2.setText( this.ok2str) ;
		     if (this.ok2str==null)
		    	namedevice_buttonok2.setVisibility(View.GONE) ;
			  ImageView  multiSelectImage =  (ImageView)findViewById(R.id.multiselectimage);
			  // Any non-zero showimage shows the same fixed drawable; only 0 hides the image.
			  if (showimage==0)
				  multiSelectImage.setVisibility(View.GONE);
			  else
			  {
				  multiSelectImage.setImageDrawable(getResources().getDrawable(R.drawable.lumaware));
			  }
		    namedevice_text1 = (TextView)findViewById(R.id.namedevice_text1);
		    // The text lines start empty and get their content from ShowView at the end of
		    // onCreate; a null text hides its line.
		    namedevice_text1.setText("");
		    if (this.text1 ==null )
		    	namedevice_text1.setVisibility(View.GONE) ;
	 	    namedevice_text2 = (TextView)findViewById(R.id.namedevice_text2);
		    namedevice_text2.setText("");
		    if (this.text2 ==null )
		    	namedevice_text2.setVisibility(View.GONE) ;		    		    
	 	    namedevice_text3 = (TextView)findViewById(R.id.namedevice_text3);
		    namedevice_text3.setText("");
		    if (this.text3 ==null )
		    	namedevice_text3.setVisibility(View.GONE) ;

		    namedevice_labeledit = (TextView)findViewById(R.id.namedevice_labeledit);
		    namedevice_labeledit.setText(this.labeleditstr);
		    if (this.labeleditstr ==null )
		    	namedevice_labeledit.setVisibility(View.GONE) ;
		    
		    namedevice_buttonedit = (Button)findViewById(R.id.namedevice_buttonedit);
		    namedevice_buttonedit.setOnClickListener(buttoneditListener);
		    namedevice_buttonedit.setText( this.buttoneditstr) ;
		    if (this.buttoneditstr==null)
		    	namedevice_buttonedit.setVisibility(View.GONE) ;
		    
		    namedevice_textedit = (EditText)findViewById(R.id.namedevice_textedit);
		    // These prefilled values are what finishWithResult returns if the user leaves the
		    // fields untouched.
		    namedevice_textedit.setText(editstr);
		    if (this.editstr ==null)
		    	namedevice_textedit.setVisibility(View.GONE) ;

		    namedevice_labeledit2 = (TextView)findViewById(R.id.namedevice_labeledit2);
		    namedevice_labeledit2.setText(this.labeleditstr2);
		    if (this.labeleditstr2==null)
		    	namedevice_labeledit2.setVisibility(View.GONE) ;
		    
		    namedevice_buttonedit2 = (Button)findViewById(R.id.namedevice_buttonedit2);
		    namedevice_buttonedit2.setOnClickListener(buttonedit2Listener);
		    namedevice_buttonedit2.setText( this.buttoneditstr2) ;
		    if (this.buttoneditstr2==null)
		    	namedevice_buttonedit2.setVisibility(View.GONE) ;
		    
		    namedevice_textedit2 = (EditText)findViewById(R.id.namedevice_textedit2);
		    namedevice_textedit2.setText(editstr2);
		    if (this.editstr2 ==null)
		    	namedevice_textedit2.setVisibility(View.GONE) ;
		    
		    namedevice_detail_record = (ListView)findViewById(R.id.namedevice_detail_record);
			// The adapter reads lumaniApp.namedevicelist_array directly, so rows show that list as
			// it is when getView runs.
			viewAdapter = new ViewAdapter(this);
			namedevice_detail_record.setAdapter(viewAdapter);
			namedevice_detail_record.setOnItemSelectedListener(this); 	
			namedevice_detail_record.setOnItemClickListener(this);
			// A white one-pixel line separates rows.
			namedevice_detail_record.setDivider(new ColorDrawable( Color.parseColor("#FFFFFF")));
			namedevice_detail_record.setDividerHeight(1);
		    ShowView();
	    }
		/**
		 * Outside touches are consumed and do not close the screen; other events return false,
		 * leaving them unhandled here.
		 */
		public boolean onTouchEvent(MotionEvent ev)
		{
		   final int action = ev.getAction();
		   if ( action == MotionEvent.ACTION_OUTSIDE ) 
		   {
		       return true;
		   }
		  return false;
		}
	@Override
	protected void onStart() {
		// The activity is about to be visible.
		Log.d(logtag, "onStart() NameDevice called");
	    super.onStart();  
	    
	    

	}
	@Override
	protected void onResume() {
		// The activity has become visible (it is now "resumed").
		Log.d(logtag, "onResume() NameDevice called");
	    super.onResume();
	    		
	    		
	}
	@Override
	protected void onPause() {
		// Another activity is taking focus (this activity is about to be "paused").
		Log.d(logtag, "onPause() NameDevice called");
		super.onPause();
	}

	@Override
	protected void onStop() {
		// The activity is no longer visible (it is now "stopped")
		Log.d(logtag, "onStop() NameDevice called");
	    super.onStop();
	

	}

	/**
	 * The lifecycle overrides only log each transition under logtag and pass through to the
	 * superclass.
	 */
	@Override
	protected void onDestroy() {
		// The activity is about to be destroyed.
		Log.d(logtag, "onDestroy() NameDevice  called");
		super.onDestroy();	
        
	}
	/**
	 * Adapter over the shared namedevicelist_array: row count, items and row views all come
	 * straight from that list, and row edits write back into its entries.
	 */
	private  class ViewAdapter extends BaseAdapter {

		private Context context;

		public ViewAdapter(Context context) {
			this.context = context;
		}
		public void addImage(int resId) {  
	        
	    } 
		public void addText(String titleName) {  
	                
	      } 
		public void remove(int index) {  
	               
	    }  
		public void removeAll() {  

	    } 
		@Override
		public int getCount() {
			// A null list gives an empty ListView instead of a crash.
			if (lumaniApp.namedevicelist_array == null)
				return 0;
			return lumaniApp.namedevicelist_array.size();
		}

		@Override
		public Object getItem(int position) {
			if (lumaniApp.namedevicelist_array == null)
				return null;
			// A position past the end yields an empty String, not a list entry, so callers that
			// cast the result must allow for that.
			if (position >= lumaniApp.namedevicelist_array.size())
			{
				return "";
			}
			return lumaniApp.namedevicelist_array.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the positions themselves, so the id in the click callbacks equals
			// position.
			return position;
		}

		@Override
		public View getView(final int pos, View inView, ViewGroup parent) {
			
			// A new row is inflated on every call and inView is never reused, so each set of
			// watchers and listeners below belongs to one view bound to this pos.
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			
			LinearLayout itemsLayout = (LinearLayout) inflater.inflate(R.layout.itemsedit, null);
		 
	        final TextView  itemName = (TextView) itemsLayout.findViewById(R.id.itemsedit_title);
	        final TextView itemDetail = (TextView) itemsLayout.findViewById(R.id.itemsedit_description);
		    CheckBox checkBox = (CheckBox) itemsLayout.findViewById(R.id.itemsedit_checkBox);
		    CheckBox checkBox2 = (CheckBox) itemsLayout.findViewById(R.id.itemsedit_checkBox2);
		    TextView itemsedit_textedit_label = (TextView) itemsLayout.findViewById(R.id.itemsedit_textedit_label);
		    TextView itemsedit_textedit_label11 = (TextView) itemsLayout.findViewById(R.id.itemsedit_textedit_label11);
		    TextView itemsedit_textedit_label12 = (TextView) itemsLayout.findViewById(R.id.itemsedit_textedit_label12);
		    TextView itemsedit_textedit_label13 = (TextView) itemsLayout.findViewById(R.id.itemsedit_textedit_label13);
		    TextView itemsedit_textedit_label14 = (TextView) itemsLayout.findViewById(R.id.itemsedit_textedit_label14);

		    TextView itemsedit_textedit_label111 = (TextView) itemsLayout.findViewById(R.id.itemsedit_textedit_label111);
		    TextView itemsedit_textedit_label112 = (TextView) itemsLayout.findViewById(R.id.itemsedit_textedit_label112);
		    TextView itemsedit_textedit_label113 = (TextView) itemsLayout.findViewById(R.id.itemsedit_textedit_label113);
		    TextView itemsedit_textedit_label114 = (TextView) itemsLayout.findViewById(R.id.itemsedit_textedit_label114);
		    
		    LinearLayout itemsedit_linearLayout1= (LinearLayout) itemsLayout.findViewById(R.id.itemsedit_linearLayout1);
		    final EditText itemsedit_textedit = (EditText) itemsLayout.findViewById(R.id.itemsedit__textedit);
		    // Every change writes the field's text into the entry's displayname. Because this
		    // watcher is added before setText at the end of getView, binding also fires it,
		    // writing back the value it just read.
		    itemsedit_textedit.addTextChangedListener(new TextWatcher() {

		        @Override
		        public void afterTextChanged(Editable s) {
		          lumaniApp.namedevicelist_array.get(pos).displayname=itemsedit_textedit.getText().toString();
		        }

		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count,
		            int after) {
		        }

		        @Override
		        public void onTextChanged(CharSequence s, int start, int before,
		            int count) {
		        }
		    });
		    final EditText itemsedit_textedit1 = (EditText) itemsLayout.findViewById(R.id.itemsedit__textedit11);
		    itemsedit_textedit1.addTextChangedListener(new TextWatcher() {

		        @Override
		        public void afterTextChanged(Editable s) {
		        	// The value is reset to 0 first and only replaced by a successful parse, so
		        	// empty text, a partial entry such as "-" or ".", or "NaN" all leave 0.
		        	// Example: typing "12" then "12." stores 12.0 both times; "1e" fails parsing
		        	// and stores 0.
		        	lumaniApp.namedevicelist_array.get(pos).powerconsumption1=0;		        	 
			        if (itemsedit_textedit1.getText().toString()!=null&&itemsedit_textedit1.getText().toString().compareTo("")!=0)
			        	try {
				        	if (!Float.isNaN(Float.parseFloat(itemsedit_textedit1.getText().toString())))
				        	{
				        		lumaniApp.namedevicelist_array.get(pos).powerconsumption1=Float.parseFloat(itemsedit_textedit1.getText().toString());
				        	}
			        	} catch (NumberFormatException e) {
			        		// incomplete number while typing, keep 0
			        	}
		        }

		        @Override
		        public void beforeTextChanged(CharSequence arg0, int arg1,
		                int arg2, int arg3) {

		        }

		        @Override
		        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
		                int arg3) {

		        }
		    });
		    // The second to fourth power fields follow the same reset-then-parse rule, each
		    // writing its own powerconsumption field of entry pos.
		    final EditText itemsedit_textedit2 = (EditText) itemsLayout.findViewById(R.id.itemsedit__textedit12);
		    itemsedit_textedit2.addTextChangedListener(new TextWatcher() {

		        @Override
		        public void afterTextChanged(Editable s) {
		        	lumaniApp.namedevicelist_array.get(pos).powerconsumption2=0;		        	 
			        if (itemsedit_textedit2.getText().toString()!=null&&itemsedit_textedit2.getText().toString().compareTo("")!=0)
			        	try {
				        	if (!Float.isNaN(Float.parseFloat(itemsedit_textedit2.getText().toString())))
				        	{
				        		lumaniApp.namedevicelist_array.get(pos).powerconsumption2=Float.parseFloat(itemsedit_textedit2.getText().toString());
				        	}
			        	} catch (NumberFormatException e) {
			        		// incomplete number while typing, keep 0
			        	}
		        }

		        @Override
		        public void beforeTextChanged(CharSequence arg0, int arg1,
		                int arg2, int arg3) {

		        }

		        @Override
		        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
		                int arg3) {

		        }
		    });
		    final EditText itemsedit_textedit3 = (EditText) itemsLayout.findViewById(R.id.itemsedit__textedit13);
		    itemsedit_textedit3.addTextChangedListener(new TextWatcher() {

		        @Override
		        public void afterTextChanged(Editable s) {
		        	lumaniApp.namedevicelist_array.get(pos).powerconsumption3=0;		        	 
			        if (itemsedit_textedit3.getText().toString()!=null&&itemsedit_textedit3.getText().toString().compareTo("")!=0)
			        	try {
				        	if (!Float.isNaN(Float.parseFloat(itemsedit_textedit3.getText().toString())))
				        	{
				        		lumaniApp.namedevicelist_array.get(pos).powerconsumption3=Float.parseFloat(itemsedit_textedit3.getText().toString());
				        	}
			        	} catch (NumberFormatException e) {
			        		// incomplete number while typing, keep 0
			        	}
		        }

		        @Override
		        public void beforeTextChanged(CharSequence arg0, int arg1,
		                int arg2, int arg3) {

		        }

		        @Override
		        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
		                int arg3) {

		        }
		    });
		    final EditText itemsedit_textedit4 = (EditText) itemsLayout.findViewById(R.id.itemsedit__textedit14);
		    itemsedit_textedit4.addTextChangedListener(new TextWatcher() {

		        @Override
		        public void afterTextChanged(Editable s) {
		        	lumaniApp.namedevicelist_array.get(pos).powerconsumption4=0;		        	 
			        if (itemsedit_textedit4.getText().toString()!=null&&itemsedit_textedit4.getText().toString().compareTo("")!=0)
			        	try {
				        	if (!Float.isNaN(Float.parseFloat(itemsedit_textedit4.getText().toString())))
				        	{
				        		lumaniApp.namedevicelist_array.get(pos).powerconsumption4=Float.parseFloat(itemsedit_textedit4.getText().toString());
				        	}
			        	} catch (NumberFormatException e) {
			        		// incomplete number while typing, keep 0
			        	}
		        }

		        @Override
		        public void beforeTextChanged(CharSequence arg0, int arg1,
		                int arg2, int arg3) {

		        }

		        @Override
		        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
		                int arg3) {

		        }
		    });
			Button itemsedit_button1  =  (Button)itemsLayout.findViewById(R.id.itemsedit_button1);
			
			// Without itembuttonaction the row button is hidden and gets no click handler.
			if (itembuttonaction==null)
			{
				itemsedit_button1.setVisibility(View.GONE);
			}
			else
			{
	 			
	 			itemsedit_button1.setOnClickListener(new View.OnClickListener()
	 			{
	 		        // Any button_on other than 1 becomes 1 and 1 becomes 0, so the toggle always
	 		        // broadcasts 0 or 1.
	 		        public void onClick(View v)
	 		        {	
	 		        	// toggle the item's button state and broadcast it
	                    if 	(lumaniApp.namedevicelist_array.get(pos).button_on==1)
	                    	lumaniApp.namedevicelist_array.get(pos).button_on=0;
	                    else
	                    	lumaniApp.namedevicelist_array.get(pos).button_on=1;                    	
	                	// Broadcasts the row position as ch_id and the new state as "result", with
	                	// an empty description.
	                	notifyButton2Action(pos, itembuttonaction, "",lumaniApp.namedevicelist_array.get(pos).button_on);
	 		        }
	 	          
	 			});	
	 			 				
			}
			//now set click handler for each 
			CompoundButton.OnCheckedChangeListener  checkListener =  new CompoundButton.OnCheckedChangeListener()
							{
						        // Mirrors the box into the entry's check as 1 or 0; it is attached
						        // before setChecked runs during binding, so binding rewrites the
						        // same value.
						        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
						        {
						        	if (buttonView.isChecked()==true)
						        	{
						        		lumaniApp.namedevicelist_array.get(pos).check    = 1;
						        	}
						        	else
						        	{
						        		lumaniApp.namedevicelist_array.get(pos).check    = 0;
						        		
						        	}
						        }
						        };
	
			CompoundButton.OnCheckedChangeListener  checkListener2 =  new CompoundButton.OnCheckedChangeListener()
			{
		        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		        {
		        	if (buttonView.isChecked()==true)
		        	{
		        		lumaniApp.namedevicelist_array.get(pos).check2    = 1;
		        	}
		        	else
		        	{
		        		lumaniApp.namedevicelist_array.get(pos).check2    = 0;
		        		
		        	}
		        }
		        };
			
			checkBox.setOnCheckedChangeListener(checkListener);
			// A hidden box still has its listener, but it cannot be toggled by the user while
			// GONE.
			if (showCheckBox==0)
				checkBox.setVisibility(View.GONE);
			checkBox2.setOnCheckedChangeListener(checkListener2);
			
			// Showing the second box here can still be overridden below: an entry with
			// check2Enable 0 hides it whatever showCheckBox2 says.
			if (showCheckBox2==0)
			{
				checkBox2.setVisibility(View.GONE);
			}
			else
			{
				checkBox2.setText(checkboxstr2);
			}
			
	        // A position beyond the list returns a row with blank title and description, leaving
	        // the rest of its views at their layout defaults.
	        if (pos>=lumaniApp.namedevicelist_array.size())
	        {
	        	Log.d("MARKTEST","MARKTEST: ?????Detail getView, position error  ");
	   	        itemName.setText("");
		        itemDetail.setText("");
		        return itemsLayout;
	        }
	        
			if (lumaniApp.namedevicelist_array==null)
			{
				itemName.setText("");
		        itemDetail.setText("");
		        return itemsLayout;
			}
			else
			{
		        itemName.setText(lumaniApp.namedevicelist_array.get(pos).name);
		        itemDetail.setText( lumaniApp.namedevicelist_array.get(pos).description);
		        ImageView itemImage = (ImageView) itemsLayout.findViewById(R.id.itemseditimage);
		        // An imageId of 0 means the entry has no picture, and the image view is hidden.
		        if (lumaniApp.namedevicelist_array.get(pos).imageId!=0)
		        	itemImage.setImageDrawable(getResources().getDrawable( lumaniApp.namedevicelist_array.get(pos).imageId));
		        else
		        	itemImage.setVisibility(View.GONE);
		        itemsedit_textedit_label.setText(getString(R.string.NameIt));
		        // check2Enable 0 hides the second check box and the whole block of four power
		        // fields with their labels; otherwise the fields are numbered 1 to 4, labelled
		        // with the Watt string and filled with current values.
		        if (lumaniApp.namedevicelist_array.get(pos).check2Enable==0)
		        {
		        	
		  		     checkBox2.setVisibility(View.GONE);		        
				     itemsedit_linearLayout1.setVisibility(View.GONE); 
				     itemsedit_textedit_label11.setVisibility(View.GONE);
				     itemsedit_textedit_label12.setVisibility(View.GONE);
				     itemsedit_textedit_label13.setVisibility(View.GONE);
				     itemsedit_textedit_label14.setVisibility(View.GONE);
				     itemsedit_textedit_label111.setVisibility(View.GONE);	
				     itemsedit_textedit_label112.setVisibility(View.GONE);
				     itemsedit_textedit_label113.setVisibility(View.GONE);
				     itemsedit_textedit_label114.setVisibility(View.GONE);
				     itemsedit_textedit1.setVisibility(View.GONE);
				     itemsedit_textedit2.setVisibility(View.GONE);
				     itemsedit_textedit3.setVisibility(View.GONE);
				     itemsedit_textedit4.setVisibility(View.GONE);
		        	
		        }
		        else  
		        {
		        	itemsedit_textedit_label11.setText("1");
		        	itemsedit_textedit_label12.setText("2");
		        	itemsedit_textedit_label13.setText("3");
		        	itemsedit_textedit_label14.setText("4");   	
		        	itemsedit_textedit_label111.setText(getString(R.string.Watt));
		        	itemsedit_textedit_label112.setText(getString(R.string.Watt));
		        	itemsedit_textedit_label113.setText(getString(R.string.Watt));
		        	itemsedit_textedit_label114.setText(getString(R.string.Watt));
			        // String.valueOf shows a float with a decimal part, so 0 appears as "0.0"; the
			        // watcher then parses it back to the same value.
			        itemsedit_textedit1.setText(String.valueOf( lumaniApp.namedevicelist_array.get(pos).powerconsumption1));
		            itemsedit_textedit2.setText(String.valueOf( lumaniApp.namedevicelist_array.get(pos).powerconsumption2));
		            itemsedit_textedit3.setText(String.valueOf( lumaniApp.namedevicelist_array.get(pos).powerconsumption3));
		            itemsedit_textedit4.setText(String.valueOf( lumaniApp.namedevicelist_array.get(pos).powerconsumption4));		        	  
		        }
		        // Set after the watcher is attached, so binding writes this same displayname back
		        // into the entry.
		        itemsedit_textedit.setText( lumaniApp.namedevicelist_array.get(pos).displayname);
		        // check and check2 are each 1 for ticked; any other value shows the box unticked.
		        checkBox.setChecked(lumaniApp.namedevicelist_array.get(pos).check==1);
		        if (lumaniApp.namedevicelist_array.get(pos).check2==1)
		        {
		          checkBox2.setChecked(true);
		        }
		        else
		        {
		    	  checkBox2.setChecked(false);
		        }
		        
			}
			return itemsLayout;
			
		}
		
	}
}
