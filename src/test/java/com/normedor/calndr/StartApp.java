/*
 * Starts the app the way the launcher does and prints the text of the screen it ends on. It waits
 * for MainActivity's version check, follows each activity that a screen starts by class name, and
 * stops once no new screen has appeared for a while. print walks the front window's view tree and
 * writes its visible texts into one buffer, laying adapter items out in rows.
 */
package com.normedor.calndr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: README's start command. Launches MainActivity as the launcher does, lets its version
 * check finish, follows every screen it opens, and prints what the screen left in front shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so it can already have
        // posted work or started a screen before the loop runs.
        Activity front = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // i counts the quiet polls since the last screen change and is reset whenever a new screen
        // is built, so each screen gets its own full wait.
        for (int i = 0; ; i++) {
            Thread.sleep(50);
            // The sleep gives background work time to finish, and idle() then runs the callbacks
            // it posted to the main thread, which is where a screen gets started.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(front).getNextStartedActivity();
            // Only intents with an explicit component are followed; an implicit intent such as a
            // store link cannot be turned into a class here.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> screen =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                front = Robolectric.buildActivity(screen, next).setup().get();
                i = 0;
            } else if (i > (front instanceof MainActivity ? 700 : 40)) {
                break; // MainActivity waits for its version check; the other screens have settled
            }
        }
        System.out.println("=== " + front.getClass().getSimpleName() + " ===");
        StringBuilder out = new StringBuilder();
        // Starting at the decor view covers the whole window, including views that the activity's
        // own layout does not hold.
        print(front.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    /**
     * A hidden view is skipped together with its whole subtree. For an AdapterView the items are
     * built from the adapter instead of being read from its children.
     */
    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            int columns = view instanceof GridView ? ((GridView) view).getNumColumns() : 1;
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                StringBuilder cell = new StringBuilder();
                // Each item is built fresh with no view to recycle and is printed into its own
                // buffer, so its text can be padded as one cell.
                print(adapter.getView(i, null, (ViewGroup) view), cell);
                String text = cell.toString().trim().replace('\n', ' ');
                // In a 7-column grid, "9" becomes "    9". The line breaks when (i + 1) % 7 == 0,
                // at i = 6, 13 and so on, giving one printed row per grid row; a list puts each
                // item on its own line.
                out.append(columns > 1 ? String.format("%5s", text) : text);
                out.append(columns > 1 && (i + 1) % columns != 0 ? "" : "\n");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
    }
}
