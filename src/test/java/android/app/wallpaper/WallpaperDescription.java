// Stands in for the API 36 framework class android.app.wallpaper.WallpaperDescription, which the
// SDK 35 runtime lacks but Robolectric's ShadowWallpaperManager names in its method signatures:
// without it WallpaperManager cannot be initialised under sdk=35. Never instantiated.
package android.app.wallpaper;

public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
