package com.evrotia.tools.lunar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.GregorianCalendar;

/** The lunar date of the widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LunarCalendarHandlerTest {

    private static String lunar(int y, int m, int d, boolean term) {
        return new LunarCalendarHandler(RuntimeEnvironment.getApplication()).getLunarDate(new GregorianCalendar(y, m - 1, d), term);
    }

    @Test
    public void knownDaysGiveTheirLunarDateAndSolarTerm() {
        assertEquals("正月初一", lunar(2013, 2, 10, false)); // Spring Festival 2013
        assertEquals("腊月廿九", lunar(2013, 2, 9, false)); // its eve: a 29-day twelfth month
        assertEquals("正月初一", lunar(1900, 1, 31, false)); // first day of the table
        assertEquals("闰四月初一", lunar(2012, 5, 21, false)); // leap fourth month of 2012
        assertEquals("四月三十", lunar(2012, 5, 20, false));
        assertEquals("五月初一", lunar(2012, 6, 19, false)); // after the leap month
        assertEquals("闰二月初一", lunar(2023, 3, 22, false));
        assertEquals("八月十五", lunar(2024, 9, 17, false)); // Mid-Autumn 2024
        assertEquals("腊月廿四 立春", lunar(2013, 2, 4, true)); // 00:13 in China, still 3 February in UTC
        assertEquals("腊月廿四", lunar(2013, 2, 4, false));
        assertEquals("腊月廿三", lunar(2013, 2, 3, true));
        assertEquals("冬月二十 冬至", lunar(2013, 12, 22, true));
        assertEquals("", lunar(1900, 1, 30, false));
    }
}
