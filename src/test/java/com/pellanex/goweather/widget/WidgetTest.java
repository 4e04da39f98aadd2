/*
 * Hosts the large, medium and small weather widgets the way a home screen would. A custom
 * AppWidgetManager shadow forwards provider-wide updates to each widget. createWidget builds a
 * widget, and getViewFor gives the view tree last applied to it. Tests feed cities through Global
 * or the test server and send the app's broadcasts. They then read texts, the resource ids
 * drawables came from, and the activity a tap starts. Covered cases are no-city and forced-update
 * hints, screen-on/off and city changes, a refresh that fails against a closed port, and a skin
 * package built with aapt. setUp resets static provider flags and Global's directory, settings and
 * city list before each test.
 */
package com.pellanex.goweather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pellanex.goweather.R;
import com.pellanex.goweather.StatusBarService;
import com.pellanex.goweather.TestServer;
import com.pellanex.goweather.WeatherApp;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.ToIntFunction;

/** W1-W6: the three widgets as the home screen hosts them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Host.class)
public class WidgetTest {

    /** The host's part Robolectric lacks: an update addressed to a provider reaches all its widgets. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        /**
         * Robolectric's manager does not route an update addressed to a provider. This override
         * sends it to every id getAppWidgetIds returns for that provider, so widgets made by
         * createWidget see provider-wide redraws.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager awm = AppWidgetManager.getInstance(app);

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ReflectionHelpers.setStaticField(Global.class, "strPrivateDir", null); // each test has its own files dir
        // isClosed is static on each provider, so it is cleared to keep one test's state out of
        // the next.
        WeatherWidgetProvider.isClosed = WeatherMWidgetProvider.isClosed = WeatherSWidgetProvider.isClosed = false;
        Global.setForceExit(false);
        Global.loadSetting(app);
        Global.loadCityList(app);
    }

    @After
    public void tearDown() throws Exception {
        Global.setForceExit(false);
        TestServer.start();
        ReflectionHelpers.setStaticField(Global.class, "strPrivateDir", null); // the next test has another files dir
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * getCreatedFromResId returns the resource id the drawable was loaded from, so results can be
     * compared with R.drawable ids.
     */
    static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private View widget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        // Creating the widget runs the provider's update for the new id; getViewFor returns the
        // views currently applied to it.
        int id = shadowOf(awm).createWidget(provider, layout);
        return shadowOf(awm).getViewFor(id);
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast and runs the redraw it starts before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The skin's view tree, nested in the host layout's widget_root. */
    private static View skin(View v) {
        // Taps go to the skin's root, not the host wrapper, since that is where the click handlers
        // are set.
        return ((ViewGroup) v.findViewById(R.id.widget_root)).getChildAt(0);
    }

    private Intent tap(View v) {
        // getNextStartedActivity removes and returns the oldest recorded start, so each tap reads
        // its own intent.
        v.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void largeWidgetShowsItsCityAndRedrawsOnUpdatedWeather() throws Exception {
        Global.addCityToList(new City("New York", "USNY0996", 2, app), app);
        Global.setICurWidgetCity(app, 0);
        View v = widget(WeatherWidgetProvider.class, R.layout.wwwempty);
        // Before any weather is fetched, the city name shows the locating text.
        assertEquals(app.getString(R.string.locating), text(v, R.id.widget_city_name));
        assertTrue(Global.loadBooleanSetting(app, "wg_enable", false));

        new City("New York", "USNY0996", 2, app).refreshforWidget(app, true, true);
        // The refresh completes off the main thread, so waitFor polls until the name appears.
        TestServer.waitFor(() -> text(v, R.id.widget_city_name).equals("New York"));
        assertEquals("78°", text(v, R.id.weather_now_temp));
        assertEquals("Cloudy 82°/67° N at 11 mph", text(v, R.id.widget_weather_desp));
        assertEquals(R.drawable.widget_s_dark_cloud, image(v, R.id.widget_weather_icon));

        Intent open = tap(skin(v)); // no clock app: the whole widget opens the city
        assertEquals(WeatherApp.class.getName(), open.getComponent().getClassName());
        // The action carries the city's page index as a string: "0" here, "1" for city 1, and "2"
        // once my location takes page 0 and moves city 1 along by one.
        assertEquals("0", open.getAction());
    }

    @Test
    public void mediumAndSmallWidgetsShowTheirCity() throws Exception {
        TestServer.addCity(app, "Paris", "FRXX0076");
        TestServer.addCity(app, "New York", "USNY0996");
        Global.setICurWidgetCity(app, 1);
        View m = widget(WeatherMWidgetProvider.class, R.layout.wwwemptym);
        assertEquals("New York", text(m, R.id.widget_m_cityname));
        assertEquals("82° / 67°", text(m, R.id.widget_m_hi_low));
        assertEquals("78°", text(m, R.id.widget_m_now_temp));
        assertEquals("Cloudy", text(m, R.id.widget_m_desp));
        assertEquals("1", tap(skin(m)).getAction());

        View s = widget(WeatherSWidgetProvider.class, R.layout.wwwemptys);
        assertEquals("New York", text(s, R.id.widget_s_cityname));
        assertEquals("78°", text(s, R.id.widget_s_now_temp));
        assertEquals(R.drawable.widget_s_dark_cloud, image(s, R.id.widget_s_weather_icon));
        // Turning my location on shifts every city page by one, so after the redraw the small
        // widget's tap opens "2".
        Global.saveBooleanSetting(app, "enableMyLocation", true); // page 0 is then my location
        send(new Intent("com.medizwoz.weather.widgetrefresh"));
        assertEquals("2", tap(skin(s)).getAction());
    }

    @Test
    public void tapsOpenTheClockAppOrTheCity() throws Exception {
        // Installing a package named com.android.deskclock makes the time view open its AlarmClock
        // activity instead of the city.
        PackageInfo clock = new PackageInfo();
        clock.packageName = "com.android.deskclock";
        shadowOf(app.getPackageManager()).installPackage(clock);
        TestServer.addCity(app, "Paris", "FRXX0076");
        TestServer.addCity(app, "New York", "USNY0996");
        Global.setICurWidgetCity(app, 1);
        View v = skin(widget(WeatherWidgetProvider.class, R.layout.wwwempty));

        Intent open = tap(v.findViewById(R.id.time));
        assertEquals(new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock"), open.getComponent());
        open = tap(v.findViewById(R.id.widget_city_name));
        assertEquals(WeatherApp.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getAction());
    }

    @Test
    public void hintsForNoCityAndForcedUpdate() throws Exception {
        // No city has been added, so all three widgets start with the no-city hint.
        View l = widget(WeatherWidgetProvider.class, R.layout.wwwempty);
        View s = widget(WeatherSWidgetProvider.class, R.layout.wwwemptys);
        View m = widget(WeatherMWidgetProvider.class, R.layout.wwwemptym);
        String noCity = app.getString(R.string.widget_no_city_hint);
        assertEquals(noCity, text(l, R.id.widget_weather_desp));
        assertEquals(View.INVISIBLE, l.findViewById(R.id.widget_city_name).getVisibility());
        assertEquals(noCity, text(s, R.id.widget_s_desp));
        assertEquals(noCity, text(m, R.id.widget_m_desp));
        Intent open = tap(skin(s));
        assertEquals(WeatherApp.class.getName(), open.getComponent().getClassName());
        // With no city, the tap opens WeatherApp with no action at all.
        assertNull(open.getAction());
        assertEquals(WeatherApp.class.getName(), tap(skin(l)).getComponent().getClassName());

        TestServer.addCity(app, "New York", "USNY0996");
        // After a city is added, the refresh broadcast replaces the hints with its name.
        send(new Intent("com.medizwoz.weather.widgetrefresh"));
        assertEquals("New York", text(l, R.id.widget_city_name));
        assertEquals("New York", text(m, R.id.widget_m_cityname));

        // The flag alone is not enough; the broadcast makes the providers redraw with the
        // forced-update text and hidden temperatures.
        Global.setForceExit(true); // the update check found this version retired
        send(new Intent("com.pellanex.goweather.forceexit"));
        String forced = app.getString(R.string.force_update_text);
        assertEquals(forced, text(l, R.id.widget_weather_desp));
        assertEquals(View.INVISIBLE, l.findViewById(R.id.weather_now_temp).getVisibility());
        assertEquals(WeatherApp.class.getName(), tap(skin(l)).getComponent().getClassName());
        assertEquals(forced, text(m, R.id.widget_m_desp));
        assertEquals(View.INVISIBLE, m.findViewById(R.id.widget_m_now_temp).getVisibility());
        assertEquals(forced, text(s, R.id.widget_s_desp));
        assertEquals(View.INVISIBLE, s.findViewById(R.id.widget_s_now_temp).getVisibility());
    }

    /**
     * Creates an empty file for each name in Global.widgetSkin under widgetskin/<pkg> and sets
     * both the current and the last skin setting to pkg.
     */
    private void useDownloadedSkin(String pkg) throws Exception {
        for (String f : Global.widgetSkin) {
            File file = new File(app.getFilesDir(), "widgetskin/" + pkg + "/" + f);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        Global.saveStringSetting(app, "strCurrentWidgetSkin", pkg);
        Global.saveStringSetting(app, "strLastWidgetSkin", pkg);
    }

    @Test
    public void skinWithoutItsPackageFallsBackToTheAppsOwnLayouts() throws Exception {
        useDownloadedSkin("com.pellanex.widgetskin.blue"); // its files are here, its package is not
        TestServer.addCity(app, "New York", "USNY0996");
        View l = widget(WeatherWidgetProvider.class, R.layout.wwwempty);
        View m = widget(WeatherMWidgetProvider.class, R.layout.wwwemptym);
        View s = widget(WeatherSWidgetProvider.class, R.layout.wwwemptys);

        // The skin's files exist but its package does not, so the app's own background drawables
        // are used.
        assertEquals(R.drawable.wwwidget_bg_day1, image(l, R.id.widget_bg));
        assertEquals("New York", text(l, R.id.widget_city_name));
        assertEquals("78°", text(l, R.id.weather_now_temp));
        // Here the tap is made on widget_root, and the city index "0" is expected as the action.
        assertEquals("0", tap(l.findViewById(R.id.widget_root)).getAction());
        assertEquals(R.drawable.wwwidget_m_bg1, image(m, R.id.widget_m_bg));
        assertEquals("82° / 67°", text(m, R.id.widget_m_hi_low));
        assertEquals(R.drawable.wwwidget_s_bg1, image(s, R.id.widget_s_bg));
        assertEquals("78°", text(s, R.id.widget_s_now_temp));
    }

    @Test
    public void refreshRequestFetchesThroughTheServiceAndToastsErrors() throws Exception {
        Global.addCityToList(new City("New York", "USNY0996", 2, app), app);
        View v = widget(WeatherWidgetProvider.class, R.layout.wwwempty);
        assertEquals(app.getString(R.string.locating), text(v, R.id.widget_city_name));
        // Creates the service before the refresh broadcasts below are sent.
        Robolectric.buildService(StatusBarService.class).create();

        send(new Intent("com.pellanex.widget.widgetrefresh")); // what the skin's refresh icon sends
        TestServer.waitFor(() -> text(v, R.id.widget_city_name).equals("New York"));
        assertEquals("78°", text(v, R.id.weather_now_temp));

        // Port 0 picks a free port, and the socket closes when the try ends, so connections to
        // that host are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            Global.strServerHost = "127.0.0.1:" + closed.getLocalPort(); // the server does not answer
        }
        // Clearing the proxy property makes the request go straight to the closed port.
        System.clearProperty("http.proxyHost");
        send(new Intent("com.pellanex.widget.widgetrefresh"));
        // The failure shows up only as the refresh-error toast; waitFor polls for it.
        TestServer.waitFor(() -> app.getString(R.string.refresh_exception).equals(ShadowToast.getTextOfLatestToast()));
        // The failed refresh leaves the last shown weather on the widget.
        assertEquals("New York", text(v, R.id.widget_city_name)); // the last weather stays
    }

    @Test
    public void redrawBroadcastsFollowTheScreenAndTheWidgetCity() throws Exception {
        TestServer.addCity(app, "New York", "USNY0996");
        TestServer.addCity(app, "Paris", "FRXX0076");
        // Two widgets are created by id, so their views can be fetched again after the skin
        // change.
        int large = shadowOf(awm).createWidget(WeatherWidgetProvider.class, R.layout.wwwempty);
        int small = shadowOf(awm).createWidget(WeatherSWidgetProvider.class, R.layout.wwwemptys);
        View l = shadowOf(awm).getViewFor(large);
        View s = shadowOf(awm).getViewFor(small);
        assertEquals("New York", text(l, R.id.widget_city_name));

        Global.setICurWidgetCity(app, 1);
        send(new Intent("com.medizwoz.weather.screenoff"));
        // While the screen is off, this tick does not redraw, so both widgets keep New York
        // although the city is now Paris.
        send(new Intent("com.medizwoz.weather.widgetrefresh")); // the minute tick: skipped while the screen is off
        assertEquals("New York", text(l, R.id.widget_city_name));
        assertEquals("New York", text(s, R.id.widget_s_cityname));
        // Screen-on redraws both widgets with the current widget city, index 1, which is Paris.
        send(new Intent("com.medizwoz.weather.screenon"));
        assertEquals("Paris", text(l, R.id.widget_city_name));
        assertEquals("Paris", text(s, R.id.widget_s_cityname));

        View m = widget(WeatherMWidgetProvider.class, R.layout.wwwemptym);
        Global.setICurWidgetCity(app, 0);
        // Setting the clock redraws all three widgets, including the medium one created just
        // before, with city 0.
        send(new Intent(Intent.ACTION_TIME_CHANGED)); // the clock was set: all three redraw
        assertEquals("New York", text(l, R.id.widget_city_name));
        assertEquals("New York", text(m, R.id.widget_m_cityname));
        assertEquals("New York", text(s, R.id.widget_s_cityname));
        Global.setICurWidgetCity(app, 1);
        send(new Intent("com.pellanex.goweather.widgetdefcity"));
        assertEquals("Paris", text(l, R.id.widget_city_name));
        assertEquals("Paris", text(s, R.id.widget_s_cityname));
        useDownloadedSkin("com.pellanex.widgetskin.blue"); // the skin setting changed
        // Views are fetched again by id, because the host now shows the layouts of the new skin.
        send(new Intent("com.pellanex.weather.widgetchanged")); // the host shows the new layouts
        assertEquals(R.drawable.wwwidget_bg_day1, image(shadowOf(awm).getViewFor(large), R.id.widget_bg));
        assertEquals(R.drawable.wwwidget_s_bg1, image(shadowOf(awm).getViewFor(small), R.id.widget_s_bg));
    }

    private static final String SKIN = "com.pellanex.widgetskin.test";

    /** Builds the skin package of src/test/widgetskin with aapt, installs it and makes it the widget skin. */
    private Context installSkin() throws Exception {
        // Needs an aapt binary on the PATH and framework-res at that fixed path; the build must
        // exit with 0.
        File apk = new File(app.getCacheDir(), "skin.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "src/test/widgetskin/AndroidManifest.xml",
                "-S", "src/test/widgetskin/res", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", apk.getPath()).redirectErrorStream(true).start();
        // The merged output is read to the end so a full pipe cannot block aapt before waitFor.
        aapt.getInputStream().readAllBytes();
        assertEquals(0, aapt.waitFor());
        PackageInfo p = new PackageInfo();
        p.packageName = SKIN;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = SKIN;
        // Both source dirs and the code path point to the built apk, so createPackageContext can
        // load the skin's resources.
        p.applicationInfo.sourceDir = p.applicationInfo.publicSourceDir = apk.getPath();
        p.applicationInfo.setCodePath(apk.getPath());
        shadowOf(app.getPackageManager()).installPackage(p);
        Global.saveStringSetting(app, "strCurrentWidgetSkin", SKIN);
        Global.saveStringSetting(app, "strLastWidgetSkin", SKIN);
        return app.createPackageContext(SKIN, 0);
    }

    @Test
    public void installedSkinDrawsTheWidgetsWithItsRefreshIconAndForecast() throws Exception {
        Resources skin = installSkin().getResources();
        // The skin's layouts use their own ids, so each one is resolved by name inside the skin
        // package.
        ToIntFunction<String> id = n -> skin.getIdentifier(n, "id", SKIN);
        Global.addCityToList(new City("New York", "USNY0996", 2, app), app);
        Robolectric.buildService(StatusBarService.class).create();
        int large = shadowOf(awm).createWidget(WeatherWidgetProvider.class, R.layout.wwwempty);
        View l = shadowOf(awm).getViewFor(large);
        assertEquals(app.getString(R.string.locating), text(l, id.applyAsInt("widget_city_name")));

        // Clicking the skin's refresh icon hides the icon and shows the progress view until the
        // fetch ends, then swaps them back.
        l.findViewById(id.applyAsInt("refresh_icon")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The host's current tree is read again after each update before asserting.
        l = shadowOf(awm).getViewFor(large);
        assertEquals(View.INVISIBLE, l.findViewById(id.applyAsInt("refresh_icon")).getVisibility());
        assertEquals(View.VISIBLE, l.findViewById(id.applyAsInt("refresh_progress")).getVisibility());
        TestServer.waitFor(() -> text(shadowOf(awm).getViewFor(large), id.applyAsInt("widget_city_name")).equals("New York"));
        l = shadowOf(awm).getViewFor(large);
        assertEquals("Cloudy", text(l, id.applyAsInt("widget_weather_status")));
        assertEquals("82°", text(l, id.applyAsInt("widget_high_temp")));
        assertEquals("N at 11 mph", text(l, id.applyAsInt("widget_wind")));
        assertEquals("78°", text(l, id.applyAsInt("weather_now_temp")));
        assertEquals(skin.getIdentifier("widget_s_dark_cloud", "drawable", SKIN), image(l, id.applyAsInt("widget_weather_icon")));
        assertEquals(View.VISIBLE, l.findViewById(id.applyAsInt("refresh_icon")).getVisibility());
        assertEquals(View.INVISIBLE, l.findViewById(id.applyAsInt("refresh_progress")).getVisibility());

        // With no setting stored, the medium skin shows four forecast days.
        View m = widget(WeatherMWidgetProvider.class, R.layout.wwwemptym); // four forecast days by default
        assertEquals("New York", text(m, id.applyAsInt("widget_m_cityname")));
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, m.findViewById(id.applyAsInt("widget_m_forcast" + i)).getVisibility());
        }
        // forcast1 is the second forecast slot; its values come from the test server's data for
        // the city.
        assertEquals("79° / 69°", text(m, id.applyAsInt("widget_m_forcast1_hi_low")));
        assertEquals(skin.getIdentifier("widget_s_rain", "drawable", SKIN), image(m, id.applyAsInt("widget_m_forcast1_icon")));
        View s = widget(WeatherSWidgetProvider.class, R.layout.wwwemptys);
        assertEquals("78°", text(s, id.applyAsInt("widget_s_now_temp")));
    }
}
