/*
 * Robolectric tests of the wallpaper list in MainActivity, run against the stub servers with both
 * setup preferences set, as in StartTest, so the activity stays open. setUp only creates the
 * activity, and show() then starts, resumes and shows it and waits for page one, so a test can
 * check state before the first load ends. Paging is driven by dragging the list at its footer.
 * Refresh is driven by calling the SwipeRefreshLayout's listener directly. Server failures come
 * from stopping the wallpaper server during a test.
 */
package com.lantarix.meelocker.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.TestSupport;
import com.lantarix.meelocker.ui.activity.MainActivity;
import com.lantarix.meelocker.ui.activity.PreviewBgActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTabTest {
    private MainActivity main;
    private RecyclerView list;
    private SwipeRefreshLayout refresh;

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        PreferenceUtils.setPrefBoolean("pref_key_select_none", true);
        PreferenceUtils.setPrefBoolean("pref_key_enable_keyguard", true);
        // Only create() runs here, because the first test checks the spinner before start and
        // resume.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        main = controller.get();
        list = (RecyclerView) main.findViewById(R.id.recyclerView);
        refresh = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
    }

    private void show() {
        controller.start().resume().visible();
        // 21 rows are the 20 pictures of page one plus the footer row.
        waitForRows(21);
    }

    private void waitForRows(int rows) {
        TestSupport.waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
    }

    /** The row at that position, once the list has scrolled to it. */
    private View scrollTo(int position) {
        list.scrollToPosition(position);
        // A row has a view holder only once it is laid out, so the scroll is awaited before its
        // view is read.
        TestSupport.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void opensOnPageOneWithTheSpinnerAndRowsSizedToEachPicture() {
        // The spinner is already on after create alone, before any page has loaded.
        assertTrue(refresh.isRefreshing());
        show();

        assertFalse(refresh.isRefreshing());
        // wallpaper_01.png is 90 x 160
        View image = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image);
        int width = main.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, image.getLayoutParams().width);
        // The row keeps the picture's aspect ratio at full screen width. For a 90 x 160 picture on
        // a 1080-pixel-wide screen, (int)(1080 * 160f / 90) gives a height of 1920.
        assertEquals((int) (width * 160f / 90), image.getLayoutParams().height);
    }

    @Test
    public void scrollingToTheFooterLoadsTheLastPageAndTheFooterEnds() {
        show();
        // Position 20 is the footer, right after page one's 20 pictures, and while more pages may
        // follow it shows its progress bar.
        View footer = scrollTo(20);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.progressBar).getVisibility());

        // The test uses a drag of -50 from the list's middle, with the footer in view, to request
        // page two.
        TestSupport.drag(list, list.getHeight() / 2f, -50);
        // 26 rows means page two added 5 pictures, for 25 in all, so the footer moves to position
        // 25.
        waitForRows(26);

        View end = scrollTo(25);
        // With no further page, the footer shows its end text in place of the progress bar.
        assertEquals(View.VISIBLE, end.findViewById(R.id.text).getVisibility());
        assertEquals(View.GONE, end.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void pullToRefreshAtTheEndReloadsPageOneAndTheFooterLoadsAgain() {
        show();
        scrollTo(20);
        TestSupport.drag(list, list.getHeight() / 2f, -50);
        waitForRows(26);

        pull();
        // The refresh drops page two, leaving page one's 20 pictures and the footer.
        waitForRows(21);
        View footer = scrollTo(20);
        // The footer goes from its end state back to loading, since more pages can follow again.
        assertEquals(View.VISIBLE, footer.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.text).getVisibility());
    }

    /** The pull gesture, released far enough: it shows the spinner and calls the listener. */
    private void pull() {
        // setRefreshing alone does not call the listener. The listener is therefore read by
        // reflection from the field mListener and called, as a released pull would do.
        refresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
    }

    @Test
    public void scrollingWhileARefreshWaitsForPageOneKeepsTheListWhole() {
        show();
        pull();
        // Scrolling three list heights while page one reloads must still leave the list at page
        // one's 21 rows.
        list.scrollBy(0, list.getHeight() * 3);
        waitForRows(21);
    }

    @Test
    public void aFailedLoadStopsTheSpinnerAndTheFailedPageLoadsOnTheNextTry() throws Exception {
        show();
        scrollTo(20);
        // With the wallpaper server down, this drag at the footer makes the page-two request fail.
        TestSupport.stopWallpaperServer();
        TestSupport.drag(list, list.getHeight() / 2f, -50);
        // waitFor serves here only as a one-second pause, giving the failed request time to
        // finish.
        long end = System.currentTimeMillis() + 1000;
        TestSupport.waitFor("the failed page", () -> System.currentTimeMillis() > end);
        // After the servers restart, a second drag must load page two, so the earlier failure must
        // not block later loads of that page.
        TestSupport.startServers();
        TestSupport.drag(list, list.getHeight() / 2f, -50);
        waitForRows(26);

        TestSupport.stopWallpaperServer();
        // A refresh whose request fails must still turn the spinner off.
        pull();
        TestSupport.waitFor("the spinner to stop", () -> !refresh.isRefreshing());
    }

    @Test
    public void tappingAPictureOpensItsPreview() {
        show();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();

        Intent preview = TestSupport.started(PreviewBgActivity.class);
        assertNotNull(preview.getParcelableExtra("key_bg_info"));
    }

    @Test
    public void aPickedPictureOpensThePreviewWithItsPath() {
        show();
        // Feeds the fragment a result as a picker would return it: request code 1 and result -1
        // (Activity.RESULT_OK), with a file URI whose path must reach the preview.
        main.getFragmentManager().findFragmentById(R.id.container)
                .onActivityResult(1, -1, new Intent().setData(Uri.parse("file:///sdcard/picked.png")));

        Intent preview = TestSupport.started(PreviewBgActivity.class);
        assertEquals("/sdcard/picked.png", preview.getStringExtra("key_path"));
    }
}
