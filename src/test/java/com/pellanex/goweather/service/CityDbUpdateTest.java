package com.pellanex.goweather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellanex.goweather.MainScreen;
import com.pellanex.goweather.TestServer;
import com.pellanex.goweather.data.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The city database update the main screen's upkeep thread runs at start. WeatherApp applies its own rows once
 * per process (static lists), so this class gets a process of its own: a Robolectric sandbox (class loader) of its
 * own, through a config no other test has (it names a package that holds no classes, so nothing else changes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pellanex.goweather.service.freshprocess")
public class CityDbUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String rows(File db, String sql) {
        StringBuilder sb = new StringBuilder();
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery(sql, null)) {
            while (c.moveToNext()) sb.append(c.getString(0)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void startUpdatesTheChinaCityDatabase() throws Exception {
        TestServer.start();
        // an installed city database holding one row the server also has and one the app drops
        File db = new File(app.getFilesDir(), "city/go_city.db");
        db.getParentFile().mkdirs();
        try (SQLiteDatabase installed = SQLiteDatabase.openOrCreateDatabase(db, null)) {
            installed.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY, root TEXT, parent TEXT, name TEXT, pinyin TEXT,"
                    + " phone_code TEXT, area_code TEXT, x TEXT, y TEXT, posID TEXT, url TEXT)");
            installed.execSQL("insert into city (_id, name, posID) values (1, '北京', '101010100'), (438, 'dropped', '0')");
        }
        MainScreen.saveCities("London", "UKXX0085");
        MainScreen.launch(MainScreen.launcherIntent());
        // the app's own rows (first and last of each list), every row the server has, and no more
        assertTrue(MainScreen.waitFor(() -> "54".equals(rows(db, "select count(*) from city"))));
        assertEquals("Suide Geermu Dulan Lvchun", rows(db, "select pinyin from city where _id in (2498, 2555, 2513, 2514) order by _id"));
        assertEquals("北京 海淀 上海 广州 深圳 成都 都江堰 拉萨", rows(db, "select name from city where _id < 2498 or _id > 2555 order by _id"));
        assertEquals("1.2", Global.readCityResourcesVersion(app, "city_resources_version.xml"));
    }
}
