/*
 * Base row holder for the list adapter. Constructors store the click listener and call initViews
 * so subclasses can look up child views; bind records the item, and onClick forwards clicks to the
 * OnItemClickListener together with this holder. The hooks restoreState, onPreload, onReset and
 * onHide do nothing here and are left for subclasses to override, while notifyAttached and
 * notifyDetached forward to the ItemStateListener when one is set.
 */
package app.viewholder;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jallevia.app.xwallpaper.model.IViewItem;

public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public interface OnItemClickListener
    {
        void onItemClick(View view, BaseViewHolder holder);
    }

    public interface ItemStateListener
    {
        void onAttached(BaseViewHolder holder);

        void onDetached(BaseViewHolder holder);
    }

    public interface ViewItemMarker {

    }

    public interface ItemBinder
    {

    }

    protected OnItemClickListener clickListener;
    protected ItemBinder binder;
    protected ItemStateListener stateListener;
    protected IViewItem item;

    public BaseViewHolder(View itemView)
    {
        super(itemView);
        // initViews runs inside the constructor, before subclass field initializers; a subclass
        // field assigned in initViews must have no initializer, or that initializer would
        // overwrite the looked-up view.
        initViews();
    }

    public BaseViewHolder(OnItemClickListener listener, View itemView)
    {
        super(itemView);
        this.clickListener = listener;
        initViews();
    }

    /**
     * Generic so callers get the view type they assign to without a cast; returns null when there
     * is no item view.
     */
    public <T extends View> T findViewById(int viewId)
    {
        if(itemView == null) return null;
        return itemView.findViewById(viewId);
    }

    protected void initViews()
    {
    }

    /**
     * Lets the adapter, outside this package, run initViews again once it has applied the binder
     * and saved state.
     */
    public void applyViews()
    {
        initViews();
    }

    public void setClickListener(OnItemClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public Context getContext()
    {
        return itemView != null ? itemView.getContext() : null;
    }

    @Override
    public void onClick(View view)
    {
        // Without a listener, clicks are ignored.
        if(this.clickListener != null) this.clickListener.onItemClick(view, this);
    }

    public IViewItem getItem()
    {
        return item;
    }

    public void bind(IViewItem item)
    {

        this.item = item;
    }

    public void setBinder(ItemBinder binder)
    {
        this.binder = binder;
    }

    public void restoreState(SparseArray<Object> states)
    {

    }

    public void onPreload()
    {

    }

    public void onReset()
    {

    }

    public void onHide()
    {

    }

    public void notifyAttached()
    {
        if(this.stateListener != null) this.stateListener.onAttached(this);
    }

    public void notifyDetached()
    {
        if(this.stateListener != null) this.stateListener.onDetached(this);
    }
}
