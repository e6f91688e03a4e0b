/*
 * Serves the calendar's SQLite database through a ContentProvider with five tables (events,
 * template, recursive_events, categories, priority), each chosen by comparing the request URI with
 * a column class's CONTENT_URI. DatabaseHelper runs the static create statements for a new
 * database and rebuilds every table when the schema version changes. Insert takes a table URI and
 * fills defaults; update and delete take a table URI with a row id appended and join that id to
 * any caller selection through withIdArg. Each write calls notifyChange so cursors returned by
 * query can reload.
 */
package com.normedor.calndr.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class DBProvider extends ContentProvider {

    /**
     * Table definitions are assembled from the column classes' name fields, so renaming a column
     * there changes the schema; existing databases only pick that up when DatabaseHelper's version
     * rises and onUpgrade rebuilds them.
     */
    static String createEventsSql=
            "create table events( _id INTEGER PRIMARY KEY  , "+ EventColumns.titleColumn+" TEXT , "+ EventColumns.startDateColumn+" LONG  , "+ EventColumns.allDayColumn+" INTEGER  , "+ EventColumns.categoryColumn+" LONG  , "+ EventColumns.priorityColumn+
                    " LONG  , "+ EventColumns.notesColumn+" TEXT  , "+ EventColumns.busyColumn+" LONG  , "+ EventColumns.isRecursiveColumn+" INTEGER  , "+ EventColumns.reminderColumn+" INTEGER  , "+ EventColumns.durationColumn+
                    " LONG  , "+ EventColumns.createdDateColumn+" LONG  , "+ EventColumns.reminderTimeColumn+" LONG  , "+ EventColumns.firstAlarmColumn+" LONG  , "+ EventColumns.secondAlarmColumn+" LONG  , "+ EventColumns.vibrateColumn+" INTEGER  , "+ EventColumns.soundUriColumn+
                    " TEXT  , "+ EventColumns.statusColumn+" INTEGER  , "+ EventColumns.updatedDateColumn+" LONG  ); ";

    /**
     * Template rows take their column names from EventsContract and have no start date, notes,
     * recursion flag or status column.
     */
    static String createTemplateSql=
            "create table template( _id INTEGER PRIMARY KEY  , "+ EventsContract.titleColumn+" TEXT , "+ EventsContract.allDayColumn+" INTEGER  , "+ EventsContract.categoryColumn+
                    " LONG  , "+ EventsContract.priorityColumn+" LONG  , "+ EventsContract.busyColumn+" LONG  , "+ EventsContract.reminderColumn+" INTEGER  , "+ EventsContract.durationColumn+" LONG  , "+ EventsContract.createdDateColumn+
                    " LONG  , "+ EventsContract.reminderTimeColumn+" LONG  , "+ EventsContract.firstAlarmColumn+" LONG  , "+ EventsContract.secondAlarmColumn+" LONG  , "+ EventsContract.vibrateColumn+" INTEGER  , "+ EventsContract.soundUriColumn+
                    " TEXT  , "+ EventsContract.updatedDateColumn+" LONG ); ";

    /**
     * Recurring events add a repeat interval and repeat end date, and have no notes, recursion
     * flag or status column.
     */
    static String createRecursiveEventsSql=
            "create table recursive_events( _id INTEGER PRIMARY KEY  , "+ RecursiveEventColumns.titleColumn+" TEXT , "+ RecursiveEventColumns.startDateColumn+" LONG  , "+ RecursiveEventColumns.allDayColumn+
                    " INTEGER  , "+ RecursiveEventColumns.categoryColumn+" LONG  , "+ RecursiveEventColumns.priorityColumn+" LONG  , "+ RecursiveEventColumns.busyColumn+" LONG  , "+ RecursiveEventColumns.reminderColumn+
                    " INTEGER  , "+ RecursiveEventColumns.durationColumn+" LONG  , "+ RecursiveEventColumns.createdDateColumn+" LONG  , "+ RecursiveEventColumns.reminderTimeColumn+" LONG  , "+ RecursiveEventColumns.firstAlarmColumn+
                    " LONG  , "+ RecursiveEventColumns.secondAlarmColumn+" LONG  , "+ RecursiveEventColumns.vibrateColumn+" INTEGER  , "+ RecursiveEventColumns.soundUriColumn+" TEXT  , "+ RecursiveEventColumns.repeatIntervalColumn+
                    " LONG  , "+ RecursiveEventColumns.repeatEndDateColumn+" LONG  , "+ RecursiveEventColumns.updatedDateColumn+" LONG  ); ";

    static String createCategoriesSql =
            "create table categories( _id INTEGER PRIMARY KEY  , "+ CategoryColumns.categoryNameColumn +" TEXT , "+ CategoryColumns.categoryTypeColumn +" INTEGER , "
                    + CategoryColumns.descriptionColumn + " TEXT , "+ CategoryColumns.colorColumn + " INTEGER , "
                    + CategoryColumns.isDeletedColumn + " INTEGER , "
                    + CategoryColumns.createdDateColumn+" LONG); ";

    /**
     * The creation date column name comes from CategoryColumns while insert fills
     * PriorityColumns.createdDateColumn, so both fields must name the same column for that default
     * to land.
     */
    static String createPrioritySql =
            "create table priority( _id INTEGER PRIMARY KEY  , "+ PriorityColumns.priorityNameColumn+" TEXT , "+ PriorityColumns.descriptionColumn+" TEXT , "+ PriorityColumns.colorColumn+" INTEGER , "
                    + CategoryColumns.createdDateColumn+" LONG ); ";

    /**
     * DatabaseHelper.onCreate executes these in this order on a new database and again after
     * onUpgrade drops the tables.
     */
    static String[] createStatements = {createEventsSql, createTemplateSql, createRecursiveEventsSql,
            createCategoriesSql, createPrioritySql };

    /**
     * Set in onCreate; every CRUD method opens the database through it.
     */
    private DatabaseHelper dbHelper;

    /**
     * Deletes the row addressed by a table URI plus a trailing id, optionally narrowed by the
     * caller's selection, and returns the number of rows removed, 0 when nothing matches.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The id is the second path segment, so a bare table URI throws IndexOutOfBoundsException
        // here before any table is chosen.
        String id = uri.getPathSegments().get(1);
        String tableName = "";
        // Removing "/" + id restores the table URI for matching: a URI ending in /category/5 gives
        // id "5" and, after the replace, equals CategoryColumns.CONTENT_URI. Every occurrence is
        // removed, so "/" + id must appear nowhere else in the URI.
        Uri uriPath = Uri.parse(uri.toString().replace("/" + id, ""));
        if(uriPath.equals(EventColumns.CONTENT_URI)) {
            uriPath = EventColumns.CONTENT_URI;
            tableName = "events";
        }
        else if(uriPath.equals(EventsContract.CONTENT_URI)){
            uriPath = EventsContract.CONTENT_URI;
            tableName = "template";
        }
        else if(uriPath.equals(CategoryColumns.CONTENT_URI)){
            uriPath = CategoryColumns.CONTENT_URI;
            tableName = "categories";

            // Remove category from events
            db.execSQL("UPDATE " + "events" + "  SET  " + EventColumns.categoryColumn + " = 0 " + "  where " + EventColumns.categoryColumn + " = ?", new Object[]{id});
            // Templates and recurring events get the same reset, so no stored row keeps the
            // removed category's id; 0 is also what insert writes when no category is given.
            db.execSQL("UPDATE " + "template" + "  SET  " + EventsContract.categoryColumn + " = 0 " + "  where " + EventsContract.categoryColumn + " = ?", new Object[]{id});
            db.execSQL("UPDATE " + "recursive_events" + "  SET  " + RecursiveEventColumns.categoryColumn + " = 0 " + "  where " + RecursiveEventColumns.categoryColumn + " = ?", new Object[]{id});
        }

        else if(uriPath.equals(PriorityColumns.CONTENT_URI)){
            uriPath = PriorityColumns.CONTENT_URI;
            tableName = "priority";

            // Remove priority from events
            db.execSQL("UPDATE " + "events" + "  SET  " + EventColumns.priorityColumn + " = 0 " + "  where " + EventColumns.priorityColumn + " = ?", new Object[]{id});
            // As with categories, templates and recurring events also fall back to priority 0.
            db.execSQL("UPDATE " + "template" + "  SET  " + EventsContract.priorityColumn + " = 0 " + "  where " + EventsContract.priorityColumn + " = ?", new Object[]{id});
            db.execSQL("UPDATE " + "recursive_events" + "  SET  " + RecursiveEventColumns.priorityColumn + " = 0 " + "  where " + RecursiveEventColumns.priorityColumn + " = ?", new Object[]{id});
        }else if(uriPath.equals(RecursiveEventColumns.CONTENT_URI)){
            uriPath = RecursiveEventColumns.CONTENT_URI;
            tableName = "recursive_events";
        }else {
            throw new IllegalArgumentException("Unknown URI " + uriPath);
        }
        // The caller's selection is wrapped in parentheses and ANDed after "_id=?", so an OR
        // inside it cannot widen the match beyond the id; withIdArg puts the id first to line up
        // with that first placeholder.
        int deleted = db.delete(tableName, "_id=?"
                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), withIdArg(id, selectionArgs));
        // The table URI, which query registers its cursors on, is notified even when no row was
        // deleted.
        getContext().getContentResolver().notifyChange(uriPath, null);
        return deleted;
    }

    /**
     * Returns null for every URI, so no MIME type is reported for any table or row.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        String tableName = "";
        // Defaults go into a copy so the caller's ContentValues stays unchanged; a null argument
        // becomes an empty set, which then fails the required-title check.
        ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
        // One timestamp feeds both the created and updated defaults, so a new row starts with
        // equal values.
        Long now = new EventTime().getCurrentTime();
        Uri contentUri = null;;
        if (uri.equals(EventColumns.CONTENT_URI)) {
            contentUri = EventColumns.CONTENT_URI;
            if (values.containsKey(EventColumns.titleColumn)==false)
                throw new IllegalArgumentException("Event title is missing ");
            // Category and priority default to 0, the value delete writes when the referenced
            // category or priority is removed; busy also defaults to 0.
            if (values.containsKey(EventColumns.categoryColumn)==false)
                values.put(EventColumns.categoryColumn, "0");
            if (values.containsKey(EventColumns.priorityColumn)==false)
                values.put(EventColumns.priorityColumn, "0");
            if (values.containsKey(EventColumns.busyColumn)==false)
                values.put(EventColumns.busyColumn, "0");

            if (values.containsKey(EventColumns.createdDateColumn)==false)
                values.put(EventColumns.createdDateColumn, now);
            if (values.containsKey(EventColumns.isRecursiveColumn)==false)
                values.put(EventColumns.isRecursiveColumn, 0);
            if (values.containsKey(EventColumns.updatedDateColumn)==false)
                values.put(EventColumns.updatedDateColumn, now);

            tableName = "events";
        }
        else if (uri.equals(EventsContract.CONTENT_URI)) {
            contentUri = EventsContract.CONTENT_URI;
            if (values.containsKey(EventsContract.titleColumn)==false)
                throw new IllegalArgumentException("Template title is missing ");
            if (values.containsKey(EventsContract.categoryColumn)==false)
                values.put(EventsContract.categoryColumn, "0");
            if (values.containsKey(EventsContract.priorityColumn)==false)
                values.put(EventsContract.priorityColumn, "0");
            if (values.containsKey(EventsContract.busyColumn)==false)
                values.put(EventsContract.busyColumn, "0");
            if (values.containsKey(EventsContract.createdDateColumn)==false)
                values.put(EventColumns.createdDateColumn, now);
            if (values.containsKey(EventColumns.updatedDateColumn)==false)
                values.put(EventColumns.updatedDateColumn, now);

            tableName = "template";
        }
        else if (uri.equals(CategoryColumns.CONTENT_URI)) {
            // Categories get an empty description and a creation date by default; color, type and
            // the deleted flag stay NULL unless supplied.
            contentUri = CategoryColumns.CONTENT_URI;
            if (values.containsKey(CategoryColumns.categoryNameColumn)==false)
                throw new IllegalArgumentException("Category name is not specified ");
            if (values.containsKey(CategoryColumns.descriptionColumn)==false)
                values.put(CategoryColumns.descriptionColumn, "");
            if (values.containsKey(CategoryColumns.createdDateColumn)==false)
                values.put(CategoryColumns.createdDateColumn, now);
            tableName = "categories";
        }
        else if (uri.equals(PriorityColumns.CONTENT_URI)) {
            contentUri = PriorityColumns.CONTENT_URI;
            if (values.containsKey(PriorityColumns.priorityNameColumn)==false)
                throw new IllegalArgumentException("Priority name is not specified ");
            if (values.containsKey(PriorityColumns.descriptionColumn)==false)
                values.put(PriorityColumns.descriptionColumn, "");
            if (values.containsKey(PriorityColumns.createdDateColumn)==false)
                values.put(PriorityColumns.createdDateColumn, now);
            tableName = "priority";
        }
        else if(uri.equals(RecursiveEventColumns.CONTENT_URI)){
            contentUri = RecursiveEventColumns.CONTENT_URI;
            if (values.containsKey(RecursiveEventColumns.titleColumn)==false)
                throw new IllegalArgumentException("RecursiveEvent title is missing ");
            if (values.containsKey(RecursiveEventColumns.categoryColumn)==false)
                values.put(RecursiveEventColumns.categoryColumn, "0");
            if (values.containsKey(RecursiveEventColumns.priorityColumn)==false)
                values.put(RecursiveEventColumns.priorityColumn, "0");
            if (values.containsKey(RecursiveEventColumns.busyColumn)==false)
                values.put(RecursiveEventColumns.busyColumn, "0");
            if (values.containsKey(RecursiveEventColumns.createdDateColumn)==false)
                values.put(RecursiveEventColumns.createdDateColumn, now);
            if (values.containsKey(RecursiveEventColumns.updatedDateColumn)==false)
                values.put(RecursiveEventColumns.updatedDateColumn, now);
            tableName = "recursive_events";
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // SQLiteDatabase.insert returns -1 on failure, so a non-positive id is treated as an
        // error; on success row 12 yields CONTENT_URI/12, the form update and delete expect.
        long rowId = dbHelper.getWritableDatabase().insert(tableName, null, values);
        if (rowId > 0) {
            Uri nUri = ContentUris.withAppendedId(contentUri, rowId);
            // Notification goes to the new row's URI rather than the table URI that delete and
            // update notify.
            getContext().getContentResolver().notifyChange(nUri, null);
            return nUri;
        }else {
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    /**
     * Only constructs the helper; the database file is created or upgraded on the first
     * getWritableDatabase call from a CRUD method.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Queries a whole table whose URI must match exactly; row URIs are rejected, so single rows
     * are picked through the caller's selection, which passes to SQLite unchanged along with the
     * sort order.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String tableName = "";
        if(uri.equals(EventColumns.CONTENT_URI))
            tableName= "events";
        else if(uri.equals(EventsContract.CONTENT_URI))
            tableName = "template";
        else if(uri.equals(CategoryColumns.CONTENT_URI))
            tableName = "categories";
        else if(uri.equals(PriorityColumns.CONTENT_URI))
            tableName = "priority";
        else if(uri.equals(RecursiveEventColumns.CONTENT_URI))
            tableName = "recursive_events";
        else
            throw new IllegalArgumentException("Unknown URI " + uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tableName);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Registering the request URI lets the cursor observe notifyChange calls on it, such as
        // those from update and delete.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Updates the row addressed by the trailing id and returns the count changed; id extraction,
     * selection joining and notification follow delete, with no changes to other tables.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String id = uri.getPathSegments().get(1);
        String tableName = "";
        Uri contentUri = Uri.parse(uri.toString().replace("/"+id, ""));
        if(contentUri.equals(EventColumns.CONTENT_URI)) {
            contentUri = EventColumns.CONTENT_URI;
            tableName = "events";
        }
        else if(contentUri.equals(EventsContract.CONTENT_URI)) {
            contentUri = EventsContract.CONTENT_URI;
            tableName = "template";
        }
        else if(contentUri.equals(CategoryColumns.CONTENT_URI)) {
            contentUri = CategoryColumns.CONTENT_URI;
            tableName = "categories";
        }
        else if(contentUri.equals(PriorityColumns.CONTENT_URI)) {
            contentUri = PriorityColumns.CONTENT_URI;
            tableName = "priority";
        }
        else if(contentUri.equals(RecursiveEventColumns.CONTENT_URI)) {
            contentUri = RecursiveEventColumns.CONTENT_URI;
            tableName = "recursive_events";
        }else
            throw new IllegalArgumentException("Unknown URI " + contentUri);
        int updated = db.update(tableName, values, "_id=?"
                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), withIdArg(id, selectionArgs));
        getContext().getContentResolver().notifyChange(contentUri, null);
        return updated ;
    }

    /**
     * Builds arguments for "_id=? AND (selection)": the id fills the first placeholder and the
     * caller's arguments follow in order, so id "5" with ["a", "b"] gives ["5", "a", "b"], and
     * null arguments give ["5"].
     */
    private static String[] withIdArg(String id, String[] selectionArgs) {
        if (selectionArgs == null) {
            return new String[]{id};
        }
        String[] args = new String[selectionArgs.length + 1];
        args[0] = id;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    /**
     * Opens businesscalendar.db, the file BackupManager copies, at schema version 2;
     * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
     * lower.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context){
            super(context, "businesscalendar.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String statement : createStatements) {           //Execute all table creation SQL statements
                db.execSQL(statement);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            db.disableWriteAheadLogging();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + "events");
            db.execSQL("DROP TABLE IF EXISTS " + "categories");
            db.execSQL("DROP TABLE IF EXISTS " + "template");
            db.execSQL("DROP TABLE IF EXISTS " + "priority");
            db.execSQL("DROP TABLE IF EXISTS " + "recursive_events");
            onCreate(db);
        }
    }

}
