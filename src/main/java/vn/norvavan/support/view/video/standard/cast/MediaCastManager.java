/*
 * Singleton that wraps the Cast framework for the app. init checks casting support, stores the
 * context and registers a session listener; the other methods act on the current session's remote
 * media client. Media handed to queueMedia before a session exists is loaded by the listener when
 * a session starts or resumes, and then cleared. Items are matched against the receiver queue by
 * content id, so loadMedia either jumps to an existing item or inserts a new one after the current
 * item and plays it. Each method that sends a command first checks hasCastDevice and does nothing
 * when there is no session with a remote client.
 */
package vn.norvavan.support.view.video.standard.cast;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResolvingResultCallbacks;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

import vn.norvavan.support.R;

public class MediaCastManager {
    private static final String TAG = "MediaCastManager";
    /**
     * Set by init and used for toasts. When it is a FragmentActivity, it also serves as the
     * Activity for result callbacks. It stays null until init passes the support check.
     */
    Context mContext;
    private MediaRouter mRouter;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    CastContext mCastContext;
    CastSession mCastSession;
    /**
     * Created when the class loads, but nothing works until init runs: mCastContext stays null, so
     * hasCastDevice returns false.
     */
    private static MediaCastManager ourInstance = new MediaCastManager();
    /**
     * Media waiting for a session. queueMedia sets it; onApplicationConnected consumes it and
     * resets the start position and autoPlay to their defaults.
     */
    MediaInfo mQueueMedia;
    boolean mQueueAutoPlay = true;
    long mQueueStartPosition = 0;

    private MediaCastManager() {
    }

    public static MediaCastManager getInstance() {
        return ourInstance;
    }

