/*
 * Checks the settings screen: the toolbar and its options menu, the preference entries the app
 * reads, that a recreated screen holds a single settings fragment, and that the lock switch stops
 * and starts the lock service. setUp builds the activity and takes the PreferenceFragment from the
 * container, and the tests read results from the action bar, the fragment's preferences and the
 * services the shadow application recorded.
 */
package com.lantarix.meelocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.TestSupport;
import com.lantarix.meelocker.service.KeyguardService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;
    private PreferenceFragment fragment;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = controller.get();
        // The settings list is the PreferenceFragment placed in the container view.
        fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void hasTheToolbarWithBackAndSubtitleButNoLikeAction() {
        ActionBar bar = settings.getSupportActionBar();
        assertEquals("Settings", bar.getSubtitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The like action exists in the menu but is hidden on this screen.
        assertFalse(shadowOf(settings).getOptionsMenu().findItem(R.id.action_like).isVisible());
    }

    @Test
    public void showsTheVersionAndTheKeysThatTheAppReads() {
        assertEquals("1.0", fragment.findPreference("pref_key_version").getSummary());
        assertTrue(fragment.findPreference("pref_key_full_screen").isEnabled());
        assertNotNull(fragment.findPreference("pref_key_24_hours"));
        assertNotNull(fragment.findPreference("pref_key_translucent_status"));
    }

    @Test
    public void aRecreatedScreenHoldsOneSettingsList() {
        controller.recreate();
        // After recreate the restored fragment is the only one, so the activity does not add a
        // second list on top of it.
        assertEquals(1, controller.get().getFragmentManager().getFragments().size());
    }

    @Test
    public void theKeyguardSwitchStopsAndStartsTheLockService() {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        Application app = RuntimeEnvironment.getApplication();
        // Rows are added to the list after setup, so the clicks below wait until the list has
        // children.
        TestSupport.waitFor("the list", () -> list.getChildCount() > 0);

        // The first row is the lock switch; a click turns it from its default of on to off.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(PreferenceUtils.getPrefBoolean("pref_key_enable_keyguard", true));
        // Turning the lock off records a stop of the lock service.
        assertEquals(KeyguardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(PreferenceUtils.getPrefBoolean("pref_key_enable_keyguard", false));
        // Turning it back on records a start of the service.
        assertEquals(KeyguardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
