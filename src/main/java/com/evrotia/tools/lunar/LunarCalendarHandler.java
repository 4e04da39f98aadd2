package com.evrotia.tools.lunar;

import android.content.Context;

import com.pellanex.goweather.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Chinese lunar (nongli) calendar for the widgets: the lunar month and day of a Gregorian date,
 * and the solar term (jieqi) falling on it.
 *
 * Lunar dates come from the usual table of lunar years 1900-2100: for each year, bits 4-15 say
 * which of months 1-12 have 30 days (bit 15 month 1), bits 0-3 which month is followed by a leap
 * month (0 none) and bit 16 whether that leap month has 30 days. Lunar 1900-01-01 is Gregorian
 * 1900-01-31.
 *
 * Solar terms are computed: the moment the sun's apparent ecliptic longitude reaches the term's
 * multiple of 15 degrees (low-precision solar theory, about 0.01 degree), taken in China
 * Standard Time (UTC+8).
 *
 * Texts: R.string.lunar_Jan..lunar_Dec (months), lunar_double1..12 (leap months),
 * lunar_day1..30, and the 24 terms lunar_xiaohan..lunar_dongzhi.
 */
public class LunarCalendarHandler {

	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;

	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
			0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
			0x0d520 // 2100
	};

	private static final int[] MONTH_NAMES = { R.string.lunar_Jan, R.string.lunar_Feb, R.string.lunar_Mar,
			R.string.lunar_Apr, R.string.lunar_May, R.string.lunar_Jun, R.string.lunar_Jul, R.string.lunar_Aug,
			R.string.lunar_Sep, R.string.lunar_Oct, R.string.lunar_Nov, R.string.lunar_Dec };

	private static final int[] LEAP_MONTH_NAMES = { R.string.lunar_double1, R.string.lunar_double2,
			R.string.lunar_double3, R.string.lunar_double4, R.string.lunar_double5, R.string.lunar_double6,
			R.string.lunar_double7, R.string.lunar_double8, R.string.lunar_double9, R.string.lunar_double10,
			R.string.lunar_double11, R.string.lunar_double12 };

	private static final int[] DAY_NAMES = { R.string.lunar_day1, R.string.lunar_day2, R.string.lunar_day3,
			R.string.lunar_day4, R.string.lunar_day5, R.string.lunar_day6, R.string.lunar_day7, R.string.lunar_day8,
			R.string.lunar_day9, R.string.lunar_day10, R.string.lunar_day11, R.string.lunar_day12,
			R.string.lunar_day13, R.string.lunar_day14, R.string.lunar_day15, R.string.lunar_day16,
			R.string.lunar_day17, R.string.lunar_day18, R.string.lunar_day19, R.string.lunar_day20,
			R.string.lunar_day21, R.string.lunar_day22, R.string.lunar_day23, R.string.lunar_day24,
			R.string.lunar_day25, R.string.lunar_day26, R.string.lunar_day27, R.string.lunar_day28,
			R.string.lunar_day29, R.string.lunar_day30 };

	/** the terms in Gregorian year order; term i is at solar longitude 285 + 15 * i degrees */
	private static final int[] TERM_NAMES = { R.string.lunar_xiaohan, R.string.lunar_dahan, R.string.lunar_licun,
			R.string.lunar_yushui, R.string.lunar_jingzhe, R.string.lunar_chunfen, R.string.lunar_qingming,
			R.string.lunar_guyu, R.string.lunar_lixia, R.string.lunar_xiaoman, R.string.lunar_mangzhong,
			R.string.lunar_xiazhi, R.string.lunar_xiaoshu, R.string.lunar_dashu, R.string.lunar_liqiu,
			R.string.lunar_chushu, R.string.lunar_bailu, R.string.lunar_qiufen, R.string.lunar_hanlu,
			R.string.lunar_shuangjiang, R.string.lunar_lidong, R.string.lunar_xiaoxue, R.string.lunar_daxue,
			R.string.lunar_dongzhi };

	/** Julian day number of 1900-01-31, lunar 1900-01-01 */
	private static final int BASE_DAY = julianDayNumber(1900, 1, 31);

	private Context mContext;

	public LunarCalendarHandler(Context context) {
		mContext = context;
	}

	/**
	 * @param calendar the Gregorian date (its year, month and day fields)
	 * @param withSolarTerm also name the solar term when one falls on that day
	 * @return e.g. "六月十二", or with a term "六月十二 大暑"; "" outside lunar 1900-2100
	 */
	public String getLunarDate(Calendar calendar, boolean withSolarTerm) {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int[] lunar = solarToLunar(year, month, day);
		if (lunar == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int monthName = lunar[3] != 0 ? LEAP_MONTH_NAMES[lunar[1] - 1] : MONTH_NAMES[lunar[1] - 1];
		sb.append(mContext.getString(monthName));
		sb.append(mContext.getString(DAY_NAMES[lunar[2] - 1]));
		if (withSolarTerm) {
			int term = getSolarTerm(year, month, day);
			if (term >= 0) {
				sb.append(' ').append(mContext.getString(TERM_NAMES[term]));
			}
		}
		return sb.toString();
	}

	// ---- lunar date ----

	/**
	 * @return {lunar year, lunar month 1-12, lunar day 1-30, 1 when the month is a leap month
	 *         else 0}, null outside the table
	 */
	static int[] solarToLunar(int year, int month, int day) {
		int offset = julianDayNumber(year, month, day) - BASE_DAY;
		if (offset < 0) {
			return null;
		}
		int lunarYear = MIN_YEAR;
		int daysInYear;
		while (lunarYear <= MAX_YEAR && offset >= (daysInYear = yearDays(lunarYear))) {
			offset -= daysInYear;
			lunarYear++;
		}
		if (lunarYear > MAX_YEAR) {
			return null;
		}
		int leap = leapMonth(lunarYear);
		for (int m = 1; m <= 12; m++) {
			int days = monthDays(lunarYear, m);
			if (offset < days) {
				return new int[] { lunarYear, m, offset + 1, 0 };
			}
			offset -= days;
			if (m == leap) {
				days = leapDays(lunarYear);
				if (offset < days) {
					return new int[] { lunarYear, m, offset + 1, 1 };
				}
				offset -= days;
			}
		}
		return null; // cannot happen: offset < yearDays
	}

	/** days of the lunar year, leap month included */
	static int yearDays(int lunarYear) {
		int days = 12 * 29;
		int info = LUNAR_INFO[lunarYear - MIN_YEAR];
		for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
			if ((info & bit) != 0) {
				days++;
			}
		}
		return days + leapDays(lunarYear);
	}

	/** the month followed by the leap month, 0 when the year has none */
	static int leapMonth(int lunarYear) {
		return LUNAR_INFO[lunarYear - MIN_YEAR] & 0xf;
	}

	/** days of the leap month, 0 when the year has none */
	static int leapDays(int lunarYear) {
		if (leapMonth(lunarYear) == 0) {
			return 0;
		}
		return (LUNAR_INFO[lunarYear - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	/** days of ordinary month m (1-12) */
	static int monthDays(int lunarYear, int month) {
		return (LUNAR_INFO[lunarYear - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	/** Julian day number of a Gregorian date (noon) */
	static int julianDayNumber(int year, int month, int day) {
		int a = (14 - month) / 12;
		int y = year + 4800 - a;
		int m = month + 12 * a - 3;
		return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
	}

	// ---- solar terms ----

	/**
	 * @return the index (0 xiaohan .. 23 dongzhi) of the term falling on that day in China, -1 when
	 *         none
	 */
	static int getSolarTerm(int year, int month, int day) {
		for (int term = 2 * (month - 1); term <= 2 * (month - 1) + 1; term++) {
			Calendar date = termDate(year, term);
			if (date.get(Calendar.MONTH) + 1 == month && date.get(Calendar.DAY_OF_MONTH) == day) {
				return term;
			}
		}
		return -1;
	}

	/**
	 * The day (China Standard Time) on which term (0..23) of the Gregorian year falls.
	 */
	static Calendar termDate(int year, int term) {
		double target = (285 + 15 * term) % 360;
		// the terms come about every 15.2 days from xiaohan near January 6
		double jd = julianDayNumber(year, 1, 6) + term * 15.22;
		for (int i = 0; i < 6; i++) {
			double diff = target - sunApparentLongitude(jd);
			diff -= 360 * Math.floor((diff + 180) / 360);
			jd += diff / 0.98564736;
			if (Math.abs(diff) < 1e-7) {
				break;
			}
		}
		// jd is in dynamical time (TT); TT - UT is about a minute in this period
		double jdUt = jd - 67.0 / 86400.0;
		// Julian days start at noon; China Standard Time is UTC+8
		long millis = Math.round((jdUt - 2440587.5) * 86400000.0) + 8 * 3600 * 1000L;
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(millis);
		return cal;
	}

	/**
	 * Apparent ecliptic longitude of the sun, degrees, at Julian ephemeris day jde (low-precision
	 * solar theory: mean longitude, equation of centre, nutation and aberration).
	 */
	static double sunApparentLongitude(double jde) {
		double t = (jde - 2451545.0) / 36525.0;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
				+ (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
		lambda %= 360;
		if (lambda < 0) {
			lambda += 360;
		}
		return lambda;
	}
}
