/*
 * Draws a horizontal range selector with two thumbs, a lower and an upper value between 0 and
 * mMaxValue, and lets the user drag either one. Values map to x linearly as value times width over
 * mMaxValue: the lower thumb's left edge and the upper thumb's right edge sit on their values.
 * onSizeChanged places both thumb rectangles, and onTouchEvent picks a thumb on press and moves it
 * on drag. It reports each change, and the final pair on release, to the listener. onDraw paints
 * the grey outer lines, the red inner line and the thumb bitmaps from those rectangles.
 */
package vn.norvavan.support.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import vn.norvavan.support.util.Converter;

public class LimitSeekBar extends View {
    private static final int TOUCH_TYPE_NONE = 0;
    private static final int TOUCH_TYPE_MIN = 1;
    private static final int TOUCH_TYPE_MAX = 2;

    /**
     * Side of the square thumb hit area in pixels, 24dp; thumb bitmaps are scaled to the same size
     * so they fill it.
     */
    private int mThumbWidth;
    private int mMinValue = 0;
    private int mMaxValue = 100;
    private int mCurrentMinValue = 20;
    private int mCurrentMaxValue = 80;
    private Bitmap mBmMin;
    private Bitmap mBmMax;
    private RectF mMinRect = new RectF();
    private RectF mMaxRect = new RectF();
    /**
     * X of the press, used when the press left the thumb undecided to choose by drag direction
     * which one moves.
     */
    private float mDownX;
    private Paint mOutsideLinePainter;
    private Paint mInsideLinePainter;
    private int mTouchType = TOUCH_TYPE_NONE;
    private OnLimitSeekBarChanged mSeekBarChangedEvent;

    private float mTouchSlop;

    public LimitSeekBar(Context context) {
        super(context);
        init();
    }

