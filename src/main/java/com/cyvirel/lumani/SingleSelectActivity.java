/*
 * Runs a small dialog-style screen configured entirely through intent extras: an optional logo, up
 * to three text lines, a cancel and two OK buttons, two label/button/edit rows, and a list drawn
 * from the application's shared singleselectlist_array. onCreate reads the extras, wires each view
 * and hides with GONE every element whose extra is missing. The list adapter reads the shared list
 * live on each call. Every way out goes through finishWithResult, which always sets RESULT_OK and
 * reports the choice through a result number plus both edit texts and the picked list item.
 * Checkbox changes are written straight into the shared list items, not into the returned bundle.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

public class SingleSelectActivity extends Activity implements AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener {
	private static String logtag = "SingleSelect";
	public int showimage;
	public String text1;
	public String text2;
	public String text3;
	public int result;
	public int ch_id;
	public String ok1str;
	public String ok2str;
	public String cancelStr;
	public String editstr;
	public String labeleditstr;
	public String buttoneditstr;
	public String editstr2;
	public String labeleditstr2;
	public String buttoneditstr2;
	/**
	 * Name and keepstring of the tapped list item; they stay null unless a list row was clicked,
	 * and are returned as null in that case.
	 */
	public String retItemName;
	public String retItemKeepString;
	public int selectedIndex;
	LumaniApp lumaniApp;
	
	TextView multiselect_text1;
	TextView multiselect_text2;
	TextView multiselect_text3;
	TextView multiselect_labeledit;
	TextView multiselect_labeledit2;
	EditText multiselect_textedit;
	EditText multiselect_textedit2;
	Button multiselect_buttonedit;
	Button multiselect_buttonedit2;
	private ListView multiselect_detail_record;
	private ViewAdapter adapter;
	public String retEdit;
	public String retEdit2;
	/**
	 * A value of 0 hides every row checkbox; a missing extra also reads as 0.
	 */
	public int showCheckBox;
	//----------------------------------------------------------------------
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
              // Result numbers are 0 for cancel, 1 for the first OK or a list pick, and 2 for the
              // second OK.
              finishWithResult("Cancel", 0);
        }
	};
	//----------------------------------------------------------------------
    private View.OnClickListener ok1Listener = new View.OnClickListener() {
        public void onClick(View v) {
              finishWithResult("OK", 1);
        }
	};
	//----------------------------------------------------------------------
    private View.OnClickListener ok2Listener = new View.OnClickListener() {
        public void onClick(View v) {
              finishWithResult("OK", 2);
        }
	};
	//----------------------------------------------------------------------
	// Selection from the list
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    	// position indexes the shared list directly, which matches because rows are laid out
	    	// in list order and getItemId returns the position.
	    	retItemName = lumaniApp.singleselectlist_array.get(position).name;
	    	retItemKeepString = lumaniApp.singleselectlist_array.get(position).keepstring;
	    	finishWithResult("OK", 1);
   }
	//----------------------------------------------------------------------
    private View.OnClickListener buttoneditListener = new View.OnClickListener() {
        public void onClick(View v) {
        	
      }
	};
	//----------------------------------------------------------------------
    private View.OnClickListener buttonedit2Listener = new View.OnClickListener() {
        public void onClick(View v) {
        	
      }
	};
	//----------------------------------------------------------------------
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
    	// Any focus-driven selection in the list, such as by keyboard, closes the screen as a
    	// cancel.
    	finishWithResult("Cancel", 0);
   }
	//----------------------------------------------------------------------
    @Override
	public void onNothingSelected(AdapterView<?> parent) {
	    return;
	}
    //----------------------------------------------------------------------
    private void finishWithResult(String message, int result) {
  	    // Both edit fields are read even when hidden, so this needs onCreate to have assigned
  	    // them. The outcome is told apart only by the result value, since the activity result code
  	    // is RESULT_OK in every case. Example: tapping the second OK returns message OK, result 2
  	    // and null item fields.
  	    Bundle bundle = new Bundle();
  	    bundle.putString("message", message);
  	    bundle.putInt("result", result);
  	    
  	    retEdit = multiselect_textedit.getText().toString();
  	    bundle.putString("retEdit", retEdit);
  	  
  	    retEdit2 =  multiselect_textedit2.getText().toString();
  	    bundle.putString("retEdit2", retEdit2);
  	  
  	    bundle.putString("retItemName", retItemName);
	    bundle.putString("retItemKeepString", retItemKeepString);
  	    
  	    Intent mIntent = new Intent();
  	    mIntent.putExtras(bundle);
  	    setResult(RESULT_OK, mIntent);
  	    finish();
      }
    
	
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
    } 
    //----------------------------------------------------------------------
	void GetExtrasFromIntent(Intent intent)
	{
		// Missing int extras read as 0 and missing strings as null, and a null string later hides
		// the matching view, so leaving out a key is how an element is dropped. The cancel label
		// is read from the lower-case key cancelstr.
		Bundle b = intent.getExtras();
		if (b!=null)
		{
			showimage = b.getInt("showimage");
			text1 = b.getString("text1");
			text2 = b.getString("text2");
			text3 = b.getString("text3");
			result = b.getInt("result");
			ch_id = b.getInt("ch_id");
			ok1str = b.getString("ok1str");
			ok2str = b.getString("ok2str");
			cancelStr = b.getString("cancelstr");
			
			editstr = b.getString("editstr");
			labeleditstr = b.getString("labeleditstr");
			buttoneditstr = b.getString("buttoneditstr");
			
			editstr2 = b.getString("editstr2");
			buttoneditstr2 = b.getString("buttoneditstr2");
			labeleditstr2 = b.getString("labeleditstr2");
			
			showCheckBox = b.getInt("showCheckBox");
		}
	}
	//----------------------------------------------------------------------
	public void ShowView()
	{
		// Sets each text line and shows it only when non-null; onCreate clears the lines to empty
		// first and relies on this call to fill them.
		multiselect_text1.setText(text1);
		multiselect_text1.setVisibility(text1 == null ? View.GONE : View.VISIBLE);
		multiselect_text2.setText(text2);
		multiselect_text2.setVisibility(text2 == null ? View.GONE : View.VISIBLE);
		multiselect_text3.setText(text3);
		multiselect_text3.setVisibility(text3 == null ? View.GONE : View.VISIBLE);
	}
	//----------------------------------------------------------------------
	// Start this Activity
	public void StartButtonEditSlectActivity(int showimage, String text1, String text2, String text3,
            int result, String ok1str,String ok2str, String cancelstr, String labeleditstr,String buttoneditstr,
            String editstr, String labeledit2str,String buttonedit2str, String edit2str) {

		// Packs the arguments under the keys GetExtrasFromIntent reads. result and ch_id are
		// always sent as 0, while the result argument becomes the request code. No showCheckBox
		// key is sent, so an instance started this way hides the row checkboxes.
		Intent i = new Intent(getApplicationContext(), SingleSelectActivity.class);
	    i.putExtra("showimage", showimage);
		i.putExtra("text1", text1);
		i.putExtra("text2", text2);
		i.putExtra("text3", text3);
		i.putExtra("result", 0);
		i.putExtra("ch_id", 0);
		i.putExtra("ok1str", ok1str);
		i.putExtra("ok2str", ok2str);
		i.putExtra("cancelstr", cancelstr);
		i.putExtra("editstr", editstr);
		i.putExtra("labeleditstr", labeleditstr);
		i.putExtra("editstr2", edit2str);
		i.putExtra("buttoneditstr", buttoneditstr);
		i.putExtra("labeleditstr2", labeledit2str);
		i.putExtra("buttoneditstr2", buttonedit2str);
		
		// With SINGLE_TOP, if this activity is already on top, the extras arrive in onNewIntent
		// instead of a new onCreate.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
				Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivityForResult(i, result);
    } 
    //----------------------------------------------------------------------
	// SingleTop onNewIntent
	@Override
	public void onNewIntent(Intent intent) 
	{
		Log.d("DEVTEST", "DEVTEST: SingleSelect onNewIntent");

		// Only the three text lines are refreshed here; buttons, edit rows and logo keep what
		// onCreate set up.
		GetExtrasFromIntent(intent);
		
		ShowView();
	}
	//----------------------------------------------------------------------
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why these calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setContentView(R.layout.activity_multi_select);
		lumaniApp = ((LumaniApp)getApplicationContext());
		
		// NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it, while
		// WATCH_OUTSIDE_TOUCH still delivers an ACTION_OUTSIDE event here, which onTouchEvent
		// consumes.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH); 

		Intent intent= getIntent();
		if (intent!=null)
		{
			GetExtrasFromIntent(intent);
		}
		
		// Each button and edit row below follows the same rule: its label comes from its extra,
		// and the view is removed with GONE when that extra is null.
		Button buttoncancel = (Button)findViewById(R.id.multiselect_buttoncancel);
		buttoncancel.setOnClickListener(cancelListener);
		//set the button label
		buttoncancel.setText(cancelStr);
		if(cancelStr == null)
		{
			buttoncancel.setVisibility(View.GONE);
		}
		
		Button buttonok1 = (Button)findViewById(R.id.multiselect_buttonok1);
		buttonok1.setOnClickListener(ok1Listener);
		//set the button label
		buttonok1.setText(ok1str);
		if(ok1str == null)
		{
			buttonok1.setVisibility(View.GONE);
		}
		
		Button buttonok2 = (Button)findViewById(R.id.multiselect_buttonok2);
		buttonok2.setOnClickListener(ok2Listener);
		//set the button label
		buttonok2.setText(ok2str);
		if(ok2str == null)
		{
			buttonok2.setVisibility(View.GONE);
		}

		ImageView logoimage = (ImageView) findViewById(R.id.multiselectimage);
		// A showimage of 0, including a missing extra, hides the logo; any other value shows the
		// fixed lumaware drawable.
		if (showimage==0)
		{
			logoimage.setVisibility(View.GONE);
		}
		else
		{
			logoimage.setImageDrawable(getResources().getDrawable(R.drawable.lumaware));
		}
		
		multiselect_text1 = (TextView) findViewById(R.id.multiselect_text1);
		multiselect_text1.setText("");
		if(text1 == null)
		{
			multiselect_text1.setVisibility(View.GONE);
		}
		
		multiselect_text2 = (TextView) findViewById(R.id.multiselect_text2);
		multiselect_text2.setText("");
		if(text2 == null)
		{
			multiselect_text2.setVisibility(View.GONE);
		}
		
		multiselect_text3 = (TextView) findViewById(R.id.multiselect_text3);
		multiselect_text3.setText("");
		if(text3 == null)
		{
			multiselect_text3.setVisibility(View.GONE);
		}
		
		multiselect_labeledit = (TextView) findViewById(R.id.multiselect_labeledit);
		multiselect_labeledit.setText(labeleditstr);
		if(labeleditstr == null)
		{
			multiselect_labeledit.setVisibility(View.GONE);
		}
		
		multiselect_buttonedit = (Button)findViewById(R.id.multiselect_buttonedit);
		multiselect_buttonedit.setOnClickListener(buttoneditListener);
		//set the button label
		multiselect_buttonedit.setText(buttoneditstr);
		if(buttoneditstr == null)
		{
			multiselect_buttonedit.setVisibility(View.GONE);
		}

		multiselect_textedit = (EditText) findViewById(R.id.multiselect_textedit);
		multiselect_textedit.setText(editstr);
		if(editstr == null)
		{
			multiselect_textedit.setVisibility(View.GONE);
		}
		
		multiselect_labeledit2 = (TextView) findViewById(R.id.multiselect_labeledit2);
		multiselect_labeledit2.setText(labeleditstr2);
		if(labeleditstr2 == null)
		{
			multiselect_labeledit2.setVisibility(View.GONE);
		}
		
		multiselect_buttonedit2 = (Button)findViewById(R.id.multiselect_buttonedit2);
		multiselect_buttonedit2.setOnClickListener(buttonedit2Listener);
		//set the button label
		multiselect_buttonedit2.setText(buttoneditstr2);
		if(buttoneditstr2 == null)
		{
			multiselect_buttonedit2.setVisibility(View.GONE);
		}
		
		multiselect_textedit2 = (EditText) findViewById(R.id.multiselect_textedit2);
		multiselect_textedit2.setText(editstr2);
		if(editstr2 == null)
		{
			multiselect_textedit2.setVisibility(View.GONE);
		}

		// set adapter
		multiselect_detail_record = (ListView)findViewById(R.id.multiselect_detail_record);
	    // The adapter holds no data of its own and reads lumaniApp.singleselectlist_array on every
	    // call, so the list must be filled before this screen is shown.
	    adapter = new ViewAdapter(this);
	    multiselect_detail_record.setAdapter(adapter);	
	    multiselect_detail_record.setOnItemSelectedListener(this);
	    multiselect_detail_record.setOnItemClickListener(this);
		   
		ShowView();
	}
	//----------------------------------------------------------------------
	private class ViewAdapter extends BaseAdapter {
		 
		/**
		 * Used only to get the layout inflater for each row.
		 */
		private Context context;
	          
	    public ViewAdapter(Context context) {
	        this.context = context;
	    }

	    /**
	     * A null shared list is shown as an empty list.
	     */
	    public int getCount() {
	      if(lumaniApp.singleselectlist_array == null)
	    	  return 0;
	      else
	    	  return lumaniApp.singleselectlist_array.size();
	    }

	    /**
	     * Positions past the end return an empty string instead of a list item.
	     */
	    public Object getItem(int position) {
	    	if(lumaniApp.singleselectlist_array == null)
	    		return null;
	    	else if(position >= lumaniApp.singleselectlist_array.size())
	    		return "";
	    	else
	    		return lumaniApp.singleselectlist_array.get(position);
	    }

	    public long getItemId(int position) {
	      return position;
	    }

	    /**
	     * A new row view is inflated on every call and convertView is not reused, so each row's
	     * checkbox listener captures its own position.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {

	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.itemscheck, null);
	        TextView title = (TextView) layout.findViewById(R.id.itemscheck_title);
	        TextView description = (TextView) layout.findViewById(R.id.itemscheck_description);
	        CheckBox checkBox = (CheckBox)layout.findViewById(R.id.itemscheck_checkBox);
	        // Installed before setChecked below, so the initial setChecked call also fires it and
	        // writes the same 1 or 0 back into the item. Later taps store 1 for checked and 0 for
	        // unchecked on the shared item.
	        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	   if(buttonView.isChecked())
	        	   {
	        		   lumaniApp.singleselectlist_array.get(position).check = 1;
	        	   }
	        	   else
	        	   {
	        		   lumaniApp.singleselectlist_array.get(position).check = 0;
	        	   }
	        	}
	           });
	        
	        if(showCheckBox == 0)
	        {
	        	checkBox.setVisibility(View.GONE);
	        }
	        // Rows beyond the list size are returned blank.
	        if(position >= lumaniApp.singleselectlist_array.size())
	        {
	        	Log.d("DEVTEST", "DEVTEST: ?????Detail getView, position error  ");
             	
            	title.setText("");
            	description.setText("");
	        	return layout;
	        }
	        	
	        if(lumaniApp.singleselectlist_array == null)
	        { 
	        	title.setText("");
            	description.setText("");
	        }
	        else
            {
            	title.setText(lumaniApp.singleselectlist_array.get(position).name);
            	description.setText(lumaniApp.singleselectlist_array.get(position).description);
            	// A stored check of exactly 1 shows as checked; any other value shows unchecked.
            	checkBox.setChecked(lumaniApp.singleselectlist_array.get(position).check == 1);
            	
            	ImageView image = (ImageView)layout.findViewById(R.id.itemscheckimage);
	        	
	         	// imageId is a drawable resource id; 0 means no image, and the image view is
	         	// removed.
	         	if(lumaniApp.singleselectlist_array.get(position).imageId  != 0)
	        		image.setImageDrawable(getResources().getDrawable(lumaniApp.singleselectlist_array.get(position).imageId));
				else
					image.setVisibility(View.GONE);
            }
            	
	    	return layout;
	    }
	    
		public void addText(String text) {
		
		}
	     
		public void addImage(int ResourceId) {
		
		}
	    
		public void removeAll() {
		}
		  
		public void remove(int index) {
		}
    }
//----------------------------------------------------------------------	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Touches outside the window are consumed and ignored. The superclass handler is never
	    // called, so no touch event here finishes the activity.
	    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
	        return true;
	    }
	    return false;
	}
	//----------------------------------------------------------------------
	@Override
	protected void onStart() {
		// The lifecycle overrides below only log and then delegate to the framework.
		Log.d(logtag, "onStart() SingleSelect called");
		
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.d(logtag, "onResume() SingleSelect called");
		
		super.onResume();
    }
	@Override
	protected void onPause() {
		Log.d(logtag, "onPause() SingleSelect called");
		
		super.onPause();
	}	
	@Override
	protected void onStop() {
		Log.d(logtag, "onStop() SingleSelect called");
		
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		Log.d(logtag, "onDestroy() SingleSelect  called");
		
		super.onDestroy();
    }
}