    public void addToQueueCastDevice(MediaInfo media) {
        // Media whose content id is already in the receiver queue is skipped, so the same item is
        // not appended twice.
        if (media != null && hasCastDevice() && !isInRemote(media)) {
            MediaQueueItem mediaQueueItem = new MediaQueueItem.Builder(media)
                    .build();

            MediaStatus mediaStatus = mCastContext.getSessionManager()
                    .getCurrentCastSession().getRemoteMediaClient().getMediaStatus();
            PendingResult<RemoteMediaClient.MediaChannelResult> result = null;
            // A non-empty queue gets the item appended at its end. Otherwise queueLoad replaces
            // the queue with this one item, starting at index 0 and position 0.
            if (mediaStatus != null
                    && mediaStatus.getQueueItems() != null && mediaStatus.getQueueItems().size() > 0) {
                result = mCastContext.getSessionManager()
                        .getCurrentCastSession().getRemoteMediaClient().queueAppendItem(mediaQueueItem, null);
            } else {
                result = mCastContext.getSessionManager()
                        .getCurrentCastSession().getRemoteMediaClient().queueLoad(new MediaQueueItem[]{mediaQueueItem}, 0, 0, null);
            }
            // The callback is attached only when the context is a FragmentActivity, because
            // ResolvingResultCallbacks needs an Activity. With any other context a failure shows
            // no error toast.
            if (mContext instanceof FragmentActivity) {
                result.setResultCallback(new ResolvingResultCallbacks<RemoteMediaClient.MediaChannelResult>((Activity) mContext, 0) {
                    @Override
                    public void onSuccess(RemoteMediaClient.MediaChannelResult mediaChannelResult) {

                    }

                    @Override
                    public void onUnresolvableFailure(Status status) {
                        Toast.makeText(mContext, R.string.cast_error_noti, Toast.LENGTH_SHORT).show();

                    }
                });
            }
            // Shown right after the request is sent, before any result arrives, and whatever kind
            // of context is stored.
            Toast.makeText(mContext, R.string.loading_cast_noti, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Returns null when init has not succeeded, when there is no current session, or when the
     * session has no remote client.
     */
    public MediaQueueItem getCurrentItem() {
        if (mCastContext != null
                && mCastContext.getSessionManager().getCurrentCastSession() != null
                && mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {

            return mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getCurrentItem();
        }
        return null;
    }

    /**
     * Checks only that a current session with a remote client exists, not whether the session is
     * connected.
     */
    public boolean hasCastDevice() {
        if (mCastContext == null) {
            return false;
        }
        CastSession castSession = mCastContext.getSessionManager().getCurrentCastSession();
        if (castSession == null || castSession.getRemoteMediaClient() == null) {
            return false;
        }
        return true;
    }

    public void init(Context context) {
        // Without casting support the method returns before mCastContext is set, so isActive stays
        // false and every command method does nothing.
        if (!isSupportCasting(context)) {
            return;
        }
        this.mContext = context;
        mRouter = MediaRouter.getInstance(context);
        mCastContext = CastContext.getSharedInstance(mContext);
        mSessionManagerListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
                Log.d(TAG, "onSessionResumed: ");
                onApplicationConnected(castSession);
            }

            // Runs for both started and resumed sessions. Pending media is played from its stored
            // start position and then cleared, so it is sent only once.
            private void onApplicationConnected(CastSession castSession) {
                Log.d(TAG, "onApplicationConnected: ");
                mCastSession = castSession;
                if (mQueueMedia != null) {
                    queueAndPlayCastDevice(mQueueMedia, mQueueStartPosition);
                    mQueueMedia = null;
                    mQueueStartPosition = 0;
                    mQueueAutoPlay = true;
                }

            }

            // Empty, so a failed or ended session leaves the pending media and mCastSession as
            // they were.
            private void onApplicationDisconnected() {
            }


            @Override
            public void onSessionSuspended(CastSession castSession, int reason) {
                Log.d(TAG, "onSessionSuspended: ");
            }

            @Override
            public void onSessionStarting(CastSession castSession) {
                Log.d(TAG, "onSessionStarting: ");
            }

            @Override
            public void onSessionStarted(CastSession castSession, String sessionId) {
                Log.d(TAG, "onSessionStarted: ");
                onApplicationConnected(castSession);
            }

            @Override
            public void onSessionStartFailed(CastSession castSession, int error) {
                Log.d(TAG, "onSessionStartFailed: ");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResuming(CastSession castSession, String sessionId) {
                Log.d(TAG, "onSessionResuming: ");
            }

            @Override
            public void onSessionResumeFailed(CastSession castSession, int error) {
                Log.d(TAG, "onSessionResumeFailed: ");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionEnding(CastSession castSession) {
                Log.d(TAG, "onSessionEnding: ");
            }

            @Override
            public void onSessionEnded(CastSession castSession, int error) {
                Log.d(TAG, "onSessionEnded: ");
                onApplicationDisconnected();
            }
        };
        mCastContext.getSessionManager().removeSessionManagerListener(
                mSessionManagerListener, CastSession.class);
        mCastContext.getSessionManager().addSessionManagerListener(
                mSessionManagerListener, CastSession.class);

    }

    public boolean isActive() {
        return mCastContext != null;
    }

    /**
     * Compares content ids with every receiver queue item. For example, if the queue holds items
     * with ids "a" and "b" and mediaInfo has id "b", the result is true. A null status or queue
     * gives false.
     */
    public boolean isInRemote(MediaInfo mediaInfo) {
        if (!hasCastDevice())
            return false;
        MediaStatus mediaStatus = mCastContext.getSessionManager()
                .getCurrentCastSession().getRemoteMediaClient().getMediaStatus();
        if (mediaInfo != null && mediaStatus != null) {
            List<MediaQueueItem> items = mediaStatus.getQueueItems();
            if (items != null)
                for (MediaQueueItem queueItem : items) {
                    if (queueItem.getMedia().getContentId().equals(mediaInfo.getContentId())) {
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * Needs both classes on the classpath, and Play services must report 0, which is
     * ConnectionResult.SUCCESS. A missing class gives false instead of throwing.
     */
    public boolean isSupportCasting(Context context) {
        try {
            Class.forName("androidx.mediarouter.app.MediaRouteButton");
            Class.forName("com.google.android.gms.cast.framework.CastContext");
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * New media is inserted and played from position. Media that is already queued is jumped to
     * instead, and position is not applied in that case.
     */
    public void loadMedia(MediaInfo mediaInfo, boolean autoPlay, long position) {

        if (mediaInfo != null && hasCastDevice()) {
            if (!isInRemote(mediaInfo)) {
                queueAndPlayCastDevice(mediaInfo, position);
            } else {
                playNow(mediaInfo);
            }
        }
    }

    /**
     * Jumps to the first queue item with a matching content id and plays it. If none matches, it
     * falls back to queueAndPlayCastDevice from position 0. A null status does nothing.
     */
    public void playNow(MediaInfo mediaInfo) {
        if (!hasCastDevice() || mediaInfo == null)
            return;
        MediaStatus mediaStatus = mCastContext.getSessionManager()
                .getCurrentCastSession().getRemoteMediaClient().getMediaStatus();
        if (mediaStatus != null) {
            List<MediaQueueItem> items = mediaStatus.getQueueItems();
            if (items != null)
                for (MediaQueueItem mediaQueueItem : items) {

                    if (mediaQueueItem.getMedia().getContentId().equals(mediaInfo.getContentId())) {
                        mCastContext.getSessionManager()
                                .getCurrentCastSession().getRemoteMediaClient().queueJumpToItem(mediaQueueItem.getItemId(), null);
                        mCastContext.getSessionManager()
                                .getCurrentCastSession().getRemoteMediaClient().play();
                        return;
                    }
                }
            queueAndPlayCastDevice(mediaInfo, 0);
        }

    }

    /**
     * Uses the item id of the given queue item directly, with no check that the item is still in
     * the receiver queue.
     */
    public void playNow(MediaQueueItem queueItem) {
        if (!hasCastDevice() || queueItem == null)
            return;
        mCastContext.getSessionManager()
                .getCurrentCastSession().getRemoteMediaClient().queueJumpToItem(queueItem.getItemId(), null);
        mCastContext.getSessionManager()
                .getCurrentCastSession().getRemoteMediaClient().play();
    }

    /**
     * Does nothing for media already in the queue; loadMedia and playNow jump to such items
     * instead.
     */
    public void queueAndPlayCastDevice(MediaInfo media, long position) {

        if (media != null && hasCastDevice() && !isInRemote(media)) {
            MediaQueueItem mediaQueueItem = new MediaQueueItem.Builder(media)
                    .build();

            PendingResult<RemoteMediaClient.MediaChannelResult> result = null;
            MediaStatus mediaStatus = mCastContext.getSessionManager()
                    .getCurrentCastSession().getRemoteMediaClient().getMediaStatus();
            if (mediaStatus != null && mediaStatus.getQueueItems() != null && mediaStatus.getQueueItems().size() > 0) {
                // If the current item is last or there is none, 0 is passed as the insert-before id,
                // which appends the new item at the end. Otherwise it is inserted before the next
                // item. Example: with 3 items and the current one at index 0, it goes before index
                // 1, directly after the current item.
                Integer index = mediaStatus.getIndexById(mediaStatus.getCurrentItemId());
                if (index == null || index == mediaStatus.getQueueItems().size() - 1) {
                    result = mCastContext.getSessionManager()
                            .getCurrentCastSession().getRemoteMediaClient().queueInsertAndPlayItem(mediaQueueItem, 0, position, null);
                } else
                    result = mCastContext.getSessionManager()
                            .getCurrentCastSession().getRemoteMediaClient().queueInsertAndPlayItem(mediaQueueItem, mediaStatus.getItemByIndex(index + 1).getItemId(), position, null);
            } else {

                // For an empty queue, queueLoad starts at index 0 and position 0, so the position
                // argument is used only by the insert branches above.
                result = mCastContext.getSessionManager()
                        .getCurrentCastSession().getRemoteMediaClient().queueLoad(new MediaQueueItem[]{mediaQueueItem}, 0, 0, null);
            }
            // On success, play is sent once more. On an unresolvable failure, an error toast is
            // shown and any selected media route is unselected, which ends casting on that route.
            if (mContext instanceof FragmentActivity) {
                result.setResultCallback(new ResolvingResultCallbacks<RemoteMediaClient.MediaChannelResult>((Activity) mContext, 0) {
                    @Override
                    public void onSuccess(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                        mCastContext.getSessionManager()
                                .getCurrentCastSession().getRemoteMediaClient().play();
                    }

                    @Override
                    public void onUnresolvableFailure(Status status) {
                        Toast.makeText(mContext, R.string.cast_error_noti, Toast.LENGTH_SHORT).show();
                        if (mRouter.getSelectedRoute() != null) {
                            mRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                        }


                    }
                });
            }
            Toast.makeText(mContext, R.string.loading_cast_noti, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Only stores the media with autoPlay on and position 0. Nothing is sent now, even if a
     * session is already connected; it plays when a session next starts or resumes.
     */
    public void queueMedia(MediaInfo mediaInfo) {
        mQueueMedia = mediaInfo;
        mQueueAutoPlay = true;
        mQueueStartPosition = 0;
    }

    /**
     * Same as the single-argument form, but keeps the caller's autoPlay flag and start position.
     */
    public void queueMedia(MediaInfo mediaInfo, boolean autoPlay, long position) {
        mQueueMedia = mediaInfo;
        mQueueAutoPlay = autoPlay;
        mQueueStartPosition = position;
    }

    /**
     * Removes the item by its item id, then calls play so playback goes on with whatever the
     * receiver plays next.
     */
    public void removeMedia(MediaQueueItem queueItem) {
        if (!hasCastDevice() || queueItem == null)
            return;
        mCastContext.getSessionManager()
                .getCurrentCastSession().getRemoteMediaClient().queueRemoveItem(queueItem.getItemId(), null);
        mCastContext.getSessionManager()
                .getCurrentCastSession().getRemoteMediaClient().play();

    }
}
