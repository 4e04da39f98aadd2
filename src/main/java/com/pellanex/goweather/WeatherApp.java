/*
 * Runs the main weather screen. It fills a horizontal ScrollGroup with one WeatherView per saved
 * city, plus a leading page for the auto-located city when my-location is on, and it plays a
 * looping background clip or a static image chosen by the shown city's weather type and by day or
 * night. Startup comes in stages: onCreate builds the themed popup layer and starts database
 * upkeep on a thread, surfaceCreated starts and binds the notification service, registers the
 * broadcast receiver and shows the popup, and handler message 1 then builds the pages, ends the
 * splash and starts the version check and notice polling. Weather results arrive as broadcasts
 * that the receiver maps to pages, while curCity, cur_city, iNextVideoType and iNextVideoIdx are
 * shared by the scroll, forecast, switch and animation callbacks. Every faded clip change runs
 * through a mask whose fade-in end callback loads the next clip.
 */
package com.pellanex.goweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Proxy;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.evrotia.advsdk.adview.AdListener;
import com.evrotia.advsdk.adview.AdLoadView;
import com.evrotia.advsdk.adview.AdvInfo;
import com.evrotia.advsdk.adview.GOWeatherAdView;
import com.evrotia.advsdk.adview.ViewPattern;
import com.evrotia.core.util.Loger;
import com.evrotia.goads.AdHttpAdapter;
import com.exchange.View.ExchangeViewManager;
import com.jb.notification.NoticeUtils;
import com.pellanex.goweather.data.AoYunInfo;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.UpdateInfo;
import com.pellanex.goweather.samsung.bean.ADBean;
import com.pellanex.goweather.samsung.db.DBAdapter;
import com.pellanex.goweather.samsung.service.AdService;
import com.pellanex.goweather.samsung.transition.Machine;
import com.pellanex.goweather.samsung.transition.PageFlipTransitionView;
import com.pellanex.goweather.samsung.transition.TransitionAnimation;
import com.pellanex.goweather.samsung.util.OperationUtil;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.tutorial.WeatherL;
import com.pellanex.goweather.ui.AdFoldingView;
import com.pellanex.goweather.ui.ContextMenuItem;
import com.pellanex.goweather.ui.ContextMenuManager;
import com.pellanex.goweather.ui.CurveView;
import com.pellanex.goweather.ui.HourTitleView;
import com.pellanex.goweather.ui.HourView;
import com.pellanex.goweather.ui.NavIndicator;
import com.pellanex.goweather.ui.ScrollGroup;
import com.pellanex.goweather.ui.SlidingSwitch;
import com.pellanex.goweather.ui.ThemeManager;
import com.pellanex.goweather.ui.WeatherForecast;
import com.pellanex.goweather.ui.WeatherNow;
import com.pellanex.goweather.ui.WeatherView;
import com.pellanex.goweather.util.GOLauncherUtil;
import com.pellanex.goweather.util.Util;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This one activity is the listener for the video surface, the media player, its own handler
 * messages, animations and the custom views. Callbacks from all of them arrive on this object.
 *
 * A single activity acts as listener for surface lifecycle, video playback and errors, clicks,
 * animations, handler messages, context menus and the custom widgets, so all of these callbacks
 * arrive on this one object.
 *
 * Main weather screen. It hosts the swipeable city pages (city_group), the forecast drawer, the
 * page indicator and the background video. It also keeps the notification service in sync through
 * tService. Whenever my-location is enabled, page 0 of city_group is the auto-located city and
 * every other page sits one index above its position in Global's city list.
 *
 * Main weather activity; it hosts its whole UI in the PopupWindow main_layer and handles the
 * events of the custom views itself.
 *
 * Main weather screen. It owns the background video player, the day/night switch and the forecast
 * drawer, and it is the listener for all of their events.
 *
 * Main weather screen: cities sit in a horizontal ScrollGroup, and the background video is chosen
 * from the current city's weather type, split into day and night sets.
 *
 * Main weather screen. Besides the UI listeners, it acts as the Handler callback, and
 * handleMessage branches on msg.what.
 */
