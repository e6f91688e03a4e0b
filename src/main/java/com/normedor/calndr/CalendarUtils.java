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
     * i is 0-based, so 0 gives "January" and 11 gives "December". Anything outside 0..11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getMonthName(int i) {
        String[] strArr = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        return strArr[i];
    }

    /**
     * The arguments are day, 0-based month and year. For example, (7, 11, y) gives "Dec 7 y". A
     * month outside 0..11 throws.
     */
    public static String formatShortDate(int i, int i2, int i3) {
        String[] strArr = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return new StringBuilder(String.valueOf(strArr[i2])).append(" ").append(i).append(" ").append(i3).toString();
    }

    /**
     * Moves a time in milliseconds earlier by the reminder code's lead; 86400000 ms is one day.
     * Codes 0 and 1 give no lead, 2 gives 1 day, 3 gives 2 days, 4 gives 3 days, 5 gives 4 days
     * and 6 gives 5 days. Any other code returns j unchanged.
     */
    public static long applyReminderOffset(int i, long j) {
        long j2 = j;
        if (i == 2) {
            j2 = j - 86400000;
        } else if (i == 1) {
            j2 = j;
        } else if (i == 0) {
            j2 = j;
        } else if (i == 3) {
            j2 = j - 172800000;
        } else if (i == 4) {
            j2 = j - 259200000;
        } else if (i == 5) {
            j2 = (j - 259200000) - 86400000;
        } else if (i == 6) {
            j2 = ((j - 259200000) - 86400000) - 86400000;
        }
        return j2;
    }

    /**
     * i is the hour (0..23) and i2 is the minute. The minute is always padded to two digits, so 5
     * becomes "05". A time-format preference of 2 gives an unpadded 24-hour string such as "9:05".
     * Any other preference gives 12-hour output, e.g. 13 becomes "1:05 PM".
     */
    public static String formatTime(Context context, int i, int i2) {
        String num2 = Integer.toString(i2);
        if (i2 < 10) {
            num2 = "0" + num2;
        }
        if (Preferences.getTimeFormat(context) == 2) {
            return new StringBuilder(String.valueOf(i)).append(":").append(num2).toString();
        }
        // 12-hour clock: midnight is shown as 12
        String num = i > 12 ? Integer.toString(i - 12) : (i == 0 ? "12" : Integer.toString(i));
        // Hours 0..11 are AM and 12..23 are PM, so 12 is shown as "12:xx PM".
        String str = i < 12 ? "AM" : "PM";
        return new StringBuilder(String.valueOf(num)).append(":").append(num2).append(" ").append(str).toString();
    }

    /**
     * Writes str2 to a file named after str, inside a folder named after app_name at the root of
     * external storage. Nothing is written unless that storage state is "mounted".
     */
    public static void saveTextFile(Context context, Resources resources, String str, String str2) {
        Boolean valueOf = Boolean.valueOf(Environment.getExternalStorageState().equals("mounted"));
        Toast makeText;
        if (valueOf.booleanValue()) {
            try {
                Toast.makeText(context, R.string.saving, 0).show();
                String path = Environment.getExternalStorageDirectory().getPath();
                String str3 = File.separator;
                String sb = new StringBuilder(String.valueOf(path)).append(str3).append(context.getResources().getString(R.string.app_name)).append(File.separator).toString();
                File file = new File(sb);
                if (!file.exists()) {
                    // mkdir creates only this one level, which works because the parent is the
                    // storage root.
                    file.mkdir();
                }
                // Lines are written with CRLF endings.
                String replace = str2.replace("\n", "\r\n");
                // The name is trimmed, and spaces plus \ / : * ? " ' < > | each become "_". For
                // example, "Team: Q/A" becomes "Team__Q_A". No extension is added.
                File file2 = new File(new StringBuilder(String.valueOf(sb)).append(str.trim().replace(" ", "_").replace("\\", "_").replace("/", "_").replace(":", "_").replace("*", "_").replace("?", "_").replace("\"", "_").replace("'", "_").replace("<", "_").replace(">", "_").replace("|", "_")).toString());
                if (!file2.exists()) {
                    file2.createNewFile();
                }
                // Opening without append truncates the file, so an earlier export under the same
                // name is overwritten.
                // No charset is given, so the platform default encoding is used.
                try (FileOutputStream fileOutputStream = new FileOutputStream(file2);
                     OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream)) {
                    outputStreamWriter.append(replace);
                }
                makeText = Toast.makeText(context, new StringBuilder(String.valueOf(resources.getString(R.string.saved_at))).append(file2.getAbsolutePath()).toString(), 0);
                makeText.show();
            } catch (Exception e) {
                // Any failure, from creating the folder through writing, ends here. The user sees
                // only the exception message.
                Toast.makeText(context, e.getMessage(), 0).show();
                System.err.println(e.getStackTrace());
            }
        } else {
            makeText = Toast.makeText(context, "No SD card found.", 0);
            makeText.show();
        }
    }
}
