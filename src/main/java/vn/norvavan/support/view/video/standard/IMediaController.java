/*
 * Declares what a playback control widget offers: hiding and visibility state, enabling,
 * on...Action handlers for play, pause, seek, mute and full screen, and attaching an IMediaPlayer
 * plus mute and seek listeners. The nested listener interfaces pass those user actions on to
 * callers.
 */
package vn.norvavan.support.view.video.standard;

/**
 * Playback controls that drive an IMediaPlayer and tell listeners of the user's actions.
 */
public interface IMediaController {
    void hide();

    boolean isShowing();

    void onExitFullScreenAction();

    void onFullScreenAction();

    void onMuteAction();

    void onPauseAction();

    void onSeekAction(int seekTo);

    void onStartAction();

    void onUnMuteAction();

    void resetController();

    void setEnable(boolean enable);

    void setEnableMuteButton(boolean isEnabled);

    void setMediaPlayer(IMediaPlayer player);

    void setOnActionMuteListener(OnActionMuteListener listener);

    void setOnActionSeekListener(OnActionSeekListener listener);

    interface OnActionSeekListener {
        void onActionSeek(int seekTo);
    }

    interface OnActionPlayListener {
        void onActionPlay();

        void onActionPause();
    }

    interface OnActionMuteListener {
        void onActionMute();

        void onActionUnMute();
    }

    interface OnActionFullScreenListener {
        void onActionGoFullScreen();

        void onActionExitFullScreen();
    }
}
