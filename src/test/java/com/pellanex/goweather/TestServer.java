package com.pellanex.goweather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Starts the weather server stand-in (stubs/server) once per test JVM on a free local port, and points the
 * app at it: the weather host through Global.strServerHost, every other host it names through the JVM's
 * HTTP proxy setting.
 */
public final class TestServer {
    private static int port;

    private TestServer() {
    }

    public static synchronized int start() throws Exception {
        if (port == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            final Process p = new ProcessBuilder(java, "stubs/server/WeatherServer.java", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(new File(System.getProperty("java.io.tmpdir"), "weather-server-" + port + ".log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            for (int i = 0; ; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    if (i > 300 || !p.isAlive()) throw new IllegalStateException("weather server did not start");
                    Thread.sleep(100);
                }
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Global.strServerHost = "127.0.0.1:" + port;
        return port;
    }

    /** GET on the stand-in itself (e.g. /feedback, /stats), for checking what the app sent. */
    public static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + start() + path)
                .openConnection(java.net.Proxy.NO_PROXY);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (background threads post back to it), at most 15 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Whether the city's weather is cached in full in its file (code: the file's name). */
    public static boolean cached(Context app, String code) {
        City c = City.deserialize(new File(app.getFilesDir(), code + ".dat").getPath(), 2, app);
        return c != null && c.isValid();
    }

    /** Adds the city to the list with its weather fetched from the stand-in by the app's own loader. */
    public static void addCity(Context app, String name, String code) throws Exception {
        Global.addCityToList(new City(name, code, 2, app), app);
        new City(name, code, 2, app).refreshforWidget(app, true, true);
        waitFor(() -> cached(app, code));
    }
}
