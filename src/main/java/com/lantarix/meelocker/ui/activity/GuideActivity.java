/*
 * Walks the user through four pager pages: a start page, turning off the system screen lock,
 * turning on usage access, and a ready page that launches the main screen after a delay. Pages 1
 * and 2 are confirmed when the activity resumes, by a yes/no dialog. Yes stores a preference and
 * moves on; no fades the skip button back in. The skip button moves one page on and fades itself
 * out. dialogPending allows only one question to be open at a time.
 */
package com.lantarix.meelocker.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.View;

import com.lantarix.meegasdk.core.ui.BaseActivity;
import com.lantarix.meegasdk.core.ui.BaseFragment;
import com.lantarix.meegasdk.core.ui.dialog.MeegaDialog;
import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.ui.fragment.fragment.ReadyFragment;
import com.lantarix.meelocker.ui.fragment.fragment.StartFragment;
import com.lantarix.meelocker.ui.fragment.fragment.TurnOffFragment;
import com.lantarix.meelocker.ui.fragment.fragment.TurnOnFragment;
import com.lantarix.meelocker.ui.widget.viewpager.ViewPager;

public class GuideActivity extends BaseActivity {

    private GuidePageAdapter pageAdapter;
    private ViewPager viewPager;

    View skipButton;
    /**
     * Set just before a question dialog is built, and cleared by either button or by
     * questionClosed.
     */
    private boolean dialogPending;
    // However the question closes, by an answer or by Back, a later resume asks again.
    private final DialogInterface.OnDismissListener questionClosed = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            dialogPending = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        skipButton = findViewById(R.id.skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping from page 0 lands on page 1, whose question is asked only on the next
                // resume, not here.
                goToPage(viewPager.getCurrentItem() + 1);
                // The fade lasts 300 ms, and the button becomes GONE only when it ends, so it
                // keeps its place in the layout during the fade.
                skipButton.animate().alpha(0F).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        skipButton.setVisibility(View.GONE);
                    }
                }).start();
            }
        });

        pageAdapter = new GuidePageAdapter(getFragmentManager());
        viewPager.setAdapter(pageAdapter);
        viewPager.slowScroll();

        // goToPage moves only when the index differs, so on a pager already at 0 this call does
        // nothing.
        goToPage(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The question depends on the current page: page 1 asks about the system screen lock, page
        // 2 about usage access, and pages 0 and 3 ask nothing.
        if (viewPager.getCurrentItem() == 1) {
            // A question still on screen is not asked a second time.
            if (!dialogPending) {
                dialogPending = true;
                new MeegaDialog.Builder(GuideActivity.this)
                        .setTitle(R.drawable.ic_dialog_content_setting,"Have You Turned off System Screenlock?").setPositiveButton(R.drawable.ic_dialog_confirm, R.string.yes, new MeegaDialog.OnClickListener() {
                            @Override
                            public void onClick(MeegaDialog dialog, View view) {
                                dialog.dismiss();
                                dialogPending = false;
                                // Yes records pref_key_select_none and moves to page 2, whose own
                                // question waits for the next resume.
                                PreferenceUtils.setPrefBoolean("pref_key_select_none", true);
                                goToPage(2);
                            }
                        }).setNegativeButton(R.drawable.ic_dialog_cancel, R.string.no, new MeegaDialog.OnClickListener() {
                    @Override
                    public void onClick(MeegaDialog dialog, View view) {
                        dialog.dismiss();
                        dialogPending = false;
                        skipButton.setVisibility(View.VISIBLE);
                        // Alpha is reset to 0 so the button fades in from invisible.
                        // setListener(null) drops the GONE-at-end listener that the skip click
                        // left on the button's animator.
                        skipButton.setAlpha(0F);
                        skipButton.animate().alpha(1F).setDuration(300).setListener(null).start();
                    }
                }).show().setOnDismissListener(questionClosed);
            }
        } else if (viewPager.getCurrentItem() == 2) {
            if (!dialogPending) {
                dialogPending = true;
                new MeegaDialog.Builder(GuideActivity.this)
                        .setTitle(R.drawable.ic_dialog_content_setting, "Have You Turned On Usage Access Permissions?").setPositiveButton(R.drawable.ic_dialog_confirm, R.string.yes, new MeegaDialog.OnClickListener() {
                            @Override
                            public void onClick(MeegaDialog dialog, View view) {
                                dialog.dismiss();
                                dialogPending = false;

                                // Yes turns on pref_key_enable_keyguard, the value the receiver
                                // and the keyguard service read, and moves to the ready page.
                                PreferenceUtils.setPrefBoolean("pref_key_enable_keyguard", true);
                                goToPage(3);
                            }
                        }).setNegativeButton(R.drawable.ic_dialog_cancel, R.string.no, new MeegaDialog.OnClickListener() {
                    @Override
                    public void onClick(MeegaDialog dialog, View view) {
                        dialog.dismiss();
                        dialogPending = false;
                        skipButton.setVisibility(View.VISIBLE);
                        skipButton.setAlpha(0F);
                        skipButton.animate().alpha(1F).setDuration(300).setListener(null).start();
                    }
                }).show().setOnDismissListener(questionClosed);
            }
        }
    }

    /**
     * Animates to index only when it differs from the current page. Only a move to page 3 through
     * this method starts the ready fragment's delayed launch of the main screen.
     */
    public final void goToPage(int index) {
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
            if (index == 3) {
                pageAdapter.getReadyFragment().startMainActivityDelayed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page; it leaves the activity only from page 0, and does
        // nothing on page 3, whose launch of the main screen is under way.
        if (viewPager.getCurrentItem() > 0 && viewPager.getCurrentItem() < 3) {
            // Example: on page 2, Back shows page 1, and that page's question appears only on a
            // later resume.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else if (viewPager.getCurrentItem() != 3) {
            super.onBackPressed();
        }
    }

    /**
     * Creates all four fragments up front and hands them out by position. FragmentPagerAdapter
     * calls getItem only for a page whose fragment is not already in the fragment manager.
     */
    private class GuidePageAdapter extends FragmentPagerAdapter {

        private StartFragment startFragment;
        private TurnOffFragment turnOffFragment;
        private TurnOnFragment turnOnFragment;
        private ReadyFragment readyFragment;

        public GuidePageAdapter(FragmentManager fm) {
            super(fm);

            startFragment = new StartFragment();
            turnOffFragment = new TurnOffFragment();
            turnOnFragment = new TurnOnFragment();
            readyFragment = new ReadyFragment();
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;

            // A position outside 0 to 3 returns null; getCount of 4 keeps the pager in that range.
            switch (position) {
                case 0:
                    fragment = startFragment;
                    break;
                case 1:
                    fragment = turnOffFragment;
                    break;
                case 2:
                    fragment = turnOnFragment;
                    break;
                case 3:
                    fragment = readyFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        public final ReadyFragment getReadyFragment() {
            return readyFragment;
        }
    }
}
