/*
 * Shows a remote wallpaper preview as a square half the screen width, fetched from the model's
 * web-format URL. bind paints an alternate palette color by position, then clears the image and
 * cancels any pending load before starting a new one; notifyDetached cancels the load when the row
 * leaves. Clicks on the image reach the OnItemClickListener through onClick.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.jallevia.app.silax.R;
import com.jallevia.app.xwallpaper.model.IViewItem;
import com.jallevia.app.xwallpaper.model.wallpaper.WallPaperItem;
import com.jallevia.app.xwallpaper.model.wallpaper.Wallpaper;

import vn.norvavan.support.loader.image.ImageLoader;

public class WallpaperViewHolder extends BaseViewHolder
{
    private ImageView imageView;

    public WallpaperViewHolder(OnItemClickListener clickListener, View itemView)
    {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        imageView = itemView.findViewById(R.id.iv_content);
        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        view.setFocusable(true);
        super.onClick(view);
    }

    @Override
    public void notifyDetached()
    {
        super.notifyDetached();
        ImageLoader.getInstance().cancel(imageView);
    }

    @Override
    public void bind(IViewItem item)
    {
        super.bind(item);

        itemView.setBackgroundColor(ColorPalette.getInstance().getAlternateColor(getAdapterPosition()));
        // Clearing and cancelling first keeps an earlier load for this reused view from replacing
        // the new wallpaper.
        imageView.setImageDrawable(null);
        ImageLoader.getInstance().cancel(imageView);
        if(item instanceof WallPaperItem)
        {
            WallPaperItem wallPaperItem = (WallPaperItem) item;
            Wallpaper wallPaper = wallPaperItem.getModel();
            if(wallPaper.getWebformatURL() != null)
            {
                // Half the screen width: a 1080-pixel-wide screen requests 540 by 540, and even
                // adapter positions load at low priority.
                int size = getContext().getResources().getDisplayMetrics().widthPixels / 2;
                ImageLoader.getInstance().startFor(imageView)
                        .setLink(wallPaper.getWebformatURL())
                        .setLowPriority(getAdapterPosition() % 2 == 0)
                        .specificSize(size, size)
                        .ok();
            }
        }
    }
}
