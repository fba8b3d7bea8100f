/*
 * Extends the platform ScrollView to report each vertical scroll position to a listener and to
 * move an optional view with id fade_view as the content scrolls. After construction a posted task
 * requires exactly one child, then finds by resource name a LinearLayout with id content and, if
 * present, the fade view. onScrollChanged then derives the fade view's translation from the scroll
 * offset, capped at 120dp.
 */
package vn.norvavan.support.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import vn.norvavan.support.util.Converter;

/**
 * Một ScrollView có thể dùng để animation 1 ảnh trong đó. Hoặc đơn giản là
 * nghe được scroll event.
 *
 */
public class ScrollView extends android.widget.ScrollView {
    private LinearLayout mLayoutContent;
    private int mMaxImageViewScroll;
    private View mFadeView;
    private OnScrollListener mScrollEvent;
    private boolean mFadeViewBehind = true;

    public ScrollView(Context context) {
        super(context);
        init();
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Upper bound in pixels on how far the fade view is moved.
        mMaxImageViewScroll = (int) Converter.dpToPx(getContext(), 120);

        // Runs after inflation, when the children exist; a layout without exactly one child fails
        // here with an exception.
        post(new Runnable() {
            @Override
            public void run() {
                if (getChildCount() != 1) {
                    throw new IllegalArgumentException("Scroll view khong hop le. ");
                }

                invalidateViews();
            }
        });
    }

    private void invalidateViews() {
        // content is required and must be a LinearLayout, or an exception is thrown; fade_view is
        // optional, and without it no translation is applied.
        int contentId = getResources().getIdentifier("content", "id", getContext().getPackageName());
        if (contentId == 0) {
            throw new IllegalArgumentException("Ban chua set content view. Vui long xem lai tai lieu. Cam on");
        }

        View contentView = findViewById(contentId);
        if (contentView instanceof LinearLayout) {
            mLayoutContent = (LinearLayout) contentView;
        } else {
            throw new IllegalArgumentException("View 'content' ton tai nhung no khong phai la LinearLayout.Vui long xem lai tai lieu. Cam on");
        }

        int fadeViewId = getResources().getIdentifier("fade_view", "id", getContext().getPackageName());
        if (fadeViewId != 0) {
            mFadeView = findViewById(fadeViewId);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mScrollEvent != null) {
            mScrollEvent.onScroll(getScrollY());
        }

        if (mFadeView != null) {
            // Translation is the scroll offset times 120dp over the fade view's height, clamped to
            // 0 to 120dp. With 120dp at 360 px and a 720 px fade view, scrollY 400 gives 200 px
            // and scrollY 800 gives 400, capped at 360.
            int translationY = (int) (((1.0f * mMaxImageViewScroll) / mFadeView.getHeight()) * getScrollY());
            if (translationY < 0) {
                translationY = 0;
            } else if (translationY > mMaxImageViewScroll) {
                translationY = mMaxImageViewScroll;
            }

            mFadeView.setTranslationY(translationY);
        }
    }

    /**
     * Set hiệu ứng fade.
     *
     * @param val
     */
    public void setFadeViewBehind(boolean val) {
        mFadeViewBehind = val;
    }

    /**
     * Set scroll event.
     *
     * @param listener
     */
    public void setOnScrollEvent(OnScrollListener listener) {
        mScrollEvent = listener;
    }

    public interface OnScrollListener {
        void onScroll(int y);
    }

}
