/*
 * Settings screen for the app, plus static getters and setters that other screens use to read and
 * write the default SharedPreferences. Keys come from string resources, and each getter falls back
 * to a fixed default when its key is absent. onCreate loads the preference tree, shows each list's
 * current choice as its summary, and wires click listeners for reminder time, sound, password,
 * backup, sharing and rating. Backup goes through a storage-permission flow: BackupListener sets
 * backupRequested, then requestStoragePermission either backs up at once or asks for permission.
 * The answer comes back through onRequestPermissionsResult (code 100) or onActivityResult (code
 * 101), which end in backupIfRequested.
 */
package com.normedor.calndr;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.normedor.calndr.reminder.AlarmScheduler;
import com.normedor.calndr.x.BlueTheme;
import com.normedor.calndr.x.BrownTheme;
import com.normedor.calndr.x.CalendarTheme;
import com.normedor.calndr.x.CreamBrownTheme;
import com.normedor.calndr.x.DarkTheme;
import com.normedor.calndr.x.RedTheme;
import com.normedor.calndr.db.BackupManager;
import com.normedor.calndr.util.PermissionUtils;

public class Preferences extends PreferenceActivity implements OnPreferenceChangeListener {
	/**
	 * Currently chosen reminder sound. It starts from getRemindSound in onCreate, is passed to the
	 * picker as the existing selection, and is replaced when a pick comes back.
	 */
	Uri ringtoneUri;
	Preference remindTimePreference;
	Preference soundPreference;
	Preference passwordPreference;
	private Resources r;
	private Context context;
	private String shareUrl;
	/**
	 * backupIfRequested does nothing unless this is 1, and only BackupListener sets it, so a
	 * permission grant alone never starts a backup.
	 */
	int backupRequested = 0;
	/**
	 * One listener shared by every time-picker dialog that RemindTimeListener opens.
	 */
	private TimeSetListener timeSetListener = new TimeSetListener();

