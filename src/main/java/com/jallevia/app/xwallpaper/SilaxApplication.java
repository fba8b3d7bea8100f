/*
 * Sets up app-wide state when the process starts: MultiDex is installed as the base context
 * attaches, then onCreate initializes the category manager, loads filter settings, starts a
 * background category sync and initializes the mobile ads SDK. The sync task calls the same
 * CategoryManager singleton, so initialize must keep running before startCacheWarmup.
 */
package com.jallevia.app.xwallpaper;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import app.category.CategoryManager;
import app.filter.FilterSettings;

import java.lang.ref.WeakReference;

import com.google.android.gms.ads.MobileAds;

public final class SilaxApplication extends Application {

    public final void startCacheWarmup() {
    	// Uses the shared thread pool instead of AsyncTask's default serial executor, so this sync
    	// does not wait behind other queued tasks.
    	new CacheWarmTask(this).executeOnExecutor(
    	   AsyncTask.THREAD_POOL_EXECUTOR,
    	    new Void[0]);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CategoryManager.INSTANCE.initialize(getApplicationContext(), 3);
        FilterSettings.INSTANCE.load(this);
        this.startCacheWarmup();
        MobileAds.initialize(this);
    }

    // Syncs the extra categories with storage off the main thread.
    public static final class CacheWarmTask extends AsyncTask {
        private WeakReference<Context> contextRef;

        @Override
        public Object doInBackground(Object[] params) {
            this.warmCache((Void[])params);
            return kotlin.Unit.INSTANCE;
        }

        protected void warmCache(Void ... params) {
            // A collected context, or a reference that was never set, skips the sync silently and
            // nothing retries it.
            WeakReference<Context> reference = this.contextRef;
            if (reference != null) {
                Context context = reference.get();
                if (context != null) {
                    CategoryManager.INSTANCE.syncExtraCategoriesWithStorage(context);
                }
            }
        }

        public CacheWarmTask(Context context) {
            super();
            this.contextRef = new WeakReference<>(context);
        }
    }
}
