/*
 * Keeps a per-app cache of image resources in the private files folder under /app_res and loads
 * them as bitmaps. syncAppInfo stores the app id and resource version in shared preferences and
 * flags a new version when the stored one changes. findResourceLink builds download URLs from
 * those stored values and the screen density. startLoadingResource either decodes all requested
 * files on a background task, calling the listener once per item, or queues startSyncResource to
 * download them, and returns a status code. Both tasks use AsyncTask's serial executor, so loads
 * and downloads run one at a time, in start order.
 */
package vn.norvavan.support.appinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import vn.norvavan.support.R;
import vn.norvavan.support.loader.image.Util;

public class ResourceManager {
    /**
     * Status codes from startLoadingResource. Negative codes are failures, and the listener was
     * called with nulls. CODE_NOT_READY means only a download was queued and the listener will not
     * be called. CODE_HAS_NEW_VERSION means the cached files are being loaded and a redownload was
     * also queued.
     */
    public static final int CODE_INVALID_RESOURCE = -1;
    public static final int CODE_NOT_READY = 1;
    public static final int CODE_INVALID_STORAGE = -10;
    public static final int CODE_HAS_NEW_VERSION = 10;
    public static final int CODE_READY = 20;

    public interface OnResourceLoadListener {
        void onResourceLoaded(ResourceItem item, Bitmap bm);
    }

    /**
     * Appended to the absolute path of getFilesDir(). Every file path in this class is built as
     * that folder, a separator, then name.ext.
     */
    private static final String RES_PATH = "/app_res";
    /**
     * The preference file and keys shared by syncAppInfo and the getters that read it.
     */
    private static final String SP_APP_INFO = "ac";
    private static final String SP_APP_ID = "app_id";
    private static final String SP_CUR_RES_VER = "cur_res_ver";
    private static final String SP_HAS_NEW_VER = "has_new_ver";
    /**
     * Holds the task most recently started by either start method; each start replaces the
     * reference.
     */
    private AsyncTask<Void, Void, Bitmap> mLoader;
    private OnResourceLoadListener mOnResourceLoadListener;

    /**
     * Returns true if the folder already exists or mkdir creates it. Returns false when there is
     * no files dir or mkdir fails.
     */
    private boolean createResourceFolderIfNeeded(Context context){
        File path = context.getFilesDir();

        if (path != null){
            File dir = new File(path.getAbsolutePath() + RES_PATH);
            if (dir.exists()){
                return true;
            }
            return dir.mkdir();
        }
        return false;
    }

