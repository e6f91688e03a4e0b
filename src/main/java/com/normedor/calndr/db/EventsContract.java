package com.normedor.calndr.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names of the template table; _id from BaseColumns matches the table's INTEGER PRIMARY
 * KEY. The created and updated dates use the same names as the events table. The upper-case names
 * are the ones the template screens use.
 */
public class EventsContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.business.calender/template");

    public static String titleColumn = "title";
    public static String allDayColumn = "all_day";
    public static String categoryColumn = "category";
    public static String priorityColumn = "priority";
    public static String busyColumn = "busy";
    public static String reminderColumn = "reminder";
    public static String durationColumn = "duration";
    public static String createdDateColumn = EventColumns.createdDateColumn;
    public static String reminderTimeColumn = "reminder_time";
    public static String firstAlarmColumn = "first_alarm";
    public static String secondAlarmColumn = "second_alarm";
    public static String vibrateColumn = "vibrate";
    public static String soundUriColumn = "sound_uri";
    public static String updatedDateColumn = EventColumns.updatedDateColumn;

    public static final String TITLE = titleColumn;
    /** The day at 00:00, then start and end, in epoch milliseconds. */
    public static final String EVENT_DATE = allDayColumn;
    public static final String START_TIME = reminderTimeColumn;
    public static final String END_TIME = durationColumn;
    /** Codes as in EventColumns. */
    public static final String PRIORITY = priorityColumn;
    public static final String STATUS = busyColumn;
    public static final String DESCRIPTION = soundUriColumn;
    /** When the template was last saved. */
    public static final String TIMESTAMP = updatedDateColumn;

    public static final String DEFAULT_SORT_ORDER = TITLE + " ASC";
}
