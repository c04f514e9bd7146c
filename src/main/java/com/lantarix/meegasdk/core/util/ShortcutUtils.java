/*
 * Puts a named icon on the home screen through the launcher broadcast, using the shared
 * application context, so GlobalConfig.init must have run.
 */
package com.lantarix.meegasdk.core.util;

import android.content.Intent;

import com.lantarix.meegasdk.core.app.GlobalConfig;

public class ShortcutUtils {
    private ShortcutUtils() {

    }

    /**
     * Asks the launcher, by its install-shortcut broadcast, for a home-screen icon that starts the
     * given intent.
     */
    public static void createShortcut(String label, int iconResId, Intent intent) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        // The icon is passed as a resource of this package, for the launcher to load.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(GlobalConfig.getContext(), iconResId));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // False asks the launcher not to add a second shortcut with the same name.
        shortcut.putExtra("duplicate", false);
        GlobalConfig.getContext().sendBroadcast(shortcut);
    }
}
