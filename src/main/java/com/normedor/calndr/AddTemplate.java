/*
 * Lets the user create or edit a template record stored through the events content provider. A
 * record holds a title, one date, a start and end time on that date, a priority, a status and a
 * description. onCreate fills the form with defaults, or with a row's values when an "_id" extra
 * matches one, which also switches the screen to edit mode. The picker callbacks write into the
 * shared year/month/day and hour/minute fields and refresh the matching text field. Saving reads
 * those fields and the spinners, maps the labels to stored integers, then inserts or updates and
 * closes only on success; edit mode adds an overflow popup that deletes the same row.
 */
package com.normedor.calndr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.normedor.calndr.db.EventTime;
import com.normedor.calndr.db.EventsContract;
import com.normedor.calndr.helper.AdLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddTemplate extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Used by the dialogs and toasts created inside the inner listener classes; it is assigned in
	 * onCreate, so no listener may run before onCreate has finished.
	 */
	Context context;
	
	/**
	 * These three picker callbacks are created once and shared by every dialog that the click
	 * listeners open.
	 */
	private DateSetListener dateSetListener = new DateSetListener();
	private StartTimeSetListener startTimeSetListener = new StartTimeSetListener();
	private EndTimeSetListener endTimeSetListener = new EndTimeSetListener();
	 
	/**
	 * True only when onCreate found a row for the "_id" extra; it selects update over insert on
	 * save and enables the delete menu.
	 */
	boolean isEditing;
	/**
	 * Row id of the loaded record, appended to the intent's data URI for both update and delete;
	 * it stays 0 when nothing was loaded.
	 */
	long eventId;

	private Resources resources;
	
	RelativeLayout adContainer;
	
	EditText titleField;
	EditText eventDateField;
	EditText startTimeField;
	EditText endTimeField;
	EditText descriptionField;

	Button cancelButton;
	Button saveButton;
	
	Spinner prioritySpinner;
	Spinner statusSpinner;
	
	/**
	 * Shared form state, written by onCreate and the picker callbacks and read on save; month is
	 * zero-based, as produced by Calendar.MONTH and expected by DatePickerDialog.
	 */
	int year;
	int month;
	int day;
	int startHour;
	int startMinute;
	int endHour;
	int endMinute;

	/**
	 * Popup entries are encoded as "label::resourceId"; createMenuAdapter splits them for display
	 * and onItemClick parses the id back.
	 */
	String[] menuItems;
	PopupWindow popupMenu;
	
    @SuppressLint("ResourceType")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        setContentView(R.layout.add_event);
       
        Intent intent = getIntent();
        // The later query, update and delete all build on the intent's data URI, so a missing URI
        // falls back to the contract's content URI.
        if (intent.getData() == null) {
            intent.setData(EventsContract.CONTENT_URI);
        }
         
        // An ad loading failure is only logged, so the form still opens without the ad.
        try{
        	adContainer = (RelativeLayout) findViewById(R.id.adView);
	   		AdLoader.load(this, adContainer);

        } catch (Exception ex) { ex.printStackTrace(); } 
        
    	
    	TextView title = (TextView) findViewById(R.id.title);
    	title.setText(R.string.templates);
    	
    	this.context = this;
    	this.resources = getResources();
    	
		Button menuButton = (Button) findViewById(R.id.style);
		// Hides both header controls; the add view is reused further down as the overflow button
		// when a row is being edited.
		findViewById(R.id.add).setVisibility(View.GONE);
		menuButton.setVisibility(View.GONE);
		
		
        titleField = (EditText) findViewById(R.id.event_title);
        eventDateField = (EditText) findViewById(R.id.event_date);
        startTimeField = (EditText) findViewById(R.id.start_time);
        endTimeField = (EditText) findViewById(R.id.end_time);
        descriptionField = (EditText) findViewById(R.id.description);
        
        saveButton = (Button) findViewById(R.id.save);
        cancelButton = (Button) findViewById(R.id.cancel);
      
        // The default date is today; it is replaced below by a stored row or by a "date" extra.
        Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH);
		day = now.get(Calendar.DATE);
		
		prioritySpinner = (Spinner) findViewById(R.id.priority);
		ArrayList<String> priorityList = new ArrayList<String>();
		priorityList.add(resources.getString(R.string.priority_high));
		priorityList.add(resources.getString(R.string.priority_normal));
		priorityList.add(resources.getString(R.string.priority_low));

		// Colors each drop-down row by its position, so the order of priorityList (high, normal,
		// low) must match these three color branches.
		ArrayAdapter<String> priorityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, priorityList){

		    @Override
		    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		        View mView = super.getDropDownView(position, convertView, parent);
		         
		        CheckedTextView mTextView = (CheckedTextView) mView;
		        if (mTextView == null) {
		            return mView;
		        }

		        if (position == 0) {
		           mTextView.setTextColor(resources.getColor(R.color.priority_high));
		        }
		        else if (position == 1) {
		           mTextView.setTextColor(resources.getColor(R.color.priority_normal));
		        }
		        else if (position == 2) {
		            mTextView.setTextColor(resources.getColor(R.color.priority_low));
		         }
		        
		        
		        return mTextView;
		    }
		};
		priorityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		prioritySpinner.setAdapter(priorityAdapter);
		// Index 1 selects normal priority as the default for a new template.
		prioritySpinner.setSelection(1);

		statusSpinner = (Spinner) findViewById(R.id.task_status);
		ArrayList<String> statusList = new ArrayList<String>();
		statusList.add(resources.getString(R.string.status_not_started));
		statusList.add(resources.getString(R.string.status_started));
		statusList.add(resources.getString(R.string.status_waiting));
		statusList.add(resources.getString(R.string.status_completed));
		ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, statusList);        
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(statusAdapter);
		statusSpinner.setSelection(0);
		
		// New templates default to 8:00 to 22:00 on the chosen day.
		startHour = 8;
		startMinute = 0;
		endHour = 22;
		endMinute = 0;
        
        if (intent.hasExtra("_id")) {
        	// Managed cursor filtered by the id string from the extra; if no row matches, the form
        	// stays in create mode with its defaults, and a later save inserts a new row.
        	Cursor cursor = managedQuery(getIntent().getData(), Templates.PROJECTION,  "_id = ?", new String[] { getIntent().getStringExtra("_id") }, EventsContract.DEFAULT_SORT_ORDER);                                                                                  
 	        if(cursor.getCount() > 0){
 	        	cursor.moveToFirst();
	        	isEditing = true;
	        	eventId = cursor.getLong(cursor.getColumnIndex("_id"));
	        	titleField.setText(cursor.getString(cursor.getColumnIndex(EventsContract.TITLE)));
	        	EventTime eventDate = new EventTime(cursor.getLong(cursor.getColumnIndex(EventsContract.EVENT_DATE)));
	        	EventTime startTime = new EventTime(cursor.getLong(cursor.getColumnIndex(EventsContract.START_TIME)));
	    		EventTime endTime = new EventTime(cursor.getLong(cursor.getColumnIndex(EventsContract.END_TIME)));
	    		
	    		year = eventDate.getYear();
	    		month = eventDate.getMonth();
	    		day = eventDate.getDay();
	    		startHour = startTime.getHour();
	    		startMinute = startTime.getMinute();
	    		endHour = endTime.getHour();
	    		endMinute = endTime.getMinute();
	    		
	    		int priority = cursor.getInt(cursor.getColumnIndex(EventsContract.PRIORITY));
	    		int status = cursor.getInt(cursor.getColumnIndex(EventsContract.STATUS));
	    		
	    		// Stored priority 3, 2 and 1 map to spinner index 0 (high), 1 (normal) and 2
	    		// (low); any other value shows normal, mirroring the mapping used when saving.
	    		if(priority == 3){
	    			prioritySpinner.setSelection(0);
	    		} else if(priority == 2){
	    			prioritySpinner.setSelection(1);
	    		} else if(priority == 1){
	    			prioritySpinner.setSelection(2);
	    		} else{
	    			prioritySpinner.setSelection(1);
	    		}
	    		
	    		// Stored status 1 to 4 maps to spinner indexes 0 to 3; any other value shows the
	    		// first status.
	    		if(status == 1){
	    			statusSpinner.setSelection(0);
	    		} else if(status == 2){
	    			statusSpinner.setSelection(1);
	    		}else if(status == 3){
	    			statusSpinner.setSelection(2);
	    		}else if(status == 4){
	    			statusSpinner.setSelection(3);
	    		}else{
	    			statusSpinner.setSelection(0);
	    		}
	    		
	    		
	        	descriptionField.setText(cursor.getString(cursor.getColumnIndex(EventsContract.DESCRIPTION)));
	        	saveButton.setText(resources.getString(R.string.update));
 	        }	
        } 
         
        // Runs after the edit load, so a "date" extra replaces the stored date but keeps the
        // stored times; the extra must be a numeric millisecond string, or parseLong throws.
        if (intent.hasExtra("date")) {
            EventTime time = new EventTime(Long.parseLong(intent.getStringExtra("date")));
            year = time.getYear();
            month = time.getMonth();
            day = time.getDay();
        }
        
        eventDateField.setOnClickListener(new DateClickListener());
        startTimeField.setOnClickListener(new StartTimeClickListener());
        endTimeField.setOnClickListener(new EndTimeClickListener());
        
        saveButton.setOnClickListener(new SaveListener());
        cancelButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        
        findViewById(R.id.template).setVisibility(View.GONE);
        
        // The text fields are filled only after every source of date and time (defaults, stored
        // row, extra) has been applied.
        updateDateText();
        updateStartTimeText();
        updateEndTimeText();
        
        // The delete menu is built only for a loaded row, so onItemClick always works with a real
        // eventId.
        if(isEditing){
			List<String> menuItems = new ArrayList<String>();
			// the part after "::" is the string resource id of the menu entry
			menuItems.add(getString(R.string.menu_delete) + "::" + R.string.menu_delete);
								
			this.menuItems = new String[menuItems.size()];
			menuItems.toArray(this.menuItems);
			
			popupMenu = createPopupMenu();
					
			TextView menu = (TextView) findViewById(R.id.add);
			menu.setBackgroundResource(R.drawable.ic_action_overflow);
			menu.setVisibility(View.VISIBLE);
			
			menu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					popupMenu.showAsDropDown(view, -1, 0);
				}
			});
			
		}
 
  		// The shared helper is refreshed only when MainActivity has one available.
  		if(MainActivity.getHelperInstance() != null)
  			MainActivity.getHelperInstance().refresh();
    }
    
   
    private ArrayAdapter<String> createMenuAdapter(final String[] items) {
		return new ArrayAdapter<String>(AddTemplate.this, android.R.layout.simple_list_item_1,
				items) {

			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Every item must contain "::", otherwise parts[1] does not exist and rendering
				// throws; the tag carries the resource id as text for onItemClick.
				String[] parts = ((String) getItem(position))
						.split("::");
				
				String label = parts[0];
				String tag = parts[1];

				// Each row view is created with the activity as its context, and onItemClick
				// relies on that for its cast.
				TextView textMenuItem = new TextView(AddTemplate.this);
				textMenuItem.setText(label);
				textMenuItem.setTag(tag);
				textMenuItem.setTextSize(20);
				textMenuItem.setPadding(10, 10, 10, 10);
				textMenuItem.setTextColor(Color.WHITE);

				return textMenuItem;
			}
		};
	}
    
    /**
	 * It will create PopOver for delete a task
	 * 
	 * **/
	public PopupWindow createPopupMenu() {
		
		// Builds its list from this.menuItems, so that array must be filled before this method is
		// called.
		PopupWindow popupWindow = new PopupWindow(this);
		ListView listView = new ListView(this);
	    listView.setAdapter(createMenuAdapter(this.menuItems));
	    listView.setScrollingCacheEnabled(false);
	    listView.setOnItemClickListener(this);
	    popupWindow.setFocusable(true);
	    popupWindow.setWidth(CalendarStyle.dpToPx(160, getResources()));
	    // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the list
	    // while the width is fixed at 160 dp.
	    popupWindow.setHeight(-2);
	    popupWindow.setContentView(listView);
	    return popupWindow;
	}
  	
    /**
	 * It will delete from db a task or event
	 * 
	 * **/
	
	 public void onItemClick(AdapterView<?> parent, View view, int position,
			 long id) {
		 
		// The row view was built with AddTemplate.this as its context, so this cast resolves to
		// this activity.
		AddTemplate addTasks = (AddTemplate)view.getContext();
		Animation animation = AnimationUtils.loadAnimation(view
				.getContext(), android.R.anim.fade_in);
		animation.setDuration(10L);
		view.startAnimation(animation);
		
		addTasks.popupMenu.dismiss();
		
		// The tag holds the resource id written after "::" and is compared with
		// R.string.menu_delete to choose the action.
		int i = Integer.parseInt(view.getTag().toString());

		
		// Delete event
		if (i == R.string.menu_delete) {
			
			// Deletes the row under the same URI base that was used to load it, then closes the
			// screen.
			getContentResolver().delete(
					ContentUris
							.withAppendedId(getIntent().getData(), this.eventId), null,
					null);
		
			finish();
		
		}
	 }
	
    /**
	 * It will save or update a task
	 */
	class SaveListener implements View.OnClickListener {

		public void onClick(View v) {
			// Both insert and update return false for an empty title, which leaves the screen open
			// for correction.
			if(isEditing ? updateEvent() : insertEvent() )
				finish();
		}
		
	}
	 
    /**
	 * It will handle clicking on the end time field.
	 */
	class EndTimeClickListener implements View.OnClickListener {

		public void onClick(View view) {
			// false selects the 12-hour picker; the dialog opens at the current end time.
			new TimePickerDialog(context, endTimeSetListener, endHour, endMinute, false).show();
		}
	}
	
    /**
	 * It will handle clicking on the start time field.
	 * 
	 */
	class StartTimeClickListener implements View.OnClickListener {

		public void onClick(View view) {
			new TimePickerDialog(context, startTimeSetListener, startHour,
					startMinute, false).show();
		}
	}
	
    /**
	 * It will handle clicking on the date field.
	 * 
	 */
	class DateClickListener implements View.OnClickListener {

		public void onClick(View view) {
			// The dialog opens at the current year, month and day, and its month argument is
			// zero-based like the field.
			new DatePickerDialog(context, dateSetListener, year, month, day).show();
		}
	}
	
	 /**
	 * It will handle setting end time for the current event.
	 * 
	 */
	class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
		public void onTimeSet(TimePicker picker,
				int hourOfDay, int minute) {
			// The picked time is stored before the text is refreshed, so the saved values and the
			// display always agree.
			endHour = hourOfDay;
			endMinute = minute;
			updateEndTimeText();
		}
	}

	/**
	 * It will handle setting start time for the current event.
	 * 
	 */
	class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
		public void onTimeSet(TimePicker picker,
				int hourOfDay, int minute) {
			startHour = hourOfDay;
			startMinute = minute;
			updateStartTimeText();
		}
	}

	/**
	 * It will handle setting the date for the current event.
	 * 
	 */
	class DateSetListener implements DatePickerDialog.OnDateSetListener {

		public void onDateSet(DatePicker picker,
				int selectedYear, int selectedMonth,
				int selectedDay) {

			// The date is stored in the shared fields that both save methods read.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			updateDateText();
		}
	}
	
	/**
	 * It will insert the event in the db.
	 * 
	 */
	private boolean insertEvent(){
		
		// The title is trimmed, so a blank or whitespace-only title shows a toast and returns
		// false without writing anything.
		String eventTitle = titleField.getText().toString().trim();
		if (eventTitle.length() == 0) {
			Toast.makeText(context,
					R.string.no_event_title, Toast.LENGTH_SHORT).show();
			 
			 return false;
		}

		EventTime currentTime = new EventTime();

		ContentValues values = new ContentValues();
		values.put(EventsContract.TITLE, eventTitle);
		
		// The date is stored as midnight of the chosen day; start and end combine that same day
		// with their own hour and minute, for example the chosen day at 22:00 for the default end.
		EventTime eventDateTime = new EventTime(year, month, day, 0, 0);

        EventTime startTime = new EventTime(year, month, day, startHour, startMinute);
        EventTime endTime = new EventTime(year, month, day, endHour, endMinute);

        values.put(EventsContract.EVENT_DATE, eventDateTime.getTimeInMillis());
        values.put(EventsContract.START_TIME, startTime.getTimeInMillis());
        values.put(EventsContract.END_TIME, endTime.getTimeInMillis());
		
        // Priority is mapped by comparing the selected label with the resource strings: high gives
        // 3, normal 2, low 1, anything else 2; this is the inverse of the mapping in onCreate.
        String priority = prioritySpinner.getSelectedItem().toString();
        
        
		if(priority.equals(resources.getString(R.string.priority_high))){
			values.put(EventsContract.PRIORITY, 3);
		}else if(priority.equals(resources.getString(R.string.priority_normal))){
			values.put(EventsContract.PRIORITY, 2);
		}else if(priority.equals(resources.getString(R.string.priority_low))){
			values.put(EventsContract.PRIORITY, 1);
		}else{
			values.put(EventsContract.PRIORITY, 2);
		}
		
		
        // Status labels map to 1 to 4 in spinner order, with 1 as the default.
        String status = statusSpinner.getSelectedItem().toString();
		if(status.equals(resources.getString(R.string.status_not_started))){
			values.put(EventsContract.STATUS, 1);
		}else if(status.equals(resources.getString(R.string.status_started))){
			values.put(EventsContract.STATUS, 2);
		}else if(status.equals(resources.getString(R.string.status_waiting))){
			values.put(EventsContract.STATUS, 3);
		}else if(status.equals(resources.getString(R.string.status_completed))){
			values.put(EventsContract.STATUS, 4);
		}else{
			values.put(EventsContract.STATUS, 1);
		}
		
		values.put(EventsContract.DESCRIPTION, descriptionField.getText().toString().trim());
	   
		// The timestamp records the moment of saving, not the event time.
		values.put(EventsContract.TIMESTAMP, currentTime.getTimeInMillis());	
	    
		// Inserts into the contract URI directly rather than the intent data, and reports success
		// without checking the returned URI.
		getContentResolver().insert(EventsContract.CONTENT_URI, values);
	
	    return true;
	}
	
	/**
	 * It will update the date of current event.
	 * 
	 */
	private void updateDateText() 
	{
		// formatShortDate takes day, month and year in that order.
		eventDateField.setText(CalendarUtils.formatShortDate(day, month, year));
	}
	
	/**
	 * It will update the end time of current event
	 * 
	 */
	private void updateEndTimeText() 
	{
		endTimeField.setText(CalendarUtils.formatTime(this, endHour, endMinute));
	}
	
	/**
	 * It will update the start time of current event
	 * 
	 */
	private void updateStartTimeText() 
	{
		startTimeField.setText(CalendarUtils.formatTime(this, startHour, startMinute));
	}
	
	/**
	 * It will update the current event in the db.
	 * 
	 */
	private boolean updateEvent(){
		
		// Builds exactly the same values as insertEvent, so a column change must be made in both
		// methods.
		String eventTitle = titleField.getText().toString().trim();
		if (eventTitle.length() == 0) {
			Toast.makeText(context,
					R.string.no_event_title, Toast.LENGTH_SHORT).show();
			 
			 return false;
		}

		EventTime currentTime = new EventTime();

		ContentValues values = new ContentValues();
		values.put(EventsContract.TITLE, eventTitle);
		
		EventTime eventDateTime = new EventTime(year, month, day, 0, 0);

        EventTime startTime = new EventTime(year, month, day, startHour, startMinute);
        EventTime endTime = new EventTime(year, month, day, endHour, endMinute);

        values.put(EventsContract.EVENT_DATE, eventDateTime.getTimeInMillis());
        values.put(EventsContract.START_TIME, startTime.getTimeInMillis());
        values.put(EventsContract.END_TIME, endTime.getTimeInMillis());
		
        String priority = prioritySpinner.getSelectedItem().toString();
        
        
		if(priority.equals(resources.getString(R.string.priority_high))){
			values.put(EventsContract.PRIORITY, 3);
		}else if(priority.equals(resources.getString(R.string.priority_normal))){
			values.put(EventsContract.PRIORITY, 2);
		}else if(priority.equals(resources.getString(R.string.priority_low))){
			values.put(EventsContract.PRIORITY, 1);
		}else{
			values.put(EventsContract.PRIORITY, 2);
		}
		
		
        String status = statusSpinner.getSelectedItem().toString();
		if(status.equals(resources.getString(R.string.status_not_started))){
			values.put(EventsContract.STATUS, 1);
		}else if(status.equals(resources.getString(R.string.status_started))){
			values.put(EventsContract.STATUS, 2);
		}else if(status.equals(resources.getString(R.string.status_waiting))){
			values.put(EventsContract.STATUS, 3);
		}else if(status.equals(resources.getString(R.string.status_completed))){
			values.put(EventsContract.STATUS, 4);
		}else{
			values.put(EventsContract.STATUS, 1);
		}
		
		values.put(EventsContract.DESCRIPTION, descriptionField.getText().toString().trim());
	   
		values.put(EventsContract.TIMESTAMP, currentTime.getTimeInMillis());	
	    
		Intent intent = getIntent();
		// Targets the single row eventId under the intent's data URI; the count of updated rows is
		// not checked before true is returned.
		Uri uri = ContentUris.withAppendedId(intent.getData(), this.eventId);
		getContentResolver().update(uri, values, null, null);
	
	    return true;
	}
}
