package com.normedor.calndr.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.normedor.calndr.Preferences;

import java.util.Calendar;

/**
 * Schedules the daily reminder alarms. Started as an activity once the reminder time is saved: it
 * sets both alarms from the stored time and finishes.
 */
public class AlarmScheduler extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int hour = Preferences.getAlarmHours(this);
		int minute = Preferences.getAlarmMinutes(this);
		scheduleAlarm(this, false, hour, minute);
		scheduleAlarm(this, true, hour, minute);
		finish();
	}

	/**
	 * Sets a daily alarm at hour:minute, or with snooze at that time plus the snooze setting's
	 * minutes; each variant replaces only its own earlier alarm. A time already past today starts
	 * tomorrow.
	 */
	public static void scheduleAlarm(Context context, boolean snooze, int hour, int minute) {
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		if (snooze) {
			time.add(Calendar.MINUTE, Preferences.getSnooze(context));
		}
		if (time.getTimeInMillis() <= System.currentTimeMillis()) {
			time.add(Calendar.DAY_OF_MONTH, 1);
		}
		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent pending = PendingIntent.getBroadcast(context, snooze ? 1 : 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pending);
	}
}
