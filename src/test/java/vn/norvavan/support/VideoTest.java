/*
 * Tests MediaController wired to DemoPlayer, and VideoWebView through Robolectric's ShadowWebView.
 * The controller tests press its buttons, call its seek bar listener directly and advance the main
 * looper's clock. The clock drives the periodic progress refresh and the auto-hide. The web view
 * test calls the stored WebViewClient and WebChromeClient callbacks by hand to switch the loading
 * and error children, retry, and enter and leave full screen. It also invokes the page's
 * JavaScript interface. The events list records listener calls in order.
 */
package vn.norvavan.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import example.SupportLibraryExample.DemoPlayer;
import vn.norvavan.support.view.video.standard.IMediaController;
import vn.norvavan.support.view.video.standard.MediaController;
import vn.norvavan.support.view.video.web.VideoWeb;
import vn.norvavan.support.view.video.web.VideoWebView;

/** MediaController driving a player; VideoWebView's page states, JavaScript events and full screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    final Activity activity = Robolectric.setupActivity(Activity.class);
    final List<String> events = new ArrayList<>();

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    int icon(View v, int id) {
        // Returns the resource id that the button's current drawable was created from.
        return shadowOf(((ImageButton) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mediaControllerDrivesPlayer() {
        MediaController mc = new MediaController(activity);
        activity.setContentView(mc);
        DemoPlayer player = new DemoPlayer(90_000);
        mc.setMediaPlayer(player);
        mc.setOnAtionFullScreenListener(new IMediaController.OnActionFullScreenListener() {
            public void onActionGoFullScreen() { events.add("full"); }
            public void onActionExitFullScreen() { events.add("exit"); }
        });
        mc.findViewById(R.id.ib_play).performClick();
        assertTrue(player.playing);
        // Play starts the player and switches the button to the pause icon.
        assertEquals(R.drawable.ic_pause, icon(mc, R.id.ib_play));

        player.position = 22_500;
        idle(1000);
        SeekBar bar = mc.findViewById(R.id.seekbar);
        // After a second the controller refreshes from the player: 22 500 ms of 90 000 ms is 250
        // per mille.
        assertEquals(250, bar.getProgress());
        assertEquals(500, bar.getSecondaryProgress());
        // Times are shown as mm:ss with seconds truncated, so 22.5 s shows 00:22 and 90 s shows
        // 01:30.
        assertEquals("00:22", ((TextView) mc.findViewById(R.id.tvCurrentTime)).getText().toString());
        assertEquals("01:30", ((TextView) mc.findViewById(R.id.tvDuration)).getText().toString());

        // The listener is called directly, the way a drag by touch would call it.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(500);
        drag.onProgressChanged(bar, 500, true);
        // The seek listener is set mid-drag and still gets the seek on release: 500 per mille of
        // 90 000 ms is 45 000 ms.
        mc.setOnActionSeekListener(to -> events.add("seek " + to));
        drag.onStopTrackingTouch(bar);
        assertEquals(45_000, player.position);

        mc.findViewById(R.id.ib_mute).performClick();
        assertTrue(player.muted);
        assertEquals(R.drawable.ic_volume_off, icon(mc, R.id.ib_mute));
        mc.findViewById(R.id.ib_fullscreen).performClick();
        // After the full-screen state is set to true, the same button reports exit instead.
        mc.updateFullScreenState(true);
        mc.findViewById(R.id.ib_fullscreen).performClick();
        assertEquals(List.of("seek 45000", "full", "exit"), events);

        // With no interaction for 2.1 seconds the controller hides.
        idle(2100);
        assertFalse(mc.isShowing());
        mc.show();
        mc.findViewById(R.id.ib_play).performClick();
        assertFalse(player.playing);
        idle(3000);
        // While paused the controller does not hide, even after 3 seconds, and the play icon is
        // back.
        assertTrue(mc.isShowing());
        assertEquals(R.drawable.ic_play, icon(mc, R.id.ib_play));
    }

    @Test
    public void seekBarIsPerMilleEvenBeforeDurationIsKnown() {
        MediaController mc = new MediaController(activity);
        DemoPlayer player = new DemoPlayer(0);
        player.position = 5_000;
        mc.setMediaPlayer(player);
        // With a duration of 0, the progress stays 0 instead of being divided by the duration.
        assertEquals(0, ((SeekBar) mc.findViewById(R.id.seekbar)).getProgress());
        player.duration = 10_000;
        mc.setMediaPlayer(player);
        // Setting the player again rereads the duration: 5 000 of 10 000 ms gives 500.
        assertEquals(500, ((SeekBar) mc.findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void videoWebViewLoadsShowsErrorRetriesAndGoesFullScreen() throws Exception {
        VideoWebView view = new VideoWebView(activity);
        activity.setContentView(view);
        VideoWeb web = (VideoWeb) view.getChildAt(0);
        // VideoWebView holds the web view, the loading view and the error view as its first three
        // children.
        View loading = view.getChildAt(1), error = view.getChildAt(2);
        ShadowWebView shadow = shadowOf(web);
        view.setOnVideoEventListener(new VideoWeb.OnVideoEventListener() {
            public void onVideoEnded() { events.add("ended"); }
            public void onVideoPlay() { events.add("play"); }
        });
        view.setToggleFullScreenListener(new VideoWeb.ToggleFullScreenListener() {
            public void onExitFullScreen() { events.add("exit"); }
            public void onGoFullScreen() { events.add("full"); }
        });
        String url = "http://localhost:8765/video.html";
        view.setUrl(url);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading.getVisibility());

        WebViewClient client = shadow.getWebViewClient();
        client.onReceivedError(web, -2, "failed", url);
        // The error outlasts the page-finished call that follows it: the error view stays up and
        // the loading view goes.
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        // Retry shows the loading view at once and reloads only after a delay, hence the 1.1
        // seconds of idle time.
        error.findViewById(R.id.tvRetryBtn).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        idle(1100);
        assertEquals(1, shadow.getReloadInvocations());
        // A page that finishes with no error hides both the loading and the error view.
        client.onPageFinished(web, url);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        Object js = shadow.getJavascriptInterface("_OnVideoEventListener");
        // The interface methods are invoked by reflection, as the page script would call them. The
        // short idle lets the posted listener calls run.
        js.getClass().getMethod("onVideoPlay").invoke(js);
        js.getClass().getMethod("onVideoEnded").invoke(js);
        idle(10);

        WebChromeClient chrome = shadow.getWebChromeClient();
        // Saved so the test can check that leaving full screen restores the system UI flags.
        int uiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
        chrome.onShowCustomView(new FrameLayout(activity), () -> events.add("hidden"));
        assertTrue(view.isFullScreen());
        // A second show replaces the first, and one back still restores the screen.
        chrome.onShowCustomView(new FrameLayout(activity), () -> events.add("hidden 2"));
        assertTrue(view.onBackPress());
        assertFalse(view.isFullScreen());
        assertEquals(uiFlags, activity.getWindow().getDecorView().getSystemUiVisibility());
        // The second show first calls the earlier view's hide callback and reports exit, then
        // reports full. The back press hides the second view and reports exit.
        assertEquals(List.of("play", "ended", "full", "hidden", "exit", "full", "hidden 2", "exit"), events);
    }
}
