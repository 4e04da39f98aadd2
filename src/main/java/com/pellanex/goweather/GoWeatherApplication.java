/*
 * At process start, installs crash reporting and then schedules up to two alarms that start
 * StatusBarService with a guide extra. The first fires a day from now unless default preferences
 * already record the guide notification as shown. The second fires at a fixed moment, but only
 * while that moment is still in the future.
 */
package com.pellanex.goweather;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.evrotia.core.util.CrashReport;
import com.pellanex.goweather.service.WeatherEXNotifyService;

public class GoWeatherApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        new CrashReport().start(this);
        //set up the guide notification
        schduleGuideNotification();
    }
    
    /**
     * Separate request codes keep the two PendingIntents distinct although they wrap the same
     * intent, so FLAG_UPDATE_CURRENT cannot merge them into one alarm.
     */
    private static final int REQUEST_CODE_NOTIFICATION = 16;
    private static final int REQUEST_CODE_NOTIFICATION_AFTER_UPDATE = 32;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int.
     */
    private static final int TIME_INTERVAL_NOTIFICATION = 24 * 60 * 60 * 1000; //one day
    //set up alarm
    private void schduleGuideNotification() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        //notify about one day later if the guide notification has not been shown yet
        long nextTime = System.currentTimeMillis() + TIME_INTERVAL_NOTIFICATION;
        Intent intent = new Intent(this ,StatusBarService.class);
        intent.putExtra("goweatherex_guide", "guide");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean hasShownNotification = sp.getBoolean("guide_notify_shown", false);
        if(!hasShownNotification) {
            PendingIntent pi = PendingIntent.getService(this, REQUEST_CODE_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT );
            am.set(AlarmManager.RTC_WAKEUP, nextTime, pi);
        }
        //also notify at the fixed update time while it is still ahead
        Time time = new Time();
        time.setToNow();
        Time updateTime = new Time();
        updateTime.set(0, 0, 22, 30, 3, 2013);
        // A result below 0 means now is before the fixed moment; once that moment has passed, no
        // second alarm is set.
        if (Time.compare(time, updateTime) < 0) {
            PendingIntent pi = PendingIntent.getService(this, REQUEST_CODE_NOTIFICATION_AFTER_UPDATE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.RTC_WAKEUP, updateTime.toMillis(true), pi);
        }
    }

    private void startNotifyService() {
        Intent service = new Intent(this, WeatherEXNotifyService.class);
        startService(service);
    }
}
