package vn.norvavan.support.view.video.standard;

import android.media.MediaPlayer;

/**
 * The player a MediaController drives; supplied by the library's caller. Times are in
 * milliseconds.
 */
public interface IMediaPlayer {
    void addOnMediaPlayBackListener(OnMediaPlayBackListener listener);

    void addOnErrorListener(MediaPlayer.OnErrorListener listener);

    void addOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    void addOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    /**
     * 0 or less while unknown.
     */
    int getDuration();

    int getCurrentPosition();

    /**
     * 0..100.
     */
    int getBufferPercentage();

    boolean isPlaying();

    boolean isMute();

    void mute();

    void unMute();

    void pause();

    /**
     * False when playback could not start (e.g. not prepared yet).
     */
    boolean play();

    void prepare();

    void seekTo(int position);

    interface OnMediaPlayBackListener {
        void onMediaPaused();

        void onMediaPlayed();
    }
}
