/*
 * Runs the replacement lock screen in the background. On creation it starts the keyguard manager,
 * listens for screen on and off, turns off the system keyguard and starts a poller that checks the
 * foreground app every two seconds. Screen events, and a start intent carrying
 * key_show_immediately, show the lock only while the phone reports an idle call state. The poller
 * hides the lock when the foreground app changes to one other than this app or the default
 * launcher. START_STICKY and the restart in onDestroy keep the service running while the keyguard
 * preference stays on.
 */
package com.lantarix.meelocker.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lantarix.meegasdk.core.app.GlobalConfig;
import com.lantarix.meegasdk.core.util.CommonUtils;
import com.lantarix.meegasdk.core.util.LauncherUtils;
import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meelocker.keyguard.KeyguardManager;

import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class KeyguardService extends Service {

    /**
     * The one poller held by this instance; it is replaced in onCreate and stopped in onDestroy.
     */
    private CheckAppTask checkTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        KeyguardManager.start();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // The second setPriority call replaces the first, so the filter ends with priority 999.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.setPriority(999);

        registerReceiver(screenReceiver, filter);
        KeyguardManager.disableSystemKeyguard();

        // A poller this instance already holds is stopped before it is replaced, so only one timer
        // polls.
        if (checkTask != null) {
            checkTask.stop();
        }
        checkTask = new CheckAppTask();
        checkTask.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver and the poller are this instance's own; a restarted service has its own.
        unregisterReceiver(screenReceiver);
        if (checkTask != null) {
            checkTask.stop();
        }

        // While the keyguard stays enabled, destruction restarts the service at once and the lock
        // stays up.
        boolean enabledKeyguard = PreferenceUtils.getPrefBoolean("pref_key_enable_keyguard", true);
        if (enabledKeyguard) {
            KeyguardManager.startKeyguardService();
        } else {
            // The lock itself is torn down only when the user has turned the keyguard off.
            KeyguardManager.dismissKeyguard();
            KeyguardManager.reenableSystemKeyguard();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as the system passes when it recreates a sticky service, keeps the
        // service running without showing the lock.
        if (intent != null && intent.getBooleanExtra("key_show_immediately", false)) {
            showKeyguardIfNotInCall();
        }
        return START_STICKY;
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen on and screen off both lead to the same call-state check and show.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                showKeyguardIfNotInCall();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                showKeyguardIfNotInCall();
            }
        }
    };

    private static void showKeyguardIfNotInCall() {
        TelephonyManager telephonyManager = (TelephonyManager) GlobalConfig.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and off-hook states skip the show; only CALL_STATE_IDLE puts the lock up.
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            KeyguardManager.showKeyguard();
        }
    }

    /**
     * Polls the foreground package on its own Timer thread; the task both owns the Timer and is
     * the work scheduled on it.
     */
    private class CheckAppTask extends TimerTask {
        private Timer timer;
        /**
         * Package seen on the previous poll; it is null until a query first returns a package.
         */
        private String foregroundPackage;
        private final ActivityManager activityManager = (ActivityManager) GlobalConfig.getContext().getSystemService(Context.ACTIVITY_SERVICE);

        public CheckAppTask() {
        }

        public final synchronized void start() {
            // This first query only records the current package, since there is no earlier one to
            // compare with, so starting never hides the lock.
            updateForeground();

            if (timer == null) {
                timer = new Timer("CheckAppTask");
                // Fires at once and then every 2000 ms on the timer thread; synchronized keeps
                // those runs from overlapping start and stop.
                timer.scheduleAtFixedRate(this, 0, 2000);
            }
        }

        public final synchronized void stop() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        // Hides the keyguard when another app, other than this one or the launcher, comes to the foreground.
        private synchronized void updateForeground() {
            String lastForegroundPackage = foregroundPackage;
            foregroundPackage = queryForegroundPackage();
            // Example: previous com.a, now com.b, which is neither this app nor the default
            // launcher, so the lock is hidden. A null result after a non-null one also counts as a
            // change and hides it, unless the launcher lookup also gives null.
            if (lastForegroundPackage != null &&
                    !TextUtils.equals(lastForegroundPackage, foregroundPackage)) {
                if (!TextUtils.equals(foregroundPackage, GlobalConfig.getContext().getPackageName())) {

                    if (!TextUtils.equals(foregroundPackage, LauncherUtils.getDefaultLauncher(GlobalConfig.getContext()))) {
                        KeyguardManager.hideKeyguard();
                    }
                }
            }
        }

        @Override
        public void run() {
            updateForeground();
        }

        private String queryForegroundPackage() {
            try {
                if (!CommonUtils.hasLollipop()) {
                    // Before Lollipop, the base package of the single most recent task is taken as
                    // the foreground app.
                    List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(1, 0);
                    return (recentTasks == null || recentTasks.isEmpty()) ? null : recentTasks.get(0).baseIntent.getComponent().getPackageName();
                } else {
                    // From Lollipop on, usage stats for the last day are read. The package with
                    // the latest last-used time counts as foreground. Without usage access the
                    // list comes back empty and the result is null.
                    UsageStatsManager usage = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                    long currentTime = System.currentTimeMillis();
                    // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day, which fits in an int.
                    List<UsageStats> stats = usage.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - 1000 * 60 * 60 * 24, currentTime);
                    if (stats != null) {
                        SortedMap<Long, UsageStats> statsByLastUsed = new TreeMap<Long, UsageStats>();
                        for (UsageStats usageStats : stats) {
                            // Keyed by last-used time, so of two packages with the same time only
                            // the later one in the list is kept; lastKey gives the most recent.
                            statsByLastUsed.put(usageStats.getLastTimeUsed(), usageStats);
                        }
                        return statsByLastUsed.isEmpty() ? null : statsByLastUsed.get(statsByLastUsed.lastKey()).getPackageName();
                    }
                }
            } catch (AssertionError e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
