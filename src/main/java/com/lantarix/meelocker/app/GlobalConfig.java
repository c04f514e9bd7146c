package com.lantarix.meelocker.app;

import com.lantarix.meelocker.R;

/**
 * Build settings of this app: the locker build or the wallpaper build (res/values/config.xml,
 * overlaid by src/wallpaper/res).
 */
public class GlobalConfig {

    private GlobalConfig() {

    }

    /**
     * Read from resources on every call. Throws if the shared GlobalConfig has not been
     * initialised.
     */
    public static boolean isLockerApp() {
        return com.lantarix.meegasdk.core.app.GlobalConfig.getResources().getBoolean(R.bool.is_locker_app);
    }

    public static boolean isFeatureEnabled() {
        return com.lantarix.meegasdk.core.app.GlobalConfig.getResources().getBoolean(R.bool.feature_enabled);
    }
}
