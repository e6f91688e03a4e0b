/*
 * Robolectric tests of the month-list screen, using the insert, open and row-reading helpers of
 * MonthGridTest. A month's events appear as rows whose description puts the date before the time
 * span and status. The tests cover moving between months, the sort and hide-completed settings
 * read again on resume, the row context menu, and switching to the grid view.
 */
package com.normedor.calndr;

import static com.normedor.calndr.MonthGridTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.normedor.calndr.db.EventColumns;
import com.normedor.calndr.db.EventTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)

public class MonthListTest {

    @Test
    public void monthListShowsTheMonthsEventsWithDatesAndCrossesTheYear() {
        add("Party", 2025, 11, 20, 19, 1, 1);
        add("Dentist", 2025, 11, 10, 9, 3, 1);
        add("New year", 2026, 0, 1, 0, 1, 1);
        // Dentist has status 3, shown as Waiting. Rows run by start time, so the 10th comes before
        // the 20th although Party was inserted first.
        ListStyle a = open(ListStyle.class, 2025, 11, 24);
        assertEquals("December 2025", text(a, R.id.currentMonth));
        assertEquals("Dentist | Dec 10 2025 | 9:00 AM - 10:00 AM | Waiting\n"
                + "Party | Dec 20 2025 | 7:00 PM - 8:00 PM | Not started\n", rows(a));
        a.findViewById(R.id.nextMonth).performClick();
        assertEquals("New year | Jan 1 2026 | 12:00 AM - 1:00 AM | Not started\n", rows(a));
        a.findViewById(R.id.prevMonth).performClick();
        a.findViewById(R.id.prevMonth).performClick();
        assertEquals("November 2025", text(a, R.id.currentMonth));
        // November has no events, so no rows are built.
        assertEquals("", rows(a));
        a.findViewById(R.id.style).performClick();
        // The grid opens on the same day of month, the 24th, in the month now shown: November,
        // zero-based 10.
        assertEquals("CalendarStyle 24-10-2025", date(next(a)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void listFollowsSortAndHideCompletedSettings() {
        add("Late", 2025, 5, 30, 8, 1, 300);
        add("Early", 2025, 5, 2, 15, 4, 100);
        prefs().putString("time_format", "2").commit();
        ActivityController<ListStyle> c = Robolectric.buildActivity(ListStyle.class,
                new Intent().putExtra("date", new EventTime(2025, 5, 3, 0, 0).toMillis() + "")).setup();
        assertEquals("Early | Jun 2 2025 | 15:00 - 16:00 | Completed\n"
                + "Late | Jun 30 2025 | 8:00 - 9:00 | Not started\n", rows(c.get()));
        // Sort "3" puts the larger created value first, 300 before 100.
        prefs().putString("sort_by", "3").commit();
        c.pause().resume();
        assertEquals("Late | Jun 30 2025 | 8:00 - 9:00 | Not started\n"
                + "Early | Jun 2 2025 | 15:00 - 16:00 | Completed\n", rows(c.get()));
        // Early has status 4, so hiding completed events leaves only Late.
        prefs().putBoolean("is_completed", true).commit();
        c.pause().resume();
        assertEquals("Late | Jun 30 2025 | 8:00 - 9:00 | Not started\n", rows(c.get()));
        c.get().findViewById(R.id.nextMonth).performClick();
        c.pause().resume();
        assertEquals("July 2025", text(c.get(), R.id.currentMonth));
    }

    @Test
    public void contextMenuEditsOrDeletesAndMenusReachTheirScreens() {
        add("Dentist", 2025, 11, 10, 9, 1, 1);
        add("Party", 2025, 11, 20, 19, 1, 1);
        ListStyle a = open(ListStyle.class, 2025, 11, 1);
        // Row 1 is Party, the later date, and its edit entry opens the form with _id "2".
        contextMenu(a, 1, 0);
        Intent edit = next(a);
        assertEquals("AddEvent", screen(edit));
        assertEquals("2", edit.getStringExtra("_id"));
        // Entry 1 deletes row 0, Dentist, removing it from the provider as well as from the list.
        contextMenu(a, 0, 1);
        assertEquals("Party | Dec 20 2025 | 7:00 PM - 8:00 PM | Not started\n", rows(a));
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver()
                .query(EventColumns.CONTENT_URI, null, null, null, null).getCount());
        ListView list = a.findViewById(R.id.event_list);
        tap(list, 0);
        assertEquals("2", next(a).getStringExtra("_id"));
        a.findViewById(R.id.add).performClick();
        // The add button uses the date the screen was opened on.
        assertEquals("AddEvent 1-11-2025", date(next(a)));
        menusReachTheirScreens(a, (ListView) a.morePopup.getContentView());
    }
}
