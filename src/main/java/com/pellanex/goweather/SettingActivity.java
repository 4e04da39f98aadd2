/*
 * Shows the app's settings as a preference screen and keeps it in step with the static settings
 * held in Global. Each change is written back through Global's save methods, and a broadcast tells
 * other components about it. The city pickers get their entries from the loaded city list. When my
 * location is on, the first row is my location, with value "100". Dialog callbacks and the
 * receiver send message codes to handler, and it applies the checkbox and list updates. Flags set
 * before opening the system location settings are read in onResume. dHandler drives the download
 * dialogs, and the back key returns to WeatherApp, with or without a refresh depending on
 * WeatherApp's change flags.
 */
package com.pellanex.goweather;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.tutorial.WeatherL;
import com.pellanex.goweather.util.EngLogDebug;
import com.pellanex.goweather.util.Util;

import java.io.File;

/**
 * Acts as the change listener for every preference wired in updateMain and updateListPreference.
 * It is also the key listener for the wallpaper loading dialog and the seek bar listener for the
 * auto-close percentage dialog.
 */
public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, DialogInterface.OnKeyListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Last value reported by onProgressChanged. It starts at 20 and is copied into
	 * Global.iSettingAutoCloseUpdateNum only when OK is pressed and the value differs.
	 */
	private int progress = 20;
	private SeekBar seekBar;
	private TextView selectSeekNum;
	/**
	 * The percentage dialog and its inflated view are built again on every click of
	 * setting_auto_close_update_num, so these fields always point to the most recent dialog.
	 */
	private AlertDialog seekbarD;
	private View dialogRoot;
	/**
	 * Set to true by the back key on the loading dialog and by the confirm button of the video
	 * download dialog; this class only ever sets it to true.
	 */
	public boolean stop = false;
	
	/**
	 * Kept between messages so that a repeated success message cancels the shown toast and reuses
	 * it instead of stacking a new one.
	 */
	Toast toast;
	/**
	 * Chooses the night wording and a divisor of 7, or the HD wording and a divisor of 13, in the
	 * video download dialogs and their percentage math.
	 */
	private boolean bDownloadNight = false;	
	public static String version = "1.4.0.9";
	/**
	 * Shown before the downloaded label in the download_wallpaper summary once dHandler gets
	 * message 1.
	 */
	public static String fileSize = "208KB";
	
	/**
	 * cityNameArray and cityIDArray are parallel, with the same length and order. Rebuild both
	 * after the my-location status changes and before uplist or cityExist hands them to the list
	 * preferences.
	 */
	CharSequence[] cityNameArray = null;
	CharSequence[] cityIDArray = null;
	/**
	 * Two locations of the same versioned sample image: one under WeatherL.tootpath and one in the
	 * app's private files directory.
	 */
	public static final String sampleW = WeatherL.tootpath + "/goweather/wallpaper/" + version + "_weather_bg_fog.jpg";
	public static final String sample2W = "/data/data/com.pellanex.goweather/files/wallpaper/" + version + "_weather_bg_fog.jpg";
	/**
	 * zipFilePath is an absolute path under WeatherL.tootpath, while zipFilePath2 is only the
	 * relative part starting at /wallpaper/.
	 */
	private static String zipFilePath = WeatherL.tootpath+"/goweather/wallpaper/" + version+"_weather_livewallpaper.zip"; 
	private static String zipFilePath2 = "/wallpaper/" + version+"_weather_livewallpaper.zip";
	private static String bgZipFilePath = WeatherL.tootpath+"/goweather/wallpaper/night_staticbg.zip";
	/**
	 * Six night clips, one per condition, in the order sunny, cloudy, darkcloudy, rainy, snowy,
	 * foggy.
	 */
	private static final String[] strNightVideoBgSrc = {"sunny_night_01_1.3.mp4", "cloudy_night_01_1.3.mp4",
			"darkcloudy_night_01_1.3.mp4", "rainy_night_01_1.3.mp4", "snowy_night_01_1.3.mp4", "foggy_night_01_1.3.mp4"};
	/**
	 * Static night backgrounds relative to a storage root, in the same condition order as
	 * strNightVideoBgSrc.
	 */
	private static final String[] strNigthBgSrc = {"/goweather/nightbgs/static_bg_sunny_night.jpg",
			"/goweather/nightbgs/static_bg_cloudy_night.jpg", "/goweather/nightbgs/static_bg_darkcloudy_night.jpg",
			"/goweather/nightbgs/static_bg_rainy_night.jpg", "/goweather/nightbgs/static_bg_snowy_night.jpg",
			"/goweather/nightbgs/static_bg_foggy_night.jpg"};
	/**
	 * Twelve HD clips: the six day conditions followed by the same six at night.
	 */
	private static final String[] strHDVideoBgSrc = {"sunny_day_01_1.3_hd.mp4", "cloudy_day_01_1.3_hd.mp4",
			"darkcloudy_day_01_1.3_hd.mp4", "rainy_day_01_1.3_hd.mp4", "snowy_day_01_1.3_hd.mp4",
			"foggy_day_01_1.3_hd.mp4", "sunny_night_01_1.3_hd.mp4", "cloudy_night_01_1.3_hd.mp4",
			"darkcloudy_night_01_1.3_hd.mp4", "rainy_night_01_1.3_hd.mp4", "snowy_night_01_1.3_hd.mp4",
			"foggy_night_01_1.3_hd.mp4"};
	/**
	 * Built once when the activity object is created; creating a File does not touch the disk.
	 */
	File wFile = new File(sampleW);
	File wFile2 = new File(sample2W);

	private static EngLogDebug logger = EngLogDebug.getInstance();
		
	/**
	 * Each flag is set by the OK button of enable_conform just before the system location settings
	 * open. onResume reads the flag once and then clears it.
	 */
	private boolean gps_network_setting = false;
	private boolean network_setting = false;
	private boolean gps_setting = false;
	/**
	 * True when my location was off at creation or was turned off on this screen. onStop uses it
	 * to notice that my location has been turned on since then.
	 */
	private boolean isDisable = false;
	
	/**
	 * Message codes: 0 unchecks enable_my_location, 1 unchecks use_network, 2 unchecks use_gps, 3
	 * and 4 check those two again, 5 runs uplist, 6 runs cityExist, 7 runs cityListNull, 8
	 * unchecks setting_notification and 9 checks enable_my_location again. Posting matters for
	 * code 9: a CheckBoxPreference applies the new value itself after the change listener returns
	 * true, so only a later message can override it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			if(msg.what == 0){
				CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen().findPreference("enable_my_location");
				pref.setChecked(false);
			}else if(msg.what == 1){
				CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen().findPreference("use_network");
				pref.setChecked(false);
			}else if(msg.what == 2){
				CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen().findPreference("use_gps");
				pref.setChecked(false);
			}else if(msg.what == 3){
				CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen().findPreference("use_network");
				pref.setChecked(true);
			}else if(msg.what == 4){
				CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen().findPreference("use_gps");
				pref.setChecked(true);
			}else if(msg.what == 5){
				uplist();
			}else if ( msg.what == 6){
				cityExist();
			}else if ( msg.what == 7){
				cityListNull();
			}else if(msg.what == 8){
				CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen().findPreference("setting_notification");
				pref.setChecked(false);
			}else if(msg.what == 9){
				CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen().findPreference("enable_my_location");
				pref.setChecked(true);
			}
			super.handleMessage(msg);
		}
	};
	
    /**
     * Order matters: Global.init runs before updateMain reads Global's static settings, and the
     * receiver is registered before any of its actions can be sent from this screen.
     */
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);     
        Global.init(this, true); 
        // These five actions reach settingReceiver; removeViewForMyLocation is also sent by this
        // class when my location is turned off.
        IntentFilter filter = new IntentFilter();
		filter.addAction("showToAddCityActS");
		filter.addAction("showToAddCityActD");
		filter.addAction("showSelectCityAlertDialog");
		filter.addAction("closeTheAlertDialog");
		filter.addAction("removeViewForMyLocation");
		Global.registerAppReceiver(this, settingReceiver, filter);
		// Records that my location starts off, so onStop can announce it if the user turns it on
		// during this visit.
		if(!Global.getMyLocationStatus(this)){
			isDisable = true;
		}
		// mkdirs also creates missing parent folders. Its result is ignored, so a failure here is
		// silent.
		File f = new File(WeatherL.tootpath+"/goweather/wallpaper/");
		if(!f.exists()){
			f.mkdirs();
		}
		
		File f2 = new File(WeatherL.tootpath+"/goweather/nightbgs/");
		if(!f2.exists()){
			f2.mkdirs();
		}
		
		File f3 = new File(WeatherL.tootpath+"/goweather/remastered/");
		if(!f3.exists()){
			f3.mkdirs();
		}
		
		// Builds the whole preference tree; it must run only once per activity, because
		// addPreferencesFromResource adds to the screen instead of replacing it.
		updateMain();
    }
    
    /**
     * Runs when the user comes back from the system location settings opened by enable_conform.
     * Each pending flag decides whether to keep or undo the checkbox that was left checked when
     * its change handler returned true.
     */
    @Override
	protected void onResume() {
    	if(gps_network_setting){
    		// Both providers still off means turning my location on failed; the saved value is
    		// already false, so only the box is unchecked.
    		if((!Global.gpsIsEnabled(this))&&(!Global.networkIsEnabled(this))){
	    		CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen().findPreference("enable_my_location");
	    		pref.setChecked(false);
	    	}else{
	    		// The providers are now available, so this repeats the steps of openMyLocation: it
	    		// saves the status as on and then rebuilds both arrays, so they include the
	    		// my-location row.
	    		Global.analyticsOnEvent(SettingActivity.this, "MY_LOCATION_STATUS", "_MyLocation Enable");
	    		Global.saveBooleanSetting(SettingActivity.this, "enableMyLocation", true);
	    		cityNameArray = getCityNameArray();
	    		cityIDArray = getCityIdArray();
		    	WeatherApp.setBThemeChanged(true);
		    	sendBroadcast(new Intent("com.medizwoz.weather.widgetrefresh"));
		    	findPreference("follow_my_location").setEnabled(true);
				findPreference("use_network").setEnabled(true);
				findPreference("use_gps").setEnabled(true);
				findPreference("ntf_silent").setEnabled(true);
				// With no saved cities, my location is now the only row. Message 6 enables the
				// city lists first, then message 5 fills them; the handler runs messages in the
				// order they were sent.
				if(Global.getCityCount() <= 0){
					Message msgC = new Message();
					msgC.what = 6;
					handler.sendMessage(msgC);
				}
				Message msg = new Message();
				msg.what = 5;
				handler.sendMessage(msg);
	    	}
    		gps_network_setting = false;
    	}
    	// The use_network handler saved false before opening settings. Only a provider that is now
    	// enabled turns the setting on; otherwise the box is unchecked.
    	if(network_setting){
    		if(!Global.networkIsEnabled(this)){
	    		CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen().findPreference("use_network");
	    		pref.setChecked(false);
	    	}else{
	    		Global.useNetwork = true;
	        	Global.saveBooleanSetting(this, "useNetwork", true);
	    	}
    		network_setting = false;
    	}
    	// Same pattern as network_setting, for the GPS provider and the useGPS setting.
    	if(gps_setting){
    		if(!Global.gpsIsEnabled(this)){
	    		CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen().findPreference("use_gps");
	    		pref.setChecked(false);
	    	}else{
	    		Global.useGPS = true;
	        	Global.saveBooleanSetting(this, "useGPS", true);
	    	}
    		gps_setting = false;
    	}
    	
    	WeatherApp.lastScreen = 6;    
    	
		// super.onResume runs after the flags are handled, so the analytics call follows the
		// preference updates.
		super.onResume(); 		
		Global.analyticsOnResume(this);	
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		Global.analyticsOnPause(this);
	}
    
    /**
     * Only acts when my location was off earlier (isDisable) and is on now. In that case it saves
     * isOpeningMyLocation, asks for the my-location view and requests the city info with
     * request_type "7".
     */
    @Override
	protected void onStop() {	
    	if(isDisable){
			if(Global.getMyLocationStatus(this)){
				Global.saveBooleanSetting(this, "isOpeningMyLocation", true);
				Global.analyticsOnEvent(SettingActivity.this, "MY_LOCATION_STATUS", "Setting Open MyLocation");
				sendBroadcast(new Intent("addViewForMyLocation"));
				Intent intent = new Intent("getMyLocationCityInfo");
				intent.putExtra("request_type", "7");
				SettingActivity.this.sendBroadcast(intent);
			}
		}
    	
		super.onStop();
	}
	
	/**
	 * Unregisters settingReceiver from onCreate. The network state receiver is unregistered only
	 * when HttpConn reports one registered for this context.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(settingReceiver);
		if(HttpConn.hasNetReceiverRegistered(this)){
	    	HttpConn.unregisterNetStateReceiver(this);	    	
		}
		
		super.onDestroy();
	}
	    
    /**
     * Loads the city list first so that city counts and both arrays reflect the saved cities. It
     * then inflates one of two XML trees, chosen by locale. Each preference's listener is
     * attached, and its checked state or selected value is set from Global. Only the non-Chinese
     * tree has setting_mark.
     */
    private void updateMain() {
    	Global.loadCityList(this);   
    	cityNameArray = getCityNameArray();
    	cityIDArray = getCityIdArray();
    	if(Global.isChineseLocale(this)){
    		// In both branches, each findPreference key used below must exist in the chosen XML,
    		// or the chained call throws.
    		addPreferencesFromResource(R.xml.setting_china); 
    		
    		findPreference("setting_auto_update").setOnPreferenceChangeListener(this);     		
    		((CheckBoxPreference) findPreference("setting_auto_update")).setChecked(Global.bSettingAutoUpdate);
    		// List entry values are strings, so the integer duration is converted before it is
    		// matched, e.g. 60 becomes "60".
    		updateListPreference(findPreference("setting_auto_update_duration"), Integer.toString(Global.iSettingAutoUpdateDuration));
    		Preference mPref3 = findPreference("setting_auto_update_launching");
    		mPref3.setOnPreferenceChangeListener(this);
    		// Launching update and refresh-all are only usable while auto update is on.
    		mPref3.setEnabled(Global.bSettingAutoUpdate);
    		Preference mPref4 = findPreference("setting_refresh_all");
    		mPref4.setEnabled(Global.bSettingAutoUpdate);
    		mPref4.setOnPreferenceChangeListener(this);
    		findPreference("setting_notification").setOnPreferenceChangeListener(this);
    		((CheckBoxPreference) findPreference("setting_notification")).setChecked(Global.bNotifacationEnable);
    		findPreference("notification_weather_wearn").setOnPreferenceChangeListener(this);
    		((CheckBoxPreference) findPreference("notification_weather_wearn")).setChecked(Global.bNotifacationWearnEnable);
    		updateListPreference(findPreference("setting_background_style"), Global.strSettingBackgroundStyle);
    		findPreference("background_selection").setOnPreferenceClickListener(screenClickListener);

    		updateListPreference(findPreference("setting_date_format"), Global.strSettingDateFormat);
    		updateListPreference(findPreference("setting_time_format"), Global.strSettingTimeFormat);
    		updateListPreference(findPreference("setting_forecast_title_style"), Global.strSettingForecastTitleFormat);
    		Preference mPref1 = findPreference("setting_refresh_all");
    		mPref1.setOnPreferenceChangeListener(this);  
    		((CheckBoxPreference) findPreference("setting_refresh_all")).setChecked(Global.bSettingUpdateAll);
    		
    		findPreference("setting_auto_close_update").setOnPreferenceChangeListener(this);     		
    		((CheckBoxPreference) findPreference("setting_auto_close_update")).setChecked(Global.bSettingAutoCloseUpdate);
    		    
    		findPreference("screen_preference").setOnPreferenceClickListener(screenClickListener);
    		findPreference("widget_skin").setOnPreferenceClickListener(screenClickListener);
    		findPreference("theme_skin").setOnPreferenceClickListener(screenClickListener);
    		
    		// The summary shows the stored percentage, e.g. 20 becomes "20%".
    		findPreference("setting_auto_close_update_num").setSummary(Global.iSettingAutoCloseUpdateNum+"%");
    		findPreference("setting_auto_close_update_num").setOnPreferenceClickListener(screenClickListener);
    		if(!Global.bSettingAutoCloseUpdate){
    			findPreference("setting_auto_close_update_num").setEnabled(false);
    		}
    		
    		updateListPreference(findPreference("setting_wallpaper_text_display"), Global.strSettingTextDisplayStyle);
    		updateListPreference(findPreference("setting_wallpaper_text_display_position"), Global.getStrSettingTextDisplayPosition());
    		
    		// Auto update off also disables the auto-close options and the duration list, whatever
    		// their saved values.
    		if(!Global.bSettingAutoUpdate)
    		{
    			findPreference("setting_auto_close_update").setEnabled(false);
    			findPreference("setting_auto_close_update_num").setEnabled(false);
    			findPreference("setting_auto_update_duration").setEnabled(false);
    		}
    		
    		// City lists are disabled only when there are no saved cities and my location is off.
    		// With my location on and zero cities, cityExist still runs, because the my-location
    		// row gives the list one entry. This must come before the city updateListPreference
    		// calls below, which read the list entries to build their summaries.
    		if(Global.getCityCount() <= 0 && !Global.getMyLocationStatus(this)){
    			cityListNull();
    		}else{
    			cityExist();  
    		}
    		 		
    		updateListPreference(findPreference("setting_wallpaper_text_display_size"), "" + Global.getStrSettingTextDisplaySize());			
    		updateListPreference(findPreference("setting_notification_city"), "" + Global.getICurNotificationCity(this));
    		updateListPreference(findPreference("setting_wallpaper_city"), "" + Global.getICurWallpaperCity(this));
    		updateListPreference(findPreference("setting_widget_city"), "" + Global.getICurWidgetCity(this));
    		
    		findPreference("enable_my_location").setOnPreferenceChangeListener(this); 
    		((CheckBoxPreference) findPreference("enable_my_location")).setChecked(Global.getMyLocationStatus(this));
    		findPreference("follow_my_location").setOnPreferenceChangeListener(this); 
    		((CheckBoxPreference) findPreference("follow_my_location")).setChecked(Global.followMyLocation);
    		findPreference("use_network").setOnPreferenceChangeListener(this); 
    		((CheckBoxPreference) findPreference("use_network")).setChecked(Global.useNetwork);
    		findPreference("use_gps").setOnPreferenceChangeListener(this); 
    		((CheckBoxPreference) findPreference("use_gps")).setChecked(Global.useGPS);
    		findPreference("ntf_silent").setOnPreferenceChangeListener(this); 
    		((CheckBoxPreference) findPreference("ntf_silent")).setChecked(Global.ntf_silent);
    		// The location sub-options only make sense while my location is on, so they start
    		// disabled otherwise.
    		if(!Global.getMyLocationStatus(this)){
    			findPreference("follow_my_location").setEnabled(false);
    			findPreference("use_network").setEnabled(false);
    			findPreference("use_gps").setEnabled(false);
    			findPreference("ntf_silent").setEnabled(false);
			}
    	}else{    	
	    	addPreferencesFromResource(R.xml.setting); 
	    	
	    	findPreference("setting_auto_update").setOnPreferenceChangeListener(this);     		
	    	((CheckBoxPreference) findPreference("setting_auto_update")).setChecked(Global.bSettingAutoUpdate);
	    	updateListPreference(findPreference("setting_auto_update_duration"), Integer.toString(Global.iSettingAutoUpdateDuration));
	    	Preference mPref3 = findPreference("setting_auto_update_launching");
	    	mPref3.setOnPreferenceChangeListener(this);
	    	mPref3.setEnabled(Global.bSettingAutoUpdate);
	    	Preference mPref4 = findPreference("setting_refresh_all");
	    	mPref4.setEnabled(Global.bSettingAutoUpdate);
	    	mPref4.setOnPreferenceChangeListener(this);
	    	updateListPreference(findPreference("setting_background_style"), Global.strSettingBackgroundStyle);

	    	updateListPreference(findPreference("setting_date_format"), Global.strSettingDateFormat);
	    	updateListPreference(findPreference("setting_time_format"), Global.strSettingTimeFormat);
	    	updateListPreference(findPreference("setting_forecast_title_style"), Global.strSettingForecastTitleFormat);
	    	// Maps the saved marks to a setting_mark value. ℉ gives "uk" whatever the wind unit. ℃
	    	// with kph gives "international", and ℃ with mph gives "hybrid". If either mark is
	    	// null, value stays null, and updateListPreference falls back to the first entry.
	    	String value = null;
	    	if(Global.strSettingDegreeMark == null || Global.strSettingWindMark == null){
	    		
	    	}else if(Global.strSettingDegreeMark.equals("℉")){
	    		value = "uk";
	    	}else if(!Global.strSettingWindMark.equals("mph")){
	    		value = "international";    	    		
	    	}else{
	    		value = "hybrid";
	    	}    
	    	updateListPreference(findPreference("setting_mark"), value); 	    	
	    	Preference mPref1 = findPreference("setting_refresh_all");
	    	mPref1.setOnPreferenceChangeListener(this);  
	    	((CheckBoxPreference) findPreference("setting_refresh_all")).setChecked(Global.bSettingUpdateAll);
	    	findPreference("setting_notification").setOnPreferenceChangeListener(this);
	    	((CheckBoxPreference) findPreference("setting_notification")).setChecked(Global.bNotifacationEnable);
	    	findPreference("notification_weather_wearn").setOnPreferenceChangeListener(this);
	    	((CheckBoxPreference) findPreference("notification_weather_wearn")).setChecked(Global.bNotifacationWearnEnable);
	    	
	    	// Same rule as in the Chinese branch: the lists are set up before their values are
	    	// selected below.
	    	if(Global.getCityCount() <= 0 && !Global.getMyLocationStatus(this)){
    			cityListNull();
    		}else{
    			cityExist();  
    		}
	    	updateListPreference(findPreference("setting_wallpaper_text_display_size"), "" + Global.getStrSettingTextDisplaySize());
	    	updateListPreference(findPreference("setting_notification_city"), "" + Global.getICurNotificationCity(this));
	    	updateListPreference(findPreference("setting_wallpaper_city"), "" + Global.getICurWallpaperCity(this));
	    	updateListPreference(findPreference("setting_widget_city"), "" + Global.getICurWidgetCity(this));
    		
	    	
	    	Preference mPref2 = findPreference("background_selection");
	    	mPref2.setOnPreferenceClickListener(screenClickListener);
	    	
	    	findPreference("screen_preference").setOnPreferenceClickListener(screenClickListener);
    		findPreference("widget_skin").setOnPreferenceClickListener(screenClickListener);
    		findPreference("theme_skin").setOnPreferenceClickListener(screenClickListener);
    		
	    	findPreference("setting_auto_close_update").setOnPreferenceChangeListener(this);    		
	    	((CheckBoxPreference) findPreference("setting_auto_close_update")).setChecked(Global.bSettingAutoCloseUpdate);
	    	findPreference("setting_auto_close_update_num").setSummary(Global.iSettingAutoCloseUpdateNum+"%");
    		findPreference("setting_auto_close_update_num").setOnPreferenceClickListener(screenClickListener);
    		if(!Global.bSettingAutoCloseUpdate){
    			findPreference("setting_auto_close_update_num").setEnabled(false);
    		}
    		
	    	updateListPreference(findPreference("setting_wallpaper_text_display"), Global.strSettingTextDisplayStyle);
	    	updateListPreference(findPreference("setting_wallpaper_text_display_position"), Global.getStrSettingTextDisplayPosition());
	    	
	    	if(!Global.bSettingAutoUpdate)
	    	{
	    		findPreference("setting_auto_close_update").setEnabled(false);
	    		findPreference("setting_auto_close_update_num").setEnabled(false);
	    		findPreference("setting_auto_update_duration").setEnabled(false);
	    	}
	    	
    		findPreference("enable_my_location").setOnPreferenceChangeListener(this); 
    		((CheckBoxPreference) findPreference("enable_my_location")).setChecked(Global.getMyLocationStatus(this));
    		findPreference("follow_my_location").setOnPreferenceChangeListener(this); 
    		((CheckBoxPreference) findPreference("follow_my_location")).setChecked(Global.followMyLocation);
    		findPreference("use_network").setOnPreferenceChangeListener(this); 
    		((CheckBoxPreference) findPreference("use_network")).setChecked(Global.useNetwork);
    		findPreference("use_gps").setOnPreferenceChangeListener(this); 
    		((CheckBoxPreference) findPreference("use_gps")).setChecked(Global.useGPS);
    		findPreference("ntf_silent").setOnPreferenceChangeListener(this); 
    		((CheckBoxPreference) findPreference("ntf_silent")).setChecked(Global.ntf_silent);
    		if(!Global.getMyLocationStatus(this)){
    			findPreference("follow_my_location").setEnabled(false);
    			findPreference("use_network").setEnabled(false);
    			findPreference("use_gps").setEnabled(false);
    			findPreference("ntf_silent").setEnabled(false);
			}
    	}
    }   
    
    /*
     * ListPreference setEntries
     */   
    public CharSequence[] getCityNameArray(){
    	// With my location on, index 0 is the localised my-location label and city i sits at i+1.
    	// Example: two saved cities give [my location, city0, city1]; with my location off they
    	// give [city0, city1]. Zero cities with my location off gives an empty array.
    	boolean hasMyLocation = Global.getMyLocationStatus(this);
    	CharSequence[] citys;
    	if(hasMyLocation){
    		citys = new CharSequence[Global.getCityCount() + 1];
    	}else{
    		citys = new CharSequence[Global.getCityCount()];
    	}
		for (int i = 0; i < citys.length; i++) {
			if(hasMyLocation){
				if (0 == i) {
					citys[i] = getString(R.string.my_location_setting);
				}else{
					citys[i] = Global.getCity(i - 1).getName();
				}
			}else{
				citys[i] = Global.getCity(i).getName();
			}
		}
		return citys;
    }
    
    /**
     * Builds values parallel to getCityNameArray: "100" for my location, then each city's index in
     * the city list as a string. Example: two cities with my location on give ["100", "0", "1"];
     * with it off they give ["0", "1"].
     */
    public CharSequence[] getCityIdArray(){
    	boolean hasMyLocation = Global.getMyLocationStatus(this);
    	CharSequence[] citysId ;
    	if(hasMyLocation){
    		citysId = new CharSequence[Global.getCityCount() + 1];
    	}else{
    		citysId = new CharSequence[Global.getCityCount()];
    	}
    	for (int i = 0; i < citysId.length; i++) {
			if(hasMyLocation){
				if (0 == i) {
					// "100" is the entry value used for my location
					citysId[i] = "100";
				}else{
					citysId[i] = (i - 1) + "";
				}
			}else{
				citysId[i] = i + "";
			}
		}
    	return citysId;
    }
    
    /**
     * Pushes the current arrays into all three city lists and then selects each saved city again.
     * Callers rebuild cityNameArray and cityIDArray before sending message 5.
     */
    public void uplist(){
    	((ListPreference) findPreference("setting_notification_city")).setEntries(cityNameArray);
		((ListPreference) findPreference("setting_notification_city")).setEntryValues(cityIDArray);
		((ListPreference) findPreference("setting_wallpaper_city")).setEntries(cityNameArray);
		((ListPreference) findPreference("setting_wallpaper_city")).setEntryValues(cityIDArray);
		((ListPreference) findPreference("setting_widget_city")).setEntries(cityNameArray);
		((ListPreference) findPreference("setting_widget_city")).setEntryValues(cityIDArray);
		updateListPreference(findPreference("setting_notification_city"), "" + Global.getICurNotificationCity(this));
		updateListPreference(findPreference("setting_wallpaper_city"), "" + Global.getICurWallpaperCity(this));
		updateListPreference(findPreference("setting_widget_city"), "" + Global.getICurWidgetCity(this));
    }
    
    /*
     * ListPreference set value
     */
    private void updateListPreference(Preference mPref, String strDefValue) {	
    	// For the three city lists, when there are no saved cities but my location is on, my
    	// location is the only possible choice. All three current-city settings are then forced to
    	// 100 and the city list is saved. The check runs once per city list, so uplist can repeat
    	// it up to three times.
    	if(("setting_notification_city".equals(mPref.getKey())
    			||"setting_wallpaper_city".equals(mPref.getKey())
    			||"setting_widget_city".equals(mPref.getKey()))
    			&&Global.getCityCount() <= 0
    			&&Global.getMyLocationStatus(this)){
    		strDefValue = "100";
			Global.setICurNotificationCity(this, 100);
			Global.setICurWallpaperCity(this, 100);
			Global.setICurWidgetCity(this, 100);
			Global.saveCityList(this);
    	}
		
		// Registering here means every list passed through this method reports its changes to
		// onPreferenceChange.
		mPref.setOnPreferenceChangeListener(this);
		
		String summary = strDefValue;
		// "100" is not looked up by value: index 0 is selected, which is the my-location row that
		// getCityIdArray puts first. If the list has no entries, nothing is selected, but the
		// method still returns without a summary.
		if("100".equals(summary)){
			if(((ListPreference) mPref).getEntries().length > 0){
				((ListPreference) mPref).setValueIndex(0);
				mPref.setSummary(R.string.my_location_setting);
			}
			return;
		}
		
		// findIndexOfValue gives -1 for a null or unknown value, and max turns that into 0.
		// Example: a saved wallpaper city of "5" with only three entries selects the first entry
		// and shows its name as the summary.
		int index = Math.max(0, ((ListPreference) mPref).findIndexOfValue(summary));
		CharSequence[] Entries = ((ListPreference) mPref).getEntries();
		((ListPreference) mPref).setValueIndex(index);
		mPref.setSummary(Entries[index]);
    }
    
    /**
     * Gives the three city lists the current arrays and enables them along with the wallpaper text
     * options. The notification city and warning options follow the notification checkbox, because
     * they only matter while notifications are on.
     */
    public void cityExist(){
    	((ListPreference) findPreference("setting_notification_city")).setEntries(cityNameArray);
		((ListPreference) findPreference("setting_notification_city")).setEntryValues(cityIDArray);        		    		
		findPreference("setting_notification").setEnabled(true);
		boolean isCheck = ((CheckBoxPreference) findPreference("setting_notification")).isChecked();
		if (isCheck) {
			findPreference("setting_notification_city").setEnabled(true);
			findPreference("notification_weather_wearn").setEnabled(true);
		}
		else {
			findPreference("setting_notification_city").setEnabled(false);
			findPreference("notification_weather_wearn").setEnabled(false);
		}
		findPreference("setting_widget_city").setEnabled(true);
		((ListPreference) findPreference("setting_widget_city")).setEntries(cityNameArray);
		((ListPreference) findPreference("setting_widget_city")).setEntryValues(cityIDArray);
		findPreference("setting_wallpaper_city").setEnabled(true);
		((ListPreference) findPreference("setting_wallpaper_city")).setEntries(cityNameArray);
		((ListPreference) findPreference("setting_wallpaper_city")).setEntryValues(cityIDArray);
		findPreference("setting_wallpaper_text_display").setEnabled(true);
		findPreference("setting_wallpaper_text_display_position").setEnabled(true);
		findPreference("setting_wallpaper_text_display_size").setEnabled(true);
    }
    
    /**
     * Fills the notification and wallpaper lists from the setting_wallpaper_citys resource arrays.
     * The widget list keeps its entries. Every option that needs a city is disabled, including the
     * notification switch itself.
     */
    public void cityListNull(){
    	
    	String[] citys;
    	String[] citysID;
    	citys = getResources().getStringArray(R.array.setting_wallpaper_citys);
		citysID = getResources().getStringArray(R.array.setting_wallpaper_citys_value);
		((ListPreference) findPreference("setting_notification_city")).setEntries(citys);
		((ListPreference) findPreference("setting_notification_city")).setEntryValues(citysID);
		((ListPreference) findPreference("setting_wallpaper_city")).setEntries(citys);
		((ListPreference) findPreference("setting_wallpaper_city")).setEntryValues(citysID);
		
		findPreference("setting_notification_city").setEnabled(false);
		findPreference("setting_notification").setEnabled(false);
		findPreference("notification_weather_wearn").setEnabled(false);
		findPreference("setting_widget_city").setEnabled(false);
		findPreference("setting_wallpaper_city").setEnabled(false);
		findPreference("setting_wallpaper_text_display").setEnabled(false);
		findPreference("setting_wallpaper_text_display_position").setEnabled(false);
		findPreference("setting_wallpaper_text_display_size").setEnabled(false);
    }
    
    
    /**
     * Called for user drags and also for setProgress from the dialog setup. Example: progress 35
     * sets the label to "35%" and keeps 35 until OK is pressed.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
		this.progress = progress;
		selectSeekNum.setText(progress+"%");
	}
    
    /**
     * Required by SeekBar.OnSeekBarChangeListener; the value is tracked in onProgressChanged
     * instead.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
    
    public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
    
    /**
     * Dispatches on the preference type and then on the key, compared without regard to case. Each
     * list branch updates the Global field, selects the value and sets the summary through
     * updateListPreference, saves it and broadcasts. Every path returns true, so the framework
     * also stores the new value. WeatherApp.setBChanged marks that the back key should refresh the
     * main screen.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
    	String key = preference.getKey();
    	if (preference instanceof ListPreference) {
    		if (key.equalsIgnoreCase("setting_auto_update_duration")){
    			// Entry values are numeric strings. The new duration is saved and sent in the
    			// extra newduration of the updateduration broadcast.
    			Global.iSettingAutoUpdateDuration = Integer.parseInt((String)newValue);
    			updateListPreference(findPreference("setting_auto_update_duration"), Integer.toString(Global.iSettingAutoUpdateDuration));

    			WeatherApp.setBChanged(true);
    			Global.saveIntSetting(this, "iSettingAutoUpdateDuration", Global.iSettingAutoUpdateDuration);
    			Intent intent = new Intent();
    			intent.setAction("com.pellanex.goweather.updateduration");
    			intent.putExtra("newduration", Global.iSettingAutoUpdateDuration);
    			sendBroadcast(intent);

    		}else if (key.equalsIgnoreCase("setting_forecast_title_style")) {
    			WeatherApp.setBChanged(true);
    			Global.strSettingForecastTitleFormat = (String) newValue;
    			updateListPreference(findPreference("setting_forecast_title_style"), Global.strSettingForecastTitleFormat);
    			
    			Global.saveStringSetting(this, "strSettingForecastTitleFormat", Global.strSettingForecastTitleFormat);
    			
    		}else if (key.equalsIgnoreCase("setting_background_style")) {
    			WeatherApp.setBChanged(true);
    			Global.strSettingBackgroundStyle = (String) newValue;
    			updateListPreference(findPreference("setting_background_style"), Global.strSettingBackgroundStyle);
    			
    			Global.saveStringSetting(this, "strSettingBackgroundStyle", Global.strSettingBackgroundStyle);
    			
    		}else if (key.equalsIgnoreCase("setting_mark")) {
    			WeatherApp.setBChanged(true);
    			// uk sets ℉ and mph, international sets ℃ and kph, and any other value is treated
    			// as hybrid, ℃ and mph. This is the reverse of the mapping in updateMain.
    			if(((String) newValue).equals("uk")){
    				Global.strSettingDegreeMark = "℉";
        			Global.strSettingWindMark = "mph";	
					updateListPreference(findPreference("setting_mark"),"uk");
        		}else if(((String) newValue).equals("international")){
        			Global.strSettingDegreeMark = "℃";
        			Global.strSettingWindMark = "kph";
					updateListPreference(findPreference("setting_mark"),"international");
        		}else{
        			Global.strSettingDegreeMark = "℃";
        			Global.strSettingWindMark = "mph";
					updateListPreference(findPreference("setting_mark"),"hybrid");
        		}
    			
    			Global.saveStringSetting(this, "strSettingDegreeMark", Global.strSettingDegreeMark);
    			Global.saveStringSetting(this, "strSettingWindMark", Global.strSettingWindMark);
    			
    			// Sends the unit broadcast from a new thread 500 ms after the marks are saved. An
    			// interrupted sleep is ignored and the broadcast still goes out.
    			new Thread(){
    							public void run() {
    								try{
    				    				Thread.sleep(500);
    				    			}catch (Exception e) {}
    								Intent intent = new Intent("com.pellanex.goweather.unitdegreemark");
    				    			sendBroadcast(intent);
    							}
    			}.start();
    			
    			
    		}else if (key.equalsIgnoreCase("setting_time_format")){
    			WeatherApp.setBChanged(true);
    			// Unlike the other list branches, this one also sets Global.update, and its
    			// delayed broadcast uses the degreemark action rather than unitdegreemark.
    			Global.update = true;
    			Global.strSettingTimeFormat = (String)newValue;
    			Global.saveStringSetting(this, "strSettingTimeFormat", Global.strSettingTimeFormat);
    			updateListPreference(findPreference("setting_time_format"), Global.strSettingTimeFormat);      
    			new Thread(){
	    			public void run() {
	    				try{
	        				Thread.sleep(500);
	        			}catch (Exception e) {}
	    				Intent intent = new Intent("com.pellanex.goweather.degreemark");
	        			sendBroadcast(intent);					
	    			}
    			}.start();
    		}else if (key.equalsIgnoreCase("setting_date_format")){
    			WeatherApp.setBChanged(true);
    			Global.strSettingDateFormat = (String)newValue;
    			Global.saveStringSetting(this, "strSettingDateFormat", Global.strSettingDateFormat);
    			updateListPreference(findPreference("setting_date_format"), Global.strSettingDateFormat); 
    			new Thread(){
	    			public void run() {
	    				try{
	        				Thread.sleep(500);
	        			}catch (Exception e) {}
	    				Intent intent = new Intent("com.pellanex.goweather.unitdegreemark");
	        			sendBroadcast(intent);					
	    			}
    			}.start();
    		}else if (key.equalsIgnoreCase("setting_wallpaper_text_display")){
    			WeatherApp.setBChanged(true);
    			Global.strSettingTextDisplayStyle = (String)newValue;
    			Global.saveStringSetting(this, "strSettingTextDisplayStyle", Global.strSettingTextDisplayStyle);
    			updateListPreference(findPreference("setting_wallpaper_text_display"), Global.strSettingTextDisplayStyle); 
    			// "always" sends UNCLEARMODE; any other style sends CLEARMODE.
    			if (Global.strSettingTextDisplayStyle.equals("always"))
    				sendBroadcast(new Intent("com.pellanex.goweather.UNCLEARMODE"));
    			else
    				sendBroadcast(new Intent("com.pellanex.goweather.CLEARMODE"));
    		}else if (key.equalsIgnoreCase("setting_wallpaper_text_display_position")){
    			WeatherApp.setBChanged(true);
    			Global.setStrSettingTextDisplayPosition(this, (String)newValue);
    			updateListPreference(findPreference("setting_wallpaper_text_display_position"), Global.getStrSettingTextDisplayPosition()); 
    			sendBroadcast(new Intent("com.pellanex.weather.textpositionchanged"));
    		}else if (key.equalsIgnoreCase("setting_notification_city")){
    			// The value is a city index or 100 for my location. Example: choosing "2" saves 2
    			// and sends isMyLocation "not", while "100" sends "isMyLocation".
    			Global.setICurNotificationCity(this, Integer.parseInt((String)newValue));
    			updateListPreference(findPreference("setting_notification_city"), Global.getICurNotificationCity(this) + ""); 
    			Intent intent = new Intent("com.pellanex.goweather.notificationdefcity");
    			intent.putExtra("isMyLocation", Integer.parseInt((String)newValue)==100?"isMyLocation":"not");
    			sendBroadcast(intent);
    		}else if(key.equalsIgnoreCase("setting_wallpaper_city")){
    			Global.setICurWallpaperCity(this, Integer.parseInt((String)newValue));
    			updateListPreference(findPreference("setting_wallpaper_city"), Global.getICurWallpaperCity(this) + ""); 
    			Intent intent = new Intent("com.pellanex.goweather.wallpaperdefcity");
    			intent.putExtra("isMyLocation", Integer.parseInt((String)newValue)==100?"isMyLocation":"not");
    			sendBroadcast(intent);
    		}else if(key.equalsIgnoreCase("setting_widget_city")){
    			Global.setICurWidgetCity(this, Integer.parseInt((String)newValue));
    			updateListPreference(findPreference("setting_widget_city"), Global.getICurWidgetCity(this) + ""); 
    			Intent intent = new Intent("com.pellanex.goweather.widgetdefcity");
    			intent.putExtra("isMyLocation", Integer.parseInt((String)newValue)==100?"isMyLocation":"not");
    			sendBroadcast(intent);
    		}else if (key.equalsIgnoreCase("setting_wallpaper_text_display_size")){
    			Global.setStrSettingTextDisplaySize(this, (String)newValue);
    			updateListPreference(findPreference("setting_wallpaper_text_display_size"), Global.getStrSettingTextDisplaySize() + ""); 
    			sendBroadcast(new Intent("com.pellanex.weather.textsizechanged"));
    		}
    	} else if (preference instanceof CheckBoxPreference) {
    		// The box is checked here explicitly so that the isChecked reads below see the new
    		// value; otherwise the framework would apply it only after this method returns.
    		CheckBoxPreference checkBoxPref = (CheckBoxPreference) preference;
    		checkBoxPref.setChecked((Boolean)newValue);
    		if (key.equalsIgnoreCase("setting_auto_update")) {
    			WeatherApp.setBChanged(true);
    			Global.bSettingAutoUpdate = checkBoxPref.isChecked();
    			// Turning auto update off disables all five dependent options. Turning it on
    			// enables them again, except that the percentage stays disabled while auto-close
    			// is off.
    			if(!Global.bSettingAutoUpdate)
        		{
        			findPreference("setting_auto_close_update").setEnabled(false);
        			findPreference("setting_auto_close_update_num").setEnabled(false);
        			findPreference("setting_auto_update_duration").setEnabled(false);
        			findPreference("setting_auto_update_launching").setEnabled(false);
        			findPreference("setting_refresh_all").setEnabled(false);
        		}
        		else
        		{
        			findPreference("setting_auto_close_update").setEnabled(true);
        			findPreference("setting_auto_update_duration").setEnabled(true);
        			if (!Global.bSettingAutoCloseUpdate) {
        				findPreference("setting_auto_close_update_num").setEnabled(false);
        			}
        			else {
        				findPreference("setting_auto_close_update_num").setEnabled(true);
        			}
        			findPreference("setting_auto_update_launching").setEnabled(true);
        			findPreference("setting_refresh_all").setEnabled(true);
        		}	
    			
    			// The isautoupdate extra carries the new state to whoever handles the autoupdate
    			// action.
    			Global.saveBooleanSetting(this, "bSettingAutoUpdate", Global.bSettingAutoUpdate);
    			Intent intent = new Intent();
    			intent.setAction("com.pellanex.goweather.autoupdate");
    			intent.putExtra("isautoupdate", Global.bSettingAutoUpdate);
    			sendBroadcast(intent);
    		}
    		else if (key.equalsIgnoreCase("setting_auto_update_launching")) {
    			WeatherApp.setBChanged(true);
    			Global.bSettingAutoUpdateLaunching = checkBoxPref.isChecked();
    			Global.saveBooleanSetting(this, "bSettingAutoUpdateLaunching", Global.bSettingAutoUpdateLaunching);
    		}
    		else if (key.equalsIgnoreCase("setting_refresh_all")) {
    			WeatherApp.setBChanged(true);
    			Global.bSettingUpdateAll = checkBoxPref.isChecked();

    			Global.saveBooleanSetting(this, "bSettingUpdateAll", Global.bSettingUpdateAll);
    		}
    		else if (key.equalsIgnoreCase("setting_auto_close_update")){
    			WeatherApp.setBChanged(true);
    			Global.bSettingAutoCloseUpdate = checkBoxPref.isChecked();
    			Global.saveBooleanSetting(this, "bSettingAutoCloseUpdate", Global.bSettingAutoCloseUpdate);
    			// Turning auto-close off also clears Global.bAutoCloseUpdate. Turning it on shows
    			// a warning dialog and enables the percentage picker.
    			if (!Global.bSettingAutoCloseUpdate) {
    				Global.bAutoCloseUpdate = false;
    				findPreference("setting_auto_close_update_num").setEnabled(false);
    			}
    			else {
    				Util.showOkMessageDialog(this, getString(R.string.setting_auto_close_update_wearn), getString(R.string.setting_auto_close_update_summary), null);
    				findPreference("setting_auto_close_update_num").setEnabled(true);
    			}
    		}else if (key.equalsIgnoreCase("setting_notification")){
    			WeatherApp.setBChanged(true);
    			Global.bNotifacationEnable = checkBoxPref.isChecked();
    			// This reads the same preference as checkBoxPref, already set above, so the city
    			// and warning options follow the new state.
    			boolean isCheck = ((CheckBoxPreference) findPreference("setting_notification")).isChecked();
	    			if (isCheck) {
	    				findPreference("setting_notification_city").setEnabled(true);    				
	    				findPreference("notification_weather_wearn").setEnabled(true);
	    			}
	    			else {
	    				findPreference("setting_notification_city").setEnabled(false);
	    				findPreference("notification_weather_wearn").setEnabled(false);
	    			}
    			Global.saveBooleanSetting(this, "bNotifacationEnable", Global.bNotifacationEnable);	
    			
    			// The opennotification broadcast says whether the notification city is my location
    			// (100) or a saved city.
    			if (Global.bNotifacationEnable) {
    				Intent intent = new Intent("com.pellanex.goweather.opennotification");
    				intent.putExtra("isMyLocation", Global.getICurNotificationCity(this)==100?"isMyLocation":"not");
    				sendBroadcast(intent);
    			}
    			else
    				sendBroadcast(new Intent("com.pellanex.goweather.closenotification"));
    			
    		}else if (key.equalsIgnoreCase("notification_weather_wearn")){
    			WeatherApp.setBChanged(true);
    			Global.bNotifacationWearnEnable = checkBoxPref.isChecked();
    			
    			Global.saveBooleanSetting(this, "bNotifacationWearnEnable", Global.bNotifacationWearnEnable);
    		}else if (key.equalsIgnoreCase("setting_wallpaper_clear_mode")){
    			WeatherApp.setBChanged(true);
    			Global.bWallpaperClearMode = checkBoxPref.isChecked();
    			Global.saveBooleanSetting(this, "bWallpaperClearMode", Global.bWallpaperClearMode);
    			if (!Global.bWallpaperClearMode)
    				sendBroadcast(new Intent("com.pellanex.goweather.UNCLEARMODE"));
    			else
    				sendBroadcast(new Intent("com.pellanex.goweather.CLEARMODE"));
    		}else if ("enable_my_location".equalsIgnoreCase(key)){
    			WeatherApp.setBChanged(true);
    			Global.saveBooleanSetting(this, "enableMyLocation", checkBoxPref.isChecked());
    			if(!Global.getMyLocationStatus(this)){
    				// My location cannot be turned off while there are no other cities. The saved
    				// status goes back to true, a toast explains why, and message 9 checks the box
    				// again after the framework has unchecked it.
    				if(Global.getCityCount() <= 0){
    					// My location cannot be turned off while there are no other cities
    					Global.saveBooleanSetting(this, "enableMyLocation", true);
    					Toast.makeText(this, R.string.editcity_content_empty, Toast.LENGTH_LONG).show();
    					Message message = new Message();
    					message.what = 9;
    					handler.sendMessage(message);
    					return true;
    				}
    				// The arrays are rebuilt after the status was saved as off, so they no longer
    				// have the my-location row.
    				cityNameArray = getCityNameArray();
    				cityIDArray = getCityIdArray();
    				
    				isDisable = true;
					Global.analyticsOnEvent(SettingActivity.this, "MY_LOCATION_STATUS", "_MyLocation Disable");
					sendBroadcast(new Intent("removeViewForMyLocation"));
    				Global.saveBooleanSetting(this, "enableMyLocation", false);
					sendBroadcast(new Intent("com.medizwoz.weather.widgetrefresh"));
					Global.resetLocationMsg(this);
					findPreference("follow_my_location").setEnabled(false);
					findPreference("use_network").setEnabled(false);
					findPreference("use_gps").setEnabled(false);
					findPreference("ntf_silent").setEnabled(false);
					// Each of these settings defaults to true when it was never saved.
					boolean is_wp_enable = Global.loadBooleanSetting(this, "wp_enable", true);
					boolean is_wg_enable = Global.loadBooleanSetting(this, "wg_enable", true);
					boolean is_swg_enable = Global.loadBooleanSetting(this, "swg_enable", true);
					boolean is_mwg_enable = Global.loadBooleanSetting(this, "mwg_enable", true);
					// Any feature still pointing at my location (100) moves to city 0, the first
					// saved city. A broadcast goes out only if that feature is on: notifications,
					// the wallpaper, or any of the three widget settings. Example: wallpaper city
					// 100 with wp_enable true becomes 0 and sends "not".
					if(Global.getICurNotificationCity(this) == 100){
						Global.setICurNotificationCity(this, 0);
						if(Global.bNotifacationEnable){
							Intent intent = new Intent("com.pellanex.goweather.notificationdefcity");
			    			intent.putExtra("isMyLocation", "not");
			    			sendBroadcast(intent);
						}
					}
					if(Global.getICurWallpaperCity(this) == 100){
						Global.setICurWallpaperCity(this, 0);
						if(is_wp_enable){
							Intent intent = new Intent("com.pellanex.goweather.wallpaperdefcity");
			    			intent.putExtra("isMyLocation", "not");
			    			sendBroadcast(intent);
						}
					}
					if(Global.getICurWidgetCity(this) == 100){
						Global.setICurWidgetCity(this, 0);
						if(is_wg_enable||is_swg_enable||is_mwg_enable){
							Intent intent = new Intent("com.pellanex.goweather.widgetdefcity");
							intent.putExtra("isMyLocation", "not");
			    			sendBroadcast(intent);
						}
					}
					
					// Message 5 refills the three lists from the rebuilt arrays and selects their
					// values again.
					Message msg = new Message();
					msg.what = 5;
					handler.sendMessage(msg);
    			}else{
    				// With both providers off, the status is saved as false and enable_conform
    				// opens with what 0. The box still shows checked until onResume or the
    				// dialog's cancel path settles it.
    				if(!Global.gpsIsEnabled(this)&&!Global.networkIsEnabled(this)){
    					Global.saveBooleanSetting(this, "enableMyLocation", false);
    					enable_conform(this, R.string.to_setting, R.string.to_setting_summary, 0);
        				return true;
    				}
    				openMyLocation();
    			}
    		}else if ("follow_my_location".equalsIgnoreCase(key)){
    			WeatherApp.setBChanged(true);
    			Global.followMyLocation = checkBoxPref.isChecked();
    			Global.saveBooleanSetting(this, "followMyLocation", Global.followMyLocation);
    			if(Global.followMyLocation){
    				Global.analyticsOnEvent(SettingActivity.this, "MY_LOCATION_STATUS", "_Follow Enable");
    			}else{
    				Global.analyticsOnEvent(SettingActivity.this, "MY_LOCATION_STATUS", "_Follow Disable");
    			}
    		}else if ("use_network".equalsIgnoreCase(key)){
    			WeatherApp.setBChanged(true);
    			Global.useNetwork = checkBoxPref.isChecked();
    			Global.saveBooleanSetting(this, "useNetwork", Global.useNetwork);
    			// Turning network use on while the network provider is off rolls back both the
    			// flag and the saved value, then asks the user to open settings (what 1). Turning
    			// it off needs no check.
    			if(Global.useNetwork){
    				if(!Global.networkIsEnabled(this)){
    					Global.useNetwork = false;
    					Global.saveBooleanSetting(this, "useNetwork", false);
    					enable_conform(this, R.string.to_setting, R.string.to_setting_summary_network, 1);
        				return true;
    				}
    			}
    		}else if ("use_gps".equalsIgnoreCase(key)){
    			WeatherApp.setBChanged(true);
    			Global.useGPS = checkBoxPref.isChecked();
    			Global.saveBooleanSetting(this, "useGPS", Global.useGPS);
    			// Same flow as use_network, for the GPS provider, with what 2 in enable_conform.
    			if(Global.useGPS){
    				if(!Global.gpsIsEnabled(this)){
    					Global.useGPS = false;
    					Global.saveBooleanSetting(this, "useGPS", false);
    					enable_conform(this, R.string.to_setting, R.string.to_setting_summary_gps, 2);
        				return true;
    				}  				
    			}
    		}else if ("ntf_silent".equalsIgnoreCase(key)){
    			// This is the only checkbox branch that does not call WeatherApp.setBChanged, so
    			// changing it alone does not make the back key refresh the main screen.
    			Global.ntf_silent = checkBoxPref.isChecked();
    			Global.saveBooleanSetting(this, "ntf_silent", Global.ntf_silent);
    		}
    	
    	}
    	return true;
    }
    
    /**
     * Both city arrays are rebuilt after the status is saved as on, so they include the
     * my-location row.
     */
    private void openMyLocation(){
 
    	// Setting the theme-changed flag makes the back key take the refreshing path to
    	// WeatherApp.
    	WeatherApp.setBThemeChanged(true);
    	Global.analyticsOnEvent(SettingActivity.this, "MY_LOCATION_STATUS", "_MyLocation Enable");
		Global.saveBooleanSetting(SettingActivity.this, "enableMyLocation", true);
		cityNameArray = getCityNameArray();
		cityIDArray = getCityIdArray();
		sendBroadcast(new Intent("com.medizwoz.weather.widgetrefresh"));
		findPreference("follow_my_location").setEnabled(true);
		findPreference("use_network").setEnabled(true);
		findPreference("use_gps").setEnabled(true);
		findPreference("ntf_silent").setEnabled(true);
		// As in onResume, message 6 runs before message 5, so with no saved cities the lists are
		// enabled before they are filled.
		if(Global.getCityCount() <= 0){
			Message msgC = new Message();
			msgC.what = 6;
			handler.sendMessage(msgC);
		}
		Message msgA = new Message();
		msgA.what = 5;
		handler.sendMessage(msgA);
    }
    
    /**
     * what selects which flag onResume will check after the user comes back from system location
     * settings: 0 for my location as a whole, 1 for network, 2 for GPS. The dialog cannot be
     * cancelled, so one of the two buttons always runs. Cancel calls openMyLocation for 0 and
     * unchecks the matching box for 1 and 2.
     */
    public void enable_conform(Context context,int titleId,int messageId,final int what){
    	new AlertDialog.Builder(context).setIcon(R.drawable.icon)
		.setTitle(titleId)
		.setMessage(messageId)
		.setCancelable(false)
		.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
				if(what == 0){
					gps_network_setting = true;
				}else if(what == 1){
					network_setting = true;
				}else if(what == 2){
					gps_setting = true;
				}
				// Opens the system location source settings. The flag set above is read in
				// onResume when the user returns.
				Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
				startActivity(intent);
			}
			
		})
		.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				if(what == 0){
					openMyLocation();
				}else{
					// Handler codes 1 and 2 uncheck use_network and use_gps, so what is passed
					// straight through as the message code.
					handler.sendEmptyMessage(what);
				}
			}
			
		}).show(); 
    }

    /**
     * The percentage option opens a seek bar dialog. The other four keys open
     * SettingThemeTabActivity on a tab: 0 background, 1 screen, 2 widget skin, 3 theme skin.
     * Returning false leaves the preference's own click handling in place.
     */
    private Preference.OnPreferenceClickListener screenClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(final Preference preference) {
			if (preference.getKey().equals("setting_auto_close_update_num")) {
				
				LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
				// A fresh view is inflated on every click, so selectSeekNum and seekBar always
				// point to the latest dialog's widgets.
				dialogRoot = inflater.inflate(R.layout.auto_close_update_layout, null);
				final AlertDialog.Builder builder2 = new AlertDialog.Builder(SettingActivity.this)
						.setView(dialogRoot).setTitle(R.string.setting_auto_close_update_num);
				selectSeekNum = (TextView) dialogRoot.findViewById(R.id.select_seek_num);
				selectSeekNum.setText(Global.iSettingAutoCloseUpdateNum+"%");
				seekBar = (SeekBar) dialogRoot.findViewById(R.id.seek_bar);
				// The listener is attached before setProgress below, so the starting value already
				// reaches onProgressChanged and the label.
				seekBar.setOnSeekBarChangeListener(SettingActivity.this);
				try{
					builder2.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							seekbarD.dismiss();
							// Nothing is saved if the value did not change. Example: a stored 20
							// moved to 35 saves 35, marks a change and sets the summary to "35%".
							if (progress != Global.iSettingAutoCloseUpdateNum) {
								WeatherApp.setBChanged(true);
								Global.iSettingAutoCloseUpdateNum = progress;
								Global.saveIntSetting(SettingActivity.this, "iSettingAutoCloseUpdateNum", Global.iSettingAutoCloseUpdateNum);
								findPreference("setting_auto_close_update_num").setSummary(Global.iSettingAutoCloseUpdateNum+"%");
							}
						}
					});
				builder2.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						seekbarD.dismiss();
					}
				});
					// This sits inside the try; any exception here is swallowed, and the dialog is
					// still created and shown below.
					seekBar.setProgress(Global.iSettingAutoCloseUpdateNum);
				}
				catch (Exception e) {
					
				}
				
				seekbarD = builder2.create();
				
				seekbarD.show();
			} 
			else if (preference.getKey().equals("screen_preference")) {
				Intent intent = new Intent(SettingActivity.this, SettingThemeTabActivity.class);
				intent.setAction("com.pellanex.fromsetting");
				intent.putExtra("tab_index", 1);
				startActivity(intent);
			}
			else if (preference.getKey().equals("background_selection")) {
				Intent intent = new Intent(SettingActivity.this, SettingThemeTabActivity.class);
				intent.setAction("com.pellanex.fromsetting");
				intent.putExtra("tab_index", 0);
				startActivity(intent);
			}
			else if (preference.getKey().equals("widget_skin")) {
				Intent intent = new Intent(SettingActivity.this, SettingThemeTabActivity.class);
				intent.setAction("com.pellanex.fromsetting");
				intent.putExtra("tab_index", 2);
				startActivity(intent);
			}
			else if (preference.getKey().equals("theme_skin")) {
				Intent intent = new Intent(SettingActivity.this, SettingThemeTabActivity.class);
				intent.setAction("com.pellanex.fromsetting");
				intent.putExtra("tab_index", 3);
				startActivity(intent);
			}
			return false;
		}
	};

	/**
	 * count is reset when the video dialog is built and is increased on each progress update.
	 * downloadcount holds the file number from the last update.
	 */
	private int count = 0;
	private int downloadcount = 0;
	private ProgressDialog loading_dialog;
	private ProgressDialog loading_video_dialog;
	private String title = null;
	/**
	 * Download UI codes: 0 shows the wallpaper loading dialog, 1 reports success and disables
	 * download_wallpaper, 2 builds the video progress dialog, 3 updates progress from arg1, and 4
	 * marks the download finished and offers to use it.
	 */
	private Handler dHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:				
				loading_dialog = new ProgressDialog(SettingActivity.this);
				loading_dialog.setTitle(R.string.wallpaper_download_title);
				loading_dialog.setMessage(
						getString(R.string.button_tutorial_loading));
				loading_dialog.setOnKeyListener(SettingActivity.this);
				loading_dialog.show();
				break;

			case 1:
				if (toast == null) {
					toast = Toast.makeText(SettingActivity.this, getString(R.string.wallpaper_download_success), Toast.LENGTH_SHORT);
				}
				else {
					toast.cancel();
					toast.setText(R.string.wallpaper_download_success);
				}
				toast.show();
				
				// The wallpaper cannot be downloaded again; the summary becomes fileSize followed
				// by the downloaded label.
				findPreference("download_wallpaper").setEnabled(false);
				findPreference("download_wallpaper").setSummary(fileSize+"   "+SettingActivity.this.getString(R.string.wallpaper_download_downloaded));
				loading_dialog.dismiss();				
				break;
			case 2:
				count = 0;
				loading_video_dialog = new ProgressDialog(SettingActivity.this);				
				loading_video_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				if(bDownloadNight){
					title = getString(R.string.night_video_download_title);
				}else{
					title = getString(R.string.hd_video_download_title);
				}
				loading_video_dialog.setTitle(title);
				loading_video_dialog.setMessage(
						getString(R.string.button_night_video_loading));
				loading_video_dialog.setProgress(100);
				
				// Not cancelable, so back does not close it; its own button is the only way to act
				// on the download.
				loading_video_dialog.setCancelable(false);
				// Pressing the dialog's button dismisses the progress dialog and opens a
				// confirmation. Confirm sets stop. Cancel recomputes the percentage and shows the
				// progress dialog again, because the button press had closed it.
				loading_video_dialog.setButton(getString(R.string.night_video_download_cancel), new DialogInterface.OnClickListener() {  

					public void onClick(DialogInterface dialog, int which) {
						LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);				
						AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
						builder.setIcon(R.drawable.icon);
						View view = inflater.inflate(R.layout.upgradeinfo_layout, null);				
						builder.setView(view);
						TextView tv = (TextView) view.findViewById(R.id.upgrade_text);
						// The warning text gets the number of files: 7 for night, 13 otherwise.
						tv.setText(getString(R.string.night_video_download_title_wearn,bDownloadNight?7:13));
						builder.setTitle(title);
						builder.setPositiveButton(R.string.night_video_download_comform, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								if (!stop) {
									stop = true;
								}
							} 
						});
						builder.setNegativeButton(R.string.night_video_download_cancel, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
									if (loading_video_dialog != null) {
										count ++;
										int percent = 0;
										if (bDownloadNight){
											// Integer percentage of finished files, counting the
											// current one as not finished. Example: file 4 of 7
											// gives 3*100/7 = 42.
											percent = (downloadcount-1)*100/7;
										}else{
											percent = (downloadcount-1)*100/13;
										}
										loading_video_dialog.setProgress(percent);
										loading_video_dialog.setMessage(getString(R.string.button_night_video_loading)+" "+getString(R.string.video_text)+downloadcount);
										loading_video_dialog.show();   
									} 
							}   
						});    
						AlertDialog dialog1 = builder.create();
						dialog1.show();
					}
				});
				loading_video_dialog.show();   
				break;
			case 3:
				// arg1 is the number of the file now downloading. The formula treats it as
				// starting at 1, so file 1 shows 0% and HD file 13 shows 12*100/13 = 92%.
				downloadcount = msg.arg1;
				if (loading_video_dialog != null) {
					count ++;
					int percent = 0;
					if (bDownloadNight){
						percent = (downloadcount-1)*100/7;
					}else{
						percent = (downloadcount-1)*100/13;
					}
					loading_video_dialog.setProgress(percent);
					loading_video_dialog.setMessage(getString(R.string.button_night_video_loading)+" "+getString(R.string.video_text)+downloadcount);
				}
				break;
			case 4:
				// Marks the matching preference as downloaded, then asks whether to use the new
				// videos as the current background.
				if(bDownloadNight){
					findPreference("download_night_video").setSummary(getString(R.string.wallpaper_download_downloaded));
				}else{
					findPreference("setting_hd_video").setSummary(getString(R.string.wallpaper_download_downloaded));
				}
				LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);				
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setIcon(R.drawable.icon);
				View view = inflater.inflate(R.layout.upgradeinfo_layout, null);				
				builder.setView(view);
				TextView tv = (TextView) view.findViewById(R.id.upgrade_text);
				tv.setText(R.string.night_video_downloaded_title_wearn);
				builder.setTitle(getString(bDownloadNight ? R.string.night_video_download_title : R.string.hd_video_download_title));
				builder.setPositiveButton(R.string.night_video_download_comform, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// The chosen key is what updateCurrentTitle compares against, so the
						// current_background title changes right away.
						if(bDownloadNight){
							Global.strCurrentBackground = "download_night_video";
						}else{
							Global.strCurrentBackground = "setting_hd_video";
						}
						WeatherApp.setBChanged(true);
						updateCurrentTitle();
					}
				});
				builder.setNegativeButton(R.string.night_video_download_cancel, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});    
				AlertDialog dialog1 = builder.create();
				dialog1.show();
				// The bar is filled before the progress dialog closes, while the completion dialog
				// stays on screen.
				loading_video_dialog.setProgress(100);
				loading_video_dialog.dismiss();
				break;
			}				
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The back key always leaves this screen for WeatherApp and is consumed. If neither change
	 * flag is set, Global.update is cleared and no ACTION extra is sent. Otherwise ACTION
	 * "ACT_SETTING" is passed along.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			WeatherApp.lastScreen = 0;
			if(!WeatherApp.isBChanged() &&!WeatherApp.isBThemeChanged()){
				Global.update = false;
				gotoWeatherScreenNoRefresh();	
				finish();
			}else{
				gotoWeatherScreen();
				finish();
			}
			
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is set and the extra ACTION "ACT_SETTING" is sent; the no-refresh
	 * variant below differs only by leaving the extra out.
	 */
	private void gotoWeatherScreen() {
		 Intent intent = new Intent();
		 intent.setClass(this, WeatherApp.class);
		 intent.putExtra("ACTION", "ACT_SETTING");
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  startActivity(intent);
		
	}
	
	private void gotoWeatherScreenNoRefresh() {
		 Intent intent = new Intent();
		 intent.setClass(this, WeatherApp.class);
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  startActivity(intent);
	}
	
	private void gotoEditCityScreen() {
		 Intent intent = new Intent();
		 intent.setClass(this, EditCityActivity.class);
		 startActivity(intent);
		
	}
	
	/**
	 * The comparison ignores case, and any value other than the two download keys gets the default
	 * video title. strCurrentBackground must not be null here.
	 */
	private void updateCurrentTitle(){
		if(Global.strCurrentBackground.equalsIgnoreCase("download_night_video")){
			findPreference("current_background").setTitle(R.string.night_video_download_title);
		}else if(Global.strCurrentBackground.equalsIgnoreCase("setting_hd_video")){
			findPreference("current_background").setTitle(R.string.hd_video_download_title);
		}else{
			findPreference("current_background").setTitle(R.string.default_video_title);
		}
	}
	
	/**
	 * Handles the five actions from onCreate. The two city-picking actions that depend on my
	 * location act only while it is on. Exceptions from Global's dialog helpers are swallowed so
	 * that the receiver keeps working.
	 */
	private BroadcastReceiver settingReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, android.content.Intent intent) {
			String action = intent.getAction();
			if(action.equals("showToAddCityActS")){
				// Type 2 is used when the sender leaves out the extra.
				int type = intent.getIntExtra("type", 2);
				try{
					Global.showToAddCityActS(SettingActivity.this ,type);
				}catch (Exception e) {	
				}
			}else if (action.equals("showToAddCityActD")) {
				if(Global.getMyLocationStatus(SettingActivity.this)){
					int type = intent.getIntExtra("type", 2);
					try{
						Global.showToAddCityActD(SettingActivity.this ,type);
					}catch (Exception e) {	
					}
				}
			}else if(action.equals("showSelectCityAlertDialog")){
				if(Global.getMyLocationStatus(SettingActivity.this)){
					String[] names = intent.getStringArrayExtra("strings");
					try{
						Global.showSelectAlert(SettingActivity.this, names);
					}catch (Exception e) {	
					}
				}
			}else if(action.equals("closeTheAlertDialog")){
				Global.closeAlert();
			}else if(action.equals("removeViewForMyLocation")){
				isDisable = true;
				Message msg = new Message();
				msg.what = 0;
				SettingActivity.this.handler.sendMessage(msg);
				findPreference("follow_my_location").setEnabled(false);
				findPreference("use_network").setEnabled(false);
				findPreference("use_gps").setEnabled(false);
				findPreference("ntf_silent").setEnabled(false);
				
				if(Global.getCityCount() <= 0){
					Message msgA = new Message();
					msgA.what = 7;
					SettingActivity.this.handler.sendMessage(msgA);
				}else{
		    		cityNameArray = SettingActivity.this.getCityNameArray();
		    		cityIDArray = SettingActivity.this.getCityIdArray();
		    		Message msgA = new Message();
					msgA.what = 5;
					SettingActivity.this.handler.sendMessage(msgA);
		    	}
			}
		}
	};

	/**
	 * Back on the wallpaper loading dialog sets stop and closes the dialog the first time only.
	 * Returning false lets the dialog handle the key as well.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!stop){
				stop = true;	
				loading_dialog.dismiss();
			}
			
		}
		return false;
	}
}
