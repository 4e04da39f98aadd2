/*
 * Drives WeatherApp from the launcher under Robolectric, with cities saved through MainScreen and
 * weather served by TestServer. Each test checks what the screen shows after swipes, taps, menu
 * choices, the back key, returning intents and broadcasts. launch waits until every page holds
 * valid weather and removes the activities started at launch; the helpers send touch events
 * through the root view, pick items from the menu grid, and read texts, the video name and the
 * indicator's fields. server() starts TestServer before each test. close() tears down the
 * activity, waits for the test's threads that are still running in app code, and resets the
 * process through MainScreen.freshProcess. Tests change Global and WeatherApp statics directly, so
 * that reset is what keeps them apart.
 */
package com.pellanex.goweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.ui.ContextMenuItem;
import com.pellanex.goweather.ui.ScrollGroup;
import com.pellanex.goweather.ui.WeatherForecast;
import com.pellanex.goweather.ui.WeatherView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;

/** A1-A12: the main screen, started from the launcher, with the weather server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherAppTest {

    /**
     * Stays null until a test launches, and close relies on that to skip the teardown.
     */
    private org.robolectric.android.controller.ActivityController<WeatherApp> controller;
    private WeatherApp app;
    /**
     * pages and drawer are looked up again by loaded, because the screen can be rebuilt during a
     * test.
     */
    private ScrollGroup pages;
    private WeatherForecast drawer;

    /**
     * Taken when the test instance is built, before any launch; appThreadsRunning treats any
     * thread not in this set as started by the test.
     */
    private final java.util.Set<Thread> threadsBefore = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());

    @Before
    public void server() throws Exception {
        TestServer.start();
    }

    /**
     * Leaves the process as a new one has it for the tests that follow: the screen closed, the app's
     * background work (refreshes, the city database upkeep) ended, the process-wide state reset.
     */
    @After
    public void close() throws Exception {
        if (controller != null) {
            // Null when the test failed before it launched anything.
            controller.pause().stop().destroy();
        }
        // At most 100 waits of 100 ms, so close gives up after about 10 s and resets the process
        // anyway.
        for (int i = 0; i < 100 && appThreadsRunning(); i++) {
            Thread.sleep(100);
        }
        MainScreen.freshProcess();
    }

    /** Whether a thread this test started is still in the app's code. */
    private boolean appThreadsRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (!threadsBefore.contains(e.getKey())) {
                // Every frame is checked, not only the top one, so a thread counts while any of
                // its frames is in a class whose name starts with com.pellanex.goweather.
                for (StackTraceElement frame : e.getValue()) {
                    if (frame.getClassName().startsWith("com.pellanex.goweather")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Saves the cities, starts the screen from the launcher and waits until every page has its weather. */
    private void launch(String... nameCode) throws Exception {
        // Names and codes alternate; called with no arguments, as the no-city test does, it saves
        // no cities.
        MainScreen.saveCities(nameCode);
        controller = MainScreen.launch(MainScreen.launcherIntent());
        app = controller.get();
        assertTrue(loaded());
        // getNextStartedActivity removes the intent it returns, so this empty loop drains the
        // queue, and nextScreen later reports only what the test itself started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the guide to the sibling app is started at every launch
        }
    }

    /** Waits until every page shows its weather. */
    private boolean loaded() throws Exception {
        pages = MainScreen.view(R.id.city_group);
        drawer = MainScreen.view(R.id.weatherview_forecast);
        // Unlike StartApp's check, zero pages counts as loaded, which the no-city test needs.
        return MainScreen.waitFor(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                if (page(i).getCity() == null || !page(i).getCity().isValid()) {
                    return false;
                }
            }
            return true;
        });
    }

    private WeatherView page(int i) {
        return (WeatherView) pages.getChildAt(i);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** The text of the brief forecast's first day. */
    private String briefDay1() {
        // The desp text of the first item in the drawer's first brief group.
        return text(drawer.findViewById(R.id.forecast_brief_group_1).findViewById(R.id.forecast_brief_item_1), R.id.desp);
    }

    private void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre of v in window coordinates; for example, a 100×40 view at (20, 300) is tapped
        // at (70, 320).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and then UP 50 ms later at the same point, sent through the root view, so
        // hit-testing and the normal touch handling run.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        MainScreen.idle(1000);
    }

    /** A finger drawn across the city pages, above the more/less toggle and the drawer. */
    private void swipe(float fromX, float toX) {
        swipe(pages, fromX, toX, 150);
    }

    /** A horizontal drag over v at height y (in v). */
    private static void swipe(View v, float fromX, float toX, float y) {
        // Ten MOVE events 20 ms apart, each one tenth further along; for a swipe from 250 to 30, x
        // goes 228, 206, … 30, and UP follows at 220 ms.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + fromX, at[1] + y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, at[0] + fromX + (toX - fromX) * i / 10, at[1] + y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, at[0] + toX, at[1] + y, 0));
        // Idled for longer than a tap, so the page change can settle before the checks.
        MainScreen.idle(2000);
    }

    private void back() {
        // Only a key-down event is sent; the back tests rely on WeatherApp acting on it.
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainScreen.idle(1000);
    }

    private void menu(int item) {
        menu(item, 1000);
    }

    /** Opens the menu (menu key) and chooses the item, turning to the second page when it is there. */
    private void menu(int item, long idleAfter) {
        app.openOptionsMenu();
        MainScreen.idle(1000);
        GridView grid = MainScreen.menuGrid();
        // If the item is not on the current grid, position 7 is clicked with WEATHER_MORE to turn
        // to the second page, and the search runs once more; after two passes it fails.
        for (int pass = 0; pass < 2; pass++) {
            for (int pos = 0; pos < grid.getCount(); pos++) {
                if (grid.getItemIdAtPosition(pos) == item) {
                    grid.performItemClick(grid.getChildAt(pos), pos, item);
                    MainScreen.idle();
                    // With an idleAfter of 0, the caller can check the loading state while a
                    // refresh is still waiting for its answer.
                    MainScreen.idle(idleAfter);
                    return;
                }
            }
            grid.performItemClick(grid.getChildAt(7), 7, ContextMenuItem.WEATHER_MORE);
            MainScreen.idle(1500);
            grid = MainScreen.menuGrid();
        }
        throw new AssertionError("no menu item " + item);
    }

    private String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Gives the short class name for an explicit intent, the action for one without a
        // component, and null when nothing was started.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction();
    }

    private static int indicator(String field) {
        // Reads a private field of the navigation indicator by reflection, by the name given.
        return ReflectionHelpers.getField(MainScreen.view(R.id.layer_nav_indicator), field);
    }

    @Test
    public void launchShowsAPageWithWeatherPerSavedCity() throws Exception {
        launch("London", "UKXX0085", "Paris", "FRXX0076");
        // the signature check stays in force: a build not signed by the owner is told so and finished
        assertTrue(ShadowToast.showedToast(app.getString(R.string.signature_fail)));
        assertTrue(app.isFinishing());

        // The splash mask is GONE once the launch has loaded.
        assertEquals(View.GONE, app.findViewById(R.id.layer_splash_mask).getVisibility());
        assertEquals(2, pages.getChildCount());
        assertEquals("London", text(page(0), R.id.now_city_name));
        assertEquals("Mostly Sunny", text(page(0), R.id.now_type));
        assertEquals("Paris", text(page(1), R.id.now_city_name));
        assertEquals("Light Rain", text(page(1), R.id.now_type));
        assertTrue(text(page(0), R.id.now_high_low).startsWith("High: 71"));
        assertEquals(0, pages.getCurSelIdx());
        assertEquals(2, indicator("iTotalItem"));
        assertEquals(0, indicator("iCurItem"));
        assertEquals(WeatherForecast.LAYOUT_BRIEF, drawer.getLayoutMode());
        assertEquals("Mostly Sunny", briefDay1());
        // The video file name follows the selected city's current condition, sunny for London.
        assertEquals("sunny_day_01_1.3.mp4", MainScreen.video(app));
        assertEquals(View.INVISIBLE, MainScreen.view(R.id.layer_video_mask).getVisibility());
    }

    @Test
    public void theBrowsersWeatherActionOpensWithoutTheSplash() throws Exception {
        MainScreen.saveCities("London", "UKXX0085", "Paris", "FRXX0076");
        // The browser's action is set on the launcher intent; the page loads without a splash.
        controller = MainScreen.launch(MainScreen.launcherIntent().setAction("com.pellanex.xbrowser.weather"));
        app = controller.get();
        assertTrue(loaded());
        assertEquals("London", text(page(0), R.id.now_city_name));
        assertEquals(View.GONE, app.findViewById(R.id.layer_splash_mask).getVisibility());
        assertNull(nextScreen()); // no start-up guide either
        app.openOptionsMenu(); // the keys answer as after the normal start
        MainScreen.idle(1000);
        assertNotNull(MainScreen.menuGrid());
        back();
        assertNull(MainScreen.menuGrid());
    }

    @Test
    public void swipeChangesTheCurrentCityAndEverythingFollows() throws Exception {
        launch("London", "UKXX0085", "Paris", "FRXX0076");
        // Dragging from right to left moves on to the next city; Global's current index, the
        // indicator, the brief forecast and the video all follow the change.
        swipe(250, 30);
        assertEquals(1, pages.getCurSelIdx());
        assertEquals(1, Global.getCurCityIdx());
        assertEquals(1, indicator("iCurItem"));
        assertEquals("Light Rain", briefDay1());
        assertEquals("rainy_day_01_1.3.mp4", MainScreen.video(app));

        swipe(30, 250);
        assertEquals(0, pages.getCurSelIdx());
        assertEquals(0, indicator("iCurItem"));
        assertEquals("Mostly Sunny", briefDay1());
        assertEquals("sunny_day_01_1.3.mp4", MainScreen.video(app));
    }

    @Test
    public void forecastDrawerCollapsesOpensBriefAndDetail() throws Exception {
        launch("London", "UKXX0085", "Paris", "FRXX0076");
        View bar = drawer.findViewById(R.id.weatherview_forecast_dragbar);
        tap(bar);
        assertEquals(WeatherForecast.LAYOUT_COLLAPSE, drawer.getLayoutMode());
        // A negative scroll shifts the content down, leaving only the bar's height showing; for
        // example, a 40 px bar in a 300 px drawer gives -260.
        assertEquals(bar.getHeight() - drawer.getHeight(), drawer.getScrollY()); // only the bar shows
        tap(bar);
        assertEquals(WeatherForecast.LAYOUT_BRIEF, drawer.getLayoutMode());

        // a day of the brief forecast shows on the page, with its background; a second tap goes back to now
        View day3 = drawer.findViewById(R.id.forecast_brief_group_1).findViewById(R.id.forecast_brief_item_3);
        // Tapping the third brief day shows that day's forecast and background on the page;
        // tapping the same day again shows the current weather.
        tap(day3);
        assertEquals("Showers", text(page(0), R.id.now_type));
        assertTrue(text(page(0), R.id.now_high_low).startsWith("High: 67"));
        assertEquals("rainy_day_01_1.3.mp4", MainScreen.video(app));
        tap(day3);
        assertEquals("Mostly Sunny", text(page(0), R.id.now_type));
        assertEquals("sunny_day_01_1.3.mp4", MainScreen.video(app));

        menu(ContextMenuItem.WEATHER_DETAIL);
        assertEquals(WeatherForecast.LAYOUT_DETAIL, drawer.getLayoutMode());
        assertEquals(0, drawer.getScrollY());
        ListView details = drawer.findViewById(R.id.weatherview_forecast_detail_list);
        // Two detail entries and eight hourly ones, from the server's data for London.
        assertEquals(2, details.getAdapter().getCount());
        assertEquals("Today: Mostly Sunny. High 71F. Winds light.",
                ((TextView) details.getAdapter().getView(0, null, details)).getText().toString());
        assertEquals(8, ((ListView) drawer.findViewById(R.id.weatherview_forecast_hour_list)).getAdapter().getCount());
        TextView label = drawer.findViewById(R.id.weatherview_forecast_detail_label);
        assertEquals(app.getString(R.string.forecast_detail_title), label.getText().toString());
        View detailPages = drawer.findViewById(R.id.weatherview_forecast_detail_container);
        // The label names the detail page in view after each horizontal drag across the container.
        swipe(detailPages, 250, 30, 100);
        assertEquals(app.getString(R.string.forecast_detail_title_hour), label.getText().toString());
        swipe(detailPages, 30, 250, 100);
        swipe(detailPages, 30, 250, 100);
        assertEquals(app.getString(R.string.forecast_detail_title_curve), label.getText().toString());
    }

    @Test
    public void moreLessToggleShowsAndHidesTheExtraInfo() throws Exception {
        launch("London", "UKXX0085", "Paris", "FRXX0076");
        TextView more = MainScreen.view(R.id.weatherview_more_less_more);
        TextView less = MainScreen.view(R.id.weatherview_more_less_less);
        // More shows the extra block and an enabled Less; Less hides the block as INVISIBLE rather
        // than GONE.
        tap(more);
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.now_more_info).getVisibility());
        assertEquals("Barometer: 29.96 in", text(page(0), R.id.now_barometer));
        assertEquals(View.VISIBLE, less.getVisibility());
        assertTrue(less.isEnabled());
        tap(less);
        assertEquals(View.INVISIBLE, page(0).findViewById(R.id.now_more_info).getVisibility());
        assertEquals(View.VISIBLE, more.getVisibility());
        assertTrue(more.isEnabled());
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        launch("London", "UKXX0085", "Paris", "FRXX0076");
        // nextScreen removes each started intent, so every check sees only the screen that its own
        // menu choice opened.
        menu(ContextMenuItem.WEATHER_ADD);
        assertEquals(".AddCityActivity", nextScreen());
        menu(ContextMenuItem.WEATHER_EDIT);
        assertEquals(".EditCityActivity", nextScreen());
        menu(ContextMenuItem.WEATHER_THEME);
        assertEquals(".SettingThemeTabActivity", nextScreen());
        menu(ContextMenuItem.WEATHER_FEEDBACK);
        assertEquals(".FeedbackActivity", nextScreen());
        menu(ContextMenuItem.WEATHER_SETTING);
        assertEquals(".SettingActivity", nextScreen());
        menu(ContextMenuItem.WEATHER_ABOUT);
        assertEquals(".AboutActivity", nextScreen());
        menu(ContextMenuItem.WEATHER_HELP);
        assertEquals(".tutorial.WeatherL", nextScreen());
        menu(ContextMenuItem.WEATHER_NEWS);
        assertEquals(".NewsActivity", nextScreen());

        // share sends the current city's weather as text, from the menu and from the page's button
        menu(ContextMenuItem.WEATHER_SHARE);
        // Share starts an implicit ACTION_SEND, so it is read directly instead of through
        // nextScreen.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("London"));
        swipe(250, 30);
        // After swiping to Paris, the page's own share button shares Paris's weather.
        tap(page(1).findViewById(R.id.share_btn));
        share = shadowOf(app).getNextStartedActivity();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Paris"));

        // the second page's Back returns to the first page
        app.openOptionsMenu();
        MainScreen.idle(1000);
        // On the first page, position 7 is More; after it, the same position holds Back, and Back
        // turns to the first page again; back() then closes the menu.
        MainScreen.menuGrid().performItemClick(null, 7, ContextMenuItem.WEATHER_MORE);
        MainScreen.idle(1500);
        assertEquals(ContextMenuItem.WEATHER_BACK, MainScreen.menuGrid().getItemIdAtPosition(7));
        MainScreen.menuGrid().performItemClick(null, 7, ContextMenuItem.WEATHER_BACK);
        MainScreen.idle(1500);
        assertEquals(ContextMenuItem.WEATHER_MORE, MainScreen.menuGrid().getItemIdAtPosition(7));
        back();

        // Exit clears WeatherApp.instance and sends weatherAppExit, which sent finds among the
        // application's broadcasts.
        menu(ContextMenuItem.WEATHER_EXIT);
        assertNull(WeatherApp.instance);
        assertTrue(sent("weatherAppExit"));
    }

    private static boolean sent(String action) {
        // Matches any broadcast the application sent during this test, by its action alone.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static Intent addCity(String name, String code) {
        // The extras the main screen reads when the add-city screen returns, with CITYTYPE 2 as
        // the cities elsewhere in these tests use.
        return new Intent(RuntimeEnvironment.getApplication(), WeatherApp.class).putExtra("ACTION", "ACT_ADD")
                .putExtra("CITYNAME", name).putExtra("CITYCODE", code).putExtra("CITYTYPE", 2);
    }

    @Test
    public void withNoCityTheTipLeadsToAddingTheFirstCity() throws Exception {
        // With no cities saved, the tip is shown, and the drawer and the more toggle are hidden.
        launch();
        View tip = MainScreen.view(R.id.layer_add_city_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(View.INVISIBLE, drawer.getVisibility());
        assertEquals(View.INVISIBLE, MainScreen.view(R.id.weatherview_more_less_more).getVisibility());
        tap(tip);
        assertEquals(".AddCityActivity", nextScreen());

        // comeBack delivers the intent to the running activity, as the add-city screen does when
        // it returns.
        MainScreen.comeBack(controller, addCity("London", "UKXX0085"));
        assertTrue(loaded());
        assertEquals(1, pages.getChildCount());
        assertEquals("London", text(page(0), R.id.now_city_name));
        assertEquals("Mostly Sunny", text(page(0), R.id.now_type));
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(1, Global.loadCityList(app) + Global.getCityCount());
        // A toast naming the current degree mark is shown once the first city is added.
        assertTrue(ShadowToast.showedToast(String.format(app.getString(R.string.temperature_unit_hint), Global.strSettingDegreeMark)));
        // the first city becomes the widget's, notification's and wallpaper's city
        assertTrue(MainScreen.waitFor(() -> sent("com.pellanex.goweather.widgetdefcity")));
        assertEquals(0, Global.getICurWidgetCity(app));
        assertEquals(0, Global.getICurNotificationCity(app));
    }

    @Test
    public void addedCitiesStopAtTenAndDuplicatesAreRefused() throws Exception {
        // Nine cities; adding Paris again is refused with a toast and leaves nine pages.
        launch("London", "UKXX0085", "Paris", "FRXX0076", "Tokyo", "JAXX0085", "Sydney", "ASXX0112",
                "New York", "USNY0996", "Los Angeles", "USCA0638", "Long Beach", "USCA0636", "Brisbane", "ASXX0016",
                "Cairns", "ASXX0023");
        MainScreen.comeBack(controller, addCity("Paris", "FRXX0076"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.city_already_exist)));
        assertEquals(9, pages.getChildCount());

        MainScreen.comeBack(controller, addCity("Beijing", "CHXX0008"));
        assertTrue(loaded());
        // Beijing makes ten and becomes the selected page, index 9.
        assertEquals(10, pages.getChildCount());
        assertEquals(9, pages.getCurSelIdx());
        assertEquals("Beijing", text(page(9), R.id.now_city_name));
        assertEquals("Fog", text(page(9), R.id.now_type));

        // An eleventh city is refused with add_city_alert, so the list stops at ten.
        MainScreen.comeBack(controller, addCity("Townsville", "ASXX0133"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.add_city_alert)));
        assertEquals(10, pages.getChildCount());
        assertEquals(10, Global.loadCityList(app) + Global.getCityCount());
    }

    private Intent toMain() {
        return new Intent(app, WeatherApp.class);
    }

    @Test
    public void comingBackReopensTheLastSubScreenOrAppliesItsChanges() throws Exception {
        launch("London", "UKXX0085", "Paris", "FRXX0076");
        // the user left the app while in Settings: the launcher brings Settings back
        WeatherApp.lastScreen = WeatherApp.SettingActivitySCREEN;
        // With lastScreen set to the settings screen, the launcher intent reopens Settings instead
        // of staying on the weather.
        MainScreen.comeBack(controller, MainScreen.launcherIntent());
        assertEquals(".SettingActivity", nextScreen());

        // Settings changed the temperature unit and went back to the weather (ACT_SETTING)
        WeatherApp.lastScreen = 0;
        // lastScreen was reset to 0 just above, so the returns that follow do not reopen Settings;
        // the new unit and bChanged make ACT_SETTING redraw both pages and clear the flag.
        Global.strSettingDegreeMark = "\u2103";
        WeatherApp.setBChanged(true);
        MainScreen.comeBack(controller, toMain().putExtra("ACTION", "ACT_SETTING"));
        assertTrue(text(page(0), R.id.now_feel_like).endsWith("\u2103"));
        assertTrue(text(page(1), R.id.now_feel_like).endsWith("\u2103"));
        assertFalse(WeatherApp.isBChanged());

        // Edit renamed Paris (as EditCityActivity does): the screen is built anew
        City paris = Global.getCity(1);
        // The stored file is changed, the list entry updated and both saved, then the edit and
        // theme flags are set, so ACT_SETTING rebuilds the screen with the new name on the first
        // page.
        City stored = City.deserialize(Global.getPrivateDir(app) + "FRXX0076.dat", 2, app);
        stored.setName("Paree");
        paris.setData(stored);
        Global.saveCityList(app);
        stored.serialize(app);
        WeatherApp.setBEditChanged(true);
        WeatherApp.setBThemeChanged(true);
        MainScreen.comeBack(controller, toMain().putExtra("ACTION", "ACT_SETTING"));
        assertTrue(loaded());
        assertEquals("Paree", text(page(1), R.id.now_city_name));
        assertEquals(0, pages.getCurSelIdx());
        assertFalse(WeatherApp.isBThemeChanged());

        // a city's index as the action (a widget's tap) opens that city
        MainScreen.comeBack(controller, toMain().setAction("1"));
        // A bare index as the action, "1", selects the second city's page and the indicator
        // follows.
        assertEquals(1, pages.getCurSelIdx());
        assertEquals(1, indicator("iCurItem"));
    }

    /** A weather server that takes the requests but does not answer (yet): refreshes keep running. */
    private static ServerSocket slowServer() throws Exception {
        // Bound to loopback with a backlog of 50 and never accepted from, so requests are sent but
        // never answered, and refreshes stay in progress until try-with-resources closes it.
        ServerSocket slow = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        Global.strServerHost = "127.0.0.1:" + slow.getLocalPort();
        return slow;
    }

    private void receive(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // Idles after each broadcast so the receiver's posted work has run before the checks.
        MainScreen.idle();
    }

    private boolean loading(int i) {
        return page(i).findViewById(R.id.weatherview_loading).getVisibility() == View.VISIBLE;
    }

    @Test
    public void broadcastsUpdatePagesPauseUpdatesAndExit() throws Exception {
        launch("London", "UKXX0085", "Paris", "FRXX0076");
        // a newer result for Paris was stored (here: London's weather under Paris's code)
        City fresh = City.deserialize(Global.getPrivateDir(app) + "UKXX0085.dat", 2, app);
        // London's weather written under Paris's code and name, so after the broadcast the Paris
        // page shows Mostly Sunny.
        fresh.setCode("FRXX0076");
        fresh.setName("Paris");
        fresh.serialize(app);
        receive(new Intent("com.pellanex.goweather.updatedweather")
                .putExtra("com.pellanex.goweather.citycode", "FRXX0076").putExtra("com.pellanex.goweather.notRefreshAppUI", false));
        assertEquals("Paris", text(page(1), R.id.now_city_name));
        assertEquals("Mostly Sunny", text(page(1), R.id.now_type));
        assertEquals("London", text(page(0), R.id.now_city_name));
        // a stored result that can't be read leaves the page as it was
        page(1).getCity().setAddButton(true);
        // With the file deleted, the update broadcast finds nothing readable and the page keeps
        // Paris.
        new File(Global.getPrivateDir(app) + "FRXX0076.dat").delete();
        receive(new Intent("com.pellanex.goweather.updatedweather")
                .putExtra("com.pellanex.goweather.citycode", "FRXX0076").putExtra("com.pellanex.goweather.notRefreshAppUI", false));
        assertEquals("Paris", text(page(1), R.id.now_city_name));

        // the minute tick refreshes every city once the update interval has passed, but not while the
        // battery is low and updates are set to pause then
        Global.iSettingAutoUpdateDuration = 1;
        // A battery level of 15/100 = 15 % is below the threshold of 20, so bAutoCloseUpdate is
        // set and the tick refreshes nothing; 80/100 = 80 % lifts the pause.
        Global.bSettingAutoCloseUpdate = true;
        Global.iSettingAutoCloseUpdateNum = 20;
        try (ServerSocket slow = slowServer()) {
            receive(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15).putExtra("scale", 100));
            assertTrue(Global.bAutoCloseUpdate);
            receive(new Intent("com.pellanex.TIMETICK"));
            assertFalse(loading(0) || loading(1));
            receive(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
            // With an update duration of 1, this tick starts a refresh of both pages, and they
            // stay loading because the slow server never answers.
            receive(new Intent("com.pellanex.TIMETICK"));
            assertTrue(loading(0) && loading(1));
        }

        // The forceexit broadcast ends the screen as Exit does.
        receive(new Intent("com.pellanex.goweather.forceexit"));
        assertNull(WeatherApp.instance);
        assertTrue(sent("weatherAppExit"));
    }

    @Test
    public void backClosesTheMenuThenTheDetailThenARefreshThenExits() throws Exception {
        launch("London", "UKXX0085", "Paris", "FRXX0076");
        app.openOptionsMenu();
        MainScreen.idle(1000);
        assertNotNull(MainScreen.menuGrid());
        back();
        assertNull(MainScreen.menuGrid());

        menu(ContextMenuItem.WEATHER_DETAIL);
        assertEquals(WeatherForecast.LAYOUT_DETAIL, drawer.getLayoutMode());
        back();
        assertEquals(WeatherForecast.LAYOUT_BRIEF, drawer.getLayoutMode());

        Global.bSettingUpdateAll = false; // Update refreshes the shown city only
        try (ServerSocket slow = slowServer()) {
            // idleAfter is 0, so loading(0) is checked while the request is still pending; back
            // then stops the refresh and keeps the screen open.
            menu(ContextMenuItem.WEATHER_UPDATE, 0);
            assertTrue(loading(0));
            back();
            assertFalse(loading(0));
            assertNotNull(WeatherApp.instance);
        }

        // With no menu, detail or refresh left to close, back exits the app.
        back();
        assertNull(WeatherApp.instance);
        assertTrue(sent("weatherAppExit"));
    }

    @Test
    public void dayNightSwitchOfAnInstalledVideoPackTurnsTheBackground() throws Exception {
        android.content.pm.PackageInfo pack = new android.content.pm.PackageInfo();
        pack.packageName = "com.pellanex.nightvideo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pack);
        // Reset after the pack is installed and before the background is saved, so the launch that
        // follows finds both.
        MainScreen.freshProcess();
        Global.saveStringSetting(RuntimeEnvironment.getApplication(), "strCurrentBackground", "com.pellanex.nightvideo");
        launch("London", "UKXX0085");
        View group = MainScreen.view(R.id.weatherview_day_night_group);
        assertEquals(View.VISIBLE, group.getVisibility());
        TextView name = page(0).findViewById(R.id.now_city_name);
        // The day/night button changes the city name's colour; a second tap brings back the
        // original colour.
        int before = name.getCurrentTextColor();
        tap(MainScreen.view(R.id.weatherview_day_night));
        int after = name.getCurrentTextColor();
        assertTrue(after != before);
        tap(MainScreen.view(R.id.weatherview_day_night));
        assertEquals(before, name.getCurrentTextColor());
    }
}