    /**
     * Fetches one item from the URL that findResourceLink builds at download time, so it uses
     * whatever resource version is stored then. Failures are only logged; nothing tells the caller
     * or a listener.
     */
    private void download(Context context, ResourceItem item) {
        InputStream is = null;
        HttpURLConnection httpURLConnection = null;

        try {
            String url = findResourceLink(context, item.getName(), item.getExt());
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            // A non-200 response returns early without touching any cached file; the finally block
            // still disconnects.
            if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK){
                Util.log("RSP code: " + httpURLConnection.getResponseCode());
                return;
            }

            is = httpURLConnection.getInputStream();
            // saveResource overwrites the file in place. A write error there deletes the file, so
            // a previously cached copy is lost.
            saveResource(context, is, item);

        } catch (IOException e) {
            Util.log("download failed: " + e.getMessage());
        } finally {
            // The stream is closed here rather than in saveResource, which leaves closing to its
            // caller.
            if (is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (httpURLConnection != null){
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Checks only that each file exists, not its content or version. With an empty array the
     * answer rests on the folder alone.
     */
    private boolean isResourceReady(Context context, ResourceItem[] items) {
        if (context.getFilesDir() != null){
            File path = new File(context.getFilesDir() + RES_PATH);
            if (!path.exists()){
                return false;
            }

            for (ResourceItem item : items) {
                // This name.ext pattern must match the one used in saveResource and in the loader,
                // or ready files would look missing.
                File f = new File(context.getFilesDir() + RES_PATH + File.separatorChar + item.getName() + "." + item.getExt());
                if (!f.exists()){
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Shortcut for the png extension.
     */
    public String findResourceLink(Context context, String name){
        return findResourceLink(context, name, "png");
    }

    /**
     * Density 320 dpi maps to suffix 2. Values outside the four listed, such as medium or 420 dpi,
     * fall back to suffix 1. Example: app id "7", version 3, name "bg" and ext "png" on a 320 dpi
     * screen give the base string + "7/android/3/images/bg_s2.png".
     */
    public String findResourceLink(Context context, String name, String ext) {
        int density = 1;
        int resDensity = context.getResources().getDisplayMetrics().densityDpi;

        switch (resDensity) {
            case DisplayMetrics.DENSITY_HIGH:
                density = 1;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = 2;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                density = 3;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                density = 4;
                break;
            default:
                break;
        }

        String result = String.format("%1$s%2$s/android/%3$s/images/%4$s_s%5$s.%6$s",
                context.getString(R.string.as_api_app_resource_base),
                getAppId(context),
                getCurrentResourceVersion(context),
                name,
                density,
                ext);

        Log.e("xxx", "findResourceLink link built: " + result);
        return result;
    }

    public String getAppId(Context context){
        // "-1" is returned until syncAppInfo has stored an id.
        return context.getSharedPreferences(SP_APP_INFO, Context.MODE_PRIVATE).getString(SP_APP_ID, "-1");
    }

    public int getCurrentResourceVersion(Context context){
        // Defaults to 1 before any sync. syncAppInfo compares against this same default.
        return context.getSharedPreferences(SP_APP_INFO, Context.MODE_PRIVATE).getInt(SP_CUR_RES_VER, 1);
    }

    public OnResourceLoadListener getOnResourceLoadListener(){
        return mOnResourceLoadListener;
    }

    public boolean hasNewVersion(Context context) {
        return context.getSharedPreferences(SP_APP_INFO, Context.MODE_PRIVATE).getBoolean(SP_HAS_NEW_VER, false);
    }

    /**
     * Streams the input into name.ext inside the resource folder in 10 KB chunks, replacing any
     * existing file. Returns false for null input, a missing folder or an IO error.
     */
    public boolean saveResource(Context context, InputStream is, ResourceItem resource) {
        if (is == null){
            return false;
        }

        if (!createResourceFolderIfNeeded(context)){
            return false;
        }

        File outputFile = new File(context.getFilesDir() + RES_PATH + File.separatorChar + resource.getName() + "." + resource.getExt());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024 * 10];
            int read;
            // read returns -1 at end of stream. The > 0 test would also stop on a zero-length
            // read.
            while((read = is.read(buffer)) > 0){
                fos.write(buffer, 0, read);
            }

            fos.flush();
            fos.close();

            Log.e("xxx", "resource has been downloaded");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            // Removes the partial file so isResourceReady does not treat a truncated download as
            // ready.
            outputFile.delete();
        }

        return false;
    }

    public void setOnResourceLoadListener(OnResourceLoadListener listener){
        mOnResourceLoadListener = listener;
    }

    /**
     * Each name becomes a png item. A null or empty list calls the listener once with nulls and
     * returns CODE_INVALID_RESOURCE.
     */
    public int startLoadingResource(Context context, OnResourceLoadListener listener, String... resourceNames) {
        if (resourceNames == null || resourceNames.length < 1){
            if (listener != null) {
                listener.onResourceLoaded(null, null);
            }
            return CODE_INVALID_RESOURCE;
        }

        ResourceItem[] items = new ResourceItem[resourceNames.length];
        for (int i = 0; i < resourceNames.length; i++) {
            items[i] = new ResourceItem(resourceNames[i], "png");
        }

        return startLoadingResource(context, listener, items);
    }

    /**
     * The listener gets (null, null) on invalid input or when the folder can't be created, in
     * addition to the error code.
     */
    public int startLoadingResource(final Context context, final OnResourceLoadListener listener, final ResourceItem... resourceItems) {
        if (resourceItems == null || resourceItems.length < 1){
            if (listener != null){
                listener.onResourceLoaded(null, null);
            }
            return CODE_INVALID_RESOURCE;
        }

        if (!createResourceFolderIfNeeded(context)){
            if (listener != null) {
                listener.onResourceLoaded(null, null);
            }

            return CODE_INVALID_STORAGE;
        }

        // When any file is missing, nothing is loaded. Downloads are queued and the caller must
        // call again later, because no callback marks their completion.
        if (!isResourceReady(context, resourceItems)) {
            startSyncResource(context, resourceItems);
            return CODE_NOT_READY;
        }

        // The listener runs on the background thread, not the UI thread. A file that fails to
        // decode yields a null bitmap for that item. If a file vanished after the readiness check,
        // the loop stops there and the remaining items get no callback.
        mLoader = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    File path = context.getFilesDir();

                    if (path == null){
                        return null;
                    }

                    for (int i = 0; i < resourceItems.length; i++) {
                        Bitmap bm = null;
                        FileInputStream is = new FileInputStream(path.getAbsolutePath() + RES_PATH + File.separatorChar + resourceItems[i].getName() + "." + resourceItems[i].getExt());

                        try {
                            bm = BitmapFactory.decodeStream(is);
                            is.close();
                        } catch (Exception e){
                        }

                        if (listener != null){
                            listener.onResourceLoaded(resourceItems[i], bm);
                        }
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);

        // Loading uses the files already cached. If a newer version is flagged, the same items are
        // also downloaded again, after the load has read them (both tasks run serially).
        if (hasNewVersion(context)) {
            startSyncResource(context, resourceItems);
            return CODE_HAS_NEW_VERSION;
        }

        return CODE_READY;
    }

    /**
     * Downloads items one after another on a background thread, after any load or download started
     * before, and does nothing if the folder can't be created. Replaces mLoader.
     */
    public void startSyncResource(final Context context, final ResourceItem... resourceItems) {
        // Without a resource folder nothing is queued, and the caller gets no signal.
        if (!createResourceFolderIfNeeded(context)) {
            return;
        }

        mLoader = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Items download in array order. download catches its own IO errors, so one failed
                // item does not stop the rest.
                for (int i = 0; i < resourceItems.length; i++) {
                    download(context, resourceItems[i]);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }

    /**
     * Example: stored version 2 and info version 3 set the flag to true and save 3. Calling again
     * with 3 then resets the flag to false. With nothing stored, the default of 1 means version 1
     * gives false and version 2 gives true.
     */
    public void syncAppInfo(Context context, AppInfo info){
        SharedPreferences.Editor spEditor = context.getSharedPreferences(SP_APP_INFO, Context.MODE_PRIVATE).edit();
        spEditor.putString(SP_APP_ID, info.getId());

        spEditor.putInt(SP_CUR_RES_VER, info.getResVer());

        // The pending edit is not visible yet, so this compares against the stored version
        if (getCurrentResourceVersion(context) != info.getResVer()){
            spEditor.putBoolean(SP_HAS_NEW_VER, true);
        } else {
            spEditor.putBoolean(SP_HAS_NEW_VER, false);
        }

        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // later getters see the new values.
        spEditor.apply();
    }
}
