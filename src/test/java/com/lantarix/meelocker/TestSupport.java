package com.lantarix.meelocker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lantarix.meegasdk.picargo.Callback;
import com.lantarix.meegasdk.picargo.Picargo;
import com.lantarix.stubs.AppsServer;
import com.lantarix.stubs.WallpaperServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stub servers at the app's own URL settings, once for all tests, and runs the main
 * looper until what a test waits for has happened.
 */
public final class TestSupport {
    /**
     * This path is relative to the working directory the tests run in.
     */
    public static final File APPS_DATA = new File("stubs/server/apps.json");
    private static WallpaperServer wallpaperServer;
    private static AppsServer appsServer;

    private TestSupport() {
    }

    public static void startServers() throws IOException {
        // Each server is started once and then reused. stopWallpaperServer clears the field so
        // that the next call starts the server again.
        if (wallpaperServer == null) {
            wallpaperServer = WallpaperServer.start(setting(R.string.picargo_url), new File("stubs/server/pictures"));
        }
        if (appsServer == null) {
            startAppsServer(APPS_DATA);
        }
    }

    /**
     * Takes the wallpaper server away, as a lost network would; startServers brings it back.
     */
    public static void stopWallpaperServer() {
        // The server must be running; a second call would throw NullPointerException.
        wallpaperServer.stop();
        wallpaperServer = null;
    }

    /**
     * Serves the apps list from dataFile; a file that does not exist makes the server answer 500.
     */
    public static void startAppsServer(File dataFile) throws IOException {
        // The running server is stopped before its replacement starts at the same URL setting.
        if (appsServer != null) {
            appsServer.stop();
        }
        appsServer = AppsServer.start(setting(R.string.more_apps_url), dataFile);
    }

    public static String setting(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * A page of wallpapers as the app's own Picargo client loads it from the stub server.
     */
    public static List<Picargo> page(int page) {
        // The list holder lets the callback hand its result out of the anonymous class. If load
        // fails, waitFor times out after 10 s.
        List<List<Picargo>> result = new ArrayList<>();
        Picargo.load(page, new Callback() {
            @Override
            public void onSuccess(List<Picargo> data) {
                result.add(data);
            }

            @Override
            public void onFail() {
            }
        });
        waitFor("page " + page, () -> !result.isEmpty());
        return result.get(0);
    }

    /**
     * The latest activity started by the app that runs the given class, or null.
     */
    public static Intent started(Class<?> activity) {
        Intent intent;
        // Every intent up to the match is consumed, and intents without a component are skipped.
        // The result is null once the queue is empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * A drag down the view's middle from fromY by dy pixels, with the gesture's own timing.
     */
    public static void drag(View view, float fromY, float dy) {
        // All events share one down time. The moves come 20 ms apart in ten equal steps: with dy =
        // 100, y goes +10, +20 … +100, and the up follows at 400 ms.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = fromY;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, y + dy * step / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /**
     * Runs the main looper while the clock moves on in small steps, as the device's clock would,
     * so that delayed work on the app's own threads comes due too.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 10 s of wall time. Each pass moves the looper clock by 10 ms and sleeps 10
        // ms, so the app's own threads also get real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the final step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
