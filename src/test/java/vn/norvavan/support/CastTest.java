/*
 * Exercises MediaCastManager, the Cast queue and ExpandedControlsActivity under Robolectric. The
 * test starts an activity, initialises the manager singleton and queues media before any device
 * exists. It then selects the Cast route through MediaRouter to open a session and checks the
 * queue order after adds, a load and playNow. Next it drives the expanded controls' RecyclerView
 * and repeat button. Last, it pauses the controls, ends and reopens the session, and checks that
 * resuming lists the new queue. The helpers build media, drain the main looper, and turn the
 * remote queue into short strings.
 */
package vn.norvavan.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.norvavan.support.view.video.standard.cast.ExpandedControlsActivity;
import vn.norvavan.support.view.video.standard.cast.MediaCastManager;
import vn.norvavan.support.view.video.standard.cast.queue.QueueAdapter;

/** MediaCastManager, the queue list and the expanded controls on the Cast stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    static MediaInfo media(String id) {
        MediaMetadata meta = new MediaMetadata();
        meta.putString(MediaMetadata.KEY_TITLE, "Title " + id);
        // The content id ends in the given id, which lets queue() trim it back to that id.
        return new MediaInfo.Builder("http://localhost:8765/video/" + id).setMetadata(meta).build();
    }

    static void idle() {
        // Router and session callbacks are posted to the main looper, so each route or queue
        // change needs this call before its result can be asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> queue(RemoteMediaClient client) {
        List<String> ids = new ArrayList<>();
        MediaStatus status = client.getMediaStatus();
        for (MediaQueueItem item : status.getQueueItems()) {
            String id = item.getMedia().getContentId();
            // The current item is marked with '*' and only the text after the last '/' is kept, so
            // a current ".../video/a" becomes "*a".
            ids.add((item.getItemId() == status.getCurrentItemId() ? "*" : "") + id.substring(id.lastIndexOf('/') + 1));
        }
        return ids;
    }

    @Test
    public void castManagerQueueListAndExpandedControls() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MediaCastManager manager = MediaCastManager.getInstance();
        manager.init(activity);
        assertTrue(manager.isActive());
        assertFalse(manager.hasCastDevice());
        // Media queued before any device exists becomes the session's only item, and its current
        // one, once the route is selected.
        manager.queueMedia(media("a"));

        // A session exists only once the user picks the Cast route.
        CastContext cast = CastContext.getSharedInstance(activity);
        MediaRouter router = MediaRouter.getInstance(activity);
        idle();
        MediaRouter.RouteInfo route = null;
        // Keeps the last route whose description matches Cast's merged selector.
        for (MediaRouter.RouteInfo r : router.getRoutes()) if (r.matchesSelector(cast.getMergedSelector())) route = r;
        router.selectRoute(route);
        idle();
        assertTrue(manager.hasCastDevice());
        RemoteMediaClient client = cast.getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        assertEquals(List.of("*a"), queue(client));

        manager.addToQueueCastDevice(media("b"));
        manager.addToQueueCastDevice(media("a"));
        manager.loadMedia(media("c"), true, 0);
        idle();
        // The queue holds one copy of a even though a was added twice. The autoplay load of c
        // makes c current, ahead of b.
        assertEquals(List.of("a", "*c", "b"), queue(client));
        manager.playNow(media("b"));
        // playNow with media already in the queue makes that item current without adding a copy.
        assertEquals(List.of("a", "c", "*b"), queue(client));
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, client.getMediaStatus().getPlayerState());

        ActivityController<ExpandedControlsActivity> controls = Robolectric.buildActivity(ExpandedControlsActivity.class).setup();
        idle();
        RecyclerView list = controls.get().findViewById(R.id.recycler_queue_items);
        assertEquals(3, list.getAdapter().getItemCount());
        // The adapter shows the same item list the remote client reports.
        assertEquals(client.getMediaStatus().getQueueItems(), ((QueueAdapter) list.getAdapter()).getItems());
        // Tapping a row makes its item current.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(List.of("*a", "c", "b"), queue(client));
        // The remove icon on row 1 drops c from the remote queue, and the adapter shrinks with it.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_remove).performClick();
        idle();
        assertEquals(List.of("*a", "b"), queue(client));
        assertEquals(2, list.getAdapter().getItemCount());

        // Each tap moves the repeat mode one step, first to REPEAT_ALL and then to REPEAT_SINGLE,
        // and the button's icon follows the mode.
        controls.get().findViewById(R.id.button_repeat_mode).performClick();
        assertEquals(MediaStatus.REPEAT_MODE_REPEAT_ALL, client.getMediaStatus().getQueueRepeatMode());
        controls.get().findViewById(R.id.button_repeat_mode).performClick();
        assertEquals(MediaStatus.REPEAT_MODE_REPEAT_SINGLE, client.getMediaStatus().getQueueRepeatMode());
        assertEquals(R.drawable.ic_repeat_one,
                shadowOf(((android.widget.ImageButton) controls.get().findViewById(R.id.button_repeat_mode)).getDrawable()).getCreatedFromResId());

        // The session changes while the controls are paused; back, they list the new queue.
        controls.pause();
        // Media queued now becomes the whole queue of the next session, replacing the old one.
        manager.queueMedia(media("d"));
        router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        idle();
        assertFalse(manager.hasCastDevice());
        // Losing the device also clears the manager's current item.
        assertNull(manager.getCurrentItem());
        router.selectRoute(route);
        idle();
        assertEquals(List.of("*d"), queue(cast.getSessionManager().getCurrentCastSession().getRemoteMediaClient()));
        controls.resume();
        // The paused controls' list changes only on resume, when it shows the new one-item queue.
        assertEquals(1, list.getAdapter().getItemCount());
        // Runs the rest of the lifecycle so the activity releases what it registered.
        controls.pause().stop().destroy();
    }
}
