package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.cyvirel.stub.HomeServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** One light's screen: its state, on and off, its dimming levels, and the arc light. */
@RunWith(RobolectricTestRunner.class)
public class LightsTest extends Home {

    @Override
    protected String homeFile() {
        return "/lights.json";
    }

    /** A field of a device as the stand-in keeps it. */
    protected String stored(String deviceid, String field) {
        synchronized (server) {
            return HomeServer.str(HomeServer.device(server.gateways().get(0).getAsJsonObject(), deviceid), field);
        }
    }

    /** Waits for the next activity that the screens start. */
    protected static Intent started() throws Exception {
        final Intent[] it = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                it[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return it[0] != null;
            }
        });
        assertNotNull(it[0]);
        return it[0];
    }

    /** MainActivity, its LightList tile, then a tap on the device's row: the screen it opens. */
    protected <T extends Activity> T openFromLightList(String deviceid, Class<T> screen) throws Exception {
        return openFromTile(2, deviceid, screen);
    }

    /** The same from the DeviceList tile, which lists every device. */
    protected <T extends Activity> T openFromDeviceList(String deviceid, Class<T> screen) throws Exception {
        return openFromTile(1, deviceid, screen);
    }

    private <T extends Activity> T openFromTile(int tile, String deviceid, Class<T> screen) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) main.findViewById(R.id.gridview3)).performItemClick(null, tile, tile);
        ListLightActivity lights = Robolectric.buildActivity(ListLightActivity.class, started()).setup().get();
        final ListView rows = (ListView) lights.findViewById(R.id.lightlist_detail_record);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() > 0;
            }
        });
        int row = -1;
        for (int i = 0; i < app.lightlist_array.size(); i++)
            if (app.lightlist_array.get(i).device.deviceid.equals(deviceid))
                row = i;
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Intent it = started();
        assertEquals(screen.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(screen, it).setup().get();
    }

    protected static LightOnOffActivity.PlaceholderFragment fragment(LightOnOffActivity light) {
        return (LightOnOffActivity.PlaceholderFragment) light.getSupportFragmentManager().findFragmentByTag("LightOnOffFragment");
    }

    protected static String dialogMessage() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void lightScreenShowsTheStateAndTurnsTheLightOff() throws Exception {
        final LightOnOffActivity light = openFromLightList("0001", LightOnOffActivity.class);
        final Button onoff = (Button) light.findViewById(R.id.lightonoff_button_onoff);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment(light).device != null;
            }
        });
        assertEquals("Hall ", light.getSupportActionBar().getSubtitle().toString());
        assertEquals(R.drawable.long_button_r, background(onoff));
        assertEquals(View.GONE, light.findViewById(R.id.lightonoff_seekbar_linearlayout).getVisibility());

        onoff.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return background(onoff) == R.drawable.long_button_g;
            }
        });
        assertEquals(R.drawable.long_button_g, background(onoff));
        assertEquals("0", stored("0001", "state"));
    }

    @Test
    public void inDirectModeTheLightScreenReadsAndSetsTheDimmingLevels() throws Exception {
        app.connectionKind = Integer.valueOf(1);
        final LightOnOffActivity light = openFromLightList("0002", LightOnOffActivity.class);
        final SeekBar bar = (SeekBar) light.findViewById(R.id.lightonoff_seekbar1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bar.getProgress() == 50;
            }
        });
        assertEquals(View.VISIBLE, light.findViewById(R.id.lightonoff_seekbar_linearlayout).getVisibility());
        assertEquals(50, bar.getProgress());

        bar.setProgress(80);
        fragment(light).onStopTrackingTouch(bar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored("0002", "level1").equals("80");
            }
        });
        assertEquals("80", stored("0002", "level1"));
        assertEquals("0", stored("0002", "level2"));
    }

    @Test
    public void lightScreenShowsNoSignalTimeOutGatewayErrorAndNoNetwork() throws Exception {
        // The porch light has no signal: said when the screen opens, and its time-out when it is switched.
        LightOnOffActivity light = openFromLightList("0007", LightOnOffActivity.class);
        assertEquals(app.getString(R.string.DeviceNoSignal), dialogMessage());
        ShadowAlertDialog.reset();
        light.findViewById(R.id.lightonoff_button_onoff).performClick();
        assertEquals(app.getString(R.string.TimeOut), dialogMessage());
        assertEquals("0", stored("0007", "state"));

        // No server: NoNetworkConnection.
        ShadowAlertDialog.reset();
        app.serverAddress.replace(0, app.serverAddress.length(), "127.0.0.1:1");
        light.findViewById(R.id.lightonoff_button_onoff).performClick();
        assertEquals(app.getString(R.string.NoNetworkConnection), dialogMessage());

        // Straight to the gateway with a wrong password: the gateway's own message.
        ShadowAlertDialog.reset();
        app.connectionKind = Integer.valueOf(1);
        app.myUserPassGateway.replace(0, app.myUserPassGateway.length(), "0000");
        light.findViewById(R.id.lightonoff_button_onoff).performClick();
        assertEquals("account or password is wrong", dialogMessage());
    }

    private static ArcLightFragment arc(ArcLightActivity screen) {
        return (ArcLightFragment) screen.getSupportFragmentManager().findFragmentByTag("ArcLightFragment");
    }

    private static int cellBackground(GridView grid, int i) {
        return background(grid.getAdapter().getView(i, null, grid).findViewById(R.id.celltext_linearLayout));
    }

    @Test
    public void arcLightShowsItsSegmentAndSpeed() throws Exception {
        ArcLightActivity screen = openFromLightList("0005", ArcLightActivity.class);
        final SeekBar speed = (SeekBar) screen.findViewById(R.id.arclight_seekbar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return speed.isEnabled();
            }
        });
        assertTrue(speed.isEnabled());
        assertEquals(19 - 5, speed.getProgress());
        GridView grid = (GridView) screen.findViewById(R.id.arclight_gridview);
        assertTrue(grid.isEnabled());
        assertEquals(R.drawable.arc_ch_b, cellBackground(grid, 12));
        assertEquals(R.drawable.arc_ch, cellBackground(grid, 11));
    }

    @Test
    public void arcLightSelectsASegment() throws Exception {
        ArcLightActivity screen = openFromLightList("0005", ArcLightActivity.class);
        final GridView grid = (GridView) screen.findViewById(R.id.arclight_gridview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.isEnabled();
            }
        });
        grid.performItemClick(grid.getAdapter().getView(30, null, grid), 30, 30);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored("0005", "segment").equals("30");
            }
        });
        assertEquals("30", stored("0005", "segment"));
        assertEquals(R.drawable.arc_ch_b, cellBackground(grid, 30));
    }

    @Test
    public void inDirectModeArcLightSetsTheSpeed() throws Exception {
        app.connectionKind = Integer.valueOf(1);
        ArcLightActivity screen = openFromDeviceList("0005", ArcLightActivity.class);
        final SeekBar speed = (SeekBar) screen.findViewById(R.id.arclight_seekbar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return speed.isEnabled();
            }
        });
        assertEquals(19 - 5, speed.getProgress());
        speed.setProgress(17);
        arc(screen).onStopTrackingTouch(speed);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored("0005", "speed").equals("2");
            }
        });
        assertEquals("2", stored("0005", "speed"));
    }
}
