package com.cyvirel.lumani;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in its host (Robolectric) against the home stand-in and prints what the
 * main screen shows. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends Home {

    @Test
    public void start() {
        MainActivity main = launch(MainActivity.class, null);
        ActionBar bar = main.getSupportActionBar();
        System.out.println("Title: " + main.getTitle());
        for (int t = 0; t < bar.getTabCount(); t++) {
            bar.selectTab(bar.getTabAt(t));
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Tab: " + bar.getTabAt(t).getText());
            GridView grid = (GridView) main.findViewById(t == 0 ? R.id.gridview3 : R.id.gridview_setupcontrol);
            ListAdapter tiles = grid.getAdapter();
            for (int i = 0; i < tiles.getCount(); i++)
                System.out.println("  tile " + i + ": "
                        + ((TextView) tiles.getView(i, null, grid).findViewById(R.id.tvApplicationName)).getText());
        }
    }
}
