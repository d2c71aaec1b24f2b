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
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) main.findViewById(R.id.gridview3)).performItemClick(null, 2, 2);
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
}
