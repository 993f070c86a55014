package android.app.wallpaper;

/** Test-only: the API 36 class Robolectric's ShadowWallpaperManager names, absent from android-all 35. */
public final class WallpaperDescription {
}
