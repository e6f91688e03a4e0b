/*
 * Shows one month's events as a scrolling list read from the events content provider, with
 * controls to step or jump between months and open other screens. The month (0-based), year and
 * selectedDay fields are the shared state: each navigation path changes month and year and then
 * calls loadEvents, which queries the provider and rebuilds the list adapter. onCreate sets that
 * state from today or from a "date" extra, wires the header, theme and "more" popup, and is run
 * again by onResume. Popup, options and context menu handlers all route through the same fields
 * and loadEvents, and deleting an event also refreshes the home-screen widgets.
 */
package com.normedor.calndr;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normedor.calndr.db.EventColumns;
import com.normedor.calndr.db.EventTime;
import com.normedor.calndr.helper.AdLoader;
import com.normedor.calndr.x.CalendarTheme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ListStyle extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * "_id" is requested along with the display columns; the ids that the item click and context
	 * menu handlers receive are used as event ids for editing and deleting.
	 */
	public static final String[] projection = new String[] { "_id",
		EventColumns.TITLE, EventColumns.STARTDATE, EventColumns.LOCATION,
		EventColumns.DESCRIPTION, EventColumns.MODIFIED, EventColumns.STATUS,
		EventColumns.COLOR, EventColumns.DATE, EventColumns.END_TIME
	};

	RelativeLayout adLayout;
	/**
	 * -1 marks "not yet set", so the first onCreate fills month, year and selectedDay from today,
	 * while later runs of onCreate from onResume keep the month being viewed.
	 */
	private int month = -1;
	private int year = -1;
	private int selectedDay = -1;

	private Calendar calendar;
	private DatePickerDialog.OnDateSetListener dateListener = new DateSetListener();
	private Button prevButton;
	private Button nextButton;
	private TextView monthLabel;
	ListView eventList;
	Context context;
	Button styleButton;
	String[] menuItems;
	PopupWindow morePopup;
	Button addButton;

	/**
	 * Builds the popup menu adapter. Each entry has the form "label::tag",
	 * where the tag is the string resource id used to identify the action.
	 *
	 * @return the list adapter
	 */
	private ArrayAdapter<String> createAdapter(String[] strings) {
		// getView ignores convertView and builds a fresh TextView on each call. It splits each
		// entry on "::", so "Go to::123" shows "Go to" and carries tag "123". An entry without
		// "::" has no tokens[1] and throws ArrayIndexOutOfBoundsException.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
																														android.R.layout.simple_list_item_1, strings) {

			public View getView(int position, View convertView, ViewGroup parent) {
				String item = getItem(position);
				String[] tokens = item.split("::");
				String text = tokens[0];
				String tag = tokens[1];

				TextView view = new TextView(ListStyle.this);
				view.setText(text);
				view.setTag(tag);
				view.setTextSize(20);
				view.setPadding(10, 10, 10, 10);
				view.setTextColor(Color.WHITE);

				return view;
			}
		};
		return arrayAdapter;
	}

	/**
	 * menuItems must be filled before this runs, which is why onCreate calls it only after
	 * building that array. Item clicks go to this activity's onItemClick, which reads each row's
	 * tag.
	 */
	public PopupWindow createPopup() {
		PopupWindow popupWindow = new PopupWindow(this);
		ListView listView = new ListView(this);
		listView.setAdapter(createAdapter(menuItems));
		listView.setScrollingCacheEnabled(false);

		listView.setOnItemClickListener(this);

		popupWindow.setFocusable(true);
		popupWindow.setWidth(CalendarStyle.dpToPx(160, this.getResources()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(listView);
		return popupWindow;
	}

	/**
	 * The query covers the whole shown month, from day 1 at 00:00 through the last day at 23:59.
	 * getActualMaximum supplies that last day, for example 29 when month is 1 (February) in a leap
	 * year.
	 */
	void loadEvents() {

		TextView monthChange = monthLabel;
		monthChange.setText(CalendarUtils.getMonthName(month) + " " + year);

		String[] columns = new String[] { EventColumns.TITLE };
		int[] rowIds = new int[] { android.R.id.text1, android.R.id.text2 };

		Calendar c = Calendar.getInstance();
		c.set(year, month, 1);
		int maxDays = c.getActualMaximum(Calendar.DATE);

		String where = EventColumns.STARTDATE + " >= " + (new EventTime(year, month, 1, 0, 0)).toMillis() + " AND " +
				EventColumns.STARTDATE + " <= " + (new EventTime(year, month, maxDays, 23, 59)).toMillis();

		String sortBy = EventColumns.DEFAULT_ORDER;
		// Preference values 1 to 5 pick a sort column. Any other value keeps DEFAULT_ORDER, the
		// same order value 2 gives.
		switch (Preferences.getSortBy(context)) {
			case 1:
				sortBy = EventColumns.STARTDATE + " ASC ";
				break;

			case 2:
				sortBy = EventColumns.DEFAULT_ORDER;
				break;

			case 3:
				sortBy = EventColumns.MODIFIED + " DESC ";
				break;

			case 4:
				sortBy = EventColumns.LOCATION + " ASC ";
				break;

			case 5:
				sortBy = EventColumns.STATUS + " ASC ";
				break;
		}

		// When this preference is on, rows whose status equals 4 are left out of the list.
		if (Preferences.isCompleted(context))
			where += " AND " + EventColumns.STATUS + " != " + 4;

		// managedQuery ties the cursor to the activity lifecycle, so the activity handles closing
		// it rather than this method.
		Cursor cursor = managedQuery(EventColumns.CONTENT_URI, projection, where,
																 null, sortBy);

		TextView text = (TextView)findViewById(R.id.no_event);

		if (cursor.getCount() == 0)
			text.setVisibility(View.VISIBLE);
		else
			text.setVisibility(View.GONE);

		cursor.moveToFirst();

		ListView listView = eventList;

		// Each call builds a new adapter and new listeners on the same ListView, so repeated
		// navigation replaces the list contents instead of appending to them.
		EventCursorAdapter events = new EventCursorAdapter(this, R.layout.list_item,
																									cursor, true, columns, rowIds);
		listView.setAdapter(events);
		listView.setBackgroundColor(Color.rgb(255,255,255));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new EventItemClickListener());
		listView.setOnCreateContextMenuListener(this);
	}

	/**
	 * Sends APPWIDGET_UPDATE with the ids of every WidgetProvider instance, so home-screen widgets
	 * redraw after an event changes here.
	 */
	void updateWidget() {
		Intent i = new Intent(this, WidgetProvider.class);
		i.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager wm = AppWidgetManager.getInstance(this.getApplication());
		ComponentName es = new ComponentName(getApplication(), WidgetProvider.class);
		int[] ids = wm.getAppWidgetIds(es);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		this.sendBroadcast(i);
	}

	public void onClick(View v) {
		// month wraps within 0 to 11. Going back from January (0) gives December (11) of the
		// previous year, and going forward from 11 gives 0 of the next year.
		if (v == prevButton) {
			if (month <= 0) {
				month = 11;
				year -= 1;
			} else
				month -= 1;

			loadEvents();
		}

		if (v == nextButton) {
			if (month >= 11) {
				month = 0;
				year += 1;
			} else
				month += 1;

			loadEvents();
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

			// getIntent().getData() is always set, because onCreate falls back to CONTENT_URI, so
			// the row URI is that base plus the selected row's id.
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);
			Intent nextActivity;

			switch (item.getItemId()) {
				case R.id.context_edit:
					nextActivity = new Intent(getBaseContext(), com.normedor.calndr.AddEvent.class);
					// AddEvent receives the id as a string extra rather than a long.
					nextActivity.putExtra("_id", info.id + "");
					startActivity(nextActivity);
					return true;

				case R.id.context_delete:
					getContentResolver().delete(uri, null, null);
					updateWidget();
					return true;

				default:
					return super.onContextItemSelected(item);
			}
		} catch (ClassCastException e) {
			return false;
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_view);

		final Intent intent = getIntent();
		try {
			// A failure while loading the ad is only logged, so the rest of the screen is still
			// built.
			adLayout = (RelativeLayout) findViewById(R.id.adView);
			AdLoader.load(ListStyle.this, adLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (intent.getData() == null)
			intent.setData(EventColumns.CONTENT_URI);

		context = this;
		calendar = Calendar.getInstance(Locale.getDefault());

		if (month == -1) {
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
			selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
		}

		prevButton = (Button)findViewById(R.id.prevMonth);
		prevButton.setOnClickListener(this);

		monthLabel = (TextView)findViewById(R.id.currentMonth);

		nextButton = (Button)findViewById(R.id.nextMonth);
		nextButton.setOnClickListener(this);

		addButton = (Button)findViewById(R.id.add);
		styleButton = (Button)findViewById(R.id.style);
		eventList = (ListView)findViewById(R.id.event_list);

		// The "date" extra holds epoch milliseconds as a string. It is removed after use, so the
		// onCreate calls made from onResume do not jump back to that month.
		if (intent.hasExtra("date")) {
			EventTime date = new EventTime(Long.parseLong(intent
																											.getStringExtra("date")));
			year = date.getYear();
			month = date.getMonth();
			selectedDay = date.getDay();
			intent.removeExtra("date");
		}

		loadEvents();

		monthLabel.setOnClickListener(new GoToDateClickListener());
		addButton.setOnClickListener(new AddEventClickListener());
		styleButton.setBackgroundResource(R.drawable.grid);
		styleButton.setOnClickListener(new CalendarOpenListener());

		// Apply the selected theme to the header
		CalendarTheme theme = Preferences.getCalendarTheme(this);
		RelativeLayout hookContainer = (RelativeLayout)findViewById(R.id.calendar_hook);
		FrameLayout headerContainer = (FrameLayout) findViewById(R.id.calendar_header);

		// With an emphasized theme the hook view is shown on top of the header. Otherwise it is
		// INVISIBLE, which still takes up layout space, so its height is set to 13dp.
		if (theme.isEmphasized()) {
			hookContainer.setVisibility(View.VISIBLE);
			hookContainer.bringToFront();
		} else {
			hookContainer.setVisibility(View.INVISIBLE);
			hookContainer.getLayoutParams().height = (int)TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources()
					.getDisplayMetrics());
		}

		headerContainer.setBackgroundResource(theme.selectedBackground());
		prevButton.setBackgroundResource(theme.prevIcon());
		nextButton.setBackgroundResource(theme.nextIcon());
		monthLabel.setTextColor(theme.selectedTextColor());

		// Popup entries: "label::string resource id"
		ArrayList<String> popupItems = new ArrayList<String>();
		// Each tag is an R.string id turned into text. onItemClick parses it back to an int and
		// matches it against the same ids.
		popupItems.add(getString(R.string.current_month) + "::" + R.string.current_month);
		popupItems.add(getString(R.string.go_to) + "::" + R.string.go_to);
		popupItems.add(getString(R.string.templates) + "::" + R.string.templates);
		popupItems.add(getString(R.string.search) + "::" + R.string.search);
		popupItems.add(getString(R.string.export) + "::" + R.string.export);
		popupItems.add(getString(R.string.menu_preferences) + "::" + R.string.menu_preferences);

		menuItems = new String[popupItems.size()];
		popupItems.toArray(menuItems);

		morePopup = createPopup();
		final TextView gridList = (TextView)findViewById(R.id.more);
		gridList.setVisibility(TextView.VISIBLE);
		gridList.setOnClickListener(new MoreMenuClickListener());

		// The ad controller is created by MainActivity and held in a static field, so it is null
		// when that screen has not run in this process.
		if (MainActivity.getHelperInstance() != null)
			MainActivity.getHelperInstance().show();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent nextActivity;
		EventTime now;

		switch (item.getItemId()) {
			case R.id.menu_add_event:
				// The new event defaults to the first day of the shown month at 00:00, with the
				// millis passed as a string.
				EventTime thisDay = new EventTime(year, month, 1, 0, 0);
				nextActivity = new Intent(getBaseContext(), com.normedor.calndr.AddEvent.class);
				nextActivity.putExtra("date", thisDay.toMillis() + "");
				startActivity(nextActivity);
				return true;

			case R.id.menu_today:
				// Only month and year change here; selectedDay keeps its old value.
				now = new EventTime();
				year = now.getYear();
				month = now.getMonth();
				loadEvents();
				return true;

			case R.id.menu_goto:
				new DatePickerDialog(context, dateListener, year, month, 1).show();
				return true;

			case R.id.menu_templates:
				nextActivity = new Intent(this, com.normedor.calndr.Templates.class);
				startActivity(nextActivity);
				return true;

			case R.id.menu_search:
				nextActivity = new Intent(this, com.normedor.calndr.Search.class);
				startActivity(nextActivity);
				return true;

			case R.id.menu_export:
				nextActivity = new Intent(this, com.normedor.calndr.Export.class);
				startActivity(nextActivity);
				return true;

			case R.id.menu_preferences:
				nextActivity = new Intent(this, com.normedor.calndr.Preferences.class);
				startActivity(nextActivity);
				return true;

			// Closes only this activity. The item is offered only when a password is stored, as
			// set in onPrepareOptionsMenu.
			case R.id.menu_lock:
				this.finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and inflated again each time it opens, so the lock item's visibility
		// follows the current password setting.
		menu.clear();

		getMenuInflater().inflate(R.menu.main_options_menu, menu);

		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
													new ComponentName(this, ListStyle.class), null, intent, 0, null);

		boolean protect = Preferences.getPassword(this.getBaseContext()) != null;
		MenuItem secureItem = menu.findItem(R.id.menu_lock);
		secureItem.setEnabled(protect);
		secureItem.setVisible(protect);

		return super.onPrepareOptionsMenu(menu);
	}

	protected void onResume() {
		super.onResume();
		// Each resume reruns the whole onCreate, which rebuilds the views and the popup and
		// reloads events. The "date" extra is applied once, so the shown month is kept.
		onCreate(null);
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
																	ContextMenu.ContextMenuInfo menuInfo) {
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

			MenuInflater inf = getMenuInflater();
			inf.inflate(R.menu.list_context_menu, menu);

			// Add extra menu items for other apps that might want to edit this
			// selection
			Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(),
																														Integer.toString((int)info.id)));
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
														new ComponentName(this, ListStyle.class), null, intent, 0, null);
		} catch (ClassCastException e) {
		}
	}

	/*
	 * Inner classes
	 */

	class GoToDateClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// The picker opens on day 1 of the shown month, whatever day was chosen before.
			new DatePickerDialog(context, dateListener, year, month, 1).show();
		}

	}

	class AddEventClickListener implements View.OnClickListener {

		public void onClick(View v) {

			EventTime thisDay = new EventTime(year, month, 1, 0, 0);

			Intent nextActivity = new Intent(getBaseContext(), com.normedor.calndr.AddEvent.class);
			nextActivity.putExtra("date", thisDay.toMillis() + "");
			startActivity(nextActivity);
		}
	}

	class DateSetListener implements DatePickerDialog.OnDateSetListener {
		/**
		 * The chosen day d is ignored, and selectedDay is left unchanged.
		 */
		public void onDateSet(DatePicker view, int y, int m, int d) {
			year = y;
			month = m;
			loadEvents();
		}
	}

	class CalendarOpenListener implements View.OnClickListener {

		public void onClick(View v) {

			// selectedDay is set only in onCreate, from today or the "date" extra. After month
			// navigation, the grid view therefore opens on that day number in the shown month.
			EventTime thisDay = new EventTime(year, month, selectedDay, 0, 0);

			Intent nextActivity = new Intent(getBaseContext(),
																			 com.normedor.calndr.CalendarStyle.class);
			nextActivity.putExtra("date", thisDay.toMillis() + "");
			startActivity(nextActivity);
			// finish() removes this list screen, so the grid view replaces it instead of stacking
			// above it.
			finish();
		}
	}

	class EventItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView parent, View view, int position, long id) {

			Intent nextActivity = new Intent(getBaseContext(), com.normedor.calndr.AddEvent.class);
			nextActivity.putExtra("_id", id + "");
			startActivity(nextActivity);

		}
	}

	/**
	 * The popup is dismissed before the action runs. The row's tag string is parsed back to the
	 * R.string id it was built from, and any id without a case does nothing.
	 */
	public void onItemClick(AdapterView<?> av, View v, int pos, long tagId) {
		Activity owner = (Activity) v.getContext();

		Animation animation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
		animation.setDuration(10);
		v.startAnimation(animation);

		ListStyle ps = (ListStyle) owner;
		ps.morePopup.dismiss();

		TextView tv = (TextView) v;
		switch(Integer.parseInt(tv.getTag().toString()))
		{
			case R.string.current_month:
				EventTime nowEntry = new EventTime();
				year = nowEntry.getYear();
				month = nowEntry.getMonth();
				loadEvents();
				break;

			case R.string.export:
				startActivity(new Intent(this, Export.class));
				break;

			case R.string.go_to:
				new DatePickerDialog(context, dateListener, year, month, 1).show();
				break;

			case R.string.menu_preferences:
				startActivity(new Intent(this, Preferences.class));
				break;

			case R.string.search:
				startActivity(new Intent(this, Search.class));
				break;

			case R.string.templates:
				startActivity(new Intent(this, Templates.class));
				break;

			default:
				break;
		}
	}

	class MoreMenuClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Opens the popup just below the "more" view, shifted one pixel to the left.
			morePopup.showAsDropDown(v, -1, 0);
		}
	}
}
