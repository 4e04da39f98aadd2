/*
 * Drives the Weather EX recommendation service through one full cycle. Creating the service posts
 * notification 99, whose tap opens a download link through ACTION_VIEW, and schedules a check
 * alarm about three days ahead. A second creation inside that window posts nothing. Replaying the
 * alarm's broadcast after the saved check time is pulled back posts again. Once the EX package is
 * installed, the same broadcast posts nothing. No clock is advanced: the test rewrites the stored
 * check time, so it relies on the service comparing that time with System.currentTimeMillis.
 */
package com.pellanex.goweather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pellanex.goweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The Weather EX recommendation, every three days while EX is absent. */
@RunWith(RobolectricTestRunner.class)
public class WeatherEXNotifyServiceTest {
    /**
     * 3 × 24 × 3600 × 1000 = 259,200,000 ms; the long factor at the end makes the last
     * multiplication run in long.
     */
    private static final long THREE_DAYS = 3 * 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** The service's clock is the JVM's: the time it saved for its next check is moved to now. */
    private void threeDaysLater() {
        // Storing a time one millisecond in the past makes the next check already due. commit
        // writes synchronously, so the service sees the value on the very next broadcast.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("key_go_weather_ex_check", System.currentTimeMillis() - 1).commit();
    }

    @Test
    public void recommendsExEveryThreeDaysWhileItIsAbsent() {
        long t0 = System.currentTimeMillis();
        Robolectric.buildService(WeatherEXNotifyService.class).create();
        Notification n = shadowOf(nm).getNotification(99);
        assertEquals(R.layout.notify_weatherex_recommend, n.contentView.getLayoutId());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://203.0.113.10/download/goweatherex_206.apk", open.getDataString()); // no market app
        // Other alarms may be scheduled as well, so the check alarm is picked out by the action of
        // the intent its PendingIntent carries; get throws if there is none.
        ScheduledAlarm next = shadowOf(am).getScheduledAlarms().stream().filter(a -> "com.pellanex.goweather.ACTION_CHECK_GOWEATHER_EX"
                .equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get();
        // The five-second margin absorbs the gap between t0 and the moment the service reads its
        // own clock.
        assertTrue(Math.abs(t0 + THREE_DAYS - next.triggerAtTime) < 5000);
        // The alarm's intent is kept so that later steps can fire the check by hand as a plain
        // broadcast.
        Intent check = shadowOf(next.operation).getSavedIntent();

        nm.cancelAll(); // dismissed; the process is restarted within the three days
        Robolectric.buildService(WeatherEXNotifyService.class).create();
        assertNull(shadowOf(nm).getNotification(99));

        threeDaysLater();
        app.sendBroadcast(check); // the check alarm goes off
        // Broadcasts are delivered on the main looper, so it must be idled before the notification
        // can exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(nm).getNotification(99) != null);

        nm.cancelAll();
        PackageInfo ex = new PackageInfo();
        ex.packageName = "com.gau.go.launcherex.gowidget.weatherwidget";
        shadowOf(app.getPackageManager()).installPackage(ex);
        threeDaysLater();
        app.sendBroadcast(check);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(99));
    }
}
