/*
 * Checks ImageLoader against images from the stub server, with bitmaps really decoded in native
 * graphics mode. The loader is a singleton, so each test initialises it with its own cache
 * directory. Requests are built with startFor(view) or loadOnly(), a link or local path, an
 * optional size, and a callback, then started with ok(). The callback records either the bitmap or
 * a fault code, so results hold outcomes in arrival order. The first test follows a download
 * through scaling, the MD5-named disk file, a memory hit, a local file and three failures. The
 * second covers cancel, delete and checkOldCache.
 */
package vn.norvavan.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import testsupport.AppTestBase;
import vn.norvavan.support.loader.image.ImageLoader;
import vn.norvavan.support.util.Util;

/** ImageLoader: stub server images through the MD5-named disk cache into views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest extends AppTestBase {
    final List<Object> results = new ArrayList<>();
    final ImageLoader.ImageLoaderCallback callback = new ImageLoader.ImageLoaderCallback() {
        // A success delivered off the main thread records a string instead of the bitmap, so the
        // later cast to Bitmap fails.
        public void onSuccess(Bitmap bitmap) { results.add(Looper.myLooper() == Looper.getMainLooper() ? bitmap : "off main"); }
        public void onFailed(int faultCode) { results.add(faultCode); }
    };

    @Test
    public void loadsUrlAndLocalFileThroughTheCaches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = vn.norvavan.support.loader.image.Util.getDiskCacheDir(app, "cache");
        ImageLoader loader = ImageLoader.getInstance();
        loader.init(dir);
        String url = "http://localhost:8765/img/1001.jpg?w=640&h=360";
        ImageView view = new ImageView(app);
        loader.startFor(view).setLink(url).specificSize(150, 80).setCallback(callback).ok();
        idleUntil(() -> !results.isEmpty());
        Bitmap bitmap = (Bitmap) results.get(0);
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        // The 640×360 image asked for at 150×80 comes back as 160×90, a quarter of each side; an
        // eighth would be 80×45, below the requested size.
        assertEquals(160, bitmap.getWidth());
        assertEquals(90, bitmap.getHeight());

        // The cache file is named as DetailActivity and ImageSaver look it up, and holds the bytes as served.
        String path = loader.findCachePath(Util.encodeMD5(url));
        assertEquals(new File(dir, Util.encodeMD5(url)).getAbsolutePath(), path);
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(path).toPath()));
        }

        // Same link and size again: served from memory at once.
        loader.startFor(new ImageView(app)).setLink(url).specificSize(150, 80).setCallback(callback).ok();
        // No idling comes between ok() and this check, so a memory hit is delivered at once on the
        // calling thread.
        assertSame(bitmap, results.get(1));

        ImageView local = new ImageView(app);
        loader.startFor(local).fromLocal(path).setAnimType(1).setCallback(callback).ok();
        idleUntil(() -> results.size() == 3);
        // A local file loaded with no requested size decodes at its full width of 640.
        assertEquals(640, ((Bitmap) results.get(2)).getWidth());

        loader.startFor(local).fromLocal(path + ".missing").setCallback(callback).ok();
        loader.loadOnly().setLink("http://localhost:8765/img/1.jpg").setCallback(callback).ok();
        idleUntil(() -> results.size() == 5);
        // The missing file gives FAULT_INVALID_SOURCE and the failed download gives
        // FAULT_DOWNLOAD. Their order is not fixed, so only membership is checked.
        assertTrue(results.containsAll(List.of(ImageLoader.FAULT_INVALID_SOURCE, ImageLoader.FAULT_DOWNLOAD)));

        // A body that is no image fails to decode and is not kept, so the next load downloads again.
        String text = "http://localhost:8765/health";
        loader.loadOnly().setLink(text).setCallback(callback).ok();
        idleUntil(() -> results.size() == 6);
        assertEquals(ImageLoader.FAULT_DECODE, results.get(5));
        assertNull(loader.findCachePath(Util.encodeMD5(text)));
    }

    @Test
    public void cancelDeleteAndOldCacheCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "c2");
        ImageLoader loader = ImageLoader.getInstance();
        loader.init(dir);
        String url = "http://localhost:8765/thumb/1002.jpg";
        ImageView view = new ImageView(app);
        loader.startFor(view).setLink(url).setCallback(callback).ok();
        // Cancelling right after ok(), then waiting and draining the looper, shows that neither
        // the view nor the callback receives anything.
        loader.cancel(view);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getDrawable());
        assertTrue(results.isEmpty());

        File cached = new File(dir, Util.encodeMD5(url));
        loader.loadOnly().setLink(url).setCallback(callback).ok();
        idleUntil(() -> results.size() == 1);
        // delete returns true and removes the MD5-named file for the link.
        assertTrue(loader.delete(url));
        assertFalse(cached.exists());
        loader.loadOnly().setLink(url).setCallback(callback).ok();
        loader.loadOnly().setLink(url + "?x").setCallback(callback).ok();
        idleUntil(() -> results.size() == 3);
        // Two different links give two cache files.
        assertEquals(2, dir.list().length);
        // With the current time as the cutoff, every file already written counts as old and is
        // removed, and the loader no longer finds the path.
        loader.checkOldCache(System.currentTimeMillis());
        assertEquals(0, dir.list().length);
        assertNull(loader.findCachePath(Util.encodeMD5(url)));
    }
}
