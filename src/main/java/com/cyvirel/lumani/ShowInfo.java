/*
 * Shows a one-screen message notice with the sender name, the message text and an info line. The
 * info line is the message id, a full stop, a line break and the time the activity was created.
 * Values come from the launching intent's extras in onCreate, and again from onNewIntent when an
 * existing instance is reused; the OK button closes the screen.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvirel.goodcommlibrary.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowInfo extends Activity {
	public String username;
	public String useraccount;
	public String message;
	public String messageid;
	public int result;
	String newDateStr;
	TextView info_text;
	TextView username_text;
	TextView message_text;
	private static String logtag = "ShowInfo";
	
	//----------------------------------------------------------------------
	void GetExtrasFromIntent(Intent intent)
	{
		// When the intent has no extras, the fields keep their earlier values, which are null on
		// first creation.
		Bundle b = intent.getExtras();
		if (b!=null)
		{
			username = b.getString("username");
			useraccount = b.getString("useraccount");
			message = b.getString("message");
			messageid = b.getString("messageid");
			result = b.getInt("result");
		}
	}
	//----------------------------------------------------------------------
	// SingleTop onNewIntent
	@Override
	public void onNewIntent(Intent intent) 
	{
		Log.d("DEVTEST", "DEVTEST: ShowInfo onNewIntent");

		// Views already exist from onCreate, so they are updated in place. newDateStr is not
		// recomputed, so the time shown stays the creation time.
		GetExtrasFromIntent(intent);
		
		username_text.setText(username);
		message_text.setText(message);	
		// String concatenation turns a null messageid into the text null.
		info_text.setText(messageid + ".\n" + newDateStr);
	}
	//----------------------------------------------------------------------
    private View.OnClickListener okListener = new View.OnClickListener() {
        public void onClick(View v) {
        	finish();
        }
	};
	//----------------------------------------------------------------------
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.infomation);
		
		ImageView logoimage = (ImageView) findViewById(R.id.infoimage);
		logoimage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_dialog_info));
		
		Button buttonok = (Button)findViewById(R.id.infobuttonok);
		buttonok.setOnClickListener(okListener);
		
		// The pattern gives year/month/day followed by 24-hour time to the second, taken once at
		// creation.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date newDate = new Date();
        newDateStr = dateFormat.format(newDate) ;

		// Each text view is cleared first and then filled from the extras below.
		info_text = (TextView) findViewById(R.id.info_text1);
		info_text.setText("");
		username_text = (TextView) findViewById(R.id.info_text2);
		username_text.setText("");
		message_text = (TextView) findViewById(R.id.info_text3);
		message_text.setText("");
		
		Intent intent= getIntent();
        if (intent!=null)
		{
			GetExtrasFromIntent(intent);
		}
        
		username_text.setText(username);
		message_text.setText(message);		
		info_text.setText(messageid + ".\n" + newDateStr);
	}
	@Override
	protected void onStart() {
		// The lifecycle overrides below only log before delegating to the framework.
		Log.d(logtag, "onStart() ShowInfo called");

		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.d(logtag, "onResume() ShowInfo called");

		super.onResume();
    }
	@Override
	protected void onPause() {
		Log.d(logtag, "onPause() ShowInfo called");

		super.onPause();
	}	
	@Override
	protected void onStop() {
		Log.d(logtag, "onStop() ShowInfo called");

		super.onStop();
	}
	@Override
	protected void onDestroy() {
		Log.d(logtag, "onDestroy() called");

		super.onDestroy();
   }


}
