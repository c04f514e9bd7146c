/*
 * Starts the keyguard service on whatever broadcast this receiver gets, but only when the keyguard
 * preference is on (it defaults to true) and the app runs as the locker variant.
 */
package com.lantarix.meelocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meelocker.app.GlobalConfig;
import com.lantarix.meelocker.keyguard.KeyguardManager;

public class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean enabledKeyguard = PreferenceUtils.getPrefBoolean("pref_key_enable_keyguard", true);
        if (enabledKeyguard && GlobalConfig.isLockerApp()) {
            KeyguardManager.startKeyguardService();
        }
    }
}
