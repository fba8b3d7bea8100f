package vn.norvavan.support.loader.image;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Util {
    private static final String TAG = "ImageLoader";

    /**
     * A folder under the app's cache dir, e.g. cacheDir/cache for "cache"; not created here.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
