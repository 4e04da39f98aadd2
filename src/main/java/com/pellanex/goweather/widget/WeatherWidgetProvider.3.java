package com.pellanex.goweather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;
import com.pellanex.goweather.R;
import com.pellanex.goweather.WeatherApp;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.ui.ThemeManager;
import com.pellanex.goweather.util.Util;
import java.util.Calendar;

/**
 * Widget provider that draws the current time, date and weather for one city. The skin resource
 * ids are cached in static fields and shared by every call in the process.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {
	/**
	 * A value of 0 here means the id has not been resolved from the skin yet.
	 */
	private static int				timeViewId2			= 0;
	private static int				bgViewId2			= 0;
	private static int				tempViewId2			= 0;
	private static int				iconViewId2			= 0;
	private static int				statusViewId2		= 0;
	private static int				cityViewId2			= 0;
	private static int				dateViewId2			= 0;
	private static int				weekdayViewId2		= 0;
	private static int				ampmViewId2			= 0;
	private static int				rootViewId2			= 0;
	private static int				num1ViewId2			= 0;
	private static int				num2ViewId2			= 0;
	private static int				num3ViewId2			= 0;
	private static int				num4ViewId2			= 0;
	private static int				bgResId2			= 0;
	private static int				pmResId2			= 0;
	private static int				amResId2			= 0;
	private static int				ampmemptyResId2		= 0;					// WWAM_PM_EMPTY
	private static int				bgResNId2			= 0;
	/**
	 * Every slot is overwritten on the first update. Index i holds the drawable for digit i, so
	 * only 0..9 may be used as an index.
	 */
	private static int[]			mWidgetSkinNumId	= { R.drawable.ads_bg, R.drawable.alert_dialog_icon,
			R.drawable.am, R.drawable.am_pm_empty, R.drawable.back, R.drawable.check_btn,
			R.drawable.city_option_bg_on, R.drawable.cloudsun,
			R.drawable.context_menu_bg, R.drawable.copyright };
	/**
	 * Every slot is overwritten on the first update. Indexes 0 to 5 are picked directly by weather
	 * type; 6 and 7 are the night icons for types 0 and 1. A weather type outside 0..7 makes the
	 * lookup throw.
	 */
	private static int[]			mWeatherSkinIcon	= { R.drawable.edit_add_bg, R.drawable.day_night_bg,
			R.drawable.day_night_legend1, R.drawable.delete,
			R.drawable.devide, R.drawable.day_night_legend2, R.drawable.edit_add_title_bg,
			R.drawable.day_night_btn };
	private static int				layoutId2			= 0;

	/**
	 * Builds the content views from the skin and nests them in the widget_root of the host layout.
	 * It then pushes the result to every instance of thisWidget. When city is null, the city,
	 * weather and temperature views are left alone and clicks open the app without a target
	 * action.
	 */
	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, ComponentName thisWidget, City city) {
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wwwempty);
		RemoteViews views2 = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider);
		// The whole block runs once per process and is keyed on layoutId2 alone. If that lookup
		// yields 0, every id is looked up again on each update.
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
		// If the day/night check throws, the built-in day background is used.
		try {
			// set the background, day time or night time
			if (Util.isDayTime(city)) {
				views2.setImageViewResource(bgViewId2, bgResId2);
			} else {
				views2.setImageViewResource(bgViewId2, bgResNId2);
			}
		} catch (Exception e) {
			// use default day bg
			views2.setImageViewResource(bgViewId2,R.drawable.widget_bg_day);
		}
		// Update date views
		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH) + 1; // 0-11 add 1
		int day = cal.get(Calendar.DATE); // 1-31
		int year = cal.get(Calendar.YEAR); // yyyy
		int hour = cal.get(Calendar.HOUR_OF_DAY);

		
		// In 12-hour mode, 13 to 23 and noon show PM, while 1 to 11 and midnight show AM. The else
		// branch marks 12 as AM, so the check for 12 must come after it.
		if (Global.is12Hour()) {
			if (hour > 12) {
				views2.setImageViewResource(ampmViewId2, pmResId2);
			} else {
				views2.setImageViewResource(ampmViewId2, amResId2);
			}
			if (hour == 0)
				views2.setImageViewResource(ampmViewId2, amResId2);
			if (hour == 12)
				views2.setImageViewResource(ampmViewId2, pmResId2);
		} else {
			// In 24-hour mode the am/pm view keeps an image, the empty one, rather than being
			// hidden.
			views2.setImageViewResource(ampmViewId2, ampmemptyResId2);
		}
		String week = null;
		if (Global.isChineseLocale(context)) {
			 week = Util.getChineseDay(cal.get(Calendar.DAY_OF_WEEK));
		} else {
			 week =  Util.getDayofWeek(cal.get(Calendar.DAY_OF_WEEK));
		}

		String dateTime = null;
		// Format "2" passes month, day, year; "1" passes year, month, day; "3" passes day, month,
		// year. Any other value leaves dateTime null.
		if (Global.getDateFormat().equalsIgnoreCase("2")) {
			dateTime = String.format(context.getString(R.string.widget_date),
					Integer.toString(month), Integer.toString(day),
					year, week);
		} else if (Global.getDateFormat().equalsIgnoreCase("1")) {
			dateTime = String.format(context.getString(R.string.widget_date),
					year,Integer.toString(month),Integer.toString(day),
					week);
		} else if (Global.getDateFormat().equalsIgnoreCase("3")) {
			dateTime = String.format(context.getString(R.string.widget_date),
					Integer.toString(day),Integer.toString(month),year,
					week);
		}

		
		views2.setTextViewText(dateViewId2, dateTime);
		views2.setViewVisibility(dateViewId2, RemoteViews.VISIBLE);
		// Update time views
		int minute = cal.get(Calendar.MINUTE);
		hour = cal.get(Calendar.HOUR_OF_DAY);

		int minute0, minute1, hour0, hour1;
		// hour
		hour0 = hour % 10;
		hour1 = hour / 10;
		// minute
		minute0 = minute % 10;
		minute1 = minute / 10;

		if (!Global.is12Hour()) {
			views2.setImageViewResource(num1ViewId2, mWidgetSkinNumId[hour1]);
			views2.setImageViewResource(num2ViewId2, mWidgetSkinNumId[hour0]);
			views2.setImageViewResource(num3ViewId2, mWidgetSkinNumId[minute1]);
			views2.setImageViewResource(num4ViewId2, mWidgetSkinNumId[minute0]);
		} else {
			// Converts to 12-hour time: 0 becomes 12 and 13..23 become 1..11. For example, 15:07
			// shows the digits 0,3,0,7, with the leading zero drawn as the zero image.
			if (hour == 0)
				hour = 12;
			if (hour > 12)
				hour = hour - 12;

			hour0 = hour % 10;
			hour1 = hour / 10;
			views2.setImageViewResource(num1ViewId2, mWidgetSkinNumId[hour1]);
			views2.setImageViewResource(num2ViewId2, mWidgetSkinNumId[hour0]);
			views2.setImageViewResource(num3ViewId2, mWidgetSkinNumId[minute1]);
			views2.setImageViewResource(num4ViewId2, mWidgetSkinNumId[minute0]);
		}

		if (city != null) {
			views2.setTextViewText(cityViewId2, city.getName());
			views2.setViewVisibility(cityViewId2, RemoteViews.VISIBLE);
			// Outside the Chinese locale the high and low come from Util.getDegrees. Inside it
			// they come from the Celsius fields. A type 7 city whose current description is "n/a"
			// uses the first forecast with an empty wind. With no forecast it shows "n/a" for
			// every field.
			views2.setTextViewText(R.id.widget_weather_desp, !Global.isChineseLocale(context) ? String
					.format(
							context.getString(R.string.widget_weather_desp),
							city.getNow().getDesp(),
							Util.getDegrees(city.getNow().getHDegree()),
							Util.getDegrees(city.getNow().getLDegree()),
							city.getNow().getWind()) : (city.getCityType() == 7 ? !city.getNow().getDesp().equals("n/a") : true) ?

					String.format(
							context.getString(R.string.widget_weather_desp),
							city.getNow().getDesp(),
							City.getDegressStr(city.getNow()
									.getHDegreeC()),
							City.getDegressStr(city.getNow()
									.getLDegreeC()), city
									.getNow().getWind()) :
					
								city.getForecastInfoCount() > 0 ? String.format(
										context.getString(R.string.widget_weather_desp),
										city.getForecastInfo(0).getDesp(),
										City.getDegressStr(city.getForecastInfo(0)
												.getHDegreeC()),
										City.getDegressStr(city.getForecastInfo(0)
												.getLDegreeC()), "")
										:
										String.format(
												context.getString(R.string.widget_weather_desp),
												"n/a",
												"n/a",
												"n/a", ""));
										
			
			views2.setViewVisibility(R.id.widget_weather_desp, RemoteViews.VISIBLE);
			int weatherType = 0;
			
			// type 7 cities without current conditions fall back to the first forecast
			if(city.getCityType() == 7 ? ((city.getCityType() == 7) ? !city.getNow().getDesp().equals("n/a") : true) : true){
				weatherType = city.getNow().getType();
			}else{
				if (city.getForecastInfoCount() > 0) 
					weatherType = city.getForecastInfo(0).getType();
			}

			log("city weathertype = "+weatherType);
			// Only types 0 and 1 have separate night icons. All other types use the same icon day
			// and night.
			if (weatherType == 1) {
				if (Util.isDayTime(city)) {
					views2.setImageViewResource(iconViewId2,
							mWeatherSkinIcon[weatherType]);
				} else {
					views2.setImageViewResource(iconViewId2, mWeatherSkinIcon[7]);
				}
			} else if (weatherType == 0) {
				if (Util.isDayTime(city)) {
					views2.setImageViewResource(iconViewId2, mWeatherSkinIcon[weatherType]);
				} else {
					views2.setImageViewResource(iconViewId2, mWeatherSkinIcon[6]);
				}
			} else {
				log("city else weathertype = "+weatherType);
				views2.setImageViewResource(iconViewId2, mWeatherSkinIcon[weatherType]);
			}
			views2.setViewVisibility(iconViewId2, RemoteViews.VISIBLE);
			// update weather views
     		
			if(!Global.isChineseLocale(context)){// non-Chinese locale
				// Shows "n/a" when there are no forecast entries. It shows an empty string when
				// the real degree is 500 or more.
				views2.setTextViewText(tempViewId2,city.getForecastInfoCount() > 0 ? city.getNow().getRealDegree() < 500 ? "" + Util.getDegrees(city.getNow().getRealDegree()) : "" : "n/a");
			}else{
				// Chinese locale
				if (city.getCityType() == 7 ? ((city.getCityType() == 7) ? !city.getNow().getDesp().equals("n/a") : true) : true) {
					// Shows "n/a" when there are no forecast entries.
					views2.setTextViewText(tempViewId2, city.getForecastInfoCount() > 0 ? City.getDegressStr(city.getNow().getRealTempC()) : "n/a");
				}else{
					views2.setTextViewText(tempViewId2, "");
				}
			}
					
			views2.setViewVisibility(tempViewId2, RemoteViews.VISIBLE);
		}
		
		// Motorola clock
		boolean motorolaClockFound = false;
		// Each clock block probes one package first. If the package is absent, getPackageInfo
		// throws and the rest of the block is skipped. Later blocks overwrite the time view's
		// click target, so the last installed clock in this order wins. Each block also rebinds
		// the app-opening clicks.
		try{
			context.getPackageManager().getPackageInfo("com.motorola.blur.alarmclock", PackageManager.GET_UNINSTALLED_PACKAGES);  
			PendingIntent intent2 = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName("com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock")),0);
			views2.setOnClickPendingIntent(timeViewId2, intent2);
			Intent ai;
			ai = new Intent(context, WeatherApp.class);
			if (city != null) {
				// open weather app
				if (Global.getCityCount() == 0)
					Global.loadCityList(context);
				// Set the jump destination
				ai.setAction(Integer.toString((Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? (Global.findCityInList(city.getCode()) + 1) : Global.findCityInList(city.getCode()))));
				ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ai, PendingIntent.FLAG_UPDATE_CURRENT);

			views2.setOnClickPendingIntent(iconViewId2, pendingIntent);

			views2.setOnClickPendingIntent(cityViewId2, pendingIntent);

			// Skins may lack these views. Their ids are then 0 and no click handler is set.
			if (dateViewId2 != 0)
				views2.setOnClickPendingIntent(dateViewId2, pendingIntent);

			if (weekdayViewId2 != 0)
				views2.setOnClickPendingIntent(weekdayViewId2, pendingIntent);

			views2.setOnClickPendingIntent(tempViewId2, pendingIntent);

			if (statusViewId2 != 0)
				views2.setOnClickPendingIntent(statusViewId2, pendingIntent);

			views2.setOnClickPendingIntent(bgViewId2, pendingIntent);
			motorolaClockFound = true;	
		}catch (Exception e) {
			// Only this block prints the exception. The later probes fail silently.
			e.printStackTrace();
		}
		// AOSP clock
		boolean otherClockFound = false;
		try{
			context.getPackageManager().getPackageInfo("com.android.alarmclock", PackageManager.GET_UNINSTALLED_PACKAGES);  
			PendingIntent intent2 = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName("com.android.alarmclock", "com.android.alarmclock.AlarmClock")),0);
			views2.setOnClickPendingIntent(timeViewId2, intent2);
			Intent ai;
			ai = new Intent(context, WeatherApp.class);
			if (city != null) {
				// open weather app
				if (Global.getCityCount() == 0)
					Global.loadCityList(context);
				// Set the jump destination
				ai.setAction(Integer.toString((Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? (Global.findCityInList(city.getCode()) + 1) : Global.findCityInList(city.getCode()))));
				ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ai, PendingIntent.FLAG_UPDATE_CURRENT);

			views2.setOnClickPendingIntent(iconViewId2, pendingIntent);

			views2.setOnClickPendingIntent(cityViewId2, pendingIntent);

			if (dateViewId2 != 0)
				views2.setOnClickPendingIntent(dateViewId2, pendingIntent);

			if (weekdayViewId2 != 0)
				views2.setOnClickPendingIntent(weekdayViewId2, pendingIntent);

			views2.setOnClickPendingIntent(tempViewId2, pendingIntent);

			if (statusViewId2 != 0)
				views2.setOnClickPendingIntent(statusViewId2, pendingIntent);

			views2.setOnClickPendingIntent(bgViewId2, pendingIntent);
			motorolaClockFound = true;	
		}catch (Exception e) {				
		}
		// HTC clock
		try{
			context.getPackageManager().getPackageInfo("com.htc.android.worldclock", PackageManager.GET_UNINSTALLED_PACKAGES);  
			PendingIntent intent3 = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl")),0);
			views2.setOnClickPendingIntent(timeViewId2, intent3);
			Intent ai;
			ai = new Intent(context, WeatherApp.class);
			if (city != null) {
				// Set the jump destination
				ai.setAction(Integer.toString((Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? (Global.findCityInList(city.getCode()) + 1) : Global.findCityInList(city.getCode()))));
				ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ai, PendingIntent.FLAG_UPDATE_CURRENT);

			views2.setOnClickPendingIntent(iconViewId2, pendingIntent);

			views2.setOnClickPendingIntent(cityViewId2, pendingIntent);

			if (dateViewId2 != 0)
				views2.setOnClickPendingIntent(dateViewId2, pendingIntent);

			if (weekdayViewId2 != 0)
				views2.setOnClickPendingIntent(weekdayViewId2, pendingIntent);

			views2.setOnClickPendingIntent(tempViewId2, pendingIntent);

			if (statusViewId2 != 0)
				views2.setOnClickPendingIntent(statusViewId2, pendingIntent);

			views2.setOnClickPendingIntent(bgViewId2, pendingIntent);
			otherClockFound = true;	
		}catch (Exception e) {
		}
		// Samsung clock
		try{
			context.getPackageManager().getPackageInfo("com.sec.android.app.clockpackage", PackageManager.GET_UNINSTALLED_PACKAGES);  
			PendingIntent intent4 = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName("com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage")),0);
			views2.setOnClickPendingIntent(timeViewId2, intent4);
			Intent ai;
			ai = new Intent(context, WeatherApp.class);
			if (city != null) {
				// Set the jump destination
				ai.setAction(Integer.toString((Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? (Global.findCityInList(city.getCode()) + 1) : Global.findCityInList(city.getCode()))));
				ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ai, PendingIntent.FLAG_UPDATE_CURRENT);

			views2.setOnClickPendingIntent(iconViewId2, pendingIntent);

			views2.setOnClickPendingIntent(cityViewId2, pendingIntent);

			if (dateViewId2 != 0)
				views2.setOnClickPendingIntent(dateViewId2, pendingIntent);

			if (weekdayViewId2 != 0)
				views2.setOnClickPendingIntent(weekdayViewId2, pendingIntent);

			views2.setOnClickPendingIntent(tempViewId2, pendingIntent);

			if (statusViewId2 != 0)
				views2.setOnClickPendingIntent(statusViewId2, pendingIntent);

			views2.setOnClickPendingIntent(bgViewId2, pendingIntent);
			otherClockFound = true;	
		}catch(Exception e){
		}
		// stock desk clock
		try {
			context.getPackageManager().getPackageInfo("com.android.deskclock",PackageManager.GET_UNINSTALLED_PACKAGES);  
			PendingIntent intent2 = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock")),0);
			views2.setOnClickPendingIntent(timeViewId2, intent2);
			Intent ai;
			ai = new Intent(context, WeatherApp.class);
			if (city != null) {
				// Set the jump destination
				ai.setAction(Integer.toString((Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? (Global.findCityInList(city.getCode()) + 1) : Global.findCityInList(city.getCode()))));
				ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ai, PendingIntent.FLAG_UPDATE_CURRENT);

			views2.setOnClickPendingIntent(iconViewId2, pendingIntent);

			views2.setOnClickPendingIntent(cityViewId2, pendingIntent);

			if (dateViewId2 != 0)
				views2.setOnClickPendingIntent(dateViewId2, pendingIntent);

			if (weekdayViewId2 != 0)
				views2.setOnClickPendingIntent(weekdayViewId2, pendingIntent);

			views2.setOnClickPendingIntent(tempViewId2, pendingIntent);

			if (statusViewId2 != 0)
				views2.setOnClickPendingIntent(statusViewId2, pendingIntent);

			views2.setOnClickPendingIntent(bgViewId2, pendingIntent);
			otherClockFound = true;	
		} catch (Exception e) {
		}
		
		// Google desk clock
		try {
			
			context.getPackageManager().getPackageInfo("com.google.android.deskclock",PackageManager.GET_UNINSTALLED_PACKAGES);  
			PendingIntent intent2 = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName("com.google.android.deskclock", "com.android.deskclock.AlarmClock")),0);
			views2.setOnClickPendingIntent(timeViewId2, intent2);
			Intent ai;
			ai = new Intent(context, WeatherApp.class);
			if (city != null) {
				// Set the jump destination
				ai.setAction(Integer.toString((Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? (Global.findCityInList(city.getCode()) + 1) : Global.findCityInList(city.getCode()))));
				ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ai, PendingIntent.FLAG_UPDATE_CURRENT);

			views2.setOnClickPendingIntent(iconViewId2, pendingIntent);

			views2.setOnClickPendingIntent(cityViewId2, pendingIntent);

			if (dateViewId2 != 0)
				views2.setOnClickPendingIntent(dateViewId2, pendingIntent);

			if (weekdayViewId2 != 0)
				views2.setOnClickPendingIntent(weekdayViewId2, pendingIntent);

			views2.setOnClickPendingIntent(tempViewId2, pendingIntent);

			if (statusViewId2 != 0)
				views2.setOnClickPendingIntent(statusViewId2, pendingIntent);

			views2.setOnClickPendingIntent(bgViewId2, pendingIntent);
			otherClockFound = true;	
		} catch (Exception e) {
		}
				
		// When none of the clock probes succeeded, the per-view click handlers were never set. The
		// whole root opens the app instead.
		if(otherClockFound == false && motorolaClockFound == false){
			// default behavior for no clock
			Intent ai;
			int flag = PendingIntent.FLAG_UPDATE_CURRENT;
			ai = new Intent(context, WeatherApp.class);
			if (city != null) {
				// Set the jump destination
				ai.setAction(Integer.toString((Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? (Global.findCityInList(city.getCode()) + 1) : Global.findCityInList(city.getCode()))));
				ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ai, flag);
			views2.setOnClickPendingIntent(rootViewId2, pendingIntent);
		}
				
		// Clears the earlier content first so that repeated updates do not stack copies of the
		// content views.
		views.removeAllViews(R.id.widget_root);
		views.addView(R.id.widget_root,views2);
		// Tell the widget manager
		appWidgetManager.updateAppWidget(thisWidget, views);
	}

}
