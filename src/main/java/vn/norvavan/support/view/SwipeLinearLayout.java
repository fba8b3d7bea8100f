/*
 * Lets the user drag a LinearLayout along one axis and then either fling it away or let it spring
 * back. onInterceptTouchEvent records the raw down position and takes over the gesture once the
 * drag passes the touch slop along the chosen axis but not across it. onTouchEvent then moves the
 * view by setting its translation and reports the signed fraction moved to OnLayoutCloseListener.
 * On release, the velocity from the shared VelocityTracker picks animClose or animBack. Dragging
 * and the release animations need a listener to be set, except the snap back on cancel.
 */
package vn.norvavan.support.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.core.view.VelocityTrackerCompat;

public class SwipeLinearLayout extends LinearLayout {

    /**
     * When true, the drag runs along X and is measured against the width; when false, it runs
     * along Y against the height.
     */
    private boolean mSwipeHorizontal = true;

    private OnLayoutCloseListener onLayoutCloseListener;



    private int mTouchSlop;

    /**
     * Raw screen coordinates of ACTION_DOWN, set only in onInterceptTouchEvent; every later drag
     * distance is measured from them.
     */
    private float mDownY;
    private float mDownX;

    /**
     * Set once interception starts a drag and cleared on up or cancel; while it is set, each move
     * is intercepted at once.
     */
    private boolean mIsScrolling;
    private int mYChangedPercent;
    private static int CLOSE_THRESHOLD = 150;
    private int mTotalTranslationY;
    /**
     * Shared by both touch handlers: created or cleared when a drag starts, fed on moves, read on
     * up and recycled on cancel.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Used only by animClose to work out the position of each frame of the close animation.
     */
    private Scroller mScroller;

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    public SwipeLinearLayout(Context context) {
        super(context);
        init();
    }

