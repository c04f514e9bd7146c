/*
 * A support-library pager that ignores swipe gestures while swipeEnabled is false, and can slow
 * its page animations. Both constructors call initScroller. That method uses reflection to put a
 * ViewPagerScroller, built with the parent's own interpolator, in place of the parent's private
 * scroller. slowScroll passes the request on to that scroller, but only if the swap worked.
 */
package com.lantarix.meelocker.ui.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class ViewPager extends android.support.v4.view.ViewPager {
    private ViewPagerScroller scroller = null;
    private boolean swipeEnabled;

    public ViewPager(Context context) {
        super(context);
        this.initScroller();
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initScroller();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here keeps the pager from taking over touches, so they still reach child
        // views.
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false turns down the gesture, so dragging never pages.
        if (swipeEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    // Replaces the support ViewPager's private scroller so the scroll duration can be stretched.
    private void initScroller() {
        // If either field lookup or the set fails, the exception is swallowed. The scroller stays
        // null and the stock scroller stays in use.
        try {
            Field scrollerField = android.support.v4.view.ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            Field interpolatorField = android.support.v4.view.ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            // sInterpolator is static, so it is read with a null instance.
            scroller = new ViewPagerScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
        }
    }

    public final void slowScroll() {
        // The scroller is null here when the reflection in initScroller failed.
        if (this.scroller != null) {
            this.scroller.slowScroll();
        }
    }
}
