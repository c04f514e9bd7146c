/*
 * Checks the wallpaper flavour's own behaviour under Robolectric. The app's main screen, picture
 * preview, boot receiver and settings screen are driven the way a user or the system would drive
 * them, and the test then reads what the shadows recorded: broadcasts sent, the system wallpaper
 * bitmap, toasts, and services started or stopped. setUp starts the test servers through
 * TestSupport and fails every test at once unless the build reports it is not the locker app. The
 * class therefore pins the points where this flavour differs from the locker build rather than
 * re-testing shared screens.
 */
package com.lantarix.meelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import com.lantarix.meelocker.app.GlobalConfig;
import com.lantarix.meelocker.ui.activity.GuideActivity;
import com.lantarix.meelocker.ui.activity.MainActivity;
import com.lantarix.meelocker.ui.activity.PreviewBgActivity;
import com.lantarix.meelocker.ui.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The wallpaper build's own behaviour; runs only in that build: mvn test -Dflavor=wallpaper
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperBuildTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        app = RuntimeEnvironment.getApplication();
        // A failed assertion here stops each test before it runs, so in the locker build this
        // class reports failures instead of checking the wrong behaviour.
        assertFalse(GlobalConfig.isLockerApp());
    }

    @Test
    public void mainOpensWithoutTheGuideAndTheShortcutIsTheWallpaperApps() {
        Robolectric.buildActivity(MainActivity.class).setup();

        assertNull(TestSupport.started(GuideActivity.class));
        // Index 0 means the shortcut request is expected to be the first broadcast the app sends
        // once MainActivity is set up.
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("MeeWallpapers", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.mipmap.ic_launche_wallpaper), icon.resourceName);
    }

    @Test
    public void okSetsTheSystemWallpaperWithItsToasts() {
        Intent intent = new Intent(app, PreviewBgActivity.class).putExtra("key_bg_info", TestSupport.page(1).get(0));
        PreviewBgActivity preview = Robolectric.buildActivity(PreviewBgActivity.class, intent).setup().get();
        assertEquals(View.GONE, preview.findViewById(R.id.dockHolder).getVisibility());
        preview.findViewById(R.id.btn_ok).performClick();
        // The first click comes before the large image has loaded, so the preview answers with the
        // loading toast and sets nothing.
        assertEquals("The picture is still loading, please wait", ShadowToast.getTextOfLatestToast());

        View placeholder = preview.findViewById(R.id.placeholderLayout);
        // The placeholder is hidden once the large image is in place, and only after that can OK
        // use the picture.
        TestSupport.waitFor("large image", () -> placeholder.getVisibility() == View.GONE);
        preview.findViewById(R.id.btn_ok).performClick();

        // The shadow keeps the bitmap last set for the system flag, so a non-null value shows that
        // OK went to the system wallpaper in this build.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void nothingStartsOrStopsTheLockService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The condition is already true, so this call only gives the boot receiver whatever turn
        // waitFor gives queued work before the check.
        TestSupport.waitFor("boot", () -> true);
        assertNull(shadowOf(app).getNextStartedService());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        TestSupport.waitFor("the list", () -> list.getChildCount() > 0);
        // In SettingsTest the first row is the keyguard switch and clicking it stops the lock
        // service; in this build no stop may be recorded.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(app).getNextStoppedService());
    }
}
