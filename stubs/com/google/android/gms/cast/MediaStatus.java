// Stand-in for the Google Cast SDK (play-services-cast / cast-framework, not served on Maven Central):
// a snapshot of the receiver's state: queue, current item, repeat mode, player state.
package com.google.android.gms.cast;

import java.util.Collections;
import java.util.List;

public class MediaStatus {
    public static final int REPEAT_MODE_REPEAT_OFF = 0;
    public static final int REPEAT_MODE_REPEAT_ALL = 1;
    public static final int REPEAT_MODE_REPEAT_SINGLE = 2;
    public static final int REPEAT_MODE_REPEAT_ALL_AND_SHUFFLE = 3;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    private final List<MediaQueueItem> mQueueItems;
    private final int mCurrentItemId;
    private final int mRepeatMode;
    private final int mPlayerState;

    public MediaStatus(List<MediaQueueItem> queueItems, int currentItemId, int repeatMode, int playerState) {
        mQueueItems = Collections.unmodifiableList(queueItems);
        mCurrentItemId = currentItemId;
        mRepeatMode = repeatMode;
        mPlayerState = playerState;
    }

    public List<MediaQueueItem> getQueueItems() {
        return mQueueItems;
    }

    public int getCurrentItemId() {
        return mCurrentItemId;
    }

    public int getQueueRepeatMode() {
        return mRepeatMode;
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    /**
     * The queue index of the item, or null when it is not in the queue.
     */
    public Integer getIndexById(int itemId) {
        for (int i = 0; i < mQueueItems.size(); i++)
            if (mQueueItems.get(i).getItemId() == itemId) return i;
        return null;
    }

    public MediaQueueItem getItemByIndex(int index) {
        return index < 0 || index >= mQueueItems.size() ? null : mQueueItems.get(index);
    }
}
