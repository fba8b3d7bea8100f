/*
 * Shows one image and one text from a list of items and, on each tap, spins the image a full turn
 * while fading both out and back in, swapping to the next item halfway through. Items come in
 * through addContentItem. A posted task finds the child views by resource name and shows the first
 * item. onClick advances a wrapping index and starts changeViewContent, and the mIsAnim flag keeps
 * taps from starting a second spin until the animator's last frame clears it.
 */
package vn.norvavan.support.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AntsAboutView extends RelativeLayout implements View.OnClickListener {
    private ImageView mImgView;
    private TextView mTvContent;
    private List<ContentItem> mContentItems;
    private int mCurrentSelectedIndex;
    /**
     * True during the second half of a spin, when alpha rises again; the animator resets it at 360
     * degrees.
     */
    private boolean mReverseTime;
    private boolean mIsAnim = false;

    class ContentItem {
        int imageId;
        String content;
    }

    public AntsAboutView(Context context) {
        super(context);
        init();
    }

    public AntsAboutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AntsAboutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public AntsAboutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void changeViewContent(final ContentItem contentItem) {
        // The animated value runs from 0 to 2: the first unit fades out, the second fades in, and
        // times 180 it gives the rotation in degrees. For example 0.5 gives alpha 0.5 at 90
        // degrees, and 1.5 gives alpha 0.5 at 270 degrees after the swap.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 2f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(750L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float fraction = (float) animation.getAnimatedValue();
                if (mReverseTime) {
                    mImgView.setAlpha(fraction - 1.0f);
                    mTvContent.setAlpha(fraction - 1.0f);
                } else {
                    mImgView.setAlpha(1.0f - fraction);
                    mTvContent.setAlpha(1.0f - fraction);
                }

                float rotate = fraction * 360 / 2;
                // The first frame past 180 degrees switches to the fade-in half and swaps image
                // and text while both are nearly transparent; the flag limits the swap to once per
                // spin.
                if (rotate > 180f && !mReverseTime) {
                    mReverseTime = true;

                    // Change image

                    mImgView.setImageResource(contentItem.imageId);
                    mTvContent.setText(contentItem.content);
                }

                mImgView.setRotation(rotate);

                if (rotate >= 360) {
                    mReverseTime = false;
                    mIsAnim = false;
                }

            }
        });
        animator.start();
    }

    private void init() {
        mContentItems = new ArrayList<>();
        setOnClickListener(this);
        // Deferred so the inflated children exist when they are looked up, and so items added
        // right after construction are already in the list when index 0 is shown.
        post(new Runnable() {
            @Override
            public void run() {
                setupViews();

                setStartContentIndex(0);
            }
        });
    }

    private void setupViews() {
        // Ids are resolved by name in the app's package, so the layout must contain views with ids
        // iv_icon and tv_content; getIdentifier gives 0 for a missing name, which becomes an
        // exception.
        int ivIconId = getResources().getIdentifier("iv_icon", "id", getContext().getPackageName());
        if (ivIconId == 0) {
            throw new IllegalArgumentException("Khong tim that iv_icon");
        }

        int tvContentId = getResources().getIdentifier("tv_content", "id", getContext().getPackageName());
        if (tvContentId == 0) {
            throw new IllegalArgumentException("Khong tim that tv_content");
        }

        mImgView = findViewById(ivIconId);
        mTvContent = findViewById(tvContentId);
    }

    public void addContentItem(int imageId, String content) {
        ContentItem item = new ContentItem();
        item.imageId = imageId;
        item.content = content;
        mContentItems.add(item);
    }

    @Override
    public void onClick(View v) {
        if (mContentItems.size() > 0) {
            if (mIsAnim) {
                return;
            }
            mIsAnim = true;
            // Advances and wraps, e.g. with three items index 2 becomes 0; with no items taps do
            // nothing.
            mCurrentSelectedIndex = (mCurrentSelectedIndex + 1) % mContentItems.size();
            changeViewContent(mContentItems.get(mCurrentSelectedIndex));
        }
    }

    /**
     * Shows the item at val at once, without animation; values outside 0 to size minus 1 are
     * ignored, so with no items nothing happens. It uses the views found by setupViews, so it must
     * not be called before the posted setup has run.
     */
    public void setStartContentIndex(int val) {
        if (mContentItems.size() < 0) {
            return;
        }

        if (val < 0 || val > mContentItems.size() - 1) {
            return;
        }
        mCurrentSelectedIndex = val;

        ContentItem item = mContentItems.get(mCurrentSelectedIndex);

        mImgView.setImageResource(item.imageId);
        mTvContent.setText(item.content);
    }
}
