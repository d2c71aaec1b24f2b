package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** The start: MainActivity's tabs and the screens that its tiles open. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Home {

    private GridView generalTiles() {
        MainActivity main = launch(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) main.findViewById(R.id.gridview3);
    }

    private static String label(GridView grid, int i) {
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvApplicationName)).getText().toString();
    }

    @Test
    public void mainActivityShowsTheGeneralTiles() {
        GridView grid = generalTiles();
        assertEquals(18, grid.getAdapter().getCount());
        assertEquals(app.getString(R.string.GatewayList), label(grid, 0));
        assertEquals(app.getString(R.string.RemoteCamera), label(grid, 17));
    }

    @Test
    public void gatewayListTileOpensTheListOfTheHomesGateways() throws Exception {
        GridView grid = generalTiles();
        grid.performItemClick(null, 0, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ListGwActivity.class.getName(), started.getComponent().getClassName());

        ListGwActivity gateways = launch(ListGwActivity.class, started);
        final ListView list = (ListView) gateways.findViewById(R.id.gwlist_detail_record);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.itemscheck_title);
        assertTrue(title.getText().toString(), title.getText().toString().contains("Home"));
    }

    @Test
    public void aSupervisorsStoredSettingAddsTheSettingTabsToolsAndEachOpens() {
        app.getSharedPreferences("lumanisetting", Activity.MODE_PRIVATE).edit().putString("isSupervisor", "9").commit();
        app.readSetting();
        MainActivity main = launch(MainActivity.class, null);
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) main.findViewById(R.id.gridview_setupcontrol);
        assertEquals(7, grid.getAdapter().getCount());
        Class<?>[] tools = {UploadActivity.class, RemoteCameraActivity.class, MjpegTestActivity.class};
        for (int i = 0; i < tools.length; i++) {
            grid.performItemClick(null, 4 + i, 4 + i);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(tools[i].getName(), started.getComponent().getClassName());
            assertTrue(launch(tools[i].asSubclass(Activity.class), started).getWindow().getDecorView().isShown());
        }
    }

    @Test
    public void theStartAsksForThePositionAndFollowsItOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = launch(MainActivity.class, null);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        app.getSharedPreferences("lumanisetting", Activity.MODE_PRIVATE).edit().putBoolean("positionnetwork", true).commit();
        app.readSetting();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(PermissionsUtil.MULTIPLE_PERMISSIONS, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        place(LocationManager.NETWORK_PROVIDER, 25.0331, 121.5655);
        assertEquals(25.0331, app.nowLatitude, 1e-9);
        assertEquals(121.5655, app.nowLongitude, 1e-9);
    }

    @Test
    public void inDirectModeACloudOnlyTileWarnsAndOpensNothing() {
        app.connectionKind = Integer.valueOf(1);
        GridView grid = generalTiles();
        grid.performItemClick(null, 6, 6);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.OnlySupportInThroughCloud), shadowOf(warning).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
