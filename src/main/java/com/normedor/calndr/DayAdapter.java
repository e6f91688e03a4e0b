/*
 * Builds the cells of one month's grid for an AdapterView. The constructor works out the blank
 * cells before the 1st and the month's length, then reads from the events provider which days have
 * events. getCount pads the grid to whole weeks, getItem maps a position to a day number, and
 * getView draws each cell, marking the selected day in preference to an event day.
 */
package com.normedor.calndr;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normedor.calndr.db.EventColumns;
import com.normedor.calndr.db.EventTime;
import com.normedor.calndr.x.CalendarTheme;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The month grid: blank cells before the 1st and after the last day, then one cell a day, weeks
 * starting on Sunday. Each day cell is tagged "day-month-year" with the 0-based month.
 */
public class DayAdapter extends BaseAdapter {
    private final Context context;
    private final int cellId;
    private final int month;
    private final int year;
    private final int selectedDay;
    private final int leadingBlanks;
    private final int daysInMonth;
    private final Set<Integer> eventDays = new HashSet<Integer>();
    private final CalendarTheme theme;

    public DayAdapter(Context context, int cellId, int month, int year, int selectedDay) {
        this.context = context;
        this.cellId = cellId;
        this.month = month;
        this.year = year;
        this.selectedDay = selectedDay;
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        // Calendar.SUNDAY is 1, so a month that starts on a Wednesday (DAY_OF_WEEK 4) gets 3
        // blanks.
        leadingBlanks = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Between 28 and 31, e.g. 29 for February 2024.
        daysInMonth = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        theme = Preferences.getCalendarTheme(context);
        loadEventDays();
    }

    /**
     * Collects the day numbers of events that start between the 1st at 00:00 and the last day at
     * 23:59. Several events on one day make a single set entry. A null cursor leaves the set
     * empty, so no day is marked.
     */
    private void loadEventDays() {
        String selection = EventColumns.START_TIME + " >= ? AND " + EventColumns.START_TIME + " <= ?";
        // When Preferences.isCompleted is true, events with status 4 (completed, in the
        // EventColumns codes) are not marked.
        if (Preferences.isCompleted(context)) {
            selection += " AND " + EventColumns.STATUS + " != 4";
        }
        String[] args = {
                String.valueOf(new EventTime(year, month, 1, 0, 0).toMillis()),
                String.valueOf(new EventTime(year, month, daysInMonth, 23, 59).toMillis())};
        Cursor cursor = context.getContentResolver().query(EventColumns.CONTENT_URI,
                new String[]{EventColumns.START_TIME}, selection, args, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            eventDays.add(new EventTime(cursor.getLong(0)).getDay());
        }
        cursor.close();
    }

    @Override
    public int getCount() {
        int cells = leadingBlanks + daysInMonth;
        // Rounds up to whole weeks: 3 blanks plus 31 days is 34, and (34 + 6) / 7 * 7 gives 35.
        return (cells + 6) / 7 * 7;
    }

    /** The day of the month at this position, or 0 for a blank cell. */
    @Override
    public Object getItem(int position) {
        // With 3 blanks, position 3 is day 1, while position 0 gives -2, which becomes the blank
        // value 0.
        int day = position - leadingBlanks + 1;
        return day >= 1 && day <= daysInMonth ? day : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = new TextView(context);
        cell.setId(cellId);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 8, 0, 8);
        cell.setTextColor(theme.textColor());
        int day = (Integer) getItem(position);
        if (day == 0) {
            return cell;
        }
        cell.setText(String.valueOf(day));
        cell.setTag(day + "-" + month + "-" + year);
        // The selected day's background takes precedence over the event mark.
        if (day == selectedDay) {
            cell.setBackgroundResource(theme.selectorDrawable());
        } else if (eventDays.contains(day)) {
            cell.setBackgroundResource(theme.markDrawable());
        }
        return cell;
    }
}
