/*
 * Shows a month grid of days with the selected day's events listed beneath it, and lets the user
 * add, edit, delete and search events from here. The year, month and day fields hold the selected
 * date. Every way of navigating sets them and then calls refreshCalendar: the arrow buttons, the
 * date picker, tapping a day, the popup menu and the options menu. refreshCalendar rebuilds the
 * grid adapter and month label, then loadEvents queries the event content provider for that day.
 * Dates go to and from AddEvent and ListStyle as a millisecond string in the "date" extra.
 */
package com.normedor.calndr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normedor.calndr.db.EventColumns;
import com.normedor.calndr.db.EventTime;
import com.normedor.calndr.helper.AdLoader;
import com.normedor.calndr.x.CalendarTheme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalendarStyle extends Activity implements OnClickListener,OnItemClickListener {
	Context context;
	private Calendar calendar;
	/**
	 * Day of month. It stays -1 only until onCreate fills in today's date.
	 */
	private int day=-1;
	private GridView calendarGrid,dayNamesGrid;
	private Button prevButton,nextButton;
	private TextView monthLabel;
	Button addButton,styleButton;
	ListView eventList;
	PopupWindow menuPopup;
	private DayAdapter dayAdapter;
	/**
	 * One listener is shared by the month-label picker, the popup's go-to entry and the
	 * options-menu go-to item, so all three update the date the same way.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener=new DateSetHandler();
	/**
	 * The month is 0-based as in java.util.Calendar, so 0 is January and 11 is December. The -1
	 * sentinel lets onCreate tell a first start from a later call that must keep the navigated
	 * date.
	 */
	private int month=-1,year=-1;
    String[] menuItems;
    RelativeLayout  adLayout;
	/**
	 * Column list for the loadEvents query. "_id" is included because Android cursor adapters
	 * require an _id column.
	 */
	public static final String[] projection=new String[]{
		"_id",
		EventColumns.TITLE,
		EventColumns.START_TIME,
		EventColumns.CATEGORY,
		EventColumns.END_TIME,
		EventColumns.CREATED,
		EventColumns.STATUS,
		EventColumns.LOCATION,
		EventColumns.DESCRIPTION,
		EventColumns.REMINDER,
		EventColumns.PRIORITY,
		EventColumns.DATE,
		EventColumns.REMIND_ENABLED
	};
	
	public static int dpToPx(int dp,Resources r){
		// Converts dp to pixels, adding 0.5 before truncating so the result rounds to the nearest
		// pixel. For example, 160 dp at density 1.5 gives 240.5, which becomes 240.
		return (int) (dp*r.getDisplayMetrics().density + 0.5f);
	}
	
	private ArrayAdapter<String> createMenuAdapter(String[] menuItems) {
		return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,menuItems){
			@Override
			public View getView(final int position,View convertView,ViewGroup parent){
				// Each item must contain "::", or o[1] throws. The label part is displayed, and
				// the resource-id part is kept as the view tag for onItemClick to parse.
				final String[] o=getItem(position).split("::");
				String title=o[0];
				String rid=o[1];
				final TextView textView=new TextView(CalendarStyle.this);
				textView.setText(title);
				textView.setTag(rid);
				textView.setTextSize(20);
				textView.setPadding(10, 10, 10, 10);
				textView.setTextColor(Color.WHITE);
				return textView;
			}
		};
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_view);
		Intent intent=getIntent();
       try {
    	   adLayout = (RelativeLayout)findViewById(R.id.adView);
   		   AdLoader.load(this, adLayout);
       } catch (Exception e) {
   		   e.printStackTrace();
   	    }
  
		// Without incoming data the provider URI is used as the base. The context menu later
		// appends row ids to it to address single events.
		if(intent.getData()==null) intent.setData(EventColumns.CONTENT_URI);
