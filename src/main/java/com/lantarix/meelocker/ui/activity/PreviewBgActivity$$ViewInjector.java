/*
 * Binds PreviewBgActivity's views from the given source. The dock holder and the view pager go
 * into its fields, and the OK and cancel buttons call its ok and cancel methods. findRequiredView
 * fails with the quoted description when a view is missing. reset clears only the two fields and
 * leaves the click listeners on the views.
 */
package com.lantarix.meelocker.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.lantarix.meelocker.R;

public class PreviewBgActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final PreviewBgActivity targetContext, Object source) {
        targetContext.mDock = (FrameLayout) finder.findRequiredView(source, R.id.dockHolder, "field 'mDock'");
        targetContext.mViewPager = (ViewPager) finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
        finder.findRequiredView(source, R.id.btn_ok, "method 'ok'").setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                targetContext.ok();
            }
        });
        finder.findRequiredView(source, R.id.btn_cancel, "method 'cancel'").setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                targetContext.cancel();
            }
        });
    }

    public static void reset(PreviewBgActivity target) {
        target.mDock = null;
        target.mViewPager = null;
    }
}
