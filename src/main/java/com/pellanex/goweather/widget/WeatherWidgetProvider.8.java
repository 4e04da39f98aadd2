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

/**
 * App widget provider that draws the transparent-skin widget: a clock, the date and, when a city
 * is given, that city's current weather.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {
    /**
     * Day icons indexed by weather type 0 to 5. Only types 0 and 1 have night versions, chosen in
     * updateAppWidgetSkin; any other type outside 0 to 5 would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] mWeatherIcon = {
        R.drawable.widget_s_sun,
        R.drawable.widget_s_cloud,
        R.drawable.widget_s_dark_cloud,
        R.drawable.widget_s_rain,
        R.drawable.widget_s_snow,
        R.drawable.widget_s_fog
    };
    /**
     * Rebuilds the whole widget and pushes it to the manager. With a null city only the clock,
     * date and click handlers are set, and the weather views keep whatever the layout defines.
     */
    static void updateAppWidgetSkin(Context context, AppWidgetManager appWidgetManager,
            ComponentName thisAppWidget, City city) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_trans);
        views.setImageViewResource(R.id.widget_bg, R.drawable.wwwidget_bg_day1);

        // Get the layout for the City widget and attach an on-click listener
        // to the clock text, to launch the Clock application.

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12 for display.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        // ampm
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The later checks override the first: 13 to 23 give PM, 1 to 11 give AM, 0 (midnight)
        // stays AM, and 12 (noon) is switched from AM to PM.
        if(Global.is12Hour()) {
            if(hour > 12)
                views.setImageViewResource(R.id.widget_am_pm, R.drawable.pm);
            else
                views.setImageViewResource(R.id.widget_am_pm, R.drawable.am);
            if(hour==0)
                views.setImageViewResource(R.id.widget_am_pm, R.drawable.am);
            if(hour == 12)
                views.setImageViewResource(R.id.widget_am_pm, R.drawable.pm);
        }else{
            views.setImageViewResource(R.id.widget_am_pm, R.drawable.am_pm_empty);
        }
        // date
        if(Global.isChineseLocale(context)) {
            Util.getChineseDay(calendar.get(Calendar.DAY_OF_WEEK));
        } else {
            Util.getDayofWeek(calendar.get(Calendar.DAY_OF_WEEK));
        }
        // If the date format setting is none of "1", "2" or "3", strDate stays null and the date
        // view gets null text.
        String strDate = null;
        // The same template takes three values; only their order changes. "2" is month/day/year,
        // "1" is year/month/day and "3" is day/month/year. For 5 March 2024 with "3", the values
        // are 5, 3, 2024.
        if(Global.getDateFormat().equalsIgnoreCase("2")) {
            strDate = String.format(context.getString(R.string.widget_date_skin),
                            Integer.toString(month),
                            Integer.toString(date),
                            Integer.valueOf(year));
        } else if(Global.getDateFormat().equalsIgnoreCase("1")) {
            strDate = String.format(context.getString(R.string.widget_date_skin),
                            Integer.valueOf(year),
                            Integer.toString(month),
                            Integer.toString(date));

        } else if(Global.getDateFormat().equalsIgnoreCase("3")) {
            strDate = String.format(context.getString(R.string.widget_date_skin),
                            Integer.toString(date),
                            Integer.toString(month),
                            Integer.valueOf(year));
        }
        views.setTextViewText(R.id.widget_date_high_low, strDate);
        views.setViewVisibility(R.id.widget_date_high_low, View.VISIBLE);

        // time
        int min = calendar.get(Calendar.MINUTE);
        // Splits the time into four digit images. For 09:47 this gives hour24=0, hour1=9, min10=4,
        // min1=7. Each digit is 0 to 9, so mWidgetNumId must hold at least ten entries.
        int hour1 = calendar.get(Calendar.HOUR_OF_DAY);
        int hour24 = hour1;
        hour1 = hour1 % 10;
        hour24 = hour24 / 10;
        int min1 = min % 10;
        int min10 = min / 10;
        if(Global.is12Hour() == false) {
            views.setImageViewResource(R.id.widget_num_1, mWidgetNumId[hour24]);
            views.setImageViewResource(R.id.widget_num_2, mWidgetNumId[hour1]);
            views.setImageViewResource(R.id.widget_num_3, mWidgetNumId[min10]);
            views.setImageViewResource(R.id.widget_num_4, mWidgetNumId[min1]);
        }else{
            // Converts to 12-hour form. 0 becomes 12, 13 to 23 become 1 to 11, and 12 stays. For
            // 15:05 this gives digits 0, 3, 0, 5, and the leading zero is still drawn.
            if(hour == 0) {
                hour = 12;
            }
            if(hour > 12) {
                hour = hour - 12;
            }
            hour1 = hour % 10;
            hour24 = hour / 10;
            views.setImageViewResource(R.id.widget_num_1, mWidgetNumId[hour24]);
            views.setImageViewResource(R.id.widget_num_2, mWidgetNumId[hour1]);
            views.setImageViewResource(R.id.widget_num_3, mWidgetNumId[min10]);
            views.setImageViewResource(R.id.widget_num_4, mWidgetNumId[min1]);
        }
        // city name
        if(city != null) {
            views.setTextViewText(R.id.widget_city_name, city.getName());
            views.setViewVisibility(R.id.widget_city_name, View.VISIBLE);
            log("city name = " + city.getName());
            // weather condition string
            String strCondition;
            // Outside the Chinese locale, temperatures go through Util.getDegrees. The Chinese
            // branch uses the Celsius getters with City.getDegressStr.
            if(!Global.isChineseLocale(context)) {
                strCondition = String.format(context.getString(R.string.widget_weather_desp),
                    city.getNow().getDesp(),
                    Util.getDegrees(city.getNow().getHDegree()),
                    Util.getDegrees(city.getNow().getLDegree()),
                    city.getNow().getWind());
            } else {
                // For city type 7 whose current description is "n/a", the text comes from the
                // first forecast day with no wind. With no forecast, every field reads "n/a".
                if(city.getCityType() == 7
                        && city.getNow().getDesp().equals("n/a")) {
                    if(city.getForecastInfoCount() > 0) {
                        strCondition = String.format(context.getString(R.string.widget_weather_desp),
                                city.getForecastInfo(0).getDesp(),
                                City.getDegressStr(city.getForecastInfo(0).getHDegreeC()),
                                City.getDegressStr(city.getForecastInfo(0).getLDegreeC()),"");
                    } else {
                        strCondition = String.format(context.getString(R.string.widget_weather_desp),
                                "n/a", "n/a", "n/a",""); //add wind
                    }
                } else {
                    strCondition = String.format(context.getString(R.string.widget_weather_desp),
                            city.getNow().getDesp(),
                            City.getDegressStr(city.getNow().getHDegreeC()),
                            City.getDegressStr(city.getNow().getLDegreeC()),
                            city.getNow().getWind());
                }

            }
            // weather_description
            views.setTextViewText(R.id.widget_weather_desp, strCondition);
            views.setViewVisibility(R.id.widget_weather_desp, View.VISIBLE);
            log("city desp = " + strCondition);
            // weather_condition_icon
            int iWeatherType = 0;
            // Uses the same type-7 fallback for the icon. iWeatherType stays 0 (sun) when that
            // city has no forecast days.
            if(city.getCityType() == 7
                    && city.getNow().getDesp().equals("n/a")) {
                if(city.getForecastInfoCount() > 0) {
                    iWeatherType = city.getForecastInfo(0).getType();
                }
            } else {
                iWeatherType = city.getNow().getType();
            }
            // Only cloud (1) and sun (0) switch to a night drawable when Util.isDayTime is false.
            // Other types use the same icon day and night.
            if(iWeatherType == 1) {
                views.setImageViewResource(R.id.widget_weather_icon,
                        Util.isDayTime(city) ? mWeatherIcon[iWeatherType] : R.drawable.widget_s_cloud_night);
            } else if(iWeatherType == 0) {
                views.setImageViewResource(R.id.widget_weather_icon,
                        Util.isDayTime(city) ? mWeatherIcon[iWeatherType] : R.drawable.widget_s_sun_night);
            } else {
                log("city else weathertype = " + iWeatherType);
                views.setImageViewResource(R.id.widget_weather_icon, mWeatherIcon[iWeatherType]);
            }
            views.setViewVisibility(R.id.widget_weather_icon, View.VISIBLE);

            // weather_temperature
            if(!Global.isChineseLocale(context)) {
                // The current temperature is shown only when forecast data exists; otherwise the
                // view reads "n/a". A real degree of 500 or more leaves the view blank.
                if(city.getForecastInfoCount() > 0) {
                    views.setTextViewText(R.id.weather_now_temp,
                            city.getNow().getRealDegree() < 500 ?
                                    ""+ Util.getDegrees(city.getNow().getRealDegree()) :"");
                } else {
                    views.setTextViewText(R.id.weather_now_temp,"n/a");
                }
            }else {
                // A type-7 city with an "n/a" description gets a blank temperature, matching the
                // forecast fallback used for its text.
                if(city.getCityType() == 7
                        && city.getNow().getDesp().equals("n/a")) {
                    views.setTextViewText(R.id.weather_now_temp,"");
                } else {
                    if(city.getForecastInfoCount() > 0) {
                        views.setTextViewText(R.id.weather_now_temp,
                                City.getDegressStr(city.getNow().getRealTempC()));
                    } else {
                        views.setTextViewText(R.id.weather_now_temp,"n/a");
                    }
                }
            }
            views.setViewVisibility(R.id.weather_now_temp, View.VISIBLE);
        }

        // Each installed clock app gets the time click; the other views open the weather app.
        PendingIntent pendingIntent;
        // Set once any clock package below is found. When it stays false, the whole widget root
        // opens the weather app instead.
        boolean bHaveShowWeather = false; //have click event which is linked to other clock.
        // Each block probes one clock package. If it is not installed, getPackageInfo throws and
        // the rest of the block is skipped. Blocks run in order and each replaces the time click
        // handler, so the last installed clock in this sequence is the one launched.
        try {
            context.getPackageManager().getPackageInfo(
                    "com.motorola.blur.alarmclock", PackageManager.GET_UNINSTALLED_PACKAGES);

            Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(new ComponentName("com.motorola.blur.alarmclock",
                    "com." + "motorola" + ".blur.alarmclock.AlarmClock"));
            // The clock intents name different components, so they do not match the weather intent
            // even though they share request code 0.
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

            views.setOnClickPendingIntent(R.id.time, pendingIntent);
            Intent intent = new Intent(context, WeatherApp.class);
            if(city != null) {
                // Loads the city list when it is empty, so findCityInList has entries to search
                // before the action is built.
                if(Global.getCityCount() == 0) {
                    Global.loadCityList(context);
                }
                // The action string carries the city position for WeatherApp. It is "0" when
                // getICurWidgetCity returns 100. Otherwise it is the list index, shifted by one
                // when my-location status is on; for example, index 2 becomes "3" with location on
                // and "2" with it off.
                String action = Global.getICurWidgetCity(context) == 100 ? Integer.toString(0) :
                            Global.getMyLocationStatus(context) == true ?
                            Integer.toString(Global.findCityInList(city.getCode()) + 1) :
                                Integer.toString(Global.findCityInList(city.getCode()));
                intent.setAction(action);
                    // Needed because the activity is started outside an activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // FLAG_UPDATE_CURRENT lets a matching existing PendingIntent take this intent's latest
            // data instead of keeping stale data.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Every view except the time digits opens the weather app, so only the clock area
            // launches the clock.
            views.setOnClickPendingIntent(R.id.widget_weather_icon, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_city_name, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_date_high_low, pendingIntent);
            views.setOnClickPendingIntent(R.id.weather_now_temp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_weather_desp, pendingIntent);
            //stop launch alarmclock
            views.setOnClickPendingIntent(R.id.widget_bg, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bottom_bar, pendingIntent);
            bHaveShowWeather = true;
        } catch (Exception e) {
        }

        try {
            // Same probe and wiring as above for another clock package. If it is found, its
            // launcher replaces the earlier time handler.
            context.getPackageManager().getPackageInfo(
                    "com.android.alarmclock", PackageManager.GET_UNINSTALLED_PACKAGES
            );

            Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(new ComponentName("com.android.alarmclock",
                    "com." + "android" + ".alarmclock.AlarmClock"));
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

            views.setOnClickPendingIntent(R.id.time, pendingIntent);
            Intent intent = new Intent(context, WeatherApp.class);
            if(city != null) {
                if(Global.getCityCount() == 0) {
                    Global.loadCityList(context);
                }
                String action = Global.getICurWidgetCity(context) == 100 ? Integer.toString(0) :
                            Global.getMyLocationStatus(context) == true ?
                            Integer.toString(Global.findCityInList(city.getCode()) + 1) :
                                Integer.toString(Global.findCityInList(city.getCode()));
                intent.setAction(action);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_weather_icon, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_city_name, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_date_high_low, pendingIntent);
            views.setOnClickPendingIntent(R.id.weather_now_temp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_weather_desp, pendingIntent);
            //stop launch alarmclock
            views.setOnClickPendingIntent(R.id.widget_bg, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bottom_bar, pendingIntent);
            bHaveShowWeather = true;
        } catch (Exception e) {
        }
        try {
            // The city list is not reloaded here, so the action relies on whatever list Global
            // already holds.
            context.getPackageManager().getPackageInfo(
                    "com.htc.android.worldclock", PackageManager.GET_UNINSTALLED_PACKAGES
            );

            Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(new ComponentName("com.htc.android.worldclock",
                    "com." + "htc" + ".android.worldclock.WorldClockTabControl"));
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

            views.setOnClickPendingIntent(R.id.time, pendingIntent);

            Intent intent = new Intent(context, WeatherApp.class);
            if(city != null) {
                String action = Global.getICurWidgetCity(context) == 100 ? Integer.toString(0) :
                            Global.getMyLocationStatus(context) == true ?
                            Integer.toString(Global.findCityInList(city.getCode()) + 1) :
                                Integer.toString(Global.findCityInList(city.getCode()));
                intent.setAction(action);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_weather_icon, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_city_name, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_date_high_low, pendingIntent);
            views.setOnClickPendingIntent(R.id.weather_now_temp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_weather_desp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bg, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bottom_bar, pendingIntent);
            bHaveShowWeather = true;
        } catch (Exception e) {
        }
        try {
            context.getPackageManager().getPackageInfo("com.sec.android.app.clockpackage", PackageManager.GET_UNINSTALLED_PACKAGES
            );

            Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(new ComponentName("com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"));
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

            views.setOnClickPendingIntent(R.id.time, pendingIntent);

            Intent intent = new Intent(context, WeatherApp.class);
            if(city != null) {
                String action = Global.getICurWidgetCity(context) == 100 ? Integer.toString(0) :
                            Global.getMyLocationStatus(context) == true ?
                            Integer.toString(Global.findCityInList(city.getCode()) + 1) :
                                Integer.toString(Global.findCityInList(city.getCode()));
                intent.setAction(action);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_weather_icon, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_city_name, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_date_high_low, pendingIntent);
            views.setOnClickPendingIntent(R.id.weather_now_temp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_weather_desp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bg, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bottom_bar, pendingIntent);
            bHaveShowWeather = true;
        } catch (Exception e) {
        }
        try {
            // Same probe for the AOSP desk clock. The Google desk clock below reuses this activity
            // class name under its own package.
            context.getPackageManager().getPackageInfo("com.android.deskclock", PackageManager.GET_UNINSTALLED_PACKAGES
            );

            Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock"));
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

            views.setOnClickPendingIntent(R.id.time, pendingIntent);
            Intent intent = new Intent(context, WeatherApp.class);
            if(city != null) {
                String action = Global.getICurWidgetCity(context) == 100 ? Integer.toString(0) :
                            Global.getMyLocationStatus(context) == true ?
                            Integer.toString(Global.findCityInList(city.getCode()) + 1) :
                                Integer.toString(Global.findCityInList(city.getCode()));
                intent.setAction(action);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_weather_icon, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_city_name, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_date_high_low, pendingIntent);
            views.setOnClickPendingIntent(R.id.weather_now_temp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_weather_desp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bg, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bottom_bar, pendingIntent);
            bHaveShowWeather = true;
        } catch (Exception e) {
        }
        try {
            // Last probe in the sequence, so when installed it wins the time click.
            context.getPackageManager().getPackageInfo("com.google.android.deskclock", PackageManager.GET_UNINSTALLED_PACKAGES
            );

            Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(new ComponentName("com.google.android.deskclock", "com.android.deskclock.AlarmClock"));
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

            views.setOnClickPendingIntent(R.id.time, pendingIntent);

            Intent intent = new Intent(context, WeatherApp.class);
            if(city != null) {
                String action = Global.getICurWidgetCity(context) == 100 ? Integer.toString(0) :
                            Global.getMyLocationStatus(context) == true ?
                            Integer.toString(Global.findCityInList(city.getCode()) + 1) :
                                Integer.toString(Global.findCityInList(city.getCode()));
                intent.setAction(action);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_weather_icon, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_city_name, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_date_high_low, pendingIntent);
            views.setOnClickPendingIntent(R.id.weather_now_temp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_weather_desp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bg, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bottom_bar, pendingIntent);
            bHaveShowWeather = true;
        } catch (Exception e) {
        }

        // no clock app found: the whole widget opens the weather app
        if(bHaveShowWeather == false) {
            // Fallback without any clock: one handler on the root view covers the whole widget and
            // carries the same city action.
            Intent emptyIntent = new Intent(context, WeatherApp.class);
            if(city != null) {
                String action = Global.getICurWidgetCity(context) == 100 ? Integer.toString(0) :
                            Global.getMyLocationStatus(context) == true ?
                            Integer.toString(Global.findCityInList(city.getCode()) + 1) :
                                Integer.toString(Global.findCityInList(city.getCode()));
                emptyIntent.setAction(action);
                    emptyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, 0, emptyIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Tell the widget manager
        appWidgetManager.updateAppWidget(thisAppWidget, views);
    }
}
