package com.pellanex.goweather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.evrotia.tools.lunar.LunarCalendarHandler;
import com.pellanex.goweather.R;
import com.pellanex.goweather.WeatherApp;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.Plugin;
import com.pellanex.goweather.ui.ThemeManager;
import com.pellanex.goweather.util.Util;
import java.util.Calendar;

public class WeatherWidgetProvider extends AppWidgetProvider {

	/**
	 * View and drawable ids resolved from the current skin package. A value of 0 means the skin
	 * has no such view, and most uses check for that before touching it.
	 */
	private static int statusViewId;
	private static int highViewId;
	private static int lowViewId;
	private static int hlsepViewId;
	private static int windViewId;
	private static int widget_status_wind_sepId;
	private static int widget_wind_low_sepId;
	private static int bgViewId;
	private static int layoutId;
	private static int nlDateViewId;
	private static int ampmViewId;
	private static int ampmemptyResId;
	private static int pmResId;
	private static int amResId;
	private static int bgResId;
	private static int refreshRes1Id;
	private static int refreshRes2Id;

	/**
	 * Weather icon per type. The skin load fills slots 0..5 with sun, cloud, dark cloud, rain,
	 * snow and fog, and slots 6 and 7 with the night sun and night cloud.
	 */
	private static int[] mWeatherSkinIcon = new int[] {
			R.drawable.edit_add_bg,
			R.drawable.day_night_bg, R.drawable.day_night_legend1,
			R.drawable.delete, R.drawable.devide,
			R.drawable.day_night_legend2, R.drawable.edit_add_title_bg,
			R.drawable.day_night_btn };

	/**
	 * Ten digit images, one per value 0..9. The skin load overwrites every slot with the skin's
	 * own digits.
	 */
	private static int[] mWidgetSkinNumId = new int[] { R.drawable.ads_bg,
			R.drawable.alert_dialog_icon, R.drawable.am, R.drawable.am_pm_empty,
			R.drawable.back, R.drawable.check_btn,
			R.drawable.city_option_bg_on, R.drawable.cloudsun,
			R.drawable.context_menu_bg, R.drawable.copyright };

	private static int rootViewId;
	private static int dateViewId;
	private static int weekdayViewId;
	private static int cityViewId;
	private static int iconViewId;
	private static int tempViewId;
	private static int timeViewId;
	private static int refreshViewId;
	
	private static int refreshView2Id;
	private static int num1ViewId;
	private static int num2ViewId;
	private static int num3ViewId;
	private static int num4ViewId;
	
	public static Context mContext = null;
	/**
	 * While true, the refresh views show progress instead of the refresh icon.
	 */
	private static boolean isRefreshing = false;

