/*
 * Checks that home-screen widgets show the events of one day and follow deletions made in the
 * month grid. Events are stored through MonthGridTest's helpers, two widgets are placed with
 * Robolectric's widget shadow, and each widget's views are read back. After each deletion made
 * from the grid, both widgets are checked for the remaining list.
 */
package com.normedor.calndr;

import static com.normedor.calndr.MonthGridTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.widget.TextView;

import com.normedor.calndr.db.EventTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)

public class WidgetTest {

    @Test
    public void placedWidgetsShowTodaysEventsAndLoseOneDeletedFromTheGrid() {
        EventTime t = new EventTime();
        add("Standup", t.getYear(), t.getMonth(), t.getDay(), 9, 1, 1);
        add("Review", t.getYear(), t.getMonth(), t.getDay(), 14, 1, 1);
        // This event falls on the next day, so neither widget lists it.
        add("Tomorrow", t.getYear(), t.getMonth(), t.getDay() + 1, 8, 1, 1);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Two widget ids are created for the same layout so that updates are seen to reach each
        // placed widget.
        int[] ids = widgets.createWidgets(WidgetProvider.class, R.layout.widget, 2);
        String day = CalendarUtils.formatShortDate(t.getDay(), t.getMonth(), t.getYear());
        for (int id : ids) {
            assertEquals(day, ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_title)).getText().toString());
            // Each event appears as its title, two spaces and its start time, one per line,
            // ordered by time.
            assertEquals("Standup  9:00 AM\nReview  2:00 PM", events(widgets, id));
        }
        CalendarStyle grid = open(CalendarStyle.class, t.getYear(), t.getMonth(), t.getDay());
        // Choosing item 1 in the context menu of row 0 deletes that row's event, as the rows left
        // on the grid show.
        contextMenu(grid, 0, 1);
        assertEquals("Review | 2:00 PM - 3:00 PM | Not started\n", rows(grid));
        // The widgets drop the deleted event without being refreshed by the test.
        for (int id : ids) assertEquals("Review  2:00 PM", events(widgets, id));
        contextMenu(grid, 0, 1);
        assertEquals("", rows(grid));
        // Once the day has no events left, the widget shows "No event" instead of an empty list.
        for (int id : ids) assertEquals("No event", events(widgets, id));
    }

    static String events(ShadowAppWidgetManager widgets, int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_events)).getText().toString();
    }
}
