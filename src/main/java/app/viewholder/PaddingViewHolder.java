/*
 * Holder for a row with no content of its own; it only passes the listener and view to the base
 * class.
 */
package app.viewholder;

import android.view.View;

public class PaddingViewHolder extends BaseViewHolder
{
    public PaddingViewHolder(OnItemClickListener listener, View itemView)
    {
        super(listener, itemView);
    }

    @Override
    protected void initViews()
    {
        super.initViews();
    }
}
