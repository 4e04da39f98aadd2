/*
 * Drives WeatherWidgetConfigure as the launcher opens it, with a widget id in the intent. The city
 * list preference writes the chosen index to Global and broadcasts a widget city change. The
 * nickname dialog renames the city both in the summaries and in storage. Back returns RESULT_OK
 * with the same widget id. The screen opened with no id finishes cancelled, and with no cities the
 * choices are disabled. Because Global keeps static state, setUp points it at this test's files
 * dir and reloads settings and cities before each test.
 */
package com.pellanex.goweather.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pellanex.goweather.R;
import com.pellanex.goweather.SettingsScreensTest;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The widget configure screen sets the widget's city, its forecast days and the city's nickname. */
@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(Global.class, "strPrivateDir", null); // each test has its own files dir
        // Reloading after the directory reset makes Global read this test's empty settings and
        // city list.
        Global.loadSetting(app);
        Global.loadCityList(app);
    }

    @Test
    public void configureSetsTheWidgetCityAndItsNickname() {
        // London then Paris, so the list entries and indexes 0 and 1 follow that order. serialize
        // stores each city's weather.
        for (String[] c : new String[][]{{"London", "UKXX0085"}, {"Paris", "FRXX0076"}}) {
            City city = new City(c[0], c[1], 2, app);
            Global.addCityToList(city, app);
            city.serialize(app); // its weather is cached, as after a refresh
        }
        Global.setICurWidgetCity(app, 0);
        WeatherWidgetConfigure conf = Robolectric.buildActivity(WeatherWidgetConfigure.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        ListPreference city = (ListPreference) conf.findPreference("widget_configure_city");
        assertArrayEquals(new CharSequence[]{"London", "Paris"}, city.getEntries());
        assertEquals("London", city.getSummary().toString());

        SettingsScreensTest.clickPref(conf, "widget_configure_city");
        // Position 1 in the dialog's list is Paris.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(1, Global.getICurWidgetCity(app));
        assertEquals("Paris", city.getSummary().toString());
        // The change broadcast is taken to be the last one sent after the choice; its isMyLocation
        // extra is "not" for a listed city.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent changed = sent.get(sent.size() - 1);
        assertEquals("com.pellanex.goweather.widgetdefcity", changed.getAction());
        assertEquals("not", changed.getStringExtra("isMyLocation"));

        // the default skin has no forecast row: one day, not to be changed
        ListPreference days = (ListPreference) conf.findPreference("widget_configure_forcast");
        // With the default skin the forecast-days choice is disabled and fixed at "1".
        assertFalse(days.isEnabled());
        assertEquals("1", days.getValue());

        SettingsScreensTest.clickPref(conf, "widget_nickname");
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.edit_text)).setText("Office");
        // Pressing the positive button saves the text typed into edit_text as the city's nickname.
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Office", city.getSummary().toString()); // the nickname is what the lists show

        // Reloading the list from storage shows that the nickname and the widget city index were
        // saved, not only shown.
        Global.loadCityList(app); // as after a restart
        assertEquals("Office", Global.getCity(1).getName());
        assertEquals(1, Global.getICurWidgetCity(app));

        // Back on this screen finishes with RESULT_OK and the widget id it was opened with.
        conf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
        assertEquals(7, shadowOf(conf).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void renamingACityWhoseWeatherIsNotCachedYetKeepsTheScreen() {
        // The city is added without serialize, so no weather is stored for it.
        Global.addCityToList(new City("London", "UKXX0085", 2, app), app); // no weather saved yet
        Global.setICurWidgetCity(app, 0);
        WeatherWidgetConfigure conf = Robolectric.buildActivity(WeatherWidgetConfigure.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        SettingsScreensTest.clickPref(conf, "widget_nickname");
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.edit_text)).setText("Office");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Renaming must leave the activity open even though no stored weather exists for the city.
        assertFalse(conf.isFinishing());
    }

    @Test
    public void withoutCitiesTheChoiceIsOffAndWithoutWidgetIdItCancels() {
        // Opened without an extra and with no cities in the list.
        WeatherWidgetConfigure conf = Robolectric.buildActivity(WeatherWidgetConfigure.class).setup().get();
        Preference city = conf.findPreference("widget_configure_city");
        assertFalse(city.isEnabled());
        assertFalse(conf.findPreference("widget_nickname").isEnabled());
        // With no city, the summary shows the add-city prompt instead of a name.
        assertEquals(app.getString(R.string.addcity_title_alert), city.getSummary().toString());
        // Without a widget id the screen finishes at once with RESULT_CANCELED.
        assertTrue(conf.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(conf).getResultCode());
    }

    /**
     * Runs all pending main-looper work so dialog clicks and broadcasts take effect before
     * asserting.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
