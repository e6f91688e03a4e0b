/*
 * Robolectric tests of the month-grid screen, plus static helpers that MonthListTest imports. The
 * helpers insert events straight through the content resolver and open a screen on a date passed
 * as a millisecond string under "date". They then read back header text, list rows, grid cell tags
 * and backgrounds, and the next started intent. Months are zero-based throughout, so (2025, 11,
 * 10) is 10 December, and a cell tag "1-11-2025" reads day-month-year.
 */
package com.normedor.calndr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.normedor.calndr.db.EventColumns;
import com.normedor.calndr.db.EventTime;
import com.normedor.calndr.x.BlueTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)

public class MonthGridTest {

    /**
     * Returns an editor on the app's default shared preferences; callers must commit before the
     * screen that reads the setting is created or resumed.
     */
    static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /** An event as AddEvent writes it: day at 00:00, start and end, status, created date. */
    static void add(String title, int y, int m, int d, int hour, int status, long created) {
        // DAY is midnight and START the given hour, with END one hour later, so hour 9 shows as
        // "9:00 AM - 10:00 AM". CREATED and LAST_MODIFIED both take created, which the sort tests
        // use to order by newest.
        ContentValues v = new ContentValues();
        v.put(EventColumns.TITLE, title);
        v.put(EventColumns.DAY, new EventTime(y, m, d, 0, 0).toMillis());
        v.put(EventColumns.START, new EventTime(y, m, d, hour, 0).toMillis());
        v.put(EventColumns.END, new EventTime(y, m, d, hour + 1, 0).toMillis());
        v.put(EventColumns.PRIORITY, 2);
        v.put(EventColumns.STATUS, status);
        v.put(EventColumns.CREATED, created);
        v.put(EventColumns.LAST_MODIFIED, created);
        RuntimeEnvironment.getApplication().getContentResolver().insert(EventColumns.CONTENT_URI, v);
    }