context=this;
		calendar=Calendar.getInstance(Locale.getDefault());
		// Only fills in today when no date is set yet, so a repeated onCreate keeps the month the
		// user navigated to.
		if(month==-1){
			month=calendar.get(Calendar.MONTH);
			year=calendar.get(Calendar.YEAR);
			day=calendar.get(Calendar.DAY_OF_MONTH);
		}
		prevButton=(Button)findViewById(R.id.prevMonth);
		prevButton.setOnClickListener(this);
		monthLabel=(TextView)findViewById(R.id.currentMonth);
		nextButton=(Button)findViewById(R.id.nextMonth);
		nextButton.setOnClickListener(this);		
		calendarGrid=(GridView)findViewById(R.id.calendar);
		dayNamesGrid=(GridView)findViewById(R.id.calendar_day_names);
		dayNamesGrid.setAdapter(new DayNamesAdapter(context,R.id.day));
		addButton=(Button)findViewById(R.id.add);
		styleButton=(Button)findViewById(R.id.style);
		eventList=(ListView)findViewById(R.id.event_list);
		if(intent.hasExtra("date")){
			// The extra holds epoch milliseconds as a string, as written by the listeners below.
			// Removing it afterwards stops a later onCreate from jumping back to that date.
			EventTime time=new EventTime(Long.parseLong(intent.getStringExtra("date")));
			year=time.getYear();
			month=time.getMonth();
			day=time.getDay();
			intent.removeExtra("date");
		}
		// Runs only after calendarGrid, monthLabel and eventList are looked up, because
		// refreshCalendar writes to all three.
		refreshCalendar();
		
		monthLabel.setOnClickListener(new ShowDatePickerListener());
		calendarGrid.setOnItemLongClickListener(new DayLongClickListener());
		calendarGrid.setOnItemClickListener(new DayClickListener());
		addButton.setOnClickListener(new AddEventListener());
		styleButton.setBackgroundResource(R.drawable.list);
		styleButton.setOnClickListener(new OpenListStyleListener());
		CalendarTheme theme=Preferences.getCalendarTheme(context);
		RelativeLayout calendarHook=(RelativeLayout)findViewById(R.id.calendar_hook);
		FrameLayout header=(FrameLayout)findViewById(R.id.calendar_header);
		GridView dayNames=(GridView)findViewById(R.id.calendar_day_names);
		GridView grid=(GridView)findViewById(R.id.calendar);
		// Emphasized themes show the hook view above the others. Otherwise it is hidden but still
		// takes 13 dp of height in the layout.
		if(theme.isEmphasized()){
			calendarHook.setVisibility(View.VISIBLE);
			calendarHook.bringToFront();
		}else{
			calendarHook.setVisibility(View.INVISIBLE);
			calendarHook.getLayoutParams().height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,13,context.getResources().getDisplayMetrics());
		}
		dayNames.setBackgroundResource(theme.headerBackground());
		header.setBackgroundResource(theme.selectedBackground());
		if(theme.hasOutline()) grid.setPadding(theme.paddingPx(),theme.paddingPx(),theme.paddingPx(),theme.paddingPx());
		if(theme.hasTitleBar()) grid.setBackgroundColor(theme.backgroundColor());
		grid.setBackgroundColor(theme.backgroundColor());
		prevButton.setBackgroundResource(theme.prevIcon());
		nextButton.setBackgroundResource(theme.nextIcon());
		monthLabel.setTextColor(theme.selectedTextColor());
		// Splits the screen width into seven equal columns with integer division. For example,
		// 1080 px gives 154 px per column, and 2 px are left over.
		int columnWidth=getWindowManager().getDefaultDisplay().getWidth()/7;
		dayNames.setColumnWidth(columnWidth);
		grid.setColumnWidth(columnWidth);
		// Each entry is "label::string resource id"
