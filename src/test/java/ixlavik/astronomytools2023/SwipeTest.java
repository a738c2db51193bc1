/*
 * Checks the swipe navigation shared by RootActivity screens. A synthetic touch sequence on an
 * activity's swipeView must either start the next screen with an ANIMATION extra and finish the
 * current one, or start nothing. flingOn builds the screen, runs fling and returns the intent it
 * started, or null if none. assertStarted checks the target class and the animation.
 */
package ixlavik.astronomytools2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeTest {

    /** A finger moved from one point to another in 40 ms, as on a screen. */
    private static void fling(View v, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t and are 20 ms apart, so the view sees a 40 ms
        // movement through the midpoint, with metaState 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static Intent flingOn(Class<? extends RootActivity> screen, float fromX, float fromY, float toX, float toY) {
        RootActivity activity = Robolectric.buildActivity(screen).setup().get();
        fling(activity.swipeView, fromX, fromY, toX, toY);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A screen that moves on must also finish itself.
        if (next != null) assertTrue(activity.isFinishing());
        return next;
    }

    private static void assertStarted(Class<? extends Activity> screen, int animation, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Defaulting to -1 makes a missing ANIMATION extra fail the check.
        assertEquals(animation, started.getIntExtra("ANIMATION", -1));
    }

    @Test
    public void flingsMoveThroughCompassLevelPolarisAndWrap() {
        // A leftward fling (x from 300 to 20) from the compass opens the level with animation 0,
        // and a rightward one opens Polaris with animation 1.
        assertStarted(LevelActivity.class, 0, flingOn(CompassActivity.class, 300, 200, 20, 210));
        assertStarted(PolarisActivity.class, 1, flingOn(CompassActivity.class, 20, 200, 300, 210));
        // Opened straight from the menu, each screen moves on from itself.
        assertStarted(CompassActivity.class, 0, flingOn(PolarisActivity.class, 300, 200, 20, 210));
        assertStarted(PolarisActivity.class, 0, flingOn(LevelActivity.class, 300, 200, 20, 210));
    }

    @Test
    public void verticalOrShortMovesStartNothing() {
        // The first move is nearly vertical (dx 10, dy 380). The second is only 50 px
        // horizontally, which the test expects to start nothing.
        assertNull(flingOn(CompassActivity.class, 150, 20, 160, 400));
        assertNull(flingOn(CompassActivity.class, 150, 200, 100, 200));
    }
}
