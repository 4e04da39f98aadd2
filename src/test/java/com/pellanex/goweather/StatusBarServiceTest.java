/*
 * Tests StatusBarService under Robolectric against the local weather server: the ongoing
 * notification, binder calls, minute ticks, the tomorrow alert, boot, the guide notification, my
 * location, locale change and skin or theme packages. setUp starts TestServer, zeroes the
 * service's static fields and Global's cached private directory by reflection, then reloads
 * settings and the city list. tearDown puts back the Global statics that tests change, so each
 * test starts as a new process would. Cities come from TestServer.addCity, which waits until each
 * city's weather file is complete, and startNotifying then creates the service with notifications
 * on for one list index. Results are read from the shadow NotificationManager and AlarmManager,
 * from the application's sent broadcasts and from files in the app's files directory.
 */
package com.pellanex.goweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** W7-W15: StatusBarService (notifications, binder, ticks, my location, locale, packages), boot, guide. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarServiceTest {

    /**
     * JUnit makes a new instance for each test, so these fields always refer to the application
     * Robolectric built for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void setUp() throws Exception {
        // Only the first call in the JVM launches the server process; later calls point
        // Global.strServerHost and the proxy properties at it again, after a previous test may
        // have changed them.
        TestServer.start();
        // the service keeps its state in static fields: a new process starts them afresh
        for (String f : new String[] {"lastMinute", "lastHour", "iRefreshCount", "ex_Num", "ex_type"}) {
            // setStaticField throws, failing the setup, if any of these names is not a static
            // field of StatusBarService.
            ReflectionHelpers.setStaticField(StatusBarService.class, f, 0);
        }
        ReflectionHelpers.setStaticField(StatusBarService.class, "favoriteCity", null);
        ReflectionHelpers.setStaticField(StatusBarService.class, "forceExit", false);
        ReflectionHelpers.setStaticField(Global.class, "strPrivateDir", null); // each test has its own files dir
        Global.bAutoCloseUpdate = false; // no low battery yet
        Global.setForceExit(false);
        // Runs after the reflection resets and the server start, so the settings and city list
        // come from this test's own files.
        Global.loadSetting(app);
        Global.loadCityList(app);
    }

    @After
    public void tearDown() throws Exception {
        // Global's statics outlive the test: leave them as a new process has them
        ReflectionHelpers.setStaticField(Global.class, "enableMyLocation", false);
        ReflectionHelpers.setStaticField(Global.class, "strPrivateDir", null); // the next test has another files dir
        // The minute-tick test lowers the duration to 2; this sets it back to 60 for the tests
        // that follow.
        Global.iSettingAutoUpdateDuration = 60;
    }

    /**
     * The notification city and the enable flag are saved before create, and the main looper is
     * idled after it, so the caller can read the notification as soon as this returns.
     */
    private ServiceController<StatusBarService> startNotifying(int cityIndex) {
        Global.setICurNotificationCity(app, cityIndex);
        Global.saveBooleanSetting(app, "bNotifacationEnable", true);
        ServiceController<StatusBarService> sc = Robolectric.buildService(StatusBarService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        return sc;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no notification has this id; otherwise the RemoteViews are inflated into a
     * real view so that the city-name text can be read.
     */
    private String notifiedCity(int id) {
        Notification n = shadowOf(nm).getNotification(id);
        return n == null ? null : text(n.contentView.apply(app, null), R.id.now_cityname);
    }

    /** Local time of today, as the host's clock (Time.setToNow) reads it. */
    private static long today(int hour, int minute, int second) {
        // Uses the JVM's default time zone and today's date; for example, today(10, 20, 30) is
        // 10:20:30.000 local time today.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The minute alarm fires: the host starts the service with the alarm's intent. */
    private void tick(ServiceController<StatusBarService> sc, long at) {
        // The assertion fails if the shadow clock refuses the new time, so each test passes its
        // ticks in increasing order.
        assertTrue(SystemClock.setCurrentTimeMillis(at));
        // A plain intent for the service, as the alarm carries, delivered with flags 0 and start
        // id 1; the idle then runs whatever the command posted.
        sc.withIntent(new Intent(app, StatusBarService.class)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches only an alarm set for exactly this millisecond whose PendingIntent targets
     * StatusBarService; for example, a tick at 10:20:30 should leave one at 10:21:00.000.
     */
    private boolean armedFor(long at) {
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (a.triggerAtTime == at && i.getComponent().getClassName().equals(StatusBarService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void ongoingNotificationShowsTheTemperatureOfItsCity() throws Exception {
        TestServer.addCity(app, "Paris", "FRXX0076");
        TestServer.addCity(app, "New York", "USNY0996");
        // Index 1 is New York, the second city added, so the notification follows the saved index
        // and not the list's first city.
        startNotifying(1);

        Notification n = shadowOf(nm).getNotification(0);
        assertEquals(R.drawable.notification_icon_h78_gray, n.icon);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View v = n.contentView.apply(app, null);
        assertEquals("New York", text(v, R.id.now_cityname));
        // The value is 78 followed by the Fahrenheit sign, as the server reports it for this city.
        assertEquals("78\u2109", text(v, R.id.now_degree));
        assertEquals("Cloudy", text(v, R.id.now_wtype));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(WeatherApp.class.getName(), open.getComponent().getClassName());
        // The content intent carries the city's list index as its action, "1" for the second city.
        assertEquals("1", open.getAction());
    }

    @Test
    public void binderCallsFromTheMainScreenReachTheService() throws Exception {
        TestServer.addCity(app, "New York", "USNY0996");
        TestServer.addCity(app, "Paris", "FRXX0076");
        ServiceController<StatusBarService> sc = startNotifying(0);
        assertEquals("New York", notifiedCity(0));

        // For a binder in the same process, asInterface returns the local stub, so the calls below
        // reach the service directly without IPC.
        IWeatherBinder binder = IWeatherBinder.Stub.asInterface(
                sc.get().onBind(new Intent("com.pellanex.goweather.IWeatherBinder")));
        binder.setCityCode("FRXX0076");
        binder.setCityName("Paris");
        binder.setCityType(2);
        // Idling runs whatever the binder calls posted to the main looper before notification 0 is
        // read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paris", notifiedCity(0));

        // There is no idle before the check, so stopNotification has already cancelled
        // notification 0 by the time it returns.
        binder.stopNotification();
        assertNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void minuteTickReArmsItsAlarmAndRefreshesStaleAndDueCities() throws Exception {
        TestServer.addCity(app, "New York", "USNY0996");
        // Set in Global and saved to settings before the service is created.
        Global.iSettingAutoUpdateDuration = 2;
        Global.saveSetting(app);
        ServiceController<StatusBarService> sc = startNotifying(0);
        // Writing a City built from only its name and code replaces the file the fetch wrote with
        // one that TestServer.cached reports as invalid, as the next line checks.
        new City("New York", "USNY0996", 2, app).serialize(app); // stale: no forecast
        assertFalse(TestServer.cached(app, "USNY0996"));

        // The first tick, at 10:20:30, arms the next alarm at the whole minute, 10:21:00, and does
        // not fetch the city.
        tick(sc, today(10, 20, 30));
        assertTrue(armedFor(today(10, 21, 0)));
        assertFalse(TestServer.cached(app, "USNY0996"));

        tick(sc, today(10, 21, 0)); // one minute on: only the stale city is fetched
        assertTrue(armedFor(today(10, 22, 0)));
        // The fetch runs off the main thread; waitFor idles the main looper until the file is
        // valid again, and fails after about 15 s.
        TestServer.waitFor(() -> TestServer.cached(app, "USNY0996"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.pellanex.TIMETICK".equals(i.getAction())));

        File dat = new File(app.getFilesDir(), "USNY0996.dat");
        long fetched = dat.lastModified();
        // Waits over a second, so that a rewrite gets a later lastModified than fetched even where
        // modification times are kept in whole seconds.
        Thread.sleep(1100);
        tick(sc, today(10, 22, 0)); // the update duration is over: fetched again
        TestServer.waitFor(() -> dat.lastModified() > fetched);
        assertTrue(armedFor(today(10, 23, 0)));
    }

    @Test
    public void tomorrowAlertAt1630OnlyWhenTomorrowDiffers() throws Exception {
        TestServer.addCity(app, "New York", "USNY0996"); // tomorrow light rain
        TestServer.addCity(app, "Los Angeles", "USCA0638"); // tomorrow cloudy as today: no alert
        ServiceController<StatusBarService> sc = startNotifying(0);
        tick(sc, today(16, 29, 30));
        // The two ticks straddle 16:30, and the alert is raised on the first tick after it even
        // though no tick falls exactly at 16:30.
        tick(sc, today(16, 31, 0)); // the first tick past 16:30 counts too
        // The alert uses id 2, separate from the ongoing notification at id 0.
        Notification n = shadowOf(nm).getNotification(2);
        View v = n.contentView.apply(app, null);
        assertEquals("New York, Light Rain tomorrow", text(v, R.id.now_cityname));
        assertEquals("High: 79°, Low: 69°", text(v, R.id.wearn_text));
        assertEquals(WeatherApp.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        nm.cancelAll();
        // A new service is created for index 1, Los Angeles, whose weather tomorrow is the same as
        // today's.
        sc = startNotifying(1);
        // 24 × 3,600 × 1,000 = 86,400,000 ms, one day; the ticks below are moved on by this so
        // they come after the first part's ticks and cross a new 16:30.
        long nextDay = 24 * 3600 * 1000L;
        tick(sc, today(16, 29, 30) + nextDay);
        tick(sc, today(16, 30, 0) + nextDay);
        assertEquals("Los Angeles", notifiedCity(0));
        assertNull(shadowOf(nm).getNotification(2));
    }

    @Test
    public void bootStartsTheServiceOnlyWhenAWidgetWallpaperOrNotificationIsOn() {
        // With no widget, wallpaper or notification setting on, the boot broadcast starts no
        // service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // Saving swg_enable alone is enough for the next boot to start StatusBarService.
        Global.saveBooleanSetting(app, "swg_enable", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StatusBarService.class.getName(), started.getComponent().getClassName());
        // The extra's value is the same string as its key.
        assertEquals("isBootCompleted", started.getStringExtra("isBootCompleted"));
    }

    @Test
    public void guideNotificationOnlyWhileTheSiblingAppIsAbsent() {
        Intent guide = new Intent(app, StatusBarService.class).putExtra("goweatherex_guide", "guide");
        Robolectric.buildService(StatusBarService.class, guide).create().startCommand(0, 1);
        // The guide notification is posted under tag "guide" with id 1, so it must be looked up
        // with both.
        Notification n = shadowOf(nm).getNotification("guide", 1);
        assertEquals(app.getString(R.string.guide_notify_title), n.tickerText);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(WeatherApp.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isFromNotify", false));
        // The guide being shown is recorded in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("guide_notify_shown", false));

        nm.cancelAll();
        PackageInfo ex = new PackageInfo();
        ex.packageName = "com.gau.go.launcherex.gowidget.weatherwidget";
        // Once a package with this name is installed in the shadow PackageManager, the same intent
        // posts no guide notification.
        shadowOf(app.getPackageManager()).installPackage(ex);
        Robolectric.buildService(StatusBarService.class, guide).create().startCommand(0, 1);
        assertNull(shadowOf(nm).getNotification("guide", 1));
    }

    private void locate(double lat, double lon) {
        // Sets the GPS provider's last known fix, time-stamped with the current clock.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) { // the service's threads add to it
            // Keeps the last match, so the newest broadcast with this action wins; null entries
            // are skipped.
            if (i != null && action.equals(i.getAction())) found = i;
        }
        return found;
    }

    private CharSequence prompt() {
        Notification n = shadowOf(nm).getNotification(10);
        // Notification 10 is the my-location prompt; its text is read from the extras, and null is
        // returned when it is absent.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void myLocationAdoptsTheNearestServedCityOrLetsTheUserChoose() throws Exception {
        Robolectric.buildService(StatusBarService.class).create();
        Intent request = new Intent("getMyLocationCityInfo").putExtra("request_type", "2");
        // A position with only New York nearby, so the city is adopted without a prompt and its
        // code comes back as city_id.
        locate(40.72, -74.0); // New York only
        app.sendBroadcast(request);
        TestServer.waitFor(() -> lastBroadcast("myLocationCityInfoIsChanged") != null);
        assertEquals("USNY0996", lastBroadcast("myLocationCityInfoIsChanged").getStringExtra("city_id"));
        assertEquals("New York", Global.getCurCityName(app));
        assertTrue(Global.getMyLocationStatus(app));
        // The located city's weather goes into a file named by Global.getLctFileNameStr, and the
        // test polls until that file is valid.
        TestServer.waitFor(() -> TestServer.cached(app, Global.getLctFileNameStr(app))); // its weather fetched

        // With isOpeningMyLocation saved as true and two cities near the next position, the
        // service posts prompt 10 instead of adopting one.
        Global.saveBooleanSetting(app, "isOpeningMyLocation", true);
        locate(33.95, -118.2); // Los Angeles and Long Beach
        app.sendBroadcast(request);
        TestServer.waitFor(() -> prompt() != null);
        assertEquals(app.getString(R.string.select_city_summary), prompt().toString());
        // Index 1 picks the second city offered, Long Beach, whose name and code then become the
        // current ones.
        app.sendBroadcast(new Intent("theSelectedCityIndex").putExtra("index", 1));
        TestServer.waitFor(() -> "Long Beach".equals(Global.getCurCityName(app)));
        assertEquals("USCA0636", Global.getCurCityYahooCode(app));

        nm.cancelAll(); // a later relocation of a widget that follows my location finds nothing
        Global.saveBooleanSetting(app, "wg_enable", true);
        // Set after cancelAll, so any prompt the next request raises is the only notification 10.
        Global.setICurWidgetCity(app, 100);
        // A position with no served city nearby produces the add-city prompt and leaves Long Beach
        // as the current city.
        locate(0, -30); // the open sea
        app.sendBroadcast(request);
        TestServer.waitFor(() -> prompt() != null);
        assertEquals(app.getString(R.string.add_city_summary), prompt().toString());
        assertEquals("Long Beach", Global.getCurCityName(app));
    }

    @Test
    public void localeChangeSwitchesToThatLocalesCitiesAndTellsTheWidgets() throws Exception {
        TestServer.addCity(app, "New York", "USNY0996"); // an English list city; the Chinese list is empty
        startNotifying(0);
        assertEquals("New York", notifiedCity(0));

        // Changing the qualifiers alone does not reach the app; the broadcast sent next is what
        // its receiver acts on.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The Chinese city list is empty, so notification 0 is cancelled and the lanchange
        // broadcast tells the widgets.
        assertNull(shadowOf(nm).getNotification(0));
        assertTrue(lastBroadcast("com.pellanex.goweather.lanchange") != null);

        // Switching back to US English restores New York from the English list.
        RuntimeEnvironment.setQualifiers("en-rUS");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New York", notifiedCity(0));
    }

    @Test
    public void removedSkinOrThemePackageFallsBackToTheDefaults() {
        // Both packages are installed before the service is created, so the saved skin is kept, as
        // the loadSetting check shows.
        for (String pkg : new String[] {"com.pellanex.widgetskin.blue", "com.pellanex.theme.red"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(p);
        }
        Global.saveStringSetting(app, "strCurrentWidgetSkin", "com.pellanex.widgetskin.blue");
        Global.saveStringSetting(app, "strCurrentThemeSkin", "com.pellanex.theme.red");
        Robolectric.buildService(StatusBarService.class).create();
        Global.loadSetting(app);
        assertEquals("com.pellanex.widgetskin.blue", Global.strCurrentWidgetSkin);

        // Both packages are deleted, but only the skin's PACKAGE_REMOVED is broadcast, yet the
        // theme falls back too, as the asserts show.
        shadowOf(app.getPackageManager()).deletePackage("com.pellanex.widgetskin.blue");
        shadowOf(app.getPackageManager()).deletePackage("com.pellanex.theme.red");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.pellanex.widgetskin.blue")));
        shadowOf(Looper.getMainLooper()).idle();
        Global.loadSetting(app);
        assertEquals("com.pellanex.goweather.default", Global.strCurrentWidgetSkin);
        assertEquals("com.pellanex.goweather.default", Global.strLastWidgetSkin);
        assertEquals("com.pellanex.goweather.defaulttheme", Global.strCurrentThemeSkin);
        assertTrue(lastBroadcast("com.pellanex.weather.widgetchanged") != null);
        assertTrue(lastBroadcast("com.pellanex.weather.themechanged") != null);

        // The list is cleared before each added-package broadcast, so lastBroadcast sees only what
        // that broadcast caused.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.pellanex.widgetskin.green")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastBroadcast("com.pellanex.weather.widgetchanged") != null);
        shadowOf(app).clearBroadcastIntents();
        // A package unrelated to the app's skins causes no widgetchanged broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.other.app")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lastBroadcast("com.pellanex.weather.widgetchanged"));
    }

    /** The host's geocoder, fed with the address of the position. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static, so the test can set it before the shadow instance exists; it is returned for
         * every position, and maxResults is ignored.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    @Test
    @Config(shadows = HostGeocoder.class, qualifiers = "zh-rCN")
    public void myLocationInChinaGoesThroughTheGeocoderAndTheCityDatabase() throws Exception {
        Address a = new Address(Locale.CHINA);
        a.setCountryName("\u4e2d\u56fd");
        a.setAdminArea("\u5317\u4eac");
        a.setLocality("\u5317\u4eac");
        a.setAddressLine(0, "\u4e2d\u56fd\u5317\u4eac\u5e02\u6d77\u6dc0\u533a");
        a.setAddressLine(1, "\u5317\u4eac\u6d77\u6dc0"); // Beijing Haidian
        // Set before the service is created and the location request is sent, since
        // getFromLocation returns whatever this holds at the time of the call.
        HostGeocoder.addresses = Collections.singletonList(a);
        Robolectric.buildService(StatusBarService.class).create();
        locate(39.96, 116.3);
        app.sendBroadcast(new Intent("getMyLocationCityInfo").putExtra("request_type", "2"));
        TestServer.waitFor(() -> lastBroadcast("myLocationCityInfoIsChanged") != null);
        assertEquals("101010200", lastBroadcast("myLocationCityInfoIsChanged").getStringExtra("city_id"));
        assertEquals("\u6d77\u6dc0", Global.getCurCityName(app));
        File dat = new File(app.getFilesDir(), Global.getLctFileNameStr(app) + ".dat");
        // Read with type 7, not the 2 used by TestServer.cached; the test polls until the located
        // city's file holds valid weather.
        TestServer.waitFor(() -> { City c = City.deserialize(dat.getPath(), 7, app); return c != null && c.isValid(); });
    }
}
