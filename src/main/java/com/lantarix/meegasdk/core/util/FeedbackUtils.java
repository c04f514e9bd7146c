/*
 * Opens an email composer prefilled with the app's name and version and the device's details, to
 * collect feedback. sendFeedbackMail builds the recipient and body and hands them to composeEmail.
 * composeEmail starts only an app that can handle mailto, and shows a toast when none exists.
 */
package com.lantarix.meegasdk.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.lantarix.meegasdk.core.R;

public class FeedbackUtils {
    private FeedbackUtils() {

    }

    public static void sendFeedbackMail(Activity activity) {
        Toast.makeText(activity, activity.getString(R.string.feedback_toast), Toast.LENGTH_SHORT).show();
        String appName = AppUtils.getApplicationName(activity);
        // The recipient is built from the app name in lower case with spaces turned into
        // underscores. For example, "My App" becomes "my_app".
        String mailTo = String.format("team+feedback_%s@mail.example", appName.toLowerCase().replaceAll(" ", "_"));
        StringBuilder body = new StringBuilder("");
        body.append("Hi Dev Team,\n");
        body.append("\n\n\n");
        body.append("---------------------");
        body.append("\nApp Name: ").append(appName);
        // This reads like "1.2(12)", or "(-1)" with an empty name when the package lookup fails.
        body.append("\nApp Version: ").append(AppUtils.getVersionName(activity)).append("(").append(AppUtils.getVersionCode(activity)).append(")");
        body.append("\nManufacturer: ").append(Build.MANUFACTURER);
        body.append("\nModel: ").append(Build.MODEL);
        body.append("\nAndroid Version: ").append(Build.VERSION.RELEASE).append("(").append(Build.VERSION.SDK_INT).append(")");
        composeEmail(activity,
                new String[]{mailTo},
                "Feedback", body.toString(), activity.getString(R.string.feedback_chooser_title));
    }

    private static void composeEmail(Activity activity, String[] addresses, String subject, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // A bare mailto URI limits matching apps to email clients, and the recipients go in
        // EXTRA_EMAIL.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        // Checking for a handler first avoids starting an intent that nothing can resolve.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            // The chooser is shown only when a title is supplied.
            if (TextUtils.isEmpty(title)) {
                activity.startActivity(intent);
            } else {
                activity.startActivity(Intent.createChooser(intent, title));
            }
        } else {
            Toast.makeText(activity, "Please install an email app to send feedback.", Toast.LENGTH_SHORT).show();
        }
    }

}
