/*
 * Drives DetailActivity under Robolectric through the ScreenTestBase helpers, one feature per
 * test. The features are preview and full-image loading, effect sliders, applying the wallpaper,
 * saving, sharing and the info panel. Images come from a local HTTP server on port 8765, and the
 * full-size file is kept in ImageLoader's cache under the MD5 of its URL. Save, share and info
 * work from that cached file, so deleting it makes them fail.
 */
package com.jallevia.app.xwallpaper.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import app.api.ApiConstants;
import app.filter.FilterSettings;
import app.util.UiUtils;
import app.util.ViewIds;
import dialog.ImageOptionsDialog;

import com.jallevia.app.silax.R;
import com.jallevia.app.xwallpaper.model.wallpaper.Wallpaper;
import com.jallevia.app.xwallpaper.screen.detail.DetailActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import vn.norvavan.support.loader.image.ImageLoader;
import vn.norvavan.support.util.Util;
import vn.norvavan.support.view.TouchImageView;

/** The detail screen's features, each from a tap on the home grid. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest extends ScreenTestBase {

    @Test
    public void tapShowsThePreviewThenTheFullImageAndItsSizes() {
        DetailActivity d = openFirstWallpaper();
        Wallpaper w = d.getWallpaper();
        // The size text puts the width, "x" and the height on separate lines.
        assertEquals(w.getImageWidth() + "\nx\n" + w.getImageHeight(), text(d, ViewIds.sizeText));
        assertEquals(UiUtils.formatSize(w.getImageSize()), text(d, ViewIds.fileSizeText));
        TouchImageView image = d.findViewById(ViewIds.imageView);
        // The preview is shown before the full image arrives, so the original bitmap is still null
        // at that point.
        idleUntil(() -> shown(image) != null);
        Bitmap preview = shown(image);
        assertNull(d.getOriginalBitmap());
        waitFor(() -> d.getOriginalBitmap() != null);
        // The full image replaces a smaller preview, so it must be wider.
        assertTrue(d.getOriginalBitmap().getWidth() > preview.getWidth());
        assertEquals(d.getString(R.string.set_wallpaper), text(d, ViewIds.titleText));

        // A second wallpaper whose URL the test expects to fail to load; its preview URL is the
        // same address.
        Wallpaper missing = new Wallpaper();
        missing.setImageURL("http://localhost:8765/img/999999.jpg");
        missing.setWebformatURL(missing.getImageURL());
        DetailActivity failed = Robolectric.buildActivity(DetailActivity.class,
                new Intent(d, DetailActivity.class).putExtra(ApiConstants.INSTANCE.getWallpaperExtra(), missing)).setup().get();
        // A failed full-size load shows loading_high_res_failed as the title and leaves the
        // original bitmap null.
        waitFor(() -> d.getString(R.string.loading_high_res_failed).equals(text(failed, ViewIds.titleText)));
        assertNull(failed.getOriginalBitmap());
    }

    @Test
    public void effectSlidersReblurTheImageAndTheValuesAreKept() {
        DetailActivity d = readyDetail();
        // Opening the options dialog makes the option row INVISIBLE, not GONE, so it keeps its
        // space.
        d.findViewById(ViewIds.applyOptionButton).performClick();
        idle();
        assertEquals(View.INVISIBLE, d.findViewById(ViewIds.optionLayout).getVisibility());
        // The dialog is found by the fragment tag "javaClass".
        ImageOptionsDialog dialog = (ImageOptionsDialog) d.getSupportFragmentManager().findFragmentByTag("javaClass");
        List<SeekBar> bars = find(dialog.requireDialog().getWindow().getDecorView(), SeekBar.class);
        // The bars are blur radius, dim and greyscale in that order: progress 6 gives radius 6, 30
        // gives dim 0.3, 100 gives greyscale 1.
        bars.get(0).setProgress(6);
        bars.get(1).setProgress(30);
        bars.get(2).setProgress(100);
        // The settings update after the bars change, so the test waits for the last one set.
        waitFor(() -> FilterSettings.INSTANCE.getGreyscale() == 1f);
        assertEquals(6f, FilterSettings.INSTANCE.getBlurRadius(), 0f);
        assertEquals(0.3f, FilterSettings.INSTANCE.getDim(), 1e-6f);
        TouchImageView image = d.findViewById(ViewIds.imageView);
        assertSame(d.getCurrentBitmap(), shown(image));
        // Effects are drawn into a separate current bitmap, which is the one shown, and the
        // original is left unchanged.
        assertNotSame(d.getOriginalBitmap(), d.getCurrentBitmap());

        dialog.dismiss();
        idle();
        assertEquals(View.VISIBLE, d.findViewById(ViewIds.optionLayout).getVisibility());
        // The settings are reloaded from storage, so the reopened dialog shows persisted values,
        // not in-memory ones.
        FilterSettings.INSTANCE.load(d);
        d.findViewById(ViewIds.applyOptionButton).performClick();
        idle();
        dialog = (ImageOptionsDialog) d.getSupportFragmentManager().findFragmentByTag("javaClass");
        bars = find(dialog.requireDialog().getWindow().getDecorView(), SeekBar.class);
        assertEquals(6, bars.get(0).getProgress());
        assertEquals(30, bars.get(1).getProgress());
    }

    @Test
    public void applySetsTheShownPartOnTheFlaggedScreensOrTheWholeImageWithScroll() {
        DetailActivity d = readyDetail();
        CheckBox home = d.findViewById(ViewIds.homeScreenCheckBox), lock = d.findViewById(ViewIds.lockScreenCheckBox);
        assertTrue(home.isChecked() && !lock.isChecked());
        lock.setChecked(true);
        home.setChecked(false);
        // Unchecking lock while home is already unchecked is refused, so at least one screen stays
        // selected.
        lock.setChecked(false);
        assertTrue(lock.isChecked());
        ((CheckBox) d.findViewById(ViewIds.scrollBlurCheckBox)).setChecked(false);
        ((TouchImageView) d.findViewById(ViewIds.imageView)).setZoom(2f);
        WallpaperManager wm = WallpaperManager.getInstance(d);

        // With scroll blur off and zoom 2, apply sets only the visible part. It goes to the lock
        // screen alone and is narrower than the current bitmap.
        d.findViewById(ViewIds.applyButton).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(d.getString(R.string.msg_set_wallpaper_success), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));
        Bitmap part = shadowOf(wm).getBitmap(WallpaperManager.FLAG_LOCK);
        Bitmap current = d.getCurrentBitmap();
        assertTrue(part.getWidth() < current.getWidth() && part.getHeight() <= current.getHeight());

        ((CheckBox) d.findViewById(ViewIds.scrollBlurCheckBox)).setChecked(true);
        // The toast is reset so that waitFor sees the toast of this second apply.
        ShadowToast.reset();
        d.findViewById(ViewIds.applyButton).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // With scroll blur on, the whole image width is set.
        assertEquals(d.getCurrentBitmap().getWidth(), shadowOf(wm).getBitmap(WallpaperManager.FLAG_LOCK).getWidth());
    }

    @Test
    public void saveAsksForStorageThenCopiesTheImageOnceIntoDownloads() throws Exception {
        DetailActivity d = readyDetail();
        TextView save = d.findViewById(ViewIds.saveButton);
        save.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(d).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The button stays disabled while the permission request is pending.
        assertFalse(save.isEnabled());
        shadowOf(d.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After a grant the save runs; the button is enabled again when it finishes.
        d.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(save::isEnabled);
        assertEquals(d.getString(R.string.msg_image_saved_successful), ShadowToast.getTextOfLatestToast());
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                ApiConstants.ApiKeys.downloadDirName);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        String url = d.getWallpaper().getImageURL();
        // The saved file is a byte-for-byte copy of the cached file, found by the MD5 of the image
        // URL.
        assertArrayEquals(Files.readAllBytes(new File(ImageLoader.getInstance().findCachePath(Util.encodeMD5(url))).toPath()),
                Files.readAllBytes(saved[0].toPath()));

        save.performClick();
        // Saving again shows msg_image_ambiguous and writes no second file.
        waitFor(() -> d.getString(R.string.msg_image_ambiguous).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, dir.listFiles().length);

        // Once the permission is refused, the button works again.
        shadowOf(d.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save.performClick();
        // The request code of the first request is reused.
        d.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(save.isEnabled());
    }

    @Test
    public void shareSendsTheCachedImageThroughTheProviderOrSaysItFailed() throws Exception {
        DetailActivity d = readyDetail();
        d.findViewById(ViewIds.shareButton).performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jallevia.app.silax.provider", uri.getAuthority());
        String cached = ImageLoader.getInstance().findCachePath(Util.encodeMD5(d.getWallpaper().getImageURL()));
        // The stream URI comes from the app's provider authority and ends with the cached file's
        // name.
        assertEquals(new File(cached).getName(), uri.getLastPathSegment());

        ImageLoader.getInstance().delete(d.getWallpaper().getImageURL());
        d.findViewById(ViewIds.shareButton).performClick();
        // Without the cached file, no activity starts and msg_share_image_failed is shown.
        assertNull(shadowOf(d).getNextStartedActivity());
        assertEquals(d.getString(R.string.msg_share_image_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoShowsTheFilesFactsInPlaceOfTheOtherTexts() {
        DetailActivity d = readyDetail();
        Wallpaper w = d.getWallpaper();
        d.findViewById(ViewIds.infoButton).performClick();
        assertEquals(View.VISIBLE, d.findViewById(ViewIds.infoContainer).getVisibility());
        assertTrue(text(d, ViewIds.infoText).contains(
                d.getString(R.string.resolution) + ": " + w.getImageWidth() + "x" + w.getImageHeight()));
        // While the info panel is open, the size text and save button are hidden; closing it shows
        // them again.
        assertEquals(View.GONE, d.findViewById(ViewIds.sizeText).getVisibility());
        assertEquals(View.GONE, d.findViewById(ViewIds.saveButton).getVisibility());
        d.findViewById(ViewIds.closeInfoButton).performClick();
        assertEquals(View.GONE, d.findViewById(ViewIds.infoContainer).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(ViewIds.sizeText).getVisibility());

        ImageLoader.getInstance().delete(w.getImageURL());
        // A fresh activity with the same intent, opened after the cache entry is gone, cannot read
        // the file info; it shows msg_retrieve_info_failed and leaves the panel hidden.
        DetailActivity other = Robolectric.buildActivity(DetailActivity.class, d.getIntent()).setup().get();
        other.findViewById(ViewIds.infoButton).performClick();
        assertEquals(d.getString(R.string.msg_retrieve_info_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, other.findViewById(ViewIds.infoContainer).getVisibility());
    }
}
