/*
 * Column names and the content URI for the categories table; DBProvider builds the table's create
 * statement from these names and routes category requests by comparing against CONTENT_URI.
 */
package com.normedor.calndr.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class CategoryColumns implements BaseColumns {

    public static String categoryNameColumn = "category_name";
    public static String categoryTypeColumn = "category_type";


    public static final Uri CONTENT_URI = Uri.parse("content://com.business.calender/category");

    public static String descriptionColumn = "description";

    public static String createdDateColumn = "created_date";

    public static String isDeletedColumn = "is_deleted";

    public static String colorColumn = "color";

}
