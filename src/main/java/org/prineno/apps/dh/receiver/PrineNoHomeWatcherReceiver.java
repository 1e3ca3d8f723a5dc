/*
 * A single broadcast receiver that listens for close-system-dialogs broadcasts. On each one it
 * refreshes the launcher badge from the cached MessageBadge value. For the home-key reason it also
 * starts a thread that repeatedly sleeps backRunSeconds and then asks ActivityManager to kill the
 * app's background processes. getInstance must be called first because registration, the badge and
 * the thread all use the static context it stores; interrupted() ends the countdown.
 */
package org.prineno.apps.dh.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.prineno.apps.dh.core.PrineNoCache;

public class PrineNoHomeWatcherReceiver extends BroadcastReceiver {
    /**
     * Extra key and reason values compared in onReceive.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
    private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";

    private static final String LOG_TAG = "PrineNoHomeReceiver";
    private final String TAG = getClass().getName();
    /**
     * Overwritten by every getInstance call, so the last caller's context is used for registering,
     * unregistering, badges and killing.
     */
    private static Context context;
    private static PrineNoHomeWatcherReceiver mHomeKeyReceiver = new PrineNoHomeWatcherReceiver();
    private MonitorThread mThread = null;
    /**
     * Seconds; the default 300 makes each sleep 300000 ms.
     */
    private static long backRunSeconds = 300;//无操作退出app时间

    private PrineNoHomeWatcherReceiver() {
    }

    public static PrineNoHomeWatcherReceiver getInstance(Context contexts) {
        context = contexts;
        return mHomeKeyReceiver;
    }

    public void registerHomeKeyReceiver() {
        Log.i(LOG_TAG, "registerHomeKeyReceiver");
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registers the shared instance, so unregisterHomeKeyReceiver must use the same context;
        // Android throws IllegalArgumentException when unregistering a receiver that was not
        // registered.
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    public void unregisterHomeKeyReceiver() {
        Log.i(LOG_TAG, "unregisterHomeKeyReceiver");
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(LOG_TAG, "onReceive: action: " + action);
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            Log.i(LOG_TAG, "reason: " + reason);
            // The badge is refreshed for every reason, before the reason is checked.
            showMessageBadge();
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                Log.i(LOG_TAG, "homekey");
                // 按下home键后启动倒计时线程，超时后结束应用后台进程
                startMonitorThread();
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                // long press home key or activity switch
                Log.i(LOG_TAG, "long press home key or activity switch");
            } else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                // lock
                Log.i(LOG_TAG, "lock");
            } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                Log.i(LOG_TAG, "assist");
            }
        }
    }

    /**
     * Loops until interrupted, killing background processes every backRunSeconds; only an
     * interrupt ends it and clears mThread.
     */
    private class MonitorThread extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    // 开始计时，模拟倒计时操作
                    Log.i(LOG_TAG, "application is running back,where exit after " + backRunSeconds + " seconds......");
                    // An interrupt during the sleep jumps to the catch; an interrupt during the
                    // kill sets the flag, so the next sleep throws at once.
                    Thread.sleep(backRunSeconds * 1000);

                    Log.i(LOG_TAG, "application is running back and time up，where exit now......");
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Android only kills this package's processes that are in the background, and
                    // the call needs the KILL_BACKGROUND_PROCESSES permission.
                    am.killBackgroundProcesses(context.getPackageName());
                }
            } catch (InterruptedException e) {
                // 应用在倒计时期间恢复运行，停止计时
                Log.i(LOG_TAG, "application is activate, thread stop......");
                // Clearing the field lets startMonitorThread create a fresh thread on the next
                // home press.
                mThread = null;
            }
        }
    }

    /**
     * Does nothing when no countdown is running.
     */
    public void interrupted() {
        if (mThread != null) {
            // mThread is cleared by the thread itself, not here, so a home press before the catch
            // runs still sees a thread and starts none.
            mThread.interrupt();
            Log.i(LOG_TAG, "application is activate, go to interrupt thread......");
        }
    }

    private void startMonitorThread() {
        // At most one countdown runs, so repeated home presses do not restart the timer.
        if (mThread == null) {
            Log.i(LOG_TAG, "Thread start........................................");
            mThread = new MonitorThread();
            mThread.start();
        }
    }

    private void showMessageBadge() {
        try {
            // A null or empty value counts as zero; a non-numeric value throws
            // NumberFormatException, which the catch logs, leaving the badge unchanged.
            String MessageBadge = PrineNoCache.getInstance().getAppGlobalValue("MessageBadge", "$session");
            String manufacturer = Build.BRAND.toUpperCase();
            int mCount = 0;
            if (MessageBadge != null && MessageBadge.length() > 0) {
                mCount = Integer.parseInt(MessageBadge);
            }
            // For example, "3" shows a badge of 3, while zero or a negative count removes the
            // badge.
            if(mCount > 0){
                ShortcutBadger.applyCount(context, mCount);
            }else{
                ShortcutBadger.removeCount(context);
            }


            if ("HONOR".equals(manufacturer)) {
            } else if ("HUAWEI".equals(manufacturer)) {
            } else if ("SAMSUNG".equals(manufacturer)) {
            } else if ("OPPO".equals(manufacturer)) {

            } else if ("VIVO".equals(manufacturer)) {
            } else if ("XIAOMI".equals(manufacturer)) {
            } else if ("MEIZU".equals(manufacturer)) {
            } else if ("LETV".equals(manufacturer)) {
            } else if ("NUBIA".equals(manufacturer)) {
            } else if ("ZTE".equals(manufacturer)) {
            }

        } catch (Exception e) {
            // Any failure while reading the count or updating the badge is only logged, so
            // onReceive continues.
            Log.e(TAG, "showMessageBadge: ", e);
        }
    }
}
