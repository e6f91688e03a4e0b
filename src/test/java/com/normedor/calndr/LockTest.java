/*
 * Checks the start-up password lock. setPassword follows Preferences' password entry into
 * AddPassword and saves a password and a hint; Main built afterwards shows a password dialog
 * before starting CalendarStyle. The tests cover a wrong entry with its hint toast, an empty
 * password lifting the lock, the back key closing everything, and a download dialog shown on a new
 * intent. Dialogs are reached through ShadowDialog.getLatestDialog, so each step works on
 * whichever dialog was shown last.
 */
package com.normedor.calndr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /** Sets a password and hint in AddPassword, reached from the settings' password entry. */
    static void setPassword(ActivityController<Preferences> settings, String password, String hint) {
        Preferences p = settings.get();
        // Clicking the entry starts AddPassword; the started intent is replayed into a real
        // AddPassword activity.
        SettingsTest.click(p, R.string.preference_password);
        AddPassword add = Robolectric.buildActivity(AddPassword.class,
                shadowOf(p).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.passwordtext)).setText(password);
        ((EditText) add.findViewById(R.id.password_hint)).setText(hint);
        add.findViewById(R.id.save).performClick();
        assertTrue(add.isFinishing());
        // Pausing and resuming the settings refreshes the entry's summary, which
        // emptyPasswordLiftsTheLock reads.
        settings.pause().resume();
    }

    /**
     * Main is built only after the password is saved, so it finds the lock when it starts.
     */
    static Main lockedMain(String hint) {
        setPassword(Robolectric.buildActivity(Preferences.class).setup(), "1234", hint);
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /**
     * After a wrong entry the latest dialog is a new one, which is why the dialog is looked up
     * again instead of reusing the old one.
     */
    static Dialog enter(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.passwordtext)).setText(password);
        dialog.findViewById(R.id.bmessageDialogYes).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Throws NullPointerException if the activity started nothing.
     */
    static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void passwordSetInAddPasswordGuardsTheStart() {
        // The hint's surrounding spaces are trimmed in the toast, giving "Hint : pet".
        Main main = lockedMain(" pet ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.enter_password), text(dialog, R.id.tvmessagedialogtext));
        // Nothing is started while the lock dialog is open.
        assertNull(shadowOf(main).getNextStartedActivity());

        // A wrong password closes the first dialog and opens a new one with the incorrect-password
        // message.
        Dialog again = enter(dialog, "12");
        assertFalse(dialog.isShowing());
        assertTrue(again.isShowing());
        assertEquals(main.getString(R.string.incorrect_password), text(again, R.id.tvmessagedialogtext));
        assertEquals("Hint : pet", ShadowToast.getTextOfLatestToast());

        // The right password closes the dialog, starts CalendarStyle and finishes Main.
        enter(again, "1234");
        assertFalse(again.isShowing());
        assertEquals(CalendarStyle.class.getName(), next(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptyPasswordLiftsTheLock() {
        ActivityController<Preferences> settings = Robolectric.buildActivity(Preferences.class).setup();
        Preference entry = settings.get().findPreference("password");
        setPassword(settings, "1234", "pet");
        assertEquals("Password is set", entry.getSummary());
        // Saving an empty password clears the lock, so the summary reads "No password" and Main
        // goes straight to CalendarStyle.
        setPassword(settings, "", "pet");
        assertEquals("No password", entry.getSummary());
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(CalendarStyle.class.getName(), next(main));
    }

    @Test
    public void wrongPasswordWithoutHintGivesNoToastAndBackCloses() {
        // A hint of only a space counts as no hint, so a wrong entry shows no toast.
        Main main = lockedMain(" ");
        Dialog again = enter(ShadowDialog.getLatestDialog(), "");
        assertEquals(main.getString(R.string.incorrect_password), text(again, R.id.tvmessagedialogtext));
        assertEquals(0, ShadowToast.shownToastCount());
        // Back on the dialog dismisses it and finishes Main without starting anything.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(again.isShowing());
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void newIntentShowsTheDownloadDialogOnce() {
        setPassword(Robolectric.buildActivity(Preferences.class).setup(), "1234", "");
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        // A new intent brings up the Download dialog; a second new intent shows no further dialog.
        main.newIntent(new Intent());
        Dialog download = ShadowDialog.getLatestDialog();
        assertEquals("Download", text(download, R.id.title));
        main.newIntent(new Intent());
        assertSame(download, ShadowDialog.getLatestDialog());
        // Yes opens the app's store page, and Main stays open.
        download.findViewById(R.id.bmessageDialogYes).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.normedor.calndr"),
                shadowOf(main.get()).getNextStartedActivity().getData());
        assertFalse(main.get().isFinishing());
    }
}
