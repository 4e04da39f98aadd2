/*
 * Robolectric tests that drive the application object and the Global helper through real calls,
 * then read back what those calls left behind: scheduled alarms, file permissions, preferences,
 * the stored city list, a crash report with its notification, and an analytics log. Global keeps
 * its state in static fields, so tests set or reset those fields by reflection before relying on
 * them. The last test also uses the TestServer and MainScreen helpers to launch the main activity
 * and drive its menu.
 */
package com.pellanex.goweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;


import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.ui.ContextMenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;

/** S1-S5: the Application's start, settings, the city list, crash reports and analytics. */
@RunWith(RobolectricTestRunner.class)
public class StartAndDataTest {

    /**
     * The cast only succeeds if the manifest's application class is GoWeatherApplication;
     * Robolectric supplies a new instance for each test.
     */
    private final GoWeatherApplication app = (GoWeatherApplication) RuntimeEnvironment.getApplication();

    @Before
    public void ownFilesDir() {
        ReflectionHelpers.setStaticField(Global.class, "strPrivateDir", null); // each test has its own files dir
    }

    @Test
    public void startSetsGuideAlarmUntilGuideShown() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the host's clock starts in 1970
        // Robolectric already ran onCreate when it set up the application, so alarms from that run
        // are cleared first and the count of one below comes only from this call.
        cancelAll(am);
        app.onCreate();
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(StatusBarService.class.getName(), intent.getComponent().getClassName());
        assertEquals("guide", intent.getStringExtra("goweatherex_guide"));
        // The trigger must lie more than 82,800,000 ms (23 hours) after the current time.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 23 * 3600 * 1000L);

        cancelAll(am);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("guide_notify_shown", true).commit();
        // With the flag stored, a second onCreate must schedule nothing.
        app.onCreate();
        assertNull(shadowOf(am).getNextScheduledAlarm());
    }

    /**
     * Cancels each alarm the shadow records by its PendingIntent, leaving the manager with none.
     */
    private static void cancelAll(AlarmManager am) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            am.cancel(a.operation);
        }
    }

    @Test
    public void firstInitLeavesTheFilesToTheApp() throws Exception {
        ReflectionHelpers.setStaticField(Global.class, "isFirst", true); // the process's first init
        Global.init(app, true);
        Path files = app.getFilesDir().toPath();
        // Polls up to 100 times at 50 ms, about five seconds in all, until the directory reads as
        // owner-only rwx; the assert after the loop checks the state it ends in.
        for (int i = 0; i < 100 && !Files.getPosixFilePermissions(files).equals(PosixFilePermissions.fromString("rwx------")); i++) {
            Thread.sleep(50); // chmod runs as a process of its own
        }
        assertEquals(PosixFilePermissions.fromString("rwx------"), Files.getPosixFilePermissions(files));
    }

    @Test
    public void settingsSavedThroughGlobalAreLoadedBack() {
        Global.saveStringSetting(app, "notice_lang", "de");
        Global.saveIntSetting(app, "some_int", 42);
        Global.saveBooleanSetting(app, "wg_enable", true);
        Global.bSettingAutoUpdate = false;
        Global.strServerHost = "127.0.0.1:8080";
        Global.saveSetting(app);

        // The in-memory values are overwritten after saving, so the asserts can only pass if
        // loadSetting restores them from storage.
        Global.bSettingAutoUpdate = true;
        Global.strServerHost = Global.SERVER_NAME;
        assertTrue(Global.loadSetting(app));
        assertFalse(Global.bSettingAutoUpdate);
        assertEquals("127.0.0.1:8080", Global.strServerHost);
        assertEquals("de", Global.loadStringSetting(app, "notice_lang", "en"));
        assertEquals(42, Global.loadIntSetting(app, "some_int", 0));
        assertTrue(Global.loadBooleanSetting(app, "wg_enable", false));
        // A key that was never saved yields the supplied default.
        assertEquals("x", Global.loadStringSetting(app, "missing", "x"));
    }

    @Test
    public void cityListIsLoadedBackWithItsIndexes() {
        // Loaded before the adds so the three cities take indexes 0, 1 and 2, which the default,
        // widget and notification indexes then point at.
        Global.loadCityList(app);
        Global.addCityToList(new City("London", "UKXX0085", 2, app), app);
        Global.addCityToList(new City("Paris", "FRXX0076", 2, app), app);
        Global.addCityToList(new City("Tokyo", "JAXX0085", 2, app), app);
        Global.setDefaultCityIdx(1, app);
        Global.setICurWidgetCity(app, 2);
        Global.setICurNotificationCity(app, 1);

        // A return of 0 is the result this reload must give, and the indexes set above must
        // survive it.
        assertEquals(0, Global.loadCityList(app));
        assertEquals(3, Global.getCityCount());
        assertEquals("FRXX0076", Global.getCity(1).getCode());
        assertEquals(1, Global.getDefaultCityIdx());
        assertEquals(2, Global.getICurWidgetCity(app));
        assertEquals(1, Global.getICurNotificationCity(app));
    }

    @Test
    public void uncaughtExceptionReachesCrashReport() throws Exception {
        final Throwable[] passedOn = new Throwable[1];
        // Installed before onCreate so the handler the app sets up has this one to pass the
        // exception on to after writing its report.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        app.onCreate();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        });
        worker.start();
        // join returns only after the worker has died, so the uncaught handler has already run on
        // that thread.
        worker.join();

        assertEquals("boom in worker", passedOn[0].getMessage());
        String report = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash_report.txt").toPath()));
        assertTrue(report.contains("IllegalStateException: boom in worker"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the crash.
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void analyticsEventsAreRecorded() throws Exception {
        TestServer.start();
        MainScreen.saveCities("London", "UKXX0085");
        WeatherApp main = MainScreen.launch(MainScreen.launcherIntent()).get();
        MainScreen.waitFor(main::isStarted);
        main.openOptionsMenu(); // the user chooses Add city in the main screen's menu
        // Gives the options menu time to appear before its grid is looked up.
        MainScreen.idle(1000);
        // Position 0 with WEATHER_ADD as the id is taken as the Add entry; the log line expected
        // has tab-separated key=value fields.
        MainScreen.menuGrid().performItemClick(null, 0, ContextMenuItem.WEATHER_ADD);
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "mobclick_events.log").toPath()));
        assertTrue(log.contains("event=MENU_CLICK\tlabel=Add"));
    }
}
