/*
 * Hosts a web video page in a WebView and passes its events, fullscreen state and size to the
 * host. loadVideo and loadData record the URL, reset the per-load flags and register a JavaScript
 * bridge. On each finished page, injected script hooks the first video element's ended and play
 * events to that bridge, which reposts them to OnVideoEventListener on the main thread.
 * VideoWebChromeClient drives fullscreen and calls back through goFullScreen and exitFullScreen,
 * and back navigation leaves fullscreen once history runs out. onMeasure clamps the height to
 * fractions of the width, and the pause and resume overrides act only on a change of state.
 */
package vn.norvavan.support.view.video.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.HttpURLConnection;

public class VideoWeb extends WebView implements VideoWebChromeClient.ToggledFullscreenCallback {
    private static final String TAG = "VideoWeb";
    /**
     * Read inside the bridge's posted runnables on the main thread; if the listener is null by
     * then, the event is skipped.
     */
    OnVideoEventListener mOnVideoEventListener;
    int mFullscreenOrientationMode = 0;
    private VideoWebChromeClient mWebChromeClient;
    /**
     * Height limits as fractions of the measured width. With the defaults, a view 1000 px wide is
     * kept between 563 px (round of 562.5) and 1000 px tall.
     */
    private float maxHeightScale = 1, minHeightScale = 0.5625f;
    /**
     * The latest portrait height from onMeasure and the one before it; onConfigurationChanged
     * restores the earlier one when the view returns to portrait.
     */
    private int mPortraitHeight = 0, mPrePortraitHeight = 0;
    private OnPageLoadedCallback mOnPageLoadedCallback;
    private OnWebViewTouchListener mOnWebViewTouchListener;
    private ToggleFullScreenListener mToggledFullscreenListener;
    private OnPageErrorCallback mOnPageErrorCallback;
    /**
     * mIsPaused makes onPause and onResume act only on a change of state. mIsPageError collects
     * load errors until onPageFinished reports them. mIsPageFinished switches link taps over to
     * external apps.
     */
    private boolean mIsPaused = false,
            mIsPageError = false, mIsPageFinished = false;
    /**
     * URL of the current load. It is used to drop repeated loads and to tell the page's own URL
     * from other links, and onPageFinished overwrites it with the URL that actually finished.
     */
    private String mVideoUrl;
    /**
     * Stops the bridge from being registered more than once per view; only init clears it.
     */
    private boolean addedJavascriptInterface;

    public VideoWeb(Context context) {
        super(context);
        init();
    }