    /**
     * The date travels as a decimal string of epoch millis, not as a long extra.
     */
    static <T extends Activity> T open(Class<T> screen, int y, int m, int d) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("date", new EventTime(y, m, d, 0, 0).toMillis() + "");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Each shown row as "title | description". */
    static String rows(Activity a) {
        // Runs pending main-looper work first, so an adapter refreshed by a tap or menu action is
        // current before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.event_list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row view fresh from the adapter with no recycled view, so rows that are
            // off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            out.append(((TextView) row.findViewById(R.id.item_title)).getText()).append(" | ")
                    .append(((TextView) row.findViewById(R.id.description)).getText()).append('\n');
        }
        return out.toString();
    }

    /** Long-presses the list row and picks the context-menu entry at that index. */
    static void contextMenu(Activity a, int row, int entry) {
        ListView list = a.findViewById(R.id.event_list);
        // Fails at once if the row shows no context menu; the chosen entry is then clicked on the
        // latest alert dialog, which is how the shadow exposes the menu.
        assertTrue(list.getChildAt(row).showContextMenu());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View cell(AdapterView<?> grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    static int background(View v) {
        // Yields the drawable resource id the background was created from, or 0 when the view has
        // no background, so unmarked cells compare equal to 0.
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static void tap(AdapterView<?> grid, int position) {
        // Builds a fresh cell view for the click and passes the grid's own item id for that
        // position.
        grid.performItemClick(cell(grid, position), position, grid.getItemIdAtPosition(position));
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void monthGridMarksEventDaysListsEachDayAndCrossesTheYear() {
        // Stores calendar theme "5"; the assertions below expect BlueTheme colours and drawables
        // under it.
        prefs().putString("calendar", "5").commit();
        add("Dentist", 2025, 11, 10, 9, 1, 1);
        add("Party", 2025, 11, 20, 19, 1, 1);
        add("New year", 2026, 0, 1, 0, 1, 1);
        CalendarStyle a = open(CalendarStyle.class, 2025, 11, 1);
        BlueTheme theme = new BlueTheme();
        AdapterView<?> names = a.findViewById(R.id.calendar_day_names);
        assertEquals("Sun", ((TextView) cell(names, 0)).getText());
        assertEquals("Sat", ((TextView) cell(names, 6)).getText());
        assertEquals(theme.titleColor(), ((TextView) cell(names, 0)).getCurrentTextColor());
        AdapterView<?> grid = a.findViewById(R.id.calendar);
        assertEquals("December 2025", text(a, R.id.currentMonth));
        // December 2025 starts on a Monday: day d sits at position d.
        assertEquals("1-11-2025", cell(grid, 1).getTag());
        // Day 1 is the opened date, so it shows the selector drawable rather than a mark.
        assertEquals(theme.textColor(), ((TextView) cell(grid, 1)).getCurrentTextColor());
        assertEquals(theme.selectorDrawable(), background(cell(grid, 1)));
        for (int d = 2; d <= 31; d++) {
            // Only the days holding an event, the 10th and 20th, carry the mark drawable; every
            // other day from the 2nd to the 31st has no background.
            assertEquals("day " + d, d == 10 || d == 20 ? theme.markDrawable() : 0, background(cell(grid, d)));
        }
        // Opened on the 1st, which has no event, the screen shows the empty-list view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_event).getVisibility());
        tap(grid, 10);
        assertEquals("Dentist | 9:00 AM - 10:00 AM | Not started\n", rows(a));
        tap(grid, 20);
        assertEquals("Party | 7:00 PM - 8:00 PM | Not started\n", rows(a));
        // The first row of the day list is Party, and its edit entry must start a screen carrying
        // _id "2"; Party was the second row inserted.
        contextMenu(a, 0, 0);
        assertEquals("2", next(a).getStringExtra("_id"));
        // The tapped 20th now shows the selector, which takes the place of its event mark while
        // the day is selected.
        assertEquals(theme.selectorDrawable(), background(cell(grid, 20)));
        a.findViewById(R.id.nextMonth).performClick();
        assertEquals("January 2026", text(a, R.id.currentMonth));
        // January 2026 starts on a Thursday: four blanks.
        assertEquals(theme.markDrawable(), background(cell(grid, 4)));
        // The 1st of January sits at position 4, so tapping it lists the midnight event, shown as
        // "12:00 AM".
        tap(grid, 4);
        assertEquals("New year | 12:00 AM - 1:00 AM | Not started\n", rows(a));
        a.findViewById(R.id.prevMonth).performClick();
        assertEquals("December 2025", text(a, R.id.currentMonth));
        // Returning to December restores the mark on the 10th, which is no longer selected.
        assertEquals(theme.markDrawable(), background(cell(grid, 10)));
    }

    @Test
    public void dayCellsOfMonthsStartingOnSaturdayAndOnSunday() {
        // March 2025 starts on a Saturday and needs six weeks.
        CalendarStyle a = open(CalendarStyle.class, 2025, 2, 1);
        AdapterView<?> grid = a.findViewById(R.id.calendar);
        // Six leading blanks plus 31 days make 37 cells, rounded up to six full weeks of 42.
        assertEquals(42, grid.getAdapter().getCount());
        // Blank cells carry no tag; position 6 is the 1st and position 36 the 31st.
        assertNull(cell(grid, 5).getTag());
        assertEquals("1-2-2025", cell(grid, 6).getTag());
        assertEquals("31-2-2025", cell(grid, 36).getTag());
        assertNull(cell(grid, 37).getTag());
        // The last trailing blank shows empty text.
        assertEquals("", ((TextView) cell(grid, 41)).getText().toString());
        // Tapping a leading blank does not move to the previous month, and long-pressing it starts
        // no screen.
        tap(grid, 0);
        assertEquals("March 2025", text(a, R.id.currentMonth));
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, 0), 0, 0);
        assertNull(next(a));
        // February 2026 starts on a Sunday and fills exactly four weeks.
        grid = open(CalendarStyle.class, 2026, 1, 1).findViewById(R.id.calendar);
        // No blanks plus 28 days is exactly four weeks, so no trailing blanks are added.
        assertEquals(28, grid.getAdapter().getCount());
        assertEquals("1-1-2026", cell(grid, 0).getTag());
        assertEquals("28-1-2026", cell(grid, 27).getTag());
    }

    @Test
    public void dayListFollowsSortHideCompletedAndTimeSettings() {
        // Three events share 3 June with statuses 4, 1 and 2 and created values 100, 300 and 200;
        // Done on 4 June is completed.
        add("Early", 2025, 5, 3, 8, 4, 100);
        add("Late", 2025, 5, 3, 15, 1, 300);
        add("Noon", 2025, 5, 3, 12, 2, 200);
        add("Done", 2025, 5, 4, 9, 4, 100);
        // Time format "2" gives the 24-hour text asserted below.
        prefs().putString("time_format", "2").commit();
        ActivityController<CalendarStyle> c = Robolectric.buildActivity(CalendarStyle.class,
                new Intent().putExtra("date", new EventTime(2025, 5, 3, 0, 0).toMillis() + "")).setup();
        // The default order is by start time, and statuses 4, 2 and 1 read Completed, Started and
        // Not started.
        assertEquals("Early | 8:00 - 9:00 | Completed\nNoon | 12:00 - 13:00 | Started\n"
                + "Late | 15:00 - 16:00 | Not started\n", rows(c.get()));
        // June 2025 starts on a Sunday: day d sits at position d - 1.
        assertNotEquals(0, background(cell((AdapterView<?>) c.get().findViewById(R.id.calendar), 3)));
        // Sort "3" with completed events hidden orders by created value, larger first (300 before
        // 200), and drops Early. Pause and resume make the open screen read both settings again.
        prefs().putString("sort_by", "3").putBoolean("is_completed", true).commit();
        c.pause().resume();
        assertEquals("Late | 15:00 - 16:00 | Not started\nNoon | 12:00 - 13:00 | Started\n", rows(c.get()));
        // With completed events hidden, 4 June loses its mark because its only event is completed.
        assertEquals(0, background(cell((AdapterView<?>) c.get().findViewById(R.id.calendar), 3)));
        c.get().findViewById(R.id.nextMonth).performClick();
        // Resuming keeps the month the user moved to instead of returning to the launch date.
        c.pause().resume();
        assertEquals("July 2025", text(c.get(), R.id.currentMonth));
    }

    static String screen(Intent i) {
        // Strips the package prefix so intents compare by short screen name.
        return i.getComponent().getClassName().replace("com.normedor.calndr.", "");
    }

    static String date(Intent i) {
        EventTime t = new EventTime(Long.parseLong(i.getStringExtra("date")));
        // Formats as day-month-year with the zero-based month, the same shape as the cell tags.
        return screen(i) + " " + t.getDay() + "-" + t.getMonth() + "-" + t.getYear();
    }

    static String month(EventTime t) {
        return CalendarUtils.getMonthName(t.getMonth()) + " " + t.getYear();
    }

    static void pick(Activity a, int y, int m, int d) {
        // Expects the latest dialog to be the date picker; after confirming, the header must show
        // the picked month.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(y, m, d);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(month(new EventTime(y, m, d, 0, 0)), text(a, R.id.currentMonth));
    }

    /** Picks every more-popup entry (last first) and options-menu entry; lock only with a password. */
    static void menusReachTheirScreens(Activity a, ListView popup) {
        // screens and items run in parallel: the option at index i of items starts the screen at
        // index i of screens.
        String[] screens = {"AddEvent", "Templates", "Search", "Export", "Preferences"};
        int[] items = {R.id.menu_add_event, R.id.menu_templates, R.id.menu_search, R.id.menu_export,
                R.id.menu_preferences};
        // Popup position i above 1 starts screens[i - 1], and positions 1 and 0 start no screen.
        // After the loop ends on position 0, the header shows the current month.
        for (int i = 5; i >= 0; i--) {
            a.findViewById(R.id.more).performClick();
            tap(popup, i);
            if (i > 1) assertEquals(screens[i - 1], screen(next(a)));
        }
        assertEquals(month(new EventTime()), text(a, R.id.currentMonth));
        // pick() reads the latest dialog, so it relies on the popup loop having opened a date
        // picker.
        pick(a, 2024, 1, 29);
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(a).clickMenuItem(items[i]));
            assertEquals(screens[i], screen(next(a)));
        }
        // Go-to opens the date picker again, and today then returns the header to the current
        // month.
        shadowOf(a).clickMenuItem(R.id.menu_goto);
        pick(a, 2023, 6, 1);
        shadowOf(a).clickMenuItem(R.id.menu_today);
        assertEquals(month(new EventTime()), text(a, R.id.currentMonth));
        RoboMenu menu = new RoboMenu(a);
        // Lock stays hidden until a password is stored; the same menu is prepared again after the
        // write.
        a.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_lock).isVisible());
        prefs().putString("password", "pw").commit();
        a.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_lock).isVisible());
    }

    @Test
    public void menusAndButtonsReachTheirScreensAndActions() {
        // February 2024 starts on a Thursday: position 11 is the 8th.
        CalendarStyle a = open(CalendarStyle.class, 2024, 1, 1);
        AdapterView<?> grid = a.findViewById(R.id.calendar);
        // Long-pressing a day opens the add form on that day, and the add button then uses the
        // same day.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, 11), 11, 11);
        assertEquals("AddEvent 8-1-2024", date(next(a)));
        a.findViewById(R.id.add).performClick();
        assertEquals("AddEvent 8-1-2024", date(next(a)));
        menusReachTheirScreens(a, (ListView) a.menuPopup.getContentView());
        EventTime now = new EventTime();
        // After the menus end on today, the style button opens the list screen on today's date and
        // finishes this one.
        a.findViewById(R.id.style).performClick();
        assertEquals("ListStyle " + now.getDay() + "-" + now.getMonth() + "-" + now.getYear(), date(next(a)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        CalendarStyle a = Robolectric.buildActivity(CalendarStyle.class).setup().get();
        // Back shows a confirmation: the negative button keeps the screen, and the positive one
        // finishes it.
        a.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
