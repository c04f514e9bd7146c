/*
 * Drives the lock-screen service, its broadcast receiver and the lock view under Robolectric. A
 * lock counts as shown when the shadow window manager holds exactly one added view, and as gone
 * when it holds none. Whether the system keyguard is on is read from a static lock field in
 * KeyguardManager. The tests check several triggers: boot and user-present broadcasts, screen off
 * and on, a ringing call, an explicit start command, another app coming to the front, and the
 * service being destroyed. That static state, together with the keyguard preference, outlives a
 * single test, which is why tearDown switches the preference off, destroys any started service,
 * waits for the window to empty and clears the static view.
 */
package com.lantarix.meelocker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.TestSupport;
import com.lantarix.meelocker.keyguard.KeyguardManager;
import com.lantarix.meelocker.ui.widget.SwipeBackLayout;
import com.lantarix.meelocker.wallpaper.WallpaperHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;
    /**
     * Set only by startService; null tells tearDown there is nothing to destroy, and a test that
     * has already torn down its service sets it back to null.
     */
    private ServiceController<KeyguardService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The lock view and the system lock are the process's own; a new test starts with neither.
        if (service != null) {
            // The preference goes off before destroy because, as
            // destroyedWhileOnTheServiceStartsAgainAndWhenOffItTearsDown shows, destroying the
            // service with the lock on starts it again.
            PreferenceUtils.setPrefBoolean("pref_key_enable_keyguard", false);
            service.destroy();
            TestSupport.waitFor("teardown", () -> windowViews().isEmpty());
        }
        ReflectionHelpers.setStaticField(KeyguardManager.class, "sKeyguardView", null);
    }

    private List<View> windowViews() {
        // Lists every view the app added through the window manager; the lock view is one of them
        // while it shows.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private boolean systemKeyguardEnabled() {
        Object lock = ReflectionHelpers.getStaticField(KeyguardManager.class, "sSystemKeyguardLock");
        // A null lock means the service never took the system keyguard, so it counts as on;
        // otherwise the shadow tells whether it was re-enabled.
        return lock == null || shadowOf((android.app.KeyguardManager.KeyguardLock) lock).isEnabled();
    }

    private void startService() {
        // create() runs onCreate only, so a lock appears later only through a screen broadcast or
        // an explicit startCommand.
        service = Robolectric.buildService(KeyguardService.class).create();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // The condition is already true; the call only serves to let the receivers handle the
        // broadcast before the caller asserts.
        TestSupport.waitFor("the broadcast", () -> true);
    }

    @Test
    public void theReceiverStartsTheLockServiceOnlyWhileTheLockIsOn() {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // No preference has been set yet, so the boot broadcast starting the service shows that
        // the lock is on by default.
        assertEquals(KeyguardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        PreferenceUtils.setPrefBoolean("pref_key_enable_keyguard", false);
        broadcast(Intent.ACTION_USER_PRESENT);
        // getNextStartedService takes the recorded start off the queue, so null here means
        // USER_PRESENT started nothing once the lock was off.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theServiceTurnsTheSystemLockOffAndShowsItsLockOnScreenEventsWithoutACall() {
        startService();
        assertFalse(systemKeyguardEnabled());

        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(1, windowViews().size());
        broadcast(Intent.ACTION_SCREEN_ON);
        // Screen on after screen off keeps the one lock view and adds no second window.
        assertEquals(1, windowViews().size());

        KeyguardManager.hideKeyguard();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // With a call ringing, the screen-on event leaves the lock hidden.
        broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(windowViews().isEmpty());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The call goes back to idle first; the key_show_immediately extra then shows the lock
        // without any screen event.
        service.withIntent(new Intent().putExtra("key_show_immediately", true)).startCommand(0, 1);
        TestSupport.waitFor("the lock", () -> windowViews().size() == 1);
    }

    @Test
    public void anotherAppComingToTheFrontHidesTheLock() {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // This package used 2000 ms ago makes the app the front one when the lock is shown.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(app.getPackageName()).setFirstTimeStamp(now - 2000).setLastTimeStamp(now - 2000).setLastTimeUsed(now - 2000).build());
        startService();
        service.withIntent(new Intent().putExtra("key_show_immediately", true)).startCommand(0, 1);
        TestSupport.waitFor("the lock", () -> windowViews().size() == 1);

        // A different package used 1000 ms ago is now the most recent, which the service's
        // periodic look at the front app must notice and answer by hiding the lock.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.other").setFirstTimeStamp(now - 1000).setLastTimeStamp(now - 1000).setLastTimeUsed(now - 1000).build());
        TestSupport.waitFor("the next look at the front app", () -> windowViews().isEmpty());
    }

    @Test
    public void destroyedWhileOnTheServiceStartsAgainAndWhenOffItTearsDown() {
        startService();
        broadcast(Intent.ACTION_SCREEN_OFF);
        service.destroy();
        // Destroyed while the lock preference is on, the service asks for itself to be started
        // again and leaves the lock view in the window.
        assertEquals(KeyguardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, windowViews().size());
        // the destroyed instance leaves neither its receiver nor its poller behind
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        // The poller is found by its thread name; the wait passes only once no live thread carries
        // that name.
        TestSupport.waitFor("the poller to stop", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("CheckAppTask")));

        PreferenceUtils.setPrefBoolean("pref_key_enable_keyguard", false);
        // With the preference now off, a fresh service is destroyed to check the full teardown: no
        // view, the system keyguard re-enabled, and no receiver left.
        startService();
        service.destroy();
        // Cleared so tearDown does not destroy the same controller a second time.
        service = null;
        TestSupport.waitFor("the lock to go", () -> windowViews().isEmpty());
        assertTrue(systemKeyguardEnabled());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
    }

    @Test
    public void theLockViewShowsTheSavedBackgroundAndTheClock() {
        PreferenceUtils.setPrefBoolean("pref_key_24_hours", false);
        startService();
        broadcast(Intent.ACTION_SCREEN_OFF);
        View lock = windowViews().get(0);
        ImageView background = (ImageView) lock.findViewById(R.id.background);
        // Before any background is saved, the view holds a BitmapDrawable whose bitmap is null.
        assertNull(((BitmapDrawable) background.getDrawable()).getBitmap());

        assertTrue(WallpaperHelper.saveBackground(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)));
        // The saved 30×40 bitmap reaches the lock view that is already on screen, so its width of
        // 30 shows a live update with no new screen event.
        assertEquals(30, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
        Date now = new Date(System.currentTimeMillis());
        // With the 24-hour preference off, the hour uses the 12-hour pattern "h", so 15:00 shows
        // as "3".
        assertEquals(new SimpleDateFormat("h", Locale.getDefault()).format(now), ((TextView) lock.findViewById(R.id.text_hour)).getText());
        assertEquals(new SimpleDateFormat("EEEE MM.dd", Locale.getDefault()).format(now), ((TextView) lock.findViewById(R.id.text_date)).getText());
        // Only a non-empty check, because the exact text depends on the hour the test runs.
        assertTrue(((TextView) lock.findViewById(R.id.text_time_of_day)).getText().length() > 0);
    }

    @Test
    public void aLayoutOnTheLeftEdgeSlidesItsContentOutPastTheLeftShadow() {
        SwipeBackLayout layout = (SwipeBackLayout) LayoutInflater.from(app).inflate(R.layout.keyguard, null);
        // the layout's default edge, which the lock's own layout replaces with the bottom one
        layout.setEdgeTrackingEnabled(1);
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 500);
        View content = layout.findViewById(R.id.content);
        int shadow = app.getResources().getDrawable(R.drawable.shadow_left).getIntrinsicWidth();

        layout.slideOutContent();
        TestSupport.waitFor("the slide", () -> {
            layout.computeScroll();
            // The slide ends with the content's left edge past the layout width, the shadow and 10
            // more pixels; for example a 20 px shadow gives 300 + 20 + 10 = 330.
            return content.getLeft() == 300 + shadow + 10;
        });
    }

    private void swipeUpToUnlock(View lock) {
        // The drag starts 2 px above the bottom edge and moves up two thirds of the height; a 900
        // px lock starts at 898 and moves by -600.
        TestSupport.drag(lock, lock.getHeight() - 2, -lock.getHeight() * 2 / 3f);
        // A device's renderer asks the view for its scroll on each frame; the host draws none.
        TestSupport.waitFor("the unlock", () -> {
            // The lock view's computeScroll is called directly so its scroll keeps advancing until
            // the window empties.
            lock.computeScroll();
            return windowViews().isEmpty();
        });
    }

    @Test
    public void swipingUpFromTheBottomEdgeUnlocksAndTheNextShowingHoldsUntilSwipedAgain() {
        startService();
        broadcast(Intent.ACTION_SCREEN_OFF);
        View lock = windowViews().get(0);
        // Waits for a laid-out height, since the drag positions in swipeUpToUnlock come from it.
        TestSupport.waitFor("layout", () -> lock.getHeight() > 0);
        swipeUpToUnlock(lock);

        broadcast(Intent.ACTION_SCREEN_OFF);
        // Thirty calls to computeScroll, each with a turn for queued work, give an unwanted slide
        // the chance to run before the checks.
        for (int frame = 0; frame < 30; frame++) {
            lock.computeScroll();
            TestSupport.waitFor("a frame", () -> true);
        }
        assertEquals(1, windowViews().size());
        // A content top of 0 shows the lock has not moved on its own, so it stays until swiped
        // again.
        assertEquals(0, lock.findViewById(R.id.content).getTop());
        swipeUpToUnlock(lock);
    }
}
