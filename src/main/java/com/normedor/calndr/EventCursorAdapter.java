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

/**
 * Binds event rows to list_item views. The cursor must hold the TITLE, STATUS, START_TIME,
 * END_TIME and PRIORITY columns, plus DATE whenever showDate is true.
 */
public class EventCursorAdapter extends SimpleCursorAdapter {
    private Context context;
    private Cursor cursor;
    Resources resources;
    boolean showDate;

    /**
     * When z is true, each row's description starts with the event's short date.
     */
    public EventCursorAdapter(Context context, int i, Cursor cursor, boolean z, String[] strArr, int[] iArr) {
        super(context, i, cursor, strArr, iArr);
        this.context = context;
        this.cursor = cursor;
        this.resources = context.getResources();
        this.showDate = z;
    }

    /**
     * getView reads this.cursor, not the superclass cursor, so the field must track every swap.
     * Without this, rows would keep reading the replaced cursor, which CursorAdapter.changeCursor
     * closes.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        this.cursor = cursor;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view2 = view;
        if (view2 == null) {
            view2 = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.list_item, viewGroup, false);
        }
        TextView textView = (TextView) view2.findViewById(R.id.item_title);
        TextView textView2 = (TextView) view2.findViewById(R.id.description);
        // getView bypasses bindView, so the cursor has to be moved to the row being drawn before
        // any column is read.
        this.cursor.moveToPosition(i);
        String string = this.cursor.getString(this.cursor.getColumnIndex(EventColumns.TITLE));
        textView.setText(string);
        int i2 = this.cursor.getInt(this.cursor.getColumnIndex(EventColumns.STATUS));
        // Status 2 is started, 3 is waiting and 4 is completed. Every other value, including 0, 1
        // or an unknown code, is shown as not started.
        int statusResId = R.string.status_not_started;
        if (i2 == 2) {
            statusResId = R.string.status_started;
        } else if (i2 == 3) {
            statusResId = R.string.status_waiting;
        } else if (i2 == 4) {
            statusResId = R.string.status_completed;
        }
        String string2 = this.resources.getString(statusResId);
        EventTime eventTime = new EventTime(this.cursor.getLong(this.cursor.getColumnIndex(EventColumns.START_TIME)));
        EventTime eventTime2 = new EventTime(this.cursor.getLong(this.cursor.getColumnIndex(EventColumns.END_TIME)));
        String str = "";
        // With showDate set, the text becomes "<short date> | <start> - <end> | <status>". Without
        // it, the date part and its separator are left out, e.g. "9:05 AM - 10:30 AM | <status>".
        if (this.showDate) {
            EventTime eventTime3 = new EventTime(this.cursor.getLong(this.cursor.getColumnIndex(EventColumns.DATE)));
            int year = eventTime3.getYear();
            str = new StringBuilder(String.valueOf(CalendarUtils.formatShortDate(eventTime3.getDay(), eventTime3.getMonth(), year))).append(" | ").toString();
        }
        textView2.setText(new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(str)).append(CalendarUtils.formatTime(this.context, eventTime.getHour(), eventTime.getMinute())).append(" - ").append(CalendarUtils.formatTime(this.context, eventTime2.getHour(), eventTime2.getMinute())).toString())).append(" | ").append(string2).toString());
        int i4 = this.cursor.getInt(this.cursor.getColumnIndex(EventColumns.PRIORITY));
        int i3 = R.color.priority_normal;
        if (i4 == 3) {
            i3 = R.color.priority_high;
        } else if (i4 == 1) {
            i3 = R.color.priority_low;
        }
        this.resources.getColor(i3);
        // Even positions get the even selector and odd positions the odd one. The position decides
        // this, not the recycled view, so reused views are always re-striped.
        view2.setBackgroundResource(i % 2 == 0 ? R.drawable.list_selector_even : R.drawable.list_selector_odd);
        // The tag holds the event title, so handlers can read it from the clicked view without
        // touching the cursor.
        view2.setTag(string);
        return view2;
    }
}
