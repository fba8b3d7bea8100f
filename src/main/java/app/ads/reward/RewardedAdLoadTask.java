/*
 * Runnable that, when run, builds an ej0 from the stored context and ad id and calls d with the
 * request's data and the stored callback. Results therefore reach the caller through that callback
 * rather than through a return value.
 */
package app.ads.reward;

import android.content.Context;

import com.google.android.gms.internal.ads.bg0;
import com.google.android.gms.internal.ads.ej0;

import ads.AdLoadRequest;

public final class RewardedAdLoadTask implements Runnable
{
    public final Context context;
    public final String adId;
    public final AdLoadRequest request;
    public final BaseAdLoadTask callback;

    public RewardedAdLoadTask(final Context context, final String adId, final AdLoadRequest request, final BaseAdLoadTask callback)
    {
        this.context = context;
        this.adId = adId;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        try
        {
            // Only IllegalStateException is caught here; any other runtime exception from
            // constructing ej0 or from d escapes run to whatever thread executes it.
            new ej0(context, adId).d(request.getRequestData(), callback);
        }
        catch (final IllegalStateException illegalStateException)
        {
            // Load failures are reported instead of being rethrown
            bg0.c(context).a(illegalStateException, "RewardedInterstitialAd.load");
        }
    }
}
