/*
 * Binds each event row of a cursor to a list item showing the title and a description line made of
 * an optional short date, the start and end times and a status label. The adapter keeps its own
 * cursor reference, which changeCursor updates and getView moves to the requested position before
 * reading columns. Times and dates are formatted through CalendarUtils, so the time format follows
 * the user's preference.
 */
package com.normedor.calndr;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.normedor.calndr.db.EventColumns;
import com.normedor.calndr.db.EventTime;

public class EventCursorAdapter extends SimpleCursorAdapter {
    private Context context;
    /**
     * Read by getView instead of the superclass cursor, so it must stay in step with every cursor
     * swap.
     */
    private Cursor cursor;
    Resources resources;
    boolean showDate;

    /**
     * When showDate is true, each row's description starts with the event's short date.
     */
    public EventCursorAdapter(Context context, int layout, Cursor cursor, boolean showDate, String[] from, int[] to) {
        super(context, layout, cursor, from, to);
        this.context = context;
        this.cursor = cursor;
        this.resources = context.getResources();
        this.showDate = showDate;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // Without this, getView would keep reading rows from the replaced cursor.
        this.cursor = cursor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A recycled view is reused as is; inflation happens only when the list has none to
            // offer.
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item, parent, false);
        }
        TextView titleView = (TextView) view.findViewById(R.id.item_title);
        TextView descriptionView = (TextView) view.findViewById(R.id.description);
        this.cursor.moveToPosition(position);
        String title = this.cursor.getString(this.cursor.getColumnIndex(EventColumns.TITLE));
        titleView.setText(title);
        int status = this.cursor.getInt(this.cursor.getColumnIndex(EventColumns.STATUS));
        // Status 2, 3 and 4 pick their own labels; any other value, including 1, shows as not
        // started.
        int statusResId = R.string.status_not_started;
        if (status == 2) {
            statusResId = R.string.status_started;
        } else if (status == 3) {
            statusResId = R.string.status_waiting;
        } else if (status == 4) {
            statusResId = R.string.status_completed;
        }
        String statusText = this.resources.getString(statusResId);
        EventTime startTime = new EventTime(this.cursor.getLong(this.cursor.getColumnIndex(EventColumns.START_TIME)));
        EventTime endTime = new EventTime(this.cursor.getLong(this.cursor.getColumnIndex(EventColumns.END_TIME)));
        String datePart = "";
        if (this.showDate) {
            EventTime date = new EventTime(this.cursor.getLong(this.cursor.getColumnIndex(EventColumns.DATE)));
            // The month is used as a 0-based index, so day 5 and month 0 start with "Jan 5 "
            // followed by the year and " | ".
            datePart = CalendarUtils.formatShortDate(date.getDay(), date.getMonth(), date.getYear()) + " | ";
        }
        // With 12-hour output this reads like "9:05 AM - 1:00 PM | " followed by the status label.
        descriptionView.setText(datePart + CalendarUtils.formatTime(this.context, startTime.getHour(), startTime.getMinute()) + " - " + CalendarUtils.formatTime(this.context, endTime.getHour(), endTime.getMinute()) + " | " + statusText);
        int priority = this.cursor.getInt(this.cursor.getColumnIndex(EventColumns.PRIORITY));
        int priorityColor = R.color.priority_normal;
        if (priority == 3) {
            priorityColor = R.color.priority_high;
        } else if (priority == 1) {
            priorityColor = R.color.priority_low;
        }
        this.resources.getColor(priorityColor);
        // Rows alternate backgrounds, with position 0 taking the even selector.
        view.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_even : R.drawable.list_selector_odd);
        view.setTag(title);
        return view;
    }
}
