/*
 * Runs a live wallpaper that shows the weather of one chosen city as a background picture,
 * animated effects (sun, moon, clouds, rain, snow, fog) and a few lines of text. A broadcast
 * receiver registered in onCreate reacts to weather, settings, screen, battery and time
 * broadcasts. It reloads the city from serialized .dat files in the app's files directory, keeps
 * it in curCity, and passes it to onWeatherUpdated, which fills the TEMPINFO text slots and asks
 * the engine to redraw. WeatherEngine has two render paths chosen by the current wallpaper name.
 * Names without "animate" use drawFrame, which draws the scrolled bgBmp, the AnimPlayer sprites
 * and the text. Names containing "animate" use ondraw, which loads assets from the wallpaper
 * package and steps the particle arrays on a 40 ms timer. Drawing depends on shared state: the
 * mustInit and mustInitBack reload flags, isDay and lastIsDay, requestUpdating, and the bitmaps
 * that releaseRes frees.
 */
package com.pellanex.goweather.wallpaper;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.pellanex.goweather.R;
import com.pellanex.goweather.SettingActivity;
import com.pellanex.goweather.StatusBarService;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.tutorial.WeatherL;
import com.pellanex.goweather.util.Util;

import java.io.File;
import java.io.InputStream;
import java.util.Random;

/**
 * Static fields are shared by every instance and keep their values across a service restart in the
 * same process. This is why onDestroy sets mustInit and mustInitBack back to true.
 */
public class GoWallpaperService extends WallpaperService {

    private static final String TAG = "GoWallpaperService";

    /**
     * Set by the engine's onVisibilityChanged. ondraw and drawFrame schedule the next frame only
     * while this is true, so a hidden wallpaper stops animating.
     */
    private static boolean mVisible;

    private static final String KEY_UPDATE_ON = "setting_auto_update";
    private static final String KEY_UPDATE_DURATION = "setting_auto_update_duration";
    private static final String KEY_DEGREEMARK = "setting_degree_mark";

    private static final String DEGREEC = "\u2103";
    private static final String DEGREEF = "\u2109";

    /**
     * These constants index both TEMPINFO and the two format arrays. updateText is only called
     * with 0 to 4, which matches the five-slot TEMPINFO. drawText reads slots 0, 1, 3 and 4, so
     * text written to HIGH_LOW is kept but never drawn.
     */
    private static final int CITY_NAME = 0;
    private static final int FEEL_LIKE = 1;
    private static final int HIGH_LOW = 2;
    private static final int BIG_HIGH_LOW = 3;
    private static final int BIG_WIND = 4;
    private static final int WINDHUMI = 5;
    private static final int ZIWAIXIAN = 6;
    private static final int CHUANYI = 7;
    private static final int LIANGSHAI = 8;
    private static final int GUANGJIE = 9;
    private static final int YUNDONG = 10;
    private static final int XICHE = 11;

    private WeatherEngine mEngine;

    /**
     * Set to true in onCreate and to false in onDestroy, and mirrored in the persisted "wp_enable"
     * setting, so other code can tell whether the wallpaper service is running.
     */
    public static boolean enable = false;
    public static String[] pngPackageName = {
            "com.pellanex.goweather.livewallpaper_1",
            "com.pellanex.goweather.livewallpaper_2",
            "com.pellanex.goweather.livewallpaper_3" };
    private static int iBreakDataRefreshCount = 0;
    private static int iOffRefreshCount = 0;
    /**
     * When true, the next animated frame frees and reloads the bitmaps for the current weather
     * type and re-seeds its particles. makeRes clears it after loading. mustInitBack does the same
     * for the animated background bmptmp and is cleared by initBackground.
     */
    static boolean mustInit = true;
    static boolean mustInitBack = true;
    /**
     * Weather type drawn by the last animated frame. ondraw compares the new type with it, and a
     * change sets both init flags and restarts drawSecond, so a switch from rain to snow reloads
     * every sprite.
     */
    static int lastType = 0;// sunny
    /**
     * Filled by the engine's ini from the resource display metrics. Nothing in this class reads
     * them, so they serve code outside it.
     */
    public static int disheight;
    public static int diswidth;

    Context mContext;
    Context friendcontext;
    WindowManager wmg;

    /**
     * Templates for cities whose type is 2. The FEEL_LIKE entry "%s%s" joins the description with
     * a prebuilt temperature suffix. For example, "Sunny" plus ", 21" gives "Sunny, 21".
     */
    private static final String[] info_format = {
            "%s",
            "%s%s",
            "High: %s, Low: %s, Wind: %s",
            "High: %s, Low: %s",
            "Wind: %s"
    };

    /**
     * Templates for every other city type, in the same slot order. Here the HIGH_LOW entry takes a
     * third argument that is appended after the low temperature. onWeatherUpdated passes either
     * the wind text or an empty string there.
     */
    private static final String[] info_china_format = {
            "%s",
            "%s%s",
            "\u9ad8\u6e29\uff1a%s\uff0c\u4f4e\u6e29\uff1a%s%s",
            "\u9ad8\u6e29\uff1a%s\uff0c\u4f4e\u6e29\uff1a%s",
            "%s"
    };

    private int updateDuration;
    private String degreeMarker;
    /**
     * Current wallpaper city. It is replaced by the receiver, updateWeather and onWeatherUpdated,
     * and read by every draw path to choose the weather type and the text. It may be null when no
     * city is set.
     */
    private City curCity;
    /**
     * Candidate downloaded backgrounds for five weather kinds, in the order used by
     * useWeatherPath. The file names carry the SettingActivity.version prefix. mWeatherWPath2
     * holds the same names under the app's private files directory. resetAnimation checks entry 2
     * of each list to decide which one to adopt.
     */
    public static final String[] mWeatherWPath = {
            WeatherL.tootpath + "/goweather/wallpaper/" + SettingActivity.version + "_" + "weather_bg_sun.jpg",
            WeatherL.tootpath + "/goweather/wallpaper/" + SettingActivity.version + "_" + "weather_bg_yin.jpg",
            WeatherL.tootpath + "/goweather/wallpaper/" + SettingActivity.version + "_" + "weather_bg_rain.jpg",
            WeatherL.tootpath + "/goweather/wallpaper/" + SettingActivity.version + "_" + "weather_bg_snow.jpg",
            WeatherL.tootpath + "/goweather/wallpaper/" + SettingActivity.version + "_" + "weather_bg_fog.jpg",
    };

    public static final String[] mWeatherWPath2 = {
            "/data/data/com.pellanex.goweather/files/wallpaper/" + SettingActivity.version + "_" + "weather_bg_sun.jpg",
            "/data/data/com.pellanex.goweather/files/wallpaper/" + SettingActivity.version + "_" + "weather_bg_yin.jpg",
            "/data/data/com.pellanex.goweather/files/wallpaper/" + SettingActivity.version + "_" + "weather_bg_rain.jpg",
            "/data/data/com.pellanex.goweather/files/wallpaper/" + SettingActivity.version + "_" + "weather_bg_snow.jpg",
            "/data/data/com.pellanex.goweather/files/wallpaper/" + SettingActivity.version + "_" + "weather_bg_fog.jpg",
    };

    /**
     * Asset names inside the wallpaper package, indexed by weather type 0 to 5. resetAnimation and
     * initBackground pick this day list or the night list below according to isDay. The order must
     * match the type numbers used in ondraw's switch.
     */
    public static String[] mWeatherApkDayPath = {
            "weather_bg_sun.jpg", "weather_bg_duoyun.jpg",
            "weather_bg_yin.jpg", "weather_bg_rain.jpg",
            "weather_bg_snow.jpg", "weather_bg_fog.jpg"
    };
    public String[] mWeatherApkNightPath = {
            "weather_night_bg_sun.jpg", "weather_night_bg_duoyun.jpg",
            "weather_night_bg_yin.jpg", "weather_night_bg_rain.jpg",
            "weather_night_bg_snow.jpg", "weather_night_bg_fog.jpg"
    };
    /**
     * One-letter entries used until resetAnimation finds a downloaded background file. It replaces
     * the array when its first entry is shorter than 8 characters, so after the first switch the
     * replacement is kept.
     */
    private static String[] useWeatherPath = {
            "a", "b", "c", "d", "e"
    };

    public static String[] ANIMATE_FILE_PATH = {
            "snow1.png",
            "snow2.png",
            "snow3.png",
            "snow4.png",
            "snow5.png",
            "drop_mini.png",
            "drop_mini.png",
            "drop_large.png",
            "lightning0.png",
            "lightning1.png",
            "cloud1.png", "cloud2.png", "cloud3.png",
            "fog1.png", "fog2.png", "fog3.png",
            "halo.png", "sun.png", "sun2.png", "yv1.png",
            "weather_bg_sun.jpg", "weather_bg_duoyun.jpg",
            "weather_bg_yin.jpg", "weather_bg_rain.jpg",
            "weather_bg_snow.jpg", "weather_bg_fog.jpg"
    };

    /**
     * Message code handled by updateHandler. The message object is the city code the update was
     * requested for.
     */
    private static final int UPDATEWEATHERMSG = 1;
    private static final int SUNNY = 0;
    private static final int YINTIAN = 1;
    private static final int RAINY = 2;
    private static final int SNOW = 3;
    private static final int FOG = 4;
    /**
     * Text colours chosen per weather type in mWeatherData. drawText uses the colour to pick a
     * contrasting shadow: dark behind white text, light behind black text.
     */
    private static final int colorWhite = Color.WHITE;
    private static final int colorBlack = Color.BLACK;
    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired,
     * because unregistering a receiver that was never registered throws.
     */
    private BroadcastReceiver mReceiver;

    private String strUpdating;
    private String strNoCity;
    private String strNoCityCN;
    private String strUpdateError;
    /**
     * Absolute files directory with a guaranteed trailing '/'. It is filled once in onCreate, and
     * the receiver and updateWeather append "<code>.dat" to it to find serialized cities.
     */
    private String strPrivateDir;

    SharedPreferences wp_preferences;

    /**
     * Static-mode background, scaled to twice the screen width so the wallpaper offset can scroll
     * across it. resetAnimation recycles and replaces it, and getBitmap also stores each asset it
     * decodes here.
     */
    private Bitmap bgBmp;
    /**
     * Canvas created over bgBmp in the engine constructor. resetAnimation draws each new
     * background into it, inside try blocks that swallow any failure.
     */
    private Canvas mCanvas;

    /**
     * Resolves the wallpaper city without changing curCity. For the location city it returns null
     * when the location feature is off. Otherwise it reads "<filesDir>/<location file name>.dat"
     * and, if that fails, builds a City from the stored current name and code, then marks it as
     * the location city. Any other city comes from the Global list at the wallpaper city index.
     * The city type is 1 for a Chinese locale and 2 otherwise.
     */
    public City getCity(Context context, boolean isMyLocation) {
        City tempCurCity = null;
        if ((isMyLocation && !Global.getMyLocationStatus(this))) {
            return null;
        }

        if (isMyLocation) {
            // getFilesDir may come back without a trailing slash. Adding it keeps the concatenated
            // path from merging the directory and file names.
            String str = this.getFilesDir().getAbsolutePath();
            if (str.charAt(str.length() - 1) != '/')
                str += "/";
            String household = Global.getLctFileNameStr(this);
            String filePathString = str + household + ".dat";
            tempCurCity = City.deserialize(filePathString,
                    Global.isChineseLocale(this) ? 1 : 2, this);
            if (null == tempCurCity) {
                tempCurCity = new City(Global.getCurCityName(this), Global.getCurCityYahooCode(this),
                        Global.isChineseLocale(this) ? 1 : 2, this, true);
            }

            if (tempCurCity != null) {
                tempCurCity.setMyLocationCity(true);
            }
        } else {
            tempCurCity = Global.getCity(Global.getICurWallpaperCity(context));
        }

        return tempCurCity;
    }

    /**
     * Marks the service enabled and persists it, caches the status strings, and registers one
     * receiver for every weather, settings, screen, battery and time action handled below. It then
     * records the private directory and screen size and starts StatusBarService. Each action
     * string must match what its sender broadcasts, or that event is silently missed.
     */
    @Override
    public void onCreate() {

        super.onCreate();
        enable = true;
        Global.loadSetting(this);
        Global.saveBooleanSetting(this, "wp_enable", true);

        this.strUpdating = getString(R.string.wallpaper_updating);
        this.strNoCity = getString(R.string.wallpaper_no_def_city);
        // Fixed no-city text shown in Chinese locales. resetWeatherIfNoExist uses it instead of
        // the string resource.
        this.strNoCityCN = "尚未添加城市";
        this.strUpdateError = getString(R.string.wallpaper_updating_error);

        mReceiver = new TimeTickReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pellanex.goweather.updatedweather");
        filter.addAction("com.pellanex.weather.wallpaperchanged");
        filter.addAction("com.pellanex.goweather.autoupdate");
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        filter.addAction("com.pellanex.goweather.network");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("android.intent.action.ANSWER");
        filter.addAction("com.pellanex.goweather.UNCLEARMODE");
        filter.addAction("com.pellanex.goweather.CLEARMODE");
        filter.addAction("com.pellanex.goweather.forceexit");
        filter.addAction("com.pellanex.goweather.unforceexit");
        filter.addAction("com.pellanex.goweather.lanchange");
        filter.addAction("com.pellanex.weather.textpositionchanged");
        filter.addAction("com.pellanex.weather.textsizechanged");
        filter.addAction("com.pellanex.goweather.nonetwork");
        filter.addAction("com.pellanex.goweather.generalerror");
        filter.addAction("com.pellanex.goweather.wallpaperdefcity");

        filter.addAction("android.intent.action.TIME_SET");
        filter.addAction("com.pellanex.TIMETICK");
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("myLocationCityInfoIsChanged");

        registerReceiver(mReceiver, filter);

        // A failure while reading the files directory is swallowed, which leaves strPrivateDir
        // null. Paths built from it later then start with the text "null".
        try {
            if (this.strPrivateDir == null) {
                this.strPrivateDir = this.getFilesDir().getAbsolutePath();
                if (this.strPrivateDir.charAt(this.strPrivateDir.length() - 1) != '/')
                    this.strPrivateDir += '/';
            }
        } catch (Exception e) {
        }
        // The size is stored in portrait order. Starting in landscape at 800x480 gives screenWidth
        // 480 and screenHeight 800, so layout maths that assumes height at least equal to width
        // holds at start.
        wmg = (WindowManager) getSystemService(WINDOW_SERVICE);
        screenWidth = wmg.getDefaultDisplay().getWidth();
        screenHeight = wmg.getDefaultDisplay().getHeight();
        if (screenHeight < screenWidth) {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }

        startService(new Intent(this, StatusBarService.class));
    }

