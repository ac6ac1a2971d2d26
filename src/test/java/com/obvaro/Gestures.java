package com.obvaro;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

/** Finger gestures dispatched to a laid-out view, as a user makes them. */
public final class Gestures {

    private Gestures() {
    }

    /** Drags down from near the top of a pull-to-refresh view and lets go. */
    public static void pullDown(View view) {
        // Goes down at (10, 10), takes two small steps, then pulls to y 1500, far below the view.
        // It lets go at the last point.
        drag(view, 10, 10, new float[] {10, 40}, new float[] {10, 50}, new float[] {10, 1500});
    }

    /** Drags a row of the list 200 px to the left and lets go. */
    public static void swipeLeft(View list, View row) {
        // Starts 10 px inside the list's right edge. getTop is relative to the list, so y is the
        // row's middle in list coordinates.
        float x = list.getWidth() - 10;
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list, x, y, new float[] {x - 30, y}, new float[] {x - 200, y});
    }

    private static void drag(View view, float x, float y, float[]... moves) {
        // Every event shares this down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, x, y);
        for (float[] move : moves) {
            send(view, down, MotionEvent.ACTION_MOVE, move[0], move[1]);
        }
        // moves must not be empty. UP is sent where the last move ended.
        float[] last = moves[moves.length - 1];
        send(view, down, MotionEvent.ACTION_UP, last[0], last[1]);
        // Runs what the gesture posted, such as a refresh or a swipe animation.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