	/**
	 * Builds the widget views for one city and pushes them to every instance of componentName. A
	 * null city leaves the city, weather and temperature views unset, and clicks then open the
	 * weather app without a city position. The built-in skin package uses this app's fixed ids;
	 * any other package goes through ThemeManager lookups.
	 */
	static void updateAppWidgetSkin(String packageName, Context context,
			AppWidgetManager appWidgetManager, ComponentName componentName,
			City city) {
		// Wrapper built from this app's own layout; the skin's RemoteViews is added into its
		// widget_root before the update is pushed.
		RemoteViews wwempty = new RemoteViews(context.getPackageName(),
				R.layout.wwwempty);

		// The built-in skin package is matched case-insensitively and uses fixed R ids; any other
		// package resolves ids by name.
		if (packageName.equalsIgnoreCase("com.pellanex.goweather.widgetskin")) {
			RemoteViews views = new RemoteViews(packageName,
					R.layout.about_main_layout);
			// If setting this drawable throws, fall back to the built-in day background.
			try {
				views.setImageViewResource(R.id.widget_bg,
						R.drawable.addcity_list_item_more);
			} catch (Exception e) {
				views.setImageViewResource(R.id.widget_bg,
						R.drawable.wwwidget_bg_day1);
			}

			Calendar cal = Calendar.getInstance();
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int year = cal.get(Calendar.YEAR);
			int hour = cal.get(Calendar.HOUR_OF_DAY);

			// The later checks override the first branch so that 12 counts as PM and 0 as AM.
			if (Global.is12Hour()) {
				if (hour > 12) {
					views.setImageViewResource(R.id.widget_am_pm,
							R.drawable.edit_fav_on);
				} else {
					views.setImageViewResource(R.id.widget_am_pm,
							R.drawable.edit_delete_on);
				}
				if (hour == 0) {
					views.setImageViewResource(R.id.widget_am_pm,
							R.drawable.edit_delete_on);
				}

				if (hour == 12) {
					views.setImageViewResource(R.id.widget_am_pm,
							R.drawable.edit_fav_on);
				}
			} else {
				views.setImageViewResource(R.id.widget_am_pm,
						R.drawable.edit_fav_off);
			}

			String tempDateString;
			String chinesDay;
			if (Global.isChineseLocale(context)) {

				chinesDay = Util.getChineseDay(cal.get(Calendar.DAY_OF_WEEK));

			} else
				chinesDay = Util.getDayofWeek(cal.get(Calendar.DAY_OF_WEEK));

			// Same format codes as the skin path ("1" Y-M-D, "2" M-D-Y, "3" D-M-Y), with the
			// weekday as a fourth argument. Unknown codes give null text.
			if (Global.getDateFormat().equalsIgnoreCase("2"))
				tempDateString = String.format(
						context.getString(R.string.widget_date), Integer
								.toString(month), Integer.toString(day), Integer
								.valueOf(year), chinesDay);
			else if (Global.getDateFormat().equalsIgnoreCase("1"))
				tempDateString = String.format(
						context.getString(R.string.widget_date), Integer
								.valueOf(year), Integer.toString(month), Integer
								.toString(day), chinesDay);
			else if (Global.getDateFormat().equalsIgnoreCase("3"))
				tempDateString = String.format(
						context.getString(R.string.widget_date), Integer
								.toString(day), Integer.toString(month), Integer
								.valueOf(year), chinesDay);
			else {
				tempDateString = null;
			}

			views.setTextViewText(R.id.widget_date, tempDateString);
			views.setViewVisibility(R.id.widget_date, 0);
			int min = cal.get(Calendar.MINUTE);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			// Digits index mWidgetSkinNumId: hour tens is at most 2, minute tens at most 5, and
			// the units are 0..9.
			int hour_hi = hour % 10;
			int hour_decade = hour / 10;
			int min_hi = min % 10;
			int min_decade = min / 10;

			if (!Global.is12Hour()) {
				views.setImageViewResource(R.id.widget_time_3,
						mWidgetSkinNumId[hour_decade]);
				views.setImageViewResource(R.id.widget_time_4,
						mWidgetSkinNumId[hour_hi]);
				views.setImageViewResource(R.id.widget_time_1,
						mWidgetSkinNumId[min_decade]);
				views.setImageViewResource(R.id.widget_time_2,
						mWidgetSkinNumId[min_hi]);
			} else {

				// Map 0..23 onto 1..12: midnight shows 12, and afternoon hours lose 12.
				if (hour == 0)
					hour = 12;
				if (hour > 12)
					hour -= 12;

				hour_hi = hour % 10;
				hour_decade = hour / 10;

				views.setImageViewResource(R.id.widget_time_3,
						mWidgetSkinNumId[hour_decade]);
				views.setImageViewResource(R.id.widget_time_4,
						mWidgetSkinNumId[hour_hi]);
				views.setImageViewResource(R.id.widget_time_1,
						mWidgetSkinNumId[min_decade]);
				views.setImageViewResource(R.id.widget_time_2,
						mWidgetSkinNumId[min_hi]);

			}

			// Everything city-specific is skipped when no city is given.
			if (city != null) {

				int weatherType = 0;
				String cutCityName = city.getName();
				views.setTextViewText(R.id.widget_city_name, cutCityName);
				views.setViewVisibility(R.id.widget_city_name, 0);
				log("city name = " + city.getName());

				String weatherDesp2 = null;
				// Outside the Chinese locale, the description is always built from current
				// conditions using getHDegree/getLDegree; the C variants are used only in the
				// Chinese branch.
				if (!Global.isChineseLocale(context)) {
					weatherDesp2 = String.format(context
							.getString(R.string.widget_weather_desp),
							city.getNow().getDesp(),
							Util.getDegrees(city.getNow()
									.getHDegree()),
							Util.getDegrees(city.getNow()
									.getLDegree()),
							city.getNow().getWind());
				} else {
					// City type 7 without current conditions falls back to the first forecast
					if (city.getCityType() != 7
							|| (city.getCityType() == 7 && !city
									.getNow().getDesp().equals("n/a"))) {

						weatherDesp2 = String.format(context
								.getString(R.string.widget_weather_desp),
								city.getNow().getDesp(),
								City.getDegressStr(city.getNow()
										.getHDegreeC()), City
										.getDegressStr(city.getNow()
												.getLDegreeC()), city
										.getNow().getWind());

					} else if (city.getForecastInfoCount() > 0) {

						weatherDesp2 = String.format(context
								.getString(R.string.widget_weather_desp),
								city.getForecastInfo(0).getDesp(),
								City.getDegressStr(city
										.getForecastInfo(0).getHDegreeC()),
								City.getDegressStr(city
										.getForecastInfo(0).getLDegreeC()), "");

					} else {

						weatherDesp2 = String.format(context
								.getString(R.string.widget_weather_desp),
								"n/a", "n/a", "n/a", "");
					}

				}

				views.setTextViewText(R.id.widget_weather_desp, weatherDesp2);
				views.setViewVisibility(R.id.widget_weather_desp, 0);
				log("city desp = " + weatherDesp2);
				int city_weathertype = 0;
				// A type 7 city whose current description is "n/a" takes its icon type from the
				// first forecast. With no forecasts, weatherType stays 0 and the sun icon is
				// shown.
				if (city.getCityType() == 7
						&& (city.getCityType() != 7 || city
								.getNow().getDesp().equals("n/a"))) {

					if (city.getForecastInfoCount() > 0)
						city_weathertype = weatherType = city
								.getForecastInfo(0).getType();

				} else {
					city_weathertype = weatherType = city.getNow()
							.getType();
				}
				log("city weathertype = " + city_weathertype);
				if (weatherType == 1) {
					views.setImageViewResource(R.id.widget_weather_icon,
							Util.isDayTime(city) ? mWeatherSkinIcon[1]
									: mWeatherSkinIcon[7]);
				} else if (weatherType == 0) {
					views.setImageViewResource(R.id.widget_weather_icon, Util
							.isDayTime(city) ? mWeatherSkinIcon[0]
							: mWeatherSkinIcon[6]);
				} else {
					log("city else weathertype = " + city_weathertype);
					views.setImageViewResource(R.id.widget_weather_icon,
							mWeatherSkinIcon[city_weathertype]);
				}
				views.setViewVisibility(R.id.widget_weather_icon, 0);

				// Outside the Chinese locale, a real degree of 500 or more shows as empty text. A
				// city without forecasts shows "n/a".
				String strDegrees = null;
				if (!Global.isChineseLocale(context))
					strDegrees = (city.getForecastInfoCount() > 0 ? ""
							+ ((city.getNow()
									.getRealDegree() < 500) ? Util
									.getDegrees(city.getNow()
											.getRealDegree())
									: "")
							: "n/a");
				else {
					if (city.getCityType() != 7
							|| (city.getCityType() == 7 && !city
									.getNow().getDesp().equals("n/a")))
						strDegrees = (city.getForecastInfoCount() > 0 ? City
								.getDegressStr(city.getNow()
										.getRealTempC())
								: "n/a");
					else
						strDegrees = "";

				}

				views.setTextViewText(R.id.widget_weather_tempnow, strDegrees);
				views.setViewVisibility(R.id.widget_weather_tempnow, 0);

			}

			boolean bWClock = false;
			boolean bAClock = false;

			// Bind the time view to whichever known clock app is installed
			try {

				// Each installed clock package found below replaces the time view's click target,
				// so the last match in this sequence wins. A missing package makes getPackageInfo
				// throw, and the empty catch just moves on to the next probe.
				context.getPackageManager().getPackageInfo(
						"com.motorola.blur.alarmclock", PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName(
										"com.motorola.blur.alarmclock",
										"com.motorola.blur.alarmclock.AlarmClock"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(R.id.widget_time, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					// Load the city list first if it is empty, so findCityInList has entries to
					// search.
					if (Global.getCityCount() == 0)
						Global.loadCityList(context);
					// The action carries the city position. It is 0 when getICurWidgetCity returns
					// 100; otherwise it is the list index from findCityInList, plus one while
					// getMyLocationStatus is true (index 2 becomes "3").
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				// All of these share request code 0. Intent identity includes the action, so each
				// distinct city position gets its own PendingIntent, and FLAG_UPDATE_CURRENT
				// refreshes an existing one.
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_weather_icon, piCity);
				views.setOnClickPendingIntent(R.id.widget_city_name, piCity);
				views.setOnClickPendingIntent(R.id.widget_date, piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_tempnow,
						piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_desp, piCity);
				views.setOnClickPendingIntent(R.id.widget_bg, piCity);

				bWClock = true;
				bAClock = true;
			} catch (Exception e) {
			}

			try {

				context.getPackageManager().getPackageInfo(
						"com.android.alarmclock", PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName("com.android.alarmclock",
										"com.android.alarmclock.AlarmClock"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(R.id.widget_time, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					if (Global.getCityCount() == 0)
						Global.loadCityList(context);
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(R.id.widget_weather_icon, piCity);
				views.setOnClickPendingIntent(R.id.widget_city_name, piCity);
				views.setOnClickPendingIntent(R.id.widget_date, piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_tempnow,
						piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_desp, piCity);
				views.setOnClickPendingIntent(R.id.widget_bg, piCity);

				bWClock = true;
				bAClock = true;
			} catch (Exception e) {
			}

			try {

				context.getPackageManager().getPackageInfo(
						"com.htc.android.worldclock", PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName(
										"com.htc.android.worldclock",
										"com.htc.android.worldclock.WorldClockTabControl"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(R.id.widget_time, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(R.id.widget_weather_icon, piCity);
				views.setOnClickPendingIntent(R.id.widget_city_name, piCity);
				views.setOnClickPendingIntent(R.id.widget_date, piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_tempnow,
						piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_desp, piCity);
				views.setOnClickPendingIntent(R.id.widget_bg, piCity);

				bWClock = true;
				bAClock = false;
			} catch (Exception e) {
			}

			try {

				context.getPackageManager().getPackageInfo(
						"com.sec.android.app.clockpackage",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName(
										"com.sec.android.app.clockpackage",
										"com.sec.android.app.clockpackage.ClockPackage"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(R.id.widget_time, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(R.id.widget_weather_icon, piCity);
				views.setOnClickPendingIntent(R.id.widget_city_name, piCity);
				views.setOnClickPendingIntent(R.id.widget_date, piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_tempnow,
						piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_desp, piCity);
				views.setOnClickPendingIntent(R.id.widget_bg, piCity);

				bWClock = true;
				bAClock = false;
			} catch (Exception e) {
			}

			try {

				context.getPackageManager().getPackageInfo(
						"com.android.deskclock", PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName("com.android.deskclock",
										"com.android.deskclock.AlarmClock"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(R.id.widget_time, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(R.id.widget_weather_icon, piCity);
				views.setOnClickPendingIntent(R.id.widget_city_name, piCity);
				views.setOnClickPendingIntent(R.id.widget_date, piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_tempnow,
						piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_desp, piCity);
				views.setOnClickPendingIntent(R.id.widget_bg, piCity);

				bWClock = true;
				bAClock = false;
			} catch (Exception e) {
			}

			try {

				context.getPackageManager().getPackageInfo(
						"com.google.android.deskclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName(
										"com.google.android.deskclock",
										"com.android.deskclock.AlarmClock"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(R.id.widget_time, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(R.id.widget_weather_icon, piCity);
				views.setOnClickPendingIntent(R.id.widget_city_name, piCity);
				views.setOnClickPendingIntent(R.id.widget_date, piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_tempnow,
						piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_desp, piCity);
				views.setOnClickPendingIntent(R.id.widget_bg, piCity);

				bWClock = true;
				bAClock = false;
			} catch (Exception e) {
			}

			// No clock app found: the whole widget opens the weather app
			if (bWClock == false && bAClock == false) {
				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(2131099655, piCity);
			}

			// Replace the previous child rather than adding to it, so each update leaves exactly
			// one skin view under widget_root.
			wwempty.removeAllViews(R.id.widget_root);
			wwempty.addView(R.id.widget_root, views);
			appWidgetManager.updateAppWidget(componentName, wwempty);

		}

		else {

			// layoutId == 0 marks the skin ids as not yet resolved. Everything below is looked up
			// once and cached in the static fields until layoutId is zeroed again. If the skin APK
			// is absent, layoutId stays 0 and is retried on every call.
			if (layoutId == 0) {
				Global.loadSetting(context);

				// Resolve ids only when the skin APK named in the settings is installed;
				// loadSetting must run first so strCurrentWidgetSkin is populated.
				if (Global.isApkExist(context, Global.strCurrentWidgetSkin)) {

					ThemeManager tm = ThemeManager.getInstance(context);
					tm.resetSkinPackage(context, Global.strCurrentWidgetSkin);

					layoutId = tm.getLayoutId("appwidget_provider_trans",
							Global.strCurrentWidgetSkin);
					bgViewId = tm.getViewId("widget_bg",
							Global.strCurrentWidgetSkin);

					ampmViewId = tm.getViewId("widget_am_pm",
							Global.strCurrentWidgetSkin);
					dateViewId = tm.getViewId("widget_date",
							Global.strCurrentWidgetSkin);
					weekdayViewId = tm.getViewId("widget_weekday",
							Global.strCurrentWidgetSkin);
					nlDateViewId = tm.getViewId("widget_nl_date",
							Global.strCurrentWidgetSkin);
					num1ViewId = tm.getViewId("widget_num_1",
							Global.strCurrentWidgetSkin);
					num2ViewId = tm.getViewId("widget_num_2",
							Global.strCurrentWidgetSkin);
					num3ViewId = tm.getViewId("widget_num_3",
							Global.strCurrentWidgetSkin);
					num4ViewId = tm.getViewId("widget_num_4",
							Global.strCurrentWidgetSkin);

					statusViewId = tm.getViewId("widget_weather_status",
							Global.strCurrentWidgetSkin);
					highViewId = tm.getViewId("widget_high_temp",
							Global.strCurrentWidgetSkin);
					lowViewId = tm.getViewId("widget_low_temp",
							Global.strCurrentWidgetSkin);
					hlsepViewId = tm.getViewId("widget_high_low_sep",
							Global.strCurrentWidgetSkin);
					windViewId = tm.getViewId("widget_wind",
							Global.strCurrentWidgetSkin);

					widget_status_wind_sepId = tm.getViewId(
							"widget_status_wind_sep",
							Global.strCurrentWidgetSkin);
					widget_wind_low_sepId = tm.getViewId(
							"widget_wind_low_sep", Global.strCurrentWidgetSkin);

					cityViewId = tm.getViewId("widget_city_name",
							Global.strCurrentWidgetSkin);
					iconViewId = tm.getViewId("widget_weather_icon",
							Global.strCurrentWidgetSkin);
					tempViewId = tm.getViewId("weather_now_temp",
							Global.strCurrentWidgetSkin);
					timeViewId = tm.getViewId("time", Global.strCurrentWidgetSkin);
					rootViewId = tm.getViewId("widget_root",
							Global.strCurrentWidgetSkin);
					refreshViewId = tm.getViewId("refresh_icon",
							Global.strCurrentWidgetSkin);

					refreshView2Id = tm.getViewId("refresh_progress",
							Global.strCurrentWidgetSkin);
					refreshRes1Id = tm.getdrawableId("music_download_progress",
							Global.strCurrentWidgetSkin);
					refreshRes2Id = tm.getdrawableId("menu_refresh",
							Global.strCurrentWidgetSkin);

					bgResId = tm.getdrawableId("widget_l_bg",
							Global.strCurrentWidgetSkin);
					pmResId = tm.getdrawableId("wwpm",
							Global.strCurrentWidgetSkin);
					amResId = tm.getdrawableId("wwam",
							Global.strCurrentWidgetSkin);
					ampmemptyResId = tm.getdrawableId("wwam_pm_empty",
							Global.strCurrentWidgetSkin);
					// These slots must line up with the weather type index used below. Types 0 and
					// 1 pick between the day icon (0, 1) and the night icon (6, 7); any other type
					// is used directly as the index, so it must stay within 0..7.
					mWeatherSkinIcon[0] = tm.getdrawableId("widget_s_sun",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[1] = tm.getdrawableId("widget_s_cloud",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[2] = tm.getdrawableId("widget_s_dark_cloud",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[3] = tm.getdrawableId("widget_s_rain",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[4] = tm.getdrawableId("widget_s_snow",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[5] = tm.getdrawableId("widget_s_fog",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[6] = tm.getdrawableId("widget_s_sun_night",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[7] = tm.getdrawableId("widget_s_cloud_night",
							Global.strCurrentWidgetSkin);

					// Digit drawables indexed by the digit value itself. All ten are needed, since
					// each clock digit indexes this array directly.
					mWidgetSkinNumId[0] = tm.getdrawableId( "widget_num_0", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[1] = tm.getdrawableId( "widget_num_1", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[2] = tm.getdrawableId( "widget_num_2", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[3] = tm.getdrawableId( "widget_num_3", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[4] = tm.getdrawableId( "widget_num_4", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[5] = tm.getdrawableId( "widget_num_5", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[6] = tm.getdrawableId( "widget_num_6", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[7] = tm.getdrawableId( "widget_num_7", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[8] = tm.getdrawableId( "widget_num_8", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[9] = tm.getdrawableId( "widget_num_9", Global.strCurrentWidgetSkin);

				}

			}

			// The layout is inflated from the skin package. If the skin id lookups never ran,
			// layoutId is still 0 here.
			RemoteViews views = new RemoteViews(packageName, layoutId);
			// If setting the skin background throws, fall back to the built-in background
			// drawable.
			try {
				views.setImageViewResource(bgViewId, bgResId);
			} catch (Exception e) {
				views.setImageViewResource(bgViewId,
						R.drawable.wwwidget_bg_day1);
			}

			Calendar cal = Calendar.getInstance();
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int year = cal.get(Calendar.YEAR);
			int hour = cal.get(Calendar.HOUR_OF_DAY);

			// PM for 12 and for 13..23; AM for 0 and for 1..11. In 24-hour mode the empty image
			// keeps the slot blank.
			if (Global.is12Hour()) {
				if (hour > 12) {
					views.setImageViewResource(ampmViewId, pmResId);
				} else {
					views.setImageViewResource(ampmViewId, amResId);
				}
				if (hour == 0) {
					views.setImageViewResource(ampmViewId, amResId);
				}

				if (hour == 12) {
					views.setImageViewResource(ampmViewId, pmResId);
				}
			} else {
				views.setImageViewResource(ampmViewId, ampmemptyResId);
			}

			// Lunar date only when the skin provides that view and the locale is Chinese. It is
			// built from the static mContext rather than the context argument, so mContext must
			// already be set.
			if (nlDateViewId != 0) {
				if (Global.isChineseLocale(context)) {
					LunarCalendarHandler lunarHandler = new LunarCalendarHandler(
							mContext);
					String strLunar = lunarHandler.getLunarDate(Calendar.getInstance(),
							true);
					views.setTextViewText(nlDateViewId, strLunar);
					views.setViewVisibility(nlDateViewId, 0);
				} else {
					views.setViewVisibility(nlDateViewId, View.INVISIBLE);
				}
			}

			// Refresh feedback needs both views from the skin. While refreshing, the separate
			// progress view is shown only when the release string has neither "update" nor "-" and
			// Plugin.isBiger("2.3", release) is false. Otherwise the icon itself switches to
			// refreshRes1Id.
			if (refreshViewId != 0 && refreshView2Id != 0) {
				if (isRefreshing) {
					views.setViewVisibility(refreshViewId, View.INVISIBLE);
					if (Build.VERSION.RELEASE.indexOf("update") < 0
							&& Build.VERSION.RELEASE.indexOf("-") < 0
							&& !Plugin.isBiger("2.3",
									Build.VERSION.RELEASE)) {
						views.setViewVisibility(refreshView2Id, 0);
					} else {
						views.setImageViewResource(refreshViewId, refreshRes1Id);
						views.setViewVisibility(refreshViewId, 0);
					}
				} else {
					// Idle state: restore the refresh icon, and hide the progress view under the
					// same release-string conditions used when showing it.
					views.setImageViewResource(refreshViewId, refreshRes2Id);
					views.setViewVisibility(refreshViewId, 0);
					if (!Plugin.isBiger("2.3",
							Build.VERSION.RELEASE)
							&& Build.VERSION.RELEASE.indexOf("update") < 0
							&& Build.VERSION.RELEASE.indexOf("-") < 0) {
						views.setViewVisibility(refreshView2Id, View.INVISIBLE);
					}
				}
			}

			String dateString;
			String weekdayString;
			String chinesDay;
			if (Global.isChineseLocale(context)) {

				chinesDay = Util.getChineseDay(cal.get(Calendar.DAY_OF_WEEK));

			} else
				chinesDay = Util.getDayofWeek(cal.get(Calendar.DAY_OF_WEEK));
			weekdayString = chinesDay;

			// Date format setting: "1" is year-month-day, "2" is month-day-year, and "3" is
			// day-month-year. Any other value leaves the date text null.
			if (Global.getDateFormat().equalsIgnoreCase("2"))
				dateString = String.format(context.getString(R.string.widget_date_skin), Integer.toString(month),
								Integer.toString(day), Integer.valueOf(year));
			else if (Global.getDateFormat().equalsIgnoreCase("1"))
				dateString = String.format(context.getString(R.string.widget_date_skin), Integer.valueOf(year),
								Integer.toString(month), Integer.toString(day));
			else if (Global.getDateFormat().equalsIgnoreCase("3"))
				dateString = String.format(context.getString(R.string.widget_date_skin), Integer.toString(day),
								Integer.toString(month), Integer.valueOf(year));
			else {
				dateString = null;
			}

			if (dateViewId != 0) {
				views.setTextViewText(dateViewId, dateString);
				views.setViewVisibility(dateViewId, 0);
			}

			if (weekdayViewId != 0) {
				views.setTextViewText(weekdayViewId, weekdayString);
				views.setViewVisibility(weekdayViewId, 0);
			}

			// Separators are only made visible; they carry no text.
			if (widget_status_wind_sepId != 0)
				views.setViewVisibility(widget_status_wind_sepId, 0);
			if (widget_wind_low_sepId != 0)
				views.setViewVisibility(widget_wind_low_sepId, 0);

			// Split the time into single digits for the image digits. For example, 21:47 gives
			// 2,1,4,7 in 24-hour mode, and in 12-hour mode 21 becomes 9, giving 0,9,4,7. Each
			// digit is 0..9 and indexes mWidgetSkinNumId.
			int min = cal.get(Calendar.MINUTE);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			int hour_hi = hour % 10;
			int hour_decade = hour / 10;
			int min_hi = min % 10;
			int min_decade = min / 10;

			if (!Global.is12Hour()) {

				views.setImageViewResource(num1ViewId,
						mWidgetSkinNumId[hour_decade]);
				views.setImageViewResource(num2ViewId,
						mWidgetSkinNumId[hour_hi]);
				views.setImageViewResource(num3ViewId,
						mWidgetSkinNumId[min_decade]);
				views.setImageViewResource(num4ViewId, mWidgetSkinNumId[min_hi]);
			} else {

				// Convert to 12-hour form: 0 becomes 12, 13..23 become 1..11, and 12 stays 12.
				if (hour == 0)
					hour = 12;
				if (hour > 12)
					hour -= 12;

				hour_hi = hour % 10;
				hour_decade = hour / 10;

				views.setImageViewResource(num1ViewId,
						mWidgetSkinNumId[hour_decade]);
				views.setImageViewResource(num2ViewId,
						mWidgetSkinNumId[hour_hi]);
				views.setImageViewResource(num3ViewId,
						mWidgetSkinNumId[min_decade]);
				views.setImageViewResource(num4ViewId, mWidgetSkinNumId[min_hi]);

			}

			if (city != null) {

				int weatherType = 0;
				String cutCityName = city.getName();

				views.setTextViewText(cityViewId, cutCityName);
				views.setViewVisibility(cityViewId, 0);
				log("city name = " + city.getName());

				String weatherDesp = null;
				String strHighDegrees = null;
				String strLowDegrees = null;
				String strWind = null;
				if (!Global.isChineseLocale(context)) {
					weatherDesp = city.getNow().getDesp();
					strHighDegrees = Util.getDegrees(city.getNow()
							.getHDegree());
					strLowDegrees = Util.getDegrees(city.getNow()
							.getLDegree());
					strWind = city.getNow().getWind();
				} else {
					// Chinese locale: use current conditions unless the city is type 7 with an
					// "n/a" description. In that case use forecast 0 without wind, or "n/a" for
					// everything when there are no forecasts.
					if (city.getCityType() != 7
							|| (city.getCityType() == 7 && !city
									.getNow().getDesp().equals("n/a"))) {
						weatherDesp = city.getNow().getDesp();
						strHighDegrees = City.getDegressStr(city
								.getNow().getHDegreeC());
						strLowDegrees = City.getDegressStr(city
								.getNow().getLDegreeC());
						strWind = city.getNow().getWind();

					} else if (city.getForecastInfoCount() > 0) {
						weatherDesp = city.getForecastInfo(0)
								.getDesp();
						strHighDegrees = City.getDegressStr(city
								.getForecastInfo(0).getHDegreeC());
						strLowDegrees = City.getDegressStr(city
								.getForecastInfo(0).getLDegreeC());
						strWind = "";

					} else {
						weatherDesp = "n/a";
						strHighDegrees = "n/a";
						strLowDegrees = "n/a";
						strWind = "";
					}

				}
				log("statusViewId = " + statusViewId);
				log("highViewId = " + highViewId);
				log("hlsepViewId = " + hlsepViewId);
				log("lowViewId = " + lowViewId);
				log("windViewId = " + windViewId);
				// Each text view is filled only if the skin defines it (non-zero id).
				if (statusViewId != 0) {
					views.setTextViewText(statusViewId, weatherDesp);
					views.setViewVisibility(statusViewId, 0);
				}

				if (highViewId != 0) {
					views.setTextViewText(highViewId, strHighDegrees);
					views.setViewVisibility(highViewId, 0);
				}

				if (hlsepViewId != 0) {
					views.setViewVisibility(hlsepViewId, 0);
				}

				if (lowViewId != 0) {
					views.setTextViewText(lowViewId, strLowDegrees);
					views.setViewVisibility(lowViewId, 0);
				}

				if (windViewId != 0) {
					views.setTextViewText(windViewId, strWind);
					views.setViewVisibility(windViewId, 0);
				}

				log("city desp = " + weatherDesp);
				int city_weathertype=0;
				// Same rule as the text above: a type 7 city with no current description uses
				// forecast 0, and with no forecasts the type stays 0.
				if (city.getCityType() == 7
						&& (city.getCityType() != 7 || city
								.getNow().getDesp().equals("n/a"))) {

					if (city.getForecastInfoCount() > 0)
						city_weathertype = weatherType = city
								.getForecastInfo(0).getType();
						

				} else {
					city_weathertype = weatherType = city.getNow()
							.getType();
				}

				log("city weathertype = " + city_weathertype);

				if (weatherType == 1) {
					views.setImageViewResource(iconViewId, Util
							.isDayTime(city) ? mWeatherSkinIcon[1]
							: mWeatherSkinIcon[7]);
				} else if (weatherType == 0) {
					views.setImageViewResource(iconViewId, Util
							.isDayTime(city) ? mWeatherSkinIcon[0]
							: mWeatherSkinIcon[6]);
				} else {
					log("city else weathertype = " + city_weathertype);
					views.setImageViewResource(iconViewId,
							mWeatherSkinIcon[city_weathertype]);
				}
				views.setViewVisibility(iconViewId, 0);

				String strDegrees = null;

				// Current temperature: readings of 500 or above are left blank, and a city with no
				// forecast entries shows "n/a". In the Chinese locale, a type 7 city lacking
				// current data shows an empty string.
				if (!Global.isChineseLocale(context))
					strDegrees = (city.getForecastInfoCount() > 0 ? ""
							+ ((city.getNow()
									.getRealDegree() < 500) ? Util
									.getDegrees(city.getNow()
											.getRealDegree())
									: "")
							: "n/a");
				else {

					if (city.getCityType() != 7
							|| (city.getCityType() == 7 && !city
									.getNow().getDesp().equals("n/a")))
						strDegrees = (city.getForecastInfoCount() > 0 ? City
								.getDegressStr(city.getNow()
										.getRealTempC())
								: "n/a");
					else
						strDegrees = "";

				}
				
				views.setTextViewText(tempViewId, strDegrees);
				views.setViewVisibility(tempViewId, 0);
				
			}

			boolean bWClock = false;
			boolean bAClock = false;
			// Bind the time view to whichever known clock app is installed
			try {

				// Probes run in a fixed order, and each hit overwrites the time view's click
				// target, so a later installed clock package takes precedence over an earlier one.
				// A missing package throws from getPackageInfo and is skipped by the empty catch.
				context.getPackageManager().getPackageInfo(
						"com.android.alarmclock", PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName("com.android.alarmclock",
										"com.android.alarmclock.AlarmClock"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(timeViewId, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					if (Global.getCityCount() == 0)
						Global.loadCityList(context);
					// Same city position encoding as the other bindings: 0 when getICurWidgetCity
					// is 100, otherwise the findCityInList index, shifted by one while
					// getMyLocationStatus is true.
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				// Tapping the refresh icon sends this broadcast action instead of opening an
				// activity.
				Intent intentweatherRefresh = new Intent(
						"com.pellanex.widget.widgetrefresh");
				PendingIntent piRefresh = PendingIntent.getBroadcast(context,
						0, intentweatherRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// The refresh icon is bound only when the skin has one.
				if (refreshViewId != 0)
					views.setOnClickPendingIntent(refreshViewId, piRefresh);

				views.setOnClickPendingIntent(iconViewId, piCity);
				views.setOnClickPendingIntent(cityViewId, piCity);
				if (dateViewId != 0)
					views.setOnClickPendingIntent(dateViewId, piCity);
				if (weekdayViewId != 0)
					views.setOnClickPendingIntent(weekdayViewId, piCity);
				views.setOnClickPendingIntent(tempViewId, piCity);

				if (statusViewId != 0)
					views.setOnClickPendingIntent(statusViewId, piCity);

				if (highViewId != 0)
					views.setOnClickPendingIntent(highViewId, piCity);

				if (lowViewId != 0)
					views.setOnClickPendingIntent(lowViewId, piCity);

				if (hlsepViewId != 0)
					views.setOnClickPendingIntent(hlsepViewId, piCity);

				if (windViewId != 0)
					views.setOnClickPendingIntent(windViewId, piCity);
				views.setOnClickPendingIntent(bgViewId, piCity);
				bWClock = true;
				bAClock = true;
			} catch (Exception e) {

			}

			try {

				context.getPackageManager().getPackageInfo(
						"com.htc.android.worldclock", PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName(
										"com.htc.android.worldclock",
										"com.htc.android.worldclock.WorldClockTabControl"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(timeViewId, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentweatherRefresh = new Intent(
						"com.pellanex.widget.widgetrefresh");
				PendingIntent piRefresh = PendingIntent.getBroadcast(context,
						0, intentweatherRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				if (refreshViewId != 0)
					views.setOnClickPendingIntent(refreshViewId, piRefresh);

				views.setOnClickPendingIntent(iconViewId, piCity);
				views.setOnClickPendingIntent(cityViewId, piCity);
				if (dateViewId != 0)
					views.setOnClickPendingIntent(dateViewId, piCity);
				if (weekdayViewId != 0)
					views.setOnClickPendingIntent(weekdayViewId, piCity);
				views.setOnClickPendingIntent(tempViewId, piCity);

				if (statusViewId != 0)
					views.setOnClickPendingIntent(statusViewId, piCity);

				if (highViewId != 0)
					views.setOnClickPendingIntent(highViewId, piCity);

				if (lowViewId != 0)
					views.setOnClickPendingIntent(lowViewId, piCity);

				if (hlsepViewId != 0)
					views.setOnClickPendingIntent(hlsepViewId, piCity);

				if (windViewId != 0)
					views.setOnClickPendingIntent(windViewId, piCity);
				views.setOnClickPendingIntent(bgViewId, piCity);
				bWClock = true;
				bAClock = false;
			} catch (Exception e) {
			}

			try {

				context.getPackageManager().getPackageInfo(
						"com.sec.android.app.clockpackage",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName(
										"com.sec.android.app.clockpackage",
										"com.sec.android.app.clockpackage.ClockPackage"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(timeViewId, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {

					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentweatherRefresh = new Intent(
						"com.pellanex.widget.widgetrefresh");
				PendingIntent piRefresh = PendingIntent.getBroadcast(context,
						0, intentweatherRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				if (refreshViewId != 0)
					views.setOnClickPendingIntent(refreshViewId, piRefresh);

				views.setOnClickPendingIntent(iconViewId, piCity);
				views.setOnClickPendingIntent(cityViewId, piCity);
				if (dateViewId != 0)
					views.setOnClickPendingIntent(dateViewId, piCity);
				if (weekdayViewId != 0)
					views.setOnClickPendingIntent(weekdayViewId, piCity);
				views.setOnClickPendingIntent(tempViewId, piCity);

				if (statusViewId != 0)
					views.setOnClickPendingIntent(statusViewId, piCity);

				if (highViewId != 0)
					views.setOnClickPendingIntent(highViewId, piCity);

				if (lowViewId != 0)
					views.setOnClickPendingIntent(lowViewId, piCity);

				if (hlsepViewId != 0)
					views.setOnClickPendingIntent(hlsepViewId, piCity);

				if (windViewId != 0)
					views.setOnClickPendingIntent(windViewId, piCity);
				views.setOnClickPendingIntent(bgViewId, piCity);
				bWClock = true;
				bAClock = false;
			} catch (Exception e) {

			}

			try {

				context.getPackageManager().getPackageInfo(
						"com.android.deskclock", PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName("com.android.deskclock",
										"com.android.deskclock.DeskClock"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(timeViewId, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentweatherRefresh = new Intent(
						"com.pellanex.widget.widgetrefresh");
				PendingIntent piRefresh = PendingIntent.getBroadcast(context,
						0, intentweatherRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				if (refreshViewId != 0)
					views.setOnClickPendingIntent(refreshViewId, piRefresh);

				views.setOnClickPendingIntent(iconViewId, piCity);
				views.setOnClickPendingIntent(cityViewId, piCity);
				if (dateViewId != 0)
					views.setOnClickPendingIntent(dateViewId, piCity);
				if (weekdayViewId != 0)
					views.setOnClickPendingIntent(weekdayViewId, piCity);
				views.setOnClickPendingIntent(tempViewId, piCity);

				if (statusViewId != 0)
					views.setOnClickPendingIntent(statusViewId, piCity);

				if (highViewId != 0)
					views.setOnClickPendingIntent(highViewId, piCity);

				if (lowViewId != 0)
					views.setOnClickPendingIntent(lowViewId, piCity);

				if (hlsepViewId != 0)
					views.setOnClickPendingIntent(hlsepViewId, piCity);

				if (windViewId != 0)
					views.setOnClickPendingIntent(windViewId, piCity);
				views.setOnClickPendingIntent(bgViewId, piCity);
				bWClock = true;
				bAClock = false;
			} catch (Exception e) {

			}

			try {

				context.getPackageManager().getPackageInfo(
						"com.google.android.deskclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName(
										"com.google.android.deskclock",
										"com.android.deskclock.AlarmClock"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(timeViewId, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentweatherRefresh = new Intent(
						"com.pellanex.widget.widgetrefresh");
				PendingIntent piRefresh = PendingIntent.getBroadcast(context,
						0, intentweatherRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				if (refreshViewId != 0)
					views.setOnClickPendingIntent(refreshViewId, piRefresh);

				views.setOnClickPendingIntent(iconViewId, piCity);
				views.setOnClickPendingIntent(cityViewId, piCity);
				if (dateViewId != 0)
					views.setOnClickPendingIntent(dateViewId, piCity);
				if (weekdayViewId != 0)
					views.setOnClickPendingIntent(weekdayViewId, piCity);
				views.setOnClickPendingIntent(tempViewId, piCity);

				if (statusViewId != 0)
					views.setOnClickPendingIntent(statusViewId, piCity);

				if (highViewId != 0)
					views.setOnClickPendingIntent(highViewId, piCity);

				if (lowViewId != 0)
					views.setOnClickPendingIntent(lowViewId, piCity);

				if (hlsepViewId != 0)
					views.setOnClickPendingIntent(hlsepViewId, piCity);

				if (windViewId != 0)
					views.setOnClickPendingIntent(windViewId, piCity);
				views.setOnClickPendingIntent(bgViewId, piCity);
				bWClock = true;
				bAClock = false;
			} catch (Exception e) {
			}

			// No clock app found: the whole widget opens the weather app
			if (bWClock == false && bAClock == false) {
				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// With no clock app, the whole widget root becomes the tap target for the weather
				// app.
				views.setOnClickPendingIntent(rootViewId, piCity);

				Intent intentweatherRefresh = new Intent(
						"com.pellanex.widget.widgetrefresh");
				PendingIntent piRefresh = PendingIntent.getBroadcast(context,
						0, intentweatherRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				if (refreshViewId != 0)
					views.setOnClickPendingIntent(refreshViewId, piRefresh);
			}

			// The skin views are nested inside this package's wrapper layout. Removing the old
			// children first keeps repeated updates from stacking copies under widget_root.
			wwempty.removeAllViews(R.id.widget_root);
			wwempty.addView(R.id.widget_root, views);
			appWidgetManager.updateAppWidget(componentName, wwempty);

		}

	}
}
