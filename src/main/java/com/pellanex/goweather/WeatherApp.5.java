package com.pellanex.goweather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.evrotia.advsdk.adview.AdListener;
import com.evrotia.advsdk.adview.AdvInfo;
import com.evrotia.advsdk.adview.GOWeatherAdView;
import com.evrotia.advsdk.adview.ViewPattern;
import com.pellanex.goweather.data.AoYunInfo;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.ui.AdFoldingView;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Main weather activity; it hosts its whole UI in the PopupWindow main_layer and handles the
 * events of the custom views itself.
 */
public class WeatherApp extends Activity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
        View.OnClickListener, Animation.AnimationListener, Handler.Callback, ScrollGroup.IEventListener,
        SlidingSwitch.IEventListener, WeatherNow.IEventListener, WeatherForecast.IEventListener,
        ContextMenuManager.OnContextListener, AdFoldingView.FoldingListener
{
    /**
     * Banner ad callbacks; only a refresh, which shows the ad layout, and a close, which hides it
     * and releases the ad view, have any effect.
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
			// Visibility is changed only when the layout is not already visible.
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
	private boolean restart = false;
	private boolean isShowBannerAds = false;
	private boolean isShowElite = false;
	private RelativeLayout ads_layout;
	private GOWeatherAdView adView;
	private PopupWindow main_layer;
    private View splash;
    private int wwwrss_day_bgId;
    private int wwwrss_night_bgId;
    private NavIndicator nav_indicator;
    private SlidingSwitch day_night_switch;
    private TextView more_less_less;
    private TextView more_less_more;
    private WeatherForecast forecast_drawer;
    private ImageView video_mask;
    private ViewFlipper rollText;
    private View rollView;
    private ScrollGroup city_group;
    private int city_groupId;
    private TextView versionText;
    private TextView mEliteTextView;
    private List<AoYunInfo> aoYunInfos;
    private int showCount;
    private View add_city_tip;
    private int screenWidth;
	private int screenHeight;
	private Handler hActionDelay;
	Animation toUp;
	Animation toDown;
	Animation animBottom;
	Animation animBottomToUp;
	private float mDensity;
	private int statusBarHeight;
	private View topView;
	private SharedPreferences dateSharedPreferences;
	private boolean bUseStaticBg;
	private View mAdView;
	private boolean isPause ;
	private City curCity;
	private MediaPlayer player;
	private String version;
	private boolean p_r_ToTime;
	private int p_r_TimeNum;
	boolean isWeatherLNew;
	boolean shouldShow;
	boolean gps_network_setting;
	Handler mHandler;
	private Handler mSwitchHandler;

	/**
	 * Resolves every view, drawable and animation id from this app's R for the default theme, or
	 * by name from the theme package otherwise. dateSharedPreferences and mDensity must be set
	 * before this runs.
	 */
	public void loadTheme(LayoutInflater inflater, boolean setFactory){
		Global.changeThemeSkinValueIfNoExist(this);

		//如果主题不存在
		if(!Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")
				&&!Global.strCurrentThemeSkin.equals("")
				&&ThemeManager.getInstance(this).getRLayoutId("main_layer",Global.strCurrentThemeSkin)==0)
		{
			// A theme that lacks main_layer cannot be used, so the default is saved and later
			// launches do not try the same theme again.
			Global.strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
			Global.saveStringSetting(this, "strCurrentThemeSkin", Global.strCurrentThemeSkin);
			// The ids of the default branch come from this app's resources, so inflation has to go
			// through this activity's inflater.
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
    	// An empty theme name counts as the default theme.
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
            // The default layout has no theme top layer.
            theme_layer_topId=0;
    	}
    	else
    	{
    		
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
    	
    	// A LayoutInflater accepts only one factory and throws if given a second, so an inflater
    	// that already has one is left as it is.
    	if(inflater.getFactory() == null)
    	{
    		// Builds the app's custom views from their full class names, compared ignoring case.
    		// Returning null hands any other tag back to the normal inflater.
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
    	// No parent is given because the inflated tree is hosted by the PopupWindow rather than
    	// attached to a view.
    	final View contentView = inflater.inflate(main_layerId, null);
		// Holds the last day, in yyyyMMdd form, on which the launcher recommendation was shown.
		// The "" default means it is shown on first run.
		String curDate = dateSharedPreferences.getString("date", "");
		String nowDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Recommend GO Launcher at most once a day when it is not installed
		if(!nowDate.equals(curDate) && !GOLauncherUtil.isExistGoLauncher(this)){
			// The day is stored before the view is shown, so closing it or leaving the screen
			// still counts as that day's showing.
			SharedPreferences.Editor editor = dateSharedPreferences.edit();
			editor.putString("date", nowDate);
            editor.commit();
            final View adsRecommend = LayoutInflater.from(this).inflate(R.layout.golauncher_recommend, null);
			if(adsRecommend != null){
				ImageView closeButton = (ImageView) adsRecommend.findViewById(R.id.btn_close);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adsRecommend.setVisibility(View.GONE);
					}
				});
				adsRecommend.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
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
				// The banner height is a fixed 80 pixels, not scaled by density.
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
    		if(ThemeManager.getInstance(this).getRdrawableId("day_night_bg", Global.strCurrentThemeSkin)!=0){
    			day_night_switch.setBackgroundDrawable(ThemeManager.getInstance(this).getRDrawable("day_night_bg", Global.strCurrentThemeSkin));
    		}
    	}else{
    		day_night_switch.setBackgroundResource(R.drawable.day_night_bg);
    	}
        
        // The status bar is taken as 26 dp. At density 1.5 that is 39 px, and the popup gets the
        // screen height minus 39.
        statusBarHeight = (int)(26 * mDensity); // 加上状态栏高度
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        main_layer = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight-statusBarHeight);
        
        try {
        	topView = contentView.findViewById(theme_layer_topId);
        } catch (Exception e) {
			
		}
        versionText = (TextView) contentView.findViewById(application_versionId);
        // This fills Global.strAppVersion, which the next line reads.
        Global.getAppVersion(this);
        versionText.setText(this.getString(R.string.version, Global.strAppVersion));
        
        rollView = contentView.findViewById(roll_viewId);
        // A theme may leave out the rolling text, so all setup for it is skipped when it is
        // absent.
        if (rollView != null) {
        	rollText = ((ViewFlipper)rollView.findViewById(roll_textId));
        	rollText.setOnClickListener(this);
        	final Animation out = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        	Animation in = AnimationUtils.loadAnimation(this, R.anim.top_in);
    		// This paint is used only to measure text width at its own 21 px size, whatever font
    		// the TextView uses.
    		final Paint mPaint = new Paint();
    		mPaint.setTextSize(21);
    		in.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					TextView text = (TextView) rollText.getCurrentView();
	        		if (aoYunInfos.size() != 0 && text != null) {
						text.setSelected(false);
						// A missing tag or one that is not an Integer leaves -1, so only a view
						// tagged 0 adds to showCount.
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
	        		// Only the text currently on screen is kept selected; onAnimationStart clears
	        		// the selection on the outgoing one.
	        		text.setSelected(true);
	        		float textWidth;
	        		long executeTime = 3000L;
	        		
	        		textWidth = mPaint.measureText(text.getText().toString());
	        		// Longer texts stay on screen longer so they can scroll fully
	        		if (textWidth > screenWidth) {
						// Text gets time to scroll its overflow at 30 px per second, plus one
						// second. A 600 px text on a 480 px screen gives 120/30*1000+1000 = 5000
						// ms.
						executeTime = (long) (((textWidth - screenWidth)/30.0f)*1000 + 1000);
					}
	        		// Short text, or overflow under 60 px, still stays at least 3000 ms.
	        		if (executeTime < 3000L) {
						executeTime = 3000L;
					}
	        		
                	// Clearing any queued message 0 first keeps exactly one switch pending.
                	mSwitchHandler.removeMessages(0);
                	mSwitchHandler.sendEmptyMessageDelayed(0, executeTime);
				}
			});
    		rollText.setOutAnimation(out);
    		rollText.setInAnimation(in);
    		
		}
        
		// The single | evaluates all three video checks.
		if(Global.isNightVideoExist(this)|Global.isHDVideoExist(this)|Global.isRemasteredVideoExist(this)) {
			// | binds tighter than ||, so a null background skips the rest. Otherwise both the
			// empty check and isUseDefaultVideo run. The day/night switch is shown and listened to
			// only when a non-default background is chosen.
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
        // The tag starts as false.
        more_less_more.setTag(new Boolean(false)); // 使用setTag来表示当前more/less模式
        more_less_less =(TextView) contentView.findViewById(weatherview_more_less_lessId);
        more_less_less.setOnClickListener(this);
        mEliteTextView = (TextView) contentView.findViewById(R.id.elite);
        mEliteTextView.setOnClickListener(this);
        if (mEliteTextView != null && Global.isChineseLocale(this) && isShowElite) {
        	int channelNumber = Util.getChannelNumber(this);
        	// The elite entry is made visible only for channel numbers 102 to 109 inclusive.
        	// Otherwise it keeps the visibility set in the layout.
        	if (channelNumber >= 102&& channelNumber <= 109) {
        		mEliteTextView.setVisibility(View.VISIBLE);
        	}
		}
        forecast_drawer = (WeatherForecast)contentView.findViewById(weatherview_forecastId);
        forecast_drawer.setEventListener(this);
        
        add_city_tip = (ImageView)contentView.findViewById(layer_add_city_tipId);
        bUseStaticBg = Global.isSettingStaticBg();
        
        animBottom = AnimationUtils.loadAnimation(this, to_bottomId);
        animBottomToUp = AnimationUtils.loadAnimation(this, bottom_to_upId);
        toDown = AnimationUtils.loadAnimation(this, to_downId);
        toUp = AnimationUtils.loadAnimation(this, to_upId);
        
        // toUp gets no listener; only these three animations report to this activity.
        toDown.setAnimationListener(this);
        animBottom.setAnimationListener(this);
        animBottomToUp.setAnimationListener(this);
    }

	/**
	 * Runs the work deferred to resume: a location refresh armed by onPause, the one-shot location
	 * prompt, the return from location settings, and onReStartPrepare once per resume.
	 */
	void OnResumePrepare(){
    	// && binds tighter than ||, so the city test reads: index 0, or a non-null current city
    	// that is the my-location city. p_r_ToTime and p_r_TimeNum are cleared, so one refresh is
    	// sent per arming.
    	if(p_r_ToTime&&p_r_TimeNum>5&&Global.getMyLocationStatus(WeatherApp.this)&&Global.followMyLocation&&(Global.getCurCityIdx() == 0 || curCity != null && curCity.isMyLocationCity())){
			hActionDelay.sendEmptyMessage(17);
			p_r_TimeNum = 0;
			p_r_ToTime = false;
			Intent intent = new Intent("getMyLocationCityInfo");//定义Intent 
			intent.putExtra("request_type", "10");
			sendBroadcast(intent);
		}
    	if(isWeatherLNew){
    		if(!Global.getMyLocationStatus(WeatherApp.this)){
				showLctnSetting();
    		}
    		// This prompt is one-shot and is cleared whether or not it was shown.
    		isWeatherLNew = false;
    	}
    	// On return from location settings, providers left disabled are switched off in the saved
    	// settings and my-location is enabled. A "Locating..." city is put in slot 0 and selected.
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
			hActionDelay.sendEmptyMessage(18);
			Intent intent = new Intent("getMyLocationCityInfo");//定义Intent
			intent.putExtra("request_type", "8");
			sendBroadcast(intent);
			if(Global.getCityCount() <= 0){
				Global.setICurNotificationCity(this, 100);
				Global.setICurWallpaperCity(this, 100);
				Global.setICurWidgetCity(this, 100);
			}
		}
		// Cleared on every resume so the settings handling above runs only once.
		gps_network_setting = false;
		// onPause resets restart, so onReStartPrepare runs on each resume, not only the first.
		if(!restart) {
			onReStartPrepare();
			restart = true;
		}
	}
	
	@Override
	protected void onResume() {
		isPause = false;
		// showCount is reloaded here and saved in onPause, so the count carries across pauses.
		showCount = getAoYunCountFromLocal();
		// While mAdView is visible, handler message 0 is reposted and the background video stays
		// paused.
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
		saveAoYunCountToLocal(showCount);
		// This arms the location refresh that OnResumePrepare sends, with the counter starting
		// again from 0.
		if(Global.getMyLocationStatus(WeatherApp.this)&&Global.followMyLocation&&(Global.getCurCityIdx() == 0 || curCity != null && curCity.isMyLocationCity())){
			p_r_TimeNum = 0;
			p_r_ToTime = true;
		}
		super.onPause();
		Global.analyticsOnPause(this);
		restart = false;
		// Message 0 is removed so it does not run while the activity is paused.
		mHandler.removeMessages(0);
	}


	
}
