package com.pellanex.goweather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import com.pellanex.goweather.R;
import com.pellanex.goweather.StatusBarService;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.util.Util;

import java.io.File;

/**
 * Widget provider whose drawing is done in static refreshUI, so broadcasts, the status bar service
 * and city changes can redraw the widget without an instance. The static flags live only as long
 * as the process.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {
    public static boolean isClosed = false;
    public static boolean isRsfresh = true;
    private static String refreshAction = "com.pellanex.goweather.updatedweather";
    private static boolean isFirst = true;
    private static boolean wg_location = false;
    private static boolean isRefreshing = false;

    /**
     * Redraws every instance of this widget from saved settings and the cached city file; a null
     * context does nothing. The intent may be null, which means "redraw regardless of which city
     * changed".
     */
    public static void refreshUI(Context context, Intent intent) {
        if (context != null) {
            // The status bar service is started once per process, on the first redraw; isFirst is
            // static, so a restarted process starts it again.
            if (isFirst) {
                Intent serviceIntent = new Intent(context,StatusBarService.class);
                context.startService(serviceIntent) ;
                isFirst = false ;
            }
            ComponentName thisWidget = new ComponentName(context,
                    WeatherWidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            // Settings must be loaded before any Global field such as strCurrentWidgetSkin is read
            // below.
            Global.loadSetting(context);
            // In force-exit state only the force-update hint is drawn, with no weather data. The
            // three branches choose the built-in skin, an installed skin package, or the fallback
            // skin.
            if (Global.isForceExit()) {
                if (Global.strCurrentWidgetSkin
                        .equals("com.pellanex.goweather.default")) {
                    updateAppWidgetHint(
                            context,
                            appWidgetManager,
                            thisWidget,
                            context.getResources().getString(
                                    R.string.force_update_text));
                } else if (Global.isApkExist(context,
                        Global.strCurrentWidgetSkin)) {
                    updateAppWidgetHintSkin(Global.strCurrentWidgetSkin,
                            context, appWidgetManager, thisWidget, context
                                    .getResources().getString(
                                            R.string.force_update_text));
                } else {
                    updateAppWidgetHintSkin(context, appWidgetManager,
                            thisWidget, context.getResources().getString(
                                    R.string.force_update_text));
                }
            } else {
                // The city list must be loaded here because getCityCount is checked further down.
                Global.loadCityList(context);
                // Starts empty, not null, so cityString.length is safe on the location path, where
                // the assignment in the next condition is skipped by short-circuiting.
                String[] cityString = {};
                // A widget city index of 100 selects the location path: the file name comes from
                // getLctFileNameStr instead of cityString.
                if (Global.getICurWidgetCity(context) == 100) {
                    wg_location = true;
                } else {
                    wg_location = false;
                }
                if ((wg_location || Global.getICurWidgetCity(context) == 100) || (cityString = Global
                                .getWidgetCityNameCode(context)) != null) {
                    String ccode = null;
                    if (intent != null) {
                        ccode = intent
                                .getStringExtra("com.pellanex.goweather.citycode");
                    }
                    // Broadcasts naming another city's code are ignored. A redraw happens when no
                    // code was given, when the code matches the widget's city (cityString[1]), or
                    // when location is on and the widget follows it.
                    if ((Global.getMyLocationStatus(context) && Global
                            .getICurWidgetCity(context) == 100)
                            || ccode == null
                            || (cityString.length > 1
                                    && ccode != null && ccode
                                        .equalsIgnoreCase(cityString[1]))) {
                        // If the skin changed since the last draw, or the current skin is not
                        // installed, go back to the last skin when that one still exists, and
                        // persist the choice.
                        if ((Global.strLastWidgetSkin != null && !Global.strLastWidgetSkin
                                .equals(Global.strCurrentWidgetSkin))
                                || !Global.isWidgetSkinExist(context,
                                        Global.strCurrentWidgetSkin)) {
                            if (Global.isWidgetSkinExist(context,
                                    Global.strLastWidgetSkin)) {
                                Global.strCurrentWidgetSkin = Global.strLastWidgetSkin;
                                Global.saveStringSetting(context,
                                        "strCurrentWidgetSkin",
                                        Global.strCurrentWidgetSkin);
                            }
                        }
                        // While the widget is closed, only a redraw requested through isRsfresh
                        // gets through. The flag is cleared right after, so each request allows
                        // one draw.
                        if (isClosed && !isRsfresh) {
                            return;
                        }
                        isRsfresh = false;
                        String filePath = context.getFilesDir()
                                .getAbsolutePath();
                        // Ensures exactly one separator, e.g. "/x/files" becomes "/x/files/"
                        // before the file name is appended.
                        if (filePath.charAt(filePath.length() - 1) != '/') {
                            filePath += "/";
                        }
                        // Cached weather file per city, e.g. code "123" gives
                        // "<filesDir>/123.dat".
                        String tryfileName = filePath
                                + ((wg_location || Global.getICurWidgetCity(context) == 100) ? Global
                                        .getLctFileNameStr(context)
                                        : cityString[1]) + ".dat";
                        // Language id 1 for a Chinese locale, otherwise 2. A configured city
                        // overrides this with its stored id in cityString[2], which must parse as
                        // an int or parseInt throws.
                        int cityLangId = 2;
                        if (Global.isChineseLocale(context)) {
                            cityLangId = 1;
                        }
                        if (!wg_location && Global.getICurWidgetCity(context) != 100) {
                            cityLangId = Integer.parseInt(cityString[2]);
                        }
                        City primaryCity = null;
                        // Location mode with no cached file and no saved cities has nothing to
                        // show, so the no-city hint is drawn instead.
                        if ((wg_location || Global
                                .getICurWidgetCity(context) == 100)
                                && !new File(tryfileName).exists()
                                && Global.getCityCount() <= 0) {
                            if (Global.strCurrentWidgetSkin
                                    .equals("com.pellanex.goweather.default")) {
                                updateAppWidgetTimeHint(
                                        context,
                                        appWidgetManager,
                                        thisWidget,
                                        null,
                                        context.getResources()
                                                .getString(
                                                        R.string.widget_no_city_hint));
                            } else if (Global.isApkExist(context,
                                    Global.strCurrentWidgetSkin)) {
                                updateAppWidgetTimeHintSkin(
                                        Global.strCurrentWidgetSkin,
                                        context,
                                        appWidgetManager,
                                        thisWidget,
                                        null,
                                        context.getResources()
                                                .getString(
                                                        R.string.widget_no_city_hint));
                            } else {
                                updateAppWidgetTimeHintSkin(
                                        context,
                                        appWidgetManager,
                                        thisWidget,
                                        null,
                                        context.getResources().getString(
                                                R.string.widget_no_city_hint));
                            }
                        } else {
                            primaryCity = City.deserialize(tryfileName,
                                    cityLangId, context);
                            // When the file can't be read, a placeholder "locating" city with code
                            // "000" is shown, marked as the location city.
                            if (primaryCity == null) {
                                primaryCity = new City(
                                        context.getString(R.string.locating),
                                        "000",
                                        Global.isChineseLocale(context) ? 1
                                                : 2, context);
                                primaryCity.setMyLocationCity(true);
                            }
                            if ((wg_location && Global
                                    .getICurWidgetCity(context) == 100)
                                    && primaryCity != null) {
                                primaryCity.setMyLocationCity(true);
                            }
                            if (primaryCity == null) {
                                if (!wg_location && Global
                                        .getICurWidgetCity(context) != 100) {
                                    primaryCity = new City(cityString[0],
                                            cityString[1], cityLangId, context);
                                } else {
                                    primaryCity = City.deserialize(
                                            tryfileName, cityLangId,
                                            context);
                                    if (primaryCity != null) {
                                        primaryCity.setMyLocationCity(true);
                                    }
                                }
                            }
                            // Error toasts are shown only for the broadcast that names the
                            // displayed city and only while a refresh is flagged. The state is
                            // then reset to the normal "updated" action.
                            if (ccode != null
                                    && primaryCity != null
                                    && ccode.equalsIgnoreCase(primaryCity
                                            .getCode())) {
                                if (isRefreshing
                                        && refreshAction
                                                .equals("com.pellanex.goweather.nonetwork")) {
                                    Util.showInfo(
                                            context,
                                            R.string.network_excepiton,
                                            (int) context
                                                    .getResources()
                                                    .getDimension(
                                                            R.dimen.addcity_info_toast_y));
                                } else if (isRefreshing
                                        && refreshAction
                                                .equalsIgnoreCase("com.pellanex.goweather.generalerror")) {
                                    Util.showInfo(
                                            context,
                                            R.string.refresh_exception,
                                            (int) context
                                                    .getResources()
                                                    .getDimension(
                                                            R.dimen.addcity_info_toast_y));
                                }
                                refreshAction = "com.pellanex.goweather.updatedweather";
                                isRefreshing = false;
                            }
                            if (Global.strCurrentWidgetSkin
                                    .equals("com.pellanex.goweather.default")) {
                                if (primaryCity != null) {
                                    updateAppWidget(context,
                                            appWidgetManager, thisWidget,
                                            primaryCity);
                                }
                            } else if (Global.isApkExist(context,
                                    Global.strCurrentWidgetSkin)) {
                                if (primaryCity != null) {
                                    updateAppWidgetSkin(
                                            Global.strCurrentWidgetSkin,
                                            context, appWidgetManager,
                                            thisWidget, primaryCity);
                                }
                            } else {
                                if (primaryCity != null) {
                                    updateAppWidgetSkin(context,
                                            appWidgetManager, thisWidget,
                                            primaryCity);
                                }
                            }
                        }
                    }
                } else {
                    // No widget city is configured: show the hint instead
                    if (Global.strCurrentWidgetSkin
                            .equals("com.pellanex.goweather.default")) {
                        updateAppWidgetTimeHint(
                                context,
                                appWidgetManager,
                                thisWidget,
                                null,
                                context.getResources().getString(
                                        R.string.widget_no_city_hint));
                    } else if (Global.isApkExist(context,
                            Global.strCurrentWidgetSkin)) {
                        updateAppWidgetTimeHintSkin(
                                Global.strCurrentWidgetSkin,
                                context,
                                appWidgetManager,
                                thisWidget,
                                null,
                                context.getResources().getString(
                                        R.string.widget_no_city_hint));
                    } else {
                        updateAppWidgetTimeHintSkin(
                                context,
                                appWidgetManager,
                                thisWidget,
                                null,
                                context.getResources().getString(
                                        R.string.widget_no_city_hint));
                    }
                }
            }
        }
    }

    /**
     * True only when the system setting is exactly "12" (any case); an unset (null) value counts
     * as 24-hour.
     */
    public static boolean is12SystemTime(Context context) {
        String time12 = android.provider.Settings.System.getString(
                context.getContentResolver(),
                android.provider.Settings.System.TIME_12_24);
        return (time12 != null && time12.equalsIgnoreCase("12"));
    }

    /**
     * Redraws with a null intent, so the city-code filter always passes and no refresh error toast
     * is shown.
     */
    public static void addCity(Context context) {
        refreshUI(context, null);
    }

    // Logging is disabled.
    private final static void log(String message) {
    }
}
