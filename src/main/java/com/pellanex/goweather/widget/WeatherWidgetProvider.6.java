package com.pellanex.goweather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RemoteViews;
import com.pellanex.goweather.R;
import com.pellanex.goweather.WeatherApp;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.ui.ThemeManager;
import com.pellanex.goweather.util.Util;
import java.util.Calendar;

/**
 * Widget provider whose static helper renders the clock face from the default skin's resources.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {

	private static int timeViewId2;
	private static int cityViewId2;
	private static int statusViewId2;
	private static int iconViewId2;
	private static int bgViewId2;
	private static int dateViewId2;
	private static int weekdayViewId2;
	private static int rootViewId2;
	private static int tempViewId2;
	private static int num1ViewId2;
	private static int num2ViewId2;
	private static int num3ViewId2;
	private static int num4ViewId2;
	private static int ampmViewId2;
	
	private static int layoutId2;

	private static int bgResId2;
	private static int bgResNId2;
	
	private static int pmResId2;
	private static int amResId2;
	private static int ampmemptyResId2;
	
	// digit images 0..9, replaced by the skin's images on first use
	private static int[] mWidgetSkinNumId = {
		R.drawable.ads_bg,
		R.drawable.alert_dialog_icon,
		R.drawable.am,
		R.drawable.am_pm_empty,
		R.drawable.back,
		R.drawable.check_btn,
		R.drawable.city_option_bg_on,
		R.drawable.cloudsun,
		R.drawable.context_menu_bg,
		R.drawable.copyright,
	 };
	
	// weather icons, replaced by the skin's images on first use
	private static int[] mWeatherSkinIcon = {
		R.drawable.edit_add_bg,
		R.drawable.day_night_bg,
		R.drawable.day_night_legend1,
		R.drawable.delete,
		R.drawable.devide,
		R.drawable.day_night_legend2,
		R.drawable.edit_add_title_bg,
		R.drawable.day_night_btn,
	};
 
	/**
	 * Redraws the widget with the clock and date, puts statusTimeHint in the status view, and
	 * hides the city, icon and temperature views. A null city gives the weather-app click intent
	 * no action and no NEW_TASK flag.
	 */
	static void updateAppWidgetTimeHint(Context context, AppWidgetManager appWidgetManager, ComponentName componentName, City c,
			String statusTimeHint) {
		// The outer empty layout is the one pushed to the widget. The real content is built in
		// partialUpdateViews and nested into it at the end.
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.wwwempty);
		RemoteViews partialUpdateViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider);
		// The ids are cached in statics, so these skin lookups run once per process. A zero
		// layoutId2 repeats all of them on the next call.
		if (layoutId2 == 0) {
			layoutId2 = ThemeManager.getDefaultSkinLayoutId(context, "appwidget_provider");
			bgViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_bg");
			ampmViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_am_pm");
			dateViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_date_high_low");
			weekdayViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_weekday");
			num1ViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_num_1");
			num2ViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_num_2");
			num3ViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_num_3");
			num4ViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_num_4");
			statusViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_weather_desp");
			cityViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_city_name");
			iconViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_weather_icon");
			tempViewId2 = ThemeManager.getDefaultSkinViewId(context, "weather_now_temp");
			timeViewId2 = ThemeManager.getDefaultSkinViewId(context, "time");
			rootViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_root");
			
			
			bgResId2 = ThemeManager.getDefaultSkinDrawableId(context, "widget_bg_day");
			bgResNId2 = ThemeManager.getDefaultSkinDrawableId(context, "widget_bg_night");
			
			pmResId2 = ThemeManager.getDefaultSkinDrawableId(context, "pm");
			amResId2 = ThemeManager.getDefaultSkinDrawableId(context, "am");
			ampmemptyResId2 = ThemeManager.getDefaultSkinDrawableId(context, "wwam_pm_empty");
		
			
			mWeatherSkinIcon[0] = ThemeManager.getDefaultSkinDrawableId(context, "widget_s_sun");
			mWeatherSkinIcon[1] = ThemeManager.getDefaultSkinDrawableId(context, "widget_s_cloud");
			mWeatherSkinIcon[2] = ThemeManager.getDefaultSkinDrawableId(context, "widget_s_dark_cloud");
			mWeatherSkinIcon[3] = ThemeManager.getDefaultSkinDrawableId(context, "widget_s_rain");
			mWeatherSkinIcon[4] = ThemeManager.getDefaultSkinDrawableId(context, "widget_s_snow");
			mWeatherSkinIcon[5] = ThemeManager.getDefaultSkinDrawableId(context, "widget_s_fog");
			mWeatherSkinIcon[6] = ThemeManager.getDefaultSkinDrawableId(context, "widget_s_sun_night");
			mWeatherSkinIcon[7] = ThemeManager.getDefaultSkinDrawableId(context, "widget_s_cloud_night");

			mWidgetSkinNumId[0] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_0");
			mWidgetSkinNumId[1] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_1");
			mWidgetSkinNumId[2] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_2");
			mWidgetSkinNumId[3] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_3");
			mWidgetSkinNumId[4] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_4");
			mWidgetSkinNumId[5] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_5");
			mWidgetSkinNumId[6] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_6");
			mWidgetSkinNumId[7] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_7");
			mWidgetSkinNumId[8] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_8");
			mWidgetSkinNumId[9] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_9");
			
		}
		
		try {
			// If picking or setting the skin background throws, the built-in day background is
			// used instead.
			partialUpdateViews.setImageViewResource(bgViewId2, Util.isDayTime() ? bgResId2 : bgResNId2);
		} catch (Exception e) {
			partialUpdateViews
					.setImageViewResource(bgViewId2, R.drawable.wwwidget_bg_day1);
		}

		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so adding 1 gives 1..12.
		int mo = now.get(Calendar.MONTH) + 1;
		int d = now.get(Calendar.DATE);
		int y = now.get(Calendar.YEAR);
		int h1 = now.get(Calendar.HOUR_OF_DAY);
		if (Global.is12Hour()) {
			// Hours 13 to 23 get PM and 1 to 11 get AM. The two checks below must come after this
			// one so that 0 ends as AM and 12 ends as PM.
			if (h1 > 12)
				partialUpdateViews.setImageViewResource(ampmViewId2, pmResId2);
			else
				partialUpdateViews.setImageViewResource(ampmViewId2, amResId2);
			if (h1 == 0)
				partialUpdateViews.setImageViewResource(ampmViewId2, amResId2);
			if (h1 == 12)
				partialUpdateViews.setImageViewResource(ampmViewId2, pmResId2);
		} else {
			partialUpdateViews.setImageViewResource(ampmViewId2, ampmemptyResId2);
		}

		String str = null;
		String dayofweek = "";
		if (Global.isChineseLocale(context))
			dayofweek = Util.getChineseDay(now.get(Calendar.DAY_OF_WEEK));
		else
			dayofweek = Util.getDayofWeek(now.get(Calendar.DAY_OF_WEEK));

		// "2" passes month, day, year; "1" passes year, month, day; "3" passes day, month, year.
		// The weekday is always last. With month 3 and day 5, format "1" passes the year, "3", "5"
		// and the weekday. Any other value leaves str null, and that null is what gets set as the
		// text.
		if (Global.getDateFormat().equalsIgnoreCase("2")) {
			str = String.format(context.getString(R.string.widget_date),
					Integer.toString(mo), Integer.toString(d),
					Integer.valueOf(y), dayofweek);
		} else if (Global.getDateFormat().equalsIgnoreCase("1")) {
			str = String.format(context.getString(R.string.widget_date),
					Integer.valueOf(y), Integer.toString(mo),
					Integer.toString(d), dayofweek);
		} else if (Global.getDateFormat().equalsIgnoreCase("3")) {
			str = String.format(context.getString(R.string.widget_date),
					Integer.toString(d), Integer.toString(mo),
					Integer.valueOf(y), dayofweek);
		}
		// A zero view id means the skin has no such view, so it is left untouched. The same zero
		// check guards the click targets below.
		if (dateViewId2 != 0) {
			partialUpdateViews.setTextViewText(dateViewId2, str);
			partialUpdateViews.setViewVisibility(dateViewId2, View.VISIBLE);
		}

		int m = now.get(Calendar.MINUTE);
		// h keeps the 24-hour value because h1 is rewritten in the 12-hour branch.
		int h = now.get(Calendar.HOUR_OF_DAY);
		// Hours stay within 0..23 and minutes within 0..59, so every digit indexes 0..9 of the
		// ten-entry array. For example, 21:07 gives tens 2, ones 1, mmtens 0 and mmones 7.
		int ones = h % 10;
		int tens = h / 10;

		int mmones = m % 10;
		int mmtens = m / 10;

		if (!Global.is12Hour()) {
			partialUpdateViews.setImageViewResource(num1ViewId2, mWidgetSkinNumId[tens]);
			partialUpdateViews.setImageViewResource(num2ViewId2, mWidgetSkinNumId[ones]);
			partialUpdateViews.setImageViewResource(num3ViewId2, mWidgetSkinNumId[mmtens]);
			partialUpdateViews.setImageViewResource(num4ViewId2, mWidgetSkinNumId[mmones]);

		} else {
			// Folds the 24-hour value into 1..12, so 0 becomes 12 and 21 becomes 9. A single-digit
			// hour then shows digit 0 as its first image, e.g. 9:07 is drawn as 0,9,0,7.
			if (h1 == 0)
				h1 = 12;
			if (h1 > 12)
				h1 = h1 - 12;
			int ones1 = h1 % 10;
			int tens1 = h1 / 10;
			partialUpdateViews.setImageViewResource(num1ViewId2, mWidgetSkinNumId[tens1]);
			partialUpdateViews.setImageViewResource(num2ViewId2, mWidgetSkinNumId[ones1]);
			partialUpdateViews.setImageViewResource(num3ViewId2, mWidgetSkinNumId[mmtens]);
			partialUpdateViews.setImageViewResource(num4ViewId2, mWidgetSkinNumId[mmones]);
		}

		// statusViewId2 is set without the zero check that guards its click target below.
		partialUpdateViews.setTextViewText(statusViewId2, statusTimeHint);
		// INVISIBLE rather than GONE keeps the hidden views' space in the layout.
		partialUpdateViews.setViewVisibility(cityViewId2, View.INVISIBLE);
		partialUpdateViews.setViewVisibility(iconViewId2, View.INVISIBLE);
		partialUpdateViews.setViewVisibility(tempViewId2, View.INVISIBLE);

		// alarm clock support: every installed clock app is tried, the last one found wins
		boolean bcontinue = true;
		try {
			// getPackageInfo throws when the package is absent. The catch then skips this block
			// and leaves bcontinue unchanged. Something thrown later in the block leaves the click
			// targets set so far in place.
			context.getPackageManager().getPackageInfo("com.motorola.blur.alarmclock", PackageManager.GET_UNINSTALLED_PACKAGES);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent = intent.addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(new ComponentName("com.motorola.blur.alarmclock",
	                    "com.motorola.blur.alarmclock.AlarmClock"));
			// The clock intent and the weather-app intent name different components, so both can
			// use request code 0 without matching each other.
			PendingIntent templateIntent = PendingIntent.getActivity(context, 0, intent, 0);
			// Tapping the time opens the clock app. The other views below open the weather app.
			partialUpdateViews.setOnClickPendingIntent(timeViewId2, templateIntent);
			intent = new Intent(context, WeatherApp.class);
			if (c != null) {
				// The city list is loaded before findCityInList so that the lookup searches a
				// filled list.
				if (Global.getCityCount() == 0)
					Global.loadCityList(context);
				int idx = Global.getICurWidgetCity(context);
				// A stored value of 100 always maps to index 0 and skips the list search.
				if (idx == 100) {
					idx = 0;
				} else if (Global.getMyLocationStatus(context)) {
					// With the location status on, the list index is shifted by one. A city at
					// list position 2 is sent as action "3".
					idx = Global.findCityInList(c.getCode()) + 1;
				} else {
					idx = Global.findCityInList(c.getCode());
				}

				// The index travels as the intent action. Different cities therefore yield
				// distinct PendingIntents.
				intent.setAction(Integer.toString(idx));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// FLAG_UPDATE_CURRENT reuses a matching PendingIntent and refreshes its contents
			// instead of keeping the old ones.
			templateIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			partialUpdateViews.setOnClickPendingIntent(iconViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(cityViewId2, templateIntent);
			if (dateViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(dateViewId2, templateIntent);
			if (weekdayViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(weekdayViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(tempViewId2, templateIntent);
			if (statusViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(statusViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(bgViewId2, templateIntent);
			// A found clock app turns off the whole-widget fallback below.
			bcontinue = false;
		} catch (Exception e) {
		}
		try {
			context.getPackageManager().getPackageInfo(
					"com.android.alarmclock",
					PackageManager.GET_UNINSTALLED_PACKAGES);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent = intent.addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(
							new ComponentName("com.android.alarmclock",
									"com.android.alarmclock.AlarmClock"));

			PendingIntent templateIntent = PendingIntent.getActivity(
					context, 0, intent, 0);
			partialUpdateViews.setOnClickPendingIntent(timeViewId2,
					templateIntent);
			intent = new Intent(context, WeatherApp.class);
			if (c != null) {
				if (Global.getCityCount() == 0)
					Global.loadCityList(context);
				int idx = Global.getICurWidgetCity(context);
				if (idx == 100) {
					idx = 0;
				} else if (Global.getMyLocationStatus(context)) {
					idx = Global.findCityInList(c.getCode()) + 1;
				} else {
					idx = Global.findCityInList(c.getCode());
				}

				intent.setAction(Integer.toString(idx));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			templateIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			partialUpdateViews.setOnClickPendingIntent(iconViewId2,
					templateIntent);
			partialUpdateViews.setOnClickPendingIntent(cityViewId2,
					templateIntent);
			if (dateViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(dateViewId2,
						templateIntent);
			if (weekdayViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(weekdayViewId2,
						templateIntent);
			partialUpdateViews.setOnClickPendingIntent(tempViewId2,
					templateIntent);
			if (statusViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(statusViewId2,
						templateIntent);
			partialUpdateViews.setOnClickPendingIntent(bgViewId2,
					templateIntent);
			bcontinue = false;
		} catch (Exception e) {
		}
		// htc alarm clock support
		try {
			context.getPackageManager().getPackageInfo(
					"com.htc.android.worldclock",
					PackageManager.GET_UNINSTALLED_PACKAGES);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent = intent.addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(
							new ComponentName("com.htc.android.worldclock",
									"com.htc.android.worldclock.WorldClockTabControl"));

			PendingIntent templateIntent = PendingIntent.getActivity(
					context, 0, intent, 0);
			partialUpdateViews.setOnClickPendingIntent(timeViewId2,
					templateIntent);
			intent = new Intent(context, WeatherApp.class);
			if (c != null) {
				if (Global.getCityCount() == 0)
					Global.loadCityList(context);
				int idx = Global.getICurWidgetCity(context);
				if (idx == 100) {
					idx = 0;
				} else if (Global.getMyLocationStatus(context)) {
					idx = Global.findCityInList(c.getCode()) + 1;
				} else {
					idx = Global.findCityInList(c.getCode());
				}

				intent.setAction(Integer.toString(idx));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			templateIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			partialUpdateViews.setOnClickPendingIntent(iconViewId2,
					templateIntent);
			partialUpdateViews.setOnClickPendingIntent(cityViewId2,
					templateIntent);
			if (dateViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(dateViewId2,
						templateIntent);
			if (weekdayViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(weekdayViewId2,
						templateIntent);
			partialUpdateViews.setOnClickPendingIntent(tempViewId2,
					templateIntent);
			if (statusViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(statusViewId2,
						templateIntent);
			partialUpdateViews.setOnClickPendingIntent(bgViewId2,
					templateIntent);
			bcontinue = false;
		} catch (Exception e) {
		}
		// samsung clock support
		try {
			context.getPackageManager().getPackageInfo(
					"com.sec.android.app.clockpackage",
					PackageManager.GET_UNINSTALLED_PACKAGES);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent = intent
					.addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(
							new ComponentName(
									"com.sec.android.app.clockpackage",
									"com.sec.android.app.clockpackage.ClockPackage"));

			PendingIntent templateIntent = PendingIntent.getActivity(
					context, 0, intent, 0);
			partialUpdateViews.setOnClickPendingIntent(timeViewId2,
					templateIntent);
			intent = new Intent(context, WeatherApp.class);
			if (c != null) {
				if (Global.getCityCount() == 0)
					Global.loadCityList(context);
				int idx = Global.getICurWidgetCity(context);
				if (idx == 100) {
					idx = 0;
				} else if (Global.getMyLocationStatus(context)) {
					idx = Global.findCityInList(c.getCode()) + 1;
				} else {
					idx = Global.findCityInList(c.getCode());
				}

				intent.setAction(Integer.toString(idx));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			templateIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			partialUpdateViews.setOnClickPendingIntent(iconViewId2,
					templateIntent);
			partialUpdateViews.setOnClickPendingIntent(cityViewId2,
					templateIntent);
			if (dateViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(dateViewId2,
						templateIntent);
			if (weekdayViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(weekdayViewId2,
						templateIntent);
			partialUpdateViews.setOnClickPendingIntent(tempViewId2,
					templateIntent);
			if (statusViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(statusViewId2,
						templateIntent);
			partialUpdateViews.setOnClickPendingIntent(bgViewId2,
					templateIntent);
			bcontinue = false;
		} catch (Exception e) {
		}
		// alarm clock support
		try {
			context.getPackageManager().getPackageInfo("com.android.deskclock", PackageManager.GET_UNINSTALLED_PACKAGES);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent = intent.addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
					new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock"));
			PendingIntent templateIntent = PendingIntent.getActivity(context, 0, intent, 0);
			partialUpdateViews.setOnClickPendingIntent(timeViewId2, templateIntent);
			intent = new Intent(context, WeatherApp.class);
			if (c != null) {
				if (Global.getCityCount() == 0)
					Global.loadCityList(context);
				int idx = Global.getICurWidgetCity(context);
				if (idx == 100) {
					idx = 0;
				} else if (Global.getMyLocationStatus(context)) {
					idx = Global.findCityInList(c.getCode()) + 1;
				} else {
					idx = Global.findCityInList(c.getCode());
				}

				intent.setAction(Integer.toString(idx));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			templateIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			partialUpdateViews.setOnClickPendingIntent(iconViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(cityViewId2, templateIntent);
			if (dateViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(dateViewId2, templateIntent);
			if (weekdayViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(weekdayViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(tempViewId2, templateIntent);
			if (statusViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(statusViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(bgViewId2, templateIntent);
			bcontinue = false;
		} catch (Exception e) {
		}
		try {
			context.getPackageManager()
					.getPackageInfo("com.google.android.deskclock",
							PackageManager.GET_UNINSTALLED_PACKAGES);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			// This package is paired with a class name under com.android.deskclock, and the
			// component is used exactly as written.
			intent = intent.addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(
							new ComponentName(
									"com.google.android.deskclock",
									"com.android.deskclock.AlarmClock"));
			PendingIntent templateIntent = PendingIntent.getActivity(context, 0, intent, 0);
			partialUpdateViews.setOnClickPendingIntent(timeViewId2,
					templateIntent);
			intent = new Intent(context, WeatherApp.class);
			if (c != null) {
				if (Global.getCityCount() == 0)
					Global.loadCityList(context);
				int idx = Global.getICurWidgetCity(context);
				if (idx == 100) {
					idx = 0;
				} else if (Global.getMyLocationStatus(context)) {
					idx = Global.findCityInList(c.getCode()) + 1;
				} else {
					idx = Global.findCityInList(c.getCode());
				}

				intent.setAction(Integer.toString(idx));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			templateIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			partialUpdateViews.setOnClickPendingIntent(iconViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(cityViewId2, templateIntent);
			if (dateViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(dateViewId2, templateIntent);
			if (weekdayViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(weekdayViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(tempViewId2, templateIntent);
			if (statusViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(statusViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(bgViewId2, templateIntent);
			bcontinue = false;
		} catch (Exception e) {
		}
		// no clock app found: the whole widget opens the weather app
		if (bcontinue) {
			Intent intent = new Intent(context, WeatherApp.class);
			if (c != null) {
				// Unlike the clock blocks, this path does not load the city list before searching
				// it.
				int idx = Global.getICurWidgetCity(context);
				if (idx == 100) {
					idx = 0;
				} else if (Global.getMyLocationStatus(context)) {
					idx = Global.findCityInList(c.getCode()) + 1;
				} else {
					idx = Global.findCityInList(c.getCode());
				}

				intent.setAction(Integer.toString(idx));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent templateIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Only when no clock app was found is the click set on the root. Otherwise the
			// individual views keep their own targets.
			partialUpdateViews.setOnClickPendingIntent(rootViewId2, templateIntent);
		}
		// Clearing widget_root first keeps repeated updates from stacking copies of the content.
		updateViews.removeAllViews(R.id.widget_root);
		updateViews.addView(R.id.widget_root, partialUpdateViews);
		// Updating by ComponentName applies these views to every instance of this provider.
		appWidgetManager.updateAppWidget(componentName, updateViews);

	}

	
}
