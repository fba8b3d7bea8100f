package com.jallevia.app.xwallpaper.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.util.ViewIds;
import app.wallpaper.WallpaperGridFragment;

import com.jallevia.app.silax.R;
import com.jallevia.app.xwallpaper.screen.detail.DetailActivity;
import com.jallevia.app.xwallpaper.screen.main.impl.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;
import testsupport.AppTestBase;

import vn.norvavan.support.loader.image.ImageLoader;

/** Starts the app's main screen and follows its taps into the other screens. */
abstract class ScreenTestBase extends AppTestBase {
    MainActivity main;

    /** Decoded images outlive a test in the loader's memory; each test starts from its own disk cache. */
    @Before
    public void forgetDecodedImages() {
        ImageLoader.getInstance().checkOldCache(0);
        StubServer.ensureRunning();
    }

    /**
     * Each test has its own folders, but FileProvider keeps the first test's roots per authority; and
     * Robolectric puts the public Downloads folder outside the external storage root, unlike a device.
     */
    @Before
    public void freshFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
    }

    MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> grid() != null && grid().getAdapter() != null && grid().getAdapter().countViewType(300) > 0);
        return main;
    }

    WallpaperGridFragment grid() {
        return (WallpaperGridFragment) main.getFragment();
    }

    /** Starts the activity the last tap in from asked for. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** From the start, taps the first wallpaper of the home grid. */
    DetailActivity openFirstWallpaper() {
        startMain();
        grid().getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_content).performClick();
        return next(main, DetailActivity.class);
    }

    /** The detail screen once its full image is in and the wave has settled. */
    DetailActivity readyDetail() {
        DetailActivity d = openFirstWallpaper();
        waitFor(() -> d.getOriginalBitmap() != null && d.findViewById(ViewIds.applyOptionButton).getVisibility() == View.VISIBLE);
        return d;
    }

    /** Lets time pass on the main looper (posted delays, animations) until cond holds. */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 30 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    static <V extends View> List<V> find(View root, Class<V> type, List<V> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        return out;
    }

    static <V extends View> List<V> find(View root, Class<V> type) {
        return find(root, type, new ArrayList<>());
    }
}