public class WeatherApp extends Activity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
		View.OnClickListener, Animation.AnimationListener, Handler.Callback,
		ScrollGroup.IEventListener, SlidingSwitch.IEventListener, WeatherNow.IEventListener,
		WeatherForecast.IEventListener, ContextMenuManager.OnContextListener, AdFoldingView.FoldingListener {

	/**
	 * Same value as the literal 21 that prepareAndShowWeather posts on hActionDelay when
	 * my-location and following are both on; handleMessage answers it with a single analytics
	 * event.
	 */
	private static final int HANDLE_Main_Create = 21;

	/**
	 * Screen codes kept in lastScreen. onNewIntent switches on them and reopens the matching
	 * activity, so a stored 1 starts AddCityActivity again, while 0 (WeatherAppSCREEN, which
	 * onStartPrepare stores) takes the normal path that refreshes this screen.
	 */
	public static final int AddCityActivitySCREEN = 1;
	public static final int PopularcityActivity = 2;
	public static final int BrowseCityActivitySCREEN = 3;
	// 天气预报界面
	public static final int WeatherAppSCREEN = 0;

	/**
	 * Codes 4 to 8 make onNewIntent reopen AddChinaCityActivity, EditCityActivity,
	 * SettingActivity, AboutActivity and the WeatherL tutorial, in that order.
	 */
	public static final int AddChinaCityActivitySCREEN = 4;
	public static final int EditCityActivitySCREEN = 5;
	public static final int SettingActivitySCREEN = 6;
	public static final int AboutActivitySCREEN = 7;
	public static final int WeatherLSCREEN = 8;

	/**
	 * Code 9 reopens FeedbackActivity, 10 SelectBugActivity, 11 NewsActivity, and 12 goes through
	 * gotoThemeSettingScreen, which also sets the fromapp action on the intent.
	 */
	public static final int FeedBackScreen = 9;
	public static final int FeedBackSubScreen = 10;
	public static final int NewsScreen = 11;
	public static final int SettingThemeScreen = 12;

	private static final String TAG = "WeatherApp";
	/** 处理闪屏的消息 */
	private static final int HANDLE_SPLASH_DELAY = 1;
	/** 延迟播放视频 */
	private static final int HANDLE_PLAY_VIDEO_DELAY = 2;
	/**
	 * handleMessage treats 3 as an optional update: it closes the progress dialog and shows the
	 * release notes carried in msg.obj with update-now and later buttons.
	 */
	private static final int HANDLE_UPDATE = 3;
	/** 自动刷新 */
	private static final int HANDLE_AUTO_REFRESH = 4;
	/** 手动请求检查更新   */
	private static final int HANDLE_MANUAL_CHECK = 5;
	/** 手动请求更新 */
	private static final int HANDLE_MANUAL_REFRESH = 6;
	/** 无网络 */
	private static final int HANDLE_NONET = 7;
    /**强制更新 **/
	private static final int HANDLE_FORCE_UPDATE =8;
	/**下载数据成功*/
	private static final int HANDLE_DATA_DOWNLOADED =9;
	/**无网络**/
	private static final int HANDLE_NO_NETWORK = 10;
	/**一般错误**/
	private static final int HANDLE_GENERAL_ERROR = 11;
    /**版本不需要更新**/
	private static final int HANDLE_NO_NEED_UPDATE = 12;
	 /**更新有新版本*/
	private static final int HANDLE_HAS_NEW =13;

	private static final int HANDLE_ADS_OPEN = 15;
	private static final int HANDLE_ADS_CLOSE = 16;
	/**
	 * Message 17 is posted by OnResumePrepare when it asks for a fresh location after a long
	 * pause; its handler only records an analytics event.
	 */
	private static final int HANDLE_Main_P_To_R = 17;
	/**
	 * Message 18 is posted after the user comes back from the location settings and my-location is
	 * switched on; it records two analytics events.
	 */
	private static final int HANDLE_Main_Open_MyLocation = 18;
	/**
	 * Message 19 is posted by prepare on the first run and reports whether my-location and
	 * following are enabled.
	 */
	private static final int HANDLE_PREPARE_FIRST = 19;
	/**
	 * Message 20 builds a mail intent carrying the log file under the SD card directory, asking
	 * first when the file is larger than 1,000,000 bytes.
	 */
	private static final int HANDLE_TEST_EMAIL =20;

	/**
	 * Message 23 is posted from onStartPrepare and sets the analytics report policy and error
	 * reporting.
	 */
	private static final int HANDLE_BATCH_AT_LAUNCH = 23;
	/**
	 * Message 24 is posted by refreshAoYunInfo from its polling thread, so the rolling notice
	 * views are rebuilt on the main thread.
	 */
	private static final int HANDLE_AOYUN_INFO = 24;

	public static int sys_version;
	/**
	 * onStop sends this same action string, with the current city index in the CIYT_INDEX extra,
	 * whenever that index is zero or more.
	 */
	private static final String strBroadcastActionUpdate = "com.pellanex.weather.update";

	/**
	 * RegAndUpdateThread receives 0 for a check started from the menu and 1 for the automatic
	 * check at launch; only type 0 reports a failed request from the outer catch through message 7
	 * and shows the no-new-version dialog.
	 */
	private static final int MANUALL_CHECK = 0;
	private static final int AUTO_CHECK = 1;
	/**
	 * isFirstRun, isNewInstall and saveVersionCode use this file name as a literal; the file holds
	 * one int, the versionCode seen on the last start.
	 */
	private static final String VERSION_DAT = "version.dat";

	/**
	 * Slide-out and slide-in of the ad button; the end of the slide-out opens the flip page, and
	 * the slide-in plays whenever the button is shown again.
	 */
	private Animation mBtnRightOut;
	private Animation mBtnRightIn;

	/**
	 * Display size in pixels: screenWidth decides how long a long rolling notice stays on screen,
	 * screenHeight sizes main_layer.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Set in onCreate and cleared in exitApp, so other screens can reach the running activity
	 * while it is up.
	 */
	public static WeatherApp instance;

	/**
	 * Day clips on the SD card. Every video, image and color table here has one entry per weather
	 * type in the same order: sunny, cloudy, darkcloudy, rainy, snowy, foggy, so index 3 is always
	 * rainy. playBgVideo clamps the type to this array's length minus one.
	 */
	public static final String[] strVideoBgSrc = {
			"/goweather/sunny_day_01_1.3.mp4",
			"/goweather/cloudy_day_01_1.3.mp4",
			"/goweather/darkcloudy_day_01_1.3.mp4",
			"/goweather/rainy_day_01_1.3.mp4",
			"/goweather/snowy_day_01_1.5.mp4",
			"/goweather/foggy_day_01_1.3.mp4", };

	/**
	 * Day clip names inside this app's assets; strVideoBgSrcday[type] is also the last fallback
	 * whenever a chosen file or package asset cannot be opened.
	 */
	public static final String[] strVideoBgSrcday = {
			"sunny_day_01_1.3.mp4", 
			"cloudy_day_01_1.3.mp4",
			"darkcloudy_day_01_1.3.mp4",
			"rainy_day_01_1.3.mp4",
			"snowy_day_01_1.5.mp4",
			"foggy_day_01_1.3.mp4", };
	
	// 夜晚网络视频列表
		public static final String[] strNightVideoBgSrc = {
				"/goweather/sunny_night_01_1.3.mp4",
				"/goweather/cloudy_night_01_1.3.mp4",
				"/goweather/darkcloudy_night_01_1.3.mp4",
				"/goweather/rainy_night_01_1.3.mp4",
				"/goweather/snowy_night_01_1.3.mp4",
				"/goweather/foggy_night_01_1.3.mp4", };

	/**
	 * Night clip names used under the private directory and, with a video/ prefix, inside an
	 * installed background package's assets.
	 */
	public static final String[] strNightVideoBgSrcInPhone = {
			// 手机中的视频源
			"sunny_night_01_1.3.mp4", 
			"cloudy_night_01_1.3.mp4",
			"darkcloudy_night_01_1.3.mp4", 
			"rainy_night_01_1.3.mp4",
			"snowy_night_01_1.3.mp4",
			"foggy_night_01_1.3.mp4", };

	/**
	 * HD day clips on the SD card; strHDVideoBgSrcInPhone gives the same names under the private
	 * directory or, with video/, inside the HD package.
	 */
	public static final String[] strHDVideoBgSrc = {
			"/goweather/sunny_day_01_1.3_hd.mp4",
			"/goweather/cloudy_day_01_1.3_hd.mp4",
			"/goweather/darkcloudy_day_01_1.3_hd.mp4",
			"/goweather/rainy_day_01_1.3_hd.mp4",
			"/goweather/snowy_day_01_1.3_hd.mp4",
			"/goweather/foggy_day_01_1.3_hd.mp4", };

	// 夜晚网络高解析视频列表
	public static final String[] strHDNightVideoBgSrc = {
			"/goweather/sunny_night_01_1.3_hd.mp4",
			"/goweather/cloudy_night_01_1.3_hd.mp4",
			"/goweather/darkcloudy_night_01_1.3_hd.mp4",
			"/goweather/rainy_night_01_1.3_hd.mp4",
			"/goweather/snowy_night_01_1.3_hd.mp4",
			"/goweather/foggy_night_01_1.3_hd.mp4", };

	// 手机中的高解析视频
	public static final String[] strHDVideoBgSrcInPhone = { "sunny_day_01_1.3_hd.mp4",
			"cloudy_day_01_1.3_hd.mp4", "darkcloudy_day_01_1.3_hd.mp4",
			"rainy_day_01_1.3_hd.mp4", "snowy_day_01_1.3_hd.mp4",
			"foggy_day_01_1.3_hd.mp4", };

	// 手机中的夜晚高解析视频
	public static final String[] strHDNightVideoBgSrcInPhone = {
			"sunny_night_01_1.3_hd.mp4",
			"cloudy_night_01_1.3_hd.mp4", 
			"darkcloudy_night_01_1.3_hd.mp4",
			"rainy_night_01_1.3_hd.mp4", 
			"snowy_night_01_1.3_hd.mp4",
			"foggy_night_01_1.3_hd.mp4", };

	// 各白天网络[修复+高解析]视频列表
	public static final String[] strRemasteredDayVideoBgSrc = {
			"/goweather/remastered/sunny_day_01_1.3.mp4",
			"/goweather/remastered/cloudy_day_01_1.3.mp4",
			"/goweather/remastered/darkcloudy_day_01_1.3.mp4",
			"/goweather/remastered/rainy_day_01_1.3.mp4",
			"/goweather/remastered/snowy_day_01_1.3.mp4",
			"/goweather/remastered/foggy_day_01_1.3.mp4", };

	// 各夜晚网络[修复+高解析]视频列表
	public static final String[] strRemasteredNightVideoBgSrc = {
			"/goweather/remastered/sunny_night_01_1.3.mp4",
			"/goweather/remastered/cloudy_night_01_1.3.mp4",
			"/goweather/remastered/darkcloudy_night_01_1.3.mp4",
			"/goweather/remastered/rainy_night_01_1.3.mp4",
			"/goweather/remastered/snowy_night_01_1.3.mp4",
			"/goweather/remastered/foggy_night_01_1.3.mp4", };

	// 手机中各修复的白天高清视频
	public static final String[] strRemasteredDayVideoBgSrcInPhone = {
			"/remastered/sunny_day_01_1.3.mp4",
			"/remastered/cloudy_day_01_1.3.mp4",
			"/remastered/darkcloudy_day_01_1.3.mp4",
			"/remastered/rainy_day_01_1.3.mp4",
			"/remastered/snowy_day_01_1.3.mp4",
			"/remastered/foggy_day_01_1.3.mp4", };

	// 手机中各修复的夜晚高清视频
	public static final String[] strRemasteredNightVideoBgSrcInPhone = {
			"/remastered/sunny_night_01_1.3.mp4",
			"/remastered/cloudy_night_01_1.3.mp4",
			"/remastered/darkcloudy_night_01_1.3.mp4",
			"/remastered/rainy_night_01_1.3.mp4",
			"/remastered/snowy_night_01_1.3.mp4",
			"/remastered/foggy_night_01_1.3.mp4", };

	/**
	 * Shown by initProgressDlg while a menu-started version check runs; dismissProgressDlg nulls
	 * the reference, so a second dismiss does nothing.
	 */
	private ProgressDialog progressDlg;

	/**
	 * Day/night switch; checked selects day (video index 0) and unchecked selects night (index 1).
	 */
	private SlidingSwitch day_night_switch;
	/**
	 * Static and public so other activities can record where the user was; onNewIntent reads it to
	 * reopen that screen.
	 */
	public static int lastScreen;

	/**
	 * Built-in static backgrounds per weather type, used by day and whenever no extra video set
	 * applies.
	 */
	private static final int[] iStaticBgLegend;
	static {
		iStaticBgLegend = new int[] { R.drawable.static_bg_sunny_day,
				R.drawable.static_bg_cloudy_day,
				R.drawable.static_bg_darkcloudy_day,
				R.drawable.static_bg_rainy_day,
				R.drawable.static_bg_snowy_day, R.drawable.static_bg_foggy_day,

		};
	}

	/**
	 * Night static backgrounds, decoded once by loadStaticNightBg and recycled and nulled in
	 * onDestroy, so the next need decodes them again.
	 */
	private static Bitmap[] iStaticNightBgLegend ;

	/**
	 * Night static images on the SD card, read when a card is present and the background is not an
	 * installed package.
	 */
	private static final String[] strNigthBgSrc = { // 夜晚背景图
			"/goweather/nightbgs/static_bg_sunny_night.jpg",
			"/goweather/nightbgs/static_bg_cloudy_night.jpg",
			"/goweather/nightbgs/static_bg_darkcloudy_night.jpg",
			"/goweather/nightbgs/static_bg_rainy_night.jpg",
			"/goweather/nightbgs/static_bg_snowy_night.jpg",
			"/goweather/nightbgs/static_bg_foggy_night.jpg", };

	/**
	 * Night image names read from files/night/ when there is no card, or from image/ inside an
	 * installed background package.
	 */
	public static final String[] strNigthBgSrcInPhone = { // 手机中的夜晚背景图
			"static_bg_sunny_night.jpg",
			"static_bg_cloudy_night.jpg", 
			"static_bg_darkcloudy_night.jpg",
			"static_bg_rainy_night.jpg", 
			"static_bg_snowy_night.jpg",
			"static_bg_foggy_night.jpg", };

	/**
	 * Version label; it is first found in the activity layout for the splash and then rebound to
	 * the themed layout by loadTheme.
	 */
	private TextView versionText;
	/**
	 * Static flags that other screens set through the setters below and onNewIntent consumes:
	 * bThemeChanged rebuilds main_layer, bChanged reapplies settings, and bEditChanged keeps the
	 * GPS animation from being armed again after the rebuild.
	 */
	private static boolean bChanged, bThemeChanged, bEditChanged;
	/**
	 * Set once the tick counter reaches the auto-update duration.
	 */
	private static boolean needRefresh = false;

	static Bundle InstanceState;
	/**
	 * Static intent for StatusBarService; onStartPrepare starts and binds the service only while
	 * it is null, and onDestroy clears it after unbinding.
	 */
	static Intent service;
	/**
	 * Built with this activity as its Callback, so every message posted here is handled by
	 * handleMessage(Message) below, on the main thread.
	 */
	private Handler hActionDelay;
	private float mDensity;
	/**
	 * Holder for the banner or the daily recommendation card; only set when the theme layout has a
	 * RelativeLayout with the id ads_layout.
	 */
	private RelativeLayout ads_layout;
	/**
	 * Static flag raised by the showTheMyLocationGpsGif broadcast so showCityWeather can start the
	 * GPS animation on page 0 while another city is shown.
	 */
	public static boolean showTheMyLocationGpsGif = false;
	Animation animBottomToUp;
	Animation animBottom;
	private Animation animVideoFadeIn;
	private Animation animVideoFadeOut;
	/**
	 * Page dots; their total is the city count plus one while my-location is on.
	 */
	private NavIndicator nav_indicator;
	private View app_view;
	private View add_city_tip;
	/**
	 * Swipeable city pages. With my-location on, page 0 is the located city and list index i is
	 * page i + 1; otherwise page and list index match.
	 */
	private ScrollGroup city_group;
	/**
	 * View id of city_group, taken from R or from the theme package by loadTheme.
	 */
	private int city_groupId;
	/**
	 * Insert statements fetched by the database thread in onCreate and applied only when their id
	 * is not yet in the city table.
	 */
	private List<String> city_resources;
	/**
	 * Page currently selected in city_group, refreshed by setCurSel, by the scroll start and by
	 * prepareAndShowWeather.
	 */
	private WeatherView cur_weather_view;
	/**
	 * Forecast drawer; layout mode 2 is the expanded state and mode 1 the collapsed one, as the
	 * back key and the Details menu entry show.
	 */
	private WeatherForecast forecast_drawer;
	/**
	 * Popup that carries the whole themed UI above the activity window; surfaceCreated shows it
	 * just below the status bar.
	 */
	private PopupWindow main_layer;
	Animation toUp;
	/**
	 * Custom menu shown from onPrepareOptionsMenu; its show, swap and hide animations finish in
	 * onAnimationEnd.
	 */
	ContextMenuManager cMM;
	private Bitmap curBmp;
	Animation toDown;
	/**
	 * One reused toast, so repeated network errors replace the text instead of stacking toasts.
	 */
	Toast toast1;
	boolean bExit = false;

	/**
	 * True while a menu-started check runs, so an optional update is shown even when the user
	 * muted that version; the thread clears it after showing.
	 */
	private boolean isClickCheck = false;
	/**
	 * Lets message 4 refresh even while low battery has paused auto update; user actions set it
	 * and the end of message 4 clears it.
	 */
	private boolean bClickUpdate = false;
	/**
	 * Remote interface of the notification service; null until onServiceConnected and again after
	 * a disconnect, so every use checks it.
	 */
	private IWeatherBinder tService = null;
	/**
	 * Whether a forecast brief item is checked; while it is, a finished fade keeps the forecast's
	 * weather type instead of taking the current weather's.
	 */
	private boolean bOn = false;

	/**
	 * Source flags recomputed on each clip load: useNight for the night package, useHD for the HD
	 * package, and isUseIn for reading this app's own assets.
	 */
	private boolean useNight = false;
	private boolean useHD = false;
	private boolean isUseIn = true;
	/**
	 * Counts time ticks after onPause while the located city is shown; more than five when the
	 * screen comes back asks for a new location.
	 */
	private int p_r_TimeNum;
	/**
	 * City on the selected page; most callbacks read its current and forecast data to pick the
	 * video type.
	 */
	private City curCity;

	/**
	 * Cleared by onPause; lets OnResumePrepare run onReStartPrepare once per return.
	 */
	private boolean restart = false;

	/**
	 * Guards the single location request per activity that prepareAndShowWeather sends when
	 * following is on.
	 */
	private boolean createLocation = false;
	/**
	 * True once the splash has ended and the pages are up; the back and menu keys do nothing
	 * before that, and every exit path clears it so surfaceCreated runs the start path again.
	 */
	private boolean started = false;

	/**
	 * Day or night state last used for the video; a tick that finds it no longer matching the
	 * city's local time replays the clip.
	 */
	private boolean isDay = true;

	/**
	 * City row ids deleted when the stored city resources version is 1.0.
	 */
	String changeID[] = { "5028", "5049", "2527", "2528" };
	/**
	 * Set at scroll start when the new page differs from the city being left, and consumed at
	 * scroll finish.
	 */
	private boolean bCityScrollToChanged;
	/**
	 * Static background setting, read again before each video decision.
	 */
	private boolean bUseStaticBg;
	/**当前主界面所展示的城市索引*/
	int cur_city =0;

	/**
	 * Page-sized bitmaps allocated by onPageSizeChange.
	 */
	private Bitmap nextBmp;
	private Bitmap preBmp;
	/**
	 * Counts time ticks since the last automatic refresh; it is compared with
	 * Global.iSettingAutoUpdateDuration and reset to 0 after each refresh or skipped refresh.
	 */
	private int updatetime =0;
	/**
	 * Banner ad view, created only for the Chinese locale with banners switched on and no
	 * recommendation shown today.
	 */
	private GOWeatherAdView adView;
	// ---------------AD------------
	private static final String AD_PID = "YOUR_AD_PID";
	/**
	 * Ad switches read from the ads_config array in onCreate; any that cannot be read stay false.
	 */
	private boolean isShowBannerAds = false;
	private boolean isShowLoadAds = false;
	private boolean isShowAoyun = false;
	/**
	 * Times the first rolling notice has come into view; reported with each notice id in the next
	 * request, and parked in preferences while the screen is paused.
	 */
	private int showCount;
	/**
	 * Preferences remembering the day the recommendation card was last shown.
	 */
	private SharedPreferences dateSharedPreferences;
	/**
	 * Preference file and key names; the code uses the same strings as literals.
	 */
	private static final String SP_DATE_FILE_NAME = "adv_golauncher";
	private static final String SP_DATE_VALUE = "date";
	/**
	 * Preferences holding the notice ids, the newest notice timestamp and the pending show count.
	 */
	private SharedPreferences aoyunSharedPreferences;
	private static final String SP_AOYUN_FILE_NAME = "adv_aoyun";
	private static final String SP_AOYUN_ID = "aoyunid";
	private static final String SP_AOYUN_TIMESTAMP = "timestamp";
	private static final String SP_AOYUN_SHOW = "show";
	// 请求的URL地址
	private static final String AOYUN_REQUEST_URL = "http://ads.example:8082/goweather/adv?";
	/**
	 * Keeps the notice polling thread looping; exitApp clears it to end the thread.
	 */
	private boolean isGetAoYun;
	private static final String SP_WEATHEREX_REC_TIME = "weatherex_rec_time";

	/**
	 * Whether the extra entry text view may be shown; it also needs the Chinese locale and a
	 * channel number from 102 to 109.
	 */
	private boolean isShowElite = false;
	private TextView mEliteTextView;
	private boolean isShowNotifyAds = false;
	/**
	 * Stored image ad data; created only for the Chinese locale and closed in onDestroy.
	 */
	private DBAdapter mDBAdapter;
	private Button mButton;
	/**
	 * Animated page-turn view that covers the screen while the ad page opens or closes.
	 */
	private PageFlipTransitionView mPageFlipView;
	/**
	 * Set by onPause on the located city; lets the tick counter run until OnResumePrepare reads
	 * it.
	 */
	private boolean p_r_ToTime = false;
	/**
	 * Set when the user scrolls away from page 0; more than five ticks later, scrolling back to
	 * page 0 asks for a new location.
	 */
	private boolean scroll_ToTime = false;
	private int scroll_TimeNum;

	/**
	 * Ad page layered behind the main view; while it is visible the video is paused and mHandler
	 * cycles the ad images.
	 */
	private View mAdView;
	private ImageView mAdImageView;

	/**
	 * Main info layout that the flip page turns away to reveal the ad page.
	 */
	private View mMainView;
	/**
	 * Menu animation id handed to cMM.StartAnim and cMM.dismiss; set to 1 whenever the menu is
	 * shown or swapped.
	 */
	int last = 0;
	/**
	 * From the isFromNotify extra; suppresses the splash and the later guide prompt because
	 * onCreate already opened the guide.
	 */
	private boolean mIsFromGuideNotify;
	/**
	 * Whether the notification service is bound, so onDestroy unbinds only a live connection.
	 */
	boolean isConnected;
	/**
	 * Result of isFirstRun at start: true on a fresh install or after an upgrade from a known
	 * version; prepare clears it after its first-run cleanup.
	 */
	boolean isFirst;
	boolean isWeatherLNew;

	/**
	 * Ad loaded from mDBAdapter after the pages are built; null when there is none, which leaves
	 * mHandler idle.
	 */
	private ADBean bean;
	
	/**
	 * True between onPause and onResume; the receiver ignores dialog requests and the polling
	 * thread only sleeps while it is set.
	 */
	private boolean isPause = false;
	
    private View topView;
    //判断是程序启动时添加还是运行时添加定位
    public static boolean addViewForMyLocation = false;

	/**
	 * Confirmation dialog shown before a large log file is mailed.
	 */
	AlertDialog mDialog;

	// 视频背景
	private SurfaceView video_bg;
	/**
	 * Holder of video_bg; onDestroy nulls it and onVideoSizeChanged fetches it again when needed.
	 */
	private SurfaceHolder holder;
	/**
	 * Looping video player, created on the first load and released in onStop and onDestroy.
	 */
	private MediaPlayer player;
	/**
	 * Mask that fades in to hide a clip change and fades out once the next clip is prepared.
	 */
	private ImageView video_mask;
	/**
	 * Static background image, looked up in onStartPrepare.
	 */
	private ImageView static_bg;
	/**
	 * Day/night choice for the next load: -1 lets playBgVideo decide from the city's local time, 0
	 * is day and 1 is night. It also indexes the second dimension of the color tables.
	 */
	private int iNextVideoIdx = -1;
	/**
	 * Weather type of the next clip, 0 to 5 in the array order above.
	 */
	private int iNextVideoType;
	private int iVideoHeight;
	private int iVideoWidth;
	/**
	 * Rolling-text backgrounds for day and night, taken from R or from the theme package.
	 */
	private int wwwrss_day_bgId;
	private int wwwrss_night_bgId;

	/**
	 * Handle used by the database thread in onCreate and closed again in onDestroy.
	 */
	private SQLiteDatabase database;
	/**
	 * Context of an installed background package, used only to open its assets.
	 */
	private Context friendcontext;
	/**
	 * True while the ad button slide-out or the closing flip runs; taps, the touch close and the
	 * back key wait until it clears.
	 */
	private boolean mAnimationFlag;
	private TextView more_less_less;
	private TextView more_less_more;
	/**
	 * Flipper of notice text views; mSwitchHandler advances it.
	 */
	private ViewFlipper rollText;
	private View rollView;
	/**
	 * Splash inside main_layer, hidden by endSplash and by onNewIntent.
	 */
	private View splash;
	/**
	 * Splash in the activity's own layout, shown by startSplash; endSplash nulls it, so the
	 * prepare step it guards runs only once.
	 */
	private View splash2;
	/**
	 * Assumed status bar height in pixels, used to offset and size main_layer.
	 */
	private int statusBarHeight;
	/**
	 * City resources version read from its xml file; 0.0 when reading fails.
	 */
	private String version;
	/**
	 * True when started with the com.pellanex.xbrowser.weather action; message 1 then skips the
	 * splash path and builds the weather at once.
	 */
	private boolean bStartFromGoBrowser = false;
	/**
	 * When true, onReStartPrepare takes the next video type from the current city before
	 * replaying; resetVideoBgForRestart sets it.
	 */
	private boolean bResetVideoBgWhenRestart = true;
	/**
	 * Whether batteryReceiver was registered, so onDestroy unregisters it only then.
	 */
	boolean isRegisted;
	boolean bfirstcity;
	boolean isScroll;
	boolean showGif;
	boolean startAgain;
	/**
	 * Asks for the rolling view to be shown again once a my-location flow ends.
	 */
	boolean shouldShow;
	public boolean isShowing;
	public boolean isClicked;
	/**
	 * Set when the user goes to the location settings from showGotoSetting; OnResumePrepare then
	 * finishes switching my-location on.
	 */
	boolean gps_network_setting;
	private int curPage;

	/**
	 * Font color row per weather type for day (column 0) and night (column 1); each value selects
	 * a row of Global.iColorThemeSettings. new int[2] is {0, 0}, so darkcloudy and rainy use row 0
	 * both by day and by night. Used for the default and night video sets.
	 */
	private static final int[][] iDefaultOrDefaultNightOrIphoneNightVideoFontColor = {
			{ 1, 0 }, { 1, 0 }, new int[2], new int[2], { 1, 0 }, { 1, 0 } };

	/**
	 * Same layout for the remastered and HD sets; only the darkcloudy row is {0, 0}.
	 */
	private static final int[][] iWindmillRemastereOrHDVideoFontColor = {
			{ 1, 0 }, { 1, 0 }, new int[2], { 1, 0 }, { 1, 0 }, { 1, 0 } };

	/**
	 * Same layout, used while the static background is on.
	 */
	private static final int[][] iStaticBgColorTheme = {
			{ 1, 0 }, { 1, 0 }, new int[2], { 1, 0 }, { 1, 0 }, { 1, 0 } };

	/**
	 * Shared decode options; onStartPrepare makes bitmaps decoded with them purgeable and scaled.
	 */
	public static BitmapFactory.Options mOptions = new BitmapFactory.Options();
	/**
	 * Read by the add-city screens; set true before this screen opens them.
	 */
	public static boolean fromApp = true;
	/**
	 * True until the first prepareAndShowWeather of a process, which may start the launch refresh;
	 * exitApp sets it again so the next start may do so too.
	 */
	public static boolean IS_FIRST_START = true;

	/**
	 * City rows in the exact insert format of the city table. The onCreate thread runs them when
	 * no row has the name of the last entry (Lvchun), then nulls the array so later starts in the
	 * same process skip the check.
	 */
	private static String[] insertSQL = new String[] { // 中国
			// Shaanxi
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2498','\u9655\u897f','\u6986\u6797','\u7ee5\u5fb7','Suide','0912','718000','110.386','37.510','101110410','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2499','\u9655\u897f','\u6986\u6797','\u5434\u5821','Wubu','0912','718200','110.430','37.310','101110411','1')",
			// Shaanxi
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2500','\u9655\u897f','\u6e2d\u5357','\u6e2d\u5357','Weinan','0913','714000','109.574','34.526','101110501','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2501','\u9655\u897f','\u6e2d\u5357','\u534e\u53bf','Huaxian','0913','714100','109.440','34.310','101110502','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2502','\u9655\u897f','\u6e2d\u5357','\u6f7c\u5173','Tongguan','0913','714300','110.294','34.519','101110503','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2503','\u9655\u897f','\u6e2d\u5357','\u5927\u8354','Dali','0913','715100','109.999','34.803','101110504','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2504','\u9655\u897f','\u6e2d\u5357','\u5408\u9633','Heyang','0913','715300','110.204','35.212','101110509','1')",
			// Shaanxi
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2505','\u9655\u897f','\u5546\u6d1b','\u5546\u6d1b','Shangluo','0914','726000','109.580','33.520','101110601','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2506','\u9655\u897f','\u5546\u6d1b','\u5546\u5dde','Shangzhou','0914','726000','109.800','33.800','101110604','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2507','\u9655\u897f','\u5546\u6d1b','\u5546\u5357','Shangnan','0914','726300','110.712','33.425','101110607','1')",
			// Shaanxi
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2508','\u9655\u897f','\u5b89\u5eb7','\u5b89\u5eb7','Ankang','0915','725000','109.014','32.684','101110701','1')",
			// Xizang
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2511','\u897f\u85cf','\u5c71\u5357','\u9519\u90a3','Cuona','0893','856700','91.570','27.590','101140306','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2512','\u897f\u85cf','\u5c71\u5357','\u6cfd\u5f53','Zedang','0893','856000','91.460','29.150','101140308','1')",
			// Hunan
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2519','\u6e56\u5357','\u6000\u5316','\u9756\u5dde','Jingzhou','0745','418400','109.400','26.340','101251205','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2520','\u6e56\u5357','\u6000\u5316','\u901a\u9053','Tongdao','0745','418500','109.470','26.100','101251207','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2521','\u6e56\u5357','\u6000\u5316','\u9ebb\u9633','Mayang','0745','419400','109.480','27.530','101251208','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2522','\u6e56\u5357','\u6000\u5316','\u6e86\u6d66','Xupu','0745','419300','110.360','27.550','101251211','1')",
			// Hunan
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2525','\u6e56\u5357','\u6c38\u5dde','\u4e1c\u5b89','Dongan','0746','425900','111.170','26.240','101251403','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2526','\u6e56\u5357','\u6c38\u5dde','\u9053\u53bf','Daoxian','0746','425300','111.360','25.320','101251405','1')",

			// guizhou
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2527','\u8d35\u5dde','\u9ed4\u5357','\u7f57\u7538','Luodian','0854','550100','106.730','25.415','101260408','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2528','\u8d35\u5dde','\u9ed4\u5357','\u72ec\u5c71','Dushan','0854','558200','107.568','25.613','101260410','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2529','\u8d35\u5dde','\u51ef\u91cc','\u5c91\u5de9','Cengong','0855','557800','108.684','27.343','101260502','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2530','\u8d35\u5dde','\u51ef\u91cc','\u9547\u8fdc','Zhenyuan','0855','557700','108.250','27.030','101260504','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2531','\u8d35\u5dde','\u51ef\u91cc','\u9ebb\u6c5f','Majiang','0855','557600','107.604','26.450','101260507','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2532','\u8d35\u5dde','\u51ef\u91cc','\u4e39\u5be8','Danzhai','0855','557500','107.933','26.253','101260508','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2533','\u8d35\u5dde','\u51ef\u91cc','\u4e09\u7a57','Sansui','0855','556500','108.795','26.933','101260509','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2534','\u8d35\u5dde','\u51ef\u91cc','\u53f0\u6c5f','Taijiang','0855','556300','108.303','26.626','101260510','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2535','\u8d35\u5dde','\u51ef\u91cc','\u96f7\u5c71','Leishan','0855','557100','108.125','26.301','101260512','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2536','\u8d35\u5dde','\u51ef\u91cc','\u5929\u67f1','Tianzhu','0855','556600','109.232','26.931','101260514','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2537','\u8d35\u5dde','\u51ef\u91cc','\u6995\u6c5f','Rongjiang','0855','557200','108.400','26.038','101260516','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2538','\u8d35\u5dde','\u51ef\u91cc','\u4ece\u6c5f','Congjiang','0855','557400','108.709','25.680','101260517','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2539','\u8d35\u5dde','\u94dc\u4ec1','\u6c5f\u53e3','Jiangkou','0856','554400','108.790','27.716','101260602','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2540','\u8d35\u5dde','\u94dc\u4ec1','\u7389\u5c4f','Yuping','0856','554000','108.530','27.140','101260603','1')",
			// Yunan
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2545','\u4e91\u5357','\u5927\u7406','\u5927\u7406','Dali','0872','671000','100.153','25.698','101290201','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2546','\u4e91\u5357','\u5927\u7406','\u6f3e\u6fde','Yangbi','0872','672500','99.570','25.410','101290203','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2547','\u4e91\u5357','\u5927\u7406','\u6c38\u5e73','Yongping','0872','672600','99.611','25.400','101290204','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2548','\u4e91\u5357','\u5927\u7406','\u5bbe\u5ddd','Binchuan','0872','671600','100.626','25.874','101290205','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2549','\u4e91\u5357','\u5927\u7406','\u5f25\u6e21','Midu','0872','675600','100.559','25.156','101290206','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2550','\u4e91\u5357','\u5927\u7406','\u7965\u4e91','Xiangyun','0872','672100','100.350','25.290','101290207','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2551','\u4e91\u5357','\u5927\u7406','\u6d31\u6e90','Eryuan','0872','671200','99.947','26.119','101290210','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2552','\u4e91\u5357','\u5927\u7406','\u9e64\u5e86','Heqing','0872','671500','100.264','26.328','101290211','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2553','\u4e91\u5357','\u5927\u7406','\u5357\u6da7','Nanjian','0872','675700','100.320','25.030','101290212','1')",
			// Yunan
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2554','\u4e91\u5357','\u7ea2\u6cb3','\u77f3\u5c4f','Shiping','0873','662200','102.429','23.706','101290302','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2555','\u4e91\u5357','\u7ea2\u6cb3','\u7eff\u6625','Lvchun','0873','662500','102.240','23.000','101290306','1')"
	};

	/**
	 * Row ids deleted once per process by the onCreate thread, each only if a row with that id
	 * exists.
	 */
	private static String[] delSQLId = new String[] { "2301", "438",
			"609" };

	/**
	 * Two rows added when no city has the Dulan entry's name; the array is nulled after the check
	 * either way.
	 */
	private static String[] insertSQL2 = new String[] { // qinghai
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2513','\u9752\u6d77','\u683c\u5c14\u6728','\u683c\u5c14\u6728','Geermu','0979','816000','94.54','36.25','101150901','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2514','\u9752\u6d77','\u683c\u5c14\u6728','\u90fd\u5170','Dulan','0979','816100','97.296','36.223','101150902','1')" };
    /**
     * Message 14 just dismisses the progress dialog; RegAndUpdateThread sends it when the update
     * type is none of 1, 2 or 3.
     */
    private final int HANDLE_GENERAL = 14;
    /**
     * Notices parsed on the polling thread and read on the main thread; both synchronize on this
     * list while filling or walking it.
     */
    private List<AoYunInfo> aoYunInfos = new ArrayList<AoYunInfo>();

    /**
     * Directory of the cached ad images, a subdirectory of the app files directory set in onCreate
     * for the Chinese locale.
     */
    private String MEDIA_FILE_FORDER = "";
    /**
     * Anchor the flip page opens to and closes from; onCreate overwrites these defaults from
     * dimensions.
     */
    private float mAnthorX = -40.0f;
    private float mAnthorY = -400.0f;
    /**
     * Base duration in ms; closeFlipPage runs for mDuration - 200, that is 600 ms.
     */
    private int mDuration = 800;
    /**
     * Binding to the service that drives the status bar notification; tService is usable only
     * between the connect and disconnect callbacks.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            tService = IWeatherBinder.Stub.asInterface(binder);
            isConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            tService = null;
            isConnected = false;
        }

    };

    /**
     * Handles battery changes plus the app's own broadcasts for the notification, weather results,
     * the location flow and exits. Weather results reach a page by index, so the list index gets
     * one added whenever page 0 is the located city.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every action except the battery change goes through this chain; battery levels are
            // handled in the final else.
            if (!action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                if (action.equals("com.pellanex.goweather.opennotification")
                        || action.equals("com.pellanex.goweather.unitdegreemark")) {

                    if (tService != null) {
                        try {
                            // -100 means a saved list city; 1 means the located city, chosen
                            // either by the isMyLocation extra on the open action or by a
                            // notification city index of 100, the value the code stores when the
                            // notification follows the located city.
                            int actionType = -100;

                            if (action.equals("com.pellanex.goweather.opennotification") && "isMyLocation".equals(intent.getStringExtra("isMyLocation"))) {
                                actionType = 1;
                            }
                            if(100 == Global.getICurNotificationCity(getApplicationContext())) {
                                actionType = 1;
                            }
                            City city = new City();
                            if (actionType == 1) {
                                log("------ntf_location");
                                // The located city's data lives in the files directory under the
                                // name from Global.getLctFileNameStr plus .dat.
                                String path = getFilesDir().getAbsolutePath();
                                if (path.charAt(path.length() - 1) != '/')
                                    path += "/";

                                // check is there have a auto-located city
                                path += Global.getLctFileNameStr(WeatherApp.this) + ".dat";
                                // Type 1 is used for the Chinese locale and 2 otherwise, the same
                                // split used wherever a located city is built.
                                city = City.deserialize(path,
                                        Global.isChineseLocale(WeatherApp.this) ? 1 : 2,
                                        WeatherApp.this);
                                if (city != null) {
                                    city.setMyLocationCity(true);
                                    // A cached file may lack a name or a code; the stored current
                                    // location values fill the gap.
                                    if (city.getName() == null || city.getName().equals("")) {
                                        city.setName(Global.getCurCityName(WeatherApp.this));
                                    }
                                    if (city.getCode() == null || city.getCode().equals("")) {
                                        city.setCode(Global.getCurCityYahooCode(WeatherApp.this));
                                    }
                                }

                                // Without a readable cached file, a new located City is built from
                                // the stored name and code.
                                if (city == null) {
                                    String cityName = Global.getCurCityName(WeatherApp.this);
                                    String cityCode = Global.getCurCityYahooCode(WeatherApp.this);
                                    int tType;
                                    if (Global.isChineseLocale(WeatherApp.this)) {
                                        tType = 1;
                                    } else {
                                        tType = 2;
                                    }
                                    city = new City(cityName, cityCode, tType, WeatherApp.this, true);
                                }
                            } else {
                                log("------Global.getCity");
                                // Otherwise the stored notification index is used directly as a
                                // list index.
                                city = Global.getCity(Global.getICurNotificationCity(getApplicationContext()));
                            }

                            if (city == null) {
                                log("------null");
                            } else {
                                // A degree unit change also passes the new unit to the service
                                // before the city is sent.
                                if (action.equalsIgnoreCase("com.pellanex.goweather.unitdegreemark")) {
                                    log("------eq");
                                    tService.resetDM(Global.strSettingDegreeMark);
                                }
                                log("------" + city.getCode() + "------" + city.getName() + "------" + city.getCityType());
                                // The service gets code, name and type; exceptions from the remote
                                // calls are swallowed.
                                tService.setCityCode(city.getCode());
                                tService.setCityName(city.getName());
                                tService.setCityType(city.getCityType());
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (action.equals("com.pellanex.goweather.closenotification")) {
                    if (tService != null) {
                        try {
                            // Disables the notification in the service and stops it; nothing
                            // happens while unbound.
                            tService.setNotificationEnable(false);
                            tService.stopNotification();
                        } catch (Exception e) {
                        }
                    }
                } else if (action.equals("com.pellanex.goweather.noneedupdate")) {
                    // The city is already current: message 12 stops that page's loading spinner
                    // after 2 s. The code travels in arg1, so it must parse as an int; the handler
                    // turns it back into a string.
                    log("get ACTION_NO_NEED_UPDATE");
                    String cityCode = intent.getStringExtra("com.pellanex.goweather.citycode");
                    int cityType = intent.getIntExtra("com.pellanex.goweather.citytype", 2);
                    Message msg = Message.obtain();
                    msg.what = 12;
                    msg.arg1 = Integer.parseInt(cityCode);
                    msg.arg2 = cityType;
                    hActionDelay.sendMessageDelayed(msg, 2000);
                } else if (action.equals("com.pellanex.goweather.updatedweather")) {
                    // Results marked notRefreshAppUI leave the screen alone.
                    if (intent.getBooleanExtra("notRefreshAppUI", false))
                        return;
                    String cityName = intent.getStringExtra("com.pellanex.goweather.cityname");
                    String cityCode = intent.getStringExtra("com.pellanex.goweather.citycode");
                    int cityType = intent.getIntExtra("com.pellanex.goweather.citytype", 2);

                    log("cityname = " + cityName + " citycode = " + cityCode);

                    String path = getFilesDir().getAbsolutePath();
                    if (path.charAt(path.length() - 1) != '/')
                        path += "/";

                    // The file name comes from the broadcast's city code; isInsideFolder keeps the
                    // resolved path inside the files directory, so a code such as ../x is dropped.
                    String filePath = path + cityCode + ".dat";
                    boolean isMyLocation = intent.getBooleanExtra("com.pellanex.goweather.isMyLocationCity", false);
                    // A located-city result is ignored once my-location is off, and reads the
                    // location file instead of code.dat.
                    if (isMyLocation) {
                        if (!Global.getMyLocationStatus(WeatherApp.this)) {
                            return;
                        }
                        filePath = path + Global.getLctFileNameStr(WeatherApp.this) + ".dat";
                    }
                    log("path = " + filePath);
                    if (!isInsideFolder(path, filePath)) {
                        return;
                    }
                    City city = City.deserialize(filePath, cityType, WeatherApp.this);
                    if (isMyLocation && city != null) {
                        city.setMyLocationCity(true);
                    }
                    log("ACTION_UPDATE_WEATHER=======enableMyLocation = " + Global.getMyLocationStatus(WeatherApp.this) + " isMyLocation = " + isMyLocation);
                    if (isMyLocation) {
                        // Page 0 is touched only when the page count differs from the list count,
                        // that is, when the location page exists.
                        if (Global.getMyLocationStatus(WeatherApp.this) && city_group != null && city_group.getChildCount() != Global.getCityCount()) {
                            WeatherView wv = (WeatherView) city_group.getChildAt(0);

                            if (wv != null && wv.getCity().isMyLocationCity()) {
                                if (isMyLocation && city != null) {
                                    city.setMyLocationCity(true);
                                    // The located city becomes curCity only while page 0 is
                                    // selected.
                                    if (city_group.getCurSelIdx() == 0) {
                                        curCity = city;
                                    }
                                }
                                // The final argument tells the view whether the updated city is
                                // the one on screen, compared by code.
                                wv.onWeatherDataStored(city, true, false, false,
                                        (curCity != null) && (city != null) && curCity.getCode().equals(city.getCode()));
                                // 释放城市对象
                                City delCity = wv.getCity();
                                if (delCity != null) {
                                    delCity.cancel();
                                }
                            }
                        }
                    } else {
                        // 在城市列表中找到该城市的位置
                        int exsit = Global.findCityInList(cityCode);
                        log("city count = " + Global.getCityCount() + " exsit = " + exsit);
                        if (Global.getCityCount() >= 1 && exsit != -1) {
                            log("enableMyLocation = " + Global.getMyLocationStatus(WeatherApp.this) + " isMyLocation = " + isMyLocation);
                            // With my-location on, list index i is page i + 1; list index 2
                            // becomes page 3.
                            if (Global.getMyLocationStatus(WeatherApp.this) && !isMyLocation) {
                                exsit += 1;
                            }
                            // When that page is the selected one, the current City's refresh is
                            // cancelled.
                            if (exsit == Global.getCurCityIdx() && curCity != null) {
                                curCity.cancel();
                            }
                            if (city_group != null) {
                                log("update city ui");
                                WeatherView wv = (WeatherView) city_group.getChildAt(exsit);
                                if (wv != null) {
                                    if (wv.getCity() != null) {
                                        // Carries the add-button flag of the page's old City over
                                        // to the new data.
                                        if (city != null && wv.getCity().isAddButton())
                                            city.setAddButton(true);

                                        wv.onWeatherDataStored(city, true, false, false,
                                                (curCity != null) && (city != null) && curCity.getCode().equals(city.getCode()));
                                    }
                                }
                            }
                            // 释放城市对象
                            City delCity = Global.getCity(exsit);
                            if (delCity != null) {
                                delCity.cancel();
                            }
                        }
                    }
                } else if (action.equals("com.pellanex.goweather.nonetwork")) {
                    // Network failure for one city: the same page lookup as a successful result,
                    // but the view is told the load failed and a network toast appears.
                    if (intent.getBooleanExtra("notRefreshAppUI", false))
                        return;
                    String cityName = intent.getStringExtra("com.pellanex.goweather.cityname");
                    String cityCode = intent.getStringExtra("com.pellanex.goweather.citycode");
                    int cityType = intent.getIntExtra("com.pellanex.goweather.citytype", 2);
                    boolean isWidget = intent.getBooleanExtra("com.pellanex.goweather.iswidget", false);
                    log("cityname = " + cityName + " citycode = " + cityCode);

                    String path = getFilesDir().getAbsolutePath();
                    if (path.charAt(path.length() - 1) != '/')
                        path += "/";

                    String filePath = path + cityCode + ".dat";
                    boolean isMyLocation = intent.getBooleanExtra("com.pellanex.goweather.isMyLocationCity", false);
                    if (isMyLocation) {
                        if (!Global.getMyLocationStatus(WeatherApp.this)) {
                            return;
                        }
                        filePath = path + Global.getLctFileNameStr(WeatherApp.this) + ".dat";
                    }
                    log("path = " + filePath);
                    if (!isInsideFolder(path, filePath)) {
                        return;
                    }
                    City city = City.deserialize(filePath, cityType, WeatherApp.this);
                    if (isMyLocation && city != null) {
                        city.setMyLocationCity(true);
                    }
                    log("ACTION_NO_NETWORK=======enableMyLocation = " + Global.getMyLocationStatus(WeatherApp.this) + " isMyLocation = " + isMyLocation);
                    if (isMyLocation) {
                        if (Global.getMyLocationStatus(WeatherApp.this)) {
                            log("city_group city ui" + city_group);
                            if (city_group != null && city_group.getChildCount() != Global.getCityCount()) {
                                WeatherView wv = (WeatherView) city_group.getChildAt(0);
                                log("update city ui" + wv);
                                if (wv != null && wv.getCity().isMyLocationCity()) {
                                    wv.onWeatherDataStored(city, false, isWidget, false,
                                            (curCity != null) && (city != null) && curCity.getCode().equals(city.getCode()));
                                    // 释放城市对象
                                    City delCity = city;
                                    if (delCity != null) {
                                        delCity.cancel();
                                    }
                                }
                            }
                            // The toast sits at the add-city toast offset.
                            if (context != null) {
                                Util.showInfo(context, R.string.network_excepiton, (int) context.getResources().getDimension(R.dimen.addcity_info_toast_y));
                            }
                        }
                    } else {
                        // 在城市列表中找到该城市的位置
                        int exsit = Global.findCityInList(cityCode);
                        log("city count = " + Global.getCityCount() + " exsit = " + exsit);
                        if (Global.getCityCount() >= 1 && exsit != -1) {
                            if (exsit == Global.getCurCityIdx() && curCity != null) {
                                curCity.cancel();
                            }
                            log("enableMyLocation = " + Global.getMyLocationStatus(WeatherApp.this) + " isMyLocation = " + isMyLocation);
                            if (Global.getMyLocationStatus(WeatherApp.this) && !isMyLocation) {
                                exsit += 1;
                            }
                            if (city_group != null) {
                                log("update city ui");
                                WeatherView wv = (WeatherView) city_group.getChildAt(exsit);
                                if (wv != null) {
                                    if (city != null && wv.getCity().isAddButton())
                                        city.setAddButton(true);

                                    wv.onWeatherDataStored(city, false, isWidget, false,
                                            (curCity != null) && (city != null) && curCity.getCode().equals(city.getCode()));
                                }
                            }
                            if (context != null) {
                                Util.showInfo(context, R.string.network_excepiton, (int) context.getResources().getDimension(R.dimen.addcity_info_toast_y));
                            }
                            // 释放城市对象
                            City delCity = Global.getCity(exsit);
                            if (delCity != null) {
                                delCity.cancel();
                            }
                        }
                    }
                } else if (action.equals("com.pellanex.goweather.generalerror")) {
                    // General failure: the same lookup again, passing
                    // cover_refresh_exception_alert on to force the error message.
                    if (intent.getBooleanExtra("notRefreshAppUI", false))
                        return;
                    boolean isForcedErrorInfo = intent.getBooleanExtra("cover_refresh_exception_alert", false);
                    String cityName = intent.getStringExtra("com.pellanex.goweather.cityname");
                    String cityCode = intent.getStringExtra("com.pellanex.goweather.citycode");
                    int cityType = intent.getIntExtra("com.pellanex.goweather.citytype", 2);
                    boolean isWidget = intent.getBooleanExtra("com.pellanex.goweather.iswidget", false);
                    log("cityname = " + cityName + " citycode = " + cityCode);

                    String path = getFilesDir().getAbsolutePath();
                    if (path.charAt(path.length() - 1) != '/')
                        path += "/";

                    String filePath = path + cityCode + ".dat";
                    boolean isMyLocation = intent.getBooleanExtra("com.pellanex.goweather.isMyLocationCity", false);
                    if (isMyLocation) {
                        if (!Global.getMyLocationStatus(WeatherApp.this)) {
                            return;
                        }
                        filePath = path + Global.getLctFileNameStr(WeatherApp.this) + ".dat";
                    }
                    log("path = " + filePath);
                    if (!isInsideFolder(path, filePath)) {
                        return;
                    }
                    City city = City.deserialize(filePath, cityType, WeatherApp.this);
                    if (isMyLocation && city != null) {
                        city.setMyLocationCity(true);
                    }
                    log("ACTION_ERROR_GENERAL=======enableMyLocation = " + Global.getMyLocationStatus(WeatherApp.this) + " isMyLocation = " + isMyLocation);
                    if (isMyLocation) {
                        if (Global.getMyLocationStatus(WeatherApp.this) && city_group != null && city_group.getChildCount() != Global.getCityCount()) {
                            log("update city ui");
                            WeatherView wv = (WeatherView) city_group.getChildAt(0);
                            if (wv != null && wv.getCity().isMyLocationCity()) {
                                wv.onWeatherDataStored(city, false, isWidget, isForcedErrorInfo,
                                        (curCity != null) && (city != null) && curCity.getCode().equals(city.getCode()));
                                // 释放城市对象
                                City delCity = wv.getCity();
                                if (delCity != null) {
                                    delCity.cancel();
                                }
                            }
                        }
                    } else {
                        // 在城市列表中找到该城市的位置
                        int exsit = Global.findCityInList(cityCode);
                        if (Global.getCityCount() >= 1 && exsit != -1) {
                            if (exsit == Global.getCurCityIdx() && curCity != null) {
                                curCity.cancel();
                            }
                            if (Global.getMyLocationStatus(WeatherApp.this) && !isMyLocation) {
                                exsit += 1;
                            }
                            log("city count = " + Global.getCityCount() + " exsit = " + exsit);
                            if (city_group != null) {
                                log("update city ui");
                                WeatherView wv = (WeatherView) city_group.getChildAt(exsit);
                                if (wv != null) {
                                    if (city != null && wv.getCity().isAddButton())
                                        city.setAddButton(true);

                                    wv.onWeatherDataStored(city, false, isWidget, isForcedErrorInfo,
                                            (curCity != null) && (city != null) && curCity.getCode().equals(city.getCode()));
                                }
                            }
                            // 释放城市对象
                            City delCity = Global.getCity(exsit);
                            if (delCity != null) {
                                delCity.cancel();
                            }
                        }
                    }
                } else if (action.equals("com.pellanex.goweather.forceexit")) {
                    exitApp();
                    started = false;
                } else if (action.equals("com.pellanex.goweather.lanchange")) {
                    exitApp();
                    started = false;
                } else if (action.equals("com.pellanex.weather.themechanged")) {
                    exitApp();
                    started = false;
                } else if (action.equals("com.pellanex.TIMETICK") || action.equals("android.intent.action.TIME_SET")) {
                    if (action.equals("com.pellanex.TIMETICK")) {
                        if (p_r_ToTime) {
                            // Ticks advance the two relocation counters. Wrapping at 2,000,000,000
                            // back to 1000 keeps the int from overflowing while staying above the
                            // threshold of 5.
                            p_r_TimeNum++;
                            if (p_r_TimeNum >= 2000000000) {
                                p_r_TimeNum = 1000;
                            }
                        }
                        if (scroll_ToTime) {
                            scroll_TimeNum++;
                            if (scroll_TimeNum >= 2000000000) {
                                scroll_TimeNum = 1000;
                            }
                        }
                        // updatetime counts ticks; when it reaches the duration setting a refresh
                        // is due, unless low battery paused updates or auto update is off, in
                        // which case the count just restarts.
                        updatetime++;
                        if (updatetime >= Global.iSettingAutoUpdateDuration) {
                            needRefresh = true;
                            // 低电量时自动关闭了更新，或未开启自动更新，直接返回
                            if (Global.bAutoCloseUpdate && Global.bSettingAutoCloseUpdate
                                    || !Global.bSettingAutoUpdate) {
                                updatetime = 0;
                                return;
                            }
                            // Update-all refreshes every page, marking page 0's City as located
                            // when my-location is on; otherwise only curCity refreshes and its
                            // page shows the spinner.
                            if (Global.bSettingUpdateAll) {
                                for (int i = 0; i < city_group.getChildCount(); i++) {
                                    City city_all = null;
                                    if (Global.getMyLocationStatus(WeatherApp.this)) {
                                        if (i == 0) {
                                            WeatherView wv = (WeatherView) city_group.getChildAt(0);
                                            if (wv != null) {
                                                city_all = wv.getCity();
                                                if (city_all != null) {
                                                    city_all.setMyLocationCity(true);
                                                }
                                            }
                                        } else {
                                            WeatherView wv = (WeatherView) city_group.getChildAt(i);
                                            if (wv != null) {
                                                city_all = wv.getCity();
                                            }
                                        }
                                    } else {
                                        WeatherView wv = (WeatherView) city_group.getChildAt(i);
                                        if (wv != null) {
                                            city_all = wv.getCity();
                                        }
                                    }
                                    if (city_all != null) {
                                        city_all.refresh(false, false);
                                        ((WeatherView) city_group.getChildAt(i)).startStopLoadingUI(true);
                                    }
                                }
                            } else {
                                if (curCity != null) {
                                    curCity.refresh(false, false);
                                    try {
                                        WeatherView wv = (WeatherView) city_group.getChildAt(city_group.getCurSelIdx());
                                        wv.startStopLoadingUI(true);
                                    } catch (Exception e) {
                                    }
                                    // Records the selected page as the current city index.
                                    Global.setCurCityIdx(city_group.getCurSelIdx());
                                }
                            }
                            updatetime = 0;
                        }
                    }

                    // When the city's local day or night has flipped since the last clip, the clip
                    // is replayed with automatic day/night.
                    if ((curCity != null) && (isDay != Util.isDayTime(curCity))) {
                        int iType;

                        // A selected forecast item within range supplies the type; otherwise the
                        // current weather does.
                        if ((forecast_drawer != null) &&
                                (forecast_drawer.getBriefItemCurSel() >= 0) &&
                                (forecast_drawer.getBriefItemCurSel() < curCity.getForecastInfoCount())) {
                            iType = curCity.getForecastInfo(forecast_drawer.getBriefItemCurSel()).getType();
                        } else {
                            iType = curCity.getNow().getType();
                        }

                        playBgVideo(iType, -1, false);
                    }

                } else if (action.equals("addViewForMyLocation")) {
                    addViewForMyLocation = true;
                    Loger.d("Test", "addViewForMyLocation bThemeChanged = " + bThemeChanged);
                    if (!bThemeChanged) {
                        if (city_group != null && city_group.getChildCount() - Global.getCityCount() == 1) {
                            return;
                        }
                        // Resets location messages and turns my-location on before building the
                        // page from the stored name and code.
                        Global.resetLocationMsg(WeatherApp.this);
                        Global.saveBooleanSetting(WeatherApp.this, "enableMyLocation", true);
                        addLocationCityToCityGroup(Global.getCurCityName(WeatherApp.this),
                                Global.getCurCityYahooCode(WeatherApp.this), Global.isChineseLocale(WeatherApp.this)
                                ? 1 : 2);
                        if (city_group != null) {
                            WeatherView wv = (WeatherView) city_group.getChildAt(0);
                            if (wv != null) {
                                wv.showGpsGif(true, true);
                            }
                        }
                        // Selects the new location page, then shows the notices again if a
                        // location flow hid them.
                        setCurSel(0);
                        if (rollView.getVisibility() == View.INVISIBLE && shouldShow) {
                            rollView.setVisibility(View.VISIBLE);
                            shouldShow = false;
                        }
                        Loger.d("Test", "addView iNextType = " + iNextVideoType + ", iNextIdx = " + iNextVideoIdx);
                    }
                } else if (action.equals("removeViewForMyLocation")) {
                    // Removes page 0 only when it is the location page, or the group or its City
                    // is missing, and only if the group has one page more than the list.
                    showTheMyLocationGpsGif = false;
                    addViewForMyLocation = false;
                    if (city_group == null || (WeatherView) city_group.getChildAt(0) == null
                            || ((WeatherView) city_group.getChildAt(0)).getCity() == null
                            || ((WeatherView) city_group.getChildAt(0)).getCity().isMyLocationCity()) {
                        if (city_group != null && city_group.getChildCount() == Global.getCityCount()) {
                            return;
                        }
                        // Stops both relocation counters, since no location page remains.
                        p_r_TimeNum = 0;
                        p_r_ToTime = false;
                        scroll_TimeNum = 0;
                        scroll_ToTime = false;
                        if (city_group != null) {
                            WeatherView wv = (WeatherView) city_group.getChildAt(0);
                            if (wv != null) {
                                wv.showGpsGif(false, false);
                            }
                        }
                        Global.saveBooleanSetting(WeatherApp.this, "enableMyLocation", false);
                        deleteLocationCity(0);
                        setCurSel(0);
                    }
                } else if (action.equals("showToAddCityActS") && !isPause) {
                    int errorType = intent.getIntExtra("type", 2);
                    try {
                        Global.showToAddCityActS(WeatherApp.this, errorType);
                    } catch (Exception e) {
                    }
                } else if (action.equals("showToAddCityActD") && !isPause) {
                    // The D variant and the city choice list apply only while my-location is on.
                    if (Global.getMyLocationStatus(WeatherApp.this)) {
                        int errorType = intent.getIntExtra("type", 2);
                        try {
                            Global.showToAddCityActD(WeatherApp.this, errorType);
                        } catch (Exception e) {
                        }
                    }
                } else if (action.equals("showSelectCityAlertDialog") && !isPause) {
                    if (Global.getMyLocationStatus(WeatherApp.this)) {
                        String[] data = intent.getStringArrayExtra("strings");
                        try {
                            Global.showSelectAlert(WeatherApp.this, data);
                        } catch (Exception e) {
                        }
                    }
                } else if (action.equals("closeTheAlertDialog")) {
                    // Closes any dialog opened by these broadcasts.
                    Global.closeAlert();
                } else if (action.equals("exit_app_by_remove_apk")) {
                    started = false;
                    exitApp();
                } else if (action.equals("showTheMyLocationGpsGif")) {
                    // Marks location as running and starts the GPS animation on page 0; gif_show
                    // true also sets addViewForMyLocation.
                    showTheMyLocationGpsGif = true;
                    boolean gif_show = intent.getBooleanExtra("gif_show", false);
                    if (gif_show) {
                        addViewForMyLocation = gif_show;
                    }
                    if (city_group != null) {
                        WeatherView wv = (WeatherView) city_group.getChildAt(0);
                        if (wv != null) {
                            wv.showGpsGif(true, gif_show);
                        }
                    }
                } else if (action.equals("myLocationCityInfoIsNotChangedAndThreadOver")) {
                    // Location finished without a new city: stops the animation, optionally shows
                    // the spinner and resets the relocation counters.
                    showTheMyLocationGpsGif = false;
                    addViewForMyLocation = false;
                    if (Global.getMyLocationStatus(WeatherApp.this)) {
                        if (city_group != null) {
                            WeatherView wv = (WeatherView) city_group.getChildAt(0);
                            if (wv != null) {
                                boolean startLoadingUI = intent.getBooleanExtra("startLoadingUI", false);
                                if (startLoadingUI) {
                                    wv.startStopLoadingUI(true);
                                }
                                wv.showGpsGif(false, false);
                            }
                        }
                        p_r_TimeNum = 0;
                        scroll_TimeNum = 0;
                    }
                } else if (action.equals("myLocationCityInfoIsChanged")) {
                    // Location found a new city. It is applied only while my-location is on and
                    // page 0 is still the location page.
                    showTheMyLocationGpsGif = false;
                    addViewForMyLocation = false;
                    try {
                        if (!Global.getMyLocationStatus(WeatherApp.this)) {
                            return;
                        }
                        if (city_group != null && (WeatherView) city_group.getChildAt(0) != null
                                && ((WeatherView) city_group.getChildAt(0)).getCity() != null
                                && !((WeatherView) city_group.getChildAt(0)).getCity().isMyLocationCity()) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String cityName = intent.getStringExtra("city_name");
                    String cityCode = intent.getStringExtra("city_id");

                    // If the found city is also in the saved list, that entry and its page are
                    // removed so it is not shown twice.
                    int exsit = Global.findCityInList(cityCode);
                    if (exsit != -1) {
                        City city = Global.getCity(exsit);
                        Global.removeCityFromList(city, WeatherApp.this);
                        city_group.removeWeatherViewByCity(city.getCode());
                    }
                    // Stores the new name and code, then rebuilds the located City from them.
                    Global.setCurCityName(cityName, WeatherApp.this);
                    Global.setCurCityYahooCode(cityCode, WeatherApp.this);

                    String city_name = Global.getCurCityName(WeatherApp.this);
                    String city_code = Global.getCurCityYahooCode(WeatherApp.this);
                    int cityType = Global.isChineseLocale(WeatherApp.this)
                            ? 1 : 2;

                    City new_city = new City(city_name, city_code, cityType, WeatherApp.this, true);

                    // curCity is only replaced when it was null; otherwise only page 0 gets the
                    // new City below.
                    if (curCity == null) {
                        curCity = new City();
                        curCity = new_city;
                    }
                    if (city_group != null) {
                        WeatherView wv = (WeatherView) city_group.getChildAt(0);
                        if (wv != null) {
                            wv.startStopLoadingUI(true);
                            // Page 0 gets the new City and starts its loading animation.
                            wv.setCity(new_city, true, WeatherApp.this);
                            wv.showGpsGif(false, false);
                        }
                    }
                    p_r_TimeNum = 0;
                    scroll_TimeNum = 0;
                    // The indicator total is the list count plus one while my-location is on.
                    nav_indicator.setTotalItem(Global.getMyLocationStatus(WeatherApp.this) ? Global.getCityCount() + 1 : Global.getCityCount());
                    nav_indicator.setCurItem(Global.getCurCityIdx());
                    Loger.d("Test", "myLocationCityInfoIsChanged iNextVideoType = " + iNextVideoType + ", iNextVideoIdx = " + iNextVideoIdx);
                } else if (action.equals("com.pellanex.goweather.ACTION_SWITCH_LOCATION_WAY")) {
                    // Toast for the way location changed its source: 1, 2 and 3 are the three
                    // switches, other values show nothing.
                    int location_way = intent.getIntExtra("switch_location_way", -1);
                    switch (location_way) {
                        case 1:
                            Toast.makeText(WeatherApp.this, R.string.cell_to_network, Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(WeatherApp.this, R.string.network_to_gps, Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(WeatherApp.this, R.string.cell_to_gps, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }

                }
            } else {
                // Battery percent is level * 100 / scale; level 30 of scale 200 gives 15.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

                // Applies only while both the low-battery pause and auto update are on; otherwise
                // the pause flag is cleared.
                if (Global.bSettingAutoCloseUpdate && Global.bSettingAutoUpdate) {
                    if (level * 100 / scale <= Global.iSettingAutoCloseUpdateNum) {
                        // The notification is shown only on the change into low battery, not on
                        // each later battery broadcast.
                        if (!Global.bLastAutoCloseUpdate) {
                            Global.initNotificationMgr(WeatherApp.this);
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
                    // Persists the pause flag so it survives a restart.
                    Global.saveBooleanSetting(WeatherApp.this, "bAutoCloseUpdate", Global.bAutoCloseUpdate);
                } else {
                    Global.bAutoCloseUpdate = false;
                }
            }
        }
    };
    private int lastPage = 9999;

    /**
     * Ad slideshow: each message shows the next stored image and schedules itself again after 1500
     * ms.
     */
    Handler mHandler = new Handler() {
        // Starts at 1, so the very first pass begins with the second image; image 0 is the button
        // face. It is not reset when the page reopens, so later openings continue where the last
        // stopped. With a single image the first message wraps at once and shows image 0.
        private int i = 1;

        public void handleMessage(android.os.Message msg) {
            if (bean != null) {
                if (bean.mLimit > 0) {
                    // One full pass over the bitmaps has finished. It counts as one display, uses
                    // up one unit of the limit, and is saved at once so the count survives a
                    // restart. The wrap goes back to 0, so every bitmap, bitmap 0 included, is
                    // shown on each later pass. The list must not be empty.
                    if (i >= bean.mMediaBitmaps.size()) {
                        bean.mDisplayCount++;
                        bean.mLimit--;
                        mDBAdapter.saveAdData(bean);
                        i = 0;
                    }
                    mAdImageView.setImageBitmap(bean.mMediaBitmaps.get(i));
                    i++;
                    removeMessages(0);
                    sendEmptyMessageDelayed(0, 1500);
                } else {
                    if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
                        closeFlipPage();
                    }
                    removeMessages(0);
                }
            }
        };
    };

    /**
     * Advances the rolling notices; the in-animation end schedules it with the delay worked out
     * for the current text.
     */
    private Handler mSwitchHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            rollText.showNext();
        };
    };

    /**
     * Resolves both paths to canonical form and requires the target to start with the folder plus
     * a separator, so /files2/x does not count as inside /files; any IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(String folder, String filePath) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static void setBEditChanged(boolean bEditChanged) {
        WeatherApp.bEditChanged = bEditChanged;
    }

    /**
     * Builds the activity layout, the themed popup and the ad pieces, then starts a thread that
     * patches the city database. Pages, video and the service come later from surfaceCreated, once
     * the video surface exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {//检查签名
            PackageManager pkmanager = this.getPackageManager();
            PackageInfo packargs = pkmanager.getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packargs.signatures;
            if (signs.length > 0) {
                String currentSign = signs[0].toCharsString();
                String ownSign = "30820243308201aca00302010202044c6de35b300d06092a864886f70d01010505003066310c300a0603550406130330323031123010060355040813096775616e67646f6e6731123010060355040713096775616e677a686f75310e300c060355040a130533672e636e310e300c060355040b130533672e636e310e300c0603550403130533672e636e301e170d3130303832303032303732335a170d3335303831343032303732335a3066310c300a0603550406130330323031123010060355040813096775616e67646f6e6731123010060355040713096775616e677a686f75310e300c060355040a130533672e636e310e300c060355040b130533672e636e310e300c0603550403130533672e636e30819f300d06092a864886f70d010101050003818d0030818902818100a3344d555c9995c51f46d30dabff1da3d8b0ae5f42ef8f85eb4c65ec99066cc0eb5343d7de5b58db0767ff6f17a2aa56f531d59e2663428683f1ea56562071a07d6468b22f1b03b161ab32d7c6e76c3e5d86abe7a6198fd7b0be10cd01d89eecb124b9f59afb2d32ba9dbb851f2e8f6d6e8bf245ebe3beb8ebd171371179f39d0203010001300d06092a864886f70d010105050003818100353d4e1323788745de39237c15e49da44a793445f8a13c1491e76251bd1e3d74da1b06f3822fd985af0ebf26d951181a8101ecf79bcee7b6abfec9d8605a04eef790952fd41fd3cfc0d7087590b1373c374344e1146c82e64b7898fbaaf87354611b980dfafcfe6557db25158a30ae7eec0a9fe61dc645777d52b045cb9cb97d";
                // A first signature that differs from the embedded string shows a toast and
                // finishes the activity; a missing package info is only logged.
                if (!currentSign.equals(ownSign)) {
                    Toast.makeText(this, R.string.signature_fail, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mIsFromGuideNotify = getIntent().getBooleanExtra("isFromNotify", false);
        // Opened from the guide notification: the guide screen starts at once, and the splash and
        // the later guide prompt are skipped.
        if (mIsFromGuideNotify) {
            Intent intent = new Intent(this, GuideToEXActivity.class);
            intent.putExtra("isFromNotify", true);
            startActivity(intent);
        }

        int[] array = null;
        try {
            // ads_config holds five 0/1 switches in order: loading ad, banner, extra entry,
            // rolling notices and notification ads. A shorter array sets the leading flags, and
            // the index error leaves the rest false.
            array = getResources().getIntArray(R.array.ads_config);
            isShowLoadAds = (array[0] == 1)?true:false;
            isShowBannerAds = (array[1] == 1)?true:false;
            isShowElite = (array[2]==1)?true:false;
            isShowAoyun = (array[3]==1)?true:false;
            isShowNotifyAds = (array[4]==1)?true:false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isShowNotifyAds) {
            // Notification ads run in their own service.
            NoticeUtils.StartNoticeService(this);
        }
        aoyunSharedPreferences = getSharedPreferences("adv_aoyun", 0);
        dateSharedPreferences = getSharedPreferences("adv_golauncher", 0);
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Width used by the rolling text to time long notices.
        screenWidth = display.getWidth();

        // The activity layout holds the splash, the video surface and the static background;
        // everything else lives in main_layer.
        app_view = LayoutInflater.from(this).inflate(R.layout.act_main_layout, null);
        setContentView(app_view);

        splash2 = app_view.findViewById(R.id.layer_splash_mask);
        splash2.setOnClickListener(this);

        hActionDelay = new Handler(this);
        
        versionText=(TextView) this.findViewById(R.id.application_version);
        Global.getAppVersion(this);
        versionText.setText(getString(R.string.version, Global.strAppVersion));
        startSplash();
        video_bg = (SurfaceView) this.findViewById(R.id.video_bg);
        holder = video_bg.getHolder();
        // surfaceCreated drives the rest of the start sequence; push buffers is the surface type
        // video playback uses on older Android versions.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        instance = this;
        InstanceState = savedInstanceState;

        // 初始化应用
        Global.init(this, false);
        
        // 应用默认模板
        LayoutInflater inflater = null;
        // The default theme, an empty name or an uninstalled theme package use this app's
        // inflater; otherwise the theme's context inflates, and if that context cannot be made the
        // default theme is restored.
        if ((Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")) || (Global.strCurrentThemeSkin.equals("")) || (!Global.isApkExist(this, Global.strCurrentThemeSkin))) {
            inflater = LayoutInflater.from(this);
        } else {
            ThemeManager.getInstance(this).resetThemePackage(this, Global.strCurrentThemeSkin);
            if (ThemeManager.getInstance(this).getThemeContext() != null) {
                inflater = LayoutInflater.from(ThemeManager.getInstance(WeatherApp.this).getThemeContext());
            } else {
                Global.strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
                inflater = LayoutInflater.from(this);
            }
        }

        mDensity = WeatherApp.this.getResources().getDisplayMetrics().density;
        // The flip anchor comes from dimensions, replacing the field defaults.
        mAnthorX = WeatherApp.this.getResources().getDimension(R.dimen.samsung_page_anthor_x);
        mAnthorY = WeatherApp.this.getResources().getDimension(R.dimen.samsung_page_anthor_y);
        // Builds main_layer and binds every themed view.
        loadTheme(inflater, true);

        //加载三星旗下厂商定制化广告
        if (Global.isChineseLocale(this)) {
            MEDIA_FILE_FORDER = this.getFilesDir().getAbsolutePath() + File.separator + "samsung";
            mDBAdapter = new DBAdapter(this);
            mButton = (Button) main_layer.getContentView().findViewById(R.id.btn_icon);
            mButton.setOnClickListener(this);
            mPageFlipView = (PageFlipTransitionView) main_layer.getContentView().findViewById(R.id.flipPage);
            // The flip view is drawn in software.
            Machine.setHardwareAccelerated(mPageFlipView, Machine.LAYER_TYPE_SOFTWARE);
            mMainView = main_layer.getContentView().findViewById(R.id.main_info_layout);
            mAdView = main_layer.getContentView().findViewById(R.id.adPage);
            mAdImageView = (ImageView) main_layer.getContentView().findViewById(R.id.img_ad);
            mBtnRightOut = AnimationUtils.loadAnimation(this, R.anim.btn_right_out);
            // The button slides out first and the flip page opens when that ends; mAnimationFlag
            // blocks further taps meanwhile.
            mBtnRightOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mAnimationFlag = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mAnimationFlag = false;
                    openFlipPage();
                }
            });

            mBtnRightIn = AnimationUtils.loadAnimation(this, R.anim.btn_right_in);
            mPageFlipView.setViews(mMainView, mAdView);
            // A press in the upper half of the flip view closes it unless an animation runs;
            // returning false lets the event continue.
            mPageFlipView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (v.equals(mPageFlipView)) {
                        if (event.getY() <= mPageFlipView.getHeight() / 2) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN && !mAnimationFlag) {
                                closeFlipPage();
                            }
                        }
                    } else {
                        return true;
                    }
                    return false;
                }
            });
            //开启广告更新服务
            Intent serviceIntent = new Intent(this, AdService.class);
            startService(serviceIntent);
        }

        // Database upkeep off the main thread, in order: insert the missing rows, rewrite two
        // rows, add two more, delete old ids, delete the version 1.0 rows, then fetch and insert
        // new rows from the server. Each step catches its own errors so later steps still run.
        new Thread(new Runnable() {
            public void run() {
                // 强制切换.......
                if (insertSQL != null) {
                    try {
                        database = Global.openDatabase(WeatherApp.this);
                        Cursor c = database.rawQuery("select * from city where name like ?", new String[]{"绿春"});
                        // All rows are inserted only when the last row's name is missing.
                        if (c.getCount() <= 0) {
                            c.close();
                            for (int i = 0; i < insertSQL.length; i++) {
                                database.execSQL(insertSQL[i]);
                            }
                            insertSQL = null;
                        }
                        if (!c.isClosed()) {
                            c.close();
                        }
                        database.close();
                    } catch (Exception e) {
                    }
                }
                
                // 重新写入贵州罗甸、独山, url=1
                try {
                    database = Global.openDatabase(WeatherApp.this);
                    // When rows with this parent exist, rows 2527 and 2528 are deleted and
                    // inserted again with the same values insertSQL holds for them.
                    Cursor c = database.rawQuery("select * from city where parent like?", new String[]{"都匀"});
                    if (c.getCount() > 0) {
                        c.moveToFirst();

                        database.execSQL("delete from city where _id=2527");
                        database.execSQL("delete from city where _id=2528");
                        database.execSQL("insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) "
                        		+ "values ('2527','贵州','黔南','罗甸','Luodian','0854','550100','106.730','25.415','101260408','1')");
                        database.execSQL("insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) "
                        		+ "values ('2528','贵州','黔南','独山','Dushan','0854','558200','107.568','25.613','101260410','1')");
                    }
                    if (!c.isClosed()) {
                        c.close();
                    }
                    database.close();
                } catch (Exception e) {
                }
                // 强制切换......
                if (insertSQL2 != null) {
                    try {
                        database = Global.openDatabase(WeatherApp.this);
                        Cursor c = database.rawQuery("select * from city where name like ?", new String[]{"都兰"});
                        // The two rows are added only if their name is absent; the array is
                        // cleared either way.
                        if (c.getCount() > 0) {
                            c.close();
                        }
                        else {
                            c.close();
                            for (int i = 0; i < insertSQL2.length; i++) {
                                database.execSQL(insertSQL2[i]);
                            }
                        }
                        insertSQL2 = null;
                        if (!c.isClosed()) {
                            c.close();
                        }
                        
                        database.close();
                    } catch (Exception e) {
                    }
                }
                // 强制更新逻辑....
                if (delSQLId != null) {
                    try {
                        database = Global.openDatabase(WeatherApp.this);
                        for (int i = 0; i < delSQLId.length; i++) {
                            // Each id is deleted only if a row with it exists.
                            Cursor c = database.rawQuery("select * from city where _id like ?", new String[]{delSQLId[i]});
                            if (c.getCount() > 0) {
                                database.execSQL("delete from city where _id like ?", new String[]{delSQLId[i]});
                            }
                            c.close();
                        }
                        
                        delSQLId = null;
                        database.close();
                    } catch (Exception e) {
                    }
                }
                
                try {
                    database = Global.openDatabase(WeatherApp.this);
                    // City resources version 1.0 drops the changeID rows; any failure here sets
                    // version 0.0, which is what the server request then reports.
                    version = Global.readCityResourcesVersion(WeatherApp.this, "city_resources_version.xml");
                    if(version.equals("1.0"))
                    {                              
                        for(int i = 0; i < changeID.length;i++)
                        {
                            Cursor c = database.rawQuery("select * from city where _id=?", new String[]{changeID[i]});
                            if(c.getCount() > 0)
                            {
                                database.execSQL("delete from city where _id=" + changeID[i]);
                            }
                            if (!c.isClosed()) {
                                c.close();
                            }
                        }    
                    }
                    database.close();
                } 
                catch (Exception e) {
                    version = "0.0";
                    try {
                        if (database != null && database.isOpen()) {
                            database.close();
                        }
                    } catch (Exception ee) {
                    }
                }
                
                // 更新城市库
                try {
                    // Asks the server for rows newer than the stored version; a failure leaves
                    // null and nothing is inserted.
                    city_resources = Global.getCityResources(WeatherApp.this, "http://" + Global.strServerHost + "/weather/j-loch.php?sv=" + version);
                } catch (Exception e) {
                    city_resources = null;
                }
                
                try {
                    if (database == null | !database.isOpen()) {
                        database = Global.openDatabase(WeatherApp.this);
                    }
                    
                    if (city_resources != null && city_resources.size() > 0 && database != null) {
                        for (int i = 0; i < city_resources.size(); i++) {
                        	String city = city_resources.get(i);
                        	// Each row starts with the fixed insert prefix of 91 characters, so
                        	// the id begins right there and ends at the next quote; for the 2498
                        	// row that yields 2498.
                        	String Str =  city.substring(91);
                        	String ID = Str.substring(0,Str.indexOf("'"));
                            Cursor c = database.rawQuery("select * from city where _id=?", new String[]{ID});
                            // Rows whose id already exists are skipped.
                            if (c.getCount() > 0) {
                                c.close();
                            }
        					else
        					{
        						c.close();
        						Global.insertCityRow(database, city_resources.get(i));
        					}  
                        }
                        city_resources = null;
                    }
                    database.close();
                } catch (Exception e) {
                    try {
                        if (database != null) {
                            database.close();
                        }
                    } catch (Exception ee) {
                    }
                    try {
                        Global.saveCityResourcesVersion(version, WeatherApp.this, "city_resources_version.xml");
                    } catch (Exception eee) {
                    }
                }    
            }
        }).start();
        // Loading ad for the Chinese locale when switched on.
        if (Global.isChineseLocale(this) && isShowLoadAds) {
            AdLoadView.showAdv(this, null, 1, "Loading...", "YOUR_AD_APP_ID");
        }
        
    }
    /**
     * Shows the ad layout when the banner refreshes, and hides the layout and destroys the banner
     * when the user closes it.
     */
    class GoWeatherAdListener implements AdListener {

		@Override
		public void onAdClick(AdvInfo arg0, String[] arg1) {

		}

		@Override
		public void onAdShow(AdvInfo arg0, String[] arg1) {

		}

		@Override
		public void onRefresh(List<AdvInfo> arg0, String[] arg1) {
			if (ads_layout != null && ads_layout.getVisibility() != View.VISIBLE) {
				ads_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onCloseAfterWaitShow() {

		}

		@Override
		public void onAfterAdClick(AdvInfo arg0,String[] arg1) {

		}

		@Override
		public void onClickAdClose(List<AdvInfo> arg0, String[] arg1) {
			if (ads_layout != null) {
				ads_layout.setVisibility(View.GONE);
				adView.onDestroy();
			}
		}
	}

	/**
	 * Inflates main_layer from the chosen theme and binds every view the screen uses. A theme
	 * whose package lacks main_layer falls back to the saved default; resource ids come from R for
	 * the default theme and from ThemeManager otherwise, so the same code drives both. It ends by
	 * building the popup, sized to the screen height minus the status bar.
	 */
	public void loadTheme(LayoutInflater inflater, boolean setFactory){
		Global.changeThemeSkinValueIfNoExist(this);

		//如果主题不存在
		if(!Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")
				&&!Global.strCurrentThemeSkin.equals("")
				&&ThemeManager.getInstance(this).getRLayoutId("main_layer",Global.strCurrentThemeSkin)==0)
		{
			Global.strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
			Global.saveStringSetting(this, "strCurrentThemeSkin", Global.strCurrentThemeSkin);
			inflater = LayoutInflater.from(this);//重新设置默认LayoutInflater
		}

    	int main_layerId;
        int layer_video_maskId;
    	int weatherview_day_nightId;
    	int roll_textId;
        int weatherview_more_less_moreId;
        int weatherview_forecastId;
        int layer_splash_maskId;
        int bottom_to_upId;
        int to_upId;
        int application_versionId;
        int layer_nav_indicatorId;
        int roll_viewId;
        int weatherview_day_night_groupId;
        int weatherview_more_less_lessId;
        int layer_add_city_tipId;
        int to_bottomId;
        int to_downId;
        int theme_layer_topId;
    	// Default theme ids come straight from R; theme_layer_topId 0 means no top layer.
    	if(Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")
    			||Global.strCurrentThemeSkin.equals(""))
    	{
    		//自带背景
        	city_groupId = R.id.city_group;
    		wwwrss_day_bgId = R.drawable.wwwrss_day_bg;
    	    wwwrss_night_bgId = R.drawable.wwwrss_night_bg;
        	main_layerId = R.layout.main_layer;
        	layer_video_maskId = R.id.layer_video_mask;
        	weatherview_day_nightId = R.id.weatherview_day_night;
        	roll_textId = R.id.roll_text;
        	weatherview_more_less_moreId = R.id.weatherview_more_less_more;
        	weatherview_forecastId = R.id.weatherview_forecast;
        	layer_splash_maskId = R.id.layer_splash_mask;
        	bottom_to_upId = R.anim.bottom_to_up;
        	to_upId = R.anim.to_up;
        	application_versionId = R.id.application_version;
        	layer_nav_indicatorId = R.id.layer_nav_indicator;
            roll_viewId = R.id.roll_view;
            weatherview_day_night_groupId = R.id.weatherview_day_night_group;
            weatherview_more_less_lessId = R.id.weatherview_more_less_less;
            layer_add_city_tipId = R.id.layer_add_city_tip;
            to_bottomId = R.anim.to_bottom;
            to_downId = R.anim.to_down;
            theme_layer_topId=0;
    	}
    	else
    	{
    		
            // Other themes resolve each id by name inside the theme package.
            city_groupId = ThemeManager.getInstance(this).getRViewId("city_group",Global.strCurrentThemeSkin);
            wwwrss_day_bgId = ThemeManager.getInstance(this).getRdrawableId("wwwrss_day_bg",Global.strCurrentThemeSkin);
            wwwrss_night_bgId = ThemeManager.getInstance(this).getRdrawableId("wwwrss_night_bg",Global.strCurrentThemeSkin);
    		main_layerId = ThemeManager.getInstance(this).getRLayoutId("main_layer",Global.strCurrentThemeSkin);
            layer_splash_maskId = ThemeManager.getInstance(this).getRViewId("layer_splash_mask",Global.strCurrentThemeSkin);
            layer_video_maskId = ThemeManager.getInstance(this).getRViewId("layer_video_mask",Global.strCurrentThemeSkin);
            layer_nav_indicatorId = ThemeManager.getInstance(this).getRViewId("layer_nav_indicator",Global.strCurrentThemeSkin);
            theme_layer_topId = ThemeManager.getInstance(this).getRViewId("theme_layer_top",Global.strCurrentThemeSkin);
            application_versionId = ThemeManager.getInstance(this).getRViewId("application_version",Global.strCurrentThemeSkin);
            weatherview_day_nightId = ThemeManager.getInstance(this).getRViewId("weatherview_day_night",Global.strCurrentThemeSkin);
            roll_viewId = ThemeManager.getInstance(this).getRViewId("roll_view",Global.strCurrentThemeSkin);
            roll_textId = ThemeManager.getInstance(this).getRViewId("roll_text",Global.strCurrentThemeSkin);
            weatherview_day_night_groupId = ThemeManager.getInstance(this).getRViewId("weatherview_day_night_group",Global.strCurrentThemeSkin);
            weatherview_more_less_moreId = ThemeManager.getInstance(this).getRViewId("weatherview_more_less_more",Global.strCurrentThemeSkin);
            weatherview_more_less_lessId = ThemeManager.getInstance(this).getRViewId("weatherview_more_less_less",Global.strCurrentThemeSkin);
            weatherview_forecastId = ThemeManager.getInstance(this).getRViewId("weatherview_forecast",Global.strCurrentThemeSkin);
    		layer_add_city_tipId = ThemeManager.getInstance(this).getRViewId("layer_add_city_tip",Global.strCurrentThemeSkin);
            to_bottomId = ThemeManager.getInstance(this).getRAnimId("to_bottom",Global.strCurrentThemeSkin);
            bottom_to_upId = ThemeManager.getInstance(this).getRAnimId("bottom_to_up",Global.strCurrentThemeSkin);
            to_downId = ThemeManager.getInstance(this).getRAnimId("to_down",Global.strCurrentThemeSkin);
            to_upId = ThemeManager.getInstance(this).getRAnimId("to_up",Global.strCurrentThemeSkin);
    	}
    	
    	// An inflater accepts a factory only once, so one is set only when none exists. The
    	// factory builds the custom views with this activity as context and returns null for other
    	// tags so the inflater builds them as usual.
    	if(inflater.getFactory() == null)
    	{
    		inflater.setFactory(new LayoutInflater.Factory(){
    			
    			@Override
    			public View onCreateView(String name, Context context, AttributeSet attrs) {
    				View view = null;
    				if (name.equalsIgnoreCase("com.pellanex.goweather.ui.NavIndicator")) {
    					view = new NavIndicator(WeatherApp.this, attrs);
        			} else if (name.equalsIgnoreCase("com.pellanex.goweather.ui.ScrollGroup")) {
        				view = new ScrollGroup(WeatherApp.this, attrs);
        			} else if (name.equalsIgnoreCase("com.pellanex.goweather.ui.SlidingSwitch")) {
        				view = new SlidingSwitch(WeatherApp.this, attrs);
        			} else if (name.equalsIgnoreCase("com.pellanex.goweather.ui.WeatherForecast")) {
        				view = new WeatherForecast(WeatherApp.this, attrs);
        			} else if (name.equalsIgnoreCase("com.pellanex.goweather.ui.AdFoldingView")) {
    					view = new AdFoldingView(WeatherApp.this, attrs);
    				} else if(name.equalsIgnoreCase("com.pellanex.goweather.ui.CurveView")){
						// These three chart views are built with the inflation context instead.
						view = new CurveView(context,attrs);
					} else if(name.equalsIgnoreCase("com.pellanex.goweather.ui.HourView")){
                        view = new HourView(context,attrs);
                    }else if(name.equalsIgnoreCase("com.pellanex.goweather.ui.HourTitleView")){
                        view = new HourTitleView(context,attrs);
                    }
    				return view;
    			}
    			
    		});
    	}
    	final View contentView = inflater.inflate(main_layerId, null);
		// The recommendation card shows at most once per day and only when
		// GOLauncherUtil.isExistGoLauncher is false; today is stored first, so a later inflation
		// on the same day skips it.
		String curDate = dateSharedPreferences.getString("date", "");
		String nowDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Recommend GO Launcher at most once a day when it is not installed
		if(!nowDate.equals(curDate) && !GOLauncherUtil.isExistGoLauncher(this)){
			SharedPreferences.Editor editor = dateSharedPreferences.edit();
			editor.putString("date", nowDate);
            editor.commit();
            final View adsRecommend = LayoutInflater.from(this).inflate(R.layout.golauncher_recommend, null);
			if(adsRecommend != null){
				ImageView closeButton = (ImageView) adsRecommend.findViewById(R.id.btn_close);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close hides only the card.
						adsRecommend.setVisibility(View.GONE);
					}
				});
				adsRecommend.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the card starts the download through GOLauncherUtil and hides
						// it.
						GOLauncherUtil.downGoLauncher(WeatherApp.this);
						adsRecommend.setVisibility(View.GONE);
					}
				});
				
				View adsLayout = contentView.findViewById(R.id.ads_layout);
				if (adsLayout != null && adsLayout instanceof RelativeLayout) {
					ads_layout = (RelativeLayout) adsLayout;
					ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					ads_layout.addView(adsRecommend, linearParams);
				}
				adsLayout.setVisibility(View.VISIBLE);
			}
		} else if (Global.isChineseLocale(this) && isShowBannerAds) {
			View adsLayout = contentView.findViewById(R.id.ads_layout);
    		if (adsLayout != null && adsLayout instanceof RelativeLayout) {
				ads_layout = (RelativeLayout) adsLayout;
				adView = new GOWeatherAdView(this);
				adView.setListener(new GoWeatherAdListener());
				adView.setAppID("YOUR_ADV_APP_ID");
				adView.setViewPattern(ViewPattern.BottonClose);
				adView.init(this);
				// The banner is a fixed 80 px high.
				ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80);
				ads_layout.addView(adView, linearParams);
			}
	 	}
    	
        splash = contentView.findViewById(layer_splash_maskId);
        video_mask = (ImageView)contentView.findViewById(layer_video_maskId);
        nav_indicator = (NavIndicator) contentView.findViewById(layer_nav_indicatorId);
        day_night_switch = (SlidingSwitch) contentView.findViewById(weatherview_day_nightId);
        if(!Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")
    			&&!Global.strCurrentThemeSkin.equals("")){
    		// A theme may supply its own day/night background; the default theme uses the built-in
    		// one.
    		if(ThemeManager.getInstance(this).getRdrawableId("day_night_bg", Global.strCurrentThemeSkin)!=0){
    			day_night_switch.setBackgroundDrawable(ThemeManager.getInstance(this).getRDrawable("day_night_bg", Global.strCurrentThemeSkin));
    		}
    	}else{
    		day_night_switch.setBackgroundResource(R.drawable.day_night_bg);
    	}
        
        // Status bar assumed to be 26 dp; at density 1.5 that is 39 px. main_layer is that much
        // shorter than the screen and sits right below it.
        statusBarHeight = (int)(26 * mDensity); // 加上状态栏高度
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        main_layer = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight-statusBarHeight);
        
        try {
        	// The default theme passes id 0, which finds no view.
        	topView = contentView.findViewById(theme_layer_topId);
        } catch (Exception e) {
			
		}
        versionText = (TextView) contentView.findViewById(application_versionId);
        Global.getAppVersion(this);
        versionText.setText(this.getString(R.string.version, Global.strAppVersion));
        
        rollView = contentView.findViewById(roll_viewId);
        // Themes without the rolling view skip the notice setup.
        if (rollView != null) {
        	rollText = ((ViewFlipper)rollView.findViewById(roll_textId));
        	rollText.setOnClickListener(this);
        	final Animation out = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        	Animation in = AnimationUtils.loadAnimation(this, R.anim.top_in);
    		// Paint used only to measure notice width at 21 px.
    		final Paint mPaint = new Paint();
    		mPaint.setTextSize(21);
    		in.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					TextView text = (TextView) rollText.getCurrentView();
	        		// Each time the first notice (tag 0) slides in counts as one show.
	        		if (aoYunInfos.size() != 0 && text != null) {
						text.setSelected(false);
						int tag = -1;
						try {
							tag = (Integer) text.getTag();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (tag == 0) {
							showCount++;
						}
					}
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					TextView text = (TextView)rollText.getCurrentView();
	        		text.setSelected(true);
	        		float textWidth;
	        		long executeTime = 3000L;
	        		
	        		textWidth = mPaint.measureText(text.getText().toString());
	        		// Longer texts stay on screen longer so they can scroll fully
	        		if (textWidth > screenWidth) {
						executeTime = (long) (((textWidth - screenWidth)/30.0f)*1000 + 1000);
					}
	        		if (executeTime < 3000L) {
						executeTime = 3000L;
					}
	        		
                	mSwitchHandler.removeMessages(0);
                	mSwitchHandler.sendEmptyMessageDelayed(0, executeTime);
				}
			});
    		rollText.setOutAnimation(out);
    		rollText.setInAnimation(in);
    		
		}
        
		// The day/night switch is shown only when some extra video set is installed and the chosen
		// background is one of them rather than empty or the default.
		if(Global.isNightVideoExist(this)|Global.isHDVideoExist(this)|Global.isRemasteredVideoExist(this)) {
			if(Global.strCurrentBackground==null||Global.strCurrentBackground.equals("")|Global.isUseDefaultVideo(this)){
				View v = main_layer.getContentView().findViewById(weatherview_day_night_groupId);
				v.setVisibility(View.INVISIBLE);
				v.setEnabled(true);
				day_night_switch.setVisibility(View.INVISIBLE);
			} else {
				View v = main_layer.getContentView().findViewById(weatherview_day_night_groupId);
				v.setVisibility(View.VISIBLE);
				v.setEnabled(true);
				day_night_switch.setEventListener(this);
			}
        }
        else {
        	View v = main_layer.getContentView().findViewById(weatherview_day_night_groupId);
			v.setVisibility(View.INVISIBLE);
			v.setEnabled(true);
			day_night_switch.setVisibility(View.INVISIBLE);
        }
    	
        more_less_more = (TextView) contentView.findViewById(weatherview_more_less_moreId);
        more_less_more.setOnClickListener(this);
        // The tag of more_less_more holds the current mode: false collapsed, true expanded.
        more_less_more.setTag(new Boolean(false)); // 使用setTag来表示当前more/less模式
        more_less_less =(TextView) contentView.findViewById(weatherview_more_less_lessId);
        more_less_less.setOnClickListener(this);
        mEliteTextView = (TextView) contentView.findViewById(R.id.elite);
        if (mEliteTextView != null) mEliteTextView.setOnClickListener(this);
        if (mEliteTextView != null && Global.isChineseLocale(this) && isShowElite) {
        	int channelNumber = Util.getChannelNumber(this);
        	// Shown only for channel numbers 102 to 109.
        	if (channelNumber >= 102&& channelNumber <= 109) {
        		mEliteTextView.setVisibility(View.VISIBLE);
        	}
		}
        forecast_drawer = (WeatherForecast)contentView.findViewById(weatherview_forecastId);
        forecast_drawer.setEventListener(this);
        
        add_city_tip = (ImageView)contentView.findViewById(layer_add_city_tipId);
        // Reads the static background setting once the views exist.
        bUseStaticBg = Global.isSettingStaticBg();
        
        animBottom = AnimationUtils.loadAnimation(this, to_bottomId);
        animBottomToUp = AnimationUtils.loadAnimation(this, bottom_to_upId);
        toDown = AnimationUtils.loadAnimation(this, to_downId);
        toUp = AnimationUtils.loadAnimation(this, to_upId);
        
        toDown.setAnimationListener(this);
        animBottom.setAnimationListener(this);
        animBottomToUp.setAnimationListener(this);
    }

	/**
	 * Runs from surfaceCreated each time the screen comes back. It may ask for a new location,
	 * show the location prompt after the tutorial, finish turning my-location on after the
	 * settings screen, and replay the video once per return.
	 */
	void OnResumePrepare(){
    	// More than five ticks since pausing on the located city, with following on, sends a
    	// location request of type 10.
    	if(p_r_ToTime&&p_r_TimeNum>5&&Global.getMyLocationStatus(WeatherApp.this)&&Global.followMyLocation&&(Global.getCurCityIdx() == 0 || curCity != null && curCity.isMyLocationCity())){
			hActionDelay.sendEmptyMessage(17);
			p_r_TimeNum = 0;
			p_r_ToTime = false;
			Intent intent = new Intent("getMyLocationCityInfo");//定义Intent 
			intent.putExtra("request_type", "10");
			sendBroadcast(intent);
		}
    	// After the tutorial marks itself new, the location prompt is shown if my-location is off.
    	if(isWeatherLNew){
    		if(!Global.getMyLocationStatus(WeatherApp.this)){
				showLctnSetting();
    		}
    		isWeatherLNew = false;
    	}
    	// Back from the location settings: sources the system has off are disabled, my-location is
    	// switched on, and a Locating page is added at index 0 and selected.
    	if(gps_network_setting){
			showHideAddCityTip(false);//去掉添加城市的提示
			
			if(!Global.gpsIsEnabled(WeatherApp.this)){
				Global.useGPS = false;
				Global.saveBooleanSetting(WeatherApp.this, "useGPS", Global.useGPS);
			}
			if(!Global.networkIsEnabled(WeatherApp.this)){
				Global.useNetwork = false;
				Global.saveBooleanSetting(WeatherApp.this, "useNetwork", Global.useNetwork);
			}
			Global.saveBooleanSetting(WeatherApp.this, "isOpeningMyLocation", true);
			Global.saveBooleanSetting(WeatherApp.this, "enableMyLocation", true);
			addLocationCityToCityGroup(Global.isChineseLocale(this)?"正在定位...":"Locating...", "", Global.isChineseLocale(this)?1:2);
			WeatherView wv = null;
			if(city_group != null && (wv = (WeatherView)city_group.getChildAt(0)) != null){
				wv.showGpsGif(true, true); // 显示GPS
			}
			setCurSel(0);
			if(rollView.getVisibility() == View.INVISIBLE&& shouldShow){
				rollView.setVisibility(View.VISIBLE);
				shouldShow = false;
			}
			// Then an analytics message and a location request of type 8 go out.
			hActionDelay.sendEmptyMessage(18);
			Intent intent = new Intent("getMyLocationCityInfo");//定义Intent
			intent.putExtra("request_type", "8");
			sendBroadcast(intent);
			// With no saved cities, notification, wallpaper and widget all follow the located
			// city, index 100.
			if(Global.getCityCount() <= 0){
				Global.setICurNotificationCity(this, 100);
				Global.setICurWallpaperCity(this, 100);
				Global.setICurWidgetCity(this, 100);
			}
		}
		gps_network_setting = false;
		// restart is false after onPause, so this runs once per return.
		if(!restart) {
			onReStartPrepare();
			restart = true;
		}
	}
	
	@Override
	protected void onResume() {
		isPause = false;
		// Takes the parked show count into memory; getAoYunCountFromLocal zeroes the stored value
		// so the shows are not counted twice.
		showCount = getAoYunCountFromLocal();
		// When the ad page is open, the slideshow restarts and the video stays paused beneath it.
		if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessage(0);
			if (player != null) {
				player.pause();
			}
		}
		super.onResume();
		Global.analyticsOnResume(this);
	}

	@Override
	protected void onPause() {
		isPause = true;
		// Adds the in-memory count back to preferences.
		saveAoYunCountToLocal(showCount);
		// Pausing on the located city with following on starts the relocation counter.
		if(Global.getMyLocationStatus(WeatherApp.this)&&Global.followMyLocation&&(Global.getCurCityIdx() == 0 || curCity != null && curCity.isMyLocationCity())){
			p_r_TimeNum = 0;
			p_r_ToTime = true;
		}
		super.onPause();
		Global.analyticsOnPause(this);
		// Lets the next OnResumePrepare replay the video, and stops the slideshow.
		restart = false;
		mHandler.removeMessages(0);
	}
 
    
    @Override
    protected void onDestroy() {
        // Stops the counters, unregisters the receiver and unbinds the service when they are
        // active, then releases the popup, database, player, night bitmaps and progress dialog.
        p_r_TimeNum = 0;
        p_r_ToTime=false;
        scroll_TimeNum = 0;
        scroll_ToTime=false;
        Global.appIsReady = false;
        try {
			if (batteryReceiver != null && isRegisted) {
				WeatherApp.this.unregisterReceiver(batteryReceiver);
			}
		} catch (Exception e) {
		}
        if (connection != null && isConnected) {
			WeatherApp.this.unbindService(connection);
			WeatherApp.service = null;
		}
        bChanged = false;
        Global.release(this);
        if (main_layer != null){
            try{
                main_layer.dismiss();
            } catch (Exception exception){ }
            main_layer = null;
        }
        if(database != null){
            database.close();
        }
        if (player != null) {
            player.release();
        }
        holder = null;
        if (iStaticNightBgLegend != null){
            for (int i = 0; i < iStaticNightBgLegend.length; i++)
                if (iStaticNightBgLegend[i] != null)
                    iStaticNightBgLegend[i].recycle();

            iStaticNightBgLegend = null;
        }
        showHideAddCityTip(false);
        Global.saveSetting(this);
        dismissProgressDlg();
        if(mDBAdapter != null){
        	mDBAdapter.close();
        }
        super.onDestroy();
    }

    //退出应用程序
    public void exitApp(){
    	// Tells other parts the app is closing, stops every city refresh and the notice polling,
    	// and saves pending shows; IS_FIRST_START true lets the next start run its launch refresh.
    	Intent intent = new Intent("weatherAppExit");
    	sendBroadcast(intent);
        p_r_TimeNum = 0;
        p_r_ToTime=false;
        scroll_TimeNum = 0;
        scroll_ToTime=false;
        Global.appIsReady = false;
        bExit = true;
        cancelAllRefresh();
        instance = null;
        isGetAoYun = false;

        if (showCount != 0) {
            saveAoYunCountToLocal(showCount);
            showCount = 0;
        }
        IS_FIRST_START = true;

        finish();
    }

    //到添加城市界面
    public void gotoAddCityScreen()
    {
        Intent intent = new Intent();
        intent.setClass(this, AddCityActivity.class);
        startActivity(intent);
    }

    public void gotoAddChinaCityScreen()
    {
        Intent intent = new Intent();
        intent.setClass(this, AddChinaCityActivity.class);
        startActivity(intent);
    }

    public void gotoEditCityScreen()
    {
        Intent intent = new Intent();
        intent.setClass(this, EditCityActivity.class);
        startActivity(intent);
    }

    public void gotoThemeSettingScreen()
    {
        Intent intent = new Intent(this, SettingThemeTabActivity.class);
        intent.setAction("com.pellanex.fromapp");
        startActivity(intent);
    } 

    private void gotoAboutScreen()
    {
        Intent intent = new Intent();
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);
    }

    public void gotoSettingScreen(){
        Intent intent = new Intent();
        intent.setClass(this, SettingActivity.class);
        startActivity(intent);
    }

    public void gotoFeedbackScreen()
    {
        // Clears the feedback button type before the feedback screen opens.
        Global.setButType(-1);
        Intent intent = new Intent();
        intent.setClass(this, FeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * Picks and loads the background clip for a weather type. iNextVideoIdx -1 decides day or
     * night from curCity's local time (always day with the default video), 0 forces day and 1
     * night. With bFadeInOut only the mask fades in and onAnimationEnd loads the clip; otherwise
     * it loads now. Clips come from an installed package's assets, the SD card or the private
     * directory, falling back to the built-in day asset.
     */
    public void playBgVideo(final int type, final int iNextVideoIdx, boolean bFadeInOut){
        Loger.d("Test", "playBgVideo type = " + type + ", idx = " + iNextVideoIdx + ", bFadeInOut = " + bFadeInOut);
        int idx = 0;
        AssetFileDescriptor afd = null; 
        String pakeageName = Global.strCurrentBackground;
        // The day/night switch is visible only when an extra video set is installed and chosen.
        if (Global.isUseVideoExist(WeatherApp.this)) {
            if ((Global.strCurrentBackground == null)
            // \u6CA1\u6709\u9009\u81EA\u5DF1\u7684\u89C6\u9891,  \u4E0D\u80FD\u5207\u6362\u661F\u66DC\u90E8\u5206
                    || (Global.strCurrentBackground.equals(""))
                    // \u9009\u81EA\u5DF1\u89C6\u9891\u65F6,  \u4E0D\u80FD\u5207\u6362\u661F\u66DC\u90E8\u5206
                    | (Global.isUseDefaultVideo(WeatherApp.this))) {

                // \u6253\u5F00\u5929\u6C14\u754C\u9762\u65F6, \u9690\u85CF\u81EA\u5DF1\u89C6\u9891\u9009\u9879
                if (main_layer != null) {
                    View root = main_layer.getContentView().findViewById(
                            R.id.weatherview_day_night_group);
                    root.setVisibility(View.INVISIBLE);
                    root.setEnabled(true);
                }
                day_night_switch.setVisibility(View.INVISIBLE);
            } else {
                // \u52A0\u9009\u89C6\u9891\u5207\u6362\u4E0B\u9762\u7684\u6309\u94AE(\u767D\u5929\u51FA\u65F6)
                day_night_switch.setVisibility(View.VISIBLE);
                day_night_switch.setEventListener(WeatherApp.this);
                
                if (main_layer != null) {
                    View root = main_layer.getContentView().findViewById(
                            R.id.weatherview_day_night_group);
                    root.setVisibility(View.VISIBLE);
                    root.setEnabled(true);
                }
            }

            // \u81EA\u52A8\u5207\u6362\u6309\u94AE,
            if (iNextVideoIdx == -1) {
            	
                // A valid city decides by its local time; without one the device time decides.
                if (curCity != null && curCity.isValid()) {
                    isDay = Util.isDayTime(curCity);
                    //\u9009\u81EA\u5DF1\u89C6\u9891\u65F6\u9ED8\u8BA4\u767D\u5929
                    if (Global.isUseDefaultVideo(WeatherApp.this)) {
                    	isDay = true;
                    }
                } else {                   
                    if (Global.isUseDefaultVideo(WeatherApp.this)) {
                    	isDay = true;
                    } else {
                        isDay = Util.isDayTime(null);
                    }
                }
                
                if (isDay) {
                    idx = 0; // 0 = \u767D\u5929
                } else {
                    idx = 1; // 1 = \u9ED1\u591C
                }

                if (day_night_switch != null) {
                	// Moves the switch to match, day when idx is 0.
                	day_night_switch.setSwitchMode(idx == 0, true, false);
                }
            } else {
                idx = iNextVideoIdx;
            }
            
        } else {
            // \u6CA1\u6709\u81EA\u5DF1\u7684\u89C6\u9891 \u4E0D\u80FD\u5207\u6362\u65F6>>\u53CC\u738B\u4E00\u6837\u9690\u85CF\u5939\u5177 idx=0\u767D\u5929
            // \u6253\u5F00\u5929\u6C14\u754C\u9762\u65F6, \u9690\u85CF\u81EA\u5DF1\u89C6\u9891\u9009\u9879
            if (main_layer != null) {
                View root = main_layer.getContentView().findViewById(R.id.weatherview_day_night_group);
                root.setVisibility(View.INVISIBLE);
                root.setEnabled(true);
            }

            day_night_switch.setVisibility(View.INVISIBLE);
            // With no extra video set only day clips play.
            idx = 0;
        }

        video_bg.setBackgroundColor(Color.TRANSPARENT);

        // Clamps the type into 0..5; 9 becomes 5 and -1 becomes 0.
        iNextVideoType = Math.max(0, Math.min(strVideoBgSrc.length - 1, type));
        this.iNextVideoIdx = idx;
 
        // With fading, only the mask starts here; the load happens once it covers the video.
        if (bFadeInOut) {
            startVideoMaskAnim(true);
        } else {
            // The HD package name switches on the HD file names.
            if(Global.strCurrentBackground.equals("com.pellanex.android.VideoResources")){
            	useHD = true;
			}else {
				useHD = false;
			}
            Loger.d("Test", "strCurrentBackground = " + Global.strCurrentBackground + ", iNextVideoType = " + iNextVideoType);
            String video_path = null;
            if(this.iNextVideoIdx == 0){ // 0 = \u767D\u5929
            	if (rollView.getVisibility() == View.VISIBLE) {
					rollView.setBackgroundResource(wwwrss_day_bgId);
				}
            	// Day source: an installed package or one of the two night packages reads from
            	// assets.
            	if ((Global.isApkExist(WeatherApp.this, pakeageName)) 
            			| (pakeageName.equals("com.pellanex.nightvideo")) 
            			| (pakeageName.equals("com.pellanex.iphonenightvideo"))) {
					// This app's own assets are used when the name lacks com.pellanex or is a
					// night package; otherwise the package's assets under video/.
					isUseIn = (pakeageName.indexOf("com.pellanex") < 0) 
					| (pakeageName.equals("com.pellanex.nightvideo")) 
					| (pakeageName.equals("com.pellanex.iphonenightvideo"));
					
					AssetManager manager = null;
					if (isUseIn) {
						manager = getAssets();
					} else {
						try {
							friendcontext = createPackageContext(
									pakeageName, Context.CONTEXT_IGNORE_SECURITY);
							manager = friendcontext.getAssets();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
					try {
						if (manager != null) {
							// Own assets without HD open rainy_day_01_1.3.mp4 for type 3; the HD
							// package opens video/rainy_day_01_1.3_hd.mp4 in its own assets.
							afd = (manager.openFd((isUseIn ? "" : "video/") + (useHD ? strHDVideoBgSrcInPhone[iNextVideoType] : strVideoBgSrcday[iNextVideoType])));
							afd.getFileDescriptor();
							Loger.d("Test", ">>>>>>>>>>>>>>>>>>>>>>>");
						} else {
							// Without an asset manager the built-in day clip is used.
							afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						}
					} catch (IOException e) {
						e.printStackTrace();
						try {
							// A failed open falls back to the built-in day clip.
							afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
							Loger.d("Test", "<<<<<<<<<<<<<<<<<<<<<<<<<<");
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
            	}else if(pakeageName.equals("com.pellanex.defaultVideosRemastered")){
            		video_path = Global.getSDCardDir()
            				+ strRemasteredDayVideoBgSrc[iNextVideoType];
            		if (!new File(video_path).exists()) {
            			video_path = Global.getPrivateDir(WeatherApp.this)
            					+ strRemasteredDayVideoBgSrcInPhone[iNextVideoType];
            		}
            		if (!new File(video_path).exists()) {
            			try {
            				afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
            				afd.getFileDescriptor();
            			} catch (Exception e) {
            				e.printStackTrace();
            			}
            		}
            	}else {
            		video_path = Global.getSDCardDir()
            				+ strHDVideoBgSrc[iNextVideoType];
            		if (!new File(video_path).exists()) {
            			video_path = Global.getPrivateDir(WeatherApp.this)
            					+ strHDVideoBgSrcInPhone[iNextVideoType];
            		}
            		if (!new File(video_path).exists()) {
            			try {
            				afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
            				afd.getFileDescriptor();
            			} catch (Exception e) {
            				e.printStackTrace();
            			}
            		}
            	}
			}else { // 1 = \u9ED1\u591C
				if (rollView.getVisibility() == View.VISIBLE) {
					rollView.setBackgroundResource(wwwrss_night_bgId);
				}
				// Night source: an installed package opens its night clip under video/; when
				// isUseIn holds, the day clip name is opened even at night.
				if (Global.isApkExist(WeatherApp.this, pakeageName)) {
					isUseIn = (pakeageName.indexOf("com.pellanex") < 0);
					AssetManager manager = null;

					if (isUseIn) {
						manager = getAssets();
						if (rollView.getVisibility() == View.VISIBLE) {
							rollView.setBackgroundResource(wwwrss_day_bgId);
						}
					} else {
						try {
							friendcontext = createPackageContext(
									pakeageName, Context.CONTEXT_IGNORE_SECURITY);
							manager = friendcontext.getAssets();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
					try {
						if (manager != null) {					
							manager.list("");
							// For type 1 in a package without HD this opens
							// video/cloudy_night_01_1.3.mp4.
							afd = (manager.openFd((isUseIn ? strVideoBgSrcday[iNextVideoType] : ("video/" + (useHD ? strHDNightVideoBgSrcInPhone[iNextVideoType] : strNightVideoBgSrcInPhone[iNextVideoType])))));
							afd.getFileDescriptor();
						} else {
							afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						}

					} catch (IOException e) {
						try {
							afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				} else {
					// Without an installed package the night files come from the night, HD or
					// remastered set, SD card first, private directory second, built-in day asset
					// last.
					if(Global.strCurrentBackground.equals("com.pellanex.nightvideo")){
						useNight = true;
					}else {
						useNight = false;
					}
					if (useNight) {
						video_path = Global.getSDCardDir()
								+ strNightVideoBgSrc[iNextVideoType];
						if (!new File(video_path).exists()) {
							video_path = Global.getPrivateDir(WeatherApp.this)
									+ strNightVideoBgSrcInPhone[iNextVideoType];
						}
						if (!new File(video_path).exists()) {
							try {
								afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
								afd.getFileDescriptor();
							} catch (Exception e) {
							}
						}
					} else if(useHD) {
						video_path = Global.getSDCardDir()
								+ strHDNightVideoBgSrc[iNextVideoType];
						if (!new File(video_path).exists()) {
							video_path = Global.getPrivateDir(WeatherApp.this)
							+ strHDNightVideoBgSrcInPhone[iNextVideoType];
						}
						if (!new File(video_path).exists()) {
							try {
								afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
								afd.getFileDescriptor();
							} catch (Exception e) {
							}
						}
					}else {
						video_path = Global.getSDCardDir()
								+ strRemasteredNightVideoBgSrc[iNextVideoType];
						if (!new File(video_path).exists()) {
							video_path = Global.getPrivateDir(WeatherApp.this)
							+ strRemasteredNightVideoBgSrcInPhone[iNextVideoType];
						}
						if (!new File(video_path).exists()) {
							try {
								afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
								afd.getFileDescriptor();
							} catch (Exception e) {
							}
						}
					}
				}
				
			}
            
            Loger.d("Test", "video_path = " + video_path);
            
            bUseStaticBg = Global.isSettingStaticBg();
            log("onAnimationEndbUseStaticBg = " + bUseStaticBg);
            isScroll = false;
            // Plays when the static background is off and the clip is day, has no file path or has
            // an existing file; otherwise the static image shows and the mask fades out.
            if (!bUseStaticBg && (this.iNextVideoIdx == 0 || video_path == null || Util.isFileExist(video_path))) {
                try {
                	boolean isExit = Global.isApkExist(WeatherApp.this, pakeageName);
					if
					((Global.isUseNightVideo(WeatherApp.this) && this.iNextVideoIdx == 0)
							| isExit) {
						Loger.d("Test", "resetAndPlayVideo(afd) >>>>>>>>>>>>>>>>>>>>>>>>");
						resetAndPlayVideo(afd);
						afd.close();
					} else {
						Loger.d("Test", "resetAndPlayVideo(video_path) >>>>>>>>>>>>>>>>>>>>>>>>>>>");
						resetAndPlayVideo(video_path);
					}
				} catch (Exception e) {
					e.printStackTrace();
					startVideoMaskAnim(false);
				}
            } else {
                // Static image for the type: day, the default video or no video set use the
                // built-in drawable, otherwise the night bitmap.
                showHideStaticBg(true, iNextVideoType, this.iNextVideoIdx == 0);

                startVideoMaskAnim(false);
            }

            // Text colors follow the new type and day/night index.
            resetNowColorTheme();

            if (rollText.getVisibility() == View.VISIBLE) {
                rollText.setSelected(true);
            }
        }
    }

    public void cancelPendingVideo(){
        // Drops a pending delayed replay (message 2).
        hActionDelay.removeMessages(2);
    }

    public boolean isStaticBg()
    {
        return bUseStaticBg;
    }

    /**
     * Called with a city's new data: updates the drawer, shows the more label when the data
     * allows, and plays the matching clip, without fade when the mask already covers the video and
     * no fade is asked for.
     */
    public void onCommonUIWeatherUpdated(City city, boolean bFade) {
        if (city != null && city.getNow() != null) {      
            if (forecast_drawer != null) {
                forecast_drawer.updateContent(city);
            }
            
            View more_less = (isShowMore()) ? 
                    more_less_less : more_less_more;
            boolean bToMore = (more_less.getVisibility() != View.VISIBLE);
            // city type 7: located city
            boolean bCanExpand = (city != null && ((city.getCityType() != 7)
                    || (!city.getNow().getDesp().equals("n/a"))
                    && (!city.getNow().getZiwaixian().equals("--")) && 
                    (!city.getNow().getZiwaixian().equals("n/a"))));
            if (bToMore & bCanExpand) {
                showHideMoreLess(more_less, true, true);
            }

            int iType = -1;
            // A type 7 city without a description takes its type from the first forecast.
            if (city != null && city.getForecastInfoCount() > 0
                    && city.getCityType() == 7
                    && city.getNow().getDesp().equals("n/a")) {
                iType = city.getForecastInfo(0).getType();
            } else if (city != null && city.getNow() != null) {
                iType = city.getNow().getType();
            }

            if (video_mask.getVisibility() == View.VISIBLE && !bFade) {
                playBgVideo(iType, -1, false);
            } else {
                playBgVideo(iType, -1, true);
            }
        }
    }

    public void onCommonUIStartLoading() {
        // Loading collapses an expanded drawer.
        if (forecast_drawer != null && forecast_drawer.getLayoutMode() == 2) {
            forecast_drawer.setLayoutMode(1, true);
        }
    }

    @Override
    public void onRestart(){
        super.onRestart();
    }

    /**
     * Prepares the video after a return: when flagged, the type comes from the current city (the
     * first forecast for a type 7 city without description) and day/night goes back to automatic;
     * then, once started, the clip plays with a fade.
     */
    void onReStartPrepare(){
        int iNextType = -1;
        if (bResetVideoBgWhenRestart) {
            if (curCity != null && curCity.getCityType() 
                    == 7 && 
                    curCity.getNow().getDesp().equals("n/a")) {
                if (curCity.getForecastInfoCount() > 0) {
                    iNextType = curCity.getForecastInfo(0).getType();
                }
            } else if (curCity != null && curCity.getNow() != null) {
                iNextType = curCity.getNow().getType();
            } 
            if (iNextType >= 0) {
                iNextVideoType = iNextType;
            }
            iNextVideoIdx = -1;

            bResetVideoBgWhenRestart = false;
        }

        if (started) {
            playBgVideo(iNextVideoType, iNextVideoIdx, true);
        }

        restart = true;
    }

    public boolean isShowMore(){
        // Reads the mode from the tag; false before the label exists.
        return more_less_more != null ? ((Boolean)more_less_more.getTag()) 
                .booleanValue() : false;
    }

    /**
     * Starts and binds the notification service once, builds the menu, marks the app ready, reads
     * the start page from the intent and registers the receiver. Runs from surfaceCreated while
     * not started.
     */
    void onStartPrepare() {
        if (service == null) {
            service = new Intent(WeatherApp.this, StatusBarService.class);
            startService(service);

            try {
                Intent in = new Intent(IWeatherBinder.class.getName());
                in.setPackage(getPackageName()); // the service's action, within this app (implicit binds are refused)
                bindService(in, connection, BIND_AUTO_CREATE);
            } catch (Error error) {
            }
        }
        static_bg = (ImageView) findViewById(R.id.static_bg);
        toast1 = Toast.makeText(WeatherApp.this, "", Toast.LENGTH_SHORT);

        cMM = new ContextMenuManager(WeatherApp.this,
                WeatherApp.this);
        showGif = true;
        // 设置全局数据准备好了
        Global.appIsReady = true;
        started = false;
        sendBroadcast(new Intent("pauseToResume"));
        try {
            // The intent action may carry a page number, so action 2 selects page 2; a non-numeric
            // or out-of-range value selects page 0.
            cur_city = Integer.parseInt(getIntent().getAction());
        } catch (Exception e) {
            cur_city = 0;
        }
        int count = Global.getMyLocationStatus(WeatherApp.this) ? Global
                .getCityCount() + 1 : Global.getCityCount();
        if (cur_city >= count || cur_city < 0) {
            cur_city = 0;
        }
        hActionDelay.sendEmptyMessage(23);
        // Later decodes with mOptions may be purged and scaled.
        mOptions.inPurgeable = true;
        mOptions.inScaled = true;

        lastScreen = 0;

        Intent start = getIntent();
        String action = start.getAction();
        if (action != null && action.equals("com.pellanex.xbrowser.weather")) {
            bStartFromGoBrowser = true;
        }

        // Also stores the current version code for the next start.
        isFirst = isFirstRun();

        // Actions delivered to batteryReceiver while the screen lives.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("com.pellanex.goweather.opennotification");

        // 摄氏华氏切换
        filter.addAction("com.pellanex.goweather.unitdegreemark");
        filter.addAction("com.pellanex.goweather.closenotification");
        filter.addAction("com.pellanex.goweather.updatedweather");
        // 没有网络连接
        filter.addAction("com.pellanex.goweather.nonetwork");
        // 一般异常
        filter.addAction("com.pellanex.goweather.generalerror");
        filter.addAction("com.pellanex.goweather.noneedupdate");
        filter.addAction("com.pellanex.goweather.forceexit");
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction("com.pellanex.TIMETICK");
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("com.pellanex.goweather.notificationdefcity");
        filter.addAction("com.pellanex.goweather.lanchange");
        filter.addAction("com.pellanex.weather.themechanged");
        filter.addAction("myLocationCityInfoIsChanged");
        filter.addAction("addViewForMyLocation");
        filter.addAction("removeViewForMyLocation");
        filter.addAction("showToAddCityActS");
        filter.addAction("showToAddCityActD");
        filter.addAction("showSelectCityAlertDialog");
        filter.addAction("closeTheAlertDialog");
        filter.addAction("showTheMyLocationGpsGif");
        filter.addAction("com.pellanex.goweather.ACTION_SWITCH_LOCATION_WAY");
        filter.addAction("myLocationCityInfoIsNotChangedAndThreadOver");
        filter.addAction("com.pellanex.goweather.ACTION_SWITCH_LOCATION_WAY");
        // Registered here and unregistered in onDestroy.
        registerReceiver(batteryReceiver, filter);
        isRegisted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is released whenever the screen is hidden and created again on the next load.
        if (player != null) {
            player.release();
            player = null;
        }
        // Broadcasts the current city index so other parts can follow it.
        if (Global.getCurCityIdx() >= 0) {
            Intent in = new Intent("com.pellanex.weather.update");
            in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            in.putExtra("CIYT_INDEX", Global.getCurCityIdx());
            sendBroadcast(in);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Coming back through a new intent: reopens the last recorded screen, otherwise refreshes
        // selection, theme, an added city, settings and the video.
        sendBroadcast(new Intent("pauseToResume"));
        if (Global.getMyLocationStatus(this)) {
            showHideAddCityTip(false);
        }
        switch (lastScreen) {
        case 1:
            startActivity(new Intent(this, AddCityActivity.class));
            break;
        case 2:
            startActivity(new Intent(this, PopularcityActivity.class));
            break;
        case 3:
            startActivity(new Intent(this, BrowseCityActivity.class));
            break;
        case 4:
            startActivity(new Intent(this, AddChinaCityActivity.class));
            break;
        case 5:
            startActivity(new Intent(this, EditCityActivity.class));
            break;
        case 6:
            startActivity(new Intent(this, SettingActivity.class));
            break;
        case 7:
            startActivity(new Intent(this, AboutActivity.class));
            break;
        case 8:
            startActivity(new Intent(this, WeatherL.class));
            break;
        case 9:
            startActivity(new Intent(this, FeedbackActivity.class));
            break;
        case 10:
            startActivity(new Intent(this, SelectBugActivity.class));
            break;
        case 11:
            startActivity(new Intent(this, NewsActivity.class));
            break;
        case 12:
            gotoThemeSettingScreen();
            break;
        default:
            if (rollText.getVisibility() == View.VISIBLE) {
                rollText.setSelected(true);
            }
            Global.changeValueIfNoExist(this);
            // Reloads the list when Global holds none.
            if (Global.getCityCount() == 0) {
                Global.loadCityList(this);
            }
            // A numeric action selects that page, clamped the same way as in onStartPrepare.
            if (intent.getAction() != null) {
                try {
                    cur_city = Integer.parseInt(intent.getAction());
                } catch (Exception e) {
                    cur_city = 0;
                }
                int len = Global.getMyLocationStatus(this) ? Global
                        .getCityCount() + 1 : Global.getCityCount();
                if (cur_city >= len || cur_city < 0) {
                    cur_city = 0;
                }
                setCurSel(cur_city);
            }

            isScroll = true;
            Loger.d("Test", "bThemeChanged = " + bThemeChanged);
            // Theme changed elsewhere: the popup is dropped and rebuilt with the new theme, then
            // all pages are rebuilt from page 0.
            if (bThemeChanged) {
                if (main_layer != null) {
                    try {
                        main_layer.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    main_layer = null;
                }
                if (!bEditChanged) {
                    showGif = true;
                }
                bEditChanged = false;
                LayoutInflater inflater = null;
                if (!Global.strCurrentThemeSkin
                        .equals("com.pellanex.goweather.defaulttheme")
                        && !Global.strCurrentThemeSkin.equals("")) {
                    ThemeManager.getInstance(this).resetThemePackage(this,
                            Global.strCurrentThemeSkin);
                    if (ThemeManager.getInstance(this).getThemeContext() != null) {
                        inflater = LayoutInflater
                                .from(ThemeManager.getInstance(this)
                                        .getThemeContext());
                    } else {
                        Global.strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
                        inflater = LayoutInflater.from(this);
                    }
                } else {
                    inflater = LayoutInflater.from(this);
                }
                loadTheme(inflater, false);
                city_group = (ScrollGroup) main_layer.getContentView()
                        .findViewById(city_groupId);
                city_group.setEventListener(this);
                cur_city = 0;
                prepareAndShowWeather(false);
                bThemeChanged = false;
            }

            String action = intent.getStringExtra("ACTION");
            Loger.d("Test", "onnewIntent action = " + action);
            if (action != null) {
                if ("ACT_ADD".equalsIgnoreCase(action)) {
                    // At most 10 saved cities; beyond that an alert shows instead.
                    if (Global.getCityCount() < 10) {
                        bOn = false;
                        String cityname = intent.getStringExtra("CITYNAME");
                        String citycode = intent.getStringExtra("CITYCODE");
                        int type = intent.getIntExtra("CITYTYPE", 2);
                        boolean first_add;
                        if (Global.getCityCount() == 0) {
                            first_add = true;
                        } else {
                            first_add = false;
                        }
                        if (cityname != null && citycode != null) {
                            bfirstcity = false;
                            addCityToCityGroup(cityname, citycode, type);
                            showHideAddCityTip(false);
                            // For the first added city a thread waits 1 s, makes it (or the
                            // located city, index 100) the wallpaper, notification and widget
                            // city, waits another 1 s and tells those parts to refresh.
                            final boolean first_city = first_add;
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        if (first_city) {
                                            Thread.sleep(1000);
                                            String strfilename = Global.getPrivateDir(WeatherApp.this)
                                                    + Global.getLctFileNameStr(WeatherApp.this) + ".dat";
                                            int index = Global.getMyLocationStatus(WeatherApp.this) ? 100 : 0;
                                            Global.setICurWallpaperCity(WeatherApp.this, index);
                                            Global.setICurNotificationCity(WeatherApp.this, index);
                                            Global.setICurWidgetCity(WeatherApp.this, index);
                                            Thread.sleep(1000);
                                            Intent intent = new Intent(
                                                    "com.pellanex.weather.textpositionchanged");
                                            sendBroadcast(intent);
                                            Intent intent1 = new Intent(
                                                    "com.pellanex.goweather.notificationdefcity");
                                            sendBroadcast(intent1);
                                            Intent intent2 = new Intent(
                                                    "com.pellanex.goweather.widgetdefcity");
                                            sendBroadcast(intent2);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            };
                            thread.start();

                        }
                        // Outside the Chinese locale the first city also shows the temperature
                        // unit hint for 6 s.
                        if (first_add && !Global.isChineseLocale(this)) {
                            Util.showInfo(
                                    this,
                                    String.format(
                                            getString(R.string.temperature_unit_hint),
                                            Global.strSettingDegreeMark), 0,
                                    6000);
                        }
                    } else {
                        int y = (int) getResources().getDimension(
                                R.dimen.addcity_info_toast_y);
                        Util.showInfo(
                                this,
                                String.format(getString(R.string.add_city_alert)),
                                y, 6000);
                    }
                }
                // Reapplies the more label and the video for curCity; a type 7 city without
                // description uses the first forecast type.
                if (curCity != null) {
                    if ((curCity.getCityType() == 7 && curCity
                            .getNow().getDesp().equals("n/a"))
                            || cur_weather_view == null) {
                        if (cur_weather_view != null) {
                            cur_weather_view
                                    .setNowContentMode(-1);
                        }
                        showHideMoreLess(
                                (isShowMore() ? more_less_less : more_less_more),
                                false, false);
                        playBgVideo(
                                curCity.getForecastInfoCount() > 0 ? curCity
                                        .getForecastInfo(0).getType() : 0, -1,
                                true);
                    } else {
                        cur_weather_view
                                .setNowContentMode(-1);
                        if (curCity.getCityType() != 7
                                | (!curCity.getNow().getZiwaixian()
                                        .equals("--") && !curCity.getNow()
                                        .getZiwaixian().equals("n/a"))) {
                            showHideMoreLess(
                                    (isShowMore() ? more_less_less
                                            : more_less_more), true, true);
                        } else {
                            showHideMoreLess(
                                    (isShowMore() ? more_less_less
                                            : more_less_more), false, false);
                        }
                        playBgVideo(curCity.getNow().getType(), -1, true);
                    }
                } else {
                    // No city: the default video forces day, otherwise day/night is automatic.
                    if (Global.isUseDefaultVideo(this)) {
                        playBgVideo(0, 0, true);
                    } else {
                        playBgVideo(0, -1, true);
                    }
                }
                // Settings changed: saved, the day/night switch reset, the static background
                // reapplied, degree symbols updated on every page, and a refresh run when one is
                // pending.
                if (bChanged) {
                    Global.saveSetting(this);
                    if (Global.isUseVideoExist(this)) {
                        if (Global.strCurrentBackground != null
                                && !Global.strCurrentBackground.equals("")
                                && !Global.isUseDefaultVideo(this)) {
                            View day_night_switch_group = main_layer
                                    .getContentView().findViewById(
                                            R.id.weatherview_day_night_group);
                            day_night_switch_group.setVisibility(View.VISIBLE);
                            day_night_switch_group.setEnabled(true);
                            day_night_switch.setEventListener(this);
                        } else {
                            View day_night_switch_group = main_layer
                                    .getContentView().findViewById(
                                            R.id.weatherview_day_night_group);
                            day_night_switch_group
                                    .setVisibility(View.INVISIBLE);
                            day_night_switch_group.setEnabled(true);
                            day_night_switch.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        View day_night_switch_group = main_layer
                                .getContentView().findViewById(
                                        R.id.weatherview_day_night_group);
                        day_night_switch_group.setVisibility(View.INVISIBLE);
                        day_night_switch_group.setEnabled(true);
                        day_night_switch.setVisibility(View.INVISIBLE);
                    }
                    bUseStaticBg = Global.isSettingStaticBg();
                    if (!bUseStaticBg) {
                        showHideStaticBg(false, 0, true);
                    }

                    if (city_group != null) {
                        for (int i = 0; i < city_group.getChildCount(); i++) {
                            WeatherView wv = (WeatherView) city_group
                                    .getChildAt(i);
                            wv.onUpdateDegreeSymbol();
                        }
                    }
                    if (Global.update) {
                        bClickUpdate = true;
                        Message msg = new Message();
                        msg.what = 4;
                        hActionDelay.sendMessage(msg);
                    }
                    bChanged = false;
                }
                Loger.d("Test", "weatherapp iNextVideoType = " + iNextVideoType
                        + ", iNextVideoIdx = " + iNextVideoIdx);
            }

            if (splash != null && splash.getVisibility() == View.VISIBLE) {
                splash.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * 右键菜单点击事件
     *
     * @param menuID
     *            菜单ID
     */
    @Override
    public boolean onContextClick(int menuID) {
        // Menu ids: 0 add city, 1 update, 2 edit, 3 share, 4 settings, 5 and 9 swap the menu, 6
        // about, 7 tutorial, 8 exit, 10 drawer, 11 feedback, 12 version check, 13 news, 14 ad data
        // request, 15 themes.
        switch (menuID) {
        case 0:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Add");
            fromApp = true;
            cMM.dismiss(1);
            // Loads cached cities before the add screen opens.
            Global.loadCachedCity(this);
            if (Global.isChineseLocale(this)) {
                gotoAddChinaCityScreen();
            } else {
                gotoAddCityScreen();
            }
            break;
        case 5:
            last = 1;
            cMM.StartAnim(toDown, 1);
            break;

        case 2:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Edit");
            cMM.dismiss(1);
            gotoEditCityScreen();
            break;

        case 1:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Update");
            cMM.dismiss(1);
            // A user refresh runs even while low battery paused auto update; update-all also
            // broadcasts the default city action.
            bClickUpdate = true;
            Message msg = new Message();
            msg.what = 4;
            hActionDelay.sendMessage(msg);
            if (Global.bSettingUpdateAll) {
                sendBroadcast(new Intent("com.pellanex.goweather.defcity"));
            }
            break;
        case 11:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Feedback");
            cMM.dismiss(1);
            gotoFeedbackScreen();
            break;
        case 4:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Settings");
            cMM.dismiss(1);
            gotoSettingScreen();
            break;

        case 10:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Details");
            cMM.dismiss(1);
            // Toggles the drawer between collapsed (1) and expanded (2).
            if (forecast_drawer != null) {
                if (forecast_drawer.getLayoutMode() != 2) {
                    forecast_drawer.setLayoutMode(
                            2, true);
                } else {
                    forecast_drawer
                            .setLayoutMode(
                                    1, true);
                }
            }
            break;
        case 3:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Share");
            cMM.dismiss(1);
            if (curCity != null) {
                String dir = getFilesDir().getAbsolutePath();
                if (dir.charAt(dir.length() - 1) != '/') {
                    dir += "/";
                }
                // Shares from the cached file when it holds valid data, otherwise from curCity as
                // it is.
                City c = City.deserialize(
                        dir + (curCity.isMyLocationCity() ? Global.getLctFileNameStr(this) : curCity.getCode()) + ".dat",
                        curCity.getCityType(),
                        this);
                if (null != c && curCity.isMyLocationCity()) {
                    c.setMyLocationCity(true);
                }
                if (null != c && c.isValid()) {
                    curCity = c;
                }
                boolean isok = Util.shareCityInfo(this, curCity);
                if (!isok) {
                    Util.showInfo(this,
                            R.string.share_city_fail);
                }
            }
            break;
        case 12:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Upgrade");
            cMM.dismiss(1);
            // Manual version check: shows progress and runs the check as type 0.
            isClickCheck = true;
            initProgressDlg(); // init dialog
            RegAndUpdateThread thread = new RegAndUpdateThread(0);
            thread.start();
            break;
        case 7:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Tutorial");
            startActivity(new Intent(this, WeatherL.class));
            cMM.dismiss(1);
            break;

        case 6:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "About");
            cMM.dismiss(1);
            gotoAboutScreen();
            break;
        case 8:
            cMM.dismiss(1);
            exitApp();
            started = false;
            break;

        case 9:
            last = 1;
            cMM.StartAnim(toDown, 1);
            break;

        case 14: {
            // Requests ad data with the fixed channel 102 and this app's version; failures are
            // only logged.
            AdHttpAdapter adAdapter = new AdHttpAdapter(this, null);
            try {
                adAdapter.getAdData(null, null, Global.getAppVersion(this),
                        null, "102", 0, null,
                        UpdateInfo.alnum,
                        UpdateInfo.imei);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cMM.dismiss(1);
            break;
        }
        case 13:
            startActivity(new Intent(this, NewsActivity.class));
            cMM.dismiss(1);

            break;
        case 15:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Theme");
            cMM.dismiss(1);
            gotoThemeSettingScreen();
            break;
        default:
            break;
        }
        // Always returns false.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows the custom menu once started, sliding up from the bottom; returning false keeps
        // the system menu closed.
        if (started) {
            try {
                cMM
                        .showContextAtPosition(WeatherApp.this,
                                ContextMenuItem.WEATHER_MORES, 0, 0, null,
                                null, WeatherApp.this);

                cMM.StartAnim(animBottomToUp,
                        1);
                last = 1;
            } catch (Exception e) {
            }

        }
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        Loger.d("Test", "surfaceChanged >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    }

    /**
     * Main start point. The first time, or after an exit, it prepares the service, receiver and
     * theme; every time it prepares the video, handles the return, shows main_layer and posts
     * message 1, which builds the pages when they are missing.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Loger.d("Test", "surfaceCreated >>>>>>>>>>>>>>>>>>>>>>");
        if (!started) {
            onStartPrepare();
            // Falls back to the last background, wallpaper, theme and widget skin when the current
            // one is gone.
            changeValueToLast();
            // main_layer may be gone after a theme rebuild or an earlier destroy, so it is rebuilt
            // first.
            if (main_layer == null || main_layer.getContentView() == null) {
                LayoutInflater inflater;
                if (!Global.strCurrentThemeSkin
                        .equals("com.pellanex.goweather.defaulttheme")
                        && !Global.strCurrentThemeSkin.equals("")
                        && Global.isApkExist(this,
                                Global.strCurrentThemeSkin)) {
                    ThemeManager.getInstance(this).resetThemePackage(this,
                            Global.strCurrentThemeSkin);
                    if (ThemeManager.getInstance(this).getThemeContext() != null) {
                        inflater = LayoutInflater
                                .from(ThemeManager.getInstance(this)
                                        .getThemeContext());
                    } else {
                        Global.strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
                        inflater = LayoutInflater.from(this);
                    }
                } else {
                    inflater = LayoutInflater.from(this);
                }
                loadTheme(inflater, true);
            }
        }
        onReStartPrepare();
        OnResumePrepare();
        try {
            // Showing can fail before the window is ready; one retry follows after 500 ms if the
            // popup is still hidden.
            main_layer.showAtLocation(app_view, Gravity.LEFT | Gravity.TOP, 0,
                    statusBarHeight);
        } catch (Exception e) {
            try {
                if (!main_layer.isShowing()) {
                    Thread.sleep(500);
                    main_layer.showAtLocation(app_view, Gravity.LEFT | Gravity.TOP, 0,
                            statusBarHeight);
                }
            } catch (Exception e1) {
            }
        }
        hActionDelay.removeMessages(1);
        Message msg = new Message();
        msg.what = 1;
        // Posted with no delay, but handled after this callback returns, once main_layer is
        // showing.
        hActionDelay.sendMessageDelayed(msg, 0);
    }

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		
		Loger.d("Test", "surfaceDestroyed >>>>>>>>>>>>>>>>>>>>>>>>>>>");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag1 = false;
		log("====onKeyDown=====" + started);
		if (started) {
			// Back key order: close an open ad page, exit without a menu, hide a shown menu,
			// collapse an expanded drawer and cancel its refresh, cancel a running refresh, and
			// only then exit. Returns true only when the ad page took the key.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mPageFlipView != null
						&& mPageFlipView.getVisibility() == View.VISIBLE) {
					if (!mAnimationFlag) {
						closeFlipPage();
					}
					flag1 = true;
				} else if (cMM == null) {
					started = false;
					exitApp();
				} else if (cMM.getDisplay()) {
					cMM.StartAnim(animBottom, last);
				} else if (forecast_drawer != null
						&& forecast_drawer.getLayoutMode() == 2) {
					forecast_drawer.setLayoutMode(1, true);
					if (curCity != null && !curCity.isCancelled())
						startStopCurCityRefresh(false);
				} else {
					log((new StringBuilder(
							"====(curCity != null && !curCity.isCancelled ()====="))
							.append(
									curCity == null || curCity.isCancelled() ? false
											: true).toString());
					if (curCity != null && !curCity.isCancelled()) {
						startStopCurCityRefresh(false);
					} else {
						started = false;
						exitApp();
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_MENU && cMM != null
					&& cMM.getDisplay()) {
				log((new StringBuilder("=============")).append(last).toString());
				cMM.StartAnim(animBottom, last);
			}
		}

		return flag1;
	}

	

	public boolean isStarted() {
		return started;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Loger.d("Test", "onVideoSizeChanged >>>>>>>>>>>>>>>>>>>>>>>>");
		// Sizes the surface buffer to the clip once both dimensions are known; zero sizes are
		// ignored.
		iVideoWidth = mp.getVideoWidth();
		iVideoHeight = mp.getVideoHeight();

		if (iVideoHeight > 0 && iVideoWidth > 0) {

			if (holder == null && video_bg != null) {
				holder = video_bg.getHolder();
			}

			if (holder != null) {
				holder.setFixedSize(iVideoWidth, iVideoHeight);
			}
		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Loger.d("Test", "onPrepared >>>>>>>>>>>>>>>>>>>>>>");
		// Clears the grey error background, fades the mask out and starts playback.
		video_bg.setBackgroundColor(0);
		this.startVideoMaskAnim(false);
		mp.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Loger.d("Test", "onError >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		if (mp == player) {
			// A failed clip shows grey behind the surface; returning true marks the error handled.
			video_bg.setBackgroundColor(0xFF606060);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Click handler for the add tip, the more/less labels, the extra entry, the rolling text,
		// the ad button and the share button.
		if (v == add_city_tip) {
			fromApp = true;
			if (Global.isChineseLocale(this))
				this.gotoAddChinaCityScreen();
			else
				this.gotoAddCityScreen();
		} else if (v == more_less_more || v == more_less_less) {

			// Flips the mode stored in the tag.
			boolean bCurShowMore = !((Boolean) more_less_more.getTag())
					.booleanValue();
			int curCityIdx = Global.getCurCityIdx();
			// Finds the list index of the shown city.
			if (curCity != null)
				curCityIdx = Global.findCityInList(curCity.getCode());
			log((new StringBuilder("=========onClick==========="))
					.append(curCityIdx).toString());

			if (bCurShowMore) {
				// 展开
				if (city_group != null && curCity != null)
					for (int i = 0; i < city_group.getChildCount(); i++) {
						((WeatherView) city_group.getChildAt(i))
								.showHideMoreInfo(bCurShowMore,
										curCity.isMyLocationCity() ? i == 0
												: i == (Global
														.getMyLocationStatus(this) ? curCityIdx + 1
														: curCityIdx));
					}

				more_less_more.setTag(new Boolean(bCurShowMore));
				// Both labels stay disabled until the next show.
				more_less_more.setEnabled(false);
				more_less_less.setEnabled(false);

				showHideMoreLess(v, false, true);
			} else {
				// 收起
				more_less_more.setTag(new Boolean(bCurShowMore));
				more_less_more.setEnabled(false);
				more_less_less.setEnabled(false);

				showHideMoreLess(v, false, true);
				if (city_group != null)
					for (int i = 0; i < city_group.getChildCount(); i++) {
						if (curCity == null) {
							// Without a curCity, the City of the computed page is used.
							curCity = ((WeatherView) city_group
									.getChildAt(Global
											.getMyLocationStatus(this) ? curCityIdx + 1
											: curCityIdx)).getCity();
						}
						((WeatherView) city_group.getChildAt(i))
								.showHideMoreInfo(bCurShowMore,
										curCity.isMyLocationCity() ? i == 0
												: i == (Global
														.getMyLocationStatus(this) ? curCityIdx + 1
														: curCityIdx));
					}
			}
		} else if(v.equals(mEliteTextView)){
			saveEliteClick();
			ExchangeViewManager eView = new ExchangeViewManager();
			eView.addView(this,null, 7,new String[]{});
		}else if (v == rollText) {
			// Tapping the notices hides them.
			rollView.setVisibility(View.INVISIBLE);
		} else if (v.equals(mButton)) {
			// Ignored while an animation runs; the flip page opens when the slide-out ends.
			if (mAnimationFlag) {
				return;
			}
			mButton.startAnimation(mBtnRightOut);
			
		}else if (v.getTag() != null && curCity != null) {// 分享天气
			String pFolder = getFilesDir().getAbsolutePath();
			if (pFolder.charAt(pFolder.length() - 1) != '/')
				pFolder = (new StringBuilder(String.valueOf(pFolder)))
						.append("/").toString();
			City cacheCity = City.deserialize(
					(new StringBuilder(String.valueOf(pFolder))). append(
							curCity.isMyLocationCity() ? Global.getLctFileNameStr(this) : curCity.getCode())
							.append(".dat").toString(), curCity.getCityType(), this);

			if (cacheCity != null && curCity.isMyLocationCity()) {
				cacheCity.setMyLocationCity(true);
			}
			if (cacheCity == null || !cacheCity.isValid()) {

			} else {
				curCity = cacheCity;
			}
			if (!Util.shareCityInfo(this, curCity))
				Util.showInfo(this, R.string.share_city_fail);
		}

	}

	/**
	 * Fade-in end loads the next clip with the same source rules as playBgVideo while the mask
	 * covers the swap. Fade-out end hides the mask, the hide animations of the more/less labels
	 * leave them invisible, and the menu swap and hide finish here.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		int new_video_type = -1;
		AssetFileDescriptor afd = null;

		if (animation == animVideoFadeIn) {
			startAgain = false;
			// Without a checked forecast item, the type is taken from the current city again.
			if (!bOn) {
				if (curCity != null) {
					if (curCity.getNow() != null) {

						if (curCity.getCityType() == 7
								&& curCity.getNow().getDesp().equals("n/a")) {
							if (curCity.getForecastInfoCount() > 0)
								new_video_type = curCity.getForecastInfo(0)
										.getType();
						} else {
							new_video_type = curCity.getNow().getType();
						}

					}
				}
				if (new_video_type >= 0)
					iNextVideoType = new_video_type;
			}

			String strPath = null;

			if (Global.strCurrentBackground
					.equals("com.pellanex.android.VideoResources")) {
				useHD = true;
			} else {
				useHD = false;
			}

			if (iNextVideoIdx == 0) { // 日间

				if (rollView.getVisibility() == View.VISIBLE) {
					rollView.setBackgroundResource(wwwrss_day_bgId);
				}

				// Day: an installed package or the night package reads from assets.
				if (Global.isApkExist(this, Global.strCurrentBackground)
						| Global.strCurrentBackground
								.equals("com.pellanex.nightvideo")) {
					// Own assets are used when the package name lacks "com.pellanex" or is the
					// night package; otherwise another package's assets are read through a package
					// context.
					this.isUseIn = Global.strCurrentBackground
							.indexOf("com.pellanex") < 0
							| Global.strCurrentBackground
									.equals("com.pellanex.nightvideo");
					AssetManager am = null;
					if (isUseIn) {
						am = getAssets();

					} else {
						try {
							friendcontext = createPackageContext(
									Global.strCurrentBackground,
									Context.CONTEXT_IGNORE_SECURITY);
							am = friendcontext.getAssets();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}

					try {
						if (am != null) {
							String s = "";
							if (!isUseIn) {
								s = "video/";
							}

							afd = am
									.openFd(s
											+ (useHD ? strHDVideoBgSrcInPhone[iNextVideoType]
													: strVideoBgSrcday[iNextVideoType]));
							afd.getFileDescriptor();
						} else {
							afd = getAssets().openFd(
									strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						}
					} catch (IOException e) {
						e.printStackTrace();
						try {
							afd = getAssets().openFd(
									strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} else if (Global.strCurrentBackground
						.equals("com.pellanex.defaultVideosRemastered")) {
					strPath = Global.getSDCardDir()
							+ strRemasteredDayVideoBgSrc[iNextVideoType];
					File bg = new File(strPath);
					if (!bg.exists()) {
						strPath = Global.getPrivateDir(this)
								+ strRemasteredDayVideoBgSrcInPhone[iNextVideoType];
					}
					bg = new File(strPath);
					if (!bg.exists()) {
						try {
							afd = getAssets().openFd(
									strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					strPath = Global.getSDCardDir()
							+ strHDVideoBgSrc[iNextVideoType];
					File bg = new File(strPath);
					if (!bg.exists()) {
						strPath = Global.getPrivateDir(this)
								+ strHDVideoBgSrcInPhone[iNextVideoType];
					}

					bg = new File(strPath);
					if (!bg.exists()) {
						try {
							afd = getAssets().openFd(
									strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {// 夜间

				if (rollView.getVisibility() == View.VISIBLE) {
					rollView.setBackgroundResource(wwwrss_night_bgId);
				}

				// Night: an installed package opens its night clip under video/; with isUseIn the
				// day clip name is opened.
				if (Global.isApkExist(this, Global.strCurrentBackground)) {
					isUseIn = (Global.strCurrentBackground
							.indexOf("com.pellanex") < 0);
					AssetManager am = null;
					if (isUseIn) {
						am = getAssets();
						if (rollView.getVisibility() == View.VISIBLE) {
							// The rolling text gets the day background here.
							rollText.setBackgroundResource(wwwrss_day_bgId);
						}
					} else {
						try {
							friendcontext = createPackageContext(
									Global.strCurrentBackground,
									Context.CONTEXT_IGNORE_SECURITY);
							am = friendcontext.getAssets();

						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();

						}

					}
					try {
						if (am != null) {
							am.list("");
							afd = am
									.openFd(isUseIn ? strVideoBgSrcday[iNextVideoType]
											: ("video/" + (useHD ? strHDNightVideoBgSrcInPhone[iNextVideoType]
													: strNightVideoBgSrcInPhone[iNextVideoType])));
							afd.getFileDescriptor();
						} else {
							afd = getAssets().openFd(
									strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						}
					} catch (IOException e) {
						e.printStackTrace();
						try {
							afd = getAssets().openFd(
									strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
					}
				} else {

					if (Global.strCurrentBackground
							.equals("com.pellanex.nightvideo")) {
						useNight = true;
					} else {
						useNight = false;
					}

					if (useNight) {
						strPath = Global.getSDCardDir()
								+ strNightVideoBgSrc[iNextVideoType];
						File bg = new File(strPath);
						if (!bg.exists()) {
							strPath = Global.getPrivateDir(this)
									+ strNightVideoBgSrcInPhone[iNextVideoType];
						}

						bg = new File(strPath);
						if (!bg.exists()) {
							try {
								afd = getAssets().openFd(
										strVideoBgSrcday[iNextVideoType]);
								afd.getFileDescriptor();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (useHD) {
						strPath = Global.getSDCardDir()
								+ strHDNightVideoBgSrc[iNextVideoType];
						File bg = new File(strPath);
						if (!bg.exists()) {
							strPath = Global.getPrivateDir(this)
									+ strHDNightVideoBgSrcInPhone[iNextVideoType];
						}

						bg = new File(strPath);
						if (!bg.exists()) {
							try {
								afd = getAssets().openFd(
										strVideoBgSrcday[iNextVideoType]);
								afd.getFileDescriptor();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						strPath = Global.getSDCardDir()
								+ strRemasteredNightVideoBgSrc[iNextVideoType];
						File bg = new File(strPath);
						if (!bg.exists()) {
							strPath = Global.getPrivateDir(this)
									+ strRemasteredNightVideoBgSrcInPhone[iNextVideoType];
						}

						bg = new File(strPath);
						if (!bg.exists()) {
							try {
								afd = getAssets().openFd(
										strVideoBgSrcday[iNextVideoType]);
								afd.getFileDescriptor();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			bUseStaticBg = Global.isSettingStaticBg();
			if (!startAgain) {
				isScroll = false;
				// The static setting, or a night file that is missing, shows the static image
				// instead of video.
				if (bUseStaticBg
						|| (iNextVideoIdx != 0 && strPath != null && !Util
								.isFileExist(strPath))) {// 如果选当前静态背景或者夜间少背景图片时，隐藏动态背景
					showHideStaticBg(true, iNextVideoType, iNextVideoIdx == 0);
					startVideoMaskAnim(false);
				} else {
					try {
						// Asset descriptors are used for the night video setting by day or for an
						// installed package; the descriptor is closed once the player has it.
						boolean useNight = Global.isUseNightVideo(this)
								& iNextVideoIdx == 0;

						boolean useVideo = Global
								.isApkExist(this, Global.strCurrentBackground);

						if (useNight | useVideo) {
							resetAndPlayVideo(afd);
							afd.close();

						} else {
							resetAndPlayVideo(strPath);
						}

					} catch (Exception e) {
						e.printStackTrace();
						startVideoMaskAnim(false);
					}
				}
				if (rollText.getVisibility() == View.VISIBLE) {
					rollText.setSelected(true);
				}
			} 

		} else if (animation == animVideoFadeOut) {
			
			// The mask is hidden only once it has fully faded out.
			video_mask.setVisibility(View.INVISIBLE);

		} else if (animation == more_less_more.getAnimation()) {
			
			more_less_more.setVisibility(View.INVISIBLE);

		} else if (animation == more_less_less.getAnimation()) {
			
			more_less_less.setVisibility(View.INVISIBLE);

		} else if (animation == toDown) {
			// Swaps the menu contents and slides the menu back up.
			cMM.changeDisplay();
			cMM.StartAnim(toUp, 1);
		} else if (animation == animBottom) {
			// Dismisses the menu once its hide animation ends.
			cMM.dismiss(last);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) { // Empty implementation
		
	}

	@Override
	public void onAnimationStart(Animation animation) { // Empty implementation

	}

	public Animation getToBottomAnim() {
		return animBottom;
	}

	@Override
	public void onScrollGroupStartDragging(ScrollGroup scrollgroup) {
     
	}

	/**
	 * Scroll start: records the new page, checks whether the page changes, runs the relocation
	 * timer, then updates curCity, the drawer and the indicator.
	 */
	@Override
	public void onScrollGroupStartScroll(ScrollGroup scrollgroup, int newpos) {
		
		isScroll = true;
		cur_city = newpos;
		// curCity is still the city being left; its page index is 0 for the located city, else its
		// list index plus one while my-location is on.
		if (curCity != null)
			Global.setCurCityIdx(curCity.isMyLocationCity() ? 0 : (Global
					.getMyLocationStatus(this) ? (Global.findCityInList(curCity
					.getCode()) + 1) : Global.findCityInList(curCity.getCode())));
		bCityScrollToChanged = Global.getCurCityIdx() != newpos;

		if (Global.getMyLocationStatus(this) && Global.followMyLocation
				&& bCityScrollToChanged) {

			// Leaving page 0 starts the scroll counter.
			if (Global.getCurCityIdx() == 0) {
				scroll_TimeNum = 0;
				scroll_ToTime = true;
			}

			// Returning to page 0 more than five ticks later sends a location request of type 11.
			if (newpos == 0 && scroll_ToTime && scroll_TimeNum > 5) {
				Global.analyticsOnEvent(this, "MY_LOCATION_STATUS",
						"Scroll Request");
				scroll_TimeNum = 0;
				scroll_ToTime = false;
				Intent mIntent = new Intent("getMyLocationCityInfo");
				mIntent.putExtra("request_type", "11");
				sendBroadcast(mIntent);
			}

		}

		Global.setCurCityIdx(newpos);
		cur_weather_view = (WeatherView) city_group.getCurSel();
		if (cur_weather_view != null)
			curCity = cur_weather_view.getCity();
		// A page without a City is filled from curCity.
		if (cur_weather_view != null && cur_weather_view.getCity() == null) {
			showCityWeather(false, false);
		}
		if (bCityScrollToChanged)
			forecast_drawer.updateContent(curCity);
		nav_indicator.setCurItem(Global.getCurCityIdx());
	}

	/**
	 * Scroll finish: after 800 ms message 2 plays the new city's clip, each page drops its
	 * forecast selection, and the more label follows the data.
	 */
	@Override
	public void onScrollGroupFinishScroll(ScrollGroup scrollgroup, int newpos) {
		hActionDelay.removeMessages(2);
		if (bCityScrollToChanged) {
			if (curCity != null && curCity.getNow() != null) {
				int cur_weather_type = curCity.getNow().getType();
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = cur_weather_type ;
				msg.arg2 = -1;
				hActionDelay.sendMessageDelayed(msg, 800L);
			}

			boolean autoZoom = false;
			for (int i = 0; i < city_group.getChildCount(); i++) {
				// Any page that was showing a forecast item lets the label animate back in.
				if (((WeatherView) city_group.getChildAt(i))
						.setNowContentMode(-1)) {
					autoZoom = true;
				}
			}
			
			if (curCity != null) {
				// Since | binds tighter than &&, this reads: type 7 and (no description, or a
				// getZiwaixian() value of -- or n/a).
				if (curCity.getCityType() == 7
						&& curCity.getNow().getDesp().equals("n/a")
						| curCity.getNow().getZiwaixian().equals("--")
						| curCity.getNow().getZiwaixian().equals("n/a")) {
					showHideMoreLess(isShowMore()? more_less_less : more_less_more,
							false, false);
				} else {
					if (autoZoom) {
						showHideMoreLess(isShowMore() ? more_less_less
								: more_less_more, true, true);
					}
				}
			}

			bCityScrollToChanged = false;
		}
		
	}
	
    @Override
    public void onSlidingSwitchSelChanged(boolean checked) {
        // Checked means day (0). A selected forecast item supplies the type when there is one.
        if (curCity == null || !curCity.isValid())
            playBgVideo(0, checked ? 0 : 1, true);
        else
            playBgVideo(forecast_drawer!=null && forecast_drawer.getBriefItemCurSel() >= 0 ?
                            curCity.getForecastInfo(forecast_drawer.getBriefItemCurSel()).getType() :
                            curCity.getNow().getType(),
                    checked ? 0 : 1, true);
    }

    @Override
    public void onMoreLessLayoutUpdated(boolean lessMore) {
        // The label for the current mode animates back in.
        showHideMoreLess((Boolean) more_less_more.getTag() ? more_less_less : more_less_more, true, true);
    }

    /**
     * Forecast item checked or unchecked. An invalid curCity is first replaced by its cached data
     * when that is valid. A checked item shows that forecast and its clip; unchecking returns to
     * the current weather.
     */
    @Override
    public void onForecastBriefItemUpdateStatus(int itemIdx, boolean checked, boolean bAllowExpand) {
        bOn = checked;

        if (curCity != null && !curCity.isValid()) {
            String path = getFilesDir().getAbsolutePath();
            if (path.charAt(path.length()-1) != '/')
                path += "/";
            City city_cmp = City.deserialize(path+(curCity.isMyLocationCity()?Global.getLctFileNameStr(this):curCity.getCode())+".dat",
                    curCity.getCityType(),
                    this);
                if (city_cmp != null && city_cmp.isValid())
                    curCity = city_cmp;
       }

        if ((curCity != null) && curCity.isValid() && (cur_weather_view != null)) {
            if ((checked) && (itemIdx >=0) && (itemIdx < curCity.getForecastInfoCount()) && (curCity.getForecastInfo(itemIdx) != null)) {
                cur_weather_view.setNowContentMode(itemIdx);

                if (bAllowExpand && ((curCity.getCityType()!=7) | (!curCity.getNow().getDesp().equals("n/a") && !curCity.getNow().getZiwaixian().equals("--") && !curCity.getNow().getZiwaixian().equals("n/a"))))
                    showHideMoreLess(isShowMore()?more_less_less:more_less_more, false, true);
                else
                    showHideMoreLess(isShowMore()?more_less_less:more_less_more, false, false);

                City.ForecastInfo fi = curCity.getForecastInfo(itemIdx);
                int iType = fi.getType();
                // tonight gives 1 (night), today gives -1 (automatic) and any other date 0 (day);
                // a later day's item therefore plays the day clip and moves the switch to day.
                int day_or_night = (fi.getDate()!=null && fi.getDate().equalsIgnoreCase("tonight"))?1:(fi.getDate()!=null && fi.getDate().equalsIgnoreCase("today")?-1:0);
                // The switch moves only for a fixed day or night.
                if (day_night_switch!=null && day_or_night!=-1)
                    day_night_switch.setSwitchMode(day_or_night == 0, true, false);
                playBgVideo(iType, day_or_night, true);
            } else if (!checked && (curCity.getNow() != null)) {
                if ((curCity.getCityType() == 7) && curCity.getNow().getDesp().equals("n/a")) {
                    cur_weather_view.setNowContentMode(-1);

                    showHideMoreLess(isShowMore()?more_less_less:more_less_more, false, false);

                    int type = 0;
                    if (curCity.getForecastInfoCount()>0 && (curCity.getCityType()==7))
                        type = curCity.getForecastInfo(0).getType();
                    // During a scroll the scroll finish posts the clip itself, so none is started
                    // here.
                    if (!isScroll)
                    playBgVideo(type, -1, true);
                } else {
                    cur_weather_view.setNowContentMode(-1);

                    if ((curCity.getCityType()!=7) | (!curCity.getNow().getZiwaixian().equals("--") && !curCity.getNow().getZiwaixian().equals("n/a")))
                    {
                        if (bAllowExpand)
                            showHideMoreLess(isShowMore()?more_less_less:more_less_more, true, true);
                    } else {
                        showHideMoreLess(isShowMore()?more_less_less:more_less_more, false, false);
                    }

                    int iType = curCity.getNow().getType();
                    if (!isScroll)
                    playBgVideo(iType, -1, true);
                }
            }
        }
    }

    /**
     * Handles every hActionDelay message on the main thread, branching on msg.what; the numbers
     * match the HANDLE_ constants above. Returns false only where a branch stops early.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // 2: delayed replay after a scroll.
        if (msg.what == 2) {
            playBgVideo(msg.arg1, msg.arg2, true);
            isScroll=false;
        }else if(msg.what==1) {
            // 1: builds the pages the first time, through the splash normally or directly when
            // started from the browser action, then loads any stored image ad.
            if(city_group==null) {
                city_group = (ScrollGroup) main_layer.getContentView().findViewById(city_groupId);
                city_group.setEventListener(this);

                if (!bStartFromGoBrowser)
                    endSplash();
                else {
                    splash2.setVisibility(View.GONE);
                    prepareAndShowWeather(true);
                    started = true;
                }
            
				if (mDBAdapter != null) {
					bean = mDBAdapter.getAllAdData();
				}
				if (bean != null && bean.mLimit > 0) {
				
				bean.mMediaBitmaps = new ArrayList<Bitmap>();
				Bitmap bitmap;
				// Images missing on disk are skipped; with none left, no ad shows.
				for (String name : bean.mMediaNames) {
					bitmap = BitmapFactory.decodeFile(MEDIA_FILE_FORDER + File.separator + name);
					if (bitmap != null) {
						bean.mMediaBitmaps.add(bitmap);
					}
				}
				if (bean.mMediaBitmaps.isEmpty()) {
					return true;
				}
				
				// remove cached media files that the ad no longer uses
				if (bean.bClean) {
					// Deletes every cached file the ad no longer lists, then clears the flag.
					final List<String> bmpNames = bean.mMediaNames;
					File dir = new File(MEDIA_FILE_FORDER);
					String[] files = dir.list(new FilenameFilter() {
						
						@Override
						public boolean accept(File dir, String filename) {
							return !bmpNames.contains(filename);
						}
					});
					
					for (String name : files) {
						new File(MEDIA_FILE_FORDER + File.separator + name).delete();
					}
					bean.bClean = false;
				}
				
				// The first image becomes the button face and the button slides in.
				mButton.setBackgroundDrawable(new BitmapDrawable(getResources(), bean.mMediaBitmaps.get(0)));
				mButton.setVisibility(View.VISIBLE);
				mButton.startAnimation(mBtnRightIn);
				mAdImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each click is counted and saved before the ad's operation runs.
						bean.mClick++;
						mDBAdapter.saveAdData(bean);
						OperationUtil.doOperation(WeatherApp.this, bean.mOperator, bean.mOperatorData);
					}
				});
				}
			} 
            log("============HANDLE_SPLASH_DELAY=============");
        } else if(msg.what == 12) {
            // 12: the city needs no update, so its page stops the spinner, with the page index
            // shifted while my-location is on.
            int cityCode = msg.arg1;
            int city_type = msg.arg2;
            String k = Integer.toString(cityCode);
            log(" no need to update citycode = " + k);
            String path = getFilesDir().getAbsolutePath();
            if (path.charAt(path.length()-1) != '/')
                path += "/";
            log("path = " + (path+k+".dat"));
            int exsit = Global.findCityInList(k);
            log("city count = " + Global.getCityCount() + " exsit = " +exsit);
            if( (Global.getCityCount() <1) || exsit==-1)
                return false;
            if(city_group!=null) {
                log("update city ui");
                // With my-location on, page 0 is the location city, so the list index is shifted
                // by one.
                if (Global.getMyLocationStatus(this))
                    exsit += 1;
                WeatherView  weather_view =(WeatherView)city_group.getChildAt(exsit);
                if(weather_view!=null) {
                    weather_view.startStopLoadingUI(false);
                }
            }
        }
        else if(msg.what == 9) {
			// 9: reads the downloaded file for the code and passes it to the page at the list
			// index.
			City city_cmp;
            int cityCode = msg.arg1;
            int city_type = msg.arg2;
            String k = Integer.toString(cityCode);
            String path = getFilesDir().getAbsolutePath();
            if (path.charAt(path.length()-1) != '/')
                path += "/";
            path+=k+".dat";
            log("path = " + path);
            city_cmp = City.deserialize(path, city_type, this);
            int exsit = Global.findCityInList(k);
            log("city count = " + Global.getCityCount() + " exsit = " +exsit);
            if( (Global.getCityCount() <1) || exsit==-1)
                return false;
            if(city_group!=null) {
            	log("update city ui");
                WeatherView  weather_view =(WeatherView)city_group.getChildAt(exsit);
                if(weather_view!=null) {
                	weather_view.onWeatherDataStored(city_cmp, true, false, false, false);
                }
            }
            City city2 = Global.getCity(exsit);
            if(city2 != null) {
                city2.cancel();
            }
        } else if (msg.what == 3) {
            // 3: optional update dialog. Update opens the market search when an app handles it and
            // the channel does not use direct download; otherwise the update URL opens.
            dismissProgressDlg();
            Util.showUpdateInfoDialog(this, getString(R.string.update_title, Global.getAppVersion(this)), (String)msg.obj,
                    R.string.update_now, R.string.update_later, new Util.OnDialogButtonClick() {
						
						@Override
						public void onButtonClick(int button, Object data) {
							if (button == DialogInterface.BUTTON_POSITIVE) {
								Uri uri = Uri.parse("market://search?q=com.pellanex.goweather");
								Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
								goToMarket.setPackage("com.android.vending");
								goToMarket.addCategory(Intent.CATEGORY_DEFAULT);
								List<ResolveInfo> list = getPackageManager().queryIntentActivities(goToMarket, 0);
								int channleid = Util.getChannelNumber(WeatherApp.this);
								if (Util.isDownFromFTP(WeatherApp.this, channleid) || list == null || list.size()==0) {
									String apkUrl = UpdateInfo.updateUrl;
									System.out.println(apkUrl);
									Util.gotoUrl(WeatherApp.this, apkUrl);
								} else {
									downAPK(WeatherApp.this);
								}
							} 			
						}
					}, true);
        } else if (msg.what == 8) {
            // 8: forced update; either button exits, and declining also broadcasts the forced
            // exit.
            dismissProgressDlg();
            Util.showUpdateInfoDialog(this, getString(R.string.update_title, Global.getAppVersion(this)), (String)msg.obj,
                    R.string.update_now, R.string.exitapp, new Util.OnDialogButtonClick() {
						
						@Override
						public void onButtonClick(int button, Object data) {
							if (button == DialogInterface.BUTTON_POSITIVE) {
								Uri uri = Uri.parse("market://search?q=com.pellanex.goweather");
								Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
								goToMarket.setPackage("com.android.vending");
								goToMarket.addCategory(Intent.CATEGORY_DEFAULT);
								List<ResolveInfo> list = getPackageManager().queryIntentActivities(goToMarket, 0);
								int channleid = Util.getChannelNumber(WeatherApp.this);
								if (Util.isDownFromFTP(WeatherApp.this, channleid) || list == null || list.size()==0) {
									String apkUrl = UpdateInfo.updateUrl;
									System.out.println(apkUrl);
									Util.gotoUrl(WeatherApp.this, apkUrl);
								} else {
									downAPK(WeatherApp.this);
								}
								exitApp();
							} else if (button == DialogInterface.BUTTON_NEGATIVE) {
								Intent intent = new Intent("com.pellanex.goweather.forceexit");
								sendBroadcast(intent);
								exitApp();
							}			
						}
					}, false);
        } else if(msg.what == 4) {
			// 4: refresh. Skipped while low battery pauses updates unless the user asked.
			// Update-all or a pending Global.update refreshes every page; otherwise only curCity.
			if (city_group != null) {
				if (Global.bAutoCloseUpdate
						&& Global.bSettingAutoCloseUpdate
						&& !bClickUpdate)
					return false;
					if (Global.bSettingUpdateAll
							|| Global.update) {
						City city_cmp;
						Global.getMyLocationStatus(this);
						for (int i = 0; i < city_group.getChildCount(); i++) {
							city_cmp = null;
							if (Global.getMyLocationStatus(this)) {
								if (i == 0) {
									WeatherView weatherView = (WeatherView) city_group
											.getChildAt(0);
									if (weatherView != null)
										city_cmp = weatherView.getCity();
									if (city_cmp != null)
										city_cmp.setMyLocationCity(true);
								} else {
									WeatherView weatherView = (WeatherView) city_group
											.getChildAt(i);
									if (weatherView != null)
										city_cmp = weatherView.getCity();
								}
							} else {
								WeatherView weatherView = (WeatherView) city_group
										.getChildAt(i);
								if (weatherView != null)
									city_cmp = weatherView.getCity();
							}
							if (city_cmp != null) {
								city_cmp.refresh(false, false);
								((WeatherView) city_group.getChildAt(i))
										.startStopLoadingUI(true);
							}
						}
						Global.update = false;
					} else {
						if (curCity != null) {
							curCity.refresh(false, false);
							try {
								int index = city_group.getCurSelIdx();
								((WeatherView) city_group.getChildAt(index)).startStopLoadingUI(true);
							} catch (Exception e) {
							}
							Global.setCurCityIdx(city_group.getCurSelIdx());
						}
					}
            }
			bClickUpdate = false;
        } else if(msg.what == 5) {
            // 5: shows the no-new-version message.
            dismissProgressDlg();
            Util.showOkMessageDialog(this, getString(R.string.update_title, Global.getAppVersion(this)), (String)msg.obj, null);
        } else if (msg.what == 6) {
            // 6: starts the current or all refreshes, depending on update-all.
            if (!Global.bSettingUpdateAll)
                startStopCurCityRefresh(true);
            else
                startStopAllCityRefresh(true);
        }else if(msg.what==7){
        	// 7: network error; the shared toast is replaced, not stacked.
        	dismissProgressDlg();
        	toast1.cancel();
            toast1.setText(getString(R.string.network_excepiton));
            toast1.show();
        }else if (msg.what == 20){
			// 20: mails the log file; above 1,000,000 bytes a confirmation dialog comes first.
			final String fileroot = Global.getSDCardDir()+"/"+"goweatherlog";
			final String logfile = fileroot+"/"+"log.txt";
			
			File fileRoot = new File(fileroot);
			if (!fileRoot.exists())
			{
				fileRoot.mkdir();
			}
			
			final File f = new File(logfile);
			if (f.length() > 1000000)
			{
				try{
			mDialog = new AlertDialog.Builder(WeatherApp.this)
					.setIcon(R.drawable.icon)
					.setTitle(
							getResources().getString(
									R.string.feedback_dialog_alert))
					.setMessage(
							"\n"
									+ getResources().getString(
											R.string.feedback_dialog_alert_conent))
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent1 = new Intent(Intent.ACTION_SEND);
									intent1.setType("plain/text");
									String emial = "support@mail.example";
									final String issuedetail = "";
									String[] emails = { emial };
									String[] items = getResources().getStringArray(R.array.bug_list_label);
									intent1.putExtra(Intent.EXTRA_EMAIL, emails);
									intent1.putExtra(Intent.EXTRA_SUBJECT,"GPS_ALPHA_FEEDBACK");
									intent1.putExtra(Intent.EXTRA_TEXT,issuedetail);
									intent1.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(f));
									// The MIME type follows the extension: .gz, .txt, or anything
									// else.
									if (f.getName().endsWith(".gz")) {
									    intent1.setType("application/x-gzip");
									    } else if (f.getName().endsWith(".txt")) {
									    intent1.setType("text/plain");
									    } else {
									    intent1.setType("application/octet-stream");
									    }
									startActivity(Intent.createChooser(intent1, "Sending mail..."));
								}
							}).create();
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
			}catch(Exception e){
				
			}
		} else {
			Intent intent1 = new Intent(
					Intent.ACTION_SEND);
			intent1.setType("plain/text");
			String emial = "support@mail.example";
			final String issuedetail = "";
			String[] emails = { emial };
			String[] items = getResources().getStringArray(
					R.array.bug_list_label);
			intent1.putExtra(Intent.EXTRA_EMAIL, emails);
			intent1.putExtra(Intent.EXTRA_SUBJECT,"GPS_ALPHA_FEEDBACK");
			intent1.putExtra(Intent.EXTRA_TEXT,
					issuedetail);
			intent1.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(f));
			if (f.getName().endsWith(".gz")) {
				intent1.setType("application/x-gzip");
			} else if (f.getName().endsWith(".txt")) {
				intent1.setType("text/plain");
			} else {
				intent1.setType("application/octet-stream");
			}
			startActivity(Intent.createChooser(
					intent1, "Sending mail..."));
		}
		
    }else if(msg.what==17){
        // 17, 18, 19, 21 and 23 only record analytics.
        Global.analyticsOnEvent(this, "MY_LOCATION_STATUS", "Main P To R");
    }else if(msg.what==18){
        Global.analyticsOnEvent(this, "MY_LOCATION_STATUS", "Main Open MyLocation");
        Global.analyticsOnEvent(this, "MY_LOCATION_STATUS", "_MyLocation Enable");
    }else if(msg.what==19){
        if(Global.getMyLocationStatus(this)){
            Global.analyticsOnEvent(this, "MY_LOCATION_STATUS", "_MyLocation Enable");
            if(Global.loadBooleanSetting(this, "followMyLocation", false))
                Global.analyticsOnEvent(this, "MY_LOCATION_STATUS", "_Follow Enable");
        }
    }else if(msg.what==21){
        Global.analyticsOnEvent(this, "MY_LOCATION_STATUS", "Main Create");
        }
        else if(msg.what==23){
        Global.analyticsSetReportPolicy(this, 1);
            Global.analyticsOnError(this);
        }else if(msg.what==14) {
            // 14: closes the progress dialog.
            dismissProgressDlg();
        }else if(msg.what==24){
        	// 24: rebuilds the rolling notices from aoYunInfos under its lock; each view's tag is
        	// its position, so tag 0 marks the first. Text is white when the last clip was day
        	// (index 0), black otherwise.
        	if(aoYunInfos.size()==0) return true;
        	//show roll again
        	rollText.removeAllViews();
        	rollText.clearAnimation();
        	LayoutInflater mInflater = LayoutInflater.from(this);
        	
        	synchronized (aoYunInfos) {
        	for(int i=0;i<aoYunInfos.size();i++){
        		final AoYunInfo info = aoYunInfos.get(i);
        		TextView view = (TextView) mInflater.inflate(R.layout.marquee_textview, null);
        		view.setTag(i);
        		view.setText(info.getInfo());
        		view.setTextColor((iNextVideoIdx == 0) ? Color.WHITE : Color.BLACK);
        		view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						rollView.setVisibility(View.INVISIBLE);
						// Clicking a notice hides the roll and opens its link.
						gotoURL(info.getLink());
					}
				});
        		view.setSelected(true);
        		rollText.addView(view);
        	}
        	}
        	
        	if (rollView.getVisibility() == View.INVISIBLE) {
	        	// A hidden roll is shown again with the matching background.
	        	rollView.setBackgroundResource((iNextVideoIdx == 0) ? wwwrss_day_bgId : wwwrss_night_bgId);
	        	rollView.setVisibility(View.VISIBLE);
        	}
        	rollText.showNext();
        }
        return true;
    }

    private void gotoURL(String rul) {
        // Opens the link with any app that views it.
        Uri uri = Uri.parse(rul);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(myIntent);
    }

	/**
	 * Opens this app's page in the market app; NEW_TASK lets a non-activity context start it, and
	 * any failure is ignored.
	 */
	public static void downAPK(Context context) {
		Uri uri = Uri
				.parse("market://details?id=com.pellanex.goweather");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (context != null) {
			try {
				// 指定由应用商城打开
				intent.setPackage("com.android.vending");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			} catch (Exception e) {
			}
		}
	}

	//准备并显示城市天气信息
	private void prepareAndShowWeather(boolean isFirstPrepare) {
		// Rebuilds every page from the saved list and cached files, selects cur_city, plays its
		// clip and may start a refresh. Without cities and with my-location off it shows the
		// add-city tip instead. cur_city is clamped to the page count first.
		Global.loadCityList(this);
		if ((cur_city >= (Global.getMyLocationStatus(this) ? Global
				.getCityCount() + 1 : Global.getCityCount()) || cur_city < 0)
				&& Global.getCityCount() > 0) {
			cur_city = 0;
		}
		
		// No cities: -1, or 0 when the location page will exist.
		if (Global.getCityCount() == 0) {
			cur_city = -1;
			if (Global.getMyLocationStatus(this)) {
				cur_city = 0;
			}
		}
		
		if ((cur_city >= 0 && Global.getCityCount() > 0)
				|| Global.getMyLocationStatus(this)) {
			
			LayoutInflater inflater = LayoutInflater.from(this);
			// All pages are recreated: the location page first, then one per list city.
			city_group.removeAllViews();
			
			if (Global.getMyLocationStatus(this)) {
				WeatherView newView = (WeatherView) inflater.inflate(
						R.layout.weather_view, null);
				city_group.addView(newView);
			}
			
			for (int i = 0; i < Global.getCityCount(); i++) {
				WeatherView newView = (WeatherView) inflater.inflate(
						R.layout.weather_view, null);
				city_group.addView(newView);
			}
			
			Global.setCurCityIdx(cur_city);
			city_group.setCurSel(cur_city, true,false);
			// Update cur_weather_view;
			cur_weather_view = (WeatherView)city_group.getCurSel();

			//设置各城市数据
			for (int i = 0; i < city_group.getChildCount(); ++i) {
				new City();
				City city = new City();
				City city2;
				
				// Page 0 reads the located city's file; page i reads list city i - 1.
				if (Global.getMyLocationStatus(this)) {
					if (i == 0) {
						city2 = City.deserialize(
								Global.getPrivateDir(this)
										+ Global.getLctFileNameStr(this)
										+ ".dat", Global.isChineseLocale(this) ? 1
										: 2, this);
						if (city2 != null) {
							city2.setMyLocationCity(true);
							city = new City(city2.getName(), city2.getCode(),
									city2.getCityType(), city2.context, true);
						}
					} else {
						city = Global.getCity(i - 1);
						city2 = City.deserialize(
								Global.getPrivateDir(this)
										+ (city.isMyLocationCity() ? Global
												.getLctFileNameStr(this) : city
												.getCode()) + ".dat",
								city.getCityType(), this);
					}
					
				} else {
					city = Global.getCity(i);
					if (city == null) {
						// A missing list entry stops the build.
						return;
					}
					
					city2 = City.deserialize(
							Global.getPrivateDir(this)
									+ (city.isMyLocationCity() ? Global
											.getLctFileNameStr(this) : city
											.getCode()) + ".dat",
							city.getCityType(), this);
				}
				
				// No cached location yet: page 0 shows a Locating placeholder with code 000, and
				// with no saved cities the notification, wallpaper and widget point at the located
				// city (100).
				if (city2 == null
						&& Global.getMyLocationStatus(this)
						&& (i == 0)) {
					
					if (Global.getCityCount() <= 0) {
						Global.setICurNotificationCity(this, 100);
						Global.setICurWallpaperCity(this, 100);
						Global.setICurWidgetCity(this, 100);
						Global.saveCityList(this);
					}
					// 定位中或定位没有成功
					city2 = new City(getString(R.string.locating), "000",
							Global.isChineseLocale(this) ? 1 : 2, this);
					if (city2 != null) {
						city2.setMyLocationCity(true);
						city = new City(city2.getName(), city2.getCode(),
								city2.getCityType(), city2.context, true);
					}
				}
				
				if (city2 == null) {
					return;
				}
				
				city.setData(city2);
				// The selected page becomes curCity and its clip plays at once with automatic
				// day/night.
				if (i == cur_city) {// 当前城市
					curCity = city;
					curCity.setData(city2);
					int type = -1;
					if ((curCity != null) && (curCity.getCityType() == 7)
							&& curCity.getNow()
									.getDesp().equals("n/a")) {
						if (curCity.getForecastInfoCount() > 0) {
							type = curCity.getForecastInfo(0).getType();
						}
					} else {
						if ((curCity != null) && (curCity.getNow() != null)) {
							type = curCity.getNow().getType();
						}
					}
					
					if (type >= 0) {
						this.iNextVideoType = type;
					}

					this.iNextVideoIdx = -1;
					playBgVideo(this.iNextVideoType, this.iNextVideoIdx, false);
				} else {
					// 非当前城市，仅更新数据到内存，但不显示刷新动画(因为没有显示出来)
					WeatherView non_cur_weather_view = (WeatherView) city_group
							.getChildAt(i);
					// Other pages get their data without the loading animation.
					non_cur_weather_view.setCity(city, false, this);
				}
			}
			
			// A type 7 city without full data hides the more label.
			if ((curCity != null) && (curCity.getCityType() == 7)
					&& (curCity.getNow().getDesp().equals("n/a")
					|| curCity.getNow().getZiwaixian().equals("--")
					|| curCity.getNow().getZiwaixian().equals("n/a"))) {
				showHideMoreLess(isShowMore() ? more_less_less : more_less_more,
						false, false);
			} else {
				showHideMoreLess(isShowMore() ? more_less_less : more_less_more,
						true, false);
			}

			nav_indicator
					.setTotalItem(Global.getMyLocationStatus(this) ? Global
							.getCityCount() + 1 : Global.getCityCount());
			nav_indicator.setCurItem(cur_city);
			forecast_drawer.setLayoutMode(1, false);

			showCityWeather(true, false);
			
			// First prepare of the process: refreshes at launch when both settings allow; later
			// prepares refresh only on an isFirstPrepare call while no forced exit is pending.
			if (IS_FIRST_START) {
				Global.bSettingAutoUpdateLaunching = Global.loadBooleanSetting(
						this,
						"bSettingAutoUpdateLaunching", true);
				// Launch auto update if needed
				if (Global.bSettingAutoUpdateLaunching
						&& Global.bSettingAutoUpdate) {
					Message msg = new Message();
					msg.what = 4;
					hActionDelay.sendMessage(msg);
				}
				IS_FIRST_START = false;
			} else {
				// Launch auto update if needed
				if (Global.bSettingAutoUpdate && !Global.isForceExit()
						&& isFirstPrepare) {
					Message msg = new Message();
					msg.what = 4;
					hActionDelay.sendMessage(msg);
				}
			}
		} else {
			// No pages: default video, and the add tip unless my-location is on.
			if (Global.isUseDefaultVideo(this)) {
				playBgVideo(0, 0, true);
			} else {
				playBgVideo(0, -1, true);
			}
			
			showHideAddCityTip(!Global.getMyLocationStatus(this));
		}
		
		// Once per activity: with following on, a location request of type 9.
		if (!createLocation) {
			createLocation = true;
			if (Global.getMyLocationStatus(this)) {
				if (Global.loadBooleanSetting(this,
						"followMyLocation", false)) {
					hActionDelay.sendEmptyMessage(21);
					Intent it = new Intent("getMyLocationCityInfo");
					it.putExtra("request_type", "9");
					sendBroadcast(it);
				}
			}
		}
	}
	
	/**
	 * Puts curCity on the selected page, starts the GPS animation once for the located city, marks
	 * page 0 while location runs for another shown city, and shows the spinner when animate is
	 * set.
	 */
	private void showCityWeather(boolean refresh, boolean animate) {
		// 当前城市
		if ((curCity != null) && (cur_weather_view != null)) {
			if (cur_weather_view.getVisibility() != View.VISIBLE) {
				cur_weather_view.setVisibility(View.VISIBLE);
			}
			
			cur_weather_view.setCity(curCity, refresh, this);
			// 判断是否显示正在定位中的gps动画
			if (curCity.isMyLocationCity()) {
				if (showGif) {
					cur_weather_view.showGpsGif(true,
							addViewForMyLocation);
					addViewForMyLocation = false;
					showGif = false;
				}
			}
			// 判断是否显示其他城市wiget的定位动画,在定位的时候出现
			if (Global.getMyLocationStatus(this)) {
				if (!curCity.isMyLocationCity()) {
					if (showTheMyLocationGpsGif) {
						WeatherView non_cur_weather_view = (WeatherView) city_group
								.getChildAt(0);
						non_cur_weather_view.showGpsGif(true, true);
					}
				}
			}
			if (animate) {
				cur_weather_view.startStopLoadingUI(true);
			}
		}
	}
		
	// 添加定位城市
	public void addLocationCityToCityGroup(String name, String code,
			int cityType) {
		// Adds the located city as page 0. Without a group it builds the group and all pages
		// instead.
		City city = new City(name, code, cityType, this, true);
		if (city != null) {
			if (curCity == null) {
				curCity = new City();
			}
			
			try {
				if ((city_group != null) || Global.getMyLocationStatus(this)) {
					if ((city_group != null)) {
						if (Global.getMyLocationStatus(this)
								&& (city_group.getCurSelIdx() == 0)) {
							curCity = city;
						}
						
						WeatherView newView = (WeatherView) LayoutInflater
								.from(this).inflate(R.layout.weather_view, null);
						newView.setCity(city, true, this);
						newView.startStopLoadingUI(true);
						// 定位城市放在第一个位置
						city_group.addView(newView, 0);
					} else {
						city_group = (ScrollGroup) main_layer.getContentView()
								.findViewById(R.id.city_group);
						city_group.setEventListener(this);
						cur_city = 0;
						prepareAndShowWeather(false);
						if (city_group.getChildCount() > 0) {
							WeatherView non_cur_weather_view = (WeatherView) city_group
									.getChildAt(0);
							non_cur_weather_view.startStopLoadingUI(true);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if ((curCity.getCityType() == 7)
					&& curCity.getNow().getDesp().equals("n/a")
					| curCity.getNow().getZiwaixian().equals("--")
					| curCity.getNow().getZiwaixian().equals("n/a")) {
				showHideMoreLess(isShowMore() ? more_less_less : more_less_more,
						false, false);
			}
		}
	}
	
	/**
	 * Removes the page at the given index, 0 for the location page.
	 */
	public void deleteLocationCity(int count) {
		if (city_group != null) {
			try {
				city_group.removeViewAt(count);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds a saved city, makes it current, saves it and starts its refresh with the spinner.
	 */
	private void addCityToCityGroup(String name, String code, int cityType) {
		City city = addCity(name, code, cityType);
		if (city != null) {
			curCity = city;
			bClickUpdate = true;
			city.serialize(this);
			showCityWeather(true, true);
			curCity.refresh(false, true);
			if ((curCity.getCityType() == 7)
					&& curCity.getNow().getDesp().equals("n/a")
					| curCity.getNow().getZiwaixian().equals("--")
					| curCity.getNow().getZiwaixian().equals("n/a")) {
				showHideMoreLess(isShowMore() ? more_less_less : more_less_more,
						false, false);
			}
		}
	}
	
	/**
	 * Rejects a code already in the list, except on the first run, and always rejects the stored
	 * location code.
	 */
	private City addCity(String name, String code, int cityType) {
		City ret = null;
		String strCode = Global.getCurCityYahooCode(this);
		if ((isFirst || (Global.findCityInList(code) == -1))
				&& !strCode.equalsIgnoreCase(code)) {
			ret = new City(name, code, cityType, this, false);
			Global.addCityToList(ret, this);
			if (city_group != null) {
				WeatherView newView = (WeatherView) LayoutInflater.from(this)
						.inflate(R.layout.weather_view, null);
				city_group.addView(newView);
				// Selects the page for the current index, shifted by one while my-location is on.
				setCurSel(Global.getMyLocationStatus(this) ? Global
						.getCurCityIdx() + 1 : Global.getCurCityIdx());
			}
		} else {
			Util.showInfo(this, R.string.city_already_exist,
					(int) getResources().getDimension(
							R.dimen.addcity_info_toast_y));
		}
		return ret;
	}	

	/**
	 * Removes the city from the list and its page, then selects page 0; false when the code is not
	 * saved.
	 */
	boolean deleteCity(String code) {
		int idx = Global.findCityInList(code);
		if (-1 == idx) {
			return false;
		}
		
		City city = Global.getCity(idx);
		Global.removeCityFromList(city, this);
		
		if (city_group != null) {
			View view = city_group.getChildAt(Global.getMyLocationStatus(this) ? idx + 1 : idx);
			city_group.removeView(view);
			setCurSel(0);
		}
		
		return true;
	}
	
	/**
	 * Moves a city in the list, reloads the affected pages from cache, then rebuilds all pages
	 * from page 0.
	 */
	boolean reorderCity(int srcIdx, int dstIdx) {
		boolean ret = Global.reorderCityInList(srcIdx, dstIdx, this);
		
		if (ret) {
			if (city_group != null) {
				// Update
				int touchedIdx = Math.min(srcIdx, dstIdx);
				int endIdx = Math.max(srcIdx, dstIdx);
				while (touchedIdx <= endIdx) {
					WeatherView view = (WeatherView) city_group.getChildAt(Global.getMyLocationStatus(this) ? touchedIdx + 1 : touchedIdx);
					City city = Global.getCity(touchedIdx);
					String sSdCard = null;
					
					if (null == sSdCard) {
						sSdCard = getFilesDir().getAbsolutePath();
						if (sSdCard.charAt(sSdCard.length() - 1) != '/') {
							sSdCard += "/";
						}
					}
					
					String szInfo[] = { city.getName(), city.getCode(),
							Integer.toString(city.getCityType()) };
					City ct = City.deserialize(sSdCard + szInfo[1] + ".dat",
							Integer.parseInt(szInfo[2]), this);
					view.setCity(ct, false, this);
					touchedIdx++;
				}
				setCurSel(Global.getCurCityIdx());
			}
			cur_city = 0;
			prepareAndShowWeather(false);
		}
		
		return ret;
	}
	
	void resetVideoBgForRestart() {
		bResetVideoBgWhenRestart = true;
	}
	
	/**
	 * Fade-in covers the video and its end loads the next clip; fade-out reveals it. The other
	 * fade field is nulled, so a late end callback from the old fade matches neither field.
	 */
	private void startVideoMaskAnim(boolean bFadeIn) {
		video_mask.setVisibility(View.VISIBLE);
		if (bFadeIn) {
			if (animVideoFadeOut != null)
				animVideoFadeOut = null;
			// startAgain is cleared again when the fade-in ends.
			startAgain = true;
			animVideoFadeIn = null;
			animVideoFadeIn = AnimationUtils.loadAnimation(this,
					R.anim.fade_in);
			animVideoFadeIn.setAnimationListener(this);
			video_mask.startAnimation(animVideoFadeIn);
			resetNowColorTheme();
		} else {
			if (animVideoFadeIn != null)
				animVideoFadeIn = null;
			startAgain = false;
			animVideoFadeOut = AnimationUtils.loadAnimation(this,
					R.anim.fade_out);
			animVideoFadeOut.setAnimationListener(this);
			video_mask.startAnimation(animVideoFadeOut);
			resetNowColorTheme();
		}
	}
	
	private void showHideStaticBg(boolean bShow, int index,
			boolean isIndependentBg) {
		if (static_bg != null) {
			if (bShow) {
				// Day, the default video or no video set use the built-in drawable; otherwise the
				// night bitmap.
				if (isIndependentBg || Global.isUseDefaultVideo(this)
						|| !Global.isUseVideoExist(this)) {
					static_bg.setImageResource(iStaticBgLegend[index]);
				} else { // Night video
					loadStaticNightBg();
					static_bg.setImageBitmap(iStaticNightBgLegend[index]);
				}
				static_bg.setVisibility(View.VISIBLE);
				bUseStaticBg = true;
				// 天气卡片可能处于隐藏状态，需要显示回来
				if ((cur_weather_view != null)
						&& !cur_weather_view.isContentVisible()) {
					// A hidden weather card is shown again over the static image.
					cur_weather_view.showHideContent(true, true);
				}
			} else {
				static_bg.setVisibility(View.GONE);
				video_bg.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Decodes the six night images once. A background that is not an installed package reads from
	 * the SD card or from files/night/; an installed package reads image/ in its assets.
	 */
	private void loadStaticNightBg() {
		int index = 0;
		if (iStaticNightBgLegend == null) {
			iStaticNightBgLegend = new Bitmap[iStaticBgLegend.length];
			// 如果是换皮肤背景就从皮肤包取夜景，否则读取用户自定义夜景
			if ((Global.strCurrentBackground.indexOf("com.pellanex") >= 0 && !Global
					.isApkExist(this, Global.strCurrentBackground))
					|| !(Global.strCurrentBackground.indexOf("com.pellanex") >= 0)) {
				if (Global.hasSDCard()) {
					while (index < iStaticNightBgLegend.length) {
						iStaticNightBgLegend[index] = BitmapFactory
								.decodeFile(
										Global.getSDCardDir()
												+ strNigthBgSrc[index],
										mOptions);
						index++;
					}
				} else {
					while (index < iStaticNightBgLegend.length) {
						String sSdCard = getFilesDir().getAbsolutePath();
						iStaticNightBgLegend[index] = BitmapFactory.decodeFile(
								sSdCard + "/night/"
										+ strNigthBgSrcInPhone[index],
								mOptions);
						index++;
					}
				}
			} else if ((Global.strCurrentBackground.indexOf("com.pellanex") >= 0 && Global
					.isApkExist(this, Global.strCurrentBackground))) {
				try {
					friendcontext = this.createPackageContext(
							Global.strCurrentBackground,
							Context.CONTEXT_IGNORE_SECURITY);
					AssetManager am = friendcontext.getAssets();
					try {
						while (index < iStaticNightBgLegend.length) {
							InputStream is = am.open("image/"
									+ strNigthBgSrcInPhone[index]); 
							try {
								iStaticNightBgLegend[index] = BitmapFactory
										.decodeStream(is, null, mOptions);
							} finally {
								// Each stream is closed even if decoding fails.
								is.close();
							}
							index++;
						}
					} catch (Exception e) {
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}
	}
	
	/**
	 * Loads a file into the player: created once with this activity as listener, reset, given the
	 * file descriptor, set to loop and prepared asynchronously; onPrepared then starts it.
	 */
	private void resetAndPlayVideo(String filePath) throws Exception {
		Loger.d("Test", "resetAndPlayVideo path >>>>>>>>>>>>>>>>>>>>");
		if (player == null) {
			player = new MediaPlayer();
			player.setOnVideoSizeChangedListener(this);
			player.setOnPreparedListener(this);
			player.setOnErrorListener(this);
			player.setDisplay(holder);
		}
		player.reset();
		player.setDisplay(holder);
		FileInputStream fis = new FileInputStream(new File(filePath));
		try {
			player.setDataSource(fis.getFD());
		} catch (IllegalStateException exception) {
			exception.printStackTrace();
			// An illegal state is retried once after another reset.
			player.reset();
			player.setDataSource(fis.getFD());
		} finally {
			// The stream can be closed once the player has the descriptor.
			fis.close();
		}
		player.setLooping(true);
		player.prepareAsync();
	}
	
	/**
	 * Same steps for an asset descriptor, using its offset and length within the package file.
	 */
	private void resetAndPlayVideo(AssetFileDescriptor assetFileDescriptor)
			throws Exception {
		Loger.d("Test", "resetAndPlayVideo >>>>>>>>>>>>>>>>>>>>>>>>>");
		if (player == null) {
			player = new MediaPlayer();
			player.setOnVideoSizeChangedListener(this);
			player.setOnPreparedListener(this);
			player.setOnErrorListener(this);
			player.setDisplay(holder);
		}
		player.reset();
		player.setDisplay(holder);
		try {
			player.setDataSource(assetFileDescriptor.getFileDescriptor(),
					assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
		} catch (IllegalStateException exception) {
			exception.printStackTrace();
			player.reset();
			player.setDataSource(assetFileDescriptor.getFileDescriptor(),
					assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
		}
		player.setLooping(true);
		player.prepareAsync();
		
	}	
		
		/**
		 * Shows or hides the add-city tip. Showing hides the more labels and drawer and sets up
		 * the day/night group; hiding restores them only if the tip was showing.
		 */
		private void showHideAddCityTip(boolean show)
		{
			
			if(show)
			{
				if (this != null) 
				{
					add_city_tip.startAnimation(AnimationUtils.loadAnimation(this, R.anim.add_city_tip));
				}
				
				add_city_tip.setVisibility(View.VISIBLE);
				add_city_tip.setOnClickListener(this);
				more_less_more.setVisibility(View.INVISIBLE);
				more_less_more.setEnabled(false);
				more_less_less.setVisibility(View.INVISIBLE);
				more_less_less.setEnabled(false);
				
				forecast_drawer.setVisibility(View.INVISIBLE);
				forecast_drawer.setEnabled(false);
				
				// With a chosen non-default video set the group stays visible but disabled.
				if (Global.isUseVideoExist(this) ) 
				{
					if (Global.strCurrentBackground == null || Global.strCurrentBackground.equals("") || Global.isUseDefaultVideo(this)) 
					{
						if (null == main_layer) 
						{
							return;
						}
						View docker_updown_group = main_layer.getContentView().findViewById(R.id.weatherview_day_night_group);	
						docker_updown_group.setVisibility(View.INVISIBLE);
						docker_updown_group.setEnabled(true);
						day_night_switch.setVisibility(View.INVISIBLE);
						
					}
					else 
					{
						if (null == main_layer || null == main_layer.getContentView()) 
						{
							return;
						}
						View docker_updown_group = main_layer.getContentView().findViewById(R.id.weatherview_day_night_group);	
						docker_updown_group.setVisibility(View.VISIBLE);
						docker_updown_group.setEnabled(false);
					}
					
				}
				else
				{
					if (null == main_layer) 
					{
						return;
					}
					View docker_updown_group = main_layer.getContentView().findViewById(R.id.weatherview_day_night_group);	
					docker_updown_group.setVisibility(View.INVISIBLE);
					docker_updown_group.setEnabled(true);
					day_night_switch.setVisibility(View.INVISIBLE);
				}
		
			}
			else 
			{
				if (add_city_tip.getVisibility()==View.VISIBLE)
				{
					add_city_tip.clearAnimation();
					add_city_tip.setVisibility(View.GONE);
					more_less_more.setVisibility(View.VISIBLE);
					more_less_more.setEnabled(true);
					forecast_drawer.setVisibility(View.VISIBLE);
					forecast_drawer.setEnabled(true);
					if (Global.isUseVideoExist(this) ) 
					{
						if (null == main_layer) 
						{
							return;
						}
						// Here the group hides for no background, an empty one or
						// setting_no_night_video.
						if (Global.strCurrentBackground == null || Global.strCurrentBackground.equals("") || Global.strCurrentBackground.equals("setting_no_night_video")) 
						{
							View docker_updown_group = main_layer.getContentView().findViewById(R.id.weatherview_day_night_group);	
							docker_updown_group.setVisibility(View.INVISIBLE);
							docker_updown_group.setEnabled(true);
							day_night_switch.setVisibility(View.INVISIBLE);
						}
						else 
						{
							View docker_updown_group = main_layer.getContentView().findViewById(R.id.weatherview_day_night_group);	
							docker_updown_group.setVisibility(View.VISIBLE);
							docker_updown_group.setEnabled(false);
						}
						
					}
				}
			}
			if (rollText.getVisibility()==View.VISIBLE)
			{
				rollText.setEnabled(true);
			}
		}
		
		/**
		 * Selects page idx and syncs curCity, the drawer and the indicator.
		 */
		void setCurSel(int idx) 
		{
			cur_city = idx;
			// Without a built city group, only the index is kept; the group selects it once it is
			// built.
			if (null == city_group) 
			{
				return ;
			}
			Global.setCurCityIdx(cur_city);
			city_group.setCurSel(cur_city, true, false);
			cur_weather_view = (WeatherView)city_group.getCurSel();
			// A missing page means the group is stale; all pages are rebuilt from page 0.
			if (null == cur_weather_view) 
			{
				cur_city = 0;
				prepareAndShowWeather(false); 
				return ;
			}
			curCity = cur_weather_view.getCity();
			// An invalid City is replaced by its cached data when that is valid.
			if (null!=curCity && !curCity.isValid()) 
			{
				String dir = WeatherApp.this.getFilesDir().getAbsolutePath();
				if (dir.charAt(dir.length() - 1) != '/') 
				{
					dir = new StringBuilder().append(dir).append("/").toString();
				}
				City c = City.deserialize(new StringBuilder().append(dir).append(curCity.isMyLocationCity() ? Global.getLctFileNameStr(WeatherApp.this) : curCity.getCode()).append(".dat").toString(), curCity.getCityType(),this);
				if (null != c && c.isValid()) 
				{
					curCity = c;
				}
				cur_weather_view.setCity(curCity,false,this);
			}
			
			forecast_drawer.updateContent(curCity);
			nav_indicator.setTotalItem(Global.getMyLocationStatus(this) ? Global.getCityCount() + 1 : Global.getCityCount());
			nav_indicator.setCurItem(Global.getCurCityIdx());
		}
		
	
		/**
		 * True when auto update is on and the cached file is older than the duration in seconds; a
		 * file modified 7200 s ago with a duration of 3600 gives true. A missing file
		 * (lastModified 0) gives false.
		 */
		private boolean isNeedAutoUpdate(String fileName)
		{
			if(!Global.bSettingAutoUpdate)
			{
				return false;
			}
			
			if(fileName != null)
			{
				String path = Global.getPrivateDir(this) + fileName + ".dat";
				File f = new File(path);
				long time = f.lastModified();
				if(time <= 0)
				{
					return false;
				}
				else
				{
					Calendar calendar = Calendar.getInstance();
					long nowTime = calendar.getTimeInMillis(); 
					long diff = (nowTime - time)/1000;
					if(diff > Global.iSettingAutoUpdateDuration)
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			}
			
			return false;
			
		}
		
		
		/**
		 * Shows the splash unless the app was opened from the guide notification.
		 */
		private void startSplash() 
		{
			if(!mIsFromGuideNotify && null != splash2)
			{
				splash2.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Runs once after the splash: builds the pages, starts the update check, starts notice
		 * polling for the Chinese locale, and on the first run cleans config files and the log.
		 */
		private void prepare() 
		{
		    prepareAndShowWeather(true);

		    startRegAndUpdate();
		    
		    if (Global.isChineseLocale(this) && isShowAoyun) 
		    {
		    	isGetAoYun = true;
		    	new Thread()
		    	{
		    		@Override
		    		public void run() 
		    		{
		    			
		    			// Every 30 s it fetches notices, or only sleeps while paused; exitApp
		    			// clears isGetAoYun to end the loop.
		    			while (isGetAoYun && WeatherApp.this != null) 
		    			{
		    				if (isPause) 
		    				{
								try {
									sleep(30000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
		    				else 
		    				{
		    					refreshAoYunInfo();
		    					try {
		    						// 30s
		    						sleep(30000);
		    					} catch (InterruptedException e) {
		    						e.printStackTrace();
		    					}
							}
		    				
		    			}
		    		}
		    	}.start();
		    }
		    
		    
		    if (isFirst)
			{	
		    	hActionDelay.sendEmptyMessage(19);
		    	
				//clean config file when it is the first time 
				File configFile = new File(WeatherL.tootpath+"/goweather/config/");
				if (configFile.exists()) 
				{
					String strlist[] = configFile.list();
					if (null != strlist) 
					{
						for (int i = 0; i < strlist.length; i++) 
						{
							deleteFileInDirectory(new StringBuilder().append(WeatherL.tootpath).append("/goweather/config/").append(strlist[i]).toString());
						}
					}
				}
				File log = new File(new StringBuilder().append(Global.getSDCardDir()).append("/goweatherlog/").append("log.txt").toString());
				if (log.exists()) 
				{
					log.delete();
				}
				// Fetches new tutorial resources.
				Global.getNewTutorialRes(this);
				isFirst = false;
			}
	    }

		/**
		 * Ends the splash and runs prepare; splash2 is nulled, so a second call does not prepare
		 * again.
		 */
		private void endSplash() 
		{
			
			if (null != splash2) 
			{
				splash2.setOnClickListener(null);
				splash2.setVisibility(View.GONE);

				if (rollText.getVisibility()==View.VISIBLE)
				{
					rollText.setSelected(true);
				}
				
				splash2 = null;
				prepare();
			}
			
			if(null != splash)
			{
				splash.setOnClickListener(null);
				splash.setVisibility(View.GONE);
				splash = null;
			}
			
			log("======endsplash======="+started);
			// 4 is View.INVISIBLE; an INVISIBLE content view stays so, and any other state becomes
			// VISIBLE.
			if (null != main_layer && null != main_layer.getContentView() && 4 != main_layer.getContentView().getVisibility()) 
			{
				main_layer.getContentView().setVisibility(View.VISIBLE);
			}
			started = true;
			
			
			if(!mIsFromGuideNotify)
			{
				Time createTime = new Time();
				// showGuideNotify is true once the clock is at or past this fixed Time; before
				// that the guide shows only on the first entry. It never shows while
				// Util.isGoWeatherExExist is true.
				createTime.set(0,0,0,1,4,2013);
				
				Time nowTime = new Time();
				nowTime.setToNow();
				
				
				boolean showGuideNotify = true;
				if(Time.compare(nowTime, createTime) >= 0)
				{
					showGuideNotify = true;
				}
				else
				{
					showGuideNotify = false;
				}
				
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				boolean guideOn = prefs.getBoolean("guide_show_on_enter", false);
				if((!guideOn || showGuideNotify) && !Util.isGoWeatherExExist(this))
				{
					if(!guideOn)
					{
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("guide_show_on_enter", true);
						editor.commit();
					}
					Intent intent = new Intent(this, GuideToEXActivity.class);
					startActivity(intent);
				}
			}
			
			
		}
		
		/**
		 * Returns true when the stored version equals the installed one or the file cannot be
		 * read, false when they differ.
		 */
		private boolean isNewInstall()
		{
			boolean result = false;
			int ver = 0;
			PackageManager manager = getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				ver = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) 
			{
				
				
			}
			
			DataInputStream dis = null;
			try {
				FileInputStream fis = openFileInput("version.dat");
				dis = new DataInputStream(fis);
				int verOld = dis.readInt();
				if(verOld == ver)
				{
					//not new run
					result = true;
				}
				else
				{
					result = false;
				}
				
				
			} catch (Exception e) 
			{
				return true;
			} finally
			{
				if(dis != null)
				{
					try {
						dis.close();
					} catch (IOException e) {}
				}
			}
			return result;
		}
		
		/**
		 * No stored version: saves the current one and returns true. A higher installed version is
		 * saved and returns true only if the old value was not 0, also marking city data for a new
		 * init; an equal or lower one returns false.
		 */
		private boolean isFirstRun()
		{
			PackageManager manager = getPackageManager();
			boolean firstRun = false;
			int ver = 0;
			try {
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				ver = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) 
			{
				
				
			}
			
			DataInputStream dis = null;
			int verOld;
			try {
				FileInputStream fis = openFileInput("version.dat");
				dis = new DataInputStream(fis);
				verOld = dis.readInt();
			} catch (Exception e) 
			{
				// no stored version yet: store the current one
				saveVersionCode(ver);
				return true;
			} finally
			{
				if(dis != null)
				{
					try {
						dis.close();
					} catch (IOException e) {}
				}
			}
			
			if (ver > verOld) 
			{
				saveVersionCode(ver);
				if (verOld != 0) 
				{
					Global.isCityFirstInit = true;
					Global.isEnglishCityFirstInit = true;
					firstRun = true;
				}
			}
			
			return firstRun;
		}
		
		/**
		 * Writes the version as one int to the private file, ignoring errors.
		 */
		private void saveVersionCode(int ver)
		{
			DataOutputStream dos = null;
			try {
				dos = new DataOutputStream(openFileOutput("version.dat", MODE_PRIVATE));
				
				dos.writeInt(ver);
			} catch (Exception e) {
			}
			finally
			{
				if(dos != null)
				{
					try {
						dos.close();
					} catch (IOException e2) {
					}
				}
			}
		}
		
		/**
		 * Starts or cancels curCity's refresh together with its page spinner.
		 */
		private void startStopCurCityRefresh(boolean bStart) 
		{
			if (null != cur_weather_view) 
			{
				cur_weather_view.startStopLoadingUI(bStart);
			}
			
			if (null!=curCity) 
			{
				if (bStart) 
				{
					curCity.refresh(false, false);
				}
				else {
					curCity.cancel();
				}
			}
		}
		/**
		 * Starts or cancels list city i together with page i's spinner, for every page.
		 */
		private void startStopAllCityRefresh(boolean bStart) 
		{
			for (int i = 0; i < city_group.getChildCount(); i++) 
			{
				City city = Global.getCity(i);
				if (null!=city) 
				{
					if (bStart) 
					{
						city.refresh(false, false);
					}
					else {
						city.cancel();
					}
				}
				((WeatherView)city_group.getChildAt(i)).startStopLoadingUI(bStart);
			}
		}
		/**
		 * Cancels every saved city still refreshing.
		 */
		private void cancelAllRefresh()
		{
			for (int i = 0; i < Global.getCityCount(); i++) 
			{
				City city = Global.getCity(i);
				if (!city.isCancelled()) 
				{
					city.cancel();
				}
			}
		}

		
		/**
		 * Sets text colors for the current type and day/night. A background package with day_color
		 * and night_color arrays supplies six values each; otherwise the static, HD/remastered or
		 * default table is used. Each value selects a row of Global.iColorThemeSettings.
		 */
		private void resetNowColorTheme() 
		{
			Context colorContext = null;
			int day_color  =0;
			int night_color=0;
			try
			{
				colorContext = this.createPackageContext(Global.strCurrentBackground, Context.CONTEXT_IGNORE_SECURITY);

				day_color = colorContext.getResources().getIdentifier("day_color", "array",Global.strCurrentBackground);
				night_color = colorContext.getResources().getIdentifier("night_color", "array", Global.strCurrentBackground);
			}catch(Exception e)
			{
				e.printStackTrace();
				night_color = 0;
			}
			
			int[][] iColorTheme = null;
			if (!Global.isSettingStaticBg() && null!=colorContext && 0!=day_color) 
			{
				String day_color_str [] = colorContext.getResources().getStringArray(day_color);
				String night_color_str [] = colorContext.getResources().getStringArray(night_color);
				iColorTheme = new int[6][2];
				for (int i = 0; i < iColorTheme.length; i++) 
				{
					iColorTheme[i][0] = Integer.parseInt(day_color_str[i]);
					iColorTheme[i][1] = Integer.parseInt(night_color_str[i]);
				}
			}
			else if (isStaticBg()) 
			{
				iColorTheme = iStaticBgColorTheme;
			}
			else if (Global.isWindmillRemastereVideoOrHDVideo())
			{
				iColorTheme = iWindmillRemastereOrHDVideoFontColor;
			}
			else 
			{
				iColorTheme = iDefaultOrDefaultNightOrIphoneNightVideoFontColor;
			}
			
			// An automatic index of -1 or an unknown type leaves the colors unchanged.
			if (iNextVideoType<0 || iNextVideoType>=iColorTheme.length || iNextVideoIdx<0 || iNextVideoIdx>=iColorTheme[iNextVideoType].length) 
			{
				return ;
			}
			int iWay = 0;
			if ( Global.isUseVideoExist(this) ) 
			{
				iWay = Global.isUseDefaultVideo(this) ? iColorTheme[iNextVideoType][iNextVideoIdx] : iColorTheme[iNextVideoType][iNextVideoIdx];
			}
			else
			{
				iWay = iColorTheme[iNextVideoType][iNextVideoIdx];
			}
			if (null != city_group) 
			{
				for (int i = 0; i < city_group.getChildCount(); i++) 
				{
					((WeatherView)city_group.getChildAt(i)).setColorTheme(iWay);
				}
				
				if (more_less_more!=null) 
				{
					more_less_more.setTextColor(Global.iColorThemeSettings[iWay][0]);
				}
				if (more_less_less!=null) 
				{
					more_less_less.setTextColor(Global.iColorThemeSettings[iWay][0]);
				}
				if (mEliteTextView != null) 
				{
					// Row 0 gives white text, any other row black.
					if (iWay == 0) {
						mEliteTextView.setTextColor(0xffffffff);
					}else {
						mEliteTextView.setTextColor(0xff000000);
					}
				}
			}
		}
		
		/**
		 * Slides the label in from a third of its width to the left with a fade in 250 ms, or out
		 * the same way in 200 ms; a width of 90 moves it 30 px. Only the hide keeps its end state
		 * and reports to onAnimationEnd, which makes the label invisible.
		 */
		private void showHideMoreLess(View v,boolean bShow,final boolean bAnim)
		{
			if (null!=cur_weather_view) 
			{
				// The page reports layout changes back through onMoreLessLayoutUpdated.
				cur_weather_view.setMoreInfoUpdateListener(this);
			}
			v.clearAnimation();
			if(bAnim)
			{
				
				TranslateAnimation ta;
				AlphaAnimation aa;
				if(bShow)
				{
					ta = new TranslateAnimation(Animation.ABSOLUTE, -v.getWidth()/3, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
					aa = new AlphaAnimation(0, 1);
				}
				else
				{
					ta = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -v.getWidth()/3, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
					aa = new AlphaAnimation(1, 0);
				}
				ta.setInterpolator(new DecelerateInterpolator());
				aa.setInterpolator(new LinearInterpolator());
				
				AnimationSet set = new AnimationSet(false);
				set.addAnimation(ta);
				set.addAnimation(aa);
				
				set.setDuration((bShow)?250:200);
				if(!bShow)
				{
					set.setFillAfter(true);
					set.setAnimationListener(this);
				}
				v.startAnimation(set);
				v.setVisibility(View.VISIBLE);
				
			}
			else
			{
				v.setVisibility(bShow?View.VISIBLE:View.INVISIBLE);
			}
			if(bShow)
			{
				v.setEnabled(true);
			}
			else
			{
				v.setEnabled(false);
			}
		}
		
		/**
		 * Asks to enable my-location. With neither GPS nor network on it disables my-location and
		 * offers the settings; otherwise location starts. isClicked ignores a second tap while one
		 * is handled.
		 */
		public void showLctnSetting() 
		{
			new AlertDialog.Builder(this)
					.setTitle(R.string.my_location_setting)
					.setMessage(R.string.mylocation_summary)
					.setCancelable(false)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog,
										int which) 
								{
										if (!isClicked) 
										{
												isClicked = true;
												if (!Global.gpsIsEnabled(WeatherApp.this)
														&& !Global
																.networkIsEnabled(WeatherApp.this)) 
												{
													Global
															.saveBooleanSetting(
																	WeatherApp.this,
																	"enableMyLocation",
																	false);
													showGotoSetting();
												} 
												else
													startGetMyLocation();
												isClicked = false;
										}
										WeatherApp.this.isShowing = false;
								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (rollView.getVisibility()==View.INVISIBLE && shouldShow) 
									{
										rollView.setVisibility(View.VISIBLE);
										shouldShow = false;
									}
									WeatherApp.this.isShowing = false;
								}
							}).show();
		}

		/**
		 * Turns my-location on: disables missing sources, adds and selects a Locating page,
		 * records analytics and sends a location request of type 8.
		 */
		private void startGetMyLocation() 
		{
			showHideAddCityTip(false);
			if (!Global.gpsIsEnabled(WeatherApp.this)) 
			{
				Global.useGPS = false;
				Global.saveBooleanSetting(WeatherApp.this,"useGPS", false);
			}
			if (!Global.networkIsEnabled(WeatherApp.this)) 
			{
				Global.useNetwork = false;
				Global.saveBooleanSetting(WeatherApp.this,"useNetwork", false);
			}
			Global.saveBooleanSetting(WeatherApp.this,"isOpeningMyLocation", true);
			Global.saveBooleanSetting(WeatherApp.this,"enableMyLocation", true);
			
			addLocationCityToCityGroup(Global.isChineseLocale(WeatherApp.this) ? "正在定位..."
					: "Locating...", "",
					Global.isChineseLocale(WeatherApp.this) ? 1 : 2);
			
			if (null!=city_group) 
			{
				WeatherView mylctView = (WeatherView) city_group.getChildAt(0);
				if (null!=mylctView) 
				{
					mylctView.showGpsGif(true,true);
				}
			}
			setCurSel(0);
			if (rollView.getVisibility()==View.INVISIBLE && shouldShow) 
			{
				rollView.setVisibility(View.VISIBLE);
				shouldShow = false;
			}
			Global.analyticsOnEvent(WeatherApp.this,"MY_LOCATION_STATUS", "Main Open");//statistics from main;
			Global.analyticsOnEvent(WeatherApp.this,"MY_LOCATION_STATUS", "_MyLocation Enable");
			
			Intent Intent_TriggerCityLocation = new Intent(
					"getMyLocationCityInfo");
			Intent_TriggerCityLocation.putExtra("request_type",
					"8");
			sendBroadcast(Intent_TriggerCityLocation);
			if(Global.getCityCount() <= 0)
			{
				Global.setICurNotificationCity(this, 100);
				Global.setICurWallpaperCity(this, 100);
				Global.setICurWidgetCity(this, 100);
			}
			
		}
		
		/**
		 * Offers the location settings. Going there sets gps_network_setting for OnResumePrepare;
		 * cancelling starts location with what is available.
		 */
		public void showGotoSetting() 
		{
			new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(
					R.string.to_setting).setMessage(
					R.string.to_setting_summary)
					.setCancelable(false).setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									gps_network_setting = true;
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
								}
							}).setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) 
								{
									startGetMyLocation();
								}
							}).show();
		}

    /**
     * Reads the JSON profile from the update server into Global and UpdateInfo fields.
     */
    class ProfileParser {
        private static final int STATUS_NONE = 0;
        private static final int STATUS_USER = 1;
        private static final int STATUS_PSV = 2;
        private static final int STATUS_HOST = 3;
        private static final int STATUS_GPS_DESCRIPTION = 4;
        private static final int STATUS_NOTICE_INFO = 5;

        private int mState = STATUS_NONE;

        public ProfileParser() {
        }

        /**
         * Any missing key throws, and the update thread catches it.
         */
        public void parser(InputStream is) throws Exception {
            String str = Global.readInputStream(is);
            is.close();
            if (str == null) {
                return;
            }
            JSONObject obj = new JSONObject(str);
            Global.use_tuba = obj.getString("use_tuba");
            Global.saveStringSetting(WeatherApp.this, "use_tuba", Global.use_tuba);

            String host = obj.getString("serverhost");
            // A host different from the current one resets strServerHost to Global.SERVER_NAME;
            // the received value is not adopted.
            if(!Global.strServerHost.equalsIgnoreCase(host)){
                Global.strServerHost = Global.SERVER_NAME;
            }

            String tuba_desc = obj.getString("gps_description");
            if (!Global.gps_description.equalsIgnoreCase(tuba_desc)) {
                Global.gps_description = tuba_desc;
            }

            JSONObject user = obj.getJSONObject("user");
            UpdateInfo.uid = Integer.parseInt(user.getString("msg"));

            JSONObject psv = obj.getJSONObject("psv");
            String result = psv.getString("result");
            // result 1, 2 or 3 sets the update type, which the thread reads as forced, optional or
            // none; other values keep the old type.
            if (result.equalsIgnoreCase("3")) {
                UpdateInfo.updatetype = 3;
            } else if (result.equalsIgnoreCase("2")) {
                UpdateInfo.updatetype = 2;
            } else if (result.equalsIgnoreCase("1")) {
                UpdateInfo.updatetype = 1;
            }
            UpdateInfo.updateDesp = psv.getString("msg");
            UpdateInfo.updateUrl = psv.getString("url");
            UpdateInfo.updateTime = psv.getString("launch_date");
            UpdateInfo.newVersion = psv.getString("version");

            JSONObject notice_info = obj.getJSONObject("notice_info");

            // Title and more text go to the Chinese or English fields by locale.
            if (Global.isChineseLocale(WeatherApp.this)) {
                UpdateInfo.strTitle = notice_info.getString("title");
            } else {
                UpdateInfo.strEnTitle = notice_info.getString("title");
            }

            if (Global.isChineseLocale(WeatherApp.this)) {
                UpdateInfo.strMore = notice_info.getString("more");
            } else {
                UpdateInfo.strEnMore = notice_info.getString("more");
            }
            String strValue = notice_info.getString("max_nid").trim();

            // An empty max_nid keeps the stored notice id.
            if (!strValue.equals("")) {
                if (Global.isChineseLocale(WeatherApp.this)) {
                    UpdateInfo.strMaxId = strValue;
                } else {
                    UpdateInfo.strEnMaxId = strValue;
                }
            }
        }
    }

    public static boolean isBThemeChanged() {
        return bThemeChanged;
    }

    public static void setBThemeChanged(boolean flag) {
        Loger.d("Test", "setBThemeChanged changed = " + flag);
        bThemeChanged = flag;
    }

    /**
     * Captures the decor view's drawing cache and cuts the status bar rows off the top.
     */
    private static Bitmap takeScreenShot(Activity pActivity){
        Bitmap rBmp = null;
        View rView = pActivity.getWindow().getDecorView();
        rView.setDrawingCacheEnabled(true);
        rView.buildDrawingCache();
        rBmp = rView.getDrawingCache();

        Rect rStatusBarFrame = new Rect();
        pActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rStatusBarFrame);
        int statusBarHeight = rStatusBarFrame.top;
        int width = pActivity.getWindowManager().getDefaultDisplay().getWidth();
        int height = pActivity.getWindowManager().getDefaultDisplay().getHeight();

        Bitmap rBitmap = Bitmap.createBitmap(rBmp, 0, statusBarHeight,width, height-statusBarHeight);
        rView.destroyDrawingCache();

        return rBitmap;
    }

    @Override
    public void onFoldingOver(int type) {
    }

    @Override
    public void onPageSizeChange(int width, int height) {
        // Allocates full-page bitmaps once a real size arrives.
        if (width > 0 && height > 0) {
            log("onPageSizeChange.......");
            curBmp = Bitmap.createBitmap(((BitmapDrawable)getResources().
                    getDrawable(R.drawable.static_bg_cloudy_day)).getBitmap());
            preBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            nextBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public void onPageTurnAnimFinish() {
    }

    @Override
    public void onPagebackAnimFinish() {
    }
    private void startRegAndUpdate() {
        // Loads the saved update state, clears the mute on the first run, then checks
        // automatically (type 1).
        UpdateInfo.loadInfo(this);
        if (isFirst) {
            UpdateInfo.unNotice = false;
            UpdateInfo.saveInfo(this);
        }
        new RegAndUpdateThread(1).start();
    }



    /**
     * Uses the system default HTTP proxy when one is set.
     */
    private HttpURLConnection getURLConnection(String url) throws Exception {
        HttpURLConnection conn = null;
        String proxyHost = Proxy.getDefaultHost();
        if (proxyHost != null) {
            java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                    new InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
            conn = (HttpURLConnection) new URL(url).openConnection(proxy);
        } else {
            conn = (HttpURLConnection) new URL(url).openConnection();
        }
        return conn;
    }

    public static boolean isBChanged() {
        return bChanged;
    }

    public static void setBChanged(boolean flag) {
        bChanged = flag;
    }

    public void deleteFileInDirectory(String path) {
        // Deletes the files directly inside path; subdirectories with content stay.
        String[] files = new File(path).list();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                new File(path + "/" + files[i]).delete();
            }
            return;
        }
    }

    /**
     * No-op; callers still build their strings.
     */
    private static final void log(String txt) {
    }

    /**
     * Restores the last chosen background, wallpaper, theme and widget skin when the current one
     * differs or is missing, each only if the last one is still present, and tells wallpaper and
     * widgets when theirs change.
     */
    private void changeValueToLast() {
        if ((Global.strLastBackground != null && !Global.strLastBackground.equals(Global.strCurrentBackground))
                || !Global.isUseVideoExist(this)) {
            if ("com.pellanex.nightvideo".equals(Global.strLastBackground)) {
                if (Global.isNightVideoExist(this)) {
                    Global.strCurrentBackground = Global.strLastBackground;
                    Global.saveStringSetting(this,"strCurrentBackground", Global.strCurrentBackground);
                }
            } else if ("com.pellanex.android.VideoResources".equals(Global.strLastBackground)) {
                if (Global.isHDVideoExist(this)) {
                    Global.strCurrentBackground = Global.strLastBackground;
                    Global.saveStringSetting(this,"strCurrentBackground", Global.strCurrentBackground);
                }
            } else if ("com.pellanex.defaultVideosRemastered".equals(Global.strLastBackground)) {
                if (Global.isRemasteredVideoExist(this)) {
                    Global.strCurrentBackground = Global.strLastBackground;
                    Global.saveStringSetting(this, "strCurrentBackground", Global.strCurrentBackground);
                }
            }
        }

        if ((Global.strLastPaperBackground != null && !Global.strLastPaperBackground.equals(Global.strCurrentPaperBackground))
                || (Global.isUseAnimateWallpaper(Global.strCurrentPaperBackground)
                && !Global.isWallpaperAnimateExist(this, Global.strCurrentPaperBackground))
                || (!Global.isUseAnimateWallpaper(Global.strCurrentPaperBackground)
                && !Global.isWallpaperExist(this, Global.strCurrentPaperBackground))) {

            if ((Global.isUseAnimateWallpaper(Global.strLastPaperBackground)
                    && Global.isWallpaperAnimateExist(this, Global.strLastPaperBackground))
                    || (!Global.isUseAnimateWallpaper(Global.strLastPaperBackground)
                    && Global.isWallpaperExist(this, Global.strLastPaperBackground))) {
                Global.strCurrentPaperBackground = Global.strLastPaperBackground;
                Global.saveStringSetting(this, "strCurrentPaperBackground", Global.strCurrentPaperBackground);
                sendBroadcast(new Intent("com.pellanex.weather.wallpaperchanged"));
            }
        }

        if ((Global.strLastThemeSkin != null && !Global.strLastThemeSkin.equals(Global.strCurrentThemeSkin))
                || !Global.isThemeSkinExist(this, Global.strCurrentThemeSkin)) {
            if (Global.isThemeSkinExist(this, Global.strLastThemeSkin)) {
                Global.strCurrentThemeSkin = Global.strLastThemeSkin;
                Global.saveStringSetting(this,
                        "strCurrentThemeSkin", Global.strCurrentThemeSkin);
            }
        }

        if ((Global.strLastWidgetSkin != null && !Global.strLastWidgetSkin.equals(Global.strCurrentWidgetSkin))
                || !Global.isWidgetSkinExist(this, Global.strCurrentWidgetSkin)) {
            if (Global.isWidgetSkinExist(this, Global.strLastWidgetSkin)) {
                Global.strCurrentWidgetSkin = Global.strLastWidgetSkin;
                Global.saveStringSetting(this, "strCurrentWidgetSkin", Global.strCurrentWidgetSkin);
                sendBroadcast(new Intent("com.pellanex.weather.widgetchanged"));
            }
        }
    }

    /**
     * New progress dialog for the manual check.
     */
    private void initProgressDlg() {
        progressDlg = new ProgressDialog(this);
        progressDlg.setMessage(getString(R.string.checkingupdate));
        progressDlg.show();
    }

    private void dismissProgressDlg() {
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }

    private void saveEliteClick(){
        // Counts taps on the extra entry in statisticsData.
        SharedPreferences sp = getSharedPreferences("statisticsData",0);
        int nCount = sp.getInt("elite_click",0);
        nCount++;
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("elite_click", nCount);
        edit.commit();
    }

    /**
     * Fetches notices on the polling thread and, when new ones arrive for the Chinese locale,
     * saves the newest timestamp and posts message 24.
     */
    private void refreshAoYunInfo() {
        boolean flag = false;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("http://ads.example:8082/goweather/adv?");
            sb.append("i=");
            sb.append(UpdateInfo.imei);

            sb.append("&u=");
            sb.append(UpdateInfo.uid);
            sb.append("&bn=1");
            sb.append("&pid=");
            sb.append(UpdateInfo.pid);
            sb.append("&psv=");
            sb.append(Global.getAppVersion(WeatherApp.this));

            sb.append("&lang=");
            if (Global.isChineseLocale(this)){
                sb.append("cn");
            }else{
                sb.append("en");
            }

            // nid sends the newest timestamp seen, 0 at first.
            sb.append("&nid=");
            sb.append(getAoYunTimestamp());

            sb.append("&pv=");
            // pv pairs the show count with each stored notice id; a count of 3 with ids 12_15
            // gives 3|12_3|15, and no stored ids give 3|.
            String str = getAoYunInfoId();

            String[] ids = str.split("_");
            for (int i = 0; i < ids.length; i++) {
                if (i != 0) {
                    sb.append("_");
                }
                sb.append(showCount + "|" + ids[i]);
            }

            sb.append("&mod=");
            sb.append(Build.MODEL);

            // Without network nothing is sent and the count is kept.
            if(!HttpConn.checkNetwork(WeatherApp.this))
                return;
            // Spaces in the values, such as the model name, become %20.
            String aoYun=sb.toString().replaceAll(" ", "%20");

            HttpURLConnection conn=(HttpURLConnection)(new URL(aoYun).openConnection());

            conn.setRequestProperty("User-Agent", HttpConn.userAgent);
            conn.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml, "
                    + "application/xml, "
                    + "text/vnd.wap.wml, "
                    + "text/html, "
                    + "application/xhtml+xml, "
                    + "*/*"
                    + ";q=0.6");

            conn.setDoInput(true);
            conn.connect();

            if(conn.getResponseCode()!=200)
                return;

            // A 200 response resets the count, since it has now been reported.
            showCount = 0;
            flag = getAoYunInfo(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (flag && aoYunInfos.size() != 0 && Global.isChineseLocale(this)) {
            saveAoYunTimestampToLocal(aoYunInfos.get(0).getTimestamp());
            // notify the UI that new notice info is available
            hActionDelay.sendEmptyMessage(24);
        }
    }

    /**
     * Parses notice_info into aoYunInfos under its lock. Titles that are empty or 0 are skipped;
     * the kept ids are joined with _ and saved. Returns true whenever the array had entries.
     */
    private boolean getAoYunInfo(InputStream is) {
        String str = null;
        try {
            String result = Global.readInputStream(is);
            is.close();
            if (result == null) return false;
            JSONObject obj = new JSONObject(result);
            JSONArray jsonArray = obj.getJSONArray("notice_info");

            int i;
            AoYunInfo aoYunInfo;
            if(jsonArray.length() > 0){
                String ids = "";
                synchronized (aoYunInfos) {
                aoYunInfos.clear();
                for(i = 0; i < jsonArray.length(); i++){
                    obj = (JSONObject) jsonArray.get(i);
                    str = obj.getString("title");
                    if(str != null && !str.equals("") && !str.equals("0")){
                        aoYunInfo = new AoYunInfo();
                        aoYunInfo.setInfo(str);
                        aoYunInfo.setAdvId(obj.getString("advid"));
                        aoYunInfo.setTimestamp(obj.getString("last_time"));
                        aoYunInfo.setLink(obj.getString("link"));
                        aoYunInfos.add(aoYunInfo);
                        if (i == 0) {
                            ids = aoYunInfo.getAdvId();
                        } else {
                            ids = ids + "_" + aoYunInfo.getAdvId();
                        }
                    }
                }
                }
                saveAoYunIdToLocal(ids);
                return true;
            }
        }catch(JSONException ex){
            ex.printStackTrace();
            return false;
        }  catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    private void saveAoYunIdToLocal(String id) {
        if (id != null) {
            SharedPreferences.Editor editor = aoyunSharedPreferences.edit();
            editor.putString("aoyunid", id);
            editor.commit();
        }
    }

    private String getAoYunInfoId() {
        return aoyunSharedPreferences.getString("aoyunid", "");
    }

    private void saveAoYunTimestampToLocal(String time) {
        if (time != null) {
            SharedPreferences.Editor editor = aoyunSharedPreferences.edit();
            editor.putString("timestamp", time);
            editor.commit();
        }
    }

    private String getAoYunTimestamp() {
        return aoyunSharedPreferences.getString("timestamp", "0");
    }

    private void saveAoYunCountToLocal(int count) {
        // Adds to the stored count instead of replacing it.
        if (count > 0) {
            SharedPreferences.Editor editor = aoyunSharedPreferences.edit();
            editor.putInt("show", aoyunSharedPreferences.getInt("show", 0) + count);
            editor.commit();
        }
    }

    /**
     * Moves the stored count into memory and zeroes the store.
     */
    private int getAoYunCountFromLocal() {
        int count = aoyunSharedPreferences.getInt("show", 0);
        SharedPreferences.Editor editor = aoyunSharedPreferences.edit();
        editor.putInt("show", 0);
        editor.commit();
        return count;
    }

    /**
     * Hides the button, shows the ad page and flips the main view away from 0,0 to the anchor over
     * 1 s; at the end the video pauses, the slideshow starts and the display count grows.
     */
    private void openFlipPage(){
        mButton.setVisibility(View.INVISIBLE);
        mPageFlipView.setVisibility(View.VISIBLE);
        mAdView.setVisibility(View.VISIBLE);

        mPageFlipView.setViews(mMainView, mAdView);

        TransitionAnimation animation = new TransitionAnimation();
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator(1.5f));

        mPageFlipView.setAnchor(0, 0);
        mPageFlipView.setDstAnchor(mAnthorX, mAnthorY);
        mPageFlipView.setAnimation(animation);
        mPageFlipView.startAnimation(animation);
        mMainView.setVisibility(View.INVISIBLE);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAdView.setVisibility(View.VISIBLE);
                mAdView.setFocusable(true);
                if (player != null) {
                    player.pause();
                }
                mHandler.sendEmptyMessage(0);
                bean.mDisplayCount++;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
    /**
     * Flips back from the anchor to 0,0 in 600 ms, stopping the slideshow at the start; at the end
     * the main view returns, the button comes back while the limit lasts, and the video resumes.
     */
    private void closeFlipPage(){
        mPageFlipView.setViews(mMainView, mAdView);
        TransitionAnimation animation = new TransitionAnimation();
        animation.setDuration(mDuration - 200);
        animation.setInterpolator(new DecelerateInterpolator(1.5f));

        mPageFlipView.setAnchor(mAnthorX, mAnthorY);
        mPageFlipView.setDstAnchor(0, 0);
        mPageFlipView.setAnimation(animation);
        mPageFlipView.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAdView.setVisibility(View.INVISIBLE);
                mMainView.setVisibility(View.INVISIBLE);

                mPageFlipView.setVisibility(View.VISIBLE);
                mAnimationFlag = true;
                mHandler.removeMessages(0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAdView.setVisibility(View.INVISIBLE);
                mPageFlipView.setVisibility(View.INVISIBLE);
                mMainView.setVisibility(View.VISIBLE);

                if(bean != null && bean.mLimit > 0){
                    mButton.setVisibility(View.VISIBLE);
                    mButton.startAnimation(mBtnRightIn);
                }else {
                    mButton.setVisibility(View.INVISIBLE);
                }
                mAnimationFlag = false;

                if (player != null) {
                    player.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void startGOWeatherExRecommend(){
        final Intent intent = new Intent(this, RecommendWeatherEx.class);
        startActivity(intent);
    }
	/**
	 * Background version check and profile registration; iType 0 is manual and 1 automatic.
	 * Results reach the UI through hActionDelay messages 3, 5, 7, 8 and 14.
	 */
	class RegAndUpdateThread extends Thread{
		ProfileParser parser;
		int iType = 0;
		public RegAndUpdateThread(int iType) {
			super();
			this.iType = iType;
		}

		@Override
		public void run() {
			StringBuffer sb = new StringBuffer();
			try{
				sb.append("http://update.example/xmedia/j-check_anwth.php?");
				sb.append("i=");
				sb.append(UpdateInfo.imei);
				sb.append("&u=");
				sb.append(UpdateInfo.uid);
				sb.append("&bn=");
				sb.append(UpdateInfo.platformId);
				sb.append("&al=");
				sb.append(UpdateInfo.alnum);
				sb.append("&pid=");
				sb.append(UpdateInfo.pid);
				sb.append("&psv=");
				sb.append(Global.getAppVersion(WeatherApp.this));
				if (Global.isChineseLocale(WeatherApp.this)) {
					sb.append("&lang=");
					sb.append("cn");
				} else {
					sb.append("&lang=");
					sb.append("en");
				}
				// spv carries seven search counters, each followed by |.
				sb.append("&spv=");
				sb.append(Global.iSearchPvButtonClickNum);
				sb.append("|");
				sb.append(Global.iSearchPvMoreNum);
				sb.append("|");
				sb.append(Global.iSearchPvButtonValidResultNum);
				sb.append("|");
				sb.append(Global.iSearchPvMoreValidResultNum);
				sb.append("|");
				sb.append(Global.iSearchPvButtonNoResultNum);
				sb.append("|");
				sb.append(Global.iSearchPvMoreNoResultNum);
				sb.append("|");
				sb.append(Global.iSearchPvAddCityNum);
				sb.append("|");
				sb.append("&nid=");
				if (Global.isChineseLocale(WeatherApp.this)) {
					sb.append(UpdateInfo.strLastMaxId);
				} else {
					sb.append(UpdateInfo.strLastEnMaxId);
				}
				sb.append("&updateerrorpv=");
				sb.append(UpdateInfo.net);
				sb.append("|");
				sb.append(UpdateInfo.up);
				
				// gpspv starts with | and joins six GPS counters.
				sb.append("&gpspv=");
				sb.append("|");
				sb.append(Global.iGPSLocateSucNum);
				sb.append("|");
				sb.append(Global.iGPSGoogleSucNum);
				sb.append("|");
				sb.append(Global.iGPSGoogleFailNum);
				sb.append("|");
				sb.append(Global.iGPSCoordFailNum);
				sb.append("|");
				sb.append(Global.iGPSNetworkFailNum);
				sb.append("|");
				sb.append(Global.iGPSServerFailNum);
				
				HttpConn.checkNetwork(WeatherApp.this);
				// Without network, message 7 reports the error and the check ends.
				if (!HttpConn.networkAvailable) {
					hActionDelay.sendEmptyMessage(7);
					return;
				}
				
				try {
					HttpURLConnection con = getURLConnection(sb.toString());
					con.setRequestProperty("User-Agent", HttpConn.userAgent);
					con.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml, "
						      + "application/xml, text/vnd.wap.wml, text/html,"
						      + " application/xhtml+xml, image/jpeg;q=0.5, "
						      + "image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, "
						      + "video/*, audio/*, */*;q=0.6");
					con.setDoInput(true);
					con.connect();
					InputStream in = con.getInputStream();
					// the response is gzipped if any encoding header names gzip
					boolean gzip = false;
					// The response is gunzipped when Content-Encoding or X_Enc mentions gzip.
					for (Iterator<String> it = con.getHeaderFields().keySet().iterator(); it.hasNext();) {
						String key = it.next();
						if (key != null && (key.equalsIgnoreCase("Content-Encoding")
								|| key.equalsIgnoreCase("X_Enc"))) {
							String value = con.getHeaderField(key);
							if (value.indexOf("gzip") != -1 || value.indexOf("x-gzip") != -1) {
								gzip = true;
							}
						}
					}
					parser = new ProfileParser();
					if (gzip) {
						parser.parser(new GZIPInputStream(in));
					} else {
						parser.parser(in);
					}
				}catch(Exception e){
					// A failed direct request is retried through Global.getInputstream.
					if (parser == null) {
						parser = new ProfileParser();
					}
					parser.parser(Global.getInputstream(sb.toString()));
				}
					//重置GPS统计PV
					Global.resetGPSPv();
					Global.saveGPSPv(WeatherApp.this);
					//重置升级出错数据
					UpdateInfo.net = 0;
					UpdateInfo.up = 0;
			}catch(Exception e){
				// A parser error is retried once through HttpConn; a manual check that still fails
				// reports message 7.
				boolean isSRSucc = false;
				if (e instanceof XmlPullParserException) {
					try {
						HttpConn conn = new HttpConn();
						InputStream in = conn.doRequest(sb.toString(),
								"GET", null, null, null, null, null);
						parser = new ProfileParser();
						parser.parser(in);
						isSRSucc = true;
					} catch (Exception ex) {
						
					} 
				}	
				if(iType == 0 && !isSRSucc){
					hActionDelay.sendEmptyMessage(7);
				}
			}
			UpdateInfo.saveInfo(WeatherApp.this);
			// Optional update: silent when the user muted this same version and did not ask;
			// otherwise shown, the mute cleared for a new version, and the version remembered.
			if(UpdateInfo.updatetype == 2){
				if ((UpdateInfo.unNotice
						&& UpdateInfo.lastVersion.equals(UpdateInfo.newVersion)
						&& !isClickCheck)) {
				} else {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = UpdateInfo.updateDesp;
					hActionDelay.sendMessage(msg);
					if (!UpdateInfo.lastVersion.equals(UpdateInfo.newVersion)) {
						UpdateInfo.unNotice = false;
					}
					UpdateInfo.lastVersion = UpdateInfo.newVersion;
					UpdateInfo.saveInfo(WeatherApp.this);
					isClickCheck = false;
				}
			//强制升级
			}else if (UpdateInfo.updatetype == 1) {
				Message msg = new Message();
				msg.what = 8;
				msg.obj = UpdateInfo.updateDesp;
				hActionDelay.sendMessage(msg);
				Global.setForceExit(true);
			} else if(UpdateInfo.updatetype == 3){
				// No update: a manual check says so; an automatic one lifts a pending force exit.
				if (iType == 0) {
					Message msg = new Message();
					msg.what = 5;
					msg.obj = Global.getString(WeatherApp.this, R.string.no_newverson);
					hActionDelay.sendMessage(msg);
				}else{
					if(Global.isForceExit()){
						Intent intent = new Intent("com.pellanex.goweather.unforceexit");
						sendBroadcast(intent);
						Global.setForceExit(false);
					}
				}
			}else{
				// Any other type just closes the progress dialog.
				hActionDelay.sendEmptyMessage(14);
			}
		}
		
	}

}
