/*
 * Checks small helpers. AnimationSet runs ViewAnimator-wrapped ObjectAnimators and is checked for
 * a single start and end callback, start delays, cancel and playAfter sequencing.
 * NetworkReceiver's availability check is run against a shadowed ConnectivityManager,
 * CollectionToArrayKt against collections whose size() disagrees with their iterator, and
 * IntMath.min on its extremes. Last comes onTransact of an anonymous l11. Animations advance only
 * when idle() runs the main looper.
 */
package com.normedor.calndr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.internal.l11;
import com.google.android.gms.internal.o11;
import com.normedor.calndr.collections.CollectionToArrayKt;
import com.normedor.calndr.helper.NetworkReceiver;
import com.normedor.calndr.math.IntMath;
import com.normedor.calndr.n.AnimationListenerAdapter;
import com.normedor.calndr.n.ViewAnimator;
import com.normedor.calndr.w.AnimationSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Slot 0 counts start callbacks and slot 1 end callbacks, so the tests can see that a set
     * reports once however many animators it holds.
     */
    private final int[] calls = new int[2];
    private final AnimationListenerAdapter counter = new AnimationListenerAdapter() {
        @Override
        public void onAnimationStart(View view) {
            calls[0]++;
        }

        @Override
        public void onAnimationEnd(View view) {
            calls[1]++;
        }
    };

    /**
     * Fades alpha from 1 to 0 over the given duration, leaving the start delay at its default.
     */
    private ObjectAnimator fade(View view, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * The tests rely on this to let started animators reach their end values.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void animationSetRunsItsAnimatorsWithOneStartAndOneEnd() {
        View first = new View(context), second = new View(context);
        new AnimationSet().add(new ViewAnimator(first, fade(first, 100)))
                .add(new ViewAnimator(second, fade(second, 300))).setListener(counter).start();
        // The start callback fires once at start; the end has not fired yet.
        assertArrayEquals(new int[]{1, 0}, calls);
        idle();
        assertEquals(0f, first.getAlpha(), 0f);
        assertEquals(0f, second.getAlpha(), 0f);
        // Both views reach alpha 0, yet the end is reported only once for the two animators.
        assertArrayEquals(new int[]{1, 1}, calls);
    }

    @Test
    public void setStartDelayDelaysEveryAnimatorOnEachStartAndKeepsItsDuration() {
        View view = new View(context);
        ObjectAnimator first = fade(view, 100), second = fade(view, 300);
        AnimationSet set = new AnimationSet().add(new ViewAnimator(view, first)).add(new ViewAnimator(view, second));
        // The delay is put on each animator when the set starts, and their durations stay as
        // given.
        set.setStartDelay(500).start();
        assertEquals(500, first.getStartDelay());
        assertEquals(500, second.getStartDelay());
        assertEquals(100, first.getDuration());
        assertEquals(300, second.getDuration());
        idle();
        // A new delay set before the next start replaces 500.
        set.setStartDelay(700).start();
        assertEquals(700, first.getStartDelay());
    }

    @Test
    public void cancelStopsTheAnimatorsAndEndsTheSetOnce() {
        View first = new View(context), second = new View(context);
        ObjectAnimator animator = fade(first, 1000);
        AnimationSet set = new AnimationSet().add(new ViewAnimator(first, animator))
                .add(new ViewAnimator(second, fade(second, 1000))).setListener(counter);
        set.start();
        // Cancelling right after start leaves both views at alpha 1 and the animator stopped, and
        // the listener still sees exactly one end.
        set.cancel();
        idle();
        assertFalse(animator.isStarted());
        assertEquals(1f, first.getAlpha(), 0f);
        assertEquals(1f, second.getAlpha(), 0f);
        assertArrayEquals(new int[]{1, 1}, calls);
    }

    @Test
    public void playAfterStartsTheSecondAfterTheFirstsDuration() {
        View view = new View(context);
        ObjectAnimator first = fade(view, 200), second = fade(view, 100);
        // playAfter delays the second by the first's duration (200 ms), and the first keeps a
        // delay of 0.
        new AnimationSet().playAfter(new ViewAnimator(view, first), new ViewAnimator(view, second)).start();
        assertEquals(0, first.getStartDelay());
        assertEquals(200, second.getStartDelay());
    }

    @Test
    public void networkCheckFollowsTheActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        // No active network gives false; connected network info gives true and disconnected info
        // gives false, so the check reads the connection state and not only whether network info
        // exists.
        assertFalse(NetworkReceiver.Companion.isNetworkAvailable());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkReceiver.Companion.isNetworkAvailable());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkReceiver.Companion.isNetworkAvailable());
    }

    /** Reports a size that the iterator does not keep to. */
    private static Collection<Object> misreported(int size, Object... elements) {
        return new AbstractCollection<Object>() {
            @Override
            public Iterator<Object> iterator() {
                return Arrays.asList(elements).iterator();
            }

            @Override
            public int size() {
                return size;
            }
        };
    }

    @Test
    public void toArrayFollowsTheIteratorWhenTheSizeIsWrong() {
        assertArrayEquals(new Object[]{"a", "b", "c"}, CollectionToArrayKt.toArray(Arrays.asList("a", "b", "c")));
        // Reporting size 3 with one element still gives a one-element array, so the result follows
        // what the iterator yields.
        assertArrayEquals(new Object[]{"a"}, CollectionToArrayKt.toArray(misreported(3, "a")));
        // Reporting size 1 with three elements grows the result to three.
        assertArrayEquals(new Object[]{"a", "b", "c"}, CollectionToArrayKt.toArray(misreported(1, "a", "b", "c")));
        // No elements with a reported size of 2 gives an empty array.
        assertEquals(0, CollectionToArrayKt.toArray(misreported(2)).length);
    }

    @Test
    public void toArrayIntoReusesALargeEnoughArrayAndGrowsASmallOne() {
        String[] big = {"x", "x", "x", "x"};
        // The array is large enough, so it is filled in place and returned. The slot after the
        // last element is set to null, and index 3 keeps its "x".
        String[] result = CollectionToArrayKt.toArrayInto(Arrays.asList("a", "b"), big);
        assertSame(big, result);
        assertArrayEquals(new String[]{"a", "b", null, "x"}, result);
        String[] small = new String[1];
        // The array is too small, so a new one is made with the same runtime type (String[], not
        // Object[]).
        String[] grown = CollectionToArrayKt.toArrayInto(Arrays.asList("a", "b", "c"), small);
        assertNotSame(small, grown);
        assertArrayEquals(new String[]{"a", "b", "c"}, grown);
        assertEquals(String[].class, grown.getClass());
        String[] empty = {"x"};
        // An empty collection still nulls index 0 of the given array.
        CollectionToArrayKt.toArrayInto(Collections.emptyList(), empty);
        assertNull(empty[0]);
        // A reported size of 5 with two elements, copied into a zero-length array, yields a result
        // of length 2.
        assertArrayEquals(new Object[]{"a", "b"}, CollectionToArrayKt.toArrayInto(misreported(5, "a", "b"), new Object[0]));
    }

    @Test
    public void intMathMinTakesTheLesser() {
        assertEquals(-3, IntMath.min(4, -3));
        assertEquals(Integer.MIN_VALUE, IntMath.min(Integer.MIN_VALUE, Integer.MAX_VALUE));
    }

    /**
     * Writes a single string to the parcel; it serves only as a list element for a1.
     */
    static class Entry implements o11 {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString("entry");
        }
    }

    @Test
    public void attributionBinderAnswersTextAndListAndLeavesOtherCodes() {
        // Overrides n1 and a1 so that the codes onTransact dispatches to them can be checked.
        l11 binder = new l11() {
            @Override
            public String n1() {
                return "attribution";
            }

            @Override
            public List<o11> a1() {
                return new ArrayList<o11>(Arrays.asList(new Entry(), new Entry()));
            }
        };
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        // Code 2 returns true and writes an exception-free header followed by n1's string; the
        // position is reset to 0 before the reply is read.
        assertTrue(binder.onTransact(2, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        assertEquals("attribution", reply.readString());

        reply = Parcel.obtain();
        // After the header, code 3's reply starts with the list's size, 2 here.
        assertTrue(binder.onTransact(3, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(2, reply.readInt());

        reply = Parcel.obtain();
        // Code 4 is not handled: onTransact returns false and writes nothing, not even a header.
        assertFalse(binder.onTransact(4, data, reply, 0));
        assertEquals(0, reply.dataSize());
    }
}
