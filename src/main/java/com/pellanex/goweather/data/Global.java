/*
 * Keeps process-wide app state in static fields and helpers. The state covers broadcast action
 * names, user settings, and the city list with separate widget, wallpaper and notification city
 * indexes. It also holds the chosen background, skin, theme and wallpaper packages, plus usage
 * counters. init runs the start-up sequence: it loads the city list and settings, checks that each
 * chosen resource still exists as files or as an installed package, substitutes built-in defaults
 * where it does not, then loads the counters. Settings persist through SettingDBAdapter after a
 * one-time migration from SharedPreferences or setting.dat; city lists persist as per-locale
 * binary files that several readers parse directly.
 */
package com.pellanex.goweather.data;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Menu;
import android.view.View;
import com.pellanex.goweather.R;
import com.pellanex.goweather.tutorial.WeatherL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.util.Util;
import java.io.File;
import com.pellanex.goweather.SettingActivity;
import com.pellanex.goweather.wallpaper.GoWallpaperService;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.util.Xml;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;
import com.mobclick.android.MobclickAgent;
import java.util.Locale;
import android.app.ActivityManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RemoteViews;
import com.pellanex.goweather.AddChinaCityActivity;
import com.pellanex.goweather.AddCityActivity;
import com.pellanex.goweather.WeatherApp;
import java.util.Random;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the shared action, setting, tag and error constants, plus the static state
 * used across the app for settings, city selection, notifications, backgrounds and
 * statistics.
 */
public class Global {

    /**
     * Broadcast action strings are matched by exact value between sender and receiver, so editing
     * one cuts off every receiver still filtering on the old text. The group mixes several
     * prefixes: ACTION_WIDGET_REFRESH and ACTION_WIDGET_NEED_REFRESH, for example, are different
     * strings and cannot stand in for each other.
     */
    public static final String ACTION_UPDATE_WEATHER = "com.pellanex.goweather.updatedweather";
    public static final String ACTION_WIDGET_REFRESH = "com.medizwoz.weather.widgetrefresh";
    public static final String ACTION_ERROR_GENERAL = "com.pellanex.goweather.generalerror";
    public static final String ACTION_NO_NETWORK = "com.pellanex.goweather.nonetwork";
    public static final String ACTION_AUTOUPDATE_CHANGED = "com.pellanex.goweather.autoupdate";
    public static final String ACTION_DEGREE_MARK = "com.pellanex.goweather.degreemark";
    public static final String ACTION_TIME_FORMAT_CHANGED = "com.pellanex.goweather.timeformat";
    public static final String ACTION_DATE_FORMAT_CHANGED = "com.pellanex.goweather.dateformat";
    public static final String ACTION_DURATION_CHANGED = "com.pellanex.goweather.updateduration";
    public static final String ACTION_WIDGET_NEED_REFRESH = "com.pellanex.widget.widgetrefresh";
    public static final String ACTION_OPEN_NOTIFICATION = "com.pellanex.goweather.opennotification";
    public static final String ACTION_CLOSE_NOTIFICATION = "com.pellanex.goweather.closenotification";
    /**
     * CLEARMODE and UNCLEARMODE are upper case, unlike the rest of the group. Intent action
     * matching is case-sensitive, so the exact spelling matters to any receiver.
     */
    public static final String ACTION_WALLPAPER_CLEAR = "com.pellanex.goweather.CLEARMODE";
    public static final String ACTION_NO_NEED_UPDATE = "com.pellanex.goweather.noneedupdate";
    public static final String ACTION_UNIT_DEGREE_MARK = "com.pellanex.goweather.unitdegreemark";
    public static final String ACTION_WIDGET_DEFCITY_CHANGED = "com.pellanex.goweather.widgetdefcity";
    public static final String ACTION_WALLPAPER_DEFCITY_CHANGED = "com.pellanex.goweather.wallpaperdefcity";
    public static final String ACTION_NOTIFICATION_DEFCITY_CHANGED = "com.pellanex.goweather.notificationdefcity";
    public static final String ACTION_CLOSE_WALLPAPER_CLEAR = "com.pellanex.goweather.UNCLEARMODE";

    /**
     * App-level change broadcasts. After moving the default city, init sends the literal text of
     * ACTION_APP_WALLPAPER_POSITION_CHANGED rather than this constant, so renaming the value here
     * also means editing that literal.
     */
    public static final String ACTION_APP_WEATHER_UPDATED = "com.pellanex.weather.update";
    public static final String ACTION_APP_WIDGET_CHANGED = "com.pellanex.weather.widgetchanged";
    public static final String ACTION_APP_LIST_CHANGED = "com.pellanex.weather.listchanged";
    public static final String ACTION_APP_WALLPAPER_SIZE_CHANGED = "com.pellanex.weather.textsizechanged";
    public static final String ACTION_APP_WALLPAPER_POSITION_CHANGED = "com.pellanex.weather.textpositionchanged";
    public static final String ACTION_APP_WALLPAPER_CHANGED = "com.pellanex.weather.wallpaperchanged";
    public static final String ACTION_APP_THEME_CHANGED = "com.pellanex.weather.themechanged";

    public static final String ACTION_SD_MOUNTED = "com.pellanex.weather.sdmounted";

    /**
     * These three use a different package prefix from most actions above; receivers must register
     * the exact text given here.
     */
    public static final String ACTION_USER_PRESENT = "com.medizwoz.weather.userpresent";
    public static final String ACTION_SCREEN_OFF = "com.medizwoz.weather.screenoff";
    public static final String ACTION_SCREEN_ON = "com.medizwoz.weather.screenon";


    public static final String WEATHER_ACTION_TIME_TICK = "com.pellanex.TIMETICK";

    /**
     * Actions send through weather UI.
     */
    public static final String ACTION_ADD = "ACT_ADD";
    public static final String ACTION_SETTING = "ACT_SETTING";
    public static final String TAG_ACTION = "ACTION";

    /**
     * tags for add city activity
     */
    public static final String TAG_CITY_NAME = "CITYNAME";
    public static final String TAG_CITY_CODE = "CITYCODE";
    public static final String TAG_CITY_TYPE = "CITYTYPE";

    /**
     * tags for setting activity
     */
    public static final String TAG_ISUPDATE = "isautoupdate";
    public static final String TAG_DEGREEMARK = "degreemark";
    public static final String TAG_TIMEFORMAT = "timeformat";
    public static final String TAG_DATEFORMAT = "dateformat";
    public static final String TAG_UPDATE_DURATION = "newduration";

    public static final String TAG_WIDGET_TIME = "REFRESH_TIME";
    public static final String TAG_WIDGET_WEATHER = "REFRESH_WEATHER";
    public static final String REFRESH_TYPE = "REFRESH_TYPE";

    public static final String INTENT_VALUE_CITYNAME = "com.pellanex.goweather.cityname";
    public static final String INTENT_VALUE_CITYCODE = "com.pellanex.goweather.citycode";
    public static final String INTENT_VALUE_CITYTYPE = "com.pellanex.goweather.citytype";
    public static final String INTENT_VALUE_BUGTYPE = "com.pellanex.goweather.bugtype";
    public static final String INTENT_VALUE_ISWIDGETREFRESH = "com.pellanex.goweather.iswidget";

    /**
     * Option-menu item ids run from Menu.FIRST to Menu.FIRST + 6. The ids must stay distinct so
     * that items can be told apart by id; a new item takes the next free offset, Menu.FIRST + 7.
     */
    public static final int MENU_UPDATE = Menu.FIRST;
    public static final int MENU_STOP = Menu.FIRST + 1;
    public static final int MENU_ADDCITY = Menu.FIRST + 2;
    public static final int MENU_SHARE = Menu.FIRST + 3;
    public static final int MENU_FEEDBACK = Menu.FIRST + 4;
    public static final int MENU_SETTING = Menu.FIRST + 5;
    public static final int MENU_QUIT = Menu.FIRST + 6;

    /**
     * Weather type codes 0 to 5. The same order (sunny, cloudy, dark cloudy, rainy, snowy, foggy)
     * is used by bmpTypeIcon and by each background path array below. The 12-entry arrays list the
     * six day files and then the six night files. A new type therefore means extending all of
     * these arrays in step and raising TYPE_COUNT.
     */
    public static final int TYPE_SUNNY = 0;
    public static final int TYPE_CLOUDY = 1;
    public static final int TYPE_DARKCLOUDY = 2;
    public static final int TYPE_RAINY = 3;
    public static final int TYPE_SNOWY = 4;
    public static final int TYPE_FOGGY = 5;
    public static final int TYPE_COUNT = 6;

    public static final float GESTURE_FLY_SPEED_THRESHOLD = 500f;


    /**
     * Domestic type is 0; International type is 1;
     */
    public static final int TYPE_DOMESTIC = 0;
    public static final int TYPE_INTERNATIONAL = 1;

    /**
     * Holds -1 until setButType stores a value; read back through getBugType and never persisted.
     */
    public static int iBugType = -1;
    /**
     * define image folder in sdcard for background
     */
    public static String sdCardPath = WeatherL.tootpath + "/goweather/wallpaper/";


    /**
     * UPDATE SETTING
     */
	// SETTING
    public static boolean bSettingAutoUpdate = true;
    /**
     * Auto-update flags. bSettingAutoUpdate and bAutoCloseUpdate are restored by every loadSetting
     * branch, and saveSetting writes all five of these flags under their own field names as keys.
     */
    public static boolean bSettingAutoUpdateLaunching = true;
    public static boolean bSettingAutoCloseUpdate = false;
    public static boolean bLastAutoCloseUpdate = true;
    public static boolean bAutoCloseUpdate = false;

    /**
     * Default setting values. loadSetting, saveSetting and resetSetting repeat these values as
     * literals instead of referring to these constants, so a changed default must also be edited
     * in those places.
     */
    public static final int SETTING_DEF_AUTO_UPDATE_DURATION = 60;
    public static final boolean SETTING_DEF_AUTO_UPDATE = true;
    public static final String SETTING_DEF_TIME_FORMAT = "12";
    public static final String SETTING_DEF_DATE_FORMAT = "2";
    public static final String SETTING_DEF_BACKGROUND_STYLE = "video:default";
    public static final String SETTING_DEF_TEXT_DISPLAY = "always";
    public static final String SETTING_DEF_TEXT_DISPLAY_POSITION = "top";
    public static final String SETTING_DEF_DEGREE_MARK = "℉";
    public static final String SETTINT_DEF_WIND_MARK = "mph";
    public static final boolean SETTING_DEF_UPDATE_ALL = true;
    public static final boolean SETTTNG_DEF_LANG_CHINESE = false;

    /**
     * Notification and wallpaper switches: bNotifacationEnable defaults off and the Wearn switch
     * on. All three are restored by loadSetting and written by saveSetting.
     */
    public static boolean bNotifacationEnable = false;
    public static boolean bNotifacationWearnEnable = true;
    public static boolean bWallpaperClearMode = false;

    /**
     * Private, and mirrored from the settings store by loadSetting, resetSetting,
     * saveBooleanSetting and getMyLocationStatus. loadCityList reads it to decide whether stored
     * widget, wallpaper and notification indexes may point past the end of the list.
     */
    private static boolean enableMyLocation = false;
    public static boolean followMyLocation = false;

    /**
     * Location source switches, on by default. saveBooleanSetting keeps them in step with the
     * store when a key of the same name is saved.
     */
    public static boolean useNetwork = true;
    public static boolean useGPS = true;

    public static boolean ntf_silent = false;

	// 是否为中文语言
    public static boolean bSettingLangChina = false;

    /**
     * Both are kept as strings. gps_description falls back to "30" in every loadSetting branch;
     * use_tuba is read only from the settings database, with "1" as its fallback there and in
     * resetSetting.
     */
    public static String gps_description = "30";
    public static String use_tuba = "1";

    /**
     * The located city's name and code are kept separately for Chinese and other locales (curCity*
     * and curEnCity*). The private copies act as caches: the getters reload them from the settings
     * store on each call and the setters write through, both choosing the key by isChineseLocale.
     */
    private static String curCityName = "正在定位...";
    private static String curCityYahooCode = "";
    /**
     * No setter in this class writes these public location fields through; here they reach the
     * store via saveSetting. resetLocationMsg clears them in memory only.
     */
    public static String curCityId = "";
    public static String curCityStateName = "";
    public static String curCityCoutryName = "";

    public static String curCityZipCode = "";

    private static String curEnCityName = "Locating...";
    private static String curEnCityYahooCode = "";

    /**
     * Null until loadSetting or resetSetting assigns it. isFahrenheitDegree treats null as
     * Fahrenheit, and saveSetting stores "℉" in its place.
     */
    public static String strSettingDegreeMark;

    public static String strSettingWindMark;

    /**
     * Holds "12" or "24" after resetSetting. is12Hour treats null and "12" as 12-hour and any
     * other text as 24-hour.
     */
    public static String strSettingTimeFormat;

    public static String strSettingDateFormat;

    /**
     * Must be non-null before isSettingStaticBg runs, because that method calls startsWith on it
     * without a check. loadSetting's branches and resetSetting assign it.
     */
    public static String strSettingBackgroundStyle;

    public static String strSettingForecastTitleFormat;

	// new tutorial
    public static int time = 0;

    /**
     * Gates side effects during settings recovery. The remastered-video analytics event and
     * resetSetting's immediate save of strCurrentBackground run only when this is true.
     */
    public static boolean appIsReady = false;

    public static boolean forceExit = false;
    /**
     * Default server host. strServerHost starts with it and is replaced by the stored value when
     * settings load, falling back to SERVER_NAME when nothing is stored.
     */
    public static String SERVER_NAME = "weather.example";
    public static String strServerHost = SERVER_NAME;

    /**
     * Numeric settings with their defaults, all persisted by saveSetting. iSettingWidgetForcastNum
     * is read back only in loadSetting's database branch.
     */
    public static int iSettingAutoCloseUpdateNum = 20;
    /**
     * A duration stored as 0 in setting.dat is replaced by 60 while loading.
     */
    public static int iSettingAutoUpdateDuration = 60;
    public static int iSettingWidgetForcastNum = 4;
    public static boolean bSettingUpdateAll = true;
	// 保存当前背景、天气、3d的包名
    public static String strCurrentBackground = "";
    /**
     * strCurrentBackground holds either a package name or a marker such as
     * "setting_no_night_video", "setting_default_video", "setting_hd_video" or
     * "setting_iphone_night_video". isApkExist treats the first two markers as present. Each
     * strLast* field pairs with a current value, and the load paths default a missing one to its
     * current counterpart.
     */
    public static String strLastBackground = "";
    /**
     * A wallpaper package name. isUseAnimateWallpaper looks for "animate" past the first
     * character, and its answer decides whether isWallpaperAnimateExist or isWallpaperExist
     * validates the name.
     */
    public static String strCurrentPaperBackground = "";
    public static String strLastPaperBackground = "";
	// 设置文字的显示方式
    public static String strSettingTextDisplayStyle = SETTING_DEF_TEXT_DISPLAY;
    /**
     * Package-private. Outside the package it is reached through its getter and
     * setStrSettingTextDisplayPosition, which also persists it; strSettingTextDisplaySize below
     * works the same way through its own setter.
     */
    static String strSettingTextDisplayPosition = SETTING_DEF_TEXT_DISPLAY_POSITION;
    static String strSettingTextDisplaySize = "small";
    /**
     * "com.pellanex.goweather.default" names the built-in skin, which isWidgetSkinExist accepts
     * without looking for files. init and changeWidgetSkinValueIfNoExist fall back to it.
     */
    public static String strCurrentWidgetSkin = "";
    public static String strLastWidgetSkin = "";
	// 主题
    public static String strCurrentThemeSkin = "";
    /**
     * The built-in theme value "com.pellanex.goweather.defaulttheme" is accepted by
     * isThemeSkinExist without a package lookup.
     */
    public static String strLastThemeSkin = "";
    public static long lastWeatherUpdateTime;

    public static boolean update;

    /**
     * Night video paths relative to getSDCardDir(). isNightVideoExist loops over this array's
     * length but reads strNightVideoBgSrcInPhone at the same index, so the two arrays must keep
     * the same length and order.
     */
    private static final String[] strNightVideoBgSrc = new String[]{"/goweather/sunny_night_01_1.3.mp4", "/goweather/cloudy_night_01_1.3.mp4", "/goweather/darkcloudy_night_01_1.3.mp4", "/goweather/rainy_night_01_1.3.mp4", "/goweather/snowy_night_01_1.3.mp4", "/goweather/foggy_night_01_1.3.mp4"};
    /**
     * Night still images, relative to the SD card root like the array above. isNightVideoExist
     * rejects any of them that are under 10000 bytes.
     */
    private static final String[] strNigthBgSrc = new String[]{"/goweather/nightbgs/static_bg_sunny_night.jpg", "/goweather/nightbgs/static_bg_cloudy_night.jpg", "/goweather/nightbgs/static_bg_darkcloudy_night.jpg", "/goweather/nightbgs/static_bg_rainy_night.jpg", "/goweather/nightbgs/static_bg_snowy_night.jpg", "/goweather/nightbgs/static_bg_foggy_night.jpg"};

    /**
     * In-phone counterparts of the two SD arrays, relative to getFilesDir(). The image array is
     * also looped with the SD array's length.
     */
    private static final String[] strNightVideoBgSrcInPhone = new String[]{"/night/sunny_night_01_1.3.mp4", "/night/cloudy_night_01_1.3.mp4", "/night/darkcloudy_night_01_1.3.mp4", "/night/rainy_night_01_1.3.mp4", "/night/snowy_night_01_1.3.mp4", "/night/foggy_night_01_1.3.mp4"};
    private static final String[] strNigthBgSrcInPhone = new String[]{"/night/static_bg_sunny_night.jpg", "/night/static_bg_cloudy_night.jpg", "/night/static_bg_darkcloudy_night.jpg", "/night/static_bg_rainy_night.jpg", "/night/static_bg_snowy_night.jpg", "/night/static_bg_foggy_night.jpg"};

    /**
     * HD videos: twelve entries, six day files then six night files, each in TYPE_* order. The
     * in-phone array is read at the index of the SD array's loop, so both must stay aligned.
     */
    private static final String[] strHDVideoBgSrcInphone = new String[]{"/hd/sunny_day_01_1.3_hd.mp4", "/hd/cloudy_day_01_1.3_hd.mp4", "/hd/darkcloudy_day_01_1.3_hd.mp4", "/hd/rainy_day_01_1.3_hd.mp4", "/hd/snowy_day_01_1.3_hd.mp4", "/hd/foggy_day_01_1.3_hd.mp4", "/hd/sunny_night_01_1.3_hd.mp4", "/hd/cloudy_night_01_1.3_hd.mp4", "/hd/darkcloudy_night_01_1.3_hd.mp4", "/hd/rainy_night_01_1.3_hd.mp4", "/hd/snowy_night_01_1.3_hd.mp4", "/hd/foggy_night_01_1.3_hd.mp4"};
    private static final String[] strHDVideoBgSrc = new String[]{"/goweather/sunny_day_01_1.3_hd.mp4", "/goweather/cloudy_day_01_1.3_hd.mp4", "/goweather/darkcloudy_day_01_1.3_hd.mp4", "/goweather/rainy_day_01_1.3_hd.mp4", "/goweather/snowy_day_01_1.3_hd.mp4", "/goweather/foggy_day_01_1.3_hd.mp4", "/goweather/sunny_night_01_1.3_hd.mp4", "/goweather/cloudy_night_01_1.3_hd.mp4", "/goweather/darkcloudy_night_01_1.3_hd.mp4", "/goweather/rainy_night_01_1.3_hd.mp4", "/goweather/snowy_night_01_1.3_hd.mp4", "/goweather/foggy_night_01_1.3_hd.mp4"};

    /**
     * One array serves both locations. isRemasteredVideoExist prefixes it with the files
     * directory, or with getSDCardDir() plus "/goweather" on the SD card, giving for example
     * <sd>/goweather/remastered/sunny_day_01_1.3.mp4.
     */
    private static final String[] strRemasteredVideoBgSrc = new String[]{"/remastered/sunny_day_01_1.3.mp4", "/remastered/cloudy_day_01_1.3.mp4", "/remastered/darkcloudy_day_01_1.3.mp4", "/remastered/rainy_day_01_1.3.mp4", "/remastered/snowy_day_01_1.3.mp4", "/remastered/foggy_day_01_1.3.mp4", "/remastered/sunny_night_01_1.3.mp4", "/remastered/cloudy_night_01_1.3.mp4", "/remastered/darkcloudy_night_01_1.3.mp4", "/remastered/rainy_night_01_1.3.mp4", "/remastered/snowy_night_01_1.3.mp4", "/remastered/foggy_night_01_1.3.mp4"};

    /**
     * File names a downloaded widget skin must provide under files/widgetskin/<package>/;
     * isWidgetSkinExist reports the skin missing if any one is absent. getWidgetPath looks in the
     * same directory, adding ".png" to a style name.
     */
    public static final String[] widgetSkin = {
            "widget_bg_day.png",
            "widget_m_bg.png",
            "widget_num_0.png",
            "widget_num_1.png",
            "widget_num_2.png",
            "widget_num_3.png",
            "widget_num_4.png",
            "widget_num_5.png",
            "widget_num_6.png",
            "widget_num_7.png",
            "widget_num_8.png",
            "widget_num_9.png",
            "widget_s_bg.png",
            "widget_s_cloud.png",
            "widget_s_cloud_night.png",
            "widget_s_dark_cloud.png",
            "widget_s_fog.png",
            "widget_s_rain.png",
            "widget_s_snow.png",
            "widget_s_sun.png",
            "widget_s_sun_night.png",
            "widget_scoreboard.png"
    };

    /**
     * Error codes 0 to 3 are consecutive, while ERROR_NO_NETWORK stands apart at 20.
     */
    public static final int DIALOG_LOADING = 1;
    public static final int ERROR_NONE = 0;
    public static final int ERROR_GENERAL = 1;
    public static final int ERROR_INSUFFICIATE_CAPACITY = 2;
    public static final int ERROR_ITEM_EXIST = 3;

    public static final int ERROR_NO_NETWORK = 20;

    /**
     * Set from R.string.data_not_available on every init call, so it takes the text of the
     * resources' current configuration.
     */
    public static String strNotAvailable;

    /**
     * Six weather icons indexed by TYPE_*. They are built by init (unless called from settings) or
     * initBMP and dropped by release; getTypeIcon returns null while this array is null.
     */
    private static Bitmap[] bmpTypeIcon;

    public static final int COLOR_THEME_DARK = 0;
    public static final int COLOR_THEME_LIGHT = 1;

    public static final int HOUR_IN_M = 60000;

