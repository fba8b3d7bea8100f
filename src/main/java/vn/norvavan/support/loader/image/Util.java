package vn.norvavan.support.loader.image;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Util {
    private static final String TAG = "ImageLoader";

    /**
     * The name of a URL's file in the disk cache: the MD5 of the URL, as in util.Util.
     */
    public static String encodeMD5(String text) {
        return vn.norvavan.support.util.Util.encodeMD5(text);
    }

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
