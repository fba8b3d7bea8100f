/*
 * Loads a remote image for an ImageItem into the row's image view at full screen width and twice
 * that height, and cancels the load when the row is detached.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.jallevia.app.silax.R;
import com.jallevia.app.xwallpaper.model.IViewItem;

import vn.norvavan.support.loader.image.ImageLoader;
import app.item.ImageItem;

public class ImageViewHolder extends BaseViewHolder
{

    private ImageView imageView;

    public ImageViewHolder(OnItemClickListener clickListener, View itemView)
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
    public void notifyDetached()
    {
        super.notifyDetached();
        ImageLoader.getInstance().cancel(imageView);
    }

    @Override
    public void bind(IViewItem item)
    {
        super.bind(item);
        if(item instanceof ImageItem)
        {
            ImageItem imageItem = (ImageItem) item;
            // A null link starts no load, and the image view keeps whatever it showed before.
            if(imageItem.getLink() != null)
            {

                // On a 1080-pixel-wide screen the requested size is 1080 by 2160.
                int size = getContext().getResources().getDisplayMetrics().widthPixels;
                ImageLoader.getInstance().startFor(imageView)
                        .setLink(imageItem.getLink())
                        .specificSize(size, size * 2)
                        .ok();
            }
        }
    }
}
