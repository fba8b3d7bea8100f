/*
 * Shows a drawable through an image matrix that the view builds and changes itself. fitImage
 * resets the matrix to a centred fit at zoom 1 whenever the view or drawable size changes. Pinch
 * and double-tap go through zoomBy, which clamps the running zoom to 1..4 and scales about a focus
 * point, while drags translate the matrix directly. Each pan and zoom then passes through
 * fixTranslation, so mZoom and mMatrix must change together.
 */
package vn.norvavan.support.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom, pan and double-tap zoom. At zoom 1 the image fits the view
 * (centred); zoomed in, it is panned within its own edges.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;
    private Matrix mMatrix;
    /**
     * Scale relative to the fitted image, kept in 1..MAX_ZOOM by zoomBy and reset to 1 by
     * fitImage.
     */
    private float mZoom = 1f;
    /**
     * Intrinsic size of the current drawable, 0 when there is none; fitImage skips scaling while
     * either is 0.
     */
    private int mDrawableWidth, mDrawableHeight;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        // With MATRIX the view draws through setImageMatrix, which all zoom and pan here rely on.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are the old position minus the new one, so they are negated to
                // move the image with the finger.
                mMatrix.postTranslate(-dx, -dy);
                fixTranslation();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom: from zoom 1 the factor is 2.5 / 1 = 2.5, and from zoom 3 it is
                // 1 / 3, which returns to the fit.
                zoomBy((mZoom > 1f ? 1f : DOUBLE_TAP_ZOOM) / mZoom, e.getX(), e.getY());
                return true;
            }
        });
        fitImage();
    }

    /**
     * Zooms to the given scale (1..4) about the view's centre.
     */
    public void setZoom(float zoom) {
        // Turns the absolute target into a factor for zoomBy, which does the clamping; at zoom 2,
        // setZoom(3) passes 1.5.
        zoomBy(zoom / mZoom, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        int w = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int h = drawable == null ? 0 : drawable.getIntrinsicHeight();
        // A new image of the same size (e.g. the same picture with an effect) keeps the zoom.
        if (w != mDrawableWidth || h != mDrawableHeight) {
            mDrawableWidth = w;
            mDrawableHeight = h;
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any resize refits and drops the zoom, because the fit scale depends on the view size.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event, and the gesture detector is skipped during a pinch
        // so that finger motion is not also read as a pan.
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) mGestureDetector.onTouchEvent(event);
        // While zoomed in, the parent must not take the drag for its own scrolling.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(mZoom > 1f);
        return true;
    }

    private void fitImage() {
        // The super constructor can reach setImageDrawable before init has created the matrix;
        // this guard turns that early call into a no-op.
        if (mMatrix == null) return;
        mZoom = 1f;
        mMatrix.reset();
        if (mDrawableWidth > 0 && mDrawableHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            // The smaller ratio fits the whole image: a 2000x1000 image in a 1000x1000 view gets
            // 0.5, becomes 1000x500 and is shifted down by (1000 - 500) / 2 = 250.
            float scale = Math.min((float) getWidth() / mDrawableWidth, (float) getHeight() / mDrawableHeight);
            mMatrix.postScale(scale, scale);
            mMatrix.postTranslate((getWidth() - scale * mDrawableWidth) / 2f, (getHeight() - scale * mDrawableHeight) / 2f);
        }
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the product, then recomputes the factor actually applied: at zoom 3.5 a pinch
        // factor of 2 gives zoom 4 and a real factor of 4 / 3.5.
        float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
        factor = zoom / mZoom;
        mZoom = zoom;
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
    }

    /**
     * Keeps the image over the view: centred on an axis where it is smaller than the view,
     * otherwise with no gap at either edge.
     */
    private void fixTranslation() {
        RectF r = new RectF(0, 0, mDrawableWidth, mDrawableHeight);
        mMatrix.mapRect(r);
        mMatrix.postTranslate(fix(r.left, r.right, getWidth()), fix(r.top, r.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    /**
     * Shift for one axis: content no larger than size is centred, otherwise a gap at the start or
     * end is closed. Content 0..500 in 1000 gives 250, and content 100..1600 in 1000 gives -100.
     */
    private static float fix(float start, float end, int size) {
        if (end - start <= size) return (size - (end - start)) / 2f - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
