/*
 * Describes one image-size filter: an id choosing its kind, an orientation code, and a minimum
 * width and height. Fixed integer codes for the kinds and orientations are exposed through static
 * getters and through a Companion that forwards to them. The label methods turn these codes into
 * display text: they read localized strings from a Context for the optimized, all and custom kinds
 * and for orientations, and return fixed text for the resolution kinds. The id is fixed at
 * construction, while orientation and both minimums can be changed later through setters.
 */
package app.filter;

import android.content.Context;

import com.jallevia.app.silax.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Filter
{
    public static final Companion Companion;
    private static final int ID_2K;
    private static final int ID_4K;
    private static final int ID_5K;
    private static final int ID_8K;
    private static final int ID_ALL;
    private static final int ID_CUSTOM;
    private static final int ID_FHD;
    private static final int ID_OPTIMIZED;
    private static final int ORIENTATION_ANY;
    private static final int ORIENTATION_HORIZONTAL;
    private static final int ORIENTATION_VERTICAL;
    private final int id;
    private int minHeight;
    private int minWidth;
    private int orientation;

    static {
        // Kind ids are spaced 0, 5, 10, 20, 30, 40, 50 and 100, and orientation codes are 0 (any),
        // 1 (vertical) and 2 (horizontal). The label methods compare against these exact values,
        // so any other id falls into their fallback branches.
        Companion = new Companion(null);
        ID_4K = 30;
        ID_CUSTOM = 100;
        ORIENTATION_ANY = 0;
        ORIENTATION_VERTICAL = 1;
        ORIENTATION_HORIZONTAL = 2;
        ID_5K = 40;
        ID_ALL = 5;
        ID_OPTIMIZED = 0;
        ID_2K = 20;
        ID_8K = 50;
        ID_FHD = 10;
    }

    /**
     * No checks are made: any id, orientation or size is accepted, and an id outside the known
     * codes still works but gets fallback labels.
     */
    public Filter(final int id, final int orientation, final int minWidth, final int minHeight) {
        this.id = id;
        this.orientation = orientation;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    public static final int getId2K() {
        return Filter.ID_2K;
    }

    public static final int getId4K() {
        return Filter.ID_4K;
    }

    public static final int getId5K() {
        return Filter.ID_5K;
    }

    public static final int getId8K() {
        return Filter.ID_8K;
    }

    public static final int getIdAll() {
        return Filter.ID_ALL;
    }

    public static final int getIdCustom() {
        return Filter.ID_CUSTOM;
    }

    public static final int getIdFhd() {
        return Filter.ID_FHD;
    }

    public static final int getIdOptimized() {
        return Filter.ID_OPTIMIZED;
    }

    public static final int getOrientationAny() {
        return Filter.ORIENTATION_ANY;
    }

    public static final int getOrientationHorizontal() {
        return Filter.ORIENTATION_HORIZONTAL;
    }

    public static final int getOrientationVertical() {
        return Filter.ORIENTATION_VERTICAL;
    }

    /**
     * Equality compares all four fields, including the three that have setters, so two filters
     * match only when id, orientation and both minimums are identical.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Filter)) {
            return false;
        }
        final Filter filter = (Filter) o;
        return this.id == filter.id && this.orientation == filter.orientation && this.minWidth == filter.minWidth && this.minHeight == filter.minHeight;
    }

    public final int getId() {
        return this.id;
    }

    public final int getMinHeight() {
        return this.minHeight;
    }

    public final int getMinWidth() {
        return this.minWidth;
    }

    /**
     * The optimized, all and custom ids map to localized strings, and each resolution id maps to a
     * fixed text ending in a plus sign. An unknown id such as 7 falls back to the same all string.
     */
    public final String getLabel(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        final int id = this.id;
        String string;
        String expression;
        if (id != Filter.ID_OPTIMIZED) {
            if (id == Filter.ID_ALL) {
                string = context.getString(R.string.all);
                Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.all)");
                return string;
            }
            if (id == Filter.ID_FHD) {
                return "FHD+";
            }
            if (id == Filter.ID_2K) {
                return "2K+";
            }
            if (id == Filter.ID_4K) {
                return "4K+";
            }
            if (id == Filter.ID_5K) {
                return "5K+";
            }
            if (id == Filter.ID_8K) {
                return "8K+";
            }
            if (id != Filter.ID_CUSTOM) {
                string = context.getString(R.string.all);
                Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.all)");
                return string;
            }
            string = context.getString(R.string.custom);
            expression = "context.getString(R.string.custom)";
        }
        else {
            string = context.getString(R.string.optimized);
            expression = "context.getString(R.string.optimized)";
        }
        // Throws if getString returned null; expression is only the text quoted in that error.
        Intrinsics.checkNotNullExpressionValue(string, expression);
        return string;
    }

    public final int getOrientation() {
        return this.orientation;
    }

    /**
     * Combines the same four fields as equals using the usual multiply-by-31 scheme: for id 10,
     * orientation 0 and 1080 by 1920 it gives ((10*31+0)*31+1080)*31+1920 = 333310. Large sizes
     * wrap silently in int arithmetic.
     */
    @Override
    public int hashCode() {
        return ((this.id * 31 + this.orientation) * 31 + this.minWidth) * 31 + this.minHeight;
    }

    /**
     * These setters change fields that equals and hashCode read, so a filter's equality and hash
     * change with them.
     */
    public final void setMinHeight(final int minHeight) {
        this.minHeight = minHeight;
    }

    public final void setMinWidth(final int minWidth) {
        this.minWidth = minWidth;
    }

    public final void setOrientation(final int orientation) {
        this.orientation = orientation;
    }

    /**
     * Vertical and horizontal codes get their own strings; every other code, including
     * ORIENTATION_ANY, gets the all string. The result is lowercased with the default locale.
     */
    public final String getOrientationLabel(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        final int orientation = this.orientation;
        // labelRes starts as the vertical string and is reassigned only on the non-vertical path
        // before being read.
        int labelRes = R.string.vertical;
        String string;
        if (orientation == Filter.ORIENTATION_VERTICAL) {
            string = context.getString(labelRes);
        }
        else {
            labelRes = R.string.horizontal;
            if (orientation == Filter.ORIENTATION_HORIZONTAL) {
                string = context.getString(labelRes);
            }
            else {
                string = context.getString(R.string.all);
            }
        }
        Intrinsics.checkNotNullExpressionValue(string, "when (orientation) {\n   \u2026g(R.string.all)\n        }");
        final String lowerCase = string.toLowerCase();
        Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase()");
        return lowerCase;
    }

    /**
     * The context is only null-checked, never read; each known id maps to a short fixed code, and
     * any other id returns a single dot.
     */
    public final String getShortLabel(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        final int id = this.id;
        String label;
        if (id == Filter.ID_OPTIMIZED) {
            label = "O";
        }
        else if (id == Filter.ID_ALL) {
            label = "A";
        }
        else if (id == Filter.ID_FHD) {
            label = "FHD";
        }
        else if (id == Filter.ID_2K) {
            label = "2K";
        }
        else if (id == Filter.ID_4K) {
            label = "4K";
        }
        else if (id == Filter.ID_5K) {
            label = "5K";
        }
        else if (id == Filter.ID_8K) {
            label = "8K";
        }
        else if (id == Filter.ID_CUSTOM) {
            label = "C";
        }
        else {
            label = ".";
        }
        return label;
    }

    @Override
    public String toString() {
        return "Filter(id=" + this.id + ", orientation=" + this.orientation + ", minWidth=" + this.minWidth + ", minHeight=" + this.minHeight + ")";
    }

    /**
     * Instance forwarders to the static getters, returning the same codes.
     */
    public static final class Companion
    {
        private Companion() {
        }

        /**
         * The only public way to construct the Companion; the marker argument is ignored, and the
         * enclosing class passes null.
         */
        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        public final int getId2K() {
            return Filter.getId2K();
        }

        public final int getId4K() {
            return Filter.getId4K();
        }

        public final int getId5K() {
            return Filter.getId5K();
        }

        public final int getId8K() {
            return Filter.getId8K();
        }

        public final int getIdAll() {
            return Filter.getIdAll();
        }

        public final int getIdCustom() {
            return Filter.getIdCustom();
        }

        public final int getIdFhd() {
            return Filter.getIdFhd();
        }

        public final int getIdOptimized() {
            return Filter.getIdOptimized();
        }

        public final int getOrientationAny() {
            return Filter.getOrientationAny();
        }

        public final int getOrientationHorizontal() {
            return Filter.getOrientationHorizontal();
        }

        public final int getOrientationVertical() {
            return Filter.getOrientationVertical();
        }
    }
}
