/*
 * Tests the main screen's rules without starting the activity, each through the object that
 * applies them. WallpaperPresenter builds request links from fragment arguments together with
 * FilterSettings. CategoryManager splits categories into numbered pages, with extras added after
 * the built-ins. WallpaperCache stores raw response text per link and parses it on load.
 * WallpaperGridFragment converts models to rows, which ItemAdapter counts and removes by view
 * type. These objects are singletons shared across tests, so the link test reloads FilterSettings
 * first, and the category test waits for the application's background work and hands back null
 * extras at its end. Links point at the local stub server.
 */
package app.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;

import app.adapter.ItemAdapter;
import app.api.ApiConstants;
import app.cache.WallpaperCache;
import app.category.Category;
import app.category.CategoryManager;
import app.filter.Filter;
import app.filter.FilterSettings;
import app.item.PlaceholderItem;
import app.wallpaper.WallpaperGridFragment;
import app.wallpaper.WallpaperPresenter;

import com.google.gson.Gson;
import com.jallevia.app.xwallpaper.model.IViewItem;
import com.jallevia.app.xwallpaper.model.cat.CategoryExtra;
import com.jallevia.app.xwallpaper.model.cat.ExtraCatData;
import com.jallevia.app.xwallpaper.model.wallpaper.Wallpaper;
import com.jallevia.app.xwallpaper.model.wallpaper.WallpaperData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestBase;

