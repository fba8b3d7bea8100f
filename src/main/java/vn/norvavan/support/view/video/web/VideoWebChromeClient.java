/*
 * Shows a WebView's fullscreen video view in its own window, added through the WindowManager, and
 * puts the screen back as it was when the view is hidden. onShowCustomView saves the activity's
 * requested orientation and system UI flags, applies the configured orientation mode and immersive
 * flags, then wraps the view in a transparent RelativeLayout and adds it as an application window.
 * onHideCustomView removes that window, restores the saved settings, and then notifies the WebView
 * callback and the optional toggle listener. The isVideoFullscreen flag pairs each hide with a
 * preceding show. The context is cast to Activity for orientation and window calls, so it must be
 * one.
 */
package vn.norvavan.support.view.video.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class VideoWebChromeClient extends WebChromeClient {
    public static final String TAG = VideoWebChromeClient.class.getSimpleName();

    /**
     * The layout flags keep content laid out behind the bars, so it does not resize when they
     * hide; IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing the other flags.
     */
    private static final int VIDEO_FULLSCREEN_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Compared against the VideoWebView constants in initFullScreenSettings; DEFAULT or any other
     * value leaves the requested orientation unchanged.
     */
    int mFullscreenOrientationMode = VideoWebView.FULLSCREEN_ORIENTATION_DEFAULT;

    /**
     * Snapshot taken in initFullScreenSettings on each show and written back by
     * restoreScreenSettings on hide.
     */
    int savedSystemVisibilityFlag;
    int savedScreenOrientation;

    /**
     * Holds the window created by the latest showFullscreenLayout; onHideCustomView removes it
     * from the window manager.
     */
    ViewGroup mFullScreenLayout;
    private Context mContext;
    private ToggledFullscreenCallback mToggledFullscreenCallback;
    private WebChromeClient.CustomViewCallback mVideoViewCallback;

    /**
     * True from a show that got a non-null view until the next hide; both onHideCustomView and
     * onBackPressed act only while it is set.
     */
    private boolean isVideoFullscreen = false;

    public VideoWebChromeClient(Context context) {
        mContext = context;
        isVideoFullscreen = false;
    }


    /**
     * Fills its parent, is transparent and centers its child; it becomes the root of the
     * fullscreen window.
     */
    private ViewGroup createFullScreenLayout(Context context) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setGravity(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        return relativeLayout;
    }

    /**
     * The current values are read before anything is changed, so restoreScreenSettings gets the
     * pre-fullscreen state back. On API 18 and up the USER_ orientation variants are used; below
     * that the plain landscape or portrait constants are.
     */
    private void initFullScreenSettings() {
        // save the current screen orientation
        savedScreenOrientation = ((Activity) mContext).getRequestedOrientation();
        savedSystemVisibilityFlag = ((Activity) mContext).getWindow().getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mFullscreenOrientationMode == VideoWebView.FULLSCREEN_ORIENTATION_LANDSCAPE) {
                ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            } else if (mFullscreenOrientationMode == VideoWebView.FULLSCREEN_ORIENTATION_PORTRAIT) {
                ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            }

        } else {
            if (mFullscreenOrientationMode == VideoWebView.FULLSCREEN_ORIENTATION_LANDSCAPE) {
                ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (mFullscreenOrientationMode == VideoWebView.FULLSCREEN_ORIENTATION_PORTRAIT) {
                ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Immersive fullscreen: hide status and navigation bars
        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(VIDEO_FULLSCREEN_FLAGS);
    }

    private void removeFullScreenLayout() {
        if (mFullScreenLayout != null) {
            // The removal goes through the application context's window manager, while
            // showFullscreenLayout adds the window through mContext's.
            WindowManager windowManager = (WindowManager) mContext.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(mFullScreenLayout);
        }
    }
    /**
     * Runs in onHideCustomView after the window is removed, writing back the values saved by
     * initFullScreenSettings.
     */
    private void restoreScreenSettings(){
        ((Activity) mContext).setRequestedOrientation(savedScreenOrientation);
        // Show Status bar etc..
        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(savedSystemVisibilityFlag);

    }

    private void showFullscreenLayout(View view) {
        if (view == null) {
            return;
        }
        // A view can have only one parent, so it is detached first; addView would otherwise throw
        // IllegalStateException.
        if (view.getParent() != null
                && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        mFullScreenLayout = createFullScreenLayout(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mFullScreenLayout.addView(view, layoutParams);

        // A full-screen, centered window of ordinary application type, placed over the activity.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.CENTER;
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(mFullScreenLayout, lp);
    }


    public int getFullscreenOrientationMode() {
        return mFullscreenOrientationMode;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // When the base class supplies no view, an empty full-size FrameLayout is returned
        // instead; null is returned only when there is no context.
        View progress = super.getVideoLoadingProgressView();
        if (progress != null) {
            return progress;
        }
        if (mContext != null) {
            FrameLayout videoLoading = new FrameLayout(mContext);
            videoLoading.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT));
            return videoLoading;
        }

        return null;
    }

    public boolean isVideoFullscreen(){
        return isVideoFullscreen;
    }
    /**
     * True means back was consumed by leaving fullscreen, and the caller should skip its own back
     * handling.
     */
    public boolean onBackPressed(){
        if(isVideoFullscreen){
            onHideCustomView();
            return true;
        }
        return false;
    }

    @Override
    public void onHideCustomView() {
        Log.d(TAG, "onHideCustomView: ");
        // super is always called, but the rest runs only while fullscreen. The window is removed
        // and the settings restored before the WebView hears onCustomViewHidden. The callback is
        // then cleared so it fires once per show.
        super.onHideCustomView();
        if (isVideoFullscreen) {
            isVideoFullscreen = false;
            removeFullScreenLayout();
            restoreScreenSettings();
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onCustomViewHidden();
                mVideoViewCallback = null;
            }
            if (mToggledFullscreenCallback != null) {
                mToggledFullscreenCallback.exitFullScreen();
            }
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The orientation the page requested is dropped; mFullscreenOrientationMode decides it
        // instead.
        onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A null view returns here, before any state changes.
        super.onShowCustomView(view, callback);
        if (view == null) {
            return;
        }
        // A show while already fullscreen first leaves the earlier one, so its window goes and the
        // saved screen settings stay the pre-fullscreen ones.
        if (isVideoFullscreen) {
            onHideCustomView();
        }

        isVideoFullscreen = true;
        mVideoViewCallback = callback;

        // Only the focused child, if any, is given a black background.
        if (view instanceof ViewGroup) {
            View frameLayoutElement = ((ViewGroup) view).getFocusedChild();
            if (frameLayoutElement != null) {
                frameLayoutElement.setBackgroundColor(Color.BLACK);
            }
        }
        // The settings are saved and applied before the window is added, and the toggle listener
        // is told last.
        initFullScreenSettings();
        showFullscreenLayout(view);

        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.goFullScreen();
        }
    }

    public void setFullscreenOrientationMode(int orientationMode) {
        mFullscreenOrientationMode = orientationMode;
    }

    public void setToggledFullscreenCallback(ToggledFullscreenCallback callback) {
        this.mToggledFullscreenCallback = callback;
    }

    /**
     * Optional listener, called after fullscreen is entered and after it is left.
     */
    public interface ToggledFullscreenCallback {
        void goFullScreen();

        void exitFullScreen();
    }

}
