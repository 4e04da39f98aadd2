/*
 * Uploads statistics on a schedule, using an AlarmManager alarm that fires a broadcast about every
 * twelve hours. A receiver listens for that broadcast and for connectivity changes. It uploads at
 * once when the network is available; otherwise it stores a flag in SharedPreferences and uploads
 * on the next connectivity broadcast that reports a connection. The last upload time is also
 * stored, so an early alarm only reschedules for the time that remains. startUploadStatisticData
 * arms the first alarm, and each doAutoUpload call arms the next one.
 */
package com.pellanex.goweather.statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.pellanex.goweather.service.HttpConn;

public class ScheduleTaskHandle {
    private AlarmManager mAlarmManager = null;
    private Context mContext = null;
    private static ScheduleTaskHandle mScheduleTaskHandle = null;
    /**
     * 12 * 3600 * 1000 = 43,200,000 ms, which is twelve hours and fits in an int.
     */
    private static final int AUTOUPLOAD_INTERVAL = 12 * 3600 * 1000;

    public final static String SHAREDPREFERENCES_SCHEDULE = "schedule_task";
    public final static String SHAREDPREFERENCES_UPLOAD_KEY = "upload";
    public final static String SHAREDPREFERENCES_UPLOAD_TIME_KEY = "upload_time";
    public final static String ACTION_UPLOAD_STATISTIC = "com.pellanex.goweather.ACTION_UPLOAD_STATISTIC";

    private BroadcastReceiver mStatisticReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_UPLOAD_STATISTIC)) {
                if (HttpConn.checkNetwork(context)) {
                    doAutoUpload();
                } else {
                    // No alarm is armed on this path. The chain resumes only when a later
                    // connectivity broadcast reaches doAutoUpload.
                    setNeedToUploadWhenNetWorked(true);
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // EXTRA_NO_CONNECTIVITY defaults to false, so a connectivity broadcast without
                // that extra counts as connected.
                boolean noConnectivity = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (isNeedToUploadWhenNetWorked() && !noConnectivity) {
                    doAutoUpload();
                    setNeedToUploadWhenNetWorked(false);
                }
            }

        }
    };

    private ScheduleTaskHandle(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPLOAD_STATISTIC);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The constructor runs only through getInstance, so the receiver is registered once, on
        // the Context from the first call.
        mContext.registerReceiver(mStatisticReceiver, filter);

    }

    public static synchronized ScheduleTaskHandle getInstance(Context context) {
        if (mScheduleTaskHandle == null) {
            mScheduleTaskHandle = new ScheduleTaskHandle(context);
        }
        return mScheduleTaskHandle;
    }

    public void startUploadStatisticData() {
        scheduleNextUpload(AUTOUPLOAD_INTERVAL);
    }

    public void startUploadStatisticData(long time) {
        scheduleNextUpload(time);
    }

    private boolean isNeedToUploadWhenNetWorked() {
        SharedPreferences settings = mContext.getSharedPreferences(SHAREDPREFERENCES_SCHEDULE, 0);
        boolean rs = false;
        if (settings != null) {
            rs = settings.getBoolean(SHAREDPREFERENCES_UPLOAD_KEY, false);
        }

        return rs;
    }

    private void setNeedToUploadWhenNetWorked(boolean isNeed) {
        SharedPreferences settings = mContext.getSharedPreferences(SHAREDPREFERENCES_SCHEDULE, 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(SHAREDPREFERENCES_UPLOAD_KEY, isNeed);
            editor.commit();
        }
    }

    private long getLastUploadTime() {
        long lastUploadTime = 0;
        SharedPreferences settings = mContext.getSharedPreferences(SHAREDPREFERENCES_SCHEDULE, 0);
        if (settings != null) {
            lastUploadTime = settings.getLong(SHAREDPREFERENCES_UPLOAD_TIME_KEY, 0);
        }

        return lastUploadTime;
    }

    private void setLastUploadTime(long time) {
        SharedPreferences settings = mContext.getSharedPreferences(SHAREDPREFERENCES_SCHEDULE, 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(SHAREDPREFERENCES_UPLOAD_TIME_KEY, time);
            editor.commit();
        }
    }

    private void doAutoUpload() {
        long delay = AUTOUPLOAD_INTERVAL;
        long now = System.currentTimeMillis();
        long lastUploadTime = getLastUploadTime();
        // Example: if the last upload was three hours ago, now - last is 10,800,000, below the
        // interval. The delay is then 43,200,000 - 10,800,000 = 32,400,000 ms (nine hours) and
        // nothing is sent. A stored time of zero, or a clock that has moved back, falls through to
        // the else branch and uploads at once.
        if (lastUploadTime != 0 && (now - lastUploadTime) < AUTOUPLOAD_INTERVAL
                && (now - lastUploadTime) > 0) {
            delay = (AUTOUPLOAD_INTERVAL - (now - lastUploadTime));
        } else {
            ScheduleManager.getInstance(mContext).startUploadData();
            // The time is recorded when the upload is started, not when the POST succeeds, because
            // the send runs on another thread.
            setLastUploadTime(now);
        }
        scheduleNextUpload(delay);
    }

    private void scheduleNextUpload(long delay) {
        long triggerTime = System.currentTimeMillis() + delay;
        Intent intent = new Intent(ACTION_UPLOAD_STATISTIC);
        // The same action and request code 0 give a matching PendingIntent each time, so
        // AlarmManager.set replaces any pending alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }

}
