package com.pellanex.goweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.evrotia.advsdk.adview.GOWeatherAdView;
import com.pellanex.goweather.data.AoYunInfo;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.samsung.bean.ADBean;
import com.pellanex.goweather.samsung.db.DBAdapter;
import com.pellanex.goweather.samsung.transition.PageFlipTransitionView;
import com.pellanex.goweather.ui.AdFoldingView;
import com.pellanex.goweather.ui.ContextMenuManager;
import com.pellanex.goweather.ui.NavIndicator;
import com.pellanex.goweather.ui.ScrollGroup;
import com.pellanex.goweather.ui.SlidingSwitch;
import com.pellanex.goweather.ui.WeatherForecast;
import com.pellanex.goweather.ui.WeatherNow;
import com.pellanex.goweather.ui.WeatherView;
import java.util.List;

/**
 * This one activity is the listener for the video surface, the media player, its own handler
 * messages, animations and the custom views. Callbacks from all of them arrive on this object.
 */
public class WeatherApp extends Activity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
		View.OnClickListener, Animation.AnimationListener, Handler.Callback,
		ScrollGroup.IEventListener, SlidingSwitch.IEventListener, WeatherNow.IEventListener,
		WeatherForecast.IEventListener, ContextMenuManager.OnContextListener, AdFoldingView.FoldingListener {

	/**
	 * These codes are Message.what values for the Handler.Callback this class implements. Each
	 * must differ from every other HANDLE_ code so one callback can tell the messages apart.
	 */
	private static final int HANDLE_Main_Create = 21;

	/**
	 * Screen ids from 0 to 12, with WeatherAppSCREEN as 0. A new screen needs a value not already
	 * used.
	 */
	public static final int AddCityActivitySCREEN = 1;
	public static final int PopularcityActivity = 2;
	public static final int BrowseCityActivitySCREEN = 3;
	// 天气预报界面
	public static final int WeatherAppSCREEN = 0;

	public static final int AddChinaCityActivitySCREEN = 4;
	public static final int EditCityActivitySCREEN = 5;
	public static final int SettingActivitySCREEN = 6;
	public static final int AboutActivitySCREEN = 7;
	public static final int WeatherLSCREEN = 8;

	public static final int FeedBackScreen = 9;
	public static final int FeedBackSubScreen = 10;
	public static final int NewsScreen = 11;
	public static final int SettingThemeScreen = 12;

	private static final String TAG = "WeatherApp";
	/** 处理闪屏的消息 */
	private static final int HANDLE_SPLASH_DELAY = 1;
	/** 延迟播放视频 */
	private static final int HANDLE_PLAY_VIDEO_DELAY = 2;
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
	private static final int HANDLE_Main_P_To_R = 17;
	private static final int HANDLE_Main_Open_MyLocation = 18;
	private static final int HANDLE_PREPARE_FIRST = 19;
	private static final int HANDLE_TEST_EMAIL =20;

	private static final int HANDLE_BATCH_AT_LAUNCH = 23;
	private static final int HANDLE_AOYUN_INFO = 24;
	/**
	 * Blank final field: every constructor must assign it exactly once, or the class does not
	 * compile.
	 */
	private final int HANDLE_GENERAL;

	public static int sys_version;
	/**
	 * Senders and receivers must use this exact action string, or the broadcast is not matched.
	 */
	private static final String strBroadcastActionUpdate = "com.pellanex.weather.update";

	/**
	 * The two check modes must keep different values to be told apart.
	 */
	private static final int MANUALL_CHECK = 0;
	private static final int AUTO_CHECK = 1;
	private static final String VERSION_DAT = "version.dat";

	private Animation mBtnRightOut;
	private Animation mBtnRightIn;

	private int screenWidth;
	private int screenHeight;

	/**
	 * Static reference to an activity. It outlives the activity unless it is cleared.
	 */
	public static WeatherApp instance;

	/**
	 * All the six-entry weather lists share one order: sunny, cloudy, darkcloudy, rainy, snowy,
	 * foggy. One index must pick the same weather in every list. For example, index 3 gives
	 * rainy_day_01_1.3.mp4 here and static_bg_rainy_day in iStaticBgLegend.
	 */
	public static final String[] strVideoBgSrc = {
			"/goweather/sunny_day_01_1.3.mp4",
			"/goweather/cloudy_day_01_1.3.mp4",
			"/goweather/darkcloudy_day_01_1.3.mp4",
			"/goweather/rainy_day_01_1.3.mp4",
			"/goweather/snowy_day_01_1.5.mp4",
			"/goweather/foggy_day_01_1.3.mp4", };

	/**
	 * Bare file names for the same six videos, in the same order as strVideoBgSrc. Index 4 ends in
	 * _1.5 while the rest end in _1.3, so names cannot be built from a shared suffix.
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
	 * Bare file names matching strNightVideoBgSrc entry for entry.
	 */
	public static final String[] strNightVideoBgSrcInPhone = {
			// 手机中的视频源
			"sunny_night_01_1.3.mp4", 
			"cloudy_night_01_1.3.mp4",
			"darkcloudy_night_01_1.3.mp4", 
			"rainy_night_01_1.3.mp4",
			"snowy_night_01_1.3.mp4",
			"foggy_night_01_1.3.mp4", };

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

	private ProgressDialog progressDlg;

	private SlidingSwitch day_night_switch;
	public static int lastScreen;

	private static final int[] iStaticBgLegend;
	static {
		// Resource ids in the same weather order as the video lists. Only day backgrounds come
		// from resources; night ones are file paths.
		iStaticBgLegend = new int[] { R.drawable.static_bg_sunny_day,
				R.drawable.static_bg_cloudy_day,
				R.drawable.static_bg_darkcloudy_day,
				R.drawable.static_bg_rainy_day,
				R.drawable.static_bg_snowy_day, R.drawable.static_bg_foggy_day,

		};
	}

	/**
	 * Not final and has no initializer, so it stays null until assigned. Callers must not index it
	 * before then.
	 */
	private static Bitmap[] iStaticNightBgLegend ;

	/**
	 * Night background paths, in the same weather order as iStaticBgLegend.
	 */
	private static final String[] strNigthBgSrc = { // 夜晚背景图
			"/goweather/nightbgs/static_bg_sunny_night.jpg",
			"/goweather/nightbgs/static_bg_cloudy_night.jpg",
			"/goweather/nightbgs/static_bg_darkcloudy_night.jpg",
			"/goweather/nightbgs/static_bg_rainy_night.jpg",
			"/goweather/nightbgs/static_bg_snowy_night.jpg",
			"/goweather/nightbgs/static_bg_foggy_night.jpg", };

	/**
	 * Bare file names matching strNigthBgSrc entry for entry.
	 */
	public static final String[] strNigthBgSrcInPhone = { // 手机中的夜晚背景图
			"static_bg_sunny_night.jpg",
			"static_bg_cloudy_night.jpg", 
			"static_bg_darkcloudy_night.jpg",
			"static_bg_rainy_night.jpg", 
			"static_bg_snowy_night.jpg",
			"static_bg_foggy_night.jpg", };

	private TextView versionText;
	/**
	 * Static flags are shared by every instance and keep their values while the process lives.
	 */
	private static boolean bChanged, bThemeChanged, bEditChanged;
	private static boolean needRefresh = false;

	/**
	 * These three static finals have no initializer here, so a static initializer must assign each
	 * exactly once before the class is used.
	 */
	private static final int[][] iDefaultOrDefaultNightOrIphoneNightVideoFontColor;

	private static final int[][] iWindmillRemastereOrHDVideoFontColor;

	private static final int[][] iStaticBgColorTheme;

	/**
	 * Static decode options shared by all callers. A change made by one caller affects the others.
	 */
	public static BitmapFactory.Options mOptions;

	public static boolean fromApp = false;

	public static boolean IS_FIRST_START;

	/**
	 * Static fields keep their values across activity recreation in the same process.
	 */
	static Bundle InstanceState;
	static Intent service;
	private Handler hActionDelay;

	/**
	 * Null until assigned, so readers must check for null first.
	 */
	private static String[] insertSQL = null;
	private static String[] insertSQL2 = null;
	private static String[] delSQLId = null;
	private float mDensity;
	private RelativeLayout ads_layout;
	public static boolean showTheMyLocationGpsGif = false;
	Animation animBottomToUp;
	Animation animBottom;
	private Animation animVideoFadeIn;
	private Animation animVideoFadeOut;
	private NavIndicator nav_indicator;
	private View app_view;
	private View add_city_tip;
	private ScrollGroup city_group;
	private int city_groupId;
	private List<String> city_resources;
	private WeatherView cur_weather_view;
	private WeatherForecast forecast_drawer;
	private PopupWindow main_layer;
	Animation toUp;
	ContextMenuManager cMM;
	private Bitmap curBmp;
	Animation toDown;
	Toast toast1;
	boolean bExit = false;

	private boolean isClickCheck = false;
	private boolean bClickUpdate = false;
	private IWeatherBinder tService = null;
	private boolean bOn = false;

	private boolean useNight = false;
	private boolean useHD = false;
	private boolean isUseIn = true;
	private int p_r_TimeNum;
	private City curCity;

	private boolean restart = false;

	private boolean createLocation = false;
	private boolean started = false;

	private boolean isDay = true;

	String changeID[] = { "5028", "5049", "2527", "2528" };
	private boolean bCityScrollToChanged;
	private boolean bUseStaticBg;
	/**当前主界面所展示的城市索引*/
	int cur_city =0;

	private Bitmap nextBmp;
	private Handler mSwitchHandler;
	private Bitmap preBmp;
	private int updatetime =0;
	private GOWeatherAdView adView;
	Handler mHandler;
	// ---------------AD------------
	private static final String AD_PID = "YOUR_AD_PID";
	private boolean isShowBannerAds = false;
	private boolean isShowLoadAds = false;
	private boolean isShowAoyun = false;
	private int showCount;
	private SharedPreferences dateSharedPreferences;
	/**
	 * Stored values live under these file and key names, so renaming any of them loses what was
	 * saved before.
	 */
	private static final String SP_DATE_FILE_NAME = "adv_golauncher";
	private static final String SP_DATE_VALUE = "date";
	private SharedPreferences aoyunSharedPreferences;
	private static final String SP_AOYUN_FILE_NAME = "adv_aoyun";
	private static final String SP_AOYUN_ID = "aoyunid";
	private static final String SP_AOYUN_TIMESTAMP = "timestamp";
	private static final String SP_AOYUN_SHOW = "show";
	private List<AoYunInfo> aoYunInfos;
	// 请求的URL地址
	private static final String AOYUN_REQUEST_URL = "http://ads.example:8082/goweather/adv?";
	private boolean isGetAoYun;
	private static final String SP_WEATHEREX_REC_TIME = "weatherex_rec_time";

	private boolean isShowElite = false;
	private TextView mEliteTextView;
	private boolean isShowNotifyAds = false;
	private String MEDIA_FILE_FORDER;
	private DBAdapter mDBAdapter;
	private Button mButton;
	private PageFlipTransitionView mPageFlipView;

	private float mAnthorY;
	private float mAnthorX;
	private boolean p_r_ToTime = false;
	private boolean scroll_ToTime = false;
	private int scroll_TimeNum;

	private View mAdView;
	private ImageView mAdImageView;

	private View mMainView;

	private int mDuration;
	int last = 0;
	private boolean mIsFromGuideNotify;
	boolean isConnected;
	boolean isFirst;
	boolean isWeatherLNew;

	private ADBean bean;
	
	private boolean isPause = false;
	
    private View topView;
    //判断是程序启动时添加还是运行时添加定位
    public static boolean addViewForMyLocation = false;

	AlertDialog mDialog;

	// 视频背景
	private SurfaceView video_bg;
	private SurfaceHolder holder;
	private MediaPlayer player;
	private ImageView video_mask;
	private ImageView static_bg;
	/**
	 * -1 lies outside the 0 to 5 range of the six-entry lists, so it must be checked before it is
	 * used as an index.
	 */
	private int iNextVideoIdx = -1;
	private int iNextVideoType;
	private int iVideoHeight;
	private int iVideoWidth;
	private int wwwrss_day_bgId;
	private int wwwrss_night_bgId;

	private SQLiteDatabase database;
	private Context friendcontext;
	private boolean mAnimationFlag;
	private TextView more_less_less;
	private TextView more_less_more;
	private ViewFlipper rollText;
	private View rollView;
	private View splash;
	private View splash2;
	private int statusBarHeight;
	private String version;
	private boolean bStartFromGoBrowser = false;
	/**
	 * Defaults to true, so the video background is reset on restart unless this is cleared.
	 */
	private boolean bResetVideoBgWhenRestart = true;

	private ServiceConnection connection;
	boolean isRegisted;
	boolean bfirstcity;
	boolean isScroll;
	boolean showGif;
	boolean startAgain;
	boolean shouldShow;
	public boolean isShowing;
	public boolean isClicked;
	boolean gps_network_setting;
	private BroadcastReceiver batteryReceiver;
	private int curPage;
	private int lastPage;

}
