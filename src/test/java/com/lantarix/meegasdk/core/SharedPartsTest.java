/*
 * Robolectric tests of shared SDK parts that the app builds on: analytics forwarding, wallpaper
 * items sent through a Parcel, the saved background files and their observers, store URL building,
 * the bottom dialog builder, the state view, the tintable layout and the slow list adapter. Each
 * test drives one part through its public calls and checks the outcome with JUnit assertions. The
 * background and adapter tests use TestSupport.waitFor to run the main looper until delayed work
 * has happened. Observers registered through static helper methods are removed again before the
 * assertions run.
 */
package com.lantarix.meegasdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;
import com.lantarix.meegasdk.core.app.GlobalConfig;
import com.lantarix.meegasdk.core.log.LogDog;
import com.lantarix.meegasdk.core.ui.dialog.MeegaDialog;
import com.lantarix.meegasdk.core.util.AppUtils;
import com.lantarix.meegasdk.core.widget.CompatTintableBackgroundFrameLayout;
import com.lantarix.meegasdk.core.widget.StateView;
import com.lantarix.meegasdk.core.widget.recyclerview.BaseSlowAdapter;
import com.lantarix.meegasdk.core.widget.recyclerview.BaseViewHolder;
import com.lantarix.meegasdk.core.widget.recyclerview.SlowAdapterOnScrollListener;
import com.lantarix.meegasdk.picargo.Picargo;
import com.lantarix.meelocker.TestSupport;
import com.lantarix.meelocker.wallpaper.WallpaperHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

    @Test
    public void logDogHandsEventsAndUserPropertiesToTheApplicationsAmplitudeClient() {
        // Before any replacement, the logger's static client is the library's default instance,
        // read here by reflection from the field named sAmplitude.
        assertSame(Amplitude.getInstance(), ReflectionHelpers.getStaticField(LogDog.class, "sAmplitude"));
        List<String> logged = new ArrayList<>();
        // The anonymous client records each event as its name plus params and each identify as its
        // user property operations, so the list keeps the order in which LogDog calls it.
        LogDog.setAmplitude(new AmplitudeClient() {
            @Override
            public void logEvent(String name, JSONObject params) {
                logged.add(name + " " + params);
            }

            @Override
            public void identify(Identify identify) {
                logged.add(identify.getUserPropertiesOperations().toString());
            }
        });
        LogDog.event("bare").log();
        LogDog.event("shown").params("page", "2").log();
        LogDog.setUserProperty("theme", "dark");

        // The first entry is logged by setAmplitude itself, before any event of the test: an
        // identify that adds 1 to launch_time.
        assertEquals("{\"$add\":{\"launch_time\":1}}", logged.get(0));
        // An event logged without params reaches the client with null params, which string
        // concatenation prints as null.
        assertEquals("bare null", logged.get(1));
        assertEquals("shown {\"page\":\"2\"}", logged.get(2));
        // setUserProperty goes through identify as a $set operation, not as an event.
        assertEquals("{\"$set\":{\"theme\":\"dark\"}}", logged.get(3));
    }

    @Test
    public void aPicargoKeepsEveryFieldThroughAParcelAndGivesItsRatioAndPlaceholder() {
        // The JSON fills every field, so the Gson tree comparison below fails if the parcel drops
        // or mixes up any of them.
        String json = "{\"id\":7,\"categories\":[\"sea\",\"sky\"],\"image\":{\"middle\":\"m\",\"large\":\"l\"},"
                + "\"author\":{\"name\":\"Ann\",\"link\":\"a\"},\"width\":4,\"height\":6,\"color\":\"#102030\","
                + "\"sourceName\":\"s\",\"sourceLink\":\"k\"}";
        Picargo picargo = GlobalConfig.getGson().fromJson(json, Picargo.class);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(picargo, 0);
        parcel.setDataPosition(0);
        // setDataPosition(0) rewinds the parcel between the write and the read; without it the
        // read would start after the written data.
        Picargo copy = parcel.readParcelable(Picargo.class.getClassLoader());

        assertEquals(GlobalConfig.getGson().toJsonTree(picargo), GlobalConfig.getGson().toJsonTree(copy));
        // The ratio 1.5 matches height 6 divided by width 4, and the placeholder is a
        // ColorDrawable of the item's colour.
        assertEquals(1.5f, copy.getRatio(), 0f);
        assertEquals(Color.parseColor("#102030"), ((ColorDrawable) copy.getPlaceholder()).getColor());

        // an item without its size and colour keeps the defaults
        Picargo bare = GlobalConfig.getGson().fromJson("{\"id\":8}", Picargo.class);
        // With no width or height the ratio is 2/3, and with no colour the placeholder uses a
        // fixed default colour.
        assertEquals(2f / 3, bare.getRatio(), 0f);
        assertEquals(Color.parseColor("#3d3d3d"), ((ColorDrawable) bare.getPlaceholder()).getColor());
    }

    @Test
    public void theLauncherBackgroundFallsBackToTheLockScreensAndOnlyWallpaperObserversHearOfASave() throws Exception {
        // Before any save, the launcher lookup gives null.
        assertNull(WallpaperHelper.getBackgroundPath(false));
        int[] told = {0, 0};
        Observer wallpaper = (o, arg) -> told[0]++;
        Observer launcher = (o, arg) -> told[1]++;
        WallpaperHelper.addWallpaperObserver(wallpaper);
        WallpaperHelper.addLauncherObserver(launcher);
        // This 2 by 2 save succeeds and writes the lock screen file checked below.
        WallpaperHelper.saveBackground(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // a picture that the JPEG encoder refuses, wider than its 65,500 px, leaves the saved one
        assertFalse(WallpaperHelper.saveBackground(Bitmap.createBitmap(70000, 1, Bitmap.Config.ARGB_8888)));
        // Both observers are removed before the checks, because they were registered through
        // static methods and would otherwise stay registered for later calls.
        WallpaperHelper.removeWallpaperObserver(wallpaper);
        WallpaperHelper.removeLauncherObserver(launcher);

        File cache = GlobalConfig.getContext().getCacheDir();
        // With no launcher file, the launcher lookup falls back to the lock screen's
        // background.jpg in the cache dir.
        assertEquals(new File(cache, "background.jpg").getPath(), WallpaperHelper.getBackgroundPath(false));
        // Decoding the lock screen file gives width 2, so the failed 70000 px save left the
        // earlier picture in place.
        assertEquals(2, BitmapFactory.decodeFile(WallpaperHelper.getBackgroundPath(true)).getWidth());
        // createNewFile returns true only when the file did not exist, which shows that no save
        // wrote the launcher file; an empty file is enough for the lookup below.
        assertTrue(new File(cache, "launcher_background.jpg").createNewFile());
        // Once launcher_background.jpg exists, it wins over the lock screen file.
        assertEquals(new File(cache, "launcher_background.jpg").getPath(), WallpaperHelper.getBackgroundPath(false));
        // Of the two saves, exactly one reached the wallpaper observer, and none reached the
        // launcher observer.
        assertEquals(1, told[0]);
        assertEquals(0, told[1]);
    }

    @Test
    public void thePlayUrlLeavesEmptyCampaignValuesOut() {
        // Medium, term and content are empty or null and do not appear, while the given source and
        // campaign follow the package id in the query.
        assertEquals("https://play.google.com/store/apps/details?id=a.b&utm_source=more&utm_campaign=c",
                new AppUtils.PlayUrlBuilder().packageName("a.b").utm_source("more").utm_medium("").utm_term(null)
                        .utm_content("").utm_campaign("c").build());
    }

    @Test
    public void theDialogBuilderResolvesIdsSkipsButtonsWithoutADrawableAndSitsAtTheBottom() {
        // setTitle and the buttons take resource ids, which the builder resolves against the
        // activity.
        MeegaDialog dialog = new MeegaDialog.Builder(Robolectric.setupActivity(android.app.Activity.class))
                .setTitle(R.drawable.ic_dialog_star, R.string.yes)
                .setPositiveButton(R.drawable.ic_dialog_confirm, R.string.yes, (d, v) -> { })
                .setNegativeButton(null, R.string.no, (d, v) -> { })
                .show();

        // R.string.yes resolves to Yes in the title text.
        assertEquals("Yes", ((android.widget.TextView) dialog.findViewById(R.id.titleMessage)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.positiveButton).getVisibility());
        // The negative button was given a null drawable, so it is hidden instead of being shown
        // without an icon.
        assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
        // No custom view was set, so the custom panel stays gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.customPanel).getVisibility());
        // The window sits at the bottom of the screen and spans its full width.
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
    }

    @Test
    public void theStateViewShowsTheChildOfEachStateAndTellsItsListenerOfChangesOnly() {
        StateView stateView = new StateView(RuntimeEnvironment.getApplication());
        // Each child gets the id of a state constant, and that id is how StateView picks the child
        // to show; the error child is the third one added, at index 2.
        for (int id : new int[]{StateView.STATE_NORMAL, StateView.STATE_PROGRESS, StateView.STATE_ERROR}) {
            View child = new View(RuntimeEnvironment.getApplication());
            child.setId(id);
            stateView.addView(child);
        }
        List<Integer> told = new ArrayList<>();
        stateView.setOnStateChangeListener(told::add);

        // Setting the same state twice notifies the listener only once.
        stateView.setState(StateView.STATE_ERROR);
        stateView.setState(StateView.STATE_ERROR);
        assertEquals(2, stateView.getDisplayedChild());
        // STATE_EMPTY has no child with its id, so the shown child stays at index 2 while getState
        // already reports the new state.
        stateView.setState(StateView.STATE_EMPTY);
        assertEquals(2, stateView.getDisplayedChild());
        assertEquals(StateView.STATE_EMPTY, stateView.getState());
        // The two notifications are error and empty; the repeated error was not passed on.
        assertEquals(2, told.size());
    }

    @Test
    public void theTintableFrameLayoutTintsItsBackgroundThroughTheHelper() {
        CompatTintableBackgroundFrameLayout layout = new CompatTintableBackgroundFrameLayout(RuntimeEnvironment.getApplication());
        // A plain white background gives the tint something to apply to.
        layout.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        ColorStateList red = ColorStateList.valueOf(Color.RED);
        layout.setSupportBackgroundTintList(red);
        layout.setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);

        assertSame(red, layout.getSupportBackgroundTintList());
        assertEquals(PorterDuff.Mode.MULTIPLY, layout.getSupportBackgroundTintMode());
        // The background carries a colour filter after tinting, which is the check that the tint
        // took effect.
        assertTrue(layout.getBackground().getColorFilter() != null);
    }

    @Test
    public void theSlowAdapterIsBusyWhileTheListMovesAndPostBindsItsRows500MsAfterItRests() {
        List<BaseViewHolder> postBound = new ArrayList<>();
        BaseSlowAdapter adapter = new BaseSlowAdapter() {
            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(new FrameLayout(parent.getContext()));
            }

            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
                holder.itemView.setMinimumHeight(10);
            }

            @Override
            public int getItemCount() {
                return 3;
            }

            @Override
            public void onPostBindViewHolder(BaseViewHolder holder) {
                postBound.add(holder);
            }
        };
        android.app.Activity activity = Robolectric.setupActivity(android.app.Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The RecyclerView lays out its rows on the main looper, so the test waits until all three
        // rows that getItemCount reports are attached.
        TestSupport.waitFor("the rows", () -> list.getChildCount() == 3);
        // The listener is an anonymous subclass with no overrides and is called directly, without
        // being attached to the list.
        SlowAdapterOnScrollListener listener = new SlowAdapterOnScrollListener(adapter) {
        };

        // A drag marks the adapter busy at once.
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING);
        assertTrue(adapter.mListBusy);
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        // Settling right after idle, before 500 ms have passed, keeps the list busy: after 600 ms
        // of looper time no row has been post-bound.
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_SETTLING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(adapter.mListBusy);
        assertTrue(postBound.isEmpty());

        // A final idle with no further movement lets the delay run out; waitFor steps the clock in
        // 10 ms increments until the post-binds arrive.
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        TestSupport.waitFor("half a second", () -> !postBound.isEmpty());
        assertFalse(adapter.mListBusy);
        // The busy flag is cleared and there are three post-binds, one per laid-out row.
        assertEquals(3, postBound.size());
    }
}
