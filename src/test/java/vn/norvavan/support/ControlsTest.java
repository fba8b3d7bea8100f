/*
 * Drives the library's custom views with synthetic MotionEvents in a Robolectric activity. Each
 * view gets a fixed size through measure and layout, and the main looper's clock is advanced so
 * that animations and delayed posts run. The events list collects listener calls as strings in the
 * order they happen, so a test can compare whole sequences at once. The tests cover LimitSeekBar's
 * two thumbs, SwipeLinearLayout's fling, cancel and vertical close, ScrollView's listener and fade
 * view, and AntsAboutView cycling its items on a click.
 */
package vn.norvavan.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.norvavan.support.view.AntsAboutView;
import vn.norvavan.support.view.LimitSeekBar;
import vn.norvavan.support.view.ScrollView;
import vn.norvavan.support.view.SwipeLinearLayout;

/** The library's custom controls, driven with touch events on a screen. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with a fresh activity and
     * an empty event list.
     */
    final Activity activity = Robolectric.setupActivity(Activity.class);
    final List<String> events = new ArrayList<>();

    static void touch(View v, int action, float x, long time) {
        // y 50 is the vertical middle of the 100-pixel-high seek bar laid out below.
        touch(v, action, x, 50, time);
    }

    static void touch(View v, int action, float x, float y, long time) {
        // The down time is 0 and the event time is taken from the caller; the gaps between these
        // stamps set the velocity that SwipeLinearLayout reads as a fling. Recycling after
        // dispatch returns the event to its pool.
        MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void layout(View v, int w, int h) {
        // Exact measure specs followed by layout at the origin give the view its size at once,
        // without waiting for a layout pass.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward, running animation frames and delayed posts that
        // fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void limitSeekBarDragsEitherThumb() {
        LimitSeekBar bar = new LimitSeekBar(activity);
        bar.setOnLimitSeekBarChanged(new LimitSeekBar.OnLimitSeekBarChanged() {
            public void onMinValueChanged(int v) { events.add("min " + v); }
            public void onMaxValueChanged(int v) { events.add("max " + v); }
            public void onValueFinal(int min, int max) { events.add("final " + min + "-" + max); }
        });
        // At 1000 pixels wide, each value step is 10 pixels: the min thumb dragged to x 400
        // reports 40.
        layout(bar, 1000, 100);
        touch(bar, MotionEvent.ACTION_DOWN, 210, 0);
        touch(bar, MotionEvent.ACTION_MOVE, 400, 10);
        touch(bar, MotionEvent.ACTION_UP, 400, 20);
        touch(bar, MotionEvent.ACTION_DOWN, 790, 30);
        touch(bar, MotionEvent.ACTION_MOVE, 900, 40);
        // A move to 300, left of the min thumb, produces no max event, and the release still
        // reports 90.
        touch(bar, MotionEvent.ACTION_MOVE, 300, 50);
        touch(bar, MotionEvent.ACTION_UP, 900, 60);
        // The dragged max thumb ends at its value, so a touch just left of 90 still takes it.
        touch(bar, MotionEvent.ACTION_DOWN, 880, 70);
        touch(bar, MotionEvent.ACTION_MOVE, 700, 80);
        // A change is reported during the move and the final pair on release. The last drag
        // reports max 70 but no final pair, because no ACTION_UP follows it.
        assertEquals(List.of("min 40", "final 40-80", "max 90", "final 40-90", "max 70"), events);
        assertEquals(40, bar.getCurrentMin());
        assertEquals(70, bar.getCurrentMax());
    }

    @Test
    public void swipeLinearLayoutFlingClosesEitherWayAndACancelledDragSnapsBack() {
        SwipeLinearLayout swipe = new SwipeLinearLayout(activity);
        View child = new View(activity);
        child.setClickable(true);
        swipe.addView(child, new LinearLayout.LayoutParams(-1, -1));
        swipe.setOnLayoutCloseListener(new SwipeLinearLayout.OnLayoutCloseListener() {
            // Only the first onClosing call is recorded, as whether its percent was positive.
            public void onClosing(float percent) { if (events.isEmpty()) events.add("closing " + (percent > 0)); }
            public void onClosed() { events.add("closed"); }
        });
        activity.setContentView(swipe);
        layout(swipe, 1000, 500);
        touch(swipe, MotionEvent.ACTION_DOWN, 100, 0);
        touch(swipe, MotionEvent.ACTION_MOVE, 200, 20);
        touch(swipe, MotionEvent.ACTION_MOVE, 400, 40);
        // The layout follows the finger: the drag from x 100 to 400 moves it by more than 200.
        assertTrue(swipe.getTranslationX() > 200);
        touch(swipe, MotionEvent.ACTION_UP, 400, 50);
        // Three hundred pixels in 50 ms counts as a fling. Two seconds lets the close animation
        // run to its end.
        idle(2000);
        assertEquals("closing true", events.get(0));
        assertEquals("closed", events.get(events.size() - 1));
        // The fling to the right closes the layout to the right.
        assertTrue(swipe.getTranslationX() > 300);

        // A drag the parent cancels snaps back, and the next drag starts afresh.
        swipe.setTranslationX(0);
        touch(swipe, MotionEvent.ACTION_DOWN, 100, 3000);
        touch(swipe, MotionEvent.ACTION_MOVE, 200, 3020);
        touch(swipe, MotionEvent.ACTION_MOVE, 300, 3030);
        touch(swipe, MotionEvent.ACTION_CANCEL, 300, 3030);
        idle(500);
        assertEquals(0f, swipe.getTranslationX(), 0f);
        touch(swipe, MotionEvent.ACTION_DOWN, 100, 4000);
        touch(swipe, MotionEvent.ACTION_MOVE, 105, 4020);
        touch(swipe, MotionEvent.ACTION_MOVE, 150, 4040);
        // A move of 50 pixels from a fresh down leaves the layout unmoved.
        assertEquals(0f, swipe.getTranslationX(), 0f);
        touch(swipe, MotionEvent.ACTION_UP, 150, 4050);

        // Flung upward, a vertical layout closes upward.
        swipe.setTranslationX(0);
        // Turning horizontal swiping off moves the gesture to the Y axis, so the touches below use
        // the y coordinate.
        swipe.setSwipeHorizontal(false);
        touch(swipe, MotionEvent.ACTION_DOWN, 50, 400, 5000);
        touch(swipe, MotionEvent.ACTION_MOVE, 50, 300, 5020);
        touch(swipe, MotionEvent.ACTION_MOVE, 50, 100, 5040);
        touch(swipe, MotionEvent.ACTION_UP, 50, 100, 5050);
        idle(2000);
        assertTrue(swipe.getTranslationY() < -300);
    }

    @Test
    public void scrollViewTellsListenerAndMovesFadeView() {
        ScrollView scroll = new ScrollView(activity);
        LinearLayout content = new LinearLayout(activity);
        // Both views get the ids the ScrollView uses to find its content and its fade view.
        content.setId(R.id.content);
        content.setOrientation(LinearLayout.VERTICAL);
        View fade = new View(activity);
        fade.setId(R.id.fade_view);
        content.addView(fade, new LinearLayout.LayoutParams(-1, 720));
        content.addView(new View(activity), new LinearLayout.LayoutParams(-1, 3000));
        scroll.addView(content);
        scroll.setOnScrollEvent(y -> events.add("scroll " + y));
        activity.setContentView(scroll);
        // Runs the work posted by setContentView before the test lays the view out itself.
        idle(10);
        layout(scroll, 1000, 500);
        scroll.scrollTo(0, 400);
        assertEquals(List.of("scroll 400"), events);
        // The fade view's offset grows with the scroll but is capped: a scroll of 400 gives 66,
        // while the full 3000 gives only 120.
        assertEquals(66f, fade.getTranslationY(), 0f);
        scroll.scrollTo(0, 3000);
        assertEquals(120f, fade.getTranslationY(), 0f);
    }

    @Test
    public void antsAboutViewCyclesItemsOnTap() {
        AntsAboutView about = new AntsAboutView(activity);
        ImageView icon = new ImageView(activity);
        icon.setId(R.id.iv_icon);
        TextView text = new TextView(activity);
        text.setId(R.id.tv_content);
        about.addView(icon);
        about.addView(text);
        // Adding two items shows the first; each click moves to the next and wraps around after
        // the last. A second of idle time covers the transition.
        about.addContentItem(R.drawable.ic_play, "one");
        about.addContentItem(R.drawable.ic_pause, "two");
        activity.setContentView(about);
        idle(10);
        assertEquals("one", text.getText().toString());
        about.performClick();
        idle(1000);
        assertEquals("two", text.getText().toString());
        assertEquals(R.drawable.ic_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());
        about.performClick();
        idle(1000);
        assertEquals("one", text.getText().toString());
    }
}