List<String> items = new ArrayList<String>();
	    items.add(getString(R.string.today)+"::"+R.string.today);
		items.add(getString(R.string.go_to)+"::"+R.string.go_to);
		items.add(getString(R.string.templates)+"::"+R.string.templates);
		items.add(getString(R.string.search)+"::"+R.string.search);
		items.add(getString(R.string.export)+"::"+R.string.export);
		items.add(getString(R.string.menu_preferences)+"::"+R.string.menu_preferences);
		menuItems = new String[items.size()];
		items.toArray(menuItems);
	    
	    // Must come after menuItems is filled, because createMenuPopup builds its adapter from
	    // that field.
	    menuPopup = createMenuPopup();	
		final TextView menuBtn = (TextView) findViewById(R.id.more);
		menuBtn.setVisibility(View.VISIBLE);
		menuBtn.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				menuPopup.showAsDropDown(v, -1, 0);
			}
		});
		
		
		// Asks the shared helper to reload if MainActivity has created one.
		if(MainActivity.getHelperInstance()!=null)
			MainActivity.getHelperInstance().reload();
	}
	

	protected void onResume(){
		super.onResume();
		// Re-runs the whole setup on every resume, so theme changes and edited events show up
		// after returning from another screen. The month guard in onCreate keeps the navigated
		// date, and the "date" extra is removed once applied.
		onCreate(null);
	}
	public PopupWindow createMenuPopup() {
		// The popup is made focusable so it receives key and touch focus while shown. Its width is
		// fixed at 160 dp and its height wraps the list.
		PopupWindow popup = new PopupWindow(this);

		ListView listView = new ListView(this);
		listView.setAdapter(createMenuAdapter(menuItems));
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(this);
		popup.setFocusable(true);
		popup.setWidth(dpToPx(160, getResources()));
		popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popup.setContentView(listView);
		return popup;
	}
	private void refreshCalendar(){
		// A new adapter is built on each refresh from the current year, month and day. The shared
		// Calendar is also set to that date.
		dayAdapter=new DayAdapter(context,R.id.day,month,year,day);
		calendar.set(year, month, day);
		dayAdapter.notifyDataSetChanged();
		calendarGrid.setAdapter(dayAdapter);
		monthLabel.setText(CalendarUtils.getMonthName(month)+" "+year);
		// A failing event query is caught and shown as a toast, so the grid still displays.
		try{
		loadEvents();
		}catch(Exception e){
			Toast.makeText(context, "Couldn't load data", Toast.LENGTH_SHORT).show();
		}

	}
	@Override
	public void onClick(View v){
		if(v==prevButton){
			// Going back from month 0 wraps to month 11 of the previous year. The day value is
			// carried over unchanged.
			if(this.month<=0){
				this.month=11;
				this.year--;
			}else{
				this.month--;
			}
			refreshCalendar();
		}
		if(v==nextButton){
			// Going forward from month 11 wraps to month 0 of the next year.
			if(this.month>=11){
				this.month=0;
				this.year++;
			}else{
				this.month++;
			}
			refreshCalendar();
		}
	}
	class ShowDatePickerListener implements OnClickListener{
		public void onClick(View v){
			DatePickerDialog datePickerDialog=new DatePickerDialog(context,
				dateSetListener,year,month,day);
			datePickerDialog.show();
		}
	}
	class DayClickListener implements OnItemClickListener{
		public void onItemClick(AdapterView<?> parent,View v,int position,long id){
			// Cells without a tag are ignored. A tag is read as three dash-separated numbers in
			// the order day, month, year.
			if(v.getTag()==null) return;
			String dateString=v.getTag().toString();
			if(dateString=="") return;
			String dateArray[] = dateString.split("-");
			day=Integer.parseInt(dateArray[0]);
			month=Integer.parseInt(dateArray[1]);
			year=Integer.parseInt(dateArray[2]);
			refreshCalendar();
		}
	}
	class DayLongClickListener implements OnItemLongClickListener{
		@SuppressLint("WrongConstant")
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Selects the pressed day, as a short click does, and then opens AddEvent with that
			// day at 00:00 as the "date" extra.
			String dateString=null;
			if(view.getTag()==null) return true;
			dateString=view.getTag().toString();
			if(dateString=="") return false;
			String dateArray[] = dateString.split("-");
			day=Integer.parseInt(dateArray[0]);
			month=Integer.parseInt(dateArray[1]);
			year=Integer.parseInt(dateArray[2]);
			EventTime time=new EventTime(year,month,day,0,0);
			Intent intent=new Intent(context,AddEvent.class);
			intent.putExtra("date", time.toMillis()+"");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// Refreshes so the grid and event list show the newly selected day behind the opened
			// editor.
			refreshCalendar();
			return false;
		}
	}
	class DateSetHandler implements
		DatePickerDialog.OnDateSetListener{
		/**
		 * DatePicker reports a 0-based month, which matches the month field directly.
		 */
		public void onDateSet(DatePicker view,int year,int monthOfYear,int dayOfMonth){
			CalendarStyle.this.year=year;
			CalendarStyle.this.month=monthOfYear;
			CalendarStyle.this.day=dayOfMonth;
			refreshCalendar();
		}
	}
	class AddEventListener implements OnClickListener{
		public void onClick(View v){
			// A new event defaults to the selected day at 00:00.
			EventTime time=new EventTime(year,month,day,0,0);
			Intent intent=new Intent(getBaseContext(),AddEvent.class);
			intent.putExtra("date", time.toMillis()+"");
			startActivity(intent);
		}
	}
	class OpenListStyleListener implements OnClickListener{
		public void onClick(View v){
			EventTime time=new EventTime(year,month,day,0,0);
			// Passes the selected day to the list view and finishes this activity, so the two
			// views replace each other instead of stacking up.
			Intent intent=new Intent(getBaseContext(),ListStyle.class);
			intent.putExtra("date",time.toMillis()+"");
			startActivity(intent);
			finish();
		}
	}
	public boolean onOptionsItemSelected(MenuItem item){
		EventTime time;
		Intent intent;
		switch (item.getItemId()){
		case R.id.menu_add_event:
			// The add item from the options menu uses day 1 of the shown month, not the selected
			// day.
			time=new EventTime(year,month,1,0,0);
			intent=new Intent(getBaseContext(),AddEvent.class);
			intent.putExtra("date", time.toMillis()+"");
			startActivity(intent);
			return true;
		case R.id.menu_search:
			intent=new Intent(this,Search.class);
			startActivity(intent);
			return true;
		case R.id.menu_templates:
			intent=new Intent(this,Templates.class);
			startActivity(intent);
			return true;
		case R.id.menu_goto:
			new DatePickerDialog(context,dateSetListener,year,month,day).show();
			return true;
		case R.id.menu_today:
			time=new EventTime();
			year=time.getYear();
			month=time.getMonth();
			day=time.getDay();
			refreshCalendar();
			return true;
		case R.id.menu_export:
			intent=new Intent(this,Export.class);
			startActivity(intent);
			return true;
		case R.id.menu_preferences:
			intent=new Intent(this,Preferences.class);
			startActivity(intent);
			return true;
		// Finishes the activity. onPrepareOptionsMenu shows this item only when a password is set.
		case R.id.menu_lock:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	public boolean onPrepareOptionsMenu(Menu menu){
		// The menu is cleared and inflated again each time it opens, so the lock item's visibility
		// follows the current password setting.
		menu.clear();
		getMenuInflater().inflate(R.menu.main_options_menu, menu);
		// Adds entries from other activities that offer alternative actions on this screen's data
		// URI.
		Intent intent=new Intent(null,getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0,0,new ComponentName(this,CalendarStyle.class),null,intent,0,null);
		if(Preferences.getPassword(getBaseContext())==null){
			MenuItem item=menu.findItem(R.id.menu_lock);
			item.setEnabled(false);
			item.setVisible(false);
		}else{
			MenuItem item=menu.findItem(R.id.menu_lock);
			item.setEnabled(true);
			item.setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	public boolean onContextItemSelected(MenuItem item){
		try{
			AdapterContextMenuInfo info=(AdapterContextMenuInfo)item.getMenuInfo();
			// Builds the single-event URI from the base data URI and the long-pressed row id.
			Uri uri=ContentUris.withAppendedId(getIntent().getData(),info.id);
			Intent intent;
			switch(item.getItemId()){
			case R.id.context_delete:
				getContentResolver().delete(uri,null,null);
				// Widgets are told to redraw, because a deleted event may still be shown on the
				// home screen.
				updateWidgets();
				return true;
			case R.id.context_edit:
				intent=new Intent(getBaseContext(),AddEvent.class);
				intent.putExtra("_id",info.id+"");
				startActivity(intent);
				return true;
			}
			return super.onContextItemSelected(item);
		}catch(ClassCastException e){
			return false;
		}
	}
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setMessage("Are you sure you want to exit?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CalendarStyle.this.finish();
					}
				})
				.setNegativeButton("No", null)
				.show();
	}
	public void onCreateContextMenu(ContextMenu menu,View view,ContextMenuInfo menuInfo){
		try{
			AdapterContextMenuInfo info=(AdapterContextMenuInfo)menuInfo;
			getMenuInflater().inflate(R.menu.list_context_menu,menu);
			// Uses the same row-URI scheme as onContextItemSelected, with the id narrowed to int.
			Intent intent=new Intent(null,Uri.withAppendedPath(getIntent().getData(),Integer.toString((int)info.id)));
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE,0,0,new ComponentName(this,CalendarStyle.class),null,intent,0,null);
		}catch(ClassCastException e){
			return;
		}
	}
	void loadEvents(){
		String[] fields=new String[]{
			EventColumns.TITLE
		};
		int[] ids=new int[]{
			android.R.id.text1,
			android.R.id.text2
		};
		// Selects events whose start time falls between 00:00 and 23:59 of the selected day,
		// inclusive, compared as epoch milliseconds.
		String selecting=EventColumns.START_TIME+" >= "+new EventTime(year,month,day,0, 0).toMillis()+" AND "+
		EventColumns.START_TIME+" <= "+new EventTime(year,month,day,23,59).toMillis();
		String sortOrder = 
			EventColumns.DEFAULT_SORT_ORDER;
			// Preference values 3 to 5 choose another order. Values 1, 2 and any other value keep
			// the default order.
			switch(Preferences.getSortBy(context)){
			case(1):
				sortOrder=EventColumns.DEFAULT_SORT_ORDER;
				break;
			case(2): 
				sortOrder=EventColumns.DEFAULT_SORT_ORDER;
				break;
			case(3): 
				sortOrder=EventColumns.CREATED+" DESC ";
				break;
			case(4): 
				sortOrder=EventColumns.CATEGORY+" ASC ";
				break;
			case(5):
				sortOrder=EventColumns.STATUS+" ASC ";
				break;
		}
			if(Preferences.isCompleted(context)){
				// When the preference is on, rows whose status equals 4 are left out.
				selecting += " AND "+EventColumns.STATUS+" != "+4;
			}
			// managedQuery ties the cursor's lifecycle to this activity, so the cursor is not
			// closed here.
			Cursor cur = managedQuery(EventColumns.CONTENT_URI,projection,selecting,null,sortOrder);
			
			
			final TextView note = (TextView)findViewById(R.id.no_event);
			  // The no-event note is shown only for an empty result and hidden otherwise.
			  if (cur.getCount() == 0) {
			  note.setVisibility(View.VISIBLE);
			  } else {
			  note.setVisibility(View.GONE);
			  }
	
			
			cur.moveToFirst();
		EventCursorAdapter adapter=new EventCursorAdapter(this,R.layout.list_item,cur,false,fields,ids);
		eventList.setAdapter(adapter);
		eventList.setBackgroundColor(Color.rgb(255, 255, 255));
		eventList.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		eventList.setDividerHeight(1);
		eventList.setOnItemClickListener(new OnItemClickListener(){
			// The row id is passed as a string "_id" extra, which opens AddEvent on the existing
			// event.
			public void onItemClick(AdapterView parent,View v,int position,long id){
				Intent intent=new Intent(getBaseContext(),AddEvent.class);
				intent.putExtra("_id", id+"");
				startActivity(intent);
			}
		});
		// Registering the activity routes long presses on event rows to onCreateContextMenu.
		eventList.setOnCreateContextMenuListener(this);
	}
	void updateWidgets(){
		Intent intent=new Intent(this,WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Collects every placed instance of WidgetProvider, so the update broadcast refreshes all
		// of them together.
		int[] ids=AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(),WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int pos, long l) {
		// Handles taps in the popup menu. The view's context is cast back to this activity to
		// reach its popup.
		CalendarStyle activity=(CalendarStyle)v.getContext();
		
    	Animation a = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
    	// A 10 ms fade gives brief feedback before the popup is dismissed.
    	a.setDuration(10);
    	v.startAnimation(a); 
    	activity.menuPopup.dismiss();
    	
		final String tag = ((TextView)v).getTag().toString();
		// The tag is the string resource id stored by createMenuAdapter. Parsing it back to int
		// lets the switch match the R.string constants used to build the items.
		final int row = Integer.parseInt(tag);
		switch(row){
			// Resets the selection to the current date and refreshes, as the options-menu today
			// item does.
			case R.string.today:
				EventTime time=new EventTime();
				year=time.getYear();
				month=time.getMonth();
				day=time.getDay();
				refreshCalendar();
				break;
			case R.string.templates:
				startActivity(new Intent(this, Templates.class));
				break;
			case R.string.go_to:
				DatePickerDialog datePickerDialog=new DatePickerDialog(context,
						dateSetListener,year,month,day);
					datePickerDialog.show();
				break;
			case R.string.search:
				startActivity(new Intent(this, Search.class));
				break;
			case R.string.export:
				startActivity(new Intent(this, Export.class));
				break;
			case R.string.menu_preferences:
				startActivity(new Intent(this, Preferences.class));
				break;
				
		}
	
	}

}
