/*
 * Static helpers for converting density-independent units, checking the SDK level and running an
 * AsyncTask. Others detect the manufacturer and read status bar height, action bar height and
 * screen width.
 */
package com.lantarix.meegasdk.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;

public class CommonUtils {
    private CommonUtils() {

    }

    public static int dipsToPix(float dips) {
        // Uses the system display metrics rather than a context, and the cast truncates. At
        // density 2.625, 35dp gives 91.875, which becomes 91.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, Resources.getSystem().getDisplayMetrics());
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Execute Async Task using ThreadPoolExecutor if version is over honeycomb
     *
     * @param asyncTask
     */
    public static <Params, Progress, Result> void executeAsyncTask(
            AsyncTask<Params, Progress, Result> asyncTask,
            Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            asyncTask.execute(params);
    }

    /**
     * 是不是meizu手机.
     */
    public static boolean isMeizuPhone() {
        return Build.MANUFACTURER.equalsIgnoreCase("meizu");
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's dimension by name. An id of 0 means it was not found, and the
        // method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getActionBarHeight(Context context) {
        int height = 0;

        TypedValue tv = new TypedValue();
        // Returns 0 when the context's theme does not define actionBarSize.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize,
                tv, true)) {
            height = TypedValue.complexToDimensionPixelSize(tv.data, context
                    .getResources().getDisplayMetrics());
        }

        return height;
    }

    public static int getScreenWidth(Context context) {
        // This is the width in pixels for the current orientation, so it changes when the device
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

}
