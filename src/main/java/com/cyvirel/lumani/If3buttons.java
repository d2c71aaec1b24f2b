/*
 * Shows a dialog-style screen with a help icon, a timestamped prompt, a user name, a message and
 * up to three buttons, all filled from the launching intent's extras. onCreate first loads those
 * extras into the public fields through GetExtrasFromIntent. It then labels the buttons and hides
 * any button whose label extra is absent. A click on a button hands a choice code to
 * finishWithResult, which returns the code to the caller and closes the screen. onNewIntent
 * reloads the extras but refreshes only the name and message views, so onCreate must already have
 * looked those views up.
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

public class If3buttons extends Activity {
	public String username;
	public String useraccount;
	public String message;
	public String messageid;
	public int result;
	public int ch_id;
	public String ok1str;
	public String ok2str;
	public String cancelStr;
	TextView username_text;
	TextView message_text;
	private static String logtag = "If3buttons";

	/**
	 * First confirm button: reports result 1 with message "OK".
	 */
	private View.OnClickListener ok1Listener = new View.OnClickListener() {
		public void onClick(View arg0) {
			finishWithResult("OK", 1);// 指示確定，否則把我關甩
			finish();
		}
	};
	/**
	 * Second confirm button: same "OK" message but result 2, so the caller can tell the two
	 * confirm buttons apart only by the result number.
	 */
	private View.OnClickListener ok2Listener = new View.OnClickListener() {
		public void onClick(View arg0) {
			finishWithResult("OK", 2);// 指示確定，否則把我關甩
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
	 * Packs the text and the choice into "message" and "result" extras and always sets RESULT_OK,
	 * so the caller must read "result" (1, 2, or 0 for cancel) rather than the result code to
	 * learn which button was pressed.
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
	 * Each missing string key leaves its field null and each missing int key yields 0; with no
	 * extras bundle at all, the fields keep whatever they held before.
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
			ok1str = extras.getString("ok1str");
			ok2str = extras.getString("ok2str");
			cancelStr = extras.getString("cancelstr");
		}
	}

	@Override
	public void onNewIntent(Intent it) {
		/* 設定顯示的訊息內容 */
		Log.d("MARKTEST", "MARKTEST: If3buttons onNewIntent");
		GetExtrasFromIntent(it);
		// Button labels and the timestamp are not refreshed here, so new ok1str, ok2str or
		// cancelstr values are stored but not shown.
		username_text.setText(username);
		message_text.setText(message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buttons3);
		Intent it = this.getIntent();
		if (it != null) {
			// 解析出傳進來的各種訊息，並轉換成變數存放到各物件
			GetExtrasFromIntent(it);
		}

		// Show the icon of yes/no

		ImageView showimage = (ImageView) findViewById(R.id.showimage);
		showimage.setImageDrawable(getResources().getDrawable(
				android.R.drawable.ic_menu_help));

		// 設定「確定」按鈕的使用
		Button ok1Button = (Button) findViewById(R.id.buttonok1);
		ok1Button.setOnClickListener(ok1Listener);
		ok1Button.setText(ok1str);
		// A null label removes that button from the layout with GONE instead of showing it empty;
		// for example, passing only ok1str and cancelstr gives a two-button screen.
		if (ok1str == null)
			ok1Button.setVisibility(android.view.View.GONE);
		Button ok2Button = (Button) findViewById(R.id.buttonok2);
		ok2Button.setOnClickListener(ok2Listener);
		ok2Button.setText(ok2str);
		if (ok2str == null)
			ok2Button.setVisibility(android.view.View.GONE);

		// 設定「取消」按鈕的使用
		Button cancelButton = (Button) findViewById(R.id.buttoncancel);
		cancelButton.setOnClickListener(cancelListener);
		cancelButton.setText(cancelStr);
		if (cancelStr == null)
			cancelButton.setVisibility(android.view.View.GONE);

		// 設定時間訊息內容
		TextView text1 = (TextView) findViewById(R.id.okcancel_text1);
		// Four-digit year, two-digit month and day, and 24-hour time to the second, taken once
		// when the screen is created.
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
		Log.d(logtag, "onStart() If3buttons called");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.d(logtag, "onResume() If3buttons called");
		super.onResume();
	}

	/**
	 * Called when Activity is about to lose focus.
	 */
	@Override
	protected void onPause() {
		Log.d(logtag, "onPause() If3buttons called");
		super.onPause();

	}

	/**
	 * Called when Activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		Log.d(logtag, "onStop() If3buttons called");

		super.onStop();
	}

	/**
	 * Perform any final cleanup before an activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		Log.d(logtag, "onDestroy() If3buttons called");

		super.onDestroy();
	}

}
