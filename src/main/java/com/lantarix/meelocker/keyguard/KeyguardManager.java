/*
 * Shows this app's lock screen as a full-screen overlay window and removes it again, posting all
 * window work to the main thread. start must run first to inflate the view. showKeyguard,
 * hideKeyguard and dismissKeyguard then add and remove that one view, while sShowing records
 * whether it is attached. A swipe that finishes on the view calls dismissKeyguard, and wallpaper
 * saves redraw its background through an observer. The system keyguard is switched off and back on
 * separately, and the lock service is started and stopped by intent.
 */
package com.lantarix.meelocker.keyguard;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lantarix.meegasdk.core.app.GlobalConfig;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.service.KeyguardService;
import com.lantarix.meelocker.ui.widget.SwipeBackLayout;
import com.lantarix.meelocker.wallpaper.WallpaperHelper;

import java.util.Observable;
import java.util.Observer;

/**
 * Owns the lock view, an overlay window over everything that a swipe up from the bottom edge
 * unlocks, and the system keyguard lock that is held off while this lock runs.
 */
public class KeyguardManager {

    /**
     * Main-thread handler: window additions and removals, and reads and writes of sShowing, happen
     * only in runnables it runs.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Built once by start and reused for every showing.
     */
    private static SwipeBackLayout sKeyguardView;
    /**
     * True while the view is attached to the window manager; it guards against adding the view
     * twice or removing it when it is absent.
     */
    private static boolean sShowing;
    /**
     * Non-null exactly while this app holds the system keyguard off.
     */
    private static android.app.KeyguardManager.KeyguardLock sSystemKeyguardLock;

    /**
     * Reloads the lock background whenever the wallpaper helper notifies its observers.
     */
    private static final Observer sBackgroundObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            loadBackground();
        }
    };

    private KeyguardManager() {

    }

    /**
     * Builds the lock view once, with the saved background, and follows later background saves.
     */
    public static void start() {
        // The listener and the observer are attached only once, together with the view, so a later
        // call to start only reloads the background.
        if (sKeyguardView == null) {
            sKeyguardView = (SwipeBackLayout) LayoutInflater.from(GlobalConfig.getContext()).inflate(R.layout.keyguard, null);
            sKeyguardView.addSwipeListener(new SwipeBackLayout.SwipeListener() {
                @Override
                public void onEdgeTouched() {
                }

                @Override
                public void onScrollStateChange(int state, boolean scrollFinished) {
                }

                @Override
                public void onReleased() {
                }

                @Override
                public void onFinish() {
                    // Only a finished swipe unlocks; edge touches, scroll changes and releases on
                    // their own leave the lock up.
                    dismissKeyguard();
                }
            });
            WallpaperHelper.addWallpaperObserver(sBackgroundObserver);
        }
        loadBackground();
    }

    private static void loadBackground() {
        // A null path leaves the background ImageView empty.
        String path = WallpaperHelper.getBackgroundPath(true);
        ((ImageView) sKeyguardView.findViewById(R.id.background))
                .setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
    }

    public static void startKeyguardService() {
        Context context = GlobalConfig.getContext();
        context.startService(new Intent(context, KeyguardService.class));
    }

    public static void stopKeyguardService() {
        Context context = GlobalConfig.getContext();
        context.stopService(new Intent(context, KeyguardService.class));
    }

    public static void disableSystemKeyguard() {
        // A second call while the lock is held does nothing, so one reenable undoes it.
        if (sSystemKeyguardLock == null) {
            android.app.KeyguardManager keyguardManager = (android.app.KeyguardManager) GlobalConfig.getContext()
                    .getSystemService(Context.KEYGUARD_SERVICE);
            sSystemKeyguardLock = keyguardManager.newKeyguardLock(GlobalConfig.getContext().getPackageName());
            sSystemKeyguardLock.disableKeyguard();
        }
    }

    public static void reenableSystemKeyguard() {
        if (sSystemKeyguardLock != null) {
            sSystemKeyguardLock.reenableKeyguard();
            // Cleared so that a later disable makes a fresh lock.
            sSystemKeyguardLock = null;
        }
    }

    /**
     * Safe from any thread; showing while shown does nothing.
     */
    public static void showKeyguard() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // A view that start has not yet built is never shown.
                if (sKeyguardView != null && !sShowing) {
                    getWindowManager().addView(sKeyguardView, createLayoutParams());
                    sShowing = true;
                }
            }
        });
    }

    /**
     * Takes the lock away for now, as when another app comes to the front.
     */
    public static void hideKeyguard() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sShowing) {
                    // Removing only while attached keeps the window manager from being asked to
                    // remove a view it does not hold.
                    getWindowManager().removeView(sKeyguardView);
                    sShowing = false;
                }
            }
        });
    }

    /**
     * Unlocks: takes the lock away and puts the swiped content back for the next showing.
     */
    public static void dismissKeyguard() {
        hideKeyguard();
        // Posted after the hide on the same handler, so the content is reset only once the view is
        // off screen.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sKeyguardView != null) {
                    sKeyguardView.resetContentPosition();
                }
            }
        });
    }

    private static WindowManager getWindowManager() {
        return (WindowManager) GlobalConfig.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private static WindowManager.LayoutParams createLayoutParams() {
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; earlier versions
        // use a system window type.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // The window is full-screen, laid out over the whole screen and shown above the system
        // lock, with a translucent pixel format.
        return new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
    }
}
