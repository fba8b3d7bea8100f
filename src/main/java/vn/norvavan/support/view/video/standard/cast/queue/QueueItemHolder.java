/*
 * Shows one cast queue entry and turns taps into cast commands. bindData stores the item, tints
 * the row when its item id matches MediaCastManager's current item, and shows the title from its
 * metadata. onClick then sends a play-now request for the stored item when the row is tapped, or a
 * remove request when the remove icon is tapped. One listener instance serves both views, and it
 * tells them apart by identity.
 */
package vn.norvavan.support.view.video.standard.cast.queue;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaQueueItem;

import vn.norvavan.support.R;
import vn.norvavan.support.view.video.standard.cast.MediaCastManager;

public class QueueItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    View rootView;
    View layoutContainer;
    TextView tvTitle;
    ImageView ivRemove;
    ImageView ivIcon;

    /**
     * Null until the first bindData, so onClick ignores taps made before then.
     */
    MediaQueueItem mMediaQueueItem;

    public QueueItemHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        layoutContainer = rootView.findViewById(R.id.layout_container);
        tvTitle = rootView.findViewById(R.id.tv_title);
        ivRemove = rootView.findViewById(R.id.iv_remove);

        rootView.setOnClickListener(this);
        ivRemove.setOnClickListener(this);
    }

    public void bindData(final MediaQueueItem mediaQueueItem) {
        mMediaQueueItem = mediaQueueItem;
        // Highlight the item that is currently playing on the cast device
        layoutContainer.setBackgroundColor((MediaCastManager.getInstance().getCurrentItem() != null
                && MediaCastManager.getInstance().getCurrentItem().getItemId() == mediaQueueItem.getItemId()) ? 0x3300C7A0 : Color.TRANSPARENT);
        // Expects the item to carry media with metadata.
        tvTitle.setText(mediaQueueItem.getMedia().getMetadata().getString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE));
    }

    @Override
    public void onClick(View v) {
        if (v == rootView) {
            if (mMediaQueueItem != null) {
                MediaCastManager.getInstance().playNow(mMediaQueueItem);
            }
        } else if (v == ivRemove) {
            if (mMediaQueueItem != null) {
                MediaCastManager.getInstance().removeMedia(mMediaQueueItem);
            }
        }
    }
}
