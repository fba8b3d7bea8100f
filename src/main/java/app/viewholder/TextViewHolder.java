/*
 * Shows a single line of text for a LoadingItem, using the item's text or, when that is empty, its
 * string resource.
 */
package app.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jallevia.app.silax.R;
import com.jallevia.app.xwallpaper.model.IViewItem;

import app.item.LoadingItem;

public class TextViewHolder extends BaseViewHolder
{
    private TextView textView;

    public TextViewHolder(OnItemClickListener clickListener, View itemView)
    {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        textView = findViewById(R.id.tv_content);
    }

    @Override
    public void bind(IViewItem item)
    {
        super.bind(item);

        if(item instanceof LoadingItem)
        {
            LoadingItem target = (LoadingItem) item;
            // TextUtils.isEmpty treats null and the empty string alike, so both fall back to
            // getTextRes; other item types leave the text unchanged.
            if(TextUtils.isEmpty(target.getText()))
            {
                textView.setText(getContext().getString(target.getTextRes()));
            }
            else
                textView.setText(target.getText());

        }
    }
}
