/*
 * Keeps the app's filter and effect settings in static fields behind a single INSTANCE. The fields
 * are read from a private SharedPreferences file by load and written back by three save methods,
 * each of which persists a different subset. load fills the fields and then rebuilds the built-in
 * filter list, so any lookup through getBuiltInFilters, getFilterById or getSelectedFilter must
 * follow load or setBuiltInFilters, or it throws. The flags field is a bitmask whose low four bits
 * form the home-screen group and whose next four bits form the lock-screen group; the plain
 * setters change only memory.
 */
package app.filter;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.collections.CollectionsKt;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.util.UiUtils;

public final class FilterSettings
{
    private static final int FULL_MASK;
    public static final FilterSettings INSTANCE;
    /**
     * Null until load, loadBuiltInFilters or setBuiltInFilters runs. Because it is public and
     * non-final, it can also be reassigned directly, bypassing the null check in
     * setBuiltInFilters.
     */
    public static List<Filter> builtInFilters;
    private static float blurRadius;
    private static float dim;
    private static float greyscale;
    private static final int LOCK_SCREEN_MASK;
    private static final String KEY_BLUR;
    private static final String KEY_CUSTOM_MIN_HEIGHT;
    private static final String KEY_CUSTOM_MIN_WIDTH;
    private static final String KEY_CUSTOM_ORIENTATION;
    private static final String KEY_DIM;
    private static final String KEY_FILTER_ID;
    private static final String KEY_FLAGS;
    private static final String KEY_GREYSCALE;
    private static final String KEY_SAFE_SEARCH;
    private static final String KEY_SCROLL_BLUR;
    private static final int HOME_SCREEN_MASK;
    private static final String PREFS_NAME;
    /**
     * Bitmask tested against HOME_SCREEN_MASK (0x0F) and LOCK_SCREEN_MASK (0xF0); the flag setters
     * change all four bits of a group together.
     */
    private static int flags;
    private static boolean safeSearch;
    private static int selectedFilterId;
    private static boolean scrollBlurEnabled;

    private FilterSettings() {
    }

