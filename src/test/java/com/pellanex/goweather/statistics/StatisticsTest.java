/*
 * Checks the statistics upload that StatusBarService schedules. Creating the service sets an
 * upload alarm 12 hours out. Firing it posts the stored click count to the test server and resets
 * the count to 0. Firing it again before 12 hours have passed only moves the alarm to the end of
 * that period. Firing it while offline holds the post until a connectivity broadcast arrives. The
 * server's "posts" and "sum" counters are read first and compared as differences, because they may
 * already hold values from other runs.
 */
package com.pellanex.goweather.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.pellanex.goweather.StatusBarService;
import com.pellanex.goweather.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

/** The statistics upload StatusBarService schedules every 12 hours. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * One hour in milliseconds; 3600 × 1000L is computed in long.
     */
    private static final long HOUR = 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void setUp() throws Exception {
        // Aligns Robolectric's SystemClock with the JVM wall clock, so times the code derives
        // match the `now` the test reads.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        TestServer.start();
        // the singletons outlive a test's application; start each test as a fresh process would
        for (Class<?> c : new Class<?>[]{ScheduleTaskHandle.class, ScheduleManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    private void clicks(int n) {
        // The upload sends this stored click count, so the test sets it directly in the same
        // preferences file.
        app.getSharedPreferences("statisticsData", 0).edit().putInt("elite_click", n).commit();
    }

    /**
     * Writes the time the scheduler compares against when deciding whether 12 hours have passed
     * since the last upload.
     */
    private void lastUpload(long time) {
        app.getSharedPreferences(ScheduleTaskHandle.SHAREDPREFERENCES_SCHEDULE, 0).edit()
                .putLong(ScheduleTaskHandle.SHAREDPREFERENCES_UPLOAD_TIME_KEY, time).commit();
    }

    private ShadowAlarmManager.ScheduledAlarm uploadAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // The upload alarm is told apart from any other by the action of the intent inside its
            // PendingIntent.
            if (ScheduleTaskHandle.ACTION_UPLOAD_STATISTIC.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        throw new AssertionError("no upload alarm");
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm a) throws Exception {
        // Sends the alarm's PendingIntent and idles the main looper so the resulting broadcast is
        // handled before returning.
        a.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject stats() throws Exception {
        return new JSONObject(TestServer.get("/stats"));
    }

    /** Waits until the server has counted the given number of posts. */
    private static JSONObject awaitPosts(long posts) throws Exception {
        JSONObject s = stats();
        // Polls at most 200 times, 50 ms apart (about 10 s), because the post finishes off the
        // main thread. The last reading is returned even when it is short, so the caller's
        // assertEquals shows the real count.
        for (int i = 0; i < 200 && s.getLong("posts") < posts; i++) {
            Thread.sleep(50);
            s = stats();
        }
        return s;
    }

    @Test
    public void clicksArePostedEveryTwelveHours() throws Exception {
        JSONObject before = stats();
        long posts = before.getLong("posts"), sum = before.getLong("sum");
        clicks(3);
        Robolectric.buildService(StatusBarService.class).create();
        long now = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = uploadAlarm();
        // Expected trigger is now + 12 h, within one minute.
        assertTrue(Math.abs(alarm.triggerAtTime - (now + 12 * HOUR)) < 60000);

        fire(alarm);
        JSONObject after = awaitPosts(posts + 1);
        assertEquals(posts + 1, after.getLong("posts"));
        assertEquals(sum + 3, after.getLong("sum"));
        // The default of -1 separates a removed key from a count that was reset to 0.
        assertEquals(0, app.getSharedPreferences("statisticsData", 0).getInt("elite_click", -1));

        // fired again when the last upload is an hour old: no upload, the next try when the 12 hours are over
        clicks(2);
        // Last upload was an hour ago, so 11 hours remain; the rescheduled alarm should sit at now
        // + 11 h.
        lastUpload(now - HOUR);
        fire(uploadAlarm());
        assertTrue(Math.abs(uploadAlarm().triggerAtTime - (now + 11 * HOUR)) < 60000);

        // due, but offline: the upload waits for the network to come back
        lastUpload(now - 13 * HOUR);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        fire(uploadAlarm());
        // Gives a wrongly started upload time to land; the count must still be posts + 1.
        Thread.sleep(300);
        assertEquals(posts + 1, stats().getLong("posts"));
        shadowOf(cm).setActiveNetworkInfo(online);
        // The connectivity broadcast releases the held upload. The expected sum is +5: 3 clicks
        // from the first post plus the 2 still pending.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        after = awaitPosts(posts + 2);
        assertEquals(posts + 2, after.getLong("posts"));
        assertEquals(sum + 5, after.getLong("sum"));
    }
}
