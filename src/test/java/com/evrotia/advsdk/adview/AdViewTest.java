package com.evrotia.advsdk.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.advsdk.adcommon.AdLoadLimitElement;
import com.evrotia.advsdk.adcommon.AdShowLimitDBAdapter;
import com.evrotia.javaGifPlayer.GifView;
import com.pellanex.goweather.MainScreen;
import com.pellanex.goweather.R;
import com.pellanex.goweather.TestServer;
import com.pellanex.goweather.WeatherApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The banner (GOWeatherAdView) and the start-up ad (AdLoadView, GifView) as WeatherApp shows them on a Chinese
 * device (ads_config[0] and [1] on), against the ad stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AdViewTest {

    private static boolean waitFor(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static AdLoadLimitElement limit(int kind) {
        AdShowLimitDBAdapter db = new AdShowLimitDBAdapter(RuntimeEnvironment.getApplication());
        AdLoadLimitElement e = db.getAdData(kind);
        db.close();
        return e;
    }

    private static GOWeatherAdView banner() {
        ViewGroup ads = MainScreen.view(R.id.ads_layout);
        for (int i = 0; i < ads.getChildCount(); i++) {
            if (ads.getChildAt(i) instanceof GOWeatherAdView) return (GOWeatherAdView) ads.getChildAt(i);
        }
        return null;
    }

    private static AdLoadView startupAd() {
        for (View v : MainScreen.windows()) {
            if (v instanceof AdLoadView) return (AdLoadView) v;
        }
        return null;
    }

    private static int bannerRequests() throws Exception {
        return TestServer.get("/adlog").split("\"funid\":\"3\"", -1).length - 1;
    }

    private static ActivityController<WeatherApp> launch() throws Exception {
        ActivityController<WeatherApp> c = MainScreen.launch(MainScreen.launcherIntent());
        assertNotNull(banner());
        return c;
    }

    private static void exit(ActivityController<WeatherApp> c) {
        c.get().sendBroadcast(new Intent("weatherAppExit")); // as exitApp: the banner's timer stops
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerAndStartupAdAreFetchedShownAndKeepTheirDailyCaps() throws Exception {
        TestServer.start();
        MainScreen.saveCities();
        Context app = RuntimeEnvironment.getApplication();
        // the launcher's recommendation, which takes the ad area once a day, was shown today
        app.getSharedPreferences("adv_golauncher", 0).edit().putString("date", today()).commit();

        ActivityController<WeatherApp> first = launch();
        final GOWeatherAdView ad = banner();
        // the banner: fetched, stored, then shown (one show a day allowed by the server)
        assertTrue(waitFor(() -> ad.getChildCount() > 0, 15000));
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.VISIBLE, MainScreen.view(R.id.ads_layout).getVisibility());
        assertEquals(Integer.parseInt(today()), limit(3).mUpdateDate);
        assertEquals(0, limit(3).mShowLitmitTimes);
        ((ViewGroup) ad.getChildAt(0)).getChildAt(0).performClick(); // the best ad's link opens
        assertEquals("http://downloads.example/launcher/index.html", shadowOf(first.get()).getNextStartedActivity().getDataString());
        // the start-up ad: nothing cached on the first start, so only fetched; its GIF kept in files/
        final File gif = new File(app.getFilesDir(), "5.gif");
        assertTrue(waitFor(() -> gif.isFile() && limit(4).mShowLitmitTimes == 3, 15000));
        exit(first);

        // the next start the same day
        int requests = bannerRequests();
        ActivityController<WeatherApp> second = launch();
        final AdLoadView startup = startupAd(); // the cached GIF plays in a window of its own, then it closes
        assertNotNull(startup);
        assertEquals(2, limit(4).mShowLitmitTimes);
        assertTrue(waitFor(() -> !MainScreen.windows().contains(startup), 10000));
        final GOWeatherAdView capped = banner(); // the banner's cap is used up: nothing fetched or shown
        assertFalse(waitFor(() -> capped.getChildCount() > 0, 4000));
        assertEquals(requests, bannerRequests());
        exit(second);
    }

    @Test
    public void startupGifWithoutPicturesEndsItsPlay() throws Exception {
        GifView gif = new GifView(RuntimeEnvironment.getApplication());
        CountDownLatch over = new CountDownLatch(1);
        gif.SetGifPlayListener(over::countDown);
        gif.setFrameTime(10);
        try {
            gif.StartPlay(new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, 0x3B}, "gif"); // header and end only
            assertTrue(over.await(5, TimeUnit.SECONDS));
        } finally {
            gif.StopPlay();
        }
    }
}
