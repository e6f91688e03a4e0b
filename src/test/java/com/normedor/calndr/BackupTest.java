/*
 * Robolectric tests of the backup entry in Preferences. backUp starts the Preferences activity and
 * clicks the backup preference through its list row. The tests then read the latest toast and
 * compare the backup file with the database. The first test needs a database at the path
 * BackupManager reads, so it saves an event through AddEvent and copies the app database there.
 * removeDeviceDb deletes both files after each test.
 */
package com.normedor.calndr;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import com.normedor.calndr.db.BackupManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Where BackupManager reads the database: the device layout under Environment.getDataDirectory(). */
    private final File deviceDb = ReflectionHelpers.getStaticField(BackupManager.class, "databaseFile");
    /**
     * Both paths are read from BackupManager's private static fields, so the test checks the same
     * files that BackupManager uses.
     */
    private final File backup = ReflectionHelpers.getStaticField(BackupManager.class, "backupFile");

    private Preferences backUp() {
        Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
        Preference entry = settings.findPreference(app.getString(R.string.preference_backup));
        ListView list = settings.getListView();
        // Finds the row whose item is the backup Preference object itself and clicks it, as a tap
        // would.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == entry) list.performItemClick(null, i, i);
        return settings;
    }

    @After
    public void removeDeviceDb() {
        backup.delete();
        // Deletes the file, then each parent directory while deletion succeeds. A directory that
        // is not empty fails to delete, which ends the walk.
        for (File f = deviceDb; f != null && f.delete(); f = f.getParentFile()) ;
    }

    @Test
    public void backupFromSettingsHoldsTheDatabaseBytes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(app, AddEvent.class).putExtra("date", "1741132800000");
        AddEvent form = Robolectric.buildActivity(AddEvent.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.event_title)).setText("Dentist");
        form.findViewById(R.id.save).performClick();
        File db = app.getDatabasePath("businesscalendar.db");
        // The parent directories must exist before Files.copy can write the file there.
        deviceDb.getParentFile().mkdirs();
        Files.copy(db.toPath(), deviceDb.toPath(), StandardCopyOption.REPLACE_EXISTING);

        Preferences settings = backUp();
        // With no permission granted yet, backup asks for it with request code 100 and writes
        // nothing.
        assertEquals(100, shadowOf(settings).getLastRequestedPermission().requestCode);
        assertFalse(backup.exists());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The shadow grant makes the permission check pass. The direct callback call then runs the
        // backup as it would run after the user accepts.
        settings.onRequestPermissionsResult(100, new String[] { WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });

        assertEquals(app.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(backup.toPath()));
    }

    @Test
    public void backupReportsMissingStorageAndAMissingDatabase() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // External storage has not been marked mounted at this point, so backup reports
        // no_sd_card.
        backUp();
        assertEquals(app.getString(R.string.no_sd_card), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is now mounted, but this test never created the device database, so backup
        // reports backup_error.
        backUp();
        assertEquals(app.getString(R.string.backup_error), ShadowToast.getTextOfLatestToast());
    }
}
