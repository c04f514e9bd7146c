/*
 * Main screen with bottom navigation that switches a wallpaper fragment and a more fragment inside
 * one container. On creation it sends the locker variant to the guide while setup is incomplete,
 * creates a home-screen shortcut on first launch and requests runtime permissions. Two seconds
 * later it counts the launch and may open the rating screen. showFragment adds each fragment once,
 * then switches between them by hiding the others and showing the target.
 */
package com.lantarix.meelocker.ui.activity;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import com.lantarix.meegasdk.ads.ui.fragment.DiscoverFragment;
import com.lantarix.meegasdk.core.ui.BaseActivity;
import com.lantarix.meegasdk.core.ui.RateActivity;
import com.lantarix.meegasdk.core.ui.fragment.MoreFragment;
import com.lantarix.meegasdk.core.util.PermissionUtils;
import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meegasdk.core.util.ShortcutUtils;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.app.GlobalConfig;
import com.lantarix.meelocker.ui.fragment.MainFragment;
import com.lantarix.meelocker.util.SystemSettingHelper;

public class MainActivity extends BaseActivity {

    private BottomNavigationView bottomNav;

    private FragmentManager fragmentManager;
    private MainFragment mainFragment;
    private DiscoverFragment discoverFragment;
    private MoreFragment moreFragment;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setupToolBar();

        // When setup is incomplete the guide starts and this activity finishes, but the rest of
        // onCreate still runs for this instance.
        if (!SystemSettingHelper.isSelectNoneAndKeyguardEnabled() && GlobalConfig.isLockerApp()) {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            finish();
        }

        boolean firstLaunch = PreferenceUtils.getPrefBoolean("pref_first_launch", true);
        // The flag defaults to true, so the shortcut is created once and the flag then cleared;
        // the label and icon follow the app variant.
        if (firstLaunch) {
            Intent shortcutIntent = new Intent(this, MainActivity.class);
            String displayLabel;
            int displayIcon;
            if (GlobalConfig.isLockerApp()) {
                displayLabel = com.lantarix.meegasdk.core.app.GlobalConfig.getResources().getString(R.string.app_name_locker);
                displayIcon = R.mipmap.ic_launcher;
            } else {
                GlobalConfig.isFeatureEnabled();
                displayLabel = com.lantarix.meegasdk.core.app.GlobalConfig.getResources().getString(R.string.app_name);
                displayIcon = R.mipmap.ic_launche_wallpaper;
            }

            ShortcutUtils.createShortcut(displayLabel, displayIcon, shortcutIntent);
            PreferenceUtils.setPrefBoolean("pref_first_launch", false);
        }

        // All four permissions are checked together; if the helper reports any missing, all four
        // are requested with request code 0.
        String[] permissions = new String[]{
                Manifest.permission.GET_TASKS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.DISABLE_KEYGUARD
        };

        boolean permissionsGranted = PermissionUtils.checkSelfPermission(this, permissions);
        if (!permissionsGranted) {
            PermissionUtils.requestPermission(this, permissions, 0);
        }


        bottomNav = (BottomNavigationView) findViewById(R.id.navigation);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Only the wallpaper and more items are handled. Returning true marks whichever
                // item was tapped as selected.
                switch (item.getItemId()) {
                    case R.id.action_wallpaper:
                        showFragment(mainFragment);
                        setSubTitle(R.string.wallpaper);
                        break;
                    case R.id.action_more:
                        showFragment(moreFragment);
                        setSubTitle(R.string.more);
                        break;
                }
                return true;
            }
        });

        // The manager and the three fragments must be set before the first showFragment below,
        // which reads them.
        fragmentManager = getFragmentManager();

        mainFragment = new MainFragment();
        discoverFragment = new DiscoverFragment();
        moreFragment = new MoreFragment();
        moreFragment.setCallback(new MoreFragment.Callback() {
            @Override
            public void onSettingsClick() {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        showFragment(mainFragment);
        setSubTitle(R.string.wallpaper);

        bottomNav.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The stored count plus one is this launch's number. The rating screen opens on
                // the 3rd and 10th launch unless the user has rated. Example: a stored 2 gives 3,
                // the screen opens, and the store becomes 3.
                int launchTime = PreferenceUtils.getPrefInt("pref_launch_time", 0) + 1;
                boolean hasRated = PreferenceUtils.getPrefBoolean("pref_has_rated", false);
                if ((launchTime == 3 || launchTime == 10) && !hasRated) {
                    startActivity(new Intent(MainActivity.this, RateActivity.class));
                }
                PreferenceUtils.increasePrefInt("pref_launch_time");
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragmentManager = null;
        mainFragment = null;
        discoverFragment = null;
        moreFragment = null;
    }

    /**
     * Does nothing when the target is already current. A fragment not yet added is added to the
     * container, and the transaction runs at once, so isAdded is true on the next call; one
     * already added is only shown. Example: the first call adds mainFragment; switching to
     * moreFragment adds it and hides mainFragment; switching back only shows mainFragment again.
     */
    public final void showFragment(Fragment targetFragment) {
        if (currentFragment != targetFragment) {
            currentFragment = targetFragment;
            if (targetFragment instanceof MainFragment) {
                if (!targetFragment.isAdded()) {
                    fragmentManager.beginTransaction().hide(discoverFragment).hide(moreFragment).add(R.id.container, targetFragment).show(targetFragment).commit();
                    fragmentManager.executePendingTransactions();
                } else {
                    fragmentManager.beginTransaction().hide(discoverFragment).hide(moreFragment).show(targetFragment).commit();
                }

            } else if (targetFragment instanceof MoreFragment) {
                if (!targetFragment.isAdded()) {
                    fragmentManager.beginTransaction().hide(discoverFragment).hide(mainFragment).add(R.id.container, targetFragment).show(targetFragment).commit();
                    fragmentManager.executePendingTransactions();
                } else {
                    fragmentManager.beginTransaction().hide(discoverFragment).hide(mainFragment).show(targetFragment).commit();
                }

            } else if (targetFragment instanceof DiscoverFragment) {
                if (!targetFragment.isAdded()) {
                    fragmentManager.beginTransaction().hide(mainFragment).hide(moreFragment).add(R.id.container, targetFragment).show(targetFragment).commit();
                    fragmentManager.executePendingTransactions();
                } else {
                    fragmentManager.beginTransaction().hide(mainFragment).hide(moreFragment).show(targetFragment).commit();
                }

            }
        }
    }
}
