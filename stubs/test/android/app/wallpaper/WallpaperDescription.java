package android.app.wallpaper;

/**
 * Stand-in for the API 36 class that Robolectric's WallpaperManager shadow names; SDK 35 has
 * none. Empty: nothing here uses it.
 */
public final class WallpaperDescription {
}
