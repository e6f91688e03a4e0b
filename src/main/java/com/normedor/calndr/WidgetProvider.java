/*
 * Refreshes the home-screen widget from the events provider. It queries the events that start
 * today between 00:00 and 23:59, in ascending start order, and builds one text block with the
 * title and formatted start time of each event. That text and today's short date are applied to
 * every widget id through a single RemoteViews.
 */
package com.normedor.calndr;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.normedor.calndr.db.EventColumns;
import com.normedor.calndr.db.EventTime;

/**
 * The home-screen widget: today's events, one line each with its start time. The screens send it
 * ACTION_APPWIDGET_UPDATE after every change.
 */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
		EventTime today = new EventTime();
		int year = today.getYear(), month = today.getMonth(), day = today.getDay();
		String[] args = { String.valueOf(new EventTime(year, month, day, 0, 0).toMillis()),
			String.valueOf(new EventTime(year, month, day, 23, 59).toMillis()) };
		Cursor cursor = context.getContentResolver().query(EventColumns.CONTENT_URI,
				new String[] { EventColumns.TITLE, EventColumns.START_TIME },
				EventColumns.START_TIME + " >= ? AND " + EventColumns.START_TIME + " <= ?", args,
				EventColumns.DEFAULT_SORT_ORDER);
		StringBuilder text = new StringBuilder();
		while (cursor.moveToNext()) {
			EventTime start = new EventTime(cursor.getLong(1));
			if (text.length() > 0) text.append('\n');
			// Each line joins the title and the start time with two spaces, and a newline goes
			// only between entries.
			text.append(cursor.getString(0)).append("  ")
				.append(CalendarUtils.formatTime(context, start.getHour(), start.getMinute()));
		}
		cursor.close();

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		views.setTextViewText(R.id.widget_title, CalendarUtils.formatShortDate(day, month, year));
		// When there are no events, the widget shows the no_event string instead of leaving the
		// box empty.
		views.setTextViewText(R.id.widget_events,
				text.length() > 0 ? text.toString() : context.getString(R.string.no_event));
		manager.updateAppWidget(appWidgetIds, views);
	}
}
