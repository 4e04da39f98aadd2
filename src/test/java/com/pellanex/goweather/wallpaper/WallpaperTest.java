/*
 * Runs GoWallpaperService's engine as a wallpaper host would. Two cities are added through the
 * test server, the service is set up, and an engine is created and made visible. Its text is then
 * read from the service's TEMPINFO array, and a frame drawn into a bitmap is checked for exact
 * layer colours. The same array object is reread after each broadcast, so it is updated in place.
 * Broadcasts switch the wallpaper city and the forced-update state. setUp and tearDown reset
 * Global's private directory and force-exit flag, because that static state outlives a test.
 */
package com.pellanex.goweather.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.pellanex.goweather.R;
import com.pellanex.goweather.TestServer;
import com.pellanex.goweather.data.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The live wallpaper as the wallpaper host runs it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private static final int BACKGROUND = 0xff2f2359; // weather_bg_duoyun
    private static final int DARK_CLOUD = 0xff5d6670; // overcast layer
    private static final int RAIN = 0xff3a78c9; // rain layer

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ReflectionHelpers.setStaticField(Global.class, "strPrivateDir", null); // each test has its own files dir
        Global.setForceExit(false);
        // Settings and the city list are loaded after the directory reset, so both come from this
        // test's files dir.
        Global.loadSetting(app);
        Global.loadCityList(app);
    }

    /** One frame as the engine draws it: background, the weather's animation layers, the text. */
    private static Bitmap frame(GoWallpaperService.WeatherEngine e) {
        // 480 × 800 ARGB_8888, so pixels keep the exact colours that has compares with.
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        e.drawBg(c);
        e.drawAnim(c, null);
        e.drawText(c);
        return b;
    }

    private static boolean has(Bitmap b, int color) {
        // Copies every pixel into one array. has is true only when some pixel equals the colour
        // exactly; blended edge pixels never count.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return Arrays.stream(px).anyMatch(p -> p == color);
    }

    private static void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // bounded: the engine's drawer keeps posting frames while it animates
        for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void wallpaperDrawsTheWeatherOfItsCityAndFollowsItsBroadcasts() throws Exception {
        TestServer.addCity(app, "New York", "USNY0996"); // overcast
        TestServer.addCity(app, "Paris", "FRXX0076"); // light rain
        Global.setICurWallpaperCity(app, 0);
        GoWallpaperService s = Robolectric.setupService(GoWallpaperService.class);
        // Setting up the service is expected to have switched the wallpaper-enabled setting on.
        assertTrue(Global.loadBooleanSetting(app, "wp_enable", false));
        GoWallpaperService.WeatherEngine e = (GoWallpaperService.WeatherEngine) s.onCreateEngine();
        e.onVisibilityChanged(true);
        String[] text = ReflectionHelpers.getField(s, "TEMPINFO");
        assertArrayEquals(new String[] {"New York", "Cloudy, 78\u2109", "High: 82°, Low: 67°, Wind: N at 11 mph",
                "High: 82\u2109, Low: 67\u2109", "Wind: N at 11 mph"}, text);
        Bitmap f = frame(e);
        // The pixel at (5, 200) near the left edge shows the plain background colour.
        assertEquals(BACKGROUND, f.getPixel(5, 200));
        assertTrue(has(f, DARK_CLOUD));
        assertFalse(has(f, RAIN));

        // Index 1 is Paris, the second city added. The broadcast and the visibility change
        // together lead the engine to refresh its text.
        Global.setICurWallpaperCity(app, 1);
        send("com.pellanex.goweather.wallpaperdefcity");
        e.onVisibilityChanged(true);
        assertEquals("Paris", text[0]);
        assertEquals("Light Rain, 69\u2109", text[1]);
        f = frame(e);
        assertTrue(has(f, RAIN));
        assertFalse(has(f, DARK_CLOUD));

        // Both the flag and its broadcast are set, then a screen-off triggers the text update that
        // shows the hint.
        Global.setForceExit(true);
        send("com.pellanex.goweather.forceexit");
        send(Intent.ACTION_SCREEN_OFF); // the next text update shows the hint
        assertEquals(app.getString(R.string.force_update_text), text[0]);
        assertEquals("", text[1]);
    }

    @After
    public void tearDown() {
        Global.setForceExit(false);
        ReflectionHelpers.setStaticField(Global.class, "strPrivateDir", null); // the next test has another files dir
    }
}
