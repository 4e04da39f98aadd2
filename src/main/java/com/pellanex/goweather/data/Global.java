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

/**
 * Holds the shared action, setting, tag and error constants, plus the static state
 * used across the app for settings, city selection, notifications, backgrounds and
 * statistics.
 */
public class Global {

    /**
     * Intents match only on the exact action string, and the prefixes here differ from group to
     * group. Each value must stay exactly as written, even where it resembles a neighbour, or the
     * sender and receiver stop meeting.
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
    /**
     * This string differs from ACTION_WIDGET_REFRESH, so the two are separate broadcasts.
     */
    public static final String ACTION_WIDGET_NEED_REFRESH = "com.pellanex.widget.widgetrefresh";
    public static final String ACTION_OPEN_NOTIFICATION = "com.pellanex.goweather.opennotification";
    public static final String ACTION_CLOSE_NOTIFICATION = "com.pellanex.goweather.closenotification";
    public static final String ACTION_WALLPAPER_CLEAR = "com.pellanex.goweather.CLEARMODE";
    public static final String ACTION_NO_NEED_UPDATE = "com.pellanex.goweather.noneedupdate";
    public static final String ACTION_UNIT_DEGREE_MARK = "com.pellanex.goweather.unitdegreemark";
    public static final String ACTION_WIDGET_DEFCITY_CHANGED = "com.pellanex.goweather.widgetdefcity";
    public static final String ACTION_WALLPAPER_DEFCITY_CHANGED = "com.pellanex.goweather.wallpaperdefcity";
    public static final String ACTION_NOTIFICATION_DEFCITY_CHANGED = "com.pellanex.goweather.notificationdefcity";
    /**
     * This string must differ from ACTION_WALLPAPER_CLEAR so that entering and leaving clear mode
     * stay distinct.
     */
    public static final String ACTION_CLOSE_WALLPAPER_CLEAR = "com.pellanex.goweather.UNCLEARMODE";

    public static final String ACTION_APP_WEATHER_UPDATED = "com.pellanex.weather.update";
    public static final String ACTION_APP_WIDGET_CHANGED = "com.pellanex.weather.widgetchanged";
    public static final String ACTION_APP_LIST_CHANGED = "com.pellanex.weather.listchanged";
    public static final String ACTION_APP_WALLPAPER_SIZE_CHANGED = "com.pellanex.weather.textsizechanged";
    public static final String ACTION_APP_WALLPAPER_POSITION_CHANGED = "com.pellanex.weather.textpositionchanged";
    public static final String ACTION_APP_WALLPAPER_CHANGED = "com.pellanex.weather.wallpaperchanged";
    public static final String ACTION_APP_THEME_CHANGED = "com.pellanex.weather.themechanged";

    public static final String ACTION_SD_MOUNTED = "com.pellanex.weather.sdmounted";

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
     * Ids run consecutively from Menu.FIRST so that every item gets a distinct id. A new item
     * should take the next value, Menu.FIRST + 7.
     */
    public static final int MENU_UPDATE = Menu.FIRST;
    public static final int MENU_STOP = Menu.FIRST + 1;
    public static final int MENU_ADDCITY = Menu.FIRST + 2;
    public static final int MENU_SHARE = Menu.FIRST + 3;
    public static final int MENU_FEEDBACK = Menu.FIRST + 4;
    public static final int MENU_SETTING = Menu.FIRST + 5;
    public static final int MENU_QUIT = Menu.FIRST + 6;

    public static final int TYPE_SUNNY = 0;
    public static final int TYPE_CLOUDY = 1;
    public static final int TYPE_DARKCLOUDY = 2;
    public static final int TYPE_RAINY = 3;
    public static final int TYPE_SNOWY = 4;
    public static final int TYPE_FOGGY = 5;
    /**
     * Each weather-type value is an index into the background arrays below, so the order sunny,
     * cloudy, darkcloudy, rainy, snowy, foggy must match theirs. In the twelve-entry arrays the
     * night file of a type sits at type + TYPE_COUNT; for example, rainy night is at 3 + 6 = 9.
     */
    public static final int TYPE_COUNT = 6;

    public static final float GESTURE_FLY_SPEED_THRESHOLD = 500f;


    /**
     * Domestic type is 0; International type is 1;
     */
    public static final int TYPE_DOMESTIC = 0;
    public static final int TYPE_INTERNATIONAL = 1;

