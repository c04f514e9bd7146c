/*
 * Robolectric tests of the More screen's app list, its My apps strip, and its feedback and
 * settings buttons. The list is fetched from the stub apps server, cached in the preference
 * cache_key_more and drawn as rows in meegaAppsContainer. Tests wait for the row count the data
 * gives, then click rows and buttons and check the intents and toasts that TestSupport and the
 * shadows record. Store and mail handlers are registered on the shadow package manager only in the
 * tests that need them, and tearDown restores the normal apps data after a test swaps it.
 */
package com.lantarix.meegasdk.core.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantarix.meegasdk.core.R;
import com.lantarix.meegasdk.core.app.GlobalConfig;
import com.lantarix.meegasdk.core.ui.MoreActivity;
import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meelocker.TestSupport;
import com.lantarix.meelocker.ui.activity.MainActivity;
import com.lantarix.meelocker.ui.activity.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * A one-app list in the same JSON shape the server sends, stored straight into the cache
     * preference.
     */
    private static final String CACHED_ONE_APP = "{\"data\":[{\"name\":\"Cached\",\"description\":\"from the cache\","
            + "\"icon\":\"http://127.0.0.1:1/none.png\",\"packageName\":\"com.lantarix.cached\"}]}";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
    }

    /**
     * Restarts the apps server on the normal data, because one test swaps it for a missing file
     * and the server is held statically across tests.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.startAppsServer(TestSupport.APPS_DATA);
    }

    private static LinearLayout rows(Activity activity) {
        return (LinearLayout) activity.findViewById(R.id.meegaAppsContainer);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private MoreActivity openWithServersList() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // The server's list has three apps, so three rows mean that it has arrived and been drawn.
        TestSupport.waitFor("the server's list", () -> rows(more).getChildCount() == 3);
        return more;
    }

    @Test
    public void showsAndCachesTheServersListWithOpenForInstalledAppsAndFreeForOthers() {
        MoreActivity more = openWithServersList();

        // the list that drives launches and store pages comes over TLS
        assertTrue(TestSupport.setting(R.string.more_apps_url).startsWith("https://"));
        // After the fetch, the raw answer is kept in cache_key_more.
        assertTrue(PreferenceUtils.getPrefString("cache_key_more", "").contains("MeeWallpapers"));
        View own = rows(more).getChildAt(0);
        assertEquals("MeeLocker", text(own, R.id.appName));
        assertEquals("A lock screen with fresh wallpapers", text(own, R.id.appDescription));
        // The first row is the app under test, which is installed, so its action reads open; the
        // second row's app is not installed, so it reads free.
        assertEquals("open", text(own, R.id.btnAction));
        assertEquals("free", text(rows(more).getChildAt(1), R.id.btnAction));
    }

    @Test
    public void theCachedListShowsWithoutTheServerAndAServerErrorLeavesItInPlace() throws Exception {
        // The cache is filled before the screen opens, and the apps server now answers 500.
        PreferenceUtils.setPrefString("cache_key_more", CACHED_ONE_APP);
        TestSupport.startAppsServer(new File("stubs/server/missing.json"));
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();

        // The cached single row shows even though the fetch fails.
        TestSupport.waitFor("the cached list", () -> rows(more).getChildCount() == 1);
        assertEquals("Cached", text(rows(more).getChildAt(0), R.id.appName));
        // the cached app is not installed, so there is no "My apps" row
        assertEquals(View.GONE, more.findViewById(R.id.myAppsScrollView).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.myAppsCategoryTitle).getVisibility());
        // Waiting 1.5 s gives the failing fetch time to come back; afterwards the row count and
        // the cache are unchanged, so the error clears neither.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor("the error answer", () -> System.currentTimeMillis() > end);
        assertEquals(1, rows(more).getChildCount());
        assertEquals(CACHED_ONE_APP, PreferenceUtils.getPrefString("cache_key_more", ""));
    }

    @Test
    public void tappingAnInstalledAppLaunchesItAndAnotherOpensItsStorePage() {
        MoreActivity more = openWithServersList();

        rows(more).getChildAt(0).performClick();
        // TestSupport.started drains started intents until it finds MainActivity, so the next read
        // below sees only the second click's intent.
        assertNotNull(TestSupport.started(MainActivity.class));

        // With no store app registered yet, the second row falls back to the web store page.
        rows(more).getChildAt(1).performClick();
        Intent web = shadowOf(more.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.lantarix.meewallpapers", web.getDataString());

        // A store activity that handles market URIs is registered only now, so the third row's
        // click resolves to it and opens a market details URI aimed at that component.
        ComponentName play = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        shadowOf(more.getPackageManager()).addActivityIfNotPresent(play);
        shadowOf(more.getPackageManager()).addIntentFilterForActivity(play, market);
        rows(more).getChildAt(2).performClick();
        Intent store = shadowOf(more.getApplication()).getNextStartedActivity();
        assertEquals(play, store.getComponent());
        assertEquals(Uri.parse("market://details?id=com.lantarix.meeclock"), store.getData());
    }

    @Test
    public void myAppsShowsTheInstalledAppsIconThatLaunchesIt() {
        MoreActivity more = openWithServersList();
        LinearLayout myApps = (LinearLayout) more.findViewById(R.id.myAppsContainer);
        assertEquals(View.VISIBLE, more.findViewById(R.id.myAppsCategoryTitle).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.myAppsScrollView).getVisibility());
        // One icon, for the one listed app that is installed.
        assertEquals(1, myApps.getChildCount());
        myApps.getChildAt(0).performClick();
        assertNotNull(TestSupport.started(MainActivity.class));
    }

    @Test
    public void feedbackComposesAMailThroughTheChooser() {
        // A mail activity that accepts SENDTO with the mailto scheme in the default category is
        // registered, so the feedback intent has a handler.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addDataScheme("mailto");
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        MoreActivity more = openWithServersList();
        shadowOf(more.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(more.getPackageManager()).addIntentFilterForActivity(mail, sendTo);

        more.findViewById(R.id.btn_feedback).performClick();

        // The feedback button starts a chooser from the activity, and the compose intent is the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent compose = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail goes to a single recipient, with the subject Feedback and a body that carries
        // the app version string.
        assertArrayEquals(new String[]{"team+feedback_meelocker@mail.example"}, compose.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", compose.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(compose.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 1.0(1)"));
    }

    @Test
    public void feedbackWithoutAMailAppSaysSo() {
        MoreActivity more = openWithServersList();
        more.findViewById(R.id.btn_feedback).performClick();
        // With no activity for mailto, the click shows this toast instead of a chooser.
        assertEquals("Please install an email app to send feedback.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowsOnlyWithACallbackAndOpensSettingsFromMain() {
        // When MoreActivity is opened on its own, the settings button is hidden.
        assertEquals(View.GONE, openWithServersList().findViewById(R.id.btn_settings).getVisibility());

        PreferenceUtils.setPrefBoolean("pref_key_select_none", true);
        PreferenceUtils.setPrefBoolean("pref_key_enable_keyguard", true);
        // The main screen is opened with both preferences set to true, and its more action is then
        // clicked, which shows the More content inside MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.lantarix.meelocker.R.id.action_more).performClick();
        // The tab's views are added on the looper, so the test waits until the settings button
        // exists.
        TestSupport.waitFor("more tab", () -> main.findViewById(R.id.btn_settings) != null);
        assertEquals("More", main.getSupportActionBar().getSubtitle());
        View settings = main.findViewById(R.id.btn_settings);
        // Inside the main screen, the settings button is visible.
        assertEquals(View.VISIBLE, settings.getVisibility());

        // Its click starts SettingsActivity.
        settings.performClick();
        assertNotNull(TestSupport.started(SettingsActivity.class));
    }
}
