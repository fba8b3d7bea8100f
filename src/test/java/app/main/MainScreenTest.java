/*
 * Drives MainActivity through Robolectric from setup, and checks each feature against what the
 * local stub server returns for the same link. The helper url rebuilds the grid's link from its
 * presenter and arguments. served downloads that link and lists its ids, and shown lists the ids
 * in the grid's wallpaper rows, so equal lists mean the grid shows exactly the served page in
 * order. Loads finish asynchronously, so awaitGrid polls through idleUntil until a result row
 * appears. settle advances the main looper's clock for the panel's animations. CategoryManager and
 * the broadcast dispatcher are process-wide and outlive each activity, which the extra-category
 * and dispatcher checks allow for.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemAdapter;
import app.api.ApiConstants;
import app.broadcast.BroadcastDispatcher;
import app.category.CategoryManager;
import app.item.ColorItem;
import app.item.LoadingItem;
import app.util.ViewIds;
import app.wallpaper.WallpaperGridFragment;
import app.wallpaper.WallpaperPresenter;

import com.google.gson.Gson;
import com.jallevia.app.silax.R;
import com.jallevia.app.xwallpaper.model.IViewItem;
import com.jallevia.app.xwallpaper.model.cat.ExtraCatData;
import com.jallevia.app.xwallpaper.model.wallpaper.Wallpaper;
import com.jallevia.app.xwallpaper.model.wallpaper.WallpaperData;
import com.jallevia.app.xwallpaper.screen.main.impl.MainActivity;
import com.jallevia.app.xwallpaper.screen.setting.SettingActivity;
import com.jallevia.app.xwallpaper.view.StateButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestBase;

/** The main screen's features, each from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {
    /**
     * Kept so the test can drive recreate and pause; a must be fetched again after recreation.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Test
    public void startShowsHomePageOneInTwoColumnsAndTheFirstBarPage() {
        start();
        String url = url(1);
        // The home page sends neither category nor editors_choice.
        assertFalse(url.contains("category=") || url.contains("editors_choice"));
        // A first page holds 20 wallpapers.
        assertEquals(20, shown().size());
        assertEquals(served(url), shown());
        // Wallpapers use two columns; the solid-colour grid uses three.
        assertEquals(2, ((GridLayoutManager) grid().getRecyclerView().getLayoutManager()).getSpanCount());
        // The bar starts on page 1, whose entries are featured, animals and backgrounds.
        assertEquals(Arrays.asList("featured", "animals", "backgrounds"), tags(bar()));
        TextView home = a.findViewById(ViewIds.homeTab);
        assertEquals(a.getString(R.string.home), home.getText().toString());
        // Home is highlighted while no bar entry is chosen.
        assertEquals(color(R.color.highlight), home.getCurrentTextColor());
    }

    @Test
    public void barCategoryReloadsTheGridAndIsHighlighted() {
        start();
        bar().findViewWithTag("featured").performClick();
        awaitGrid();
        String url = url(1);
        // Featured is sent as editors_choice instead of a category, and its entry takes the
        // highlight colour.
        assertTrue(url.contains("editors_choice=true") && !url.contains("category="));
        assertEquals(served(url), shown());
        assertEquals(color(R.color.highlight), ((TextView) bar().findViewWithTag("featured")).getCurrentTextColor());

        bar().findViewWithTag("backgrounds").performClick();
        awaitGrid();
        url = url(1);
        assertTrue(url.contains("category=backgrounds") && !url.contains("editors_choice"));
        assertEquals(served(url), shown());
        // Choosing another entry returns featured to the unhighlighted colour.
        assertEquals(color(R.color.unhighlight), ((TextView) bar().findViewWithTag("featured")).getCurrentTextColor());

        // The home tab brings back the unfiltered link.
        a.findViewById(ViewIds.homeTab).performClick();
        awaitGrid();
        url = url(1);
        assertFalse(url.contains("category=") || url.contains("editors_choice"));
        assertEquals(served(url), shown());
    }

    @Test
    public void panelListsOtherPagesAPickBecomesTheBarPageAndBackCloses() {
        start();
        LinearLayout panel = openPanel();
        // A row tapped while the panel still moves is ignored.
        a.setAnimating(true);
        panel.findViewWithTag("computer").performClick();
        a.setAnimating(false);
        // The ignored tap leaves the bar on page 1.
        settle();
        assertEquals(1, a.getMapIndex());
        // Each listed page takes two children, and the bar's own page is not listed, hence one
        // page fewer than the map.
        assertEquals((CategoryManager.INSTANCE.getCategoryMap().size() - 1) * 2, panel.getChildCount());
        // featured belongs to the bar's current page, so it has no panel row.
        assertNull(panel.findViewWithTag("featured"));
        panel.findViewWithTag("computer").performClick();
        settle();
        awaitGrid();
        // A pick empties the panel and moves the bar to the picked category's page, page 2.
        assertEquals(0, panel.getChildCount());
        assertEquals(2, a.getMapIndex());
        assertEquals(Arrays.asList("buildings", "business", "computer"), tags(bar()));
        assertTrue(url(1).contains("category=computer"));
        assertEquals(served(url(1)), shown());

        assertTrue(openPanel().getChildCount() > 0);
        // Back closes the open panel instead of finishing the activity.
        a.onBackPressed();
        settle();
        assertEquals(0, panel.getChildCount());
        assertFalse(a.isFinishing());
    }

    @Test
    public void searchLoadsMatchesOrTheNoDataTextAndTheStateButtonClosesOrOpensSettings() {
        start();
        SearchView search = a.findViewById(ViewIds.searchView);
        StateButton state = a.findViewById(ViewIds.stateButton);
        // Submitting reloads the grid with q in the link.
        search.setQuery("blue", true);
        awaitGrid();
        assertTrue(url(1).contains("q=blue"));
        assertFalse(shown().isEmpty());
        assertEquals(served(url(1)), shown());
        // The state button shows 10 while a search is active and 1 once it is cleared; its tap
        // clears a search in the first state and opens settings in the second.
        assertEquals(10, state.getCurrentState().state);

        search.setQuery("zebra", true);
        awaitGrid();
        // With no matches the grid shows a text row naming the keyword; inside a category the
        // in-category message is used instead.
        assertEquals(a.getString(R.string.msg_no_data_for_keyword_, "zebra"), message());
        bar().findViewWithTag("backgrounds").performClick();
        awaitGrid();
        search.setQuery("zebra", true);
        awaitGrid();
        assertEquals(a.getString(R.string.msg_no_data_for_keyword_in_cat_, "zebra"), message());

        // Tapping clears the query and reloads the current category without q.
        state.performClick();
        awaitGrid();
        assertEquals("", search.getQuery().toString());
        assertFalse(url(1).contains("q="));
        assertTrue(url(1).contains("category=backgrounds"));
        assertEquals(served(url(1)), shown());
        assertEquals(1, state.getCurrentState().state);
        state.performClick();
        // The next tap, with no search active, starts SettingActivity.
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadMoreAppendsTheNextPageWithAnAdAfterEveryTenWallpapers() {
        start();
        ItemAdapter adapter = grid().getAdapter();
        // A full first page ends with a type-103 row and holds one ad row, type 610 at index 11.
        assertEquals(103, adapter.getItemViewType(adapter.getItemCount() - 1));
        assertEquals(610, adapter.getItemViewType(11));
        assertEquals(1, adapter.countViewType(600, 610));
        List<Integer> expected = served(url(1));
        expected.addAll(served(url(2)));
        RecyclerView list = grid().getRecyclerView();
        // Scrolling to the last row loads page 2; the wait ends once more than 20 wallpaper rows
        // exist.
        list.scrollToPosition(adapter.getItemCount() - 1);
        idleUntil(() -> adapter.countViewType(300) > 20);
        // Page 2's ids follow page 1's, the 103 row is gone and a second ad row was added.
        assertEquals(expected, shown());
        assertEquals(0, adapter.countViewType(103));
        assertEquals(2, adapter.countViewType(600, 610));
    }

    @Test
    public void extraCategoriesFollowTheBuiltInsAndLoadTheirOwnPage() throws Exception {
        start();
        // The extra-category list is fetched in the background and stored to this file, so the
        // wait needs both the file and the three entries in memory.
        File stored = a.getFileStreamPath(ApiConstants.keys.INSTANCE.catFileName());
        idleUntil(() -> stored.exists() && CategoryManager.INSTANCE.getExtraCategories() != null
                && CategoryManager.INSTANCE.getExtraCategories().size() == 3);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(stored))) {
            // The file holds four served entries while the manager holds three, and extra_retro
            // gets no panel row.
            assertEquals(4, ((ExtraCatData) in.readObject()).getCategories().size());
        }
        LinearLayout panel = openPanel();
        int last = CategoryManager.INSTANCE.getCategoryMap().size();
        assertEquals(8, last); // 21 built-ins and 3 enabled extras, 3 a page
        assertNull(panel.findViewWithTag("extra_retro"));
        View space = panel.findViewWithTag("extra_space");
        // Panel rows show the category's display name in tv_name.
        assertEquals("Space", ((TextView) space.findViewById(R.id.tv_name)).getText().toString());
        space.performClick();
        settle();
        awaitGrid();
        // Extras sit on the last page, so picking one moves the bar there.
        assertEquals(last, a.getMapIndex());
        assertEquals(Arrays.asList("extra_space", "extra_abstract", "extra_minimal"), tags(bar()));
        // Search is hidden while an extra category is shown.
        assertEquals(View.INVISIBLE, a.findViewById(ViewIds.searchView).getVisibility());
        // The grid's page comes from the category's own JSON link rather than the API link.
        List<Integer> page = served(((WallpaperPresenter) grid().getPresenter()).buildCategoryUrl("extra_space"));
        assertFalse(page.isEmpty());
        assertEquals(page, shown());
        ImageView thumb = bar().findViewWithTag("extra_space").findViewById(R.id.iv_thumb);
        // Waits until the bar entry's thumbnail has been loaded into its image view.
        idleUntil(() -> thumb.getDrawable() != null);

        // A list that arrives while the bar is on another page is merged on opening the panel:
        // the bar switches to page 1, and the panel has a row for the page it left.
        CategoryManager.INSTANCE.setExtraCategories(CategoryManager.INSTANCE.getExtraCategories());
        panel = openPanel();
        assertEquals(1, a.getMapIndex());
        assertEquals(Arrays.asList("featured", "animals", "backgrounds"), tags(bar()));
        // The reopened panel again omits page 1's entries and now lists the extra page the bar
        // left.
        assertNull(panel.findViewWithTag("featured"));
        assertNotNull(panel.findViewWithTag("extra_space"));
    }

    @Test
    public void solidColourShowsSwatchesAndAConfirmedTapSetsTheWallpaper() {
        start();
        // solid_color sits on the last built-in page, reached through the panel.
        openPanel().findViewWithTag("solid_color").performClick();
        settle();
        ItemAdapter adapter = grid().getAdapter();
        // Swatches use three columns, and every row is of type 700.
        assertEquals(3, ((GridLayoutManager) grid().getRecyclerView().getLayoutManager()).getSpanCount());
        assertEquals(adapter.getItemCount(), adapter.countViewType(700));
        assertEquals(View.INVISIBLE, a.findViewById(ViewIds.searchView).getVisibility());
        // Keeps the fifth swatch's colour to compare with the wallpaper that gets set.
        int color = ((ColorItem) adapter.getItemsByViewType(700).get(4)).getColor();
        RecyclerView list = grid().getRecyclerView();
        // Tapping the swatch opens a confirmation dialog, and the positive button confirms it.
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.view_click).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Setting the wallpaper finishes in the background, and the toast signals that it has
        // ended.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.msg_set_wallpaper_success), ShadowToast.getTextOfLatestToast());
        // The system wallpaper bitmap carries the chosen colour, checked at one pixel.
        assertEquals(color, shadowOf(WallpaperManager.getInstance(a)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(1, 1));
    }

    @Test
    public void recreationKeepsTheCategoryAndTheBarPage() {
        start();
        openPanel().findViewWithTag("computer").performClick();
        settle();
        awaitGrid();
        // recreate rebuilds the activity, so a is fetched again; the saved state must restore page
        // 2, the computer category and its highlight.
        controller.recreate();
        a = controller.get();
        awaitGrid();
        assertEquals(2, a.getMapIndex());
        assertEquals(Arrays.asList("buildings", "business", "computer"), tags(bar()));
        assertEquals(color(R.color.highlight), ((TextView) bar().findViewWithTag("computer")).getCurrentTextColor());
        assertTrue(url(1).contains("category=computer"));
        assertEquals(served(url(1)), shown());
    }

    @Test
    public void connectivityBackRefreshesFragmentsAndCommandsArriveThroughTheDispatcher() {
        start();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The grid is emptied so any refresh shows up as new rows.
        grid().getAdapter().clearItems();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // A broadcast while disconnected does not reload.
        assertEquals(0, grid().getAdapter().getItemCount());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The first connected broadcast after the loss reloads page 1.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitGrid();
        assertEquals(served(url(1)), shown());
        // Only the first broadcast after a loss refreshes: a reload would show its placeholder at once.
        grid().getAdapter().clearItems();
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(0, grid().getAdapter().getItemCount());

        // The dispatcher is process-wide: earlier tests' screens may still listen, so count this one's share.
        Intent command = new Intent("vn.norvavan.app.support.intent.action.news_service_rsp");
        // Counts the invalid-command log lines one send produces; this screen adds at least one.
        int listening = invalidCommandsOnSend(command);
        assertTrue(listening >= 1);
        // Pausing this activity removes its listener, which leaves one line fewer.
        controller.pause();
        assertEquals(listening - 1, invalidCommandsOnSend(command));
    }

    /**
     * Clears the log, sends through the process-wide dispatcher, runs the main looper to deliver,
     * and counts messages under the xxx tag that mention an invalid command.
     */
    private static int invalidCommandsOnSend(Intent command) {
        ShadowLog.clear();
        BroadcastDispatcher.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(command);
        idle();
        return (int) ShadowLog.getLogsForTag("xxx").stream().filter(l -> l.msg.contains("invalid command")).count();
    }

    private void start() {
        // setup runs the activity through create, start and resume; the grid's first page is then
        // awaited.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        awaitGrid();
    }

    private WallpaperGridFragment grid() {
        return (WallpaperGridFragment) a.getFragment();
    }

    private LinearLayout bar() {
        return a.findViewById(ViewIds.categoryLayout);
    }

    private LinearLayout openPanel() {
        a.findViewById(ViewIds.categoryButton).performClick();
        settle();
        return a.findViewById(ViewIds.categoryPanel);
    }

    /** Waits until the grid shows a result (its first row is no longer the loading placeholder). */
    private void awaitGrid() {
        // The null checks cover the moments before the fragment and its adapter exist, and an
        // empty adapter also counts as not ready.
        idleUntil(() -> grid() != null && grid().getAdapter() != null && grid().getAdapter().getItemCount() > 0
                && grid().getAdapter().getItemViewType(0) != 400);
    }

    private String message() {
        // Reads the text of the first type-102 row, which carries the no-data message.
        return ((LoadingItem) grid().getAdapter().getItemsByViewType(102).get(0)).getText();
    }

    private List<Integer> shown() {
        List<Integer> ids = new ArrayList<>();
        // Only type-300 rows are collected, in adapter order, so ad and closing rows are skipped.
        for (IViewItem<?> item : grid().getAdapter().getItemsByViewType(300))
            ids.add(((Wallpaper) item.getModel()).getImageId());
        return ids;
    }

    /** The link the presenter builds for the grid's current arguments. */
    private String url(int page) {
        return ((WallpaperPresenter) grid().getPresenter()).buildUrl(a, page, grid().getArguments());
    }

    /** The wallpaper ids the stub server serves for a link. */
    private static List<Integer> served(String url) {
        // Any failure to fetch or parse becomes an AssertionError, so the test fails with the
        // cause attached.
        try (InputStreamReader in = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            List<Integer> ids = new ArrayList<>();
            for (Wallpaper w : new Gson().fromJson(in, WallpaperData.class).getHits())
                ids.add(w.getImageId());
            return ids;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> tags(ViewGroup group) {
        // Collects child tags in layout order; bar and panel entries are tagged with category ids.
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++)
            tags.add((String) group.getChildAt(i).getTag());
        return tags;
    }

    private int color(int res) {
        return ContextCompat.getColor(a, res);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the panel's animations run to their end. */
    private static void settle() {
        // Five steps of 200 ms advance the main looper's clock by one second in total.
        for (int i = 0; i < 5; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
