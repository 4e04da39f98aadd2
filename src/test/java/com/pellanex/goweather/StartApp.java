package com.pellanex.goweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.pellanex.goweather.data.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start command (README): starts the app under Robolectric through its manifest and prints what it did.
 * Not part of the test run (its name matches no test pattern): mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Crash handler: " + Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            System.out.println("Alarm at " + new java.util.Date(a.triggerAtTime) + ": "
                    + shadowOf(a.operation).getSavedIntent());
        }
        Global.loadSetting(app);
        System.out.println("Weather host: " + Global.strServerHost + ", cities: " + Global.loadCityList(app));
    }
}
