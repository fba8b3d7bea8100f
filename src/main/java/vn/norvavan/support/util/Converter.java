package vn.norvavan.support.util;

import android.content.Context;

public class Converter {
    /**
     * Density-independent pixels to pixels for the context's display, e.g. 24 dp at 3x is 72 px.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
