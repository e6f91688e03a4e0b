package com.normedor.calndr.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names of the priority table; _id from BaseColumns matches the table's INTEGER PRIMARY
 * KEY, and the created date shares its name with the categories table's.
 */
public class PriorityColumns implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.business.calender/priority");

    public static String priorityNameColumn = "priority_name";

    public static String descriptionColumn = "description";

    public static String colorColumn = "color";

    public static String createdDateColumn = CategoryColumns.createdDateColumn;
}
