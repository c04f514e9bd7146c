/*
 * Exposes FragmentStatePagerAdapter.instantiateItem as a static call that returns the adapter's
 * item for a pager position.
 */
package com.lantarix.meelocker.util;

import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

public class ViewPagerUtils {
    public static Object instantiateItem(FragmentStatePagerAdapter adapter, ViewPager pager, int position){
        return adapter.instantiateItem(pager, position);
    }
}
