/*
 * Static helpers for working with packages: checking whether a package is installed, opening an
 * app or its store page, and reading this app's name and version. launchApp falls back to
 * launchPlay when no launch intent exists. launchPlay prefers the Play Store app and otherwise
 * opens the web store page that PlayUrlBuilder builds.
 */
package com.lantarix.meegasdk.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class AppUtils {
    private AppUtils() {

    }

    /**
     * The lookup throwing NameNotFoundException is the only way "not installed" is detected.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // The returned PackageInfo is discarded; only whether the lookup succeeds matters.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static void launchPlay(Context context, String packageName) {
        String url = "market://details?id=" + packageName;
        Intent tryPlay = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        boolean marketFound = false;

        // This lists every activity that can handle the market URI, and the loop below keeps only
        // the Play Store package.
        List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(tryPlay, 0);
        for (ResolveInfo otherApp : otherApps) {
            // The first activity from the Play Store package wins and the loop breaks. Other
            // handlers of the market scheme are never used.
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // make sure it does NOT open in the stack of your activity,
                // reparent the task if needed, and if Google Play was already
                // open in a search result, still go to the requested app page
                tryPlay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // make sure only the app Play opens
                tryPlay.setComponent(componentName);
                // this initiates opening the Google Play app using the componentName
                context.startActivity(tryPlay);
                // Setting this skips the browser fallback, which runs only when no Play Store
                // activity was found.
                marketFound = true;
                break;
            }
        }
        // if Google Play not found on device
        if (!marketFound) {
            // open with default internet browser
            Intent tryWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(getPlayUrl(packageName)));
            // Callers may pass an application context, as the Play path above allows.
            tryWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The web URL has the package as its id query parameter, built by getPlayUrl.
            context.startActivity(tryWeb);
        }

    }

    public static void launchApp(Context context, String packageName) {
        // This is null when the package is not installed or has no launcher activity, and then the
        // store page opens instead.
        Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (i != null) {
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // setFlags replaces any flags already on the launch intent with NEW_TASK, which lets a
            // non-activity context start it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            launchPlay(context, packageName);
        }
    }

    public static String getPlayUrl(String packageName) {
        // Builds the web store details URL with only the id parameter set, and no utm values.
        return new PlayUrlBuilder()
                .packageName(packageName)
                .build();
    }

    public static int getVersionCode(Context context) {
        PackageInfo pInfo;
        // Stays -1 when the package lookup fails.
        int versionCode = -1;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label was given as literal text, so nonLocalizedLabel is used;
        // otherwise the string resource is resolved.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static String getVersionName(Context context) {
        PackageInfo pInfo;
        // Stays an empty string when the package lookup fails.
        String version = "";
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Parameters are appended in call order, and each utm setter skips null or empty values, so
     * unset ones are left out. Calling packageName twice appends two id parameters. build does not
     * reset the builder.
     */
    public static final class PlayUrlBuilder {
        private Uri.Builder builder;

        public PlayUrlBuilder() {
            builder = new Uri.Builder()
                    .scheme("https")
                    .authority("play.google.com")
                    .path("/store/apps/details");
        }

        public final PlayUrlBuilder packageName(String packageName) {
            builder.appendQueryParameter("id", packageName);
            return this;
        }

        public final PlayUrlBuilder utm_source(String source) {
            if (!TextUtils.isEmpty(source)) {
                builder.appendQueryParameter("utm_source", source);
            }
            return this;
        }

        public final PlayUrlBuilder utm_medium(String medium) {
            if (!TextUtils.isEmpty(medium)) {
                builder.appendQueryParameter("utm_medium", medium);
            }
            return this;
        }

        public final PlayUrlBuilder utm_term(String term) {
            if (!TextUtils.isEmpty(term)) {
                builder.appendQueryParameter("utm_term", term);
            }
            return this;
        }

        public final PlayUrlBuilder utm_content(String content) {
            if (!TextUtils.isEmpty(content)) {
                builder.appendQueryParameter("utm_content", content);
            }
            return this;
        }

        public final PlayUrlBuilder utm_campaign(String campaign) {
            if (!TextUtils.isEmpty(campaign)) {
                builder.appendQueryParameter("utm_campaign", campaign);
            }
            return this;
        }

        public final String build() {
            return builder.toString();
        }
    }

}
