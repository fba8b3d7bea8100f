/*
 * Opens the downloads screen from the main screen's header button and follows its states. A denied
 * storage permission finishes the screen, and an empty folder shows the no-downloads row. With two
 * JPEG files and one PNG it lists only the JPEGs. Files are fetched from the local server at port
 * 8765 into the public Downloads subfolder, the same folder DetailScreenTest saves into. A listed
 * entry is parceled through an intent and then opened in DetailActivity as a local image.
 */
package com.jallevia.app.xwallpaper.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;

import app.api.ApiConstants;
import app.download.DownloadFragment;
import app.item.LoadingItem;
import app.util.ViewIds;
import app.viewholder.BaseViewHolder;

import com.jallevia.app.silax.R;
import com.jallevia.app.xwallpaper.model.wallpaper.DownloadedWallpaper;
import com.jallevia.app.xwallpaper.screen.contract.CommonActivity;
import com.jallevia.app.xwallpaper.screen.detail.DetailActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import vn.norvavan.support.view.TouchImageView;

/** The downloads screen from the main screen's header button. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends ScreenTestBase {

    @Test
    public void headerButtonListsSavedJpegsAndATapOpensOneAsALocalImage() throws Exception {
        startMain();
        main.findViewById(ViewIds.searchButton).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The started intent asks CommonActivity for its downloads target type.
        assertEquals(CommonActivity.targetType(), open.getIntExtra(ApiConstants.keys.INSTANCE.targetTypeKey(), -1));

        CommonActivity denied = Robolectric.buildActivity(CommonActivity.class, open).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Refusing storage access makes the screen finish.
        assertTrue(denied.isFinishing());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CommonActivity empty = Robolectric.buildActivity(CommonActivity.class, open).setup().get();
        // An empty folder gives a title count of 0 and one row of view type 102, the placeholder.
        waitFor(() -> empty.getString(R.string.download_, 0).equals(text(empty, ViewIds.tvTitle))
                && ((DownloadFragment) empty.getFragment()).getAdapter().countViewType(102) == 1);
        LoadingItem none = (LoadingItem) ((DownloadFragment) empty.getFragment()).getAdapter().getItemsByViewType(102).get(0);
        assertEquals(R.string.msg_no_downloaded_wallpaper, none.getTextRes());

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                ApiConstants.ApiKeys.downloadDirName);
        // The expected size text for each JPEG; the w and h in each fetch URL give the matching
        // dimensions.
        Map<String, String> sizes = Map.of("a.jpg", "300\nx\n200", "b.jpg", "200\nx\n300");
        fetch("http://localhost:8765/img/1001.jpg?w=300&h=200", new File(dir, "a.jpg"));
        fetch("http://localhost:8765/img/1006.jpg?w=200&h=300", new File(dir, "b.jpg"));
        // The PNG is saved alongside the JPEGs but is not counted; the title expects 2.
        fetch("http://localhost:8765/img/1002.jpg?w=50&h=50", new File(dir, "c.png"));
        CommonActivity list = Robolectric.buildActivity(CommonActivity.class, open).setup().get();
        DownloadFragment fragment = (DownloadFragment) list.getFragment();
        waitFor(() -> list.getString(R.string.download_, 2).equals(text(list, ViewIds.tvTitle)));
        waitFor(() -> fragment.getRecyclerView().findViewHolderForAdapterPosition(0) != null);
        // A listed file survives a trip through an intent's parcel.
        DownloadedWallpaper file = (DownloadedWallpaper) ((BaseViewHolder) fragment.getRecyclerView()
                .findViewHolderForAdapterPosition(0)).getItem().getModel();
        // The Intent is written to a Parcel, rewound to position 0 and read back. The class loader
        // is then set so the extra can be rebuilt as DownloadedWallpaper.
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("file", file).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent carried = Intent.CREATOR.createFromParcel(parcel);
        carried.setExtrasClassLoader(DownloadedWallpaper.class.getClassLoader());
        assertEquals(file.getPath(), ((DownloadedWallpaper) carried.getParcelableExtra("file")).getPath());
        // Tapping the row's image opens the detail screen.
        fragment.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_content).performClick();

        DetailActivity d = next(list, DetailActivity.class);
        assertEquals(ApiConstants.keys.localSourceType, d.getWallpaper().getMyImageSource());
        // For a local source, no preview is shown before the full bitmap loads.
        assertNull(shown((TouchImageView) d.findViewById(ViewIds.imageView)));
        waitFor(() -> d.getOriginalBitmap() != null && d.findViewById(ViewIds.shareButton).getVisibility() == View.VISIBLE);
        // The list order is not assumed; the expected size is looked up by the opened file's name.
        assertEquals(sizes.get(new File(d.getWallpaper().getImageURL()).getName()), text(d, ViewIds.sizeText));
        // Saving is hidden because the image is already a local file.
        assertEquals(View.GONE, d.findViewById(ViewIds.saveButton).getVisibility());
        d.findViewById(ViewIds.shareButton).performClick();
        Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Sharing a local image uses the file itself, so the URI ends with its name.
        assertEquals(new File(d.getWallpaper().getImageURL()).getName(), uri.getLastPathSegment());
    }

    /**
     * Creates the Downloads subfolder if needed, then writes the whole response body into the
     * target file.
     */
    private static void fetch(String url, File to) throws Exception {
        to.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.write(to.toPath(), in.readAllBytes());
        }
    }
}