    /**
     * 0x100031 equals 1048625, the value loadSetting checks in setting.dat (written there in hex)
     * and that saveSetting and the single-key save helpers store. resetSetting treats a
     * setting.dat version below it as the older layout.
     */
    private static final int CURRENT_SETTING_VERSION = 0x100031;

    /**
     * Rows are indexed by COLOR_THEME_DARK and COLOR_THEME_LIGHT. Each row holds two ARGB colors:
     * an opaque one, and one with alpha 0x80, about half transparent.
     */
    public static final int[][] iColorThemeSettings = {{0xFFFFFFFF, 0x80000000}, // dark theme

            {0xFF272727, 0x80FFFFFF} // light theme
    };

    public static boolean bWidgetServiceStopped = false;

    /**
     * Tutorial pages built by getTutorialRes and getNewTutorialRes. release clears and nulls both
     * lists and the builders recreate them when null, so callers must not keep a reference across
     * release.
     */
    public static List<View> vList = new Vector<View>(0);
    public static List<View> vNewList = new Vector<View>(0);

    public static boolean bInitialized = false;

    /**
     * Alert notification parts, built once by initNotificationMgr. showNotification posts it with
     * id 1 and hideNotification cancels that id.
     */
    private static Notification notification;
    private static NotificationManager _nm;
    /**
     * Weather notification parts, rebuilt on each initWNotificationMgr call and posted or
     * cancelled under id 2. The two notifications use different ids and so do not replace each
     * other.
     */
    private static Notification wearnNotification;
	// 天气通知
    private static NotificationManager wearnMgr;
    /**
     * One shared dialog. Each show* method cancels whichever dialog is still showing before
     * building its own, so a new dialog replaces the previous one.
     */
    private static AlertDialog alertDialog;
    private static PendingIntent pendingIntent;
    private static PendingIntent wearnPending;

    /**
     * True until init's one-time block has started, so list loading, permission commands and
     * preference setup run once per process.
     */
    static boolean isFirst = true;

    /**
     * The current locale's cities, loaded from listcn.dat or list.dat. getCity, addCityToList,
     * removeCityFromList, reorderCityInList and release require it to be non-null, which init or
     * loadCityList ensures.
     */
    private static ArrayList<City> lstCity;
    /**
     * Index of the selected city in lstCity. loadCityList sets it to 0 when cities load and to -1
     * when none do.
     */
    private static int iCurCity;
    /**
     * Default city index. It is clamped into range when a list loads and set to 0 by
     * reorderCityInList.
     */
    private static int iDefaultCity;
    /**
     * The English* indexes mirror the three Chinese-locale indexes below. Each getter and setter
     * picks a set by isChineseLocale, and saveCityList writes only the current locale's set into
     * that locale's file.
     */
    private static int iCurEnglishWidgetCity;
    private static int iCurEnglishWallpaperCity;
    private static int iCurEnglishNotificationCity;

    /**
     * Filled lazily from R.array.cached_city by loadCachedCity; entries that PlaceInfo.parse
     * rejects are left out.
     */
    public static ArrayList<PlaceInfo> lstCachedCity;

    private static int iCurWidgetCity;
    private static int iCurWallpaperCity;
	// 通知提醒默认城市
    private static int iCurNotificationCity;
    public static boolean isCityFirstInit = false;
    public static boolean isEnglishCityFirstInit = false;
    public static String skinPackageName = "a.b.c";
    /**
     * Cached by getAppVersion after its first lookup.
     */
    public static String strAppVersion;

    public static Bitmap[] widget_l_icon;
    public static Bitmap[] widget_s_icon;
    public static Bitmap exitB;
    public static Bitmap nextB;
    /**
     * Display values captured by init when it is not called from settings; they stay zero until
     * then.
     */
    public static int iDisplayDensity;
    public static int iDisplayColorFormat;
    public static int iAppStatusBarHeight;
    private static BitmapFactory.Options mOptions = new BitmapFactory.Options();

    /**
     * Cached paths. strPrivateDir ends with '/'. strSDCardDir is fixed at the first getSDCardDir
     * call and stays "" if no card was mounted then, whereas hasSDCard checks the live state.
     */
    private static String strPrivateDir;
    private static String strSDCardDir;

    /**
     * Page text read by index alongside the title arrays. R.array.title_info needs at least as
     * many entries as R.array.title_text, and title_new_info as many as title_new_text.
     */
    public static String[] infoStr;

    public static String[] infoNewStr;

    /**
     * Location statistics, stored in gpspv.dat by saveGPSPv in a fixed order that loadGPSPv reads
     * back in the same sequence.
     */
    public static int iGPSGoogleSucNum;

    public static int iGPSGoogleFailNum;

    public static int iGPSLocateSucNum;

    public static int iGPSServerFailNum;

    public static int iGPSNetworkFailNum;

    public static int iGPSCoordFailNum;

    /**
     * Search statistics, stored in searchpv.dat. The file order (button click, button valid, add
     * city, more, more valid, button no result, more no result) differs from the declaration order
     * here, and saveSearchPv and loadSearchPv must both keep it.
     */
    public static int iSearchPvButtonClickNum;
    public static int iSearchPvButtonValidResultNum;
    public static int iSearchPvButtonNoResultNum;
    public static int iSearchPvMoreNum;
    public static int iSearchPvMoreValidResultNum;
    public static int iSearchPvMoreNoResultNum;
    public static int iSearchPvAddCityNum;

    public static String[] titleStrArr = null;
	// 图片标题
    public static String[] titleNewStrArr = null;
    /**
     * Holds two drawables, so an index into it must stay 0 or 1.
     */
	// 图片资源
    public static int[] contextImgId = {R.drawable.image_one, R.drawable.image_two};
    /**
     * The last choice in showSelectAlert's list, shared by its listeners. It is reset to 0 before
     * each dialog, so an untouched list reports the first city.
     */
    private static int index = 0;

    /**
     * Both start at 0, so code reading them must not assume a random value has already been set.
     */
	// 测试定位用的随机坐标
    public static double lot_random = 0;
    public static double lat_random = 0;

	
    public static int getBugType() {
		return iBugType;
	}

	/**
	 * Stores the value that getBugType returns; nothing is written to storage.
	 */
	public static void setButType(int bugType) {
		Global.iBugType = bugType;
	}
    
    /**
     * Reloads the flag from the settings store (default false) and refreshes the cached copy that
     * loadCityList consults. Calling it before loadCityList makes index clamping follow the stored
     * value.
     */
    public static boolean getMyLocationStatus(Context context){
    	enableMyLocation=Global.loadBooleanSetting(context, "enableMyLocation", false);
    	return enableMyLocation;
    }
    
    /**
     * Reads the located city's name from the store on every call. It uses key curCityName in a
     * Chinese locale and curEnCityName otherwise, with that locale's own placeholder as the
     * default, and refreshes the cached field as a side effect.
     */
    public static String getCurCityName(Context context){
    	if(Global.isChineseLocale(context)){
    		curCityName=Global.loadStringSetting(context, "curCityName", "正在定位...");
    		return curCityName;
    	}else{    		
    		curEnCityName=Global.loadStringSetting(context, "curEnCityName", "Locating...");
    		return curEnCityName;
    	}
    	
    }
    
    
    /**
     * Writes only the current locale's key, so a name set under one locale is not seen after
     * switching to the other.
     */
    public static void setCurCityName(String name,Context context){
    	if(Global.isChineseLocale(context)){
    		curCityName=name;
    		Global.saveStringSetting(context, "curCityName", curCityName);
    	}else{
    		curEnCityName=name;
    		Global.saveStringSetting(context, "curEnCityName", curEnCityName);
    	}
    }
    
    /**
     * Makes the same per-locale key choice as getCurCityName, using curCityYahooCode or
     * curEnCityYahooCode with "" when nothing is stored.
     */
    public static String getCurCityYahooCode(Context context){
    	if(Global.isChineseLocale(context)){
    		curCityYahooCode=Global.loadStringSetting(context, "curCityYahooCode", "");
    		return curCityYahooCode;
    	}else{
    		curEnCityYahooCode=Global.loadStringSetting(context, "curEnCityYahooCode", "");
    		return curEnCityYahooCode;
    	}
    }
    
    /**
     * Writes through to the current locale's key only.
     */
    public static void setCurCityYahooCode(String code,Context context){
    	if(Global.isChineseLocale(context)){    	
    		curCityYahooCode=code;
    		Global.saveStringSetting(context, "curCityYahooCode", curCityYahooCode);
    	}else{
    		curEnCityYahooCode=code;
    		Global.saveStringSetting(context, "curEnCityYahooCode", curEnCityYahooCode);
    	}
    }
    
    /**
     * Returns the in-memory index without reading any file, so it reflects the last loadCityList
     * or setter. With my-location enabled and an empty list, it can be 100.
     */
    public static int getICurNotificationCity(Context context){
    	if(Global.isChineseLocale(context)){
    		return iCurNotificationCity ;
    	}else{
    		return iCurEnglishNotificationCity;
    	}
    }
    
    /**
     * Sets the current locale's index and then saves the whole list file, because the three city
     * indexes live in that file's trailer. If lstCity is null, the save fails inside saveCityList
     * and nothing is written.
     */
    public static void setICurNotificationCity(Context context, int index){
    	if(Global.isChineseLocale(context)){
    		Global.iCurNotificationCity = index;
    	}else{
    		iCurEnglishNotificationCity = index;
    	}
    	Global.saveCityList(context);

		
    }
    
    public static int getICurWallpaperCity(Context context){
    	if(Global.isChineseLocale(context)){
    		return iCurWallpaperCity ;
    	}else{
    		return iCurEnglishWallpaperCity;
    	}
    }
    
    /**
     * Same write-through as setICurNotificationCity, for the wallpaper index.
     */
    public static void setICurWallpaperCity(Context context, int index){
    	if(Global.isChineseLocale(context)){
    		Global.iCurWallpaperCity = index;
    	}else{
    		iCurEnglishWallpaperCity = index;
    	}
		Global.saveCityList(context);

    }
    
    public static int getICurWidgetCity(Context context){
    	if(Global.isChineseLocale(context)){
    		return iCurWidgetCity;
    	}else{
    		return iCurEnglishWidgetCity;
    	}
    }
    
    /**
     * Same write-through as setICurNotificationCity, for the widget index.
     */
    public static void setICurWidgetCity(Context context,int index){
    	if(Global.isChineseLocale(context)){
    		Global.iCurWidgetCity = index;
    	}else{
    		iCurEnglishWidgetCity = index;
    	}
    	Global.saveCityList(context);

    }
    
    public static int getISettingWidgetForcastNum() {
		return iSettingWidgetForcastNum;
	}

	/**
	 * Updates the field and persists it under key iSettingWidgetForcastNum, which loadSetting's
	 * database branch reads back with 4 as the default.
	 */
	public static void setISettingWidgetForcastNum(int iSettingWidgetForcastNum,Context mainActivity) {
		Global.iSettingWidgetForcastNum = iSettingWidgetForcastNum;
	    Global.saveIntSetting(mainActivity, "iSettingWidgetForcastNum", Global.iSettingWidgetForcastNum);
	}
	
	public static String getStrSettingTextDisplayPosition() {
		return strSettingTextDisplayPosition;
	}

	/**
	 * Persists under key strSettingTextDisplayPosition, which loadSetting reads back with "top" as
	 * the default.
	 */
	public static void setStrSettingTextDisplayPosition(
			Context context, String strSettingTextDisplayPosition) {
		Global.strSettingTextDisplayPosition = strSettingTextDisplayPosition;
	    Global.saveStringSetting(context, "strSettingTextDisplayPosition", Global.strSettingTextDisplayPosition);
	}
	
	// Reference coordinates; longitude[i] pairs with latitude[i]
	static double[] longitude = new double[] {
		116.408, 121.445, 117.246, 106.549, 82.974, 129.611, 130.364,126.991, 123.418, 
		121.576, 122.278, 102.429, 109.809,110.023, 101.07, 114.498, 116.719, 114.42, 112.927, 
		111.454,112.228, 98.424, 107.747 ,106.247, 117.204, 111.983, 107.006, 105.277, 101.228,
		107.909, 113.103, 112.417, 108.591, 108.32 ,115.518, 91.460, 97.081,101.36, 106.681, 
		106.247,119.167,  114.53, 120.749, 115.816, 118.150, 104.727, 116.676, 103.793, 110.277, 
		109.447, 126.979, 139.702, 135.494, 130.407,103.3,101.25,100.18,105.3,106.24,96.6,102.22,
		106.28,51.15,77.7,72.3,73.6,37.1,69.1,79.3,69.7, 
		-114.433, -95.800,  -118.212, -121.113, -117.685, -112.060,-109.248, -111.928, -112.104,
		-111.489, -110.742,  -107.446, -104.018,-99.624, -98.261,-90.483,  -100.898, -102.436, -102.919, 
		-98.349, -94.702, -93.955 ,-97.866, -97.382, -98.569, -92.109, -89.824 ,-91.845,   -89.384, 
		 -89.340, -86.879, -86.308, -86.660,   -84.155, -81.474, -80.859, -75.541,-97.646, -91.406,
		 -75.322,-78.266, -78.090, -75.629,   -69.433, -70.092, -70.795, -72.158, -64.511,
		-54.184,-51.196,-47.900,-42.802,-39.946,-43.901,-53.920,
		15.424,24.038,15.029,-6.547,-2.460,-1.757,2.504,4.877,7.646,8.920,8.041,6.372,-6.811,-3.559,
		-6.679,7.866,13.315,16.655,23.422,27.114,21.005,20.742,27.290,13.710,22.236,32.080,36.035,
		43.769,47.504,51.328,73.168,68.862,65.390,71.586,77.299,73.828,74.267,78.662,86.220,36.518,
		43.593,49.57,54.931,61.831,87.626,
		147.480,148.271,150.732,152.050,151.831,150.864,149.721,145.502,139.306,116.411,
		-7.294,-10.195,3.339,-0.966,8.613,16.435,13.447,20.830,18.369,28.037,18.017,
		15.468,22.763,20.566,29.003,25.224,33.310,28.212,27.949,46.757
	};
	/**
	 * run_test reads both arrays at one random index, so they must keep equal length and matching
	 * order.
	 */
	static double[] latitude = new double[] {
		39.904,31.213,39.117,29.581,46.747,44.579,46.796,46.632,41.799,38.944,40.686,
		23.706,40.657,39.825,30.590,38.042,39.524,36.270,37.135,36.629,38.829,38.095,
		35.902,36.093,24.310,27.750,26.498,26.803,25.038,22.049,36.187,39.315,34.328,
		32.320,35.565,29.150,31.387,34.440,35.542,36.093,34.599,30.270,30.758,32.910,
		25.070,31.475,23.355,25.487,25.281,18.289,37.544,35.684,34.687,33.578,1.100,
		3.500,13.270,21.100,10.270,16.280,17.350,-7.540,35.240,28.210,18.340,33.250,
		24.310,41.120,6.33,34.180,54.724,55.924,46.679,43.580,36.031,32.842,
		47.428,43.929,39.130,35.353,30.221,28.420,25.878,23.039,18.895,15.580,46.619,41.442,
		35.317,30.486,45.951,41.771,38.925,33.979,29.113,45.614,42.065,38.754,35.029,30.297,
		41.672,39.266,33.431,33.760,28.459,43.484,41.277,18.437,16.594,6.053,-0.307,-7.362,
		-12.254,-17.644,-27.449,-34.125,-39.977,-32.694,-29.688,-23.322,-15.961,-5.266,
		-13.966,-19.932,-29.764, 
		60.457,61.438,57.207,53.304,53.435,52.429,48.690,45.675,52.214,49.639,46.800,45.767,
		42.293,40.413,37.926,44.933,52.855,45.798,50.345,55.379,47.368,45.026,44.933,42.163,
		41.475,40.044,38.238,39.909,35.889,32.916,42.228,40.145,34.343,30.334,77.299,24.367,
		20.920,14.604,27.215,55.603,54.546,54.851,57.302,55.751,54.444,
		-21.207,-23.684,-26.627,-28.574,-30.372,-32.101,-34.560,-38.065,-34.921,-31.765,
		15.792,10.055,14.093,7.188,11.436,8.233,4.039,6.402,1.493,2.108,0.0,
		-3.951,-0.703,-5.090,-4.302,-9.188,-12.125, -21.779,-29.458,-19.642
	};

	/**
	 * Start-up sequence. isFromSettings skips the icon, display and tutorial work. init must run
	 * before the city helpers, because it creates lstCity.
	 */
	public static void init(final Context context,final boolean isFromSettings) {
		// Replaces lstCity with an empty list on every call. The first call refills it in the
		// block below; later calls rely on the size check at the end.
		lstCity = new ArrayList<City>();
		if(isFirst){
			loadCityList(context);
			//默认城市
			if(getDefaultCityIdx()!=0){
				Global.reorderCityInList(Global.getDefaultCityIdx(),0,context);
				setICurWallpaperCity(context, 0);
				// This literal equals ACTION_APP_WALLPAPER_POSITION_CHANGED, and the literal two
				// lines below equals ACTION_NOTIFICATION_DEFCITY_CHANGED.
				context.sendBroadcast(new Intent("com.pellanex.weather.textpositionchanged"));
				setICurNotificationCity(context, 0);
				context.sendBroadcast(new Intent("com.pellanex.goweather.notificationdefcity"));
				saveCityList(context);
			}
			// Lists the files directory and runs chmod 700 on the package and files directories
			// through Runtime.exec. Any failure, including one starting the command, is ignored.
			String[] firsts=null;
			try{
				firsts=context.getFilesDir().list();
			    Runtime.getRuntime().exec("chmod 700 data/data/"+context.getPackageName());
				Runtime.getRuntime().exec("chmod 700 "+context.getFilesDir().getAbsolutePath());
			}catch(Exception e){
				
			}
			
			// Passes each entry of the files directory to Util.chModDir. An exception stops the
			// remaining entries but not the rest of init.
			if(firsts!=null&&firsts.length>0){
				try{
					for(int i=0;i<firsts.length;i++){
						File tmpf=new File(context.getFilesDir().getAbsolutePath()+"/"+firsts[i]);
						Util.chModDir(tmpf);
					}					
				}catch(Exception e){
					
				}
			}		
			
			// Cleared here, before the remaining commands, so the block is skipped on later calls
			// even if those commands fail.
			isFirst=false;
			// cache, databases and shared_prefs each get their own try, so one failed command does
			// not prevent the next.
			String mCMD_CHMOD_ID_LOW="chmod 700 ";
			try{
			    Runtime.getRuntime().exec(mCMD_CHMOD_ID_LOW+"data/data/"+context.getPackageName()+"/cache");		
			}catch(Exception e){
				
			}
			try{
			    Runtime.getRuntime().exec(mCMD_CHMOD_ID_LOW+"data/data/"+context.getPackageName()+"/databases");		
			}catch(Exception e){
				
			}
			try{
			    Runtime.getRuntime().exec(mCMD_CHMOD_ID_LOW+"data/data/"+context.getPackageName()+"/shared_prefs");		
			}catch(Exception e){
				
			}
			
			// Opens the analytics agent's two preference files in private mode; the returned
			// objects are not kept.
			context.getSharedPreferences("mobclick_agent_header_com.pellanex.goweather", Context.MODE_PRIVATE);
			context.getSharedPreferences("mobclick_agent_state_com.pellanex.goweather", Context.MODE_PRIVATE);
			
		}
		strNotAvailable = context.getResources().getString(R.string.data_not_available);
		// With isFromSettings false, this decodes the six type icons in TYPE_* order, reads
		// display density, pixel format and status-bar height, and rebuilds the tutorial pages.
		if(!isFromSettings){
			bmpTypeIcon = new Bitmap[6];
		    bmpTypeIcon[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.sun);
			bmpTypeIcon[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cloudsun);
			bmpTypeIcon[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.dark_cloud);
			bmpTypeIcon[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.rain);
			bmpTypeIcon[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.snow);
			bmpTypeIcon[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fog);
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			iDisplayDensity = dm.densityDpi;
			
			iDisplayColorFormat = wm.getDefaultDisplay().getPixelFormat();

			iAppStatusBarHeight = (int)context.getResources().getDimension(R.dimen.app_statusbar_height);
			getTutorialRes(context);
		}
		// Registers the network-state receiver only when HttpConn reports none registered, so
		// repeated init calls do not stack receivers. Errors are swallowed.
		try{
			if(!HttpConn.hasNetReceiverRegistered(context))
				HttpConn.registerNetStateReceiver(context);
		} catch(Exception e) {

		}
		// A false result means no usable settings source was found, for example no stored version
		// and no setting.dat, and resetSetting then writes defaults.
		boolean r=Global.loadSetting(context);
		if(!r){
			Global.resetSetting(context);
		}
		
		// Falls back to the plain default background when the chosen video set or package is
		// missing; isUseVideoExist decides which check applies.
		if(!isUseVideoExist(context)){
			strCurrentBackground = "setting_no_night_video";
			Global.saveStringSetting(context, "strCurrentBackground", strCurrentBackground);
		}
		
		
		// Skin and theme fall back to their built-in names when no installed package or files back
		// the stored values. Each fallback is persisted at once.
		if(!isWidgetSkinExist(context, strCurrentWidgetSkin)){
			strCurrentWidgetSkin = "com.pellanex.goweather.default";
			Global.saveStringSetting(context, "strCurrentWidgetSkin", strCurrentWidgetSkin);
		}
		if(!isThemeSkinExist(context, strCurrentThemeSkin)){
			strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
			Global.saveStringSetting(context, "strCurrentThemeSkin", strCurrentThemeSkin);
		}
		// An empty wallpaper choice is set to the built-in live wallpaper without checking any
		// files.
		if(strCurrentPaperBackground==null || strCurrentPaperBackground.equals("")){
			strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
			Global.saveStringSetting(context, "strCurrentPaperBackground", strCurrentPaperBackground);
		}else{
			// Validates the stored wallpaper with the check that matches its kind: animated names
			// need the animation files, others need the day images.
			if((Global.isUseAnimateWallpaper()&&!Global.isWallpaperAnimateExist(context, strCurrentPaperBackground))||
			(!Global.isUseAnimateWallpaper()&&(!Global.isWallpaperExist(context, strCurrentPaperBackground)))){
				try {
					// Fall back to the first installed wallpaper listed in the plugin config
					String saveFile="plugins_w_ch.xml";
					if(isChineseLocale(context))
						saveFile="plugins_w_ch.xml";
					else
						saveFile="plugins_w_en.xml";
					
					String defFile="plugins_w_en.xml";
					if(isChineseLocale(context))
						defFile="plugins_w_en.xml";
					else
						defFile="plugins_w_ch.xml";
					
					if(!(new File(context.getFilesDir()+"/" + saveFile)).exists()) {
						saveFile=defFile;
					}
					List<Plugin> arrPlugIn1=ConfigUtils.readPluginInfos(context,saveFile); 					
					if(arrPlugIn1!=null&&arrPlugIn1.size() > 0) {
						// The first listed plugin whose files or package pass the matching check
						// becomes the wallpaper and is saved.
						for(int i = 0; i < arrPlugIn1.size(); i++) {
							if(Global.isAnimateWallpaperPKG(arrPlugIn1.get(i).getPk_name())){
								if(Global.isWallpaperAnimateExist(context, arrPlugIn1.get(i).getPk_name())){
									strCurrentPaperBackground = arrPlugIn1.get(i).getPk_name();
									Global.saveStringSetting(context, "strCurrentPaperBackground", strCurrentPaperBackground);
									break;
								}
							}else{
								if(Global.isWallpaperExist(context, arrPlugIn1.get(i).getPk_name())){
									strCurrentPaperBackground = arrPlugIn1.get(i).getPk_name();
									Global.saveStringSetting(context, "strCurrentPaperBackground", strCurrentPaperBackground);
									break;
								}
							}
						}
						// If no listed plugin passed, the current value is tried under both rules;
						// failing both, the built-in wallpaper is used.
						if((!Global.isWallpaperAnimateExist(context, strCurrentPaperBackground))
							&&(!Global.isWallpaperExist(context, strCurrentPaperBackground))){
							strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
							Global.saveStringSetting(context, "strCurrentPaperBackground", strCurrentPaperBackground);
						}
					}else{
						strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
						Global.saveStringSetting(context, "strCurrentPaperBackground", strCurrentPaperBackground);
					}
				} catch (Exception e) {
					strCurrentPaperBackground  = "com.pellanex.goweather.livewallpaper_1";
					Global.saveStringSetting(context, "strCurrentPaperBackground", strCurrentPaperBackground);
				}
			}
		}
		
		Global.isChineseLocale(context);
		// The statistics counters start from zero when their files are missing or short.
		if(loadSearchPv(context)==false){
			resetSearchPv();
		}

		if(loadGPSPv(context)==false){
			resetGPSPv();
		}	
		
		// Reloads the list while it is still empty, which covers calls after the first, since the
		// list was emptied at the start.
		if(Global.lstCity.size()==0)
			loadCityList(context);
	}
	
