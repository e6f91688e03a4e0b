/*
 * Robolectric tests of the settings screen and of how stored settings shape the list and grid
 * screens, with helpers that ReminderTest reuses. Settings are changed through the screen's own
 * rows and dialogs. Main, ListStyle and CalendarStyle are then built to check the view, theme,
 * sort order, completed filtering and time format. Events are inserted for today through the
 * content resolver.
 */
package com.normedor.calndr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.normedor.calndr.db.EventColumns;
import com.normedor.calndr.db.EventTime;
import com.normedor.calndr.x.DarkTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static Preferences open() {
        return Robolectric.buildActivity(Preferences.class).setup().get();
    }

    /** Taps the setting's row in the settings list. */
    static Preference click(Preferences p, int key) {
        // Finds the preference by its key string and clicks each list row holding that same
        // object; nothing is clicked if no row holds it.
        Preference pref = p.findPreference(p.getString(key));
        ListView list = p.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == pref) list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return pref;
    }

    /** Taps a list setting, then its choice number index; answers the summary shown after. */
    static CharSequence choose(Preferences p, int key, int index) {
        // After the row click, the latest dialog must be the setting's choice dialog. index counts
        // from 0, and the summary is read after the main looper runs.
        Preference pref = click(p, key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
        return pref.getSummary();
    }

    /** An event today from hour to hour + 1. */
    static void event(String title, int hour, int status, long modified, int remindBefore, long remindTime) {
        // The date fields come from the current time, so the event is today. MODIFIED and CREATED
        // share one value, which the newest-first sort uses.
        EventTime now = new EventTime();
        ContentValues v = new ContentValues();
        v.put(EventColumns.TITLE, title);
        v.put(EventColumns.DAY, new EventTime(now.getYear(), now.getMonth(), now.getDay(), 0, 0).toMillis());
        v.put(EventColumns.START, new EventTime(now.getYear(), now.getMonth(), now.getDay(), hour, 0).toMillis());
        v.put(EventColumns.END, new EventTime(now.getYear(), now.getMonth(), now.getDay(), hour + 1, 0).toMillis());
        v.put(EventColumns.STATUS, status);
        v.put(EventColumns.MODIFIED, modified);
        v.put(EventColumns.CREATED, modified);
        v.put(EventColumns.REMIND_BEFORE, remindBefore);
        v.put(EventColumns.REMIND_TIME, remindTime);
        RuntimeEnvironment.getApplication().getContentResolver().insert(EventColumns.CONTENT_URI, v);
    }

    @Test
    public void listSettingsShowTheirChoiceAndShapeTheScreens() {
        // Done has status 4 and the largest value, so it would head a newest-first list unless
        // hidden.
        event("Early", 9, 1, 100, 0, 0);
        event("Noon", 12, 1, 200, 0, 0);
        event("Done", 13, 4, 300, 0, 0);
        Preferences p = open();
        assertEquals("Month list", choose(p, R.string.preference_view, 1));
        assertEquals("Dark", choose(p, R.string.preference_calendar, 3));
        assertEquals("Newest first", choose(p, R.string.preference_sort_by, 2));
        assertEquals("24 hour", choose(p, R.string.preference_time_format, 1));
        // Toggles hide-completed on.
        click(p, R.string.preference_is_completed);

        // Main starts the list screen because the view setting is Month list, and that intent is
        // then used to build it.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ListStyle.class.getName(), next.getComponent().getClassName());
        ListStyle screen = Robolectric.buildActivity(ListStyle.class, next).setup().get();
        assertEquals(new DarkTheme().selectedBackground(),
                shadowOf(screen.findViewById(R.id.calendar_header).getBackground()).getCreatedFromResId());
        ListView rows = screen.findViewById(R.id.event_list);
        // Done is hidden, and Noon (200) comes before Early (100) under newest first.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Noon", text(rows, 0, R.id.item_title));
        assertEquals("Early", text(rows, 1, R.id.item_title));
        // List descriptions put the date first, so the 24-hour span is found inside them, while
        // grid rows start with it.
        assertTrue(text(rows, 0, R.id.description).contains("| 12:00 - 13:00 |"));

        // Opened without a date, the grid shows today, where the events were inserted.
        CalendarStyle grid = Robolectric.buildActivity(CalendarStyle.class).setup().get();
        assertEquals(new DarkTheme().selectedBackground(),
                shadowOf(grid.findViewById(R.id.calendar_header).getBackground()).getCreatedFromResId());
        rows = grid.findViewById(R.id.event_list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Noon", text(rows, 0, R.id.item_title));
        assertTrue(text(rows, 0, R.id.description).startsWith("12:00 - 13:00 |"));
    }

    @Test
    public void settingsSummariseTheDefaultsThenStoredChoicesAndTimeFollowsTheFormat() {
        Preferences p = open();
        String[] keys = {"view", "calendar", "sort_by", "time_format", "snooze", "remind_time"};
        String[] shown = {"Month grid", "Red", "Start time", "12 hour", "15 minutes", "10:00 AM"};
        // Defaults are shown before any choice is stored.
        for (int i = 0; i < keys.length; i++) assertEquals(shown[i], p.findPreference(keys[i]).getSummary());
        choose(p, R.string.preference_view, 1);
        choose(p, R.string.preference_time_format, 1);
        // A fresh screen reads the stored choices, and the reminder-time summary follows the
        // 24-hour format.
        p = open();
        assertEquals("Month list", p.findPreference("view").getSummary());
        assertEquals("24 hour", p.findPreference("time_format").getSummary());
        assertEquals("10:00", p.findPreference("remind_time").getSummary());
    }

    @Test
    public void tellAFriendAndRateOfferTheStorePage() {
        Preferences p = open();
        // The store details page for this package, expected at the end of the shared text and as
        // the rate intent's data.
        String page = "https://play.google.com/store/apps/details?id=" + p.getPackageName();
        click(p, R.string.preference_tell_a_friend);
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(page));
        click(p, R.string.preference_rate);
        assertEquals(page, shadowOf(p).getNextStartedActivity().getDataString());
    }

    static String text(ListView rows, int row, int id) {
        // Builds a fresh row view at that position and reads the given text view.
        return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(id)).getText().toString();
    }
}
