package app.util;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Locale;

import app.filter.FilterSettings;

/**
 * Screen, bitmap and wallpaper helpers shared by the screens.
 */
public final class UiUtils {
    private UiUtils() {
    }

    public static int statusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Gives the view the theme's borderless touch feedback.
     */
    public static void applyStyle(Context context, View view) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)) {
            view.setBackgroundResource(value.resourceId);
        }
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Real screen size in pixels, or null without a window service.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return null;
        }
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * How many screens wide the full image is decoded: more on devices with more heap.
     */
    public static float getScaleFactor(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am == null ? 0 : am.getMemoryClass();
        return memoryClass >= 256 ? 2f : memoryClass >= 128 ? 1.5f : 1f;
    }

    /**
     * A screen-sized bitmap of one colour.
     */
    public static Bitmap createSolidBitmap(Context context, int color) {
        Point size = getScreenSize(context);
        int w = size == null ? context.getResources().getDisplayMetrics().widthPixels : size.x;
        int h = size == null ? context.getResources().getDisplayMetrics().heightPixels : size.y;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Sets the bitmap as the device wallpaper. From API 24 the home screen is set when its
     * flags are on and the lock screen when its flags are on.
     */
    public static boolean setAsWallpaper(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try {
            WallpaperManager wm = WallpaperManager.getInstance(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int which = 0;
                if (FilterSettings.INSTANCE.hasHomeScreenFlags()) {
                    which |= WallpaperManager.FLAG_SYSTEM;
                }
                if (FilterSettings.INSTANCE.hasLockScreenFlags()) {
                    which |= WallpaperManager.FLAG_LOCK;
                }
                wm.setBitmap(bitmap, null, true, which);
            } else {
                wm.setBitmap(bitmap);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Box blur (three passes, close to a Gaussian) of the given radius in pixels, then dims by
     * {@code dim} and turns grey by {@code greyscale}, both from 0 to 1. Returns a new bitmap.
     */
    public static Bitmap applyBlur(Context context, Bitmap src, float radius, float dim, float greyscale) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.min(Math.round(radius), Math.max(w, h));
        if (r > 0) {
            int[] tmp = new int[w * h];
            for (int i = 0; i < 3; i++) {
                blurRows(pixels, tmp, w, h, r);
                blurRows(tmp, pixels, h, w, r);
            }
        }
        float keep = 1f - Math.max(0f, Math.min(1f, dim));
        float grey = Math.max(0f, Math.min(1f, greyscale));
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int cr = (p >> 16) & 0xff, cg = (p >> 8) & 0xff, cb = p & 0xff;
            float lum = 0.299f * cr + 0.587f * cg + 0.114f * cb;
            cr = Math.round((cr + (lum - cr) * grey) * keep);
            cg = Math.round((cg + (lum - cg) * grey) * keep);
            cb = Math.round((cb + (lum - cb) * grey) * keep);
            pixels[i] = (p & 0xff000000) | (cr << 16) | (cg << 8) | cb;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each row of in (w x h) over 2r+1 pixels, edges repeated, and writes the result
     * transposed into out (h x w), so two calls blur both ways.
     */
    private static void blurRows(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.max(0, Math.min(w - 1, i))];
                sa += p >>> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int o = in[row + Math.max(0, x - r)];
                int n = in[row + Math.min(w - 1, x + r + 1)];
                sa += (n >>> 24) - (o >>> 24);
                sr += ((n >> 16) & 0xff) - ((o >> 16) & 0xff);
                sg += ((n >> 8) & 0xff) - ((o >> 8) & 0xff);
                sb += (n & 0xff) - (o & 0xff);
            }
        }
    }

    /**
     * With scroll the whole bitmap, else the part of it the image view shows now (after zoom and
     * pan).
     */
    public static Bitmap applyEffect(Context context, Bitmap bitmap, ImageView view, boolean scroll) {
        Drawable d = view == null ? null : view.getDrawable();
        Matrix inverse = new Matrix();
        if (scroll || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || view.getWidth() <= 0 || view.getHeight() <= 0 || !view.getImageMatrix().invert(inverse)) {
            return bitmap;
        }
        RectF shown = new RectF(0, 0, view.getWidth(), view.getHeight());
        inverse.mapRect(shown);
        float sx = bitmap.getWidth() / (float) d.getIntrinsicWidth();
        float sy = bitmap.getHeight() / (float) d.getIntrinsicHeight();
        int left = Math.max(0, Math.round(shown.left * sx));
        int top = Math.max(0, Math.round(shown.top * sy));
        int right = Math.min(bitmap.getWidth(), Math.round(shown.right * sx));
        int bottom = Math.min(bitmap.getHeight(), Math.round(shown.bottom * sy));
        if (right - left <= 0 || bottom - top <= 0
                || (left == 0 && top == 0 && right == bitmap.getWidth() && bottom == bitmap.getHeight())) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /**
     * Bytes as B, KB, MB or GB with one decimal, e.g. 1536 gives "1.5 KB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * EXIF text for display: the comma-separated values spaced out and rationals such as "28/10"
     * as decimals ("2.8").
     */
    public static String formatExifValue(String value) {
        StringBuilder text = new StringBuilder();
        for (String part : value.split(",")) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }
            int slash = part.indexOf('/');
            if (slash > 0) {
                try {
                    double den = Double.parseDouble(part.substring(slash + 1));
                    if (den != 0) {
                        double v = Double.parseDouble(part.substring(0, slash)) / den;
                        part = v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
                    }
                } catch (NumberFormatException e) {
                    // kept as written
                }
            }
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(part);
        }
        return text.toString();
    }
}
