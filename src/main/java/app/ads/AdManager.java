/*
 * Keeps a registry of native ads grouped by the context that owns them, so a screen's ads can be
 * destroyed together or one at a time, and ad rows can be told to load. putAd appends to a
 * per-context list, and destroyAllAds and destroyAd call destroy on ads and drop them from that
 * list. The single INSTANCE has no fields of its own; the map is static and not synchronized.
 */
package app.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.viewholder.AdViewHolder;

public final class AdManager {
    public static final AdManager INSTANCE = new AdManager();
    /**
     * Insertion-ordered; a context stays a key until destroyAllAds removes it, even after
     * destroyAd has emptied its list.
     */
    private static final Map<Context, List<NativeAd>> adsByContext = new LinkedHashMap<>();

    private AdManager() {
    }

    public final void putAd(Context context, NativeAd nativeAd) {
        Log.d("AdManager", "putNativeAd, context " + context + ", nativeAd " + nativeAd);
        List<NativeAd> list = adsByContext.get(context);
        // The list is created for a context's first ad; putting an existing list back stores the
        // same object, and adding one ad twice stores it twice.
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(nativeAd);
        adsByContext.put(context, list);
    }

    public final void destroyAllAds(Context context) {
        Log.d("AdManager", "destroyAllFrom called for context " + context);
        List<NativeAd> list = adsByContext.get(context);
        if (list != null) {
            for (NativeAd ad : list) {
                ad.destroy();
                Log.d("AdManager", "destroyAllFrom, context " + context + ", nativeAd " + ad);
            }
            list.clear();
        }
        // Removes the key even when no list was registered, so repeated calls for one context are
        // harmless.
        adsByContext.remove(context);
    }

    public final void destroyAd(Context context, NativeAd nativeAd) {
        // The ad is destroyed even if it was never registered under this context, in which case
        // removed stays false.
        nativeAd.destroy();
        List<NativeAd> list = adsByContext.get(context);
        boolean removed = false;
        if (list != null) {
            removed = list.remove(nativeAd);
        }
        Log.d("AdManager", "destroyAd, context " + context + ", nativeAd " + nativeAd + ", removed from the map ? " + removed);
    }

    /**
     * Visits only children currently attached to the RecyclerView; a null view does nothing.
     */
    public final void loadAdsIn(RecyclerView recyclerView) {
        if (recyclerView != null) {
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(childAt);
                if (childViewHolder instanceof AdViewHolder) {
                    ((AdViewHolder) childViewHolder).loadAd();
                }
            }
        }
    }
}
