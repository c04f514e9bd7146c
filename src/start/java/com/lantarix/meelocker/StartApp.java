package com.lantarix.meelocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start command (not a test): starts the stub servers, launches the launcher activity under
 * Robolectric as the host, follows it to the screen a user lands on, prints that screen's texts and
 * saves a picture of it as target/start-screen.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Follows the launcher to the screen a user lands on, prints its visible texts and saves a
     * picture of it.
     */
    @Test
    public void start() throws Exception {
        TestSupport.startServers();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = launch(launch);
        Intent next;
        // An activity that finished itself while starting another is replaced by that one, hop by
        // hop, until one stays open or starts nothing more.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            // Skips what the system shows over the app, such as the permission request.
            if (next.getComponent() != null) {
                activity = launch(next);
            }
        }
        // Lets the screen load what it fetches from the servers, a second of the app's clock at most.
        long end = System.currentTimeMillis() + 1000;
        // waitFor moves the looper clock in 10 ms steps and sleeps as long, so about a second
        // passes on both clocks.
        TestSupport.waitFor("the screen", () -> System.currentTimeMillis() > end);

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(screen);
        File png = new File("target/start-screen.png");
        save(screen, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * The intent must name an explicit component whose class is an Activity; otherwise asSubclass
     * throws ClassCastException.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // A hidden or off-screen view is skipped together with all its children, since the return
        // comes before the recursion.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void save(View view, File file) throws IOException {
        // The view must be laid out first: createBitmap throws on a width or height of 0. The
        // target directory must exist, or FileOutputStream throws. PNG is lossless, so the quality
        // of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
