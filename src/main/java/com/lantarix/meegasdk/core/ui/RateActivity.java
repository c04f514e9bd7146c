/*
 * Shows the rating prompt. It logs a show event, puts the app name in the title, makes part of the
 * message bold, then starts an intro animation. The rate button stores a has-rated flag in
 * preferences, opens the store page for this package, schedules an instruction toast for two
 * seconds later and finishes the activity. The animation runs in two stages: first a wiggle of the
 * "great" view, then, once it ends, the two star views animate together to their final states.
 */
package com.lantarix.meegasdk.core.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.lantarix.meegasdk.core.R;
import com.lantarix.meegasdk.core.app.GlobalConfig;
import com.lantarix.meegasdk.core.log.LogDog;
import com.lantarix.meegasdk.core.text.style.RobotoCondensedBoldTypefaceSpan;
import com.lantarix.meegasdk.core.util.AppUtils;
import com.lantarix.meegasdk.core.util.CommonUtils;
import com.lantarix.meegasdk.core.util.PreferenceUtils;

public class RateActivity extends BaseActivity {

    private View mStarImage;
    private View mLargeStarImage;
    private View mGreatView;
    private View mRateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged before the layout is set, so the show event is recorded even if the inflation or
        // view setup below fails.
        LogDog.event("rate_dialog_show").log();

        setContentView(R.layout.activity_rate);
        // Sets full screen width but only content height, whatever size the theme would otherwise
        // give the window.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mStarImage = findViewById(R.id.image_star);
        mLargeStarImage = findViewById(R.id.image_star_large);
        mGreatView = findViewById(R.id.image_great);
        mRateButton = findViewById(R.id.btn_rate);

        TextView titleText = (TextView) findViewById(R.id.text_title);
        titleText.setText(getString(R.string.rate_title, AppUtils.getApplicationName(this)));

        TextView messageText = (TextView) findViewById(R.id.text_message);
        SpannableStringBuilder spannable = new SpannableStringBuilder(getString(R.string.rate_message));
        // End index 10 is exclusive, so characters 1 to 9 are drawn bold. Because the indices are
        // fixed, rate_message must be at least 10 characters in every locale or setSpan throws.
        // EXCLUSIVE_INCLUSIVE means text typed at the span's end also becomes bold.
        spannable.setSpan(new RobotoCondensedBoldTypefaceSpan(), 1, 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        messageText.setText(spannable);

        mRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogDog.event("rate_dialog_btn_rate_click").log();
                // The flag is saved before the store is opened, so it is set even if the user
                // never finishes a rating there.
                PreferenceUtils.setPrefBoolean("pref_has_rated", true);
                AppUtils.launchPlay(RateActivity.this, getPackageName());
                // Posted on the button before finish(), while it is still attached. The 2000 ms
                // delay lets the store screen appear before the toast.
                mRateButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the application context, not this activity, because the activity
                        // has already finished when the toast runs.
                        Toast.makeText(GlobalConfig.getContext(), R.string.like_toast_instruction, Toast.LENGTH_LONG).show();
                    }
                }, 2000);
                finish();
            }
        });

        startAnimation();
    }

    /**
     * Timeline: a 400 ms lead-in, then the great view swings to -10°, +10°, -10° and +10° at 100
     * ms each, returns to 0 in 50 ms and holds for 100 ms, which is 950 ms in all. After that both
     * stars animate at the same time. Rotation turns around pivot Y = 200 px from the view's top.
     */
    private void startAnimation() {
        // adjust pivot point
        mGreatView.setPivotY(200);

        DecelerateInterpolator interpolator = new DecelerateInterpolator();

        // Adds only the 400 ms wait before the wiggle starts; the wiggle steps do not begin until
        // it ends.
        ObjectAnimator preAnimation = ObjectAnimator.ofFloat(this, "rotation", 0);
        preAnimation.setDuration(400);


        // Each animator has one value, so it starts from the rotation the previous step left
        // behind: 0→-10, -10→10, 10→-10, -10→10, then 10→0.
        ObjectAnimator rotateUp = ObjectAnimator.ofFloat(mGreatView, "rotation", -10);
        rotateUp.setInterpolator(interpolator);
        rotateUp.setDuration(100);

        ObjectAnimator rotateDown = ObjectAnimator.ofFloat(mGreatView, "rotation", 10);
        rotateDown.setInterpolator(interpolator);
        rotateDown.setDuration(100);

        ObjectAnimator rotateUp1 = ObjectAnimator.ofFloat(mGreatView, "rotation", -10);
        rotateUp1.setInterpolator(interpolator);
        rotateUp1.setDuration(100);

        ObjectAnimator rotateDown1 = ObjectAnimator.ofFloat(mGreatView, "rotation", 10);
        rotateDown1.setInterpolator(interpolator);
        rotateDown1.setDuration(100);

        ObjectAnimator rotateUp2 = ObjectAnimator.ofFloat(mGreatView, "rotation", 0);
        rotateUp2.setInterpolator(interpolator);
        rotateUp2.setDuration(50);

        // The rotation is already 0 by now, so this step only holds the view still for 100 ms
        // before the end listener runs.
        ObjectAnimator afterAnimation = ObjectAnimator.ofFloat(mGreatView, "rotation", 0);
        afterAnimation.setDuration(100);

        // playSequentially starts each animator only after the one before it ends, which gives the
        // alternating swing.
        AnimatorSet rotateSet = new AnimatorSet();
        rotateSet.playSequentially(preAnimation, rotateUp, rotateDown, rotateUp1, rotateDown1, rotateUp2, afterAnimation);
        rotateSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The small star goes from whatever alpha, scale and offset the layout gives it to
                // full opacity, scale 1 and its laid-out position, over 300 ms.
                AnimatorSet starSet = new AnimatorSet();
                starSet.playTogether(
                        ObjectAnimator.ofFloat(mStarImage, "alpha", 1f),
                        ObjectAnimator.ofFloat(mStarImage, "scaleX", 1.f),
                        ObjectAnimator.ofFloat(mStarImage, "scaleY", 1.f),
                        ObjectAnimator.ofFloat(mStarImage, "translationY", 0));
                starSet.setInterpolator(interpolator);
                starSet.setDuration(300);
                starSet.start();

                // The large star goes to 20% opacity, 1.76× scale and an upward offset of -50
                // passed through CommonUtils.dipsToPix, over 500 ms. It finishes 200 ms after the
                // small star.
                AnimatorSet largeStarSet = new AnimatorSet();
                largeStarSet.playTogether(
                        ObjectAnimator.ofFloat(mLargeStarImage, "alpha", 0.2f),
                        ObjectAnimator.ofFloat(mLargeStarImage, "scaleX", 1.76f),
                        ObjectAnimator.ofFloat(mLargeStarImage, "scaleY", 1.76f),
                        ObjectAnimator.ofFloat(mLargeStarImage, "translationY", CommonUtils.dipsToPix(-50)));

                largeStarSet.setInterpolator(interpolator);
                largeStarSet.setDuration(500);
                largeStarSet.start();
            }
        });
        rotateSet.start();
    }
}
