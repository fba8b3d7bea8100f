/*
 * Row whose whole view is clickable; each bind also fires one click.
 */
package app.viewholder;

import android.view.View;

import com.jallevia.app.xwallpaper.model.IViewItem;

public class ClickableViewHolder extends BaseViewHolder
{

    public ClickableViewHolder(OnItemClickListener clickListener, View itemView)
    {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(IViewItem item)
    {
        super.bind(item);

        // callOnClick runs this holder's onClick, so each bind notifies the OnItemClickListener as
        // if the row were tapped.
        itemView.callOnClick();
    }
}
