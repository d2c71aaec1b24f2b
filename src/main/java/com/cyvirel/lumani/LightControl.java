/*
 * Builds the main menu grid of eighteen feature tiles and opens the activity for a tile when it is
 * tapped. onCreateView caches the application object and inflates the layout. onActivityCreated
 * runs after the view exists; it pairs the icon array with localized names in a SimpleAdapter and
 * registers this fragment as the grid's listener. onItemClick maps the tapped position to a target
 * activity and its extras. For several tiles it checks lumaniApp.connectionKind first and shows a
 * warning dialog instead of launching when the value is not 0.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LightControl extends Fragment implements AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener, MenuItem.OnMenuItemClickListener {
	/**
	 * Static, so shared by all instances and rebuilt on each onActivityCreated; entry i labels
	 * tile i and must line up with resIds[i].
	 */
	private static String[] applicationNames;
	/**
	 * Application object cast from the context; its connectionKind, settop_adjustmodel and
	 * adjust-model constants steer onItemClick.
	 */
	LumaniApp lumaniApp;

	/**
	 * Icons in grid order. The array length sets the tile count, so applicationNames needs at
	 * least as many entries; both hold 18. a_energy appears at positions 6 and 9, and a_ac at 4
	 * and 10.
	 */
	private int[] resIds = { R.drawable.a_gateway, R.drawable.a_device,
			R.drawable.a_light, R.drawable.a_thermometer, R.drawable.a_ac,
			R.drawable.a_electric_meter, R.drawable.a_energy,
			R.drawable.scene, R.drawable.a_schedule, R.drawable.a_energy,
			R.drawable.a_ac, R.drawable.a_alarm, R.drawable.a_user_management,
			R.drawable.a_door_management, R.drawable.a_doorlock, R.drawable.a_sensor, R.drawable.a_group, R.drawable.a_camera };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container the fragment shows no view and returns early, before the
		// application object is cached.
		if (container == null) {
			return null;
		}

		// The host activity must be an AppCompatActivity, because the next step casts to it to set
		// the action bar logo.
		lumaniApp = (LumaniApp) getActivity().getApplicationContext();

		((AppCompatActivity) this.getActivity()).getSupportActionBar().setLogo(R.drawable.header_1);

		return inflater
				.inflate(R.layout.tab_frag_lightcontrol, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Looked up through the activity rather than this fragment's view, so the layout must be
		// in the hierarchy attached to the host.
		LinearLayout mainlayout = (LinearLayout) getActivity().findViewById(
				R.id.lightcontrol_linearLayout);
		mainlayout.setBackgroundResource(R.drawable.cyancrystal);

		// Built here rather than in a field initializer because getString needs the fragment
		// attached to its activity.
		applicationNames = new String[] { getString(R.string.GatewayList),
				getString(R.string.DeviceList), getString(R.string.LightList),
				getString(R.string.SenseList),
				getString(R.string.ConditionerList),
				getString(R.string.MeteringList),
				getString(R.string.PowerManage),
				getString(R.string.SceneList),
				getString(R.string.ScheduleList),
				getString(R.string.VirtualMeter),
				getString(R.string.ThermostatList),
				getString(R.string.AlarmList),
				getString(R.string.UserManagement),
				getString(R.string.DoorManagement),
				getString(R.string.DoorLockList),
				getString(R.string.SensorList),
				getString(R.string.GroupList),
				getString(R.string.RemoteCamera)
		};

		// set the grid view on the fragment
		GridView gridView = (GridView) getView().findViewById(R.id.gridview3);
		// Build the list of grid items
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Each map holds the icon id under "imageview" and the label under "tvApplicationName",
		// the same keys given to SimpleAdapter. Grid position i therefore shows icon resIds[i]
		// with name applicationNames[i], the same index onItemClick receives.
		for (int i = 0; i < resIds.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Add the image id
			map.put("imageview", resIds[i]);
			// Add the application name
			map.put("tvApplicationName", applicationNames[i]);
			// Add the map to list
			list.add(map);
		}
		// SimpleAdapter sets an Integer value on an ImageView as a drawable resource and a String
		// on a TextView.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), list,
				R.layout.cell, new String[] { "imageview", "tvApplicationName" },
				new int[] { R.id.imageview, R.id.tvApplicationName });
		gridView.setAdapter(adapter);

		gridView.setOnItemSelectedListener(this);
		gridView.setOnItemClickListener(this);
	};

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Positions follow the resIds/applicationNames order. Every launch below sets SINGLE_TOP,
		// NEW_TASK and CLEAR_TOP. If the target already exists in the task, the activities above
		// it are cleared and it receives the extras through onNewIntent rather than a second copy
		// being created.
		Intent it;
		if (position == 0) {
			it = new Intent(getActivity(), ListGwActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra("incomewhere", 0);
			startActivity(it);
		} else if (position == 1) {
			// ListLightActivity serves positions 1, 2, 5, 11 and 14 with the same extra keys each
			// time. They differ in title, in "inListCmd" ("list", "list_dimming", "list_metering")
			// and in "incomewhere" (1, 3, 5, 83, 6).
			it = new Intent(getActivity(), ListLightActivity.class);
			it.putExtra("inTitle", getString(R.string.DeviceList));
			it.putExtra("inListCmd", "list");
			it.putExtra("indevicemac", "");
			it.putExtra("innear_far", "");
			it.putExtra("inlatitude", 0);
			it.putExtra("inlongitude", 0);
			it.putExtra("inadjustmodel", "");
			it.putExtra("incomewhere", 1);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		} else if (position == 2) {
			it = new Intent(getActivity(), ListLightActivity.class);
			it.putExtra("inTitle", getString(R.string.LightList));
			it.putExtra("inListCmd", "list_dimming");
			it.putExtra("indevicemac", "");
			it.putExtra("innear_far", "");
			it.putExtra("inlatitude", 0);
			it.putExtra("inlongitude", 0);
			it.putExtra("inadjustmodel", "");
			it.putExtra("incomewhere", 3);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		} else if (position == 3) {
			// The thermometer and sensor tiles (3 and 15) pass empty display, group, MAC and id
			// extras to their list screens and do not check connectionKind.
			it = new Intent(this.getActivity(), ListThermoActivity.class);
			it.putExtra("displayname", "");
			it.putExtra("groupname", "");
			it.putExtra("devicemac", "");
			it.putExtra("deviceid", "");
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		} else if (position == 4) {
			// When connectionKind is not 0, this tile opens nothing and instead shows a warning
			// with the OnlySupportInThroughCloud text and one OK button that only closes it. Tiles
			// 6, 7, 9, 10, 11, 16 and 17 follow the same rule.
			if (lumaniApp.connectionKind == 0) {
				it = new Intent(this.getActivity(), ListAirConActivity.class);
				it.putExtra("indeviceid", "");
				it.putExtra("indevicemac", "");
				it.putExtra("ingroupname", "");
				it.putExtra("inadjustmodel", "");
				it.putExtra("indisplayname", "");
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			} else {
				new AlertDialog.Builder(this.getActivity())
						.setTitle(getString(R.string.Warning))
						.setMessage(getString(R.string.OnlySupportInThroughCloud))
						.setNegativeButton(getString(R.string.OK), null).show();
			}
		} else if (position == 5) {
			it = new Intent(getActivity(), ListLightActivity.class);
			it.putExtra("inTitle", getString(R.string.MeteringList));
			it.putExtra("inListCmd", "list_metering");
			it.putExtra("indevicemac", "");
			it.putExtra("innear_far", "");
			it.putExtra("inlatitude", 0);
			it.putExtra("inlongitude", 0);
			it.putExtra("inadjustmodel", "");
			it.putExtra("incomewhere", 5);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		} else if (position == 6) {
			if (lumaniApp.connectionKind == 0) {
				it = new Intent(this.getActivity(), MeteringManageActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			} else {
				new AlertDialog.Builder(this.getActivity())
						.setTitle(getString(R.string.Warning))
						.setMessage(getString(R.string.OnlySupportInThroughCloud))
						.setNegativeButton(getString(R.string.OK), null).show();
			}
		} else if (position == 7) {
			if (lumaniApp.connectionKind == 0) {
				it = new Intent(this.getActivity(), ListSceneActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			} else {
				new AlertDialog.Builder(this.getActivity())
						.setTitle(getString(R.string.Warning))
						.setMessage(getString(R.string.OnlySupportInThroughCloud))
						.setNegativeButton(getString(R.string.OK), null).show();
			}
		} else if (position == 8) {
			// The schedule tile opens ListScenarioActivity with no extras and no connectionKind
			// check.
			it = new Intent(this.getActivity(), ListScenarioActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		} else if (position == 9) {
			if (lumaniApp.connectionKind == 0) {
				it = new Intent(this.getActivity(), PowerManageActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			} else {
				new AlertDialog.Builder(this.getActivity())
						.setTitle(getString(R.string.Warning))
						.setMessage(getString(R.string.OnlySupportInThroughCloud))
						.setNegativeButton(getString(R.string.OK), null).show();
			}
		} else if (position == 10) {
			if (lumaniApp.connectionKind == 0) {
				it = new Intent(this.getActivity(), ListThermostatActivity.class);
				it.putExtra("indeviceid", "");
				it.putExtra("indevicemac", "");
				it.putExtra("ingroupname", "");
				it.putExtra("inadjustmodel", "");
				it.putExtra("indisplayname", "");
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			} else {
				new AlertDialog.Builder(this.getActivity())
						.setTitle(getString(R.string.Warning))
						.setMessage(getString(R.string.OnlySupportInThroughCloud))
						.setNegativeButton(getString(R.string.OK), null).show();
			}
		} else if (position == 11) {
			if (lumaniApp.connectionKind == 0) {
				it = new Intent(this.getActivity(), ListLightActivity.class);
				it.putExtra("inTitle", getString(R.string.AlarmList));
				it.putExtra("inListCmd", "list");
				it.putExtra("indevicemac", "");
				it.putExtra("innear_far", "");
				it.putExtra("inlatitude", 0);
				it.putExtra("inlongitude", 0);
				it.putExtra("inadjustmodel", "");
				it.putExtra("incomewhere", 83);
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			} else {
				new AlertDialog.Builder(this.getActivity())
						.setTitle(getString(R.string.Warning))
						.setMessage(getString(R.string.OnlySupportInThroughCloud))
						.setNegativeButton(getString(R.string.OK), null).show();
			}
		} else if (position == 12) {
			if (lumaniApp.connectionKind == 0) {
			}
			// Launches ListGwActivity for any connectionKind, differing from tile 0 only by
			// "incomewhere" 1 instead of 0.
			it = new Intent(this.getActivity(), ListGwActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra("incomewhere", 1);
			startActivity(it);
		} else if (position == 13) {
			it = new Intent(this.getActivity(), DoorAccessActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		} else if (position == 14) {
			it = new Intent(this.getActivity(), ListLightActivity.class);
			it.putExtra("inTitle", getString(R.string.DoorLockList));
			it.putExtra("inListCmd", "list");
			it.putExtra("indevicemac", "");
			it.putExtra("innear_far", "");
			it.putExtra("inlatitude", 0);
			it.putExtra("inlongitude", 0);
			// When settop_adjustmodel is 1, "inListCmd" stays "list" and SETTOPDOOR_ADJUSTMODEL is
			// sent. Otherwise DOORLOCK_ADJUSTMODEL is sent, and when connectionKind is not 0 the
			// earlier "list" becomes "list_door", because a second putExtra with the same key
			// replaces the value.
			if (lumaniApp.settop_adjustmodel == 1) {
				it.putExtra("inadjustmodel", lumaniApp.SETTOPDOOR_ADJUSTMODEL);
			} else {
				if (lumaniApp.connectionKind != 0)
					it.putExtra("inListCmd", "list_door");
				it.putExtra("inadjustmodel", lumaniApp.DOORLOCK_ADJUSTMODEL);
			}
			it.putExtra("incomewhere", 6);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		} else if (position == 15) {
			it = new Intent(this.getActivity(), ListAlarmActivity.class);
			it.putExtra("displayname", "");
			it.putExtra("groupname", "");
			it.putExtra("devicemac", "");
			it.putExtra("deviceid", "");
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		} else if (position == 16) {
			if (lumaniApp.connectionKind == 0) {
				it = new Intent(this.getActivity(), ListGroupActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			} else {
				new AlertDialog.Builder(this.getActivity())
						.setTitle(getString(R.string.Warning))
						.setMessage(getString(R.string.OnlySupportInThroughCloud))
						.setNegativeButton(getString(R.string.OK), null).show();
			}
		} else if (position == 17) {
			if (lumaniApp.connectionKind == 0) {
				it = new Intent(this.getActivity(), RemoteCameraActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The camera screen receives empty strings under "inremoteaccount" and
				// "inremotepass".
				it.putExtra("inremoteaccount", "");
				it.putExtra("inremotepass", "");
				startActivity(it);
			} else {
				new AlertDialog.Builder(this.getActivity())
						.setTitle(getString(R.string.Warning))
						.setMessage(getString(R.string.OnlySupportInThroughCloud))
						.setNegativeButton(getString(R.string.OK), null).show();
			}
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Returning false reports the item as not handled, so normal menu processing continues.
		return false;
	}
}