/** The rules under the main screen: keys, categories, the API link, the response cache and the grid's rows. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * A plain presenter per test instance; only the one-page test attaches a view to it.
     */
    private final WallpaperPresenter presenter = new WallpaperPresenter();

    @Test
    public void screenFragmentAndPresenterShareOneKeyPerMeaning() {
        ApiConstants c = ApiConstants.INSTANCE;
        ApiConstants.keys keys = ApiConstants.keys.INSTANCE;
        // Each ApiConstants accessor must equal its twin under keys and ApiKeys, so screen,
        // fragment and presenter all read the same bundle entries.
        assertEquals(keys.catIdKey(), c.getCategoryKey());
        assertEquals(ApiConstants.ApiKeys.bundleKeyCategory, c.getCategoryKey());
        assertEquals(keys.queryKey(), c.getKeywordKey());
        assertEquals(ApiConstants.ApiKeys.bundleKeyQuery, c.getKeywordKey());
        assertEquals(keys.catNameKey(), c.getCategoryTitleKey());
        // The three keys differ, so category id, title and query never overwrite each other in one
        // Bundle.
        assertEquals(3, new java.util.HashSet<>(Arrays.asList(keys.catIdKey(), keys.catNameKey(), keys.queryKey())).size());
        assertEquals(ApiConstants.keys.wallpaperKey, c.getWallpaperExtra());
        // A wallpaper read from the API is a remote one; a saved file is marked otherwise.
        assertEquals(ApiConstants.keys.remoteSourceType, new Gson().fromJson("{\"imageId\":5}", Wallpaper.class).getMyImageSource());
        assertNotEquals(ApiConstants.keys.remoteSourceType, c.getImageSource());
    }

    @Test
    public void categoriesPaginateAndExtrasSurviveParcelSerialAndJson() throws Exception {
        CategoryManager m = CategoryManager.INSTANCE;
        // The application's warm-up may queue served extras; it is let finish so none arrive mid-test.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppTestBase.idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Three categories to a page: the 21 built-ins fill pages 1 to 7, and the solid-colour
        // entry sits last, at index 2 of page 7.
        m.initialize(ctx, 3);
        assertEquals(7, m.getCategoryMap().size());
        assertEquals(Category.CREATOR.solidColorId(), m.getCategoryMap().get(7).get(2).getId());
        // findCategoryInPage looks only in the given page, so featured, which is on page 1, is not
        // found on page 2.
        assertNull(m.findCategoryInPage(2, "featured"));
        CategoryExtra read = new Gson().fromJson(
                "{\"id\":\"extra_space\",\"name\":\"Space\",\"url\":\"u\",\"thumb\":\"t\",\"enabled\":true}", CategoryExtra.class);
        // One extra category opens page 8 after the seven built-in pages.
        m.restoreExtraCategories(ctx, Collections.singletonList(read));
        assertEquals(8, m.getCategoryMap().size());
        assertEquals(read, m.findCategoryInPage(8, "extra_space"));
        // A direct restore leaves nothing pending, so the merge reports no change.
        assertFalse(m.mergePendingExtras(ctx));

        Bundle out = new Bundle();
        out.putParcelableArrayList("x", new ArrayList<>(Collections.singletonList(read)));
        Parcel p = Parcel.obtain();
        // Writing the Bundle into a Parcel and reading it back checks that CategoryExtra's parcel
        // writing and reading agree field by field.
        out.writeToParcel(p, 0);
        p.setDataPosition(0);
        Bundle in = Bundle.CREATOR.createFromParcel(p);
        // The bundle needs the app's class loader to rebuild CategoryExtra instances from the
        // parcel.
        in.setClassLoader(CategoryExtra.class.getClassLoader());
        CategoryExtra back = (CategoryExtra) in.getParcelableArrayList("x").get(0);
        assertTrue(back.isExtraCat());
        assertEquals(Arrays.asList("extra_space", "Space", "u", "t"), Arrays.asList(back.getId(), back.getName(), back.getUrl(), back.getThumb()));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream o = new ObjectOutputStream(bytes)) {
            // Java serialization of ExtraCatData is the format MainScreenTest reads back from the
            // stored category file.
            o.writeObject(new ExtraCatData(Collections.singletonList(read)));
        }
        CategoryExtra stored = ((ExtraCatData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()).getCategories().get(0);
        assertEquals("Space", stored.getName());
        // A built-in Category reports false, so isExtraCat tells the two kinds apart.
        assertFalse(new Category("nature", "Nature", 0).isExtraCat());
        // Restores with null before ending, as the singleton outlives this test.
        m.restoreExtraCategories(ctx, null);
    }

    @Test
    public void apiLinkCarriesKeyPageCategoryFlagQueryAndFilterParams() {
        FilterSettings f = FilterSettings.INSTANCE;
        // Reloads stored settings first, since the singleton may hold values set elsewhere; the
        // first asserts expect safe search true and a vertical orientation.
        f.load(ctx);
        Uri home = Uri.parse(presenter.buildUrl(ctx, 3, args(Category.CREATOR.homeId(), null)));
        // Scheme, authority and path together give the stub server's base address.
        assertEquals("http://localhost:8765/api/", home.getScheme() + "://" + home.getAuthority() + home.getPath());
        assertArrayEquals(new String[] {"stub-api-key", "photo", "3", "20", "android", "true", "vertical"},
                values(home, "key", "image_type", "page", "per_page", "device", "safesearch", "orientation"));
        // Under the loaded filter, min_width follows the display width in pixels.
        assertEquals("" + ctx.getResources().getDisplayMetrics().widthPixels, home.getQueryParameter("min_width"));
        assertNull(home.getQueryParameter("category"));
        assertNull(home.getQueryParameter("editors_choice"));
        assertNull(home.getQueryParameter("q"));

        // The featured id becomes editors_choice=true instead of a category, and the query passes
        // through as q.
        Uri featured = Uri.parse(presenter.buildUrl(ctx, 1, args(Category.CREATOR.featuredId(), "blue sky")));
        assertEquals("true", featured.getQueryParameter("editors_choice"));
        assertNull(featured.getQueryParameter("category"));
        assertEquals("blue sky", featured.getQueryParameter("q"));
        // Any other id travels as category, here alongside an empty query.
        assertEquals("nature", Uri.parse(presenter.buildUrl(ctx, 1, args("nature", ""))).getQueryParameter("category"));

        f.setSafeSearch(false);
        // With the all filter, orientation and minimum sizes are dropped, while safe search off is
        // still sent as "false" rather than omitted.
        f.setSelectedFilterId(Filter.getIdAll());
        Uri all = Uri.parse(presenter.buildUrl(ctx, 1, null));
        assertEquals("false", all.getQueryParameter("safesearch"));
        assertNull(all.getQueryParameter("orientation"));
        assertNull(all.getQueryParameter("min_width"));
        // A saved custom filter sends its orientation and both sizes, here 800 by 600.
        f.saveCustomFilter(ctx, Filter.getOrientationHorizontal(), 800, 600);
        f.setSelectedFilterId(Filter.getIdCustom());
        assertArrayEquals(new String[] {"horizontal", "800", "600"},
                values(Uri.parse(presenter.buildUrl(ctx, 1, null)), "orientation", "min_width", "min_height"));

        // Extra categories use their own JSON link named after the id without its extra_ prefix,
        // so extra_space gives category/space.json.
        assertEquals("http://localhost:8765/category/space.json", presenter.buildCategoryUrl("extra_space"));
    }

    @Test
    public void anExtraCategoryHasOnePageSoPageTwoAnswersNothing() {
        List<Object> got = new ArrayList<>();
        presenter.attach(new IMainView<WallpaperPresenter>() {
            @Override
            public Context getContext() {
                return ctx;
            }

            @Override
            public void onDataLoaded(WallpaperData data, boolean refresh) {
                got.add(data == null ? "null" : data);
            }
        });
        // Asking for page 2 of an extra category hands the view null data, exactly once.
        presenter.loadWallpapers(ctx, 2, args("extra_space", null));
        assertEquals(Collections.singletonList("null"), got);
    }

    @Test
    public void cacheKeepsResponsesPerLinkUntilAChangeDropsThem() {
        WallpaperCache cache = WallpaperCache.INSTANCE;
        String link = "http://localhost:8765/api/?page=1";
        // The cache misses before any save; links are the keys, so a link differing only in its
        // page also misses.
        assertNull(cache.load(ctx, link, WallpaperData.class));
        cache.save(ctx, link, "{\"totalHits\":3,\"hits\":[{\"imageId\":7}]}");
        assertEquals(7, cache.load(ctx, link, WallpaperData.class).getHits().get(0).getImageId());
        assertNull(cache.load(ctx, link.replace("1", "2"), WallpaperData.class));
        // A change notified with false keeps stored responses, while true drops them.
        cache.notifyChanged(false);
        assertEquals(3, cache.load(ctx, link, WallpaperData.class).getTotalHits());
        cache.notifyChanged(true);
        assertNull(cache.load(ctx, link, WallpaperData.class));
    }

    @Test
    public void rowsGetAnAdAfterEveryTenModelsAndAFullPageEndsWithLoadMore() {
        WallpaperGridFragment grid = new WallpaperGridFragment();
        List<Wallpaper> page = new ArrayList<>();
        // 25 models with a null first: 24 wallpapers.
        for (int i = 0; i < 25; i++)
            page.add(i == 0 ? null : new Wallpaper());
        List<IViewItem<?>> rows = grid.toViewItems(page);
        // The null model is skipped but counted: an ad row follows models 11 and 21 (10 and 20 wallpapers).
        assertEquals(610, rows.get(10).getViewType());
        // The ad rows alternate type: 610 follows the first ten wallpapers, and 600 sits at index
        // 21 after the next ten.
        assertEquals(600, rows.get(21).getViewType());
        // 24 wallpaper rows, two ads and the closing row of type 103 make 27 rows.
        assertEquals(103, rows.get(rows.size() - 1).getViewType());
        assertEquals(24 + 2 + 1, rows.size());
        // 19 models with the null first give 18 wallpapers and one ad, and this shorter list gets
        // no closing row.
        assertEquals(18 + 1, grid.toViewItems(page.subList(0, 19)).size());

        ItemAdapter adapter = new ItemAdapter();
        adapter.setItems(Collections.singletonList(new PlaceholderItem()));
        // A list holding only a PlaceholderItem counts as the single loading state.
        assertTrue(adapter.isSingleLoadingItem());
        adapter.addItems(rows);
        assertEquals(rows.size(), adapter.getItemCount());
        // removeItems reports true when it removed something; afterwards no type-103 row is left.
        assertTrue(adapter.removeItems(adapter.getItemsByViewType(103)));
        assertEquals(0, adapter.countViewType(103));
        assertEquals(24, adapter.countViewType(300));
        // countViewType counts rows of any listed type, and the repeated 600 is not counted twice:
        // one 600 plus one 610 gives 2.
        assertEquals(2, adapter.countViewType(600, 610, 600));
    }

    /**
     * Builds fragment arguments with the shared keys; a null query leaves the keyword key absent,
     * which differs from an empty one.
     */
    private static Bundle args(String category, String query) {
        Bundle b = new Bundle();
        b.putString(ApiConstants.INSTANCE.getCategoryKey(), category);
        if (query != null)
            b.putString(ApiConstants.INSTANCE.getKeywordKey(), query);
        return b;
    }

    /**
     * Reads the named query parameters in order, null for any missing.
     */
    private static String[] values(Uri uri, String... names) {
        String[] v = new String[names.length];
        for (int i = 0; i < names.length; i++)
            v[i] = uri.getQueryParameter(names[i]);
        return v;
    }
}