    public VideoWeb(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoWeb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VideoWeb(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public VideoWeb(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    @SuppressLint("AddJavascriptInterface")
    private void addJavascriptInterface() {
        if (!addedJavascriptInterface) {
            // Page script reaches this object under the name _OnVideoEventListener, which is the
            // name the injected script in loadVideoJavaScript calls.
            this.addJavascriptInterface(new OnVideoEventListenerJavascriptInterface(), "_OnVideoEventListener");
            addedJavascriptInterface = true;
        }
    }

    /**
     * Shared by every constructor: it sets up WebView settings, a transparent background, and the
     * chrome and page clients.
     */
    private void init() {
        addedJavascriptInterface = false;
        // JavaScript must be enabled, or the injected hooks and the bridge calls never run.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowContentAccess(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        setBackgroundColor(Color.TRANSPARENT);

        mWebChromeClient = new VideoWebChromeClient(getContext());
        // Lets the chrome client call back into goFullScreen and exitFullScreen on this view.
        mWebChromeClient.setToggledFullscreenCallback(this);
        setWebChromeClient(mWebChromeClient);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished: ");
                super.onPageFinished(view, url);
                // Injected on every finished page, so a reload or a navigation hooks the new
                // document's video again.
                loadVideoJavaScript();
                if (mOnPageLoadedCallback != null) mOnPageLoadedCallback.onPageLoaded();
                // Recorded errors are reported only here, after the page-loaded callback, so a
                // failed load fires both callbacks in that order.
                if (mIsPageError && mOnPageErrorCallback != null) mOnPageErrorCallback.onPageError();
                mIsPageFinished = true;
                // Stores the URL that finished, which may differ from the requested one after a
                // redirect; later link checks compare against it.
                mVideoUrl = url;
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d(TAG, "onReceivedError: ");
                mIsPageError = true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d(TAG, "onReceivedError: ");
                mIsPageError = true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.d(TAG, "onReceivedError: ");
                // Only a 404 on any resource, or any HTTP error on the page's own URL, marks the
                // load as failed; other sub-resource errors are ignored.
                if (errorResponse.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND || request.getUrl().toString().equals(mVideoUrl)) {
                    mIsPageError = true;
                }
            }

            // After the page has loaded, other links are opened in an external app
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d(TAG, "shouldOverrideUrlLoading() called with: " + " url = [" + request.getUrl().toString() + "]");
                // Before the page finishes, every navigation stays in the WebView. Afterwards, a
                // URL that differs from mVideoUrl, ignoring case, goes to an external app; when no
                // app can handle it, the WebView's default handling applies.
                if (mIsPageFinished && !request.getUrl().toString().equalsIgnoreCase(mVideoUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Same rule as the request-based overload, for the older string-URL callback.
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading() called with: " + " url = [" + url + "]");
                if (mIsPageFinished && !url.equalsIgnoreCase(mVideoUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void loadVideoJavaScript() {
        // Runs in the current page and hooks only the first video element; when the page has no
        // video, it does nothing.
        super.loadUrl("javascript:var _video = document.getElementsByTagName('video')[0];" +
                "if(_video!=null && _video!=undefined){" +
                "   function on_video_ended(){" +
                "       _OnVideoEventListener.onVideoEnded();" +
                "   }" +
                "   function on_video_play(){" +
                "       _OnVideoEventListener.onVideoPlay();" +
                "   }" +
                "   _video.addEventListener('ended', on_video_ended);" +
                "   _video.addEventListener('play', on_video_play);" +
                "}");
    }

    /**
     * Caps the measured height and returns the height now in effect. For example, width 1000,
     * maxHeight 1000 and height 1200 set a 1000×1000 measure and return 1000.
     */
    private int updateDimensionByMaxScale(int maxHeight, int width, int height) {
        if (height > maxHeight) {
            setMeasuredDimension(width, maxHeight);
            return maxHeight;
        } else {
            return height;
        }
    }

    /**
     * Raises a smaller measured height to minHeight and also makes minHeight the view's minimum. A
     * minHeight of zero or less, as when the width is zero, leaves the measure as it is.
     */
    private int updateDimensionByMinScale(int minHeight, int width, int height) {
        if (minHeight > 0) {
            setMinimumHeight(minHeight);
            if (height < minHeight) {
                setMeasuredDimension(width, minHeight);
                return minHeight;
            } else {
                return height;
            }
        } else {
            return height;
        }
    }

    /**
     * Uses a non-short-circuit or, so both checks run. It reports true while fullscreen even with
     * no history, so the host's back handling reaches goBack and leaves fullscreen.
     */
    @Override
    public boolean canGoBack() {
        return super.canGoBack() | isFullScreen();
    }


    /**
     * Callback from VideoWebChromeClient's fullscreen toggle; it only forwards to the host
     * listener, if one is set.
     */
    @Override
    public void exitFullScreen() {
        if (mToggledFullscreenListener != null)
            mToggledFullscreenListener.onExitFullScreen();
    }

    public int getFullscreenOrientationMode() {
        return mWebChromeClient != null ? mWebChromeClient.getFullscreenOrientationMode() : 0;
    }

    @Override
    public void goBack() {
        // History comes first: with pages to go back to, a back press navigates even in
        // fullscreen, and it leaves fullscreen only when there are none.
        if (super.canGoBack()) {
            super.goBack();
        } else leaveFullScreen();
    }

    @Override
    public void goFullScreen() {
        if (mToggledFullscreenListener != null)
            mToggledFullscreenListener.onGoFullScreen();
    }

    public boolean isFullScreen() {
        return mWebChromeClient != null ? mWebChromeClient.isVideoFullscreen() : false;
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    /**
     * Leaving fullscreen means hiding the chrome client's custom view; nothing happens when not
     * fullscreen.
     */
    public void leaveFullScreen() {
        if (isFullScreen() && mWebChromeClient != null)
            mWebChromeClient.onHideCustomView();
    }

    /**
     * Loads the given string itself as the HTML content, not as a URL to fetch.
     */
    public void loadData(String url) {
        // mVideoUrl also holds the last loaded content here, so passing the same HTML again,
        // ignoring case, is ignored; use reload to reload it.
        if (url == null || url.equalsIgnoreCase(mVideoUrl)) return;
        mVideoUrl = url;
        mIsPageError = false;
        mIsPageFinished = false;
        loadData(url, "text/html", "UTF-8");
        addJavascriptInterface();
    }

    /**
     * Navigates to the URL and resets the per-load flags. A repeated URL, ignoring case, does
     * nothing, and that includes a URL equal to one onPageFinished stored after a redirect.
     */
    public void loadVideo(String url) {
        if (url == null || url.equalsIgnoreCase(mVideoUrl)) return;
        mVideoUrl = url;
        mIsPageError = false;
        mIsPageFinished = false;
        loadUrl(url);
        addJavascriptInterface();
    }

    /**
     * Resumes on every attach; onResume returns at once if the view is not paused.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow() called");
        onResume();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged: ");
        // On return to portrait, the layout height is set to mPrePortraitHeight. This needs layout
        // params, so the view must be in a parent, and the new height applies on the next layout
        // pass.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            getLayoutParams().height = mPrePortraitHeight;
        super.onConfigurationChanged(newConfig);
        // Running the attach hook again resumes the WebView after the change.
        onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow() called");
        // A detach while fullscreen leaves the WebView running; in any other state it is paused.
        if (!isFullScreen())
            onPause();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Minimum first, maximum second. With width 720, the minimum is 405 and the cap is 720, so
        // a measured 300 becomes 405 and a measured 900 becomes 720. If minHeightScale exceeds
        // maxHeightScale, the cap wins.
        int minHeight = Math.round(width * minHeightScale);
        height = updateDimensionByMaxScale(Math.round(width * maxHeightScale), width, updateDimensionByMinScale(minHeight, width, height));
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Only portrait measures are recorded; each one moves the previous value into
            // mPrePortraitHeight.
            mPrePortraitHeight = mPortraitHeight;
            mPortraitHeight = height;
            Log.d(TAG, "onMeasure() called with: mPortraitHeight = [" + mPortraitHeight + "]");
        }
    }

    /**
     * A second call while already paused returns at once, so attach, detach and configuration
     * hooks can call it freely.
     */
    @Override
    public void onPause() {
        if (mIsPaused) {
            return;
        }
        Log.d(TAG, "onPause: ");
        mIsPaused = true;
        super.onPause();
        // Posted to the main thread after pausing. Requesting transient audio focus with no
        // listener makes the app that currently holds focus receive a focus loss.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null)
                    return;
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    audioManager
                            .requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Acts only after a matching onPause, so the frequent calls from touches and attaches cost
        // nothing.
        if (!mIsPaused) {
            return;
        }
        Log.d(TAG, "onResume: ");
        super.onResume();
        mIsPaused = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnWebViewTouchListener != null)
            mOnWebViewTouchListener.onCustomTouch(event);
        // Any touch resumes a paused WebView before the touch is handled.
        onResume();
        return super.onTouchEvent(event);
    }

    /**
     * Pauses the first video element through its media controller if it has one, or directly
     * otherwise; it has no effect when the page has no video.
     */
    public void pauseVideoJavascript() {
        super.loadUrl("javascript:var _video = document.getElementsByTagName('video')[0];" +
                "if(_video!=null && _video!=undefined){" +
                "    if (_video.controller != undefined && _video.controller != null){" +
                "      _video.controller.pause();" +
                "    }else{" +
                "      _video.pause();" +
                "    }" +
                "}");
    }

    /**
     * Same lookup as pauseVideoJavascript, but it starts playback.
     */
    public void playVideoJavascript() {
        super.loadUrl("javascript:var _video = document.getElementsByTagName('video')[0];" +
                "if(_video!=null && _video!=undefined){" +
                "    if (_video.controller != undefined && _video.controller != null){" +
                "      _video.controller.play();" +
                "    }else{" +
                "      _video.play();" +
                "    }" +
                "}");
    }

    /**
     * Resets the per-load flags so error tracking and link handling start over. mVideoUrl is kept,
     * so the reloaded page still matches it.
     */
    @Override
    public void reload() {
        super.reload();
        mIsPageError = false;
        mIsPageFinished = false;
        addJavascriptInterface();
    }

    public void setFullscreenOrientationMode(int orientationMode) {
        if (mWebChromeClient != null)
            mWebChromeClient.setFullscreenOrientationMode(orientationMode);
    }

    /**
     * Takes effect on the next measure, because no new layout is requested here.
     */
    public void setMaxHeightScale(float scale) {
        maxHeightScale = scale;
    }

    public void setMinHeightScale(float scale) {
        minHeightScale = scale;
    }

    public void setOnPageErrorCallback(OnPageErrorCallback callback) {
        mOnPageErrorCallback = callback;
    }

    public void setOnPageLoadedCallback(OnPageLoadedCallback callback) {
        mOnPageLoadedCallback = callback;
    }

    public void setOnVideoEventListener(OnVideoEventListener onVideoEventListener) {
        mOnVideoEventListener = onVideoEventListener;
    }

    public void setOnWebViewTouchListener(OnWebViewTouchListener listener) {
        mOnWebViewTouchListener = listener;
    }

    public void setToggledFullscreenListener(ToggleFullScreenListener callback) {
        mToggledFullscreenListener = callback;
    }

    /**
     * Called from onPageFinished, after OnPageLoadedCallback, when the finished load recorded an
     * error.
     */
    public interface OnPageErrorCallback {
        void onPageError();
    }

    /**
     * Called on every finished page, whether or not errors were recorded.
     */
    public interface OnPageLoadedCallback {
        void onPageLoaded();
    }

    /**
     * Receives the page video's ended and play events, always on the main thread.
     */
    public interface OnVideoEventListener {
        void onVideoEnded();

        void onVideoPlay();
    }

    /**
     * Sees every touch before the WebView handles it; its return has no effect on that handling.
     */
    public interface OnWebViewTouchListener {
        void onCustomTouch(MotionEvent ev);
    }

    /**
     * Receives fullscreen enter and exit forwarded from the chrome client callbacks.
     */
    public interface ToggleFullScreenListener {
        void onExitFullScreen();

        void onGoFullScreen();
    }

    /**
     * The bridge object for page script. Its methods run on a WebView background thread, so each
     * one reposts the event to the main thread.
     */
    public class OnVideoEventListenerJavascriptInterface {
        @JavascriptInterface
        public void onVideoEnded() {
            if (mOnVideoEventListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("WebViewJS callback", "video_end");
                        // Checked again because the listener may be cleared between the post and
                        // the run.
                        if (mOnVideoEventListener != null) mOnVideoEventListener.onVideoEnded();
                    }
                });
            }
        }

        @JavascriptInterface
        public void onVideoPlay() {
            if (mOnVideoEventListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("WebViewJS callback", "video_play");
                        if (mOnVideoEventListener != null) mOnVideoEventListener.onVideoPlay();
                    }
                });
            }
        }
    }
}
