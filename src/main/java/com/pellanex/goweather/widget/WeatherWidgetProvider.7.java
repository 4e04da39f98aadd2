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

import com.evrotia.tools.lunar.LunarCalendarHandler;
import com.pellanex.goweather.R;
import com.pellanex.goweather.WeatherApp;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.ui.ThemeManager;
import com.pellanex.goweather.util.Util;
import java.util.Calendar;

/**
 * App-widget provider that draws a clock-and-date widget. Its look comes from a skin package. The
 * views built from the skin are nested into this app's own host layout, so the host's widget_root
 * is what the widget manager receives.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {

	/**
	 * These ids are resolved from the skin package by name. They are static and are filled once,
	 * on the first non-skin call that finds the skin installed. While layoutId is still 0, nothing
	 * has been resolved and the next call tries again. For optional views, 0 means the skin has no
	 * such view, and those ids are checked against 0 before use.
	 */
	private static int layoutId;
	private static int bgViewId;
	private static int ampmViewId;
	private static int dateViewId;
	private static int weekdayViewId;
	private static int nlDateViewId;  // id of the lunar date view
	private static int num1ViewId;
	private static int num2ViewId;
	private static int num3ViewId;
	private static int num4ViewId;
	private static int statusViewId;
	private static int highViewId;
	private static int lowViewId;
	private static int hlsepViewId;
	private static int windViewId;
	private static int cityViewId;
	private static int iconViewId;
	private static int tempViewId;
	private static int timeViewId;
	private static int rootViewId;
	private static int bgResId;
	private static int pmResId;
	private static int amResId;
	private static int ampmemptyResId;
	private static int widget_status_wind_sepId;
	private static int widget_wind_low_sepId;
	private static int refreshViewId;
	private static int refreshView2Id;
	private static int refreshRes1Id;
	private static int refreshRes2Id;

	/**
	 * Ten digit drawables, indexed by digit value 0 to 9. The non-skin branch overwrites every
	 * entry with the skin's widget_num ids. The skin branch reads this same static array, so each
	 * entry must resolve in whichever package the RemoteViews was built from.
	 */
	private static int[] mWidgetSkinNumId = { R.drawable.ads_bg,
			R.drawable.alert_dialog_icon, R.drawable.am,
			R.drawable.am_pm_empty, R.drawable.back, R.drawable.check_btn,
			R.drawable.city_option_bg_on, R.drawable.cloudsun,
			R.drawable.context_menu_bg, R.drawable.copyright };

	/**
	 * Eight weather-icon drawables. The non-skin branch overwrites them with the skin's widget_s
	 * ids.
	 */
	private static int[] mWeatherSkinIcon = { R.drawable.edit_add_bg,
			R.drawable.day_night_bg, R.drawable.day_night_legend1,
			R.drawable.delete, R.drawable.devide,
			R.drawable.day_night_legend2, R.drawable.edit_add_title_bg,
			R.drawable.day_night_btn };

	/**
	 * Static context used to build the lunar calendar helper.
	 */
	public static Context mContext = null;

	/**
	 * Builds the time and date view and pushes it to thisWidget. skinPkgName selects one of two
	 * paths: the single widget-skin package with fixed view ids, or any other package whose ids
	 * are looked up by name through ThemeManager. aniRes becomes the status text. When city is not
	 * null, it decides which city the app opens on when tapped. No weather values are drawn here;
	 * high, low, wind and similar views are hidden.
	 */
	static void updateAppWidgetTimeHintSkin(String skinPkgName, Context context,
			AppWidgetManager appWidgetManager, ComponentName thisWidget,
			City city, String aniRes) {

		// Host layout from this app's own package. The skin's views are added into its widget_root
		// at the end.
		RemoteViews skinViews = new RemoteViews(context.getPackageName(),
				R.layout.wwwempty);
		boolean isSkin = false;

		// Case-insensitive exact match. Any other package name takes the name-lookup path below.
		if (skinPkgName.equalsIgnoreCase("com.pellanex.goweather.widgetskin")) {
			isSkin = true;
		}

		if (isSkin) {
			// the view ids below belong to the layout of the skin package
			RemoteViews views = new RemoteViews(skinPkgName,
					R.layout.about_main_layout);
			// If setting the background image fails, the local wwwidget_bg_day1 drawable is used
			// instead.
			try {
				views.setImageViewResource(2131099658,
						R.drawable.addcity_list_item_more);
			} catch (Exception e) {
				views.setImageViewResource(2131099658,
						R.drawable.wwwidget_bg_day1);
			}

			// One Calendar snapshot serves both date and time, so the digits and the AM/PM mark
			// agree even if the minute rolls over during the update.
			Calendar c = Calendar.getInstance();
			int m = c.get(Calendar.MONTH) + 1;
			int d = c.get(Calendar.DAY_OF_MONTH);
			int y = c.get(Calendar.YEAR);

			int h = c.get(Calendar.HOUR_OF_DAY);

			String weekday = null;
			// AM/PM rule: hours 12 to 23 get PM and hours 0 to 11 get AM. The first test alone
			// would mark 12 as AM, so the h == 12 step must stay after it. The h == 0 step repeats
			// what the first test already set.
			if (Global.is12Hour()) {
				if (h > 12) {
					views.setImageViewResource(2131099660,
							R.drawable.edit_fav_on);
				} else {
					views.setImageViewResource(2131099660,
							R.drawable.edit_delete_on);
				}

				if (h == 0)
					views.setImageViewResource(2131099660,
							R.drawable.edit_delete_on);

				if (h == 12)
					views.setImageViewResource(2131099660,
							R.drawable.edit_fav_on);
			} else {
				views.setImageViewResource(2131099660,
						R.drawable.edit_fav_off);
			}

			if (Global.isChineseLocale(context)) {
				weekday = Util.getChineseDay(c.get(Calendar.DAY_OF_WEEK));
			} else {
				weekday = Util.getDayofWeek(c.get(Calendar.DAY_OF_WEEK));
			}

			String date = null;
			// Date format codes: "2" gives month, day, year; "1" gives year, month, day; "3" gives
			// day, month, year. Any other value leaves date null, so the date view gets null text.
			// Month is 1-based here; March is passed as "3".
			if (Global.getDateFormat().equalsIgnoreCase("2")) {
				date = String.format(context.getString(R.string.widget_date),
						Integer.toString(m), Integer.toString(d),
						Integer.valueOf(y), weekday);
			} else if (Global.getDateFormat().equalsIgnoreCase("1")) {
				date = String.format(context.getString(R.string.widget_date),
						Integer.valueOf(y), Integer.toString(m),
						Integer.toString(d), weekday);
			} else if (Global.getDateFormat().equalsIgnoreCase("3")) {
				date = String.format(context.getString(R.string.widget_date),
						Integer.toString(d), Integer.toString(m),
						Integer.valueOf(y), weekday);
			}
			views.setTextViewText(2131099657, date);
			views.setViewVisibility(2131099657, View.VISIBLE);

			// The time is split into tens and ones for the four image slots. Example 09:47: i2 =
			// 0, i1 = 9, p2 = 4, p1 = 7. Every index stays within 0 to 9, as the ten-entry digit
			// array requires.
			int mm = c.get(Calendar.MINUTE);
			h = c.get(Calendar.HOUR_OF_DAY);
			int p1 = mm % 10;
			int p2 = mm / 10;

			int i1 = h % 10;
			int i2 = h / 10;

			if (!Global.is12Hour()) {
				views.setImageViewResource(2131099664,
						mWidgetSkinNumId[i2]);
				views.setImageViewResource(2131099665,
						mWidgetSkinNumId[i1]);

				views.setImageViewResource(2131099666,
						mWidgetSkinNumId[p2]);
				views.setImageViewResource(2131099667,
						mWidgetSkinNumId[p1]);
			} else {
				// 12-hour conversion: 0 becomes 12, and 13 to 23 become 1 to 11. So 00:05 shows
				// 12:05 and 23:40 shows 11:40, and the tens digit is only ever 0 or 1.
				if (h == 0)
					h = 12;
				if (h > 12)
					h -= 12;

				i1 = h % 10;
				i2 = h / 10;

				views.setImageViewResource(2131099664,
						mWidgetSkinNumId[i2]);
				views.setImageViewResource(2131099665,
						mWidgetSkinNumId[i1]);

				views.setImageViewResource(2131099666,
						mWidgetSkinNumId[p2]);
				views.setImageViewResource(2131099667,
						mWidgetSkinNumId[p1]);
			}

			// The status text is the caller's aniRes. The neighbouring weather views are hidden
			// because this method draws no weather data.
			views.setTextViewText(2131099661, aniRes);
			views.setViewVisibility(2131099656, View.INVISIBLE);
			views.setViewVisibility(2131099659, View.INVISIBLE);
			views.setViewVisibility(2131099668, View.INVISIBLE);
			boolean result = false;
			boolean flagOthers = false;

			// Each block below probes one clock package. getPackageInfo throws when the package is
			// absent, which skips the rest of that block. GET_UNINSTALLED_PACKAGES also matches
			// packages removed with their data kept. Every block that succeeds writes the same
			// click targets, so when several clocks are present the last probe in this order wins.
			try {
				context.getPackageManager().getPackageInfo(
						"com.motorola.blur.alarmclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context,
						0,
						new Intent(Intent.ACTION_MAIN).addCategory(
								Intent.CATEGORY_LAUNCHER).setComponent(
								new ComponentName("com.motorola.blur.alarmclock",
										"com.motorola.blur.alarmclock.AlarmClock")), 0);
				// Tapping the time opens the clock app; the other views open this app.
				views.setOnClickPendingIntent(2131099662, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				// Without a city, the intent gets no action and no NEW_TASK flag.
				if (city != null) {
					// The city list is loaded first when it is empty, so the lookup below has
					// entries to search.
					if (Global.getCityCount() == 0) {
						Global.loadCityList(context);
					}
					// The action carries the city's position. It is "0" when getICurWidgetCity
					// returns 100. Otherwise it is the city's list index, shifted up by one while
					// the my-location status is on; for example, index 2 with location on gives
					// "3". PendingIntent matching compares actions, so each position yields its
					// own PendingIntent even with request code 0. FLAG_UPDATE_CURRENT then
					// refreshes an existing one in place.
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));

					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(2131099659,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099656,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099657,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099668,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099661,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099658,
						pendingIntentComplete);
				// flagOthers and result both mean that a clock was found. Either one suppresses
				// the whole-widget fallback below.
				flagOthers = true;
			} catch (Exception e) {
			}
			try {
				context.getPackageManager().getPackageInfo(
						"com.android.alarmclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context,
						0,
						new Intent(Intent.ACTION_MAIN).addCategory(
								Intent.CATEGORY_LAUNCHER).setComponent(
								new ComponentName("com.android.alarmclock",
										"com.android.alarmclock.AlarmClock")), 0);
				views.setOnClickPendingIntent(2131099662, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					if (Global.getCityCount() == 0) {
						Global.loadCityList(context);
					}
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));

					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(2131099659,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099656,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099657,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099668,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099661,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099658,
						pendingIntentComplete);
				flagOthers = true;
			} catch (Exception e) {
			}

			try {
				context.getPackageManager().getPackageInfo(
						"com.htc.android.worldclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent
						.getActivity(
								context,
								0,
								new Intent(Intent.ACTION_MAIN)
										.addCategory(Intent.CATEGORY_LAUNCHER)
										.setComponent(
												new ComponentName(
														"com.htc.android.worldclock",
														"com.htc.android.worldclock.WorldClockTabControl")),
								0);
				views.setOnClickPendingIntent(2131099662, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(2131099659,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099656,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099657,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099668,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099661,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099658,
						pendingIntentComplete);
				result = true;
			} catch (Exception e) {
			}
			try {
				context.getPackageManager().getPackageInfo(
						"com.sec.android.app.clockpackage",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent
						.getActivity(
								context,
								0,
								new Intent(Intent.ACTION_MAIN)
										.addCategory(Intent.CATEGORY_LAUNCHER)
										.setComponent(
												new ComponentName(
														"com.sec.android.app.clockpackage",
														"com.sec.android.app.clockpackage.ClockPackage")),
								0);
				views.setOnClickPendingIntent(2131099662, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(2131099659,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099656,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099657,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099668,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099661,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099658,
						pendingIntentComplete);
				result = true;
			} catch (Exception e) {
			}

			try {
				context.getPackageManager().getPackageInfo(
						"com.android.deskclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context,
						0,
						new Intent(Intent.ACTION_MAIN).addCategory(
								Intent.CATEGORY_LAUNCHER).setComponent(
								new ComponentName("com.android.deskclock",
										"com.android.deskclock.AlarmClock")), 0);
				views.setOnClickPendingIntent(2131099662, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(2131099659,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099656,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099657,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099668,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099661,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099658,
						pendingIntentComplete);
				result = true;
			} catch (Exception e) {
			}

			try {
				context.getPackageManager().getPackageInfo(
						"com.google.android.deskclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context,
						0,
						new Intent(Intent.ACTION_MAIN).addCategory(
								Intent.CATEGORY_LAUNCHER).setComponent(
								new ComponentName("com.google.android.deskclock",
										"com.android.deskclock.AlarmClock")), 0);
				views.setOnClickPendingIntent(2131099662, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(2131099659,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099656,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099657,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099668,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099661,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099658,
						pendingIntentComplete);
				result = true;
			} catch (Exception e) {
			}

			// no clock application found: the whole widget opens the app
			if (!result && !flagOthers) {
				Intent intentComplete = new Intent(context, WeatherApp.class);

				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(2131099655,
						pendingIntentComplete);
			}

			// Clearing first keeps repeated updates from stacking a second copy of the skin views
			// inside the host.
			skinViews.removeAllViews(R.id.widget_root);
			skinViews.addView(R.id.widget_root, views);

			appWidgetManager.updateAppWidget(thisWidget, skinViews);

		} else {

			// Resolves the skin ids once. If the current widget skin apk is absent, nothing is
			// resolved and layoutId stays 0, so the next call repeats loadSetting and the
			// existence check.
			if (layoutId == 0) {
				Global.loadSetting(context);
				boolean isGet = Global
						.isApkExist(context, Global.strCurrentWidgetSkin);
				if (isGet == true) {
					ThemeManager themeMgr = ThemeManager.getInstance(context);
					themeMgr.resetSkinPackage(context,
							Global.strCurrentWidgetSkin);

					layoutId = themeMgr.getLayoutId(
							"appwidget_provider_trans",
							Global.strCurrentWidgetSkin);

					bgViewId = themeMgr.getViewId("widget_bg",
							Global.strCurrentWidgetSkin);

					ampmViewId = themeMgr.getViewId("widget_am_pm",
							Global.strCurrentWidgetSkin);

					dateViewId = themeMgr.getViewId("widget_date",
							Global.strCurrentWidgetSkin);

					weekdayViewId = themeMgr.getViewId("widget_weekday",
							Global.strCurrentWidgetSkin);

					nlDateViewId = themeMgr.getViewId("widget_nl_date",
							Global.strCurrentWidgetSkin);

					num1ViewId = themeMgr.getViewId("widget_num_1",
							Global.strCurrentWidgetSkin);

					num2ViewId = themeMgr.getViewId("widget_num_2",
							Global.strCurrentWidgetSkin);

					num3ViewId = themeMgr.getViewId("widget_num_3",
							Global.strCurrentWidgetSkin);

					num4ViewId = themeMgr.getViewId("widget_num_4",
							Global.strCurrentWidgetSkin);

					statusViewId = themeMgr.getViewId("widget_weather_status",
							Global.strCurrentWidgetSkin);

					highViewId = themeMgr.getViewId("widget_high_temp",
							Global.strCurrentWidgetSkin);

					lowViewId = themeMgr.getViewId("widget_low_temp",
							Global.strCurrentWidgetSkin);

					hlsepViewId = themeMgr.getViewId("widget_high_low_sep",
							Global.strCurrentWidgetSkin);

					windViewId = themeMgr.getViewId("widget_wind",
							Global.strCurrentWidgetSkin);

					cityViewId = themeMgr.getViewId("widget_city_name",
							Global.strCurrentWidgetSkin);

					iconViewId = themeMgr.getViewId("widget_weather_icon",
							Global.strCurrentWidgetSkin);

					tempViewId = themeMgr.getViewId("weather_now_temp",
							Global.strCurrentWidgetSkin);

					timeViewId = themeMgr.getViewId("time",
							Global.strCurrentWidgetSkin);

					rootViewId = themeMgr.getViewId("widget_root",
							Global.strCurrentWidgetSkin);

					bgResId = themeMgr.getdrawableId("widget_l_bg",
							Global.strCurrentWidgetSkin);

					pmResId = themeMgr.getdrawableId("wwpm",
							Global.strCurrentWidgetSkin);

					amResId = themeMgr.getdrawableId("wwam",
							Global.strCurrentWidgetSkin);

					ampmemptyResId = themeMgr.getdrawableId("wwam_pm_empty",
							Global.strCurrentWidgetSkin);

					widget_status_wind_sepId = themeMgr.getViewId("widget_status_wind_sep",
							Global.strCurrentWidgetSkin);

					widget_wind_low_sepId = themeMgr.getViewId("widget_wind_low_sep",
							Global.strCurrentWidgetSkin);

					refreshViewId = themeMgr.getViewId("refresh_icon",
							Global.strCurrentWidgetSkin);

					refreshView2Id = themeMgr.getViewId("refresh_progress",
							Global.strCurrentWidgetSkin);

					refreshRes1Id = themeMgr.getdrawableId("music_download_progress",
							Global.strCurrentWidgetSkin);

					refreshRes2Id = themeMgr.getdrawableId("menu_refresh",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[0] = themeMgr.getdrawableId("widget_s_sun",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[1] = themeMgr.getdrawableId("widget_s_cloud",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[2] = themeMgr.getdrawableId("widget_s_dark_cloud",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[3] = themeMgr.getdrawableId("widget_s_rain",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[4] = themeMgr.getdrawableId("widget_s_snow",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[5] = themeMgr.getdrawableId("widget_s_fog",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[6] = themeMgr.getdrawableId("widget_s_sun_night",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[7] = themeMgr.getdrawableId("widget_s_cloud_night",
							Global.strCurrentWidgetSkin);

					// Slot n must hold the drawable for digit n, because the time digits index
					// this array by their value.
					mWidgetSkinNumId[0] = themeMgr.getdrawableId("widget_num_0",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[1] = themeMgr.getdrawableId("widget_num_1",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[2] = themeMgr.getdrawableId("widget_num_2",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[3] = themeMgr.getdrawableId("widget_num_3",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[4] = themeMgr.getdrawableId("widget_num_4",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[5] = themeMgr.getdrawableId("widget_num_5",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[6] = themeMgr.getdrawableId("widget_num_6",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[7] = themeMgr.getdrawableId("widget_num_7",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[8] = themeMgr.getdrawableId("widget_num_8",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[9] = themeMgr.getdrawableId("widget_num_9",
							Global.strCurrentWidgetSkin);
				}
			}

			// The RemoteViews is built from skinPkgName with the resolved layout, so every view
			// and drawable id used on it must come from that package. If setting the background
			// fails, a local drawable is used instead.
			RemoteViews views = new RemoteViews(skinPkgName, layoutId);
			try {
				views.setImageViewResource(bgViewId, bgResId);
			} catch (Exception e) {
				views.setImageViewResource(bgViewId,
						R.drawable.wwwidget_bg_day1);
			}
			Calendar c = Calendar.getInstance();
			int m = c.get(Calendar.MONTH) + 1;
			int d = c.get(Calendar.DAY_OF_MONTH);
			int y = c.get(Calendar.YEAR);

			int h = c.get(Calendar.HOUR_OF_DAY);

			String weekday = null;
			// Same AM/PM rule as the fixed-id branch: 12 is PM and 0 is AM. The h == 12 step must
			// follow the h > 12 test.
			if (Global.is12Hour()) {
				if (h > 12) {
					views.setImageViewResource(ampmViewId, pmResId);
				} else {
					views.setImageViewResource(ampmViewId, amResId);
				}

				if (h == 0)
					views.setImageViewResource(ampmViewId, amResId);

				if (h == 12)
					views.setImageViewResource(ampmViewId, pmResId);
			} else {
				views.setImageViewResource(ampmViewId, ampmemptyResId);
			}

			
			// The lunar date is shown only when the skin has the view and the locale is Chinese;
			// otherwise the view is hidden. The helper is built from the static mContext, not from
			// the context argument.
			if (nlDateViewId != 0) {
				if (Global.isChineseLocale(context)) {
					LunarCalendarHandler mLunarCalendarHandler;
					mLunarCalendarHandler = new LunarCalendarHandler(mContext);
					String mLunarDate = mLunarCalendarHandler
							.getLunarDate(Calendar.getInstance(), true);
					views.setTextViewText(nlDateViewId, mLunarDate);
					views.setViewVisibility(nlDateViewId, View.VISIBLE);
				} else {
					views.setViewVisibility(nlDateViewId, View.INVISIBLE);
				}
			}
			// When the skin has a refresh icon, it is hidden on every update.
			if (refreshViewId != 0) {
				views.setViewVisibility(refreshViewId, View.INVISIBLE);
			}

			if (Global.isChineseLocale(context)) {
				weekday = Util.getChineseDay(c.get(Calendar.DAY_OF_WEEK));
			} else {
				weekday = Util.getDayofWeek(c.get(Calendar.DAY_OF_WEEK));
			}

			String date = null;

			// Same format codes as the fixed-id branch. widget_date_skin takes three arguments,
			// because the weekday goes to its own view.
			if (Global.getDateFormat().equalsIgnoreCase("2")) {
				date = String.format(
						context.getString(R.string.widget_date_skin),
						Integer.toString(m), Integer.toString(d),
						Integer.valueOf(y));
			} else if (Global.getDateFormat().equalsIgnoreCase("1")) {
				date = String.format(
						context.getString(R.string.widget_date_skin),
						Integer.valueOf(y), Integer.toString(m),
						Integer.toString(d));
			} else if (Global.getDateFormat().equalsIgnoreCase("3")) {
				date = String.format(
						context.getString(R.string.widget_date_skin),
						Integer.toString(d), Integer.toString(m),
						Integer.valueOf(y));
			}
			if (dateViewId != 0) {
				views.setTextViewText(dateViewId, date);
				views.setViewVisibility(dateViewId, View.VISIBLE);
			}
				
			if (weekdayViewId != 0) {
				views.setTextViewText(weekdayViewId, weekday);
				views.setViewVisibility(weekdayViewId, View.VISIBLE);
			}

			// Same digit split and 12-hour conversion as above. Example: 13:05 in 12-hour mode
			// gives the digits 0, 1, 0, 5.
			int mm = c.get(Calendar.MINUTE);
			h = c.get(Calendar.HOUR_OF_DAY);
			int p1 = mm % 10;
			int p2 = mm / 10;

			int i1 = h % 10;
			int i2 = h / 10;

			if (!Global.is12Hour()) {
				views.setImageViewResource(num1ViewId, mWidgetSkinNumId[i2]);
				views.setImageViewResource(num2ViewId, mWidgetSkinNumId[i1]);
				views.setImageViewResource(num3ViewId, mWidgetSkinNumId[p2]);
				views.setImageViewResource(num4ViewId, mWidgetSkinNumId[p1]);
			} else {
				if (h == 0)
					h = 12;
				if (h > 12)
					h -= 12;

				i1 = h % 10;
				i2 = h / 10;

				views.setImageViewResource(num1ViewId, mWidgetSkinNumId[i2]);
				views.setImageViewResource(num2ViewId, mWidgetSkinNumId[i1]);
				views.setImageViewResource(num3ViewId, mWidgetSkinNumId[p2]);
				views.setImageViewResource(num4ViewId, mWidgetSkinNumId[p1]);
			}

			// statusViewId, cityViewId, iconViewId and tempViewId are used here without a check
			// against 0, so the skin layout is expected to define them.
			views.setTextViewText(statusViewId, aniRes);
			if (highViewId != 0) {
				views.setViewVisibility(highViewId, View.INVISIBLE);
			}
			
			if (lowViewId != 0) {
				views.setViewVisibility(lowViewId, View.INVISIBLE);
			}
			
			if (hlsepViewId != 0) {
				views.setViewVisibility(hlsepViewId, View.INVISIBLE);
			}
			
			if (windViewId != 0) {
				views.setViewVisibility(windViewId, View.INVISIBLE);
			}
			
			if (widget_status_wind_sepId != 0) {
				views.setViewVisibility(widget_status_wind_sepId,
						View.INVISIBLE);
			}
			
			if (widget_wind_low_sepId != 0) {
				views.setViewVisibility(widget_wind_low_sepId,
						View.INVISIBLE);
			}
			
			views.setViewVisibility(cityViewId, View.INVISIBLE);
			views.setViewVisibility(iconViewId, View.INVISIBLE);
			views.setViewVisibility(tempViewId, View.INVISIBLE);

			boolean result = false;

			// Same probe pattern as the fixed-id branch, with one package fewer. Each clock found
			// sets the time-view click, and the last one found wins.
			try {
				context.getPackageManager().getPackageInfo(
						"com.android.alarmclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context,
						0,
						new Intent(Intent.ACTION_MAIN).addCategory(
								Intent.CATEGORY_LAUNCHER).setComponent(
								new ComponentName("com.android.alarmclock",
										"com.android.alarmclock.AlarmClock")), 0);
				// timeViewId opens the clock app; the remaining views open this app at the encoded
				// city position.
				views.setOnClickPendingIntent(timeViewId, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					if (Global.getCityCount() == 0) {
						Global.loadCityList(context);
					}
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));

					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentRefresh = new Intent("com.pellanex.widget.widgetrefresh");
				PendingIntent.getBroadcast(context, 0, intentRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(iconViewId,
						pendingIntentComplete);
				views.setOnClickPendingIntent(cityViewId,
						pendingIntentComplete);
				
				if (dateViewId != 0) {
					views.setOnClickPendingIntent(dateViewId,
							pendingIntentComplete);
				}
				
				if (weekdayViewId != 0) {
					views.setOnClickPendingIntent(weekdayViewId,
							pendingIntentComplete);
				}
				
				views.setOnClickPendingIntent(tempViewId,
						pendingIntentComplete);
				
				if (statusViewId != 0) {
					views.setOnClickPendingIntent(statusViewId,
							pendingIntentComplete);
				}
				
				if (highViewId != 0) {
					views.setOnClickPendingIntent(highViewId,
							pendingIntentComplete);
				}
				
				if (lowViewId != 0) {
					views.setOnClickPendingIntent(lowViewId,
							pendingIntentComplete);
				}
				
				if (hlsepViewId != 0) {
					views.setOnClickPendingIntent(hlsepViewId,
							pendingIntentComplete);
				}
				
				if (windViewId != 0) {
					views.setOnClickPendingIntent(windViewId,
							pendingIntentComplete);
				}
				
				views.setOnClickPendingIntent(bgViewId,
						pendingIntentComplete);
				result = true;
			} catch (Exception e) {
			}

			try {
				context.getPackageManager().getPackageInfo(
						"com.htc.android.worldclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent
						.getActivity(
								context,
								0,
								new Intent(Intent.ACTION_MAIN)
										.addCategory(Intent.CATEGORY_LAUNCHER)
										.setComponent(
												new ComponentName(
														"com.htc.android.worldclock",
														"com.htc.android.worldclock.WorldClockTabControl")),
								0);
				views.setOnClickPendingIntent(timeViewId, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentRefresh = new Intent("com.pellanex.widget.widgetrefresh");
				PendingIntent.getBroadcast(context, 0, intentRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(iconViewId,
						pendingIntentComplete);
				views.setOnClickPendingIntent(cityViewId,
						pendingIntentComplete);
				
				if (dateViewId != 0) {
					views.setOnClickPendingIntent(dateViewId,
							pendingIntentComplete);
				}
				
				if (weekdayViewId != 0) {
					views.setOnClickPendingIntent(weekdayViewId,
							pendingIntentComplete);
				}
				
				views.setOnClickPendingIntent(tempViewId,
						pendingIntentComplete);
				
				if (statusViewId != 0) {
					views.setOnClickPendingIntent(statusViewId,
							pendingIntentComplete);
				}
				
				if (highViewId != 0) {
					views.setOnClickPendingIntent(highViewId,
							pendingIntentComplete);
				}
				
				if (lowViewId != 0) {
					views.setOnClickPendingIntent(lowViewId,
							pendingIntentComplete);
				}
				
				if (hlsepViewId != 0) {
					views.setOnClickPendingIntent(hlsepViewId,
							pendingIntentComplete);
				}
				
				if (windViewId != 0) {
					views.setOnClickPendingIntent(windViewId,
							pendingIntentComplete);
				}
				views.setOnClickPendingIntent(bgViewId,
						pendingIntentComplete);
				result = true;
			} catch (Exception e) {
			}
			try {
				context.getPackageManager().getPackageInfo(
						"com.sec.android.app.clockpackage",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent
						.getActivity(
								context,
								0,
								new Intent(Intent.ACTION_MAIN)
										.addCategory(Intent.CATEGORY_LAUNCHER)
										.setComponent(
												new ComponentName(
														"com.sec.android.app.clockpackage",
														"com.sec.android.app.clockpackage.ClockPackage")),
								0);
				views.setOnClickPendingIntent(timeViewId, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentRefresh = new Intent("com.pellanex.widget.widgetrefresh");
				PendingIntent.getBroadcast(context, 0, intentRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(iconViewId,
						pendingIntentComplete);
				views.setOnClickPendingIntent(cityViewId,
						pendingIntentComplete);
				
				if (dateViewId != 0) {
					views.setOnClickPendingIntent(dateViewId,
							pendingIntentComplete);
				}
				
				if (weekdayViewId != 0) {
					views.setOnClickPendingIntent(weekdayViewId,
							pendingIntentComplete);
				}
				
				views.setOnClickPendingIntent(tempViewId,
						pendingIntentComplete);
				
				if (statusViewId != 0) {
					views.setOnClickPendingIntent(statusViewId,
							pendingIntentComplete);
				}
				
				if (highViewId != 0) {
					views.setOnClickPendingIntent(highViewId,
							pendingIntentComplete);
				}
				
				if (lowViewId != 0) {
					views.setOnClickPendingIntent(lowViewId,
							pendingIntentComplete);
				}
				
				if (hlsepViewId != 0) {
					views.setOnClickPendingIntent(hlsepViewId,
							pendingIntentComplete);
				}
				
				if (windViewId != 0) {
					views.setOnClickPendingIntent(windViewId,
							pendingIntentComplete);
				}
				views.setOnClickPendingIntent(bgViewId,
						pendingIntentComplete);
				result = true;
			} catch (Exception e) {
			}

			try {
				context.getPackageManager().getPackageInfo(
						"com.android.deskclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context,
						0,
						new Intent(Intent.ACTION_MAIN).addCategory(
								Intent.CATEGORY_LAUNCHER).setComponent(
								new ComponentName("com.android.deskclock",
										"com.android.deskclock.DeskClock")), 0);
				views.setOnClickPendingIntent(timeViewId, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentRefresh = new Intent("com.pellanex.widget.widgetrefresh");
				PendingIntent.getBroadcast(context, 0, intentRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(iconViewId,
						pendingIntentComplete);
				views.setOnClickPendingIntent(cityViewId,
						pendingIntentComplete);
				
				if (dateViewId != 0) {
					views.setOnClickPendingIntent(dateViewId,
							pendingIntentComplete);
				}
				
				if (weekdayViewId != 0) {
					views.setOnClickPendingIntent(weekdayViewId,
							pendingIntentComplete);
				}
				
				views.setOnClickPendingIntent(tempViewId,
						pendingIntentComplete);
				
				if (statusViewId != 0) {
					views.setOnClickPendingIntent(statusViewId,
							pendingIntentComplete);
				}
				
				if (highViewId != 0) {
					views.setOnClickPendingIntent(highViewId,
							pendingIntentComplete);
				}
				
				if (lowViewId != 0) {
					views.setOnClickPendingIntent(lowViewId,
							pendingIntentComplete);
				}
				
				if (hlsepViewId != 0) {
					views.setOnClickPendingIntent(hlsepViewId,
							pendingIntentComplete);
				}
				
				if (windViewId != 0) {
					views.setOnClickPendingIntent(windViewId,
							pendingIntentComplete);
				}
				views.setOnClickPendingIntent(bgViewId,
						pendingIntentComplete);
				result = true;
			} catch (Exception e) {
			}

			try {
				context.getPackageManager().getPackageInfo(
						"com.google.android.deskclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context,
						0,
						new Intent(Intent.ACTION_MAIN).addCategory(
								Intent.CATEGORY_LAUNCHER).setComponent(
								new ComponentName("com.google.android.deskclock",
										"com.android.deskclock.AlarmClock")), 0);
				views.setOnClickPendingIntent(timeViewId, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentRefresh = new Intent("com.pellanex.widget.widgetrefresh");
				PendingIntent.getBroadcast(context, 0, intentRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(iconViewId,
						pendingIntentComplete);
				views.setOnClickPendingIntent(cityViewId,
						pendingIntentComplete);
				
				if (dateViewId != 0) {
					views.setOnClickPendingIntent(dateViewId,
							pendingIntentComplete);
				}
				
				if (weekdayViewId != 0) {
					views.setOnClickPendingIntent(weekdayViewId,
							pendingIntentComplete);
				}
				
				views.setOnClickPendingIntent(tempViewId,
						pendingIntentComplete);
				
				if (statusViewId != 0) {
					views.setOnClickPendingIntent(statusViewId,
							pendingIntentComplete);
				}
				
				if (highViewId != 0) {
					views.setOnClickPendingIntent(highViewId,
							pendingIntentComplete);
				}
				
				if (lowViewId != 0) {
					views.setOnClickPendingIntent(lowViewId,
							pendingIntentComplete);
				}
				
				if (hlsepViewId != 0) {
					views.setOnClickPendingIntent(hlsepViewId,
							pendingIntentComplete);
				}
				
				if (windViewId != 0) {
					views.setOnClickPendingIntent(windViewId,
							pendingIntentComplete);
				}
				views.setOnClickPendingIntent(bgViewId,
						pendingIntentComplete);
				result = true;

			} catch (Exception e) {
			}

			// no clock application found: the whole widget opens the app
			if (!result) {
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(rootViewId,
						pendingIntentComplete);
			}

			skinViews.removeAllViews(R.id.widget_root);
			skinViews.addView(R.id.widget_root, views);
			appWidgetManager.updateAppWidget(thisWidget, skinViews);
		}

	}
}
