/*
 * Shows a color swatch row: clicks come from the view_click child, and binding a ColorItem paints
 * the whole row with its color.
 */
package app.viewholder;

import android.view.View;

import com.jallevia.app.silax.R;
import com.jallevia.app.xwallpaper.model.IViewItem;

import app.item.ColorItem;

public class ColorViewHolder extends BaseViewHolder
{
    private View clickView;

    public ColorViewHolder(OnItemClickListener clickListener, View itemView)
    {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        clickView = itemView.findViewById(R.id.view_click);
        clickView.setOnClickListener(this);
    }

    @Override
    public void bind(IViewItem item)
    {
        super.bind(item);
        if(item instanceof ColorItem)
        {
            ColorItem colorItem = (ColorItem) item;
            // Items other than ColorItem leave the previous background, so a recycled row keeps
            // its old color.
            itemView.setBackgroundColor(colorItem.getColor());
        }
    }
}
