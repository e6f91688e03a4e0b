/*
 * Lists the saved templates from the template provider, sorted by title, showing each one's title
 * and description. The adapter starts without a cursor and gets a fresh query on every onResume.
 * The add button opens AddTemplate empty, a row opens it with that row's id, and onDestroy drops
 * the cursor.
 */
package com.normedor.calndr;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.normedor.calndr.db.EventsContract;

/**
 * The saved templates. The add button opens a new one in AddTemplate, a row opens that template.
 */
public class Templates extends Activity {

	/** Every column that AddTemplate reads when it edits a template. */
	public static final String[] PROJECTION = new String[] { "_id", EventsContract.TITLE,
		EventsContract.EVENT_DATE, EventsContract.START_TIME, EventsContract.END_TIME,
		EventsContract.PRIORITY, EventsContract.STATUS, EventsContract.DESCRIPTION };

	private SimpleCursorAdapter adapter;
	private TextView noEventView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		((TextView) findViewById(R.id.title)).setText(R.string.templates);
		findViewById(R.id.style).setVisibility(View.GONE);
		findViewById(R.id.calendar_header).setVisibility(View.GONE);
		findViewById(R.id.calendar_hook).setVisibility(View.GONE);
		noEventView = (TextView) findViewById(R.id.no_event);

		findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Templates.this, AddTemplate.class));
			}
		});

		// SimpleCursorAdapter needs the _id column, which PROJECTION includes. Flags 0 means the
		// adapter does not watch the cursor, so changes show only through the requery in onResume.
		adapter = new SimpleCursorAdapter(this, R.layout.list_item, null,
				new String[] { EventsContract.TITLE, EventsContract.DESCRIPTION },
				new int[] { R.id.item_title, R.id.description }, 0);
		ListView list = (ListView) findViewById(R.id.event_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Templates.this, AddTemplate.class);
				// The id travels as a string extra under _id; for example, row 7 sends "7".
				intent.putExtra("_id", id + "");
				startActivity(intent);
			}
		});
	}

	/** Reloads the list, so templates saved or deleted in AddTemplate show on return. */
	@Override
	protected void onResume() {
		super.onResume();
		Cursor cursor = getContentResolver().query(EventsContract.CONTENT_URI, PROJECTION, null, null,
				EventsContract.DEFAULT_SORT_ORDER);
		// The empty message shows only when the query returns no rows.
		noEventView.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
		// changeCursor closes the previous cursor, so each resume leaves only one cursor open.
		adapter.changeCursor(cursor);
	}

	@Override
	protected void onDestroy() {
		// Swapping in null closes the last cursor before the activity goes away.
		adapter.changeCursor(null);
		super.onDestroy();
	}
}
