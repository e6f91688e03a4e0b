package com.normedor.calndr.db;

import java.util.Calendar;

/**
 * A point in time in the device's time zone. Months are 0-based, as in Calendar.MONTH.
 */
public class EventTime {
    private final Calendar calendar = Calendar.getInstance();

    /** Now. */
    public EventTime() {
    }

    public EventTime(long millis) {
        calendar.setTimeInMillis(millis);
    }

    /** The given minute, at 0 seconds. */
    public EventTime(int year, int month, int day, int hour, int minute) {
        calendar.clear();
        calendar.set(year, month, day, hour, minute, 0);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public long toMillis() {
        return calendar.getTimeInMillis();
    }

    public long getTimeInMillis() {
        return toMillis();
    }

    /** The clock's time now, whatever time this object holds. */
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
