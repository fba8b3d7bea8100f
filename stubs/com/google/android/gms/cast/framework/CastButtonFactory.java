// Stand-in for the Google Cast SDK (play-services-cast-framework, not served on Maven Central):
// points a menu's MediaRouteActionProvider at the Cast routes.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;

public final class CastButtonFactory {
    private CastButtonFactory() {}

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) throw new IllegalArgumentException("menu has no item " + menuResourceId);
        ActionProvider provider = MenuItemCompat.getActionProvider(item);
        if (provider instanceof MediaRouteActionProvider)
            ((MediaRouteActionProvider) provider).setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
        return item;
    }
}
