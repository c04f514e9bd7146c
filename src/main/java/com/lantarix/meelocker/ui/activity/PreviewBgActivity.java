/*
 * Shows one or more wallpapers full screen, with OK and cancel buttons, even over the lock screen.
 * The starting intent picks the mode: a file path or a single Picargo adds one PreviewBgFragment
 * to the container, while a list of Picargo with a start position fills a view pager with
 * fragments built per page. getCurrentFragment returns the fragment in view. OK asks it to apply
 * or set the wallpaper and closes the screen on success.
 */
package com.lantarix.meelocker.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lantarix.meegasdk.core.ui.BaseActivity;
import com.lantarix.meegasdk.core.util.CommonUtils;
import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meegasdk.picargo.Picargo;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.app.GlobalConfig;
import com.lantarix.meelocker.ui.fragment.PreviewBgFragment;
import com.lantarix.meelocker.util.ViewPagerUtils;

import java.util.ArrayList;

public class PreviewBgActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.inject through the injector class, which writes the field directly and
     * so needs it non-private.
     */
    @InjectView(R.id.dockHolder)
    FrameLayout mDock;
    @InjectView(R.id.viewPager)
    ViewPager mViewPager;

    private PagerAdapter pagerAdapter;

    private String path;
    private Picargo bgInfo;

    private PreviewBgFragment previewFragment;

    private ArrayList<Picargo> bgInfos;
    private int position;

    public static void startWithPath(Activity context, String path) {
        Intent intent = new Intent(context, PreviewBgActivity.class);
        intent.putExtra("key_path", path);
        context.startActivity(intent);
    }

    public static void startWithInfo(Activity context, Picargo bgInfo) {
        Intent intent = new Intent(context, PreviewBgActivity.class);
        intent.putExtra("key_bg_info", bgInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_bg);
        ButterKnife.inject(this);
        // Only the locker variant shows the dock; both other branches hide it.
        if (GlobalConfig.isLockerApp()) {
            mDock.setVisibility(View.VISIBLE);
        } else {
            if (GlobalConfig.isFeatureEnabled()) {
                mDock.setVisibility(View.GONE);
            } else {
                mDock.setVisibility(View.GONE);
            }
        }

        boolean fullScreen = PreferenceUtils.getPrefBoolean("pref_key_full_screen", true);
        boolean translucentStatus = PreferenceUtils.getPrefBoolean("pref_key_translucent_status", true);

        // The window dismisses a non-secure keyguard and shows over a locked screen, so the
        // preview can open above the lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Full screen wins over the translucent status bar, which is used only on KitKat or later
        // with full screen off. Both preferences default to true, so by default the window is full
        // screen.
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (CommonUtils.hasKitkat() && translucentStatus) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Each starter puts in one extra, so its intent carries a bundle; keys it lacks read as
        // null, and the position reads as 0.
        Bundle bundle = getIntent().getExtras();
        path = bundle.getString("key_path");
        bgInfo = (Picargo) bundle.get("key_bg_info");

        bgInfos = (ArrayList<Picargo>) bundle.get("key_bg_infos");
        position = bundle.getInt("key_bg_info_position");

        // Path is checked before bgInfo and bgInfo before bgInfos, so a path wins when more than
        // one is present.
        if (path != null) {
            previewFragment = PreviewBgFragment.newInstance(path);
            getFragmentManager().beginTransaction().add(R.id.container, previewFragment).commit();
        } else if (bgInfo != null) {
            previewFragment = PreviewBgFragment.newInstance(bgInfo);
            getFragmentManager().beginTransaction().add(R.id.container, previewFragment).commit();
        } else if (bgInfos != null) {
            pagerAdapter = new PagerAdapter(getFragmentManager());
            mViewPager.setVisibility(View.VISIBLE);
            mViewPager.setAdapter(pagerAdapter);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The index is stored before getCurrentFragment, which reads it, so the large
                    // image loads for the page just selected.
                    PreviewBgActivity.this.position = position;

                    PreviewBgFragment fragment = getCurrentFragment();
                    if (fragment != null) {
                        fragment.loadLargeImage();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Jumps without animation to the requested start index, then loads that page, because
            // onPageSelected may not fire for the initial item; a page whose view is not made yet
            // loads when it is.
            mViewPager.setCurrentItem(position, false);

            PreviewBgFragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.loadLargeImage();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive sticky hides the navigation bar again after a swipe reveals it; the flags are
        // reapplied on every resume, as leaving the window can clear them.
        if (CommonUtils.hasKitkat()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private PreviewBgFragment getCurrentFragment() {
        // In single mode the added fragment is returned. In pager mode the fragment at position
        // comes from the adapter through ViewPagerUtils, so pagerAdapter is read only when
        // previewFragment is null.
        if (previewFragment != null) {
            return previewFragment;
        } else {
            return (PreviewBgFragment) ViewPagerUtils.instantiateItem(pagerAdapter, mViewPager, position);
        }
    }

    @OnClick(R.id.btn_ok)
    void ok() {
        // The locker variant applies the wallpaper and closes only on success. The other two
        // branches are the same: they set the wallpaper, then either show the success toast and
        // close, or show the loading toast and stay open.
        if (GlobalConfig.isLockerApp()) {
            PreviewBgFragment fragment = getCurrentFragment();
            boolean ok = fragment.applyWallpaper();

            if (ok) {
                finish();
            }
        } else {
            if (GlobalConfig.isFeatureEnabled()) {
                PreviewBgFragment fragment = getCurrentFragment();
                boolean ok = fragment.setWallpaper();
                if (ok) {
                    Toast.makeText(this, R.string.preview_wallpaper_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, R.string.preview_loading, Toast.LENGTH_SHORT).show();
                }
            } else {
                PreviewBgFragment fragment = getCurrentFragment();
                boolean ok = fragment.setWallpaper();
                if (ok) {
                    Toast.makeText(this, R.string.preview_wallpaper_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, R.string.preview_loading, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @OnClick(R.id.btn_cancel)
    void cancel() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * FragmentStatePagerAdapter keeps only the saved state of pages it drops, so getItem builds a
     * fresh fragment each time a page is needed.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position runs from 0 to bgInfos.size() - 1, matching getCount.
            return PreviewBgFragment.newInstance(bgInfos.get(position));
        }

        @Override
        public int getCount() {
            return bgInfos.size();
        }
    }
}
