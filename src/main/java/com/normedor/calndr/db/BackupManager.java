/*
 * Copies the app's SQLite database file from the app data directory into a fixed folder on
 * external storage and reports the result with a toast. backupDatabase checks that storage is
 * mounted, creates the folder when needed, then passes both paths to copyFile, which moves the
 * bytes through file channels.
 */
package com.normedor.calndr.db;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.normedor.calndr.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class BackupManager {

    protected static final File backupDir = new File((Environment.getExternalStorageDirectory()), "Business Calendar");
    /**
     * Fixed absolute path to the live database file, whose name matches the one DBProvider's
     * helper opens; the copy takes whatever is on disk at that moment.
     */
    private static final File databaseFile = new File (Environment.getDataDirectory() + "/data/com.business.calender/databases/businesscalendar.db");
    private static final File backupFile = new File(backupDir, "Business Calendar" + ".db");
    /**
     * transferTo copies from offset 0 for the source size read at call time; the finally block
     * closes both channels whether or not the copy throws.
     */
    private static void copyFile(File src, File dest) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dest).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    public static boolean isExternalStorageMounted()
            {return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);}

    /**
     * Returns true only after the copy completes; an IOException and unmounted storage each show
     * their own message and return false.
     */
    public static boolean backupDatabase(Context ctx) {
        int error;
        if(isExternalStorageMounted())
            try {
                File oldFile = databaseFile;
                File newFile = backupFile;
                if (!backupDir.exists())
                    backupDir.mkdirs();
                // If the backup already exists, createNewFile leaves it and FileOutputStream
                // truncates it, so each run overwrites the previous backup.
                newFile.createNewFile();
                copyFile(oldFile, newFile);
                error = R.string.backup_success;
                Toast.makeText(ctx, error, Toast.LENGTH_LONG).show();
                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
                error = R.string.backup_error;
            }
        	else error = R.string.no_sd_card;

        Toast.makeText(ctx, error, Toast.LENGTH_LONG).show();
        return false;
    }
}
