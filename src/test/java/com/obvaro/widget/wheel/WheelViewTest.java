/*
 * Drives WheelView with hand-made touch events inside a real activity. A slow drag moves the
 * current item by whole rows, and a quick flick keeps scrolling after the finger lifts. Each step
 * reaches the changing listener as "old>new". Calls to setCurrentItem with an index outside the
 * adapter change nothing. Layout and the fling run only when the test idles Robolectric's main
 * looper.
 */
package com.obvaro.widget.wheel;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obvaro.adapter.DateNumericAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WheelViewTest {

    @Test
    public void dragAndFlingMoveTheCurrentItemAndTellTheListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WheelView wheel = new WheelView(activity);
        wheel.setViewAdapter(new DateNumericAdapter(activity, 1, 31, 0));
        activity.setContentView(wheel, new ViewGroup.LayoutParams(-2, -2)); // five rows high
        // Idling runs the pending layout, so getHeight() is set before rows are measured.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> changes = new ArrayList<>();
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));
        // For example, a 250-pixel wheel gives 50-pixel rows, so the swipes below move by exact
        // whole rows.
        int row = wheel.getHeight() / 5;

        swipe(wheel, 2 * row, 1000); // slowly up by two rows
        assertEquals(2, wheel.getCurrentItem());
        // Each row passed is reported on its own, so two rows give two listener calls.
        assertEquals(List.of("0>1", "1>2"), changes);

        swipe(wheel, 3 * row, 30); // a quick flick goes on after the finger leaves
        // The fling keeps going after the touch ends; idleFor moves the paused looper clock on by
        // five seconds so it can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(wheel.getCurrentItem() > 5);
        // The flick still reports one step at a time, starting from item 2, and its last report
        // ends at the item where it stopped.
        assertEquals("2>3", changes.get(2));
        assertTrue(changes.get(changes.size() - 1).endsWith(">" + wheel.getCurrentItem()));

        int current = wheel.getCurrentItem();
        int changed = changes.size();
        // Both indexes are rejected, so the item stays where it was and the listener is not
        // called.
        wheel.setCurrentItem(31);
        wheel.setCurrentItem(-1);
        assertEquals(current, wheel.getCurrentItem());
        assertEquals(changed, changes.size());
    }

    /** A finger put down, moved up by dy pixels over ms milliseconds in three steps, then lifted. */
    private static void swipe(View view, int dy, long ms) {
        // The finger starts on the bottom pixel row, so moving up by at most three of the five
        // rows stays inside the view.
        float y = view.getHeight() - 1;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 3; i++) {
            // Moves are spaced evenly: with ms 30 and dy 150 they come at 10, 20 and 30 ms, at y −
            // 50, y − 100 and y − 150. All events share downTime 0, so they form one gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(0, ms * i / 3, MotionEvent.ACTION_MOVE, 10, y - dy * i / 3f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 10, y - dy, 0));
    }
}
