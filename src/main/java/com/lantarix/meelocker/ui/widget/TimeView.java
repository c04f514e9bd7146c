/*
 * Shows the current hour, minute, weekday with date and a time-of-day label, refreshed on attach
 * and on each minute tick. The tick receiver is registered in onAttachedToWindow and unregistered
 * in onDetachedFromWindow, so attach and detach must come in pairs. updateTime reads the 24-hour
 * preference anew each time and fills all four text views from one reused Calendar.
 */
package com.lantarix.meelocker.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lantarix.meegasdk.core.app.GlobalConfig;
import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meelocker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeView extends FrameLayout {

    /**
     * Resolved once when the class loads, through the global context, so a later change of
     * language does not update these labels.
     */
    private static final String beforeDawnText = GlobalConfig.getContext().getResources().getString(R.string.before_dawn);
    private static final String morningText = GlobalConfig.getContext().getResources().getString(R.string.morning);
    private static final String afternoonText = GlobalConfig.getContext().getResources().getString(R.string.afternoon);
    private static final String eveningText = GlobalConfig.getContext().getResources().getString(R.string.evening);

    @InjectView(R.id.text_hour)
    TextView mHour;
    @InjectView(R.id.text_minute)
    TextView mMinute;
    @InjectView(R.id.text_time_of_day)
    TextView mTimeOfDay;
    @InjectView(R.id.text_date)
    TextView mDate;

    /**
     * Reused by every updateTime call; only its time is reset each time.
     */
    Calendar calendar = Calendar.getInstance();

    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    public TimeView(Context context) {
        this(context, null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.timeview, this);
        // Must follow the inflation, so the four injected fields find their views in the timeview
        // layout.
        ButterKnife.inject(this, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        // ACTION_TIME_TICK is sent once a minute; this filter holds no other action, so a manual
        // change of time or time zone shows only at the next tick.
        filter.addAction(Intent.ACTION_TIME_TICK);
        getContext().registerReceiver(timeChangeReceiver, filter);
        // An immediate refresh, so the view is right without waiting up to a minute for the first
        // tick.
        updateTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(timeChangeReceiver);
    }

    private void updateTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The preference defaults to true; "HH" gives 00 to 23 and "h" gives 1 to 12 without a
        // leading zero, so 14:05 shows 14 or 2.
        mHour.setText(formatDate(PreferenceUtils.getPrefBoolean("pref_key_24_hours", true) ? "HH" : "h", calendar.getTime()));
        mMinute.setText(formatDate("mm", calendar.getTime()));
        // The weekday's full name in the device language, then two-digit month and day joined by a
        // dot.
        mDate.setText(formatDate("EEEE MM.dd", calendar.getTime()));
        mTimeOfDay.setText(calculateTimeOfDay(calendar.getTimeInMillis()));
    }

    /**
     * Each period includes its upper bound: exactly 6:00:00.000 gives the before-dawn text, one
     * millisecond later gives morning, 0:30 is before dawn and 18:30 is evening.
     */
    private String calculateTimeOfDay(long timeInMillis) {
        // Period boundaries at 6:00, 12:00 and 18:00 on the given day
        Calendar dawn = Calendar.getInstance();
        dawn.setTimeInMillis(timeInMillis);
        dawn.set(Calendar.SECOND, 0);
        dawn.set(Calendar.MILLISECOND, 0);
        dawn.set(Calendar.MINUTE, 0);
        dawn.set(Calendar.HOUR_OF_DAY, 6);
        long dawnInMillis = dawn.getTimeInMillis();

        dawn.set(Calendar.HOUR_OF_DAY, 12);
        long noonInMillis = dawn.getTimeInMillis();

        dawn.set(Calendar.HOUR_OF_DAY, 18);
        long afternoonInMillis = dawn.getTimeInMillis();

        if (timeInMillis <= dawnInMillis) {
            return beforeDawnText;
        } else if (timeInMillis > dawnInMillis && timeInMillis <= noonInMillis) {
            return morningText;
        } else if (timeInMillis > noonInMillis && timeInMillis <= afternoonInMillis) {
            return afternoonText;
        } else {
            return eveningText;
        }
    }

    /**
     * A new formatter per call, in the device locale, which sets the language of names such as the
     * weekday.
     */
    private static String formatDate(String format, Date date) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }
}
