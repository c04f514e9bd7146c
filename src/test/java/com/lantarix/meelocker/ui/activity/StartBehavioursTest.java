/*
 * Covers what the main screen does on launch: a one-time home-screen shortcut request, runtime
 * permission requests, the rate screen shown on some launches, and the bottom navigation that
 * swaps the two tabs and the subtitle. setUp stores both guide answers so launches go straight to
 * the main screen. The launch counter is written directly into the default shared preferences and
 * read back through PreferenceUtils, and shortcut requests are counted among the broadcasts the
 * shadow application recorded.
 */
package com.lantarix.meelocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.lantarix.meegasdk.core.ui.RateActivity;
import com.lantarix.meegasdk.core.ui.fragment.MoreFragment;
import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.TestSupport;
import com.lantarix.meelocker.ui.fragment.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartBehavioursTest {
    /**
     * Compared as a list against the request, so both the members and their order must match what
     * the main screen asks for.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.GET_TASKS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.DISABLE_KEYGUARD};
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        app = RuntimeEnvironment.getApplication();
        // These are the two preferences the guide's yes answers store; with both set, the main
        // screen does not send the user to the guide.
        PreferenceUtils.setPrefBoolean("pref_key_select_none", true);
        PreferenceUtils.setPrefBoolean("pref_key_enable_keyguard", true);
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void launchCount(int count) {
        // commit() writes at once, so the next launch reads the new count.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_launch_time", count).commit();
    }

    /**
     * Throws when no fragment of that class exists, so a missing tab fails the test instead of
     * reading as shown.
     */
    private static boolean hidden(MainActivity main, Class<?> tab) {
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.isHidden();
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private long shortcuts() {
        // Counts only the launcher's install-shortcut broadcasts, leaving any other broadcast out.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())).count();
    }

    @Test
    public void theFirstLaunchAsksTheLauncherForAShortcutOnce() {
        launch();
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("MeeLocker", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.mipmap.ic_launcher), icon.resourceName);
        assertEquals(MainActivity.class.getName(),
                ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());

        launch();
        // The second launch sends no new request, so the shortcut is asked for once.
        assertEquals(1, shortcuts());
    }

    @Test
    public void missingPermissionsAreRequestedAndGrantedOnesAreNot() {
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(launch()).getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(PERMISSIONS);
        // With all four granted, a launch requests nothing.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void theRateScreenOpensTwoSecondsIntoTheThirdAndTenthLaunchUnlessRated() {
        launchCount(2);
        launch();
        // A stored count of 2 becomes 3 on this launch, and the rate screen opens on that third
        // launch.
        TestSupport.waitFor("two seconds", () -> PreferenceUtils.getPrefInt("pref_launch_time", 0) == 3);
        assertNotNull(TestSupport.started(RateActivity.class));

        launch();
        TestSupport.waitFor("two seconds", () -> PreferenceUtils.getPrefInt("pref_launch_time", 0) == 4);
        // The fourth launch does not open the rate screen.
        assertNull(TestSupport.started(RateActivity.class));

        launchCount(9);
        PreferenceUtils.setPrefBoolean("pref_has_rated", true);
        launch();
        TestSupport.waitFor("two seconds", () -> PreferenceUtils.getPrefInt("pref_launch_time", 0) == 10);
        // A count of 9 becomes 10, but the stored rated flag keeps the rate screen closed.
        assertNull(TestSupport.started(RateActivity.class));
    }

    @Test
    public void theBottomNavigationSwapsTheTabsAndTheSubtitle() {
        MainActivity main = launch();
        main.findViewById(R.id.action_more).performClick();
        // The More tab hides the main tab and sets the subtitle to "More".
        TestSupport.waitFor("the swap", () -> hidden(main, MainFragment.class));
        assertEquals("More", main.getSupportActionBar().getSubtitle());
        assertFalse(hidden(main, MoreFragment.class));

        main.findViewById(R.id.action_wallpaper).performClick();
        // The Wallpaper tab swaps back and shows the main tab again.
        TestSupport.waitFor("the swap", () -> hidden(main, MoreFragment.class));
        assertEquals("Wallpaper", main.getSupportActionBar().getSubtitle());
        assertFalse(hidden(main, MainFragment.class));
    }
}
