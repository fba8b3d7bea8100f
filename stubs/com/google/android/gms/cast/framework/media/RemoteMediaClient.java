// Stand-in for the Google Cast SDK (play-services-cast-framework, not served on Maven Central):
// the media client of a session. The receiver's queue, current item, repeat mode and player
// state are kept here in memory; every change is told to the listeners at once.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each request changes only this in-memory queue and returns an already-finished result; unlike
 * the Cast SDK, no main-thread check is made, and listeners never get onMetadataUpdated,
 * onPreloadStatusUpdated or onSendingRemoteMediaRequest.
 */
public class RemoteMediaClient {
    /**
     * The status code of a request the receiver refuses (as CastStatusCodes.INVALID_REQUEST).
     */
    private static final int INVALID_REQUEST = 2001;
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final List<MediaQueueItem> mQueue = new ArrayList<>();
    private boolean mLoaded;
    private int mNextItemId = 1;
    private int mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;
    private int mRepeatMode = MediaStatus.REPEAT_MODE_REPEAT_OFF;
    private int mPlayerState = MediaStatus.PLAYER_STATE_IDLE;

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();
    }

    public interface MediaChannelResult extends Result {
    }

    public void addListener(Listener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Null until media has been loaded.
     */
    public MediaStatus getMediaStatus() {
        return mLoaded ? new MediaStatus(new ArrayList<>(mQueue), mCurrentItemId, mRepeatMode, mPlayerState) : null;
    }

    public MediaQueueItem getCurrentItem() {
        int index = indexOf(mCurrentItemId);
        return index < 0 ? null : mQueue.get(index);
    }

    /**
     * Replaces the queue with the items and plays the one at startIndex.
     */
    public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
        // customData is ignored here and in every other request; the Cast SDK sends it to the
        // receiver.
        if (items == null || startIndex < 0 || startIndex >= items.length) return done(INVALID_REQUEST);
        mQueue.clear();
        for (MediaQueueItem item : items) mQueue.add(new MediaQueueItem(item.getMedia(), mNextItemId++));
        mLoaded = true;
        mRepeatMode = repeatMode;
        mCurrentItemId = mQueue.get(startIndex).getItemId();
        mPlayerState = MediaStatus.PLAYER_STATE_PLAYING;
        return changed(true);
    }

    public PendingResult<MediaChannelResult> queueAppendItem(MediaQueueItem item, JSONObject customData) {
        return insert(item, MediaQueueItem.INVALID_ITEM_ID, false);
    }

    /**
     * Inserts before the given item (at the end for INVALID_ITEM_ID) and plays the new item.
     */
    public PendingResult<MediaChannelResult> queueInsertAndPlayItem(MediaQueueItem item, int insertBeforeItemId, long playPosition, JSONObject customData) {
        // playPosition is ignored, so the new item plays with no start position, whereas the Cast
        // SDK passes it to the receiver.
        return insert(item, insertBeforeItemId, true);
    }

    public PendingResult<MediaChannelResult> queueJumpToItem(int itemId, JSONObject customData) {
        if (indexOf(itemId) < 0) return done(INVALID_REQUEST);
        mCurrentItemId = itemId;
        mPlayerState = MediaStatus.PLAYER_STATE_PLAYING;
        return changed(false);
    }

    /**
     * Removing the current item moves playback to the item after it (or the new last one).
     */
    public PendingResult<MediaChannelResult> queueRemoveItem(int itemId, JSONObject customData) {
        int index = indexOf(itemId);
        if (index < 0) return done(INVALID_REQUEST);
        mQueue.remove(index);
        if (itemId == mCurrentItemId) {
            mCurrentItemId = mQueue.isEmpty() ? MediaQueueItem.INVALID_ITEM_ID : mQueue.get(Math.min(index, mQueue.size() - 1)).getItemId();
            if (mQueue.isEmpty()) mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
        }
        return changed(true);
    }

    public PendingResult<MediaChannelResult> queueSetRepeatMode(int repeatMode, JSONObject customData) {
        if (!mLoaded) return done(INVALID_REQUEST);
        mRepeatMode = repeatMode;
        return changed(false);
    }

    public PendingResult<MediaChannelResult> play() {
        if (getCurrentItem() == null) return done(INVALID_REQUEST);
        mPlayerState = MediaStatus.PLAYER_STATE_PLAYING;
        return changed(false);
    }

    private PendingResult<MediaChannelResult> insert(MediaQueueItem item, int beforeItemId, boolean play) {
        int index = beforeItemId == MediaQueueItem.INVALID_ITEM_ID ? mQueue.size() : indexOf(beforeItemId);
        if (!mLoaded || item == null || index < 0) return done(INVALID_REQUEST);
        MediaQueueItem added = new MediaQueueItem(item.getMedia(), mNextItemId++);
        mQueue.add(index, added);
        if (play || getCurrentItem() == null) {
            mCurrentItemId = added.getItemId();
            mPlayerState = MediaStatus.PLAYER_STATE_PLAYING;
        }
        return changed(true);
    }

    private int indexOf(int itemId) {
        for (int i = 0; i < mQueue.size(); i++) if (mQueue.get(i).getItemId() == itemId) return i;
        return -1;
    }

    private PendingResult<MediaChannelResult> changed(boolean queueChanged) {
        for (Listener l : mListeners) {
            if (queueChanged) l.onQueueStatusUpdated();
            l.onStatusUpdated();
        }
        return done(0);
    }

    private static PendingResult<MediaChannelResult> done(int statusCode) {
        final Status status = new Status(statusCode);
        return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
