/*
 * Names the provider URI and the columns of the recursive_events table. It repeats most of the
 * event columns, without notes or status, and adds two repeat columns.
 */
package com.normedor.calndr.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names of the recursive_events table; _id from BaseColumns matches the table's INTEGER
 * PRIMARY KEY.
 */
public class RecursiveEventColumns implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.business.calender/recursive_events");

    public static String titleColumn = "title";
    public static String startDateColumn = "start_date";
    public static String allDayColumn = "all_day";
    public static String categoryColumn = "category";
    public static String priorityColumn = "priority";
    public static String busyColumn = "busy";
    public static String reminderColumn = "reminder";
    public static String durationColumn = "duration";
    /**
     * This value is copied from EventColumns when the class loads, so the created and updated
     * columns share their names with the events table.
     */
    public static String createdDateColumn = EventColumns.createdDateColumn;
    public static String reminderTimeColumn = "reminder_time";
    public static String firstAlarmColumn = "first_alarm";
    public static String secondAlarmColumn = "second_alarm";
    public static String vibrateColumn = "vibrate";
    public static String soundUriColumn = "sound_uri";
    /**
     * repeat_interval and repeat_end_date are the only columns here that the events table does not
     * have.
     */
    public static String repeatIntervalColumn = "repeat_interval";
    public static String repeatEndDateColumn = "repeat_end_date";
    public static String updatedDateColumn = EventColumns.updatedDateColumn;
}