    public static int iBugType = -1;
    /**
     * define image folder in sdcard for background
     */
    public static String sdCardPath = WeatherL.tootpath + "/goweather/wallpaper/";


    /**
     * UPDATE SETTING
     */
    public static boolean bSettingAutoUpdate = true;
    public static boolean bSettingAutoUpdateLaunching = true;
    public static boolean bSettingAutoCloseUpdate = false;
    public static boolean bLastAutoCloseUpdate = true;
    public static boolean bAutoCloseUpdate = false;

    /**
     * Equals the starting value of iSettingAutoUpdateDuration, so a fresh start and a reset to
     * defaults agree.
     */
    public static final int SETTING_DEF_AUTO_UPDATE_DURATION = 60;
    public static final boolean SETTING_DEF_AUTO_UPDATE = true;
    /**
     * Formats are kept as strings, so comparisons must use "12" and "2" rather than the numbers.
     */
    public static final String SETTING_DEF_TIME_FORMAT = "12";
    public static final String SETTING_DEF_DATE_FORMAT = "2";
    public static final String SETTING_DEF_BACKGROUND_STYLE = "video:default";
    public static final String SETTING_DEF_TEXT_DISPLAY = "always";
    public static final String SETTING_DEF_TEXT_DISPLAY_POSITION = "top";
    /**
     * This default pairs with SETTINT_DEF_WIND_MARK; both defaults are imperial units.
     */
    public static final String SETTING_DEF_DEGREE_MARK = "℉";
    public static final String SETTINT_DEF_WIND_MARK = "mph";
    public static final boolean SETTING_DEF_UPDATE_ALL = true;
    public static final boolean SETTTNG_DEF_LANG_CHINESE = false;

    public static boolean bNotifacationEnable = false;
    public static boolean bNotifacationWearnEnable = true;
    public static boolean bWallpaperClearMode = false;

    private static boolean enableMyLocation = false;
    public static boolean followMyLocation = false;

    public static boolean useNetwork = true;
    public static boolean useGPS = true;

    public static boolean ntf_silent = false;

    public static boolean bSettingLangChina = false;

    public static String gps_description = "30";
    public static String use_tuba = "1";

    /**
     * These start as a "Locating..." placeholder, one Chinese and one English, rather than an
     * empty name. Code that tests for a known city cannot rely on the name being empty.
     */
    private static String curCityName = "正在定位...";
    private static String curCityYahooCode = "";
    public static String curCityId = "";
    public static String curCityStateName = "";
    public static String curCityCoutryName = "";

    public static String curCityZipCode = "";

    private static String curEnCityName = "Locating...";
    private static String curEnCityYahooCode = "";

    /**
     * These setting strings stay null until something assigns them, so readers must allow for null
     * before settings load.
     */
    public static String strSettingDegreeMark;

    public static String strSettingWindMark;

    public static String strSettingTimeFormat;

    public static String strSettingDateFormat;

    public static String strSettingBackgroundStyle;

    public static String strSettingForecastTitleFormat;

    public static int time = 0;

    public static boolean appIsReady = false;

    public static boolean forceExit = false;
    /**
     * Both fields are non-final and strServerHost only starts as SERVER_NAME. Later changes to one
     * are not reflected in the other.
     */
    public static String SERVER_NAME = "weather.example";
    public static String strServerHost = SERVER_NAME;

    public static int iSettingAutoCloseUpdateNum = 20;
    public static int iSettingAutoUpdateDuration = 60;
    public static int iSettingWidgetForcastNum = 4;
    public static boolean bSettingUpdateAll = true;
    public static String strCurrentBackground = "";
    public static String strLastBackground = "";
    public static String strCurrentPaperBackground = "";
    public static String strLastPaperBackground = "";
    public static String strSettingTextDisplayStyle = SETTING_DEF_TEXT_DISPLAY;
    /**
     * Package-private, so only classes in this package can change the text position and size.
     */
    static String strSettingTextDisplayPosition = SETTING_DEF_TEXT_DISPLAY_POSITION;
    static String strSettingTextDisplaySize = "small";
    public static String strCurrentWidgetSkin = "";
    public static String strLastWidgetSkin = "";
    public static String strCurrentThemeSkin = "";
    public static String strLastThemeSkin = "";
    /**
     * Stays 0 until the first update is recorded.
     */
    public static long lastWeatherUpdateTime;

    public static boolean update;

