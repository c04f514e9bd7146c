/*
 * Tests the picture preview in its three entry forms: one picture, a list of pictures with a start
 * position, and a file path. The preview shows a middle-size image in a placeholder, swaps in the
 * large zoomable image, and once that image is loaded saves the visible part as the lock-screen
 * background when OK is pressed. Saving writes background.jpg to the cache directory, tells the
 * WallpaperHelper observers, counts the save in preferences, shows a toast and finishes. The
 * picture records come from the test servers through TestSupport.page, and the window flags follow
 * the full-screen preference.
 */
package com.lantarix.meelocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lantarix.meegasdk.core.app.GlobalConfig;
import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meegasdk.picargo.Picargo;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.TestSupport;
import com.lantarix.meelocker.wallpaper.WallpaperHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * The first picture of the servers' first page, used by most tests.
     */
    private Picargo first;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        first = TestSupport.page(1).get(0);
    }

    private PreviewBgActivity open(Intent intent) {
        // The class is set here so that each test only builds the extras of its entry form.
        intent.setClass(GlobalConfig.getContext(), PreviewBgActivity.class);
        return Robolectric.buildActivity(PreviewBgActivity.class, intent).setup().get();
    }

    private static void waitForLargeImage(View page) {
        View placeholder = page.findViewById(R.id.placeholderLayout);
        TestSupport.waitFor("large image", () -> placeholder.getVisibility() == View.GONE);
    }

    @Test
    public void showsTheMiddleImageThenTheLargeOneWithZoom() {
        PreviewBgActivity preview = open(new Intent().putExtra("key_bg_info", first));
        ImageView placeholder = (ImageView) preview.findViewById(R.id.placeholder);
        // The middle image arrives first and fills the placeholder before the large image is
        // ready.
        TestSupport.waitFor("middle image", () -> placeholder.getDrawable() != null);

        waitForLargeImage(preview.findViewById(R.id.container));
        ImageView photo = (ImageView) preview.findViewById(R.id.normalView);
        assertNotNull(photo.getDrawable());
        // PhotoView's attacher takes the image over to zoom it
        assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
    }

    @Test
    public void okSavesTheVisiblePartAsTheLockScreenBackgroundAndCloses() {
        int[] told = {0};
        // Counts how many times the observers are notified, so exactly one save can be checked.
        Observer observer = (observable, data) -> told[0]++;
        WallpaperHelper.addWallpaperObserver(observer);
        PreviewBgActivity preview = open(new Intent().putExtra("key_bg_info", first));
        waitForLargeImage(preview.findViewById(R.id.container));

        preview.findViewById(R.id.btn_ok).performClick();

        // Removed straight after the click so the observer stays registered only for this test.
        WallpaperHelper.removeWallpaperObserver(observer);
        assertTrue(new File(GlobalConfig.getContext().getCacheDir(), "background.jpg").isFile());
        assertEquals(1, told[0]);
        // The save counter starts from an unset preference, so one OK click leaves it at 1.
        assertEquals(1, PreferenceUtils.getPrefInt("pref_key_set_background_times", 0));
        assertEquals("Lock screen background saved", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void okBeforeTheLargeImageIsReadyShowsTheLoadingToastAndStays() {
        // Both image URLs point at a file the server does not have, so the large image never
        // finishes loading.
        String missing = TestSupport.setting(R.string.picargo_url) + "/large/missing.png";
        Picargo broken = GlobalConfig.getGson().fromJson("{\"image\":{\"middle\":\"" + missing
                + "\",\"large\":\"" + missing + "\"},\"width\":3,\"height\":2,\"color\":\"#000000\"}", Picargo.class);
        PreviewBgActivity preview = open(new Intent().putExtra("key_bg_info", broken));

        preview.findViewById(R.id.btn_ok).performClick();

        assertEquals("The picture is still loading, please wait", ShadowToast.getTextOfLatestToast());
        // Without a loaded large image, OK shows the toast and the preview stays open.
        assertFalse(preview.isFinishing());
    }

    @Test
    public void fullScreenHidesTheStatusBarAndWithoutItTheStatusBarIsTranslucent() {
        int flags = open(new Intent().putExtra("key_bg_info", first)).getWindow().getAttributes().flags;
        // With the preference unset, the preview opens full screen.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        PreferenceUtils.setPrefBoolean("pref_key_full_screen", false);
        flags = open(new Intent().putExtra("key_bg_info", first)).getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // With full screen off, the status bar is translucent instead of hidden.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
    }

    @Test
    public void cancelCloses() {
        PreviewBgActivity preview = open(new Intent().putExtra("key_bg_info", first));
        preview.findViewById(R.id.btn_cancel).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void theListFormOpensAtItsPositionAndLoadsThatPage() {
        ArrayList<Picargo> infos = new ArrayList<>(TestSupport.page(1).subList(0, 3));
        // In the list form, position 2 of three pictures picks the last one.
        PreviewBgActivity preview = open(new Intent().putExtra("key_bg_infos", infos).putExtra("key_bg_info_position", 2));
        ViewPager pager = (ViewPager) preview.findViewById(R.id.viewPager);

        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getCurrentItem());
        // The last child of the pager is taken as the page for position 2, the one whose large
        // image must load.
        waitForLargeImage(pager.getChildAt(pager.getChildCount() - 1));
    }

    @Test
    public void thePathFormShowsTheFileAndOkSavesIt() throws Exception {
        File picked = new File(GlobalConfig.getContext().getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 40×60 PNG is written so the path form has a file it can decode.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreviewBgActivity preview = open(new Intent().putExtra("key_path", picked.getPath()));
        waitForLargeImage(preview.findViewById(R.id.container));

        preview.findViewById(R.id.btn_ok).performClick();

        assertTrue(new File(GlobalConfig.getContext().getCacheDir(), "background.jpg").isFile());
        assertTrue(preview.isFinishing());
    }
}