    public final void loadBuiltInFilters(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        int orientation;
        // In portrait the optimized filter requires vertical orientation; otherwise it accepts any
        // orientation.
        if (UiUtils.isPortrait(context)) {
            orientation = Filter.Companion.getOrientationVertical();
        }
        else {
            orientation = Filter.Companion.getOrientationAny();
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences(FilterSettings.PREFS_NAME, Context.MODE_PRIVATE);
        // Each call builds new Filter objects, so references taken earlier from getFilterById stop
        // belonging to the list. The optimized filter copies the current display size: for
        // example, 1080 by 2400 in portrait gives id 0, orientation 1, 1080, 2400. The fixed tiers
        // list the shorter side as minWidth, such as 2160 by 3840 for 4K. The custom filter reads
        // the saved values, defaulting to any orientation and zero sizes.
        setBuiltInFilters(CollectionsKt.listOf(new Filter[] { new Filter(Filter.Companion.getIdOptimized(), orientation, context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels), new Filter(Filter.Companion.getIdAll(), Filter.Companion.getOrientationAny(), 0, 0), new Filter(Filter.Companion.getIdFhd(), Filter.Companion.getOrientationAny(), 1080, 1920), new Filter(Filter.Companion.getId2K(), Filter.Companion.getOrientationAny(), 1080, 2048), new Filter(Filter.Companion.getId4K(), Filter.Companion.getOrientationAny(), 2160, 3840), new Filter(Filter.Companion.getId5K(), Filter.Companion.getOrientationAny(), 2880, 5120), new Filter(Filter.Companion.getId8K(), Filter.Companion.getOrientationAny(), 4320, 7680), new Filter(Filter.Companion.getIdCustom(), sharedPreferences.getInt(FilterSettings.KEY_CUSTOM_ORIENTATION, Filter.Companion.getOrientationAny()), sharedPreferences.getInt(FilterSettings.KEY_CUSTOM_MIN_WIDTH, 0), sharedPreferences.getInt(FilterSettings.KEY_CUSTOM_MIN_HEIGHT, 0)) }));
    }

    /**
     * True only when all four lock bits are set: flags 0x10 gives false, and 0xF0 gives true.
     */
    public final boolean hasLockScreenFlags() {
        return (FilterSettings.flags & FilterSettings.LOCK_SCREEN_MASK) == FilterSettings.LOCK_SCREEN_MASK;
    }

    /**
     * Likewise requires all of 0x0F; with the default flags of 15 this is true while
     * hasLockScreenFlags is false.
     */
    public final boolean hasHomeScreenFlags() {
        return (FilterSettings.flags & FilterSettings.HOME_SCREEN_MASK) == FilterSettings.HOME_SCREEN_MASK;
    }

    public final boolean hasAnyFlags() {
        // True if any of the low 16 bits is set. For example, flags 0x10 counts although
        // neither hasHomeScreenFlags nor hasLockScreenFlags is true.
        return (FilterSettings.flags & FilterSettings.FULL_MASK) != 0x0;
    }

    public final boolean isSafeSearch() {
        return FilterSettings.safeSearch;
    }

    public final boolean isScrollBlur() {
        return FilterSettings.scrollBlurEnabled;
    }

    /**
     * A linear scan that returns the first filter with the id, or null when none matches. It
     * throws through getBuiltInFilters if the list was never loaded.
     */
    public final Filter getFilterById(final int id) {
        for (final Filter next : getBuiltInFilters()) {
            if (next.getId() == id) {
                return next;
            }
        }
        return null;
    }

    /**
     * Returns null when the stored id is not in the list, for example a saved id of 7.
     */
    public final Filter getSelectedFilter() {
        return getFilterById(FilterSettings.selectedFilterId);
    }

    public final List<Filter> getBuiltInFilters() {
        List<Filter> values = FilterSettings.builtInFilters;
        if (values == null) {
            // Throws when the filters were never loaded
            Intrinsics.throwUninitializedPropertyAccessException("BUILT_IN_FILTER");
            values = null;
        }
        return values;
    }

    public final float getBlurRadius() {
        return FilterSettings.blurRadius;
    }

    public final float getDim() {
        return FilterSettings.dim;
    }

    public final int getSelectedFilterId() {
        return FilterSettings.selectedFilterId;
    }

    public final float getGreyscale() {
        return FilterSettings.greyscale;
    }

    /**
     * Absent keys fall back to: scroll blur off, flags HOME_SCREEN_MASK (the home screen is the
     * target), optimized filter, zero effects, and safe search on.
     */
    public final void load(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        final SharedPreferences sharedPreferences = context.getSharedPreferences(FilterSettings.PREFS_NAME, Context.MODE_PRIVATE);
        FilterSettings.scrollBlurEnabled = sharedPreferences.getBoolean(FilterSettings.KEY_SCROLL_BLUR, false);
        FilterSettings.flags = sharedPreferences.getInt(FilterSettings.KEY_FLAGS, FilterSettings.HOME_SCREEN_MASK);
        FilterSettings.selectedFilterId = sharedPreferences.getInt(FilterSettings.KEY_FILTER_ID, Filter.Companion.getIdOptimized());
        FilterSettings.blurRadius = sharedPreferences.getFloat(FilterSettings.KEY_BLUR, 0.0f);
        FilterSettings.dim = sharedPreferences.getFloat(FilterSettings.KEY_DIM, 0.0f);
        FilterSettings.greyscale = sharedPreferences.getFloat(FilterSettings.KEY_GREYSCALE, 0.0f);
        FilterSettings.safeSearch = sharedPreferences.getBoolean(FilterSettings.KEY_SAFE_SEARCH, true);
        // The list is rebuilt after the fields are read, so the custom filter reflects its saved
        // values and the optimized filter reflects the display size at this moment.
        INSTANCE.loadBuiltInFilters(context);
    }

    public final void setBuiltInFilters(final List<Filter> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        FilterSettings.builtInFilters = list;
    }

    /**
     * Sets or clears the whole 0xF0 group in memory, leaving other bits untouched: from 15,
     * enabling gives 255, and from 255, disabling gives 15.
     */
    public final void setLockScreenFlags(final boolean enabled) {
        FilterSettings.flags = enabled ? (FilterSettings.flags | FilterSettings.LOCK_SCREEN_MASK) : (FilterSettings.flags & ~FilterSettings.LOCK_SCREEN_MASK);
    }

    /**
     * Works the same way for the 0x0F group: disabling from 255 gives 240.
     */
    public final void setHomeScreenFlags(final boolean enabled) {
        FilterSettings.flags = enabled ? (FilterSettings.flags | FilterSettings.HOME_SCREEN_MASK) : (FilterSettings.flags & ~FilterSettings.HOME_SCREEN_MASK);
    }

    public final void setSafeSearch(final boolean safeSearch) {
        FilterSettings.safeSearch = safeSearch;
    }

    public final void setScrollBlur(final boolean scrollBlurEnabled) {
        FilterSettings.scrollBlurEnabled = scrollBlurEnabled;
    }

    /**
     * The change stays in memory until save().
     */
    public final void setSelectedFilterId(final int selectedFilterId) {
        FilterSettings.selectedFilterId = selectedFilterId;
    }

    /**
     * Persists only scroll blur, flags, selected id and safe search; effect values and custom
     * filter sizes are written by saveEffects and saveCustomFilter. apply updates the preferences
     * in memory at once and writes to disk in the background.
     */
    public final void save(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        final SharedPreferences.Editor edit = context.getSharedPreferences(FilterSettings.PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean(FilterSettings.KEY_SCROLL_BLUR, FilterSettings.scrollBlurEnabled);
        edit.putInt(FilterSettings.KEY_FLAGS, FilterSettings.flags);
        edit.putInt(FilterSettings.KEY_FILTER_ID, FilterSettings.selectedFilterId);
        edit.putBoolean(FilterSettings.KEY_SAFE_SEARCH, FilterSettings.safeSearch);
        edit.apply();
    }

    /**
     * Writes the values to preferences first, then updates the custom Filter in the loaded list in
     * place, so anyone holding that object sees the change. The lookup throws if the list was
     * never loaded, but only after the preferences have already been written.
     */
    public final void saveCustomFilter(final Context context, final int orientation, final int minWidth, final int minHeight) {
        Intrinsics.checkNotNullParameter(context, "context");
        final SharedPreferences.Editor edit = context.getSharedPreferences(FilterSettings.PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(FilterSettings.KEY_CUSTOM_ORIENTATION, orientation);
        edit.putInt(FilterSettings.KEY_CUSTOM_MIN_WIDTH, minWidth);
        edit.putInt(FilterSettings.KEY_CUSTOM_MIN_HEIGHT, minHeight);
        edit.apply();
        final Filter filterById = INSTANCE.getFilterById(Filter.Companion.getIdCustom());
        if (filterById != null) {
            filterById.setMinWidth(minWidth);
            filterById.setMinHeight(minHeight);
            filterById.setOrientation(orientation);
        }
    }

    /**
     * Updates the three fields and persists them in one step, so no call to save is needed for
     * effects.
     */
    public final void saveEffects(final Context context, final float blurRadius, final float dim, final float greyscale) {
        Intrinsics.checkNotNullParameter(context, "context");
        FilterSettings.blurRadius = blurRadius;
        FilterSettings.dim = dim;
        FilterSettings.greyscale = greyscale;
        final SharedPreferences.Editor edit = context.getSharedPreferences(FilterSettings.PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putFloat(FilterSettings.KEY_BLUR, blurRadius);
        edit.putFloat(FilterSettings.KEY_DIM, dim);
        edit.putFloat(FilterSettings.KEY_GREYSCALE, greyscale);
        edit.apply();
    }

    static {
        // Defaults before any load are home-screen flags only, the optimized filter and safe
        // search on. Scroll blur and the three effect floats keep their Java defaults of false and
        // zero.
        INSTANCE = new FilterSettings();
        HOME_SCREEN_MASK = 15;
        LOCK_SCREEN_MASK = 240;
        // 0xFFFF covers HOME_SCREEN_MASK (0x0F) and LOCK_SCREEN_MASK (0xF0), plus bits 8 to 15.
        FULL_MASK = 65535;
        PREFS_NAME = "st";
        KEY_SCROLL_BLUR = "scrlb";
        KEY_FLAGS = "aplm";
        KEY_FILTER_ID = "filterId";
        KEY_BLUR = "blur";
        KEY_DIM = "dim";
        KEY_GREYSCALE = "greyscale";
        KEY_CUSTOM_ORIENTATION = "cusorient";
        KEY_CUSTOM_MIN_WIDTH = "cusminw";
        KEY_CUSTOM_MIN_HEIGHT = "cusminh";
        KEY_SAFE_SEARCH = "safesearch";
        FilterSettings.flags = FilterSettings.HOME_SCREEN_MASK;
        FilterSettings.selectedFilterId = Filter.Companion.getIdOptimized();
        FilterSettings.safeSearch = true;
    }
}
