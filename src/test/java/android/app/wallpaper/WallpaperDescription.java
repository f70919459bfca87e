package android.app.wallpaper;

/**
 * Host gap, not the app's: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class,
 * which android-all 15 lacks. An empty class lets WallpaperManager load under SDK 35.
 */
public class WallpaperDescription {
}