    /**
     * Six entries, one per TYPE_* value in the same order, holding only night files.
     */
    private static final String[] strNightVideoBgSrc = new String[]{"/goweather/sunny_night_01_1.3.mp4", "/goweather/cloudy_night_01_1.3.mp4", "/goweather/darkcloudy_night_01_1.3.mp4", "/goweather/rainy_night_01_1.3.mp4", "/goweather/snowy_night_01_1.3.mp4", "/goweather/foggy_night_01_1.3.mp4"};
    private static final String[] strNigthBgSrc = new String[]{"/goweather/nightbgs/static_bg_sunny_night.jpg", "/goweather/nightbgs/static_bg_cloudy_night.jpg", "/goweather/nightbgs/static_bg_darkcloudy_night.jpg", "/goweather/nightbgs/static_bg_rainy_night.jpg", "/goweather/nightbgs/static_bg_snowy_night.jpg", "/goweather/nightbgs/static_bg_foggy_night.jpg"};

    private static final String[] strNightVideoBgSrcInPhone = new String[]{"/night/sunny_night_01_1.3.mp4", "/night/cloudy_night_01_1.3.mp4", "/night/darkcloudy_night_01_1.3.mp4", "/night/rainy_night_01_1.3.mp4", "/night/snowy_night_01_1.3.mp4", "/night/foggy_night_01_1.3.mp4"};
    private static final String[] strNigthBgSrcInPhone = new String[]{"/night/static_bg_sunny_night.jpg", "/night/static_bg_cloudy_night.jpg", "/night/static_bg_darkcloudy_night.jpg", "/night/static_bg_rainy_night.jpg", "/night/static_bg_snowy_night.jpg", "/night/static_bg_foggy_night.jpg"};

    /**
     * The first six entries are day files and the last six are night files, each half in TYPE_*
     * order. Adding a weather type means growing both halves and TYPE_COUNT together.
     */
    private static final String[] strHDVideoBgSrcInphone = new String[]{"/hd/sunny_day_01_1.3_hd.mp4", "/hd/cloudy_day_01_1.3_hd.mp4", "/hd/darkcloudy_day_01_1.3_hd.mp4", "/hd/rainy_day_01_1.3_hd.mp4", "/hd/snowy_day_01_1.3_hd.mp4", "/hd/foggy_day_01_1.3_hd.mp4", "/hd/sunny_night_01_1.3_hd.mp4", "/hd/cloudy_night_01_1.3_hd.mp4", "/hd/darkcloudy_night_01_1.3_hd.mp4", "/hd/rainy_night_01_1.3_hd.mp4", "/hd/snowy_night_01_1.3_hd.mp4", "/hd/foggy_night_01_1.3_hd.mp4"};
    private static final String[] strHDVideoBgSrc = new String[]{"/goweather/sunny_day_01_1.3_hd.mp4", "/goweather/cloudy_day_01_1.3_hd.mp4", "/goweather/darkcloudy_day_01_1.3_hd.mp4", "/goweather/rainy_day_01_1.3_hd.mp4", "/goweather/snowy_day_01_1.3_hd.mp4", "/goweather/foggy_day_01_1.3_hd.mp4", "/goweather/sunny_night_01_1.3_hd.mp4", "/goweather/cloudy_night_01_1.3_hd.mp4", "/goweather/darkcloudy_night_01_1.3_hd.mp4", "/goweather/rainy_night_01_1.3_hd.mp4", "/goweather/snowy_night_01_1.3_hd.mp4", "/goweather/foggy_night_01_1.3_hd.mp4"};

    private static final String[] strRemasteredVideoBgSrc = new String[]{"/remastered/sunny_day_01_1.3.mp4", "/remastered/cloudy_day_01_1.3.mp4", "/remastered/darkcloudy_day_01_1.3.mp4", "/remastered/rainy_day_01_1.3.mp4", "/remastered/snowy_day_01_1.3.mp4", "/remastered/foggy_day_01_1.3.mp4", "/remastered/sunny_night_01_1.3.mp4", "/remastered/cloudy_night_01_1.3.mp4", "/remastered/darkcloudy_night_01_1.3.mp4", "/remastered/rainy_night_01_1.3.mp4", "/remastered/snowy_night_01_1.3.mp4", "/remastered/foggy_night_01_1.3.mp4"};

