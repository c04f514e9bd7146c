/*
 * Builds a MeegaDialog around the big-heart layout, with the app name in its title. It has a rate
 * button that opens this package's store page and a share button that shares the app with the
 * given message. Both buttons dismiss the dialog and log a click event. The rate click uses the
 * same event name as RateActivity's button, so the two prompts count together. The dialog is built
 * once in the constructor; show() displays it and logs a show event each time it is called.
 */
package com.lantarix.meegasdk.core.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lantarix.meegasdk.core.R;
import com.lantarix.meegasdk.core.log.LogDog;
import com.lantarix.meegasdk.core.util.AppUtils;
import com.lantarix.meegasdk.core.util.ShareAppUtils;

public class LikeDialog {

    private Activity mActivity;

    private MeegaDialog mDialog;

    public LikeDialog(Activity activity, final String shareMessage) {
        mActivity = activity;

        // Inflated with no parent so the builder can later add it to the dialog's custom panel.
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.like_layout_big_heart, null);
        TextView titleText = (TextView) view.findViewById(R.id.text_title);
        titleText.setText(mActivity.getString(R.string.like_title, AppUtils.getApplicationName(mActivity)));

        mDialog = new MeegaDialog.Builder(mActivity)
                .setView(view)
                .setPositiveButton(R.drawable.ic_dialog_star, R.string.like_rate_us, new MeegaDialog.OnClickListener() {
                    @Override
                    public void onClick(MeegaDialog dialog, View clickedView) {
                        // The store is opened before dismissing, and the toast is posted on the
                        // layout view while it is still attached, so it still shows two seconds
                        // later.
                        AppUtils.launchPlay(mActivity, mActivity.getPackageName());

                        // Posted on the inflated layout, not the dialog, and scheduled before
                        // dismiss() below.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity, R.string.like_toast_instruction, Toast.LENGTH_LONG).show();
                            }
                        }, 2000);
                        dialog.dismiss();
                        LogDog.event("rate_dialog_btn_rate_click").log();
                    }
                })
                .setNeutralButton(R.drawable.ic_dialog_share, R.string.like_share, new MeegaDialog.OnClickListener() {
                    @Override
                    public void onClick(MeegaDialog dialog, View clickedView) {
                        // shareMessage is captured from the constructor argument, so it stays the
                        // same for the whole life of this dialog.
                        ShareAppUtils.shareApp(mActivity, shareMessage);
                        dialog.dismiss();
                        LogDog.event("like_dialog_btn_share_click").log();
                    }
                })
                .create();
    }

    public void show() {
        // The show event is logged after show() returns, so it is not logged if showing throws.
        mDialog.show();
        LogDog.event("like_dialog_show").log();
    }
}
