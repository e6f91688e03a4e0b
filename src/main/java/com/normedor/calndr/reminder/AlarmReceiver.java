/*
 * Runs on each alarm broadcast. It queries today's events that have a non-zero reminder code and a
 * reminder time between 00:00 and 23:59 today, and joins their titles with commas in start order.
 * The titles are posted as one notification under a fixed id. On Android O and later the sound
 * goes through a channel keyed by that sound; on older versions it goes through the builder.
 */
package com.normedor.calndr.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.normedor.calndr.Preferences;
import com.normedor.calndr.R;
import com.normedor.calndr.db.EventColumns;
import com.normedor.calndr.db.EventTime;

/**
 * Fired by the alarms of AlarmScheduler: posts one notification naming today's events whose
 * reminder falls today, with the chosen reminder sound; none when there are none.
 */
public class AlarmReceiver extends BroadcastReceiver {
	static final String CHANNEL = "reminders";
	/**
	 * AlarmScheduler aims both the regular and the snooze alarm at this receiver, and because this
	 * id is fixed, the later notification replaces the earlier one instead of stacking.
	 */
	static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		EventTime today = new EventTime();
		int year = today.getYear(), month = today.getMonth(), day = today.getDay();
		String[] args = { String.valueOf(new EventTime(year, month, day, 0, 0).toMillis()),
			String.valueOf(new EventTime(year, month, day, 23, 59).toMillis()) };
		Cursor cursor = context.getContentResolver().query(EventColumns.CONTENT_URI,
				new String[] { EventColumns.TITLE },
				EventColumns.REMIND_BEFORE + " != 0 AND " + EventColumns.REMIND_TIME + " >= ? AND "
						+ EventColumns.REMIND_TIME + " <= ?", args, EventColumns.DEFAULT_SORT_ORDER);
		StringBuilder titles = new StringBuilder();
		while (cursor.moveToNext()) {
			if (titles.length() > 0) titles.append(", ");
			titles.append(cursor.getString(0));
		}
		cursor.close();
		if (titles.length() == 0) {
			return;
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Uri sound = Preferences.getRemindSound(context);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A channel's sound is fixed once the channel exists, so each chosen sound gets its own.
			NotificationChannel channel = new NotificationChannel(CHANNEL + sound,
					context.getString(R.string.title_remind_time), NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			manager.createNotificationChannel(channel);
			// The builder uses that channel's id, which is "reminders" followed by the sound URI's
			// text.
			builder = new Notification.Builder(context, channel.getId());
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(context.getString(R.string.reminder_title))
				.setContentText(titles.toString())
				.setSound(sound)
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