	/**
	 * Decodes only the six type icons, in TYPE_* order, for callers that need getTypeIcon without
	 * the rest of init.
	 */
	public static void initBMP(final Context context){
		bmpTypeIcon = new Bitmap[6];
	    bmpTypeIcon[0] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.sun);
		bmpTypeIcon[1] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.cloudsun);
		bmpTypeIcon[2] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.dark_cloud);
		bmpTypeIcon[3] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.rain);
		bmpTypeIcon[4] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.snow);
		bmpTypeIcon[5] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.fog);
	}
	
	/**
	 * Parses R.array.cached_city once; later calls return at once while the list has entries. A
	 * failed resource lookup is tried a second time and then treated as no data. Each string goes
	 * to PlaceInfo.parse with format 2, and null results are dropped.
	 */
	public static void loadCachedCity(final Context context) {
		if(lstCachedCity == null || lstCachedCity.size() == 0) {
			lstCachedCity = new ArrayList<PlaceInfo>();
			String[] arrTmp = null;
			try {
				arrTmp = context.getResources().getStringArray(R.array.cached_city);
			}catch (Exception e) {
				try{
					arrTmp = context.getResources().getStringArray(R.array.cached_city);
				} catch (Exception e1) {
					arrTmp = null;
				}
			}
			if(arrTmp != null) {
				for(int i=0; i<arrTmp.length; i++) {
					PlaceInfo pi = PlaceInfo.parse(arrTmp[i], 2);
					if(pi != null)
						lstCachedCity.add(pi);
				}
			}
		}
	}
	
	/**
	 * Both the setting marker and the HD package name count, compared without regard to case.
	 */
	public static boolean isUseHDVideo() {
		return strCurrentBackground.equalsIgnoreCase("setting_hd_video") || 
		strCurrentBackground.equalsIgnoreCase("com.pellanex.android.VideoResources");
	}
	
	/**
	 * The marker "setting_default_video" counts as night video here, so isUseVideoExist checks the
	 * night files for it.
	 */
	public static boolean isUseNightVideo(Context context) {
		return strCurrentBackground.equalsIgnoreCase("com.pellanex.nightvideo") ||
		strCurrentBackground.equalsIgnoreCase("setting_default_video");
	}

    public static boolean isUseIPhoneNightVideo(Context context) {
        return strCurrentBackground.equalsIgnoreCase("setting_iphone_night_video")
                || strCurrentBackground.equalsIgnoreCase("com.pellanex.iphonenightvideo");
    }

    /**
     * Exact comparison. The default-video marker counts as plain default only when the night files
     * are missing; for example "setting_default_video" with night files present returns false.
     */
    public static boolean isUseDefaultVideo(Context context) {
        return strCurrentBackground.equals("setting_no_night_video")
                || (strCurrentBackground.equals("setting_default_video") && !Global.isNightVideoExist(context));
    }

    /**
     * indexOf > 0 requires "animate" after the first character. "com.x.animate1" counts as
     * animated; a name starting with "animate", or one without it, does not.
     */
    public static boolean isUseAnimateWallpaper() {
        return strCurrentPaperBackground.indexOf("animate") > 0;
    }

    /**
     * Applies the same rule to a given package name; isAnimateWallpaperPKG below is identical.
     */
    public static boolean isUseAnimateWallpaper(String pkg) {
        return pkg.indexOf("animate") > 0;
    }

    public static boolean isAnimateWallpaperPKG(String pkg) {
        return pkg.indexOf("animate") > 0;
    }

    /**
     * Saves both counter files, unregisters the network receiver, empties the city list and drops
     * the icons and tutorial lists. lstCity must exist. Afterwards getTypeIcon returns null until
     * icons are rebuilt.
     */
    public static void release(Context context) {
        saveSearchPv(context);
        saveGPSPv(context);
        HttpConn.unregisterNetStateReceiver(context);
        lstCity.clear();
        bmpTypeIcon = null;
        if (vList != null) {
            vList.clear();
            vList = null;
        }
        if (vNewList != null) {
            vNewList.clear();
            vNewList = null;
        }
    }

    /**
     * Null-safe, unlike getCity.
     */
    public static int getCityCount() {
        return lstCity != null ? lstCity.size() : 0;
    }

    public static int getCurCityIdx() {
        return iCurCity;
    }

    public static void setCurCityIdx(int idx) {
        iCurCity = idx;
    }

    /**
     * Returns null when iCurCity is -1 or outside the list.
     */
    public static City getCurCity() {
        return getCity(iCurCity);
    }

    public static int getISettingAutoUpdateDuration() {
        return iSettingAutoUpdateDuration;
    }

    public static String getStrCurrentPaperBackground() {
        return strCurrentPaperBackground;
    }

    public static String getStrSettingTextDisplayStyle() {
        return strSettingTextDisplayStyle;
    }

    /**
     * The index is range-checked, but lstCity itself must be non-null.
     */
    public static City getCity(int idx) {
        return ((idx >= 0) && (idx < lstCity.size())) ? lstCity.get(idx) : null;
    }

    public static int getDefaultCityIdx() {
        return iDefaultCity;
    }

    /**
     * Saves the list file, which records the default index in its header.
     */
    public static void setDefaultCityIdx(int idx, Context context) {
        iDefaultCity = idx;
        saveCityList(context);
    }

    public static String getString(Context context, int iStrId) {
        return context.getString(iStrId);
    }

    public static boolean isForceExit() {
        return forceExit;
    }

    public static void setForceExit(boolean forceExit) {
        Global.forceExit = forceExit;
    }

    /**
     * Re-validates skin, background video and wallpaper. The theme is handled separately by
     * changeThemeSkinValueIfNoExist.
     */
    public static void changeValueIfNoExist(Context context) {
        changeWidgetSkinValueIfNoExist(context);
        changeVideoValueIfNoExist(context);
        changeWallpaperValueIfNoExist(context);
    }

    /**
     * Saves the value even when it was already valid.
     */
    public static void changeWidgetSkinValueIfNoExist(Context context) {
        if (!isWidgetSkinExist(context, strCurrentWidgetSkin)) {
            strCurrentWidgetSkin = "com.pellanex.goweather.default";
        }
        saveStringSetting(context, "strCurrentWidgetSkin", strCurrentWidgetSkin);
    }

    /**
     * Saves only when the theme had to fall back.
     */
    public static void changeThemeSkinValueIfNoExist(Context context) {
        if (!isThemeSkinExist(context, strCurrentThemeSkin)) {
            strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
            saveStringSetting(context, "strCurrentThemeSkin", strCurrentThemeSkin);
        }
    }

    /**
     * Normalizes the video choice. HD and night selections become their package names when their
     * files exist, or the plain default when they do not. A remastered choice without files also
     * logs an analytics event. Example: "setting_hd_video" with all HD files present becomes
     * "com.pellanex.android.VideoResources". The result is saved in every case.
     */
    public static void changeVideoValueIfNoExist(Context context) {
        if (isUseHDVideo()) {
            if (!isHDVideoExist(context)) {
                strCurrentBackground = "setting_no_night_video";
            } else {
                strCurrentBackground = "com.pellanex.android.VideoResources";
            }
        } else if (isUseNightVideo(context)) {
            if (!isNightVideoExist(context)) {
                strCurrentBackground = "setting_no_night_video";
            } else {
                strCurrentBackground = "com.pellanex.nightvideo";
            }
        } else if (strCurrentBackground.equals("com.pellanex.defaultVideosRemastered")) {
            boolean isRemastersVideoExist = isRemasteredVideoExist(context);
            if (!isRemastersVideoExist) {
                strCurrentBackground = "setting_no_night_video";
                analyticsOnEvent(context, "REMASTERED_VIDEO_USE_STATUS", "Disable");
            }
        }
        saveStringSetting(context, "strCurrentBackground", strCurrentBackground);
    }

    /**
     * Uses the same fallback as init. An empty value takes the first usable plugin from the
     * current locale's list. An invalid value is searched for with the other locale's list as
     * fallback, ending at the built-in wallpaper. The final value is saved, and save errors are
     * ignored.
     */
    public static void changeWallpaperValueIfNoExist(Context context) {
        boolean isWallpaperExist = false;
        if (strCurrentPaperBackground == null || strCurrentPaperBackground.equals("")) {
            try {
                String configFilename = "plugins_w_ch.xml";
                if (!isChineseLocale(context)) {
                    configFilename = "plugins_w_en.xml";
                }
                List<Plugin> plugins = ConfigUtils
                        .readPluginInfos(context, configFilename);
                if (plugins != null && plugins.size() > 0) {
                    for (int i = 0; i < plugins.size(); i++) {
                        if (isAnimateWallpaperPKG(plugins.get(i).getPk_name())) {
                            if (isWallpaperAnimateExist(context, plugins.get(i).getPk_name())) {
                                strCurrentPaperBackground = plugins.get(i).getPk_name();
                                break;
                            }
                        } else {
                            if (isWallpaperExist(context, plugins.get(i).getPk_name())) {
                                strCurrentPaperBackground = plugins.get(i).getPk_name();
                                break;
                            }
                        }
                    }
                } else {
                    strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
                }
            } catch (Exception ex) {
                strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
            }
        } else {
            if (isUseAnimateWallpaper()) {
                isWallpaperExist = isWallpaperAnimateExist(context, strCurrentPaperBackground);
            } else {
                isWallpaperExist = isWallpaperExist(context, strCurrentPaperBackground);
            }
            if (!isWallpaperExist) {
                try {
                    String configFilename = "plugins_w_ch.xml";
                    if (!isChineseLocale(context)) {
                        configFilename = "plugins_w_en.xml";
                    }
                    // The other locale's list, used when the current locale's list is not in the
                    // files directory.
                    String temFileName = "plugins_w_ch.xml";
                    if (isChineseLocale(context)) {
                        temFileName = "plugins_w_en.xml";
                    }
                    File cache = new File(context.getFilesDir() + "/" + configFilename);
                    if (!cache.exists()) {
                        configFilename = temFileName;
                    }
                    List<Plugin> plugins = ConfigUtils
                            .readPluginInfos(context, configFilename);
                    if (plugins != null && plugins.size() > 0) {
                        for (int i = 0; i < plugins.size(); i++) {
                            if (isAnimateWallpaperPKG(plugins.get(i).getPk_name())) {
                                if (isWallpaperAnimateExist(context, plugins.get(i).getPk_name())) {
                                    strCurrentPaperBackground = plugins.get(i).getPk_name();
                                    break;
                                }
                            } else {
                                if (isWallpaperExist(context, plugins.get(i).getPk_name())) {
                                    strCurrentPaperBackground = plugins.get(i).getPk_name();
                                    break;
                                }
                            }
                        }
                        if (!isWallpaperAnimateExist(context, strCurrentPaperBackground)
                                && !isWallpaperExist(context, strCurrentPaperBackground)) {
                            strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
                        }
                    } else {
                        strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
                    }
                } catch (Exception ex) {
                    strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
                }
            }
        }
        try {
            saveStringSetting(context, "strCurrentPaperBackground", strCurrentPaperBackground);
        } catch (Exception ex) {
        }
    }

    public static boolean isBNotifacationEnable() {
        return bNotifacationEnable;
    }

    public static boolean isBNotifacationWearnEnable() {
        return bNotifacationWearnEnable;
    }

    /**
     * True if either sample wallpaper file named by SettingActivity exists.
     */
    public static boolean isWallpaperPngExist() {
        File f = new File(SettingActivity.sampleW);
        File f1 = new File(SettingActivity.sample2W);
        if (f.exists() || f1.exists()) {
            return true;
        }
        return false;
    }

    /**
     * An installed "com.pellanex.nightvideo" package counts as present. Otherwise, every video
     * must be found, first in internal storage and then on the SD card. After that, every night
     * background image must exist and be at least 10000 bytes, again internal first, then SD card.
     */
    public static boolean isNightVideoExist(Context context) {
        String pathRoot = "";
        boolean videofile = false;
        // An installed night video package short-circuits to true.
        if (!isApkExist(context, "com.pellanex.nightvideo")) {
            if (context == null || context.getFilesDir() == null) {
                videofile = false;
            } else {
                videofile = true;
                pathRoot = context.getFilesDir().getAbsolutePath();
                // Every in-phone video must exist; the first missing one ends the scan with false.
                for (int i = 0; i < strNightVideoBgSrc.length; i++) {
                    if (context == null) {
                        videofile = false;
                        break;
                    }
                    String videopath = pathRoot + strNightVideoBgSrcInPhone[i];
                    if (videopath != null && !videopath.equals("")) {
                        File f = new File(videopath);
                        if (!f.exists()) {
                            videofile = false;
                            break;
                        }
                    }
                }
            }
            // SD card fallback for the videos. videofile becomes true after each file found, so a
            // loop that completes means every file was present.
            if (!videofile) {
                int j = 0;
                while (j < strNightVideoBgSrc.length) {
                    if (!hasSDCard()) {
                        videofile = false;
                        break;
                    }
                    String videopath = getSDCardDir() + strNightVideoBgSrc[j];
                    if (videopath != null && !videopath.equals("")) {
                        File f = new File(videopath);
                        if (!f.exists()) {
                            videofile = false;
                            break;
                        }
                    }
                    j++;
                    videofile = true;
                }
            }
            // Once the videos are found, the still images are checked the same way: in-phone
            // first, then on the SD card.
            if (videofile) {
                for (int k = 0; k < strNigthBgSrc.length; k++) {
                    if (context == null) {
                        videofile = false;
                        break;
                    }
                    String pngpath = pathRoot + strNigthBgSrcInPhone[k];
                    if (pngpath != null && !pngpath.equals("")) {
                        File f = new File(pngpath);
                        if (!f.exists()) {
                            videofile = false;
                            break;
                        }
                        // files under 10000 bytes are treated as incomplete
                        if (f.exists() && f.length() < 10000L) {
                            videofile = false;
                            break;
                        }
                    }
                }
                if (!videofile) {
                    for (int k = 0; k < strNigthBgSrc.length; k++) {
                        if (!hasSDCard()) {
                            videofile = false;
                            break;
                        }
                        String pngpath = getSDCardDir() + strNigthBgSrc[k];
                        if (pngpath != null && !pngpath.equals("")) {
                            File f = new File(pngpath);
                            if (!f.exists()) {
                                videofile = false;
                                break;
                            }
                            if (f.exists() && f.length() < 10000L) {
                                videofile = false;
                                break;
                            }
                            if (f.exists()) {
                                videofile = true;
                            }
                        }
                    }
                }
            }
        } else {
            videofile = true;
        }
        return videofile;
    }

    /**
     * An installed package counts as present. Otherwise all twelve HD files must exist with at
     * least 10000 bytes, either all in the files directory or all on the SD card; files from the
     * two locations are not combined.
     */
    public static boolean isHDVideoExist(Context context) {
        boolean videofile = false;
        if (!isApkExist(context, "com.pellanex.android.VideoResources")) {
            // videofile turns true after each passing file, and false with a break at the first
            // failure.
            for (int i = 0; i < strHDVideoBgSrc.length; i++) {
                if (context == null) {
                    videofile = false;
                    break;
                }
                String path = context.getFilesDir().getAbsolutePath() + strHDVideoBgSrcInphone[i];
                if (path != null && !path.equals("")) {
                    File f = new File(path);
                    if (!f.exists()) {
                        videofile = false;
                        break;
                    }
                    if (f.exists() && f.length() < 10000L) {
                        videofile = false;
                        break;
                    }

                }
                videofile = true;
            }
            if (videofile) {
                return videofile;
            }
            // The SD pass runs only when the in-phone set is incomplete.
            for (int i = 0; i < strHDVideoBgSrc.length; i++) {
                if (!hasSDCard()) {
                    videofile = false;
                    break;
                }
                String path = getSDCardDir() + strHDVideoBgSrc[i];
                if (path != null && !path.equals("")) {
                    File f = new File(path);
                    if (!f.exists()) {
                        videofile = false;
                        break;
                    }
                    if (f.exists() && f.length() < 10000L) {
                        videofile = false;
                        break;
                    }

                    if (f.exists()) {
                        videofile = true;
                    }
                }
            }
        } else {
            videofile = true;
        }
        return videofile;
    }

    /**
     * Same rules as isHDVideoExist, applied to the remastered files. The in-phone files sit under
     * <files>/remastered/.
     */
    public static boolean isRemasteredVideoExist(Context context) {
        boolean videofile = false;
        if (!isApkExist(context, "com.pellanex.defaultVideosRemastered")) {
            for (int i = 0; i < strRemasteredVideoBgSrc.length; i++) {
                if (context == null) {
                    videofile = false;
                    break;
                }
                String path = context.getFilesDir().getAbsolutePath() + strRemasteredVideoBgSrc[i];
                if (path != null && !path.equals("")) {
                    File f = new File(path);
                    if (!f.exists()) {
                        videofile = false;
                        break;
                    }
                    if (f.exists() && f.length() < 10000L) {
                        videofile = false;
                        break;
                    }

                }
                videofile = true;
            }
            if (videofile) {
                return videofile;
            }
            for (int i = 0; i < strRemasteredVideoBgSrc.length; i++) {
                if (!hasSDCard()) {
                    videofile = false;
                    break;
                }
                // SD paths add "/goweather" before the shared relative path, for example
                // <sd>/goweather/remastered/foggy_night_01_1.3.mp4.
                String path = getSDCardDir() + "/goweather" + strRemasteredVideoBgSrc[i];
                if (path != null && !path.equals("")) {
                    File f = new File(path);
                    if (!f.exists()) {
                        videofile = false;
                        break;
                    }
                    if (f.exists() && f.length() < 10000L) {
                        videofile = false;
                        break;
                    }

                    if (f.exists()) {
                        videofile = true;
                    }
                }
            }
        } else {
            videofile = true;
        }
        return videofile;
    }

    public static boolean isUseRemastereVideo() {
        return strCurrentBackground.equals("com.pellanex.defaultVideosRemastered");
    }

    /**
     * Chooses the existence check for the current background: night files, then HD, then
     * remastered. Anything else must be an installed package or one of the two markers isApkExist
     * accepts; "setting_no_night_video", for example, passes.
     */
    public static boolean isUseVideoExist(Context context) {
        boolean result = true;
        if (isUseNightVideo(context)) {
            result = isNightVideoExist(context);
        } else if (isUseHDVideo()) {
            result = isHDVideoExist(context);
        } else if (isUseRemastereVideo()) {
            result = isRemasteredVideoExist(context);
        } else {
            result = isApkExist(context, strCurrentBackground);
        }
        return result;
    }

    /**
     * Checks a static wallpaper, and an installed package passes. Otherwise every day image in
     * GoWallpaperService.mWeatherApkDayPath must be found, at least 10000 bytes, under
     * files/wallpaper/<name>/ or else under sdCardPath/<name>/. Only the built-in wallpaper, or an
     * empty name, gets a third chance with the bundled images.
     */
    public static boolean isWallpaperExist(Context mContext, String mBackground) {

        if (!Global.isApkExist(mContext, mBackground)) {

            int i = 0;
            boolean findedPng = true;
            String pngpath = "";
            while (i < GoWallpaperService.mWeatherApkDayPath.length) {
                if (mContext == null) {
                    findedPng = false;
                    break;
                }
                try {
                    pngpath = mContext.getFilesDir().getAbsolutePath() + "/wallpaper/"
                            + mBackground + "/" + GoWallpaperService.mWeatherApkDayPath[i];
                } catch (Exception ex) {
                    findedPng = false;
                    break;
                }
                File f = new File(pngpath);
                if (!f.exists()) {
                    findedPng = false;
                    break;
                }
                if (f.exists() && f.length() < 10000L) {
                    findedPng = false;
                    break;
                }
                i++;
            }
            if (findedPng) {
                return findedPng;
            } else {
                // For any other wallpaper, a missing SD card or any missing or small file returns
                // false at once.
                int j = 0;
                while (j < GoWallpaperService.mWeatherApkDayPath.length) {
                    if (!Global.hasSDCard()) {
                        if (!mBackground.equals("") && !mBackground.equals("com.pellanex.goweather.livewallpaper_1")) {
                            return false;
                        }
                        break;
                    }
                    pngpath = Global.sdCardPath + mBackground + "/"
                            + GoWallpaperService.mWeatherApkDayPath[j];
                    File f = new File(pngpath);
                    if (!f.exists() || f.length() < 10000L) {
                        if (!mBackground.equals("") && !mBackground.equals("com.pellanex.goweather.livewallpaper_1")) {
                            return false;
                        }
                        findedPng = false;
                        break;
                    }
                    j++;
                    // Set after each passing file, so a finished loop reports success.
                    findedPng = true;
                }
                if (findedPng) {
                    return findedPng;
                } else {
                    // the built-in wallpaper falls back to the bundled images
                    if (mBackground.equals("") || mBackground.equals("com.pellanex.goweather.livewallpaper_1")) {
                        // Bundled images come from mWeatherWPath when a card is mounted and from
                        // mWeatherWPath2 otherwise; each must exist and reach 10000 bytes.
                        for (int k = 0; k < GoWallpaperService.mWeatherWPath.length; k++) {
                            if (Global.hasSDCard()) {
                                pngpath = GoWallpaperService.mWeatherWPath[k];
                            } else {
                                pngpath = GoWallpaperService.mWeatherWPath2[k];
                            }
                            File f = new File(pngpath);
                            if (!f.exists()) {
                                return false;
                            }
                            if (f.exists() && f.length() < 10000L) {
                                return false;
                            }
                        }
                        // Side effect: an empty wallpaper choice becomes the built-in name when
                        // the bundled images pass.
                        if (strCurrentPaperBackground.equals("")) {
                            strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
                        }
                        return true;
                    }
                    return findedPng;
                }
            }

        }
        return true;

    }

    /**
     * The built-in skin and installed packages pass. Otherwise each widgetSkin file must exist
     * under files/widgetskin/<name>/, and an exception also counts as present.
     */
    public static boolean isWidgetSkinExist(Context mContext, String mBackground) {
        if (mBackground.equals("com.pellanex.goweather.default")) {
            return true;
        }
        boolean findWidgetSkin = true;
        int i = 0;
        String widgetSkinPath = "";
        try {
            if (!Global.isApkExist(mContext, mBackground)) {
                while (i < widgetSkin.length) {
                    if (mContext == null) {
                        findWidgetSkin = true;
                    } else {
                        widgetSkinPath = mContext.getFilesDir().getAbsolutePath() + "/widgetskin/"
                                + mBackground + "/" + widgetSkin[i];
                    }
                    File f = new File(widgetSkinPath);
                    if (!f.exists()) {
                        findWidgetSkin = false;
                        break;
                    }
                    i++;
                    findWidgetSkin = true;
                }

            } else {
                findWidgetSkin = true;
            }
        } catch (Exception ex) {
            findWidgetSkin = true;
        }
        return findWidgetSkin;

    }

    public static boolean isThemeSkinExist(Context mContext, String mBackground) {
        if (mBackground.equals("com.pellanex.goweather.defaulttheme")) {
            return true;
        }
        return (Global.isApkExist(mContext, mBackground));
    }

    /**
     * Works like isWallpaperExist, but for the ANIMATE_FILE_PATH files and with no size limit. An
     * installed package passes; otherwise all files must be in files/wallpaper/<name>/, or else
     * all under sdCardPath/<name>/. An exception yields false.
     */
    public static boolean isWallpaperAnimateExist(Context mContext, String mBackground) {

        boolean result = false;
        try {
            if (!Global.isApkExist(mContext, mBackground)) {
                int i = 0;
                boolean findedPng = true;
                String pngpath = "";
                while (i < GoWallpaperService.ANIMATE_FILE_PATH.length) {
                    if (mContext == null) {
                        findedPng = false;
                        break;
                    }
                    try {
                        pngpath = mContext.getFilesDir().getAbsolutePath() + "/wallpaper/"
                                + mBackground + "/" + GoWallpaperService.ANIMATE_FILE_PATH[i];
                    } catch (Exception ex) {
                        findedPng = false;
                        break;
                    }
                    File f = new File(pngpath);
                    if (!f.exists()) {
                        findedPng = false;
                        break;
                    }
                    i++;
                }
                if (findedPng) {
                    return findedPng;
                } else {
                    int j = 0;
                    while (j < GoWallpaperService.ANIMATE_FILE_PATH.length) {
                        if (!Global.hasSDCard()) {
                            return false;
                        }
                        pngpath = Global.sdCardPath + mBackground + "/"
                                + GoWallpaperService.ANIMATE_FILE_PATH[j];
                        File f = new File(pngpath);
                        if (!f.exists()) {
                            return false;

                        } else {

                            j++;

                        }
                    }
                    return true;
                }
            }
            result = true;
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }


    /**
     * Resolves one day image by index: files/wallpaper/<package>/ first, then
     * sdCardPath/<package>/ when a card is mounted, or null when neither has it. A null context
     * skips straight to the SD card.
     */
    public static String getWallpaperPath(Context context, String packageName, int idx) {
        String strPath = "";
        if (context != null) {
            strPath = context.getFilesDir().getAbsolutePath() + "/wallpaper/" + packageName
                    + "/" + GoWallpaperService.mWeatherApkDayPath[idx];
        }

        if (!new File(strPath).exists()) {
            if (Global.hasSDCard()) {
                strPath = Global.sdCardPath + packageName + "/" + GoWallpaperService.mWeatherApkDayPath[idx];
                if (!new File(strPath).exists()) {
                    strPath = null;
                }
            } else {
                strPath = null;
            }
        }
        return strPath;
    }

    /**
     * The same lookup, with an explicit file name instead of an index.
     */
    public static String getWallpaperPath(Context context, String packageName, String bitmap_name) {
        String strPath = "";
        if (context != null) {
            strPath = context.getFilesDir().getAbsolutePath() + "/wallpaper/" + packageName
                    + "/" + bitmap_name;
        }

        if (!new File(strPath).exists()) {
            if (Global.hasSDCard()) {
                strPath = Global.sdCardPath + packageName + "/" + bitmap_name;
                if (!new File(strPath).exists()) {
                    strPath = null;
                }
            } else {
                strPath = null;
            }
        }
        return strPath;
    }

    /**
     * Searches only the files directory. Example: package p and style widget_s_sun give
     * files/widgetskin/p/widget_s_sun.png, or null if that file is absent.
     */
    public static String getWidgetPath(Context context, String packageName, String stylename) {
        String strPath = "";
        if (context != null) {
            strPath = context.getFilesDir().getAbsolutePath() + "/widgetskin/" + packageName
                    + "/" + stylename + ".png";
        }

        if (!new File(strPath).exists()) {
            strPath = null;
        }
        return strPath;
    }

    /**
     * The two built-in video markers count as installed. Any other name is looked up with
     * PackageManager.getPackageInfo, and a failure (package not installed) returns false. The name
     * must be non-null, because the marker comparison runs outside the try.
     */
    public static boolean isApkExist(Context context, String packageName) {
        if (packageName.equals("setting_no_night_video") || packageName.equals("setting_default_video")) {
            return true;
        }

        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * Opens a connection without connecting it: through the platform's default HTTP proxy when one
     * is set, directly otherwise.
     */
    private static HttpURLConnection getURLConnection(String url) throws Exception {
        HttpURLConnection conn = null;
        java.net.Proxy curProxy = null;
        if (android.net.Proxy.getDefaultHost() != null) {
            curProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
                    android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
            conn = (HttpURLConnection) new URL(url).openConnection(curProxy);
        } else {
            conn = (HttpURLConnection) new URL(url).openConnection();
        }
        return conn;
    }

    /**
     * Downloads the city update JSON and returns its SQL statements. Expected shape:
     * {"result":..., "version":"v", "info":[{"sql":"..."}]}. The version is written to
     * city_resources_version.xml before the statements are collected. A JSON error ends parsing:
     * statements gathered so far are returned, and an unusable response gives an empty list.
     */
    public static List<String> getCityResources(Context context, String path) throws Exception {
        List<String> li = new ArrayList<String>();

        InputStream in = null;
        try{
            HttpURLConnection conn = getURLConnection(path);
            conn.setRequestProperty("User-Agent", HttpConn.userAgent);
            conn.setRequestProperty(
                    "Accept",
                    "application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
            conn.setDoInput(true);
            conn.connect();
            in = conn.getInputStream();
            boolean bgzip = false;
            // The body is gzip-wrapped when a Content-Encoding or X_Enc header value mentions
            // gzip.
            Iterator<?> iter = conn.getHeaderFields().keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                if (key != null) {
                    if (key.equalsIgnoreCase("Content-Encoding")
                            || key.equalsIgnoreCase("X_Enc")) {
                        String value = conn.getHeaderField(key);
                        if (value.indexOf("gzip") != -1
                                || value.indexOf("x-gzip") != -1) {
                            bgzip = true;
                        }
                    }
                }
            }
            if (bgzip) {
                in = new GZIPInputStream(in);
            }
        }catch (Exception e) {
            // fall back to the other download path
            try {
                in = Global.getInputstream(path);
            } catch (Exception e2) {
                in = null;
            }
        }

        // Lines are joined without separators, which leaves the JSON intact.
        StringBuilder builder=new StringBuilder();
        try{
            BufferedReader reader=new BufferedReader(new InputStreamReader(in));
            String line = null ;
            while( ( line = reader.readLine()) != null){
                builder.append(line);
            }
        }catch(IOException e){
        }
        try{
            JSONObject jsonObject = new JSONObject(builder.toString());
            String result = jsonObject.getString("result");
            String version = jsonObject.getString("version");
            saveCityResourcesVersion(version, context, "city_resources_version.xml");
            JSONArray jsonArray = jsonObject.getJSONArray("info");
            for(int i=0;i<jsonArray.length();i++){
                li.add(jsonArray.getJSONObject(i).getString("sql"));
            }
        }catch(Exception e){

        }
        return li;
    }

    /** The statement getCityResources hands on for each city row, up to its quoted values. */
    private static final String CITY_ROW_SQL = "insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values (";

    /**
     * Adds the row of one statement from getCityResources, its eleven quoted values ('' for a
     * quote) bound as parameters. A statement of any other form is not run.
     */
    public static void insertCityRow(SQLiteDatabase database, String sql) {
        // Anything that does not start with the exact prefix becomes "", which the pattern below
        // rejects.
        String values = sql.startsWith(CITY_ROW_SQL) ? sql.substring(CITY_ROW_SQL.length()) : "";
        // Requires eleven single-quoted values separated by commas, then ')' with an optional ';'.
        // Inside quotes, '' stands for one quote, so 'Xi''an' is a single value. Any further
        // clause after ')' fails the match.
        if (!values.matches("'(?:[^']|'')*'(?:\\s*,\\s*'(?:[^']|'')*'){10}\\s*\\)\\s*;?\\s*")) {
            return;
        }
        List<String> args = new ArrayList<String>();
        // Extracts each quoted value and turns '' back into a single quote, so 'Xi''an' binds as
        // Xi'an. The match above guarantees exactly eleven arguments.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("'((?:[^']|'')*)'").matcher(values);
        while (m.find()) {
            args.add(m.group(1).replace("''", "'"));
        }
        // The values are passed as bind arguments, so SQLite does not read them as SQL text.
        database.execSQL(CITY_ROW_SQL + "?,?,?,?,?,?,?,?,?,?,?)", args.toArray());
    }

    /**
     * Overwrites the private file with <resources_version><version
     * value="..."/></resources_version>, which readCityResourcesVersion parses.
     */
    public static void saveCityResourcesVersion( String version,Context context ,String filename) throws Exception {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        FileOutputStream out = context.openFileOutput( filename
                , Context.MODE_PRIVATE);
        OutputStreamWriter writer = new OutputStreamWriter( out,"utf-8");
        BufferedWriter bufferedWriter = new BufferedWriter(writer);
        xmlSerializer.setOutput(bufferedWriter);
        xmlSerializer.startDocument("utf-8", true);
        xmlSerializer.text("\n");

        xmlSerializer.startTag("", "resources_version");
        xmlSerializer.text("\n");

        xmlSerializer.text("\t");
        xmlSerializer.startTag("", "version");
        xmlSerializer.attribute("", "value", version);
        xmlSerializer.endTag("", "version");
        xmlSerializer.text("\n");

        xmlSerializer.endTag("", "resources_version");
        xmlSerializer.endDocument();
        bufferedWriter.flush();
        bufferedWriter.close();
    }

    /**
     * Returns the value attribute of the last version tag: "" when there is no such tag, or null
     * when the tag lacks the attribute. A missing file throws to the caller.
     */
    public static String readCityResourcesVersion( Context context ,String filename) throws Exception {
        FileInputStream in = context.openFileInput(filename);
        XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
        xmlPullParser.setInput(in, "utf-8");
        String version = "";
        int event = xmlPullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String name = xmlPullParser.getName();
            switch (event) {
                case XmlPullParser.START_TAG:
                    if ("version".equals(name)) {
                        version = xmlPullParser.getAttributeValue(null, "value");
                        break;
                    }
                    break;
            }
            event = xmlPullParser.next();
        }
        return version;
    }

    /**
     * Copies a raw resource to target. A copy that fails part-way is deleted, so no partial file
     * is opened later.
     */
    public static void copyRawResource(Context context, int resId, File target) throws IOException {
        InputStream is = context.getResources().openRawResource(resId);
        // Set only after the copy returns, so the finally block deletes the target on any
        // exception.
        boolean copied = false;
        try {
            Util.copyToFile(is, target);
            copied = true;
        } finally {
            if (!copied) {
                target.delete();
            }
        }
    }

    /**
     * Opens files/city/go_city.db. It first creates the directory, deletes an older database file
     * of another name, and copies the bundled database from R.raw.go_city when missing. Returns
     * null on any failure; the caller owns and closes the returned database.
     */
    public static SQLiteDatabase openDatabase(Context context) {
        String fileName = "go_city.db";
        SQLiteDatabase database = null;
        try {
            String databaseFilePath = context.getFilesDir() + "/city";
            String databaseFileName = databaseFilePath + "/" + fileName;
            File dir = new File(databaseFilePath);
            if (!dir.exists()) {
                dir.mkdir();
            }

            File oldDatabaseFile = new File(databaseFilePath + "/" + "miui_city.db");
            if (oldDatabaseFile.exists()) {
                oldDatabaseFile.delete();
            }

            File databaseFile = new File(databaseFileName);
            if (!databaseFile.exists()) {
                copyRawResource(context, R.raw.go_city, databaseFile);
            }
            try {
                // Waits 500 ms before opening; an interrupt only cuts the wait short.
                Thread.sleep(500);
            } catch(Exception e) {

            }
            database = SQLiteDatabase.openOrCreateDatabase(databaseFileName, null);
        } catch(Exception e) {

        }
        return database;
    }

    /**
     * Rebuilds lstCity from the current locale's file. Layout: int count, int default index, count
     * pairs of UTF name and code, then the wallpaper, notification and widget indexes. In a
     * Chinese locale, tlistcn.dat holds one int type per city. Returns 0 when cities loaded and -1
     * otherwise.
     */
    public static int loadCityList(Context context) {
        DataInputStream in = null;
        // Starts at -1, so a missing or empty file reports no current city.
        Global.iCurCity = -1;

        if (Global.lstCity != null)
            Global.lstCity.clear();
        else
            Global.lstCity = new ArrayList<City>();

        try {
            City city;

            if (Global.isChineseLocale(context)) {
                String strPathFile = getPrivateDir(context) + "listcn.dat";
                FileInputStream fis = new FileInputStream(strPathFile);
                in = new DataInputStream(fis);

                strPathFile = getPrivateDir(context) + "tlistcn.dat";
                DataInputStream inType = null;
                // A missing type file is tolerated, and every city then gets type 1.
                try {
                    FileInputStream fisType = new FileInputStream(strPathFile);
                    inType = new DataInputStream(fisType);
                } catch (Exception ec) {
                }

                int iSize = in.readInt();

                if (iSize > 0) {
                    // Clamps the stored default into 0..count-1. With 3 cities, a stored 7 becomes
                    // 2 and a stored -1 becomes 0.
                    iDefaultCity = Math.max(0, Math.min(iSize - 1, in.readInt()));
                    Global.iCurCity = 0;

                    for (int i = 0; i < iSize; i++) {
                        String strCityName = in.readUTF();
                        String strCityCode = in.readUTF();
                        int iCityType = 1;

                        try {
                            // A type file shorter than the list gives type 1 to the remaining
                            // cities.
                            iCityType = (inType != null) ? inType.readInt() : 1;
                            city = new City(strCityName, strCityCode, iCityType, context);
                        } catch (Exception ec) {
                            city = new City(strCityName, strCityCode, 1, context);
                        }
                        Global.lstCity.add(city);
                    }

                    try {
                        // The trailer may be absent in shorter files, and a failed read gives 0.
                        // An index past the list is reset to 0 unless my-location is enabled, in
                        // which case it is kept.
                        Global.iCurWallpaperCity = in.readInt();
                        if (iSize <= Global.iCurWallpaperCity && !enableMyLocation) {
                            Global.iCurWallpaperCity = 0;
                        }
                    } catch (Exception e) {
                        Global.iCurWallpaperCity = 0;
                    }

                    try {
                        Global.iCurNotificationCity = in.readInt();
                        if (iSize <= Global.iCurNotificationCity && !enableMyLocation) {
                            Global.iCurNotificationCity = 0;
                        }
                    } catch (Exception e) {
                        Global.iCurNotificationCity = 0;
                    }

                    try {
                        Global.iCurWidgetCity = in.readInt();
                        if (iSize <= Global.iCurWidgetCity && !enableMyLocation) {
                            Global.iCurWidgetCity = 0;
                        }
                    } catch (Exception e) {
                        Global.iCurWidgetCity = 0;
                    }
                } else {
                    // With no cities, all three indexes become 100 when my-location is enabled,
                    // else 0. iCurCity stays -1.
                    if (enableMyLocation) {
                        Global.iCurWallpaperCity = 100;
                        Global.iCurNotificationCity = 100;
                        Global.iCurWidgetCity = 100;
                    } else {
                        Global.iCurWallpaperCity = 0;
                        Global.iCurNotificationCity = 0;
                        Global.iCurWidgetCity = 0;
                    }
                }
            } else {
                String strPathFile = getPrivateDir(context) + "list.dat";
                FileInputStream fis = new FileInputStream(strPathFile);
                in = new DataInputStream(fis);

                int iSize = in.readInt();

                if (iSize > 0) {
                    iDefaultCity = Math.max(0, Math.min(iSize - 1, in.readInt()));
                    Global.iCurCity = 0;

                    for (int i = 0; i < iSize; i++) {
                        String strCityName = in.readUTF();
                        String strCityCode = in.readUTF();
                        // Cities in list.dat have no type record and always get type 2.
                        int iCityType = 2;

                        city = new City(strCityName, strCityCode, iCityType, context);
                        Global.lstCity.add(city);
                    }

                    try {
                        Global.iCurEnglishWallpaperCity = in.readInt();
                        if (iSize <= Global.iCurEnglishWallpaperCity && !enableMyLocation) {
                            Global.iCurEnglishWallpaperCity = 0;
                        }
                    } catch (Exception e) {
                        Global.iCurEnglishWallpaperCity = 0;
                    }

                    try {
                        Global.iCurEnglishNotificationCity = in.readInt();
                        if (iSize <= Global.iCurEnglishNotificationCity && !enableMyLocation) {
                            Global.iCurEnglishNotificationCity = 0;
                        }
                    } catch (Exception e) {
                        Global.iCurEnglishNotificationCity = 0;
                    }

                    try {
                        Global.iCurEnglishWidgetCity = in.readInt();
                        if (iSize <= Global.iCurEnglishWidgetCity && !enableMyLocation) {
                            Global.iCurEnglishWidgetCity = 0;
                        }
                    } catch (Exception e) {
                        Global.iCurEnglishWidgetCity = 0;
                    }
                } else {
                    if (enableMyLocation) {
                        Global.iCurEnglishWallpaperCity = 100;
                        Global.iCurEnglishNotificationCity = 100;
                        Global.iCurEnglishWidgetCity = 100;
                    } else {
                        Global.iCurEnglishWallpaperCity = 0;
                        Global.iCurEnglishNotificationCity = 0;
                        Global.iCurEnglishWidgetCity = 0;
                    }
                }
            }
            // On any exception, including a missing file, lstCity keeps whatever was read before
            // the failure.
            in.close();
        } catch (Exception e) {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ec) {
            }
        }

        return Global.iCurCity;
    }

    /**
     * Writes the format loadCityList reads, building it in memory and handing the bytes to
     * Util.writeToFile. The Chinese locale writes listcn.dat plus the parallel type file
     * tlistcn.dat. Returns false on any exception, for example when lstCity is null.
     */
    public static boolean saveCityList(Context context) {
        try {
            City city;

            if (Global.isChineseLocale(context)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream oos = new DataOutputStream(out);

                ByteArrayOutputStream outType = new ByteArrayOutputStream();
                DataOutputStream oosType = new DataOutputStream(outType);

                oos.writeInt(Global.lstCity.size());
                oos.writeInt(iDefaultCity);

                for (int i = 0; i < Global.lstCity.size(); i++) {
                    city = Global.lstCity.get(i);
                    oos.writeUTF(city.getName());
                    oos.writeUTF(city.getCode());
                    oosType.writeInt(city.getCityType());
                }
                // The three index ints follow the city records in wallpaper, notification, widget
                // order, matching the order loadCityList reads them.
                oos.writeInt(Global.iCurWallpaperCity);
                oos.writeInt(Global.iCurNotificationCity);
                oos.writeInt(Global.iCurWidgetCity);
                Util.writeToFile(out.toByteArray(), "listcn.dat", context);
                Util.writeToFile(outType.toByteArray(), "tlistcn.dat", context);
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream oos = new DataOutputStream(out);

                oos.writeInt(Global.lstCity.size());
                oos.writeInt(iDefaultCity);

                for (int i = 0; i < Global.lstCity.size(); i++) {
                    city = Global.lstCity.get(i);
                    oos.writeUTF(city.getName());
                    oos.writeUTF(city.getCode());
                }
                oos.writeInt(Global.iCurEnglishWallpaperCity);
                oos.writeInt(Global.iCurEnglishNotificationCity);
                oos.writeInt(Global.iCurEnglishWidgetCity);
                Util.writeToFile(out.toByteArray(), "list.dat", context);
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns the first index whose code equals strCityCode, or -1 when there is none or the list
     * is null.
     */
    public static int findCityInList(String strCityCode) {
        if (Global.lstCity != null) {
            for (int i = 0; i < Global.lstCity.size(); i++) {
                if (Global.lstCity.get(i).getCode().equals(strCityCode))
                    return i;
            }
        }
        return -1;
    }


    /**
     * Duplicates are detected with City.equals through indexOf. A new city is appended, becomes
     * current, and the list is saved; a city already present returns false with nothing changed.
     */
    public static boolean addCityToList(City city, Context context) {
        boolean bResult = true;

        if (Global.lstCity.indexOf(city) == -1) {
            Global.lstCity.add(city);
            Global.iCurCity = Global.lstCity.size() - 1;
            saveCityList(context);
            return bResult;
        }
        return false;
    }


    /**
     * Keeps the current index at the removed slot, clamped to the new last entry. Example:
     * removing C from [A, B, C] gives current min(2, 1) = 1; removing the only city gives -1.
     */
    public static boolean removeCityFromList(City city, Context context) {
        int iLoc = Global.lstCity.indexOf(city);

        if (iLoc == -1) {
            return false;
        }
        Global.lstCity.remove(city);
        Global.iCurCity = Math.min(iLoc, Global.lstCity.size() - 1);
        saveCityList(context);
        return true;
    }

    /**
     * Moves one city and keeps the current selection on the same city, found again by its code.
     * Example: [A, B, C] with B current, moving 2 to 0, gives [C, A, B] with current 2. The
     * default index becomes 0, and the list is saved both before and after that.
     */
    public static boolean reorderCityInList(int iStart, int iEnd, Context context) {
        // Either index out of range, or two equal indexes, returns false with no change.
        if (iStart < 0 || iStart >= Global.lstCity.size() || iEnd < 0 || iEnd >= Global.lstCity.size() || iStart == iEnd)
            return false;

        int iTempCur = Global.iCurCity;
        String strCurCityCode = (Global.getCurCity() == null) ? null : Global.getCurCity().getCode();

        iDefaultCity = 0;

        City city = Global.lstCity.get(iStart);
        Global.lstCity.remove(iStart);
        Global.lstCity.add(iEnd, city);
        saveCityList(context);

        if (strCurCityCode != null) {
            int iCur = findCityInList(strCurCityCode);
            if (iCur >= 0 && iCur != iTempCur) {
                setCurCityIdx(iCur);
            }
        }
        setDefaultCityIdx(0, context);

        return true;
    }

    /**
     * Cached on the first call, with a trailing '/' added if missing, so callers append plain file
     * names.
     */
    public static String getPrivateDir(Context context) {
        if (Global.strPrivateDir == null) {
            Global.strPrivateDir = context.getFilesDir().getAbsolutePath();
            if (Global.strPrivateDir.charAt(Global.strPrivateDir.length() - 1) != '/')
                Global.strPrivateDir += "/";
        }
        return Global.strPrivateDir;
    }

    /**
     * Decided once: the card's path if it was mounted at the first call, otherwise "" for the rest
     * of the process.
     */
    public static String getSDCardDir() {
        if (Global.strSDCardDir == null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                Global.strSDCardDir = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
            else
                Global.strSDCardDir = "";
        }
        return Global.strSDCardDir;
    }

    /**
     * Checks the mounted state on every call.
     */
    public static boolean hasSDCard() {

        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the dialog but does not show it; the listener runs when the dialog is dismissed.
     */
    public static Dialog createLoadingDialog(Context mContext, String title, String msg, DialogInterface.OnDismissListener listener) {
        ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setOnDismissListener(listener);
        return mProgressDialog;
    }

    public static boolean isWindmillRemastereVideoOrHDVideo() {
        return isUseRemastereVideo() || isUseHDVideo();
    }


	/**
	 * Loads settings from one source chosen by stored version: setting.dat when neither the
	 * "setting" preferences nor the database carries CURRENT_SETTING_VERSION, the database when it
	 * does, otherwise the preferences. Paths that convert or migrate data set saveSettting, and
	 * the finally block then writes everything to the database. Returns false when setting.dat is
	 * missing or has another version, or when any step throws.
	 */
	public static boolean loadSetting(Context context) {
		FileInputStream f = null;
		DataInputStream in = null;
		SettingDBAdapter settingDB = new SettingDBAdapter(context);
		boolean saveSettting = false;
		boolean ret_suc = true;
		try {
			SharedPreferences setting_sp = context.getSharedPreferences(
					"setting", Context.MODE_PRIVATE);
			int iVersion = setting_sp.getInt("CURRENT_SETTING_VERSION", 0);
			int iDBVersion = 0;

			// A database that fails to open leaves iDBVersion at 0, so loading continues from the
			// preferences or setting.dat.
			try{
				settingDB.open();
				iDBVersion = settingDB.getInt("CURRENT_SETTING_VERSION", 0);
			}catch(Exception e){
			}
			if((iVersion == 0) &&( iDBVersion == 0)){
				// Neither preferences nor database hold settings: read the old setting.dat file
				String strFilePath = (new StringBuilder(String
						.valueOf(getPrivateDir(context)))).append(
								"setting.dat").toString();

				f = new FileInputStream(strFilePath);
				in = new DataInputStream(f);
				// A missing version int reads as 0 and fails the check below.
				int iFileVersion = 0;
				try {
					iFileVersion = in.readInt();
				}catch(Exception e1){
				}
				// 0x100031 is the layout this branch expects. A different version returns false
				// without saving, and init then falls back to resetSetting.
				if ( iFileVersion!=0x100031) {
					ret_suc=false;
					return ret_suc;
				}
				// Fields are read in the exact order setting.dat was written, so inserting a read
				// shifts every later field.
				bSettingAutoUpdate = in.readBoolean();
				bSettingAutoUpdateLaunching = in.readBoolean();
				bSettingAutoCloseUpdate = in.readBoolean();
				bAutoCloseUpdate  = in.readBoolean();
				bNotifacationEnable = in.readBoolean();
				iSettingAutoCloseUpdateNum = in.readInt();
				iSettingAutoUpdateDuration = in.readInt();
				if(iSettingAutoUpdateDuration==0){
					iSettingAutoUpdateDuration=60;
				}
				strSettingForecastTitleFormat = in
						.readUTF();
				strSettingBackgroundStyle = in.readUTF();
				strSettingDegreeMark = in.readUTF();
				bSettingUpdateAll = in.readBoolean();
				strSettingWindMark = in.readUTF();
				strSettingTimeFormat = in.readUTF();
				strSettingDateFormat = in.readUTF();
				if(strSettingDateFormat.equals("")){
					strSettingDateFormat = context.getString(R.string.date_format_default);
				}
				bSettingLangChina = in.readBoolean();
				strCurrentBackground = in.readUTF();

				// A background whose files are gone becomes the plain default, and so does an
				// empty value.
				if (strCurrentBackground
						.equals("setting_hd_video")) {
					if (!isHDVideoExist(context))
						strCurrentBackground = "setting_no_night_video";
				} else if (strCurrentBackground
						.equals("com.pellanex.defaultVideosRemastered")) {
					if (!isRemasteredVideoExist(context)) {
						strCurrentBackground = "setting_no_night_video";
						if (appIsReady) {
							analyticsOnEvent(context,
									"REMASTERED_VIDEO_USE_STATUS", "Disable");

							saveSettting = true;
						}
					}
				} else if (strCurrentBackground.equals("")) {
					strCurrentBackground = "setting_no_night_video";
				}

				{
					// From here on each field has its own try, so an older, shorter file still
					// loads with defaults. Once one read hits the end of the file every later read
					// fails too, so all remaining fields take their defaults.
					try {
						bNotifacationWearnEnable = in.readBoolean();
					} catch (Exception ex) {
						bNotifacationWearnEnable = true;
					}
				}
				try {
					bWallpaperClearMode = in.readBoolean();
				} catch (Exception ex) {
					bWallpaperClearMode = false;
				}
				// The wallpaper comes from paper_use_plugin.xml rather than setting.dat, so it
				// takes no bytes from the stream.
				try {
					strCurrentPaperBackground = ConfigUtils
							.readUsePlugin(context,
									"paper_use_plugin.xml");
				} catch (Exception ex) {
					strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
				}
				try {
					// When the field is missing, clear mode decides the default: "lockcscreen"
					// when it is on, "always" when it is off.
					strSettingTextDisplayStyle = in.readUTF();
				} catch (Exception ex) {
					if (bWallpaperClearMode)
						strSettingTextDisplayStyle = "lockcscreen";
					else
						strSettingTextDisplayStyle = "always";
				}

				try {
					strServerHost = in.readUTF();
				} catch (Exception ex) {
					strServerHost = SERVER_NAME;
				}

				try {
					strSettingTextDisplayPosition = in.readUTF();
				} catch (Exception ex) {
					strSettingTextDisplayPosition = "top";
				}

				try {
					strSettingTextDisplaySize = in.readUTF();
				} catch (Exception ex) {
					strSettingTextDisplaySize = "small";
				}

				try {
					strCurrentWidgetSkin = in.readUTF();
				} catch (Exception ex) {
					strCurrentWidgetSkin = "com.pellanex.goweather.default";
				}

				// A skin value holding a video marker is replaced by the built-in skin and marked
				// for saving.
				if (strCurrentWidgetSkin.equals("setting_no_night_video")
						|| strCurrentWidgetSkin.equals("setting_default_video")) {
					strCurrentWidgetSkin = "com.pellanex.goweather.default";
					saveSettting = true;
				}

				try {
					strCurrentThemeSkin = in.readUTF();
				} catch (Exception ex) {
					strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
				}

				if (strCurrentThemeSkin.equals("setting_no_night_video")
						|| strCurrentThemeSkin.equals("setting_default_video")) {
					strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
					saveSettting = true;
				}

				try {
					strLastBackground = in.readUTF();
				} catch (Exception ex) {
					strLastBackground = strCurrentBackground;
				}

				try {
					strLastWidgetSkin = in.readUTF();
				} catch (Exception ex) {
					strLastWidgetSkin = strCurrentWidgetSkin;
				}

				// A previous skin holding a marker is set to the current skin, after the current
				// skin is itself reset if it also holds a marker.
				if (strLastWidgetSkin.equals("setting_no_night_video")
						|| strLastWidgetSkin.equals("setting_default_video")) {
					if (strCurrentWidgetSkin
							.equals("setting_no_night_video")
							|| strCurrentWidgetSkin
							.equals("setting_default_video")) {

						strCurrentWidgetSkin = "com.pellanex.goweather.default";

						strLastWidgetSkin = strCurrentWidgetSkin;
					} else {

						strLastWidgetSkin = strCurrentWidgetSkin;
					}
					saveSettting = true;
				}

				try {
					strLastPaperBackground = in.readUTF();
				} catch (Exception ex) {
					strLastPaperBackground = strCurrentPaperBackground;
				}

				try {
					strLastThemeSkin = in.readUTF();
				} catch (Exception ex) {
					strLastThemeSkin = strCurrentThemeSkin;
				}

				if (strLastThemeSkin.equals("setting_no_night_video")
						|| strLastThemeSkin.equals("setting_default_video")) {
					if (strCurrentThemeSkin
							.equals("setting_no_night_video")
							|| strCurrentThemeSkin.equals("setting_default_video")) {

						strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";

						strLastThemeSkin = strCurrentThemeSkin;
					} else {

						strLastThemeSkin = strCurrentThemeSkin;
					}
					saveSettting = true;
				}


				try {
					gps_description = in.readUTF();
				} catch (Exception ex) {
					gps_description = "30";
				}

				try {
					enableMyLocation = in.readBoolean();
				} catch (Exception ex) {
					enableMyLocation = false;						
				}

				try {
					followMyLocation = in.readBoolean();
				} catch (Exception ex) {
					followMyLocation = false;						
				}

				try {
					useNetwork = in.readBoolean();
				} catch (Exception ex) {
					useNetwork = true;						
				}

				try {
					useGPS = in.readBoolean();
				} catch (Exception ex) {
					useGPS = true;						
				}

				try {
					curCityName = in.readUTF();
				} catch (Exception ex) {
					curCityName = "正在定位...";
				}

				try {
					curCityId = in.readUTF();
				} catch (Exception ex) {
					curCityId = "";						
				}

				try {
					curCityStateName = in.readUTF();
				} catch (Exception ex) {
					curCityStateName = "";
				}

				try {
					curCityCoutryName = in.readUTF();
				} catch (Exception ex) {
					curCityCoutryName = "";						
				}

				try {
					curCityZipCode = in.readUTF();
				} catch (Exception ex) {
					curCityZipCode = "";						
				}

				try {
					curCityYahooCode = in.readUTF();
				} catch (Exception ex) {
					curCityYahooCode = "";						
				}

				try {
					curEnCityName = in.readUTF();
				} catch (Exception ex) {
					curEnCityName = "Locating...";						
				}

				try {
					curEnCityYahooCode = in.readUTF();
				} catch (Exception ex) {
					curEnCityYahooCode = "";						
				}

				try {
					ntf_silent = in.readBoolean();
				} catch (Exception ex) {
					ntf_silent = false;						
				}

				f.close();
				// Marks the whole result for writing into the database, so the next load takes the
				// database branch.
				saveSettting = true;

			} else if(iDBVersion != 0){
				bSettingAutoUpdate = settingDB.getBoolean("bSettingAutoUpdate", true);
				bSettingAutoCloseUpdate = settingDB.getBoolean("bSettingAutoCloseUpdate", false);
				bAutoCloseUpdate = settingDB.getBoolean("bAutoCloseUpdate", false);
				bNotifacationEnable = settingDB.getBoolean("bNotifacationEnable", false);
				iSettingAutoCloseUpdateNum = settingDB.getInt("iSettingAutoCloseUpdateNum", 20);
				iSettingAutoUpdateDuration = settingDB.getInt("iSettingAutoUpdateDuration", 60);
				strSettingForecastTitleFormat = settingDB.getString("strSettingForecastTitleFormat", "");
				strSettingBackgroundStyle = settingDB.getString("strSettingBackgroundStyle", "video:default");
				strSettingDegreeMark = settingDB.getString("strSettingDegreeMark", "\u2109");
				bSettingUpdateAll =settingDB.getBoolean("bSettingUpdateAll", true);
				strSettingWindMark = settingDB.getString("strSettingWindMark", "mph");
				strSettingTimeFormat = settingDB.getString("strSettingTimeFormat", "12");

				strSettingDateFormat = settingDB.getString("strSettingDateFormat", 
						context.getString(R.string.date_format_default));

				bSettingLangChina = settingDB.getBoolean("bSettingLangChina", false);
				strCurrentBackground = settingDB.getString("strCurrentBackground", "setting_no_night_video");
				bNotifacationWearnEnable = settingDB.getBoolean("bNotifacationWearnEnable", true);
				bWallpaperClearMode = settingDB.getBoolean("bWallpaperClearMode", false);

				strSettingTextDisplayStyle = settingDB.getString("strSettingTextDisplayStyle", "always");
				strServerHost = settingDB.getString("strServerHost", SERVER_NAME);
				strSettingTextDisplayPosition = settingDB.getString("strSettingTextDisplayPosition", "top");
				strSettingTextDisplaySize = settingDB.getString("strSettingTextDisplaySize", "small");
				strCurrentWidgetSkin = settingDB.getString("strCurrentWidgetSkin", "com.pellanex.goweather.default");
				strCurrentThemeSkin = settingDB.getString("strCurrentThemeSkin", "com.pellanex.goweather.defaulttheme");
				strLastBackground =settingDB.getString("strLastBackground", strCurrentBackground);
				strLastWidgetSkin =settingDB.getString("strLastWidgetSkin", strCurrentWidgetSkin);
				strLastPaperBackground =settingDB.getString("strLastPaperBackground", strCurrentPaperBackground);	
				strLastThemeSkin =settingDB.getString("strLastThemeSkin", strCurrentThemeSkin);
				bLastAutoCloseUpdate =settingDB.getBoolean("bLastAutoCloseUpdate", true);
				strCurrentPaperBackground = settingDB.getString("strCurrentPaperBackground", "com.pellanex.goweather.livewallpaper_1");
				if (strCurrentWidgetSkin.equals("setting_no_night_video")
						|| strCurrentWidgetSkin.equals("setting_default_video")) {
					strCurrentWidgetSkin = "com.pellanex.goweather.default";
					saveSettting = true;
				}

				if (strCurrentThemeSkin.equals("setting_no_night_video")
						|| strCurrentThemeSkin.equals("setting_default_video")) {
					strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
					saveSettting = true;
				}

				if (strLastWidgetSkin.equals("setting_no_night_video")
						|| strLastWidgetSkin.equals("setting_default_video")) {
					if (strCurrentWidgetSkin.equals("setting_no_night_video")
							|| strCurrentWidgetSkin
							.equals("setting_default_video")) {
						strCurrentWidgetSkin = "com.pellanex.goweather.default";
						strLastWidgetSkin = strCurrentWidgetSkin;
					} else {
						strLastWidgetSkin = strCurrentWidgetSkin;
					}
					saveSettting = true;
				}

				if (strLastThemeSkin.equals("setting_no_night_video")
						|| strLastThemeSkin.equals("setting_default_video")) {
					if (strCurrentThemeSkin.equals("setting_no_night_video")
							|| strCurrentThemeSkin.equals("setting_default_video")) {
						strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
						strLastThemeSkin = strCurrentThemeSkin;
					} else {
						strLastThemeSkin = strCurrentThemeSkin;
					}
					saveSettting = true;
				}


				gps_description = settingDB.getString("gps_description", "30");
				enableMyLocation = settingDB.getBoolean("enableMyLocation", false);
				followMyLocation = settingDB.getBoolean("followMyLocation", false);
				useNetwork = settingDB.getBoolean("useNetwork", true);
				useGPS = settingDB.getBoolean("useGPS", true);
				curCityName = settingDB.getString("curCityName", "正在定位...");
				curCityId = settingDB.getString("curCityId", "");
				curCityStateName = settingDB.getString("curCityStateName", "");
				curCityCoutryName = settingDB.getString("curCityCoutryName", "");
				curCityZipCode = settingDB.getString("curCityZipCode", "");
				curCityYahooCode = settingDB.getString("curCityYahooCode", "");
				curEnCityName = settingDB.getString("curEnCityName", "Locating...");
				curEnCityYahooCode = settingDB.getString("curEnCityYahooCode", "");
				ntf_silent =settingDB.getBoolean("ntf_silent", false);
				// Only the database branch restores the widget forecast count and use_tuba.
				iSettingWidgetForcastNum = settingDB.getInt("iSettingWidgetForcastNum", 4);
				use_tuba = settingDB.getString("use_tuba", "1");

			} else {

				// Preferences branch. It reads the same keys as the database branch and sets
				// saveSettting unconditionally, so the values move into the database.
				bSettingAutoUpdate = setting_sp.getBoolean("bSettingAutoUpdate",
						true);
				bSettingAutoCloseUpdate = setting_sp.getBoolean(
						"bSettingAutoCloseUpdate", false);
				bAutoCloseUpdate  = setting_sp.getBoolean("bAutoCloseUpdate",false);
				bNotifacationEnable = setting_sp.getBoolean("bNotifacationEnable",
						false);
				iSettingAutoCloseUpdateNum = setting_sp.getInt(
						"iSettingAutoCloseUpdateNum", 20);
				iSettingAutoUpdateDuration = setting_sp.getInt(
						"iSettingAutoUpdateDuration", 60);
				strSettingForecastTitleFormat = setting_sp.getString("strSettingForecastTitleFormat", "");
				strSettingBackgroundStyle = setting_sp.getString(
						"strSettingBackgroundStyle", "video:default");
				strSettingDegreeMark = setting_sp.getString("strSettingDegreeMark",
						"\u2109");
				bSettingUpdateAll = setting_sp.getBoolean("bSettingUpdateAll",
						true);
				strSettingWindMark = setting_sp.getString("strSettingWindMark",
						"mph");

				strSettingTimeFormat = setting_sp.getString("strSettingTimeFormat",
						"12");

				strSettingDateFormat = setting_sp.getString("strSettingDateFormat",
						context.getString(R.string.date_format_default));


				bSettingLangChina = setting_sp.getBoolean("bSettingLangChina",
						false);
				strCurrentBackground = setting_sp.getString("strCurrentBackground",
						"setting_no_night_video");

				bNotifacationWearnEnable = setting_sp.getBoolean(
						"bNotifacationWearnEnable", true);

				bWallpaperClearMode = setting_sp.getBoolean("bWallpaperClearMode",
						false);

				strSettingTextDisplayStyle = setting_sp.getString(
						"strSettingTextDisplayStyle", "always");

				strServerHost = setting_sp.getString("strServerHost",
						SERVER_NAME);
				strSettingTextDisplayPosition = setting_sp.getString(
						"strSettingTextDisplayPosition",
						"top");

				strSettingTextDisplaySize = setting_sp.getString(
						"strSettingTextDisplaySize", "small");

				strCurrentWidgetSkin = setting_sp.getString(
						"strCurrentWidgetSkin", "com.pellanex.goweather.default");
				strCurrentThemeSkin = setting_sp.getString(
						"strCurrentThemeSkin", "com.pellanex.goweather.defaulttheme");

				strLastBackground = setting_sp.getString("strLastBackground",
						strCurrentBackground);

				strLastWidgetSkin = setting_sp.getString("strLastWidgetSkin",
						strCurrentWidgetSkin);

				strLastPaperBackground = setting_sp.getString(
						"strLastPaperBackground", strCurrentPaperBackground);
				strLastThemeSkin = setting_sp.getString("strLastThemeSkin",
						strCurrentThemeSkin);
				bLastAutoCloseUpdate = setting_sp.getBoolean(
						"bLastAutoCloseUpdate", true);


				strCurrentPaperBackground = setting_sp.getString(
						"strCurrentPaperBackground", "com.pellanex.goweather.livewallpaper_1");

				if (strCurrentWidgetSkin.equals("setting_no_night_video")
						|| strCurrentWidgetSkin.equals("setting_default_video")) {
					strCurrentWidgetSkin = "com.pellanex.goweather.default";
					saveSettting = true;
				}

				if (strCurrentThemeSkin.equals("setting_no_night_video")
						|| strCurrentThemeSkin.equals("setting_default_video")) {
					strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
					saveSettting = true;
				}

				if (strLastWidgetSkin.equals("setting_no_night_video")
						|| strLastWidgetSkin.equals("setting_default_video")) {
					if (strCurrentWidgetSkin.equals("setting_no_night_video")
							|| strCurrentWidgetSkin
							.equals("setting_default_video")) {
						strCurrentWidgetSkin = "com.pellanex.goweather.default";
						strLastWidgetSkin = strCurrentWidgetSkin;
					} else {
						strLastWidgetSkin = strCurrentWidgetSkin;
					}
					saveSettting = true;
				}

				if (strLastThemeSkin.equals("setting_no_night_video")
						|| strLastThemeSkin.equals("setting_default_video")) {
					if (strCurrentThemeSkin.equals("setting_no_night_video")
							|| strCurrentThemeSkin.equals("setting_default_video")) {
						strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
						strLastThemeSkin = strCurrentThemeSkin;
					} else {
						strLastThemeSkin = strCurrentThemeSkin;
					}
					saveSettting = true;
				}

				gps_description = setting_sp.getString("gps_description", "30");
				enableMyLocation = setting_sp.getBoolean("enableMyLocation", false);
				followMyLocation = setting_sp.getBoolean("followMyLocation", false);
				useNetwork = setting_sp.getBoolean("useNetwork", true);
				useGPS = setting_sp.getBoolean("useGPS", true);
				curCityName = setting_sp.getString("curCityName", "正在定位...");
				curCityId = setting_sp.getString("curCityId", "");
				curCityStateName = setting_sp.getString("curCityStateName", "");
				curCityCoutryName = setting_sp.getString("curCityCoutryName", "");
				curCityZipCode = setting_sp.getString("curCityZipCode", "");
				curCityYahooCode = setting_sp.getString("curCityYahooCode", "");
				curEnCityName = setting_sp.getString("curEnCityName", "Locating...");
				curEnCityYahooCode = setting_sp.getString("curEnCityYahooCode", "");
				ntf_silent = setting_sp.getBoolean("ntf_silent", false);
				saveSettting = true;
			}

			settingDB.close();

		} catch (Exception e) {
			ret_suc = false;
		} finally {
			if (settingDB.isDBOpen()) {
				try {
					settingDB.close();
				} catch (Exception e) {
				}
			}
			// Runs even after an exception, if saveSettting was already set.
			if(saveSettting){
				saveSetting(context);
			}
		}
		return ret_suc;
	}

	/**
	 * Writes every setting into the database under its field name, replacing nulls with the
	 * defaults used elsewhere. All errors are swallowed.
	 */
	public static void saveSetting(Context ctx) {
		SettingDBAdapter dbAdapter = new SettingDBAdapter(ctx);

		try {
			dbAdapter.open();

			// 1048625 equals 0x100031. Storing it makes loadSetting read the database next time.
			dbAdapter.saveIntSetting("CURRENT_SETTING_VERSION", 1048625);

			dbAdapter.saveBooleanSetting("bSettingAutoUpdate", bSettingAutoUpdate);
			dbAdapter.saveBooleanSetting("bSettingAutoUpdateLaunching", bSettingAutoUpdateLaunching);
			dbAdapter.saveBooleanSetting("bSettingAutoCloseUpdate", bSettingAutoCloseUpdate);
			dbAdapter.saveBooleanSetting("bAutoCloseUpdate", bAutoCloseUpdate);
			dbAdapter.saveBooleanSetting("bNotifacationEnable", bNotifacationEnable);

			dbAdapter.saveIntSetting("iSettingAutoCloseUpdateNum", iSettingAutoCloseUpdateNum);

			dbAdapter.saveIntSetting("iSettingAutoUpdateDuration", iSettingAutoUpdateDuration);

			dbAdapter.saveStringSetting("strSettingForecastTitleFormat", strSettingForecastTitleFormat == null ? ""
					: strSettingForecastTitleFormat);
			dbAdapter.saveStringSetting("strSettingBackgroundStyle", strSettingBackgroundStyle == null ? "video:default"
					: strSettingBackgroundStyle);
			dbAdapter.saveStringSetting("strSettingDegreeMark", strSettingDegreeMark == null ? "℉"
					: strSettingDegreeMark);

			dbAdapter.saveBooleanSetting("bSettingUpdateAll", bSettingUpdateAll);

			dbAdapter.saveStringSetting("strSettingWindMark", strSettingWindMark == null ? "mph" : strSettingWindMark);

			dbAdapter.saveStringSetting("strSettingTimeFormat", strSettingTimeFormat == null ? "12"
					: strSettingTimeFormat);
			dbAdapter.saveStringSetting("strSettingDateFormat", strSettingDateFormat == null ? ctx
					.getString(R.string.date_format_default) : strSettingDateFormat);

			// 设置默认值为Locale设置的语言
			bSettingLangChina = Global.isChineseLocale(ctx);
			// The language flag saved here is the current locale's answer, which overwrites
			// whatever value was loaded.
			dbAdapter.saveBooleanSetting("bSettingLangChina", bSettingLangChina);
			dbAdapter.saveStringSetting("strCurrentBackground", strCurrentBackground == null ? "setting_no_night_video"
					: strCurrentBackground);

			dbAdapter.saveBooleanSetting("bNotifacationWearnEnable", bNotifacationWearnEnable);

			dbAdapter.saveBooleanSetting("bWallpaperClearMode", bWallpaperClearMode);

			dbAdapter.saveStringSetting("strSettingTextDisplayStyle", strSettingTextDisplayStyle == null ? "always"
					: strSettingTextDisplayStyle);

			dbAdapter.saveStringSetting("strServerHost", strServerHost == null ? SERVER_NAME : strServerHost);

			dbAdapter.saveStringSetting("strSettingTextDisplayPosition", strSettingTextDisplayPosition == null ? "top"
					: strSettingTextDisplayPosition);
			dbAdapter.saveStringSetting("strSettingTextDisplaySize", strSettingTextDisplaySize == null ? "small"
					: strSettingTextDisplaySize);
			dbAdapter.saveStringSetting("strCurrentWidgetSkin", strCurrentWidgetSkin == null ? "com.pellanex.goweather.default"
					: strCurrentWidgetSkin);
			dbAdapter.saveStringSetting("strCurrentThemeSkin", strCurrentThemeSkin == null ? "com.pellanex.goweather.defaulttheme"
					: strCurrentThemeSkin);

			dbAdapter.saveStringSetting("strLastBackground", strLastBackground == null ? strCurrentBackground
					: strLastBackground);
			dbAdapter.saveStringSetting("strLastWidgetSkin", strLastWidgetSkin == null ? strCurrentWidgetSkin
					: strLastWidgetSkin);
			dbAdapter.saveStringSetting("strLastPaperBackground", strLastPaperBackground == null ? strCurrentPaperBackground
					: strLastPaperBackground);
			dbAdapter.saveStringSetting("strLastThemeSkin", strLastThemeSkin == null ? strCurrentThemeSkin
					: strLastThemeSkin);

			dbAdapter.saveBooleanSetting("bLastAutoCloseUpdate", bLastAutoCloseUpdate);
			dbAdapter.saveStringSetting("strCurrentPaperBackground", strCurrentPaperBackground == null ? "com.pellanex.goweather.livewallpaper_1"
					: strCurrentPaperBackground);
			dbAdapter.saveStringSetting("gps_description", gps_description == null ? "30"
					: gps_description);
			dbAdapter.saveBooleanSetting("enableMyLocation", enableMyLocation);
			dbAdapter.saveBooleanSetting("followMyLocation", followMyLocation);
			dbAdapter.saveBooleanSetting("useNetwork", useNetwork);
			dbAdapter.saveBooleanSetting("useGPS", useGPS);
			dbAdapter.saveStringSetting("curCityName", curCityName == null ? "正在定位..." : curCityName);
			dbAdapter.saveStringSetting("curCityId", curCityId == null ? "" : curCityId);
			dbAdapter.saveStringSetting("curCityStateName", curCityStateName == null ? "" : curCityStateName);
			dbAdapter.saveStringSetting("curCityCoutryName", curCityCoutryName == null ? "" : curCityCoutryName);
			dbAdapter.saveStringSetting("curCityZipCode", curCityZipCode == null ? "" : curCityZipCode);
			dbAdapter.saveStringSetting("curCityYahooCode", curCityYahooCode == null ? "" : curCityYahooCode);
			dbAdapter.saveStringSetting("curEnCityName", curEnCityName == null ? "Locating..." : curEnCityName);
			dbAdapter.saveStringSetting("curEnCityYahooCode", curEnCityYahooCode == null ? "" : curEnCityYahooCode);
			dbAdapter.saveBooleanSetting("ntf_silent", ntf_silent);
			dbAdapter.saveIntSetting("iSettingWidgetForcastNum", iSettingWidgetForcastNum);

			dbAdapter.saveStringSetting("use_tuba", use_tuba == null ? "1" : use_tuba);

			dbAdapter.close();
		} catch (Exception e) {
		} finally {
			if (dbAdapter.isDBOpen()) {
				try {
					dbAdapter.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Opens the database for one key and also writes the version marker, so a single save is
	 * enough to make loadSetting switch to the database branch. Errors are ignored.
	 */
	public static void saveStringSetting(Context ctx, String key, String value) {
		SettingDBAdapter dbAdapter = new SettingDBAdapter(ctx);

		try {
			dbAdapter.open();

			dbAdapter.saveIntSetting("CURRENT_SETTING_VERSION", 1048625);

			dbAdapter.saveStringSetting(key, value);

			dbAdapter.close();
		} catch (Exception e) {
		} finally {
			if (dbAdapter.isDBOpen()) {
				try {
					dbAdapter.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns defValue when the database cannot be opened or read.
	 */
	public static String loadStringSetting(Context ctx, String key, String defValue) {
		String value = defValue;
		SettingDBAdapter dbAdapter = new SettingDBAdapter(ctx);

		try {
			dbAdapter.open();
			value = dbAdapter.getString(key, defValue);
			dbAdapter.close();
		} catch (Exception e) {
		} finally {
			if (dbAdapter.isDBOpen()) {
				try {
					dbAdapter.close();
				} catch (Exception e) {
				}
			}
		}
		return value;
	}

	/**
	 * Writes the same version marker as saveStringSetting.
	 */
	public static void saveIntSetting(Context ctx, String key, int value) {
		SettingDBAdapter dbAdapter = new SettingDBAdapter(ctx);

		try {
			dbAdapter.open();

			dbAdapter.saveIntSetting("CURRENT_SETTING_VERSION", 1048625);

			dbAdapter.saveIntSetting(key, value);

			dbAdapter.close();
		} catch (Exception e) {
		} finally {
			if (dbAdapter.isDBOpen()) {
				try {
					dbAdapter.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static int loadIntSetting(Context ctx, String key, int defValue) {
		int value = defValue;
		SettingDBAdapter dbAdapter = new SettingDBAdapter(ctx);

		try {
			dbAdapter.open();
			value = dbAdapter.getInt(key, defValue);
			dbAdapter.close();
		} catch (Exception e) {
		} finally {
			if (dbAdapter.isDBOpen()) {
				try {
					dbAdapter.close();
				} catch (Exception e) {
				}
			}
		}
		return value;
	}

	/**
	 * Before persisting, updates the in-memory field for five location and notification keys;
	 * other keys are only stored.
	 */
	public static void saveBooleanSetting(Context ctx, String key, boolean bVal) {
		if ("enableMyLocation".equals(key)) {
			enableMyLocation = bVal;
		}
		if ("followMyLocation".equals(key)) {
			followMyLocation = bVal;
		}
		if ("useNetwork".equals(key)) {
			useNetwork = bVal;
		}
		if ("useGPS".equals(key)) {
			useGPS = bVal;
		}
		if ("ntf_silent".equals(key)) {
			ntf_silent = bVal;
		}
		SettingDBAdapter dbAdapter = new SettingDBAdapter(ctx);

		try {
			dbAdapter.open();

			dbAdapter.saveIntSetting("CURRENT_SETTING_VERSION", 1048625);
			dbAdapter.saveBooleanSetting(key, bVal);
			dbAdapter.close();
		} catch (Exception e) {
		} finally {
			if (dbAdapter.isDBOpen()) {
				try {
					dbAdapter.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Catches Throwable, so even errors from the database layer yield defValue.
	 */
	public static boolean loadBooleanSetting(Context ctx, String key, boolean defValue) {
		boolean nativeValue = defValue;
		SettingDBAdapter dbAdapter = new SettingDBAdapter(ctx);
		try {
			dbAdapter.open();
			nativeValue = dbAdapter.getBoolean(key, defValue);
			dbAdapter.close();
		} catch (Throwable e) {
		} finally {
			if (dbAdapter.isDBOpen()) {
				try {
					dbAdapter.close();
				} catch (Exception e) {
				}
			}
		}
		return nativeValue;
	}

	public static String getStrSettingTextDisplaySize() {
		return strSettingTextDisplaySize;
	}

	public static void setStrSettingTextDisplaySize(Context ctx, String strsettingtextdisplaysize) {
		Global.strSettingTextDisplaySize = strsettingtextdisplaysize;
		saveStringSetting(ctx, "strSettingTextDisplaySize", Global.strSettingTextDisplaySize);
	}

	/**
	 * Resets both locales' located city to placeholders. Only the four name and code keys are
	 * saved one by one; id, state, country and zip are cleared in memory only. The cached
	 * mylocation.dat and mylocation_en.dat files, named as in getLctFileNameStr, are deleted.
	 */
	public static void resetLocationMsg(Context context) {

		curCityName = "正在定位...";
		Global.saveStringSetting(context, "curCityName", curCityName);
		curCityYahooCode = "";
		Global.saveStringSetting(context, "curCityYahooCode", curCityYahooCode);
		curCityId = "";
		curCityStateName = "";
		curCityCoutryName = "";
		curCityZipCode = "";
		curEnCityName = "Locating...";
		Global.saveStringSetting(context, "curEnCityName", curEnCityName);
		curEnCityYahooCode = "";
		Global.saveStringSetting(context, "curEnCityYahooCode", curEnCityYahooCode);
		String strPrivateDir = context.getFilesDir().getAbsolutePath();
		if (strPrivateDir.charAt(strPrivateDir.length() - 1) != '/') {
			strPrivateDir = strPrivateDir + "/";
		}
		// 删除私有目录中的缓存文件
		String szFilePath1 = strPrivateDir + "mylocation" + ".dat";
		File f = new File(szFilePath1);
		if (f.exists()) {
			f.delete();
		}
		String szFilePath2 = strPrivateDir + "mylocation_en" + ".dat";
		File f2 = new File(szFilePath2);
		if (f2.exists()) {
			f2.delete();
		}

	}

	/**
	 * Rebuilds settings when loading failed. It imports older setting.dat fields, fills nulls with
	 * defaults, derives the time and date formats, resets background, skins, wallpaper and
	 * location values, then saves everything.
	 */
	static void resetSetting(Context ctx) {
		try {
			String filename = getPrivateDir(ctx) + "setting.dat";

			FileInputStream fIn = new FileInputStream(filename);
			DataInputStream dataIn = new DataInputStream(fIn);
			int version = dataIn.readInt();

			// A version below 1048625 marks the older, shorter layout, which is read here in its
			// own field order.
			if (version < 1048625) {
				// import the old version of setting files
				bSettingAutoUpdate = dataIn.readBoolean();
				bSettingAutoUpdateLaunching = dataIn.readBoolean();
				iSettingAutoUpdateDuration = dataIn.readInt();
				strSettingBackgroundStyle = dataIn.readUTF();
				strSettingDegreeMark = dataIn.readUTF();
				bSettingUpdateAll = dataIn.readBoolean();
				strSettingWindMark = dataIn.readUTF();
				strSettingTimeFormat = dataIn.readUTF();
				strSettingDateFormat = dataIn.readUTF();
				bSettingLangChina = dataIn.readBoolean();
			}

			fIn.close();
		}// try open old setting
		catch (Exception e) {
		}

		if (strSettingBackgroundStyle == null) {
			strSettingBackgroundStyle = "video:default";
		}
		if (strSettingDegreeMark == null) {
			strSettingDegreeMark = "℉";
		}
		// Update-all is forced on, even after an import.
		bSettingUpdateAll = true;
		if (strSettingWindMark == null) {
			strSettingWindMark = "mph";
		}
		if (strSettingTimeFormat == null) {
			strSettingTimeFormat = "12";
		}

		if (strSettingTextDisplayStyle == null) {
			strSettingTextDisplayStyle = "always";
		}

		if (strSettingTextDisplayPosition == null) {
			strSettingTextDisplayPosition = "top";
		}

		// follow the system's 12/24 hour setting
		if (is12Hour()) {
			// is12Hour reads strSettingTimeFormat, which is non-null at this point. "12" therefore
			// stays "12", and any other value, such as an imported "24", becomes "24".
			strSettingTimeFormat = "12";
		} else {
			strSettingTimeFormat = "24";
		}

		if (strSettingDateFormat == null
				|| (strSettingDateFormat != null && strSettingDateFormat.equals(""))) {
			// Maps the system date order: "d/mm/yyyy" to "3", "mm/d/yyyy" to "2", and "yyyy/d/mm"
			// or anything else to "1". With no system value, the resource default is used.
			String dateFormatOrder = Settings.System.getString(ctx.getContentResolver(),
					Settings.System.DATE_FORMAT);
			if (dateFormatOrder != null) {
				if (dateFormatOrder.equalsIgnoreCase("d/mm/yyyy")) {
					strSettingDateFormat = "3";
				} else if (dateFormatOrder.equalsIgnoreCase("mm/d/yyyy")) {
					strSettingDateFormat = "2";
				} else if (dateFormatOrder.equalsIgnoreCase("yyyy/d/mm")) {
					strSettingDateFormat = "1";
				} else {
					strSettingDateFormat = "1";
				}
			} else {
				strSettingDateFormat = ctx.getString(R.string.date_format_default);
			}
		}

		// Analytics
		if ("com.pellanex.defaultVideosRemastered".equals(strCurrentBackground) && appIsReady) {
			Global.analyticsOnEvent(ctx, "REMASTERED_VIDEO_USE_STATUS", "Disable");
		}
		// The background is reset unconditionally. Its immediate save happens only once the app is
		// ready; otherwise saveSetting below stores it.
		strCurrentBackground = "setting_no_night_video"; // default
		if (Global.appIsReady) {
			Global.saveStringSetting(ctx, "strCurrentBackground", strCurrentBackground);
		}

		strCurrentWidgetSkin = "com.pellanex.goweather.default";
		strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
		strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
		strLastBackground = strCurrentBackground;
		strLastWidgetSkin = strCurrentWidgetSkin;
		strLastPaperBackground = strCurrentPaperBackground;
		strLastThemeSkin = strCurrentThemeSkin;
		
		gps_description = "30";
		use_tuba = "1";

		enableMyLocation = false;
		followMyLocation = false;
		useNetwork = true;
		useGPS = true;
		ntf_silent = false;
		curCityName = "正在定位...";
		curCityId = "";
		curCityStateName = "";
		curCityCoutryName = "";
		curCityZipCode = "";
		curCityYahooCode = "";
		curEnCityName = "Locating...";
		curEnCityYahooCode = "";

		saveSetting(ctx);
	}

	/**
	 * Rebuilds vList with one inflated page per R.array.title_text entry, each taking the matching
	 * title_info text. Only the first page shows contextImgId[0] and hides its loading text. Also
	 * decodes the quit and next button bitmaps.
	 */
	public static void getTutorialRes(Context c) {
		if (vList == null) {
			vList = new Vector<View>(0);
		}
		if (vList.size() > 0) {
			vList.clear();
		}
		Global.exitB = BitmapFactory.decodeResource(c.getResources(),
				R.drawable.quit);
		Global.nextB = BitmapFactory.decodeResource(c.getResources(),
				R.drawable.next);
		Global.infoStr = c.getResources().getStringArray(R.array.title_info);
		titleStrArr = c.getResources().getStringArray(R.array.title_text);
		LayoutInflater inflater = LayoutInflater.from(c);
		for (int i = 0; i < Global.titleStrArr.length; i++) {
			View v = inflater.inflate(R.layout.gallary_item, null);
			TextView title = (TextView) v.findViewById(R.id.title);
			title.setText(Global.titleStrArr[i]);
			((TextView) v.findViewById(R.id.title_info)).setText(Global.infoStr[i]);
			if (i == 0) {
				ImageView iv = (ImageView) v.findViewById(R.id.context);
				iv.setImageResource(Global.contextImgId[i]);
				iv.setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.load_text)).setVisibility(View.GONE);
			}
			Global.vList.add(v);
		}
	}

	/**
	 * The write order here defines the file format, and loadGPSPv reads the same sequence. Write
	 * errors are swallowed.
	 */
	public static void saveGPSPv(Context c) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeInt(Global.iGPSLocateSucNum);
			out.writeInt(Global.iGPSGoogleFailNum);
			out.writeInt(Global.iGPSGoogleSucNum);
			out.writeInt(Global.iGPSCoordFailNum);
			out.writeInt(Global.iGPSNetworkFailNum);
			out.writeInt(Global.iGPSServerFailNum);
			Util.writeToFile(bos.toByteArray(), "gpspv.dat", c);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns false on a missing or short file. Counters read before the failure keep their new
	 * values, and init then zeroes them through resetGPSPv.
	 */
	static boolean loadGPSPv(Context c) {
		boolean success = false;
		try {
			String fn = getPrivateDir(c) + "gpspv.dat";
			FileInputStream in = new FileInputStream(fn);
			DataInputStream dis = new DataInputStream(in);
			Global.iGPSLocateSucNum = dis.readInt();
			Global.iGPSGoogleFailNum = dis.readInt();
			Global.iGPSGoogleSucNum = dis.readInt();
			Global.iGPSCoordFailNum = dis.readInt();
			Global.iGPSNetworkFailNum = dis.readInt();
			Global.iGPSServerFailNum = dis.readInt();
			in.close();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	public static void resetGPSPv() {
		Global.iGPSLocateSucNum = 0;
		Global.iGPSGoogleFailNum = 0;
		Global.iGPSGoogleSucNum = 0;
		Global.iGPSCoordFailNum = 0;
		Global.iGPSNetworkFailNum = 0;
		Global.iGPSServerFailNum = 0;
	}

	/**
	 * Same scheme as saveGPSPv for the seven search counters, in file order rather than
	 * declaration order.
	 */
	static void saveSearchPv(Context c) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeInt(Global.iSearchPvButtonClickNum);
			out.writeInt(Global.iSearchPvButtonValidResultNum);
			out.writeInt(Global.iSearchPvAddCityNum);
			out.writeInt(Global.iSearchPvMoreNum);
			out.writeInt(Global.iSearchPvMoreValidResultNum);
			out.writeInt(Global.iSearchPvButtonNoResultNum);
			out.writeInt(Global.iSearchPvMoreNoResultNum);
			Util.writeToFile(bos.toByteArray(), "searchpv.dat", c);
		} catch (Exception e) {
		}
	}

	static boolean loadSearchPv(Context c) {
		boolean success = false;
		try {
			String fn = getPrivateDir(c) + "searchpv.dat";
			FileInputStream in = new FileInputStream(fn);
			DataInputStream dis = new DataInputStream(in);
			Global.iSearchPvButtonClickNum = dis.readInt();
			Global.iSearchPvButtonValidResultNum = dis.readInt();
			Global.iSearchPvAddCityNum = dis.readInt();
			Global.iSearchPvMoreNum = dis.readInt();
			Global.iSearchPvMoreValidResultNum = dis.readInt();
			Global.iSearchPvButtonNoResultNum = dis.readInt();
			Global.iSearchPvMoreNoResultNum = dis.readInt();
			in.close();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	static void resetSearchPv() {
		Global.iSearchPvButtonClickNum = 0;
		Global.iSearchPvButtonValidResultNum = 0;
		Global.iSearchPvAddCityNum = 0;
		Global.iSearchPvMoreNum = 0;
		Global.iSearchPvMoreValidResultNum = 0;
		Global.iSearchPvButtonNoResultNum = 0;
		Global.iSearchPvMoreNoResultNum = 0;
	}

	/**
	 * True for styles beginning "static:"; the default "video:default" is not one. The field must
	 * be non-null.
	 */
	public static boolean isSettingStaticBg() {
		if (strSettingBackgroundStyle.startsWith("static:")) {
			return true;
		}
		return false;
	}

	/**
	 * Null counts as Fahrenheit; otherwise only U+2109 does, so "℃" returns false.
	 */
	public static boolean isFahrenheitDegree() {
		if (strSettingDegreeMark != null) {
			if (strSettingDegreeMark.equalsIgnoreCase("\u2109")) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Null counts as 12-hour.
	 */
	public static boolean is12Hour() {
		if (strSettingTimeFormat != null) {
			if (strSettingTimeFormat.equalsIgnoreCase("12")) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * A missing or empty format reads as "2", matching SETTING_DEF_DATE_FORMAT.
	 */
	public static String getDateFormat() {
		if (strSettingDateFormat == null || strSettingDateFormat.equals("")) {
			return "2";
		} else {
			return strSettingDateFormat;
		}
	}

	/**
	 * Only "kph", in any case, selects the kilometre unit; null or "mph" do not.
	 */
	public static boolean isWindKUnit() {
		if (strSettingWindMark == null) {
			return false;
		}
		if (strSettingWindMark.equalsIgnoreCase("kph")) {
			return true;
		}
		return false;
	}

	/**
	 * Requires language zh and a country containing "CN": zh_CN gives true, while zh_TW and en_CN
	 * give false. This answer picks the list files, setting keys and plugin lists throughout the
	 * class.
	 */
	public static boolean isChineseLocale(Context c) {
		Resources res = c.getResources();
		Configuration config = res.getConfiguration();
		Locale loc = config.locale;

		if (loc != null) {
			if (loc.getCountry().indexOf("CN") != -1
					&& loc.getLanguage().equalsIgnoreCase("zh")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the language only. The locale must be non-null here, unlike in isChineseLocale.
	 */
	public static boolean isEnglishLanguage(Context c) {
		Resources res = c.getResources();
		Configuration config = res.getConfiguration();
		Locale loc = config.locale;
		if (loc.getLanguage().equalsIgnoreCase("en")) {
			return true;
		}
		return false;
	}

	/**
	 * The analytics wrappers ignore a null context; analyticsSetReportPolicy passes its context on
	 * unchecked.
	 */
	public static void analyticsOnResume(Context c) {
		if (c != null) {
			MobclickAgent.onResume(c);
		}
	}

	public static void analyticsOnPause(Context c) {
		if (c != null) {
			MobclickAgent.onPause(c);
		}
	}

	public static void analyticsOnEvent(Context c, String event) {
		if (c != null) {
			MobclickAgent.onEvent(c, event);
		}
	}

	public static void analyticsOnEvent(Context c, String event, String key) {
		if (c != null) {
			MobclickAgent.onEvent(c, event, key);
		}
	}

	public static void analyticsSetReportPolicy(Context c, int policy) {
		MobclickAgent.setDefaultReportPolicy(c, policy);
	}

	public static void analyticsOnError(Context c) {
		if (c != null) {
			MobclickAgent.onError(c);
		}
	}

	/**
	 * Looks up versionName once and caches it. A failure caches a fixed fallback string instead.
	 */
	public static String getAppVersion(Context c) {
		if (strAppVersion == null) {
			try {
				PackageManager manager = c.getPackageManager();
				PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);
				strAppVersion = info.versionName;
			} catch (Exception e) {
				e.printStackTrace();
				strAppVersion = "1.5";
			}
		}
		return strAppVersion;
	}

	/**
	 * Out-of-range types fall back to the sunny icon, so type 9 returns bmpTypeIcon[0]. Returns
	 * null until the icons are built.
	 */
	public static Bitmap getTypeIcon(int type) {
		if (bmpTypeIcon == null) {
			return null;
		}
		if (type >= 0 && type < 6) {
			return bmpTypeIcon[type];
		} else {
			return bmpTypeIcon[0];// try default image
		}
	}
	
	/**
	 * @return String[0]=city name, String[1]=city code, String[2]=city type
	 */
	public static String[] getDefaultCityNameCode(Context c) {
		// Reads the list file directly instead of lstCity and returns its first record, the slot
		// that init moves the default city into. The type comes from tlistcn.dat in a Chinese
		// locale (1 if unreadable) and is 2 otherwise. Returns null when the file is missing or
		// empty.
		String[] nameCode = null;
		int type;
		try {
			String f;
			String typeF = null;
			if (isChineseLocale(c)) {
				f = getPrivateDir(c) + "listcn.dat";
				typeF = getPrivateDir(c) + "tlistcn.dat";
			} else {
				f = getPrivateDir(c) + "list.dat";
			}
			FileInputStream in = new FileInputStream(f);
			DataInputStream in1 = new DataInputStream(in);
			DataInputStream in2 = null;
			if (typeF != null) {
				try {
					FileInputStream in3 = new FileInputStream(typeF);
					in2 = new DataInputStream(in3);
				} catch (Exception e2) {
				}
			}
			int cityNum = in1.readInt();
			if (cityNum > 0) {
				int cityConfig = in1.readInt();
				cityConfig = Math.max(0, cityConfig);
				cityConfig = Math.min(cityNum - 1, cityConfig);
				if (cityNum > 0) {
					boolean isLoc = isChineseLocale(c);
					String cn = in1.readUTF();
					String cc = in1.readUTF();
					if (isLoc) {
						try {
							if (in2 != null) {
								type = in2.readInt();
							} else {
								type = 1;
							}
						} catch (Exception e3) {
							type = 1;
						}
					} else {
						type = 2;
					}
					nameCode = new String[] { cn, cc, String.valueOf(type) };
				}
			}
			try {
				in1.readInt();
				in1.readInt();
			} catch (Exception e1) {
			}
			in.close();
		} catch (Exception e) {
			nameCode = null;
		}
		return nameCode;
	}
	
	/**
	 * @return String[0]=city name, String[1]=city code, String[2]=city type
	 */
	public static String[] getWallpaperCityNameCode(Context c) {
		// Walks the file's records in order until it reaches the in-memory wallpaper index,
		// reading one type int per record so the types stay aligned. An index past the list, such
		// as 100 with three cities, gives null.
		String[] nameCode = null;
		int type;
		try {
			String f;
			String typeF = null;
			if (isChineseLocale(c)) {
				f = getPrivateDir(c) + "listcn.dat";
				typeF = getPrivateDir(c) + "tlistcn.dat";
			} else {
				f = getPrivateDir(c) + "list.dat";
			}
			FileInputStream in = new FileInputStream(f);
			DataInputStream in1 = new DataInputStream(in);
			DataInputStream in2 = null;
			if (typeF != null) {
				try {
					FileInputStream in3 = new FileInputStream(typeF);
					in2 = new DataInputStream(in3);
				} catch (Exception e2) {
				}
			}
			int cityNum = in1.readInt();
			if (cityNum > 0) {
				int cityConfig = in1.readInt();
				int currentCity = getICurWallpaperCity(c);
				if (currentCity >= 0) {
					for (int i = 0; i < cityNum; i++)
					{
						
						boolean isLoc = isChineseLocale(c);
						String cn = in1.readUTF();
						String cc = in1.readUTF();
						if (isLoc) {
							try {
								if (in2 != null) {
									type = in2.readInt();
								} else {
									type = 1;
								}
							} catch (Exception e3) {
								type = 1;
							}
						} else {
							type = 2;
						}
						if (currentCity == i) {
							nameCode = new String[] { cn, cc,
									String.valueOf(type) };
							break;
						}
					}
				}
			}
			try {
				in1.readInt();
				in1.readInt();
				in1.readInt();
			} catch (Exception e1) {
			}
			in.close();
		} catch (Exception e) {
			nameCode = null;
		}
		return nameCode;
	}

	/**
	 * @return String[0]=city name, String[1]=city code, String[2]=city type
	 */
	public static String[] getNotificationCityNameCode(Context c) {
		// The same walk, using the notification city index.
		String[] nameCode = null;
		int type;
		try {
			String f;
			String typeF = null;
			if (isChineseLocale(c)) {
				f = getPrivateDir(c) + "listcn.dat";
				typeF = getPrivateDir(c) + "tlistcn.dat";
			} else {
				f = getPrivateDir(c) + "list.dat";
			}
			FileInputStream in = new FileInputStream(f);
			DataInputStream in1 = new DataInputStream(in);
			DataInputStream in2 = null;
			if (typeF != null) {
				try {
					FileInputStream in3 = new FileInputStream(typeF);
					in2 = new DataInputStream(in3);
				} catch (Exception e2) {
				}
			}
			int cityNum = in1.readInt();
			if (cityNum > 0) {
				int cityConfig = in1.readInt();
				int currentCity = getICurNotificationCity(c);
				if (currentCity >= 0) {
					for (int i = 0; i < cityNum; i++)
					{
						
						boolean isLoc = isChineseLocale(c);
						String cn = in1.readUTF();
						String cc = in1.readUTF();
						if (isLoc) {
							try {
								if (in2 != null) {
									type = in2.readInt();
								} else {
									type = 1;
								}
							} catch (Exception e3) {
								type = 1;
							}
						} else {
							type = 2;
						}
						if (currentCity == i) {
							nameCode = new String[] { cn, cc,
									String.valueOf(type) };
							break;
						}
					}
				}
			}
			try {
				in1.readInt();
				in1.readInt();
				in1.readInt();
			} catch (Exception e1) {
			}
			in.close();
		} catch (Exception e) {
			nameCode = null;
		}
		return nameCode;
	}
	
	/**
	 * @return String[0]=city name, String[1]=city code, String[2]=city type
	 */
	public static String[] getWidgetCityNameCode(Context c) {
		// The same walk, using the widget city index.
		String[] nameCode = null;
		int type;
		try {
			String f;
			String typeF = null;
			if (isChineseLocale(c)) {
				f = getPrivateDir(c) + "listcn.dat";
				typeF = getPrivateDir(c) + "tlistcn.dat";
			} else {
				f = getPrivateDir(c) + "list.dat";
			}
			FileInputStream in = new FileInputStream(f);
			DataInputStream in1 = new DataInputStream(in);
			DataInputStream in2 = null;
			if (typeF != null) {
				try {
					FileInputStream in3 = new FileInputStream(typeF);
					in2 = new DataInputStream(in3);
				} catch (Exception e2) {
				}
			}
			int cityNum = in1.readInt();
			if (cityNum > 0) {
				int cityConfig = in1.readInt();
				int currentCity = getICurWidgetCity(c);
				if (currentCity >= 0) {
					for (int i = 0; i < cityNum; i++)
					{
						
						boolean isLoc = isChineseLocale(c);
						String cn = in1.readUTF();
						String cc = in1.readUTF();
						if (isLoc) {
							try {
								if (in2 != null) {
									type = in2.readInt();
								} else {
									type = 1;
								}
							} catch (Exception e3) {
								type = 1;
							}
						} else {
							type = 2;
						}
						if (currentCity == i) {
							nameCode = new String[] { cn, cc,
									String.valueOf(type) };
							break;
						}
					}
				}
			}
			try {
				in1.readInt();
				in1.readInt();
				in1.readInt();
			} catch (Exception e1) {
			}
			in.close();
		} catch (Exception e) {
			nameCode = null;
		}
		return nameCode;
	}
	

	/**
	 * @return String[0]=city name, String[1]=city code, String[2]=city type
	 */
	public static String[] getCityNameCode(Context c, int index) {
		// The same walk for an explicit index; a negative index returns null.
		String[] nameCode = null;
		int type;
		try {
			String f;
			String typeF = null;
			if (isChineseLocale(c)) {
				f = getPrivateDir(c) + "listcn.dat";
				typeF = getPrivateDir(c) + "tlistcn.dat";
			} else {
				f = getPrivateDir(c) + "list.dat";
			}
			FileInputStream in = new FileInputStream(f);
			DataInputStream in1 = new DataInputStream(in);
			DataInputStream in2 = null;
			if (typeF != null) {
				try {
					FileInputStream in3 = new FileInputStream(typeF);
					in2 = new DataInputStream(in3);
				} catch (Exception e2) {
				}
			}
			int cityNum = in1.readInt();
			if (cityNum > 0) {
				int cityConfig = in1.readInt();
				if (index >= 0) {
					for (int i = 0; i < cityNum; i++) {
						

						boolean isLoc = isChineseLocale(c);
						String cn = in1.readUTF();
						String cc = in1.readUTF();
						if (isLoc) {
							try {
								if (in2 != null) {
									type = in2.readInt();
								} else {
									type = 1;
								}
							} catch (Exception e3) {
								type = 1;
							}
						} else {
							type = 2;
						}
						if (index == i) {
							nameCode = new String[] { cn, cc,
									String.valueOf(type) };
							break;
						}
					}
				}
			}
			try {
				in1.readInt();
				in1.readInt();
				in1.readInt();
			} catch (Exception e1) {
			}
			in.close();
		} catch (Exception e) {
			nameCode = null;
		}
		return nameCode;
	}
	
	/**
	 * new tutorial
	 */
	public static void getNewTutorialRes(Context context){
		// Same as getTutorialRes for the new tutorial arrays, except that the first page shows
		// contextImgId[1].
		if (vNewList == null) {
			vNewList = new Vector<View>(0);
		}
		if (vNewList.size() > 0) {// clear the viewList
			vNewList.clear();
		}
		exitB=BitmapFactory.decodeResource(context.getResources(), R.drawable.quit);
		nextB=BitmapFactory.decodeResource(context.getResources(), R.drawable.next);

		infoNewStr=context.getResources().getStringArray(R.array.title_new_info);
		// tutorial
		titleNewStrArr = context.getResources().getStringArray(R.array.title_new_text);
		LayoutInflater mInflater = LayoutInflater.from(context);
		for (int i = 0; i < titleNewStrArr.length; i++) {
			View view_tips = mInflater.inflate(R.layout.gallary_item, null);

			((TextView) view_tips.findViewById(R.id.title)).setText(titleNewStrArr[i]);
			((TextView) view_tips.findViewById(R.id.title_info)).setText(infoNewStr[i]);
			if (i == 0) {
				ImageView imgv = (ImageView) view_tips.findViewById(R.id.context);
				imgv.setImageResource(contextImgId[1]);
				imgv.setVisibility(View.VISIBLE);
				TextView loadTV = (TextView) view_tips.findViewById(R.id.load_text);
				loadTV.setVisibility(View.GONE);
			}
			vNewList.add(view_tips);
		}// tutorial
	}
	
	/**
	 * Builds the alert notification once, on the first call with a non-null context: auto-cancel,
	 * opening WeatherApp in a new task. Later calls change nothing.
	 */
	public static void initNotificationMgr(Context context) {

		if (_nm == null) {

			if (context != null) {
				_nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				notification = new Notification(R.drawable.alert_dialog_icon,
						context.getString(R.string.alert_notification),
						System.currentTimeMillis());
				Intent notificationIntent = new Intent(context,
						WeatherApp.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				
				pendingIntent = PendingIntent.getActivity(
						context, 0, notificationIntent, 0);
				notification.setLatestEventInfo(context,
						context.getString(R.string.alert_notification_title),
						context.getString(R.string.alert_notification_wearn),
						pendingIntent);
				
			}
		}
	}

	public static NotificationManager getNotificationMgr() {
		return _nm;
	}

	/**
	 * Requires initNotificationMgr to have run with a context; posts under id 1.
	 */
	public static void showNotification() {

			_nm.notify(1, notification);
	}

	/**
	 * Rebuilds the weather notification on every call. It uses default sound and vibration,
	 * auto-cancel, and a custom layout showing the city and description, and it opens WeatherApp
	 * when tapped.
	 */
	public static void initWNotificationMgr(Context context,
			String curr_city, String des) {

		wearnMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		wearnNotification = new Notification(R.drawable.alert_dialog_icon,
				context.getString(R.string.alert_notification_weather),
				System.currentTimeMillis());
		Intent notificationIntent = new Intent(context, WeatherApp.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		wearnNotification.flags = Notification.FLAG_AUTO_CANCEL;
		wearnNotification.defaults |= Notification.DEFAULT_SOUND;
		wearnNotification.defaults |= Notification.DEFAULT_VIBRATE;
		wearnPending = PendingIntent.getActivity(
				context, 0, notificationIntent, 0);
		final RemoteViews wearnView = new RemoteViews(context.getPackageName(), R.layout.wearn_layout);
		wearnView.setTextViewText(R.id.now_cityname, curr_city);// 城市名称
		wearnView.setTextViewText(R.id.wearn_text, des);// 天气说明
		String time = is12Hour() ? "04:30 PM" : "16:30";//通知时间
		wearnView.setTextViewText(R.id.time, time);//通知时间

		wearnNotification.contentView = wearnView;
		wearnNotification.contentIntent = wearnPending;
	}

	public static NotificationManager getWNotificationMgr() {
		return wearnMgr;
	}

	/**
	 * Requires initWNotificationMgr first; posts under id 2, replacing any earlier one.
	 */
	public static void showWNotification() {

			wearnMgr.notify(2, wearnNotification);

	}

	public static void hideWNotification() {

			if (wearnMgr != null)
				wearnMgr.cancel(2);// Cancel the persistent notification.

	}

	public static void hideNotification() {

		if (_nm != null)
			_nm.cancel(1); // Cancel the persistent notification.

	}

	/**
	 * Checks whether the top activity of the most recent task belongs to this package.
	 */
	public static boolean isTop(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(2);

		if (tasks != null && !tasks.isEmpty()) {
			return "com.pellanex.goweather".equals(tasks.get(0).topActivity
					.getPackageName());
		}
		return false;
	}

	
	/**
	 * True when either of the two most recent tasks has this package's activity on top.
	 */
	public static boolean isRunning(Context context) {
		boolean flag = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(2);

		if (tasks != null && !tasks.isEmpty()) {
			for (int i = 0; i < tasks.size(); i++) {
				if ("com.pellanex.goweather".equals(tasks.get(i).topActivity
						.getPackageName())) {
					flag = true;
				}
			}
			return flag;
		}
		return false;
	}

	/**
	 * Registers a screen's receiver for the app's own broadcasts (and the system's); from API 33 it
	 * is not exported, so other apps can't send to it.
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// The three-argument overload with RECEIVER_NOT_EXPORTED exists from API 33; older
		// versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Errors while cancelling are ignored.
	 */
	public static void closeAlert() {

		try {
			if (alertDialog != null) {
				if (alertDialog.isShowing()) {
					alertDialog.cancel();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows a non-cancellable single-choice list with the first name selected. OK broadcasts
	 * action "theSelectedCityIndex" with extra "index" holding the choice.
	 */
	public static void showSelectAlert(final Context context,
			String[] cityNames) {

		// a broadcast without names shows nothing
		if (context != null && cityNames != null) {
			try {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.cancel();
				}
			} catch (Exception e) {
			}

			index = 0;
			alertDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.select_city_summary)
					.setCancelable(false)
					.setSingleChoiceItems(cityNames, 0,
							new DialogInterface.OnClickListener() {

								
								public void onClick(DialogInterface dialog,
										int which) {
									index = which;
								}

							})
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent i = new Intent("theSelectedCityIndex");
									i.putExtra("index", index);
									context.sendBroadcast(i);
								}
							}).create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();	
		}
	}

	/**
	 * Reloads the list first so that getCityCount is current. hasCity picks the message: 0 and 1
	 * select specific texts, any other value the general one. OK opens the locale's add-city
	 * screen only when hasCity is above 1 and no city exists.
	 */
	public static void showToAddCityActS(final Context context, final int hasCity) {

		if (context != null) {
			try {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.cancel();
				}
			} catch (Exception e) {
			}

			loadCityList(context);

			alertDialog = new AlertDialog.Builder(context).setTitle(
					R.string.addcity_title_label).setMessage(
					hasCity == 0 ? R.string.add_city_summary_locex
					: hasCity == 1 ? R.string.add_city_summary_netwex : R.string.add_city_summary)
					.setCancelable(false).setPositiveButton(
							R.string.button_ok,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int whichButton) {
									if (hasCity > 1 && getCityCount() <= 0) {
										Intent keepi = new Intent(context,
										isChineseLocale(context) ? AddChinaCityActivity.class: AddCityActivity.class);
										context.startActivity(keepi);
									}
								}
							}).create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}

	/**
	 * Cancelable variant. With cities present, OK just closes the dialog; without cities, OK opens
	 * the add-city screen when hasCity is above 1, and a cancel button is added.
	 */
	public static void showToAddCityActD(final Context context,
			final int hasCity) {

		if (context != null) {
			loadCityList(context);

			try {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.cancel();
				}
			} catch (Exception e) {
			}

			if (getCityCount() > 0) {
				alertDialog = new AlertDialog.Builder(context)
						.setTitle(R.string.addcity_title_label)
						.setMessage(
								hasCity == 0 ? R.string.add_city_summary_locex
								: hasCity == 1 ? R.string.add_city_summary_netwex : R.string.add_city_summary)
						.setCancelable(true)
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create();
			} else {
				alertDialog = new AlertDialog.Builder(context).setTitle(
						R.string.addcity_title_label).setMessage(
						hasCity == 0 ? R.string.add_city_summary_locex
						: hasCity == 1 ? R.string.add_city_summary_netwex : R.string.add_city_summary)
						.setCancelable(true)
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										if (hasCity > 1) {
											if (getCityCount() > 0) {
											} else {
												Intent keepi = new Intent(context,
												isChineseLocale(context) ? AddChinaCityActivity.class: AddCityActivity.class);
												context.startActivity(keepi);
											}
										}
									}
								})
						.setNegativeButton(
								R.string.button_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create();
			}

			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();

		}

	}

	/**
	 * Exceptions from the location service are printed and read as disabled.
	 */
	public static boolean gpsIsEnabled(Context context) {

		boolean gpsEnabled = false;

		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			gpsEnabled = lm
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return gpsEnabled;
	}

	/**
	 * Same handling as gpsIsEnabled, for the network provider.
	 */
	public static boolean networkIsEnabled(Context context) {

		boolean networkEnabled = false;

		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			networkEnabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return networkEnabled;
	}
	
	/**
	 * A null context reports a network as available. Otherwise a missing or disconnected active
	 * network reports none.
	 */
	public static boolean checkNetwork(Context context){
		boolean networkEnable=true;
		if(context != null){
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo info = cm.getActiveNetworkInfo();
		    if (info== null||!info.isConnected()) {// 当前网络未连接
		    	networkEnable=false;
		    }
		}
		return networkEnable;
	}
	
	/**
	 * Test helper. It seeds the stored pair from the first location given, and in test mode writes
	 * the stored pair into that location. Once time has reached 10, it is reset and a new pair is
	 * drawn from the reference tables, sometimes replaced by a fixed coordinate.
	 */
	public void run_test(Context context,boolean test,Location location) {

		if (lot_random == 0.0 && lat_random == 0) {
			lot_random = location.getLongitude();
			lat_random = location.getLatitude();
		}

		if (test) {
			location.setLongitude(lot_random);
			location.setLatitude(lat_random);
			if (time >= 10) {
				time = 0;
				int index = new Random().nextInt( isChineseLocale(context) ? 49 : 199);
				lot_random = longitude[index];
				lat_random = latitude[index];
				if (new Random().nextInt(3) == 0) {
					double d1 = (((new Random().nextInt(10)) / 10));
					double x = (new Random().nextInt(1)) == 0 ? 1 : -1;
					lot_random += (d1 * x);
					double d2 = ((((new Random().nextInt(10)) / 10))
							* ((new Random().nextInt(1)) == 0 ? 1 : -1));
					lat_random += (d2);
				}

				if (new Random().nextInt(9) == 0) {
					lot_random = 118.102;
					lat_random = 39.941;
				}
			}
		}
	}
	
	/**
	 * 由语言决定配置文件名称
	 */
	public static String getLctFileNameStr(Context context){
		// Base names of the cached location files that resetLocationMsg deletes, with ".dat"
		// appended.
		return (isChineseLocale(context) ? "mylocation" : "mylocation_en");
	}
	
	/**
	 * Shortens a city name by suffix, and the first matching rule wins. The shi suffix drops one
	 * character when the name is longer than 2; diqu drops two. A zizhizhou name maps to its known
	 * short form or else its first two characters. meng drops one character when the name is
	 * longer than 3. Null returns null.
	 */
	public static String resolveCity(Context context,String city){
		if(city==null){
			return null;
		}else if (city.endsWith(getString(context,R.string.shi)) && city.length() > 2) {
			city=city.substring(0,city.length()- 1);
		} else if (city.endsWith(getString(context,R.string.diqu))) {
			city=city.substring(0,city.length()- 2);
		} else if (city.endsWith(getString(context,R.string.zizhizhou))) {
			if(city.startsWith(getString(context,R.string.qiandongnan))){
				city=getString(context,R.string.qiandongnan);
			}else if(city.startsWith(getString(context,R.string.qianxinan))) {
				city=getString(context,R.string.qianxinan);
			}else if(city.startsWith(getString(context,R.string.xsbn))) {
				city=getString(context,R.string.xsbn);
			}else if(city.startsWith(getString(context,R.string.betl))) {
				city=getString(context,R.string.betl);
			}else if(city.startsWith(getString(context,R.string.bygl))) {
				city=getString(context,R.string.bygl);
			}else if(city.startsWith(getString(context,R.string.kzls))) {
				city=getString(context,R.string.kzls);
			}else {
				city=city.substring(0,2);
			}
		} else if (city.endsWith(getString(context,R.string.meng)) && city.length() > 3) {
			city=city.substring(0,city.length() - 1);
		}
		return city;
	}


	/**
	 * Shortens a district name the same way. zizhixian names map to known short forms or their
	 * first two characters. xinqu, kuangqu, tequ and kouqu drop two characters when the name is
	 * longer than 3; shi, qu and xian drop one when it is longer than 2. qi names map to known
	 * forms or lose one character.
	 */
	public static String resolveArea(Context context,String area){
		if(area==null){
			return null;
		}else if (area.endsWith(getString(context,R.string.zizhixian))) {
			if(area.startsWith(getString(context,R.string.zhangjiachuan))){
				area=getString(context,R.string.zhangjiachuan);
			}else if (area.startsWith(getString(context,R.string.jishishan))) {
				area=getString(context,R.string.jishishan);
			}else if (area.startsWith(getString(context,R.string.akesai))) {
				area=getString(context,R.string.akesai);
			}else if (area.startsWith(getString(context,R.string.balikun))) {
				area=getString(context,R.string.balikun);
			}else if (area.startsWith(getString(context,R.string.kalaqin))) {
				area=getString(context,R.string.kalaqin);
			}else if  (area.startsWith(getString(context,R.string.debt))) {
				area=getString(context,R.string.debt);
			}else if  (area.startsWith(getString(context,R.string.cbce))) {
				area=getString(context,R.string.cbce);
			}else if  (area.startsWith(getString(context,R.string.tskeg))) {
				area=getString(context,R.string.tskeg);
			}else if  (area.startsWith(getString(context,R.string.hbkse))) {
				area=getString(context,R.string.hbkse);
			}else if  (area.startsWith(getString(context,R.string.qgels))) {
				area=getString(context,R.string.qgels);
			}else{
				area=area.substring(0,2);
			}
		} else if((area.endsWith(getString(context,R.string.xinqu))||area.endsWith(getString(context,R.string.kuangqu))
				||area.endsWith(getString(context,R.string.tequ))||area.endsWith(getString(context,R.string.kouqu))) && area.length() > 3){
			area=area.substring(0,area.length() - 2);
		}else if((area.endsWith(getString(context,R.string.shi))||area.endsWith(getString(context,R.string.qu))
				||area.endsWith(getString(context,R.string.xian)))&& area.length() > 2){
			area=area.substring(0,area.length() - 1);
		}else if (area.endsWith(getString(context,R.string.qi))) {
			// Three of these rules return a different resource from the prefix they match: dehmma
			// gives damaoqi, elunchun gives elcq and ewenke gives ewkq.
			if(area.startsWith(getString(context,R.string.dehmma))){
				area=getString(context,R.string.damaoqi);
			}else if(area.startsWith(getString(context,R.string.mldw))){
				area=getString(context,R.string.mldw);
			}else if(area.startsWith(getString(context,R.string.elunchun))){
				area=getString(context,R.string.elcq);
			}else if(area.startsWith(getString(context,R.string.ewenke))){
				area=getString(context,R.string.ewkq);
			}else{
				area=area.substring(0,area.length() - 1);
			}
		}
		return area;
	}
	
	/**
	 * Strips province and city from an address: when they are equal only the city text is removed,
	 * otherwise the joined pro+city text. Example: pro "P", city "C" and address "PCD" give "D".
	 * Three district names then map back to their city, and any null input returns null.
	 */
	public static String resolveAddress(String pro,String city,String address){
		String homeCity=null;
		if(pro==null||city==null||address==null){
			return homeCity;
		}else if(pro.equalsIgnoreCase(city)){//直辖市取区一级
			homeCity=address.replace(city, "");
		}else{
			homeCity=address.replace(pro+city, "");
		}
		if(homeCity.contains("长宁")&&city.contains("上海")){//长宁在直辖市
			homeCity="上海";
		}else if(homeCity.contains("平江")&&city.contains("苏州")){
			homeCity="苏州";
		}else if(homeCity.contains("白云")&&city.contains("广州")){
			homeCity="广州";
		}
		return homeCity;
	}
	
	/**
	 * Only "USA" is expanded; any other value comes back unchanged.
	 */
	public static String toFullName(String statabbr) {
		if ("USA".equals(statabbr)) {
			return "United States";
		}
		return statabbr;
	}

    /**
     * Fetches XML city results and builds one LocationCity per loop element from its type, id,
     * city, state and country children. A connection failure falls back to getInputstream, a parse
     * error retries once through HttpConn.doRequest, and other errors propagate. A null context or
     * empty URL gives an empty list.
     */
    public static List<LocationCity> cityParser(Context con, String url)
            throws Exception{
        if (con == null) {
            return new ArrayList<LocationCity>();
        }
        if (url == null || "".equals(url))
            return new ArrayList<LocationCity>();
        XmlPullParser pullParser = null;
        List<LocationCity> cities = new ArrayList<LocationCity>();
        LocationCity city = null;
        InputStream inputstream = null;
        try {
            pullParser = XmlPullParserFactory.newInstance().newPullParser();
            HttpConn.checkNetwork(con);
            try{
                new URL(url);
            } catch (MalformedURLException e1) {
            }
            try {
                HttpURLConnection urlConnection = getURLConnection(url);
                urlConnection.setDoInput(true);
                urlConnection.connect();
                inputstream = urlConnection.getInputStream();
                Map<String, List<String>> headerFields = urlConnection
                        .getHeaderFields();
                boolean gzip = false;
                Iterator<String> it = headerFields.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // gzip is assumed when a Content-Encoding or X_Enc header value mentions it.
                    if (key != null
                            && (key.equalsIgnoreCase("Content-Encoding") || key
                            .equalsIgnoreCase("X_Enc"))
                            && (urlConnection.getHeaderField(key).indexOf(
                            "gzip") != -1 || urlConnection.getHeaderField(key)
                            .indexOf("x-gzip") != -1)) {
                        gzip = true;
                    }
                }
                if (gzip) {
                    pullParser.setInput(new GZIPInputStream(inputstream), "utf-8");
                } else {
                    pullParser.setInput(inputstream, "utf-8");
                }
            } catch (Exception e) {
                inputstream = getInputstream(url);
                pullParser.setInput(inputstream, "utf-8");
            }

            int event = pullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = pullParser.getName();
                        // Field tags are expected inside a loop element, since they fill the city
                        // created when the loop opens.
                        if (tagName.equalsIgnoreCase("loop")) {

                            city = new LocationCity();
                        }
                        if (tagName.equalsIgnoreCase("type")) {
                            city.setType(Integer.valueOf(pullParser
                                    .nextText()));
                        }
                        if (tagName.equalsIgnoreCase("id")) {
                            city.setYahooCode(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("city")) {
                            city.setCityName(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("state")) {
                            city.setStateName(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("country")) {
                            city.setCoutryName(pullParser.nextText());
                        }
                        break;
                    // A city is added to the result when its loop element closes.
                    case XmlPullParser.END_TAG:
                        if (pullParser.getName().equalsIgnoreCase("loop")) {
                            cities.add(city);
                        }
                        break;
                }
                event = pullParser.next();
            }
            inputstream.close();
            return cities;
        } catch (Exception e) {
            if (e instanceof XmlPullParserException) {
                try {
                    pullParser = XmlPullParserFactory.newInstance()
                            .newPullParser();
                    pullParser.setInput(new HttpConn().doRequest(url, "GET",
                            null, null, null, null, null), "utf-8");
                    int event = pullParser.getEventType();
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                String tagName = pullParser.getName();
                                if (tagName.equalsIgnoreCase("loop")) {

                                    city = new LocationCity();
                                }
                                if (tagName.equalsIgnoreCase("type")) {
                                    city.setType(Integer.valueOf(pullParser
                                            .nextText()));
                                }
                                if (tagName.equalsIgnoreCase("id")) {
                                    city.setYahooCode(pullParser.nextText());
                                }
                                if (tagName.equalsIgnoreCase("city")) {
                                    city.setCityName(pullParser.nextText());
                                }
                                if (tagName.equalsIgnoreCase("state")) {
                                    city.setStateName(pullParser.nextText());
                                }
                                if (tagName.equalsIgnoreCase("country")) {
                                    city.setCoutryName(pullParser.nextText());
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                if (pullParser.getName().equalsIgnoreCase("loop")) {
                                    cities.add(city);
                                }
                                break;
                        }
                        event = pullParser.next();
                    }
                    return cities;
                } catch (Exception e1) {
                    throw e1;
                }
            } else
                throw e;
        }
    }

    /**
     * Works like cityParser but returns as soon as the first loop element closes, so the list
     * holds at most one city, and it does not read type tags. On a parse error the request is
     * repeated through HttpConn.doRequest.
     */
    public static List<LocationCity> cityCompareParser(Context con, String url) throws Exception {
        if (con == null) {
            return new ArrayList<LocationCity>();
        }
        if (url == null || "".equals(url))
            return new ArrayList<LocationCity>();
        XmlPullParser pullParser = null;
        HttpURLConnection connection = null;
        InputStream inputstream = null;
        List<LocationCity> cities = new ArrayList<LocationCity>();
        LocationCity city = null;
        try {
            pullParser = XmlPullParserFactory.newInstance().newPullParser();
            URL realUrl = null;
            try {
                realUrl = new URL(url);
            } catch (MalformedURLException e1) {
            }
            try {
                getURLConnection(url);
                connection = (HttpURLConnection) realUrl
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                inputstream = connection.getInputStream();
                Iterator<String> keyIt = connection.getHeaderFields()
                        .keySet().iterator();
                boolean isZip = false;
                while (keyIt.hasNext()) {
                    String key = keyIt.next();
                    if (key != null && (key.equalsIgnoreCase("Content-Encoding")
                            || key.equalsIgnoreCase("X_Enc"))) {
                        String ec = connection.getHeaderField(key);
                        if (ec.indexOf("gzip") != -1 || ec.indexOf("x-gzip") != -1) {
                            isZip = true;
                        }
                    }
                }
                if (isZip) {
                    pullParser.setInput(new GZIPInputStream(inputstream), "utf-8");
                } else {
                    pullParser.setInput(inputstream, "utf-8");
                }
            } catch (Exception e) {
                inputstream = getInputstream(url);
                pullParser.setInput(inputstream, "utf-8");
            }

            int event = pullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = pullParser.getName();
                        if (tagName.equalsIgnoreCase("loop")) {

                            city = new LocationCity();
                        }

                        if (tagName.equalsIgnoreCase("id")) {
                            city.setYahooCode(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("city")) {
                            city.setCityName(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("state")) {
                            city.setStateName(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("country")) {
                            city.setCoutryName(pullParser.nextText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (pullParser.getName().equalsIgnoreCase("loop")) {
                            // only the first city is wanted
                            cities.add(city);
                            inputstream.close();
                            return cities;
                        }
                        break;
                }
                event = pullParser.next();
            }
            inputstream.close();
            return cities;
        } catch (Exception e) {
            // A parse error falls through to the retry below; other errors propagate.
            if (e instanceof XmlPullParserException) {
            } else
                throw e;
        }

        try {
            pullParser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            pullParser.setInput(new HttpConn().doRequest(url, "GET",
                    null, null, null, null, null), "utf-8");
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = pullParser.getName();
                        if (tagName.equalsIgnoreCase("loop")) {

                            city = new LocationCity();
                        }

                        if (tagName.equalsIgnoreCase("id")) {
                            city.setYahooCode(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("city")) {
                            city.setCityName(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("state")) {
                            city.setStateName(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("country")) {
                            city.setCoutryName(pullParser.nextText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (pullParser.getName().equalsIgnoreCase("loop")) {
                            cities.add(city);
                            return cities;
                        }
                        break;
                }
                event = pullParser.next();
            }
            return cities;
        } catch (Exception e1) {
            throw e1;
        }
    }

    /**
     * Reverse-geocodes a location with the map service chosen by locale: the Chinese host with no
     * language parameter, otherwise hl=en. It collects the country, administrative area, locality
     * and dependent locality under the keys CountryName, AreaName, LocalityName and DependentName,
     * and a repeated tag overwrites the earlier value. Fetch and retry rules match cityParser.
     */
    public static Map<String, String> googleCityParser(Context con, Location location) throws Exception{
        if (location == null || con == null)
            return new HashMap<String, String>();
        String longitude = String.valueOf(location.getLongitude());
        String latitude = String.valueOf(location.getLatitude());
        String url = "http://" + (isChineseLocale(con) ? "ditu.google.cn" : "maps.google.com") + "/maps/geo?output=xml&q=" + latitude + "," + longitude + (isChineseLocale(con) ? "" : "&hl=en");

        XmlPullParser pullParser = null;
        Map<String, String> google = new HashMap<String, String>();
        InputStream inputstream = null;
        try {
            pullParser = XmlPullParserFactory.newInstance().newPullParser();

            try {
                new URL(url);
            } catch (MalformedURLException e1) {
            }
            try {
                HttpURLConnection urlConnection = getURLConnection(url);
                urlConnection.setDoInput(true);
                urlConnection.connect();
                inputstream = urlConnection.getInputStream();
                Map<String, List<String>> headerFields = urlConnection
                        .getHeaderFields();
                boolean gzip = false;
                Iterator<String> it = headerFields.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    if (key != null
                            && (key.equalsIgnoreCase("Content-Encoding") || key
                            .equalsIgnoreCase("X_Enc"))
                            && (urlConnection.getHeaderField(key).indexOf(
                            "gzip") != -1 || urlConnection.getHeaderField(key)
                            .indexOf("x-gzip") != -1)) {
                        gzip = true;
                    }
                }
                if (gzip) {
                    pullParser.setInput(new GZIPInputStream(inputstream), "utf-8");
                } else {
                    pullParser.setInput(inputstream, "utf-8");
                }
            } catch (Exception e) {
                pullParser.setInput(getInputstream(url), "utf-8");
            }

            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tagName = pullParser.getName();
                        if (tagName.equalsIgnoreCase("CountryName"))
                            google.put("CountryName", pullParser.nextText());
                        if (tagName.equalsIgnoreCase("AdministrativeAreaName"))
                            google.put("AreaName", pullParser.nextText());
                        if (tagName.equalsIgnoreCase("LocalityName"))
                            google.put("LocalityName", pullParser.nextText());
                        if (tagName.equalsIgnoreCase("DependentLocalityName"))
                            google.put("DependentName", pullParser.nextText());
                        break;
                }
                event = pullParser.next();
            }
            inputstream.close();
            return google;
        } catch (Exception e) {
            if (e instanceof XmlPullParserException) {
                try {
                    pullParser = XmlPullParserFactory.newInstance()
                            .newPullParser();
                    pullParser.setInput(new HttpConn().doRequest(url, "GET",
                            null, null, null, null, null), "utf-8");
                    int event = pullParser.getEventType();
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_TAG:
                                String tagName = pullParser.getName();
                                if (tagName.equalsIgnoreCase("CountryName"))
                                    google.put("CountryName", pullParser.nextText());
                                if (tagName.equalsIgnoreCase("AdministrativeAreaName"))
                                    google.put("AreaName", pullParser.nextText());
                                if (tagName.equalsIgnoreCase("LocalityName"))
                                    google.put("LocalityName", pullParser.nextText());
                                if (tagName.equalsIgnoreCase("DependentLocalityName"))
                                    google.put("DependentName", pullParser.nextText());
                                break;
                        }
                        event = pullParser.next();
                    }
                    return google;
                } catch (Exception e1) {
                    throw e1;
                }
            } else {
                throw e;
            }
        }

    }

    /**
     * Fetches JSON city results from the "info" array. Entries that are not objects are skipped,
     * missing fields become "", and first stops after one city. A response without an "info" array
     * throws to the caller, while an empty response gives an empty list.
     */
    public static List<LocationCity> cityParserByJson(Context con, String url, boolean first)
            throws Exception{
        if (con == null) {
            return new ArrayList<LocationCity>();
        }
        if (url == null || "".equals(url))
            return new ArrayList<LocationCity>();
        List<LocationCity> cities = new ArrayList<LocationCity>();
        InputStream inputstream = null;
        String result = "";
        HttpConn.checkNetwork(con);
        try {
            HttpURLConnection urlConnection = getURLConnection(url);
            urlConnection.setDoInput(true);
            urlConnection.connect();
            inputstream = urlConnection.getInputStream();
            Map<String, List<String>> headerFields = urlConnection
                    .getHeaderFields();
            boolean gzip = false;
            Iterator<String> it = headerFields.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (key != null
                        && (key.equalsIgnoreCase("Content-Encoding") || key
                        .equalsIgnoreCase("X_Enc"))
                        && (urlConnection.getHeaderField(key).indexOf(
                        "gzip") != -1 || urlConnection.getHeaderField(key)
                        .indexOf("x-gzip") != -1)) {
                    gzip = true;
                }
            }
            if (gzip) {
                inputstream = new GZIPInputStream(inputstream);
                result = readInputStream(inputstream);
            } else {
                result = readInputStream(inputstream);
            }
        } catch (Exception e) {
            inputstream = getInputstream(url);
            result = readInputStream(inputstream);
        }
        inputstream.close();
        if (result != null && !"".equals(result)) {
            JSONObject json = new JSONObject(result);
            JSONArray array = json.getJSONArray("info");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject js = null;
                    try {
                        js = array.getJSONObject(i);
                        if (js == null)
                            continue;
                    } catch (Exception e) {
                        continue;
                    }
                    LocationCity city = new LocationCity();
                    try {
                        city.setYahooCode(js.getString("id"));
                    } catch (Exception e) {
                        city.setYahooCode("");
                    }
                    try {
                        city.setCityName(js.getString("city"));
                    } catch (Exception e) {
                        city.setCityName("");
                    }
                    try {
                        city.setStateName(js.getString("state"));
                    } catch (Exception e) {
                        city.setStateName("");
                    }
                    try {
                        city.setCoutryName(js.getString("country"));
                    } catch (Exception e) {
                        city.setCoutryName("");
                    }
                    cities.add(city);
                    if (first)
                        break;
                }
            }
        }
        return cities;
    }

    /**
     * 解析流生成字符串
     * @param inputStream
     * @return
     * @throws IOException
     */

    public static String readInputStream(InputStream inputStream)
            throws IOException {
        // Reads to the end in 1 KB chunks, closes the input, and decodes the bytes with the
        // platform default charset.
        byte[] resultByte = null;

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] tempbuffer = new byte[1024]; // 用于存储每次读取到的数据
        int len = 0; // 每次读取到的数据的长度
        while ((len = inputStream.read(tempbuffer)) > 0) {
            outStream.write(tempbuffer, 0, len); // 将读取的输出流写入到字节数组output当中
        }
        resultByte = outStream.toByteArray(); // 转换成字节数组
        inputStream.close();
        outStream.close();
        return new String(resultByte);
    }

    /**
     * With an HttpConn proxy host set, delegates to HttpConn.doRequest. Otherwise it connects
     * directly with 15-second connect and read timeouts and the same browser-style headers as
     * getCityResources. It returns a gzip-wrapped stream when a Content-Encoding or X_Enc header
     * mentions gzip.
     */
    public static InputStream getInputstream(String urlString)
            throws Exception {
        URL url = null;
        HttpURLConnection connection = null;
        if (HttpConn.proxyHost != null && HttpConn.proxyHost.length() > 0) {
            return new HttpConn().doRequest(urlString, "GET",
                    null, null, null, null, null);
        }
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e1) {
        }

        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", HttpConn.userAgent);
        connection.setRequestProperty("Accept",
                "application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");

        connection.setDoInput(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.connect();
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        boolean gzip = false;
        Iterator<String> it = headerFields.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (key != null && (key.equalsIgnoreCase("Content-Encoding")
                    || key.equalsIgnoreCase("X_Enc"))) {
                String ec = connection.getHeaderField(key);
                if (ec.indexOf("gzip") != -1 || ec.indexOf("x-gzip") != -1) {
                    gzip = true;

                }
            }
        }
        InputStream stream = connection.getInputStream();
        if (gzip) {
            GZIPInputStream pis = new GZIPInputStream(stream);
            return pis;
        } else {
            return stream;
        }
    }
}
