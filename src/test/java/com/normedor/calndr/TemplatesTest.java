/*
 * Tests the template list screen (Templates) together with its form (AddTemplate). The helpers
 * click the list's controls, take the intent the list started and build the form with it. The list
 * is paused and resumed before each read, so its rows reflect saves made in the form. Adding,
 * refusing, editing and deleting templates are checked through the list, the form's fields and the
 * toasts.
 */
package com.normedor.calndr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.normedor.calndr.db.EventsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own list screen. The zero-row
     * check in the second test depends on the template store starting empty.
     */
    private final ActivityController<Templates> list = Robolectric.buildActivity(Templates.class).setup();

    /**
     * This takes the intent the list last started, and with it any extras that mark an edit, then
     * turns it into a live form.
     */
    private AddTemplate next() {
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        return Robolectric.buildActivity(AddTemplate.class, intent).setup().get();
    }

    /**
     * Only the title is filled in. The form is returned so the caller can tell a save, which
     * finishes the form, from a refusal, which leaves it open.
     */
    private AddTemplate add(String title) {
        list.get().findViewById(R.id.add).performClick();
        AddTemplate form = next();
        ((EditText) form.findViewById(R.id.event_title)).setText(title);
        form.findViewById(R.id.save).performClick();
        return form;
    }

    private ListView rows() {
        // The rows are only read after a pause and resume, so templates saved in the form since
        // the last read show up.
        list.pause().resume();
        return (ListView) list.get().findViewById(R.id.event_list);
    }

    private AddTemplate open(int position) {
        ListView rows = rows();
        // The click passes no row view, only the position and the adapter's id, so the list opens
        // the form for that row without a row view being built.
        rows.performItemClick(null, position, rows.getItemIdAtPosition(position));
        return next();
    }

    private String shown(ListView rows, int position) {
        View row = rows.getAdapter().getView(position, null, rows);
        return ((TextView) row.findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void templatesAreSavedListedEditedAndDeleted() {
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.no_event).getVisibility());
        assertTrue(add("Standup").isFinishing());
        add("Review");

        // Position 0 holds "Review", the template added last, so the list shows the newest
        // template first.
        AddTemplate form = open(0);
        assertEquals("Review", ((EditText) form.findViewById(R.id.event_title)).getText().toString());
        ((EditText) form.findViewById(R.id.event_title)).setText("Retro");
        form.findViewById(R.id.save).performClick();
        assertTrue(form.isFinishing());

        // After the edit, "Standup" is at position 1. In its form, the add button opens a popup
        // menu, and its first entry deletes the template and closes the form.
        form = open(1);
        form.findViewById(R.id.add).performClick();
        assertTrue(form.popupMenu.isShowing());
        ListView menu = (ListView) form.popupMenu.getContentView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        assertTrue(form.isFinishing());

        ListView rows = rows();
        assertEquals(View.GONE, list.get().findViewById(R.id.no_event).getVisibility());
        assertEquals(1, rows.getCount());
        // Only the edited template remains, under its new title.
        assertEquals("Retro", shown(rows, 0));
    }

    @Test
    public void emptyTitleIsRefusedAndChoicesComeBackOnEdit() {
        // A title made only of spaces counts as empty. The form stays open, shows the no-title
        // toast and saves nothing.
        AddTemplate form = add("   ");
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.no_event_title), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().getCount());

        ((EditText) form.findViewById(R.id.event_title)).setText("Lunch");
        ((EditText) form.findViewById(R.id.description)).setText("canteen");
        ((Spinner) form.findViewById(R.id.priority)).setSelection(2);
        ((Spinner) form.findViewById(R.id.task_status)).setSelection(1);
        // After the refusal the same form is reused, and its start-time field opens a
        // TimePickerDialog.
        form.findViewById(R.id.start_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 13:05 on the 24-hour clock is shown back as "1:05 PM".
        picker.updateTime(13, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.save).performClick();
        assertTrue(form.isFinishing());

        AddTemplate edit = open(0);
        assertEquals("canteen", ((EditText) edit.findViewById(R.id.description)).getText().toString());
        assertEquals(2, ((Spinner) edit.findViewById(R.id.priority)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) edit.findViewById(R.id.task_status)).getSelectedItemPosition());
        assertEquals("1:05 PM", ((EditText) edit.findViewById(R.id.start_time)).getText().toString());
        // The end time was never touched, so it keeps the form's default of 10:00 PM.
        assertEquals("10:00 PM", ((EditText) edit.findViewById(R.id.end_time)).getText().toString());
    }
}
