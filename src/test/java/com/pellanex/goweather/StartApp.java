/*
 * Launches the app's launcher activity under Robolectric on a 360x640 dp screen with native
 * graphics, then reports what it finds on the console. Before the launch it prints the application
 * class, the default crash handler and any alarms already scheduled. It then starts TestServer and
 * saves two cities through MainScreen. It waits through MainScreen.waitFor until every city page
 * holds valid weather and prints the page count and the selected page. It writes pictures of all
 * windows under target/startapp/, a second time only if an AlertDialog is showing and its negative
 * button has been clicked. Nothing is asserted, so it runs to the end whether the weather loaded
 * or not.
 */
package com.pellanex.goweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.ui.ScrollGroup;
import com.pellanex.goweather.ui.WeatherView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the app under Robolectric through its manifest, with the
 * weather server stand-in and two saved cities, launches the launcher activity (WeatherApp) and
 * shows the result: the texts on the screen, and pictures of it in target/startapp/ (main-screen.png as
 * launched, main-screen-2.png after answering the update offer).
 * Not part of the test run (its name matches no test pattern): mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Read before the activity starts, so it shows the handler in place once Robolectric has
        // created the application.
        System.out.println("Crash handler: " + Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only application creation has run at this point, so any alarm listed was scheduled then;
        // each line shows its trigger time and the intent its PendingIntent carries.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            System.out.println("Alarm at " + new java.util.Date(a.triggerAtTime) + ": "
                    + shadowOf(a.operation).getSavedIntent());
        }
        // TestServer.start points Global.strServerHost and the JVM's HTTP proxy properties at the
        // local server; the host printed after loadSetting shows which value the launch will use.
        TestServer.start();
        MainScreen.saveCities("London", "UKXX0085", "Paris", "FRXX0076");
        Global.loadSetting(app);
        System.out.println("Weather host: " + Global.strServerHost + ", cities: " + Global.getCityCount());

        Intent launcher = MainScreen.launcherIntent();
        System.out.println("Launcher activity: " + launcher.getComponent().getClassName());
        // get() gives the WeatherApp instance that the controller returned by MainScreen.launch
        // created.
        WeatherApp activity = MainScreen.launch(launcher).get();
        final ScrollGroup pages = MainScreen.view(R.id.city_group);
        // Fails while any page has no City or an invalid one, and also while there are no pages,
        // so an empty group never counts as loaded; the result is kept for the printout rather
        // than asserted.
        boolean loaded = MainScreen.waitFor(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                WeatherView page = (WeatherView) pages.getChildAt(i);
                if (page.getCity() == null || !page.getCity().isValid()) {
                    return false;
                }
            }
            return pages.getChildCount() > 0;
        });
        // A further MainScreen.idle(1000) after loading lets work posted once the weather arrived
        // run before the page count and the pictures are taken.
        MainScreen.idle(1000);
        System.out.println("Pages: " + pages.getChildCount() + (loaded ? ", all with weather" : ", weather still missing")
                + "; shown: page " + pages.getCurSelIdx());
        // peek leaves the intent queued and reports the first activity started beyond WeatherApp,
        // if there is one.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("Also started: " + next.getComponent().getClassName());
        }

        // The first picture is taken before any dialog is answered.
        show("main-screen.png");
        // the stand-in offers a newer version at start: answer Later and look again
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can be null or an already dismissed dialog; only a showing AlertDialog
        // is answered, so main-screen-2.png is written only in that case.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            MainScreen.idle(1000);
            show("main-screen-2.png");
        }
    }

    /** Prints the texts on the screen and writes its picture to target/startapp/. */
    private static void show(String name) throws Exception {
        System.out.println("Texts on the screen:");
        for (View w : MainScreen.windows()) {
            printTexts(w);
        }
        // A relative path, so it resolves against the JVM's working directory; mkdirs creates
        // target/startapp on the first run, and its result is ignored because the directory may
        // already exist.
        File png = new File("target/startapp/" + name);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screenshot().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View v) {
        // A view that is not shown, or has an empty visible rectangle, is skipped together with
        // its whole subtree, so only text a user could see is printed.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // TextViews with empty text are skipped; a TextView that is also a ViewGroup would still
        // be descended into below.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Every window drawn where the window manager placed it, bottom first. */
    private static Bitmap screenshot() {
        // The first window sets the bitmap size, so any part of a later window beyond it is
        // clipped; because windows are drawn in list order, later ones cover earlier ones.
        View base = MainScreen.windows().get(0);
        Bitmap bmp = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The black fill shows wherever no window draws.
        canvas.drawColor(Color.BLACK);
        for (View w : MainScreen.windows()) {
            int[] at = new int[2];
            // The window's screen position moves the canvas for this window alone; save and
            // restore undo the translation, so the next window starts from the origin again.
            w.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            w.draw(canvas);
            canvas.restore();
        }
        return bmp;
    }
}
