/*
 * Keeps a lazily created list of IViewItem models for a RecyclerView and turns each item's
 * getViewType() into a holder. onCreateViewHolder builds the known types directly. Other types go
 * to the ViewHolderFactory and then to createCustomViewHolder. addItems, setItems, removeItems and
 * clearItems change the list and send the matching change notifications. Each new holder gets the
 * shared click listener, its view type's binder from viewConfigs and its saved state from
 * extraData before applyViews runs. RecyclerView lifecycle callbacks are passed on to holder
 * hooks.
 */
package app.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jallevia.app.silax.R;
import com.jallevia.app.xwallpaper.model.IViewItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.item.LoadingItem;
import app.viewholder.BannerViewHolder;
import app.viewholder.BaseViewHolder;
import app.viewholder.BaseViewHolder.ItemBinder;
import app.viewholder.BaseViewHolder.OnItemClickListener;
import app.viewholder.BaseViewHolder.ViewItemMarker;
import app.viewholder.AdViewHolder;
import app.viewholder.ClickableViewHolder;
import app.viewholder.ColorViewHolder;
import app.viewholder.DownloadedWallpaperViewHolder;
import app.viewholder.ImageViewHolder;
import app.viewholder.PaddingViewHolder;
import app.viewholder.RetryViewHolder;
import app.viewholder.SpaceViewHolder;
import app.viewholder.TextViewHolder;
import app.viewholder.WallpaperViewHolder;

import vn.norvavan.support.util.Util;

