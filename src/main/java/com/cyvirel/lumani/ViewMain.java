/*
 * Shows a notice with OK and Cancel buttons for one incoming message. It copies the message fields
 * from the launching intent's extras into public fields, and handleMessage then fills the text
 * lines and picks an image from messageKind, near_far and messageid. onCreate inflates the layout,
 * wires the buttons, writes a timestamp line and binds the two TextViews before it reads the
 * extras and renders. onNewIntent repeats the read and render for a later intent. OK forwards the
 * stored fields to MainActivity and closes the screen; Cancel only closes it.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvirel.goodcommlibrary.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewMain extends Activity  {

	/**
	 * Tag passed to the library Log by the lifecycle overrides below.
	 */
	private static String logtag = "ViewMain";

	/**
	 * These fields are filled by GetExtrasFromIntent and sent back out by StartMainActivity under
	 * the same keys, except that classname travels under the key "class".
	 */
	public int primitive;

	public String classname;

	public String messageKind;

	public String username;

	public String useraccount;

	public String message;

	public String messageid;

	public String devicemac;

	public String near_far;

	public String action;

	public String userpass;

	public String filename;

	public int result;

	/**
	 * Bound in onCreate; handleMessage writes to it, so it must not run before onCreate has set
	 * this.
	 */
	TextView username_text;

	TextView message_text;

	public void StartMainActivity(String _fromuser, String _fromuseraccount) {

		Intent mainIntent = new Intent(this, MainActivity.class);

		// Under standard Android rules, CLEAR_TOP with SINGLE_TOP finishes the activities above an
		// existing MainActivity in the task and hands it this intent through onNewIntent instead
		// of creating a second instance.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				);

		mainIntent.putExtra("primitive", primitive);
		mainIntent.putExtra("class", classname);
		mainIntent.putExtra("messageKind", messageKind);
		mainIntent.putExtra("username", _fromuser);
		mainIntent.putExtra("useraccount", _fromuseraccount);
		mainIntent.putExtra("message", message);
		mainIntent.putExtra("messageid", messageid);
		mainIntent.putExtra("devicemac", devicemac);
		mainIntent.putExtra("near_far", near_far);
		mainIntent.putExtra("action", action);
		mainIntent.putExtra("userpass", userpass);
		mainIntent.putExtra("filename", filename);
		mainIntent.putExtra("result", result);
		// Fixed values are sent for notifyID, forground and runningActivity, whatever this
		// activity received.
		mainIntent.putExtra("notifyID", 0);
		mainIntent.putExtra("forground", false);
		mainIntent.putExtra("runningActivity", 0);

		startActivity(mainIntent);
	}

	/**
	 * Without extras, every field keeps its previous value. When a key is missing, Bundle returns
	 * null for strings and 0 for ints, so a partial intent clears the fields it leaves out.
	 */
	void GetExtrasFromIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {

			primitive = extras.getInt("primitive");

			classname = extras.getString("class");

			messageKind = extras.getString("messageKind");

			username = extras.getString("username");

			useraccount = extras.getString("useraccount");

			message = extras.getString("message");

			messageid = extras.getString("messageid");

			devicemac = extras.getString("devicemac");

			near_far = extras.getString("near_far");

			action = extras.getString("action");

			userpass = extras.getString("userpass");

			filename = extras.getString("filename");

			result = extras.getInt("result");

		}
	}

	/**
	 * Matches need exact equality with one of the seven English phrases. A match is replaced by
	 * its localized string and wrapped in a red h3; any other text is kept as is in a white h6.
	 * For example, "Arm!" becomes the ArmPush string in red, and "Door 3" becomes "<h6><font
	 * color='#FFFFFF'>Door 3</font></h6>".
	 */
	public String localOfKeyword(String _KeyWord) {

		// //////////////////////////////////////
		// Local, if RED, then using RED
		// /////////////////////////////////////
		boolean RedOrWhite = false;

		// ////////////////////////////////////////////////////////
		// Help!
		// Arm!
		// Disarm!
		// EW Trigger!
		// Fire Alarm!
		// Door Is Not Closed!
		// Break-in!
		// //////////////////////////////////////////////////////////

		if (_KeyWord.compareTo("Help!") == 0) {

			_KeyWord = getString(R.string.HelpPush);

			RedOrWhite = true;
		}

		else if (_KeyWord.compareTo("Arm!") == 0) {

			_KeyWord = getString(R.string.ArmPush);

			RedOrWhite = true;
		}

		else if (_KeyWord.compareTo("Disarm!") == 0) {

			_KeyWord = getString(R.string.DisarmPush);

			RedOrWhite = true;
		}

		else if (_KeyWord.compareTo("EW Trigger!") == 0) {

			_KeyWord = getString(R.string.EWTriggerPush);

			RedOrWhite = true;
		}

		else if (_KeyWord.compareTo("Fire Alarm!") == 0) {

			_KeyWord = getString(R.string.FireAlarmPush);

			RedOrWhite = true;
		}

		else if (_KeyWord.compareTo("Door Is Not Closed!") == 0) {

			_KeyWord = getString(R.string.DoorIsNotClosedPush);

			RedOrWhite = true;
		}

		else if (_KeyWord.compareTo("Break-in!") == 0) {

			_KeyWord = getString(R.string.BreakinPush);

			RedOrWhite = true;
		}

		String _return = "";

		// //////////////////////////////////
		// Add color
		// //////////////////////////////////
		if (RedOrWhite) {

			_return = "<h3><font color='#FF0000'>" + _KeyWord + "</font></h3>";

		}

		else {

			_return = "<h6><font color='#FFFFFF'>" + _KeyWord + "</font></h6>";
		}

		return _return;
	}

	/**
	 * The checks run in order and each one overwrites message_text. A DOORLOCK rendering therefore
	 * replaces the NEAR, FAR or plain message text set earlier.
	 */
	public void handleMessage() {

		// ///////////////////////////////////
		// Default image setting
		// ///////////////////////////////////
		ImageView image;
		image = (ImageView) this.findViewById(R.id.showimage);
		// The image is reset on every call, so an alarm or warning picture from a previous
		// onNewIntent does not carry over to the next message.
		image.setImageDrawable(getResources().getDrawable(R.drawable.lumaware));

		// ////////////////////////////////////////
		// user name
		// ////////////////////////////////////////
		username_text.setText(username);

		// ////////////////////////////////////////
		// message
		// ////////////////////////////////////////
		message_text.setText(message);

		// ///////////////////////////////////////
		// Diff. try to display new alarm
		// ///////////////////////////////////////
		if (near_far != null && near_far.compareTo("NEAR") == 0) {

			message_text.setText(getString(R.string.NearGwMessage));

		}

		// NEAR and FAR are tested separately, but one value can match only one of them.
		if (near_far != null && near_far.compareTo("FAR") == 0) {

			message_text.setText(getString(R.string.FarGwMessage));

		}

		if (messageKind != null
				&& messageKind.compareTo("REMOTECAMERA") == 0) {

			message_text.setText(getString(R.string.RemoteCameraDone));

		}

		if (messageKind != null
				&& messageKind.compareTo("DOORLOCK") == 0) {

			String _allString = "";

			// ///////////////////////////////////////
			// multiple-line information
			// ///////////////////////////////////////
			String _checkString = message;

			// indexOf gives -1 when there is no newline, and -1 passes both tests. A single-line
			// "Arm!" is therefore still split into one part and coloured. For "Door\nBreak-in!"
			// the newline is at 4, which is below 15-2, so two parts are rendered. For "Arm!\n"
			// the index is 4, which is not below 3, so the plain text stays.
			int _org = _checkString.indexOf("\n");

			if (_org != 0 && _org < _checkString.length() - 2) {

				// Java's split drops trailing empty strings, so only the newlines between parts
				// produce entries.
				String[] parts = _checkString.split("\n");

				int _partsLength = parts.length;

				if (_partsLength > 0) {

					for (int _index = 0; _index < _partsLength; _index++) {

						String _part = parts[_index];

						// //////////////////////////////////////////
						// Append with local words
						// //////////////////////////////////////////
						_part = localOfKeyword(_part);

						// Parts are joined with no separator; the h3 and h6 block tags give the
						// line breaks once Html.fromHtml parses them.
						_allString += _part;
					}

					// ////////////////////////////
					// SPANNED
					// ////////////////////////////
					Spanned _data = Html.fromHtml(_allString);

					message_text.setText(_data);
				}
			}
		}

		if (messageKind != null
				&& messageKind.compareTo("SENSORALARMON") == 0) {

			image.setImageDrawable(getResources().getDrawable(R.drawable.alarm));

		}

		// Door-lock messages always get the alarm image first; messageid "1" or "2" then replaces
		// it with the warning image.
		if (messageKind != null
				&& messageKind.compareTo("DOORLOCK") == 0) {

			// /////////////////////////////
			// Try to add door lock picture
			// /////////////////////////////
			image.setImageDrawable(getResources().getDrawable(R.drawable.alarm));

			// ////////////////////////////////////////////
			// Message id 1: show warning
			// ////////////////////////////////////////////
			if (messageid != null && messageid.compareTo("1") == 0) {

				image.setImageDrawable(getResources().getDrawable(
						R.drawable.warning));
			}

			// ////////////////////////////////////////////
			// Message id 2: show warning
			// ////////////////////////////////////////////
			if (messageid != null && messageid.compareTo("2") == 0) {

				image.setImageDrawable(getResources().getDrawable(
						R.drawable.warning));
			}

		}

	}

	// ////////////////////////////////////////////////////////////////////////////////
	// INTENT!
	// ////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onNewIntent(Intent intent) {

		// A reused instance gets the new extras here, re-renders the name, message and image, and
		// keeps the timestamp line that onCreate wrote.
		com.cyvirel.goodcommlibrary.Log.d("MARKTEST", "MARKTEST: RingAnswer onNewIntent");

		// ////////////////////////////////////////////////
		// Read the extras of the new intent
		// ////////////////////////////////////////////////
		GetExtrasFromIntent(intent);

		// ////////////////////////////////////////////////
		// Handle message
		// ////////////////////////////////////////////////
		handleMessage();
	}

	/* The click listener for Cancel */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Closes without starting MainActivity.
			finish();
		}
	};

	/* The click listener for OK */
	private View.OnClickListener okListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Passes the current username and useraccount fields, so the values from the latest
			// intent are the ones sent.
			StartMainActivity(username, useraccount);

			finish();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before any findViewById call, since those views only exist once this layout is
		// inflated.
		setContentView(R.layout.okcancel);

		// //////////////////////////////////////////////
		// Default image
		// //////////////////////////////////////////////
		ImageView image;
		image = (ImageView) this.findViewById(R.id.showimage);
		image.setImageDrawable(getResources().getDrawable(R.drawable.lumaware));

		// ////////////////////////////////
		// Set buttom handlers
		// ////////////////////////////////
		Button cancelButton = (Button) this.findViewById(R.id.buttoncancel);
		cancelButton.setOnClickListener(cancelListener);

		Button okButton = (Button) this.findViewById(R.id.buttonok);
		okButton.setOnClickListener(okListener);

		// ////////////////////////////////
		// Time
		// ////////////////////////////////
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The timestamp is local time in 24-hour format, taken when the activity is created.
		String formattedDate = df.format(new Date());

		TextView okcancel_text1 = (TextView) findViewById(R.id.okcancel_text1);
		okcancel_text1.setText(getString(R.string.You_have_message) + ".\n"
				+ formattedDate);

		// ////////////////////////////////
		// LINE 2
		// ////////////////////////////////
		username_text = (TextView) findViewById(R.id.okcancel_text2);
		// Cleared here and filled in by handleMessage below.
		username_text.setText("");

		// ////////////////////////////////
		// LINE 3
		// ////////////////////////////////
		message_text = (TextView) findViewById(R.id.okcancel_text3);
		message_text.setText("");

		Intent intent = getIntent();
		// Without an intent the fields stay at their defaults of null and 0, and handleMessage
		// still runs with them.
		if (intent != null) {
			GetExtrasFromIntent(intent);
		}

		// ////////////////////////////////////////////////
		// Handle message
		// ////////////////////////////////////////////////
		handleMessage();

	}// end of onCreate()...

	@Override
	protected void onStart() {
		// Each lifecycle override below only logs the call and then delegates to the superclass.
		Log.d(logtag, "onStart() called");
		super.onStart();

	}

	@Override
	protected void onResume() {
		Log.d(logtag, "onResume() called");
		super.onResume();

	}

	@Override
	protected void onPause() {
		Log.d(logtag, "onPause() called");
		super.onPause();

	}

	@Override
	protected void onStop() {
		Log.d(logtag, "onStop() called");
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		Log.d(logtag, "onDestroy() called");
		super.onDestroy();

	}

} // end of class
