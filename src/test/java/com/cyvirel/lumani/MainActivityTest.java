package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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
    public void inDirectModeACloudOnlyTileWarnsAndOpensNothing() {
        app.connectionKind = Integer.valueOf(1);
        GridView grid = generalTiles();
        grid.performItemClick(null, 6, 6);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.OnlySupportInThroughCloud), shadowOf(warning).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