    /**
     * Runs only once an engine exists. It re-reads the display size as reported, without the
     * portrait swap, so landscape gives width greater than height. Animated wallpapers get their
     * resources released, flagged for reload and their paint rebuilt, while static ones only
     * release. Setting requestUpdating first makes the following drawFrame or ondraw path reload
     * city data as well.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mEngine != null) {
            wmg = (WindowManager) getSystemService(WINDOW_SERVICE);
            screenWidth = wmg.getDefaultDisplay().getWidth();
            screenHeight = wmg.getDefaultDisplay().getHeight();
            // getStrCurrentPaperBackground must be non-null before the indexOf calls below.
            // changeWallpaperValueIfNoExist is called first to fill it in.
            if (Global.getStrCurrentPaperBackground() == null) {
                Global.changeWallpaperValueIfNoExist(this);
            }
            if (Global.getStrCurrentPaperBackground().indexOf("animate") > 0) {
                mustInit = true;
                mustInitBack = true;
                releaseRes();
                mEngine.ini(this);
            } else {
                releaseRes();
            }
            mEngine.requestUpdating = true;
            if (Global.getStrCurrentPaperBackground().indexOf("animate") > 0) {
                mEngine.ondraw();
            } else {
                mEngine.resetAnimation();
                mEngine.drawFrame(false);
            }
        }
    }

    /**
     * Loads settings, the wallpaper choice and the city list before the superclass handles the
     * start, so the engine sees current values.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Global.loadSetting(this);
        Global.changeWallpaperValueIfNoExist(this);
        Global.loadCityList(this);
        super.onStart(intent, startId);
    }

    /**
     * Frees every effect bitmap, the animated background and the default mBitmap, marks the
     * service disabled and unregisters both receivers. Because mustInit and mustInitBack are
     * static, they are set back to true so that a new service instance reloads its resources.
     */
    @Override
    public void onDestroy() {
        releaseRes();
        mVisible = false;
        enable = false;
        Global.saveBooleanSetting(this, "wp_enable", false);
        // The network receiver belongs to HttpConn and is checked before it is removed, because
        // unregistering a receiver that is not registered throws.
        if (HttpConn.hasNetReceiverRegistered(this)) {
            HttpConn.unregisterNetStateReceiver(this);
        }
        if ((null != mBitmap) && (!(mBitmap.isRecycled()))) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mustInit = true;
        mustInitBack = true;
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Only the most recently created engine is kept. Every receiver branch and the message handler
     * act on mEngine, so an earlier engine stops getting updates.
     */
    @Override
    public Engine onCreateEngine() {
        mEngine = new WeatherEngine(this);
        return mEngine;
    }

    private static final void log(String message) {
    }

    /**
     * Refreshes the text slots from a city and redraws. A non-null city is read again from its
     * .dat file unless this is a forced update whose city already has forecasts. In that case, or
     * when city is null, requestUpdating is set instead. With current conditions, the slots are
     * filled or blanked according to the display style, the lock flag and force-exit, and the
     * wallpaper is redrawn. Without them, or with no city, it redraws and resetWeatherIfNoExist
     * schedules a retry.
     */
    public void onWeatherUpdated(City city, boolean forceUse) {

        // reload the stored city data unless a forced update already has forecasts
        if (city != null && (!forceUse || city.getForecastInfoCount() == 0)) {
            // The location flag is read before city is replaced by the freshly loaded copy. The
            // flag is set again on that copy below, and the location file name is used instead of
            // the city code.
            boolean isMyLocation = city.isMyLocationCity();

            String str = this.getFilesDir().getAbsolutePath();
            if (str.charAt(str.length() - 1) != '/')
                str += "/";

            String household = "";
            if (isMyLocation) {
                household = Global.getLctFileNameStr(this);
            } else
                household = city.getCode();

            String filePathString = str + household + ".dat";

            // City.deserialize may return null here. The city then falls to the outer else branch,
            // which shows the no-city state and leaves curCity unchanged.
            city = City.deserialize(filePathString, city.getCityType(), this);
            if (isMyLocation && null != city) {
                city.setMyLocationCity(true);
            }
        } else {
            if (null != mEngine) {
                mEngine.requestUpdating = true;
            }
        }

        if (city != null) {
            this.curCity = city;
            if (city.getNow() != null) {
                // Text is shown when the style is "always", or when the style is not "never" and
                // lock is set (lock becomes true on screen off). Force-exit hides it in both
                // cases. For example, a style other than "always" or "never" shows text only after
                // the screen has been turned off.
                if ((((!Global.getStrSettingTextDisplayStyle().equals("never")) && lock == true)
                        || Global.getStrSettingTextDisplayStyle().equals(
                                "always")) && !Global.isForceExit()) {

                    City.NowTimeInfo info = city.getNow();
                    updateText(CITY_NAME, city.getName());
                    // For type 2 cities the English templates are used. The ", " separator is
                    // added only when getRealDegree is below 500, but getRealDegreeStr is always
                    // appended. A reading of 21 gives "desc, <str>", while 500 or more gives
                    // "desc<str>" with no comma.
                    if (city.getCityType() == 2) {
                        updateText(
                                FEEL_LIKE,
                                String.format(info_format[FEEL_LIKE],
                                        info.getDesp(),
                                        (city.getNow().getRealDegree() < 500 ? ", "
                                                : "")
                                                + city.getNow()
                                                .getRealDegreeStr()));

                        updateText(
                                HIGH_LOW,
                                String.format(info_format[HIGH_LOW],
                                        Util.getDegrees(info.getHDegree()),
                                        Util.getDegrees(info.getLDegree()),
                                        info.getWind()));

                        updateText(
                                BIG_HIGH_LOW,
                                String.format(info_format[BIG_HIGH_LOW],
                                        info.getHDegreeStr(),
                                        info.getLDegreeStr()));

                        updateText(BIG_WIND,
                                String.format(info_format[BIG_WIND],
                                        info.getWind()));
                    } else if ((city.getCityType() != 1)
                            && (info.getDesp().equals("n/a"))) {
                        // no current description, so use the first forecast day
                        if (city.getCityType() == 7) {
                            // isExistForecast protects the getForecastInfo(0) calls. With no
                            // forecast entries, "n/a" is shown for the description and both
                            // temperatures, while the big high/low and wind still come from the
                            // current info.
                            City.ForecastInfo f = null;
                            boolean isExistForecast = false;
                            if (city.getForecastInfoCount() > 0) {
                                f = city.getForecastInfo(0);
                                isExistForecast = true;
                            }
                            // The empty second argument fills the second "%s" of the FEEL_LIKE
                            // template, so only the forecast description appears.
                            updateText(
                                    FEEL_LIKE,
                                    String.format(
                                            info_china_format[FEEL_LIKE],
                                            isExistForecast ? f.getDesp()
                                                    : "n/a", ""));
                            // forecast
                            updateText(
                                    HIGH_LOW,
                                    String.format(
                                            info_china_format[HIGH_LOW],
                                            isExistForecast ? City
                                                    .getDegressCStr(f
                                                            .getHDegreeC())
                                                    : "n/a",
                                            isExistForecast ? f.getLDegreeC()
                                                    : "n/a", ""));

                            updateText(
                                    BIG_HIGH_LOW,
                                    String.format(
                                            info_china_format[BIG_HIGH_LOW],
                                            City.getDegressCStr(info
                                                    .getHDegreeC()),
                                            City.getDegressCStr(info
                                                    .getLDegreeC())));

                            updateText(
                                    BIG_WIND,
                                    String.format(
                                            info_china_format[BIG_WIND],
                                            info.getWind()));

                        }
                    } else {
                        // Used for type 1 cities and for others that have a real current
                        // description. Temperatures are Celsius strings. The ", " separator is
                        // added only when the parsed real temperature is below 500, and the wind
                        // is passed as the third HIGH_LOW argument with " , " in front.
                        updateText(
                                FEEL_LIKE,
                                String.format(
                                        info_china_format[FEEL_LIKE],
                                        info.getDesp(),
                                        (City.getDegress(city.getNow()
                                                .getRealTempC()) < 500 ? ", "
                                                : "")
                                                + City.getDegressCStr(city.getNow()
                                                .getRealTempC())));

                        updateText(
                                HIGH_LOW,
                                String.format(info_china_format[HIGH_LOW],
                                        City.getDegressCStr(info
                                                .getHDegreeC()),
                                        City.getDegressCStr(info
                                                .getLDegreeC()), " , "
                                                + info.getWind()));

                        // Unlike the line above, this slot receives the raw getHDegreeC and
                        // getLDegreeC values, not their getDegressCStr forms.
                        updateText(
                                BIG_HIGH_LOW,
                                String.format(
                                        info_china_format[BIG_HIGH_LOW],
                                        info.getHDegreeC(),
                                        info.getLDegreeC()));

                        updateText(BIG_WIND,
                                String.format(info_china_format[BIG_WIND],
                                        info.getWind()));
                    }
                } else {
                    // With text hidden, the city slot stays empty unless force-exit is on. In that
                    // case it shows the force-update notice string while the other slots are
                    // cleared.
                    if (!Global.isForceExit()) {
                        updateText(CITY_NAME, "");
                    } else {
                        updateText(CITY_NAME, getString(R.string.force_update_text));
                    }

                    updateText(FEEL_LIKE, "");
                    updateText(HIGH_LOW, "");
                    updateText(BIG_HIGH_LOW, "");
                    updateText(BIG_WIND, "");
                }
                // Static wallpapers refresh through resetAnimation, which reloads the background
                // when the type changed and then redraws. Animated ones draw a frame straight away
                // through ondraw.
                if (mEngine != null) {
                    if (Global.getStrCurrentPaperBackground().indexOf(
                            "animate") < 0) {
                        mEngine.resetAnimation();
                    } else {
                        mEngine.ondraw();
                    }
                }
            } else {
                // The city has no current conditions, so the text is left alone.
                // resetWeatherIfNoExist writes the city name into slot 0 and, with auto-update on,
                // schedules a delayed update request.
                if (Global.getStrCurrentPaperBackground().indexOf("animate") < 0) {
                    if (mEngine != null) {
                        mEngine.resetAnimation();
                    }
                    resetWeatherIfNoExist(true);
                } else {
                    if (mEngine != null) {
                        mEngine.ondraw();
                    }
                    resetWeatherIfNoExist(true);
                }
            }
        } else {
            if (Global.getStrCurrentPaperBackground().indexOf("animate") < 0) {
                if (mEngine != null) {
                    mEngine.requestUpdating = true;
                    mEngine.resetAnimation();
                }
                resetWeatherIfNoExist(true);
            } else {
                if (mEngine != null) {
                    mEngine.ondraw();
                }
                resetWeatherIfNoExist(true);
            }
        }

    }

    /**
     * With no current city, slot 0 gets the locale's no-city message and the other slots are
     * cleared. Otherwise slot 0 gets the city name, and when reset is true and auto-update is on
     * it schedules one delayed UPDATEWEATHERMSG for that city. Any message already queued is
     * removed first, so at most one retry is pending.
     */
    private void resetWeatherIfNoExist(boolean reset) {
        if (curCity == null) {
            if (Global.isChineseLocale(this)) {
                TEMPINFO[0] = this.strNoCityCN;
            } else {
                TEMPINFO[0] = this.strNoCity;
            }
            for (int i = 1; i < TEMPINFO.length; i++) {
                TEMPINFO[i] = "";
            }
        } else {
            TEMPINFO[0] = curCity.getName();
            if (curCity != null && reset && Global.bSettingAutoUpdate) {
                updateHandler.removeMessages(UPDATEWEATHERMSG);
                Message msg = updateHandler.obtainMessage();
                msg.what = UPDATEWEATHERMSG;
                msg.obj = curCity.getCode();
                // retry after 5, 10, 15, ... minutes
                updateHandler.sendMessageDelayed(msg,
                        (300000 * (retryTime + 1)));
                // The post-increment checks the value from before the increment. retryTime goes 0,
                // 1, 2, 3, 4 giving delays of 5, 10, 15, 20 and 25 minutes. At 4 the test 4 > 3 is
                // true and the counter goes back to 0, so the next delay is 5 minutes again.
                if (retryTime++ > 3)
                    retryTime = 0;
            }
        }
    }

    /**
     * Counter for consecutive retries, shared by every call to resetWeatherIfNoExist. It is reset
     * only when the cycle wraps.
     */
    int retryTime = 0;

    /**
     * Writes a slot only when the array exists and the slot is non-null. Every slot starts as a
     * string, so calls with 0 to 4 always write. The index must be below 5, the TEMPINFO length.
     */
    private void updateText(int index, String text) {
        if ((TEMPINFO != null) && (TEMPINFO[index] != null)) {
            TEMPINFO[index] = text;
        }
    }

    /**
     * The five text slots that drawText paints: city name, feel-like line, high/low with wind, big
     * high/low and wind. The first slot's initial text shows until the first update replaces it.
     */
    private String[] TEMPINFO = {
            "updating ... ", "", "", "", ""
    };

    /**
     * Created on the thread that builds the service, so messages run on that thread's looper. A
     * delayed request only sets requestUpdating when auto-update is still on and the code still
     * matches curCity. A request queued for a city that has since been replaced does nothing.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATEWEATHERMSG:
                String strCityCode = (String) msg.obj;
                if (Global.bSettingAutoUpdate
                        && (curCity != null && curCity.getCode().equals(
                                strCityCode))) {
                    mEngine.requestUpdating = true;
                }
                break;
            }
        }
    };

    /**
     * One receiver handles every registered action by comparing the action string. Time actions
     * return early. The other actions may match more than one of the independent if blocks below,
     * and a final block marks a reload after city and wallpaper changes.
     */
    private class TimeTickReceiver extends BroadcastReceiver {

        public TimeTickReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.pellanex.TIMETICK".equals(action)
                    || "android.intent.action.TIMEZONE_CHANGED".equals(action)
                    || ("android.intent.action.TIME_SET".equals(action))) {

                // Day and night only matter for animated backgrounds and the livewallpaper_1
                // package. Daytime comes from the city's own data when it has current info, and
                // from the clock otherwise. If the wallpaper package is not installed, it is
                // always treated as day.
                if (Global.getStrCurrentPaperBackground().indexOf("animate") >= 0
                        || Global.getStrCurrentPaperBackground()
                                .equals("com.pellanex.goweather.livewallpaper_1")) {

                    if (Global.isApkExist(GoWallpaperService.this,
                            Global.getStrCurrentPaperBackground())) {
                        if (curCity != null && curCity.getNow() != null) {
                            isDay = Util.isDayTime(curCity);
                        } else {
                            isDay = Util.isDayTime();
                        }
                    } else {
                        isDay = true;
                    }
                    // A day/night flip needs night assets, so both the reload flag and drawSecond
                    // are reset and the frame is drawn at once. Without this the old assets would
                    // stay until the next type change.
                    if (isDay != lastIsDay) {
                        mustInit = true;
                        drawSecond = 0;
                        lastIsDay = isDay;
                        if (mEngine != null) {
                            if (Global.getStrCurrentPaperBackground().indexOf(
                                    "animate") > 0) {
                                mEngine.ondraw();
                            } else {
                                mEngine.drawFrame(false);
                            }
                        }
                    }
                }
                return;
            }
            // A weather update was published for one city, identified by the extras. Settings and
            // the city list are reloaded first, so findCityInList and the wallpaper city index
            // reflect the sender's latest save.
            if ("com.pellanex.goweather.updatedweather"
                    .equalsIgnoreCase(action)) {
                String cityName = intent
                        .getStringExtra("com.pellanex.goweather.cityname");
                String cityCode = intent
                        .getStringExtra("com.pellanex.goweather.citycode");
                int cityType = intent.getIntExtra(
                        "com.pellanex.goweather.citytype", 2);
                Global.loadSetting(context);
                Global.loadCityList(context);
                int index = Global.findCityInList(cityCode);
                boolean ismylocal = intent
                        .getBooleanExtra(
                                "com.pellanex.goweather.isMyLocationCity", false);
                boolean isMyLoacl = Global
                        .getICurWallpaperCity(GoWallpaperService.this) == 100;

                // The update is skipped only when its code is not in the city list and the
                // wallpaper city index is not 100, the index used for the location city.
                if (!(index == -1 && !isMyLoacl && Global
                        .getICurWallpaperCity(GoWallpaperService.this) != 100)) {
                    City city = new City();
                    if (isMyLoacl
                            && Global
                                    .getICurWallpaperCity(GoWallpaperService.this) == 100) {
                        if (!Global.getMyLocationStatus(GoWallpaperService.this))
                            return;
                        // The location city is stored under a separate file name from
                        // getLctFileNameStr rather than under its code, so that file is read here.
                        // A null result gets the single retry below.
                        String str = GoWallpaperService.this.getFilesDir()
                                .getAbsolutePath();
                        if (str.charAt(str.length() - 1) != '/')
                            str += "/";
                        String household = Global
                                .getLctFileNameStr(GoWallpaperService.this);
                        String filePathString = str + household + ".dat";
                        city = City
                                .deserialize(
                                        filePathString,
                                        Global
                                                .isChineseLocale(GoWallpaperService.this) ? 1
                                                : 2,
                                        GoWallpaperService.this);
                        if (null == city) {
                            // the file may still be being written, try once more
                            try {
                                // This sleep runs on the thread that delivers the broadcast, so
                                // that thread pauses for 500 ms before the second read.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                            city = City
                                    .deserialize(
                                            filePathString,
                                            Global
                                                    .isChineseLocale(GoWallpaperService.this) ? 1
                                                    : 2,
                                            GoWallpaperService.this);
                        }

                        if (null != city) {
                            city.setMyLocationCity(true);
                        }
                    } else {
                        city = City.deserialize(strPrivateDir + cityCode
                                + ".dat", Global
                                .isChineseLocale(GoWallpaperService.this) ? 1
                                : 2,
                                GoWallpaperService.this);
                    }
                    if (city != null) {
                        city.cancel();
                    }

                    // The day/night state is recomputed here with rules that depend on the
                    // wallpaper. Names containing "animate" past the first character use the
                    // package check. livewallpaper_1 uses the city or clock. Any other wallpaper
                    // is treated as day.
                    if (Global.getStrCurrentPaperBackground().indexOf("animate") > 0) {

                        if (Global.isApkExist(GoWallpaperService.this,
                                Global.getStrCurrentPaperBackground())) {
                            if (curCity != null && curCity.getNow() != null) {
                                isDay = Util.isDayTime(curCity);
                            } else {
                                isDay = Util.isDayTime();
                            }
                        } else {
                            isDay = true;
                        }
                        if (isDay != lastIsDay) {
                            mustInit = true;
                            drawSecond = 0;
                            lastIsDay = isDay;
                        }
                    } else if (Global.getStrCurrentPaperBackground().equals(
                            "com.pellanex.goweather.livewallpaper_1")) {
                        if (curCity != null && curCity.getNow() != null) {
                            isDay = Util.isDayTime(curCity);
                        } else {
                            isDay = Util.isDayTime();
                        }
                    } else {
                        isDay = true;
                    }

                    // A valid loaded city is copied into curCity when its code matches the current
                    // city or the wallpaper follows the location city. Copying into the existing
                    // object keeps curCity's identity. If there is no current city yet, the loaded
                    // one is adopted as it is, even when it is null or invalid.
                    if (city != null
                            && city.isValid()
                            && ((curCity != null && cityCode.equals(curCity
                                    .getCode())) || isMyLoacl))
                    { // update current city
                        if (curCity != null) {
                            curCity.setData(city);
                        }
                        onWeatherUpdated(curCity, false);
                    } else if (curCity == null) { // no city yet
                        curCity = city;
                        onWeatherUpdated(city, false);
                    }
                }
            }
            // The location city, language or default wallpaper city changed. All effect bitmaps
            // are freed and both init flags are set, so the next animated frame loads everything
            // again for the city resolved below.
            if ("myLocationCityInfoIsChanged".equals(action)
                    || action.equals("com.pellanex.goweather.lanchange")
                    || action
                            .equals("com.pellanex.goweather.wallpaperdefcity")) {

                Global.loadSetting(context);
                Global.loadCityList(context);

                releaseRes();
                mustInit = true;
                mustInitBack = true;

                if (action.equals("com.pellanex.goweather.wallpaperdefcity")
                        && "isMyLocation".equals(intent
                                .getStringExtra("isMyLocation"))) {
                } // do nothing;
                boolean isMyLocation = Global
                        .getICurWallpaperCity(GoWallpaperService.this) == 100;

                City city = new City();
                city = getCity(context, isMyLocation);

                // getCity gave no city. When the city list is empty, a location wallpaper shows a
                // "locating" placeholder with code "000" if its file does not exist yet, or the
                // stored file otherwise. Any other wallpaper shows the no-city state. If cities
                // exist but none resolved, this block only recomputes isDay.
                if (null == city) {
                    if (Global.getStrCurrentPaperBackground().equals(
                            "com.pellanex.goweather.livewallpaper_1")
                            || Global.getStrCurrentPaperBackground()
                                    .indexOf("animate") > 0) {
                        isDay = Util.isDayTime();
                    } else {
                        isDay = true;
                    }

                    if (Global.getCityCount() == 0) {
                        if (Global
                                .getICurWallpaperCity(context) == 100) {
                            String filePathString = strPrivateDir
                                    + Global
                                            .getLctFileNameStr(GoWallpaperService.this)
                                    + ".dat";
                            if (!(new File(filePathString)).exists())
                                curCity = new City(
                                        GoWallpaperService.this
                                                .getString(R.string.locating),
                                        "000",
                                        Global
                                                .isChineseLocale(GoWallpaperService.this) ? 1
                                                : 2,
                                        GoWallpaperService.this);
                            else
                                curCity = City
                                        .deserialize(
                                                filePathString,
                                                Global
                                                        .isChineseLocale(GoWallpaperService.this) ? 1
                                                        : 2,
                                                GoWallpaperService.this);
                        } else {
                            curCity = null;
                        }
                        onWeatherUpdated(curCity, false);
                        if (mEngine != null) {
                            if (Global.getStrCurrentPaperBackground().indexOf(
                                    "animate") < 0) {
                                mEngine.drawFrame(true);
                            } else {
                                mEngine.ondraw();
                            }
                        }
                    }

                } else {
                    // The resolved city is read again from its own .dat file, named by the
                    // location file name or the city code, to get fresh data. If that read fails,
                    // getCity is used again.
                    String str = GoWallpaperService.this.getFilesDir()
                            .getAbsolutePath();
                    if (str.charAt(str.length() - 1) != '/')
                        str += "/";
                    City city1 = City.deserialize(str
                            + (city.isMyLocationCity() ? Global
                                    .getLctFileNameStr(GoWallpaperService.this)
                                    : city.getCode()) + ".dat",
                            city.getCityType(), GoWallpaperService.this);
                    if (city1 == null) {
                        city1 = getCity(context, isMyLocation);
                    }

                    if (isMyLocation && null != city1) {
                        city1.setMyLocationCity(true);

                    }

                    if (Global.getStrCurrentPaperBackground().equals(
                            "com.pellanex.goweather.livewallpaper_1")
                            || Global.getStrCurrentPaperBackground().indexOf(
                                    "animate") > 0) {
                        log("==========city222============="
                                + (city1 != null && city1.getNow() != null));
                        if (city1 != null && city1.getNow() != null) {
                            isDay = Util.isDayTime(city1);
                        } else {
                            isDay = Util.isDayTime();
                        }
                    } else {
                        isDay = true;
                    }

                    log(!action.equals("com.pellanex.goweather.lanchange")
                            + "==========city222==="
                            + (city1 != null && city1.isValid())
                            + "=========="
                            + isDay);

                    curCity = city1;
                    // A language change, or a city that is missing or invalid, goes through
                    // updateWeather instead. updateWeather resolves the city from the stored
                    // wallpaper settings and can mark the name as updating.
                    if (!action.equals("com.pellanex.goweather.lanchange")
                            && city1 != null && city1.isValid()) {
                        onWeatherUpdated(curCity, false);
                    } else {
                        if (mEngine != null) {
                            mEngine.updateWeather();
                        }
                    }
                }
            }

            // The user picked another wallpaper. Animated ones free their bitmaps, set the reload
            // flags and rebuild the paint. Static ones only free bitmaps. The day/night state is
            // then recomputed for the new package.
            if ("com.pellanex.weather.wallpaperchanged".equals(action)) {
                Global.loadSetting(context);
                if (Global.getStrCurrentPaperBackground() == null) {
                    Global.changeWallpaperValueIfNoExist(context);
                }
                if (Global.getStrCurrentPaperBackground().indexOf("animate") > 0
                        && mEngine != null) {
                    mustInit = true;
                    mustInitBack = true;
                    releaseRes();
                    mEngine.ini(context);
                } else {
                    releaseRes();
                }
                if (Global.getStrCurrentPaperBackground().indexOf("animate") >= 0
                        || Global.getStrCurrentPaperBackground().equals(
                                "com.pellanex.goweather.livewallpaper_1")) {
                    if (Global.isApkExist(GoWallpaperService.this,
                            Global.getStrCurrentPaperBackground())) {
                        if (curCity != null && curCity.getNow() != null) {
                            isDay = Util.isDayTime(curCity);
                        } else {
                            isDay = Util.isDayTime();
                        }
                    } else {
                        isDay = true;
                    }
                } else {
                    isDay = true;
                }
                if (mEngine != null) {
                    // Static wallpapers set requestUpdating before drawFrame(true). That sends
                    // drawFrame into updateWeather and resetAnimation, which load the new
                    // package's background, instead of drawing a frame with the old one.
                    if (Global.getStrCurrentPaperBackground().indexOf("animate") < 0) {
                        mEngine.requestUpdating = true;
                        mEngine.drawFrame(true);
                    } else {
                        mEngine.ondraw();
                    }
                }
            }
            // The else-if chain starts here, so at most one of the branches from here to the error
            // branch runs for a broadcast. The auto-update action queues an immediate request for
            // the current city code.
            if ("com.pellanex.goweather.autoupdate".equals(action)) {
                Global.loadSetting(context);
                if (GoWallpaperService.this.curCity != null) {
                    Message msg = updateHandler.obtainMessage();
                    msg.what = UPDATEWEATHERMSG;
                    msg.obj = GoWallpaperService.this.curCity.getCode();
                    updateHandler.sendMessage(msg);
                }
            } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                /****************** battery manage ***********************/
                if (Global.bSettingAutoCloseUpdate
                        && Global.bSettingAutoUpdate) {
                    int plugged = intent.getIntExtra("plugged", 0);
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,
                            0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE,
                            100);
                    // The charge is converted to a percentage. level 15 with scale 100 gives 15.
                    // With a threshold of 20, 15 <= 20 turns Global.bAutoCloseUpdate on. The
                    // notification is shown only when bLastAutoCloseUpdate was false, so it
                    // appears once per drop below the threshold.
                    int percent = level * 100 / scale;

                    if (percent <= Global.iSettingAutoCloseUpdateNum) {
                        if (!Global.bLastAutoCloseUpdate) {
                            Global.initNotificationMgr(GoWallpaperService.this);
                            if (Global.getNotificationMgr() != null) {
                                Global.showNotification();
                            }
                        }
                        Global.bAutoCloseUpdate = true;
                        Global.bLastAutoCloseUpdate = true;
                    } else {
                        Global.bAutoCloseUpdate = false;
                        Global.bLastAutoCloseUpdate = false;
                    }
                } else {
                    // With the feature or auto-update off, only bAutoCloseUpdate is cleared.
                    // bLastAutoCloseUpdate keeps its value.
                    Global.bAutoCloseUpdate = false;
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)
                    || action.equals("com.pellanex.goweather.UNCLEARMODE")) {
                // Screen off sets lock, which lets onWeatherUpdated show text under any style
                // other than "never". The unclear-mode action reaches the same redraw without
                // changing lock.
                if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    lock = true;
                    isOn = false;
                }
                if (mEngine != null) {
                    if (Global.getStrSettingTextDisplayStyle().equals("never")) {
                    } else {
                        // The animation restarts on the next update frame. requestUpdating is
                        // cleared so the drawFrame(true) below draws straight away instead of
                        // taking the reload path.
                        mEngine.requestResetAnim = true;
                        mEngine.requestUpdating = false;
                        if (curCity != null) {
                            onWeatherUpdated(curCity, false);
                        }
                        if (Global.getStrCurrentPaperBackground().indexOf(
                                "animate") < 0) {
                            mEngine.drawFrame(true);
                        } else {
                            mEngine.ondraw();
                        }
                    }
                }
            } else if (action.equals(Intent.ACTION_USER_PRESENT)
                    || action.equals("android.intent.action.ANSWER")
                    || action.equals("com.pellanex.goweather.CLEARMODE")
                    || action.equals(Intent.ACTION_SCREEN_ON)) {
                KeyguardManager kgm = (KeyguardManager) context
                        .getSystemService(KEYGUARD_SERVICE);
                // SCREEN_ON while the keyguard is still showing is ignored, so the text stays
                // visible on the lock screen until the user unlocks.
                if (action.equals(Intent.ACTION_SCREEN_ON)
                        && kgm.inKeyguardRestrictedInputMode()) {
                } else {
                    if (action.equals(Intent.ACTION_USER_PRESENT)
                            || action.equals("android.intent.action.ANSWER")) {
                        Global.loadSetting(context);
                        Global.changeWallpaperValueIfNoExist(context);
                    }
                    // With style "always", unlocking changes nothing. The clear-mode action, or
                    // any other style, blanks all five slots, clears lock and sets the global
                    // clear-mode flag before redrawing.
                    if (Global.getStrSettingTextDisplayStyle().equals("always")
                            && !action.equals("com.pellanex.goweather.CLEARMODE")) {

                    } else {
                        Global.bWallpaperClearMode = true;
                        lock = false;
                        updateText(CITY_NAME, "");
                        updateText(FEEL_LIKE, "");
                        updateText(HIGH_LOW, "");
                        updateText(BIG_HIGH_LOW, "");
                        updateText(BIG_WIND, "");
                        if (mEngine != null) {
                            mEngine.requestResetAnim = true;
                            mEngine.requestUpdating = false;
                            if (Global.getStrCurrentPaperBackground().indexOf(
                                    "animate") < 0) {
                                mEngine.drawFrame(true);
                            } else {
                                mEngine.ondraw();
                            }
                        }
                    }
                }
            } else if (action.equals("com.pellanex.goweather.forceexit")
                    || action.equals("com.pellanex.goweather.unforceexit")) {
                // Static wallpapers go through resetAnimation with requestUpdating set, so the
                // background and animation are rebuilt to reflect the force-exit state.
                // resetAnimation clears the flag again at its end.
                if (mEngine != null) {
                    if (Global.getStrCurrentPaperBackground().indexOf("animate") < 0) {
                        mEngine.requestUpdating = true;
                        mEngine.resetAnimation();
                    } else {
                        mEngine.ondraw();
                    }
                }
            } else if (action.equals("com.pellanex.weather.textpositionchanged")
                    || action.equals("com.pellanex.weather.textsizechanged")) {
                // updateWeather runs before the redraw so the text slots are refilled. drawText
                // reads the new position and size settings on every call.
                if (mEngine != null) {
                    mEngine.requestResetAnim = true;
                    mEngine.updateWeather();
                    if (Global.getStrCurrentPaperBackground().indexOf("animate") < 0) {
                        mEngine.drawFrame(true);
                    } else {
                        mEngine.ondraw();
                    }
                }
            } else if (action.equalsIgnoreCase("com.pellanex.goweather.nonetwork")
                    || action
                            .equalsIgnoreCase("com.pellanex.goweather.generalerror")) {
                // The reported city code is looked up in the global list, and cancel is called on
                // that entry. A code not found returns -1 and is ignored.
                String cityCode = intent
                        .getStringExtra("com.pellanex.goweather.citycode");
                int idex = Global.findCityInList(cityCode);
                if (idex != -1) {
                    Global.getCity(idex).cancel();
                }
            }

            // only city and wallpaper changes request a new update
            if (mEngine != null
                    && ("com.pellanex.goweather.updatedweather".equals(action)
                            || action.equals("com.pellanex.goweather.lanchange")
                            || action.equals("com.pellanex.goweather.wallpaperdefcity")
                            || "myLocationCityInfoIsChanged".equals(action)
                            || "com.pellanex.weather.wallpaperchanged".equals(action))) {
                // The flag is set after the branch has drawn, so the next drawFrame(true), usually
                // from the running WeatherDrawer, reloads city data.
                mEngine.requestUpdating = true;
            }
        }
    }

    /**
     * Per weather type: the AnimPlayer animation and bitmap ids, a background given either as a
     * resource id or as a file path, and the text colour. backgroundId stays -1 for path entries,
     * and resetAnimation reads it to choose between decodeResource and decodeFile.
     */
    private class WeatherData {

        public WeatherData(int[] anim, int[] bmp, int backgroundID, int textColor) {
            this.animId = anim;
            this.bmpId = bmp;
            this.backgroundId = backgroundID;
            this.textColor = textColor;
        }

        public WeatherData(int[] anim, int[] bmp, String sbgPath, int textColor) {
            this.animId = anim;
            this.bmpId = bmp;
            this.bgPath = sbgPath;
            this.textColor = textColor;
        }

        int[] animId;
        int[] bmpId;
        int backgroundId = -1;
        String bgPath = "";
        int textColor;
    }

    /**
     * Kept in portrait order by onCreate, then overwritten as reported by onSurfaceChanged and
     * onConfigurationChanged. Several methods query the display again when screenHeight is not
     * positive.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    float mOffset = 0;

    /**
     * Display density from the engine constructor. The value 240 selects the screenHeight/13 stop
     * height for the rising sun and moon. Any other density uses /12.
     */
    int densityDpi = 0;
    int lightIndex = 0;
    int lightSecond = 0;
    /**
     * Frame counter shared by drawSnow, getRandomDirect, drawSun and drawMoon. It is reset on type
     * changes and day/night flips, so the wind cycle and sun rotation start again from zero.
     */
    int drawSecond = 0;
    Random random = null;

    /**
     * Effect bitmaps for the animated wallpaper, loaded from the wallpaper package by makeRes and
     * freed by releaseRes. Each array's length matches its path array below, because makeRes
     * indexes both with the same loop.
     */
    Bitmap[] snowBmp = new Bitmap[5];
    Bitmap[] lightBmp = new Bitmap[2];
    Bitmap rainBmp = null;
    Bitmap[] rain2Bmp = new Bitmap[3];
    Bitmap[] cloudBmp = new Bitmap[3];
    Bitmap[] fogBmp = new Bitmap[3];
    Bitmap sunBmp = null;
    Bitmap sun2Bmp = null;
    Bitmap haloBmp = null;
    Bitmap moonBmp = null;

    /**
     * Particle slots for each effect, filled by the make*S methods and advanced each frame by the
     * draw* methods. The slots are null until makeRes seeds them for a weather type, so drawing a
     * type before its makeRes has run throws and triggers ondraw's retry.
     */
    DrawItem[] snowItem = new DrawItem[70];
    DrawItem[] cloudyItem = new DrawItem[6];
    DrawItem[] cloudy2Item = new DrawItem[12];
    DrawItem[] fogItem = new DrawItem[8];

    DrawItem[] rainItem = new DrawItem[6];
    DrawItem[] rain2Item = new DrawItem[30];

    DrawItem sunItem = new DrawItem();
    DrawItem moonItem = new DrawItem();
    DrawItem haloItem = new DrawItem();

    private int weatherDataId = -1;

    /**
     * Indexed by weather type 0 to 5, the same numbering as ondraw's switch. Only entry 1 carries
     * a resource background. The others hold path placeholders until resetAnimation rebuilds the
     * array with real file paths. Snow and fog use black text.
     */
    private WeatherData mWeatherData[] = {
            new WeatherData(AnimHelper.SUNANIM, AnimHelper.SUNBMP,
                    useWeatherPath[0], colorWhite),
            new WeatherData(AnimHelper.DUOYUNANIM, AnimHelper.DUOYUNBMP,
                    R.drawable.weather_bg_duoyun, colorWhite),
            new WeatherData(AnimHelper.YINTIANANIM, AnimHelper.YINTIANBMP,
                    useWeatherPath[1], colorWhite),
            new WeatherData(AnimHelper.XIAYUANIM, AnimHelper.XIAYUBMP,
                    useWeatherPath[2], colorWhite),
            new WeatherData(AnimHelper.XIAXUEANIM, AnimHelper.XIAXUEBMP,
                    useWeatherPath[3], colorBlack),
            new WeatherData(AnimHelper.FOGANIM, AnimHelper.FOGBMP,
                    useWeatherPath[4], colorBlack),
    };

    /**
     * Shared decode options. inPurgeable is set in the engine constructor, and makeRes turns
     * inScaled on only while it decodes effect bitmaps.
     */
    private BitmapFactory.Options mOptions = new BitmapFactory.Options();
    private AnimPlayer mAnimPlayer;
    private Matrix mMatrix = new Matrix();

    private boolean isOn = true;

    /**
     * Posts mDrawFrame. Every scheduling site removes pending callbacks first, so at most one
     * frame is queued at any time.
     */
    private final Handler mHandler = new Handler();

    /**
     * Default background decoded and scaled in the engine constructor, whose height is compared
     * with the screen height. It is recycled in onDestroy.
     */
    private Bitmap mBitmap = null;
    private boolean noBitmap = false;

    /**
     * True after the screen turns off, false after unlock in clear mode. Together with the display
     * style it decides whether text is shown.
     */
    boolean lock = false;

    boolean isDay = true;
    /**
     * The two start out different (true and false), so the first day/night check always counts as
     * a flip and forces a full resource load.
     */
    boolean lastIsDay = false;

    private String weatherPath = WeatherL.tootpath + "/goweather/";
    Intent service = null;

    /**
     * One engine per onCreateEngine call. It owns the surface, the timers and the text layout,
     * while the bitmaps and particles it draws live in the outer service.
     */
    class WeatherEngine extends Engine {
        private final Paint mPaint = new Paint();
        /**
         * Pixels scrolled per unit of wallpaper x offset, set to screenWidth in the constructor.
         * With a background twice the screen width, an offset of 0.5 at width 480 shifts the
         * background 240 pixels left.
         */
        private int spaceWidth = 120;
        Context friendcontext;
        private Paint mpaint;
        private float mCenterX;
        private float mCenterY;
        private float mOffset;
        private float mTouchX = -1;
        private float mTouchY = -1;
        /**
         * The single Runnable used for timed frames. Its update flag is passed to drawFrame in
         * static mode.
         */
        private WeatherDrawer mDrawFrame = new WeatherDrawer();
        /**
         * When true, drawFrame(true) reloads city data and the background instead of drawing.
         * resetAnimation also rebuilds the background when it is true and clears it at the end.
         */
        private boolean requestUpdating = false;
        int type = SUNNY;

        /**
         * Makes the next drawFrame(true) restart the AnimPlayer sequence, then clears itself.
         */
        private boolean requestResetAnim = true;

        private int textPaddingLeft = 16;
        private int textPaddingTop = 36;
        private TextPaint textPaint;

        private long mStartTime;
        private int animPaddingLeft;
        private int animPaddingTop;
        /**
         * Default sizes, replaced in the constructor by the five dimension resources. textHeight
         * then holds each size's font line height (bottom minus top).
         */
        private int[] textSize = {
                50, 26, 58, 42, 22
        };
        private int[] textHeight = new int[5];
        private int[] textSizeId = {
                R.dimen.textsize1, R.dimen.textsize2, R.dimen.textsize3,
                R.dimen.textsize4, R.dimen.textsize5
        };

        private Typeface boldType;

        /**
         * Order matters. Settings, the wallpaper choice and the city list must be loaded before
         * anything reads them. ini only runs when an animated wallpaper is installed. Sizes and
         * paints are set up before updateWeather runs last, because updateWeather can redraw
         * through onWeatherUpdated. curCity may still be null during the constructor.
         */
        WeatherEngine(Context context) {
            GoWallpaperService.this.mContext = context;
            Global.loadSetting(context);
            Global.changeWallpaperValueIfNoExist(context);
            Global.loadCityList(GoWallpaperService.this);
            if (Global.isUseAnimateWallpaper()
                    && Global.isWallpaperAnimateExist(context,
                            Global.getStrCurrentPaperBackground())) {
                ini(context);
            }
            DisplayMetrics ds = new DisplayMetrics();
            wmg.getDefaultDisplay().getMetrics(ds);
            densityDpi = ds.densityDpi;
            mOptions.inPurgeable = true;

            int tType = 0;
            if (curCity != null) {
                if (curCity.getCityType() == 7
                        && curCity.getNow().getDesp().equals("n/a")) {
                    if (curCity.getForecastInfoCount() > 0) {
                        tType = curCity.getForecastInfo(0).getType();
                    }
                } else {
                    tType = curCity.getNow().getType();
                }
            }
            // mBitmap is only decoded when no earlier engine left one, so later engines reuse and
            // rescale the same bitmap.
            if (mBitmap == null) {
                mBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.weather_bg_duoyun, mOptions);
            }

            mAnimPlayer = new AnimPlayer(context);

            if (Global.getStrCurrentPaperBackground().indexOf("animate") >= 0
                    || Global.getStrCurrentPaperBackground().equals(
                            "com.pellanex.goweather.livewallpaper_1")) {
                if (Global.isApkExist(GoWallpaperService.this,
                        Global.getStrCurrentPaperBackground())) {

                    if (curCity != null && curCity.getNow() != null) {
                        isDay = Util.isDayTime(curCity);
                    } else {
                        isDay = Util.isDayTime();
                    }

                } else {
                    isDay = true;
                }
                if (isDay != lastIsDay) {
                    mustInit = true;
                    drawSecond = 0;
                    lastIsDay = isDay;
                }
            }

            // A bitmap whose height differs from the screen is scaled to 2*screenWidth by
            // screenHeight. At 480x800 that is 960x800. requestUpdating then makes resetAnimation
            // load the real weather background.
            if (mBitmap.getHeight() != screenHeight) {
                if (screenHeight <= 0) {
                    wmg = (WindowManager) getSystemService(WINDOW_SERVICE);
                    screenWidth = wmg.getDefaultDisplay().getWidth();
                    screenHeight = wmg.getDefaultDisplay().getHeight();
                }

                mBitmap = Bitmap.createScaledBitmap(mBitmap, 2 * screenWidth,
                        screenHeight, false);
                requestUpdating = true;
                resetAnimation();
            }
            spaceWidth = screenWidth;

            // The canvas is created only once. Any exception leaves mCanvas unset, and
            // resetAnimation's own try blocks absorb the later draws into it.
            try {
                if (mCanvas == null) {
                    mCanvas = new Canvas(bgBmp);
                    mCanvas.drawBitmap(bgBmp, 0, 0, null);
                }
            } catch (Exception e) {
            }

            final Paint mPaint = this.mPaint;
            mPaint.setColor(colorWhite);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(2f);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStyle(Paint.Style.STROKE);

            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);

            Paint.FontMetricsInt metrics = new Paint.FontMetricsInt();
            Resources res = getResources();
            textPaddingLeft = res
                    .getDimensionPixelOffset(R.dimen.padding_left);
            textPaddingTop = res.getDimensionPixelOffset(R.dimen.padding_top);
            animPaddingLeft = res
                    .getDimensionPixelOffset(R.dimen.anim_padding_left);
            animPaddingTop = res
                    .getDimensionPixelOffset(R.dimen.anim_padding_top);
            // Converts each dimension resource to pixels and measures its line height with that
            // size set, so drawText can step down by real line heights.
            for (int i = 0; i < textSize.length; i++) {
                textSize[i] = res.getDimensionPixelSize(textSizeId[i]);
                textPaint.setTextSize(textSize[i]);
                textPaint.getFontMetricsInt(metrics);
                textHeight[i] = metrics.bottom - metrics.top;
            }
            boldType = Typeface.DEFAULT_BOLD;
            mStartTime = SystemClock.elapsedRealtime();

            Global.loadCityList(context);
            updateWeather();
        }

        /**
         * Reloads the wallpaper city and refreshes the text. A normal city takes name, code and
         * type from the stored name/code/type triple, where the type must parse as an integer. The
         * location city (index 100) uses its own file and the locale type. The file is read again
         * when there is no current city, when the code changed, or for the location city. A
         * missing file leaves curCity as it was. Finally it requests an immediate update from
         * updateHandler, except when the city is invalid.
         */
        private void updateWeather() {
            requestUpdating = false;
            String[] aa = null;
            if (Global.getICurWallpaperCity(GoWallpaperService.this) != 100) {
                aa = Global
                        .getWallpaperCityNameCode(GoWallpaperService.this
                                .getApplicationContext());
            }
            // With no stored wallpaper city for a non-location wallpaper, the city is cleared and
            // onWeatherUpdated shows the no-city text.
            if (aa == null
                    && Global.getICurWallpaperCity(GoWallpaperService.this) != 100) {
                curCity = null;
                onWeatherUpdated(curCity, false);
            } else {
                String code;
                String name;
                int type;
                boolean exist;

                if (Global.getICurWallpaperCity(GoWallpaperService.this) != 100) {
                    name = aa[0];
                    code = aa[1];
                    type = Integer.parseInt(aa[2]);
                } else {
                    name = "";
                    code = "";
                    type = Global.isChineseLocale(GoWallpaperService.this) ? 1
                            : 2;
                }

                long lastUpdate = 0;

                if (curCity == null
                        || (!(curCity.getCode().equals(code)) || Global
                                .getICurWallpaperCity(GoWallpaperService.this) == 100)) {
                    String filePathString = strPrivateDir
                            + (Global
                                    .getICurWallpaperCity(GoWallpaperService.this) == 100 ? Global
                                    .getLctFileNameStr(GoWallpaperService.this)
                                    : code) + ".dat";
                    File file = new File(filePathString);
                    exist = file.exists();
                    if (exist) {
                        curCity = City.deserialize(filePathString,
                                type, GoWallpaperService.this);
                        if (Global
                                .getICurWallpaperCity(GoWallpaperService.this) == 100
                                && null != curCity) {
                            curCity.setMyLocationCity(true);
                        }
                        lastUpdate = file.lastModified();
                        if (curCity == null) {
                            curCity = new City(name, code, type, GoWallpaperService.this);
                        }
                    }
                }

                long now = System.currentTimeMillis();
                long requestDuration = now - lastUpdate;

                // Slot 0 follows the same rule as onWeatherUpdated: the name shows for style
                // "always", or when lock is set and the style is not "never". Otherwise it is
                // blank.
                if ((!(Global.getStrSettingTextDisplayStyle().equals("never")) && lock == true)
                        || Global.getStrSettingTextDisplayStyle().equals(
                                "always")) {
                    if (curCity != null) {
                        TEMPINFO[0] = curCity.getName();
                    } else {
                        TEMPINFO[0] = "";
                    }
                } else {
                    TEMPINFO[0] = "";
                }

                if (curCity != null && !curCity.isValid()) {
                    // The ")" check stops repeated calls from adding the updating note again.
                    // "Paris" becomes "Paris(updating)" once and stays that way.
                    if (!TEMPINFO[0].endsWith(")")) {
                        TEMPINFO[0] += "(" + strUpdating + ")";
                    }
                    if (curCity != null) {
                        // Passing true means a city that already has forecasts is not read again
                        // from disk. Only requestUpdating is set.
                        onWeatherUpdated(curCity, true);
                    }
                    return;
                } else {
                    if (curCity != null) {
                        onWeatherUpdated(curCity, true);
                    }
                }
            }
            // Ask for a weather update of the current city.
            if (Global.bSettingAutoUpdate && curCity != null) {
                updateHandler.removeMessages(UPDATEWEATHERMSG);
                Message msg = updateHandler.obtainMessage();
                msg.what = UPDATEWEATHERMSG;
                msg.obj = curCity.getCode();
                updateHandler.sendMessage(msg);
            }
        }

        /**
         * Draws one static frame: the background shifted by the wallpaper offset, the AnimPlayer
         * sprites at the animation padding, then the text with no translation. It schedules
         * nothing. The animated path is handed to ondraw.
         */
        private void requestRedraw() {
            Canvas c = null;
            if (Global.getStrCurrentPaperBackground().indexOf("animate") < 0) {
                final SurfaceHolder holder = getSurfaceHolder();
                try {
                    c = holder.lockCanvas();
                    if (c != null) {
                        c.save();
                        c.translate(-mOffset * spaceWidth, 0);
                        drawBg(c);
                        c.restore();
                        c.save();
                        c.translate(animPaddingLeft, animPaddingTop);
                        drawAnim(c, null);
                        c.restore();
                        drawText(c);
                    }
                } finally {
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }
            } else {
                ondraw();
            }
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // Touch events are needed so onTouchEvent can restart the animation on finger up.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Removes any queued frame so the runnable cannot draw after the engine is gone.
            mHandler.removeCallbacks(mDrawFrame);
        }

        /**
         * Static wallpapers refresh the text and go through drawFrame(true). Animated ones lock
         * the canvas, pick the weather type (type 7 cities without a current description use the
         * first forecast day), and reload resources when the type changed or mustInit is set. Then
         * they draw the background, the effect for the type and the text. While visible, the next
         * frame is posted after 40 ms, about 25 frames per second.
         */
        private void ondraw() {
            Canvas c = null;
            if (Global.getStrCurrentPaperBackground().indexOf("animate") < 0) {
                onWeatherUpdated(curCity, false);
                mEngine.drawFrame(true);
            } else {
                final SurfaceHolder holder = getSurfaceHolder();
                try {
                    c = holder.lockCanvas();
                    if (c != null) {
                        int tType = 0;
                        if (curCity != null && curCity.getNow() != null) {
                            if (curCity.getCityType() == 7
                                    && curCity.getNow().getDesp().equals("n/a")) {
                                if (curCity.getForecastInfoCount() > 0) {
                                    tType = curCity.getForecastInfo(0)
                                            .getType();
                                }
                            } else {
                                tType = curCity.getNow().getType();
                            }
                        }
                        if (lastType != tType) {
                            mustInit = true;
                            lastType = tType;
                            mustInitBack = true;
                            drawSecond = 0;
                        }
                        if (mustInit) {
                            // A failed reload is tried once more in the same order: release first
                            // so that makeRes and initBackground start from null bitmaps. A second
                            // failure is swallowed and drawing continues with whatever loaded.
                            try {
                                releaseRes(tType);
                                releaseBackground();
                                makeRes(tType);
                                initBackground(tType);
                            } catch (Exception e) {
                                try {
                                    releaseRes(tType);
                                    releaseBackground();
                                    makeRes(tType);
                                    initBackground(tType);
                                } catch (Exception e2) {
                                }
                            }
                        }
                        if (bmptmp == null) {
                            initBackground(tType);
                            // Returning here still runs the finally block, so the locked canvas is
                            // posted. No next frame is scheduled, and the next external trigger
                            // tries again.
                            if (bmptmp == null) {
                                return;
                            }
                        }
                        c.save();// for background
                        // Clears the surface before the background is drawn, so transparent areas
                        // of the background do not show the previous frame.
                        c.drawColor(0, PorterDuff.Mode.CLEAR);
                        c.translate(-mOffset * spaceWidth, 0);
                        c.drawBitmap(bmptmp, 0, 0, null);
                        c.restore();// for background

                        c.save();// for anim
                        // Types 0 to 5 map to sun or moon, sun or moon with clouds, two cloud
                        // layers, rain with clouds and lightning, snow, and fog. Any other type
                        // draws no effect. Each case reloads once through makeRes if its draw
                        // throws.
                        switch (tType) {
                        case 0:
                            try {
                                if (isDay) {
                                    drawSun(c, mOffset, true);
                                } else {
                                    drawMoon(c);
                                }
                            } catch (Exception e) {
                                mustInit = true;
                                makeRes(tType);
                                try {
                                    if (isDay) {
                                        drawSun(c, mOffset, true);
                                    } else {
                                        drawMoon(c);
                                    }
                                } catch (Exception e2) {
                                }
                            }
                            break;
                        case 1:
                            try {
                                if (isDay) {
                                    drawSun(c, mOffset, false);
                                } else {
                                    drawMoon(c);
                                }
                                drawCloud(c);
                            } catch (Exception e) {
                                mustInit = true;
                                makeRes(tType);
                                try {
                                    if (isDay) {
                                        drawSun(c, mOffset, false);
                                    } else {
                                        drawMoon(c);
                                    }
                                    drawCloud(c);
                                } catch (Exception e2) {
                                }
                            }
                            break;
                        case 2:
                            try {
                                drawCloud2(c);
                            } catch (Exception e) {
                                mustInit = true;
                                makeRes(tType);
                                try {
                                    drawCloud2(c);
                                } catch (Exception e2) {
                                }
                            }
                            break;
                        case 3:
                            try {
                                drawRain(c);
                            } catch (Exception e) {
                                mustInit = true;
                                makeRes(tType);
                                try {
                                    drawRain(c);
                                } catch (Exception e2) {
                                }
                            }
                            break;
                        case 4:
                            try {
                                drawSnow(c);
                            } catch (Exception e) {
                                mustInit = true;
                                makeRes(tType);
                                try {
                                    drawSnow(c);
                                } catch (Exception e2) {
                                }
                            }
                            break;
                        case 5:
                            try {
                                drawFog(c);
                            } catch (Exception e) {
                                mustInit = true;
                                makeRes(tType);
                                try {
                                    drawFog(c);
                                } catch (Exception e2) {
                                }
                            }
                            break;
                        }
                        c.restore();// for anim

                        drawText(c);
                    }

                } finally {
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }

                mHandler.removeCallbacks(mDrawFrame);
                if (mVisible) {
                    // A name starting with "animate" passes the outer test (index 0) but not this
                    // one (> 0). It gets a static-style redraw instead of the 40 ms timer.
                    if (Global.getStrCurrentPaperBackground().indexOf("animate") > 0) {
                        mDrawFrame.setUpdate(true);
                        mHandler.postDelayed(mDrawFrame, 40);
                    } else {
                        mEngine.requestResetAnim = true;
                        mEngine.requestUpdating = false;
                        onWeatherUpdated(curCity, false);
                        mEngine.drawFrame(true);
                    }
                }
            }
        }

        /**
         * Records the display metrics into the static width and height, builds the fill paint and
         * creates the Random that every make* method needs. Exceptions are swallowed, so random
         * may stay null. makeRes creates one in that case.
         */
        private void ini(Context context) {
            try {
                DisplayMetrics ds = context.getResources().getDisplayMetrics();
                diswidth = ds.widthPixels;
                disheight = ds.heightPixels;
                mpaint = new Paint();
                mpaint.setColor(colorWhite);
                mpaint.setAntiAlias(true);
                mpaint.setStrokeWidth(2f);
                mpaint.setStrokeCap(Paint.Cap.ROUND);
                mpaint.setStyle(Paint.Style.FILL);

                random = new Random();
            } catch (Exception e) {
            }
        }

        /**
         * Shows frame lines only at page boundaries. With 5 pages the step is 0.25, so step is 25.
         * At offset 0.5, numx is 50 and 50 % 25 is 0, so a full update is posted after 3000 ms
         * (static) or drawn now. At 0.37, 37 % 25 is 12, so only a quick drawFrame(false) runs. A
         * zero step, or offset 0, is forced to count as a boundary.
         */
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep, int xPixelOffset,
                int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                    xPixelOffset, yPixelOffset);
            mOffset = xOffset;
            int numx = (int) (xOffset * 100);
            int step = (int) (xOffsetStep * 100);
            if (step == 0) {
                step = 1;
            } else if (numx == 0) {
                step = 1;
                numx = 1;
            }
            if (numx % step == 0) {
                mHandler.removeCallbacks(mDrawFrame);
                requestResetAnim = true;
                mDrawFrame.setUpdate(true);
                if (Global.getStrCurrentPaperBackground().indexOf("animate") < 0) {
                    mHandler.postDelayed(mDrawFrame, 3000);
                } else {
                    ondraw();
                }
            } else {
                if (Global.getStrCurrentPaperBackground().indexOf("animate") < 0) {
                    // drawFrame(false) also removes any pending frame, so scrolling between pages
                    // stops the static animation until the next boundary or touch.
                    drawFrame(false);
                } else {
                    ondraw();
                }
            }
        }

        /**
         * Hidden wallpapers remove their pending frame so nothing draws offscreen. On becoming
         * visible, static ones rebuild through resetAnimation, and animated ones run the drawer at
         * once, which restarts the 40 ms loop.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            if (visible) {
                if (Global.getStrCurrentPaperBackground().indexOf("animate") < 0) {
                    resetAnimation();
                } else {
                    mDrawFrame.run();
                }
            } else {
                mHandler.removeCallbacks(mDrawFrame);
            }
        }

        /**
         * A change in width means a rotation or a new surface. The new size is stored as reported,
         * resources for the old size are freed or flagged for reload, and requestUpdating makes
         * the next update rebuild the background at the new dimensions.
         */
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            if (screenWidth != width) {
                screenWidth = width;
                screenHeight = height;
                if (Global.getStrCurrentPaperBackground() == null) {
                    Global.changeWallpaperValueIfNoExist(GoWallpaperService.this);
                }
                if (Global.getStrCurrentPaperBackground().indexOf("animate") > 0
                        && mEngine != null) {
                    mustInit = true;
                    mustInitBack = true;
                    releaseRes();
                    mEngine.ini(GoWallpaperService.this);
                } else {
                    releaseRes();
                    resetAnimation();
                }
                requestUpdating = true;
            }
            mCenterX = width / 2.0f;
            mCenterY = height / 2.0f;

            requestResetAnim = true;
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);

        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Cancels the frame loop before the surface goes away, so a queued frame cannot lock a
            // destroyed surface.
            mHandler.removeCallbacks(mDrawFrame);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Only finger up counts. Static wallpapers restart their animation after 1000 ms,
            // animated ones draw at once.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mHandler.removeCallbacks(mDrawFrame);
                requestResetAnim = true;
                mDrawFrame.setUpdate(true);
                if (Global.getStrCurrentPaperBackground().indexOf("animate") < 0) {
                    mHandler.postDelayed(mDrawFrame, 1000);
                } else {
                    ondraw();
                }
            }
            super.onTouchEvent(event);
        }

        /**
         * With isUpdate and requestUpdating both true it only reloads city data and the
         * background. resetAnimation redraws through requestRedraw. Otherwise it draws one frame
         * and, while visible, still animating and in update mode, posts the next one so frames
         * land about 33 ms apart. A frame taking 12 ms waits 21 ms, and one taking 40 ms waits 0.
         * drawFrame(false) draws once and cancels any pending frame.
         */
        void drawFrame(boolean isUpdate) {
            Canvas c = null;
            if (isUpdate && requestUpdating) {
                Global.loadSetting(GoWallpaperService.this);
                Global.loadCityList(GoWallpaperService.this);
                mEngine.updateWeather();
                resetAnimation();
            } else {
                final long startTime = System.currentTimeMillis();
                final SurfaceHolder holder = getSurfaceHolder();
                boolean continueAnimation = true;
                try {
                    c = holder.lockCanvas();
                    if (c != null) {

                        c.save();
                        c.translate(-mOffset * spaceWidth, 0);
                        drawBg(c);
                        c.restore();

                        if (requestResetAnim && isUpdate) {
                            mAnimPlayer.restartAnimation();
                            requestResetAnim = false;
                        }

                        c.save();
                        c.translate(animPaddingLeft, animPaddingTop);
                        continueAnimation = drawAnim(c, null);
                        c.restore();

                        drawText(c);
                    }
                } finally {
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }

                mHandler.removeCallbacks(mDrawFrame);

                if (mVisible && continueAnimation && isUpdate) {
                    final long stopTime = System.currentTimeMillis();
                    final long dt = stopTime - startTime;
                    final long nextFrameDelay = 0;
                    boolean update = isUpdate;
                    mDrawFrame.setUpdate(update);
                    final long delay = nextFrameDelay
                            + (dt < 33 ? 33 - dt : 0); // try to be smooth
                    mHandler.postDelayed(mDrawFrame, delay);
                }
            }
        }

        /**
         * Static wallpapers draw bgBmp, which must already be loaded. For animated ones it hands
         * over to ondraw.
         */
        void drawBg(Canvas c) {
            if (Global.getStrCurrentPaperBackground().indexOf("animate") < 0) {
                c.drawBitmap(bgBmp, 0, 0, null);
            } else {
                ondraw();
            }
        }

        void drawWBg(Canvas c, Bitmap Bmp) {
            c.drawBitmap(Bmp, 0, 0, null);
        }

        /**
         * Returns AnimPlayer's result, which drawFrame uses to decide whether to schedule another
         * frame.
         */
        boolean drawAnim(Canvas c, Paint paint) {
            return mAnimPlayer.draw(c, paint);
        }

        /**
         * Lays out slots 0, 1, 3 and 4 down the screen, from a top start or from two thirds of the
         * height for the "bottom" position. Sizes use scale 2 minus three quarters for large text:
         * a base of 50 gives 50 when small and 100 - 37 = 63 when large. The city name is
         * right-aligned. Each line is cut to fit the width.
         */
        void drawText(Canvas c) {

            final int margin = (int) GoWallpaperService.this.mContext.getResources().getDimension(
                    R.dimen.value_25);

            final int smallMargin = (int) GoWallpaperService.this.mContext.getResources().getDimension(
                    R.dimen.value_10);

            final int bigMargin = (int) GoWallpaperService.this.mContext.getResources().getDimension(
                    R.dimen.value_20);

            if (screenHeight <= 0) {
                wmg = (WindowManager) getSystemService(WINDOW_SERVICE);
                screenWidth = wmg.getDefaultDisplay().getWidth();
                screenHeight = wmg.getDefaultDisplay().getHeight();
            }

            int bottomMarginLeft = 0;
            int bottomMarginTop = 0;
            if (screenWidth > screenHeight) {
                bottomMarginTop = Global.getStrSettingTextDisplaySize().equals(
                        "small")
                        || Global.getStrSettingTextDisplayPosition().equals(
                                "bottom") ? bigMargin : smallMargin;
                bottomMarginLeft = margin * 2;
            } else {
                bottomMarginTop = Global.getStrSettingTextDisplaySize().equals(
                        "small")
                        || Global.getStrSettingTextDisplayPosition().equals(
                                "bottom") ? smallMargin : 0;
            }
            int color = colorWhite;

            // The per-type text colour applies only to livewallpaper_1, an empty wallpaper name or
            // an animated package. All other backgrounds use white. The weather type indexes
            // mWeatherData, so it must be 0 to 5.
            if (curCity != null && curCity.getNow() != null
                    && (Global.getStrCurrentPaperBackground().equals(
                            "com.pellanex.goweather.livewallpaper_1")
                            || Global.getStrCurrentPaperBackground().equals("") || Global
                            .isAnimateWallpaperPKG(Global
                                    .getStrCurrentPaperBackground()))) {
                if (curCity.getCityType() != 7) {
                    color = mWeatherData[curCity.getNow().getType()].textColor;
                    textPaint.setColor(color);
                } else {
                    if (curCity.getForecastInfoCount() > 0) {
                        color = mWeatherData[curCity.getForecastInfo(0)
                                .getType()].textColor;
                        textPaint.setColor(color);
                    } else {
                        color = mWeatherData[curCity.getNow().getType()].textColor;
                        textPaint.setColor(color);
                    }
                }
            } else {
                color = colorWhite;
                textPaint.setColor(colorWhite);
            }

            // Night backgrounds always get white text, overriding the per-type colour, because the
            // dark-text types (snow, fog) would otherwise be hard to read.
            if (!isDay) {
                color = colorWhite;
                textPaint.setColor(colorWhite);
            }

            if (color == colorWhite) {
                textPaint.setShadowLayer(1, 0, 1, 0xf0000000);
            } else {
                textPaint.setShadowLayer(1, 0, 1, 0xf0ffffff);
            }

            String[] TEMPINFO = GoWallpaperService.this.TEMPINFO;

            int scale = Global.getStrSettingTextDisplaySize().equals("small") ? 1
                    : 2;

            c.save();

            c.translate(textPaddingLeft, textPaddingTop);

            // For the "bottom" position at 480x800, the first baseline starts at 533 minus
            // bottomMarginTop. Otherwise it starts at 5. One scaled line height is added, less a
            // large-text adjustment that also subtracts the margins.
            int height = (Global.getStrSettingTextDisplayPosition().equals(
                    "bottom") ? screenHeight * 2 / 3 - bottomMarginTop : 5);
            height += textHeight[0] * scale
                    - (Global.getStrSettingTextDisplaySize().equals("small") ? 0
                            : textHeight[0] * 3 / 4
                                    + (screenWidth < screenHeight ? bottomMarginTop
                                            + smallMargin : bottomMarginTop));

            textPaint.setTextSize(textSize[0]
                    * scale
                    - (Global.getStrSettingTextDisplaySize().equals("small") ? 0
                            : textSize[0] * 3 / 4));

            textPaint.setTextAlign(Paint.Align.LEFT);

            float cityNameMeasureWidth = 0;
            int k = 0;
            // Adds up character widths until they reach the space left of the right margin. The
            // index where it stops is the cut point.
            for (k = 0; k < TEMPINFO[0].length(); k++) {
                String s = "" + TEMPINFO[0].charAt(k);
                cityNameMeasureWidth += textPaint.measureText(s);
                if (cityNameMeasureWidth >= screenWidth - margin
                        - bottomMarginLeft) {
                    break;
                }
            }
            // the whole text fits, so it is not shortened
            if (k >= TEMPINFO[0].length()) {
                k = 0;
            }

            // When the text overflows at index k above 3, the first k-3 characters are kept and
            // "..." is added, so a 20-character name that overflows at 15 shows 12 characters plus
            // "...". Overflow at k of 3 or less draws the whole text.
            String cityName = TEMPINFO[0].substring(0, k > 3 ? k - 3
                    : TEMPINFO[0].length())
                    + (k > 3 ? "..." : "");

            textPaint.setTypeface(Typeface.DEFAULT);
            c.drawText(
                    cityName,
                    screenWidth - margin - textPaint.measureText(cityName)
                            - bottomMarginLeft, height, textPaint);

            textPaint.setTextAlign(Paint.Align.LEFT);
            height += textHeight[3]
                    * scale
                    - (Global.getStrSettingTextDisplaySize().equals("small") ? 0
                            : textHeight[3] * 3 / 4);

            textPaint.setTypeface(boldType);
            textPaint.setTextSize(textSize[3]
                    * scale
                    - (Global.getStrSettingTextDisplaySize().equals("small") ? 0
                            : textSize[3] * 3 / 4));

            float highLowMeasureWidth = 0;
            // The left-aligned lines reserve margin minus smallMargin on the right, instead of the
            // city name's full margin.
            int y = margin - smallMargin;
            int j = 0;
            for (j = 0; j < TEMPINFO[1].length(); j++) {
                String s = "" + TEMPINFO[1].charAt(j);
                highLowMeasureWidth += textPaint.measureText(s);
                if (highLowMeasureWidth >= screenWidth - y - bottomMarginLeft) {
                    break;
                }
            }
            if (j >= TEMPINFO[1].length()) {
                j = 0;
            }
            String highLow = TEMPINFO[1].substring(0, j > 3 ? j - 3
                    : TEMPINFO[1].length())
                    + (j > 3 ? "..." : "");

            c.drawText(highLow, 0, height, textPaint);

            height += textHeight[4]
                    * scale
                    - (Global.getStrSettingTextDisplaySize().equals("small") ? 0
                            : textHeight[4] * 3 / 4);

            // The branches differ only in the line step. The small branch steps a full
            // textHeight[4], while the large one steps the scaled height less three quarters. In
            // the small branch the size expression's adjustment is always 0.
            if (Global.getStrSettingTextDisplaySize().equals("small")) {

                textPaint.setTypeface(Typeface.DEFAULT);

                textPaint.setTextSize(textSize[4]
                        * scale
                        - (Global.getStrSettingTextDisplaySize().equals("small") ? 0
                                : textSize[4] * 3 / 4));
                c.drawText(TEMPINFO[3], 0, height, textPaint);
                height += textHeight[4] * scale;

                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setTextSize(textSize[4]
                        * scale
                        - (Global.getStrSettingTextDisplaySize().equals("small") ? 0
                                : textSize[4] * 3 / 4));

                float totalWidth = 0;
                int x = 0;
                for (x = 0; x < TEMPINFO[4].length(); x++) {
                    String s = "" + TEMPINFO[4].charAt(x);
                    totalWidth += textPaint.measureText(s);
                    if (totalWidth >= screenWidth - y - bottomMarginLeft) {
                        break;
                    }
                }
                if (x >= TEMPINFO[4].length()) {
                    x = 0;
                }
                String s = TEMPINFO[4].substring(0, x > 3 ? x - 3
                        : TEMPINFO[4].length())
                        + (x > 3 ? "..." : "");
                c.drawText(s, 0, height, textPaint);

            } else {
                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setTextSize(textSize[4]
                        * scale
                        - (Global.getStrSettingTextDisplaySize().equals("small") ? 0
                                : textSize[4] * 3 / 4));
                c.drawText(TEMPINFO[3], 0, height, textPaint);
                height += textHeight[4]
                        * scale
                        - textHeight[4]
                        * 3
                        / 4;

                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setTextSize(textSize[4]
                        * scale
                        - (Global.getStrSettingTextDisplaySize().equals("small") ? 0
                                : textSize[4] * 3 / 4));

                float totalWidth = 0;
                int x = 0;
                for (x = 0; x < TEMPINFO[4].length(); x++) {
                    String s = "" + TEMPINFO[4].charAt(x);
                    totalWidth += textPaint.measureText(s);
                    if (totalWidth >= screenWidth - y - bottomMarginLeft) {
                        break;
                    }
                }
                if (x >= TEMPINFO[4].length()) {
                    x = 0;
                }
                String s = TEMPINFO[4].substring(0, x > 3 ? x - 3
                        : TEMPINFO[4].length())
                        + (x > 3 ? "..." : "");
                c.drawText(s, 0, height, textPaint);
            }

            c.restore();
        }

        /**
         * Weather type last given to AnimPlayer. Comparing the current type with it lets
         * resetAnimation skip the background reload when nothing changed.
         */
        private int lastAnimIndex = -1;
        private String lastCityCode = "";

        /**
         * Rebuilds the static background and AnimPlayer sprites when requested or when the weather
         * type changed. It always redraws and clears requestUpdating at the end. The background
         * comes, in order, from downloaded files for livewallpaper_1, from the wallpaper package's
         * day or night asset, from Global.getWallpaperPath, and finally from the built-in cloudy
         * resource. It is then scaled to twice the screen width.
         */
        private void resetAnimation() {
            if (screenHeight <= 0) {
                screenWidth = wmg.getDefaultDisplay().getWidth();
                screenHeight = wmg.getDefaultDisplay().getHeight();
            }
            if (requestUpdating
                    || (curCity != null
                            && curCity.getNow() != null && (!curCity.getCode()
                            .equals(lastCityCode) || curCity.getNow()
                            .getType() != lastAnimIndex))) {

                int descId = 0;
                if (curCity != null && curCity.getNow() != null) {
                    if (curCity.getCityType() == 7
                            && curCity.getNow().getDesp().equals("n/a")) {
                        if (curCity.getForecastInfoCount() > 0) {
                            descId = curCity.getForecastInfo(0).getType();
                        }
                    } else {
                        descId = curCity.getNow().getType();
                    }
                }

                // The old background is recycled before a new one is decoded, so two full-size
                // backgrounds are never held at once.
                if (!(bgBmp == null || bgBmp.isRecycled())) {
                    bgBmp.recycle();
                }

                log(descId
                        + "resetAnimation, cur type = aa"
                        + Global.getStrCurrentPaperBackground());

                noBitmap = false;
                if (mWeatherData[descId].backgroundId != -1
                        && descId != 1) {
                    bgBmp = BitmapFactory.decodeResource(getResources(),
                            mWeatherData[descId].backgroundId, mOptions);

                } else {

                    File rainfile = new File(mWeatherWPath[2]);
                    File rainfile2 = new File(mWeatherWPath2[2]);
                    InputStream inputS = null;
                    String path = null;
                    if (Global.getStrCurrentPaperBackground()
                            .equalsIgnoreCase(
                                    "com.pellanex.goweather.livewallpaper_1")
                            && (rainfile.exists() || rainfile2.exists())) {
                        if (rainfile.exists() || rainfile2.exists()) {
                            if (useWeatherPath[0].length() < 8) { // still the placeholder paths
                                // The external-storage set is preferred when its rain file exists,
                                // otherwise the private-directory set is used. mWeatherData is
                                // rebuilt with the real paths, because its entries captured the
                                // placeholder strings when they were built.
                                useWeatherPath = rainfile.exists() ? mWeatherWPath
                                        : mWeatherWPath2;
                                mWeatherData = new WeatherData[] {
                                        new WeatherData(AnimHelper.SUNANIM,
                                                AnimHelper.SUNBMP,
                                                useWeatherPath[0], colorWhite),
                                        new WeatherData(AnimHelper.DUOYUNANIM,
                                                AnimHelper.DUOYUNBMP,
                                                R.drawable.weather_bg_duoyun,
                                                colorWhite),
                                        new WeatherData(AnimHelper.YINTIANANIM,
                                                AnimHelper.YINTIANBMP,
                                                useWeatherPath[1], colorWhite),
                                        new WeatherData(AnimHelper.XIAYUANIM,
                                                AnimHelper.XIAYUBMP,
                                                useWeatherPath[2], colorWhite),
                                        new WeatherData(AnimHelper.XIAXUEANIM,
                                                AnimHelper.XIAXUEBMP,
                                                useWeatherPath[3], colorBlack),
                                        new WeatherData(AnimHelper.FOGANIM,
                                                AnimHelper.FOGBMP,
                                                useWeatherPath[4], colorBlack),
                                };
                            }
                            if (descId == 1) {
                                bgBmp = BitmapFactory.decodeResource(
                                        getResources(),
                                        R.drawable.weather_bg_duoyun);
                            } else {
                                bgBmp = BitmapFactory
                                        .decodeFile(mWeatherData[descId].bgPath);
                            }
                        } else {
                            bgBmp = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.weather_bg_duoyun);
                        }
                    } else {
                        try {
                            // createPackageContext with CONTEXT_IGNORE_SECURITY gives access to
                            // the assets of the installed wallpaper package. If the package or
                            // asset is missing, it throws and the catch falls back to a file path
                            // from Global.
                            friendcontext = GoWallpaperService.this.createPackageContext(
                                    Global.getStrCurrentPaperBackground(),
                                    Context.CONTEXT_IGNORE_SECURITY);

                            final AssetManager am = friendcontext.getAssets();
                            if (isDay) {
                                inputS = am
                                        .open(mWeatherApkDayPath[descId]);
                            } else {
                                inputS = am
                                        .open(mWeatherApkNightPath[descId]);
                            }
                        } catch (Exception e) {
                            log("=========" + Global.getStrCurrentPaperBackground());
                            path = Global.getWallpaperPath(GoWallpaperService.this,
                                    Global.getStrCurrentPaperBackground(),
                                    descId);
                        }
                        log("=========" + path);
                        if (inputS != null) {
                            // The stream is closed after decoding, and a close failure is ignored
                            // because the bitmap is already decoded.
                            bgBmp = BitmapFactory.decodeStream(inputS);
                            try {
                                inputS.close();
                            } catch (Exception e) {
                            }
                        } else if (path != null) {
                            bgBmp = BitmapFactory.decodeFile(path);
                        } else {
                            bgBmp = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.weather_bg_duoyun);
                        }
                    }
                }
                if (bgBmp != null) {
                    if (screenHeight <= 0) {
                        wmg = (WindowManager) getSystemService(WINDOW_SERVICE);
                        screenWidth = wmg.getDefaultDisplay().getWidth();
                        screenHeight = wmg.getDefaultDisplay().getHeight();
                    }
                    // Scaling to 2*screenWidth gives the offset translation one extra screen to
                    // scroll. At 480x800 the background becomes 960x800.
                    bgBmp = Bitmap.createScaledBitmap(bgBmp, 2 * screenWidth,
                            screenHeight, false);
                    log(bgBmp.getWidth() + "======================"
                            + bgBmp.getHeight());
                    log(2 * screenWidth + "======================"
                            + screenHeight);
                    // The new background is also drawn into mCanvas, with one retry. Failures are
                    // swallowed so the redraw below still runs.
                    try {
                        mCanvas.drawBitmap(bgBmp, 0, 0, null);
                        System.gc();
                    } catch (Exception e) {
                        try {
                            mCanvas.drawBitmap(bgBmp, 0, 0, null);
                            System.gc();
                        } catch (Exception e1) {
                        }
                    }
                }
                // Switches the sprite animation to the new type, and lastAnimIndex is updated so
                // an unchanged type skips this block next time.
                mAnimPlayer.setAnimAndBmp(0, mWeatherData[descId].animId,
                        mWeatherData[descId].bmpId);
                lastAnimIndex = descId;
            }
            requestRedraw();
            requestUpdating = false;
        }

        /**
         * The posted frame task. Its isUpdate flag is set by whoever schedules it and passed on to
         * drawFrame in static mode.
         */
        private class WeatherDrawer implements Runnable {
            private boolean isUpdate = true;

            public void setUpdate(boolean update) {
                isUpdate = update;
            }

            @Override
            public void run() {
                // fall back to the last wallpaper when the current one is missing
                if ((null != Global.strLastPaperBackground && !Global.strLastPaperBackground
                        .equals(Global.strCurrentPaperBackground))
                        || (Global.isUseAnimateWallpaper(Global.strCurrentPaperBackground) && !Global
                                .isWallpaperAnimateExist(
                                        GoWallpaperService.this,
                                        Global.strCurrentPaperBackground))
                        || (!Global.isUseAnimateWallpaper(Global.strCurrentPaperBackground) && !Global
                                .isWallpaperExist(
                                        GoWallpaperService.this,
                                        Global.strCurrentPaperBackground))) {
                    // The switch back happens only if the last wallpaper still exists, and the
                    // choice is saved. The outer condition is also true whenever the stored last
                    // name differs from the current one, so in that case a still-installed last
                    // wallpaper replaces the current choice.
                    if (Global.isUseAnimateWallpaper(Global.strLastPaperBackground)
                            && Global
                                    .isWallpaperAnimateExist(
                                            GoWallpaperService.this,
                                            Global.strLastPaperBackground)
                            || (!Global
                                    .isUseAnimateWallpaper(Global.strLastPaperBackground) && Global
                                    .isWallpaperExist(GoWallpaperService.this,
                                            Global.strLastPaperBackground))) {
                        Global.strCurrentPaperBackground = Global.strLastPaperBackground;
                        Global.loadSetting(GoWallpaperService.this);
                        Global.saveStringSetting(GoWallpaperService.this,
                                "strCurrentPaperBackground",
                                Global.strCurrentPaperBackground);
                    }
                }

                // Animated wallpapers re-check day or night on every frame. A flip sets the reload
                // flags before ondraw, so the next frame loads night or day assets.
                if (Global.getStrCurrentPaperBackground().indexOf("animate") > 0) {
                    if (Global.isApkExist(GoWallpaperService.this,
                            Global.getStrCurrentPaperBackground())) {
                        if (curCity != null && curCity.getNow() != null) {
                            isDay = Util.isDayTime(curCity);
                        } else {
                            isDay = Util.isDayTime();
                        }
                    } else {
                        isDay = true;
                    }
                    if (isDay != lastIsDay) {
                        mustInit = true;
                        drawSecond = 0;
                        lastIsDay = isDay;
                    }
                    WeatherEngine.this.ondraw();
                } else {
                    // for the older non-animated wallpapers

                    if (Global.getStrCurrentPaperBackground().equals(
                            "com.pellanex.goweather.livewallpaper_1")) {
                        if (curCity != null && curCity.getNow() != null) {
                            isDay = Util.isDayTime(curCity);
                        } else {
                            isDay = Util.isDayTime();
                        }
                    } else {
                        isDay = true;
                    }
                    // For static wallpapers a day/night flip forces update mode and
                    // requestUpdating, so drawFrame reloads the background instead of drawing the
                    // old one.
                    if (isDay != lastIsDay) {
                        isUpdate = true;
                        WeatherEngine.this.requestUpdating = true;
                        lastIsDay = isDay;
                    }
                    WeatherEngine.this.drawFrame(isUpdate);
                }
            }
        }
    }

    /**
     * Horizontal drift of snow after wind. It is set to 4 when the wind starts and goes down by 1
     * every 25 calm frames until 0.
     */
    int windSpeed = 4;
    /**
     * Wind state for snow: 0 calm, 1 blowing right, 2 blowing left. getRandomDirect picks it and
     * drawSnow reads it.
     */
    int mRandomDirect = 0;

    int randomX = 0;

    /**
     * no selects lightning bitmap 0 or 1, drawn at randomX along the top edge.
     */
    public void drawLight(Canvas c, int no, int randomX) throws Exception {
        c.drawBitmap(lightBmp[no], randomX, 0, null);
    }

    /**
     * Advances each of the 70 flakes one step. In calm air, a flake that was never blown sways
     * sideways by sin((posY - (speed-1)*step)/(5π)) times its radious, so a radious of 0 falls
     * straight and 60 swings up to 60 px. Flakes that were blown keep drifting by windSpeed.
     * Flakes that leave the sides wrap around, and flakes below the screen are respawned at the
     * top.
     */
    public void drawSnow(Canvas c) throws Exception {
        drawSecond++;
        getRandomDirect();
        if (windSpeed > 0 && mRandomDirect == 0 && drawSecond % 25 == 0) {
            windSpeed--;
        }
        for (int i = 0; i < snowItem.length; i++) {

            if (snowItem[i].posY <= screenHeight) {

                switch (mRandomDirect) {
                case 0:
                    switch (snowItem[i].lastDirect) {
                    case 0:
                        c.drawBitmap(
                                snowItem[i].mBmp,
                                snowItem[i].posX
                                        + (int) (Math.sin((snowItem[i].posY - (snowItem[i].speed - 1)
                                                * snowItem[i].step) / (5.0 * Math.PI)) * snowItem[i].radious),
                                snowItem[i].posY, null);
                        break;
                    case 1:
                        snowItem[i].posX += windSpeed;
                        c.drawBitmap(snowItem[i].mBmp, snowItem[i].posX,
                                snowItem[i].posY, null);
                        // change windSpeed
                        if ((drawSecond % 25 == 0) && snowItem[i].speed < 4) {
                            snowItem[i].speed++;
                        }
                        break;
                    case 2:
                        snowItem[i].posX -= windSpeed;
                        c.drawBitmap(snowItem[i].mBmp, snowItem[i].posX,
                                snowItem[i].posY, null);
                        // change windSpeed
                        if ((drawSecond % 25 == 0) && snowItem[i].speed < 4) {
                            snowItem[i].speed++;
                        }
                        break;
                    }
                    break;
                case 1:
                    snowItem[i].lastDirect = 1;
                    snowItem[i].posX += 4;
                    c.drawBitmap(snowItem[i].mBmp, snowItem[i].posX,
                            snowItem[i].posY, null);
                    break;
                case 2:
                    snowItem[i].lastDirect = 2;
                    snowItem[i].posX -= 4;
                    c.drawBitmap(snowItem[i].mBmp, snowItem[i].posX,
                            snowItem[i].posY, null);
                    break;
                }

                // Wrapping uses -20 rather than 0 so a flake can leave past the left edge before
                // reappearing on the right.
                if (snowItem[i].posX < -20) {
                    snowItem[i].posX = screenWidth;
                } else if (snowItem[i].posX > screenWidth) {
                    snowItem[i].posX = -20;
                }
                snowItem[i].step++;
                snowItem[i].posY += snowItem[i].speed;
            } else {
                makeSnow(snowItem[i]);
            }
        }
    }

    /**
     * The wind changes only when a windy spell reaches 150 frames or any spell reaches 250. A
     * random value 0 to 7 then decides. 3 starts wind to the right and 2 to the left, unless the
     * wind is already blowing the other way, which calms it instead. The other six values give
     * calm air. Starting wind resets windSpeed to 4.
     */
    public int getRandomDirect() {
        int state = 0;
        if ((mRandomDirect != 0 && drawSecond == 150) || (drawSecond == 250)) {
            drawSecond = 0;
            state = random.nextInt(8);

            if (state == 3) {
                // wind blowing to the right
                if (mRandomDirect != 2) {
                    mRandomDirect = 1;
                    windSpeed = 4;
                } else {
                    mRandomDirect = 0;
                }

            } else if (state == 2) {
                // wind blowing to the left
                if (mRandomDirect != 1) {
                    mRandomDirect = 2;
                    windSpeed = 4;
                } else {
                    mRandomDirect = 0;
                }
            } else {
                // falling straight down
                mRandomDirect = 0;
            }
        }
        return mRandomDirect;
    }

    /**
     * Counts 100 frames, then shows lightning bitmap 0 and, on the next frame, bitmap 1 before
     * counting starts again. At the 40 ms schedule that is roughly every four seconds. randomX is
     * only re-rolled while counting, so both flash frames appear at the same place. Clouds,
     * slanted drops and falling drops are drawn after it.
     */
    public void drawRain(Canvas c) throws Exception {
        if (lightSecond == 100) {
            drawLight(c, lightIndex, randomX);
            lightIndex++;
            if (lightIndex == 2) {
                lightIndex = 0;
                lightSecond = 0;
            }
        } else {
            lightSecond++;
            randomX = random.nextInt(screenWidth / 5);
        }

        drawCloud2(c);
        drawRain1(c);
        drawRain2(c);
    }

    /**
     * The drops move diagonally: each frame adds speed to y and subtracts it from x, 10 px each
     * from makeRainS. A drop is respawned once it passes two thirds of the height or half a screen
     * left of the edge.
     */
    public void drawRain1(Canvas c) throws Exception {
        for (int i = 0; i < rainItem.length; i++) {
            if (rainItem[i].posY <= 2 * screenHeight / 3
                    && rainItem[i].posX >= -1 * screenWidth / 2) {

                c.drawBitmap(rainItem[i].mBmp, rainItem[i].posX,
                        rainItem[i].posY, null);
                rainItem[i].posY += rainItem[i].speed;
                rainItem[i].posX -= rainItem[i].speed;
            } else {
                makeRain(rainItem[i]);
            }
        }

    }

    /**
     * Small drops fall straight down at their own speed and restart at the top edge once they pass
     * the bottom.
     */
    public void drawRain2(Canvas c) throws Exception {
        for (int i = 0; i < rain2Item.length; i++) {

            if (rain2Item[i].posY <= screenHeight) {

                c.drawBitmap(rain2Item[i].mBmp, rain2Item[i].posX,
                        rain2Item[i].posY, null);
                rain2Item[i].posY += rain2Item[i].speed;
            } else {
                makeRain2(rain2Item[i]);
            }
        }
    }

    /**
     * Clouds drift right at their speed. When one passes the right edge, makeCloudy places it just
     * off the left edge so it drifts back into view.
     */
    public void drawCloud(Canvas c) throws Exception {
        for (int i = 0; i < cloudyItem.length; i++) {
            if (cloudyItem[i].posX <= screenWidth) {
                c.drawBitmap(cloudyItem[i].mBmp, cloudyItem[i].posX,
                        cloudyItem[i].posY, null);
                cloudyItem[i].posX += cloudyItem[i].speed;
            } else {
                makeCloudy(cloudyItem[i]);
            }
        }
    }

    public void drawCloud2(Canvas c) throws Exception {
        for (int i = 0; i < cloudy2Item.length; i++) {
            if (cloudy2Item[i].posX <= screenWidth) {
                c.drawBitmap(cloudy2Item[i].mBmp, cloudy2Item[i].posX,
                        cloudy2Item[i].posY, null);
                cloudy2Item[i].posX += cloudy2Item[i].speed;
            } else {
                makeCloudy2(cloudy2Item[i]);
            }
        }
    }

    public void drawFog(Canvas c) throws Exception {
        for (int i = 0; i < fogItem.length; i++) {
            if (fogItem[i].posX <= screenWidth) {
                c.drawBitmap(fogItem[i].mBmp, fogItem[i].posX,
                        fogItem[i].posY, null);

                fogItem[i].posX += fogItem[i].speed;
            } else {
                makeFog(fogItem[i]);
            }
        }
    }

    /**
     * Rotation of the sun glow in degrees. drawSun adds 1 every second frame, about 12.5 degrees
     * per second at 40 ms frames.
     */
    float degrees = 0;

    /**
     * The sun rises from makeSun's start until its y falls to a twelfth of the height (a
     * thirteenth at density 240). Each frame moves it 2 px left and, with speed 2, 3 px up in
     * portrait or 1 px in landscape. From y 400 at height 800 that takes 112 frames. It then stays
     * put while its glow turns. With spreadLight, the halo grows by a tenth per frame and tilts
     * with the wallpaper offset.
     */
    public void drawSun(Canvas c, float rate, boolean spreadLight)
            throws Exception {
        drawSecond++;
        if (densityDpi == 240) {
            if (sunItem.posY > (screenHeight / 13)) {
                c.drawBitmap(sun2Bmp, sunItem.posX + 2, sunItem.posY + 2, null);
                c.drawBitmap(sunItem.mBmp, sunItem.posX, sunItem.posY, null);
                sunItem.posX -= sunItem.speed;
                if (screenHeight > screenWidth) {
                    sunItem.posY -= (sunItem.speed * sunItem.speed - 1);
                } else {
                    sunItem.posY -= (sunItem.speed * sunItem.speed - 3);
                }
                // While the sun rises the halo is kept at 10x10, so it starts small when the sun
                // stops.
                if (spreadLight && haloItem.mBmp.getWidth() != 10) {
                    haloItem.mBmp = Bitmap.createScaledBitmap(haloBmp, 10, 10,
                            false);
                }
            } else {

                int pointX = sunItem.posX + sunItem.mBmp.getWidth() / 2;
                int pointY = sunItem.posY + sunItem.mBmp.getHeight() / 2;

                // drawSecond alternates 1 and 2 here because it is reset at 2, so degrees goes up
                // by one on every second frame. Each rotate is undone at once, so later drawing is
                // not rotated.
                if ((drawSecond % 2 == 0)) {
                    c.rotate(degrees, pointX + 1, pointY + 1);
                    c.drawBitmap(sun2Bmp, sunItem.posX + 2, sunItem.posY + 2,
                            null);
                    c.rotate(-degrees, pointX + 1, pointY + 1);
                    drawSecond = 0;
                    degrees++;
                } else {
                    c.rotate(degrees, pointX + 1, pointY + 1);
                    c.drawBitmap(sun2Bmp, sunItem.posX + 2, sunItem.posY + 2,
                            null);
                    c.rotate(-degrees, pointX + 1, pointY + 1);
                }

                c.drawBitmap(sunItem.mBmp, sunItem.posX, sunItem.posY, null);

                if (spreadLight) {
                    // A halo larger than the source bitmap is clamped back to the source size.
                    // Below it, the halo grows by integer tenths after drawing: 10, 11, 12, 13 and
                    // so on.
                    if (haloItem.mBmp.getHeight() > haloBmp.getHeight()) {
                        haloItem.mBmp = Bitmap.createScaledBitmap(haloBmp,
                                haloBmp.getWidth(), haloBmp.getHeight(), false);
                    }
                    int haloX = sunItem.posX - haloItem.mBmp.getWidth()
                            + sunItem.mBmp.getWidth() / 2;
                    int haloY = sunItem.posY + sunItem.mBmp.getHeight() / 2;

                    // rate is the wallpaper x offset, so the halo tilts up to 30 degrees (20 at
                    // other densities) as the user scrolls across pages.
                    c.rotate(30 * rate, pointX, pointY);
                    c.drawBitmap(haloItem.mBmp, haloX, haloY, null);
                    if (haloItem.mBmp.getHeight() < haloBmp.getHeight()) {
                        haloItem.mBmp = Bitmap.createScaledBitmap(haloBmp,
                                haloItem.mBmp.getWidth() * 11 / 10,
                                haloItem.mBmp.getHeight() * 11 / 10, false);
                    }
                    c.rotate(-rate * 30, pointX, pointY);
                }
            }
        } else {

            if (sunItem.posY > (screenHeight / 12)) {
                c.drawBitmap(sun2Bmp, sunItem.posX + 2, sunItem.posY + 2, null);
                c.drawBitmap(sunItem.mBmp, sunItem.posX, sunItem.posY, null);
                sunItem.posX -= sunItem.speed;
                if (screenHeight > screenWidth) {
                    sunItem.posY -= (sunItem.speed * sunItem.speed - 1);
                } else {
                    sunItem.posY -= (sunItem.speed * sunItem.speed - 3);
                }

                if (spreadLight && haloItem.mBmp.getWidth() != 10) {
                    haloItem.mBmp = Bitmap.createScaledBitmap(haloBmp, 10, 10,
                            false);
                }
            } else {

                int pointX = sunItem.posX + sunItem.mBmp.getWidth() / 2;
                int pointY = sunItem.posY + sunItem.mBmp.getHeight() / 2;

                if ((drawSecond % 2 == 0)) {
                    c.rotate(degrees, pointX + 1, pointY + 1);
                    c.drawBitmap(sun2Bmp, sunItem.posX + 2, sunItem.posY + 2,
                            null);
                    c.rotate(-degrees, pointX + 1, pointY + 1);

                    drawSecond = 0;
                    degrees++;
                } else {
                    c.rotate(degrees, pointX + 1, pointY + 1);
                    c.drawBitmap(sun2Bmp, sunItem.posX + 2, sunItem.posY + 2,
                            null);
                    c.rotate(-degrees, pointX + 1, pointY + 1);

                }

                c.drawBitmap(sunItem.mBmp, sunItem.posX, sunItem.posY, null);

                if (spreadLight) {
                    if (haloItem.mBmp.getHeight() > haloBmp.getHeight()) {
                        haloItem.mBmp = Bitmap.createScaledBitmap(haloBmp,
                                haloBmp.getWidth(), haloBmp.getHeight(), false);
                    }
                    int haloX = sunItem.posX - haloItem.mBmp.getWidth()
                            + sunItem.mBmp.getWidth() / 2;
                    int haloY = sunItem.posY + sunItem.mBmp.getHeight() / 2;

                    c.rotate(20 * rate, pointX, pointY);
                    c.drawBitmap(haloItem.mBmp, haloX, haloY, null);
                    if (haloItem.mBmp.getHeight() < haloBmp.getHeight()) {
                        haloItem.mBmp = Bitmap.createScaledBitmap(haloBmp,
                                haloItem.mBmp.getWidth() * 11 / 10,
                                haloItem.mBmp.getHeight() * 11 / 10, false);
                    }
                    c.rotate(-rate * 20, pointX, pointY);
                }
            }
        }
    }

    /**
     * Follows the same rising path and stop height as the sun, without a glow or halo.
     */
    public void drawMoon(Canvas c) throws Exception {
        drawSecond++;
        if (densityDpi == 240) {
            if (moonItem.posY > (screenHeight / 13)) {
                c.drawBitmap(moonItem.mBmp, moonItem.posX, moonItem.posY, null);
                moonItem.posX -= moonItem.speed;
                if (screenHeight > screenWidth) {
                    moonItem.posY -= (moonItem.speed * moonItem.speed - 1);
                } else {
                    moonItem.posY -= (moonItem.speed * moonItem.speed - 3);
                }
            } else {
                c.drawBitmap(moonItem.mBmp, moonItem.posX, moonItem.posY, null);
            }
        } else {

            if (moonItem.posY > (screenHeight / 12)) {
                c.drawBitmap(moonItem.mBmp, moonItem.posX, moonItem.posY, null);
                moonItem.posX -= moonItem.speed;
                if (screenHeight > screenWidth) {
                    moonItem.posY -= (moonItem.speed * moonItem.speed - 1);
                } else {
                    moonItem.posY -= (moonItem.speed * moonItem.speed - 3);
                }
            } else {
                c.drawBitmap(moonItem.mBmp, moonItem.posX, moonItem.posY, null);
            }
        }
    }

    public void makeRes(City city) {
        makeSnowS();
        makeHalo();
        int descId = 0;
        if (city != null) {
            if (curCity.getCityType() == 7
                    && curCity.getNow().getDesp().equals("n/a")) {
                if (curCity.getForecastInfoCount() > 0) {
                    descId = curCity.getForecastInfo(0).getType();
                }
            } else {
                descId = curCity.getNow().getType();
            }
        } else {
            makeCloudS();
        }

        DrawItem haloItem = new DrawItem();
        DrawItem sunItem = new DrawItem();
    }

    /**
     * Loads the bitmaps that the given weather type needs from the wallpaper package. When
     * mustInit is set, it reloads all of them and places the particles again. Otherwise it only
     * fills bitmaps that are null and leaves the particles as they are. inScaled is on only during
     * these decodes so they follow screen density. mustInit is cleared at the end, even for types
     * outside 0 to 5.
     */
    public void makeRes(int descId) {

        if (random == null) {
            random = new Random();
        }

        mOptions.inScaled = true;
        switch (descId) {
        case 0:// sunny
            if (isDay) {
                if (mustInit || (sun2Bmp == null)) {
                    sun2Bmp = getBitmap(sun2Path);
                }
                if (mustInit || (sunBmp == null)) {
                    sunBmp = getBitmap(sunPath);
                }
                if (mustInit || (haloBmp == null)) {
                    haloBmp = getBitmap(haloPath);
                }

                // makeHalo runs before makeSun so haloItem has its bitmap before drawSun resizes
                // it.
                if (mustInit) {
                    makeHalo();
                    makeSun();
                }
            } else {
                if (mustInit || (moonBmp == null)) {
                    moonBmp = getBitmap(moonPath);
                }
                if (mustInit) {
                    makeMoon();
                }
            }
            break;
        case 1:// cloudy
            if (isDay) {
                if (mustInit || (sun2Bmp == null)) {
                    sun2Bmp = getBitmap(sun2Path);
                }
                if (mustInit || (sunBmp == null)) {
                    sunBmp = getBitmap(sunPath);
                }
                if (mustInit || (haloBmp == null)) {
                    haloBmp = getBitmap(haloPath);
                }
            } else {
                if (mustInit || (moonBmp == null)) {
                    moonBmp = getBitmap(moonPath);
                }
            }

            for (int i = 0; i < cloudBmp.length; i++) {
                if (mustInit || (cloudBmp[i] == null)) {
                    cloudBmp[i] = getBitmap(CLOUD_PATH[i]);
                }
            }

            if (mustInit) {
                if (isDay) {
                    makeSun();
                } else {
                    makeMoon();
                }
                makeCloudS();
            }
            break;
        case 2:// overcast
            for (int i = 0; i < cloudBmp.length; i++) {
                if (mustInit || (cloudBmp[i] == null)) {
                    cloudBmp[i] = getBitmap(CLOUD_PATH[i]);
                }
            }
            if (mustInit) {
                makeCloudS();
                makeCloud2S();
            }
            break;
        case 3:// rain

            if (mustInit || (rainBmp == null)) {
                rainBmp = getBitmap(yvPath);
            }
            for (int i = 0; i < rain2Bmp.length; i++) {
                if (mustInit || (rain2Bmp[i] == null)) {
                    rain2Bmp[i] = getBitmap(RAIN_PATH[i]);
                }
            }
            for (int i = 0; i < cloudBmp.length; i++) {
                if (mustInit || (cloudBmp[i] == null)) {
                    cloudBmp[i] = getBitmap(CLOUD_PATH[i]);
                }
            }
            for (int i = 0; i < lightBmp.length; i++) {
                if (mustInit || (lightBmp[i] == null)) {
                    lightBmp[i] = getBitmap(LIGHT_PATH[i]);
                }
            }

            if (mustInit) {
                makeCloudS();
                makeCloud2S();
                makeRainS();
                makeRain2S();
            }

            break;
        case 4:// snow

            for (int i = 0; i < snowBmp.length; i++) {
                if (mustInit || (snowBmp[i] == null)) {
                    snowBmp[i] = getBitmap(SNOW_PATH[i]);
                }
            }

            if (mustInit) {
                makeSnowS();
            }
            break;
        case 5:// fog
            for (int i = 0; i < fogBmp.length; i++) {
                if (mustInit || (fogBmp[i] == null)) {
                    fogBmp[i] = getBitmap(FOG_PATH[i]);
                }
            }

            if (mustInit) {
                makeFogS();
            }

            break;
        default:
            break;
        }

        mOptions.inScaled = false;
        mustInit = false;
    }

    /**
     * Frees the effect bitmaps that the given type does not use and keeps its own set. For rain
     * (3) it frees fog, sun, glow, halo and snow, and keeps the drops, clouds and lightning. An
     * unknown type frees nothing, but System.gc still runs.
     */
    public void releaseRes(int descId) {
        switch (descId) {
        case 0:// sunny

            if (rainBmp != null) {
                rainBmp.recycle();
            }
            rainBmp = null;
            for (int i = 0; i < rain2Bmp.length; i++) {
                if (rain2Bmp[i] != null) {
                    rain2Bmp[i].recycle();
                }
                rain2Bmp[i] = null;
            }
            for (int i = 0; i < fogBmp.length; i++) {
                if (fogBmp[i] != null) {
                    fogBmp[i].recycle();
                }
                fogBmp[i] = null;
            }
            for (int i = 0; i < cloudBmp.length; i++) {
                if (cloudBmp[i] != null) {
                    cloudBmp[i].recycle();
                }
                cloudBmp[i] = null;
            }

            for (int i = 0; i < snowBmp.length; i++) {
                if (snowBmp[i] != null) {
                    snowBmp[i].recycle();
                }
                snowBmp[i] = null;
            }

            for (int i = 0; i < lightBmp.length; i++) {
                if (lightBmp[i] != null) {
                    lightBmp[i].recycle();
                }
                lightBmp[i] = null;
            }
            break;
        case 1:// cloudy
            if (rainBmp != null) {
                rainBmp.recycle();
            }
            rainBmp = null;
            for (int i = 0; i < rain2Bmp.length; i++) {
                if (rain2Bmp[i] != null) {
                    rain2Bmp[i].recycle();
                }
                rain2Bmp[i] = null;
            }
            for (int i = 0; i < fogBmp.length; i++) {
                if (fogBmp[i] != null) {
                    fogBmp[i].recycle();
                }
                fogBmp[i] = null;
            }

            if (haloBmp != null) {
                haloBmp.recycle();
            }
            haloBmp = null;

            for (int i = 0; i < snowBmp.length; i++) {
                if (snowBmp[i] != null) {
                    snowBmp[i].recycle();
                }
                snowBmp[i] = null;
            }

            for (int i = 0; i < lightBmp.length; i++) {
                if (lightBmp[i] != null) {
                    lightBmp[i].recycle();
                }
                lightBmp[i] = null;
            }
            break;
        case 2:// overcast
            if (rainBmp != null) {
                rainBmp.recycle();
            }
            rainBmp = null;
            for (int i = 0; i < rain2Bmp.length; i++) {
                if (rain2Bmp[i] != null) {
                    rain2Bmp[i].recycle();
                }
                rain2Bmp[i] = null;
            }
            for (int i = 0; i < fogBmp.length; i++) {
                if (fogBmp[i] != null) {
                    fogBmp[i].recycle();
                }
                fogBmp[i] = null;
            }
            if (sun2Bmp != null) {
                sun2Bmp.recycle();
            }
            sun2Bmp = null;
            if (sunBmp != null) {
                sunBmp.recycle();
            }
            sunBmp = null;
            if (haloBmp != null) {
                haloBmp.recycle();
            }
            haloBmp = null;

            for (int i = 0; i < snowBmp.length; i++) {
                if (snowBmp[i] != null) {
                    snowBmp[i].recycle();
                }
                snowBmp[i] = null;
            }

            for (int i = 0; i < lightBmp.length; i++) {
                if (lightBmp[i] != null) {
                    lightBmp[i].recycle();
                }
                lightBmp[i] = null;
            }
            break;

        case 3:// rain
            for (int i = 0; i < fogBmp.length; i++) {
                if (fogBmp[i] != null) {
                    fogBmp[i].recycle();
                }
                fogBmp[i] = null;
            }
            if (sun2Bmp != null) {
                sun2Bmp.recycle();
            }
            sun2Bmp = null;
            if (sunBmp != null) {
                sunBmp.recycle();
            }
            sunBmp = null;
            if (haloBmp != null) {
                haloBmp.recycle();
            }
            haloBmp = null;

            for (int i = 0; i < snowBmp.length; i++) {
                if (snowBmp[i] != null) {
                    snowBmp[i].recycle();
                }
                snowBmp[i] = null;
            }
            break;
        case 4:// snow
            if (rainBmp != null) {
                rainBmp.recycle();
            }
            rainBmp = null;
            for (int i = 0; i < rain2Bmp.length; i++) {
                if (rain2Bmp[i] != null) {
                    rain2Bmp[i].recycle();
                }
                rain2Bmp[i] = null;
            }
            for (int i = 0; i < fogBmp.length; i++) {
                if (fogBmp[i] != null) {
                    fogBmp[i].recycle();
                }
                fogBmp[i] = null;
            }

            for (int i = 0; i < cloudBmp.length; i++) {
                if (cloudBmp[i] != null) {
                    cloudBmp[i].recycle();
                }
                cloudBmp[i] = null;
            }
            if (sun2Bmp != null) {
                sun2Bmp.recycle();
            }
            sun2Bmp = null;
            if (sunBmp != null) {
                sunBmp.recycle();
            }
            sunBmp = null;
            if (haloBmp != null) {
                haloBmp.recycle();
            }
            haloBmp = null;

            for (int i = 0; i < lightBmp.length; i++) {
                if (lightBmp[i] != null) {
                    lightBmp[i].recycle();
                }
                lightBmp[i] = null;
            }
            break;
        case 5:// fog
            if (rainBmp != null) {
                rainBmp.recycle();
            }
            rainBmp = null;
            for (int i = 0; i < rain2Bmp.length; i++) {
                if (rain2Bmp[i] != null) {
                    rain2Bmp[i].recycle();
                }
                rain2Bmp[i] = null;
            }

            for (int i = 0; i < cloudBmp.length; i++) {
                if (cloudBmp[i] != null) {
                    cloudBmp[i].recycle();
                }
                cloudBmp[i] = null;
            }
            if (sun2Bmp != null) {
                sun2Bmp.recycle();
            }
            sun2Bmp = null;
            if (sunBmp != null) {
                sunBmp.recycle();
            }
            sunBmp = null;
            if (haloBmp != null) {
                haloBmp.recycle();
            }
            haloBmp = null;
            for (int i = 0; i < snowBmp.length; i++) {
                if (snowBmp[i] != null) {
                    snowBmp[i].recycle();
                }
                snowBmp[i] = null;
            }
            for (int i = 0; i < lightBmp.length; i++) {
                if (lightBmp[i] != null) {
                    lightBmp[i].recycle();
                }
                lightBmp[i] = null;
            }
            break;
        default:
            break;
        }
        System.gc();
    }

    /**
     * Frees every effect bitmap and the animated background, whatever the type. Callers then set
     * the init flags so the next frame loads them again. bgBmp and mBitmap are not touched here.
     */
    public void releaseRes() {

        if (rainBmp != null) {
            rainBmp.recycle();
        }
        rainBmp = null;
        for (int i = 0; i < rain2Bmp.length; i++) {
            if (rain2Bmp[i] != null) {
                rain2Bmp[i].recycle();
            }
            rain2Bmp[i] = null;
        }
        for (int i = 0; i < fogBmp.length; i++) {
            if (fogBmp[i] != null) {
                fogBmp[i].recycle();
            }
            fogBmp[i] = null;
        }
        for (int i = 0; i < cloudBmp.length; i++) {
            if (cloudBmp[i] != null) {
                cloudBmp[i].recycle();
            }
            cloudBmp[i] = null;
        }
        if (sun2Bmp != null) {
            sun2Bmp.recycle();
        }
        sun2Bmp = null;
        if (sunBmp != null) {
            sunBmp.recycle();
        }
        sunBmp = null;
        if (haloBmp != null) {
            haloBmp.recycle();
        }
        haloBmp = null;
        for (int i = 0; i < snowBmp.length; i++) {
            if (snowBmp[i] != null) {
                snowBmp[i].recycle();
            }
            snowBmp[i] = null;
        }

        for (int i = 0; i < lightBmp.length; i++) {
            if (lightBmp[i] != null) {
                lightBmp[i].recycle();
            }
            lightBmp[i] = null;
        }
        releaseBackground();
        System.gc();
    }

    /**
     * Background of the animated wallpaper, scaled to twice the screen width like bgBmp. ondraw
     * draws it at the scroll offset.
     */
    private Bitmap bmptmp;

    /**
     * Loads the day or night background asset for the type when the flag is set or none is loaded,
     * then scales it. mustInitBack is cleared even when loading fails. ondraw retries
     * initBackground when bmptmp is still null.
     */
    public void initBackground(int descId) {
        if (mustInitBack || bmptmp == null) {
            if (isDay) {
                bmptmp = getBitmap(mWeatherApkDayPath[descId]);
            } else {
                bmptmp = getBitmap(mWeatherApkNightPath[descId]);
            }
            if (bmptmp != null) {
                bmptmp = Bitmap.createScaledBitmap(bmptmp, 2 * screenWidth,
                        screenHeight, false);
            }
        }
        mustInitBack = false;
    }

    public void releaseBackground() {
        if (bmptmp != null) {
            bmptmp.recycle();
            bmptmp = null;
        }
    }

    /**
     * Places the six slanted drops at x from 0 to w/3 and y from h/3 to 4h/3, all at speed 10. At
     * 480x800 that is x 0 to 159 and y 266 to 1065, so the drops below two thirds of the height
     * are respawned on the first frame.
     */
    public void makeRainS() {
        for (int i = 0; i < rainItem.length; i++) {
            rainItem[i] = new DrawItem();
            rainItem[i].mBmp = rainBmp;
            rainItem[i].posX = random.nextInt(screenWidth / 3);
            rainItem[i].posY = random.nextInt(screenHeight) + screenHeight / 3;
            rainItem[i].speed = 10;
            rainItem[i].radious = 0;
        }
    }

    public void makeRain2S() {
        for (int i = 0; i < rain2Item.length; i++) {
            rain2Item[i] = new DrawItem();
            // Two of the three RAIN_PATH entries name the same small drop, so about two thirds of
            // these drops use it.
            int kind = random.nextInt(3);
            rain2Item[i].mBmp = rain2Bmp[kind];
            rain2Item[i].posX = random.nextInt(3 * screenWidth / 2);
            rain2Item[i].posY = random.nextInt(screenHeight) + screenHeight / 3;
            rain2Item[i].speed = random.nextInt(4) + 1;
            rain2Item[i].radious = 0;
        }
    }

    /**
     * Scatters eight fog sprites over one and a half screen widths and the top half of the height,
     * with speeds 1 to 4. The ones past the right edge re-enter from the left on the first frame.
     */
    public void makeFogS() {
        for (int i = 0; i < fogItem.length; i++) {
            fogItem[i] = new DrawItem();
            int kind = random.nextInt(3);
            fogItem[i].mBmp = fogBmp[kind];
            fogItem[i].posX = random.nextInt(3 * screenWidth / 2);
            fogItem[i].posY = random.nextInt(screenHeight / 2);
            fogItem[i].speed = random.nextInt(4) + 1;
            fogItem[i].radious = 0;
        }
    }

    /**
     * Seeds the six front clouds with cloudBmp[0] in the top quarter of the screen, with speeds 1
     * to 3. makeCloudy keeps each item's bitmap when it respawns.
     */
    public void makeCloudS() {
        for (int i = 0; i < cloudyItem.length; i++) {
            int kind = random.nextInt(3);
            cloudyItem[i] = new DrawItem();
            cloudyItem[i].mBmp = cloudBmp[0];
            cloudyItem[i].posX = random.nextInt(3 * screenWidth / 2);
            cloudyItem[i].posY = random.nextInt(screenHeight / 4);
            cloudyItem[i].speed = random.nextInt(3) + 1;
            cloudyItem[i].radious = 0;
        }
    }

    /**
     * Seeds twelve back clouds with cloudBmp[1] or [2]. x runs from -w/3 to 2w/3 and y from -20 to
     * h/6-20, so some start partly off the left and top edges.
     */
    public void makeCloud2S() {
        for (int i = 0; i < cloudy2Item.length; i++) {
            cloudy2Item[i] = new DrawItem();
            int kind = random.nextInt(2) + 1;
            cloudy2Item[i].mBmp = cloudBmp[kind];
            cloudy2Item[i].posX = random.nextInt(screenWidth) - screenWidth / 3;
            cloudy2Item[i].posY = random.nextInt(screenHeight / 6) - 20;
            cloudy2Item[i].speed = random.nextInt(3) + 1;
            cloudy2Item[i].radious = 0;
        }
    }

    /**
     * Scatters 70 flakes over the whole screen using the first three snow bitmaps. Speeds are 1 to
     * 3 and sway radii 0, 30 or 60. Respawned flakes in makeSnow can reach speed 4.
     */
    public void makeSnowS() {
        for (int i = 0; i < snowItem.length; i++) {
            snowItem[i] = new DrawItem();
            int kind = random.nextInt(3);
            snowItem[i].mBmp = snowBmp[kind];
            snowItem[i].posX = random.nextInt(screenWidth);
            snowItem[i].posY = random.nextInt(screenHeight);
            snowItem[i].speed = random.nextInt(3) + 1;
            snowItem[i].radious = random.nextInt(3) * 30;
            snowItem[i].lastDirect = 0;
        }
    }

    /**
     * Places the sun just past the right edge at half height (x 486 for width 480), with speed 2.
     * drawSun then moves it up and to the left.
     */
    public void makeSun() {
        sunItem.mBmp = sunBmp;
        sunItem.posX = screenWidth * 81 / 80;
        sunItem.posY = screenHeight * 1 / 2;
        sunItem.speed = 2;
        sunItem.radious = 0;
        sunItem.step = 0;
    }

    public void makeMoon() {
        moonItem.mBmp = moonBmp;
        moonItem.posX = screenWidth * 81 / 80;
        moonItem.posY = screenHeight * 1 / 2;
        moonItem.speed = 2;
        moonItem.radious = 0;
        moonItem.step = 0;
    }

    /**
     * Attaches haloBmp to haloItem. drawSun works out the halo position from the sun each frame
     * and only changes this item's bitmap size.
     */
    public void makeHalo() {
        haloItem.mBmp = haloBmp;
        haloItem.posX = screenWidth + 20;
        haloItem.posY = screenWidth / 2;
        haloItem.speed = 0;
        haloItem.radious = 0;
        haloItem.step = 0;
    }

    /**
     * Puts a slanted drop back at a random spot in the left third and lower area at speed 10. Its
     * bitmap stays the same.
     */
    public void makeRain(DrawItem item) {
        item.posX = random.nextInt(screenWidth / 3);
        item.posY = random.nextInt(screenHeight) + screenHeight / 3;
        item.speed = 10;
        item.radious = 0;
    }

    /**
     * Respawns a small drop at the top edge at a random x with a new size kind and speed 1 to 4.
     */
    public void makeRain2(DrawItem item) {
        int kind = random.nextInt(3);
        item.mBmp = rain2Bmp[kind];
        item.posX = random.nextInt(screenWidth);
        item.posY = 0;
        item.speed = random.nextInt(4) + 1;
        item.radious = random.nextInt(3) * 50;
        item.step = 0;
    }

    /**
     * Places the fog sprite a random distance off the left edge. A 200 px sprite at width 480 gets
     * x between -359 and -200, so it drifts in from the left.
     */
    public void makeFog(DrawItem item) {
        int kind = random.nextInt(3);
        item.mBmp = fogBmp[kind];
        item.posX = -item.mBmp.getWidth() - random.nextInt(screenWidth / 3);
        item.posY = random.nextInt(screenHeight / 2);
        item.speed = random.nextInt(4) + 1;
        item.radious = 0;
        item.step = 0;
    }

    /**
     * Same left-edge respawn as fog, keeping the cloud's existing bitmap, which must be non-null
     * for getWidth.
     */
    public void makeCloudy(DrawItem item) {
        item.posX = -item.mBmp.getWidth() - random.nextInt(screenWidth / 3);
        item.posY = random.nextInt(screenHeight / 4);
        item.speed = random.nextInt(3) + 1;
        item.radious = 0;
        item.step = 0;
    }

    /**
     * An item without a bitmap is left unchanged, so it stays past the right edge and is skipped
     * on every later frame.
     */
    public void makeCloudy2(DrawItem item) {
        if (item.mBmp != null) {
            int kind = random.nextInt(2) + 1;
            item.mBmp = cloudBmp[kind];

            item.posX = -item.mBmp.getWidth() - random.nextInt(screenWidth / 3);
            item.posY = random.nextInt(screenHeight / 6) - 20;
            item.speed = random.nextInt(3) + 1;
            item.radious = 0;
            item.step = 0;
        }
    }

    /**
     * Respawns a flake at the top edge at a random x, clearing its step and wind direction so it
     * starts in calm sway.
     */
    public void makeSnow(DrawItem item) {
        int kind = random.nextInt(3);
        item.mBmp = snowBmp[kind];
        item.posX = random.nextInt(screenWidth);
        item.posY = 0;
        item.speed = random.nextInt(4) + 1;
        item.radious = random.nextInt(3) * 30;
        item.step = 0;
        item.lastDirect = 0;
    }

    /**
     * Asset names inside the wallpaper package. makeRes loads them by index into the matching
     * bitmap arrays, so each array's order and length must match its bitmap array.
     */
    public String[] SNOW_PATH = {
            "snow1.png", "snow2.png", "snow3.png", "snow4.png", "snow5.png"
    };
    public String[] RAIN_PATH = {
            "drop_mini.png", "drop_mini.png", "drop_large.png"
    };
    public String[] LIGHT_PATH = {
            "lightning0.png", "lightning1.png"
    };
    public String[] CLOUD_PATH = {
            "cloud1.png", "cloud2.png", "cloud3.png"
    };
    public String[] FOG_PATH = {
            "fog1.png", "fog2.png", "fog3.png"
    };

    public String haloPath = "halo.png";
    public String moonPath = "moon.png";
    public String sunPath = "sun.png";
    public String sun2Path = "sun2.png";
    public String yvPath = "yv1.png";

    /**
     * Decodes an asset from the current wallpaper package. If that fails, it decodes the file from
     * Global.getWallpaperPath for the same name. If that path lookup throws too, it resets the
     * wallpaper choice and returns null. A successful asset decode is also stored in bgBmp.
     */
    public Bitmap getBitmap(String path) {
        Bitmap b = null;
        try {
            friendcontext = createPackageContext(
                    Global.getStrCurrentPaperBackground(),
                    Context.CONTEXT_IGNORE_SECURITY);
            InputStream bis = friendcontext.getAssets().open(path);
            b = BitmapFactory.decodeStream(bis, null, mOptions);
            try {
                bis.close();
            } catch (Exception e) {
            }
            bgBmp = b;
        } catch (Exception e1) {
            try {
                b = BitmapFactory.decodeFile(Global.getWallpaperPath(this,
                        Global.getStrCurrentPaperBackground(), path), mOptions);
            } catch (Exception e) {
                Global.changeWallpaperValueIfNoExist(this);
                b = null;
            }
        }
        return b;
    }

}
