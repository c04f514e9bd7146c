/*
 * A Scroller that multiplies each requested duration by a factor. The factor is 1.0 until
 * slowScroll sets it to 3.0 for every later scroll.
 */
package com.lantarix.meelocker.ui.widget.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ViewPagerScroller extends Scroller {
    private double scrollFactor;

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.scrollFactor = 1.0;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // For example, a 250 ms request becomes 750 ms after slowScroll. The int cast drops any
        // fraction.
        super.startScroll(startX, startY, dx, dy, (int) (duration * this.scrollFactor));
    }

    public final void slowScroll() {
        this.scrollFactor = 3.0;
    }
}