public class ItemAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Holds per-view-type state; the outer key is the view type, and that entry is given to
     * restoreState on every holder created for that type.
     */
    protected SparseArray<SparseArray<Object>> extraData;
    private ViewHolderFactory factory;
    protected OnItemClickListener listener;
    private List<IViewItem> items;
    /**
     * Holds a binder per view type; a type with no entry makes SparseArray.get return null, which
     * is then passed to setBinder.
     */
    protected SparseArray<ItemBinder> viewConfigs;
    /**
     * Collects every created holder that implements ViewItemMarker.
     */
    private List<ViewItemMarker> attachedHolders = new ArrayList();

    public ItemAdapter() {
    }

    /**
     * Makes sure items is non-null so that later size and addAll calls have a list to work on.
     */
    private void ensureItems() {
        if (this.items == null) {
            this.items = new ArrayList();
        }
    }

    /**
     * Appends models after the current ones. The start position is taken before appending, so
     * adding 5 items to 10 reports notifyItemRangeInserted(10, 5). When Util.isListValid rejects
     * the list, count stays 0.
     */
    public void addItems(List<? extends IViewItem> list) {
        // A lone loading placeholder is removed first so that real items replace it instead of
        // following it; start then becomes 0.
        if (this.isSingleLoadingItem()) {
            this.items.clear();
            this.notifyDataSetChanged();
        }

        if (this.items == null) {
            this.items = new ArrayList();
        }

        int start = this.items.size();
        boolean valid = Util.isListValid(list);
        int count = 0;
        if (valid) {
            this.items.addAll(list);
            count = list.size();
        } else {
            this.ensureItems();
        }

        // When appending to an empty list, including one just emptied of the placeholder, a full
        // refresh is sent instead of a range insert.
        if (start == 0) {
            this.notifyDataSetChanged();
        } else {
            this.notifyItemRangeInserted(start, count);
        }

    }

    /**
     * Notifies only when Util.isListValid accepts the current list, so clearing an already empty
     * adapter sends no refresh.
     */
    public void clearItems() {
        if (Util.isListValid(this.items)) {
            this.items.clear();
            this.notifyDataSetChanged();
        }

    }

    /**
     * Counts items whose view type equals any of the given types. For example, types 300 and 305
     * over items typed 300, 600, 305, 300 give 3. It returns 0 when no types are passed or when
     * the item list fails Util.isListValid.
     */
    public int countViewType(int... viewTypes) {
        if (viewTypes != null && viewTypes.length >= 1 && Util.isListValid(this.items)) {
            int count = 0;
            for (IViewItem item : this.items) {
                int viewType = item.getViewType();
                boolean matches = false;
                for (int type : viewTypes) {
                    if (type == viewType) {
                        matches = true;
                        break;
                    }
                }

                if (matches) {
                    count++;
                }
            }

            return count;
        } else {
            return 0;
        }
    }

    /**
     * Last fallback for unknown view types, used after the factory; this base version returns
     * null, so an unknown type with no factory gives a null holder.
     */
    public BaseViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Returns null rather than an empty list when the item list fails Util.isListValid, so callers
     * must check for null.
     */
    public List<IViewItem> getItemsByViewType(int viewType) {
        if (Util.isListValid(this.items)) {
            List result = new ArrayList();
            Iterator iterator = this.items.iterator();

            while(iterator.hasNext()) {
                IViewItem item = (IViewItem)iterator.next();
                if (item.getViewType() == viewType) {
                    result.add(item);
                }
            }

            return result;
        } else {
            return null;
        }
    }

    public OnItemClickListener getListener() {
        return this.listener;
    }

    /**
     * True only when the list holds exactly one item and that item is a LoadingItem; addItems uses
     * this to drop the placeholder.
     */
    public boolean isSingleLoadingItem() {
        boolean single;
        if (this.items != null && this.items.size() == 1 && this.items.get(0) instanceof LoadingItem) {
            single = true;
        } else {
            single = false;
        }

        return single;
    }

    public int getItemCount() {
        int count;
        if (this.items == null) {
            count = 0;
        } else {
            count = this.items.size();
        }

        return count;
    }

    /**
     * Expects items to be non-null and position to be below getItemCount.
     */
    public int getItemViewType(int position) {
        return this.items.get(position).getViewType();
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * notifyAttached follows bind here, and onViewRecycled calls notifyDetached, so each bind is
     * paired with a later detach.
     */
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(this.items.get(position));
        holder.notifyAttached();
    }

    /**
     * Types 600 and 610 share AdViewHolder, 108 and 300 inflate the same layout with different
     * holders, and 106 wraps a bare View with no inflated layout.
     */
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch(viewType) {
            case 102:
                holder = new TextViewHolder(this.listener, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_no_data, parent, false));
                break;
            case 103:
                holder = new ClickableViewHolder(this.listener, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_loading_more_item, parent, false));
                break;
            case 104:
                holder = new RetryViewHolder(this.listener, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_retry_item, parent, false));
                break;
            case 106:
                holder = new BannerViewHolder(new View(parent.getContext()));
                break;
            case 108:
                holder = new ImageViewHolder(this.listener, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_image_only, parent, false));
                break;
            case 300:
                holder = new WallpaperViewHolder(this.getListener(), LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_image_only, parent, false));
                break;
            case 305:
                holder = new DownloadedWallpaperViewHolder(this.getListener(), LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_small_dl_wallpaper, parent, false));
                break;
            case 400:
                holder = new PaddingViewHolder(this.getListener(), LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_loading_match_parent, parent, false));
                break;
            case 500:
                holder = new SpaceViewHolder(this.getListener(), LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_pixabay_item, parent, false));
                break;
            case 600:
            case 610:
                holder = new AdViewHolder(this.getListener(), LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_fb_ads_new, parent, false));
                break;
            case 700:
                holder = new ColorViewHolder(this.getListener(), LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_solid_color, parent, false));
                break;
            default:
                // A holder from the factory gets the click listener here; a holder from
                // createCustomViewHolder does not, so an override must set it itself.
                if (this.factory != null) {
                    holder = this.factory.createViewHolder(parent, viewType);
                    if (holder != null) {
                        holder.setClickListener(this.getListener());
                    }
                } else {
                    holder = null;
                }

                if (holder == null) {
                    holder = this.createCustomViewHolder(parent, viewType);
                }
        }

        // Setup order matters: register the marker, set the binder, restore saved state, then call
        // applyViews last so it sees both the binder and the state.
        if (holder != null) {
            if (holder instanceof ViewItemMarker) {
                this.attachedHolders.add((ViewItemMarker)holder);
            }

            if (this.viewConfigs != null) {
                holder.setBinder(this.viewConfigs.get(viewType));
            }

            if (this.extraData != null) {
                SparseArray<Object> state = this.extraData.get(viewType);
                if (state != null) {
                    holder.restoreState(state);
                }
            }

            holder.applyViews();
        }

        return holder;
    }

    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * onPreload runs each time the holder's view comes on screen, and onReset runs when it leaves.
     */
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onPreload();
    }

    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onReset();
    }

    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        holder.notifyDetached();
    }

    /**
     * position is the index in the shrinking list and grows only for kept items. Removing B and C
     * from A, B, C, D therefore reports notifyItemRemoved(1) twice. Matching uses list.contains,
     * that is equals. The method returns true whenever both lists pass Util.isListValid, even if
     * nothing matched.
     */
    public boolean removeItems(List<? extends IViewItem> list) {
        boolean hasItems = Util.isListValid(this.items);
        boolean result = false;
        if (hasItems) {
            if (Util.isListValid(list)) {
                int position = 0;
                Iterator iterator = this.items.iterator();

                while(iterator.hasNext()) {
                    if (list.contains((IViewItem)iterator.next())) {
                        iterator.remove();
                        this.notifyItemRemoved(position);
                    } else {
                        ++position;
                    }
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Reuses the existing list object, clearing it instead of replacing it, and copies the
     * caller's elements into it, so later changes to the caller's list are not seen. Every call
     * ends with a full refresh.
     */
    public void setItems(List<? extends IViewItem> list) {
        if (this.items == null) {
            this.items = new ArrayList();
        } else {
            this.items.clear();
        }

        if (Util.isListValid(list)) {
            this.items.addAll(list);
        }

        this.ensureItems();
        this.notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Asked for view types the switch does not know; returning null passes the type on to
     * createCustomViewHolder.
     */
    public interface ViewHolderFactory {
        BaseViewHolder createViewHolder(ViewGroup parent, int viewType);
    }
}
