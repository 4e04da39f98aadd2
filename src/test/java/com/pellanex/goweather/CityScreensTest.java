/*
 * Exercises the add-city and edit-city screens through their real activities. It covers searching
 * and paging server results, asking the location service for the current city, the popular and
 * browse lists, the China database screen, and editing the saved city list. Each add path ends in
 * assertAdds, which checks the intent the screen starts back to WeatherApp; edits are checked with
 * savedCities, which rereads the city file. Background work is awaited by idleUntil, which pumps
 * the main looper until a condition holds. setUp restarts TestServer and clears static state so
 * tests do not share it.
 */
package com.pellanex.goweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.ui.DragList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** C1-C10: the add-city screens (search, current city, popular, browse, China) and the edit screen. */
@RunWith(RobolectricTestRunner.class)
public class CityScreensTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ReflectionHelpers.setStaticField(Global.class, "strPrivateDir", null); // each test has its own files dir
        // A static that outlives each activity, so it is reset by hand.
        WeatherApp.lastScreen = 0;
    }

    @Test
    public void searchListsServerHitsPagesWithMoreAndAddsTheTappedCity() throws Exception {
        AddCityActivity a = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        AdapterView<?> list = a.findViewById(R.id.add_city_list);
        // With no search yet, the list holds only the two browse-mode rows.
        assertEquals(Arrays.asList("Popular cities", "Browse locations"), rows(list));

        // cached cities first, then the server's hits without the cached ones again
        search(a, "London");
        idleUntilLoaded();
        assertEquals(Arrays.asList("London, England, United Kingdom", "London, Ontario, Canada",
                "Londonderry, Northern Ireland, United Kingdom"), rows(list));

        // The shorter query has more hits than fit on one page, so a "more" row closes the list.
        search(a, "lon");
        idleUntilLoaded();
        assertEquals(Arrays.asList("London, England, United Kingdom", "London, Ontario, Canada",
                "Londonderry, Northern Ireland, United Kingdom", "more"), rows(list));
        // Position 3 is the "more" row. Tapping it loads the next page in its place, so the list
        // stays at four rows, with Long Beach now at 3.
        list.performItemClick(null, 3, 3);
        idleUntilLoaded();
        assertEquals("Long Beach, California, United States", rows(list).get(3));
        assertEquals(4, rows(list).size());

        // Row 3 is now a city, so the same tap adds it, with type 2.
        list.performItemClick(null, 3, 3);
        assertAdds(a, "Long Beach", "USCA0636", 2);

        // left while a search is under way: its progress closes with the screen
        ActivityController<AddCityActivity> left = Robolectric.buildActivity(AddCityActivity.class).setup();
        search(left.get(), "London");
        // This is taken before any idling, so it is the search's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        left.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }

    @Test
    public void searchErrorsShowInfoOrTips() throws Exception {
        AddCityActivity a = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        AdapterView<?> list = a.findViewById(R.id.add_city_list);
        a.findViewById(R.id.add_city_search_tips).performClick(); // the search help
        assertEquals(a.getString(R.string.search_tip_content), dialogText(R.id.update_text));

        // An empty query is refused with a toast.
        search(a, "");
        idle();
        assertEquals(a.getString(R.string.addcity_search_input_default), ShadowToast.getTextOfLatestToast());

        // a search without hits after one with hits: the tips, not the old hits
        search(a, "Paris");
        idleUntilLoaded();
        assertEquals(Arrays.asList("Paris, Ile-de-France, France"), rows(list));
        View tips = a.findViewById(R.id.add_city_search_tip_label);
        search(a, "Atlantis");
        idleUntilLoaded();
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.add_city_empty_label).getVisibility());
        // The old Paris row is gone as well.
        assertEquals(0, rows(list).size());

        // The proxy host is saved so finally can put it back. It is then cleared so the request
        // goes straight to Global.strServerHost.
        String proxy = System.getProperty("http.proxyHost");
        // Binding port 0 picks a free port. Closing the socket at once leaves nothing listening on
        // that port, so connecting to it fails.
        try (ServerSocket s = new ServerSocket(0)) {
            Global.strServerHost = "127.0.0.1:" + s.getLocalPort();
        }
        System.clearProperty("http.proxyHost");
        try {
            search(a, "Berlin");
            idleUntilLoaded();
            // A failed connection shows the server-error toast, falls back to the two mode rows,
            // and hides the tips.
            assertEquals(a.getString(R.string.addcity_search_server_error), ShadowToast.getTextOfLatestToast());
            assertEquals(Arrays.asList("Popular cities", "Browse locations"), rows(list));
            assertEquals(View.INVISIBLE, tips.getVisibility());
        } finally {
            // Undoes both changes for later tests: first the saved proxy host, then
            // TestServer.start again.
            System.setProperty("http.proxyHost", proxy);
            TestServer.start();
        }
    }

    @Test
    public void currentCityIsAskedOfTheServiceAndItsAnswerAddedAfterConfirm() throws Exception {
        AddCityActivity a = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        View target = a.findViewById(R.id.add_city_target);
        View progress = a.findViewById(R.id.add_city_curcity_progress);

        // The tap broadcasts a location request and shows the spinner. No location service runs
        // here, so the test plays the replies as broadcasts itself.
        a.findViewById(R.id.add_city_title_curcity).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
        assertEquals("addCityActRequestCurLocation", sent.get(sent.size() - 1).getAction());

        // A network-failure reply: the target view comes back and the addcity_gps_server_no
        // message shows in a dialog.
        a.sendBroadcast(new Intent("addCityActRequestLocationNetWork_EX"));
        idle();
        assertEquals(View.VISIBLE, target.getVisibility());
        assertEquals(a.getString(R.string.addcity_gps_server_no), dialogText(R.id.update_text));

        a.findViewById(R.id.add_city_title_curcity).performClick();
        // A successful reply carries the city name and code. The add happens only after the
        // confirm dialog's positive button is pressed.
        a.sendBroadcast(new Intent("addCityActRequestLocationResult").putExtra("city_name", "Paris")
                .putExtra("yahoo_code", "FRXX0076"));
        idle();
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(dialogText(R.id.update_text).contains("Paris"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertAdds(a, "Paris", "FRXX0076", 2);
    }

    @Test
    public void browseModeOpensPopularCitiesWhichAddTheTappedOne() {
        AddCityActivity a = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        AdapterView<?> modes = a.findViewById(R.id.add_city_list);
        // Row 1 starts BrowseCityActivity and row 0 starts PopularcityActivity. The started
        // intents are taken in that order.
        modes.performItemClick(null, 1, 1);
        assertEquals(BrowseCityActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        modes.performItemClick(null, 0, 0);
        Intent popular = shadowOf(a).getNextStartedActivity();
        assertEquals(PopularcityActivity.class.getName(), popular.getComponent().getClassName());

        // The popular screen is built from the very intent the add screen started, so it gets the
        // same extras.
        PopularcityActivity p = Robolectric.buildActivity(PopularcityActivity.class, popular).setup().get();
        AdapterView<?> list = p.findViewById(R.id.add_city_popular_list);
        assertEquals("Paris, Ile-de-France, France", rows(list).get(3));
        list.performItemClick(null, 3, 3);
        assertAdds(p, "Paris", "FRXX0076", 2);
    }

    @Test
    public void browseStepsDownToACityThroughTheLetterGridAndBackUp() throws Exception {
        BrowseCityActivity a = Robolectric.buildActivity(BrowseCityActivity.class).setup().get();
        AdapterView<?> list = a.findViewById(R.id.add_city_browse_list);
        GridView grid = a.findViewById(R.id.browse_city_alphabet_grid);
        TextView title = a.findViewById(R.id.browse_title_label);
        // The levels go continent, country, province, city; row 4 of the top level is Oceania.
        assertEquals("Oceania", rows(list).get(4));

        list.performItemClick(null, 4, 4);
        // Each level is fetched in the background, so idleUntil waits until the expected rows
        // appear.
        idleUntil(() -> rows(list).equals(Arrays.asList("Australia")));
        list.performItemClick(null, 0, 0);
        idleUntil(() -> rows(list).equals(Arrays.asList("New South Wales", "Queensland")));
        // At the province level the letter grid stays hidden; it shows only for the long city list
        // below.
        assertEquals(View.GONE, grid.getVisibility());

        // a province with more cities than a page: the letter grid, then the next page
        list.performItemClick(null, 1, 1);
        idleUntil(() -> rows(list).equals(Arrays.asList("Brisbane", "Cairns", "Gold Coast", "more")));
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Cell i stands for the letter 'A' + i. Only the cells for B, C, G and T are enabled, for
        // the letters that have cities.
        StringBuilder enabled = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().isEnabled(i)) enabled.append((char) ('A' + i));
        }
        assertEquals("BCGT", enabled.toString());
        TextView none = (TextView) grid.getAdapter().getView(0, null, grid), some = (TextView) grid.getAdapter().getView(1, null, grid);
        assertTrue(none.getCurrentTextColor() != some.getCurrentTextColor()); // letters with no city look dimmed
        // Row 3 is "more"; the next page replaces it with Townsville.
        list.performItemClick(null, 3, 3);
        idleUntil(() -> rows(list).equals(Arrays.asList("Brisbane", "Cairns", "Gold Coast", "Townsville")));
        // Tapping the T cell narrows the list to the cities starting with T.
        grid.performItemClick(null, 'T' - 'A', 'T' - 'A');
        idleUntil(() -> rows(list).equals(Arrays.asList("Townsville")));
        list.performItemClick(null, 0, 0);
        assertAdds(a, "Townsville", "ASXX0133", 2);

        // Back climbs one level per press: the provinces, then the country, then the six
        // continents. The last press starts AddCityActivity and finishes this screen.
        back(a);
        assertEquals(Arrays.asList("New South Wales", "Queensland"), rows(list));
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("Australia", title.getText().toString());
        back(a);
        assertEquals(Arrays.asList("Australia"), rows(list));
        back(a);
        assertEquals(6, rows(list).size());
        back(a);
        assertEquals(AddCityActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chinaScreenFindsCitiesInTheCityDatabase() {
        AddChinaCityActivity a = Robolectric.buildActivity(AddChinaCityActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.add_china_city_grid);
        assertEquals(16, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0); // 北京: its cities from go_city
        assertEquals(Arrays.asList("北京", "海淀"), cells(grid));
        grid.performItemClick(null, 1, 1);
        // The city type depends on the route: 1 for a grid pick here, 7 for the typed search
        // below, and 2 on the other add screens.
        assertAdds(a, "海淀", "101010200", 1);
        // Adding finishes the screen, so a second instance is built for the search.
        assertTrue(a.isFinishing());

        a = Robolectric.buildActivity(AddChinaCityActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.add_china_city_search_input)).setText("dujiang");
        AdapterView<?> list = a.findViewById(R.id.add_china_city_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("都江堰, 成都, 四川"), rows(list));
        list.performItemClick(null, 0, 0);
        assertAdds(a, "都江堰", "101270111", 7);
    }

    @Test
    public void editDeletesStarsReordersAndRenamesAndTheCityFileFollows() throws Exception {
        // saveCities takes name and code pairs and writes three cities to the city file.
        MainScreen.saveCities("London", "UKXX0085", "Paris", "FRXX0076", "Tokyo", "JAXX0085");
        WeatherApp main = MainScreen.launch(MainScreen.launcherIntent()).get();
        // The edit screen is started with an explicit intent from the launched main activity.
        EditCityActivity a = Robolectric.buildActivity(EditCityActivity.class, new Intent(main, EditCityActivity.class)).setup().get();
        DragList list = a.findViewById(R.id.edit_city_list);
        idle();
        assertEquals(3, list.getChildCount());

        // delete: the counter counts the marked rows; all of them cannot go
        row(list, 0, R.id.editcity_list_item_delete).performClick();
        row(list, 1, R.id.editcity_list_item_delete).performClick();
        assertEquals("2", ((TextView) a.findViewById(R.id.edit_city_delete_count)).getText().toString());
        // Marking the third row would mark every row, so it is refused with a toast.
        row(list, 2, R.id.editcity_list_item_delete).performClick();
        assertEquals(a.getString(R.string.editcity_delete_not_all), ShadowToast.getTextOfLatestToast());
        row(list, 0, R.id.editcity_list_item_delete).performClick();
        assertEquals("1", ((TextView) a.findViewById(R.id.edit_city_delete_count)).getText().toString());
        // Deletes the one row still marked, row 1, which is Paris.
        a.findViewById(R.id.edit_city_delete).performClick();
        idle();
        assertEquals(Arrays.asList("London", "Tokyo"), savedCities(a));

        // the star makes the default city
        row(list, 1, R.id.editcity_list_item_fav).performClick();
        // Rereads the city file so the default index reflects the star on row 1, which is Tokyo.
        Global.loadCityList(a);
        assertEquals(1, Global.getDefaultCityIdx());

        // drag London's handle below Tokyo
        View handle = row(list, 0, R.id.editcity_list_item_reorder);
        // The touch coordinates are in the list's frame. The drag starts at the centre of the
        // handle in row 0 and ends 4 px below the middle of row 1, so the drop lands past that
        // row.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float from = list.getChildAt(0).getTop() + handle.getTop() + handle.getHeight() / 2f;
        float to = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f + 4;
        long t = android.os.SystemClock.uptimeMillis();
        // A down event, five evenly spaced moves 20 ms apart, and an up event together make up the
        // drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, to, 0));
        idle();
        assertEquals(Arrays.asList("Tokyo", "London"), savedCities(a));

        // long press: rename
        list.getChildAt(1).performLongClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.edit_text)).setText(" Londres ");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Tokyo", "Londres"), savedCities(a));
        assertEquals("Londres", ((TextView) row(list, 1, R.id.editcity_list_item_title)).getText().toString());

        // The add button starts AddCityActivity. Back then starts the main screen with ACTION set
        // to ACT_SETTING and finishes this screen.
        a.findViewById(R.id.edit_city_add).performClick();
        assertEquals(AddCityActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        back(a);
        assertEquals("ACT_SETTING", shadowOf(a).getNextStartedActivity().getStringExtra("ACTION"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void myLocationRowIsEnabledThroughTheSettingsOfferShowsTheRepliesAndIsDisabled() {
        MainScreen.saveCities("London", "UKXX0085");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, enabling has to go through the offer to open the location
        // settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<EditCityActivity> c = Robolectric.buildActivity(EditCityActivity.class).setup();
        EditCityActivity a = c.get();
        View row = a.findViewById(R.id.my_location_rly);
        TextView address = a.findViewById(R.id.my_location_address);
        View refresh = a.findViewById(R.id.my_location_refresh);
        assertEquals(a.getString(R.string.disable), address.getText().toString());

        // enable with location sources off: the offer to open their settings, then the request on return
        row.performLongClick();
        // Item 0 of the long-press menu enables the row. The next dialog offers the settings and
        // is accepted with its positive button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // The return from settings is played as pause then resume, and that is when the request
        // goes out with request_type 5.
        c.pause().resume();
        assertTrue(Global.getMyLocationStatus(a));
        assertEquals("5", lastBroadcast(a, "getMyLocationCityInfo").getStringExtra("request_type"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.my_location_progress).getVisibility());

        // the service's reply: the address, and the refresh button back
        Global.setCurCityName("Paris", a);
        // The reply carries only the city id. The name shown is the one set in Global just before.
        a.sendBroadcast(new Intent("myLocationCityInfoIsChanged").putExtra("city_id", "FRXX0076"));
        idle();
        assertEquals("Paris", address.getText().toString());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        // A manual refresh sends request_type 6, where enabling sent 5.
        assertEquals("6", lastBroadcast(a, "getMyLocationCityInfo").getStringExtra("request_type"));

        row.performLongClick();
        // Item 1 disables the row: the status turns off, the label reads disable again, and a
        // removal broadcast goes out.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(Global.getMyLocationStatus(a));
        assertEquals(a.getString(R.string.disable), address.getText().toString());
        assertEquals("removeViewForMyLocation", lastBroadcast(a, "removeViewForMyLocation").getAction());
    }

    // ---- helpers ----

    private static Intent lastBroadcast(Activity a, String action) {
        // Scans every broadcast and keeps the last one with this action, or null when there is
        // none.
        Intent found = null;
        for (Intent i : shadowOf(a.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    private static View row(DragList list, int i, int id) {
        return list.getChildAt(i).findViewById(id);
    }

    /** The city names as the city file (list.dat) holds them. */
    private static List<String> savedCities(Activity a) {
        // Reloads from the file, so the names are those actually saved rather than the screen's
        // own list.
        Global.loadCityList(a);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < Global.getCityCount(); i++) {
            out.add(Global.getCity(i).getName());
        }
        return out;
    }

    private static void back(Activity a) {
        // Back is sent straight to onKeyDown, where these screens handle it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static String dialogText(int id) {
        // The dialog's text is trimmed before it is compared.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString().trim();
    }

    private static List<String> cells(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built from the adapter on demand, so its text can be read without
            // laying out the grid.
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.text)).getText().toString());
        }
        return out;
    }

    private static void search(AddCityActivity a, String text) {
        ((EditText) a.findViewById(R.id.add_city_search_input)).setText(text);
        a.findViewById(R.id.add_city_search_submit).performClick();
    }

    /** The rows' texts as the list shows them ("more" for the next-page row). */
    private static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            // A row whose title is not visible is the next-page row, and is recorded as "more".
            TextView t = v.findViewById(R.id.addcity_list_item_title);
            out.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "more");
        }
        return out;
    }

    private static void assertAdds(Activity from, String name, String code, int type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(WeatherApp.class.getName(), next.getComponent().getClassName());
        assertEquals("ACT_ADD", next.getStringExtra("ACTION"));
        assertEquals(name, next.getStringExtra("CITYNAME"));
        assertEquals(code, next.getStringExtra("CITYCODE"));
        // With -1 as the default, a missing CITYTYPE extra fails this check.
        assertEquals(type, next.getIntExtra("CITYTYPE", -1));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the search under way (its progress dialog is up until the answer is shown). */
    private static void idleUntilLoaded() throws InterruptedException {
        // This relies on the search's progress dialog being the latest dialog shown.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs the main looper while background work goes on, until done (at most about 10 s). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each idling the looper and sleeping 20 ms, which comes to about 10 s
        // before giving up.
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached only when done never held.
        fail("timed out");
    }
}
