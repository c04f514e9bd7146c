/*
 * Host shim, not app code: Robolectric 4.18.1's WallpaperManager shadow names this class of a later
 * SDK, which the SDK 35 runtime lacks, so the shadow cannot load without it. It is never used.
 */
package android.app.wallpaper;

/**
 * Empty on purpose; only its name has to resolve for the shadow.
 */
public final class WallpaperDescription {
}
