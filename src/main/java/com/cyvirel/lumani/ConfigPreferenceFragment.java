/*
 * Builds a settings screen in code on top of a preference layout, stores it in the
 * SharedPreferences file "lumanisetting", and copies each change into fields of the shared
 * LumaniApp application object. onCreate must run first: it caches the application object in a
 * static field and binds the preference file, so that onViewCreated can read current values and
 * build five categories of list, checkbox and text rows. Each row is registered with this fragment
 * as its click or change listener. onPreferenceClick copies checkbox states, read back from
 * SharedPreferences, into app fields. onPreferenceChange checks and applies new values and enables
 * or disables dependent rows; when direct connection is chosen it asks the user through the
 * IfOkCancel activity, and onActivityResult turns a yes into opening the system Wi-Fi settings.
 */
package com.cyvirel.lumani;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;

/**
 * Preference screen whose rows are built in code and whose listeners write every accepted change
 * into the LumaniApp fields that the rest of the app reads.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("NewApi")
public class ConfigPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	/**
	 * Static, so every instance shares one reference; onCreate sets it and every other method
	 * dereferences it, so none of them may run before onCreate.
	 */
	static LumaniApp lumaniApp;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		// The application context is the single LumaniApp instance, so the fields changed here are
		// the same ones the rest of the app reads.
		lumaniApp = (LumaniApp) getActivity().getApplicationContext();
		// Must come before addPreferencesFromResource and before any row is added, so that every
		// keyed row loads and saves under the same "lumanisetting" file that onPreferenceChange
		// also opens directly by name.
		getPreferenceManager().setSharedPreferencesName("lumanisetting");
		// 让当前Activity加载此xml文件以渲染
		addPreferencesFromResource(R.layout.preference);
	}

	
	/**
	 * Handles request code 1, which is the confirmation started from the connectionkind branch of
	 * onPreferenceChange. The Wi-Fi settings screen opens only when the result is RESULT_OK and
	 * the returned "result" extra equals 1; the result of request 2 falls through with no action.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//; Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
  			  Bundle b1 = data.getExtras();   
  			  b1.getString("message");
  			  int result = b1.getInt("result");
				if (result ==1)
				{
					// Opens the system Wi-Fi list so the user can join the local network they just
					// agreed to switch to.
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					startActivityForResult(intent, 2);	//; WiFi Setting
				}
            }
        }
	}
	
	/**
	 * Starts the IfOkCancel activity with a title, a message and two button labels; the remaining
	 * extras are sent as empty strings or zero. Its answer comes back through onActivityResult
	 * under reqcode, and only code 1 is acted on there.
	 */
	public void AskIfOkCancelButtons(String name, String msg, int reqcode, String yes, String no){  
		Intent k = new Intent (getActivity(), IfOkCancel.class);
		k.putExtra("username", name);
		k.putExtra("useraccount", "");
		k.putExtra("messageid", "");
		k.putExtra("message", msg);
		k.putExtra("result", 0);
		k.putExtra("ch_id", 0);
		k.putExtra("yes", yes);
		k.putExtra("no", no);
		// CLEAR_TOP with SINGLE_TOP reuses an IfOkCancel already in the task and clears whatever
		// sits above it, instead of stacking a second copy.
		k.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(k, reqcode);
	}
  
	/**
	 * Builds every row at run time and adds it under the screen loaded from the layout. Because
	 * each row gets a key before it is added, it picks up its stored value when it joins the
	 * hierarchy. This is why the kind lists must be added before the findPreference lookups below
	 * that read their values.
	 */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 开始构建整个页面
		final PreferenceScreen root = this.getPreferenceScreen();

		// General Setting
		final PreferenceCategory lumaniGeneral = new PreferenceCategory(this.getActivity());
		lumaniGeneral.setTitle(this.getString(R.string.GeneralSetting));
		root.addPreference(lumaniGeneral);
		{
			{ 
				// Connection mode list: "0" means through the cloud and "1" means direct;
				// onPreferenceChange receives these strings as newValue.
				final ListPreference connectionkind = new ListPreference(this.getActivity());
				CharSequence[] entries = {getString(R.string.ThroughCloud),getString(R.string.DirectConnect)};
				CharSequence[] entryValues = {"0", "1"};
				connectionkind.setEntries(entries);
				connectionkind.setEntryValues(entryValues);
				connectionkind.setDialogTitle(getString(R.string.ConnectionSetting));
				connectionkind.setKey("connectionkind");
				// The title, not the summary, shows the current mode; if connectionKind is neither
				// 0 nor 1 the title is left unset.
				if (lumaniApp.connectionKind.intValue() == 0)
					connectionkind.setTitle(getString(R.string.ThroughCloud));
				else if (lumaniApp.connectionKind.intValue() == 1)
					connectionkind.setTitle(getString(R.string.DirectConnect));
				connectionkind.setSummary(getString(R.string.ChooseConnection));
				connectionkind.setOnPreferenceChangeListener(this);
				lumaniGeneral.addPreference(connectionkind);
			}
			{
				final CheckBoxPreference method = new CheckBoxPreference(this.getActivity());
				method.setKey("autodistanceNotify");
				method.setTitle(getString(R.string.AutoDistanceNotify));
				method.setSummary(getString(R.string.AutoDistanceNotifyDesc));
				method.setOnPreferenceClickListener(this);
				lumaniGeneral.addPreference(method);
			}
			{
				final CheckBoxPreference method = new CheckBoxPreference(this.getActivity());
				method.setKey("autodistanceonoff");
				method.setTitle(getString(R.string.AutoDistanceOnOff));
				method.setSummary(getString(R.string.AutoDistanceOnOffDesc));
				method.setOnPreferenceClickListener(this);
				lumaniGeneral.addPreference(method);
			}
			{
				// The row is always created but joins the screen only for isSupervisor 8 or 9; for
				// other users the distanceNotify branch of onPreferenceChange can never run.
				final EditTextPreference str = new EditTextPreference(this.getActivity());
				if (lumaniApp.isSupervisor ==8 || lumaniApp.isSupervisor ==9){
					str.setDialogTitle(getString(R.string.DistanceNotified));
					str.setKey("distanceNotify");
					str.setTitle(getString(R.string.DistanceNotified));
					str.setSummary(String.valueOf(lumaniApp.distanceNotify)+" "+getString(R.string.Meter));
					str.setOnPreferenceChangeListener(this);
					lumaniGeneral.addPreference(str);
				}
			}
			
		}
		// Server LOGIN Settings
		final PreferenceCategory lumaniServerLogin = new PreferenceCategory(this.getActivity());
		lumaniServerLogin.setTitle(this.getString(R.string.ServerLoginSetting));
		root.addPreference(lumaniServerLogin);
		{
			{
				// Server choice: "0" lets the user type an address, "1" picks
				// DEFAULT_SERVER_ADDRESS and "2" picks AZURE_SERVER_ADDRESS. The address row below
				// is enabled to match.
				final ListPreference serveripkind = new ListPreference(this.getActivity());
				CharSequence[] entries = {getString(R.string.KeyinServer), getString(R.string.DefaultServer), getString(R.string.CloudServer)};
				CharSequence[] entryValues = {"0", "1", "2"};
				serveripkind.setEntries(entries);
				serveripkind.setEntryValues(entryValues);
				serveripkind.setDialogTitle(getString(R.string.Server));
				serveripkind.setKey("serveripkind");
				serveripkind.setTitle(getString(R.string.Server));
				serveripkind.setSummary(getString(R.string.ChooseServer));
				serveripkind.setOnPreferenceChangeListener(this);
				lumaniServerLogin.addPreference(serveripkind);
			}
			{
				final EditTextPreference serverip = new EditTextPreference(this.getActivity());
				serverip.setDialogTitle(getString(R.string.ServerAddress));
				serverip.setKey("serverip");
				serverip.setTitle(getString(R.string.ServerAddress));
				// The summary shows the app's in-memory address, which is not necessarily the text
				// stored under "serverip".
				serverip.setSummary(lumaniApp.serverAddress.toString());
				serverip.setOnPreferenceChangeListener(this);
				lumaniServerLogin.addPreference(serverip);
				// the address is editable only when "key in server" is the selected kind
		        String ss = ((ListPreference) findPreference("serveripkind")).getValue();
				if ("0".equals(ss)){
				serverip.setEnabled(true);
				}
				else
				{
					serverip.setEnabled(false);
				}
			}
			{
				final EditTextPreference mcuuseracc = new EditTextPreference(this.getActivity());
				mcuuseracc.setDialogTitle(getString(R.string.Account));
				mcuuseracc.setKey("useraccount");
				mcuuseracc.setTitle(getString(R.string.Account));
				mcuuseracc.setSummary(lumaniApp.myUserAccount.toString());
				mcuuseracc.setOnPreferenceChangeListener(this);
				lumaniServerLogin.addPreference(mcuuseracc);
			}
			{
				final EditTextPreference mcuuserpass = new EditTextPreference(this.getActivity());
				mcuuserpass.setDialogTitle(getString(R.string.Password));
				mcuuserpass.setKey("userpass");
				mcuuserpass.setTitle(getString(R.string.Password));
				// The summary stays a prompt rather than the value, so the password is never shown
				// in the list.
				mcuuserpass.setSummary(getString(R.string.Keyinpass));
				mcuuserpass.setOnPreferenceChangeListener(this);
				EditText editword = mcuuserpass.getEditText();
				// The password input type and PasswordTransformationMethod together mask
				// characters as they are typed in the dialog.
				editword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				TransformationMethod m = new PasswordTransformationMethod();
				editword.setTransformationMethod(m);
				lumaniServerLogin.addPreference(mcuuserpass);
			}
		}
		// Gateway Settings
		final PreferenceCategory lumaniGateway = new PreferenceCategory(this.getActivity());
		lumaniGateway.setTitle(this.getString(R.string.GatewaySetting));
		root.addPreference(lumaniGateway);
		{
			{
				// Gateway choice: "0" means a typed address and "1" means DEFAULT_ROUTER_ADDRESS;
				// unlike the server list, it offers no third option.
				final ListPreference gatewayipkind = new ListPreference(this.getActivity());
				CharSequence[] entries = {getString(R.string.KeyinGateway), getString(R.string.DefaultGateway)};
				CharSequence[] entryValues = {"0", "1"};
				gatewayipkind.setEntries(entries);
				gatewayipkind.setEntryValues(entryValues);
				gatewayipkind.setDialogTitle(getString(R.string.Gateway));
				gatewayipkind.setKey("gatewayipkind");
				gatewayipkind.setTitle(getString(R.string.Gateway));
				gatewayipkind.setSummary(getString(R.string.ChooseGateway));
				gatewayipkind.setOnPreferenceChangeListener(this);
				lumaniGateway.addPreference(gatewayipkind);
			}
			{
				final EditTextPreference gatewayip = new EditTextPreference(this.getActivity());
				gatewayip.setDialogTitle(getString(R.string.GatewayAddress));
				gatewayip.setKey("gatewayip");
				gatewayip.setTitle(getString(R.string.GatewayAddress));
				gatewayip.setSummary(lumaniApp.gatewayAddress.toString());
				gatewayip.setOnPreferenceChangeListener(this);
				lumaniGateway.addPreference(gatewayip);
				// the address is editable only when "key in gateway" is the selected kind
		        String ss = ((ListPreference) findPreference("gatewayipkind")).getValue();
				if ("0".equals(ss)){
					gatewayip.setEnabled(true);
				}
				else
				{
					gatewayip.setEnabled(false);
				}
			}
			{
				final EditTextPreference gatewayuseracc = new EditTextPreference(this.getActivity());
				gatewayuseracc.setDialogTitle(getString(R.string.Account));
				gatewayuseracc.setKey("useraccountGateway");
				gatewayuseracc.setTitle(getString(R.string.Account));
				// Shows the app's in-memory gateway account; onPreferenceChange keeps this summary
				// in step with later edits.
				gatewayuseracc.setSummary(lumaniApp.myUserAccountGateway.toString());
				gatewayuseracc.setOnPreferenceChangeListener(this);
				lumaniGateway.addPreference(gatewayuseracc);
			}
			{
				final EditTextPreference gatewayuserpass = new EditTextPreference(this.getActivity());
				gatewayuserpass.setDialogTitle(getString(R.string.Password));
				gatewayuserpass.setKey("userpassGateway");
				gatewayuserpass.setTitle(getString(R.string.Password));
				// As with the server password, the value is never written to the summary.
				gatewayuserpass.setSummary(getString(R.string.Keyinpass));
				gatewayuserpass.setOnPreferenceChangeListener(this);
				EditText editword = gatewayuserpass.getEditText();
				editword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				TransformationMethod m = new PasswordTransformationMethod();
				editword.setTransformationMethod(m);
				lumaniGateway.addPreference(gatewayuserpass);
			}
			
		}
		// Position Service Settings
		final PreferenceCategory lumaniPosition = new PreferenceCategory(this.getActivity());
		lumaniPosition.setTitle(this.getString(R.string.LocationSetting));
		root.addPreference(lumaniPosition);
		{
			{
				// Master switch for position reporting; the three checkboxes after it depend on
				// it.
				final CheckBoxPreference method = new CheckBoxPreference(this.getActivity());
				method.setKey("positionreport");
				method.setTitle(getString(R.string.ServiceReportPosition));
				method.setSummary(getString(R.string.ServiceIfReport));
				method.setOnPreferenceClickListener(this);
				lumaniPosition.addPreference(method);
			}
			{
				final CheckBoxPreference method = new CheckBoxPreference(this.getActivity());
				method.setKey("positionnetwork");
				method.setTitle(getString(R.string.ServiceWifiReport));
				method.setSummary(getString(R.string.ServiceIfWifiReport));
				method.setOnPreferenceClickListener(this);
				lumaniPosition.addPreference(method);
			}
			{
				final CheckBoxPreference method = new CheckBoxPreference(this.getActivity());
				method.setKey("positiongps");
				method.setTitle(getString(R.string.ServiceGpsReport));
				method.setSummary(getString(R.string.ServiceIfGpsReport));
				method.setOnPreferenceClickListener(this);
				lumaniPosition.addPreference(method);
			}
			{
				final CheckBoxPreference method = new CheckBoxPreference(this.getActivity());
				method.setKey("positionapi");
				method.setTitle(getString(R.string.GoogleLocationAPI));
				method.setSummary(getString(R.string.ServicePositionAPIDesc));
				method.setOnPreferenceClickListener(this);
				lumaniPosition.addPreference(method);
			}
			// Applies the same rule as the positionreport branch of onPreferenceClick: network,
			// GPS and location-API options can be changed only while reporting is on. Here the
			// rule follows the app field, not the checkbox's stored state.
			if (lumaniApp.gcimpush_report_position == 0)
			{
				findPreference("positionnetwork").setEnabled(false);
				findPreference("positiongps").setEnabled(false);
				findPreference("positionapi").setEnabled(false);
			}
			else
			{
				findPreference("positionnetwork").setEnabled(true);
				findPreference("positiongps").setEnabled(true);
				findPreference("positionapi").setEnabled(true);
			}
			{
				final CheckBoxPreference method = new CheckBoxPreference(this.getActivity());
				// The distance test row appears only for isSupervisor 9; for anyone else the
				// distancetest branch of onPreferenceClick is never reached.
				if (lumaniApp.isSupervisor == 9)
				{
					method.setKey("distancetest");
					method.setTitle("Distance Test");
					method.setSummary("Notify when distance > DistanceNotified");
					method.setOnPreferenceClickListener(this);
					lumaniPosition.addPreference(method);
				}
			}
		}
		// Service Advance Settings
		final PreferenceCategory lumaniAdvanceService = new PreferenceCategory(this.getActivity());
		lumaniAdvanceService.setTitle(this.getString(R.string.AdvanceSetting));
		root.addPreference(lumaniAdvanceService);
		{
			{
				final EditTextPreference str = new EditTextPreference(this.getActivity());
				str.setDialogTitle(getString(R.string.ServiceReportServerTimeInterval));
				str.setKey("reportserverticker");
				str.setTitle(getString(R.string.ServiceReportServerTimeInterval));
				// The summary shows the app's current interval, for example 60 gives "60 <Seconds>
				// (<ServiceTimeIntervalDesc>)" with the localized strings filled in.
				str.setSummary(String.valueOf(lumaniApp.gcimpush_report_to_server_time)+" "+getString(R.string.Seconds)
						+" ("+getString(R.string.ServiceTimeIntervalDesc)+")");
				str.setOnPreferenceChangeListener(this);
				lumaniAdvanceService.addPreference(str);
			}
			{
				final EditTextPreference str = new EditTextPreference(this.getActivity());
				str.setDialogTitle(getString(R.string.ServiceRositionTimeInterval));
				str.setKey("positiontime");
				str.setTitle(getString(R.string.ServiceRositionTimeInterval));
				str.setSummary(String.valueOf(lumaniApp.gcimpush_report_position_time)+" "+getString(R.string.Seconds)
						+" ("+getString(R.string.ServiceTimeIntervalDesc)+")");
				str.setOnPreferenceChangeListener(this);
				lumaniAdvanceService.addPreference(str);
			}
			
			{
				// Switch that lets a remote party trigger the camera; onPreferenceClick mirrors it
				// into lumaniApp.cameraaloowtake.
				final CheckBoxPreference cameraaloowtake = new CheckBoxPreference(this.getActivity());
				cameraaloowtake.setKey("cameraaloowtake");
				cameraaloowtake.setTitle(getString(R.string.AllowRemoteCamera));
				cameraaloowtake.setSummary(getString(R.string.AllowRemoteCameraDesc));
				cameraaloowtake.setOnPreferenceClickListener(this);
				lumaniAdvanceService.addPreference(cameraaloowtake);
			}
			
			{
				// Chooses the first tab: "0" General, "1" Door and "2" Light. The same three
				// values drive the summary here and in onPreferenceChange.
				final ListPreference defaultTab = new ListPreference(this.getActivity());
				CharSequence[] entries = {getString(R.string.General), getString(R.string.Door),getString(R.string.Light)};
				CharSequence[] entryValues = {"0", "1","2"};
				defaultTab.setEntries(entries);
				defaultTab.setEntryValues(entryValues);
				defaultTab.setDialogTitle(getString(R.string.FirstPageSetting));
				defaultTab.setKey("defaultFirstTab");
				// A defaultFirstTab outside 0 to 2 leaves the summary empty.
				if (lumaniApp.defaultFirstTab==0)
					defaultTab.setSummary(getString(R.string.General));
				else if(lumaniApp.defaultFirstTab==1)
					defaultTab.setSummary(getString(R.string.Door));
				else if(lumaniApp.defaultFirstTab==2)
					defaultTab.setSummary(getString(R.string.Light));
				defaultTab.setTitle(getString(R.string.ChooseFirstPage));
				defaultTab.setOnPreferenceChangeListener(this);
				lumaniAdvanceService.addPreference(defaultTab);
			}
			
			// The security-action list is offered only when at least one of these supervisor
			// conditions holds; otherwise its change branch cannot be reached.
			if (lumaniApp.doorSupervisor == 1 || lumaniApp.iamSupervisor == 1 || lumaniApp.isSupervisor ==8 || lumaniApp.isSupervisor ==9)	
			{
				final ListPreference kindAppSslCommand = new ListPreference(this.getActivity());
				CharSequence[] entries ={getString(R.string.None), getString(R.string.OpenDoor),getString(R.string.DoorSetting),getString(R.string.AllDoorAction),getString(R.string.AllAction)};
				CharSequence[] entryValues = {"0", "1","2","3","4"};
				kindAppSslCommand.setEntries(entries);
				kindAppSslCommand.setEntryValues(entryValues);
				kindAppSslCommand.setDialogTitle(getString(R.string.ActiontodoSSLSecurity));
				kindAppSslCommand.setKey("kindAppSslCommand");
				// The summary maps kindAppSslCommand 0 to 4 onto the five entries; any other value
				// leaves it blank.
				if (lumaniApp.kindAppSslCommand==0)
					kindAppSslCommand.setSummary(getString(R.string.None));
				else if (lumaniApp.kindAppSslCommand==1)
					kindAppSslCommand.setSummary(getString(R.string.OpenDoor));
				else if (lumaniApp.kindAppSslCommand==2)
					kindAppSslCommand.setSummary(getString(R.string.DoorSetting));
				else if (lumaniApp.kindAppSslCommand==3)
					kindAppSslCommand.setSummary(getString(R.string.AllDoorAction));
				else if  (lumaniApp.kindAppSslCommand==4)	
					kindAppSslCommand.setSummary(getString(R.string.AllAction));
				kindAppSslCommand.setTitle(getString(R.string.ChooseSecurityAction));
				kindAppSslCommand.setOnPreferenceChangeListener(this);
				lumaniAdvanceService.addPreference(kindAppSslCommand);
			}
			
			}

		
	}

	/**
	 * Returning false leaves the click to the framework's default handling, so list and text
	 * dialogs still open and the listeners still fire.
	 */
	@Override
	public boolean onPreferenceTreeClick(
			final PreferenceScreen preferenceScreen,
			final Preference preference) {
				
		return false;
	}

	/**
	 * Each branch matches one checkbox key and copies its state into LumaniApp. By the time this
	 * listener runs, the framework has already toggled and saved the checkbox, so reading
	 * SharedPreferences gives the new state; false is the default when nothing is stored.
	 */
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		
		if ("autodistanceonoff".equals(preference.getKey())) {
			final boolean status = preference.getSharedPreferences().getBoolean("autodistanceonoff", false);
			if (status)
			{
				lumaniApp.autodistanceonoff = true;
			}
			else
			{
				lumaniApp.autodistanceonoff = false;
			}
		}

		if ("autodistanceNotify".equals(preference.getKey())) {
			final boolean status = preference.getSharedPreferences().getBoolean("autodistanceNotify", false);
			if (status)
			{
				lumaniApp.autodistanceNotify = true;
			}
			else
			{
				lumaniApp.autodistanceNotify = false;
			}
		}

		
		// Besides setting the flag to 1 or 0, this enables or disables the three position
		// sub-options, keeping the rule that onViewCreated applied when the screen was built.
		if ("positionreport".equals(preference.getKey())) {
			final boolean status = preference.getSharedPreferences().getBoolean("positionreport", false);
			if (status)
			{
				lumaniApp.gcimpush_report_position = 1;
				findPreference("positionnetwork").setEnabled(true);
				findPreference("positiongps").setEnabled(true);
				findPreference("positionapi").setEnabled(true);
			}
			else
			{
				lumaniApp.gcimpush_report_position = 0;
				findPreference("positionnetwork").setEnabled(false);
				findPreference("positiongps").setEnabled(false);
				findPreference("positionapi").setEnabled(false);
			}
		}

		// Network, GPS and distance-test flags change only in memory here; nothing is sent to the
		// service.
		if ("positionnetwork".equals(preference.getKey())) {
			final boolean status = preference.getSharedPreferences().getBoolean("positionnetwork", false);
			if (status)
			{
				lumaniApp.gcimpush_report_position_network = 1;
			}
			else
			{
				lumaniApp.gcimpush_report_position_network = 0;
			}
		}
		
		if ("positiongps".equals(preference.getKey())) {
			final boolean status = preference.getSharedPreferences().getBoolean("positiongps", false);
			if (status)
			{
				lumaniApp.gcimpush_report_position_gps = 1;
			}
			else
			{
				lumaniApp.gcimpush_report_position_gps = 0;
			}
		}
		
		if ("positionapi".equals(preference.getKey())) {
			final boolean status = preference.getSharedPreferences().getBoolean("positionapi", false);
			if (status)
			{
				lumaniApp.gcimpush_position_api = 1;
			}
			else
			{
				lumaniApp.gcimpush_position_api = 0;
			}
			// Only the location-API switch notifies the running service, and it does so after the
			// flag has been updated, so the broadcast reflects the new value.
			lumaniApp.SendServiceBroadcastSwitchLocationApi();
		}

		if ("distancetest".equals(preference.getKey())) {
			final boolean status = preference.getSharedPreferences().getBoolean("distancetest", false);
			if (status)
			{
				lumaniApp.gcimpush_position_distance_test = 1;
			}
			else
			{
				lumaniApp.gcimpush_position_distance_test = 0;
			}
		}
		
		
		// The remote-camera switch follows the same pattern: stored checkbox state copied into the
		// app's boolean.
		if ("cameraaloowtake".equals(preference.getKey())) {
			final boolean status = preference.getSharedPreferences().getBoolean("cameraaloowtake", false);
			if (status)
			{
				lumaniApp.cameraaloowtake = true;
			}
			else
			{
				lumaniApp.cameraaloowtake = false;
			}
		}
		
		// True marks the click as handled.
		return true;
	}

	/**
	 * Returning true lets the framework store newValue under the row's key, and false rejects the
	 * change. The branches are separate ifs, but a key matches at most one, so one change runs one
	 * branch. List values arrive as the strings "0", "1" and so on; text values arrive as whatever
	 * was typed.
	 */
	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		// A null value is rejected before any branch can turn it into the string "null".
		if (newValue == null) {
			return false;
		}
		
		if ("useraccount".equals(preference.getKey())) {
			preference.setSummary(String.valueOf(newValue));
			// Overwrites the whole content of the app's account buffer in place instead of
			// assigning a new object.
			lumaniApp.myUserAccount.replace(0, lumaniApp.myUserAccount.length(), String.valueOf(newValue));
		}
		
		if ("userpass".equals(preference.getKey())) {
			// The password is copied into the app without touching the summary, so it stays off
			// screen.
			lumaniApp.myUserPass.replace(0, lumaniApp.myUserPass.length(), String.valueOf(newValue));
		}
		
		
		// For "1" and "2", the fixed address is loaded into the app, shown in the now disabled
		// field and written directly under "serverip"; the cached IP and host are cleared and
		// resolution starts again. For "0" the chain falls through the "3" test into its else
		// branch and re-enables the field for typing.
		if ("serveripkind".equals(preference.getKey())) {
			final String status = String.valueOf(newValue);
			if ("1".equals(status))
			{
				lumaniApp.serverAddress.replace(0, lumaniApp.serverAddress.length(), LumaniApp.DEFAULT_SERVER_ADDRESS);
				final Preference connectPref = findPreference("serverip");
				connectPref.setSummary(lumaniApp.serverAddress.toString());
				connectPref.setEnabled(false);
				Context mcontext2;
				mcontext2=getActivity();
				// Writes under "serverip" directly, because the field is disabled and the user
				// cannot save the new address through it; commit finishes the write before the
				// method goes on.
				SharedPreferences pf = mcontext2.getSharedPreferences("lumanisetting", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = pf.edit();
			    editor.putString("serverip", lumaniApp.serverAddress.toString());
			    editor.commit();
			    // Clearing both cached values before resolveDnsToIpinThread means the next
			    // resolution starts from the new address rather than the old one.
			    lumaniApp.serverIP = null;
			    lumaniApp.serverHost = null;
			    lumaniApp.resolveDnsToIpinThread();
			}
			if ("2".equals(status))
			{
				lumaniApp.serverAddress.replace(0, lumaniApp.serverAddress.length(), LumaniApp.AZURE_SERVER_ADDRESS);
				final Preference connectPref = findPreference("serverip");
				connectPref.setSummary(lumaniApp.serverAddress.toString());
				connectPref.setEnabled(false);
				Context mcontext2;
				mcontext2=getActivity();
				SharedPreferences pf = mcontext2.getSharedPreferences("lumanisetting", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = pf.edit();
			    editor.putString("serverip", lumaniApp.serverAddress.toString());
			    editor.commit();
			    lumaniApp.serverIP = null;
			    lumaniApp.serverHost = null;
				lumaniApp.resolveDnsToIpinThread();
			}
			if ("3".equals(status))
			{
				lumaniApp.serverAddress.replace(0, lumaniApp.serverAddress.length(), LumaniApp.SERVER1_ADDRESS);
				final Preference connectPref = findPreference("serverip");
				connectPref.setSummary(lumaniApp.serverAddress.toString());
				connectPref.setEnabled(false);
				Context mcontext2;
				mcontext2=getActivity();
				SharedPreferences pf = mcontext2.getSharedPreferences("lumanisetting", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = pf.edit();
			    editor.putString("serverip", lumaniApp.serverAddress.toString());
			    editor.commit();
			    lumaniApp.serverIP = null;
			    lumaniApp.serverHost = null;
				lumaniApp.resolveDnsToIpinThread();
			}
			else if ("0".equals(status))
			{
				findPreference("serverip").setEnabled(true);
			}
		}

		
		// Any typed text is accepted as the address without checks; the cached IP and host are
		// dropped and resolution restarts, as in the kind branch.
		if ("serverip".equals(preference.getKey())) {
			preference.setSummary(String.valueOf(newValue));
			lumaniApp.serverAddress.replace(0, lumaniApp.serverAddress.length(), String.valueOf(newValue));
		    lumaniApp.serverIP = null;
		    lumaniApp.serverHost = null;
			lumaniApp.resolveDnsToIpinThread();
		}
		
		
		// "1" loads DEFAULT_ROUTER_ADDRESS, disables the field and saves the address under
		// "gatewayip"; "0" re-enables the field. No address resolution is started for the gateway.
		if ("gatewayipkind".equals(preference.getKey())) {
			final String status = String.valueOf(newValue);
			if ("1".equals(status))
			{
				lumaniApp.gatewayAddress.replace(0, lumaniApp.gatewayAddress.length(), LumaniApp.DEFAULT_ROUTER_ADDRESS);
				final Preference gatewayPre = findPreference("gatewayip");
				gatewayPre.setSummary(lumaniApp.gatewayAddress.toString());
				gatewayPre.setEnabled(false);
				Context mcontext2;
				mcontext2=getActivity();
				SharedPreferences pf = mcontext2.getSharedPreferences("lumanisetting", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = pf.edit();
			    editor.putString("gatewayip", lumaniApp.gatewayAddress.toString());
			    editor.commit();
			}
			else if ("0".equals(status))
			{
				findPreference("gatewayip").setEnabled(true);
			}
		}

		
		// A typed gateway address goes straight into the app buffer and summary without checks.
		if ("gatewayip".equals(preference.getKey())) {
			preference.setSummary(String.valueOf(newValue));
			lumaniApp.gatewayAddress.replace(0, lumaniApp.gatewayAddress.length(), String.valueOf(newValue));
		}

		
		// Keeps the account summary and the shared buffer in step, like the server account branch.
		if ("useraccountGateway".equals(preference.getKey())) {
			preference.setSummary(String.valueOf(newValue));
			lumaniApp.myUserAccountGateway.replace(0, lumaniApp.myUserAccountGateway.length(), String.valueOf(newValue));
		}

		
		if ("userpassGateway".equals(preference.getKey())) {
			lumaniApp.myUserPassGateway.replace(0, lumaniApp.myUserPassGateway.length(), String.valueOf(newValue));
		}

		
		// Choosing "1" switches to direct mode, retitles the row and shows the current Wi-Fi SSID
		// in an IfOkCancel prompt under request 1. If the user agrees, onActivityResult opens the
		// Wi-Fi settings. Choosing "0" only switches back and retitles.
		if ("connectionkind".equals(preference.getKey())) {
			final String status = String.valueOf(newValue);
			if ("1".equals(status)){
				// Integer.valueOf cannot fail here, because status was just matched against "1".
				lumaniApp.connectionKind = Integer.valueOf(String.valueOf(newValue));
				findPreference("connectionkind").setTitle(getString(R.string.DirectConnect));
				final String ssid = LumaniApp.getCurrentSsid(getActivity());
				String str = getString(R.string.CurrentWifiIs) + " " + ssid + ". " + getString(R.string.NowSelectGwLocal);
				AskIfOkCancelButtons(getString(R.string.SelectWifi), str, 1, getString(R.string.Yes), getString(R.string.No));	
			}
			else if ("0".equals(status)){
				lumaniApp.connectionKind = Integer.valueOf(String.valueOf(newValue));
				findPreference("connectionkind").setTitle(getString(R.string.ThroughCloud));
				}
		}
		
		// Stores the chosen tab index and updates the summary; each value is matched first, so
		// only "0", "1" or "2" reach Integer.valueOf.
		if ("defaultFirstTab".equals(preference.getKey())) {
			final String status = String.valueOf(newValue);
			if ("0".equals(status)){
				lumaniApp.defaultFirstTab = Integer.valueOf(String.valueOf(newValue));
				findPreference("defaultFirstTab").setSummary(getString(R.string.General));
				}
			else if ("1".equals(status)){
				lumaniApp.defaultFirstTab = Integer.valueOf(String.valueOf(newValue));
				findPreference("defaultFirstTab").setSummary(getString(R.string.Door));
				}
			else if ("2".equals(status)){
				lumaniApp.defaultFirstTab = Integer.valueOf(String.valueOf(newValue));
				findPreference("defaultFirstTab").setSummary(getString(R.string.Light));
				}
		}

		
		// Same pattern for the five security actions: each of "0" to "4" is stored as an int and
		// its label shown as the summary.
		if ("kindAppSslCommand".equals(preference.getKey())) {
			final String status = String.valueOf(newValue);
			if ("0".equals(status)){
				lumaniApp.kindAppSslCommand = Integer.valueOf(String.valueOf(newValue));
				findPreference("kindAppSslCommand").setSummary(getString(R.string.None));
				}
			else if ("1".equals(status)){
				lumaniApp.kindAppSslCommand = Integer.valueOf(String.valueOf(newValue));
				findPreference("kindAppSslCommand").setSummary(getString(R.string.OpenDoor));
				}
			else if ("2".equals(status)){
				lumaniApp.kindAppSslCommand = Integer.valueOf(String.valueOf(newValue));
				findPreference("kindAppSslCommand").setSummary(getString(R.string.DoorSetting));
				}
			else if ("3".equals(status)){
				lumaniApp.kindAppSslCommand = Integer.valueOf(String.valueOf(newValue));
				findPreference("kindAppSslCommand").setSummary(getString(R.string.AllDoorAction));
				}
			else if ("4".equals(status)){
				lumaniApp.kindAppSslCommand = Integer.valueOf(String.valueOf(newValue));
				findPreference("kindAppSslCommand").setSummary(getString(R.string.AllAction));
				}
		}

		
		// Non-numeric input such as "abc" throws NumberFormatException and returns false, so
		// nothing is stored and the summary keeps its old text. Input such as "150" sets
		// distanceNotify to 150, shows "150 <Meter>" and opens a notice dialog with one OK button.
		if ("distanceNotify".equals(preference.getKey())) {
			try {
				lumaniApp.distanceNotify = Integer.valueOf(String.valueOf(newValue));
			} catch (NumberFormatException e) {
				return false;
			}
			preference.setSummary(newValue +" "+getString(R.string.Meter));
			new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.Notice))
			.setMessage(getString(R.string.ChangingNeedInstall))
			.setNegativeButton(getString(R.string.OK), null)
			.show();
		}
		
		// intervals below 60 seconds are raised to 60
		if ("reportserverticker".equals(preference.getKey())) {
			// Example: "30" leaves str at "60", so the summary and the app field show 60; "120"
			// passes through as 120; "abc" throws and the change is rejected before the summary is
			// touched.
			String str = "60";
			try {
				if (Integer.valueOf(String.valueOf(newValue)).intValue() >= 60) str = String.valueOf(newValue); 
			} catch (NumberFormatException e) {
				return false;
			}
			preference.setSummary(str+" "+getString(R.string.Seconds)
					+" ("+getString(R.string.ServiceTimeIntervalDesc)+")");
			// Integer.valueOf(str) cannot throw here, because str is either "60" or a value that
			// already parsed in the try block.
			lumaniApp.gcimpush_report_to_server_time = Integer.valueOf(str);
		}

		// Position interval with the same 60-second floor: "45" becomes 60, and "300" stays 300.
		if ("positiontime".equals(preference.getKey())) {
			String str = "60";
			try {
				if (Integer.valueOf(String.valueOf(newValue)).intValue() >= 60) str = String.valueOf(newValue); 
			} catch (NumberFormatException e) {
				return false;
			}
			preference.setSummary(str+" "+getString(R.string.Seconds)
					+" ("+getString(R.string.ServiceTimeIntervalDesc)+")");
			lumaniApp.gcimpush_report_position_time =  Integer.valueOf(str);
		}
		
		// Every branch that did not return false accepts the value, so the framework then saves it
		// under the row's key.
		return true;
	}

}
