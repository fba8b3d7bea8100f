package com.jallevia.app.xwallpaper.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The wallpaper grid's layout manager. The grid swaps whole item lists and removes rows while new
 * pages arrive, so it asks for no predictive item animations.
 */
public class MyGridLayoutManager extends GridLayoutManager {
    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