    /**
     * The digit images widget_num_0 to widget_num_9 occupy indices 2 to 11, so digit d is at index
     * d + 2. Inserting a name before them shifts every later index.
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

    public static final int DIALOG_LOADING = 1;
    public static final int ERROR_NONE = 0;
    public static final int ERROR_GENERAL = 1;
    public static final int ERROR_INSUFFICIATE_CAPACITY = 2;
    public static final int ERROR_ITEM_EXIST = 3;

    public static final int ERROR_NO_NETWORK = 20;

    /**
     * Null until assigned.
     */
    public static String strNotAvailable;

    private static Bitmap[] bmpTypeIcon;

    public static final int COLOR_THEME_DARK = 0;
    public static final int COLOR_THEME_LIGHT = 1;

    /**
     * Holds 60000, the number of milliseconds in one minute. A duration of 60 multiplied by it
     * gives 3,600,000 ms.
     */
    public static final int HOUR_IN_M = 60000;

    private static final int CURRENT_SETTING_VERSION = 0x100031;

    /**
     * Rows are indexed by COLOR_THEME_DARK (0) and COLOR_THEME_LIGHT (1), so the rows and those
     * constants must change together. Values are ARGB: the first column is fully opaque (alpha
     * 0xFF), and the second has alpha 0x80, about half transparent.
     */
    public static final int[][] iColorThemeSettings = {{0xFFFFFFFF, 0x80000000}, // dark theme

            {0xFF272727, 0x80FFFFFF} // light theme
    };

    public static boolean bWidgetServiceStopped = false;

    /**
     * Vector synchronizes each call, which lets different threads add or remove views. It starts
     * with capacity 0 and grows on the first add.
     */
    public static List<View> vList = new Vector<View>(0);
    public static List<View> vNewList = new Vector<View>(0);

    public static boolean bInitialized = false;

    private static Notification notification;
    private static NotificationManager _nm;
    private static Notification wearnNotification;
    private static NotificationManager wearnMgr;
    private static AlertDialog alertDialog;
    private static PendingIntent pendingIntent;
    private static PendingIntent wearnPending;

    static boolean isFirst = true;

    /**
     * The list is null until it is first filled. The index fields default to 0, which only points
     * at a city once the list holds at least one.
     */
    private static ArrayList<City> lstCity;
    private static int iCurCity;
    private static int iDefaultCity;
    private static int iCurEnglishWidgetCity;
    private static int iCurEnglishWallpaperCity;
    private static int iCurEnglishNotificationCity;

    /**
     * Null until assigned, like lstCity.
     */
    public static ArrayList<PlaceInfo> lstCachedCity;

    private static int iCurWidgetCity;
    private static int iCurWallpaperCity;
    private static int iCurNotificationCity;
    public static boolean isCityFirstInit = false;
    public static boolean isEnglishCityFirstInit = false;
    public static String skinPackageName = "a.b.c";
    public static String strAppVersion;

    public static Bitmap[] widget_l_icon;
    public static Bitmap[] widget_s_icon;
    public static Bitmap exitB;
    public static Bitmap nextB;
    public static int iDisplayDensity;
    public static int iDisplayColorFormat;
    public static int iAppStatusBarHeight;
    /**
     * One BitmapFactory.Options instance shared by all code in this class.
     */
    private static BitmapFactory.Options mOptions = new BitmapFactory.Options();

    private static String strPrivateDir;
    private static String strSDCardDir;

    public static String[] infoStr;

    public static String[] infoNewStr;

    /**
     * Counters start at 0 and are only ever increased or reset by outside code.
     */
    public static int iGPSGoogleSucNum;

    public static int iGPSGoogleFailNum;

    public static int iGPSLocateSucNum;

    public static int iGPSServerFailNum;

    public static int iGPSNetworkFailNum;

    public static int iGPSCoordFailNum;

    public static int iSearchPvButtonClickNum;
    public static int iSearchPvButtonValidResultNum;
    public static int iSearchPvButtonNoResultNum;
    public static int iSearchPvMoreNum;
    public static int iSearchPvMoreValidResultNum;
    public static int iSearchPvMoreNoResultNum;
    public static int iSearchPvAddCityNum;

    /**
     * Null until assigned, so a reader must check for null before taking a length.
     */
    public static String[] titleStrArr = null;
    public static String[] titleNewStrArr = null;
    /**
     * Holds two drawables, so an index into it must stay 0 or 1.
     */
    public static int[] contextImgId = {R.drawable.image_one, R.drawable.image_two};
    private static int index = 0;

    /**
     * Both start at 0, so code reading them must not assume a random value has already been set.
     */
    public static double lot_random = 0;
    public static double lat_random = 0;
}
