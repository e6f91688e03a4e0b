/*
 * Supplies seven weekday-name cells, starting with Sunday. They use the default locale's short
 * names and the theme's title colour, which is read once when the adapter is built.
 */
package com.normedor.calndr;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The weekday names over the month grid, from Sunday to Saturday.
 */
public class DayNamesAdapter extends BaseAdapter {
    private final Context context;
    private final int cellId;
    private final String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
    private final int textColor;

    public DayNamesAdapter(Context context, int cellId) {
        this.context = context;
        this.cellId = cellId;
        textColor = Preferences.getCalendarTheme(context).titleColor();
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public Object getItem(int position) {
        // getShortWeekdays is indexed by the Calendar day constants, with SUNDAY being 1.
        // Positions 0 to 6 therefore map to indices 1 to 7, Sunday to Saturday.
        return names[Calendar.SUNDAY + position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is made on each call, and every cell gets the same id, cellId.
        TextView cell = new TextView(context);
        cell.setId(cellId);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(textColor);
        cell.setText((String) getItem(position));
        return cell;
    }
}
