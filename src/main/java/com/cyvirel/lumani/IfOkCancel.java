/*
 * Shows a confirm/cancel screen with a help icon, a timestamped prompt, a user name and a message,
 * and labels its two buttons from the "yes" and "no" extras. onCreate loads the launching intent's
 * extras into the public fields through GetExtrasFromIntent before it builds the views.
 * onNewIntent reloads the extras but refreshes only the name and message texts. Either button
 * hands a choice code to finishWithResult, which returns the code to the caller and closes the
 * screen.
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

public class IfOkCancel extends Activity {
	public String username;
	public String useraccount;
	public String message;
	public String messageid;
	public int result;
	public int ch_id;
	public String yesstr;
	public String nostr;
	TextView username_text;
	TextView message_text;
	private static String logtag = "IfOkCancel";

	/**
	 * Confirm reports result 1 with message "OK"; the cancel listener below reports 0 with
	 * "Cancel".
	 */
	private View.OnClickListener okListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			finishWithResult("OK", 1);// 指示確定，否則把我關甩
			finish();
		}
	};
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			finishWithResult("Cancel", 0);
			finish();
		}
	};

	/**
	 * The result code is RESULT_OK for both buttons, so the caller can tell them apart only
	 * through the "result" extra.
	 */
	private void finishWithResult(String str, int input_result) {
		Bundle data = new Bundle();
		data.putString("message", str);
		data.putInt("result", input_result);
		Intent intent = new Intent();
		intent.putExtras(data);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Button labels come from the keys "yes" and "no", not from keys matching the field names; a
	 * missing string key yields null and a missing int key yields 0.
	 */
	void GetExtrasFromIntent(Intent it) {
		// 解析出傳進來的各種訊息，並轉換成變數存放到各物件
		Bundle extras = it.getExtras();
		if (extras != null) {
			username = extras.getString("username");
			useraccount = extras.getString("useraccount");
			message = extras.getString("message");
			messageid = extras.getString("messageid");
			result = extras.getInt("result");
			ch_id = extras.getInt("ch_id");
			yesstr = extras.getString("yes");
			nostr = extras.getString("no");
		}
	}

	@Override
	public void onNewIntent(Intent it) {
		/* 設定顯示的訊息內容 */
		Log.d("MARKTEST", "MARKTEST: IfOkCancel onNewIntent");
		GetExtrasFromIntent(it);
		// Relies on onCreate having assigned username_text and message_text; the button labels set
		// in onCreate are not updated here.
		username_text.setText(username);
		message_text.setText(message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.okcancel);
		Intent it = this.getIntent();
		if (it != null) {
			// 解析出傳進來的各種訊息，並轉換成變數存放到各物件
			GetExtrasFromIntent(it);
		}

		/* Show the icon of yes/no */
		ImageView showimage = (ImageView) findViewById(R.id.showimage);
		showimage.setImageDrawable(getResources().getDrawable(
				android.R.drawable.ic_menu_help));

		// 設定「確定」按鈕的使用
		Button okButton = (Button) findViewById(R.id.buttonok);
		okButton.setOnClickListener(okListener);
		// Unlike the three-button screen, a missing label does not hide the button; the button
		// stays visible with null text.
		okButton.setText(yesstr);
		// 設定「取消」按鈕的使用
		Button cancelButton = (Button) findViewById(R.id.buttoncancel);
		cancelButton.setOnClickListener(cancelListener);
		cancelButton.setText(nostr);
		// 設定時間訊息內容
		TextView text1 = (TextView) findViewById(R.id.okcancel_text1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String timeStr = sdf.format(new Date());
		text1.setText(this.getString(R.string.RespondMessage) + ".\n" + timeStr);
		// 設定顯示主要訊息內容
		username_text = (TextView) findViewById(R.id.okcancel_text2);
		username_text.setText("");
		message_text = (TextView) findViewById(R.id.okcancel_text3);
		message_text.setText("");
		username_text.setText(username);
		message_text.setText(message);
	}

	@Override
	protected void onStart() {
		Log.d(logtag, "onStart() IfOkCancel called");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.d(logtag, "onResume() IfOkCancel called");
		super.onResume();
	}

	/**
	 * Called when Activity is about to lose focus.
	 */
	@Override
	protected void onPause() {
		Log.d(logtag, "onPause() IfOkCancel called");
		super.onPause();

	}

	/**
	 * Called when Activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		Log.d(logtag, "onStop() IfOkCancel called");
		super.onStop();
	}

	/**
	 * Perform any final cleanup before an activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		Log.d(logtag, "onDestroy() IfOkCancel called");
		super.onDestroy();
	}
}
