package android.app.wallpaper;

/**
 * Stands for the API 36 type of this name, absent from the SDK 35 android-all jar the tests run on. Robolectric
 * 4.18.1's WallpaperManager shadow names it in a method signature, so without it WallpaperManager cannot load at all
 * (NoClassDefFoundError). Nothing here uses it.
 */
public final class WallpaperDescription {
	private WallpaperDescription() {
	}
}
