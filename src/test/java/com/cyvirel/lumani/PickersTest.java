package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The pickers as the group list uses them to create a group: tick several (J20), fill the name from the presets (J21) by picking one (J19). */
@RunWith(RobolectricTestRunner.class)
public class PickersTest extends Home {

    private ListGroupActivity groups;

    @Override
    protected String homeFile() {
        return "/lights.json";
    }

    private static Intent started() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(GridView grid, int i) {
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.listdetailitem_text1)).getText().toString();
    }

    /** The Groups tile, then a tap on the create entry: the device picker. */
    private MultiSelectActivity createGroup() throws Exception {
        Intent list = openTile(16);
        groups = launch(ListGroupActivity.class, list);
        final GridView grid = (GridView) groups.findViewById(R.id.grouplist_detail_record);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() > 0;
            }
        });
        assertEquals(app.getString(R.string.CreateGroup), text(grid, 0));
        grid.performItemClick(null, 0, 0);
        Intent picker = started();
        assertEquals(MultiSelectActivity.class.getName(), picker.getComponent().getClassName());
        return launch(MultiSelectActivity.class, picker);
    }

    private static void answer(Activity caller, Activity dialog, int button) {
        dialog.findViewById(button).performClick();
        shadowOf(caller).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTickedDevicesBecomeTheNewGroup() throws Exception {
        MultiSelectActivity picker = createGroup();
        ListView devices = (ListView) picker.findViewById(R.id.multiselect_detail_record);
        assertEquals(3, devices.getAdapter().getCount());
        ((CheckBox) devices.getAdapter().getView(0, null, devices).findViewById(R.id.itemscheck_checkBox)).performClick();
        ((CheckBox) devices.getAdapter().getView(2, null, devices).findViewById(R.id.itemscheck_checkBox)).performClick();
        // A redrawn row keeps its tick.
        assertTrue(((CheckBox) devices.getAdapter().getView(2, null, devices).findViewById(R.id.itemscheck_checkBox)).isChecked());
        ((EditText) picker.findViewById(R.id.multiselect_textedit)).setText("Kitchen");
        answer(groups, picker, R.id.multiselect_buttonok1);

        final GridView grid = (GridView) groups.findViewById(R.id.grouplist_detail_record);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2 && text(grid, 0).equals("Kitchen");
            }
        });
        assertEquals("Kitchen", text(grid, 0));
        JsonObject group = server.home().getAsJsonArray("groups").get(0).getAsJsonObject();
        assertEquals("Kitchen", group.get("groupname").getAsString());
        assertEquals(2, group.getAsJsonArray("devices_group").size());
        assertEquals("0003", group.getAsJsonArray("devices_group").get(1).getAsJsonObject()
                .getAsJsonObject("devices").get("deviceid").getAsString());
    }

    @Test
    public void thePresetPickedFillsTheName() throws Exception {
        MultiSelectActivity picker = createGroup();
        picker.findViewById(R.id.multiselect_buttonedit).performClick();
        Intent presets = shadowOf(picker).getNextStartedActivity();
        assertEquals(SingleSelectActivity.class.getName(), presets.getComponent().getClassName());

        // Cancel leaves the name as it was.
        SingleSelectActivity single = launch(SingleSelectActivity.class, presets);
        answer(picker, single, R.id.multiselect_buttoncancel);
        assertEquals("", ((EditText) picker.findViewById(R.id.multiselect_textedit)).getText().toString());

        single = launch(SingleSelectActivity.class, presets);
        ListView names = (ListView) single.findViewById(R.id.multiselect_detail_record);
        assertEquals(app.defaultGroups.length, names.getAdapter().getCount());
        names.performItemClick(null, 0, 0);
        shadowOf(picker).receiveResult(presets, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        assertEquals(app.defaultGroups[0], ((EditText) picker.findViewById(R.id.multiselect_textedit)).getText().toString());
    }
}