	/**
	 * Hour of the daily reminder, 10 when never set. Together with getAlarmMinutes (default 0), a
	 * fresh install reports 10:00.
	 */
	public static int getAlarmHours(Context c) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(c);
		return shared.getInt(c.getResources().getString(R.string.preference_alarm_hours), 10);
	}

	public static void setAlarmHours(Context c, int val) {
		Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
		e.putInt(c.getResources().getString(R.string.preference_alarm_hours), val);
		// commit writes synchronously, so a getter called right after this sees the new value.
		e.commit();
	}
	public static void setPassword(Context c, String val) {
		Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
		e.putString(c.getResources().getString(R.string.preference_password), val);
		e.commit();
	}
	public static void setWritePerms(Context c, boolean val) {
		Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
		e.putBoolean(c.getResources().getString(R.string.preference_write_perms), val);
		e.commit();
	}

	public static int getAlarmMinutes(Context c) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(c);
		return shared.getInt(c.getResources().getString(R.string.preference_alarm_minutes), 0);
	}

	public static void setAlarmMinutes(Context c, int val) {
		Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
		e.putInt(c.getResources().getString(R.string.preference_alarm_minutes), val);
		e.commit();
	}
	public static void setPasswordHint(Context c, String val) {
		Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
		e.putString(c.getResources().getString(R.string.preference_password_hint), val);
		e.commit();
	}

	/**
	 * The list stores its choice as a numeric string. Values 1 to 5 pick a theme, and an absent
	 * key or any other number falls back to RedTheme: "4" gives DarkTheme, "9" gives RedTheme. A
	 * non-numeric string makes Integer.valueOf throw.
	 */
	public static CalendarTheme getCalendarTheme(Context c) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(c);
		String str = shared.getString(c.getResources().getString(R.string.preference_calendar), null);
		int calendarRef = str == null ? 1 : Integer.valueOf(str);
		if(calendarRef==1){
			return (new RedTheme());
		}
		else if(calendarRef==2){
			return (new CreamBrownTheme());
		}
		
		else if(calendarRef==3){
			return (new BrownTheme());
		}
		
		else if(calendarRef==4){
			return (new DarkTheme());
		}
		else if(calendarRef==5){
			return (new BlueTheme());
		}
		
		return (new RedTheme());
	}

	/**
	 * Shared last step of the backup paths. The permission callbacks call it, and it backs up the
	 * database only if the user tapped the backup preference.
	 */
	private void backupIfRequested(){
		if(backupRequested != 1) return;
		BackupManager.backupDatabase(context);
	}
	
	/**
	 * Stored as a numeric string by a list preference, and read as 1 when unset.
	 */
	public static int getView(Context c) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(c);
		String str = shared.getString(c.getResources().getString(R.string.preference_view), null);
		return str == null ? 1 : Integer.valueOf(str);
	}

	public static boolean isCompleted(Context c) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(c);
		return shared.getBoolean(c.getResources().getString(R.string.preference_is_completed), false);
	}

	public static String getPassword(Context c) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(c);
		String value = shared.getString(c.getResources().getString(R.string.preference_password), null);
		return value;
	}
	public static String getPasswordHint(Context c) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(c);
		String value = shared.getString(c.getResources().getString(R.string.preference_password_hint), null);
		return value;
	}

	/**
	 * A stored URI string is parsed as is. Without one, the system's default notification sound is
	 * returned, so a sound is available before the user ever picks one.
	 */
	public static Uri getRemindSound(Context c) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(c);
		String str = shared.getString(c.getResources().getString(R.string.preference_remind_sound), null);

		Uri value = str != null ?
				Uri.parse(str)
				: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		return value;
	}

	public static int getSnooze(Context c) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(c);
		String str = shared.getString(c.getResources().getString(R.string.preference_snooze), null);
		// Unset means 15. The value is kept as a string because a ListPreference writes it.
		int value = str == null ? 15 : Integer.valueOf(str);
		return value;
	}

	public static int getSortBy(Context c) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(c);
		String str = shared.getString(c.getResources().getString(R.string.preference_sort_by), null);
		// Defaults to 2 when the user has never chosen a sort order.
		int value = str == null ? 2 : Integer.valueOf(str);
		return value;
	}

	public static int getTimeFormat(Context c) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(c);
		String str = shared.getString(c.getResources().getString(R.string.preference_time_format), null);
		int value = str == null ? 1 : Integer.valueOf(str);
		return value;
	}

	/**
	 * Records whether the storage permission has been requested before. requestStoragePermission
	 * uses it to tell a first request apart from a repeat.
	 */
	public static boolean getWritePerms(Context c) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(c);
		boolean value = shared.getBoolean(c.getResources().getString(R.string.preference_write_perms), false);
		return value;
	}

	/**
	 * Only ever stores true. TimeSetListener calls it after a reminder time is picked.
	 */
	public static void setReminderSet(Context c) {
		Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
		e.putBoolean(c.getResources().getString(R.string.preference_is_reminder_set), true);
		e.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findPreference below looks up a key in the tree loaded here. A key missing from
		// that resource would make the casts and calls that follow fail.
		addPreferencesFromResource(R.layout.preferences);
		setContentView(R.layout.preferences_layout);
		
		((TextView)findViewById(R.id.title)).setText(R.string.menu_preferences);
		Button styleButton = ((Button)findViewById(R.id.style));
		// The shared header layout has add and style buttons that this screen does not use, so
		// both are hidden.
		findViewById(R.id.add).setVisibility(View.GONE);
		styleButton.setVisibility(View.GONE);

		context = this;
		r = getResources();
		shareUrl = "https://play.google.com/store/apps/details?id="+getPackageName();

		ListPreference viewPreference = (ListPreference)findPreference(r.getString(R.string.preference_view));
		// getEntry gives the label for the stored value, so the summary shows the current choice
		// on opening. onPreferenceChange keeps it current after that.
		viewPreference.setSummary(viewPreference.getEntry());
		viewPreference.setOnPreferenceChangeListener(this);

		ListPreference calendarStylePreference = (ListPreference)findPreference(r.getString(R.string.preference_calendar));
		calendarStylePreference.setSummary(calendarStylePreference.getEntry());
		calendarStylePreference.setOnPreferenceChangeListener(this);

		ListPreference sortPreference = (ListPreference)findPreference(r.getString(R.string.preference_sort_by));
		sortPreference.setSummary(sortPreference.getEntry());
		sortPreference.setOnPreferenceChangeListener(this);

		ListPreference timeFormatPreference = (ListPreference)findPreference(r.getString(R.string.preference_time_format));
		timeFormatPreference.setSummary(timeFormatPreference.getEntry());
		timeFormatPreference.setOnPreferenceChangeListener(this);

		ListPreference snoozePreference = (ListPreference)findPreference(r.getString(R.string.preference_snooze));
		snoozePreference.setSummary(snoozePreference.getEntry());
		snoozePreference.setOnPreferenceChangeListener(this);

		remindTimePreference = findPreference(r.getString(R.string.preference_remind_time));
		// Shows the saved reminder time, using the same formatter that TimeSetListener uses after
		// a change.
		remindTimePreference.setSummary(CalendarUtils.formatTime(this, getAlarmHours(context), getAlarmMinutes(context)));
		remindTimePreference.setOnPreferenceClickListener(new RemindTimeListener());

		soundPreference = findPreference(r.getString(R.string.preference_remind_sound));
		ringtoneUri = getRemindSound(context);
		soundPreference.setOnPreferenceClickListener(new SoundListener());

		// If the ringtone is missing or unreadable, the summary is left unset instead of the
		// screen failing to open.
		try {
			Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
			soundPreference.setSummary(ringtone.getTitle(this));
		} catch(Exception E) {
			//Ringtone Error Ignored
		}

		passwordPreference = findPreference(r.getString(R.string.preference_password));
		passwordPreference.setOnPreferenceClickListener(new PasswordListener());
		// The summary only says whether a password exists. onResume repeats this because
		// AddPassword can change the password while this screen is paused.
		passwordPreference.setSummary(getPassword(context) == null? R.string.password_set_false : R.string.password_set_true);

		Preference backupPreference = findPreference(r.getString(R.string.preference_backup));
		backupPreference.setOnPreferenceClickListener(new BackupListener());

		Preference tellFriendPreference = findPreference(r.getString(R.string.preference_tell_a_friend));
		tellFriendPreference.setOnPreferenceClickListener(new TellFriendListener());

		Preference rateTheApp = findPreference(r.getString(R.string.preference_rate));
		rateTheApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens shareUrl with whatever app handles a view intent for it.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(shareUrl)));
				return true;
			}
		});
	}

	/**
	 * Builds a plain-text message containing the app name and shareUrl, then lets the user choose
	 * the sending app through a system chooser.
	 */
	public void tellAFriend() {
		String message =  "Hey,\n  I've been using " + r.getString(R.string.app_name) + 
				" on my Android and I think you might like it. Check it out from your android phone : \n" + 
				shareUrl;
		Intent tellAFriendIntent = new Intent(Intent.ACTION_SEND);
		tellAFriendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, r.getString(R.string.app_name)+" App");
		tellAFriendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		tellAFriendIntent.setType("text/plain");
		startActivity(Intent.createChooser(tellAFriendIntent, "Tell A Friend..."));
	}
	class TellFriendListener implements OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			tellAFriend();
			return true;
		}

	}

	class SoundListener implements OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Opens the system sound picker, limited to notification sounds and preselecting the
			// current one. The result returns to onActivityResult under request code 5.
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Reminder Sound");
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
			startActivityForResult(intent, 5);
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Code 5 is the sound picker. A null picked URI leaves both the field and the stored value
		// unchanged.
		if (resultCode == RESULT_OK && requestCode == 5) {
			Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				Log.i("Tag", uri.toString());
				ringtoneUri = uri;

				SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
				Editor e = shared.edit();
				// Saved as a string under the same key that getRemindSound reads.
				e.putString(context.getResources().getString(R.string.preference_remind_sound), uri.toString());
				e.commit();

				try {
					Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
					soundPreference.setSummary(ringtone.getTitle(this));
				} catch(Exception E) {
					//Ringtone Error Ignored
				}
			}
		} else if(requestCode == 101) {
			// Code 101 is the return from the app-details settings screen opened by
			// showPermissionDialog. The result code is ignored; only whether the permission is now
			// granted matters.
			if (PermissionUtils.checkPermission(context,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				backupIfRequested();
			}
		}
	}

	class RemindTimeListener implements OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			int h = Preferences.getAlarmHours(context);
			int m = Preferences.getAlarmMinutes(context);
			// Preloaded with the saved time; false turns off the 24-hour view.
			TimePickerDialog dialog = new TimePickerDialog(context, timeSetListener, h, m, false);

			dialog.show();
			return true;
		}
	}

	class TimeSetListener implements OnTimeSetListener {

		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			// Saves the new time, refreshes the summary, marks a reminder as set, then starts
			// AlarmScheduler.
			Preferences.setAlarmHours(context, hour);
			Preferences.setAlarmMinutes(context, minute);
			remindTimePreference.setSummary(CalendarUtils.formatTime(context, hour, minute));

			Preferences.setReminderSet(context);
			startActivity(new Intent(context, AlarmScheduler.class));
		}

	}

	/**
	 * Below API 23 permissions are granted at install, so the backup runs at once. Otherwise, if
	 * the permission is missing: when the system asks for a rationale, the explanation dialog
	 * leads to a new request. When it does not and a request was made before, Android will not
	 * prompt again, so the dialog sends the user to app settings instead. On a first attempt, the
	 * permission is requested directly.
	 */
	void requestStoragePermission(){
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		try{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				backupIfRequested();
			}
			else if (PermissionUtils.checkPermission(context,
					permission) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
					showPermissionDialog(true);
				}  else {
					if(Preferences.getWritePerms(context)){
						showPermissionDialog(false);
					}
					else {
						ActivityCompat.requestPermissions(this, new String[]{permission}, 100);
					}
				}
				// Set after any of the three branches, so the next tap counts as a repeat.
				Preferences.setWritePerms(context,true);
			}
			else {
				backupIfRequested();
			}
		}catch (Exception e) {
			// Any failure here is shown to the user as a toast rather than ending the activity.
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * With grant true, the yes button asks again under request code 100. With false, it opens this
	 * app's settings page under code 101, because the system will no longer show the request
	 * dialog.
	 */
	void showPermissionDialog(final boolean grant){

		final Dialog dialog = new Dialog(context,R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);


		Resources r = context.getResources();
		TextView message = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
		Button yesButton = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button noButton = (Button) dialog.findViewById(R.id.bmessageDialogNo);
		TextView title = (TextView)dialog.findViewById(R.id.title);

		title.setText(R.string.perms_title);
		message.setText(r.getString(R.string.perms_content));
		yesButton.setText(r.getString(R.string.grant));
		noButton.setText(r.getString(R.string.cancel));


		yesButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(grant){
					ActivityCompat.requestPermissions(Preferences.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
				}
				else {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, 101);
					Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
				}
			}
		});


		noButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});


		dialog.show();
	}

	class PasswordListener implements OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			startActivity(new Intent(context, AddPassword.class));
			return true;
		}
	}

	class BackupListener implements OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			// The flag must be set before the flow starts, because backupIfRequested checks it
			// when an asynchronous grant arrives later.
			backupRequested = 1;
			requestStoragePermission();
			return true;
		}
	}

	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		switch (requestCode) {
		// Code 100 is used by both requestPermissions calls. A denial that still calls for a
		// rationale offers the explanation dialog again; any other denial only shows a toast.
		case 100: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				backupIfRequested();
			} else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(true);
			} else {
				Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
			}
			return;

		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the password summary after returning from AddPassword.
		passwordPreference.setSummary(getPassword(context) == null? R.string.password_set_false : R.string.password_set_true);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			// newValue is used instead of the stored value, which is not updated yet when this
			// runs. Returning true lets the change be saved.
			preference.setSummary(listPreference.getEntries()[listPreference.findIndexOfValue(newValue.toString())]);
		}
		return true;
	}
}
