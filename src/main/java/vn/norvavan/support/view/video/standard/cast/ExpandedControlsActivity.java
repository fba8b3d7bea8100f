/*
 * Shows the Cast expanded controller screen with a list of the receiver's queue items and a button
 * that cycles the queue repeat mode. In onResume it registers a session listener and, if a
 * connected session exists, a remote media client listener; onPause removes both. Session
 * callbacks swap the client as sessions start, resume, suspend or end. Status and queue updates
 * from the client refill the adapter and refresh the repeat button icon. mRemoteMediaClient is the
 * state all these paths share, and it is null whenever no connected session is known.
 */
package vn.norvavan.support.view.video.standard.cast;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import java.util.ArrayList;

import vn.norvavan.support.R;
import vn.norvavan.support.view.video.standard.cast.queue.QueueAdapter;

public class ExpandedControlsActivity extends ExpandedControllerActivity {

    private CastContext mCastContext;
    private RemoteMediaClient mRemoteMediaClient;
    /**
     * One listener instance is kept for the activity's lifetime so that removeListener gets the
     * same object that addListener registered.
     */
    private final RemoteMediaClient.Listener mRemoteMediaClientListener = new MyRemoteMediaClientListener();
    QueueAdapter mQueueAdapter;
    RecyclerView mRecyclerView;
    ImageButton ibRepeatMode;
    /**
     * Also a single instance, so the remove in onPause matches the add in onResume.
     */
    private final SessionManagerListener<CastSession> mSessionManagerListener =
            new MySessionManagerListener();

    /**
     * Returns null when there is no current session or it is not connected, so every caller has to
     * null-check the result.
     */
    private RemoteMediaClient getRemoteMediaClient() {
        CastSession castSession = mCastContext.getSessionManager().getCurrentCastSession();
        return castSession != null && castSession.isConnected() ? castSession.getRemoteMediaClient()
                : null;
    }

