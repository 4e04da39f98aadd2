package com.pellanex.goweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the main screen as the launcher does, for StartApp and the main-screen tests: the package
 * gets a signature of our own making (the app's signature check then fails as on a build not signed
 * by its owner, and the screen is used as onCreate leaves it), the MAIN/LAUNCHER activity is
 * resolved through the manifest, and the window system's part is played: the background surface
 * is created once the window is up.
 */
public final class MainScreen {
    /** A certificate of our own (hex), not the owner's. */
    static final String OWN_SIGNATURE = "3082010a0282010100c0ffee0123456789abcdef";

    private MainScreen() {
    }

    /**
     * Saves the given cities (name, code pairs; international type 2) as the user's city list, each
     * with its (still empty) weather file, as adding a city leaves them.
     */
    public static void saveCities(String... nameCode) {
        freshProcess();
        Context app = RuntimeEnvironment.getApplication();
        Global.loadCityList(app);
        for (int i = 0; i < nameCode.length; i += 2) {
            City city = new City(nameCode[i], nameCode[i + 1], 2, app);
            Global.addCityToList(city, app);
            city.serialize(app);
        }
    }

    /**
     * The app's process-wide state as a new process has it (tests share one JVM, and each test has
     * its own files dir).
     */
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(Global.class, "strPrivateDir", null);
        ReflectionHelpers.setStaticField(Global.class, "enableMyLocation", false);
        WeatherApp.instance = null;
        WeatherApp.service = null;
        WeatherApp.lastScreen = 0;
        WeatherApp.IS_FIRST_START = true;
        WeatherApp.setBChanged(false);
        WeatherApp.setBThemeChanged(false);
        WeatherApp.setBEditChanged(false);
    }

    /** The launcher's intent: MAIN/LAUNCHER resolved through the package manager. */
    public static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo ai = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
        return new Intent(main).setComponent(new ComponentName(ai.packageName, ai.name));
    }

    /** Launches WeatherApp with this intent and waits until the current city's page shows its weather. */
    @SuppressWarnings("unchecked")
    public static ActivityController<WeatherApp> launch(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature(OWN_SIGNATURE) };
        // the device's media player: every video plays (a day long, so it never loops within a run); an asset is
        // known by its place in the apk
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
        Class<? extends WeatherApp> cls = (Class<? extends WeatherApp>) Class.forName(intent.getComponent().getClassName());
        ActivityController<WeatherApp> controller = (ActivityController<WeatherApp>) Robolectric.buildActivity(cls, intent).setup();
        surfaceCreated(controller.get());
        return controller;
    }

    /** The window system creates the background video's surface (the window is on screen). */
    public static void surfaceCreated(WeatherApp activity) {
        SurfaceView surface = activity.findViewById(R.id.video_bg);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            c.surfaceCreated(holder);
        }
        idle();
    }

    /**
     * The user leaves the main screen for another one, which later brings it back (singleTask) with
     * this intent: stop, new intent, restart, and the surface created again.
     */
    public static void comeBack(ActivityController<WeatherApp> controller, Intent intent) {
        controller.pause().stop();
        controller.newIntent(intent);
        controller.restart().start().resume();
        surfaceCreated(controller.get());
        idle(1000);
    }

    /** The background video playing (its asset name), or null. */
    public static String video(WeatherApp activity) throws Exception {
        MediaPlayer player = ReflectionHelpers.getField(activity, "player");
        if (player == null) {
            return null;
        }
        DataSource playing = shadowOf(player).getDataSource();
        for (String name : activity.getAssets().list("")) {
            if (name.endsWith(".mp4")) {
                AssetFileDescriptor afd = activity.getAssets().openFd(name);
                if (DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()).equals(playing)) {
                    return name;
                }
            }
        }
        return "not an asset: " + playing;
    }

    /**
     * Runs the main looper (and its clock) for the given time, drawing the windows every 16 ms as
     * the display would (scrolling views move on in their draw).
     */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
            Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
            for (View w : windows()) {
                w.draw(frame);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background threads may be working), at most 15 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle(50);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The view with this id in the topmost window that has it (the main_layer popup before the activity's). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(int id) {
        List<View> w = windows();
        for (int i = w.size() - 1; i >= 0; i--) {
            View v = w.get(i).findViewById(id);
            if (v != null) {
                return (T) v;
            }
        }
        return null;
    }

    /** The menu grid on screen, or null. */
    public static GridView menuGrid() {
        for (View w : windows()) {
            GridView grid = w.isShown() && w.findViewById(android.R.id.content) == null ? find(w, GridView.class) : null;
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    private static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The windows on screen, bottom first (the activity's, then the main_layer popup, ...). */
    public static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }
}