    public SwipeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Touch slop in pixels; a drag must exceed it on the main axis before the layout takes
        // over.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        CLOSE_THRESHOLD *= getResources().getDisplayMetrics().density;
        mScroller = new Scroller(getContext());
    }


    /**
     * Sign of the main-axis distance on the last intercepted move, true for right or down; it sets
     * which way the slop is subtracted and which way animClose moves.
     */
    private boolean mRightWay;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                mDownX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsScrolling) {
                    return true;
                } else {

                    int distance = calculateDistance(ev);

                    mRightWay = distance > 0;
                    boolean isMoved = Math.abs(distance) > mTouchSlop;
                    if (isMoved) {
                        if (mSwipeHorizontal) {
                            boolean crossAxisMoved = Math.abs(ev.getRawY() - mDownY) > mTouchSlop;
                            if (!crossAxisMoved) {
                                mIsScrolling = true;
                            }
                        } else {
                            boolean crossAxisMoved = Math.abs(ev.getRawX() - mDownX) > mTouchSlop;
                            if (!crossAxisMoved) {
                                mIsScrolling = true;
                            }
                        }
                        if (mIsScrolling) {
                            // The tracker is reset here so the release velocity covers only the
                            // drag that this layout owns.
                            if (mVelocityTracker == null) {
                                mVelocityTracker = VelocityTracker.obtain();
                            } else {
                                mVelocityTracker.clear();
                            }
                            mVelocityTracker.addMovement(ev);
                            // Returning true takes the gesture from the children, so the rest of
                            // its events go to onTouchEvent.
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsScrolling = false;
                break;
        }
        return false;
    }

    private int calculateDistance(MotionEvent event) {
        float distance;
        if (mSwipeHorizontal) {
            distance = event.getRawX() - mDownX;
        } else {
            distance = event.getRawY() - mDownY;
        }
        return (int) distance;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("Xxx", "ac down");
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                // Consuming the down keeps later events coming here when no child handled the
                // touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                if (onLayoutCloseListener != null) {
                    float percent;
                    if (mSwipeHorizontal) {
                        float dx = event.getRawX() - mDownX;
                        // The slop is removed so the view does not jump when the drag starts: with
                        // a slop of 16 and dx 50, the translation is 34, and with dx -50 it is
                        // -34.
                        float extraX = mRightWay ? mTouchSlop : -mTouchSlop;
                        dx = dx - extraX;
                        // Signed fraction of the width moved, e.g. a translation of 250 on a 1000
                        // px wide view reports 0.25.
                        percent = dx / getWidth();
                        setTranslationX(dx);
                    } else {
                        float dy = event.getRawY() - mDownY;
                        float extraY = mRightWay ? mTouchSlop : -mTouchSlop;
                        dy = dy - extraY;
                        percent = dy / getHeight();
                        setTranslationY(dy);
                    }
                    onLayoutCloseListener.onClosing(percent);
                }
                break;
            case MotionEvent.ACTION_UP:
                mIsScrolling = false;
                if (onLayoutCloseListener != null) {
                    // A unit of 1000 gives the velocity in pixels per second, matching the 500
                    // threshold below.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity;
                    if (mSwipeHorizontal) {
                        velocity = VelocityTrackerCompat.getXVelocity(mVelocityTracker, event.getPointerId(event.getActionIndex()));
                    } else {
                        velocity = VelocityTrackerCompat.getYVelocity(mVelocityTracker, event.getPointerId(event.getActionIndex()));
                    }
                    // A fast fling closes the layout, otherwise it snaps back
                    if (Math.abs(velocity) > 500) {
                        animClose((int) velocity);
                    } else {
                        animBack();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsScrolling = false;
                // Cancel releases the tracker, so a new one is obtained on the next drag.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                animBack();
                break;
        }
        return super.onTouchEvent(event);
    }



    /**
     * Returns the translation to 0 over 300 ms; the ViewPropertyAnimator starts by itself and
     * onClosing is not called on the way back.
     */
    private void animBack() {
        if (mSwipeHorizontal) {
            animate().translationX(0).setDuration(300).setInterpolator(new DecelerateInterpolator());
        } else {
            animate().translationY(0).setDuration(300).setInterpolator(new DecelerateInterpolator());
        }
    }

    /**
     * Moves the view from its current translation a full width or height off, advancing a Scroller
     * on each ValueAnimator frame and reporting progress, then calling onClosed once.
     */
    private void animClose(int velocity) {
        int currDis;
        if (mSwipeHorizontal) {
            currDis = (int) getTranslationX();
        } else {
            currDis = (int) getTranslationY();
        }
        int totalDis;
        if (mSwipeHorizontal) {
            totalDis = getWidth();
        } else {
            totalDis = getHeight();
        }
        // Only the part not yet dragged remains, so a drag that is almost complete closes quickly.
        totalDis = totalDis - Math.abs(currDis);
        // Duration in ms from the remaining distance and the velocity in px/s. With width 1000,
        // translation 200 and v 2000: totalDis is 800 and the time is 800 / 2000 * 1000 = 400 ms.
        int totalTime = (int) (totalDis * 1.0f / velocity * 1000);
        // A fling up or left gives a negative velocity, so the time is made positive.
        if (totalTime < 0) totalTime *= -1;
        Log.e("xxx", "timer: " + totalTime);
        int dx = 0;
        int dy = 0;
        if (mSwipeHorizontal) {
            // The direction comes from mRightWay, the sign of the drag, not from the sign of the
            // fling velocity.
            dx = !mRightWay ? -totalDis : totalDis;
            // Horizontally, x runs from currDis to currDis + dx: with a width of 1000 and currDis
            // 200 dragged right, dx is 800 and the view ends at 1000.
            mScroller.startScroll(currDis, 0, dx, dy, totalTime);
        } else {
            dy = !mRightWay ? -totalDis : totalDis;
            mScroller.startScroll(dx, currDis, dx, dy, totalTime);
        }
        // The animator only serves as a frame clock of the same length; the Scroller supplies the
        // positions.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(totalTime);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // On the last frame, a Scroller that is still running is stopped and the close is
                // reported.
                if (value >= 1f && !mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                    if (onLayoutCloseListener != null) {
                        onLayoutCloseListener.onClosed();
                    }
                } else if (mScroller.computeScrollOffset()) {
                    float percent;
                    if (mSwipeHorizontal) {
                        setTranslationX(mScroller.getCurrX());
                        percent = getTranslationX() / getWidth();
                    } else {
                        setTranslationY(mScroller.getCurrY());
                        percent = getTranslationY() / getHeight();
                    }
                    if (onLayoutCloseListener != null){
                        onLayoutCloseListener.onClosing(percent);
                    }
                } else {
                    // The Scroller ended before the last frame: the close is reported once and the
                    // remaining frames are not handled.
                    animation.removeUpdateListener(this);
                    if (onLayoutCloseListener != null) {
                        onLayoutCloseListener.onClosed();
                    }
                }
            }
        });
        valueAnimator.start();
    }

    public void setOnLayoutCloseListener(OnLayoutCloseListener onLayoutCloseListener) {
        this.onLayoutCloseListener = onLayoutCloseListener;
    }

    public void setSwipeHorizontal(boolean swipeHorizontal) {
        mSwipeHorizontal = swipeHorizontal;
    }

    public interface OnLayoutCloseListener {

        /**
         * Receives the signed fraction of the width or height that the view is translated,
         * negative for left or up.
         */
        void onClosing(float percent);

        /**
         * Called at the end of the close animation, not after animBack.
         */
        void onClosed();

    }
}
