/*
 * Checks that Export writes events to CSV and HTML files in a folder named after the app on
 * external storage. Events are created through the AddEvent form using EventFormTest's helpers.
 * choose opens Export and clicks a grid cell (0 for CSV, 1 for HTML), and read loads the resulting
 * file, or null when there is none. The tests cover quoting in both formats, asking for the
 * storage permission with a refusal and a settings round trip, filtering rows with a "where" extra
 * and naming the file from a "title" extra, and writing nothing when there are no events or no
 * storage.
 */
package com.normedor.calndr;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.normedor.calndr.db.EventTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The permission list passed to onRequestPermissionsResult to stand in for the system's reply.
     */
    private final String[] perms = { WRITE_EXTERNAL_STORAGE };

    /**
     * Each event falls on a day in March 2025 with remind position 1, and keeps the form's default
     * times of 8:00 AM to 10:00 PM.
     */
    private void addEvent(String title, int day, int priority, int status, String description) {
        AddEvent form = EventFormTest.open(new Intent(app, AddEvent.class)
                .putExtra("date", new EventTime(2025, 2, day, 0, 0).toMillis() + ""));
        ((EditText) form.findViewById(R.id.description)).setText(description);
        EventFormTest.fill(form, title, priority, 1, status);
    }

    /**
     * The file is read straight after the click, so the assertions need the export to run within
     * the click.
     */
    private Export choose(Intent intent, int choice) {
        Export export = Robolectric.buildActivity(Export.class, intent).setup().get();
        GridView grid = (GridView) export.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(choice, null, grid), choice, choice);
        return export;
    }

    private String read(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/" + name);
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
    }

    @Test
    public void eventsMadeInTheAppComeOutInBothFiles() throws Exception {
        // The permission is granted and storage mounted before any click; otherwise the export
        // takes the permission-request path or the no-card path.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        addEvent("Dentist", 5, 2, 2, "bring card");
        addEvent("Budget \"Q3\"", 12, 0, 3, "final, signed\nby Ann");

        Export export = choose(new Intent(app, Export.class), 0);
        GridView grid = (GridView) export.findViewById(R.id.gridview);
        assertEquals(2, grid.getCount());
        TextView cell = (TextView) grid.getAdapter().getView(1, null, grid);
        assertEquals(app.getString(R.string.export_html), cell.getText().toString());
        // Index 1 of the compound drawables is the top drawable, so the cell shows an icon above
        // its label.
        assertNotNull(cell.getCompoundDrawables()[1]);
        // Lines end in CRLF. A field with quotes is wrapped and its quotes are doubled, and a
        // field with a comma or a newline is wrapped, with the inner newline written as CRLF.
        // Priority position 2 reads Low and 0 reads High; status position 2 reads Waiting and 3
        // reads Completed.
        assertEquals("Title,Date,Start time,End time,Status,Priority,Description\r\n"
                + "Dentist,5 - 3 - 2025,8:00 AM,10:00 PM,Waiting,Low,bring card\r\n"
                + "\"Budget \"\"Q3\"\"\",12 - 3 - 2025,8:00 AM,10:00 PM,Completed,High,\"final, signed\r\nby Ann\"\r\n",
                read("Calndr.csv"));

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        String html = read("Calndr.html");
        // Three "<tr" occurrences are the header row plus the two events.
        assertEquals(3, html.split("<tr").length - 1);
        assertTrue(html.contains(">Dentist</td><td style='border:1px solid #e3e3e3;'>5 - 3 - 2025</td>"
                + "<td style='border:1px solid #e3e3e3;'>8:00 AM</td><td style='border:1px solid #e3e3e3;'>10:00 PM</td>"
                + "<td style='border:1px solid #e3e3e3;'>Waiting</td><td style='border:1px solid #e3e3e3;'>Low</td>"
                + "<td style='border:1px solid #e3e3e3;'>bring card</td>"));
        // Quotes are escaped as &quot; in the HTML output.
        assertTrue(html.contains(">Budget &quot;Q3&quot;</td>"));
    }

    @Test
    public void permissionIsAskedThenGrantedFromTheDialogAfterARefusal() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        addEvent("Dentist", 5, 1, 0, "");
        Export export = choose(new Intent(app, Export.class), 0);
        // No permission is granted in this test, so the CSV click asks for it with request code
        // 100.
        assertEquals(100, shadowOf(export).getLastRequestedPermission().requestCode);
        export.onRequestPermissionsResult(100, perms, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast());
        assertNull(read("Calndr.csv"));

        // The next attempt shows the permission dialog, and its yes button opens the app's details
        // settings.
        export = choose(new Intent(app, Export.class), 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.perms_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.bmessageDialogYes).performClick();
        Intent settings = shadowOf(export).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Coming back from settings with the permission now held completes the pending HTML
        // export.
        shadowOf(export).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(read("Calndr.html").contains(">Dentist</td>"));

        export = choose(new Intent(app, Export.class), 0);
        assertTrue(read("Calndr.csv").contains("Dentist,"));
    }

    @Test
    public void anIntentExportsItsEventsUnderItsTitleByTheTimeFormat() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Time format "2" switches to 24-hour times, giving 8:00 and 22:00.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("time_format", "2").commit();
        addEvent("Dentist", 5, 2, 0, "");
        addEvent("Budget", 12, 0, 0, "");
        // The where extra filters rows, and priority = 3 matches only Budget (position 0). In the
        // file name the colon, the space and the slash each become an underscore, so "Team: Q/A"
        // gives "Team__Q_A".
        Intent intent = new Intent(app, Export.class).putExtra("where", "priority = 3").putExtra("title", "Team: Q/A");
        Export export = choose(intent, 0);
        // An export driven by these extras finishes the activity once the file is written.
        assertTrue(export.isFinishing());
        assertEquals("Title,Date,Start time,End time,Status,Priority,Description\r\n"
                + "Budget,12 - 3 - 2025,8:00,22:00,Not started,High,\r\n", read("Team__Q_A.csv"));
    }

    @Test
    public void nothingIsWrittenWithoutEventsOrWithoutStorage() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With no events, the HTML click shows the empty-content toast and writes no file.
        choose(new Intent(app, Export.class), 1);
        assertEquals(app.getString(R.string.empty_file_content), ShadowToast.getTextOfLatestToast());
        assertNull(read("Calndr.html"));

        // With storage removed, an existing event still leads only to the no-card toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        addEvent("Dentist", 5, 1, 0, "");
        choose(new Intent(app, Export.class), 0);
        assertEquals("No SD card found.", ShadowToast.getTextOfLatestToast());
        assertNull(read("Calndr.csv"));
    }
}
