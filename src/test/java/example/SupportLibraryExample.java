/*
 * Puts the library's MediaController under a 400-pixel-high TextView on a plain Activity and gives
 * it a DemoPlayer. The test taps play, drags the seek bar, taps mute and lets time pass, printing
 * the player's fields and the controls' state after each step instead of asserting. DemoPlayer
 * keeps its state in public fields that the test reads and writes directly, so it moves playback
 * by setting position. Time passes only through the main looper's idleFor.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import vn.norvavan.support.R;
import vn.norvavan.support.view.video.standard.IMediaPlayer;
import vn.norvavan.support.view.video.standard.MediaController;

/** The library's video controls with a player on a screen, driven as a user would. Run: mvn test -Dtest=SupportLibraryExample */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportLibraryExample {
    /** The player the library's caller supplies; its clock moves when position is set. */
    public static class DemoPlayer implements IMediaPlayer {
        /**
         * Told on a successful play and on every pause.
         */
        private final List<OnMediaPlayBackListener> listeners = new ArrayList<>();
        /**
         * Prepared listeners get null as their MediaPlayer argument, since DemoPlayer is not a
         * MediaPlayer.
         */
        private final List<MediaPlayer.OnPreparedListener> prepared = new ArrayList<>();
        public int duration, position;
        public boolean ready, playing, muted;

        public DemoPlayer(int durationMs) { duration = durationMs; }
        public void addOnMediaPlayBackListener(OnMediaPlayBackListener l) { listeners.add(l); }
        public void addOnPreparedListener(MediaPlayer.OnPreparedListener l) { prepared.add(l); }
        public void addOnErrorListener(MediaPlayer.OnErrorListener l) {} // this player has no errors
        public void addOnCompletionListener(MediaPlayer.OnCompletionListener l) {} // nor an end
        public int getDuration() { return duration; }
        public int getCurrentPosition() { return position; }
        /**
         * A fixed value, whatever the position.
         */
        public int getBufferPercentage() { return 50; }
        public boolean isPlaying() { return playing; }
        public boolean isMute() { return muted; }
        public void mute() { muted = true; }
        public void unMute() { muted = false; }
        public void seekTo(int ms) { position = ms; }

        /**
         * Works only after prepare has set ready; before that it notifies no one, leaves playing
         * false and returns false.
         */
        public boolean play() {
            if (ready) for (OnMediaPlayBackListener l : listeners) l.onMediaPlayed();
            return playing = ready;
        }

        public void pause() {
            playing = false;
            for (OnMediaPlayBackListener l : listeners) l.onMediaPaused();
        }

        /**
         * Marks the player ready, notifies prepared listeners, then starts playback itself, so the
         * controller's first play tap leaves playing true.
         */
        public void prepare() {
            ready = true;
            for (MediaPlayer.OnPreparedListener l : prepared) l.onPrepared(null);
            play();
        }
    }

    /**
     * Moves the main looper's clock forward by ms, running whatever was posted to fall due in that
     * span.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    @Test
    public void controlsDriveThePlayer() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        MediaController controller = new MediaController(activity);
        screen.addView(new TextView(activity), -1, 400); // the video surface
        screen.addView(controller);
        activity.setContentView(screen);

        // 90 s long; all later positions are in milliseconds of this.
        DemoPlayer player = new DemoPlayer(90_000);
        controller.setMediaPlayer(player);
        SeekBar bar = controller.findViewById(R.id.seekbar);
        TextView time = controller.findViewById(R.id.tvCurrentTime), total = controller.findViewById(R.id.tvDuration);

        controller.findViewById(R.id.ib_play).performClick();
        System.out.println("tap play: prepared=" + player.ready + " playing=" + player.playing);
        // Sets the player's clock to 30 s; the following 1 s idle lets the controller read it back
        // into the seek bar and time labels.
        player.position = 30_000;
        idle(1000);
        System.out.println("at 30 s: seek bar " + bar.getProgress() + "/1000, time " + time.getText() + " / " + total.getText());
        // The drag is replayed through the listener the controller set on the bar: start tracking,
        // a user-made change to 750, stop tracking. The printout then shows where the controller
        // sought the player.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(750);
        drag.onProgressChanged(bar, 750, true);
        drag.onStopTrackingTouch(bar);
        System.out.println("drag to 750: player at " + player.position + " ms");
        controller.findViewById(R.id.ib_mute).performClick();
        System.out.println("tap mute: muted=" + player.muted);
        // 2.5 s with no taps shows whether the controls hid by themselves.
        idle(2500);
        System.out.println("2.5 s later: controls showing=" + controller.isShowing());
        // Shows the controls again before the play button's next tap; the player is playing, so
        // that tap is printed as a pause.
        controller.show();
        controller.findViewById(R.id.ib_play).performClick();
        idle(2500);
        System.out.println("tap pause: playing=" + player.playing + ", showing=" + controller.isShowing());
    }
}
