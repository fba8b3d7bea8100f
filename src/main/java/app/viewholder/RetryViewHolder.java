/*
 * Shows a retry button; binding a RetryItem connects the button to the item's click listener.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.jallevia.app.silax.R;
import com.jallevia.app.xwallpaper.model.IViewItem;

import app.item.RetryItem;

public class RetryViewHolder extends BaseViewHolder
{
    ImageView retryButton;
    public RetryViewHolder(OnItemClickListener clickListener, View itemView)
    {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        retryButton = findViewById(R.id.iv_retry);
    }

    @Override
    public void bind(IViewItem item)
    {
        // A RetryItem is not passed to super.bind, so getItem keeps returning the previously bound
        // item; any other item is stored normally.
        if(item instanceof RetryItem)
        {
            RetryItem retryItem = (RetryItem) item;
            retryButton.setOnClickListener(retryItem.clickListener);
        }
        else
        {
            super.bind(item);
        }
    }
}
