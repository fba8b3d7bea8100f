/*
 * Tests the rules under the detail and settings screens without opening them: FilterSettings
 * persistence, wallpaper flags, Filter labels, UiUtils blur, size and EXIF formatting, and
 * ImageSaver failure codes. FilterSettings.INSTANCE is a process-wide singleton, so setUp clears
 * the "st" preferences and reloads it. Each test therefore starts from the defaults: home flag on,
 * lock flag off, optimized filter vertical.
 */
package com.jallevia.app.xwallpaper.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;


import app.filter.Filter;
import app.filter.FilterSettings;
import app.util.UiUtils;
import io.ImageSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules under the detail and settings screens: filter settings, wallpaper flags, sizes, blur, saving. */
@RunWith(RobolectricTestRunner.class)
public class DetailRulesTest {
    /**
     * A shared singleton; its state carries over between tests unless setUp reloads it.
     */
    private final FilterSettings settings = FilterSettings.INSTANCE;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the load right after already sees the cleared
        // preferences.
        app.getSharedPreferences("st", 0).edit().clear().commit();
        settings.load(app);
    }

    @Test
    public void flagsSelectedIdCustomFilterAndEffectsPersist() {
        assertTrue(settings.hasHomeScreenFlags());
        assertFalse(settings.hasLockScreenFlags());
        settings.setHomeScreenFlags(false);
        // With both flags off, hasAnyFlags is false.
        assertFalse(settings.hasAnyFlags());
        settings.setLockScreenFlags(true);
        settings.setSafeSearch(false);
        settings.setSelectedFilterId(Filter.getId4K());
        // save, saveCustomFilter and saveEffects each persist on their own; the load below reads
        // all of them back.
        settings.save(app);
        settings.saveCustomFilter(app, Filter.getOrientationHorizontal(), 800, 600);
        settings.saveEffects(app, 7f, 0.25f, 0.5f);

        settings.load(app);
        assertFalse(settings.hasHomeScreenFlags());
        assertTrue(settings.hasLockScreenFlags() && settings.hasAnyFlags());
        assertFalse(settings.isSafeSearch());
        assertEquals(Filter.getId4K(), settings.getSelectedFilterId());
        // The custom filter is looked up by its id and keeps orientation horizontal with size
        // 800x600.
        assertEquals(new Filter(Filter.getIdCustom(), Filter.getOrientationHorizontal(), 800, 600),
                settings.getFilterById(Filter.getIdCustom()));
        assertEquals(7f, settings.getBlurRadius(), 0f);
        // saveEffects was given 7, 0.25, 0.5; radius 7 and greyscale 0.5 come back.
        assertEquals(0.5f, settings.getGreyscale(), 0f);
        // An id that no filter has returns null rather than a default.
        assertNull(settings.getFilterById(12345));
    }

    @Test
    public void optimizedFilterFollowsTheScreenAndLabelsFallBack() {
        assertEquals(Filter.getOrientationVertical(), settings.getFilterById(Filter.getIdOptimized()).getOrientation());
        // Changing the qualifiers alone is not enough; the built-in filters are reloaded so that
        // optimized follows the landscape screen and becomes "any".
        RuntimeEnvironment.setQualifiers("land");
        settings.loadBuiltInFilters(app);
        assertEquals(Filter.getOrientationAny(), settings.getFilterById(Filter.getIdOptimized()).getOrientation());
        assertEquals(8, settings.getBuiltInFilters().size());

        // An id and orientation that match no built-in: the label falls back to the "All" label,
        // the short label to ".", and the orientation label to the lower-cased label.
        Filter unknown = new Filter(77, 9, 0, 0);
        assertEquals(new Filter(Filter.getIdAll(), 0, 0, 0).getLabel(app), unknown.getLabel(app));
        assertEquals(".", unknown.getShortLabel(app));
        assertEquals(unknown.getLabel(app).toLowerCase(), unknown.getOrientationLabel(app));
        assertEquals("2K+", settings.getFilterById(Filter.getId2K()).getLabel(app));
    }

    @Test
    public void wallpaperGoesToTheScreensTheFlagsName() {
        WallpaperManager wm = WallpaperManager.getInstance(app);
        Bitmap red = UiUtils.createSolidBitmap(app, Color.RED);
        assertTrue(UiUtils.setAsWallpaper(app, red));
        assertEquals(Color.RED, shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(3, 3));
        // With the default flags (home only), only FLAG_SYSTEM gets a bitmap.
        assertNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_LOCK));

        settings.setHomeScreenFlags(false);
        settings.setLockScreenFlags(true);
        assertTrue(UiUtils.setAsWallpaper(app, UiUtils.createSolidBitmap(app, Color.BLUE)));
        assertEquals(Color.BLUE, shadowOf(wm).getBitmap(WallpaperManager.FLAG_LOCK).getPixel(3, 3));
        // With lock only, the blue image goes to the lock screen and the earlier red home
        // wallpaper stays.
        assertEquals(Color.RED, shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(3, 3));
        assertFalse(UiUtils.setAsWallpaper(app, null));
    }

    @Test
    public void blurSpreadsEdgesThenDimsAndGreys() {
        Bitmap src = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLACK);
        // A 40x10 bitmap, black in columns 0-19 and white in columns 20-39, so there is one
        // vertical edge.
        for (int x = 20; x < 40; x++) for (int y = 0; y < 10; y++) src.setPixel(x, y, Color.WHITE);

        Bitmap blurred = UiUtils.applyBlur(app, src, 4f, 0f, 0f);
        int edge = Color.red(blurred.getPixel(20, 5));
        // At radius 4 the pixel at the edge mixes both sides. Columns 2 and 37 are far from the
        // edge and keep pure black and white.
        assertTrue("edge " + edge, edge > 60 && edge < 200);
        assertEquals(0, Color.red(blurred.getPixel(2, 5)));
        assertEquals(255, Color.red(blurred.getPixel(37, 5)));

        // Solid red 200 with dim 0.5 and greyscale 1 becomes a grey of about 30 with equal
        // channels.
        Bitmap effect = UiUtils.applyBlur(app, UiUtils.createSolidBitmap(app, Color.rgb(200, 0, 0)), 0f, 0.5f, 1f);
        int p = effect.getPixel(0, 0);
        assertEquals(30, Color.red(p), 1);
        assertEquals(Color.red(p), Color.green(p));
        assertEquals(Color.red(p), Color.blue(p));
    }

    @Test
    public void sizesAndExifValuesRead() {
        assertEquals("512 B", UiUtils.formatSize(512));
        // Sizes use 1024-based units with one decimal, e.g. 1536 = 1.5 KB; below 1024 the value is
        // shown whole in bytes.
        assertEquals("1.5 KB", UiUtils.formatSize(1536));
        assertEquals("5.0 MB", UiUtils.formatSize(5L * 1024 * 1024));
        // A rational "28/10" is divided out to 2.8, and a comma list gets a space after each
        // comma.
        assertEquals("2.8", UiUtils.formatExifValue("28/10"));
        assertEquals("100, 200", UiUtils.formatExifValue("100,200"));
    }

    @Test
    public void savingAnImageNotInTheCacheFails() {
        // This URL was never cached, so saving cannot succeed; a null URL gives NOT_CACHED.
        int code = ImageSaver.INSTANCE.saveToGallery("http://localhost:8765/img/424242.jpg");
        assertTrue(code != ImageSaver.SAVED && code != ImageSaver.ALREADY_SAVED);
        assertEquals(ImageSaver.NOT_CACHED, ImageSaver.INSTANCE.saveToGallery(null));
    }
}
