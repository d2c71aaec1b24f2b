/*
 * Shows a configurable prompt with up to three buttons and two labelled text fields, then returns
 * which button was pressed along with both field texts. The launch extras supply the caller name,
 * the message, the button captions, and the field labels and initial texts; each of these controls
 * is hidden when its string is null. onCreate reads the extras and builds the view. onNewIntent
 * re-reads the extras into the same controls when a new intent is delivered. finishWithResult
 * packs the button code and the field texts into the result.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvirel.goodcommlibrary.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AskEdit extends Activity {
	private static String logtag = "AskEdit";

	private static final int RESOLVE_SEL_OK = 22;
	/**
	 * Filled from the extras by GetExtrasFromIntent, together with the strings below.
	 */
	public int result,ch_id;
	public String username;
	public String useraccount;
	public String message;
	public String messageid;
	public String ok1str;
	public String ok2str;
	public String cancelStr;
    /**
     * A null label or edit string hides the matching control.
     */
    public String labeleditstr,labeleditstr2;
	TextView askedit_labeledit ,askedit_labeledit2;
	EditText askedit_textedit,askedit_textedit2;
    public String retEdit, editstr, retEdit2, editstr2;

	LumaniApp lumaniApp;

	TextView username_text;
	TextView message_text;




	/**
	 * The three listeners report 0 for Cancel, 1 for the first OK button and 2 for the second.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishWithResult("Cancel", 0);
		}
	};

	private View.OnClickListener ok1Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishWithResult("OK", 1);
		}
	};
	private View.OnClickListener ok2Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishWithResult("OK",2);
		}
	};

	/**
	 * Always sets RESULT_OK; the caller tells the buttons apart by the "result" extra. Both edit
	 * texts are returned even when their fields are hidden, in which case the texts are empty.
	 */
	private void finishWithResult(String message,int  r) {
		Bundle conData = new Bundle();
		conData.putString("message", message);
		conData.putInt("result", r);
		retEdit = askedit_textedit.getText().toString();
		conData.putString("retEdit", retEdit);
		retEdit2 = askedit_textedit2.getText().toString();
		conData.putString("retEdit2", retEdit2);
		Intent intent = new Intent();
		intent.putExtras(conData);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Leaves every field unchanged when the intent has no extras, so values from the previous
	 * intent stay in place.
	 */
	void GetExtrasFromIntent(Intent i){

		Bundle returnIntent = i.getExtras();
		if( returnIntent != null ) {
			 username = returnIntent.getString("username");
			useraccount = returnIntent.getString("useraccount");
			 message = returnIntent.getString("message");
			messageid = returnIntent.getString("messageid");
			result = returnIntent.getInt("result");
			ch_id = returnIntent.getInt("ch_id");
			 ok1str = returnIntent.getString("ok1str");
			 ok2str = returnIntent.getString("ok2str");
			cancelStr = returnIntent.getString("cancelstr");
				editstr = returnIntent.getString("editstr");
				labeleditstr = returnIntent.getString("labeleditstr");
			    editstr2 = returnIntent.getString("editstr2");
			    labeleditstr2 = returnIntent.getString("labeleditstr2");
		}

	}

	/**
	 * Relies on onCreate having already found the text views and edit controls. Unlike onCreate,
	 * this path also makes a control visible again when its new string is non-null.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		Log.d("MARKTEST", "MARKTEST: AskEdit onNewIntent");
		GetExtrasFromIntent(intent);
		username_text.setText(username);
		message_text.setText(message );
		showOrHide((TextView) findViewById(R.id.askedit_buttoncancel), cancelStr);
		showOrHide((TextView) findViewById(R.id.askedit_buttonok1), ok1str);
		showOrHide((TextView) findViewById(R.id.askedit_buttonok2), ok2str);
		showOrHide(askedit_labeledit, labeleditstr);
		showOrHide(askedit_textedit, editstr);
		showOrHide(askedit_labeledit2, labeleditstr2);
		showOrHide(askedit_textedit2, editstr2);

	}

	/**
	 * Sets the text and shows the view only when the string is non-null, so a control hidden by
	 * one intent can reappear with the next.
	 */
	private void showOrHide(TextView v, String s) {
		v.setText(s);
		v.setVisibility(s == null ? View.GONE : View.VISIBLE);
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lumaniApp = (LumaniApp)getApplicationContext();
		setContentView(R.layout.askedit);
		Intent i = getIntent();
		if( i != null )
			GetExtrasFromIntent(i);


		Button btnSelfConfigClear = (Button) findViewById(R.id.askedit_buttoncancel);
		btnSelfConfigClear.setOnClickListener(cancelListener);
		btnSelfConfigClear.setText(cancelStr);
		if( cancelStr == null ) {  // no cancel button
			btnSelfConfigClear.setVisibility(View.GONE); // can not see
		}

		Button btnSelfConfigOK1 = (Button) findViewById(R.id.askedit_buttonok1);
		btnSelfConfigOK1.setOnClickListener(ok1Listener);
		btnSelfConfigOK1.setText(ok1str);
		if( ok1str == null ) {  // no first OK button
			btnSelfConfigOK1.setVisibility(View.GONE); // can not see
		}

		Button btnSelfConfigOK2 = (Button) findViewById(R.id.askedit_buttonok2);
		btnSelfConfigOK2.setOnClickListener(ok2Listener);
		btnSelfConfigOK2.setText(ok2str);
		if( ok2str == null ) {  // no second OK button
			btnSelfConfigOK2.setVisibility(View.GONE); // can not see
		}

		// The header shows the local time at creation; onNewIntent does not refresh it.
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		TextView txtview=	(TextView)findViewById(R.id.askedit_text1);
		txtview.setText(getString(R.string.RespondMessage)  + ".\n"+ date);

		username_text = (TextView) findViewById(R.id.askedit_text2);
		username_text.setText("");

		message_text = (TextView) findViewById(R.id.askedit_text3);
		message_text.setText("");

		askedit_labeledit = (TextView) findViewById(R.id.askedit_labeledit);
		askedit_labeledit.setText(labeleditstr);
		if( labeleditstr == null ) {
			askedit_labeledit.setVisibility(View.GONE);
		}
		askedit_textedit = (EditText)findViewById(R.id.askedit_textedit);
		askedit_textedit.setText(editstr);
		if( editstr == null ) {
			askedit_textedit.setVisibility(View.GONE);
		}

		askedit_labeledit2 = (TextView) findViewById(R.id.askedit_labeledit2);
		askedit_labeledit2.setText(labeleditstr2);
		if( labeleditstr2 == null ) {
			askedit_labeledit2.setVisibility(View.GONE);
		}
		askedit_textedit2 = (EditText)findViewById(R.id.askedit_textedit2);
		askedit_textedit2.setText(editstr2);
		if( editstr2 == null ) {
			askedit_textedit2.setVisibility(View.GONE);
		}


		// Applied after the extras are read, replacing the blank text set just above.
		username_text.setText(username);
		message_text.setText(message );



	}

	/**
	 * These lifecycle overrides only log and then defer to the framework.
	 */
	@Override
	protected void onStart() {
		 Log.d(logtag, "onStart() AskEdit called");
		super.onStart();
		// The activity is about to become visible.
	}
	@Override
	protected void onResume() {
		 Log.d(logtag, "onResume() AskEdit called");
		super.onResume();
		// The activity has become visible (it is now "resumed").
	}
	@Override
	protected void onPause() {
		 Log.d(logtag, "onPause() AskEdit called");
		super.onPause();
		// Another activity is taking focus (this activity is about to be "paused").

	}
	@Override
	protected void onStop() {
		 Log.d(logtag, "onStop() AskEdit called");
		super.onStop();
		// The activity is no longer visible (it is now "stopped")
	}
	@Override
	protected void onDestroy() {
		 Log.d(logtag, "onDestroy() AskEdit  called");
		super.onDestroy();
		// The activity is about to be destroyed.
	}


}
