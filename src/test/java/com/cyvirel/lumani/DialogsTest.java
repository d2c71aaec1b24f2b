package com.cyvirel.lumani;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The question dialogs that the install and list screens start for a yes/no answer. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static Intent okCancel() {
        return new Intent().putExtra("username", "Gateway").putExtra("message", "Delete it?")
                .putExtra("yes", "Yes").putExtra("no", "No");
    }

    private static Intent result(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void ifOkCancelShowsItsTextsAndAnswersYes() {
        IfOkCancel dialog = Robolectric.buildActivity(IfOkCancel.class, okCancel()).setup().get();
        assertEquals("Gateway", ((TextView) dialog.findViewById(R.id.okcancel_text2)).getText().toString());
        assertEquals("Delete it?", ((TextView) dialog.findViewById(R.id.okcancel_text3)).getText().toString());
        Button yes = (Button) dialog.findViewById(R.id.buttonok);
        assertEquals("Yes", yes.getText().toString());
        yes.performClick();
        assertEquals(1, result(dialog).getIntExtra("result", -1));
        assertEquals("OK", result(dialog).getStringExtra("message"));
    }

    @Test
    public void ifOkCancelAnswersNo() {
        IfOkCancel dialog = Robolectric.buildActivity(IfOkCancel.class, okCancel()).setup().get();
        dialog.findViewById(R.id.buttoncancel).performClick();
        assertEquals(0, result(dialog).getIntExtra("result", -1));
        assertEquals("Cancel", result(dialog).getStringExtra("message"));
    }

    @Test
    public void if3buttonsReturnsTwoForItsSecondButtonAndHidesAnUnlabelledOne() {
        Intent it = new Intent().putExtra("message", "Which one?").putExtra("ok1str", "Retry")
                .putExtra("ok2str", "Set address");
        If3buttons dialog = Robolectric.buildActivity(If3buttons.class, it).setup().get();
        assertEquals(View.GONE, dialog.findViewById(R.id.buttoncancel).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.buttonok1).getVisibility());
        dialog.findViewById(R.id.buttonok2).performClick();
        assertEquals(2, result(dialog).getIntExtra("result", -1));
    }
}
