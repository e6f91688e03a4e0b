package com.normedor.calndr.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names of the events table; _id from BaseColumns matches the table's INTEGER PRIMARY KEY.
 * The upper-case names are the ones the screens use; names for the same thing share a column.
 */
public class EventColumns implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.business.calender/events");

    public static String titleColumn = "title";
    public static String startDateColumn = "start_date";
    public static String allDayColumn = "all_day";
    public static String categoryColumn = "category";
    public static String priorityColumn = "priority";
    public static String notesColumn = "notes";
    public static String busyColumn = "busy";
    public static String isRecursiveColumn = "is_recursive";
    public static String reminderColumn = "reminder";
    public static String durationColumn = "duration";
    public static String createdDateColumn = "created_date";
    public static String reminderTimeColumn = "reminder_time";
    public static String firstAlarmColumn = "first_alarm";
    public static String secondAlarmColumn = "second_alarm";
    public static String vibrateColumn = "vibrate";
    public static String soundUriColumn = "sound_uri";
    public static String statusColumn = "status";
    public static String updatedDateColumn = "updated_date";

    public static final String TITLE = titleColumn;
    /** The event's day at 00:00, in epoch milliseconds. */
    public static final String DAY = allDayColumn;
    public static final String DATE = DAY;
    /** Start and end of the event, in epoch milliseconds. */
    public static final String START = startDateColumn;
    public static final String START_TIME = START;
    public static final String STARTDATE = START;
    public static final String END = durationColumn;
    public static final String END_TIME = END;
    /** 3 high, 2 normal, 1 low; the list colours rows by it. */
    public static final String PRIORITY = priorityColumn;
    public static final String COLOR = PRIORITY;
    /** 1 not started, 2 started, 3 waiting, 4 completed. */
    public static final String STATUS = statusColumn;
    public static final String DESCRIPTION = notesColumn;
    public static final String CATEGORY = categoryColumn;
    public static final String LOCATION = CATEGORY;
    public static final String CREATED = createdDateColumn;
    public static final String LAST_MODIFIED = updatedDateColumn;
    public static final String MODIFIED = LAST_MODIFIED;
    /** The reminder code: 0 none, 1 same day, 2 to 6 one to five days before. */
    public static final String REMIND_BEFORE = reminderColumn;
    public static final String REMINDER = REMIND_BEFORE;
    public static final String REMIND_ENABLED = firstAlarmColumn;
    /** When the reminder falls, in epoch milliseconds. */
    public static final String REMIND_TIME = reminderTimeColumn;

    public static final String DEFAULT_SORT_ORDER = START_TIME + " ASC";
    public static final String DEFAULT_ORDER = DEFAULT_SORT_ORDER;
}
