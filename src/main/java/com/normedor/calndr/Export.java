/*
 * Exports the app's stored events as a CSV or HTML file. onCreate queries the events, optionally
 * narrowed by a "where" extra, into a cursor and shows a grid of format tiles. Tapping a tile
 * stores its position in selectedIndex and runs checkPermissionAndExport. On API 23 and later the
 * write-storage permission is checked first, and the export resumes either from
 * onRequestPermissionsResult (request code 100) or from onActivityResult after the settings screen
 * (code 101), so selectedIndex must still hold the tapped position. exportCsv and exportHtml walk
 * the cursor row by row and save the built text under title plus the file extension.
 */
package com.normedor.calndr;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normedor.calndr.db.EventColumns;
import com.normedor.calndr.db.EventTime;
import com.normedor.calndr.util.PermissionUtils;
import com.normedor.calndr.helper.AdLoader;

import java.util.ArrayList;

public class Export extends Activity {

	/**
	 * Event rows sorted by start time, queried once in onCreate and read again by every export, so
	 * each export first rewinds it with moveToFirst.
	 */
	Cursor cursor;
	Resources res ;
	RelativeLayout adView;
	Context context;

	/**
	 * Base file name: the app name by default, or the "title" extra when the screen is opened with
	 * a filter.
	 */
	String title ="";
	/**
	 * Position of the tapped tile; it stays -1 until a tap, and exportSelected does nothing for a
	 * value it has no case for.
	 */
	int selectedIndex = -1;
	/**
	 * Set only when a "where" extra was supplied, so a filtered export closes the screen once its
	 * export call returns.
	 */
	boolean finishWhenDone = false;
	
