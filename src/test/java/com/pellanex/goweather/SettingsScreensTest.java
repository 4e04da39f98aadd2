/*
 * Drives the settings screen, the theme shop and the about, feedback, news, guide and recommend
 * screens through Robolectric, then checks what they leave behind: static fields in Global and
 * UpdateInfo, started intents, broadcasts, dialogs and toasts. setUp calls TestServer.start, loads
 * the settings and snapshots the static settings the tests change, and tearDown writes that
 * snapshot back, because every test runs in the same JVM. The helpers play the user's taps.
 * clickPref finds a preference's row in the list adapter, tap lays out a grid so its children
 * exist, and choosePopupItem picks the only entry in the topmost window's grid. Background results
 * are awaited with waitFor, which runs the main looper and sleeps 50 ms between checks.
 */
package com.pellanex.goweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.ThemeListItem;
import com.pellanex.goweather.data.UpdateInfo;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

/** T1, T2, T4-T9: settings, the theme shop and the small screens, against the weather server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * The application Robolectric builds for the current test; every test and helper that needs a
     * Context uses this one.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Seven static values saved in setUp, at indexes 0 to 6; the casts in tearDown depend on this
     * order and on each element's type.
     */
    private Object[] kept;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(Global.class, "strPrivateDir", null); // each test has its own files dir
        TestServer.start();
        // Settings are loaded before the snapshot, so kept holds the values Global has after
        // reading this test's stored settings, and tearDown restores exactly those.
        Global.loadSetting(app);
        // The order here must match tearDown: index 0 is a Boolean, indexes 1 to 6 are Strings. A
        // new field has to be added at the same index in both places.
        kept = new Object[] {Global.bSettingAutoUpdate, Global.strSettingDegreeMark, Global.strSettingWindMark,
                Global.strSettingTimeFormat, Global.strCurrentThemeSkin, Global.strLastThemeSkin, UpdateInfo.updateUrl};
        // Both change flags start cleared, so a test that checks whether back carries the
        // ACT_SETTING request sees only its own changes.
        WeatherApp.setBChanged(false);
        WeatherApp.setBThemeChanged(false);
        // Util keeps its last OK dialog in a static and closes it instead of showing a new one while it
        // is up, so one left open by an earlier test is closed first
        Dialog stale = ReflectionHelpers.getStaticField(Util.class, "mDialog");
        // dismiss can throw a RuntimeException when the dialog's window has already gone; the
        // empty catch below swallows that case only.
        try {
            if (stale != null && stale.isShowing()) stale.dismiss();
        } catch (RuntimeException e) {
            // its window went with its activity
        }
    }

    /** The settings live in static fields: the next test's process starts with them as they were. */
    @After
    public void tearDown() {
        // Each cast mirrors the type stored at that index in setUp; a mismatch fails here with a
        // ClassCastException.
        Global.bSettingAutoUpdate = (Boolean) kept[0];
        Global.strSettingDegreeMark = (String) kept[1];
        Global.strSettingWindMark = (String) kept[2];
        Global.strSettingTimeFormat = (String) kept[3];
        Global.strCurrentThemeSkin = (String) kept[4];
        Global.strLastThemeSkin = (String) kept[5];
        UpdateInfo.updateUrl = (String) kept[6];
        // The flags are cleared again, so a change made during a test is not carried into the next
        // one.
        WeatherApp.setBChanged(false);
        WeatherApp.setBThemeChanged(false);
    }

    @Test
    public void settingChangeIsSavedBroadcastAndBackRestartsTheApp() {
        // Starting with auto update on makes the click at the next step turn it off.
        Global.bSettingAutoUpdate = true; // as on a first start
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // findPreference returns null for a key that is not in the screen, so a renamed key fails
        // these lines with a NullPointerException rather than a failed assertion.
        CheckBoxPreference auto = (CheckBoxPreference) s.findPreference("setting_auto_update");
        assertTrue(auto.isChecked());
        // no city and no my location: the city-bound items are off
        assertFalse(s.findPreference("setting_widget_city").isEnabled());
        assertFalse(s.findPreference("setting_notification").isEnabled());

        // clickPref goes through the ListView the way a tap would, so the preference's own click
        // handling runs, including the broadcast checked below.
        clickPref(s, "setting_auto_update");
        assertFalse(auto.isChecked());
        assertFalse(s.findPreference("setting_auto_update_duration").isEnabled());
        // lastBroadcast returns null when no intent with this action was sent, so the next line
        // then throws.
        Intent sent = lastBroadcast("com.pellanex.goweather.autoupdate");
        // The default is true, so a missing extra fails the assertion instead of passing it.
        assertFalse(sent.getBooleanExtra("isautoupdate", true));

        clickPref(s, "setting_mark");
        // Row 1 of the dialog is tied to the summary "°C, km/h" by the assertion that follows.
        pickInListDialog(1); // °C, km/h
        assertEquals("°C, km/h", s.findPreference("setting_mark").getSummary().toString());
        // The unit broadcast can come after background work, so waitFor polls for it. Because
        // waitFor throws on timeout, this line is itself the check.
        waitFor(() -> lastBroadcast("com.pellanex.goweather.unitdegreemark") != null);

        // a restart reads them back
        Global.bSettingAutoUpdate = true;
        // Putting other values into the fields before loadSetting shows that the asserted values
        // come from storage, not from memory left behind by the clicks.
        Global.strSettingDegreeMark = "℉";
        Global.strSettingWindMark = "mph";
        Global.loadSetting(app);
        assertFalse(Global.bSettingAutoUpdate);
        assertEquals("℃", Global.strSettingDegreeMark);
        assertEquals("kph", Global.strSettingWindMark);

        // Back is delivered by calling onKeyDown directly. The activity then starts WeatherApp and
        // finishes.
        s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(s).getNextStartedActivity();
        assertEquals(WeatherApp.class.getName(), back.getComponent().getClassName());
        // ACT_SETTING is sent because the changes above set the change flag; the part below clears
        // the flag to check the opposite case.
        assertEquals("ACT_SETTING", back.getStringExtra("ACTION"));
        assertTrue(s.isFinishing());

        // nothing changed: the main screen is started without the refresh request
        WeatherApp.setBChanged(false);
        SettingActivity unchanged = Robolectric.buildActivity(SettingActivity.class).setup().get();
        unchanged.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A new activity has its own list of started intents, so this reads only what the
        // unchanged screen started. A null extra means there was no refresh request.
        assertNull(shadowOf(unchanged).getNextStartedActivity().getStringExtra("ACTION"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseSettingsScreenHasItsOwnItemsAndSavesChanges() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertNull(s.findPreference("setting_mark")); // Celsius only
        clickPref(s, "setting_time_format");
        // Under zh-rCN, row 1 of the time-format dialog is the one that stores "24".
        pickInListDialog(1);
        assertEquals("24", Global.strSettingTimeFormat);
        // As in the English test, the field is set to another value before reloading, so "24" must
        // come from what the click saved.
        Global.strSettingTimeFormat = "12";
        Global.loadSetting(app);
        assertEquals("24", Global.strSettingTimeFormat);
        // In this locale the broadcast action is degreemark, not the unitdegreemark checked in the
        // English test.
        waitFor(() -> lastBroadcast("com.pellanex.goweather.degreemark") != null);
    }

    @Test
    public void themeShopListsServedPluginsAndAppliesAnInstalledOne() {
        // Registering this PackageInfo makes the nightblue package installed as far as the package
        // manager can tell, so its grid item is not flagged as not found.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.pellanex.goweather.theme.nightblue";
        installed.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(installed);

        // Settings' theme entry opens the shop on the theme tab; the shop has its four tabs
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        clickPref(s, "theme_skin");
        Intent shop = shadowOf(s).getNextStartedActivity();
        SettingThemeTabActivity tabs = Robolectric.buildActivity(SettingThemeTabActivity.class, shop).setup().get();
        TabHost host = tabs.getTabHost();
        // Tab 3 is the last of the four kinds listed below, app_theme.
        assertEquals(3, host.getCurrentTab());
        String[] kinds = {"video_theme", "lwp_theme", "widget_theme", "app_theme"};
        Intent tab = null;
        // When the loop ends, tab holds app_theme's content intent, which is used to open
        // ThemeSettingActivity.
        for (String kind : kinds) {
            tab = shadowOf(shadowOf(host).getSpecByTag(kind)).getContentAsIntent();
            assertEquals(kind, tab.getStringExtra("themetype"));
        }

        ThemeSettingActivity themes = Robolectric.buildActivity(ThemeSettingActivity.class, tab).setup().get();
        GridView grid = themes.findViewById(R.id.grid_view);
        // The grid fills from background work. Waiting for both the last title and a non-empty
        // preview file keeps the asserts away from a half-loaded list.
        waitFor(() -> titles(grid).contains("Aurora Theme") && previewOf(grid, "Night Blue Theme") != null);
        // Position 0 is the built-in default and the plugins follow, so positions 1 to 3 below are
        // Night Blue, Gold and Aurora.
        assertEquals("[Default theme, Night Blue Theme, Gold Theme, Aurora Theme]", titles(grid));
        assertNotNull(BitmapFactory.decodeFile(previewOf(grid, "Night Blue Theme")));
        assertFalse(item(grid, 1).getIsNotFound());
        assertTrue(item(grid, 2).getIsNotFound());
        // Gold is not installed until this ACTION_PACKAGE_ADDED broadcast names its package; idle
        // delivers it, and the item's not-found flag is then checked again.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.pellanex.goweather.theme.gold")));
        idle();
        assertFalse(item(grid, 2).getIsNotFound());

        // tap lays out the grid first, so the child at position 1 exists when it is clicked.
        tap(grid, 1);
        choosePopupItem(themes); // Apply
        assertEquals("com.pellanex.goweather.theme.nightblue", Global.strCurrentThemeSkin);
        assertTrue(item(grid, 1).getIsChecked());
        assertTrue(WeatherApp.isBThemeChanged());
        // Resetting the field and reloading shows that the applied theme was saved, not only held
        // in memory.
        Global.strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
        Global.loadSetting(app);
        assertEquals("com.pellanex.goweather.theme.nightblue", Global.strCurrentThemeSkin);
    }

    @Test
    public void paidPluginWithoutStoreIsInfoOnlyNewerAppOffersUpdateFreeOneDownloads() {
        // This has to be set before the shop acts, because the update dialog's positive button
        // opens this URL, as checked further down.
        UpdateInfo.updateUrl = "http://downloads.example/weather/Weather-2.3.apk"; // as the start-up check leaves it
        ThemeSettingActivity themes = Robolectric.buildActivity(ThemeSettingActivity.class,
                new Intent("com.pellanex.fromapp").putExtra("themetype", "app_theme")).setup().get();
        GridView grid = themes.findViewById(R.id.grid_view);
        waitFor(() -> titles(grid).contains("Aurora Theme"));

        tap(grid, 2); // Gold Theme: paid, and no store app
        choosePopupItem(themes); // Download
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.payment_download_alert_message), dialogText(info, R.id.upgrade_text));
        press(info);
        // No started activity means the paid item without a store app only shows information.
        assertNull(shadowOf(themes).getNextStartedActivity());

        tap(grid, 3); // Aurora Theme needs app 2.5
        choosePopupItem(themes);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // contains is used because the dialog text holds more than this formatted string. The
        // theme name and the version 2.5 are passed as the string's arguments.
        assertTrue(dialogText(update, R.id.update_text).contains(app.getString(R.string.comfirm_download_new_theme, "“ Aurora Theme” ", "2.5")));
        press(update);
        assertEquals(UpdateInfo.updateUrl, shadowOf(themes).getNextStartedActivity().getDataString());

        tap(grid, 1); // Night Blue Theme: free, not installed, no store: the browser fetches it
        choosePopupItem(themes);
        // This is the positive button of the download confirmation; the browser intent for the
        // plugin's file follows.
        press(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("http://store.example/downloads/172/Night-Blue-Theme-1.0.apk",
                shadowOf(themes).getNextStartedActivity().getDataString());

        // opened from the main screen's menu: back returns there
        themes.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("ACT_SETTING", shadowOf(themes).getNextStartedActivity().getStringExtra("ACTION"));
        assertTrue(themes.isFinishing());
    }

    @Test
    public void aboutChecksForUpdatesAtTheStandIn() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.surfaceCreated(null); // the video surface is up: the page layer shows
        // findInWindows searches every window root, so a view in a window other than the
        // activity's is found too; it throws if no root has the id.
        TextView version = (TextView) findInWindows(about, R.id.application_version_about);
        assertEquals(app.getString(R.string.version, "1.9"), version.getText().toString());
        // no night videos: no day/night switch; the film strip picks the weather shown
        assertEquals(View.INVISIBLE, findInWindows(about, R.id.weatherview_day_night).getVisibility());
        Gallery films = (Gallery) findInWindows(about, R.id.gallery);
        // idleFor also moves the clock on by 100 ms, so the gallery is laid out and has a
        // selection before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out
        // Selecting two items on lets the description be checked with pick % 6. For example, if
        // position 5 is selected, pick is 7 and index 1 of weather_desp is expected.
        int pick = films.getSelectedItemPosition() + 2;
        films.setSelection(pick);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(app.getResources().getStringArray(R.array.weather_desp)[pick % 6],
                ((TextView) findInWindows(about, R.id.about_weather_type)).getText().toString());

        findInWindows(about, R.id.update_btn).performClick();
        // dialogText returns null while there is no dialog or no update_text view, so waitFor
        // keeps polling until the update dialog is built.
        waitFor(() -> dialogText(ShadowAlertDialog.getLatestAlertDialog(), R.id.update_text) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The leading space is part of the expected text.
        assertEquals(" Version 2.3: hourly forecast for more cities, faster widgets.", dialogText(dialog, R.id.update_text));
        press(dialog); // no store app: the download link
        assertEquals("http://downloads.example/weather/Weather-2.3.apk", shadowOf(about).getNextStartedActivity().getDataString());

        // the newest version asks again: none
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3";
        // Global.strAppVersion is cleared so the next check reads the version name again, which is
        // now 2.3.
        Global.strAppVersion = null;
        try {
            findInWindows(about, R.id.update_btn).performClick();
            waitFor(() -> dialogText(ShadowAlertDialog.getLatestAlertDialog(), R.id.upgrade_text) != null);
            assertEquals(app.getString(R.string.no_newverson), dialogText(ShadowAlertDialog.getLatestAlertDialog(), R.id.upgrade_text));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        } finally {
            // Cleared again even if an assertion fails, so the version 2.3 read here is not left
            // in the static field for later tests.
            Global.strAppVersion = null;
        }
    }

    @Test
    public void feedbackPostsItsFieldsAfterABugTypeIsPicked() throws Exception {
        // -1 is used as no bug type chosen; submitting then shows the no-option toast.
        Global.setButType(-1);
        FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        fb.findViewById(R.id.feedback_submit_button).performClick();
        // Running the looper lets the toast show before it is read.
        idle();
        assertEquals(app.getString(R.string.weather_feeback_no_option), ShadowToast.getTextOfLatestToast());

        fb.findViewById(R.id.feedback_problem_title).performClick();
        SelectBugActivity pick = Robolectric.buildActivity(SelectBugActivity.class, shadowOf(fb).getNextStartedActivity()).setup().get();
        ListView bugs = pick.findViewById(R.id.bug_type_list);
        // Row 2 is clicked with id 2. That stores bug type 2, shown on the feedback screen as
        // "Location problem".
        bugs.performItemClick(null, 2, 2);
        assertEquals(2, Global.getBugType());
        pick.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(pick.isFinishing());
        assertEquals("Location problem", ((TextView) fb.findViewById(R.id.feedback_bug_subtitle)).getText().toString());

        fb.findViewById(R.id.feedback_submit_button).performClick();
        idle();
        assertEquals(app.getString(R.string.weather_feeback_empty), ShadowToast.getTextOfLatestToast());

        // nanoTime makes the content unique, so the text found in the posted body can only come
        // from this submission.
        String text = "Wind shown twice " + System.nanoTime();
        ((EditText) fb.findViewById(R.id.city_edit)).setText("London");
        ((EditText) fb.findViewById(R.id.contact_edit)).setText("me@mail.example");
        ((EditText) fb.findViewById(R.id.content_edit)).setText(text);
        fb.findViewById(R.id.feedback_submit_button).performClick();
        // The activity finishes once the post succeeds; waitFor polls until then.
        waitFor(fb::isFinishing);
        assertEquals(app.getString(R.string.weather_feedback_succ), ShadowToast.getTextOfLatestToast());
        String posted = TestServer.get("/feedback");
        // The posted fields are matched as one substring, so their order and spelling matter. "s"
        // carries the version name 1.9.
        assertTrue(posted.contains("\"lang\":\"EN\",\"contact\":\"me@mail.example\",\"content_city\":\"London\",\"txtmsg\":\""
                + text + "\",\"btype\":\"2\",\"s\":\"1.9\""));
    }

    @Test
    public void failedFeedbackPostOffersEmail() throws Exception {
        Global.setButType(1);
        // The active network is saved here and put back in finally.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // try-with-resources closes the socket right away, so the proxy port points at a local
        // port that nothing is listening on.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // With no active network and an unused proxy port, the feedback post cannot succeed;
        // checkNetwork is called after the change.
        shadowOf(cm).setActiveNetworkInfo(null);
        HttpConn.checkNetwork(app);
        try {
            FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            ((EditText) fb.findViewById(R.id.city_edit)).setText("Paris");
            ((EditText) fb.findViewById(R.id.content_edit)).setText("No forecast");
            fb.findViewById(R.id.feedback_submit_button).performClick();
            // On failure the screen shows a dialog instead of finishing, so waitFor polls for the
            // dialog.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.feedback_dialog_title), shadowOf(offer).getTitle().toString());
            assertFalse(fb.isFinishing());
            press(offer);
            // The started intent wraps the mail intent in EXTRA_INTENT, which is unwrapped here.
            Intent mail = shadowOf(fb).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            // Bug type 1, set at the start of the test, gives this subject.
            assertEquals("City not found", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Paris"));
        } finally {
            // The network is restored, checkNetwork is called again and TestServer.start runs, so
            // later tests start with the network back.
            shadowOf(cm).setActiveNetworkInfo(network);
            HttpConn.checkNetwork(app);
            TestServer.start();
        }
    }

    @Test
    public void newsShowsTheNoticePageMarksItReadAndFallsBackToTheBundledPage() throws Exception {
        HttpConn.checkNetwork(app);
        // This device id appears as the i= parameter of the notice URL asserted below.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        UpdateInfo.loadInfo(app); // as the app's start does
        UpdateInfo.strLastEnMaxId = "101"; // read up to 101, the server has told of 103
        UpdateInfo.strEnMaxId = "103";
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        WebView page = (WebView) content(news);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL is passed as the assertion message, so a failure shows what was loaded.
        assertTrue(url, url.startsWith("http://notices.example/admin/notice/notice_info.php?i=356938035643809&") && url.endsWith("&lang=en&nid=101"));
        // The page is fetched with a plain URLConnection to check the served HTML, since the
        // WebView's last URL is all that is recorded.
        String html = read(url);
        assertTrue(html.contains("<div class=\"notice new\" id=\"n103\"><h3>Version 2.3 released</h3>"));
        assertTrue(html.contains("<div class=\"notice\" id=\"n101\">"));

        // The end of the load is played by hand. It raises strLastEnMaxId to 103, the newest id
        // the server has told of.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals("103", UpdateInfo.strLastEnMaxId);
        // Clearing the field and reloading shows that 103 was saved, not only set in memory.
        UpdateInfo.strLastEnMaxId = null;
        UpdateInfo.loadInfo(app);
        assertEquals("103", UpdateInfo.strLastEnMaxId);

        // the server is down: the page bundled with the app is shown
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host unreachable", url);
        WebView offline = (WebView) content(news);
        // The error handler puts a new WebView in place of the old one, so the two are compared by
        // reference.
        assertTrue(offline != page);
        assertEquals("file:///android_asset/news_en.html", shadowOf(offline).getLastLoadedUrl());
        try (InputStream in = news.getAssets().open("news_en.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("no network connection"));
        }
    }

    @Test
    public void guideButtonDownloadsTheSiblingApp() {
        GuideToEXActivity guide = Robolectric.buildActivity(GuideToEXActivity.class,
                new Intent().putExtra("isFromNotify", true)).setup().get();
        // Because isFromNotify is true, the screen shows the from-notification text.
        assertEquals(app.getString(R.string.guide_content_from_notify), ((TextView) guide.findViewById(R.id.content)).getText().toString());
        guide.findViewById(R.id.button).performClick();
        Intent store = shadowOf(guide).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().startsWith("market://details?id=com.gau.go.launcherex.gowidget.weatherwidget&referrer="));
        assertTrue(guide.isFinishing());

        // no store app: the direct download
        String direct = "https://download.example/goweatherex/goweatherex_414.apk";
        // With checkActivities on, starting an intent that nothing resolves throws. Only the
        // direct URL is given a browser, so only that intent can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(direct)), browser());
        // This time the intent has no isFromNotify extra.
        GuideToEXActivity again = Robolectric.buildActivity(GuideToEXActivity.class).setup().get();
        again.findViewById(R.id.button).performClick();
        assertEquals(direct, shadowOf(again).getNextStartedActivity().getDataString());
    }

    @Test
    public void recommendScreenAnimatesAndItsButtonGetsTheApp() {
        RecommendWeatherEx rec = Robolectric.buildActivity(RecommendWeatherEx.class).setup().get();
        // A non-null animation means the cloud view had an animation set during setup.
        assertNotNull(rec.findViewById(R.id.cloud__middle2).getAnimation());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(RecommendWeatherEx.GO_WEATHER_EX_HTTP_URL)), browser());
        rec.findViewById(R.id.button_recommend).performClick();
        assertEquals(RecommendWeatherEx.GO_WEATHER_EX_HTTP_URL, shadowOf(rec).getNextStartedActivity().getDataString());
        assertTrue(rec.isFinishing());
    }

    // ---- helpers ----

    private static ResolveInfo browser() {
        // Only the package and class name are filled in; that is enough for the package manager to
        // resolve the added intent.
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new android.content.pm.ActivityInfo();
        r.activityInfo.packageName = "com.example.browser";
        r.activityInfo.name = "com.example.browser.Main";
        return r;
    }

    /** A tap on a preference's row in the screen's list. */
    public static void clickPref(PreferenceActivity a, String key) {
        // Rows are matched by identity with the Preference, because list positions also count
        // category rows. An absent key ends in the AssertionError below.
        Preference p = a.findPreference(key);
        ListView list = a.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == p) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /** A choice in the list dialog a ListPreference opened. */
    static void pickInListDialog(int index) {
        // The row index is passed as both position and id.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
        idle();
    }

    private Intent lastBroadcast(String action) {
        idle();
        // The list holds every broadcast sent in this test; it is scanned from the end, so the
        // newest match wins.
        List<Intent> sent = shadowOf((android.app.Application) app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    private static void tap(GridView grid, int position) {
        // Measuring and laying out at 480 by 1600 makes the grid create its child views.
        // getChildAt counts from the first visible position: with first visible 0, position 2 is
        // child 2.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 1600);
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        idle();
    }

    /** The popup menu's only entry (Apply, Download or Update). */
    private static void choosePopupItem(Activity a) {
        // The last root in the window list is the topmost one, which is the popup. The assertion
        // below fails if its grid has more than one entry.
        List<View> roots = ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews();
        AdapterView<?> menu = roots.get(roots.size() - 1).findViewById(R.id.grid_view);
        assertEquals(1, menu.getAdapter().getCount());
        menu.performItemClick(null, 0, 0);
        idle();
    }

    private static View findInWindows(Activity a, int id) {
        // Roots are searched bottom first, and the first root that has the id wins.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            View v = root.findViewById(id);
            if (v != null) return v;
        }
        throw new AssertionError("no view " + id);
    }

    private static ThemeListItem item(GridView grid, int position) {
        return (ThemeListItem) grid.getAdapter().getItem(position);
    }

    private static String titles(GridView grid) {
        StringBuilder sb = new StringBuilder("[");
        // The loop checks for a null adapter, so "[]" is returned before the adapter is set and
        // waitFor can poll early.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? ", " : "").append(item(grid, i).getTitle());
        }
        return sb.append("]").toString();
    }

    private static String previewOf(GridView grid, String title) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            ThemeListItem it = item(grid, i);
            // A preview counts only once its file exists with length above zero, so a file still
            // being written is not returned.
            if (title.equals(it.getTitle()) && it.getResource() != null && new File(it.getResource()).length() > 0) {
                return it.getResource();
            }
        }
        return null;
    }

    private static String dialogText(Dialog d, int id) {
        // Either a null dialog or a missing view gives null, which waitFor callers rely on while
        // the dialog is not yet up.
        View v = d == null ? null : d.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static View content(Activity a) {
        // Child 0 of the content frame is the view the activity set as its content; it changes
        // when the news screen swaps its WebView.
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The dialog's positive button (its click reaches the listener through the main looper). */
    static void press(AlertDialog d) {
        // performClick does not reach the listener until the looper runs, so the next line idles.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        // Unlike MainScreen.idle(long), this runs only tasks already due and does not move the
        // clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts back to it), at most 15 s. */
    static void waitFor(BooleanSupplier condition) {
        // Unlike MainScreen.waitFor, this throws an AssertionError on timeout instead of returning
        // false, so callers need no assertion of their own.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted sleep is turned into a test failure.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
