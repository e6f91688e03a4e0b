/*
 * Robolectric tests of the search screen. Typing in the search box filters events into the result
 * list, a hit or its context menu opens or deletes the event, and the clear button empties the
 * box. Events come from EventFormTest.saveNew, and each test gets a fresh screen because JUnit
 * makes a new instance per test method.
 */
package com.normedor.calndr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.normedor.calndr.db.EventColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    Search search = Robolectric.buildActivity(Search.class).setup().get();
    ListView list = search.findViewById(R.id.event_list);

    /**
     * Sets the box text and reads the hit count straight away, so the adapter is expected to
     * filter during setText.
     */
    int find(String text) {
        ((EditText) search.findViewById(R.id.search)).setText(text);
        return list.getAdapter().getCount();
    }

    String line(int position, int view) {
        // Builds a fresh row view for the position and reads one of its text views.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(view)).getText().toString();
    }

    @Test
    public void typingFindsTitlesAndDescriptionsAndAHitOpensTheForm() {
        long id = EventFormTest.saveNew("Budget review");
        EventFormTest.saveNew("O'Brien call");
        assertEquals(1, find("review"));
        assertEquals("Budget review", line(0, R.id.item_title));
        assertEquals("Mar 15 2030 | 9:05 AM - 10:30 AM | Started", line(0, R.id.description));
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(AddEvent.class.getName(), open.getComponent().getClassName());
        assertEquals(id + "", open.getStringExtra("_id"));

        // Neither title contains "q3", so both hits come from another field of the saved events.
        assertEquals(2, find("q3"));
        // A query holding an apostrophe still matches.
        assertEquals(1, find("O'B"));
        assertEquals("O'Brien call", line(0, R.id.item_title));
        // The empty-result view is hidden while there are hits and shown when there are none.
        assertEquals(View.GONE, search.findViewById(R.id.no_event).getVisibility());
        assertEquals(0, find("zzz"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_event).getVisibility());

        View clear = search.findViewById(R.id.clear_search_box);
        assertEquals(View.VISIBLE, clear.getVisibility());
        find("q3");
        // Clearing empties the box and the list and hides the clear button, which stayed visible
        // while text was present.
        clear.performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.search)).getText().toString());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, clear.getVisibility());
    }

    boolean context(int itemId, final int position) {
        // Calls the menu handler directly, with no view or long press, using an item whose menu
        // info carries the row position and adapter id.
        return search.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterContextMenuInfo(null, position, list.getAdapter().getItemId(position));
            }
        });
    }

    @Test
    public void contextMenuEditsOrDeletesAHit() {
        long first = EventFormTest.saveNew("Standup");
        long second = EventFormTest.saveNew("Standup");
        find("stand");
        // Position 0 holds the first saved event, so edit opens the form with its id.
        assertTrue(context(R.id.context_edit, 0));
        Intent edit = shadowOf(search).getNextStartedActivity();
        assertEquals(AddEvent.class.getName(), edit.getComponent().getClassName());
        assertEquals(first + "", edit.getStringExtra("_id"));

        // Deleting position 1 leaves only the first event in the provider, whose column 0 must
        // equal its id, and the search then finds one hit.
        assertTrue(context(R.id.context_delete, 1));
        android.database.Cursor left = search.getContentResolver().query(
                EventColumns.CONTENT_URI, null, null, null, null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals(first, left.getLong(0));
        assertEquals(1, find("stand"));
    }
}
