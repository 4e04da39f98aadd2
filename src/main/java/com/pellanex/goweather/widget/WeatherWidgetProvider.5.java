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
import com.pellanex.goweather.util.Util;
import java.util.Calendar;

public class WeatherWidgetProvider extends AppWidgetProvider {
    private static int timeViewId;

    /**
     * Builds the transparent-skin widget with date, digit clock and description, attaches click
     * handlers, then pushes it to every widget of componentName. The city is used only to choose
     * the launch target, since its name, icon and temperature views are hidden.
     */
    static void updateAppWidgetTimeHintSkin(Context context, AppWidgetManager appWidgetManager,
            ComponentName componentName, City city, String weatherDesp) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.appwidget_provider_trans);

        updateViews.setImageViewResource(R.id.widget_bg, R.drawable.wwwidget_bg_day1);

        //Set Date
        final Calendar c = Calendar.getInstance();

        // Calendar.MONTH is zero-based, so 1 is added to get January as 1.
        int mMonth = c.get(Calendar.MONTH) + 1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mYear = c.get(Calendar.YEAR);
        int mHour = c.get(Calendar.HOUR_OF_DAY);

        // In 24-hour mode the AM/PM slot gets an empty image rather than being hidden.
        if (Global.is12Hour()) {
            if (mHour > 12) {
                updateViews.setImageViewResource(R.id.widget_am_pm, R.drawable.pm);
            } else {
                updateViews.setImageViewResource(R.id.widget_am_pm, R.drawable.am);
            }
            // Midnight shows AM.
            if (mHour == 0) {
                updateViews.setImageViewResource(R.id.widget_am_pm, R.drawable.am);
            }
            // Noon fails the "> 12" test above and was set to AM, so it is switched to PM here.
            if (mHour == 12) {
                updateViews.setImageViewResource(R.id.widget_am_pm, R.drawable.pm);
            }
        } else {
            updateViews.setImageViewResource(R.id.widget_am_pm, R.drawable.am_pm_empty);
        }

        String dayString = "";
        if (Global.isChineseLocale(context)) {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 and is passed unchanged to the name lookup.
            dayString = Util.getChineseDay(c.get(Calendar.DAY_OF_WEEK));
        } else {
            dayString = Util.getDayofWeek(c.get(Calendar.DAY_OF_WEEK));
        }

        // Format "2" gives month/day/year, "1" gives year/month/day and "3" gives day/month/year,
        // all filled into the same four-argument widget_date string. Any other value leaves date
        // null.
        String date = Global.getDateFormat().equalsIgnoreCase("2") ?
                String.format(context.getString(R.string.widget_date), Integer.toString(mMonth),
                Integer.toString(mDay), Integer.valueOf(mYear), dayString)
                : Global.getDateFormat().equalsIgnoreCase("1") ?
                        String.format(context.getString(R.string.widget_date), Integer.valueOf(mYear),
                        Integer.toString(mMonth), Integer.toString(mDay), dayString)
                        : Global.getDateFormat().equalsIgnoreCase("3") ? String
                                .format(context.getString(R.string.widget_date),
                                        Integer.toString(mDay), Integer.toString(mMonth),
                                        Integer.valueOf(mYear), dayString) : null;
        updateViews.setTextViewText(R.id.widget_date_high_low, date);
        // Made visible in case an earlier update hid it.
        updateViews.setViewVisibility(R.id.widget_date_high_low, View.VISIBLE);

        int minute = c.get(Calendar.MINUTE);
        int hour = c.get(Calendar.HOUR_OF_DAY);

        // Splits each value into tens and units digits, each 0-9, which index mWidgetNumId. That
        // array therefore needs ten entries. For example, 09:05 gives digits 0, 9, 0, 5.
        int hour2 = hour % 10;
        int hour1 = hour / 10;
        int min2 = minute % 10;
        int min1 = minute / 10;
        if (!Global.is12Hour()) {
            updateViews.setImageViewResource(R.id.widget_num_1, mWidgetNumId[hour1]);
            updateViews.setImageViewResource(R.id.widget_num_2, mWidgetNumId[hour2]);
            updateViews.setImageViewResource(R.id.widget_num_3, mWidgetNumId[min1]);
            updateViews.setImageViewResource(R.id.widget_num_4, mWidgetNumId[min2]);
        } else {
            // Converts to 12-hour form: 0 becomes 12 and 13-23 drop by 12. So 00:30 shows 12:30
            // and 13:07 shows 01:07.
            if (hour == 0) {
                hour = 12;
            }
            if (hour > 12) {
                hour -= 12;
            }
            int hour22 = hour % 10;
            int hour11 = hour / 10;
            updateViews.setImageViewResource(R.id.widget_num_1, mWidgetNumId[hour11]);
            updateViews.setImageViewResource(R.id.widget_num_2, mWidgetNumId[hour22]);
            updateViews.setImageViewResource(R.id.widget_num_3, mWidgetNumId[min1]);
            updateViews.setImageViewResource(R.id.widget_num_4, mWidgetNumId[min2]);
        }

        updateViews.setTextViewText(R.id.widget_weather_desp, weatherDesp);

        //hide the weather info in the trans skin layout
        updateViews.setViewVisibility(R.id.widget_city_name, View.INVISIBLE);
        updateViews.setViewVisibility(R.id.widget_weather_icon, View.INVISIBLE);
        updateViews.setViewVisibility(R.id.weather_now_temp, View.INVISIBLE);

        // These flags only feed the fallback check at the end. Both alarm clock packages set moto.
        boolean moto = false;

        boolean samsung = false;

        boolean htc = false;

        boolean lg = false;

        boolean isStd = false;

        try {
            String pkg = "com.motorola.blur.alarmclock";
            String cls = "com.motorola.blur.alarmclock.AlarmClock";
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws when the package is absent, which skips the rest of this
            // block, so the flag below is set only when the package exists.
            pm.getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);

            // Standard clock click handler
            PendingIntent clockPI = PendingIntent.getActivity(context, 0, new Intent(
                    Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
                    new ComponentName(pkg, cls)), 0);
            updateViews.setOnClickPendingIntent(R.id.time, clockPI);

            //Add weather clock click event
            Intent locationIntent = new Intent(context, WeatherApp.class);
            if (city != null) {
                // The list is loaded first so findCityInList searches a filled list.
                if (Global.getCityCount() == 0) {
                    Global.loadCityList(context);
                }
                String cityCode = null;
                // The value 100 always maps to index 0. Otherwise the list index is shifted by one
                // when my-location status is on. For example, a city at index 2 with location on
                // gives action "3".
                int iCurCity = Global.getICurWidgetCity(context) == 100 ? 0 : Global.getMyLocationStatus(context) ? Global
                        .findCityInList(city.getCode())
                        + 1
                        : Global.findCityInList(city.getCode());
                cityCode = Integer.toString(iCurCity);
                // The city index travels in the action string. Since the action is part of intent
                // equality, each index yields its own PendingIntent despite the shared request
                // code 0.
                locationIntent.setAction(cityCode);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent rather
            // than creating another one.
            PendingIntent weatherLocationPI = PendingIntent.getActivity(context, 0, locationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_icon, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_city_name, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_date_high_low, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.weather_now_temp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_desp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bg, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bottom_bar, weatherLocationPI);

            moto = true;
        } catch (Exception e) {
        }

        try {
            String pkg = "com.android.alarmclock";
            String cls = "com.android.alarmclock.AlarmClock";
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);

            // Standard clock click handler
            PendingIntent clockPI = PendingIntent.getActivity(context, 0, new Intent(
                    Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
                    new ComponentName(pkg, cls)), 0);
            updateViews.setOnClickPendingIntent(R.id.time, clockPI);

            //Add weather clock click event
            Intent locationIntent = new Intent(context, WeatherApp.class);
            if (city != null) {
                if (Global.getCityCount() == 0) {
                    Global.loadCityList(context);
                }
                String cityCode = null;
                int iCurCity = Global.getICurWidgetCity(context) == 100 ? 0 : Global
                        .getMyLocationStatus(context) ? Global.findCityInList(city.getCode()) + 1
                        : Global.findCityInList(city.getCode());
                cityCode = Integer.toString(iCurCity);
                locationIntent.setAction(cityCode);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PendingIntent weatherLocationPI = PendingIntent.getActivity(context, 0, locationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_icon, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_city_name, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_date_high_low, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.weather_now_temp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_desp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bg, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bottom_bar, weatherLocationPI);

            moto = true;
        } catch (Exception e) {
        }

        try {

            String pkg = "com.htc.android.worldclock";
            String cls = "com.htc.android.worldclock.WorldClockTabControl";
            PackageManager pm = context.getPackageManager();

            pm.getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);

            // Standard clock click handler
            PendingIntent clockPI = PendingIntent.getActivity(context, 0, new Intent(
                    Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
                    new ComponentName(pkg, cls)), 0);
            updateViews.setOnClickPendingIntent(R.id.time, clockPI);

            //Add weather clock click event
            Intent locationIntent = new Intent(context, WeatherApp.class);
            if (city != null) {
                String cityCode = null;
                int iCurCity = Global.getICurWidgetCity(context) == 100 ? 0 : Global
                        .getMyLocationStatus(context) ? Global.findCityInList(city.getCode()) + 1
                        : Global.findCityInList(city.getCode());
                cityCode = Integer.toString(iCurCity);

                locationIntent.setAction(cityCode);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PendingIntent weatherLocationPI = PendingIntent.getActivity(context, 0, locationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_icon, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_city_name, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_date_high_low, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.weather_now_temp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_desp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bg, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bottom_bar, weatherLocationPI);

            htc = true;
        } catch (Exception e) {

        }
        try {
            String pkg = "com.sec.android.app.clockpackage";
            String cls = "com.sec.android.app.clockpackage.ClockPackage";
            PackageManager pm = context.getPackageManager();

            pm.getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);

            // Standard clock click handler
            PendingIntent clockPI = PendingIntent.getActivity(context, 0, new Intent(
                    Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
                    new ComponentName(pkg, cls)), 0);
            updateViews.setOnClickPendingIntent(R.id.time, clockPI);

            //Add weather clock click event
            Intent locationIntent = new Intent(context, WeatherApp.class);
            if (city != null) {
                String cityCode = null;
                int iCurCity = Global.getICurWidgetCity(context) == 100 ? 0 : Global
                        .getMyLocationStatus(context) ? Global.findCityInList(city.getCode()) + 1
                        : Global.findCityInList(city.getCode());
                cityCode = Integer.toString(iCurCity);
                locationIntent.setAction(cityCode);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PendingIntent weatherLocationPI = PendingIntent.getActivity(context, 0, locationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_icon, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_city_name, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_date_high_low, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.weather_now_temp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_desp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bg, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bottom_bar, weatherLocationPI);
            samsung = true;
        } catch (Exception e) {
        }
        // The probes run in a fixed order and each match rebinds the same views, so the last
        // installed clock package decides where a tap goes. Reordering these blocks changes that
        // result.
        try {
            String pkg = "com.android.deskclock";
            String cls = "com.android.deskclock.AlarmClock";
            PackageManager pm = context.getPackageManager();

            pm.getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);

            // Standard clock click handler
            PendingIntent clockPI = PendingIntent.getActivity(context, 0, new Intent(
                    Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
                    new ComponentName(pkg, cls)), 0);
            updateViews.setOnClickPendingIntent(R.id.time, clockPI);

            //Add weather clock click event
            Intent locationIntent = new Intent(context, WeatherApp.class);
            if (city != null) {
                String cityCode = null;
                int iCurCity = Global.getICurWidgetCity(context) == 100 ? 0 : Global
                        .getMyLocationStatus(context) ? Global.findCityInList(city.getCode()) + 1
                        : Global.findCityInList(city.getCode());
                cityCode = Integer.toString(iCurCity);
                locationIntent.setAction(cityCode);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PendingIntent weatherLocationPI = PendingIntent.getActivity(context, 0, locationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_icon, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_city_name, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_date_high_low, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.weather_now_temp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_desp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bg, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bottom_bar, weatherLocationPI);
            lg = true;
        } catch (Exception e) {
        }
        try {
            String pkg = "com.google.android.deskclock";
            String cls = "com.android.deskclock.AlarmClock";
            PackageManager pm = context.getPackageManager();

            pm.getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);

            // Standard clock click handler
            PendingIntent clockPI = PendingIntent.getActivity(context, 0, new Intent(
                    Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
                    new ComponentName(pkg, cls)), 0);
            // This clock handler is bound to timeViewId, not R.id.time.
            updateViews.setOnClickPendingIntent(timeViewId, clockPI);

            //Add weather clock click event
            Intent locationIntent = new Intent(context, WeatherApp.class);
            if (city != null) {
                String cityCode = null;
                // This branch passes the raw list index, with no 100 check and no location shift.
                int cityIndex = Global.findCityInList(city.getCode());
                cityCode = Integer.toString(cityIndex);
                locationIntent.setAction(cityCode);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PendingIntent weatherLocationPI = PendingIntent.getActivity(context, 0, locationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_icon, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_city_name, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_date_high_low, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.weather_now_temp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_desp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bg, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bottom_bar, weatherLocationPI);
            isStd = true;
        } catch (Exception e) {
        }
        
        // The fallback runs only when no clock package matched. It binds the root view alone, so
        // the whole widget opens the weather app.
        if (!isStd
                && (!moto && !samsung && !htc && !lg)) {
            // No clock app found: the whole widget opens the weather app
            Intent locationIntent = new Intent(context, WeatherApp.class);
            if (city != null) {
                String cityCode = null;
                int iCurCity = Global.getICurWidgetCity(context) == 100 ? 0 : Global
                               .getMyLocationStatus(context) ? Global.findCityInList(city.getCode()) + 1
                               : Global.findCityInList(city.getCode());
                cityCode = Integer.toString(iCurCity);
                locationIntent.setAction(cityCode);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PendingIntent weatherLocationPI = PendingIntent.getActivity(context, 0, locationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.widget_root, weatherLocationPI);

        }
        // Nothing reaches the widgets until this call, so every setter above must come before it.
        appWidgetManager.updateAppWidget(componentName, updateViews);
    }
}
