/*
 * Shows one native ad inside a list row. loadAd builds an AdLoader for the unit id held in string
 * resources, and the loaded-ad callback passes the result to showNativeAd, which wires the
 * headline, call-to-action and media views into the NativeAdView. The canLoad flag lets only one
 * request start until a failure, onReset or notifyDetached clears it. Each newly shown ad replaces
 * the last one, which is first handed to AdManager for destruction, and the new ad is registered
 * with AdManager.
 */
package app.viewholder;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jallevia.app.silax.R;
import com.jallevia.app.xwallpaper.model.IViewItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.ads.AdManager;
import app.ui.BaseActivity;

public class AdViewHolder extends BaseViewHolder
{

    private NativeAd nativeAd;
    protected NativeAdView adView;
    protected ViewGroup adContent;

    private TextView titleView;
    private TextView ctaView;
    private ImageView imageView;
    private MediaView mediaView;

    // Blocks a new request while one is pending
    private boolean canLoad = true;

    public AdViewHolder(OnItemClickListener clickListener, View itemView)
    {
        super(clickListener, itemView);
    }

    /**
     * The previous ad is released before the field is overwritten, and setNativeAd runs last so
     * the headline, call-to-action and media views are already registered when the ad is attached.
     */
    private void showNativeAd(NativeAd ad)
    {
        if (nativeAd != null)
        {
            Log.e("AdManager", "showAd => destroy previous native ad " + nativeAd);
            AdManager.INSTANCE.destroyAd(getContext(), nativeAd);
        }

        AdManager.INSTANCE.putAd(getContext(), ad);
        Log.e("AdManager", "showAd ad " + ad);

        nativeAd = ad;
        titleView.setText(ad.getHeadline());
        adView.setHeadlineView(titleView);

        ctaView.setText(ad.getCallToAction());
        ctaView.setVisibility(View.VISIBLE);
        adView.setCallToActionView(ctaView);

        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        adView.setMediaView(mediaView);

        adView.setNativeAd(ad);
    }

    public void loadAd()
    {
        // Returns here while a request is pending and also after one has succeeded; canLoad
        // becomes true again only on failure, onReset or notifyDetached.
        if (!canLoad)
        {
            return;
        }

        // The callback needs a BaseActivity to check whether the screen is still alive when the ad
        // arrives, so any other context skips loading.
        if (!(getContext() instanceof BaseActivity))
        {

            return;
        }

        BaseActivity activity = (BaseActivity) getContext();

        String unitId = getContext().getString(R.string.native_gg_ad_unit_list_item);

        // An empty unit id in resources turns ad loading off for this row.
        if (TextUtils.isEmpty(unitId))
        {
            return;
        }

        AdLoader adLoader = new AdLoader.Builder(activity, unitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        // If the activity is gone by the time the ad arrives, the ad is destroyed
                        // at once instead of being bound to a view that is no longer shown.
                        if(!activity.isActivityAlive())
                        {
                            nativeAd.destroy();
                            return;
                        }

                        showNativeAd(nativeAd);
                    }

                })
                .withAdListener(new AdListener()
                {
                    @Override
                    public void onAdClicked()
                    {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error)
                    {
                        // Clearing the flag lets the next loadAd call retry after a failed
                        // request.
                        canLoad = true;
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());

        // Set after the request starts, so later calls return early while it is outstanding.
        canLoad = false;
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        adView = findViewById(R.id.loNativeAd);
        adContent = findViewById(R.id.loAdContent);
        titleView = findViewById(R.id.tv_title);
        ctaView = findViewById(R.id.tv_call_to_action);
        mediaView = findViewById(R.id.mediaView);
        imageView = findViewById(R.id.ivMedia);
    }

    @Override
    public void onReset()
    {
        super.onReset();

        canLoad = true;
    }

    @Override
    public void notifyDetached()
    {
        super.notifyDetached();

        canLoad = true;
    }

    @Override
    public void bind(IViewItem item)
    {
        this.item = item;

        // Only the placeholder image's background is set here, with a palette color picked by
        // adapter position.
        imageView.setBackgroundColor(ColorPalette.getInstance().getColor(getAdapterPosition()));
    }
}
