/*
 * Opens system settings screens for a fixed set of items and reads two stored preference flags.
 * startSettingItem launches the item's intent from the global context with a fade animation. If
 * that launch throws, it falls back to the main settings screen instead. Its return value tells
 * the caller whether the requested screen itself opened.
 */
package com.lantarix.meelocker.util;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.lantarix.meegasdk.core.app.GlobalConfig;
import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meelocker.R;

public class SystemSettingHelper {

    public static boolean startSettingItem(final SystemSettingItem item) {
        final Context context = GlobalConfig.getContext();
        final Bundle options = ActivityOptions
                .makeCustomAnimation(context, R.anim.activity_fadein, R.anim
                        .activity_fadeout)
                .toBundle();
        // A missing target component throws ActivityNotFoundException, which is a
        // RuntimeException, so the catch below handles it.
        try {
            context.startActivity(item.getIntent(), options);
            return true;
        } catch (RuntimeException e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            // NEW_TASK is required when starting an activity from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return false;
        }
    }

    public static boolean isSelectNoneAndKeyguardEnabled() {
        final String SELECT_NONE_KEY = "pref_key_select_none";
        final String KEYGUARD_ENABLED = "pref_key_enable_keyguard";
        boolean selectNone = PreferenceUtils.getPrefBoolean(SELECT_NONE_KEY, false);
        boolean keyguardEnabled = PreferenceUtils.getPrefBoolean(KEYGUARD_ENABLED, false);
        // Both flags default to false when unset, so the result is true only when both are stored
        // as true.
        return selectNone && keyguardEnabled;
    }

    public static Intent createLockSettingsIntent() {
        Intent intent = new Intent();
        // The Settings screen is named by explicit component rather than by action. That screen
        // may not exist on every build, which is the case startSettingItem's fallback covers.
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric"));
        return intent;
    }

    public enum SystemSettingItem {
        SHUT_DOWN_SYSTEM_KEYGUARD(createLockSettingsIntent()),
        USAGE_ACCESS_PERMISSION(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));

        private final Intent intent;

        private SystemSettingItem(Intent intent) {
            // addFlags returns the same Intent, so the flag is set once at enum creation. Every
            // launch reuses this single instance.
            this.intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        public final Intent getIntent() {
            return this.intent;
        }
    }
}
