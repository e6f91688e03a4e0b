/*
 * Robolectric tests of the daily reminder: how the reminder-time and snooze settings schedule
 * alarms, and what the alarm receiver posts. Alarms are read from the shadow AlarmManager. Firing
 * either sends a scheduled alarm's pending intent or broadcasts straight to AlarmReceiver. The
 * resulting notification names each of today's events that has a reminder, joined by commas in
 * start-time order, and uses the ringtone chosen in settings.
 */
package com.normedor.calndr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import com.normedor.calndr.db.EventTime;
import com.normedor.calndr.reminder.AlarmReceiver;
import com.normedor.calndr.reminder.AlarmScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Converts millis to minutes past local midnight, so 7:45 gives 7 * 60 + 45 = 465, letting
     * alarms be compared without their dates.
     */
    static int minuteOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void savedReminderTimeSetsBothAlarmsAndFiringNamesTodaysReminders() throws Exception {
        Preferences p = SettingsTest.open();
        SettingsTest.click(p, R.string.preference_remind_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming the picker starts the scheduler screen, which is then built from the started
        // intent to do the scheduling.
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlarmScheduler scheduler = Robolectric.buildActivity(AlarmScheduler.class,
                shadowOf(p).getNextStartedActivity()).setup().get();
        // The scheduler finishes at once after setting the alarms.
        assertTrue(scheduler.isFinishing());
        assertEquals("7:30 AM", p.findPreference("remind_time").getSummary());
        List<ScheduledAlarm> set = alarms();
        Set<Integer> minutes = new HashSet<>();
        // Each alarm repeats daily and falls within the next 24 hours.
        for (ScheduledAlarm alarm : set) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
            minutes.add(minuteOfDay(alarm.triggerAtTime));
        }
        // The second alarm sits 15 minutes after the reminder time, which is the default snooze.
        assertEquals(new HashSet<>(Arrays.asList(7 * 60 + 30, 7 * 60 + 45)), minutes);

        // An event today with remind-before 1 and a remind time of today's midnight qualifies for
        // the reminder.
        SettingsTest.event("Dentist", 9, 1, 0, 1, today(0));
        // Either alarm's pending intent reaches the receiver, which posts one notification naming
        // the event.
        set.get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("Dentist", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    static long today(int plusDays) {
        EventTime now = new EventTime();
        // Midnight of today shifted by plusDays, the form of remind time the events use.
        return new EventTime(now.getYear(), now.getMonth(), now.getDay() + plusDays, 0, 0).toMillis();
    }

    static void fire() {
        // Sends the broadcast directly, without waiting for an alarm.
        app().sendBroadcast(new Intent(app(), AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startSchedulesBothAlarmsWithTheSnoozeAndAPastTimeWaitsForTomorrow() {
        Preferences p = SettingsTest.open();
        // Choice 3 is 30 minutes, so the snooze alarm lands about half an hour after the reminder
        // time.
        assertEquals("30 minutes", SettingsTest.choose(p, R.string.preference_snooze, 3));
        Calendar now = Calendar.getInstance();
        // Sets the reminder time to the current hour and minute, a minute that has already begun.
        Preferences.setAlarmHours(p, now.get(Calendar.HOUR_OF_DAY));
        Preferences.setAlarmMinutes(p, now.get(Calendar.MINUTE));
        Robolectric.buildActivity(Main.class).setup();
        // Starting twice must still leave exactly two alarms, not four.
        Robolectric.buildActivity(Main.class).setup();
        List<ScheduledAlarm> set = alarms();
        assertEquals(2, set.size());
        long a = set.get(0).triggerAtTime - now.getTimeInMillis(), b = set.get(1).triggerAtTime - now.getTimeInMillis();
        long snooze = Math.min(a, b), plain = Math.max(a, b);
        // Seconds are dropped from the reminder time, so the snooze alarm falls just under 30
        // minutes ahead; the test allows more than 28. The plain alarm, already past for today,
        // lands more than 23 hours ahead but within a day.
        assertTrue(snooze > 28 * 60000 && snooze <= 30 * 60000);
        assertTrue(plain > 23 * 3600000L && plain <= AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void firingWithoutTodaysRemindersPostsNothing() {
        // None of these qualifies: one has remind-before 0, and the others have remind times of
        // tomorrow and yesterday.
        SettingsTest.event("No reminder", 9, 1, 0, 0, today(0));
        SettingsTest.event("Tomorrow", 9, 1, 0, 1, today(1));
        SettingsTest.event("Yesterday", 9, 1, 0, 1, today(-1));
        fire();
        assertEquals(0, notifications().size());
    }

    @Test
    public void firingNamesEveryReminderOfTheDayWithTheChosenSound() {
        Preferences p = SettingsTest.open();
        SettingsTest.click(p, R.string.preference_remind_sound);
        ShadowActivity.IntentForResult picker = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // Returns the picked ringtone URI to the settings screen as the picker's result.
        shadowOf(p).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        SettingsTest.event("Late", 13, 1, 0, 2, today(0));
        SettingsTest.event("Early", 9, 1, 0, 1, today(0));
        fire();
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        // Both of today's reminders share one notification, with Early first by start hour
        // although it was inserted second.
        assertEquals("Early, Late", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(sound, posted.get(0).sound);
        NotificationManager manager = (NotificationManager) p.getSystemService(Context.NOTIFICATION_SERVICE);
        // The sound is set on the notification's channel as well as on the notification.
        assertEquals(sound, manager.getNotificationChannel(posted.get(0).getChannelId()).getSound());
    }
}
