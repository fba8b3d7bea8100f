package vn.norvavan.support.loader.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Loads images from a URL or a local file into an ImageView (or only into the caches). Downloads
 * are kept byte for byte in a disk cache, one file per URL named util.Util.encodeMD5(url); decoded
 * bitmaps are kept in a memory cache per URL and size. Callbacks and view updates run on the main
 * thread.
 */
public class ImageLoader {
    public static final int FAULT_INVALID_SOURCE = -1;
    public static final int FAULT_DOWNLOAD = -2;
    public static final int FAULT_DECODE = -3;
    public static final int ANIM_NONE = 0;
    public static final int ANIM_FADE_IN = 1;

    private static final ImageLoader sInstance = new ImageLoader();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong mSequence = new AtomicLong();
    private final Map<ImageView, Task> mViewTasks = Collections.synchronizedMap(new WeakHashMap<ImageView, Task>());
    private final LruCache<String, Bitmap> mMemCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    // Tasks wait in a priority queue: normal loads before low-priority ones, each in order.
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "ImageLoader");
                t.setDaemon(true);
                return t;
            });
    private volatile File mCacheDir;

    public interface ImageLoaderCallback {
        void onSuccess(Bitmap bitmap);

        void onFailed(int faultCode);
    }

    private ImageLoader() {}

    public static ImageLoader getInstance() {
        return sInstance;
    }

    /**
     * Sets the disk cache folder, creating it when missing.
     */
    public void init(File cacheDir) throws IOException {
        if (cacheDir == null || !(cacheDir.isDirectory() || cacheDir.mkdirs()))
            throw new IOException("Cannot use cache folder " + cacheDir);
        mCacheDir = cacheDir;
    }

    public Builder startFor(ImageView view) {
        return new Builder(view);
    }

    /**
     * A load that only fills the caches (and tells the callback).
     */
    public Builder loadOnly() {
        return new Builder(null);
    }

    /**
     * The view gets no result from its pending load.
     */
    public void cancel(ImageView view) {
        if (view == null) return;
        Task task = mViewTasks.remove(view);
        if (task != null) task.mCancelled = true;
    }

    /**
     * Drops a URL's cached file and its decoded bitmaps. True when a file was deleted.
     */
    public boolean delete(String url) {
        if (url == null) return false;
        for (String key : mMemCache.snapshot().keySet())
            if (key.startsWith(url + "#")) mMemCache.remove(key);
        File file = cacheFile(url);
        return file != null && file.delete();
    }

    /**
     * The path of the cached file with this name (util.Util.encodeMD5 of its URL), or null.
     */
    public String findCachePath(String key) {
        File dir = mCacheDir;
        if (dir == null || key == null || key.isEmpty()) return null;
        File file = new File(dir, key);
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    /**
     * Deletes the cached files last written at or before the given time, and empties the memory
     * cache.
     */
    public void checkOldCache(long time) {
        mMemCache.evictAll();
        File dir = mCacheDir;
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files)
            if (f.isFile() && f.lastModified() <= time && !f.delete()) Util.log("cannot delete " + f);
    }

    private File cacheFile(String url) {
        File dir = mCacheDir;
        return dir == null ? null : new File(dir, vn.norvavan.support.util.Util.encodeMD5(url));
    }

    private static byte[] download(String link) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + link);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least the
     * requested size (no request: full size).
     */
    private static Bitmap decode(byte[] data, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (data != null) BitmapFactory.decodeByteArray(data, 0, data.length, options);
        else BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sample = 1;
        if (width > 0 && height > 0)
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options)
                : BitmapFactory.decodeFile(path, options);
    }

    public class Builder {
        private final ImageView mView;
        private String mLink;
        private String mLocalPath;
        private int mWidth;
        private int mHeight;
        private boolean mLowPriority;
        private boolean mIgnoreMemCache;
        private int mAnimType = ANIM_NONE;
        private ImageLoaderCallback mCallback;

        Builder(ImageView view) {
            mView = view;
        }

        public Builder setLink(String link) {
            mLink = link;
            mLocalPath = null;
            return this;
        }

        public Builder fromLocal(String path) {
            mLocalPath = path;
            mLink = null;
            return this;
        }

        /**
         * The bitmap is decoded at about this size (never smaller), keeping its aspect.
         */
        public Builder specificSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Builder setLowPriority(boolean lowPriority) {
            mLowPriority = lowPriority;
            return this;
        }

        /**
         * Skips reading the memory cache, so the image is decoded again.
         */
        public Builder ignoreMemCache(boolean ignore) {
            mIgnoreMemCache = ignore;
            return this;
        }

        /**
         * ANIM_NONE or ANIM_FADE_IN (the view fades in over 300 ms when the image is set).
         */
        public Builder setAnimType(int animType) {
            mAnimType = animType;
            return this;
        }

        public Builder setCallback(ImageLoaderCallback callback) {
            mCallback = callback;
            return this;
        }

        /**
         * Starts the load; a newer load for the same view replaces an older one.
         */
        public void ok() {
            Task task = new Task(this);
            if (mView != null) {
                Task old = mViewTasks.put(mView, task);
                if (old != null) old.mCancelled = true;
            }
            String source = mLink != null ? mLink : mLocalPath;
            Bitmap cached = (source == null || mIgnoreMemCache) ? null : mMemCache.get(task.mMemKey);
            if (cached != null) task.deliver(cached, 0);
            else mExecutor.execute(task);
        }
    }

    private class Task implements Runnable, Comparable<Task> {
        final Builder mBuilder;
        final long mSeq = mSequence.incrementAndGet();
        final String mMemKey;
        volatile boolean mCancelled;

        Task(Builder builder) {
            mBuilder = builder;
            mMemKey = (builder.mLink != null ? builder.mLink : builder.mLocalPath) + "#" + builder.mWidth + "x" + builder.mHeight;
        }

        @Override
        public int compareTo(Task o) {
            if (mBuilder.mLowPriority != o.mBuilder.mLowPriority) return mBuilder.mLowPriority ? 1 : -1;
            return Long.compare(mSeq, o.mSeq);
        }

        @Override
        public void run() {
            if (mCancelled) return;
            Bitmap bitmap;
            if (mBuilder.mLocalPath != null) {
                if (!new File(mBuilder.mLocalPath).isFile()) {
                    deliver(null, FAULT_INVALID_SOURCE);
                    return;
                }
                bitmap = decode(null, mBuilder.mLocalPath, mBuilder.mWidth, mBuilder.mHeight);
            } else if (mBuilder.mLink != null) {
                File file = cacheFile(mBuilder.mLink);
                byte[] data = null;
                if (file == null || !file.isFile()) {
                    try {
                        data = download(mBuilder.mLink);
                    } catch (IOException e) {
                        Util.log("download failed: " + e.getMessage());
                        deliver(null, FAULT_DOWNLOAD);
                        return;
                    }
                    if (file != null) save(file, data);
                }
                bitmap = decode(data, file == null ? null : file.getAbsolutePath(), mBuilder.mWidth, mBuilder.mHeight);
                if (bitmap == null && file != null) file.delete();
            } else {
                deliver(null, FAULT_INVALID_SOURCE);
                return;
            }
            if (bitmap != null) mMemCache.put(mMemKey, bitmap);
            deliver(bitmap, FAULT_DECODE);
        }

        /**
         * Written to a temporary file first, so readers never see a partial cache file.
         */
        private void save(File file, byte[] data) {
            File tmp = new File(file.getPath() + ".tmp" + mSeq);
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(data);
            } catch (IOException e) {
                Util.log("cache write failed: " + e.getMessage());
            }
            if (!tmp.renameTo(file)) tmp.delete();
        }

        /**
         * On the main thread: sets the bitmap on the view unless cancelled or replaced, then tells
         * the callback (onFailed with the fault when there is no bitmap).
         */
        void deliver(final Bitmap bitmap, final int fault) {
            Runnable r = () -> {
                if (mCancelled) return;
                ImageView view = mBuilder.mView;
                if (view != null) {
                    if (!mViewTasks.remove(view, this)) return;
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                        if (mBuilder.mAnimType == ANIM_FADE_IN) {
                            view.setAlpha(0f);
                            view.animate().alpha(1f).setDuration(300).start();
                        }
                    }
                }
                if (mBuilder.mCallback == null) return;
                if (bitmap != null) mBuilder.mCallback.onSuccess(bitmap);
                else mBuilder.mCallback.onFailed(fault);
            };
            if (Looper.myLooper() == Looper.getMainLooper()) r.run();
            else mMainHandler.post(r);
        }
    }
}
