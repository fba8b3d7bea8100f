/*
 * Drives the settings and about screens under Robolectric, each test starting the main screen and
 * tapping its state button to reach settings. The tests pick a filter row, fill in the custom row,
 * toggle safe search, clear the image cache, send feedback and open about. They then check the
 * screen's labels, the FilterSettings read back with load after the screen is destroyed, the URL
 * the grid's presenter builds, the cached pages, toasts and started intents.
 * FilterSettings.INSTANCE and WallpaperCache.INSTANCE are singletons the tests read directly,
 * before and after the UI steps.
 */
package com.jallevia.app.xwallpaper.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.api.ApiConstants;
import app.cache.WallpaperCache;
import app.filter.Filter;
import app.filter.FilterSettings;
import app.util.ViewIds;
import app.wallpaper.WallpaperPresenter;

import com.jallevia.app.silax.R;
import com.jallevia.app.xwallpaper.model.IViewItem;
import com.jallevia.app.xwallpaper.model.wallpaper.Wallpaper;
import com.jallevia.app.xwallpaper.model.wallpaper.WallpaperData;
import com.jallevia.app.xwallpaper.screen.setting.AboutActivity;
import com.jallevia.app.xwallpaper.screen.setting.SettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings and about screens' features, each from the main screen's menu state. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ScreenTestBase {
    /**
     * Set by openSettings so a test can take the settings screen through pause, stop and destroy;
     * the tests read stored settings back only after that.
     */
    private ActivityController<SettingActivity> controller;

    /**
     * startMain first waits until the grid holds at least one item of view type 300. The intent
     * the state button's tap started is then built into a SettingActivity, and nextController
     * asserts that the intent names that class.
     */
    private SettingActivity openSettings() {
        startMain();
        main.findViewById(ViewIds.stateButton).performClick();
        controller = nextController(main, SettingActivity.class);
        return controller.get();
    }

    /**
     * A tap on the filter header fills filterContainer with one row per filter; the tests take
     * child 6 of the seven rows as the custom row.
     */
    private static ViewGroup openFilters(SettingActivity s) {
        s.findViewById(ViewIds.filterHeader).performClick();
        return s.findViewById(ViewIds.filterContainer);
    }

    /**
     * The optimized filter is selected at the start and shown as "O", and the expanded list leaves
     * it out, holding seven rows from "A" to "C". Tapping child 1 selects FHD, empties and hides
     * the list, and the choice is still there after the screen is destroyed and FilterSettings is
     * reloaded.
     */
    @Test
    public void filterHeaderListsTheOtherFiltersAndAPickSelectsIt() {
        SettingActivity s = openSettings();
        // Read before any tap, so this is the default selection; the value label must show its
        // minimum width and height together with the lower-cased vertical word.
        Filter optimized = FilterSettings.INSTANCE.getSelectedFilter();
        assertEquals("O", text(s, ViewIds.filterThumbText));
        assertEquals(s.getString(R.string.optimized), text(s, ViewIds.filterNameText));
        assertEquals(s.getString(R.string.filter_value_, s.getString(R.string.vertical).toLowerCase(),
                optimized.getMinWidth(), optimized.getMinHeight()), text(s, ViewIds.filterValueText));
        ViewGroup list = openFilters(s);
        List<String> thumbs = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            thumbs.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_thumb)).getText().toString());
        assertEquals(List.of("A", "FHD", "2K", "4K", "5K", "8K", "C"), thumbs);
        // Child 1 is the "FHD" row, second in the list checked above.
        list.getChildAt(1).performClick();
        assertEquals("FHD", text(s, ViewIds.filterThumbText));
        assertEquals("FHD+", text(s, ViewIds.filterNameText));
        assertEquals(0, list.getChildCount());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(Filter.getIdFhd(), FilterSettings.INSTANCE.getSelectedFilterId());
        // Destroying the screen before load means the id must match what was stored, not only what
        // the singleton held while the screen was open.
        controller.pause().stop().destroy();
        FilterSettings.INSTANCE.load(s);
        assertEquals(Filter.getIdFhd(), FilterSettings.INSTANCE.getSelectedFilterId());
    }

    /**
     * Unchecking horizontal, typing width 1200 and clearing the height, then tapping the row,
     * selects custom as vertical 1200 by 0, so an empty height becomes 0. A fresh SettingActivity
     * must then show vertical checked, horizontal unchecked and "1200" in the width field.
     */
    @Test
    public void customRowSetsOrientationAndSizeAndTheyComeBack() {
        SettingActivity s = openSettings();
        View custom = openFilters(s).getChildAt(6);
        ((CheckBox) custom.findViewById(R.id.chk_box_hori)).setChecked(false);
        ((EditText) custom.findViewById(R.id.et_min_width)).setText("1200");
        ((EditText) custom.findViewById(R.id.et_min_height)).setText("");
        custom.performClick();
        assertEquals("C", text(s, ViewIds.filterThumbText));
        assertEquals(s.getString(R.string.filter_value_, s.getString(R.string.vertical).toLowerCase(), 1200, 0),
                text(s, ViewIds.filterValueText));

        // Reloading from storage must give the custom filter as vertical, 1200 wide and 0 high.
        FilterSettings.INSTANCE.load(s);
        assertEquals(new Filter(Filter.getIdCustom(), Filter.getOrientationVertical(), 1200, 0),
                FilterSettings.INSTANCE.getFilterById(Filter.getIdCustom()));
        // Built directly rather than through a tap, because only the restored row state is checked
        // here.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = openFilters(again).getChildAt(6);
        assertTrue(((CheckBox) row.findViewById(R.id.chk_box_vert)).isChecked());
        assertFalse(((CheckBox) row.findViewById(R.id.chk_box_hori)).isChecked());
        assertEquals("1200", ((EditText) row.findViewById(R.id.et_min_width)).getText().toString());
    }

    /**
     * Selects a vertical custom filter of at least 1000 by 1500, turns safe search off, leaves the
     * screen and refreshes the grid. The page-one URL must carry all four parameters, and every
     * wallpaper the server returned must be portrait (taller than wide) and at least 1000 by 1500.
     */
    @Test
    public void selectedFilterAndSafeSearchReachTheApiWhichFiltersByThem() {
        SettingActivity s = openSettings();
        View custom = openFilters(s).getChildAt(6);
        ((CheckBox) custom.findViewById(R.id.chk_box_hori)).setChecked(false);
        ((EditText) custom.findViewById(R.id.et_min_width)).setText("1000");
        ((EditText) custom.findViewById(R.id.et_min_height)).setText("1500");
        custom.performClick();
        // One tap flips safe search from its default on to off, so the URL must carry
        // safesearch=false.
        s.findViewById(ViewIds.safeSearchRow).performClick();
        // Back and then destroy, so the settings are stored before the grid reloads with them.
        s.findViewById(ViewIds.backButton).performClick();
        controller.pause().stop().destroy();

        // onRefresh loads page one again; the wait ends once the adapter is not empty and holds no
        // item of view type 400.
        grid().onRefresh();
        waitFor(() -> grid().getAdapter().countViewType(400) == 0 && grid().getAdapter().getItemCount() > 0);
        // Substring checks on the built URL pass whatever order the parameters come in.
        String url = ((WallpaperPresenter) grid().getPresenter()).buildUrl(main, 1, grid().getArguments());
        for (String p : new String[]{"orientation=vertical", "min_width=1000", "min_height=1500", "safesearch=false"})
            assertTrue(url, url.contains(p));
        List<IViewItem> shown = grid().getAdapter().getItemsByViewType(300);
        assertFalse(shown.isEmpty());
        for (IViewItem item : shown) {
            Wallpaper w = (Wallpaper) item.getModel();
            assertTrue(w.getImageHeight() > w.getImageWidth() && w.getImageWidth() >= 1000 && w.getImageHeight() >= 1500);
        }
    }

    /**
     * The main screen's load has already cached a page-one response. Turning safe search off and
     * destroying the screen must drop that cached page and store safe search as false.
     */
    @Test
    public void safeSearchToggleIsSavedOnLeavingAndDropsCachedPages() {
        SettingActivity s = openSettings();
        // Built while safe search is still on, so this is the key under which the main screen's
        // first page was cached.
        String page = ((WallpaperPresenter) grid().getPresenter()).buildUrl(main, 1, grid().getArguments());
        assertTrue(WallpaperCache.INSTANCE.load(s, page, WallpaperData.class) != null);
        assertEquals(s.getString(R.string.on), text(s, ViewIds.safeSearchStateText));
        s.findViewById(ViewIds.safeSearchRow).performClick();
        assertEquals(s.getString(R.string.off), text(s, ViewIds.safeSearchStateText));
        controller.pause().stop().destroy();
        // Checked only after destroy: leaving the screen is the step that must drop the page.
        assertNull(WallpaperCache.INSTANCE.load(s, page, WallpaperData.class));
        FilterSettings.INSTANCE.load(s);
        assertFalse(FilterSettings.INSTANCE.isSafeSearch());
    }

    /**
     * The image cache is the "cache" folder under the app's cache dir, which the main screen's
     * image loads filled. The tap only opens a confirmation dialog, with no toast yet; the
     * positive button starts the clearing, which ends in the cleared-cache toast.
     */
    @Test
    public void clearCacheAsksThenEmptiesTheImageCache() {
        SettingActivity s = openSettings();
        // Snapshot of the files before clearing; each one is checked on its own afterwards.
        File[] before = new File(s.getCacheDir(), "cache").listFiles();
        assertTrue(before.length > 0);
        s.findViewById(ViewIds.clearCacheView).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast comes only once the clearing is done, so the test lets the looper run until it
        // appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(s.getString(R.string.msg_cache_cleared), ShadowToast.getTextOfLatestToast());
        for (File f : before) assertFalse(f.getName(), f.exists());
    }

    /**
     * With no app able to take the mail intent, the tap shows the no-activity message in some
     * TextView and starts nothing. After an activity with an ACTION_SEND filter for message/rfc822
     * is registered, the same tap starts a send intent to the feedback address whose body holds
     * the device model and Android release.
     */
    @Test
    public void feedbackMailsTheDeviceOrSaysNothingCanSendIt() throws Exception {
        SettingActivity s = openSettings();
        s.findViewById(ViewIds.feedbackView).performClick();
        // find walks the whole decor view tree, because the message is looked for in any TextView
        // of the window, not in a toast.
        waitFor(() -> find(s.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> s.getString(R.string.msg_no_activity_found).contentEquals(t.getText())));
        assertNull(shadowOf(s).getNextStartedActivity());

        // The package manager shadow resolves the intent once any activity is registered with a
        // matching filter; this component exists only for that.
        ComponentName mailer = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(s.getPackageManager()).addActivityIfNotPresent(mailer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("message/rfc822");
        shadowOf(s.getPackageManager()).addIntentFilterForActivity(mailer, filter);
        s.findViewById(ViewIds.feedbackView).performClick();
        Intent mail = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(s.getString(R.string.text_feedback_to), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(Build.MODEL) && body.contains(Build.VERSION.RELEASE));
    }

    /**
     * The about screen first shows the app's label. A tap on its view switches the text to the
     * version string built from the package's versionName.
     */
    @Test
    public void aboutShowsNameThenVersionOnATap() throws Exception {
        SettingActivity s = openSettings();
        s.findViewById(ViewIds.aboutView).performClick();
        AboutActivity about = next(s, AboutActivity.class);
        // Runs the posted work so the label is set before the text is read.
        idle();
        TextView content = about.findViewById(R.id.tv_content);
        assertEquals(about.getApplicationInfo().loadLabel(about.getPackageManager()).toString(), content.getText().toString());
        about.findViewById(R.id.about_view).performClick();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // waitFor lets posted work and time pass until the text matches.
        waitFor(() -> content.getText().toString().equals(about.getString(R.string.about_version_, version)));
    }

    /**
     * The back button must finish the settings activity.
     */
    @Test
    public void backClosesTheScreen() {
        SettingActivity s = openSettings();
        s.findViewById(ViewIds.backButton).performClick();
        assertTrue(s.isFinishing());
    }
}
