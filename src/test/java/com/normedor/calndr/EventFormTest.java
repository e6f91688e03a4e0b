/*
 * Drives the AddEvent form and the CalendarStyle grid. The form is opened with a "date" or "_id"
 * extra, times are picked through the TimePickerDialog, and the title and spinners are filled
 * before save is pressed; the stored row is then read back from the events table. The tests check
 * the codes stored for each spinner position, that the grid lists a saved event, that edit loads
 * the codes back and updates the same row, that a blank title is refused with a toast, and that
 * share and delete work from the popup list and from the options menu. The helpers are static, so
 * ExportTest reuses open and fill.
 */
package com.normedor.calndr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.normedor.calndr.db.EventColumns;
import com.normedor.calndr.db.EventTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventFormTest {

    /**
     * Midnight of the date; the form shows it as "Mar 15 2030", so the month argument 2 stands for
     * March.
     */
    static final long DAY = new EventTime(2030, 2, 15, 0, 0).toMillis();

    /**
     * setup runs create, start and resume, so the views are laid out before the helpers click
     * them.
     */
    static AddEvent open(Intent i) {
        return Robolectric.buildActivity(AddEvent.class, i).setup().get();
    }

    /**
     * The id travels as a string extra, which is the form the activity reads it in.
     */
    static AddEvent edit(long id) {
        return open(new Intent().putExtra("_id", id + ""));
    }

    /**
     * The click must show the dialog at once, because the latest dialog is taken to be the picker.
     * Pressing the positive button hands the chosen hour and minute to the form's listener.
     */
    static void pickTime(AddEvent f, int field, int h, int m) {
        f.findViewById(field).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(h, m);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The spinner arguments are list positions, not the codes that get stored; save is clicked
     * last so that it reads all the fields.
     */
    static void fill(AddEvent f, String title, int priority, int remind, int status) {
        ((EditText) f.findViewById(R.id.event_title)).setText(title);
        ((Spinner) f.findViewById(R.id.priority)).setSelection(priority);
        ((Spinner) f.findViewById(R.id.remind)).setSelection(remind);
        ((Spinner) f.findViewById(R.id.task_status)).setSelection(status);
        f.findViewById(R.id.save).performClick();
    }

    static int pos(AddEvent f, int spinner) {
        return ((Spinner) f.findViewById(spinner)).getSelectedItemPosition();
    }

    /**
     * Ordering by _id and moving to the last row leaves the cursor on the newest event; callers
     * read column 0 as its id.
     */
    static Cursor rows(AddEvent f) {
        Cursor c = f.getContentResolver().query(EventColumns.CONTENT_URI, null, null, null, "_id");
        c.moveToLast();
        return c;
    }

    static int col(Cursor c, String name) {
        return c.getInt(c.getColumnIndex(name));
    }

    /**
     * Saves an event on DAY from 9:05 to 10:30 with priority position 0, remind position 2 and
     * status position 1, and returns the new row's id.
     */
    static long saveNew(String title) {
        AddEvent f = open(new Intent().putExtra("date", DAY + ""));
        pickTime(f, R.id.start_time, 9, 5);
        pickTime(f, R.id.end_time, 10, 30);
        ((EditText) f.findViewById(R.id.description)).setText("Q3 numbers");
        fill(f, title, 0, 2, 1);
        return rows(f).getLong(0);
    }

    @Test
    public void newEventFromTheGridIsSavedAndListedForItsDay() {
        ActivityController<CalendarStyle> c = Robolectric.buildActivity(CalendarStyle.class,
                new Intent().putExtra("date", DAY + "")).setup();
        CalendarStyle grid = c.get();
        grid.findViewById(R.id.add).performClick();
        // The intent that the grid's add button started is fed into the form, so the date extra
        // from the grid reaches it.
        AddEvent f = open(shadowOf(grid).getNextStartedActivity());
        assertEquals("Mar 15 2030", ((EditText) f.findViewById(R.id.event_date)).getText().toString());
        pickTime(f, R.id.start_time, 9, 5);
        pickTime(f, R.id.end_time, 10, 30);
        ((EditText) f.findViewById(R.id.description)).setText(" Q3 numbers ");
        fill(f, "Budget review", 0, 2, 1);
        assertTrue(f.isFinishing());
        // Saving also broadcasts a widget update.
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                shadowOf(f.getApplication()).getBroadcastIntents().get(0).getAction());
        Cursor row = rows(f);
        assertEquals(1, row.getCount());
        assertEquals("Q3 numbers", row.getString(row.getColumnIndex(EventColumns.DESCRIPTION)));
        // Priority position 0 is stored as 3, and status position 1 as 2, so positions and codes
        // differ. Remind position 2 is stored as 2, with a remind time one day (86400000 ms)
        // before midnight of the date.
        assertEquals(3, col(row, EventColumns.PRIORITY));
        assertEquals(2, col(row, EventColumns.STATUS));
        assertEquals(2, col(row, EventColumns.REMIND_BEFORE));
        assertEquals(DAY - 86400000L, row.getLong(row.getColumnIndex(EventColumns.REMIND_TIME)));

        // Pausing and resuming the grid makes it reload its list, which now holds the saved event.
        c.pause().resume();
        ListView list = grid.findViewById(R.id.event_list);
        assertEquals(1, list.getAdapter().getCount());
        View v = list.getAdapter().getView(0, null, list);
        assertEquals("Budget review", ((TextView) v.findViewById(R.id.item_title)).getText().toString());
        // The list row shows 12-hour times with two-digit minutes, and the label for status code
        // 2.
        assertEquals("9:05 AM - 10:30 AM | Started",
                ((TextView) v.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void editLoadsTheCodesAndUpdatesTheSameRow() {
        AddEvent f = open(new Intent().putExtra("date", DAY + ""));
        // No times are picked here, so the form's default start of 8:00 AM is stored.
        fill(f, "Audit", 2, 6, 3);
        long id = rows(f).getLong(0);
        f = edit(id);
        assertEquals("Audit", ((EditText) f.findViewById(R.id.event_title)).getText().toString());
        // The save button reads "Update" when the form is opened with an _id.
        assertEquals("Update", ((Button) f.findViewById(R.id.save)).getText().toString());
        assertEquals("Mar 15 2030", ((EditText) f.findViewById(R.id.event_date)).getText().toString());
        assertEquals("8:00 AM", ((EditText) f.findViewById(R.id.start_time)).getText().toString());
        assertEquals(2, pos(f, R.id.priority));
        assertEquals(6, pos(f, R.id.remind));
        assertEquals(3, pos(f, R.id.task_status));

        // The new positions are stored as priority 2, remind 4 and status 3; remind position 4
        // puts the remind time three days before DAY.
        fill(f, "Audit 2", 1, 4, 2);
        assertTrue(f.isFinishing());
        Cursor row = rows(f);
        assertEquals(1, row.getCount());
        // Still one row, with the same id, so saving an edit updates the row instead of inserting
        // one.
        assertEquals(id, row.getLong(0));
        assertEquals("Audit 2", row.getString(row.getColumnIndex(EventColumns.TITLE)));
        assertEquals(2, col(row, EventColumns.PRIORITY));
        assertEquals(4, col(row, EventColumns.REMIND_BEFORE));
        assertEquals(DAY - 3 * 86400000L, row.getLong(row.getColumnIndex(EventColumns.REMIND_TIME)));
        assertEquals(3, col(row, EventColumns.STATUS));
        f = edit(id);
        assertEquals(1, pos(f, R.id.priority));
        assertEquals(4, pos(f, R.id.remind));
        assertEquals(2, pos(f, R.id.task_status));
    }

    @Test
    public void blankTitleIsRefusedOnNewAndEdit() {
        AddEvent f = open(new Intent());
        // A title of only spaces counts as blank.
        fill(f, "  ", 0, 0, 0);
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());
        assertEquals(0, rows(f).getCount());
        long id = saveNew("Kept");
        f = edit(id);
        // Clearing the toasts makes the next assertion see the toast from the edit attempt and not
        // the earlier one.
        ShadowToast.reset();
        fill(f, "", 0, 0, 0);
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());
        // Column 1 still reads "Kept", so the stored row was left untouched.
        assertEquals("Kept", rows(f).getString(1));
    }

    /**
     * The share action starts a chooser wrapping a send intent whose subject is the title; this
     * returns the body text.
     */
    static String shared(AddEvent f) {
        Intent chooser = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Lunch", send.getStringExtra(Intent.EXTRA_SUBJECT));
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Inflates the form's options into a RoboMenu so that item visibility can be checked.
     */
    static RoboMenu menu(AddEvent f) {
        RoboMenu m = new RoboMenu(f);
        f.onCreateOptionsMenu(m);
        return m;
    }

    /**
     * The form's add button opens popupWindow with a ListView; position 0 shares and position 1
     * deletes.
     */
    static void popup(AddEvent f, int position) {
        f.findViewById(R.id.add).performClick();
        ListView list = (ListView) f.popupWindow.getContentView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void shareAndDeleteFromThePopupAndTheOptionsMenu() {
        // The date is day-month-year and the time is H:m, both without padding (9:05 gives 9:5).
        // Priority position 0 reads High, and the description follows without a label.
        String text = "Title : Lunch\nDate : 15-3-2030\nTime : 9:5 - 10:30\nStatus : Started\n"
                + "Priority : High\nQ3 numbers";
        // A form for a new event hides the delete item.
        assertFalse(menu(open(new Intent())).findItem(R.id.menu_delete).isVisible());

        long first = saveNew("Lunch");
        // A second row lets the popup delete the first and the menu delete the second, leaving the
        // table empty.
        long second = saveNew("Lunch");
        AddEvent f = edit(first);
        popup(f, 0);
        assertEquals(text, shared(f));
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        assertEquals(text, shared(f));
        // Sharing leaves the form open.
        assertFalse(f.isFinishing());

        popup(f, 1);
        assertTrue(f.isFinishing());
        f = edit(second);
        assertTrue(menu(f).findItem(R.id.menu_share).isVisible());
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        assertTrue(f.isFinishing());
        assertEquals(0, rows(f).getCount());
    }
}
