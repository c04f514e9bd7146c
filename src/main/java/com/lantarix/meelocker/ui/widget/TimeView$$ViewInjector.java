package com.lantarix.meelocker.ui.widget;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.lantarix.meelocker.R;

/**
 * Binds TimeView's clock fields from its inflated timeview layout; each id must be present or the
 * find call fails.
 */
public class TimeView$$ViewInjector {
    /**
     * source is the view searched for the ids. A missing id fails with the field name in the
     * message.
     */
    public static void inject(ButterKnife.Finder finder, TimeView target, Object source) {
        target.mHour = (TextView) finder.findRequiredView(source, R.id.text_hour, "field 'mHour'");
        target.mMinute = (TextView) finder.findRequiredView(source, R.id.text_minute, "field 'mMinute'");
        target.mTimeOfDay = (TextView) finder.findRequiredView(source, R.id.text_time_of_day, "field 'mTimeOfDay'");
        target.mDate = (TextView) finder.findRequiredView(source, R.id.text_date, "field 'mDate'");
    }

    /**
     * Clears the references so the views can be freed once the target no longer uses them.
     */
    public static void reset(TimeView target) {
        target.mHour = null;
        target.mMinute = null;
        target.mTimeOfDay = null;
        target.mDate = null;
    }
}
