package com.normedor.calndr;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class CalendarUtils {

    /**
     * month is 0-based, so 0 gives "January" and 11 gives "December". Anything outside 0..11
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String getMonthName(int month) {
        String[] monthNames = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        return monthNames[month];
    }

    /**
     * The arguments are day, 0-based month and year. For example, (7, 11, y) gives "Dec 7 y". A
     * month outside 0..11 throws.
     */
    public static String formatShortDate(int day, int month, int year) {
        String[] monthNames = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month] + " " + day + " " + year;
    }

    /**
     * Moves a time in milliseconds earlier by the reminder code's lead; 86400000 ms is one day.
     * Codes 0 and 1 give no lead, 2 gives 1 day, 3 gives 2 days, 4 gives 3 days, 5 gives 4 days
     * and 6 gives 5 days. Any other code returns the time unchanged.
     */
    public static long applyReminderOffset(int reminder, long time) {
        long remindAt = time;
        if (reminder == 2) {
            remindAt = time - 86400000;
        } else if (reminder == 1) {
            remindAt = time;
        } else if (reminder == 0) {
            remindAt = time;
        } else if (reminder == 3) {
            remindAt = time - 172800000;
        } else if (reminder == 4) {
            remindAt = time - 259200000;
        } else if (reminder == 5) {
            remindAt = (time - 259200000) - 86400000;
        } else if (reminder == 6) {
            remindAt = ((time - 259200000) - 86400000) - 86400000;
        }
        return remindAt;
    }

    /**
     * hour is 0..23. The minute is always padded to two digits, so 5 becomes "05". A time-format
     * preference of 2 gives an unpadded 24-hour string such as "9:05". Any other preference gives
     * 12-hour output, e.g. 13 becomes "1:05 PM".
     */
    public static String formatTime(Context context, int hour, int minute) {
        String minuteText = Integer.toString(minute);
        if (minute < 10) {
            minuteText = "0" + minuteText;
        }
        if (Preferences.getTimeFormat(context) == 2) {
            return hour + ":" + minuteText;
        }
        // 12-hour clock: midnight is shown as 12
        String hourText = hour > 12 ? Integer.toString(hour - 12) : (hour == 0 ? "12" : Integer.toString(hour));
        // Hours 0..11 are AM and 12..23 are PM, so 12 is shown as "12:xx PM".
        String amPm = hour < 12 ? "AM" : "PM";
        return hourText + ":" + minuteText + " " + amPm;
    }

    /**
     * Writes text to a file named after fileName, inside a folder named after app_name at the root
     * of external storage. Nothing is written unless that storage state is "mounted".
     */
    public static void saveTextFile(Context context, Resources resources, String fileName, String text) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                Toast.makeText(context, R.string.saving, Toast.LENGTH_SHORT).show();
                String path = Environment.getExternalStorageDirectory().getPath();
                String folderPath = path + File.separator + context.getResources().getString(R.string.app_name) + File.separator;
                File folder = new File(folderPath);
                if (!folder.exists()) {
                    // mkdir creates only this one level, which works because the parent is the
                    // storage root.
                    folder.mkdir();
                }
                // Lines are written with CRLF endings.
                String crlfText = text.replace("\n", "\r\n");
                // The name is trimmed, and spaces plus \ / : * ? " ' < > | each become "_". For
                // example, "Team: Q/A" becomes "Team__Q_A". No extension is added.
                File file = new File(folderPath + fileName.trim().replace(" ", "_").replace("\\", "_").replace("/", "_").replace(":", "_").replace("*", "_").replace("?", "_").replace("\"", "_").replace("'", "_").replace("<", "_").replace(">", "_").replace("|", "_"));
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Opening without append truncates the file, so an earlier export under the same
                // name is overwritten.
                // No charset is given, so the platform default encoding is used.
                try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                     OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream)) {
                    outputStreamWriter.append(crlfText);
                }
                Toast.makeText(context, resources.getString(R.string.saved_at) + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // Any failure, from creating the folder through writing, ends here. The user sees
                // only the exception message.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                System.err.println(e.getStackTrace());
            }
        } else {
            Toast.makeText(context, "No SD card found.", Toast.LENGTH_SHORT).show();
        }
    }
}
