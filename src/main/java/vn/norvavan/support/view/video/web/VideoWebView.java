/*
 * Stacks a VideoWeb with a loading overlay and an error overlay, both inflated from layout
 * resources, and passes most calls through to the VideoWeb. init builds the children and hooks
 * VideoWeb's load and error callbacks; these switch which overlay is visible and then pass the
 * event on to whatever callbacks the host set. The retry button shows the loading overlay and
 * reloads after a one-second delay. setUrl and setData share one remembered url and skip loading
 * when the new one matches it, ignoring case.
 */
package vn.norvavan.support.view.video.web;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.norvavan.support.R;

public class VideoWebView extends FrameLayout {
    /**
     * Read by VideoWebChromeClient: LANDSCAPE and PORTRAIT pick a requested orientation for
     * fullscreen, and DEFAULT keeps the activity's own.
     */
    public static final int FULLSCREEN_ORIENTATION_DEFAULT = 0;
    public static final int FULLSCREEN_ORIENTATION_LANDSCAPE = 1;
    public static final int FULLSCREEN_ORIENTATION_PORTRAIT = 2;

    private VideoWeb mVideoWeb;
    private TextView tvRetryBtn;
    private RelativeLayout mLayoutLoading;
    private RelativeLayout mLayoutError;

    /**
     * Last url given to setUrl or setData; it is null until then, so the first call always loads.
     */
    private String mUrl = null;
    private VideoWeb.OnPageLoadedCallback mOnPageLoadedCallback;
    private VideoWeb.OnPageErrorCallback mOnPageErrorCallback;

    public VideoWebView(Context context) {
        super(context);
        init();
    }

    public VideoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VideoWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * FrameLayout draws later children on top, so the order is video, then loading overlay, then
     * error overlay.
     */
    private void init() {
        mVideoWeb = new VideoWeb(getContext());
        // With a null root, the inflated roots lose their XML layout params, so addView gives them
        // FrameLayout's default of match_parent in both directions.
        mLayoutLoading = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_video_web_loading, null, false);
        mLayoutError = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_video_web_error, null, false);

        addView(mVideoWeb);
        if (mLayoutLoading != null) {
            addView(mLayoutLoading);
        }
        if (mLayoutError != null) {
            addView(mLayoutError);
            tvRetryBtn = mLayoutError.findViewById(R.id.tvRetryBtn);
            tvRetryBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLayoutLoading != null) {
                        mLayoutLoading.setVisibility(VISIBLE);
                    }
                    if (mLayoutError != null) {
                        mLayoutError.setVisibility(GONE);
                    }
                    // The Handler binds to the looper of the click's thread, so the loading
                    // overlay shows and reload runs 1000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVideoWeb.reload();
                        }
                    }, 1000);
                }
            });
        }


        initVideoWebView();
    }

    /**
     * Starts in the loading state; after that, the overlays change only through the two VideoWeb
     * callbacks registered here.
     */
    private void initVideoWebView() {

        if (mLayoutLoading != null) {
            mLayoutLoading.setVisibility(VISIBLE);
        }
        if (mLayoutError != null) {
            mLayoutError.setVisibility(GONE);
        }

        // The internal callbacks are set once; host callbacks live in separate fields, so
        // setOnPageLoadedCallback and setOnPageErrorCallback never replace the overlay switching.
        mVideoWeb.setOnPageLoadedCallback(new VideoWeb.OnPageLoadedCallback() {
            @Override
            public void onPageLoaded() {
                if (mLayoutLoading != null) {
                    mLayoutLoading.setVisibility(GONE);
                }
                if (mLayoutError != null) {
                    mLayoutError.setVisibility(GONE);
                }
                // The host is told only after the overlays have already changed.
                if (mOnPageLoadedCallback != null) {
                    mOnPageLoadedCallback.onPageLoaded();
                }

            }
        });
        mVideoWeb.setOnPageErrorCallback(new VideoWeb.OnPageErrorCallback() {
            @Override
            public void onPageError() {
                if (mLayoutError != null) {
                    mLayoutError.setVisibility(VISIBLE);
                }
                if (mLayoutLoading != null) {
                    mLayoutLoading.setVisibility(GONE);
                }
                if (mOnPageErrorCallback != null){
                    mOnPageErrorCallback.onPageError();
                }

            }
        });
    }

    public void destroy(){
        if (mVideoWeb != null) {
            mVideoWeb.destroy();
        }
    }

    public int getFullscreenOrientationMode() {
        if (mVideoWeb != null) {
            return mVideoWeb.getFullscreenOrientationMode();
        }
        return FULLSCREEN_ORIENTATION_DEFAULT;
    }

    public boolean isFullScreen() {
        if (mVideoWeb != null) {
            return mVideoWeb.isFullScreen();
        }
        return false;
    }

    /**
     * Returns true in every case, not only inside a layout editor.
     */
    @Override
    public boolean isInEditMode() {
        return true;
    }

    /**
     * Only steps back through VideoWeb's history; with no history it returns false and leaves the
     * back press to the caller.
     */
    public boolean onBackPress() {
        if (mVideoWeb != null && mVideoWeb.canGoBack()) {
            mVideoWeb.goBack();
            return true;
        }

        return false;
    }

    public void pause() {
        if (mVideoWeb != null) {
            mVideoWeb.onPause();
        }
    }

    public void resume() {
        if (mVideoWeb != null) {
            mVideoWeb.onResume();
        }
    }

    public void setData(String url) {
        // Shares mUrl with setUrl, but loads through loadData instead of loadVideo; for example,
        // setUrl("A") followed by setData("a") loads nothing.
        if (mVideoWeb != null && (mUrl == null || (!mUrl.equalsIgnoreCase(url)))) {
            mUrl = url;
            mVideoWeb.loadData(url);
        }
    }

    public void setFullscreenOrientationMode(int mode) {
        if (mVideoWeb != null) {
            mVideoWeb.setFullscreenOrientationMode(mode);
        }
    }

    public void setMaxHeightScaleScreen(float maxH) {
        if (mVideoWeb != null) {
            mVideoWeb.setMaxHeightScale(maxH);
        }
    }

    public void setMinHeightScaleScreen(float minH) {
        if (mVideoWeb != null) {
            mVideoWeb.setMinHeightScale(minH);
        }
    }

    public void setOnPageErrorCallback(VideoWeb.OnPageErrorCallback callback){
        this.mOnPageErrorCallback = callback;
    }

    public void setOnPageLoadedCallback(VideoWeb.OnPageLoadedCallback callback) {
        this.mOnPageLoadedCallback = callback;
    }

    public void setOnVideoEventListener(VideoWeb.OnVideoEventListener videoEventListener){
        if (mVideoWeb != null) {
            mVideoWeb.setOnVideoEventListener(videoEventListener);
        }
    }

    public void setToggleFullScreenListener(VideoWeb.ToggleFullScreenListener fullScreenListener) {
        if (mVideoWeb != null) {
            mVideoWeb.setToggledFullscreenListener(fullScreenListener);
        }
    }

    public void setUrl(String url) {
        // A case-insensitive match with the last url skips the load, so repeated calls with the
        // same url do not reload the page.
        if (mVideoWeb != null && (mUrl == null || (!mUrl.equalsIgnoreCase(url)))) {
            mUrl = url;
            mVideoWeb.loadVideo(url);
        }
    }

}
