/*
 * Thin helpers over the support library's runtime permission check and request.
 */
package com.lantarix.meegasdk.core.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    private PermissionUtils() {

    }

    /**
     * True only when every one of the permissions is granted.
     */
    public static boolean checkSelfPermission(Activity activity, String[] permissions) {
        // An empty array passes, since no permission is left ungranted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        // The answer arrives in the activity's onRequestPermissionsResult with the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
