/*
 * Walks the four-page setup guide. Its pager turns pages only from code, never by touch. The
 * buttons on each page, the yes/no question dialogs asked when the user comes back to the guide,
 * the skip button and Back move between pages, while answers are stored in preferences. The last
 * page closes the guide after a delay and opens the main screen. Leaving the guide is imitated by
 * pausing and resuming the controller, and dialogs are reached through ShadowDialog. onPage finds
 * a button only on the page the pager has actually scrolled to.
 */
package com.lantarix.meelocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.TestSupport;
import com.lantarix.meelocker.ui.widget.viewpager.ViewPager;
import com.lantarix.meelocker.ui.widget.viewpager.ViewPagerScroller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private ActivityController<GuideActivity> controller;
    private GuideActivity guide;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        controller = Robolectric.buildActivity(GuideActivity.class).setup();
        guide = controller.get();
        pager = (ViewPager) guide.findViewById(R.id.viewPager);
    }

    /** The button of that id on the page the pager shows. */
    private View onPage(int id) {
        // A one-element array lets the lambda below hand back the view it found.
        View[] button = new View[1];
        TestSupport.waitFor("the page", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                button[0] = pager.getChildAt(i).findViewById(id);
                // A child counts only when its left edge equals the current item times the pager
                // width, e.g. 2 × 480 = 960 for item 2 on a 480 px pager; this skips neighbouring
                // pages the pager keeps laid out.
                if (button[0] != null && pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                    return true;
                }
            }
            return false;
        });
        return button[0];
    }

    private void returnToGuide() {
        // Pausing and resuming stands for the user coming back from another screen, which is when
        // the guide asks its question.
        controller.pause().resume();
    }

    private void answer(int button) {
        // Always clicks in the most recently created dialog, so callers must answer the question
        // that was shown last.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void startMovesOnAndThePagerSlidesSlowlyAndOnlyFromCode() {
        onPage(R.id.start).performClick();
        assertEquals(1, pager.getCurrentItem());

        long now = SystemClock.uptimeMillis();
        // A false return means the pager does not handle a touch, so the user cannot swipe pages.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        ViewPagerScroller scroller = ReflectionHelpers.getField(pager, "mScroller");
        scroller.startScroll(0, 0, 100, 0, 250);
        // A 250 ms scroll request comes out as 750 ms, three times longer, which keeps page turns
        // slow.
        assertEquals(750, scroller.getDuration());
    }

    @Test
    public void goOpensTheSystemSettingsAndFallsBackToTheSettingsScreen() {
        guide.goToPage(1);
        onPage(R.id.go).performClick();
        Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // On page 1, Go names the system screen for choosing a screen lock.
        assertEquals("com.android.settings.ChooseLockGeneric", lock.getComponent().getClassName());

        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        IntentFilter main = new IntentFilter(Settings.ACTION_SETTINGS);
        main.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(guide.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(guide.getPackageManager()).addIntentFilterForActivity(settings, main);
        // With activity checking on, only activities the package manager knows can start; the main
        // Settings screen is registered so that page 2's Go can fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        guide.goToPage(2);
        onPage(R.id.go).performClick();
        Intent fallback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, fallback.getAction());
    }

    @Test
    public void yesOnBothPagesLeadsToMainAfterThreeSecondsAndMainKeepsTheUserThere() {
        guide.goToPage(1);
        returnToGuide();
        answer(R.id.positiveButton);
        // Yes on page 1 stores the select-none preference and moves to page 2.
        assertTrue(PreferenceUtils.getPrefBoolean("pref_key_select_none", false));
        assertEquals(2, pager.getCurrentItem());

        returnToGuide();
        answer(R.id.positiveButton);
        // Yes on page 2 turns the lock on and moves to the last page.
        assertTrue(PreferenceUtils.getPrefBoolean("pref_key_enable_keyguard", false));
        assertEquals(3, pager.getCurrentItem());

        TestSupport.waitFor("three seconds", () -> guide.isFinishing());
        assertNotNull(TestSupport.started(MainActivity.class));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Both answers are stored, so the main screen no longer sends the user back to the guide.
        assertNull(TestSupport.started(GuideActivity.class));
    }

    @Test
    public void aGuideThatGoesDuringTheLastPagesThreeSecondsStartsNothing() {
        guide.goToPage(3);
        controller.pause().stop().destroy();
        // The clock moves 4 s, past the last page's 3 s wait, after the guide has been destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(TestSupport.started(MainActivity.class));
    }

    private static long questionsOnScreen() {
        // Counts only dialogs still showing, since the shadow's list also keeps dismissed ones.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    @Test
    public void aQuestionOnScreenIsAskedOnceAndOneClosedByBackIsAskedAgain() {
        guide.goToPage(1);
        returnToGuide();
        // A second return while the question is still up must not ask it again.
        returnToGuide();
        assertEquals(1, questionsOnScreen());
        answer(R.id.positiveButton);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0, questionsOnScreen());

        returnToGuide();
        // Back closes the question without an answer, so nothing is stored and the next return
        // asks again.
        ShadowDialog.getLatestDialog().onBackPressed();
        TestSupport.waitFor("the dialog to close", () -> questionsOnScreen() == 0);
        returnToGuide();
        assertEquals(1, questionsOnScreen());
    }

    @Test
    public void noFadesSkipInAndSkipMovesOnAndFadesOut() {
        View skip = guide.findViewById(R.id.skip);
        guide.goToPage(1);
        returnToGuide();
        // No keeps the pager on page 1 and fades the skip button in.
        answer(R.id.negativeButton);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        TestSupport.waitFor("the fade", () -> skip.getVisibility() == View.GONE);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void backGoesOnePageBackAndLeavesOnlyFromPageZero() {
        guide.goToPage(2);
        guide.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        guide.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(guide.isFinishing());
        // Only a Back press on page 0 finishes the guide; earlier presses each go one page back.
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
    }
}
