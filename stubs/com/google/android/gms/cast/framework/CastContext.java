// Stand-in for the Google Cast SDK (play-services-cast-framework, not served on Maven Central):
// publishes one receiver route to androidx MediaRouter; picking that route starts a session,
// unpicking it ends the session.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

public class CastContext {
    static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";
    private static CastContext sInstance;
    private final MediaRouteSelector mSelector = new MediaRouteSelector.Builder().addControlCategory(CATEGORY_CAST).build();
    private final SessionManager mSessionManager = new SessionManager();
    // Held, as MediaRouter keeps its routers (and so their callbacks) only weakly.
    private final MediaRouter mRouter;

    private CastContext(Context context) {
        mRouter = MediaRouter.getInstance(context);
        mRouter.addProvider(new ReceiverProvider(context));
        mRouter.addCallback(mSelector, new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
                if (route.matchesSelector(mSelector)) mSessionManager.startSession();
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
                if (route.matchesSelector(mSelector)) mSessionManager.endSession();
            }
        });
    }

    /**
     * Main thread only.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sInstance == null) sInstance = new CastContext(context.getApplicationContext());
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    /**
     * The selector of Cast routes, for route buttons.
     */
    public MediaRouteSelector getMergedSelector() {
        return mSelector;
    }

    /**
     * Only needed before API 14; the stand-in keeps no per-activity state.
     */
    public void registerLifecycleCallbacksBeforeIceCreamSandwich(FragmentActivity activity, Bundle savedInstanceState) {
    }

    /**
     * The receiver device: one remote playback route in the Cast category.
     */
    private static class ReceiverProvider extends MediaRouteProvider {
        ReceiverProvider(Context context) {
            super(context);
            IntentFilter filter = new IntentFilter();
            filter.addCategory(CATEGORY_CAST);
            setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(
                    new MediaRouteDescriptor.Builder("cast-receiver", "Cast receiver")
                            .addControlFilter(filter)
                            .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                            .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                            .setEnabled(true)
                            .build()).build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            return new RouteController() {};
        }
    }
}
