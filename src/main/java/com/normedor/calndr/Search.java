/*
 * Searches events by title or description as the user types. The list opens empty through a query
 * on _id = -1, which matches no row. SearchTextWatcher reruns the query on every edit and swaps
 * the adapter's cursor. The intent's data URI, defaulted to the events content URI, is the base
 * for the search queries and for the per-row URIs that the context menu uses to delete or edit.
 * Deleting broadcasts a widget update so widgets show the change.
 */
package com.normedor.calndr;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.normedor.calndr.db.EventColumns;
import com.normedor.calndr.helper.AdLoader;

public class Search extends Activity {

	TextView noEventView;
	EditText searchField;
	ImageView clearSearchButton;
	ListView eventList;
	private SimpleCursorAdapter listAdapter;
	RelativeLayout adContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);

		Intent intent = getIntent();
		if (intent.getData() == null) {
			// Setting the default here lets later getIntent().getData() calls rely on a URI.
			intent.setData(EventColumns.CONTENT_URI);
		}
		try{
			// A failed ad load is only logged, so search still opens.
			adContainer = (RelativeLayout)findViewById(R.id.adView);
			AdLoader.load(this,adContainer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView)findViewById(R.id.title)).setText(R.string.search);
		Button styleButton = ((Button)findViewById(R.id.style));
		findViewById(R.id.add).setVisibility(View.GONE);
		styleButton.setVisibility(View.GONE);

		noEventView = (TextView) findViewById(R.id.no_event);
		searchField = (EditText) findViewById(R.id.search);
		clearSearchButton = (ImageView) findViewById(R.id.clear_search_box);
		eventList = (ListView) findViewById(R.id.event_list);

		final String[] FROM = {EventColumns.TITLE};
		final int[] TO = new int[]{android.R.id.text1, android.R.id.text2};
		// _id = -1 matches nothing, giving an empty cursor with the right columns for the adapter
		// to start from.
		Cursor cursor = managedQuery(EventColumns.CONTENT_URI, CalendarStyle.projection, "_id = -1", null, EventColumns.DEFAULT_SORT_ORDER);
		cursor.moveToFirst();
		listAdapter = new EventCursorAdapter(this, R.layout.list_item, cursor, true, FROM, TO);
		eventList.setAdapter(listAdapter);

		eventList.setBackgroundColor(Color.rgb(255, 255, 255));
		eventList.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		eventList.setDividerHeight(1);

		eventList.setOnItemClickListener(new ItemClickListener());
		eventList.setOnCreateContextMenuListener(this);

		searchField.addTextChangedListener(new SearchTextWatcher());
		clearSearchButton.setOnClickListener(new ClearClickListener());
	}

	class ClearClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			clearSearchButton.setVisibility(View.GONE);
			searchField.setText("");
		}

	}

	class SearchTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The clear button is shown only while there is text to clear.
			if (searchField.getText().toString().equals(""))
				clearSearchButton.setVisibility(View.GONE);
			else
				clearSearchButton.setVisibility(View.VISIBLE);

			int l = searchField.getText().length();
			String queryString = "_id = -1";
			String query = searchField.getText().toString();
			if (l > 0) {
				// Single quotes are doubled so the text stays inside the SQL string literal:
				// O'Neil becomes O''Neil.
				query = query.replaceAll("'", "''");
				queryString = EventColumns.TITLE + " LIKE '%" + query
						+ "%' OR " + EventColumns.DESCRIPTION + " LIKE '%"
						+ query + "%'";
			}
			Cursor cursor = managedQuery(getIntent().getData(), CalendarStyle.projection, queryString, null, EventColumns.DEFAULT_SORT_ORDER);
			// An empty box never shows the no-events message, even though its _id = -1 query
			// returns no rows.
			if (cursor.getCount() != 0 || l == 0) {
				noEventView.setVisibility(View.GONE);
			} else {
				noEventView.setVisibility(View.VISIBLE);
			}
			// changeCursor closes the previous cursor, so the activity stops managing it first.
			stopManagingCursor(listAdapter.getCursor());
			listAdapter.changeCursor(cursor);
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends the standard widget-update broadcast to WidgetProvider with all of its current widget
	 * ids.
	 */
	void notifyWidgetUpdate() {
		Intent updateIntent = new Intent(this, WidgetProvider.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(updateIntent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
		// If menuInfo is not adapter info, the cast fails and nothing is added to the menu.
		try {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			getMenuInflater().inflate(R.menu.list_context_menu, menu);
			Intent editIntent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id)));
			editIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
					new ComponentName(this, ListStyle.class), null, editIntent, 0, null);
		} catch (ClassCastException e) {
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
			// Builds the row's URI from the intent's base URI and the list item id.
			Uri eventUri = ContentUris.withAppendedId(this.getIntent().getData(), info.id);

			switch (item.getItemId()) {
			case R.id.context_delete:
				getContentResolver().delete(eventUri, null, null);
				// Widgets refresh only after an actual delete, not after an edit.
				notifyWidgetUpdate();
				return true;
			case R.id.context_edit:
				Intent intent = new Intent(this.getBaseContext(), AddEvent.class);
				// AddEvent receives the id as a string extra under _id.
				intent.putExtra("_id", info.id + "");
				this.startActivity(intent);
				return true;
			}
		} catch (ClassCastException e) {
			return false;
		}
		return super.onContextItemSelected(item);

	}

	class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// A tap opens the same editor as the context menu's edit item, for the tapped row.
			Intent intent = new Intent(Search.this.getBaseContext(), AddEvent.class);
			intent.putExtra("_id", id + "");
			Search.this.startActivity(intent);

		}
	}
}
