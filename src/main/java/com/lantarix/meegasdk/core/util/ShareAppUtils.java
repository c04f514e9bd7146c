/*
 * Shares a text message through the system chooser, titled with the like_share string.
 */
package com.lantarix.meegasdk.core.util;

import android.app.Activity;
import android.content.Intent;

import com.lantarix.meegasdk.core.R;

public class ShareAppUtils {
    private ShareAppUtils() {

    }

    /**
     * Opens the share sheet with the message as plain text.
     */
    public static void shareApp(Activity activity, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The plain-text type lets any app that accepts text offer itself in the chooser.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.like_share)));
    }
}
