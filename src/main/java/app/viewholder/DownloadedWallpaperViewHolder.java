/*
 * Shows a downloaded wallpaper from a local path as a square thumbnail sized to a third of the
 * screen width. bind clears the image and cancels any load still running for the image view before
 * starting a new one, and notifyDetached cancels the load when the row leaves the screen. Clicks
 * on the image go through onClick to the OnItemClickListener.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.jallevia.app.silax.R;
import com.jallevia.app.xwallpaper.model.IViewItem;
import com.jallevia.app.xwallpaper.model.wallpaper.DownloadedWallPaperItem;
import com.jallevia.app.xwallpaper.model.wallpaper.DownloadedWallpaper;

import vn.norvavan.support.loader.image.ImageLoader;

public class DownloadedWallpaperViewHolder extends BaseViewHolder
{
    private ImageView imageView;

    public DownloadedWallpaperViewHolder(OnItemClickListener clickListener, View itemView)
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
        // The clicked view is made focusable before the listener runs.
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

        itemView.setBackgroundColor(ColorPalette.getInstance().getColor(getAdapterPosition()));

        // Clearing and cancelling first keeps a slow earlier load from landing in this reused
        // view.
        imageView.setImageResource(0);
        ImageLoader.getInstance().cancel(imageView);
        if(item instanceof DownloadedWallPaperItem)
        {
            DownloadedWallPaperItem wallPaperItem = (DownloadedWallPaperItem) item;
            DownloadedWallpaper wallPaper = wallPaperItem.getModel();
            // A third of the screen width: on a 1080-pixel-wide screen the thumbnail is requested
            // at 360 by 360.
            int size = getContext().getResources().getDisplayMetrics().widthPixels / 3;
            if(wallPaper.getPath() != null)
            {
                // Even adapter positions (0, 2, 4 and so on) load at low priority and odd ones at
                // normal priority; a null path starts no load and leaves the cleared image on the
                // palette background.
                ImageLoader.getInstance().startFor(imageView)
                        .fromLocal(wallPaper.getPath())
                        .setLowPriority(getAdapterPosition() % 2 == 0)
                        .specificSize(size, size)
                        .ok();
            }
        }
    }
}
