/*
 * Drives the start of the app under Robolectric. One test polls until the real version check lets
 * MainActivity move on, then checks the screen chain from Main to CalendarStyle. The other test
 * feeds chosen store versions straight into the check's result handler to exercise the update
 * dialog's two buttons.
 */
package com.normedor.calndr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void offlineStartGoesThroughTheLockToTheMonthGrid() throws Exception {
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = null;
        // Polls for at most 700 × 50 ms ≈ 35 s. If no screen is started by then, next stays null
        // and the next line fails with a NullPointerException rather than an assertion.
        for (int i = 0; i < 700 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(start.get()).getNextStartedActivity();
        }
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        // Main starts the month grid as soon as it is set up, before anything else is touched.
        assertEquals(CalendarStyle.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Hands the version check's result to MainActivity as its task does when it finishes. */
    private static void versionCheckReturns(MainActivity activity, String storeVersion) throws Exception {
        // The task class is looked up by its binary name and built through its constructor that
        // takes the activity.
        Class<?> task = Class.forName(MainActivity.class.getName() + "$VersionCheckTask");
        Constructor<?> constructor = task.getDeclaredConstructor(MainActivity.class);
        constructor.setAccessible(true);
        Method onPostExecute = task.getDeclaredMethod("onPostExecute", String.class);
        onPostExecute.setAccessible(true);
        // Calling onPostExecute directly on the test thread skips the background lookup entirely,
        // so the outcome depends only on storeVersion.
        onPostExecute.invoke(constructor.newInstance(activity), storeVersion);
    }

    @Test
    public void aNewerStoreVersionAsksToUpdate() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This drops any intent started during setup, so each later getNextStartedActivity returns
        // only what the version result caused.
        shadowOf(activity).clearNextStartedActivities();
        // With "1.0" the app goes straight on to Main and shows no dialog.
        versionCheckReturns(activity, "1.0");
        assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With "1.1" an update dialog appears instead. Its custom view holds the yes and no
        // buttons that are clicked below.
        versionCheckReturns(activity, "1.1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View dialogView = shadowOf(dialog).getView();
        dialogView.findViewById(R.id.btnyes).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Yes opens the store page for the package as an implicit ACTION_VIEW intent.
        assertEquals("market://details?id=com.business.calender", store.getDataString());

        versionCheckReturns(activity, "1.1");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.btnno).performClick();
        // No dismisses the prompt and goes on to Main, the same as when there is no newer version.
        assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
