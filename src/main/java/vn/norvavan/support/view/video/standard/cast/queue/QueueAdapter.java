/*
 * Supplies cast queue rows to a RecyclerView: each row is inflated from queue_item_row, and
 * QueueItemHolder.bindData fills it with the item at that position. The adapter keeps the list
 * reference it is given, and setItems swaps it whole; a null list shows zero rows.
 */
package vn.norvavan.support.view.video.standard.cast.queue;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaQueueItem;

import java.util.List;

import vn.norvavan.support.R;

public class QueueAdapter extends RecyclerView.Adapter<QueueItemHolder> {

    List<MediaQueueItem> mItems;

    public QueueAdapter(List<MediaQueueItem> items) {
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public List<MediaQueueItem> getItems() {
        return mItems;
    }

    @Override
    public void onBindViewHolder(QueueItemHolder holder, int position) {
        holder.bindData(mItems.get(position));
    }

    @Override
    public QueueItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new QueueItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.queue_item_row, viewGroup, false));
    }

    /**
     * Only replaces the reference; the RecyclerView shows the new list after the caller issues one
     * of the adapter's notify calls.
     */
    public void setItems(List<MediaQueueItem> items) {
        mItems = items;
    }
}
