/*
 * Robolectric tests of the More screen's toolbar and of the like and rate flow. Each test builds
 * MoreActivity after the stub servers are up. like() opens the like dialog from the options menu
 * and waits until it is attached; the tests then click its buttons and check the started intents,
 * the toasts and the saved rated flag.
 */
package com.lantarix.meegasdk.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import com.lantarix.meegasdk.core.R;
import com.lantarix.meegasdk.core.text.style.CustomTypefaceSpan;
import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meelocker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolbarLikeRateTest {
    private static final String PLAY_PAGE = "https://play.google.com/store/apps/details?id=com.lantarix.meelocker";
    private MoreActivity screen;

    @Before
    public void setUp() throws Exception {
        // MoreActivity loads the apps list on start, so the servers are started before it is
        // built.
        TestSupport.startServers();
        screen = Robolectric.buildActivity(MoreActivity.class).setup().get();
    }

    /**
     * Reads started activities from the application shadow; each call takes the next intent off
     * its queue.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void like() {
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.action_like).isVisible());
        screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(R.id.action_like));
        // The dialog's window is attached on the looper, so the title is checked only after
        // waitFor has run it.
        TestSupport.waitFor("the dialog", () -> ShadowDialog.getLatestDialog().getWindow().getDecorView().isAttachedToWindow());
        assertEquals("Do you like MeeLocker?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void theToolbarHasTheSubtitleAndAnUpArrowThatCloses() {
        assertEquals("MeeLocker", screen.getSupportActionBar().getTitle());
        assertEquals("More", screen.getSupportActionBar().getSubtitle());
        // The up arrow arrives as the android.R.id.home menu item and finishes the activity.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void likeThenRateOpensTheStoreAndTellsWhatToDo() {
        like();
        // The positive button is the rate choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        assertEquals(PLAY_PAGE, nextStarted().getDataString());
        // The toast comes after a delay, so waitFor advances the clock until one appears.
        TestSupport.waitFor("two seconds", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Tap the fifth star to give us five stars", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeThenShareOpensTheShareSheetWithTheMessage() {
        like();
        // The neutral button is the share choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.neutralButton).performClick();

        // The chooser is read from the activity's own shadow, and its wrapped ACTION_SEND intent
        // comes from EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Try MeeLocker: " + PLAY_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theRateScreenBoldsItsMessageAndRateMarksRatedOpensTheStoreAndCloses() {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        assertEquals("Enjoying MeeLocker?", ((TextView) rate.findViewById(R.id.text_title)).getText().toString());
        Spanned message = (Spanned) ((TextView) rate.findViewById(R.id.text_message)).getText();
        // The first CustomTypefaceSpan in the message covers exactly the word Excellent.
        CustomTypefaceSpan bold = message.getSpans(0, message.length(), CustomTypefaceSpan.class)[0];
        assertEquals("Excellent", message.subSequence(message.getSpanStart(bold), message.getSpanEnd(bold)).toString());
        // The click waits until the star image has faded in to full alpha.
        TestSupport.waitFor("the stars", () -> rate.findViewById(R.id.image_star).getAlpha() == 1f);

        rate.findViewById(R.id.btn_rate).performClick();

        // The click stores pref_has_rated, opens the store page and finishes the screen.
        assertTrue(PreferenceUtils.getPrefBoolean("pref_has_rated", false));
        assertEquals(PLAY_PAGE, nextStarted().getDataString());
        assertTrue(rate.isFinishing());
    }
}
