package com.lantarix.meelocker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lantarix.stubs.AppsServer;
import com.lantarix.stubs.WallpaperServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Starts the stub servers at the app's own URL settings, once for all tests, and runs the main
 * looper until what a test waits for has happened.
 */
public final class TestSupport {
    public static final File APPS_DATA = new File("stubs/server/apps.json");
    private static WallpaperServer wallpaperServer;
    private static AppsServer appsServer;

    private TestSupport() {
    }

    public static void startServers() throws IOException {
        if (wallpaperServer == null) {
            wallpaperServer = WallpaperServer.start(setting(R.string.picargo_url), new File("stubs/server/pictures"));
        }
        startAppsServer(APPS_DATA);
    }

    /**
     * Serves the apps list from dataFile; a file that does not exist makes the server answer 500.
     */
    public static void startAppsServer(File dataFile) throws IOException {
        if (appsServer != null) {
            appsServer.stop();
        }
        appsServer = AppsServer.start(setting(R.string.more_apps_url), dataFile);
    }

    public static String setting(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * The latest activity started by the app that runs the given class, or null.
     */
    public static Intent started(Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
