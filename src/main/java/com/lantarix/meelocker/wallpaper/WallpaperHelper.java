/*
 * Saves a bitmap as the lock screen background JPEG in the app cache directory, resolves
 * background file paths, and notifies observers after a successful save. saveBackground first
 * writes to a temp file through compressBitmapToFile. It then renames that file to background.jpg,
 * so the final name only ever appears for a completely written image. Only after that does it
 * signal wallpaperObservable. getBackgroundPath picks the lock screen or launcher file, and for
 * the launcher it falls back to the lock screen image.
 */
package com.lantarix.meelocker.wallpaper;

import android.graphics.Bitmap;

import com.lantarix.meegasdk.core.app.GlobalConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Observable;
import java.util.Observer;

public class WallpaperHelper {

    /**
     * Both observables are public statics shared by every caller in the process.
     */
    public static WallpaperObservable wallpaperObservable = new WallpaperObservable();
    public static WallpaperObservable launcherObservable = new WallpaperObservable();

    public static void addWallpaperObserver(Observer observer) {
        wallpaperObservable.addObserver(observer);
    }

    public static void removeWallpaperObserver(Observer observer) {
        wallpaperObservable.deleteObserver(observer);
    }

    public static void addLauncherObserver(Observer observer) {
        launcherObservable.addObserver(observer);
    }

    public static void removeLauncherObserver(Observer observer) {
        launcherObservable.deleteObserver(observer);
    }

    public static boolean saveBackground(Bitmap original) {
        String fileName = "background";
        String extension = ".jpg";
        boolean saveResult = false;
        try {
            // createTempFile inserts a generated part between prefix and suffix, so the temp file
            // never clashes with background.jpg.
            File temp = File.createTempFile(fileName, extension, GlobalConfig
                    .getContext()
                    .getCacheDir());
            boolean result = compressBitmapToFile(original, temp);
            if (result) {
                // move the finished temp file into place
                saveResult = temp.renameTo(new File(GlobalConfig.getContext().getCacheDir(), fileName
                        + extension));
            }
            // When compression or the rename fails, the temp file is deleted so stale copies do
            // not pile up in the cache.
            if (!saveResult) {
                temp.delete();
            }
        } catch (Exception e) {
            // Failures such as an IOException from createTempFile are only printed, and false is
            // returned.
            e.printStackTrace();
        }
        if (saveResult) {
            // notifyObservers only delivers after setChanged. It is called with no argument, so
            // observers receive null.
            wallpaperObservable.setChanged();
            wallpaperObservable.notifyObservers();
        }
        return saveResult;
    }

    public static String getBackgroundPath(boolean isLockScreen) {
        // The lock screen reads background.jpg; the launcher reads launcher_background.jpg.
        String fileName = isLockScreen ? "background" : "launcher_background";
        String extension = ".jpg";

        File imageFile = new File(GlobalConfig.getContext().getCacheDir(), fileName
                + extension);
        if (imageFile.exists()) {
            return imageFile.getPath();
        } else {
            // For example, with isLockScreen false, no launcher file and an existing
            // background.jpg, the lock screen path is returned. If neither file exists, the result
            // is null.
            if (!isLockScreen) {
                File backgroundFile = new File(GlobalConfig.getContext().getCacheDir(),
                        "background.jpg");
                if (backgroundFile.exists()) {
                    return backgroundFile.getPath();
                }
            }
        }
        return null;
    }

    private static boolean compressBitmapToFile(Bitmap original, File file) {
        // Stays false if opening the file throws or compress reports failure.
        boolean result = false;
        try {
            boolean compressed;
            // Closed also when compress throws, e.g. on a recycled bitmap.
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 100 is the highest JPEG quality; false means the encoder failed.
                compressed = original.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            result = compressed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Widens Observable's protected setChanged to public, so the static helper above can mark a
     * change.
     */
    public static class WallpaperObservable extends Observable {

        @Override
        public void setChanged() {
            super.setChanged();
        }
    }
}
