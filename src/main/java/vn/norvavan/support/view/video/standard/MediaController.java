/*
 * Implements a playback control bar that inflates its own layout and ties its play, mute and
 * fullscreen buttons and a 0–1000 seek bar to an IMediaPlayer, then redraws button icons from
 * player events. show and hide manage two runnables posted to this view's queue. One refreshes
 * progress every second while the bar is visible and the player is playing. The other hides the
 * bar after mShowTime. setMediaPlayer attaches the player listeners, and setCastMediaLoader
 * enables a cast route button. In edit mode the views are never looked up, so the view fields stay
 * null.
 */
package vn.norvavan.support.view.video.standard;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.cast.framework.CastContext;

import java.util.Formatter;
import java.util.Locale;

import vn.norvavan.support.R;
import vn.norvavan.support.util.Converter;
import vn.norvavan.support.view.video.standard.cast.CustomMediaRouteButton;
import vn.norvavan.support.view.video.standard.cast.MediaCastManager;

public class MediaController extends FrameLayout implements IMediaController, View.OnClickListener {
    @SuppressWarnings("WeakerAccess")
    public static final String TAG = MediaController.class.getSimpleName();
    /**
     * Default auto-hide delay in milliseconds. resetController restores it and setTimeOut replaces
     * it. show(boolean) skips auto-hide when the delay is zero or negative.
     */
    private static final long DEFAULT_CONTROLLER_SHOW_TIME = 2000;
    @SuppressWarnings("WeakerAccess")
    public long mShowTime = DEFAULT_CONTROLLER_SHOW_TIME;
    private Context mContext;
    private IMediaPlayer mMediaPlayer;
    private boolean mIsFullScreen = false;
    private boolean mIsPlaying = false;
    private boolean mIsMute = false;
    /**
     * True while the user holds the seek bar thumb. Meanwhile updateProgress returns -1 and the
     * refresh chain stops, so the player position cannot overwrite the dragged thumb.
     */
    private boolean mDragging;
    private IMediaController.OnActionSeekListener mOnActionSeekListener;
    private IMediaController.OnActionPlayListener mOnActionPlayListener;
    private IMediaController.OnActionMuteListener mOnActionMuteListener;
    private IMediaController.OnActionFullScreenListener mOnActionFullScreenListener;
    /**
     * mFormatter appends into this builder, so stringForTime clears it before each format call.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private ImageButton ibPlay;
    private ImageButton ibMute;
    private ImageButton ibFullScreen;
    private SeekBar seekbar;
    private TextView tvCurrentTime;
    private TextView tvDurationTime;
    private ViewGroup layoutContainer;
    private CustomMediaRouteButton.MediaLoader mCastMediaLoader;
    private CustomMediaRouteButton mMediaRouteButton;
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // Records whether the latest progress change came from touch, so a seek happens only after
        // a user drag.
        boolean actionFromUser;

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // show(false) keeps the bar up without auto-hide during the drag. Because show also
            // posts a progress refresh, that refresh is removed again right after mDragging is
            // set.
            show(false);
            mDragging = true;
            removeCallbacks(mUpdateProgressRunnable);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            actionFromUser = fromUser;
            if (!fromUser) return;
            if (mMediaPlayer == null) return;
            long duration = mMediaPlayer.getDuration();
            // Progress is per-mille of the duration: 120000 ms at progress 250 gives
            // 120000*250/1000 = 30000 ms. The long multiply keeps duration*progress from
            // overflowing int.
            long newposition = (duration * progress) / 1000L;
            if (tvCurrentTime != null) tvCurrentTime.setText(stringForTime((int) newposition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            if (mMediaPlayer != null && actionFromUser) {
                long duration = mMediaPlayer.getDuration();
                long newposition = (duration * bar.getProgress()) / 1000L;
                onSeekAction((int) newposition);
            }
            // With a playing player this restarts the refresh chain and the fade-out timer.
            // Otherwise the bar stays visible.
            show();
        }
    };
    private final Runnable mFadeOutRunnable = new Runnable() {
        public void run() {
            hide();
        }
    };
    private final Runnable mUpdateProgressRunnable = new Runnable() {
        public void run() {
            int pos = updateProgress();
            // The chain reschedules itself only while the position is valid, no drag is active,
            // the bar is showing and the player is playing. Once it stops, only show() starts it
            // again.
            if (pos >= 0 && !mDragging && isShowing() && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                postDelayed(mUpdateProgressRunnable, 1000);
            }
        }
    };

    public MediaController(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public MediaController(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    /**
     * The layout is inflated without attaching to this view, then added with full width and
     * wrapped height. Edit-mode previews skip the view lookups and wiring.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        layoutContainer = (ViewGroup) inflater
                .inflate(R.layout.layout_video_native_media_controller, this, false);
        addView(layoutContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!isInEditMode()) {
            initViews();
            setupViews();
        }
    }

    /**
     * When the cast manager is inactive, its init and a selector update are posted to the main
     * looper. In both branches, the code after the if/else then fetches the shared CastContext,
     * sets the selector and loader, and registers lifecycle callbacks with mContext as a
     * FragmentActivity.
     */
    private void initCast() {
        CastContext castContext = null;
        if (!MediaCastManager.getInstance().isActive()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MediaCastManager.getInstance().init(getContext());
                    CastContext castContext = CastContext.getSharedInstance(getContext());
                    mMediaRouteButton.setRouteSelector(castContext.getMergedSelector());
                }
            });
        } else {
            castContext = CastContext.getSharedInstance(getContext());
            mMediaRouteButton.setRouteSelector(castContext.getMergedSelector());
        }
        castContext = CastContext.getSharedInstance(getContext());
        mMediaRouteButton.setRouteSelector(castContext.getMergedSelector());
        mMediaRouteButton.setMediaLoader(mCastMediaLoader);
        castContext.registerLifecycleCallbacksBeforeIceCreamSandwich((FragmentActivity) mContext, null);
    }

    /**
     * Runs from setupViews and from setCastMediaLoader. The button is shown only when a loader and
     * button exist, the context is a FragmentActivity and casting is supported. In every other
     * case the button becomes GONE.
     */
    private void setupCastButton() {
        if (mCastMediaLoader != null && mMediaRouteButton != null) {
            // initCast casts mContext to FragmentActivity, so cast setup runs only for such a context.
            // Otherwise the button is hidden.
            if (mContext instanceof FragmentActivity) {
                if (MediaCastManager.getInstance().isSupportCasting(mContext)) {
                    mMediaRouteButton.setVisibility(VISIBLE);
                    initCast();
                    return;
                }
            }
        }
        if (mMediaRouteButton != null) {
            mMediaRouteButton.setVisibility(GONE);
        }
    }

    private void setupViews() {
        ibPlay.setOnClickListener(this);
        ibFullScreen.setOnClickListener(this);
        ibMute.setOnClickListener(this);
        // A max of 1000 makes progress a per-mille fraction of the duration, the scale every
        // conversion in this class assumes.
        seekbar.setMax(1000);
        seekbar.setOnSeekBarChangeListener(mSeekListener);
        // At construction mMediaPlayer is still null, so this adds no listeners. setMediaPlayer
        // calls it again once a player is set.
        syncWithMediaPlayer();
        setupCastButton();
    }

    /**
     * Converts time in milliseconds to human-readable format "H:MM:SS", or "MM:SS" under an hour
     *
     * @param timeMs time in milliseconds
     * @return formatted time string
     */
    private String stringForTime(int timeMs) {
        // Worked example: 3725000 ms is 3725 s, which gives 1 h, 2 min, 5 s and "1:02:05". 65000
        // ms gives "01:05". Sub-second remainders are dropped by integer division.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private void syncWithMediaPlayer() {
        if (mMediaPlayer != null) {
            // Player events drive the controls. Paused shows the play icon and the bar. Played
            // shows the pause icon, enables seeking and shows the bar. Error and completion both
            // disable the seek bar, and completion also shows the bar.
            mMediaPlayer.addOnMediaPlayBackListener(new IMediaPlayer.OnMediaPlayBackListener() {
                @Override
                public void onMediaPaused() {
                    updatePlaybackState(false);
                    show();
                }

                @Override
                public void onMediaPlayed() {
                    updatePlaybackState(true);
                    setEnable(true);
                    show();
                }
            });
            mMediaPlayer.addOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    updatePlaybackState(false);
                    setEnable(false);
                    // Returning false reports the error as not handled by this listener.
                    return false;
                }
            });
            mMediaPlayer.addOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Once prepared, seeking is enabled and every icon and the progress are
                    // re-read from the player.
                    setEnable(true);
                    show();
                    updateControllerState();
                }
            });
            mMediaPlayer.addOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    updatePlaybackState(false);
                    setEnable(false);
                    show();
                }
            });
        }
    }

    /**
     * Update the seekbar status
     */
    private int updateProgress() {
        // Returns -1 when there is no player, a drag is active or the duration is not positive.
        // The refresh runnable treats a negative result as a reason to stop.
        if (mMediaPlayer == null || mDragging) {
            return -1;
        }
        int position = mMediaPlayer.getCurrentPosition();
        int duration = mMediaPlayer.getDuration();
        if (duration <= 0) return -1;
        if (seekbar != null) {
            // Example: position 45000 of duration 180000 gives 250. The buffer percentage is
            // scaled by 10 to match the 0–1000 range, so 60% gives 600.
            long pos = 1000L * position / duration;
            int percent = 10 * mMediaPlayer.getBufferPercentage();
            seekbar.setProgress((int) pos);
            seekbar.setSecondaryProgress(percent);
        }
        if (tvDurationTime != null) tvDurationTime.setText(stringForTime(duration));
        if (tvCurrentTime != null) tvCurrentTime.setText(stringForTime(position));
        return position;
    }

    private void updateVolumeButton() {
        // With no player the button shows the unmuted icon.
        boolean newState = mMediaPlayer != null && mMediaPlayer.isMute();
        updateMuteState(newState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Volume keys can change the mute state, so the mute icon is refreshed first. The event is
        // still passed on to the normal dispatch.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            updateVolumeButton();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return MediaController.class.getName();
    }

    @SuppressWarnings("unused")
    public CustomMediaRouteButton getMediaRouteButton() {
        return mMediaRouteButton;
    }

    @Override
    public void hide() {
        // Acts only when visible. It cancels the progress refresh and logs instead of throwing if
        // an IllegalArgumentException occurs.
        if (getVisibility() == View.VISIBLE) {
            try {
                removeCallbacks(mUpdateProgressRunnable);
                setVisibility(GONE);
            } catch (IllegalArgumentException ex) {
                Log.w(TAG, "already removed");
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void initViews() {
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        ibPlay = findViewById(R.id.ib_play);
        ibMute = findViewById(R.id.ib_mute);
        ibFullScreen = findViewById(R.id.ib_fullscreen);
        seekbar = findViewById(R.id.seekbar);
        tvCurrentTime = findViewById(R.id.tvCurrentTime);
        tvDurationTime = findViewById(R.id.tvDuration);
        // The route button is created at most once, and only when casting is supported. It is
        // inserted just before the container's last child, 36dp wide, full height, with 4dp
        // padding.
        if (mMediaRouteButton == null) {
            if (MediaCastManager.getInstance().isSupportCasting(mContext)) {
                mMediaRouteButton = new CustomMediaRouteButton(mContext);
                int defaultPadding = (int) Converter.dpToPx(getContext(), 4);
                mMediaRouteButton.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
                layoutContainer.addView(mMediaRouteButton, layoutContainer.getChildCount() - 1,
                        new ViewGroup.LayoutParams((int) Converter.dpToPx(getContext(), 36),
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view) {
        // Each toggle picks its action from the cached flags that the update*State methods set,
        // not from querying the player.
        if (view == ibPlay) {
            if (mIsPlaying) {
                onPauseAction();
            } else {
                onStartAction();
            }
        } else if (view == ibMute) {
            if (mIsMute) {
                onUnMuteAction();
            } else {
                onMuteAction();
            }
        } else if (view == ibFullScreen) {
            if (mIsFullScreen) {
                onExitFullScreenAction();
            } else {
                onFullScreenAction();
            }
        }
    }

    @Override
    public void onExitFullScreenAction() {
        if (mOnActionFullScreenListener != null) {
            mOnActionFullScreenListener.onActionExitFullScreen();
        }
    }

    @Override
    public void onFullScreenAction() {
        if (mOnActionFullScreenListener != null) {
            mOnActionFullScreenListener.onActionGoFullScreen();
        }
    }

    @Override
    public void onMuteAction() {
        if (mMediaPlayer != null) {
            mMediaPlayer.mute();
        }
        if (mOnActionMuteListener != null) {
            mOnActionMuteListener.onActionMute();
        }
        // The icon follows the mute state the player reports after the call, not the previous
        // mIsMute.
        updateVolumeButton();
    }

    @Override
    public void onPauseAction() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        if (mOnActionPlayListener != null) {
            mOnActionPlayListener.onActionPause();
        }
    }

    @Override
    public void onSeekAction(int seekTo) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(seekTo);
        }
        if (mOnActionSeekListener != null) {
            mOnActionSeekListener.onActionSeek(seekTo);
        }
    }

    @Override
    public void onStartAction() {
        if (mMediaPlayer != null) {
            // If play() returns false, the player is prepared instead. The play icon changes only
            // when the player's played callback arrives.
            if (!mMediaPlayer.play())
                mMediaPlayer.prepare();
        }
        if (mOnActionPlayListener != null) {
            mOnActionPlayListener.onActionPlay();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch down shows the bar without auto-hide. Up or cancel shows it again with auto-hide
        // if playing. Every touch event is consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "onTouchEvent: " + "ACTION_DOWN");
                show(false);
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "onTouchEvent: " + "ACTION_UP");
                show();
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.d(TAG, "onTouchEvent: " + "ACTION_CANCEL");
                show();
                break;
            default:
                return true;
        }
        return true;
    }

    @Override
    public void onUnMuteAction() {
        if (mMediaPlayer != null) {
            mMediaPlayer.unMute();
        }
        if (mOnActionMuteListener != null) {
            mOnActionMuteListener.onActionUnMute();
        }
        updateVolumeButton();
    }

    @Override
    public void resetController() {
        // Used when no player is attached. It touches the found views directly, so it needs
        // initViews to have run.
        mShowTime = DEFAULT_CONTROLLER_SHOW_TIME;
        seekbar.setMax(1000);
        seekbar.setProgress(0);
        updatePlaybackState(false);
        updateFullScreenState(false);
        updateVolumeButton();
        tvCurrentTime.setText("--");
        tvDurationTime.setText("--");
    }

    @SuppressWarnings("unused")
    public void setCastMediaLoader(CustomMediaRouteButton.MediaLoader mediaLoader) {
        mCastMediaLoader = mediaLoader;
        // Setting the loader re-runs the cast button checks, so a loader supplied after
        // construction can reveal the button.
        setupCastButton();
    }

    @Override
    public void setEnable(boolean enable) {
        // Only the seek bar is toggled; the buttons stay clickable.
        seekbar.setEnabled(enable);
    }

    @SuppressWarnings("unused")
    public void setEnableCastButton(boolean isEnabled) {
        if (mMediaRouteButton != null) {
            mMediaRouteButton.setVisibility(isEnabled ? VISIBLE : GONE);
        }
    }

    @SuppressWarnings("unused")
    public void setEnableFullScreenToggle(boolean isEnabled) {
        ibFullScreen.setVisibility(isEnabled ? VISIBLE : GONE);
    }

    @Override
    public void setEnableMuteButton(boolean isEnabled) {
        ibMute.setVisibility(isEnabled ? VISIBLE : GONE);
    }

    @Override
    public void setMediaPlayer(IMediaPlayer player) {
        mMediaPlayer = player;
        syncWithMediaPlayer();
        updateControllerState();
    }

    @Override
    public void setOnActionMuteListener(IMediaController.OnActionMuteListener listener) {
        mOnActionMuteListener = listener;
    }

    @SuppressWarnings("unused")
    public void setOnActionPlayListener(IMediaController.OnActionPlayListener listener) {
        mOnActionPlayListener = listener;
    }

    @Override
    public void setOnActionSeekListener(IMediaController.OnActionSeekListener listener) {
        mOnActionSeekListener = listener;
    }

    public void setOnAtionFullScreenListener(IMediaController.OnActionFullScreenListener listener) {
        mOnActionFullScreenListener = listener;
    }

    public void setTimeOut(long timeOut) {
        mShowTime = timeOut;
    }

    public void show() {
        // Auto-hide applies only while the player is playing, so a paused or detached player
        // leaves the bar on screen.
        show(mMediaPlayer != null && mMediaPlayer.isPlaying());
    }

    @SuppressWarnings("WeakerAccess")
    public void show(boolean fadeOut) {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        // Each runnable is removed before it is posted, so at most one of each is pending. Every
        // show restarts the full auto-hide delay.
        removeCallbacks(mUpdateProgressRunnable);
        post(mUpdateProgressRunnable);
        removeCallbacks(mFadeOutRunnable);
        if (fadeOut && mShowTime > 0) {
            postDelayed(mFadeOutRunnable, mShowTime);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void updateControllerState() {
        if (mMediaPlayer != null) {
            seekbar.setMax(1000);
            // Uses the same per-mille formula, with a zero-or-negative duration guard that avoids
            // dividing by zero.
            seekbar.setProgress(mMediaPlayer.getDuration() > 0 ? (int) (1000L * mMediaPlayer.getCurrentPosition() / mMediaPlayer.getDuration()) : 0);
            updatePlaybackState(mMediaPlayer.isPlaying());
            updateFullScreenState(mIsFullScreen);
            updateVolumeButton();
            updateProgress();
        } else {
            // Without a player the controls fall back to their reset state.
            resetController();
        }
    }

    /**
     * The update*State methods keep the cached flag and its icon in step. onClick reads these
     * flags to choose each toggle's action.
     */
    public void updateFullScreenState(boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
        ibFullScreen.setImageResource(
                mIsFullScreen ? R.drawable.ic_toggle_fullscreen_exit
                        : R.drawable.ic_toggle_fullscreen
        );
    }

    public void updateMuteState(boolean isMute) {
        mIsMute = isMute;
        ibMute.setImageResource(
                mIsMute ? R.drawable.ic_volume_off
                        : R.drawable.ic_volume_on
        );
    }

    public void updatePlaybackState(boolean isPlaying) {
        mIsPlaying = isPlaying;
        ibPlay.setImageResource(
                mIsPlaying ? R.drawable.ic_pause
                        : R.drawable.ic_play
        );
    }
}
