/*
 * Shows the settings screen. It sets up the toolbar with a back control and the settings subtitle,
 * hides the like button, and adds one SettingsFragment to the container only on a fresh start.
 */
package com.lantarix.meelocker.ui.activity;

import android.os.Bundle;

import com.lantarix.meegasdk.core.ui.BaseActivity;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.ui.fragment.SettingsFragment;

public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        setupToolBar();
        showBack();
        setSubTitle(R.string.more_settings);
        setLikeVisible(false);

        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new SettingsFragment()).commit();
        }
    }
}
