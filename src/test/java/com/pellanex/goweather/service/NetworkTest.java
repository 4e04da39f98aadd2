/*
 * Tests weather refreshes and the update check against TestServer under Robolectric. Each refresh
 * is judged by the broadcast it sends, which the refresh helper matches by the citycode extra, and
 * by the city's .dat file read back through City.deserialize. The failure paths are covered three
 * ways: a code the server lacks, a host port with nothing listening, and no active network. The
 * update test sets Global.strAppVersion before each check, reads whichever update dialog appears,
 * and follows a forced update through to the forceexit broadcast. tearDown restores the static
 * fields the tests change.
 */
package com.pellanex.goweather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.pellanex.goweather.MainScreen;
import com.pellanex.goweather.R;
import com.pellanex.goweather.TestServer;
import com.pellanex.goweather.WeatherApp;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.ui.ContextMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/**
 * A city's weather fetched from the weather host stand-in through City.refresh and WeatherInfoLoader;
 * The update check the main screen runs (the city database update: CityDbUpdateTest).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Sets Robolectric's SystemClock to the real wall-clock time, so times the app reads from
        // it match real ones.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // These fields are static and outlive a test. chooseCheck sets strAppVersion, and the
        // forced update turns on force exit.
        HttpConn.networkAvailable = true;
        Global.strAppVersion = null;
        Global.setForceExit(false);
    }

    /** Refreshes the city and waits for the loader's result broadcast. */
    private Intent refresh(City city) throws InterruptedException {
        // Cleared first so a broadcast from an earlier refresh of the same code cannot be taken as
        // this one's result.
        shadowOf(app).clearBroadcastIntents();
        city.refresh(false, false);
        // Checks every 50 ms for up to 300 rounds, about 15 seconds, before failing.
        for (int i = 0; i < 300; i++) {
            for (Intent in : shadowOf(app).getBroadcastIntents()) {
                if (city.getCode().equals(in.getStringExtra("com.pellanex.goweather.citycode"))) return in;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no result broadcast for " + city.getCode());
    }

    /**
     * Port 0 asks the OS for a free port; the socket closes on return, so later connections to
     * that port are refused.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private City saved(String code, int type) {
        // Reads <filesDir>/<code>.dat, for example USNY0996.dat; a null result fails with the file
        // name as message.
        City c = City.deserialize(app.getFilesDir() + "/" + code + ".dat", type, app);
        assertNotNull(code + ".dat", c);
        return c;
    }

    @Test
    public void refreshInternationalCity() throws Exception {
        // Type 2 goes with the international codes in these tests and type 1 with the Chinese
        // ones.
        Intent in = refresh(new City("New York", "USNY0996", 2, app));
        assertEquals("com.pellanex.goweather.updatedweather", in.getAction());
        assertEquals("New York", in.getStringExtra("com.pellanex.goweather.cityname"));
        City c = saved("USNY0996", 2);
        assertEquals("Cloudy", c.getNow().getDesp());
        assertEquals(2, c.getNow().getType());
        assertEquals(5, c.getForecastInfoCount());
        assertEquals("Light Rain", c.getForecastInfo(1).getDesp());
        assertEquals(8, c.getHourInfoCount());
        assertEquals("-0400", c.getTimeOffset());
        assertEquals("USNY0996", c.getZmCode());

        // answers gzipped with the app's own X_Enc header are unpacked
        TestServer.get("/gzip?on=1");
        // The finally block turns gzip off even if the assert fails, so the server is not left
        // compressing answers.
        try {
            assertEquals("com.pellanex.goweather.updatedweather", refresh(new City("London", "UKXX0085", 2, app)).getAction());
        } finally {
            TestServer.get("/gzip?on=0");
        }
        assertEquals("Mostly Sunny", saved("UKXX0085", 2).getNow().getDesp());
    }

    @Test
    public void refreshChineseCity() throws Exception {
        Intent in = refresh(new City("北京", "101010100", 1, app));
        assertEquals("com.pellanex.goweather.updatedweather", in.getAction());
        City c = saved("101010100", 1);
        assertEquals("小雨", c.getNow().getDesp());
        assertEquals("27℃", c.getNow().getRealTempC());
        assertEquals("南风1级", c.getNow().getWind());
        assertEquals(6, c.getForecastInfoCount());
        assertEquals("阴", c.getForecastInfo(1).getDesp());
        assertEquals(2, c.getDetailInfoCount());
    }

    @Test
    public void failedRefreshReportsGeneralErrorOrNoNetwork() throws Exception {
        // the server does not know the city: a general error at once
        assertEquals("com.pellanex.goweather.generalerror", refresh(new City("Nowhere", "XXXX0000", 2, app)).getAction());

        // Points the weather host at a refused port; the network still reports as up.
        Global.strServerHost = "127.0.0.1:" + closedPort();
        // the network is up but the server does not answer: a general error after the retries
        assertEquals("com.pellanex.goweather.generalerror", refresh(new City("Paris", "FRXX0076", 2, app)).getAction());

        // no network at all
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network info the result is nonetwork rather than generalerror.
        assertEquals("com.pellanex.goweather.nonetwork", refresh(new City("上海", "101020100", 1, app)).getAction());
    }

    /** The update dialog on screen (title: text), or null (none, or the progress dialog while checking). */
    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Prefers update_text and falls back to upgrade_text. Neither view exists on the progress
        // dialog, so the method returns null while checking.
        TextView text = d == null ? null : d.findViewById(R.id.update_text) != null ? d.findViewById(R.id.update_text) : d.findViewById(R.id.upgrade_text);
        return text == null ? null : shadowOf(d).getTitle() + ": " + text.getText().toString().trim();
    }

    /** Chooses "Check update" in the menu with this version installed. */
    private static void chooseCheck(WeatherApp main, String version) {
        // Reset so the latest dialog is the one this check opens and not an earlier answer.
        ShadowAlertDialog.reset();
        Global.strAppVersion = version;
        main.openOptionsMenu();
        MainScreen.idle(1000);
        // The menu is opened and idled first; the click then goes straight to the handler with
        // WEATHER_CHECK.
        main.onContextClick(ContextMenuItem.WEATHER_CHECK); // what the menu's item does
    }

    /** The answer to "Check update" with this version installed. */
    private static String check(WeatherApp main, String version) throws Exception {
        chooseCheck(main, version);
        // Waits until an update dialog with text is showing, passing over the progress dialog.
        assertTrue(MainScreen.waitFor(() -> dialog() != null));
        return dialog();
    }

    @Test
    public void updateCheckOffersOptionalOrForcedUpdateOrNone() throws Exception {
        MainScreen.saveCities("London", "UKXX0085");
        WeatherApp main = MainScreen.launch(MainScreen.launcherIntent()).get();
        // at start-up: 1.9 is still supported, 2.3 is out
        assertTrue(MainScreen.waitFor(() -> dialog() != null));
        // The start-up check runs with the installed version 1.9 and offers 2.3 without forcing
        // it.
        assertEquals("New version (current version 1.9): Version 2.3: hourly forecast for more cities, faster widgets.", dialog());
        assertEquals("New version (current version 2.3): You already have the latest version.", check(main, "2.3"));
        // the update server cannot be reached
        String proxyPort = System.getProperty("http.proxyPort");
        // The update request goes through the http.proxyPort proxy, so a refused port makes the
        // server unreachable; the original value is restored in finally.
        System.setProperty("http.proxyPort", String.valueOf(closedPort()));
        try {
            chooseCheck(main, "1.9");
            String error = app.getString(R.string.network_excepiton);
            assertTrue(MainScreen.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // below the lowest supported version: forced
        assertEquals("New version (current version 1.8): Version 2.3: hourly forecast for more cities, faster widgets.", check(main, "1.8"));
        // A version below the lowest supported one sets force exit along with the dialog.
        assertTrue(Global.isForceExit());
        shadowOf(app).clearBroadcastIntents();
        // Broadcasts are cleared first so the forceexit broadcast is the first one sent after the
        // negative button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MainScreen.idle();
        assertEquals("com.pellanex.goweather.forceexit", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The main screen is closing after the forced update is declined.
        assertTrue(main.isFinishing());
    }
}
