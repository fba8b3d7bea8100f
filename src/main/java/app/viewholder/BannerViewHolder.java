/*
 * Sizes and colors a full-width spacer row: for a BannerItem, bind sets the row height from the
 * item's dp value and applies its background resource; other items are only stored.
 */
package app.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jallevia.app.xwallpaper.model.IViewItem;

import vn.norvavan.support.util.Converter;
import app.item.BannerItem;

public class BannerViewHolder extends BaseViewHolder
{
    public BannerViewHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void bind(IViewItem item)
    {
        super.bind(item);

        if(item instanceof BannerItem)
        {
            Context context = getContext();
            BannerItem target = (BannerItem)item;
            // The cast truncates any fraction from the converted height.
            int height = (int) Converter.dpToPx(context, target.getHeightDp());
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            itemView.setBackgroundResource(target.getBackgroundRes());
        }
    }
}