	/**
	 * Records which format was chosen before the permission flow starts, because the later
	 * callbacks only call exportSelected and read the choice from the field.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView parent, View v, int position,long id) {
			
			selectedIndex= position;
			checkPermissionAndExport();
		}
	}

	/**
	 * Runs the export at once when storage writing is allowed, otherwise picks how to ask. Any
	 * exception thrown along the way is shown as a long toast with its message instead of closing
	 * the screen.
	 */
	void checkPermissionAndExport(){
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				// check permission
				int permissionCheck = PermissionUtils.checkPermission(
						context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
					exportSelected();
				} else {//permission is not granted
					// false if user selected never ask again
					boolean used = ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
					// True after an earlier plain denial, so the explanation dialog leads to a
					// normal permission request.
					if( used ) {
						showPermissionDialog(true);

					}else{
						// permission was asked before: guide the user to the app settings
						if( Preferences.getWritePerms(context) ) {
							showPermissionDialog(false);
						}else {
							// first time: request the permission directly
							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
						}
					}
					// Set after the request or dialog, so the next denied tap in this branch goes
					// to the settings dialog rather than a direct request.
					Preferences.setWritePerms(context,true);
				}
			} else {
				exportSelected();
			}
		}catch(Exception e){

			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	void exportSelected(){
		Toast.makeText(getBaseContext(), R.string.reading_data, Toast.LENGTH_LONG).show();
		// 0 is CSV and 1 is HTML, matching the order in which onCreate adds the tiles.
		switch (selectedIndex){
			case 0: exportCsv(cursor);
					if(finishWhenDone) finish();
					break;
			case 1: exportHtml(cursor);
				if(finishWhenDone) finish();
				break;
			case 2: exportUnsupported(cursor);
				if(finishWhenDone) finish();
				break;
		}
	}
	/**
	 * firstTime true sends the grant button to a normal permission request (code 100); false opens
	 * this app's system settings page (code 101), where the user must enable storage by hand.
	 */
	void showPermissionDialog(final boolean firstTime){
		final Dialog dialog = new Dialog(context,R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		Resources res = context.getResources();
		TextView text = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
		Button btn = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button btnNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.perms_title);
		text.setText(res.getString(R.string.perms_content));
		btn.setText(res.getString(R.string.grant));
		btnNo.setText(res.getString(R.string.cancel));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(firstTime) {
					ActivityCompat.requestPermissions(Export.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
				}
				else{
					Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					// The "package" scheme with this app's package name makes the settings screen
					// open on this app's details.
					myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
					startActivityForResult(myAppSettings, 101);
					Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
				}
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});


		dialog.show();

	}
	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 100: {

				// An empty result array is treated the same as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					exportSelected();

				} else {
					boolean user = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

					// After a plain denial the explanation dialog is offered again; after "never
					// ask again" only a toast appears and nothing is exported.
					if(user) {
						showPermissionDialog(true);
					}else
						Toast.makeText(getBaseContext(),"Unable to get Permission", Toast.LENGTH_LONG).show();
				}
				return;
			}
		}
	}

	/**
	 * Builds the whole file in memory, one header line of localized column names plus one line per
	 * event. With no rows it shows a toast and writes no file.
	 */
	void exportCsv(Cursor c){

		String csvStr = res.getString(R.string.event_title)+","+res.getString(R.string.event_date)+","+res.getString(R.string.start_time)+","+res.getString(R.string.end_time)+","+res.getString(R.string.status)+","+res.getString(R.string.priority)+","+res.getString(R.string.description)+"\n";

		if(c.getCount()>0){
			c.moveToFirst();
			for(int i=0;i<c.getCount();i++){
				String eventTitle = c.getString(c.getColumnIndex(EventColumns.TITLE));
				int status = c.getInt(c.getColumnIndex(EventColumns.STATUS));
				String statusStr = res.getString(R.string.status_not_started);
				// Codes 2, 3 and 4 have their own labels; any other value, including 1, keeps the
				// "not started" label set just above.
				switch(status){
					case 2:
						statusStr = res.getString(R.string.status_started);
						break;
					case 3:
						statusStr = res.getString(R.string.status_waiting);
						break;
					case 4:
						statusStr = res.getString(R.string.status_completed);
						break;
				}
				EventTime startTime = new EventTime(c.getLong(c.getColumnIndex(EventColumns.START_TIME)));
				EventTime endTime = new EventTime(c.getLong(c.getColumnIndex(EventColumns.END_TIME)));
				EventTime scheduledDate = new EventTime(c.getLong(c.getColumnIndex(EventColumns.DATE)));
				// getMonth() is shifted by one for display, so a stored month of 0 prints as 1,
				// giving text such as "5 - 1 - 2020".
				String scheduledDateStr = scheduledDate.getDay()+" - " +(scheduledDate.getMonth()+1)+" - "+ scheduledDate.getYear();

				int sHour = startTime.getHour();
				int sMin = startTime.getMinute();
				int eHour = endTime.getHour();
				int eMinute = endTime.getMinute();
				String startTimeStr = CalendarUtils.formatTime(this, sHour, sMin);
				String endTimeStr = CalendarUtils.formatTime(this, eHour, eMinute);
				String description = c.getString(c.getColumnIndex(EventColumns.DESCRIPTION));

				int priority = c.getInt(c.getColumnIndex(EventColumns.PRIORITY));
				String priorityStr = "";
				// Only 1 and 3 change the label; 2 and every other code print as normal.
				switch(priority){
					case 1:
						priorityStr = res.getString(R.string.priority_low);
						break;
					case 2:
						priorityStr = res.getString(R.string.priority_normal);
						break;
					case 3:
						priorityStr = res.getString(R.string.priority_high);
						break;
					default:
						priorityStr = res.getString(R.string.priority_normal);
				}
				// Only the title and description are escaped, since they are free text; the other
				// fields are built from resources, numbers and formatted times.
				csvStr+=escapeCsv(eventTitle)+","+scheduledDateStr+","+startTimeStr+","+endTimeStr+","+statusStr+","+priorityStr+","+escapeCsv(description)+"\n";
				c.moveToNext();
			}

			CalendarUtils.saveTextFile(getBaseContext(),res, title+".csv", csvStr);
		}else{
			Toast.makeText(getBaseContext(), R.string.empty_file_content, Toast.LENGTH_SHORT).show();
		}
	}
	void exportUnsupported(Cursor c){
	}

	// Quotes a CSV field that holds a comma, quote or line break, doubling its quotes; null stays null
	private static String escapeCsv(String text){
		return text == null || !text.matches("(?s).*[,\"\r\n].*") ? text : "\"" + text.replace("\"", "\"\"") + "\"";
	}

	// Escapes user text for the HTML table; null stays null as in plain concatenation
	private static String escapeHtml(String text){
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Same row walk and text mapping as exportCsv, but each event becomes a table row inside a
	 * small styled HTML page. The closing tags are appended only when rows exist; otherwise a
	 * toast is shown and nothing is saved.
	 */
	void exportHtml(Cursor c){

		String htmlStr ="<html><body>";
		htmlStr+="<center>";
		htmlStr+="<h1 style='color:#168da5;'>"+res.getString(R.string.app_name)+"</h1>";
		htmlStr+="<br/>";
		htmlStr+="<br/>";
		htmlStr+="<table style='border:1px solid #e3e3e3;border-collapse:collapse;' cellpadding='10' cellspacing='0'>";
		htmlStr+="<tr  bgcolor='#168da5' style='color: white;'>";
		htmlStr+="<td style='border:1px solid #e3e3e3;'><b>"+res.getString(R.string.event_title)+"</b></td><td style='border:1px solid #e3e3e3;'><b>"+res.getString(R.string.event_date)+"</b></td><td style='border:1px solid #e3e3e3;'><b>"+res.getString(R.string.start_time)+"</b></td><td style='border:1px solid #e3e3e3;'><b>"+res.getString(R.string.end_time)+"</b></td><td style='border:1px solid #e3e3e3;'><b>"+res.getString(R.string.status)+"</b></td><td style='border:1px solid #e3e3e3;'><b>"+res.getString(R.string.priority)+"</b></td><td style='border:1px solid #e3e3e3;'><b>"+res.getString(R.string.description)+"</b></td>";
		htmlStr+="</tr>";

		if(c.getCount()>0){
			c.moveToFirst();
			for(int i=0;i<c.getCount();i++){
				String eventTitle = c.getString(c.getColumnIndex(EventColumns.TITLE));
				int status = c.getInt(c.getColumnIndex(EventColumns.STATUS));
				String statusStr = res.getString(R.string.status_not_started);
				switch(status){
					case 2:
						statusStr = res.getString(R.string.status_started);
						break;
					case 3:
						statusStr = res.getString(R.string.status_waiting);
						break;
					case 4:
						statusStr = res.getString(R.string.status_completed);
						break;
				}
				EventTime startTime = new EventTime(c.getLong(c.getColumnIndex(EventColumns.START_TIME)));
				EventTime endTime = new EventTime(c.getLong(c.getColumnIndex(EventColumns.END_TIME)));
				EventTime scheduledDate = new EventTime(c.getLong(c.getColumnIndex(EventColumns.DATE)));
				String scheduledDateStr = scheduledDate.getDay()+" - " +(scheduledDate.getMonth()+1)+" - "+ scheduledDate.getYear();

				int sHour = startTime.getHour();
				int sMin = startTime.getMinute();
				int eHour = endTime.getHour();
				int eMinute = endTime.getMinute();
				String startTimeStr = CalendarUtils.formatTime(this, sHour, sMin);
				String endTimeStr = CalendarUtils.formatTime(this, eHour, eMinute);
				String description = c.getString(c.getColumnIndex(EventColumns.DESCRIPTION));

				int priority = c.getInt(c.getColumnIndex(EventColumns.PRIORITY));
				String priorityStr = "";
				switch(priority){
					case 1:
						priorityStr = res.getString(R.string.priority_low);
						break;
					case 2:
						priorityStr = res.getString(R.string.priority_normal);
						break;
					case 3:
						priorityStr = res.getString(R.string.priority_high);
						break;
					default:
						priorityStr = res.getString(R.string.priority_normal);
				}

				// Rows alternate white and light gray by row index, so the first event row is
				// white.
				if(i%2 ==0) {
					htmlStr += "<tr bgcolor='#ffffff'>";
				}
				else{
					htmlStr += "<tr bgcolor='#f6f6f6'>";
				}
				// Title and description go through escapeHtml so characters such as < or & in user
				// text are encoded and cannot change the page structure.
				htmlStr+="<td style='border:1px solid #e3e3e3;'>"+escapeHtml(eventTitle)+"</td><td style='border:1px solid #e3e3e3;'>"+scheduledDateStr+"</td><td style='border:1px solid #e3e3e3;'>"+startTimeStr+"</td><td style='border:1px solid #e3e3e3;'>"+endTimeStr+"</td><td style='border:1px solid #e3e3e3;'>"+statusStr+"</td><td style='border:1px solid #e3e3e3;'>"+priorityStr+"</td><td style='border:1px solid #e3e3e3;'>"+escapeHtml(description)+"</td>";
				htmlStr+=  "</tr>";
				c.moveToNext();
			}
			htmlStr+= "</table>";
			htmlStr+= "</center>";

			htmlStr+= "</body></html>";


			CalendarUtils.saveTextFile(getBaseContext(),res, title+".html", htmlStr);
		}else{
			Toast.makeText(getBaseContext(), R.string.empty_file_content, Toast.LENGTH_SHORT).show();
		}


	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);
		try {
			// Ad loading is wrapped so a failure only logs a stack trace and the export screen
			// still opens.
			adView = (RelativeLayout) findViewById(R.id.adView);

			AdLoader.load(this,adView);
		}catch (Exception e){
			e.printStackTrace();
		}

		Intent intent = getIntent();
		res = getResources();


		((TextView)findViewById(R.id.title)).setText(R.string.export);
		Button right = (Button)findViewById(R.id.style);
		View add = findViewById(R.id.add);
		// The shared header layout's add and style buttons have no use on this screen, so they are
		// hidden.
		add.setVisibility(View.GONE);
		right.setVisibility(View.GONE);
		String where = null;
		context = this;

		title = res.getString(R.string.app_name);
		ArrayList<Integer> titles= new ArrayList<Integer>();
		ArrayList<Integer> icons= new ArrayList<Integer>();

		titles.add(R.string.export_csv);
		titles.add(R.string.export_html);
		icons.add(R.drawable.csv_icon);
		icons.add(R.drawable.html_icon);

		// A "where" extra switches the screen to a filtered, one-shot export: the selection
		// narrows the query, the title extra names the file, and the screen finishes after
		// exporting.
		if(intent.hasExtra("where")){
			where = intent.getStringExtra("where");
			title = intent.getStringExtra("title");
			finishWhenDone = true;
		}
		// Sorting by START_TIME ascending makes both export formats list events in chronological
		// order.
		cursor =  managedQuery(EventColumns.CONTENT_URI,CalendarStyle.projection, where, null, EventColumns.START_TIME+" ASC ");

		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new ExportOptionAdapter(this,titles,icons));
		gridview.setOnItemClickListener(new ItemClickListener());

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// back from the app settings screen
		if(requestCode == 101){
			// Returning from settings gives no result data, so the permission is checked again; if
			// it is still denied nothing happens and the user can tap a tile again.
			int permissionCheck = PermissionUtils.checkPermission(
					context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				exportSelected();
			}
		}
	}

}
