/*
 * Builds the settings screen from R.xml.settings and reacts to a few of its entries. The version
 * entry shows the app's version name as its summary. In the locker app only, switching the
 * keyguard entry starts or stops the keyguard service, and the full-screen entry is enabled only
 * when CommonUtils.hasJellyBean() returns true.
 */
package com.lantarix.meelocker.ui.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.lantarix.meegasdk.core.util.AppUtils;
import com.lantarix.meegasdk.core.util.CommonUtils;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.app.GlobalConfig;
import com.lantarix.meelocker.keyguard.KeyguardManager;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        Preference preference = findPreference("pref_key_version");
        preference.setSummary(AppUtils.getVersionName(getActivity()));
        preference.setOnPreferenceClickListener(this);

        // isLockerApp comes from the app's own GlobalConfig, not the SDK one used by the other
        // screens.
        if (GlobalConfig.isLockerApp()) {
            findPreference("pref_key_enable_keyguard").setOnPreferenceChangeListener(this);
            Preference fullScreenPreference = findPreference("pref_key_full_screen");
            fullScreenPreference.setEnabled(CommonUtils.hasJellyBean());
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Consumes the click on the version entry with no further action.
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (GlobalConfig.isLockerApp() && preference.getKey().equals("pref_key_enable_keyguard")) {
            // The keyguard entry's new value is a Boolean; true starts the service and false stops
            // it.
            if ((Boolean) newValue) {
                KeyguardManager.startKeyguardService();
            } else {
                KeyguardManager.stopKeyguardService();
            }
        }
        // Returning true lets the preference store the new value.
        return true;
    }
}
