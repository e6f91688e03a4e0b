/*
 * Drives the app's content provider through the application ContentResolver, so every call goes
 * through URI matching as a real caller's would. The helpers values, row and get build
 * ContentValues and read one row back by id. The tests check the defaults filled in on insert,
 * that update and delete on an item URI touch only that row, that rows without a title or name and
 * unregistered URIs are refused, and that deleting a category or priority resets the columns that
 * point at it to 0. Count assertions assume the tables start empty in each test.
 */
package com.normedor.calndr;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.normedor.calndr.db.CategoryColumns;
import com.normedor.calndr.db.EventColumns;
import com.normedor.calndr.db.EventsContract;
import com.normedor.calndr.db.PriorityColumns;
import com.normedor.calndr.db.RecursiveEventColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {

    ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Takes alternating key and value arguments and stores every value as its toString text, so
     * values("title", "B", "priority", 3) gives title="B" and priority="3". An odd number of
     * arguments throws ArrayIndexOutOfBoundsException, and a null value throws
     * NullPointerException.
     */
    static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) v.put((String) pairs[i], pairs[i + 1].toString());
        return v;
    }

    /**
     * Binds the id as a selection argument and asserts that the row exists, so callers get a
     * cursor already on that row.
     */
    Cursor row(Uri table, long id) {
        Cursor c = cr.query(table, null, "_id = ?", new String[]{id + ""}, null);
        assertTrue(c.moveToFirst());
        return c;
    }

    /**
     * getColumnIndex returns -1 for a column the table lacks, and getString then fails rather than
     * returning null.
     */
    static String get(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    @Test
    public void insertDefaultsThenUpdateAndDeleteOneRow() {
        // Row a gets only a title, to show the defaults; row b sets priority, to show that an
        // explicit value is kept.
        Uri a = cr.insert(EventColumns.CONTENT_URI, values("title", "A"));
        long b = ContentUris.parseId(cr.insert(EventColumns.CONTENT_URI, values("title", "B", "priority", 3)));
        // Stripping "/<id>" from the returned URI must give back the table URI, so insert answers
        // with the new id appended to the table URI.
        assertEquals(EventColumns.CONTENT_URI, Uri.parse(a.toString().replace("/" + ContentUris.parseId(a), "")));
        Cursor c = row(EventColumns.CONTENT_URI, ContentUris.parseId(a));
        for (String col : new String[]{"category", "priority", "busy", "is_recursive"}) assertEquals("0", get(c, col));
        assertTrue(c.getLong(c.getColumnIndex("created_date")) > 0);
        // Equal stamps on a fresh row mean insert fills both timestamp columns from one time
        // value.
        assertEquals(get(c, "created_date"), get(c, "updated_date"));
        assertEquals("3", get(row(EventColumns.CONTENT_URI, b), "priority"));

        assertEquals(1, cr.update(a, values("title", "A2"), null, null));
        // The item URI restricts the update to row a, and the selection title = B does not match
        // it, so zero rows change: the id and the selection are both applied.
        assertEquals(0, cr.update(a, values("title", "A3"), "title = ?", new String[]{"B"}));
        assertEquals("A2", get(row(EventColumns.CONTENT_URI, ContentUris.parseId(a)), "title"));
        assertEquals("B", get(row(EventColumns.CONTENT_URI, b), "title"));
        // Deleting through the item URI leaves b as the only row, which the full-table query below
        // confirms.
        assertEquals(1, cr.delete(a, null, null));
        c = cr.query(EventColumns.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("B", get(c, "title"));

        c = row(EventsContract.CONTENT_URI, ContentUris.parseId(cr.insert(EventsContract.CONTENT_URI, values("title", "T"))));
        assertEquals("0", get(c, "busy"));
        assertEquals(get(c, "created_date"), get(c, "updated_date"));
        // The category and priority tables default description to an empty string, not null.
        c = row(CategoryColumns.CONTENT_URI, ContentUris.parseId(cr.insert(CategoryColumns.CONTENT_URI, values("category_name", "Work"))));
        assertEquals("", get(c, "description"));
        c = row(RecursiveEventColumns.CONTENT_URI, ContentUris.parseId(cr.insert(RecursiveEventColumns.CONTENT_URI, values("title", "R"))));
        assertEquals("0", get(c, "category"));
        c = row(PriorityColumns.CONTENT_URI, ContentUris.parseId(cr.insert(PriorityColumns.CONTENT_URI, values("priority_name", "Top"))));
        assertEquals("", get(c, "description"));
    }

    /**
     * fail() throws AssertionError, which this catch does not take, so a call that does not throw
     * fails the test. Any exception other than IllegalArgumentException also escapes and fails it.
     */
    static void refused(Runnable r) {
        try {
            r.run();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void missingTitleOrNameAndUnknownUrisAreRefused() {
        for (Uri u : new Uri[]{EventColumns.CONTENT_URI, EventsContract.CONTENT_URI, CategoryColumns.CONTENT_URI,
                PriorityColumns.CONTENT_URI, RecursiveEventColumns.CONTENT_URI}) {
            // Each table needs its own title or name column, so a row with only a description is
            // refused, and so is a null set of values.
            refused(() -> cr.insert(u, values("description", "x")));
            refused(() -> cr.insert(u, null));
        }
        // A path the provider does not match; every operation on it must throw.
        Uri unknown = Uri.parse("content://com.business.calender/nothing");
        refused(() -> cr.insert(unknown, values("title", "x")));
        refused(() -> cr.query(unknown, null, null, null, null));
        // Update and delete use an item-style path, so the refusal comes from the unknown table
        // and not from a missing id.
        refused(() -> cr.update(Uri.withAppendedPath(unknown, "1"), values("title", "x"), null, null));
        refused(() -> cr.delete(Uri.withAppendedPath(unknown, "1"), null, null));
        // No refused insert left a row behind.
        assertEquals(0, cr.query(EventColumns.CONTENT_URI, null, null, null, null).getCount());
    }

    /**
     * Packs the column's values from the three event tables, ordered by _id, into slot t * 2 + i,
     * e.g. the second row of the second table lands in slot 3. Each table must hold at most two
     * rows; a third row would overwrite the next table's slot, or throw at index 6.
     */
    String[] references(String column) {
        String[] out = new String[6];
        Uri[] tables = {EventColumns.CONTENT_URI, EventsContract.CONTENT_URI, RecursiveEventColumns.CONTENT_URI};
        for (int t = 0; t < 3; t++) {
            Cursor c = cr.query(tables[t], null, null, null, "_id");
            for (int i = 0; c.moveToNext(); i++) out[t * 2 + i] = get(c, column);
        }
        return out;
    }

    @Test
    public void deletingACategoryOrPriorityResetsItsReferences() {
        long cat = ContentUris.parseId(cr.insert(CategoryColumns.CONTENT_URI, values("category_name", "Work")));
        long pri = ContentUris.parseId(cr.insert(PriorityColumns.CONTENT_URI, values("priority_name", "Top")));
        for (Uri t : new Uri[]{EventColumns.CONTENT_URI, EventsContract.CONTENT_URI, RecursiveEventColumns.CONTENT_URI}) {
            cr.insert(t, values("title", "x", "category", cat, "priority", pri));
            // The second row in each table points at 9, so that only references to the deleted id
            // are expected to change.
            cr.insert(t, values("title", "y", "category", 9, "priority", 9));
        }
        assertEquals(1, cr.delete(ContentUris.withAppendedId(CategoryColumns.CONTENT_URI, cat), null, null));
        // Only the references to the deleted category become "0", and the priority columns are
        // left as they were.
        assertArrayEquals(new String[]{"0", "9", "0", "9", "0", "9"}, references("category"));
        assertArrayEquals(new String[]{pri + "", "9", pri + "", "9", pri + "", "9"}, references("priority"));
        assertEquals(1, cr.delete(ContentUris.withAppendedId(PriorityColumns.CONTENT_URI, pri), null, null));
        assertArrayEquals(new String[]{"0", "9", "0", "9", "0", "9"}, references("priority"));
        // The parent tables end empty, so delete removed the rows rather than clearing them.
        assertEquals(0, cr.query(CategoryColumns.CONTENT_URI, null, null, null, null).getCount());
        assertEquals(0, cr.query(PriorityColumns.CONTENT_URI, null, null, null, null).getCount());
    }
}
