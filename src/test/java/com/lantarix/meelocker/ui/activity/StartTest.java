/*
 * Robolectric tests of what MainActivity does at launch, with the stub servers started before each
 * test. With no setup preferences stored, building the activity starts GuideActivity and finishes
 * MainActivity. With both preferences set true, MainActivity stays open and fills its wallpaper
 * list from the server.
 */
package com.lantarix.meelocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Starts the servers before any activity is built, since the second test's list loads its
        // page from them.
        TestSupport.startServers();
    }

    @Test
    public void freshLockerInstallOpensOnTheGuide() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(TestSupport.started(GuideActivity.class));
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterSetupMainShowsTheWallpaperTabWithPicturesFromTheServer() {
        PreferenceUtils.setPrefBoolean("pref_key_select_none", true);
        PreferenceUtils.setPrefBoolean("pref_key_enable_keyguard", true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);

        // The 21 rows are the 20 pictures of page one, which is WallpaperServer's page size, plus
        // the footer row at position 20.
        TestSupport.waitFor("page 1", () -> list.getAdapter().getItemCount() == 21);
        assertEquals("Wallpaper", main.getSupportActionBar().getSubtitle());
    }
}
