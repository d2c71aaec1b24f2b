/*
 * Lets the user ask a gateway, through the cloud server, to take a picture, or send it a push
 * message instead, and shows the resulting image from external storage. A tap on the start button
 * checks the account and password fields, disables the button, starts a 20-tick countdown and
 * posts a JSON request on a new thread. Replies come back either as an error dialog from that
 * thread or as broadcasts, which RemoteCameraReceiver forwards through remoteCameraHandler. A
 * one-second Timer running between onStart and onStop decrements the countdown and reports a
 * timeout when it reaches zero. The account and password text lives in static fields, seeded from
 * the launching intent's extras.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RemoteCameraFragment extends Fragment implements View.OnClickListener {
	/**
	 * The receiver copies the broadcast's "primitive" int into Message.what, so 1 shows a text
	 * reply, 2 shows an image, and any other value falls to the handler's default case.
	 */
	private static final int REMOTECAMERA_RECEIVE_SMS = 1;
	private static final int REMOTECAMERA_DISPLAY_IMAGE = 2;

    /**
     * These static fields are shared by every instance; the widgets are looked up again in
     * onActivityCreated, so they point at the latest view.
     */
    static LumaniApp lumaniApp;
	static Button remotecamera_button_start;
	static EditText remotecamera_edit_useraccount;
	static EditText remotecamera_edit_pass;
	public static String inremoteaccount;
	public static String inremotepass;
	public static String infilename;
	/**
	 * These start empty, are overwritten from intent extras in onCreateView and by the text
	 * watchers, and prefill the fields each time the view is built.
	 */
	public static String remoteaccount="";
	public static String remotepass="";
	public String nowfilename;
	/**
	 * Countdown in timer ticks; 0 means no request is pending, and onClick sets it to 20 before
	 * sending.
	 */
	public int cameraTimerCount=0;
	/**
	 * 0 means the button takes a picture, 1 means it sends the password field as a push message; a
	 * long click toggles it.
	 */
	public int pushMessage=0;

	Timer timerMonitor;
	private MonitorTimerTask timerTask;
	// 計時器服務
	public void quitMonitorTimer()
	{
		// Only cancels the Timer; timerMonitor and timerTask stay set, so a later timerOff still
		// runs its cancel path.
		if (timerMonitor!=null) timerMonitor.cancel();
	}

	public void timerOn() {
		// Cancelling first keeps repeated onStart calls from stacking a second timer.
		timerOff();

		timerMonitor= new Timer();
		timerTask = new MonitorTimerTask();
		// The first tick comes after 2000 ms and later ticks every 1000 ms, so a count of 20 times
		// out about 21 s after the click.
		timerMonitor.schedule(timerTask,2000, 1000);
	}

	class MonitorTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own thread; monitorAction only posts work, so the button is
			// never touched from here.
			monitorAction();
		}
	}

	// 將服務掛入MainHandler
	private Handler mHandler1 = new Handler();
	int monitorTimerCount=0;
	private Handler mHandlerMonitor = new Handler();

	public void timerOff() {
		if (timerMonitor!=null) {
			int count=0;
			// TimerTask.cancel returns false once it stops no pending run, so the retries end
			// after at most 100 passes.
			while(!timerTask.cancel())
			{
				count++;
				if (count>100) break;
			}
			// Cancelling the Timer drops any remaining task, and nulling both fields makes the
			// next timerOff do nothing.
			timerMonitor.cancel();
			timerMonitor=null;
			timerTask=null;
		}
	}

	// 監視服務
	public void monitorAction() {

		Runnable monitorRunnable = new Runnable() {
			@Override
			public void run() {
				// Only the tick that moves the count from 1 to 0 restores the button and shows the
				// timeout; replies set it to 0 first, so no timeout follows them.
				if (cameraTimerCount!=0) {
					cameraTimerCount--;
					if (cameraTimerCount == 0) {
						// Once the fragment is detached the count still reaches zero, but no UI is
						// touched.
						if (getActivity()!=null) {
							remotecamera_button_start.setBackgroundResource(R.drawable.long_button_g);
							remotecamera_button_start.setEnabled(true);
							new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error)).setMessage(getString(R.string.TimeOut)).setNegativeButton(getString(R.string.OK), null).show();
						}
					}
				}
			}
		};
		// mHandler1 was built when the fragment was constructed, so the tick runs on that thread's
		// looper, normally the main thread.
		mHandler1.post(monitorRunnable);
	}

	protected RemoteCameraReceiver remoteCamerareceiver = null;
	/**
	 * Registered once in onActivityCreated for the "com.cyvirel.lumani.RemoteCamera" action and
	 * unregistered in onDestroy.
	 */
	public class RemoteCameraReceiver extends BroadcastReceiver {
		LumaniApp lumaniApp;
		public RemoteCameraReceiver(LumaniApp lumaniApp) {
			this.lumaniApp=lumaniApp;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Copies the primitive, file name and message extras into a holder and queues it, so
			// UI work happens on remoteCameraHandler's thread.
			Bundle bundle = intent.getExtras();
			int primitive = bundle.getInt("primitive");
			String filename = bundle.getString("filename");
			String message= bundle.getString("message");
			RemoteCameraIncomingMsg remoteCameraIncomingMsg = new RemoteCameraIncomingMsg();
            remoteCameraIncomingMsg.primitive=primitive;
			remoteCameraIncomingMsg.filename=filename;
			remoteCameraIncomingMsg.message=message;

			remoteCameraPutMessage(remoteCameraIncomingMsg);

			return;
		}
	}

	public void remoteCameraPutMessage(RemoteCameraIncomingMsg remoteCameraIncomingMsg)
	{
		Message message = new Message();
		// The primitive selects the branch taken in handleMessage.
		message.what = remoteCameraIncomingMsg.primitive;
		message.obj = remoteCameraIncomingMsg;
		remoteCameraHandler.sendMessage(message);
	}

	private class RemoteCameraIncomingMsg {
		int primitive;
		String filename;
		String message;
	}

	protected Handler remoteCameraHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RemoteCameraIncomingMsg remoteCameraIncomingMsg;
			Integer deviceonoff = 0;

			switch (msg.what) {
				case REMOTECAMERA_RECEIVE_SMS:
					remoteCameraIncomingMsg = (RemoteCameraIncomingMsg) msg.obj;
					String message = remoteCameraIncomingMsg.message;

					// A text reply ends the wait: the dialog shows the server's text, the button
					// is re-enabled and the countdown is cleared, so no timeout dialog follows.
					new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Info)).setMessage(message).setNegativeButton(getString(R.string.OK), null).show();

					remotecamera_button_start.setBackgroundResource(R.drawable.long_button_g);
					remotecamera_button_start.setEnabled(true);
					cameraTimerCount=0;

					break;
				case REMOTECAMERA_DISPLAY_IMAGE:
					remoteCameraIncomingMsg = (RemoteCameraIncomingMsg) msg.obj;
					String filename = remoteCameraIncomingMsg.filename;
					// nowfilename is updated even when the name is null or empty.
					nowfilename=filename;
					if (filename!=null && filename.compareTo("")!=0) {
						// The file is looked up under external storage in the USERFILESDIRECTORY
						// folder; when it is absent the previous image stays on screen.
						String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + lumaniApp.USERFILESDIRECTORY + "/" + filename;
						File file = new File(filepath);
						if (file.exists()) {
							ImageView showimage = (ImageView) getActivity().findViewById(R.id.showimage);
							Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
							showimage.setImageBitmap(bmp);
						}
					}
					// The button is restored whether or not an image was shown.
					remotecamera_button_start.setBackgroundResource(R.drawable.long_button_g);
					remotecamera_button_start.setEnabled(true);
					cameraTimerCount=0;
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
		};


		/**
		 * idIndex is static and never reset, so ids stay distinct within one process even when two
		 * requests share a second.
		 */
		static int idIndex;
		static String messageid;
		public void do_camera_action_to_server() {

			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}

			// The request and its reply run on this new thread; every UI change from here goes
			// back through runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {

					String lumaniServerURL = "http://" + lumaniApp.serverAddress.toString();
					if (lumaniApp.serverPort != 0)
						lumaniServerURL += ":" + lumaniApp.serverPort;
					lumaniServerURL += "/files/camera";

					LumaniApp.Lumani_Gw_Request lumani_gw_request = new LumaniApp.Lumani_Gw_Request();
					lumani_gw_request.lumaniRequest = new LumaniApp.Lumani_Request();
					// The logged-in user's credentials and device id identify the caller, while
					// gwaccount and gwpass come from the two edit fields.
					lumani_gw_request.lumaniRequest.account = lumaniApp.myUserAccount.toString();
					lumani_gw_request.lumaniRequest.pass = lumaniApp.myUserPass.toString();
					lumani_gw_request.lumaniRequest.iPhoneUDID = lumaniApp.uniqueID.toString();
					lumani_gw_request.lumaniRequest.cmd = "request";
					lumani_gw_request.lumaniRequest.action = "takepicture";
					lumani_gw_request.lumaniRequest.gwaccount = remotecamera_edit_useraccount.getText().toString();
					lumani_gw_request.lumaniRequest.gwpass = remotecamera_edit_pass.getText().toString();

					// message id: timestamp followed by a 3-digit running index
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					Date date = new Date();
					// With idIndex 7 the id is the 14-digit timestamp followed by "007"; %03d only
					// pads, so index 1000 adds four digits.
					messageid = sdf.format(date) + String.format("%03d", idIndex);
					idIndex++;

					lumani_gw_request.lumaniRequest.messageid = messageid;
					final Gson gson = new Gson();
					String jsondata = gson.toJson(lumani_gw_request); // serializes target to Json

					final String return_message = lumaniApp.excutePostHttpURLConnection(lumaniServerURL, null, jsondata, 2);

					// A null reply, a reply that is not JSON, or any status other than Done or
					// Fail keeps this default message.
					String erromessage = lumaniApp.getString(R.string.ActionFail);
					boolean doneflag = false;

					if (return_message != null && lumaniApp.isJSONValid(return_message)) {
						final Gson gson2 = new Gson();
						LumaniApp.Lumani_Gw_Response ls = gson2.fromJson(return_message, LumaniApp.Lumani_Gw_Response.class);

						// On Done nothing is shown here; the button stays disabled until a
						// broadcast arrives or the countdown times out.
						if (ls.lumaniResponse.action.compareTo("takepicture") == 0 && ls.lumaniResponse.status.compareTo("Done") == 0) {
							doneflag = true;
						} else {

							if (ls.lumaniResponse.action.compareTo("takepicture") == 0 && ls.lumaniResponse.status.compareTo("Fail") == 0) {
								int result = ls.lumaniResponse.result;
								// A Fail result code is mapped to text, and an empty mapping falls
								// back to the server's own message.
								erromessage = lumaniApp.ReadStringByResultCodeOfSendCommandToServer(result);
								if (erromessage.compareTo("") == 0)
									erromessage = ls.lumaniResponse.message;
							}
						}
					}
					// Every path except Done shows the error, re-enables the button and clears the
					// countdown on the UI thread.
					if (doneflag == false) {
						final Activity activity = getActivity();
						if (activity != null) {
							final String msg = erromessage;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.Info)).setMessage(msg).setNegativeButton(activity.getString(R.string.OK), null).show();
									remotecamera_button_start.setBackgroundResource(R.drawable.long_button_g);
									remotecamera_button_start.setEnabled(true);
									cameraTimerCount=0;
								}
							});
						}
					}

				}
			}).start();
		}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.remotecamera_button_start:
				// Any non-zero connectionKind stops here with a warning, before the fields are
				// read.
				if (lumaniApp.connectionKind!=0) {
					new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Warning)).setMessage(getString(R.string.OnlySupportInThroughCloud)).setNegativeButton(getString(R.string.OK), null).show();
					return;
				}

				String account = remotecamera_edit_useraccount.getText().toString();
				String pass = remotecamera_edit_pass.getText().toString();

				if (account.compareTo("")==0) {
					new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error)).setMessage(getString(R.string.PleaseInput) +getString(R.string.Account)).setNegativeButton(getString(R.string.OK), null).show();
					return;
				}
				else if (pass.compareTo("")==0)
				{
					// The error names the missing field as Message or Password, to match the
					// current mode label.
					if (pushMessage==1)
						new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error)).setMessage(getString(R.string.PleaseInput) + getString(R.string.Message)).setNegativeButton(getString(R.string.OK), null).show();
					else
						new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error)).setMessage(getString(R.string.PleaseInput) + getString(R.string.Password)).setNegativeButton(getString(R.string.OK), null).show();
					return;
				}
				else
				{
					if (pushMessage==1) {
						// Push mode sends the password field's text, a newline and the user's own
						// account to the typed account, with no countdown and no button lock.
						String message=pass+"\n"+lumaniApp.myUserAccount;
						lumaniApp.doUserPushToServerinThread("",2,0,message,account);
						return;
					}

					// The button turns red and is locked for the 20 ticks the monitor counts down,
					// so only one request runs at a time.
					remotecamera_button_start.setBackgroundResource(R.drawable.long_button_r);
					remotecamera_button_start.setEnabled(false);
					cameraTimerCount=20;

					do_camera_action_to_server();
				}

				break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("Fragment RemoteCamera", "onCreateView");

		// Set here so onActivityCreated and the click handlers can use the static field.
		lumaniApp = (LumaniApp) getActivity().getApplicationContext();

		Bundle extras = getActivity().getIntent().getExtras();

		// A non-empty inremoteaccount replaces the saved account and password; a missing or empty
		// one keeps the values from the last instance.
		inremoteaccount = extras.getString("inremoteaccount");
		inremotepass = extras.getString("inremotepass");
		infilename = extras.getString("infilename");

		if (inremoteaccount ==null || inremoteaccount.compareTo("")==0) {
		} else {
			remoteaccount = inremoteaccount;
			remotepass = inremotepass;
		}

		View v = inflater.inflate(R.layout.fragment_remote_camera, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("Fragment RemoteCamera", "onActivityCreated");

		super.onActivityCreated(savedInstanceState);

		// Marks the fragment as running until onDestroy resets it to 0.
		lumaniApp.alreadyRunRemoteCameraFragment=1;

		setHasOptionsMenu(true);

		try {
			ViewConfiguration config = ViewConfiguration.get(getActivity());
			// Setting the private sHasPermanentMenuKey to false makes the action bar show its
			// overflow button even on devices with a menu key; any failure is ignored.
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			// Ignore
		}

		RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.remotecamera_relativeLayout);
		relativeLayout.setBackgroundResource(R.drawable.cyancrystal);

		remotecamera_button_start = (Button) getView().findViewById(R.id.remotecamera_button_start);
		remotecamera_button_start.setOnClickListener(this);
		remotecamera_button_start.setBackgroundResource(R.drawable.long_button_g);
		remotecamera_button_start.setTypeface(null, Typeface.BOLD);
		remotecamera_button_start.setText(getString(R.string.TakePicture));
		remotecamera_button_start.setEnabled(true);
		cameraTimerCount=0;

		// long click toggles between taking a picture and sending a push message
		remotecamera_button_start.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The long click swaps the button text, the field label and pushMessage together,
				// so onClick reads the mode that is on screen.
				if (pushMessage==0) {
					remotecamera_button_start.setText(getString(R.string.Send));
					TextView remotecamera_textview_pass = (TextView) getView().findViewById(R.id.remotecamera_textview_pass);
					remotecamera_textview_pass.setText(getString(R.string.Message));
					pushMessage=1;
				} else {
					remotecamera_button_start.setText(getString(R.string.TakePicture));
					TextView remotecamera_textview_pass = (TextView) getView().findViewById(R.id.remotecamera_textview_pass);
					remotecamera_textview_pass.setText(getString(R.string.Password));
					pushMessage=0;
				}
				// Returning true consumes the long click, so onClick does not fire as well.
				return true;
			}
		});

		ImageView showimage = (ImageView) getActivity().findViewById(R.id.showimage);
		// With no file name a default picture is shown; a named file that does not exist leaves
		// the ImageView unchanged.
		if (infilename==null || infilename.compareTo("")==0) {
			showimage.setImageDrawable(getResources().getDrawable(R.drawable.lumacloud512b));
		} else {
			nowfilename=infilename;
			String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + lumaniApp.USERFILESDIRECTORY + "/" + infilename;
			File file = new File(filepath);
			if (file.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
				showimage.setImageBitmap(bmp);
			}
		}

		showimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tapping the image opens the gallery, reusing an existing instance on top of the
				// stack.
				Intent intent = new Intent(getActivity(), GalleryViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);


				startActivity(intent);

			}
		});

		remotecamera_edit_useraccount = (EditText) getView().findViewById(R.id.remotecamera_edit_useraccount);

		// The fields are filled from the static values, and each watcher copies every edit back,
		// so the text survives the next instance.
		remotecamera_edit_useraccount.setText(remoteaccount);

		remotecamera_edit_useraccount.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				remoteaccount=remotecamera_edit_useraccount.getText().toString();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		remotecamera_edit_pass = (EditText) getView().findViewById(R.id.remotecamera_edit_pass);
		remotecamera_edit_pass.setText(remotepass);


		remotecamera_edit_pass.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				remotepass=remotecamera_edit_pass.getText().toString();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});




		//register for this fragment
		if (remoteCamerareceiver==null) {
			// The null check keeps this instance from registering twice.
			remoteCamerareceiver = new RemoteCameraReceiver(lumaniApp);
			LumaniApp.registerOwnReceiver(getActivity(), remoteCamerareceiver, "com.cyvirel.lumani.RemoteCamera");
		}

	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("Fragment RemoteCamera", "onAttach");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("Fragment RemoteCamera", "onStart");

		// The countdown keeps its value while stopped, so a pending timeout resumes after onStart.
		timerOn();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("Fragment RemoteCamera", "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("Fragment RemoteCamera", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("Fragment RemoteCamera", "onStop");

		timerOff();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("Fragment RemoteCamera", "onDestroyView");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Uses the activity that registered the receiver to unregister it, then clears the field.
		if (remoteCamerareceiver!=null) {
			//解除註冊
			getActivity().unregisterReceiver(remoteCamerareceiver);
			remoteCamerareceiver=null;
		}

		lumaniApp.alreadyRunRemoteCameraFragment=0;

		Log.d("Fragment RemoteCamera", "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d("Fragment RemoteCamera", "onDetach");
	}

}