    /**
     * Initialize the RecyclerView and its Adapter. No items in adapter yet.
     */
    private void setupRecycler() {
        // Starts empty; items arrive only in onResume or when the remote client reports a status
        // or queue change.
        mQueueAdapter = new QueueAdapter(new ArrayList<>());
        mRecyclerView.setAdapter(mQueueAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onPause or onResume, which both dereference mCastContext without a null
        // check.
        mCastContext = CastContext.getSharedInstance(this);
        mCastContext.registerLifecycleCallbacksBeforeIceCreamSandwich(this, savedInstanceState);
        // The RecyclerView has to be looked up before setupRecycler, which attaches the adapter
        // and layout manager to it.
        mRecyclerView = findViewById(R.id.recycler_queue_items);
        setupRecycler();
        ibRepeatMode=findViewById(R.id.button_repeat_mode);
        ibRepeatMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mRemoteMediaClient is null between a session ending or being suspended and the
                // next start or resume; a click then does nothing.
                if (mRemoteMediaClient == null) {
                    return;
                }
                MediaStatus mediaStatus = mRemoteMediaClient.getMediaStatus();
                if (mediaStatus != null) {
                    // Each click moves one step through off → all → single → all and shuffle →
                    // off. For example, when the status reports REPEAT_ALL, REPEAT_SINGLE is
                    // requested. The icon changes only when the receiver's status update comes
                    // back through updateRepeatModeButton. Any other mode sends nothing.
                    switch (mediaStatus.getQueueRepeatMode()) {
                        case MediaStatus.REPEAT_MODE_REPEAT_OFF:
                            mRemoteMediaClient.queueSetRepeatMode(MediaStatus.REPEAT_MODE_REPEAT_ALL, null);
                            break;
                        case MediaStatus.REPEAT_MODE_REPEAT_ALL:
                            mRemoteMediaClient.queueSetRepeatMode(MediaStatus.REPEAT_MODE_REPEAT_SINGLE, null);
                            break;
                        case MediaStatus.REPEAT_MODE_REPEAT_SINGLE:
                            mRemoteMediaClient.queueSetRepeatMode(MediaStatus.REPEAT_MODE_REPEAT_ALL_AND_SHUFFLE, null);
                            break;
                        case MediaStatus.REPEAT_MODE_REPEAT_ALL_AND_SHUFFLE:
                            mRemoteMediaClient.queueSetRepeatMode(MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                            break;
                        default:
                            return;
                    }

                }
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu must be inflated first, because the route button is bound to the
        // media_route_menu_item that this menu contains.
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        CastButtonFactory.setUpMediaRouteButton(this,
                menu,
                R.id.media_route_menu_item);
        return true;
    }

    @Override
    protected void onPause() {
        // Detaching both listeners stops queue updates from reaching the adapter while the
        // activity is not in front. onResume attaches them again.
        if (mRemoteMediaClient != null) {
            mRemoteMediaClient.removeListener(mRemoteMediaClientListener);
        }
        mCastContext.getSessionManager().removeSessionManagerListener(
                mSessionManagerListener, CastSession.class);
        super.onPause();
    }

    @Override
    protected void onResume() {
        mCastContext.getSessionManager().addSessionManagerListener(
                mSessionManagerListener, CastSession.class);
        // Asks the session again, since it may have ended or been replaced while paused.
        mRemoteMediaClient = getRemoteMediaClient();
        // Fills the list at once instead of waiting for the next status update. A null status
        // passes null to setItems.
        if (mRemoteMediaClient != null) {
            mRemoteMediaClient.addListener(mRemoteMediaClientListener);
            MediaStatus mediaStatus = mRemoteMediaClient.getMediaStatus();
            mQueueAdapter.setItems((mediaStatus == null) ? null : mediaStatus.getQueueItems());
            mQueueAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Keeps mRemoteMediaClient and its listener in step with the Cast session. It is registered
     * only between onResume and onPause.
     */
    private class MySessionManagerListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionEnded(CastSession session, int error) {
            // The listener is removed from the old client before the reference is dropped, so that
            // client stops calling updateMediaQueue.
            if (mRemoteMediaClient != null) {
                mRemoteMediaClient.removeListener(mRemoteMediaClientListener);
            }
            mRemoteMediaClient = null;
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            // The new client gets the same listener. The list is not refilled here; it waits for
            // the client's next status or queue update.
            mRemoteMediaClient = getRemoteMediaClient();
            if (mRemoteMediaClient != null) {
                mRemoteMediaClient.addListener(mRemoteMediaClientListener);
            }
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            mRemoteMediaClient = getRemoteMediaClient();
            if (mRemoteMediaClient != null) {
                mRemoteMediaClient.addListener(mRemoteMediaClientListener);
            }
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        /**
         * A suspended session is handled like an ended one: the client is detached and cleared
         * until a resume brings a new one.
         */
        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            if (mRemoteMediaClient != null) {
                mRemoteMediaClient.removeListener(mRemoteMediaClientListener);
            }
            mRemoteMediaClient = null;
        }
    }

    /**
     * Forwards only status and queue changes. Both lead to the same full refresh of the list and
     * the repeat icon.
     */
    private class MyRemoteMediaClientListener implements RemoteMediaClient.Listener {

        @Override
        public void onStatusUpdated() {
            updateMediaQueue();
        }

        @Override
        public void onMetadataUpdated() {
        }

        @Override
        public void onQueueStatusUpdated() {
            updateMediaQueue();
        }

        @Override
        public void onPreloadStatusUpdated() {
        }

        @Override
        public void onSendingRemoteMediaRequest() {
        }

        /**
         * Reads the status from mRemoteMediaClient, which the session callbacks set and clear
         * together with this listener's registration. It replaces the whole item list and redraws
         * every row.
         */
        private void updateMediaQueue() {
            MediaStatus mediaStatus = mRemoteMediaClient.getMediaStatus();
            mQueueAdapter.setItems((mediaStatus == null) ? null : mediaStatus.getQueueItems());
            mQueueAdapter.notifyDataSetChanged();
            updateRepeatModeButton();
        }
    }

    /**
     * Maps the receiver's queue repeat mode to one of four icons. The icon stays as it is when
     * there is no client, no status, or a mode not listed.
     */
    public void updateRepeatModeButton() {
        if (mRemoteMediaClient == null) {
            return;
        }
        MediaStatus mediaStatus = mRemoteMediaClient.getMediaStatus();
        if (mediaStatus != null) {
            switch (mediaStatus.getQueueRepeatMode()) {
                case MediaStatus.REPEAT_MODE_REPEAT_ALL:
                    ibRepeatMode.setImageResource(R.drawable.ic_repeat);
                    break;
                case MediaStatus.REPEAT_MODE_REPEAT_SINGLE:
                    ibRepeatMode.setImageResource(R.drawable.ic_repeat_one);
                    break;
                case MediaStatus.REPEAT_MODE_REPEAT_ALL_AND_SHUFFLE:
                    ibRepeatMode.setImageResource(R.drawable.ic_shuffle);
                    break;
                case MediaStatus.REPEAT_MODE_REPEAT_OFF:
                    ibRepeatMode.setImageResource(R.drawable.ic_repeat_off);
                    break;
            }

        }
    }

}