    public LimitSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LimitSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public LimitSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mThumbWidth = (int) Converter.dpToPx(getContext(), 24);
        initPaints();
    }

    private void initPaints() {
        if (mOutsideLinePainter == null) {
            mOutsideLinePainter = new Paint();
        }
        mOutsideLinePainter.setAntiAlias(true);
        mOutsideLinePainter.setColor(0xaabdc3c7);
        mOutsideLinePainter.setStrokeWidth(Converter.dpToPx(getContext(), 2.5f));

        if (mInsideLinePainter == null) {
            mInsideLinePainter = new Paint();
        }
        mInsideLinePainter.setAntiAlias(true);
        mInsideLinePainter.setColor(0xffe74c3c);
        mInsideLinePainter.setStrokeWidth(Converter.dpToPx(getContext(), 2.5f));
    }

    private boolean isTouchInBound(RectF rect, float x, float y) {
        return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom;
    }

    public int getCurrentMax() {
        return mCurrentMaxValue;
    }

    public int getCurrentMin() {
        return mCurrentMinValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Grey segment from half a thumb in from the left edge to the centre of the lower thumb,
        // drawn only when the lower value is above mMinValue.
        if (mCurrentMinValue > mMinValue) {
            canvas.drawLine(mThumbWidth / 2, getHeight() / 2,
                    mMinRect.left + mThumbWidth / 2, getHeight() / 2, mOutsideLinePainter);
        }
        if (mCurrentMaxValue < mMaxValue) {
            canvas.drawLine(mMaxRect.left + mThumbWidth / 2, getHeight() / 2,
                    getWidth() - mThumbWidth / 2, getHeight() / 2, mOutsideLinePainter);
        }

        // Red segment between the two thumb centres; the upper thumb's right edge minus half a
        // thumb is its centre.
        canvas.drawLine(mMinRect.left + mThumbWidth / 2, getHeight() / 2,
                mMaxRect.right - mThumbWidth / 2, getHeight() / 2, mInsideLinePainter);

        if (mBmMin != null) {
            // Bitmaps are drawn with their left edge on the rectangle and centred vertically; with
            // no bitmap set nothing marks the thumb.
            canvas.drawBitmap(mBmMin, mMinRect.left, getHeight() / 2- mBmMin.getHeight() / 2, null);
        }

        if (mBmMax != null) {
            canvas.drawBitmap(mBmMax, mMaxRect.left, getHeight() / 2 - mBmMax.getHeight() / 2, null);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Worked example: width 400, mMaxValue 100, thumb 72 px and values 20 and 80 give the
        // lower thumb 80 to 152 and the upper thumb 248 to 320, both centred vertically.
        mMinRect.left = mCurrentMinValue * 1.0f * w / mMaxValue;
        mMinRect.right = mMinRect.left + mThumbWidth;
        mMinRect.top = h / 2 - mThumbWidth / 2;
        mMinRect.bottom = mMinRect.top + mThumbWidth;

        mMaxRect.left = (mCurrentMaxValue * 1.0f * w / mMaxValue) - mThumbWidth;
        mMaxRect.right = mMaxRect.left + mThumbWidth;
        mMaxRect.top = h / 2 - mThumbWidth / 2;
        mMaxRect.bottom = mMaxRect.top + mThumbWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mTouchType = TOUCH_TYPE_NONE;
                mDownX = event.getX();
                // When both thumbs cover the press, the thumb type stays NONE and the first move
                // chooses by direction. A press left of the lower thumb takes the lower thumb, one
                // right of the upper thumb takes the upper one, and one between them is also left
                // to the direction.
                if (isTouchInBound(mMinRect, event.getX(), event.getY())) {
                    if (isTouchInBound(mMaxRect, event.getX(), event.getY())) {
                        // xac dinh dang chon min hay chon max.
                        return true;
                    }
                    mTouchType = TOUCH_TYPE_MIN;
                    return true;
                }

                if (event.getX() < mMinRect.left) {
                    mTouchType = TOUCH_TYPE_MIN;
                    return true;
                }

                if (isTouchInBound(mMaxRect, event.getX(), event.getY())) {
                    mTouchType = TOUCH_TYPE_MAX;
                    return true;
                }

                if (event.getX() > mMaxRect.right) {
                    mTouchType = TOUCH_TYPE_MAX;
                }
                // Returning true on the press keeps this view as the target for the following move
                // and up events.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mTouchType == TOUCH_TYPE_NONE) {
                    // Example: pressed at 200 between the thumbs, moving to 195 gives -5 and picks
                    // the lower thumb; zero or more picks the upper one.
                    int delta = (int) (event.getX() - mDownX);

                    if (delta >= 0) {
                        mTouchType = TOUCH_TYPE_MAX;
                    } else {
                        mTouchType = TOUCH_TYPE_MIN;
                    }
                }
                // Touch x mapped to a value and clamped to 0 to mMaxValue; with width 400 and
                // mMaxValue 100, x 150 gives 37.5, cut to 37, and x -10 gives -2, raised to 0.
                int currentValue = (int) (event.getX() * mMaxValue / getWidth());
                if (currentValue > mMaxValue) {
                    currentValue = mMaxValue;
                } else if (currentValue < 0) {
                    currentValue = 0;
                }

                // The lower thumb's left edge follows the finger, kept inside the view so the
                // whole thumb stays visible.
                float x = event.getX();
                if (x < 0) {
                    x = 0;
                } else if (x + mThumbWidth > getWidth()) {
                    x = getWidth() - mThumbWidth;
                }
                switch (mTouchType) {
                    case TOUCH_TYPE_MIN:
                        // A drag that would carry one thumb past the other's value is dropped, so
                        // the lower value never exceeds the upper one; the rectangle and listener
                        // are then left unchanged.
                        if (currentValue <= mCurrentMaxValue) {
                            mCurrentMinValue = currentValue;
                            mMinRect.left = x;
                            mMinRect.right = x + mThumbWidth;
                            if (mSeekBarChangedEvent != null) {
                                mSeekBarChangedEvent.onMinValueChanged(currentValue);
                            }
                        }

                        break;
                    case TOUCH_TYPE_MAX:
                        if (currentValue >= mCurrentMinValue) {
                            mCurrentMaxValue = currentValue;
                            // Placed as in onSizeChanged, so the thumb's right edge lands on the value.
                            mMaxRect.left = (currentValue * 1.0f * getWidth() / mMaxValue) - mThumbWidth;
                            mMaxRect.right = mMaxRect.left + mThumbWidth;
                            if (mSeekBarChangedEvent != null) {
                                mSeekBarChangedEvent.onMaxValueChanged(currentValue);
                            }
                        }

                        break;
                }
                invalidate();
                return false;
            }
            case MotionEvent.ACTION_UP: {
                // Reports the pair as it stands at release, even if no move changed it.
                if (mSeekBarChangedEvent != null) {
                    mSeekBarChangedEvent.onValueFinal(mCurrentMinValue, mCurrentMaxValue);
                }
                return false;
            }
        }

        return false;
    }

    /**
     * These setters only store values; thumb rectangles are recomputed only in onSizeChanged and
     * no redraw is requested, so set them before the view is laid out.
     */
    public void setCurrentMax(int val) {
        mCurrentMaxValue = val;
    }

    public void setCurrentMin(int val) {
        mCurrentMinValue = val;
    }

    public void setMax(int val) {
        mMaxValue = val;
    }

    /**
     * Scaled to a 24dp square to match the thumb size; a null bitmap is ignored and the previous
     * one kept.
     */
    public void setMaxBitmap(Bitmap bm) {
        if (bm != null) {
            int w = (int) Converter.dpToPx(getContext(), 24);
            mBmMax = Bitmap.createScaledBitmap(bm, w, w, true);
        }
    }

    public void setMin(int val) {
        mMinValue = val;
    }

    public void setMinBitmap(Bitmap bm) {
        if (bm != null) {
            int w = (int) Converter.dpToPx(getContext(), 24);
            mBmMin = Bitmap.createScaledBitmap(bm, w, w, true);
        }
    }

    public void setOnLimitSeekBarChanged(OnLimitSeekBarChanged listener) {
        mSeekBarChangedEvent = listener;
    }

    /**
     * Callbacks from onTouchEvent: the first two on each accepted move of the respective thumb,
     * the last on every release.
     */
    public interface OnLimitSeekBarChanged {
        /**
         * Khi giá trị min thay đổi
         *
         * @param val
         */
        void onMinValueChanged(int val);

        /**
         * Khi giá trị max thay đổi
         *
         * @param val
         */
        void onMaxValueChanged(int val);

        /**
         * Khi đã hoàn thành việc chọn khoảng giá trị.
         *
         * @param minVal
         * @param maxVal
         */
        void onValueFinal(int minVal, int maxVal);
    }
}
